package com.talbeza.bookreader.container;

import java.io.InputStream;

/**
 * Read-only access to one publication's navigation tree, cover image and page progression
 * direction.
 */
public interface Publication {

    /**
     * Returns navigational hierarchy of this publication based on its navigation documents.
     * @return The content of navigational hierarchy.
     */
    NavigationItem[] getNavigationItems();

    /**
     * Returns cover image of this publication.
     * @return InputStream of cover image file.
     */
    InputStream getCoverImage();

    /**
     * Returns the page progression direction of this publication.
     */
    PageProgressionDirection getPageProgressionDirection();

}
