/*
 * Implements every ViewerStateListener callback with an empty body. A caller can subclass it and
 * override only the notifications it needs, and the others are silently ignored.
 */
package jp.welvimex.android.mars.core;

import java.util.List;

/**
 * ViewerStateListener簡易実装
 *
 * @see ViewerStateListener
 */

public class SimpleViewerStateListener implements ViewerStateListener {
    public void onChangeViewerStates() {}
    public void onProfileChanged() {}
    public void onCriticalFailure() {}
    public void onLoadBook() {}
    /**
     * The request code is delivered as it was received, and the list is ignored here.
     */
    public void onReceiveReadingPositionIds(int requestCode, List<ReadingPositionIdentifier> readingPositionIdentifiers) {}
    public void onChangeSearchMatchFocus() {}
    public void onChangeSearchMatchCount() {}
    public void onSearchFinished() {}
    public void onSearchReachedToEnd() {}
}
