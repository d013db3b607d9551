package jp.ixrivo.app.common.archive;

import android.database.SQLException;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.Archive;
import jp.ixrivo.app.common.util.database.Archive_Table;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * 退避管理.
 */
public class ArchiveManager {

    /**
     * Keyed by "<accountId>-<productFp>", so entries for several accounts can coexist. For
     * example, account "A1" and product "p/x" give the key "A1-p/x".
     */
    private static ConcurrentHashMap<String, Archive> sMemory;
    /**
     * Set by the first loadData call and reset only when that load fails, so later calls skip
     * the reload.
     */
    private static AtomicBoolean sIsLoadData = new AtomicBoolean(false);

    static {
        sMemory = new ConcurrentHashMap<>();
    }

    private ArchiveManager() {

    }

    /**
     * データ追加.
     *
     * @param productFp      商品ファイルパス.
     * @param archiveFlag    退避フラグ
     * @param updateTime     更新日時
     * @param richOwnedModel 商品情報. null でなければ所有情報も退避情報で更新します。
     */
    public static void addData(String productFp, String archiveFlag, String updateTime, Product richOwnedModel) {
        Timber.d("start. (productFp=%s, archiveFlag=%s, updateTime=%s)", productFp, archiveFlag, updateTime);
        // 保存.
        Archive archive = new Archive(SessionUtility.getAccountIdForDatabase(), productFp);
        // A null archive flag is stored as "0".
        archive.archiveFlag = StringUtility.defaultString(archiveFlag, "0");
        archive.updateTime = StringUtility.defaultString(updateTime);

        try {
            archive.save();
            Timber.d("save to success.");
        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
            // On a failed save, neither the memory map nor the owned-product cache is updated.
            // Memory therefore never gets a row that failed to save.
            return;
        }
        // メモリ格納
        String key = createUniqueKey(productFp);
        sMemory.put(key, archive);

        // Cacheをアップデート
        if (null != richOwnedModel) {
            RichOwnedManagerV2.getInstance().updateDataWithArchive(richOwnedModel);
        }
    }

    /**
     * データ取得.
     *
     * @param productFp 商品ファイルパス.
     * @return 退避情報、未存在の場合は null.
     */
    public static Archive getData(String productFp) {
        Timber.d("start. (productFp=%s)", productFp);
        // メモリ確認
        String key = createUniqueKey(productFp);
        if (!sMemory.containsKey(key)) {
            Timber.d("memory is not exist.");
            return null;
        }
        // メモリ取得
        return sMemory.get(key);
    }

    /**
     * DB、メモリ全削除.
     *
     * @param isLock DB ロックを行うかどうか.
     *  ＊true ...書き込みロック.
     *  ＊false... ロックなし.
     */
    public static void removeData(boolean isLock) {
        Timber.d("start.");
        // 全削除
        try {
            if (isLock) {
                Archive.WRITE_LOCK.lock();
            }
            // Deletes only the current account's rows. The removal below likewise drops only
            // that account's cached entries.
            new Delete().from(Archive.class)
                    .where(Archive_Table.account_id.eq(SessionUtility.getAccountIdForDatabase()))
                    .query();
            Timber.d("delete to success.");
        } catch (SQLException e) {
            Timber.e(e, "delete to failed.");
            // On a failed delete, memory is kept as it was, matching the rows still in the
            // database.
            return;
        } finally {
            if (isLock) {
                Archive.WRITE_LOCK.unlock();
            }
        }

        // メモリ削除
        String accountId = SessionUtility.getAccountIdForDatabase();
        for (Iterator<Archive> it = sMemory.values().iterator(); it.hasNext(); ) {
            if (TextUtils.equals(accountId, it.next().accountId)) {
                it.remove();
            }
        }
    }

    /**
     * 存在確認
     *
     * @return データの存在判定を返します。
     * true.... データあり
     * false... データなし
     */
    public static boolean hasData() {
        Timber.d("start.");
        String accountId = SessionUtility.getAccountIdForDatabase();
        for (Archive archive : sMemory.values()) {
            if (TextUtils.equals(accountId, archive.accountId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Archive データの読み込み.
     */
    public static void loadData() {
        Timber.d("start.");

        // getAndSet checks and sets the flag in one atomic step, so only one caller performs the
        // load. The flag is set before the query runs and cleared if the load fails, so a
        // failed load is retried on the next call.
        if (sIsLoadData.getAndSet(true)) {
            Timber.d("skip.");
            return;
        }

        // すでに取得ずみの場合は、メモリ初期化
        if (!sMemory.isEmpty()) {
            Timber.d("initialize memory.");
            sMemory.clear();
        }

        List<Archive> list;

        try {
            Archive.READ_LOCK.lock();

            // Archive 全データ取得
            list = new Select().from(Archive.class).queryList();

            // メモリにセット
            for (Archive archive : list) {
                // The query reads rows for all accounts, so each key uses the row's own accountId,
                // not the session's.
                String key = createUniqueKey(archive.accountId, archive.productFp);
                sMemory.put(key, archive);
            }
            Timber.d("load data to success.");
        } catch (SQLException e) {
            Timber.e(e, "load data to failed.");
            sIsLoadData.set(false);
        } finally {
            Archive.READ_LOCK.unlock();
        }
    }

    /**
     * (account_id + "-" + product_fp)で格納.
     */
    public static String createUniqueKey(String productFp) {
        // Uses the current session's account. After an account switch, keys built here do not
        // match the previous account's entries.
        return SessionUtility.getAccountIdForDatabase() + "-" + productFp;
    }

    public static String createUniqueKey(String accountId, String productFp) {
        return accountId + "-" + productFp;
    }
}
