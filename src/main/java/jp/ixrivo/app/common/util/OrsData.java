/*
 * Holds measurements for one download: the CDN index and domain that served it, the start and end
 * times, the network type at each end, the bytes moved, the elapsed time and the speed. Callers
 * fill the fields through setters, then call updateTrTime before updateTrSpeed, because the speed
 * is computed from the stored time. clone returns a shallow copy, so the Date objects are shared
 * with the original.
 */
package jp.ixrivo.app.common.util;

import java.util.Date;
import java.util.Locale;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/**
 * ORS のダウンロード情報
 */
public class OrsData implements Cloneable {
    private int mCdnIndex;
    private String mCdnDomain;
    private Date mStartDate;
    private Date mEndDate;
    private DownloadRequest.NetworkType mStartNwType;
    private DownloadRequest.NetworkType mEndNwType;
    private long mTrBytes = 0L;
    private long mTrTime = 0L;
    private double mTrSpeed = 0.0;
    public double getTrSpeed() {
        return mTrSpeed;
    }

    public void setTrSpeed(double trSpeed) {
        this.mTrSpeed = trSpeed;
    }

    public int getCdnIndex() {
        return mCdnIndex;
    }

    public void setCdnIndex(int cdnIndex) {
        this.mCdnIndex = cdnIndex;
    }

    public String getCdnDomain() {
        return mCdnDomain;
    }

    public void setCdnDomain(String cdnDomain) {
        this.mCdnDomain = cdnDomain;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Date startDate) {
        this.mStartDate = startDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        this.mEndDate = endDate;
    }

    public DownloadRequest.NetworkType getStartNwType() {
        return mStartNwType;
    }

    public void setStartNwType(DownloadRequest.NetworkType startNwType) {
        this.mStartNwType = startNwType;
    }

    public DownloadRequest.NetworkType getEndNwType() {
        return mEndNwType;
    }

    public void setEndNwType(DownloadRequest.NetworkType endNwType) {
        this.mEndNwType = endNwType;
    }

    public long getTrBytes() {
        return mTrBytes;
    }

    public void setTrBytes(long trBytes) {
        this.mTrBytes = trBytes;
    }

    public long getTrTime() {
        return mTrTime;
    }

    public void setTrTime(long trTime) {
        this.mTrTime = trTime;
    }

    /**
     * Leaves mTrTime unchanged when either date is missing. Otherwise it sets mTrTime to the
     * milliseconds between start and end, which is negative if the end comes before the start.
     */
    public void updateTrTime() {
        if (mStartDate != null && mEndDate != null) {
            mTrTime = mEndDate.getTime() - mStartDate.getTime();
        }
    }

    /**
     * Speed is in bytes per second: 5,000,000 bytes over an mTrTime of 2,000 ms gives 5,000,000 /
     * 2.0 = 2,500,000. A zero or negative time leaves the previous speed in place and avoids a
     * division by zero.
     */
    public void updateTrSpeed() {
        if (mTrTime > 0L) {
            mTrSpeed = (double)mTrBytes / ((double)mTrTime / 1000.0);
        }
    }

    /**
     * The class implements Cloneable, so this exception does not occur in practice. It is rethrown
     * unchecked so callers need no try block.
     */
    @Override
    protected OrsData clone() {
        try {
            return (OrsData)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The speed is printed with three decimals under Locale.US, so the decimal separator is always
     * a dot; index 2 with speed 1234.5 gives {'2' [start-end]: 1234.500}.
     */
    @Override
    public String toString() {
        return "{'" + mCdnIndex + "' [" + mStartNwType + "-" + mEndNwType + "]: "
                + String.format(Locale.US, "%.3f", mTrSpeed) + "}";
    }
}
