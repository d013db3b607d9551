/*
 * Extends the JsonContent metadata with article data: an article id and name, an article flag and
 * a latest PV date string. JsonDefaultContent$$JsonObjectMapper fills instances through the
 * package-private setters. An instance can be copied, updated in bulk from a ContentInfo, and
 * turned into a ReadingHistoryInfo, either as a whole content entry or as a single article entry.
 * toString gives the JSON form produced by JsonUtility.
 */
package jp.ixrivo.app.common.util;

import java.util.Date;

import jp.ixrivo.app.common.history.ReadingHistoryInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.metadata.JsonContent;
import jp.ixrivo.app.core.content.metadata.MediaType;

public class JsonDefaultContent extends JsonContent {

    /**
     * The mapper uses these same keys as literals, so changing one here without the other breaks
     * parsing of that field.
     */
    public static final String FIELD_IS_ARTICLE = "is_article";
    public static final String FIELD_ARTICLE_ID = "articleID";
    public static final String FIELD_ARTICLE_NAME = "articleName";
    public static final String FIELD_LATEST_PV_DATE = "latest_pv_date";

    protected String mArticleId;
    protected String mArticleName;
    protected boolean mArticle;
    protected String mLatestPvDate;
    /**
     * Only the constructors shown here set this; this class does not parse the string
     * mLatestPvDate into it.
     */
    protected Date mLatestPvDateObject; // 最新のPV Date

    public String getArticleId() {
        return mArticleId;
    }

    /**
     * Package-private so the mapper in this package can set the value while code in other packages
     * can only read it.
     */
    void setArticleId(String articleId) {
        mArticleId = articleId;
    }

    public String getArticleName() {
        return mArticleName;
    }

    void setArticleName(String articleName) {
        mArticleName = articleName;
    }

    public boolean isArticle() {
        return mArticle;
    }

    void setArticle(boolean article) {
        mArticle = article;
    }

    public String getLatestPvDate() {
        return mLatestPvDate;
    }

    void setLatestPvDate(String latestPvDate) {
        mLatestPvDate = latestPvDate;
    }

    public Date getLatestPvDateObject() {
        return mLatestPvDateObject;
    }

    /**
     * Strings start empty instead of null, so a field missing from the JSON reads as "" unless the
     * mapper sets it.
     */
    public JsonDefaultContent() {
        // デフォルト値で初期化する
        mArticleId = "";
        mArticleName = "";
        mArticle = false;
        mLatestPvDate = "";
        mLatestPvDateObject = DateUtility.INVALID_DATE;
    }

    /**
     * Fields are assigned by reference, so the copy shares the same Date object as src.
     */
    public JsonDefaultContent(JsonDefaultContent src) {
        super(src);

        mArticleId = src.getArticleId();
        mArticleName = src.getArticleName();
        mArticle = src.isArticle();
        mLatestPvDate = src.getLatestPvDate();
        mLatestPvDateObject = src.getLatestPvDateObject();
    }


    /**
     * Keyed by the content id, with the content name as the first description and mMagazine as the
     * magazine name; the entry is marked as not an article whatever mArticle holds.
     */
    public ReadingHistoryInfo toContentReadingHistoryInfo() {
        ReadingHistoryInfo readingHistoryinfo = new ReadingHistoryInfo();
        readingHistoryinfo.setKeyIdString(mContentId);
        readingHistoryinfo.setIsArticle(false);
        readingHistoryinfo.setContentId(mContentId);
        // The revision is the numeric version as a string; for example, version 3 becomes "3".
        readingHistoryinfo.setRevision(Integer.toString(mVersion));
        //以下、表示、ソートに使うもの
        readingHistoryinfo.setDesc1(mName);
        readingHistoryinfo.setDesc2(mDescription1);
        readingHistoryinfo.setStartDate(mStartDate);
        readingHistoryinfo.setEndDate(mStopDate);
        readingHistoryinfo.setLatestPvDate(mLatestPvDate);
        readingHistoryinfo.setMagazineName(mMagazine);
        readingHistoryinfo.setNameSort(mNameSort);
        return readingHistoryinfo;
    }

    /**
     * Keyed by the article id, with the article name as the first description; here the magazine
     * name is taken from mDescription1.
     */
    public ReadingHistoryInfo toArticleReadingHistoryInfo() {
        ReadingHistoryInfo readingHistoryinfo = new ReadingHistoryInfo();
        readingHistoryinfo.setKeyIdString(mArticleId);
        readingHistoryinfo.setIsArticle(true);
        readingHistoryinfo.setContentId(mContentId);
        readingHistoryinfo.setArticleId(mArticleId);
        readingHistoryinfo.setRevision(Integer.toString(mVersion));
        //以下、表示、ソートに使うもの
        readingHistoryinfo.setDesc1(mArticleName);
        readingHistoryinfo.setDesc2(mDescription1);
        readingHistoryinfo.setStartDate(mStartDate);
        readingHistoryinfo.setEndDate(mStopDate);
        readingHistoryinfo.setLatestPvDate(mLatestPvDate);
        readingHistoryinfo.setMagazineName(mDescription1);
        readingHistoryinfo.setNameSort(mNameSort);
        return readingHistoryinfo;
    }

    /**
     * Copies the ContentInfo fields through the inherited setters and forces the media type to
     * MAGAZINE; the content id and the article fields are not set here.
     */
    public void setContentInfo(ContentInfo contentinfo){
        this.setVersion(contentinfo.mVersion);
        this.setDescription1(contentinfo.mDesc1);
        this.setDescription2(contentinfo.mDesc2);
        this.setStartDate(contentinfo.mStart_date);
        this.setStopDate(contentinfo.mEnd_date);
        this.setMagazine(contentinfo.mMagazine);
        this.setNameSort(contentinfo.mNameSort);
        this.setSizeI(contentinfo.mSizeI);
        this.setSizeP(contentinfo.mSizeP);
        this.setEpubType(contentinfo.mEpubType);
        this.setName(contentinfo.mName);
        this.setMediaType(MediaType.MAGAZINE);
    }


    @Override
    public String toString() {
        return JsonUtility.serializeJson(this);
    }

}
