/*
 * Callback for a tap on a highlight, identified by its payload string.
 */
package com.talbeza.android.nfbookreader.rendering;

public interface HighlightGestureListener {
    void onHighlightTapped(String payload);
}
