/*
 * A table of contents entry with a caption, a target URI and a nesting depth.
 */
package com.talbeza.bookreader.container;

import android.net.Uri;

/**
 * 目次の一項目.
 */
public interface NavigationItem {
    String getCaption();

    Uri getUri();

    int getNestLevel();
}
