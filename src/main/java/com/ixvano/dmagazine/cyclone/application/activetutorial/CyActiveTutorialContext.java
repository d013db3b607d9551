/*
 * Holds the layout and progress state of one active tutorial and passes it to the tutorial view.
 * The placement methods take a highlight rectangle. When that rectangle would overlap a dialog
 * centred on screen, they move the dialog beside, above or below it, and may record a pending
 * vertical shift for the scene. In each frame the caller resets positions and then calls
 * updateDisplayedObject, which pushes the spotlight and dialog centre to the view and promotes the
 * pending shift to the current one. performPositionCorrection then applies the current shift to
 * the scene and footer. Shown-state storage, analytics and events go through the injected
 * repository, analytics and presenter.
 */
package com.ixvano.dmagazine.cyclone.application.activetutorial;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Footer.CyFooterView;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneView;
import com.ixvano.dmagazine.cyclone.application.analytics.CyAnalytics;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.List;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.util.ContextUtility;

public class CyActiveTutorialContext {
    private final CyNodeContext mNodeContext;
    private final CyActiveTutorialView mView;

    private final CyViewPresenter mViewPresenter;
    private final CyAnalytics mAnalytics;
    private final CyActiveTutorialStateRepository mStateRepository;

    /**
     * Shared empty rectangle used as the "no focus" value; mFocusRect is reset to this same
     * instance each time rather than to a new rectangle.
     */
    private final RectF mZeroRect;

    /**
     * Half the device screen size, e.g. 1080x1920 gives (540, 960); it is the default dialog
     * centre and the point every placement tests for overlap.
     */
    private PointF mScreenCenter;
    private boolean mIsAvailable;
    private boolean mIsInProgress;
    /**
     * mNextDialogY is the shift requested by the latest placement; mCurrentDialogY is the value
     * last promoted by updateDisplayedObject and the only one read by performPositionCorrection.
     */
    private float mCurrentDialogY;
    private float mNextDialogY;
    private RectF mFocusRect;
    /**
     * Stays at the screen centre unless a placement method detects an overlap with the highlight
     * rectangle.
     */
    private PointF mDialogCenter;

    public CyActiveTutorialContext(CyNodeContext nodeContext, CyViewPresenter viewPresenter, CyAnalytics analytics,
                                   CyActiveTutorialView view, CyActiveTutorialStateRepository repository) {
        mNodeContext = nodeContext;
        mViewPresenter = viewPresenter;
        mAnalytics = analytics;
        mView = view;
        mStateRepository = repository;

        mZeroRect = new RectF(0, 0, 0 ,0);

        mScreenCenter = new PointF(
                mNodeContext.mDeviceInfo._screenWidth * 0.5f, mNodeContext.mDeviceInfo._screenHeight * 0.5f
        );
        mIsAvailable = false;
        mIsInProgress = false;
        mCurrentDialogY = 0.f;
        mNextDialogY = 0.f;
        mFocusRect = mZeroRect;
        mDialogCenter = mScreenCenter;
    }

    /**
     * Getter
     */
    public boolean isInProgress() {
        return mIsInProgress;
    }

    /**
     * 事前準備をする
     */
    public void start() {
        // フラグON
        mIsInProgress = true;

        // 各種初期化
        setDefaultPosition();
    }

    /**
     * 終了処理
     */
    public void finish() {
        // フラグOFF
        mIsInProgress = false;

        // 各種撤去
        resetPosition();

        // イベント送信
        sendEvent(CyUIConfig.CyEventTutorialChange);
    }

    /**
     * Availableかどうか(対象が画面に存在しているかどうか)
     */
    public boolean isAvailable() {
        return mIsAvailable;
    }

    /**
     * Availableに変更する
     */
    public void changeToAvailable() {
        mIsAvailable = true;
    }

    /**
     * Availableを解除する
     */
    public void changeToUnavailable() {
        mIsAvailable = false;
    }

    /**
     * 各種位置を初期化する
     */
    public void resetPosition() {
        // Clears the pending shift and focus and puts the dialog back at screen centre. The facade
        // calls this at the start of every frame, so any shift or centre must be set again after
        // this call to last through the frame.
        mNextDialogY = 0.f;
        mFocusRect = mZeroRect;
        mDialogCenter = mScreenCenter;
    }

