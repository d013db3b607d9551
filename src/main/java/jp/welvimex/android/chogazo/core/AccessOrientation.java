package jp.welvimex.android.chogazo.core;

/**
 * access:orientation で指定されるページを表示する画面向き.
 */
public enum AccessOrientation {
    /** 縦横どちらでも */
    BOTH,
    /** 横画面 */
    LANDSCAPE,
    /** 縦画面 */
    PORTRAIT
}
