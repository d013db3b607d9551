/*
 * A process-wide singleton that passes parent configuration change events to registered listeners
 * through the base EventHandler. The single instance is created eagerly and exposed through
 * getInstance. Callers inside this package trigger the broadcast.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import jp.ixrivo.app.common.util.EventHandler;

import timber.log.Timber;

public class ViewerFinishedModalViewEventHandler extends EventHandler<ViewerFinishedModalViewEventListener, Void> {

    // シングルトン
    private static final ViewerFinishedModalViewEventHandler sInstance = new ViewerFinishedModalViewEventHandler();

    private ViewerFinishedModalViewEventHandler() {
    }

    public static ViewerFinishedModalViewEventHandler getInstance() {
        return sInstance;
    }

    /**
     * Package-private. It calls onParentConfigurationChanged on each registered listener through
     * the base notifyEvent delegate.
     */
    void notifyParentConfigurationChanged() {
        Timber.d("notifyFavoriteClick()");
        notifyEvent(new EventHandler.NotifyDelegate<ViewerFinishedModalViewEventListener>() {
            @Override
            public void doNotifyEvent(ViewerFinishedModalViewEventListener listener) {
                listener.onParentConfigurationChanged();
            }
        });
    }

}
