/*
 * Holds one interest or bookmark record and converts between the stored Interest row, the CoaDb
 * entity and JSON-ready fields. Building from a CoaDb entity derives the values. The content type
 * comes from the first digit of the four-character content code and the segment number from the
 * other three digits. The key string comes from InterestManager, the save date from the ISO-8601
 * update time, and the page order from ProductsManager. validationCheck joins the fields with tabs
 * and matches the result against an anchored pattern. toRecord copies every field back into an
 * Interest row.
 */
package jp.ixrivo.app.common.interest;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.database.Interest;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbInterestInfo;

import timber.log.Timber;

/**
 * 個別情報（関心・ブックマーク）情報クラス.
 */
public class InterestInfo {

    /**
     * キー文字列.
     */
    private String mKeyString;

    /**
     * 関心・ブックマーク保存ユーザID.
     */
    private String mAccountId;

    /**
     * プロダクトID.
     */
    private String mProductId;

    /**
     * コンテンツ種別.
     */
    private int mContentType;

    /**
     * 章番号.
     */
    private String mSegmentNo;

    /**
     * ページ順序.
     */
    private String mPageOrder;

    /**
     * 個別情報.
     */
    public String mSegmentDetail;

    /**
     * 個別情報種別.
     */
    public String mInterestType;

    /**
     * 個別情報内容.
     */
    public String mInterestInfo;

    /**
     * プロダクトバージョン番号.
     */
    public String mContentVersion;

    /**
     * 種別設定.
     */
    public String mSettingType;

    /**
     * 最終保存日時.
     */
    public Date mLastSaveDate;

    /**
     * 契読判断.
     */
    public boolean mIsSub;

    // 正規表現
    private static final String REGEX_BEGIN = "^";
    private static final String REGEX_END = "$";
    private static final String REGEX_TAB = "\\t";
    /**
     * The whole group is optional, so the account ID must be either 64 hex characters or empty; a
     * null account ID becomes "" and passes.
     */
    private static final String REGEX_ACCOUNT_ID = "([0-9A-Fa-f]{64})?";
    /**
     * Required: a null product ID becomes "" and fails, as does any length other than 64.
     */
    private static final String REGEX_PRODUCT_ID = "[0-9A-Fa-f]{64}";
    /**
     * Matches the content type digit followed by the three-digit segment number, for example
     * "1023".
     */
    private static final String REGEX_CONTENT_CODE = "[0-9]{4}";
    private static final String REGEX_SEGMENT_DETAIL = "[^\\t\\r\\n]*?";
    /**
     * Exactly one letter or digit, so an empty or null interest type fails the check.
     */
    private static final String REGEX_INTEREST_TYPE = "[0-9A-Za-z]";
    private static final String REGEX_INTEREST_INFO = "[^\\t\\r\\n]*?";
    /**
     * Exactly two digits; an empty or null content version fails.
     */
    private static final String REGEX_CONTENT_VERSION = "[0-9]{2}";

    /**
     * コンストラクタ.
     */
    public InterestInfo() {
    }

    /**
     * コンストラクタ.
     *
     * @param interest 個別情報エンティティ
     */
    public InterestInfo(Interest interest) {
        // A plain field-for-field copy with nothing derived; toRecord performs the reverse copy.
        this.mKeyString = interest.keyString;
        this.mAccountId = interest.accountId;
        this.mProductId = interest.productId;
        this.mContentType = interest.contentType;
        this.mSegmentNo = interest.segmentNo;
        this.mPageOrder = interest.pageOrder;
        this.mSegmentDetail = interest.segmentDetail;
        this.mInterestType = interest.interestType;
        this.mInterestInfo = interest.interestInfo;
        this.mContentVersion = interest.contentVersion;
        this.mSettingType = interest.settingType;
        this.mLastSaveDate = interest.lastSaveDate;
        this.mIsSub = interest.isSub;
    }

    /**
     * CoaDBからデータ取得しデータを生成する.
     *
     * @param info 関心・ブックマーク情報 エンティティ
     * @param type 種別設定（ INTEREST / BOOKMARK, ...）
     * @return 関心情報
     */
    public static InterestInfo getInterestInfoFromProduct(CoaDbInterestInfo info, String type) {
        // The product is identified by its ID and the full content code. It is passed to
        // ProductsManager for later download and for the subscription check, and the result of
        // that check becomes mIsSub.
        final Product product = new Product(info.getProductId(), info.getContentCode());
        ProductsManager.downloadProductInfoLater(product);
        boolean isSub = ProductsManager.isSub(product);
        return new InterestInfo(info, type, isSub);
    }

