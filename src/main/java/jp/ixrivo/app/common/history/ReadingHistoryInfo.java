/*
 * Holds one reading-history entry as a plain mutable object and converts it to and from the
 * ReadingHistoriesV2 database record. It can be built from a stored record, from a
 * CoaDbViewingInfo paired with its Product, or empty for the JSON mapper to fill through the
 * setters. toRecord copies the same thirteen fields back to a record. The deprecated start and
 * stop times are neither read from nor written to the record.
 */
package jp.ixrivo.app.common.history;

import java.util.Date;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbViewingInfo;

/**
 * 閲覧履歴情報を扱うクラス
 *
 */
public class ReadingHistoryInfo {
    /** 閲覧履歴ID */
    private Long mNo;
    /** アカウントID */
    private String mAccountId;
    /** 記事フラグ */
    private boolean mIsArticle;
    /** 商品ID */
    private String mProductId;
    /** 記事分類ID */
    private String mProductSegmentId;
    /** リビジョン */
    private String mRevision;
    /** 説明1 */
    private String mDesc1;
    /** 説明2 */
    private String mDesc2;
    /** 最新閲覧日時 */
    private String mLatestPvDate;
    /** キーID(記事なら記事分類ID、それ以外は商品ID) */
    private String mKeyIdString;
    /** コンテンツ種別 */
    private int mContentType;
    /** セグメント番号 */
    private String mSegmentNo;
    /** サブフラグ */
    private boolean mIsSub;

    /** 開始時間 */
    @Deprecated
    private Date mStartTime;

    /** 停止時間 */
    @Deprecated
    private Date mStopTime;

    /**
     * Copies every record column including no, so toRecord on the result carries the same no back.
     */
    public ReadingHistoryInfo(ReadingHistoriesV2 record) {
        mNo = record.no;
        mAccountId = record.accountId;
        mIsArticle = record.isArticle;
        mProductId = record.productId;
        mProductSegmentId = record.productSegmentId;
        mRevision = record.revision;
        mDesc1 = record.desc1;
        mDesc2 = record.desc2;
        mLatestPvDate = record.latestPvDate;
        mKeyIdString = record.keyIdString;
        mContentType = record.contentType;
        mSegmentNo = record.segmentNo;
        mIsSub = record.isSub;
    }
    /**
     * mNo and mRevision stay null, both descriptions become empty strings, and the viewing info's
     * update time is used as the latest view date.
     */
    public ReadingHistoryInfo(CoaDbViewingInfo coaDbViewingInfo, Product product) {
        mAccountId = coaDbViewingInfo.getAccountId();
        mIsArticle = product.isArticle();
        mProductId = coaDbViewingInfo.getProductId();
        // The segment id is taken only for articles; for other products it is null, and the key
        // below falls back to the product id.
        mProductSegmentId = mIsArticle ? product.getProductSegmentId() : null;
        mDesc1 = "";
        mDesc2 = "";
        mLatestPvDate = coaDbViewingInfo.getUpdateTime();
        // コンテンツコードの先頭1桁がコンテンツ種別、残りがセグメント番号
        mContentType = Integer.parseInt(coaDbViewingInfo.getContentCode().substring(0, 1));
        mSegmentNo = coaDbViewingInfo.getContentCode().substring(1);
        // Must run after mProductSegmentId is set, since an article's key is copied from it.
        mKeyIdString = mIsArticle ? mProductSegmentId : mProductId;
    }

    /**
     * Used by the JSON mapper, which then fills the fields through the setters.
     */
    public ReadingHistoryInfo() {
    }

    public Long getNo() {
        return mNo;
    }

    public void setNo(Long mNo) {
        this.mNo = mNo;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String mAccountId) {
        this.mAccountId = mAccountId;
    }

    public boolean getIsArticle() {
        return mIsArticle;
    }

