/*
 * Event hub for database changes. Callers start an EventBuilder for a table, set id and flags,
 * then call notifyInserted, notifyUpdated or notifyDeleted. That call stamps the operation and
 * passes the event to each listener that notifyEvent supplies.
 */
package jp.ixrivo.app.common.util;

import timber.log.Timber;

public class DatabaseEventHandler extends EventHandler<DatabaseEventListener, Void> {

    public EventBuilder eventBuilder(final String table) {
        return new EventBuilder(table);
    }

    /* package */ void notifyDataChanged(final DatabaseEvent event) {
        Timber.d("notifyDataChanged(%s)", event);

        notifyEvent(new NotifyDelegate<DatabaseEventListener>() {
            @Override
            public void doNotifyEvent(final DatabaseEventListener listener) {
                if (listener != null) {
                    listener.onDataChanged(event);
                }
            }
        });
    }

    /**
     * Inner, not static, so each builder notifies through the handler instance that created it.
     */
    public class EventBuilder {
        private final DatabaseEvent mInstance;

        public EventBuilder(final String table) {
            mInstance = new DatabaseEvent(table);
        }

        public EventBuilder id(final String id) {
            mInstance.id = id;
            return this;
        }

        public EventBuilder isArticle(final boolean isArticle) {
            mInstance.isArticle = isArticle;
            return this;
        }

        public EventBuilder isSub(final boolean isSub) {
            mInstance.isSub = isSub;
            return this;
        }

        /**
         * Each notify call reuses the one event object, so a later notify call changes the
         * operation of an event that listeners may still hold.
         */
        public void notifyInserted() {
            mInstance.operation = DatabaseEvent.Operation.INSERT;
            notifyDataChanged(mInstance);
        }

        public void notifyUpdated() {
            mInstance.operation = DatabaseEvent.Operation.UPDATE;
            notifyDataChanged(mInstance);
        }

        public void notifyDeleted() {
            mInstance.operation = DatabaseEvent.Operation.DELETE;
            notifyDataChanged(mInstance);
        }
    }
}
