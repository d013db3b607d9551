/*
 * Immutable highlight value made of an id, a CFI range, a type and an ARGB color, compared by
 * exactly those four fields. The constructor stores the CFI only after CfiParser has removed its
 * assertions and rearranged the range, so equality and hashing work on that normalized text rather
 * than on the string passed in.
 */
package com.talbeza.bookreader;

import com.talbeza.bookreader.container.cfi.CfiParser;

/**
 * ハイライトを表す
 */
public class TextHighlight {

    public static final int    FORMAT_NUMBER = 1;

    public static final String TYPE_NORMAL   = "normal";
    public static final String TYPE_EXTRA    = "extra";

    /**
     * ハイライトのID
     */
    public final String id;

    /**
     * CFIのRange表現。例)「epubcfi(/6/4[chap01ref]!/4[body01]/10[para05],/3:1,/3:5)」
     */
    public final String range;

    /**
     * ハイライトの色。例) 0xFFFF0000（赤色）
     */
    public final int color;

    /**
     * ハイライトの種別。TYPE_NORMAL または TYPE_EXTRA
     */
    public final String type;

    /**
     * フォーマット番号。
     * hashcode / equalsで利用しないため注意
     */
    public final int format;

    /**
     * @param id ID
     * @param cfi CFI
     * @param type タイプ
     * @param color color
     */
    public TextHighlight(String id, String cfi, String type, int color) {
        this.format = FORMAT_NUMBER;

        // A null id, cfi or type throws before any field except format is set; color is a
        // primitive and needs no check.
        if (id == null || cfi == null || type == null) {
            throw new NullPointerException();
        }
        this.id     = id;
        // Assertions are removed first and the result is then rearranged; the caller's original
        // CFI string is not kept.
        this.range  = CfiParser.rearrangeCfiRange(CfiParser.removeAssertion(cfi));
        this.type   = type;
        this.color  = color;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, with the usual 17 and 31
        // multipliers, so equal highlights always hash equally.
        int hash = 17;
        hash = 31 * hash + id.hashCode();
        hash = 31 * hash + range.hashCode();
        hash = 31 * hash + type.hashCode();
        hash = 31 * hash + color;
        return hash;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TextHighlight)) {
            return false;
        }

        TextHighlight o = (TextHighlight) object;
        return id.equals(o.id) &&
                range.equals(o.range) &&
                type.equals(o.type) &&
                color == o.color;
    }
}
