package com.talbeza.bookreader;

import android.view.View;

public interface LinkAreaHighlightViewProvider {
    /**
     * Create a view to highlight a link area. This method always should create a new highlight view instance.
     * Do not change the size of the view created by this method.
     * @param linkHighlightArea The highlight area
     * @return The view to highlight the link area
     */
    View createLinkAreaHighlightView(LinkHighlightArea linkHighlightArea);

    /**
     * Called once per update with every view that was just created and added to the container.
     */
    void startAnimation(View[] linkAreaHighlightViews);

    /**
     * This method is called immediately before the given views are removed from their container.
     */
    void stopAnimation(View[] linkAreaHighlightViews);
}