    /**
     * 各種位置をデフォルト値で初期化する
     */
    public void setDefaultPosition() {
        // Recomputes the centre from current device info; mDialogCenter is not touched here and
        // keeps the point it referenced until the next resetPosition.
        mScreenCenter = new PointF(mNodeContext.mDeviceInfo._screenWidth * 0.5f, mNodeContext.mDeviceInfo._screenHeight * 0.5f);
        mFocusRect = mZeroRect;
    }

    /**
     * Getter
     */

    public RectF getFocusRect() {
        return mFocusRect;
    }

    /**
     * Viewに保持させる表示オブジェクトを更新する
     */
    public boolean updateDisplayedObject(CyViewPresenter viewPresenter) {
        // ViewPresenter経由の最新情報に切り替え
        viewPresenter.checkPositionForType(0, 0f, 0f);

        // makeSpotlight's result seeds the redraw flag; the dialog-centre and shift checks below
        // can only turn it on, never off.
        boolean isRedraw = mView.makeSpotlight(mFocusRect);

        // ダイアログ中心座標の変更
        if (mDialogCenter != null) {
            // Pushes the centre only when the view's differs, so an unchanged layout does not
            // force a redraw.
            if (!mView.equalsDialogCenter(mDialogCenter)) {
                mView.setDialogCenter(mDialogCenter);
                isRedraw = true;
            }
        }

        // 遷移先頭座標の変更
        if (mNextDialogY != mCurrentDialogY) {
            // Promotes the pending shift. For example, a top-fixed placement that set mNextDialogY
            // to 80 makes mCurrentDialogY 80 and requests one redraw; later frames with the same
            // value request none.
            mCurrentDialogY = mNextDialogY;
            isRedraw = true;
        }

        return isRedraw;
    }

    /**
     * ダイアログ内テキスト(タイトル)を変更する
     */
    public void setDialogTitleText(String titleText) {
        mView.setDialogTitleText(titleText);
    }

    /**
     * ダイアログ内テキスト(説明文)を変更する
     */
    public void setDialogExplainText(String explainText) {
        mView.setDialogExplainText(explainText);
    }

    /**
     * ダイアログ内テキスト(ページ番号)を変更する
     */
    public void setDialogPageText(int currentPage, int maxPage) {
        mView.setDialogPageText(currentPage, maxPage);
    }

    /**
     * ダイアログを更新する
     */
    public void refreshDialog() {
        mView.refreshDialog();
    }

    /**
     * 移動位置を補正する
     */
    public void performPositionCorrection(CySceneView drawView, CyFooterView footerView, float footerHeight) {
        // 次遷移位置補正
        drawView.setTutorialPosition(mCurrentDialogY);

        // フッター補正
        if (mCurrentDialogY > 0) {
            // The footer viewport follows only a positive shift, which comes from the top-fixed
            // placement; negative shifts from the bottom-fixed placement leave the footer alone.
            footerView.setViewPortY(mCurrentDialogY + footerHeight);
        }
    }

    /**
     * 解析画面参照
     */
    public void sendScreenAnalytics(AnalyticsScreenName screenName) {
        mAnalytics.sendScreen(screenName);
    }

    /**
     * イベントを送信する
     */
    public void sendEvent(int eventId) {
        // Events are dropped silently when no presenter was injected.
        if (mViewPresenter == null) {
            return;
        }

        mViewPresenter.event(eventId, null);
    }

    public boolean isShown(CyActiveTutorialIdentifier identifier) {
        if (mStateRepository != null) {
            return mStateRepository.isShown(identifier);
        }
        // Without a repository every tutorial counts as already shown, so the facade never starts
        // a tutorial whose identifier is known.
        return true;
    }

    public List<CyActiveTutorialIdentifier> getSkipActiveTutorialIdentifiers(
            CyActiveTutorialTaskGroup currentGroup, boolean needsCheckSkipNextSequence
    ) {
        // Returns null rather than an empty list; the facade's saver treats both the same way.
        if (mViewPresenter == null) {
            return null;
        }

        final CySceneCanvas sceneCanvas = mViewPresenter.getSceneCanvas();
        // Skipping the next sequence needs the caller's request, a live scene canvas and that
        // canvas's consent; if any of the three is false, false is passed on.
        final boolean needsSkipNextSequence = needsCheckSkipNextSequence
                && (sceneCanvas != null)
                && sceneCanvas.canSkipTutorial();
        return currentGroup.getSkipActiveTutorialIdentifiers(sceneCanvas, needsSkipNextSequence);
    }

