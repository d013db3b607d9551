/*
 * Two outcomes of one rendering attempt: PASS or RESTART.
 */
package jp.welvimex.android.mars.core;

/**
 * 描画を試みた結果. 序数をネイティブ側へ返す.
 */
public enum RenderingSignal {
    PASS,
    RESTART
}
