/*
 * Routes content-file download requests and their results, keeping the stored DownloadInfosV2
 * records, the status bar and registered callbacks in step. A resumable request gets its record
 * rewritten under DownloadInfosV2.writeLock before DownloadUtility takes over. A non-resumable one
 * goes to handleRequestCore, which on a pool thread either reports an already cached file at once
 * or registers the callback and starts the download through DownloadUtility.sDownloadCommand.
 * Results come back through notifyFinished or notifyFailed, which hand the session's callbacks the
 * outcome, update the record and the status bar under the write lock, and then post a finished
 * event. recoverArchives and retryErrorDownloads rescan stored records to finish interrupted
 * extractions and to requeue failed downloads.
 */
package jp.ixrivo.app.core.content.download;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.database.DownloadInfoAccess;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.identity.applock.AppLockManager;

import timber.log.Timber;

/**
 * コンテンツファイルダウンロードに関する処理を担当するクラス.
 * <p>
 * このクラスはシングルトンです。ダウンロードはここを経由することで
 * </p>
 * <p>
 * <ul>
 * <li>StatusBar</li>
 * <li>DownloadInfoV2</li>
 * </ul>
 * とのデータの整合性を保つことができます。
 * </p>
 */
public class DownloadManager {

    /** インスタンス */
    private static DownloadManager sDownloadManagerInstance;

    /** ダウンロード処理を別スレッドで回すためExecutor. */
    private static ExecutorService sDownloadExecutor
            = Executors.newCachedThreadPool();

    /**
     * ダウンロードのコールバック Map.
     * <p>
     * key に セッションID、value に Set&lt;Callback&gt; を持つ Map.
     * </p>
     */
    private static final Map<String, Set<DownloadRequest.Callback>> sCallbackMap
            = new HashMap<>();

    /**
     * このクラスを利用する際は、基本的にこの関数を利用すること.
     * <p>
     * 以下のパラメータを <b>固定値</b> にして DownloadUtility#requestDownload を呼び出す
     * </p>
     * <ul>
     * <li>NetworkType: ALL</li>
     * <li>Operation: OPERATION_NONE</li>
     * </ul>
     */
    public static void requestDownload(
            final String appDataPath,
            final Product product,
            final StorageType storageType,
            final DownloadQueue.QueueType queueType,
            final DownloadRequest.Priority priority,
            final DownloadRequest.Callback callback) {
        // Only network type ALL and OPERATION_NONE are fixed here; the remaining two arguments are
        // passed as false and null, and every other value comes from the caller unchanged.
        DownloadUtility.requestDownload(appDataPath, product, storageType, queueType, priority,
                DownloadRequest.NetworkType.ALL, DownloadRequest.Operation.OPERATION_NONE,
                false, null, callback);
    }

    /**
     * Creates the single instance lazily; the class-level lock makes concurrent first calls create
     * only one.
     */
    static synchronized void initialize() {
        if (sDownloadManagerInstance == null) {
            sDownloadManagerInstance = new DownloadManager();
        }
    }

    /**
     * プロダクトに紐づくダウンロード情報を全て削除する.
     *
     * @param product プロダクト
     */
    public static void removeAccountDownloadInfoWithProduct(final Product product) {
        // Delegates entirely, passing true as the second flag.
        DownloadUtility.removeDownloadInfoWithProduct(product, true);
    }

