/*
 * Maps the page progression direction string onto a constant, and any unrecognised input is
 * treated as unspecified.
 */
package jp.welvimex.android.chogazo.core.epub;

/**
 * EPUB3でのページ送り方向を定義する。
 */
enum PageDirection {

    // 右綴じ
    RTL("rtl"),

    // 左綴じ
    LTR("ltr"),

    // 未指定
    DEFAULT("default");

    // コンストラクタ
    PageDirection(String value) {
        mValue = value;
    }

    // direction属性で指定される文字列
    private final String mValue;

    // 文字列からPageDirectionに変換する。
    // 値が不明な場合はDEFAULT
    static PageDirection parse(String value) {
        // Matching is exact and case-sensitive, so "RTL", null and "default" all return DEFAULT.
        for (PageDirection pageDir : values()) {
            if (pageDir.mValue.equals(value)) {
                return pageDir;
            }
        }
        return PageDirection.DEFAULT;
    }
}
