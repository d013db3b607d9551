/*
 * Callback pair reporting that a highlight, identified by its payload string, was added or
 * removed.
 */
package com.talbeza.android.nfbookreader.rendering;

public interface HighlightChangeListener {
    void onHighlightAdded(String payload);
    void onHighlightRemoved(String payload);
}
