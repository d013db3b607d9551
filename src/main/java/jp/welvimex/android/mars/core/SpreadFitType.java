/*
 * Fit the spread to the screen width, to the screen height, or center it.
 */
package jp.welvimex.android.mars.core;

/**
 * 見開きを画面に合わせる方法.
 */
public enum SpreadFitType {
    WIDTH,
    HEIGHT,
    CENTER
}
