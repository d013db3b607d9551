/*
 * Keeps the per-account reading history table ReadingHistoriesV2 in step with views, user
 * deletions, metadata changes and the viewing list fetched through CoaDbP4acc. Rows are written by
 * insertReadingHistory and setLatestPvDate, which fire ReadingHistoryEventHandler events, while
 * LogGenerate viewing logs report additions and deletions. Deleted entries are kept as a JSON map
 * under ConfigurationKey.DELETING_VIEWING, read and rewritten under DELETING_VIEWING_LOCK, so a
 * later sync can tell a stale remote entry from a newer view. User deletion shows its dialog on
 * the main thread, deletes on a single-thread executor and shows results back on the main thread;
 * account sync runs as a SyncAccountDataRequest queued on a TaskManager.
 */
package jp.ixrivo.app.common.history;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.CommonToast;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.BaseSyncAccountDataRequest;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.authentication.SyncAccountManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.DeleteInfoCallback;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2_Table;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ArticleId;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.ProcessResult;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbViewingInfo;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

public class ReadingHistoryManager {
    /**
     * The private constructor stops callers from creating instances; callers go through the static
     * methods.
     */
    private ReadingHistoryManager() {
    }

//region Constants & Fields
    private static final String VIEWING_TYPE_DEVICE = "0";  //端末種別(0: アカウント設定されていないデバイス ユーザー)
    private static final String VIEWING_TYPE_ACCOUNT = "1"; //端末種別(1: アカウント設定されたデバイス ユーザ)
    private static final String VIEWING_INFO_MAGAZINE = "0"; // Viewing_info: マガジン/ID
    private static final String VIEWING_INFO_ARTICLE = "1"; // Viewing_info: 記事
    private static final String VIEWING_COUNT_DELETE = "0"; // Viewing_count: 削除
    private static final String VIEWING_COUNT_ADD = "1"; // Viewing_count: 追加

    /**
     * Guards every read-modify-write of the DELETING_VIEWING configuration entry in this class:
     * deleteReadingHistoryInfo, setReadingHistoryInfo, deleteRecordsInner and the sync request all
     * parse, change and reserialize the map while holding it, so concurrent callers do not
     * overwrite each other's keys.
     */
    private static final Object DELETING_VIEWING_LOCK = new Object();
    /**
     * One worker thread, so deletions started from the confirmation dialog in deleteInfoInner run
     * one at a time, in the order they were submitted.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Queue that runs each SyncAccountDataRequest posted by syncAccountData, using the WaitPolicy
     * given here.
     */
    private static TaskManager<Boolean> sSyncAccountDataTaskManager = new TaskManager<>("SyncReadingHistoryTask", new TaskManager.WaitPolicy());
//endregion

    private static void setLatestPvDate(@Nullable ReadingHistoriesV2 record,
                                        @NonNull String latestPvDate) {
        // A null record is logged and ignored. Otherwise the new date is saved on the record and
        // an update event carrying the record's key, isArticle and isSub is sent, so listeners
        // learn about the new view time.
        Timber.d("setLatestPvDate(%s, %s)", record != null ? record.keyIdString : null, latestPvDate);
        if(record == null) {
            return;
        }
        record.latestPvDate = latestPvDate;
        record.save();

        ReadingHistoryEventHandler.EventBuilder builder = ReadingHistoryEventHandler.eventBuilder()
                .id(record.keyIdString)
                .isArticle(record.isArticle)
                .isSub(record.isSub);
        builder.notifyUpdated();
    }

    @Deprecated
    public static void setRevision(@NonNull Product product, @NonNull String revision) {
        // Looks up the row through getReadingHistories and saves only the revision; with no
        // matching row nothing happens. Unlike setLatestPvDate, no event is sent.
        Timber.d("start setRevision(%s, %s)", product, revision);
        ReadingHistoriesV2 record = getReadingHistories(product);
        if(record == null) {
            return;
        }
        record.revision = revision;
        record.save();
        Timber.d("end setRevision");
    }

    @Deprecated
    public static void setDesc1(@NonNull Product product, @NonNull String desc1) {
        // Same lookup-then-save pattern as setRevision, changing only desc1; no row means no
        // change and no event is sent.
        Timber.d("start setDesc1(%s, %s)", product, desc1);
        ReadingHistoriesV2 record = getReadingHistories(product);
        if(record == null) {
            return;
        }
        record.desc1 = desc1;
        record.save();
        Timber.d("end setDesc1");
    }

    @Deprecated
    public static void setDesc2(@NonNull Product product, @NonNull String desc2) {
        // Same lookup-then-save pattern as setRevision, changing only desc2; no row means no
        // change and no event is sent.
        Timber.d("start setDesc2(%s, %s)", product, desc2);
        ReadingHistoriesV2 record = getReadingHistories(product);
        if(record == null) {
            return;
        }
        record.desc2 = desc2;
        record.save();
        Timber.d("end setDesc2");
    }

    @Deprecated
    public int searchReadingHistoryResult(Product product) {
        ReadingHistoriesV2 record = getReadingHistories(product);
        // Returns -1 when the product has no key id, else 1 if a matching row exists and 0 if not.
        // The database lookup on the line above runs in both cases.
        if (null != product.getKeyId()) {
            return record != null ? 1: 0;
        } else {
            return -1;
        }
    }

    /**
     * 閲覧履歴取得.
     *
     * @param product 商品情報
     */
    public static ReadingHistoryInfo getReadingHistory(Product product) {
        // Matches on account, productId, segmentNo and isArticle only; contentType and
        // productSegmentId are not part of this query, so two articles of the same product and
        // segment can both match and querySingle returns one of them.
        Timber.d("getReadingHistory called. product=%s", product);

        String accountId = SessionUtility.getAccountIdForDatabase();
        ReadingHistoriesV2 readingHistory = new Select()
                .from(ReadingHistoriesV2.class)
                .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                .and(ReadingHistoriesV2_Table.productId.eq(product.getProductId()))
                .and(ReadingHistoriesV2_Table.segmentNo.eq(product.getSegmentNo()))
                .and(ReadingHistoriesV2_Table.isArticle.eq(product.isArticle()))
                .querySingle();

        if(readingHistory == null) {
            Timber.d("getReadingHistory return null");
            return null;
        }
        ReadingHistoryInfo readingHistoryInfo = new ReadingHistoryInfo(readingHistory);
        Timber.d("getReadingHistory return %s", readingHistoryInfo);
        return readingHistoryInfo;
    }

    /**
     * 閲覧履歴一括取得.
     *
     * @param productList 商品リスト
     */
    public static List<ReadingHistoryInfo> getReadingHistory(List<Product> productList) {
        // Precondition: productList must be non-empty, because of get(0). The three IN lists are
        // independent, so the query can return rows that only mix values of different products.
        // Such rows are skipped below; only rows matching one product's triple are returned.
        Operator productId = Operator.op(ReadingHistoriesV2_Table.productId.getNameAlias());
        // Each IN list starts from the first product and gets one more value per product. Example:
        // products (P1,"001",false) and (P2,"002",true) give productId IN (P1,P2), segmentNo IN
        // ("001","002"), isArticle IN (false,true).
        Operator segmentNo = Operator.op(ReadingHistoriesV2_Table.segmentNo.getNameAlias());
        Operator isArticle = Operator.op(ReadingHistoriesV2_Table.isArticle.getNameAlias());
        Operator.In productIdIn = productId.in(productList.get(0).getProductId());
        Operator.In segmentNoIn = segmentNo.in(productList.get(0).getSegmentNo());
        Operator.In isArticleIn = isArticle.in(productList.get(0).isArticle());
        for (int i = 1; i < productList.size(); i++) {
            productIdIn.and(productList.get(i).getProductId());
            segmentNoIn.and(productList.get(i).getSegmentNo());
            isArticleIn.and(productList.get(i).isArticle());
        }
        String accountId = SessionUtility.getAccountIdForDatabase();
        List<ReadingHistoriesV2> readingHistoryList = new Select()
                .from(ReadingHistoriesV2.class)
                .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                .and(productIdIn)
                .and(segmentNoIn)
                .and(isArticleIn)
                .queryList();

        List<ReadingHistoryInfo> readingHistoryInfoList = new ArrayList<>();
        if(!CollectionUtility.isEmpty(readingHistoryList)) {
            for(ReadingHistoriesV2 readingHistory : readingHistoryList) {
                // Filters the combined rows. In the example above a row (P1,"002",true) passes all
                // three IN lists but belongs to neither product, so matchesAnyProduct rejects it.
                if(!matchesAnyProduct(readingHistory, productList)) {
                    continue;
                }
                ReadingHistoryInfo info = new ReadingHistoryInfo(readingHistory);
                // Each returned info gets the current timestamp from DateUtility.getTimeStamp as
                // its latestPvDate instead of the stored value; only an empty timestamp keeps the
                // stored one.
                String latestPvDate = DateUtility.getTimeStamp();
                if(!StringUtility.isNullOrEmpty(latestPvDate)) {
                    info.setLatestPvDate(latestPvDate);
                }
                readingHistoryInfoList.add(info);
            }
        }
        return readingHistoryInfoList;
    }

