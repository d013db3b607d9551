/*
 * Runs one shelf (QualifiedInfo) metadata refresh at a time, and while one runs it either drops or
 * queues further requests. A request goes through updateMetadataInner, which builds an
 * UpdateMetadataTask whose execute starts one QualifiedController per plan: every plan of the
 * PlanCode for magazine apps, only PLAN_MAIN otherwise. Each controller reports to
 * onPlanUpdateFinished. Once every started plan has reported, onAllUpdateFinished merges the
 * results, runs follow-up maintenance and notifies the caller. It then clears the running task and
 * drains mPendingUpdateMetadataTasks together under the executor monitor, so a queued request
 * starts before any new caller can take the slot.
 */
package jp.ixrivo.app.core.content.metadata;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteDownloadManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.recommend.RecommendArticleManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.PlanCode;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * updateMetadata drops requests that arrive while busy and executeUpdateMetadata queues them.
 * mUpdateMetadataTask is non-null exactly while a task runs, and mPendingUpdateMetadataTasks keeps
 * queued tasks in arrival order.
 */
public class QualifiedInfoUpdateTaskExecutor {

    /**
     * QualifiedInfo(本棚)情報更新タスク.
     */
    private UpdateMetadataTask mUpdateMetadataTask = null;

    /**
     * 保留中のQualifiedInfo(本棚)情報更新タスク.
     */
    private final Deque<UpdateMetadataTask> mPendingUpdateMetadataTasks = new ArrayDeque<>();

    /**
     * Guards starting the current task; finishing is guarded by the executor monitor, which every
     * start also holds first, so a new request cannot start between clearing the finished task and
     * starting the next queued one.
     */
    private final Object mLock = new Object();

    /**
     * Holds one request's flags and caller callback and tallies per-plan results. Its handlers are
     * synchronized on the task, so recording a plan result, the final merge and callback delivery
     * never interleave.
     */
    class UpdateMetadataTask {
        /** プランごとの処理終了後のリザルトマップ. */
        private final EnumMap<Plan, QualifiedInfoUpdateCallback.UpdateResult> mResultMap = new EnumMap<>(Plan.class);
        /**
         * When true, the first download shows no updating dialog and the caller receives SKIPPED
         * instead.
         */
        private final boolean mIsEnableSkip;
        /**
         * When true, the first download neither shows the dialog nor reports SKIPPED.
         */
        private final boolean mIsViewer;
        /**
         * Supplies the plans only in the magazine branch of execute; the main branch always uses
         * PLAN_MAIN.
         */
        private final PlanCode mPlanCode;
        /**
         * Number of controllers whose update() returned true; completion is reached when
         * mResultMap holds this many distinct plans.
         */
        private int mProcessingCount;
        /**
         * Set to null after its first delivery, so a caller that already got SKIPPED never
         * receives the final result.
         */
        private QualifiedInfoUpdateCallback mCallback;
        /**
         * Filled only on the SUB path, from the plan that is current for that account; on the MAIN
         * path it stays null and callers get a null exception.
         */
        private MwException mException;
        /** ダウンロード開始したか */
        private boolean mIsDownloadStarted = false;

        UpdateMetadataTask(boolean isEnableSkip, boolean isViewer, PlanCode planCode, QualifiedInfoUpdateCallback callback) {
            mIsEnableSkip = isEnableSkip;
            mIsViewer = isViewer;
            mPlanCode = planCode;
            mCallback = callback;
        }

