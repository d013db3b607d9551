/*
 * Caches qualified-info metadata for each service and plan, plus a static, time-limited cache of
 * list-fetch results. forPlan looks up or creates holders in a static map under LOCK, keyed by
 * service id plus plan. Each getter calls ensureMetadataLoaded, which reads the lists from
 * QualifiedInfoSharedPreferences, builds lookup maps from them and only then sets the loaded flag.
 * removeAll resets one holder and also empties the list-result cache, which all holders share.
 * That cache has its own lock, and each entry expires 12 hours after it was stored.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * Plan(およびService)単位のQualifiedInfoの保持のためのクラス.
 */
class QualifiedInfoHolder {

    /**
     * 現時点のQualifiedInfoを各プランでインスタンス化する.
     *
     * @return QualifiedInfo
     */
    static QualifiedInfoHolder forPlan(ServiceSelect serviceSelect) {
        // Passes the plan currently reported for the SUB account; the overload below maps a null
        // plan to NO_PLAN for SUB and ignores the plan for MAIN.
        return forPlan(BehaviorManager.getCurrentPlan(AccountType.SUB), serviceSelect);
    }

    /**
     * 指定プラン単位でQualifiedInfoを管理用にインスタンス化する.
     *
     * @param plan プラン
     * @param serviceSelect サービス選択{@link ServiceSelect}
     * @return QualifiedInfoHolder
     */
    static QualifiedInfoHolder forPlan(Plan plan, ServiceSelect serviceSelect) {
        // MAIN ignores the given plan. The key is the MAIN service code plus "-03" and the holder
        // uses Plan.PLAN_MAIN, so all plans share one MAIN holder per service code. MAIN keys come
        // from getServiceCode, while SUB keys come from getServiceId.
        if (serviceSelect.equals(ServiceSelect.MAIN)) {
            synchronized (LOCK) {
                String mainServiceId = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
                if (mainServiceId != null) {
                    // MAINは全プラン共通のため決まったプランを設定.
                    mainServiceId += "-03";
                    QualifiedInfoHolder qualifiedInfo = sPlanInstanceMap.get(mainServiceId);
                    if (qualifiedInfo == null) {
                        qualifiedInfo = new QualifiedInfoHolder(Plan.PLAN_MAIN, serviceSelect);
                        sPlanInstanceMap.put(mainServiceId, qualifiedInfo);
                    }
                    return qualifiedInfo;
                }
                // Without a service code, a new NO_PLAN holder is returned and not cached, so any
                // metadata it loads is lost after the caller drops it.
                return new QualifiedInfoHolder(Plan.NO_PLAN, serviceSelect);
            }
        }

        if (serviceSelect.equals(ServiceSelect.SUB)) {
            // Mapping null to NO_PLAN keeps plan.toString() below from throwing and gives callers
            // without a plan one shared key.
            if (plan == null) {
                plan = Plan.NO_PLAN;
            }
            synchronized (LOCK) {
                String subServiceId = ServiceManager.getInstance().getServiceId(AccountType.SUB);
                if (subServiceId != null) {
                    // For service id s and plan p the key is s + "-" + p.toString(), so each plan
                    // of one SUB service gets its own holder and metadata.
                    subServiceId += "-" + plan.toString();
                    QualifiedInfoHolder qualifiedInfo = sPlanInstanceMap.get(subServiceId);
                    if (qualifiedInfo == null) {
                        qualifiedInfo = new QualifiedInfoHolder(plan, serviceSelect);
                        Timber.d("QualifiedInfoHolder forPlan, %s", ServiceManager.getInstance().getServiceId(AccountType.SUB) + "-" + plan.toString());
                        sPlanInstanceMap.put(subServiceId, qualifiedInfo);
                    }
                    return qualifiedInfo;
                }
                return new QualifiedInfoHolder(Plan.NO_PLAN, serviceSelect);
            }
        }

        // Any other ServiceSelect value gets an uncached NO_PLAN holder.
        return new QualifiedInfoHolder(Plan.NO_PLAN, serviceSelect);
    }

