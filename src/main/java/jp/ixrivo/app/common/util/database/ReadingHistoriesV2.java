/*
 * Holds one reading-history row in a table keyed by an auto-incremented number, so repeated
 * entries for the same account and product are stored as separate rows. save is overridden to log
 * a failure with the account, product and segment ids, then pass the exception on. toString lists
 * the column values. The static read and write locks at the end come from DatabaseUtility, keyed
 * by this class.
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

/**
 * 閲覧履歴テーブル
 */
@Table(database = MwDatabase.class, allFields = true)
public class ReadingHistoriesV2 extends BaseModel
{
    /** 順番 */
    @PrimaryKey(autoincrement = true)
    public long no;

    /** アカウントID */
    @Column
    public String accountId;

    /** 記事フラグ */
    @Column
    public boolean isArticle;

    /** 作品ID */
    @Column
    public String productId;

    /** 話識別ID */
    @Column
    public String productSegmentId;

    /** リビジョン */
    @Column
    public String revision;

    /** 説明1 */
    @Column
    public String desc1;

    /** 説明2 */
    @Column
    public String desc2;

    /** 最新PV日時 */
    @Column
    public String latestPvDate;

    /** キー情報 */
    @Column
    public String keyIdString;

    /** 予約項目1 */
    @Column
    public String rsv1;

    /** 予約項目2 */
    @Column
    public String rsv2;

    /** 予約項目3 */
    @Column
    public String rsv3;

    /** 予約項目4 */
    @Column
    public String rsv4;

    /** 予約項目5 */
    @Column
    public String rsv5;

    /** 開始時間 */
    @Column
    @Deprecated
    public Date startTime;

    /** 終了時間 */
    @Column
    @Deprecated
    public Date stopTime;

    /** コンテンツタイプ */
    @Column
    public int contentType;

    /** 話No. */
    @Column
    public String segmentNo;

    /** サブ画面での作品追加かどうかの判別フィールド **/
    @Column
    public boolean isSub;

    /**
     * テーブルの保存に失敗した場合、ログを詰める。
     */
    @Override
    public boolean save() {
        // Only android.database.SQLException is caught; any other exception from super.save()
        // passes through without a log entry.
        try {
            return super.save();
        } catch (SQLException e) {
            // The %s slots of the pattern take accountId, productId, productSegmentId and the
            // exception, in that order.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_0702, "2,%s,%s,%s,%s",
                    this.accountId, this.productId, this.productSegmentId, e);
            // Rethrows the same exception so callers still see the failure; logging does not turn
            // it into a false return.
            throw e;
        }
    }

    @Override
    public String toString() {
        // Lists every column except the deprecated startTime and stopTime; contentType and isSub
        // are printed inside quotes even though they are not strings.
        return "ReadingHistoriesV2{" +
                "no=" + no +
                ", accountId='" + accountId + '\'' +
                ", isArticle=" + isArticle +
                ", productId='" + productId + '\'' +
                ", productSegmentId='" + productSegmentId + '\'' +
                ", revision='" + revision + '\'' +
                ", desc1='" + desc1 + '\'' +
                ", desc2='" + desc2 + '\'' +
                ", latestPvDate='" + latestPvDate + '\'' +
                ", keyIdString='" + keyIdString + '\'' +
                ", rsv1='" + rsv1 + '\'' +
                ", rsv2='" + rsv2 + '\'' +
                ", rsv3='" + rsv3 + '\'' +
                ", rsv4='" + rsv4 + '\'' +
                ", rsv5='" + rsv5 + '\'' +
                ", contentType='" + contentType + '\'' +
                ", segmentNo='" + segmentNo + '\'' +
                ", isSub='" + isSub + '\'' +
                '}';
    }

    /** 読み取りロック */
    @SuppressWarnings("deprecation")
    public static final Lock readLock = DatabaseUtility.getReadLock(ReadingHistoriesV2.class);

    /** 書き込みロック */
    @SuppressWarnings("deprecation")
    public static final Lock writeLock = DatabaseUtility.getWriteLock(ReadingHistoriesV2.class);
}
