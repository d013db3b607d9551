/*
 * Listener contract for per-notification insert, update and delete events from
 * RichNotificationEventHandler.
 */
package jp.ixrivo.app.common.richnotification;

public interface RichNotificationEventListener {
    public void onDataInserted(String notificationNo);
    public void onDataUpdated(String notificationNo);   // notificationNo=nullの場合は全件を通知
    public void onDataDeleted(String notificationNo);
}
