/*
 * Manages per-account auto-download records in the FavoriteDownloadsV2 table, keyed by the account
 * id joined with the series tag id, so there is one record per account and series. addData
 * resolves the series tag of a product and passes the record to save, which looks up an existing
 * record by key under the table's write lock and overwrites it or inserts a new one.
 * favoriteAutoDownloadRecovery compares the latest metadata of each auto-DL favorite against its
 * stored record and queues a download for any newer latest issue it finds, then records it through
 * addData. The remaining methods look up a product id, test whether any record exists, and delete
 * all records.
 */
package jp.ixrivo.app.common.favorite;

import android.database.SQLException;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.FavoriteDownloadsV2;
import jp.ixrivo.app.common.util.database.FavoriteDownloadsV2_Table;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * お気に入り自動DL用管理クラス
 */
public class FavoriteDownloadManager {
    /**
     * The class only has static members, so the constructor is private.
     */
    private FavoriteDownloadManager() {
    }
    
    /**
     * 現在のアカウントとseriesTagIdに合致するレコードのproductIdを取得する
     *
     * @param seriesTagId seriesTagId
     * @return productId ない場合はnull
     */
    public static String getProductId(String seriesTagId) {
        Timber.d("start getProductId(%s)", seriesTagId);

        String accountId = SessionUtility.getAccountIdForDatabase();
        // The lookup is scoped to the current session's account; querySingle returns the first
        // match or null.
        FavoriteDownloadsV2 recInfo = new Select(FavoriteDownloadsV2_Table.productId)
                .from(FavoriteDownloadsV2.class)
                .where(FavoriteDownloadsV2_Table.accountId.eq(accountId))
                .and(FavoriteDownloadsV2_Table.seriesTagId.eq(seriesTagId))
                .querySingle();

        String productId = null;
        if (recInfo != null) {
            productId = recInfo.productId;
        }

        Timber.d("end getProductId -> %s", productId);
        return productId;
    }

    public static void addData(String tagId) {
        if (StringUtility.isNullOrEmpty(tagId)) {
            return;
        }
        // The result is delivered through the callback, which builds a Product and saves it
        // through addData(Product); the boolean that call returns is ignored.
        ProductsManager.getPriorIdWithTagId(tagId, false, new ProductsManager.priorIdWithTagIdCallBack() {
            @Override
            public void onFinished(String productId, String segmentNo) {
                addData(new Product(productId, segmentNo));
            }
        });

    }

    public static boolean addData(Product product) {
        Timber.d("start addData(%s)", product);

        if (product == null) {
            Timber.d("addData: product is null.");
            return false;
        }

        String productId = product.getProductId();
        Timber.d("addData: productId=%s", productId);

        // The series tag comes from metadata for the product, not from the caller.
        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
        String accountIdForDatabase = SessionUtility.getAccountIdForDatabase();
        String keyString = createKeyString(accountIdForDatabase, seriesTagId);
        String segmentNo = product.getSegmentNo();
        // Because the key is a plain concatenation, it is empty only when both parts are empty;
        // the two separate checks reject a single null or empty part.
        if (TextUtils.isEmpty(keyString)
            || TextUtils.isEmpty(accountIdForDatabase)
            || TextUtils.isEmpty(seriesTagId)) {
            Timber.d("addData: invalid params.");
            return false;
        }

        FavoriteDownloadsInfo fdInfo = new FavoriteDownloadsInfo();
        fdInfo.setKeyString(keyString);
        fdInfo.setAccountId(accountIdForDatabase);
        fdInfo.setSeriesTagId(seriesTagId);
        fdInfo.setProductId(productId);
        fdInfo.setContentType(product.getContentType().toInt());
        fdInfo.setSegmentNo(segmentNo);
        // Records created here always get series type 0.
        fdInfo.setSeriesType(0);

        boolean ret = save(fdInfo);

        Timber.d("end addFavoriteDownloadsInfo() -> %s", ret);
        return ret;
    }

    /**
     * 指定したキーに合致するレコードを取得する
     *
     * @param keyString キー文字列
     * @return {@link FavoriteDownloadsV2} ない場合はnull
     */
    private static FavoriteDownloadsV2 select(String keyString) {
        Timber.d("start select(%s)", keyString);

        // The key holds the account and the series, so this finds the single record for that pair.
        FavoriteDownloadsV2 ret = new Select()
                .from(FavoriteDownloadsV2.class)
                .where(FavoriteDownloadsV2_Table.keyString.eq(keyString))
                .querySingle();

        Timber.d("end select -> %s", ret);
        return ret;
    }

