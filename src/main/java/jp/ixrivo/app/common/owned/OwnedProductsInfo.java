/*
 * A plain data holder for one owned-product record: key, account, product fingerprint and id,
 * content type, segment number, fragment key, create and update times, and delete and archive
 * flags. OwnedProductsInfo$$JsonObjectMapper reads and writes it through these accessors under
 * fixed keys equal to the field names.
 */
package jp.ixrivo.app.common.owned;

import java.util.Date;

public class OwnedProductsInfo {

    /**
     * 所持情報を一意に特定するキー
     */
    private String mKeyString;

    /** 所持ユーザーID */
    private String mAccountId;

    /** プロダクトFingerprint */
    private String mProductFingerprint;

    /** プロダクトId */
    private String mProductId;

    /** コンテンツタイプ */
    private int mContentType;

    /** 連結No */
    private String mSegmentNo;

    /** フラグメントキー */
    private String mFragmentKey;

    /** 作成日時 */
    private Date mCreateTime;

    /** 更新日時 */
    private Date mUpdateTime;

    /** 削除フラグ */
    private String mDeleteFlag;

    /** 本棚フラグ */
    private String mArchiveFlag;

    /**
     * The JSON mapper calls these accessors, but it uses its own hard-coded key strings, so
     * renaming an accessor does not change the JSON.
     */
    public String getKeyString() {
        return mKeyString;
    }

    public void setKeyString(String keyString) {
        mKeyString = keyString;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public String getProductFingerprint() {
        return mProductFingerprint;
    }

    public void setProductFingerprint(String productFingerprint) {
        mProductFingerprint = productFingerprint;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    /**
     * An int, so an unset or unparseable content type reads as 0, and it is always serialized.
     */
    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int mContentType) {
        this.mContentType = mContentType;
    }

    public String getSegmentNo() {
        return mSegmentNo;
    }

    public void setSegmentNo(String segmentNo) {
        mSegmentNo = segmentNo;
    }

    public String getFragmentKey() {
        return mFragmentKey;
    }

    public void setFragmentKey(String fragmentKey) {
        mFragmentKey = fragmentKey;
    }

    /**
     * Dates are converted by LoganSquare's Date converter in the mapper; a null date is left out
     * of the JSON.
     */
    public Date getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(Date createTime) {
        mCreateTime = createTime;
    }

    public Date getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(Date updateTime) {
        mUpdateTime = updateTime;
    }

    public String getDeleteFlag() {
        return mDeleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        mDeleteFlag = deleteFlag;
    }

    public String getArchiveFlag() {
        return mArchiveFlag;
    }

    public void setArchiveFlag(String archiveFlag) {
        mArchiveFlag = archiveFlag;
    }

    /**
     * Prints every field for logging under the label OwnedProducts, with null fields shown as
     * null.
     */
    @Override
    public String toString() {
        return "OwnedProducts{" +
                "mKeyString='" + mKeyString + "'" +
                "mAccountId='" + mAccountId + '\'' +
                ", mProductFingerprint='" + mProductFingerprint + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mContentType='" + mContentType + '\'' +
                ", mSegmentNo='" + mSegmentNo + '\'' +
                ", mFragmentKey='" + mFragmentKey + '\'' +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mDeleteFlag='" + mDeleteFlag + '\'' +
                ", mArchiveFlag='" + mArchiveFlag + '\'' +
                '}';
    }
}
