package jp.ixrivo.app.common.util.storage;

/**
 * ディレクトリの変更を通知する。
 * ディレクトリは再帰的に登録される。
 *
 * startWatching() でディレクトリを登録して監視する。
 * 以降、登録したディレクトリ（やその子など）で対象となるイベントが起こった場合に listener で呼ばれる。
 *
 * - 複数のディレクトリを同時に監視することもできる。
 * - 再帰的（子ディレクトリも含めて）監視される。
 * - 監視対象は、各ディレクトリ（子ディレクトリも含めて）直下のファイル、ディレクトリのみ。
 *
 */
public class DirectoryObserverUtility {

    /**
     * FileObserver でイベントを監視する。
     *
     * @param dirPath イベントを監視するディレクトリパス
     * @param filter イベントを監視するフィルター（null だと全て）
     * @param listener ディレクトリ監視のコールバック
     */
    public static synchronized void startWatching(String dirPath, DirectoryObserverFilter filter, DirectoryEventListener listener) {
        // Returns before watching is active; registration completes later on the observer's
        // handler.
        DirectoryObserver.startWatching(dirPath, filter, listener);
    }

    /**
     * 監視対象のディレクトリを削除して、監視対象外とする。
     * @param startPath 監視対象外とするディレクトリ（子ディレクトリも含めて監視対象外とされる）
     */
    public static synchronized void stopWatching(String startPath) {
        // Takes effect at once and removes every watched path starting with startPath.
        DirectoryObserver.stopWatching(startPath);
    }

    /**
     * 監視対象とするディレクトリをクリアする。
     */
    public static synchronized void stopWatchingAll() {
        DirectoryObserver.stopWatchingAll();
    }

}
