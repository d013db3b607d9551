/*
 * Holds the spine property tokens that place a page on the left, right or centre of a spread.
 */
package jp.welvimex.android.chogazo.core.epub;

/**
 * EPUB3でのページ見開き属性を定義する。
 */
enum PageSpread {
    // 見開き(左)
    LEFT("page-spread-left"),

    // 見開き(右)
    RIGHT("page-spread-right"),

    // 見開き(中央)
    CENTER("rendition:page-spread-center"),

    // 未指定
    NONE(null);

    PageSpread(String value) {
        mValue = value;
    }

    String getValue() {
        return mValue;
    }

    private final String mValue;
}