        /** 本棚情報更新を実行する. */
        public boolean execute() {
            Timber.d("start execute()");
            // Reset per run. Only plans whose controller accepted the update are counted, so a
            // plan that update() rejects is never awaited.
            mProcessingCount = 0;
            if (ServiceManager.getInstance().isAppTypeMagazine()){
                for (final Plan plan : mPlanCode.getPlanSet()) {
                    // Each callback captures its own plan, so every result is stored under that
                    // plan's key in mResultMap.
                    final QualifiedInfoUpdateCallback callback = new QualifiedInfoUpdateCallback() {
                        @Override
                        public void onDownloadStart() {
                            onFirstDownloadStart();
                        }

                        @Override
                        public void onUpdateFinished(UpdateResult result, MwException exception) {
                            onPlanUpdateFinished(plan, result, exception, AccountType.SUB);
                        }
                    };
                    QualifiedController controller = new QualifiedController(plan);
                    controller.select = ServiceSelect.SUB;
                    if (controller.update(callback)) {
                        mProcessingCount++;
                    }
                }
            }else {
                QualifiedInfoUpdateCallback callback = new QualifiedInfoUpdateCallback() {
                    @Override
                    public void onDownloadStart() {
                        onFirstDownloadStart();
                    }

                    @Override
                    public void onUpdateFinished(UpdateResult result, MwException exception) {
                        onPlanUpdateFinished(Plan.PLAN_MAIN, result, exception, AccountType.MAIN);
                    }
                };
                QualifiedController controller = new QualifiedController(Plan.PLAN_MAIN);
                controller.select = ServiceSelect.MAIN;
                if (controller.update(callback)) {
                    mProcessingCount++;
                }
            }
            // false means no controller started; updateMetadataInner then clears the running task
            // at once.
            boolean isStart = (mProcessingCount > 0);
            Timber.d("end execute() -> %s, mProcessingCount=%d", isStart, mProcessingCount);
            return isStart;
        }

        /** ファーストダウンロード開始のハンドラ. */
        synchronized void onFirstDownloadStart() {
            // Only the first download start of a task acts; starts reported later by other plans
            // are ignored.
            if (mIsDownloadStarted) {
                Timber.d("onFirstDownloadStart(): Already started.");
                return;
            }

            Timber.d("onFirstDownloadStart()");
            mIsDownloadStarted = true;

            if (mCallback != null) {
                mCallback.onDownloadStart();
            }

            if (mIsViewer) {
                // ビューワの場合はローディングを表示しない
            } else {
                FragmentActivity currentTopActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            	// The dialog needs a visible top activity and skip must be disabled. Otherwise the
            	// caller gets SKIPPED now, and because that empties mCallback, the final result is
            	// not delivered.
            	if (currentTopActivity != null && ! mIsEnableSkip) {
                    UpdatingDialog.show(currentTopActivity);
                } else {
                    // ダイアログを表示しない場合は、コールバック経由でスキップした旨を通知する
                    callMetadataCallBack(QualifiedInfoUpdateCallback.UpdateResult.SKIPPED);
                }
            }
        }

        /**
         * プラン毎の本棚情報更新終了時のハンドラ.
         *
         * @param plan　　 プラン
         * @param result 更新処理の結果
         * @param exception　エラー情報
         * @param userType　ユーザー種別
         */
        synchronized void onPlanUpdateFinished(
                Plan plan,
                QualifiedInfoUpdateCallback.UpdateResult result,
                MwException exception,
                AccountType userType) {
            Timber.d("onUpdateFinished(%s, %s, %s)", plan, result, exception);
            // Keyed by plan, so a repeated report for the same plan overwrites the entry and does
            // not advance completion.
            mResultMap.put(plan, result);
            if (userType.equals(AccountType.SUB)) {
                // サブのユーザは現在使用中のプランの例外をコールバックに通知する例外とする
                if (plan == BehaviorManager.getCurrentPlan(userType)) {
                    mException = exception;
                }
            }
            // Example: with mProcessingCount 2, the second distinct plan to report triggers the
            // merge, and its result becomes lastResult.
            if (mResultMap.size() == mProcessingCount) {
                onAllUpdateFinished(result);
            }
        }

