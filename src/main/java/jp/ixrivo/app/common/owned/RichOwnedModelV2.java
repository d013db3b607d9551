/*
 * Keeps an in-memory cache of owned-product records, keyed by each product's unique key string,
 * and keeps it in step with database tables, shared preferences, tag managers and archive data.
 * The cache is filled only once per load cycle, either from the database by loadDataWithDb or from
 * shared preferences by migrationWithShared, and each of these runs only while the status is
 * NOT_LOADED. After that, the add, update, save and clear calls patch single entries. Until the
 * status reaches LOADED, hasData answers from OwnedAccountManager instead of the map. Archive
 * flags stored in the entries drive a one-time background deletion of cached content, which spares
 * the product being launched and the one shown in the viewer. For the magazine app type, most
 * entry points return at once without touching any state.
 */
package jp.ixrivo.app.common.owned;

import com.raizlabs.android.dbflow.structure.Model;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.archive.ArchiveManager;
import jp.ixrivo.app.common.biggenre.BigGenreManager;
import jp.ixrivo.app.common.creator.CreatorManager;
import jp.ixrivo.app.common.ownedproductinfo.OwnedAccountManager;
import jp.ixrivo.app.common.ownedproductinfo.OwnedBigGenreManager;
import jp.ixrivo.app.common.ownedproductinfo.OwnedCreatorManager;
import jp.ixrivo.app.common.ownedproductinfo.OwnedProductInfoManager;
import jp.ixrivo.app.common.series.SeriesManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.database.Archive;
import jp.ixrivo.app.common.util.database.BigGenre;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.database.Creator;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.OwnedAccount;
import jp.ixrivo.app.common.util.database.OwnedBigGenre;
import jp.ixrivo.app.common.util.database.OwnedCreator;
import jp.ixrivo.app.common.util.database.OwnedProductInfo;
import jp.ixrivo.app.common.util.database.Series;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadSharedPreferences;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfoSharedPreferences;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

public class RichOwnedModelV2 {

    /**
     * Maps Product.getUniqueKey().toString() to its record. The two load paths replace the whole
     * reference instead of filling it. getAllData and getAllKeys copy the collection but not the
     * entries, so any record a caller holds is the live one stored here.
     */
    private ConcurrentHashMap<String, RichOwnedProductInfo> mRichOwnedMap;
    /**
     * Moves from NOT_LOADED to LOADING to LOADED. Only removeData(true) sets it back to
     * NOT_LOADED, which is the one state from which either load path will run again.
     */
    private LoadStatus mLoadStatus;
    /**
     * Becomes true on the first call to deleteArchiveContentCacheOnce, so the archive cache sweep
     * runs at most once for each instance.
     */
    private AtomicBoolean mIsDeletedArchive;
    /**
     * Holds the product id the viewer is about to open, so the archive sweep can skip it. The
     * sweep sets it back to null on every exit, so each value protects only one sweep.
     */
    private String mViewerLaunchProductId;

    /**
     * Guards the map reference, its entries and mLoadStatus together, so that swapping in a new
     * map and changing the status happen as one step for other locked code.
     */
    private final Object LOAD_DATA_LOCK = new Object();

    public RichOwnedModelV2() {
        mRichOwnedMap = new ConcurrentHashMap<>();
        mLoadStatus = LoadStatus.NOT_LOADED;
        mIsDeletedArchive = new AtomicBoolean();
        mViewerLaunchProductId = null;
    }

    public enum LoadStatus {
        NOT_LOADED, LOADING, LOADED;
    }

    /**
     * Once LOADED, the answer is whether the map is non-empty. Before that it asks
     * OwnedAccountManager.hasData(), so callers get an answer while the cache is still empty or
     * loading. On the shown paths it never returns null, despite the boxed return type.
     */
    public Boolean hasData() {
        Timber.d("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return false;
        }

        Boolean result = false;

        if (LoadStatus.LOADED == mLoadStatus) {
            synchronized (LOAD_DATA_LOCK) {
                result = !mRichOwnedMap.isEmpty();
            }

        } else {
            result = OwnedAccountManager.hasData();
        }

        return result;
    }

