/*
 * Holds one download record as a DBFlow model whose fields map one to one onto columns of the
 * DownloadInfos table through DownloadInfos$Adapter. A single static read/write lock pair, shared
 * by every instance, is exposed for callers to guard access; save itself does not take it. save
 * wraps the framework save with error logging. DownloadStatus turns a stored status string into an
 * enum, and toString and dumpString give short and full text forms.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

public class DownloadInfos extends BaseModel {
    /**
     * Static, so one lock covers all instances: a holder of writeLock excludes every holder of
     * readLock, whichever record they touch.
     */
    private static final ReadWriteLock sDownloadInfoLock = new ReentrantReadWriteLock();
    public static final Lock readLock = sDownloadInfoLock.readLock();
    public static final Lock writeLock = sDownloadInfoLock.writeLock();

    /**
     * Row key, 0 on a new instance until updateAutoIncrement stores the id of the inserted row.
     */
    public long no;

    public String accountId;

    public String sessionId;

    public String path;

    public String contentId;

    public String priority;

    public String networkType;

    public String operation;

    public int resumable;

    public String queueType;

    public String status;

    public int progress;

    public String title;

    /**
     * Stored as a long through the Date type converter; may be null, which is written as NULL.
     */
    public Date createDate;

    /**
     * On SQLException, the session, content, path and the exception are logged at high priority.
     * The same exception is then rethrown so the caller still sees the failure; any other
     * exception passes through without being logged.
     */
    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0504,
                    "2,%s,%s,%s,%s",
                    sessionId,
                    contentId,
                    path,
                    e);
            throw e;
        }
    }

    public enum DownloadStatus {
        UNKNOWN, WAIT, QUEUED, DOWNLOADING, PAUSED, DONE, ERROR, STOP, EXTRACTING;

        /**
         * Maps a stored status string to a constant by exact, case-sensitive name: "PAUSED" gives
         * PAUSED, while "paused" or an unknown name gives UNKNOWN. Enum.valueOf throws
         * NullPointerException for a null name, which this catch does not handle.
         */
        public static DownloadStatus get(String value) {
            try {
                return DownloadStatus.valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Short form showing only key, accountId, sessionId, queue, status and progress; dumpString
     * gives every field.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(no);
        sb.append(": ");
        sb.append(accountId);
        sb.append(", ");
        sb.append(sessionId);
        sb.append(", ");
        sb.append(queueType);
        sb.append(", ");
        sb.append(status);
        sb.append(", ");
        sb.append(progress);
        sb.append("}");

        return sb.toString();
    }

    public String dumpString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DownloadInfos{");
        sb.append("no=").append(no);
        sb.append(", accountId='").append(accountId).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", contentId='").append(contentId).append('\'');
        sb.append(", priority='").append(priority).append('\'');
        sb.append(", networkType='").append(networkType).append('\'');
        sb.append(", operation='").append(operation).append('\'');
        sb.append(", resumable=").append(resumable);
        sb.append(", queueType='").append(queueType).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", progress=").append(progress);
        sb.append(", title='").append(title).append('\'');
        sb.append(", createDate=").append(createDate);
        sb.append('}');
        return sb.toString();
    }
}
