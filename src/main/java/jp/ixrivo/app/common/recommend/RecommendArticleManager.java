/*
 * Picks up to three recommended-article records from a work table, gives each a genre tag through
 * a genre API and the tag DB, and builds display maps of related articles for each recommendation
 * slot. The background entry points queue their work on one shared single-thread executor, so jobs
 * run in submission order and never overlap. updateRecommend sorts work records into move, save
 * and delete lists without holding a lock, then applies all three lists in one transaction that
 * locks both tables. randomArticleList runs on the caller's thread, reads the slot's record under
 * a read lock, and blocks until the tag DB answers.
 */
package jp.ixrivo.app.common.recommend;

import android.database.SQLException;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.NumberUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.RecommendArticle;
import jp.ixrivo.app.common.util.database.RecommendArticleTemp;
import jp.ixrivo.app.common.util.database.RecommendArticleTemp_Table;
import jp.ixrivo.app.common.util.database.RecommendArticle_Table;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbTagDb;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbNameFormatV2;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Holds no instance fields; the only shared state is the static executor, so every job from any
 * caller goes through the same queue.
 */
public class RecommendArticleManager {

    /**
     * レスポンスで取れた記事をDBに保存する件数
     * このサイズ以下の数だけDBに保存される
     */
    private static final int LIMIT_RECOMMEND_RECORD = 3;

