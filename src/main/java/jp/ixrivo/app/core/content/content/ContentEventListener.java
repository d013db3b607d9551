/*
 * Callbacks fired when a product expires, its content files are deleted, or its cover is deleted.
 */
package jp.ixrivo.app.core.content.content;

import jp.ixrivo.app.common.util.storage.StorageType;

public interface ContentEventListener {

    void onContentExpired(Product content);

    void onContentFileDeleted(Product content, StorageType storageType);

    void onCoverFileDeleted(Product content);
}
