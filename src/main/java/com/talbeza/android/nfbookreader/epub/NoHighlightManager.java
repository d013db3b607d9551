/*
 * Answers false for every renderer passed in, so callers never find highlight data to show.
 */
package com.talbeza.android.nfbookreader.epub;

/**
 * ハイライトデータを持たないHighlightManagerの空実装です
 */
final class NoHighlightManager implements WebViewController.HighlightManager {
    @Override
    public boolean hasHighlightData(Renderer renderer) {
        return false;
    }
}
