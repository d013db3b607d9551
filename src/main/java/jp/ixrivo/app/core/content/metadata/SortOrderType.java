/*
 * Names the kinds of sort key, each with a string returned by toString, and converts such strings
 * back into a constant.
 */
package jp.ixrivo.app.core.content.metadata;

public enum SortOrderType {
    DATE("date"),
    DATE_ONLY("date_only"),
    DATE_NEW("date_new"),
    DATE_OLD("date_old"),
    KANA("kana"),
    DOWNLOAD_DATE("download_date"),
    RUBY("ruby"),
    RANK_TM("rank_tm"),
    RANK_TW("rank_tw"),
    RANK_TD("rank_td"),
    RANK_MM("rank_mm"),
    RANK_MW("rank_mw"),
    RANK_MD("rank_md"),
    RANK_FM("rank_fm"),
    RANK_FW("rank_fw"),
    RANK_FD("rank_fd"),
    RANK_DATEP_UU("rank_datep_uu"),
    ID("id"),
    MEDIA_TYPE("media-type"),
    PRIOR1("prior1"),
    PRIOR2("prior2"),
    DATEP_SET("dateP"),
    DATET_SET("dateT"),
    INVALID("");


    private final String mName;

    SortOrderType(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Matches exactly and case-sensitively against each toString, so "media-type" gives MEDIA_TYPE
     * but "MEDIA_TYPE" or "datep" give INVALID; null and unknown strings also give INVALID, never
     * null.
     */
    public static SortOrderType toSortOrderType(String value) {
        SortOrderType result = null;

        for (SortOrderType sortOrderType : SortOrderType.values()) {
            if (sortOrderType.toString().equals(value)) {
                result = sortOrderType;
                break;
            }
        }

        if (result == null) {
            result = INVALID;
        }

        return result;

    }
}
