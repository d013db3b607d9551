package com.ixvano.dmagazine.viewer;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Surface;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.talbeza.bookreader.container.PageProgressionDirection;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialDetailKey;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialType;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.freeplan.EndViewerWhenHasTicketDialog;
import com.ixvano.dmagazine.freeplan.FreePlanWebViewDialog;
import com.ixvano.dmagazine.freeplan.OfflineErrorInFreePlanViewerDialog;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.viewer.finishedmodal.ViewerFinishedDialogFragment;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.recommend.ReadingPageInfoHolder;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.CommonProgressDialogFragment;
import jp.ixrivo.app.common.window.dialog.DialogWrapperFragment;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class ViewerActivity extends BaseCompatActivity implements ViewerTitleFragment.ViewerTitleCallbacks,
        ViewerMenuFragment.ViewerCallbacks, ViewerFontSizeSettingFragment.OnFragmentInteractionListener,
        ViewerSettingMenuFragment.OnFragmentInteractionListener, ViewerIllustrationZoomView.Listener,
        ViewerMenuFragment.PageSeekBarTrackingListener, ViewerTextSearchView.OnFragmentInteractionListener,
        ViewerScalerFragment.OnFragmentInteractionListener, ViewerLeftScalerFragment.OnFragmentInteractionListener,
        ViewerContentsFragment.ViewerContentsCallbacks, ViewerBookmarkFragment.ViewerBookmarkCallbacks,
        MagazineIntroductionFragment.OnFragmentInteractionListener, BwPageView.BwPageViewCallbacks,
        ViewerStartingFragment.Listener, ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
        ContentEventListener, AppLockEventListener {

    ActivityViewerBinding mBinding;
    
    public BottomSheetBehavior<ViewGroup> mBottomSheetBehavior;

    ContentInfo mContentCommonInfo;
    ServiceManager.EpubType mEpubType;
    private boolean mIsBottomSheetHandleViewPrepared;
    private Handler mMenuHandler;
    private Handler mScalerHandler;
    private Handler mTitleHandler;
    private ViewerMenuFragment mViewerMenuFragment;
    private ViewerSettingMenuFragment mViewerSettingMenuFragment;
    private ViewerTitleFragment mViewerTitleFragment;
    boolean mIsClipping = false;
    Product mProduct = null;
    private int mBrightnessProgress = 50;
    private int mPageTapAreaProgress = 50;
    private AtomicBoolean mBackPressProcessing = new AtomicBoolean(false);

    /**
     * The alert flag is static and shared by every ViewerActivity instance. A second call while a
     * dialog is showing builds nothing new on screen, and the flag is cleared only by OK.
     */
    public void errorDialog(String errMsg) {
        Context context = ContextUtility.getContext();
        AlertDialog.Builder builder = CommonDialogBuilder.instance(this).setPositiveButton(context.getString(jp.ixrivo.app.R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setIsShowingAlert(false);
                finishActivity();
            }
        }).setCancelable(false);
        if (!getIsShowingAlert()) {
            setIsShowingAlert(true);
            builder.setMessage(errMsg).show();
        }
    }

    /**
     * 表示設定メニューが表示されているか否かを返す
     */
    private boolean isShownViewerSettingMenu() {
        return hasFragment(ViewerSettingMenuFragment.class);
    }

    /**
     * 目次メニューが表示されているか否かを返す
     */
    private boolean isShownViewerContents() {
        return hasFragment(ViewerContentsFragment.class);
    }

    private boolean isShownViewerBookmarkFragment() {
        return hasFragment(ViewerBookmarkFragment.class);
    }

    private boolean isShownViewerFinishedModal(){
        return hasFragment(ViewerFinishedDialogFragment.class);
    }

    /**
     * BottomSheetが表示されているか否かを返す
     */
    private boolean isShownBottomSheetIntroduction() {
        // While clipping, the bottom sheet is always reported as not shown.
        if(mIsClipping){
            Timber.v("This is clipping.");
            return false;
        }
        if(mBottomSheetBehavior == null) return false;
        // Any state other than hidden or collapsed counts as shown, including dragging and
        // settling.
        int state = this.mBottomSheetBehavior.getState();
        return
                state != BottomSheetBehavior.STATE_HIDDEN &&
                state != BottomSheetBehavior.STATE_COLLAPSED;
    }

    private boolean isShownOfflineErrorDialog(){
        return hasFragment(OfflineErrorInFreePlanViewerDialog.class);
    }

    private boolean isShownProgressDialog(){
        return hasFragment(CommonProgressDialogFragment.class);
    }

    private boolean isShownDialog(){
        return hasFragment(DialogWrapperFragment.class);
    }

    private boolean isShownFreePlanWebView(){
        return hasFragment(FreePlanWebViewDialog.class);
    }

    private boolean isShownReadingFinishedHasTicket(){
        return hasFragment(EndViewerWhenHasTicketDialog.class);
    }

    private boolean hasFragment(Class clazz) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments == null) return false;
        for (Fragment fragment : fragments) {
            if(fragment == null) continue;
            // Only an exact class match counts, so subclasses of clazz are not found.
            if (fragment.getClass() == clazz) return true;
        }
        return false;
    }

    // 端末の標準の向きを返す
    private int getDefaultDisplayOrientation(){
        android.content.res.Configuration config = getResources().getConfiguration();
        int rotation = DeviceUtility.getDisplay(this).getRotation(); // 端末の傾きを取得する

        Timber.d("rotation = %d", rotation);
        boolean isLandscapeDevice;
        // orientation tells how the device is held and rotation tells how far it is turned, so the
        // natural orientation needs both. A tablet held landscape at ROTATION_0 is a landscape
        // device. A phone held landscape at ROTATION_90 is a portrait device.
        if (config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) { // config.orientationは端末の持ち方を表している。持ち方だけでは端末の傾きは判断できないため、rotationと組み合わせる
            // 縦持ち（縦持ちと言っても、実際の向きは縦でも90度傾いていたり180度向きが逆の場合があるので注意）
            isLandscapeDevice = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        } else {
            // 横持ち
            isLandscapeDevice = !(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        }
        return isLandscapeDevice ? android.content.res.Configuration.ORIENTATION_LANDSCAPE : android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setIsShowingAlert(boolean isShowingAlert) {
        sIsShowingAlert = isShowingAlert;
    }

    public static boolean getIsShowingAlert() {
        return sIsShowingAlert;
    }

    /**
     * This static flag outlives a single activity instance, so a dialog lost without OK keeps
     * later error dialogs from showing.
     */
    private static boolean sIsShowingAlert = false;

    @Override
    protected void onStartActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onStartActivityResult(requestCode, resultCode, data);
        Timber.d("onStartActivityResult(): requestCode=%d. resultCode=%d", requestCode, resultCode);
        switch (requestCode) {
            case 21248:
                menuAndBottomSheetOff(false);
                titleOff(false);
                boolean isVerticalReadingEnabled = Configuration.isVerticalReadingCheck(isMagazineMook());
                // mEpubType must already be set when this result arrives.
                mViewerSettingMenuFragment = ViewerSettingMenuFragment.newInstance(mBrightnessProgress, mPageTapAreaProgress, mEpubType.getValue(), isVerticalReadingEnabled);
                // commitAllowingStateLoss() avoids IllegalStateException if this result arrives
                // after the state was saved. If the activity is then restored, the added menu can
                // be lost.
                getSupportFragmentManager().beginTransaction().add(R.id.pageViewContainer, mViewerSettingMenuFragment, "ViewerSettingMenu").commitAllowingStateLoss();
                break;
            default:
                break;

            }

    }

    /** コンテンツが期限切れかどうか。trueだったら期限切れ */
    private volatile boolean mIsExpired = false;
    // エラーが発生した場合にtrueとする
    private boolean mIsError = false;
    /**
     * Free Planユーザーかどうか。trueだったらフリープランユーザー
     */
    private boolean mIsFreePlan = false;

    private boolean mIsRelaunchViewer = false;

    private boolean checkContentExpired() {
        Timber.d("checkContentExpired(): called. mIsExpired=%b", mIsExpired);

        // Returns false while the content is expired. The dialog is looked up by tag so that
        // repeated checks show it only once.
        if(mIsExpired) {
            Timber.d("checkContentExpired(): Expired content. %s", mProduct);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("EXPIRED_DIALOG_TAG");
            if(fragment == null) {
                CommonDialogBuilder.instance(this, "EXPIRED_DIALOG_TAG")
                    .setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.cache_access_error, ErrorNo.NO_2001))
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // mIsError is set before backPressed() so that the back handling can
                            // see this exit was caused by an error.
                            mIsError = true;
                            backPressed();
                        }
                    }).setCancelable(false).show().setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The offline error dialog is dismissed from the current top activity, so
                        // only the expiry dialog remains.
                        Fragment fragment = ActivityLifecycleUtility.getInstance().getCurrentTopActivity()
                                .getSupportFragmentManager().findFragmentByTag("OFFLINE_ERROR_IN_FREE_PLAN_VIEWER_DIALOG_TAG");
                        if(fragment != null) {
                            if (fragment instanceof BaseDialogFragment) {
                                ((BaseDialogFragment) fragment).dismiss();
                            }
                        }
                    }
                });
            }
            return false;
        }
        return true;
    }

    public boolean isExpired() {
        return this.mIsExpired;
    }

    @Override
    public void onContentExpired(Product product) {
        Timber.d("onContentExpired(%s)", product);
        // The field is volatile so that a write made on any thread is seen by later reads on other
        // threads.
        this.mIsExpired = true;
    }

    // 読書情報を保持・更新するクラス
    public ReadingInfoManager getReadingInfoManager() {
        return this.mReadingInfoManager;
    }
    private ReadingInfoManager mReadingInfoManager = new ReadingInfoManager();
    
    public ReadingPageInfoHolder getReadingPageInfoHolder() {
        return this.mReadingPageInfoHolder;
    }
    private ReadingPageInfoHolder mReadingPageInfoHolder;

    private void requestRedrawBookmarkButton() {
        if (mIsClipping) {
            return;
        }
        Timber.d("requestRedrawBookmarkButton called.");
        MainHandler.post(() -> {
            // The bookmark button is redrawn only once page analysis is finished. Before that the
            // current page number is not used.
            if (mBinding != null && !mBinding.bookPageView.isAnalyzing()) {
                mViewerTitleFragment.setBookmarkButtonEnabled(true);
                mViewerTitleFragment.redrawBookmarkButton(mBinding.bookPageView.getCurrentPageNumber());
            } else {
                Timber.d("mBinding is null or isAnalyzing...");
            }
        });
    }

    @Override
    public void onProgressChanged(int progress) {
        updateTitlePageNo(progress, true);
    }

    @Override
    public void onStartTracking() {
        // Auto-hide is cancelled while the seek bar is dragged, so the menus stay up.
        removeHandler();
    }

    @Override
    public void onStopTracking(int progress) {
        // Hide timers restart only when dragging stops, and the page jumps just once to the final
        // position.
        resetHandler();
        if (mBinding != null) {
            mBinding.bookPageView.goPageAtNumber(progress, null);
            requestRedrawBookmarkButton();
        }
    }

    // タイトル・スケーラー・メニューを一定時間後に非表示にする
    private void resetHandler() {
        if (mTitleHandler != null) {
            // Title, scaler and menu each hide 4.5 seconds after this call.
            mTitleHandler.postDelayed(() -> titleOff(true), 4500L);
        }
        if (mScalerHandler != null) {
            mScalerHandler.postDelayed(() -> scalerOff(), 4500L);
        }
        if (mMenuHandler != null) {
            mMenuHandler.postDelayed(() -> menuAndBottomSheetOff(true), 4500L);
        }
    }

    private void setPageProgressionDirection() {
        if(mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        mBinding.bookPageView.requestPageProgressionDirection( pageProgressionDirection -> {
            Timber.d("pageProgressionDirection=%s -> %s", getPageProgressionDirection(), pageProgressionDirection);
            // A null result keeps the previous direction. The field is static, so every instance
            // sees the last one set.
            if(pageProgressionDirection != null) {
                sPageProgressionDirection = pageProgressionDirection;
            }
        });
    }

    // コンテンツ情報の方向からページ送り方向を返す
    public PageProgressionDirection getPageProgressionDirectionFromCdb() {
        if(mContentCommonInfo == null) return null;
        // Only the exact lowercase values "rtl" and "ltr" are recognised. Anything else, including
        // null info, returns null.
        if("rtl".equals(mContentCommonInfo.mDirection)) return PageProgressionDirection.RIGHT_TO_LEFT;
        if("ltr".equals(mContentCommonInfo.mDirection)) return PageProgressionDirection.LEFT_TO_RIGHT;
        return null;
    }

    private static PageProgressionDirection sPageProgressionDirection;

    public static PageProgressionDirection getPageProgressionDirection() {
        return sPageProgressionDirection;
    }

    private List<ActiveTutorialDetailKey> mActiveTutorialKeyList;

    // アクティブチュートリアルの表示が必要かどうか
    private boolean mNeedShowActiveTutorial;

    // ViewerMenuFragmentとViewerTitleFragmentの準備が終わったことをViewerActivityへ通知し、表示制御する為のラッチ
    private CountDownLatch mActiveTutorialPrepareLatch;
    // 当該Latchはインスタンスが確定している状態でしか競合したアクセスを行わないが、意図せぬインスタンス変更による競合を未然に防ぐ
    private static final Object ACTIVE_TUTORIAL_LATCH_LOCK = new Object();

    private void showActiveTutorialForViewer() {
        Timber.d("called.");
        // A new single-thread executor runs the blocking wait, so the UI thread is never held by
        // the latch.
        Executors.newSingleThreadExecutor().execute(this::awaitPrepareActiveTutorial);
    }

    private boolean prepareActiveTutorial() {
        Timber.d("called.");
        // No tutorial is prepared while a phone is in landscape.
        if(DeviceUtility.isPhoneAndLandScape(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())){
            Timber.d("isPhoneAndLandScape is true. -> false.");
            return false;
        }

        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);

        boolean isPfAccount = ServiceManager.getInstance().isPFaccount(serviceId);
        Timber.d("isPfAccount=%s", isPfAccount);
        // For a PF account the key list is not rebuilt and keeps its earlier value, which is null
        // on first use. In that case the result depends only on that earlier value.
        if (!isPfAccount) {
                mActiveTutorialKeyList = createActiveTutorialKeyList(isReflow());

                PlanSwitch bookmarkPlanSwitch = BehaviorManager.getPlanSwitchWithKey("bookmark");
                // When the bookmark plan switch is NONE or RO, the bookmark-related tutorial keys
                // are dropped. Which keys are dropped depends on the app type.
                if(bookmarkPlanSwitch == PlanSwitch.NONE || bookmarkPlanSwitch == PlanSwitch.RO) {
                    if (ServiceManager.getInstance().isAppTypeMagazine()) {
                        mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R04_1);
                    } else {
                        mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R01_2);
                        mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R01_3);
                    }
                }

                // Unlike showActiveTutorialForViewer(), this waits on the caller's own thread.
                awaitPrepareActiveTutorial();
        }

        // Returns true only when at least one tutorial key remains after filtering.
        return !CollectionUtility.isEmpty(mActiveTutorialKeyList);
    }

    /**
     * ViewerMenuFragmentとViewerTitleFragmentの準備を待つラッチを初期化して待ち合わせ、
     * 準備が終わればアクティブチュートリアルを表示する。
     */
    private void awaitPrepareActiveTutorial() {
        Timber.d("called.");
        if (CollectionUtility.isEmpty(mActiveTutorialKeyList)) {
            Timber.d("mActiveTutorialKeyList is empty.");
            return;
        }

        if(mViewerTitleFragment == null || mViewerMenuFragment == null) {
            Timber.w("mViewerTitleFragment=%s, mViewerMenuFragment=%s", mViewerTitleFragment, mViewerMenuFragment);
            return;
        }
        // まだ準備できていないViewの数をラッチのカウントとする
        synchronized(ACTIVE_TUTORIAL_LATCH_LOCK){
            // The latch count is the number of readiness flags still false when this runs. It
            // starts at one per tutorial key, then is adjusted per key: a key that waits on no
            // view is subtracted, a key that waits on two views is added once more, and every flag
            // already true is subtracted. For example, keys R00_1, R00_2 and R00_3 with only the
            // close button ready give 3 - 1 + 1 - 1 = 2.
            int latchCount = mActiveTutorialKeyList.size();
            if (ServiceManager.getInstance().isAppTypeMagazine()) {
                if (mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R03_1)) {
                    latchCount--;
                }
                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R03_2)){
                    latchCount++;
                    if (mIsBottomSheetHandleViewPrepared) {
                        latchCount--;
                    }
                    if(mViewerTitleFragment.mIsCloseButtonPrepared){
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R04_1)){
                    latchCount++;
                    if(mViewerTitleFragment.mIsBookmarkButtonPrepared){
                        latchCount--;
                    }
                    if(mViewerMenuFragment.mIsBookmarkListViewPrepared){
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R05_1)){
                    if(mViewerTitleFragment.mIsFreePlanTimerPrepared){
                        latchCount--;
                    }
                }

            } else {
                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R00_1)){
                    latchCount--;
                }
                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R00_2)){
                    latchCount++;
                }

                if (mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R00_2)) {
                    if (this.mViewerTitleFragment.mIsCloseButtonPrepared) {
                        latchCount--;
                    }
                    if (mViewerMenuFragment.mIsGradationViewPrepared) {
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R00_3)){
                    if(mIsBottomSheetHandleViewPrepared){
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R01_1)){
                    if(mViewerMenuFragment.mIsThumbnailViewPrepared){
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R01_2)){
                    if(mViewerTitleFragment.mIsBookmarkButtonPrepared){
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R01_3)){
                    if(mViewerMenuFragment.mIsBookmarkListViewPrepared){
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R01_4)){
                    if(mViewerMenuFragment.mIsScrollViewPrepared){
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R02_1)){
                    if(mViewerMenuFragment.mIsFontSizeViewPrepared){
                        latchCount--;
                    }
                }

                if(mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R02_2)){
                    if(mViewerMenuFragment.mIsSearchViewPrepared){
                        latchCount--;
                    }
                }
            }
            Timber.d("latchCount=%d", latchCount);
            // A negative count makes the CountDownLatch constructor throw
            // IllegalArgumentException, so a key must never be subtracted for more flags than it
            // added. A count of zero lets await() return at once.
            mActiveTutorialPrepareLatch = new CountDownLatch(latchCount);
        }

        // CountDown待ち
        try {
            Timber.d("Await for ActiveTutorial preparation.");
            // This blocks the calling thread until the count reaches zero. Each flag counted above
            // as not ready has to be matched by exactly one countDown() on this latch, or the wait
            // never ends.
            mActiveTutorialPrepareLatch.await();
        } catch (InterruptedException interruptedException) {
            // An interrupt is only logged. The code below still runs and shows the tutorial even
            // though some views may not be ready.
            Timber.w(interruptedException, "InterruptedException occurred.");
        }

        // This part may run on a worker thread after the wait, so timer and tutorial view work is
        // moved to the UI thread.
        runOnUiThread(()->{
            // If a back press is already being handled, the tutorial is not shown over the
            // finishing screens.
            if (mBackPressProcessing.get() == true) {
                Timber.d("Active tutorial are skipped when displayed ViewerFinishedModal.");
                return;
            }

            if(mIsFreePlan && mViewerTitleFragment.isTimerRunning() == false){
                mViewerTitleFragment.showTimer();
            }
            // Posted again so the tutorial starts in a later main-loop message, after showTimer()
            // has returned.
            MainHandler.post(()-> startShowActiveTutorial());
        });
    }

    private void startShowActiveTutorial() {
        Timber.d("called.");

        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);

        boolean isPfAccount = ServiceManager.getInstance().isPFaccount(serviceId);
        Timber.v("isPfAccount=%s", isPfAccount);
        if (!isPfAccount) {
            // The list is rebuilt here rather than reused, so it reflects the account and plan
            // switch at show time. It must be filtered the same way as in prepareActiveTutorial(),
            // or the spotlights would not match the views the latch waited for.
            mActiveTutorialKeyList = createActiveTutorialKeyList(isReflow());

            PlanSwitch bookmarkPlanSwitch = BehaviorManager.getPlanSwitchWithKey("bookmark");
            Timber.v("bookmarkPlanSwitch=%s", bookmarkPlanSwitch);
            if(bookmarkPlanSwitch == PlanSwitch.NONE || bookmarkPlanSwitch == PlanSwitch.RO) {
                if (ServiceManager.getInstance().isAppTypeMagazine()) {
                    mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R04_1);
                } else {
                    mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R01_2);
                    mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R01_3);
                }
            }
            int index = 0;
            SparseArray<Map<String, Object>> spotlightListMapList = new SparseArray<>();
            for(ActiveTutorialDetailKey detailKey : mActiveTutorialKeyList){
                Map<String, Object> map = new HashMap<>();
                ActiveTutorialManager.CreateSpotLightListCallBack callback = createSpotlightListCallBack(detailKey);
                map.put("key", detailKey);
                map.put("spotlight", callback);
                if (detailKey == ActiveTutorialDetailKey.R05_1) {
                    map.put("next_item", "next_item_exist");
                }
                // Spotlight keys are 1-based and follow list order. Three tutorial keys are stored
                // under 1, 2 and 3.
                spotlightListMapList.put(index + 1, map);
                index++;
            }

            // Menus and title are opened only when there is at least one spotlight to point at.
            if(spotlightListMapList.size() > 0) {
                menuAndBottomSheetAndTitleOn();
            }
            ActiveTutorialManager.getInstance().setActiveTutorialFinishListener(()->{

                // When the tutorial finishes, a free plan user whose timer is not yet running
                // starts the timer behind a loading indicator, unless a back press is in progress.
                // Otherwise the menus and title are hidden, except on a phone in landscape.
                this.mNeedShowActiveTutorial = false;
                if(mIsFreePlan && mViewerTitleFragment.isTimerRunning() == false && mBackPressProcessing.get() == false){
                    ProgressDialogManager progressDialogManager = new ProgressDialogManager("#99000000");
                    progressDialogManager.startLoadingIndicator();
                    mViewerTitleFragment.startTimer(mIsRelaunchViewer, ()->{
                        // The indicator is stopped through the main handler, because the timer
                        // callback may arrive on another thread.
                        MainHandler.post(()->progressDialogManager.stopLoadingIndicator());
                    });
                } else {
                    if(DeviceUtility.isPhoneAndLandScape(ActivityLifecycleUtility.getInstance().getCurrentTopActivity()) == false) {
                        menuAndBottomSheetAndTitleOff();
                    }
                }
            });
            ActiveTutorialManager.getInstance().showActiveTutorial(this, ActiveTutorialType.VIEWER, spotlightListMapList);
        }
    }

}