    public void saveActiveTutorialStatus(CyActiveTutorialIdentifier identifier) {
        if (mStateRepository == null) {
            return;
        }
        mStateRepository.saveShownStatus(identifier);
    }

    /**
     * チュートリアル用赤枠を設定する
     */
    public void setTutorialRedRectWithTopFix(RectF redRect) {
        // Places the dialog above the rectangle when it would overlap a centred dialog; the sums
        // treat redRect.bottom as a height added to top. Example: with _top 0, limit area 20, half
        // height 100, doubled border 10 and rect top 150, the default centre is 40 and the dialog
        // top is -60. Against a limit of 20 this gives diffY -80, so the rect top moves to 230,
        // the dialog centre to 120 and mNextDialogY becomes 80.
        PointF dialogCenter = mScreenCenter;
        if (mView.isCollisionDialog(redRect, dialogCenter)) {
            CyDeviceInfo deviceInfo = mNodeContext.mDeviceInfo;

            float centerX = dialogCenter.x;

            float limitAreaTop = deviceInfo._top + mView.getLimitArea();
            float defaultCenterY = redRect.top - mView.getBorderSizeDouble() - mView.getDialogHalfHeight();
            float diffY = defaultCenterY - mView.getDialogHalfHeight() - limitAreaTop;
            if (diffY < 0) {
                float fixedRedRectTop = redRect.top- diffY;
                float fixedDialogCenterY = defaultCenterY - diffY;
                float transitionDiff = diffY;

                // デバイスサイズ以降は呼ばない
                if (fixedRedRectTop + redRect.bottom > deviceInfo._top + deviceInfo._safeHeight) {
                    // Shrinks the shift by the amount the moved rectangle would pass the safe
                    // bottom. With safe bottom 1000 and height 800, 230+800 overshoots by 30, so
                    // transitionDiff goes from -80 to -50 and the rect top to 200; the dialog
                    // centre keeps the unclamped 120.
                    transitionDiff -= (deviceInfo._top + deviceInfo._safeHeight - (fixedRedRectTop + redRect.bottom));
                    fixedRedRectTop = redRect.top - transitionDiff;
                }

                RectF fixedRedRect = new RectF(redRect.left, fixedRedRectTop, redRect.right, redRect.bottom);
                // Stored negated, so a downward move of the content is a positive value for
                // updateDisplayedObject and the footer correction.
                mNextDialogY = -transitionDiff;
                redRect = fixedRedRect;
                dialogCenter = new PointF(centerX, fixedDialogCenterY);
            } else {
                dialogCenter = new PointF(centerX, defaultCenterY);
            }
            // The dialog centre changes only when an overlap was found; otherwise the previous
            // centre is kept.
            mDialogCenter = dialogCenter;
        }

        // The focus rectangle is replaced in every case, shifted or not.
        mFocusRect = redRect;
    }

    /**
     * 下固定のステップ枠を設定する
     */
    public void setTutorialRedRectWithBottomFix(RectF redRect) {
        // Mirror of the top-fixed case, with the dialog placed below the rectangle. Example: with
        // _top 0, safe height 1000, limit 20, half height 100, border 10, rect top 700 and height
        // 150, the centre is 960 and the dialog bottom is 1060. That passes the 980 limit by 80,
        // so the rect top becomes 620, the centre 880 and mNextDialogY -80.
        PointF dialogCenter = mScreenCenter;
        if (mView.isCollisionDialog(redRect, dialogCenter)) {
            CyDeviceInfo deviceInfo = mNodeContext.mDeviceInfo;

            float centerX = dialogCenter.x;

            float defaultCenterY = redRect.top + redRect.bottom + mView.getBorderSizeDouble() + mView.getDialogHalfHeight();
            float limitAreaBottom = (deviceInfo._top + deviceInfo._safeHeight) - mView.getLimitArea();
            float diffY = defaultCenterY + mView.getDialogHalfHeight() - limitAreaBottom;
            if (diffY > 0) {
                float fixedRedRectTop = redRect.top - diffY;
                float fixedDialogCenterY = defaultCenterY - diffY;
                float transitionDiff = diffY;

                // デバイスサイズ以降は呼ばない
                if (fixedRedRectTop < deviceInfo._top) {
                    // Stops the moved rectangle top from going above the device top; e.g. with top
                    // 0 and a moved top of -30, the shift drops by 30.
                    transitionDiff -= deviceInfo._top - fixedRedRectTop;
                    fixedRedRectTop = redRect.top - transitionDiff;
                }

                RectF fixedRedRect = new RectF(redRect.left, fixedRedRectTop, redRect.right, redRect.bottom);
                mNextDialogY = -transitionDiff;
                redRect = fixedRedRect;
                dialogCenter = new PointF(centerX, fixedDialogCenterY);
            } else {
                dialogCenter = new PointF(centerX, defaultCenterY);
            }
            mDialogCenter = dialogCenter;
        }

        mFocusRect = redRect;
    }