    public void setIsArticle(boolean mIsArticle) {
        this.mIsArticle = mIsArticle;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public String getProductSegmentId() {
        return mProductSegmentId;
    }

    public void setProductSegmentId(String mProductSegmentId) {
        this.mProductSegmentId = mProductSegmentId;
    }

    public String getRevision() {
        return mRevision;
    }

    public void setRevision(String mRevision) {
        this.mRevision = mRevision;
    }

    public String getDesc1() {
        return mDesc1;
    }

    public void setDesc1(String mDesc1) {
        this.mDesc1 = mDesc1;
    }

    public String getDesc2() {
        return mDesc2;
    }

    public void setDesc2(String mDesc2) {
        this.mDesc2 = mDesc2;
    }

    @Deprecated
    public String getStartTime() {
        // Formats the deprecated Date with DateUtility.toISO8601String; only setStartTime sets
        // mStartTime, as neither data constructor does.
        return DateUtility.toISO8601String(mStartTime);
    }

    @Deprecated
    public void setStartTime(Date mStartTime) {
        this.mStartTime = mStartTime;
    }

    @Deprecated
    public String getStopTime() {
        return DateUtility.toISO8601String(mStopTime);
    }

    @Deprecated
    public void setStopTime(Date mStopTime) {
        this.mStopTime = mStopTime;
    }

    public String getLatestPvDate() {
        return mLatestPvDate;
    }

    public void setLatestPvDate(String mLatestPvDate) {
        this.mLatestPvDate = mLatestPvDate;
    }

    public String getKeyIdString() {
        return mKeyIdString;
    }

    public void setKeyIdString(String mKeyIdString) {
        this.mKeyIdString = mKeyIdString;
    }


    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int mContentType) {
        this.mContentType = mContentType;
    }

    public String getSegmentNo() {
        return mSegmentNo;
    }

    public void setSegmentNo(String mSegmentNo) {
        this.mSegmentNo = mSegmentNo;
    }

    public boolean getIsSub() {
        return mIsSub;
    }

    public void setIsSub(boolean mIsSub) {
        this.mIsSub = mIsSub;
    }

    /**
     * {@link ReadingHistoryInfo} をRecordに変換する
     *
     * @return {@link ReadingHistoriesV2}
     */
    public ReadingHistoriesV2 toRecord() {
        // Creates a new record on each call. record.no is assigned only when mNo is set, so a null
        // mNo leaves the record's own initial value.
        ReadingHistoriesV2 record = new ReadingHistoriesV2();
        if (mNo != null) {
            record.no = mNo;
        }
        record.isArticle = mIsArticle;
        record.accountId = mAccountId;
        record.productId = mProductId;
        record.productSegmentId = mProductSegmentId;
        record.revision = mRevision;
        record.desc1 = mDesc1;
        record.desc2 = mDesc2;
        record.latestPvDate = mLatestPvDate;
        record.keyIdString = mKeyIdString;
        record.contentType = mContentType;
        record.segmentNo = mSegmentNo;
        record.isSub = mIsSub;
        return record;
    }

    @Override
    public String toString() {
        // Lists every field except the deprecated start and stop times.
        return "ReadingHistoryInfo{" +
                "no='" + mNo + '\'' +
                ", accountId='" + mAccountId + '\'' +
                ", isArticle=" + mIsArticle + '\'' +
                ", productId='" + mProductId + '\'' +
                ", productSegmentId='" + mProductSegmentId + '\'' +
                ", revision='" + mRevision + '\'' +
                ", desc1='" + mDesc1 + '\'' +
                ", desc2='" + mDesc2 + '\'' +
                ", latestPvDate='" + mLatestPvDate + '\'' +
                ", keyIdString='" + mKeyIdString + '\'' +
                ", contentType='" + mContentType + '\'' +
                ", segmentNo='" + mSegmentNo + '\'' +
                ", isSub='" + mIsSub + '\'' +
                '}';
    }
}