        /**
         * すべてのプランの本棚情報更新終了時のハンドラ.
         *
         * @param lastResult 最後のプランの更新処理の結果
         */
        synchronized void onAllUpdateFinished(QualifiedInfoUpdateCallback.UpdateResult lastResult) {
            Timber.d("start.");
            QualifiedInfoUpdateCallback.UpdateResult result;
            // The merged result follows PLAN_MAIN or the SUB account's current plan: SUCCESS if
            // either succeeded, else NOT_MODIFIED if either was unchanged, else lastResult.
            // Example: current plan NOT_MODIFIED and another plan SUCCESS gives NOT_MODIFIED.
            if (QualifiedInfoUpdateCallback.UpdateResult.SUCCESS == mResultMap.get(Plan.PLAN_MAIN)
            || QualifiedInfoUpdateCallback.UpdateResult.SUCCESS == mResultMap.get(BehaviorManager.getCurrentPlan(AccountType.SUB))) {
                result = QualifiedInfoUpdateCallback.UpdateResult.SUCCESS;
            } else if (QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED == mResultMap.get(Plan.PLAN_MAIN)
            || QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED == mResultMap.get(BehaviorManager.getCurrentPlan(AccountType.SUB))) {
                result = QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED;
            } else {
                // ダウンロード失敗連続などの場合はlastResultに失敗が格納される
                result = lastResult == null ?
                        QualifiedInfoUpdateCallback.UpdateResult.DOWNLOAD_FAILED : lastResult;
            }
            Timber.d("result = %s", result);

            // Independent of the merged result: maintenance runs when every recorded plan is
            // SUCCESS or NOT_MODIFIED and at least one is SUCCESS, whichever plan is current. In
            // the example above it would run.
            boolean isAllSuccessOrNotModified = true;
            boolean isHaveAnySuccess = false;
            // EnumMap iterates in enum declaration order. The loop stops at the first other
            // result, because the outcome is then already false.
            for (Map.Entry<Plan, QualifiedInfoUpdateCallback.UpdateResult> entry: mResultMap.entrySet()) {
                QualifiedInfoUpdateCallback.UpdateResult entryResult = entry.getValue();
                if (entryResult != QualifiedInfoUpdateCallback.UpdateResult.SUCCESS
                        && entryResult != QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED) {
                    // SUCCESS でも NOT_MODIFIED でもないものが1つでもある場合
                    isAllSuccessOrNotModified = false;
                    break;
                }
                if (entryResult == QualifiedInfoUpdateCallback.UpdateResult.SUCCESS) {
                    // qualifiedを成功させているものが1つでもある場合
                    isHaveAnySuccess = true;
                }
            }
            if (isAllSuccessOrNotModified && isHaveAnySuccess) {
                // 1.すべてのqualifiedがNOT_MODIFIED OR SUCCESS
                // 2.SUCCESSであるものが1つ以上
                if (MetadataWrapper.hasQualifiedInfo()) {
                    FavoriteManager.favoritesDBMigrationCheck();
                }
                FavoriteDownloadManager.favoriteAutoDownloadRecovery();
            }
            //すべてのQualifiedInfoの更新処理が終わったので、ダイアログを閉じる
            UpdatingDialog.close();

            // Cached list results and expired cache are cleared and a refresh is broadcast before
            // the caller's callback is invoked.
            if (result == QualifiedInfoUpdateCallback.UpdateResult.SUCCESS) {
                // メタ情報の更新が成功した場合
                QualifiedInfoHolder.clearLastGetListResults();
                MetadataWrapper.deleteExpiredCache();
                MetadataNotification.getInstance().notifyMetaRefreshRequest();
            }

            // Has no effect if SKIPPED was already delivered from onFirstDownloadStart.
            callMetadataCallBack(result);

            // The executor monitor is taken while the task monitor is held, so clearing the slot
            // and starting the next queued task happen as one step as far as updateMetadata
            // callers are concerned.
            synchronized (QualifiedInfoUpdateTaskExecutor.this) {
                finishUpdateMetadata();
                executePendingTask();
            }

            // Runs after any queued task has been started, and depends only on the SUB account's
            // current plan having succeeded.
            if (QualifiedInfoUpdateCallback.UpdateResult.SUCCESS == mResultMap.get(BehaviorManager.getCurrentPlan(AccountType.SUB))) {
                RecommendArticleManager.getInstance().checkUpdateTagDb();
            }
        }

        /** コールバックを呼び出す. */
        synchronized void callMetadataCallBack(QualifiedInfoUpdateCallback.UpdateResult result){
            // Delivers at most once per task, passing along whatever mException has gathered by
            // then.
            if (mCallback != null) {
                Timber.d("updateMetadata()->onUpdateFinished(): Call for callback.");
                mCallback.onUpdateFinished(result, mException);
                mCallback = null;    //コールバックは破棄する
            }
        }
    }

    /**
     * QualifiedInfo(本棚)情報更新処理を開始します。処理が終了したら、コールバックを通知されます。
     *
     * @param isEnableSkip            設定更新のスキップが許可されているかどうか. true:スキップ可能
     * @param isViewer                ビューアかどうか true:ビューア
     * @param planCode                更新対象プランコード
     * @param callback                本棚情報更新通知コールバック
     * @return                        更新処理を開始したかどうか
     */
    public synchronized boolean updateMetadata(boolean isEnableSkip, boolean isViewer, PlanCode planCode, QualifiedInfoUpdateCallback callback) {
        // Does not queue: while a refresh runs this returns false and the request is dropped
        // without any callback.
        return updateMetadataInner(isEnableSkip, isViewer, planCode, false, callback);
    }