    /** マジックナンバー(コンテンツセットのキー定義) */
    public static final String CONTENT_LIST_PRODUCT_ID_AND_SEGMENT_NO_KEY = "productIdAndSegmentNo";
    public static final String CONTENT_LIST_MAGAZINE_ID_KEY = "magazineId";
    public static final String CONTENT_LIST_SERIES_TAG_ID_KEY = "seriesTagId";
    public static final String CONTENT_LIST_PRODUCT_ID = "productId";
    /** いつものマガジン救済のため、一巻限定する */
    public static final String CONTENT_LIST_FOR_FAVORITE_RECOVERY = "for_favorite_recovery";
    /** マジックナンバー(タグセットのキー定義) */
    public static final String TAG_LIST_TAG_ID_KEY = "tagId";

    /** 取得リスト結果の有効期限(msec)(12時間) */
    private static final long GET_LIST_RESULT_CHECK_THRESHOLD_TIME = 1000 * 60 * 60 * 12; // 12H

    /** プランインスタンス管理用. */
    private static Map<String, QualifiedInfoHolder> sPlanInstanceMap = new HashMap<>();

    /** プランインスタンスおよびメタデータアクセス用のロック. */
    private static final Object LOCK = new Object();

    /** 最後に取得した取得リスト取得結果を保持 */
    private static final Object LAST_GET_LIST_RESULT_LOCK = new Object();
    /**
     * Keyed by GetListParam, so lookups depend on that type's equals/hashCode. The map is static,
     * shared by all holders and guarded only by LAST_GET_LIST_RESULT_LOCK, not LOCK.
     */
    private static Map<GetListParam, LastGetListResult> sLastGetListResultMap = new HashMap<>();

    /** 所属プラン. */
    private final Plan mPlan;

    /** 所属メインorサブ. */
    private final ServiceSelect mServiceSelect;

    /** Metadataをロード済みか */
    private boolean mIsMetadataLoaded = false;


    /** Qualified Info Contents. */
    private List<JsonContentQualifiedInfo> mContentList = new ArrayList<>();

    /** シリーズ連結済みのreviewIdセット(カバー検索用). */
    public ConcurrentHashMap<String, HashSet<String>> mSeriesLinkedIdsForCoverMap = new ConcurrentHashMap<>();

    /** Qualified Info Tags. */
    private List<JsonQualifiedInfo> mTagList = new ArrayList<>();
    /**
     * TagsMetadataのコンテンツのキーと該当するコンテンツのマッピングMap
     * 5セットを保有しています
     * productIdAndSegmentNo: productId + segNo - > JsonContentQualifiedInfo
     * magazineId: tagのmagazineId - > JsonContentQualifiedInfo
     * seriesTagId: tagのseriesTagId - > JsonContentQualifiedInfo
     * for_favorite_recovery: セグメント"000"のtag - > JsonContentQualifiedInfo
     * productId: productId - > JsonContentQualifiedInfo
     */
    private Map<String, Map<String, JsonContentQualifiedInfo>> mContentListMap = Collections.emptyMap();
    /**
     * TagsMetadataのタグセットのキーと該当するタグのマッピングMap
     * 1セットを保有しています
     * tagId: tagのtagId - > JsonQualifiedInfo
     */
    private Map<String, Map<String, JsonQualifiedInfo>> mTagMap = Collections.emptyMap();

    /**
     * Trend and new-pickup id lists are stored as loaded from preferences; no lookup map is built
     * from them.
     */
    private List<JsonQualifiedInfoIds> mTrendList = new ArrayList<>();
    private List<JsonQualifiedInfoIds> mNewPickupList = new ArrayList<>();

    /**
     * Source list for createGenreMap; loading replaces it before the genre map is rebuilt.
     */
    private List<JsonQualifiedInfoMagazineGenre> mMagazineGenreList = new ArrayList<>();

    /**
     * パーソナライズ用設定情報
     */
    private List<JsonQualifiedInfoPersonalizeSetting> mPersonalizeSettingList = new ArrayList<>();

    /**
     * Flattened genre lookup by tagId, holding both parent genres and their child items.
     */
    private Map<String, JsonQualifiedInfoMagazineGenreItem> mGenreMap = Collections.emptyMap();

