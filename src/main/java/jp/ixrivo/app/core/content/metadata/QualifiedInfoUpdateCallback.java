package jp.ixrivo.app.core.content.metadata;

import jp.ixrivo.app.common.util.MwException;

/**
 * Reports the start of a download and the final outcome of a QualifiedInfo update.
 */
public interface QualifiedInfoUpdateCallback {
    /**
     * ファイルダウンロード開始コールバック
     */
    void onDownloadStart();

    /**
     * 更新終了コールバック
     * SUCCESS: 成功
     * NOT_MODIFIED: Not modified
     * SKIPPED: スキップ
     * DOWNLOAD_FAILED: ファイルDLに失敗
     * UNCOMPRESS_FAILED: 解凍処理に失敗
     * JSON_ERROR: 解析に失敗
     */
    void onUpdateFinished(UpdateResult returnCode, MwException e);

    /**
     * This is the outcome passed to onUpdateFinished.
     */
    enum UpdateResult {
        SUCCESS, NOT_MODIFIED, SKIPPED, DOWNLOAD_FAILED, UNCOMPRESS_FAILED, JSON_ERROR
    }
}
