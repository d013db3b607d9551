/*
 * Process-wide singleton that announces the local cart dialog closing to the listeners held by its
 * EventHandler base.
 */
package com.ixvano.dmagazine.dialog;

import jp.ixrivo.app.common.util.EventHandler;

import timber.log.Timber;

/**
 * LocalCartDialog系のイベントハンドラ.
 */
public class LocalCartDialogEventHandler extends EventHandler<LocalCartDialogEventListener, String> {

    private static LocalCartDialogEventHandler sInstance = new LocalCartDialogEventHandler();

    private LocalCartDialogEventHandler() {

    }

    public static LocalCartDialogEventHandler getInstance() {
        return sInstance;
    }

    /**
     * Static shortcut, so callers can signal the close without fetching the instance; it invokes
     * onCartDialogClosed on the registered listeners.
     */
    public static void notifyDialogClosed() {
        Timber.v("call");
        getInstance().notifyEvent(LocalCartDialogEventListener::onCartDialogClosed);
    }
}
