/*
 * Plain data holder for a product ID, content code, page file path, page order and a nullable
 * finished flag. The mapper fills it through the no-argument constructor plus setters; other code
 * can use the full constructor.
 */
package jp.ixrivo.app.common.bookmark;

public class LastPageInfoV2 {
    /**
     * These names equal the literal JSON keys the mapper reads and writes, but the mapper does not
     * use these constants, so changing one here does not change the mapper.
     */
    public static final String FIELD_PRODUCT_ID = "ProductID";
    public static final String FIELD_CONTENT_CODE = "ContentCode";
    public static final String FIELD_LAST_PAGE_FILE_PATH = "LastPageFilePath";
    public static final String FIELD_LAST_PAGE_ORDER = "LastPageOrder";
    public static final String FIELD_IS_FINISHED_READING = "IsFinishedReading";

    private String mProductID;
    private String mContentCode;
    private String mLastPageFilePath;
    /**
     * Defaults to 0 when no order is set or parsed.
     */
    private int    mLastPageOrder;
    /**
     * Boxed so it can be null when the key was absent or JSON null; the full constructor always
     * sets it non-null by autoboxing.
     */
    private Boolean mIsFinishedReading;

    public LastPageInfoV2(String productId, String contentCode, String lastPageFilePath,
                          int lastPageOrder, boolean isFinishedReading) {
        mProductID = productId;
        mContentCode = contentCode;
        mLastPageFilePath = lastPageFilePath;
        mLastPageOrder = lastPageOrder;
        mIsFinishedReading = isFinishedReading;
    }
    /**
     * Leaves every field at its default so the mapper can fill it through the setters.
     */
    public LastPageInfoV2() {
    }

    public String getProductID() {
        return mProductID;
    }

    public void setProductID(String productID) {
        mProductID = productID;
    }

    public String getContentCode() {
        return mContentCode;
    }

    public void setContentCode(String contentCode) {
        mContentCode = contentCode;
    }

    public String getLastPageFilePath() {
        return mLastPageFilePath;
    }

    public void setLastPageFilePath(String lastPageFilePath) {
        mLastPageFilePath = lastPageFilePath;
    }

    public int getLastPageOrder() {
        return mLastPageOrder;
    }

    public void setLastPageOrder(int lastPageOrder) {
        mLastPageOrder = lastPageOrder;
    }

    public Boolean getIsFinishedReading() {
        return mIsFinishedReading;
    }

    public void setIsFinishedReading(Boolean isFinishedReading) {
        mIsFinishedReading = isFinishedReading;
    }

    @Override
    public String toString() {
        return "LastPageInfoV2{" +
                "mProductID='" + mProductID + '\'' +
                ", mContentCode='" + mContentCode + '\'' +
                ", mLastPageFilePath='" + mLastPageFilePath + '\'' +
                ", mLastPageOrder=" + mLastPageOrder +
                ", mIsFinishedReading=" + mIsFinishedReading +
                '}';
    }
}
