/*
 * Keeps one in-memory copy per plan of the group, content, article and ranking metadata read from
 * that plan's MetadataSharedPreferences, plus a process-wide cache of recent GetList results that
 * expires after 12 hours. Callers get a holder through forPlan. The loading getters first run
 * ensureMetadataLoaded, so the first such read after creation or removeAll triggers loadMetadata.
 * loadMetadata builds the lookup maps, marks the latest issue of each magazine and stamps ranking
 * positions onto the content and article objects. When a plan holder's own map is empty, its map
 * getters fall back to the NO_PLAN holder. All holders share one static LOCK, so loading one plan
 * blocks reads on every other plan.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.util.JsonDefaultContent;
import jp.ixrivo.app.core.content.content.ArticleId;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceUtility;

import timber.log.Timber;

/**
 * MetadataManagerが保持すべきデータを格納するクラス。
 * プランごと(NO_PLANも含めて)に１つのインスタンスを持つ。
 */
class MetadataHolder {

    //----------------------------------------------------------------
    // Private Fields

    /** タイムアウト閾値 (12時間) */
    private static final long GET_LIST_RESULT_CHECK_THRESHOLD_TIME = 60 * 60 * 1000 * 12;

    /** クラス内ロック用オブジェクト */
    private static final Object LOCK = new Object();

    /** GetList結果保持用のロック用オブジェクト */
    private static final Object LAST_GET_LIST_RESULT_LOCK = new Object();

    /** プラン別にメタデータを管理するクラスHolder */
    private static Map<Plan, MetadataHolder> sPlanInstanceMap = new EnumMap<Plan, MetadataHolder>(Plan.class);

    /** GetListの高速化のため、GetListの結果を一時保持しておくmap */
    private static Map<GetListParam, LastGetListResult> sLastGetListResultMap = new HashMap<GetListParam, LastGetListResult>();

    /** メタデータが読み込み済みかどうかのフラグ */
    private boolean mIsMetadataLoaded = false;

    /** 各種メタデータ一覧。これらのフィールドはloadMetadataメソッドおよびremoveAllメソッド以外から設定しない。 */
    private List<JsonGroup> mGroupList = new ArrayList<JsonGroup>();
    /**
     * Replaced only by loadMetadata, where for NO_PLAN under MW it may hold favorites instead of
     * contents JSON, and by removeAll; createContentsMap walks it in its presorted order.
     */
    private List<JsonContent> mContentList = new ArrayList<JsonContent>();
    /**
     * createArticlesMap removes each article whose derived contentId has no content, so after
     * loading this list holds only articles attached to a known content.
     */
    private List<JsonArticle> mArticleList = new ArrayList<JsonArticle>();
    /**
     * Handed to JsonRankTable during loading; the table, not this list, answers
     * getRankList(RankCategory, SortOrder).
     */
    private List<JsonRank> mRankList       = new ArrayList<JsonRank>();

    /** 各種ランキング情報 (JSON) */
    private JsonRankTable mRankTable = null;

    /** マガジン一覧 (キーはマガジンID) */
    private Map<String, JsonContent> mMagazineMap = Collections.emptyMap();

    /** 雑誌一覧 (キーはマガジンID) */
    private Map<String, List<JsonContent>> mContentListMap = Collections.emptyMap();

    /** 課金単位一覧 (キーは contentId (雑誌を識別するID)) */
    private Map<String, JsonContent> mContentMap = Collections.emptyMap();

    /** 記事IDと記事JSONのMap */
    private Map<String, JsonArticle> mArticleMap = Collections.emptyMap();

    /** contentId -> [各記事JSONのリスト] のMap */
    private LinkedHashMap<String, List<JsonArticle>> mContentArticlesMap = new LinkedHashMap<String, List<JsonArticle>>();

    /** このクラスのholderが対応するプラン */
    private final Plan mPlan;

    //----------------------------------------------------------------
    // Construction

    protected MetadataHolder(Plan plan) {
        // The plan is fixed for the holder's life; it selects the preferences store in
        // loadMetadata and decides whether empty maps fall back to the NO_PLAN holder.
        mPlan = plan;
    }

    /**
     * Returns the single holder for a plan, creating it lazily; a null plan is treated as NO_PLAN,
     * so callers without a plan share the fallback holder.
     */
    static MetadataHolder forPlan(Plan plan) {
        if (plan == null) {
            plan = Plan.NO_PLAN;
        }

        // Creation runs under LOCK so two threads asking for the same plan at once cannot create
        // two holders and split the cached metadata.
        synchronized (LOCK) {
            MetadataHolder instance = sPlanInstanceMap.get(plan);
            if (instance == null) {
                instance = new MetadataHolder(plan);
                sPlanInstanceMap.put(plan, instance);
            }

            return instance;
        }
    }

    //----------------------------------------------------------------
    // Content

    /*
        Public Methods
     */

