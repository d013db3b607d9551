package jp.ixrivo.app.common.util.storage;

/**
 * Invoked from the observer's handler, before the watch for a created or removed subdirectory is
 * adjusted.
 */
public interface DirectoryEventListener {

    /**
     * イベント発生時のリスナです。
     *
     *  - startWatching()を実行した後に指定した対象ディレクトリ（や子ディレクトリ）で指定したイベントが起こった場合
     *
     * 対象のイベントは以下になります。
     * <ul>
     *     <li>CLOSE_WRITE</li>
     *     <li>MOVED_FROM</li>
     *     <li>MOVED_TO</li>
     *     <li>CREATE</li>
     *     <li>DELETE</li>
     * </ul>
     *
     * @param path ファイルのパス
     * @param rootPath 監視対象のディレクトリのパス
     * @param relPath 監視対象のディレクトリから見た、イベントが起こったディレクトリの相対パス（ルートの場合は ""）
     */
    void onDirectoryChanged(String path, String rootPath, String relPath);
}
