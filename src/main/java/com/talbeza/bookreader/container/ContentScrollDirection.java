/*
 * Three scroll directions: two horizontal and one from top to bottom.
 */
package com.talbeza.bookreader.container;

/**
 * コンテンツをスクロールして読み進める方向.
 */
public enum ContentScrollDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
    TOP_TO_BOTTOM
}
