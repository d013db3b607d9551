/*
 * Value object for one read-state entry, identified by account, product, content type and segment
 * number, with copy paths to and from the Visitings database row and from the CoaDbVisitingInfo
 * model. The no-argument constructor and the setters are what the JSON mapper uses, and it takes
 * the m-prefixed field names as its JSON keys. toRecord and the Visitings constructor copy the
 * same eleven fields in opposite directions, so a new field has to be added to both, to the mapper
 * and to toString.
 */
package jp.ixrivo.app.common.visiting;

import java.util.Date;

import jp.ixrivo.app.common.util.database.Visitings;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbVisitingInfo;

public class VisitingInfo {
    //アカウントID
    private String mAccountId;
    //プロダクトID
    private String mProductId;
    //コンテンツ種別
    private String mContentType;
    //コンテンツ番号
    private String mSegmentNo;
    //ドキュメントバージョン
    private String mContentVersion;
    //見開きコード
    private String mSegmentDetail;
    //ページめくり種別
    private String mVisitingType;
    //既読情報
    private String mVisitingInfo;
    //既読設定種別 0:端末/ 1:CoA
    private int mSettingType;
    //サブページかどうか
    private boolean mIsSub;
    //最終保存日時
    private Date mLastSaveDate;

    /**
     * Straight field-by-field copy from a database row; a null row throws NullPointerException on
     * the first access.
     */
    public VisitingInfo(Visitings info) {
        mAccountId = info.accountId;
        mProductId = info.productId;
        mContentType = info.contentType;
        mSegmentNo = info.segmentNo;
        mContentVersion = info.contentVersion;
        mSegmentDetail = info.segmentDetail;
        mVisitingType = info.visitingType;
        mVisitingInfo = info.visitingInfo;
        mSettingType = info.settingType;
        mIsSub = info.isSub;
        mLastSaveDate = info.lastSaveDate;
    }

    /**
     * The content code is split after its first character: "A0123" gives content type "A" and
     * segment number "0123". A one-character code gives an empty segment number, and an empty code
     * makes substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    public VisitingInfo(CoaDbVisitingInfo info, Date lastSaveDate, boolean isSub) {
        mAccountId = info.getAccountId();
        mProductId = info.getProductId();
        mContentType = info.getContentCode().substring(0, 1);
        mSegmentNo = info.getContentCode().substring(1);
        mContentVersion = info.getContentVersion();
        mSegmentDetail = info.getSegmentDetail();
        mVisitingType = info.getVisitingType();
        mVisitingInfo = info.getVisitingInfo();
        // Every entry built from this model gets setting type 1, the value the field comment
        // labels CoA.
        mSettingType = 1;
        mIsSub = isSub;
        // A missing save date falls back to the time of construction, so entries built here always
        // have a date.
        mLastSaveDate = lastSaveDate != null ? lastSaveDate : new Date();
    }

    /**
     * Used by the JSON mapper, which creates the instance empty and then fills it through the
     * setters.
     */
    public VisitingInfo() {
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    public String getSegmentNo() {
        return mSegmentNo;
    }

    public void setSegmentNo(String segmentNo) {
        this.mSegmentNo = segmentNo;
    }

    public String getContentVersion() {
        return mContentVersion;
    }

    public void setContentVersion(String contentVersion) {
        this.mContentVersion = contentVersion;
    }

    public String getSegmentDetail() {
        return mSegmentDetail;
    }

    public void setSegmentDetail(String segmentDetail) {
        this.mSegmentDetail = segmentDetail;
    }

    public String getVisitingType() {
        return mVisitingType;
    }

    public void setVisitingType(String visitingType) {
        this.mVisitingType = visitingType;
    }

    public String getVisitingInfo() {
        return mVisitingInfo;
    }

    public void setVisitingInfo(String visitingInfo) {
        this.mVisitingInfo = visitingInfo;
    }

    public int getSettingType() {
        return mSettingType;
    }

    public void setSettingType(int settingType) {
        this.mSettingType = settingType;
    }

    public boolean getIsSub() {
        return mIsSub;
    }

    public void setIsSub(boolean isSub) {
        this.mIsSub = isSub;
    }

    public Date getLastSaveDate() {
        return mLastSaveDate;
    }

    public void setLastSaveDate(Date lastSaveDate) {
        this.mLastSaveDate = lastSaveDate;
    }

    /**
     * The inverse of the Visitings constructor; the Date reference is assigned, so the record and
     * this object share the same Date instance.
     */
    public Visitings toRecord() {
        var record = new Visitings();
        record.accountId = mAccountId;
        record.productId = mProductId;
        record.contentType = mContentType;
        record.segmentNo = mSegmentNo;
        record.contentVersion = mContentVersion;
        record.segmentDetail = mSegmentDetail;
        record.visitingType = mVisitingType;
        record.visitingInfo = mVisitingInfo;
        record.settingType = mSettingType;
        record.isSub = mIsSub;
        record.lastSaveDate = mLastSaveDate;
        return record;
    }

    @Override
    public String toString() {
        // Every value is wrapped in quotes, including the int and the boolean.
        return "VisitingInfo{" +
                "accountId='" + mAccountId + '\'' +
                ", productId='" + mProductId + '\'' +
                ", contentType='" + mContentType + '\'' +
                ", segmentNo='" + mSegmentNo + '\'' +
                ", contentVersion='" + mContentVersion + '\'' +
                ", segmentDetail='" + mSegmentDetail + '\'' +
                ", visitingType='" + mVisitingType + '\'' +
                ", visitingInfo='" + mVisitingInfo + '\'' +
                ", settingType='" + mSettingType + '\'' +
                ", isSub='" + mIsSub + '\'' +
                ", lastSaveDate='" + mLastSaveDate + '\'' +
                '}';
    }
}
