/*
 * Any, left, right or center, received as ordinals 0 through 3.
 */
package jp.welvimex.android.mars.core.epub;

/**
 * 表示中のページが見開きのどちら側にあるか. ネイティブ側から序数で通知される.
 */
public enum PageSpread {
    PAGE_SPREAD_ANY,
    PAGE_SPREAD_LEFT,
    PAGE_SPREAD_RIGHT,
    PAGE_SPREAD_CENTER
}
