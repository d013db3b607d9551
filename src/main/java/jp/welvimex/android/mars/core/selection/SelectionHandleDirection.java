/*
 * Handle orientation, horizontal or vertical, from ordinal 0 or 1.
 */
package jp.welvimex.android.mars.core.selection;

/**
 * 選択ハンドルの向き. ネイティブ側から序数で通知される.
 */
public enum SelectionHandleDirection {
    HORIZONTAL,
    VERTICAL
}
