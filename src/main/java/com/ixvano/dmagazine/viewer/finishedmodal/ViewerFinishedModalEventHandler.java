/*
 * A process-wide singleton that relays list-item events of the viewer-finished modal to registered
 * ViewerFinishedModalEventListener instances, which the dialog fragment registers between
 * onCreateDialog and onDestroyView. Each notify method wraps its arguments in a NotifyDelegate and
 * passes it to the inherited notifyEvent, which calls doNotifyEvent with a listener. Callbacks are
 * forwarded unchanged, so the listener reports the result straight back to whoever raised the
 * event.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import androidx.annotation.NonNull;

import com.ixvano.dmagazine.viewer.ViewerManager;

import jp.ixrivo.app.common.util.BooleanCallback;
import jp.ixrivo.app.common.util.EventHandler;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

public class ViewerFinishedModalEventHandler extends EventHandler<ViewerFinishedModalEventListener, Void> {
    private static final ViewerFinishedModalEventHandler sInstance = new ViewerFinishedModalEventHandler();

    /**
     * The private constructor keeps sInstance as the only instance.
     */
    private ViewerFinishedModalEventHandler() {
    }

    @NonNull
    public static ViewerFinishedModalEventHandler getInstance() {
        return sInstance;
    }

    /**
     * Package-private, so only code in this package can raise these events.
     */
    void notifyOpenContent(final Product product, final ViewerManager.OpenContentCallback callback) {
        Timber.d("notifyOpenContent()");
        notifyEvent(new NotifyDelegate<ViewerFinishedModalEventListener>() {
            @Override
            public void doNotifyEvent(final ViewerFinishedModalEventListener listener) {
                listener.onOpenContent(product, callback);
            }
        });
    }

    void notifyFavoriteClick(final Product product, final boolean isDelete, final BooleanCallback callback) {
        Timber.d("notifyFavoriteClick()");
        notifyEvent(new NotifyDelegate<ViewerFinishedModalEventListener>() {
            @Override
            public void doNotifyEvent(final ViewerFinishedModalEventListener listener) {
                listener.onFavoriteClick(product, isDelete, callback);
            }
        });
    }
}
