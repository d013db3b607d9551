/*
 * Maps one download queue row (session, destination path, content, priority, network type, queue,
 * status and progress) as a DBFlow model. Callers can guard these rows with the static read/write
 * lock pair; save only adds error logging. Status is stored as a string, and DownloadStatus.get
 * turns it back into an enum constant.
 */
package jp.ixrivo.app.common.util.database.old;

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

/**
 * ダウンロード情報テーブル
 */
@Deprecated
public class DownloadInfos extends BaseModel {

    /** ロックオブジェクト */
    private static final ReadWriteLock sDownloadInfoLock = new ReentrantReadWriteLock();

    /** 読み込み用ロック */
    public static final Lock readLock = sDownloadInfoLock.readLock();

    /** 書き込み用ロック */
    public static final Lock writeLock = sDownloadInfoLock.writeLock();

    /** No. */
    public long no;

    /** アカウントID */
    public String accountId;

    /** セッションID */
    public String sessionId;

    /** 保存先 */
    public String path;

    /** コンテントID */
    public String contentId;

    /** 優先度 */
    public String priority;

    /** ネットワークタイプ */
    public String networkType;

    /** オペレーション種類 */
    public String operation;

    /** Resumableであるかないか */
    public int resumable;

    /** キューの種類 */
    public String queueType;

    /** ステータス */
    public String status;

    /** 進捗率 */
    public int progress;

    /** タイトル */
    public String title;

    /** 作成日付 */
    public Date createDate;

    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // On an SQLException, logs the session ID, content ID, destination path and the
            // exception at high priority under the core component. It then rethrows the exception
            // so the caller still sees the failure.
            LogGenerate.addErrorLog(
                    PriorityType.HIGH,
                    ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_0504,
                    "2,%s,%s,%s,%s",
                    sessionId, contentId, path, e);
            throw e;
        }
    }

    @Override
    public String toString() {
        // Short form for logs, with only the number, account, session, queue type, status and
        // progress. dumpString prints every field.
        return "{" + no + ": " + accountId + ", " + sessionId + ", " + queueType + ", " + status + ", " + progress
                + "}";
    }

    public String dumpString() {
        // Prints all fields in declaration order, quoting strings but not the numbers or the date.
        // A null string appears as 'null' inside the quotes.
        return "DownloadInfos{" +
                "no=" + no +
                ", accountId='" + accountId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", path='" + path + '\'' +
                ", contentId='" + contentId + '\'' +
                ", priority='" + priority + '\'' +
                ", networkType='" + networkType + '\'' +
                ", operation='" + operation + '\'' +
                ", resumable=" + resumable +
                ", queueType='" + queueType + '\'' +
                ", status='" + status + '\'' +
                ", progress=" + progress +
                ", title='" + title + '\'' +
                ", createDate=" + createDate +
                '}';
    }


    /**
     * ダウンロードステータス定義
     */
    public enum DownloadStatus {
        /** 不明 */
        UNKNOWN,
        /** 待機 */
        WAIT,
        /** キューイング済 */
        QUEUED,
        /** ダウンロード中 */
        DOWNLOADING,
        /** 中断 */
        PAUSED,
        /** 完了 */
        DONE,
        /** 失敗 */
        ERROR,
        /** ダウンロード停止 */
        STOP,
        /** 解凍中 */
        EXTRACTING;

        /**
         * 定数定義値を取得します。
         *
         * @param value テーブル保存値
         * @return ダウンロードステータス
         */
        public static DownloadStatus get(final String value) {
            // Matching is exact and case-sensitive: "DONE" gives DONE, while "done" or any
            // undefined text gives UNKNOWN. A null value is not covered by the catch, because
            // valueOf throws NullPointerException for null.
            try {
                return valueOf(value);
            } catch (IllegalArgumentException ignore) {
                // 値未定義の場合は、UNKNOWNとする
                return UNKNOWN;
            }
        }
    }
}
