/*
 * Two values for a fixed selection: ADJUST it, or CLEAR it.
 */
package jp.welvimex.android.mars.core.selection;

/**
 * 選択範囲が確定したときの扱い. ネイティブ側から序数で通知される.
 */
public enum SelectionBoundsFixBehavior {
    ADJUST,
    CLEAR
}
