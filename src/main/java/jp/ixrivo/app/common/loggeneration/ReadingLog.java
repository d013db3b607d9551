/*
 * Holds one reading-status log record as ten mutable fields and renders it as one tab-separated
 * line. Instances can only be built inside this package, because the constructor is
 * package-private, while the public getters and setters let any caller read or change fields
 * afterwards. toLogString, also package-private, places the ten fields between a caller-supplied
 * head and tail in constructor order. The object keeps no other state, and its methods can be
 * called in any order.
 */
package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * <p>
 *     閲覧状況情報のログ
 * </p>
 */
public class ReadingLog {
    /** 呼出種別 */
    private String mCallMode;
    /** 流入経路情報 */
    private String mReferrerInfo;
    /** 商品ID */
    private String mProductId;
    /** 部位詳細 */
    private String mProductDetail;
    /** コンテンツコード */
    private String mContentCode;
    /** コンテンツバージョン */
    private String mContentVersion;
    /** SPINE詳細 */
    private String mSpineInfo;
    /** ページ順序 */
    private int mPageOrder;
    /** 読了数 */
    private int mReadingCount;
    /** 滞在時間 */
    private int mDuration;

    /**
     * コンストラクタ
     *
     * @param callMode 呼出種別
     * @param referrerInfo 流入経路情報
     * @param productId 商品ID
     * @param productDetail 部位詳細
     * @param contentCode コンテンツコード
     * @param contentVersion コンテンツバージョン
     * @param spineInfo SPINE詳細
     * @param pageOrder ページ順序
     * @param readingCount 読了数
     * @param duration 滞在時間
     */
    ReadingLog(String callMode, String referrerInfo, String productId,
               String productDetail, String contentCode, String contentVersion,
               String spineInfo, int pageOrder, int readingCount, int duration) {
        // Values are stored exactly as passed, with no checks, so nulls and negative counts are
        // accepted and only show up later in toLogString.
        mCallMode = callMode;
        mReferrerInfo = referrerInfo;
        mProductId = productId;
        mProductDetail = productDetail;
        mContentCode = contentCode;
        mContentVersion = contentVersion;
        mSpineInfo = spineInfo;
        mPageOrder = pageOrder;
        mReadingCount = readingCount;
        mDuration = duration;
    }

    public String getCallMode() {
        return mCallMode;
    }

    public void setCallMode(String callMode) {
        this.mCallMode = callMode;
    }

    public String getReferrerInfo() {
        return mReferrerInfo;
    }

    public void setReferrerInfo(String referrerInfo) {
        this.mReferrerInfo = referrerInfo;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getProductDetail() {
        return mProductDetail;
    }

    public void setProductDetail(String productDetail) {
        this.mProductDetail = productDetail;
    }

    public String getContentCode() {
        return mContentCode;
    }

    public void setContentCode(String contentCode) {
        this.mContentCode = contentCode;
    }

    public String getContentVersion() {
        return mContentVersion;
    }

    public void setContentVersion(String contentVersion) {
        this.mContentVersion = contentVersion;
    }

    public String getSpineInfo() {
        return mSpineInfo;
    }

    public void setSpineInfo(String spineInfo) {
        this.mSpineInfo = spineInfo;
    }

    public int getPageOrder() {
        return mPageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.mPageOrder = pageOrder;
    }

    public int getReadingCount() {
        return mReadingCount;
    }

    public void setReadingCount(int readingCount) {
        this.mReadingCount = readingCount;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * ログ1行分の文字列を生成する。
     *
     * @param head 固定以前の部分
     * @param tail 固定以降の部分
     * @return ログ1行分の文字列
     */
    String toLogString(String head, String tail) {
        // Produces twelve tab-separated columns: head, the seven string fields, then page order,
        // reading count and duration as decimal integers, then tail. Locale.US keeps %d output in
        // ASCII digits whatever the device locale is, and a null string field prints as the text
        // null. Values are inserted without escaping, so a tab inside any value adds a column.
        // Example: head "H", pageOrder 3, readingCount 1, duration 45 and tail "T" give H, the
        // seven strings, 3, 1, 45 and T, joined by tabs.
        return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d\t%d\t%d\t%s",
                head, mCallMode, mReferrerInfo, mProductId, mProductDetail, mContentCode,
                mContentVersion, mSpineInfo, mPageOrder, mReadingCount, mDuration,
                tail);
    }
}
