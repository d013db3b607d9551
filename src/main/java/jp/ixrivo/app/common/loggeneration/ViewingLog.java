/*
 * Holds one viewing log record: product, content code and version, segment detail, viewing type, a
 * viewing count and viewing detail. It turns that record into a tab-separated line. Unlike
 * ReadingLog, its constructor is public, so code outside the package can create records. Every
 * field has a getter and a setter, and the package-private toLogString is the only formatting
 * path. Instances share no state.
 */
package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * <p>
 *     閲覧ログ
 * </p>
 */
public class ViewingLog {
    /** 商品ID */
    private String mProductId;
    /** コンテンツコード */
    private String mContentCode;
    /** コンテンツバージョン */
    private String mContentVersion;
    /** セグメント詳細 */
    private String mSegmentDetail;
    /** 閲覧種別 */
    private String mViewingType;
    /** 閲覧数 */
    private int mViewingCount;
    /** 閲覧詳細 */
    private String mViewingInfo;

    /**
     * コンストラクタ
     *
     * @param productId 商品ID
     * @param contentCode コンテンツコード
     * @param contentVersion コンテンツバージョン
     * @param segmentDetail セグメント詳細
     * @param viewingType 閲覧種別
     * @param viewingCount 閲覧数
     * @param viewingInfo 閲覧詳細
     */
    public ViewingLog(String productId,
                      String contentCode,
                      String contentVersion,
                      String segmentDetail,
                      String viewingType,
                      int viewingCount,
                      String viewingInfo) {
        // Fields are assigned without validation. A null string is kept and later appears as the
        // text null in the log line.
        mProductId = productId;
        mContentCode = contentCode;
        mContentVersion = contentVersion;
        mSegmentDetail = segmentDetail;
        mViewingType = viewingType;
        mViewingCount = viewingCount;
        mViewingInfo = viewingInfo;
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

    public String getViewingType() {
        return mViewingType;
    }

    public void setViewingType(String viewingType) {
        mViewingType = viewingType;
    }

    public int getViewingCount() {
        return mViewingCount;
    }

    public void setViewingCount(int viewingCount) {
        mViewingCount = viewingCount;
    }

    public String getViewingInfo() {
        return mViewingInfo;
    }

    public void setViewingInfo(String viewingInfo) {
        mViewingInfo = viewingInfo;
    }

    /**
     * ログ1行分の文字列を生成する。
     *
     * @param head 固定以前の部分
     * @param tail 固定以降の部分
     * @return ログ1行分の文字列
     */
    String toLogString(String head, String tail) {
        // Produces nine columns: head, the five strings up to the viewing type, the count, the
        // viewing detail, then tail. Only the viewing count uses %d, and Locale.US keeps its
        // digits ASCII. Example: count 12 with head H and tail T gives H, five strings, 12, the
        // detail and T, separated by tabs. Embedded tabs are not escaped.
        return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%d\t%s\t%s",
                head, mProductId, mContentCode, mContentVersion, mSegmentDetail, mViewingType,
                mViewingCount, mViewingInfo, tail);
    }
}
