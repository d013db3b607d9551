/*
 * Receiver interface for app status change notifications from CommonEventHandler.
 */
package jp.ixrivo.app.common.util;

public interface CommonEventListener {

    /**
     * アプリのステータスが変更された場合に通知される
     */
    void onAppStatusChanged();
}