    /**
     * コンストラクタ.
     *
     * @param coaDbInfo 関心・ブックマーク情報 エンティティ
     * @param settingType 種別設定 (INTEREST / BOOKMARK)
     * @param isSub 契読判断
     */
    public InterestInfo(CoaDbInterestInfo coaDbInfo, String settingType, boolean isSub) {

        final String contentCode = coaDbInfo.getContentCode();
        Timber.d("mergeInterestDbAndCoaDB:contentCode=%s", contentCode);

        // Stays as the default when the first character cannot be read as a digit.
        int contentType = ContentType.NONE.toInt();

        try {
            // Takes only the first character, so "1023" gives 1. A null or empty code, or a
            // non-digit such as "A023", throws inside the try; the error is logged and the default
            // is kept.
            contentType = Integer.parseInt(String.valueOf(contentCode.charAt(0)));
        } catch (Exception e) {
            Timber.d(e, "parseInt error");
        }

        // Characters 1 to 3 are the segment number, for example "1023" gives "023". A content
        // code that is null or shorter than four characters leaves the segment number null.
        final String segmentNo = (contentCode != null && contentCode.length() >= 4)
                ? contentCode.substring(1, 4) : null;

        // Built from the account, product and segment detail, so records that share all three get
        // the same key.
        this.mKeyString = InterestManager.createKeyString(
                coaDbInfo.getAccountId(), coaDbInfo.getProductId(), coaDbInfo.getSegmentDetail());
        this.mAccountId = coaDbInfo.getAccountId();
        this.mProductId = coaDbInfo.getProductId();
        this.mContentType = contentType;
        this.mSegmentNo = segmentNo;
        this.mSegmentDetail = coaDbInfo.getSegmentDetail();
        this.mInterestType = coaDbInfo.getInterestType();
        this.mInterestInfo = coaDbInfo.getInterestInfo();
        this.mContentVersion = coaDbInfo.getContentVersion();
        this.mSettingType = settingType;
        try {
            // When the update time cannot be parsed, the exception is logged and mLastSaveDate
            // stays null.
            this.mLastSaveDate = DateUtility.fromISO8601String(coaDbInfo.getUpdateTime());
            Timber.d("mergeInterestDbAndCoaDB：mLastSaveDate=%s", this.mLastSaveDate);
        } catch (ParseException e) {
            Timber.w(e, "mergeInterestDbAndCoaDB：Parse error : ");
        }

        // The page order lookup that follows reads the product ID, content type, segment number
        // and segment detail through the getters. It must therefore run after those fields are
        // assigned, or it would see null values and a content type of 0.
        this.mIsSub = isSub;
        // indexIdからpageOrderに変換
        this.mPageOrder = convertIndexIdToPageOrder();
    }

    /**
     * キー文字列取得.
     *
     * @return キー文字列
     */
    public String getKeyString() {
        return mKeyString;
    }

    /**
     * キー文字列設定.
     *
     * @param keyString キー文字列
     */
    public void setKeyString(String keyString) {
        this.mKeyString = keyString;
    }

    /**
     * 関心・ブックマーク保存ユーザID取得.
     *
     * @return 関心・ブックマーク保存ユーザID
     */
    public String getAccountId() {
        return mAccountId;
    }

    /**
     * 関心・ブックマーク保存ユーザID設定.
     *
     * @param accountId 関心・ブックマーク保存ユーザID
     */
    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    /**
     * プロダクトID取得.
     *
     * @return プロダクトID
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * プロダクトID設定.
     *
     * @param productId プロダクトID
     */
    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    /**
     * コンテンツ種別取得.
     *
     * @return コンテンツ種別
     */
    public int getContentType() {
        return mContentType;
    }

    /**
     * コンテンツ種別設定.
     *
     * @param contentType コンテンツ種別
     */
    public void setContentType(int contentType) {
        this.mContentType = contentType;
    }

    /**
     * 章番号取得.
     *
     * @return 章番号
     */
    public String getSegmentNo() {
        return mSegmentNo;
    }

