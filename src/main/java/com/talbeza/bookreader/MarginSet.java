/*
 * A mutable holder of four public int margins with no checks; each one starts at zero.
 */
package com.talbeza.bookreader;

/**
 * リフロー表示の上下左右の余白(px).
 */
public class MarginSet {
    public int top;
    public int bottom;
    public int left;
    public int right;
}
