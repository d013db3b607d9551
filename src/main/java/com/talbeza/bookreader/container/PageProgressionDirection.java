/*
 * Three progression values, which OpfPackageDocumentBase maps to ContentScrollDirection.
 */
package com.talbeza.bookreader.container;

/**
 * ページ進行方向 (spine要素のpage-progression-direction).
 */
public enum PageProgressionDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
    TOP_TO_BOTTOM
}
