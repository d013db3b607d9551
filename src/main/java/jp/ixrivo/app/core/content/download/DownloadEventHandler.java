/*
 * Routes download lifecycle events through one shared EventHandler keyed by content ID. Each
 * static notify method first logs the event with Timber. It then passes notifyEvent the key and a
 * delegate whose doNotifyEvent forwards the event to the matching DownloadEventListener callback,
 * skipping a null listener. Cancellation is keyed by a bare content ID because it carries no
 * DownloadRequest.
 */
package jp.ixrivo.app.core.content.download;

import jp.ixrivo.app.common.util.EventHandler;

import timber.log.Timber;

public class DownloadEventHandler extends EventHandler<DownloadEventListener, String> {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every notify
     * method works on the same instance.
     */
    private static DownloadEventHandler sInstance = new DownloadEventHandler();

    private DownloadEventHandler() {
    }

    public static DownloadEventHandler getInstance() {
        return sInstance;
    }

    public static void notifyDownloadStarted(final DownloadRequest request) {
        Timber.d("notifyDownloadStarted(%s)", request);
        // The request must be non-null: getContentId is called on it directly to get the key,
        // after the log line has already run.
        getInstance().notifyEvent(request.getContentId(), new NotifyDelegate<DownloadEventListener>() {
            @Override
            public void doNotifyEvent(DownloadEventListener listener) {
                // A null listener is ignored here instead of causing a NullPointerException.
                if (listener != null) {
                    listener.onDownloadStarted(request);
                }
            }
        });
    }

    public static void notifyProgressChanged(final DownloadRequest request, final int progress) {
        Timber.d("notifyProgressChanged(%s, %s)", request, progress);
        getInstance().notifyEvent(request.getContentId(), new NotifyDelegate<DownloadEventListener>() {
            @Override
            public void doNotifyEvent(DownloadEventListener listener) {
                if (listener != null) {
                    listener.onProgressChanged(request, progress);
                }
            }
        });
    }

    public static void notifyDownloadFinished(final DownloadRequest request, final DownloadRequest.Result result) {
        Timber.d("notifyDownloadFinished(%s, %s)", request, result);
        getInstance().notifyEvent(request.getContentId(), new NotifyDelegate<DownloadEventListener>() {
            @Override
            public void doNotifyEvent(DownloadEventListener listener) {
                if (listener != null) {
                    listener.onDownloadFinished(request, result);
                }
            }
        });
    }

    public static void notifyInflateFinished(final DownloadRequest request) {
        Timber.d("notifyInflateFinished(%s)", request);
        getInstance().notifyEvent(request.getContentId(), new NotifyDelegate<DownloadEventListener>() {
            @Override
            public void doNotifyEvent(DownloadEventListener listener) {
                if (listener != null) {
                    listener.onInflateFinished(request);
                }
            }
        });
    }

    public static void notifyDownloadCancelled(final String contentId) {
        Timber.d("notifyDownloadCancelled(%s)", contentId);
        // Unlike the other notifications, this one is keyed by the content ID passed in, so it can
        // be sent when no DownloadRequest object is at hand.
        getInstance().notifyEvent(contentId, new NotifyDelegate<DownloadEventListener>() {
            @Override
            public void doNotifyEvent(DownloadEventListener listener) {
                if (listener != null) {
                    listener.onDownloadCancelled(contentId);
                }
            }
        });
    }
}
