package jp.ixrivo.app.common.util;

/**
 * Receives a DatabaseEvent each time a watched table changes.
 */
public interface DatabaseEventListener {

    /**
     * 特定の DB テーブルの内容が変更された場合に通知される
     *
     * @param event イベント情報
     */
    void onDataChanged(final DatabaseEvent event);
}
