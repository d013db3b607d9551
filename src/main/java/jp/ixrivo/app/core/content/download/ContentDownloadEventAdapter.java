package jp.ixrivo.app.core.content.download;

import jp.ixrivo.app.core.content.content.Product;

/**
 * ダウンロードに関するイベントを受け取る空実装のクラスです。<br>
 */
public class ContentDownloadEventAdapter implements ContentDownloadEventListener {

    /**
     * ダウンロードが開始された場合に呼び出されます。<br>
     *
     * @param request ダウンロードリクエスト。
     */
    @Override
    public void onDownloadStarted(final DownloadRequest request) {
        // notifyDownloadStarted()から呼ばれる
    }

    /**
     * ダウンロードの進捗が更新された場合に呼び出されます。<br>
     *
     * @param request ダウンロードリクエスト。
     * @param progress ダウンロードの進捗状況。
     */
    @Override
    public void onProgressChanged(final DownloadRequest request, final int progress) {
        // notifyProgressChanged()から呼ばれる
    }

    /**
     * ダウンロードが完了した場合に呼び出されます。<br>
     */
    @Override
    public void onDownloadFinished(final DownloadRequest request, final DownloadRequest.Result result) {
        // notifyDownloadFinished()から呼ばれる
    }

    /**
     * コンテンツの展開が完了した際に呼び出されます<br>
     *
     * @param request ダウンロードリクエスト。
     */
    @Override
    public void onInflateFinished(final DownloadRequest request) {
        // notifyInflateFinished()から呼ばれる
    }

    /**
     * ダウンロードがキャンセルされた際に呼び出されます<br>
     */
    @Override
    public void onDownloadCancelled(final Product product) {
        // notifyDownloadCancelled()から呼ばれる
    }
}
