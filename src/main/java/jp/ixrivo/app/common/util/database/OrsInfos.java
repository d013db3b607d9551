/*
 * Stores ORS measurement results in a DBFlow SQLite table and converts rows to and from OrsData.
 * updateOrsData builds a row from OrsData, adds the global IP reported by ServerManager and
 * inserts it under the write lock. loadDatabase reads every row under the read lock, sorted newest
 * endDate first, and returns the first one as OrsData. deleteDb empties the table under the write
 * lock. getCreateTriggerString supplies an insert trigger that trims old rows, which keeps the row
 * count bounded. The instance lock getters let a subclass such as OrsInfos_DB substitute its own
 * locks.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.OrsData;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.content.download.DownloadRequest;

import timber.log.Timber;

/**
 * ORS計測結果履歴DBクラス.
 */
public class OrsInfos extends BaseModel {

    /** データベース読み込み用ロック */
    public static final Lock readLock = DatabaseUtility.getReadLock(OrsInfos.class);

    /** データベース書き込み用ロック */
    public static final Lock writeLock = DatabaseUtility.getWriteLock(OrsInfos.class);

    /**
     * Row number that the trimming trigger compares; neither constructor nor toOrsData reads or
     * sets it.
     */
    public long no;

    public int cdnIndex;

    public String cdnDomain;

    public Date startDate;

    public Date endDate;

    public int startNwType;

    public int endNwType;

    public long trBytes;

    public long trTime;

    public double trSpeed;

    /**
     * OrsData does not carry this field: it is filled only in updateOrsData, and toOrsData drops
     * it.
     */
    public String ipAddress;

    public OrsInfos() {
        super();
    }

    /**
     * コンストラクタ
     * @param data ORS計測結果履歴データ(nullを指定した場合は空のインスタンス)
     */
    public OrsInfos(OrsData data) {
        super();
        // Neither no nor ipAddress is copied here; updateOrsData sets ipAddress before the insert.
        if (data != null) {
            this.cdnIndex = data.getCdnIndex();
            this.cdnDomain = data.getCdnDomain();
            this.startDate = data.getStartDate();
            this.endDate = data.getEndDate();
            this.startNwType = data.getStartNwType().toInt();
            this.endNwType = data.getEndNwType().toInt();
            this.trBytes = data.getTrBytes();
            this.trTime = data.getTrTime();
            this.trSpeed = data.getTrSpeed();
        }
    }

    /**
     * Instance getters rather than the static fields, so that updateOrsData locks the table that
     * matches the runtime class; OrsInfos_DB overrides both.
     */
    public Lock getReadLock() {
        return OrsInfos.readLock;
    }

    public Lock getWriteLock() {
        return OrsInfos.writeLock;
    }

    /**
     * テーブル作成時のTRIGGERクエリを取得.
     * TableNameによって保持件数1000/100を選択.
     * @param tableName テーブル名
     * @return テーブル作成時のTRIGGERクエリ
     */
    public static String getCreateTriggerString(String tableName) {
        // The adapter's table name includes backticks (see OrsInfos_DB_Table.getTableName), so
        // they are stripped before comparing: tableName OrsInfos_DB gets 1000 and any other name
        // gets 100. For each row a, the self-join counts the rows with NO >= a.NO. With max 100
        // and rows NO 1..101, row 1 counts 101 and is deleted, which leaves the highest 100.
        int max = tableName.equals(FlowManager.getTableName(OrsInfos_DB.class).replace("`", ""))
                ? 1000
                : 100;
        // 新しい順に max 件を超えた古いレコードを挿入時に削除する
        return String.format(Locale.US,
                "CREATE TRIGGER IF NOT EXISTS trigger_%1$s AFTER INSERT ON %1$s\n BEGIN\n  DELETE FROM %1$s WHERE NO in (SELECT a.NO FROM %1$s a, %1$s b WHERE a.NO <= b.NO GROUP BY a.NO HAVING COUNT(a.NO) > %2$d);\n END;",
                tableName, max);
    }

