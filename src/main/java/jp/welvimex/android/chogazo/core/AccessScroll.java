package jp.welvimex.android.chogazo.core;

/**
 * access:scroll で指定されるページ内スクロール方向.
 */
public enum AccessScroll {
    /** スクロールしない */
    NONE,
    /** 横スクロール */
    HORIZONTAL,
    /** 縦スクロール */
    VERTICAL,
    /** 縦横スクロール */
    BOTH
}
