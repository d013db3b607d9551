/*
 * Holds one article's metadata: id, name, tags, exp level, two ap values, an attached JsonContent
 * and a map of ranks keyed by rank key. Setters for id, tags, name and content are
 * package-private, so only this package, where the JSON mapper lives, can change them; ap values,
 * exp level and ranks have public setters. MAX_NO serves as the fallback both for ap defaults and
 * for rank lookups, so unset values compare as the largest number.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.ExpLevel;

/**
 * コンテンツのメタデータを格納するJsonClassです。<br>
 */
public class JsonArticle implements ExpLevel.ExpLevelJson {
    public static final String    EXP_LEVEL   = "exp_level";
    public static final String FIELD_ARTICLE_ID = "article_id";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_AP1 = "ap1";
    public static final String FIELD_AP2 = "ap2";
    /**
     * Fallback for ap1, ap2 and any rank that was never stored.
     */
    public static final int    MAX_NO       = 9999999;

    protected String     mArticleId;

    protected List<String> mTags;

    protected String     mName;

    /**
     * Not handled by the JSON mapper; only setContent and the constructors assign it.
     */
    protected JsonContent mContent;

    protected int mAp1;

    protected int mAp2;

    protected String mExpLevel;

    // key:ランクキー value:記事ランク
    protected HashMap<String, Integer> mHashArticleRanks;

    /**
     * Every field except mContent starts non-null; mHashArticleRanks is never reassigned
     * afterwards, which the copy constructor relies on when it copies the source map.
     */
    public JsonArticle() {
        mArticleId       = "";
        mTags            = new ArrayList<>();
        mName            = "";
        mContent         = null;
        mAp1             = MAX_NO;
        mAp2             = MAX_NO;
        mExpLevel = ExpLevel.Type.DEFAULT_JSON.value();
        mHashArticleRanks = new HashMap<>();
    }

    public JsonArticle(final JsonArticle json) {
        mArticleId       = json.getArticleId();
        // Tags and ranks get fresh containers so later changes to one instance's list or map do
        // not reach the other; a null tag list stays null, and mContent is shared by reference.
        mTags            = json.getTags() != null ? new ArrayList<>(json.getTags()) : null;
        mName            = json.getName();
        mAp1             = json.mAp1;
        mAp2             = json.mAp2;
        mExpLevel = json.getExpLevel();
        mContent         = json.getContent();
        mHashArticleRanks = new HashMap<>(json.mHashArticleRanks);
    }

    /**
     * @return 記事のIDを返します。
     */
    public String getArticleId() { return mArticleId; }
    /**
     * 記事のIDを設定します。<br>
     *
     * @param articleId
     *            記事のID
     */
    void setArticleId(String articleId) { this.mArticleId = articleId; }

    /**
     * @return 記事に設定されたタグのリストを返します。
     */
    public List<String> getTags() { return mTags; }
    /**
     * 記事に設定されたタグのリストを設定します。<br>
     *
     * @param tags
     *            記事に設定するタグのList
     */
    void setTags(List<String> tags) { mTags = tags; }

    /**
     * @return 記事の表示名を返します。
     */
    public String getName() { return mName; }
    /**
     * 記事の表示名を設定します。<br>
     *
     * @param name
     *            記事の表示名
     */
    void setName(String name) { this.mName = name; }

    /**
     * @return 記事のコンテンツ情報を返します。
     */
    public JsonContent getContent() { return mContent; }
    /**
     * 記事のコンテンツ情報を設定します。<br>
     *
     * @param jcontent
     *            記事のコンテンツの情報
     */
    void setContent(JsonContent jcontent) {
        this.mContent = jcontent;
    }

    /**
     * @return 記事の優先度１を返します。
     */
    public int getAp1() {
        return mAp1;
    }

    /**
     * 記事の優先度１を設定します。
     *
     * @param ap1
     *            記事の優先度１
     */
    public void setAp1(int ap1) {
        mAp1 = ap1;
    }

    /**
     * @return 記事の優先度２を返します。
     */
    public int getAp2() {
        return mAp2;
    }

    /**
     * 記事の優先度２を設定します。
     *
     * @param ap2
     *            記事の優先度２
     */
    public void setAp2(int ap2) {
        mAp2 = ap2;
    }

    /**
     * Supplies exp level for ExpLevel.ExpLevelJson; starts as the value of
     * ExpLevel.Type.DEFAULT_JSON.
     */
    @Override
    public String getExpLevel() {
        return mExpLevel;
    }

    public void setExpLevel(String expLevel) {
        this.mExpLevel = expLevel;
    }

    // key:ランクキー value:記事ランク
    public void setArticleRank(final String rankKey, int rank) {
        // Keys rejected by StringUtility.isNullOrEmpty are ignored without error; a repeated key
        // replaces the earlier rank.
        if (!StringUtility.isNullOrEmpty(rankKey)) {
            mHashArticleRanks.put(rankKey, rank);
        }
    }

    /**
     * Example: after setArticleRank with key k and rank 3, getArticleRank(k) returns 3; a key
     * never stored, or one rejected by the same check, returns MAX_NO, 9999999.
     */
    public int getArticleRank(final String rankKey) {
        if (!StringUtility.isNullOrEmpty(rankKey)) {
            Integer i = mHashArticleRanks.get(rankKey);
            if (i != null) {
                return i;
            }
        }
        return MAX_NO;
    }

}
