package com.ixvano.dmagazine.cyclone.application.contentupdater;

import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;

import java.util.List;
import java.util.Map;

/**
 * コンテンツ情報更新依頼
 * Cloneから返却されたデータなどを利用して、クラウド/ローカルへの更新行う時などに使用する
 */
public interface CyContentsUpdater {
    /**
     * 更新処理
     * @param parameters 更新に用いるデータのリスト
     * @param callback コールバック
     */
    void update(List<Map<String,Object>> parameters,
                CyCallbackOnFinishedWith<Boolean> callback);
}
