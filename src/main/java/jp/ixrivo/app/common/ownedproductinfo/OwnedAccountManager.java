/*
 * Reads and writes the OwnedAccount table, whose rows are keyed by the session's database account
 * id plus a product's id, content type and segment number, and keeps the RichOwnedManagerV2 cache
 * in step after updates and full deletes. Reads take OwnedAccount.READ_LOCK and writes take
 * WRITE_LOCK, and several methods take a flag that lets a caller already guarding the table skip
 * the lock. Query errors are caught and logged, never thrown, and become a null, false or empty
 * result or an early return. updateData and getDataFromRichOwned build rows from the RichOwned
 * cache instead of querying the table.
 */
package jp.ixrivo.app.common.ownedproductinfo;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.OwnedAccount;
import jp.ixrivo.app.common.util.database.OwnedAccount_Table;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbProductsInfo;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

public class OwnedAccountManager {
    private OwnedAccountManager() { }

    /**
     * Reports whether the current session's account has any row, with three outcomes: TRUE or
     * FALSE from the count, or null when the query throws SQLException. Callers that unbox the
     * result must check for null first. It always takes the read lock, and finally releases it on
     * the error path too.
     */
    public static Boolean hasData() {
        OwnedAccount.READ_LOCK.lock();

        try {
            final boolean hasData = SQLite.selectCountOf()
                    .from(OwnedAccount.class)
                    .where(OwnedAccount_Table.account_id.eq(SessionUtility.getAccountIdForDatabase()))
                    .hasData();
            Timber.d("check to success.");
            return hasData;

        } catch (SQLException e) {
            Timber.e(e, "check to failed.");
            return null;

        } finally {
            OwnedAccount.READ_LOCK.unlock();
        }
    }

    /**
     * Checks for the one row matching the session account and the product's three-part key. A
     * SQLException yields false, so callers cannot tell a failed query from a missing row. The
     * same flag decides both lock and unlock, so the two stay paired.
     */
    public static boolean hasData(final Product product, final boolean isRequiredLockProcess) {
        Timber.d("start. (product=%s)", product);
        try {
            if (isRequiredLockProcess) {
                OwnedAccount.READ_LOCK.lock();
            }

            final boolean hasData = SQLite.selectCountOf()
                    .from(OwnedAccount.class)
                    .where(OwnedAccount_Table.account_id.eq(SessionUtility.getAccountIdForDatabase()))
                    .and(OwnedAccount_Table.product_id.eq(product.getProductId()))
                    .and(OwnedAccount_Table.content_type.eq(product.getContentTypeInt()))
                    .and(OwnedAccount_Table.segment_no.eq(product.getSegmentNo()))
                    .hasData();
            Timber.d("check to success.");
            return hasData;

        } catch (SQLException e) {
            Timber.e(e, "check to failed.");
            return false;

        } finally {
            if (isRequiredLockProcess) {
                OwnedAccount.READ_LOCK.unlock();
            }
        }
    }

    // RichOwnedのメタ情報をもとに1つモデルを生成する
    /**
     * {@link RichOwnedProductInfo}のメタ情報から
     * {@link OwnedAccount}のアカウント保有情報を1つ構築しデータベースへ保存する。
     *
     * @param product       対象となる{@link Product}のオブジェクト
     * @param richOwned     保存する{@link RichOwnedProductInfo}のオブジェクト
     */
    public static void addDataWithShared(
            Product product,
            RichOwnedProductInfo richOwned
    ) {
        Timber.d("start. (richOwned=%s)", richOwned);

        final OwnedAccount tableModel = new OwnedAccount(SessionUtility.getAccountIdForDatabase(),
                product.getProductId(), product.getContentTypeInt(), product.getSegmentNo());
        // A missing archive flag is stored as "0", and deleteFlag is always written as "0"
        // whatever the RichOwned data holds. The other text fields go through defaultString, so
        // the table does not receive null for them.
        tableModel.archiveFlag = StringUtility.defaultString(richOwned.getArchiveFlag(), "0");
        tableModel.deleteFlag = "0";
        tableModel.productFp = StringUtility.defaultString(richOwned.getProductFp());
        tableModel.updateTime = StringUtility.defaultString(richOwned.getUpdateTime());
        tableModel.createTime = StringUtility.defaultString(richOwned.getCreateTime());
        // Saved without taking WRITE_LOCK, so any locking is left to the caller.
        saveRecord(tableModel, false);
    }