    /**
     * アーカイブファイルのリカバリを行う.
     */
    public static void recoverArchives() {
        Timber.d("start recoverArchives()");

        // Selects records in DONE or EXTRACTING status whose path ends in ".tar.gz" (the LIKE
        // wildcard matches any prefix), limited to storage types that are currently available.
        final List<DownloadInfosV2> doneDlInfoList = new DownloadInfoAccess.Builder()
                .statusIn(DownloadInfosV2.DownloadStatus.DONE,
                        DownloadInfosV2.DownloadStatus.EXTRACTING)
                .pathLike("%.tar.gz")
                .availableStorageType()
                .queryList();
        Timber.d("recoverArchives(): doneDlInfoList.size=%d", doneDlInfoList.size());
        // 同一セッションIDの情報は一度だけ処理する
        final Set<String> sessionIdSet = new HashSet<>(doneDlInfoList.size() << 1);
        for (DownloadInfosV2 doneDlInfo : doneDlInfoList) {
            // add returns false for a session ID already seen, so only the first record returned
            // for each session is recovered and the rest are skipped.
            if (!sessionIdSet.add(doneDlInfo.sessionId)) {
                continue;
            }
            final Product product = new Product(
                    doneDlInfo.productId,
                    doneDlInfo.contentType,
                    doneDlInfo.segmentNo);
            final String path = doneDlInfo.path;
            // The stored string must match a StorageType constant name, or valueOf throws
            // IllegalArgumentException and aborts the whole scan.
            final StorageType storageType = StorageType.valueOf(doneDlInfo.storageType);
            final File archive = ContentUtility.getCacheFile(product, path, storageType);
            // A null result means the cache location could not be resolved, so this record is
            // skipped and no status change is made.
            if (archive == null) {
                Timber.d("Failed to get external dir");
                continue;
            }
            // A ".done" file next to the archive marks finished extraction; the three branches
            // below handle extracted, archive missing, and archive present but not extracted.
            if (new File(archive.getPath() + ".done").exists()) {
                // 圧縮ファイルがすでに解凍済みの場合、削除する（ただし、共通モデルは例外）
                if (DownloadInfosV2.DownloadStatus.get(doneDlInfo.status)
                        != DownloadInfosV2.DownloadStatus.DONE) {
                    // An EXTRACTING record whose extraction is already marked done is moved to
                    // DONE; the save is made under the shared write lock.
                    DownloadInfosV2.writeLock.lock();
                    try {
                        doneDlInfo.status = DownloadInfosV2.DownloadStatus.DONE.toString();
                        doneDlInfo.save();
                    } finally {
                        DownloadInfosV2.writeLock.unlock();
                    }
                }
                // The archive is deleted only if it still exists and the path does not match
                // COMMON_ARC_PATTERN, so common-model archives are kept after extraction.
                if (archive.exists()
                        && !ContentUtility.COMMON_ARC_PATTERN.matcher(path).matches()) {
                    Timber.d("recoverArchives() %s:Archive [%s] Delete.", product, path);
                    ContentUtility.deleteFile(product, path, storageType);
                }
            } else if (!archive.exists()) { // 圧縮ファイル未DLの場合
                // 圧縮ファイルすら無い場合、状態変更
                if (DownloadInfosV2.DownloadStatus.get(doneDlInfo.status)
                        == DownloadInfosV2.DownloadStatus.EXTRACTING) {
                    // With neither the marker nor the archive present, an EXTRACTING record is set
                    // to ERROR with progress 0; ERROR records are what retryErrorDownloads
                    // queries, so the file can be downloaded again. A DONE record is left
                    // unchanged.
                    Timber.e("%s : change state to ERROR to lead re-download",
                            doneDlInfo.sessionId);
                    DownloadInfosV2.writeLock.lock();
                    doneDlInfo.status = DownloadInfosV2.DownloadStatus.ERROR.toString();
                    doneDlInfo.progress = 0;
                    doneDlInfo.save();
                    DownloadInfosV2.writeLock.unlock();
                }
            } else { // 圧縮ファイルが存在する場合
                // The archive exists but has no ".done" marker, so extraction is run again.
                Timber.d("recoverArchives(): Needs recovery: %s", doneDlInfo);
                final DownloadRequest.Operation operation;
                // For a common-model archive, the CDB is removed first and the chosen operation
                // has no DELETE step, so the archive file survives; other archives are extracted,
                // deleted and the DB updated.
                if (ContentUtility.COMMON_ARC_PATTERN.matcher(path).matches()) {
                    // 共通モデルの場合、ZIPファイルより参照されるCDBは
                    // 共通モデル用のものであるとみなして削除する.
                    ContentInfoUtility.removeCdbWithProductId(product);
                    operation = DownloadRequest.Operation.OPERATION_EXTRACT_AND_UPDB;
                } else {
                    operation = DownloadRequest.Operation.OPERATION_EXTRACT_AND_DELETE_AND_UPDB;
                }
                try {
                    // An IOException is only logged; the loop continues with the next session, and
                    // the record keeps its current status.
                    ContentUtility.inflateArchive(product, path, storageType, operation);
                } catch (IOException e) {
                    Timber.e(e, "Inflate %s failed!", path);
                }
            }
        }
        Timber.d("end recoverArchives()");
    }

