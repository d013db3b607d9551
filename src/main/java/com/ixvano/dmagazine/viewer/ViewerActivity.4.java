package com.ixvano.dmagazine.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.talbeza.bookreader.ResultCallback;
import com.talbeza.bookreader.container.OcfAbstractContainer;
import com.talbeza.bookreader.container.StreamOpener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ArticleId;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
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


    private boolean mIsBackgroundDownloadOn = false;

    private ViewerTitleFragment mViewerTitleFragment;
    private ViewerContentsFragment mViewerContentsFragment;
    private ViewerBookmarkFragment mViewerBookmarkFragment;

    ActivityViewerBinding mBinding;

    Product mProduct = null;
    StorageType mStorageType = StorageType.INTERNAL;
    ContentInfo mContentInfo;
    ServiceManager.EpubType mEpubType;

    private OcfAbstractContainer mOcfAbstractContainer;
    private boolean mIsStartingFragmentShown = false;
    private boolean mIsFreePlan = false;
    private Handler mScalerHandler;
    public BottomSheetBehavior<ViewGroup> mBottomSheetBehavior;

    @Override
    public void onSettingMenuReflowFontFaceSelected(final int fontFace) {
        mBinding.bookPageView.setFontFace(fontFace);
    }

    @Override
    public void onSettingMenuPageAnimationSelected(final int pageAnimation) {
        // The page animation is applied differently for reflow and non-reflow books.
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
        MainHandler.post(() -> {
            if (mScalerHandler != null) {
                // Cancels the delayed scalerOff posted by onProgressStoped, so the scaler stays
                // visible while the slider is being moved again.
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
            // The scale is never set below 1. For example, maxScale 4 at progress 50 gives 4^0.5 =
            // 2, while a maxScale below 1 or a progress above 100 would give a value under 1 and
            // is raised to 1.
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
        // The handler is kept in a field so that onProgressMoved can remove the pending hide; the
        // scaler is hidden 4500 ms after release.
        mScalerHandler = new Handler(Looper.getMainLooper());
        mScalerHandler.postDelayed(runnable, 4500);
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
        // Illustrations are read only from containers that can open streams, and only for reflow
        // books.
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
            // decodeStream returns null for data it cannot decode, so the zoom view may receive a
            // null bitmap.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (final IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        // The menus, bottom sheet and title are hidden before the zoom view is shown over the
        // page.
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
        Timber.v("onCheckDownloading(): called.");
        // No progress is reported while background download is on, nor for reflow books.
        if (mIsBackgroundDownloadOn) {
            return;
        }
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            return;
        }
        int cachedPageSize = 0;
        int maxPageSize = 0;

        Timber.d("onCheckDownloading() currentPage=%s", pageOrder);
        // Preview products skip the cache check and report 0 of 0 pages.
        if (mProduct.getContentType() != ContentType.PREVIEW) {
            // Page orders 0 and 1 are both looked up as page 2, so the first pages report the same
            // progress as page 2.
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

        // The array order is {cached pages, pages in the list}, for example {3, 4} when three of
        // four pages are already cached.
        mViewerTitleFragment.setProgress(new int[]{cachedPageSize, maxPageSize});
    }

    @Override
    public void onViewerContentsItemSelected(final int actionId, final int position) {
        Timber.v("Start onViewerContentsItemSelected(id=%d, position=%d)", actionId, position);
        ViewerManager.handleReadingLog(this, ViewerManager.ReadingStatus.RESTART);
        // Action id 0 only closes the contents list without moving.
        if (actionId == 0) {
            // not move page
        } else {
            final Product product = mProduct;
            final boolean isExistContentInfo = ContentInfoManager.isExistContentInfoInCdb(product, mStorageType, ContentInfoUtility.getContentInfoCache(product));
            final List<IndexInfo> indexInfos = ContentInfoManager.getIndexesWithProductId(mProduct);
            if (isExistContentInfo && !CollectionUtility.isEmpty(indexInfos)) {
                // A position past the end of the index list is ignored, and only page orders above
                // 0 trigger a move.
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
        // After the list closes, the free plan timer on the title is corrected.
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
        // Valid page orders run from 0 to the total page count, both inclusive; anything else
        // closes the list without moving.
        final boolean isPageOutOfRange = !(pageOrder >= 0 && pageOrder <= mBinding.bookPageView.getTotalPageCount());
        if (isPageOutOfRange) {
            Timber.d("Out of page range. pageOrder=%d, totalPageCount=%d", pageOrder, mBinding.bookPageView.getTotalPageCount());
        }
        // Action id 0 never moves, even for an in-range page.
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

    private void removeFragment(final Class<?> fragmentClass) {
        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> fragmentList = fm.getFragments();
        if (CollectionUtility.isEmpty(fragmentList)) {
            return;
        }

        for (Fragment fragment : fragmentList) {
            // Only fragments of exactly this class are removed; subclasses and null entries in the
            // list are skipped.
            if (fragment == null || fragment.getClass() != fragmentClass) {
                continue;
            }
            Timber.d("remove fragment : %s", fragmentClass.toString());
            // Allows the removal to run even after the activity state has been saved, at the cost
            // of the change possibly being lost on restore.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void changePage(final Product product) {
        if (product.isArticle()) {
            // -1 marks that no start page was found, and no move is made then.
            int pageOrder = -1;
            Timber.d("Get pageOrder(if not Clipping content)");
            // The index info path needs both the content info in the cdb and an index id;
            // otherwise the article number is used.
            if (ContentInfoManager.isExistContentInfoInCdb(product, mStorageType) &&
                    product.hasIndexId()) {
                IndexInfo indexInfo = ContentInfoManager.getIndexInfo(product);
                if (indexInfo != null) {
                    pageOrder = indexInfo.getPoStart();
                } else {
                    Timber.e("Get index-info failed!");
                }
            } else {
                ArticleNoInfo noInfo = ContentInfoManager.getArticleNoInfo(product, new ArticleId(mProduct.getArticleId()).getArticleNo());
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

    private void changePage(final int pageOrder) {
        // The move runs on the main handler, and is dropped if the binding is already gone by
        // then.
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
                    // The thumbnails are reset and the menus shown again whether or not the move
                    // succeeded.
                    resetThumbnailView();
                    menuAndBottomSheetAndTitleOn();
                }
            });
        });
    }

    private void changePage(final Uri uri, final int currentPageNumber) {
        MainHandler.post(() -> {
            Timber.v("Start changePage(pageOrder=%d)", currentPageNumber);
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            // A null uri posts nothing but the log line and the binding check.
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


    @Override
    public void onStartingFragmentClosed() {
        Timber.v("called.");
        mIsStartingFragmentShown = false;
        // Preparation is cancelled and finalized before leaving the viewer.
        cancelPrepare();
        finalizePrepare();
        backPressed();
    }

    @Override
    public void onIntroductionClosed() {
        Timber.v("called.");
        // When the introduction is inside the bottom sheet, closing it only collapses the sheet
        // instead of leaving the viewer.
        if (isShownBottomSheetIntroduction()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            backPressed();
        }
    }

}
