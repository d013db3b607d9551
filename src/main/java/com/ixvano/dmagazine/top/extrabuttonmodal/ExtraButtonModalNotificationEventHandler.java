/*
 * Keeps one handler, created when the class loads and reachable only through getInstance.
 * notifyClickButton passes a product and the clicked extra button to each listener by calling
 * onExtraButtonModalNotify.
 */
package com.ixvano.dmagazine.top.extrabuttonmodal;

import jp.ixrivo.app.common.util.EventHandler;
import jp.ixrivo.app.core.content.content.Product;

public class ExtraButtonModalNotificationEventHandler extends EventHandler<ExtraButtonModalNotificationEventListener, Void> {

    private static ExtraButtonModalNotificationEventHandler sInstance = new ExtraButtonModalNotificationEventHandler();

    private ExtraButtonModalNotificationEventHandler() {
    }

    public static ExtraButtonModalNotificationEventHandler getInstance() {
        return sInstance;
    }

    public void notifyClickButton(Product product, final ExtraButtonModalDialogFragment.ExtraButton buttonItem) {
        // Calls getInstance() instead of using this, but with a private constructor and sInstance
        // as the only instance, both refer to the same object.
        getInstance().notifyEvent(listener -> listener.onExtraButtonModalNotify(product, buttonItem));
    }
}
