/*
 * Static helpers that link a product key to creator ids in the OwnedCreator table.
 * addDataWithShared saves a link without the lock and adds the Creator row only when it is
 * missing. addDataWithProductInfo saves under OwnedCreator.WRITE_LOCK, can rewrite the Creator,
 * and pushes it to RichOwnedManagerV2 for the given account. createModelWithCoaDb builds a link
 * without saving it. removeData deletes every link of a product and then clears
 * RichOwnedManagerV2. getProductKeysWithCreatorId groups the session account's product keys by
 * creator id.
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

import jp.ixrivo.app.common.creator.CreatorManager;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.database.Creator;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.OwnedAccount;
import jp.ixrivo.app.common.util.database.OwnedAccount_Table;
import jp.ixrivo.app.common.util.database.OwnedCreator;
import jp.ixrivo.app.common.util.database.OwnedCreator_Table;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbProductsInfo;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * Each OwnedCreator row links a product key (product id, content type, segment number) to a
 * creator id and carries no account id. Per-account ownership comes only from the join with
 * OwnedAccount in getAllDataCore.
 */
public class OwnedCreatorManager {
    /**
     * No instances: every member is static.
     */
    private OwnedCreatorManager() { }

    /**
     * {@link RichOwnedProductInfo}のメタ情報から
     * {@link OwnedCreator}のアカウント保有情報を1つ構築しデータベースへ保存する。
     *
     * @param product 対象となる{@link Product}のオブジェクト
     * @param data    構築に使用する{@link RichOwnedProductInfo.Creator}のオブジェクト
     */
    public static void addDataWithShared(
            Product product,
            RichOwnedProductInfo.Creator data
    ) {
        Timber.d("start. (product=%s, creator=%s)", product, data);

        final String creatorId = data.getCreatorId();
        // A null or empty creator id saves nothing here, neither the link nor a Creator row.
        if (TextUtils.isEmpty(creatorId)) {
            Timber.w("creatorId is null or empty.");
            return;
        }
        final OwnedCreator tableModel = new OwnedCreator(product.getProductId(), product.getContentTypeInt(),
                product.getSegmentNo(), creatorId);

        // Saves without taking WRITE_LOCK. The Creator row is touched only after a successful
        // save.
        if (saveRecord(tableModel, false)) {
            // An existing creator keeps its stored data in this path. The flags passed differ from
            // the ones addDataWithProductInfo passes.
            if (!CreatorManager.hasData(creatorId)) {
                CreatorManager.addData(
                        creatorId,
                        data.getCreatorName(),
                        data.getCreatorTagCode(),
                        true,
                        false,
                        false
                );
            }
        }
    }

    /**
     * Builds the link but does not save it. It returns null for an empty creator id, so callers
     * must check before saving.
     */
    public static OwnedCreator createModelWithCoaDb(
            Product product,
            CoaDbProductsInfo.ProductInfo.Creator model
    ) {
        Timber.d("start. (product=%s, creator=%s)", product, model);

        final String creatorId = model.getCreatorId();
        if (TextUtils.isEmpty(creatorId)) {
            Timber.w("creatorId is null or empty.");
            return null;
        }
        return new OwnedCreator(product.getProductId(), product.getContentTypeInt(), product.getSegmentNo(),
                creatorId);
    }

    /**
     * {@link ProductInfo.Creators}の情報から
     * {@link OwnedCreator}のアカウント保有情報を1つ構築しデータベースへ保存する。
     *
     * @param product         対象となる{@link Product}のオブジェクト
     * @param creator         構築に使用する{@link ProductInfo.Creators}のオブジェクト
     * @param isRequestUpdate 作成者情報が保存済みでも更新するか
     * @param accountId       アカウントID
     */
    public static void addDataWithProductInfo(
            Product product,
            ProductInfo.Creators creator,
            boolean isRequestUpdate,
            final String accountId
    ) {
        Timber.d("start. (product=%s, creator=%s)", product, creator);

        final String creatorId = creator.getCreatorId();
        if (TextUtils.isEmpty(creatorId)) {
            Timber.w("creatorId is null or empty.");
            return;
        }
        final OwnedCreator tableModel = new OwnedCreator(product.getProductId(), product.getContentTypeInt(),
                product.getSegmentNo(), creatorId);
        // This path always takes WRITE_LOCK around the save.
        if (saveRecord(tableModel, true)) {
            // With isRequestUpdate true, the Creator row is written again even when it already
            // exists.
            if (isRequestUpdate || !CreatorManager.hasData(creatorId)) {
                CreatorManager.addData(
                        creatorId,
                        creator.getCreatorName(),
                        creator.getTagCode(),
                        false,
                        false,
                        true
                );
            }
            // The Creator is read back so that an existing row also reaches RichOwnedManagerV2. If
            // none is found, that manager is not updated.
            final Creator creatorData = CreatorManager.getData(creatorId);
            if (creatorData != null) {
                RichOwnedManagerV2.getInstance(accountId).saveDataWithCreator(product, creatorData);
            }
        }
    }

