/*
 * Mutable holder for one clipping's fields, set one by one through setters and turned by toRecord
 * into a new ClippingsV2 database record. toString lists every field, and toRecord copies all of
 * them except keyString.
 */
package jp.ixrivo.app.common.clipping;

import java.util.Date;

import jp.ixrivo.app.common.util.database.ClippingsV2;

public class ClippingInfo {
    /**
     * Held only here: toRecord does not copy it into the record.
     */
    private String keyString;
    private String accountId;
    /**
     * ClippingUtility.isClippingId accepts only non-null IDs of exactly 8 characters; the setter
     * below checks nothing.
     */
    private String clippingId;
    /**
     * An int, while totalPage is a long; both are copied unchanged into the record.
     */
    private int pageOrder;
    private long totalPage;
    /**
     * Stored and returned by reference, so changing the Date through one holder changes it for
     * this object and any record built from it.
     */
    private Date saveDate;
    private String desc1;
    private String desc2;
    /**
     * Width and height are longs stored and copied without conversion or checks.
     */
    private long actualSizeW;
    private long actualSizeH;
    private String revision;
    private String epubType;
    private String serviceType;
    private String pageSpread;
    /**
     * Kept as text; ClippingUtility defines PAGE_SUM_ONE "1" and PAGE_SUM_TWO "2" as page sum
     * values.
     */
    private String pageSum;
    private String pageNo;
    private String mProductId;
    private String mProductSegmentId;
    /**
     * Defaults to 0 until setContentType is called, and is copied to the record's contentType.
     */
    private int    mContentType;
    private String mSegmentNo;
    private String mNo;

    public String getKeyString() {
        return keyString;
    }

    public void setKeyString(String keyString) {
        this.keyString = keyString;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getClippingId() {
        return clippingId;
    }

    public void setClippingId(String clippingId) {
        this.clippingId = clippingId;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public long getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(long totalPage) {
        this.totalPage = totalPage;
    }

    public Date getSaveDate() {
        return saveDate;
    }

    /**
     * No copy is made; the caller's Date object becomes this field.
     */
    public void setSaveDate(Date saveDate) {
        this.saveDate = saveDate;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public long getActualSizeW() {
        return actualSizeW;
    }

    public void setActualSizeW(long actualSizeW) {
        this.actualSizeW = actualSizeW;
    }

    public long getActualSizeH() {
        return actualSizeH;
    }

    public void setActualSizeH(long actualSizeH) {
        this.actualSizeH = actualSizeH;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getEpubType() {
        return epubType;
    }

    public void setEpubType(String epubType) {
        this.epubType = epubType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getPageSpread() {
        return pageSpread;
    }

    public void setPageSpread(String pageSpread) {
        this.pageSpread = pageSpread;
    }

    public String getPageSum() {
        return pageSum;
    }

    public void setPageSum(String pageSum) {
        this.pageSum = pageSum;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getProductSegmentId() {
        return mProductSegmentId;
    }

    public void setProductSegmentId(String productSegmentId) {
        mProductSegmentId = productSegmentId;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    public String getSegmentNo() {
        return mSegmentNo;
    }

    public void setSegmentNo(String segmentNo) {
        mSegmentNo = segmentNo;
    }

    public String getNo() {
        return mNo;
    }

    public void setNo(String no) {
        mNo = no;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, inside quotes for string fields, e.g.
        // keyString='null'.
        return "ClippingInfo{" +
                "keyString='" + keyString + '\'' +
                ", accountId='" + accountId + '\'' +
                ", clippingId='" + clippingId + '\'' +
                ", pageOrder=" + pageOrder +
                ", totalPage=" + totalPage +
                ", saveDate=" + saveDate +
                ", desc1='" + desc1 + '\'' +
                ", desc2='" + desc2 + '\'' +
                ", actualSizeW=" + actualSizeW +
                ", actualSizeH=" + actualSizeH +
                ", revision='" + revision + '\'' +
                ", epubType='" + epubType + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", pageSpread='" + pageSpread + '\'' +
                ", pageSum='" + pageSum + '\'' +
                ", pageNo='" + pageNo + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mProductSegmentId='" + mProductSegmentId + '\'' +
                ", mContentType='" + mContentType + '\'' +
                ", mSegmentNo='" + mSegmentNo + '\'' +
                ", mNo='" + mNo + '\'' +
                '}';
    }

    /**
     * {@link ClippingInfo} をデータベース保存用レコードに変換する
     * @return データベース保存用レコード
     */
    public ClippingsV2 toRecord() {
        // Each call builds a new record, so later changes to this object do not reach records
        // already returned, except through the shared Date.
        ClippingsV2 record = new ClippingsV2();

        // Copied as is, nulls included; the m-prefixed fields map to unprefixed record fields,
        // e.g. mNo to no and mSegmentNo to segmentNo.
        record.no = this.mNo;
        record.productId = this.mProductId;
        record.productSegmentId = this.mProductSegmentId;
        record.accountId = this.accountId;
        record.clippingId = this.clippingId;
        record.pageOrder = this.pageOrder;
        record.totalPage = this.totalPage;
        // The same Date instance is shared with the record.
        record.saveDate = this.saveDate;
        record.desc1 = this.desc1;
        record.desc2 = this.desc2;
        record.actualSizeW = this.actualSizeW;
        record.actualSizeH = this.actualSizeH;
        record.revision = this.revision;
        record.epubType = this.epubType;
        record.serviceType = this.serviceType;
        record.pageSpread = this.pageSpread;
        record.pageSum = this.pageSum;
        record.pageNo = this.pageNo;
        record.contentType = this.mContentType;
        record.segmentNo = this.mSegmentNo;

        // Returns the record without saving it; nothing in this method writes to the database.
        return record;
    }
}
