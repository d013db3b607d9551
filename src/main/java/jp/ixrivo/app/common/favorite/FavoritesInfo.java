package jp.ixrivo.app.common.favorite;

import java.util.Date;

import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbFavoriteInfo;

/**
 * お気に入り連載テーブル
 */
public class FavoritesInfo {

    /** No */
    private Long mNo;
    /** アカウントID */
    private String mAccountId;
    /** マガジンID */
    private String mMagazineId;
    /** 連載単位ID */
    private String mSeriesTagId;
    /** 連載NOコード */
    private String mTagCode;
    /** お気に入り種別 */
    private int mFavoriteType;
    /** サービスID */
    private String mServiceId;
    /** 商材コード */
    private String mPlanCode;
    /** コンテンツ種別
     * @deprecated {@link ContentContainerEntity#KEY_PRODUCT_STATUS} を使用する
     */
    @Deprecated
    private int mContentType;
    /** セグメント番号
     * @deprecated {@link #mSeriesTagId}
     */
    @Deprecated
    private String mSegmentNo;
    /** 連載通知設定 */
    private int mNotification;
    /** 自動DL設定 */
    private int mAutoDl;
    /** 連載表示設定 */
    private int mDisplay;
    /** 最終保存日時 */
    private Date mLastSaveDate;

    /**
     * コンストラクタ
     */
    public FavoritesInfo() {}

    /**
     * {@link FavoritesV2} から {@link FavoritesInfo} を生成するコンストラクタ
     *
     * @param record {@link FavoritesV2}
     */
    public FavoritesInfo(final FavoritesV2 record) {
        // The deprecated magazine ID, content type and segment number are not copied from the
        // record and keep their defaults of null, 0 and null.
        this.mNo = record.no;
        this.mAccountId = record.accountId;
        this.mSeriesTagId = record.seriesTagId;
        this.mTagCode = record.tagCode;
        this.mFavoriteType = record.favoriteType;
        this.mServiceId = record.serviceId;
        this.mPlanCode = record.planCode;
        this.mNotification = record.notification;
        this.mAutoDl = record.autoDl;
        this.mDisplay = record.display;
        this.mLastSaveDate = record.lastSaveDate;
    }

     /**
     * {@link CoaDbFavoriteInfo} から {@link FavoritesInfo}を生成するコンストラクタ
     *
     * @param infoCoaDb  {@link CoaDbFavoriteInfo}
     * @param date     保存日付
     */
    public FavoritesInfo(final CoaDbFavoriteInfo infoCoaDb,final  Date date) {
        // Passes a null No, so toRecord later leaves the record's No untouched.
        this(infoCoaDb, null, date);
    }


    /**
     * {@link CoaDbFavoriteInfo} から {@link FavoritesInfo}を生成するコンストラクタ
     *
     * @param infoCoaDb {@link CoaDbFavoriteInfo}
     * @param no     No
     * @param date     保存時間
     */
    public FavoritesInfo(final CoaDbFavoriteInfo infoCoaDb,final Long no,  final Date date) {
        // Identity fields come from the CoaDb entry; the local display settings below are not part
        // of it.
        this.mNo = no;
        this.mAccountId = infoCoaDb.getAccountId();
        this.mSeriesTagId = infoCoaDb.getTagId();
        this.mTagCode = infoCoaDb.getTagCode();
        // The favorite type arrives as a string; Integer.parseInt throws NumberFormatException if
        // it is null or not a decimal integer, and then no instance is created.
        this.mFavoriteType = Integer.parseInt(infoCoaDb.getFavoriteType());
        this.mServiceId = infoCoaDb.getServiceId();
        this.mPlanCode = infoCoaDb.getPlanCode();
        // Notification, auto-download and display settings always start at 0 for an entry built
        // from CoaDb data.
        this.mNotification = 0;
        this.mAutoDl = 0;
        this.mDisplay = 0;
        this.mLastSaveDate = date;
    }

    /**
     * Noを取得する
     *
     * @return No
     */
    public Long getNo() {
        return mNo;
    }

