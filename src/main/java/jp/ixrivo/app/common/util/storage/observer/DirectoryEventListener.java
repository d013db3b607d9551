/*
 * Callback for each watched change: the changed entry, the root path and a relative path.
 */
package jp.ixrivo.app.common.util.storage.observer;

public interface DirectoryEventListener {
    void onDirectoryChanged(String aPath, String aRootPath, String aRelPath);
}
