package com.ixvano.dmagazine.viewer;

import android.graphics.Point;
import android.os.HandlerThread;
import android.view.View;
import android.view.WindowManager;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.talbeza.bookreader.PageChangeListener;
import com.talbeza.bookreader.container.Container;
import com.talbeza.bookreader.container.OcfAbstractContainer;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.storage.StorageManager;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentEventHandler;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.metadata.MediaType;
import jp.ixrivo.app.core.identity.applock.AppLockEventHandler;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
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
        ContentEventListener,
        AppLockEventListener {
    /** EPUB type */
    ServiceManager.EpubType mEpubType;
    /** Content info  */
    ContentInfo mContentInfo;
    /** 改善版コンテンツ情報 */
    CmsImprovedContentInfo mImprovedContentInfo;
    boolean mIsClipping = false;
    /** メディアタイプ */
    MediaType mMediaType = MediaType.MAGAZINE;
    /** 表示中の商品 */
    Product mProduct = null;
    /** 起動元リストID */
    String mSourceListId = null;
    /** 蓄積先 */
    StorageType mStorageType = StorageType.INTERNAL;
    /** Data binding object */
    ActivityViewerBinding mBinding;
    /** ビューワーメニュー Fragment */
    private ViewerMenuFragment mViewerMenuFragment;
    /** スケーラーFragment */
    private ViewerScalerFragment mViewerScalerFragment;

    private ViewerLeftScalerFragment mViewerLeftScalerFragment;
    private ViewerThumbnailChangeFragment mViewerThumbnailChangeFragment;
    private ViewerTitleFragment mViewerTitleFragment;
    private OcfAbstractContainer mOcfAbstractContainer;

    /** 一覧、目次を表示しているかのフラグ */
    private boolean mIsShowToc = false;

    /**
     * mIsResume and mIsPause are set in onResume and onPause and cleared by the next
     * onWindowFocusChanged.
     */
    private boolean mIsResume = false;
    private boolean mIsPause = false;
    /** 輝度Progress */
    private int mBrightnessProgress = 50;
    /** ページタップ領域Progress */
    private int mPageTapAreaProgress = 50;
    /** あらかじめ計算したページタップ領域 */
    private Point mLeftPageTapArea;
    private Point mRightPageTapArea;

    private boolean mIsDestroyed = false;

    /**
     * Quit in onStartDestroying when it is not null.
     */
    private HandlerThread mHandlerThread = null;

    /** 期限切れフラグ */
    private volatile boolean mIsExpired = false;

    /**
     * When true, onPause removes the saved active viewer instead of storing it.
     */
    private boolean mClosedByUser = false;

    private boolean mIsJustAnalysisFinished = false;

    private boolean mIsOnPageChangedCalled = false;

    /** スクロール基準ページ番号 */
    int scrollBasePageNumber;

    /** ページ変更イベント */
    private PageChangeListener.PageChangeEvent mPageChangeEvent;

    /** フォアグラウンド遷移フラグ */
    boolean mIsForegroundTransition = false;

    /**
     * Both executors are single-threaded, so tasks on each run strictly in submission order.
     */
    private ExecutorService mThumbnailExecutorService = Executors.newSingleThreadExecutor();
    private ExecutorService mActiveViewerService = Executors.newSingleThreadExecutor();

    @Override
    protected void onStartDestroying() {
        super.onStartDestroying();

        //非キャッシュアカウントの場合、閲覧履歴データを残さない為、スキップ。
        if (!ServiceManager.getInstance().isNonCacheAccount()) {
            // 看取り位置を保持
            storeLastPageInfo();
        }

        Timber.d("start onStartDestroying()");

        // Queued before the mIsDestroyed guard, so this cleanup is submitted on every call,
        // including repeated ones. It runs on the single-thread executor, off the main thread.
        mActiveViewerService.execute(() -> {
            if (mProduct != null) {
                ContentManager.removeActiveViewerProductId(mProduct.getProductId());
            }
            FileUtility.deleteTempFiles(() -> Timber.d("deleteTempFiles done."));
        });

        // Everything below runs at most once per activity. Later calls stop here after queuing the
        // cleanup above.
        if(mIsDestroyed) {
            return;
        }
        mIsDestroyed = true;

        // 全画面表示、やめる
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        removeHandler();

        ViewerManager.setViewerClose(true);


        // 蓄積状態変更監視設定解除
        ContentEventHandler.getInstance().unregisterListener(this);

        // 期限切れ削除
        if(mIsExpired) {
            // Uses the same single-thread executor, so the cache delete runs after the active-id
            // removal and temp-file cleanup queued earlier.
            mActiveViewerService.execute(() -> ContentManager.deleteCache(mProduct));
        }

        AppLockEventHandler.getInstance().unregisterListener(this);

        DownloadUtility.cleanOdQueue();

        // 外部ストレージ取り外し検知の解除
        StorageManager.getInstance().setUnmountInterceptor(null);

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

        // On a return to the foreground, the stored page change event is delivered again to the
        // page view's listener.
        if(mIsForegroundTransition && mBinding.bookPageView.getPageChangeListener() != null) {
            mBinding.bookPageView.getPageChangeListener().onPageChanged(mPageChangeEvent);
        }

        Timber.d("Resume Viewer");
        Configuration.remove(ConfigurationKey.IS_RESTART_VIEWER_TO_TOP);
        //ActiveViewer保存
        Configuration.putActiveViewer(mProduct);
        updateDeleteCacheDb(true);
        // When the app is finishing, the reading log and UI restore below are skipped. The active
        // viewer has already been saved above.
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
            // Progress 0..100 maps to 0.0..1.0, for example 50 -> 0.5. Values under 0.02 are
            // raised to 0.02, so progress 1 (0.01) gives 0.02.
            float brightness = (mBrightnessProgress / 100.0f) * 1.0f;
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.screenBrightness = brightness < 0.02 ? 0.02f : brightness;
            getWindow().setAttributes(wlp);
        }
        // Paired with mIsPause. onWindowFocusChanged reads these flags so that the focus change
        // right after a resume or pause is not logged as the notification area opening or closing.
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
        // Reset on each resume so analysis and page change handling start fresh.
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
        // -1 clears the window's brightness override so the system brightness applies again while
        // paused.
        wlp.screenBrightness = -1;
        getWindow().setAttributes(wlp);

        Timber.d("terminated product = %s", mProduct);

        // A user close or an empty product id drops the saved active viewer. Otherwise the reading
        // position and active viewer are saved only when the activity is not finishing.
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
            // While any dialog, sheet, tutorial or web view is shown, focus changes come from that
            // overlay and are not treated as the notification area.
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
            // Both flags are cleared on every focus change, including the early return while an
            // overlay is shown. Each flag therefore suppresses at most one focus event.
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
            // The menu is replaced synchronously with commitNow so it is rebuilt for the new
            // orientation before the scaler fragments below are touched.
            fm.beginTransaction().remove(mViewerMenuFragment).commitNowAllowingStateLoss();
            boolean isPreview = mProduct.getContentType() == ContentType.PREVIEW;
            mViewerMenuFragment =
                    ViewerMenuFragment.newInstance(0, true, mEpubType.getValue(),
                            ContentUtility.getMediaType(mProduct).getValue(), isPreview);
            fm.beginTransaction().add(R.id.pageViewContainer, mViewerMenuFragment).commitNowAllowingStateLoss();
            if (isNoActiveTutorial()) {
                // Right after re-creation the menu is hidden, but only when isNoActiveTutorial()
                // is true.
                fm.beginTransaction().hide(mViewerMenuFragment).commitNowAllowingStateLoss();
            }
        }

        if (null != mViewerScalerFragment) { // createScalerView remove
            // These commits are asynchronous but run in the order queued: remove, then add, then
            // hide. The new scaler therefore starts out hidden.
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
        // A missing tap-area setting falls back to 50, the same default as the field.
        mPageTapAreaProgress = tap == null ? 50 : tap;

        Point size = DeviceUtility.getDisplaySize();
        // Both tap areas are the same size. With progress 50 on a 1080x1920 display: imageScale =
        // 50/130 ≈ 0.385, so x = 540 * 0.385 = 207. gapScale = 0.7 + 0.5 * 0.3 = 0.85, so y = 1344
        // * 0.85 = 1142. Progress 100 gives gapScale 1.0.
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

    /**
     * False for reflow books and when the media type is null.
     */
    private boolean isMagazineMook() {
        return (mEpubType != ServiceManager.EpubType.REFLOW && mMediaType != null && mMediaType.isMagazineAndMook());
    }

    private void onNotificationAreaOpenChanged(boolean isOpen) {
        Timber.d("onNotificationAreaOpenChanged=%s", isOpen);

        ViewerManager.ReadingStatus status;
        if (isOpen) {
            // Opening the notification area logs a pause. Closing it logs a resume followed by a
            // page change.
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
        // In landscape the target moves one page further in the direction of travel from the
        // previous base. For example, with base 10, current 12 gives 13 and current 8 gives 7. In
        // portrait only a repeat of the base page advances by one. The base is always updated to
        // the current page.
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
        // The container is closed before the page view is destroyed.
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
            // Cleared even when close() throws, so a failed container is never closed twice.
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
            // The IOException is only logged, and callers get null.
            return null;
        }
        return mOcfAbstractContainer;
    }

    private BwOcfContainer openBook(Product product) {
        Timber.d("start openBook(%s)", product);
        BwOcfContainer container = null;

        // Any open book is closed and the page view destroyed before the new container is built.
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
        // Thumbnails are not built for reflow content or while clipping.
        if (mEpubType == ServiceManager.EpubType.REFLOW || mIsClipping) {
            return;
        }

        // Thumbnails need at least one of the two content infos. Without both, the user sees error
        // NO_0419 and nothing else happens.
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

        // The button stays disabled until the posted main-thread task re-enables it.
        if (mViewerThumbnailChangeFragment != null) {
            mViewerThumbnailChangeFragment.disableButton();
        }

        // Thumbnail preparation runs on a single-thread executor, so repeated requests are handled
        // one at a time. The view work is then posted back to the main thread.
        mThumbnailExecutorService.execute(() -> {

            prepareThumbnail();

            MainHandler.post(() -> {
                // The activity may have finished while thumbnails were prepared in the background.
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

                // With no thumbnails there is no border to draw and nothing to scroll to.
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
}