    /**
     * レコードをDBに保存する
     *
     * @param fdi {@link FavoriteDownloadsInfo}
     * @return 常にtrue
     */
    private static boolean save(FavoriteDownloadsInfo fdi) {
        Timber.d("start save(%s)", fdi);

        // スレッドセーフとする
        FavoriteDownloadsV2.writeLock.lock();
        try {
            FavoriteDownloadsV2 fd = select(fdi.getKeyString());

            // When a record is found it is overwritten in place through toRecord; otherwise a new
            // row is inserted.
            if (fd == null) {
                fd = new FavoriteDownloadsV2();
            }

            fdi.toRecord(fd).save();
        } finally {
            FavoriteDownloadsV2.writeLock.unlock();
        }

        Timber.d("end save() -> %s", true);
        // The method returns true whenever it finishes; a failed save shows up only as an
        // exception from save().
        return true;
    }
    
    /**
     * 自動DLが有効なお気に入り雑誌について、最新号が自動DL情報に存在しない場合に
     * 最新号のダウンロードを要求する
     */
    public static void favoriteAutoDownloadRecovery() {
        Timber.d("start favoriteAutoDownloadRecovery()");

        // マガジンサービスではない場合は自動DLを行わない
        if (!ServiceManager.getInstance().isAppTypeMagazine()) {
            return;
        }

        // アプリロック
        if (AppLockManager.isAppLock()) {
            return;
        }

        // 自動DLが有効なお気に入りマガジンのリストを取得
        List<AutoDownloadFavorite> favs = AutoDownloadFavorite.execQueryList(SessionUtility.getAccountIdForDatabase());
        // A null or empty result ends recovery here.
        if (CollectionUtility.isEmpty(favs)) {
            Timber.d("end favoriteAutoDownloadRecovery(): No autoDl-enabled favorites.");
            return;
        }

        // 現在のアカウントのプランを取得
        BehaviorManager.getCurrentPlan(AccountType.SUB);

        Map<String, JsonContentQualifiedInfo> cqiMap =
                MetadataWrapper.getContentsMapForFavoriteRecovery(ServiceSelect.ALL);

        for (AutoDownloadFavorite autoDownloadFavorite : favs) {

            // Only stored records with segment "000" are checked. A favorite with no download
            // record has a NULL segment, so it is skipped too.
            if (!"000".equals(autoDownloadFavorite.segmentNo)) {
                continue;
            }

            // お気に入りに対応するMetadataが存在するかチェック
            JsonContentQualifiedInfo cqi = cqiMap.get(autoDownloadFavorite.seriesTagId);
            if (cqi == null) {
                Timber.d("favoriteAutoDownloadRecovery: Metadata not exist for magazineId=%s",
                        autoDownloadFavorite.seriesTagId);
                continue;
            }

            // Metadataがお気に入り自動DL情報に存在するかチェック
            String productId = cqi.getProductId();
            // When the latest product id equals the stored one, nothing is missing. For example,
            // with P1 stored and metadata now naming P2, the flow goes on to download P2.
            if (productId.equals(autoDownloadFavorite.productId)) {
                Timber.d("favoriteAutoDownloadRecovery: productId[%s] already exists in FavoriteDownloads DB.", productId);
                continue;
            }

            Timber.d("favoriteAutoDownloadRecovery: request download for productId: %s", productId);

            // 最新のMetadataが存在し、お気に入り自動DL情報に該当情報が存在しない場合、最新号をダウンロードする
            String segmentNo = cqi.getSegmentNo();
            Product product = new Product(productId, segmentNo);
            // The product is refreshed before its content type is read in the check below.
            ProductsManager.downloadProductInfo(product);
            ProductsManager.getInstance().updateContentCodeSync(product, DownloadRequest.Priority.MIDDLE);

            // Only an AUTHORIZED product in segment "000" is downloaded and recorded; other cases
            // end after the refresh above.
            if (product.getContentType() == ContentType.AUTHORIZED &&
                    segmentNo.equals("000")) {
                // 閲覧可能な最新号のみ自動DLを復元する
                ContentUtility.downloadArchive(
                        product, DownloadQueue.QueueType.US_FIFO, DownloadRequest.NetworkType.WIFI, DownloadRequest.ArchiveType.ARCHIVE_ALL,
                        new DownloadRequest.Notification(cqi.getName()));

                // Recording the new product makes a later recovery run see it as already present.
                addData(product);
            }
        }

        Timber.d("end favoriteAutoDownloadRecovery()");
    }

    public static String createKeyString(String accountId, String seriesTagId) {
        // There is no separator between the parts; for example, account "A1" and tag "T9" give the
        // key "A1T9".
        return accountId + seriesTagId;
    }

    /**
     * お気に入りの自動DL情報に情報が存在するかチェックする
     *
     * @return true:あり false:なし
     */
    public static boolean hasData() {
        // Rows from every account count here, not only the current one.
        return !CollectionUtility.isEmpty(
                new Select().from(FavoriteDownloadsV2.class).queryList());
    }
    
    /**
     * お気に入りの自動DL情報を全て削除する
     *
     * @return 実行された場合はtrue
     */
    public static boolean deleteDataSub() {
        try {
            // This removes the rows of every account; only SQLException is caught and turned into
            // false.
            new Delete().from(FavoriteDownloadsV2.class).execute();
            return true;
        } catch (SQLException e) {
            Timber.e(e, "delete to failed.");
        }
        return false;
    }
}
