package jp.ixrivo.app.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import timber.log.Timber;

/**
 * 通知表示に関するユーティリティ。
 * 通知の表示・消去はバックグラウンドスレッドで順に処理する。
 * なお Android 8.0.0 以降は NotificationChannel が必須なので自動作成する。
 */
public class NotificationUtility {

    /** 通知 ID(起動通知) */
    public static final int ID_PUSH_LAUNCH = 1;
    /** 通知 ID(動画再生画面遷移) */
    public static final int ID_PUSH_VIEW = 2;
    /** 通知 ID(ブラウザ画面遷移) */
    public static final int ID_PUSH_BROWSER = 3;
    /** 通知 ID(検索画面遷移) */
    public static final int ID_PUSH_SEARCH = 4;

    /** 通知 ID(コンテンツダウンロード中) */
    public static final int ID_DL_PROGRESS = 101;
    /** 通知 ID(コンテンツダウンロード終了) */
    public static final int ID_DL_FINISHED = 102;

    /** 通知チャンネル ID 定義 */
    public static final String CHANNEL_ID = "app_notification";
    /** 通知チャンネル名定義 */
    public static final String CHANNEL_NAME = "アプリの通知";
    /** 通知を処理するバックグラウンドスレッド */
    private static final BackgroundHandler sHandler = new BackgroundHandler("NotificationUtility");
    /** NotificationManager のインスタンス */
    private static final NotificationManager sNotificationManager = (NotificationManager)ContextUtility.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    static {
        // sNotificationManager is declared above this block, so it is already set here.
        // NotificationChannel exists only from API 26; older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows without sound. Running this on every class load is harmless: an
            // existing channel with the same ID keeps its current importance.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(true);
            sNotificationManager.createNotificationChannel(channel);
        }
    }

    /** Private のコンストラクタ */
    private NotificationUtility() {
    }

    /**
     * NotificationManager のインスタンス取得。
     * 可能な場合は notify()/cancel() での処理を行う。
     * @return NotificationManager
     */
    public static NotificationManager getsNotificationManager() {
        return sNotificationManager;
    }

    /**
     * 通知表示のリクエスト。
     * @param id 通知識別に使う ID
     * @param tag 通知識別に使う TAG
     * @param notification 表示する Notification
     */
    public static void notify(final int id, final String tag, final Notification notification) {
        notify(id, tag, notification, null);
    }

    /**
     * 通知表示のリクエスト。
     * 通知を表示完了時に Callback で通知する。
     * @param id 通知識別に使う ID
     * @param tag 通知識別に使う TAG
     * @param notification 表示する Notification
     * @param callback 呼び出す Callback
     */
    public static void notify(final int id, final String tag, final Notification notification, final Callback callback) {
        Timber.d("notify(%d, %s)", id, tag);

        // Every request runs one at a time on the single handler thread, so notify and cancel for
        // the same id and tag take effect in the order they were posted. The 250 ms sleep after
        // each notify also delays every request queued behind it.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Timber.d("notify(%d, %s): call NotificationManager.notify()", id, tag);

                // The id and tag pair identifies the notification; a later notify with the same
                // pair replaces it, and cancel needs the same pair.
                sNotificationManager.notify(tag, id, notification);

                if (callback != null) {
                    // The callback runs on the background handler thread, not the UI thread.
                    callback.onFinished();
                }

                // 次の処理まで 250ms 待つ
                SystemClock.sleep(250);
            }
        });
    }

    /**
     * 通知の消去リクエスト。
     * @param id 通知識別に使う ID
     * @param tag 通知識別に使う TAG
     */
    public static void cancel(final int id, final String tag) {
        cancel(id, tag, null);
    }

    /**
     * 通知の消去リクエスト。
     * キャンセル処理の完了時に Callback で通知する。
     * @param id 通知識別に使う ID
     * @param tag 通知識別に使う TAG
     * @param callback 呼び出す Callback
     */
    public static void cancel(final int id, final String tag, final Callback callback) {
        Timber.d("cancel(%d, %s)", id, tag);

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Timber.d("cancel(%d, %s): call NotificationManager.cancel()", id, tag);

                // No sleep after cancel, so queued requests run right away.
                sNotificationManager.cancel(tag, id);

                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * 通知処理用のバックグラウンドスレッドで処理を実行するリクエスト。
     * @param runnable 実行する Runnable
     */
    public static void post(Runnable runnable) {
        // These runnables share the queue with notify and cancel, so a slow runnable delays
        // pending notifications.
        sHandler.post(runnable);
    }

    /**
     * Notification 処理完了を通知するコールバック定義。
     * Notification 及び Cancel の処理が完了した場合に呼び出される。
     */
    public interface Callback {
        /**
         * Notification 処理完了イベント。
         */
        void onFinished();
    }
}
