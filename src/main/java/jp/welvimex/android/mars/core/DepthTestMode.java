/*
 * Three depth comparisons: off, strictly less, or less-or-equal.
 */
package jp.welvimex.android.mars.core;

/**
 * 深度テストの方法. 序数をネイティブ側へ渡す.
 */
public enum DepthTestMode {
    NONE,
    LESS,
    LESS_EQUAL
}
