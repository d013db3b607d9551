/*
 * Static helpers that connect content and UI code to the download engine: they build
 * DownloadRequest objects, keep DownloadInfosV2 rows (one per session, tagged with an account id)
 * in step with requested, paused, stopped and cancelled downloads, and send engine commands
 * through sDownloadCommand, whose default proxy packs the arguments into a Bundle for
 * DownloadService. Most status changes are saved under DownloadInfosV2.writeLock or a locked
 * transaction before notifyProgress reports them, so listeners that reread the row see the new
 * state. Jobs that pause or resume background work based on Wi-Fi and queue state run on one
 * single-thread executor, so they run one at a time in the order they were submitted. Download
 * settings are read and written through Configuration. The content format comes from product-info
 * file sizes first, then from cached files, then from a blocking check on the server.
 */
package jp.ixrivo.app.core.content.download;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DebugTool;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.DownloadInfoAccess;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.database.DownloadInfosV2_Table;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.content.content.CacheInfo;
import jp.ixrivo.app.core.content.content.ContentEventHandler;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * ダウンロードユーティリティ。
 */
public class DownloadUtility {

    /** ダウンロード設定ダイアログTAG */
    public static final String DOWNLOAD_SETTING_DIALOG_TAG = "DOWNLOAD_SETTING_DIALOG_TAG";

    // Pattern
    public static final Pattern LEGACY_SESSION_PATTERN = Pattern
            .compile("^[0-9]{4}\\/[0-9]{4}\\/[0-9]{8}\\/.*$");

    /** 自動ダウンロード */
    public static final int BACKGROUND_DL_AUTO = 0;

    /** 記事ダウンロード */
    public static final int BACKGROUND_DL_ARTICLE = 1;

    /** 号数分一括ダウンロード未設定値 */
    public static final int BACKGROUND_DL_DEFAULT = BACKGROUND_DL_AUTO;

    /** 号数分一括ダウンロード */
    public static final int BACKGROUND_DL_IN_BULK = 2;

    /** プレビューダウンロード用アカウントID */
    public static final String PREVIEW_DL_ACCOUNT_ID = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";

    // Instance
    static DownloadCommand sDownloadCommand = new DownloadCommandProxy();

    // Singleton instance for executing tasks
    private static ExecutorService sExecutorService = Executors
            .newSingleThreadExecutor();

    // Singleton instance for executing the cdb-info file existence check.
    private static ExecutorService sCheckExistCdbExecutor = Executors
            .newSingleThreadExecutor();


    /**
     * ダウンロードマネージャを初期化する。
     */
    @WorkerThread
    public static void initializeDownloadManager() {
        // The engine is initialized before DownloadService is started and then initialized.
        // requestDownload also calls DownloadManager.initialize on every request, so a caller that
        // only requests downloads still gets an engine, but the service is started only here.
        Timber.d("initializeDownloadManager()");

        // ダウンロードエンジンを初期化する。
        DownloadManager.initialize();

        // DownloadServiceを開始する。
        DownloadService.startService();

        // ダウンロードサービスを初期化する。
        DownloadService.initialize();
    }

    /**
     * ダウンロードコールバックを登録する。
     *
     * @param request リクエスト
     * @param callback コールバック
     */
    public static void registerCallback(DownloadRequest request,
            DownloadRequest.Callback callback) {

        // ダウンロードコールバックを登録する。
        DownloadManager.registerCallback(request, callback);
    }

    /**
     * ダウンロード完了を通知する。
     *
     * @param request リクエスト
     * @param result 結果
     */
    public static void notifyFinished(DownloadRequest request,
            DownloadRequest.Result result) {

        // コールバックを呼び出す。
        DownloadManager.notifyFinished(request, result);
    }

    /**
     * コンテンツを構成するファイルのダウンロードをリクエストする。
     *
     * @param path ファイルパス
     * @param product プロダクト
     * @param storageType 格納先区分
     * @param queueType キュー区分
     * @param priority 動作優先度
     * @param networkType ネットワークタイプ
     * @param operation 動作タイプ
     * @param resumable レジューム可否
     * @param notification 通知情報
     * @param callback コールバック
     */
    @AnyThread public static void requestDownload(@Nullable String path,
            @NonNull Product product, @NonNull StorageType storageType,
            @NonNull DownloadQueue.QueueType queueType,
            @NonNull DownloadRequest.Priority priority,
            @NonNull DownloadRequest.NetworkType networkType,
            @NonNull DownloadRequest.Operation operation,
            boolean resumable,
            @NonNull DownloadRequest.Notification notification,
            @Nullable DownloadRequest.Callback callback) {

        Timber.v("requestDownload(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s)",
                path, product, storageType, queueType, priority,
                networkType, operation, resumable, notification, callback);

        // The engine is initialized before the parameter check, so this call happens even for a
        // request that is then dropped because its path or product id is null.
        DownloadManager.initialize();

        // 必須パラメータの指定をチェックする。
        if (path == null || product.getProductId() == null) {
            // Do nothing.
            return;
        }

        // ダウンロードリクエストを実行する。
        DownloadRequest request = new DownloadRequest(path, product,
                storageType, priority, queueType, networkType, operation,
                resumable, notification);
        // No DownloadInfosV2 row is written here, unlike requestDownloadWithDlInfoLocked. The
        // method returns void in both the dropped and the accepted case, so the caller cannot tell
        // which one happened.
        DownloadManager.handleRequest(request, callback); // リクエストハンドルへ送信

        return;
    }

    /**
     * コンテンツを構成するファイルのダウンロードをリクエストする。
     *
     * @param dlInfo ダウンロード情報
     * @param force 強制動作フラグ
     * @param callback コールバック
     */
    @WorkerThread
    public static void requestDownloadWithDlInfoLocked(@NonNull DownloadInfosV2 dlInfo,
            boolean force, @Nullable DownloadRequest.Callback callback) {

        // This form takes no lock of its own while it reads and saves the row. Callers in this
        // class that re-queue rows through the list form hold DownloadInfosV2.writeLock around the
        // call.
        Timber.d("requestDownloadWithDlInfo(%s, %s, %s)",
                dlInfo.sessionId, force, callback);

        // 強制動作フラグ無効であれば、ステータスをチェックし、ダウンロード動作可否を判断する。
        if (!force) {
            // Without force, a row already QUEUED, DOWNLOADING, DONE or EXTRACTING is left alone.
            // A second request for the same session therefore cannot push an active or finished
            // download back to QUEUED, while WAIT, PAUSED, STOP or ERROR rows go ahead.
            if (dlInfo.status.equals(DownloadInfosV2.DownloadStatus.QUEUED.toString())
                    || dlInfo.status.equals(DownloadInfosV2.DownloadStatus.DOWNLOADING.toString())
                    || dlInfo.status.equals(DownloadInfosV2.DownloadStatus.DONE.toString())
                    || dlInfo.status.equals(DownloadInfosV2.DownloadStatus.EXTRACTING.toString())) {

                // ダウンロード動作実行によるステータス不整合を避けるため、何もしない。
                return;
            }
        }

        // ダウンロードステータスを更新する。
        Timber.v("DownloadInfosV2[%s] update status: %s -> %s", dlInfo.sessionId,
                dlInfo.status, DownloadInfosV2.DownloadStatus.QUEUED);
        // The row is saved as QUEUED before the engine sees the request. A later call for this
        // session then already meets the guard above, and status queries read QUEUED instead of
        // the old state.
        dlInfo.status = DownloadInfosV2.DownloadStatus.QUEUED.toString();
        dlInfo.save();

        // 状態変化をUIに通知する。
        notifyProgress(dlInfo);

        // ダウンロードリクエストを実行する。
        DownloadManager.handleRequestCore(new DownloadRequest(dlInfo), callback);
    }

    /**
     * ダウンロード情報一覧をキューに登録する。
     * @param dlInfoList ダウンロード情報一覧
     * @param force 強制動作フラグ
     * @param wakeUp 状態をリセットするかどうか
     */
    @WorkerThread
    public static void requestDownloadWithDlInfoLocked(@NonNull List<DownloadInfosV2> dlInfoList,
            boolean force, boolean wakeUp) {
        // Passes no status to keep, so every row that gets past the force check is rewritten to
        // QUEUED.
        requestDownloadWithDlInfoLocked(dlInfoList, force, wakeUp, null);
    }

    /**
     * ダウンロード情報一覧をキューに登録する。
     *
     * @param dlInfoList ダウンロード情報一覧
     * @param force 強制動作フラグ
     * @param wakeUp 状態をリセットするかどうか
     * @param status このステータスのダウンロード情報はステータスを更新しない
     */
    @WorkerThread
    public static void requestDownloadWithDlInfoLocked(
            @NonNull List<DownloadInfosV2> dlInfoList, boolean force, boolean wakeUp,
            @Nullable DownloadInfosV2.DownloadStatus status) {

        Timber.d("(size=%d, %s, %s, %s)", dlInfoList.size(), force, wakeUp, status);

        // An empty list still goes on when wakeUp is true, so handleDownloadList is called with an
        // empty list and the wake flag. resumeBgUsDownloads passes wakeUp=true and reaches the
        // engine this way even when no rows qualify.
        if (dlInfoList.isEmpty() && !wakeUp) {
            // 何もしない。
            return;
        }

        // ダウンロード情報一覧をループする。
        final ArrayList<DownloadInfosV2> requestList = new ArrayList<>();

        // All status checks and saves run inside one transaction that holds the DownloadInfosV2
        // lock, so the batch of QUEUED writes is committed together. The engine gets the list only
        // after the transaction has returned.
        DatabaseUtility.transactWithLocks(Collections.singletonList(DownloadInfosV2.class), () -> {
            for (DownloadInfosV2 dlInfo : dlInfoList) {

                // 強制動作フラグ無効であれば、ステータスをチェックし、ダウンロード動作可否を判断する。
                if (!force) {
                    // Same guard as the single-row form. Skipped rows are neither rewritten nor
                    // added to requestList, so the engine never sees them in this call.
                    if (dlInfo.status.equals(DownloadInfosV2.DownloadStatus.QUEUED.toString())
                            || dlInfo.status.equals(DownloadInfosV2.DownloadStatus.DOWNLOADING.toString())
                            || dlInfo.status.equals(DownloadInfosV2.DownloadStatus.DONE.toString())
                            || dlInfo.status.equals(DownloadInfosV2.DownloadStatus.EXTRACTING.toString())) {
                        continue;
                    }
                }

                // A row whose status equals the status argument keeps that status and is not
                // saved, but it is still sent to the engine. With status=PAUSED and force=false,
                // for example, a PAUSED row stays PAUSED in the table while a STOP row becomes
                // QUEUED, and both are requested.
                if (status != null && dlInfo.status.equals(status.toString())) {
                    Timber.v("DownloadInfosV2[%s] no update status: %s", dlInfo.sessionId, dlInfo.status);

                } else {
                    // ダウンロードステータスを更新する。
                    Timber.v("DownloadInfosV2[%s] update status: %s -> %s", dlInfo.sessionId,
                            dlInfo.status, DownloadInfosV2.DownloadStatus.QUEUED);
                    dlInfo.status = DownloadInfosV2.DownloadStatus.QUEUED.toString();
                    dlInfo.save();
                }

                // Every row that got past the force check reaches the request list, whether or not
                // its status was rewritten.
                requestList.add(dlInfo);
            }
        });

        // ダウンロードリクエストを実行する。
        DownloadManager.handleDownloadList(requestList, wakeUp);
    }

    /**
     * 指定されたプロダクトに対するダウンロード情報(カレントアカウント指定)の
     * 登録有無をチェックする。
     *
     * @param product プロダクト
     * @return 確認結果(true:ダウンロード情報が1件以上登録済み)
     */
    public static boolean hasDownloadInfosDb(@NonNull Product product) {
        // Counts rows under a read lock that match the download account id and the product's id,
        // segment number and content type. hasData turns the count into a yes or no answer, so a
        // single row in any status, DONE included, gives true.
        try (AutoCloseableLock lock = DatabaseUtility.readLock(DownloadInfosV2.class)) {
            return SQLite.selectCountOf().from(DownloadInfosV2.class)
                    .where(DownloadInfosV2_Table.accountId.eq(getAccountIdForDownloadInfo()))
                    .and(DownloadInfosV2_Table.productId.eq(product.getProductId()))
                    .and(DownloadInfosV2_Table.segmentNo.eq(product.getSegmentNo()))
                    .and(DownloadInfosV2_Table.contentType.eq(product.getContentType().toInt()))
                    .hasData();
        }
    }

    /**
     * ダウンロード状態管理すべきプロダクトIDのリストを取得する。
     *
     * @return プロダクトIDリスト
     */
    private static List<String> getDownloadProductListShouldBeManaged() {

        // ダウンロード情報一覧を取得する。
        List<DownloadInfosV2> dlInfoList = getDownloadingInfoList();

        // プロダクトIDのみのリストを生成する。
        List<String> productIdList = new ArrayList<>(dlInfoList.size());
        // Only the product id is kept. An id can appear more than once when one product has
        // unfinished rows for several content types or segments, and the productIdIn filter that
        // consumes this list is not affected by repeats.
        for (DownloadInfosV2 dlInfo : dlInfoList) {
            productIdList.add(dlInfo.productId);
        }
        Timber.v("-> %s", productIdList);

        return productIdList;
    }

