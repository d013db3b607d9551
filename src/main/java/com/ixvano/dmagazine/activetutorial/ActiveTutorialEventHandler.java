/*
 * Fans the "tutorial shown" event out to registered ActiveTutorialEventListeners through a single
 * shared instance. The dialog fragment calls notifyShowActiveTutorial from its show listener.
 */
package com.ixvano.dmagazine.activetutorial;

import jp.ixrivo.app.common.util.EventHandler;

import timber.log.Timber;

/**
 * アクティブチュートリアルの通知ハンドラ
 */
public class ActiveTutorialEventHandler extends EventHandler<ActiveTutorialEventListener, Void> {
    private static final ActiveTutorialEventHandler sInstance = new ActiveTutorialEventHandler();

    private ActiveTutorialEventHandler() {
    }

    public static ActiveTutorialEventHandler getInstance() {
        return sInstance;
    }

    /**
     * Notifies listeners that the active tutorial is shown
     */
    public void notifyShowActiveTutorial() {
        Timber.d("notifyShowActiveTutorial()");
        // The delegate is run once for each registered listener, calling onShowActiveTutorial on
        // each.
        notifyEvent(new NotifyDelegate<ActiveTutorialEventListener>() {
            @Override
            public void doNotifyEvent(ActiveTutorialEventListener listener) {
                listener.onShowActiveTutorial();
            }
        });
    }
}