    /**
     * Returns false only on android.database.SQLException, which is logged. Other runtime
     * exceptions pass through. When the lock is taken, finally releases it on every path.
     */
    public static boolean saveRecord(final OwnedCreator model, final boolean shouldLock) {
        try {
            if (shouldLock) {
                OwnedCreator.WRITE_LOCK.lock();
            }
            model.save();
            Timber.d("save to success.");
        } catch (SQLException e) {
            Timber.e(e, "save to failed.");
            return false;
        } finally {
            if (shouldLock) {
                OwnedCreator.WRITE_LOCK.unlock();
            }
        }
        return true;
    }

    public static void removeData(
            final Product product,
            final boolean doWriteLock,
            final String accountId
    ) {
        Timber.d("start. (product=%s)", product);

        // Only the delete runs under the optional lock. The RichOwnedManagerV2 clear that follows
        // runs outside it.
        try {
            if (doWriteLock) {
                OwnedCreator.WRITE_LOCK.lock();
            }
            deleteRecord(product);
        } finally {
            if (doWriteLock) {
                OwnedCreator.WRITE_LOCK.unlock();
            }
        }

        // Runs even when the delete failed, because deleteRecord only logs its SQLException.
        RichOwnedManagerV2.getInstance(accountId).clearDataWithCreator(product);
    }

    /**
     * Deletes every link matching the product id, content type and segment number, for all
     * creators. It takes no lock itself and swallows SQLException.
     */
    public static void deleteRecord(Product product) {
        try {
            new Delete().from(OwnedCreator.class)
                    .where(OwnedCreator_Table.product_id.eq(product.getProductId()))
                    .and(OwnedCreator_Table.content_type.eq(product.getContentTypeInt()))
                    .and(OwnedCreator_Table.segment_no.eq(product.getSegmentNo()))
                    .query();
            Timber.d("delete to success.");
        } catch (SQLException e) {
            Timber.e(e, "delete to failed.");
        }
    }

    /**
     * キーに対するcreatorIdの対応表を取得する。
     *
     * @return key:CreatorIDの文字列、value:Product.UniqueKeyの文字列のList
     */
    public static Map<String, List<String>> getProductKeysWithCreatorId() {
        Timber.d("start.");
        final Map<String, List<String>> results = new HashMap<>();
        final List<OwnedCreator> list = getAllDataCore();
        // A failed query gives null, which becomes an empty map here, the same result as having no
        // rows.
        if (list == null) {
            return results;
        }
        for (final OwnedCreator data : list) {
            // A Product is built from the row's three key fields only to get its unique key
            // string.
            final String productUnqKey = new Product(data.productId,
                                               data.contentType,
                                               data.segmentNo).getUniqueKey().toString();
            final String creatorId = data.creatorId;
            // Rows (P1, c1), (P2, c1) and (P3, c2) give c1 mapped to the keys of P1 and P2, and c2
            // mapped to the key of P3. Keys are added in query order.
            if (!results.containsKey(creatorId)) {
                results.put(creatorId, new ArrayList<>());
            }

            // The entry exists because of the check above, so requireNonNull only meets the
            // nullable return type of get.
            Objects.requireNonNull(results.get(creatorId)).add(productUnqKey);
        }
        return results;
    }

    private static List<OwnedCreator> getAllDataCore() {
        // Read locks on both tables are held for the query and released by try-with-resources,
        // even on failure. Null signals failure, while an empty list means no matching rows.
        try (final AutoCloseableLock lock = DatabaseUtility.readLocks(OwnedAccount.class, OwnedCreator.class)) {
            // The inner join keeps only creator rows whose product the session account holds in
            // OwnedAccount.
            final List<OwnedCreator> result = new Select().from(OwnedCreator.class).as("OC")
                    .join(OwnedAccount.class, Join.JoinType.INNER).as("OA")
                    .on(
                        PropertyFactory.from(String.class, "OA." + OwnedAccount_Table.product_id)
                            .eq(PropertyFactory.from(String.class, "OC." + OwnedCreator_Table.product_id)),
                        PropertyFactory.from(Integer.class, "OA." + OwnedAccount_Table.content_type)
                            .eq(PropertyFactory.from(Integer.class, "OC." + OwnedCreator_Table.content_type)),
                        PropertyFactory.from(String.class, "OA." + OwnedAccount_Table.segment_no)
                            .eq(PropertyFactory.from(String.class, "OC." + OwnedCreator_Table.segment_no)))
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
