/*
 * Callback that gets the UpdateCompKey list from each update round; the list can be empty.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.List;

import jp.ixrivo.app.core.content.metadata.MetadataWrapper.UpdateCompKey;

/**
 * メタデータ更新通知イベントのためのリスナー。
 */
public interface MetadataNotificationEventListener {
    void onMetadataNotify(List<UpdateCompKey> updateKeyList);
}
