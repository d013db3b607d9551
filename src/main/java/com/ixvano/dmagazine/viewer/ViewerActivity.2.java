package com.ixvano.dmagazine.viewer;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialDetailKey;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.custom.advertisement.AdManager;
import com.ixvano.dmagazine.custom.dmagazinebusinessaccount.TempAccountManager;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.LayoutType;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.recommend.ReadingPageInfoHolder;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.common.util.storage.StorageManager;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * Hosts the page view, its overlay fragments and the introduction bottom sheet, and receives their
 * callbacks.
 */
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
    ServiceManager.EpubType mEpubType;
    private MagazineIntroductionFragment mBottomSheetIntroductionFragment;

    private ViewerMenuFragment mViewerMenuFragment;
    private ViewerThumbnailChangeFragment mViewerThumbnailChangeFragment;
    private ViewerScalerFragment mViewerScalerFragment;
    private ViewerLeftScalerFragment mViewerLeftScalerFragment;
    private ViewerTitleFragment mViewerTitleFragment;
    private boolean mIsBottomSheetHandleViewPrepared;
    boolean mIsClipping = false;
    private boolean mIsBackgroundDownloadOn = false;
    Product mProduct = null;
    Product mProductForIntroduction = null;
    StorageType mStorageType = StorageType.INTERNAL;
    private Point mLeftPageTapArea;
    private Point mRightPageTapArea;
    /**
     * A mid-scale default of 50 is used until the stored configuration is read.
     */
    private int mBrightnessProgress = 50;
    private int mPageTapAreaProgress = 50;
    private boolean mClosedByUser = false;
    private boolean mIsFreePlan = false;
    private boolean mIsRelaunchViewer = false;
    private ReadingPageInfoHolder mReadingPageInfoHolder;
    private OnBackPressedCallback mBackButtonCallback;
    private boolean mNeedShowActiveTutorial;
    private List<ActiveTutorialDetailKey> mActiveTutorialKeyList;
    /**
     * Single thread, so initialization steps never run in parallel.
     */
    private ExecutorService mActiveViewerService = Executors.newSingleThreadExecutor();

    /**
     * Selects which thumbnail list height to compute.
     */
    private enum CreateListMenuType { None, CreateHalfList, CreateNormalList }

    /**
     * Values: 0 gives true unless the product is an article, 2 gives true, and 1 or any other
     * value gives false. The 0 case needs mProduct to be set.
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

        // This is the default result. Only finishActivity switches it to RESULT_OK, so any other
        // way of finishing reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // Viewを生成
        mBinding = ActivityViewerBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.bottomSheetHandleLayout.setOnClickListener(v -> onClickPanelTopLayout());
        mBinding.viewerActivityMagazineIntroductionContainer.setNestedScrollingEnabled(true);

        mBinding.viewerClose.setOnClickListener(v -> onClickClose());
        // The close handlers are set before this early return so the screen can still be closed.
        // When the app is finishing, orientation, intent parsing and initialization are all
        // skipped.
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }

        // 解説エリアのハンドル表示状態を確認する.
        mBinding.bottomSheetHandleLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mBinding == null) {
                            Timber.w("mBinding is null.");
                            return;
                        }
                        Rect rect = ActiveTutorialManager.getViewRect(mBinding.bottomSheetHandleLayout);
                        // The listener stays registered until the handle has a non-empty rect. It
                        // only removes itself once the handle has actually been laid out.
                        if (rect != null && !rect.isEmpty()) {
                            mIsBottomSheetHandleViewPrepared = true;
                            // アクティブチュートリアル（R03-2/R00-3）監視用ラッチを更新する.
                            ActiveTutorialDetailKey key;
                            if (ServiceManager.getInstance().isAppTypeMagazine()) {
                                key = ActiveTutorialDetailKey.R03_2;
                            } else {
                                key = ActiveTutorialDetailKey.R00_3;
                            }
                            // The key list is null until prepareActiveTutorial has run on the main
                            // thread. A layout pass before then does not update the latch.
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
        // The viewer is locked to whatever orientation the device is in right now, so it does not
        // rotate while open. Surface rotation is measured from the device's natural orientation,
        // so the same rotation maps to a different lock on portrait-natural and landscape-natural
        // devices. For example, ROTATION_90 means landscape on a portrait-natural device but
        // reverse portrait on a landscape-natural one. An unknown rotation leaves the orientation
        // unlocked.
        final int rotation = DeviceUtility.getDisplay(this).getRotation();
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

        Integer brightness = (Integer) Configuration.get(ConfigurationKey.SCREEN_BRIGHTNESS);
        // A missing value or one above 100 falls back to 50. Values below 0 are not clamped.
        mBrightnessProgress = (brightness == null || brightness > 100) ? 50 : brightness;

        // The check flag is seeded to true only when it has never been stored, so a value the user
        // saved is kept.
        if ((Boolean) Configuration.get(ConfigurationKey.SCREEN_BRIGHTNESS_CHECK) == null) {
            Configuration.put(ConfigurationKey.SCREEN_BRIGHTNESS_CHECK, true);
        }

        Integer tapArea = (Integer) Configuration.get(ConfigurationKey.TAP_AREA); // 0-100
        // A missing value falls back to 50. The stored value is not range-checked.
        mPageTapAreaProgress = (tapArea == null) ? 50 : tapArea;

        final Point displaySize = DeviceUtility.getDisplaySize();
        // Tap-area progress (0-100) is scaled into ratios. Width runs from 0 to about 0.77 because
        // it divides by 130. Height runs from 0.7 to 1.0. With progress 50 on a 1080x1920 display,
        // widthRatio is 0.3846 and heightRatio is 0.85. That gives x = 540 * 0.3846 = 207 and y =
        // 1344 * 0.85 = 1142.
        float widthRatio = (float) mPageTapAreaProgress / 130.0f * 1.0f;
        float heightRatio = (float) mPageTapAreaProgress / 100.0f * 0.3f + 0.7f;

        // 左右ページのタップ領域を算出する
        final Point[] pointList = {new Point(), new Point()};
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
        settingParam.height = getThumbnailHeight(CreateListMenuType.CreateNormalList) + getRecyclerViewerHeightMargin();
        mBinding.thumbnailView.setLayoutParams(settingParam);

        // 画像拡大ボタンを設定
        mBinding.thumbnailEnlarge.setOnClickListener(v -> enlargeImageTaped());
        // 画像縮小ボタンを設定
        mBinding.thumbnailReduce.setOnClickListener(v -> reduceImageTaped());

        // Hideable, so clipping mode can fully hide the sheet.
        mBottomSheetBehavior = BottomSheetBehavior.from(mBinding.bottomSheet);
        mBottomSheetBehavior.setHideable(true);
        mBinding.viewerIllustrationZoomView.setListener(this);

        final Intent intent = getIntent();

        mProduct = Product.fromJson(intent.getStringExtra("Product"));

        if (mProduct.getProductId() == null) {
            // Args error.
            finish();
        }
        // This is parsed again from the same extra rather than assigned from mProduct.
        // updateProductInfo clears ids only on mProduct and refreshes this object separately.
        mProductForIntroduction = Product.fromJson(intent.getStringExtra("Product"));
        mIsClipping = intent.getBooleanExtra("IsClipping", false);
        mIsFreePlan = intent.getBooleanExtra("isFreePlan", false);
        mIsRelaunchViewer = intent.getBooleanExtra("isRelaunchViewer", false);

        mReadingPageInfoHolder = new ReadingPageInfoHolder(mProduct);

        // スタート広告表示
        if (mIsFreePlan && !mIsRelaunchViewer) {
            startLoadingIndicator();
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

        // Back handling is enabled from the start, and every back press is routed to backPressed.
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
     * Initialization runs on the single-thread executor, so calls to it run one after another and
     * off the main thread. Fragment and dialog work is posted back with runOnUiThread because it
     * must run on the main thread.
     */
    private void startInitialize() {
        mActiveViewerService.execute(() -> {
            // Clipping mode skips setupActiveViewer, the product info refresh, the free-plan
            // check, the error log and active tutorial preparation.
            if (mIsClipping) {
                initialize();
                // メインスレッドで実行
                runOnUiThread(() -> {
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
                        // prepareActiveTutorial must run before setupFragments. Its result and key
                        // list are read by the layout listener registered in onCreate.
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

    private void updateProductInfo(SimpleCallback updateCallback) {
        Timber.v("called.");
        // ダウンロードコンテンツコード情報を最新化する.
        ProductsManager.getInstance().updateDlContentCode(mProduct, DownloadRequest.Priority.URGENT, () -> {
            Timber.v("updateDlContentCode done.");
            // 画面用のコンテンツコード情報を最新化
            ProductsManager.getInstance().updateContentCodeSync(mProductForIntroduction, DownloadRequest.Priority.URGENT);
            // 記事のプレビュー時は indexId, articleId をクリア
            if (mProduct.isArticle() && (mProduct.getContentType() == ContentType.PREVIEW)) {
                mProduct.setIndexId(null);
                mProduct.setArticleId(null);
            }
            updateCallback.onFinished();
        });
    }

    /**
     * This returns true unless the app is the magazine type and the content is REFLOW. In that
     * case it returns false and posts a non-cancelable dialog whose OK closes the viewer.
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
     * onNext is called right away unless the content is on removable storage. If the card is
     * unavailable, Yes moves the content to internal storage and continues, and No closes the
     * viewer. If the card is available, an unmount interceptor is installed and the flow
     * continues.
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

                        // mStorageType is already INTERNAL here, so later steps read from internal
                        // storage.
                        onNext.onFinished();
                    })
                    .setNegativeButton(jp.ixrivo.app.R.string.btn_no, (dialog, which) -> {
                        // 再ダウンロードしない場合は、ビューアを閉じる。
                        finishActivity();
                    })
                    .setCancelable(false)
                    .show();

        } else {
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
     * This is used both for user closes and for error exits. Either way it reports RESULT_OK and
     * sets mClosedByUser.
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
        // A local copy is used because mBinding is checked for null elsewhere in this class.
        ActivityViewerBinding binding = mBinding;
        if (binding != null) {
            binding.bookPageView.onStart();
        }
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
     * Added fragments start hidden. The hide transaction is committed after the add transaction,
     * so it acts on fragments that have already been added. Commits allow state loss because this
     * runs from a runOnUiThread post after background work, possibly after state has been saved.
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
        // In clipping mode there is no introduction, menu or thumbnail fragment, and the bottom
        // sheet stays hidden.
        if (mIsClipping) {
            // 切り抜き表示では解説エリアを隠す
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            mBottomSheetIntroductionFragment = MagazineIntroductionFragment.newInstance(mProductForIntroduction,
                    LayoutType.VIEWER_BOTTOM_SHEET, mProduct.getIsForcePreview());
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
            // mEpubType is dereferenced here, so it must be set before setupFragments runs.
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
}
