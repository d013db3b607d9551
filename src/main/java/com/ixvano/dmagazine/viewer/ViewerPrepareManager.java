/*
 * Prepares one product for the viewer before it opens and reports a single ViewerPreparationResult
 * through PreparationCallback. preparation queues pre-preparation tasks that run one after another
 * on a PrePrepareTaskManager: content info for every type, plus fonts, cover, update check and
 * download for REFLOW. When they finish, the chain continues with checkCommon, then checkContent,
 * then checkKey for key-bearing content types. Callers must call initPrepare first, which arms a
 * timeout on MainHandler, and finalizePrepare afterwards. Worker executors do the background work
 * and post results back through MainHandler. Most stages check the shared cancel flag and forced
 * logout before reporting; checkUpdate separately asks the user about a newer common archive.
 */
package com.ixvano.dmagazine.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.ContentDownloadCallback;
import jp.ixrivo.app.core.content.download.DownloadManager;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.key.ContentKey;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * One instance serves one product, storage type and EPUB type. Only the cancel flag, the timeout
 * task and the executors change after construction.
 */
public class ViewerPrepareManager {
    /**
     * 604800000 ms is 7 days. It applies to every REFLOW EPUB, whatever the storage type.
     */
    private static final long PREPARE_REFLOW_TIMEOUT = 604800000L;
    /**
     * 30000 ms (30 s) is used for non-REFLOW content that is not on removable storage.
     */
    private static final long PREPARE_TIMEOUT = 30000L;
    /**
     * 60000 ms (60 s) is used for non-REFLOW content on removable storage.
     */
    private static final long PREPARE_TIMEOUT_FOR_SD = 60000L;
    /**
     * This file name is deleted together with the old common archive after a fresh common archive
     * downloads successfully.
     */
    private static final String THUMBNAIL = "thumbnail";

    private final Product mProduct;
    private final StorageType mStorageType;
    private final ServiceManager.EpubType mEpubType;
    private final ViewerActivity mViewerActivity;


    /**
     * Receives the final outcome of preparation. It is called from the end of the prePrepare
     * chain, from checkContent, from checkKey, or directly from PrePrepareTaskManager.quit.
     */
    interface PreparationCallback {
        void onFinished(ViewerPreparationResult result);
    }

    /**
     * Used only by checkUpdate. result is true only when the user presses yes on the update
     * dialog, and message is always null in this class.
     */
    interface Callback {
        void onFinished(boolean result, String message);
    }

    /**
     * Set by cancelPrepare and cleared by initPrepare. Every asynchronous stage reads it before
     * reporting, and a cancelled stage returns without calling its callback.
     */
    private boolean mIsPrepareCancelled = false;

    /**
     * The timeout task supplied by initPrepare. It becomes null after finalizePrepare, and from
     * then until the next initPrepare, startPrepareTimer and stopPrepareTimer only log a warning.
     */
    private Runnable mPrepareTimeoutTask;
    /**
     * Chosen once in the constructor from the EPUB type and storage type.
     */
    private final long mPrepareTimeout;
    /**
     * Shared worker executor for checkCommon, inflate, CheckContentTask and checkKey.
     */
    private ExecutorService mExecutorService = ViewerActivity.newIdleEndingExecutor();
    /**
     * Used only by inflate on API R and above, or on removable storage, so the archive inflation
     * runs apart from the task that posts inflate's result.
     */
    private ExecutorService sInflateExecutorService = ViewerActivity.newIdleEndingExecutor();

    ViewerPrepareManager(Product product, StorageType storageType, ServiceManager.EpubType epubType,
                         ViewerActivity viewerActivity) {
        Timber.d("(%s, %s, %s, %s)", product, storageType, epubType, viewerActivity);
        mProduct = product;
        mStorageType = storageType;
        mEpubType = epubType;
        mViewerActivity = viewerActivity;
        // REFLOW takes precedence over storage. A REFLOW product on REMOVABLE storage gets
        // 604800000. A non-REFLOW product on REMOVABLE gets 60000. Anything else gets 30000.
        mPrepareTimeout = (epubType == ServiceManager.EpubType.REFLOW) ? PREPARE_REFLOW_TIMEOUT
                : ((storageType == StorageType.REMOVABLE) ? PREPARE_TIMEOUT_FOR_SD : PREPARE_TIMEOUT);
    }

    /**
     * Synchronized with cancelPrepare so that worker threads and posted callbacks all see the
     * latest value of the flag.
     */
    synchronized boolean isPrepareCancelled() {
        Timber.d("-> %s", mIsPrepareCancelled);
        return mIsPrepareCancelled;
    }

    /**
     * プレ準備をキャンセルする。
     */
    synchronized void cancelPrepare() {
        // Stops neither the timer nor any running task; it only sets the flag. The forced-logout
        // paths in this class follow it with finalizePrepare to clear the timer.
        Timber.d("called.");
        mIsPrepareCancelled = true;
        // The indicator is stopped through MainHandler rather than directly. The null check covers
        // a manager built without an activity.
        MainHandler.post(() -> {
            if (mViewerActivity != null) {
                mViewerActivity.stopLoadingIndicator(true);
            }
        });
    }

    /**
     * プレ準備に関する初期化処理を行う。
     * <p>
     * 準備完了後にはfinalizePrepare()をコールすること。
     *
     * @param prepareTimeoutTask 準備タイムアウト時にコールするTask。
     */
    void initPrepare(Runnable prepareTimeoutTask) {
        Timber.d("called.");
        // The flag is reset before the timer is armed, so a cancel left over from an earlier run
        // does not silence the new one.
        mIsPrepareCancelled = false;
        mPrepareTimeoutTask = prepareTimeoutTask;
        startPrepareTimer();
    }

    /**
     * Removes any pending post of the task before posting it again, so each call restarts the full
     * timeout from now. For example, a dialog listener that calls this gives a non-REFLOW
     * internal-storage product another 30000 ms.
     */
    private void startPrepareTimer() {
        Timber.d("called.");
        if (mPrepareTimeoutTask != null) {
            MainHandler.removeCallbacks(mPrepareTimeoutTask);
            Timber.v("mPrepareTimeoutTask will be run after %d msec.", mPrepareTimeout);
            MainHandler.postDelayed(mPrepareTimeoutTask, mPrepareTimeout);
        } else {
            Timber.w("mPrepareTimeoutTask is null!");
        }
    }

