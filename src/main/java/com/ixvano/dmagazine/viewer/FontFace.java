/*
 * Maps the content's font-style codes 0, 1 and 2 to default, serif and sans-serif, each with a
 * family-name string and a bookreader viewer font face. valueOf(int) looks codes up in a
 * SparseArray built from the constants, and any unknown code falls back to DEFAULT.
 */
package com.ixvano.dmagazine.viewer;

import android.util.SparseArray;

import com.talbeza.bookreader.Configuration;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.IntValue;

/** * コンテンツ文字情報の指定各書体に対応するフォント種別 */
public enum FontFace implements IntValue {
    /** * 未指定（指定なし） */
    DEFAULT(0, "default"),

    /** * 明朝体系 */
    SERIF(1, "serif"),

    /** * ゴシック体系 */
    SANS_SERIF(2, "sans-serif");

    private final int mIntValue;
    private final String mValue;

    FontFace(int intValue, String value) {
        mIntValue = intValue;
        mValue = value;
    }

    /**
     * Enum constants are created before this static field, so the map can be built from all of
     * them.
     */
    private static final SparseArray<FontFace> INT_ENUM_MAP = CollectionUtility.createIntEnumMap(FontFace.class);

    public static FontFace valueOf(int i) {
        FontFace ret = INT_ENUM_MAP.get(i);
        if (ret == null) {
            ret = DEFAULT; // fallback.
        }
        return ret;
    }

    @Override
    public int toInt() {
        return mIntValue;
    }

    public String getValue() {
        return mValue;
    }

    public Configuration.FontFace toViewerFontFace() {
        switch (this) {
            case SERIF:
                return Configuration.FontFace.SERIF;
            case SANS_SERIF:
                return Configuration.FontFace.SANS_SERIF;
            // DEFAULT, and any value not listed, leaves the choice to the content by mapping to
            // the viewer's AUTHOR face.
            case DEFAULT:
            default:
                return Configuration.FontFace.AUTHOR;
        }
    }
}
