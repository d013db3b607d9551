package jp.ixrivo.app.core.identity.behavior;

/**
 * Receives the outcome of a plan-info download started by PlanInfoController.
 */
public interface PlanInfoDownloadCallback {

    enum Result {
        /**
         * all process is succeeded
         */
        SUCCESS,
        /**
         * No need Plan info update
         */
        NOT_MODIFIED,
        /**
         * NOW_PROCESSING and SKIPPED are never produced by PlanInfoController.
         */
        NOW_PROCESSING,
        SKIPPED,
        /**
         * failed to communication
         */
        DOWNLOAD_FAILED,
        /**
         * failed to uncompress tgz file
         */
        UNCOMPRESS_FAILED,
        /**
         * failed to save json file
         */
        JSON_ERROR;
    }

    void onDownloadFinished(Result result);
}