    /**
     * ダウンロード中の情報(ProductId, ContentType, SegmentNo)
     * 一覧を取得する。
     * 
     * @return ダウンロード中の情報一覧
     */
    private static List<DownloadInfosV2> getDownloadingInfoList() {

        // ダウンロード情報履歴テーブルデータ一覧を取得する。
        List<DownloadInfosV2> dlInfoList;
        // Selects only the three key columns, distinct, for current-account rows in the background
        // and user queues whose path starts with content-data and whose status is one of the
        // listed unfinished states; DONE is not among them. The returned objects carry only those
        // key fields. They are sorted by creation date with the false flag, and
        // getDownloadingProductsDesc depends on that order.
        try (AutoCloseableLock lock = DatabaseUtility.readLocks(DownloadInfosV2.class)) {
            dlInfoList = new DownloadInfoAccess.Builder()
                    .select(DownloadInfosV2_Table.productId,
                            DownloadInfosV2_Table.contentType,
                            DownloadInfosV2_Table.segmentNo)
                    .distinct()
                    .statusIn(DownloadInfosV2.DownloadStatus.UNKNOWN,
                            DownloadInfosV2.DownloadStatus.WAIT,
                            DownloadInfosV2.DownloadStatus.QUEUED,
                            DownloadInfosV2.DownloadStatus.DOWNLOADING,
                            DownloadInfosV2.DownloadStatus.PAUSED,
                            DownloadInfosV2.DownloadStatus.ERROR,
                            DownloadInfosV2.DownloadStatus.STOP,
                            DownloadInfosV2.DownloadStatus.EXTRACTING)
                    .queueTypeIn(DownloadQueue.QueueType.BG_LIFO,
                            DownloadQueue.QueueType.US_FIFO)
                    .pathLike("content-data%")
                    .currentAccount()
                    .orderByCreateDate(false)
                    .queryList();
        } catch (SQLException e) {
            // A failed query gives an immutable empty list rather than null, so callers can
            // iterate without a null check but cannot add to the result.
            Timber.e(e, "select to failed.");
            return Collections.emptyList();
        }

        return dlInfoList;
    }

    /**
     * 現在ダウンロード処理が実行中のプロダクトリストを取得する。（追加順降順）
     * ダウンロード追加中情報は先頭に追加される。
     *
     * @return 現在ダウンロード処理が実行中のプロダクトリスト
     */
    @NonNull
    public static LinkedList<Product> getDownloadingProductsDesc() {

        // A LinkedList is used because products from the adding map are inserted at index 0.
        LinkedList<Product> downloadingProducts = new LinkedList<>();
        List<DownloadInfosV2> downloadingInfos = getDownloadingInfoList();
        for (DownloadInfosV2 downloadingInfo : downloadingInfos) {
            // One Product per distinct key row, in the query's order.
            downloadingProducts.add(new Product(downloadingInfo.productId, downloadingInfo.contentType,
                    downloadingInfo.segmentNo));
        }
        // The set holds only the database products and serves the membership test below, which
        // relies on Product equals and hashCode.
        Set<Product> productSet = new HashSet<>(downloadingProducts);

        // Products registered as being added that have no matching unfinished row yet go to the
        // front. With database products [A, B] and map values {C, A}, C is inserted at index 0 and
        // A is skipped, which gives [C, A, B].
        Map<?, Product> dlAddingProductMap = ContentUtility.getDownloadAddingProductMap();
        for (Product product : dlAddingProductMap.values()) {

            if (!productSet.contains(product)) {
                // ダウンロードステータスが掴めていない場合は先頭に追加.
                downloadingProducts.add(0, product);
            }
        }
        // 便宜的にsetでまとめているだけで、重複はあっても問題なし.
        Timber.d("-> size=%d", downloadingProducts.size());

        return downloadingProducts;
    }

    /**
     * 引数のProductの状態を、TOP更新トリガー情報に加工して返す
     *
     * @param product 対象のProduct
     * @return 引数のProductのTOP更新トリガー情報
     */
    @NonNull
    public static Map<String, Object> toMapDownloadingProductForTop(Product product) {

        // The id, segment_no and content_type values are stored exactly as the Product getters
        // return them, while type is always the fixed string 2.
        Timber.d("toMapDownloadingProductForTop start");

        Map<String, Object> map = new HashMap<>();

        map.put("id",product.getProductId());           // プロダクトID
        map.put("type","2");                            // コンテンツタイプ
        map.put("segment_no", product.getSegmentNo());  // 分冊番号
        map.put("content_type",product.getContentTypeInt());  // コンテンツ種別

        return map;
    }

    /**
     * ダウンロード管理対象すべきダウンロード情報ブロックリストを取得する。
     *
     * @return ダウンロード情報ブロックリスト
     */
    @NonNull
    public static List<ContentDownloadInfo> getContentDownloadListShouldBeManaged() {

        // ダウンロード対象コンテンツIDリストを取得する。
        List<String> productIdList = getDownloadProductListShouldBeManaged();

        // ダウンロード対象コンテンツIDリストが取得できなかったときには、何もしない。
        if (CollectionUtility.isEmpty(productIdList)) {
            // An empty id list ends the method before the second query runs, so a product whose
            // rows are all DONE never shows up here.
            Timber.d("List is empty.");
            return Collections.emptyList();
        }

        // ダウンロード情報一覧を取得する。
        List<DownloadInfosV2> dlInfoList;
        try (AutoCloseableLock lock = DatabaseUtility.readLocks(DownloadInfosV2.class)) {
            // The second query loads every row of the listed products in the background and user
            // queues for the current account, with no status or path filter. A product's DONE rows
            // and non-content-data rows therefore come back together with the unfinished
            // content-data ones.
            dlInfoList = new DownloadInfoAccess.Builder()
                    .productIdIn(productIdList)
                    .queueTypeIn(DownloadQueue.QueueType.BG_LIFO,
                            DownloadQueue.QueueType.US_FIFO)
                    .currentAccount()
                    .orderByCreateDate(false)
                    .queryList();
        } catch (SQLException e) {
            Timber.e(e, "select to failed.");
            return Collections.emptyList();
        }

        // ダウンロード情報ブロックリストに変換する。
        List<ContentDownloadInfo> contentDownloadInfoList = convertToContentDownloadInfoList(dlInfoList);

        // The size is the number of distinct product keys, not the number of rows.
        Timber.d("-> size=%d", contentDownloadInfoList.size());

        //ダンプ出力
        DebugTool.dumpObject(contentDownloadInfoList);

        return contentDownloadInfoList;
    }

    /**
     * ダウンロード情報ブロックリストに変換する。
     *
     * @param dlInfoList ダウンロード情報リスト
     * @return ダウンロード情報ブロックリスト
     */
    @NonNull
    private static List<ContentDownloadInfo> convertToContentDownloadInfoList(
            @Nullable List<DownloadInfosV2> dlInfoList) {

        // リストが空であれば、何もしない。
        if (dlInfoList == null || dlInfoList.isEmpty()) {
            // Null and empty input both give an immutable empty list.
            Timber.d("List is empty.");
            return Collections.emptyList();
        }

        // ダウンロード情報一覧をループする。
        Map<Object, ContentDownloadInfo> listMap  = new LinkedHashMap<>(dlInfoList.size());
        // Rows are grouped by Product unique key in a LinkedHashMap, so groups keep the order in
        // which each product first appears. With rows sorted by creation date, the product whose
        // row comes first in that order leads the result, and all of its other rows join the same
        // group.
        for (DownloadInfosV2 dlInfo : dlInfoList) {

            Product key = new Product(dlInfo.productId, dlInfo.contentType, dlInfo.segmentNo);
            // The unique key built from productId, contentType and segmentNo decides grouping, so
            // rows that differ only in path or storage type land in the same ContentDownloadInfo.
            Object uniqueKey = key.getUniqueKey();

            // コンテンツダウンロード情報を取得する。
            ContentDownloadInfo contentDownloadInfo = listMap.get(uniqueKey);

            // ダウンロード情報一覧にないときには、新たなインスタンスを生成する。
            if (contentDownloadInfo == null) {
                // A group is created when its product first appears, and its key Product is the
                // one built from that first row.
                contentDownloadInfo = new ContentDownloadInfo(key);
                listMap.put(uniqueKey, contentDownloadInfo);
            }

            // ダウンロード情報を追加する。
            contentDownloadInfo.addDownloadInfo(dlInfo);
        }

        return new ArrayList<>(listMap.values());
    }

    /**
     * 登録用ダウンロード情報を作成する。
     * 
     * @param path ファイルパス
     * @param product プロダクト
     * @param storageType 格納先区分
     * @param priority 動作優先度
     * @param queueType キュー区分
     * @param networkType 通信可能ネットワーク種別
     * @param operation タスク動作タイプ
     * @param resumable レジューム可否
     * @param notification 通知情報
     * @return ダウンロード情報
     */
    @WorkerThread
    public static DownloadInfosV2 getDownloadInfoRecord(String path, Product product,
            StorageType storageType, DownloadRequest.Priority priority, DownloadQueue.QueueType queueType,
            DownloadRequest.NetworkType networkType, DownloadRequest.Operation operation,
            boolean resumable, DownloadRequest.Notification notification) {

        // ダウンロードリクエストを作成する。
        DownloadRequest request = new DownloadRequest(path, product, storageType,
                priority, queueType, networkType, operation, resumable, notification);

        // ダウンロード情報に登録する。
        DownloadInfosV2 dlInfo = new DownloadInfosV2();
        // A DownloadRequest is built first so the session id comes from the same code that names
        // live requests. The field mapping matches createDownloadInfoWithReq, so both must change
        // together when a column is added. The row starts at WAIT with progress 0 and is returned
        // unsaved; saveDownloadInfoList or the caller has to persist it.
        dlInfo.sessionId = request.getSessionId();
        dlInfo.path = request.getPath();
        dlInfo.productId = request.getProduct().getProductId();
        dlInfo.storageType = request.getStorageType().toInt();
        dlInfo.contentType = request.getProduct().getContentType().toInt();
        dlInfo.segmentNo = request.getProduct().getSegmentNo();
        dlInfo.priority = request.getPriority().toString();
        dlInfo.networkType = request.getNetworkType().toString();
        dlInfo.operation = request.getOperation().toString();
        // The resumable flag is stored as the integer 1 or 0.
        dlInfo.resumable = request.isResumable() ? 1 : 0;
        dlInfo.queueType = request.getQueueType();
        dlInfo.progress = 0;
        dlInfo.status = DownloadInfosV2.DownloadStatus.WAIT.toString();
        // The title stays null when the request has no notification.
        dlInfo.title = (request.getNotification() != null) ? request.getNotification().mTitle : null;
        // In preview mode the row is filed under PREVIEW_DL_ACCOUNT_ID rather than the signed-in
        // account.
        dlInfo.accountId = getAccountIdForDownloadInfo();
        dlInfo.createDate = new Date();

        return dlInfo;
    }

    /**
     * ダウンロード情報を保存する。
     *
     * @param dlInfoList ダウンロード情報一覧
     */
    @WorkerThread
    public static void saveDownloadInfoList(List<DownloadInfosV2> dlInfoList) {
        // Each row is saved on its own, with no lock and no transaction, so a failure partway
        // leaves earlier rows saved.
        for (DownloadInfosV2 dlInfo : dlInfoList) {
            // Null entries are skipped.
            if (dlInfo != null) {
                try {
                    dlInfo.save();
                } catch (Exception e) {
                    // A failed save is logged and the loop goes on, so one bad row does not stop
                    // the rest, and the caller never learns which rows failed.
                    Timber.e(e, "save error.");
                }
            }
        }
    }

    /**
     * ダウンロード情報リストからダウンロード非対象コンテンツに該当するレコードを除外する。
     *
     * @param dlInfoList ダウンロード情報リスト
     * @param allowedContentKeys 検索条件。コンテンツキー一覧
     */
    @WorkerThread
    public static void removeDownloadInfoList(
            @NonNull List<DownloadInfosV2> dlInfoList, @NonNull Set<String> allowedContentKeys) {

        // ダウンロード情報リストをループする。
        Iterator<DownloadInfosV2> iterator = dlInfoList.iterator();
        // Filters the caller's list in place through its iterator. The list must therefore support
        // remove, and an empty key set removes every row.
        while (iterator.hasNext()) {
            DownloadInfosV2 dlInfo = iterator.next();
            Product folledKey = new Product(dlInfo.productId, dlInfo.contentType, dlInfo.segmentNo);
            // A row stays only if its Product unique key, as a string, is in allowedContentKeys,
            // which is the same string form getDlContentUniqueKeySet produces.
            if (!allowedContentKeys.contains(folledKey.getUniqueKey().toString())) {
                iterator.remove();
            }
        }
    }

    /**
     * リクエストからダウンロード情報を生成し、DBに登録する。
     *
     * @param request ダウンロードリクエスト
     * @return ダウンロード情報クラス
     */
    static DownloadInfosV2 createDownloadInfoWithReq(DownloadRequest request) {
        Timber.d("start (%s)", request);

        // ダウンロードリクエストの内容からDL情報をDBに登録する。
        DownloadInfosV2 dlInfo = new DownloadInfosV2();

        // Same field mapping as getDownloadInfoRecord, but here the row is inserted at once and
        // returned in its saved state.
        dlInfo.sessionId = request.getSessionId();
        dlInfo.path = request.getPath();
        dlInfo.productId = request.getProduct().getProductId();
        dlInfo.storageType = request.getStorageType().toInt();
        dlInfo.contentType = request.getProduct().getContentType().toInt();
        dlInfo.segmentNo = request.getProduct().getSegmentNo();
        dlInfo.priority = request.getPriority().toString();
        dlInfo.networkType = request.getNetworkType().toString();
        dlInfo.operation = request.getOperation().toString();
        dlInfo.resumable = request.isResumable() ? 1 : 0;
        dlInfo.queueType = request.getQueueType();
        dlInfo.progress = 0;
        dlInfo.status = DownloadInfosV2.DownloadStatus.WAIT.toString();
        dlInfo.title = (request.getNotification() != null) ? request.getNotification().mTitle : null;
        dlInfo.accountId = getAccountIdForDownloadInfo();
        dlInfo.createDate = new Date();

        Timber.v("DownloadInfosV2 insert: %s", dlInfo.dumpString());

        // ダウンロード情報をDBに登録する。
        DownloadInfosV2.writeLock.lock();
        try {
            // The save runs under writeLock so this insert does not land in the middle of the
            // locked read-and-update sequences in this class. The unlock sits in finally so a
            // throwing save cannot leave the lock held.
            dlInfo.save();
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }

        return dlInfo;
    }

    /**
     * 全ダウンロード情報リストを取得する。
     * 
     * @return ダウンロード情報リスト
     */
    @WorkerThread
    static List<DownloadInfosV2> getAllDownloadInfoList() {

        // ダウンロード情報一覧を取得する。
        List<DownloadInfosV2> dlInfoList = new DownloadInfoAccess.Builder().queryList();

        // Rows of every account and every status come back here. stopAllDownloads and
        // pauseAllDownloads use this list, so they also reach rows stored under other account ids.
        return dlInfoList;
    }

