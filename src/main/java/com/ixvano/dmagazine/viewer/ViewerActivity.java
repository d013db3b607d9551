/*
 * Runs a full-screen reader for one EPUB product, fixed-layout or reflow, which arrives as JSON in
 * the launch intent. Startup goes from onCreate through an optional interstitial ad and a
 * worker-thread product refresh and initialize. It then runs fragment setup, a removable-storage
 * check and ViewerPrepareManager preparation. After that, openContentsInner loads content info in
 * the background, opens the book on the main thread, and loading ends at the first page draw.
 * Title, menu, scaler, thumbnail-strip and bottom-sheet overlays share fields and delayed
 * main-thread hide handlers. Reading position, bookmarks, favorites, reading logs and the
 * first-run tutorial all hang off the page view's callbacks.
 */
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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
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
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import androidx.fragment.app.FragmentTransaction;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.custom.advertisement.AdManager;
import com.ixvano.dmagazine.custom.dmagazinebusinessaccount.TempAccountManager;
import com.ixvano.dmagazine.introduction.LayoutType;
import java.util.Collections;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.common.util.storage.StorageManager;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import android.app.Service;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.ResultCallback;
import com.talbeza.bookreader.SearchResult;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.top.TopViewRelation;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import jp.ixrivo.app.common.bookmark.BookmarkInfo;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.favorite.FavoriteCompletionDialogFragment;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.talbeza.bookreader.container.StreamOpener;
import java.io.IOException;
import java.io.InputStream;
import jp.ixrivo.app.core.content.content.ArticleId;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.info.IndexInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import com.talbeza.bookreader.container.EpubNavigationItem;
import com.talbeza.bookreader.container.EpubNavigationList;
import com.ixvano.dmagazine.introduction.IntroductionModel;
import com.ixvano.dmagazine.startup.BrowsableActivity;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import jp.ixrivo.app.common.loggeneration.InterruptMode;
import jp.ixrivo.app.core.content.info.SpineInfo;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import androidx.fragment.app.FragmentActivity;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.task.AsyncTaskRequest;
import java.io.ByteArrayOutputStream;
import jp.ixrivo.app.common.clipping.ClippingInfo;
import jp.ixrivo.app.common.clipping.ClippingManager;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.FrameLayout;
import com.talbeza.bookreader.AnalysisListener;
import com.talbeza.bookreader.DrawListener;
import com.talbeza.bookreader.LinkAreaHighlightViewProvider;
import com.talbeza.bookreader.LinkHighlightArea;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkInfo;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.database.LastPageInfoV3;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import com.talbeza.bookreader.EndOfBookListener;
import com.ixvano.dmagazine.account.AppReview;
import com.ixvano.dmagazine.freeplan.FreePlanWebViewDialog;
import com.ixvano.dmagazine.freeplan.OfflineErrorInFreePlanViewerDialog;
import com.ixvano.dmagazine.viewer.finishedmodal.ViewerFinishedDialogFragment;
import com.ixvano.dmagazine.viewer.finishedmodal.ViewerFinishedModalStatus;
import jp.ixrivo.app.common.CommonToast;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;
import com.talbeza.bookreader.container.Container;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment;
import jp.ixrivo.app.common.util.FileUtility;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import com.ixvano.dmagazine.utils.Setting;
import android.animation.ValueAnimator;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialType;
import com.ixvano.dmagazine.freeplan.EndViewerWhenHasTicketDialog;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.window.dialog.DialogWrapperFragment;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import com.talbeza.bookreader.container.EpubPublication;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialKey;
import jp.ixrivo.app.core.identity.applock.AppLockManager;