    /**
     * 有効なbannerIdを保持
     */
    private Set<String> mBannerIdsSet = new HashSet<>();


    /**
     * Fields start empty and not loaded; the first getter call triggers loading through
     * ensureMetadataLoaded.
     */
    protected QualifiedInfoHolder(Plan plan, ServiceSelect serviceSelect) {
        mPlan = plan;
        mServiceSelect = serviceSelect;
    }


    /**
     * タグ情報を読み込む.
     *
     * @return List<Tag>
     */
    List<JsonQualifiedInfo> getTagsMetadata() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            // The view wraps the list object current at call time; removeAll or a reload assigns a
            // new list, so a view obtained earlier keeps showing the old data.
            return Collections.unmodifiableList(mTagList);
        }
    }

    /**
     * コンテンツリストを取得する.
     *
     * @return コンテンツリスト
     */
    public List<JsonContentQualifiedInfo> getContentList() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            return Collections.unmodifiableList(mContentList);
        }
    }

    /**
     * マガジンジャンル情報を取得する.
     *
     * @return マガジンジャンルリスト
     */
    public List<JsonQualifiedInfoMagazineGenre> getMagazineGenreList() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            return Collections.unmodifiableList(mMagazineGenreList);
        }
    }

    /**
     * パーソナライズ設定情報を取得する.
     *
     * @return パーソナライズ設定リスト
     */
    public List<JsonQualifiedInfoPersonalizeSetting> getPersonalizeSettingList() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            return Collections.unmodifiableList(mPersonalizeSettingList);
        }
    }

    public List<JsonQualifiedInfoIds> getQualifiedInfoTrendArticleList() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            return Collections.unmodifiableList(mTrendList);
        }
    }

    public List<JsonQualifiedInfoIds> getQualifiedInfoNewPickupList() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            return Collections.unmodifiableList(mNewPickupList);
        }
    }

    /**
     * コンテンツ情報を読み込む.
     *
     * @param product 検索対象詳細
     * @return JsonContentQualifiedInfo
     */
    JsonContentQualifiedInfo getContent(Product product, ServiceSelect serviceSelect) {
        synchronized (LOCK) {
            // The key must match the one built with Product.getPidAndSegmentNo(productId,
            // segmentNo) in createContentsMap. Returns null when no content has that product and
            // segment.
            return getContentListMap(CONTENT_LIST_PRODUCT_ID_AND_SEGMENT_NO_KEY, serviceSelect).get(product.getPidAndSegmentNo());
        }
    }

    /**
     * コンテンツListMapを取得する.
     *
     * @param key キー名
     * @return コンテンツリストMap
     */
    public Map<String, JsonContentQualifiedInfo> getContentListMap(String key, ServiceSelect serviceSelect) {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            // After a completed load the outer map always has the five content keys, even if
            // empty, so get returns a map for them and null for any other key. Before a load
            // completes, for example while the metadata type is NONE, the empty map is returned.
            // The serviceSelect argument is not used; this holder's own mServiceSelect decided
            // what was loaded.
            if (!mContentListMap.isEmpty()) {
                return mContentListMap.get(key);
            }
        }
        return Collections.emptyMap();
    }

    /**
     * タグMapを取得する.
     *
     * @param key キー名
     * @return タグMap
     */
    public Map<String, JsonQualifiedInfo> getTagMap(String key) {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            // After a load, only the "tagId" key is present; any other key returns null.
            if (!mTagMap.isEmpty()) {
                return mTagMap.get(key);
            }
        }
        return Collections.emptyMap();
    }

    /**
     * ジャンルMapを取得する.
     *
     * @return ジャンルMap
     */
    public Map<String, JsonQualifiedInfoMagazineGenreItem> getGenreMap() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            // After a load a non-empty genre map is the unmodifiable wrapper built in
            // loadQualifiedInfo; otherwise an immutable empty map is returned.
            if (!mGenreMap.isEmpty()) {
                return mGenreMap;
            }
        }
        return Collections.emptyMap();
    }

    /**
     * 有効なbannerIdsセットを取得する.
     * 
     * @return bannerIdsセット
     */
    public Set<String> getBannerIds() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            // A non-empty result is the holder's own set, which the next load replaces; an empty
            // result is a new HashSet on each call.
            if (!mBannerIdsSet.isEmpty()) {
                return mBannerIdsSet;
            }
        }
        return new HashSet<>();
    }

    void removeAll() {
        Timber.d("[%s] removeAll()", mPlan);
        synchronized (LOCK) {
            // Clearing the flag makes the next getter reload from preferences.
            // mSeriesLinkedIdsForCoverMap is not reset here and is replaced only by the next load.
            mIsMetadataLoaded = false;
            mContentList = new ArrayList<>();
            mTagList = new ArrayList<>();
            mContentListMap = Collections.emptyMap();
            mTagMap = Collections.emptyMap();
            mBannerIdsSet = new HashSet<>();
            mMagazineGenreList = new ArrayList<>();
            mPersonalizeSettingList = new ArrayList<>();
            mGenreMap = Collections.emptyMap();
            mTrendList = new ArrayList<>();
            mNewPickupList = new ArrayList<>();
            // API取得結果もクリアしておく
            clearLastGetListResults();
        }
    }

    /** メタデータをロードする */
    private void ensureMetadataLoaded() {
        synchronized (LOCK) {
            // Lazy load on first access, done under LOCK so concurrent getters load at most once
            // per reset.
            if (!mIsMetadataLoaded) {
                loadQualifiedInfo();
            }
        }
    }


    /**
     * Non-forcing variant: it returns early when isMetadataLoaded reports true.
     */
    void loadQualifiedInfo() {
        loadQualifiedInfo(false);
    }

    /**
     * QualifiedInfoの内容をロードする.
     */
    void loadQualifiedInfo(boolean isReload) {
        synchronized (LOCK) {
            // 再読み込みで無い場合"だけ"、ロード済みかを判定する
            if (!isReload && isMetadataLoaded()) {
                Timber.d("[%s] loadQualifiedInfo(): Already loaded.", mPlan);
                return;
            }

            // Magazine apps need no MAIN metadata and book apps need no SUB metadata. The holder
            // is marked loaded with empty collections and maps, so getters return empty results
            // without touching preferences.
            if ((ServiceManager.getInstance().isAppTypeMagazine() && mServiceSelect == ServiceSelect.MAIN)
                    || (ServiceManager.getInstance().isAppTypeBook() && mServiceSelect == ServiceSelect.SUB)) {
                // AppType=MagazineはMainMetadata、AppType=BookはSubMetadataを取得する必要が無い
                mIsMetadataLoaded = true;
                Timber.d("[%s] Qualified-Info that do not require loading.", mServiceSelect);
                return;
            }

            MetadataType metadataType = ServiceManager.getInstance().getMetadataType(QualifiedController.convertServiceSelectToAccountType(mServiceSelect));
            // Returns without setting the loaded flag, so every later getter call comes back here
            // and retries until the metadata type changes.
            if (metadataType == MetadataType.NONE) {
                Timber.d("[%s] end loadQualifiedInfo() : metadataType=NONE", mPlan);
                return;
            }

            Timber.d("[%s] start loadQualifiedInfo() : metadataType=%s", mPlan, metadataType.toString());

            // SharedPreferencesからロードして各メンバ変数に格納する
            QualifiedInfoSharedPreferences qisp = QualifiedInfoSharedPreferences.forPlan(mPlan, mServiceSelect);
            // All six source lists are replaced before any map is built, because the builders
            // below read only these fields.
            mTagList = qisp.loadTagsData();
            mContentList = qisp.loadContentsData();
            mMagazineGenreList = qisp.loadMagazineGenreData();
            mPersonalizeSettingList = qisp.loadPersonalizeSettingData();
            mTrendList = qisp.loadTrendData();
            mNewPickupList = qisp.loadNewPickupData();

            // ロードした内容から各Mapを作成する
            createContentsMap();
            // Builds the one-key tag map from mTagList just loaded.
            createTagMap();
            // Banner ids are taken from the ids of the loaded tags, so this must run after
            // mTagList is set.
            createBannerIdHashSet();
            // Builds the flattened genre map from mMagazineGenreList.
            createGenreMap();
            // シリーズ連結リスト読み込み
            loadSeriesLinkedIdForCover();

            // Wrapping happens after every builder has finished writing into the HashMaps. Only
            // the outer maps are wrapped; the inner per-key maps are still plain HashMaps.
            mTagMap = Collections.unmodifiableMap(mTagMap);
            mContentListMap = Collections.unmodifiableMap(mContentListMap);
            mGenreMap = Collections.unmodifiableMap(mGenreMap);

            // The flag is set last, so an exception in any earlier step leaves it false and the
            // next access tries again.
            mIsMetadataLoaded = true;
        }

        // Logged after the lock is released, so it also appears when another thread has already
        // loaded in the meantime.
        Timber.d("[%s] end loadQualifiedInfo()", mPlan);
    }


    /**
     * コンテンツロード済みのMapにそれぞれのkeyで登録
     */
    private void createContentsMap() {
        Timber.v("start");

        // Replaced with a fresh map on each load; loadQualifiedInfo wraps it as unmodifiable
        // afterwards.
        mContentListMap = new HashMap<>();

        Map<String, JsonContentQualifiedInfo> magazineIdMap = new HashMap<>();
        Map<String, JsonContentQualifiedInfo> seriesTagIdMap = new HashMap<>();
        Map<String, JsonContentQualifiedInfo> favoriteRecoveryMap = new HashMap<>();

        final Map<String, JsonContentQualifiedInfo> productIdAndSegmentNoMap = new HashMap<>();             // productId + segNo
        final Map<String, JsonContentQualifiedInfo> productIdMap              = new HashMap<>();             // productId

        // tagごとにorderが最も小さいコンテンツのみを採用する.
        Map<String, Integer> orderMap = new HashMap<>();

        for (JsonContentQualifiedInfo content : mContentList) {
            String productId = content.getProductId();
            String segmentNo = content.getSegmentNo();

            // The first content in list order wins per productId; later segments of the same
            // product do not replace it.
            if (null == productIdMap.get(productId)) {
                productIdMap.put(productId, content);
            }

            // Unlike productIdMap, a later entry with the same product and segment overwrites an
            // earlier one.
            productIdAndSegmentNoMap.put(Product.getPidAndSegmentNo(productId, segmentNo), content);

            // Each tag keeps the entry with the smallest order, and ties keep the earlier one.
            // With orders 5, 2, 2 for tag T: 5 is stored, 2 replaces it, and the second 2 is not
            // greater, so the first 2 stays. magazineIdMap is keyed by magazine id but chosen per
            // tag, so a magazine id under several tags keeps the last tag winner written.
            Integer order = orderMap.get(content.getTag());
            if (null == order || order > content.getOrder()) {
                // currentがnull又はcurrentよりorderが小さいものがあれば、上書き. 最終的にmapには最もorderが小さいものが残る
                orderMap.put(content.getTag(), content.getOrder());
                magazineIdMap.put(content.getMagazineId(), content);
                seriesTagIdMap.put(content.getTag(), content);
                // The recovery map changes only when the new per-tag minimum has segment "000". If
                // a tag's earlier winner had "000" and a lower-order entry does not, the recovery
                // map keeps the older "000" content.
                if ("000".equals(segmentNo)) {
                    // セグメント0のみ
                    favoriteRecoveryMap.put(content.getTag(), content);
                }
            }
        }

        // productIdAndSegmentNoMap
        mContentListMap.put(CONTENT_LIST_PRODUCT_ID_AND_SEGMENT_NO_KEY, productIdAndSegmentNoMap);
        // magazineIdMap
        mContentListMap.put(CONTENT_LIST_MAGAZINE_ID_KEY, magazineIdMap);
        // seriesTagIdMap
        mContentListMap.put(CONTENT_LIST_SERIES_TAG_ID_KEY, seriesTagIdMap);
        //  いつものマガジン救済用
        mContentListMap.put(CONTENT_LIST_FOR_FAVORITE_RECOVERY, favoriteRecoveryMap);
        //  productIdMap
        mContentListMap.put(CONTENT_LIST_PRODUCT_ID, productIdMap);

        Timber.v("end");
    }

    /**
     * タグ一覧を保持しているMapにそれぞれのkeyで登録
     */
    private void createTagMap() {
        // The outer map holds only the "tagId" key.
        mTagMap = new HashMap<>();
        Map<String, JsonQualifiedInfo> tagIdMap = new HashMap<>();
        for (JsonQualifiedInfo tag : mTagList) {
            // When tagIds repeat, the later tag in mTagList replaces the earlier one.
            tagIdMap.put(tag.getTagId(), tag);
        }
        //  tagMap
        mTagMap.put(TAG_LIST_TAG_ID_KEY, tagIdMap);
    }


    /**
     * タグ一覧からbannerIdsセットを作成
     */
    private void createBannerIdHashSet() {
        Timber.v("start");

        mBannerIdsSet = new HashSet<>();
        for (JsonQualifiedInfo tag : mTagList) {
            // Tags without ids are skipped. Only ids whose type string equals BANNER_ID's toString
            // are collected, and repeats collapse in the set.
            if (null == tag.getIds()) {
                continue;
            }
            for (JsonQualifiedInfoIds ids : tag.getIds()) {
                // bannerId
                if (TextUtils.equals(ids.getType(), JsonQualifiedInfoIds.Type.BANNER_ID.toString())) {
                    mBannerIdsSet.add(ids.getId());
                }
            }
        }
        Timber.v("end");
    }

    /**
     * ジャンル一覧を保持しているMapに登録
     */
    private void createGenreMap() {

        // An empty genre list leaves mGenreMap empty and returns early.
        if (CollectionUtility.isEmpty(mMagazineGenreList)) {
            // An empty or absent genre list leaves no genre entries, so getGenreMap returns an
            // empty map.
            Timber.d("mMagazineGenreList is empty.");
            mGenreMap = Collections.emptyMap();
            return;
        }

        // A fresh HashMap is used per load; loadQualifiedInfo wraps it as unmodifiable afterwards.
        mGenreMap = new HashMap<>();

        for (JsonQualifiedInfoMagazineGenre magazineGenre : mMagazineGenreList) {
            // Null genre entries are skipped instead of failing the whole load.
            if (null == magazineGenre) {
                continue;
            }

            // The parent is stored as a new item with name, tagCode and tagId copied; child items
            // are stored as the same objects held in the genre list.
            JsonQualifiedInfoMagazineGenreItem parentItem = new JsonQualifiedInfoMagazineGenreItem();
            parentItem.setName(magazineGenre.getName());
            parentItem.setTagCode(magazineGenre.getTagCode());
            parentItem.setTagId(magazineGenre.getTagId());

            // Entries share one keyspace. A child put after its parent replaces a parent with the
            // same tagId, and a later genre replaces an earlier child with the same tagId.
            mGenreMap.put(magazineGenre.getTagId(), parentItem);

            // A genre without children contributes only its parent entry.
            if (CollectionUtility.isEmpty(magazineGenre.getChildIds())) {
                continue;
            }

            for (JsonQualifiedInfoMagazineGenreItem subItem : magazineGenre.getChildIds()) {
                if (null == subItem) {
                    continue;
                }
                mGenreMap.put(subItem.getTagId(), subItem);
            }
        }
    }

    // --------------- シリーズ連結済みID(カバー検索用) ---------------

    /**
     * シリーズ連結済みのreviewIdセットを読み込む
     */
    private void loadSeriesLinkedIdForCover() {
        // Called from loadQualifiedInfo under LOCK, so each load replaces the in-memory map with
        // the stored one.
        mSeriesLinkedIdsForCoverMap = QualifiedInfoSharedPreferences.forPlan(mPlan, mServiceSelect).getJsonData(ConfigurationKey.SERIES_LINKED_IDS_FOR_COVER);
    }

    /**
     * シリーズ連結したreviewIdを記録する
     * @param reviewId レビューID
     */
    void putSeriesLinkedIdForCover(String reviewId, String seriesId) {
        // seriesMapに存在しているか否か
        HashSet<String> ids = mSeriesLinkedIdsForCoverMap.get(reviewId);
        // A review id seen for the first time gets a new set; otherwise the existing set is
        // extended.
        if (null == ids) {
            ids = new HashSet<>();
        }

        // ID登録
        ids.add(seriesId);
        mSeriesLinkedIdsForCoverMap.put(reviewId, ids);
        // The whole map is written back on each addition, and this method does not take LOCK.
        QualifiedInfoSharedPreferences.forPlan(mPlan, mServiceSelect).saveSeriesLinkedIdsForCoverData(ConfigurationKey.SERIES_LINKED_IDS_FOR_COVER, mSeriesLinkedIdsForCoverMap);
        Timber.d("add=%s, ids=%s", seriesId, ids);
    }

    /**
     * カバー検索をかける必要ないreviewIdのMapを取得
     * @return already linked reviewIds's set
     */
    Map<String, HashSet<String>> getSeriesLinkedForCoverMap() {
        // A null map yields a new empty map. Otherwise the result is a read-only view over the
        // live map, so later additions show through it and the inner sets can still be changed.
        if (null == mSeriesLinkedIdsForCoverMap) {
            return new ConcurrentHashMap<>();
        }
        return Collections.unmodifiableMap(mSeriesLinkedIdsForCoverMap);
    }

    /**
     * シリーズ連結したreviewIdの記録から指定IDを削除する
     *
     * @param ids 削除するID
     */
    void removeSeriesLinkedForCoverMap(HashSet<String> ids) {
        // An empty set returns at once without writing preferences.
        if (CollectionUtility.isEmpty(ids)) {
            return;
        }

        for (String id : ids) {
            // Each id is removed as a map key, so the whole entry for that review id goes, with
            // all its series ids.
            mSeriesLinkedIdsForCoverMap.remove(id);
            Timber.d("removeId=%s", id);
        }

        // The map is written back once, after all removals.
        QualifiedInfoSharedPreferences.forPlan(mPlan, mServiceSelect).saveSeriesLinkedIdsForCoverData(ConfigurationKey.SERIES_LINKED_IDS_FOR_COVER, mSeriesLinkedIdsForCoverMap);
    }


    /**
     * コンテンツ情報を読み込み済みかチェック.
     *
     * @return 読み済みなら真.
     */
    boolean isMetadataLoaded() {
        synchronized (LOCK) {
            Timber.d("start isMetadataLoaded()");
            // メタデータ種別がNONEの場合は未ロード扱い
            if (ServiceManager.getInstance().getMetadataType(AccountType.SUB) == MetadataType.NONE) {
                Timber.d("[%s] isMetadataLoaded() -> false", mPlan);
                return false;
            }

            Timber.d("[%s] isMetadataLoaded() -> [%s]", mPlan, mIsMetadataLoaded);
            return mIsMetadataLoaded;
        }
    }

    /**
     * 取得リストの結果をstaticフィールドに保存し、有効期限もセットする。
     *
     * @param getListParam 取得条件
     * @param resultList 取得結果
     */
    static void putLastGetListResult(GetListParam getListParam, List<Map<String, Object>> resultList) {
        // Each call replaces any earlier entry for the same parameter with a fresh copy, a new
        // 12-hour expiry and the hide flag set.
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            Timber.d("putLastGetListResult(%s) list.size=%d", getListParam, resultList.size());
            sLastGetListResultMap.put(getListParam, new LastGetListResult(resultList));
        }
    }

    /**
     * Returns null when no entry exists or it has expired; expired entries stay in the map. When
     * the hide flag was reset, isHide data is added to a copy and stored again through
     * putLastGetListResult. That restarts the 12-hour expiry, which is allowed because the lock is
     * re-entrant.
     */
    static List<Map<String, Object>> getLastGetListResult(GetListParam getListParam) {
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            LastGetListResult result = sLastGetListResultMap.get(getListParam);
            List<Map<String, Object>> list = null;
            if (result != null && !result.isExpired()) {
                list = result.getResultList();
                if (!result.isHideLoaded()) {
                    ProductsManager.getInstance().addIsHide(list);
                    putLastGetListResult(getListParam, list);
                }
            }
            // -1 is logged when no valid result was found.
            Timber.d("getLastGetListResult(%s) -> list.size=%d", getListParam, list != null ? list.size() : -1);
            return list;
        }
    }

    static void removeLastGetListResultByTagId(String tagId) {
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            Timber.d("removeLastGetListResultByTagId(%s) start size=%d", tagId, sLastGetListResultMap.size());
            // The iterator's remove avoids ConcurrentModificationException while deleting. A
            // parameter matches when its list id equals tagId; TextUtils.equals also counts two
            // nulls as equal.
            for (Iterator<GetListParam> it = sLastGetListResultMap.keySet().iterator(); it.hasNext(); ) {
                if (TextUtils.equals(it.next().getListId().getListId(), tagId)) {
                    it.remove();
                }
            }
            Timber.d("removeLastGetListResultByTagId(%s) end size=%d", tagId, sLastGetListResultMap.size());
        }
    }

    /**
     * getListの結果があってもhideはロードされていない結果があるので、それをロードしたいときにこのメソッドを呼ぶ。
     */
    static void resetIsHideLoaded() {
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            // Each entry is flagged so that the next getLastGetListResult for it adds isHide data
            // again.
            if (CollectionUtility.isEmpty(sLastGetListResultMap)) {
                return;
            }
            for (LastGetListResult result : sLastGetListResultMap.values()) {
                result.resetIsHideLoaded();
            }
        }
    }

    /**
     * Also called from removeAll under LOCK, so clearing one holder empties the results cached for
     * every holder.
     */
    static void clearLastGetListResults() {
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            Timber.d("clearLastGetListResults()");
            sLastGetListResultMap.clear();
        }
    }

    /**
     * 取得APIキャッシュを保持した結果、タイムアウトになったもののがあるかを調べる. またキャッシュが有効期限切れの場合はクリアする.
     *
     * @return 有効でないキャッシュがある場合はtrue.
     */
    static boolean clearLastGetListResultsIfExpired() {
        // One expired entry is enough to clear the whole cache, including entries that have not
        // expired yet; an empty cache returns false.
        boolean isExpired = false;

        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            for (Map.Entry<GetListParam, LastGetListResult> entry : sLastGetListResultMap.entrySet()) {
                LastGetListResult result = entry.getValue();
                if (result.isExpired()) {
                    isExpired = true;
                    break;
                }
            }

            // キャッシュが有効期限切れの場合、clearする.
            if (isExpired) {
                clearLastGetListResults();
            }
        }

        Timber.d("clearLastGetListResultsIfExpired() -> %s", isExpired);
        return isExpired;
    }


    /**
     * 取得リストの結果を保持しておくための入れ物クラス
     */
    static class LastGetListResult {
        private List<Map<String, Object>> mResultList;
        private Date mExpireDate;
        /** isHide情報をロード済みか否かのフラグ */
        private boolean mIsHideLoaded;

        /**
         * The list is copied, so later changes to the caller's list do not reach the cache; the
         * maps inside it are shared. The expiry is now plus 1000*60*60*12 = 43,200,000 ms, which
         * is 12 hours.
         */
        LastGetListResult(List<Map<String, Object>> resultList) {
            mResultList = new ArrayList<>(resultList);
            mExpireDate = new Date(System.currentTimeMillis() + GET_LIST_RESULT_CHECK_THRESHOLD_TIME);
            // 取得済みとする
            mIsHideLoaded = true;
        }

        /**
         * A new list on each call, so addIsHide in getLastGetListResult works on a copy that is
         * then stored as a new entry.
         */
        List<Map<String, Object>> getResultList() {
            return new ArrayList<>(mResultList);
        }

        boolean isExpired() {
            // Expired only strictly after the expiry instant, judged by the device clock, so clock
            // changes move it.
            return new Date().after(mExpireDate);
        }

        boolean isHideLoaded() {
            return mIsHideLoaded;
        }

        void resetIsHideLoaded() {
            // Only this flag changes; the stored list and its expiry are kept until the next put.
            mIsHideLoaded = false;
        }
    }
}