    /**
     * 全ダウンロード情報リストを取得する。(カレントアカウント指定)
     *
     * @return ダウンロード情報リスト
     */
    @WorkerThread
    static List<DownloadInfosV2> getAllAccountDownloadInfoList() {

        // ダウンロード情報一覧を取得する。
        List<DownloadInfosV2> dlInfoList = new DownloadInfoAccess.Builder()
                .currentAccount()
                .queryList();

        // Like getAllDownloadInfoList but limited to the download account id of the current
        // session.
        return dlInfoList;
    }

    /**
     * セッションIDに対するダウンロード情報リストを取得する。
     * 
     * @param sessionId セッションID
     * @return ダウンロード情報リスト
     */
    @WorkerThread
    public static List<DownloadInfosV2> getDownloadInfoListWithSessionId(String sessionId) {

        // ダウンロード情報一覧を取得する。
        List<DownloadInfosV2> dlInfoList = new DownloadInfoAccess.Builder()
                .sessionIdIs(sessionId)
                .queryList();

        // Not limited to an account, so the list holds every row stored under this session id.
        return dlInfoList;
    }

    /**
     * セッションIDに対するダウンロード情報を取得する。(カレントアカウント指定)
     *
     * @param sessionId セッションID
     * @return ダウンロード情報
     */
    @WorkerThread
    public static DownloadInfosV2 getAccountDownloadInfoWithSessionId(String sessionId) {

        // ダウンロード情報を取得する。
        DownloadInfosV2 dlInfo = new DownloadInfoAccess.Builder()
                .sessionIdIs(sessionId)
                .currentAccount()
                .querySingle();

        // querySingle gives null when the current account has no row for the session. The status
        // and progress getters below treat that null as not running.
        return dlInfo;
    }

    /**
     * プロダクトIDに対するダウンロード情報一覧を取得する。
     * 
     * @param product {@link Product}
     * @return ダウンロード情報一覧
     */
    @WorkerThread
    public static List<DownloadInfosV2> getDownloadInfoListWithProduct(Product product) {

        // ダウンロード情報一覧を取得する。
        List<DownloadInfosV2> dlInfoList = new DownloadInfoAccess.Builder()
                .productIdIs(product.getProductId())
                .contentTypeIs(product.getContentType().toInt())
                .segmentNoIs(product.getSegmentNo())
                .queryList();

        // Matches product id, content type and segment number under every account id.
        return dlInfoList;
    }

    /**
     * プロダクトIDに対するダウンロード情報一覧を取得する。(カレントアカウント指定)
     *
     * @param product {@link Product}
     * @return ダウンロード情報一覧
     */
    @WorkerThread
    public static List<DownloadInfosV2> getAccountDownloadInfoListWithProduct(Product product) {

        // ダウンロード情報一覧を取得する。
        List<DownloadInfosV2> dlInfoList = new DownloadInfoAccess.Builder()
                .productIdIs(product.getProductId())
                .contentTypeIs(product.getContentType().toInt())
                .segmentNoIs(product.getSegmentNo())
                .currentAccount()
                .queryList();

        // Same match as getDownloadInfoListWithProduct, limited to the current download account.
        return dlInfoList;
    }

    /**
     * コンテンツのキー一覧を取得する。
     * @return コンテンツキー一覧。
     */
    public static Set<String> getDlContentUniqueKeySet() {
        // Reads the distinct key columns for the current download account without a
        // DownloadInfosV2 lock. The keys are Product unique keys turned into strings, the form
        // removeDownloadInfoList compares against.
        List<DownloadInfosV2> dlInfoList = new Select(DownloadInfosV2_Table.productId,
                DownloadInfosV2_Table.contentType, DownloadInfosV2_Table.segmentNo)
                .distinct().from(DownloadInfosV2.class)
                .where(DownloadInfosV2_Table.accountId.eq((getAccountIdForDownloadInfo())))
                .queryList();
        Set<String> allowedContentKeys = new HashSet<>();
        for (DownloadInfosV2 dlInfo : dlInfoList) {
            Product follwedKey = new Product(dlInfo.productId, dlInfo.contentType, dlInfo.segmentNo);
            allowedContentKeys.add(follwedKey.getUniqueKey().toString());
        }
        return allowedContentKeys;
    }

    /**
     * 指定された格納先区分で未完了のダウンロード情報を持つプロダクトの一覧を取得する。
     * (カレントアカウント指定)
     *
     * @param storageType 対象ストレージ種別
     * @return 未完了のダウンロード情報を持つプロダクトの一覧
     */
    public static List<Product> getIncompleteProductList(
            @NonNull StorageType storageType) {

        // ダウンロード情報一覧を取得する。
        List<DownloadInfosV2> dlInfoList = new DownloadInfoAccess.Builder()
                .select(DownloadInfosV2_Table.productId, DownloadInfosV2_Table.contentType,
                        DownloadInfosV2_Table.segmentNo)
                .distinct()
                .currentAccount()
                .storageTypeIs(storageType)
                .statusNotIn(DownloadInfosV2.DownloadStatus.DONE)
                .queryList();

        // ダウンロード情報一覧をループする。
        List<Product> incompleteProductList = new ArrayList<>(dlInfoList.size());
        // The query is distinct over the key columns and excludes only DONE rows. A product with
        // at least one non-DONE row in the given storage appears once, even if its other rows
        // there are DONE.
        for (DownloadInfosV2 dlInfo : dlInfoList) {
            incompleteProductList.add(new Product(dlInfo.productId, dlInfo.contentType, dlInfo.segmentNo));
        }

        return incompleteProductList;
    }

    /**
     * コンテンツダウンロード情報(カレントアカウント指定)を取得する。
     *
     * @param product {@link Product}
     */
    @WorkerThread
    public static ContentDownloadInfo getAccountContentDownloadInfo(Product product) {
        // Builds an empty ContentDownloadInfo for the product and fills it with the current
        // account's rows.
        return getAccountContentDownloadInfo(new ContentDownloadInfo(product));
    }

    /**
     * コンテンツダウンロード情報(カレントアカウント指定)を取得する。
     * @param product {@link Product}
     * @param epubType フォーマット指定
     */
    @WorkerThread
    public static ContentDownloadInfo getAccountContentDownloadInfo(Product product, ServiceManager.EpubType epubType) {
        // Same as the product-only form, but the epubType is handed to the ContentDownloadInfo
        // constructor, and the info object decides how it is used.
        return getAccountContentDownloadInfo(new ContentDownloadInfo(product, epubType));
    }

    /**
     * Fills the given info object with every current-account row for its product and returns the
     * same instance, so its mProduct has to be set before this call.
     */
    @WorkerThread
    private static ContentDownloadInfo getAccountContentDownloadInfo(ContentDownloadInfo downloadInfo) {

        // カレントアカウントに対するダウンロード情報を取得する。
        List<DownloadInfosV2> dlInfoList = getAccountDownloadInfoListWithProduct(downloadInfo.mProduct);

        // Rows are added in bulk. Aggregate values such as status, progress and the available data
        // row are worked out later by ContentDownloadInfo from these rows.
        downloadInfo.addAllDownloadInfoList(dlInfoList);
        return downloadInfo;
    }

    /**
     * ダウンロード情報のタイトルを更新する。
     *
     * @param product プロダクト
     */
    @WorkerThread
    public static void updateDownloadInfoTitle(Product product) {
        Timber.d("updateDownloadInfoTitle(%s, %s)", product, product.getContentCode());

        // コンテンツ情報を取得する。
        if (ContentInfoManager.getContentInfo(product) == null) {
            // When getContentInfo returns null the titles are left as they are, and no title
            // lookup or update takes place.
            Timber.d("updateDownloadInfoTitle(): ContentInfo not exist.");
            return;
        }

        // タイトルを取得する。
        String title = ProductsManager.getInstance().getContentNameFromBiggestContentCode(product,
                DownloadRequest.Priority.LOW);

        // タイトルを更新する。
        long updateCount = new DownloadInfoAccess.Builder()
                .set(DownloadInfosV2_Table.title.toString(), title)
                .productIdIs(product.getProductId())
                .contentTypeIs(product.getContentType().toInt())
                .segmentNoIs(product.getSegmentNo())
                .pathLike("content-data%")
                .currentAccount()
                .update();

        // The count covers current-account content-data rows of the product that got the new
        // title; rows with other paths keep their old titles.
        Timber.d("updateDownloadInfoTitle(): updated count=%d", updateCount);
    }

