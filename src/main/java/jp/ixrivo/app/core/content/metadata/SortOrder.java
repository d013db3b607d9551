/*
 * Turns sort settings into SortOrder constants. Each constant pairs a SortOrderType with a
 * direction and a display string. The static toSortOrder overloads search the constants in
 * declaration order, so when several constants share a type and direction, that order decides
 * which one is returned. Ranking orders come from two list selectors through toRankingSortOrder,
 * and the getOrderSet methods return fixed multi-key sequences.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SortOrder {
    /**
     * Lookups scan values() from the top, so for a shared type and direction the lowercase
     * constant wins: (DATE, true) yields DATE_ASCENDING rather than DATE_ASC, and (ID, true)
     * yields ID_ASCENDING, so reordering constants changes lookup results.
     */
    DATE_ASCENDING(SortOrderType.DATE, true,"date_ascending"),
    DATE_DESCENDING(SortOrderType.DATE, false, "date_descending"),
    KANA_ASCENDING(SortOrderType.KANA, true, "kana_ascending"),
    KANA_DESCENDING(SortOrderType.KANA, false, "kana_descending"),
    ID_ASCENDING(SortOrderType.ID, true, "id_ascending"),
    DOWNLOAD_DESCENDING(SortOrderType.DOWNLOAD_DATE, false, "download_descending"),
    /**
     * NOT_SORT and DO_NOT_SORT share INVALID and descending, so toSortOrder(INVALID, false)
     * returns NOT_SORT; DO_NOT_SORT comes back only as the fallback when nothing matches.
     */
    NOT_SORT(SortOrderType.INVALID, false, "not_sort"),
    DATE_ASC(SortOrderType.DATE, true,"DATE_ASC"),
    DATE_DESC(SortOrderType.DATE, false, "DATE_DESC"),
    DATE_ONLY_ASC(SortOrderType.DATE_ONLY, true, "DATE_ONLY_ASC"),
    DATE_ONLY_DESC(SortOrderType.DATE_ONLY, false, "DATE_ONLY_DESC"),
    RUBY_ASC(SortOrderType.RUBY, true,"RUBY_ASC"),
    RUBY_DESC(SortOrderType.RUBY, false, "RUBY_DESC"),
    RANK_TM_ASC(SortOrderType.RANK_TM, true, "RANK_TM_ASC"),
    RANK_TW_ASC(SortOrderType.RANK_TW, true,"RANK_TW_ASC"),
    RANK_TD_ASC(SortOrderType.RANK_TD, true,"RANK_TD_ASC"),
    RANK_MM_ASC(SortOrderType.RANK_MM, true, "RANK_MM_ASC"),
    RANK_MW_ASC(SortOrderType.RANK_MW, true,"RANK_MW_ASC"),
    RANK_MD_ASC(SortOrderType.RANK_MD, true,"RANK_MD_ASC"),
    RANK_FM_ASC(SortOrderType.RANK_FM, true, "RANK_FM_ASC"),
    RANK_FW_ASC(SortOrderType.RANK_FW, true,"RANK_FW_ASC"),
    RANK_FD_ASC(SortOrderType.RANK_FD, true,"RANK_FD_ASC"),
    RANK_DATP_UU_ASC(SortOrderType.RANK_DATEP_UU, true,"RANK_DATP_UU_ASC"),
    ID_ASC(SortOrderType.ID, true, "ID_ASC"),
    ID_DESC(SortOrderType.ID, false, "ID_DESC"),
    MEDIA_TYPE_ASC(SortOrderType.MEDIA_TYPE, true, "MEDIA_TYPE_ASC"),
    MEDIA_TYPE_DESC(SortOrderType.MEDIA_TYPE, false, "MEDIA_TYPE_DESC"),
    PRIOR1_ASC(SortOrderType.PRIOR1, true,"PRIOR1_ASC"),
    PRIOR2_ASC(SortOrderType.PRIOR2, true,"PRIOR2_ASC"),
    DATEP(SortOrderType.DATEP_SET, false,"DATEP"),
    DATET(SortOrderType.DATET_SET, false,"DATET"),
    DO_NOT_SORT(SortOrderType.INVALID, false,"DO_NOT_SORT");

    private final SortOrderType mType;
    private final boolean mAsc;
    /**
     * Returned by toString, which therefore differs from name() for the lowercase entries, e.g.
     * DATE_ASCENDING prints date_ascending; valueOf(toString()) round-trips only where the string
     * equals the constant name.
     */
    private final String mStr;

    SortOrder(SortOrderType type, boolean asc, String str) {
        mType = type;
        mAsc = asc;
        mStr = str;
    }

    public SortOrderType getType() {
        return mType;
    }

    public boolean isAscending() {
        return mAsc;
    }

    @Override
    public String toString() {
        return mStr;
    }

    /**
     * Returns the first constant with both the given type and direction; a pair with no constant,
     * such as (DOWNLOAD_DATE, true), (DATE_NEW, false) or a null type, falls back to DO_NOT_SORT,
     * so the result is never null.
     */
    public static SortOrder toSortOrder(SortOrderType type, boolean asc) {
        SortOrder result = null;

        for (SortOrder sortOrder : SortOrder.values()) {
            if ((sortOrder.getType() == type) && (sortOrder.isAscending() == asc)) {
                result = sortOrder;
                break;
            }
        }

        if (result == null) {
            result = DO_NOT_SORT;
        }

        return result;
    }

    /**
     * 並び替え種別を取得する
     * 独自設定のデータの場合は、descendingが入る
     */
    public static SortOrder toSortOrder(SortOrderType type) {
        SortOrder result = null;

        // Direction is decided from the original type before DATE_NEW and DATE_OLD are folded into
        // DATE, so DATE_NEW becomes DATE_DESCENDING while DATE_OLD stays ascending and becomes
        // DATE_ASCENDING; a null type becomes (INVALID, ascending), which matches nothing and
        // yields DO_NOT_SORT.
        boolean ascending = true;
        if (type == null) {
            type = SortOrderType.INVALID;
        } else if (type.equals(SortOrderType.DATE) ||
                type.equals(SortOrderType.DATE_NEW) ||
                type.equals(SortOrderType.DATE_ONLY)) {
            ascending = false;
        }

        if ((type == SortOrderType.DATE_NEW) || (type == SortOrderType.DATE_OLD)) {
            type = SortOrderType.DATE;
        }

        // Ascending is still true for the set types here and (DATEP_SET, true) has no constant, so
        // without forcing descending DATEP_SET would give DO_NOT_SORT instead of DATEP.
        if ((type == SortOrderType.DATEP_SET) || (type == SortOrderType.DATET_SET)) {
            result = toSortOrder(type, false);
        } else {
            result = toSortOrder(type, ascending);
        }

        return result;
    }

    /**
     * Keeps size and order, with null elements becoming DO_NOT_SORT; a null list returns null
     * rather than an empty list.
     */
    public static List<SortOrder> toSortOrder(List<SortOrderType> list) {
        List<SortOrder> result = null;

        if (list != null) {
            result = new ArrayList<SortOrder>();
            for (SortOrderType type : list) {
                result.add(toSortOrder(type));
            }
        }

        return result;
    }

    /**
     * Picks one of nine RANK constants from the two selectors, e.g. MALE with WEEKLY gives
     * RANK_MW_ASC; any other pair, including nulls, gives DO_NOT_SORT.
     */
    public static SortOrder toRankingSortOrder(ListNo2 listNo2, ListNo3 listNo3) {
        if (listNo2 == ListNo2.ALL) {
            if (listNo3 == ListNo3.DAILY) {
                return RANK_TD_ASC;
            } else if (listNo3 == ListNo3.WEEKLY) {
                return RANK_TW_ASC;
            } else if (listNo3 == ListNo3.MONTHLY) {
                return RANK_TM_ASC;
            }
        }
        if (listNo2 == ListNo2.MALE) {
            if (listNo3 == ListNo3.DAILY) {
                return RANK_MD_ASC;
            } else if (listNo3 == ListNo3.WEEKLY) {
                return RANK_MW_ASC;
            } else if (listNo3 == ListNo3.MONTHLY) {
                return RANK_MM_ASC;
            }
        }

        if (listNo2 == ListNo2.FEMALE) {
            if (listNo3 == ListNo3.DAILY) {
                return RANK_FD_ASC;
            } else if (listNo3 == ListNo3.WEEKLY) {
                return RANK_FW_ASC;
            } else if (listNo3 == ListNo3.MONTHLY) {
                return RANK_FM_ASC;
            }
        }

        return DO_NOT_SORT;
    }

    public boolean isDateOrder() {
        return (mType == SortOrderType.DATE);
    }

    public boolean isDateOnlyOrder() {
        return (mType == SortOrderType.DATE_ONLY);
    }

    public boolean isRubyOrder() {
        return (mType == SortOrderType.RUBY);
    }

    public boolean isIdOrder() {
        return (mType == SortOrderType.ID);
    }


    public boolean isMediaTypeOrder() {
        return (mType == SortOrderType.MEDIA_TYPE);
    }

    public boolean isPrior1(){
        return (mType == SortOrderType.PRIOR1);
    }

    /**
     * 独自設定かどうかを返却する
     *
     * @return true：独自設定である false:独自設定でない
     */
    public boolean isSortOrderSet() {
        return (mType == SortOrderType.DATEP_SET || mType == SortOrderType.DATET_SET);
    }

    public boolean isPrior2(){
        return (mType == SortOrderType.PRIOR2);
    }


    /**
     * Works by exclusion: any non-INVALID type not rejected by a listed check counts as ranking,
     * including RANK_DATEP_UU, so a type added to SortOrderType is treated as ranking unless a
     * check is added here.
     */
    public boolean isRankingOrder() {
        return (mType != SortOrderType.INVALID) && !isDateOrder() && !isDateOnlyOrder()
                && !isRubyOrder() && !isIdOrder()
                && !isMediaTypeOrder() && !isPrior1()
                && !isPrior2() && !isSortOrderSet();
    }

    /**
     * 並び替え初期セットを取得する
     *
     * @return 並び替え初期セット
     */
    public static List<SortOrder> getOrderSet_DateP() {
        // A new mutable list is built on each call, so callers may edit it without affecting later
        // calls.
        return new ArrayList<>(Arrays.asList(
                SortOrder.PRIOR1_ASC,
                SortOrder.DATE_ONLY_DESC,
                SortOrder.MEDIA_TYPE_ASC,
                SortOrder.PRIOR2_ASC,
                SortOrder.RANK_DATP_UU_ASC,
                SortOrder.DATE_DESC
        ));

    }


    /**
     * The same keys in the same order as getOrderSet_DateP, without RANK_DATP_UU_ASC.
     */
    public static List<SortOrder> getOrderSet_DateT() {
        return new ArrayList<>(Arrays.asList(
                SortOrder.PRIOR1_ASC,
                SortOrder.DATE_ONLY_DESC,
                SortOrder.MEDIA_TYPE_ASC,
                SortOrder.PRIOR2_ASC,
                SortOrder.DATE_DESC
        ));

    }
}
