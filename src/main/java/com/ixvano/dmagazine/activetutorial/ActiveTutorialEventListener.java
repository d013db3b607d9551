package com.ixvano.dmagazine.activetutorial;

/**
 * アクティブチュートリアルの通知を受けるインターフェース定義
 */
public interface ActiveTutorialEventListener {
    /**
     * Tutorial is shown
     */
    void onShowActiveTutorial();
}