    /**
     * 指定されたコンテントIDのコンテントを取得する。
     *
     * @param contentId コンテントID
     * @return 指定されたコンテントIDのコンテント
     */
    JsonContent getContent(String contentId) {
        // getContentMap may answer from the NO_PLAN holder when this plan has no contents, so a
        // plan holder can return content loaded for NO_PLAN; an unknown ID yields null.
        synchronized (LOCK) {
            return getContentMap().get(contentId);
        }
    }

    /**
     * 記事IDからメタ情報を取得する。
     *
     * @param articleId 記事ID
     * @return JSON形式メタ情報
     */
    JsonArticle getArticle(String articleId) {
        // Like getContent, the lookup goes through the NO_PLAN fallback and returns null for an
        // unknown article ID.
        synchronized (LOCK) {
            return getArticleMap().get(articleId);
        }
    }

    /**
     * 指定されたマガジンIDの雑誌リストを取得する。
     *
     *
     * @param magazineId マガジンID
     * @return マガジンIDの雑誌リスト
     */
    List<JsonContent> getContentList(String magazineId) {
        // Not synchronized itself: getContentListMap takes LOCK and may return the NO_PLAN
        // holder's map. The result is a read-only view of the stored list; an unknown magazine ID
        // gets a new empty list instead of null.
        Map<String, List<JsonContent>> contentListMap = getContentListMap();
        if (!contentListMap.isEmpty()) {
            if (contentListMap.containsKey(magazineId)) {
                return Collections.unmodifiableList(contentListMap.get(magazineId));
            }
        }

        return new ArrayList<JsonContent>();
    }

    /**
     * 指定されたコンテントIDの記事リストを取得する。
     *
     *
     * @param contentId コンテントID
     * @return コンテントIDの記事リスト
     */
    List<JsonArticle> getArticleList(String contentId) {
        // Unlike the other map getters, getContentArticlesMap has no NO_PLAN fallback, so this
        // sees only articles loaded by this holder. Each contentId known to this holder has an
        // entry, possibly empty, because createContentsMap creates one per content.
        Map<String, List<JsonArticle>> contentArticlesMap = getContentArticlesMap();
        if (!contentArticlesMap.isEmpty()) {
            if (contentArticlesMap.containsKey(contentId)) {
                return Collections.unmodifiableList(contentArticlesMap.get(contentId));
            }
        }

        return new ArrayList<JsonArticle>();
    }

    /**
     * ランキングテーブルから、集計単位とソート順に対応するランキングのIDリストを取得する。
     *
     *
     * @param rankType 集計単位
     * @param order ソート順
     * @return ランキング順のIDリスト
     */
    List<String> getRankList(RankCategory rankType, SortOrder order) {
        // The table is null before a successful load, for example when the metadata type is NONE
        // or after removeAll, and then an empty list is returned.
        JsonRankTable RankTable = getRankTable();
        if (RankTable == null) {
            return new ArrayList<String>();
        }

        return Collections.unmodifiableList(RankTable.getRankList(rankType, order));
    }

    //----------------------------------------------------------------
    // Metadata

    /*
        Getter
     */

    List<JsonGroup> getGroupList() {
        // Each list getter forces a load on first use and hands out a read-only view; a view
        // already handed out keeps pointing at the old list when a later load or removeAll assigns
        // a new one.
        synchronized (LOCK) {
            ensureMetadataLoaded();

            return Collections.unmodifiableList(mGroupList);
        }
    }

    List<JsonArticle> getArticleList() {
        synchronized (LOCK) {
            ensureMetadataLoaded();

            return Collections.unmodifiableList(mArticleList);
        }
    }

    List<JsonRank> getRankList() {
        synchronized (LOCK) {
            ensureMetadataLoaded();

            return Collections.unmodifiableList(mRankList);
        }
    }

