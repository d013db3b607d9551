/*
 * Six generic family slots, STANDARD first, in the order of their ordinals.
 */
package jp.welvimex.android.mars.core;

/**
 * CSSの総称フォントファミリーの割り当て先. 序数をネイティブ側へ渡す.
 */
public enum FontAssignment {
    STANDARD,
    SERIF,
    SANS_SERIF,
    FIXED,
    CURSIVE,
    FANTASY
}
