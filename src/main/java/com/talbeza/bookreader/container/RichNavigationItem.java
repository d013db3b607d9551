/*
 * A read-only rich navigation entry: title, creators, identifier, thumbnail URI and target URI.
 */
package com.talbeza.bookreader.container;

import android.net.Uri;

/**
 * リッチナビゲーション文書の一項目.
 */
public interface RichNavigationItem {
    String getTitle();

    String[] getCreators();

    String getIdentifier();

    Uri getThumbnailUri();

    Uri getUri();
}