    /**
     * 章番号設定.
     *
     * @param segmentNo 章番号
     */
    public void setSegmentNo(String segmentNo) {
        this.mSegmentNo = segmentNo;
    }

    /**
     * ページ順序取得.
     *
     * @return ページ順序
     */
    public String getPageOrder() {
        return mPageOrder;
    }

    /**
     * ページ順序設定.
     *
     * @param pageOrder ページ順序
     */
    public void setPageOrder(String pageOrder) {
        this.mPageOrder = pageOrder;
    }

    /**
     * 個別情報取得.
     *
     * @return 個別情報
     */
    public String getSegmentDetail() {
        return mSegmentDetail;
    }

    /**
     * 個別情報設定.
     *
     * @param segmentDetail 個別情報
     */
    public void setSegmentDetail(String segmentDetail) {
        this.mSegmentDetail = segmentDetail;
    }

    /**
     * 個別情報種別取得.
     *
     * @return 個別情報種別
     */
    public String getInterestType() {
        return mInterestType;
    }

    /**
     * 個別情報種別設定.
     *
     * @param interestType 個別情報種別
     */
    public void setInterestType(String interestType) {
        this.mInterestType = interestType;
    }

    /**
     * 個別情報内容取得.
     *
     * @return 個別情報内容
     */
    public String getInterestInfo() {
        return mInterestInfo;
    }

    /**
     * 個別情報内容設定.
     *
     * @param interestInfo 個別情報内容
     */
    public void setInterestInfo(String interestInfo) {
        this.mInterestInfo = interestInfo;
    }

    /**
     * プロダクトバージョン番号取得.
     *
     * @return プロダクトバージョン番号
     */
    public String getContentVersion() {
        return mContentVersion;
    }

    /**
     * プロダクトバージョン番号設定.
     *
     * @param contentVersion プロダクトバージョン番号
     */
    public void setContentVersion(String contentVersion) {
        this.mContentVersion = contentVersion;
    }

    /**
     * 種別設定取得.
     *
     * @return 種別設定
     */
    public String getSettingType() {
        return mSettingType;
    }

    /**
     * 種別設定設定.
     *
     * @param settingType 種別設定
     */
    public void setSettingType(String settingType) {
        this.mSettingType = settingType;
    }

    /**
     * 最終保存日時取得.
     *
     * @return 最終保存日時
     */
    public Date getLastSaveDate() {
        return mLastSaveDate;
    }

    /**
     * 最終保存日時設定.
     *
     * @param lastSaveDate 最終保存日時
     */
    public void setLastSaveDate(Date lastSaveDate) {
        this.mLastSaveDate = lastSaveDate;
    }

    /**
     * 契読判断取得.
     *
     * @return 契読判断
     */
    public boolean isSub() {
        return mIsSub;
    }

    /**
     * 契読判断設定.
     *
     * @param isSub 契読判断
     */
    public void setSub(boolean isSub) {
        this.mIsSub = isSub;
    }

    /**
     * Interest情報が有効か検証する.
     * <ul>
     *  <li> product_id と page_order が揃っているか
     * </ul>
     *
     * @return true:有効 false:無効
     */
    public boolean isValid() {
        // A record is valid when it has a product ID and either has a page order or has no segment
        // detail. For example, a product ID with an empty segment detail is valid without a page
        // order, while a non-empty segment detail needs a page order.
        return (!TextUtils.isEmpty(this.getProductId())
                && (!TextUtils.isEmpty(this.getPageOrder())
                || TextUtils.isEmpty(this.getSegmentDetail())));
    }