    /**
     * DBから1件データを取得(終了日が最新のもの).
     * @return DBから取得したORSデータ(DBから取得できなければnull)
     */
    public static OrsData loadDatabase() {
        Timber.d("start loadDatabase");
        // Passing false sorts descending, so the latest endDate comes first; SQLite sorts NULL as
        // smallest, so rows without an endDate come last.
        Where<OrsInfos> from = new Select()
                .from(OrsInfos.class)
                .orderBy(OrsInfos_Table.endDate, false);

        List<OrsInfos> list;
        // Only the query runs under the read lock; the list is read afterwards without it.
        readLock.lock();
        try {
            list = from.queryList();
        } finally {
            readLock.unlock();
        }
        // An empty result yields null rather than an empty OrsData.
        if (CollectionUtility.isEmpty(list)) {
            Timber.d("end loadDatabase: Empty.");
            return null;
        }
        Timber.d("loadDatabase: size=%d", list.size());
        // Only the first, most recent row is converted; the rest of the list is discarded.
        OrsData data = list.get(0).toOrsData();
        Timber.d("end loadDatabase -> %s", data);
        return data;
    }

    /**
     * DBにデータを追加.
     * @param data 追加するORSデータ
     * @param isSaved DBに保存する(TRUE=本体, FALSE=テスト)
     * @return DB処理に成功時TRUE, 失敗時FALSE
     */
    public static boolean updateOrsData(OrsData data, boolean isSaved) {
        Timber.d("start updateOrsData(%s, %s)", data, isSaved);

        // テストデータの場合はDBを更新しない
        if (!isSaved) {
            // Reports success without touching the database.
            return true;
        }

        // プライベートアドレス対応
        // DBに、データ追加時のグローバルIPアドレスを登録しておく
        if (data == null) {
            // Apart from an exception thrown by insert, this is the only path that returns false.
            return false;
        }
        OrsInfos info = (isSaved ? new OrsInfos(data) : new OrsInfos_DB(data));
        // The IP is captured at save time, so each row records the global address in effect when
        // the measurement was stored.
        info.ipAddress = ServerManager.getInstance().getMyGlobalIp();

        // The lock is taken from the instance so that it matches the row's class.
        final Lock lock = info.getWriteLock();
        lock.lock();
        try {
            // This calls the insert override below, so a SQLException is logged, the lock is
            // released, and the exception then leaves this method.
            info.insert();
        } finally {
            lock.unlock();
        }
        Timber.d("end updateOrsData()");
        return true;
    }

    /**
     * DB全削除
     * @return 全て削除成功時TRUE, 失敗時FALSE
     */
    public static boolean deleteDb() {
        // There is no where clause, so this removes every row of the OrsInfos table.
        From<OrsInfos> delete = new Delete().from(OrsInfos.class);

        writeLock.lock();
        try {
            delete.query();
        } finally {
            writeLock.unlock();
        }
        // Returns true whenever query() completes; a failure surfaces as an exception, not as
        // false.
        return true;
    }

    /**
     * テーブルデータをORSデータに変換
     * @return 取得したテーブル データからデータを生成したORSデータのインスタンス
     */
    public OrsData toOrsData() {
        OrsData orsData = new OrsData();
        orsData.setCdnIndex(cdnIndex);
        orsData.setCdnDomain(cdnDomain);
        orsData.setStartDate(startDate);
        orsData.setEndDate(endDate);
        // The ints stored through toInt() in the constructor are mapped back to NetworkType here.
        orsData.setStartNwType(DownloadRequest.NetworkType.valueOf(startNwType));
        orsData.setEndNwType(DownloadRequest.NetworkType.valueOf(endNwType));
        orsData.setTrBytes(trBytes);
        orsData.setTrTime(trTime);
        orsData.setTrSpeed(trSpeed);
        return orsData;
    }

    /**
     * Wraps the inherited insert only to add a high-priority error log with cdnIndex, trSpeed and
     * the exception; it then rethrows the same exception, so callers still see the failure.
     */
    @Override
    public long insert() {
        try {
            return super.insert();
        } catch (SQLException e) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH,
                    ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_1801,
                    "2,%d,%f,%s",
                    cdnIndex,
                    trSpeed,
                    e);
            throw e;
        }
    }
}
