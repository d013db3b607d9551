package com.ixvano.dmagazine.cyclone.Library.easing;

/**
 * 到達点計算方法
 */
public interface CyEasing {
    /**
     * 到達点計算
     * @param elapsedTime 経過時間
     * @param totalTime 総時間
     * @param startValue 開始値
     * @param endValue 終端値
     * @return 現在位置
     */
    float easing(long elapsedTime, long totalTime, float startValue, float endValue);
}
