/*
 * Keeps, per account, the big genres, series and creators a reader has viewed with their latest
 * view dates, held in memory by three history managers and mirrored to three database tables.
 * loadData builds the managers under a shared lock, first moving any legacy JSON history from
 * Configuration into the database, then loading memory and deleting the rows the managers report
 * for removal. addHistory, overwriteData and deleteData derive genre, series and creator IDs from
 * products, change memory first and then apply the same change to the database in one transaction
 * over the three tables. clearHistoriesOnMemory drops the managers so the next access reloads from
 * the database. Every non-private method returns early when the app type is magazine.
 */
package jp.ixrivo.app.common.history;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.biggenre.BigGenreManager;
import jp.ixrivo.app.common.biggenrehistory.BigGenreHistoryManager;
import jp.ixrivo.app.common.creator.CreatorManager;
import jp.ixrivo.app.common.creatorhistory.CreatorHistoryManager;
import jp.ixrivo.app.common.series.SeriesManager;
import jp.ixrivo.app.common.serieshistory.SeriesHistoryManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.database.BigGenreHistory;
import jp.ixrivo.app.common.util.database.CreatorHistory;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.SeriesHistory;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * \~japanese 
 * @brief リッチ読書履歴マネージャ
 * \
 *
 * \~english
 * @brief Rich reading history manager
 * \
 */
public class RichReadingHistoryManager {

    /**
     * Guards the three manager fields and sIsInitialized. Several methods call loadData while
     * already holding this lock; that works because Java monitors are reentrant.
     */
    static private final Object INITIALIZE_LOCK = new Object();

    /**
     * The three managers are null until loadData or overwriteData creates them, and are nulled
     * again by clearHistoriesOnMemory. Other methods must pass through loadData before they touch
     * them.
     */
    private static BigGenreHistoryManager sBigGenreHistoryManager;
    private static SeriesHistoryManager sSeriesHistoryManager;
    private static CreatorHistoryManager sCreatorHistoryManager;
    /**
     * Set only at the end of a successful loadData. overwriteData replaces the managers but leaves
     * this flag as it is.
     */
    private static boolean sIsInitialized;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private RichReadingHistoryManager() {
    }

    /**
     * \~japanese 
     * @brief リッチ読書履歴を読み込む。
     *
     * @param accountIdForDatabase アカウント情報からとったデータベース管理用のアカウントID
     * \
     *
     * \~english
     * @brief Load rich reading history.
     *
     * @param accountIdForDatabase Account ID for database management got from account info.
     * \
     */
    public static boolean loadData(final String accountIdForDatabase) {
        // Returns true when the managers are ready, and false for the magazine app type or an
        // empty account ID. The managers are created before nonVolatileToDb because the migration
        // calls their createModel and addHistoriesToDb. The string data lists are loaded before
        // any manager's initialize runs.
        Timber.d("start.");


        // This check is outside the lock. Callers treat the false result as a load failure and
        // return without doing anything.
        if (ServiceManager.getInstance().isAppTypeMagazine()){
            Timber.d("dMagazine does not use information about rich reading history.");
            return false;
        }
        synchronized (INITIALIZE_LOCK) {
            // The account ID is not compared here. Once loaded, a call with a different ID still
            // sees the data loaded earlier until clearHistoriesOnMemory resets the flag.
            if (sIsInitialized) {
                Timber.v("Already loaded.");
                return true;
            }

            // The empty check comes after the initialized check. An empty ID therefore still gets
            // true if data is already loaded.
            if (TextUtils.isEmpty(accountIdForDatabase)) {
                Timber.w("accountIdForDb is empty.");
                return false;
            }

            // Fresh managers each time: any earlier in-memory state is replaced before the
            // database is read.
            sBigGenreHistoryManager = new BigGenreHistoryManager();
            sSeriesHistoryManager = new SeriesHistoryManager();
            sCreatorHistoryManager = new CreatorHistoryManager();

            // 旧方式での履歴の移行処理
            nonVolatileToDb();

            // 文字列データのリストの読み込み
            SeriesManager.loadData();
            CreatorManager.loadData();
            BigGenreManager.loadData();

            // 各メモリに書き出す
            final List<String> removeBigGenreHistorys = sBigGenreHistoryManager.initialize(accountIdForDatabase);
            // Each initialize loads one table into memory and returns the IDs it wants dropped.
            // The transaction below deletes exactly those IDs from the database, so the database
            // matches memory.
            final List<String> removeSeriesHistorys = sSeriesHistoryManager.initialize(accountIdForDatabase);
            final List<String> removeCreatorHistorys = sCreatorHistoryManager.initialize(accountIdForDatabase);

            // トランザクション開始
            DatabaseUtility.transactWithLocks(Arrays.asList(BigGenreHistory.class, SeriesHistory.class, CreatorHistory.class),
                    () -> {
                        // The deletions run inside transactWithLocks, which locks the three model
                        // classes, so the three tables are pruned together.
                        sBigGenreHistoryManager.removeHistoriesFromDb(removeBigGenreHistorys, accountIdForDatabase);
                        sSeriesHistoryManager.removeHistoriesFromDb(removeSeriesHistorys, accountIdForDatabase);
                        sCreatorHistoryManager.removeHistoriesFromDb(removeCreatorHistorys, accountIdForDatabase);
                    });

            // If anything above throws, the flag stays false and the next call rebuilds everything
            // with new managers.
            sIsInitialized = true;
            return true;
        }
    }