    /**
     * ダウンロードリクエストを処理する.
     *
     * @param dlReq ダウンロードリクエスト
     */
    static void handleRequest(final DownloadRequest dlReq,
                              final DownloadRequest.Callback callback) {
        // リジューム対応した物に関しては
        // DownloadInfosV2 に書き込みする
        if (dlReq.isResumable()) {
            // The existing record for this session is deleted and a new one is built from the
            // request. Both steps, the started event and the hand-off run inside one lock, so no
            // other writer sees the session without a record.
            DownloadInfosV2.writeLock.lock();
            try {
                final DownloadInfosV2 info = DownloadUtility
                        .getAccountDownloadInfoWithSessionId(dlReq.getSessionId());
                if (info != null) {
                    info.delete();
                }
                final DownloadInfosV2 newInfo = DownloadUtility.createDownloadInfoWithReq(dlReq);
                // ここで ダウンロード開始イベントを Post する
                ContentDownloadEventHandler.notifyDownloadStarted(dlReq);
                // The false argument is passed unchanged; the newly created record and the
                // callback go on together.
                DownloadUtility.requestDownloadWithDlInfoLocked(newInfo, false, callback);
            } finally {
                DownloadInfosV2.writeLock.unlock();
            }
        }
        // リジェームしないものに関しては、DownloadInfosV2 に書き込みしない
        else {
            // Non-resumable requests never touch DownloadInfosV2; only the cache check and the
            // download command apply.
            handleRequestCore(dlReq, callback);
        }
    }

