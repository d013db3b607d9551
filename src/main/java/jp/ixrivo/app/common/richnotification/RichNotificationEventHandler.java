/*
 * Broadcasts rich-notification data changes through one shared instance to listeners registered
 * with the EventHandler base class. Per-notification insert, update and delete events are sent at
 * once, keyed by account ID. The general update event is held in an atomic flag and later
 * delivered by notifyPendingEvents as a single onDataUpdated(null), so several changes collapse
 * into one notification.
 */
package jp.ixrivo.app.common.richnotification;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.util.EventHandler;

import timber.log.Timber;

/**
 * リッチ通知情報が更新されたことをリッチ通知部品以外に通知する
 */
public class RichNotificationEventHandler extends EventHandler<RichNotificationEventListener, String> {

    // Singleton Pattern
    private static RichNotificationEventHandler sInstance = new RichNotificationEventHandler();
    public static RichNotificationEventHandler getInstance() {
        return sInstance;
    }
    // 複数のスレッドが参照するためAtomicを使用する
    private static AtomicBoolean sDataUpdated = new AtomicBoolean(false);

    private RichNotificationEventHandler() {}

    /**
     * Each notify method wraps the listener call in a NotifyDelegate passed to notifyEvent with
     * the account ID; null listeners are skipped.
     */
    public static void notifyDataInserted(String accountId, final String notificationNo) {
        getInstance().notifyEvent(accountId, new NotifyDelegate<RichNotificationEventListener>() {
            @Override
            public void doNotifyEvent(RichNotificationEventListener listener) {
                Timber.d("onDataInserted(%s)", notificationNo);
                if (listener != null) {
                    listener.onDataInserted(notificationNo);
                }
            }
        });
    }

    public static void notifyDataUpdated(String accountId, final String notificationNo) {
        getInstance().notifyEvent(accountId, new NotifyDelegate<RichNotificationEventListener>() {
            @Override
            public void doNotifyEvent(RichNotificationEventListener listener) {
                Timber.d("onDataUpdated(%s)", notificationNo);
                if (listener != null) {
                    listener.onDataUpdated(notificationNo);
                }
            }
        });
    }

    public static void notifyDataDeleted(String accountId, final String notificationNo) {
        getInstance().notifyEvent(accountId, new NotifyDelegate<RichNotificationEventListener>() {
            @Override
            public void doNotifyEvent(RichNotificationEventListener listener) {
                Timber.d("onDataDeleted(%s)", notificationNo);
                if (listener != null) {
                    listener.onDataDeleted(notificationNo);
                }
            }
        });
    }

    /**
     * データが更新されたことをリッチ通知以外に通知する
     * @param preEvent リッチ通知部品外のEvent通知前かどうか
     */
    // 本メソッドは複数のスレッドから呼び出される可能性がある
    public static void notifyDataUpdated(boolean preEvent) {
        Timber.d("notifyDataUpdated(%s)", preEvent);
        sDataUpdated.set(true); // 未通知情報があることを記録する
        // With preEvent true, only the flag is set and delivery waits for a later
        // notifyPendingEvents call; with false, the pending event is sent at once.
        if (!preEvent) {
            notifyPendingEvents();  // リッチ通知部品外のEvent通知後は即座に通知する
        }
    }

    /**
     * notifyDataUpdated()を呼び出した後に、リッチ通知外に通知する
     */
    // 本メソッドは複数のスレッドから呼び出される可能性がある
    public static void notifyPendingEvents() {
        Timber.d("notifyPendingEvents()");
        // getAndSet clears the flag atomically, so concurrent callers deliver at most one event
        // per set. For example, two notifyDataUpdated(true) calls followed by notifyPendingEvents
        // send one onDataUpdated(null), and a second notifyPendingEvents sends none.
        if (sDataUpdated.getAndSet(false)) {    //< 未通知情報があった
            getInstance().notifyEvent(new NotifyDelegate<RichNotificationEventListener>() {
                @Override
                public void doNotifyEvent(RichNotificationEventListener listener) {
                    Timber.d("onDataUpdated()");
                    if (listener != null) {
                        listener.onDataUpdated(null);
                    }
                }
            });
        }
    }

}
