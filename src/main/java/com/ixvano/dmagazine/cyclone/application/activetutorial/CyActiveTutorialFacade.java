/*
 * Process-wide singleton that runs active tutorials. inject must be called first: it creates the
 * view and context and stores the collaborators. After that, needsTutorial decides whether a task
 * group may start, and start builds it. While a group runs, updateFrame is called each frame to
 * recompute placement and then either cancel or open the dialog. The processOn overloads let the
 * current group intercept taps on specific scene parts, and the dialog callbacks advance, finish
 * or skip tasks. Cancelling clears the group, marks the context idle and dismisses the view;
 * skipping also saves shown state for the affected identifiers.
 */
package com.ixvano.dmagazine.cyclone.application.activetutorial;

import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Tutorial.CyActiveTutorialDialogFragment;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Footer.CyFooterView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneView;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListTabCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyMyBookListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.CyMyBookRowCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySingleSubHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Parts.CyMyBookSceneTypeButton;
import com.ixvano.dmagazine.cyclone.application.analytics.CyAnalytics;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.CyServiceType;

import java.util.List;

public class CyActiveTutorialFacade {
    /**
     * Returns the instance created at class load; until inject runs, mContext and mView are null.
     */
    public static CyActiveTutorialFacade getInstance() {
        return mInstance;
    }

    private CyActiveTutorialFacade() {
    }

    public void inject(
            CyActiveTutorialStateRepository repository,
            CyServiceType serviceType,
            CyNodeContext nodeContext,
            CyViewPresenter viewPresenter,
            CyApplicationViewController applicationViewController,
            CyAnalytics analytics,
            CyUpdateState updateState,
            boolean isComic) {
        mServiceType = serviceType;
        mNodeContext = nodeContext;

        // Each inject replaces the factory, view and context, discarding any tutorial state held
        // by the previous ones.
        mTaskGroupFactory = new CyActiveTutorialTaskGroupFactory(isComic);

        mUpdateState = updateState;
        mIsComic = isComic;

        mView = new CyActiveTutorialView(mNodeContext, applicationViewController);
        mContext = new CyActiveTutorialContext(mNodeContext, viewPresenter, analytics, mView, repository);

        mApplicationViewController = applicationViewController;
    }

    /*
    ここからアクティブチュートリアル開始へ
     */
    // チュートリアル要求時に開始させるかどうかのチェック
    public boolean needsTutorial(int taskGroupId) {
        // Tutorials run only in comic mode.
        if (!mIsComic) {
            return false;
        }

        CyActiveTutorialIdentifier identifier = mTaskGroupFactory.createIdentifier(taskGroupId);
        // An identifier already stored as shown blocks the tutorial (as does any identifier when
        // no repository exists); a null identifier skips this check.
        if ((identifier != null) && mContext.isShown(identifier)) {
            // 保存済み
            return false;
        }
        if (!mApplicationViewController.isRunningSceneWithOpeningFinish()) {
            // Native側がオープンしているかチェック
            return false;
        }
        // Service rules: platform accounts never qualify, group 2 needs a login and group 1 checks
        // the plan; other ids and a null service type fall through to true.
        if (mServiceType != null) {
            // チュートリアルの条件判定
            if (mServiceType.isPlatformAccount()) {
                // 端末と紐づくDアカウントに関わらず対象外
                return false;
            }
            else if (taskGroupId == 2) {
                return mServiceType.isLoginOnDAccount();
            }
            else if (taskGroupId == 1) {
                return mServiceType.isFreePlan() && !mIsComic;
            }
        }
        return true;
    }
    // チュートリアル開始
    public void start(int taskGroupId) {
        // An unknown id yields no group, and start then does nothing, leaving the tutorial idle.
        mCurrentTaskGroup = mTaskGroupFactory.createGroup(taskGroupId);

        if (mCurrentTaskGroup == null) {
            return;
        }

        // Captured now so a later skip can tell whether the scene was cancelled after the tutorial
        // began.
        mSceneCancelCheck = mApplicationViewController.getSceneCancelCheck();

        mContext.start();
        mContext.setDefaultPosition();
        mView.prepareForOpening();

        mContext.sendEvent(CyUIConfig.CyEventTutorialChange);
        mCurrentTaskGroup.sendCurrentAnalytics(mContext);

        mUpdateState.setNeedsDraw();
    }
    // チュートリアル中断
    public void cancelTutorial() {
        // The guard makes repeated cancels harmless.
        if (!isInProgress()) {
            return;
        }

        // finish clears the progress flag, resets positions and sends the change event before the
        // group and view are dropped.
        mContext.finish();
        mCurrentTaskGroup = null;

        dismissActiveTutorial();

        mUpdateState.setNeedsDraw();
    }
    // 再開
    public void resume() {
        if (!isInProgress()) {
            return;
        }

        // Drops the dialog and positions but keeps the group and progress flag, so a later
        // updateFrame can open the dialog again for the same task.
        dismissActiveTutorial();
        mContext.setDefaultPosition();
        mView.prepareForOpening();
    }
    // 位置補正
    public void performPositionCorrection(CyApplicationViewController controller, CySceneView drawView, CyFooterView footerView, float footerHeight) {
        if (!isInProgress()) {
            return;
        }

        controller.checkTutorialPosition();

        mContext.performPositionCorrection(drawView, footerView, footerHeight);
    }
    // view.drawへ影響を及ぼすメソッド公開
    public void draw(CyGraphicSystem gl) {
        mView.draw(gl);
    }