    /**
     * Noを設定する
     *
     * @param no No
     */
    public void setNo(final Long no) {
        this.mNo = no;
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
     * 連載NOコードを取得する
     *
     * @return 連載NOコード
     */
    public String getTagCode() {
        return mTagCode;
    }

    /**
     * 連載NOコードを設定する
     *
     * @param tagCode 連載NOコード
     */
    public void setTagCode(final String tagCode) {
        this.mTagCode = tagCode;
    }

    /**
     * お気に入り種別を取得する
     *
     * @return お気に入り種別
     */
    public int getFavoriteType() {
        return mFavoriteType;
    }

    /**
     * お気に入り種別を設定する
     *
     * @param favoriteType お気に入り種別
     */
    public void setFavoriteType(final int favoriteType) {
        this.mFavoriteType = favoriteType;
    }

    /**
     * サービスIDを取得する
     *
     * @return サービスID
     */
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * サービスIDを設定する
     *
     * @param serviceId サービスID
     */
    public void setServiceId(final String serviceId) {
        this.mServiceId = serviceId;
    }

    /**
     * 商材コードを取得する
     *
     * @return 商材コード
     */
    public String getPlanCode() {
        return mPlanCode;
    }

    /**
     * 商材コードを設定する
     *
     * @param planCode 商材コード
     */
    public void setPlanCode(final String planCode) {
        this.mPlanCode = planCode;
    }

    /**
     * コンテンツ種別を取得する
     *
     * @return コンテンツ種別
     * @deprecated {@link ContentContainerEntity#KEY_PRODUCT_STATUS} を使用する
     */
    @Deprecated
    public int getContentType() {
        return mContentType;
    }

    /**
     * コンテンツ種別を設定する
     *
     * @param contentType コンテンツ種別
     * @deprecated {@link ContentContainerEntity#KEY_PRODUCT_STATUS} を使用する
     */
    @Deprecated
    public void setContentType(final int contentType) {
        this.mContentType = contentType;
    }

    /**
     * セグメント番号を取得する
     *
     * @return セグメント番号
     * @deprecated {@link #getSeriesTagId()} を使用する
     */
    @Deprecated
    public String getSegmentNo() {
        return mSegmentNo;
    }

    /**
     * セグメント番号を設定する
     *
     * @param segmentNo セグメント番号
     * @deprecated {@link #setSeriesTagId(String)} を使用する
     */
    @Deprecated
    public void setSegmentNo(final String segmentNo) {
        this.mSegmentNo = segmentNo;
    }

    /**
     * 連載通知設定を取得する
     *
     * @return 連載通知設定
     */
    public int getNotification() {
        return mNotification;
    }

    /**
     * 連載通知設定を設定する
     *
     * @param notification 連載通知設定
     */
    public void setNotification(final int notification) {
        this.mNotification = notification;
    }

    /**
     * 自動DL設定を取得する
     *
     * @return 自動DL設定
     */
    public int getAutoDl() {
        return mAutoDl;
    }

    /**
     * 自動DL設定を設定する
     *
     * @param autoDl 自動DL設定
     */
    public void setAutoDl(final int autoDl) {
        this.mAutoDl = autoDl;
    }

    /**
     * 連載表示設定を取得する
     *
     * @return 連載表示設定
     */
    public int getDisplay() {
        return mDisplay;
    }

    /**
     * 連載表示設定を設定する
     *
     * @param display 連載表示設定
     */
    public void setDisplay(final int display) {
        this.mDisplay = display;
    }

    /**
     * 最終保存日時を取得する
     *
     * @return 最終保存日時
     */
    public Date getLastSaveDate() {
        return mLastSaveDate;
    }

    /**
     * 最終保存日時を設定する
     *
     * @param lastSaveDate 最終保存日時
     */
    public void setLastSaveDate(final Date lastSaveDate) {
        this.mLastSaveDate = lastSaveDate;
    }

    @Override
    public String toString() {
        // Includes the deprecated magazine ID but not the deprecated content type or segment
        // number.
        return "FavoritesInfo{" +
                "no='" + mNo + '\'' +
                "accountId='" + mAccountId + '\'' +
                ", magazineId='" + mMagazineId + '\'' +
                ", seriesTagId='" + mSeriesTagId + '\'' +
                ", tagCode='" + mTagCode + '\'' +
                ", favoriteType='" + mFavoriteType + '\'' +
                ", serviceId='" + mServiceId + '\'' +
                ", planCode='" + mPlanCode + '\'' +
                ", notification=" + mNotification +
                ", autoDl=" + mAutoDl +
                ", display=" + mDisplay +
                ", lastSaveDate=" + mLastSaveDate +
                '}';
    }

    /**
     * {@link FavoritesInfo} を {@link FavoritesV2} に変換する
     *
     * @return {@link FavoritesV2}
     */
    public FavoritesV2 toRecord() {
        FavoritesV2 record = new FavoritesV2();
        // record.no is assigned only when a No is set; with null the record keeps the default
        // value FavoritesV2 gives it.
        if (this.mNo != null) {
            record.no = this.mNo;
        }
        // The deprecated magazine ID, content type and segment number are not written to the
        // record.
        record.accountId = this.mAccountId;
        record.seriesTagId = this.mSeriesTagId;
        record.tagCode = this.mTagCode;
        record.favoriteType = this.mFavoriteType;
        record.serviceId = this.mServiceId;
        record.planCode =this.mPlanCode;
        record.notification = this.mNotification;
        record.autoDl = this.mAutoDl;
        record.display = this.mDisplay;
        record.lastSaveDate = this.mLastSaveDate;

        return record;
    }

}