    /**
     * \~japanese 
     * @brief 読み込んだリッチ読書履歴を対象のIDリストとしてとりだす
     * @param dataType 取り出す対象のデータのタイプ(「ジャンル」、「シリーズ」、「作者」)
     * \
     *
     * \~english
     * @brief Fetch loaded rich history of reading as target ID list.
     * @param dataType Type of data to retrieve (Genre, Series, Creator)
     * \
     */
    public static List<String> sortReadingHistoryList(SortDataType dataType) {
        // Returns null for the magazine app type, for a null dataType or when loading fails.
        // Otherwise it returns the chosen manager's sorted ID list. Loading uses the current
        // session's database account ID. The lock is held across the load and the read, so
        // clearHistoriesOnMemory cannot null a manager in between.
        Timber.v("start. dataType=%s", dataType);

        if (ServiceManager.getInstance().isAppTypeMagazine()){
            Timber.d("dMagazine does not use information about rich reading history.");
            return null;
        }

        if (dataType == null) {
            return null;
        }

        synchronized (INITIALIZE_LOCK) {
            // DBのデータをメモリに読み込む。
            if (!loadData(SessionUtility.getAccountIdForDatabase())) {
                Timber.w("Failed to load data.");
                return null;
            }

            // Each enum constant maps to one manager. The default branch only logs and returns
            // null.
            switch (dataType) {
                case SORT_TYPE_BIG_GENRE:
                    return sBigGenreHistoryManager.sortedIdsFromMemory();
                case SORT_TYPE_SERIES:
                    return sSeriesHistoryManager.sortedIdsFromMemory();
                case SORT_TYPE_CREATOR:
                    return sCreatorHistoryManager.sortedIdsFromMemory();
                default:
                    Timber.w("invalid dataType.");
                    return null;
            }
        }
    }

