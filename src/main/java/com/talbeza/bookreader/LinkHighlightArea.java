package com.talbeza.bookreader;

/**
 * Data class holding the information about an area of hyperlink to highlight
 */
public class LinkHighlightArea {
    /**
     * Built by LinkHighlightManager as "pageIndex:linkIndex", for example "3:1".
     */
    private final String mLinkId;
    private final int mWidth;
    private final int mHeight;

    LinkHighlightArea(String linkId, int width, int height) {
        mLinkId = linkId;
        // The link box size times the page scale, truncated to int.
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns unique id
     * @return Unique id of this instance
     */
    public String getLinkId() {
        return mLinkId;
    }

    /**
     * Returns the area's width
     * The side of an area is parallel to the corresponding ones of the image displayed on the book view.
     * @return The width of the area in pixels
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns the area's height
     * The side of an area is parallel to the corresponding ones of the image displayed on the book view.
     * @return The height of the area in pixels
     */
    public int getHeight() {
        return mHeight;
    }
}