    /**
     * Linear scan over the products; TextUtils.equals treats two nulls as equal, so a row and a
     * product that both lack a segmentNo still match. Returns true at the first product whose
     * productId, segmentNo and isArticle all agree.
     */
    private static boolean matchesAnyProduct(ReadingHistoriesV2 record, List<Product> productList) {
        for (Product product : productList) {
            if (TextUtils.equals(record.productId, product.getProductId())
                    && TextUtils.equals(record.segmentNo, product.getSegmentNo())
                    && record.isArticle == product.isArticle()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 閲覧履歴一覧取得.
     *
     * @param productId 商品ID
     */
    private static List<ReadingHistoryInfo> getReadingHistory(String productId) {
        // Returns every row for this productId under the current account, magazines and articles
        // alike. A null query result is passed on as null; an empty result gives an empty list.
        Timber.d("getReadingHistory called. productId=%s", productId);

        List<ReadingHistoryInfo> readingHistoryInfoList = new ArrayList<>();

        String accountId = SessionUtility.getAccountIdForDatabase();
        List<ReadingHistoriesV2> readingHistoryList = new Select()
                .from(ReadingHistoriesV2.class)
                .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                .and(ReadingHistoriesV2_Table.productId.eq(productId))
                .queryList();
        if(readingHistoryList == null) {
            Timber.d("getReadingHistory return null");
            return null;
        }
        for(ReadingHistoriesV2 readingHistory : readingHistoryList) {
            readingHistoryInfoList.add(new ReadingHistoryInfo(readingHistory));
        }
        Timber.d("readingHistoryInfoList=%s", readingHistoryInfoList);
        return readingHistoryInfoList;
    }

    /**
     * 単行本の閲覧履歴一覧取得.
     *
     */
    private static List<ReadingHistoryInfo> getBookReadingHistory() {
        Timber.d("getReadingHistory called.");

        List<ReadingHistoryInfo> readingHistoryInfoList = new ArrayList<>();

        String accountId = SessionUtility.getAccountIdForDatabase();
        // Restricts to rows where both isSub and isArticle are false. A null query result gives
        // null, otherwise each row is wrapped in a ReadingHistoryInfo.
        List<ReadingHistoriesV2> readingHistoryList = new Select()
                .from(ReadingHistoriesV2.class)
                .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                .and(ReadingHistoriesV2_Table.isSub.eq(false))
                .and(ReadingHistoriesV2_Table.isArticle.eq(false))
                .queryList();
        if(readingHistoryList == null) {
            Timber.d("getReadingHistory return null");
            return null;
        }
        for(ReadingHistoriesV2 readingHistory : readingHistoryList) {
            readingHistoryInfoList.add(new ReadingHistoryInfo(readingHistory));
        }
        Timber.d("readingHistoryInfoList=%s", readingHistoryInfoList);
        return readingHistoryInfoList;
    }

    /**
     * 閲覧履歴一覧取得.
     *
     * @param isArticle 記事フラグ
     * @return 閲覧履歴情報リスト
     */
    public static List<ReadingHistoryInfo> getReadingHistoryArticleOrMagazine(boolean isArticle) {
        Timber.d("start getReadingHistoryArticleOrMagazine");

        List<ReadingHistoryInfo> readingHistoryInfoList = new ArrayList<>();
        ReadingHistoryInfo readingHistoryInfo;

        String accountId = SessionUtility.getAccountIdForDatabase();

        // Uses the table alias R so the column names can be written with the prefix. orderBy with
        // false sorts latestPvDate descending, newest view first; the column is a string, so the
        // order is text order of the stored timestamps.
        List<ReadingHistoriesV2> readingHistoryList = new Select()
                .from(ReadingHistoriesV2.class)
                .as("R")
                .where(PropertyFactory.from(String.class, "R." + ReadingHistoriesV2_Table.accountId).eq(accountId))
                .and(PropertyFactory.from(Boolean.class, "R." + ReadingHistoriesV2_Table.isArticle).eq(isArticle))
                .orderBy(PropertyFactory.from(String.class, "R." + ReadingHistoriesV2_Table.latestPvDate), false)
                .queryList();

        // An empty result returns the empty list created above, not null.
        if (readingHistoryList.isEmpty()) {
            Timber.d("readingHistoryList is empty");
            Timber.d("end getReadingHistoryArticleOrMagazine");
            return readingHistoryInfoList;
        } else {
            Timber.d("readingHistoryList : size=%d", readingHistoryList.size());
            for (ReadingHistoriesV2 readingHistory : readingHistoryList) {
                readingHistoryInfo = new ReadingHistoryInfo(readingHistory);
                readingHistoryInfoList.add(readingHistoryInfo);
                Timber.d("  %s", readingHistoryInfo);
            }
        }
        Timber.d("end getReadingHistoryArticleOrMagazine -> size=%d", readingHistoryInfoList.size());

        return readingHistoryInfoList;
    }

    /**
     * 閲覧履歴(ReadingHistoriesV2)すべて取得.
     *
     * @return 閲覧履歴
     */
    public static List<ReadingHistoriesV2> getAllReadingHistoryFromDb(int limit) {
        // Rows for the session's database account only. A negative limit means no LIMIT clause, so
        // deleteNotExistMetadata passes -1 to get every row.
        String accountId = SessionUtility.getAccountIdForDatabase();

        // SELECT * FROM ReadingHistoriesV2 WHERE accountId = ?
        Where from = new Select()
                .from(ReadingHistoriesV2.class).as("R")
                .where(ReadingHistoriesV2_Table.accountId.as("R." + ReadingHistoriesV2_Table.accountId).eq(accountId));

        @SuppressWarnings("unchecked") Class<? extends Model>[] tables = new Class[] { ReadingHistoriesV2.class };

        if(limit >= 0) {
            from.limit(limit);
        }

        // 閲覧履歴の読取ロックを取得
        try (AutoCloseableLock lock = DatabaseUtility.readLocks(tables)) {
            return from.queryList();
        }

    }

    /**
     * 閲覧履歴(ReadingHistoriesV2)すべてのproductID取得.
     *
     * @return 閲覧履歴
     */
    public static Set<String> getAllProductIdsFromDb(int limit) {
        // Same account filter and limit rule as getAllReadingHistoryFromDb, but only the productId
        // column is collected. A Set removes duplicates, so a magazine and its articles, which
        // share a productId, give one entry.
        Set<String> productIds = new HashSet<>();

        String accountId = SessionUtility.getAccountIdForDatabase();

        // SELECT * FROM ReadingHistoriesV2 WHERE accountId = ?
        Where from = new Select()
                .from(ReadingHistoriesV2.class).as("R")
                .where(PropertyFactory.from(String.class, "R." + ReadingHistoriesV2_Table.accountId).eq(accountId));

        @SuppressWarnings("unchecked") Class<? extends Model>[] tables = new Class[] { ReadingHistoriesV2.class };

        if(limit >= 0) {
            from.limit(limit);
        }

        // 閲覧履歴の読取ロックを取得
        try (AutoCloseableLock lock = DatabaseUtility.readLocks(tables)) {
            // Both the read lock and the cursor are held while iterating and closed by the nested
            // try blocks. A null cursor or an empty result returns the empty set.
            try (Cursor c = from.query()) {
                if(c == null
                        || !c.moveToFirst()){
                    Timber.d("cursor is empty.");
                    Timber.d("end getAllProductIdsFromDb");
                    return productIds;
                }
                do{
                    String productId = c.getString(c.getColumnIndex("productId"));
                    // Rows with a null or empty productId are skipped; continue inside do-while
                    // still reaches moveToNext, so iteration goes on.
                    if(TextUtils.isEmpty(productId)){
                        Timber.d(" getAllProductIdsFromDb() productId is Invalid value.");
                        continue;
                    }
                    productIds.add(productId);
                }while(c.moveToNext());
            }
            return productIds;
        }
    }

    /**
     * DB型の閲覧履歴情報をTOP用に変換
     *
     * @param record 閲覧履歴
     * @return TOP用閲覧履歴情報
     */
    public static Map<String, Object> toMapReadingHistoryInfoForTop(ReadingHistoriesV2 record) {
        // Articles are identified by productSegmentId with type PRODUCT_SEGMENT_ID, magazines by
        // productId with type PRODUCT_ID. Example: an article row with productSegmentId S1 gives
        // id S1 and the PRODUCT_SEGMENT_ID type string.
        Map<String, Object> map = new HashMap<>();
        if(record.isArticle) {
            map.put("id", record.productSegmentId);
            map.put("type", JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID.toString());
        } else {
            map.put("id", record.productId);
            map.put("type", JsonQualifiedInfoIds.Type.PRODUCT_ID.toString());
        }
        map.put("content_type", record.contentType);
        map.put("segment_no", record.segmentNo);

        try {
            // Parses and reformats latestPvDate as ISO 8601. If parsing fails the stack trace is
            // printed and latest_pv_date is left out of the map, so consumers must handle its
            // absence.
            map.put("latest_pv_date", DateUtility.toISO8601String(DateUtility.fromISO8601String(record.latestPvDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // isSub is written as the string "1" only when true; a false flag leaves the key absent
        // rather than storing "0".
        if(record.isSub) {
            map.put("isSub", "1");
        }

        return map;
    }

    /**
     * 閲覧履歴削除処理
     * 失敗時処理を処理途中に行う（当該関数内でマージ＆削除後、snackbar表示用データを作成）
     * @param productList 閲覧履歴
     * @param needPdfQualified isArticleで絞り込むかどうか
     * @return 削除に失敗した履歴一覧データ(snackbar表示用)
     */
    public static List<Map<String, Object>> deleteReadingHistoryInfo(List<Product> productList, boolean needPdfQualified) {
        List<Map<String, Object>> failObjectList = new ArrayList<>();
        if(CollectionUtility.isEmpty(productList)) {
            return failObjectList;
        }
        // Rows are read before deleting so there are ReadingHistoryInfo objects for events, logs
        // and the DELETING_VIEWING map. If none of the products has a row, nothing is deleted and
        // an empty failure list is returned.
        List<ReadingHistoryInfo> beforeDeleteList = getReadingHistory(productList);
        if(CollectionUtility.isEmpty(beforeDeleteList)) {
            return failObjectList;
        }

        String accountId = SessionUtility.getAccountIdForDatabase(); // DBへアクセス中に本メソッドが呼出される場合があるため、object生成後にacocuntId取得する
        Map<String, ReadingHistoryInfo> deleteReadingHistoryMap = new HashMap<>();

        // Every per-product delete runs in one DatabaseUtility.transactWithLocks call on the
        // ReadingHistoriesV2 table. An SQLException for one product is caught inside the loop, so
        // the remaining products are still processed.
        final List<Class<? extends Model>> tableList = Collections.singletonList(ReadingHistoriesV2.class);
        // 閲覧履歴DBへの更新処理を、全体集計のロックを取って実行する
        DatabaseUtility.transactWithLocks(tableList, () -> {
            for(Product product : productList) {
                try{
                    Where deleteReadingHistories = new Delete()
                            .from(ReadingHistoriesV2.class)
                            .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                            .and(ReadingHistoriesV2_Table.productId.eq(product.getProductId()))
                            .and(ReadingHistoriesV2_Table.contentType.eq(product.getContentType().toInt()))
                            .and(ReadingHistoriesV2_Table.segmentNo.eq(product.getSegmentNo()));
                    // Without needPdfQualified a magazine product deletes more. Example: product
                    // P9, contentType 2, segmentNo "001" removes the magazine row and every
                    // article row sharing that productId, contentType and segmentNo, since
                    // articles store the magazine's productId.
                    if(needPdfQualified) {
                        deleteReadingHistories.and(ReadingHistoriesV2_Table.isArticle.eq(product.isArticle()));
                    }
                    // For an article, productSegmentId narrows the delete to that single article
                    // row.
                    if(product.isArticle()) {
                        deleteReadingHistories.and(ReadingHistoriesV2_Table.productSegmentId.eq(product.getProductSegmentId()));
                    }
                    deleteReadingHistories.query();

                }catch (SQLException e) {
                    // A failure is recorded only as product_id and segment_no; the returned list
                    // holds these maps, and the loop below uses them to separate failed rows from
                    // deleted ones.
                    Timber.e(e, "delete to failed");
                    Map<String, Object> map = new HashMap<>();
                    map.put("product_id", product.getProductId());
                    map.put("segment_no", product.getSegmentNo());
                    failObjectList.add(map);
                }

            }
        });

        if(!CollectionUtility.isEmpty(failObjectList)) {
            for(Map<String, Object> failed : failObjectList) {
                for (Iterator<ReadingHistoryInfo> it = beforeDeleteList.iterator(); it.hasNext(); ) {
                    String productId = (String)failed.get("product_id");
                    String segmentNo = (String)failed.get("segment_no");
                    // A failure entry with an empty id or segment cannot be matched, so the loop
                    // exits and that entry removes nothing from beforeDeleteList.
                    if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(segmentNo)) {
                        break;
                    }
                    // Removes only the first pre-delete row whose productId and segmentNo equal
                    // the failure; isArticle and contentType are not compared. After this loop
                    // beforeDeleteList holds the rows treated as deleted.
                    ReadingHistoryInfo deleteCandidate = it.next();
                    if(productId.equals(deleteCandidate.getProductId())
                            && segmentNo.equals(deleteCandidate.getSegmentNo())) {
                        it.remove();
                        break;
                    } else {
                        continue;
                    }
                }
            }
        }

        // For each row treated as deleted: send a delete event keyed by the rebuilt product, and
        // stage it under its unique key for the DELETING_VIEWING map. Articles are rebuilt from
        // productSegmentId so getKeyId matches their stored key.
        for(ReadingHistoryInfo deleteList : beforeDeleteList) {
            Product product;
            if (deleteList.getIsArticle()) {
                product = new Product(deleteList.getProductSegmentId(), deleteList.getContentType(), deleteList.getSegmentNo());
            } else {
                product = new Product(deleteList.getProductId(), deleteList.getContentType(), deleteList.getSegmentNo());
            }
            ReadingHistoryEventHandler.EventBuilder builder = ReadingHistoryEventHandler.eventBuilder()
                    .id(product.getKeyId());
            builder.notifyDeleted();

            // Same formula as createUniqueKey(accountId, product): account id, then
            // productSegmentId for articles or productId otherwise, then content code. Example:
            // account A1, product P9, content code C1 gives A1P9C1.
            String uniqueKey;
            if(product.isArticle()) {
                uniqueKey = accountId + product.getProductSegmentId() + product.getContentCode();
            }else {
                uniqueKey = accountId + product.getProductId() + product.getContentCode();
            }
            deleteReadingHistoryMap.put(uniqueKey, deleteList);
        }

        // One multiline delete log for all rows treated as deleted, sent before they are stored in
        // DELETING_VIEWING.
        sendViewingLog(beforeDeleteList,true);

        // Merging into the stored map keeps tombstones from earlier deletions. A key already
        // present is replaced, so deleting the same entry twice keeps the later info.
        synchronized (ReadingHistoryManager.DELETING_VIEWING_LOCK) {
            Map<String, ReadingHistoryInfo> info = null;
            try {
                // 設定情報から、削除された閲覧履歴一覧JSONを取得、パースする
                info = JsonUtility.parseJsonMap(Configuration.get(ConfigurationKey.DELETING_VIEWING), ReadingHistoryInfo.class);
                //info null の可能性があるのでtryCatchで対応
                Timber.d("deleteReadingHistoryMap.size() = %d", info.size());
            } catch (Exception e) {
                // JSONが不正だった場合、ここに来る可能性がある（一応例外処理を入れておく）
                info = new HashMap<>();
            }

            // ハッシュマップに今回削除した閲覧履歴を追加する
            try {
                for (Map.Entry<String, ReadingHistoryInfo> entry : deleteReadingHistoryMap.entrySet()) {
                    info.put(entry.getKey(), entry.getValue());
                }
                Timber.d("update deleteReadingHistoryMap.size() = %d", info.size());

                Configuration.put(ConfigurationKey.DELETING_VIEWING, JsonUtility.serializeJson(info));
            } catch (Exception e) {
                Timber.e(e, "delete deleteReadingHistoryMap error.");
            }
        }

        return failObjectList;
    }
    /**
     * TopCoreで閲覧履歴をViewing情報から削除する処理で使用.
     *
     * @param productList 商品情報リスト
     * @param isDeleteInRemoteDB Viewing情報のRemoteDBからの削除可否
     */
    private static void deleteReadingHistoryInfoWithProductList(List<Product> productList, boolean isDeleteInRemoteDB) {
        // Used by the sync request to apply remote deletions locally. An empty or null list
        // returns at once, without a transaction or an event.
        Timber.d("deleteReadingHistoryInfoWithProductId(%s)", productList);

        if(CollectionUtility.isEmpty(productList)) {
            return;
        }

        String accountId = SessionUtility.getAccountIdForDatabase();
        SessionUtility.getAccountIdForLog();
        // The viewing type is read once, outside the transaction, and used for every log written
        // below.
        final String viewingType = getViewingType();

        final List<Class<? extends Model>> tableList = Collections.singletonList(ReadingHistoriesV2.class);
        // 閲覧履歴DBへの更新処理を、全体集計のロックを取って実行する
        DatabaseUtility.transactWithLocks(tableList, () -> {
            // Articles are matched by productSegmentId and magazines by productId; both also
            // require matching isArticle, contentType and segmentNo, so deleting a magazine here
            // leaves its article rows.
            for(Product product : productList) {
                if(product.isArticle()){
                    new Delete()
                    .from(ReadingHistoriesV2.class)
                    .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                    .and(ReadingHistoriesV2_Table.productSegmentId.eq(product.getProductSegmentId()))
                    .and(ReadingHistoriesV2_Table.isArticle.eq(product.isArticle()))
                    .and(ReadingHistoriesV2_Table.contentType.eq(product.getContentType().toInt()))
                    .and(ReadingHistoriesV2_Table.segmentNo.eq(product.getSegmentNo()))
                    .query();
                }else{
                    new Delete()
                    .from(ReadingHistoriesV2.class)
                    .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                    .and(ReadingHistoriesV2_Table.productId.eq(product.getProductId()))
                    .and(ReadingHistoriesV2_Table.isArticle.eq(product.isArticle()))
                    .and(ReadingHistoriesV2_Table.contentType.eq(product.getContentType().toInt()))
                    .and(ReadingHistoriesV2_Table.segmentNo.eq(product.getSegmentNo()))
                    .query();
                }
                String revision = ContentUtility.getContentVersionFromProductInfo(product);

                // Only when isDeleteInRemoteDB is true is a delete viewing log added per product;
                // the sync request passes false, so its deletions stay local.
                if(isDeleteInRemoteDB) {
                    LogGenerate.addViewingLog(product.getProductId(), product.getContentCode(), revision,
                            product.getIndexIdOrArticleId(), viewingType, product.isArticle(), true);
                }
            }
        });
        // One delete event with no id covers the whole batch and is sent even when no rows
        // matched.
        ReadingHistoryEventHandler.EventBuilder builder = ReadingHistoryEventHandler.eventBuilder();
        builder.notifyDeleted();
    }

    /**
     * 閲覧履歴情報全削除.
     * @param accountId アカウントID
     */
    public static void deleteAllReadingHistoryInfo(String accountId) {

        Timber.d("start deleteAllReadingHistoryInfo");

        // The database delete runs only inside onFinished, so it happens after
        // LogGenerate.addAllViewingInfo(true, ...) reports completion. Rows for the given account
        // are removed regardless of the session's current account.
        LogGenerate.addAllViewingInfo(true, new LogGenerate.LogGenerateCallback() {
            @Override
            public void onFinished() {
                try {
                    // On success a delete event with no id is sent; an SQLException is logged and
                    // no event is sent.
                    new Delete()
                            .from(ReadingHistoriesV2.class)
                            .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                            .query();
                    ReadingHistoryEventHandler.EventBuilder builder = ReadingHistoryEventHandler.eventBuilder();
                    builder.notifyDeleted();
                } catch (SQLException e) {
                    Timber.e(e, "deleteAllReadingHistoryInfo(): Delete to failed");
                }
                Timber.d("end deleteAllReadingHistoryInfo");
            }
        });
    }

    /**
     * 閲覧履歴情報追加.(入力チェックはすでに行っている前提)
     *
     * @param product 商品情報
     */
    public static boolean addReadingHistoryInfo(Product product, boolean isNeedLog){
        boolean result = true;
        Timber.d("start addReadingHistoryInfo(%s)", product);
        // A product without a key id cannot be stored, so the method returns false before touching
        // the database or logs.
        if(product.getKeyId() == null) {
            return false;
        }
        ReadingHistoriesV2 readingHistoriesV2 = getReadingHistories(product);

        try {
            // When isNeedLog is false the database is updated and the viewing logs below are
            // written too; when true only the logs are written. New rows come from
            // setReadingHistoryInfo, existing rows only get a new latestPvDate.
            if(!isNeedLog) {
                String accountId = SessionUtility.getAccountIdForDatabase();
                // 現在の時刻(更新日)を取得する.
                String lastAccessTime = DateUtility.getTimeStamp();
                if (readingHistoriesV2 == null) {
                    // setReadingHistoryInfo can throw ParseException; the outer catch turns it
                    // into a false result, and the log calls below are then skipped.
                    setReadingHistoryInfo(accountId, product, product.isArticle(), product.getKeyId());
                } else {
                    setLatestPvDate(readingHistoriesV2, lastAccessTime);
                }

                // Viewing an article also counts as viewing its magazine: the magazine row, looked
                // up with a product built from productId, content type and segmentNo, is created
                // or has its date refreshed with the same timestamp.
                if(product.isArticle()) {
                    ReadingHistoriesV2 readingHistoriesForMagazine = getReadingHistories(new Product(product.getProductId(), product.getContentType(), product.getSegmentNo()));
                    if(readingHistoriesForMagazine == null) {
                        setReadingHistoryInfo(accountId, product, false, product.getProductId());
                    }else {
                        setLatestPvDate(readingHistoriesForMagazine, lastAccessTime);
                    }
                }
                // The rich history gets the same account and timestamp as the plain rows above.
                RichReadingHistoryManager.addHistory(product, accountId, lastAccessTime);
            }

            String viewinType = getViewingType();
            String revision = ContentUtility.getContentVersionFromProductInfo(product);

            // One viewing log is added for the product itself, using its index or article id as
            // the child.
            LogGenerate.addViewingLog(product.getProductId(), product.getContentCode(), revision,
                    product.getIndexIdOrArticleId(), viewinType, product.isArticle(), false);

            // 親(Magazine)の閲覧ログを追加する.
            // セグメント番号をnullにして渡すと、子リストを設定しないログが生成される.
            if(product.isArticle()) {
                LogGenerate.addViewingLog(product.getProductId(), product.getContentCode(), revision,
                        null, viewinType, false, false);
            }
        } catch (Exception e) {
            Timber.e(e, "Exception");
            result = false;
        }
        Timber.d("end addReadingHistoryInfo");

        return result;
    }

    /**
     * Convenience overloads: isArticle defaults to the product's own flag and the account defaults
     * to the session's database account id.
     */
    static ReadingHistoriesV2 getReadingHistories(Product product) {
        return getReadingHistories(product, product.isArticle());
    }

    static ReadingHistoriesV2 getReadingHistories(Product product, boolean isArticle) {
        return getReadingHistories(product, isArticle, SessionUtility.getAccountIdForDatabase());
    }

    /**
     * Match on account, isArticle, productId, contentType and segmentNo; for articles
     * productSegmentId is added, so several articles of one magazine resolve to separate rows.
     */
    static ReadingHistoriesV2 getReadingHistories(Product product, boolean isArticle, String accountId) {
        Timber.d("start getReadingHistories(%s)", product);
        Where where = new Select()
                .from(ReadingHistoriesV2.class)
                .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                .and(ReadingHistoriesV2_Table.isArticle.eq(isArticle))
                .and(ReadingHistoriesV2_Table.productId.eq(product.getProductId()))
                .and(ReadingHistoriesV2_Table.contentType.eq(product.getContentType().toInt()))
                .and(ReadingHistoriesV2_Table.segmentNo.eq(product.getSegmentNo()));
        if(isArticle) {
            where.and(ReadingHistoriesV2_Table.productSegmentId.eq(product.getProductSegmentId()));
        }

        ReadingHistoriesV2 readingHistoriesV2 = (ReadingHistoriesV2) where.querySingle();
        Timber.d("end getReadingHistories");
        return readingHistoriesV2;
    }

    /**
     * StateUpdate用閲覧履歴情報補完.(入力チェックはすでにしている前提)(TopCore内)
     *
     * @param accountId アカウントID
     * @param product  RevisionKey(productId___contentCode)に値をセット済みの商品情報
     * @param isArticle 記事用の設定値であればtrue,書籍用だとfalse
     * @param keyIdString 主キー
     */
    public static void setReadingHistoryInfo(@NonNull String accountId, @NonNull Product product, boolean isArticle, String keyIdString) throws ParseException {
        Timber.d("start setReadingHistoryInfo(%s, %s, %s)", product, isArticle, keyIdString);
        // When SyncAccountManager.isSaveDb is false the method returns without writing anything,
        // including the DELETING_VIEWING change below.
        if(!SyncAccountManager.isSaveDb()) {
            Timber.d("setReadingHistoryInfo: not save db");
            return;
        }
        String lastAccessTime = DateUtility.getTimeStamp();

        // Any empty key, account, productId or timestamp only logs a warning; no row is written
        // and DELETING_VIEWING is left as is.
        if (StringUtility.isNullOrEmpty(keyIdString) || StringUtility.isNullOrEmpty(accountId) || StringUtility.isNullOrEmpty(product.getProductId()) || StringUtility.isNullOrEmpty(lastAccessTime)) {
            Timber.w("setReadingHistoryInfo: Param Error: %s", keyIdString);
        } else {
            // Product info is downloaded before the record is built because insertReadingHistory
            // then calls mergeProductInfo, which needs it for the revision and isSub.
            ProductsManager.downloadProductInfo(product);
            ReadingHistoryInfo readingHistoryInfo = new ReadingHistoryInfo();
            readingHistoryInfo.setKeyIdString(keyIdString);
            readingHistoryInfo.setAccountId(accountId);
            readingHistoryInfo.setIsArticle(isArticle);
            readingHistoryInfo.setProductId(product.getProductId());
            // Non-article rows store an empty productSegmentId.
            readingHistoryInfo.setProductSegmentId(isArticle ? product.getProductSegmentId() : "");
            readingHistoryInfo.setLatestPvDate(lastAccessTime);
            readingHistoryInfo.setContentType(product.getContentType().toInt());
            readingHistoryInfo.setSegmentNo(product.getSegmentNo());

            Timber.d("setReadingHistoryInfo: set param: %s", readingHistoryInfo);

            // DBへインサート
            insertReadingHistory(readingHistoryInfo, product, isArticle);

            // 閲覧履歴一の削除設定情報から、追加する閲覧履歴情報キーを除去する
            try {
                // The product's unique key is removed from DELETING_VIEWING so the item no longer
                // counts as deleted. This runs after insertReadingHistory whether or not it saved
                // a row, and any failure, including unparseable JSON, is only logged.
                synchronized (DELETING_VIEWING_LOCK) {
                    Map<String, ReadingHistoryInfo> info = JsonUtility.parseJsonMap(Configuration.get(ConfigurationKey.DELETING_VIEWING), ReadingHistoryInfo.class);
                    Timber.d("deleteReadingHistoryMap.size() = %d", info.size());

                    info.remove(createUniqueKey(accountId, product));

                    Configuration.put(ConfigurationKey.DELETING_VIEWING, JsonUtility.serializeJson(info));
                    Timber.d("update deleteReadingHistoryMap.size() = %d", info.size());
                }
            } catch (Exception e) {
                Timber.e(e, "delete deleteReadingHistoryMap error.");
            }
        }
        Timber.d("end setReadingHistoryInfo");
    }

    /**
     * 追加するProductInfo情報のマージ.
     *
     * @param readingHistoryInfo ProductInfoを追加する閲覧履歴
     * @param product  RevisionKey(productId___contentCode)に値をセット済みの商品情報
     * @return ProductInfoの追加可否 true：追加　false：情報なしの場合
     */
    public static boolean mergeProductInfo(@NonNull ReadingHistoryInfo readingHistoryInfo, @NonNull Product product){
        // productInfo取得
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        // Takes the ProductInfo from ProductsManager, then the ContentInfo for the product's
        // content code. Either one missing returns false, and insertReadingHistory then saves
        // nothing.
        if(productInfo == null) {
            Timber.d("mergeProductInfo: ProductInfo is null");
            return false;
        }

        // contentCodeで検索してcontentInfoを取得
        ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
        if (contentInfo == null) {
            Timber.d("mergeProductInfo: ProductInfo is null");
            return false;
        } else {
            Timber.d("mergeProductInfo: exist productInfo");
            // Setter
            String revision = contentInfo.getVersion();
            // Revision and isSub are written into readingHistoryInfo before the empty-revision
            // check, so the object is changed even when the method then returns false.
            boolean isSub = ProductsManager.isSub(productInfo);

            readingHistoryInfo.setRevision(revision);
            readingHistoryInfo.setIsSub(isSub);

            if(StringUtility.isNullOrEmpty(readingHistoryInfo.getRevision())){
                Timber.w("setReadingHistoryInfo: Param Error: %s", readingHistoryInfo.getKeyIdString());
                return false;
            }
        }
        return true;
    }

    /**
     * 閲覧履歴情報を保存(同じkeyがあれば更新)
     *
     * @param readingHistoryInfo 追加する情報
     */
    public static void insertReadingHistory(@NonNull ReadingHistoryInfo readingHistoryInfo, @NonNull Product product,@NonNull boolean isArticle) {
        // Passes a null account id, so the existing-row lookup uses the session's database
        // account.
        insertReadingHistory(readingHistoryInfo, product, isArticle, null);
    }

    /**
     * 閲覧履歴情報を保存(同じkeyがあれば更新)
     *
     * @param readingHistoryInfo 追加する情報
     */
    public static void insertReadingHistory(@NonNull ReadingHistoryInfo readingHistoryInfo, @NonNull Product product,@NonNull boolean isArticle, String accountId) {
        Timber.d("start insertReadingHistory (keyIdString=%s)", readingHistoryInfo.getKeyIdString());
        String keyId = readingHistoryInfo.getKeyIdString();
        // Empty key id or failed mergeProductInfo returns without saving or sending an event.
        if(TextUtils.isEmpty(keyId)){
            Timber.d(" insertReadingHistory() keyId is Invalid value. create ReadingHistory Record failed.");
            return;
        }
        if(!ReadingHistoryManager.mergeProductInfo(readingHistoryInfo, product)){
            return;
        }
        ReadingHistoriesV2 oldHistory = null;
        // The sync request passes its own database account id here; otherwise the lookup falls
        // back to the session's account.
        if(accountId == null) {
            oldHistory = getReadingHistories(product, isArticle);
        } else {
            oldHistory = getReadingHistories(product, isArticle, accountId);
        }
        // The new record is built from readingHistoryInfo; when a matching row exists its no is
        // copied over before save(), so the write targets that row, per the Javadoc's
        // update-on-same-key rule.
        ReadingHistoriesV2 newHistory = readingHistoryInfo.toRecord();
        if(oldHistory != null) {
            newHistory.no = oldHistory.no;
        }
        newHistory.save();

        // An insert event is sent for both new and updated rows, carrying the key, isArticle and
        // the isSub value set by mergeProductInfo.
        ReadingHistoryEventHandler.EventBuilder builder = ReadingHistoryEventHandler.eventBuilder()
                .id(keyId)
                .isArticle(isArticle)
                .isSub(readingHistoryInfo.getIsSub());
        builder.notifyInserted();

        Timber.d("end insertReadingHistory");
    }

    /**
     * DBに保存された閲覧履歴すべて取得.
     *
     * @return DBに保存された閲覧履歴
     */
    public static Map<String, ReadingHistoryInfo> getAllReadingHistoryInfo(String accountId) {
        Timber.d("start");
        Map<String, ReadingHistoryInfo> viewingHistoryInfoMap = new HashMap<>();
        // Reads every row for the given account; rows with an empty keyIdString are skipped.
        List<ReadingHistoriesV2> readingHistoriesList = new Select()
                .from(ReadingHistoriesV2.class)
                .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                .queryList();
        String key;
        for (ReadingHistoriesV2 record : readingHistoriesList) {
            ReadingHistoryInfo readingHistoryInfo = new ReadingHistoryInfo(record);
            key = readingHistoryInfo.getKeyIdString();
            if(TextUtils.isEmpty(key)){
                Timber.d("getAll(): keyIdString is invalid value");
                continue;
            }
            // Key is account id, key id, content type and segmentNo concatenated. Example: account
            // A1, key P9, content type 2, segment 001 gives A1P92001. Rows giving the same key
            // keep only the last one read.
            String uniqueKey = readingHistoryInfo.getAccountId() + key + readingHistoryInfo.getContentType() + readingHistoryInfo.getSegmentNo();
            viewingHistoryInfoMap.put(uniqueKey, readingHistoryInfo);
        }
        Timber.d("end -> result.size=%d", viewingHistoryInfoMap.size());
        return viewingHistoryInfoMap;
    }
    /**
     * ログ送信.
     *
     * @param readingHistoryInfoList ログ送信したい閲覧履歴リスト
     * @param isDelete 削除かどうか
     */
    private static void sendViewingLog(List<ReadingHistoryInfo> readingHistoryInfoList, boolean isDelete) {
        Timber.d("start");
        if(CollectionUtility.isEmpty(readingHistoryInfoList)) {
            Timber.w("args list is empty.");
            return;
        }

        String productId;
        List<String> logList = new ArrayList<>();
        // The log account id comes from getAccountIdForLog, separate from the database account id
        // used for queries.
        String accountId = SessionUtility.getAccountIdForLog();
        for(ReadingHistoryInfo readingHistoryInfo : readingHistoryInfoList) {
            productId = readingHistoryInfo.getProductId();
            int contentType = readingHistoryInfo.getContentType();
            String segmentoNo = readingHistoryInfo.getSegmentNo();

            // The Product used for content code, revision and child id is built from
            // productSegmentId for articles, while the productId passed to the log is always the
            // row's productId.
            String productIdForCreaceCode = readingHistoryInfo.getIsArticle() ? readingHistoryInfo.getProductSegmentId() : readingHistoryInfo.getProductId();
            Product product = new Product(productIdForCreaceCode, contentType, segmentoNo);
            String revision = ContentUtility.getContentVersionFromProductInfo(product);

            // Each entry becomes one log line with the viewing type and VIEWING_INFO_ARTICLE or
            // VIEWING_INFO_MAGAZINE; all lines go out together in one sendMultilineLog call.
            String ret = LogGenerate.generateViewingLog(accountId, productId, product.getContentCode(), revision, product.getIndexIdOrArticleId(),
                    getViewingType(), readingHistoryInfo.getIsArticle() ? VIEWING_INFO_ARTICLE : VIEWING_INFO_MAGAZINE, isDelete);
            logList.add(ret);
        }
        LogGenerate.sendMultilineLog(logList);

        Timber.d("end");
    }

    /**
     * 閲覧履歴削除.
     *
     * @param record 閲覧履歴1件
     * @return 処理結果
     */
    private static ProcessResult delete(ReadingHistoriesV2 record) {
        // Returns ERROR for a null record. On success a delete event with no id is sent per
        // record, so a batch sends one event per deleted row.
        Timber.d("start delete");
        if(record == null) {
            Timber.w("record is null.");
            return ProcessResult.ERROR;
        }
        try {
            record.delete();
            ReadingHistoryEventHandler.EventBuilder builder = ReadingHistoryEventHandler.eventBuilder();
            builder.notifyDeleted();
        } catch (Exception e) {
            Timber.d("delete Exception=%s", e);
            // A failed delete is logged as a HIGH error with account, product and
            // productSegmentId, and ERROR is returned instead of rethrowing, so deleteRecordsInner
            // keeps going.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0702,"2,%s,%s,%s,%s",
                    record.accountId, record.productId, record.productSegmentId, e);
            Timber.d("end error");
            return ProcessResult.ERROR;
        }
        Timber.d("end delete success");
        return ProcessResult.SUCCESS;
    }

    /**
     * metadata更新のたびに、いつもは存在しないはずの雑誌をクローゼットから削除する判定
     */
    public static void deleteNotExistMetadata(){
        Timber.d("start");
        // Metadataの最終更新日を取得（DBからqualifiedInfoIdsを取得することもできるが、DBのメタは消えている可能性があるので）
        JsonLastModifiedInfo lastModifiedInfo = MetadataWrapper.getLastModifiedInfo();
        Timber.d("LastModifiedInfo=%s", lastModifiedInfo);
        // Without last-modified info nothing is checked or deleted.
        if (null == lastModifiedInfo){
            return;
        }
        boolean isExistQualifiedContent;
        Date qualifiedInfoDate = null;
        // Only a NullPointerException is caught; then qualifiedInfoDate stays null and every isSub
        // row falls through to the qualified-content check.
        try {
            qualifiedInfoDate = DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince());
            Timber.d("deleteNotExistMetadata(): modifiedSince=%s", qualifiedInfoDate);
        }catch(NullPointerException e){
            Timber.d(e,"deleteNotExistMetadata(): Exception");
        }

        //Dateに直す
        Date latestPvDate;
        //既存の閲覧履歴リストを取得
        List<ReadingHistoriesV2> readingHistoriesList = getAllReadingHistoryFromDb(-1);
        // Collects rows to delete; only rows with isSub true are examined.
        List<ReadingHistoriesV2> readingHistoriesFailedList = new ArrayList<>();
        for (ReadingHistoriesV2 readingHistories : readingHistoriesList) {
            isExistQualifiedContent = true;
            if(!readingHistories.isSub) {
                //サブスクのみ確認する想定
                continue;
            }

            // An unparseable latestPvDate is treated as null.
            try {
                latestPvDate = DateUtility.fromISO8601String(readingHistories.latestPvDate);
            } catch (ParseException e) {
                e.printStackTrace();
                latestPvDate = null;
            }

            Timber.d("latestPvDate=%s", latestPvDate);

            // A row viewed after the metadata's If-Modified-Since date is kept unchecked. Example:
            // metadata dated day 1, row viewed day 2 gives before() true, so the row stays; viewed
            // day 1 or earlier, it is checked against the SUB qualified content.
            if(qualifiedInfoDate!=null && qualifiedInfoDate.before(latestPvDate)){
                //latestPvDateがメタデータの最終更新日以降ならばtrue作業中止
                Timber.d("qualifiedInfo is old");
                isExistQualifiedContent = true;
            }
            else
            {
                //サブスク対象のコンテンツに存在しなければ削除対象とする
                if (null == MetadataWrapper.getQualifiedContent(new Product(readingHistories.productId, readingHistories.contentType, readingHistories.segmentNo), ServiceSelect.SUB)){
                    // A row is deleted only when MetadataWrapper finds no SUB qualified content
                    // for its productId, contentType and segmentNo.
                    isExistQualifiedContent = false;
                }
            }

            if(!isExistQualifiedContent){
                Timber.d("delete ReadingHistory %s", readingHistories);
                readingHistoriesFailedList.add(readingHistories);
            }
        }
        if(!CollectionUtility.isEmpty(readingHistoriesFailedList)) {
            // deleteRecordsInner returns the rows it failed to delete, so each MIDDLE error log
            // below is written for a row that is still in the table.
            List<ReadingHistoryInfo> deletedList = deleteRecordsInner(readingHistoriesFailedList, true);
            if (!CollectionUtility.isEmpty(deletedList)) {
                for (ReadingHistoryInfo readingHistoryInfo : deletedList) {
                    LogGenerate.addErrorLog(
                        PriorityType.MIDDLE,
                        ComponentCode.MWSDK_COMMON,
                        ErrorNo.NO_0701,
                        "%s, %s, %s",
                        readingHistoryInfo.getProductId(),
                        readingHistoryInfo.getContentType(),
                        readingHistoryInfo.getSegmentNo());
                }
            }
        }

        Timber.d("end");
    }

    /**
     * 複数件の閲覧履歴をDBから削除.
     *
     * @param readingHistoriesFailedList 削除する閲覧履歴
     * @param isDeleteClosetFromJava JavaのプロセスからCOA-DBの閲覧履歴を削除するかどうか true:削除する　false:削除しない
     * @return 削除に失敗した閲覧履歴のリスト
     */
    private static List<ReadingHistoryInfo> deleteRecordsInner(
            List<ReadingHistoriesV2> readingHistoriesFailedList,
            boolean isDeleteClosetFromJava) {

        // The deleted and not-deleted lists are filled inside the transaction lambda and read
        // after it returns.
        List<ReadingHistoryInfo> deletedList = new ArrayList<>();
        List<ReadingHistoryInfo> notDeletedList = new ArrayList<>();

        final List<Class<? extends Model>> tableList = Collections.singletonList(ReadingHistoriesV2.class);
        // 閲覧履歴DBへの更新処理を、全体集計のロックを取って実行する
        DatabaseUtility.transactWithLocks(tableList, () -> {
            // Each record is deleted separately through delete(), so one failure does not stop the
            // others.
            for (ReadingHistoriesV2 readingHistories : readingHistoriesFailedList) {
                ReadingHistoryInfo readingHistoryInfo = new ReadingHistoryInfo(readingHistories);
                ProcessResult result = delete(readingHistories);
                if (result == ProcessResult.SUCCESS) {
                    deletedList.add(readingHistoryInfo);
                } else {
                    notDeletedList.add(readingHistoryInfo);
                }
            }
        });

        // DELETING_VIEWING and the delete logs are updated only for rows actually deleted, and
        // only when isDeleteClosetFromJava is true.
        if(!CollectionUtility.isEmpty(deletedList) && isDeleteClosetFromJava) {
            synchronized (DELETING_VIEWING_LOCK) {
                Map<String, ReadingHistoryInfo> deletingList;
                try {
                    // Only IOException falls back to an empty map; other exceptions from parsing
                    // are not caught here.
                    deletingList = JsonUtility.parseJsonMap(Configuration.get(ConfigurationKey.DELETING_VIEWING), ReadingHistoryInfo.class);
                } catch (IOException e) {
                    Timber.d(e, "deleteRecordsInner(): Exception");
                    deletingList = new HashMap<>();
                }

                for (ReadingHistoryInfo readingHistoryInfo : deletedList) {
                    String accountId = SessionUtility.getAccountIdForDatabase();
                    // The key is built from productId, content type and segmentNo, without
                    // productSegmentId, for every deleted row.
                    Product product = new Product(readingHistoryInfo.getProductId(), readingHistoryInfo.getContentType(), readingHistoryInfo.getSegmentNo());
                    String uniqueKey = createUniqueKey(accountId, product);
                    deletingList.put(uniqueKey, readingHistoryInfo);
                }
                // 設定情報に保存する
                String deletingListString = JsonUtility.serializeJson(deletingList);
                Configuration.put(ConfigurationKey.DELETING_VIEWING, deletingListString);
            }

            // The delete logs are sent after the lock is released.
            sendViewingLog(deletedList, true);
        }

        return notDeletedList;
    }

    /**
     * 閲覧履歴削除
     * @param infoList 商品情報リスト
     * @param function  コールバック
     */
    public static void deleteInfo(final List<Map<String, Object>> infoList, final DeleteInfoCallback function) {
        // Same as the three-argument form with no extra listener.
        deleteInfo(infoList, function, null);
    }

    /**
     * 閲覧履歴削除
     * @param infoList 商品情報リスト
     * @param function  コールバック
     * @param listener  リスナー
     */
    public static void deleteInfo(final List<Map<String, Object>> infoList, final DeleteInfoCallback function, final DialogInterface.OnClickListener listener) {
        // All dialog work is posted to the main looper, so this method can be called from any
        // thread; the top activity is read when the post runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 現在のTopアクティビティを取得
                ActivityLifecycleUtility activityLifecycleUtility = ActivityLifecycleUtility.getInstance();
                FragmentActivity activity = activityLifecycleUtility.getCurrentTopActivity();
                CommonDialogBuilder.instance(activity)
                        .setTitle("")
                        .setMessage(R.string.message_viewing_delete_confirm_dialog)
                        .setPositiveButton(R.string.text_viewing_delete_confirm_dialog_button1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Timber.v("which = %d", which);
                                // The optional listener is called before the delete starts or the
                                // callback runs, on both the confirm and cancel paths.
                                if (listener != null) {
                                    listener.onClick(dialog, which);
                                }
                                // This callback is called from deleteInfoInner's executor thread.
                                // The toast appears only for SUCCESS, after the caller's callback,
                                // using the activity captured when the dialog was shown.
                                deleteInfoInner(infoList, (result, resultList) -> {
                                    function.onFinished(result, resultList);
                                    if(result == ProcessResult.SUCCESS) {
                                        // 閲覧履歴の削除に成功したらトーストを表示する
                                        String deletedToastMessage = ContextUtility.getContext().
                                                getString(R.string.reading_history_deleted_toast);
                                        CommonToast.showToast(activity, deletedToastMessage);
                                    }
                                }, activity);
                            }
                        })
                        .setNegativeButton(R.string.text_viewing_delete_confirm_dialog_button2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                Timber.v("which = %d", position);
                                if (listener != null) {
                                    listener.onClick(dialog, position);
                                }
                                // Cancelling reports CANCEL with a null list and deletes nothing;
                                // setCancelable(false) leaves the two buttons as the only way to
                                // close the dialog.
                                function.onFinished(ProcessResult.CANCEL, null);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private static void deleteInfoInner(final List<Map<String, Object>> infoList, final DeleteInfoCallback function, final FragmentActivity activity) {
        Timber.d("start");
        // Runs on the single-thread executor so the database deletes stay off the main thread and
        // run one at a time.
        sExecutorService.execute(() -> {
            ProcessResult result = ProcessResult.SUCCESS;
            List<Map<String, Object>> resultList = null;
            List<Product> fullProductList = new ArrayList<>();
            List<Product> targetPlusList = new ArrayList<>();
            // Maps without a String id or segment_no are skipped; the rest become Products built
            // from id and segment number only.
            for (Map<String, Object> targetMap : infoList) {
                String productId = (String)targetMap.get("id");
                if(productId == null) {
                    continue;
                }
                String segumentNo = (String)targetMap.get("segment_no");
                if(segumentNo == null) {
                    continue;
                }
                Product product = new Product(productId, segumentNo);
                fullProductList.add(product);
                targetPlusList.add(product);
            }
            // needPdfQualified is true, so isArticle is part of each delete match. Any returned
            // failure turns the result into ERROR.
            resultList = deleteReadingHistoryInfo(fullProductList, true);
            if(!CollectionUtility.isEmpty(resultList)){
                result = ProcessResult.ERROR;
            }
            // リッチ閲覧履歴も削除する
            RichReadingHistoryManager.deleteData(targetPlusList, SessionUtility.getAccountIdForDatabase());

            // The caller's callback runs on the executor thread, before the error dialog and Top
            // refresh posted below.
            function.onFinished(result, resultList);
            List<Map<String, Object>> failObjectList = resultList;
            ProcessResult finalResult = result;
            // Result and failure list are copied into new local variables for the main-thread
            // lambda. On ERROR a dialog with NO_0703 is shown and the failure count is logged; the
            // Top update check runs in both cases.
            MainHandler.post(() -> {
                if(finalResult == ProcessResult.ERROR) {
                    ErrorNo errorNo = ErrorNo.NO_0703;
                    CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                            .setMessage(MwDialogMessage.dialogMsg(R.string.message_viewing_delete_error_dialog, errorNo))
                            .setPositiveButton(R.string.btn_ok, null)
                            .setCancelable(false)
                            .show();
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, errorNo, "%s", failObjectList.size());
                }

                MetadataWrapper.checkIsUpdateInfoToTop(false,false,true,true,true);
                Timber.d("end");
            });

        });
    }

    /**
     * 非同期実行用のRunnableを継承したデータ
     */
    private static class SyncAccountDataRequest extends BaseSyncAccountDataRequest {
        private boolean mCheckUpdates;

        /**
         * mCheckUpdates is passed to CoaDbP4acc.setIsNotForcedUpdate in run().
         */
        SyncAccountDataRequest(boolean checkUpdates, SyncAccountFinishHandler finishHandler) {
            super(finishHandler, SyncAccountFinishHandler.SyncAccountType.ReadingHistory);
            mCheckUpdates = checkUpdates;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void run() {
            Timber.d("[%s] task started.", mTaskId);

            // The MAIN account id is used for the local map and the CoaDbP4acc request, while
            // accountIdForDatabase is used when inserting rows; both come from the session when
            // the task starts.
            String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);

            String accountIdForDatabase = SessionUtility.getAccountIdForDatabase();
            // DBから閲覧履歴を読み込む
            Map<String, ReadingHistoryInfo> readingHistoryInfoMap = ReadingHistoryManager.getAllReadingHistoryInfo(accountId);

            // クローゼットRemoteDBから閲覧履歴を取得する
            CoaDbP4acc coaDb = new CoaDbP4acc(CoaDbP4acc.ValueType.VIEWING_CONTENT, accountId);
            coaDb.setPriority(CoaDb.Priority.LOW);
            coaDb.setIsNotForcedUpdate(mCheckUpdates);
            // All sync work happens in this callback. A null list or one with isUpdated false ends
            // with setResult(false), leaving the database and DELETING_VIEWING unchanged.
            coaDb.<CoaDbViewingInfo>getValue((resultList1, isUpdated) -> {
                if (resultList1 == null) {
                    Timber.d("syncAccountData done. (COA-DB Viewing info is null)");
                    setResult(false);
                    return;
                }

                if (!isUpdated) {
                    Timber.d("syncAccountData done. (COA-DB Viewing is not updated)");
                    setResult(false);
                    return;
                }

                Timber.d("COA-DB Viewing is updated: resultList.size=%d", resultList1.size());

                // Collects the DELETING_VIEWING keys that this sync finds superseded by a newer
                // remote view; they are removed from the stored map after the loop.
                Map<String, ReadingHistoryInfo> deleteReadingHistoryMap = new HashMap<>();

                // 削除された閲覧履歴一覧JSONを取得、パースする
                Map<String, ReadingHistoryInfo> deleteHitoryMap = null;
                try {
                    // This first read is not done under DELETING_VIEWING_LOCK. If parsing throws
                    // IOException the map stays null, and the whole tombstone handling below,
                    // including deletions from it, is skipped.
                    deleteHitoryMap = JsonUtility.parseJsonMap(Configuration.get(ConfigurationKey.DELETING_VIEWING), ReadingHistoryInfo.class);
                } catch (IOException e) {
                    Timber.d(e, "Exception parseJsonMap deleteReadingHistoryMap");
                }

                // CoaDbViewingInfoのproductIdを元にProductを再取得する
                ProductsManager.downloadProductInfoLater(createProductList(resultList1));
                // Coa-DBから閲覧履歴情報を取得
                // Coa-DBから取得した閲覧履歴をDBに追加する、または更新する
                // 既存のキーと同じでないことを確認、もしくは既存のキーと同じだったら更新日時を見て、Coa-DBの方が新しい場合のみ更新を行う
                Date coaDbViewingDate = null;
                Date dbViewDate = null;
                List<RichReadingHistoryManager.ProductWithPvDate> productWithPvDates = new ArrayList<>();
                List<Product> productToDeleteFromDb = new ArrayList<>();
                // Decision per remote entry: missing viewing count or content type other than
                // AUTHORIZED or PURCHASED is skipped; no local row with count 1 inserts; a local
                // row with an equal or newer remote time inserts on 1 and queues a local delete on
                // 0; an older remote time is ignored.
                for (CoaDbViewingInfo viewingInfo : resultList1) {
                    String uniqueKey = createUniqueKey(viewingInfo);
                    String viewingCount = viewingInfo.getViewingCount();
                    if (null == viewingCount) {
                        Timber.d("COA-DB Viewing-Count is null");
                        continue;
                    }
                    // createProduct splits the content code; the content type is its first
                    // character, so only codes parsing to AUTHORIZED or PURCHASED go on.
                    Product product = createProduct(viewingInfo);
                    if (product.getContentType() != ContentType.AUTHORIZED
                            && product.getContentType() != ContentType.PURCHASED) {
                        Timber.w("Do not add records except for purchased or subscribed content.");
                        continue;
                    }

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
                        coaDbViewingDate = sdf.parse(viewingInfo.getUpdateTime()); // coaDbViewingDate = yyyy-MM-dd'T'HH:mm:ss+0900

                        // A tombstone whose latestPvDate is before the remote update time is
                        // superseded: it goes into deleteReadingHistoryMap and out of the local
                        // copy. Example: tombstone at 10:00, remote update at 11:00, so it is
                        // cleared; remote at 09:00 keeps it.
                        if (null != deleteHitoryMap && deleteHitoryMap.containsKey(uniqueKey)
                                && deleteHitoryMap.get(uniqueKey) != null) {
                            ReadingHistoryInfo deleteViewingHistory = deleteHitoryMap.get(uniqueKey);
                            Date deletePvDate = sdf.parse(deleteViewingHistory.getLatestPvDate());
                            if (coaDbViewingDate != null && deletePvDate != null && coaDbViewingDate.after(deletePvDate)) {
                                deleteReadingHistoryMap.put(uniqueKey, deleteHitoryMap.get(uniqueKey));
                                deleteHitoryMap.remove(uniqueKey);
                            }
                        }

                        // 既存がない場合
                        ReadingHistoryInfo existViewingHistory = readingHistoryInfoMap.get(uniqueKey);
                        // No local row and count 0 means there is nothing to delete, so only count
                        // 1 adds a row.
                        if (existViewingHistory == null) {
                            // Coa-DBのviewing_countが1のときのみ（＝閲覧履歴を追加する場合のみ）空の項目を入れてもよい（上書きされる可能性があるため）
                            if (viewingCount.equals(VIEWING_COUNT_ADD)) {
                                Timber.v("add coaDbInfo=%s", viewingInfo);
                                ReadingHistoryInfo readingHistoryInfo = new ReadingHistoryInfo(viewingInfo, product);
                                insertReadingHistory(readingHistoryInfo, product, product.isArticle(), accountIdForDatabase);

                                // Every inserted or updated entry is also recorded with its remote
                                // update time for the rich history overwrite after the loop.
                                productWithPvDates.add(new RichReadingHistoryManager.ProductWithPvDate(product, viewingInfo.getUpdateTime()));
                            }
                            continue;
                        }

                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
                        dbViewDate = sdf2.parse(existViewingHistory.getLatestPvDate());

                        // coaDbViewingDate(COA-DBの日付)が空「COA-DBの閲覧履歴に変化はない」、もしくは前回のパス（DB）よりも新しい場合
                        if (coaDbViewingDate == null || dbViewDate == null || !coaDbViewingDate.before(dbViewDate)) {
                            if (viewingCount.equals(VIEWING_COUNT_ADD)) {
                                // Coa-DBのviewing_countが1のとき
                                Timber.v("update coaDbInfo=%s", viewingInfo);
                                ReadingHistoryInfo readingHistoryInfo = new ReadingHistoryInfo(viewingInfo, product);
                                // チェック済みの更新処理
                                insertReadingHistory(readingHistoryInfo, product, product.isArticle(), accountIdForDatabase);

                                productWithPvDates.add(new RichReadingHistoryManager.ProductWithPvDate(product, viewingInfo.getUpdateTime()));
                            } else if (viewingCount.equals(VIEWING_COUNT_DELETE)) {
                                // Coa-DBのviewing_countが0のとき
                                Timber.v("delete coaDbInfo=%s", viewingInfo);

                                // Deletions are collected here and run in one batch after the
                                // loop, not one at a time.
                                productToDeleteFromDb.add(product);
                            }
                        } else {
                            Timber.v("Ignore because COA-DB update_time [%s] is older than DB latestPvDate [%s].",
                                    coaDbViewingDate, dbViewDate);
                        }
                    } catch (ParseException e1) {
                        // A parse failure skips only this entry; a tombstone already moved above
                        // stays moved.
                        Timber.d(e1,"Parse Error");
                    }
                }
                if(deleteHitoryMap != null) {
                    Map<String, ReadingHistoryInfo> info = null;
                    // The stored map is read again under the lock and only the superseded keys are
                    // removed, so tombstones added by other threads since the first read are kept.
                    synchronized (ReadingHistoryManager.DELETING_VIEWING_LOCK) {
                        try {
                            // 設定情報から、削除された閲覧履歴一覧JSONを取得、パースする
                            info = JsonUtility.parseJsonMap(Configuration.get(ConfigurationKey.DELETING_VIEWING), ReadingHistoryInfo.class);
                            //info null の可能性があるのでtryCatchで対応
                            Timber.d("deleteReadingHistoryMap.size() = %d", info.size());
                        } catch (Exception e) {
                            // JSONが不正だった場合、ここに来る可能性がある（一応例外処理を入れておく）
                            info = new HashMap<>();
                        }

                        // 削除設定情報から、今回同期した閲覧履歴を除去する
                        try {
                            for (Map.Entry<String, ReadingHistoryInfo> entry : deleteReadingHistoryMap.entrySet()) {
                                info.remove(entry.getKey());
                            }
                            Timber.d("update deleteReadingHistoryMap.size() = %d", info.size());

                            Configuration.put(ConfigurationKey.DELETING_VIEWING, JsonUtility.serializeJson(info));
                        } catch (Exception e) {
                            Timber.e(e, "delete deleteReadingHistoryMap error.");
                        }
                    }

                    // Every key still left in DELETING_VIEWING, after the superseded ones are
                    // removed, is turned into a product from its keyIdString and deleted locally,
                    // so tombstoned items are removed again even if a remote entry had brought
                    // them back.
                    for (Map.Entry<String, ReadingHistoryInfo> entry : info.entrySet()) {
                        // keyIdStringからProductを生成する
                        productToDeleteFromDb.add(new Product(entry.getValue().getKeyIdString()));
                    }
                }
                // CoaDB Local DBに記録されたものをコアDB Remote DBから消すとき、ログの取り方は特殊
                deleteReadingHistoryInfoWithProductList(productToDeleteFromDb, false);
                // The rich history is overwritten with the entries applied above and then pruned
                // of the deleted products, using the MAIN account id.
                RichReadingHistoryManager.overwriteData(productWithPvDates, accountId);
                RichReadingHistoryManager.deleteData(productToDeleteFromDb, accountId);

                // 閲覧履歴を同期したことでTopに影響があるか
                MetadataWrapper.checkIsUpdateInfoToTop(false,false, true, true, true, false, false, false, false, false);

                Timber.d("syncAccountData done.");
                // true is reported only after the database and rich history work above finishes,
                // not for the early null or not-updated exits.
                setResult(true);
            });
        }

        @Override
        public void onFinished(Boolean result, Exception exception) {
            super.onFinished(result, exception);
        }
    }

    /**
     * 閲覧履歴同期
     *
     * @param checkUpdates 更新確認のみ行うかどうか
     * @param onFinishHandler  同期終了ハンドラ
     */
    public static void syncAccountData(boolean checkUpdates, SyncAccountFinishHandler onFinishHandler) {
        Timber.d("start. checkUpdates=%s", checkUpdates);

        SyncAccountDataRequest request = new SyncAccountDataRequest(checkUpdates, onFinishHandler);
        // The request is queued; the finish handler receives the result passed to setResult.
        sSyncAccountDataTaskManager.post(request);
    }

    /**
     * ローカルに閲覧履歴ファイルがない時に閲覧情報を生成する処理
     */
    public static void initSync() {
        Timber.d("start initSync()");
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);

        // ローカルに閲覧履歴ファイルが存在するか確認する
        CoaDbP4acc coaDb = new CoaDbP4acc(CoaDbP4acc.ValueType.VIEWING_CONTENT, accountId);
        // Only when CoaDbP4acc has no local value file for the MAIN account is the full viewing
        // info generated with addAllViewingInfo(false, ...); otherwise nothing happens.
        if(!coaDb.isExistValueFile()) {
            // ローカルに閲覧履歴ファイルがない場合、全閲覧情報を生成する
            LogGenerate.addAllViewingInfo(false, new LogGenerate.LogGenerateCallback() {
                @Override
                public void onFinished() {
                    Timber.d("end initSync()");
                }
            });
        }
    }

    /**
     * 閲覧履歴一覧からProduct一覧を作成します。
     * @param viewingList 閲覧履歴一覧
     * @return Product一覧
     */
    private static List<Product> createProductList(List<CoaDbViewingInfo> viewingList) {
        // One Product per entry, in list order; used to start the deferred product info download
        // before the sync loop.
        List<Product> productList = new ArrayList<>();
        for (CoaDbViewingInfo viewingInfo : viewingList) {
            Product product = createProduct(viewingInfo);
            productList.add(product);
        }
        return productList;
    }

    /**
     * 閲覧履歴からProductを作成します。
     *
     * @param viewingInfo 閲覧履歴
     * @return Product
     */
    private static Product createProduct(CoaDbViewingInfo viewingInfo) {
        String productId = viewingInfo.getProductId();
        String contentCode = viewingInfo.getContentCode();

        // The content code splits after its first character. Example: code 2001 gives content type
        // 2 and segmentNo 001. An empty code makes substring throw.
        int contentType = StringUtility.convertStringToInt(contentCode.substring(0, 1));
        String segmentNo = contentCode.substring(1);

        Product product = new Product(productId, contentType, segmentNo);

        // Only entries flagged VIEWING_INFO_ARTICLE get a child id: segmentDetail becomes the
        // article id when ArticleId.isValid accepts it, otherwise the index id.
        if (viewingInfo.getViewingInfo().equals(VIEWING_INFO_ARTICLE)) {
            if (ArticleId.isValid(viewingInfo.getSegmentDetail())) {
                product.setArticleId(viewingInfo.getSegmentDetail());
            } else {
                product.setIndexId(viewingInfo.getSegmentDetail());
            }
        }
        // productSegmentIdはcreateProductでは登録しない

        return product;
    }

    /**
     * Product から uniqueKey を作成します。
     * @param accountId accountId
     * @param product プロダクト
     * @return uniqueKey
     */
    private static String createUniqueKey(String accountId, Product product) {

        String result = null;

        if(product.isArticle()) {
            result = accountId + product.getProductSegmentId() + product.getContentCode();
        }else {
            result = accountId + product.getProductId() + product.getContentCode();
        }

        Timber.v("createUniqueKey=%s", result);
        return result;
    }

    /**
     * CoaDbViewingInfo から uniqueKey を作成します。
     * @param info CoaDbViewingInfo
     * @return uniqueKey
     */
    private static String createUniqueKey(CoaDbViewingInfo info) {

        Timber.d("createUniqueKey() start");
        String accountId = info.getAccountId();
        // Uses Integer.parseInt on the first character, so a non-digit throws
        // NumberFormatException. Unlike createProduct, segmentDetail is applied whatever the
        // viewing info flag is.
        int contentType = Integer.parseInt(info.getContentCode().substring(0, 1));
        String segmentNo = info.getContentCode().substring(1);
        Product product = new Product(info.getProductId(), contentType, segmentNo);
        if (ArticleId.isValid(info.getSegmentDetail())) {
            product.setArticleId(info.getSegmentDetail());
        } else {
            product.setIndexId(info.getSegmentDetail());
        }
        // Same account, id and content code layout as createUniqueKey(accountId, product), but the
        // account comes from the COA-DB entry and not from the session.
        String result = product.isArticle() ? accountId + product.getProductSegmentId() + product.getContentCode() : accountId + product.getProductId() + product.getContentCode();
        Timber.d("createUniqueKey() end");
        return result;
    }
    /**
     * ReadingHistoryInfo から key を作成します。
     * @param product プロダクト
     * @return key or null
     */
    private static String createKey(Product product) {

        Timber.d("createKey() start");
        // Returns null when the product has no stored row. Otherwise the key uses that row's
        // account id with the same layout as createUniqueKey.
        ReadingHistoryInfo readingHistoryInfo = getReadingHistory(product);

        if (readingHistoryInfo == null) return null;

        String accountId = readingHistoryInfo.getAccountId();
        String key = product.isArticle() ? accountId + product.getProductSegmentId() + product.getContentCode() : accountId + product.getProductId() + product.getContentCode();
        Timber.d("createKey() end");
        return key;
    }

    public static String getViewingType() {

        Timber.d("getViewingType() start");

        // Returns VIEWING_TYPE_ACCOUNT when SyncAccountManager.useAccountId(AccountType.MAIN) is
        // true, otherwise VIEWING_TYPE_DEVICE; every viewing log in this class takes its type from
        // here.
        String viewingType = VIEWING_TYPE_DEVICE;
        if (SyncAccountManager.useAccountId(AccountType.MAIN)) {
            viewingType = VIEWING_TYPE_ACCOUNT;
        }

        Timber.d("getViewingType() end");

        return viewingType;
    }
    /**
     * ContentType = PREVIEW の閲覧履歴を削除する
     */
    public static void deleteInfoOfPreview() {
        final List<Class<? extends Model>> tableList = Collections.singletonList(ReadingHistoriesV2.class);
        // 閲覧履歴DBへの更新処理を、全体集計のロックを取って実行する
        DatabaseUtility.transactWithLocks(tableList, () -> {
            try {
                // The delete has no account filter, so PREVIEW rows of every account are removed.
                // An SQLException is logged as a warning and no event is sent either way.
                new Delete()
                    .from(ReadingHistoriesV2.class)
                    .where(ReadingHistoriesV2_Table.contentType.eq(ContentType.PREVIEW.toInt()))
                    .query();
                Timber.d("delete to success.");
            } catch (SQLException e) {
                Timber.w(e, "delete to failed.");
            }
        });
    }
}