    /**
     * Pauses the timeout while a dialog waits for the user. The task reference is kept so
     * startPrepareTimer can arm it again.
     */
    private void stopPrepareTimer() {
        Timber.d("called.");
        if (mPrepareTimeoutTask != null) {
            MainHandler.removeCallbacks(mPrepareTimeoutTask);
        } else {
            Timber.w("mPrepareTimeoutTask is null!");
        }
    }

    /**
     * プレ準備処理終了時にコールする。
     */
    void finalizePrepare() {
        // Removes the pending timeout and drops the reference. After this, the timer cannot be
        // restarted until initPrepare supplies a new task.
        Timber.d("finalizePrepare()");
        if (mPrepareTimeoutTask != null) {
            MainHandler.removeCallbacks(mPrepareTimeoutTask);
            mPrepareTimeoutTask = null;
        } else {
            Timber.v("mPrepareTimeoutTask is null");
        }
    }

    /**
     * ViewerActiviy用準備処理を実行する
     * <p>
     * 事前にinitPrepare()を実行すること。
     * 事後にfinalizePrepare()を実行すること。
     *
     * @param skipValidate アカウント/デバイスの再確認をスキップするか。
     * @param callback     {@link PreparationCallback}
     */
    void preparation(boolean skipValidate, PreparationCallback callback) {
        Timber.d("Start");

        // ViewerManager.initialize()はメインスレッドで実行しておくこと
        ViewerManager.initialize();

        // ログアウト済み
        if (DMagazineServiceManager.getInstance().isForceLogout()) {
            // On forced logout the run is cancelled and finalized without calling callback, so the
            // caller gets no result for this run.
            Timber.d("Already logged out.");
            cancelPrepare();
            finalizePrepare();
            return;
        }

        // アカウント/デバイスの再確認
        if (!skipValidate) {
            // Revalidation is started with a null callback, and preparation goes on at once
            // without waiting for it.
            CustomConfig.updatePatternH(true, null);
        } else {
            Timber.d("Skip account/device validate.");
        }

        // 各タスクを順次実行
        prePrepare(callback);
    }

