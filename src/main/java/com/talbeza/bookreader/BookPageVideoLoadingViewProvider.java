/*
 * Hands the video proxy the book page view's loading view, reading that field again on each call.
 */
package com.talbeza.bookreader;

import android.view.View;

class BookPageVideoLoadingViewProvider implements VideoViewProxy.LoadingViewProvider {
    final BookPageView bookPageView;

    BookPageVideoLoadingViewProvider(BookPageView bookPageView) {
        this.bookPageView = bookPageView;
    }

    @Override
    public View getVideoLoadingProgressView() {
       return bookPageView.mVideoLoadingView;
    }
}
