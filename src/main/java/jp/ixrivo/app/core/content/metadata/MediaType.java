/*
 * Maps one-character media codes to constants. getMediaType scans the values and treats any
 * unknown or null code as OTHERS, and isMagazineAndMook groups the magazine-like types.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

public enum MediaType {
    ALL("0"),
    MAGAZINE("1"),
    MANGA_MAGAZINE("2"),
    MAGAZINE_BOOK("3"),
    MANGA_BOOK("4"),
    BOOK("5"),
    /**
     * No constant uses code "6", so that code resolves to OTHERS.
     */
    GENERIC_FIXED_LAYOUT("7"),
    GENERIC_REFLOW("8"),
    OTHERS("9"),
    AUDIO("a"),
    AUDIO_BOOK("b"),
    VIDEO("c"),
    VIRTUAL_PRODUCT("v");

    private final String mValue;

    private MediaType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public static MediaType getMediaType(String value) {
        for (MediaType type : MediaType.values()) {
            if (TextUtils.equals(type.mValue, value)) {
                return type;
            }
        }
        return MediaType.OTHERS;
    }

    public boolean isMagazineAndMook() {
        return isMagazineAndMook(mValue);
    }

    /**
     * Looks the code up again, which for a constant's own value returns that same constant.
     * Returns true only for ALL and the three magazine types.
     */
    private static boolean isMagazineAndMook(String value) {
        MediaType mediaType = getMediaType(value);
        switch (mediaType) {
            case ALL:
            case MAGAZINE:
            case MANGA_MAGAZINE:
            case MAGAZINE_BOOK:
                return true;

            default:
                return false;
        }
    }
}
