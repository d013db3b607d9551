/*
 * Sends product events to ContentEventListener receivers through one shared EventHandler instance.
 * Each static notify method logs its arguments, then passes the product and a delegate to
 * notifyEvent. The delegate calls the matching listener callback on the receiver it is handed and
 * skips null receivers. The overload that takes a path uses the deleted file's location to choose
 * between the cover event and the content event.
 */
package jp.ixrivo.app.core.content.content;

import jp.ixrivo.app.common.util.EventHandler;
import jp.ixrivo.app.common.util.storage.StorageType;

import timber.log.Timber;

public class ContentEventHandler extends EventHandler<ContentEventListener, Product> {
    /**
     * Created eagerly and never replaced, and the private constructor blocks other instances, so
     * every static notify method goes through this one handler.
     */
    private static ContentEventHandler sInstance = new ContentEventHandler();

    private ContentEventHandler(){

    }

    public static ContentEventHandler getInstance() {
        return sInstance;
    }

    /**
     * Handed to notifyEvent, the delegate forwards only the product, with no storage details.
     */
    public static void notifyContentExpired(final Product product) {
        Timber.d("notifyContentExpired(%s)", product);

        ContentEventHandler.getInstance().notifyEvent(product,
                new NotifyDelegate<ContentEventListener>() {
                    @Override
                    public void doNotifyEvent(ContentEventListener receiver) {
                        if (receiver != null) {
                            receiver.onContentExpired(product);
                        }
                    }
                });
    }

    /**
     * The path decides the event. A thumbnail directory gives onCoverFileDeleted and drops
     * storageType. Any other path gives onContentFileDeleted with the storage type.
     */
    public static void notifyContentFileDeleted(final Product product, String path, StorageType storageType) {
        boolean isCover = ContentUtility.isThumbnailDirectory(path);
        if (isCover) {
            // カバー画像が削除された場合の通知
            notifyCoverFileDeleted(product);
        } else {
            // コンテンツが削除された場合
            notifyContentFileDeleted(product, storageType);
        }
    }

    public static void notifyContentFileDeleted(final Product product, final StorageType storageType) {
        Timber.d("notifyContentFileDeleted(%s, %s)", product, storageType);

        ContentEventHandler.getInstance().notifyEvent(product,
                new NotifyDelegate<ContentEventListener>() {
                    @Override
                    public void doNotifyEvent(ContentEventListener receiver) {
                        if (receiver != null) {
                            receiver.onContentFileDeleted(product, storageType);
                        }
                    }
                });
    }

    public static void notifyCoverFileDeleted(final Product product) {
        Timber.d("notifyCoverFileDeleted(%s)", product);

        ContentEventHandler.getInstance().notifyEvent(product,
                new NotifyDelegate<ContentEventListener>() {
                    @Override
                    public void doNotifyEvent(ContentEventListener receiver) {
                        if (receiver != null) {
                            receiver.onCoverFileDeleted(product);
                        }
                    }
                });
    }
}
