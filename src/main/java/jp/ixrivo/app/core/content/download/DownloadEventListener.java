package jp.ixrivo.app.core.content.download;

/**
 * ダウンロードイベントリスナー
 */
public interface DownloadEventListener {

    /**
     * ダウンロード開始通知
     *
     * @param request ダウンロードリクエスト
     */
    void onDownloadStarted(DownloadRequest request);

    /**
     * 進捗状況変更通知
     *
     * @param request  ダウンロードリクエスト
     * @param progress 進捗状況
     */
    void onProgressChanged(DownloadRequest request, int progress);

    /**
     * ダウンロード完了通知
     * ダウンロード終了 (正常終了か異常終了かに関わらず通知)を通知する。
     *
     * @param request ダウンロードリクエスト
     * @param result  ダウンロード結果
     */
    void onDownloadFinished(DownloadRequest request, DownloadRequest.Result result);

    /**
     * 解凍完了通知
     *
     * @param request ダウンロードリクエスト
     */
    void onInflateFinished(DownloadRequest request);

    /**
     * ダウンロードキャンセル通知
     *
     * @param contentId コンテンツID
     */
    void onDownloadCancelled(String contentId);
}
