package com.ixvano.dmagazine.activetutorial;

/*
 * チュートリアル用のリスナー
 */
public interface IDetachedListener {

    // チュートリアルViewがWindowから外されたことを通知
    void onActiveTutorialDetached(ActiveTutorialView chapter, boolean wasDismissed);

}