    /*
    チュートリアル監視
     */
    // 現在作動中かどうかのチェック
    public boolean isInProgress() {
        // False before inject, because mContext is null then.
        return ((mContext != null) && mContext.isInProgress());
    }
    // ダイアログが閉じる時にの何らかの後処理をしたいときに呼ばれるメソッド
    public void onProgressNextTutorial(CyActiveTutorialDialogFragment dialog) {
        final CyActiveTutorialTaskGroup currentTaskGroup = mCurrentTaskGroup;
        final CyActiveTutorialContext context = mContext;

        // closeしてきているのに処理中でない or currentがない のはおかしい
        if (!isInProgress() || mUpdateState.isOpenOtherView() || (currentTaskGroup == null) || (context == null)) {
            cancelTutorial();
            return;
        }

        // The group advances even when the closing dialog is not the one this facade controls;
        // only the follow-up differs.
        currentTaskGroup.progressToNextTask();
        // For its own dialog, remaining tasks refresh the text and analytics; after the last task,
        // the group's finish runs and the tutorial closes.
        if (isControlledDialog(dialog)) {
            if (currentTaskGroup.existsTask()) {
                // 最後のタスクでなければ表示回り更新
                updateDisplayedText();

                currentTaskGroup.sendCurrentAnalytics(context);
            }
            else {
                // 最後のタスクだったら終了
                finish();
                dismissActiveTutorial();
            }
        }
        else {
            // dialogFragmentだけ削除
            dialog.dismissDialog();
        }
    }

    /**
     *  Dialog dismissed
     *  Tracking skipped Active Tutorial
     */
    public void onSkipTutorial(CyActiveTutorialDialogFragment dialog) {
        final CyActiveTutorialTaskGroup currentTaskGroup = mCurrentTaskGroup;
        // A foreign dialog, or no running group, only closes that dialog and saves nothing.
        if (currentTaskGroup == null || !isControlledDialog(dialog)) {
            dialog.dismissDialog();
            return;
        }

        // The next sequence is included only when the scene cancel check captured at start exists
        // and is still not cancelled.
        final List<CyActiveTutorialIdentifier> skippedIdentifiers = mContext.getSkipActiveTutorialIdentifiers(currentTaskGroup, isSkipNextSequence());

        // Saved before cancelTutorial, which sets mCurrentTaskGroup to null.
        saveSkippedStatus(skippedIdentifiers);
        cancelTutorial();
        // Dismiss DialogFragment.
        dialog.dismissDialog();
    }

    /**
     * 表示されるテキスト情報を更新する
     */
    public void updateDisplayedText() {
        final CyActiveTutorialTaskGroup taskGroup = mCurrentTaskGroup;
        if (taskGroup == null) {
            return;
        }
        taskGroup.updateDisplayedText(mContext);
    }

    public boolean isControlledDialog(CyActiveTutorialDialogFragment dialog) {
        return mView.isControlledDialog(dialog);
    }

    /**
     * アクティブチュートリアルによる補正量X
     */
    public float getAdjustX() {
        // Horizontal offset of the dialog from screen centre; e.g. a centre x of 700 on a
        // 1080-wide screen gives 160.
        return mView.getDialogCenterX() - (mNodeContext.mDeviceInfo._screenWidth * 0.5f);
    }

    /**
     * アクティブチュートリアルによる補正量Y
     */
    public float getAdjustY() {
        return mView.getDialogCenterY() - (mNodeContext.mDeviceInfo._screenHeight * 0.5f);
    }

    /*
        シュミレーションからのフレームに呼び出される処理
         */
    public void updateFrame(boolean needsCancel, CyViewPresenter viewPresenter) {
        // Each frame starts unavailable with reset positions, so the tutorial continues only if
        // the update below marks the context available again.
        changeToUnavailable();
        mContext.resetPosition();

        if (needsCancel) {
            cancelTutorial();
            return;
        }

        updateDisplayedObject(viewPresenter);
        // Nothing made the context available during the update, so the tutorial is cancelled.
        if(! isAvailable()) {
            cancelTutorial();
            return;
        }

        openIfNeeds();
    }

    /*
    シュミレーションtick時に検知した座標によってタップイベント送信先にアクティブチュートリアルを挟む
     */

