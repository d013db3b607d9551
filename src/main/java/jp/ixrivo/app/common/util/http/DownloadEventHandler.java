/*
 * Publishes download start, progress and finish events to DownloadEventListener objects through
 * one shared EventHandler instance. Each static notify method wraps a single listener call in a
 * NotifyDelegate and passes it to notifyEvent, using the content key string as the event key.
 */
package jp.ixrivo.app.common.util.http;

import jp.ixrivo.app.common.util.EventHandler;
import jp.ixrivo.app.common.util.MwException;

/**
 * ダウンロード関連イベントハンドラークラスです。
 */
public class DownloadEventHandler extends EventHandler<DownloadEventListener, String> {

    /** インスタンス（シングルトン） */
    private static DownloadEventHandler sInstance = new DownloadEventHandler();

    /**
     * コンストラクタ
     */
    private DownloadEventHandler() {
    }

    /**
     * インスタンスを取得する。
     * 
     * @return インスタンス
     */
    public static DownloadEventHandler getInstance() {
        // Created eagerly when the class loads, so every caller gets the same instance without any
        // lazy initialisation.
        return sInstance;
    }

    /**
     * イベントを呼び出します。
     *
     * @param keyString コンテントキー
     */
    public static void notifyDownloadStarted(final String keyString) {
        // keyString is both the key passed to notifyEvent and the value each listener receives.
        // The parameters are final so the anonymous delegate can capture them.
        getInstance().notifyEvent(keyString, new NotifyDelegate<DownloadEventListener>() {

            @Override
            public void doNotifyEvent(DownloadEventListener listener) {
                listener.onDownloadStarted(keyString);
            }
        });
    }

    /**
     * イベントを呼び出します。
     *
     * @param keyString コンテントキー
     * @param progress 進捗
     */
    public static void notifyProgressChanged(final String keyString, final int progress) {
        getInstance().notifyEvent(keyString, new NotifyDelegate<DownloadEventListener>() {

            @Override
            public void doNotifyEvent(DownloadEventListener listener) {
                listener.onProgressChanged(keyString, progress);
            }
        });
    }

    /**
     * イベントを呼び出します。
     *
     * @param keyString コンテントキー
     * @param e        エラーが発生した場合はエラーの原因となるExceptionを設定する。
     */
    public static void notifyDownloadFinished(final String keyString, final MwException e) {
        getInstance().notifyEvent(keyString, new NotifyDelegate<DownloadEventListener>() {

            @Override
            public void doNotifyEvent(DownloadEventListener listener) {
                listener.onDownloadFinished(keyString, e);
            }

        });
    }
}
