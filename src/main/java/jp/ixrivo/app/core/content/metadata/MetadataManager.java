/*
 * Serves as the singleton entry point that turns content metadata, local caches and user data into
 * the row maps that list screens display, and answers lookups between product, magazine, series
 * tag, content and creator ids. Update requests are synchronized on the instance and forwarded to
 * one shared executor. Most list builders follow the same order: collect source records, convert
 * each into a map with display keys such as "id", "text_main", "text_sub" and "segment_no", sort
 * with MetadataUtility, then cut to the limit. The TagDB lookups start one asynchronous query per
 * id and block the caller on a CountDownLatch until every callback has counted down.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.clipping.ClippingInfo;
import jp.ixrivo.app.common.clipping.ClippingManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.history.ReadingHistoryInfo;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.magazinegenre.GenreUtility;
import jp.ixrivo.app.common.richnotification.RichNotificationInfo;
import jp.ixrivo.app.common.richnotification.RichNotificationWrapper;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.database.Hide;
import jp.ixrivo.app.core.content.content.CacheInfo;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.PlanCode;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbTagDb;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbNameFormatV2;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;

import timber.log.Timber;

/**
 * メタデータ管理クラス
 */
public class MetadataManager {
    /**
     * Format string with four string placeholders, with the literal "rank_" after the first; for
     * example arguments "a", "b", "c", "d" give "arank_bcd".
     */
    public static final String FORMAT_RANKTYPE = "%srank_%s%s%s";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and the private
     * constructor runs exactly once.
     */
    private static MetadataManager sInstance = new MetadataManager();
    /**
     * Placeholder text shown in place of a missing or unconvertible date in favorite,
     * reading-history and cache rows.
     */
    private static String DEFAULT_DATE = "----/--/--";
    private static final int SEX_WOMAN = 2;
    private static final int SEX_MAN = 4;
    /**
     * Single executor shared by every update call on this instance; both the request and execute
     * paths below forward to it.
     */
    private final QualifiedInfoUpdateTaskExecutor mQualifiedInfoUpdateTaskExecutor;

    /**
     * コンストラクタ
     */
    private MetadataManager() {
        mQualifiedInfoUpdateTaskExecutor = new QualifiedInfoUpdateTaskExecutor();
    }

    /**
     * 唯一のインスタンスの取得
     *
     * @return 唯一のインスタンス
     */
    public static MetadataManager getInstance() {
        return sInstance;
    }

    /**
     * 初期化
     */
    public static void initialize() {
        // Static and independent of the singleton: it only initializes MetadataNotification, so it
        // can run before or after getInstance.
        MetadataNotification.getInstance().initialize();
    }

    /**
     * 現在のプランコードのメタデータ更新要求
     *
     * @param isForce       強制取得するかどうか
     * @param isCheckUpdate 更新可能かチェックするかどうか
     * @param callback      処理完了時のコールバック
     * @return 更新処理の要求結果
     */
    public boolean updateMetadata(boolean isForce,
                                  boolean isCheckUpdate,
                                  QualifiedInfoUpdateCallback callback) {
        // Resolves the plan code of the SUB account at call time and then takes the synchronized
        // overload, so the lock is held only while the executor is called.
        return updateMetadata(isForce, isCheckUpdate, BehaviorManager.getPlanCode(AccountType.SUB), callback);
    }

    /**
     * 指定されたプランコードのメタデータ更新要求
     *
     * @param isForce       強制取得するかどうか
     * @param isCheckUpdate 更新可能かチェックするかどうか
     * @param planCode      更新対象のプランコード
     * @param callback      処理完了時のコールバック
     * @return 更新処理の要求結果
     */
    public synchronized boolean updateMetadata(boolean isForce,
                                               boolean isCheckUpdate,
                                               PlanCode planCode,
                                               QualifiedInfoUpdateCallback callback) {
        // Synchronized on the singleton, so this call and executeUpdateMetadata never run the
        // executor at the same time from two threads; the boolean is the executor's own result.
        return mQualifiedInfoUpdateTaskExecutor.updateMetadata(isForce, isCheckUpdate, planCode, callback);
    }

    /**
     * 現在のプランコードのメタデータ更新の実行
     *
     * @param isForce       強制取得するかどうか
     * @param isCheckUpdate 更新可能かチェックするかどうか
     * @param callback      処理完了時のコールバック
     * @return 更新処理の実行結果
     */
    public synchronized boolean executeUpdateMetadata(boolean isForce,
                                                      boolean isCheckUpdate,
                                                      QualifiedInfoUpdateCallback callback) {
        // Same plan resolution as updateMetadata, but routed to the executor's execute path
        // instead of its request path.
        return executeUpdateMetadata(isForce, isCheckUpdate, BehaviorManager.getPlanCode(AccountType.SUB), callback);
    }

    /**
     * 指定されたプランコードのメタデータ更新の実行
     *
     * @param isForce       強制取得するかどうか
     * @param isCheckUpdate 更新可能かチェックするかどうか
     * @param planCode      更新対象のプランコード
     * @param callback      処理完了時のコールバック
     * @return 更新処理の実行結果
     */
    public synchronized boolean executeUpdateMetadata(boolean isForce,
                                                      boolean isCheckUpdate,
                                                      PlanCode planCode,
                                                      QualifiedInfoUpdateCallback callback) {
        // Holds the same monitor as updateMetadata, so a running execute blocks any concurrent
        // update request until it returns.
        return mQualifiedInfoUpdateTaskExecutor.executeUpdateMetadata(isForce, isCheckUpdate, planCode, callback);
    }

    /**
     * 指定された productId, segmentNo に含まれる記事リストの取得(ソート済み)
     *
     * @param productId     対象の productId
     * @param segmentNo     対象のセグメントNo
     * @param sortOrderList ソート順
     * @param limit         取得する数
     * @return 記事リスト、Elementのキーx値は：
     * "id"         = ProductSegmentId 記事NO を含んだ ProductId
     * "text_main"  = 記事 name
     * "text_sub"   = 雑誌+号 name
     * "type"       = Product の種別：Type.PRODUCT_SEGMENT_ID
     * "segment_no" セグメント番号
     */
    public List<Map<String, Object>> articleListWithProductId(String productId, String segmentNo, List<SortOrder> sortOrderList, int limit) {
        // Wraps the two strings into a Product; all checks and lookups happen in the Product
        // overload.
        return articleListWithProductId(new Product(productId, segmentNo), sortOrderList, limit);
    }

    /**
     * 指定された対象の productId, segmentNo に含まれる記事リストの取得(ソート済み)
     *
     * @param product       対象の product
     * @param sortOrderList ソート順
     * @param limit         取得する数
     * @return 記事リスト、Elementのキーx値は：
     * "id"         = ProductSegmentId 記事NO を含んだ ProductId
     * "text_main"  = 記事 name
     * "text_sub"   = 雑誌+号 name
     * "type"       = Product の種別：Type.PRODUCT_SEGMENT_ID
     * "segment_no" セグメント番号
     */
    public List<Map<String, Object>> articleListWithProductId(Product product, List<SortOrder> sortOrderList, int limit) {
        Timber.d("articleListWithProductId(): start.");
        List<Map<String, Object>> list = new ArrayList<>();
        // An invalid product yields an empty list, never null, so callers can iterate the result
        // without a null check.
        if (!product.isValid()) {
            return list;
        }

        // Looks the product up across all services; without qualified metadata there is no name
        // for text_sub, so the method stops with an empty list.
        JsonContentQualifiedInfo jsonContentQualifiedInfo = MetadataWrapper.getQualifiedContent(product, ServiceSelect.ALL);
        if (jsonContentQualifiedInfo == null) {
            return list;
        }

        // A missing name becomes "" so every row's text_sub is a non-null string.
        String name;
        if (jsonContentQualifiedInfo.getName() == null) {
            name = "";
        } else {
            name = jsonContentQualifiedInfo.getName();
        }

        // Rows come from one of two sources: products with a legacy cache are listed by the
        // article numbers in their content info cache, all others by the index list of their
        // product info.
        if(ContentUtility.hasLegacyProductCache(product)) {
            String contentId = jsonContentQualifiedInfo.getContentId();
            // The content id forms part of each row id below, so without it no row can be built.
            if (TextUtils.isEmpty(contentId)) {
                return list;
            }

            ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(product);
            if (contentInfoCache == null || contentInfoCache.mContentInfo == null) {
                return list;
            }
            // Walks the article numbers in the order stored in the content info; numbers with no
            // entry in the article map are skipped rather than producing a partial row.
            for (String articleNo : contentInfoCache.mContentInfo.mArticleNo) {
                ArticleNoInfo articleNoInfo = contentInfoCache.mArticleNoInfoMap.get(articleNo);
                if (articleNoInfo == null) {
                    continue;
                }

                Map<String, Object> map = new HashMap<>();
                // The segment id is built from the product id, a null index id and
                // "contentId_articleNo"; for example content id "C1" and article "003" give the
                // third argument "C1_003".
                map.put("id", Product.createProductSegmentId(product.getProductId(), null, contentId + "_" + articleNo));
                // Formatting with "%s" turns a null article name into the text "null" rather than
                // leaving the value null.
                map.put("text_main", String.format("%s", articleNoInfo.mName));
                map.put("text_sub", name);
                map.put("type", JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID);
                map.put("segment_no", product.getSegmentNo());

                list.add(map);
            }
        } else {
            // Non-legacy path: every index of the product info becomes one row, with no
            // article-number step in between.
            List<ProductInfo.Indexes> indexes = ProductsManager.getInstance().getIndexes(product);
            if (CollectionUtility.isEmpty(indexes)) {
                return list;
            }
            for (ProductInfo.Indexes index : indexes) {
                Map<String, Object> map = new HashMap<>();
                // Here the index id fills the second argument and the third is null, the reverse
                // of the legacy path.
                map.put("id", Product.createProductSegmentId(product.getProductId(), index.mIndexId, null));
                map.put("text_main", String.format("%s", index.mIndexName));
                map.put("text_sub", name);
                map.put("type", JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID);
                map.put("segment_no", product.getSegmentNo());

                list.add(map);
            }
        }

        // Sorting happens before the limit so the cut keeps the first rows in the requested order,
        // not in index or article order.
        MetadataUtility.sortList(list, ListGType.CONTENT, sortOrderList);
        // May return a subList view of the sorted list when the limit is smaller than the row
        // count.
        list = removeExtraElementFromList(list, limit);

        for (Map<String, Object> stringObjectMap : list) {
            Timber.d("articleListWithProductId(): %s", stringObjectMap);
        }

        return list;
    }

