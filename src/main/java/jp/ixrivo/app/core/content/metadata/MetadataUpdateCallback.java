/*
 * Callback for a metadata update: onDownloadStart marks the download beginning, and
 * onUpdateFinished reports one UpdateResult with an MwException.
 */
package jp.ixrivo.app.core.content.metadata;

import jp.ixrivo.app.common.util.MwException;

/**
 * Metadata アップデートのコールバック
 */
public interface MetadataUpdateCallback
{
    /** 更新結果 */
    enum UpdateResult
    {
        SUCCESS,
        NOT_MODIFIED,
        SKIPPED,
        DOWNLOAD_FAILED,
        UNCOMPRESS_FAILED,
        JSON_ERROR
    }

    void onDownloadStart();

    void onUpdateFinished(UpdateResult result, MwException e);
}
