/*
 * Serves as one shared point for product metadata: it builds the list maps the top screen asks for
 * by tag id, loads and caches product-info.json for each product, keeps owned-content and archive
 * data in step with the server's lists, and resolves tag codes, segment numbers, index ranges and
 * set-item periods. Product info is looked up first in mProductInfoMap, then in the internal cache
 * file, and only then downloaded through a DownloadProductTaskRequest posted to
 * sDownloadProductInfoTaskManager. Owned sync starts in requestUpdateOwnedDb, which sets two
 * atomic flags and posts UpdateOwnedDb; that task fetches the owned and archive lists, updates
 * memory and the database, and then posts UpdateRichOwned to fill in missing names. Several
 * methods end in "Sync" or take no callback yet block on a CountDownLatch until the callback of a
 * lower layer fires, so they hold the calling thread for the whole lookup.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.archive.ArchiveManager;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.biggenre.BigGenreManager;
import jp.ixrivo.app.common.bookmark.CombinedBookmarkManager;
import jp.ixrivo.app.common.clipping.ClippingUtility;
import jp.ixrivo.app.common.creator.CreatorManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.history.RichReadingHistoryManager;
import jp.ixrivo.app.common.history.SortDataType;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.ownedproductinfo.OwnedAccountManager;
import jp.ixrivo.app.common.ownedproductinfo.OwnedBigGenreManager;
import jp.ixrivo.app.common.ownedproductinfo.OwnedCreatorManager;
import jp.ixrivo.app.common.ownedproductinfo.OwnedProductInfoManager;
import jp.ixrivo.app.common.recommend.RecommendArticleManager;
import jp.ixrivo.app.common.recommend.RecommendArticleType;
import jp.ixrivo.app.common.series.SeriesManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.Archive;
import jp.ixrivo.app.common.util.database.BigGenre;
import jp.ixrivo.app.common.util.database.Creator;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.database.Interest;
import jp.ixrivo.app.common.util.database.OwnedAccount;
import jp.ixrivo.app.common.util.database.OwnedBigGenre;
import jp.ixrivo.app.common.util.database.OwnedCreator;
import jp.ixrivo.app.common.util.database.OwnedProductInfo;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;
import jp.ixrivo.app.common.util.database.Series;
import jp.ixrivo.app.common.util.database.Visitings;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.task.AsyncTaskRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.visiting.VisitingManager;
import jp.ixrivo.app.core.content.content.CacheInfo;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.content.TagGroupCode;
import jp.ixrivo.app.core.content.download.DownloadManager;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadSharedPreferences;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.CoaDbTagDb;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbArchiveInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbNameFormatV2;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbProductsInfo;
import jp.ixrivo.app.core.identity.coadb.model.HasPeriod;
import jp.ixrivo.app.core.identity.coadb.model.TagDbPreviewFormat;
import jp.ixrivo.app.core.identity.coadb.model.TagDbSetItemFormat;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import org.json.JSONObject;

import timber.log.Timber;

public class ProductsManager {
    /**
     * Pool size for ASYNC_EXECUTOR: twice the processor count, so a 4-core device gets 8 worker
     * threads.
     */
    private static final int MAX_THREAD_CNT = Runtime.getRuntime().availableProcessors() * 2;
    /**
     * Eager singleton built when the class loads; every static helper below reaches instance state
     * through getInstance().
     */
    private static ProductsManager sInstance = new ProductsManager();
    /**
     * Product ids for which a product-info task has already been posted in this process.
     * getProductInfoInner checks it so an update check with isRequestUpdate runs at most once per
     * id until clearProductInfoDownloadedList empties it. The synchronized wrapper lets task
     * threads and callers add at the same time.
     */
    private static List<String> sProductInfoDownloadedList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Runs DownloadProductTaskRequest instances; each is posted with a priority derived from the
     * download priority in its constructor.
     */
    private static TaskManager<Boolean> sDownloadProductInfoTaskManager =
            new TaskManager<>("DownloadProductInfoTask", new TaskManager.WaitPolicy());
    /**
     * Runs UpdateRichOwned, the step that fills names and tag data after owned records are
     * written; cancelBackgroundTasks cancels it.
     */
    private static TaskManager<List<RichOwnedProductInfo>> sRichOwnedUpdateManager =
            new TaskManager<>("RichOwnedUpdateManager", new TaskManager.WaitPolicy());
    /**
     * Runs UpdateOwnedDb under a single-pending policy; cancelUpdateOwnedDb is the only shown call
     * that cancels it.
     */
    private static TaskManager<Boolean> sOwnedDbUpdateManager =
            new TaskManager<>("OwnedDbUpdateManager", new TaskManager.SinglePendingPolicy());
    /**
     * Shared worker pool for the asynchronous list getters and for the callback in
     * getProductInfo(String, String, ProductCallback); callbacks given to those methods run on one
     * of its threads.
     */
    private final ExecutorService ASYNC_EXECUTOR = Executors.newFixedThreadPool(MAX_THREAD_CNT);
    /**
     * One-shot flag read by UpdateOwnedDb.run through getAndSet(true). A request with
     * checkUpdates=false clears it, and it stays cleared until the next run consumes it, even if
     * later requests pass true.
     */
    private AtomicBoolean mCheckUpdatesOwned = new AtomicBoolean(true);
    /**
     * One-shot force flag: set by any request with forceUpdates=true and reset to false by the
     * next UpdateOwnedDb.run that reads it.
     */
    private AtomicBoolean mForceUpdatesOwnedDb = new AtomicBoolean(false);
    /**
     * In-memory product info keyed by product id only, not by content code; getProductInfo reloads
     * from the cache file when the stored entry lacks the requested content code.
     */
    private ConcurrentHashMap<String, ProductInfo> mProductInfoMap = new ConcurrentHashMap<>();

    private ProductsManager() {
    }

    public static ProductsManager getInstance() {
        return sInstance;
    }

    /**
     * After clearing, the next getProductInfoInner call with isRequestUpdate=true for an already
     * cached product posts an update check again.
     */
    public static void clearProductInfoDownloadedList() {
        sProductInfoDownloadedList.clear();
    }

    /**
     * tagListWithTabId getter
     *
     * @param tabId   tabId
     * @param callBack callBack
     */
    public void getTagListWithTabId(final String tabId, final QualifiedListCallback callBack) {
        // Runs the synchronous overload on ASYNC_EXECUTOR and hands its list to the callback on
        // that pool thread; with a null callback the work still runs but the result is dropped.
        Timber.d("(Async)getTagListWithTabId(): Called.");
        ASYNC_EXECUTOR.execute(() -> {
            List<Map<String, Object>> tabList = getTagListWithTabId(tabId);
            Timber.d("(Async)getTagListWithTabId(): tabId = %s", tabId);
            if (null != callBack) {
                Timber.d("getTagListWithTabId callback list %s, tabId=%s",
                        (tabList == null ? "null" : "size=" + tabList.size()), tabId);
                callBack.onFinished(tabList);
            }
        });
    }

    /**
     * Returns the tab-form maps of every tag, across all services, whose tab id equals tabId,
     * keeping metadata order; when nothing matches the result is an empty list, never null.
     */
    public List<Map<String, Object>> getTagListWithTabId(final String tabId) {
        Timber.d("getTagListWithTabId(): tabId = %s", tabId);

        List<Map<String, Object>> tagInfoList = new ArrayList<>();

        List<JsonQualifiedInfo> tabJsonQualifiedInfoList = new ArrayList<>();
        // Copies the wrapper's tag list so the loop works on its own list.
        tabJsonQualifiedInfoList.addAll(MetadataWrapper.getTagsMetadata(ServiceSelect.ALL));

        for (JsonQualifiedInfo tagJsonInfo : tabJsonQualifiedInfoList) {
            // Trend-article tags are left out while the main account is not logged in, so a
            // logged-out user never sees that tab entry.
            if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)
                    && TrendArticleSelector.isTrendArticleTagId(tagJsonInfo.getTagId())) {
                Timber.d("getTagListWithTabId(): Trend articles are not available if you are not logged in.");
                continue;
            }

            // Tags without a tab id are skipped before the comparison.
            if ((null != tagJsonInfo.getTabId()) && tabId.equals(tagJsonInfo.getTabId())) {
                tagInfoList.add(tagJsonInfo.toMapForTab());
            }
        }
        Timber.d("getTagListWithTabId(): resultList.size() = %s", tagInfoList.size());
        return tagInfoList;
    }

    /**
     * ListWithTagId getter
     *
     * @param tagId    tagId
     * @param limit    取得件数上限
     * @param callBack callBack
     */
    public void getListWithTagId(final String tagId, final int limit, final QualifiedListCallback callBack) {
        // Builds the list on ASYNC_EXECUTOR and passes it to the callback on that thread; the list
        // can be null for bookshelf ids that getListWithTagIdImpl leaves unfilled.
        Timber.d("(Async)getList(): Called.");
        ASYNC_EXECUTOR.execute(() -> {
            List<Map<String, Object>> list = getListWithTagIdImpl(tagId, limit, callBack);
            if (null != callBack) {
                Timber.d("getListWithTagId callback list size=%d, tagId=%s", ((list != null) ? list.size() : null), tagId);
                callBack.onFinished(list);
            }
        });
    }

    /**
     * getListWithTagId の同期処理
     *
     * @param tagId    tagId
     * @param limit    取得件数上限
     * @param callBack callBack
     */
    public List<Map<String, Object>> getListWithTagIdImpl(final String tagId, final int limit, final QualifiedListCallback callBack) {
        Timber.d("getListWithTagId(): tagId=%s,limit=%d", tagId, limit);
        Timber.d("getListWithTagId(): accountId=%s", SessionManager.getInstance().getAccountId(AccountType.MAIN));
        List<Map<String, Object>> resultList = null;

        // The plan of the sub account becomes part of the cache key below, so a plan change does
        // not reuse a list built under the old plan.
        Plan plan = BehaviorManager.getCurrentPlan(AccountType.SUB);
        // tagIdがレコメンドか確認
        RecommendArticleType recommendType = RecommendArticleType.getType(tagId);
        // Recommend tags skip the last-result cache, so each call returns a new random selection.
        if (null != recommendType) {
            resultList = RecommendArticleManager.getInstance().randomArticleList(recommendType);
            return resultList;
        }

        // isNotBookshelf also returns true for a null or empty id, which then goes through the
        // metadata path.
        if (isNotBookshelf(tagId)) {
            Timber.d("getListWithTagId(): !tagId.equals(bookShelf)");

            // 前回と要求が同じもの場合は、メタデータを再更新せずに前回と同じ結果を返す。
            // GetListParamを作成する
            GetListParam getListParam = new GetListParam(tagId, limit, "", plan.toString());
            List<Map<String, Object>> lastList = QualifiedInfoHolder.getLastGetListResult(getListParam);
            // An empty cached list counts as a miss, so empty results are built again on every
            // call.
            if (!CollectionUtility.isEmpty(lastList)) {
                Timber.d("getListWithTagId(): lastList.size()=%d", lastList.size());
                return lastList;
            }

            // Taken before the list is built so the check below can tell whether the metadata was
            // replaced while the list was being made.
            Date modified = MetadataWrapper.getLastModifiedInfoDate();
            if (NewPickupSelector.isNewPickupTagId(tagId)) {
                resultList = NewPickupSelector.getNewPickupList(limit);
            } else {
                // 表示リスト作成。
                resultList = selectListWithTagId(tagId, limit);
            }
            if (!MetadataWrapper.isUpdatedLastModified(modified)) {
                QualifiedInfoHolder.putLastGetListResult(getListParam, resultList);
            }

            if (CollectionUtility.isEmpty(resultList)) {
                return resultList;
            }

            Timber.d("getListWithTagId(): resultList=%s", resultList);
            Timber.d("getListWithTagId(): resultList.size()=%d", resultList.size());
        } else {
            Timber.d("getListWithTagId(): tagId.equals(bookShelf)");
            // Two bookshelf ids return null with a warning pointing to getRichOwnedList, and one
            // more returns null after logging; every other bookshelf id is read from local data.
            switch (tagId) {
                case "83f5986a303230c0eb75808a0971df7f143c51fd702a18d5b144fe7b0607c6b5":
                case "fe879013ef0e530648fe4cf1ab221db59a98fb300402c2bd97cb858d26c200db":
                    Timber.w("use getRichOwnedList.");
                    break;
                case "3dcfa71330daa82662e62f3b652cdc06bef7ca55cc8b49ae0aaad79aa0bd2445":
                    Timber.d("getListWithTagId() bookShelf tagId.equals(RecommendedProducts)");
                    break;
                default:
                    resultList = getDbDataToMapForTop(tagId, limit);
                    break;
            }
            if (null != resultList) {
                Timber.d("getListWithTagId() resultList.size=%d,resultList=%s", resultList.size(), Arrays.toString(resultList.toArray()));
            }
        }

        Timber.d("end getListWithTagId()");
        return resultList;
    }

    /**
     * Builds the top-screen list for a metadata tag: find the tag, take its id entries (trend list
     * or gender-filtered ids), sort them by the order that fits the user's gender, turn each into
     * a top map, pass the list and limit to MetadataManager, then tag each map with isHide.
     * Unknown tags and empty id lists give an empty list.
     */
    private List<Map<String, Object>> selectListWithTagId(final String tagId, final int limit) {
        List<Map<String, Object>> resultList = new ArrayList<>();

        Map<String, JsonQualifiedInfo> tagMap = new ArrayMap<>();
        tagMap.putAll(MetadataWrapper.getTagMapTagId(ServiceSelect.ALL));

        // An id missing from the tag map gives an empty list, not null.
        JsonQualifiedInfo jsonQualifiedInfo = tagMap.get(tagId);
        if (null == jsonQualifiedInfo) {
            return resultList;
        }

        List<JsonQualifiedInfoIds> idsList = null;

        String sex = "";

        // Gender comes from the sub account; without account info sex stays empty and the default
        // order is used.
        Map<String, String> loggedInAccountInfo = SessionManager.getInstance().getAccountInfo(AccountType.SUB);
        if (null != loggedInAccountInfo) {
            sex = loggedInAccountInfo.get("gender");
        }

        // Trend tags take their ids from TrendArticleSelector and skip the gender filter and the
        // account check below.
        if (TrendArticleSelector.isTrendArticleTagId(tagId)) {
            idsList = TrendArticleSelector.getTrendArticleList();
        } else {
            idsList = jsonQualifiedInfo.getIds();
            if (idsList == null) {
                return resultList;
            }
            // With no sub account info the ids are set to null, so a non-trend tag yields an empty
            // list for that user.
            if (null != loggedInAccountInfo) {
                idsList = filteringIds(sex, idsList);
            } else {
                idsList = null;
            }
            if (CollectionUtility.isEmpty(idsList)) {
                return resultList;
            }
        }

        // True when at least one entry carries a real order for the user's gender. Example: a male
        // user with order1 values [-1, 3] gets true and sorts by order1; with [-1, -1] it stays
        // false and sorts by the default order.
        boolean isGenderOrderValid = false;
        if (Constants.GENDER_MALE.equals(sex) || Constants.GENDER_FEMALE.equals(sex)) {
            List<JsonQualifiedInfoIds> idsCopy = idsList;
            for (JsonQualifiedInfoIds ids : idsCopy) {
                if (Constants.GENDER_MALE.equals(sex) && ids.getOrder1() != -1
                        || Constants.GENDER_FEMALE.equals(sex) && ids.getOrder2() != -1) {
                    isGenderOrderValid = true;
                    break;
                }
            }
        }

        // Copied into a final local so the anonymous comparator can read it.
        final String fSex = (isGenderOrderValid == true) ? sex : Constants.GENDER_UNKNOWN;
        // Sorts ascending by order1 for male, order2 for female, or the default order otherwise;
        // the list is sorted in place.
        Collections.sort(idsList, new Comparator<JsonQualifiedInfoIds>() {
            @Override
            public int compare(final JsonQualifiedInfoIds obj1, final JsonQualifiedInfoIds obj2) {
                int order1 = 0;
                int order2 = 0;
                if (Constants.GENDER_MALE.equals(fSex)) {
                    order1 = obj1.getOrder1();
                    order2 = obj2.getOrder1();
                } else if (Constants.GENDER_FEMALE.equals(fSex)) {
                    order1 = obj1.getOrder2();
                    order2 = obj2.getOrder2();
                } else {
                    order1 = obj1.getOrder();
                    order2 = obj2.getOrder();
                }

                return order1 - order2;
            }
        });

        // Tag code "1A33" makes toMapForTop build the serial-news form of each map.
        boolean isSerialNews = TextUtils.equals(jsonQualifiedInfo.getTagCode(), "1A33");
        for (JsonQualifiedInfoIds idsInfo : idsList) {
            resultList.add(idsInfo.toMapForTop(isSerialNews));
        }
        // The full list and limit go to MetadataManager, whose returned list is what gets marked
        // and returned.
        List<Map<String, Object>> listToReturn = MetadataManager.getInstance().removeExtraElementFromList(resultList, limit);
        // Adds an "isHide" entry to each map by the rules in addIsHide.
        addIsHide(listToReturn);
        return listToReturn;
    }

    /**
     * Returns false only for the fixed set of bookshelf tag ids below; empty ids and every other
     * id return true.
     */
    private boolean isNotBookshelf(final String tagId) {
        Timber.d("isNotBookshelf tagId=%s", tagId);
        if (TextUtils.isEmpty(tagId)) {
            return true;
        }
        switch (tagId) {
            case "6bdecf18c1b080bb6fedbae6e3c4b00f92ca8e2b06801b66eaacca07bea57a00":
            case "49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562":
            case "f5a14b18253c58d50fbf995b334c394ab19f80e1ec3a420ade3482a08b33a31d":
            case "83f5986a303230c0eb75808a0971df7f143c51fd702a18d5b144fe7b0607c6b5":
            case "052fb29eeb6cfcb2d98cbc5ca1a2ffc8cd2309d2356dd741188c257aa42e73e9":
            case "f95493b1ddff0883db885b09f5b5c910a3451bb4b8537a645263e8bb5a98c2b4":
            case "37cb6a11e966cd0088165b3215beeb27cc30e2137173618f56a7d770e979d9e7":
            case "c2acee3cf59728431cea50c4b9520e5e23439f72811d57c83d5bc4b0dd6a9aab":
            case "fe879013ef0e530648fe4cf1ab221db59a98fb300402c2bd97cb858d26c200db":
            case "3ed30cc485a491094d40278ead2ab6b2842ec8d2c338827562542c40ac4ae639":
            case "ba915f2bb7ca0f818131b87bdc564944e485d62f2a591fc4ed97321068010d66":
            case "d24553ef6373c56fc4f90700b9d0e44e742a73d1a053493c0852badd06e66a01":
            case "7d1d000b20410ddb4f35530812fbfc98d28ef2f92ca6485452799543accb06a3":
            case "0017331018b374fce15aa1926b97bf1622272e340da23844912e66eeb5ba1223":
            case "3dcfa71330daa82662e62f3b652cdc06bef7ca55cc8b49ae0aaad79aa0bd2445":
            case "c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881":
            case "9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25":
            case "57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c":
            case "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab":
            case "ddc1217f4e4eb55b76aa508f92c208662050e6ba60001f8c38bbd1d959908d1e":
            case "89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f":
                Timber.d("isNotBookshelf false");
                return false;

            default:
                break;
        }
        return true;
    }

    /**
     * Cancels only owned-DB tasks; the product-info and rich-owned managers are cancelled by
     * cancelBackgroundTasks.
     */
    public void cancelUpdateOwnedDb() {
        sOwnedDbUpdateManager.cancelAll(true);
    }

    /**
     * Queues an owned-content sync unless the service reports the magazine app type. The flags
     * only move one way here and UpdateOwnedDb.run resets them, so requests made before a run
     * merge: request(false, false) followed by request(true, true) gives that run
     * checkUpdates=false and forceUpdates=true.
     */
    public void requestUpdateOwnedDb(boolean checkUpdates, boolean forceUpdates) {
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }
        Timber.d("start. (checkUpdates=%s, forceUpdates=%s)", checkUpdates, forceUpdates);

        UpdateOwnedDb request = new UpdateOwnedDb();
        // Setting only on false (and only on true below) keeps an earlier request's choice from
        // being undone by a later one before the task runs.
        if (!checkUpdates) {
            mCheckUpdatesOwned.set(false);
        }
        if (forceUpdates) {
            mForceUpdatesOwnedDb.set(true);
        }

        // A new request object is posted each time; the single-pending policy of
        // sOwnedDbUpdateManager decides what happens to it while another is queued.
        sOwnedDbUpdateManager.post(request);
    }

    /**
     * 所持商品一覧
     *
     * @param callback callback
     */
    public void getRichOwnedList(RichOwnedCallback callback) {
        Timber.d("start. (callBack=%s)", callback);
        if (callback != null) {
            RichOwnedManagerV2.getInstance().loadDataWithDb();
            List<RichOwnedProductInfo> richOwnedInfoList = RichOwnedManagerV2.getInstance().getAllData();
            Timber.e("get richOwnedList. (size=%s)", richOwnedInfoList.size());
            callback.onFinished(richOwnedInfoList);
        }
        // The sync runs in the background, so the callback above sees the data as stored before
        // this refresh.
        requestUpdateOwnedDb(true, false);
    }

    private void requestUpdateRichOwned(final String accountId) {
        sRichOwnedUpdateManager.post(new UpdateRichOwned(accountId));
    }

    /**
     * Fetches the archive list for the current database account at HIGH priority and reports
     * (isUpdated, list, ifModifiedSince). isUpdated is true only for a non-empty list that was
     * updated or forced; an empty list also removes all archive data. The list is sorted newest
     * first before the callback.
     */
    private void getArchive(boolean isNotForcedUpdate, boolean forceUpdatesDb, GetArchiveCallback callback) {
        Timber.d("start. (isNotForcedUpdate=%s, forceUpdatesDb=%s)", isNotForcedUpdate, forceUpdatesDb);
        String accountId = SessionUtility.getAccountIdForDatabase();
        CoaDbP4acc p4acc = new CoaDbP4acc(CoaDbP4acc.ValueType.ARCHIVE, accountId);
        p4acc.setPriority(CoaDb.Priority.HIGH);
        p4acc.setIsNotForcedUpdate(isNotForcedUpdate);
        p4acc.setSaveLastModifiedToMemory(true);

        // One key is used both to read the stored last-modified info and, after a successful
        // callback, to persist the new value.
        String key = p4acc.getLastModifiedKey();
        JsonLastModifiedInfo lastModifiedInfo = DownloadSharedPreferences.loadLastModifiedInfo(key);
        // The stored If-Modified-Since text becomes the cutoff that updateArchive uses to skip
        // entries already applied; with no stored info it is null and nothing is skipped.
        final Date ifModifiedSince =
                (null != lastModifiedInfo) ? DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince()) : null;

        Timber.d("get ifModifiedSince. (%s)", ifModifiedSince);

        p4acc.<CoaDbArchiveInfo>getValue((resultList, isUpdated) -> {
            // No change and no force: report false but still pass the list through.
            if (!isUpdated && !forceUpdatesDb) {
                Timber.d("p4acc is not update.");
                callback.onFinished(false, resultList, ifModifiedSince);
                return;
            }

            if (resultList == null) {
                Timber.w("resultList is null.");
                callback.onFinished(false, null, ifModifiedSince);
                return;
            }

            // An empty archive list removes every stored archive record before reporting false.
            if (resultList.isEmpty()) {
                Timber.w("resultList is empty.");
                ArchiveManager.removeData(true);
                callback.onFinished(false, resultList, ifModifiedSince);
                return;
            }

            Timber.v("resultList size is %d.", resultList.size());

            // Descending by update time, so when keys repeat updateArchive keeps the newest entry,
            // which it sees first.
            Collections.sort(resultList, (lhs, rhs) -> {
                if (TextUtils.equals(lhs.getUpdateTime(), rhs.getUpdateTime())) {
                    return 0;
                }
                return DateUtility.compareTo(rhs.getUpdateTime(), lhs.getUpdateTime());
            });

            // The last-modified value, held in memory until now, is copied to shared preferences
            // only after the callback returns, so if the callback throws the old cutoff stays in
            // effect and the same data is fetched again.
            callback.onFinished(true, resultList, ifModifiedSince);

            DownloadSharedPreferences.memToSharedLastModifiedInfo(key);
        });
    }

    /**
     * Same flow as getArchive for the owned-content list, but it asks for update diffs and passes
     * the file type on: a full value or a difference. A forced update is passed down as well. An
     * empty full value removes all owned-account data for the account, while an empty difference
     * leaves it alone.
     */
    private void getOwnedList(boolean isNotForcedUpdate, boolean forceUpdatesDb, GetOwnedCallback callback) {
        Timber.d("start. (isNotForcedUpdate=%s, forceUpdatesDb=%s)", isNotForcedUpdate, forceUpdatesDb);
        String accountId = SessionUtility.getAccountIdForDatabase();
        CoaDbP4acc p4acc = new CoaDbP4acc(CoaDbP4acc.ValueType.CONTENT, accountId);
        p4acc.setPriority(CoaDb.Priority.HIGH);
        p4acc.setIsNotForcedUpdate(isNotForcedUpdate);
        p4acc.setSaveLastModifiedToMemory(true);

        String key = p4acc.getLastModifiedKey();
        JsonLastModifiedInfo lastModifiedInfo = DownloadSharedPreferences.loadLastModifiedInfo(key);
        final Date ifModifiedSince =
                (lastModifiedInfo != null) ? DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince()) : null;

        Timber.d("get ifModifiedSince. (%s)", ifModifiedSince);

        p4acc.<CoaDbProductsInfo>getValueWithUpdateDiffs(forceUpdatesDb, (resultList, isUpdated, type) -> {
            // Writes a stage-3 diagnostic record: file type, hashed key, list size, stored
            // If-Modified-Since text and the three flags.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_3012,
                    "3,%s,%s,%d,%s,%b,%b,%b", type, p4acc.getHashedKey(),
                    (resultList == null ? 0 : resultList.size()),
                    ((lastModifiedInfo == null) ? "" : lastModifiedInfo.getIfModifiedSince()),
                    isNotForcedUpdate, forceUpdatesDb, isUpdated);

            if (!isUpdated && !forceUpdatesDb) {
                Timber.d("p4acc is not update.");
                callback.onFinished(false, resultList, ifModifiedSince, type);
                return;
            }

            if (resultList == null) {
                Timber.w("resultList is null.");
                callback.onFinished(false, null, ifModifiedSince, type);
                return;
            }

            if (resultList.isEmpty()) {
                Timber.w("resultList is empty.");
                // Only a full value may wipe owned data; an empty difference just means nothing
                // changed.
                if (CoaDb.FileType.VALUE == type) {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_3012, "4");
                    OwnedAccountManager.removeData(true, accountId);
                }
                callback.onFinished(false, resultList, ifModifiedSince, type);
                return;
            }

            Timber.v("resultList size is %d.", resultList.size());

            Collections.sort(resultList, (lhs, rhs) -> {
                if (TextUtils.equals(lhs.getUpdateTime(), rhs.getUpdateTime())) {
                    return 0;
                }
                return DateUtility.compareTo(rhs.getUpdateTime(), lhs.getUpdateTime());
            });

            callback.onFinished(true, resultList, ifModifiedSince, type);

            DownloadSharedPreferences.memToSharedLastModifiedInfo(key);
        });
    }

    /**
     * Applies archive entries in one transaction locked on Archive, then refreshes the rich-owned
     * view from the archive data. Entries older than ifModifiedSince are skipped, those with an
     * empty product fp are skipped, and repeated unique keys are added only once.
     */
    private void updateArchive(List<CoaDbArchiveInfo> resultList, Date ifModifiedSince, String accountId) {
        Timber.d("start. (resultList=%s, ifModifiedSince=%s)", resultList, ifModifiedSince);

        DatabaseUtility.transactWithLocks(
                Collections.singletonList(Archive.class),
                () -> {
                    List<String> archiveKeyList = new ArrayList<>();
                    for (CoaDbArchiveInfo archiveInfo : resultList) {
                        try {
                            Date updateTime = DateUtility.fromISO8601String(archiveInfo.getUpdateTime());
                            Timber.d("check updateTime. (%s)", updateTime);
                            // Strict before: with a cutoff of 10:00, an entry at 09:59 is skipped
                            // and one at exactly 10:00 is applied. If the time cannot be parsed
                            // the entry is still applied.
                            if ((ifModifiedSince != null) && (updateTime != null) && (updateTime.before(ifModifiedSince))) {
                                Timber.d("ownedProduct already added.");
                                continue;
                            }
                        } catch (ParseException e) {
                            Timber.w(e, "updateTime is parse error.");
                        }

                        String productFp = archiveInfo.getProductFp();
                        if (TextUtils.isEmpty(productFp)) {
                            Timber.d("parameter is null or empty. (productFp=%s)", productFp);
                            continue;
                        }

                        // The list arrives newest first, so the first entry with a given key is
                        // the newest and later repeats are ignored.
                        String archiveKey = ArchiveManager.createUniqueKey(productFp);
                        if (archiveKeyList.contains(archiveKey)) {
                            Timber.d("archiveInfo already added.");
                            continue;
                        }

                        archiveKeyList.add(archiveKey);

                        ArchiveManager.addData(productFp, archiveInfo.getArchiveFlag(), archiveInfo.getUpdateTime(), null);
                    }
                }
        );

        // Runs after the transaction so the rich-owned view reads the committed archive rows.
        RichOwnedManagerV2.getInstance(accountId).updateDataWithArchive();
    }

    /**
     * Applies an owned-product list in stages: first it walks the list and builds lists of records
     * while updating the in-memory rich-owned data, then it removes deleted products from memory,
     * then it adds accounts, product info and tag models to memory, and finally it writes every
     * table on a separate thread. When those writes finish it posts UpdateRichOwned.
     */
    private void updateOwnedDbWithCoaDb(List<CoaDbProductsInfo> resultList, Date ifModifiedSince,
                                        CoaDb.FileType type, boolean forceUpdate, String accountId) {
        Timber.d("start. (resultList=%s, ifModifiedSince=%s)", resultList, ifModifiedSince);

        // For a full value, every product currently in memory starts out marked for deletion and
        // each product seen in the list is unmarked, so products absent from the full list are
        // removed. Example: memory holds {A, B, C} and the value lists A and B, so C is deleted.
        // For a difference the set starts empty and only delete flags add to it.
        boolean closeValue = (CoaDb.FileType.VALUE == type);
        Set<String> richOwnedKeyList = (closeValue) ? RichOwnedManagerV2.getInstance(accountId).getAllKeys() : new HashSet<>();
        Set<Product> productList = new HashSet<>();
        List<OwnedAccount> ownedAccountList = new ArrayList<>();
        List<OwnedProductInfo> ownedProductInfoList = new ArrayList<>();
        List<OwnedCreator> ownedCreatorList = new ArrayList<>();
        List<OwnedBigGenre> ownedBigGenreList = new ArrayList<>();
        Map<String, Series> seriesMap = new HashMap<>();
        Map<String, Creator> creatorMap = new HashMap<>();
        Map<String, BigGenre> bigGenreMap = new HashMap<>();
        List<String> productKeyList = new ArrayList<>();

        for (CoaDbProductsInfo productsInfo : resultList) {
            String id = productsInfo.getProductId();
            String contentCode = productsInfo.getContentCode();
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(contentCode)) {
                Timber.d("parameter is null or empty. (productId=%s, contentCode=%s)", id, contentCode);
                continue;
            }

            Product product = new Product(id, contentCode);
            // The first entry for a key wins; because the list is sorted newest first, that is the
            // latest record.
            String productKey = product.getUniqueKey().toString();
            if (productKeyList.contains(productKey)) {
                Timber.d("ownedProduct already added.");
                continue;
            }

            productKeyList.add(productKey);

            // Unmarking happens before the time and delete-flag checks, so an older unchanged
            // product in a full value stays owned; a delete flag below marks it again.
            if (closeValue) {
                richOwnedKeyList.remove(productKey);
            }

            // A forced update ignores the cutoff and processes every entry again.
            if (!forceUpdate) {
                try {
                    Date updateTime = DateUtility.fromISO8601String(productsInfo.getUpdateTime());
                    Timber.d("check updateTime. (%s)", updateTime);
                    if ((ifModifiedSince != null) && (updateTime != null) && (updateTime.before(ifModifiedSince))) {
                        Timber.d("ownedProduct already added.");
                        continue;
                    }
                } catch (ParseException e) {
                    Timber.w(e, "updateTime is parse error.");
                }
            }

            String deleteFlag = productsInfo.getDeleteFlag();
            // Only the exact value "1" marks a product for deletion; any other non-empty flag is
            // handled like an ordinary entry.
            if (!TextUtils.isEmpty(deleteFlag)) {
                Timber.v("ownedProduct deleteFlag is %s.", deleteFlag);
                if (TextUtils.equals("1", deleteFlag)) {
                    // 削除対象として後でまとめて処理する
                    richOwnedKeyList.add(product.getUniqueKey().toString());
                    continue;
                }
            }

            // The ownership row is kept even when the entry carries no product info below.
            ownedAccountList.add(OwnedAccountManager.createModelWithCoaDb(productsInfo));

            CoaDbProductsInfo.ProductInfo productInfo = productsInfo.getProductInfo();
            if (productInfo == null) {
                Timber.d("productInfo is not exist.");
                continue;
            }

            // Product info, tags and creators are rebuilt only for products that have no saved
            // time yet; products already registered keep their stored details.
            if (!OwnedProductInfoManager.hasLastSaveTime(product)) {
                CoaDbProductsInfo.ProductInfo.Tag seriesInfo = null;
                List<CoaDbProductsInfo.ProductInfo.Tag> bigGenreInfos = new ArrayList<>();
                List<CoaDbProductsInfo.ProductInfo.Tag> tags = productInfo.getTags();
                if (!CollectionUtility.isEmpty(tags)) {
                    Timber.d("tags is exist.");

                    for (CoaDbProductsInfo.ProductInfo.Tag tag : tags) {
                        if (tag == null) {
                            Timber.w("tag is null.");
                            continue;
                        }

                        String tagCode = tag.getTagCode();
                        if (TextUtils.isEmpty(tagCode)) {
                            Timber.w("tagCode is null or empty.");
                            continue;
                        }

                        // Tag code "1I21" marks the series (the last such tag wins) and "1I31"
                        // marks big genres (all are kept); getSeriesTagId and getBigGenreIds use
                        // the same codes.
                        if ("1I21".equals(tagCode)) {
                            Timber.d("find series.");
                            seriesInfo = tag;
                        }
                        if ("1I31".equals(tagCode)) {
                            Timber.d("find bigGenre.");
                            bigGenreInfos.add(tag);
                        }
                    }
                }

                // Prepares the in-memory entry so the series, creator and genre data saved below
                // have a record to attach to.
                RichOwnedManagerV2.getInstance(accountId).prepareData(product);

                ownedProductInfoList.add(OwnedProductInfoManager.createModelWithCoaDb(product, productInfo, seriesInfo));

                if (seriesInfo != null) {
                    // Series models are shared across products by tag id; the first product that
                    // names a series creates its model.
                    if (!seriesMap.containsKey(seriesInfo.getTagId())) {
                        seriesMap.put(seriesInfo.getTagId(), SeriesManager.createModel(seriesInfo));
                    }
                    Series series = seriesMap.get(seriesInfo.getTagId());
                    if (series != null) {
                        RichOwnedManagerV2.getInstance(accountId).saveDataWithSeries(product, series);
                    }
                }

                productList.add(product);

                // creator
                RichOwnedManagerV2.getInstance(accountId).clearDataWithCreator(product);
                // The product's creators were cleared just above, so the creators in this entry
                // replace the old set instead of adding to it.
                List<CoaDbProductsInfo.ProductInfo.Creator> creators = productInfo.getCreators();
                if (!CollectionUtility.isEmpty(creators)) {
                    Timber.d("creators is exist.");

                    for (CoaDbProductsInfo.ProductInfo.Creator creator : creators) {
                        if (creator == null) {
                            Timber.w("creator is null.");
                            continue;
                        }
                        ownedCreatorList.add(OwnedCreatorManager.createModelWithCoaDb(product, creator));

                        String creatorId = creator.getCreatorId();
                        // Creator models are shared by id across products; the first entry for an
                        // id decides its name and tag code.
                        if (!creatorMap.containsKey(creatorId)) {
                            creatorMap.put(creatorId, CreatorManager.createModel(creatorId, creator.getName(), creator.getTagCode()));
                        }
                        Creator creatorInfo = creatorMap.get(creatorId);
                        if (creatorInfo != null) {
                            RichOwnedManagerV2.getInstance(accountId).saveDataWithCreator(product, creatorInfo);
                        }
                    }
                }

                // BigGenre
                RichOwnedManagerV2.getInstance(accountId).clearDataWithBigGenre(product);
                // Big genres were cleared just above for the same reason, so each update replaces
                // the product's genre set.
                if (!CollectionUtility.isEmpty(bigGenreInfos)) {
                    Timber.d("bigGenres is exist.");

                    for (CoaDbProductsInfo.ProductInfo.Tag bigGenre : bigGenreInfos) {
                        if (bigGenre == null) {
                            Timber.w("bigGenre is null.");
                            continue;
                        }
                        ownedBigGenreList.add(OwnedBigGenreManager.createModelWithCoaDb(product, bigGenre));

                        String bigGenreTagId = bigGenre.getTagId();
                        if (!bigGenreMap.containsKey(bigGenre.getTagId())) {
                            bigGenreMap.put(bigGenreTagId, BigGenreManager.createModel(bigGenreTagId, bigGenre.getName(), bigGenre.getTagCode()));
                        }
                        BigGenre bigGenreInfo = bigGenreMap.get(bigGenreTagId);
                        if (bigGenreInfo != null) {
                            RichOwnedManagerV2.getInstance(accountId).saveDataWithBigGenre(product, bigGenreInfo);
                        }
                    }
                }
            } else {
                Timber.d("productInfo is registered.");
            }
        }

        Timber.d("delete check.");

        // Removes from memory every product still marked, whether it was left out of a full value
        // or carried a delete flag; keys not found in memory are skipped.
        for (String id : richOwnedKeyList) {
            RichOwnedProductInfo deleteProduct = RichOwnedManagerV2.getInstance(accountId).getData(id);
            if (deleteProduct == null) {
                Timber.d("deleteProduct is not found.");
                continue;
            }

            String productId = Objects.requireNonNull(deleteProduct.getId());
            String segmentNo = Objects.requireNonNull(deleteProduct.getSegmentNo());
            RichOwnedManagerV2.getInstance(accountId).removeData(new Product(productId, deleteProduct.getContentType(), segmentNo));
        }

        // Only rows whose account matches the current database account go into memory; all rows
        // are still written to the database below.
        String accountIdForDatabase = SessionUtility.getAccountIdForDatabase();
        for (OwnedAccount ownedAccount : ownedAccountList) {
            if (TextUtils.equals(ownedAccount.accountId, accountIdForDatabase)) {
                RichOwnedManagerV2.getInstance(accountId).addDataWithOwnedAccount(ownedAccount);
            }
        }

        for (OwnedProductInfo productInfo : ownedProductInfoList) {
            RichOwnedManagerV2.getInstance(accountId).updateDataWithOwnedProductInfo(productInfo);
        }

        // Shared series, creator and big genre models go to memory first so the rich-owned data
        // can use them before the database writes finish.
        for (Map.Entry<String, Series> seriesEntry : seriesMap.entrySet()) {
            SeriesManager.addDataToMemory(seriesEntry.getValue());
        }

        for (Map.Entry<String, Creator> creatorEntry : creatorMap.entrySet()) {
            CreatorManager.addDataToMemory(creatorEntry.getValue());
        }

        for (Map.Entry<String, BigGenre> bigGenreEntry : bigGenreMap.entrySet()) {
            BigGenreManager.addDataToMemory(bigGenreEntry.getValue());
        }

        // DB への書き込みは別スレッドでまとめて行う
        ExecutorService transactExecutor = Executors.newSingleThreadExecutor();
        // Writes run on a fresh single-thread executor, one transaction per table in a fixed
        // order: owned accounts, product info, series, owned creators, creators, owned big genres,
        // big genres. Each transaction takes the lock for its own table only.
        transactExecutor.execute(() -> {
            DatabaseUtility.transactWithLocks(
                    Collections.singletonList(OwnedAccount.class),
                    () -> {
                        // Deletions are applied before saves in the same transaction, so a product
                        // both marked and re-listed is not left in a half-written state within
                        // this table.
                        for (String productKey : richOwnedKeyList) {
                            OwnedAccountManager.removeDataFromDb(new Product.UniqueKey(productKey));
                        }

                        for (OwnedAccount ownedAccount : ownedAccountList) {
                            OwnedAccountManager.saveRecord(ownedAccount, false);
                        }
                    }
            );

            DatabaseUtility.transactWithLocks(
                    Collections.singletonList(OwnedProductInfo.class),
                    () -> {
                        for (OwnedProductInfo productInfo : ownedProductInfoList) {
                            OwnedProductInfoManager.saveRecord(productInfo, false);
                        }
                    }
            );

            DatabaseUtility.transactWithLocks(
                    Collections.singletonList(Series.class),
                    () -> {
                        for (Map.Entry<String, Series> seriesEntry : seriesMap.entrySet()) {
                            SeriesManager.saveRecord(seriesEntry.getValue(), false);
                        }
                    }
            );

            // Creator links are deleted for each processed product and then saved again, so a
            // product's stored creator set matches this update exactly; big genre links are
            // handled the same way below.
            DatabaseUtility.transactWithLocks(
                    Collections.singletonList(OwnedCreator.class),
                    () -> {
                        for (Product product : productList) {
                            OwnedCreatorManager.deleteRecord(product);
                        }
                        for (OwnedCreator creator : ownedCreatorList) {
                            OwnedCreatorManager.saveRecord(creator, false);
                        }
                    }
            );

            DatabaseUtility.transactWithLocks(
                    Collections.singletonList(Creator.class),
                    () -> {
                        for (Map.Entry<String, Creator> creatorEntry : creatorMap.entrySet()) {
                            CreatorManager.saveRecord(creatorEntry.getValue());
                        }
                    }
            );

            DatabaseUtility.transactWithLocks(
                    Collections.singletonList(OwnedBigGenre.class),
                    () -> {
                        for (Product product : productList) {
                            OwnedBigGenreManager.deleteRecord(product);
                        }
                        for (OwnedBigGenre bigGenre : ownedBigGenreList) {
                            OwnedBigGenreManager.saveRecord(bigGenre, false);
                        }
                    }
            );

            DatabaseUtility.transactWithLocks(
                    Collections.singletonList(BigGenre.class),
                    () -> {
                        for (Map.Entry<String, BigGenre> bigGenre : bigGenreMap.entrySet()) {
                            BigGenreManager.saveRecord(bigGenre.getValue());
                        }
                    }
            );

            // Stage-5 diagnostic record with the sizes of every set written, in the order they
            // were built.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_3012,
                    "5,%d,%d,%d,%d,%d,%d,%d,%d,%d",
                    richOwnedKeyList.size(),
                    ownedAccountList.size(),
                    ownedProductInfoList.size(),
                    seriesMap.size(),
                    productList.size(),
                    ownedCreatorList.size(),
                    creatorMap.size(),
                    ownedBigGenreList.size(),
                    bigGenreMap.size()
            );

            // Posted only after every transaction, so the name fill-in step reads the persisted
            // data.
            requestUpdateRichOwned(accountId);
        });
        // shutdown lets the one submitted task finish and then ends the thread, so each call does
        // not leave a thread behind.
        transactExecutor.shutdown();
    }


    /**
     * For each owned product missing a content name or file size, fills the details from product
     * info: a copy already in memory or on disk is applied at once; otherwise a LOW-priority
     * download is queued with isRequestUpdate=true, and that task applies the data when it
     * finishes. Blocks until every entry has been handled.
     */
    private void updateOwnedDbWithProductInfo(final String accountId) {
        Timber.d("start.");

        List<RichOwnedProductInfo> richOwnedInfoList = RichOwnedManagerV2.getInstance(accountId).getAllData();
        // One count per owned entry; every branch below counts down exactly once, either directly
        // or from the download callback.
        CountDownLatch doneLatch = new CountDownLatch(richOwnedInfoList.size());
        for (RichOwnedProductInfo richOwnedProductInfo : richOwnedInfoList) {

            // When offline, the remaining entries are counted off without any download.
            if (!Reachability.isNetworkingAvailable()) {
                Timber.w("device is offline.");
                doneLatch.countDown();
                continue;
            }

            if (richOwnedProductInfo == null) {
                Timber.w("richOwnedProductInfo is null.");
                doneLatch.countDown();
                continue;
            }

            String productId = richOwnedProductInfo.getId();
            String segmentNo = richOwnedProductInfo.getSegmentNo();
            if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(segmentNo)) {
                Timber.w("param is null. (productId=%s, segmentNo=%s)", productId, segmentNo);
                doneLatch.countDown();
                continue;
            }

            String contentName = richOwnedProductInfo.getContentName();
            // A missing name or a null file size both trigger the lookup; entries that have both
            // are left alone.
            if (TextUtils.isEmpty(contentName) || (richOwnedProductInfo.getFileSize() == null)) {
                Product product = new Product(productId, richOwnedProductInfo.getContentType(), segmentNo);
                ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
                if (productInfo != null) {
                    updateOwnedDbWithProductInfoCore(product, productInfo, false, accountId);
                    doneLatch.countDown();
                    continue;
                }

                // getProductInfoInner posts a task whenever no cached info exists, so this always
                // downloads; the latch is released from the callback, which the task calls before
                // updateOwnedDbWithProductInfoCore.
                ProductsManager.getInstance().getProductInfoLater(product, true, accountId, (isUpdated, jsonProductInfo) -> {
                    doneLatch.countDown();
                });

                continue;
            }

            Timber.d("no productInfo download required.");
            doneLatch.countDown();
        }

        try {
            // An interrupt ends the wait early and the method returns with some downloads still
            // pending.
            doneLatch.await();
        } catch (InterruptedException e) {
            Timber.w(e, "doneLatch error.");
        }

        Timber.d("end.");
    }

    /**
     * Copies tag, creator and big genre details from a ContentInfo into the owned-product stores
     * for one product. It returns at once for the magazine app type or when the product is not
     * owned. A missing ContentInfo clears the product's tag data. With isRequestUpdate the names
     * are also pushed to every product sharing those tags.
     */
    private void updateOwnedDbWithProductInfoCore(Product product, ProductInfo jsonProductInfo, boolean isRequestUpdate, String accountId) {
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("dMagazine does not require any information related to owned content.");
            return;
        }

        Timber.d("start. (product=%s, productInfo=%s)", product, jsonProductInfo);
        // The caller's Product object is switched to PURCHASED here, so the lookups below and any
        // later use of that object see the purchased type.
        product.setContentType(ContentType.PURCHASED);

        // Only products already in the rich-owned store are updated; this keeps product info for
        // unowned items out of the owned tables.
        if (!RichOwnedManagerV2.getInstance(accountId).hasData(product)) {
            Timber.w("not owned product.");
            return;
        }

        ProductInfo.ContentInfo jsonContentInfo = getContentInfo(product, jsonProductInfo);
        // Clearing the tag data when no ContentInfo exists stops stale series or genre links from
        // staying on the product.
        if (jsonContentInfo == null) {
            Timber.w("contentInfo is null.");
            RichOwnedManagerV2.getInstance(accountId).clearTagData(product);
            return;
        }

        ProductInfo.Tags jsonSeriesInfo = null;
        List<ProductInfo.Tags> jsonBigGenreInfos = new ArrayList<>();

        List<ProductInfo.Tags> tags = jsonContentInfo.getTags();
        if (!CollectionUtility.isEmpty(tags)) {
            Timber.d("tags is exist.");

            for (ProductInfo.Tags jsonTagsInfo : tags) {
                if (jsonTagsInfo == null) {
                    Timber.w("tags elem is null.");
                    continue;
                }

                String tagCode = jsonTagsInfo.getTagCode();
                if (TextUtils.isEmpty(tagCode)) {
                    Timber.w("tagCode is null or empty.");
                    continue;
                }

                // Same tag-code rules as the CoaDb path: the last "1I21" tag is the series and
                // every "1I31" tag is a big genre.
                if ("1I21".equals(tagCode)) {
                    Timber.d("find series.");
                    jsonSeriesInfo = jsonTagsInfo;
                }
                if ("1I31".equals(tagCode)) {
                    Timber.d("find bigGenre.");
                    jsonBigGenreInfos.add(jsonTagsInfo);
                }
            }
        }

        // Product info is stored before creators and genres so those records refer to an existing
        // product entry.
        OwnedProductInfoManager.addDataWithProductInfo(product, jsonContentInfo, jsonSeriesInfo, isRequestUpdate, accountId);

        // creator
        List<ProductInfo.Creators> creators = jsonContentInfo.getCreators();
        // Creators are removed and then added again from this ContentInfo, so the stored set
        // matches it exactly.
        OwnedCreatorManager.removeData(product, true, accountId);
        if (!CollectionUtility.isEmpty(creators)) {
            Timber.d("creators is exist.");

            for (ProductInfo.Creators jsonCreatorInfo : creators) {
                if (jsonCreatorInfo == null) {
                    Timber.w("creators elem is null.");
                    continue;
                }
                OwnedCreatorManager.addDataWithProductInfo(product, jsonCreatorInfo, isRequestUpdate, accountId);
            }
        }

        // bigGenre
        OwnedBigGenreManager.removeData(product, true, accountId);
        if (!CollectionUtility.isEmpty(jsonBigGenreInfos)) {
            Timber.d("bigGenres is exist.");

            for (ProductInfo.Tags jsonBigGenreInfo : jsonBigGenreInfos) {
                // The genre list holds only non-null tags from the loop above, so this check
                // always passes.
                OwnedBigGenreManager.addDataWithProductInfo(product, Objects.requireNonNull(jsonBigGenreInfo), accountId);
            }
        }

        // Pushes the series, creator and genre names to all owned products that share them.
        if (isRequestUpdate) {
            updateTagInfo(product, accountId);
        }

        Timber.d("end.");
    }

    /**
     * For every known series id without a name, looks up the NAME_2 tag at LOW priority with an
     * update check, stores the name, and remembers the id. It waits for all lookups, then writes
     * the new names into every owned product of those series. Series that already had a name are
     * not pushed again.
     */
    private void updateOwnedDbWithSeriesTag(final String accountId) {
        Timber.d("start.");

        List<String> seriesTagIds = SeriesManager.getIds();
        List<String> seriesList = new ArrayList<>();
        CountDownLatch doneLatch = new CountDownLatch(seriesTagIds.size());
        for (String seriesTagId : seriesTagIds) {
            if (TextUtils.isEmpty(seriesTagId)) {
                Timber.w("seriesTagId is null or empty.");
                doneLatch.countDown();
                continue;
            }

            Series series = SeriesManager.getData(seriesTagId);
            // A series with a name is counted off at once; only missing or unnamed series reach
            // the tag database.
            if ((series == null) || TextUtils.isEmpty(series.name)) {
                CoaDbTagDb tagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, seriesTagId);
                tagDb.setPriority(CoaDb.Priority.LOW);
                tagDb.setCheckUpdate(true);
                tagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                    @Override
                    public void onFinished(CoaDbNameFormatV2 v, boolean isUpdated) {
                        if (v == null) {
                            Timber.w("tagDb is not exist. (seriesTagId=%s)", seriesTagId);
                            doneLatch.countDown();
                            return;
                        }

                        String name = v.getName();
                        if (TextUtils.isEmpty(name)) {
                            Timber.w("param is null or empty. (seriesTagId=%s, name=%s)", seriesTagId, name);
                            doneLatch.countDown();
                            return;
                        }

                        // Each id is added to seriesList only after its name is stored, so the
                        // update below touches only series that gained a name.
                        SeriesManager.addData(seriesTagId, name, true, true);

                        seriesList.add(seriesTagId);
                        doneLatch.countDown();
                    }
                });
                continue;
            }

            Timber.d("series already exists.");
            doneLatch.countDown();
        }

        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            Timber.w(e, "latch error.");
        }

        // Runs after the latch so the update sees every name fetched above.
        updateTagInfoWithSeriesTag(seriesList, accountId);

        Timber.d("end.");
    }

    /**
     * Same flow as the series step but for creator ids; a lookup result needs both a name and a
     * tag code to be stored.
     */
    private void updateOwnedDbWithCreatorTag(final String accountId) {
        Timber.d("start.");

        List<String> creatorIds = CreatorManager.getIds();
        List<String> creatorList = new ArrayList<>();
        CountDownLatch doneLatch = new CountDownLatch(creatorIds.size());
        for (final String creatorId : creatorIds) {
            if (TextUtils.isEmpty(creatorId)) {
                Timber.w("creatorId is null or empty.");
                doneLatch.countDown();
                continue;
            }

            Creator creator = CreatorManager.getData(creatorId);
            if ((creator == null) || TextUtils.isEmpty(creator.name)) {
                CoaDbTagDb tagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, creatorId);
                tagDb.setPriority(CoaDb.Priority.LOW);
                tagDb.setCheckUpdate(true);
                tagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                    @Override
                    public void onFinished(CoaDbNameFormatV2 v, boolean isUpdated) {
                        if (v == null) {
                            Timber.w("tagDb is not exist. (creatorId=%s)", creatorId);
                            doneLatch.countDown();
                            return;
                        }

                        String name = v.getName();
                        String tagCode = v.getTagCode();
                        // Creators need a tag code as well as a name; a result missing either is
                        // skipped and no name is filled in.
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tagCode)) {
                            Timber.w("param is null or empty. (creatorId=%s, name=%s, tagCode=%s)", creatorId, name, tagCode);
                            doneLatch.countDown();
                            return;
                        }

                        CreatorManager.addData(creatorId, name, tagCode, true, true, true);

                        creatorList.add(creatorId);
                        doneLatch.countDown();
                    }
                });
                continue;
            }

            Timber.d("creator already exists.");
            doneLatch.countDown();
        }

        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            Timber.w(e, "latch error.");
        }

        updateTagInfoWithCreatorTag(creatorList, accountId);

        Timber.d("end.");
    }

    /**
     * Same flow for big genres, except the lookup uses the BIG_GENRE value type rather than
     * NAME_2.
     */
    private void updateOwnedDbWithBigGenreTag(final String accountId) {
        Timber.d("start.");

        List<String> bigGenreIds = BigGenreManager.getIds();
        List<String> bigGenreList = new ArrayList<>();
        CountDownLatch doneLatch = new CountDownLatch(bigGenreIds.size());
        for (final String bigGenreId : bigGenreIds) {
            if (TextUtils.isEmpty(bigGenreId)) {
                Timber.w("bigGenreId is null or empty.");
                doneLatch.countDown();
                continue;
            }

            BigGenre bigGenre = BigGenreManager.getData(bigGenreId);
            if ((bigGenre == null) || TextUtils.isEmpty(bigGenre.name)) {
                // Big genres have their own value type in the tag database; a name and a tag code
                // are both required, as for creators.
                CoaDbTagDb tagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.BIG_GENRE, bigGenreId);
                tagDb.setPriority(CoaDb.Priority.LOW);
                tagDb.setCheckUpdate(true);
                tagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                    @Override
                    public void onFinished(CoaDbNameFormatV2 v, boolean isUpdated) {
                        if (v == null) {
                            Timber.w("tagDb is not exist. (bigGenreId=%s)", bigGenreId);
                            doneLatch.countDown();
                            return;
                        }

                        String name = v.getName();
                        String tagCode = v.getTagCode();
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tagCode)) {
                            Timber.w("param is null or empty. (bigGenreId=%s, name=%s, tagCode=%s)", bigGenreId, name, tagCode);
                            doneLatch.countDown();
                            return;
                        }

                        BigGenreManager.addData(bigGenreId, name, tagCode, true, true, true);

                        bigGenreList.add(bigGenreId);
                        doneLatch.countDown();
                    }
                });
                continue;
            }

            Timber.d("bigGenre already exists.");
            doneLatch.countDown();
        }

        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            Timber.w(e, "latch error.");
        }

        updateTagInfoWithBigGenreTag(bigGenreList, accountId);

        Timber.d("end.");
    }

    /**
     * Pushes the series, creators and big genres of one owned product to every owned product that
     * shares them. The caller has already checked hasData, so the rich-owned entry is expected to
     * exist.
     */
    private void updateTagInfo(Product product, final String accountId) {
        Timber.d("start.");

        RichOwnedProductInfo richOwnedProductInfo = RichOwnedManagerV2.getInstance(accountId).getData(product);

        String seriesTagId = richOwnedProductInfo.getSeriesTagId();
        if (!TextUtils.isEmpty(seriesTagId)) {
            List<String> serieses = Collections.singletonList(seriesTagId);
            updateTagInfoWithSeriesTag(serieses, accountId);
        }

        List<String> creatorIds = richOwnedProductInfo.getCreatorIds();
        if (!CollectionUtility.isEmpty(creatorIds)) {
            updateTagInfoWithCreatorTag(creatorIds, accountId);
        }

        List<String> bigGenreIds = richOwnedProductInfo.getBigGenreIds();
        if (!CollectionUtility.isEmpty(bigGenreIds)) {
            updateTagInfoWithBigGenreTag(bigGenreIds, accountId);
        }

        Timber.d("end.");
    }

    /**
     * Uses the reverse map from series tag id to product keys to write the current series model
     * into each listed product. Ids missing from the map, and series with no stored model, are
     * skipped; an empty input returns at once.
     */
    private void updateTagInfoWithSeriesTag(List<String> seriesTagIds, final String accountId) {
        Timber.d("start.");

        if (seriesTagIds.isEmpty()) {
            Timber.w("seriesTagIds is empty.");
            return;
        }

        // A null map means no product keys are known, and nothing is updated.
        Map<String, List<String>> map = OwnedProductInfoManager.getProductKeysWithSeriesTagId();
        if (map == null) {
            Timber.w("productKeys is null.");
            return;
        }

        for (String seriesTagId : seriesTagIds) {
            if (seriesTagId == null) {
                Timber.d("seriesTagId is null.");
                continue;
            }

            if (!map.containsKey(seriesTagId)) {
                Timber.d("seriesTagId is not exist. (seriesTagId=%s)", seriesTagId);
                continue;
            }

            // The series is looked up for each product key, so a series missing from SeriesManager
            // is skipped for all of its products.
            for (String productKey : Objects.requireNonNull(map.get(seriesTagId))) {
                Series series = SeriesManager.getData(seriesTagId);
                if (series == null) {
                    Timber.d("series is null.");
                    continue;
                }
                RichOwnedManagerV2.getInstance(accountId).saveDataWithSeries(productKey, series);
            }
        }

        Timber.d("end.");
    }

    /**
     * Creator version of updateTagInfoWithSeriesTag: reverse map from creator id to product keys,
     * skipping ids or models that are missing.
     */
    private void updateTagInfoWithCreatorTag(List<String> creatorIds, final String accountId) {
        Timber.d("start.");

        if (creatorIds.isEmpty()) {
            Timber.w("creatorIds is empty.");
            return;
        }

        Map<String, List<String>> map = OwnedCreatorManager.getProductKeysWithCreatorId();
        if (map == null) {
            Timber.w("productKeys is null.");
            return;
        }

        for (String creatorId : creatorIds) {
            if (creatorId == null) {
                Timber.d("creatorId is null.");
                continue;
            }

            if (!map.containsKey(creatorId)) {
                Timber.d("creatorId is not exist. (creatorId=%s)", creatorId);
                continue;
            }

            for (String productKey : Objects.requireNonNull(map.get(creatorId))) {
                Creator creator = CreatorManager.getData(creatorId);
                if (creator == null) {
                    Timber.d("creator is null.");
                    continue;
                }
                RichOwnedManagerV2.getInstance(accountId).saveDataWithCreator(productKey, creator);
            }
        }

        Timber.d("end.");
    }

    /**
     * Big genre version of the same propagation, driven by the reverse map from big genre id to
     * product keys.
     */
    private void updateTagInfoWithBigGenreTag(List<String> bigGenreIds, final String accountId) {
        Timber.d("start.");

        if (bigGenreIds.isEmpty()) {
            Timber.w("bigGenreIds is empty.");
            return;
        }

        Map<String, List<String>> map = OwnedBigGenreManager.getProductKeysWithBigGenreId();
        if (map == null) {
            Timber.w("productKeys is null.");
            return;
        }

        for (String bigGenreId : bigGenreIds) {
            if (bigGenreId == null) {
                Timber.d("bigGenreId is null.");
                continue;
            }

            if (!map.containsKey(bigGenreId)) {
                Timber.d("bigGenreId is not exist. (bigGenreId=%s)", bigGenreId);
                continue;
            }

            for (String productKey : Objects.requireNonNull(map.get(bigGenreId))) {
                BigGenre bigGenre = BigGenreManager.getData(bigGenreId);
                if (bigGenre == null) {
                    Timber.d("bigGenre is null.");
                    continue;
                }
                RichOwnedManagerV2.getInstance(accountId).saveDataWithBigGenre(productKey, bigGenre);
            }
        }

        Timber.d("end.");
    }


    /**
     * ローカル DBデータを TOP画面表示用に変換
     *
     * @param tagId TagId
     * @param limit 取得件数上限 (-1:無制限)
     * @return TOP画面用に整理されたMapのリスト
     */
    private List<Map<String, Object>> getDbDataToMapForTop(String tagId, int limit) {
        List<Map<String, Object>> resultMapList = new ArrayList<>();
        String tagCode = "";
        switch (tagId) {
            case "6bdecf18c1b080bb6fedbae6e3c4b00f92ca8e2b06801b66eaacca07bea57a00":
            case "9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25": {
                // Free-plan accounts get an empty download list whichever of the two ids was asked
                // for.
                if (ServiceManager.getInstance().isFreePlanAccount()) {
                    Timber.d("The free plan has an empty download list.");
                    break;
                }
                // This query is limited before the type and archive filters below, so the result
                // can hold fewer than limit maps.
                List<CacheInfo> cyacheInfoList = ContentManager.getAllCacheInfoList(limit);
                Timber.d("getDbDataToMapForTop() cacheInfoList.size=%d,cacheInfoList=%s",
                        cyacheInfoList.size(), Arrays.toString(cyacheInfoList.toArray()));

                // The first id keeps only PURCHASED cache entries; the other id keeps every type.
                boolean isContentTypePurchased = "6bdecf18c1b080bb6fedbae6e3c4b00f92ca8e2b06801b66eaacca07bea57a00".equals(tagId);
                for (CacheInfo cacheInfo : cyacheInfoList) {
                    if (isContentTypePurchased && ContentType.PURCHASED.toInt() != cacheInfo.getContentType()) {
                        continue;
                    }
                    Product product = new Product(cacheInfo.getProductId(), cacheInfo.getContentType(), cacheInfo.getSegmentNo());

                    RichOwnedProductInfo richOwnedInfo = RichOwnedManagerV2.getInstance().getData(product);
                    // Owned products whose archive flag is "1" are left out of the download list.
                    if ((richOwnedInfo != null) && TextUtils.equals("1", richOwnedInfo.mArchiveFlag)) {
                        Timber.v("Not included in the list because it is in the archive. productId = %s.", product.getProductId());
                        continue;
                    }

                    // The map uses PDF unless the cache reports a non-PDF type and holds an image.
                    // Example: cached REFLOW with an image gives JPEG; cached REFLOW without an
                    // image gives PDF.
                    ServiceManager.EpubType cachedEpubType = DownloadUtility.getEpubTypeForCachesDB(cacheInfo);
                    ServiceManager.EpubType epubType = ServiceManager.EpubType.PDF;
                    if (cachedEpubType != ServiceManager.EpubType.PDF && cacheInfo.getImg() != null) {
                        epubType = ServiceManager.EpubType.JPEG;
                    }
                    resultMapList.add(ContentManager.toMapCacheInfoForTop(cacheInfo, epubType));
                }
                break;
            }
            case "49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562":
            case "f5a14b18253c58d50fbf995b334c394ab19f80e1ec3a420ade3482a08b33a31d":
            case "7d1d000b20410ddb4f35530812fbfc98d28ef2f92ca6485452799543accb06a3": {
                // Histories are split by content type and article flag: the first id takes
                // AUTHORIZED non-articles, the second PURCHASED items, the third AUTHORIZED
                // articles.
                List<ReadingHistoriesV2> readingHistoryInfoAllList = ReadingHistoryManager.getAllReadingHistoryFromDb(-1);
                Timber.d("readingHistoryInfoAllList.size=%d, readingHistoryInfoList=%s",
                        readingHistoryInfoAllList.size(), Arrays.toString(readingHistoryInfoAllList.toArray()));
                for (ReadingHistoriesV2 readingHistoryInfo : readingHistoryInfoAllList) {
                    // The limit check runs before each row, so at most limit maps are added; -1
                    // disables it.
                    if (limit != -1 && resultMapList.size() >= limit) {
                        break;
                    }
                    switch (tagId) {
                        case "49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562":
                            if (readingHistoryInfo.contentType != ContentType.AUTHORIZED.toInt() ||
                                    readingHistoryInfo.isArticle) {
                                continue;
                            }
                            break;
                        case "f5a14b18253c58d50fbf995b334c394ab19f80e1ec3a420ade3482a08b33a31d":
                            if (readingHistoryInfo.contentType != ContentType.PURCHASED.toInt()) {
                                continue;
                            }
                            break;
                        case "7d1d000b20410ddb4f35530812fbfc98d28ef2f92ca6485452799543accb06a3":
                            if (readingHistoryInfo.contentType != ContentType.AUTHORIZED.toInt() ||
                                    !readingHistoryInfo.isArticle) {
                                continue;
                            }
                            break;
                        default:
                            continue;
                    }
                    resultMapList.add(ReadingHistoryManager.toMapReadingHistoryInfoForTop(readingHistoryInfo));
                }
                break;
            }
            case "052fb29eeb6cfcb2d98cbc5ca1a2ffc8cd2309d2356dd741188c257aa42e73e9": {
                // The unfiltered history list passes the limit straight to the query.
                List<ReadingHistoriesV2> readingHistoryInfoList = ReadingHistoryManager.getAllReadingHistoryFromDb(limit);
                Timber.d("getDbDataToMapForTop() readingHistoryInfoList.size=%d,readingHistoryInfoList=%s",
                        readingHistoryInfoList.size(), Arrays.toString(readingHistoryInfoList.toArray()));
                for (ReadingHistoriesV2 readingHistoryInfo : readingHistoryInfoList) {
                    resultMapList.add(ReadingHistoryManager.toMapReadingHistoryInfoForTop(readingHistoryInfo));
                }
                break;
            }
            case "f95493b1ddff0883db885b09f5b5c910a3451bb4b8537a645263e8bb5a98c2b4":
            case "57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c":
            case "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab": {
                // Favorites are matched by the end of a four-character tag code: "60", "1I21" or
                // "1A20" depending on the id. Example: a favorite with code "1A60" matches the
                // first id; a code of a different length is skipped.
                List<FavoritesV2> favoritesInfoAllList = FavoriteManager.getAllDataFromDb(-1);
                Timber.d("favoritesInfoAllList.size=%d, favoritesInfoList=%s",
                        favoritesInfoAllList.size(), Arrays.toString(favoritesInfoAllList.toArray()));
                switch (tagId) {
                    case "f95493b1ddff0883db885b09f5b5c910a3451bb4b8537a645263e8bb5a98c2b4":
                        tagCode = "60";
                        break;
                    case "57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c":
                        tagCode = "1I21";
                        break;
                    case "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab":
                        tagCode = "1A20";
                        break;
                    default:
                        tagCode = "";
                        break;
                }
                for (FavoritesV2 favoritesInfo : favoritesInfoAllList) {
                    if (limit != -1 && resultMapList.size() >= limit) {
                        break;
                    }
                    // Codes that are not four characters long are skipped before the suffix test.
                    if (favoritesInfo.tagCode == null || favoritesInfo.tagCode.length() != 4) {
                        continue;
                    }
                    if (favoritesInfo.tagCode.endsWith(tagCode)) {
                        resultMapList.add(FavoriteManager.modelToMapForTop(favoritesInfo));
                    }
                }
                // Only the third favorites id gets the isHide marking.
                if ("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab".equals(tagId)) {
                    addIsHide(resultMapList);
                }
                break;
            }
            case "37cb6a11e966cd0088165b3215beeb27cc30e2137173618f56a7d770e979d9e7":
            case "d24553ef6373c56fc4f90700b9d0e44e742a73d1a053493c0852badd06e66a01":
            case "c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881": {
                // Interests are split by the sub flag and segment detail: sub with detail, non-sub
                // without detail, and sub without detail. A non-sub interest that has a detail
                // matches none of the three.
                List<Interest> allInterestList = InterestManager.getAllDataFromDb(-1, true);
                Timber.d("interestInfoList.size=%d,interestInfoList=%s",
                        allInterestList.size(), Arrays.toString(allInterestList.toArray()));
                for (Interest interestInfo : allInterestList) {
                    if (limit != -1 && resultMapList.size() >= limit) {
                        break;
                    }
                    // The inner switch repeats the outer ids so a single read of all rows can
                    // serve the three filters.
                    switch (tagId) {
                        case "37cb6a11e966cd0088165b3215beeb27cc30e2137173618f56a7d770e979d9e7":
                            if (!interestInfo.isSub || TextUtils.isEmpty(interestInfo.segmentDetail)) {
                                continue;
                            }
                            break;
                        case "d24553ef6373c56fc4f90700b9d0e44e742a73d1a053493c0852badd06e66a01":
                            if (interestInfo.isSub || !TextUtils.isEmpty(interestInfo.segmentDetail)) {
                                continue;
                            }
                            break;
                        case "c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881":
                            if (!interestInfo.isSub || !TextUtils.isEmpty(interestInfo.segmentDetail)) {
                                continue;
                            }
                            break;
                        default:
                            continue;
                    }
                    resultMapList.add(InterestManager.toMapInterestInfoForTop(interestInfo));
                }
                break;
            }
            case "c2acee3cf59728431cea50c4b9520e5e23439f72811d57c83d5bc4b0dd6a9aab": {
                List<FavoritesV2> favoritesInfoList = FavoriteManager.getAllDataFromDb(limit);
                Timber.d("getDbDataToMapForTop() favoritesInfoList.size=%d,favoritesInfoList=%s",
                        favoritesInfoList.size(), Arrays.toString(favoritesInfoList.toArray()));
                for (FavoritesV2 favoritesInfo : favoritesInfoList) {
                    resultMapList.add(FavoriteManager.modelToMapForTop(favoritesInfo));
                }
                break;
            }
            case "3ed30cc485a491094d40278ead2ab6b2842ec8d2c338827562542c40ac4ae639": {
                List<Visitings> visitingInfoList = VisitingManager.getAllDataFromDb(limit);
                Timber.d("getDbDataToMapForTop() visitingInfoList.size=%d,visitingInfoList=%s",
                        visitingInfoList.size(), Arrays.toString(visitingInfoList.toArray()));
                for (Visitings visitingInfo : visitingInfoList) {
                    resultMapList.add(VisitingManager.modelToMapForTop(visitingInfo));
                }
                break;
            }
            // Clippings come from MetadataManager with the sub account plan and the limit.
            case "ba915f2bb7ca0f818131b87bdc564944e485d62f2a591fc4ed97321068010d66": {
                Plan plan = BehaviorManager.getCurrentPlan(AccountType.SUB);
                resultMapList = MetadataManager.getInstance().getAllClippingList(new GetListParam(limit, plan));
                break;
            }
            case "0017331018b374fce15aa1926b97bf1622272e340da23844912e66eeb5ba1223": {
                // Downloading products arrive newest first and are capped by hand, since the
                // helper takes no limit.
                List<Product> downloadingProducts = DownloadUtility.getDownloadingProductsDesc();
                for (Product product : downloadingProducts) {
                    if (limit != -1 && resultMapList.size() >= limit) {
                        break;
                    }
                    resultMapList.add(DownloadUtility.toMapDownloadingProductForTop(product));
                }
                break;
            }
            case "ddc1217f4e4eb55b76aa508f92c208662050e6ba60001f8c38bbd1d959908d1e": {
                List<Interest> interestInfoList = InterestManager.getAllDataFromDb(limit, true);
                Timber.d("getDbDataToMapForTop() interestInfoList.size=%d,interestInfoList=%s",
                        interestInfoList.size(), Arrays.toString(interestInfoList.toArray()));
                for (Interest interestInfo : interestInfoList) {
                    resultMapList.add(InterestManager.toMapInterestInfoForTop(interestInfo));
                }
                break;
            }
            case "89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f":
                // Combined bookmarks are returned whole; the limit does not apply here.
                resultMapList = CombinedBookmarkManager.getCombinedBookmark();
                break;
            default:
                break;
        }

        Timber.d("getDbDataToMapForTop() resultMapList.size=%d,resultMapList=%s",
                resultMapList.size(), Arrays.toString(resultMapList.toArray()));
        return resultMapList;
    }

    /**
     * タグ情報取得
     *
     * @param tagId        TagId
     * @param tagInfoCallback callback
     */
    public void getTagInfoWithTagId(final String tagId, final TagInfoCallback tagInfoCallback) {
        getTagInfoWithTagId(tagId, false, tagInfoCallback);
    }

    /**
     * Fetches a NAME_2 tag and hands the callback a map with id, structural_id, name, name_alt and
     * tag_code, plus value, prior and latest when present. With isCheckUpdate the lookup also
     * checks for updates and ignores the key list. A null callback means nothing is fetched.
     */
    public void getTagInfoWithTagId(final String tagId, boolean isCheckUpdate, final TagInfoCallback tagInfoCallback) {
        if (tagInfoCallback == null) {
            Timber.d("tagInfoCallback is null.");
            return;
        }

        Timber.d("getTagInfoWithTagId(): Called. tagId=%s", tagId);

        CoaDbTagDb db = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, tagId);
        db.setCheckUpdate(isCheckUpdate);
        // Update checking and skipping the key list are switched together by one flag.
        db.setIgnoreGetKeyList(isCheckUpdate);
        db.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
            @Override
            public void onFinished(CoaDbNameFormatV2 result, boolean isUpdate) {
                Timber.d("called. getTagInfoWithTagId result=%s, isUpdate=%b", result, isUpdate);

                // A missing tag gives the callback null; a tag without a value gives the basic map
                // only.
                if (result == null) {
                    Timber.d("result is null. callback empty list.");
                    tagInfoCallback.onFinished(null);
                    return;
                }

                Map<String, Object> tagMap = new HashMap<>();
                tagMap.put("id", result.getId());
                tagMap.put("structural_id", result.getStructuralId());
                tagMap.put("name", result.getName());
                tagMap.put("name_alt", result.getNameAlt());
                tagMap.put("tag_code", result.getTagCode());

                CoaDbNameFormatV2.Value value = result.getValue();
                if (value == null) {
                    Timber.d("value is null. callback empty list.");
                    tagInfoCallback.onFinished(tagMap);
                    return;
                }

                tagMap.put("value", value.getMap());

                // prior is added only when its id is non-empty.
                Map<String, String> priorMap = value.getPriorMap();
                if (!StringUtility.isNullOrEmpty(priorMap.get("id"))) {
                    tagMap.put("prior", priorMap);
                }

                // latest comes from the latest map, or from the latest-issue map when the latest
                // map has no id; it is left out when neither has one.
                Map<String, String> latestMap = value.getLatestMap();
                if (!StringUtility.isNullOrEmpty(latestMap.get("id"))) {
                    tagMap.put("latest", latestMap);
                } else {
                    Map<String, String> latestIssue = value.getLatestIssueMap();
                    if (!StringUtility.isNullOrEmpty(latestIssue.get("id"))) {
                        tagMap.put("latest", latestIssue);
                    }
                }

                tagInfoCallback.onFinished(tagMap);
            }
        });
    }

    /**
     * ProductIdList取得
     *
     * @param tagId    tagId
     * @param productListCallback productListCallback
     */
    public void getIdListWithTagId(final String tagId, final ProductListCallback productListCallback) {
        if (productListCallback == null) {
            Timber.d("productListCallback is null.");
            return;
        }

        Timber.d("called. tagId=%s", tagId);

        // Qualified info for the sub service takes precedence and avoids the tag database lookup.
        Map<String, JsonQualifiedInfo> tagMap = MetadataWrapper.getTagMapTagId(ServiceSelect.SUB);
        JsonQualifiedInfo qualifiedInfo = tagMap.get(tagId);
        if (qualifiedInfo != null) {
            List<Map<String, Object>> jsonIdInfo = createIdListFromJsonQualifiedInfoIds(qualifiedInfo);
            Timber.d("getIdListWithTagId(): get from SUB qualified-info. callback list size=%d, tagId=%s jsonIdInfo=%s",
                    jsonIdInfo.size(), tagId, jsonIdInfo);
            productListCallback.onFinished(jsonIdInfo);

            return;
        }

        Timber.d("getIdListWithTagId(): Not contained SUB qualified-info. tagId=%s", tagId);

        CoaDbTagDb db = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, tagId);
        db.setCheckUpdate(true);
        db.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
            @Override
            public void onFinished(CoaDbNameFormatV2 result, boolean isUpdate) {
                Timber.d("called. getIdListWithTagId result=%s, isUpdate=%b", result, isUpdate);

                List<Map<String, Object>> resultList = new ArrayList<>();
                if (result == null) {
                    Timber.d("result is null. callback empty list.");
                    productListCallback.onFinished(resultList);
                    return;
                }

                CoaDbNameFormatV2.Value value = result.getValue();
                if (value == null) {
                    Timber.d("value is null. callback empty list.");
                    productListCallback.onFinished(resultList);
                    return;
                }

                List<CoaDbNameFormatV2.Value.Ids> idsList = value.getIds();
                if (CollectionUtility.isEmpty(idsList)) {
                    Timber.d("idsList is empty. callback empty list.");
                    productListCallback.onFinished(resultList);
                    return;
                }

                // series_sort の降順に並べる
                Collections.sort(idsList, new Comparator<CoaDbNameFormatV2.Value.Ids>() {
                    @Override
                    public int compare(CoaDbNameFormatV2.Value.Ids lhs, CoaDbNameFormatV2.Value.Ids rhs) {
                        // Descending by numeric series_sort. Example: values 2, 5, 3 come out as
                        // 5, 3, 2.
                        int lhSeries = StringUtility.convertStringToInt(lhs.getSeriesSort());
                        int rhSeries = StringUtility.convertStringToInt(rhs.getSeriesSort());
                        return Integer.compare(rhSeries, lhSeries);
                    }
                });

                // The latest product fixes the starting point; without a latest id nothing is
                // emitted.
                String latestId = value.getLatestMap().get("id");
                Timber.d("latestId=%s", latestId);

                if (StringUtility.isNullOrEmpty(latestId)) {
                    Timber.d("latestId is null. callback empty list.");
                    productListCallback.onFinished(resultList);
                    return;
                }

                // The series_sort of the latest id, found by scanning the sorted ids.
                String seriesSort = null;
                for (CoaDbNameFormatV2.Value.Ids ids : idsList) {
                    if (latestId.equals(ids.getId())) {
                        seriesSort = ids.getSeriesSort();
                        break;
                    }
                }

                if (StringUtility.isNullOrEmpty(seriesSort)) {
                    Timber.d("seriesSort is null. callback empty list.");
                    productListCallback.onFinished(resultList);
                    return;
                }

                // The type for each map comes from the tag group of the tag code and can be null.
                String type = getType(result.getTagCode());
                boolean isStartArrayAdd = false;
                // Once the starting series_sort is reached every following entry is emitted.
                // Example: sorted values 5, 4, 3, 2 with latest at 3 emit 3 and 2.
                for (CoaDbNameFormatV2.Value.Ids ids : idsList) {
                    if (seriesSort.equals(ids.getSeriesSort())) {
                        isStartArrayAdd = true;
                    }
                    if (isStartArrayAdd == true) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", ids.getId());
                        String segmentNo = ids.getSegmentNo();
                        // A missing segment number is written as "000".
                        if (segmentNo == null) {
                            segmentNo = "000";
                        }
                        map.put("segment_no", segmentNo);
                        map.put("series_sort", ids.getSeriesSort());
                        map.put("type", type);
                        resultList.add(map);
                    }
                }
                productListCallback.onFinished(resultList);
            }
        });
    }

    /**
     * Turns a qualified tag's ids into id maps sorted ascending by order. When the user's gender
     * has valid orders, each entry's order is first overwritten with order1 (male) or order2
     * (female). Only the list is copied, so setOrder changes the same id objects the metadata
     * holds.
     */
    private List<Map<String, Object>> createIdListFromJsonQualifiedInfoIds(JsonQualifiedInfo qualifiedInfo) {
        // A null id list gives an empty result.
        List<JsonQualifiedInfoIds> idsList = (qualifiedInfo.getIds() == null)
                ? new ArrayList<>() : new ArrayList<>(qualifiedInfo.getIds());

        Gender gender = getGenderForOrder(idsList);
        // For UNKNOWN the default order is kept as it is.
        for (JsonQualifiedInfoIds ids : idsList) {
            switch (gender) {
                case MALE:
                    ids.setOrder(ids.getOrder1());
                    break;
                case FEMALE:
                    ids.setOrder(ids.getOrder2());
                    break;
                default:
                    break;
            }
        }

        // Ascending by order after any gender overwrite.
        Collections.sort(idsList, (lhs, rhs) -> lhs.getOrder() - rhs.getOrder());

        List<Map<String, Object>> resultList = new ArrayList<>();
        for (JsonQualifiedInfoIds ids : idsList) {
            Map<String, Object> jsonIdMap = new HashMap<>();
            jsonIdMap.put("id", ids.getId());
            String segmentNo = ids.getSegmentNo();
            if (StringUtility.isNullOrEmpty(segmentNo)) {
                segmentNo = "000";
            }
            jsonIdMap.put("segment_no", segmentNo);
            jsonIdMap.put("order", String.valueOf(ids.getOrder()));
            jsonIdMap.put("type", ids.getType());
            resultList.add(jsonIdMap);
        }

        return resultList;
    }

    private enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    /**
     * Returns MALE or FEMALE only when the main account's gender is one of those and at least one
     * entry has an order other than -1 for it; otherwise UNKNOWN. Example: a female account with
     * every order2 equal to -1 gets UNKNOWN.
     */
    private Gender getGenderForOrder(List<JsonQualifiedInfoIds> idsList) {
        Timber.d("called. idsList=%s", idsList);
        Gender gender = Gender.UNKNOWN;
        Map<String, String> accountMap = SessionManager.getInstance().getAccountInfo(AccountType.MAIN);
        if (null != accountMap) {
            Timber.d("return %s", gender);
            String genderStr = accountMap.get("gender");
            // Gender is read from the main account here, while selectListWithTagId reads the sub
            // account.
            if (Constants.GENDER_MALE.equals(genderStr) || Constants.GENDER_FEMALE.equals(genderStr)) {
                List<JsonQualifiedInfoIds> idsForGender = new ArrayList<>();
                List<JsonQualifiedInfoIds> idsCopy = idsList;
                for (JsonQualifiedInfoIds ids : idsCopy) {
                    if (Constants.GENDER_MALE.equals(genderStr) && ids.getOrder1() != -1 ||
                            Constants.GENDER_FEMALE.equals(genderStr) && ids.getOrder2() != -1) {
                        idsForGender.add(ids);
                    }
                }
                Timber.d("idsList.size=%d, idsForGender.size=%d", idsList.size(), idsForGender.size());
                if (!idsForGender.isEmpty()) {
                    gender = Constants.GENDER_MALE.equals(genderStr) ? Gender.MALE : Gender.FEMALE;
                }
            }
        }
        Timber.d("return %s", gender);
        return gender;
    }

    /**
     * ListTag取得
     *
     * @param tagId               TagId
     * @param listTagWithTagIdCallBack tagMapCallBack
     */
    public void getValueForListTagWithTagId(final String tagId, final listTagWithTagIdCallBack listTagWithTagIdCallBack) {
        Timber.d("getValueForListTagWithTagId(): Called. tagId=%s", tagId);

        if (listTagWithTagIdCallBack == null) {
            Timber.d("listTagWithTagIdCallBack is null.");
            return;
        }
        CoaDbTagDb TagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, tagId);
        TagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
            @Override
            public void onFinished(CoaDbNameFormatV2 result, boolean isUpdate) {
                // An empty map lets the callback read keys without a null check.
                Map<String, Object> map = null;
                if (result != null) {
                    map = result.getMap();
                } else {
                    map = new HashMap<>();
                }
                Timber.d("getValueForListTagWithTagId callback map=%s", map);
                listTagWithTagIdCallBack.onFinished(map);
            }
        });
    }


    /**
     * Finds the entry just before the given product in the series id list from getIdListWithTagId
     * and passes it to the callback. When that list is sorted by series_sort descending, this is
     * the entry with the next higher series_sort. Example: ids [v5, v4, v3] and current v4 give
     * v5. A first-place match or no match gives null.
     */
    public void getNextNewProduct(final String idString, final String segmentNo,
                                  final String seriesTagId, final NextProductCallBack callback) {
        if (callback == null) {
            Timber.d("getNextNewProduct callback is null.");
            return;
        }

        Timber.d("getNextNewProduct idString=%s segmentNo=%s seriesTagId=%s", idString, segmentNo, seriesTagId);

        ProductsManager.getInstance().getIdListWithTagId(
                seriesTagId,
                new ProductListCallback() {
                    @Override
                    public void onFinished(List<Map<String, Object>> list) {
                        Timber.d("getNextNewProduct onFinished list.size=%d", list.size());

                        Map<String, Object> nextMap = null;
                        String infoId = null;
                        String infoSegmentNo = null;
                        // Entries missing an id or segment number are skipped but do not reset the
                        // remembered previous entry.
                        for (Map<String, Object> productMap : list) {
                            Object idValue = productMap.get("id");
                            Object segmentNoValue = productMap.get("segment_no");
                            infoId = (idValue != null) ? idValue.toString() : null;
                            infoSegmentNo = (segmentNoValue != null) ? segmentNoValue.toString() : null;

                            if (StringUtility.isNullOrEmpty(infoId) || StringUtility.isNullOrEmpty(infoSegmentNo)) {
                                continue;
                            }

                            // A match passes the previous entry, which is null when the match is
                            // the first usable entry.
                            if (infoId.equals(idString) && infoSegmentNo.equals(segmentNo)) {
                                callback.onFinished(nextMap);
                                return;
                            }
                            nextMap = productMap;
                        }

                        callback.onFinished(null);
                    }
                }
        );
    }

    public interface NextProductCallBack {
        void onFinished(Map<String, Object> nextProductMap);
    }

    /**
     * レコメンド情報取得
     *
     * @param recommendType レコメンドタイプ
     * @param callBack           callback
     */
    public void getRecommendListWithType(final RecommendType recommendType,
                                         AccountType accountType,
                                         List<Map<String, Object>> orderList,
                                         final RecommendCallBack callBack) {
        // Asks the recommend service and turns each result into a map with id, PURCHASED type and
        // segment_no (default "000"). Only a result code of "00000" with a non-null list produces
        // entries; every other outcome hands the callback an empty list.
        Timber.d("called. type=%s, accountType=%s, contentInfoMapList=%s, callback=%s", recommendType, accountType, orderList, callBack);

        final List<Map<String, Object>> resultMapList = new ArrayList<>();

        // Only recommend type P sends an account id, taken from the main or sub account; every
        // other case sends an empty string.
        String accountId = "";
        if (recommendType == RecommendType.RECOMMEND_TYPE_P && accountType != null) {
            switch (accountType) {
                case MAIN:
                case SUB:
                    accountId = SessionManager.getInstance().getAccountId(accountType);
                    break;
                default:
                    Timber.d("ignore accountType.");
                    break;
            }
        }
        Recommend.getRecommend(recommendType, orderList, accountId, new Recommend.RecommendGetCallback() {
            @Override
            public void onFinished(RecommendResponse recommendResponse) {
                Timber.d("getRecommend recommendResponse=%s", recommendResponse);

                if (recommendResponse == null) {
                    callBack.onFinished(resultMapList);
                } else {
                    List<RecommendResponse.RecommendInfo> apiRecommendList = recommendResponse.getRecommendInfoList();
                    if (apiRecommendList == null) {
                        callBack.onFinished(resultMapList);
                    } else if ("00000".equals(recommendResponse.getResult())) {
                        for (RecommendResponse.RecommendInfo info : apiRecommendList) {
                            HashMap<String, Object> recommendMap = new HashMap<String, Object>();
                            recommendMap.put("id", info.getProductId());
                            recommendMap.put("type", Integer.toString(ContentType.PURCHASED.toInt()));
                            if (StringUtility.isNullOrEmpty(info.getSegmentNo())) {
                                recommendMap.put("segment_no", "000");
                            } else {
                                recommendMap.put("segment_no", info.getSegmentNo());
                            }
                            resultMapList.add(recommendMap);
                        }
                        Timber.d("getRecommend resultMapList=%s", Arrays.toString(resultMapList.toArray()));
                        callBack.onFinished(resultMapList);

                    } else {
                        callBack.onFinished(resultMapList);
                    }
                }
            }
        });
    }

    /**
     * Maps a tag code to the type string of its tag group; unknown codes or groups without a type
     * give null.
     */
    private String getType(String tagCode) {
        TagGroupCode tagGroupCode = TagGroupCode.getTagGroupCode(tagCode);
        String type = null;
        if (tagGroupCode != null && tagGroupCode.getType() != null) {
            type = tagGroupCode.getType();
        }
        Timber.d("getType() %s -> %s", tagCode, type);
        return type;
    }

    /**
     * Keeps the entries that have a real order for the given gender; when none do, including for
     * an unknown gender, every entry is kept. Example: female with order2 values [-1, 4] keeps
     * only the second entry. A null input gives null; otherwise a new list is returned.
     */
    private List<JsonQualifiedInfoIds> filteringIds(String gender, List<JsonQualifiedInfoIds> idsList) {
        Timber.d("filteringIds() gender=%s, idsList=%s", gender, idsList);
        if (idsList == null) {
            return null;
        }
        List<JsonQualifiedInfoIds> idsForGender = new ArrayList<>();
        List<JsonQualifiedInfoIds> idsForOther = new ArrayList<>();
        for (JsonQualifiedInfoIds ids : idsList) {
            if (Constants.GENDER_MALE.equals(gender) && ids.getOrder1() != -1 ||
                    Constants.GENDER_FEMALE.equals(gender) && ids.getOrder2() != -1) {
                idsForGender.add(ids);
            }
            idsForOther.add(ids);
        }
        // Falling back to the full list keeps a tag visible to users whose gender has no ordering.
        if (idsForGender.isEmpty()) {
            Timber.d("filteringIds() return idsForOther.");
            return idsForOther;
        }
        Timber.d("filteringIds() return idsForGender.");
        return idsForGender;
    }

    /**
     * 非表示設定されたタグに属するかどうかを "isHide" として各要素に付与する
     *
     * @param forTopList TOP画面用のリスト
     */
    public void addIsHide(List<Map<String, Object>> forTopList) {
        if (forTopList == null) {
            Timber.d("forTopList is null.");
            return;
        }
        Timber.d("start idsListSize = %d.", forTopList.size());

        Set<String> hideTagIdSet = HideManager.getAllTagIdSetFromDb();
        Map<String, JsonContentQualifiedInfo> productIdAndSegmentNoKeyMap =
                MetadataWrapper.getProductIdAndSegmentNoKeyMap(ServiceSelect.SUB);
        // With no hidden tags or no metadata map, every map is marked "0" without further lookups.
        if (CollectionUtility.isEmpty(hideTagIdSet) || CollectionUtility.isEmpty(productIdAndSegmentNoKeyMap)) {
            for (Map<String, Object> ids : forTopList) {
                if (ids != null) {
                    ids.put("isHide", "0");
                }
            }
            return;
        }

        for (Map<String, Object> ids : forTopList) {
            if (ids == null) {
                Timber.e("ids is null.");
                continue;
            }

            // Values that are not strings count as missing, so such maps end up marked "0".
            JsonQualifiedInfoIds.Type type = (ids.get("type") instanceof String)
                    ? JsonQualifiedInfoIds.Type.getType((String) ids.get("type")) : null;
            String id = (ids.get("id") instanceof String) ? (String) ids.get("id") : null;
            String segmentNo = (ids.get("segment_no") instanceof String) ? (String) ids.get("segment_no") : null;

            String seriesTagId = null;
            if (type == JsonQualifiedInfoIds.Type.SERIES_TAG_ID) {
                seriesTagId = id;
            } else if (type == JsonQualifiedInfoIds.Type.PRODUCT_ID) {
                // A product id is combined with its segment number to find its series in the
                // metadata.
                JsonContentQualifiedInfo contentInfo = productIdAndSegmentNoKeyMap.get(Product.getPidAndSegmentNo(id, segmentNo));
                if (contentInfo != null) {
                    seriesTagId = contentInfo.getTag();
                }
            } else if (type == JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID) {
                // A product-segment id is first turned into a product id, then looked up the same
                // way.
                JsonContentQualifiedInfo contentInfo = productIdAndSegmentNoKeyMap.get(
                        Product.getPidAndSegmentNo(Product.getProductSegmentIdToProductId(id), segmentNo));
                if (contentInfo != null) {
                    seriesTagId = contentInfo.getTag();
                }
            }

            if (!TextUtils.isEmpty(seriesTagId) && hideTagIdSet.contains(seriesTagId)) {
                ids.put("isHide", "1");
                continue;
            }
            ids.put("isHide", "0");
        }
    }

    public interface TagInfoCallback {
        void onFinished(Map<String, Object> jsonTagInfo);
    }

    public interface ProductIdCallback {
        void onFinished(String productId);
    }

    public interface ProductListCallback {
        void onFinished(List<Map<String, Object>> productInfo);
    }

    public interface listTagWithTagIdCallBack {
        void onFinished(Map<String, Object> value);
    }

    public interface RecommendCallBack {
        void onFinished(List<Map<String, Object>> callMapList);
    }

    public interface QualifiedListCallback {
        void onFinished(List<Map<String, Object>> callMapList);
    }

    public interface priorIdWithTagIdCallBack {
        void onFinished(String priorId, String priorSegmentNo);
    }

    /**
     * MiscId に対応するリストを Callback で返す
     *
     * @param miscId   miscId
     * @param limit    取得件数上限
     * @param callBack callBack
     */
    public void getListWithMiscId(final MiscId miscId, final int limit, final QualifiedListCallback callBack) {
        // Same as the four-argument form with a null sort list.
        getListWithMiscId(miscId, limit, null, callBack);
    }

    /**
     * Runs the synchronous getListWithMiscId(miscId, limit, sortOrderList) on ASYNC_EXECUTOR; the
     * callback gets the list on that pool thread.
     */
    public void getListWithMiscId(final MiscId miscId, final int limit, final List<SortOrder> sortOrderList, final QualifiedListCallback callBack) {
        Timber.d("(Async)getList(): Called.");
        ASYNC_EXECUTOR.execute(() -> {
            List<Map<String, Object>> list = getListWithMiscId(miscId, limit, sortOrderList);
            if (null != callBack) {
                callBack.onFinished(list);
            }
        });
    }

    /**
     * MiscId に対応するリストを既定のソート順で返す
     *
     * @param miscId MiscId
     * @param limit  取得件数上限
     * @return List メタデータ
     */
    public List<Map<String, Object>> getListWithMiscId(final MiscId miscId, final int limit) {
        // Picks a primary and a secondary sort for each misc id and delegates. Example: content
        // favorites sort by date descending, then by kana ascending; ids without a case use date
        // descending with no second sort.
        Timber.d("getListWithMiscId(): mistcId=%s,limit=%d", miscId, limit);

        List<Map<String, Object>> listWithMiscId;
        switch (miscId) {
            case MISC_ID_CONTENT_FAVORITE:
                listWithMiscId = getListWithMiscId(miscId, limit, Arrays.asList(SortOrder.DATE_DESCENDING, SortOrder.KANA_ASCENDING));
                break;
            case MISC_ID_MAGAZINE_HIDE:
                listWithMiscId = getListWithMiscId(miscId, limit, Arrays.asList(SortOrder.DATE_DESC, SortOrder.NOT_SORT));
                break;
            case MISC_ID_MAGAZINE_FAVORITE:
            case MISC_ID_MOOK_ALL:
            case MISC_ID_MAGAZINE_ALL:
                listWithMiscId = getListWithMiscId(miscId, limit, Arrays.asList(SortOrder.KANA_ASCENDING, SortOrder.NOT_SORT));
                break;
            default:
                listWithMiscId = getListWithMiscId(miscId, limit, Arrays.asList(SortOrder.DATE_DESCENDING, SortOrder.NOT_SORT));
        }

        Timber.d("getListWithMiscId(): listWithMiscId.size()=%d", listWithMiscId.size());
        return listWithMiscId;
    }

    /**
     * Sends each misc id to its MetadataManager list, passing the limit, the sub account plan and
     * the sort list; unknown ids give an empty list.
     */
    public List<Map<String, Object>> getListWithMiscId(final MiscId miscId, final int limit, final List<SortOrder> sortOrderList) {
        List<Map<String, Object>> list = new ArrayList<>();
        MetadataManager manager = MetadataManager.getInstance();
        Plan plan = BehaviorManager.getCurrentPlan(AccountType.SUB);
        switch (miscId) {
            case MISC_ID_CONTENT_FAVORITE:
                list = manager.getFavoriteContentList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_MAGAZINE_HIDE:
                list = manager.getHideMagazineList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_MAGAZINE_FAVORITE:
                list = manager.getFavoriteMagazineList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_MAGAZINE_ALL:
                list = manager.getAllMagazineList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_MOOK_ALL:
                list = manager.getAllMookList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_CONTENT_DOWNLOAD:
                list = manager.getCacheContentList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_CONTENT_DOWNLOAD_DETAIL:
                list = manager.getCacheContentDetailList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_CONTENT_HISTORY:
                list = manager.getReadingHistoryContentList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_ARTICLE_HISTORY:
                list = manager.getReadingHistoryArticleList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_CLIPPING:
                list = manager.getAllClippingList(new GetListParam(limit, plan, sortOrderList));
                break;
            case MISC_ID_CLIPPING_DETAIL:
                list = manager.getClippingDetailList(new GetListParam(limit, plan, sortOrderList));
                break;
            // Notifications ignore the limit and sort list.
            case MISC_ID_NOTIFICATION:
                list = manager.getAllRichNotificationList();
                break;
            default:
                break;
        }
        Timber.d("getListWithMiscId(): %s", list);
        return list;
    }

    /**
     * Uses MIDDLE priority for the tag lookup.
     */
    public static void getPriorIdWithTagId(final String tagId, boolean isCheckUpdate, final priorIdWithTagIdCallBack callBack) {
        getPriorIdWithTagId(tagId, CoaDb.Priority.MIDDLE, isCheckUpdate, callBack);
    }

    /**
     * prior → latest → latest_issue の順で有効な id を探して返す。
     * 見つからない場合は qualified-info から取得する。
     */
    public static void getPriorIdWithTagId(final String tagId, CoaDb.Priority priority, boolean isCheckUpdate,
                                           final priorIdWithTagIdCallBack callBack) {
        // A null callback means nothing is looked up.
        if (callBack == null) {
            return;
        }

        CoaDbTagDb db = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, tagId);
        db.setPriority(priority);
        db.setCheckUpdate(isCheckUpdate);
        db.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
            @Override
            public void onFinished(CoaDbNameFormatV2 result, boolean isUpdate) {
                if (result != null) {
                    CoaDbNameFormatV2.Value value = result.getValue();
                    if (value != null) {
                        Map<String, String> priorMap = value.getPriorMap();
                        String priorId = priorMap.get("id");
                        if (!StringUtility.isNullOrEmpty(priorId)) {
                            callBack.onFinished(priorId, priorMap.get("segment_no"));
                            return;
                        }

                        Map<String, String> latestMap = value.getLatestMap();
                        String latestId = latestMap.get("id");
                        if (!StringUtility.isNullOrEmpty(latestId)) {
                            callBack.onFinished(latestId, latestMap.get("segment_no"));
                            return;
                        }

                        Map<String, String> latestIssueMap = value.getLatestIssueMap();
                        String latestIssueId = latestIssueMap.get("id");
                        if (!StringUtility.isNullOrEmpty(latestIssueId)) {
                            callBack.onFinished(latestIssueId, latestIssueMap.get("segment_no"));
                            return;
                        }
                    }
                }

                // Fallback when the tag has no usable id: the series-keyed qualified info supplies
                // the product id and segment number, and both are null when the tag is not there
                // either.
                JsonContentQualifiedInfo jsonIdInfo =
                        MetadataWrapper.getContentsMapSeriesTagId(ServiceSelect.ALL).get(tagId);
                String productId = (jsonIdInfo != null) ? jsonIdInfo.getProductId() : null;
                String segmentNo = (jsonIdInfo != null) ? jsonIdInfo.getSegmentNo() : null;
                callBack.onFinished(productId, segmentNo);
                Timber.d("get qualified-info jsonIdInfo productId=%s, segmentNo=%s.", productId, segmentNo);
            }
        });
    }

    /**
     * Resolves the product's content type and segment number, then reads its ContentInfo from
     * memory or the cache file on ASYNC_EXECUTOR and hands it to the callback. Product info itself
     * is downloaded only if the segment step needs it for a preview.
     */
    public void getProductInfo(String productId, String segmentNo, ProductCallback callback) {
        Timber.d("called. idString=%s, segmentNo=%s", productId, segmentNo);
        final Product product = new Product(productId, segmentNo);
        // The callback is moved to the pool so the caller of updateContentCode's callback is not
        // held while ContentInfo is read.
        this.updateContentCode(product, DownloadRequest.Priority.MIDDLE, false, () ->
                ProductsManager.this.ASYNC_EXECUTOR.execute(() -> {
                    if (null != callback) {
                        ProductInfo.ContentInfo contentInfo = ProductsManager.getContentInfo(product);
                        Timber.v("callback.onFinished(): product=%s. contentInfo exists %b.", product, contentInfo != null);
                        callback.onFinished(contentInfo);
                    }
                })
        );
    }

    /**
     * 商品情報を取得する
     */
    public void getProductInfo(String productId, String segmentNo, ProductInfoCallback callback) {
        // An empty id answers (false, null) at once on the calling thread.
        if (TextUtils.isEmpty(productId)) {
            Timber.d("productId is empty.");
            callback.onFinished(false, null);
            return;
        }

        Product product;
        // Without a segment number the single-argument Product constructor is used.
        if (TextUtils.isEmpty(segmentNo)) {
            product = new Product(productId);
        } else {
            product = new Product(productId, segmentNo);
        }

        getProductInfo(product, false, callback);
    }

    /**
     * 商品情報を取得する（URGENT 優先度）
     *
     * @param product          [in] 対象の商品のインスタンス
     * @param isRequestUpdate [in] 更新確認を要求するか
     * @param callback         [in] 完了時のコールバック
     */
    public void getProductInfoUrgent(Product product, boolean isRequestUpdate, final ProductInfoCallback callback) {
        getProductInfoInner(product, isRequestUpdate, DownloadRequest.Priority.URGENT, callback);
    }

    /**
     * 商品情報を取得する（MIDDLE 優先度）
     *
     * @param product          [in] 対象の商品のインスタンス
     * @param isRequestUpdate [in] 更新確認を要求するか
     * @param callback         [in] 完了時のコールバック
     */
    public void getProductInfo(Product product, boolean isRequestUpdate, final ProductInfoCallback callback) {
        getProductInfoInner(product, isRequestUpdate, DownloadRequest.Priority.MIDDLE, callback);
    }

    /**
     * 商品情報を取得する（LOW 優先度）
     *
     * @param product          [in] 対象の商品のインスタンス
     * @param isRequestUpdate [in] 更新確認を要求するか
     * @param callback         [in] 完了時のコールバック
     */
    public void getProductInfoLater(Product product, boolean isRequestUpdate, final ProductInfoCallback callback) {
        getProductInfoInner(product, isRequestUpdate, DownloadRequest.Priority.LOW, callback);
    }

    public void getProductInfoLater(Product product, boolean isRequestUpdate, String accountId, final ProductInfoCallback callback) {
        getProductInfoInner(product, isRequestUpdate, DownloadRequest.Priority.LOW, callback, accountId);
    }

    /**
     * Uses the current database account.
     */
    private void getProductInfoInner(Product product, boolean isRequestUpdate, final DownloadRequest.Priority priority,
                                     final ProductInfoCallback callback) {
        getProductInfoInner(product, isRequestUpdate, priority, callback, null);
    }

    /**
     * Returns cached product info or queues a download task. A task is posted when no info is
     * cached, or when an update is requested for an id not yet in sProductInfoDownloadedList;
     * otherwise the cached info goes straight to the callback with updated=false. A null product
     * or product id answers (false, null).
     */
    private void getProductInfoInner(Product product, boolean isRequestUpdate, final DownloadRequest.Priority priority,
                                     final ProductInfoCallback callback, String accountId) {
        if (product == null || product.getProductId() == null) {
            if (callback != null) {
                callback.onFinished(false, null);
            }
            return;
        }

        // The account id given is used for the owned-data update after download; null falls back
        // to the current database account.
        String accountIdForDatabase = (accountId == null) ? SessionUtility.getAccountIdForDatabase() : accountId;

        // Reads through memory and then the cache file; a non-null value means a copy already
        // exists on this device.
        final ProductInfo oldProductInfo = ProductsManager.this.getProductInfo(product);
        // Example: first call with isRequestUpdate=true and cached info posts an update check; a
        // second such call returns the cached info at once. With nothing cached every call posts a
        // task.
        if ((sProductInfoDownloadedList.contains(product.getProductId()) == false && isRequestUpdate) || oldProductInfo == null) {
            // まだコンテンツがキャッシュされていないときはリクエストを叩く。
            sProductInfoDownloadedList.add(product.getProductId());

            // The id is recorded before the task runs, so later requests do not queue another
            // update check while this one is pending.
            DownloadProductTaskRequest task = new DownloadProductTaskRequest(
                    product, oldProductInfo, priority, isRequestUpdate, callback, accountIdForDatabase);
            sDownloadProductInfoTaskManager.post(task);
        } else if (callback != null) {
            // キャッシュ済みの内容を返却する。
            callback.onFinished(false, oldProductInfo);
        }
    }

    /**
     * Cancels product-info and rich-owned tasks; owned-DB tasks are cancelled by
     * cancelUpdateOwnedDb.
     */
    public void cancelBackgroundTasks() {
        sDownloadProductInfoTaskManager.cancelAll(true);
        sRichOwnedUpdateManager.cancelAll(true);
    }

    /**
     * 商品情報を返す。（コンテンツの種類に関係なく返す）
     *
     * @param product 対象の商品のインスタンス
     */
    public ProductInfo getProductInfo(Product product) {
        // Null product or product id gives null.
        if (product == null) {
            return null;
        }
        String productId = product.getProductId();
        if (productId != null) {
            String contentCode = product.getContentCode();
            ProductInfo productInfo = mProductInfoMap.get(productId);
            if (productInfo != null) {
                // The memory entry is keyed by product id only, so a missing content code forces a
                // reload from the cache file, which also merges that code's fallback data.
                if (productInfo.getContentInfo().get(contentCode) == null) {
                    productInfo = loadProductInfo(product);
                }
            } else {
                productInfo = loadProductInfo(product);
            }
            return productInfo;
        }
        return null;
    }

    /**
     * The download helpers below block until every product has been answered.
     */
    public static void downloadProductInfoUrgent(Product product) {
        List<Product> products = new ArrayList<>();
        products.add(product);
        downloadProductInfoInner(products, DownloadRequest.Priority.URGENT);
    }

    public static void downloadProductInfo(Product product) {
        List<Product> products = new ArrayList<>();
        products.add(product);
        downloadProductInfoInner(products, DownloadRequest.Priority.MIDDLE);
    }

    public static void downloadProductInfo(List<Product> products) {
        downloadProductInfoInner(products, DownloadRequest.Priority.MIDDLE);
    }

    public static void downloadProductInfoLater(List<Product> products) {
        downloadProductInfoInner(products, DownloadRequest.Priority.LOW);
    }

    public static void downloadProductInfoLater(Product product) {
        List<Product> products = new ArrayList<>();
        products.add(product);
        downloadProductInfoInner(products, DownloadRequest.Priority.LOW);
    }

    /**
     * Requests info for each product without an update check and waits until all callbacks fire.
     * Products already cached, and null products, answer immediately; an empty list returns at
     * once because the latch starts at zero.
     */
    private static void downloadProductInfoInner(List<Product> products, DownloadRequest.Priority priority) {
        Timber.v("start: productList.size=%d", products.size());

        // One count per product; every path in getProductInfoInner calls the callback, either at
        // once or from the task.
        final CountDownLatch downloadLatch = new CountDownLatch(products.size());
        for (Product product : products) {
            ProductsManager.getInstance().getProductInfoInner(product, false, priority,
                    new ProductInfoCallback() {
                        @Override
                        public void onFinished(boolean updated, ProductInfo oldProductInfo) {
                            downloadLatch.countDown();
                        }
                    });
        }
        try {
            downloadLatch.await();
        } catch (InterruptedException e) {
            Timber.d(e, "downloadProductInfoUrgent(): Exception");
        }
        Timber.v("end");
    }

    /**
     * False when no product info is known for the product.
     */
    public static boolean isSub(Product product) {
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        if (productInfo != null) {
            return isSub(productInfo);
        } else {
            Timber.d("isSub isSub=false");
            return false;
        }
    }

    /**
     * "" when product info is unknown, otherwise "1" or "0" from isSub.
     */
    public static String isSubCheckProductInfo(Product product) {
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        if (productInfo == null) {
            return "";
        }
        return isSub(product) == true ? "1" : "0";
    }

    /**
     * Lists the content codes in product info order; unknown products give an empty list.
     */
    public List<String> getContentCodesList(Product product) {
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        List<String> resultCodesList = new ArrayList<>();
        if (productInfo != null) {
            for (ProductInfo.ContentCodes contentInfo : productInfo.getContentCodes()) {
                resultCodesList.add(contentInfo.getContentCode());
            }
        }
        return resultCodesList;
    }

    /**
     * Same as the one-argument form but first fetches product info with the given priority and
     * update flag; the callback gets an empty list when no info is available.
     */
    public void getContentCodesList(Product product, boolean isRequestUpdate,
                                    final DownloadRequest.Priority priority,
                                    final ContentCodesCodeCallBack callBack) {
        ProductsManager.getInstance().getProductInfoInner(product, isRequestUpdate, priority, new ProductInfoCallback() {
            @Override
            public void onFinished(boolean updated, ProductInfo productInfo) {
                List<String> resultCodesList = new ArrayList<>();
                if (productInfo != null) {
                    for (ProductInfo.ContentCodes contentInfo : productInfo.getContentCodes()) {
                        resultCodesList.add(contentInfo.getContentCode());
                    }
                }
                callBack.onFinished(resultCodesList);
            }
        });
    }

    public interface ContentCodesCodeCallBack {
        void onFinished(List<String> contentCodes);
    }

    /**
     * 雑誌のコンテンツコードを含むかを返す。
     *
     * @param productInfo 対象の商品情報
     */
    public static boolean isSub(ProductInfo productInfo) {
        // True as soon as one content code matches the magazine pattern in Constants; null info
        // gives false.
        if (productInfo != null) {
            for (ProductInfo.ContentCodes contentInfo : productInfo.getContentCodes()) {
                if (Constants.CONTENT_CODE_PATTERN_MAGAZINE.matcher(contentInfo.getContentCode()).matches()) {
                    Timber.v("-> true");
                    return true;
                }
            }
        }
        Timber.v("-> false");
        return false;
    }

    /**
     * インデックス情報を取得する。
     *
     * @param product 対象の商品のインスタンス
     * @return インデックス情報のリスト
     */
    public List<ProductInfo.Indexes> getIndexes(Product product) {
        // Returns the index list of the product's content code, sorted ascending by index order;
        // null when info, ContentInfo or indexes are missing.
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        if (productInfo == null) {
            return null;
        }
        ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
        if (contentInfo == null) {
            return null;
        }
        List<ProductInfo.Indexes> indexes = contentInfo.getIndexes();
        if (CollectionUtility.isEmpty(indexes)) {
            return null;
        }

        // Sorts in place, so the list held by the cached ContentInfo is reordered too.
        Collections.sort(indexes, new Comparator<ProductInfo.Indexes>() {
            @Override
            public int compare(ProductInfo.Indexes a, ProductInfo.Indexes b) {
                return a.getIndexOrder() - b.getIndexOrder();
            }
        });

        return indexes;
    }

    /**
     * インデックス情報を取得する。
     *
     * @param product   対象の商品のインスタンス
     * @param pageOrder ページオーダー
     * @return インデックス情報
     */
    public static ProductInfo.Indexes getIndexesFromPageOrder(Product product, int pageOrder) {
        // Returns the first index whose inclusive page range holds pageOrder. Example: range
        // ["10", "19"] and pageOrder 15 give a difference of 5 against a span of 9 and match;
        // pageOrder 20 gives 10 and does not. Ranges with fewer than two bounds are skipped.
        List<ProductInfo.Indexes> indexesList = ProductsManager.getInstance().getIndexes(product);
        if (CollectionUtility.isEmpty(indexesList)) {
            Timber.d("indexes is empty.");
            return null;
        }

        Timber.d("start. indexes.size() = %d.", indexesList.size());

        for (ProductInfo.Indexes index : indexesList) {
            if (index == null) {
                continue;
            }

            List<String> indexRange = index.getIndexRange();
            if (CollectionUtility.isEmpty(indexRange)) {
                continue;
            }

            // Only the first two values are used as lower and upper bounds.
            if (indexRange.size() < 2) {
                continue;
            }

            final int indexMin = StringUtility.convertStringToInt(indexRange.get(0));
            final int indexMax = StringUtility.convertStringToInt(indexRange.get(1));
            final int indexDuration = indexMax - indexMin;
            final int pageOrderDiff = pageOrder - indexMin;
            if ((0 <= pageOrderDiff) && (pageOrderDiff <= indexDuration)) {
                Timber.d("index = %s", index);
                return index;
            }
        }

        Timber.d("end. -> null.");
        return null;
    }

    /**
     * インデックス情報を取得する。
     *
     * @param product 対象の商品のインスタンス
     * @param indexId インデックス番号
     * @return インデックス情報
     */
    public static ProductInfo.Indexes getIndexesFromIndexId(Product product, String indexId) {
        // First index whose id equals indexId, checked in index order; null when none matches.
        List<ProductInfo.Indexes> indexesList = ProductsManager.getInstance().getIndexes(product);
        if (CollectionUtility.isEmpty(indexesList)) {
            Timber.d("indexes is empty.");
            return null;
        }

        Timber.d("start. indexes.size() = %d.", indexesList.size());

        for (ProductInfo.Indexes index : indexesList) {
            if (index == null) {
                continue;
            }

            if (TextUtils.equals(index.getIndexId(), indexId)) {
                return index;
            }
        }

        Timber.d("end. indexes.size() = %d.", indexesList.size());
        return null;
    }

    /**
     * Deletes only the cache file; the memory entry stays until loadProductInfo replaces it after
     * a download.
     */
    private void removeProductInfoFromStorage(Product product) {
        File cacheFile = getCacheDirForProductInfo(product);
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    /**
     * コンテンツのファイルサイズを取得する。
     */
    public int getFileSize(Product product, ServiceManager.EpubType epubType) {
        // Returns a file size in bytes from the product's ContentInfo, falling back from the
        // requested type in the order REFLOW, PDF, JPEG. Example: a PDF request with sizes
        // REFLOW=100 and JPEG=300 skips REFLOW, finds no PDF and returns 300. Missing inputs or no
        // match give 0.
        final int NO_SIZE_RESULT = 0;

        if (product == null || product.getProductId() == null || epubType == null) {
            return NO_SIZE_RESULT;
        }
        ProductInfo productInfo = ProductsManager.this.getProductInfo(product);
        if (productInfo == null) {
            return NO_SIZE_RESULT;
        }
        ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
        if (contentInfo == null) {
            return NO_SIZE_RESULT;
        }

        // Only sizes greater than zero are kept, so a zero size counts as missing.
        Map<String, String> jsonFileSizeMap = new HashMap<>();
        List<ProductInfo.FileSizes> files = contentInfo.getFileSizes();
        if (!CollectionUtility.isEmpty(files)) {
            for (ProductInfo.FileSizes fileSize : files) {
                if (StringUtility.convertStringToInt(fileSize.getFileSize()) > 0) {
                    jsonFileSizeMap.put(fileSize.getEpubType(), fileSize.getFileSize());
                }
            }
        }
        List<String> epubTypes = new ArrayList<>();
        epubTypes.add(ServiceManager.EpubType.REFLOW.getValue());
        epubTypes.add(ServiceManager.EpubType.PDF.getValue());
        epubTypes.add(ServiceManager.EpubType.JPEG.getValue());
        // A type whose string form is not in the list gets index -1 and is handled like REFLOW,
        // the first in the order.
        int epubTypeIndex = epubTypes.indexOf(epubType.toString());
        int retFileSize = NO_SIZE_RESULT;

        // 指定タイプ以降 (REFLOW → PDF → JPEG) で最初に見つかったサイズを返す
        retFileSize = StringUtility.convertStringToInt((epubTypeIndex <= 0 && jsonFileSizeMap.containsKey(ServiceManager.EpubType.REFLOW.getValue())) ? jsonFileSizeMap.get(ServiceManager.EpubType.REFLOW.getValue()) :
                (epubTypeIndex <= 1 && jsonFileSizeMap.containsKey(ServiceManager.EpubType.PDF.getValue())) ? jsonFileSizeMap.get(ServiceManager.EpubType.PDF.getValue()) :
                        (epubTypeIndex <= 2 && jsonFileSizeMap.containsKey(ServiceManager.EpubType.JPEG.getValue())) ? jsonFileSizeMap.get(ServiceManager.EpubType.JPEG.getValue()) : "0");
        return retFileSize;
    }

    /**
     * The product info name for the product's content code wins; otherwise the name of the given
     * ContentInfo is used, and "" when that is null.
     */
    public String getContentName(Product product, ContentInfo contentInfo) {
        String ret = "";

        ProductInfo productInfo = ProductsManager.this.getProductInfo(product);
        if (productInfo != null) {
            ProductInfo.ContentInfo aInfo = productInfo.getContentInfo().get(product.getContentCode());
            if (aInfo != null) {
                String name = aInfo.getContentName();
                if (name != null) {
                    return name;
                }
            }
        }
        if (contentInfo != null) {
            ret = contentInfo.mName;
        }

        return ret;
    }

    /**
     * Same lookup, but the fallback ContentInfo is fetched from ContentInfoManager.
     */
    public String getContentName(Product product) {
        String ret = "";

        ProductInfo productInfo = ProductsManager.this.getProductInfo(product);
        if (productInfo != null) {
            ProductInfo.ContentInfo aInfo = productInfo.getContentInfo().get(product.getContentCode());
            if (aInfo != null) {
                String name = aInfo.getContentName();
                if (name != null) {
                    return name;
                }
            }
        }

        ContentInfo contentInfo = ContentInfoManager.getContentInfo(product, true);
        if (contentInfo != null) {
            ret = contentInfo.mName;
        }

        return ret;
    }

    /**
     * Works on a clone so the caller's Product keeps its content type and segment number;
     * updateContentCodeSync blocks until both are resolved.
     */
    public String getContentNameFromBiggestContentCode(Product product, DownloadRequest.Priority priority) {
        Product productCpy = product.clone();
        this.updateContentCodeSync(productCpy, priority);
        return this.getContentName(productCpy);
    }

    /**
     * 該当するコンテンツが属するタグIDを返す。
     */
    public static String getTagId(Product product) {
        // Reads ContentInfo from memory or the cache file, then uses the tag-id rule below.
        return getTagId(getContentInfo(product));
    }

    /**
     * 該当するコンテンツの属するタグIDを返す。
     * 注: タグコード 1A20 と 1I21 のタグIDのみ対象。
     */
    public static String getTagId(ProductInfo.ContentInfo contentInfo) {
        // Returns the first tag in list order whose code is "1A20" or "1I21"; null when none or
        // when the data is missing.
        if (contentInfo != null && contentInfo.getTags() != null) {
            for (ProductInfo.Tags tags : contentInfo.getTags()) {
                if ("1A20".equals(tags.getTagCode()) || "1I21".equals(tags.getTagCode())) {
                    Timber.d("getTagId(): %s", tags.getTagId());
                    return tags.getTagId();
                }
            }
        }

        return null;
    }

    /**
     * 該当するコンテンツの属するシリーズのタグIDを返す。
     */
    public static String getSeriesTagId(ProductInfo.ContentInfo contentInfo) {
        // Searches from the end, so with several "1I21" tags the last one wins, the same rule the
        // owned-sync code uses.
        return getAssignmentTagId(contentInfo, "1I21", true);
    }

    /**
     * 該当するコンテンツの属する大ジャンルのタグIDのリストを返す。
     */
    public static List<String> getBigGenreIds(ProductInfo.ContentInfo contentInfo) {
        // Collects every "1I31" tag id; null when the tag list is null, empty when none match.
        return getAssignmentTagIds(contentInfo, "1I31");
    }

    /**
     * Returns the id of the first tag with the given code, or the last one when bSearchFromEnd is
     * true; null when the list is missing or nothing matches.
     */
    private static String getAssignmentTagId(ProductInfo.ContentInfo contentInfo,
                                             String tagCode, boolean bSearchFromEnd) {
        if (contentInfo.getTags() == null) {
            return null;
        }
        List<ProductInfo.Tags> list = contentInfo.getTags();

        // Walks backwards with a ListIterator so the first match found is the last in the list.
        if (bSearchFromEnd) {
            ListIterator<ProductInfo.Tags> q = list.listIterator(list.size());
            while (q.hasPrevious()) {
                ProductInfo.Tags tags = q.previous();
                if (tagCode.equals(tags.getTagCode())) {
                    Timber.d("getTagId(): %s", tags.getTagId());
                    return tags.getTagId();
                }
            }
            return null;
        }

        for (ProductInfo.Tags tags : contentInfo.getTags()) {
            if (tagCode.equals(tags.getTagCode())) {
                Timber.d("getTagId(): %s", tags.getTagId());
                return tags.getTagId();
            }
        }

        return null;
    }

    /**
     * Returns the ids of all tags with the code, in list order.
     */
    private static List<String> getAssignmentTagIds(ProductInfo.ContentInfo contentInfo, String tagCode) {
        List<String> ret = new ArrayList<>();
        if (contentInfo.getTags() == null) {
            return null;
        }

        for (ProductInfo.Tags tags : contentInfo.getTags()) {
            if (tagCode.equals(tags.getTagCode())) {
                ret.add(tags.getTagId());
            }
        }

        return ret;
    }

    /**
     * 指定したProductの有効期間内のCampaign Priceを1件取得する。
     *
     * @param product     対象の商品のインスタンス
     * @param campaignPriceCallback コールバック
     */
    public static void getFirstAvailableCampaignPrice(Product product,
                                                      final ContentUtility.CampaignPriceCallback campaignPriceCallback) {
        // The content info used is always the PURCHASED one with segment "000" for the general
        // product's id; when none exists, null goes to the campaign lookup.
        Timber.v("called (%s)", product);

        Product contentProduct = getGeneralProduct(product);

        ProductInfo.ContentInfo contentInfo = getContentInfo(new Product(contentProduct.getProductId(), ContentType.PURCHASED.toInt(), "000"));

        ContentUtility.getFirstAvailableCampaignPrice(contentInfo, true, CoaDb.Priority.MIDDLE, campaignPriceCallback);
    }

    /**
     * プレビュー以下の商品の場合、コンテンツ情報が存在する PURCHASED / AUTHORIZED の商品を返します。
     * 見つからなければ与えられた商品をそのまま返します。
     */
    public static Product getGeneralProduct(Product product) {
        // Types whose value is above PREVIEW are returned unchanged.
        if (product.getContentType().toInt() > ContentType.PREVIEW.toInt()) {
            return product;
        }

        List<Product> productList = new ArrayList<>();
        // PURCHASED is tried before AUTHORIZED; the first with a ContentInfo is returned,
        // otherwise the original product.
        productList.add(new Product(product.getProductId(), ContentType.PURCHASED, "000"));
        productList.add(new Product(product.getProductId(), ContentType.AUTHORIZED, "000"));
        for (Product p : productList) {
            if (getContentInfo(p) != null) {
                return p;
            }
        }
        return product;
    }

    /**
     * 該当するタグコードを返す。(DBにない場合はサーバに取りに行くので、ブロッキングメソッドで注意すること)
     *
     * @param product 対象の商品のインスタンス
     */
    public String getTagCodeSync(Product product, String inputTagId) {
        return getTagCodeSync(product, inputTagId, null);
    }

    /**
     * 該当するタグコードを返す。(DBにない場合はサーバに取りに行くので、ブロッキングメソッドで注意すること)
     *
     * @param product 対象の商品のインスタンス
     */
    public String getTagCodeSync(Product product, String inputTagId, CoaDb.Priority priority) {
        // One-element array so the anonymous callback can store the result.
        final String[] tagCode = {null};

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Blocks until getTagCode answers, which is at once when the product's own tags hold the
        // id, otherwise after the tag database replies.
        this.getTagCode(getContentInfo(product), inputTagId, priority, new GetTagCodeCallBack() { // カウンタの利用
            @Override
            public void onFinished(String _tagCode) {
                tagCode[0] = _tagCode;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception");
        }

        return tagCode[0];
    }

    /**
     * Uses the tag database's default priority when the id is not among the product's tags.
     */
    public void getTagCode(Product product, String inputTagId, GetTagCodeCallBack callBack) {
        getTagCode(getContentInfo(product), inputTagId, null, callBack);
    }

    /**
     * Looks in the ContentInfo's tags first and answers at once with the matching tag's code;
     * otherwise asks the NAME_2 tag database, answering null when the tag is unknown. A null
     * callback means nothing is looked up.
     */
    public void getTagCode(final ProductInfo.ContentInfo contentInfo, final String inputTagId, CoaDb.Priority priority, final GetTagCodeCallBack callBack) {
        if (callBack == null) {
            return;
        }

        if (contentInfo != null && contentInfo.getTags() != null) {
            for (ProductInfo.Tags tag : contentInfo.getTags()) {
                if (TextUtils.equals(tag.getTagId(), inputTagId)) {
                    Timber.d("getTagCodeSync(): %s", tag.getTagCode());
                    callBack.onFinished(tag.getTagCode());
                    return;
                }
            }
        }

        // A null priority leaves the tag database default in place.
        CoaDbTagDb db = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, inputTagId);
        if (priority != null) {
            db.setPriority(priority);
        }

        db.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                        @Override
                        public void onFinished(CoaDbNameFormatV2 result, boolean isUpdate) {
                            if (result == null) {
                                callBack.onFinished(null);
                                return;
                            }
                            callBack.onFinished(result.getTagCode());
                        }
                    }
        );
    }

    /**
     * Blocks until the NAME_2 tag database answers and returns its tag code. No result gives ""
     * rather than null, and StringBuilder writes a null tag code as the text "null".
     */
    public String getTagCodeSyncFromTagDb(String inputTagId, CoaDb.Priority priority) {
        CoaDbTagDb db = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, inputTagId);
        if (priority != null) {
            db.setPriority(priority);
        }

        // StringBuilder serves as a mutable holder that the callback can write into.
        final StringBuilder tagCode = new StringBuilder();

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        db.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                        @Override
                        public void onFinished(CoaDbNameFormatV2 result, boolean isUpdate) {
                            if (result != null) {
                                tagCode.append(result.getTagCode());
                            }
                            countDownLatch.countDown();
                        }
                    }
        );

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception");
        }

        Timber.v("tagcode=%s", tagCode.toString());
        return tagCode.toString();
    }

    /**
     * Drops the memory entry for the product id; the next getProductInfo reads the cache file
     * again.
     */
    private void removeProductInfoFromRam(Product product) {
        ProductInfo productInfo = mProductInfoMap.get(product.getProductId());
        if (productInfo != null) {
            mProductInfoMap.remove(product.getProductId());
        }
    }

    /**
     * Replaces the memory entry only when the cache file parses; a failed read keeps any older
     * entry.
     */
    private ProductInfo loadProductInfo(Product product) {
        ProductInfo productInfo = getProductInfoFromCache(product);
        if (productInfo != null) {
            mProductInfoMap.put(product.getProductId(), productInfo);
        }
        return productInfo;
    }

    /**
     * キャッシュファイルの product-info.json を読み込み、数字で始まるキーを ContentInfo として展開する
     *
     * @param product 対象の商品のインスタンス
     */
    private ProductInfo getProductInfoFromCache(Product product) {
        // Reads product-info.json twice: once into ProductInfo, then as raw JSON so every key
        // starting with a digit is parsed as a ContentInfo stored under that key. Finally the
        // requested content code's entry is replaced by the merged result of
        // getContentInfoInsistent. A missing file gives null.
        String contentCode = product.getContentCode();
        File file = getCacheDirForProductInfo(product);
        if (file == null) {
            return null;
        }
        ProductInfo productinfo = null;
        // No file means null; the caller then downloads.
        if (file.exists()) {
            productinfo = JsonUtility.parseJson(file, ProductInfo.class);
            if (productinfo == null) {
                return null;
            }
            // Any exception in the raw pass is logged and the partly filled ProductInfo is still
            // returned.
            try {
                String infodata = JsonUtility.fileToString(file);
                JSONObject jsonObj = new JSONObject(infodata);
                Iterator<String> it = jsonObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Keys whose first byte is an ASCII digit (0x30 to 0x39) are content codes.
                    // Example: "0123" becomes a ContentInfo; "product_id" is skipped.
                    byte first = key.getBytes()[0];
                    if (first >= 0x30 && first <= 0x39) {
                        ProductInfo.ContentInfo contentInfo = JsonUtility.parseJson(jsonObj.getString(key), ProductInfo.ContentInfo.class);
                        productinfo.mContentInfo.put(key, contentInfo);
                    }
                }
                // fall_back の contentCode の情報と合わせた ContentInfo に置き換える
                ProductInfo.ContentInfo supremeInfo = getContentInfoInsistent(productinfo, product);
                // Stored under the requested code, so later reads of that code get the merged
                // data.
                productinfo.mContentInfo.put(contentCode, supremeInfo);
            } catch (Exception e) {
                Timber.w("getProductInfoFromCache(): Failed to write jsonObj to the file.");
            }
        }
        return productinfo;
    }

    /**
     * The five getters below read one field of the product's ContentInfo and return null when it
     * is missing.
     */
    public static String getPublic(Product product) {
        ProductInfo.ContentInfo contentInfo = getContentInfo(product);
        if (contentInfo == null) {
            return null;
        }
        return contentInfo.getPublic();
    }

    public static String getPublicStartTime(Product product) {
        ProductInfo.ContentInfo contentInfo = getContentInfo(product);
        if (contentInfo == null) {
            return null;
        }
        return contentInfo.getPublicStartTime();
    }

    public static String getPublicStopTime(Product product) {
        ProductInfo.ContentInfo contentInfo = getContentInfo(product);
        if (contentInfo == null) {
            return null;
        }
        return contentInfo.getPublicStopTime();
    }

    public static String getSaleStartTime(Product product) {
        ProductInfo.ContentInfo contentInfo = getContentInfo(product);
        if (contentInfo == null) {
            return null;
        }
        return contentInfo.getSaleStartTime();
    }

    public static String getSaleStopTime(Product product) {
        ProductInfo.ContentInfo contentInfo = getContentInfo(product);
        if (contentInfo == null) {
            return null;
        }
        return contentInfo.getSaleStopTime();
    }

    /**
     * True only when ContentInfo is known and MetadataManager accepts its sale start and stop
     * times; an empty id or missing data gives false.
     */
    public boolean isInDeliveryContent(Product product) {
        String productId = product.getProductId();
        if (TextUtils.isEmpty(productId)) {
            Timber.w("Product-ID is empty.");
            return false;
        }

        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        ProductInfo.ContentInfo contentInfo;
        if (productInfo != null) {  // Product-Info は既に知っている場合
            contentInfo = getContentInfo(product, productInfo);
            if (contentInfo != null) {
                final String saleStartTime = contentInfo.getSaleStartTime();
                final String saleStopTime = contentInfo.getSaleStopTime();

                boolean r;
                r = MetadataManager.getInstance().isInDeliveryContent(saleStartTime, saleStopTime);

                Timber.v("(%s) -> %s", product, r);
                return r;
            }
        }

        Timber.v("(%s) -> false (Product-Info does not exist or the Content-Info part cannot be read)", product);
        return false;
    }

    /**
     * 有効なContentInfoを返す
     *
     * @param product 対象の商品のインスタンス
     */
    public static ProductInfo.ContentInfo getContentInfo(Product product) {
        // Loads product info through memory or the cache file, then picks the ContentInfo of the
        // product's content code.
        return getContentInfo(product, ProductsManager.getInstance().getProductInfo(product));
    }

    /**
     * Returns the ContentInfo of the product's content code, copying the product's media type into
     * it when present; this writes to the cached object on every call.
     */
    public static ProductInfo.ContentInfo getContentInfo(Product product, ProductInfo productInfo) {
        if (product == null || productInfo == null) {
            return null;
        }
        ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
        if (contentInfo != null) {
            MediaType mediaType = productInfo.getMediaType();
            if (null != mediaType) {
                contentInfo.setMediaType(mediaType.getValue());
            }
        }
        return contentInfo;
    }

    /**
     * Merges a content code's ContentInfo with its fallback code's ContentInfo. The requested
     * code's data, first overlaid with any values in its ContentCodes entry, wins field by field;
     * the fallback's data fills the gaps. The result is written into the fallback's own
     * ContentInfo object, which is also stored under the fallback key.
     */
    private ProductInfo.ContentInfo getContentInfoInsistent(ProductInfo productInfo, Product product) {
        String contentCode = product.getContentCode();
        // fall_back の contentCode の ContentInfo を primary、対象 contentCode の ContentInfo を secondary とする
        ProductInfo.ContentCodes contentCodes = getContentCodes(productInfo, contentCode);
        // Without a ContentCodes entry the fallback key is "", which normally finds nothing, so
        // the requested code's data is returned alone.
        String supremeContentCode = (contentCodes == null) ? "" : contentCodes.getFallBack();
        ProductInfo.ContentInfo primary = productInfo.getContentInfo().get(supremeContentCode);
        ProductInfo.ContentInfo secondary = productInfo.getContentInfo().get(contentCode);

        // Values set in the ContentCodes entry take precedence over the requested code's own
        // ContentInfo.
        secondary = this.convertContentInfo(contentCodes, secondary);

        // When only one side exists it is returned as it is.
        if (primary == null) {
            return secondary;
        }
        if (secondary == null) {
            return primary;
        }

        // Example: requested version "2" over fallback "1" gives "2"; a null requested name over
        // fallback "X" gives "X".
        String version = this.setNonNullContentInfoString(secondary.getVersion(), primary.getVersion());
        String indexVersion = this.setNonNullContentInfoString(secondary.getIndexVersion(), primary.getIndexVersion());
        List<ProductInfo.FileSizes> fileSizes = secondary.getFileSizes() != null ? secondary.getFileSizes() : primary.getFileSizes();
        String pubic = this.setNonNullContentInfoString(secondary.getPublic(), primary.getPublic());
        String publicStartTime = this.setNonNullContentInfoString(secondary.getPublicStartTime(), primary.getPublicStartTime());
        String publicStopTime = this.setNonNullContentInfoString(secondary.getPublicStopTime(), primary.getPublicStopTime());
        String saleStartTime = this.setNonNullContentInfoString(secondary.getSaleStartTime(), primary.getSaleStartTime());
        String saleStopTime = this.setNonNullContentInfoString(secondary.getSaleStopTime(), primary.getSaleStopTime());
        List<ProductInfo.Restriction> restctions = secondary.getRestrictions() != null ? secondary.getRestrictions() : primary.getRestrictions();
        String contentName = this.setNonNullContentInfoString(secondary.getContentName(), primary.getContentName());
        String contentNameAlt = this.setNonNullContentInfoString(secondary.getContentNameAlt(), primary.getContentNameAlt());
        String desc1 = this.setNonNullContentInfoString(secondary.getDesc1(), primary.getDesc1());
        String desc2 = this.setNonNullContentInfoString(secondary.getDesc2(), primary.getDesc2());
        String seriesSort = this.setNonNullContentInfoString(secondary.getSeriesSort(), primary.getSeriesSort());
        String copyright = this.setNonNullContentInfoString(secondary.getCopyright(), primary.getCopyright());
        List<ProductInfo.Creators> creators = secondary.getCreators() != null ? secondary.getCreators() : primary.getCreators();
        List<ProductInfo.Tags> tags = secondary.getTags() != null ? secondary.getTags() : primary.getTags();
        List<ProductInfo.Prices> prices = secondary.getPrices() != null ? secondary.getPrices() : primary.getPrices();
        List<ProductInfo.Indexes> indexes = secondary.getIndexes() != null ? secondary.getIndexes() : primary.getIndexes();
        // Written into the fallback object rather than a new one, so both content-code entries now
        // share the merged values.
        primary.setVersion(version);
        primary.setIndexVersion(indexVersion);
        primary.setFileSizes(fileSizes);
        primary.setPublic(pubic);
        primary.setPublicStartTime(publicStartTime);
        primary.setPublicStopTime(publicStopTime);
        primary.setSaleStartTime(saleStartTime);
        primary.setSaleStopTime(saleStopTime);
        primary.setRestrictions(restctions);
        primary.setContentName(contentName);
        primary.setContentNameAlt(contentNameAlt);
        primary.setDesc1(desc1);
        primary.setDesc2(desc2);
        primary.setSeriesSort(seriesSort);
        primary.setCopyright(copyright);
        primary.setCreators(creators);
        primary.setTags(tags);
        primary.setPrices(prices);
        primary.setIndexes(indexes);
        return primary;
    }

    /**
     * Overlays the non-null fields of a ContentCodes entry on a ContentInfo and returns a new
     * object. When the entry is null or none of the checked fields are set, the input is returned
     * as it is; file sizes are not among the checked fields.
     */
    private ProductInfo.ContentInfo convertContentInfo(ProductInfo.ContentCodes contentCodes, ProductInfo.ContentInfo primary) {
        if (contentCodes == null ||
                (
                        contentCodes.getVersion() == null
                                && contentCodes.getIndexVersion() == null
                                && contentCodes.getPublic() == null
                                && contentCodes.getPublicStartTime() == null
                                && contentCodes.getPublicStopTime() == null
                                && contentCodes.getSaleStartTime() == null
                                && contentCodes.getSaleStopTime() == null
                                && contentCodes.getRestrictions() == null
                                && contentCodes.getContentName() == null
                                && contentCodes.getContentNameAlt() == null
                                && contentCodes.getDesc1() == null
                                && contentCodes.getDesc2() == null
                                && contentCodes.getSeriesSort() == null
                                && contentCodes.getCopyright() == null
                                && contentCodes.getCreators() == null
                                && contentCodes.getTags() == null
                                && contentCodes.getPrices() == null
                                && contentCodes.getIndexes() == null)
                ) {
            Timber.d("setContentInfoFromContentCodes primary is null");
            return primary;
        }

        String version = null;
        String indexVersion = null;
        List<ProductInfo.FileSizes> fileSizes = null;
        String pubic = null;
        String publicStartTime = null;
        String publicStopTime = null;
        String saleStartTime = null;
        String saleStopTime = null;
        List<ProductInfo.Restriction> restctions = null;
        String contentName = null;
        String contentNameAlt = null;
        String desc1 = null;
        String desc2 = null;
        String seriesSort = null;
        String copyright = null;
        List<ProductInfo.Creators> creators = null;
        List<ProductInfo.Tags> tags = null;
        List<ProductInfo.Prices> prices = null;
        List<ProductInfo.Indexes> indexes = null;

        // With an input ContentInfo each field falls back to its value; without one only the
        // ContentCodes values are used.
        if (primary != null) {
            version = contentCodes.getVersion() != null ? contentCodes.getVersion() : primary.getVersion();
            indexVersion = contentCodes.getIndexVersion() != null ? contentCodes.getIndexVersion() : primary.getIndexVersion();
            fileSizes = contentCodes.getFileSizes() != null ? contentCodes.getFileSizes() : primary.getFileSizes();
            pubic = contentCodes.getPublic() != null ? contentCodes.getPublic() : primary.getPublic();
            publicStartTime = contentCodes.getPublicStartTime() != null ? contentCodes.getPublicStartTime() : primary.getPublicStartTime();
            publicStopTime = contentCodes.getPublicStopTime() != null ? contentCodes.getPublicStopTime() : primary.getPublicStopTime();
            saleStartTime = contentCodes.getSaleStartTime() != null ? contentCodes.getSaleStartTime() : primary.getSaleStartTime();
            saleStopTime = contentCodes.getSaleStopTime() != null ? contentCodes.getSaleStopTime() : primary.getSaleStopTime();
            restctions = contentCodes.getRestrictions() != null ? contentCodes.getRestrictions() : primary.getRestrictions();
            contentName = contentCodes.getContentName() != null ? contentCodes.getContentName() : primary.getContentName();
            contentNameAlt = contentCodes.getContentNameAlt() != null ? contentCodes.getContentNameAlt() : primary.getContentNameAlt();
            desc1 = contentCodes.getDesc1() != null ? contentCodes.getDesc1() : primary.getDesc1();
            desc2 = contentCodes.getDesc2() != null ? contentCodes.getDesc2() : primary.getDesc2();
            seriesSort = contentCodes.getSeriesSort() != null ? contentCodes.getSeriesSort() : primary.getSeriesSort();
            copyright = contentCodes.getCopyright() != null ? contentCodes.getCopyright() : primary.getCopyright();
            creators = contentCodes.getCreators() != null ? contentCodes.getCreators() : primary.getCreators();
            tags = contentCodes.getTags() != null ? contentCodes.getTags() : primary.getTags();
            prices = contentCodes.getPrices() != null ? contentCodes.getPrices() : primary.getPrices();
            indexes = contentCodes.getIndexes() != null ? contentCodes.getIndexes() : primary.getIndexes();
        } else {
            version = contentCodes.getVersion();
            indexVersion = contentCodes.getIndexVersion();
            fileSizes = contentCodes.getFileSizes();
            pubic = contentCodes.getPublic();
            publicStartTime = contentCodes.getPublicStartTime();
            publicStopTime = contentCodes.getPublicStopTime();
            saleStartTime = contentCodes.getSaleStartTime();
            saleStopTime = contentCodes.getSaleStopTime();
            restctions = contentCodes.getRestrictions();
            contentName = contentCodes.getContentName();
            contentNameAlt = contentCodes.getContentNameAlt();
            desc1 = contentCodes.getDesc1();
            desc2 = contentCodes.getDesc2();
            seriesSort = contentCodes.getSeriesSort();
            copyright = contentCodes.getCopyright();
            creators = contentCodes.getCreators();
            tags = contentCodes.getTags();
            prices = contentCodes.getPrices();
            indexes = contentCodes.getIndexes();
        }

        // A new object, so the input ContentInfo is left as it was; only the listed fields are
        // copied.
        ProductInfo.ContentInfo ret = new ProductInfo.ContentInfo();
        ret.setVersion(version);
        ret.setIndexVersion(indexVersion);
        ret.setFileSizes(fileSizes);
        ret.setPublic(pubic);
        ret.setPublicStartTime(publicStartTime);
        ret.setPublicStopTime(publicStopTime);
        ret.setSaleStartTime(saleStartTime);
        ret.setSaleStopTime(saleStopTime);
        ret.setRestrictions(restctions);
        ret.setContentName(contentName);
        ret.setContentNameAlt(contentNameAlt);
        ret.setDesc1(desc1);
        ret.setDesc2(desc2);
        ret.setSeriesSort(seriesSort);
        ret.setCopyright(copyright);
        ret.setCreators(creators);
        ret.setTags(tags);
        ret.setPrices(prices);
        ret.setIndexes(indexes);

        return ret;

    }

    /**
     * Returns secondary when it is non-null, otherwise primary, which may itself be null.
     */
    private String setNonNullContentInfoString(String secondary, String primary) {
        if (secondary != null) {
            return secondary;
        } else if (secondary == null && primary == null) {
            return null;
        } else {
            return primary;
        }
    }

    /**
     * product-info.json のキャッシュファイル取得
     */
    public static File getCacheDirForProductInfo(Product product) {
        // product-info.json in the product's internal-storage cache folder; the same path is read,
        // deleted and downloaded by the methods above.
        return ContentUtility.getCacheFile(product, "product-info.json", StorageType.INTERNAL);
    }

    /**
     * コンテンツ情報から指定したタグコードのタグIDが含まれているかを検出する
     *
     * @param product               対象の商品のインスタンス
     * @param tagCode              検索するタグコード
     * @param tagIdSet4PickupList タグIDのセット
     */
    public static Collection<String> containsTagIds(Product product, String serviceCode, String tagCode, Collection<String> tagIdSet4PickupList) {
        // Returns those ids from the given collection that appear among the product's tags with
        // the given service code and tag code; the result is always a collection and is empty when
        // data is missing.
        Timber.v("(%s, %s, %s)", product, tagCode, tagIdSet4PickupList);

        // Sized at twice the candidate count so the set does not resize while filling.
        Collection<String> result = new HashSet<>(tagIdSet4PickupList.size() * 2); // creates with enough capacity

        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        if (productInfo != null) {
            ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
            if (contentInfo != null) {
                List<ProductInfo.Tags> tags = contentInfo.getTags();
                if (tags != null) {
                    for (ProductInfo.Tags tag : contentInfo.getTags()) {
                        // Both service code and tag code must match before the id is checked
                        // against the candidates.
                        if (serviceCode.equals(tag.getServiceCode()) && tagCode.equals(tag.getTagCode())) {
                            if (tagIdSet4PickupList.contains(tag.getTagId())) {
                                result.add(tag.getTagId());
                            }
                        }
                    }
                    Timber.v("-> %s", result);
                    return result;
                }
            }
        }
        Timber.d("productInfo or contentInfo or tags not found.");
        return result;
    }

    /**
     * PREVIEW is always a preview; AUTHORIZED follows the sub account's preview state; PURCHASED
     * is a preview unless the product is owned or marked temporarily owned. Example: a purchased
     * product that is not owned and has a null temporary flag returns true.
     */
    public static boolean isPreviewQuick(Product product) {
        switch (product.getContentType()) {
            case PREVIEW:
                return true;
            case AUTHORIZED:
                return ServiceManager.getInstance().isPreview(AccountType.SUB);
            case PURCHASED:
                Boolean isTemporaryOwned = product.isTemporaryOwned();
                return !(RichOwnedManagerV2.getInstance().hasData(product) || (isTemporaryOwned != null && isTemporaryOwned));
            default:
                Timber.w("Illegal content type.");
                return false;
        }
    }

    /**
     * Checks the restrictions in the ContentCodes entry for the code, not in ContentInfo. A
     * restriction for the service whose hexadecimal rc_type is odd makes the product restricted.
     * Example: "3" gives 3 & 1 = 1, restricted; "A" gives 10, not restricted; text that does not
     * parse is skipped.
     */
    public static boolean isRestricted(ProductInfo productInfo, String contentCode, String serviceCode) {
        Timber.v("start. productInfo=%s, contentCode=%s, serviceCode=%s", productInfo, contentCode, serviceCode);
        ProductInfo.ContentCodes contentCodes = getContentCodes(productInfo, contentCode);
        if (contentCodes == null || contentCodes.getRestrictions() == null) {
            Timber.v("Not restricted.");
            return false;
        }

        for (ProductInfo.Restriction restriction : contentCodes.getRestrictions()) {
            if (!TextUtils.equals(serviceCode, restriction.getServiceCode())) {
                continue;
            }
            String rcType = restriction.getRcType();
            if (TextUtils.isEmpty(rcType)) {
                continue;
            }
            // Empty rc_type values are skipped before parsing.
            try {
                // rc_type は16進数。最下位ビットが立っていれば制限対象
                if ((Integer.parseInt(rcType, 16) & 1) == 0) {
                    continue;
                }
            } catch (NumberFormatException e) {
                Timber.w(e, "Failed to parse rc_type(%s).", rcType);
                continue;
            }
            Timber.v("Restricted.");
            return true;
        }
        Timber.v("Not restricted.");
        return false;
    }

    /**
     * Tri-state: null when the ContentCodes entry or its public_dist list is missing, otherwise
     * whether that list contains the fixed distribution code below.
     */
    public static Boolean isFreeProduct(ProductInfo productInfo, String contentCode) {
        Timber.v("start. productInfo=%s, contentCode=%s.", productInfo, contentCode);
        ProductInfo.ContentCodes contentCodes = getContentCodes(productInfo, contentCode);
        if (contentCodes != null && contentCodes.getPublicDist() != null) {
            return contentCodes.getPublicDist().contains("DM441-0001");
        }
        Timber.v("public_dist is null.");
        return null;
    }

    /**
     * Also applies the sale-period check.
     */
    public boolean isHiddenProduct(Product product, String serviceCode) {
        return isHiddenProduct(product, true, serviceCode);
    }

    /**
     * Hidden when public is 0, when the delivery check is on and the sale period excludes now, or
     * when a restriction for the service has safe level "5" or "6". An empty id or missing
     * ContentInfo counts as not hidden.
     */
    public boolean isHiddenProduct(Product product, boolean isCheckDelivery, String serviceCode) {
        String productId = product.getProductId();
        if (TextUtils.isEmpty(productId)) {
            Timber.d("product_id is empty.");
            return false;
        }

        ProductInfo.ContentInfo contentInfo = getContentInfo(product);
        if (contentInfo == null) {
            Timber.d("ProductInfo.ContentInfo is not exist.");
            return false;
        }

        // A public value that is not a number is logged and this rule is skipped. Example: "0"
        // hides the product, "1" moves on.
        String publicValue = contentInfo.getPublic();
        if (!TextUtils.isEmpty(publicValue)) {
            try {
                if (Integer.parseInt(publicValue) == 0) {
                    Timber.d("hide content. product_id=%s, public=%s", productId, publicValue);
                    return true;
                }
            } catch (NumberFormatException e) {
                Timber.e(e, "public is parse error.");
            }
        }

        // Callers can skip the sale-period test with isCheckDelivery=false.
        if (isCheckDelivery) {
            String saleStartTime = contentInfo.getSaleStartTime();
            String saleStopTime = contentInfo.getSaleStopTime();
            if (!MetadataManager.getInstance().isInDeliveryContent(saleStartTime, saleStopTime)) {
                Timber.d("hide content. isInDeliveryContent=false");
                return true;
            }
        }

        List<ProductInfo.Restriction> restrictions = contentInfo.getRestrictions();
        if (!CollectionUtility.isEmpty(restrictions)) {
            for (ProductInfo.Restriction restriction : restrictions) {
                if (restriction == null) {
                    Timber.w("restriction is null.");
                    continue;
                }
                if (!TextUtils.equals(serviceCode, restriction.getServiceCode())) {
                    continue;
                }
                // Restrictions for other services are skipped above, so only this service's safe
                // level counts.
                String safeLevel = restriction.mSafeLevel;
                if (Arrays.asList("5", "6").contains(safeLevel)) {
                    Timber.d("hide content. product_id=%s, safeLevel=%s", productId, safeLevel);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First ContentCodes entry whose code equals contentCode; null when none matches.
     */
    private static ProductInfo.ContentCodes getContentCodes(ProductInfo productInfo, String contentCode) {
        Timber.v("start. productId=%s, contentCode=%s", productInfo.getProductId(), contentCode);
        ProductInfo.ContentCodes result = null;
        for (ProductInfo.ContentCodes contentCodes : productInfo.getContentCodes()) {
            if (TextUtils.equals(contentCodes.getContentCode(), contentCode)) {
                result = contentCodes;
                break;
            }
        }
        Timber.v("end");
        return result;
    }

    /**
     * Without a forced update request.
     */
    public void updateContentCode(Product product, DownloadRequest.Priority priority, boolean isCheckUpdate,
                                  UpdateContentCodeCallBack callBack) {
        updateContentCode(product, false, priority, isCheckUpdate, callBack);
    }

    /**
     * Resolves the content type, stores it on the product, then decides the segment number and
     * stores that before calling back. The Product passed in is changed in place.
     */
    public void updateContentCode(Product product, boolean isRequestUpdate, DownloadRequest.Priority priority,
                                  boolean isCheckUpdate, UpdateContentCodeCallBack callBack) {
        product.decideContentType(isRequestUpdate, priority, contentType -> {
            product.setContentType(contentType);
            decideSegmentNo(product.getProductId(), String.valueOf(product.getContentType().toInt()),
                    product.getSegmentNo(), false, priority, isCheckUpdate, segmentNo -> {
                        product.setSegmentNo(segmentNo);
                        if (callBack != null) {
                            callBack.onFinished();
                        }
                    });
        });
    }

    /**
     * Resolves the download content type once here, and the four-argument overload resolves it
     * again before deciding the segment number.
     */
    public void updateDlContentCode(Product product, DownloadRequest.Priority priority, UpdateContentCodeCallBack callBack) {
        product.getDlContentType(false, priority, contentType -> {
            product.setContentType(contentType);
            updateDlContentCode(product, false, priority, callBack);
        });
    }

    /**
     * Download variant: resolves the download content type, then the segment number, each stored
     * on the product before the callback; the segment step does not check for tag updates.
     */
    public void updateDlContentCode(Product product, boolean isRequestUpdate, DownloadRequest.Priority priority,
                                    UpdateContentCodeCallBack callBack) {
        product.getDlContentType(isRequestUpdate, priority, contentType -> {
            product.setContentType(contentType);
            decideSegmentNo(product.getProductId(), String.valueOf(product.getContentType().toInt()),
                    product.getSegmentNo(), isRequestUpdate, priority, false, segmentNo -> {
                        product.setSegmentNo(segmentNo);
                        if (callBack != null) {
                            callBack.onFinished();
                        }
                    });
        });
    }

    /**
     * Blocking form at MIDDLE priority.
     */
    public void updateDlContentCodeSync(Product product) {
        updateDlContentCodeSync(product, DownloadRequest.Priority.MIDDLE);
    }

    /**
     * Blocks until both the download content type and the segment number are stored on the
     * product.
     */
    public void updateDlContentCodeSync(Product product, DownloadRequest.Priority priority) {
        final CountDownLatch doneLatch = new CountDownLatch(1);
        product.getDlContentType(false, priority, contentType -> {
            product.setContentType(contentType);
            decideSegmentNo(product.getProductId(), String.valueOf(product.getContentType().toInt()),
                    product.getSegmentNo(), false, priority, false, segmentNo -> {
                        product.setSegmentNo(segmentNo);
                        doneLatch.countDown();
                    });
        });
        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception.");
        }
    }

    /**
     * Blocking form of updateContentCode without update requests; a null product returns at once.
     */
    public void updateContentCodeSync(Product product, DownloadRequest.Priority priority) {
        if (product == null) {
            Timber.e("product is null");
            return;
        }
        // The latch is released only after the segment number is written to the product.
        final CountDownLatch doneLatch = new CountDownLatch(1);
        product.decideContentType(false, priority, contentType -> {
            product.setContentType(contentType);
            decideSegmentNo(product.getProductId(), String.valueOf(contentType.toInt()), product.getSegmentNo(), false,
                    priority, false, segmentNo -> {
                        product.setSegmentNo(segmentNo);
                        doneLatch.countDown();
                    });
        });
        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            Timber.d(e, "downloadProductInfoUrgent(): Exception");
        }
        Timber.d("product = %s", product);
    }

    /**
     * プレビューの場合はプレビュー用タグコードからセグメント番号を決定する
     */
    public void decideSegmentNo(String productId, String contentType, String segmentNo, boolean isRequestUpdate,
                                DownloadRequest.Priority priority, boolean isCheckUpdate, DecideSegmentNoCallBack callBack) {
        // Decides the segment number: invalid arguments, clipping ids and non-numeric types keep
        // it; non-preview types turn special segments into "000"; a preview with a special segment
        // keeps it; any other preview reads product info and maps the preview tag code of its
        // largest content code to a segment.
        Timber.d("productId=%s, contentType=%s, segmentNo=%s, priority=%s, callBack=%s", productId, contentType, segmentNo,
                priority, callBack);
        // The id must have exactly PRODUCT_ID_LENGTH characters; otherwise the given segment
        // number is passed back unchanged.
        if (callBack == null || productId == null || contentType == null || segmentNo == null || productId.length() != ContentUtility.PRODUCT_ID_LENGTH) {
            Timber.d("argument == null");
            if (callBack != null) {
                callBack.onFinished(segmentNo);
            }
            return;
        }

        // Clipping ids keep their segment number.
        if (ClippingUtility.isClippingId(productId)) {
            callBack.onFinished(segmentNo);
            return;
        }

        int contentTypeValue;
        try {
            contentTypeValue = Integer.parseInt(contentType);
        } catch (NumberFormatException e) {
            Timber.e(e, "contentType error.");
            callBack.onFinished(segmentNo);
            return;
        }

        // Example: a purchased product with a special segment number gets "000"; with "001" it
        // keeps "001".
        if (contentTypeValue != ContentType.PREVIEW.toInt()) {
            if (Product.isSpecialSegmentNo(segmentNo)) {
                callBack.onFinished("000");
            } else {
                callBack.onFinished(segmentNo);
            }
            return;
        }

        // A preview that already has a special segment number keeps it without a lookup.
        if (Product.isSpecialSegmentNo(segmentNo)) {
            callBack.onFinished(segmentNo);
            return;
        }

        // Product info is read through the normal cache-or-download path with the caller's
        // priority.
        getProductInfoInner(new Product(productId, contentTypeValue, segmentNo), isRequestUpdate, priority, new ProductInfoCallback() {
            @Override
            public void onFinished(boolean updated, ProductInfo productInfo) {
                Timber.d("contentInfo=%s", productInfo);
                if (productInfo == null) {
                    callBack.onFinished(segmentNo);
                    return;
                }

                // The preview tags are taken from the content code that sorts last as a string.
                ProductInfo.ContentCodes biggestContentCode = getBiggestContentCode(productInfo.getContentCodes());
                if (biggestContentCode == null) {
                    callBack.onFinished(segmentNo);
                    return;
                }

                // The download priority is turned into the matching tag-database priority for the
                // preview lookup.
                ContentUtility.getAvailablePreviewTagCode(biggestContentCode.getTags(),
                        CoaDb.Priority.fromDownloadRequestPriority(priority), isCheckUpdate, previewTagCode -> {
                            Timber.d("previewTagCode=%s", previewTagCode);
                            if (previewTagCode == null) {
                                callBack.onFinished(segmentNo);
                                return;
                            }
                            // Preview tag code "3ACF" maps to segment "990" and "3ACE" to "900".
                            // Example: a preview with segment "001" and tag "3ACE" ends with
                            // "900".
                            if (previewTagCode.equals("3ACF")) {
                                callBack.onFinished("990");
                            } else if (previewTagCode.equals("3ACE")) {
                                callBack.onFinished("900");
                            }
                        });
            }
        });
    }

    /**
     * Returns the entry with the largest content code by String.compareTo; entries or codes that
     * are null are skipped, and on ties the first entry is kept.
     */
    private ProductInfo.ContentCodes getBiggestContentCode(List<ProductInfo.ContentCodes> contentCodesList) {
        if (CollectionUtility.isEmpty(contentCodesList)) {
            Timber.d("contentCodes is null or empty.");
            return null;
        }

        ProductInfo.ContentCodes biggest = null;
        String biggestContentCode = null;
        for (ProductInfo.ContentCodes contentCodes : contentCodesList) {
            // The comparison is on text, so "9" sorts after "10"; codes of equal length compare as
            // their numbers would.
            if (contentCodes != null && contentCodes.getContentCode() != null
                    && (biggestContentCode == null || biggestContentCode.compareTo(contentCodes.getContentCode()) < 0)) {
                biggestContentCode = contentCodes.getContentCode();
                biggest = contentCodes;
            }
        }
        return biggest;
    }

    /**
     * Takes characters 1 to 3 of the content code as the segment number. Example: "1234" gives
     * "234"; codes shorter than four characters give null.
     */
    private String getSegmentNo(TagDbPreviewFormat result) {
        Timber.d("result=%s", result);
        String contentCodes = result.getContentCode();
        if (!StringUtility.isNullOrEmpty(contentCodes) && contentCodes.length() >= 4) {
            String segmentNo = contentCodes.substring(1, 4);
            Timber.d("contentCodes=%s, segmentNo=%s", contentCodes, segmentNo);
            return segmentNo;
        }
        return null;
    }

    /**
     * A set item is a product whose media type is VIRTUAL_PRODUCT.
     */
    public boolean isSetItem(ProductInfo productInfo) {
        return productInfo.getMediaType() == MediaType.VIRTUAL_PRODUCT;
    }

    /**
     * Reports (isSetItem, isInLimitSetItemDeadLine, tag) on the calling thread after blocking in
     * getSetItemTagList. Non-set items give (false, false, null). A set item whose period tags
     * cannot be read gives (true, false, null).
     */
    public void isSetItem(Product product, CoaDb.Priority priority, SetItemCallBack callBack) {
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        if (productInfo == null) {
            Timber.d("productInfo is null.");
            callBack.onFinished(false, false, null);
            return;
        }

        if (productInfo.getMediaType() != MediaType.VIRTUAL_PRODUCT) {
            Timber.d("mediaType is not virtual product.");
            callBack.onFinished(false, false, null);
            return;
        }

        Timber.d("mediaType is virtual product (= setItem).");

        // Media type comes from ProductInfo, while the set-item tags come from the ContentInfo of
        // the product's content code.
        ProductInfo.ContentInfo contentInfo = getContentInfo(product);
        if (contentInfo == null) {
            Timber.d("contentInfo is null.");
            callBack.onFinished(true, false, null);
            return;
        }

        // Blocks until every set-item tag has been fetched with an update check.
        List<TagDbSetItemFormat> setItemTagList = getSetItemTagList(contentInfo, priority, true);
        if (CollectionUtility.isEmpty(setItemTagList)) {
            Timber.d("set item tag in the deadline is null.");
            callBack.onFinished(true, false, null);
            return;
        }

        // The first tag whose period holds now gives isInLimitSetItemDeadLine=true; otherwise the
        // last period's tag is reported with false.
        Integer periodIndex = HasPeriod.getFirstAvailablePeriodIndex(setItemTagList, null);
        boolean isInLimitSetItemDeadLine;
        if (periodIndex == null) {
            Timber.d("first available period index is null.");
            periodIndex = HasPeriod.getLastPeriodIndex(setItemTagList, null);
            if (periodIndex == null) {
                Timber.d("last period index is null too.");
                callBack.onFinished(true, false, null);
                return;
            }
            isInLimitSetItemDeadLine = false;
        } else {
            isInLimitSetItemDeadLine = true;
        }

        TagDbSetItemFormat setItemTag = setItemTagList.get(periodIndex);
        if (setItemTag == null) {
            Timber.d("first available period tag is null.");
            callBack.onFinished(true, false, null);
            return;
        }

        Timber.d("tag=%s", setItemTag);
        callBack.onFinished(true, isInLimitSetItemDeadLine, setItemTag);
    }

    /**
     * Fetches the SET_ITEM record for each tag with code "3ACS" and waits for all of them. Results
     * are collected in completion order, not tag order. No tags gives null; tags with no matching
     * records give an empty list.
     */
    private List<TagDbSetItemFormat> getSetItemTagList(ProductInfo.ContentInfo contentInfo, CoaDb.Priority priority, boolean isCheckUpdate) {
        Timber.d("start.");
        List<ProductInfo.Tags> tags = contentInfo.getTags();
        if (CollectionUtility.isEmpty(tags)) {
            Timber.d("contentInfo tags is null.");
            return null;
        }

        // One count per tag; tags skipped for a missing code or id, or a different code, are
        // counted off at once.
        final CountDownLatch doneLatch = new CountDownLatch(tags.size());
        // Synchronized because the tag database callbacks may add from several threads.
        final List<TagDbSetItemFormat> resultList = Collections.synchronizedList(new ArrayList<>());
        for (ProductInfo.Tags tag : tags) {
            String tagCode = tag.getTagCode();
            String tagId = tag.getTagId();
            if (StringUtility.isNullOrEmpty(tagCode) || StringUtility.isNullOrEmpty(tagId)) {
                doneLatch.countDown();
                continue;
            }

            if (!"3ACS".equals(tagCode)) {
                doneLatch.countDown();
                continue;
            }

            CoaDbTagDb db = new CoaDbTagDb(CoaDbTagDb.ValueType.SET_ITEM, tagId);
            db.setPriority(priority);
            db.setCheckUpdate(isCheckUpdate);
            db.getValue(new CoaDb.GetSingleValueCallback<TagDbSetItemFormat>() {
                @Override
                public void onFinished(TagDbSetItemFormat result, boolean isUpdate) {
                    if (result != null) {
                        resultList.add(result);
                    }
                    doneLatch.countDown();
                }
            });
        }

        // An interrupt returns whatever results have arrived so far.
        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Failed to await.");
        }

        Timber.d("end. resultList.size=%d", resultList.size());
        return resultList;
    }

    /**
     * Non-blocking variant of the period choice in isSetItem without the last-period fallback:
     * null when no tag's period currently applies. It still blocks on the fetch, at MIDDLE
     * priority without an update check.
     */
    public TagDbSetItemFormat getFirstAvailableSetItemTag(ProductInfo.ContentInfo contentInfo) {
        List<TagDbSetItemFormat> setItemTagList = getSetItemTagList(contentInfo, CoaDb.Priority.MIDDLE, false);
        if (CollectionUtility.isEmpty(setItemTagList)) {
            Timber.d("set item tag in the deadline is null.");
            return null;
        }

        // The index refers to the list's completion order from getSetItemTagList.
        Integer periodIndex = HasPeriod.getFirstAvailablePeriodIndex(setItemTagList, null);
        if (periodIndex == null) {
            Timber.d("first available period index is null.");
            return null;
        }

        TagDbSetItemFormat setItemTag = setItemTagList.get(periodIndex);
        if (setItemTag == null) {
            Timber.d("first available period tag is null.");
            return null;
        }

        Timber.d("end.");
        return setItemTag;
    }

    /**
     * Blocks until product info is cached, then returns the smallest value of the index's page
     * range as computed by CollectionUtility; null for an empty index id, an unknown index or an
     * empty range.
     */
    public static String getPageOrder(String productId, int contentType, String segmentNo, String indexId) {
        if (TextUtils.isEmpty(indexId)) {
            return null;
        }

        Product product = new Product(productId, contentType, segmentNo);
        // A MIDDLE-priority blocking download so the index lookup below reads current data.
        downloadProductInfo(product);

        ProductInfo.Indexes index = getIndexesFromIndexId(product, indexId);
        if (index == null) {
            return null;
        }

        List<String> indexRange = index.getIndexRange();
        if (CollectionUtility.isEmpty(indexRange)) {
            return null;
        }

        return CollectionUtility.getMinimum(indexRange);
    }

    /**
     * Hands the sort straight to RichReadingHistoryManager.
     */
    public List<String> sortReadingHistoryList(SortDataType sortDataType) {
        return RichReadingHistoryManager.sortReadingHistoryList(sortDataType);
    }

    /**
     * True when any of the five values is null.
     */
    private boolean isNullValueOfMap(Object id, Object segmentNo, Object type, Object order, Object name) {
        return id == null || segmentNo == null || type == null || order == null || name == null;
    }

    private static void onFinished() {
    }

    public interface DecideSegmentNoCallBack {
        void onFinished(String segment_no);
    }

    /**
     * type tells whether the list is a full value or a difference; updateOwnedDbWithCoaDb deletes
     * unlisted products only for a full value.
     */
    public interface GetOwnedCallback {
        void onFinished(boolean isUpdated, List<CoaDbProductsInfo> resultList, Date ifModifiedSince, CoaDb.FileType type);
    }

    public interface UpdateCallback {
        void onFinished(boolean isNeedUpdateTop);
    }

    public interface RichOwnedInfoCallback {
        void onFinished();
    }

    /**
     * updated is true only when a download succeeded and productInfo is the newly loaded copy;
     * otherwise productInfo is the cached one, which may be null.
     */
    public interface ProductInfoCallback {
        void onFinished(boolean updated, ProductInfo productInfo);
    }

    public interface ProductCallback {
        void onFinished(ProductInfo.ContentInfo contentInfo);
    }

    public interface UpdateContentCodeCallBack {
        void onFinished();
    }

    public interface GetTagCodeCallBack {
        void onFinished(String tagCode);
    }

    public interface RichOwnedCallback {
        void onFinished(List<RichOwnedProductInfo> productInfoList);
    }

    public interface GetArchiveCallback {
        void onFinished(boolean isUpdated, List<CoaDbArchiveInfo> resultList, Date ifModifiedSince);
    }

    /**
     * isInLimitSetItemDeadLine is true only when setItemTagResult's period holds now.
     */
    public interface SetItemCallBack {
        void onFinished(boolean isSetItem, boolean isInLimitSetItemDeadLine, TagDbSetItemFormat setItemTagResult);
    }

    interface GetLatestIssueCallback {
        void onFinished(Map<String, Object> latestIssue);
    }

    public interface GetLatestIssuesCallback {
        void onFinished(List<Map<String, Object>> issues);
    }

    public interface PreviewTagCallback {
        void onFinished(List<CoaDbNameFormatV2> arg);
    }

    public interface SetItemTagCallBack {
        void onFinished(TagDbSetItemFormat setItemTagDbFormat);
    }

    /**
     * Background step posted after owned records are written: fills missing product details first,
     * so series, creator and genre ids exist, then fetches missing series, creator and big genre
     * names. Each step blocks until its lookups finish.
     */
    private class UpdateRichOwned extends AsyncTaskRequest<List<RichOwnedProductInfo>> {

        private String mAccountId;

        UpdateRichOwned(String accountId) {
            mAccountId = accountId;
        }

        @Override
        public void run() {
            Timber.d("[%s] task started.", mTaskId);

            // Cancellation is checked once before the steps; once started they all run.
            if (!isCancelled()) {
                updateOwnedDbWithProductInfo(mAccountId);
                updateOwnedDbWithSeriesTag(mAccountId);
                updateOwnedDbWithCreatorTag(mAccountId);
                updateOwnedDbWithBigGenreTag(mAccountId);
            }

            // The result is always null; callers use this task only for its side effects.
            setResult(null);
        }

        @Override
        public void onFinished(List<RichOwnedProductInfo> result, Exception exception) {
            Timber.d("[%s] called. (exception=%s)", mTaskId, exception);
        }
    }

    /**
     * Runs one owned-content sync. It consumes the two request flags, decides whether the content
     * or archive lists need fetching, and either fetches both or only refreshes the rich-owned
     * data. Its result is true after a fetch and false when only the refresh ran.
     */
    private class UpdateOwnedDb extends AsyncTaskRequest<Boolean> {

        UpdateOwnedDb() {
            super("UpdateOwnedDb");
        }

        @Override
        public void run() {
            // getAndSet consumes the flags and resets them to their defaults (check on, force off)
            // for the next request.
            boolean checkUpdates = mCheckUpdatesOwned.getAndSet(true);
            boolean forceUpdates = mForceUpdatesOwnedDb.getAndSet(false);
            String accountId = SessionUtility.getAccountIdForDatabase();

            Timber.d("[%s] task start. (iNotForcedUpdate=%b,forceUpdatesDb=%b)", mTaskId, checkUpdates, forceUpdates);

            // With checks on, the content list is checked first and the archive list only when the
            // content check does not ask for a fetch.
            if (checkUpdates) {
                CoaDbP4acc p4acc = new CoaDbP4acc(CoaDbP4acc.ValueType.CONTENT, accountId);
                p4acc.setPriority(CoaDb.Priority.HIGH);
                // A true value from checkValue, or a forced run, leads to fetching both lists.
                p4acc.checkValue(isUpToDate -> {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_3012,
                            "1-1,%b,%b,%b", checkUpdates, forceUpdates, isUpToDate);

                    // Forced runs skip the archive check and fetch right away.
                    if (forceUpdates || isUpToDate == true) {
                        Timber.d("need check for update.");

                        getOwnedAndArchive(checkUpdates, forceUpdates, accountId);
                    } else {
                        // If only the archive list reports true, both lists are still fetched so
                        // the two stay consistent.
                        CoaDbP4acc p4acc1 = new CoaDbP4acc(CoaDbP4acc.ValueType.ARCHIVE, accountId);
                        p4acc1.setPriority(CoaDb.Priority.HIGH);
                        p4acc1.checkValue((isUpToDate2) -> {
                            if (isUpToDate2) {
                                Timber.d("need check for update.");

                                getOwnedAndArchive(checkUpdates, forceUpdates, accountId);
                            } else {
                                // With neither list reporting true, only the rich-owned fill-in
                                // runs, using the data already stored.
                                ProductsManager.getInstance().requestUpdateRichOwned(accountId);
                                setResult(false);
                            }
                        });
                    }
                });
            } else {
                // checkUpdates=false fetches both lists at once; getOwnedList and getArchive then
                // receive isNotForcedUpdate=false.
                Timber.d("skip check for update.");
                Object[] s = {String.valueOf(checkUpdates), String.valueOf(forceUpdates)};
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_3012, "1-2,%s,%s", s);
                getOwnedAndArchive(checkUpdates, forceUpdates, accountId);
            }
        }

        /**
         * Fetches the owned list and then the archive list. The archive callback waits for the
         * owned callback, so owned products are applied to memory before the archive update
         * refreshes them. The top screen is asked to refresh when either list changed.
         */
        private void getOwnedAndArchive(boolean checkUpdates, boolean forceUpdates, String accountId) {
            CountDownLatch doneLatch = new CountDownLatch(1);
            // Index 0 records whether the owned list changed and index 1 whether the archive
            // changed.
            boolean updateTop[] = {false, false};
            // Loads stored rich-owned data so the owned update works against the current records.
            RichOwnedManagerV2.getInstance(accountId).loadDataWithDb();
            ProductsManager.getInstance().getOwnedList(checkUpdates, forceUpdates, (isUpdated, resultList, ifModifiedSince, type) -> {
                if (isUpdated) {
                    updateOwnedDbWithCoaDb(resultList, ifModifiedSince, type, forceUpdates, accountId);
                }
                updateTop[0] = isUpdated;
                doneLatch.countDown();
            });

            // Only the in-memory phase of updateOwnedDbWithCoaDb is sure to be done after the
            // wait; its database writes continue on their own thread.
            ProductsManager.getInstance().getArchive(checkUpdates, forceUpdates, (isUpdated, resultList, ifModifiedSince) -> {
                try {
                    doneLatch.await();
                } catch (InterruptedException e) {
                    Timber.w(e, "unexpected exception.");
                }

                if (isUpdated) {
                    updateArchive(resultList, ifModifiedSince, accountId);
                }
                updateTop[1] = isUpdated;

                // Either change triggers one top-screen check with the seventh flag set.
                if (updateTop[0] || isUpdated) {
                    MetadataWrapper.checkIsUpdateInfoToTop(false, false, false, false,
                            false, false, true, false, false, false);
                }
                // Reports true whenever a fetch ran, whether or not anything changed.
                setResult(true);
            });
        }

        /**
         * Called once per task; asks the default-account rich-owned manager to delete archived
         * content caches.
         */
        @Override
        public void onFinished(Boolean result, Exception exception) {
            RichOwnedManagerV2.getInstance().deleteArchiveContentCacheOnce();
            Timber.d("[%s] called. (isUpdate=%s, exception=%s)", mTaskId, result, exception);
        }
    }

    /**
     * Decides whether product-info.json must be downloaded and then does it. run() answers true
     * when nothing is cached or the server reports an update; onFinished then downloads, reloads
     * memory, calls back and updates owned data. Cancelled tasks and unchanged files return the
     * old info to the callback.
     */
    class DownloadProductTaskRequest extends AsyncTaskRequest<Boolean> {

        private final Product mProduct;
        private final ProductInfo mOldProductInfo;
        private final DownloadRequest.Priority mDownloadPriority;
        private final ProductInfoCallback mCallback;
        private final boolean mIsRequestUpdate;
        private final String mAccountId;

        DownloadProductTaskRequest(Product product, ProductInfo oldProductInfo, DownloadRequest.Priority priority,
                                   boolean isRequestUpdate, final ProductInfoCallback callback, String accountId) {
            // Task id is the product id, and the priority value falls as the enum ordinal rises.
            // Example: ordinal 2 gives 98.
            super(product.getProductId(), 100 - priority.ordinal());

            mProduct = product;
            mOldProductInfo = oldProductInfo;
            mDownloadPriority = priority;
            mCallback = callback;
            mIsRequestUpdate = isRequestUpdate;
            mAccountId = accountId;
        }

        @Override
        public void run() {
            // With no cached info the check is skipped and the download goes ahead.
            Timber.d("[%s] task started.", mProduct.getProductId());

            if (isCancelled()) {
                setResult(false);
                return;
            }

            if (mOldProductInfo == null) {
                setResult(true);
                return;
            }

            // Cancellation is checked again after the server answers, since the check runs
            // asynchronously.
            checkUpdatedProductInfo(updateCheckResult -> {
                if (isCancelled()) {
                    setResult(false);
                    return;
                }

                // Any result other than UPDATED keeps the cached copy.
                boolean result = (updateCheckResult == ContentUtility.UpdateCheckResult.UPDATED) ? true : false;
                setResult(result);
            });
        }

        private void checkUpdatedProductInfo(ContentUtility.CheckUpdateCallback callback) {
            // ContentInfo is exist, so check update info.
            String cdnUrl = ServerManager.getInstance().getCdnUrlForProductInfo(mProduct);
            // The update check asks for product-info.json under the product's CDN base URL.
            String urlStr = cdnUrl + "/product-info.json";
            JsonLastModifiedInfo lastModifiedInfo = new JsonLastModifiedInfo();
            File cacheFile = ContentUtility.getCacheFile(mProduct, "product-info.json", StorageType.INTERNAL);
            // The cache file's modification time becomes the If-Modified-Since value in RFC 1123
            // GMT form; with no file the value stays unset.
            if (cacheFile != null && cacheFile.exists()) {
                // set cache_file(tmp_file)'s lastModified info
                long lastModified = cacheFile.lastModified();
                lastModifiedInfo.setIfModifiedSince(DateUtility.toRfc1123GmtString(new Date(lastModified)));
            }
            ContentUtility.checkUpdate(urlStr, lastModifiedInfo,
                    updateCheckResult -> {
                        Timber.d("checkUpdate->onChecked(%s)", updateCheckResult);
                        callback.onChecked(updateCheckResult);
                    }
            );
        }

        /**
         * Deletes the cached file, downloads a new one into internal storage through the FIFO
         * queue at the task's priority, and on success loads it into memory before calling
         * oneShotCallback.
         */
        private void doDownloadProductInfo(final DownloadRequest.Callback oneShotCallback) {
            Timber.v("[%s] called.", mProduct.getProductId());

            // Removing the file first means a failed download leaves no file, while the old info
            // stays in memory.
            ProductsManager.getInstance().removeProductInfoFromStorage(mProduct);

            DownloadManager.requestDownload("product-info.json", mProduct, StorageType.INTERNAL,
                    DownloadQueue.QueueType.MWP_FIFO, mDownloadPriority,
                    (fileName, destinationType, product, result) -> {
                        Timber.d("requestDownload->onDownloadFinished(): product=%s, result=%s", product, result);
                        // Memory is refreshed before the callback so getProductInfo in the
                        // callback returns the new data.
                        if (result == DownloadRequest.Result.SUCCEEDED && product != null) {
                            // ダウンロード成功時は、新しい内容をすぐに読み込む。
                            ProductsManager.getInstance().loadProductInfo(product);
                        }
                        oneShotCallback.onDownloadFinished(fileName, destinationType, product, result);
                    }
            );
        }

        @Override
        public void onFinished(Boolean doDownload, Exception exception) {
            Timber.d("[%s] called. doDownload=%s, exception=%s", mProduct.getProductId(), doDownload, exception);

            // A null result, as when the task ends with an exception, counts as no download.
            boolean mustCheckUpdate = (doDownload != null) && doDownload;
            if (mustCheckUpdate) {
                doDownloadProductInfo((fileName, destinationType, product, result) -> {
                    boolean updated = result == DownloadRequest.Result.SUCCEEDED;
                    Timber.d("[%s] download finished. (updated=%s)", mProduct.getProductId(), updated);
                    // Success reads the fresh info through getProductInfo, which now finds it in
                    // memory.
                    if (updated) {
                        ProductInfo newProductInfo = ProductsManager.this.getProductInfo(mProduct);
                        if (mCallback != null) {
                            mCallback.onFinished(true, newProductInfo);
                        }
                        // Runs after the caller's callback, on the download callback's thread; it
                        // also sets mProduct's content type to PURCHASED.
                        updateOwnedDbWithProductInfoCore(mProduct, newProductInfo, mIsRequestUpdate, mAccountId);
                    } else {
                        // A failed download returns the info that was cached when the task was
                        // made, which is null when nothing was cached.
                        if (mCallback != null) {
                            mCallback.onFinished(false, mOldProductInfo);
                        }
                    }
                });
            } else {
                if (mCallback != null) {
                    mCallback.onFinished(false, mOldProductInfo);
                }
            }
        }
    }
}