    public boolean processOn(CyDrumCanvas drumTabView, float screenX, float screenY) {
        // With no running group this returns false at once; every overload below follows the same
        // pattern and otherwise defers to the current group, passing the shared context.
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, drumTabView, screenX, screenY);
    }

    public boolean processOn(CyDrumRowCanvas drumRowView, float screenX, float screenY) {
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, drumRowView, screenX, screenY);
    }

    public boolean processOn(CyMyBookRowCanvas myBookRowView, float screenX, float screenY) {
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, myBookRowView, screenX, screenY);
    }

    public boolean processOn(CyFooterView footerView, float screenX, float screenY) {
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, footerView, screenX, screenY);
    }

    public boolean processOn(CyListColumnNode categoryTabView, float screenX, float screenY) {
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, categoryTabView, screenX, screenY);
    }

    public boolean processOn(CyListTabCanvas listTabView, float screenX, float screenY) {
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, listTabView, screenX, screenY);
    }

    public boolean processOn(CySingleSubHeaderView singleSubHeaderView, float screenX, float screenY) {
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, singleSubHeaderView, screenX, screenY);
    }

    public boolean processOn(CyMyBookSceneTypeButton sceneTypeButton, float screenX, float screenY) {
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, sceneTypeButton, screenX, screenY);
    }

    public boolean processOn(CyMyBookListCanvas myBookListView, float screenX, float screenY) {
        if (mCurrentTaskGroup == null) {
            return false;
        }
        return mCurrentTaskGroup.processOn(mContext, myBookListView, screenX, screenY);
    }

    /*
    ここからアクティブチュートリアル表示関連
     */

    /**
     * ダイアログをdismissする
     */
    public void dismissActiveTutorial() {
        // The null checks allow this to be called before inject.
        if (mContext != null) {
            mContext.resetPosition();
        }
        if (mView != null) {
            mView.dismiss();
        }
    }

    /**
     * DialogをDismissする
     */
    public void dismissDialogOnMainThread() {
        if (!isInProgress()) {
            return;
        }
        mView.dismissDialogAtUIThread();
    }

    private boolean isAvailable() {
        if (mContext == null) {
            return false;
        } else {
            return mContext.isAvailable();
        }
    }

    /**
     * Unavailableに設定する
     */
    private void changeToUnavailable() {
        if (mContext == null) {
            return;
        }
        mContext.changeToUnavailable();
    }

    /**
     * ダイアログをOpenしてよい状態はOpenする。
     */
    private void openIfNeeds() {
        // Passes the rectangle set during this frame's update; the view decides whether opening
        // happens.
        RectF focusRect = mContext.getFocusRect();
        mView.openIfNeeds(focusRect);
    }

    /**
     * 表示オブジェクトを更新する
     */
    private void updateDisplayedObject(CyViewPresenter viewPresenter) {
        boolean needsDraw = mContext.updateDisplayedObject(viewPresenter);

        if (needsDraw) {
            mUpdateState.setNeedsDraw();
        }
    }

    private boolean isSkipNextSequence() {
        // Next sequence need to skipped, if survive SceneCancelCheck.
        return (mSceneCancelCheck != null) && !mSceneCancelCheck.isCancel();
    }

    private void saveSkippedStatus(List<CyActiveTutorialIdentifier> identifiers) {
        // A null or empty list saves nothing.
        if (CyCollections.isNullOrEmpty(identifiers)) {
            return;
        }
        for (CyActiveTutorialIdentifier identifier : identifiers) {
            mContext.saveActiveTutorialStatus(identifier);
        }
    }

    /**
     * 保持しているものを完了させる(各タスクグループの_Finishingの実行)
     */
    private void finish() {
        // The group's finish runs before cancelTutorial because cancelling sets mCurrentTaskGroup
        // to null.
        if (mCurrentTaskGroup != null) {
            mCurrentTaskGroup.finish(mContext);
        }
        cancelTutorial();
    }
    
    // フィールドは最後に
    // 単一の場合
    private static final CyActiveTutorialFacade mInstance = new CyActiveTutorialFacade();
    private CyServiceType mServiceType;
    // injectしないと使えない
    private CyNodeContext mNodeContext;
    // injectすると自動的に同時に生成される
    private CyActiveTutorialView mView;
    private CyActiveTutorialContext mContext;
    /**
     * Null while no tutorial runs; set by start and cleared by cancelTutorial.
     */
    private CyActiveTutorialTaskGroup mCurrentTaskGroup;
    private CyActiveTutorialTaskGroupFactory mTaskGroupFactory;

    private CyApplicationViewController mApplicationViewController;
    private CyUpdateState mUpdateState;
    /**
     * Captured in start and read only when a tutorial is skipped.
     */
    private CyCancelCheck mSceneCancelCheck;
    /**
     * Set by inject; while it is false, needsTutorial returns false.
     */
    private boolean mIsComic;
}