    public JsonRankTable getRankTable() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            // Returned as-is, so it is null when loading was skipped because the metadata type is
            // NONE.
            return mRankTable;
        }
    }

    private Map<String, JsonContent> getLatestMap(Map<String, JsonContent> map) {
        // 最新号のみのListを作る
        LinkedHashMap<String, JsonContent> contentMap = new LinkedHashMap<String, JsonContent>();
        // The result keeps the source map's iteration order because it is a LinkedHashMap filled
        // in that order; only entries flagged latest by createContentsMap survive.
        for (Iterator<Map.Entry<String, JsonContent>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, JsonContent> entry = iterator.next();
            JsonContent content = entry.getValue();
            // 最新号のみ
            if (content.isLatest()) {
                contentMap.put(entry.getKey(), content);
            }
        }
        return contentMap;
    }

    /**
     * mContentMapから最新号フラグの立っているコンテントのみのJsonマップを作成して返す。
     *
     * @return Content JSONマップ
     */
    Map<String, JsonContent> getContentMapForMagazine() {
        // 雑誌単位の場合は最新号のみ、ミックの場合は全号のmContentMapを返す
        Map<String, JsonContent> tmpMap = getContentMap();

        // Because createContentsMap flags every mook issue as latest, mook issues pass this filter
        // along with each magazine's latest issue. Example: magazine A with unflagged issues dated
        // 1 May and 1 June, plus two mook issues, yields the June issue of A and both mook issues.
        return getLatestMap(tmpMap);
    }

    Map<String, JsonContent> getMagazineMap() {
        synchronized (LOCK) {
            ensureMetadataLoaded();

            // An empty map means this plan loaded no magazines, which triggers the NO_PLAN
            // fallback below; the NO_PLAN holder itself ends the chain with an empty map.
            if (!mMagazineMap.isEmpty()) {
                return mMagazineMap;
            }
        }

        // このプランのHolderに保持されていない場合はNO_PLANのHolderから取得する
        if (mPlan != Plan.NO_PLAN) {
            // Called outside the synchronized block; the NO_PLAN holder's getter takes the shared
            // LOCK again and loads its own metadata if needed.
            MetadataHolder nonPlanHolder = forPlan(Plan.NO_PLAN);
            return nonPlanHolder.getMagazineMap();
        } else {
            return Collections.emptyMap();
        }
    }

    Map<String, List<JsonContent>> getContentListMap() {
        synchronized (LOCK) {
            ensureMetadataLoaded();

            if (!mContentListMap.isEmpty()) {
                return mContentListMap;
            }
        }

        // このプランのHolderに保持されていない場合はNO_PLANのHolderから取得する
        if (mPlan != Plan.NO_PLAN) {
            // Same fallback as getMagazineMap: this plan's issues grouped by magazine, or
            // NO_PLAN's when this plan has none.
            MetadataHolder nonPlanHolder = forPlan(Plan.NO_PLAN);
            return nonPlanHolder.getContentListMap();
        } else {
            return Collections.emptyMap();
        }
    }

    Map<String, JsonContent> getContentMap() {
        synchronized (LOCK) {
            ensureMetadataLoaded();

            if (!mContentMap.isEmpty()) {
                return mContentMap;
            }
        }

        // このプランのHolderに保持されていない場合はNO_PLANのHolderから取得する
        if (mPlan != Plan.NO_PLAN) {
            // Same fallback rule: a plan with no contents of its own serves the NO_PLAN contents.
            MetadataHolder nonPlanHolder = forPlan(Plan.NO_PLAN);
            return nonPlanHolder.getContentMap();
        } else {
            return Collections.emptyMap();
        }
    }

    Map<String, JsonArticle> getArticleMap() {
        synchronized (LOCK) {
            ensureMetadataLoaded();

            if (!mArticleMap.isEmpty()) {
                return mArticleMap;
            }
        }

        // このプランのHolderに保持されていない場合はNO_PLANのHolderから取得する
        if (mPlan != Plan.NO_PLAN) {
            // Same fallback rule for articles, ending in an empty map at NO_PLAN.
            MetadataHolder nonPlanHolder = forPlan(Plan.NO_PLAN);
            return nonPlanHolder.getArticleMap();
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * メタデータのロードをかけずに、
     * mContentMap内に何かデータが存在したら取得して返す。
     *
     * @return contentIdをキーとしたコンテントのmap
     */
    Map<String, JsonContent> getContentMap_Loading() {
        // Skips ensureMetadataLoaded so setRankingListToContents can call it while loadMetadata is
        // still running. Calling getContentMap there would start loadMetadata again from inside
        // itself, since LOCK is reentrant and mIsMetadataLoaded is still false.
        synchronized (LOCK) {
            if (!mContentMap.isEmpty()) {
                return mContentMap;
            }
        }

        // このプランのHolderに保持されていない場合はNO_PLANのHolderから取得する
        if (mPlan != Plan.NO_PLAN) {
            // The fallback goes through the NO_PLAN holder's loading getContentMap, so when this
            // runs inside a plan holder's load it can also load the NO_PLAN holder's metadata.
            MetadataHolder nonPlanHolder = forPlan(Plan.NO_PLAN);
            return nonPlanHolder.getContentMap();
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * メタデータのロードをかけずに、
     * mArticleMap内に何かデータが存在したら取得して返す。
     *
     * @return 記事IDをキーとした記事のmap
     */
    Map<String, JsonArticle> getArticleMap_Loading() {
        synchronized (LOCK) {
            if (!mArticleMap.isEmpty()) {
                return mArticleMap;
            }
        }

        // このプランのHolderに保持されていない場合はNO_PLANのHolderから取得する
        if (mPlan != Plan.NO_PLAN) {
            MetadataHolder nonPlanHolder = forPlan(Plan.NO_PLAN);
            // Here the fallback stays on the non-loading variant, so this path does not load the
            // NO_PLAN holder.
            return nonPlanHolder.getArticleMap_Loading();
        } else {
            return Collections.emptyMap();
        }
    }

    Map<String, List<JsonArticle>> getContentArticlesMap() {
        synchronized (LOCK) {
            ensureMetadataLoaded();
            // Wraps the map but not its lists, which stay modifiable; that is why
            // getArticleList(String) wraps each list again.
            return Collections.unmodifiableMap(mContentArticlesMap);
        }
    }

    //----------------------------------------------------------------
    // Loading Metadata

    /*
        Public Methods
     */

    void removeAll() {
        Timber.d("[%s] removeAll()", mPlan);

        synchronized (LOCK) {
            // Clearing the flag makes the next loading getter read from preferences again. New
            // collections are assigned rather than existing ones cleared, so views already handed
            // out keep their old contents.
            mIsMetadataLoaded = false;
            mGroupList   = new ArrayList<JsonGroup>();
            mContentList = new ArrayList<JsonContent>();
            mArticleList = new ArrayList<JsonArticle>();
            mRankList    = new ArrayList<JsonRank>();

            mMagazineMap = Collections.emptyMap();
            mContentListMap = Collections.emptyMap();
            mContentMap = Collections.emptyMap();
            mArticleMap = Collections.emptyMap();

            mContentArticlesMap = new LinkedHashMap<String, List<JsonArticle>>();
            mRankTable = null;
        }
    }

    /**
     * Called by every loading getter while it holds LOCK; when the metadata type is NONE,
     * loadMetadata returns without setting the flag, so each call tries again.
     */
    private void ensureMetadataLoaded() {
        synchronized (LOCK) {
            if (!mIsMetadataLoaded) {
                loadMetadata();
            }
        }
    }

    void loadMetadata() {
        loadMetadata(false);
    }

    void loadMetadata(boolean reload) {
        synchronized (LOCK) {
            // Skipped unless reload is requested; isMetadataLoaded also reports false for type
            // NONE, but that case returns just below.
            if (!reload && isMetadataLoaded()) {
                Timber.d("[%s] loadMetadata(): Already loaded.", mPlan);
                return;
            }

            // 「パブリックのみ有り」の場合は保持するメタデータは無し
            MetadataType type = ServiceManager.getInstance().getMetadataType();
            // Type NONE leaves all fields as they are and mIsMetadataLoaded false, so the maps
            // keep their current values and the rank table stays as it was (null on a fresh
            // holder).
            if (type == MetadataType.NONE) {
                Timber.d("[%s] end loadMetadata() : metadataType=NONE", mPlan);
                return;
            }

            Timber.d("[%s] start loadMetadata() : metadataType=%s", mPlan, type.toString());

            MetadataSharedPreferences prefs = MetadataSharedPreferences.forPlan(mPlan);

            // タグ(group)JSONのロード
            List<JsonGroup> newGroupList = prefs.loadGroupsJsonData();
            Timber.d("[%s] loadMetadata(): Loaded tags.json (count=%d)", mPlan, newGroupList.size());

            // 雑誌(content)JSONのロード
            List<JsonContent> newContentList = prefs.loadContentsJsonData();
            Timber.d("[%s] loadMetadata(): Loaded contents.json (count=%d)", mPlan, newContentList.size());

            // プランなしの場合のみお気に入り登録対象をロード
            if (mPlan == Plan.NO_PLAN) {
                // MW の場合、雑誌(content)JSONのリストをお気に入り登録された雑誌のリストに置き換える
                if (ServiceUtility.isMW()) {
                    // For NO_PLAN under MW, the list read from the contents JSON is discarded and
                    // the favorites list takes its place.
                    newContentList = FavoriteUtility.loadFavoriteContentList();
                    Timber.d("[%s] loadMetadata(): Loaded favorite list (count=%d)", mPlan, newContentList.size());

                    // デフォルトコンテントJSONがあれば、お気に入りコンテントに追加
                    JsonDefaultContent jsonDefaultContent = ReadingHistoryManager.getDefaultContent();
                    // A default content without a contentId is skipped; one with an ID is appended
                    // after the favorites and goes through the same sort and map building.
                    if (jsonDefaultContent != null && !TextUtils.isEmpty(jsonDefaultContent.getContentId())) {
                        newContentList.add(jsonDefaultContent);
                        Timber.d("[%s] loadMetadata(): Loaded default content", mPlan);
                    }
                }
            }

            // Sorting before createContentsMap matters because that method walks the list in
            // order. The order fixes the LinkedHashMap insertion order and decides which of two
            // flagged issues with equal dates keeps the flag: the one met first.
            MetadataUtility.preSortContent(newContentList);

            // 記事JSONのロード
            List<JsonArticle> newArticleList = prefs.loadArticlesJsonData();
            Timber.d("[%s] loadMetadata(): Loaded articles.json (count=%d)", mPlan, newArticleList.size());

            // ランキング情報JSONのロード
            List<JsonRank> newRankList = prefs.loadRanksJsonData();
            Timber.d("[%s] loadMetadata(): Loaded ranks.json (count=%d)", mPlan, newRankList.size());

            Timber.d("[%s] loadMetadata(): Load JsonData : DONE", mPlan);

            // New data reaches the fields only after all four loads have returned; the maps are
            // then rebuilt from these lists.
            mGroupList = newGroupList;
            mContentList = newContentList;
            mArticleList = newArticleList;
            mRankList = newRankList;

            // Must run before createArticlesMap, which needs the mContentArticlesMap entries and
            // mContentMap to attach articles to contents.
            createContentsMap();
            Timber.d("[%s] loadMetadata(): Create Contents-Map : DONE", mPlan);

            // The article list is sorted with true before the map is built, so mArticleMap and
            // each per-content list follow that order. It is then re-sorted with false, and that
            // order is what getArticleList() returns.
            MetadataUtility.preSortArticle(mArticleList, true);
            createArticlesMap();
            Timber.d("[%s] loadMetadata(): Create Articles-Map : DONE", mPlan);

            MetadataUtility.preSortArticle(mArticleList, false);

            //各ランキング情報を保持するテーブルを生成する。
            mRankTable = new JsonRankTable(mRankList);
            grantingRankingToMagazineContentsList();
            grantingRankingToContents();
            grantingRankingToArticle();

            // 各Mapを変更不可に変換
            mMagazineMap = Collections.unmodifiableMap(mMagazineMap);
            mContentListMap = Collections.unmodifiableMap(mContentListMap);
            mContentMap = Collections.unmodifiableMap(mContentMap);
            mArticleMap = Collections.unmodifiableMap(mArticleMap);

            // Set last, so if any step above throws, the holder stays unloaded and the next
            // loading getter tries a full load again.
            mIsMetadataLoaded = true;
        }

        Timber.d("[%s] end loadMetadata()", mPlan);
    }

    boolean isMetadataLoaded() {
        synchronized (LOCK) {
            Timber.d("start isMetadataLoaded()");

            // 「パブリックのみ有り」の場合は保持するメタデータは無し
            MetadataType type = ServiceManager.getInstance().getMetadataType();
            // Reports false whenever the type is NONE, even if an earlier load under another type
            // had set the flag.
            if (type == MetadataType.NONE) {
                Timber.d("[%s] isMetadataLoaded() -> false", mPlan);
                return false;
            }

            Timber.d("[%s] isMetadataLoaded() -> [%s]", mPlan, mIsMetadataLoaded);
            return mIsMetadataLoaded;
        }
    }

    /**
     * Contents-Map を作成してキャッシュする.
     * <p>
     * 各 contentId に対応する空の記事リストを持つ contentId -> [記事一覧] のmapも作成しておく。
     * </p>
     */
    private void createContentsMap() {
        // Capacity is twice the content count; for example, 50 contents give an initial capacity
        // of 100, which keeps the maps under the default load factor without rehashing.
        mMagazineMap = new LinkedHashMap<String, JsonContent>();
        mContentListMap = new HashMap<String, List<JsonContent>>();
        mContentMap = new LinkedHashMap<String, JsonContent>(mContentList.size() << 1);
        mContentArticlesMap = new LinkedHashMap<String, List<JsonArticle>>(mContentList.size() << 1);

        // latestContentMap tracks only issues that carry the latest flag. mMagazineMap also takes
        // the newest unflagged issue as long as no flagged issue for that magazine has been seen.
        Map<String, JsonContent> latestContentMap = new LinkedHashMap<String, JsonContent>();

        MetadataManager metadataManager = MetadataManager.getInstance();

        for (Iterator<JsonContent> iterator = mContentList.iterator(); iterator.hasNext();) {
            JsonContent content = iterator.next();
            String contentId = content.getContentId();

            // アプリ側で対応可能なMediaTypeが設定されているようにする
            content.setMediaType(metadataManager.checkMediaType(content.getMediaType(), false));

            String magazineId = content.getMagazineId();
            // Mook issues all get the flag but never enter mMagazineMap, so they appear in
            // getContentMapForMagazine but not in getMagazineMap.
            if (MediaType.isMook(content.getMediaType())) {
                // ミックの号は全て最新号にマークする
                content.setLatest(true);

            } else {
                // 雑誌
                // 最新の号にマークする(配信日が一番新しいもの)
                JsonContent latestContent = mMagazineMap.get(magazineId);
                JsonContent latestContent_Simple = latestContentMap.get(magazineId);

                if (content.isLatest()) {
                    if (latestContent_Simple == null) {
                        // 最新フラグ付きの号が未登録なら登録する
                        mMagazineMap.put(magazineId, content);
                        latestContentMap.put(magazineId, content);

                    } else {
                        // 最新フラグ付きの号が既登録の場合、配信日を比較して
                        // 自身(content)の方が新しければ、最新号情報を自身(content)のものに置き換える。
                        Date oldDate = latestContent_Simple.getStartDateObject();
                        Date newDate = content.getStartDateObject();
                        // Example: issues A dated 1 May and B dated 1 June, both flagged.
                        // Whichever comes second is compared; June wins, so A loses its flag and B
                        // becomes the magazine entry. With equal dates compVal is 0 and the issue
                        // met later loses its flag.
                        int compVal = newDate.compareTo(oldDate);
                        if (compVal > 0) {
                            // 自身(content)の方が新しい号
                            latestContent_Simple.setLatest(false);
                            mMagazineMap.put(magazineId, content);
                            latestContentMap.put(magazineId, content);

                        } else {
                            // latestフラグが重複したケース
                            // 自身の方が古いとみなしてlatestフラグを落とす
                            content.setLatest(false);
                        }
                    }

                } else {
                    // 最新フラグがオフの号
                    if (latestContent_Simple == null) {
                        // 最新フラグ付きの号が未登録で、
                        // magazineリストに未登録か自身の方が新しい場合は、自身をmagazineリストに登録しておく。
                        if ((latestContent == null)
                                || (content.getStartDateObject().compareTo(
                                        latestContent.getStartDateObject()) > 0)) {
                            // Once a flagged issue is registered, unflagged issues no longer
                            // change the entry; a flagged issue met later replaces an unflagged
                            // entry regardless of date.
                            mMagazineMap.put(magazineId, content);
                        }
                    }
                }
            }

            // Every issue, mook or not, is grouped under its magazine ID in list order; the
            // magazine rankings use these groups to rank all issues of a magazine together.
            List<JsonContent> tmpContentList = mContentListMap.get(magazineId);
            if (tmpContentList == null) {
                tmpContentList = new ArrayList<JsonContent>();
                mContentListMap.put(magazineId, tmpContentList);
            }

            tmpContentList.add(content);
            // A duplicate contentId overwrites the earlier entry here and resets its article list
            // below, while mContentListMap keeps both issues.
            mContentMap.put(contentId, content);

            // 雑誌-記事マップの構築
            // (ここで各コンテントIDのエントリが存在することを保証しておく)
            mContentArticlesMap.put(contentId, new ArrayList<JsonArticle>());
        }

        // magazineリストに登録された号には必ず最新号のフラグがあるようにする
        for (Map.Entry<String, JsonContent> entry : mMagazineMap.entrySet()) {
            // This pass flags unflagged issues that won by date, so each magazine entry ends up
            // flagged; an unflagged issue that was replaced later stays unflagged.
            JsonContent content = entry.getValue();
            if (!content.isLatest()) {
                content.setLatest(true);
            }
        }
    }

    /**
     * Articles-Map を作成してキャッシュする.
     * <p>
     * コンテントマップに存在しない content_id を持つ記事は記事リストから除外される。
     * </p>
     */
    private void createArticlesMap() {
        // Same sizing as in createContentsMap: twice the article count.
        mArticleMap = new LinkedHashMap<String, JsonArticle>(mArticleList.size() << 1);

        for (Iterator<JsonArticle> iterator = mArticleList.iterator(); iterator.hasNext();) {
            JsonArticle article = iterator.next();
            String articleId = article.getArticleId();

            // The article is entered before its contentId is checked, so an article removed from
            // the list below can still be found through mArticleMap and getArticle.
            mArticleMap.put(articleId, article);

            // contentId -> 記事JSONのリスト のmapに追加
            String contentId = ArticleId.getContentId(articleId);
            List<JsonArticle> articleList = mContentArticlesMap.get(contentId);
            if (articleList != null) {
                // Appending in list order keeps each content's articles in the order set by the
                // preceding sort.
                articleList.add(article);

                // 記事から雑誌を参照できるように
                article.setContent(mContentMap.get(contentId));
            } else {
                Timber.w("[%s] unknown contentId found for: articleId=%s", mPlan, articleId);
                // Removing through the iterator lets the list shrink during the loop without a
                // ConcurrentModificationException.
                iterator.remove();
                continue;
            }
        }
    }

    /**
     * One cached GetList result together with its expiry time, which is fixed when the entry is
     * created.
     */
    static class LastGetListResult {
        private List<Map<String, Object>> mResultList;
        private Date mExpireDate;

        LastGetListResult(List<Map<String, Object>> resultList) {
            // The list is copied on the way in and again in getResultList, so neither the caller
            // who stored it nor later readers can change the cached list; the row maps inside are
            // shared, not copied.
            mResultList = new ArrayList<Map<String, Object>>(resultList);
            // GET_LIST_RESULT_CHECK_THRESHOLD_TIME is 60*60*1000*12 = 43,200,000 ms, which is 12
            // hours; it fits in an int, so the multiplication does not overflow before being
            // widened to long.
            mExpireDate = new Date(new Date().getTime() + GET_LIST_RESULT_CHECK_THRESHOLD_TIME);
        }

        List<Map<String, Object>> getResultList() {
            return new ArrayList<Map<String, Object>>(mResultList);
        }

        boolean isExpired() {
            Date nowDate = new Date();
            // Uses a strict after, so at the exact expiry millisecond the result still counts as
            // valid.
            return (nowDate.after(mExpireDate));
        }
    }

    /**
     * A newer result for an equal param replaces the old one and restarts its 12-hour window;
     * matching depends on GetListParam's equals and hashCode.
     */
    static void putLastGetListResult(GetListParam param, List<Map<String, Object>> resultList) {
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            Timber.d("putLastGetListResult(%s) list.size=%d", param, resultList.size());
            sLastGetListResultMap.put(param, new LastGetListResult(resultList));
        }
    }

    /**
     * Returns null both when nothing is cached and when the entry has expired; expired entries
     * stay in the map until one of the clear methods runs.
     */
    static List<Map<String, Object>> getLastGetListResult(GetListParam param) {
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            List<Map<String, Object>> list = null;

            LastGetListResult result = sLastGetListResultMap.get(param);
            if (result != null) {
                // 有効期限内なら
                if (!result.isExpired()) {
                    list = result.getResultList();
                }
            }

            Timber.d("getLastGetListResult(%s) -> list.size=%d", param, (list == null) ? -1 : list.size());
            return list;
        }
    }

    static void clearLastGetListResults() {
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            Timber.d("clearLastGetListResults()");
            sLastGetListResultMap.clear();
        }
    }

    /**
     * A single expired entry is enough to drop the whole cache, including entries still inside
     * their window.
     */
    static boolean clearLastGetListResultsIfExpired() {
        synchronized (LAST_GET_LIST_RESULT_LOCK) {
            boolean isExpired = false;

            for (Map.Entry<GetListParam, LastGetListResult> entry : sLastGetListResultMap.entrySet()) {
                if (entry.getValue().isExpired()) {
                    isExpired = true;
                    break;
                }
            }

            if (isExpired) {
                // Re-enters LAST_GET_LIST_RESULT_LOCK, which works because Java monitors are
                // reentrant.
                clearLastGetListResults();
            }

            Timber.d("clearLastGetListResultsIfExpired() -> %s", isExpired);
            return isExpired;
        }
    }

    /**
     * Reloads only a holder that is already loaded; an unloaded holder is left to load lazily on
     * its next read.
     */
    void reloadMetadata() {
        Timber.d("[%s] start reloadMetadata()", mPlan);

        synchronized (LOCK) {
            if (mIsMetadataLoaded) {
                loadMetadata(true);
            }
        }

        Timber.d("[%s] end reloadMetadata()", mPlan);
    }

    /**
     * 雑誌一覧に対して、
     * ランキング情報を対応するマガジンの各コンテントに設定して回る。
     */
    private void grantingRankingToMagazineContentsList() {
        Timber.d("start grantingRankingToMagazineContentsList()");

        if ((mRankTable == null) || (mRankList == null) || (mContentListMap == null)) {
            Timber.d("end grantingRankingToMagazineContentsList()");
            return;
        }

        //tm～fdに対応するランキング順をmagazineオブジェクトに設定する。
        setRankingListToMagazine(SortOrderType.RANK_TM.toString(), mRankTable.getMagazineRankTM());
        setRankingListToMagazine(SortOrderType.RANK_TW.toString(), mRankTable.getMagazineRankTW());
        setRankingListToMagazine(SortOrderType.RANK_TD.toString(), mRankTable.getMagazineRankTD());
        setRankingListToMagazine(SortOrderType.RANK_MM.toString(), mRankTable.getMagazineRankMM());
        setRankingListToMagazine(SortOrderType.RANK_MW.toString(), mRankTable.getMagazineRankMW());
        setRankingListToMagazine(SortOrderType.RANK_MD.toString(), mRankTable.getMagazineRankMD());
        setRankingListToMagazine(SortOrderType.RANK_FM.toString(), mRankTable.getMagazineRankFM());
        setRankingListToMagazine(SortOrderType.RANK_FW.toString(), mRankTable.getMagazineRankFW());
        setRankingListToMagazine(SortOrderType.RANK_FD.toString(), mRankTable.getMagazineRankFD());

        //uuに対応するランキング順をmagazineオブジェクトに設定する。
        //（uuに対応するランキングが無ければtで取得し直す。）
        String rankType_uu = MetadataManager.getUserRankType_tmf();
        // The rank key is built from the user's rank type. When no ranking exists for it and the
        // type is not already "t", the "t" ranking is tried instead, so rank stays null only when
        // both are missing.
        String rankVal_uu = MetadataManager.makeRankType("magazine", rankType_uu, "m", "uu");
        JsonRank rank =  mRankTable.getJsonRank(rankVal_uu);
        //該当ランキングが無く、ユーザのランク種別がtでない場合は、tのランキングで取得し直す。
        if ((rank == null) && (!"t".equals(rankType_uu))) {
            rankVal_uu = MetadataManager.makeRankType("magazine", "t", "m", "uu");
            rank =  mRankTable.getJsonRank(rankVal_uu);
        }
        Timber.d("grantingRankingToMagazineContentsList() RankType_UU→%s", rankVal_uu);
        if (rank != null) {
            List<String> magazineIdList = rank.mIdList;
            int count = 0;
            // count grows only for magazines found in mContentListMap, and every issue of a found
            // magazine gets the same position.
            for (String magazineId : magazineIdList) {
                List<JsonContent> tmpList = mContentListMap.get(magazineId);
                if (tmpList == null) {
                    continue;
                }
                count++;
                for (JsonContent content : tmpList) {
                    if (content == null) {
                        continue;
                    }
                    content.setRankDateP_Magazine_UU(count);
                }
            }
        }

        Timber.d("end grantingRankingToMagazineContentsList()");
    }

    private void setRankingListToMagazine(String sortName, List<String> idList) {
        int count = 0;
        // Example: idList [M1, X, M2] with X unknown gives every issue of M1 position 1 and every
        // issue of M2 position 2, so positions have no gaps.
        for (String magazineId : idList) {
            List<JsonContent> tmpList = mContentListMap.get(magazineId);
            if (tmpList == null) {
                continue;
            }
            count++;
            for (JsonContent content : tmpList) {
                if (content == null) {
                    continue;
                }
                content.setMagazineRank(sortName, count);
            }
        }
    }

    /**
     * ランキング情報を対応するcontentオブジェクト内の各フィールドに設定して回る。
     */
    private void grantingRankingToContents() {
        Timber.d("start grantingRankingToContents()");

        if ((mRankTable == null) || (mRankList == null)) {
            Timber.d("end grantingRankingToContents()");
            return;
        }

        //tm～fdに対応するランキング順をcontentオブジェクトに設定する。
        setRankingListToContents(SortOrderType.RANK_TM.toString(), mRankTable.getContentRankTM());
        setRankingListToContents(SortOrderType.RANK_TW.toString(), mRankTable.getContentRankTW());
        setRankingListToContents(SortOrderType.RANK_TD.toString(), mRankTable.getContentRankTD());
        setRankingListToContents(SortOrderType.RANK_MM.toString(), mRankTable.getContentRankMM());
        setRankingListToContents(SortOrderType.RANK_MW.toString(), mRankTable.getContentRankMW());
        setRankingListToContents(SortOrderType.RANK_MD.toString(), mRankTable.getContentRankMD());
        setRankingListToContents(SortOrderType.RANK_FM.toString(), mRankTable.getContentRankFM());
        setRankingListToContents(SortOrderType.RANK_FW.toString(), mRankTable.getContentRankFW());
        setRankingListToContents(SortOrderType.RANK_FD.toString(), mRankTable.getContentRankFD());

        Timber.d("end grantingRankingToContents()");
    }

    private void setRankingListToContents(String sortName, List<String> idList) {
        JsonContent content;
        int count = 0;
        for (String contentId : idList) {
            // Uses the non-loading getter because this runs inside loadMetadata before
            // mIsMetadataLoaded is set; unknown content IDs are skipped without using up a
            // position, as for magazines.
            content = getContentMap_Loading().get(contentId);
            if (content == null) {
                continue;
            }
            count++;
            content.setContentRank(sortName, count);
        }
    }

    /**
     * ランキング情報を対応するarticle（ページ）オブジェクト内の各フィールドに設定して回る。
     */
    private void grantingRankingToArticle() {
        Timber.d("start grantingRankingToArticle()");

        if ((mRankTable == null) || (mRankList == null)) {
            Timber.d("end grantingRankingToArticle()");
            return;
        }

        //tm～fdに対応するランキング順をarticleオブジェクトに設定する。
        setRankingListToArticle(SortOrderType.RANK_TM.toString(), mRankTable.getArticleRankTM());
        setRankingListToArticle(SortOrderType.RANK_TW.toString(), mRankTable.getArticleRankTW());
        setRankingListToArticle(SortOrderType.RANK_TD.toString(), mRankTable.getArticleRankTD());
        setRankingListToArticle(SortOrderType.RANK_MM.toString(), mRankTable.getArticleRankMM());
        setRankingListToArticle(SortOrderType.RANK_MW.toString(), mRankTable.getArticleRankMW());
        setRankingListToArticle(SortOrderType.RANK_MD.toString(), mRankTable.getArticleRankMD());
        setRankingListToArticle(SortOrderType.RANK_FM.toString(), mRankTable.getArticleRankFM());
        setRankingListToArticle(SortOrderType.RANK_FW.toString(), mRankTable.getArticleRankFW());
        setRankingListToArticle(SortOrderType.RANK_FD.toString(), mRankTable.getArticleRankFD());

        Timber.d("end grantingRankingToArticle()");
    }

    private void setRankingListToArticle(String sortName, List<String> idList) {
        JsonArticle article;
        int count = 0;
        for (String articleId : idList) {
            // Same scheme for articles, again through the non-loading getter so the lookup does
            // not start loadMetadata again mid-load.
            article = getArticleMap_Loading().get(articleId);
            if (article == null) {
                continue;
            }
            count++;
            article.setArticleRank(sortName, count);
        }
    }
}
