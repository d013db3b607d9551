/*
 * Two reading directions: LEFT_TO_RIGHT has ordinal 0 and RIGHT_TO_LEFT 1.
 */
package jp.welvimex.android.mars.core.epub;

/**
 * ページ進行方向. 序数をネイティブ側へ渡す.
 */
public enum PageProgression {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
