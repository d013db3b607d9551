/*
 * A read-only view of one nav element: its heading, its entries and its type strings.
 */
package com.talbeza.bookreader.container;

/**
 * EPUBのナビゲーション文書のnav要素一つ分.
 */
public interface EpubNavigationList {
    String getHeading();

    EpubNavigationItem[] getItems();

    String[] getTypes();
}
