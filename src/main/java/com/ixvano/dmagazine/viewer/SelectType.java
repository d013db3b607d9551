package com.ixvano.dmagazine.viewer;

/**
 * NONE means nothing is chosen yet. The rest name a tap or a swipe.
 */
enum SelectType {
    NONE,      // 状態未選択
    CENTER,    // 画面中央選択時
    LEFT,      // 右-->左方向の指操作検出時
    RIGHT;     // 左-->右方向の指操作検出時
}
