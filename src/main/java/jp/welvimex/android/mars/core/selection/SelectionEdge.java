/*
 * Two values that name the selection's ends, ANCHOR and FOCUS.
 */
package jp.welvimex.android.mars.core.selection;

/**
 * 選択範囲の端.
 */
public enum SelectionEdge {
    ANCHOR,
    FOCUS
}
