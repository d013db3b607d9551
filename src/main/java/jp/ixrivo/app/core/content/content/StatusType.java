/*
 * A set of status flags that are all false on construction; all() returns an instance with every
 * flag true, and toString lists each flag's value.
 */
package jp.ixrivo.app.core.content.content;

/**
 * ステータス種別を管理.
 *
 */
public class StatusType {
    /**
     * Public mutable fields with no accessors, so callers switch on the flags they need directly
     * and can combine them freely.
     */
    public boolean mDeliveryDeadline = false;
    public boolean mNotPay = false;
    public boolean mPay = false;
    public boolean mPurchaseStatus = false;
    public boolean mReadingStatus = false;
    public boolean mDownloadStatus = false;
    public boolean mContentType = false;
    public boolean mFavoriteStatus = false;
    public boolean mInterestStatus = false;
    public boolean mRatingStatus = false;
    public boolean mFreeProductStatus = false;

    /**
     * Builds a new instance on each call, so callers can clear individual flags without affecting
     * anyone else.
     */
    public static StatusType all(){
        StatusType type = new StatusType();
        type.mDeliveryDeadline = true;
        type.mNotPay = true;
        type.mPay = true;
        type.mPurchaseStatus = true;
        type.mReadingStatus = true;
        type.mDownloadStatus = true;
        type.mContentType = true;
        type.mFavoriteStatus = true;
        type.mInterestStatus = true;
        type.mRatingStatus = true;
        type.mFreeProductStatus = true;
        return type;
    }

    @Override
    public String toString() {
        return "StatusType{" +
                "mDeliveryDeadline=" + mDeliveryDeadline +
                ", mNotPay=" + mNotPay +
                ", mPay=" + mPay +
                ", mPurchaseStatus=" + mPurchaseStatus +
                ", mReadingStatus=" + mReadingStatus +
                ", mDownloadStatus=" + mDownloadStatus +
                ", mContentType=" + mContentType +
                ", mFavoriteStatus=" + mFavoriteStatus +
                ", mInterestStatus=" + mInterestStatus +
                ", mRatingStatus=" + mRatingStatus +
                ", mFreeProductStatus=" + mFreeProductStatus +
                '}';
    }
}
