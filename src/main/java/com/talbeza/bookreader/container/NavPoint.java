/*
 * Narrows EpubNavigationItem with a play order and a default label, and declares getUri again.
 */
package com.talbeza.bookreader.container;

import android.net.Uri;

/**
 * NCXのnavPoint要素.
 */
public interface NavPoint extends EpubNavigationItem {
    @Override
    Uri getUri();

    int getPlayOrder();

    String getDefaultLabel();
}
