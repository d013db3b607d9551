/*
 * Holds one cached content entry's progress, timing and size figures in memory and turns them into
 * a CachesV2 database record through toRecord. Callers fill it through the setters. The pdf and
 * img fields each carry a CachePageInfo whose size, download status, downloaded-page count and
 * last save date are split into separate Pdf and Jpeg columns of the record. Start and stop times
 * are kept as Date but read back as strings, while the record receives the raw Date values.
 */
package jp.ixrivo.app.core.content.content;

import java.util.Date;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.database.CachesV2;

import timber.log.Timber;

public class CacheInfo {

    private String productId;

    private int lastPageOrder;

    private int totalPage;

    private String contentVersion;

    private Date startTime;

    private Date stopTime;

    private String name;

    private Date lastAccessDate;

    private long cacheSizeCommon;

    private long cacheSizeSimage;

    private long cacheSizeOthers;

    /**
     * Page cache figures for the PDF format, which toRecord writes into the Pdf columns, so this
     * must be set before converting.
     */
    private CachePageInfo pdf;

    /**
     * Same role as pdf for the image format; toRecord writes it into the Jpeg columns and also
     * needs it set.
     */
    private CachePageInfo img;

    private Date expireDate;

    private int contentType;

    private String segmentNo;

    private String isSub;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getLastPageOrder() {
        return lastPageOrder;
    }

    public void setLastPageOrder(int lastPageOrder) {
        this.lastPageOrder = lastPageOrder;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getContentVersion() {
        return contentVersion;
    }

    public void setContentVersion(String contentVersion) {
        this.contentVersion = contentVersion;
    }

    /**
     * Returns the start time passed through DateUtility.toISO8601String rather than the stored
     * Date, so this getter and its setter use different types; toRecord copies the Date itself.
     */
    public String getStartTime() {
        return DateUtility.toISO8601String(startTime);
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Applies the same string conversion as getStartTime, here to the stop time.
     */
    public String getStopTime() {
        return DateUtility.toISO8601String(stopTime);
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(Date lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    public long getCacheSizeCommon() {
        return cacheSizeCommon;
    }

    public void setCacheSizeCommon(long cacheSizeCommon) {
        this.cacheSizeCommon = cacheSizeCommon;
    }

    public long getCacheSizeSimage() {
        return cacheSizeSimage;
    }

    public void setCacheSizeSimage(long cacheSizeSimage) {
        this.cacheSizeSimage = cacheSizeSimage;
    }

    public long getCacheSizeOthers() {
        return cacheSizeOthers;
    }

    public void setCacheSizeOthers(long cacheSizeOthers) {
        this.cacheSizeOthers = cacheSizeOthers;
    }

    public CachePageInfo getPdf() {
        return pdf;
    }

    public void setPdf(CachePageInfo pdf) {
        this.pdf = pdf;
    }

    public CachePageInfo getImg() {
        return img;
    }

    public void setImg(CachePageInfo img) {
        this.img = img;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getSegmentNo() {
        return segmentNo;
    }

    public void setSegmentNo(String segmentNo) {
        this.segmentNo = segmentNo;
    }

    public String getIsSub() {
        return isSub;
    }

    public void setIsSub(String isSub) {
        this.isSub = isSub;
    }

    /**
     * Builds a new CachesV2 from the current field values on every call, so later setter calls
     * show up in the next record but not in records already returned.
     */
    public CachesV2 toRecord() {
        Timber.d("start toRecord");
        CachesV2 cache = new CachesV2();
        cache.productId = productId;
        cache.lastPageOrder = lastPageOrder;
        cache.lastAccessDate = lastAccessDate;
        cache.expireDate = expireDate;
        // pdf and img are dereferenced without checks, so a CacheInfo whose page info was never
        // set throws a NullPointerException here.
        cache.cacheSizePdf = pdf.getCacheSize();
        cache.cacheSizeJpeg = img.getCacheSize();
        // isDlStatus returns an int status code despite its name, and it is copied unchanged into
        // the record's status columns.
        cache.dlStatusPdf = pdf.isDlStatus();
        cache.dlStatusJpeg = img.isDlStatus();
        cache.totalPage = totalPage;
        cache.dlPagePdf = pdf.getDlPage();
        cache.dlPageJpeg = img.getDlPage();
        cache.lastSaveDatePdf = pdf.getLastSaveDate();
        cache.lastSaveDateJpeg = img.getLastSaveDate();
        cache.contentVersion = contentVersion;
        // The record gets the raw Date objects, not the ISO strings that the public getters
        // return.
        cache.startTime = startTime;
        cache.stopTime = stopTime;
        cache.name = name;
        cache.cacheSizeCommon = cacheSizeCommon;
        cache.cacheSizeSimage = cacheSizeSimage;
        cache.cacheSizeOthers = cacheSizeOthers;
        cache.contentType = contentType;
        cache.segmentNo = segmentNo;

        Timber.d("end toRecord return %s", cache.toString());
        return cache;
    }

    /**
     * Prints all 17 fields for debug logging, with pdf and img through their own toString and the
     * dates through Date.toString rather than the ISO form.
     */
    @Override
    public String toString() {
        return "CacheInfo{" +
                "productId='" + productId + '\'' +
                ", lastPageOrder=" + lastPageOrder +
                ", totalPage=" + totalPage +
                ", contentVersion='" + contentVersion + '\'' +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", name='" + name + '\'' +
                ", lastAccessDate=" + lastAccessDate +
                ", cacheSizeCommon=" + cacheSizeCommon +
                ", cacheSizeSimage=" + cacheSizeSimage +
                ", cacheSizeOthers=" + cacheSizeOthers +
                ", pdf=" + pdf +
                ", img=" + img +
                ", expireDate=" + expireDate +
                ", contentType='" + contentType + '\'' +
                ", segmentNo='" + segmentNo + '\'' +
                ", isSub='" + isSub + '\'' +
                '}';
    }
}
