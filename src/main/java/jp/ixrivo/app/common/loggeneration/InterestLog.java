/*
 * Holds one interest-log element as seven mutable fields, set through the constructor or the
 * setters. toLogString renders it as one tab-separated record between a caller-supplied prefix and
 * postfix. No field is checked here, so any string (null included) and any int count are stored as
 * given. Whether the record fits a log pattern therefore depends entirely on what the caller
 * passes in. Because toLogString is package-private, only code in this package can render the
 * record.
 */
package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**.
 * 関心ログクラス<br>
 * ログの中に含まれる関心ログ(s)の要素
 *
 */
public class InterestLog {

    /** 商品ID.*/
    private String mProductId;
    /** コンテンツコード.*/
    private String mContentCode;
    /** コンテンツバージョン.*/
    private String mContentVersion;
    /** セグメントの内訳.*/
    private String mSegmentDetail;
    /** 関心タイプ.*/
    private String mInterestType;
    /** 関心となったコンテンツの件数.*/
    private int mInterestCount;
    /** 関心情報.*/
    private String mInterestInfo;

    /**
     * 関心ログオブジェクトを生成する.
     */
    public InterestLog(final String productId, final String contentCode,
            final String contentVersion, final String segmentDetail, final String interestType,
            final int interestCount, final String interestInfo) {
        // Arguments are stored as given, without checks; the setters can replace any of them
        // later, so one instance can be changed and rendered again.
        mProductId = productId;
        mContentCode = contentCode;
        mContentVersion = contentVersion;
        mSegmentDetail = segmentDetail;
        mInterestType = interestType;
        mInterestCount = interestCount;
        mInterestInfo = interestInfo;
    }

    /**.
     * 商品IDの取得
     * @return 商品ID
     */
    public String getProductId() {
        return mProductId;
    }
    /**.
     * 商品IDの設定
     * @param productId 商品ID
     */
    public void setProductId(final String productId) {
        mProductId = productId;
    }

    /**.
     * コンテンツコードの取得
     * @return コンテンツコード
     */
    public String getContentCode() {
        return mContentCode;
    }
    /**.
     * コンテンツコードの設定
     * @param contentCode コンテンツコード
     */
    public void setContentCode(final String contentCode) {
        mContentCode = contentCode;
    }

    /**.
     * コンテンツバージョンの取得
     * @return コンテンツバージョン
     */
    public String getContentVersion() {
        return mContentVersion;
    }
    /**.
     * コンテンツバージョンの設定
     * @param contentVersion コンテンツバージョン
     */
    public void setContentVersion(final String contentVersion) {
        mContentVersion = contentVersion;
    }

    /**.
     * セグメントの内訳の取得
     * @return セグメントの内訳
     */
    public String getSegmentDetail() {
        return mSegmentDetail;
    }
    /**.
     * セグメントの内訳の設定
     * @param segmentDetail セグメントの内訳
     */
    public void setSegmentDetail(final String segmentDetail) {
        mSegmentDetail = segmentDetail;
    }

    /**.
     * 関心タイプの取得
     * @return 関心タイプ
     */
    public String getInterestType() {
        return mInterestType;
    }
    /**.
     * 関心タイプの設定
     * @param interestType 関心タイプ
     */
    public void setInterestType(final String interestType) {
        mInterestType = interestType;
    }

    /**.
     * 関心となったコンテンツの件数の取得
     * @return 関心となったコンテンツの件数
     */
    public int getInterestCount() {
        return mInterestCount;
    }
    /**.
     * 関心となったコンテンツの件数の設定
     * @param interestCount 関心となったコンテンツの件数
     */
    public void setInterestCount(final int interestCount) {
        mInterestCount = interestCount;
    }

    /**.
     * 関心情報の取得
     * @return 関心情報
     */
    public String getInterestInfo() {
        return mInterestInfo;
    }
    /**.
     * 関心情報の設定
     * @param interestInfo 関心情報
     */
    public void setInterestInfo(final String interestInfo) {
        mInterestInfo = interestInfo;
    }

    /**
     * ログの引数設定をログ文字列に変換する.
     */
    String toLogString(final String prefix, final String postfix) {
        // The output is prefix, then the seven fields in declaration order, then postfix, joined
        // by eight tabs. Prefix and postfix are inserted verbatim, so any tab inside them adds
        // extra fields, and a null field prints as the text null. Locale.US keeps %d in ASCII
        // digits whatever the device locale. For example, prefix P, interest count 12 and postfix
        // Q give a line starting with P, a tab before 12, and ending with a tab and Q.
        return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%d\t%s\t%s",
                prefix, mProductId, mContentCode, mContentVersion, mSegmentDetail,
                mInterestType, mInterestCount, mInterestInfo, postfix);
    }
}
