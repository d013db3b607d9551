/*
 * Process-wide event hub for storage listeners. The static notify methods pass each event to the
 * single instance, which hands a per-listener call to the inherited notifyEvent.
 */
package jp.ixrivo.app.common.util.storage;

import jp.ixrivo.app.common.util.EventHandler;

import timber.log.Timber;

public class StorageEventHandler extends EventHandler<StorageEventListener, String> {

    private static StorageEventHandler sInstance = new StorageEventHandler();

    public static StorageEventHandler getInstance() {
        return sInstance;
    }


    //
    // ----------------------------------------------------------------------------------- 静的メソッド ----
    //

    public static void notifyAppUsedSizeChanged(StorageType storageType, long appUsedSize) {
        Timber.v("%d", appUsedSize);
        getInstance().notifyEvent(listener -> listener.onAppUsedSizeChanged(storageType, appUsedSize));
    }

    public static void notifySdCardStateChanged(boolean isAvailable) {
        Timber.v("%s", isAvailable);
        getInstance().notifyEvent(listener -> listener.onSdCardStateChanged(isAvailable));
    }

    /**
     * Private so that sInstance stays the only instance.
     */
    private StorageEventHandler() {}

}