    /**
     * latest(最新号) フラグ 付き雑誌リストから latest フラグがたったリストを抜き出す。
     *
     * @param list 雑誌リスト。(Elementのキーは各雑誌系と同じ)
     * @return (Elementのキーは引数と同じ)
     */
    private List<Map<String, Object>> getLatestList(List<Map<String, Object>> list) {

        // A null input is treated as empty and yields a new empty list instead of null.
        if (list == null) {
            return new ArrayList<>();
        }

        List<Map<String, Object>> resultList = new ArrayList<>();

        Timber.d("getLatestList start");
        for (Map<String, Object> elementMap : list) {
            // Keeps a row only when "latest" is a Boolean set to true; a missing key or a value of
            // any other type drops the row.
            Object latest = elementMap.get("latest");
            if (!(latest instanceof Boolean)) {
                continue;
            }
            if ((Boolean) latest) {
                resultList.add(elementMap);
            }
        }
        Timber.d("getLatestList end");
        return resultList;
    }

    /**
     * 配信状態かどうか
     *
     * @param product 対象の product
     * @return true=配信状態 false=配信状態でない
     */
    boolean isInDeliveryContent(Product product) {
        // Without a product id there is nothing to look up, so the content counts as not in
        // delivery.
        if (TextUtils.isEmpty(product.getProductId())) {
            return false;
        }

        // A product with no content info is treated as out of delivery, unlike a missing date
        // inside known content, which leaves that side of the period open.
        ContentInfo contentInfo = ContentInfoManager.getContentInfo(product);
        if (contentInfo != null) {
            return isInDeliveryContent(contentInfo.mStart_date, contentInfo.mEnd_date);
        } else {
            Timber.w("delivery check content is not exist: %s", product);
            return false;
        }
    }

    /**
     * 配信開始～終了期間内かどうかの判定。
     *
     * @param startDateStr 開始日時 ISO8601形式
     * @param stopDateStr  終了日時 ISO8601形式
     * @return true=配信期間内 false=配信期間内でない
     */
    boolean isInDeliveryContent(String startDateStr, String stopDateStr) {

        // Empty or unparseable strings leave the date null, and the Date overload treats null as
        // no bound, so a malformed date opens the period on that side instead of closing it.
        Date startDate = null;
        Date stopDate = null;
        if (!TextUtils.isEmpty(startDateStr)) {
            try {
                // The pattern expects a numeric zone offset after the seconds, as in ISO 8601 with
                // offset; other shapes raise ParseException and are only logged.
                startDate = DateUtility.fromString(startDateStr, "yyyy-MM-dd'T'HH:mm:ssZ");
            } catch (ParseException e) {
                Timber.e(e, "deliveryStartDate : parse error.");
            }
        }
        if (!TextUtils.isEmpty(stopDateStr)) {
            try {
                stopDate = DateUtility.fromString(stopDateStr, "yyyy-MM-dd'T'HH:mm:ssZ");
            } catch (ParseException e) {
                Timber.e(e, "deliveryStopDate : parse error.");
            }
        }

        return isInDeliveryContent(startDate, stopDate);
    }

    /**
     * 配信開始～終了期間内かどうかの判定。
     *
     * @param startDate 開始日時 （nullの場合、指定なしOKとして配信期間内と判定する）
     * @param stopDate  終了日時 （nullの場合、指定なしOKとして配信期間内と判定する）
     * @return true=配信期間内 false=配信期間内でない
     */
    boolean isInDeliveryContent(Date startDate, Date stopDate) {
        boolean isInDelivery;
        // The current time is read once and passed to both checks so the start and stop
        // comparisons use the same instant.
        Date now = new Date();

        isInDelivery = isInDeliveryStartDate(startDate, now);

        boolean isInStop = isInDeliveryStopDate(stopDate, now);
        // Content is in delivery only when both the start and the stop check pass.
        isInDelivery = isInDelivery && isInStop;

        return isInDelivery;
    }

    /**
     * The start bound is inclusive: only a current time strictly before the start date fails, so a
     * time equal to the start counts as in delivery.
     */
    private boolean isInDeliveryStartDate(Date startDate, Date now) {
        if (ServiceTypeHC.isOperation()) {
            // 本番環境の場合、開始日は見ない
            return true;
        } else if (startDate == null) {
            // （現時点で）開始日指定がない場合は開始日がないものとみなす
            return true;
        } else if (now.compareTo(startDate) < 0) {
            //開始日時が現在より未来の場合は開始期間外
            Timber.d("before delivery. (start=[%s])", startDate);
            return false;
        }

        return true;
    }

    /**
     * The stop bound is exclusive: a current time equal to the stop date already fails, because
     * compareTo returns 0 and the test is greater than or equal.
     */
    private boolean isInDeliveryStopDate(Date stopDate, Date now) {
        if (stopDate == null) {
            // 終了日指定がない場合は終了日がないものとみなす
            return true;
        } else if (now.compareTo(stopDate) >= 0) {
            // 終了日時を過ぎている場合は期間外
            Timber.d("expired. (stop=[%s])", stopDate);
            return false;
        }

        return true;
    }

