/*
 * Holds one limited-tag entry: account, series tag, tag code, service, plan and last save time. It
 * moves between three shapes: the Hide database record, the CoaDbHideInfo API model and this bean.
 * The generated JSON mapper fills the bean through its setters. None of the copy constructors nor
 * toRecord carries mMagazineId, which only the JSON path reads and writes.
 */
package jp.ixrivo.app.common.hide;

import java.util.Date;

import jp.ixrivo.app.common.util.database.Hide;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbHideInfo;

/**
 * タグ限定情報保持用クラス
 */
public class HideInfo {
    /**
     * CoaDB アカウントＩＤ
     */
    private String mAccountId;

    /**
     * CoaDB 雑誌ＩＤ
     *
     * 互換性のために残します。現在は使用されていません。
     */
    private String mMagazineId;

    /**
     * CoaDB 連載タグＩＤ
     */
    private String mSeriesTagId;

    /**
     * CoaDB タグコード
     */
    private String mTagCode;

    /**
     * CoaDB サービスID
     */
    private String mServiceId;

    /**
     * CoaDB プランコード
     */
    private String mPlanCode;

    /**
     * 最終更新日時
     */
    private Date mLastSaveDate;

    /**
     * コンストラクタ
     */
    public HideInfo() {
    }

    /**
     * コンストラクタ
     * @param accountId CoaDB アカウントＩＤ
     * @param seriesTagId CoaDB 連載タグＩＤ
     * @param tagCode   CoaDB タグコード
     * @param serviceId CoaDB サービスID
     * @param planCode  CoaDB プランコード
     * @param lastSaveDate 最終更新日時
     */
    public HideInfo(String accountId, String seriesTagId, String tagCode, String serviceId, String planCode, Date lastSaveDate) {
        this.mAccountId = accountId;
        this.mSeriesTagId = seriesTagId;
        this.mTagCode = tagCode;
        this.mServiceId = serviceId;
        this.mPlanCode = planCode;
        // The Date reference is stored as given, so later changes to that Date object show up here
        // too.
        this.mLastSaveDate = lastSaveDate;
    }

    /**
     * コンストラクタ
     * @param hide HIDEレコード
     */
    public HideInfo(Hide hide) {
        // Field-by-field copy from the record; mMagazineId is not assigned and stays null.
        this.mAccountId = hide.accountId;
        this.mSeriesTagId = hide.seriesTagId;
        this.mTagCode = hide.tagCode;
        this.mServiceId = hide.serviceId;
        this.mPlanCode = hide.planCode;
        this.mLastSaveDate = hide.lastSaveDate;
    }

    /**
     * コンストラクタ
     * @param hideInfo 限定タグAPI用レコード
     * @param lastSaveDate 最終更新日時
     */
    public HideInfo(CoaDbHideInfo hideInfo,Date lastSaveDate) {
        this.mAccountId = hideInfo.getAccountId();
        // The API model's tag id becomes the series tag id, so the same value maps to seriesTagId
        // when toRecord writes the database row.
        this.mSeriesTagId = hideInfo.getTagId();
        this.mTagCode = hideInfo.getTagCode();
        this.mServiceId = hideInfo.getServiceId();
        this.mPlanCode = hideInfo.getPlanCode();
        // The save time comes from the caller, not from the API model.
        this.mLastSaveDate = lastSaveDate;
    }

    /**
     * アカウントＩＤを返します。
     */
    public String getAccountId() {
        return mAccountId;
    }

    /**
     * アカウントＩＤを設定します。
     */
    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    /**
     * CoaDB 雑誌ＩＤを返します。現在は使用されていません。
     * 互換性のために残しています。
     */
    @Deprecated
    public String getMagazineId() {
        // Still called by the JSON mapper's serialize, which writes mMagazineId whenever it is
        // non-null.
        return mMagazineId;
    }

    /**
     * CoaDB 雑誌ＩＤを設定します。現在は使用されていません。
     * 互換性のために残しています。
     */
    @Deprecated
    public void setMagazineId(String magazineId) {
        // Still called by the JSON mapper's parseField when stored JSON contains mMagazineId.
        this.mMagazineId = magazineId;
    }

    /**
     * 連載タグＩＤを返します。
     */
    public String getSeriesTagId() {
        return mSeriesTagId;
    }

    /**
     * 連載タグＩＤを設定します。
     */
    public void setSeriesTagId(String seriesTagId) {
        this.mSeriesTagId = seriesTagId;
    }

    /**
     * タグコードを返します。
     */
    public String getTagCode() {
        return mTagCode;
    }

    /**
     * タグコードを設定します。
     */
    public void setTagCode(String tagCode) {
        this.mTagCode = tagCode;
    }

    /**
     * サービスIDを返します。
     *
     */
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * サービスIDを設定します。
     *
     */
    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }


    /**
     * プランコードを返します。
     *
     */
    public String getPlanCode() {
        return mPlanCode;
    }

    /**
     * プランコードを設定します。
     *
     */
    public void setPlanCode(String planCode) {
        this.mPlanCode = planCode;
    }

    /**
     * 最終更新日時を返します。
     */
    public Date getLastSaveDate() {
        return mLastSaveDate;
    }

    /**
     * 最終更新日時を設定します。
     * @param lastSaveDate 最終更新日時
     */
    public void setLastSaveDate(Date lastSaveDate) {
        // Also the path the JSON mapper uses to restore the date.
        this.mLastSaveDate = lastSaveDate;
    }

    @Override
    public String toString() {
        // Prints every field, including magazineId, which the database conversions leave out.
        return "HideInfo{" +
                "accountId='" + mAccountId + '\'' +
                ", magazineId='" + mMagazineId + '\'' +
                ", seriesTagId='" + mSeriesTagId + '\'' +
                ", tagCode='" + mTagCode + '\'' +
                ", serviceId='" + mServiceId + '\'' +
                ", planCode='" + mPlanCode + '\'' +
                ", lastSaveDate=" + mLastSaveDate +
                '}';
    }

    /**
     * プロパティ値を{@link Hide}にコピーを作成します。
     * @return Hide
     */
    public Hide toRecord() {
        // Builds a new record on each call. The six fields are copied, and the record shares this
        // object's Date instance rather than a copy.
        Hide record = new Hide();
        record.accountId = this.mAccountId;
        record.seriesTagId = this.mSeriesTagId;
        record.tagCode = this.mTagCode;
        record.serviceId = this.mServiceId;
        record.planCode = this.mPlanCode;
        record.lastSaveDate = this.mLastSaveDate;
        return record;
    }

}
