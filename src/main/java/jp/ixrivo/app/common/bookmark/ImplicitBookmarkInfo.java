/*
 * Holds one implicit bookmark: product id, content code, last page file path, last page order and
 * update time. Instances come from a Product with a location, from a CoaDbBookmarkInfo record, or
 * empty for ImplicitBookmarkInfo$$JsonObjectMapper to fill through the setters; the mapper also
 * writes the fields under the FIELD_ names.
 */
package jp.ixrivo.app.common.bookmark;

import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBookmarkInfo;

import timber.log.Timber;

/**
 * 暗示的しおりの取得結果を表す
 */
public class ImplicitBookmarkInfo {
    /**
     * JSON key names the mapper writes when serializing; parsing matches the same literal strings.
     */
    public static final String FIELD_LAST_PAGE_FILE_PATH = "LastPageFilePath";
    public static final String FIELD_LAST_PAGE_ORDER = "LastPageOrder";
    public static final String FIELD_PRODUCT_ID = "ProductID";
    public static final String FIELD_CONTENT_CODE = "ContentCode";
    public static final String FIELD_UPDATE_TIME = "UpdateTime";
    private String mProductID;
    private String mContentCode;
    private String mLastPageFilePath;
    private int mLastPageOrder;
    private String mUpdateTime;

    /**
     * p_product must not be null, since its ids are read at once; the other arguments are stored
     * as given.
     */
    public ImplicitBookmarkInfo(Product p_product, String p_locationDetail, int
            p_pageOrder, String p_updateTime) {
        mProductID = p_product.getProductId();
        mContentCode = p_product.getContentCode();
        mLastPageFilePath = p_locationDetail;
        mLastPageOrder = p_pageOrder;
        mUpdateTime = p_updateTime;
    }

    public ImplicitBookmarkInfo(CoaDbBookmarkInfo p_coaBookmark) {
        mProductID = p_coaBookmark.getProductId();
        mContentCode = p_coaBookmark.getContentCode();
        mLastPageFilePath = p_coaBookmark.getLocationDetail();
        // 先頭に付く%を排除する
        String bookmarkInfo = p_coaBookmark.getBookmarkInfo() == null
                ? null : p_coaBookmark.getBookmarkInfo().replace("%", "");
        try {
            // Takes the text before the first comma, e.g. "%12,300" becomes "12,300" and then 12.
            // A value with spaces such as "12 ,300" throws and is logged, and mLastPageOrder then
            // stays 0, as it does for null or empty input.
            if (!StringUtility.isNullOrEmpty(bookmarkInfo)) {
                // bookmark_infoは "total_order, 総ページ数" というフォーマットを採用
                mLastPageOrder =
                        Integer.parseInt(bookmarkInfo.split(",")[0].replace("%", ""));
            }
        } catch (NumberFormatException p_exception) {
            Timber.e(p_exception, "Invalid value");
        }
        mUpdateTime = p_coaBookmark.getUpdateTime();
    }

    /**
     * Used by the JSON mapper, which creates the instance and fills it through the setters; the
     * order starts at 0 and the strings at null.
     */
    public ImplicitBookmarkInfo() {

    }

    public String getProductID() {
        return mProductID;
    }

    public void setProductID(String p_productID) {
        mProductID = p_productID;
    }

    public String getContentCode() {
        return mContentCode;
    }

    public void setContentCode(String p_contentCode) {
        mContentCode = p_contentCode;
    }

    public String getLastPageFilePath() {
        return mLastPageFilePath;
    }

    public void setLastPageFilePath(String p_lastPageFilePath) {
        mLastPageFilePath = p_lastPageFilePath;
    }

    public int getLastPageOrder() {
        return mLastPageOrder;
    }

    public void setLastPageOrder(int p_lastPageOrder) {
        mLastPageOrder = p_lastPageOrder;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String p_updateTime) {
        mUpdateTime = p_updateTime;
    }

    @Override
    public String toString() {
        // Prints every field, for log output.
        return "ImplicitBookmarkInfo{" +
                "mProductID='" + mProductID + '\'' +
                ", mContentCode='" + mContentCode + '\'' +
                ", mLastPageFilePath='" + mLastPageFilePath + '\'' +
                ", mLastPageOrder=" + mLastPageOrder +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                '}';
    }
}