    /**
     * COADB DBにあるデータからOwnedAccountデータモデルを生成する.
     *
     * @param model COADBのサービス商品モデル
     *
     * @return OwnedAccountデータモデル
     */
    public static OwnedAccount createModelWithCoaDb(final CoaDbProductsInfo model) {
        Timber.d("start.");

        // The Product is built from the product id and content code only to derive the content
        // type and segment number for the key. The account id comes from the COADB model, not the
        // current session. Nothing is saved here; the caller must persist the returned model.
        final Product product = new Product(model.getProductId(), model.getContentCode());
        final OwnedAccount tableModel = new OwnedAccount(model.getAccountId(), product.getProductId(),
                product.getContentTypeInt(), product.getSegmentNo());
        tableModel.archiveFlag = StringUtility.defaultString(model.getArchiveFlag(), "0");
        tableModel.deleteFlag = StringUtility.defaultString(model.getDeleteFlag(), "0");
        tableModel.productFp = StringUtility.defaultString(model.getProducFp());
        tableModel.fragmentKey = StringUtility.defaultString(model.getFragmentKey());
        tableModel.updateTime = StringUtility.defaultString(model.getUpdateTime());
        tableModel.createTime = StringUtility.defaultString(model.getCreateTime());
        return tableModel;
    }

    /**
     * 指定したキーのデータを更新する。
     *
     * @param product 検索対象となるProductのオブジェクト
     * @param archiveFlag アーカイブフラグ
     * @param updateTime データの最終更新日時
     * @param shouldLock ロック機構に関わる処理の有無
     */
    public static void updateData(
            Product product,
            String archiveFlag,
            String updateTime,
            boolean shouldLock
    ) {
        Timber.d("start. (product=%s, archiveFlag=%s, updateTime=%s)",
                 product, archiveFlag, updateTime);

        // The row is rebuilt from the RichOwned cache, not read from the table. A product absent
        // from the cache is therefore skipped even if a table row exists.
        final OwnedAccount model = getDataFromRichOwned(product);
        if (model == null) {
            Timber.d("data is not found.");
        } else {
            model.archiveFlag = archiveFlag;
            model.updateTime = updateTime;
            // The cache gets the new archive flag only after the table save succeeds, so a failed
            // save changes neither.
            if (saveRecord(model, shouldLock)) {
                RichOwnedManagerV2.getInstance().updateDataWithArchiveFlag(product, archiveFlag, updateTime);
            }
        }
    }

    /**
     * 対象のデータをデータベースへ保存する。
     *
     * @param model 対象のデータのオブジェクト
     *
     * @return 成功時:true、失敗時:false
     */
    public static boolean saveRecord(final OwnedAccount model, boolean shouldLock) {
        // DBFlow's save() inserts the row or updates the existing one with the same key. It
        // returns false on SQLException, and the flag governs both lock and unlock.
        try {
            if (shouldLock) {
                OwnedAccount.WRITE_LOCK.lock();
            }
            model.save();
            Timber.d("save to success.");
            return true;

        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
            return false;
        } finally {
            if (shouldLock) {
                OwnedAccount.WRITE_LOCK.unlock();
            }
        }
    }

    /**
     * 対象のデータ、関連する各種情報をデータベースから削除する。
     */
    public static void removeData(boolean shouldLock, final String callerClassName) {
        Timber.d("start.");

        // Deletes every row of the current session's account, then clears the RichOwned data. On
        // SQLException the early return skips the cache clear, while finally still releases the
        // lock.
        try {
            if (shouldLock) {
                OwnedAccount.WRITE_LOCK.lock();
            }

            SQLite.delete(OwnedAccount.class)
                    .where(OwnedAccount_Table.account_id.eq(SessionUtility.getAccountIdForDatabase()))
                    .query();
            Timber.d("delete to success.");

        } catch (SQLException e) {
            Timber.e(e, "delete to failed.");
            return;

        } finally {
            if (shouldLock) {
                OwnedAccount.WRITE_LOCK.unlock();
            }
        }

        // Reached only after a successful delete, and it runs after the OwnedAccount write lock
        // has been released.
        RichOwnedManagerV2.getInstance(callerClassName).removeData(false);
    }

    /**
     * 対象データをデータベースから削除する。
     *
     * @param uniqueKey 削除対象のUniqueKeyオブジェクト
     */
    public static void removeDataFromDb(final Product.UniqueKey uniqueKey) {
        // Deletes the single row matching the session account and the unique key's product id,
        // content type and segment number. It takes no lock, leaves the RichOwned cache untouched,
        // and only logs failures.
        Timber.d("start.");

        try {
            SQLite.delete(OwnedAccount.class)
                  .where(OwnedAccount_Table.account_id.eq(SessionUtility.getAccountIdForDatabase()))
                  .and(OwnedAccount_Table.product_id.eq(uniqueKey.getProductId()))
                  .and(OwnedAccount_Table.content_type.eq(uniqueKey.getContentTypeInt()))
                  .and(OwnedAccount_Table.segment_no.eq(uniqueKey.getSegmentNo()))
                  .query();
            Timber.d("delete to success.");

        } catch (SQLException e) {
            Timber.e(e, "delete to failed.");
        }
    }