/**
 * Every overlay fragment and view reports back to this one activity through the implemented
 * interfaces. The activity keeps each fragment instance in a field and is the only place that
 * decides which overlay shows. The isShown helpers and isFragmentOnViewer are what keep the menus
 * from reappearing over an open overlay.
 */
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
     * 1024 * 1024 * 100 is 104,857,600 bytes; the product is computed in int arithmetic and then
     * widened, which fits because it stays below Integer.MAX_VALUE.
     */
    static final long EMPTY_CAPACITY_SIZE = 1024 * 1024 * 100;  // 100MB

    /**
     * Reference form for opening at a page order, so page order 5 becomes "spine-index:5".
     * openContentsInner formats the same pattern as a literal with Locale.US, so the digits are
     * always ASCII.
     */
    private static final String SPINE_INDEX_FORMAT = "spine-index:%d";

    static final float MAGNIFICATION = 0.7f;
    /**
     * Pixel distance a thumbnail-strip drag must exceed on one vertical side to count as a swipe;
     * isSwipe declares its own local constant with the same value.
     */
    static final float MAX_MOVE = 100f;

    static final String EXTRA_LIST_ID = "List-ID";
    static final String EXTRA_IS_SKIP_VALIDATE = "isSkipValidate";
    static final String EXTRA_NEED_IMPLICIT_BOOKMARK = "needImplicitBookmark";
    static final String EXTRA_IS_CLIPPING = "IsClipping";
    static final String EXTRA_IS_FREE_PLAN = "isFreePlan";
    static final String EXTRA_IS_RELAUNCH_VIEWER = "isRelaunchViewer";
    /**
     * Delays in milliseconds before overlays hide again. menuAndBottomSheetAndTitleOn posts the
     * menu and title hides, onProgressStoped posts the scaler hide, and resetHandler reposts all
     * three after the page slider is released.
     */
    private static final long MENU_FADE_OUT = 4500;
    private static final long TITLE_FADE_OUT = 4500;
    private static final long SCALER_FADE_OUT = 4500;
    private static final long BOTTOM_SHEET_FADE_OUT = 4500;
    /**
     * startLoadingFinished fades the starting cover over this many milliseconds and removes its
     * fragment only after the same delay, so the fade can complete before the view is gone.
     */
    private static final long COVER_IMAGE_FADE_OUT = 1000;
    /**
     * Link highlight timing used by startAnimation. Both animators start together, so the
     * highlight reaches alpha 0.8 after 1000 ms, holds it, begins fading at 2000 ms and is
     * transparent again at 3000 ms.
     */
    private static final long CLICKABLE_MAP_FADE_IN = 1000;
    private static final long CLICKABLE_MAP_FADE_OUT = 1000;
    private static final long CLICKABLE_MAP_FADE_DELAY = 2000;
    private static final float CLICKABLE_MAP_ALPHA = 0.8f;
    /**
     * Digit width of the page numbers stored in mPageOrderInfoMap. onInternalLinkTapped left-pads
     * a shorter link target with zeros before comparing, so "34" is searched as "000000000034".
     */
    private static final int PAGE_NUMBER_LENGTH = 12;
    /**
     * Duration in milliseconds of the thumbnail-strip height animation in resizeMenu.
     */
    static final int ANIMATION_TIME = 300;
    /**
     * Navigation list type name; setReflowContentsList requests the same "toc" list by literal.
     */
    static final String EPUB_NAVIGATION_LIST_TYPE = "toc";
    // ReFlowでのズーム率の最大値
    private static final float REFLOW_MAX_CLAMPED_SCALE = 1.0F;
    private static final int MAX_CLAMPED_SCALE_MINIMUM = 1;
    /**
     * Static lock held while awaitPrepareActiveTutorial reads the prepared flags and creates
     * mActiveTutorialPrepareLatch on a worker thread, and while updateActiveTutorialPrepareLatch
     * counts it down from UI callbacks. Being static, it is shared by every instance of the
     * activity.
     */
    private static final Object ACTIVE_TUTORIAL_LATCH_LOCK = new Object();
    /**
     * Shared across instances so errorDialog shows at most one of its alerts at a time; the
     * alert's OK button clears it before finishing.
     */
    private static boolean sIsShowingAlert = false;
    /**
     * Last direction reported by the page view, stored statically by setPageProgressionDirection
     * and read through the static getter. It is null until the first report, and a null report
     * leaves the previous value in place.
     */
    private static PageProgressionDirection sPageProgressionDirection = null;
    /**
     * Static queue, shared by every viewer instance, that runs the OnPageChangedRunnable requests
     * built after page changes. Requests are posted from the page view's current-page callback,
     * not run inline.
     */
    private static TaskManager<Boolean> sOnPageChangedRunnable = new TaskManager<>("OnPageChangedRunnable", new TaskManager.SinglePendingPolicy());

    public static final String EXTRA_PRODUCT = "Product";

    boolean mIsClipping = false;
    ServiceManager.EpubType mEpubType;
    private boolean mIsBackgroundDownloadOn = false;
    /**
     * Replaced in initialize from the product; isMagazineMook reads it to pick the
     * vertical-reading configuration keys.
     */
    MediaType mMediaType = MediaType.MAGAZINE;

    /**
     * Set in openContentsInner to the EPUB type value followed by the content type number as text.
     * It is used only for legacy clipping, where it is handed to the container.
     */
    private String mPreviewId = null;
    /**
     * Parsed from the intent's "Product" JSON in onCreate. Most methods assume it is non-null once
     * onCreate passes the product ID check, and getProduct returns a new empty Product instead of
     * null.
     */
    Product mProduct = null;
    // EPUBデータキャッシュ用のキャッシュマップ
    private Map<String, byte[]> mCacheMap = null;
    // 雑誌イントロダクション用Product
    Product mProductForIntroduction = null;
    /**
     * Source list ID for logs and the saved active viewer. Clipping launches never set it; other
     * launches fall back to a fixed default when the extra is missing or empty.
     */
    String mSourceListId = null;
    // アクティブチュートリアル詳細の情報を格納
    private List<ActiveTutorialDetailKey> mActiveTutorialKeyList;
    // アクティブチュートリアル詳細の表示からの情報取得を制御するラチ
    private CountDownLatch mActiveTutorialPrepareLatch;
    /**
     * Result of prepareActiveTutorial. While true, isNoActiveTutorial reports a tutorial, so
     * menuOff, titleOff and bottomSheetOff do nothing; the tutorial finish listener clears it.
     */
    private boolean mNeedShowActiveTutorial;

    /**
     * Source of page size and direction. openContentsInner sets it to mContentInfo, or to the
     * converted CMS info when that exists. getAspect, calculateScaleToActualSize and
     * getPageProgressionDirectionFromCdb read it, each handling null.
     */
    ContentInfo mContentCommonInfo;
    /**
     * This field and mImprovedContentInfo are filled from the content info cache on the
     * openContentsInner worker. Either can stay null, and setThumbnailList shows an error dialog
     * when both are.
     */
    ContentInfo mContentInfo;
    CmsImprovedContentInfo mImprovedContentInfo;
    /**
     * Service plan captured in initialize and read back through getTmpServicePlanId.
     */
    private String mTmpServicePlanId;
    private String mReadingLogPrefixComParams;
    /**
     * Page order the book was opened at, kept for addViewerLaunchLog once loading finishes.
     */
    private int mOpenBookPageOrder;
    /**
     * Keys already prefetched in this viewer session, each the last index ID or article number of
     * a page; created lazily by isAlreadyPrefetched.
     */
    private Set<String> mPrefetchedSet;
    /**
     * True while a search for mPreviousSearchText is running, so next and previous continue it
     * instead of restarting.
     */
    private boolean mIsStartSearch;
    private String mPreviousSearchText;
    /**
     * Tap areas passed to the page view. They are recalculated from mPageTapAreaProgress in
     * onCreate, onPageTapAreaInitButtonSelected and onConfigurationChanged, or taken as given from
     * the settings menu.
     */
    private Point mLeftPageTapArea;
    private Point mRightPageTapArea;

    /**
     * Current preparation. It is read and written only under synchronized(this), because
     * cancelPrepare and finalizePrepare run from the timeout callback as well as from UI code.
     */
    private ViewerPrepareManager mViewerPrepareManager;
    /**
     * Cover shown from startPreparation until startLoadingFinished fades and removes it.
     */
    private ViewerStartingFragment mStartingFragment;
    /**
     * Overlay fragments created in setupFragments; menu and thumbnail-change fragments do not
     * exist for clipping. Contents, bookmark and settings fragments are created when opened and
     * set back to null when closed, which isFragmentOnViewer relies on.
     */
    private ViewerTitleFragment mViewerTitleFragment;
    private ViewerMenuFragment mViewerMenuFragment;
    private ViewerScalerFragment mViewerScalerFragment;
    private ViewerLeftScalerFragment mViewerLeftScalerFragment;
    private ViewerContentsFragment mViewerContentsFragment;
    private ViewerBookmarkFragment mViewerBookmarkFragment;
    private ViewerFontSizeSettingFragment mViewerFontSizeSettingFragment;
    private ViewerSettingMenuFragment mViewerSettingMenuFragment;
    private ViewerThumbnailChangeFragment mViewerThumbnailChangeFragment;

    /**
     * From the launch intent in initialize; passed to ViewerPrepareManager.preparation.
     */
    private boolean mIsSkipValidate = false;
    /**
     * Storage the content is read from; checkRemovableStorage can switch it to INTERNAL before
     * preparation starts.
     */
    StorageType mStorageType = StorageType.INTERNAL;
    /**
     * mIsResume and mIsPause are set by onResume and onPause and cleared by the next
     * onWindowFocusChanged. That method uses them to tell lifecycle focus changes from other ones.
     */
    private boolean mIsResume = false;
    private boolean mIsPause = false;
    /**
     * From the launch intent; isNeedImplicitBookmark combines it with the content type and plan to
     * decide whether the implicit bookmark gives the start position.
     */
    private boolean mNeedImplicitBookmark = false;
    /**
     * Per-activity reading state handed out by getReadingInfoManager.
     */
    private ReadingInfoManager mReadingInfoManager = new ReadingInfoManager();
    boolean mIsCountUpDurationStopping = false;
    boolean mIsAppLockDurationStopping = false;
    /**
     * True from startPreparation until onLoadingFinished or onStartingFragmentClosed. While it is
     * true, menuAndBottomSheetAndTitleOn does nothing and onPageDrawFinished may finish loading.
     */
    private boolean mIsStartingFragmentShown = false;
    /**
     * Set by afterCallOpenBook while the cover is shown. onPageDrawFinished finishes loading only
     * once it is true, so a draw that happens before openBook does not close the cover.
     */
    private boolean mIsFirstPageMoved = false;

    /**
     * Last page-change event, replayed by onResume when mIsForegroundTransition is set.
     */
    private PageChangeListener.PageChangeEvent mPageChangeEvent;
    /**
     * Handler on mHandlerThread; page-change follow-up work is posted here to keep it off the UI
     * thread.
     */
    private Handler mOnPageChangedHandler;

    /**
     * Screen brightness in percent, 0 to 100. When the fixed-brightness setting is off, onResume
     * applies it as brightness/100 with a floor of 0.02.
     */
    private int mBrightnessProgress = 50;

    // ページタップ位置のprogress値
    private int mPageTapAreaProgress = 50;

    /**
     * Scaler drag state. _scaleProgress is the slider value at the long press and _scalePoint the
     * press point. _scaleAddSize is the progress gained per pixel of vertical drag, set by
     * setScales.
     */
    private boolean mIsScaling = false;
    private float _scaleProgress = 0;
    private PointF _scalePoint = new PointF();
    private float _scaleAddSize = 0.1f;

    /**
     * Set once by onStartDestroying; menuOff and titleOff stop touching fragments after it.
     */
    private boolean mIsDestroyed = false;

    /**
     * Recreated by initialize and quit in onStartDestroying, because a quit HandlerThread cannot
     * be started again.
     */
    private HandlerThread mHandlerThread = null;
    /**
     * Main-thread handlers whose pending hides are cancelled when an overlay is shown again.
     * mMenuHandler and mTitleHandler are created on first use by menuAndBottomSheetAndTitleOn,
     * mScalerHandler by onProgressStoped.
     */
    private Handler mScalerHandler;
    private Handler mTitleHandler;
    private Handler mMenuHandler;

    /**
     * Set by onContentExpired from the content event handler and read on the main thread, hence
     * volatile. Once it is set, checkContentExpired shows the expiry dialog and onStartDestroying
     * deletes the cache.
     */
    private volatile boolean mIsExpired = false; // *EPUBの有効期限が切れたか否か

    /**
     * True when the viewer was closed deliberately; onPause then removes the saved active viewer
     * instead of storing it again.
     */
    private boolean mClosedByUser = false;

    /**
     * Shared between the thumbnail touch listener and resizeMenu; while its running flag is set,
     * every touch on the strip is consumed.
     */
    private final MenuResizeAnime mResizeAnime = new MenuResizeAnime();

    /**
     * Thumbnail page to scroll to once a resize animation ends; -1 means none.
     */
    private int mFocusThumbnailPage = -1;

    /**
     * Per-gesture swipe tracking on the thumbnail strip, created at ACTION_DOWN and cleared at
     * ACTION_UP. mEventSkip is set once a swipe is recognised, so later moves in the same gesture
     * are not checked again.
     */
    private SwipeCoordinate mPointX = null;
    private SwipeCoordinate mPointY = null;
    private boolean mEventSkip = false;
    /**
     * Highlight image views keyed by link ID, filled by createLinkAreaHighlightView.
     */
    private ConcurrentHashMap<String, ImageView> mLinkAreaHighlightViewList = new ConcurrentHashMap<>();

    /**
     * Main-thread handler for bottom-sheet work; its queue is cleared whenever the sheet opens, is
     * dragged, is hidden or the overlays are shown.
     */
    private final Handler mBottomSheetHandler = new Handler(Looper.getMainLooper());

    /**
     * Open book container: the reflow one from getContainerFromPreSetting or the fixed one from
     * openBook. closeBook closes it and sets it to null.
     */
    private OcfAbstractContainer mOcfAbstractContainer;
    /**
     * Article info keyed by page number, from the content info cache; used when content.info is
     * not in the CDB.
     */
    private SparseArray<ArticleNoInfo>  mArticleNoInfoMap;
    /**
     * Thumbnail items built on mThumbnailExecutorService by prepareThumbnail and wrapped in a new
     * adapter on the main thread by prepareThumbnailInner. The first item is always a header and
     * the last a footer.
     */
    private ArrayList<RecyclerAdapterThumbnail.Item> _thumbnailList;
    private volatile RecyclerAdapterThumbnail _thumbnailRecyclerAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * One axis of a drag: the start and the smallest and largest values seen. For the Y axis
     * mUpYLeftX is the highest point reached and mDownYRightX the lowest; for X they are the
     * leftmost and rightmost.
     */
    private class SwipeCoordinate {
        float mUpYLeftX = 0;
        float mDownYRightX = 0;
        float mStarting = 0;
        Direction mDirection = null;

        /**
         * Resets both extremes to the start so the first move measures distance from it.
         */
        void setStarting(float starting) {
            this.mStarting = starting;
            this.mUpYLeftX = starting;
            this.mDownYRightX = starting;
        }

        /**
         * Only widens the range. A start of 200 followed by moves to 180 and 350 gives a range of
         * 180 to 350, and neither bound shrinks back.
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

    /**
     * Holds whether a strip resize animation is running and the X where the swipe began;
     * getSwipePage and checkSwipedCell use that X to find the page under the finger.
     */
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
    /**
     * Page-order info keyed by page order, used for page numbers, prefetch keys and link lookups
     * when content.info is not in the CDB.
     */
    private SparseArray<PageOrderInfo> mPageOrderInfoMap;
    private boolean mIsJustAnalysisFinished = false;
    private ReadingPageInfoHolder mReadingPageInfoHolder;
    /**
     * Reset when analysis starts and again in onResume.
     */
    private boolean mIsOnPageChangedCalled = false;
    /**
     * Public; set when the page view reports analysis finished, whether or not it succeeded.
     */
    public boolean mIsAnalysisFinished = false;
    /**
     * When true, backPressed skips the finished modal and the back-press guard, and onDestroy
     * calls the rich-notification update instead of the pattern update.
     */
    private boolean mIsError = false;
    /**
     * Updated by each page-change event. mIsLastPage starts from the finished-reading record and
     * stays true once any event contains the last page.
     */
    int mPageNo = 0;
    boolean mIsLastPage = false;
    boolean mIsFirstPage = false;
    boolean mIsForegroundTransition = false;

    /**
     * Set when updateTitlePageNo could not show a number during analysis; only logged when
     * analysis finishes.
     */
    private boolean mIsPendingUpdateTitlePageNo;

    public BottomSheetBehavior<ViewGroup> mBottomSheetBehavior;
    /**
     * Last state the sheet callback saw, including dragging and settling; mBottomSheetOldStopState
     * below keeps the last settled expanded, half-expanded, collapsed or hidden state.
     */
    private int mBottomSheetOldState;
    private int mBottomSheetOldStopState;
    private MagazineIntroductionFragment mBottomSheetIntroductionFragment;
    /**
     * Set once the bottom-sheet handle has a non-empty layout rect; awaitPrepareActiveTutorial
     * subtracts it from the latch count when it is already true.
     */
    private boolean mIsBottomSheetHandleViewPrepared;
    /**
     * Whether the thumbnail strip lists table-of-contents entries instead of pages; loaded from
     * configuration in startLoadingFinished.
     */
    private boolean mIsShowToc = false;

    // EPUB ViewerActivity内で使用するバインディング
    ActivityViewerBinding mBinding;

    /**
     * Makes VisitingManager.addInfo run once per opening of the bottom sheet; it is re-armed when
     * the sheet collapses.
     */
    private boolean mIsCallVisitingManager = true;
    /**
     * Scroll direction of the open publication, read in updateContentScrollDirection.
     */
    private ContentScrollDirection mContentScrollDirection = null;
    /**
     * Set for reflow books when a bookmark is toggled or the bookmark list opened, and passed to
     * ViewerBookmarkFragment.
     */
    private boolean mIsReflow = false;
    /**
     * Progress dialog added by startLoadingIndicator. stopLoadingIndicator removes or hides this
     * same instance, and both methods return early for reflow books.
     */
    private CommonProgressDialogFragment mCommonProgressDialogFragment;
    /**
     * The item detail screen is sent only when the sheet opens from collapsed, so moving between
     * half and full expansion does not send it again.
     */
    private int mBottomSheetOldStateForAnalytics = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * True while the page view analyses the book; updateTitlePageNo then shows a loading text
     * instead of page numbers.
     */
    private boolean mIsAnalysis = false;

    /**
     * From the launch intent. The first free-plan launch shows an ad and uses a ticket before
     * opening; a relaunch skips both.
     */
    private boolean mIsFreePlan = false;
    private boolean mIsRelaunchViewer = false;
    private Date mFreePlanStartDate = null;
    // BackPressCallback実行中の状態を保持するフラグ
    private AtomicBoolean mBackPressProcessing = new AtomicBoolean(false);

    /**
     * Each of these is a single-thread executor, so tasks sent to the same one run in the order
     * they were submitted. Its thread ends when idle, so a closed viewer leaves none behind, and
     * tasks sent during or after onDestroy still run.
     */
    private ExecutorService mExecutorService = newIdleEndingExecutor();

    /**
     * Separate idle-ending queues keep a slow task in one area from delaying the others.
     * Thumbnails are built on mThumbnailExecutorService and reading positions written on
     * mLastPageInfoExecutorService. Delete-cache updates go to mDeleteCacheExecutorService, and
     * startup and teardown run on mActiveViewerService.
     */
    private ExecutorService mThumbnailExecutorService = newIdleEndingExecutor();
    private ExecutorService mLastPageInfoExecutorService = newIdleEndingExecutor();
    private ExecutorService mDeleteCacheExecutorService = newIdleEndingExecutor();
    private ExecutorService mActiveViewerService = newIdleEndingExecutor();

    /**
     * One core and one maximum thread with an unbounded LinkedBlockingQueue, so submitted tasks
     * queue instead of being rejected. allowCoreThreadTimeOut lets even the single core thread
     * stop after 10 seconds idle, and a later submission starts a new one.
     */
    public static ExecutorService newIdleEndingExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Callback of OnBackPressedDispatcher. */
    private OnBackPressedCallback mBackButtonCallback;
    final int right = 1;
    final int left = 2;
    /**
     * Page number the previous getScrollPageNumber call was given, used to tell the direction of
     * travel.
     */
    int scrollBasePageNumber = 0;

    /**
     * Tapping the sheet handle cycles collapsed to half-expanded to expanded and back to
     * collapsed; dragging, settling and hidden states are left as they are.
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
        // Runs on the mActiveViewerService worker from startInitialize, after mProduct was parsed
        // in onCreate and before setupFragments runs on the UI thread; every lookup below reads
        // mProduct.
        Timber.v("start");
        if (mHandlerThread == null)
        {
            mHandlerThread = new HandlerThread("ViewerHandlerThread");
        } else {
            mHandlerThread.quit();
            // 終了したスレッドは再開できないため作り直す
            mHandlerThread = new HandlerThread("ViewerHandlerThread");
        }
        // The thread is started before its looper is requested, since HandlerThread.getLooper
        // waits until the started thread has prepared one.
        mHandlerThread.start();
        mOnPageChangedHandler = new Handler(mHandlerThread.getLooper());

        // Activity起動時の必要なパラメータを取得・設定する
        Intent intent = getIntent();
        mIsSkipValidate = intent.getBooleanExtra(EXTRA_IS_SKIP_VALIDATE, false);
        mNeedImplicitBookmark = intent.getBooleanExtra(EXTRA_NEED_IMPLICIT_BOOKMARK, false);

        mIsError = false;

        // EPUB type, media type and storage type all come from the product; a clipping launch
        // later replaces mEpubType from the clipping record in openContentsInner.
        mEpubType = DownloadUtility.getAvailableEpubType(mProduct);

        mMediaType = ContentUtility.getMediaType(mProduct);

        mStorageType = ContentUtility.getAvailableOrPreferredStorageType(mProduct);
        // The numeric background-download parameter becomes a boolean through
        // convertIsBackGroundDlToBool.
        mIsBackgroundDownloadOn = convertIsBackGroundDlToBool(DownloadUtility.getBackgroundDownloadParam());

        // Both listeners are removed again in onStartDestroying.
        ContentEventHandler.getInstance().registerListener(this, mProduct);
        AppLockEventHandler.getInstance().registerListener(this);

        mTmpServicePlanId = ServiceManager.getInstance().getServicePlanId(SyncAccountManager.getAccountType(mProduct));

        // クリッピングでない場合のみ、遷移元リストIDを設定する
        if (!mIsClipping) {
            mSourceListId = intent.getStringExtra(EXTRA_LIST_ID);
            if (mSourceListId == null || mSourceListId.isEmpty()) {
                mSourceListId = "00_000000";
            }
        }

        // Starts from the stored finished-reading flag, so a book already read to the end counts
        // as having reached its last page.
        mIsLastPage = LastPageInfoManager.isFinishedReading(mProduct);
        Timber.d("Initialized. mProduct=%s, mIsClipping=%b, mIsBackgroundDownloadOn=%b, mSourceListId=%s",
                mProduct, mIsClipping, mIsBackgroundDownloadOn, mSourceListId);
    }

    /**
     * Called from setupFragments only for non-clipping launches. It runs after
     * mBottomSheetBehavior is created in onCreate and mBottomSheetIntroductionFragment in
     * setupFragments, and the callback reads both.
     */
    private void initBottomSheet() {
        Timber.v("start");
        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // Base padding is captured once: half-expanded adds half the display height, expanded
        // restores the base. With a 24 px base on a 2000 px display, half-expanded pads 1024 px
        // and expanded 24 px.
        int bottomPadding = mBinding.viewerActivityMagazineIntroductionContainer.getPaddingBottom();

        mBinding.bottomSheetTitleText.setText(ProductsManager.getInstance().getContentName(mProductForIntroduction));

        // Without fit-to-contents the behavior has a separate half-expanded state, which
        // onClickPanelTopLayout and the callback rely on.
        mBottomSheetBehavior.setFitToContents(false);

        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (mIsClipping) {
                    Timber.v("This is clipping.");
                    return;
                }

                // The previous state is read before being overwritten, so the arrow and
                // reading-log updates below know both old and new.
                int oldState = mBottomSheetOldState;
                mBottomSheetOldState = newState;

                Timber.v("BottomSheetBehavior state = %d -> %d", oldState, newState);

                // freePlanのviewerの時のみの処理
                if (mIsFreePlan && mBottomSheetOldStopState == BottomSheetBehavior.STATE_EXPANDED &&
                        (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                                newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_HALF_EXPANDED)) {
                    // Free plan: when the sheet leaves the settled expanded state for collapsed,
                    // hidden or half-expanded, the title fragment corrects its timer.
                    mViewerTitleFragment.correctTimer();
                }

                // HALF_EXPANDEDはEXPANDEDの処理も行い、DRAGGINGを含めてメニューとタイトルを消す
                switch (newState) {
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        setPaddingBottom(mBinding.viewerActivityMagazineIntroductionContainer, bottomPadding + DeviceUtility.getDisplaySize().y / 2);
                        updateHeader(true);
                        // fall through
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // The screen is sent only when the last settled analytics state was
                        // collapsed, so going from expanded to half-expanded does not send it
                        // again.
                        if (mBottomSheetOldStateForAnalytics == BottomSheetBehavior.STATE_COLLAPSED) {
                            AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.VIEWER_ITEM_DETAIL);
                        }
                        mBottomSheetOldStateForAnalytics = newState;
                        mBottomSheetOldStopState = newState;

                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            setPaddingBottom(mBinding.viewerActivityMagazineIntroductionContainer, bottomPadding);
                        }

                        // VisitingManager gets a clone of the product once per opening; the flag
                        // is re-armed on collapse.
                        if (mIsCallVisitingManager) {
                            VisitingManager.addInfo(mProduct.clone());
                            mIsCallVisitingManager = false;
                        }

                        updateHeader(true);
                        // fall through
                    case BottomSheetBehavior.STATE_DRAGGING:
                        // Half-expanded, expanded and dragging all end here: menus and title are
                        // hidden and any pending bottom-sheet work is dropped.
                        menuAndTitleOff();
                        mBottomSheetHandler.removeCallbacksAndMessages(null);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mBottomSheetOldStateForAnalytics = newState;
                        mBottomSheetOldStopState = newState;
                        // menuAndBottomSheetAndTitleOn itself moves a hidden sheet to collapsed.
                        // Skipping the call when coming from hidden keeps it from running a second
                        // time from this callback.
                        if (oldState != BottomSheetBehavior.STATE_HIDDEN) {
                            menuAndBottomSheetAndTitleOn();
                        }
                        mIsCallVisitingManager = true;
                        // The introduction is scrolled back to the top and redrawn each time the
                        // sheet collapses.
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

                // Reading time stops while the sheet is fully expanded and restarts when it leaves
                // that state; half-expanded alone does not stop it.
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

            // An open sheet shows the logo and, when the title fragment allows it, the favorite
            // toggle; a collapsed sheet shows only the title text.
            private void updateHeader(boolean show) {
                if (show) {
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


    /**
     * Loads the product logo at immediate priority. The result is posted to the logo view and the
     * binding is checked again there, since the activity may be gone by then; a failed load keeps
     * the previous image.
     */
    private void updateBottomSheetLogo() {
        ContentUtility.getLogoImageBitMap(mProduct, DownloadRequest.Priority.IMMEDIATE, (bitmap, e) -> {
            if (bitmap != null && e == null) {
                MainHandler.postToView(mBinding.bottomSheetLogoImage, () -> {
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
     * Changes only the bottom padding and keeps the other three sides.
     */
    private void setPaddingBottom(View view, int paddingSize) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingSize);
    }

    /**
     * Mapping: 0 turns background download on for everything except articles, and 2 turns it on.
     * 1, or any other value, turns it off.
     */
    private boolean convertIsBackGroundDlToBool(final int nBackgroundDl) {
        Timber.d("start convertIsBackGroundDlToBool(%s)", nBackgroundDl);
        boolean bIsBackGroundDl = false;
        switch (nBackgroundDl) {
            case 0:
                bIsBackGroundDl = !mProduct.isArticle();
                break;
            case 1:
            case 2:
                if (nBackgroundDl == 2) {
                    bIsBackGroundDl = true;
                }
                break;
        }
        Timber.d("end convertIsBackGroundDlToBool(%s)", bIsBackGroundDl);
        return bIsBackGroundDl;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("start onCreate(%s)", savedInstanceState);

        // The default result is cancelled; finishActivity and backPressed replace it with OK.
        setResult(Activity.RESULT_CANCELED);

        // Viewを生成
        mBinding = ActivityViewerBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.bottomSheetHandleLayout.setOnClickListener(v -> onClickPanelTopLayout());
        mBinding.viewerActivityMagazineIntroductionContainer.setNestedScrollingEnabled(true);

        mBinding.viewerClose.setOnClickListener(v -> onClickClose());
        // When the app as a whole is finishing, only the view and close button are set up and the
        // rest of startup is skipped.
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }

        // 解説エリアのハンドル表示状態を確認する.
        mBinding.bottomSheetHandleLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered until the handle has a non-empty rect,
                        // then removes itself, so this path counts the latch down at most once.
                        if (mBinding == null) {
                            Timber.w("mBinding is null.");
                            return;
                        }
                        Rect rect = ActiveTutorialManager.getViewRect(mBinding.bottomSheetHandleLayout);
                        if (rect != null && !rect.isEmpty()) {
                            mIsBottomSheetHandleViewPrepared = true;
                            // アクティブチュートリアル（R03-2/R00-3）監視用ラッチを更新する.
                            ActiveTutorialDetailKey key;
                            // The magazine app type waits on R03_2, otherwise R00_3; the latch
                            // only counts when that key is in the tutorial list.
                            if (ServiceManager.getInstance().isAppTypeMagazine()) {
                                key = ActiveTutorialDetailKey.R03_2;
                            } else {
                                key = ActiveTutorialDetailKey.R00_3;
                            }
                            if (mActiveTutorialKeyList != null && mActiveTutorialKeyList.contains(key)) {
                                Timber.d("ActiveTutorial R03_2 or R00-3: Introduction area prepared.");
                                updateActiveTutorialPrepareLatch();
                            }
                            mBinding.bottomSheetHandleLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        // クローズ状態を初期化する.
        ViewerManager.setViewerClose(false);

        // 画面の向きを設定
        final int defaultDisplayOrientation = getDefaultDisplayOrientation();
        // Orientation is locked to the current physical rotation while loading and released with
        // UNSPECIFIED in startLoadingFinished. On a naturally portrait device ROTATION_90 maps to
        // LANDSCAPE; on a naturally landscape device the same rotation maps to REVERSE_PORTRAIT.
        final int rotation = DeviceUtility.getDisplay(this).getRotation();
        // getDefaultDisplayOrientation returns a Configuration orientation and it is compared with
        // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; both portrait constants are 1 in the platform.
        if (defaultDisplayOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    Timber.w("Unknown rotation(=%d)", rotation);
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    Timber.w("Unknown rotation(=%d)", rotation);
            }
        }

        // ActionBarを非表示にする
        getSupportActionBar().hide();

        // ステータスバーがあれば隠す
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A stored brightness above 100, or none at all, falls back to 50.
        Integer brightness = (Integer) Configuration.get(ConfigurationKey.SCREEN_BRIGHTNESS);
        mBrightnessProgress = (brightness == null || brightness > 100) ? 50 : brightness;

        // On first run true is stored for the brightness check, which onResume treats as not
        // fixing brightness.
        if ((Boolean) Configuration.get(ConfigurationKey.SCREEN_BRIGHTNESS_CHECK) == null) {
            Configuration.put(ConfigurationKey.SCREEN_BRIGHTNESS_CHECK, true);
        }

        // Tap area progress, 0 to 100, default 50.
        Integer tapArea = (Integer) Configuration.get(ConfigurationKey.TAP_AREA); // 0-100
        mPageTapAreaProgress = (tapArea == null) ? 50 : tapArea;

        final Point displaySize = DeviceUtility.getDisplaySize();
        // Tap area from progress p: width is half the display times p/130, height is 70% of the
        // display times 0.7 + 0.3·p/100. With p = 50 on 1080×2000 this gives x = 540×0.385 = 207
        // and y = 1400×0.85 = 1190. onPageTapAreaInitButtonSelected and onConfigurationChanged
        // repeat the formula.
        float widthRatio = (float) mPageTapAreaProgress / 130.0f * 1.0f;
        float heightRatio = (float) mPageTapAreaProgress / 100.0f * 0.3f + 0.7f;

        // 左右ページのタップ領域を算出する
        final Point[] pointList = {new Point(), new Point()};
        // Both sides get the same size; on the same display p = 100 gives 415×1400 and p = 0 gives
        // 0×980.
        pointList[0].x = (int) (displaySize.x / 2.0f * widthRatio);
        pointList[0].y = (int) (displaySize.y / 10.0f * 7.0f * heightRatio);
        pointList[1].x = (int) (displaySize.x / 2.0f * widthRatio);
        pointList[1].y = (int) (displaySize.y / 10.0f * 7.0f * heightRatio);

        mLeftPageTapArea = pointList[0];
        mRightPageTapArea = pointList[1];

        mBinding.bookPageView.setPageTapArea(mPageTapAreaProgress, mLeftPageTapArea, mRightPageTapArea);

        //サムネイルView関係設定
        mBinding.thumbnailView.setFocusableInTouchMode(true);
        ViewGroup.LayoutParams settingParam = mBinding.thumbnailView.getLayoutParams();
        // Strip height is the normal thumbnail height plus the fixed margins and caption height;
        // resizeMenu later animates between this and the half-list height.
        settingParam.height = getThumbnailHeight(CreateListMenuType.CreateNormalList) + getRecyclerViewerHeightMargin();
        mBinding.thumbnailView.setLayoutParams(settingParam);

        // 画像拡大ボタンを設定
        mBinding.thumbnailEnlarge.setOnClickListener(v -> enlargeImageTaped());
        // 画像縮小ボタンを設定
        mBinding.thumbnailReduce.setOnClickListener(v -> reduceImageTaped());

        // Hideable so bottomSheetOff can move it to hidden while menus are off.
        mBottomSheetBehavior = BottomSheetBehavior.from(mBinding.bottomSheet);
        mBottomSheetBehavior.setHideable(true);
        mBinding.viewerIllustrationZoomView.setListener(this);

        final Intent intent = getIntent();

        // mProduct is needed by everything after this point; a product without an ID finishes the
        // activity at once.
        mProduct = Product.fromJson(intent.getStringExtra("Product"));

        if (mProduct.getProductId() == null) {
            // Args error.
            finish();
            return;
        }
        // A separate parse of the same JSON, so the introduction copy's content code refresh and
        // the article preview clearing on mProduct do not affect each other.
        mProductForIntroduction = Product.fromJson(intent.getStringExtra("Product"));
        // These extras use the same keys as the EXTRA_ constants above, written as literals.
        mIsClipping = intent.getBooleanExtra("IsClipping", false);
        mIsFreePlan = intent.getBooleanExtra("isFreePlan", false);
        mIsRelaunchViewer = intent.getBooleanExtra("isRelaunchViewer", false);

        mReadingPageInfoHolder = new ReadingPageInfoHolder(mProduct);

        // スタート広告表示
        if (mIsFreePlan && !mIsRelaunchViewer) {
            startLoadingIndicator();
            // Loading continues on either ad failure or ad close. If the activity started
            // finishing meanwhile, startup stops after the indicator is removed.
            final Runnable adClosedRunnable = () -> {
                stopLoadingIndicator(true);
                if (isFinishing()) {
                    Timber.w("ViewerActivity is finishing.");
                    return;
                }
                startInitialize();
            };
            AdManager.showInterstitialAd(this, mProduct, new AdManager.InterstitialAdCallback() {
                @Override
                public void onAdFailed() {
                    adClosedRunnable.run();
                }

                @Override
                public void onAdClosed() {
                    adClosedRunnable.run();
                }
            });
        } else {
            startInitialize();
        }

        // Back presses from the system dispatcher and the close button both go through
        // backPressed; the callback is removed in onDestroy.
        mBackButtonCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(mBackButtonCallback);

        Timber.d("end onCreate()");
    }

    /**
     * Startup on mActiveViewerService. Clipping skips the product refresh, plan check and tutorial
     * preparation; other launches refresh product info first. Both end on the UI thread with
     * setupFragments and then checkRemovableStorage, which starts preparation.
     */
    private void startInitialize() {
        mActiveViewerService.execute(() -> {
            if (mIsClipping) {
                initialize();
                // メインスレッドで実行
                runOnUiThread(() -> {
                    // Fragments must exist before preparation, because the prepare callbacks and
                    // menu methods read them.
                    setupFragments();
                    checkRemovableStorage(this::startPreparation);
                });
            } else {
                // アクティブビューアの準備
                ContentManager.setupActiveViewer(mProduct);

                // プロダクト情報の更新
                updateProductInfo(() -> {
                    Timber.v("updateProductInfo done.");
                    // 削除キャッシュdb更新
                    updateDeleteCacheDb(true);

                    // 無料プランでは無料プラン起動かプレビュー以外のビューア起動を許可しない
                    if (ServiceManager.getInstance().isFreePlanAccount()) {
                        // A free-plan account may only open a viewer launched in free-plan mode or
                        // a preview; any other launch is closed.
                        ContentType contentType = mProduct.getContentType();
                        Timber.d("content type : %s", contentType);
                        if (!mIsFreePlan && contentType != ContentType.PREVIEW) {
                            Timber.d("Viewer launch not allowed in free plan");
                            finishActivity();
                            return;
                        }
                    }

                    // 初期化
                    initialize();

                    // ログ生成
                    LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0431,
                            "2,%s,%s,%s", new Object[]{mProduct.toStringForErrorLogFormat(), mEpubType, mStorageType});

                    // メインスレッドで実行
                    runOnUiThread(() -> {
                        // Runs before setupFragments, so its call to awaitPrepareActiveTutorial
                        // returns at the null fragment check and only the key list is built. The
                        // blocking wait starts later from showActiveTutorialForViewer, after the
                        // book opens.
                        mNeedShowActiveTutorial = prepareActiveTutorial();
                        // Fragment設定
                        setupFragments();
                        checkRemovableStorage(this::startPreparation);
                    });
                });
            }
        });

        Timber.d("end onCreate()");
    }

    /**
     * Refreshes mProduct's download content code at urgent priority, then the introduction copy's
     * content code, and calls back from the first refresh's completion.
     */
    private void updateProductInfo(SimpleCallback updateCallback) {
        Timber.v("called.");
        // ダウンロードコンテンツコード情報を最新化する.
        ProductsManager.getInstance().updateDlContentCode(mProduct, DownloadRequest.Priority.URGENT, () -> {
            Timber.v("updateDlContentCode done.");
            // 画面用のコンテンツコード情報を最新化
            ProductsManager.getInstance().updateContentCodeSync(mProductForIntroduction, DownloadRequest.Priority.URGENT);
            // 記事のプレビュー時は indexId, articleId をクリア
            if (mProduct.isArticle() && (mProduct.getContentType() == ContentType.PREVIEW)) {
                // For a previewed article the index and article IDs are dropped before the book is
                // opened.
                mProduct.setIndexId(null);
                mProduct.setArticleId(null);
            }
            updateCallback.onFinished();
        });
    }

    /**
     * Returns true except for reflow books in the magazine app type. For those it posts a
     * non-cancelable dialog whose OK closes the viewer, and returns false.
     */
    private boolean checkViewableContent() {
        if (!ServiceManager.getInstance().isAppTypeMagazine() || mEpubType != ServiceManager.EpubType.REFLOW) {
            return true;
        }
        getPausablePostHandler().post(() -> {
            Timber.v("Show dialog.");
            CommonDialogBuilder.instance(this)
                    .setMessage(ContextUtility.getContext().getString(jp.ixrivo.app.R.string.not_viewable_contents))
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog,which) -> finishActivity())
                    .setCancelable(false).show();
        });
        return false;
    }

    /**
     * Continues with onNext unless removable storage is chosen and missing. Missing storage asks
     * whether to download again to internal storage: yes switches storage and continues, no closes
     * the viewer. Present storage installs an unmount interceptor and continues.
     */
    private void checkRemovableStorage(SimpleCallback onNext) {
        if (mStorageType != StorageType.REMOVABLE) {
            onNext.onFinished();
            return;
        }
        if (!StorageUtility.isRemovableStorageAvailable()) {
            // SDカードが利用できないことを示すログを出力する。
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_READING_SYSTEM,
                    ErrorNo.NO_0429, "%s", new Object[]{mProduct.toStringForErrorLogFormat()});

            // SDカード上のコンテンツを再ダウンロードするか確認するダイアログを表示する。
            CommonDialogBuilder.instance(this)
                    .setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.confirm_re_download_sdcard_contents,
                            ErrorNo.NO_0429))
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, (dialog, which) -> {
                        // 再ダウンロードする。

                        // 本体ストレージ側にDLするようにDB情報を更新する。
                        ContentUtility.changeStorageType(mProduct, StorageType.INTERNAL);

                        // 現在SDカードにDL済みのコンテンツをDL対象から外す。
                        DownloadUtility.cancelAccountDownloadWithProductList(Collections.singletonList(mProduct));

                        // DL情報の更新をトップに通知する。
                        MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.DOWNLOAD);

                        // 本体ストレージを使用する。
                        mStorageType = StorageType.INTERNAL;

                        onNext.onFinished();
                    })
                    .setNegativeButton(jp.ixrivo.app.R.string.btn_no, (dialog, which) -> {
                        // 再ダウンロードしない場合は、ビューアを閉じる。
                        finishActivity();
                    })
                    .setCancelable(false)
                    .show();

        } else {
            // When the card is about to be unmounted, the viewer shows a dialog and closes on OK.
            // The interceptor's callback is released only afterwards, through the pausable
            // handler.
            StorageManager.getInstance().setUnmountInterceptor(unmountCallback -> {
                Timber.d("intercept called.");
                // SDカードがアンマウントされる可能性があることを示すログを出力する。
                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_READING_SYSTEM,
                        ErrorNo.NO_0429, "2,%s",
                        new Object[]{mProduct.toStringForErrorLogFormat()});

                // 画面が操作可能な状態でダイアログを表示する。
                getPausablePostHandler().post(() -> {
                    Timber.v("show dialog.");
                    // ダイアログを表示する。
                    CommonDialogBuilder.instance(this)
                            .setMessage(MwDialogMessage
                                    .dialogMsg(jp.ixrivo.app.R.string.sdcard_is_unmount_on_viewer, ErrorNo.NO_0429))
                            .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog,
                                                                 which) -> {
                                Timber.v("onClick: OK");
                                // ビューアを閉じる。
                                finishActivity();

                                // ビューアが完全に終了してから続きの処理を実行するようにする。
                                ActivityLifecycleUtility.postToPausableHandler(() -> {
                                    Timber.v("intercept done.");
                                    unmountCallback.onFinished();
                                });
                            })
                            .setCancelable(false)
                            .show();
                });
            });
            onNext.onFinished();
        }
    }

    /**
     * Closes with RESULT_OK and marks the close as deliberate, so onPause clears the saved active
     * viewer.
     */
    private void finishActivity() {
        Timber.d("called.");
        setResult(Activity.RESULT_OK);
        mClosedByUser = true;
        finish();
    }

    @Override
    protected void onStart() {
        Timber.d("start onStart()");
        super.onStart();
        ActivityViewerBinding binding = mBinding;
        // The page view gets onStart and onStop only while the binding exists.
        if (binding != null) {
            binding.bookPageView.onStart();
        }
        // On devices where location is needed, a temporary sub-account relogin is attempted each
        // time the viewer starts.
        if (DeviceUtility.needLocation()) {
            TempAccountManager.getInstance().startTryTempRelogin(AccountType.SUB);
        }
        Timber.d("end onStart()");
    }

    @Override
    protected void onStop() {
        ActivityViewerBinding binding = mBinding;
        if (binding != null) {
            binding.bookPageView.onStop();
        }
        hideSoftKeyboard();
        super.onStop();
    }

    /**
     * One transaction adds the scaler, left scaler and title fragments, plus the menu and
     * thumbnail-change fragments for non-clipping launches; a second transaction hides them. The
     * add transaction is committed first so the hide applies to fragments already added. Clipping
     * hides the bottom sheet instead of adding the introduction.
     */
    private void setupFragments() {
        Timber.v("start");
        mViewerScalerFragment = ViewerScalerFragment.newInstance(null, null);
        mViewerLeftScalerFragment = ViewerLeftScalerFragment.newInstance(null, null);
        mViewerTitleFragment = ViewerTitleFragment.newInstance("", mProduct, mStorageType, mIsBackgroundDownloadOn,
                mIsClipping, mEpubType);
        FragmentTransaction addTransaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.pageViewContainer, mViewerScalerFragment)
                .add(R.id.pageViewContainer, mViewerLeftScalerFragment)
                .add(R.id.pageViewContainer, mViewerTitleFragment);
        if (mIsClipping) {
            // 切り抜き表示では解説エリアを隠す
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            mBottomSheetIntroductionFragment = MagazineIntroductionFragment.newInstance(mProductForIntroduction,
                    LayoutType.VIEWER_BOTTOM_SHEET, mProduct.getIsForcePreview());
            // The bottom-sheet favorite toggle goes through the introduction fragment and then
            // redraws the title's favorite button, so both show the same state.
            mBinding.magazineIntroductionFavorite.setOnClickListener(v -> {
                mBottomSheetIntroductionFragment.addOrDeleteFavorite(mBinding.magazineIntroductionFavorite);
                mViewerTitleFragment.redrawFavoriteButton();
            });
            addTransaction.replace(R.id.viewer_activity_magazine_introduction_container,
                    mBottomSheetIntroductionFragment);
        }
        // 追加したFragmentは非表示で開始する
        FragmentTransaction hideTransaction = getSupportFragmentManager().beginTransaction()
                .hide(mViewerScalerFragment)
                .hide(mViewerLeftScalerFragment)
                .hide(mViewerTitleFragment);
        if (!mIsClipping) {
            boolean isPreview = mProduct.getContentType() == ContentType.PREVIEW;
            mViewerMenuFragment = ViewerMenuFragment.newInstance(0, true, mEpubType.getValue(),
                    ContentUtility.getMediaType(mProduct).getValue(), isPreview);
            mViewerThumbnailChangeFragment = ViewerThumbnailChangeFragment.newInstance();
            addTransaction.add(R.id.pageViewContainer, mViewerMenuFragment)
                    .add(R.id.pageViewContainer, mViewerThumbnailChangeFragment);
            hideTransaction.hide(mViewerMenuFragment).hide(mViewerThumbnailChangeFragment);
        }
        addTransaction.commitAllowingStateLoss();
        hideTransaction.commitAllowingStateLoss();
        if (!mIsClipping) {
            initBottomSheet();
        }
        Timber.v("end");
    }

    /**
     * The toggle is already flipped when this runs. Favorites are keyed by series tag: no tag
     * shows an error, checking adds after the limit and hidden checks, unchecking deletes. Each
     * failure sets the toggle back, and every dialog's OK reaches onFavoriteDialogClosed.
     */
    @Override
    public void onFavoriteChecked(CompoundButton v, final boolean isChecked) {
        // When showDialogWithPlanSwitch reports it showed a dialog, nothing else happens here.
        if (CustomConfig.showDialogWithPlanSwitch(this, "favorite")) {
            return;
        }

        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct);
        if (TextUtils.isEmpty(seriesTagId)) {
            // No series tag: if no qualified metadata has ever been loaded the error is 0606,
            // otherwise 0603, each with its own message.
            if (CollectionUtility.isEmpty(
                    MetadataWrapper.getQualifiedList(ServiceSelect.ALL))) {
                //まだ一度もメタデータを取得していない状態でFavoriteボタンを押した場合のエラー
                Timber.e("onFavoriteChecked : seriesTagId isEmpty, error=0606");
                v.setChecked(!isChecked); //変更前に戻す
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                        ErrorNo.NO_0606, "%s", seriesTagId);
                CommonDialogBuilder.instance(ViewerActivity.this)
                        .setMessage(MwDialogMessage.dialogMsg(
                                jp.ixrivo.app.R.string.failed_regist_favorite_for_offline_dialog_message,
                                ErrorNo.NO_0606))
                        .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, which) ->
                                ViewerActivity.this.onFavoriteDialogClosed())
                        .setCancelable(false)
                        .show();
            } else {
                Timber.e("onFavoriteChecked : seriesTagId isEmpty, error=0603");
                //上記以外0603エラー
                v.setChecked(!isChecked); //変更前に戻す
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0603,
                        "%s", seriesTagId);
                CommonDialogBuilder.instance(ViewerActivity.this)
                        .setMessage(MwDialogMessage.dialogMsg(
                                // アプリ種別によって文言を変える
                                ServiceManager.getInstance().isAppTypeMagazine() ?
                                        jp.ixrivo.app.R.string.favorite_registration_failure_dmaga :
                                        jp.ixrivo.app.R.string.favorite_registration_failure_dbook,
                                ErrorNo.NO_0603))
                        .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, which) ->
                                ViewerActivity.this.onFavoriteDialogClosed())
                        .setCancelable(false)
                        .show();
            }
        } else {
            if (isChecked) {
                final int favoriteCount = FavoriteUtility.getFavoriteCount();
                final int maxNumOfFavorite = FavoriteManager.getMaxNumOfFavorite();
                // A maximum of -1 means no limit. With a limit of 50 and 50 saved favorites, the
                // new one is refused and unchecked.
                if ((maxNumOfFavorite != -1) && (favoriteCount >= maxNumOfFavorite)) {
                    v.setChecked(false);
                    CommonDialogBuilder.instance(ViewerActivity.this)
                            .setMessage(jp.ixrivo.app.R.string.over_favite_register_dialog_message)
                            .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, which) ->
                                    ViewerActivity.this.onFavoriteDialogClosed())
                            .setCancelable(false)
                            .show();
                } else {
                    // A series that is already hidden is not added as a favorite; the toggle is
                    // flipped back and a duplicate dialog shown.
                    if (HideManager.hasData(seriesTagId)) {
                        //ひみつけ登録済みの場合
                        FavoriteManager.showDialogDuplicateHide(() -> {
                            ViewerActivity.this.onFavoriteDialogClosed();
                        });
                        v.toggle(); //変更前に戻す
                    } else {
                        FavoriteManager.addData(seriesTagId, mProduct,
                                new FavoriteManager.AddFavoriteCallback() {
                                    @Override
                                    public void onFinished(boolean isSuccess) {
                                        if (isSuccess) {
                                            //成功の場合、サブ商品なら登録完了ダイアログを表示
                                            ProductInfo productInfo = ProductsManager.getInstance()
                                                    .getProductInfo(mProduct);
                                            // Only sub products get the completion dialog; all
                                            // overlays are hidden while it is open and restored on
                                            // dismiss.
                                            if (productInfo != null &&
                                                    ProductsManager.isSub(productInfo)) {
                                                //全画面非表示
                                                ViewerActivity.this.menuAndBottomSheetOff(false);
                                                ViewerActivity.this.titleOff(false);
                                                FavoriteCompletionDialogFragment dialog =
                                                        FavoriteCompletionDialogFragment
                                                                .newInstance(seriesTagId, mProduct);
                                                dialog.setListener(new FavoriteCompletionDialogFragment.EventListener() {
                                                    @Override
                                                    public void onDismiss() {
                                                        //全画面表示
                                                        ViewerActivity.this.menuAndBottomSheetAndTitleOn();
                                                        // ダイアログ閉じた後のタイマーカウント再開
                                                        ViewerActivity.this.onFavoriteDialogClosed();
                                                    }
                                                });
                                                dialog.show(ViewerActivity.this.getSupportFragmentManager(),
                                                        "FavoriteCompletionDialogFragment");
                                            }
                                        } else {
                                            v.setChecked(false);
                                            LogGenerate.addErrorLog(PriorityType.HIGH,
                                                    ComponentCode.MWSDK_COMMON, ErrorNo.NO_0604,
                                                    "%s", seriesTagId);
                                            CommonDialogBuilder.instance(ViewerActivity.this)
                                                    .setMessage(MwDialogMessage.dialogMsg(
                                                            jp.ixrivo.app.R.string.failed_regist_favorite_dialog_message,
                                                            ErrorNo.NO_0604))
                                                    .setPositiveButton(jp.ixrivo.app.R.string.btn_ok,
                                                            (dialog, which) ->
                                                                    ViewerActivity.this.onFavoriteDialogClosed())
                                                    .setCancelable(false)
                                                    .show();
                                        }
                                    }
                                });
                    }

                }
            } else {
                // Deletion returns its result directly; on failure the toggle is set back to
                // checked.
                if (!FavoriteManager.deleteData(seriesTagId)) {
                    v.setChecked(true);
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0605,
                            "%s", seriesTagId);
                    CommonDialogBuilder.instance(ViewerActivity.this)
                            .setMessage(MwDialogMessage.dialogMsg(
                                    jp.ixrivo.app.R.string.failed_delete_favorite_dialog_message,
                                    ErrorNo.NO_0605))
                            .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, which) ->
                                    ViewerActivity.this.onFavoriteDialogClosed())
                            .setCancelable(false)
                            .show();
                }
            }
        }
        // フラグメントの表示状態を更新
        mBinding.magazineIntroductionFavorite.setChecked(v.isChecked());
    }

    /**
     * Keeps the bottom-sheet toggle in step with the title fragment.
     */
    @Override
    public void onFavoriteRedraw(boolean isChecked) {
        mBinding.magazineIntroductionFavorite.setChecked(isChecked);
    }

    @Override
    public void onFavoriteVisibility(int visibility) {
        mBinding.magazineIntroductionFavorite.setVisibility(visibility);
    }

    /**
     * The free-plan timer is corrected after any favorite dialog closes.
     */
    private void onFavoriteDialogClosed() {
        if (mIsFreePlan) {
            //無料プランの場合タイマーカウント再開
            mViewerTitleFragment.correctTimer();
        }
    }

    @Override
    public void onBookmarkChecked(CompoundButton v, boolean isChecked) {
        Timber.d("Start onBookmarkChecked. isChecked=%b", isChecked);

        // Product values are captured now because the location callback can arrive later.
        final String idString = mProduct.getProductId();
        final int contentType = mProduct.getContentType().toInt();
        final String segmentNo = mProduct.getSegmentNo();

        Timber.d("onBookmarkChecked !ServiceManager.EpubType.REFLOW");
        // Both layouts first ask the page view for the current location URI; nothing is saved if
        // it is null or the binding is gone.
        mBinding.bookPageView.requestAcsBookmark(new ResultCallback<Uri>() {
            @Override
            public void accept(Uri uri) {
                Timber.d("onBookmarkChecked : requestAcsBookmark uri=%s", uri);
                if (uri != null && mBinding != null) {
                    String defaultName = ViewerActivity.this.getResources().
                            getString(jp.ixrivo.app.R.string.bookmark_name_default);
                    int totalPage = mBinding.bookPageView.getTotalPageCount();
                    int currentPage = mBinding.bookPageView.getCurrentPageNumber();
                    Timber.d("onBookmarkChecked currentPage=%d, totalPage=%d", currentPage, totalPage);
                    // The percentage is truncated: page 37 of 250 gives 37/250×100 = 14.8, stored
                    // as 14 followed by the percent string.
                    String reflowCurrentPercentageString = (int) (currentPage / (float) totalPage * 100) +
                            ViewerActivity.this.getResources().getString(jp.ixrivo.app.R.string.bookmark_percent);
                    Timber.d("onBookmarkChecked reflowCurrentPercentageString=%s", reflowCurrentPercentageString);
                    String bookmarkInfoString;
                    // Reflow bookmarks store "percentage,name" and fixed-layout bookmarks store
                    // "page,name", e.g. "37," followed by the default name.
                    if (mEpubType == ServiceManager.EpubType.REFLOW) {
                        //リフローの場合
                        bookmarkInfoString = String.format(Locale.JAPAN, "%s,%s",
                                reflowCurrentPercentageString, defaultName);
                        mIsReflow = true;
                        Timber.d("onBookmarkChecked ServiceManager.EpubType.REFLOW bookmarkInfoString=%s", bookmarkInfoString);
                    } else {
                        bookmarkInfoString = String.format(Locale.JAPAN,
                                "%d,%s", currentPage, defaultName);
                        Timber.d("onBookmarkChecked ServiceManager.EpubType.!REFLOW bookmarkInfoString=%s", bookmarkInfoString);
                    }

                    String locationDetail = uri.toString();
                    Timber.d("onBookmarkChecked idString=%s,contentType=%s, segmentNo=%s, bookmarkInfoString=%s, locationDetail=%s, mIsReflow=%s", idString, contentType, segmentNo, bookmarkInfoString, locationDetail, mIsReflow);

                    //DB保存
                    List<Map<String, Object>> bookmarkDataMapList = new ArrayList<>();
                    //削除の場合にlocationDetailの取得のため
                    List<BookmarkInfo> bookmarkInfoList = BookmarkManager.getBookmarkList(
                            idString, segmentNo, String.valueOf(currentPage));
                    // Removing deletes every bookmark stored for the current page, using each
                    // one's saved location. When none is stored, the request falls back to the
                    // current location.
                    if (!isChecked && !CollectionUtility.isEmpty(bookmarkInfoList)) {
                        for (BookmarkInfo info : bookmarkInfoList) {
                            //削除の場合
                            Map<String, Object> bookmarkDataMap = new HashMap<>();
                            bookmarkDataMap.put("id", idString);
                            bookmarkDataMap.put("content_type", contentType);
                            bookmarkDataMap.put("segment_no", segmentNo);
                            bookmarkDataMap.put("bookmark_info", bookmarkInfoString);
                            bookmarkDataMap.put("location_detail", info.getLocationDetail());
                            bookmarkDataMapList.add(bookmarkDataMap);
                        }

                    } else {
                        Map<String, Object> bookmarkDataMap = new HashMap<>();
                        bookmarkDataMap.put("id", idString);
                        bookmarkDataMap.put("content_type", contentType);
                        bookmarkDataMap.put("segment_no", segmentNo);
                        bookmarkDataMap.put("bookmark_info", bookmarkInfoString);
                        bookmarkDataMap.put("location_detail", locationDetail);
                        bookmarkDataMapList.add(bookmarkDataMap);
                    }

                    if (isChecked) {

                        BookmarkManager.addInternalBookmarkWithList(bookmarkDataMapList,
                                new BookmarkManager.UpdateCallback() {
                                    @Override
                                    public void onFinished(BookmarkManager.ProcessResult processResult,
                                                           List<BookmarkInfo> bookmarkInfo) {
                                        // On failure the title button is redrawn from the stored
                                        // bookmarks for this page.
                                        if (processResult != BookmarkManager.ProcessResult.SUCCESS) {
                                            //復旧
                                            mViewerTitleFragment.redrawBookmarkButton(currentPage);
                                        }
                                        Timber.d("onBookmarkChecked add Bookmark processResult=%s errorList=%s",
                                                processResult, Arrays.toString(bookmarkInfo.toArray()));
                                    }
                                });
                    } else {
                        BookmarkManager.deleteInternalBookmarkWithList(bookmarkDataMapList,
                                new BookmarkManager.UpdateCallback() {
                                    @Override
                                    public void onFinished(BookmarkManager.ProcessResult processResult,
                                                           List<BookmarkInfo> bookmarkInfo) {
                                        if (processResult != BookmarkManager.ProcessResult.SUCCESS) {
                                            //復旧
                                            mViewerTitleFragment.redrawBookmarkButton(currentPage);
                                        }
                                        Timber.d("onBookmarkChecked delete Bookmark processResult=%s errorList=%s",
                                                processResult, Arrays.toString(bookmarkInfo.toArray()));
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Close button readiness counts toward R03_2 in the magazine app type and toward R00_2
     * otherwise.
     */
    @Override
    public void onCloseButtonPrepared() {
        final ActiveTutorialDetailKey key = ServiceManager.getInstance().isAppTypeMagazine()
                ? ActiveTutorialDetailKey.R03_2 : ActiveTutorialDetailKey.R00_2;
        if (mActiveTutorialKeyList != null && mActiveTutorialKeyList.contains(key)) {
            Timber.d("ActiveTutorial R03_2 or R00-2: Close button prepared.");
            updateActiveTutorialPrepareLatch();
        }
    }

    /**
     * Bookmark button readiness counts toward R04_1 in the magazine app type and toward R01_2
     * otherwise.
     */
    @Override
    public void onBookmarkButtonPrepared() {
        final ActiveTutorialDetailKey key = ServiceManager.getInstance().isAppTypeMagazine()
                ? ActiveTutorialDetailKey.R04_1 : ActiveTutorialDetailKey.R01_2;
        if (mActiveTutorialKeyList != null && mActiveTutorialKeyList.contains(key)) {
            Timber.d("ActiveTutorial R04_1 or R01-2: Bookmark button prepared.");
            updateActiveTutorialPrepareLatch();
        }
    }

    /**
     * Free-plan timer readiness counts only toward R05_1, and only in the magazine app type.
     */
    @Override
    public void onFreePlanTimerButtonPrepared() {
        if (mActiveTutorialKeyList != null && ServiceManager.getInstance().isAppTypeMagazine()
                && mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R05_1)) {
            Timber.d("ActiveTutorial R05-1: Free Plan timer.");
            updateActiveTutorialPrepareLatch();
        }
    }

    @Override
    public void onSettingMenuBrightnessProgressMoved(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Brightness below 0.02 is raised to 0.02, so a slider value of 0.01 gives 0.02 and the
        // screen never goes fully dark.
        layoutParams.screenBrightness = brightness < 0.02 ? 0.02f : brightness;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onSettingMenuBrightnessProgressStoped(int brightness) {
        // Kept in memory and applied by onResume when brightness is fixed; this method does not
        // write it to configuration.
        mBrightnessProgress = brightness;
    }

    @Override
    public void onSettingMenuBrightnessCheckBoxChecked(boolean isChecked) {
        // Whatever the checkbox state, the window goes back to the system brightness.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onSettingMenuPageTapAreaProgressStoped(int progress, Point leftTapArea, Point rightTapArea) {
        Timber.d("start.");
        mPageTapAreaProgress = progress;
        mLeftPageTapArea = leftTapArea;
        mRightPageTapArea = rightTapArea;

        // Values come from the settings fragment and are applied as given.
        mBinding.bookPageView.setPageTapArea(progress, mLeftPageTapArea, mRightPageTapArea);
    }

    /**
     * Removes the settings menu by tag, restarts reading time, corrects the free-plan timer and
     * shows the overlays again.
     */
    @Override
    public void onCloseButtonSelected() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("ViewerSettingMenu");
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Clearing the field matters, since isFragmentOnViewer would otherwise keep
        // menuAndBottomSheetAndTitleOn from showing anything.
        mViewerSettingMenuFragment = null;

        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.RESTART);

        //無料プランの場合タイマーカウント再開
        if (mIsFreePlan) {
            mViewerTitleFragment.correctTimer();
        }

        // 全画面表示
        menuAndBottomSheetAndTitleOn();
    }

    @Override
    public void onTextSearchCloseButtonSelected() {
        Timber.d("start.");
        // Ends the search in the page view and clears the text and flag, so the next search starts
        // fresh.
        hideSoftKeyboard();
        mBinding.bookPageView.endSearch();
        mBinding.viewerTextSearchView.setVisibility(View.GONE);
        mBinding.viewerTextSearchView.clearSearchText();
        mIsStartSearch = false;
    }

    @Override
    public void onNextSearchButtonSelected(final String searchText) {
        Timber.d("start.");
        if (!StringUtility.isNullOrEmpty(searchText)) {
            // Starts a search if none is running for this text, then moves the cursor forward; any
            // non-null result removes the loading indicator.
            startSearchText(searchText);
            //カーソルを進める
            mBinding.bookPageView.searchNext(new ResultCallback<SearchResult>() {
                @Override
                public void accept(SearchResult result) {
                    if (result != null) {
                        Timber.d("onNextSearchButtonSelected->accept: searchText=%s, pageNo=%s, status=%s",
                                searchText, result.getPageNumber(), result.getStatus());
                        ViewerActivity.this.stopLoadingIndicator(true);
                    }
                }
            });
        }
    }

    @Override
    public void onPreviousSearchButtonSelected(final String searchText) {
        Timber.d("start.");
        if (!StringUtility.isNullOrEmpty(searchText)) {
            startSearchText(searchText);
            //カーソルを戻す
            mBinding.bookPageView.searchPrevious(new ResultCallback<SearchResult>() {
                @Override
                public void accept(SearchResult result) {
                    if (result != null) {
                        Timber.d("onPreviousSearchButtonSelected->accept: searchText=%s, pageNo=%s, status=%s",
                                searchText, result.getPageNumber(), result.getStatus());
                        ViewerActivity.this.stopLoadingIndicator(true);
                    }
                }
            });
        }
    }

    /**
     * A different text ends the running search. A new search starts from the current page only
     * when none is running, so the same text leaves it alone and next or previous continue it.
     */
    private void startSearchText(final String searchText) {
        Timber.d("start.");
        hideSoftKeyboard();

        //同じテキストが 入力されて検索を再開するとき、searchPrevious(), searchNext() を呼んで OK
        //違うテキストが入力された時は、一度 endSearch()を呼ぶ
        if (!TextUtils.equals(searchText, mPreviousSearchText)) {
            mIsStartSearch = false;
            mBinding.bookPageView.endSearch();
        }

        if (!mIsStartSearch) {
            // No-op for reflow; for fixed layout the indicator is removed when the first result
            // arrives.
            startLoadingIndicator();

            mIsStartSearch = true;
            mPreviousSearchText = searchText;

            //検索オプションは指定しない
            HashSet<BookPageView.SearchOption> searchOptions = new HashSet<>();
            mBinding.bookPageView.startSearch(searchText,
                    mBinding.bookPageView.getCurrentPageNumber(), searchOptions,
                    new ResultCallback<SearchResult>() {
                        @Override
                        public void accept(SearchResult result) {
                            if (result != null) {
                                Timber.d("startSearchText->accept: searchText=%s, pageNo=%s, status=%s",
                                        searchText, result.getPageNumber(), result.getStatus());
                                ViewerActivity.this.stopLoadingIndicator(true);
                            }
                        }
                    });
        }
    }

    private void hideSoftKeyboard() {
        // Hides only when the keyboard appears open and a view has focus.
        if (isKeyboardVisible()) {
            //キーボード非表示
            View inputView = getCurrentFocus();
            if (inputView != null) {
                InputMethodManager imm = (InputMethodManager) ContextUtility.getContext()
                        .getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    private boolean isKeyboardVisible() {
        boolean isOpened = false;
        Rect rect = new Rect();
        // Keyboard heuristic: more than 15% of the root height lies below the visible frame. With
        // a 2000 px root and the visible frame ending at 1200 px, 800 > 300, so the keyboard
        // counts as open.
        View parentView = findViewById(android.R.id.content);
        parentView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = parentView.getRootView().getHeight();
        int keyboardHeight = screenHeight - rect.bottom;
        if (keyboardHeight > screenHeight * 0.15) {
            isOpened = true;
        }
        return isOpened;
    }

    /**
     * The close button behaves exactly like a back press.
     */
    private void onClickClose() {
        backPressed();
    }

    @Override
    public void onPageTapAreaInitButtonSelected() {
        // Resets to the default progress of 50, recomputes the areas with the onCreate formula,
        // and updates the page view and the settings slider. The default is not written to
        // configuration here.
        mPageTapAreaProgress = 50;
        Point displaySize = DeviceUtility.getDisplaySize();
        float adjustX = (float) mPageTapAreaProgress / 130 * 1;
        float adjustY = (float) mPageTapAreaProgress / 100 * 0.3f + 0.7f;
        Point leftPoint = new Point();
        Point rightPoint = new Point();

        Point exp[] = {leftPoint, rightPoint};
        exp[0].x = (int) (displaySize.x / 2f * adjustX);
        exp[0].y = (int) (displaySize.y / 10f * 7 * adjustY);
        exp[1].x = (int) (displaySize.x / 2f * adjustX);
        exp[1].y = (int) (displaySize.y / 10f * 7 * adjustY);

        mLeftPageTapArea = exp[0];
        mRightPageTapArea = exp[1];

        mBinding.bookPageView.setPageTapArea(mPageTapAreaProgress, mLeftPageTapArea, mRightPageTapArea);
        // Called from the settings menu, so mViewerSettingMenuFragment is expected to exist.
        mViewerSettingMenuFragment.setPageTapAreaProgress(mPageTapAreaProgress);
    }

    /**
     * Opens the how-to screen; onStartActivityResult reopens the settings menu when a result
     * arrives for the same ID.
     */
    @Override
    public void onHowToButtonSelected() {
        // サイドメニューのアクション
        TopViewRelation.openSideMenu(Setting.FRAGMENT_ID_HOW_TO_USE_APP, this);
    }

    @Override
    public void onSettingMenuReflowFontFaceSelected(final int fontFace) {
        mBinding.bookPageView.setFontFace(fontFace);
    }

    @Override
    public void onSettingMenuPageAnimationSelected(final int pageAnimation) {
        final boolean isReflow = mEpubType == ServiceManager.EpubType.REFLOW;
        mBinding.bookPageView.setPageAnimation(pageAnimation, isReflow);
    }

    /**
     * Applies the selected font size and shows the menus again.
     *
     * @param value the selected font size in integer
     */
    @Override
    public void onFooterMenuFontSizeProgressStopped(final int value) {
        mBinding.bookPageView.setFontSize(value);
        menuAndBottomSheetAndTitleOn();
    }

    @Override
    public void onProgressMoved(final float progress) {
        Timber.d("start.");
        // Posted to the main thread. It cancels a pending scaler hide, then maps progress p to
        // scale maxScale^(1 − p/100), never below 1. With maxScale 4, p = 0 gives 4, p = 50 gives
        // 2 and p = 100 gives 1.
        MainHandler.post(() -> {
            if (mScalerHandler != null) {
                mScalerHandler.removeCallbacksAndMessages(null);
            }
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            final float maxScale = mBinding.bookPageView.getMaxClampedScale();
            Timber.d("getMaxClampedScale=%s", mBinding.bookPageView.getMaxClampedScale());
            // progress 0 gives the maximum scale, progress 100 gives scale 1
            final float scale = (float) Math.pow(maxScale, 1 - progress / 100.0f);
            Timber.v("onProgressMoved(): progress=%f, scale=%f", progress, scale);
            mBinding.bookPageView.setScale(scale > 1.0f ? scale : 1.0f);
            Timber.d("getScale=%s", mBinding.bookPageView.getScale());
        });
    }

    /**
     * Hides the scaler a while after the slider is released.
     */
    @Override
    public void onProgressStoped(final int progress) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scalerOff();
            }
        };
        // A new handler replaces the field on each release and hides the scaler 4500 ms later.
        mScalerHandler = new Handler(Looper.getMainLooper());
        mScalerHandler.postDelayed(runnable, SCALER_FADE_OUT);
    }

    /**
     * If the book is Reflow, the double-tapped illustration is displayed with ViewerIllustrationZoomView.
     *
     * @param fullPathStr the path of the illustration in the container.
     */
    @Override
    public void onIllustrationDoubleTap(final String fullPathStr) {
        if (fullPathStr == null) {
            return;
        }
        // Only reflow containers that can open streams are handled; anything else leaves the
        // double tap unhandled.
        if (!(mOcfAbstractContainer instanceof StreamOpener)) {
            return;
        }
        if (mEpubType != ServiceManager.EpubType.REFLOW) {
            return;
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = ((StreamOpener) mOcfAbstractContainer).openContent(fullPathStr);
            if (is == null) {
                return;
            }
            // decodeStream returns null for data it cannot decode, and that null bitmap is still
            // handed to the zoom view.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (final IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // The stream is closed whether decoding succeeded or not; a failure to close is only
            // logged.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        // Overlays are hidden before the zoom view appears; onIllustrationZoomCloseButtonSelected
        // closes it.
        menuAndBottomSheetAndTitleOff();
        mBinding.viewerIllustrationZoomView.setBitmap(bitmap);
        mBinding.viewerIllustrationZoomView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isReflow() {
        return mEpubType == ServiceManager.EpubType.REFLOW;
    }

    @Override
    public void onIllustrationZoomCloseButtonSelected() {
        mBinding.viewerIllustrationZoomView.setVisibility(View.GONE);
    }

    /**
     * Passes the number of cached pages and the number of pages around the given page
     * to the title fragment as the download progress.
     */
    private void onCheckDownloading(final int pageOrder) {
        // Skipped for background download and for reflow. Otherwise it counts how many pages of
        // the index or article group around the page are cached; previews report 0 of 0.
        Timber.v("onCheckDownloading(): called.");
        if (mIsBackgroundDownloadOn) {
            return;
        }
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            return;
        }
        int cachedPageSize = 0;
        int maxPageSize = 0;

        Timber.d("onCheckDownloading() currentPage=%s", pageOrder);
        if (mProduct.getContentType() != ContentType.PREVIEW) {
            // Page orders 0 and 1 are treated as 2; getPageNoList applies the same rule.
            final int pagePosition = pageOrder <= 1 ? 2 : pageOrder;
            final List<String> pageNoList = getPageNoList(mProduct, pagePosition);
            Timber.v("onCheckDownloading(): pageNoList = %s", pageNoList);
            if (pageNoList == null) {
                return;
            }
            for (String pageNo : pageNoList) {
                final String dlPath = ContentUtility.getPageUri(pageNo, mEpubType);
                if (ContentManager.isCached(mProduct, dlPath, mStorageType)) {
                    cachedPageSize++;
                }
            }
            maxPageSize = pageNoList.size();
        }

        // The title fragment gets {cached, total}, e.g. {3, 8} when three of the eight pages in
        // the group are cached.
        mViewerTitleFragment.setProgress(new int[]{cachedPageSize, maxPageSize});
    }

    /**
     * The index path is used when content.info is in the CDB and has indexes: position selects the
     * index and its start page must be positive. Otherwise position selects from the article list.
     * actionId 0 only closes the list.
     */
    @Override
    public void onViewerContentsItemSelected(final int actionId, final int position) {
        Timber.v("Start onViewerContentsItemSelected(id=%d, position=%d)", actionId, position);
        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.RESTART);
        if (actionId == 0) {
            // not move page
        } else {
            final Product product = mProduct;
            final boolean isExistContentInfo = ContentInfoManager.isExistContentInfoInCdb(product, mStorageType, ContentInfoUtility.getContentInfoCache(product));
            final List<IndexInfo> indexInfos = ContentInfoManager.getIndexesWithProductId(mProduct);
            if (isExistContentInfo && !CollectionUtility.isEmpty(indexInfos)) {
                if (position < indexInfos.size()) {
                    final int pageOrder = indexInfos.get(position).getPoStart();
                    if (pageOrder > 0) {
                        changePage(pageOrder);
                    }
                }
            } else if (mContentInfo != null) {
                final String articleNo = mContentInfo.mArticleNo.get(position);
                ArticleNoInfo noInfo = ContentInfoManager.getArticleNoInfo(mProduct, articleNo);
                if (noInfo != null) {
                    changePage(noInfo.mPoStart);
                }
            }
        }
        if (mIsFreePlan) {
            mViewerTitleFragment.correctTimer();
        }
        removeFragment(ViewerContentsFragment.class);
        mViewerContentsFragment = null;
    }

    /**
     * @param actionId viewer navigation item id.
     * @param contentUri reference of the selected item
     */
    @Override
    public void onViewerContentsItemSelected(final int actionId, final String contentUri) {
        Timber.v("Start onViewerContentsItemSelected(id=%d, uri=%s)", actionId, contentUri);
        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.RESTART);
        if (actionId != 0) {
            changePage(Uri.parse(contentUri), mBinding.bookPageView.getCurrentPageNumber());
        }
        removeFragment(ViewerContentsFragment.class);
        mViewerContentsFragment = null;
    }

    @Override
    public void onViewerBookmarkItemSelected(final int actionId, final int pageOrder) {
        Timber.v("Start onViewerBookmarkItemSelected(id=%d, pageOrder=%d)", actionId, pageOrder);
        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.RESTART);
        // Page orders from 0 to the total page count, inclusive, are accepted; anything else is
        // logged and the page stays.
        final boolean isPageOutOfRange = !(pageOrder >= 0 && pageOrder <= mBinding.bookPageView.getTotalPageCount());
        if (isPageOutOfRange) {
            Timber.d("Out of page range. pageOrder=%d, totalPageCount=%d", pageOrder, mBinding.bookPageView.getTotalPageCount());
        }
        if (actionId != 0 && !isPageOutOfRange) {
            changePage(pageOrder);
        }
        if (mIsFreePlan) {
            mViewerTitleFragment.correctTimer();
        }
        removeFragment(ViewerBookmarkFragment.class);
        mViewerBookmarkFragment = null;
    }

    @Override
    public void onViewerBookmarkItemSelected(final int actionId, final String uri) {
        Timber.v("Start onViewerBookmarkItemSelected(id=%d, uri=%s)", actionId, uri);
        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.RESTART);
        if (actionId != 0) {
            changePage(Uri.parse(uri), mBinding.bookPageView.getCurrentPageNumber());
        }
        if (mIsFreePlan) {
            mViewerTitleFragment.correctTimer();
        }
        removeFragment(ViewerBookmarkFragment.class);
        mViewerBookmarkFragment = null;
    }

    /**
     * Matches the exact class, not subclasses, and removes every fragment of that class.
     */
    private void removeFragment(final Class<?> fragmentClass) {
        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> fragmentList = fm.getFragments();
        if (CollectionUtility.isEmpty(fragmentList)) {
            return;
        }

        for (Fragment fragment : fragmentList) {
            if (fragment == null || fragment.getClass() != fragmentClass) {
                continue;
            }
            Timber.d("remove fragment : %s", fragmentClass.toString());
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Only article products move. The start page comes from the index info when content.info is in
     * the CDB and the product has an index ID, otherwise from the article number; -1 means no
     * move.
     */
    private void changePage(final Product product) {
        if (product.isArticle()) {
            int pageOrder = -1;
            Timber.d("Get pageOrder(if not Clipping content)");
            if (ContentInfoManager.isExistContentInfoInCdb(product, mStorageType) &&
                    product.hasIndexId()) {
                IndexInfo indexInfo = ContentInfoManager.getIndexInfo(product);
                if (indexInfo != null) {
                    pageOrder = indexInfo.getPoStart();
                } else {
                    Timber.e("Get index-info failed!");
                }
            } else {
                ArticleNoInfo noInfo = ContentInfoManager.getArticleNoInfo(product, new ArticleId(product.getArticleId()).getArticleNo());
                if (noInfo != null) {
                    pageOrder = noInfo.mPoStart;
                } else {
                    Timber.e("Get article-info failed!");
                }
            }
            Timber.d("pageOrder=%d", pageOrder);
            if (pageOrder != -1) {
                changePage(pageOrder);
            }
        }
    }

    /**
     * Posted to the main thread. After the move, whatever the outcome, the thumbnail strip is
     * closed and the overlays shown again.
     */
    private void changePage(final int pageOrder) {
        MainHandler.post(() -> {
            Timber.v("Start changePage(pageOrder=%d)", pageOrder);
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            ViewerManager.goSpecificPage(pageOrder, ViewerActivity.this, new ViewerManager.Callback() {
                @Override
                public void onFinished(final boolean succeeded, final String errorMessage) {
                    Timber.d("changePage(): ViewerManager.goSpecificPage() -> onFinished succeeded=%s, errorMessage=%s.", succeeded, errorMessage);
                    resetThumbnailView();
                    menuAndBottomSheetAndTitleOn();
                }
            });
        });
    }

    /**
     * Moves by reference URI and does nothing for a null URI; currentPageNumber is only logged.
     */
    private void changePage(final Uri uri, final int currentPageNumber) {
        MainHandler.post(() -> {
            Timber.v("Start changePage(pageOrder=%d)", currentPageNumber);
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            if (uri != null) {
                mBinding.bookPageView.goPageAtReference(uri, new ResultCallback<Boolean>() {
                    @Override
                    public void accept(final Boolean result) {
                        Timber.d("goPageAtReference->accept: result=%s", result);
                        resetThumbnailView();
                        menuAndBottomSheetAndTitleOn();
                    }
                });
            }
        });
    }

    /**
     * The user closed the cover during loading: preparation is cancelled and released, then the
     * normal back handling runs.
     */
    @Override
    public void onStartingFragmentClosed() {
        Timber.v("called.");
        mIsStartingFragmentShown = false;
        cancelPrepare();
        finalizePrepare();
        backPressed();
    }

    /**
     * Closing the introduction collapses an open bottom sheet; with the sheet closed it acts as
     * back.
     */
    @Override
    public void onIntroductionClosed() {
        Timber.v("called.");
        if (isShownBottomSheetIntroduction()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            backPressed();
        }
    }

    @Override
    public boolean onItemSelected(int itemId, int menuItemId) {

        // Every viewer button is disabled for one second first, whichever was pressed; the method
        // always returns false.
        FragmentManager fragmentManager = getSupportFragmentManager();
        setMomentDisable(R.id.button_fragment_viewer_1);
        setMomentDisable(R.id.button_fragment_viewer_2_fixed);
        setMomentDisable(R.id.button_fragment_viewer_2_reflow);
        setMomentDisable(R.id.button_fragment_viewer_3);
        setMomentDisable(R.id.button_fragment_viewer_4_fixed);
        setMomentDisable(R.id.button_fragment_viewer_4_reflow);
        setMomentDisable(R.id.button_fragment_viewer_5);
        if (itemId == R.id.layout_viewer_title_close) {
            // Title close button.
            backPressed();
        } else if (itemId == R.id.button_fragment_viewer_1) {
            // Show list of table-of-contents.
            Timber.d("button_fragment_viewer_1");
            menuAndBottomSheetOff(false);
            titleOff(false);

            if (mEpubType == ServiceManager.EpubType.REFLOW) {
                // The reflow table of contents needs the current location first; the list is built
                // in the callback and shown on the UI thread.
                mBinding.bookPageView.requestAcsBookmark(uri -> {
                    Timber.d("requestAcsBookmark->accept: uri=%s", uri);
                    setReflowContentsList(uri);
                    runOnUiThread(() -> showContentsList(fragmentManager));
                });
            } else {
                mViewerContentsFragment =
                        ViewerContentsFragment.newInstance(mProduct, mStorageType,
                                mBinding.bookPageView.getCurrentPageNumber(),
                                mEpubType.getValue());
                showContentsList(fragmentManager);
            }

        } else if (itemId == R.id.button_fragment_viewer_2_fixed) {
            //  Show list of thumbnails.
            Timber.d("onItemSelected(): Thumbnail list");
            menuAndBottomSheetOff(false);
            titleOff(false);


            // Opening the strip shows it at normal size, with enlarge visible and reduce hidden.
            mBinding.thumbnailView.setVisibility(View.VISIBLE);
            mBinding.thumbnailEnlarge.setVisibility(View.VISIBLE);
            mBinding.thumbnailReduce.setVisibility(View.INVISIBLE);

            // The list-type switch is not shown for products that isPreviewForDetail reports.
            if (mViewerThumbnailChangeFragment != null &&
                    !IntroductionModel.isPreviewForDetail(mProduct)) {
                fragmentManager.beginTransaction().show(mViewerThumbnailChangeFragment)
                        .commitAllowingStateLoss();
            }
            RecyclerAdapterThumbnail adapter =
                    (RecyclerAdapterThumbnail) mBinding.thumbnailView.getAdapter();
            // Scrolls only when an adapter with items already exists; otherwise setThumbnailList
            // frames and scrolls once the list is built.
            if (adapter != null && adapter.getDataList() != null
                    && !adapter.getDataList().isEmpty()) {
                int currentPage = mBinding.bookPageView.getCurrentPageNumber();
                int[] currentPages = mBinding.bookPageView.getCurrentPageNumbers();
                Timber.d("getCurrentPageNumbers=%s", (Object) currentPages);
                drawThumbnailBorder(currentPages);
                Timber.d("onItemSelected() button3Click currentPage=%s", currentPage);
                scrollThumbnailTo(new int[]{currentPage}, mIsShowToc);
            }

            AnalyticsManager.getInstance()
                    .sendScreen(AnalyticsScreenName.VIEWER_PAGE_SWITCHER);

        } else if (itemId == R.id.button_fragment_viewer_2_reflow) {
            // Change the font size.
            Timber.d("button_fragment_viewer_2_reflow");
            menuAndBottomSheetOff(false);
            titleOff(false);

            // Font size fragment; reading time stops while it is open.
            mViewerFontSizeSettingFragment = ViewerFontSizeSettingFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(R.id.pageViewContainer, mViewerFontSizeSettingFragment)
                    .commitAllowingStateLoss();
            ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.STOP);

            AnalyticsManager.getInstance()
                    .sendScreen(AnalyticsScreenName.VIEWER_READER_SETTING);

        } else if (itemId == R.id.button_fragment_viewer_3) {
            // Show list of bookmarks.
            Timber.d("button_fragment_viewer_3");
            menuAndBottomSheetOff(false);
            titleOff(false);

            if (mEpubType == ServiceManager.EpubType.REFLOW) {
                mIsReflow = true;
            }

            // Overlays are already hidden when a plan-switch dialog ends the action this early.
            if (CustomConfig
                    .showDialogWithPlanSwitch(
                            ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                            "bookmark")) {
                Timber.d("button_fragment_viewer_3 not login.");
                return false;
            }

            PlanSwitch bookmarksSwitch =
                    BehaviorManager.getPlanSwitchWithKey("bookmark");
            // Plan switch OFF shows its message and previews show a preview message; everything
            // else opens the bookmark list tagged "Bookmark".
            if (bookmarksSwitch == PlanSwitch.OFF) {
                CommonDialogBuilder.instance(
                        ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                        .setMessage(
                                BehaviorManager.getMessageForOffSwitch("bookmark"))
                        .setPositiveButton(
                                jp.ixrivo.app.R.string.btn_ok, null)
                        .setCancelable(false)
                        .show();
            } else if (ContentType.PREVIEW.equals(mProduct.getContentType())) {
                CommonDialogBuilder.instance(
                        ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                        .setTitle("")
                        .setMessage(
                                jp.ixrivo.app.R.string.message_bookmark_list_preview_dialog)
                        .setPositiveButton(
                                jp.ixrivo.app.R.string.btn_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                        .setCancelable(false)
                        .show();
            } else {
                Timber.d("button_fragment_viewer_3 not Preview mIsReflow=%s.", mIsReflow);
                mViewerBookmarkFragment = ViewerBookmarkFragment
                        .newInstance(mProduct, mBinding.bookPageView.getTotalPageCount(),
                                mIsReflow);
                fragmentManager.beginTransaction()
                        .add(R.id.pageViewContainer, mViewerBookmarkFragment, "Bookmark")
                        .commitAllowingStateLoss();
                ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.STOP);

                AnalyticsManager.getInstance()
                        .sendScreen(AnalyticsScreenName.VIEWER_BOOKMARK_LIST);
            }

        } else if (itemId == R.id.button_fragment_viewer_4_fixed) {
            Timber.d("fixed vertical reading.");
            menuAndBottomSheetOff(false);
            titleOff(false);

            // Toggles vertical reading, with one setting for magazines and mooks and another for
            // other media. Vertical uses SCROLL; horizontal uses the saved horizontal animation,
            // SLIDE if unset. The vertical key is then set to SCROLL and scales recomputed, since
            // the actual-size scale depends on reading direction.
            ConfigurationKey checkKey = isMagazineMook() ? ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK : ConfigurationKey.MANGA_VERTICAL_READING_CHECK;
            boolean verticalFlip = !(Configuration.get(checkKey, false));
            int animation = PageAnimation.Vertical.SCROLL.ordinal();
            if (!verticalFlip) {
                animation = Configuration.get(
                        ConfigurationKey.PAGE_ANIMATION_HORIZONTAL,
                        PageAnimation.Vertical.SLIDE.ordinal());
            }
            mBinding.bookPageView.resetPageAnimation(animation, verticalFlip, mEpubType == ServiceManager.EpubType.REFLOW);

            Configuration.put(checkKey, verticalFlip);
            Configuration.put(ConfigurationKey.PAGE_ANIMATION_VERTICAL,
                    PageAnimation.Vertical.SCROLL.ordinal());

            setScales();
        } else if (itemId == R.id.button_fragment_viewer_4_reflow) {
            Timber.d("reflow text search.");
            menuAndBottomSheetOff(false);
            titleOff(false);

            showTextSearchView();

        } else if (itemId == R.id.button_fragment_viewer_5) {
            // Change the settings.
            Timber.d("button_fragment_viewer_5");
            menuAndBottomSheetOff(false);
            titleOff(false);

            final boolean isVerticalReadingCheck =
                    Configuration.isVerticalReadingCheck(isMagazineMook());
            mViewerSettingMenuFragment =
                    ViewerSettingMenuFragment.newInstance(mBrightnessProgress, mPageTapAreaProgress,
                            mEpubType.getValue(), isVerticalReadingCheck);
            fragmentManager.beginTransaction()
                    .add(R.id.pageViewContainer, mViewerSettingMenuFragment,
                            "ViewerSettingMenu")
                    .commitAllowingStateLoss();
            ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.STOP);

            AnalyticsManager.getInstance()
                    .sendScreen(AnalyticsScreenName.VIEWER_READER_SETTING);
        }
        return false;
    }

    /**
     * Shows the search bar, focuses it and asks for the soft keyboard on the focused view.
     */
    private void showTextSearchView() {
        mBinding.viewerTextSearchView.setVisibility(View.VISIBLE);
        mBinding.viewerTextSearchView.setFocus();

        InputMethodManager imm =
                (InputMethodManager) ContextUtility.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.getCurrentFocus(), 0);
    }

    /**
     * Builds the reflow contents fragment from the publication's "toc" navigation list. It returns
     * early, leaving mViewerContentsFragment unchanged, when the container, publication or list is
     * missing.
     */
    private void setReflowContentsList(Uri uri) {
        if(mOcfAbstractContainer == null) {
            return;
        }
        if(mOcfAbstractContainer.getPublication() == null) {
            return;
        }
        EpubNavigationList epubNavigationList =
                mOcfAbstractContainer.getPublication()
                        .getEpubNavigationList("toc");
        if(epubNavigationList == null) {
            return;
        }
        ArrayList<String> captionList = new ArrayList<>();
        ArrayList<String> uriList = new ArrayList<>();
        for (EpubNavigationItem item : epubNavigationList.getItems()) {
            Timber.d("EpubNavigationItem(caption: %s, nestLevel: %s, uri: %s, isHidden: %s)",
                    item.getCaption(), item.getNestLevel(), item.getUri(), item.isHidden());
            // Hidden entries are skipped. Captions and URIs are added together so their indexes
            // stay aligned, with "" for an entry without a URI.
            if (!item.isHidden()) {
                captionList.add(item.getCaption());
                uriList.add(item.getUri() != null ? item.getUri().toString() : "");
            }
        }
        // A null uri gives no current location, so the list opens with no row marked.
        mViewerContentsFragment = ViewerContentsFragment.newInstance(
                mProduct, mStorageType, uri != null ? uri.toString() : null, captionList,
                uriList, mEpubType.getValue());
    }

    /**
     * Does nothing without a prepared fragment. Otherwise it adds the fragment with the "Contents"
     * tag that backPressed looks for, stops reading time and sends the screen.
     */
    private void showContentsList(FragmentManager fragmentManager) {
        // Display the table of contents.
        if (mViewerContentsFragment == null) {
            return;
        }
        fragmentManager
                .beginTransaction()
                .add(R.id.pageViewContainer, mViewerContentsFragment,
                        "Contents")
                .commitAllowingStateLoss();
        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.STOP);
        AnalyticsManager
                .getInstance().
                sendScreen(AnalyticsScreenName.VIEWER_TABLE_OF_CONTENTS);
    }

    /**
     * Disables a button for a second to prevent it from being double tapped.
     * @param viewId ID of the viewer button.
     */
    private void setMomentDisable(int viewId) {
        try {
            // findViewById returns null for a button not in the current layout; the resulting
            // exception is caught and logged.
            final View view = findViewById(viewId);
            view.setEnabled(false);
            // Re-enables the same view after 1000 ms on the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(
                    (Runnable) () -> view.setEnabled(true), 1000);
        }
        catch(Exception e){
            Timber.e("setMomentDisable Error ", e);
        }
    }

    /**
     * Returns the height of the status bar.
     * @param activity current activity
     * @return height of the status bar
     */
    private static int getStatusBarHeight(Activity activity) {
        // Top of the visible display frame of the decor view, where content starts below the
        // status bar.
        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    @Override
    public void onInternalLinkTapped(int pageOrder) {
        Timber.v("Start onInternalLinkTapped(pageOrder=%d).", pageOrder);

        // While clipping, do nothing.
        if (mIsClipping) {
            return;
        }

        // Change viewer page to the page corresponding to pageOrder and then return.
        changePage(pageOrder);
    }

    /**
     * Changes the page to the given uri.
     * @param uri         page uri
     * @param pageOrder   page order
     */
    @Override
    public void onInternalLinkTapped(Uri uri, int pageOrder) {
        Timber.v("uri=%s, currentPageNumber=%s", uri, pageOrder);
        // Reference links are ignored while clipping or without a URI.
        if ((uri != null) && !mIsClipping) {
            // Change viewer page to the page corresponding to pageOrder and then return.
            changePage(uri, pageOrder);
        }
    }

    @Override
    public boolean onInternalLinkTapped(String pageNumber) {
        Timber.v("Start onInternalLinkTapped(pageNumber=%s).", pageNumber);

        // While clipping or if pageNumber is empty, do nothing.
        if (StringUtility.isNullOrEmpty(pageNumber) || mIsClipping) {
            return false;
        }

        Timber.d("onInternalLinkTapped(): pageNumber=%s", pageNumber);
        // With content.info in the CDB, the link page number is matched against each spine's index
        // string and the map key, the page order as text, is parsed. A key that does not parse
        // ends the search with false.
        if (ContentInfoManager.isExistContentInfoInCdb(mProduct, mStorageType)) {
            // If content.info exists.
            Map<String, SpineInfo> spineIdexMap = mImprovedContentInfo.mSpines;
            for (String curPageOrder : spineIdexMap.keySet()) {
                SpineInfo spineInfo = spineIdexMap.get(curPageOrder);
                if (spineInfo == null) {
                    continue;
                }
                String idex = spineInfo.mSpineIdex;
                if (pageNumber.equals(idex)) {
                    // Convert the pageOrder to int and change the page.
                    int pageOrderInt;
                    try {
                        pageOrderInt = Integer.parseInt(curPageOrder);
                    } catch (NumberFormatException e) {
                        Timber.e(e, "onInternalLinkTapped(): error.");
                        return false;
                    }
                    Timber.v("pageOrder=%d", pageOrderInt);
                    changePage(pageOrderInt);
                    return true;
                }
            }
        } else {
            // If content.info does not exist.
            if (mPageOrderInfoMap == null) {
                return false;
            }

            // Finds a pageNo that is same as the given pageNumber.
            // Pad pageNumber with leading zeros to 12 digits.
            int pageNumberLength = pageNumber.length();
            // Without content.info the page-order map is searched, returning false when it is not
            // loaded. The link number is left-padded to 12 digits first; longer values are
            // compared as they are.
            if (pageNumberLength < PAGE_NUMBER_LENGTH) {
                StringBuilder sb = new StringBuilder(pageNumber);
                for (int i = 0; i < (PAGE_NUMBER_LENGTH - pageNumberLength); i++) {
                    sb.insert(0, "0");
                }
                pageNumber = sb.toString();
                Timber.d("onInternalLinkTapped(): fill in 0 pageNumber=%s", pageNumber);
            }

            // Search all over the mPageOrderInfoMap.
            for (int i = 0; i < mPageOrderInfoMap.size(); ++i) {
                PageOrderInfo pageOrderInfo = mPageOrderInfoMap.valueAt(i);
                if (pageOrderInfo == null) {
                    continue;
                }
                if (pageNumber.equals(pageOrderInfo.mPageNo)) {
                    // key is pageOrder
                    int pageOrder = mPageOrderInfoMap.keyAt(i);
                    Timber.v("pageOrder=%d", pageOrder);

                    // Change viewer page to the page corresponding to pageOrder
                    // and then return.
                    changePage(pageOrder);
                    return true;
                }
            }
        }
        // False when no page matched.
        return false;
    }

    @Override
    public boolean onExternalLinkTapped(String url, String browserType) {
        Timber.v("Start onExternalLinkTapped(url=%s, browserType=%s).", url, browserType);

        // While clipping or if url is blank, do nothing.
        if (StringUtility.isNullOrEmpty(url) || mIsClipping) {
            return false;
        }

        // The log gets the URL and the browser type as translated by ClickableInfo.
        ClickableInfo clickableInfo = new ClickableInfo(url, browserType);

        // Adds tapped_clickable log to the reading log list. (for reading log.)
        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.TAPPED_CLICKABLE,
                clickableInfo);

        // Open a browser.
        if ("i".equals(browserType)) {
            // Open internal browser
            InternalBrowserWebViewActivity.openInternalBrowser(this, url);
        } else {
            // Open external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // External links open through ACTION_VIEW with NEW_TASK; type "i" goes to the internal
            // browser instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean onCustomUrlSchemeTapped(final DMagazineUrlScheme dMagazineUrlScheme) {
        // Actions: "browser" opens the url parameter, "view" opens a product, "launch" sets a
        // restart flag. Anything not returned from below, including "view" without a product,
        // restarts through BrowsableActivity with the scheme URL and clear flags.
        Timber.v("Start onCustomUrlSchemeTapped(dMagazineUrlScheme=%s).", dMagazineUrlScheme);

        // While clipping or if dMagazineUrlScheme is null, do nothing.
        if ((dMagazineUrlScheme == null) || mIsClipping) {
            return false;
        }

        String action = dMagazineUrlScheme.getAction();
        final String browserUrl = dMagazineUrlScheme.getParam("url");
        final String browserType = dMagazineUrlScheme.getParam("bt");
        String paramCall = dMagazineUrlScheme.getParamCall();

        // The call parameter sets the interrupt mode before any action runs.
        InterruptMode.setValueWithErrorCheck(
                paramCall,
                InterruptMode.LaunchType.URL_SCHEME);

        if ("browser".equals(action) && (browserUrl != null)) {
            this.runOnUiThread(() -> {
                // The browser opens only if the viewer is still resumed when the UI thread reaches
                // this; the method returns true either way.
                if (!ActivityLifecycleUtility.isActivityResumed(this)) {
                    return;
                }

                Timber.d("Open browser: browserUrl=%s, browserType=%s", browserUrl, browserType);

                ClickableInfo clickableInfo = new ClickableInfo(browserUrl, browserType);

                // Adds tapped_clickable log to the reading log list.
                // (for reading log.)
                ViewerManager.handleReadingLog(
                        ViewerActivity.this,
                        ViewerManager.ReadingStatus.TAPPED_CLICKABLE,
                        clickableInfo);

                // Open a browser.
                if (browserType != null
                        && "i".equals(browserType)) {
                    // Open internal browser
                    InternalBrowserWebViewActivity.openInternalBrowser(ViewerActivity.this
                            , browserUrl);
                } else {
                    // Open external browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            return true;
        } else if ("view".equals(action)) {
            String pid = dMagazineUrlScheme.getParam("pid");
            String p2d = dMagazineUrlScheme.getParam("p2d");
            String cid = dMagazineUrlScheme.getParam("cid");
            String aid = dMagazineUrlScheme.getParam("aid");
            String sno = dMagazineUrlScheme.getParam("sno");
            // sno defaults to "000" when missing or empty.
            final Product product = BehaviorManager
                    .getProductForOpenContent(pid, p2d, cid, aid,
                            StringUtility.isNullOrEmpty(sno)
                                    ? "000"
                                    : sno);

            if (product != null) {
                Timber.d("Open Viewer: product=%s", product);

                // In free-plan mode, a link to the same product moves to its article page inside
                // this viewer.
                if (mIsFreePlan && TextUtils.equals(product.getProductId(),
                        mProduct.getProductId())) {
                    changePage(product);
                } else {
                    ServiceManager serviceManager = ServiceManager.getInstance();
                    // Without a main login the product opens with the preview flag set, and this
                    // viewer closes afterward.
                    if (serviceManager.isNotLoggedIn(AccountType.MAIN)) {
                        ViewerManager.openContent(product, "00_000000", this, true,
                                inserted -> finishActivity());
                    } else {
                        boolean preview = "1".equals(dMagazineUrlScheme.getParam("preview"));
                        ViewerManager.openContent(product, "00_000000", this, preview,
                                inserted -> {
                                    // In free-plan mode the viewer stays open unless the callback
                                    // reports inserted.
                                    if (!mIsFreePlan || inserted) {
                                        finishActivity();
                                    }
                                });
                    }
                }
                return true;
            }
        } else if ("launch".equals(action)) {
            Timber.d("Open launch:");
            // Flag for restarting to the top; onResume removes it again.
            Configuration.put(ConfigurationKey.IS_RESTART_VIEWER_TO_TOP, true);
        }

        // Mark the viewer as closed by the user.
        mClosedByUser = true;

        // Launch BrowsableActivity with the scheme URL.
        Intent intent = new Intent(ViewerActivity.this, BrowsableActivity.class);
        // CLEAR_TOP with CLEAR_TASK starts BrowsableActivity in a fresh task; mClosedByUser, set
        // above, keeps onPause from storing this viewer as active.
        intent.setData(Uri.parse(dMagazineUrlScheme.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return true;
    }

    private boolean isTitleAndMenuExists() {
        return mViewerMenuFragment != null && mViewerTitleFragment != null;
    }

    /**
     * Class of clickable information
     */
    static class ClickableInfo {
        /**
         * Log form of a tapped link: the URL plus a browser code translated from the link's type.
         */
        String mClickedUrl;
        String mBrowserType;

        /**
         * Constructor.
         *
         * @param url         URL string of a link that is tapped.
         * @param browserType the browser type of the link.
         */
        ClickableInfo(String url, String browserType) {
            this.mClickedUrl = url;
            // Null becomes "", "i" becomes "c" and "e" becomes "h"; any other value also becomes
            // "".
            if (browserType == null) {
                mBrowserType = "";
                return;
            }
            switch (browserType) {
                case "i":
                    mBrowserType = "c";
                    break;
                case "e":
                    mBrowserType = "h";
                    break;
                default:
                    mBrowserType = "";
            }
        }
    }

    /**
     * タッチイベント検出メソッド.
     * 1:クリック, 2:長押し, 7:フリック, 8:スクロール, 9:アクションアップ<br>
     * <br>
     *
     * @param x          X座標
     * @param y          Y座標
     * @param touchEvent タッチイベント種別
     * @return 結果
     */
    @Override
    public boolean onScreenTouched(final float x, final float y, final int touchEvent) {
        boolean result = false;
        switch (touchEvent) {
            case Setting.TOUCH_EVENT_CLICK: // クリック
                Timber.d("TOUCH_EVENT_CLICK");
                // While the contents list is open, clicks are left to it.
                if (mViewerContentsFragment != null) {
                    // MTupウィンドウ表示中はなにもしない
                    return false;
                }
                // Click order: an open bottom sheet is collapsed first. Otherwise hidden menus are
                // shown, closing the strip if it is open, or visible ones hidden; an open scaler
                // is closed instead of toggling menus.
                if (isShownBottomSheetIntroduction()) {
                    // ボトムシート(キャンペーン)フラグメントが開いているので閉じる
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (mViewerMenuFragment != null) {
                    if (mViewerMenuFragment.isHidden()) {
                        if (mBinding.thumbnailView.getVisibility() == View.VISIBLE) {
                            // サムネイルが表示中
                            resetThumbnailView();
                            // Showing the menus from the strip also saves the reading position.
                            menuAndBottomSheetAndTitleOn();
                            // 戻り位置を記録
                            storeLastPageInfo();
                        } else {
                            if (mViewerScalerFragment.isHidden()
                                    && mViewerLeftScalerFragment.isHidden()) {
                                menuAndBottomSheetAndTitleOn();
                                // 戻り位置を記録
                                storeLastPageInfo();
                            } else {
                                // スケーラー開放
                                scalerOff();
                            }
                        }
                    } else {
                        if (mViewerScalerFragment.isHidden()
                                && mViewerLeftScalerFragment.isHidden()) {
                            titleOff(true);
                            menuAndBottomSheetOff(true);
                        } else {
                            // スケーラー開放
                            scalerOff();
                        }
                    }
                } else if (mViewerTitleFragment != null) {
                    // Clipping has a title but no menu, so only the title toggles.
                    if (mViewerScalerFragment.isHidden()
                            && mViewerLeftScalerFragment.isHidden()) {
                        if (mViewerTitleFragment.isHidden()) {
                            menuAndBottomSheetAndTitleOn();
                        } else {
                            titleOff(true);
                        }
                    } else {
                        // スケーラー開放
                        scalerOff();
                    }
                }
                result = true;
                break;
            case Setting.TOUCH_EVENT_FLING: // フリック
                Timber.d("TOUCH_EVENT_FLING");
                // A fling closes an open strip and is consumed; otherwise it returns false.
                if (mBinding.thumbnailView.getVisibility() == View.VISIBLE) {
                    resetThumbnailView();
                    menuAndBottomSheetAndTitleOn();
                    result = true;
                    break;
                }
                break;
            case Setting.TOUCH_EVENT_ACTION_UP: // アクションアップ
                Timber.d("TOUCH_EVENT_ACTION_UP: mIsScaling=%b", mIsScaling);
                // Lifting the finger ends a scaler drag: the last position is applied, then the
                // scaler hides through onTouchedUp.
                if (mIsScaling) {
                    // Progress follows the vertical drag, start + dy × _scaleAddSize, clamped to
                    // 0..100. On a 2000 px display _scaleAddSize = 100/2400 ≈ 0.042, so dragging
                    // 600 px down adds 25.
                    float newProgress = _scaleProgress
                            + (y - _scalePoint.y) * _scaleAddSize;
                    if (newProgress < 0) {
                        newProgress = 0.0f;
                    } else if (newProgress > 100) {
                        newProgress = 100.0f;
                    }
                    onProgressMoved(newProgress);
                    mIsScaling = false;
                    onTouchedUp();
                    result = true;
                }
                break;
            case Setting.TOUCH_EVENT_LONG_CLICK: // 長押し
                Timber.d("TOUCH_EVENT_LONG_CLICK: mIsScaling=%b", mIsScaling);
                // Scaler gestures are for phones only and start only when none is running.
                int newIsScaling = (!DeviceUtility.isTablet(this) && !mIsScaling) ? 1 : 0;
                View pageViewContainer = null;
                if (newIsScaling != 0) {
                    pageViewContainer = findViewById(R.id.pageViewContainer);
                    if (pageViewContainer == null) {
                        newIsScaling = 0;
                    }
                }
                // 位置と現在の縮尺からどのScalerを表示するか判定
                int mode = 0;
                if (newIsScaling != 0) {
                    // ページ表示位置
                    float pageWidth = pageViewContainer.getWidth();
                    float pageHeight = pageViewContainer.getHeight();
                    // 縦向き時のScaler用Fragmentの高さ（82%）
                    float fragmentHeight = (int) (pageHeight * 0.82f);
                    // メモリ最小表示の高さ
                    float memWidth = fragmentHeight / 10f;
                    // 10dp分を加算
                    int twoPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    // 表示開始幅
                    float scalerStartValue = 0;
                    android.content.res.Configuration config = getResources().getConfiguration();
                    if (config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                        scalerStartValue = 1.5f;
                    } else if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                        scalerStartValue = 2f;
                    }
                    // 開始サイズ
                    float selectWidth = memWidth * scalerStartValue + twoPx;
                    // 左Scaler
                    if (x < selectWidth) {
                        // The left edge shows the left scaler, mode 2, only when the right one is
                        // hidden.
                        float topY = (pageHeight - fragmentHeight) / 2;
                        if (y > topY && y < pageHeight - topY) {
                            if (mViewerScalerFragment.isHidden()) {
                                mode = 2;
                            }
                        }
                    }
                    // 右Scaler
                    if (mode == 0) {
                        // The right edge gives mode 1 when the left scaler is hidden; landscape
                        // uses a start factor of 2 instead of 1.5.
                        if (x > (pageWidth - selectWidth)) {
                            float topY = (pageHeight - fragmentHeight) / 2;
                            if (y > topY && y < pageHeight - topY) {
                                if (mViewerLeftScalerFragment.isHidden()) {
                                    mode = 1;
                                }
                            }
                        }
                    }
                    if (mode != 0) {
                        mIsScaling = true;
                        _scalePoint.x = x;
                        _scalePoint.y = y;
                        float scale = mBinding.bookPageView.getScale();
                        float maxScale = mBinding.bookPageView.getMaxClampedScale();
                        Timber.d("scale=%s, maxScale=%s", scale, maxScale);
                        // Inverse of onProgressMoved: progress = 100 −
                        // 100·log(scale)/log(maxScale). Scale 2 with max 4 starts at 50, so the
                        // drag continues from the current zoom.
                        double loga = Math.log10(scale) / Math.log10(maxScale);
                        _scaleProgress = 100 - (float) loga * 100;
                        scalerOn(mode);
                    }
                }
                // MTupウィンドウ表示中はなにもしない
                if (mViewerContentsFragment == null && isTitleAndMenuExists()) {
                    // After the scaler decision, a long press also toggles overlays when title and
                    // menu exist and the contents list is closed.
                    if (isShownBottomSheetIntroduction()) {
                        // ボトムシート(キャンペーン)フラグメントが開いているので閉じる
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if ((!mViewerTitleFragment.isHidden() && !mViewerMenuFragment.isHidden())
                            || mBinding.thumbnailView.getVisibility() == View.VISIBLE) {
                        // メニューが表示されていない場合は何もしない
                        if (DeviceUtility.isTablet(this)) {
                            // タブレット時は、サムネイル表示時のみを判定
                            if (mBinding.thumbnailView.getVisibility() == View.VISIBLE) {
                                menuAndBottomSheetAndTitleOn();
                            } else {

                                menuAndBottomSheetAndTitleOff();
                            }
                        } else {
                            // スマートフォン時
                            if (mBinding.thumbnailView.getVisibility() == View.VISIBLE &&
                                    mode == 0) {
                                // On phones an open strip reopens the menus only if no scaler
                                // started.
                                menuAndBottomSheetAndTitleOn();
                            } else {
                                menuAndBottomSheetAndTitleOff();
                            }
                        }
                        if (mBinding.thumbnailView.getVisibility() == View.VISIBLE) {
                            resetThumbnailView();
                        }
                    }
                }
                // The long press is consumed only when a scaler drag began.
                result = mIsScaling;
                Timber.d("#TOUCH_EVENT_LONG_CLICK# end");
                break;

            case Setting.TOUCH_EVENT_MOVE: // スクロール
                // Moves during a scaler drag use the same progress formula as ACTION_UP, without
                // ending the drag.
                if (mIsScaling) {
                    float newProgress = _scaleProgress
                            + (y - _scalePoint.y) * _scaleAddSize;
                    if (newProgress < 0) {
                        newProgress = 0.0f;
                    } else if (newProgress > 100) {
                        newProgress = 100.0f;
                    }
                    onProgressMoved(newProgress);
                    result = true;
                }
                break;
            default:
                Timber.w("Unknown touchEvent(=%d)", touchEvent);
                break;
        }
        return result;
    }

    @Override
    public boolean isThumbnailVisible() {
        // False once the binding is gone.
        return (mBinding != null
                && mBinding.thumbnailView.getVisibility() == View.VISIBLE);
    }

    /**
     * アクティブチュートリアル用にレイアウトの位置が確定したかの通知を受けつけるメソッド。
     * R00-2にあたるメニュー領域の場所が確定したことを通知する。
     */
    @Override
    public void onGradationViewPrepared() {
        if (mActiveTutorialKeyList != null) {
            if (mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R00_2)) {
                Timber.d("ActiveTutorial R00-2: Menu area prepared.");
                updateActiveTutorialPrepareLatch();
            }
        }
    }

    /**
     * アクティブチュートリアル用にレイアウトの位置が確定したかの通知を受けつけるメソッド。
     * 他Fragmentからのコールバック。
     * R01-1のサムネイルボタンの場所が確定したことを通知する。
     */
    @Override
    public void onThumbnailViewPrepared() {
        if (mActiveTutorialKeyList != null) {
            if (mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R01_1)) {
                Timber.d("ActiveTutorial R01-1: Thumbnail button prepared.");
                updateActiveTutorialPrepareLatch();
            }
        }
    }

    /**
     * アクティブチュートリアル用にレイアウトの位置が確定したかの通知を受けつけるメソッド。
     * 他Fragmentからのコールバック。
     * R04-1もしくはR01-3の栞一覧ボタンの場所が確定したことを通知する。
     */
    @Override
    public void onBookmarkListViewPrepared() {
        ActiveTutorialDetailKey magazineDetailKey;
        ServiceManager sm = ServiceManager.getInstance();
        if (sm.isAppTypeMagazine()) {
            magazineDetailKey = ActiveTutorialDetailKey.R04_1;
        } else {
            magazineDetailKey = ActiveTutorialDetailKey.R01_3;
        }
        if (mActiveTutorialKeyList != null) {
            if (mActiveTutorialKeyList.contains(magazineDetailKey)) {
                Timber.d("ActiveTutorial R04_1 or R01-3: Bookmark list button prepared.");
                updateActiveTutorialPrepareLatch();
            }
        }
    }

    /**
     * アクティブチュートリアル用にレイアウトの位置が確定したかの通知を受けつけるメソッド。
     * 他Fragmentからのコールバック。
     * R01-4のスクロールボタンの場所が確定したことを通知する。
     */
    @Override
    public void onScrollViewPrepared() {
        if (mActiveTutorialKeyList != null) {
            if (mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R01_4)) {
                Timber.d("ActiveTutorial R01-4: Scroll button prepared.");
                updateActiveTutorialPrepareLatch();
            }
        }
    }

    /**
     * アクティブチュートリアル用にレイアウトの位置が確定したかの通知を受けつけるメソッド。
     * 他Fragmentからのコールバック。
     * R02-1の文字サイズボタンの場所が確定したことを通知する。
     */
    @Override
    public void onFontSizeViewPrepared() {
        if (mActiveTutorialKeyList != null) {
            if (mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R02_1)) {
                Timber.d("ActiveTutorial R02-1: Font size button prepared.");
                updateActiveTutorialPrepareLatch();
            }
        }
    }

    /**
     * アクティブチュートリアル用にレイアウトの位置が確定したかの通知を受けつけるメソッド。
     * 他Fragmentからのコールバック。
     * R02-2の検索ボタンの場所が確定したことを通知する。
     */
    @Override
    public void onSearchViewPrepared() {
        if (mActiveTutorialKeyList != null) {
            if (mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R02_2)) {
                Timber.d("ActiveTutorial R02-2: Search button prepared.");
                updateActiveTutorialPrepareLatch();
            }
        }
    }

    // タイトルとメニューとボトムシートOFF
    private void menuAndBottomSheetAndTitleOff() {
        // Hides menu and title, each only if shown, and then the bottom sheet, all with a fade.
        menuAndTitleOff();
        bottomSheetOff(true);
    }

    // タイトルとメニューOFF
    private void menuAndTitleOff() {
        Timber.d("start.");
        // Visibility is checked first so hidden fragments are not hidden again.
        if (mViewerMenuFragment != null && !mViewerMenuFragment.isHidden()) {
            menuOff(true);
        }
        if (mViewerTitleFragment != null && !mViewerTitleFragment.isHidden()) {
            titleOff(true);
        }
    }

    void menuAndBottomSheetAndTitleOn() {
        Timber.d("start menuAndBottomSheetAndTitleOn()");
        FragmentTransaction ft;

        // Does nothing while a contents, bookmark or settings fragment is open, while the cover is
        // shown, or before any fragment exists.
        if (isFragmentOnViewer() || mBinding == null) {
            Timber.d("fragment on viewer or mBinding is null.");
            return;
        }
        // スタート画面表示中はメニュー表示を抑制する。
        if (mIsStartingFragmentShown) {
            return;
        }
        if (mViewerMenuFragment == null && mViewerTitleFragment == null) {
            return;
        }
        ft = getSupportFragmentManager().beginTransaction();
        // view_mp003: タイトル領域
        ViewerTitleFragment viewerTitleFragment = mViewerTitleFragment;
        // The title is refreshed (favorite, page number, bookmark) even when it is already
        // visible; the fade-in runs only when it was hidden.
        if (viewerTitleFragment != null && viewerTitleFragment.getView() != null) {
            mViewerTitleFragment.redrawFavoriteButton();
            updateTitlePageNo(mBinding.bookPageView.getCurrentPageNumber(), false);

            requestRedrawBookmarkButton();

            if (!mViewerTitleFragment.isVisible()) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(500); // milli
                Timber.v("mViewerTitleFragment.getView().startAnimation(fadeIn)");
                mViewerTitleFragment.getView().startAnimation(fadeIn);
                ft.show(mViewerTitleFragment);
            }
        }
        // view_mp004: メニュー
        if (mViewerMenuFragment != null && mViewerMenuFragment.getView() != null) {
            // 縦読みの場合はCDBのページ進行方向でシークバーの向きを決める
            if (isVerticalOrLateral()) {
                // In vertical reading the live direction is top to bottom, so the seek bar follows
                // the content info's left-to-right or right-to-left direction instead.
                mViewerMenuFragment.setSeekBarDirection(isPageDirectionRightFromCdb());
            } else {
                mViewerMenuFragment.setSeekBarDirection(isPageDirectionRight());
            }

            mViewerMenuFragment.redrawMenu();

            if (!mViewerMenuFragment.isVisible()) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(500); // milli
                Timber.v("mViewerMenuFragment.getView().startAnimation(fadeIn)");
                mViewerMenuFragment.getView().startAnimation(fadeIn);
                ft.show(mViewerMenuFragment);
            }
        }
        // One transaction shows both fragments.
        ft.commitAllowingStateLoss();

        // オーバーフローメニュー表示
        supportInvalidateOptionsMenu();

        // 指定時間経過後にメニューとボトムシートを非表示にするタイマータスク
        if (mViewerMenuFragment != null) {
            // Each show restarts the hide timers: pending hides are removed and new ones posted
            // 4500 ms ahead, so repeated taps keep the overlays up.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    menuAndBottomSheetOff(true);
                }
            };
            if (mMenuHandler != null) {
                // 既存の非表示タイマーをキャンセル
                mMenuHandler.removeCallbacksAndMessages(null);
            } else {
                mMenuHandler = new Handler(Looper.getMainLooper());
            }
            mMenuHandler.postDelayed(myRunnable, MENU_FADE_OUT); // milli
        }
        // 指定時間経過後にタイトルを非表示にするタイマータスク
        if (mViewerTitleFragment != null) {
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    titleOff(true);
                }
            };
            if (mTitleHandler != null) {
                // 既存の非表示タイマーをキャンセル
                mTitleHandler.removeCallbacksAndMessages(null);
            } else {
                mTitleHandler = new Handler(Looper.getMainLooper());
            }
            mTitleHandler.postDelayed(myRunnable, TITLE_FADE_OUT); // milli
        }

        // For non-clipping launches the bottom sheet fades back in and collapses; setting
        // collapsed triggers the callback, which does not show the menus again when coming from
        // hidden.
        if (!mIsClipping) {

            if (mBinding.bottomSheet.getVisibility() != View.VISIBLE) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(500); // milli
                Timber.v("mBinding.bottomSheet.startAnimation(fadeIn)");
                mBinding.bottomSheet.startAnimation(fadeIn);
                mBinding.bottomSheet.setVisibility(View.VISIBLE);
            }

            // ボトムシートは閉じる
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            mBottomSheetHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching the activity are never consumed here.
        event.getAction();
        return false;
    }

    // CDBのページ進行方向が左から右かの真偽値取得
    private boolean isPageDirectionRightFromCdb() {
        // False when the content info is missing or has no recognised direction.
        return getPageProgressionDirectionFromCdb() == PageProgressionDirection.LEFT_TO_RIGHT;
    }

    // ページ進行方向が左から右かの真偽値取得
    private boolean isPageDirectionRight() {
        return getPageProgressionDirection() == PageProgressionDirection.LEFT_TO_RIGHT;
    }

    // 縦読み(上から下)かの真偽値取得
    private boolean isVerticalOrLateral() {
        return getPageProgressionDirection() == PageProgressionDirection.TOP_TO_BOTTOM;
    }

    // page 進行方向の取得
    private PageProgressionDirection getCurrentPageProgressionDirection() {
        // The vertical reading setting wins over the page view's reported direction.
        if (Configuration.isVerticalReadingCheck(isMagazineMook())) {
            return PageProgressionDirection.TOP_TO_BOTTOM;
        }
        return isPageDirectionRight() ? PageProgressionDirection.LEFT_TO_RIGHT : PageProgressionDirection.RIGHT_TO_LEFT;
    }

    private void bottomSheetOff(boolean fade) {
        Timber.d("start");
        // The sheet stays while a tutorial is showing or pending; clipping never shows it.
        if (isNoActiveTutorial() == false) {
            Timber.v("Active tutorial showing.");
            return;
        }

        if (mIsClipping) {
            Timber.v("This is clipping.");
            return;
        }

        if (mBinding != null && mBinding.bottomSheet.getVisibility() == View.VISIBLE) {
            if (fade) {
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(500); // milli
                mBinding.bottomSheet.startAnimation(fadeOut);
            }

            // ボトムシートを閉じる
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // The view is also set to GONE, which menuAndBottomSheetAndTitleOn checks to decide on
            // a fade-in.
            mBinding.bottomSheet.setVisibility(View.GONE);
            mBottomSheetHandler.removeCallbacksAndMessages(null);
        }
    }

    private void menuAndBottomSheetOff(boolean fade) {
        menuOff(fade);
        bottomSheetOff(fade);
    }

    private void menuOff(boolean fade) {
        Timber.d("start.");
        // The menu stays while a tutorial is showing or pending and after destruction has started.
        if (isNoActiveTutorial() == false) {
            Timber.v("Active tutorial showing.");
            return;
        }

        if (mIsDestroyed) {
            Timber.d("mIsDestroyed is true.");
            return;
        }

        if (mViewerMenuFragment != null) {
            // isVisible is false for a hidden fragment or one without a view, so nothing is hidden
            // twice.
            if (!mViewerMenuFragment.isVisible()) {
                Timber.d("menu already invisible.");
                return;
            }
            if (fade) {
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(500); // milli
                if (mViewerMenuFragment.getView() != null) {
                    Timber.d("mViewerMenuFragment.getView().startAnimation(animation)");
                    mViewerMenuFragment.getView().startAnimation(fadeOut);
                }
            }
            // Hiding also cancels the pending auto-hide on the same handler.
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mViewerMenuFragment).commitAllowingStateLoss();

            // オーバーフローメニュー非表示
            supportInvalidateOptionsMenu();

            if (mMenuHandler != null) {
                mMenuHandler.removeCallbacksAndMessages(null);
            }
        }
        Timber.d("end.");
    }

    private void titleOff(boolean fade) {
        Timber.d("start titleOff");
        if (isNoActiveTutorial() == false) {
            Timber.v("Active tutorial showing.");
            return;
        }

        if (mIsDestroyed) {
            Timber.d("start titleOff mIsDestroyed");
            return;
        }

        if (mViewerTitleFragment != null) {
            if (!mViewerTitleFragment.isVisible()) {
                Timber.d("title already invisible.");
                return;
            }
            if (fade) {
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(500); // milli
                if (mViewerTitleFragment.getView() != null) {
                    Timber.d("mViewerTitleFragment.getView().startAnimation(animation)");
                    mViewerTitleFragment.getView().startAnimation(fadeOut);
                }
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mViewerTitleFragment).commitAllowingStateLoss();

            // オーバーフローメニュー非表示
            supportInvalidateOptionsMenu();

            if (mTitleHandler != null) {
                mTitleHandler.removeCallbacksAndMessages(null);
            }
        }
        Timber.d("end titleOff");
    }

    /**
     * Mode 1 shows the right scaler and mode 2 the left; the fragment's view is used directly, so
     * it must already exist.
     */
    private void scalerOn(int mode) {
        if (mViewerScalerFragment == null || mViewerLeftScalerFragment == null) {
            return;
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(500); // milli
        if (mode == 1) {
            // 右Scaler
            mViewerScalerFragment.getView().startAnimation(fadeIn);
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(mViewerScalerFragment).commitAllowingStateLoss();

            // オーバーフローメニュー更新
            supportInvalidateOptionsMenu();
        } else if (mode == 2) {
            // 左Scaler
            mViewerLeftScalerFragment.getView().startAnimation(fadeIn);
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(mViewerLeftScalerFragment).commitAllowingStateLoss();

            // オーバーフローメニュー更新
            supportInvalidateOptionsMenu();
        }


    }

	@Override
	public void onTouchedUp() {
		scalerOff();
	}

	// 表示中のスケーラーをフェードアウトして隠す
	private void scalerOff() {
		// Hides whichever scaler is shown, checking the right one first; when the right one is
		// hidden, the left one is hidden even if it already is.
		if (mViewerScalerFragment == null || mViewerLeftScalerFragment == null) {
			return;
		}

		if (mViewerScalerFragment.getView() == null || mViewerLeftScalerFragment.getView() == null) {
			Timber.d("fragment view is null");
			return;
		}

		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);

		if (!mViewerScalerFragment.isHidden()) {
			mViewerScalerFragment.getView().startAnimation(animation);
			getSupportFragmentManager().beginTransaction().hide(mViewerScalerFragment).commitAllowingStateLoss();
			supportInvalidateOptionsMenu();
			if (mScalerHandler != null) {
				mScalerHandler.removeCallbacksAndMessages(null);
			}
		} else {
			mViewerLeftScalerFragment.getView().startAnimation(animation);
			getSupportFragmentManager().beginTransaction().hide(mViewerLeftScalerFragment).commitAllowingStateLoss();
			supportInvalidateOptionsMenu();
			if (mScalerHandler != null) {
				mScalerHandler.removeCallbacksAndMessages(null);
			}
		}

	}

	// callback メニュー非表示時
	@Override
	public void onMenuOff() {

		// The menu asked to close: overlays hide without fading.
		menuAndBottomSheetOff(false);

		titleOff(false);

	}

	/**
	 * Cancels every pending auto-hide; onStartTracking uses it so overlays stay up while the
	 * slider is held.
	 */
	private void removeHandler() {
		if (mTitleHandler != null) {
			mTitleHandler.removeCallbacksAndMessages(null);
		}
		if (mMenuHandler != null) {
			mMenuHandler.removeCallbacksAndMessages(null);
		}
		if (mScalerHandler != null) {
			mScalerHandler.removeCallbacksAndMessages(null);
		}
		mBottomSheetHandler.removeCallbacksAndMessages(null);
	}

	public Product getProduct() {
		// Returns a new empty Product when none has been parsed, so callers never get null.
		return mProduct == null ? new Product() : mProduct;
	}

	public String getListId() {
		return mSourceListId;
	}

	public boolean isFreePlan() {
		return mIsFreePlan;
	}

	public boolean isRelaunchViewer() {
		return mIsRelaunchViewer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Timber.d("onNewIntent(%s)", intent);

		// Free-plan scheme intents carry the new product under "Product", and the viewer moves to
		// its article page, keeping the current content type. Any other intent closes this viewer
		// and relaunches with the new intent.
		String strFreePlanProduct = "Product";

		if (intent.getBooleanExtra("FreePlanScheme", false)) {
			// 無料プランの場合

			// インテントからProductを取り出す
			Product product = Product.fromJson(intent.getStringExtra(strFreePlanProduct));
			// 前のProductのコンテンツ種別を引き継ぐ
			product.setContentType(mProduct.getContentType());

			// 新しいProductへページを切り替える
			changePage(product);
		} else {
			// 無料プラン以外の場合

			// 結果を格納
			setResult(RESULT_OK);

			// ActivityのFinish
			finish();

			// Called directly so the reading position and cleanup run before the relaunch; its
			// mIsDestroyed guard keeps a later framework call from repeating most of it.
			onStartDestroying();

			// 新規インテントを起動
			startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Shows pageNo of the total in the menu. During analysis or for a negative page it shows a
	 * loading text for reflow, "- / -" otherwise, and marks the update pending. isInit true, from
	 * slider dragging, leaves the seek bar position alone.
	 */
	void updateTitlePageNo(int pageNo, boolean isInit) {
		Timber.v("updateTitlePageNo[%d]", pageNo);

		if (mBinding == null || mViewerMenuFragment == null || mIsClipping) {
			Timber.w("mBinding or mViewerMenuFragment is null. or clipping.");
			return;
		}

		if (!mIsAnalysis && pageNo >= 0) {
			int totalPageCount = mBinding.bookPageView.getTotalPageCount();
			mViewerMenuFragment.setPageNo(pageNo, totalPageCount);
			mViewerMenuFragment.activateSeekBar();
			if (!isInit) {
				mViewerMenuFragment.setSeekBarProgress(pageNo, totalPageCount);
			}
		} else {
			if (mEpubType == ServiceManager.EpubType.REFLOW) {
				mViewerMenuFragment.setPageNoText(getString(R.string.layout_title_fragment_loading_page_no));
			} else {
				mViewerMenuFragment.setPageNoText("- / -");
			}
			mIsPendingUpdateTitlePageNo = true;
			Timber.v("updateTitlePageNo[%d] Is Analysis return", pageNo);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//　OnPageChangedListener
	///////////////////////////////////////////////////////////////////////////////

	private PageChangeListener createPageChangedListener(final Product product, final BwOcfContainer container) {

		// Page changes update page state, the title and the bookmark button. For fixed layout,
		// download work is posted to mOnPageChangedHandler, which asks the page view for the
		// current pages and queues an OnPageChangedRunnable. product and container are captured
		// for the download callbacks.
		Timber.d("Start createPageChangedListener.");

		return new PageChangeListener() {

			@Override
			public void onPageChanged(PageChangeEvent event) {

				Timber.d("start");

				// 無料プラン
				if (mIsFreePlan) {
					// ビューワコンテンツ関係のフラグメントが一つでも表示されている場合は消費回数更新を行わない
					if (mViewerBookmarkFragment == null && mViewerContentsFragment == null
							&& mViewerSettingMenuFragment == null && mBottomSheetOldState != BottomSheetBehavior.STATE_EXPANDED) {

						// Free plan: each page turn corrects the timer unless a bookmark, contents
						// or settings overlay or the expanded sheet is open.
						mViewerTitleFragment.correctTimer();
					}
				}

				mPageChangeEvent = event;
				mPageNo = event.getNewPageNumber();
				// |= keeps the flag once any event contained the last page; the first-page flag
				// follows only the latest event.
				mIsLastPage |= event.containsLastPage();
				mIsFirstPage = event.containsFirstPage();
				// onResume replays the stored event when this is set.
				mIsForegroundTransition = true;
				updateTitlePageNo(mBinding.bookPageView.getCurrentPageNumber(), false);
				requestRedrawBookmarkButton();

				Timber.v("onPageChanged(%d, %s, %s)", mPageNo, mIsLastPage, mIsFirstPage);

				// onPageChanged呼び出し済み
				mIsOnPageChangedCalled = true;

				// イラストの場合
				if (mEpubType != ServiceManager.EpubType.REFLOW) {

					//  Handler をいったん削除
					mOnPageChangedHandler.removeCallbacks(mOnPageChangedRunnable);
					//   Handler をポスト
					mOnPageChangedHandler.post(mOnPageChangedRunnable);

					// 閲覧(開実績)ログを作成
					ViewerManager.handleReadingLog(ViewerActivity.this, ViewerManager.ReadingStatus.PAGE_CHANGED);

				}

				// Each page turn checks for expiry, so an expiry reported while reading shows its
				// dialog on the next turn.
				checkContentExpired();
			}

			// Runs on the handler thread. onPageChanged removes it before posting, so at most one
			// is queued and fast page turns collapse into one request.
			private Runnable mOnPageChangedRunnable = new Runnable() {
				@Override
				public void run() {

					Timber.d("Start mOnPageChangedRunnable run().");

					if (isFinishing()) {
						Timber.d("mOnPageChangedRunnable run(): viewerActivity is finished.");
						return;
					}

					if (mIsClipping) {
						Timber.d("mOnPageChangedRunnable clipping.");
						return;
					}
					if (mBinding == null) {
						Timber.d("mBinding is null.");
						return;
					}
					// Asks the page view for the pages on screen and posts a request carrying them
					// to the static task queue.
					mBinding.bookPageView.requestCurrentPageNumbers(pages -> {
						OnPageChangedRunnable request = new OnPageChangedRunnable(pages);
						sOnPageChangedRunnable.post(request);
					});
				}
			};

			// Task for one set of visible pages. It refreshes the download progress, requests each
			// page's data on demand, and prefetches the current index or article group when
			// allowed. The result is false when there were no pages or no binding.
			class OnPageChangedRunnable extends AsyncTaskRequest<Boolean> {

				private int[] mPageNumber;

				OnPageChangedRunnable(int[] currentPageNumbers) {
					super("OnPageChangedRunnable");
					mPageNumber = currentPageNumbers;
				}

				@Override
				public void run() {

					if (mPageNumber == null || mPageNumber.length <= 0 || mBinding == null) {
						Timber.d("mOnPageChangedRunnable mCurrentPages null.");
						setResult(false);
						return;
					}

					// Reduces the visible page orders to the single current page used for progress
					// and prefetch.
					final int currentPage = mBinding.bookPageView.getCurrentPageNumber(mPageNumber);
					Timber.d("OnPageChangedListener run() currentPage=%s", currentPage);
					onCheckDownloading(currentPage);

					Timber.d("createPageChangedListener: currentPageLength=%s", mPageNumber.length);
					// Each visible page is requested by element ID. Every finished download
					// refreshes progress while the activity is alive and is forwarded to the fixed
					// container's callback.
					for (final int pageNumberOrder : mPageNumber) {
						Timber.d("createPageChangedListener: pageOrder=%s", pageNumberOrder);
						// ダウンロード要求
						ViewerManager.onDemandDataProvision(product, getElementId(product, pageNumberOrder), mEpubType,
								mStorageType, (result, stringResult, product, pageOrder) -> {
									Timber.d("onDownloadFinished: isFinishing=%s", isFinishing());
									if (!isFinishing()) {
										onCheckDownloading(currentPage);
									}
									if (container != null) {
										container.mCallback.onDownloadFinished(result, stringResult, product, pageOrder);
									}
								});

					}

					// 記事先読み
					if (mProduct.getContentType() != ContentType.PREVIEW &&    // プレビューの場合は実施しない
							!mIsBackgroundDownloadOn &&    // バックグラウンドダウンロード実施中の場合は実施しない
							(Boolean) Configuration.get(ConfigurationKey.IS_ARTICLE_PRE_READ) && // 設定が有効な場合のみ実施
							currentPage > 1 &&    // ページ先頭の記事の場合は実施しない
							!isAlreadyPrefetched(product, currentPage)    // 既にダウンロード済の場合は実施しない
					) {
						// 先読み開始
						List<String> pageNoList = getPageNoList(product, currentPage);
						// The list is copied so reversing it below does not reorder the list held
						// by the content info.
						if (!CollectionUtility.isEmpty(pageNoList)) {
							// リストを逆順にしてダウンロードするようにする
							pageNoList = new ArrayList<String>(pageNoList);
						} else {
							pageNoList = null;
						}

						Timber.v("PageView.OnPageChangedListener: pageNoList = %s", pageNoList);
						if (pageNoList != null && !pageNoList.isEmpty()) {
							// Reversed, so the last page of the group is requested first.
							Collections.reverse(pageNoList);
							for (final String pageNo : pageNoList) {

								// 先読みダウンロード要求
								ViewerManager.prefetchDataDownload(product, pageNo, mEpubType,
										mStorageType, (result, stringResult, product, pageNumberOrder) -> {
											if (!isFinishing()) {
												onCheckDownloading(currentPage);
											}
										});
							}
						}
					}

					// True once every request has been issued, not when downloads finish.
					setResult(true);
				}
			}

		};
	}

	///////////////////////////////////////////////////////////////////////////////

	// ***************************************************
	// private method
	// ***************************************************

	private void showAlertDialog(CharSequence message, FragmentActivity activity) {

		// Single-button alert whose OK hides the cover's progress and closes the viewer.
		CommonDialogBuilder.instance(activity).setPositiveButton(
				ContextUtility.getContext().getString(jp.ixrivo.app.R.string.btn_ok),
				(dialog, which) -> {

					// フラグメントを非表示にする
					if (mStartingFragment != null) {
						mStartingFragment.post(() -> {

							mStartingFragment.invisibleProgress();

						});

					}

					// Activity破棄
					finishActivity();

				}

		).setMessage(message).setCancelable(false).show();

	}

	///////////////////////////////////////////////////////////////////////////////
	// ビューワ起動準備
	/////////////////////////////////////////////////////////////////////////////////

	/**
	 * ビューワ起動準備を行う。<br>
	 */
	private void startPreparation() {

		// Shows the cover and creates the prepare manager with a timeout handler. On a one-off
		// background thread it sends the pre-reader screen and posts the key check (clipping) or
		// full preparation back to the main thread. Success opens the contents; failures cancel,
		// release the manager and show a dialog.
		Timber.d("Start Preparation");

		// Startingフラグメントの表示
		FragmentManager fm = getSupportFragmentManager();
		mStartingFragment = ViewerStartingFragment.newInstance(mProductForIntroduction, mEpubType);

		// フラグメント表示
		fm.beginTransaction().
				add(R.id.pageViewContainer, mStartingFragment).
				commitAllowingStateLoss();

		// フラグ
		mIsStartingFragmentShown = true;
		// Stored under synchronized(this) because cancelPrepare and finalizePrepare read it under
		// the same lock.
		final ViewerPrepareManager mManager = new ViewerPrepareManager(mProduct, mStorageType, mEpubType, this);
		synchronized (this) {
			mViewerPrepareManager = mManager;
		}

		// タイムアウト時の処理
		mManager.initPrepare(() -> {

			// A timeout after the cover has gone is ignored, since loading then already finished
			// or was abandoned.
			Timber.d("prepare timeout.");

			// ビューワー起動準備中でなければ処理を中止する
			if (!mIsStartingFragmentShown) {
				return;
			}

			// 準備キャンセル処理
			cancelPrepare();

			// 準備終了処理
			finalizePrepare();

			// A timeout logs the product and CDN status, then shows a timeout message once the UI
			// can take dialogs.
			LogGenerate.addErrorLog(
					PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0416, "%s,%d",
					new Object[]{mProduct.toStringForErrorLogFormat(), ServerManager.getInstance().getCdnStatus()});

			getPausablePostHandler().post(() -> {

				// タイムアウトの場合は専用メッセージを表示
				final int messageId = ServiceManager.getInstance().isAppTypeMagazine() ?
						jp.ixrivo.app.R.string.download_time_out_dmaga : jp.ixrivo.app.R.string.download_time_out_dbook;

				showAlertDialog(MwDialogMessage.dialogMsg(messageId, ErrorNo.NO_0416), ViewerActivity.this);

				stopLoadingIndicator(false);
			});

		});

		startLoadingIndicator();
		// A fresh single-thread executor runs this one task and is shut down right away; shutdown
		// still lets the submitted task finish.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {

			AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.VIEWER_PRE_READER, ViewerActivity.this);

			if (mIsClipping) {
				MainHandler.post(() -> mManager.checkKey(result -> {

					Timber.d("startPreparation: checkKey->onFinished(%s)", result);

					// Clipping only needs the key check: OK opens the contents, anything else
					// cancels, releases and shows an error.
					if (result == ViewerPreparationResult.OK) {
						openContents(mProduct);
					} else {
						// 準備キャンセル処理
						cancelPrepare();

						// 準備終了処理
						finalizePrepare();

						LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0421,
								"%s", new Object[]{mProduct.toStringForErrorLogFormat()});

						getPausablePostHandler().post(() -> {

							showAlertDialog(
									MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.error_message, ErrorNo.NO_0421), this);

							stopLoadingIndicator(false);// ProgressIndicator
						});


					}

				}));

				return;
			}

			Timber.d("startPreparation: Call ViewerPrepareManager#preparation");

			MainHandler.post(() -> mManager.preparation(mIsSkipValidate,
					result -> {

						Timber.d("startPreparation: preparation->onFinished(%s)", result);

						if (result == ViewerPreparationResult.OK) {

							openContents(mProduct);

							// 無料プラン以外は更新チェックを行う
							Timber.d("Call ViewerPrepareManager#checkUpdate");
							if (!mIsFreePlan) {
								// The update check runs after opening, except in free-plan mode;
								// when the content was updated, it is reopened with this intent
								// and this viewer closes.
								mManager.checkUpdate((updated, errorMessage) -> {

									Timber.d("onFinished:updated=%b,errorMessage=%s", updated, errorMessage);

									if (updated) {
										// 更新された場合は開き直して自身を終了する
										ViewerUtility.openContentOrIntroduction(
												mProduct, getIntent(), ViewerActivity.this);
										finishActivity();
									}
								});
							}

						} else if (result == ViewerPreparationResult.MASTER_KEY_ERROR) {
							// マスターキーが取得できなかった場合は強制終了

							// 準備キャンセル処理
							cancelPrepare();

							// 準備終了処理
							finalizePrepare();

							// A master key failure shows a forced-finish dialog instead of the
							// normal alert.
							CustomConfig.showForceFinishDialog(MwDialogMessage.dialogMsg(
									jp.ixrivo.app.R.string.unknown_error, ErrorNo.NO_0303), false);

							getPausablePostHandler().post(() -> stopLoadingIndicator(false));// ProgressIndicator

						} else { // result != ViewerPreparationResult.OK

							// 準備キャンセル処理
							cancelPrepare();

							// 準備終了処理
							finalizePrepare();

							MetadataWrapper.checkIsUpdateInfoToTop(false, false, true, true, true);

							getPausablePostHandler().post(() -> {

								String message;
								// INVALID shows the cache access message, maintenance its own
								// message, and anything else the message from getErrorMessage.
								// mIsError lets the next back press skip the finished modal.
								if (result == ViewerPreparationResult.INVALID) {
									message = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.cache_access_error, null);
								} else if (result == ViewerPreparationResult.MAINTENANCE_ERROR) {
									// メンテナンス中
									message = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.server_maintenance, null);
								} else {
									message = getErrorMessage();
								}

								// エラーに設定
								mIsError = true;

								showAlertDialog(message, ViewerActivity.this);

								stopLoadingIndicator(false);// ProgressIndicator

							});

						}
					}));

		});
		executor.shutdown();

	}

	/**
	 * Returns the bytes of the archive entry with this name, or null when nothing was unpacked or
	 * the name is absent.
	 */
	byte[]getCacheByte(String cachePath){

		if(mCacheMap == null) return null;

		return mCacheMap.get(cachePath);
	}

    // Cancels the prepare process that is currently being executed.
    private void cancelPrepare() {
        Timber.v("called.");

        // cancelPrepare leaves the manager in place; only finalizePrepare releases it.
        synchronized (this) {
            if (null != mViewerPrepareManager) {
                mViewerPrepareManager.cancelPrepare();
            }
        }
    }

    // Finalizes the prepare process and releases the prepare manager.
    private void finalizePrepare() {
        Timber.d("called.");
        ViewerPrepareManager prepareManager;

        // The field is cleared under the lock and finalizePrepare called outside it, so it runs
        // once per manager even when several paths finish together.
        synchronized (this) {
            prepareManager = mViewerPrepareManager;
            mViewerPrepareManager = null;
        }

        if (null != prepareManager) {
            prepareManager.finalizePrepare();
        }
    }

    // Sets the scale parameters on the views: the scale applied when double tapping a page,
    // and the actual-size scale of the illustration zoom view.
    private void setScales() {
        // Needs the binding. It recomputes the double-tap scale, the zoom view's actual-size scale
        // and the drag factor for scaler gestures.
        Timber.d("setScales()");

        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // get scale to actual size and calculate double-tap scale
        float actualScale = calculateScaleToActualSize();
        // Actual-size scales at or below 1 become 1, so a double tap never shrinks the page.
        if (actualScale <= 1.0f) {
            actualScale = 1.0f;
        }
        mBinding.bookPageView.setScaleOnDoubleTap(actualScale);

        // set the scale for full screen pages
        mBinding.viewerIllustrationZoomView.setScaleToActualSize(actualScale);
        mBinding.viewerIllustrationZoomView.resetZoom();

        float maxClampedScale = mBinding.bookPageView.getMaxClampedScale();
        Timber.d("getMaxClampedScale=%s", maxClampedScale);

        // Set _scaleAddSize from 120% of the display height.
        Point size = DeviceUtility.getDisplaySize();
        // Dragging 1.2 display heights covers the whole 0 to 100 range; on a 2000 px display that
        // is 100/2400 ≈ 0.042 per pixel.
        _scaleAddSize = 100.0f / (size.y * 1.2f);
        Timber.d("setScales(): displaySize=(%d,%d), _scaleAddSize=%f, MaxClampedScale=%f",
                 size.x, size.y, _scaleAddSize, maxClampedScale);
    }

    // Calculates the scale that shows the page at its actual size.
    private float calculateScaleToActualSize() {
        Timber.d("start.");

        boolean isVerticalReading;
        int actualWidth;
        int actualHeight;
        // Clipping takes its size from the clipping record; other launches take it from the
        // content info, returning 1 when that is not loaded yet.
        if (mIsClipping) {
            // Get the actual size from the clipping information and calculate the scale from that.
            ClippingInfo clippingInfo = ClippingManager.getClippingInfoOnly(mProduct.getProductId());
            actualWidth = (int) clippingInfo.getActualSizeW();
            actualHeight = (int) clippingInfo.getActualSizeH();
        } else {
            if (mContentCommonInfo == null) {
                // if not set the content info, return 1.0
                Timber.d("mContentInfo is null. scale=1.0");
                return 1.0f;
            }
            actualWidth = mContentCommonInfo.mWidth; // actual size width
            actualHeight = mContentCommonInfo.mHeight; // actual size height
        }

        // Determine whether vertical reading is enabled for this kind of content
        if (isMagazineMook()) {
            isVerticalReading =
                (boolean) Configuration.get(ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK, false);
        } else {
            isVerticalReading = (boolean) Configuration.get(ConfigurationKey.MANGA_VERTICAL_READING_CHECK, false);
        }

        return ViewerUtility.calculateScaleToActualSize(actualWidth, actualHeight, isVerticalReading, this);
    }

    // Executes the process to open the specified product.
    private void openContents(Product product) {
        // Reflow containers are built on a one-off background thread, since construction can fail
        // with IOException, and opened on the main thread; fixed layout opens directly.
        Product optimizedProduct = ContentUtility.getOptimizedProduct(product, mStorageType);
        if (TextUtils.equals(mEpubType.getValue(), ServiceManager.EpubType.REFLOW.getValue())) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() ->  {
                // Load the container from the preset setting in the background, then open on the main thread.
                getContainerFromPreSetting(optimizedProduct);
                MainHandler.getHandler().post(() -> openContentsInner(optimizedProduct));
            });
            executor.shutdown();
        } else {
            openContentsInner(optimizedProduct);
        }
    }

    // Extracts each entry of the gzipped tar stream in inputStream and stores its bytes
    // in mCacheMap, keyed by entry name.
    void putCacheMap(InputStream inputStream) {
        // A new map with initial capacity 1024 replaces any earlier one before reading.
        Timber.d("Start unzipping file.");
        mCacheMap = new HashMap<>(1024);

        try (GzipCompressorInputStream gzInputStream = new GzipCompressorInputStream(inputStream);
             ArchiveInputStream tarInputStream = new TarArchiveInputStream(gzInputStream)) {
            ArchiveEntry entry;
            // Each tar entry becomes one map entry keyed by its name; toByteArray reads to the end
            // of the current entry only.
            while ((entry = tarInputStream.getNextEntry()) != null) {
                String name = entry.getName();
                Timber.v("  unzip file: %s", name);
                byte[] bytes = toByteArray(tarInputStream);
                mCacheMap.put(name, bytes);
            }

            // An archive with no entries is logged as an error, and the map stays empty rather
            // than null.
            if (mCacheMap.isEmpty()) {
                // No entries were extracted
                throw new IOException("CacheMap is not found.");
            }

            Timber.d("End unzipping file. (file count = %d)", mCacheMap.size());
        } catch (IOException e) {
            Timber.e(e, "putCacheMap(): error.");
        }
    }

    // Returns the rest of the input stream as a byte array.
    private static byte[] toByteArray(InputStream inputStream) {
        // TarArchiveInputStream reports end of stream at the end of the current entry, so this
        // returns just that entry's bytes. Read errors are logged and the bytes read so far are
        // returned.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8024];
        int length;
        try {
            while (-1 != (length = inputStream.read(buffer))) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Timber.w(e, "Failed to read.");
        }
        return output.toByteArray();
    }

    // Returns an error message string describing the error that occurred, if one exists from the
    // content prepare process. Returns a generic error message otherwise, with more specific
    // content depending on the type of book being opened.
    private String getErrorMessage() {

        // Error 0401 with a recorded write-error status gets the write-failure message. Otherwise
        // known errors get specific messages, most differing between the magazine app type and
        // others, and unknown or absent errors the generic download failure.
        ErrorNo preparationErrorNo = LogGenerate.getPreparationErrorNo();
        String writeErrorStatus = (String) Configuration.get(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS, "");
        String dialogMsg;

        // If write error status exists and internal error is 0401, display write error
        if (null != preparationErrorNo && !jp.ixrivo.app.common.util.StringUtility.isNullOrEmpty(writeErrorStatus)
            && preparationErrorNo == ErrorNo.NO_0401) {
            dialogMsg =
                MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_download_write_file, preparationErrorNo);
        } else {
            // If no special case, display default error message
            dialogMsg = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_download, null);

            // Pick a more specific message for known errors
            if (null != preparationErrorNo) {
                // Messages differ between the magazine app and the book app
                boolean isMagazine = ServiceManager.getInstance().isAppTypeMagazine();
                switch (preparationErrorNo) {
                    case NO_0304:
                        // content key error
                        dialogMsg = MwDialogMessage.dialogMsg(isMagazine
                            ? jp.ixrivo.app.R.string.failed_download_content_key_dmaga
                            : jp.ixrivo.app.R.string.failed_download_content_key_dbook, preparationErrorNo);
                        break;
                    case NO_0401:
                        dialogMsg = MwDialogMessage.dialogMsg(isMagazine
                            ? jp.ixrivo.app.R.string.failed_download_product_dmaga
                            : jp.ixrivo.app.R.string.failed_download_product_dbook, preparationErrorNo);
                        break;
                    case NO_0403: // Fall through
                    case NO_0404: // Fall through
                    case NO_0405: // Fall through
                    case NO_0406: // Storage related error
                        dialogMsg = MwDialogMessage.dialogMsg(isMagazine
                            ? jp.ixrivo.app.R.string.failed_download_cause_storage_dmaga
                            : jp.ixrivo.app.R.string.failed_download_cause_storage_dbook, preparationErrorNo);
                        break;
                    case NO_0407: // Content check error
                        dialogMsg = MwDialogMessage.dialogMsg(isMagazine
                            ? jp.ixrivo.app.R.string.check_content_error_dmaga
                            : jp.ixrivo.app.R.string.check_content_error_dbook, preparationErrorNo);
                        break;
                    case NO_0412: // Unknown error
                        dialogMsg = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.occurred_cause_unknown_error,
                            preparationErrorNo);
                        break;
                    default:
                        break;
                }
            }
        }

        return dialogMsg;
    }

    /**
     * Main-thread part of opening: configure the page view, create the fixed container (reflow
     * already has one) and attach listeners. Content info loading and downloads then run on
     * mExecutorService, and the start position is picked back on the main thread.
     */
    private void openContentsInner(Product product) {
        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }
        String productId = product.getProductId();

        // Fixed layout gets a white background and a locked scroll direction.
        if (mEpubType != ServiceManager.EpubType.REFLOW) {
            mBinding.bookPageView.setConfBackgroundColor(Color.WHITE);
            mBinding.bookPageView.setLockScrollDirection(true);
        }

        Timber.d("openContents(%s)", product);
        ViewerManager.onContentOpen();
        Context context = ContextUtility.getContext();
        // Shared error dialog whose OK closes the viewer.
        DialogInterface.OnClickListener onClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                };
        AlertDialog.Builder builder =
                CommonDialogBuilder.instance(this).setPositiveButton(context.getString(jp.ixrivo.app.R.string.btn_ok), onClickListener).setCancelable(false);

        // productIdがnullならばエラーダイアログを表示し、OKでViewerを閉じる
        if (productId == null) {
            // A product without an ID is an error: preparation is cancelled and released and the
            // dialog shown.
            cancelPrepare();
            finalizePrepare();
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0420, "");
            builder.setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.error_message, ErrorNo.NO_0420)).show();
            return;

        }

        // The prepare manager is released here, before opening; later cancelPrepare calls find
        // none.
        finalizePrepare();

        // フォントサイズ・フォントフェイス・ページアニメーション種別設定
        int reflowFontSize = Configuration.get(ConfigurationKey.REFLOW_FONT_SIZE, 100);
        // The font face setting is unboxed directly, so it must be present in configuration.
        int reflowFontFace = (Integer) Configuration.get(ConfigurationKey.REFLOW_FONT_FACE);
        // Animation key: reflow uses the reflow key, fixed layout the vertical or horizontal key
        // according to the reading setting; each defaults to SLIDE.
        int pageAnimation = Configuration
                .get(TextUtils.equals(mEpubType.getValue(), ServiceManager.EpubType.REFLOW.getValue())
                                ? ConfigurationKey.PAGE_ANIMATION_REFLOW
                                : Configuration.isVerticalReadingCheck(isMagazineMook())
                                ? ConfigurationKey.PAGE_ANIMATION_VERTICAL
                                : ConfigurationKey.PAGE_ANIMATION_HORIZONTAL,
                        PageAnimation.Vertical.SLIDE.ordinal());
        BwOcfContainer bwOcfContainer = null;
        if (TextUtils.equals(mEpubType.getValue(), ServiceManager.EpubType.REFLOW.getValue())) {
            mBinding.bookPageView.setReflowViewerSettings(
                    reflowFontSize,
                    reflowFontFace,
                    pageAnimation);
        } else {
            // 縦横読み設定
            boolean verticalReading = Configuration.isVerticalReadingCheck(isMagazineMook());
            // 読み込んでから再設定する
            Configuration.putVerticalReadingCheck(isMagazineMook(), verticalReading);
            verticalReading = Configuration.isVerticalReadingCheck(isMagazineMook());

            // Fixed layout sets animation and reading direction first, then openBook creates the
            // container.
            mBinding.bookPageView.resetPageAnimation(pageAnimation, verticalReading, false);
            /* Openbook*/
            bwOcfContainer = openBook(product);
        }

        // No container means opening failed: preparation ends and onLoadingFinished is posted.
        if (mOcfAbstractContainer == null) {
            Timber.d("openContents: openBook failed.");
            cancelPrepare();
            finalizePrepare();
            MainHandler.post(this::onLoadingFinished);
            return;
        }
        // Listeners are attached before callOpenBook runs, so the first events reach them.
        mBinding.bookPageView.setPageChangeListener(createPageChangedListener(product, bwOcfContainer));
        mBinding.bookPageView.setEndOfBookListener(createEndOfBookListener());
        if (!mIsClipping) {
            mBinding.bookPageView.setLinkAreaHighlightViewProvider(
                    new LinkAreaHighlightViewProvider() {
                        @Override
                        public View createLinkAreaHighlightView(LinkHighlightArea linkHighlightArea) {
                            Timber.d("getLinkAreaHighlightView(): start");
                            // Each highlight is an invisible image view sized to its link area and
                            // kept by link ID.
                            final ImageView imageView = new ImageView(ContextUtility.getContext());
                            imageView.setImageResource(R.drawable.app_link_highlight);
                            imageView.setAlpha(0F);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(linkHighlightArea.getWidth(), linkHighlightArea.getHeight());
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setLayoutParams(params);
                            mLinkAreaHighlightViewList.put(linkHighlightArea.getLinkId(), imageView);
                            return imageView;
                        }

                        @Override
                        public void startAnimation(View[] views) {
                            Timber.d("startAnimation()");
                            for (View view : views) {
                                ImageView imageView = (ImageView) view;
                                ObjectAnimator objAnimShow = ObjectAnimator.ofFloat(imageView, "alpha", 0F, CLICKABLE_MAP_ALPHA);
                                objAnimShow.setDuration(CLICKABLE_MAP_FADE_IN);
                                ObjectAnimator objAnimHide = ObjectAnimator.ofFloat(imageView, "alpha", CLICKABLE_MAP_ALPHA, 0F);
                                objAnimHide.setStartDelay(CLICKABLE_MAP_FADE_DELAY);
                                objAnimHide.setDuration(CLICKABLE_MAP_FADE_OUT);
                                objAnimShow.start();
                                objAnimHide.start();
                            }
                        }

                        @Override
                        public void stopAnimation(View[] views) {
                            Timber.d("stopAnimation()");
                            // Stopping makes each view transparent and drops its bitmap.
                            for (View view : views) {
                                ImageView imageView = (ImageView) view;
                                if (imageView != null) {
                                    imageView.setAlpha(0f);
                                    imageView.setImageBitmap(null);
                                }
                            }
                        }
                    });
        }
        // Loading completes on the first draw that happens after afterCallOpenBook while the cover
        // is shown. Once the cover flag is cleared, later draws return early.
        mBinding.bookPageView.setDrawListener(new DrawListener() {
            @Override
            public void onPageDrawFinished() {
                LogGenerate.addErrorLog(PriorityType.LOW,
                        ComponentCode.RSSDK_VIEWER,
                        ErrorNo.NO_0431,
                        "6,%s,%s,%s",
                        mProduct.toStringForErrorLogFormat(), mIsStartingFragmentShown, mIsFirstPageMoved);
                Timber.d("onPageDrawFinished: mIsStartingFragmentShown=%s, mIsFirstPageMoved=%s",
                        mIsStartingFragmentShown, mIsFirstPageMoved);

                if (!mIsStartingFragmentShown) {
                    return;
                }

                if (mIsFirstPageMoved) {
                    setPageProgressionDirection();
                    MainHandler.post(ViewerActivity.this::onLoadingFinished);
                }
            }

            @Override
            public void onPageDrawMiss() {
                Timber.d("onPageDrawMiss()");
            }
        });
        // Analysis disables the page slider and shows loading text. A successful finish refreshes
        // the page number and bookmark button; a failure shows a download failure dialog.
        mBinding.bookPageView.setAnalysisListener(new AnalysisListener() {
            @Override
            public void onAnalysisStarted(boolean by_renderer) {
                Timber.d("onAnalysisStarted()");
                mIsAnalysis = true;
                mViewerTitleFragment.setAnalysisStatus(mIsAnalysis);
                mIsJustAnalysisFinished = false;
                mIsOnPageChangedCalled = false;
                mIsAnalysisFinished = false;
                setPageProgressionDirection();
                // Clipping has no menu fragment.
                if (!mIsClipping) {
                    mViewerMenuFragment.disablePageSlider();
                }
            }

            @Override
            public void onAnalysisFinished(final boolean success) {
                Timber.d("onAnalysisFinished(success=%b, mIsPendingUpdateTitlePageNo=%b)",
                        success, mIsPendingUpdateTitlePageNo);
                mIsAnalysis = false;
                mViewerTitleFragment.setAnalysisStatus(mIsAnalysis);
                mIsJustAnalysisFinished = true;
                mIsAnalysisFinished = true;
                if (success) {
                    if (mBinding != null && mBinding.bookPageView.getCurrentPageNumbers() != null) {
                        updateTitlePageNo(mBinding.bookPageView.getCurrentPageNumber(), false);
                        requestRedrawBookmarkButton();
                    }
                } else {
                    getPausablePostHandler().post(() -> {
                        String errorMsg = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_download, ErrorNo.NO_0418);
                        showAlertDialog(errorMsg, ViewerActivity.this);
                    });
                    LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0418, "2,%s,%s", mProduct.toStringForErrorLogFormat(), mStorageType);
                }
            }
        });
        mExecutorService.execute(() -> {
            // The start page defaults to 1.
            int pageOrder = 1;  // 開くページの順序 (バックグラウンドで決定し、UIスレッドでcallOpenBook()に渡す)
            Timber.d("start openContents->doInBackground()");
            ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(product);
            // These fields are written on this worker thread and read later on the main thread.
            if (contentInfoCache != null) {
                mContentInfo = contentInfoCache.mContentInfo;
                mPageOrderInfoMap = contentInfoCache.mPageOrderInfoMap;
                mArticleNoInfoMap = contentInfoCache.mPoArticleNoInfoMap;
                mImprovedContentInfo = contentInfoCache.mCmsImprovedContentInfo;
                mContentCommonInfo = (mImprovedContentInfo == null) ? mContentInfo
                        : mImprovedContentInfo.toContentInfo();
            }
            if (!mIsClipping) {

                // caches.dbに追加／更新
                CachesV3.writeLock.lock();
                // The caches row is saved and trimmed to its limit under the shared write lock.
                try {
                    CachesV3 caches = ContentUtility.createOrUpdateCachesModel(product, mStorageType);
                    if (caches != null) {
                        caches.save();
                        ContentUtility.reduceCachesToLimit();
                    }
                } finally {
                    CachesV3.writeLock.unlock();
                }

                // String concatenation of the type value and the content type number.
                mPreviewId = mEpubType.getValue() + product.getContentType().toInt();

                boolean isPreview = mProduct.getContentType() == ContentType.PREVIEW;

                // Articles start at their index's first page or the article's first page, the same
                // lookup as changePage(Product).
                if (product.isArticle()) {
                    Timber.d("Get pageOrder(if not Clipping content)");
                    if (ContentInfoManager.isExistContentInfoInCdb(product, mStorageType) && product.hasIndexId()) {
                        IndexInfo indexInfo = ContentInfoManager.getIndexInfo(product);
                        if (indexInfo != null) {
                            pageOrder = indexInfo.getPoStart();
                        } else {
                            Timber.e("Get index-info failed!");
                        }
                    } else {
                        ArticleNoInfo articleNoInfo = ContentInfoManager.getArticleNoInfo(product, new ArticleId(mProduct.getArticleId()).getArticleNo());
                        if (articleNoInfo != null) {
                            pageOrder = articleNoInfo.mPoStart;
                        } else {
                            Timber.e("Get article-info failed!");
                        }
                    }
                    Timber.d("pageOrder=%d", pageOrder);
                }

                if (mEpubType != ServiceManager.EpubType.REFLOW) {
                    // Fixed layout always queues the image archive. With background download on
                    // and a known name, the full data archive is also queued with a notification.
                    ContentUtility.downloadArchiveCore(ContentUtility.getSimagesArcName(product.getContentCode()), product, mStorageType, mEpubType, DownloadQueue.QueueType.BG_LIFO, DownloadRequest.Priority.URGENT, DownloadRequest.NetworkType.ALL, DownloadRequest.Operation.OPERATION_EXTRACT_AND_DELETE_AND_UPDB, mIsBackgroundDownloadOn, false, null);

                    String name = ProductsManager.getInstance().getContentName(product, mContentInfo);
                    if (mIsBackgroundDownloadOn && !TextUtils.isEmpty(name)) {
                        DownloadRequest.Notification notification = new DownloadRequest.Notification(name);
                        ContentUtility.downloadArchive(product, mStorageType, mEpubType, DownloadQueue.QueueType.BG_LIFO, DownloadRequest.NetworkType.ALL, DownloadRequest.ArchiveType.ARCHIVE_DATA, true, notification);
                    }
                }

                // Previews are recorded as visited here.
                if (isPreview) {
                    VisitingManager.addInfo(mProduct.clone(), null, true, false);
                }
            } else {
                // Clipping takes its EPUB type from the clipping record, replacing the one from
                // initialize.
                mEpubType = ServiceManager.EpubType.toEpubType(ClippingManager.getEpubType(mProduct.getProductId()));
                mPreviewId = mEpubType.getValue() + product.getContentType().toInt();
            }
            AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.VIEWER_READER, ViewerActivity.this);

            // NOTE : 以下の処理は UI スレッドの event queue の末尾に登録する
            final int pageOrderFallback = pageOrder;
            MainHandler.post(() -> {
                int pageOrder1 = pageOrderFallback;
                Timber.d("start openContents->onPostExecute()");
                // An explicit page order on the product wins over the article page.
                if (mProduct.isPageOrder()) {
                    pageOrder1 = mProduct.getPageOrder();
                }

                // If the account was force-logged-out meanwhile, preparation ends and nothing
                // opens.
                if ((DMagazineServiceManager.getInstance().isForceLogout())) {
                    Timber.d("openContents()->onPostExecute: Already logged out.");
                    cancelPrepare();
                    finalizePrepare();
                    return;
                }

                // Scales need the content info loaded above.
                setScales();
                if (ContentUtility.useLegacyClipping(mProduct, mStorageType) && mIsClipping) {
                    Timber.d("openContents->onPostExecute: Call BookPageView#setContentsPreviewID: mPreviewId=%s", mPreviewId);
                    mOcfAbstractContainer.setPreviewId(mPreviewId);
                }
                // Without an explicit page order or article, the start is the implicit bookmark
                // when required and present, else the last-page record, else page 1. A stored page
                // order of -1 also becomes 1.
                if (!mProduct.isPageOrder() && !product.isArticle()) {
                    // 暗黙のしおりが無ければ最終ページ情報から開く位置を決める
                    boolean isPagePath = true;
                    String pagePath = null;
                    if (isNeedImplicitBookmark(product)) {
                        if (ImplicitBookmarkManager.isExistInfo(product)) {
                            ImplicitBookmarkInfo implicitBookmarkInfo = ImplicitBookmarkManager.getInfo();
                            if (implicitBookmarkInfo != null) {
                                pagePath = implicitBookmarkInfo.getLastPageFilePath();
                                pageOrder1 = implicitBookmarkInfo.getLastPageOrder();
                                isPagePath = false;
                            }
                        }
                    }
                    if (isPagePath) {
                        LastPageInfoV3 lastPageInfo = LastPageInfoManager.getInfo(product);
                        if (lastPageInfo != null) {
                            pagePath = lastPageInfo.lastPageUri;
                            pageOrder1 = lastPageInfo.lastPageOrder;
                        }
                    }
                    if (pageOrder1 == -1) {
                        pageOrder1 = 1;
                    }
                    Timber.d("openContents()->onPostExecute: pagePath=%s", pagePath);
                    // With no stored path the URI is null; the page order is still kept for the
                    // launch log.
                    if (pagePath == null) {
                        callOpenBook(mOcfAbstractContainer, null, product, pageOrder1);
                    } else {
                        callOpenBook(mOcfAbstractContainer, Uri.parse(pagePath), product, pageOrder1);
                    }
                } else {
                    // Explicit page orders and articles open by spine index, e.g. page order 12 as
                    // "spine-index:12".
                    String format = String.format(Locale.US, "spine-index:%d", pageOrder1);
                    Timber.d("openContents->onPostExecute: format(%s)", format);
                    callOpenBook(mOcfAbstractContainer, Uri.parse(format), product, pageOrder1);
                }
            });
        });
    }

    private void callOpenBook(OcfAbstractContainer ocfAbstractContainer,
                              Uri pagePath, Product product, int pageOrder) {
        // A first free-plan launch uses a ticket before opening. Success with a server date sets
        // and stores the timer end, and the book opens on the main thread; other launches open at
        // once.
        if (mIsFreePlan && !mIsRelaunchViewer) {
            if (isFinishing()) {
                Timber.w("ViewerActivity is finishing.");
                cancelPrepare();
                finalizePrepare();
                return;
            }

            useTicket(freePlanStartDate -> {
                mFreePlanStartDate = freePlanStartDate;
                if (freePlanStartDate != null) {
                    Date nowDate = mViewerTitleFragment.addTicketAvailableTime(freePlanStartDate);
                    Configuration.put(ConfigurationKey.ACTIVE_VIEWER_FREE_PLAN_END_DATE,
                            nowDate.getTime());
                }
                MainHandler.post(() -> {
                    if (mBinding == null) {
                        Timber.w("mBinding is null.");
                        return;
                    }
                    mBinding.bookPageView.openBook(ocfAbstractContainer, pagePath);
                    afterCallOpenBook(product, pageOrder);
                });
            });
        } else {
            mBinding.bookPageView.openBook(ocfAbstractContainer, pagePath);
            afterCallOpenBook(product, pageOrder);
        }
    }

    /**
     * Receives the server date after a ticket was used.
     */
    interface UseTicketCallback {
        void onUseSucceeded(Date serverDate);
    }

    /**
     * Records the page order for the launch log, sends open analytics, marks the first page as
     * moved while the cover is up, and starts waiting for the tutorial views.
     */
    private void afterCallOpenBook(Product product, int pageOrder) {
        mOpenBookPageOrder = pageOrder;
        Timber.d("openContents->onPostExecute(pageOrder=%s)", pageOrder);

        ViewerManager.sendAdjustAndFirebaseAnalytics(product);

        if (mIsStartingFragmentShown) {
            mIsFirstPageMoved = true;
        }
        // コンテンツ名取得不可時にエラーログを送信
        if (!mIsClipping && TextUtils.isEmpty(ProductsManager.getInstance().getContentName(product))) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0413, mProduct.toStringForErrorLogFormat());
        }

        // 操作説明UIの表示準備をする
        showActiveTutorialForViewer();
        Timber.d("end openContents->onPostExecute()");
    }

    /**
     * Implicit bookmarks apply only to non-previews launched with the flag, on accounts not on the
     * free plan.
     */
    private boolean isNeedImplicitBookmark(Product product) {
        ContentType contentType = product.getContentType();

        boolean isPreview = ContentType.PREVIEW.equals(contentType);

        return !isPreview && mNeedImplicitBookmark && !ServiceManager.getInstance().isFreePlanAccount();
    }

    /**
     * Skipped for clipping and when the service plan changed since launch. The content ID falls
     * back to the structural ID; reflow logs no spine info and page 0.
     */
    private void addViewerLaunchLog(int pageOrder) {
        if (mIsClipping) {
            return;
        }

        // ServicePlanIDが切り替わっている場合は処理中断する
        if (!ViewerManager.isSameServicePlanId(this)) {
            Timber.i("ServicePlanID is changed");
            return;
        }

        String contentUuid = MetadataManager.getInstance().convertProductIdToContentId(mProduct);
        if (TextUtils.isEmpty(contentUuid)) {
            ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(mProduct);
            if (productInfo != null) {
                contentUuid = productInfo.getStructuralId();
            }
        }
        String contentCode = mProduct.getContentCode();
        String spineInfo = ContentUtility.getSpineInfo(mProduct, pageOrder);
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            LogGenerate
                .addViewerLaunchLog(mSourceListId, mProduct.getProductId(), contentUuid, contentCode, "", 0, false);
        } else {
            LogGenerate
                .addViewerLaunchLog(mSourceListId, mProduct.getProductId(), contentUuid, contentCode, spineInfo, pageOrder,
                    false);
        }
    }

    /**
     * The end of the book shows a toast and the overlays, except for clipping.
     */
    private EndOfBookListener createEndOfBookListener() {
        Timber.d("Start createEndOfBookListener.");
        return new EndOfBookListener() {
            @Override
            public void onStartOfBook(boolean updateState) {

            }

            @Override
            public void onEndOfBook(boolean updateState) {
                Timber.d("Start createEndOfBookListener->onEndOfBook.");
                if (!mIsClipping) {
                    CommonToast.showToast(ViewerActivity.this,
                        ContextUtility.getContext().getString(R.string.viewer_toast_last_page));
                    menuAndBottomSheetAndTitleOn();
                }
            }
        };
    }

    /**
     * Clears the cover flag and initialises page-view events; free plan first goes through the
     * timer logic in startFreePlan.
     */
    private void onLoadingFinished() {
        Timber.d("start onLoadingFinished()");

        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // 表紙を閉じる
        mIsStartingFragmentShown = false;
        // 表示したら初期化
        mBinding.bookPageView.initializeEventListener();

        if (mIsFreePlan) {
            startFreePlan(mFreePlanStartDate);
        } else {
            startLoadingFinished();
        }

        Timber.d("end onLoadingFinished()");
    }

    /**
     * Without a pending tutorial, or on relaunch, the timer starts and loading finishes from its
     * callback. On a first launch with a tutorial, loading finishes now and the tutorial finish
     * listener starts the timer.
     */
    private void startFreePlan(Date freePlanStartDate) {
        if (!mNeedShowActiveTutorial) {
            mViewerTitleFragment.startTimer(mIsRelaunchViewer, freePlanStartDate, () -> MainHandler.post(this::startLoadingFinished));
        } else if (mIsRelaunchViewer) {
            mViewerTitleFragment
                .startTimer(true, freePlanStartDate, () -> MainHandler.post(this::startLoadingFinished));
        } else {
            MainHandler.post(this::startLoadingFinished);
        }
    }

    /**
     * Records reading history and logs the launch, then fades out the cover and shows the
     * overlays. It builds the thumbnail list, releases preparation and the orientation lock, and
     * loads the sheet logo.
     */
    private void startLoadingFinished() {
        Timber.d("start");

        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // クリッピング中でなければ読書履歴を登録する
        if (!mIsClipping) {
            boolean isPreview = false;
            if (mProduct.getContentType() == ContentType.PREVIEW) {
                isPreview = true;
            }
            Product productCopy = mProduct.clone();
            final boolean isPreviewContent = isPreview;
            mExecutorService.execute(() -> ReadingHistoryManager.addReadingHistoryInfo(productCopy, isPreviewContent));
        }

        addViewerLaunchLog(mOpenBookPageOrder);

        if (!ServiceManager.getInstance().isNonCacheAccount()) {
            // Opening removes the product from the delete-cache list, except on accounts that keep
            // no cache.
            ContentManager.clearDeleteCacheList(new HashSet<>(Collections.singletonList(mProduct)));
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Runnable removeStartingFragment = new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction().remove(mStartingFragment).commitAllowingStateLoss();
            }
        };

        // ローディング終了時はアニメーションして消す
        View startingView = mStartingFragment.getView();
        // The cover fades for 1000 ms and stops taking clicks, then its fragment is removed; with
        // no view it is removed on the next loop.
        if (startingView != null) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(startingView, "alpha", 1f, 0f);
            anim.setDuration(COVER_IMAGE_FADE_OUT);
            anim.start();
            startingView.setClickable(false);
            new Handler(Looper.getMainLooper()).postDelayed(removeStartingFragment, COVER_IMAGE_FADE_OUT);
        } else {
            new Handler(Looper.getMainLooper()).post(removeStartingFragment);
        }

        updateContentScrollDirection();

        menuAndBottomSheetAndTitleOn();

        // The list-type setting is unboxed directly, so it must be present in configuration.
        mIsShowToc = (Boolean) Configuration.get(ConfigurationKey.VIEWER_LIST_TYPE);

        setThumbnailList(mIsShowToc);

        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            updateTitlePageNo(mBinding.bookPageView.getCurrentPageNumber(), false);
        }

        finalizePrepare();
        stopLoadingIndicator(true);

        // Releases the orientation lock set in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if (!mIsClipping) {
            ViewerFinishedModalStatus.setupModalStatus();
        }

        updateBottomSheetLogo();

        Timber.d("end");
    }

    /**
     * Any result except a plain error notifies the top screen. Success with a server date
     * continues; no ticket shows the free-plan page, whose close ends the viewer. Maintenance
     * shows a dialog that ends the viewer. Any other result offers retry, which calls this again
     * with the same callback, or close.
     */
    private void useTicket(final UseTicketCallback callback) {
        TicketManager.getInstance().useTicket((result, serverDate) -> {
            Timber.d("useTicket result:%s, serverDate:%s", result, serverDate);

            if (result != TicketManager.UseTicketResult.USETICKET_RESULT_ERROR) {
                MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.TICKET);
            }

            if (result == TicketManager.UseTicketResult.USETICKET_RESULT_SUCCESS && serverDate != null) {

                callback.onUseSucceeded(serverDate);
            } else if (result == TicketManager.UseTicketResult.USETICKET_RESULT_ERROR_NO_TICKET) {
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                    FreePlanWebViewDialog dialog = new
                        FreePlanWebViewDialog(
                        ServerManager.getInstance().getFreePlanUrlForViewerAfterNoTicket());
                    dialog.setListener(new FreePlanWebViewDialog.EventListener() {
                        @Override
                        public void onCloseClick() {
                            finishActivity();
                        }

                        @Override
                        public void onDialogDismiss() {
                            // NOP
                        }

                        @Override
                        public void onOpenContent() {
                            // NOP
                        }
                    });
                    dialog.show();
                });
            } else if (result == TicketManager.UseTicketResult.USETICKET_RESULT_ERROR_SERVER_MAINTENANCE) {
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                    CommonDialogBuilder.instance(ViewerActivity.this)
                        .setMessage(MwDialogMessage
                            .dialogMsg(jp.ixrivo.app.R.string.server_maintenance, ErrorNo.NO_2102))
                        .setPositiveButton(jp.ixrivo.app.R.string.btn_ok,
                            (dialogInterface, i) -> finishActivity())
                        .setCancelable(false)
                        .show();
                });
            } else {
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                    OfflineErrorInFreePlanViewerDialog dialog =
                        OfflineErrorInFreePlanViewerDialog.newInstance();
                    dialog.setListener(new OfflineErrorInFreePlanViewerDialog.EventListener() {
                        @Override
                        public void onRetry() {
                            useTicket(callback);
                        }

                        @Override
                        public void onClose() {
                            MetadataWrapper.checkIsUpdateInfoToTop(
                                MetadataWrapper.UpdateCompKey.TICKET);
                            finishActivity();
                        }

                        @Override
                        public void onDismiss() {
                            // NOP
                        }
                    });
                    dialog.show();
                });
            }
        });
    }

    /**
     * Page orders up to 1 use 2. Returns the page list of the index containing the page, or the
     * article's page list without content.info; null when not found.
     */
    private List<String> getPageNoList(Product product, int pageNo) {
        Timber.d("getPageNoList(%s, %s): called.", product.toString(), pageNo);
        if (pageNo <= 1) {
            pageNo = 2;
        }
        if (ContentInfoManager.isExistContentInfoInCdb(product, mStorageType)) {
            IndexInfo indexInfo = ContentInfoManager.getIndexInfo(product, pageNo);
            return indexInfo == null ? null : indexInfo.mIndexElements;
        } else {
            ArticleNoInfo info = getArticleNoInfo(product.getProductId(), pageNo);
            return info == null ? null : info.mPageNo;
        }
    }

    private ArticleNoInfo getArticleNoInfo(String productId, int pageNo) {
        ArticleNoInfo info = (mArticleNoInfoMap != null) ? mArticleNoInfoMap.get(pageNo) : null;
        if (info == null) {
            Timber.e("Get article-number-info failed!");
            return null;
        }
        return info;
    }

    /**
     * Check-and-mark: the first call for a key records it and returns false, and any later page
     * with the same key returns true. Pages without a key always return false.
     */
    private boolean isAlreadyPrefetched(Product product, int pageNo) {
        String prefetchedKey = getEndIndexId(product, pageNo);
        if (prefetchedKey == null) {
            return false;
        }
        if (mPrefetchedSet == null) {
            mPrefetchedSet = new HashSet<>();
        }
        if (mPrefetchedSet.contains(prefetchedKey)) {
            return true;
        }
        mPrefetchedSet.add(prefetchedKey);
        return false;
    }

    /**
     * The key is the last index ID on the page's spine with content.info, or the page's article
     * number without it.
     */
    private String getEndIndexId(Product product, int pageNo) {
        if (ContentInfoManager.isExistContentInfoInCdb(product, mStorageType)) {
            SpineInfo spineInfo = ContentInfoManager.getPageInfo(pageNo, product, true);
            if (spineInfo == null || spineInfo.mIndexIds.isEmpty()) {
                return null;
            }
            Timber.d("getEndIndexId : spineInfo" + ".indexid=%s", spineInfo.mIndexIds.get(spineInfo.mIndexIds.size() - 1));
            return spineInfo.mIndexIds.get(spineInfo.mIndexIds.size() - 1);
        } else {
            PageOrderInfo pageOrderInfo = getPageOrderInfo(product.getProductId(), pageNo);
            if (pageOrderInfo == null) {
                return null;
            }
            return pageOrderInfo.mArticleNo;
        }
    }

    String getPageNo(Product product, int pageOrder) {
        return getPageNo(product, pageOrder, mStorageType, false);
    }

    /**
     * With content.info it returns the spine's element index or spine index string; without it,
     * the page number from the page-order map. Null when not found.
     */
    String getPageNo(Product product, int pageOrder, StorageType storageType, boolean isElementIndex) {
        SpineInfo spineInfo = ContentInfoManager.getPageInfo(pageOrder, product);
        if (ContentInfoManager.isExistContentInfoInCdb(product, storageType)) {
            if (spineInfo != null) {
                Timber.d("getPageNo : isElementId=%s, pageNo=%s", isElementIndex, (isElementIndex) ? spineInfo.mElementIdex : spineInfo.mSpineIdex);
                return (isElementIndex) ? spineInfo.mElementIdex : spineInfo.mSpineIdex;
            } else {
                return null;
            }
        } else {
            PageOrderInfo info = getPageOrderInfo(product.getProductId(), pageOrder);
            if (info == null) {
                return null;
            }
            Timber.d("getPageNo : pageOrderInfo.mPageNo=%s", info.mPageNo);
            return info.mPageNo;
        }
    }

    String getElementId(Product product, int pageOrder) {
        return getPageNo(product, pageOrder, mStorageType, true);
    }

    PageOrderInfo getPageOrderInfo(String productId, int pageOrder) {
        PageOrderInfo info = (mPageOrderInfoMap != null) ? mPageOrderInfoMap.get(pageOrder) : null;
        if (info == null) {
            Timber.e("Get page-order-info failed!");
            return null;
        }
        return info;
    }

    /**
     * Posted to the main thread. During analysis or without a binding it returns when an implicit
     * bookmark or last-page record already exists, or when the binding is gone. Otherwise the
     * location URI is requested and the write done on mLastPageInfoExecutorService.
     */
    private void storeLastPageInfo() {
        Timber.d("start.");
        MainHandler.post(() -> {
            if (mBinding == null || mBinding.bookPageView.isAnalyzing()
                ) {
                Timber.d("mBinding is null or isAnalyzing...");
                if (ImplicitBookmarkManager.isExistInfo(mProduct)) {
                    // 暗黙的ブックマークが存在する場合
                    return;
                }
                if (LastPageInfoManager.getInfo(mProduct) != null) {
                    // 「続きから読む」位置が存在する場合
                    return;
                }
                if (mBinding == null) {
                    return;
                }
            }
            if (mEpubType == ServiceManager.EpubType.REFLOW) {
                // Reflow stores a percentage, e.g. page 37 of 250 gives 3700/250 = 14 by integer
                // division; -1 when the page count is unknown.
                int percentage = -1;
                if (mBinding.bookPageView.getTotalPageCount() > 0) {
                    percentage = (mBinding.bookPageView.getCurrentPageNumber() * 100) / mBinding.bookPageView.getTotalPageCount();
                }
                final int positionPercentage = percentage;
                mBinding.bookPageView.requestAcsBookmark(uri -> {
                    Timber.d("uri=%s", uri);
                    if (uri == null) {
                        return;
                    }
                    // The account ID is read when the URI arrives and passed to the background
                    // write.
                    final String accountId = SessionUtility.getAccountIdForDatabase();
                    mLastPageInfoExecutorService.execute(() -> {
                        ContentManager.storeLastPageInfo(mProduct, mStorageType, positionPercentage, uri.toString(), true, mIsLastPage, accountId);
                    });
                });
            } else {
                // Fixed layout stores the page number instead.
                int pageNo = mBinding.bookPageView.getCurrentPageNumber();
                mBinding.bookPageView.requestAcsBookmark(uri -> {
                    Timber.d("uri=%s", uri);
                    if (uri == null) {
                        return;
                    }
                    final String accountId = SessionUtility.getAccountIdForDatabase();
                    mLastPageInfoExecutorService.execute(() -> ContentManager.storeLastPageInfo(mProduct, mStorageType,
                        pageNo, uri.toString(), false, mIsLastPage, accountId));
                });
            }
        });
    }

    /**
     * An active selection ends first, an open contents list closes next; otherwise the viewer
     * finishes with OK. For non-clipping launches with the finished modal available, the modal
     * comes first and the back action runs on dismiss; mBackPressProcessing blocks re-entry
     * meanwhile.
     */
    private void backPressed() {
        Timber.d("start");

        Runnable backPressed = () -> {
            if (mBinding != null && mBinding.bookPageView.isSelecting()) {
                // コンテント選択中の場合、選択モードを終了
                mBinding.bookPageView.endSelection();
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("Contents") != null) {
                fm.beginTransaction().remove(mViewerContentsFragment).commitAllowingStateLoss();
                mViewerContentsFragment = null;
            } else {
                setResult(Activity.RESULT_OK);

                mClosedByUser = true;
                // No finish() call while the app as a whole is finishing.
                if (ActivityLifecycleUtility.getInstance().isFinishing()) {
                    // Activityが終了中ならfinish()呼び出しは行わない
                    return;
                }

                finish();
            }
        };

        // Errors bypass both the modal and the guard.
        if (mIsError) {
            Timber.d("Force onBackPressed to be executed if the error flag is ON.");
            mBackPressProcessing.set(false);
            backPressed.run();
            return;
        }

        if (mBackPressProcessing.getAndSet(true)) {
            Timber.d("onBackPressed processing.");
            return;
        }
        boolean isAvailableModal = ViewerFinishedModalStatus.isAvailableShowModal();
        if (!mIsClipping && isAvailableModal) {
            ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.STOP);
            if (mViewerTitleFragment != null) {
                mViewerTitleFragment.stopTimerAndDisplay();
            }
            menuAndBottomSheetAndTitleOff();
            ViewerFinishedDialogFragment dialog = ViewerFinishedDialogFragment.newInstance(mProduct);
            dialog.setCancelable(true);
            dialog.setListener(new ViewerFinishedDialogFragment.EventListener() {
                @Override
                public void onDismiss() {
                    if (!isFinishing()) {
                        backPressed.run();
                    }
                    mBackPressProcessing.set(false);
                }

                @Override
                public void onOpenContent() {
                    finishActivity();
                }
            });
            // If the dialog could not be shown, the guard is released and back runs on the next
            // loop.
            dialog.show(getSupportFragmentManager(), "ViewerFinishedModal", shown -> {
                if (!shown) {
                    mBackPressProcessing.set(false);
                    MainHandler.post(backPressed);
                }
            });
        } else {
            mBackPressProcessing.set(false);
            backPressed.run();
        }
    }

    @Override
    protected void onDestroy() {
        Timber.d("Destroy Viewer");

        // The container is closed and the page view destroyed before the superclass call.
        closeContents();

        AppReview.mightShowAppReview(null);

        if (mIsClipping || mIsError) {
            CustomConfig.updateRichNotificationList();
        } else {
            CustomConfig.updatePatternG(true);
        }

        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }

        super.onDestroy();
    }

    @Override
    protected void onStartDestroying() {
        // Can run twice, from onNewIntent and from the framework. Position saving and
        // active-viewer cleanup repeat each time; the rest runs once behind mIsDestroyed.
        super.onStartDestroying();

        //非キャッシュアカウントの場合、閲覧履歴データを残さない為、スキップ。
        if (!ServiceManager.getInstance().isNonCacheAccount()) {
            // 看取り位置を保持
            storeLastPageInfo();
        }

        Timber.d("start onStartDestroying()");

        // The active viewer record and temp files are cleaned up on the startup and teardown
        // executor.
        mActiveViewerService.execute(() -> {
            if (mProduct != null) {
                ContentManager.removeActiveViewerProductId(mProduct.getProductId());
            }
            FileUtility.deleteTempFiles(() -> Timber.d("deleteTempFiles done."));
        });

        if(mIsDestroyed) {
            return;
        }
        mIsDestroyed = true;

        // 全画面表示、やめる
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Pending auto-hides are cancelled so they cannot touch fragments after teardown.
        removeHandler();

        ViewerManager.setViewerClose(true);


        // 蓄積状態変更監視設定解除
        ContentEventHandler.getInstance().unregisterListener(this);

        // 期限切れ削除
        if(mIsExpired) {
            // Expired content is deleted in the background after close.
            mActiveViewerService.execute(() -> ContentManager.deleteCache(mProduct));
        }

        AppLockEventHandler.getInstance().unregisterListener(this);

        DownloadUtility.cleanOdQueue();

        // 外部ストレージ取り外し検知の解除
        StorageManager.getInstance().setUnmountInterceptor(null);

        // Quitting the looper drops page-change work that has not run yet.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        Timber.d("end onStartDestroying()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // Replays the last page change so its effects (timer correction, logs, expiry check) run
        // again after returning.
        if(mIsForegroundTransition && mBinding.bookPageView.getPageChangeListener() != null) {
            mBinding.bookPageView.getPageChangeListener().onPageChanged(mPageChangeEvent);
        }

        Timber.d("Resume Viewer");
        // The flag set by the "launch" scheme action is cleared on every resume.
        Configuration.remove(ConfigurationKey.IS_RESTART_VIEWER_TO_TOP);
        //ActiveViewer保存
        Configuration.putActiveViewer(mProduct);
        updateDeleteCacheDb(true);
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }
        // Reading Start settings
        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.RESUME);

        boolean screenBright;
        Boolean bgiValue = (Boolean) Configuration.get(ConfigurationKey.SCREEN_BRIGHTNESS_CHECK);
        /* 画面の明るさ固定ConfigurationがNULL時はtrue(固定しない)に設定 */
        screenBright = (null == bgiValue) ? true : bgiValue;
        if (!screenBright) {
            float brightness = (mBrightnessProgress / 100.0f) * 1.0f;
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.screenBrightness = brightness < 0.02 ? 0.02f : brightness;
            getWindow().setAttributes(wlp);
        }
        mIsResume = true;
        if (!isShownDialog() && !isShownViewerContents()
                && !isShownBottomSheetIntroduction() && !isShownViewerSettingMenu()
                && !isShownViewerBookmarkFragment() && !isShownViewerFinishedModal()
                && mBinding.viewerIllustrationZoomView.getVisibility() != View.VISIBLE) {
            menuAndBottomSheetAndTitleOn();
        } else if (mViewerTitleFragment != null) {
            mViewerTitleFragment.redrawFavoriteButton();
        }
        if (mBinding.thumbnailView.getVisibility() == View.VISIBLE) {
            resetThumbnailView();
        }
        mIsJustAnalysisFinished = false;
        mIsOnPageChangedCalled = false;
        checkContentExpired();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("Pause Viewer");

        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.PAUSE);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.screenBrightness = -1;
        getWindow().setAttributes(wlp);

        Timber.d("terminated product = %s", mProduct);

        if (mClosedByUser || mProduct.getProductId() == null || mProduct.getProductId().equals("")){
            Configuration.removeActiveViewer();
        } else if (!isFinishing()){
            // 看取り位置を保持
            storeLastPageInfo();

            // ActiveViewer保存
            Configuration.putActiveViewer(mProduct);
            // 起動元リストID保存
            Configuration.put(ConfigurationKey.ACTIVE_VIEWER_LIST_ID, mSourceListId);
            updateDeleteCacheDb(false);
        }

        mIsPause = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Timber.d("Window Focus Change Viewer hasFocus=%s", hasFocus);
        super.onWindowFocusChanged(hasFocus);
        try {
            if (isShownDialog() || isShownViewerContents() || isShownBottomSheetIntroduction()
                    || isShownViewerSettingMenu() || ActiveTutorialManager.getInstance().isActiveTutorialShowing()
                    || isShownOfflineErrorDialog() || isShownProgressDialog() || isShownFreePlanWebView()
                    || isShownReadingFinishedHasTicket()) {
                return;
            }
            if (hasFocus) {
                if (!mIsResume) {
                    onNotificationAreaOpenChanged(false);
                }
            } else {
                if (!mIsPause) {
                    onNotificationAreaOpenChanged(true);
                }
            }
        } finally {
            mIsResume = false;
            mIsPause = false;
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.d("onConfigurationChanged(%s)", newConfig);
        ViewerManager.ReadingStatus status;
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            status = ViewerManager.ReadingStatus.ROTATED_TO_LANDSCAPE;
        } else {
            status = ViewerManager.ReadingStatus.ROTATED_TO_PORTRAIT;
        }
        ViewerManager.handleReadingLog(this, status);

        // 拡張ボタンのモーダルダイアログを閉じる
        ExtraButtonModalDialogFragment.closeDialog(this);

        FragmentManager fm = getSupportFragmentManager();
        if (mViewerMenuFragment != null) { // createViewerMenu
            fm.beginTransaction().remove(mViewerMenuFragment).commitNowAllowingStateLoss();
            boolean isPreview = mProduct.getContentType() == ContentType.PREVIEW;
            mViewerMenuFragment =
                    ViewerMenuFragment.newInstance(0, true, mEpubType.getValue(),
                            ContentUtility.getMediaType(mProduct).getValue(), isPreview);
            fm.beginTransaction().add(R.id.pageViewContainer, mViewerMenuFragment).commitNowAllowingStateLoss();
            if (isNoActiveTutorial()) {
                fm.beginTransaction().hide(mViewerMenuFragment).commitNowAllowingStateLoss();
            }
        }

        if (null != mViewerScalerFragment) { // createScalerView remove
            fm.beginTransaction().remove(mViewerScalerFragment).commitAllowingStateLoss();
            mViewerScalerFragment = ViewerScalerFragment.newInstance(null, null);
            fm.beginTransaction().add(R.id.pageViewContainer, mViewerScalerFragment).commitAllowingStateLoss();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.hide(mViewerScalerFragment);
            transaction.commitAllowingStateLoss();
        }

        if (null != mViewerLeftScalerFragment) { // createScalerView remove
            fm.beginTransaction().remove(mViewerLeftScalerFragment).commitAllowingStateLoss();
            mViewerLeftScalerFragment = ViewerLeftScalerFragment.newInstance(null, null);
            fm.beginTransaction().add(R.id.pageViewContainer, mViewerLeftScalerFragment).commitAllowingStateLoss();

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.hide(mViewerLeftScalerFragment);
            transaction.commitAllowingStateLoss();
        }

        resetThumbnailView();

        titleOff(false);
        menuAndBottomSheetOff(false);

        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        Integer tap = (Integer) Configuration.get(ConfigurationKey.TAP_AREA);
        mPageTapAreaProgress = tap == null ? 50 : tap;

        Point size = DeviceUtility.getDisplaySize();
        float imageScale = 1.0f * mPageTapAreaProgress / 130;
        float gapScale = 0.7f + (1.0f * mPageTapAreaProgress / 100) * (1.0f - 0.7f);
        Point[] result = new Point[] { new Point(), new Point() };
        result[0].x = (int) ((size.x / 2.0f) * imageScale);
        result[0].y = (int) ((size.y / 10.0f * 7.0f) * gapScale);
        result[1].x = (int) ((size.x / 2.0f) * imageScale);
        result[1].y = (int) ((size.y / 10.0f * 7.0f) * gapScale);

        mLeftPageTapArea = result[0];
        mRightPageTapArea = result[1];
        mBinding.bookPageView.setPageTapArea(mPageTapAreaProgress, mLeftPageTapArea, mRightPageTapArea);

        setScales();
    }

    private boolean isMagazineMook() {
        return (mEpubType != ServiceManager.EpubType.REFLOW && mMediaType != null && mMediaType.isMagazineAndMook());
    }

    private void onNotificationAreaOpenChanged(boolean isOpen) {
        Timber.d("onNotificationAreaOpenChanged=%s", isOpen);

        ViewerManager.ReadingStatus status;
        if (isOpen) {
            status = ViewerManager.ReadingStatus.PAUSE;
            ViewerManager.handleReadingLog(this, status);
        } else {
            status = ViewerManager.ReadingStatus.RESUME;
            ViewerManager.handleReadingLog(this, status);
            status = ViewerManager.ReadingStatus.PAGE_CHANGED;
            ViewerManager.handleReadingLog(this, status);
        }
    }

    /**
     * 引数ページ番号から、スクロール方向を考慮してスクロールして移動するページ番号を求める
     * @param currentPageNumber スクロール移動するページ番号
     * @return 実際にスクロールさせるページ番号
     */
    private int getScrollPageNumber(int currentPageNumber) {
        int number;
        int orientation = getResources().getConfiguration().orientation;

        switch (orientation) {
            case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                if (currentPageNumber < scrollBasePageNumber) {
                    number = currentPageNumber - 1;
                } else if (currentPageNumber > scrollBasePageNumber) {
                    number = currentPageNumber + 1;
                } else {
                    number = currentPageNumber;
                }
                break;
            case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                number = currentPageNumber;
                if (currentPageNumber == scrollBasePageNumber) {
                    number += 1;
                }
                break;
            default:
                number = currentPageNumber;
                break;
        }
        scrollBasePageNumber = currentPageNumber;
        return number;
    }

    /**
     * Close book and clear variables of end activity.
     */
    private void closeContents() {
        Timber.d("start closeContents()");
        Timber.d("closeContents: Call BookPageView#setContents(null)");
        closeBook();
        if(mBinding != null) {
            mBinding.bookPageView.destroy();
        }
        Timber.d("end closeContents()");
    }

    private void closeBook() {
        if (mOcfAbstractContainer != null) {
            try {
                Timber.d("closeBook: Call BookEPUB#close()");
                mOcfAbstractContainer.close();
            } catch (IOException e) {
                Timber.e(e, "Close book failed!");
            }
            mOcfAbstractContainer = null;
        }
    }

    private Container getContainerFromPreSetting(Product product) {
        String dataName;

        dataName = ContentUtility.getReflowDataName(mProduct.getContentCode());
        try {
            mOcfAbstractContainer = new OcfReflowEpubContainerImpl(product, dataName, mStorageType);
        } catch (IOException e) {
            Timber.e(e, "");
            return null;
        }
        return mOcfAbstractContainer;
    }

    private BwOcfContainer openBook(Product product) {
        Timber.d("start openBook(%s)", product);
        BwOcfContainer container = null;

        closeContents();

        try {
            container = new BwOcfContainer(product, mStorageType, this);
            mOcfAbstractContainer = new OcfFixedEpubContainerImpl(container);
            container.setBookPageView(mBinding.bookPageView);
            Timber.d("end openBook()");
            return container;
        } catch (Exception e) {
            Timber.e(e, "Failed to create BwBookEpub.");
            LogGenerate.addErrorLog(PriorityType.LOW,
                    ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0418, "%s,%s",
                    new Object[] {product.toStringForErrorLogFormat(), e });
            return null;
        }
    }

    @Override
    public void setThumbnailList(boolean isShowToc) {
        Timber.d("setThumbnailList() : isShowToc=%s, mIsClipping=%b", isShowToc, mIsClipping);
        if (mEpubType == ServiceManager.EpubType.REFLOW || mIsClipping) {
            return;
        }

        if (mContentInfo == null && mImprovedContentInfo == null) {
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0419,
                    "%s,%s", new Object[] {mProduct.toStringForErrorLogFormat(), mStorageType });
            CommonDialogBuilder.instance(this)
                    .setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.error_message, ErrorNo.NO_0419))
                    .setPositiveButton(getString(jp.ixrivo.app.R.string.btn_ok), null)
                    .setCancelable(true)
                    .show();
            return;
        }

        mIsShowToc = isShowToc;

        if (mViewerThumbnailChangeFragment != null) {
            mViewerThumbnailChangeFragment.disableButton();
        }

        mThumbnailExecutorService.execute(() -> {

            prepareThumbnail();

            MainHandler.post(() -> {
                if (mBinding == null || isFinishing()) {
                    Timber.w("ViewerActivity is finished or mBinding is null.");
                    return;
                }

                prepareThumbnailInner();

                if(mViewerThumbnailChangeFragment != null) {
                    mViewerThumbnailChangeFragment.enableButton();
                }

                RecyclerAdapterThumbnail adapterThumbnail
                        = (RecyclerAdapterThumbnail) mBinding.thumbnailView.getAdapter();

                if (adapterThumbnail == null || adapterThumbnail.getDataList() == null ||
                        adapterThumbnail.getDataList().isEmpty()) {
                    return;
                }

                Timber.d("getCurrentPageNumbers=%s", mBinding.bookPageView.getCurrentPageNumbers());

                // 枠を表示
                drawThumbnailBorder(mBinding.bookPageView.getCurrentPageNumbers());

                int currentPage = mBinding.bookPageView.getCurrentPageNumber();

                Timber.d("getCurrentPageNumber=%s", mBinding.bookPageView.getCurrentPageNumber());

                scrollThumbnailTo(new int[] {currentPage}, mIsShowToc);

                Timber.d("setThumbnailList() : currentPage=%s", currentPage);
            });
        });
    }

	/**
	 * Builds the thumbnail item list: a header, one item per TOC entry or per page, and a footer.
	 */
	private void prepareThumbnail() {
		Timber.d("start prepareThumbnail()");
		final int poLast = getPoLastFromCdb();
		// Pages plus header and footer
		_thumbnailList = new ArrayList<>(poLast + 2);

		final int space = getThumbnailHeaderFooterSpace();

		RecyclerAdapterThumbnail.OnItemClickListener onItemClickListener = new RecyclerAdapterThumbnail.OnItemClickListener() {
			@Override
			public void onItemClicked(View v) {
			}
		};

		_thumbnailList.add(new RecyclerAdapterThumbnail.HeaderItem(space, onItemClickListener));

		RecyclerAdapterThumbnail.OnThumbnailItemClickListener onThumbnailItemClickListener = new RecyclerAdapterThumbnail.OnThumbnailItemClickListener() {
			@Override
			public void onClickedThumbnail(View v, String UserFriendlyPageNo, int poStart) {
				ViewerManager.goSpecificPage(poStart, ViewerActivity.this, new ViewerManager.Callback() {
					@Override
					public void onFinished(boolean result, String finalArticleNo) {
						resetThumbnailView();
						menuAndBottomSheetAndTitleOn();
					}
				});
			}

			@Override
			public void onItemClicked(View v) {
			}
		};

		if (mIsShowToc) {
			ContentInfoCache cdb = ContentInfoUtility.getContentInfoCache(mProduct);

			if (ContentInfoManager.isExistContentInfoInCdb(mProduct, mStorageType)) {
				if (mImprovedContentInfo.getSortedIndexes() != null) {
					int index = 1;
					for (IndexInfo indexInfo : mImprovedContentInfo.getSortedIndexes()) {
						index++;
						int poStart = indexInfo.getPoStart();
						if (poStart < 1) {
							continue;
						}
						RecyclerAdapterThumbnail.ThumbnailItem item = new RecyclerAdapterThumbnail.ThumbnailItem(mProduct,
								poStart, index - 1, indexInfo.mIndexName, getPageNo(mProduct, poStart), SelectType.NONE,
								onThumbnailItemClickListener);
						_thumbnailList.add(item);
					}
				}
			} else {
				int index = 1;
				for (String articleNo : mContentInfo.mArticleNo) {
					@Nullable final ArticleNoInfo articleNoInfo;
					if (cdb != null) {
						articleNoInfo = cdb.mArticleNoInfoMap.get(articleNo);
					} else {
						articleNoInfo = null;
					}

					if (articleNoInfo != null) {
						RecyclerAdapterThumbnail.ThumbnailItem item = new RecyclerAdapterThumbnail.ThumbnailItem(mProduct,
								articleNoInfo.mPoStart, index, articleNoInfo.mName, getPageNo(mProduct, articleNoInfo.mPoStart),
								SelectType.NONE, onThumbnailItemClickListener);
						_thumbnailList.add(item);
						index++;
					} else {
						// Placeholder entry for an article without info
						RecyclerAdapterThumbnail.ThumbnailItem item = new RecyclerAdapterThumbnail.ThumbnailItem(new Product(),
								1, index, "-", "", SelectType.NONE, onThumbnailItemClickListener);
						_thumbnailList.add(item);
						index++;
					}
				}
			}
		} else {
			for (int index1=1; index1 <= poLast; index1++) {
				RecyclerAdapterThumbnail.ThumbnailItem item = new RecyclerAdapterThumbnail.ThumbnailItem(mProduct,
						index1, String.valueOf(index1), getPageNo(mProduct, index1), SelectType.NONE, onThumbnailItemClickListener);
				_thumbnailList.add(item);
			}
		}

		_thumbnailList.add(new RecyclerAdapterThumbnail.FooterItem(space, onItemClickListener));
	}

	private void prepareThumbnailInner() {
		if (_thumbnailList.isEmpty()) {
			return;
		}
		if (_thumbnailRecyclerAdapter != null && _thumbnailRecyclerAdapter.isHalf()) {
			_thumbnailRecyclerAdapter = new RecyclerAdapterThumbnail(this, _thumbnailList, mStorageType, getAspect(), getThumbnailWidthMargin());
			_thumbnailRecyclerAdapter.setThumbnailHeight(getThumbnailHeight(CreateListMenuType.CreateHalfList));
			_thumbnailRecyclerAdapter.setHalf(true);
		} else {
			_thumbnailRecyclerAdapter = new RecyclerAdapterThumbnail(this, _thumbnailList, mStorageType, getAspect(), getThumbnailWidthMargin());
			_thumbnailRecyclerAdapter.setThumbnailHeight(getThumbnailHeight(CreateListMenuType.CreateNormalList));
		}

		mLayoutManager = new PreLoadLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mBinding.thumbnailView.setLayoutManager(mLayoutManager);

		mBinding.thumbnailView.setAdapter(_thumbnailRecyclerAdapter);
		mBinding.thumbnailView.setItemViewCacheSize(4);
		mBinding.thumbnailView.setItemAnimator(null);
		// Detects vertical swipes on the thumbnail list; returning true consumes the event.
		mBinding.thumbnailView.setDispatchTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mResizeAnime.isRunning()) {
					return true;
				}
				boolean result = false;
				try {
					final int actionCode = event.getAction();
					final int action = actionCode & MotionEvent.ACTION_MASK;

					final float rawX = event.getRawX();
					final float rawY = event.getRawY();

					switch (action) {
						case (MotionEvent.ACTION_DOWN):
							Timber.v("onTouch(%s)", event);
							setStartingPoint(rawX, rawY);
							setEventSkip(false);
							break;

						case (MotionEvent.ACTION_MOVE):
							if (mPointX == null || mPointY == null) {
								setStartingPoint(rawX, rawY);
							}
							mPointX.setMinMax(rawX);
							mPointY.setMinMax(rawY);

							if (!isEventSkip()) {
								result = isSwipe();
								if (result) {
									callResizeMenuWrapper();
								}
							}
							break;

						case (MotionEvent.ACTION_UP):
							result = isEventSkip();
							if (!isEventSkip()) {
								result = isSwipe();
								if (result) {
									callResizeMenuWrapper();
								}
							}
							mPointX = null;
							mPointY = null;
							setEventSkip(false);
							break;
						default:
							// Nothing to do.
							break;
					}
				} catch (Exception e) {
					Timber.d("onTouch Event : Exception=%s, ", e);
				}
				return result;
			}
		});
		// Reverse display component when righ/left page.
		mLayoutManager.setReverseLayout(!isPageDirectionRight());
		Timber.d("end prepareThumbnail()");
	}

	/**
	 * Get last page information from CDB
	 *
	 * @return if fail return 0
	 */
	private int getPoLastFromCdb() {
		if (mImprovedContentInfo != null && mImprovedContentInfo.mSpines != null) {
			Timber.d("poLast=%d", mImprovedContentInfo.mSpines.size());
			return mImprovedContentInfo.mSpines.size();
		}
		if (mContentInfo != null) {
			Timber.d("poLast=%d", mContentInfo.mPoLast);
			return mContentInfo.mPoLast;
		}
		return 0;
	}

	/**
	 * Record Starting Point.
	 */
	private void setStartingPoint(float rawX, float rawY) {
		Timber.v("setStartingPoint(%f, %f)", rawX, rawY);
		mPointX = new SwipeCoordinate();
		mPointY = new SwipeCoordinate();
		mPointX.setStarting(rawX);
		mPointY.setStarting(rawY);
	}

	private boolean isEventSkip() {
		return mEventSkip;
	}

	private void setEventSkip(boolean skip) {
		mEventSkip = skip;
	}

	/**
	 * Swipe comparison.
	 *
	 * @return true when a vertical swipe in one direction was detected
	 */
	private boolean isSwipe() {
		boolean result = false;
		if (isEventSkip()) {
			Timber.v("isSwipe() -> %s (isEventSkip is true)", result);
			return result;
		}

		float absDownY = Math.abs(mPointY.mStarting - mPointY.mDownYRightX);
		float absUpY = Math.abs(mPointY.mStarting - mPointY.mUpYLeftX);

		float absDownX = Math.abs(mPointX.mStarting - mPointX.mDownYRightX);
		float absUpX = Math.abs(mPointX.mStarting - mPointX.mUpYLeftX);

		final float MAX_MOVE = 100f;
		if (absDownX > MAX_MOVE || absUpX > MAX_MOVE) {
			return result;
		}

		if (absDownY > MAX_MOVE && absUpY > MAX_MOVE) {
			return result;
		}

		if (absDownY <= MAX_MOVE && absUpY <= MAX_MOVE) {
			setEventSkip(false);
			return result;
		}

		setEventSkip(true);

		if (absDownY > MAX_MOVE) {
			mPointY.mDirection = Direction.DIRECTION_DOWN;
			Timber.v("isSwipe(): (absDownY=%f > MAX_MOVE=%f) -> mPointY.mDirection=%s",
					absDownY, MAX_MOVE, mPointY.mDirection);
		} else if (absUpY > MAX_MOVE) {
			mPointY.mDirection = Direction.DIRECTION_UP;
			Timber.v("isSwipe(): (absUpY=%f > MAX_MOVE=%f) -> mPointY.mDirection=%s",
					absUpY, MAX_MOVE, mPointY.mDirection);
		} else {
			Timber.v("isSwipe(): mPointY.mDirection=%s didn't change.", mPointY.mDirection);
		}
		mResizeAnime.setSwipeX(mPointX.mStarting);//create list anime begin position
		result = true;

		return result;
	}

	private void callResizeMenuWrapper() {
		Timber.v("callResizeMenuWrapper()");
		if (mPointY.mDirection == null) {
			return;
		}
		CreateListMenuType createListMenuType = null;
		switch (mPointY.mDirection) {
			case DIRECTION_UP:
				if (!_thumbnailRecyclerAdapter.isHalf()) {
					createListMenuType = CreateListMenuType.CreateHalfList;
					mBinding.thumbnailEnlarge.setVisibility(View.INVISIBLE);
					mBinding.thumbnailReduce.setVisibility(View.VISIBLE);
				} else {
					createListMenuType = null;// Already half size.
				}
				break;
			case DIRECTION_DOWN:
				if (_thumbnailRecyclerAdapter.isHalf()) {
					createListMenuType = CreateListMenuType.CreateNormalList;
					mBinding.thumbnailEnlarge.setVisibility(View.VISIBLE);
					mBinding.thumbnailReduce.setVisibility(View.INVISIBLE);
				} else {
					createListMenuType = null;
				}
				break;
		}
		if (createListMenuType != null) {
			resizeMenu(true, createListMenuType, ThumbnailScaling.SWIPE);
		}
	}

	/**
	 * @return thumbnail width / thumbnail height
	 */
	private float getAspect() {
		float aspect = 0.7F;// Default value
		if (mContentCommonInfo != null && mContentCommonInfo.mWidth > 0 && mContentCommonInfo.mHeight > 0) {
			aspect = (float) mContentCommonInfo.mWidth / (float) mContentCommonInfo.mHeight;
		}
		Timber.d("getAspect() aspect=%s  (default aspect=%s)", aspect, 0.7F);
		return aspect;
	}

	/**
	 * @return display height * dimenValue
	 */
	private int getThumbnailHeight(CreateListMenuType layoutType) {
		Point s = DeviceUtility.getDisplaySize();
		int res = R.dimen.default_thumbnail_height_Proportion;
		if (layoutType.equals(CreateListMenuType.CreateHalfList)) {
			res = R.dimen.half_thumbnail_height_Proportion;
		}
		TypedValue outValue = new TypedValue();
		this.getResources().getValue(res, outValue, true);
		final float dimenValue = outValue.getFloat();

		return (int) (s.y * dimenValue);
	}

	/**
	 * @return vertical margins and text height around a thumbnail, in pixels
	 */
	private int getRecyclerViewerHeightMargin() {
		return (getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_margin_top)
				+ getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_text_margin_top)
				+ getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_text_height)
				+ getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_text_margin_bottom));
	}

	/**
	 * @return horizontal margin of a thumbnail, in pixels
	 */
	private int getThumbnailWidthMargin() {
		return (getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_margin_h) * 2);//Left and right margin-->*2
	}

	/**
	 * Passes the view holders around the visible range to the adapter as the current ones.
	 */
	private void setCurrentMenuItem() {
		Timber.v("setCurrentMenuItem() start");
		RecyclerAdapterThumbnail thumbnailAdapter = (RecyclerAdapterThumbnail) mBinding.thumbnailView.getAdapter();
		if (thumbnailAdapter != null) {

			int first = mLayoutManager.findFirstVisibleItemPosition();
			int last = mLayoutManager.findLastVisibleItemPosition();
			Timber.d("setCurrentMenuItem() first=%s,last=%s", first, last);

			_thumbnailRecyclerAdapter.mCurrentPosition.setCurrent(first, last);

			// Visible range ± 10 items
			List<RecyclerAdapterThumbnail.CustomThumbnailViewHolder> viewHolderList = new ArrayList<>();

			int start = first - 10;
			if (start <= 0) {
				start = 0;
			}

			int end = last + 10;
			if (end >= thumbnailAdapter.getItemCount()) {
				end = thumbnailAdapter.getItemCount();
			}

			for(int pos = start; pos < end; pos++) {
				RecyclerView.ViewHolder holder = mBinding.thumbnailView.findViewHolderForAdapterPosition(pos);
				if (holder instanceof RecyclerAdapterThumbnail.CustomThumbnailViewHolder) {
					viewHolderList.add((RecyclerAdapterThumbnail.CustomThumbnailViewHolder) holder);
				}
			}
			thumbnailAdapter.setCurrentHolderList(viewHolderList);
		}
	}

	private void resetThumbnailView() {
		Timber.d("start resetThumbnailView()");
		if (mBinding == null) {
			Timber.w("mBinding is null.");
			return;
		}

		mBinding.thumbnailView.setVisibility(View.INVISIBLE);
		mBinding.thumbnailEnlarge.setVisibility(View.INVISIBLE);
		mBinding.thumbnailReduce.setVisibility(View.INVISIBLE);

		mBinding.thumbnailView.stopScroll();

		mResizeAnime.setRunning(false);
		if (_thumbnailRecyclerAdapter != null) {
			_thumbnailRecyclerAdapter.setHalf(false);
		}
		resizeMenu(false, CreateListMenuType.CreateNormalList, ThumbnailScaling.SWIPE);
		resizeMenuHeaderFooter();
		if (mViewerThumbnailChangeFragment != null && mViewerThumbnailChangeFragment.getView() != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.hide(mViewerThumbnailChangeFragment)
					.commitAllowingStateLoss();
		}

		Timber.d("end resetThumbnailView()");
	}

	/**
	 * Updates the spacing of the header and footer items to the current thumbnail size.
	 */
	private void resizeMenuHeaderFooter() {
		Timber.v("resizeMenuHeaderFooter() start");
		final int space = getThumbnailHeaderFooterSpace();
		RecyclerAdapterThumbnail thumbnailAdapter = (RecyclerAdapterThumbnail) mBinding.thumbnailView.getAdapter();
		if (thumbnailAdapter != null) {
			int size = thumbnailAdapter.getItemCount();
			//list(HeaderItem Thumb Thumb X FooterItem)
			RecyclerAdapterThumbnail.HeaderItem headerItem = (RecyclerAdapterThumbnail.HeaderItem) thumbnailAdapter.getDataList().get(0);
			headerItem._space = space;

			RecyclerAdapterThumbnail.FooterItem footerItem = (RecyclerAdapterThumbnail.FooterItem) thumbnailAdapter.getDataList().get(size - 1);
			footerItem._space = space;

			mBinding.thumbnailView.getAdapter().notifyItemChanged(0);
			mBinding.thumbnailView.getAdapter().notifyItemChanged(size - 1);
		}
	}

    /**
     * サムネイルのリサイズ
     * @param animate trueの場合はアニメーションさせる
     * @param type {@link CreateListMenuType} 作成するメニューの種類
     * @param scaling {@link ThumbnailScaling} サムネイルの拡大縮小(スワイプ or タップ)
     */
    private void resizeMenu(boolean animate, final CreateListMenuType type, ThumbnailScaling scaling) {
        Timber.v("callResizeMenuWrapper(%s, %s, %s) start", animate, type, scaling);
        if (_thumbnailRecyclerAdapter == null) {
            return;
        }
        try {
            mBinding.thumbnailView.setEnabled(false);
            setCurrentMenuItem();
            if (animate) {
                // アニメーションする場合はリサイズ後にフォーカスを当てるページを決める
                if (scaling == ThumbnailScaling.TAP) {
                    mFocusThumbnailPage = getTapPage();
                } else {
                    mFocusThumbnailPage = getSwipePage();
                }
                if (mFocusThumbnailPage < 0) {
                    // フォーカスを当てるページがわからない場合は、リサイズ処理を行わない
                    mBinding.thumbnailView.setEnabled(true);
                    return;
                }
            }
            _thumbnailRecyclerAdapter.setThumbnailHeight(getThumbnailHeight(type));

            final int targetHeight = getThumbnailHeight(type) + getRecyclerViewerHeightMargin();
            if (animate) {
                // リサイズ中はサムネイルを非表示にする
                _thumbnailRecyclerAdapter.setThumbnailVisibility(false);
                // 現在の高さから、targetHeightに変更
                final ValueAnimator animator = ValueAnimator.ofInt(mBinding.thumbnailView.getLayoutParams().height, targetHeight);
                if (type.equals(CreateListMenuType.CreateHalfList)) {
                    _thumbnailRecyclerAdapter.setHalf(true);
                } else {
                    _thumbnailRecyclerAdapter.setHalf(false);
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (mBinding == null) {
                            Timber.w("mBinding is null.");
                            return;
                        }
                        // アニメーションの値を取得する
                        final int i = (Integer) animation.getAnimatedValue();

                        // LayoutParamsを取得し、アニメーションの値を設定する
                        final ViewGroup.LayoutParams params = mBinding.thumbnailView.getLayoutParams();
                        params.height = i;
                        mBinding.thumbnailView.setLayoutParams(params);
                        if (i == targetHeight) {
                            Timber.v("callResizeMenuWrapper set menuViewAnimator height(%s)", params.height);
                            // アニメーション終了時にサムネイルとHeader/Footerを更新する

                            _thumbnailRecyclerAdapter.resizeThumbnailCurrentItem();

                            resizeMenuHeaderFooter();

                            _thumbnailRecyclerAdapter.notifyDataSetChanged();

                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBinding == null) {
                                        Timber.w("mBinding is null.");
                                        return;
                                    }
                                    // 拡大縮小時フォーカスが当たるページがある場合
                                    if (mFocusThumbnailPage != -1) {
                                        // 選択ページにフォーカスを当てる
                                        scrollThumbnailTo(new int[]{mFocusThumbnailPage}, false);
                                        mFocusThumbnailPage = -1;
                                        setCurrentMenuItem();
                                        // リサイズ前に非表示にしたサムネイルをここで表示に戻す
                                        _thumbnailRecyclerAdapter.setThumbnailVisibility(true);
                                        mResizeAnime.setRunning(false);
                                        mBinding.thumbnailView.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }
                });
                // アニメーション実行中の場合は、タッチイベントの制御のため、trueにセットする
                mResizeAnime.setRunning(true);
                animator.setDuration(ANIMATION_TIME);
                // アニメーションを開始する
                animator.start();
            } else {
                // アニメ―ションを行わないときは即時に見た目を更新。
                final ViewGroup.LayoutParams params = mBinding.thumbnailView.getLayoutParams();
                params.height = targetHeight;
                mBinding.thumbnailView.setLayoutParams(params);

                _thumbnailRecyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Timber.w("resizeMenu Exception : %s", e.getMessage());
            mResizeAnime.setRunning(false);
            mFocusThumbnailPage = -1;
            _thumbnailRecyclerAdapter.setHalf(false);
        }
    }

    /**
     * サムネイルを拡大する
     */
    private void enlargeImageTaped() {
        CreateListMenuType type = null;
        if (!_thumbnailRecyclerAdapter.isHalf()) {
            type = CreateListMenuType.CreateHalfList;
            Timber.v("CreateListMenuType is %s", type);
            mBinding.thumbnailEnlarge.setVisibility(View.INVISIBLE);
            mBinding.thumbnailReduce.setVisibility(View.VISIBLE);
        }

        if (type != null) {
            resizeMenu(true, type, ThumbnailScaling.TAP);
        }
    }

    /**
     * サムネイルを縮小する
     */
    private void reduceImageTaped() {
        CreateListMenuType type = null;
        if (_thumbnailRecyclerAdapter.isHalf()) {
            type = CreateListMenuType.CreateNormalList;
            Timber.v("CreateListMenuType is %s", type);
            mBinding.thumbnailEnlarge.setVisibility(View.VISIBLE);
            mBinding.thumbnailReduce.setVisibility(View.INVISIBLE);
        }

        if (type != null) {
            resizeMenu(true, type, ThumbnailScaling.TAP);
        }
    }

    /**
     * タップで拡大縮小する時のフォーカスページを取得。
     * 表示されている範囲の中央のページを返す
     *
     * @return ページ番号
     */
    private int getTapPage() {
        Timber.v("getTapPage() start");
        if (_thumbnailRecyclerAdapter == null) {
            Timber.v("getTapPage() -> %d (_thumbnailRecyclerAdapter == null)", -1);
            return -1;
        }
        final List<RecyclerAdapterThumbnail.CustomThumbnailViewHolder> holderList = _thumbnailRecyclerAdapter.getCurrentHolderList();
        if (holderList.size() <= 1) {
            return 1;
        }
        // 表示されている最初と最後の番号を取得
        final int first = _thumbnailRecyclerAdapter.mCurrentPosition.getFirstVisible();
        final int last = _thumbnailRecyclerAdapter.mCurrentPosition.getLastVisible();
        Timber.v("getTapPage():first=%s, last=%s", first, last);
        return first + ((last - first) / 2);
    }

    /**
     * スワイプ箇所のセルをチェックする。<br>
     *     header/footerの余白部分かサムネイルかを判定する
     *
     * @param first 表示されている最初の位置
     * @param last 表示されている最後の位置
     * @return {@link SwipeCell}
     */
    private SwipeCell checkSwipedCell(int first, int last) {
        Timber.d("checkSwipedCell() start. first=%s last=%s", first, last);
        SwipeCell swipeCell = SwipeCell.THUMBNAIL;
        final int itemCount = _thumbnailRecyclerAdapter.getItemCount();

        if (first == 0 || last == itemCount - 1) {
            // 全体の最初と最後はheader or footer
            swipeCell = SwipeCell.THUMBNAIL;
            final float x = mResizeAnime.getSwipeX();
            RecyclerAdapterThumbnail.HeaderViewHolder headerVh0 = (RecyclerAdapterThumbnail.HeaderViewHolder)mBinding.thumbnailView.findViewHolderForAdapterPosition(0);
            RecyclerAdapterThumbnail.CustomThumbnailViewHolder headerVh1 = (RecyclerAdapterThumbnail.CustomThumbnailViewHolder)mBinding.thumbnailView.findViewHolderForAdapterPosition(1);
            RecyclerAdapterThumbnail.FooterViewHolder footerVh1 = (RecyclerAdapterThumbnail.FooterViewHolder)mBinding.thumbnailView.findViewHolderForAdapterPosition(itemCount - 1);
            RecyclerAdapterThumbnail.CustomThumbnailViewHolder footerVh0 = (RecyclerAdapterThumbnail.CustomThumbnailViewHolder)mBinding.thumbnailView.findViewHolderForAdapterPosition(itemCount - 2);
            if (mLayoutManager.getReverseLayout()) {
                if (first == 0 && headerVh0 != null && x >= headerVh0.getPositionOnScreen()[0]) {
                    Timber.d("checkSwipedCell() rtl header swipe");
                    // Header Resize
                    swipeCell = SwipeCell.HEADER_MARGIN;
                }
                if (last != itemCount -1 || footerVh0 == null || x >= footerVh0.getPositionOnScreen()[0]) {
                } else {
                    Timber.d("checkSwipedCell() rtl footer swipe");
                    // Footer Resize
                    swipeCell = SwipeCell.FOOTER_MARGIN;
                }
            } else {
                if (first == 0 && headerVh1 != null && x < headerVh1.getPositionOnScreen()[0]) {
                    Timber.d("checkSwipedCell() ltr header swipe");
                    // Header Resize
                    swipeCell = SwipeCell.HEADER_MARGIN;
                }
                if (last != itemCount - 1 || footerVh1 == null || x < footerVh1.getPositionOnScreen()[0]) {
                } else {
                    Timber.d("checkSwipedCell() ltr footer swipe");
                    // Footer Resize
                    swipeCell = SwipeCell.FOOTER_MARGIN;
                }
            }
        } else {
            Timber.d("checkSwipedCell() not header/footer swipe");
        }
        return swipeCell;
    }

    /**
     * スワイプで拡大縮小する時のフォーカスページを取得。<br/>
     * スワイプ位置又はheader/footer
     *
     * @return ページ番号
     */
    private int getSwipePage() {
        Timber.v("getSwipePage() start");
        if (_thumbnailRecyclerAdapter == null) {
            Timber.v("getSwipePage() -> %d (_thumbnailRecyclerAdapter == null)", -1);
            return -1;
        }

        final List<RecyclerAdapterThumbnail.CustomThumbnailViewHolder> holderList = _thumbnailRecyclerAdapter.getCurrentHolderList();
        if (holderList.size() <= 1) {
            return 1;
        }
        // 表示されている最初と最後の番号を取得
        final int first = _thumbnailRecyclerAdapter.mCurrentPosition.getFirstVisible();
        final int last = _thumbnailRecyclerAdapter.mCurrentPosition.getLastVisible();
        Timber.v("getSwipePage():first=%s, last=%s", first, last);
        final SwipeCell swipeCell = checkSwipedCell(first, last);
        if (swipeCell == SwipeCell.HEADER_MARGIN || swipeCell == SwipeCell.FOOTER_MARGIN) {
            Timber.d("getSwipePage() headerMargin or footerMargin is return(header/footer resize)");
            // header/footerの場合は隣のページを返す
            return (swipeCell == SwipeCell.HEADER_MARGIN) ? first + 1 : last - 1;
        }
        final float x = mResizeAnime.getSwipeX();

        if (mLayoutManager.getReverseLayout()) {
            for (int index = 0; index < holderList.size() - 1; index++) {
                final RecyclerAdapterThumbnail.CustomThumbnailViewHolder holder = holderList.get(index);
                final int holderPageCount = ((RecyclerAdapterThumbnail.ThumbnailItem)holder._item)._pageCount;
                // 表示範囲内のページのみ対象
                if (holderPageCount < first || holderPageCount > last) {
                    continue;
                }
                final RecyclerAdapterThumbnail.CustomThumbnailViewHolder rightHolder = holderList.get(index + 1);
                final RecyclerAdapterThumbnail.ThumbnailItem rightItem = (RecyclerAdapterThumbnail.ThumbnailItem)rightHolder._item;
                final int[] holderLpsXY = holder.getPositionOnScreen();
                final int[] rightHolderLpsXY = rightHolder.getPositionOnScreen();
                if (x >= rightHolderLpsXY[0]) {
                    if (x >= rightHolderLpsXY[0] && x < holderLpsXY[0]) { // 次のサムネイル上
                        return rightItem._pageCount;
                    } else if (x >= holderLpsXY[0]) { // holderのサムネイル上
                        return holderPageCount;
                    }
                }
            }
        } else {
            for (int index = 0; index < holderList.size() - 1; index++) {
                final RecyclerAdapterThumbnail.CustomThumbnailViewHolder holder = holderList.get(index);
                final int holderPageCount = ((RecyclerAdapterThumbnail.ThumbnailItem)holder._item)._pageCount;
                // 表示範囲内のページのみ対象
                if (holderPageCount < first || holderPageCount > last) {
                    continue;
                }
                final RecyclerAdapterThumbnail.CustomThumbnailViewHolder rightHolder = holderList.get(index + 1);
                final int[] holderLpsXY = holder.getPositionOnScreen();
                final int[] rightHolderLpsXY = rightHolder.getPositionOnScreen();
                if (x >= holderLpsXY[0] && x <= rightHolderLpsXY[0]) { // holderのサムネイル上
                    return holderPageCount;
                }
                // 最後のholderの場合のみ、そのページが表示範囲内なら返す
                if (index + 1 != holderList.size() -1) {
                    continue;
                }
                final RecyclerAdapterThumbnail.ThumbnailItem rightItem = (RecyclerAdapterThumbnail.ThumbnailItem)rightHolder._item;

                if (rightItem._pageCount < first || rightItem._pageCount > last) {
                    continue;
                }
                return rightItem._pageCount;
            }
        }
        return -1;
    }

    /**
     * サムネイルを中央に表示するためのHeader/Footerの幅を取得
     * (画面幅 - サムネイル1つ分の幅) / 2
     * @return 幅
     */
    int getThumbnailHeaderFooterSpace() {
        final CreateListMenuType type = (_thumbnailRecyclerAdapter != null && _thumbnailRecyclerAdapter.isHalf())
                ? CreateListMenuType.CreateHalfList : CreateListMenuType.CreateNormalList;
        int spaceWidth = (int)((getThumbnailHeight(type) * getAspect()) + getThumbnailWidthMargin());
        final int w = DeviceUtility.getDisplaySize().x;
        final int scrollOffset = (w - spaceWidth) / 2;
        Timber.v("getThumbnailHeaderFooterSpace(): (screenWidth=%d - cellW=%d)/2 = space=%d", w, spaceWidth, scrollOffset);
        return scrollOffset;
    }

    /**
     * サムネイルの選択状態とボーダーの再描画
     *
     * @param pages 選択されているページ
     */
    void drawThumbnailBorder(final int[] pages) {
        Timber.v("start drawThumbnailBorder(%s)", Arrays.toString(pages));

        // アダプタのList情報を取得
        final ArrayList<RecyclerAdapterThumbnail.Item> dataList = _thumbnailRecyclerAdapter.getDataList();
        // 目次表示かどうか。
        final boolean isToc = mIsShowToc;
        final ContentInfoCache contentInfoCache = (isToc) ? ContentInfoUtility.getContentInfoCache(mProduct) : null;

        // 先頭のHeaderと末尾のFooterを除く
        for (int i = 1, lastIndex = dataList.size() - 2; i <= lastIndex; i++) {
            final RecyclerAdapterThumbnail.ThumbnailItem item = (RecyclerAdapterThumbnail.ThumbnailItem)dataList.get(i);
            final SelectType selectType = (isToc) ? getSelectTypeForToc(mProduct, item._pageCount, pages, contentInfoCache) : getSelectType(item._pageOrder, pages);
            if (selectType != item._selectType) {
                Timber.d("drawThumbnailBorder(): [%d] update selectType=%s -> %s", i, item._selectType, selectType);
                item._selectType = selectType;
            }
        }

        // 選択状態を反映する
        mBinding.thumbnailView.getAdapter().notifyDataSetChanged();
        Timber.v("end drawThumbnailBorder()");
    }

    /**
     * 選択されたサムネイルにフォーカスを当てる。<br>
     * @param pages 選択されているページ
     * @param useToc 目次形式のサムネイル用かどうか。
     */
    void scrollThumbnailTo(final int[] pages, boolean useToc) {
        Timber.v("scrollThumbnailTo(%s)", Arrays.toString(pages));
        int scrollPage = -1;
        if (useToc) {
            // 目次版
            final ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(mProduct);
            scrollPage = 1;
            // アダプタのList情報を取得
            final ArrayList<RecyclerAdapterThumbnail.Item> dataList = _thumbnailRecyclerAdapter.getDataList();

            // 先頭のHeaderと末尾のFooterを除く
            for (int i = 1, lastIndex = dataList.size() - 2; i <= lastIndex; i++) {
                final RecyclerAdapterThumbnail.ThumbnailItem item = (RecyclerAdapterThumbnail.ThumbnailItem) dataList.get(i);
                if(isSelectForToc(mProduct, item._pageCount, pages, contentInfoCache)) {
                    scrollPage = i;
                }

            }
        } else {
            scrollPage = (pages.length > 1) ? pages[1] : pages[0];
        }
        // スクロールのオフセット
        final int scrollOffset = getThumbnailHeaderFooterSpace();
        Timber.d("scrollThumbnailTo(): scrollOffset=%d", scrollOffset);
        mLayoutManager.scrollToPositionWithOffset(scrollPage, scrollOffset);
        Timber.v("end scrollThumbnailTo()");
    }

    private SelectType getSelectTypeForToc(final Product product, int pageOrder, int[] pageCounts, final ContentInfoCache contentInfoCache) {
        return isSelectForToc(product, pageOrder, pageCounts, contentInfoCache) ? SelectType.CENTER : SelectType.NONE;
    }

    private boolean isSelectForToc(final Product product, int pageOrder, int[] pageCounts, final ContentInfoCache contentInfoCache) {
        if (pageCounts == null) {
            return false;
        }
        // 該当目次のページ範囲を取得
        int pageCountStart;
        int pageCountEnd;
        if (ContentInfoManager.isExistContentInfoInCdb(product, mStorageType)) {
            // CmsImprovedContentInfoから目次の位置を取得
            List<IndexInfo> sortedIndexes = mImprovedContentInfo.getSortedIndexes();
            if (CollectionUtility.isEmpty(sortedIndexes)) {
                return false;
            }
            if (sortedIndexes.size() <= pageOrder - 1) {
                return false;
            }
            final IndexInfo indexInfo = sortedIndexes.get(pageOrder - 1);
            if (indexInfo == null) {
                return false;
            }
            pageCountStart = indexInfo.getPoStart();
            pageCountEnd = indexInfo.getPoEnd();
            if (pageCountStart < 1 || pageCountEnd < 1) {
                return false;
            }
        } else {
            // ContentInfoから目次の位置を取得
            final ContentInfo contentInfo = ContentInfoManager.getContentInfo(product, true);
            if (contentInfo == null) {
                return false;
            }
            List<String> articleNoList = contentInfo.mArticleNo;
            if (articleNoList.size() <= pageOrder - 1) {
                return false;
            }
            final ArticleNoInfo articleNoInfo = ContentInfoManager.getArticleNoInfo(product, articleNoList.get(pageOrder - 1));
            if (articleNoInfo == null) {
                return false;
            }
            pageCountStart = articleNoInfo.mPoStart;
            pageCountEnd = articleNoInfo.mPoEnd;
        }

        for (int pageCount : pageCounts) {
            if (pageCountStart <= pageCount && pageCount <= pageCountEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * 選択状態の種類を取得。<br>
     * CENTER (中央ページ or 縦向き) or LEFT (左側ページ) or RIGHT (右側ページ)<br>
     * @param pageOrder ページオーダー
     * @param pageCounts ページカウント
     * @return SelectType
     */
    private SelectType getSelectType(int pageOrder, int[] pageCounts) {
        if (pageCounts == null) {
            return SelectType.NONE;
        }
        int orientation = getResources().getConfiguration().orientation;
        SelectType selectType = SelectType.NONE;
        for (int pageCount : pageCounts) {
            if (pageCount != pageOrder) {
                continue;
            }

            if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                selectType = SelectType.CENTER;
                continue;
            }
            // 縦向き以外
            if (pageCounts.length == 1) {
                selectType = SelectType.CENTER;
            } else if (pageCounts.length == 2) {
                // 右開き= pageCounts[0]->右、pageCounts[1]->左、左開き=pageCounts[0]->左、pageCounts[1]->右
                switch (getCurrentPageProgressionDirection()) {
                    case TOP_TO_BOTTOM:
                        selectType = SelectType.CENTER;
                        break;
                    case LEFT_TO_RIGHT:
                        if (pageOrder == pageCounts[0]) {
                            selectType = SelectType.LEFT;
                        } else if (pageOrder == pageCounts[1]) {
                            selectType = SelectType.RIGHT;
                        }
                        break;
                    default:
                        if (pageOrder == pageCounts[0]) {
                            selectType = SelectType.RIGHT;
                        } else if (pageOrder == pageCounts[1]) {
                            selectType = SelectType.LEFT;
                        }
                        break;
                }
            }
        }
        return selectType;
    }

    /**
     * ローディング表示を開始する(REFLOW以外)<br>
     */
    private void startLoadingIndicator() {
        Timber.d("startLoadingIndicator()");
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            return;
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        mCommonProgressDialogFragment = CommonProgressDialogFragment.newInstance();
        fragmentManager.beginTransaction().add(mCommonProgressDialogFragment, null)
                .commitAllowingStateLoss();
    }

    /**
     * Stop Loading Indicator<br>
     * @param shouldRemoveFragment true : Remove ProgressFragment, false : Hide ProgressFragment(Dialog Only)
     */
    public void stopLoadingIndicator(boolean shouldRemoveFragment) {
        Timber.d("stopLoadingIndicator(): removeFragment=%s", shouldRemoveFragment);
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            return;
        }
        if (shouldRemoveFragment) {
            getSupportFragmentManager().beginTransaction().remove(mCommonProgressDialogFragment)
                    .commitAllowingStateLoss();
        } else {
            mCommonProgressDialogFragment.hideProgress();
        }
    }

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
        if(mIsClipping){
            Timber.v("This is clipping.");
            return false;
        }
        if(mBottomSheetBehavior == null) return false;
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

    @Override
    protected void onStartActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onStartActivityResult(requestCode, resultCode, data);
        Timber.d("onStartActivityResult(): requestCode=%d. resultCode=%d", requestCode, resultCode);
        switch (requestCode) {
            case Setting.FRAGMENT_ID_HOW_TO_USE_APP:
                menuAndBottomSheetOff(false);
                titleOff(false);
                boolean isVerticalReadingEnabled = Configuration.isVerticalReadingCheck(isMagazineMook());
                mViewerSettingMenuFragment = ViewerSettingMenuFragment.newInstance(mBrightnessProgress, mPageTapAreaProgress, mEpubType.getValue(), isVerticalReadingEnabled);
                getSupportFragmentManager().beginTransaction().add(R.id.pageViewContainer, mViewerSettingMenuFragment, "ViewerSettingMenu").commitAllowingStateLoss();
                break;
            default:
                break;

            }

    }

    private boolean checkContentExpired() {
        Timber.d("checkContentExpired(): called. mIsExpired=%b", mIsExpired);

        if(mIsExpired) {
            Timber.d("checkContentExpired(): Expired content. %s", mProduct);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("EXPIRED_DIALOG_TAG");
            if(fragment == null) {
                CommonDialogBuilder.instance(this, "EXPIRED_DIALOG_TAG")
                    .setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.cache_access_error, ErrorNo.NO_2001))
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mIsError = true;
                            backPressed();
                        }
                    }).setCancelable(false).show().setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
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
        this.mIsExpired = true;
    }

    // 読書情報を保持・更新するクラス
    public ReadingInfoManager getReadingInfoManager() {
        return this.mReadingInfoManager;
    }

    
    public ReadingPageInfoHolder getReadingPageInfoHolder() {
        return this.mReadingPageInfoHolder;
    }

    private void requestRedrawBookmarkButton() {
        if (mIsClipping) {
            return;
        }
        Timber.d("requestRedrawBookmarkButton called.");
        MainHandler.post(() -> {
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
        removeHandler();
    }

    @Override
    public void onStopTracking(int progress) {
        resetHandler();
        if (mBinding != null) {
            mBinding.bookPageView.goPageAtNumber(progress, null);
            requestRedrawBookmarkButton();
        }
    }

    // タイトル・スケーラー・メニューを一定時間後に非表示にする
    private void resetHandler() {
        if (mTitleHandler != null) {
            mTitleHandler.postDelayed(() -> titleOff(true), TITLE_FADE_OUT);
        }
        if (mScalerHandler != null) {
            mScalerHandler.postDelayed(() -> scalerOff(), SCALER_FADE_OUT);
        }
        if (mMenuHandler != null) {
            mMenuHandler.postDelayed(() -> menuAndBottomSheetOff(true), MENU_FADE_OUT);
        }
    }

    private void setPageProgressionDirection() {
        if(mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        mBinding.bookPageView.requestPageProgressionDirection( pageProgressionDirection -> {
            Timber.d("pageProgressionDirection=%s -> %s", getPageProgressionDirection(), pageProgressionDirection);
            if(pageProgressionDirection != null) {
                sPageProgressionDirection = pageProgressionDirection;
            }
        });
    }

    // コンテンツ情報の方向からページ送り方向を返す
    public PageProgressionDirection getPageProgressionDirectionFromCdb() {
        if(mContentCommonInfo == null) return null;
        if("rtl".equals(mContentCommonInfo.mDirection)) return PageProgressionDirection.RIGHT_TO_LEFT;
        if("ltr".equals(mContentCommonInfo.mDirection)) return PageProgressionDirection.LEFT_TO_RIGHT;
        return null;
    }

    public static PageProgressionDirection getPageProgressionDirection() {
        return sPageProgressionDirection;
    }

    private void showActiveTutorialForViewer() {
        Timber.d("called.");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::awaitPrepareActiveTutorial);
        executor.shutdown();
    }

    private boolean prepareActiveTutorial() {
        Timber.d("called.");
        if(DeviceUtility.isPhoneAndLandScape(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())){
            Timber.d("isPhoneAndLandScape is true. -> false.");
            return false;
        }

        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);

        boolean isPfAccount = ServiceManager.getInstance().isPFaccount(serviceId);
        Timber.d("isPfAccount=%s", isPfAccount);
        if (!isPfAccount) {
                mActiveTutorialKeyList = createActiveTutorialKeyList(isReflow());

                PlanSwitch bookmarkPlanSwitch = BehaviorManager.getPlanSwitchWithKey("bookmark");
                if(bookmarkPlanSwitch == PlanSwitch.NONE || bookmarkPlanSwitch == PlanSwitch.RO) {
                    if (ServiceManager.getInstance().isAppTypeMagazine()) {
                        mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R04_1);
                    } else {
                        mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R01_2);
                        mActiveTutorialKeyList.remove(ActiveTutorialDetailKey.R01_3);
                    }
                }

                awaitPrepareActiveTutorial();
        }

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
            mActiveTutorialPrepareLatch = new CountDownLatch(latchCount);
        }

        // CountDown待ち
        try {
            Timber.d("Await for ActiveTutorial preparation.");
            mActiveTutorialPrepareLatch.await();
        } catch (InterruptedException interruptedException) {
            Timber.w(interruptedException, "InterruptedException occurred.");
        }

        runOnUiThread(()->{
            if (mBackPressProcessing.get() == true) {
                Timber.d("Active tutorial are skipped when displayed ViewerFinishedModal.");
                return;
            }

            if(mIsFreePlan && mViewerTitleFragment.isTimerRunning() == false){
                mViewerTitleFragment.showTimer();
            }
            MainHandler.post(()-> startShowActiveTutorial());
        });
    }

    private void startShowActiveTutorial() {
        Timber.d("called.");

        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);

        boolean isPfAccount = ServiceManager.getInstance().isPFaccount(serviceId);
        Timber.v("isPfAccount=%s", isPfAccount);
        if (!isPfAccount) {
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
                spotlightListMapList.put(index + 1, map);
                index++;
            }

            if(spotlightListMapList.size() > 0) {
                menuAndBottomSheetAndTitleOn();
            }
            ActiveTutorialManager.getInstance().setActiveTutorialFinishListener(()->{

                this.mNeedShowActiveTutorial = false;
                if(mIsFreePlan && mViewerTitleFragment.isTimerRunning() == false && mBackPressProcessing.get() == false){
                    ProgressDialogManager progressDialogManager = new ProgressDialogManager("#99000000");
                    progressDialogManager.startLoadingIndicator();
                    mViewerTitleFragment.startTimer(mIsRelaunchViewer, ()->{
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

    
    // アクティブチュートリアルの表示キーリスト作成処理
    private List<ActiveTutorialDetailKey> createActiveTutorialKeyList(boolean isReflow) {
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
        return () -> createSpotlightList(detailKey);
    }

    // アクティブチュートリアルを表示のスポットライト用座標作成処理
    private List<Rect> createSpotlightList(ActiveTutorialDetailKey nextKey) {
        Timber.d("called. key=%s", nextKey);
        List<Rect> spotlightDestinationRectList = null;
        if (nextKey == ActiveTutorialDetailKey.R00_2) {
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
                // 表示メニュー
                Rect viewRect = ActiveTutorialManager.getViewRect(mViewerMenuFragment.mBinding.fragmentViewerMenuGradation);
                if (viewRect != null) {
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
                if (timeRect != null && modeRect != null) {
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

    public void setReflowContentsAdapter() {

    }

    /**
     * @param isAdd true:削除キャッシュテーブルにProductを追加する場合 / false:テーブルからProductを除外する場合
     */
    private void updateDeleteCacheDb(boolean isAdd) {
        if (mProduct == null) {
            Timber.d("mProduct is null.");
            return;
        }
        if (!mIsClipping && ServiceManager.getInstance().isNonCacheAccount()) {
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
        return mViewerBookmarkFragment != null
                || mViewerContentsFragment != null
                || mViewerSettingMenuFragment != null;
    }

    /**
     * アクティブチュートリアルが表示されていない場合を判定する
     * @return true アクティブチュートリアルが表示されていない
     */
    private boolean isNoActiveTutorial() {
        return !ActiveTutorialManager.getInstance().isActiveTutorialShowing()
                && !mNeedShowActiveTutorial;
    }

    /**
     * アクティブチュートリアルを表示を考慮して準備完了状態を更新する
     */
    private void updateActiveTutorialPrepareLatch() {
        synchronized (ACTIVE_TUTORIAL_LATCH_LOCK) {
            CountDownLatch latch = mActiveTutorialPrepareLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    protected String getReadingLogPrefixComParams(AccountType type) {
        // 未格納の場合に格納
        if (TextUtils.isEmpty(mReadingLogPrefixComParams)) {
            mReadingLogPrefixComParams = LogGenerate.getReadingLogPrefixComParams(type, BehaviorManager.getTemporaryPlan());
        }

        return mReadingLogPrefixComParams;
    }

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

    public boolean isStartingFragmentShown() {
        return mIsStartingFragmentShown;
    }

    private enum ThumbnailScaling {
        SWIPE,
        TAP
    }

    private enum Direction {
        DIRECTION_UP,
        DIRECTION_DOWN
    }

    private enum SwipeCell {
        THUMBNAIL,
        HEADER_MARGIN,
        FOOTER_MARGIN,
    } // SwipeCell

    /**
     * サムネイルリストの作成種別
     */
    private enum CreateListMenuType {
        None, CreateHalfList, CreateNormalList
    }
}