    /**
     * QualifiedInfo(本棚)情報更新処理を開始します。更新処理が実行中の場合は
     * その処理が終わったあとに、改めて更新処理が実行されます。
     * 処理が終了したら、コールバックを通知されます。
     *
     * @param isEnableSkip            設定更新のスキップが許可されているかどうか. true:スキップ可能
     * @param isViewer                ビューアかどうか true:ビューア
     * @param planCode                更新対象プランコード
     * @param callback                本棚情報更新通知コールバック
     * @return                        更新処理を開始したかどうか
     */
    public synchronized boolean executeUpdateMetadata(boolean isEnableSkip, boolean isViewer, PlanCode planCode, QualifiedInfoUpdateCallback callback) {
        // Queues the request while a refresh runs. It still returns false then, and the callback
        // fires later when the queued request completes or fails to start.
        return updateMetadataInner(isEnableSkip, isViewer, planCode, true, callback);
    }

    /**
     * 更新処理の共通部分. 実行中の場合、isEnablePendingTask が true なら保留キューに積みます。
     */
    private boolean updateMetadataInner(boolean isEnableSkip, boolean isViewer, PlanCode planCode, boolean isEnablePendingTask, QualifiedInfoUpdateCallback callback) {
        // Both public entry points already hold the executor monitor, so mLock is always taken
        // after it, the same order used when a finished task drains the queue.
        synchronized (mLock) {
            Timber.d("updateMetadata(): Called.(isEnableSkip=%s, isViewer=%s, planCode=%s, isEnablePendingTask=%s)", isEnableSkip, isViewer, planCode, isEnablePendingTask);

            // アプリロック中は更新せずに NOT_MODIFIED を通知する
            if (AppLockManager.isAppLock()) {
                Timber.d("updateMetadata(): App Lock.");
                // The callback runs synchronously with a null exception. true is returned although
                // no task is created, so the slot stays free.
                callback.onUpdateFinished(QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED, null);
                return true;
            }
            if (isUpdateMetadataTask()) {
                Timber.d("updateMetadata(): processing now.");
                if (isEnablePendingTask) {
                    // The queued object is never executed itself; executePendingTask later builds
                    // a fresh task from its fields.
                    mPendingUpdateMetadataTasks.add(new UpdateMetadataTask(isEnableSkip, isViewer, planCode, callback));
                }
                return false;
            }

            mUpdateMetadataTask = new UpdateMetadataTask(isEnableSkip, isViewer, planCode, callback);

            boolean result = mUpdateMetadataTask.execute();
            if (! result) {     // 処理を開始しなかった場合
                // Clearing the slot when no plan started keeps later requests from being refused.
                finishUpdateMetadata();
            }
            return result;
        }
    }

     /**
     * 保留中のQualifiedInfo情報更新処理を開始します。
     */
    private synchronized void executePendingTask() {
        // Drains until a task is running or the queue is empty. Requests answered at once under
        // app lock, or that start no plan, let the loop move on to the next one.
        while (! isUpdateMetadataTask()) {
            UpdateMetadataTask pendingTask = mPendingUpdateMetadataTasks.pollFirst();
            if (pendingTask == null) {
                break;
            }
            // Re-enters the executor monitor. Since no task is running here, false means no
            // controller started, so the queued caller is told DOWNLOAD_FAILED through the queued
            // object, whose mException is null.
            if (! executeUpdateMetadata(pendingTask.mIsEnableSkip, pendingTask.mIsViewer, pendingTask.mPlanCode, pendingTask.mCallback)) {
                pendingTask.callMetadataCallBack(QualifiedInfoUpdateCallback.UpdateResult.DOWNLOAD_FAILED);
            }
        }
    }

    /**
     * QualifiedInfo(本棚)情報更新処理中かどうかのフラグを返します。
     * 更新処理中の場合は、true が返ります。
     *
     * @return　更新処理中かどうか
     */
    public synchronized boolean isUpdateMetadataTask() {
        return (mUpdateMetadataTask != null);
    }

    /**
     * QualifiedInfo(本棚)情報更新処理の終了時に呼び出すメソッド.
     */
    synchronized void  finishUpdateMetadata() {
        Timber.d("finishUpdateMetadata()");
        // Only frees the slot; draining the queue is left to the caller.
        mUpdateMetadataTask = null;
    }
}
