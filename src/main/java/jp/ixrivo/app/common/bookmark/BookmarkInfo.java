/*
 * Holds one bookmark: its key parts, position details, extra info, sync metadata and whether it
 * came from CTL. It is built from a local Bookmark row, from a remote CoaDbBookmarkInfo, or empty
 * for the JSON mapper, and toRecord turns it back into a row. The remote constructor derives the
 * key string, page order and segment detail through BookmarkManager and ProductsManager.
 */
package jp.ixrivo.app.common.bookmark;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.database.Bookmark;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBookmarkInfo;

import timber.log.Timber;

public class BookmarkInfo {

    /**
     * In the remote constructor this is built from account id, product id, content type, segment
     * number and location detail.
     */
    public String mKeyString;
    public String mAccountId;
    public String mProductId;
    /**
     * When taken from a content code, this is the code's first digit, so it runs from 0 to 9.
     */
    public int mContentType;
    /**
     * When taken from a content code, these are the three characters after the first.
     */
    public String mSegmentNo;
    public String mLocationDetail;
    public String mSegmentDetail;
    public String mBookmarkType;
    public String mBookmarkInfo;
    /**
     * Derived from mBookmarkInfo in the remote constructor. getKeyIncludePageOrder and isValid
     * depend on it.
     */
    public String mPageOrder;
    public String mContentVersion;
    public String mSettingType;
    /**
     * Left null when the remote update time cannot be parsed.
     */
    public Date mLastSaveDate;
    public boolean mIsSub;

    /**
     * Used by BookmarkInfo$$JsonObjectMapper, which fills the fields afterwards.
     */
    public BookmarkInfo() {}

    /**
     * DBのレコードから生成する。
     *
     * @param bookmark ブックマークのレコード
     */
    public BookmarkInfo(Bookmark bookmark) {
        // Copies every column one-to-one. toRecord performs the reverse mapping.
        this.mKeyString = bookmark.keyString;
        this.mAccountId = bookmark.accountId;
        this.mProductId = bookmark.productId;
        this.mContentType = bookmark.contentType;
        this.mSegmentNo = bookmark.segmentNo;
        this.mLocationDetail = bookmark.locationDetail;
        this.mSegmentDetail = bookmark.segmentDetail;
        this.mBookmarkType = bookmark.bookmarkType;
        this.mBookmarkInfo = bookmark.bookmarkInfo;
        this.mPageOrder = bookmark.pageOrder;
        this.mContentVersion = bookmark.contentVersion;
        this.mSettingType = bookmark.settingType;
        this.mLastSaveDate = bookmark.lastSaveDate;
        this.mIsSub = bookmark.isSub;
    }

    /**
     * Any exception from parsing the content code propagates to the caller, because only the page
     * order and date steps are wrapped in try. The code must be at least four characters long and
     * start with a digit. For example, code "2015" gives content type 2 and segment number "015".
     */
    public BookmarkInfo(CoaDbBookmarkInfo mCoaDbBookmarkInfo, String mSettingType, boolean mIsSub) {
        String contentCode = mCoaDbBookmarkInfo.getContentCode();
        int contentType = Integer.parseInt(String.valueOf(contentCode.charAt(0)));
        String segmentNo = contentCode.substring(1, 4);
        String accountId = mCoaDbBookmarkInfo.getAccountId();
        String productId = mCoaDbBookmarkInfo.getProductId();
        String locationDetail = mCoaDbBookmarkInfo.getLocationDetail();
        // The content type enters the key as its decimal string, so type 2 contributes "2".
        this.mKeyString = BookmarkManager.createKeyString(accountId, productId, Integer.toString(contentType), segmentNo, locationDetail);
        this.mAccountId = accountId;
        this.mProductId = productId;
        this.mContentType = contentType;
        this.mSegmentNo = segmentNo;
        this.mLocationDetail = locationDetail;
        this.mBookmarkType = mCoaDbBookmarkInfo.getBookmarkType();
        this.mBookmarkInfo = mCoaDbBookmarkInfo.getBookmarkInfo();
        this.mPageOrder = BookmarkManager.convertBookMarkInfoToPageOrder(this.mBookmarkInfo);
        // If the page order is null or not numeric, or no indexes are found, mSegmentDetail stays
        // null. A sub bookmark in that state then fails isValid.
        try {
            ProductInfo.Indexes indexes = ProductsManager.getIndexesFromPageOrder(
                    new Product(productId, contentType, segmentNo),
                    Integer.parseInt(this.mPageOrder)
            );
            if (indexes != null) {
                this.mSegmentDetail = indexes.getIndexId();
            }
        } catch (NumberFormatException e) {
            Timber.e(e, "");
        }
        this.mContentVersion = mCoaDbBookmarkInfo.getContentVersion();
        this.mSettingType = mSettingType;
        // A bad timestamp is only logged, so the object is still created with a null
        // mLastSaveDate.
        try {
            this.mLastSaveDate = DateUtility.fromISO8601String(mCoaDbBookmarkInfo.getUpdateTime());
        } catch (ParseException e) {
            Timber.w(e, "BookmarkInfo ParseException");
        }
        this.mIsSub = mIsSub;
    }

