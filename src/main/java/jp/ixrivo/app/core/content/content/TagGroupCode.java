/*
 * Maps a tag string to a tag group by the one character at index 2, and carries a type string for
 * each group.
 */
package jp.ixrivo.app.core.content.content;

import timber.log.Timber;

/**
 * タググループコードを管理する.
 *
 */
public enum TagGroupCode {
    /**
     * Codes are distinct, so at most one constant matches; LOCATION and COMMON have a null type.
     */
    DISTRIBUTOR("1", "1"),
    GROUP("2", "2"),
    PRODUCT("3", "2"),
    SEGMENT("4", "3"),
    LOCATION("5", null),
    CREATOR("6", "1"),
    COMMON("R", null);

    private String mCode;
    private String mType;

    TagGroupCode(final String code, final String type) {
        mCode = code;
        mType = type;
    }

    public static TagGroupCode getTagGroupCode(String tag) {
        TagGroupCode tagGroupCode = null;
        // Null tags, tags shorter than 4 characters and unknown codes give null; e.g. "AB3X" gives
        // PRODUCT, whose type is "2".
        if (tag != null && tag.length() >= 4) {
            String code = tag.substring(2, 3);
            for (TagGroupCode tcode : TagGroupCode.values()) {
                if (tcode.mCode.equals(code)) {
                    tagGroupCode = tcode;
                    break;
                }
            }
        }
        Timber.d("getTagGroupCode() %s -> %s", tag, tagGroupCode);
        return tagGroupCode;
    }

    public String getType() {
        return mType;
    }
}
