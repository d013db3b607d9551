package com.ixvano.dmagazine.viewer;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import androidx.fragment.app.FragmentManager;
import com.talbeza.bookreader.container.EpubNavigationItem;
import com.talbeza.bookreader.container.EpubNavigationList;
import com.talbeza.bookreader.container.OcfAbstractContainer;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.IntroductionModel;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.startup.BrowsableActivity;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import java.util.ArrayList;
import java.util.Map;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.InterruptMode;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.PageOrderInfo;
import jp.ixrivo.app.core.content.info.SpineInfo;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * Viewer screen that hosts the page view and its overlay fragments. While mIsClipping is true, the
 * link callbacks below ignore taps.
 */
public class ViewerActivity extends BaseCompatActivity implements
        ViewerTitleFragment.ViewerTitleCallbacks, ViewerMenuFragment.ViewerCallbacks,
        ViewerFontSizeSettingFragment.OnFragmentInteractionListener,
        ViewerSettingMenuFragment.OnFragmentInteractionListener,
        ViewerIllustrationZoomView.Listener, ViewerMenuFragment.PageSeekBarTrackingListener,
        ViewerTextSearchView.OnFragmentInteractionListener,
        ViewerScalerFragment.OnFragmentInteractionListener,
        ViewerLeftScalerFragment.OnFragmentInteractionListener,
        ViewerContentsFragment.ViewerContentsCallbacks,
        ViewerBookmarkFragment.ViewerBookmarkCallbacks,
        MagazineIntroductionFragment.OnFragmentInteractionListener,
        BwPageView.BwPageViewCallbacks, ViewerStartingFragment.Listener,
        ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
        ContentEventListener, AppLockEventListener {
    private SparseArray<PageOrderInfo> mPageOrderInfoMap;
    CmsImprovedContentInfo mImprovedContentInfo;
    ActivityViewerBinding mBinding;
    boolean mIsClipping = false;
    Product mProduct = null;
    StorageType mStorageType = StorageType.INTERNAL;
    private int mBrightnessProgress = 50;
    private int mPageTapAreaProgress = 50;
    private boolean mClosedByUser = false;
    private boolean mIsShowToc = false;
    private boolean mIsReflow = false;
    private boolean mIsFreePlan = false;
    private ViewerTitleFragment mViewerTitleFragment;
    private ViewerMenuFragment mViewerMenuFragment;
    private ViewerFontSizeSettingFragment mViewerFontSizeSettingFragment;
    private ViewerSettingMenuFragment mViewerSettingMenuFragment;
    private ViewerContentsFragment mViewerContentsFragment;
    private ViewerBookmarkFragment mViewerBookmarkFragment;
    private ViewerThumbnailChangeFragment mViewerThumbnailChangeFragment;
    private OcfAbstractContainer mOcfAbstractContainer;
    ServiceManager.EpubType mEpubType;

    /**
     * Handles taps on the title and menu buttons. Every path returns false, including the early
     * return when the plan-switch dialog is shown.
     */
    @Override
    public boolean onItemSelected(int itemId, int menuItemId) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // All seven menu buttons are disabled for a second, not just the tapped one, so a quick
        // second tap on any of them is dropped while the first overlay opens.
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
                // The reflow contents list needs the current bookmark uri first. The fragment is
                // added through runOnUiThread, so the transaction runs on the main thread
                // whichever thread delivers the uri.
                mBinding.bookPageView.requestAcsBookmark(uri -> {
                    Timber.d("requestAcsBookmark->accept: uri=%s", uri);
                    // If the container, its publication or its "toc" list is missing,
                    // mViewerContentsFragment keeps its earlier value, and showContentsList shows
                    // that or nothing when it is null.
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


            mBinding.thumbnailView.setVisibility(View.VISIBLE);
            mBinding.thumbnailEnlarge.setVisibility(View.VISIBLE);
            mBinding.thumbnailReduce.setVisibility(View.INVISIBLE);

            // The thumbnail change fragment is shown only when it exists and the product is not a
            // detail preview.
            if (mViewerThumbnailChangeFragment != null &&
                    !IntroductionModel.isPreviewForDetail(mProduct)) {
                fragmentManager.beginTransaction().show(mViewerThumbnailChangeFragment)
                        .commitAllowingStateLoss();
            }
            RecyclerAdapterThumbnail adapter =
                    (RecyclerAdapterThumbnail) mBinding.thumbnailView.getAdapter();
            // Border and scroll need adapter data; with an empty or missing list the thumbnails
            // open unscrolled.
            if (adapter != null && adapter.getDataList() != null
                    && !adapter.getDataList().isEmpty()) {
                int currentPage = mBinding.bookPageView.getCurrentPageNumber();
                int[] currentPages = mBinding.bookPageView.getCurrentPageNumbers();
                Timber.d("getCurrentPageNumbers=%s", (Object) currentPages);
                // The border marks every page currently on screen, for example both pages of a
                // spread, while the scroll below targets only the single current page.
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
                // mIsReflow is only set to true here, and a fixed-layout book leaves it unchanged.
                mIsReflow = true;
            }

            // When the plan-switch dialog is shown, nothing else runs. Menus and title are already
            // hidden at this point.
            if (CustomConfig
                    .showDialogWithPlanSwitch(
                            ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                            "bookmark")) {
                Timber.d("button_fragment_viewer_3 not login.");
                return false;
            }

            PlanSwitch bookmarksSwitch =
                    BehaviorManager.getPlanSwitchWithKey("bookmark");
            // The checks run in order: switch OFF, then preview content, then the bookmark list
            // itself. Only the last one opens an overlay and stops the reading log.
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

            // Magazines and mooks keep their vertical-reading setting under a different key from
            // manga. The tap toggles the stored value: false becomes true and selects SCROLL; true
            // becomes false and uses the stored horizontal animation, defaulting to the
            // Vertical.SLIDE ordinal.
            ConfigurationKey checkKey = isMagazineMook() ? ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK : ConfigurationKey.MANGA_VERTICAL_READING_CHECK;
            boolean verticalFlip = !(Configuration.get(checkKey, false));
            int animation = PageAnimation.Vertical.SCROLL.ordinal();
            if (!verticalFlip) {
                animation = Configuration.get(
                        ConfigurationKey.PAGE_ANIMATION_HORIZONTAL,
                        PageAnimation.Vertical.SLIDE.ordinal());
            }
            // The new animation is applied before the toggled value is stored. The last argument
            // is true only for reflow books.
            mBinding.bookPageView.resetPageAnimation(animation, verticalFlip, mEpubType == ServiceManager.EpubType.REFLOW);

            Configuration.put(checkKey, verticalFlip);
            // The vertical animation is reset to SCROLL on every toggle, in either direction.
            Configuration.put(ConfigurationKey.PAGE_ANIMATION_VERTICAL,
                    PageAnimation.Vertical.SCROLL.ordinal());

            // Scales are recomputed after the animation change.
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
     * Shows the text search view and opens the soft keyboard. setFocus must run first, because
     * showSoftInput targets whatever view currently has focus.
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
     * Builds the reflow contents fragment from the "toc" navigation list. Hidden items are
     * skipped. captionList and uriList stay parallel, so index i in one matches index i in the
     * other.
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
            if (!item.isHidden()) {
                captionList.add(item.getCaption());
                // A null item uri is stored as "" so both lists keep the same length.
                uriList.add(item.getUri() != null ? item.getUri().toString() : "");
            }
        }
        // uri must be non-null here, since toString is called on it.
        mViewerContentsFragment = ViewerContentsFragment.newInstance(
                mProduct, mStorageType, uri.toString(), captionList,
                uriList, mEpubType.getValue());
    }


    /**
     * Adds the contents fragment and stops the reading log. Does nothing while no fragment has
     * been built.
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
        // The catch also covers a view id that is not in the current layout, where findViewById
        // returns null and setEnabled throws.
        try {
            final View view = findViewById(viewId);
            view.setEnabled(false);
            // The button is re-enabled on the main looper after 1000 ms.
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
        // Taken as the top inset of the window's visible display frame.
        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }
    /**
     * Jumps to pageOrder unless clipping is in progress.
     */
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
        if ((uri != null) || !mIsClipping) {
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
        // With content.info, the tapped number is matched against each spine's mSpineIdex, and the
        // map key is the page order as a string. Without it, the number is matched against mPageNo
        // in mPageOrderInfoMap. In both cases the first match in iteration order wins.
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
                        // A non-numeric key ends the whole search with false; the remaining keys
                        // are not tried.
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
            // mPageNo is compared as a 12-digit zero-padded string, for example "25" becomes
            // "000000000025". Numbers of 12 digits or more are compared unchanged.
            if (pageNumberLength < 12) {
                StringBuilder sb = new StringBuilder(pageNumber);
                for (int i = 0; i < (12 - pageNumberLength); i++) {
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
        return false;
    }

    @Override
    public boolean onExternalLinkTapped(String url, String browserType) {
        Timber.v("Start onExternalLinkTapped(url=%s, browserType=%s).", url, browserType);

        // While clipping or if url is blank, do nothing.
        if (StringUtility.isNullOrEmpty(url) || mIsClipping) {
            return false;
        }

        // The tap is logged before any browser is opened.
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
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean onCustomUrlSchemeTapped(final DMagazineUrlScheme dMagazineUrlScheme) {
        Timber.v("Start onCustomUrlSchemeTapped(dMagazineUrlScheme=%s).", dMagazineUrlScheme);

        // While clipping or if dMagazineUrlScheme is null, do nothing.
        if ((dMagazineUrlScheme == null) || mIsClipping) {
            return false;
        }

        String action = dMagazineUrlScheme.getAction();
        final String browserUrl = dMagazineUrlScheme.getParam("url");
        final String browserType = dMagazineUrlScheme.getParam("bt");
        String paramCall = dMagazineUrlScheme.getParamCall();

        // The interrupt mode is set from the call parameter for every action, including those that
        // end in the BrowsableActivity relaunch below.
        InterruptMode.setValueWithErrorCheck(
                paramCall,
                InterruptMode.LaunchType.URL_SCHEME);

        // "browser" without a url falls through to the relaunch. With a url, true is returned at
        // once. The browser opens later on the UI thread, and only if this activity is still
        // resumed at that point.
        if ("browser".equals(action) && (browserUrl != null)) {
            this.runOnUiThread(() -> {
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
            // An empty or null sno is replaced by "000".
            final Product product = BehaviorManager
                    .getProductForOpenContent(pid, p2d, cid, aid,
                            StringUtility.isNullOrEmpty(sno)
                                    ? "000"
                                    : sno);

            if (product != null) {
                Timber.d("Open Viewer: product=%s", product);

                // On the free plan, a link to the same product jumps within this viewer instead of
                // reopening it. mProduct must be non-null here.
                if (mIsFreePlan && TextUtils.equals(product.getProductId(),
                        mProduct.getProductId())) {
                    changePage(product);
                } else {
                    ServiceManager serviceManager = ServiceManager.getInstance();
                    // When not logged in, the content opens with preview set to true and this
                    // viewer always finishes. When logged in, preview comes from the "preview"
                    // parameter being "1", and the viewer stays open only if it is on the free
                    // plan and the callback reports nothing inserted.
                    if (serviceManager.isNotLoggedIn(AccountType.MAIN)) {
                        ViewerManager.openContent(product, "00_000000", this, true,
                                inserted -> finishActivity());
                    } else {
                        boolean preview = "1".equals(dMagazineUrlScheme.getParam("preview"));
                        ViewerManager.openContent(product, "00_000000", this, preview,
                                inserted -> {
                                    if (!mIsFreePlan || inserted) {
                                        finishActivity();
                                    }
                                });
                    }
                }
                // A null product falls through to the relaunch below.
                return true;
            }
        } else if ("launch".equals(action)) {
            Timber.d("Open launch:");
            // "launch" only sets the restart flag, then falls through to the relaunch.
            Configuration.put(ConfigurationKey.IS_RESTART_VIEWER_TO_TOP, true);
        }

        // Mark the viewer as closed by the user.
        mClosedByUser = true;

        // Launch BrowsableActivity with the scheme URL.
        Intent intent = new Intent(ViewerActivity.this, BrowsableActivity.class);
        intent.setData(Uri.parse(dMagazineUrlScheme.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return true;
    }

    /**
     * True only when both the menu and the title fragment exist.
     */
    private boolean isTitleAndMenuExists() {
        return mViewerMenuFragment != null && mViewerTitleFragment != null;
    }
    /**
     * Class of clickable information
     */
    static class ClickableInfo {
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
}