    /**
     * 作品ID、セグメント番号、ページの表示順を連結した文字列を取得する。
     *
     * @return ブックマークキー文字列
     */
    public String getKeyIncludePageOrder() {
        // Concatenates with no separator, and a null part appears as "null". For example, product
        // "P1", segment "015" and page order "12" give "P101512".
        return getProductId() + getSegmentNo() + getPageOrder();
    }

    /**
     * 主キーをブックマークキー文字列を取得する。
     *
     * @return ブックマークキー文字列
     */
    public String getKeyString() {
        return mKeyString;
    }

    /**
     * 主キーをブックマークキー文字列をセット
     *
     * @param keyString ブックマークキー文字列
     */
    public void setKeyString(String keyString) {
        this.mKeyString = keyString;
    }

    /**
     * 主キーのアカウントIDを取得する。
     *
     * @return アカウントID
     */
    public String getAccountId() {
        return mAccountId;
    }

    /**
     * アカウントIDをセット
     *
     * @param accountId アカウントID
     */
    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    /**
     * 主キーの作品IDを取得する。
     *
     * @return 作品ID
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * 作品IDをセット
     *
     * @param productId 作品ID
     */
    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    /**
     * 主キーのコンテントタイプを取得する。
     *
     * @return コンテントタイプ
     */
    public int getContentType() {
        return mContentType;
    }

    /**
     * コンテントタイプをセット
     *
     * @param contentType コンテントタイプ
     */
    public void setContentType(int contentType) {
        this.mContentType = contentType;
    }

    /**
     * 主キーのセグメント番号を取得する。
     *
     * @return セグメント番号
     */
    public String getSegmentNo() {
        return mSegmentNo;
    }

    /**
     * セグメント番号をセット
     *
     * @param segmentNo セグメント番号
     */
    public void setSegmentNo(String segmentNo) {
        this.mSegmentNo = segmentNo;
    }

    /**
     * 主キーの場所詳細を取得する。
     *
     * @return 場所詳細
     */
    public String getLocationDetail() {
        return mLocationDetail;
    }

    /**
     * 場所詳細をセット
     *
     * @param locationDetail 場所詳細
     */
    public void setLocationDetail(String locationDetail) {
        this.mLocationDetail = locationDetail;
    }

    /**
     * セグメント詳細を取得する。
     *
     * @return セグメント詳細
     */
    public String getSegmentDetail() {
        return mSegmentDetail;
    }

    /**
     * セグメント詳細をセット
     *
     * @param segmentDetail セグメント詳細
     */
    public void setSegmentDetail(String segmentDetail) {
        this.mSegmentDetail = segmentDetail;
    }

    /**
     * ページブックマークの付加情報種別を取得する。
     *
     * @return 付加情報種別
     */
    public String getBookmarkType() {
        return mBookmarkType;
    }

    /**
     * 付加情報種別をセット
     *
     * @param bookMarkType 付加情報種別
     */
    public void setBookmarkType(String bookMarkType) {
        this.mBookmarkType = bookMarkType;
    }

    /**
     * 付加情報を取得する。
     *
     * @return 付加情報
     */
    public String getBookmarkInfo() {
        return mBookmarkInfo;
    }

    /**
     * 付加情報をセット
     *
     * @param bookMarkInfo 付加情報
     */
    public void setBookmarkInfo(String bookMarkInfo) {
        this.mBookmarkInfo = bookMarkInfo;
    }

