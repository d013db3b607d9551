package jp.ixrivo.app.core.content.download;

import jp.ixrivo.app.core.content.content.Product;

/**
 * ダウンロードに関するイベントを受け取るインターフェースです。<br>
 */
public interface ContentDownloadEventListener {

    /**
     * ダウンロードが開始された場合に呼び出されます。<br>
     *
     * @param request ダウンロードリクエスト。
     */
    void onDownloadStarted(final DownloadRequest request);

    /**
     * ダウンロードの進捗が更新された場合に呼び出されます。<br>
     *
     * @param request ダウンロードリクエスト。
     * @param progress ダウンロードの進捗状況。
     */
    void onProgressChanged(final DownloadRequest request, final int progress);

    /**
     * ダウンロードが完了した場合に呼び出されます。<br>
     *
     * @param request ダウンロードリクエスト。
     * @param result ダウンロードの結果。
     */
    void onDownloadFinished(final DownloadRequest request, final DownloadRequest.Result result);

    /**
     * コンテンツの展開が完了した際に呼び出されます<br>
     *
     * @param request ダウンロードリクエスト。
     */
    void onInflateFinished(final DownloadRequest request);

    /**
     * ダウンロードがキャンセルされた際に呼び出されます<br>
     *
     * @param product キャンセルされた製品情報。
     */
    void onDownloadCancelled(final Product product);
}
