/*
 * Wraps one process-wide Handler bound to the main Looper, so code on any thread can run Runnables
 * on the UI thread, delay them, put them at the front of the queue or cancel them.
 */
package jp.ixrivo.app.common.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import timber.log.Timber;

/**
 * UIスレッドで処理を実行するためのヘルパクラス。
 */
public class MainHandler {

    /**
     * Created when the class loads; Looper.getMainLooper() is available from any thread.
     */
    private static final Handler sMainHandler =
            new Handler(Looper.getMainLooper());

    // Don't new me.
    private MainHandler() {
    }

    public static Handler getHandler() {
        return sMainHandler;
    }

    public static boolean post(final Runnable r) {
        return sMainHandler.post(r);
    }

    public static boolean postToView(final View view, final Runnable r) {
        // Moves to the main thread first, then hands r to view.post, so the null check runs on the
        // main thread. The boolean returned reports only this first post.
        return sMainHandler.post(() -> {
            if (view == null) {
                Timber.w("postToView: view is null.");
                return;
            }
            view.post(r);
        });
    }

    public static boolean postDelayed(final Runnable r, final long delayMillis) {
        return sMainHandler.postDelayed(r, delayMillis);
    }

    public static boolean postAtFrontOfQueue(final Runnable r) {
        return sMainHandler.postAtFrontOfQueue(r);
    }

    /**
     * Removes only pending posts of this same Runnable instance from this handler; runnables
     * already passed on to view.post by postToView are not removed here.
     */
    public static void removeCallbacks(Runnable r) {
        sMainHandler.removeCallbacks(r);
    }
}
