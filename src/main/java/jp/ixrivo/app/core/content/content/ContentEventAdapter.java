/*
 * Implements every ContentEventListener callback as an empty method, so a subclass overrides only
 * the events it needs and ignores the rest.
 */
package jp.ixrivo.app.core.content.content;

import jp.ixrivo.app.common.util.storage.StorageType;

public class ContentEventAdapter implements ContentEventListener {
    @Override
    public void onContentExpired(Product content) {

    }

    @Override
    public void onContentFileDeleted(Product content, StorageType storageType) {

    }

    @Override
    public void onCoverFileDeleted(Product content) {

    }
}
