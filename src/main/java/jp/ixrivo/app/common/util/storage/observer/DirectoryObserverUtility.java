/*
 * Public entry points that forward to the package-private observer. Each method also locks this
 * class on top of the observer's own class lock.
 */
package jp.ixrivo.app.common.util.storage.observer;

public class DirectoryObserverUtility {
    public static synchronized void startWatching(final String aWatchDirPath,
                                                  final DirectoryObserverFilter aFilter,
                                                  final DirectoryEventListener aListener) {
        DirectoryObserver.startWatching(aWatchDirPath, aFilter, aListener);
    }

    public static synchronized void stopWatching(final String aWatchDirPath) {
        DirectoryObserver.stopWatching(aWatchDirPath);
    }

    public static synchronized void stopWatchingAll() {
        DirectoryObserver.stopWatchingAll();
    }
}
