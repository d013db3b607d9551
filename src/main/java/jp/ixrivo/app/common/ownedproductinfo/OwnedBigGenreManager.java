/*
 * Maintains the OwnedBigGenre table, which links a product's three-part key (product id, content
 * type, segment number) to a big genre id, and keeps BigGenreManager and the RichOwnedManagerV2
 * cache in step. Adding a link saves the row first and only then registers the genre with
 * BigGenreManager if it is not yet known. The ProductInfo path also pushes the genre into the
 * RichOwned cache. Rows are written without an account id and are limited to the current account
 * only when read, by an inner join with OwnedAccount on the product key.
 */
package jp.ixrivo.app.common.ownedproductinfo;

import android.database.SQLException;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.ixrivo.app.common.biggenre.BigGenreManager;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.OwnedAccount;
import jp.ixrivo.app.common.util.database.OwnedAccount_Table;
import jp.ixrivo.app.common.util.database.OwnedBigGenre;
import jp.ixrivo.app.common.util.database.OwnedBigGenre_Table;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbProductsInfo;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

public class OwnedBigGenreManager {
    private OwnedBigGenreManager() { }

    // RichOwnedのメタ情報をもとに1つモデルを生成する
    /**
     * {@link RichOwnedProductInfo}のメタ情報から
     * {@link OwnedBigGenre}のアカウント保有情報を1つ構築しデータベースへ保存する。
     *
     * @param product 対象となる{@link Product}のオブジェクト
     * @param data    構築に使用する{@link RichOwnedProductInfo.BigGenre}のオブジェクト
     */
    public static void addDataWithShared(
            Product product,
            RichOwnedProductInfo.BigGenre data
    ) {
        Timber.d("start. (product=%s, bigGenre=%s)", product, data);

        // A null or empty genre id ends the call before anything is saved.
        final String bigGenreId = data.getGenreId();
        if (TextUtils.isEmpty(bigGenreId)) {
            Timber.w("bigGenreId is null or empty.");
            return;
        }
        final OwnedBigGenre tableModel = new OwnedBigGenre(product.getProductId(), product.getContentTypeInt(),
                product.getSegmentNo(), bigGenreId);

        // Saved without the write lock. The genre is registered only after a successful save and
        // only if BigGenreManager lacks it, with flags true, false, false, where
        // addDataWithProductInfo passes false, false, true.
        if (saveRecord(tableModel, false)) {
            if (!BigGenreManager.hasData(bigGenreId)) {
                BigGenreManager.addData(
                        bigGenreId,
                        data.getGenreName(),
                        data.getGenreTagCode(),
                        true,
                        false,
                        false
                );
            }
        }
    }

    /**
     * Builds a row from a COADB tag but does not save it. It returns null for an empty tag id, so
     * callers must drop nulls before persisting.
     */
    public static OwnedBigGenre createModelWithCoaDb(
            Product product,
            CoaDbProductsInfo.ProductInfo.Tag model
    ) {
        Timber.d("start. (product=%s, bigGenre=%s)", product, model);

        final String bigGenreId = model.getTagId();
        if (TextUtils.isEmpty(bigGenreId)) {
            Timber.w("bigGenreId is null or empty.");
            return null;
        }
        return new OwnedBigGenre(product.getProductId(), product.getContentTypeInt(), product.getSegmentNo(),
                bigGenreId);
    }

    /**
     * {@link ProductInfo.Tags}の情報から
     * {@link OwnedBigGenre}のアカウント保有情報を1つ構築しデータベースへ保存する。
     *
     * @param product    対象となる{@link Product}のオブジェクト
     * @param bigGenre    構築に使用する{@link ProductInfo.Tags}のオブジェクト
     */
    public static void addDataWithProductInfo(
            Product product,
            ProductInfo.Tags bigGenre,
            final String callerClassName
    ) {
        Timber.d("start. (product=%s, bigGenre=%s)", product, bigGenre);

        final String bigGenreId = bigGenre.getTagId();
        if (TextUtils.isEmpty(bigGenreId)) {
            Timber.w("bigGenreId is null or empty.");
            return;
        }
        final OwnedBigGenre tableModel = new OwnedBigGenre(product.getProductId(), product.getContentTypeInt(),
                product.getSegmentNo(), bigGenreId);
        // Unlike addDataWithShared, this save takes the write lock.
        if (saveRecord(tableModel, true)) {
            if (!BigGenreManager.hasData(bigGenreId)) {
                BigGenreManager.addData(
                        bigGenreId,
                        bigGenre.getTagName(),
                        bigGenre.getTagCode(),
                        false,
                        false,
                        true
                );
            }
            // Runs whenever the save succeeds, even if the genre already existed. requireNonNull
            // throws NullPointerException if BigGenreManager still has no entry for the id after
            // the add above.
            RichOwnedManagerV2.getInstance(callerClassName).saveDataWithBigGenre(
                    product,
                    Objects.requireNonNull(BigGenreManager.getData(bigGenreId))
            );
        }
    }

