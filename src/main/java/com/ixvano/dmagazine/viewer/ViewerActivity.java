package com.ixvano.dmagazine.viewer;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.talbeza.bookreader.PageChangeListener;
import com.talbeza.bookreader.container.ContentScrollDirection;
import com.talbeza.bookreader.container.OcfAbstractContainer;
import com.talbeza.bookreader.container.PageProgressionDirection;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialDetailKey;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.authentication.SyncAccountManager;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.recommend.ReadingPageInfoHolder;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.visiting.VisitingManager;
import jp.ixrivo.app.common.window.dialog.CommonProgressDialogFragment;
import jp.ixrivo.app.core.content.content.ContentEventHandler;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.PageOrderInfo;
import jp.ixrivo.app.core.content.metadata.MediaType;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.applock.AppLockEventHandler;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class ViewerActivity extends BaseCompatActivity
        implements ViewerTitleFragment.ViewerTitleCallbacks,
        ViewerMenuFragment.ViewerCallbacks,
        ViewerFontSizeSettingFragment.OnFragmentInteractionListener,
        ViewerSettingMenuFragment.OnFragmentInteractionListener,
        ViewerIllustrationZoomView.Listener,
        ViewerMenuFragment.PageSeekBarTrackingListener,
        ViewerTextSearchView.OnFragmentInteractionListener,
        ViewerScalerFragment.OnFragmentInteractionListener,
        ViewerLeftScalerFragment.OnFragmentInteractionListener,
        ViewerContentsFragment.ViewerContentsCallbacks,
        ViewerBookmarkFragment.ViewerBookmarkCallbacks, MagazineIntroductionFragment.OnFragmentInteractionListener,
        BwPageView.BwPageViewCallbacks, ViewerStartingFragment.Listener, ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
        ContentEventListener, AppLockEventListener {
    private static final String TAG_CONTENTS_FRAGMENT = "Contents";
    private static final String TAG_BOOKMARK_FRAGMENT = "Bookmark";
    private static final String TAG_VIEWER_SETTING_MENU_FRAGMENT = "ViewerSettingMenu";
    public static final String EXPIRED_DIALOG_TAG = "EXPIRED_DIALOG_TAG";
    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes, which still fits in an int before it is widened to
     * long.
     */
    static final long EMPTY_CAPACITY_SIZE = 1024 * 1024 * 100;  // 100MB

    private static final String SPINE_INDEX_FORMAT = "spine-index:%d";

    static final float MAGNIFICATION = 0.7f;
    static final float MAX_MOVE = 100f;

    static final String EXTRA_LIST_ID = "List-ID";
    static final String EXTRA_IS_SKIP_VALIDATE = "isSkipValidate";
    static final String EXTRA_NEED_IMPLICIT_BOOKMARK = "needImplicitBookmark";
    static final String EXTRA_IS_CLIPPING = "IsClipping";
    static final String EXTRA_IS_FREE_PLAN = "isFreePlan";
    static final String EXTRA_IS_RELAUNCH_VIEWER = "isRelaunchViewer";
    private static final long MENU_FADE_OUT = 4500;
    private static final long TITLE_FADE_OUT = 4500;
    private static final long SCALER_FADE_OUT = 4500;
    private static final long BOTTOM_SHEET_FADE_OUT = 4500;
    private static final long COVER_IMAGE_FADE_OUT = 1000;
    private static final long CLICKABLE_MAP_FADE_IN = 1000;
    private static final long CLICKABLE_MAP_FADE_OUT = 1000;
    private static final long CLICKABLE_MAP_FADE_DELAY = 2000;
    private static final float CLICKABLE_MAP_ALPHA = 0.8f;
    private static final int PAGE_NUMBER_LENGTH = 12;
    static final int ANIMATION_TIME = 300;
    static final String EPUB_NAVIGATION_LIST_TYPE = "toc";
    // ReFlowでのズーム率の最大値
    private static final float REFLOW_MAX_CLAMPED_SCALE = 1.0F;
    private static final int MAX_CLAMPED_SCALE_MINIMUM = 1;
    private static final Object ACTIVE_TUTORIAL_LATCH_LOCK = new Object();
    private static boolean sIsShowingAlert = false;
    private static PageProgressionDirection sPageProgressionDirection = null;
    private static TaskManager<Boolean> sOnPageChangedRunnable = new TaskManager<>("OnPageChangedRunnable", new TaskManager.SinglePendingPolicy());

    public static final String EXTRA_PRODUCT = "Product";

    boolean mIsClipping = false;
    ServiceManager.EpubType mEpubType;
    private boolean mIsBackgroundDownloadOn = false;
    MediaType mMediaType = MediaType.MAGAZINE;

    private String mPreviewId = null;
    Product mProduct = null;
    // EPUBデータキャッシュ用のキャッシュマップ
    private Map<String, byte[]> mCacheMap = null;
    // 雑誌イントロダクション用Product
    Product mProductForIntroduction = null;
    String mSourceListId = null;
    // アクティブチュートリアル詳細の情報を格納
    private List<ActiveTutorialDetailKey> mActiveTutorialKeyList;
    // アクティブチュートリアル詳細の表示からの情報取得を制御するラチ
    private CountDownLatch mActiveTutorialPrepareLatch;
    private boolean mNeedShowActiveTutorial;

    ContentInfo mContentCommonInfo;
    ContentInfo mContentInfo;
    CmsImprovedContentInfo mImprovedContentInfo;
    private String mTmpServicePlanId;
    private String mReadingLogPrefixComParams;
    private int mOpenBookPageOrder;
    private Set<String> mPrefetchedSet;
    private boolean mIsStartSearch;
    private String mPreviousSearchText;
    private Point mLeftPageTapArea;
    private Point mRightPageTapArea;

    private ViewerPrepareManager mViewerPrepareManager;
    private ViewerStartingFragment mStartingFragment;
    private ViewerTitleFragment mViewerTitleFragment;
    private ViewerMenuFragment mViewerMenuFragment;
    private ViewerScalerFragment mViewerScalerFragment;
    private ViewerLeftScalerFragment mViewerLeftScalerFragment;
    private ViewerContentsFragment mViewerContentsFragment;
    private ViewerBookmarkFragment mViewerBookmarkFragment;
    private ViewerFontSizeSettingFragment mViewerFontSizeSettingFragment;
    private ViewerSettingMenuFragment mViewerSettingMenuFragment;
    private ViewerThumbnailChangeFragment mViewerThumbnailChangeFragment;

    private boolean mIsSkipValidate = false;
    StorageType mStorageType = StorageType.INTERNAL;
    private boolean mIsResume = false;
    private boolean mIsPause = false;
    private boolean mNeedImplicitBookmark = false;
    private ReadingInfoManager mReadingInfoManager = new ReadingInfoManager();
    boolean mIsCountUpDurationStopping = false;
    boolean mIsAppLockDurationStopping = false;
    private boolean mIsStartingFragmentShown = false;
    private boolean mIsFirstPageMoved = false;

    private PageChangeListener.PageChangeEvent mPageChangeEvent;
    private Handler mOnPageChangedHandler;

    private int mBrightnessProgress = 50;

    // ページタップ位置のprogress値
    private int mPageTapAreaProgress = 50;

    private boolean mIsScaling = false;
    private float _scaleProgress = 0;
    private PointF _scalePoint = new PointF();
    private float _scaleAddSize = 0.1f;

    private boolean mIsDestroyed = false;

    private HandlerThread mHandlerThread = null;
    private Handler mScalerHandler;
    private Handler mTitleHandler;
    private Handler mMenuHandler;

    private volatile boolean mIsExpired = false; // *EPUBの有効期限が切れたか否か

    private boolean mClosedByUser = false;

    private final MenuResizeAnime mResizeAnime = new MenuResizeAnime();

    private int mFocusThumbnailPage = -1;

    private SwipeCoordinate mPointX = null;
    private SwipeCoordinate mPointY = null;
    private boolean mEventSkip = false;
    private ConcurrentHashMap<String, ImageView> mLinkAreaHighlightViewList = new ConcurrentHashMap<>();

    private final Handler mBottomSheetHandler = new Handler(Looper.getMainLooper());

    private OcfAbstractContainer mOcfAbstractContainer;
    private SparseArray<ArticleNoInfo>  mArticleNoInfoMap;
    private ArrayList<RecyclerAdapterThumbnail.Item> _thumbnailList;
    private volatile RecyclerAdapterThumbnail _thumbnailRecyclerAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Tracks one swipe axis: the starting coordinate and the smallest and largest values seen
     * since then.
     */
    private class SwipeCoordinate {
        float mUpYLeftX = 0;
        float mDownYRightX = 0;
        float mStarting = 0;
        Direction mDirection = null;

        /**
         * Both extremes are reset to the start, so a new swipe never carries bounds over from the
         * previous one.
         */
        void setStarting(float starting) {
            this.mStarting = starting;
            this.mUpYLeftX = starting;
            this.mDownYRightX = starting;
        }

        /**
         * Only widens the range. For example, start 100 and then moves to 80 and 130 give
         * mUpYLeftX 80 and mDownYRightX 130.
         */
        void setMinMax(float x) {
            if (x < this.mUpYLeftX) {
                this.mUpYLeftX = x;
            }

            if (x > this.mDownYRightX) {
                this.mDownYRightX = x;
            }
        }

        @Override
        public String toString() {
            return "{" +
                    ", mUpYLeftX=" + mUpYLeftX +
                    ", mDownYRightX=" + mDownYRightX +
                    ", mStarting=" + mStarting +
                    ", mDirection=" + mDirection +
                    '}';
        }
    }

    private class MenuResizeAnime {
        private boolean mIsRunning;
        private float mSwipeX;

        MenuResizeAnime() {
            this.mIsRunning = false;
            this.mSwipeX = 0;
        }
        private boolean isRunning() {
            return mIsRunning;
        }
        private void setRunning(boolean running) {
            this.mIsRunning = running;
        }
        private void setSwipeX(float x) {
            this.mSwipeX = x;
        }
        private float getSwipeX() {
            return mSwipeX;
        }
    }
    private SparseArray<PageOrderInfo> mPageOrderInfoMap;
    private boolean mIsJustAnalysisFinished = false;
    private ReadingPageInfoHolder mReadingPageInfoHolder;
    private boolean mIsOnPageChangedCalled = false;
    public boolean mIsAnalysisFinished = false;
    private boolean mIsError = false;
    int mPageNo = 0;
    boolean mIsLastPage = false;
    boolean mIsFirstPage = false;
    boolean mIsForegroundTransition = false;

    private boolean mIsPendingUpdateTitlePageNo;

    public BottomSheetBehavior<ViewGroup> mBottomSheetBehavior;
    private int mBottomSheetOldState;
    private int mBottomSheetOldStopState;
    private MagazineIntroductionFragment mBottomSheetIntroductionFragment;
    private boolean mIsBottomSheetHandleViewPrepared;
    private boolean mIsShowToc = false;

    // EPUB ViewerActivity内で使用するバインディング
    ActivityViewerBinding mBinding;

    private boolean mIsCallVisitingManager = true;
    private ContentScrollDirection mContentScrollDirection = null;
    private boolean mIsReflow = false;
    private CommonProgressDialogFragment mCommonProgressDialogFragment;
    private int mBottomSheetOldStateForAnalytics = BottomSheetBehavior.STATE_COLLAPSED;
    private boolean mIsAnalysis = false;

    private boolean mIsFreePlan = false;
    private boolean mIsRelaunchViewer = false;
    private Date mFreePlanStartDate = null;
    // BackPressCallback実行中の状態を保持するフラグ
    private AtomicBoolean mBackPressProcessing = new AtomicBoolean(false);

    /**
     * Each of these is a single-thread executor, so tasks sent to the same one run in the order
     * they were submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private ExecutorService mThumbnailExecutorService = Executors.newSingleThreadExecutor();
    private ExecutorService mLastPageInfoExecutorService = Executors.newSingleThreadExecutor();
    private ExecutorService mDeleteCacheExecutorService = Executors.newSingleThreadExecutor();
    private ExecutorService mActiveViewerService = Executors.newSingleThreadExecutor();

    /** Callback of OnBackPressedDispatcher. */
    private OnBackPressedCallback mBackButtonCallback;
    final int right = 1;
    final int left = 2;
    int scrollBasePageNumber = 0;

    /**
     * Tapping the panel top cycles COLLAPSED to HALF_EXPANDED to EXPANDED and back to COLLAPSED.
     * Taps while dragging, settling or hidden do nothing.
     */
    private void onClickPanelTopLayout() {
        int state = mBottomSheetBehavior.getState();
        Timber.d("current state = %d", state);

        switch (state) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
        }
    }
    /**
     * 初期化処理
     */
    private void initialize()
    {
        Timber.v("start");
        // initialize may run more than once. The previous looper is quit, so messages still queued
        // on the old mOnPageChangedHandler are dropped.
        if (mHandlerThread == null)
        {
            mHandlerThread = new HandlerThread("ViewerHandlerThread");
        } else {
            mHandlerThread.quit();
            // 終了したスレッドは再開できないため作り直す
            mHandlerThread = new HandlerThread("ViewerHandlerThread");
        }
        // start must come before getLooper, which returns null for a thread that is not alive.
        mHandlerThread.start();
        mOnPageChangedHandler = new Handler(mHandlerThread.getLooper());

        // Activity起動時の必要なパラメータを取得・設定する
        Intent intent = getIntent();
        mIsSkipValidate = intent.getBooleanExtra(EXTRA_IS_SKIP_VALIDATE, false);
        mNeedImplicitBookmark = intent.getBooleanExtra(EXTRA_NEED_IMPLICIT_BOOKMARK, false);

        mIsError = false;

        // mProduct must already be set, because every lookup below and the listener registration
        // are keyed on it.
        mEpubType = DownloadUtility.getAvailableEpubType(mProduct);

        mMediaType = ContentUtility.getMediaType(mProduct);

        mStorageType = ContentUtility.getAvailableOrPreferredStorageType(mProduct);
        mIsBackgroundDownloadOn = convertIsBackGroundDlToBool(DownloadUtility.getBackgroundDownloadParam());

        ContentEventHandler.getInstance().registerListener(this, mProduct);
        AppLockEventHandler.getInstance().registerListener(this);

        mTmpServicePlanId = ServiceManager.getInstance().getServicePlanId(SyncAccountManager.getAccountType(mProduct));

        // クリッピングでない場合のみ、遷移元リストIDを設定する
        if (!mIsClipping) {
            mSourceListId = intent.getStringExtra(EXTRA_LIST_ID);
            // A missing or empty list ID falls back to a fixed default. When clipping,
            // mSourceListId keeps whatever value it already had.
            if (mSourceListId == null || mSourceListId.isEmpty()) {
                mSourceListId = "00_000000";
            }
        }

        // Seeds the last-page flag from the stored reading state before any page has been shown.
        mIsLastPage = LastPageInfoManager.isFinishedReading(mProduct);
        Timber.d("Initialized. mProduct=%s, mIsClipping=%b, mIsBackgroundDownloadOn=%b, mSourceListId=%s",
                mProduct, mIsClipping, mIsBackgroundDownloadOn, mSourceListId);
    }

    private void initBottomSheet() {
        Timber.v("start");
        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // The padding is captured once here, so repeated HALF_EXPANDED states always add to the
        // original value and never build up on each other.
        int bottomPadding = mBinding.viewerActivityMagazineIntroductionContainer.getPaddingBottom();

        mBinding.bottomSheetTitleText.setText(ProductsManager.getInstance().getContentName(mProductForIntroduction));

        // BottomSheetBehavior only uses STATE_HALF_EXPANDED when fitToContents is false. Without
        // this, the half-open step in onClickPanelTopLayout would not work.
        mBottomSheetBehavior.setFitToContents(false);

        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // While clipping, every state change is ignored, and mBottomSheetOldState is not
                // updated either.
                if (mIsClipping) {
                    Timber.v("This is clipping.");
                    return;
                }

                int oldState = mBottomSheetOldState;
                mBottomSheetOldState = newState;

                Timber.v("BottomSheetBehavior state = %d -> %d", oldState, newState);

                // freePlanのviewerの時のみの処理
                if (mIsFreePlan && mBottomSheetOldStopState == BottomSheetBehavior.STATE_EXPANDED &&
                        (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                                newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_HALF_EXPANDED)) {
                    mViewerTitleFragment.correctTimer();
                }

                // HALF_EXPANDEDはEXPANDEDの処理も行い、DRAGGINGを含めてメニューとタイトルを消す
                switch (newState) {
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        // Half the display height is added as bottom padding so the introduction
                        // content can scroll above the half-open sheet edge. For example, padding
                        // 24 on a 2000 px display becomes 1024.
                        setPaddingBottom(mBinding.viewerActivityMagazineIntroductionContainer, bottomPadding + DeviceUtility.getDisplaySize().y / 2);
                        updateHeader(true);
                        // fall through
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // The detail screen is reported only when the sheet leaves COLLAPSED.
                        // Moving from HALF_EXPANDED to EXPANDED does not report it again. HIDDEN
                        // does not touch this field, so COLLAPSED, then HIDDEN, then EXPANDED
                        // still reports.
                        if (mBottomSheetOldStateForAnalytics == BottomSheetBehavior.STATE_COLLAPSED) {
                            AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.VIEWER_ITEM_DETAIL);
                        }
                        mBottomSheetOldStateForAnalytics = newState;
                        mBottomSheetOldStopState = newState;

                        // Fully expanded needs no extra room, so the padding added for the half
                        // state is removed.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            setPaddingBottom(mBinding.viewerActivityMagazineIntroductionContainer, bottomPadding);
                        }

                        // The visit is recorded once per opening of the sheet. The flag is set
                        // again only when the sheet returns to COLLAPSED.
                        if (mIsCallVisitingManager) {
                            VisitingManager.addInfo(mProduct.clone());
                            mIsCallVisitingManager = false;
                        }

                        updateHeader(true);
                        // fall through
                    case BottomSheetBehavior.STATE_DRAGGING:
                        menuAndTitleOff();
                        // Drops any pending delayed work on the bottom sheet handler so it cannot
                        // bring the menu or title back while the sheet is open or being dragged.
                        mBottomSheetHandler.removeCallbacksAndMessages(null);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mBottomSheetOldStateForAnalytics = newState;
                        mBottomSheetOldStopState = newState;
                        // Coming back from HIDDEN leaves the menu and title off. They are shown
                        // again only when the sheet is collapsed from a visible state.
                        if (oldState != BottomSheetBehavior.STATE_HIDDEN) {
                            menuAndBottomSheetAndTitleOn();
                        }
                        mIsCallVisitingManager = true;
                        // The introduction is reset to its top, so the next opening starts from
                        // the beginning.
                        mBottomSheetIntroductionFragment.scrollToTop();
                        mBottomSheetIntroductionFragment.redraw();
                        updateHeader(false);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        mBottomSheetOldStopState = newState;
                        break;
                    default:
                        break;
                }

                // Reading time is stopped while the sheet is fully expanded. It restarts on the
                // first state change away from EXPANDED, which includes the start of a drag.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    mBinding.bottomSheetArrowImage.setImageResource(R.drawable.ic_down_arrow);
                    mBinding.bottomSheetTopLine.setVisibility(View.GONE);
                    ViewerManager.handleReadingLog(ViewerActivity.this, ViewerManager.ReadingStatus.STOP);
                } else if (oldState == BottomSheetBehavior.STATE_EXPANDED) {
                    mBinding.bottomSheetArrowImage.setImageResource(R.drawable.ic_up_arrow);
                    mBinding.bottomSheetTopLine.setVisibility(View.VISIBLE);
                    ViewerManager.handleReadingLog(ViewerActivity.this, ViewerManager.ReadingStatus.RESTART);

                }
            }

            private void updateHeader(boolean show) {
                if (show) {
                    // The favorite control is shown only when the title fragment exists and
                    // reports it as available. Otherwise it stays hidden even in the open header.
                    if (mViewerTitleFragment != null && mViewerTitleFragment.isCheckFavoriteAvailable() == true) {
                        mBinding.magazineIntroductionFavorite.setVisibility(View.VISIBLE);
                    } else {
                        mBinding.magazineIntroductionFavorite.setVisibility(View.GONE);
                    }
                    mBinding.bottomSheetLogoImage.setVisibility(View.VISIBLE);
                    mBinding.bottomSheetTitleText.setVisibility(View.GONE);
                } else {
                    mBinding.bottomSheetLogoImage.setVisibility(View.GONE);
                    mBinding.magazineIntroductionFavorite.setVisibility(View.GONE);
                    mBinding.bottomSheetTitleText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }


    private void updateBottomSheetLogo() {
        ContentUtility.getLogoImageBitMap(mProduct, DownloadRequest.Priority.IMMEDIATE, (bitmap, e) -> {
            // The logo is applied only when a bitmap arrived with no error. On failure the view
            // keeps its current image.
            if (bitmap != null && e == null) {
                MainHandler.postToView(mBinding.bottomSheetLogoImage, () -> {
                    // The binding is checked again when the posted task runs, because it is read
                    // at that later time and not when the load finished.
                    if (mBinding == null) {
                        Timber.w("mBinding is null.");
                        return;
                    }
                    mBinding.bottomSheetLogoImage.setImageBitmap(bitmap);
                });
            } else {
                Timber.d("thumbnail load error.");
            }
        });
    }

    /**
     * Only the bottom padding changes. The left, top and right values are read back from the view
     * and kept.
     */
    private void setPaddingBottom(View view, int paddingSize) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingSize);
    }

}
