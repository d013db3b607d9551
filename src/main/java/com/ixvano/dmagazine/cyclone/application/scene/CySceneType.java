/*
 * Identifies which scene is currently displayed, with NONE for the state where no scene is
 * defined.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

/**
 * --------- 表示されているシーンを判別するタイプ ----------
 *
 */
public enum CySceneType
{
    HOME,                           // ホーム
    RECOMMENDED,                    // おすすめ
    RANKING,                        // ランキング
    SEARCH,                         // 検索
    MYBOOKSHELF,                    // マイ本棚
    NONE;                           // 未定義

}
