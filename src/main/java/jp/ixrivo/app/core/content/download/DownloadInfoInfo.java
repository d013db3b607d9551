/*
 * Collects the values of one download record through setters and turns them into a DownloadInfosV2
 * record in one step. Callers set the fields they know and then call toRecord. There are no
 * getters, so the record is the only way the values leave this object.
 */
package jp.ixrivo.app.core.content.download;

import java.util.Date;

import jp.ixrivo.app.common.util.database.DownloadInfosV2;

/**
 * ダウンロード情報 ({@link DownloadInfosV2} の1レコード分) を保持するクラス。
 */
public class DownloadInfoInfo {

    /**
     * Each field keeps Java's default (0, or null for objects) until its setter is called, and
     * toRecord copies that default into the record as well.
     */
    private long mNo;
    private String mAccountId;
    private String mSessionId;
    private String mPath;
    private String mProductId;
    private String mPriority;
    private String mNetworkType;
    private String mOperation;
    private int mResumable;
    private String mQueueType;
    private String mStatus;
    private int mProgress;
    private String mTitle;
    /**
     * Only the reference is kept, so the Date is shared with the caller and with every record
     * built from this object.
     */
    private Date mCreateDate;
    private int mContentType;
    private String mSegmentNo;

    public void setNo(long no) {
        mNo = no;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setPriority(String priority) {
        mPriority = priority;
    }

    public void setNetworkType(String networkType) {
        mNetworkType = networkType;
    }

    public void setOperation(String operation) {
        mOperation = operation;
    }

    public void setResumable(int resumable) {
        mResumable = resumable;
    }

    public void setQueueType(String queueType) {
        mQueueType = queueType;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setCreateDate(Date createDate) {
        mCreateDate = createDate;
    }

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    public void setSegmentNo(String segmentNo) {
        mSegmentNo = segmentNo;
    }

    /**
     * データベース保存用のレコードを作成する。
     * storageType は設定しない (レコードの既定値のまま)。
     *
     * @return データベース保存用レコード
     */
    public DownloadInfosV2 toRecord() {
        // Every call builds a new record, so one object can produce several records. Setter calls
        // made afterwards do not reach records that are already built.
        DownloadInfosV2 record = new DownloadInfosV2();
        record.no = mNo;
        record.accountId = mAccountId;
        record.sessionId = mSessionId;
        record.path = mPath;
        record.productId = mProductId;
        record.priority = mPriority;
        record.networkType = mNetworkType;
        record.operation = mOperation;
        record.resumable = mResumable;
        record.queueType = mQueueType;
        record.status = mStatus;
        record.progress = mProgress;
        record.title = mTitle;
        record.createDate = mCreateDate;
        record.contentType = mContentType;
        record.segmentNo = mSegmentNo;
        return record;
    }
}
