package jp.ixrivo.app.core.identity.behavior;

/**
 * 項目サービス定義データダウンロード結果コールバック定義クラス
 */
public interface ServiceItemsDownloadCallback {
    /**
     * ダウンロードが終了したときの結果の種類
     */
    public enum Result{
        /** 更新成功 */
        SUCCESS,
        /** 更新無し(Last-Modifiedで未更新、404 Not Found) */
        NOT_MODIFIED,
        /** 現在更新処理中 */
        NOW_PROCESSING,
        /** 更新対象外としてスキップ */
        SKIPPED,
        /** ダウンロード失敗 */
        DOWNLOAD_FAILED,
        /** 解凍失敗 */
        UNCOMPRESS_FAILED,
        /** Json読み込み失敗 */
        JSON_ERROR
    }

    /**
     * ダウンロードが終了したときに呼ばれるコールバック
     *
     * @param result ダウンロード結果
     */
    public void onDownloadFinished(Result result);
}
