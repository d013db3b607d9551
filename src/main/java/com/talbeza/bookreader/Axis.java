/*
 * The two axes, horizontal and vertical, along which pages are laid out.
 */
package com.talbeza.bookreader;

/**
 * ページを並べる軸.
 */
public enum Axis {
    HORIZONTAL,
    VERTICAL
}