    private void prePrepare(PreparationCallback callback) {
        // The task manager runs the queued tasks first. Its done callback then runs the
        // checkCommon, checkContent and checkKey chain. A task that calls quit skips that chain
        // and reports straight to callback.
        Timber.d("called.");

        // タスクを順次実行する。
        PrePrepareTaskManager taskManager = new PrePrepareTaskManager(callback,
                // 全タスク完了後
                () -> MainHandler.post(() -> {
                    // Runs only after every queued task has called nextTask. Each later stage
                    // re-checks cancellation and forced logout before going on, because the user
                    // or the session may change while a stage is in flight.
                    Timber.d("Pre-prepare tasks done.");
                    // The NO_0431 entries trace progress: "3" after the pre-preparation tasks, "4"
                    // after checkCommon, and "5" in checkKey once the key request returns.
                    LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0431, "3,%s", mProduct.toStringForErrorLogFormat());

                    // 共通処理
                    checkCommon((succeeded, errorMessage, isOldCommonFileFound) -> {
                        LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0431, "4,%s", mProduct.toStringForErrorLogFormat());

                        Timber.d("checkCommon()->onFinished: succeeded=%b, errorMessage=%s", succeeded, errorMessage);
                        // A cancelled run ends here without calling callback.
                        if (isPrepareCancelled()) {
                            /*  キャンセルされた場合  */
                            return;
                        }

                        // ログアウト済み
                        if (DMagazineServiceManager.getInstance().isForceLogout()) {
                            Timber.d("Already logged out.");
                            cancelPrepare();
                            finalizePrepare();
                            return;
                        }

                        // Any common-archive failure becomes ERROR. The error message from
                        // checkCommon is only logged and is not passed on.
                        if (!succeeded) {
                            Timber.d("checkCommon failed.");
                            callback.onFinished(ViewerPreparationResult.ERROR);
                            return;
                        }

                        // コンテンツ確認
                        checkContent((result) -> {
                            Timber.d("checkContent()->onFinished(%s)", result);
                            if (isPrepareCancelled()) {
                                /*  キャンセルされた場合  */
                                return;
                            }

                            // ログアウト済み
                            if (DMagazineServiceManager.getInstance().isForceLogout()) {
                                Timber.d("Already logged out.");
                                cancelPrepare();
                                finalizePrepare();
                                return;
                            }

                            // Non-OK results such as INVALID are passed to the caller unchanged,
                            // and the key step is skipped.
                            if (result != ViewerPreparationResult.OK) {
                                Timber.d("checkContent failed.");
                                callback.onFinished(result);
                                return;
                            }

                            // 鍵取得
                            ContentType contentType = mProduct.getContentType();
                            // Only AUTHORIZED, PURCHASED and ON_DEMAND content fetches a content
                            // key. Other types finish with OK as soon as the content check passes.
                            if (contentType == ContentType.AUTHORIZED
                                    || contentType == ContentType.PURCHASED
                                    || contentType == ContentType.ON_DEMAND) {
                                checkKey((prepareResult) -> {
                                    Timber.d("checkKey()->onFinished(%s)", prepareResult);
                                    // The checkKey result, including key-specific errors, goes to
                                    // the caller as is.
                                    callback.onFinished(prepareResult);
                                });
                            } else {
                                // 上記以外のコンテンツ種別は鍵を取得せずに終了
                                Timber.d("Skip checkKey. contentType=%s", contentType);
                                callback.onFinished(ViewerPreparationResult.OK);
                            }
                        });

                    });
                }));

        // 必要なタスクをセットする

        // 共通
        taskManager.addTask(new GetContentInfoTask());

        // リフロー用
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            // The order matters. CheckUpdateReflowDataTask may delete the cached reflow archive,
            // and DownloadReflowDataTask, queued after it, downloads again only when no cache
            // exists.
            taskManager.addTask(new FontDownloadTask());
            taskManager.addTask(new PrepareReflowDataTask());
            taskManager.addTask(new CheckUpdateReflowDataTask());
            taskManager.addTask(new DownloadReflowDataTask());
        }

        // タスクを実行する
        taskManager.nextTask();
    }

    private void checkCommon(CheckCommonCallback callback) {
        Timber.d("Start");
        // REFLOW has no common archive step. Success is reported at once, on the calling thread,
        // and nothing is posted.
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            Timber.d("Skip. (REFLOW)");
            callback.onFinished(true, null, false);
            return;
        }

        // commonArc is the current archive name, oldCommonArc is the name of a kept previous copy,
        // and doneFileName is the marker name. The archive counts as ready only when both
        // commonArc and the marker are cached.
        String productId = mProduct.getProductId();
        String commonArc = ContentUtility.getCommonArcName(mProduct, mEpubType, mStorageType);
        String oldCommonArc = ContentUtility.getCommonArcOldName(mProduct, mEpubType, mStorageType);
        String doneFileName = ContentUtility.getCommonArcDoneName(mProduct, mEpubType, mStorageType);

        // The check runs on the worker because deleteContentCommonFilesIfUpdated blocks on a latch
        // until the update check answers.
        mExecutorService.execute(() -> {
            Timber.d("checkCommon(): start CheckCommonMainTask.doInBackground()");

            // Only on a free plan that is not a relaunch is a newer server copy looked for first.
            // If one exists, the cached files are deleted, so the cache test below fails and a
            // download follows.
            if (mViewerActivity != null
                    && mViewerActivity.isFreePlan()
                    && !mViewerActivity.isRelaunchViewer()) {
                deleteContentCommonFilesIfUpdated(commonArc);
            }

            // A cached archive without its done marker is treated as not cached and downloaded
            // again.
            boolean isCached = ContentManager.isCached(mProduct, commonArc, mStorageType)
                    && ContentManager.isCached(mProduct, doneFileName, mStorageType);
            if (isCached) {
                MainHandler.post(() -> {
                    Timber.d("checkCommon(): isCached result=%s", true);
                    // On the cached path, a cancelled run gets no callback.
                    if (callback != null && !isPrepareCancelled()) {
                        callback.onFinished(true, null, false);
                    }
                });
                return;
            } else {
                // Initialize the write error status
                Configuration.remove(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS);
                // The download is queued at URGENT priority on the OD_FIFO queue. Its callback
                // continues the work on mExecutorService.
                Timber.d("doInBackground: Call requestDownload");
                DownloadManager.requestDownload(commonArc, mProduct, mStorageType, DownloadQueue.QueueType.OD_FIFO, DownloadRequest.Priority.URGENT, new ContentDownloadCallback() {
                    @Override
                    public void onDownloadFinished(String archiveName, StorageType storageType, Product product, DownloadRequest.Result result, MwException e) {
                        Timber.d("doInBackground: requestDownload->onDownloadFinished(%s, %s, %s, %s, %s)", archiveName, storageType, productId, result, e);
                        // On success, any old copy and the thumbnail are deleted and the cover is
                        // refreshed before the new archive is inflated.
                        if (result == DownloadRequest.Result.SUCCEEDED) {
                            mExecutorService.execute(() -> {
                                Timber.d("Call isCached");
                                // This flag only decides the cleanup here. The
                                // isOldCommonFileFound passed to the caller comes from inflate
                                // instead.
                                boolean isOldCommonFileFound = ContentManager.isCached(product, oldCommonArc, storageType);
                                if (isOldCommonFileFound) {
                                    Timber.d("Call deleteFile");
                                    ContentUtility.deleteFile(product, oldCommonArc, storageType);
                                    ContentUtility.deleteFile(product, THUMBNAIL, storageType);
                                }
                                ContentUtility.updateIfModifiedInCoverDir(product, ContentUtility.getCoverImageName(product));
                                MainHandler.post(() -> {
                                    // inflate is started from a MainHandler post and submits its
                                    // own work to mExecutorService again.
                                    inflate(commonArc, new CheckCommonCallback() {
                                        @Override
                                        public void onFinished(boolean succeeded, String errorMessage, boolean isOldCommonFileFound) {
                                            if (!succeeded) {
                                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0404, "%s,%s", product.toStringForErrorLogFormat(), mStorageType);
                                            }
                                            if (callback != null) {
                                                if (mEpubType == ServiceManager.EpubType.REFLOW) {
                                                    callback.onFinished(succeeded, errorMessage, isOldCommonFileFound);
                                                } else {
                                                    // For non-REFLOW content, the cdb info file in the
                                                    // cover directory is refreshed first. The caller is
                                                    // told only after that check answers, whether or not
                                                    // the file changed.
                                                    String cdbFileName = ContentInfoManager.availableCdbInfoFileName(product, mEpubType);

                                                    Timber.d("updateIfModifiedInCoverDir->checkUpdate: path=%s", cdbFileName);
                                                    ContentUtility.updateIfModifiedInCoverDir(product, cdbFileName, (modified) -> callback.onFinished(succeeded, errorMessage, isOldCommonFileFound));
                                                }
                                            }

                                        }
                                    });
                                });
                            });

                        } else {
                            // On download failure, the code checks on the worker whether a
                            // previous common archive exists that could serve as a fallback.
                            mExecutorService.execute(() -> {
                                Timber.d("Call isCached");
                                Boolean isOldCommonFileFound = ContentManager.isCached(product, oldCommonArc, mStorageType);
                                MainHandler.post(() -> {
                                    Timber.d("isCached=%s", isOldCommonFileFound);
                                    if (isPrepareCancelled()) {
                                        /*  キャンセルされた場合  */
                                        return;
                                    }

                                    // ログアウト済み
                                    if (DMagazineServiceManager.getInstance().isForceLogout()) {
                                        Timber.d("Already logged out.");
                                        cancelPrepare();
                                        finalizePrepare();
                                        return;
                                    }

                                    // With a previous copy on disk, the user decides whether to
                                    // open the content with it instead of failing.
                                    if (isOldCommonFileFound) {
                                        // 通信失敗時は最新化に失敗する旨を表示し、利用者が旧共通ファイル利用の可否を選択できるようダイアログを表示する

                                        stopPrepareTimer();
                                        // The timeout is paused so it cannot fire while the dialog
                                        // waits for an answer. The positive button restarts it.
                                        final Context context = ContextUtility.getContext();
                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Choosing no logs NO_0402 with the download result
                                                // and reports failure with the failed_download
                                                // message.
                                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0402, "%s,%s,%s", product.toStringForErrorLogFormat(), mStorageType, result);
                                                if (callback != null) {
                                                    callback.onFinished(false, ContextUtility.getContext().getString(R.string.failed_download), false);
                                                }
                                            }
                                        };

                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Choosing yes renames the old archive to the
                                                // current name on the worker, then inflates it as if
                                                // it had just been downloaded.
                                                mExecutorService.execute(() -> {
                                                    Boolean rt = ContentUtility.moveFile(product, oldCommonArc, commonArc, storageType);
                                                    MainHandler.post(() -> {
                                                        if (rt) {
                                                            inflate(commonArc, new CheckCommonCallback() {
                                                                @Override
                                                                public void onFinished(boolean succeeded, String errorMessage, boolean isOldCommonFileFound) {
                                                                    if (!succeeded) {
                                                                        LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0405, "%s,%s", product.toStringForErrorLogFormat(), mStorageType);
                                                                    }
                                                                    if (callback != null) {
                                                                        callback.onFinished(succeeded, errorMessage, isOldCommonFileFound);
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // The rename failed: NO_0403 is logged and failure
                                                            // is reported with a null message.
                                                            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0403, "%s,%s,%s", product.toStringForErrorLogFormat(), mStorageType, result);

                                                            if (callback != null) {
                                                                callback.onFinished(false, null, false);
                                                            }
                                                        }
                                                    });

                                                });

                                                // The timer restarts as soon as the rename is
                                                // submitted, not when the inflate finishes.
                                                startPrepareTimer();
                                            }
                                        };
                                        // The dialog is not cancelable, so it closes only through
                                        // one of the two buttons, and each button reports to
                                        // callback.
                                        CommonDialogBuilder.instance(mViewerActivity)
                                                .setMessage(MwDialogMessage.dialogMsg(R.string.ask_stay_old_common, ErrorNo.NO_0402))
                                                .setNegativeButton(context.getString(R.string.btn_no), negativeListener)
                                                .setPositiveButton(context.getString(R.string.btn_yes), positiveListener)
                                                .setCancelable(false)
                                                .show();
                                    } else {
                                        //　共通ファイル保持していないため、失敗として返す
                                        if (callback != null) {
                                            // There is no fallback copy. NO_0401 is logged
                                            // together with the exception,
                                            // LogGenerate.shouldSendErrorLogWithError(e) decides
                                            // whether it is sent, and the failed_download message
                                            // is reported.
                                            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0401, LogGenerate.shouldSendErrorLogWithError(e), "%s,%s,%s,%s", product.toStringForErrorLogFormat(), mStorageType, result, e);
                                            callback.onFinished(false, ContextUtility.getContext().getString(R.string.failed_download), false);
                                        }
                                    }
                                });

                            });


                        }
                    }
                });

                // Logging only; the result arrives later through the download callback.
                MainHandler.post(() -> Timber.d("checkCommon(): isCached result=%s", false));
            }
        });

    }

    /**
     * Turns the asynchronous checkUpdate into a blocking call. The latch starts at 1 and the
     * callback counts it down once, whatever the result. On UPDATED, the cached archive, the cover
     * image and the cdb file are removed before the caller's cache test runs.
     */
    private void deleteContentCommonFilesIfUpdated(String commonArc) {
        final CountDownLatch visibilityAwaitter = new CountDownLatch(1);
        ContentUtility.checkUpdate(mProduct, commonArc, mStorageType, result -> {
            Timber.d("deleteFilesIfContentCommonUpdated(): checkUpdate result=%s", result);
            if (result == ContentUtility.UpdateCheckResult.UPDATED) {
                Timber.d("deleteFilesIfContentCommonUpdated(): delete cached files.");
                ContentUtility.deleteFile(mProduct, commonArc, mStorageType);
                ContentUtility.deleteCoverImage(mProduct);
                ContentInfoManager.removeCdbFile(mProduct);
            }
            visibilityAwaitter.countDown();
        });
        try {
            // If the thread is interrupted, the wait ends early and the method returns, even if
            // the check has not answered yet.
            visibilityAwaitter.await();
        } catch (InterruptedException e) {
            Timber.e(e, "CountDownLatch exception");
        }
    }

    /**
     * Removes the cached cdb for the product, then unpacks commonArc. On API R and above, or on
     * removable storage, loadCache runs here and the inflation itself is handed to
     * sInflateExecutorService, so success reflects only loadCache. Otherwise inflation runs here,
     * and its IOException marks failure.
     */
    private void inflate(final String commonArc, CheckCommonCallback callback) {
        Timber.d("Start (%s)", commonArc);
        mExecutorService.execute(() -> {
            // Becomes false only when an IOException is thrown on this worker. A failure of the
            // separately submitted inflation is only logged.
            boolean isProductInfoCacheSucceed = true;
            try {
                ContentInfoUtility.removeCdbWithProductId(mProduct);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        || mStorageType == StorageType.REMOVABLE) {
                    loadCache(commonArc);
                    sInflateExecutorService.execute(() -> {
                        /*  Inflateを実行する  */
                        try {
                            ContentUtility.inflateArchive(mProduct, commonArc, mStorageType, DownloadRequest.Operation.OPERATION_UPDB);
                        } catch (IOException e) {
                            Timber.e(e, "Inflate %s failed!", commonArc);
                        }
                    });

                } else {
                    ContentUtility.inflateArchive(mProduct, commonArc, mStorageType, DownloadRequest.Operation.OPERATION_UPDB);
                }

            } catch (IOException e) {
                Timber.e(e, "Inflate %s failed!x", commonArc);
                isProductInfoCacheSucceed = false;
            }

            // Copied into an effectively final local so the posted lambda can capture it.
            boolean finalIsSucceed = isProductInfoCacheSucceed;
            MainHandler.post(() -> {
                Timber.d("End (%s): result=%s", commonArc, finalIsSucceed);
                // Every success or failure from inflate reports isOldCommonFileFound as false. A
                // cancelled run gets no callback.
                if (callback != null && !isPrepareCancelled()) {
                    callback.onFinished(finalIsSucceed, null, false);
                }
            });
        });
    }

    /**
     * Synchronized on the manager. A null cache file becomes an IOException, so inflate reports
     * failure. The file's stream is handed to the activity through putCacheMap.
     */
    private synchronized void loadCache(String commonArc) throws IOException {
        Timber.d("start.");
        MwFile directory = ContentUtility.getCacheFile(mProduct, commonArc, mStorageType);
        if (directory == null) {
            throw new IOException("end: Failed to get external dir");
        }
        Timber.d("fullPath = %s", directory);
        try {
            InputStream inputStream = new FileInputStream(directory);
            mViewerActivity.putCacheMap(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Timber.e(commonArc + " is not found.");
            throw e;
        }
        Timber.d("end.");
    }


    /**
     * Runs ViewerManager.checkContent on mExecutorService and posts the mapped
     * ViewerPreparationResult to the wrapped callback.
     */
    class CheckContentTask {
        private final PreparationCallback mCallback;

        CheckContentTask(PreparationCallback callback) {
            mCallback = callback;
        }

        /**
         * getCacheResult is false when content info or the common archive could not be obtained.
         * That case is logged as NO_0407 and reported as ERROR without checking the content.
         */
        private void execute(boolean getCacheResult) {
            mExecutorService.execute(() -> {
                Timber.v("called. (%s)", getCacheResult);
                // A cancelled run ends without any callback.
                if (isPrepareCancelled()) {
                    return;
                }

                if (!getCacheResult) {
                    Timber.e("Failed to get content-info!");
                    LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0407, "1,%s", mProduct.toStringForErrorLogFormat());
                    postExecute(ViewerPreparationResult.ERROR);
                } else {

                    // コンテンツが読み込める状態か確認
                    ViewerManager.CheckContentResult result = ViewerManager.checkContent(mProduct);
                    // OK becomes OK. The five listed invalid states become INVALID. Any other
                    // state, including values added later, becomes ERROR.
                    switch (result) {
                        case OK:
                            postExecute(ViewerPreparationResult.OK);
                            break;
                        case INVALID_CONTENT:
                        case INVALID_START_DATE:
                        case INVALID_END_DATE:
                        case INVALID_RELEASE_FLAG:
                        case PERMISSION_DENY:
                            postExecute(ViewerPreparationResult.INVALID);
                            break;
                        default:
                            postExecute(ViewerPreparationResult.ERROR);
                            break;
                    }
                }
            });
        }

        /**
         * Posted through MainHandler. A null result is not forwarded.
         */
        private void postExecute(ViewerPreparationResult result) {
            MainHandler.post(() -> {
                Timber.v("called. (%s)", result);
                if (result != null) {
                    mCallback.onFinished(result);
                }
            });
        }
    }

    /**
     * For REFLOW, the content key is fetched first and the content is then checked whatever the
     * key result. For other types, the check runs at once when content info and the done marker
     * are both present; otherwise the common archive is inflated first and its success decides
     * getCacheResult.
     */
    private void checkContent(PreparationCallback callback) {
        Timber.d("Start");
        final CheckContentTask checkContentTask = new CheckContentTask(callback);
        // コンテンツCDBを取得
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            Timber.d("Skip checking cdb & extracting content-common archive. (REFLOW)");
            // The key bytes and the error are ignored here; only the arrival of the callback
            // matters.
            KeyManager.getContentKey(mProduct, mStorageType, (bytes, e) -> {
                checkContentTask.execute(true);
            });

        } else {
            String commonArc = ContentUtility.getCommonArcName(mProduct, mEpubType, mStorageType);
            String commonArcDone = ContentUtility.getCommonArcDoneName(mProduct, mEpubType, mStorageType);
            // Both conditions are needed. Content info without the done marker still leads to a
            // new inflate.
            if (ContentInfoManager.getContentInfo(mProduct) != null &&
                    ContentManager.isCached(mProduct, commonArcDone, mStorageType)) {
                checkContentTask.execute(true);
            } else {
                {
                    Timber.d("", commonArcDone);
                    // The inflate result is passed on as getCacheResult, so a failed inflate leads
                    // to NO_0407 and ERROR in CheckContentTask after NO_0406 here.
                    inflate(commonArc, new CheckCommonCallback() {
                        @Override
                        public void onFinished(boolean succeeded, String errorMessage, boolean isOldCommonFileFound) {
                            if (!succeeded) {
                                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0406, "%s,%s", mProduct.toStringForErrorLogFormat(), mStorageType);
                            }
                            checkContentTask.execute(succeeded);
                        }
                    });
                }
            }
        }
    }


    /**
     * REFLOW reports OK at once. Otherwise the content key is requested on mExecutorService and
     * only the error, not the key bytes, decides the result posted back through MainHandler.
     */
    void checkKey(PreparationCallback cb) {
        Timber.d("Start");
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            Timber.d("Skip. (REFLOW)");
            cb.onFinished(ViewerPreparationResult.OK);
            return;
        }

        // 鍵取得
        mExecutorService.execute(() -> KeyManager.getContentKey(mProduct, mStorageType, new KeyManager.Callback() {
            @Override
            public void onFinished(byte[] key, MwException e) {
                // Logged on whatever thread delivers the key callback, before the result is
                // posted.
                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0431, "5,%s", mProduct.toStringForErrorLogFormat());
                Timber.d("getContentKey->onFinished(%s)", e);
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // ログアウト済み
                        if (DMagazineServiceManager.getInstance().isForceLogout()) {
                            Timber.d("Already logged out.");
                            cancelPrepare();
                            finalizePrepare();
                            return;
                        }

                        if (cb != null && !isPrepareCancelled()) {
                            if (e != null) {
                                // Result "9003" becomes MASTER_KEY_ERROR and "00003" becomes
                                // MAINTENANCE_ERROR. Any other error becomes ERROR, and a null
                                // error becomes OK.
                                String errorCode = e.getResult();
                                if ("9003".equals(errorCode)) {
                                    cb.onFinished(ViewerPreparationResult.MASTER_KEY_ERROR);
                                } else if ("00003".equals(errorCode)) {
                                    cb.onFinished(ViewerPreparationResult.MAINTENANCE_ERROR);
                                } else {
                                    cb.onFinished(ViewerPreparationResult.ERROR);
                                }
                            } else {
                                cb.onFinished(ViewerPreparationResult.OK);
                            }
                        }
                    }
                });
            }
        }));
    }

    /**
     * Separate from preparation. It reports false for REFLOW, when offline, or when commonArc is
     * not cached. Otherwise it checks the server copy on a one-off executor, and on UPDATED it
     * moves the cached archive aside and asks the user whether to update.
     */
    void checkUpdate(Callback callback) {
        Timber.d("Start");

        //リフローなら何もせず終了
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            Timber.d("Skip. (Epub type is REFLOW)");
            if (callback != null) {
                callback.onFinished(false, null);
            }
            return;
        }

        String commonArc = ContentUtility.getCommonArcName(mProduct, mEpubType, mStorageType);
        String oldCommonArcName = ContentUtility.getCommonArcOldName(mProduct, mEpubType, mStorageType);
        final Context context = ContextUtility.getContext();

        if (Reachability.isNetworkingAvailable() && ContentManager.isCached(mProduct, commonArc, mStorageType)) {
            Timber.d("path=%s", commonArc);
            // shutdown right after submitting lets the single queued task finish and then ends the
            // thread.
            ExecutorService checkExecutor = Executors.newSingleThreadExecutor();
            checkExecutor.execute(() -> {

                ContentUtility.checkUpdate(mProduct, commonArc, mStorageType, new ContentUtility.CheckUpdateCallback() {
                    @Override
                    public void onChecked(ContentUtility.UpdateCheckResult result) {
                        if (result == ContentUtility.UpdateCheckResult.UPDATED) {
                            //入替時のみ以下の処理
                            //If updated, move commonArc to oldCommonArc
                            ContentUtility.moveFile(mProduct, commonArc, oldCommonArcName, mStorageType);

                            // update SegmentDetail & pageOrder(InterestData)
                            ExecutorService productInfoExecutor = Executors.newSingleThreadExecutor();
                            // Runs on its own one-off executor and is not awaited. Bookmark
                            // segment details and interest page order are updated whenever
                            // getProductInfoUrgent answers, whatever its boolean result.
                            productInfoExecutor.execute(() -> {
                                ProductsManager.getInstance().getProductInfoUrgent(mProduct, true, (aBoolean, productInfo) -> {
                                    BookmarkManager.updateSegmentDetail(mProduct);
                                    InterestManager.updatePageOrder(mProduct);
                                });
                            });
                            productInfoExecutor.shutdown();

                            //update cover
                            ContentUtility.updateIfModifiedInCoverDir(mProduct, ContentUtility.getCoverImageName(mProduct));

                            if (mViewerActivity != null) {
                                // The dialog goes through the activity's pausable post handler.
                                // When the activity is null, only a warning is logged and callback
                                // is never called.
                                mViewerActivity.getPausablePostHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 準備処理がキャンセルされた場合
                                        if (isPrepareCancelled()) {
                                            return;
                                        }

                                        // ログアウト済み
                                        if (DMagazineServiceManager.getInstance().isForceLogout()) {
                                            Timber.d("Already logged out.");
                                            cancelPrepare();
                                            finalizePrepare();
                                            return;
                                        }

                                        // プレ準備タイマーを止める
                                        stopPrepareTimer();

                                        // Both buttons restart the paused timer before reporting.
                                        // No reports false and yes reports true.
                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // プレ準備タイマーを再始動する
                                                startPrepareTimer();
                                                if (callback != null) {
                                                    callback.onFinished(false, null);
                                                }
                                            }
                                        };

                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // プレ準備タイマーを再始動する
                                                startPrepareTimer();
                                                if (callback != null) {
                                                    callback.onFinished(true, null);
                                                }
                                            }
                                        };
                                        // Not cancelable, so only the two buttons close it.
                                        final AlertDialog showAlert = CommonDialogBuilder.instance(mViewerActivity)
                                                .setMessage(context.getString(R.string.ask_update_common))
                                                .setNegativeButton(context.getString(R.string.btn_no), negativeListener)
                                                .setPositiveButton(context.getString(R.string.btn_yes), positiveListener)
                                                .setCancelable(false)
                                                .show();
                                        // Only when the top activity is a ViewerActivity when the
                                        // dialog is built, the reading log is stopped while the
                                        // dialog shows and restarted when it closes.
                                        FragmentActivity topActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                                        if (topActivity instanceof ViewerActivity) {
                                            final ViewerActivity activity = (ViewerActivity) topActivity;
                                            showAlert.setOnShowListener(dialog -> {
                                                ViewerManager.handleReadingLog(activity, ViewerManager.ReadingStatus.STOP);
                                            });
                                            showAlert.setOnDismissListener(dialog -> {
                                                ViewerManager.handleReadingLog(activity, ViewerManager.ReadingStatus.RESTART);
                                            });
                                        }
                                    }
                                });
                            } else {
                                Timber.w("checkUpdate: onChecked: Activity is null.");
                            }
                        } else {
                            // Any result other than UPDATED reports false, unless the run was
                            // cancelled, in which case nothing is reported.
                            if (callback != null && !isPrepareCancelled()) {
                                callback.onFinished(false, null);
                            }
                        }
                    }

                });
            });
            checkExecutor.shutdown();
        } else {
            if (callback != null && !isPrepareCancelled()) {
                callback.onFinished(false, null);
            }
        }
    }

    /**
     * Runs queued tasks one at a time, in the order they were added, on its own single-thread
     * executor. A task advances the queue by calling nextTask or ends the whole run by calling
     * quit. done and quit both shut the executor down.
     */
    static class PrePrepareTaskManager {
        private final PreparationCallback mCallback;
        private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        private final SimpleCallback mDoneCallback;
        private final LinkedList<PrePrepareTask> mTaskList = new LinkedList<>();

        PrePrepareTaskManager(PreparationCallback callback, SimpleCallback doneCallback) {
            mCallback = callback;
            mDoneCallback = doneCallback;
        }

        /**
         * Links the task back to this manager; a task is not given a manager any other way.
         */
        void addTask(PrePrepareTask task) {
            mTaskList.add(task);
            task.setTaskManager(this);
        }

        /**
         * 次のタスクを実行する。
         */
        void nextTask() {
            // An empty list calls done on the calling thread. Otherwise the head is removed with
            // pop and submitted, so a task runs only once.
            Timber.v("start: mTaskList.size=%d", mTaskList.size());
            if (mTaskList.isEmpty()) {
                done();
            } else {
                PrePrepareTask task = mTaskList.pop();
                Timber.v("call execute(%s)", task);
                mExecutorService.execute(task);
            }
        }

        /**
         * 全タスク完了時にコールする。
         */
        void done() {
            Timber.v("called.");
            // The executor is shut down before the done callback runs. The done callback set in
            // prePrepare posts its work through MainHandler.
            mExecutorService.shutdown();
            mDoneCallback.onFinished();
        }

        /**
         * 指定された結果で終了する。
         *
         * @param result 戻り値
         */
        void quit(ViewerPreparationResult result) {
            Timber.v("called. (%s)", result);
            // quit bypasses the done callback, so the checkCommon, checkContent and checkKey chain
            // never runs. The result reaches PreparationCallback directly on the calling thread,
            // without a MainHandler post.
            mExecutorService.shutdown();
            mCallback.onFinished(result);
        }
    }

    abstract static class PrePrepareTask implements Runnable {
        /**
         * Set by PrePrepareTaskManager.addTask. run should end, directly or through a callback,
         * with a call to nextTask or quit, or the queue stops.
         */
        private PrePrepareTaskManager mTaskManager;

        void setTaskManager(PrePrepareTaskManager taskmanager) {
            mTaskManager = taskmanager;
        }

        /**
         * 自分の処理が完了したらこのメソッドをコールする。
         */
        void nextTask() {
            Timber.v("[%s] called.", this);
            mTaskManager.nextTask();
        }

        /**
         * 指定された結果で終了する。
         *
         * @param result 結果
         */
        void quit(ViewerPreparationResult result) {
            Timber.d("[%s] called. (%s)", this, result);
            mTaskManager.quit(result);
        }

        @Override
        public String toString() {
            // The simple class name is used to tell tasks apart in the log lines.
            return this.getClass().getSimpleName();
        }
    }

    /**
     * Advances at once when content info is already held. Otherwise it requests the cdb info file
     * into INTERNAL storage at IMMEDIATE priority. A non-null return from getCache advances
     * immediately; with a null return, progress waits for the download callback, which advances
     * whatever the download result.
     */
    class GetContentInfoTask extends PrePrepareTask {
        @Override
        public void run() {
            Timber.v("start");

            // コンテンツCDB情報を取得
            if (ContentInfoManager.getContentInfo(mProduct) != null) {
                nextTask();
            } else {
                boolean isGetCacheSucceed = (ContentManager.getCache(mProduct, ContentInfoManager.availableCdbInfoFileName(mProduct, mEpubType), StorageType.INTERNAL,
                        DownloadRequest.Priority.IMMEDIATE, new DownloadRequest.Callback() {
                            @Override
                            public void onDownloadFinished(String archiveName, StorageType storageType, Product product, DownloadRequest.Result result) {
                                nextTask();
                            }
                        }) != null);
                if (isGetCacheSucceed) {
                    nextTask();
                }
                Timber.d("getCache(): isGetCacheSucceed=%s", isGetCacheSucceed);
            }
        }
    }

    /**
     * A font failure does not stop preparation. The dialog is queued only when the controller has
     * no downloaded fonts and the result is neither SUCCESS nor NOT_MODIFIED, and nextTask runs
     * without waiting for the dialog.
     */
    class FontDownloadTask extends PrePrepareTask {
        @Override
        public void run() {
            Timber.v("start");
            FontDownloadController controller = new FontDownloadController();
            controller.download(result -> {
                Timber.d("download->onDownloadFinished(%s)", result);
                if (!controller.isDownloaded()
                        && result != FontDownloadCallback.Result.SUCCESS
                        && result != FontDownloadCallback.Result.NOT_MODIFIED) {
                    ActivityLifecycleUtility.getInstance().getPausablePostHandler()
                            .post(() -> CommonDialogBuilder.instance(mViewerActivity)
                                    .setMessage(R.string.failed_load_font_file)
                                    .setPositiveButton(R.string.btn_yes, null)
                                    .setCancelable(false)
                                    .show());
                }
                nextTask();
            });
        }
    }

    /**
     * The content key request is queued at BG_LIFO with a null callback and is not awaited. The
     * task advances when the cover-directory check of the cdb info file answers, whether or not
     * the file changed.
     */
    class PrepareReflowDataTask extends PrePrepareTask {
        @Override
        public void run() {
            Timber.v("start");

            // まずはコンテンツ鍵取得
            ContentKey.getContentKey(mProduct, mStorageType, DownloadQueue.QueueType.BG_LIFO,
                    DownloadRequest.Priority.URGENT, DownloadRequest.NetworkType.ALL, false, null);

            // カバーファイル更新
            String cdbInfoFileName = ContentInfoManager.availableCdbInfoFileName(mProduct, mEpubType);
            ContentUtility.updateIfModifiedInCoverDir(mProduct, cdbInfoFileName, (modified) -> {
                Timber.d("updateIfModifiedInCoverDir->onChecked(%s)", modified);
                nextTask();
            });
        }
    }

    /**
     * Skips to the next task when no reflow archive is cached, when CMS content info is missing or
     * invalid, when there is no update, or when update_expire_time cannot be parsed. Otherwise it
     * refreshes the cover and shows a dialog, and deleting the archive there makes
     * DownloadReflowDataTask fetch the new one.
     */
    class CheckUpdateReflowDataTask extends PrePrepareTask {
        @Override
        public void run() {
            Timber.v("start");

            String archiveName = ContentUtility.getReflowDataName(mProduct.getContentCode());

            // キャッシュ確認
            if (!ContentManager.isCached(mProduct, archiveName, mStorageType)) {
                Timber.d("Skip. (No cache)");
                nextTask();
                return;
            }

            // CMS-IF情報取得
            final CmsImprovedContentInfo cmsInfo = ContentInfoManager.getCmsImprovedContentInfo(mProduct);
            // The check short-circuits: when cmsInfo is null, validateContentInfo is not called.
            if (cmsInfo == null || !ViewerManager.validateContentInfo(mProduct)) {
                Timber.d("Skip. (Invalid Content-Info)");
                nextTask();
                return;
            }

            // 更新確認
            ContentUtility.checkUpdate(mProduct, archiveName, mStorageType, (result) -> {
                Timber.d("checkUpdate->onChecked(%s)", result);
                if (result != ContentUtility.UpdateCheckResult.UPDATED) {
                    Timber.d("Skip. (No update)");
                    nextTask();
                    return;
                }

                //update cover
                ContentUtility.updateIfModifiedInCoverDir(mProduct, ContentUtility.getCoverImageName(mProduct));

                // update_expire_time取得
                Date updateExpireTime = DateUtility.fromISO8601StringNoThrow(cmsInfo.mUpdateExpireTime);
                if (updateExpireTime == null) {
                    Timber.d("Skip. (Failed to get update_expire_time)");
                    nextTask();
                    return;
                }
                Timber.d("update_expire_time = %s", updateExpireTime);

                mViewerActivity.getPausablePostHandler().post(() -> {
                    Context context = ContextUtility.getContext();

                    // With an expiry time still in the future, the update is optional. For
                    // example, if it expires tomorrow, the user may press no and keep the cached
                    // archive. Once the time has passed, only the forced dialog with its single
                    // button is shown.
                    if ((new Date()).before(updateExpireTime)) {
                        Timber.d("Before update_expire_time.");
                        CommonDialogBuilder.instance(mViewerActivity)
                                .setMessage(context.getString(R.string.ask_update_reflow_epub))
                                .setPositiveButton(context.getString(R.string.btn_yes),
                                        (DialogInterface dialog, int which) -> {
                                            Timber.d("Clicked positive button.");
                                            // Deleting the archive here makes the following
                                            // DownloadReflowDataTask find no cache and download it
                                            // again.
                                            ContentUtility.deleteArchive(mProduct, archiveName, mStorageType);
                                            nextTask();
                                        })
                                .setNegativeButton(context.getString(R.string.btn_no),
                                        (DialogInterface dialog, int which) -> {
                                            Timber.d("Clicked negative button.");
                                            nextTask();
                                        })
                                .setCancelable(false)
                                .show();
                    } else {
                        Timber.d("After update_expire_time.");
                        CommonDialogBuilder.instance(mViewerActivity)
                                .setMessage(context.getString(R.string.force_update_reflow_epub))
                                .setPositiveButton(context.getString(R.string.btn_ok),
                                        (DialogInterface dialog, int which) -> {
                                            Timber.d("Clicked ok button.");
                                            // The forced path always deletes the archive, because
                                            // the OK button is the only way to close this dialog.
                                            ContentUtility.deleteArchive(mProduct, archiveName, mStorageType);
                                            nextTask();
                                        })
                                .setCancelable(false)
                                .show();
                    }
                });
            });
        }
    }

    /**
     * When the reflow archive is not cached, it is downloaded at URGENT priority on the BG_LIFO
     * queue over any network, with a notification titled with the content name. Success refreshes
     * the cover and advances. Failure logs NO_0427 and quits with ERROR, so the later checks are
     * skipped.
     */
    class DownloadReflowDataTask extends PrePrepareTask {
        @Override
        public void run() {
            Timber.v("start");

            String archiveName = ContentUtility.getReflowDataName(mProduct.getContentCode());

            // キャッシュ確認
            if (ContentManager.isCached(mProduct, archiveName, mStorageType)) {
                Timber.d("Skip. (Cache already exists)");
                nextTask();
                return;
            }

            String contentName = ProductsManager.getInstance().getContentName(mProduct);

            // ダウンロード
            DownloadUtility.requestDownload(archiveName, mProduct, mStorageType,
                    DownloadQueue.QueueType.BG_LIFO, DownloadRequest.Priority.URGENT,
                    DownloadRequest.NetworkType.ALL, DownloadRequest.Operation.OPERATION_NONE, true,
                    new DownloadRequest.Notification(contentName), (name, storageType, product, result) -> {
                        Timber.v("requestDownload->onFinished(%s, %s, %s, %s)", name, storageType, product, result);
                        if (result == DownloadRequest.Result.SUCCEEDED) {
                            ContentUtility.updateIfModifiedInCoverDir(product, ContentUtility.getCoverImageName(product));
                            nextTask();
                        } else {
                            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0427, "%s,%s,%s", mProduct.toStringForErrorLogFormat(), name, storageType);
                            quit(ViewerPreparationResult.ERROR);
                        }
                    });
        }
    }

    /**
     * errorMessage is the localized failed_download text or null. Every call site in this class
     * passes false for isOldCommonFileFound.
     */
    private interface CheckCommonCallback {
        void onFinished(boolean succeeded, String errorMessage, boolean isOldCommonFileFound);
    }
}
