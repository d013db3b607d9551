/*
 * Runs a single given request once on the calling thread instead of taking it from a queue,
 * reusing the QueueInspector start checks, download, cache update and archive inflation. Once the
 * start checks accept it, the finally block reports completion through DownloadManager with the
 * result and any captured exception.
 */
package jp.ixrivo.app.core.content.download;

import java.io.IOException;

import jp.ixrivo.app.common.util.NetworkUnreachableException;

import timber.log.Timber;

class ImmediateDownloadTask extends QueueInspector {
    public ImmediateDownloadTask(DownloadingManager downloadingManager, DownloadRequest currentRequest) {
        // With a null queue and waitsNetwork false, doDownload rethrows a transfer IOException as
        // it is instead of wrapping it for a network wait.
        super(downloadingManager, null, "IMMEDIATE", false);
        this.currentRequest = currentRequest;
    }

    @Override
    public void run() {
        Timber.d("[%s] task started: %s", mName, currentRequest);
        // onDownloadStarted reports the outcome itself for the rejections it handles, so returning
        // here avoids a second notification.
        if (!onDownloadStarted(currentRequest)) {
            Timber.d("[%s] task cancelled: %s", mName, currentRequest);
            return;
        }
        DownloadManager.notifyStarted(currentRequest);

        DownloadRequest.Result result = DownloadRequest.Result.FAILED;
        Throwable exception = null;
        try {
            result = doDownload(currentRequest);
            if (result == DownloadRequest.Result.SUCCEEDED) {
                updateCacheTable(currentRequest);
                mDownloadingManager.inflateArchive(currentRequest);
            }
        } catch (NetworkUnreachableException e) {
            Timber.w("network unreachable.");
            // Keeps the wrapped cause; result stays FAILED because doDownload threw before
            // assigning it.
            exception = e.getCause();
        } catch (IOException | InterruptedException e) {
            Timber.w(e, "download failed!");
            result = DownloadRequest.Result.FAILED;
            exception = e;
        } finally {
            onDownloadFinished(currentRequest);
            DownloadManager.notifyFinished(currentRequest, result, exception);
        }

        Timber.d("[%s] task finished: %s", mName, currentRequest);
    }
}
