package com.ixvano.dmagazine.viewer;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talbeza.bookreader.AnalysisListener;
import com.talbeza.bookreader.DrawListener;
import com.talbeza.bookreader.LinkAreaHighlightViewProvider;
import com.talbeza.bookreader.LinkHighlightArea;
import com.talbeza.bookreader.container.OcfAbstractContainer;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkInfo;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.clipping.ClippingManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.database.LastPageInfoV3;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.visiting.VisitingManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ArticleId;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.content.info.PageOrderInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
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
        ViewerBookmarkFragment.ViewerBookmarkCallbacks,
        MagazineIntroductionFragment.OnFragmentInteractionListener,
        BwPageView.BwPageViewCallbacks,
        ViewerStartingFragment.Listener,
        ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
        ContentEventListener,
        AppLockEventListener {
    public boolean mIsAnalysisFinished = false;
    ServiceManager.EpubType mEpubType;
    ActivityViewerBinding mBinding;
    boolean mIsClipping = false;
    private ViewerMenuFragment mViewerMenuFragment;
    private ViewerTitleFragment mViewerTitleFragment;
    private boolean mIsBackgroundDownloadOn = false;
    private String mPreviewId = null;
    Product mProduct = null;
    StorageType mStorageType = StorageType.INTERNAL;
    ContentInfo mContentInfo;
    CmsImprovedContentInfo mImprovedContentInfo;
    ContentInfo mContentCommonInfo;
    private boolean mIsStartingFragmentShown = false;
    private boolean mIsFirstPageMoved = false;
    /**
     * Maps link id to its highlight view. It is filled by the highlight provider and is a
     * concurrent map.
     */
    private ConcurrentHashMap<String, ImageView> mLinkAreaHighlightViewList = new ConcurrentHashMap<>();
    // onAnalysisFinishedにてtrue onPageChanged後にfalseになる差分処理用
    private boolean mIsJustAnalysisFinished = false;
    private boolean mIsOnPageChangedCalled = false;
    private boolean mIsFreePlan = false;
    private boolean mIsRelaunchViewer = false;
    private SparseArray<PageOrderInfo> mPageOrderInfoMap;
    private OcfAbstractContainer mOcfAbstractContainer;
    private boolean mIsPendingUpdateTitlePageNo;
    private boolean mIsAnalysis;
    private SparseArray<ArticleNoInfo> mArticleNoInfoMap;
    private Date mFreePlanStartDate = null;
    /**
     * A single thread, so background open steps run one at a time in submission order.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Sets view options and listeners on the UI thread, resolves the start page in the background,
     * then opens the book on the UI thread.
     */
    private void openContentsInner(Product product) {
        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }
        String productId = product.getProductId();

        // Only non-reflow content gets a white background and a locked scroll direction.
        if (mEpubType != ServiceManager.EpubType.REFLOW) {
            mBinding.bookPageView.setConfBackgroundColor(Color.WHITE);
            mBinding.bookPageView.setLockScrollDirection(true);
        }

        Timber.d("openContents(%s)", product);
        ViewerManager.onContentOpen();
        Context context = ContextUtility.getContext();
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
            // On this error path cancelPrepare runs before finalizePrepare. The normal path below
            // calls only finalizePrepare.
            cancelPrepare();
            finalizePrepare();
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0420, "");
            builder.setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.error_message, ErrorNo.NO_0420)).show();
            return;

        }

        finalizePrepare();

        // フォントサイズ・フォントフェイス・ページアニメーション種別設定
        int reflowFontSize = Configuration.get(ConfigurationKey.REFLOW_FONT_SIZE, 100);
        int reflowFontFace = (Integer) Configuration.get(ConfigurationKey.REFLOW_FONT_FACE);
        // Reflow uses its own animation key. Fixed layout picks the vertical or horizontal key
        // from the reading direction setting.
        int pageAnimation = Configuration
                .get(TextUtils.equals(mEpubType.getValue(), ServiceManager.EpubType.REFLOW.getValue())
                                ? ConfigurationKey.PAGE_ANIMATION_REFLOW
                                : Configuration.isVerticalReadingCheck(isMagazineMook())
                                ? ConfigurationKey.PAGE_ANIMATION_VERTICAL
                                : ConfigurationKey.PAGE_ANIMATION_HORIZONTAL,
                        PageAnimation.Vertical.SLIDE.ordinal());
        // Stays null for reflow and is passed to the page-changed listener as null.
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
            // Read again so the value used is the one just stored.
            verticalReading = Configuration.isVerticalReadingCheck(isMagazineMook());

            mBinding.bookPageView.resetPageAnimation(pageAnimation, verticalReading, false);
            /* Openbook*/
            bwOcfContainer = openBook(product);
        }

        // Success is judged by the field, not by the returned container. For reflow, openBook is
        // not called in this method, so the field must already be set before this point.
        if (mOcfAbstractContainer == null) {
            Timber.d("openContents: openBook failed.");
            cancelPrepare();
            finalizePrepare();
            MainHandler.post(this::onLoadingFinished);
            return;
        }
        mBinding.bookPageView.setPageChangeListener(createPageChangedListener(product, bwOcfContainer));
        mBinding.bookPageView.setEndOfBookListener(createEndOfBookListener());
        // Link highlighting is set up only when not clipping.
        if (!mIsClipping) {
            mBinding.bookPageView.setLinkAreaHighlightViewProvider(
                    new LinkAreaHighlightViewProvider() {
                        @Override
                        public View createLinkAreaHighlightView(LinkHighlightArea linkHighlightArea) {
                            Timber.d("getLinkAreaHighlightView(): start");
                            final ImageView imageView = new ImageView(ContextUtility.getContext());
                            imageView.setImageResource(R.drawable.app_link_highlight);
                            // Starts fully transparent, so nothing is visible until startAnimation
                            // fades it in.
                            imageView.setAlpha(0F);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(linkHighlightArea.getWidth(), linkHighlightArea.getHeight());
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setLayoutParams(params);
                            // Keyed by link id, so a second view for the same id replaces the
                            // first in the map.
                            mLinkAreaHighlightViewList.put(linkHighlightArea.getLinkId(), imageView);
                            return imageView;
                        }

                        @Override
                        public void startAnimation(View[] views) {
                            Timber.d("startAnimation()");
                            for (View view : views) {
                                ImageView imageView = (ImageView) view;
                                // Both animators start together. The fade-in to 0.8 takes 0 to
                                // 1000 ms, the view holds until 2000 ms, and the fade-out ends at
                                // 3000 ms.
                                ObjectAnimator objAnimShow = ObjectAnimator.ofFloat(imageView, "alpha", 0F, 0.8F);
                                objAnimShow.setDuration(1000);
                                ObjectAnimator objAnimHide = ObjectAnimator.ofFloat(imageView, "alpha", 0.8F, 0F);
                                objAnimHide.setStartDelay(2000);
                                objAnimHide.setDuration(1000);
                                objAnimShow.start();
                                objAnimHide.start();
                            }
                        }

                        @Override
                        public void stopAnimation(View[] views) {
                            Timber.d("stopAnimation()");
                            for (View view : views) {
                                ImageView imageView = (ImageView) view;
                                // Resets alpha and drops the image instead of cancelling the
                                // running animators.
                                if (imageView != null) {
                                    imageView.setAlpha(0f);
                                    imageView.setImageBitmap(null);
                                }
                            }
                        }
                    });
        }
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

                // Draws that happen before the starting fragment is shown are ignored. Loading
                // finishes only once the starting fragment is shown and the first page has moved.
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
        // Every analysis run clears the finished flags and disables the page slider, and they are
        // set again only when it finishes.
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
                    // getCurrentPageNumbers is checked for null before a single page number is
                    // read from it.
                    if (mBinding != null && mBinding.bookPageView.getCurrentPageNumbers() != null) {
                        updateTitlePageNo(mBinding.bookPageView.getCurrentPageNumber(), false);
                        requestRedrawBookmarkButton();
                    }
                } else {
                    // The failure dialog is posted through the pausable handler rather than shown
                    // from inside the callback.
                    getPausablePostHandler().post(() -> {
                        String errorMsg = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_download, ErrorNo.NO_0418);
                        showAlertDialog(errorMsg, ViewerActivity.this);
                    });
                    LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0418, "2,%s,%s", mProduct.toStringForErrorLogFormat(), mStorageType);
                }
            }
        });
        // Runs on the single-thread executor, so one open's background step finishes before the
        // next starts. Fields assigned here are read later by the runnable posted to the UI thread
        // below.
        mExecutorService.execute(() -> {
            int pageOrder = 1;  // 開くページの順序 (バックグラウンドで決定し、UIスレッドでcallOpenBook()に渡す)
            Timber.d("start openContents->doInBackground()");
            ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(product);
            // When no cache exists, the content info fields keep whatever values they held before.
            if (contentInfoCache != null) {
                mContentInfo = contentInfoCache.mContentInfo;
                mPageOrderInfoMap = contentInfoCache.mPageOrderInfoMap;
                mArticleNoInfoMap = contentInfoCache.mPoArticleNoInfoMap;
                mImprovedContentInfo = contentInfoCache.mCmsImprovedContentInfo;
                // Prefers the improved info converted to a ContentInfo, and falls back to the
                // plain info only when the improved info is absent.
                mContentCommonInfo = (mImprovedContentInfo == null) ? mContentInfo
                        : mImprovedContentInfo.toContentInfo();
            }
            if (!mIsClipping) {

                // caches.dbに追加／更新
                CachesV3.writeLock.lock();
                try {
                    CachesV3 caches = ContentUtility.createOrUpdateCachesModel(product, mStorageType);
                    if (caches != null) {
                        caches.save();
                        ContentUtility.reduceCachesToLimit();
                    }
                } finally {
                    CachesV3.writeLock.unlock();
                }

                // String concatenation, not addition: the epub type value is followed by the
                // content type number as text.
                mPreviewId = mEpubType.getValue() + product.getContentType().toInt();

                boolean isPreview = mProduct.getContentType() == ContentType.PREVIEW;

                if (product.isArticle()) {
                    Timber.d("Get pageOrder(if not Clipping content)");
                    // Uses index info only when the content DB has info and the product has an
                    // index id; otherwise the start comes from the article number. If either
                    // lookup fails, the page order stays at 1.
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

                // Reflow content skips the image archive download.
                if (mEpubType != ServiceManager.EpubType.REFLOW) {
                    ContentUtility.downloadArchiveCore(ContentUtility.getSimagesArcName(product.getContentCode()), product, mStorageType, mEpubType, DownloadQueue.QueueType.BG_LIFO, DownloadRequest.Priority.URGENT, DownloadRequest.NetworkType.ALL, DownloadRequest.Operation.OPERATION_EXTRACT_AND_DELETE_AND_UPDB, mIsBackgroundDownloadOn, false, null);

                    String name = ProductsManager.getInstance().getContentName(product, mContentInfo);
                    // The full archive is queued only when background download is on and the
                    // content has a non-empty name.
                    if (mIsBackgroundDownloadOn && !TextUtils.isEmpty(name)) {
                        DownloadRequest.Notification notification = new DownloadRequest.Notification(name);
                        ContentUtility.downloadArchive(product, mStorageType, mEpubType, DownloadQueue.QueueType.BG_LIFO, DownloadRequest.NetworkType.ALL, DownloadRequest.ArchiveType.ARCHIVE_DATA, true, notification);
                    }
                }

                if (isPreview) {
                    VisitingManager.addInfo(mProduct.clone(), null, true, false);
                }
            } else {
                // For clipping, the epub type comes from the clipping record and overwrites the
                // one set before this method ran.
                mEpubType = ServiceManager.EpubType.toEpubType(ClippingManager.getEpubType(mProduct.getProductId()));
                mPreviewId = mEpubType.getValue() + product.getContentType().toInt();
            }
            AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.VIEWER_READER, ViewerActivity.this);

            // NOTE : 以下の処理は UI スレッドの event queue の末尾に登録する
            final int pageOrderFallback = pageOrder;
            // Queued at the end of the UI event queue, so it runs after the background step above
            // has assigned mContentInfo, mPreviewId and mEpubType.
            MainHandler.post(() -> {
                int pageOrder1 = pageOrderFallback;
                Timber.d("start openContents->onPostExecute()");
                // A page order carried by the product overrides the one found in the background.
                if (mProduct.isPageOrder()) {
                    pageOrder1 = mProduct.getPageOrder();
                }

                // Stops before opening if a forced logout happened while the background step ran.
                if ((DMagazineServiceManager.getInstance().isForceLogout())) {
                    Timber.d("openContents()->onPostExecute: Already logged out.");
                    cancelPrepare();
                    finalizePrepare();
                    return;
                }

                setScales();
                if (ContentUtility.useLegacyClipping(mProduct, mStorageType) && mIsClipping) {
                    Timber.d("openContents->onPostExecute: Call BookPageView#setContentsPreviewID: mPreviewId=%s", mPreviewId);
                    mOcfAbstractContainer.setPreviewId(mPreviewId);
                }
                // Without an explicit page order and for non-articles, the position is restored
                // from the implicit bookmark if one exists, otherwise from the last page info.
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
                    // Reached only when the implicit bookmark gave nothing. This includes the case
                    // where it exists but getInfo returned null.
                    if (isPagePath) {
                        LastPageInfoV3 lastPageInfo = LastPageInfoManager.getInfo(product);
                        if (lastPageInfo != null) {
                            pagePath = lastPageInfo.lastPageUri;
                            pageOrder1 = lastPageInfo.lastPageOrder;
                        }
                    }
                    // Either restore source may yield -1. Only that value is replaced with page 1;
                    // any other value is passed through unchanged.
                    if (pageOrder1 == -1) {
                        pageOrder1 = 1;
                    }
                    Timber.d("openContents()->onPostExecute: pagePath=%s", pagePath);
                    // A null path is passed as a null Uri. The page order still reaches
                    // afterCallOpenBook.
                    if (pagePath == null) {
                        callOpenBook(mOcfAbstractContainer, null, product, pageOrder1);
                    } else {
                        callOpenBook(mOcfAbstractContainer, Uri.parse(pagePath), product, pageOrder1);
                    }
                } else {
                    // Locale.US keeps the digits ASCII; for example, page order 12 gives
                    // "spine-index:12".
                    String format = String.format(Locale.US, "spine-index:%d", pageOrder1);
                    Timber.d("openContents->onPostExecute: format(%s)", format);
                    callOpenBook(mOcfAbstractContainer, Uri.parse(format), product, pageOrder1);
                }
            });
        });
    }

    /**
     * Opens the container at the given path and then runs afterCallOpenBook with the page order.
     */
    private void callOpenBook(OcfAbstractContainer ocfAbstractContainer,
                              Uri pagePath, Product product, int pageOrder) {
        if (mIsFreePlan && !mIsRelaunchViewer) {
            // The finishing check comes before a ticket is used, so a closing viewer does not use
            // one up.
            if (isFinishing()) {
                Timber.w("ViewerActivity is finishing.");
                cancelPrepare();
                finalizePrepare();
                return;
            }

            // For a free plan that is not a relaunch, the ticket is used first. The book opens
            // only inside the ticket callback, which is posted back to the UI thread.
            useTicket(freePlanStartDate -> {
                mFreePlanStartDate = freePlanStartDate;
                // The end date is stored only when a start date comes back. The book still opens
                // when it is null.
                if (freePlanStartDate != null) {
                    Date nowDate = mViewerTitleFragment.addTicketAvailableTime(freePlanStartDate);
                    Configuration.put(ConfigurationKey.ACTIVE_VIEWER_FREE_PLAN_END_DATE,
                            nowDate.getTime());
                }
                MainHandler.post(() -> {
                    // The open runs asynchronously after the ticket callback, so the binding may
                    // already be gone. The direct branch below runs synchronously and has no such
                    // check.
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
}
