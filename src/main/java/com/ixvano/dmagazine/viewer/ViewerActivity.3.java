package com.ixvano.dmagazine.viewer;
import android.app.Service;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.ResultCallback;
import com.talbeza.bookreader.SearchResult;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialDetailKey;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.top.TopViewRelation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import jp.ixrivo.app.common.bookmark.BookmarkInfo;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.favorite.FavoriteCompletionDialogFragment;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * This class receives callbacks from the viewer's fragments and views. It applies them to the book
 * page view, the title, the menus and the stored favorites and bookmarks.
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
        ViewerBookmarkFragment.ViewerBookmarkCallbacks,
        MagazineIntroductionFragment.OnFragmentInteractionListener,
        BwPageView.BwPageViewCallbacks,
        ViewerStartingFragment.Listener,
        ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
        ContentEventListener, AppLockEventListener {

    ActivityViewerBinding mBinding;
    ServiceManager.EpubType mEpubType;
    Product mProduct = null;

    /* 設定メニュー内パラメータ（Activity側でも保持） */
    private int mBrightnessProgress = 50;
    /**
     * 50 is also the value restored by onPageTapAreaInitButtonSelected.
     */
    private int mPageTapAreaProgress = 50;
    private Point mLeftPageTapArea;
    private Point mRightPageTapArea;

    private ViewerSettingMenuFragment mViewerSettingMenuFragment;
    private ViewerTitleFragment mViewerTitleFragment;

    /**
     * mIsStartSearch and mPreviousSearchText together decide whether a search session can be
     * continued.
     */
    private boolean mIsStartSearch;
    private String mPreviousSearchText;

    private boolean mIsReflow = false;
    private boolean mIsFreePlan = false;

    /**
     * While this is null, the prepared-button callbacks do not touch the tutorial latch.
     */
    private List<ActiveTutorialDetailKey> mActiveTutorialKeyList;

    @Override
    public void onFavoriteChecked(CompoundButton v, final boolean isChecked) {
        // When the plan-switch dialog is shown, this returns without reverting the checkbox or
        // syncing the introduction favorite button.
        if (CustomConfig.showDialogWithPlanSwitch(this, "favorite")) {
            return;
        }

        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct);
        if (TextUtils.isEmpty(seriesTagId)) {
            // An empty series tag with no metadata ever fetched is reported as 0606 with MIDDLE
            // priority. Any other empty tag is reported as 0603 with HIGH priority.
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
                // -1 means there is no limit. Otherwise registering is refused once the count
                // reaches the maximum, for example at 30 of 30.
                if ((maxNumOfFavorite != -1) && (favoriteCount >= maxNumOfFavorite)) {
                    v.setChecked(false);
                    CommonDialogBuilder.instance(ViewerActivity.this)
                            .setMessage(jp.ixrivo.app.R.string.over_favite_register_dialog_message)
                            .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, which) ->
                                    ViewerActivity.this.onFavoriteDialogClosed())
                            .setCancelable(false)
                            .show();
                } else {
                    // A series already registered with HideManager cannot also become a favorite,
                    // so the checkbox is switched back after the dialog is shown.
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
                                            // The completion dialog is shown only for sub
                                            // products. The menus and title are hidden while it is
                                            // up and restored in onDismiss.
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
                                            // Because the add finishes asynchronously, this revert
                                            // happens after the method has already synced the
                                            // introduction button.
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
                if (!FavoriteManager.deleteData(seriesTagId)) {
                    // A failed delete leaves the favorite stored, so the checkbox is put back to
                    // checked.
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

    @Override
    public void onFavoriteRedraw(boolean isChecked) {
        mBinding.magazineIntroductionFavorite.setChecked(isChecked);
    }

    @Override
    public void onFavoriteVisibility(int visibility) {
        mBinding.magazineIntroductionFavorite.setVisibility(visibility);
    }

    /**
     * All favorite dialogs end here. The free-plan timer is corrected only on the free plan.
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

        final String idString = mProduct.getProductId();
        final int contentType = mProduct.getContentType().toInt();
        final String segmentNo = mProduct.getSegmentNo();

        Timber.d("onBookmarkChecked !ServiceManager.EpubType.REFLOW");
        mBinding.bookPageView.requestAcsBookmark(new ResultCallback<Uri>() {
            @Override
            public void accept(Uri uri) {
                Timber.d("onBookmarkChecked : requestAcsBookmark uri=%s", uri);
                // The result arrives asynchronously. Nothing is saved when no location is returned
                // or the binding has gone.
                if (uri != null && mBinding != null) {
                    String defaultName = ViewerActivity.this.getResources().
                            getString(jp.ixrivo.app.R.string.bookmark_name_default);
                    int totalPage = mBinding.bookPageView.getTotalPageCount();
                    int currentPage = mBinding.bookPageView.getCurrentPageNumber();
                    Timber.d("onBookmarkChecked currentPage=%d, totalPage=%d", currentPage, totalPage);
                    // This truncates to a whole percent: page 37 of 120 gives 30.83, stored as
                    // "30" plus the percent suffix. A total of zero does not throw, because float
                    // division gives Infinity or NaN, which the cast turns into Integer.MAX_VALUE
                    // or 0.
                    String reflowCurrentPercentageString = (int) (currentPage / (float) totalPage * 100) +
                            ViewerActivity.this.getResources().getString(jp.ixrivo.app.R.string.bookmark_percent);
                    Timber.d("onBookmarkChecked reflowCurrentPercentageString=%s", reflowCurrentPercentageString);
                    String bookmarkInfoString;
                    // Reflow bookmarks are labelled by percentage, and fixed layouts by page
                    // number. Both labels use the "<position>,<default name>" form.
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
                    // Deleting uses the location details stored for every bookmark already saved
                    // on this page, so each one is removed. If none is found, it falls back to one
                    // entry built from the location just requested.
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
                                        // The UI checkbox was toggled before storage finished, so
                                        // on failure the title button is redrawn from the stored
                                        // state for this page.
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

    @Override
    public void onCloseButtonPrepared() {
        // The prepared button counts toward the tutorial latch only when the active tutorial list
        // contains this app type's key. A null list means no tutorial is running.
        final ActiveTutorialDetailKey key = ServiceManager.getInstance().isAppTypeMagazine()
                ? ActiveTutorialDetailKey.R03_2 : ActiveTutorialDetailKey.R00_2;
        if (mActiveTutorialKeyList != null && mActiveTutorialKeyList.contains(key)) {
            Timber.d("ActiveTutorial R03_2 or R00-2: Close button prepared.");
            updateActiveTutorialPrepareLatch();
        }
    }

    @Override
    public void onBookmarkButtonPrepared() {
        final ActiveTutorialDetailKey key = ServiceManager.getInstance().isAppTypeMagazine()
                ? ActiveTutorialDetailKey.R04_1 : ActiveTutorialDetailKey.R01_2;
        if (mActiveTutorialKeyList != null && mActiveTutorialKeyList.contains(key)) {
            Timber.d("ActiveTutorial R04_1 or R01-2: Bookmark button prepared.");
            updateActiveTutorialPrepareLatch();
        }
    }

    @Override
    public void onFreePlanTimerButtonPrepared() {
        // The free-plan timer step exists only for the magazine app type.
        if (mActiveTutorialKeyList != null && ServiceManager.getInstance().isAppTypeMagazine()
                && mActiveTutorialKeyList.contains(ActiveTutorialDetailKey.R05_1)) {
            Timber.d("ActiveTutorial R05-1: Free Plan timer.");
            updateActiveTutorialPrepareLatch();
        }
    }

    @Override
    public void onSettingMenuBrightnessProgressMoved(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Values under 0.02 are raised to 0.02, so the slider's low end never blacks out the
        // window. For example, 0.0 becomes 0.02, while 0.5 stays unchanged.
        layoutParams.screenBrightness = brightness < 0.02 ? 0.02f : brightness;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onSettingMenuBrightnessProgressStoped(int brightness) {
        mBrightnessProgress = brightness;
    }

    @Override
    public void onSettingMenuBrightnessCheckBoxChecked(boolean isChecked) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // This always returns to the system brightness, whether isChecked is true or false.
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onSettingMenuPageTapAreaProgressStoped(int progress, Point leftTapArea, Point rightTapArea) {
        Timber.d("start.");
        // These values are kept on the activity as well as in the menu, so they can be reapplied
        // to the book page view.
        mPageTapAreaProgress = progress;
        mLeftPageTapArea = leftTapArea;
        mRightPageTapArea = rightTapArea;

        mBinding.bookPageView.setPageTapArea(progress, mLeftPageTapArea, mRightPageTapArea);
    }

    @Override
    public void onCloseButtonSelected() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("ViewerSettingMenu");
        if (fragment != null) {
            // Removal is allowed after state is saved, so closing still works late in the
            // lifecycle. The reference is dropped in either case.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mViewerSettingMenuFragment = null;

        // Reading is logged as restarted once the menu is gone.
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
        hideSoftKeyboard();
        mBinding.bookPageView.endSearch();
        mBinding.viewerTextSearchView.setVisibility(View.GONE);
        mBinding.viewerTextSearchView.clearSearchText();
        // Clearing the flag forces the next query to call startSearch again, even if the text is
        // unchanged.
        mIsStartSearch = false;
    }

    @Override
    public void onNextSearchButtonSelected(final String searchText) {
        Timber.d("start.");
        if (!StringUtility.isNullOrEmpty(searchText)) {
            // Null or empty text does nothing. startSearchText must run first so the session
            // exists before the cursor moves.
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

    private void startSearchText(final String searchText) {
        Timber.d("start.");
        hideSoftKeyboard();

        //同じテキストが 入力されて検索を再開するとき、searchPrevious(), searchNext() を呼んで OK
        //違うテキストが入力された時は、一度 endSearch()を呼ぶ
        if (!TextUtils.equals(searchText, mPreviousSearchText)) {
            // A different query ends the running search. The same query keeps the session, so next
            // and previous continue from the current hit.
            mIsStartSearch = false;
            mBinding.bookPageView.endSearch();
        }

        // Only a fresh search shows the loading indicator. The search starts at the current page
        // with no options.
        if (!mIsStartSearch) {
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
        // The keyboard is hidden only when it looks open and some view holds focus, because that
        // view's window token is needed.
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
        View parentView = findViewById(android.R.id.content);
        parentView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = parentView.getRootView().getHeight();
        int keyboardHeight = screenHeight - rect.bottom;
        // The keyboard counts as open when the part of the root view hidden below the visible
        // frame is over 15% of its height. For example, a root of 2000 with rect.bottom 1400 hides
        // 600, which is over 300, so it is open.
        if (keyboardHeight > screenHeight * 0.15) {
            isOpened = true;
        }
        return isOpened;
    }

    private void onClickClose() {
        backPressed();
    }

    @Override
    public void onPageTapAreaInitButtonSelected() {
        mPageTapAreaProgress = 50;
        Point displaySize = DeviceUtility.getDisplaySize();
        // The default progress is 50, the same as the field's initial value. With 50, adjustX =
        // 50/130 ≈ 0.385 and adjustY = 50/100 × 0.3 + 0.7 = 0.85. On a 1080×1920 display each area
        // becomes x = 540 × 0.385 ≈ 207 and y = 1344 × 0.85 ≈ 1142.
        float adjustX = (float) mPageTapAreaProgress / 130 * 1;
        float adjustY = (float) mPageTapAreaProgress / 100 * 0.3f + 0.7f;
        Point leftPoint = new Point();
        Point rightPoint = new Point();

        // Left and right areas get identical sizes; only their placement in the book page view
        // tells them apart.
        Point exp[] = {leftPoint, rightPoint};
        exp[0].x = (int) (displaySize.x / 2f * adjustX);
        exp[0].y = (int) (displaySize.y / 10f * 7 * adjustY);
        exp[1].x = (int) (displaySize.x / 2f * adjustX);
        exp[1].y = (int) (displaySize.y / 10f * 7 * adjustY);

        mLeftPageTapArea = exp[0];
        mRightPageTapArea = exp[1];

        mBinding.bookPageView.setPageTapArea(mPageTapAreaProgress, mLeftPageTapArea, mRightPageTapArea);
        // This needs the setting menu fragment to be set, because it is dereferenced without a
        // check and onCloseButtonSelected sets it to null.
        mViewerSettingMenuFragment.setPageTapAreaProgress(mPageTapAreaProgress);
    }

    @Override
    public void onHowToButtonSelected() {
        // サイドメニューのアクション
        TopViewRelation.openSideMenu(21248, this);
    }

}
