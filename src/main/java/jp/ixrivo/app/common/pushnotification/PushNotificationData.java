/*
 * Holds the data part of one push notification: fifteen string values read from fixed keys of an
 * Android Bundle, plus a flag for whether the app was in the foreground when it arrived. The
 * package-private constructor copies every value once. The class has no setters, so an instance
 * does not change after construction. Getters expose each field, and toString renders all of them
 * in a single string.
 */
package jp.ixrivo.app.common.pushnotification;

import android.os.Bundle;

/**
 * プッシュ通知のデータ部を保持します。
 */
public class PushNotificationData {

    private String mType;
    private String mCall;
    private String mLid;
    private String mTid;
    private String mCid;
    private String mAid;
    private String mPid;
    private String mP2d;
    private String mC2d;
    private String mSno;
    private String mBrowserType;
    private String mUrl;
    private String mSm;
    private String mQs;
    private String mPreview;

    private boolean mIsForeground;

    /**
     * Bundle.getString returns null for a missing key or a non-string value, so any field may be
     * null. Callers must null-check before use.
     */
    PushNotificationData(Bundle payload, boolean isForeground) {

        mType = payload.getString("type");
        mCall = payload.getString("call");
        mLid = payload.getString("lid");
        mTid = payload.getString("tid");
        mCid = payload.getString("cid");
        mAid = payload.getString("aid");
        mPid = payload.getString("pid");
        mP2d = payload.getString("p2d");
        mC2d = payload.getString("c2d");
        mSno = payload.getString("sno");
        // The payload key is the short form "bt", unlike the other keys, which match their field
        // names.
        mBrowserType = payload.getString("bt");
        mUrl = payload.getString("url");
        mSm = payload.getString("sm");
        mQs = payload.getString("qs");
        mPreview = payload.getString("preview");

        // Supplied by the caller rather than the payload, so the same payload can produce
        // instances that differ only in this flag.
        mIsForeground = isForeground;
    }

    public String getType() {
        return mType;
    }

    public String getCall() {
        return mCall;
    }

    public String getCid() {
        return mCid;
    }

    public String getAid() {
        return mAid;
    }

    public String getPid() {
        return mPid;
    }

    public String getP2d() {
        return mP2d;
    }

    public String getC2d() {
        return mC2d;
    }

    public String getSno() {
        return mSno;
    }

    public String getLid() {
        return mLid;
    }

    public String getTid() {
        return mTid;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSm() {
        return mSm;
    }

    public String getQs() {
        return mQs;
    }

    public String getPreview() {
        return mPreview;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public String getBrowserType() {
        return mBrowserType;
    }

    /**
     * Includes every field, including nulls (printed as null) and the foreground flag, so one log
     * line shows the whole payload.
     */
    @Override
    public String toString() {
        return "PushNotificationData{" +
                "mType='" + mType + '\'' +
                ", mCall='" + mCall + '\'' +
                ", mLid='" + mLid + '\'' +
                ", mTid='" + mTid + '\'' +
                ", mCid='" + mCid + '\'' +
                ", mAid='" + mAid + '\'' +
                ", mPid='" + mPid + '\'' +
                ", mP2d='" + mP2d + '\'' +
                ", mC2d='" + mC2d + '\'' +
                ", mSno='" + mSno + '\'' +
                ", mBrowserType='" + mBrowserType + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mSm='" + mSm + '\'' +
                ", mQs='" + mQs + '\'' +
                ", mPreview='" + mPreview + '\'' +
                ", mIsForeground=" + mIsForeground +
                '}';
    }
}
