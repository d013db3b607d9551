/*
 * Singleton broadcaster for the "TopNotification" action. Each notify method builds a new Bundle
 * with one boolean key set to true and hands it to the inherited sendBroadcastSync, so receivers
 * tell events apart by which key is present.
 */
package com.ixvano.dmagazine.top;

import android.os.Bundle;

import jp.ixrivo.app.common.util.BroadcastUtility;

import timber.log.Timber;

/**
 * TopActivity へ通知する。
 */
public class TopNotification extends BroadcastUtility {
    /** アクション種別 */
    public static final String ACTION = "TopNotification";

    /**
     * These key strings are the contract with receivers; changing one requires changing the
     * matching receiver.
     */
    private static final String KEY_START_BROWSER = "startBrowser";
    private static final String KEY_END_WEB_VIEW = "endWebView";
    private static final String KEY_CLOSE_MAGAZINE_VIEW = "closeMagazineView";
    private static final String KEY_CHANGE_POINT_CONFIG = "changePointConfig";

    /**
     * Created eagerly; with the constructor private, this is the only instance.
     */
    private static TopNotification sInstance = new TopNotification();

    private TopNotification() {
        super(ACTION);
    }

    public static TopNotification getInstance() {
        return sInstance;
    }

    /**
     * 外部ブラウザ起動を通知。
     */
    public void notifyStartBrowser() {
        Timber.d("start notifyStartBrowser");

        // A fresh Bundle per call keeps keys from earlier notifications out of this one.
        final Bundle data = new Bundle();
        data.putBoolean(KEY_START_BROWSER, true);

        sendBroadcastSync(data);

        Timber.d("end notifyStartBrowser");
    }

    /**
     * WebView の終了を通知。
     */
    public void notifyEndWebView() {
        Timber.d("start notifyEndWebView");

        final Bundle data = new Bundle();
        data.putBoolean(KEY_END_WEB_VIEW, true);

        sendBroadcastSync(data);

        Timber.d("end notifyEndWebView");
    }

    /**
     * マガジンビュー終了を通知。
     */
    public void notifyCloseMagazineView() {
        Timber.d("start");

        final Bundle data = new Bundle();
        data.putBoolean(KEY_CLOSE_MAGAZINE_VIEW, true);

        sendBroadcastSync(data);

        Timber.d("end");
    }

    /**
     * ポイント設定変更を通知。
     */
    public void notifyChangePointConfig() {
        Timber.d("start notifyChangePointConfig");

        final Bundle data = new Bundle();
        data.putBoolean(KEY_CHANGE_POINT_CONFIG, true);

        sendBroadcastSync(data);

        Timber.d("end notifyChangePointConfig");
    }
}