    /**
     * レスポンスで取れた記事のレコード数
     * マイコンテンツに表示される最大数になる
     */
    private static final int LIMIT_LIST = 10;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static RecommendArticleManager sInstance;
    /**
     * A single worker thread runs queued jobs one at a time, in the order they were submitted.
     */
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static synchronized RecommendArticleManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (sInstance == null) {
            sInstance = new RecommendArticleManager();
        }
        return sInstance;
    }

    /**
     * タグDBからデータ取得
     *
     * @param tagId        タグID
     * @param checkUpdate  タグDBのチェック更新フラグ
     * @param priorityType タグDBの優先度
     * @return データ
     */
    private ResultTagDb getArticleListFromTagDb(String tagId, boolean checkUpdate, CoaDb.Priority priorityType) {
        Timber.d("start.");

        // Turns the tag DB's callback API into a blocking call: onFinished counts the latch down
        // once, and the calling thread waits on it.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The callback thread fills this holder and the caller reads it after await;
        // CountDownLatch guarantees the writes are visible to the caller.
        final ResultTagDb resultTagDb = new ResultTagDb();

        CoaDbTagDb tagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, tagId);
        // Background jobs pass true to force an update check; randomArticleList passes false and
        // reads whatever the tag DB returns.
        tagDb.setCheckUpdate(checkUpdate);
        tagDb.setPriority(priorityType);
        tagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
            @Override
            public void onFinished(CoaDbNameFormatV2 mData, boolean isUpdate) {
                resultTagDb.mData = mData;
                resultTagDb.mIsUpdate = isUpdate;
                Timber.d("isUpdate =%b.", isUpdate);
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // If interrupted, the holder is returned as it stands, so mData may still be null and
            // mIsUpdate false.
            Timber.e(e, "Failed to await.");
        }

        Timber.d("end.");
        return resultTagDb;
    }

    /**
     * 記事リストの取得
     * @param type おすすめ記事レコード型
     * @return 記事リスト
     */
    public List<Map<String, Object>> randomArticleList(RecommendArticleType type) {
        Timber.d("start. tagId=%s.", type.getTagId());

        // Every early exit returns this same empty list, so callers never receive null.
        final List<Map<String, Object>> resultMapList = new ArrayList<>();

        // 対象おすすめ記事レコードを取得
        RecommendArticle recommend = getRecommend(type);
        // The record comes from the slot's position in the newest-first recommend table;
        // type.getTagId() is only logged, and the tag actually queried is the record's own tagId.
        if ((recommend == null) || TextUtils.isEmpty(recommend.tagId)) {
            return resultMapList;
        }

        // タグDBからデータ取得
        String tagId = recommend.tagId;
        // This runs on the caller's thread and blocks until the tag DB callback fires.
        ResultTagDb result = getArticleListFromTagDb(tagId, false, CoaDb.Priority.HIGH);
        CoaDbNameFormatV2 articleListFromTagDb = result.mData;

        if (articleListFromTagDb == null) {
            Timber.w("articleListFromTagDb is null.");
            return resultMapList;
        }

        CoaDbNameFormatV2.Value value = articleListFromTagDb.getValue();
        if (value == null) {
            Timber.w("value is null.");
            return resultMapList;
        }

        List<CoaDbNameFormatV2.Value.Ids> ids = value.getIds();
        if (ids == null) {
            Timber.w("ids is null.");
            return resultMapList;
        }

        // Keyed by product ID, whereas tag DB entries carry product-segment IDs; each entry is
        // converted before lookup.
        Map<String, JsonContentQualifiedInfo> productKeyMap = MetadataWrapper.getProductIdMap(ServiceSelect.SUB);
        if (CollectionUtility.isEmpty(productKeyMap)) {
            Timber.w("productKeyMap is empty.");
            return resultMapList;
        }
        // Articles whose metadata tag is in this set are skipped, so hidden products never appear
        // in the list.
        Set<String> blockingProduct = HideManager.getAllTagIdSetFromDb();

        long millis = System.currentTimeMillis();
        Timber.d("millis = %d.", millis);
        // 現在時刻の下位桁と表示順からシードを作る
        long seed = (NumberUtility.getLowerInt(millis, 8) * 10L) + type.getOrder();
        Timber.d("seed = %d.", seed);
        // Which articles fill the list depends on this order, since the loop keeps the first
        // qualifying entries, up to LIMIT_LIST.
        List<CoaDbNameFormatV2.Value.Ids> randomIds = CollectionUtility.getRandomElement(ids, seed);
        if (CollectionUtility.isEmpty(randomIds)) {
            Timber.w("randomIds is empty.");
            return resultMapList;
        }

        // An entry is skipped if its tag DB name is missing, its metadata is missing, its tag is
        // hidden, it is the recommended article itself, or its metadata lacks a name or segment
        // number.
        for (CoaDbNameFormatV2.Value.Ids jsonData : randomIds) {

            if (jsonData.getName() == null) {
                Timber.w("name is empty. jsonData.getId=%s", jsonData.getId());
                continue;
            }

            String articleProductSegmentId = jsonData.getId();
            String productId = Product.getProductSegmentIdToProductId(articleProductSegmentId);
            JsonContentQualifiedInfo articleFromMetadata = productKeyMap.get(productId);

            if (articleFromMetadata == null) {
                continue;
            }

            if (blockingProduct.contains(articleFromMetadata.getTag())) {
                continue;
            }

            // Leaves out the article the recommendation was made from, so it does not list itself
            // as related.
            if (TextUtils.equals(recommend.productSegmentId, articleProductSegmentId)) {
                continue;
            }

            if ((articleFromMetadata.getName() == null) || TextUtils.isEmpty(articleFromMetadata.getSegmentNo())) {
                Timber.w("name is empty. jsonData.getId=%s,contentName=%s, articleName=%s"
                        , articleProductSegmentId, jsonData.getName(), articleFromMetadata.getName());
                continue;
            }

            // The tag DB supplies the ID and main text, and the metadata supplies the title,
            // segment number and start time.
            Map<String, Object> articleMap = RecommendArticleManager.modelToMapForTop(jsonData, articleFromMetadata.getName(), articleFromMetadata.getSegmentNo(), articleFromMetadata.getStartTime());

            // 配信終了記事含む
            resultMapList.add(articleMap);
            // The check comes after the add, so the list holds at most LIMIT_LIST entries.
            if (resultMapList.size() >= LIMIT_LIST) {
                break;
            }
        }

        Timber.d("end. tagId=%s. resultMapList.size() = %d.", tagId, resultMapList.size());
        return resultMapList;
    }

    /**
     * おすすめ記事のレイアウト用マップ変換
     * @param jsonData タグDBの記事ID情報
     * @param title 記事タイトル
     * @param segmentNo 話数タイトル
     * @param startTime 開始日時
     * @return マップ
     */
    private static Map<String, Object> modelToMapForTop(CoaDbNameFormatV2.Value.Ids jsonData, String title,  String segmentNo, String startTime) {
        // The type is fixed to PRODUCT_SEGMENT_ID because the "id" value is always the tag DB's
        // product-segment ID.
        Map<String, Object> map = new HashMap<>();
        map.put("id", jsonData.getId());
        map.put("text_main", jsonData.getName());
        map.put("text_sub", title);
        map.put("start_time", startTime);
        map.put("type", JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID.toString());
        map.put("segment_no", segmentNo);
        return map;
    }

    /**
     * おすすめ記事テーブル編集処理
     * ロックを取得して各処理を行う。
     */
    public void updateRecommend() {
        Timber.d("start.");

        // For any other app type, the method returns before queuing any work.
        if (!ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("Process only with the dmagazine app");
            return;
        }

        // The caller returns at once; the network and tag DB calls below block only the executor
        // thread.
        sExecutor.execute(() -> {

            // おすすめ記事ワークテーブルのレコードを取得
            List<RecommendArticleTemp> tempList = selectRecommendArticleTemp();

            if (CollectionUtility.isEmpty(tempList)) {
                Timber.d("target temp record not found.");
                return;
            }

            // moveList goes into the recommend table and out of the work table, saveList is
            // written back to the work table for a later run, and deleteList is removed from the
            // work table.
            List<RecommendArticleTemp> moveList = new ArrayList<>();
            List<RecommendArticleTemp> saveList = new ArrayList<>();
            List<RecommendArticleTemp> deleteList = new ArrayList<>();

            int count = 0;
            for (RecommendArticleTemp temp : tempList) {
                Timber.d("record key=%s", temp.keyString);

                // おすすめ記事テーブルに保持できる件数を超えたらおすすめ記事ワークテーブルから削除
                count++;
                // The count rises before the check, so the first three records are processed; with
                // five records, the fourth and fifth go to deleteList. Records later skipped with
                // continue still use up a slot.
                if (count > LIMIT_RECOMMEND_RECORD) {
                    Timber.d("over limit record size. limit=%d, count=%d", LIMIT_RECOMMEND_RECORD, count);
                    deleteList.add(temp);
                    continue;
                }

                // productIdかindexIdが無ければそのまま移し替え
                if (TextUtils.isEmpty(temp.productId)
                        || TextUtils.isEmpty(temp.indexId)) {
                    Timber.d("productId or indexId is empty.");
                    moveList.add(temp);
                    continue;
                }

                // ジャンル情報が無ければ取得する
                if (TextUtils.isEmpty(temp.tagId)) {
                    // A synchronous HTTP call made on the executor thread, once for each record
                    // that still lacks a tag.
                    final GetArticleGenreResponse response = requestGetArticleGenre(temp.productId, temp.indexId);
                    // The record joins no list, so it stays unchanged in the work table and is
                    // tried again on the next run.
                    if (response == null) {
                        Timber.d("genre api response is empty.");
                        continue;
                    }
                    final String resultCode = response.getResult();
                    Timber.d("api response resultCode:%s", resultCode);
                    // 成功以外の場合
                    if (!TextUtils.equals(resultCode, GetArticleGenreResponse.ResultCode.SUCCESS.getCode())) {
                        // データ無しの場合は移し替え、それ以外は何もしない
                        if (TextUtils.equals(resultCode, GetArticleGenreResponse.ResultCode.NOT_DATA.getCode())) {
                            moveList.add(temp);
                        } else {
                            Timber.d("result error.");
                        }
                        continue;
                    }

                    final List<GetArticleGenreResponse.Genre> genres = response.getGenres();
                    String genreTagId = null;
                    if (!CollectionUtility.isEmpty(genres)) {
                        // Only the first genre's tag is used; an empty genre list or blank tag
                        // moves the record untagged.
                        genreTagId = genres.get(0).getTagId();
                        Timber.d("genreTagId=%s", genreTagId);
                    }
                    if (TextUtils.isEmpty(genreTagId)) {
                        moveList.add(temp);
                        continue;
                    }
                    // This sets the tag only on the in-memory record; it is written when the
                    // record is moved or saved back.
                    temp.tagId = genreTagId;
                }

                // タグDBからの記事取得
                if (!TextUtils.isEmpty(temp.tagId)) {
                    // Forces an update check; on failure an error is logged and the record is
                    // marked as not downloaded.
                    ResultTagDb resultTagDb = getArticleListFromTagDb(temp.tagId, true, CoaDb.Priority.HIGH);
                    if(resultTagDb.mData == null) {
                        Timber.d("failed to get tagdb.");
                        sendErrorLogTagDb(temp.productSegmentId);
                        temp.isDownloaded = false;
                    } else {
                        Timber.d("succeeded to get tagdb.");
                        temp.isDownloaded = true;
                    }
                }

                // tagIdが取得できtagDb取得済みなら移し替え
                if (!TextUtils.isEmpty(temp.tagId) && temp.isDownloaded) {
                    moveList.add(temp);
                } else {
                    saveList.add(temp);
                }
            }

            // ロックを取得してテーブルへ反映
            try {
                // The moves, save-backs, deletes and trimming all happen inside one transaction
                // that holds locks on both tables.
                DatabaseUtility.transactWithLocks(Arrays.asList(RecommendArticleTemp.class, RecommendArticle.class), () -> {
                    // Set only by a move; saves and deletes alone do not raise the update flag.
                    boolean isSaved = false;
                    for (RecommendArticleTemp temp : moveList) {
                        moveTempToRecommendArticle(temp);
                        isSaved = true;
                    }

                    //次回以降isDownloadedがtrueになるまでここを通過する
                    for (RecommendArticleTemp temp : saveList) {
                        saveRecommendArticleTemp(temp);
                    }

                    // deleteOldRecommendArticle runs after these deletes, so rows inserted by the
                    // moves are counted when the table is trimmed back to the limit.
                    for (RecommendArticleTemp temp : deleteList) {
                        // おすすめ記事ワークテーブルから削除
                        deleteRecommendArticleTemp(temp);
                    }

                    // おすすめ記事テーブルの余分なデータを削除
                    deleteOldRecommendArticle();

                    // 移し替えがあれば更新フラグを立てる
                    if (isSaved) {
                        // Tells the top screen that recommendation data changed.
                        MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.RECOMMEND_ARTICLE);
                    }

                });
            } catch (SQLException e) {
                // A SQLException from the transaction is caught and only logged; the job ends with
                // no retry scheduled.
                Timber.e("failed to update recommend table. record rollback.");
            }
        });
    }

    /**
     * おすすめ記事が取得済みの場合タグDBを更新チェックする(バックグラウンド)
     * 更新チェックしたタグDBにデータ更新があった場合は更新フラグを立てる
     */
    public void checkUpdateTagDb() {
        Timber.d("start.");

        // Uses the same app-type check as updateRecommend.
        if (!ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("Process only with the dmagazine app");
            return;
        }

        // Because it shares the executor, this runs after any updateRecommend job queued earlier.
        sExecutor.execute(() -> {

            List<RecommendArticle> recommendList = selectRecommendArticle();
            if (CollectionUtility.isEmpty(recommendList)) {
                Timber.d("target recommend not found.");
                return;
            }

            boolean isSaved = false;
            for (RecommendArticle recommend : recommendList) {
                if (!TextUtils.isEmpty(recommend.tagId)) {
                    // Each tagged record gets a forced update check; a failed fetch leaves
                    // mIsUpdate false and does not set the flag.
                    ResultTagDb resultOne = getArticleListFromTagDb(recommend.tagId, true, CoaDb.Priority.HIGH);
                    // One updated tag is enough to raise the flag once after the loop.
                    if (resultOne.mIsUpdate) {
                        isSaved = true;
                    }
                }
            }

            if (isSaved) {
                MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.RECOMMEND_ARTICLE);
            }
        });
    }

    /**
     * おすすめ記事関連の全レコード削除
     */
    public void deleteAllRecommendArticle() {
        Timber.d("start.");

        // No app-type check here; queued on the same executor, so it runs after earlier jobs.
        sExecutor.execute(() -> {
            try {
                // Both tables are cleared in one transaction under both locks, so the work table
                // is never left empty while the recommend table still has rows, or the reverse.
                DatabaseUtility.transactWithLocks(Arrays.asList(RecommendArticleTemp.class, RecommendArticle.class), () -> {
                    // おすすめ記事ワークテーブルの全レコードを削除
                    new Delete().from(RecommendArticleTemp.class).query();

                    // おすすめ記事テーブルの全レコードを削除
                    new Delete().from(RecommendArticle.class).query();

                });
            } catch (SQLException e) {
                // Logged once as error 0811; the rows stay as they were.
                LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0811, "2,%s,%s", null, e);
            }
        });
    }

    /**
     * おすすめ記事に移し替え
     *
     * @param temp おすすめ記事用ワークレコード
     */
    private void moveTempToRecommendArticle(RecommendArticleTemp temp) {
        // Runs inside the caller's transaction; the recommend row is saved before the work row is
        // deleted, and a failure in either step is rethrown.
        RecommendArticleInfo myRecommendArticleInfo = new RecommendArticleInfo(temp);

        // おすすめ記事に保存
        saveRecommendArticle(myRecommendArticleInfo);

        // ワークから削除
        deleteRecommendArticleTemp(temp);

        Timber.d("move temp -> recommend done.");
    }

    /**
     * Unlike a move, this keeps the work record and also writes it to the recommend table.
     */
    private void copyTempToRecommendArticle(RecommendArticleTemp temp) {
        RecommendArticleInfo myRecommendArticleInfo = new RecommendArticleInfo(temp);

        // ワークにも保存
        saveRecommendArticleTemp(temp);

        // おすすめ記事に保存
        saveRecommendArticle(myRecommendArticleInfo);

        Timber.d("save temp and recommend done.");

    }

    /**
     * おすすめ記事ワークテーブルに保存
     *
     * @param info おすすめ記事
     */
    public void saveRecommendArticleTemp(RecommendArticleInfo info) {
        // Writes directly on the calling thread without taking the table locks; the next
        // updateRecommend run picks the record up.
        RecommendArticleTemp temp = info.toTempRecord();
        saveRecommendArticleTemp(temp);
    }

    /**
     * おすすめ記事ワークテーブルに保存
     *
     * @param temp おすすめ記事のワークレコード
     */
    private void saveRecommendArticleTemp(RecommendArticleTemp temp) {
        try {
            // Failures are logged and rethrown so an enclosing transaction, such as the one in
            // updateRecommend, sees them.
            temp.save();
            Timber.d("save temp done.");
        } catch (Exception e) {
            Timber.e(e, "failed to save.");
            throw e;
        }
    }

    /**
     * おすすめ記事に保存
     *
     * @param info おすすめ記事
     */
    private void saveRecommendArticle(RecommendArticleInfo info) {
        RecommendArticle record = info.toRecord();
        saveRecommendArticle(record);
    }

    /**
     * おすすめ記事に保存
     *
     * @param record おすすめ記事のレコード
     */
    private void saveRecommendArticle(RecommendArticle record) {
        try {
            // Each successful save sends its own update event, so several moves send several
            // events.
            record.save();
            RecommendArticleEventHandler.eventBuilder()
                    .notifyUpdated();
            Timber.d("save recommend done.");
        } catch (Exception e) {
            Timber.d(e, "failed to save.");
            throw e;
        }
    }

    /**
     * 指定のおすすめ記事ワークレコードを削除
     *
     * @param temp おすすめ記事ワークレコード
     */
    private void deleteRecommendArticleTemp(RecommendArticleTemp temp) {
        try {
            temp.delete();
            Timber.d("delete temp done.");
        } catch (Exception e) {
            Timber.e(e, "failed to delete.");
            throw e;
        }
    }

    private void deleteRecommendArticle(RecommendArticle record) {
        try {
            // Each trimmed row sends its own delete event.
            record.delete();
            RecommendArticleEventHandler.eventBuilder()
                    .notifyDeleted();
            Timber.d("delete recommend done.");
        } catch (Exception e) {
            Timber.e(e, "failed to delete.");
            throw e;
        }
    }

    /**
     * おすすめ記事のDBが保持件数を超えた場合に古いものを削除
     */
    private void deleteOldRecommendArticle() {
        // The list is newest first, so rows from index LIMIT_RECOMMEND_RECORD onward are deleted:
        // with five rows, indexes 3 and 4 go.
        List<RecommendArticle> recommendArticleList = selectRecommendArticle();
        if (CollectionUtility.isEmpty(recommendArticleList)) {
            Timber.d("recommend record is empty.");
            return;
        }

        if (recommendArticleList.size() > LIMIT_RECOMMEND_RECORD) {
            Timber.d("over limit record. size=%d", recommendArticleList.size());
            for (int i = LIMIT_RECOMMEND_RECORD; i < recommendArticleList.size(); i++) {
                deleteRecommendArticle(recommendArticleList.get(i));
            }
        } else {
            Timber.d("not over limit record. size=%d", recommendArticleList.size());
        }
    }

    /**
     * おすすめ記事ワークテーブルのレコードを取得(登録日時の降順)
     *
     * @return おすすめ記事ワークテーブルの全レコードリスト
     */
    private List<RecommendArticleTemp> selectRecommendArticleTemp() {
        // DBFlow's orderBy with false sorts descending, giving newest first; the work-record limit
        // in updateRecommend depends on this order.
        return new Select()
                .from(RecommendArticleTemp.class)
                .orderBy(RecommendArticle_Table.dateTime, false)
                .queryList();
    }

    /**
     * おすすめ記事テーブルのレコードを取得(登録日時の降順)
     *
     * @return おすすめ記事テーブルの全レコードリスト
     */
    private List<RecommendArticle> selectRecommendArticle() {
        return new Select()
                .from(RecommendArticle.class)
                .orderBy(RecommendArticleTemp_Table.dateTime, false)
                .queryList();
    }

    /**
     * The order is 1-based: RECOMMEND_01 reads index 0. A null type, an empty table, or fewer rows
     * than the order (two rows with RECOMMEND_03, say) all return null.
     */
    private RecommendArticle getRecommend(RecommendArticleType type) {
        if (type == null) {
            return null;
        }
        // The read lock is held only for the query and released when the try block closes, even on
        // an exception.
        try (
                AutoCloseableLock ignored = DatabaseUtility.readLocks(RecommendArticle.class);
        ) {

            List<RecommendArticle> recommendTableList = new Select()
                    .from(RecommendArticle.class)
                    .orderBy(RecommendArticle_Table.dateTime, false)
                    .queryList();

            if (CollectionUtility.isEmpty(recommendTableList)) {
                return null;
            }

            if (recommendTableList.size() < type.getOrder()) {
                return null;
            }

            return recommendTableList.get(type.getOrder() - 1);

        } catch (SQLException e) {
            Timber.e(e, "select to failed.");
        }

        return null;
    }

    /**
     * ジャンルAPIを叩く(同期)
     *
     * @param productId 作品番号
     * @param indexId インデックスID
     * @return response body
     */
    private GetArticleGenreResponse requestGetArticleGenre(String productId, String indexId) {
        // Every failure path logs error 0812 and returns null, which updateRecommend treats as
        // "keep the record and retry".
        Timber.d("start.");

        // RequestBody作成
        String planId = ServiceManager.getInstance()
                .getServicePlanId(AccountType.SUB);
        GetArticleGenreRequest json = new GetArticleGenreRequest();
        json.setProductId(productId);
        json.setIndexId(indexId);
        json.setServicePlanId(planId);

        // The JSON body carries the product ID, index ID and SUB service plan ID.
        RequestBody body = RequestBody.create(
                JsonUtility.serializeJson(json),
                MediaType.parse("application/json; charset=utf-8")
        );
        String url = ServerManager.getInstance().getUrlForArticleGenre();

        Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(url)
                .post(body)
                .build();

        // リクエスト送信
        OkHttpClient okHttpClient = MwHttpClient.getInstance();
        Response response;
        // A transport failure logs a null status code, since no response arrived.
        try {
            response = okHttpClient.newCall(request)
                    .execute();
        } catch (IOException e) {
            Timber.e(e, "Failed to request.");
            sendErrorLogGetArticleGenre(productId, indexId, null, e);
            return null;
        }
        // レスポンスステータスコード取得
        if (!response.isSuccessful()) {
            Timber.e("Failed to request. response code=%d", response.code());
            sendErrorLogGetArticleGenre(productId, indexId, response.code(), null);
            HttpUtility.responseBodyClose(response, "getArticleGenre");
            return null;
        }

        String responseBody;
        try {
            // レスポンスボディを取得
            responseBody = Objects.requireNonNull(response.body())
                    .string();

            // レスポンス解放
            HttpUtility.responseBodyClose(response, "getArticleGenre");
        } catch (NullPointerException | IOException e) {
            Timber.e(e, "Failed to string response body.");
            sendErrorLogGetArticleGenre(productId, indexId, response.code(), e);
            return null;
        }
        Timber.d("response body=%s", responseBody);

        GetArticleGenreResponse object;
        try {
            // The response is parsed with LoganSquare; a parse failure is logged with the HTTP
            // status that came back.
            object = LoganSquare.parse(responseBody, GetArticleGenreResponse.class);
        } catch (IOException e) {
            Timber.e(e, "Failed to json -> response object.");
            sendErrorLogGetArticleGenre(productId, indexId, response.code(), e);
            return null;
        }
        Timber.d("end.");
        return object;
    }

    private void sendErrorLogGetArticleGenre(String productId, String indexId
            , Integer httpStatusCode, Exception e) {
        // Builds the product-segment ID from the product ID and index ID, for the log entry.
        Product product = new Product(productId);
        product.setIndexId(indexId);
        LogGenerate.addErrorLog(
                PriorityType.HIGH
                , ComponentCode.MWSDK_COMMON
                , ErrorNo.NO_0812
                , "%s,%s,%s"
                , product.getProductSegmentId()
                , httpStatusCode
                , e);
    }

    private void sendErrorLogTagDb(String productSegmentId) {
        // Logs error 0813 with the segment ID of the work record whose tag DB fetch failed.
        LogGenerate.addErrorLog(
                PriorityType.HIGH
                , ComponentCode.MWSDK_COMMON
                , ErrorNo.NO_0813
                , "%s"
                , productSegmentId);
    }
    /**
     * Written on the tag DB callback thread and read by the waiting caller once the latch is
     * released.
     */
    private static class ResultTagDb {
        CoaDbNameFormatV2 mData;
        boolean mIsUpdate;
    }

}
