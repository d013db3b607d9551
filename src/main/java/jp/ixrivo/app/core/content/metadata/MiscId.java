/*
 * Pairs each constant with a fixed string code that toString returns, and maps codes back to
 * constants.
 */
package jp.ixrivo.app.core.content.metadata;

public enum MiscId {
    MISC_ID_MAGAZINE_ALL("20_000000"),
    MISC_ID_MAGAZINE_FAVORITE("20_040000"),
    MISC_ID_MAGAZINE_HIDE(""), // 定義無し
    MISC_ID_CONTENT_DOWNLOAD("30_010000"),
    MISC_ID_CONTENT_DOWNLOAD_DETAIL("content_downlaod_detail"), // 定義無し
    MISC_ID_CONTENT_HISTORY("30_020000"),
    MISC_ID_CONTENT_FAVORITE("30_040000"),

    MISC_ID_MOOK_ALL("32_000000"),

    MISC_ID_ARTICLE_HISTORY("40_020000"),
    
    MISC_ID_CLIPPING("60_000000"),
    MISC_ID_CLIPPING_DETAIL("clipping_detail"), // 定義無し
    
    MISC_ID_NOTIFICATION("70_000000"),
    INVALID("")
    ;

    private final String mMiscId;

    private MiscId(String miscId) {
        mMiscId = miscId;
    }

    @Override
    public String toString() {
        return mMiscId;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals miscId,
     * so with duplicate codes the earlier constant wins; no match, including null, yields INVALID
     * and never null.
     */
    public static MiscId toMiscId(String miscId) {
        MiscId rtnId = null;
        for (MiscId elm : MiscId.values()) {
            if (elm.toString().equals(miscId)) {
                rtnId = elm;
                break;
            }
        }
        if (rtnId == null) {
            return INVALID;
        }
        return rtnId;
    }
}
