/*
 * Process-wide singleton that delivers a data-changed event to the PersonalizeEventListener
 * instances held by the EventHandler base class.
 */
package jp.ixrivo.app.common.personalize;

import jp.ixrivo.app.common.util.EventHandler;

import timber.log.Timber;

public class PersonalizeEventHandler extends EventHandler<PersonalizeEventListener, Void> {

    private static final PersonalizeEventHandler sInstance = new PersonalizeEventHandler();

    private PersonalizeEventHandler() {
        super();
    }

    public static PersonalizeEventHandler getInstance() {
        return sInstance;
    }

    /**
     * Package-private, so only this package can fire it. PersonalizeSelectedHolder.save calls it
     * after reloading.
     */
    void notifyDataChanged() {
        Timber.d("notifyDataChanged()");
        notifyEvent(new NotifyDelegate<PersonalizeEventListener>() {
            @Override
            public void doNotifyEvent(PersonalizeEventListener listener) {
                listener.onDataChanged();
            }
        });
    }
}
