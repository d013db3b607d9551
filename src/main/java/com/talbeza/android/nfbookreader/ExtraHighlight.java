package com.talbeza.android.nfbookreader;

/**
 * 追加のハイライト表現を表すクラスです。
 */
public class ExtraHighlight {
    public final String id;
    public final String epubcfi;
    public final int color;     // ARGB値

    /**
     * このクラスのインスタンスを生成します。
     *
     * @param id ハイライトの識別子を表す文字列
     * @param epubcfi コンテンツ内の範囲を表す {@code CFI} (epub-cfi) の文字列
     * @param color ハイライトの色
     */
    public ExtraHighlight(String id, String epubcfi, int color) {
        // id and epubcfi must be non-null. color is stored unchecked, since any int is an ARGB
        // value.
        if (id == null || epubcfi == null) {
            throw new NullPointerException();
        }
        this.id = id; this.epubcfi = epubcfi; this.color = color;
    }
}
