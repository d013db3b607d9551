package com.ixvano.dmagazine.cyclone.Library.easing;

/**
 * イージングタスク
 */
public interface CyEasingTask {
    /**
     * 現在値を計算する
     * @param start 基準値
     * @return 到達点
     */
    float easing(float start);

    /**
     * イージングタスクのスタートを行う
     */
    void start();
    /**
     * イージング行為中断
     */
    void abort();

    /**
     * フレームアップデート毎に参照されるメソッド
     */
    void updateFrame();
    
    /**
     * isEnd means the final value was reached; isActive turns false after abort() or once
     * updateFrame() reaches the end.
     */
    boolean isEnd();
    boolean isActive();
}