    /**
     * Returns true unless save() throws SQLException; the flag decides both lock and unlock.
     */
    public static boolean saveRecord(final OwnedBigGenre model, final boolean shouldLock) {
        try {
            if (shouldLock) {
                OwnedBigGenre.WRITE_LOCK.lock();
            }
            model.save();
            Timber.d("save to success.");
        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
            return false;
        } finally {
            if (shouldLock) {
                OwnedBigGenre.WRITE_LOCK.unlock();
            }
        }
        return true;
    }

    public static void removeData(
            final Product product,
            final boolean doWriteLock,
            final String callerClassName
    ) {
        Timber.d("start. (product=%s)", product);

        try {
            if (doWriteLock) {
                OwnedBigGenre.WRITE_LOCK.lock();
            }

            // Removes every genre link of the product, matched by the product key alone with no
            // account condition.
            new Delete().from(OwnedBigGenre.class)
                    .where(OwnedBigGenre_Table.product_id.eq(product.getProductId()))
                    .and(OwnedBigGenre_Table.content_type.eq(product.getContentTypeInt()))
                    .and(OwnedBigGenre_Table.segment_no.eq(product.getSegmentNo()))
                    .query();
            Timber.d("delete to success.");

        } catch (SQLException e) {
            Timber.e(e, "delete to failed.");

        } finally {
            if (doWriteLock) {
                OwnedBigGenre.WRITE_LOCK.unlock();
            }
        }

        // Runs whether or not the delete succeeded, after the write lock is released.
        RichOwnedManagerV2.getInstance(callerClassName).clearDataWithBigGenre(product);
    }

    /**
     * Runs the same delete as removeData but takes no lock and does not clear the RichOwned cache.
     * Failures are only logged.
     */
    public static void deleteRecord(Product product) {
        try {
            new Delete().from(OwnedBigGenre.class)
                    .where(OwnedBigGenre_Table.product_id.eq(product.getProductId()))
                    .and(OwnedBigGenre_Table.content_type.eq(product.getContentTypeInt()))
                    .and(OwnedBigGenre_Table.segment_no.eq(product.getSegmentNo()))
                    .query();
            Timber.d("delete to success.");
        } catch (SQLException e) {
            Timber.e(e, "delete to failed.");
        }
    }

    /**
     * キーに対するbigGenreIdの対応表を取得する。
     *
     * @return key:BigGenreIDの文字列、value:Product.UniqueKeyの文字列のList
     */
    public static Map<String, List<String>> getProductKeysWithBigGenreId() {
        Timber.d("start.");
        // Groups product unique-key strings by genre id. For example, rows (P1, A), (P2, A), (P1,
        // B) give {A: [key of P1, key of P2], B: [key of P1]}. A failed query, which comes back as
        // a null list, yields an empty map rather than null.
        final Map<String, List<String>> results = new HashMap<>();
        final List<OwnedBigGenre> list = getAllDataCore();
        if (list == null) {
            return results;
        }
        for (final OwnedBigGenre data : list) {
            // The key string comes from Product.getUniqueKey().toString(), built from the row's
            // three key columns.
            final String productUnqKey = new Product(data.productId,
                                               data.contentType,
                                               data.segmentNo).getUniqueKey().toString();
            final String bigGenreId = data.bigGenreId;
            if (!results.containsKey(bigGenreId)) {
                results.put(bigGenreId, new ArrayList<>());
            }

            Objects.requireNonNull(results.get(bigGenreId)).add(productUnqKey);
        }
        return results;
    }

    private static List<OwnedBigGenre> getAllDataCore() {
        // Both tables' read locks are taken together, and try-with-resources releases them even
        // when the query throws.
        try (final AutoCloseableLock lock = DatabaseUtility.readLocks(OwnedAccount.class, OwnedBigGenre.class)) {
            // The inner join on product id, content type and segment number, filtered to the
            // session account, keeps only genre links of products that account has in
            // OwnedAccount. The aliases OBG and OA qualify the column names the two tables share.
            final List<OwnedBigGenre> result = new Select().from(OwnedBigGenre.class).as("OBG")
                    .join(OwnedAccount.class, Join.JoinType.INNER).as("OA")
                    .on(
                        PropertyFactory.from(String.class, "OA." + OwnedAccount_Table.product_id)
                            .eq(PropertyFactory.from(String.class, "OBG." + OwnedBigGenre_Table.product_id)),
                        PropertyFactory.from(Integer.class, "OA." + OwnedAccount_Table.content_type)
                            .eq(PropertyFactory.from(Integer.class, "OBG." + OwnedBigGenre_Table.content_type)),
                        PropertyFactory.from(String.class, "OA." + OwnedAccount_Table.segment_no)
                            .eq(PropertyFactory.from(String.class, "OBG." + OwnedBigGenre_Table.segment_no)))
                    .where(PropertyFactory.from(String.class, "OA." + OwnedAccount_Table.account_id)
                            .eq(SessionUtility.getAccountIdForDatabase()))
                    .queryList();
            Timber.d("select to success.");
            return result;
        } catch (final SQLException e) {
            Timber.e(e, "select to failed.");
            return null;
        }
    }
}