    /**
     * セッションIDに対するダウンロード情報を削除する。<br>
     * アカウントIDによるチェックは行わない。
     * 
     * @param sessionId セッションID DB [sessionId]値に紐づくDBレコードを削除する。
     */
    static void removeDownloadInfoWithSessionId(String sessionId) {

        // Deletes by session id alone, under every account id, while holding writeLock so the
        // delete does not land in the middle of a locked status update.
        Timber.v("DownloadInfosV2 delete: sessionId=%s", sessionId);

        // ダウンロード情報を削除する。
        DownloadInfosV2.writeLock.lock();
        try {
            new Delete()
                .from(DownloadInfosV2.class)
                .where(DownloadInfosV2_Table.sessionId.eq(sessionId))
                .query();
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * プロダクトに対するダウンロード情報を削除する。
     *
     * @param product プロダクト
     * @param currentAccountOnly カレントアカウントに限定して削除するか。
     */
    static void removeDownloadInfoWithProduct(Product product, boolean currentAccountOnly) {
        // With currentAccountOnly false, the product's rows under every account id are deleted,
        // whatever their status.
        Timber.d("removeDownloadInfoWithProduct(%s, %s)", product, currentAccountOnly);

        // ダウンロード情報を削除する。
        new DownloadInfoAccess.Builder()
                .productIdIs(product.getProductId())
                .contentTypeIs(product.getContentType().toInt())
                .segmentNoIs(product.getSegmentNo())
                .currentAccountIs(currentAccountOnly)
                .delete();
    }

    /**
     * プロダクトリストに対するダウンロード情報を削除する。
     *
     * @param productList プロダクトリスト
     * @param currentAccountOnly カレントアカウントに限定して削除するか。
     */
    static void removeDownloadInfoWithProductList(List<Product> productList, boolean currentAccountOnly) {
        // One delete statement covers all products in the list, scoped the same way as
        // removeDownloadInfoWithProduct.
        Timber.d("removeDownloadInfoWithProductList(%s, %s)", productList, currentAccountOnly);

        // ダウンロード情報を削除する。
        new DownloadInfoAccess.Builder()
                .productIn(productList)
                .currentAccountIs(currentAccountOnly)
                .delete();
    }

    /**
     * すべてのダウンロード情報を削除する。
     *
     * @param currentAccountOnly カレントアカウントに限定して削除するか。
     */
    static void removeDownloadInfoAll(boolean currentAccountOnly) {
        // With currentAccountOnly false, every row in the table is deleted.
        Timber.d("removeDownloadInfoAll(%s)", currentAccountOnly);

        // ダウンロード情報を削除する。
        new DownloadInfoAccess.Builder()
                .currentAccountIs(currentAccountOnly)
                .delete();
    }

    /**
     * 引数のアカウントIDを持つすべてのダウンロード情報を削除する。
     *
     * @param accountId DB accountId値でデータを削除する。
     */
    static void removeDlInfoAllWithAccountId(String accountId) {
        // Deletes every row stored under the given account id, for example PREVIEW_DL_ACCOUNT_ID,
        // whatever the current session is.
        Timber.d("removeDlInfoAllWithAccountId(): start.");
        new DownloadInfoAccess.Builder()
                .accountIdIs(accountId)
                .delete();
        Timber.d("removeDlInfoAllWithAccountId(): end.");
    }

    /**
     * ダウンロードを開始する。
     *
     * @param product プロダクト
     */
    public static void startDownloadWithProduct(Product product) {
        Timber.d("startDownloadWithProduct(%s)", product);

        // Both values are captured while the lock is held, so the choice made after unlocking
        // matches the rows that were just re-queued.
        boolean dataAvailableFlag;
        DownloadInfosV2 simageInfo;

        // writeLock is held across reading the product's rows and re-queueing them, so no other
        // locked update can change their status in between.
        DownloadInfosV2.writeLock.lock();
        try {
            // (カレントアカウント指定)コンテンツダウンロード情報を取得する。
            ContentDownloadInfo downloadInfo = getAccountContentDownloadInfo(product);

            // 利用可能なDataのダウンロード情報が存在するかチェックする。
            dataAvailableFlag = (downloadInfo.getAvailableDataInfo() != null);
            // When present, simageInfo supplies the storage, queue and network settings that a new
            // data download reuses below.
            simageInfo = downloadInfo.simageInfo;

            // 既存ダウンロード情報を再リクエストする。
            List<DownloadInfosV2> dlInfoList = downloadInfo.getAvailableInfoList();
            // Existing usable rows are re-requested without force and without wakeUp. Rows already
            // QUEUED, DOWNLOADING, DONE or EXTRACTING are left alone, and an empty list returns at
            // once.
            DownloadUtility.requestDownloadWithDlInfoLocked(dlInfoList, false, false);

        } finally {
            DownloadInfosV2.writeLock.unlock();
        }

        // A new data archive download starts only when no usable data row exists, and it starts
        // after the lock has been released.
        if (!dataAvailableFlag) {
            // プロダクトに紐付くコンテンツ情報を取得する。
            ContentInfoManager.getContentInfo(product);

            // 通知情報を作成する。
            String title = ProductsManager.getInstance().getContentNameFromBiggestContentCode(product,
                    DownloadRequest.Priority.LOW);
            // The notification title is the content name for the biggest content code, fetched
            // with LOW priority.
            DownloadRequest.Notification notification = new DownloadRequest.Notification(title);

            // With a simageInfo row, its stored storage type, queue type and network type are
            // turned back into enums, so the data archive follows the same settings as that row.
            if (simageInfo != null) {
                ContentUtility.downloadArchive(product, StorageType.valueOf(simageInfo.storageType),
                        null, DownloadQueue.QueueType.valueOf(simageInfo.queueType),
                        DownloadRequest.NetworkType.valueOf(simageInfo.networkType),
                        DownloadRequest.ArchiveType.ARCHIVE_DATA,
                        true,
                        notification);
            } else {
                // Without simageInfo the defaults are the background LIFO queue and any network
                // type.
                ContentUtility.downloadArchive(product, DownloadQueue.QueueType.BG_LIFO,
                        DownloadRequest.NetworkType.ALL, DownloadRequest.ArchiveType.ARCHIVE_DATA,
                        notification);
            }
        }
    }

    /**
     * すべてのダウンロードを中断する。
     */
    public static void stopAllDownloads() {
        Timber.v("called.");

        // ダウンロード中断を実行する。
        DownloadInfosV2.writeLock.lock();
        try {
            // writeLock is held for the whole loop, and every row of every account is passed on.
            // Only QUEUED, DOWNLOADING or PAUSED rows are changed, each becoming STOP and getting
            // its own engine pause command.
            List<DownloadInfosV2> allDlInfoList = getAllDownloadInfoList();
            for (DownloadInfosV2 dlInfo : allDlInfoList) {
                stopDownloadWithDlInfoLocked(dlInfo);
            }
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * すべてのダウンロードを一時停止させる。
     */
    public static void pauseAllDownloads() {
        Timber.d("pauseAllDownloads()");

        // ダウンロード一時停止を実行する。
        DownloadInfosV2.writeLock.lock();
        try {
            // Same pattern as stopAllDownloads, but only QUEUED or DOWNLOADING rows become PAUSED.
            // Each paused row is sent to the engine on its own, not through the bulk helper.
            List<DownloadInfosV2> allDlInfoList = getAllDownloadInfoList();
            for (DownloadInfosV2 dlInfo : allDlInfoList) {
                pauseDownloadWithDlInfoLocked(dlInfo);
            }
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * 指定されたプロダクトに紐づくダウンロードを中断する(カレントアカウント指定)。
     *
     * @param product {@link Product}
     */
    @WorkerThread
    public static void stopDownloadsWithProduct(Product product) {
        Timber.d("stopDownloadsWithProduct(%s)", product);

        // ダウンロード中断を実行する。
        DownloadInfosV2.writeLock.lock();
        try {
            // Limited to the current account's rows for this product, and they are checked and
            // stopped under a single writeLock hold.
            List<DownloadInfosV2> dlInfoList = getAccountDownloadInfoListWithProduct(product);
            for (DownloadInfosV2 dlInfo : dlInfoList) {
                stopDownloadWithDlInfoLocked(dlInfo);
            }
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * 指定されたプロダクトに紐づくダウンロードを一時停止させる(カレントアカウント指定)。
     *
     * @param product {@link Product}
     */
    @WorkerThread
    public static void pauseDownloadsWithProduct(Product product) {
        Timber.d("pauseDownloadsWithProduct(%s)", product);

        // ダウンロード一時停止を実行する。
        DownloadInfosV2.writeLock.lock();
        try {
            // Current-account rows for the product are paused one by one under a single writeLock
            // hold. Unlike the bulk helper, QUEUED rows are also saved and sent to the engine.
            List<DownloadInfosV2> dlInfoList = getAccountDownloadInfoListWithProduct(product);
            for (DownloadInfosV2 dlInfo : dlInfoList) {
                pauseDownloadWithDlInfoLocked(dlInfo);
            }
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * 不要アーカイブを含むダウンロードを一時停止させる。
     */
    @WorkerThread
    public static void pauseUnnecessaryDataDownloads() {
        Timber.d("pauseUnnecessaryDataDownloads()");

        // ダウンロード一時停止を実行する。
        String accountId = DownloadUtility.getAccountIdForDownloadInfo();
        // The path pattern comes from ContentUtility and is passed straight to a LIKE condition.
        String likeStr = ContentUtility.getUnnecessaryDataArchivePathPattern();

        DownloadInfosV2.writeLock.lock();
        try {
            // Raw Select with two OperatorGroup clauses, giving (queue is BG_LIFO or US_FIFO) and
            // path LIKE the pattern and (status is QUEUED or DOWNLOADING) and the current account.
            // Without the groups, the OR terms would bind together with the surrounding AND terms
            // and match far more rows.
            List<DownloadInfosV2> dlInfoList = new Select().from(DownloadInfosV2.class)
                    .where(OperatorGroup.clause()
                            .and(DownloadInfosV2_Table.queueType.eq(DownloadQueue.QueueType.BG_LIFO.toString()))
                            .or(DownloadInfosV2_Table.queueType.eq(DownloadQueue.QueueType.US_FIFO.toString())))
                    .and(DownloadInfosV2_Table.path.like(likeStr))
                    .and(OperatorGroup.clause()
                            .and(DownloadInfosV2_Table.status.eq(DownloadInfosV2.DownloadStatus.QUEUED.toString()))
                            .or(DownloadInfosV2_Table.status.eq(DownloadInfosV2.DownloadStatus.DOWNLOADING.toString())))
                    .and(DownloadInfosV2_Table.accountId.eq(accountId))
                    .queryList();
            Timber.d("  query result: %s", dlInfoList);

            for (DownloadInfosV2 dlInfo : dlInfoList) {
                // Each matching row is paused, saved and sent to the engine on its own while
                // writeLock is still held.
                pauseDownloadWithDlInfoLocked(dlInfo);
            }

        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * Wi-Fi未接続時に、Wi-Fi接続を要するダウンロードを一時停止させる。
     */
    public static void pauseWifiDownloads() {

        // 現在のネットワークタイプを取得する。
        boolean connectWifi = Reachability.isWifiConnected();
        // Network state and the setting are read on the calling thread and captured by the lambda,
        // so the background query uses the values from the time of the call.
        boolean onlyWifi = isOnlyWifiDownload();
        Timber.d("pauseWifiDownloads(): wifiConnected=%s, isOnlyWifiDownload=%s", connectWifi, onlyWifi);

        // Wi-Fi接続時には実行しない。
        if (connectWifi) {
            Timber.d("no need to pause wifi downloads.");
            return;
        }

        // メインスレッド以外で処理させる。
        sExecutorService.execute(() -> {

            // カレントアカウントデータが一時停止対象となる。
            DownloadInfoAccess.Builder builder = new DownloadInfoAccess.Builder()
                    .queueTypeIn(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO)
                    .statusIn(DownloadInfosV2.DownloadStatus.QUEUED, DownloadInfosV2.DownloadStatus.DOWNLOADING)
                    .currentAccount();

            // 「Wi-Fi接続時にのみダウンロード」設定が有効な場合
            if (onlyWifi) {
                //　WIFI_IGNORE_SETTINGも一時停止対象とする
                builder.networkTypeIn(DownloadRequest.NetworkType.WIFI,
                        DownloadRequest.NetworkType.WIFI_IGNORE_SETTING);
            }
            // 「Wi-Fi接続時にのみダウンロード」設定が無効な場合
            else {
                // WIFI_IGNORE_SETTINGのみを一時停止対象とする
                builder.networkTypeIs(DownloadRequest.NetworkType.WIFI_IGNORE_SETTING);
            }

            // With Wi-Fi off, onlyWifi=true pauses WIFI and WIFI_IGNORE_SETTING rows, and
            // onlyWifi=false pauses only WIFI_IGNORE_SETTING rows; rows with any other network
            // type, such as ALL, are not matched. includeWaitQueue=true makes QUEUED rows get
            // saved as PAUSED too and sent to the engine alongside DOWNLOADING ones.
            pauseDownloadWithDlInfoLocked(builder.build(), true);
        });
    }

    /**
     * Wi-Fi接続待機動作を再開する。
     */
    public static void resumeWifiDownloads() {

        // アプリロックのときには実行しない。
        if (AppLockManager.isAppLock()) {
            // Nothing resumes while the app lock is on.
            Timber.v("Skipped.");
            return;
        }
        // 初回起動動作ログ送信前は実行しない。
        if (!BehaviorManager.isAddFirstLaunchLogFlg()) {
            // Nothing resumes until the first-launch behaviour log flag is set.
            Timber.v("Skipped.");
            return;
        }

        // 現在のネットワークタイプを取得する。
        boolean connectWifi = Reachability.isWifiConnected();
        // Read on the caller thread and captured, just as in pauseWifiDownloads.
        boolean onlyWifi = isOnlyWifiDownload();
        Timber.v("wifiConnected=%s, isOnlyWifiDownload=%s", connectWifi, onlyWifi);

        // Wi-Fi未接続かつWi-Fi接続時にのみダウンロードの設定であれば再開しない。
        if (!connectWifi && onlyWifi) {
            // Wi-Fi off together with the Wi-Fi-only setting on is the one case that blocks
            // resuming. Wi-Fi off with the setting off still resumes rows typed WIFI, while
            // WIFI_IGNORE_SETTING rows wait for Wi-Fi.
            Timber.d("cannot resume wifi downloads.");
            return;
        }

        // メインスレッド以外で処理させる。
        sExecutorService.execute(() -> {
            Timber.v("Background task start.");

            // Candidates are current-account rows in the background and user queues whose status
            // is not DOWNLOADING, QUEUED, DONE or STOP, so PAUSED, ERROR and WAIT rows qualify.
            // Only storage types that are available right now are included, and the sort uses the
            // true flag, the opposite of getDownloadingInfoList.
            DownloadInfoAccess.Builder builder = new DownloadInfoAccess.Builder()
                    .queueTypeIn(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO)
                    .statusNotIn(DownloadInfosV2.DownloadStatus.DOWNLOADING, DownloadInfosV2.DownloadStatus.QUEUED,
                            DownloadInfosV2.DownloadStatus.DONE, DownloadInfosV2.DownloadStatus.STOP)
                    .availableStorageType() // 利用可能な格納先区分を指定
                    .currentAccount()
                    .orderByCreateDate(true);

            // Wi-Fi接続時
            if (connectWifi) {
                // WIFI及びWIFI_IGNORE_SETTINGのダウンロードを再開対象とする。
                builder.networkTypeIn(DownloadRequest.NetworkType.WIFI,
                        DownloadRequest.NetworkType.WIFI_IGNORE_SETTING);
            }
            // Wi-Fi未接続時
            else {
                // WIFIのダウンロードのみを再開対象とする。
                builder.networkTypeIs(DownloadRequest.NetworkType.WIFI);
            }

            // ダウンロードを再開する。
            DownloadInfosV2.writeLock.lock();
            try {
                // The query and the re-request share one writeLock hold, so no other locked update
                // can change these rows between reading them and setting them to QUEUED. wakeUp is
                // false here, unlike resumeBgUsDownloads.
                List<DownloadInfosV2> dlInfoList = builder.build().queryList();
                Timber.d("  query result: %s", dlInfoList);
                DownloadUtility.requestDownloadWithDlInfoLocked(dlInfoList, false, false);
            } finally {
                DownloadInfosV2.writeLock.unlock();
            }

            Timber.v("Background task end.");
        });
    }

    /**
     * バックグランドとユーザ指定キューのダウンロードを一時停止させる。
     *
     * @param productId プロダクトID
     */
    public static void pauseBgUsDownloads(String productId) {
        // The engine's background and user queues are paused at once on the calling thread, while
        // the rows are marked later on the executor. Selected rows belong to the current account,
        // sit in BG or US queues, are QUEUED or DOWNLOADING with a content-data path, and belong
        // to another product or have a content-data path. The given product's non-content-data
        // rows keep running. includeWaitQueue=false saves only DOWNLOADING rows as PAUSED, so
        // QUEUED rows keep QUEUED in the table.
        Timber.d("pauseBgUsDownloads(%s)", productId);

        // BGキューとユーザ指定キューを一時停止させる。
        sDownloadCommand.pauseDownloadQueues(EnumSet.of(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO));

        // メインスレッド以外で処理させる。
        sExecutorService.execute(() -> {

            // カレントアカウントデータが対象となる。
            DownloadInfoAccess.Builder builder = new DownloadInfoAccess.Builder()
                    .queueTypeIn(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO)
                    .priorityNotIn(DownloadRequest.Priority.URGENT, DownloadRequest.Priority.IMMEDIATE)
                    .and(OperatorGroup.clause()
                            .and(DownloadInfosV2_Table.status.eq(DownloadInfosV2.DownloadStatus.QUEUED.toString()))
                            .or(OperatorGroup.clause()
                                    .and(DownloadInfosV2_Table.status.eq(DownloadInfosV2.DownloadStatus.DOWNLOADING.toString()))
                                    .and(DownloadInfosV2_Table.path.like("content-data%"))))
                    .and(OperatorGroup.clause()
                            .and(DownloadInfosV2_Table.productId.isNot(productId))
                            .or(DownloadInfosV2_Table.path.like("content-data%")))// 指定以外のプロダクトを一時停止対象とする。
                    .currentAccount();

            // 外部保存先のとき
            if (StorageUtility.getCacheStorageType() == StorageType.REMOVABLE) {
                // IMMEDIATE以外の優先度を指定
                builder.priorityNotIn(DownloadRequest.Priority.IMMEDIATE);
            } else {
                // URGENT、IMMEDIATE以外の優先度を指定
                builder.priorityNotIn(DownloadRequest.Priority.URGENT, DownloadRequest.Priority.IMMEDIATE);
            }

            // ダウンロードを一時停止させる。
            pauseDownloadWithDlInfoLocked(builder.build(), false);
        });
    }

    /**
     * 一時停止したバックグランドとユーザ指定キューのダウンロードを再開させる。
     */
    public static void resumeBgUsDownloads() {
        Timber.d("resumeBgUsDownloads()");

        // Runs on the same single-thread executor as the pause jobs, so a resume submitted after a
        // pause runs after it.
        sExecutorService.execute(() -> {

            // カレントアカウントデータが再開対象となる。
            DownloadInfoAccess downloadInfoAccess = new DownloadInfoAccess.Builder()
                    .queueTypeIn(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO)
                    .statusNotIn(DownloadInfosV2.DownloadStatus.DOWNLOADING, DownloadInfosV2.DownloadStatus.QUEUED,
                            DownloadInfosV2.DownloadStatus.DONE, DownloadInfosV2.DownloadStatus.STOP)// 除外
                    .availableStorageType() // 利用可能な格納先区分を指定
                    .currentAccount()
                    .orderByCreateDate(true)
                    .build();

            // ダウンロードを再開する。
            DownloadInfosV2.writeLock.lock();
            try {
                // Same candidate rules as resumeWifiDownloads, without any network-type filter.
                List<DownloadInfosV2> dlInfoList = downloadInfoAccess.queryList();
                Timber.d("  query result: %s", dlInfoList);
                // wakeUp=true means requestDownloadWithDlInfoLocked does not stop early on an
                // empty list, so the engine is still called with the wake flag even when nothing
                // qualifies.
                DownloadUtility.requestDownloadWithDlInfoLocked(dlInfoList, false, true);
            } finally {
                DownloadInfosV2.writeLock.unlock();
            }
        });
    }

    /**
     * 外部保存先への未完了ダウンロードを持つプロダクトをエラー状態にする。
     *
     * @return エラー状態にしたプロダクトリスト。
     */
    @WorkerThread
    public static List<Product> pauseIncompleteDownloadsToRemovableStorage() {
        Timber.v("start");
        List<Product> incompleteProductList;
        // writeLock is held across building the product list and updating it, so the update covers
        // exactly the products found.
        DownloadInfosV2.writeLock.lock();
        try {
            // 未完了のダウンロードを持つプロダクトの一覧を取得する。
            incompleteProductList = getIncompleteProductList(StorageType.REMOVABLE);
            // An empty list returns before any update. Otherwise every REMOVABLE current-account
            // row of those products, DONE rows included, is set to ERROR with progress 0. No
            // engine command or progress event is sent for these rows.
            if (incompleteProductList.isEmpty()) {
                Timber.v("end (incompleteProductList is empty)");
                return incompleteProductList;
            }

            // 該当プロダクトのダウンロード状態は「Error」となる。
            new DownloadInfoAccess.Builder()
                    .currentAccount()
                    .productIn(incompleteProductList)
                    .storageTypeIs(StorageType.REMOVABLE)// アーカイブが外部保存先を向いていることを確認
                    .setStatus(DownloadInfosV2.DownloadStatus.ERROR)
                    .setProgress(0)
                    .update();

        } finally {
            DownloadInfosV2.writeLock.unlock();
        }

        Timber.v("end (incompleteProductList.size=%d)", incompleteProductList.size());
        // The returned products are those that had a non-DONE REMOVABLE row when the lock was
        // taken.
        return incompleteProductList;
    }

    /**
     * ダウンロードをキャンセルする(全アカウント対象)。<br>
     *
     * @param product {@link Product}
     */
    public static void cancelDownloadWithProduct(Product product) {
        // Cancels the product's downloads under every account id.
        cancelDownloadWithProduct(product, false);
    }

    /**
     * カレントアカウントにプロダクトIDを指定してダウンロードをキャンセルする。<br>
     * 
     * @param product {@link Product}
     */
    public static void cancelAccountDownloadWithProductId(Product product) {
        // Cancels only the current account's rows for the product.
        cancelDownloadWithProduct(product, true);
    }

    /**
     * ダウンロードをキャンセルする。<br>
     *
     * ダウンロード情報を取得し、それに対するステータスを変更する。<br>
     *
     * @param product {@link Product}
     * @param currentAccountOnly 処理実行時点でのカレントアカウントに限定するか。
     */
    public static void cancelDownloadWithProduct(Product product, boolean currentAccountOnly) {

        // Rows are saved as STOP, then the engine is told to cancel, then the adding map entry and
        // the rows are removed, and last the cancel event is sent. A status read in between sees
        // STOP rather than DOWNLOADING. A product with a null id stands for every product.
        Timber.d("cancelAccountDownloadWithProduct(%s, %s)", product, currentAccountOnly);

        // ダウンロード情報を取得する。
        List<DownloadInfosV2> dlInfoList = null;

        // プロダクトIDがnullでない場合(プロダクト指定)
        if (product.getProductId() != null) {

            // ステータスをチェックせず、ダウンロード情報を取得する。
            if (currentAccountOnly) {
                // With a product id, rows are fetched whatever their status and queue, so DONE
                // rows are also saved as STOP before being deleted.
                dlInfoList = getAccountDownloadInfoListWithProduct(product);
            } else {
                dlInfoList = getDownloadInfoListWithProduct(product);
            }

        } else // プロダクト未指定の場合(全プロダクト指定)
        {
            // キューとステータスに限定して、ダウンロード対象を取得する。
            DownloadInfoAccess downloadInfoAccess = new DownloadInfoAccess.Builder()
                    .queueTypeIn(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO)
                    .statusIn(DownloadInfosV2.DownloadStatus.QUEUED, DownloadInfosV2.DownloadStatus.DOWNLOADING)
                    // カレントアカウントに限定しない
                    .build();

            // Without a product id, only BG and US rows in QUEUED or DOWNLOADING, under every
            // account id, are read for the STOP update, and they are read under readLock.
            DownloadInfosV2.readLock.lock();
            try {
                dlInfoList = downloadInfoAccess.queryList();
                Timber.d("  query result: %s", dlInfoList);
            } finally {
                DownloadInfosV2.readLock.unlock();
            }
        }

        // ダウンロード情報が取得できたときだけ、ステータスを更新する。
        if (dlInfoList != null) {

            // 各ダウンロード情報のステータスを更新する。
            for (DownloadInfosV2 dlInfo : dlInfoList) {
                Timber.v("DownloadInfosV2[%s] update status: %s -> %s", dlInfo.sessionId,
                        dlInfo.status, DownloadInfosV2.DownloadStatus.STOP);
                // Each row is saved on its own, with no transaction.
                dlInfo.status = DownloadInfosV2.DownloadStatus.STOP.toString();
                dlInfo.save();
            }
        }

        // 処理が実行中のスレッドを停止させる。
        sDownloadCommand.cancelContentDownloads(product);

        // ダウンロード情報を削除する。
        if (product.getProductId() != null) {
            // ダウンロードキャンセル対象のプロダクトをダウンロードリストから削除する。
            ContentUtility.removeDlAddingProductMap(product);

            // For a single product, the rows are deleted with the same account scope used above.
            // In the all-products branch every row in scope is deleted, including those never
            // marked STOP.
            removeDownloadInfoWithProduct(product, currentAccountOnly);
        } else {
            // ダウンロードリストから全プロダクトを削除する。
            ContentUtility.clearDlAddingProduct();

            // 全プロダクトのダウンロード情報を削除する。
            removeDownloadInfoAll(currentAccountOnly);
        }

        // ダウンロードキャンセルのイベントを通知する。
        ContentDownloadEventHandler.notifyDownloadCancelled(product);
    }

    /**
     * 指定されたアカウントに対するダウンロードを中止する。
     * 
     * @param accountId dbに保存されているアカウントID accountIdカラムによる振り分けを行う。
     */
    public static void cancelDownloadWithAccountId(String accountId){

        // Engine work is cancelled for all products first by passing a Product with no id,
        // whatever account it belongs to. Then that account's QUEUED or DOWNLOADING BG and US rows
        // become STOP, the whole adding map is cleared, all of the account's rows are deleted, and
        // one event with an empty Product is sent.
        Timber.d("cancelDownloadWithAccountId(): start");

        // プロダクトIDで指定なし。つまり、全てのContentDownloadInfoのダウンロードキャンセルとなる。
        sDownloadCommand.cancelContentDownloads(new Product());

        // キューとステータス、Accountで、ダウンロード対象を取得する。
        DownloadInfoAccess downloadInfoAccess = new DownloadInfoAccess.Builder()
                .queueTypeIn(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO)
                .statusIn(DownloadInfosV2.DownloadStatus.QUEUED, DownloadInfosV2.DownloadStatus.DOWNLOADING)
                .accountIdIs(accountId)
                .build();

        // ↑の条件に該当するダウンロード情報が取得できたときだけ、ステータスを更新する。
        List<DownloadInfosV2> dlInfoList;
        DownloadInfosV2.readLock.lock();
        try {
            // Read under readLock, while the STOP saves below run afterwards.
            dlInfoList = downloadInfoAccess.queryList();
            Timber.d("cancelDownloadWithAccountId(): query result: %s", dlInfoList);
        } finally {
            DownloadInfosV2.readLock.unlock();
        }

        // 各ダウンロード情報のステータスを更新する。
        if (dlInfoList != null) {
            for (DownloadInfosV2 dlInfo : dlInfoList) {
                Timber.d("DownloadInfosV2[%s] update status: %s -> %s", dlInfo.sessionId,
                        dlInfo.status, DownloadInfosV2.DownloadStatus.STOP);
                // Each row is saved one by one, with the same transition logged as in
                // cancelDownloadWithProduct.
                dlInfo.status = DownloadInfosV2.DownloadStatus.STOP.toString();
                dlInfo.save();
            }
        }

        // ダウンロードリストから全プロダクトを削除する。
        ContentUtility.clearDlAddingProduct();

        // 全プロダクトのダウンロード情報を削除する。
        removeDlInfoAllWithAccountId(accountId);

        // ダウンロードキャンセルのイベントを通知する。
        ContentDownloadEventHandler.notifyDownloadCancelled(new Product());

        Timber.d("cancelDownloadWithAccountId(): end");
    }

    /**
     * ダウンロードをキャンセルする。<br>
     *
     * @param productList {@link Product}のリスト
     */
    public static void cancelDownloadWithProductList(List<Product> productList) {
        // Covers rows under every account id.
        cancelDownloadWithProductList(productList, false);
    }

    /**
     * ダウンロードをキャンセルする(カレントアカウント指定)。<br>
     *
     * @param productList {@link Product}のリスト
     */
    public static void cancelAccountDownloadWithProductList(List<Product> productList) {
        // Covers only rows of the current account.
        cancelDownloadWithProductList(productList, true);
    }

    /**
     * ダウンロードをキャンセルする。<br>
     *
     * プロダクトリストに対するダウンロード情報のステータスを変更し、削除する。<br>
     *
     * @param productList {@link Product}のリスト
     * @param currentAccountOnly プロダクトリスト対象のDB内のダウンロード情報について、
     *                                  カレントアカウントに紐づくもののみを対象にするかどうか。
     */
    public static void cancelDownloadWithProductList(List<Product> productList, boolean currentAccountOnly) {

        Timber.d("cancelDownloadWithProductList(%s, %s)", productList, currentAccountOnly);

        // プロダクトリストが空であれば、何もしない。
        if(productList == null || productList.isEmpty()){
            // Null or empty input returns before any database or engine call, so no event is sent.
            return;
        }

        // プロダクトリストに対するダウンロード情報のステータスをSTOPに更新する。
        new DownloadInfoAccess.Builder()
                .productIn(productList)
                .currentAccountIs(currentAccountOnly)
                .setStatus(DownloadInfosV2.DownloadStatus.STOP)
                .update();

        // 処理が実行中のスレッドを停止させる。
        for (Product product : productList) {
            // The STOP update is one statement for all products. Engine cancellation is then
            // requested once per product in list order, after which all rows are deleted in one
            // call.
            sDownloadCommand.cancelContentDownloads(product);
        }

        removeDownloadInfoWithProductList(productList, currentAccountOnly);

        // ダウンロードキャンセルのイベントを通知する。
        for (Product product : productList) {
            // Cancel events go out only after the rows are gone, one per product in list order.
            ContentDownloadEventHandler.notifyDownloadCancelled(product);
        }
    }

    /**
     * すべてのダウンロードをキャンセルする。<br>
     */
    public static void cancelDownloadAll() {
        // A Product with no id takes the all-products branch of cancelDownloadWithProduct with
        // every account in scope.
        Timber.d("cancelDownloadAll()");

        // プロダクトIDで指定なし。つまり、全てのContentDownloadInfoのダウンロードキャンセルとなる。
        cancelDownloadWithProduct(new Product());
    }

    /**
     * ダウンロードを中断を実行する。
     * 
     * @param dlInfo ダウンロード情報
     */
    private static void stopDownloadWithDlInfoLocked(DownloadInfosV2 dlInfo) {
        // Takes no lock; stopAllDownloads and stopDownloadsWithProduct call it while holding
        // writeLock.
        Timber.d("stopDownloadWithDlInfo(%s)", dlInfo);

        // ステータスチェック
        DownloadInfosV2.DownloadStatus status = DownloadInfosV2.DownloadStatus
                .get(dlInfo.status);
        // QUEUED, DOWNLOADING and PAUSED rows become STOP, while DONE, ERROR, WAIT and other
        // statuses are left as they are.
        if (status == DownloadInfosV2.DownloadStatus.QUEUED
                || status == DownloadInfosV2.DownloadStatus.DOWNLOADING
                || status == DownloadInfosV2.DownloadStatus.PAUSED) {

            Timber.d("stopDownload: %s", dlInfo.sessionId);

            // ダウンロード状態をSTOPに更新する
            Timber.v("DownloadInfosV2[%s] update status: %s -> %s", dlInfo.sessionId,
                    dlInfo.status, DownloadInfosV2.DownloadStatus.STOP);

            // Saved before the progress event, so a listener that rereads the row finds STOP.
            dlInfo.status = DownloadInfosV2.DownloadStatus.STOP.toString();
            dlInfo.save();

            // 状態変化を通知する。
            DownloadRequest request = new DownloadRequest(dlInfo);
            // The event only goes out for content archive paths, as notifyProgress filters them.
            // The engine gets the same pause command used for pausing, and the STOP status in the
            // table is what marks the row as stopped.
            notifyProgress(request, dlInfo.progress);

            // ダウンロードエンジンに対して中断を指示する。
            sDownloadCommand.pauseDownload(request);
        }
    }

    /**
     * ダウンロードを一時停止させる。
     *
     * @param dlInfo ダウンロード情報
     */
    private static void pauseDownloadWithDlInfoLocked(DownloadInfosV2 dlInfo) {
        // Takes no lock; its callers hold writeLock.
        Timber.d("pauseDownloadWithDlInfo(%s)", dlInfo);

        // ステータスチェック
        DownloadInfosV2.DownloadStatus status = DownloadInfosV2.DownloadStatus
                .get(dlInfo.status);
        // Only QUEUED and DOWNLOADING rows become PAUSED, and a row that is already PAUSED is not
        // saved or sent again.
        if (status == DownloadInfosV2.DownloadStatus.QUEUED
                || status == DownloadInfosV2.DownloadStatus.DOWNLOADING) {

            Timber.d("pauseDownload: %s", dlInfo.sessionId);

            // ダウンロード状態をPAUSEDに更新する
            Timber.v("DownloadInfosV2[%s] update status: %s -> %s", dlInfo.sessionId,
                    dlInfo.status, DownloadInfosV2.DownloadStatus.PAUSED);

            dlInfo.status = DownloadInfosV2.DownloadStatus.PAUSED.toString();
            dlInfo.save();

            // 状態変化を通知する。
            DownloadRequest request = new DownloadRequest(dlInfo);
            notifyProgress(request, dlInfo.progress);

            // ダウンロードエンジンに対して中断を指示する。
            sDownloadCommand.pauseDownload(request);
        }
    }

    /**
     * ダウンロードを中断させる。
     *
     * @param accessor ダウンロード状態一括変更用
     * @param includeWaitQueue ダウンロード待機中が含まれるかどうか
     */
    private static void pauseDownloadWithDlInfoLocked(DownloadInfoAccess accessor,
            boolean includeWaitQueue) {

        // ダウンロード状態をPAUSEDに一括更新する
        List<DownloadInfosV2> updatedList = new ArrayList<>();

        // ロックを取得する。
        DownloadInfosV2.writeLock.lock();
        try {
            // The query runs under writeLock, which stays held through the transaction, the events
            // and the engine commands.
            List<DownloadInfosV2> dlInfoList = accessor.queryList();
            for (DownloadInfosV2 dlInfo : dlInfoList) {
                // The status is changed on the object for every QUEUED or DOWNLOADING row, but
                // only rows in updatedList are saved. With includeWaitQueue=false a QUEUED row's
                // object reads PAUSED while the table keeps QUEUED.
                DownloadInfosV2.DownloadStatus status = DownloadInfosV2.DownloadStatus.get(dlInfo.status);

                // ステータスがQUEUED、DOWNLOADING以外であれば何もしない。
                if (status == DownloadInfosV2.DownloadStatus.QUEUED
                        || status == DownloadInfosV2.DownloadStatus.DOWNLOADING) {
                    Timber.d("pauseDownload: %s", dlInfo.sessionId);

                    Timber.v("DownloadInfosV2[%s] update status: %s -> %s", dlInfo.sessionId,
                            dlInfo.status, DownloadInfosV2.DownloadStatus.PAUSED);
                    dlInfo.status = DownloadInfosV2.DownloadStatus.PAUSED.toString();
                    // DOWNLOADING、または待機中を含む指定の場合のみ更新対象とする。
                    if (status == DownloadInfosV2.DownloadStatus.DOWNLOADING || includeWaitQueue) {
                        // DOWNLOADING rows are always included, and QUEUED rows only when
                        // includeWaitQueue is true.
                        updatedList.add(dlInfo);
                    }
                }
            }

            // トランザクションでDB更新を実行する。
            DatabaseUtility.transactWithLocks(Collections.singletonList(DownloadInfosV2.class), () ->
                    {
                        // All saves run in one transaction holding the table lock, so the batch is
                        // committed together.
                        for (DownloadInfosV2 dlInfo : updatedList) {
                            dlInfo.save();
                        }
                    });

            // ダウンロードを行っていたスレッドを停止させる。
            for (DownloadInfosV2 dlInfo : updatedList) {
                // Events and engine pause commands go out only after the transaction, so a
                // listener or the engine that reads the row finds PAUSED.
                DownloadRequest request = new DownloadRequest(dlInfo);
                notifyProgress(request, dlInfo.progress);
                sDownloadCommand.pauseDownload(request);
            }

        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * バックグランドとユーザ指定キューのすべてのダウンロードを再開させる。
     */
    private static void wakeAndResumeUpBgUsQueues() {
        // Private and called only from setOnlyWifiDownload in this class. It resumes the engine's
        // background and user queue threads without touching any rows.
        Timber.d("wakeAndResumeUpBgUsQueues()");

        // ユーザ指定キューとBGキューのスレッド実行制御を再開する。
        sDownloadCommand.resumeDownloadQueues(EnumSet.of(DownloadQueue.QueueType.BG_LIFO,
                DownloadQueue.QueueType.US_FIFO));
    }

    /**
     * OnDemandキューを空にする。
     */
    public static void cleanOdQueue() {
        // Removes the tasks left in both on-demand queues; rows are not changed.
        Timber.d("cleanOdQueue()");
        // OnDemandキューに残ったすべてのタスクを削除する。
        sDownloadCommand.cleanDownloadQueues(EnumSet.of(DownloadQueue.QueueType.OD_FIFO,
                DownloadQueue.QueueType.OD_LIFO));
    }

    /**
     * バックグランドキューに残っているダウンロードタスクを全部キャンセルする。
     */
    public static void cleanBgQueue(){
        // Only BG_LIFO is cleaned, so user queue tasks remain; rows are not changed.
        Timber.d("cleanBgQueue()");

        // BGキューに残ったすべてのタスクを削除する。
        sDownloadCommand.cleanDownloadQueues(EnumSet.of(DownloadQueue.QueueType.BG_LIFO));
    }

    /**
     * セッションIDに対するダウンロードステータスを取得する。
     * 
     * @param sessionId セッションID
     * @return ダウンロードステータス
     */
    public static DownloadInfosV2.DownloadStatus getStatusWithSessionID(String sessionId) {

        // ダウンロード情報を取得する。(カレントアカウント指定)
        DownloadInfosV2 dlInfo = getAccountDownloadInfoWithSessionId(sessionId);

        // nullの場合(データが存在しない場合)は、動いていないはずなので、DONEとしておく(完全に完了しているかどうかはともかく)。
        DownloadInfosV2.DownloadStatus status;
        // Only the current account's row is consulted.
        if (dlInfo != null) {
            // valueOf needs the stored string to be an exact enum constant name, or it throws
            // IllegalArgumentException.
            status = DownloadInfosV2.DownloadStatus.valueOf(dlInfo.status);
        } else {
            // A missing row reads as DONE. After a cancel deletes a session's rows, for example,
            // its status comes back DONE.
            status = DownloadInfosV2.DownloadStatus.DONE;
        }

        Timber.d("getStatusWithSessionID(%s) -> %s", sessionId, status);
        return status;
    }

    /**
     * プロダクトIDに対するダウンロードステータスを取得する。
     * 
     * @param product {@link Product}
     * @param filename ファイル名
     * @param storageType ストレージ種別
     * @return ダウンロードステータス
     */
    public static DownloadInfosV2.DownloadStatus getStatusWithProductIdPath(Product product,
            String filename, StorageType storageType) {

        // セッションIDを作成する。
        String sessionId = DownloadRequest.formatSessionId(product, filename, storageType);

        // The session id comes from the same formatter that names requests, so the filename and
        // storage type must match the ones used when the download was requested.
        return getStatusWithSessionID(sessionId);
    }

    /**
     * プロダクトに対するダウンロードステータスを取得する(カレントアカウント指定)。
     * 
     * @param product プロダクト
     * @return ダウンロードステータス
     */
    public static DownloadInfosV2.DownloadStatus getStatusWithProductId(Product product) {

        // The overall status across all of the product's current-account rows is computed by
        // ContentDownloadInfo.
        ContentDownloadInfo downloadInfo = getAccountContentDownloadInfo(product);
        return downloadInfo.getStatus();
    }

    /**
     * プロダクトに対するダウンロードステータスを取得する(カレントアカウント指定)。
     *
     * @param product プロダクト
     * @param epubType フォーマット指定
     * @return ダウンロードステータス
     */
    public static DownloadInfosV2.DownloadStatus getStatusWithProductId(Product product,
                                                                        ServiceManager.EpubType epubType) {

        // The same as the product-only form, with the epubType handed to ContentDownloadInfo.
        ContentDownloadInfo downloadInfo = getAccountContentDownloadInfo(product, epubType);
        return downloadInfo.getStatus();
    }

    /**
     * ダウンロードステータスを設定する。
     * 
     * @param status ステータス
     * @param sessionId セッションID
     */
    public static void setStatus(DownloadInfosV2.DownloadStatus status, String sessionId) {
        Timber.d("setStatus(%s, %s)", sessionId, status);

        DownloadInfosV2.writeLock.lock();
        // statusIsNot turns a repeat into an update of zero rows, and updateCount > 0 gates the
        // event, so calling twice with the same status notifies once. The update covers every
        // account, but the event rereads only the current account's row, so a change to another
        // account's row is saved without an event.
        try {
            // ダウンロード情報のステータスを更新する。
            long updateCount = new DownloadInfoAccess.Builder()
                    .sessionIdIs(sessionId)
                    .statusIsNot(status)
                    .setStatus(status)
                    .update();

            // 更新されたときだけ、ダウンロード状態変化を通知する。
            if (updateCount > 0) {

                // ダウンロード情報を取得する。(カレントアカウント指定)
                DownloadInfosV2 dlInfo = getAccountDownloadInfoWithSessionId(sessionId);

                // A null here means the changed row belongs to another account.
                if (dlInfo != null) {

                    // 更新対象データが存在すれば、ステータス変化を通知する。
                    notifyProgress(dlInfo);
                }
            }
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * ダウンロードステータスを設定する(カレントアカウント指定)。
     * 既存ステータスと異なる場合のみ更新し、通知する。
     *
     * @param status ステータス
     * @param sessionId セッションID
     */
    public static void setAccountStatus(DownloadInfosV2.DownloadStatus status, String sessionId) {

        // Reading, comparing and saving share one writeLock hold, so two callers cannot both see
        // the old status and both notify.
        DownloadInfosV2.writeLock.lock();
        try {
            // ダウンロード情報を取得する。(カレントアカウント指定)
            DownloadInfosV2 dlInfo = getAccountDownloadInfoWithSessionId(sessionId);

            String statusStr = status.toString();
            if (dlInfo != null) {
                Timber.d("setAccountStatus(%s) %s -> %s", sessionId, dlInfo.status, status);
                // Stored strings are compared with the enum's toString, and the event fires only
                // on a real change.
                if (!statusStr.equals(dlInfo.status)) {
                    Timber.v("DownloadInfosV2[%s] update status: %s -> %s", dlInfo.sessionId, dlInfo.status, status);
                    dlInfo.status = statusStr;
                    dlInfo.save();

                    // ダウンロード状態変化を通知する。
                    notifyProgress(dlInfo);
                }
            }

        } finally {
            DownloadInfosV2.writeLock.unlock();
        }

    }

    /**
     * ダウンロードの進捗状況を取得する。
     * 
     * @param sessionId セッションID
     * @return 進捗状況
     */
    public static int getProgressWithSessionID(String sessionId) {

        // ダウンロード情報を取得する。(カレントアカウント指定)
        DownloadInfosV2 dlInfo = getAccountDownloadInfoWithSessionId(sessionId);

        // データが存在しない場合は、動いていないはずなので、progressを0とする。
        int progress = 0;
        // A missing current-account row reads as progress 0.
        if (dlInfo != null) {
            progress = dlInfo.progress;
        }

        Timber.d("getProgressWithSessionID(%s) -> %d", sessionId, progress);
        return progress;
    }

    /**
     * プロダクトIDのDataの進捗状況を取得する。
     * 
     * @param product {@link Product}
     * @param epubType EpubType
     * @param storageType 格納先区分
     * @return 進捗状況
     */
    public static int getDataProgressWithProductId(Product product, ServiceManager.EpubType epubType,
            StorageType storageType) {
        // The data archive's session id depends on the epubType and the product's content code, so
        // asking with a format that was not downloaded reads as 0.
        return getProgressWithSessionID(DownloadRequest.formatSessionId(product,
                ContentUtility.getDataArcName(epubType, product.getContentCode()),
                storageType));
    }

    /**
     * プロダクトに対する進捗状況を取得する(カレントアカウント指定)。
     * 
     * @param product {@link Product}
     * @return 進捗状況
     */
    public static int getProgressWithProductId(Product product) {

        // Progress across all of the product's current-account rows is computed by
        // ContentDownloadInfo.
        ContentDownloadInfo downloadInfo = getAccountContentDownloadInfo(product);

        return downloadInfo.getProgress();
    }

    /**
     * ダウンロードの進捗状況を設定する。
     * 
     * @param progress 進捗状況
     * @param sessionId セッションID
     */
    public static void setProgress(int progress,String sessionId){
        // progressIsNot skips rows that already hold the value. This update has no account filter,
        // takes no lock and sends no event; updateAfterArchiveProgress calls it before setStatus
        // so the event raised there carries the new progress.
        Timber.d("setProgress(%s, %d)", sessionId, progress);

        // ダウンロード情報の進捗状況を更新する。
        new DownloadInfoAccess.Builder()
                .sessionIdIs(sessionId)
                .progressIsNot(progress)
                .setProgress(progress)
                .update();
    }

    /**
     * ダウンロードの進捗状況を設定する。
     *
     * @param progress 進捗状況
     * @param sessionId セッションID
     */
    public static void setAccountProgress(int progress, String sessionId) {
        // Same as setProgress, limited to the current account.
        Timber.d("setAccountProgress(%s, %d)", sessionId, progress);

        // カレントアカウント対象のダウンロード情報の進捗状況を更新する。
        new DownloadInfoAccess.Builder()
                .sessionIdIs(sessionId)
                .progressIsNot(progress)
                .currentAccount()
                .setProgress(progress)
                .update();
    }

    /**
     * 未完了であるすべてのダウンロード情報について、進捗情報を初期化し、
     * ダウンロード途中のファイルを削除する。<br>
     */
    @WorkerThread
    public static void clearProgressOfUncompletedDownloads() {
        Timber.d("clearProgressOfUncompletedDownloads() start");

        // 100%に達していないダウンロード情報について、進捗状況を0にする。
        DownloadInfoAccess.Builder builder = new DownloadInfoAccess.Builder()
                .where(DownloadInfosV2_Table.progress.lessThan(100));

        List<DownloadInfosV2> infoList;

        // The builder is reused: the same progress < 100 condition first lists the rows and then
        // becomes the update that sets their progress to 0. Both steps share one writeLock hold so
        // the file list matches the rows reset. Every account and status is covered, and rows
        // already at 0 are included.
        DownloadInfosV2.writeLock.lock();
        try {
            infoList = builder.queryList();

            // updateCount can be below the list size when rows change between the two statements;
            // under this lock only unlocked writers can cause that.
            long updateCount = builder.setProgress(0).update();

            Timber.d("clearProgressOfUncompletedDownloads(): list.size=%d, updatedCount=%d",
                    infoList.size(), updateCount);
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }

        // 100%ではない、すなわち、ダウンロードが途中になっている状態のファイルを削除する。
        if (!infoList.isEmpty()) {
            for (DownloadInfosV2 dlInfo : infoList) {
                // Temp files are deleted after the lock is released, and each one is found from
                // the row's product, path and storage type.
                Product product = new Product(dlInfo.productId, dlInfo.contentType, dlInfo.segmentNo);
                String path = dlInfo.path;
                StorageType storageType = StorageType.valueOf(dlInfo.storageType);

                // .tmpファイルを取得する。
                MwFile file = ContentUtility.getCacheFile(product, path, storageType);
                // A deleted-file event goes out for each row whose cache file lookup gave a
                // non-null result.
                if (file != null) {
                    FileUtility.deleteDownloadingTmpFile(file);
                    ContentEventHandler.notifyContentFileDeleted(product, storageType);
                }
            }
        }

        Timber.d("clearProgressOfUncompletedDownloads() end");
    }

    /**
     * 進捗情報を通知する。
     *
     * @param dlInfo ダウンロード情報
     */
    public static void notifyProgress(DownloadInfosV2 dlInfo) {
        // The event carries the progress stored in the row, not a freshly measured value.
        notifyProgress(new DownloadRequest(dlInfo), dlInfo.progress);
    }

    /**
     * 進捗情報を通知する。
     * 
     * @param request ダウンロードリクエスト
     * @param progress 進捗状況
     */
    public static void notifyProgress(DownloadRequest request, int progress) {

        // コンテンツ以外は無視する。
        String path = request.getPath();
        // A path ending in .tar.gz passes whatever its prefix, while any other path passes only
        // with the content-data.x prefix.
        if (!path.endsWith(".tar.gz") && !path.startsWith("content-data.x")) {
            return;
        }

        // イベントを通知する。
        ContentDownloadEventHandler.notifyProgressChanged(request, progress);
    }

    /**
     * バックグランドダウンロード設定値を取得する。
     * @return 設定値
     */
    public static int getBackgroundDownloadParam() {

        // BACKGROUND_DL_DEFAULT equals BACKGROUND_DL_AUTO, which is 0.
        int bgDownloadSetting = BACKGROUND_DL_DEFAULT;
        Timber.d("start getBackgroundDownloadParam()");

        // キャッシュ不可アカウントの場合
        if (ServiceManager.getInstance().isNonCacheAccount()) {
            // An account that cannot cache always gets article mode, and Configuration is not read
            // or written.
            Timber.d("getBackgroundDownloadParam() -> free");
            // 記事ダウンロード
            bgDownloadSetting = BACKGROUND_DL_ARTICLE;

        } else if (ServiceManager.getInstance().isPreview(AccountType.MAIN)) {
            // プレビューモードの場合
            Timber.d("getBackgroundDownloadParam() -> preview");
            // 自動ダウンロードと同等
            bgDownloadSetting = BACKGROUND_DL_DEFAULT;
        } else {

            // Preview mode falls through to the default without reading Configuration, so only the
            // other branch handles a stored value.
            Object settingObj = Configuration.get(ConfigurationKey.BACKGROUND_DOWNLOAD_SETTING);

            // A stored Boolean is a legacy value. true becomes BACKGROUND_DL_IN_BULK (2) and false
            // stays at 0, and the Integer is written back so the next read takes the Integer
            // branch.
            if (settingObj instanceof Boolean) {
                // 旧バージョンの設定値が有効な場合は号数分一括ダウンロードとする。
                if((Boolean) settingObj) {
                    bgDownloadSetting = BACKGROUND_DL_IN_BULK;
                }

                // 以後、Integer型の設定値として扱えるように保存し直す。
                Configuration.put(ConfigurationKey.BACKGROUND_DOWNLOAD_SETTING, bgDownloadSetting);
                Timber.d("getBackgroundDownloadParam() Old Version Value Migration(%s To %s)", settingObj, bgDownloadSetting);

            } else if (settingObj instanceof Integer) {
                // モード設定値が直接Integerで取得可能である場合
                bgDownloadSetting = (int) settingObj;

            } else {
                // 未設定の場合は既定値を登録する。
                Configuration.put(ConfigurationKey.BACKGROUND_DOWNLOAD_SETTING, BACKGROUND_DL_DEFAULT);
                // A missing value, or one of any other type, is overwritten with 0, which is also
                // returned.
                bgDownloadSetting = BACKGROUND_DL_DEFAULT;
            }
        }

        Timber.d("end getBackgroundDownloadParam() -> %s", bgDownloadSetting);
        return bgDownloadSetting;
    }

    /**
     * 「Wi-Fi接続時にのみダウンロード」設定を取得する。
     *
     * @return 設定値
     */
    public static boolean isOnlyWifiDownload() {
        Object data = Configuration.get(ConfigurationKey.IS_ONLY_WIFI_DOWNLOAD);
        Timber.d("-> %s", data);
        // A missing value means false, and a non-null value is cast to boolean.
        return (data != null) ? (boolean) data : false;
    }

    /**
     * 「Wi-Fi接続時にのみダウンロード」を設定する。
     * 
     * @param onlyWifi 有効化フラグ
     */
    public static void setOnlyWifiDownload(boolean onlyWifi){
        // The setting is saved before the queues are woken, so resumed work sees the new value.
        // Turning the setting on or off both resume the BG and US queue threads.
        Timber.d("(%s)", onlyWifi);

        // 設定を保存する。
        Configuration.put(ConfigurationKey.IS_ONLY_WIFI_DOWNLOAD, onlyWifi);

        // 待機中のダウンロードを再開させる。
        wakeAndResumeUpBgUsQueues();
    }

    /**
     * 自動メモリ削除の設定の値を返す。
     *
     * @return 設定値。未設定の場合はtrue。
     */
    public static boolean isAutoMemoryDeleteSetting() {
        Object data = Configuration.get(ConfigurationKey.IS_UNLIMITED_DELETE_SETTING);
        Timber.d("isAutoMemoryDeleteSetting() -> %s", data);
        // A missing value means true, the opposite default from isOnlyWifiDownload.
        return (data != null) ? (boolean)data : true;
    }

    /**
     * 自動メモリ削除の設定を保存する。
     *
     * @param autoDelete 設定値
     */
    public static void setAutoMemoryDeleteSetting(boolean autoDelete) {
        Timber.d("setAutoMemoryDeleteSetting(%s)", autoDelete);
        // Only the setting is saved, and nothing is woken or deleted here.
        Configuration.put(ConfigurationKey.IS_UNLIMITED_DELETE_SETTING, autoDelete);
    }

    /**
     * ネットワーク状態のチェックをダウンロードサービスに依頼する。<br>
     */
    public static void checkNetworkStatus(){
        Timber.d("checkNetworkStatus()");

        // The check itself runs in DownloadService, and this only sends a command with no bundle.
        sDownloadCommand.checkNetworkStatus();
    }

    /**
     * プロダクトのサイズ情報からダウンロード可能なEpubTypeを取得する。（内部パラメータ利用）
     * @param product プロダクト
     * @param productInfo プロダクト情報
     * @return ダウンロード可能なフォーマットの種別:一方も利用できなければUnknownを返却。
     */
    public static ServiceManager.EpubType getUAvailableEpubTypeLocal(@NonNull Product product, @NonNull ProductInfo productInfo) {
        Timber.v("start (%s)", product);
        ServiceManager.EpubType epubType = ServiceManager.EpubType.UNKNOWN;
        // プロダクトのコンテンツ情報を取得する。
        ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
        // The content info is looked up by the product's content code, and a missing entry goes
        // straight to the cache fallback.
        if (contentInfo != null) {
            // FileSizes項目を取得する。
            List<ProductInfo.FileSizes> fileSizes = contentInfo.getFileSizes();
            if (fileSizes != null) {
                List<String> epubTypes = new ArrayList<>();
                for (ProductInfo.FileSizes fileSize : fileSizes) {
                    // Sizes are strings converted to int, and only sizes above 0 count, so a
                    // format listed with size 0 is treated as unavailable.
                    if(StringUtility.convertStringToInt(fileSize.getFileSize()) > 0) {
                        epubTypes.add(fileSize.getEpubType());
                    }
                }
                // File sizes are checked in the order REFLOW, PDF, JPEG. With PDF size 1200, JPEG
                // size 800 and REFLOW size 0, REFLOW is dropped and PDF wins.
                if(epubTypes.contains(ServiceManager.EpubType.REFLOW.getValue())) {
                    epubType = ServiceManager.EpubType.REFLOW;
                } else if(epubTypes.contains(ServiceManager.EpubType.PDF.getValue())) {
                    epubType = ServiceManager.EpubType.PDF;
                } else if(epubTypes.contains(ServiceManager.EpubType.JPEG.getValue())) {
                    epubType = ServiceManager.EpubType.JPEG;
                }
            }
        }
        if (epubType == ServiceManager.EpubType.UNKNOWN) {
            Timber.d("product-info or file_sizes is missing.");
            // The fallback checks the internal-storage cache for a content info file in a
            // different order: PDF, JPEG, REFLOW.
            if (ContentManager.isCached(product, ContentUtility.getContentInfoPath(product, ServiceManager.EpubType.PDF), StorageType.INTERNAL)) {
                epubType = ServiceManager.EpubType.PDF;
            } else if (ContentManager.isCached(product, ContentUtility.getContentInfoPath(product, ServiceManager.EpubType.JPEG), StorageType.INTERNAL)) {
                epubType = ServiceManager.EpubType.JPEG;
            } else if (ContentManager.isCached(product, ContentUtility.getContentInfoPath(product, ServiceManager.EpubType.REFLOW), StorageType.INTERNAL)) {
                epubType = ServiceManager.EpubType.REFLOW;
            }
        }
        Timber.v("end -> %s", epubType);
        return epubType;
    }

    /**
     * プロダクトのサイズ情報からダウンロード可能なEpubTypeを取得する。
     * 判定できない場合はサーバ上のファイル存在を確認する。
     * @param product プロダクト
     * @return ダウンロード可能なフォーマットの種別:一方も利用できなければUnknownを返却。
     */
    public static ServiceManager.EpubType getUAvailableEpubType(@NonNull Product product) {
        Timber.v("start (%s)", product);

        // プロダクト情報を取得する。
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        // Without product info the method returns UNKNOWN at once, and no cache or server check
        // runs.
        if (productInfo==null) {
            Timber.w("Product-Info does not exist.");
            return ServiceManager.EpubType.UNKNOWN;
        }

        ServiceManager.EpubType result = getUAvailableEpubTypeLocal(product, productInfo);

        if (result == ServiceManager.EpubType.UNKNOWN) {
            Timber.d("Check cdb file existence on server.");
            // Server checks run in the order PDF, JPEG, REFLOW and stop at the first hit. Each one
            // blocks until its result arrives, so the calling thread can wait on up to three
            // network round trips.
            if (checkExistCdbFileRemote(product, ServiceManager.EpubType.PDF)) {
                result = ServiceManager.EpubType.PDF;
            } else if (checkExistCdbFileRemote(product, ServiceManager.EpubType.JPEG)) {
                result = ServiceManager.EpubType.JPEG;
            } else if (checkExistCdbFileRemote(product, ServiceManager.EpubType.REFLOW)) {
                result = ServiceManager.EpubType.REFLOW;
            }
        }

        Timber.v("end -> %s", result);
        return result;
    }

    /**
     * サーバ上に指定タイプのcdbファイルが存在するかどうかを確認する。
     * @param product プロダクト
     * @param epubType ダウンロードフォーマット種別
     * @return サーバ上に指定タイプのファイルがある場合true
     */
    private static boolean checkExistCdbFileRemote(@NonNull Product product, @NonNull ServiceManager.EpubType epubType) {
        Timber.v("start (%s, %s)", product, epubType);
        // The URL is built from the format's content info path through the same formatter used for
        // requests.
        String path = ContentUtility.getContentInfoPath(product, epubType);
        String url = DownloadRequest.formatRequestUrl(path, product, null);

        // A one-slot queue carries the result from the executor thread back to the waiting caller.
        LinkedBlockingQueue<ContentUtility.FileCheckResult> resultQueue = new LinkedBlockingQueue<>(1);
        ContentUtility.FileCheckResult fileCheckResult = null;
        // sCheckExistCdbExecutor has a single thread, so checks from concurrent callers run one
        // after another.
        sCheckExistCdbExecutor.execute(() -> {
            resultQueue.offer(ContentUtility.isExistFileCheck(url));
        });

        try {
            // take blocks until the worker offers a result.
            fileCheckResult = resultQueue.take();
        } catch (InterruptedException e) {
            // After an interrupt fileCheckResult stays null, which gives false.
            Timber.w(e, "Interrupted checking file existence.");
        }

        // Only EXIST counts as true, and every other result gives false.
        boolean result = fileCheckResult == ContentUtility.FileCheckResult.EXIST;

        Timber.v("end -> %s", result);
        return result;
    }

    /**
     * プロダクトのサイズ情報からダウンロード可能なEpubTypeを当てはめる。基本的に引数に渡されたパスにEPUBTYPE_UNKNOWNが含まれていなければなにもしない。
     * @param product プロダクト
     * @param path パス
     * @return ダウンロード可能なフォーマットでパスを置き換える。
     */
    @NonNull
    public static String replaceUnknownEpubType(@NonNull Product product, @NonNull String path) {

        // Only paths containing UNKNOWN's value string trigger a lookup, which can include
        // blocking server checks.
        if (path.contains(ServiceManager.EpubType.UNKNOWN.getValue())) {

            ServiceManager.EpubType epubType = DownloadUtility.getUAvailableEpubType(product);

            if (!ServiceManager.EpubType.UNKNOWN.equals(epubType)) {
                // String.replace swaps every occurrence. When the lookup still gives UNKNOWN, the
                // path is returned unchanged.
                path = path.replace(ServiceManager.EpubType.UNKNOWN.getValue(), epubType.getValue());
            }
        }

        return path;
    }

    /**
     * プロダクトのサイズ情報からダウンロード可能なEpubTypeを取得する。
     * @param product プロダクト
     * @return ダウンロード可能なフォーマットの種別:一方も利用できなければPDFを返却。
     */
    @NonNull
    public static ServiceManager.EpubType getAvailableEpubType(@NonNull Product product) {
        // May block on server checks through getUAvailableEpubType.
        ServiceManager.EpubType epubType = DownloadUtility.getUAvailableEpubType(product);
        // UNKNOWN is compared by value string and mapped to PDF, so this method never returns
        // UNKNOWN.
        if(TextUtils.equals(epubType.getValue(), ServiceManager.EpubType.UNKNOWN.getValue())) {
             epubType = ServiceManager.EpubType.PDF;
        }
        Timber.d("getAvailableEpubType(%s) -> %s", product, epubType);
        return epubType;
    }

    /**
     * CachesDB一覧取得時の引数に渡す要素に利用する。既定値はPDFであるが、Pageのダウンロード件数が1以上あれば、JPEGとする。
     * @param cacheInfo プロダクトのキャッシュ情報
     * @return フォーマット区分
     */
    @NonNull
    public static ServiceManager.EpubType getEpubTypeForCachesDB(@Nullable CacheInfo cacheInfo) {
        // The default is PDF. A cache info whose image part reports, for example, 3 downloaded
        // pages gives JPEG, while a null cacheInfo, a null image part or 0 pages keeps PDF.
        ServiceManager.EpubType result = ServiceManager.EpubType.PDF;
        if(cacheInfo != null && cacheInfo.getImg() != null && cacheInfo.getImg().getDlPage() > 0) {
            result = ServiceManager.EpubType.JPEG;
        }
        return result;
    }

    /**
     * 非同期で呼び出す取得
     * @param product 対象のプロダクト
     * @param callback 非同期取得のコールバック
     */
    public static void getAvailableEpubType(@NonNull Product product, @NonNull DownloadUtilityCallback callback) {
        // Product info is fetched first. When the fetch finishes, the synchronous
        // getAvailableEpubType computes the type, looking the product info up again and possibly
        // running server checks on the thread that delivers this callback.
        ProductsManager.getInstance().getProductInfo(product, false, new ProductsManager.ProductInfoCallback() {
            @Override
            public void onFinished(boolean result, ProductInfo productInfo) {
                ServiceManager.EpubType epubType = getAvailableEpubType(product);
                if(callback != null) {
                    callback.onFinshed(epubType);
                }
            }
        });

    }

    /**
     * Callback for the asynchronous getAvailableEpubType; this class calls only the EpubType
     * overload.
     */
    public interface DownloadUtilityCallback {
        void onFinshed(ServiceManager.EpubType epubType);
        void onFinshed(String path);
    }

    /**
     * ダウンロード情報に登録するアカウントIDを取得する。<br>
     * プレビューモードの場合はプレビューダウンロード用アカウントIDを返す。
     *
     * @return dbにデータを書き込む際にレコードに登録するアカウントID
     */
    @NonNull
    public static String getAccountIdForDownloadInfo(){

        String accountId;

        // アカウント判定
        // プレビューダウンロード
        if(ServiceManager.getInstance().isPreview(AccountType.MAIN)){
            accountId = PREVIEW_DL_ACCOUNT_ID;
        }
        // それ以外
        else{
            // Otherwise the session's database account id is used, and every currentAccount filter
            // in this class compares against the value returned here.
            accountId = SessionUtility.getAccountIdForDatabase();
        }

        return accountId;
    }

    /**
     * 引数のアカウントIDがプレビューダウンロード用アカウントIDかどうかをチェックする。
     *
     * @param actualAccountId アカウントID
     * @return プレビューダウンロード用アカウントIDの場合にtrue
     */
    public static boolean isPreviewDlAccount(String actualAccountId){
        // The constant is on the left, so a null argument returns false.
        return PREVIEW_DL_ACCOUNT_ID.equals(actualAccountId);
    }

    /**
     * 解凍、復号化処理の中途経過をDB、画面に反映させるため。
     *
     * @param status ステータス
     * @param product {@link Product}
     * @param filename ファイル名
     * @param storageType {@link StorageType}
     */
    public static void updateAfterArchiveProgress(DownloadInfosV2.DownloadStatus status,
            Product product, String filename, StorageType storageType) {

        Timber.d("updateAfterArchiveProgress(%s, %s, %s, %s)",
                status, product, filename, storageType);

        // セッションIDを取得する。
        String sessionId = DownloadRequest.formatSessionId(product, filename, storageType);

        // An empty session id returns before any lock or database access.
        if(sessionId.isEmpty()){
            return;
        }

        DownloadInfosV2.writeLock.lock();
        try {
            // アカウントのダウンロード情報を取得する。
            DownloadInfosV2 dlInfo = getAccountDownloadInfoWithSessionId(sessionId);
            // Without a current-account row, no progress, status or notification update happens.
            if (dlInfo == null) {
                Timber.w("updateAfterArchiveProgress : get DownloadInfosV2 failed! sessionId=%s",
                        sessionId);
                return;
            }

            // ダウンロード情報のステータスを更新する。
            DownloadRequest request = new DownloadRequest(dlInfo);
            // DONEの場合のみ進捗を100とし、それ以外は0とする。
            int progress = 0;
            // DONE gives progress 100, and every other status, such as EXTRACTING or ERROR, resets
            // it to 0.
            switch (status) {
                case DONE:
                    progress = 100;
                    break;
                default:
                    break;
            }
            // Progress is written before status because setStatus rereads the row for its event,
            // so listeners get the new progress together with the new status.
            setProgress(progress,sessionId);
            setStatus(status, sessionId);

            // The request was built from the row before these updates, but the finished
            // notification looks the product's status up again itself.
            postFinishedNotification(request);

        } finally {
            DownloadInfosV2.writeLock.unlock();
        }

    }

    /**
     * 通知する
     *
     * @param request ダウンロードリクエスト
     */
    public static void postFinishedNotification(DownloadRequest request) {
        String path = request.getPath();
        // Only paths ending in .tar.gz or matching DATA_REFLOW_PATTERN lead to a finished
        // notification.
        if (path.endsWith(".tar.gz") || ContentUtility.DATA_REFLOW_PATTERN.matcher(path).matches()) {
            postFinishedNotification(request.getProduct(), request);
        }
    }

    /**
     * 通知する
     *
     * @param product {@link Product}
     */
    static void postFinishedNotification(Product product) {
        // With no request, the product's available data row supplies the request used for the
        // notification.
        postFinishedNotification(product, null);
    }


    private static void postFinishedNotification(Product product, DownloadRequest request) {
        Timber.d("postFinishedNotification(%s, %s)", product, request);

        if (request != null) {

            // Content-Keyダウンロードの場合には、通知しない。
            if (ContentUtility.CONTENT_KEY_PATH_PATTERN.matcher(request.getPath()).matches()) {
                // A request whose path matches CONTENT_KEY_PATH_PATTERN never produces a
                // notification.
                Timber.d("postFinishedNotification(): Don't show notification for Content-Key DL.");
                return;
            }
        }

        ContentDownloadInfo downloadInfo = getAccountContentDownloadInfo(product);

        // ダウンロード処理が全て終了しているかのチェック。
        List<DownloadInfosV2> infoList = downloadInfo.getAvailableInfoListForStatus();
        // Every row from getAvailableInfoListForStatus must be DONE or ERROR, so only the last
        // archive to finish gets past this loop and earlier ones return quietly. An empty list
        // passes.
        for (DownloadInfosV2 dlInfo : infoList) {
            if (dlInfo == null) {
                continue;
            }
            // valueOf throws when a stored status string is not an exact enum constant name.
            DownloadInfosV2.DownloadStatus status = DownloadInfosV2.DownloadStatus.valueOf(dlInfo.status);
            if (!status.equals(DownloadInfosV2.DownloadStatus.DONE)
                    && !status.equals(DownloadInfosV2.DownloadStatus.ERROR)) {
                Timber.d("postFinishedNotification(): Data DL(Archive) not all complete.");
                return;
            }
        }

        // Data以外のリクエストの場合は、利用可能なDataのダウンロード情報で補正する。
        if (request == null || !ContentUtility.DATA_PATTERN.matcher(request.getPath()).matches()) {

            // A request that is not for the data archive is replaced by one built from the
            // available data row, so the background flag and the notification content come from
            // that row.
            DownloadInfosV2 dataInfo = downloadInfo.getAvailableDataInfo();
            if (dataInfo == null) {
                Timber.w("postFinishedNotification(): DownloadInfosV2 get failed.");
                return;
            }
            request = new DownloadRequest(dataInfo);
        }

        // The overall product status decides the outcome, and statuses other than DONE or ERROR
        // post nothing.
        DownloadInfosV2.DownloadStatus status = getStatusWithProductId(product);
        if (status == null) {
            Timber.w("postFinishedNotification(): DownloadStatus is null.");
            return;
        }
        Timber.d("postFinishedNotification : Status(%s)", status);
        switch (status) {
            case DONE:
                // Both branches post only for background requests.
                if (request.isBackground()) {
                    Timber.d("postFinishedNotification : call completeDownloading");
                    StatusBarManager.getInstance().completeDownloading(request);
                }
                break;
            case ERROR:
                if (request.isBackground()) {
                    Timber.d("postFinishedNotification : call failedDownloading");
                    StatusBarManager.getInstance().failedDownloading(request);
                }
                break;

            default:
                break;
        }
    }

    /**
     * プレビューダウンロード用アカウントIDのダウンロード情報を、
     * 現在のアカウントIDに移行する。
     */
    public static void migrateDownloadInfosV2(){
        // Runs raw SQL on the writable handle of the database named MwDatabase, with the two
        // account ids passed as bound parameters.
        SQLiteDatabase db = ((AndroidDatabase) FlowManager.getDatabase("MwDatabase").getWritableDatabase())
                .getDatabase();

        String sql = "UPDATE DownloadInfosV2 SET `accountId` = ? WHERE `accountId` = ?";
        try {
            // In preview mode getAccountIdForDownloadInfo returns PREVIEW_DL_ACCOUNT_ID itself, so
            // the statement changes nothing. It only moves rows when called outside preview mode.
            db.execSQL(sql, new Object[] { getAccountIdForDownloadInfo(), PREVIEW_DL_ACCOUNT_ID });

        } catch ( SQLiteException e) {
            // A failure is only logged, and the caller is not told.
            Timber.e(e, "update error.");
        }
    }

    /**
     *　DownloadServiceにダウンロード操作を依頼するプロキシ
     */
    static class DownloadCommandProxy implements DownloadCommand {

        @Override
        public void startDownload(DownloadRequest request) {
            Bundle bundle = new Bundle();
            // Each command is packed into a Bundle under fixed keys such as request, requestList,
            // wakeUp, storageType, sessionId, product and queueTypes, and DownloadService has to
            // read the same keys. Requests travel as Serializable values.
            bundle.putSerializable("request", request);
            requestCommand(DownloadService.Command.START_DL, bundle);
        }

        @Override
        public void startDownloadList(ArrayList<DownloadRequest> requestList, boolean wakeUp) {
            Bundle bundle = new Bundle();
            // The list is passed as an ArrayList so it can be stored as a Serializable value.
            bundle.putSerializable("requestList", requestList);
            bundle.putBoolean("wakeUp", wakeUp);
            requestCommand(DownloadService.Command.START_DL_LIST, bundle);
        }

        @Override
        public void pauseDownload(DownloadRequest request) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("request", request);
            requestCommand(DownloadService.Command.PAUSE_DL, bundle);
        }

        @Override
        public void pauseDownloadsByStorage(int storageType) {
            Bundle bundle = new Bundle();
            bundle.putInt("storageType", storageType);
            requestCommand(DownloadService.Command.PAUSE_DL_BY_STORAGE, bundle);
        }

        @Override
        public void cancelDownload(String sessionId) {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", sessionId);
            requestCommand(DownloadService.Command.CANCEL_DL, bundle);
        }

        @Override
        public void cancelContentDownloads(Product product) {
            Bundle bundle = new Bundle();
            // The product travels as a JSON string rather than a Serializable object.
            bundle.putString("product", product.toJson());
            requestCommand(DownloadService.Command.CANCEL_CONTENT_DL, bundle);
        }

        @Override
        public void pauseDownloadQueues(EnumSet<DownloadQueue.QueueType> queueTypes) {
            Bundle bundle = new Bundle();
            // An EnumSet can be stored as a Serializable value, which is how queue sets reach the
            // service.
            bundle.putSerializable("queueTypes", queueTypes);
            requestCommand(DownloadService.Command.PAUSE_QUEUE, bundle);
        }

        @Override
        public void resumeDownloadQueues(EnumSet<DownloadQueue.QueueType> queueTypes) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("queueTypes", queueTypes);
            requestCommand(DownloadService.Command.RESUME_QUEUE, bundle);
        }

        @Override
        public void cleanDownloadQueues(EnumSet<DownloadQueue.QueueType> queueTypes) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("queueTypes", queueTypes);
            requestCommand(DownloadService.Command.CLEAN_QUEUE, bundle);
        }

        @Override
        public void checkNetworkStatus() {
            // This command carries no arguments, so the bundle is null.
            requestCommand(DownloadService.Command.CHECK_NW_STATUS);
        }

        private void requestCommand(DownloadService.Command command) {
            requestCommand(command, null);
        }

        private void requestCommand(DownloadService.Command command, Bundle bundle) {
            Timber.d("requestCommand(%s, %s)", command, bundle);
            // Every proxy method ends here, so each engine command is delivered to the service
            // through DownloadService.startCommand.
            DownloadService.startCommand(command, bundle);
        }
    }
}
