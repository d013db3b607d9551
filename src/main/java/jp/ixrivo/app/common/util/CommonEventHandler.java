/*
 * Single shared instance through which code in this package announces an app status change.
 * notifyEvent hands each listener to the delegate, which calls onAppStatusChanged on the non-null
 * ones.
 */
package jp.ixrivo.app.common.util;

import timber.log.Timber;

public class CommonEventHandler extends EventHandler<CommonEventListener, Void> {

    private static CommonEventHandler sInstance = new CommonEventHandler();

    public static CommonEventHandler getInstance() {
        return sInstance;
    }

    private CommonEventHandler() {}

    /**
     * Notifies that app status is changed.
     */
    /* package */ void notifyAppStatusChanged() {
        Timber.d("notifyAppStatusChanged()");

        notifyEvent(new NotifyDelegate<CommonEventListener>() {
            @Override
            public void doNotifyEvent(final CommonEventListener listener) {
                if (listener != null) {
                    listener.onAppStatusChanged();
                }
            }
        });
    }
}
