/*
 * Three choices: no shadow, always shown, or shown only when both pages are reflowable.
 */
package jp.welvimex.android.mars.core;

/**
 * 見開き中央の綴じ目(ノド)の影の表示方法.
 */
public enum GutterMode {
    NONE,
    SHOW,
    SHOW_IF_BOTH_REFLOWABLE
}