    /**
     * 右上へ表示する
     */
    public void setTutorialRedRectWithTopRight(RectF redRect) {
        PointF dialogCenter = mScreenCenter;

        // Focus is set before the overlap test; if the top-fixed fallback runs, it assigns focus
        // again, possibly shifted.
        mFocusRect = redRect;

        if (mView.isCollisionDialog(redRect, dialogCenter)) {
            CyDeviceInfo deviceInfo = mNodeContext.mDeviceInfo;

            // The candidate dialog centre X sits just right of the rectangle (left plus right as
            // width, plus border, plus half width); widthDiff > 0 means its right edge would cross
            // the safe right limit.
            float horizontalEndPos = redRect.left + redRect.right + mView.getBorderSizeDouble() + mView.getDialogHalfWidth();
            float limitAreaRight = (deviceInfo._left + deviceInfo._safeWidth) - mView.getLimitArea();
            float widthDiff = horizontalEndPos + mView.getDialogHalfWidth() - limitAreaRight;
            if (widthDiff > 0) {
                float limitAreaTop = deviceInfo._top + mView.getLimitArea();
                float defaultCenterY = redRect.top - mView.getBorderSizeDouble() - mView.getDialogHalfHeight();
                float heightDiff = defaultCenterY - mView.getDialogHalfHeight() - limitAreaTop;
                // The right side does not fit, so the dialog goes above; if above also passes the
                // top limit, the top-fixed placement takes over and shifts the scene.
                if (heightDiff < 0) {
                    setTutorialRedRectWithTopFix(redRect);
                } else {
                    mDialogCenter = new PointF(dialogCenter.x, defaultCenterY);
                }
            } else {
                // The right side fits, so the dialog sits right of the rectangle at screen-centre
                // height.
                mDialogCenter = new PointF(horizontalEndPos, dialogCenter.y);
            }
        }
    }

    /**
     * 右下へ表示する
     */
    public void setTutorialRedRectWithBottomRight(RectF redRect) {
        // Same right-then-other-side approach as the top-right case, but it falls back to below
        // and to the bottom-fixed placement when below passes the safe bottom.
        PointF dialogCenter = mScreenCenter;

        mFocusRect = redRect;

        if (mView.isCollisionDialog(redRect, dialogCenter)) {
            CyDeviceInfo deviceInfo = mNodeContext.mDeviceInfo;

            float horizontalEndPos = redRect.left + redRect.right + mView.getBorderSizeDouble() + mView.getDialogHalfWidth();
            float limitAreaRight = (deviceInfo._left + deviceInfo._safeWidth) - mView.getLimitArea();
            float widthDiff = horizontalEndPos + mView.getDialogHalfWidth() - limitAreaRight;
            if (widthDiff > 0) {
                float defaultCenterY = redRect.top + redRect.bottom + mView.getBorderSizeDouble() + mView.getDialogHalfHeight();
                float limitAreaBottom = (deviceInfo._top + deviceInfo._safeHeight) - mView.getLimitArea();
                float heightDiff = defaultCenterY + mView.getDialogHalfHeight() - limitAreaBottom;
                if (heightDiff > 0) {
                    setTutorialRedRectWithBottomFix(redRect);
                } else {
                    mDialogCenter = new PointF(dialogCenter.x, defaultCenterY);
                }
            } else {
                mDialogCenter = new PointF(horizontalEndPos, dialogCenter.y);
            }
        }
    }

    /**
     * 文言を取得する
     */
    public String getStringFromResource(int normalResId, int specialResId) {
        // Scene resource type 1 selects the special string; any other value selects the normal
        // one.
        return ContextUtility.getContext().getString(
                (mNodeContext.mLayoutStatus._sceneResourceType == 1) ?
                        specialResId : normalResId
        );
    }
}
