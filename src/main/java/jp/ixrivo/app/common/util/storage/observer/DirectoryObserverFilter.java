/*
 * Decides, by relative path, whether a subdirectory below the root is watched.
 */
package jp.ixrivo.app.common.util.storage.observer;

public interface DirectoryObserverFilter {
    boolean accept(String aRelPath);
}
