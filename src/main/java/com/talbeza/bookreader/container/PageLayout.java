/*
 * DEFAULT follows the book, while the other three force a placement.
 */
package com.talbeza.bookreader.container;

/**
 * 見開き指定のないページを置く位置.
 */
public enum PageLayout {
    /** 本の指定に従う */
    DEFAULT,
    LEFT,
    RIGHT,
    CENTER
}
