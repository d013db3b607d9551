/*
 * Holds the spread property tokens. Each one says in which screen orientations two pages are shown
 * side by side.
 */
package jp.welvimex.android.chogazo.core.epub;

/**
 * EPUB3でのspread指定を定義する。
 */
enum RenditionSpread {
    // none
    NONE("rendition:spread-none"),

    // 横画面時に両ページ
    LANDSCAPE("rendition:spread-landscape"),

    // 縦画面時に両ページ
    PORTRAIT("rendition:spread-portrait"),

    // 常に両ページ
    BOTH("rendition:spread-both"),

    // 未指定
    AUTO("rendition:spread-auto");

    RenditionSpread(String value) {
        mValue = value;
    }

    String getValue() {
        return mValue;
    }

    private final String mValue;
}