    /**
     * Returns the matching row, or null. Null comes both from querySingle finding no row and from
     * a thrown query, so null alone does not say which happened.
     */
    public static OwnedAccount getData(final Product product, boolean isRequiredLockProcess) {
        Timber.d("start. (product=%s)", product);
        try {
            if (isRequiredLockProcess) {
                OwnedAccount.READ_LOCK.lock();
            }

            final OwnedAccount tableModel = SQLite.select()
                    .from(OwnedAccount.class)
                    .where(OwnedAccount_Table.account_id.eq(SessionUtility.getAccountIdForDatabase()))
                    .and(OwnedAccount_Table.product_id.eq(product.getProductId()))
                    .and(OwnedAccount_Table.content_type.eq(product.getContentTypeInt()))
                    .and(OwnedAccount_Table.segment_no.eq(product.getSegmentNo()))
                    .querySingle();
            Timber.d("select to success.");
            return tableModel;

        } catch (SQLException e) {
            Timber.e(e, "select to failed.");
            return null;

        } finally {
            if (isRequiredLockProcess) {
                OwnedAccount.READ_LOCK.unlock();
            }
        }
    }

    /**
     * キーに対応する情報をRichOwnedデータから抽出する。
     *
     * @param product 抽出対象となるProductのオブジェクト
     *
     * @return OwnedAccountオブジェクト
     */
    public static OwnedAccount getDataFromRichOwned(final Product product) {
        Timber.d("start. (product=%s)", product);

        // Returns null when the cache has no entry for the product. The model copies the cached
        // flags and times as they are, without defaultString, so these fields may be null.
        // deleteFlag and fragmentKey keep whatever OwnedAccount initialises them to.
        final RichOwnedProductInfo richOwned = RichOwnedManagerV2.getInstance().getData(product);
        if (richOwned == null) {
            Timber.d("richOwned is not found.");
            return null;
        }

        final OwnedAccount model = new OwnedAccount(SessionUtility.getAccountIdForDatabase(),
                product.getProductId(), product.getContentTypeInt(), product.getSegmentNo());
        model.archiveFlag = richOwned.getArchiveFlag();
        model.productFp = richOwned.getProductFp();
        model.updateTime = richOwned.getUpdateTime();
        model.createTime = richOwned.getCreateTime();
        return model;
    }

    /**
     * 全ユーザーのAccountIDを取得する。
     *
     * @param shouldLock ロック機構に関わる処理の有無
     *
     * @return AccountIDのリストオブジェクト
     */
    public static List<String> getAccountIds(boolean shouldLock) {
        // Collects the distinct account ids across the whole table, not only the current
        // session's.
        Timber.d("start.");
        Cursor cursor = null;
        try {
            if (shouldLock) {
                OwnedAccount.READ_LOCK.lock();
            }
            final ArrayList<String> accountIds = new ArrayList<>();
            cursor = new Select(OwnedAccount_Table.account_id)
                                    .distinct()
                                    .from(OwnedAccount.class)
                                    .query();
            // A null cursor or an empty result returns a fresh empty list, and finally still
            // closes the cursor and releases the lock.
            if (cursor == null || !cursor.moveToFirst()) {
                Timber.d("cursor is empty.");
                return new ArrayList<>();
            }

            do {
                final String accountId
                    = cursor.getString(cursor.getColumnIndex("account_id"));
                // Null or empty ids are skipped: distinct values "", "A", "B" yield [A, B].
                if (TextUtils.isEmpty(accountId)) {
                    Timber.d("accountId is Empty.");
                } else {
                    accountIds.add(accountId);
                }
            } while(cursor.moveToNext());

            return accountIds;
        } catch (Exception e) {
            Timber.e(e, "select to failed.");
            return new ArrayList<>();
        } finally {
            // The cursor is closed before the read lock is released, so the lock covers the
            // cursor's whole lifetime.
            if (cursor != null) {
                cursor.close();
            }
            if (shouldLock) {
                OwnedAccount.READ_LOCK.unlock();
            }
        }
    }

    @Deprecated
    public static List<OwnedAccount> getContentTypeList(
            String titleId,
            String segmentNo
    ) {
        return null;
    }
}
