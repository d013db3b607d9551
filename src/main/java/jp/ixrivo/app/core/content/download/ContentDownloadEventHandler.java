/*
 * Sends download lifecycle events (start, progress, finish, inflate done and cancel) through one
 * shared instance. Each static notify method logs its arguments, then hands a product and a
 * delegate to the inherited notifyEvent. The delegate forwards the call to a listener and skips
 * null listeners. The request-based methods take the product from request.getProduct(), while
 * cancellation passes the product directly because no request is involved.
 */
package jp.ixrivo.app.core.content.download;

import jp.ixrivo.app.common.util.EventHandler;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

/**
 * ダウンロードに関するイベントを通知するクラスです。<br>
 */
public class ContentDownloadEventHandler extends EventHandler<ContentDownloadEventListener, Product> {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance, so every notify call goes through the same EventHandler state.
     */
    private static ContentDownloadEventHandler sInstance = new ContentDownloadEventHandler();

    private ContentDownloadEventHandler() {
    }

    public static ContentDownloadEventHandler getInstance() {
        return sInstance;
    }

    /**
     * ダウンロードが開始されたことを通知します。<br>
     *
     * @param request ダウンロードリクエスト。
     */
    public static void notifyDownloadStarted(final DownloadRequest request) {

        Timber.d("notifyDownloadStarted(%s)", request);

        // request must be non-null, because getProduct() is called on it before any listener runs;
        // the anonymous delegate captures request, so each listener receives the same object.
        getInstance().notifyEvent(request.getProduct(), new NotifyDelegate<ContentDownloadEventListener>() {
            @Override
            public void doNotifyEvent(final ContentDownloadEventListener listener) {
                if (listener != null) {
                    listener.onDownloadStarted(request);
                }
            }
        });
    }

    /**
     * ダウンロードの進捗が更新されたことを通知します。<br>
     *
     * @param request ダウンロードリクエスト。
     * @param progress ダウンロードの進捗状況。
     */
    public static void notifyProgressChanged(final DownloadRequest request, final int progress) {

        Timber.d("notifyProgressChanged(%s, %s)", request, progress);

        // progress is passed through unchanged, with no range check here.
        getInstance().notifyEvent(request.getProduct(), new NotifyDelegate<ContentDownloadEventListener>() {
            @Override
            public void doNotifyEvent(final ContentDownloadEventListener listener) {
                if (listener != null) {
                    listener.onProgressChanged(request, progress);
                }
            }
        });
    }

    /**
     * ダウンロードが完了したことを通知します。<br>
     *
     * @param request ダウンロードリクエスト。
     * @param result ダウンロードの結果。
     */
    public static void notifyDownloadFinished(final DownloadRequest request, final DownloadRequest.Result result) {

        Timber.d("notifyDownloadFinished(%s, %s)", request, result);

        // result is forwarded as given, whether it is SUCCEEDED or a failure value.
        getInstance().notifyEvent(request.getProduct(), new NotifyDelegate<ContentDownloadEventListener>() {
            @Override
            public void doNotifyEvent(final ContentDownloadEventListener listener) {
                if (listener != null) {
                    listener.onDownloadFinished(request, result);
                }
            }
        });
    }

    /**
     * コンテンツの展開が完了したことを通知します<br>
     *
     * @param request ダウンロードリクエスト。
     */
    public static void notifyInflateFinished(final DownloadRequest request) {

        Timber.d("notifyInflateFinished(%s)", request);

        // Follows the same pattern: the request's product goes to notifyEvent together with a
        // delegate that calls onInflateFinished.
        getInstance().notifyEvent(request.getProduct(), new NotifyDelegate<ContentDownloadEventListener>() {
            @Override
            public void doNotifyEvent(final ContentDownloadEventListener listener) {
                if (listener != null) {
                    listener.onInflateFinished(request);
                }
            }
        });
    }

    /**
     * ダウンロードがキャンセルされたことを通知します<br>
     *
     * @param product キャンセルされた製品情報。
     */
    public static void notifyDownloadCancelled(final Product product) {
        Timber.d("notifyDownloadCancelled(%s)", product);

        // Unlike the other notifications, this passes the product argument itself to notifyEvent,
        // so it works where no DownloadRequest exists.
        getInstance().notifyEvent(product, new NotifyDelegate<ContentDownloadEventListener>() {
            @Override
            public void doNotifyEvent(final ContentDownloadEventListener listener) {
                if (listener != null) {
                    listener.onDownloadCancelled(product);
                }
            }
        });
    }
}
