/*
 * Holds a ranking's name, type and id list as read from JSON. From the rank type string it derives
 * a Japanese display name, built from the first and third parts when split on "_" or "-". It also
 * looks up a SortOrderType from the second and third parts. The display name is computed when the
 * mapper sets the type and is cached for getDefaultName().
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsonRank {
    /**
     * Shared instance whose fields keep the initial values below, "" and an empty list, as long as
     * nothing calls the package-private setters on it.
     */
    public static final JsonRank EMPTY = new JsonRank();

    public final static String FIELD_IDS = "ids";
    public final static String FIELD_RANK_NAME = "rank_name";
    public static final String FIELD_RANK_TYPE = "rank_type";

    protected String mRankName = "";

    protected List<String> mIdList = Collections.emptyList();

    protected String mRankType = "";

    private String mDefaultName = "";

    public JsonRank() {
    }

    public List<String> getIdList() {
        return mIdList;
    }

    void setIdList(List<String> idList) {
        if (idList != null) {
            this.mIdList = Collections.unmodifiableList(idList);
        } else {
            this.mIdList = Collections.emptyList();
        }
    }

    void setRankType(String rankType) {

        this.mRankType = rankType;
        // getDefaultName(String) would throw on null, so a null type caches "" instead.
        mDefaultName = rankType != null ? getDefaultName(rankType) : "";
    }

    void setRankName(String rankName) {
        this.mRankName = rankName;
    }

    /**
     * ランク名を取得
     *
     * @return ランク名
     */
    public String getRankName() {
        return mRankName;
    }

    /**
     * デフォルトランク名を取得
     *
     * @return デフォルトランク名
     */
    public String getDefaultName() {
        return mDefaultName;
    }

    /**
     * デフォルトランク名を取得
     * rankType を "_" または "-" で区切り、先頭3要素から名前を組み立てる
     *
     * @return デフォルトランク名
     */
    public String getDefaultName(String rankType) {
        ArrayList<String> list = new ArrayList<>();

        // For example, "magazine_pv_fd" splits into magazine, pv and fd, and parts after the third
        // are ignored. Java's split drops trailing empty parts, so "magazine_pv_" has only two
        // parts and gives "".
        String[] result = rankType.split("[_-]");

        if (result.length < 3) return "";
        for (int i = 0; i < 3; i++) {
            list.add(result[i]);
        }
        return defaultRankName(list);
    }

    /**
     * ランクのデフォルト名を取得
     * 1要素目が対象、3要素目が性別と期間を表す2文字
     *
     * @return ランクのデフォルト名
     */
    public String defaultRankName(ArrayList list) {
        // Only the first and third entries are read; the second plays no part in the name.
        if (list.size() != 3) return "";
        if (list.get(2).toString().length() != 2) return "";
        String target = "";
        String mediatype = "";
        String period = "";

        if (list.get(0).toString().equals("publisher"))
            target = "出版社";
        else if (list.get(0).toString().equals("magazine"))
            target = "媒体";
        else if (list.get(0).toString().equals("content"))
            target = "雑誌";
        else if (list.get(0).toString().equals("article"))
            target = "記事";
        else if (list.get(0).toString().equals("page"))
            target = "ページ";
        else
            return "";

        // The first letter of the two-character part selects the audience (t, m or f) and the
        // second selects the period (h, d, w, m or y). Any other letter, or an unknown first part,
        // returns "".
        if (list.get(2).toString().substring(0, 1).equals("t"))
            mediatype = "（総合）";
        else if (list.get(2).toString().substring(0, 1).equals("m"))
            mediatype = "（男性）";
        else if (list.get(2).toString().substring(0, 1).equals("f"))
            mediatype = "（女性）";
        else
            return "";

        if (list.get(2).toString().substring(1, 2).equals("h"))
            period = "リアルタイム";
        else if (list.get(2).toString().substring(1, 2).equals("d"))
            period = "デイリー";
        else if (list.get(2).toString().substring(1, 2).equals("w"))
            period = "週間";
        else if (list.get(2).toString().substring(1, 2).equals("m"))
            period = "月間";
        else if (list.get(2).toString().substring(1, 2).equals("y"))
            period = "年間";
        else
            return "";

        // For "magazine_pv_fd": target 媒体, mediatype （女性）, period デイリー, giving "デイリー媒体ランキング（女性）".
        return period + target + "ランキング" + mediatype;
    }

    /**
     * convert rankType to sortType
     * rankType is split on "_" or "-"; the 2nd and 3rd parts give the sort type
     *
     * @return sort type enum
     */
    public SortOrderType toSortOrderType(String rankType) {
        // A null rankType throws NullPointerException here. For "content_pv_td", "pv_td" is passed
        // to the lookup, while fewer than three parts return null without any lookup.
        String[] result = rankType.split("[_-]");
        if (result.length < 3) return null;
        return SortOrderType.toSortOrderType(String.format("%s_%s", result[1], result[2]));
    }

}
