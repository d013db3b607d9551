/*
 * Two choices: HIDDEN, or SHOWN_AS_NORMAL_PAGES alongside the ordinary pages.
 */
package jp.welvimex.android.mars.core;

/**
 * 付録などの補助的なアイテムの見せ方.
 */
public enum AuxiliaryPresentationType {
    HIDDEN,
    SHOWN_AS_NORMAL_PAGES
}
