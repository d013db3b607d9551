/*
 * Three joining methods with ordinals 0 to 2; reordering them changes cached values.
 */
package jp.welvimex.android.mars.core;

/**
 * 固定レイアウトの2ページを見開きに合成する方法. 序数をページ数キャッシュに保存する.
 */
public enum SynthesisType {
    EQUAL_SCALE,
    FILL_EACH_HALF,
    JOIN_CENTER
}
