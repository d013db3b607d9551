/*
 * Six stages, BLANK through INTERNAL_BUSY, mapped from ordinals 0 to 5.
 */
package jp.welvimex.android.mars.core;

/**
 * ビューアの処理段階. ネイティブ側から序数で通知される.
 */
public enum ViewerProcessingStage {
    BLANK,
    LOADING,
    FORMATTING,
    COUNTING,
    IDLE,
    INTERNAL_BUSY
}
