package com.ixvano.dmagazine.viewer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;
import com.talbeza.bookreader.EndOfBookListener;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.account.AppReview;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.freeplan.FreePlanWebViewDialog;
import com.ixvano.dmagazine.freeplan.OfflineErrorInFreePlanViewerDialog;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.viewer.finishedmodal.ViewerFinishedDialogFragment;
import com.ixvano.dmagazine.viewer.finishedmodal.ViewerFinishedModalStatus;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.CommonToast;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.content.info.PageOrderInfo;
import jp.ixrivo.app.core.content.info.SpineInfo;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

public class ViewerActivity extends BaseCompatActivity
    implements ViewerTitleFragment.ViewerTitleCallbacks, ViewerMenuFragment.ViewerCallbacks,
    ViewerFontSizeSettingFragment.OnFragmentInteractionListener,
    ViewerSettingMenuFragment.OnFragmentInteractionListener, ViewerIllustrationZoomView.Listener,
    ViewerMenuFragment.PageSeekBarTrackingListener,
    ViewerTextSearchView.OnFragmentInteractionListener,
    ViewerScalerFragment.OnFragmentInteractionListener,
    ViewerLeftScalerFragment.OnFragmentInteractionListener,
    ViewerContentsFragment.ViewerContentsCallbacks, ViewerBookmarkFragment.ViewerBookmarkCallbacks,
    MagazineIntroductionFragment.OnFragmentInteractionListener, BwPageView.BwPageViewCallbacks,
    ViewerStartingFragment.Listener, ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
    ContentEventListener, AppLockEventListener {

    /**
     * Called only when the ticket use succeeded and a server date is present.
     */
    interface UseTicketCallback {
        void onUseSucceeded(Date serverDate);
    }

    ActivityViewerBinding mBinding;
    private ViewerStartingFragment mStartingFragment;
    private ViewerTitleFragment mViewerTitleFragment;
    private ViewerContentsFragment mViewerContentsFragment;

    private SparseArray<ArticleNoInfo> mArticleNoInfoMap;
    private SparseArray<PageOrderInfo> mPageOrderInfoMap;
    private Set<String> mPrefetchedSet;
    private OnBackPressedCallback mBackButtonCallback;

    boolean mIsClipping = false;
    Product mProduct = null;
    String mSourceListId = null;
    ServiceManager.EpubType mEpubType;
    StorageType mStorageType = StorageType.INTERNAL;


    //現在閲覧中のコンテンツ関連
    private boolean mNeedShowActiveTutorial; //アクティブ時の操作説明UIの表示要否
    private int mOpenBookPageOrder;

    private boolean mNeedImplicitBookmark = false;
    private boolean mIsStartingFragmentShown = false;
    private boolean mIsFirstPageMoved = false;
    private boolean mClosedByUser = false;
    private boolean mIsError = false;
    boolean mIsLastPage = false;
    private boolean mIsShowToc = false;

    // フリープラン関連
    private boolean mIsFreePlan = false;
    private boolean mIsRelaunchViewer = false;
    private Date mFreePlanStartDate = null;

    /**
     * True from the moment a back press takes the modal path until it is resolved.
     */
    private AtomicBoolean mBackPressProcessing = new AtomicBoolean(false);
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Kept separate from the history executor, so last-page writes are not queued behind history
     * writes.
     */
    private ExecutorService mLastPageInfoExecutorService = Executors.newSingleThreadExecutor();

    private void afterCallOpenBook(Product product, int pageOrder) {
        mOpenBookPageOrder = pageOrder;
        Timber.d("openContents->onPostExecute(pageOrder=%s)", pageOrder);

        ViewerManager.sendAdjustAndFirebaseAnalytics(product);

        // First-page movement is recorded only while the starting screen is shown.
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

    private boolean isNeedImplicitBookmark(Product product) {
        ContentType contentType = product.getContentType();

        boolean isPreview = ContentType.PREVIEW.equals(contentType);

        // An implicit bookmark is used only for non-preview content, when requested, and never on
        // a free-plan account.
        return !isPreview && mNeedImplicitBookmark && !ServiceManager.getInstance().isFreePlanAccount();
    }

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
        // When the product id does not convert to a content id, the structural id is used if
        // product info exists. Otherwise the value stays empty.
        if (TextUtils.isEmpty(contentUuid)) {
            ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(mProduct);
            if (productInfo != null) {
                contentUuid = productInfo.getStructuralId();
            }
        }
        String contentCode = mProduct.getContentCode();
        String spineInfo = ContentUtility.getSpineInfo(mProduct, pageOrder);
        // For REFLOW an empty spine info and page order 0 are logged instead of the real position.
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            LogGenerate
                .addViewerLaunchLog(mSourceListId, mProduct.getProductId(), contentUuid, contentCode, "", 0, false);
        } else {
            LogGenerate
                .addViewerLaunchLog(mSourceListId, mProduct.getProductId(), contentUuid, contentCode, spineInfo, pageOrder,
                    false);
        }
    }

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

    private void onLoadingFinished() {
        Timber.d("start onLoadingFinished()");

        // Returns early when the binding is absent, so nothing below touches the page view.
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

    private void startFreePlan(Date freePlanStartDate) {
        if (!mNeedShowActiveTutorial) {
            // Without a tutorial, the timer starts with the relaunch flag as given. With a
            // tutorial, it starts only on relaunch. Otherwise loading finishes at once with no
            // timer. All paths finish on the main handler.
            mViewerTitleFragment.startTimer(mIsRelaunchViewer, freePlanStartDate, () -> MainHandler.post(this::startLoadingFinished));
        } else if (mIsRelaunchViewer) {
            mViewerTitleFragment
                .startTimer(true, freePlanStartDate, () -> MainHandler.post(this::startLoadingFinished));
        } else {
            MainHandler.post(this::startLoadingFinished);
        }
    }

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
            // The executor receives a clone taken now rather than mProduct itself.
            Product productCopy = mProduct.clone();
            final boolean isPreviewContent = isPreview;
            // History writes run off the main thread, in submission order, on the single-thread
            // executor.
            mExecutorService.execute(() -> ReadingHistoryManager.addReadingHistoryInfo(productCopy, isPreviewContent));
        }

        addViewerLaunchLog(mOpenBookPageOrder);

        // Non-cache accounts skip clearing this product from the delete-cache list.
        if (!ServiceManager.getInstance().isNonCacheAccount()) {
            ContentManager.clearDeleteCacheList(new HashSet<>(Collections.singletonList(mProduct)));
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Runnable removeStartingFragment = new Runnable() {
            @Override
            public void run() {
                // commitAllowingStateLoss lets the removal run even if it lands after the activity
                // state was saved.
                fragmentManager.beginTransaction().remove(mStartingFragment).commitAllowingStateLoss();
            }
        };

        // ローディング終了時はアニメーションして消す
        View startingView = mStartingFragment.getView();
        if (startingView != null) {
            // The fade lasts 1000 ms, and the removal below is delayed by the same 1000 ms, so the
            // fragment is removed only after it is fully transparent.
            ObjectAnimator anim = ObjectAnimator.ofFloat(startingView, "alpha", 1f, 0f);
            anim.setDuration(1000);
            anim.start();
            // Stops the fading starting view from taking clicks during the fade.
            startingView.setClickable(false);
            new Handler(Looper.getMainLooper()).postDelayed(removeStartingFragment, 1000);
        } else {
            // Without a view there is nothing to fade, so the fragment is removed on the next
            // main-loop turn.
            new Handler(Looper.getMainLooper()).post(removeStartingFragment);
        }

        updateContentScrollDirection();

        menuAndBottomSheetAndTitleOn();

        // The stored value is unboxed, so the configuration must hold a non-null Boolean here.
        mIsShowToc = (Boolean) Configuration.get(ConfigurationKey.VIEWER_LIST_TYPE);

        setThumbnailList(mIsShowToc);

        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            updateTitlePageNo(mBinding.bookPageView.getCurrentPageNumber(), false);
        }

        finalizePrepare();
        stopLoadingIndicator(true);

        // The orientation is released only once loading has finished.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if (!mIsClipping) {
            ViewerFinishedModalStatus.setupModalStatus();
        }

        updateBottomSheetLogo();

        Timber.d("end");
    }

    private void useTicket(final UseTicketCallback callback) {
        TicketManager.getInstance().useTicket((result, serverDate) -> {
            Timber.d("useTicket result:%s, serverDate:%s", result, serverDate);

            // Every result except ERROR triggers the ticket update check, including no-ticket and
            // maintenance.
            if (result != TicketManager.UseTicketResult.USETICKET_RESULT_ERROR) {
                MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.TICKET);
            }

            // A SUCCESS result with a null server date falls through to the offline-error dialog,
            // just like any unlisted result.
            if (result == TicketManager.UseTicketResult.USETICKET_RESULT_SUCCESS && serverDate != null) {

                callback.onUseSucceeded(serverDate);
            } else if (result == TicketManager.UseTicketResult.USETICKET_RESULT_ERROR_NO_TICKET) {
                // Dialogs are posted through the pausable handler rather than shown directly from
                // the ticket callback.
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
                            // Retry calls useTicket again with the same callback. There is no
                            // limit on the number of retries.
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

    private List<String> getPageNoList(Product product, int pageNo) {
        Timber.d("getPageNoList(%s, %s): called.", product.toString(), pageNo);
        // Page numbers of 1 or less are looked up as 2, e.g. 0 and 1 both use page 2.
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
        // Both a missing map and a missing entry give null, since SparseArray.get returns null for
        // absent keys.
        ArticleNoInfo info = (mArticleNoInfoMap != null) ? mArticleNoInfoMap.get(pageNo) : null;
        if (info == null) {
            Timber.e("Get article-number-info failed!");
            return null;
        }
        return info;
    }

    /**
     * Check-and-mark: the first call for a key records it and returns false, later calls return
     * true. A null key always returns false and is never recorded.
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

    private String getEndIndexId(Product product, int pageNo) {
        if (ContentInfoManager.isExistContentInfoInCdb(product, mStorageType)) {
            SpineInfo spineInfo = ContentInfoManager.getPageInfo(pageNo, product, true);
            if (spineInfo == null || spineInfo.mIndexIds.isEmpty()) {
                return null;
            }
            Timber.d("getEndIndexId : spineInfo" + ".indexid=%s", spineInfo.mIndexIds.get(spineInfo.mIndexIds.size() - 1));
            // The last index id of the spine serves as the prefetch key. An empty id list yields
            // null above.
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

    String getPageNo(Product product, int pageOrder, StorageType storageType, boolean isElementIndex) {
        // The spine info is fetched in both branches but used only when content info exists in the
        // CDB.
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
        // Both a missing map and a missing entry give null.
        PageOrderInfo info = (mPageOrderInfoMap != null) ? mPageOrderInfoMap.get(pageOrder) : null;
        if (info == null) {
            Timber.e("Get page-order-info failed!");
            return null;
        }
        return info;
    }

    private void storeLastPageInfo() {
        Timber.d("start.");
        MainHandler.post(() -> {
            // With no binding, or while the page view is analyzing, an existing implicit bookmark
            // or last-page record is kept untouched. Without either one, storing still goes ahead
            // while analyzing, but never without a binding.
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
                int percentage = -1;
                if (mBinding.bookPageView.getTotalPageCount() > 0) {
                    // Integer percentage, e.g. page 37 of 250 gives 3700 / 250 = 14. The value
                    // stays -1 when the total is 0, which avoids dividing by zero.
                    percentage = (mBinding.bookPageView.getCurrentPageNumber() * 100) / mBinding.bookPageView.getTotalPageCount();
                }
                final int positionPercentage = percentage;
                mBinding.bookPageView.requestAcsBookmark(uri -> {
                    Timber.d("uri=%s", uri);
                    if (uri == null) {
                        return;
                    }
                    // The account id is read before queuing, so the record belongs to the account
                    // active when the bookmark came back, not when the task runs.
                    final String accountId = SessionUtility.getAccountIdForDatabase();
                    mLastPageInfoExecutorService.execute(() -> {
                        // mIsLastPage is read when the task runs, not when it is queued. The
                        // single-thread executor keeps these writes in request order.
                        ContentManager.storeLastPageInfo(mProduct, mStorageType, positionPercentage, uri.toString(), true, mIsLastPage, accountId);
                    });
                });
            } else {
                // Fixed-layout content stores the current page number with the flag false, while
                // REFLOW stores a percentage with the flag true.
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

    private void backPressed() {
        Timber.d("start");

        Runnable backPressed = () -> {
            // While content is selected, back only ends the selection and goes no further.
            if (mBinding != null && mBinding.bookPageView.isSelecting()) {
                // コンテント選択中の場合、選択モードを終了
                mBinding.bookPageView.endSelection();
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            // The contents view is looked up by its tag, but the held reference is the one removed
            // and then cleared.
            if (fm.findFragmentByTag("Contents") != null) {
                fm.beginTransaction().remove(mViewerContentsFragment).commitAllowingStateLoss();
                mViewerContentsFragment = null;
            } else {
                setResult(Activity.RESULT_OK);

                mClosedByUser = true;
                // finish() is skipped when the lifecycle utility reports that finishing is already
                // in progress.
                if (ActivityLifecycleUtility.getInstance().isFinishing()) {
                    // Activityが終了中ならfinish()呼び出しは行わない
                    return;
                }

                finish();
            }
        };

        // In the error state the guard and the finished modal are both bypassed, so back always
        // closes the viewer even if an earlier press left the guard set.
        if (mIsError) {
            Timber.d("Force onBackPressed to be executed if the error flag is ON.");
            mBackPressProcessing.set(false);
            backPressed.run();
            return;
        }

        // getAndSet claims the guard atomically, so a second back press is ignored while a
        // finished modal from the first is still pending. The guard is cleared on dismiss, when
        // the modal fails to show, or when no modal is used.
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
                    // Dismissing the modal continues the normal back step unless the activity is
                    // already finishing. The guard is cleared afterwards in either case.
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
            // When the modal could not be shown, the guard is released and the back step is posted
            // to the main handler instead of running inside this callback.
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

        closeContents();

        AppReview.mightShowAppReview(null);

        // Clipping or error sessions update only the rich notification list. Normal sessions
        // update pattern G instead.
        if (mIsClipping || mIsError) {
            CustomConfig.updateRichNotificationList();
        } else {
            CustomConfig.updatePatternG(true);
        }

        if (mBackButtonCallback != null) {
            // Detaches the back callback from the dispatcher before the activity goes away.
            mBackButtonCallback.remove();
        }

        super.onDestroy();
    }

}
