package com.ixvano.dmagazine.viewer;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import androidx.fragment.app.FragmentTransaction;
import com.talbeza.bookreader.container.PageProgressionDirection;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialDetailKey;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import java.util.List;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * Hosts the page viewer and the fragments around it (title, menu, scalers, bottom sheet), and
 * routes touch gestures and active tutorial layout callbacks to them.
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
        ContentEventListener,
        AppLockEventListener {
    /**
     * While true, the bottom sheet is neither shown nor hidden by the menu toggles.
     */
    boolean mIsClipping = false;

    private boolean mIsStartingFragmentShown = false;

    /**
     * Created on first use on the main looper and reserved for the menu auto-hide task, so
     * clearing all its callbacks cancels only that task.
     */
    private Handler mMenuHandler;
    private Handler mTitleHandler;

    ActivityViewerBinding mBinding;

    /**
     * bottomSheet 進行状態
     */
    public BottomSheetBehavior<ViewGroup> mBottomSheetBehavior;

    /**
     * Pending bottom sheet tasks are cleared whenever the sheet is collapsed by the menu or
     * hidden.
     */
    private final Handler mBottomSheetHandler = new Handler(Looper.getMainLooper());

    /** Scaler表示 */
    private ViewerScalerFragment mViewerScalerFragment;
    private ViewerLeftScalerFragment mViewerLeftScalerFragment;
    /**
     * Set by a long press that opens a scaler, and cleared on action up; while set, scroll events
     * drive the zoom instead of the page.
     */
    private boolean mIsScaling = false;

    /**
     * Zoom progress from 0 to 100, where 0 is the maximum scale and 100 is a scale of 1.
     */
    private float _scaleProgress = 0;
    /**
     * Touch point of the long press that started scaling; every later drag is measured from here,
     * not from the previous event.
     */
    private PointF _scalePoint = new PointF();
    /**
     * Progress change per pixel of vertical drag: a drag of 200 px down adds 20.
     */
    private float _scaleAddSize = 0.1f;

    /**
     * Once set, menuOff and titleOff return without touching fragments.
     */
    private boolean mIsDestroyed = false;

    private ViewerContentsFragment mViewerContentsFragment;

    /** メニュー */
    private ViewerMenuFragment mViewerMenuFragment;
    /** タイトル */
    private ViewerTitleFragment mViewerTitleFragment;

    /**
     * アクティブチュートリアルのキー一覧
     */
    private List<ActiveTutorialDetailKey> mActiveTutorialKeyList;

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
        // Returns true only when the gesture was handled here; unknown event codes are logged and
        // return false.
        boolean result = false;
        switch (touchEvent) {
            case 1: // クリック
                Timber.d("TOUCH_EVENT_CLICK");
                // Returns without consuming the click, so the event is not treated as handled
                // while this window is open.
                if (mViewerContentsFragment != null) {
                    // MTupウィンドウ表示中はなにもしない
                    return false;
                }
                // While the campaign sheet is open, a click only collapses it and leaves the menu
                // and scalers as they are.
                if (isShownBottomSheetIntroduction()) {
                    // ボトムシート(キャンペーン)フラグメントが開いているので閉じる
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (mViewerMenuFragment != null) {
                    if (mViewerMenuFragment.isHidden()) {
                        if (mBinding.thumbnailView.getVisibility() == View.VISIBLE) {
                            // サムネイルが表示中
                            resetThumbnailView();
                            // The menu is shown before storeLastPageInfo records the return
                            // position, in the same order as the scaler-free branch below.
                            menuAndBottomSheetAndTitleOn();
                            // 戻り位置を記録
                            storeLastPageInfo();
                        } else {
                            // An open scaler takes priority: the click closes it instead of
                            // showing the menu.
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
            // A fling is consumed only while the thumbnail strip is visible; otherwise it passes
            // through for paging.
            case 7: // フリック
                Timber.d("TOUCH_EVENT_FLING");
                if (mBinding.thumbnailView.getVisibility() == View.VISIBLE) {
                    resetThumbnailView();
                    menuAndBottomSheetAndTitleOn();
                    result = true;
                    break;
                }
                break;
            case 9: // アクションアップ
                Timber.d("TOUCH_EVENT_ACTION_UP: mIsScaling=%b", mIsScaling);
                if (mIsScaling) {
                    // Same formula as scrolling, so the zoom applied on release matches the last
                    // drag position, clamped to 0..100.
                    float newProgress = _scaleProgress
                            + (y - _scalePoint.y) * _scaleAddSize;
                    if (newProgress < 0) {
                        newProgress = 0.0f;
                    } else if (newProgress > 100) {
                        newProgress = 100.0f;
                    }
                    onProgressMoved(newProgress);
                    // Cleared before onTouchedUp so that any code it triggers already sees scaling
                    // as ended.
                    mIsScaling = false;
                    onTouchedUp();
                    result = true;
                }
                break;
            case 2: // 長押し
                Timber.d("TOUCH_EVENT_LONG_CLICK: mIsScaling=%b", mIsScaling);
                // Scaling by long press is phone-only, and a second long press while already
                // scaling does not start a new one.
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
                        // Portrait hit zone is 1.5 marks plus 10 dp: 82 * 1.5 + 30 = 153 px at a
                        // density of 3. In landscape it is 2 marks (194 px). Any other orientation
                        // leaves only the 10 dp.
                        scalerStartValue = 1.5f;
                    } else if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                        scalerStartValue = 2f;
                    }
                    // 開始サイズ
                    float selectWidth = memWidth * scalerStartValue + twoPx;
                    // 左Scaler
                    if (x < selectWidth) {
                        // The scaler is centred vertically, so with 1000 and 820 the press must
                        // fall strictly between y = 90 and y = 910.
                        float topY = (pageHeight - fragmentHeight) / 2;
                        if (y > topY && y < pageHeight - topY) {
                            // Mode 2 opens the left scaler, and only if the right one is hidden,
                            // so the two are never opened together here.
                            if (mViewerScalerFragment.isHidden()) {
                                mode = 2;
                            }
                        }
                    }
                    // 右Scaler
                    if (mode == 0) {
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
                        // Maps scale to progress on a log scale: with maxScale 4 and scale 2 the
                        // ratio is 0.5, giving progress 50; a scale of 1 gives 100 and maxScale
                        // gives 0.
                        double loga = Math.log10(scale) / Math.log10(maxScale);
                        _scaleProgress = 100 - (float) loga * 100;
                        scalerOn(mode);
                    }
                }
                // MTupウィンドウ表示中はなにもしない
                if (mViewerContentsFragment == null && isTitleAndMenuExists()) {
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
                // True both when a scaler has just opened and when scaling was already in
                // progress.
                result = mIsScaling;
                Timber.d("#TOUCH_EVENT_LONG_CLICK# end");
                break;

            case 8: // スクロール
                // Progress is recomputed from the long-press baseline on every scroll, so
                // intermediate updates don't accumulate.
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
        // Safe to call before the binding exists; reports false then.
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
        // The bookmark list key depends on the app type: R04-1 for the magazine app, otherwise
        // R01-3.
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
        // Each step checks its own guards, so during an active tutorial or clipping some parts may
        // stay visible.
        menuAndTitleOff();
        bottomSheetOff(true);
    }

    // タイトルとメニューOFF
    private void menuAndTitleOff() {
        Timber.d("start.");
        if (mViewerMenuFragment != null && !mViewerMenuFragment.isHidden()) {
            menuOff(true);
        }
        if (mViewerTitleFragment != null && !mViewerTitleFragment.isHidden()) {
            titleOff(true);
        }
    }

    /**
     * Shows title, menu and collapsed bottom sheet, and restarts the 4.5 s auto-hide timers for
     * title and menu.
     */
    void menuAndBottomSheetAndTitleOn() {
        Timber.d("start menuAndBottomSheetAndTitleOn()");
        FragmentTransaction ft;

        // Nothing is shown while another fragment is over the viewer, before binding, or while the
        // starting screen is up.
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
        if (viewerTitleFragment != null && viewerTitleFragment.getView() != null) {
            mViewerTitleFragment.redrawFavoriteButton();
            updateTitlePageNo(mBinding.bookPageView.getCurrentPageNumber(), false);

            requestRedrawBookmarkButton();

            // Fades in only when hidden, so repeated calls refresh the content without restarting
            // the animation.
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
        // Allows committing after the activity state has been saved instead of throwing; the shown
        // state may then be lost on restore.
        ft.commitAllowingStateLoss();

        // オーバーフローメニュー表示
        supportInvalidateOptionsMenu();

        // 指定時間経過後にメニューとボトムシートを非表示にするタイマータスク
        if (mViewerMenuFragment != null) {
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    menuAndBottomSheetOff(true);
                }
            };
            // Cancelling before posting means each call pushes the hide back to 4.5 s after the
            // latest show.
            if (mMenuHandler != null) {
                // 既存の非表示タイマーをキャンセル
                mMenuHandler.removeCallbacksAndMessages(null);
            } else {
                mMenuHandler = new Handler(Looper.getMainLooper());
            }
            mMenuHandler.postDelayed(myRunnable, 4500); // milli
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
            mTitleHandler.postDelayed(myRunnable, 4500); // milli
        }

        // While clipping, the bottom sheet is left untouched.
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
            // Drops any pending bottom sheet task so it cannot act on the sheet that was just
            // collapsed.
            mBottomSheetHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns false, so the activity never consumes touches itself; gestures arrive via
        // onScreenTouched.
        event.getAction();
        return false;
    }

    // CDBのページ進行方向が左から右かの真偽値取得
    private boolean isPageDirectionRightFromCdb() {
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
        // The vertical reading setting overrides the page direction and always yields top to
        // bottom.
        if (Configuration.isVerticalReadingCheck(isMagazineMook())) {
            return PageProgressionDirection.TOP_TO_BOTTOM;
        }
        return isPageDirectionRight() ? PageProgressionDirection.LEFT_TO_RIGHT : PageProgressionDirection.RIGHT_TO_LEFT;
    }

    private void bottomSheetOff(boolean fade) {
        Timber.d("start");
        // Hiding is suppressed while an active tutorial is showing, so the auto-hide timers cannot
        // hide its targets.
        if (isNoActiveTutorial() == false) {
            Timber.v("Active tutorial showing.");
            return;
        }

        if (mIsClipping) {
            Timber.v("This is clipping.");
            return;
        }

        // Collapses to STATE_HIDDEN before setting GONE; a sheet that is already not visible is
        // left as is.
        if (mBinding != null && mBinding.bottomSheet.getVisibility() == View.VISIBLE) {
            if (fade) {
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(500); // milli
                mBinding.bottomSheet.startAnimation(fadeOut);
            }

            // ボトムシートを閉じる
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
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
        if (isNoActiveTutorial() == false) {
            Timber.v("Active tutorial showing.");
            return;
        }

        if (mIsDestroyed) {
            Timber.d("mIsDestroyed is true.");
            return;
        }

        if (mViewerMenuFragment != null) {
            // An already hidden menu returns early, skipping the options menu refresh and timer
            // cancellation.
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
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mViewerMenuFragment).commitAllowingStateLoss();

            // オーバーフローメニュー非表示
            supportInvalidateOptionsMenu();

            // The menu is hidden now, so a pending auto-hide is no longer needed.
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
            // An already hidden title returns early, skipping the options menu refresh and timer
            // cancellation.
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

    private void scalerOn(int mode) {
        // Both scalers must exist even though only one is shown.
        if (mViewerScalerFragment == null || mViewerLeftScalerFragment == null) {
            return;
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(500); // milli
        // Mode 1 is the right scaler and mode 2 the left; any other value shows nothing.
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

}
