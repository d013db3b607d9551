/*
 * Maps integer codes to content kinds and back, with each constant carrying a code and a display
 * label. Both lookup methods fall back to NONE, never null, for codes or strings they cannot
 * resolve.
 */
package jp.ixrivo.app.core.content.content;

import android.util.SparseArray;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.IntValue;

import timber.log.Timber;

/**
 * コンテンツのマスタデータ参照用Enum
 */
public enum ContentType implements IntValue {
    NONE (-1, "None"),
    PREVIEW (0, "Preview"),
    AUTHORIZED (1, "Authorized"),
    PURCHASED (2, "Purchased"),
    ON_DEMAND (3, "On-demand"),
    ;

    /**
     * Equals -1, the code NONE is constructed with.
     */
    public static final int NONE_VALUE = NONE.toInt();
    /**
     * Static fields initialize after the enum constants, so the map is built once the constants
     * exist and is consulted by toContentType(int).
     */
    private static final SparseArray<ContentType> INT_ENUM_MAP = CollectionUtility.createIntEnumMap(ContentType.class);

    private final int mVal;
    private final String mStr;

    private ContentType(int val, String str) {
        this.mVal = val;
        this.mStr = str;
    }

    @Override
    public int toInt() {
        return this.mVal;
    }
    @Override
    public String toString() {
        return mStr;
    }

    /**
     * A code with no entry in the map yields NONE, so callers never receive null.
     */
    public static ContentType toContentType(int num) {
        ContentType result = INT_ENUM_MAP.get(num);
        if (result == null) {
            result = NONE;
        }

        return result;
    }

    /**
     * Parses the text and delegates to the int lookup; text that cannot be parsed, such as "abc"
     * or null, throws NumberFormatException, which is logged, and NONE is returned.
     */
    public static ContentType toContentType(String num) {
        ContentType result = NONE;

        try {
            result = toContentType(Integer.parseInt(num));
        } catch (NumberFormatException ex) {
            Timber.e(ex, "");
        }

        return result;
    }
}
