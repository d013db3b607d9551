/*
 * Lets only one UI action through per 500 ms window across the process. tryAction clears a shared
 * static flag under the class lock, runs the action on the Activity's UI thread, and schedules
 * ENABLE_ACTION to set the flag again.
 */
package com.ixvano.dmagazine.utils;

import android.app.Activity;

import jp.ixrivo.app.common.util.MainHandler;

import timber.log.Timber;

/**
 * 単発実行を保証するユーティリティ
 */
public class SingleUiActionUtility {
    private static final long ENABLE_DELAY = 500;
    /**
     * Shared by all callers and activities; it is changed only while holding the class lock.
     */
    private static boolean sEnabled = true;
    // 有効化処理
    private static final Runnable ENABLE_ACTION = new Runnable() {
        @Override
        public void run() {
            synchronized (SingleUiActionUtility.class) {
                Timber.d("tryAction: Enable other ui actions.");
                sEnabled = true;
            }
        }
    };

    /**
     * 単発のUI処理を実行する。
     * 実行から一定時間後にUI処理を有効化する。
     * @param activity activity
     * @param action 実行する処理
     */
    public static void tryAction(Activity activity, Runnable action) {
        if (activity == null || action == null) {
            Timber.d("tryAction: param error. (%s, %s)", activity, action);
            return;
        }

        synchronized (SingleUiActionUtility.class) {
            if (!sEnabled) {
                Timber.d("tryAction: Ui action cancelled. (%s, %s)", activity, action);
                return;
            }

            Timber.d("tryAction: Disable other ui actions.");
            sEnabled = false;
        }

        activity.runOnUiThread(action);
        // The delay counts from the call, not from when the action finishes. Calls rejected in the
        // meantime are dropped, not queued.
        MainHandler.postDelayed(ENABLE_ACTION, ENABLE_DELAY);
    }
}