    /**
     * \~japanese 
     * <pre>
     * @brief 書籍を読んだ時に履歴を更新するためのメソッド
     * ・閲覧したProductの内容をもとに 「SeriesHistory」「BigGenreHistory」「CreatorHistory」を集計して履歴として保存する。
     * </pre>
     * @param product 本
     * @param accountIdForDatabase アカウント情報からとったデータベース管理用のアカウントID
     * @param pvDateStr 本の読書時間
     * \
     *
     * \~english
     * @brief Method for updating history when a book is read
     * @param product Book
     * @param accountIdForDatabase Account ID for database management obtained from account information
     * @param pvDateStr Book reading time
     * \
     */
    static void addHistory(final Product product, final String accountIdForDatabase, final String pvDateStr) {
        // Checks run in order: app type, product validity, account ID, view date, then content
        // info. Any failure logs and returns with no change. IDs are derived before taking the
        // lock, so product metadata lookups do not hold it.
        Timber.v("start. product=%s, accountIdForDatabase=%s, pvDateStr=%s",
                product, accountIdForDatabase, pvDateStr);

        if (ServiceManager.getInstance().isAppTypeMagazine()){
            Timber.d("dMagazine does not use information about rich reading history.");
            return;
        }

        if (isInvalidProduct(product)) {
            Timber.e("product is invalid.");
            return;
        }

        if (TextUtils.isEmpty(accountIdForDatabase)) {
            Timber.e("accountIdForDatabase is empty.");
            return;
        }

        if (TextUtils.isEmpty(pvDateStr)) {
            Timber.e("pvDateStr is empty.");
            return;
        }

        final ProductInfo.ContentInfo contentInfo = ProductsManager.getContentInfo(product);
        if (contentInfo == null) {
            Timber.e("contentInfo is null.");
            return;
        }

        // データの変換
        final List<String> bigGenreIds = ProductsManager.getBigGenreIds(contentInfo);
        // Collections.singletonList accepts null. seriesIds therefore always has exactly one
        // element, which is null when the product has no series tag, and that element is passed on
        // to the series manager.
        final List<String> seriesIds = Collections.singletonList(ProductsManager.getSeriesTagId(contentInfo));
        // creatorIds is null when the content has no creator list. The null is passed unchanged to
        // the creator manager.
        final List<String> creatorIds = creatorsToIds(contentInfo.getCreators());

        synchronized (INITIALIZE_LOCK) {
            // DBのデータをメモリに読み込む。
            if (!loadData(accountIdForDatabase)) {
                Timber.w("Failed to load data.");
                return;
            }

            // addHistoriesToMemory records the view date for each ID and returns the IDs the
            // manager removes from memory as a result. Those same IDs are deleted from the
            // database in the transaction below.
            final List<String> removeBigGenreHistorys = sBigGenreHistoryManager.addHistoriesToMemory(
                    bigGenreIds, accountIdForDatabase, pvDateStr);
            final List<String> removeSeriesHistorys = sSeriesHistoryManager.addHistoriesToMemory(
                    seriesIds, accountIdForDatabase, pvDateStr);
            final List<String> removeCreatorHistorys = sCreatorHistoryManager.addHistoriesToMemory(
                    creatorIds, accountIdForDatabase, pvDateStr);

            // トランザクション開始
            DatabaseUtility.transactWithLocks(Arrays.asList(BigGenreHistory.class, SeriesHistory.class, CreatorHistory.class),
                    () -> {
                        // Deletions come before inserts so the database ends in the same state as
                        // memory: evicted IDs gone, viewed IDs written with pvDateStr.
                        sBigGenreHistoryManager.removeHistoriesFromDb(
                                removeBigGenreHistorys, accountIdForDatabase);
                        sSeriesHistoryManager.removeHistoriesFromDb(
                                removeSeriesHistorys, accountIdForDatabase);
                        sCreatorHistoryManager.removeHistoriesFromDb(
                                removeCreatorHistorys, accountIdForDatabase);

                        sBigGenreHistoryManager.addHistoriesToDb(bigGenreIds, accountIdForDatabase, pvDateStr);
                        sSeriesHistoryManager.addHistoriesToDb(seriesIds, accountIdForDatabase, pvDateStr);
                        sCreatorHistoryManager.addHistoriesToDb(creatorIds, accountIdForDatabase, pvDateStr);
                    });
        }
    }

