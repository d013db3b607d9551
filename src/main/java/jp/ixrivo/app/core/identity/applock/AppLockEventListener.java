package jp.ixrivo.app.core.identity.applock;

/**
 * アプリ・アカウントがロックされた時に通知を受け取るリスナ
 */
public interface AppLockEventListener {
    /**
     * アプリロック処理イベント.
     *
     * @param appLock アプリロックタイプ
     */
    void onAppLocked(int appLock);
}