    /**
     * 関心情報の検証処理.
     * <p>
     * 関心情報（テーブル）の内容が検証式に一致するかを検証する。
     *
     * @return true:エラー無し false:エラーあり
     */
    /* package */
    boolean validationCheck() {
        Timber.d("start.");

        // The anchors force the whole line to match. The seven parts are separated by single tabs
        // in the same order as the values formatted below.
        final String format = REGEX_BEGIN
                + REGEX_ACCOUNT_ID      // 関心・ブックマーク保存ユーザID（Optional）
                + REGEX_TAB
                + REGEX_PRODUCT_ID      // プロダクトID
                + REGEX_TAB
                + REGEX_CONTENT_CODE    // コンテンツ種別（1byteのint） と 章番号 を結合した文字列
                + REGEX_TAB
                + REGEX_SEGMENT_DETAIL  // 個別情報（Optional）
                + REGEX_TAB
                + REGEX_INTEREST_TYPE   // 個別情報種別（Optional）
                + REGEX_TAB
                + REGEX_INTEREST_INFO   // 個別情報内容（Optional）
                + REGEX_TAB
                + REGEX_CONTENT_VERSION // プロダクトバージョン番号
                + REGEX_END;

        // Null fields are checked as empty strings, so optional parts can match and required parts
        // fail.
        final String accountId = (mAccountId == null) ? "" : mAccountId;
        final String productId = (mProductId == null) ? "" : mProductId;
        // The int and the string are joined as text: 1 and "023" give "1023". A null segment
        // number gives "1null", and a content type above 9 gives more than four characters; both
        // fail the four-digit part.
        final String contentCode = mContentType + mSegmentNo;
        final String segmentDetail = (mSegmentDetail == null) ? "" : mSegmentDetail;
        final String interestType = (mInterestType == null) ? "" : mInterestType;
        final String interestInfo = (mInterestInfo == null) ? "" : mInterestInfo;
        final String contentVersion = (mContentVersion == null) ? "" : mContentVersion;

        // Segment detail and interest info may not contain a tab, carriage return or line feed; an
        // extra tab would shift every later field and break the match.
        final String subject = String.format(
                Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%s",
                accountId,
                productId,
                contentCode,
                segmentDetail,
                interestType,
                interestInfo,
                contentVersion);

        boolean result = false;

        try {
            // The pattern is compiled on every call. Any exception is logged and leaves the result
            // false.
            final Pattern pattern = Pattern.compile(format);
            final Matcher matcher = pattern.matcher(subject);
            // matches() requires the entire subject to fit the pattern, not just a prefix.
            result = matcher.matches();

            if (!result) {
                Timber.w("validationCheck invalid. format=%s, target=%s", format, subject);
            }

        } catch (Exception e) {
            Timber.w(e, "validationCheck Exception.");
        }

        Timber.d("end. result=%s", result);

        return result;
    }

    @Override
    public String toString() {
        return "InterestInfo{" +
                "mKeyString='" + mKeyString + "'" +
                "mAccountId='" + mAccountId + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mContentType='" + mContentType + '\'' +
                ", mSegmentNo='" + mSegmentNo + '\'' +
                ", mPageOrder='" + mPageOrder + '\'' +
                ", mSegmentDetail='" + mSegmentDetail + '\'' +
                ", mInterestType='" + mInterestType + '\'' +
                ", mInterestInfo='" + mInterestInfo + '\'' +
                ", mContentVersion='" + mContentVersion + '\'' +
                ", mSettingType='" + mSettingType + '\'' +
                ", mIsSub='" + mIsSub + '\'' +
                '}';
    }

    /**
     * Interest情報エンティティを生成する.
     *
     * @return 関心・ブックマーク情報1件のレコード.
     */
    public Interest toRecord() {
        // Copies every field into a new Interest row, so a save keeps the derived key string, page
        // order and date unchanged.
        final Interest interest = new Interest();
        interest.keyString = this.mKeyString;
        interest.accountId = this.mAccountId;
        interest.productId = this.mProductId;
        interest.contentType = this.mContentType;
        interest.segmentNo = this.mSegmentNo;
        interest.pageOrder = this.mPageOrder;
        interest.segmentDetail = this.mSegmentDetail;
        interest.interestType = this.mInterestType;
        interest.interestInfo = this.mInterestInfo;
        interest.contentVersion = this.mContentVersion;
        interest.settingType = this.mSettingType;
        interest.lastSaveDate = this.mLastSaveDate;
        interest.isSub = this.mIsSub;

        Timber.d("toRecord interest");

        return interest;
    }

    /**
     * getPageOrder.
     *
     * @return ページ順序
     */
    String convertIndexIdToPageOrder() {
        // Passes the product, content type, segment number and segment detail to ProductsManager;
        // the returned value is used as is, null included.
        return ProductsManager.getPageOrder(
                this.getProductId(),
                this.getContentType(),
                this.getSegmentNo(),
                this.getSegmentDetail());
    }
}
