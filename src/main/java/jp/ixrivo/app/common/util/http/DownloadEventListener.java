package jp.ixrivo.app.common.util.http;

import jp.ixrivo.app.common.util.MwException;

/**
 * ダウンロードイベントリスナーのインターフェースです。
 */
public interface DownloadEventListener {

    /**
     * ダウンロード開始時に呼び出されます。
     *
     * @param keyString コンテントキー
     */
    void onDownloadStarted(String keyString);

    /**
     * 進捗変化時に呼び出されます。
     *
     * @param keyString コンテントキー
     * @param progress  進捗
     */
    void onProgressChanged(String keyString, int progress);

    /**
     * ダウンロード完了時に呼び出されます。
     *
     * @param keyString コンテントキー
     * @param e        エラーが発生した場合はエラーの原因となるExceptionを設定する。
     */
    void onDownloadFinished(String keyString, MwException e);

}