    /**
     * ページの表示順を取得する。
     *
     * @return ページの表示順
     */
    public String getPageOrder() {
        return mPageOrder;
    }

    /**
     * ページの表示順をセット
     *
     * @param pageOrder ページの表示順
     */
    public void setPageOrder(String pageOrder) {
        this.mPageOrder = pageOrder;
    }

    /**
     * コンテントバージョンを取得する。
     *
     * @return コンテントバージョン
     */
    public String getContentVersion() {
        return mContentVersion;
    }

    /**
     * コンテントバージョンをセット
     *
     * @param contentVersion コンテントバージョン
     */
    public void setContentVersion(String contentVersion) {
        this.mContentVersion = contentVersion;
    }

    /**
     * 同期対象の設定種別を取得する。
     *
     * @return 同期対象の設定種別
     */
    public String getSettingType() {
        return mSettingType;
    }

    /**
     * 同期対象の設定種別をセット
     *
     * @param settingType 同期対象の設定種別
     */
    public void setSettingType(String settingType) {
        this.mSettingType = settingType;
    }

    /**
     * 同期処理の最終登録時間を取得する。
     *
     * @return 同期処理の最終登録時間
     */
    public Date getLastSaveDate() {
        return mLastSaveDate;
    }

    /**
     * 同期処理の最終登録時間をセット
     *
     * @param lastSaveDate 同期処理の最終登録時間
     */
    public void setLastSaveDate(Date lastSaveDate) {
        this.mLastSaveDate = lastSaveDate;
    }

    /**
     * CTLから取得したデータかを取得する。
     *
     * @return true： CTLから取得したデータ / false：アプリから送信したデータ
     */
    public boolean isSub() {
        return mIsSub;
    }

    /**
     * CTLから取得したデータかをセット
     *
     * @param sub true： CTLから取得したデータ / false：アプリから送信したデータ
     */
    public void setSub(boolean sub) {
        mIsSub = sub;
    }

    /**
     * ページ情報としてimportできる形。
     *
     * @return true: 作品IDが存在し、サブでないかページの表示順とセグメント詳細が存在する
     */
    public boolean isValid() {
        // Since && binds tighter than ||, this reads as: product id present AND ((page order and
        // segment detail both present) OR not a sub bookmark). So a non-sub bookmark needs only a
        // product id. A sub bookmark with a null segment detail returns false.
        boolean productIdDefined = !TextUtils.isEmpty(getProductId());
        return productIdDefined && ((!TextUtils.isEmpty(getPageOrder()) && !TextUtils.isEmpty(getSegmentDetail()) || !isSub()));
    }

    @Override
    public String toString() {
        // Lists every field, including the derived page order, for log output.
        return "BookmarkInfo{" +
                "mKeyString='" + mKeyString +
                "'mAccountId='" + mAccountId +
                "', mProductId='" + mProductId +
                "', mContentType='" + mContentType +
                "', mSegmentNo='" + mSegmentNo +
                "', mLocationDetail='" + mLocationDetail +
                "', mSegmentDetail='" + mSegmentDetail +
                "', mBookmarkType='" + mBookmarkType +
                "', mBookmarkInfo='" + mBookmarkInfo +
                "', mPageOrder='" + mPageOrder +
                "', mContentVersion='" + mContentVersion +
                "', mSettingType='" + mSettingType +
                "', mLastSaveDate='" + mLastSaveDate +
                "', mIsSub='" + mIsSub +
                "'}";
    }

    /**
     * Creates a new row on each call and copies every field, including mPageOrder and mIsSub.
     * Building a BookmarkInfo from the result restores the same values.
     */
    public Bookmark toRecord() {
        Bookmark record = new Bookmark();
        record.keyString = mKeyString;

        record.accountId = mAccountId;
        record.productId = mProductId;
        record.contentType = mContentType;
        record.segmentNo = mSegmentNo;
        record.locationDetail = mLocationDetail;

        record.segmentDetail = mSegmentDetail;

        record.bookmarkType = mBookmarkType;
        record.bookmarkInfo = mBookmarkInfo;
        record.pageOrder = mPageOrder;

        record.contentVersion = mContentVersion;
        record.settingType = mSettingType;
        record.lastSaveDate = mLastSaveDate;

        record.isSub = mIsSub;
        return record;

    }

}
