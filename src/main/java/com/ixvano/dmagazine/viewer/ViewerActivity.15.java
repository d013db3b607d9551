package com.ixvano.dmagazine.viewer;

import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import com.talbeza.bookreader.container.ContentScrollDirection;
import com.talbeza.bookreader.container.EpubPublication;
import com.talbeza.bookreader.container.OcfAbstractContainer;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialDetailKey;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialKey;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialType;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class ViewerActivity extends BaseCompatActivity implements
        ViewerTitleFragment.ViewerTitleCallbacks,
        ViewerMenuFragment.ViewerCallbacks,
        ViewerFontSizeSettingFragment.OnFragmentInteractionListener,
        ViewerSettingMenuFragment.OnFragmentInteractionListener,
        ViewerIllustrationZoomView.Listener,
        ViewerMenuFragment.PageSeekBarTrackingListener,
        ViewerTextSearchView.OnFragmentInteractionListener,
        ViewerScalerFragment.OnFragmentInteractionListener,
        ViewerLeftScalerFragment.OnFragmentInteractionListener,
        ViewerContentsFragment.ViewerContentsCallbacks,
        ViewerBookmarkFragment.ViewerBookmarkCallbacks,
        MagazineIntroductionFragment.OnFragmentInteractionListener,
        BwPageView.BwPageViewCallbacks,
        ViewerStartingFragment.Listener,
        ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
        ContentEventListener, AppLockEventListener {

    boolean mIsClipping = false;

    private ViewerTitleFragment mViewerTitleFragment;
    private ViewerMenuFragment mViewerMenuFragment;
    private ViewerBookmarkFragment mViewerBookmarkFragment;
    private ViewerContentsFragment mViewerContentsFragment;
    private ViewerSettingMenuFragment mViewerSettingMenuFragment;

    ActivityViewerBinding mBinding;

    Product mProduct = null;

    private CountDownLatch mActiveTutorialPrepareLatch;
    private static final Object ACTIVE_TUTORIAL_LATCH_LOCK = new Object();

    // contentScrollDirection保持フィールド
    private ContentScrollDirection mContentScrollDirection = null;

    private OcfAbstractContainer mOcfAbstractContainer;

    private boolean mIsFreePlan = false;

    // チケット使用成功時のコールバック
    interface UseTicketCallback {
        void onUseSucceeded(Date serverDatetime);
    }
    
    // アクティブチュートリアルの表示キーリスト作成処理
    private List<ActiveTutorialDetailKey> createActiveTutorialKeyList(boolean isReflow) {
        // Keys are appended group by group in display order, and each group is gated by its own
        // shown flag. Magazine apps get R03, R04, then R05 (free plan only). Others get R00, then
        // R02 for reflow or R01 for fixed layout. The list is empty once every group has been
        // shown.
        Timber.d("called. isReflow=%s", isReflow);
        List<ActiveTutorialDetailKey> detailKeys = new ArrayList<>();
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            if (!ActiveTutorialManager.isShownActiveTutorial(ActiveTutorialType.VIEWER, ActiveTutorialKey.R03)) {
                detailKeys.addAll(Arrays.asList(
                        ActiveTutorialDetailKey.R03_1,
                        ActiveTutorialDetailKey.R03_2
                ));
            }
            if (!ActiveTutorialManager.isShownActiveTutorial(ActiveTutorialType.VIEWER, ActiveTutorialKey.R04)) {
                detailKeys.addAll(Collections.singletonList(ActiveTutorialDetailKey.R04_1));
            }
            // R05 is offered only on the free plan. A free-plan user who upgrades before seeing it
            // never gets it from this list.
            if (mIsFreePlan && !ActiveTutorialManager.isShownActiveTutorial(ActiveTutorialType.VIEWER, ActiveTutorialKey.R05)) {
                // フリープラン用
                detailKeys.addAll(Collections.singletonList(ActiveTutorialDetailKey.R05_1));
            }
        }
        else {
            if (!ActiveTutorialManager.isShownActiveTutorial(ActiveTutorialType.VIEWER, ActiveTutorialKey.R00)) {
                detailKeys.addAll(Arrays.asList(
                        ActiveTutorialDetailKey.R00_1,
                        ActiveTutorialDetailKey.R00_2,
                        ActiveTutorialDetailKey.R00_3
                ));
            }
            if (isReflow) {
                if (!ActiveTutorialManager.isShownActiveTutorial(ActiveTutorialType.VIEWER, ActiveTutorialKey.R02)) {
                    // リフロー用
                    detailKeys.addAll(Arrays.asList(
                            ActiveTutorialDetailKey.R02_1,
                            ActiveTutorialDetailKey.R02_2
                    ));
                }
            }
            else {
                if (!ActiveTutorialManager.isShownActiveTutorial(ActiveTutorialType.VIEWER, ActiveTutorialKey.R01)) {
                    // 固定用
                    detailKeys.addAll(Arrays.asList(
                            ActiveTutorialDetailKey.R01_1,
                            ActiveTutorialDetailKey.R01_2,
                            ActiveTutorialDetailKey.R01_3,
                            ActiveTutorialDetailKey.R01_4
                    ));
                }
            }
        }
        Timber.d("return %s", detailKeys);
        return detailKeys;
    }

    // アクティブチュートリアルを表示にて使用するスポットライト用座標作成コールバックインスタンス作成
    private ActiveTutorialManager.CreateSpotLightListCallBack createSpotlightListCallBack(ActiveTutorialDetailKey detailKey) {
        // Defers measuring until the tutorial manager invokes the callback, so the rects reflect
        // the layout at display time rather than when the callback was built.
        return () -> createSpotlightList(detailKey);
    }

    // アクティブチュートリアルを表示のスポットライト用座標作成処理
    private List<Rect> createSpotlightList(ActiveTutorialDetailKey nextKey) {
        // Returns null when no spotlight applies: for R03_1, for any key not listed here, and for
        // the single-rect keys when their binding or view rect is missing. The multi-rect keys
        // (R00_2, R03_2, R04_1, R05_1) always return a list, which is empty if none of their views
        // can be measured.
        Timber.d("called. key=%s", nextKey);
        List<Rect> spotlightDestinationRectList = null;
        if (nextKey == ActiveTutorialDetailKey.R00_2) {
            // {Ｘボタン,表示メニュー}
            spotlightDestinationRectList = new ArrayList<>();

            // Ｘボタン
            if (mViewerTitleFragment.mBinding != null) {
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerTitleFragment.mBinding.layoutViewerTitleClose);
                if (viewRect != null) {
                    // Grows the button rect outward by SPOTLIGHT_PADDING, rounding left/top down
                    // and right/bottom up so truncation to int never shrinks the hole. With a
                    // padding of 4.5, left 100 becomes 95 and right 200 becomes 205.
                    viewRect.left = (int) Math.floor(viewRect.left - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.top = (int) Math.floor(viewRect.top - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.right = (int) Math.ceil(viewRect.right + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.bottom = (int) Math.ceil(viewRect.bottom + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    spotlightDestinationRectList.add(viewRect);
                }
            }

            // Each view is measured independently. If the title binding is missing, the menu rect
            // can still be added on its own.
            if (mViewerMenuFragment.mBinding != null) {
                // 表示メニュー
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.fragmentViewerMenuGradation);
                if (viewRect != null) {
                    // The menu area is shrunk inward by SPOTLIGHT_FRAME_WIDTH rather than padded,
                    // so the spotlight frame lies inside the menu's own bounds.
                    viewRect.left = (int) Math.floor(viewRect.left + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    viewRect.top = (int) Math.floor(viewRect.top + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    viewRect.right = (int) Math.ceil(viewRect.right - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    viewRect.bottom = (int) Math.ceil(viewRect.bottom - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    spotlightDestinationRectList.add(viewRect);
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R00_3) {
            ActivityViewerBinding binding = mBinding;
            if (binding != null) {
                Rect viewRect = ActiveTutorialManager.getViewRect(binding.bottomSheetHandleLayout);
                if (viewRect != null) {
                    // Only the vertical edges are inset, so the spotlight spans the handle
                    // layout's full width.
                    viewRect.top = (int) Math.floor(viewRect.top + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    viewRect.bottom = (int) Math.ceil(viewRect.bottom - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    spotlightDestinationRectList = new ArrayList<>(Collections.singletonList(viewRect));
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R02_1) {
            if (mViewerMenuFragment.mBinding != null) {
                // リフローモードボタン
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.viewFragmentViewer2Reflow);
                if (viewRect != null) {
                    spotlightDestinationRectList = new ArrayList<>(Collections.singletonList(viewRect));
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R02_2) {
            if (mViewerMenuFragment.mBinding != null) {
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.viewFragmentViewer4Reflow);
                if (viewRect != null) {
                    spotlightDestinationRectList = new ArrayList<>(Collections.singletonList(viewRect));
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R01_1) {
            if (mViewerMenuFragment.mBinding != null) {
                // 固定モードボタン
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.viewFragmentViewer2Fixed);
                if (viewRect != null) {
                    spotlightDestinationRectList = new ArrayList<>(Collections.singletonList(viewRect));
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R01_2) {
            if (mViewerTitleFragment.mBinding != null) {
                // タイトルフラグメントのしおりボタン
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerTitleFragment.mBinding.toggleFragmentViewerTitleBookmark);
                if (viewRect != null) {
                    viewRect.left = (int) Math.floor(viewRect.left - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.top = (int) Math.floor(viewRect.top - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.right = (int) Math.ceil(viewRect.right + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.bottom = (int) Math.ceil(viewRect.bottom + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    spotlightDestinationRectList = new ArrayList<>(Collections.singletonList(viewRect));
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R01_3) {
            if (mViewerMenuFragment.mBinding != null) {
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.viewFragmentViewer3);
                if (viewRect != null) {
                    spotlightDestinationRectList = new ArrayList<>(Collections.singletonList(viewRect));
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R01_4) {
            if (mViewerMenuFragment.mBinding != null) {
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.viewFragmentViewer4Fixed);
                if (viewRect != null) {
                    spotlightDestinationRectList = new ArrayList<>(Collections.singletonList(viewRect));
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R03_1) {
            // スポットライトなし
            spotlightDestinationRectList = null;
        }
        else if (nextKey == ActiveTutorialDetailKey.R03_2) {
            // {Ｘボタン,表示メニュー}
            spotlightDestinationRectList = new ArrayList<>();

            // Ｘボタン
            if (mViewerTitleFragment.mBinding != null) {
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerTitleFragment.mBinding.layoutViewerTitleClose);
                if (viewRect != null) {
                    viewRect.left = (int) Math.floor(viewRect.left - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.top = (int) Math.floor(viewRect.top - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.right = (int) Math.ceil(viewRect.right + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.bottom = (int) Math.ceil(viewRect.bottom + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    spotlightDestinationRectList.add(viewRect);
                }
            }

            if (mViewerMenuFragment.mBinding != null) {
                // 表示メニュー（下端は下部スペースまで）
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.fragmentViewerMenuGradation);
                Rect spaceRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.bottomSpace);
                if (viewRect != null && spaceRect != null) {
                    viewRect.left = (int) Math.floor(viewRect.left + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    viewRect.top = (int) Math.floor(viewRect.top + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    viewRect.right = (int) Math.ceil(viewRect.right - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    // The bottom edge comes from bottomSpace, not from the gradation view, so the
                    // spotlight reaches down to the bottom space. The rect is added only when both
                    // views can be measured.
                    viewRect.bottom = (int) Math.ceil(spaceRect.bottom - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
                    spotlightDestinationRectList.add(viewRect);
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R04_1) {
            // {しおりボタン,viewFragmentViewer3}
            spotlightDestinationRectList = new ArrayList<>();

            if (mViewerTitleFragment.mBinding != null) {
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerTitleFragment.mBinding.toggleFragmentViewerTitleBookmark);
                if (viewRect != null) {
                    viewRect.left = (int) Math.floor(viewRect.left - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.top = (int) Math.floor(viewRect.top - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.right = (int) Math.ceil(viewRect.right + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.bottom = (int) Math.ceil(viewRect.bottom + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    spotlightDestinationRectList.add(viewRect);
                }
            }

            if (mViewerMenuFragment.mBinding != null) {
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.viewFragmentViewer3);
                if (viewRect != null) {
                    viewRect.left = (int) Math.floor(viewRect.left - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.top = (int) Math.floor(viewRect.top - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.right = (int) Math.ceil(viewRect.right + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    viewRect.bottom = (int) Math.ceil(viewRect.bottom + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    spotlightDestinationRectList.add(viewRect);
                }
            }
        }
        else if (nextKey == ActiveTutorialDetailKey.R05_1) {
            // タイマー表示とタイマーアイコンを囲む領域
            spotlightDestinationRectList = new ArrayList<>();

            if (mViewerTitleFragment.mBinding != null) {
                Rect timeRect = ActiveTutorialManager.getViewRect(mViewerTitleFragment.mBinding.freePlanTimer);
                Rect modeRect = ActiveTutorialManager.getViewRect(mViewerTitleFragment.mBinding.icoTimer);
                // If either view cannot be measured, the list stays empty and no spotlight is
                // drawn for R05_1.
                if (timeRect != null && modeRect != null) {
                    // Builds one rect covering the timer icon and the timer text. Left comes from
                    // the icon and right from the text, and top/bottom take the outer edges of the
                    // two. The result is written into timeRect. It assumes the icon sits left of
                    // the text.
                    timeRect.left = (int) Math.floor(modeRect.left - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    timeRect.top = (int) Math.floor(Math.min(timeRect.top, modeRect.top) - ActiveTutorialManager.SPOTLIGHT_PADDING);
                    timeRect.right = (int) Math.ceil(timeRect.right + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    timeRect.bottom = (int) Math.ceil(Math.max(timeRect.bottom, modeRect.bottom) + ActiveTutorialManager.SPOTLIGHT_PADDING);
                    spotlightDestinationRectList.add(timeRect);
                }
            }
        }
        Timber.d("return %s", spotlightDestinationRectList);
        return spotlightDestinationRectList;
    }

    public void updateContentScrollDirection() {
        // Keeps the previous direction when the container or publication is not available yet.
        // Until the first successful update, getContentScrollDirection returns null.
        OcfAbstractContainer container = mOcfAbstractContainer;
        if (container != null) {
            EpubPublication epubPublication = container.getPublication();
            if (epubPublication != null) {
                mContentScrollDirection = epubPublication.getContentScrollDirection();
            }
        }
    }

    public ContentScrollDirection getContentScrollDirection() {
        return mContentScrollDirection;
    }

    private boolean mNeedShowActiveTutorial;

    public void setReflowContentsAdapter() {

    }

    // 削除キャッシュ更新実行サービス
    private ExecutorService mDeleteCacheExecutorService = Executors.newSingleThreadExecutor();

    /**
     * @param isAdd true:削除キャッシュテーブルにProductを追加する場合 / false:テーブルからProductを除外する場合
     */
    private void updateDeleteCacheDb(boolean isAdd) {
        if (mProduct == null) {
            Timber.d("mProduct is null.");
            return;
        }
        // Only non-cache accounts keep a delete-cache table. Clipping views never touch it.
        if (!mIsClipping && ServiceManager.getInstance().isNonCacheAccount()) {
            // The queued task works on the clone taken here, so later reassignment of mProduct
            // does not change what gets added or cleared. The single-thread executor runs add and
            // clear requests in the order they were submitted.
            Product cloneProduct = mProduct.clone();
            mDeleteCacheExecutorService.execute(() -> {
                Timber.d("update isAdd=%b, cloneProduct=%s", isAdd, cloneProduct);
                if (isAdd) {
                    ContentManager.addDeleteCacheList(Collections.singletonList(cloneProduct));
                }
                else {
                    ContentManager.clearDeleteCacheList(new HashSet<>(Collections.singletonList(cloneProduct)));
                }
            });
        }
    }

    /**
     * ビューアー上に目次、しおり、設定のいずれかのフラグメントが表示されているかを判定する
     * @return 1つでも表示されていればtrue
     */
    private boolean isFragmentOnViewer() {
        // A non-null field counts as shown. The result depends on these fields being cleared when
        // their fragments close.
        return mViewerBookmarkFragment != null
                || mViewerContentsFragment != null
                || mViewerSettingMenuFragment != null;
    }

    /**
     * アクティブチュートリアルが表示されていない場合を判定する
     * @return true アクティブチュートリアルが表示されていない
     */
    private boolean isNoActiveTutorial() {
        // True only when no tutorial is on screen and none is waiting to be shown.
        return !ActiveTutorialManager.getInstance().isActiveTutorialShowing()
                && !mNeedShowActiveTutorial;
    }

    /**
     * アクティブチュートリアルを表示を考慮して準備完了状態を更新する
     */
    private void updateActiveTutorialPrepareLatch() {
        // The lock keeps a concurrent replacement of mActiveTutorialPrepareLatch from racing with
        // this countdown. A null latch means nothing is waiting, and extra countdowns past zero
        // have no effect.
        synchronized (ACTIVE_TUTORIAL_LATCH_LOCK) {
            CountDownLatch latch = mActiveTutorialPrepareLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /**
     * 閲覧ログの共通パラメータプレフィックスを格納する。<br/>
     */
    private String mReadingLogPrefixComParams;

    protected String getReadingLogPrefixComParams(AccountType type) {
        // 未格納の場合に格納
        if (TextUtils.isEmpty(mReadingLogPrefixComParams)) {
            mReadingLogPrefixComParams = LogGenerate.getReadingLogPrefixComParams(type, BehaviorManager.getTemporaryPlan());
        }

        return mReadingLogPrefixComParams;
    }

    /**
     * 一時サービスプランID。<br/>
     */
    private String mTmpServicePlanId;

    protected String getTmpServicePlanId() {
        return mTmpServicePlanId;
    }

    /**
     * アプリのロックイベント
     *
     * @see AppLockEventListener#onAppLocked(int)
     */
    @Override
    public void onAppLocked(int lockKind) {
        Timber.d("onAppLocked appLock=%s", lockKind);
        // lockKind is only logged. The branch depends on the current AppLockManager state. On
        // lock, PAUSE is recorded before APP_LOCK_STOP, so the reading session is paused before it
        // is stopped.
        if (AppLockManager.isAppLock()) {
            // アプリケーションロック
            ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.PAUSE);
            ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.APP_LOCK_STOP);
        }
        else {
            // アプリケーションロック解除
            ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.APP_LOCK_RESTART);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFontSizeCloseButtonSelected() {

    }

    @Override
    public void onHolderItemSelected(int index, int itemIndex) {

    }

    @Override
    public void onSettingMenuPageTapAreaProgressMoved(float progress) {

    }

    @Override
    public boolean onViewTouched(int status) {
        return false;
    }

    @Override
    public void onContentFileDeleted(Product product, StorageType storageType) {

    }

    @Override
    public void onCoverFileDeleted(Product product) {

    }

    private boolean mIsStartingFragmentShown = false;

    public boolean isStartingFragmentShown() {
        return mIsStartingFragmentShown;
    }

    private enum ThumbnailScaling {
        SWIPE,
        TAP
    }

    /**
     * Tracks the extent of one swipe along a single axis. mUpYLeftX holds the smallest value seen
     * and mDownYRightX the largest.
     */
    private class SwipeCoordinate {
        float mUpYLeftX = 0;
        float mDownYRightX = 0;

        float mStarting = 0;
        Direction mDirection = null;

        void setStarting(float starting) {
            // Resets both extremes to the start point, so a new swipe never inherits the range of
            // the previous one.
            mUpYLeftX = starting;
            mDownYRightX = starting;

            mStarting = starting;
        }

        /**
         *
         * @param value Xマイナスが左方向
         */
        void setMinMax(float value) {
            // Widens the range only, and never narrows it. Starting at 100, the values 80 and then
            // 130 leave mUpYLeftX = 80 and mDownYRightX = 130.
            if (value < mUpYLeftX) {
                mUpYLeftX = value;
            }

            if (value > mDownYRightX) {
                mDownYRightX = value;
            }
        }

        @Override
        public String toString() {
            // Debug string only. The leading comma after the brace is part of the output.
            return "{" +
                    ", mUpYLeftX=" + mUpYLeftX +
                    ", mDownYRightX=" + mDownYRightX +
                    ", mStarting=" + mStarting +
                    ", mDirection=" + mDirection +
                    '}';
        }

    } // class SwipeCoordinate

    private enum Direction {
        DIRECTION_UP,
        DIRECTION_DOWN
    }

    private enum SwipeCell {
        THUMBNAIL,
        HEADER_MARGIN,
        FOOTER_MARGIN,
    } // SwipeCell

    private class MenuResizeAnime {
        private boolean mIsRunning = false;
        private float mSwipeX = 0f;

        private boolean isRunning() {
            return mIsRunning;
        }
        private void setRunning(boolean isRunning) {
            mIsRunning = isRunning;
        }

        private void setSwipeX(float swipeX) {
            mSwipeX = swipeX;
        }
        private float getSwipeX() {
            return mSwipeX;
        }

    }

    /**
     * サムネイルリストの作成種別
     */
    private enum CreateListMenuType {
        None, CreateHalfList, CreateNormalList
    }

    /** リンク情報 */
    static class ClickableInfo {
        /** 閲覧ブラウザ種別 */
        String mBrowserType;
        /** リンクURL */
        String mClickedUrl;

        /**
         * コンストラクタ
         * @param clickedUrl URLタグ内URL
         * @param browserType ブラウザ種別
         */
        ClickableInfo(String clickedUrl, String browserType) {
            mClickedUrl = clickedUrl;
            // browserType must not be null, because a switch on a null String throws
            // NullPointerException. "i" maps to "c" (internal browser), "e" maps to "h" (external
            // browser), and anything else becomes an empty string.
            switch (browserType) {
                case "i":
                    mBrowserType = "c"; // 内部ブラウザ
                    break;
                case "e":
                    mBrowserType = "h"; // 外部ブラウザ
                    break;
                default:
                    mBrowserType = "";
                    break;
            }
        }
    }

}