    /**
     * お気に入りリストの取得
     *
     * @param param プラン、ソート順などの情報
     * @return 雑誌リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getFavoriteContentList(GetListParam param) {
        // Qualified metadata keyed by product id across all services; with no metadata at all no
        // favorite can match, so the method returns early.
        Map<String, JsonContentQualifiedInfo> map = MetadataWrapper.getContentsMapProductId(ServiceSelect.ALL);
        if (map.isEmpty()) {
            return new ArrayList<>();
        }

        // Favorites are matched by tag id, so the same favorite tag can select several products if
        // several carry that tag.
        Set<String> favorites = FavoriteManager.getAllTagIdSetFromDb();
        if (favorites.isEmpty()) {
            Timber.d("getFavoriteContentList: No Favorites registered.");
            return new ArrayList<>();
        }
        List<Map<String, Object>> latestList = new ArrayList<>();
        // Latest issues and older ones are collected in separate lists so each can be sorted on
        // its own before the merge.
        List<Map<String, Object>> notLatestList = new LinkedList<>();

        for (Map.Entry<String, JsonContentQualifiedInfo> entry : map.entrySet()) {
            JsonContentQualifiedInfo qualifiedInfo = entry.getValue();

            // Only products whose tag is in the favorite set become rows; each one goes into
            // exactly one of the two lists depending on its latest flag.
            if (favorites.contains(qualifiedInfo.getTag())) {
                if (qualifiedInfo.isLatest()) {
                    latestList.add(qualifiedInfo.toMapForFavorite());
                } else {
                    notLatestList.add(qualifiedInfo.toMapForFavorite());
                }
            }
        }

        // Favorites exist but none of their tags match current metadata.
        if (latestList.isEmpty() && notLatestList.isEmpty()) {
            Timber.d("getFavoriteContentList: Favorite contents not found.");
            return new ArrayList<>();
        }

        // ソート：最新号とそれ以外を別々にソートする
        MetadataUtility.sortList(latestList, ListGType.CONTENT, param.getSortOrderList());
        // Both lists use the same sort order, but sorting them apart keeps every latest issue
        // ahead of every older one whatever key is chosen.
        MetadataUtility.sortList(notLatestList, ListGType.CONTENT, param.getSortOrderList());

        // 最新号を先頭にしてマージ
        List<Map<String, Object>> resultList = new ArrayList<>(latestList.size() + notLatestList.size());
        resultList.addAll(latestList);
        // The limit is applied once after the merge; for example with 3 latest rows, 4 older rows
        // and limit 5, the result holds the 3 latest rows and the first 2 older ones.
        resultList.addAll(notLatestList);

        // マージした後、１回limitだけで済む
        resultList = removeExtraElementFromList(resultList, param.getLimit());

        // 返却用Listの作成
        List<Map<String, Object>> returnList = new ArrayList<>();
        // Each row is rebuilt with display keys only; a source value that is not a String leaves
        // its key out of the returned map.
        for (Map<String, Object> resultMap : resultList) {
            Map<String, Object> result = new HashMap<>();

            Object productId = resultMap.get("product_id");
            if (productId instanceof String) {
                result.put("id", productId);
            }

            Object name = resultMap.get("name");
            if (name instanceof String) {
                result.put("text_main", name);
            }

            Object objectStartDate = resultMap.get("start_date");
            // The start date is used as stored, without reformatting; a missing or empty value
            // falls back to the placeholder.
            String startDate = DEFAULT_DATE;
            if (objectStartDate instanceof String) {
                String temp = (String) objectStartDate;
                if (!TextUtils.isEmpty(temp)) {
                    startDate = temp;
                }
            }
            // text_sub joins the start date and the localized delivery label with one space.
            result.put("text_sub",
                    String.format("%s %s", startDate, ContextUtility.getContext().getString(R.string.list_delivery)));

            Object segmentNo = resultMap.get("segment_no");
            if (segmentNo instanceof String) {
                result.put("segment_no", segmentNo);
            }

            returnList.add(result);
        }

        return returnList;
    }

    /**
     * 読書履歴(現行品)リストの取得
     *
     * @param param プラン、ソート順などの情報
     * @return リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getReadingHistoryContentList(GetListParam param) {
        List<Map<String, Object>> list = new ArrayList<>();

        // The false argument selects the magazine side of the history; the loop below still drops
        // anything flagged as an article.
        List<ReadingHistoryInfo> readingHistoryInfos = ReadingHistoryManager.getReadingHistoryArticleOrMagazine(false);

        for (ReadingHistoryInfo info : readingHistoryInfos) {
            if (info.getIsArticle()) {
                // 記事は除外
                continue;
            }

            Map<String, Object> map = new HashMap<>();
            // Magazine rows use the product id, while the article list below uses the product
            // segment id.
            map.put("id", info.getProductId());
            map.put("text_main", info.getDesc1());
            map.put("text_sub", info.getDesc2());

            // text_extra is the localized delivery-date label followed by the start time as
            // yyyy/MM/dd in parentheses, or the placeholder when conversion fails.
            map.put("text_extra", String.format("%s (%s)",
                    ContextUtility.getContext().getString(R.string.list_delivery_date),
                    conversionTimeFormatForReading(info.getStartTime())));
            map.put("segment_no", info.getSegmentNo());
            list.add(map);
        }

        // An empty list is returned before sorting, so sortList never sees an empty list here.
        if (list.isEmpty()) {
            return list;
        }

        // ソート
        MetadataUtility.sortList(list, param);
        // Limit
        return removeExtraElementFromList(list, param.getLimit());
    }

    /**
     * 既読履歴(記事)リストの取得
     *
     * @param param プラン、ソート順などの情報
     * @return リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getReadingHistoryArticleList(GetListParam param) {
        List<Map<String, Object>> list = new ArrayList<>();

        // The true argument selects the article side; the loop still keeps only entries flagged as
        // articles.
        List<ReadingHistoryInfo> readingHistoryInfos = ReadingHistoryManager.getReadingHistoryArticleOrMagazine(true);

        for (ReadingHistoryInfo info : readingHistoryInfos) {
            if (!info.getIsArticle()) {
                // 雑誌＋号は除外
                continue;
            }

            Map<String, Object> map = new HashMap<>();
            // Article rows are identified by the product segment id, so two articles of the same
            // issue get different ids.
            map.put("id", info.getProductSegmentId());
            map.put("text_main", info.getDesc1());
            map.put("text_sub", info.getDesc2());

            map.put("text_extra", String.format("%s (%s)",
                    ContextUtility.getContext().getString(R.string.list_delivery_date),
                    conversionTimeFormatForReading(info.getStartTime())));
            map.put("segment_no", info.getSegmentNo());
            list.add(map);
        }

        if (list.isEmpty()) {
            return list;
        }

        // ソート
        MetadataUtility.sortList(list, param);
        // Limit
        return removeExtraElementFromList(list, param.getLimit());
    }

    /**
     * 時刻フォーマットを変換する 読書履歴
     *
     * @param timeStr 変換するString ISO8601形式
     * @return 変換後の String yyyy/MM/dd
     */
    private String conversionTimeFormatForReading(String timeStr) {
        // Converts an ISO 8601 time with offset to yyyy/MM/dd; a null or empty result from the
        // conversion is replaced by the placeholder.
        String targetDate = DateUtility.convertFormat(timeStr, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy/MM/dd");
        if (TextUtils.isEmpty(targetDate)) {
            targetDate = DEFAULT_DATE;
        }
        return targetDate;
    }

    /**
     * 時刻フォーマットを変換する クリッピング
     *
     * @param timeStr 変換するString ISO8601形式
     * @return 変換後の String yyyy/MM/dd HH:mm:ss
     */
    private String conversionTimeFormatForClipping(String timeStr) {
        // Unlike the reading variant, no placeholder is substituted here, so the caller gets
        // whatever the conversion returns.
        return DateUtility.convertFormat(timeStr, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * 保存済みコンテンツリストの取得<br>
     * 1コンテンツ(product id)ごとに１行(List要素)
     *
     * @param param プラン、ソート順などの情報
     * @return リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getCacheContentList(GetListParam param) {

        // The detail list is already sorted and limited, so this method only reshapes each row and
        // keeps that order and length.
        List<Map<String, Object>> list = getCacheContentDetailList(param);
        List<Map<String, Object>> result = new ArrayList<>();

        // 返却用Listの作成
        for (Map<String, Object> map : list) {
            Map<String, Object> resultMap = new HashMap<>();

            Object productId = map.get("id");
            Object cachedPages = map.get("cached_pages");
            Object poLast = map.get("po_last");
            // Each of these keys is copied only when present, so a returned row may lack any of
            // them.
            if (productId != null) {
                resultMap.put("id", productId);
            }
            if (cachedPages != null) {
                resultMap.put("cached_pages", cachedPages);
            }
            if (poLast != null) {
                resultMap.put("po_last", poLast);
            }
            Object segmentNo = map.get("segment_no");
            if (segmentNo != null) {
                resultMap.put("segment_no", segmentNo);
            }
            Object name = map.get("name");
            if (name != null) {
                resultMap.put("text_main", name);
            }

            // The stop date is reformatted to yyyy/MM/dd with the reading converter; missing or
            // empty values show the placeholder.
            Object objectStopDate = map.get("stop_date");
            String stopDate = DEFAULT_DATE;
            if (objectStopDate instanceof String) {
                String temp = (String) objectStopDate;
                if (!TextUtils.isEmpty(temp)) {
                    stopDate = conversionTimeFormatForReading(temp);
                }
            }
            // The localized end-date label is followed by the date in full-width parentheses.
            resultMap.put("text_extra",
                    ContextUtility.getContext().getString(R.string.list_end_date) + "（" + stopDate + "）");

            Object contentType = map.get("content_type");
            // text_sub is filled only when id, content type and segment number all have the
            // expected types; otherwise the row has no text_sub key.
            if (productId instanceof String && contentType instanceof Number && segmentNo instanceof String) {
                Product product = new Product((String) productId, (Integer) contentType, (String) segmentNo);
                // The second line of text comes first from product info, then from content info,
                // and finally falls back to "" so a row with these keys never has a null text_sub.
                ProductInfo.ContentInfo contentInfo = ProductsManager.getContentInfo(product);
                String text_sub = null;
                if (contentInfo != null) {

                    text_sub = contentInfo.getDesc2();
                }
                if (text_sub == null) {
                    ContentInfo info = ContentInfoManager.getContentInfo(product, true);
                    if (info != null) {
                        text_sub = info.mDesc2;
                    }
                }
                if (text_sub == null) {
                    text_sub = "";
                }
                resultMap.put("text_sub", text_sub);
            }

            result.add(resultMap);
        }

        Timber.d("getCacheContentList(): %s", result);

        return result;
    }

    /**
     * 保存済みコンテンツリストの詳細情報の取得<br>
     * 1コンテンツバージョン（product id + segment no + content type）ごとに１行(List要素)<br>
     * 同一product id で複数保持される可能性あり
     *
     * @param param プラン、ソート順などの情報
     * @return リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getCacheContentDetailList(GetListParam param) {

        List<Map<String, Object>> result = new ArrayList<>();

        // Every cache entry, regular and preview, keyed by product unique key; preview entries are
        // only looked up, never listed.
        Map<Product.UniqueKey, CacheInfo> map = ContentManager.getAllCacheInfo();

        for (Map.Entry<Product.UniqueKey, CacheInfo> entry : map.entrySet()) {
            CacheInfo cacheInfo = entry.getValue();
            if (cacheInfo == null) {
                continue;
            }
            // Preview entries produce no row of their own; their size and save date are folded
            // into the regular entry of the same product and segment below.
            if (cacheInfo.getContentType() == ContentType.PREVIEW.toInt()) {
                // プレビューコンテンツは除外
                continue;
            }
            // Builds the preview key for the same product id and segment so the matching preview
            // entry, if any, can be found in the same map.
            Product previewProduct = new Product(cacheInfo.getProductId(), ContentType.PREVIEW, cacheInfo.getSegmentNo());
            CacheInfo previewCacheInfo = map.get(previewProduct.getUniqueKey());

            Map<String, Object> cacheContentMap = new HashMap<>();
            cacheContentMap.put("id", cacheInfo.getProductId());
            cacheContentMap.put("version", cacheInfo.getContentVersion());
            cacheContentMap.put("start_date", cacheInfo.getStartTime());
            cacheContentMap.put("stop_date", cacheInfo.getStopTime());
            Date lastOpenDate = cacheInfo.getLastAccessDate();
            // An entry that was never opened gets an empty string rather than a missing key.
            if (lastOpenDate != null) {
                cacheContentMap.put("last_access_date", DateUtility.toISO8601String(lastOpenDate));
            } else {
                cacheContentMap.put("last_access_date", "");
            }
            cacheContentMap.put("name", cacheInfo.getName());
            cacheContentMap.put("po_last", cacheInfo.getTotalPage());
            cacheContentMap.put("segment_no", cacheInfo.getSegmentNo());
            cacheContentMap.put("content_type", cacheInfo.getContentType());

            // Total size sums the five size parts of the regular entry, plus the same five of its
            // preview; for example 100+20+5+300+0 for the regular entry and 50 for the preview
            // give 475.
            long cacheSize = cacheInfo.getCacheSizeCommon() + cacheInfo.getCacheSizeSimage() + cacheInfo.getCacheSizeOthers()
                    + cacheInfo.getPdf().getCacheSize() + cacheInfo.getImg().getCacheSize();
            if (previewCacheInfo != null) {
                cacheSize += previewCacheInfo.getCacheSizeCommon() + previewCacheInfo.getCacheSizeSimage()
                           + previewCacheInfo.getCacheSizeOthers() + previewCacheInfo.getPdf().getCacheSize()
                           + previewCacheInfo.getImg().getCacheSize();
            }
            cacheContentMap.put("cached_size", cacheSize);

            // The epub type decides whether page count and save date come from the PDF part or the
            // image part of the cache.
            ServiceManager.EpubType epubType = DownloadUtility.getEpubTypeForCachesDB(cacheInfo);
            // PDFタイプの場合はPDF（ダウンロード済みページ情報）を、XMLの場合はイメージ（ダウンロード済みページ情報）を使う
            // 試し読みと正式コンテンツのダウンロード日時で新しい方を使う
            int cachedPages = 0;
            Date date = null;
            // The page count always comes from the regular entry only; the preview can replace
            // only the date.
            if (epubType == ServiceManager.EpubType.PDF) {
                if (cacheInfo.getPdf() != null) {
                    cachedPages = cacheInfo.getPdf().getDlPage();
                    date = cacheInfo.getPdf().getLastSaveDate();
                }
                // The preview date replaces the regular date when the regular date is not after
                // it, so equal dates also take the preview date; if the regular date is null the
                // preview date is ignored.
                if (previewCacheInfo != null
                        && previewCacheInfo.getPdf() != null
                        && previewCacheInfo.getPdf().getLastSaveDate() != null
                        && date != null
                        && !date.after(previewCacheInfo.getPdf().getLastSaveDate())) {
                    // 試し読みのダウンロード日付の方が新しい場合
                    date = previewCacheInfo.getPdf().getLastSaveDate();
                }
            } else {
                if (cacheInfo.getImg() != null) {
                    cachedPages = cacheInfo.getImg().getDlPage();
                    date = cacheInfo.getImg().getLastSaveDate();
                }
                if (previewCacheInfo != null
                        && previewCacheInfo.getImg() != null
                        && previewCacheInfo.getImg().getLastSaveDate() != null
                        && date != null
                        && !date.after(previewCacheInfo.getImg().getLastSaveDate())) {
                    // 試し読みのダウンロード日付の方が新しい場合
                    date = previewCacheInfo.getImg().getLastSaveDate();
                }
            }
            // Zero remains when the chosen part is missing.
            cacheContentMap.put("cached_pages", cachedPages);
            String cachedDate;
            if (date != null) {
                cachedDate = DateUtility.toISO8601String(date);
            } else {
                cachedDate = "";
                // A missing date becomes the epoch so every row has a Date for sorting, and in
                // descending order those rows end up last.
                date = new Date(0);
            }
            cacheContentMap.put("cached_date", cachedDate);
            // A Date object stored only for sorting, separate from the ISO string in cached_date.
            cacheContentMap.put("cached_date_for_sort", date);

            result.add(cacheContentMap);
        }

        if (result.isEmpty()) {
            return result;
        }

        // ソート
        if (param.getSortOrder() == SortOrder.DOWNLOAD_DESCENDING) {
            // Newest download first: comparing right against left reverses Date's natural order;
            // entries lacking a Date compare as equal and keep their relative order, since
            // Collections.sort is stable.
            Collections.sort(result, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                    // ダウンロード日付降順
                    Object leftObj = lhs.get("cached_date_for_sort");
                    Object rightObj = rhs.get("cached_date_for_sort");
                    if (!(leftObj instanceof Date) || !(rightObj instanceof Date)) {
                        return 0;
                    }
                    return ((Date) rightObj).compareTo((Date) leftObj);
                }
            });
        } else {
            // Every other sort order is handled by MetadataUtility on the generic keys of the row.
            MetadataUtility.sortList(result, param);
        }


        // Limit
        result = removeExtraElementFromList(result, param.getLimit());

        return result;
    }

    /**
     * クリッピングのリストを取得する
     *
     * @param param プラン、ソート順などの情報
     * @return Element のキーはオプション名
     * "id"         = クリッピングID
     * "text_main"  = クリッピングname
     * "text_sub"   = 雑誌+号 name
     * "text_extra" = ページ + クリップ日時
     * "segment_no" セグメント番号
     */
    public List<Map<String, Object>> getAllClippingList(GetListParam param) {
        List<Map<String, Object>> list = new ArrayList<>();

        // Rows arrive already sorted and limited by the detail list, so this loop only maps them
        // to display keys.
        List<Map<String, Object>> clippingInfoList = getClippingDetailList(param);
        for(Map<String, Object> clippingInfoMap : clippingInfoList) {
            if (clippingInfoMap == null) {
                continue;
            }
            Map<String, Object> result = new HashMap<>();

            Object clippingId = clippingInfoMap.get("clipping_id");
            if (clippingId instanceof String) {
                result.put("id", clippingId);
            }

            Object poLast = clippingInfoMap.get("po_last");
            Object po = clippingInfoMap.get("po");
            Object saveDate = clippingInfoMap.get("save_date");
            // text_extra is set only when the page total is a Long, the page order an Integer and
            // the save date a String; for example page 12 of 80 gives "(12/80ページ)" followed by the
            // converted date and "クリップ".
            if (poLast instanceof Long && po instanceof Integer && saveDate instanceof String) {
                result.put("text_extra",
                        String.format("(%s/%sページ) %s クリップ", po, poLast, conversionTimeFormatForClipping((String) saveDate)));
            }

            Object name = clippingInfoMap.get("name");
            if (name instanceof String) {
                result.put("text_main", name);
            }

            Object contentName = clippingInfoMap.get("content_name");
            if (contentName instanceof String) {
                result.put("text_sub", contentName);
            }

            Object segmentNo = clippingInfoMap.get("segment_no");
            if (segmentNo instanceof String) {
                result.put("segment_no", segmentNo);
            }

            list.add(result);
        }

        // An empty list is returned as is.
        if (list.isEmpty()) {
            return list;
        }

        // Limit
        return removeExtraElementFromList(list, param.getLimit());
    }

    /**
     * クリッピングのリストを取得する
     *
     * @param param プラン、ソート順などの情報
     * @return Elementのキーはオプション名
     * "key_string"    = プライマリキー
     * "clipping_id"   = クリッピングID
     * "version"       = リビジョン
     * "po_last"       = ページ総数
     * "po"            = ページオーダー
     * "save_date"     = 保存日時
     * "content_id"    = コンテンツID
     * "name"          = クリップアート名
     * "content_name"  = クリップアートのあるコンテンツ名
     * "segment_no"    = セグメントNo.
     * "content_type" = コンテンツタイプ
     */
    public List<Map<String, Object>> getClippingDetailList(GetListParam param) {
        List<Map<String, Object>> list = new ArrayList<>();
        // All stored clippings, keyed by string; null entries are skipped rather than producing
        // empty rows.
        Map<String, ClippingInfo> clippingInfoMap = ClippingManager.getAllClippingInfo();

        for (Map.Entry<String, ClippingInfo> entry : clippingInfoMap.entrySet()) {
            ClippingInfo clippingInfo = entry.getValue();
            if (clippingInfo == null) {
                continue;
            }

            Map<String, Object> info = new HashMap<>();
            info.put("key_string", clippingInfo.getKeyString());
            info.put("clipping_id", clippingInfo.getClippingId());
            info.put("version", clippingInfo.getRevision());
            info.put("po_last", clippingInfo.getTotalPage());
            info.put("po", clippingInfo.getPageOrder());
            Date saveDate = clippingInfo.getSaveDate();
            // A missing save date is stored as "" so the key is always present and always a
            // String.
            if (saveDate != null) {
                info.put("save_date", DateUtility.toISO8601String(saveDate));
            } else {
                info.put("save_date", "");
            }
            info.put("content_id", clippingInfo.getProductId());
            info.put("name", clippingInfo.getDesc1());
            info.put("content_name", clippingInfo.getDesc2());
            info.put("segment_no", clippingInfo.getSegmentNo());
            info.put("content_type", clippingInfo.getContentType());
            list.add(info);
        }

        if (list.isEmpty()) {
            return list;
        }

        // ソート
        MetadataUtility.sortClippingList(list, param);

        // Limit
        return removeExtraElementFromList(list, param.getLimit());
    }

    /**
     * リッチ通知履歴のリストを取得する
     *
     * @return 通知リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getAllRichNotificationList() {
        List<Map<String, Object>> list = new ArrayList<>();

        // Each stored notification becomes one map through the wrapper, in the order the wrapper
        // returns them; no sort or limit is applied.
        List<RichNotificationInfo> rNInfoList = RichNotificationWrapper.getAllRichNotificationList();
        if (!rNInfoList.isEmpty()) {

            for (RichNotificationInfo rNInfo : rNInfoList) {
                Map<String, Object> map = RichNotificationWrapper.convertInfoToMap(rNInfo);
                list.add(map);

            }
        }

        return list;
    }

    /**
     * 新着リストを取得する
     *
     * @param param プラン、ソート順などの情報
     * @return 雑誌リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getAllMagazineList(GetListParam param) {
        // Contents of the requested plan, flagged with favorite and hide state read from the
        // database, then narrowed to latest issues before sorting and the limit.
        List<JsonContentQualifiedInfo> list = getMagazineAllList(param);
        List<Map<String, Object>> listForUI = createMagazineListForUI(list, null, null);
        // Filtering for latest issues happens after flagging, so favorite and hide lookups are
        // also done for rows that are then dropped.
        List<Map<String, Object>> resultList = getLatestList(listForUI);

        // ソート
        MetadataUtility.sortList(resultList, ListGType.MAGAZINE, param.getSortOrderList());

        // Limit
        return removeExtraElementFromList(resultList, param.getLimit());
    }

    /**
     * ムックリストの取得
     *
     * @param param プラン、ソート順などの情報
     * @return リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getAllMookList(GetListParam param) {
        // Keeps only contents whose tab id is "11-01", the same value isMookContent checks, then
        // adds favorite flags and sorts as content rather than as magazines.
        List<JsonContentQualifiedInfo> extractTabIdList = getExtractTabIdList(getMagazineAllList(param), "11-01");
        List<Map<String, Object>> listForUI = createContentListForUI(extractTabIdList);

        // ソート
        MetadataUtility.sortList(listForUI, ListGType.CONTENT, param.getSortOrderList());

        // Limit
        return removeExtraElementFromList(listForUI, param.getLimit());
    }


    /**
     * 指定プランの雑誌リストを取得する
     *
     * @param param プラン、ソート順などの情報
     * @return 雑誌リスト列挙 (JsonContentQualifiedInfo のリスト)
     */
    private List<JsonContentQualifiedInfo> getMagazineAllList(GetListParam param) {

        Timber.d("start getMagazineAllList()");

        // Reads the content list of the given plan restricted to the SUB service selection.
        return QualifiedInfoHolder.forPlan(param.getPlan(), ServiceSelect.SUB).getContentList();
    }

    /**
     * お気に入り雑誌(現行品)リストの取得
     *
     * @param param プラン、ソート順などの情報
     * @return 雑誌リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getFavoriteMagazineList(GetListParam param) {

        // Metadata keyed by series tag id across all services, used to resolve each favorite tag
        // to its content.
        Map<String, JsonContentQualifiedInfo> map = MetadataWrapper.getContentsMapSeriesTagId(ServiceSelect.ALL);
        List<JsonContentQualifiedInfo> tempList = new ArrayList<>();

        // The favorites map is kept so the same data can later be passed to the flag builder
        // without reading the database again.
        Map<String, FavoritesV2> favoritesMap = FavoriteManager.getAllDataMapFromDb(true);
        Set<String> favorites = favoritesMap.keySet();

        // Rows follow the favorites' key set; a favorite whose tag has no current metadata is
        // skipped.
        for (String tag : favorites) {
            JsonContentQualifiedInfo info = map.get(tag);
            if (info == null) {
                continue;
            }

            tempList.add(info);
        }

        // FavoritesV2を渡すと、Mapを作る手間を減らせる。
        List<Map<String, Object>> listForUI = createMagazineListForUI(tempList, favoritesMap, null);

        // ソート
        MetadataUtility.sortList(listForUI, ListGType.MAGAZINE, param.getSortOrderList());

        // Limit
        return removeExtraElementFromList(listForUI, param.getLimit());
    }

    /**
     * 非表示雑誌(現行品)リストの取得
     *
     * @param param プラン、ソート順などの情報
     * @return 雑誌リスト（ElementのキーはまとめたMapに従うこと）
     */
    public List<Map<String, Object>> getHideMagazineList(GetListParam param) {

        // Same flow as the favorite list, but driven by the hidden series tags.
        Map<String, JsonContentQualifiedInfo> map = MetadataWrapper.getContentsMapSeriesTagId(ServiceSelect.ALL);
        List<JsonContentQualifiedInfo> tempList = new ArrayList<>();

        Map<String, Hide> hideMap = HideManager.getAllDataMapFromDb(true);
        Set<String> hides = hideMap.keySet();

        // Hidden tags without current metadata are skipped, so the result can be shorter than the
        // hide table.
        for (String tag : hides) {
            JsonContentQualifiedInfo info = map.get(tag);
            if (info == null) {
                continue;
            }

            tempList.add(info);
        }

        // Hideを渡すと、Mapを作る手間を減らせる。
        List<Map<String, Object>> listForUI = createMagazineListForUI(tempList, null, hideMap);

        // ソート
        MetadataUtility.sortList(listForUI, ListGType.MAGAZINE, param.getSortOrderList());

        // Limit
        return removeExtraElementFromList(listForUI, param.getLimit());
    }

    /**
     * お気に入り、自動ダウンロード、通知、非表示のフラグ付き雑誌リストを作成する
     *
     * @param list            雑誌リスト
     * @param favoritesV2List 現行品お気に入りリスト（nullの場合はDBから取得）
     * @param hideList        非表示リスト（nullの場合はDBから取得）
     * @return お気に入り、自動ダウンロード、通知のフラグ付き雑誌リスト
     * (ElementのキーはJsonQualifiedInfoIds参照)
     */
    private List<Map<String, Object>> createMagazineListForUI(List<JsonContentQualifiedInfo> list, Map<String, FavoritesV2> favoritesV2List, Map<String, Hide> hideList) {
        List<Map<String, Object>> resultList = new ArrayList<>();

        // An empty input returns before either database read.
        if (list.isEmpty()) {
            return resultList;
        }

        // 渡されない場合は取得
        if (favoritesV2List == null) {
            // The favorites and hide maps are read only when the caller did not supply them.
            favoritesV2List = FavoriteManager.getAllDataMapFromDb(true);
        }

        if (hideList == null) {
            hideList = HideManager.getAllDataMapFromDb(true);
        }

        for (JsonContentQualifiedInfo info : list) {
            Map<String, Object> resultMap = new HashMap<>();

            resultMap.put("product_id", info.getProductId());
            resultMap.put("name", info.getMagazine());
            resultMap.put("name_sort", info.getNameSort());
            resultMap.put("latest", info.isLatest());
            resultMap.put("tag", info.getTag());
            resultMap.put("tag_code", info.getTagCode());
            resultMap.put("magazine_id", info.getMagazineId());
            resultMap.put("magazine_name_sort", info.getMagazineNameSort());
            resultMap.put("segment_no", info.getSegmentNo());

            // Every flag key is written as 0 first, so each row carries all five keys even when
            // the series is neither a favorite nor hidden.
            resultMap.put("favorite", 0);
            resultMap.put("notification", 0);
            resultMap.put("auto_dl", 0);
            resultMap.put("display", 0);
            resultMap.put("hide", 0);

            // Both favorites and hides are keyed by the content's tag, which is also exposed as
            // series_tag_id.
            String seriesTagId = info.getTag();
            resultMap.put("series_tag_id", seriesTagId);

            // For a favorite series the stored notification, auto-download and display values
            // replace the default zeros.
            if (favoritesV2List.containsKey(seriesTagId)) {
                FavoritesV2 favoritesV2 = favoritesV2List.get(seriesTagId);

                resultMap.put("favorite", 1); // 0=不使用 1=使用
                resultMap.put("notification", favoritesV2.notification); // 0=不使用 1=使用
                resultMap.put("auto_dl", favoritesV2.autoDl); // 0=不使用 1=使用
                resultMap.put("display", favoritesV2.display); // 0=不使用 1=使用
            }

            // hide is set whenever the tag is a key, while hide_last_save_date is added only when
            // the mapped entry is non-null.
            if (hideList.containsKey(seriesTagId)) {
                resultMap.put("hide", 1); // 0=不使用 1=使用
                Hide hide = hideList.get(seriesTagId);
                if (hide != null) {
                    resultMap.put("hide_last_save_date", hide.lastSaveDate);
                }
            }

            resultList.add(resultMap);
        }

        return resultList;
    }

    /**
     * JsonContentQualifiedInfoのリストからお気に入りフラグ付きの
     * Mapリストに変換する
     *
     * @param list 変換元のjsonContentQualifiedInfoリスト
     * @return 変換先のMapリスト。(ElementのキーはJsonQualifiedInfoIds参照)
     */
    private List<Map<String, Object>> createContentListForUI(List<JsonContentQualifiedInfo> list) {

        // Unlike the magazine builder, only the favorite flag is added, on top of the map produced
        // by Metadata3x.
        List<Map<String, Object>> resultList = new ArrayList<>();

        if (list.isEmpty()) {
            return resultList;
        }

        // 現行品お気に入り取得
        Set<String> favorites = FavoriteManager.getAllTagIdSetFromDb();

        for (JsonContentQualifiedInfo info : list) {
            Map<String, Object> map = Metadata3x.toMap(info);

            if (favorites.contains(info.getTag())) {
                map.put("favorite", 1);
            } else {
                map.put("favorite", 0);
            }

            resultList.add(map);
        }

        return resultList;
    }

    /**
     * 指定されたタブIDのコンテンツのみを抽出する
     *
     * @param list  対象のリスト
     * @param tabId タブID
     * @return 抽出後のリスト
     */
    private List<JsonContentQualifiedInfo> getExtractTabIdList(List<JsonContentQualifiedInfo> list, String tabId) {
        // Calls equals on the given tab id, so contents with a null tab id never match; the tab id
        // argument itself must not be null.
        List<JsonContentQualifiedInfo> resultList = new ArrayList<>();
        for (JsonContentQualifiedInfo info : list) {
            if (tabId.equals(info.getTabId())) {
                resultList.add(info);
            }
        }
        Timber.d("getExtractTabIdList(): %d", resultList.size());
        return resultList;
    }

    /**
     * ビューア向けの単独製品かどうかの確認<br>
     * ProductInfoが取得できる場合はメディアタイプで判定し、
     * 取得できない場合はTabIdで判定する。
     *
     * @param product 単独製品か否か調べたい雑誌
     * @return true …単独製品
     */
    public static boolean isMookContentForViewer(Product product) {
        // When product info is available its media type alone decides: magazine book and manga
        // book are single products; the tab id is checked only when product info is missing.
        boolean isMook = false;
        if (product.isValidProductIdAndSegmentNo()) {
            ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
            if (productInfo != null) {
                MediaType mediaType = productInfo.getMediaType();
                return mediaType == MediaType.MAGAZINE_BOOK || mediaType == MediaType.MANGA_BOOK;
            }
            // Falls back to the tab id of the qualified metadata; an invalid product stays false.
            isMook = isMookContent(product);
        }
        return isMook;
    }

    /**
     * 単独製品かどうかTabIdでの確認<br>
     *
     * @param product 単独製品か否か調べたい雑誌
     * @return true …単独製品
     */
    public static boolean isMookContent(Product product) {
        // An invalid product or one without qualified metadata across all services counts as not a
        // single product.
        if (!product.isValidProductIdAndSegmentNo()) {
            return false;
        }
        JsonContentQualifiedInfo contentInfo = MetadataWrapper.getQualifiedContent(product, ServiceSelect.ALL);
        if (contentInfo != null) {
            boolean result = isMookContent(contentInfo.getTabId());
            Timber.d("isMookContent(%s): contentInfo isMook -> %b", product, result);
            return result;
        }
        return false;
    }


    /**
     * 単独製品かどうかの確認<br>
     *
     * @param tabId TabId
     * @return true …単独製品
     */
    public static boolean isMookContent(String tabId) {
        // Calling equals on the literal makes a null tab id give false instead of throwing.
        return "11-01".equals(tabId);
    }


    /**
     * seriesTagIdが雑誌系かどうかをTabIdで確認する。
     *
     * @param seriesTagId シリーズタグID
     * @return true : 雑誌系
     */
    public static boolean isMagazineSeries(String seriesTagId) {
        // Only the SUB metadata is searched; a tag unknown there gives false.
        Map<String, JsonContentQualifiedInfo> map = MetadataWrapper.getContentsMapSeriesTagId(ServiceSelect.SUB);
        if (map == null) {
            Timber.v("contentQualifiedInfos is null.");
            return false;
        }


        JsonContentQualifiedInfo jsonContentQualifiedInfo = map.get(seriesTagId);
        if (jsonContentQualifiedInfo == null) {
            Timber.v("jsonContentQualifiedInfo is null.");
            return false;
        }

        // Magazine series use tab id "11-00", while single products use "11-01".
        return "11-00".equals(jsonContentQualifiedInfo.getTabId());
    }

    /**
     * プラン名からPlanを返す。空の場合は現在のプランを返す
     *
     * @param planName プラン名
     * @return Plan
     */
    static Plan checkPlan(String planName) {
        // A null or empty name means the SUB account's current plan; any other name is parsed by
        // Plan.fromString.
        if (TextUtils.isEmpty(planName)) {
            return BehaviorManager.getCurrentPlan(AccountType.SUB);
        } else {
            return Plan.fromString(planName);
        }
    }

    /**
     * 引数の List を取得しLimitにあわせて不要な要素を削除した List を返す。
     * ソートが終わった後に実行。
     *
     * @param list  対象の List
     * @param limit 取得する要素数の上限
     * @return 引数の List と同じ要素タイプで、Limit にあわせて不要な要素を削除した List
     */
    public <E> List<E> removeExtraElementFromList(List<E> list, int limit) {
        // A null list becomes a new empty list so callers always get a non-null result.
        Timber.d("removeExtraElementFromList():start");
        if (list == null) {
            return new ArrayList<>();
        }
        int originalSize = list.size();

        // 指定件数分（0も含む）だけ抜き出す。
        if (limit > -1 && limit < originalSize) {
            // subList returns a view backed by the input list, so structural changes to that list
            // afterwards invalidate the returned list.
            List<E> subList = list.subList(0, limit);
            Timber.d("removeExtraElementFromList():list size before=%d, after=%d", originalSize, subList.size());
            return subList;
        } else {
            Timber.d("removeExtraElementFromList():list change none. limit=%d, size=%d", limit, originalSize);
            return list;
        }
    }

    /**
     * productIdからseriesTagIdに変換(UIスレッドでは使わない)<br>
     * メタデータにない場合はProductInfoを緊急取得する
     *
     * @param product 対象の product
     * @return seriesTagId
     */
    public String convertProductIdToSeriesTagIdUrgent(Product product) {
        // Single products have no series tag and yield null; otherwise the SUB metadata tag is
        // used, and failing that product info is downloaded with the urgent call and the tag id is
        // read from ProductsManager.
        if (isMookContent(product)) {
            return null;
        } else {
            JsonContentQualifiedInfo jsonContentQualifiedInfo = MetadataWrapper.getQualifiedContent(product, ServiceSelect.SUB);
            if (jsonContentQualifiedInfo != null) {
                return jsonContentQualifiedInfo.getTag();
            }
            ProductsManager.downloadProductInfoUrgent(product);
            return ProductsManager.getInstance().getTagId(product);
        }
    }

    /**
     * productIdからseriesTagIdに変換
     *
     * @param product 対象の product
     * @return seriesTagId
     */
    public String convertProductIdToSeriesTagId(Product product) {
        String seriesTagId;

        // Unlike the urgent variant, an invalid product returns null before any lookup or
        // download.
        if (!product.isValidProductIdAndSegmentNo()) {
            return null;
        }
        final JsonContentQualifiedInfo jsonContentQualifiedInfo = MetadataWrapper.getQualifiedContent(product, ServiceSelect.SUB);
        if (jsonContentQualifiedInfo != null) {
            // A content found in metadata but tabbed as a single product yields null instead of
            // its tag.
            if(!isMookContent(jsonContentQualifiedInfo.getTabId())) {
                seriesTagId = jsonContentQualifiedInfo.getTag();
            } else {
                seriesTagId = null;
            }
        } else {
            // Without metadata the product info is downloaded with the non-urgent call before
            // reading the tag id.
            ProductsManager.downloadProductInfo(product);
            seriesTagId =  ProductsManager.getInstance().getTagId(product);
        }
        return seriesTagId;
    }



    /**
     * magazineIdからseriesTagIdに変換
     *
     * @param magazineId 対象の magazineId
     * @return seriesTagId マガジンIDに該当するシリーズタグ
     */
    public String convertMagazineIdToSeriesTagId(String magazineId) {
        // Looks the magazine id up in metadata across all services; an unknown id gives null.
        Map<String, JsonContentQualifiedInfo> map = MetadataWrapper.getContentsMapMagazineId(ServiceSelect.ALL);
        JsonContentQualifiedInfo jsonContentQualifiedInfo = map.get(magazineId);
        if (jsonContentQualifiedInfo != null) {
            return jsonContentQualifiedInfo.getTag();
        }
        return null;
    }

    /**
     * productIdからcontentIdに変換
     *
     * @param product 対象の product
     * @return  contentId
     */
    public String convertProductIdToContentId(Product product) {
        // Product info is consulted only when metadata exists but carries no content id; with no
        // metadata the result is null.
        String contentId = null;

        final JsonContentQualifiedInfo jsonContentQualifiedInfo = MetadataWrapper.getQualifiedContent(product, ServiceSelect.ALL);
        if (jsonContentQualifiedInfo != null) {
            contentId = jsonContentQualifiedInfo.getContentId();
            if (TextUtils.isEmpty(contentId)) {
                ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
                if (productInfo != null) {
                    // The product info's structural id stands in for the content id.
                    contentId = productInfo.getStructuralId();
                }
            }
        }

        return contentId;
    }

    /**
     * seriesTagIdからmagazineIdに変換
     *
     * @param seriesTagId 対象の seriesTagId
     * @return magazineId
     */
    public String convertSeriesTagIdToMagazineId(String seriesTagId) {
        // Unknown series tag ids give null.
        Map<String, JsonContentQualifiedInfo> map = MetadataWrapper.getContentsMapSeriesTagId(ServiceSelect.ALL);
        JsonContentQualifiedInfo jsonContentQualifiedInfo = map.get(seriesTagId);
        if (jsonContentQualifiedInfo != null) {
            return jsonContentQualifiedInfo.getMagazineId();
        }
        return null;
    }

    /**
     * 指定コンテンツのcreatorIdを取得する
     *
     * @param productId   対象の productId
     * @param contentType 対象のコンテントタイプ
     * @param segmentNo   対象のセグメントNo
     * @param listener    処理完了時のリスナー
     */
    public void convertProductIdToCreatorId(
            String productId,
            String contentType,
            String segmentNo,
            final CreatorIdListCallback listener) {
        // Any empty argument reports null to the listener at once, before any parsing or lookup.
        if (StringUtility.isNullOrEmpty(productId) || StringUtility.isNullOrEmpty(contentType)
         || StringUtility.isNullOrEmpty(segmentNo)) {
            // invalid value
            listener.onFinished(null);
            return;
        }

        // The content type must be a decimal integer string; anything else makes Integer.parseInt
        // throw NumberFormatException out of this method.
        Product product = new Product(productId, Integer.parseInt(contentType), segmentNo);
        convertProductIdToCreatorId(product, listener);
    }

    /**
     * 指定コンテンツのcreatorIdを取得する
     *
     * @param product     対象の product
     * @param listener    処理完了時のリスナー
     */
    public void convertProductIdToCreatorId(
            final Product product,
            final CreatorIdListCallback listener) {
        // A null product reports null straight away instead of querying product info.
        if (product == null) {
            listener.onFinished(null);
            return;
        }

        // The listener is called from the product info callback; the success flag is not checked,
        // so the outcome depends only on whether product info is null.
        ProductsManager.getInstance().getProductInfo(
                product, false, new ProductsManager.ProductInfoCallback() {
                    @Override
                    public void onFinished(boolean success, ProductInfo productInfo) {
                        List<String> creatorIdList = MetadataManager.this.convertProductIdToCreatorId(product, productInfo);
                        listener.onFinished(creatorIdList);
                    }
                });

    }

    /**
     * 指定コンテンツのcreatorIdを取得する
     *
     * @param product     対象の product
     * @param productInfo product_info
     * @return creatorIdのリスト
     */
    public List<String> convertProductIdToCreatorId(Product product, ProductInfo productInfo) {
        // Returns null when product info or the content entry for this content code is missing,
        // but an empty list when the content has no creators, so callers can tell the cases apart.
        if (productInfo == null) {
            return null;
        }

        ProductInfo.ContentInfo content = productInfo.getContentInfo().get(product.getContentCode());
        if (content == null) {
            return null;
        }

        List<String> resultList = new ArrayList<>();

        List<ProductInfo.Creators> creatorsList = content.getCreators();
        if (creatorsList == null) {
            return resultList;
        }
        // Creators with a null or empty id are skipped; the remaining ids keep their stored order.
        for (ProductInfo.Creators creators : creatorsList) {
            String id = creators.getCreatorId();
            if (StringUtility.isNullOrEmpty(id)) {
                continue;
            }
            resultList.add(id);
        }

        return resultList;
    }

    /**
     * seriesTagIdリストを受け取り、TagDBよりタグ名を取得する.
     *
     * @param seriesTagIdList シリーズタグIDのリスト
     * @param priority        TagDB取得優先度
     * @return シリーズ情報
     */
    public List<Map<String, String>> getSeriesTagIdListFromTagDb(final List<String> seriesTagIdList, CoaDb.Priority priority) {
        // Returns null, not an empty list, when no ids are given.
        if (CollectionUtility.isEmpty(seriesTagIdList)) {
            Timber.d("seriesTagIdList is empty.");
            return null;
        }

        // Callbacks may finish on other threads, so results go into a synchronized list; rows
        // appear in callback completion order, not input order.
        final List<Map<String, String>> finalList = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        // The latch counts one per id, and every callback path counts down exactly once; a path
        // that skipped countDown would leave await blocked for good.
        final CountDownLatch latch = new CountDownLatch(seriesTagIdList.size());

        // Duplicate ids are queried separately and can produce duplicate rows.
        for (final String seriesTagId : seriesTagIdList) {
            CoaDbTagDb coaDbTagDbSeries = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, seriesTagId);
            coaDbTagDbSeries.setPriority(priority);
            coaDbTagDbSeries.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                @Override
                public void onFinished(CoaDbNameFormatV2 value, boolean isCache) {
                    // Missing values or names drop the id silently, so the result can be shorter
                    // than the input.
                    if (value == null) {
                        latch.countDown();
                        return;
                    }
                    final String name = value.getName();
                    if (StringUtility.isNullOrEmpty(name)) {
                        latch.countDown();
                        return;
                    }

                    Map<String, String> map = new HashMap<>();
                    map.put("id", seriesTagId);
                    map.put("name", name);
                    finalList.add(map);

                    latch.countDown();
                }
            });
        }

        try {
            // Blocks the calling thread until every lookup has reported; on interruption the rows
            // collected so far are returned.
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception.");
        }

        return finalList;
    }


