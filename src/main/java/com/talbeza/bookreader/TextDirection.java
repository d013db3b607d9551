package com.talbeza.bookreader;

/**
 * 文字の進む方向.
 */
public enum TextDirection {
    /** 横書き */
    LEFT_TO_RIGHT,
    /** 縦書き */
    TOP_TO_BOTTOM
}
