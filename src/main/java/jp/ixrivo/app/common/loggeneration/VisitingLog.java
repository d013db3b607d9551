/*
 * Holds one visit log record: product, content code and version, segment detail, visit type, a
 * visit count and visit detail. Its column layout matches ViewingLog field for field. The public
 * constructor and setters fill the fields, and the package-private toLogString serializes them
 * between a head and a tail that the caller passes in. No call order or shared state is involved.
 */
package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * <p>
 *     訪問情報ログ
 * </p>
 */
public class VisitingLog {
    /** 商品ID */
    private String mProductId;
    /** コンテンツコード */
    private String mContentCode;
    /** コンテンツバージョン */
    private String mContentVersion;
    /** セグメント詳細 */
    private String mSegmentDetail;
    /** 訪問種別 */
    private String mVisitingType;
    /** 訪問数 */
    private int mVisitingCount;
    /** 訪問詳細 */
    private String mVisitingInfo;

    /**
     * コンストラクタ
     *
     * @param productId 商品ID
     * @param contentCode コンテンツコード
     * @param contentVersion コンテンツバージョン
     * @param segmentDetail セグメント詳細
     * @param visitingType 訪問種別
     * @param visitingCount 訪問数
     * @param visitingInfo 訪問詳細
     */
    public VisitingLog(String productId,
                       String contentCode,
                       String contentVersion,
                       String segmentDetail,
                       String visitingType,
                       int visitingCount,
                       String visitingInfo) {
        // Stores each argument directly with no null or range checks, so whatever is passed here
        // is what toLogString later prints.
        mProductId = productId;
        mContentCode = contentCode;
        mContentVersion = contentVersion;
        mSegmentDetail = segmentDetail;
        mVisitingType = visitingType;
        mVisitingCount = visitingCount;
        mVisitingInfo = visitingInfo;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getContentCode() {
        return mContentCode;
    }

    public void setContentCode(String contentCode) {
        mContentCode = contentCode;
    }

    public String getContentVersion() {
        return mContentVersion;
    }

    public void setContentVersion(String contentVersion) {
        mContentVersion = contentVersion;
    }

    public String getSegmentDetail() {
        return mSegmentDetail;
    }

    public void setSegmentDetail(String segmentDetail) {
        mSegmentDetail = segmentDetail;
    }

    public String getVisitingType() {
        return mVisitingType;
    }

    public void setVisitingType(String visitingType) {
        mVisitingType = visitingType;
    }

    public int getVisitingCount() {
        return mVisitingCount;
    }

    public void setVisitingCount(int visitingCount) {
        mVisitingCount = visitingCount;
    }

    public String getVisitingInfo() {
        return mVisitingInfo;
    }

    public void setVisitingInfo(String visitingInfo) {
        mVisitingInfo = visitingInfo;
    }

    /**
     * ログ1行分の文字列を生成する。
     *
     * @param head 固定以前の部分
     * @param tail 固定以降の部分
     * @return ログ1行分の文字列
     */
    String toLogString(String head, String tail) {
        // Nine tab-joined columns with the visit count as the only integer, printed through %d
        // under Locale.US so the digits are ASCII. Example: head H, visitingCount 4, tail T give
        // H, the five strings up to the visit type, 4, the visit detail and T. A null string field
        // prints as null, and values are not escaped.
        return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%d\t%s\t%s",
                head, mProductId, mContentCode, mContentVersion, mSegmentDetail, mVisitingType,
                mVisitingCount, mVisitingInfo, tail);
    }
}
