package jp.ixrivo.app.common.util.storage;

/**
 * Consulted for subdirectories only; relPath starts with a slash, e.g. "/a/b".
 */
public interface DirectoryObserverFilter {

    /**
     * 対象チェックを行う。
     * @param relPath 監視対象のディレクトリから見た相対パス
     * @return true で対象の場合返す
     */
    boolean accept(String relPath);
}
