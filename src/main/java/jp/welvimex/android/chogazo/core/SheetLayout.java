package jp.welvimex.android.chogazo.core;

/**
 * 見開きの中でページを置く位置.
 */
public enum SheetLayout {
    /** 見開きの左側 */
    LEFT,
    /** 見開きの右側 */
    RIGHT,
    /** 中央に1ページ */
    CENTER
}
