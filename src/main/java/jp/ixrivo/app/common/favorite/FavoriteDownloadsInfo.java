package jp.ixrivo.app.common.favorite;

import jp.ixrivo.app.common.util.database.FavoriteDownloadsV2;

/**
 * お気に入り連載予約テーブル
 */
public class FavoriteDownloadsInfo {

    /** 暗号文字列 */
    private String mKeyString;
    /** アカウントID */
    private String mAccountId;
    /** マガジンID */
    private String mMagazineId;
    /** 古い形式のコンテンツID */
    private String mContentId;
    /** 連載単位ID */
    private String mSeriesTagId;
    /** 話単位ID */
    private String mProductId;
    /** コンテンツ種別（連載中/完結済） */
    private int mContentType;
    /** 最大分冊番号 */
    private String mSegmentNo;
    /** 連載種別（除外情報） */
    private int mSeriesType;

    /**
     * コンストラクタ
     */
    public FavoriteDownloadsInfo() {}

    /**
     * {@link FavoriteDownloadsV2} から {@link FavoriteDownloadsInfo} を生成するコンストラクタ
     *
     * @param record {@link FavoriteDownloadsV2}
     */
    public FavoriteDownloadsInfo(final FavoriteDownloadsV2 record) {
        // Copies the seven columns the record carries. The deprecated magazine and content IDs are
        // not read here, so they stay null on an instance built from a record.
        this.mKeyString = record.keyString;
        this.mAccountId = record.accountId;
        this.mSeriesTagId = record.seriesTagId;
        this.mProductId = record.productId;
        this.mContentType = record.contentType;
        this.mSegmentNo = record.segmentNo;
        this.mSeriesType = record.seriesType;
    }

    /**
     * 暗号文字列を取得する
     *
     * @return 暗号文字列
     */
    public String getKeyString() {
        return mKeyString;
    }

    /**
     * 暗号文字列を設定する
     *
     * @param keyString 暗号文字列
     */
    public void setKeyString(final String keyString) {
        this.mKeyString = keyString;
    }

    /**
     * アカウントIDを取得する
     *
     * @return アカウントID
     */
    public String getAccountId() {
        return mAccountId;
    }

    /**
     * アカウントIDを設定する
     *
     * @param accountId アカウントID
     */
    public void setAccountId(final String accountId) {
        this.mAccountId = accountId;
    }

    /**
     * マガジンIDを取得する
     *
     * @return マガジンID
     * @deprecated {@link #getSeriesTagId()} を使用する
     */
    @Deprecated
    public String getMagazineId() {
        return mMagazineId;
    }

    /**
     * マガジンIDを設定する
     *
     * @param magazineId マガジンID
     * @deprecated {@link #setSeriesTagId(String)} を使用する
     */
    @Deprecated
    public void setMagazineId(final String magazineId) {
        this.mMagazineId = magazineId;
    }

    /**
     * コンテンツIDを取得する
     *
     * @return コンテンツID
     * @deprecated {@link #getProductId()} を使用する
     */
    @Deprecated
    public String getContentId() {
        return mContentId;
    }

    /**
     * コンテンツIDを設定する
     *
     * @param contentId コンテンツID
     * @deprecated {@link #setProductId(String)} を使用する
     */
    @Deprecated
    public void setContentId(final String contentId) {
        this.mContentId = contentId;
    }

    /**
     * 連載単位IDを取得する
     *
     * @return 連載単位ID
     */
    public String getSeriesTagId() {
        return mSeriesTagId;
    }

    /**
     * 連載単位IDを設定する
     *
     * @param seriesTagId 連載単位ID
     */
    public void setSeriesTagId(final String seriesTagId) {
        this.mSeriesTagId = seriesTagId;
    }

    /**
     * 話単位IDを取得する
     *
     * @return 話単位ID
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * 話単位IDを設定する
     *
     * @param productId 話単位ID
     */
    public void setProductId(final String productId) {
        this.mProductId = productId;
    }

    /**
     * コンテンツ種別を取得する
     *
     * @return コンテンツ種別
     */
    public int getContentType() {
        return mContentType;
    }

    /**
     * コンテンツ種別を設定する
     *
     * @param contentType コンテンツ種別
     */
    public void setContentType(final int contentType) {
        this.mContentType = contentType;
    }

    /**
     * 分冊番号を取得する
     *
     * @return 分冊番号
     */
    public String getSegmentNo() {
        return mSegmentNo;
    }

    /**
     * 分冊番号を設定する
     *
     * @param segmentNo 分冊番号
     */
    public void setSegmentNo(final String segmentNo) {
        this.mSegmentNo = segmentNo;
    }

    /**
     * 連載種別（除外情報）を取得する
     *
     * @return 連載種別（除外情報）
     */
    public int getSeriesType() {
        return mSeriesType;
    }

    /**
     * 連載種別（除外情報）を設定する
     *
     * @param seriesType 連載種別（除外情報）
     */
    public void setSeriesType(final int seriesType) {
        this.mSeriesType = seriesType;
    }

    @Override
    public String toString() {
        // Lists only the fields that toRecord maps; the deprecated magazine and content IDs are
        // left out.
        return "FavoriteDownloadsInfo{" +
                "keyString='" + mKeyString + '\'' +
                ", accountId='" + mAccountId + '\'' +
                ", seriesTagId='" + mSeriesTagId + '\'' +
                ", productId='" + mProductId + '\'' +
                ", contentType='" + mContentType + '\'' +
                ", segmentNo='" + mSegmentNo + '\'' +
                ", seriesType='" + mSeriesType +
                '}';
    }

    /**
     * {@link FavoriteDownloadsInfo} を {@link FavoriteDownloadsV2} に変換する
     *
     * @return {@link FavoriteDownloadsV2}
     */
    public FavoriteDownloadsV2 toRecord() {
        // Builds a fresh record and delegates to the overload below, so both paths write exactly
        // the same columns.
        return this.toRecord(new FavoriteDownloadsV2());
    }

    /**
     * {@link FavoriteDownloadsInfo} を {@link FavoriteDownloadsV2} に変換する
     *
     * @param record {@link FavoriteDownloadsV2}
     *
     * @return {@link FavoriteDownloadsV2}
     */
    public FavoriteDownloadsV2 toRecord(final FavoriteDownloadsV2 record) {
        // Overwrites the seven mapped columns of the given record and leaves any other column as
        // it was, so an existing record can be updated in place. The deprecated magazine and
        // content IDs are never written, so they do not survive a round trip through the record.
        record.keyString = this.mKeyString;
        record.accountId = this.mAccountId;
        record.seriesTagId = this.mSeriesTagId;
        record.productId = this.mProductId;
        record.contentType = this.mContentType;
        record.segmentNo = this.mSegmentNo;
        record.seriesType = this.mSeriesType;

        // Returns the argument itself, not a copy.
        return record;
    }

}
