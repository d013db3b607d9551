/*
 * Gives an empty body to every DownloadEventListener callback, so a listener that needs only some
 * download events can extend this class and override just those methods.
 */
package jp.ixrivo.app.core.content.download;

/**
 * ダウンロードイベントリスナーアダプタ
 */
public class DownloadEventAdapter implements DownloadEventListener{

    @Override
    public void onDownloadStarted(final DownloadRequest request) {
        //nothing
    }

    @Override
    public void onProgressChanged(final DownloadRequest request, final int percent) {
        //nothing
    }

    @Override
    public void onDownloadFinished(final DownloadRequest request, final DownloadRequest.Result result) {
        //nothing
    }

    @Override
    public void onInflateFinished(DownloadRequest request) {
        //nothing
    }

    @Override
    public void onDownloadCancelled(final String contentId) {
        //nothing
    }
}