    /**
     * Returns true for null, for products ProductsManager.isSub reports, and for articles.
     * addHistory, createPvDateMaps and createIdSets all use it, so none of them record such
     * products.
     */
    private static boolean isInvalidProduct(final Product product) {
        if (product == null) {
            Timber.e("product is null.");
            return true;
        }
        if (ProductsManager.isSub(product)) {
            Timber.e("product is not purchased content.");
            return true;
        }
        if (product.isArticle()) {
            Timber.e("product is article.");
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null input. Otherwise it returns a list, possibly empty, of non-empty
     * creator IDs in input order. Null creators and empty IDs are skipped, and duplicates are
     * kept.
     */
    private static List<String> creatorsToIds(final List<ProductInfo.Creators> creators) {
        if (creators == null) {
            return null;
        }
        final List<String> idList = new ArrayList<>();
        for (final ProductInfo.Creators creator : creators) {
            if (creator == null) {
                Timber.e("creator is null.");
                continue;
            }
            final String id = creator.getCreatorId();
            if (TextUtils.isEmpty(id)) {
                Timber.e("creatorId is empty.");
                continue;
            }
            idList.add(id);
        }
        return idList;
    }

    /**
     * \~japanese 
     * <pre>
     * @brief Historyを一括で更新するメソッド
     * </pre>
     * @param productWithPvDates {@link List<RichReadingHistoryManager.ProductWithPvDate>} 処理に使用するProductとPvDateStrのセット。
     * @param accountIdForDatabase データベース管理用のアカウントID
     * \
     *
     * \~english
     * @brief Method for updating History in a batch
     * @param productWithPvDates {@link List<RichReadingHistoryManager.ProductWithPvDate>} Product and PvDateStr sets to be used for processing.
     * @param accountIdForDatabase Account ID for database management
     * \
     */
    static void overwriteData(final List<ProductWithPvDate> productWithPvDates, final String accountIdForDatabase) {
        // Replaces the whole history with one rebuilt from the batch, without calling loadData.
        // The latest-date maps are built outside the lock. Inside the lock the account is checked,
        // new managers are filled from the maps, and writeDownMemoryToDb writes the memory state
        // to the three tables in one transaction.
        Timber.v("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()){
            Timber.d("dMagazine does not use information about rich reading history.");
            return;
        }

        if (TextUtils.isEmpty(accountIdForDatabase)) {
            Timber.e("accountIdForDatabase is empty.");
            return;
        }

        final Map<String, String> bigGenreMap = new HashMap<>();
        final Map<String, String> seriesMap = new HashMap<>();
        final Map<String, String> creatorMap = new HashMap<>();
        createPvDateMaps(bigGenreMap, seriesMap, creatorMap, productWithPvDates);

        synchronized (INITIALIZE_LOCK) {
            // Compares the given ID with the session's main account ID. If the session changed
            // while the batch was being prepared, the batch is dropped rather than written under
            // the wrong account.
            final String currentAccountIdForDatabase = SessionManager.getInstance()
                    .getAccountId(AccountType.MAIN);

            if (!TextUtils.equals(accountIdForDatabase, currentAccountIdForDatabase)) {
                Timber.e("Old account logged out.");
                return;
            }

            // New managers discard everything held in memory before. The histories then contain
            // only what the maps supply.
            sBigGenreHistoryManager = new BigGenreHistoryManager();
            sSeriesHistoryManager = new SeriesHistoryManager();
            sCreatorHistoryManager = new CreatorHistoryManager();

            sBigGenreHistoryManager.overwriteHistoriesOnMemory(bigGenreMap, accountIdForDatabase);
            sSeriesHistoryManager.overwriteHistoriesOnMemory(seriesMap, accountIdForDatabase);
            sCreatorHistoryManager.overwriteHistoriesOnMemory(creatorMap, accountIdForDatabase);

            DatabaseUtility.transactWithLocks(Arrays.asList(BigGenreHistory.class, SeriesHistory.class, CreatorHistory.class),
                    () -> {
                        sBigGenreHistoryManager.writeDownMemoryToDb(accountIdForDatabase);
                        sSeriesHistoryManager.writeDownMemoryToDb(accountIdForDatabase);
                        sCreatorHistoryManager.writeDownMemoryToDb(accountIdForDatabase);
                    });
        }
    }

    /**
     * \~japanese 
     * @brief 一括更新時のPvDateStrのマップを作成する
     * \
     *
     * \~english
     * @brief Create a map of the PvDateStr for batch updates.
     * \
     */
    private static void createPvDateMaps(final Map<String, String> bigGenreMap,
                                         final Map<String, String> seriesMap,
                                         final Map<String, String> creatorMap,
                                         final List<ProductWithPvDate> productWithPvDate) {
        // For each product that is valid, has a non-empty date string and has content info, its
        // genre, series and creator IDs are merged into the maps. Each ID keeps the greatest date
        // string seen across the batch.
        for (final ProductWithPvDate productWithDate : productWithPvDate) {
            if (isInvalidProduct(productWithDate.mProduct)) {
                Timber.e("product is invalid.");
                continue;
            }

            if (TextUtils.isEmpty(productWithDate.mPvDateStr)) {
                Timber.w("mPvDateStr is empty.");
                continue;
            }

            final ProductInfo.ContentInfo contentInfo = ProductsManager.getContentInfo(productWithDate.mProduct);
            if (contentInfo == null) {
                Timber.v("contentInfo is null.");
                continue;
            }

            // データの変換
            final List<String> bigGenreIds = ProductsManager.getBigGenreIds(contentInfo);
            final List<String> seriesIds = Collections.singletonList(ProductsManager.getSeriesTagId(contentInfo));
            final List<String> creatorIds = creatorsToIds(contentInfo.getCreators());

            updatePvDateMap(bigGenreMap, bigGenreIds, productWithDate.mPvDateStr);
            updatePvDateMap(seriesMap, seriesIds, productWithDate.mPvDateStr);
            updatePvDateMap(creatorMap, creatorIds, productWithDate.mPvDateStr);
        }
    }

    /**
     * Keeps, per ID, the greatest date by String.compareTo, which is lexicographic. The result is
     * the latest view only when every date string sorts in time order. For example, with "B"
     * stored, "A" leaves the entry unchanged while "C" replaces it.
     */
    private static void updatePvDateMap(final Map<String, String> map,
                                        final List<String> idList,
                                        final String targetDateStr) {
        // getBigGenreIds or creatorsToIds may return null; such a list adds nothing. A null series
        // ID becomes a null key, which HashMap accepts.
        if (idList != null) {
            for (final String id : idList) {
                final String beforePvDate = map.get(id);
                if (beforePvDate == null || targetDateStr.compareTo(beforePvDate) > 0) {
                    map.put(id, targetDateStr);
                }
            }
        }
    }

    /**
     * \~japanese 
     * @brief リッチ読書履歴を削除
     * @param productList Product's List
     * @param accountIdForDatabase 検索対象のアカウントID
     * \
     *
     * \~english
     * @brief Delete rich reading history.
     * @param productList Product's List
     * @param accountIdForDatabase Target account's ID
     * \
     */
    public static void deleteData(final List<Product> productList, final String accountIdForDatabase) {
        // Removes the genre, series and creator IDs of the given products from memory and then
        // from the database in one transaction. The sets deduplicate IDs shared by several
        // products. This removes the whole ID, even when other unlisted products also refer to it.
        Timber.v("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()){
            Timber.d("dMagazine does not use information about rich reading history.");
            return;
        }

        if (CollectionUtility.isEmpty(productList)) {
            Timber.e("products is empty.");
            return;
        }

        if (TextUtils.isEmpty(accountIdForDatabase)) {
            Timber.e("accountIdForDatabase is empty.");
            return;
        }

        final Set<String> bigGenreIdSet = new HashSet<>();
        final Set<String> seriesIdSet = new HashSet<>();
        final Set<String> creatorIdSet = new HashSet<>();
        createIdSets(bigGenreIdSet, seriesIdSet, creatorIdSet, productList);

        synchronized (INITIALIZE_LOCK) {
            // DBのデータをメモリに読み込む。
            if (!loadData(accountIdForDatabase)) {
                Timber.w("Failed to load data.");
                return;
            }

            sBigGenreHistoryManager.removeHistoriesFromMemory(bigGenreIdSet, accountIdForDatabase);
            sSeriesHistoryManager.removeHistoriesFromMemory(seriesIdSet, accountIdForDatabase);
            sCreatorHistoryManager.removeHistoriesFromMemory(creatorIdSet, accountIdForDatabase);

            // トランザクション開始
            DatabaseUtility.transactWithLocks(Arrays.asList(BigGenreHistory.class, SeriesHistory.class, CreatorHistory.class),
                    () -> {
                        sBigGenreHistoryManager.removeHistoriesFromDb(bigGenreIdSet, accountIdForDatabase);
                        sSeriesHistoryManager.removeHistoriesFromDb(seriesIdSet, accountIdForDatabase);
                        sCreatorHistoryManager.removeHistoriesFromDb(creatorIdSet, accountIdForDatabase);
                    });
        }
    }

    private static void createIdSets(final Set<String> bigGenreIds,
                                     final Set<String> seriesIds,
                                     final Set<String> creatorIds,
                                     final List<Product> productList) {
        // Invalid products and products without content info are skipped. The others add their IDs
        // to the three sets.
        for (final Product product : productList) {
            if (isInvalidProduct(product)) {
                Timber.v("product is invalid.");
                continue;
            }

            final ProductInfo.ContentInfo contentInfo = ProductsManager.getContentInfo(product);
            if (contentInfo == null) {
                Timber.e("contentInfo is null.");
                continue;
            }

            final List<String> bigGenreIdList = ProductsManager.getBigGenreIds(contentInfo);
            if (bigGenreIdList != null) {
                bigGenreIds.addAll(bigGenreIdList);
            }

            // getSeriesTagId may return null. HashSet accepts it, so a null entry can reach the
            // removal calls.
            seriesIds.add(ProductsManager.getSeriesTagId(contentInfo));

            final List<String> creatorIdList = creatorsToIds(contentInfo.getCreators());
            if (creatorIdList != null) {
                creatorIds.addAll(creatorIdList);
            }
        }
    }

    /**
     * Only memory is reset and the database is untouched. The next sortReadingHistoryList,
     * addHistory or deleteData call runs loadData again and rebuilds from the tables, including
     * the migration check.
     */
    public static void clearHistoriesOnMemory() {
        Timber.d("start.");

        if (ServiceManager.getInstance().isAppTypeMagazine()){
            Timber.d("dMagazine does not use information about rich reading history.");
            return;
        }

        synchronized (INITIALIZE_LOCK) {
            sBigGenreHistoryManager = null;
            sSeriesHistoryManager = null;
            sCreatorHistoryManager = null;
            sIsInitialized = false;
        }
    }

    /**
     * Moves the legacy JSON history from Configuration into the database. It runs only from
     * loadData, after the managers exist. With no stored value it does nothing. On a parse failure
     * it returns before removing the value, so the next loadData tries again. The value is removed
     * only after the transaction call returns.
     */
    private static void nonVolatileToDb() {
        Timber.v("start.");

        final String historyInfoJson = (String) Configuration.get(ConfigurationKey.RICH_READING_HISTORY_INFO);
        if (TextUtils.isEmpty(historyInfoJson)) {
            return;
        }

        final List<RichReadingHistoryInfo> historyInfoList;
        try {
            // Parsing throws IOException for malformed JSON, which is handled by logging and
            // returning.
            historyInfoList = JsonUtility.parseJsonList(historyInfoJson, RichReadingHistoryInfo.class);
        } catch (IOException e) {
            Timber.e(e, "Failed to parse non-volatile string.");
            return;
        }

        final Map<String, BigGenreHistory> bigGenreHistoryMap = new HashMap<>();
        final Map<String, SeriesHistory> seriesHistoryMap = new HashMap<>();
        final Map<String, CreatorHistory> creatorHistoryMap = new HashMap<>();
        createModelMapsFromHistoryInfoList(bigGenreHistoryMap, seriesHistoryMap, creatorHistoryMap, historyInfoList);

        DatabaseUtility.transactWithLocks(
                Arrays.asList(BigGenreHistory.class, SeriesHistory.class, CreatorHistory.class),
                () -> {
                    sBigGenreHistoryManager.addHistoriesToDb(bigGenreHistoryMap.entrySet());
                    sSeriesHistoryManager.addHistoriesToDb(seriesHistoryMap.entrySet());
                    sCreatorHistoryManager.addHistoriesToDb(creatorHistoryMap.entrySet());
                });

        Configuration.remove(ConfigurationKey.RICH_READING_HISTORY_INFO);
    }

    /**
     * Turns the parsed entries into one model per ID, keeping the latest date for each. Models use
     * the session's database account ID, not the ID passed to loadData. For example, two entries
     * listing genre G with dates "A" then "B" give one G model dated "B", because
     * "A".compareTo("B") is below zero.
     */
    private static void createModelMapsFromHistoryInfoList(final Map<String, BigGenreHistory> bigGenreHistoryMap,
                                                           final Map<String, SeriesHistory> seriesHistoryMap,
                                                           final Map<String, CreatorHistory> creatorHistoryMap,
                                                           final List<RichReadingHistoryInfo> historyInfoList) {
        final String accountIdForDatabase = SessionUtility.getAccountIdForDatabase();

        for (final RichReadingHistoryInfo historyInfo : historyInfoList) {
            // Entries without a date are skipped whole, so every model below is built from a
            // non-null latest date.
            if (historyInfo == null || historyInfo.getLatestPvDate() == null) {
                Timber.w("no latestPvDate.");
                continue;
            }

            final List<RichReadingHistoryInfo.BigGenre> bigGenreList = historyInfo.getBigGenreList();
            if (!CollectionUtility.isEmpty(bigGenreList)) {
                for (final RichReadingHistoryInfo.BigGenre bigGenre : bigGenreList) {
                    // Null genres and genres without an ID are skipped, and the rest of the entry
                    // is still processed.
                    if (bigGenre == null || bigGenre.getBigGenreId() == null) {
                        Timber.w("no bigGenreId.");
                        continue;
                    }

                    final BigGenreHistory bigGenreHistory = sBigGenreHistoryManager.createModel(bigGenre.getBigGenreId(),
                            accountIdForDatabase,
                            historyInfo.getLatestPvDate());

                    final BigGenreHistory mapBigGenreHistory = bigGenreHistoryMap.get(bigGenreHistory.mBigGenreId);
                    if (mapBigGenreHistory == null) {
                        bigGenreHistoryMap.put(bigGenreHistory.mBigGenreId, bigGenreHistory);
                    } else {
                        // A stored model with a null date is never replaced. Otherwise an
                        // older-or-equal incoming date leaves the stored model in place.
                        if (mapBigGenreHistory.mLatestPvDate != null
                         && mapBigGenreHistory.mLatestPvDate.compareTo(bigGenreHistory.mLatestPvDate) < 0) {
                            bigGenreHistoryMap.put(bigGenreHistory.mBigGenreId, bigGenreHistory);
                        }
                    }
                }
            }

            // An entry has a single series tag rather than a list, so at most one series model
            // comes from each entry.
            if (historyInfo.getSeriesTagId() != null) {
                final SeriesHistory seriesHistory = sSeriesHistoryManager.createModel(historyInfo.getSeriesTagId(),
                        accountIdForDatabase,
                        historyInfo.getLatestPvDate());

                final SeriesHistory mapSeriesHistory = seriesHistoryMap.get(seriesHistory.mSeriesTagId);
                if (mapSeriesHistory == null) {
                    seriesHistoryMap.put(seriesHistory.mSeriesTagId, seriesHistory);
                } else {
                    if (mapSeriesHistory.mLatestPvDate != null
                            && mapSeriesHistory.mLatestPvDate.compareTo(seriesHistory.mLatestPvDate) < 0) {
                        seriesHistoryMap.put(seriesHistory.mSeriesTagId, seriesHistory);
                    }
                }
            }

            final List<RichReadingHistoryInfo.Creator> creatorList = historyInfo.getCreatorList();
            if (!CollectionUtility.isEmpty(creatorList)) {
                for (final RichReadingHistoryInfo.Creator creator : creatorList) {
                    // Same skip and latest-date rule as for genres, keyed by creator ID.
                    if (creator == null || creator.getCreatorId() == null) {
                        Timber.w("no CreatorId.");
                        continue;
                    }

                    final CreatorHistory creatorHistory = sCreatorHistoryManager.createModel(creator.getCreatorId(),
                            accountIdForDatabase,
                            historyInfo.getLatestPvDate());

                    final CreatorHistory mapCreatorHistory = creatorHistoryMap.get(creatorHistory.mCreatorId);
                    if (mapCreatorHistory == null) {
                        creatorHistoryMap.put(creatorHistory.mCreatorId, creatorHistory);
                    } else {
                        if (mapCreatorHistory.mLatestPvDate != null
                                && mapCreatorHistory.mLatestPvDate.compareTo(creatorHistory.mLatestPvDate) < 0) {
                            creatorHistoryMap.put(creatorHistory.mCreatorId, creatorHistory);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs a product with its view date string for overwriteData. Neither value is checked here;
     * createPvDateMaps skips pairs with an invalid product or an empty date.
     */
    static class ProductWithPvDate {
        private final Product mProduct;
        private final String mPvDateStr;

        ProductWithPvDate(final Product product, final String pvDateStr) {
            mProduct = product;
            mPvDateStr = pvDateStr;
        }
    }
}
