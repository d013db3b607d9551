/*
 * Pairs a link highlight area with the view currently displaying it, if any, and a flag recording
 * whether it has ever been shown.
 */
package com.talbeza.bookreader;

import android.view.View;

/**
 * Data class which holds LinkHighlightArea and visibility status
 */
class LinkHighlightAreaContainer {
    private final LinkHighlightArea mLinkHighlightArea;
    private View mLinkHighlightView = null;
    /**
     * Stays true after the view is hidden and cleared, so the manager does not highlight the same
     * area a second time.
     */
    private boolean mIsAlreadyShown = false;
    LinkHighlightAreaContainer(LinkHighlightArea linkHighlightArea) {
        mLinkHighlightArea = linkHighlightArea;
    }

    LinkHighlightArea getLinkHighlightArea() {
        return mLinkHighlightArea;
    }

    String getLinkId() {
        return mLinkHighlightArea.getLinkId();
    }

    void setLinkHighlightView(View linkHighlightView) {
        mLinkHighlightView = linkHighlightView;
    }

    View getLinkHighlightView() {
        return mLinkHighlightView;
    }

    void setAlreadyShown(boolean alreadyShown) {
        mIsAlreadyShown = alreadyShown;
    }

    boolean isAlreadyShown() {
        return mIsAlreadyShown;
    }
}
