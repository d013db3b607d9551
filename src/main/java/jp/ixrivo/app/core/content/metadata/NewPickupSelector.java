/*
 * Builds the new pickup list for the SUB service and caches it per plan in shared preferences.
 * getNewPickupList first tries the cached result, which is reused only when it was saved with the
 * same limit. Otherwise selectNewPickupList filters the qualified-info pickup candidates by
 * reading history, genre and hidden series tags. fixNewPickupList then picks from the survivors
 * with a time-based seed, trims them to the limit, gives each entry one or two columns and saves
 * the outcome on a background thread. removeMemoryAndSharedPreferences drops both the in-memory
 * and the saved result so the next call rebuilds.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelected;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedGenre;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedGenreItem;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.NumberUtility;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

public class NewPickupSelector {

    /** 対象のタグID */
    private static final String PICKUP_TAG_ID = "c4cb3ce920c864c8010f389ea361484ff7d6846d0ae06eca1f49aa7fc44be682";

    /**
     * Unseeded generator used only for column widths, separate from the time-derived seed that
     * decides which candidates are picked.
     */
    private static final Random RANDOM_COLUMN_COUNT = new Random();

    private NewPickupSelector() {
    }

    /**
     * new pickupのタグIDかどうかを返す
     *
     * @param id タグID
     * @return new pickupのタグIDの場合はtrue/それ以外はfalse
     */
    public static boolean isNewPickupTagId(String id) {
        return TextUtils.equals(id, PICKUP_TAG_ID);
    }

    /**
     * Returns one map per entry, built by JsonNewPickupResult.toMapForTop; a negative limit, or
     * one not below the candidate count, keeps every picked candidate (see limitList).
     */
    public static List<Map<String, Object>> getNewPickupList(int limit) {
        // もし、前回取得分でlimitが違えば再度取得する
        List<Map<String, Object>> result = loadNewPickupResultFromSharedPreferences(limit);
        // When the cache yields nothing usable the list is rebuilt, which reads the databases and
        // metadata again and, unless no candidate is picked, overwrites the cache.
        if (CollectionUtility.isEmpty(result)) {
            List<JsonQualifiedInfoIds> selectList = selectNewPickupList();
            result = fixNewPickupList(selectList, limit);
        }

        Timber.d("result list [%s]", result);
        return result;
    }

    /**
     * Clears the in-memory result held under the pickup tag id and the saved result for the
     * current SUB plan, so the next getNewPickupList call selects anew.
     */
    public static synchronized void removeMemoryAndSharedPreferences() {
        QualifiedInfoHolder.removeLastGetListResultByTagId(PICKUP_TAG_ID);

        QualifiedInfoSharedPreferences qualifiedInfoSharedPreferences = QualifiedInfoSharedPreferences
                .forPlan(BehaviorManager.getCurrentPlan(AccountType.SUB), ServiceSelect.SUB);
        qualifiedInfoSharedPreferences.removeNewPickupResult();
    }

    /**
     * Returns null rather than an empty list on any miss: no stored limit, a stored limit
     * different from argLimit (for example stored 10, asked 20), or no stored data.
     */
    private static List<Map<String, Object>> loadNewPickupResultFromSharedPreferences(int argLimit) {
        QualifiedInfoSharedPreferences qualifiedInfoSharedPreferences = QualifiedInfoSharedPreferences
                .forPlan(BehaviorManager.getCurrentPlan(AccountType.SUB), ServiceSelect.SUB);

        Integer sharedPreferencesLimit = qualifiedInfoSharedPreferences.loadNewPickupResultLimit();
        if (sharedPreferencesLimit == null || argLimit != sharedPreferencesLimit) {
            Timber.d("limit is different [args-limit=%d, shared-limit=%d]", argLimit, sharedPreferencesLimit);
            return null;
        }
        List<JsonNewPickupResult> list = qualifiedInfoSharedPreferences.loadNewPickupResultData();
        if (list == null) {
            Timber.d("not data");
            return null;
        }
        // Uses the same toMapForTop as a fresh build, so cached and fresh results have the same
        // shape.
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonNewPickupResult item : list) {
            result.add(item.toMapForTop());
        }
        Timber.d("data size=%d", result.size());
        return result;
    }

    /**
     * Candidates pass four checks in order: a non-null id, no reading history for that id, a genre
     * match against the target genres, and a series tag that is not hidden; survivors keep the
     * source order.
     */
    private static List<JsonQualifiedInfoIds> selectNewPickupList() {
        List<JsonQualifiedInfoIds> selectList = new ArrayList<>();
        List<JsonQualifiedInfoIds> sourceList = MetadataWrapper.getQualifiedInfoNewPickupList(ServiceSelect.SUB);
        Timber.d("qualifiedInfoNewPickupList size=%d", sourceList.size());

        // 対象ジャンルと非表示タグを取得する
        NewPickupSelector.TargetGenreIds targetGenreIds = decideGenreIds();
        // Loaded once before the loop, so each candidate is checked against an in-memory set
        // rather than the database.
        Set<String> tagIds = HideManager.getAllTagIdSetFromDb();
        Timber.d("hideDb size=%d", tagIds.size());

        // 閲覧履歴情報の取得
        Set<String> readingHistorys = getReadingHistory();

        // 選別する
        for (JsonQualifiedInfoIds info : sourceList) {
            if (info.getId() == null) {
                Timber.d("id is null");
                continue;
            }

            // Product pairs the id with its segment number and is needed only to resolve the
            // series tag id for the hide check below.
            Product product = new Product(info.getId(), info.getSegmentNo());
            // [1.閲覧履歴一致分はカット]
            if (readingHistorys.contains(info.getId())) {
                Timber.d("hit reading history [id=%s]", info.getId());
                continue;
            }
            // [2.ジャンル一致]
            if (!isPersonalizeGenreMatch(targetGenreIds, info)) {
                continue;
            }
            // [3.HIDE一致分はカット]
            String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
            if (tagIds.contains(seriesTagId)) {
                Timber.d("hit hide [id=%s, seriesTagId=%s]", info.getId(), seriesTagId);
                continue;
            }
            // [-1.ここで選別が終わったので選択リストに入れる]
            selectList.add(info);
        }
        Timber.d("select size=%d", selectList.size());
        return selectList;
    }

    /**
     * Returns an empty list without saving when nothing is picked, so such a result is never
     * cached and the next call selects again.
     */
    private static List<Map<String, Object>> fixNewPickupList(List<JsonQualifiedInfoIds> list, int argLimit) {
        final long millis = System.currentTimeMillis();
        Timber.d("millis = %d.", millis);

        // The seed is taken from the current time in milliseconds through
        // NumberUtility.getLowerInt and multiplied by 10, so it depends on when the call is made.
        final long seed = NumberUtility.getLowerInt(millis, 8) * 10L;
        Timber.d("seed = %d.", seed);

        List<JsonQualifiedInfoIds> pickup = CollectionUtility.getRandomElement(list, seed);
        if (CollectionUtility.isEmpty(pickup)) {
            Timber.d("pickup empty.");
            return Collections.emptyList();
        }

        List<Map<String, Object>> rtnList = new ArrayList<>();
        List<JsonNewPickupResult> resultList = new ArrayList<>();
        // Holds 2 while the previous entry has opened a two-column pair that the current entry
        // must close, and null otherwise.
        Integer columnCounterTop = null;

        // The candidates returned by getRandomElement for that seed are trimmed to argLimit before
        // columns are assigned.
        Iterator<JsonQualifiedInfoIds> iterator = limitList(pickup, argLimit).iterator();
        while (iterator.hasNext()) {
            JsonQualifiedInfoIds info = iterator.next();
            int columnCount = 1;
            // 最後以外は1列か2列をランダムに選び、2列は次の要素と組にする/最後は組の相手でなければ1列にする
            if (iterator.hasNext()) {
                // Example with four entries: if A draws 2 it opens a pair and B takes 2 without
                // drawing; C draws again; D, the last, closes C's pair with 2 if C drew 2 and
                // otherwise gets 1. Two-column entries therefore always come in adjacent pairs.
                if (columnCounterTop == null) {
                    columnCount = RANDOM_COLUMN_COUNT.nextInt(2) + 1;
                    if (columnCount == 2) {
                        columnCounterTop = columnCount;
                    }
                } else {
                    columnCount = columnCounterTop;
                    columnCounterTop = null;
                }
            } else {
                // The last entry never draws and never opens a pair; it only inherits 2 when the
                // entry before it opened one.
                columnCount = 1;
                if (!CollectionUtility.isEmpty(resultList) && columnCounterTop != null) {
                    columnCount = columnCounterTop;
                    columnCounterTop = null;
                }
            }
            JsonNewPickupResult result = new JsonNewPickupResult(info, columnCount);
            resultList.add(result);
            rtnList.add(result.toMapForTop());
        }

        // Entries are saved together with argLimit, so a later call with the same limit can reuse
        // them from shared preferences.
        saveResult(resultList, argLimit);
        return rtnList;
    }

    /**
     * The write runs on a new single-thread executor, so it may not have finished when this method
     * returns, and a getNewPickupList call made right after can still miss the cache and rebuild.
     */
    private static void saveResult(List<JsonNewPickupResult> resultList, final int limit) {
        // 別スレッドで保存する
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                QualifiedInfoSharedPreferences qualifiedInfoSharedPreferences = QualifiedInfoSharedPreferences
                        .forPlan(BehaviorManager.getCurrentPlan(AccountType.SUB), ServiceSelect.SUB);
                qualifiedInfoSharedPreferences.saveNewPickUpResult(resultList, limit);
            }
        });
        // shutdown accepts no further tasks but lets the already submitted save run to completion.
        executor.shutdown();
    }

    /**
     * Collects the ids to exclude: segment ids for article histories and product ids otherwise, so
     * both kinds can be compared with a candidate's getId.
     */
    private static Set<String> getReadingHistory() {
        Timber.d("start");
        Set<String> result = new HashSet<>();
        List<ReadingHistoriesV2> list = ReadingHistoryManager.getAllReadingHistoryFromDb(-1);
        for (ReadingHistoriesV2 readingHistory : list) {
            if (readingHistory.isArticle) {
                result.add(readingHistory.productSegmentId);
            } else {
                result.add(readingHistory.productId);
            }
        }
        Timber.d("end size=%d", result.size());
        return result;
    }

    /**
     * Favorite-derived ids go into the sub-genre set only, so they widen matching for PRODUCT_ID
     * candidates but not for PRODUCT_SEGMENT_ID ones.
     */
    private static NewPickupSelector.TargetGenreIds decideGenreIds() {
        // パーソナライズのジャンルにお気に入りの小ジャンルを足す
        NewPickupSelector.TargetGenreIds personalizeGenreIds = fetchPersonalizeGenres();
        Set<String> favoriteGenreIds = fetchFavoriteGenreId();
        if (!CollectionUtility.isEmpty(favoriteGenreIds)) {
            personalizeGenreIds.mSubGenreIds.addAll(favoriteGenreIds);
        }
        return personalizeGenreIds;
    }

    /**
     * Puts a genre id into mGenreIds for tag code 1A33 or into mSubGenreIds for 1A34; any other
     * code is ignored.
     */
    private static void addTargetGenre(TargetGenreIds ids, String type, String genreId) {
        if (TextUtils.equals(type, "1A33")) {
            ids.mGenreIds.add(genreId);
        } else if (TextUtils.equals(type, "1A34")) {
            ids.mSubGenreIds.add(genreId);
        }
    }

    /**
     * Selections are read for the MAIN account while the genre catalogue comes from the SUB
     * service; with no selection both sets stay empty, so only favorites can make candidates
     * match.
     */
    private static NewPickupSelector.TargetGenreIds fetchPersonalizeGenres() {
        NewPickupSelector.TargetGenreIds ids = new NewPickupSelector.TargetGenreIds();
        PersonalizeSelected personalizeSelected = PersonalizeSelectedHolder
                .getInstance(SessionManager.getInstance().getAccountId(AccountType.MAIN)).get();
        if (personalizeSelected == null || CollectionUtility.isEmpty(personalizeSelected.getIds())) {
            Timber.d("not personalize");
            return ids;
        }
        List<JsonQualifiedInfoMagazineGenre> magazineGenreList =
                MetadataWrapper.getMagazineGenreList(ServiceSelect.SUB);

        // Each selected genre adds itself, then its children: those stored with the selection when
        // present, otherwise the children of the catalogue genre with the same tag id.
        for (PersonalizeSelectedGenre selectedGenre : personalizeSelected.getIds()) {
            // ジャンルのチェック
            addTargetGenre(ids, selectedGenre.getTagCode(), selectedGenre.getTagId());
            // 子ジャンルがあればそれを取る
            if (!CollectionUtility.isEmpty(selectedGenre.getChildIds())) {
                for (PersonalizeSelectedGenreItem genreItem : selectedGenre.getChildIds()) {
                    addTargetGenre(ids, genreItem.getTagCode(), genreItem.getTagId());
                }
            } else {
                // もし子供ジャンルが無ければ元からとってこなければならない
                for (JsonQualifiedInfoMagazineGenre magazineGenre : magazineGenreList) {
                    if (TextUtils.equals(magazineGenre.getTagId(), selectedGenre.getTagId())) {
                        if (!CollectionUtility.isEmpty(magazineGenre.getChildIds())) {
                            for (JsonQualifiedInfoMagazineGenreItem child : magazineGenre.getChildIds()) {
                                addTargetGenre(ids, child.getTagCode(), child.getTagId());
                            }
                        }
                        // Stops at the first catalogue genre with a matching tag id; a selection
                        // with no catalogue match adds only itself.
                        break;
                    }
                }
            }
        }
        Timber.d("personalize genre size=%d/subgenre size=%d", ids.mGenreIds.size(), ids.mSubGenreIds.size());
        return ids;
    }

    /**
     * Looks up each favorite series tag id in the content map and gathers that entry's 1A34 genre
     * ids; tags missing from the map or without genres contribute nothing.
     */
    private static Set<String> fetchFavoriteGenreId() {
        Set<String> tagIds = FavoriteManager.getAllTagIdSetFromDb();
        if (CollectionUtility.isEmpty(tagIds)) {
            Timber.d("not favorite.");
            return Collections.emptySet();
        }
        Map<String, JsonContentQualifiedInfo> map = MetadataWrapper.getContentsMapSeriesTagId(ServiceSelect.SUB);
        Set<String> resultSet = new HashSet<>();
        for (String tagId : tagIds) {
            if (!map.containsKey(tagId)) {
                continue;
            }
            // 該当するものがあれば取得して小ジャンルを足す
            JsonContentQualifiedInfo info = map.get(tagId);
            if (info == null || CollectionUtility.isEmpty(info.getGenreIds())) {
                continue;
            }

            for (JsonQualifiedInfoMagazineGenreItem genreItem : info.getGenreIds()) {
                if (TextUtils.equals(genreItem.getTagCode(), "1A34")) {
                    resultSet.add(genreItem.getTagId());
                }
            }
        }
        Timber.d("favorite genre size=%d", tagIds.size());

        return resultSet;
    }

    /**
     * A PRODUCT_ID candidate matches when any of its 1A34 genres is in mSubGenreIds, a
     * PRODUCT_SEGMENT_ID candidate when any 1A33 genre is in mGenreIds; other types and candidates
     * without genres never match.
     */
    private static boolean isPersonalizeGenreMatch(TargetGenreIds ids, JsonQualifiedInfoIds info) {
        boolean result = false;

        final List<JsonQualifiedInfoMagazineGenreItem> genreIDs = info.getGenreIds();
        if (CollectionUtility.isEmpty(genreIDs)) {
            return false;
        }

        if (TextUtils.equals(info.getType(), JsonQualifiedInfoIds.Type.PRODUCT_ID.toString())) {
            // 商品の場合は小ジャンルと一致する
            for (JsonQualifiedInfoMagazineGenreItem genre : genreIDs) {
                if (TextUtils.equals(genre.getTagCode(), "1A34") && ids.mSubGenreIds.contains(genre.getTagId())) {
                    result = true;
                }
            }

        } else if (TextUtils.equals(info.getType(), JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID.toString())) {
            // 記事の場合は大ジャンルと一致する
            for (JsonQualifiedInfoMagazineGenreItem genre : genreIDs) {
                if (TextUtils.equals(genre.getTagCode(), "1A33") && ids.mGenreIds.contains(genre.getTagId())) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Any negative limit, or one not below the size, returns the list itself; otherwise a subList
     * view of the first limit elements, so limit 3 on 5 elements keeps the first 3 and limit 0
     * keeps none.
     */
    private static <T> List<T> limitList(List<T> list, int limit) {
        if (limit > -1 && limit < list.size()) {
            return list.subList(0, limit);
        } else {
            return list;
        }
    }

    /**
     * Two genre-id sets filled by addTargetGenre and decideGenreIds and read by
     * isPersonalizeGenreMatch; the outer class reads and adds to the private sets directly.
     */
    static class TargetGenreIds {
        private final Set<String> mGenreIds = new HashSet<>();
        private final Set<String> mSubGenreIds = new HashSet<>();
    }
}