    /**
     * genreTagIdリストを受け取り、TagDBより上位ジャンル名を取得する.
     *
     * @param genreTagIdList ジャンルタグIDのリスト
     * @param priority       TagDB取得優先度
     * @return ジャンル名リスト
     */
    public List<Map<String, String>> getBigGenreListFromTagDb(final List<String> genreTagIdList, CoaDb.Priority priority) {
        // Same pattern as the series lookup, but asks for the big genre and also requires a tag
        // code before a row is added.
        if (CollectionUtility.isEmpty(genreTagIdList)) {
            Timber.d("genreIdList is empty.");
            return null;
        }

        final List<Map<String, String>> finalList = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        final CountDownLatch latch = new CountDownLatch(genreTagIdList.size());

        for (final String genreTagId : genreTagIdList) {
            CoaDbTagDb coaDbTagDbBigGenre = new CoaDbTagDb(CoaDbTagDb.ValueType.BIG_GENRE, genreTagId);
            coaDbTagDbBigGenre.setPriority(priority);
            coaDbTagDbBigGenre.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                @Override
                public void onFinished(CoaDbNameFormatV2 value, boolean isCache) {
                    if (value == null) {
                        latch.countDown();
                        return;
                    }
                    final String name = value.getName();
                    if (StringUtility.isNullOrEmpty(name)) {
                        latch.countDown();
                        return;
                    }
                    final String tagCode = value.getTagCode();
                    if (StringUtility.isNullOrEmpty(tagCode)) {
                        latch.countDown();
                        return;
                    }

                    Map<String, String> map = new HashMap<>();
                    map.put("id", genreTagId);
                    map.put("name", name);
                    // The tag code is required here, so genres without one are left out of the
                    // result.
                    map.put("tag_code", tagCode);
                    finalList.add(map);

                    latch.countDown();
                }
            });
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception.");
        }

        return finalList;
    }


    /**
     * TagIdリストを受け取り、TagDBより作家名を取得する
     *
     * @param creatorIdList 作家IDのリスト
     * @param priority      TagDB取得優先度
     * @param isCacheDir    更新チェックを行うかどうか
     * @return 作家情報
     */
    public List<Map<String, String>> getCreatorIdListFromTagDb(final List<String> creatorIdList, CoaDb.Priority priority,
                                                               boolean isCacheDir) {
        // Same latch pattern as the genre lookup, with the update-check setting passed to each
        // TagDB query.
        if (CollectionUtility.isEmpty(creatorIdList)) {
            Timber.d("creatorIdList is empty.");
            return null;
        }

        final List<Map<String, String>> finalList = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        final CountDownLatch latch = new CountDownLatch(creatorIdList.size());

        for (final String creatorId : creatorIdList) {
            CoaDbTagDb coaDbTagDbCreator = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, creatorId);
            coaDbTagDbCreator.setPriority(priority);
            // The isCacheDir flag is handed to the TagDB query as its update-check setting.
            coaDbTagDbCreator.setCheckUpdate(isCacheDir);
            coaDbTagDbCreator.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                @Override
                public void onFinished(CoaDbNameFormatV2 value, boolean isCache) {
                    if (value == null) {
                        latch.countDown();
                        return;
                    }
                    final String name = value.getName();
                    if (StringUtility.isNullOrEmpty(name)) {
                        latch.countDown();
                        return;
                    }
                    final String tagCode = value.getTagCode();
                    if (StringUtility.isNullOrEmpty(tagCode)) {
                        latch.countDown();
                        return;
                    }

                    Map<String, String> map = new HashMap<>();
                    map.put("id", creatorId);
                    map.put("name", name);
                    map.put("tag_code", tagCode);
                    finalList.add(map);

                    latch.countDown();
                }
            });
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception.");
        }

        return finalList;
    }

    /**
     * TagIdリストを受け取り、TagDBより出版社名を取得する
     *
     * @param publisherIdList 出版社IDのリスト
     * @param priority        TagDB取得優先度
     * @return 出版社情報
     */
    public List<Map<String, String>> getPublisherIdListFromTagDb(final List<String> publisherIdList, CoaDb.Priority priority) {
        // Same latch pattern as the creator lookup, but rows store the id under "publisher_id"
        // instead of "id".
        if (CollectionUtility.isEmpty(publisherIdList)) {
            Timber.d("publisherIdList is empty.");
            return null;
        }

        final List<Map<String, String>> finalList = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        final CountDownLatch latch = new CountDownLatch(publisherIdList.size());

        for (final String publisherId : publisherIdList) {
            CoaDbTagDb coaDbTagDbCreator = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, publisherId);
            coaDbTagDbCreator.setPriority(priority);
            coaDbTagDbCreator.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                @Override
                public void onFinished(CoaDbNameFormatV2 value, boolean isCache) {
                    if (value == null) {
                        latch.countDown();
                        return;
                    }
                    final String name = value.getName();
                    if (StringUtility.isNullOrEmpty(name)) {
                        latch.countDown();
                        return;
                    }
                    final String tagCode = value.getTagCode();
                    if (StringUtility.isNullOrEmpty(tagCode)) {
                        latch.countDown();
                        return;
                    }

                    Map<String, String> map = new HashMap<>();
                    // Callers must read this key, not "id", for the publisher's identifier.
                    map.put("publisher_id", publisherId);
                    map.put("name", name);
                    map.put("tag_code", tagCode);
                    finalList.add(map);

                    latch.countDown();
                }
            });
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception.");
        }

        return finalList;
    }

    /**
     * 親ジャンルのnameを取得する.
     *
     * @param genreId 親ジャンルのid
     * @return 親ジャンルのname
     */
    public String getParentGenreName(String genreId) {
        // Returns the genre's name from metadata, or null when the id is unknown.
        JsonQualifiedInfoMagazineGenreItem jsonQualifiedInfoMagazineGenreItem = MetadataWrapper.getGenre(genreId);
        if (jsonQualifiedInfoMagazineGenreItem == null) {
            return null;
        } else {
            return jsonQualifiedInfoMagazineGenreItem.mName;
        }
    }

    /**
     * Delivers a list of row maps when an asynchronous list request completes.
     */
    public interface ListCallback {
        void onFinished(List<Map<String, Object>> contentList);
    }

    /**
     * Delivers tag entries when an asynchronous tag query completes.
     */
    public interface TagListCallback {
        void onFinished(List<TagEntry> qualifiedInfo);
    }

    /**
     * Delivers one tag id when an asynchronous conversion completes.
     */
    public interface TagIdCallback {
        void onFinished(String tagId);
    }

    /**
     * Receives null for invalid input, a null product or missing product info or content entry,
     * and an empty list when the content lists no creators.
     */
    public interface CreatorIdListCallback {
        void onFinished(List<String> creatorIdList);
    }

    /**
     * Delivers creator rows together with an isCategory flag.
     */
    public interface CreatorInfoListCallback {
        void onFinished(List<Map<String, String>> list, boolean isCategory);
    }

    /**
     * Delivers genre rows together with an isCategory flag.
     */
    public interface GenreInfoListCallback {
        void onFinished(List<Map<String, String>> list, boolean isCategory);

    }

    /**
     * シリーズタグIDからタグ名を取得する
     *
     * @param seriesTagId シリーズタグID
     * @param priority    TagDB取得優先度
     * @return タグ名
     */
    String getSeriesTagName(String seriesTagId, CoaDb.Priority priority) {
        // A one-element array carries the result out of the anonymous callback, which can only
        // capture effectively final locals; a null or empty id skips the lookup and returns null.
        final String[] tagName = new String[1];

        if (!TextUtils.isEmpty(seriesTagId)) {
            // One count for one query; await below blocks until the callback has stored the name.
            final CountDownLatch doneLatch = new CountDownLatch(1);

            CoaDbTagDb tagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, seriesTagId);
            tagDb.setPriority(priority);

            tagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                @Override
                public void onFinished(CoaDbNameFormatV2 value, boolean isCache) {
                    if (value == null) {
                        tagName[0] = null;
                    } else {
                        tagName[0] = value.getName();
                    }
                    doneLatch.countDown();
                }
            });

            try {
                // On interruption the method returns whatever the array holds, which is null if
                // the callback has not run yet.
                doneLatch.await();
            } catch (InterruptedException e) {
                Timber.d(e, "doneLatch error.");
            }
        }

        return tagName[0];
    }

    /**
     * 構成単品の価格一覧の取得.
     *
     * @param product     対象の product
     * @param productInfo product_info（取得済である前提）
     * @return 構成単品の価格一覧
     */
    public List<String> getPriceList(Product product, ProductInfo productInfo) {
        // Every missing piece yields an empty list rather than null, unlike the creator lookup.
        Timber.d("product=%s, productInfo=%s", product, productInfo);

        List<String> resultList = new ArrayList<>();

        if (productInfo == null) {
            return resultList;
        }

        // Entries are keyed by the product's content code, so a product info without that code
        // gives an empty list.
        ProductInfo.ContentInfo content = productInfo.getContentInfo().get(product.getContentCode());
        if (content == null) {
            return resultList;
        }

        List<ProductInfo.Prices> priceItems = content.getPrices();
        if (priceItems == null) {
            return resultList;
        }

        // Prices are kept as the strings given, in stored order, skipping null or empty ones.
        for (ProductInfo.Prices priceItem : priceItems) {
            String price = priceItem.getPrice();
            if (StringUtility.isNullOrEmpty(price)) {
                continue;
            }

            resultList.add(price);
        }

        Timber.d("resultList=%s", resultList);

        return resultList;
    }

    /**
     * ジャンルリストを取得する.
     *
     * @param genreTagId ジャンルのid
     * @return ジャンルリスト
     */
    public List<Map<String, Object>> getGenreList(String genreTagId) {
        // Delegates to GenreUtility's list for the top screen for the given genre id.
        return GenreUtility.getGenreListForTop(genreTagId);
    }

}
