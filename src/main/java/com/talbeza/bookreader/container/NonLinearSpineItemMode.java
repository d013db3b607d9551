package com.talbeza.bookreader.container;

/**
 * 非linear指定アイテムの読み方
 */
public enum NonLinearSpineItemMode {
    /**
     * 含まない
     */
    HIDDEN,
    /**
     * 通常ページと分け隔てなく含める
     */
    SHOWN_AS_NORMAL_PAGES
}
