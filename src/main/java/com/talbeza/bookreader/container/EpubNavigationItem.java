/*
 * Adds type strings and a hidden flag to a NavigationItem.
 */
package com.talbeza.bookreader.container;

/**
 * EPUBのナビゲーション文書の一項目.
 */
public interface EpubNavigationItem extends NavigationItem {
    String[] getTypes();

    boolean isHidden();
}
