/*
 * Holds the single EventHandler instance that MetadataNotification uses to pass each update
 * round's UpdateCompKey list to registered MetadataNotificationEventListener objects.
 */
package jp.ixrivo.app.core.content.metadata;

import jp.ixrivo.app.common.util.EventHandler;

/**
 * メタデータ更新通知イベントを管理するクラス。
 */
public class MetadataNotificationEventHandler extends EventHandler<MetadataNotificationEventListener, Void> {
    private static MetadataNotificationEventHandler sInstance = new MetadataNotificationEventHandler();

    /**
     * コンストラクタ
     */
    private MetadataNotificationEventHandler() {
    }

    public static MetadataNotificationEventHandler getInstance() {
        return sInstance;
    }
}
