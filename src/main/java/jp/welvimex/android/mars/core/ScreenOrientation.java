/*
 * PORTRAIT has ordinal 0 and LANDSCAPE 1, so reordering them changes stored values.
 */
package jp.welvimex.android.mars.core;

/**
 * 画面の向き. 序数をページ数キャッシュに保存する.
 */
public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
