/*
 * Defines the DownloadInfosV2 table in MwDatabase as a DBFlow model whose public fields map to
 * columns, with no as the autoincrement key. Static locks obtained from DatabaseUtility for this
 * class guard access: DownloadInfoAccess takes readLock for queries and writeLock for updates and
 * deletes. The readLock() and writeLock() methods hand out AutoCloseableLock objects from the same
 * utility. save() logs SQL failures before rethrowing them, and DownloadStatus turns the stored
 * status strings back into enum values.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.AutoCloseableLock;

@Table(database = MwDatabase.class)
public class DownloadInfosV2 extends BaseModel {

    // For read
    public static final Lock readLock = DatabaseUtility.getReadLock(DownloadInfosV2.class);
    // For create/update/delete
    public static final Lock writeLock = DatabaseUtility.getWriteLock(DownloadInfosV2.class);

    /**
     * The database assigns this key on insert; no other column carries a uniqueness constraint.
     */
    @PrimaryKey(autoincrement = true)
    public long no;
    @Column
    public String accountId;
    @Column
    public String sessionId;
    @Column
    public String path;
    @Column
    public String productId;
    @Column
    public String priority;
    @Column
    public String networkType;
    @Column
    public String operation;
    @Column
    public int resumable;
    @Column
    public String queueType;
    /**
     * Holds a DownloadStatus name as a string, as written by DownloadInfoAccess.Builder.setStatus.
     */
    @Column
    public String status;
    @Column
    public int progress;
    @Column
    public String title;
    @Column
    public Date createDate;
    // コンテンツタイプ
    @Column
    public int contentType;
    // セグメントID
    @Column
    public String segmentNo;
    // 保存先ストレージ種別
    @Column
    public int storageType;

    /**
     * Fetched from DatabaseUtility on each call, unlike the static readLock field.
     */
    public static AutoCloseableLock readLock() {
        return DatabaseUtility.readLock(DownloadInfosV2.class);
    }

    public static AutoCloseableLock writeLock() {
        return DatabaseUtility.writeLock(DownloadInfosV2.class);
    }

    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // Logs under NO_0504 with the session, product and path that identify the row, then
            // rethrows so that callers still see the failure.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_0504, "2,%s,%s,%s,%s",
                    new Object[]{sessionId, productId, path, e});
            throw e;
        }
    }

    @Override
    public String toString() {
        // A short form holding the key, account, session, queue, status and progress; dumpString
        // lists every column.
        return "{" + no + ": " + accountId + ", " + sessionId + ", " + queueType + ", " + status + ", " + progress + "}";
    }

    public String dumpString() {
        return "DownloadInfosV2{" +
                "no=" + no +
                ", accountId='" + accountId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", path='" + path + '\'' +
                ", productId='" + productId + '\'' +
                ", priority='" + priority + '\'' +
                ", networkType='" + networkType + '\'' +
                ", operation='" + operation + '\'' +
                ", resumable=" + resumable +
                ", queueType='" + queueType + '\'' +
                ", status='" + status + '\'' +
                ", progress=" + progress +
                ", title='" + title + '\'' +
                ", createDate=" + createDate +
                ", contentType=" + contentType +
                ", segmentNo='" + segmentNo + '\'' +
                ", storageType=" + storageType +
                '}';
    }

    public enum DownloadStatus {
        UNKNOWN,
        WAIT,
        QUEUED,
        DOWNLOADING,
        PAUSED,
        DONE,
        ERROR,
        STOP,
        EXTRACTING;

        public static DownloadStatus get(String value) {
            try {
                // valueOf needs an exact, case-sensitive constant name, so any other string, such
                // as "done", maps to UNKNOWN instead of throwing.
                return DownloadStatus.valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }
}