    /**
     * Answers whether a single product is owned, using the same LOADED-versus-OwnedAccountManager
     * split as hasData().
     */
    public boolean hasData(Product product) {
        Timber.d("start. (product=%s)", product);

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return false;
        }

        // A null from isTemporaryOwned counts as not temporary. A temporarily owned product
        // returns true before the load status or the map is checked.
        Boolean isTemporaryOwned = product.isTemporaryOwned();
        if ((isTemporaryOwned != null) && isTemporaryOwned) {
            return true;
        }

        boolean result = false;

        if (LoadStatus.LOADED == mLoadStatus) {
            Timber.d("load status is loaded.");
            synchronized (LOAD_DATA_LOCK) {
                String key = product.getUniqueKey().toString();
                result = mRichOwnedMap.containsKey(key);
            }

        } else {
            Timber.d("load status is not loaded.");
            // The second argument true is passed straight to OwnedAccountManager; what it selects
            // is decided there.
            result = OwnedAccountManager.hasData(product, true);
        }

        return result;
    }

    /**
     * Puts an empty record in place so the later save calls have an entry to fill. An existing
     * entry is left as it is, so repeated calls change nothing.
     */
    public void prepareData(Product product) {
        Timber.d("start. (product=%s)", product);

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        synchronized (LOAD_DATA_LOCK) {
            String key = product.getUniqueKey().toString();
            if (!mRichOwnedMap.containsKey(key)) {
                Timber.d("create richOwned. (product=%s)", product);
                RichOwnedProductInfo richOwned = new RichOwnedProductInfo();
                mRichOwnedMap.put(key, richOwned);
            }
        }
    }

    /**
     * Returns null when the product has no entry. The returned object is the stored one, so
     * changes to it go straight into the cache.
     */
    public RichOwnedProductInfo getData(Product product) {
        Timber.d("start. (product=%s)", product);

        synchronized (LOAD_DATA_LOCK) {
            String key = product.getUniqueKey().toString();
            return mRichOwnedMap.get(key);
        }
    }

    /**
     * The key must have the same form as Product.getUniqueKey().toString(), or the lookup misses
     * and null is returned.
     */
    public RichOwnedProductInfo getData(String key) {
        Timber.d("start. (key=%s)", key);

        synchronized (LOAD_DATA_LOCK) {
            return mRichOwnedMap.get(key);
        }
    }

    public List<RichOwnedProductInfo> getAllData() {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {
            return new ArrayList<>(mRichOwnedMap.values());
        }
    }

    public HashSet<String> getAllKeys() {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {
            return new HashSet<>(mRichOwnedMap.keySet());
        }
    }

    /**
     * With isResetLoadStatus false, a LOADED cache stays LOADED but empty. hasData() then returns
     * false instead of falling back to OwnedAccountManager, and neither load path will refill it.
     */
    public void removeData(boolean isResetLoadStatus) {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {
            mRichOwnedMap.clear();

            if (isResetLoadStatus) {
                mLoadStatus = LoadStatus.NOT_LOADED;
            }
        }

        Timber.d("end.");
    }

    public void removeData(Product product) {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {
            String key = product.getUniqueKey().toString();
            mRichOwnedMap.remove(key);
        }

        Timber.d("end.");
    }

    /**
     * The lock is held for the whole load, so a concurrent caller waits, then finds the status is
     * no longer NOT_LOADED and returns. The four managers are loaded before the map is built from
     * the database.
     */
    public void loadDataWithDb() {

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        synchronized (LOAD_DATA_LOCK) {

            Timber.d("start.");

            // A LOADING or LOADED status makes the call do nothing, so calling it twice is
            // harmless.
            if (LoadStatus.NOT_LOADED != mLoadStatus) {
                Timber.d("skip.");
                return;
            }
            mLoadStatus = LoadStatus.LOADING;

            SeriesManager.loadData();
            CreatorManager.loadData();
            BigGenreManager.loadData();
            ArchiveManager.loadData();

            ConcurrentHashMap<String, RichOwnedProductInfo> richOwnedMap = OwnedProductInfoManager.createRichOwnedMapFromDb();

            // On a null or empty result the map is cleared, but the status stays LOADING. Later
            // calls to loadDataWithDb and migrationWithShared then skip until removeData(true)
            // resets it.
            if (CollectionUtility.isEmpty(richOwnedMap)) {
                Timber.w("richOwnedMap is null or empty.");
                removeData(false);
                return;
            }

            // The new map takes the place of the old one by reference. Entries added through
            // prepareData before this point are not carried over.
            mRichOwnedMap = richOwnedMap;
            mLoadStatus = LoadStatus.LOADED;

            Timber.d("end.");
        }
    }

    public void deleteArchiveContentCacheOnce() {

        // getAndSet returns the previous value atomically, so among concurrent callers only the
        // first sees false and runs the sweep.
        if (mIsDeletedArchive.getAndSet(true)) {
            Timber.d("Already executed.");
            return;
        }

        deleteArchiveContentCache();
    }

    /**
     * Works from a snapshot taken by getAllData, filters it under the lock, and hands the chosen
     * products to ContentManager. For example, an entry with id "A", archive flag "1", no match
     * with the launch or viewer id, and a CachesV3 under its key is deleted. An entry with flag
     * "0", or one with no cache, is kept.
     */
    private void deleteArchiveContentCache() {
        Timber.d("start.");

        List<RichOwnedProductInfo> ownedProducts = getAllData();

        // When there is nothing to check, the launch id is still cleared, just as it is on the
        // normal exit.
        if (CollectionUtility.isEmpty(ownedProducts)) {
            Timber.d("ownedProducts is empty.");
            setViewerLaunchProductId(null);
            return;
        }

        Map<String, CachesV3> allCachesMap = ContentUtility.getAllCachesMap();

        if (CollectionUtility.isEmpty(allCachesMap)) {
            Timber.d("allCachesMap is empty.");
            setViewerLaunchProductId(null);
            return;
        }

        List<Product> deleteProductList = new ArrayList<>();

        synchronized (LOAD_DATA_LOCK) {

            for (RichOwnedProductInfo ownedProduct : ownedProducts) {

                if (ownedProduct == null) {
                    continue;
                }

                String archiveFlag = ownedProduct.getArchiveFlag();
                // Only the exact string "1" marks an archived product. null, "0" and any other
                // value are skipped, and TextUtils.equals accepts null without throwing.
                if (!TextUtils.equals("1", archiveFlag)) {
                    continue;
                }

                String productId = ownedProduct.getId();

                // Skips both the product about to be launched and the product the viewer is
                // showing now, so their cached content is not removed while in use.
                if (TextUtils.equals(productId, mViewerLaunchProductId)
                        || TextUtils.equals(productId, ContentManager.getActiveViewerProductId())) {
                    continue;
                }

                // The unique key string of this Product is the lookup key into allCachesMap. A
                // product with no cache entry has nothing to delete, so it is skipped.
                Product product = new Product(productId, ownedProduct.getContentCode());

                CachesV3 caches = allCachesMap.get(product.getUniqueKey().toString());
                if (caches == null) {
                    continue;
                }

                deleteProductList.add(product);
                Timber.d("deleteProduct = %s.", productId);
            }
        }

        Timber.d("deleteProductList.size = %d.", deleteProductList.size());
        // Deletion runs on a new single-thread executor. shutdown lets the queued task finish but
        // accepts no new work, so this method returns before the caches are gone. An empty list is
        // still handed over.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> ContentManager.deleteCaches(deleteProductList));
        executor.shutdown();

        setViewerLaunchProductId(null);
    }

    public void setViewerLaunchProductId(String launchProductId) {
        mViewerLaunchProductId = launchProductId;
    }

    /**
     * Creates the entry if it is missing, then overwrites its identity, archive and timestamp
     * fields from the account row. The key is built from productId, contentType and segmentNo.
     */
    public void addDataWithOwnedAccount(OwnedAccount ownedAccount) {
        Timber.d("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        synchronized (LOAD_DATA_LOCK) {

            Product product = new Product(ownedAccount.productId, ownedAccount.contentType, ownedAccount.segmentNo);

            String key = product.getUniqueKey().toString();
            if (!mRichOwnedMap.containsKey(key)) {
                Timber.d("create richOwned. (product=%s)", product);
                RichOwnedProductInfo richOwned = new RichOwnedProductInfo();
                mRichOwnedMap.put(key, richOwned);
            }

            String productFp = ownedAccount.productFp;
            String archiveFlag;
            // An Archive record found through productFp takes precedence. The row's own
            // archiveFlag is used only when ArchiveManager has no record for that fingerprint.
            Archive archive = ArchiveManager.getData(productFp);
            if (archive != null) {
                archiveFlag = archive.archiveFlag;
            } else {
                archiveFlag = ownedAccount.archiveFlag;
            }

            // This cannot fail: the entry was ensured a few lines above under the same lock, and
            // ConcurrentHashMap never stores null values.
            RichOwnedProductInfo addedRich = Objects.requireNonNull(mRichOwnedMap.get(key));
            addedRich.setId(ownedAccount.productId);
            addedRich.setContentType(ownedAccount.contentType);
            addedRich.setSegmentNo(ownedAccount.segmentNo);
            addedRich.setProductFp(productFp);
            addedRich.setArchiveFlag(archiveFlag);
            addedRich.setCreateTime(ownedAccount.createTime);
            addedRich.setUpdateTime(ownedAccount.updateTime);
        }

        Timber.d("end.");
    }

    /**
     * Fills in the descriptive and file-size fields. Unlike addDataWithOwnedAccount it never
     * creates an entry and has no magazine check, so it must follow addDataWithOwnedAccount for
     * the same product, or the data is dropped with a warning.
     */
    public void updateDataWithOwnedProductInfo(OwnedProductInfo ownedProductInfo) {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {

            Product product = new Product(ownedProductInfo.productId, ownedProductInfo.contentType, ownedProductInfo.segmentNo);

            String key = product.getUniqueKey().toString();
            if (!mRichOwnedMap.containsKey(key)) {
                Timber.w("richOwned is not found. (product=%s)", product);
                return;
            }

            RichOwnedProductInfo updateRich = Objects.requireNonNull(mRichOwnedMap.get(key));
            updateRich.setContentName(ownedProductInfo.contentName);
            updateRich.setSaleStartTime(ownedProductInfo.saleStartTime);
            updateRich.setSaleStopTime(ownedProductInfo.saleStopTime);
            updateRich.setSeriesSort(ownedProductInfo.seriesSort);
            updateRich.setSeriesTagId(ownedProductInfo.seriesTagId);
            updateRich.setXFileSize(ownedProductInfo.xFileSize);
            updateRich.setPFileSize(ownedProductInfo.pFileSize);
            updateRich.setIFileSize(ownedProductInfo.iFileSize);
        }

        Timber.d("end.");
    }

    /**
     * Builds the key from the product and then delegates to the string-key overload, which checks
     * the app type again.
     */
    public void saveDataWithSeries(Product product, Series series) {
        Timber.d("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        String key = product.getUniqueKey().toString();

        saveDataWithSeries(key, series);
    }

    /**
     * Creates the entry if it is missing, then overwrites the series id and name. A product holds
     * one series, so a second call replaces the first.
     */
    public void saveDataWithSeries(String key, Series series) {
        Timber.d("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        synchronized (LOAD_DATA_LOCK) {
            RichOwnedProductInfo richOwned;

            if (mRichOwnedMap.containsKey(key)) {
                richOwned = Objects.requireNonNull(mRichOwnedMap.get(key));
            } else {
                richOwned = new RichOwnedProductInfo();
                mRichOwnedMap.put(key, richOwned);
            }

            richOwned.setSeriesTagId(series.id);
            richOwned.setSeriesTagName(series.name);
        }

        Timber.d("end.");
    }

    /**
     * Builds the key from the product and then delegates to the string-key overload.
     */
    public void saveDataWithCreator(Product product, Creator creator) {
        Timber.d("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        String key = product.getUniqueKey().toString();

        saveDataWithCreator(key, creator);
    }

    /**
     * Each call adds one creator keyed by creator.id, so calls for several creators add up on the
     * same entry. clearDataWithCreator empties them again.
     */
    public void saveDataWithCreator(String key, Creator creator) {
        Timber.d("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        synchronized (LOAD_DATA_LOCK) {
            RichOwnedProductInfo richOwned;

            if (mRichOwnedMap.containsKey(key)) {
                richOwned = Objects.requireNonNull(mRichOwnedMap.get(key));
            } else {
                richOwned = new RichOwnedProductInfo();
                mRichOwnedMap.put(key, richOwned);
            }

            richOwned.addCreatorId(creator.id);
            richOwned.addCreatorName(creator.id, creator.name);
            richOwned.addCreatorTagCode(creator.id, creator.tagCode);
        }

        Timber.d("end.");
    }

    /**
     * Resets all tag data on an existing entry. The series tag id becomes an empty string while
     * the series name is left as it was, and the creator and genre lists are reinitialised. A
     * missing entry is only logged.
     */
    public void clearTagData(Product product) {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {

            String key = product.getUniqueKey().toString();
            if (!mRichOwnedMap.containsKey(key)) {
                Timber.w("richOwned is not found. (product=%s)", product);
                return;
            }

            RichOwnedProductInfo updateRich = Objects.requireNonNull(mRichOwnedMap.get(key));
            updateRich.setSeriesTagId("");
            updateRich.initCreators();
            updateRich.initBigGenres();
        }

        Timber.d("end.");
    }

    /**
     * Empties only the creator data. It is typically called before a fresh run of
     * saveDataWithCreator calls, so that old creators do not build up.
     */
    public void clearDataWithCreator(Product product) {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {
            String key = product.getUniqueKey().toString();

            if (!mRichOwnedMap.containsKey(key)) {
                Timber.w("richOwned is not found. (product=%s)", product);
                return;
            }

            RichOwnedProductInfo richOwned = Objects.requireNonNull(mRichOwnedMap.get(key));
            richOwned.initCreators();
        }

        Timber.d("end.");
    }

    /**
     * Builds the key from the product and then delegates to the string-key overload.
     */
    public void saveDataWithBigGenre(Product product, BigGenre bigGenre) {
        Timber.d("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        String key = product.getUniqueKey().toString();

        saveDataWithBigGenre(key, bigGenre);
    }

    /**
     * Same create-then-add pattern as saveDataWithCreator, keyed by bigGenre.id. Repeated calls
     * add to the genre list until clearDataWithBigGenre resets it.
     */
    public void saveDataWithBigGenre(String key, BigGenre bigGenre) {

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        synchronized (LOAD_DATA_LOCK) {
            RichOwnedProductInfo richOwned;

            if (mRichOwnedMap.containsKey(key)) {
                richOwned = Objects.requireNonNull(mRichOwnedMap.get(key));
            } else {
                richOwned = new RichOwnedProductInfo();
                mRichOwnedMap.put(key, richOwned);
            }

            richOwned.addBigGenreId(bigGenre.id);
            richOwned.addBigGenreName(bigGenre.id, bigGenre.name);
            richOwned.addBigGenreTagCode(bigGenre.id, bigGenre.tagCode);
        }

        Timber.d("end.");
    }

    public void clearDataWithBigGenre(Product product) {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {
            String key = product.getUniqueKey().toString();

            if (!mRichOwnedMap.containsKey(key)) {
                Timber.w("richOwned is not found. (product=%s)", product);
                return;
            }

            RichOwnedProductInfo richOwned = Objects.requireNonNull(mRichOwnedMap.get(key));
            richOwned.initBigGenres();
        }

        Timber.d("end.");
    }

    /**
     * Refreshes one entry's archive flag from ArchiveManager using its stored productFp. An empty
     * productFp leaves the flag unchanged. No Archive record sets "0", and a record copies its
     * archiveFlag, for example "1".
     */
    public void updateDataWithArchive(Product product) {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {

            String key = product.getUniqueKey().toString();
            if (!mRichOwnedMap.containsKey(key)) {
                Timber.w("richOwned is not found. (product=%s)", product);
                return;
            }

            RichOwnedProductInfo richOwned = Objects.requireNonNull(mRichOwnedMap.get(key));

            String productFp = richOwned.getProductFp();
            if (TextUtils.isEmpty(productFp)) {
                Timber.w("productFp is null or empty.");
                return;
            }

            Archive archive = ArchiveManager.getData(productFp);
            if (archive == null) {
                Timber.d("archive is not found.");
                richOwned.setArchiveFlag("0");
                return;
            }

            richOwned.setArchiveFlag(archive.archiveFlag);
        }

        Timber.d("end.");
    }

    /**
     * Applies the same three-way rule to every entry in the map: keep the flag when productFp is
     * empty, set "0" when there is no record, otherwise copy the record's flag.
     */
    public void updateDataWithArchive() {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {

            for (Map.Entry<String, RichOwnedProductInfo> entry : mRichOwnedMap.entrySet()) {

                RichOwnedProductInfo richOwned = entry.getValue();
                if (richOwned == null) {
                    Timber.w("richOwned is null.");
                    continue;
                }

                String productFp = richOwned.getProductFp();

                if (TextUtils.isEmpty(productFp)) {
                    Timber.w("productFp is null or empty.");
                    continue;
                }

                Archive archive = ArchiveManager.getData(productFp);
                if (archive == null) {
                    Timber.d("archive is not found.");
                    richOwned.setArchiveFlag("0");
                    continue;
                }

                richOwned.setArchiveFlag(archive.archiveFlag);
            }
        }

        Timber.d("end.");
    }

    /**
     * Sets the archive flag and update time directly from the arguments, without consulting
     * ArchiveManager. A missing entry is only logged.
     */
    public void updateDataWithArchiveFlag(Product product, String archiveFlag, String updateTime) {
        Timber.d("start.");

        synchronized (LOAD_DATA_LOCK) {
            String key = product.getUniqueKey().toString();

            if (!mRichOwnedMap.containsKey(key)) {
                Timber.w("richOwned is not found. (product=%s)", product);
                return;
            }

            RichOwnedProductInfo richOwned = Objects.requireNonNull(mRichOwnedMap.get(key));
            richOwned.setArchiveFlag(archiveFlag);
            richOwned.setUpdateTime(updateTime);
        }

        Timber.d("end.");
    }

    /**
     * Writes records kept in shared preferences into the owned database tables inside one locked
     * transaction, then adopts those records as the cache and marks it LOADED. As in
     * loadDataWithDb, it runs only from NOT_LOADED.
     */
    public void migrationWithShared() {

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        Timber.d("start.");

        if (LoadStatus.NOT_LOADED != mLoadStatus) {
            Timber.d("skip.");
            return;
        }
        mLoadStatus = LoadStatus.LOADING;

        String accountId = SessionUtility.getAccountIdForDatabase();
        CoaDbP4acc database = new CoaDbP4acc(CoaDbP4acc.ValueType.CONTENT, accountId);
        // Removes the stored last-modified entry for the active account's CONTENT key before the
        // preference data is read.
        DownloadSharedPreferences.removeLastModifiedInfo(database.getLastModifiedKey(), false);

        ConcurrentHashMap<String, RichOwnedProductInfo> richOwnedMap = RichOwnedProductInfoSharedPreferences.getJsonDataList();

        // An empty result still replaces the in-memory map, and the status becomes LOADED.
        if (CollectionUtility.isEmpty(richOwnedMap)) {
            synchronized (LOAD_DATA_LOCK) {
                Timber.d("richOwnedMap is empty.");
                mRichOwnedMap = richOwnedMap;
                mLoadStatus = LoadStatus.LOADED;
                return;
            }
        }

        // The model classes whose tables are locked for the transaction below. Every record's
        // writes happen inside that single transactWithLocks call.
        List<Class<? extends Model>> classes = Arrays.asList(OwnedAccount.class, OwnedProductInfo.class, OwnedCreator.class,
                OwnedBigGenre.class, Series.class, Creator.class, BigGenre.class);

        DatabaseUtility.transactWithLocks(classes, () -> {
            for (Map.Entry<String, RichOwnedProductInfo> entry : richOwnedMap.entrySet()) {

                RichOwnedProductInfo richOwned = entry.getValue();
                if (richOwned == null) {
                    Timber.w("richOwned is null.");
                    continue;
                }

                // A record with no product id or no segment number cannot form a Product, so it is
                // not written to the database. It still stays in richOwnedMap and becomes a cache
                // entry at the end.
                String productId = richOwned.getId();
                if (TextUtils.isEmpty(productId)) {
                    Timber.d("productId is null or empty.");
                    continue;
                }

                String segmentNo = richOwned.getSegmentNo();
                if (TextUtils.isEmpty(segmentNo)) {
                    Timber.d("segmentNo is null or empty.");
                    continue;
                }

                Product product = new Product(productId, richOwned.getContentType(), segmentNo);

                // For each record, the account, product-info, creator and genre managers are
                // written to in that order, all with the same Product.
                OwnedAccountManager.addDataWithShared(product, richOwned);

                OwnedProductInfoManager.addDataWithShared(product, richOwned);

                List<RichOwnedProductInfo.Creator> creators = richOwned.getCreatorList();
                if (!CollectionUtility.isEmpty(creators)) {
                    for (RichOwnedProductInfo.Creator creator : creators) {
                        if (creator == null) {
                            Timber.d("creator is null.");
                            continue;
                        }

                        OwnedCreatorManager.addDataWithShared(product, creator);
                    }
                }

                List<RichOwnedProductInfo.BigGenre> bigGenres = richOwned.getBigGenreList();
                // Genres are the last step for a record, so this continue simply moves on to the
                // next record.
                if (CollectionUtility.isEmpty(bigGenres)) {
                    continue;
                }

                for (RichOwnedProductInfo.BigGenre bigGenre : bigGenres) {
                    if (bigGenre == null) {
                        Timber.d("bigGenre is null.");
                        continue;
                    }

                    String bigGenreId = bigGenre.getGenreId();
                    if (TextUtils.isEmpty(bigGenreId)) {
                        Timber.d("bigGenreId is null.");
                        continue;
                    }

                    // When BigGenreManager knows the id, its name and tag code overwrite the
                    // values from the preferences. The change is made on the record itself, so the
                    // cache adopted below holds the refreshed values too.
                    if (BigGenreManager.hasData(bigGenreId)) {
                        BigGenre data = Objects.requireNonNull(BigGenreManager.getData(bigGenreId));
                        bigGenre.setGenreName(data.name);
                        bigGenre.setBigGenreTagCode(data.tagCode);
                    }

                    OwnedBigGenreManager.addDataWithShared(product, bigGenre);
                }
            }
        });

        // The cache is adopted only after transactWithLocks returns, so the status is not LOADED
        // while the database writes are still running.
        synchronized (LOAD_DATA_LOCK) {
            mRichOwnedMap = richOwnedMap;
            mLoadStatus = LoadStatus.LOADED;
        }

        Timber.d("end.");
    }

    /**
     * Clears the stored CONTENT last-modified entry for every known account.
     */
    public void removeAllContentLastModified() {
        removeAllLastModified(CoaDbP4acc.ValueType.CONTENT);
    }

    /**
     * Clears the stored ARCHIVE last-modified entry for every known account.
     */
    public void removeAllArchiveLastModified() {
        removeAllLastModified(CoaDbP4acc.ValueType.ARCHIVE);
    }

    /**
     * Removes the last-modified entry for each account id that OwnedAccountManager returns, plus
     * the active account. For example, ids "a" and "b" with active account "c" give three
     * removals.
     */
    private void removeAllLastModified(CoaDbP4acc.ValueType valueType) {

        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        Timber.v("start.");

        List<String> accountIds = OwnedAccountManager.getAccountIds(true);

        String activeAccountId = SessionUtility.getAccountIdForDatabase();
        // The active account is appended whenever getAccountIds did not return it, so its entry is
        // cleared too. An empty active id is not added.
        if (!TextUtils.isEmpty(activeAccountId) && !accountIds.contains(activeAccountId)) {
            Timber.w("accountIds does not contain the accountId of the currently logged-in account.");
            accountIds.add(activeAccountId);
        }

        for (String accountId : accountIds) {
            Timber.v("accountId=%s", accountId);
            // A failure for one account is logged and the loop goes on with the next one, so a
            // single bad account does not stop the others from being cleared.
            try {
                String lastModifiedKey = new CoaDbP4acc(valueType, accountId).getLastModifiedKey();
                if (TextUtils.isEmpty(lastModifiedKey)) {
                    continue;
                }
                DownloadSharedPreferences.removeLastModifiedInfo(lastModifiedKey, false);
            } catch (Exception e) {
                Timber.e(e, "remove error.");
            }
        }
    }
}