    /**
     * ファイルが存在しない場合のみ、
     * ダウンロードタスクを登録する.
     *
     * @param dlReq ダウンロードリクエスト
     */
    static void handleRequestCore(final DownloadRequest dlReq,
                                  final DownloadRequest.Callback callback) {
        // The work runs on the cached thread pool, so this returns at once, and callbacks are
        // later invoked on a pool thread rather than on the caller's thread.
        sDownloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Timber.d("handleRequestCore(%s, %s) thread start.", dlReq, callback);
                String path = dlReq.getPath();
                final Product product = dlReq.getProduct();
                final StorageType storageType = dlReq.getStorageType();
                // キャッシュ済みファイルの検索
                boolean found = ContentManager.isCached(product, path, storageType);
                // Only for ".tar.gz" paths is a second lookup made with isReturnDefaultPath=false,
                // so an archive counts as found even when its extracted files are absent.
                if (!found && path.endsWith(".tar.gz")) {
                    // 共通モデルのダウンロードの場合は解凍済みファイルが存在しない場合があるため
                    // isReturnDefaultPath=false にする
                    //
                    // アーカイブファイルの検索
                    found = ContentManager.isCached(
                            product, path, storageType, false);
                }

                // 既に存在していた場合
                if (found) {
                    Timber.d("handleRequestCore: file already exists.");

                    // ファイルが存在していた場合には callback を通知する.
                    // ファイルは存在しているので、パスは 第1引数の path で良い
                    if (callback != null) {
                        // The callback is called directly and never registered in sCallbackMap, so
                        // notifyFinished will not call it again for this request.
                        callback.onDownloadFinished(
                                path, storageType, product,
                                DownloadRequest.Result.SUCCEEDED);
                    }

                    // A resumable request found in the cache gets progress 100 and status DONE, so
                    // its record matches a finished download.
                    if (dlReq.isResumable()) {
                        DownloadInfosV2.writeLock.lock();
                        try {
                            DownloadUtility.setProgress(100, dlReq.getSessionId());
                            DownloadUtility.setStatus(
                                    DownloadInfosV2.DownloadStatus.DONE,
                                    dlReq.getSessionId());
                        } finally {
                            DownloadInfosV2.writeLock.unlock();
                        }
                    }
                }
                // 存在していなかった場合
                else {
                    // The callback must be registered before startDownload; otherwise a fast
                    // completion could reach notifyFinished before the callback is in the map and
                    // it would never be called.
                    registerCallback(dlReq, callback);
                    DownloadUtility.sDownloadCommand.startDownload(dlReq);
                }
            }
        });
    }

    /**
     * リクエストリストに同じファイル&オーブンリストが存在しない場合のみ、
     * ダウンロードタスクを登録する.
     * このメソッドを呼び出す際は、事前に DownloadInfoV2 を書き込んでおくこと.
     *
     * @param dlInfoList DownloadInfosV2 のリスト
     */
    static void handleDownloadList(final ArrayList<DownloadInfosV2> dlInfoList,
                                   final boolean forceStart) {
        // Progress is announced and each record converted to a request on the pool thread; the
        // whole list then goes to the command in one call with forceStart.
        sDownloadExecutor.execute(() -> {
            final ArrayList<DownloadRequest> dlReqList = new ArrayList<>();
            for (final DownloadInfosV2 dlInfo : dlInfoList) {
                DownloadUtility.notifyProgress(dlInfo);
                dlReqList.add(new DownloadRequest(dlInfo));
            }
            // DownloadCommand に委譲
            DownloadUtility.sDownloadCommand.startDownloadList(dlReqList, forceStart);
        });
    }

    /**
     * callback を登録する.
     *
     * @param req      ダウンロードリクエスト
     * @param callback ダウンロード終了時処理callback
     */
    static void registerCallback(final DownloadRequest req,
                                 final DownloadRequest.Callback callback) {
        // A null callback is dropped, so the map never holds null entries.
        if (callback == null) {
            return;
        }
        final String sessionId = req.getSessionId();
        // HashMap is not thread-safe; registration and the removal in notifyFinished both
        // synchronize on the map itself.
        synchronized (sCallbackMap) {
            Set<DownloadRequest.Callback> callbackSet = sCallbackMap.get(sessionId);
            if (callbackSet == null) {
                callbackSet = new HashSet<>();
                sCallbackMap.put(sessionId, callbackSet);
            }
            // Duplicates are detected by the callback's equals/hashCode, and a duplicate is only
            // logged; each distinct callback is called once per session.
            if (!callbackSet.add(callback)) {
                Timber.d("registerCallback(%s): This callback is already registered.", sessionId);
            }
        }
    }

    /**
     * ダウンロードタスクの開始を登録する.
     */
    static void notifyStarted(final DownloadRequest request) {
        Timber.d("notifyStarted(%s)", request);
        // Only background requests appear in the status bar, starting at the progress stored for
        // the session.
        if (request.isBackground()) {
            final int progress = DownloadUtility.getProgressWithSessionID(request.getSessionId());
            StatusBarManager.getInstance().showDownloading(request, progress);
        }
    }

    /**
     * ダウンロードタスクの終了（結果）を登録する.
     *
     * @param result  ダウンロード実行結果
     * @param request ダウンロードリクエスト
     */
    static void notifyFinished(
            final DownloadRequest request,
            final DownloadRequest.Result result) {
        // Passes a null exception, so ContentDownloadCallback receivers get a wrapped
        // MwDownloadException when the result is not SUCCEEDED.
        notifyFinished(request, result, null);
    }

    /**
     * ダウンロードタスクの異常終了（結果）を登録する.
     *
     * @param e       ダウンロード中に発生した例外
     * @param request ダウンロードリクエスト
     */
    static void notifyFailed(final DownloadRequest request, final Throwable e) {
        // A failure always reports FAILED along with the throwable that caused it.
        notifyFinished(request, DownloadRequest.Result.FAILED, e);
    }

    /**
     * ダウンロードタスクの終了（結果）を登録する.
     * <p>
     * 内部では、StatusBar の notification の更新を行うほか、
     * DownloadInfosV2 の更新も行う.
     * </p>
     *
     * @param result  ダウンロード実行結果
     * @param request ダウンロードリクエスト
     * @param e       ダウンロード中に発生した例外
     */
    static void notifyFinished(
            final DownloadRequest request,
            final DownloadRequest.Result result,
            final Throwable e) {
        Timber.d("start notifyFinished(%s, %s, %s)", request, result, e);

        final String sessionId = request.getSessionId();
        final Set<DownloadRequest.Callback> callbacks;
        synchronized (sCallbackMap) {
            // Removing the callback set under the lock delivers it at most once; a second
            // notification for the same session finds null and only logs.
            callbacks = sCallbackMap.remove(sessionId);
        }
        final Product product = request.getProduct();
        final String path = request.getPath();
        final StorageType storageType = request.getStorageType();
        // 登録されている callback の処理を呼ぶ
        if (callbacks != null) {
            for (DownloadRequest.Callback callback : callbacks) {
                if (callback instanceof ContentDownloadCallback) {
                    ContentDownloadCallback contentCallback =
                            (ContentDownloadCallback) callback;
                    // Null on success, the throwable itself if it is already an MwException, and
                    // otherwise a new wrapper; for example, CANCELED with e null yields new
                    // MwDownloadException(CANCELED, null).
                    final MwException dlException =
                            (result == DownloadRequest.Result.SUCCEEDED) ? null :
                                    (e instanceof MwException)
                                            ? (MwException) e : new MwDownloadException(result, e);
                    contentCallback.onDownloadFinished(
                            path, storageType, product, result, dlException);
                } else if (callback != null) {
                    callback.onDownloadFinished(path, storageType, product, result);
                }
            }
        } else {
            Timber.d("no callback for sessionId: %s", sessionId);
        }

        // DownloadInfosV2
        DownloadInfosV2.writeLock.lock();
        try {
            DownloadInfosV2 downloadInfo = DownloadUtility
                    .getAccountDownloadInfoWithSessionId(sessionId);

            if (downloadInfo != null) {
                switch (result) {
                    case SUCCEEDED:
                        // ダウンロードが成功した場合は
                        // 進捗状況（progress）を変更して 100 にする
                        Timber.v("notifyFinished() DownloadInfosV2[%s] update progress: %d -> %d",
                                downloadInfo.sessionId, downloadInfo.progress, 100);
                        // Progress becomes 100 before the existence check, so an extracting task
                        // whose output is missing still shows 100 while its status is left as it
                        // was.
                        DownloadUtility.setProgress(100, sessionId);
                        boolean found = false;
                        // A common-model archive counts as finished only when its ".done" marker
                        // exists; other paths are checked for the file itself.
                        if (ContentUtility.COMMON_ARC_PATTERN.matcher(path).matches()) {
                            // For common model, we has to check extracted folder.
                            found = ContentManager.isCached(
                                    product,
                                    path + ".done",
                                    storageType, false);
                        } else {
                            found = ContentManager.isCached(
                                    product, path, storageType);
                        }

                        // extract を伴うタスクの場合は、
                        // ファイルが存在した場合だけ、ステータスをDONEにする
                        if (!request.getOperation().isExtract() || found) {
                            Timber.v("notifyFinished() DownloadInfosV2[%s] update status: %s -> %s",
                                    downloadInfo.sessionId, downloadInfo.status,
                                    DownloadInfosV2.DownloadStatus.DONE);
                            DownloadUtility
                                    .setStatus(DownloadInfosV2.DownloadStatus.DONE, sessionId);
                            Timber.d("result(%s) : call DownloadUtility#postFinishedNotification(%s)",
                                    result, request);
                            DownloadUtility.postFinishedNotification(request);
                        }
                        break;
                    case FAILED:
                        Timber.v("DownloadInfosV2[%s] update status: %s -> %s",
                                downloadInfo.sessionId, downloadInfo.status,
                                DownloadInfosV2.DownloadStatus.ERROR);
                        // A failure resets the record to ERROR with progress 0, saves it, pushes
                        // the 0 progress to listeners, and posts the finished notification.
                        downloadInfo.status = DownloadInfosV2.DownloadStatus.ERROR.toString();
                        downloadInfo.progress = 0;
                        downloadInfo.save();

                        DownloadUtility.notifyProgress(request, downloadInfo.progress);
                        DownloadUtility.setProgress(downloadInfo.progress, sessionId);
                        Timber.d("result(%s) : call DownloadUtility#postFinishedNotification(%s)",
                                result, request);
                        DownloadUtility.postFinishedNotification(request);
                        break;

                    case CANCELED:
                        // A cancellation leaves the stored record as it is and only removes a
                        // background task from the status bar.
                        if (request.isBackground()) {
                            // キャンセルされた場合は通知領域からダウンロードタスクを除く
                            StatusBarManager.getInstance().remove(request);
                        }
                        break;

                    default:
                        break;
                }
            } else {
                // With no stored record there is nothing to update, so only a background
                // notification is cleared.
                if (request.isBackground()) {
                    // notification 消す
                    StatusBarManager.getInstance().remove(request);
                }
            }
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }

        // ContentDownloadEvent を登録する
        ContentDownloadEventHandler.notifyDownloadFinished(request, result);

        Timber.d("end notifyFinished()");
    }

    /**
     * ダウンロードタスクがエラーになったものを再開する.
     */
    public static void retryErrorDownloads() {
        Timber.d("start retryErrorDownloads()");
        // アプリロック時は何もせず、戻る
        if (AppLockManager.isAppLock()) {
            return;
        }
        // Selects ERROR records of the current account in the BG_LIFO or US_FIFO queues on
        // available storage, ordered by creation date.
        final DownloadInfoAccess accessor = new DownloadInfoAccess.Builder()
                .queueTypeIn(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO)
                .statusIn(DownloadInfosV2.DownloadStatus.ERROR)
                .availableStorageType()
                .currentAccount()
                .orderByCreateDate(true)
                .build();

        // The query and the re-request share one lock hold, so no other writer can change the
        // records in between.
        DownloadInfosV2.writeLock.lock();
        try {
            final List<DownloadInfosV2> errorDlInfoList = accessor.queryList();
            Timber.d("retryErrorDownloads():  query result: %s", errorDlInfoList);
            DownloadUtility.requestDownloadWithDlInfoLocked(errorDlInfoList, true, false);
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }

        Timber.d("end retryErrorDownloads()");
    }
}
