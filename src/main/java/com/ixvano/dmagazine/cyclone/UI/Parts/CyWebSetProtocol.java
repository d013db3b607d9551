/*
 * Contract for a web view that can be shown or hidden, faded step by step, and released.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

public interface CyWebSetProtocol {
    /** 本クラスの削除 */
    void release();
    /** WebViewの表示状態を変更する */
    void setHidden(boolean isHidden);
    /** フェード処理を開始する */
    void startFade();
    /** フェードのアニメーションを行う */
    void fadeAnimation(float blankAlpha, boolean isFinish);
}
