/*
 * Broadcasts app-lock changes: one eagerly created handler is reached through getInstance, and
 * notifyAppLocked passes the inherited notifyEvent the lock bitmask together with a delegate that
 * forwards it to a listener's onAppLocked.
 */
package jp.ixrivo.app.core.identity.applock;

import jp.ixrivo.app.common.util.EventHandler;

import timber.log.Timber;

/**
 * アプリロック用のイベントを処理するハンドラ
 */
public class AppLockEventHandler extends EventHandler<AppLockEventListener, Integer> {
    /**
     * Created at class load, so getInstance never returns null.
     */
    private static AppLockEventHandler sInstance = new AppLockEventHandler();

    /**
     * コンストラクタ
     */
    private AppLockEventHandler() {
        super();
    }

    /**
     * インスタンス取得
     *
     * @return アプリロックイベントハンドラのインスタンス
     */
    public static AppLockEventHandler getInstance() {
        return sInstance;
    }

    /**
     * アプリロック通知
     *
     * @param appLock アプリロックタイプ
     */
    public static void notifyAppLocked(int appLock) {
        Timber.d("notifyAppLocked start.");
        getInstance().notifyEvent(appLock, new NotifyDelegate<AppLockEventListener>() {
            @Override
            public void doNotifyEvent(AppLockEventListener listener) {
                // Null listeners handed to the delegate are skipped.
                if (listener != null) {
                    listener.onAppLocked(appLock);
                }
            }
        });
    }
}
