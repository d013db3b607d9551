/*
 * The in-memory form of a recommend article row, carrying key string, tag, product, index,
 * duration, page order, time and a downloaded flag. It is built empty and filled with setters, or
 * copied from a RecommendArticleColumn. toTempRecord and toRecord both fill a new row of their
 * table through toRecordInner, so the two tables receive the same column values.
 */
package jp.ixrivo.app.common.recommend;

import android.text.TextUtils;

import java.util.Date;

import jp.ixrivo.app.common.util.database.RecommendArticle;
import jp.ixrivo.app.common.util.database.RecommendArticleColumn;
import jp.ixrivo.app.common.util.database.RecommendArticleTemp;
import jp.ixrivo.app.core.content.content.Product;

public class RecommendArticleInfo {

    private String mKeyString;
    private String mTagId;
    private String mProductId;
    private String mIndexId;
    private int mDuration;
    private int mPageOrder;
    private Date mDateTime;
    private boolean mIsDownloaded;

    public RecommendArticleInfo() {
    }

    /**
     * Copies every column field, so toRecord on the result writes back the same values apart from
     * productSegmentId, which is recomputed.
     */
    public RecommendArticleInfo(RecommendArticleColumn target) {

        mKeyString = target.keyString;
        mTagId = target.tagId;
        mProductId = target.productId;
        mIndexId = target.indexId;
        mDuration = target.duration;
        mPageOrder = target.pageOrder;
        mDateTime = target.dateTime;
        mIsDownloaded = target.isDownloaded;
    }

    public String getKeyString() {
        return mKeyString;
    }

    public void setKeyString(String keyString) {
        mKeyString = keyString;
    }

    public String getTagId() {
        return mTagId;
    }

    public void setTagId(String tagId) {
        mTagId = tagId;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getIndexId() {
        return mIndexId;
    }

    public void setIndexId(String indexId) {
        mIndexId = indexId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getPageOrder() {
        return mPageOrder;
    }

    public void setPageOrder(int pageOrder) {
        mPageOrder = pageOrder;
    }

    public Date getDateTime() {
        return mDateTime;
    }

    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mIsDownloaded = downloaded;
    }

    public RecommendArticleTemp toTempRecord() {
        // The cast holds because toRecordInner returns the object it was given.
        return (RecommendArticleTemp) toRecordInner(new RecommendArticleTemp());
    }

    public RecommendArticle toRecord() {
        return (RecommendArticle) toRecordInner(new RecommendArticle());
    }

    private RecommendArticleColumn toRecordInner(RecommendArticleColumn rec) {

        // A null key string leaves the record's own default in place instead of writing null.
        // Every other field below is copied even when null.
        if (mKeyString != null) {
            rec.keyString = mKeyString;
        }
        rec.dateTime = mDateTime;
        rec.duration = mDuration;
        rec.indexId = mIndexId;
        rec.isDownloaded = mIsDownloaded;
        rec.pageOrder = mPageOrder;
        rec.productId = mProductId;
        rec.tagId = mTagId;

        // The segment id comes from a Product built with this product id and index id. With a null
        // or empty index id it is not set and keeps the record's default.
        if (!TextUtils.isEmpty(mIndexId)) {
            Product product = new Product(mProductId);
            product.setIndexId(mIndexId);
            rec.productSegmentId = product.getProductSegmentId();
        }

        return rec;
    }
}
