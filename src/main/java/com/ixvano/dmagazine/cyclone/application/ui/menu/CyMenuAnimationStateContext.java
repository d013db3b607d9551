/*
 * Runs the menu animation state machine. It builds one instance of each of the seven menu states,
 * keyed by the identifier each one reports. It routes frame updates, touches, refreshes and open
 * or close requests to whichever state is current. States call back into it to change state, to
 * push menu and content menu rates to the view presenter, to request drawing, to send menu events
 * and to hit-test the item menu. A pair of Y bounds on the drum is computed at construction and
 * again on every screen refresh.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyViewAnimation;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumColumnPosition;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.menu.implement.CyMenuAnimationStateClosingContentMenu;
import com.ixvano.dmagazine.cyclone.application.ui.menu.implement.CyMenuAnimationStateClosingMenu;
import com.ixvano.dmagazine.cyclone.application.ui.menu.implement.CyMenuAnimationStateIdle;
import com.ixvano.dmagazine.cyclone.application.ui.menu.implement.CyMenuAnimationStateOpenedContentMenu;
import com.ixvano.dmagazine.cyclone.application.ui.menu.implement.CyMenuAnimationStateOpenedMenu;
import com.ixvano.dmagazine.cyclone.application.ui.menu.implement.CyMenuAnimationStateOpeningContentMenu;
import com.ixvano.dmagazine.cyclone.application.ui.menu.implement.CyMenuAnimationStateOpeningMenu;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;

import java.util.HashMap;
import java.util.Map;

/**
 * メニューアニメーションステートマシーンのコンテキストクラス。
 */
public class CyMenuAnimationStateContext {
    //<editor-fold desc="field">
    /**
     * メニュー開閉率の判定範囲オフセット値。
     */
    private static final float MENU_RATE_OFFSET = 0.1f;

    /**
     * メニュー操作に必要な不活性時間
     */
    private static final double MENU_VALID_SECOND_OF_TOUCH_DOWN = 0.5;

    /**
     * メニュー操作の移動履歴サイズ。
     */
    private static final int MENU_DRAG_HISTORY_SIZE = 11;

    /**
     * ノードコンテキスト。
     */
    private final CyNodeContext mNodeContext;

    /**
     * ステートマシーンオブジェクト群。
     */
    private final Map<Number, CyMenuAnimationState> mStates;

    /**
     * ドラム上の範囲外判定に使うY座標の組（最小値、最大値）。
     */
    private CyFixedValuePair<Float, Float> mOutOfRangePair;

    /**
     * View Presenter
     */
    private final CyViewPresenter mViewPresenter;

    /**
     * 現在状態。
     */
    private CyMenuAnimationState mCurrentState;
    //</editor-fold>

    //<editor-fold desc="public override method">

    /**
     * コンストラクタ。
     *
     * @param cycloneController アプリケーションコントローラオブジェクト
     * @param nodeContext       ノードコンテキスト
     * @param viewPresenter     ビュープレゼンター
     */
    public CyMenuAnimationStateContext(
            CyApplicationViewController cycloneController,
            CyNodeContext nodeContext,
            CyViewPresenter viewPresenter) {
        mNodeContext = nodeContext;
        mViewPresenter = viewPresenter;

        // Keys are the boxed Integer identifiers from putTo, and changeState looks them up with a
        // boxed int. A key boxed as another Number type, such as Long, would not match.
        mStates = new HashMap<>();
        // The idle state gets the 0.5 second touch-down time already converted by the controller.
        // The opening and closing states get the 0.1 rate offset, and the opened states get the
        // drag history size of 11.
        putTo(mStates, new CyMenuAnimationStateIdle(cycloneController.convertFromSecondToAbsolute(MENU_VALID_SECOND_OF_TOUCH_DOWN)));
        putTo(mStates, new CyMenuAnimationStateOpeningMenu(MENU_RATE_OFFSET));
        putTo(mStates, new CyMenuAnimationStateOpenedMenu(MENU_DRAG_HISTORY_SIZE));
        putTo(mStates, new CyMenuAnimationStateClosingMenu(MENU_RATE_OFFSET));
        putTo(mStates, new CyMenuAnimationStateOpeningContentMenu(MENU_RATE_OFFSET));
        putTo(mStates, new CyMenuAnimationStateOpenedContentMenu(MENU_DRAG_HISTORY_SIZE));
        putTo(mStates, new CyMenuAnimationStateClosingContentMenu(MENU_RATE_OFFSET));

        // The drum bounds are set before the first state starts, so they are already available
        // from inside that state's start callback.
        updateOutOfRangeOnDrum();

        // mCurrentState is still null here, so changeState calls no end and just starts the idle
        // state.
        changeState(CyMenuAnimationStateMachine.STATE_IDLE);
    }

    /**
     * メニューが開いている状態か否かを取得する。
     *
     * @return true:開いている
     */
    public boolean isOpenedMenu() {
        // Like the other query methods, this reads the current state with no null check; it relies
        // on the constructor having found a state for STATE_IDLE.
        return mCurrentState.isOpenedMenu();
    }

    /**
     * メニューが閉じている状態か否かを取得する。
     *
     * @return true:閉じている
     */
    public boolean isClosedMenu() {
        return mCurrentState.isClosedMenu();
    }

    /**
     * コンテンツメニューが開いている状態か否かを取得する。
     *
     * @return true:開いている
     */
    public boolean isOpenedContentMenu() {
        return mCurrentState.isOpenedContentMenu();
    }

    /**
     * コンテンツメニューが閉じている状態か否かを取得する。
     *
     * @return true:閉じている
     */
    public boolean isClosedContentMenu() {
        return mCurrentState.isClosedContentMenu();
    }

    /**
     * メニュー開閉率を取得する。
     * 0.0(閉じている) ～ 1.0(開いている)
     *
     * @return メニュー開閉率
     */
    public float getMenuRate() {
        return mCurrentState.getMenuRate();
    }

    /**
     * コンテンツメニュー開閉率を取得する。
     * 0.0(閉じている) ～ 1.0(開いている)
     *
     * @return コンテンツメニュー開閉率
     */
    public float getContentMenuRate() {
        return mCurrentState.getContentMenuRate();
    }

    /**
     * メニュー固定Y地点を取得する。
     * コンテンツメニュー領域の開閉はメニュー開閉率で必ずしも同期しない。
     * コンテンツメニューが開き始める際、メニュー開閉率が1に達したところで同期を開始させるべきである。
     * 同様にコンテンツメニューが閉じる際、メニュー開閉率が更に閉じかけたところで同期は終了させるべきである。
     *
     * @return メニュー固定Y地点
     */
    public float getContentMenuFixY() {
        return mCurrentState.getContentMenuFixY();
    }

    /**
     * タブスクロールを行うことが可能な高さを取得する。
     */
    public float getDragEnableHeight() {
        // Read through the presenter's controller and its view animation on each call, so it
        // follows whatever that animation currently reports.
        return mViewPresenter.getAppViewController().getViewAnimation().getDragEnableHeight();
    }

    //</editor-fold>

    //<editor-fold desc="public method">

    /**
     * メニューのタイマー処理を更新する。
     */
    public void updateFrame() {
        // A null current state occurs only if the constructor found no state for STATE_IDLE; the
        // frame is then skipped.
        if (mCurrentState == null) {
            return;
        }

        mCurrentState.updateFrame(this);
    }

    /**
     * メニュー開始を要求する。
     */
    public void onRequestToOpenMenu() {
        // The request is dropped when the current state says it cannot open the menu. Otherwise
        // changeState ends the current state and starts STATE_OPENING_MENU, unless that state is
        // already current.
        if (!mCurrentState.isAbleToOpenMenu()) {
            return;
        }

        changeState(CyMenuAnimationStateMachine.STATE_OPENING_MENU);
    }

    /**
     * メニュー終了を要求する。
     */
    public void onRequestToCloseMenu() {
        if (!mCurrentState.isAbleToCloseMenu()) {
            return;
        }

        changeState(CyMenuAnimationStateMachine.STATE_CLOSING_MENU);
    }

    /**
     * コンテンツメニュー開始を要求する。
     */
    public void onRequestToOpenContentMenu() {
        if (!mCurrentState.isAbleToOpenContentMenu()) {
            return;
        }

        changeState(CyMenuAnimationStateMachine.STATE_OPENING_CONTENT_MENU);
    }

    /**
     * コンテンツメニュー終了を要求する。
     */
    public void onRequestToCloseContentMenu() {
        if (!mCurrentState.isAbleToCloseContentMenu()) {
            return;
        }

        changeState(CyMenuAnimationStateMachine.STATE_CLOSING_CONTENT_MENU);
    }

    /**
     * タッチイベントを処理する。
     *
     * @param touch タッチオブジェクト
     */
    public void onTouch(CyTouch touch) {
        if (mCurrentState == null) {
            return;
        }

        mCurrentState.touch(this, touch);
    }

    /**
     * リフレッシュイベントを実行する。
     */
    public void onRefreshScreen() {
        updateOutOfRangeOnDrum();

        if (mCurrentState == null) {
            return;
        }

        mCurrentState.onRefreshScreen(this);
    }

    /**
     * タッチをリセットする。
     * メニュータッチを開始する直前に呼ぶこと。
     */
    public void onResetTouch() {
        if (mCurrentState == null) {
            return;
        }

        mCurrentState.onResetTouch();
    }

    /**
     * ステートを変更する。
     *
     * @param stateId ステート識別子
     * @see CyMenuAnimationStateMachine#STATE_IDLE
     * @see CyMenuAnimationStateMachine#STATE_OPENING_MENU
     * @see CyMenuAnimationStateMachine#STATE_OPENED_MENU
     * @see CyMenuAnimationStateMachine#STATE_CLOSING_MENU
     * @see CyMenuAnimationStateMachine#STATE_OPENING_CONTENT_MENU
     * @see CyMenuAnimationStateMachine#STATE_OPENED_CONTENT_MENU
     * @see CyMenuAnimationStateMachine#STATE_CLOSING_CONTENT_MENU
     */
    public void changeState(int stateId) {
        // An unknown identifier finds no state and is ignored.
        CyMenuAnimationState state = mStates.get(stateId);
        // Asking for the state that is already current does nothing, so no end or start runs for
        // it.
        if (state == mCurrentState || state == null) {
            return;
        }
        if (mCurrentState != null) {
            // end runs before the switch, so while it runs the context still reports the old
            // state.
            mCurrentState.end(this);
        }

        mCurrentState = state;
        // start runs after mCurrentState is updated, so queries made from inside start already see
        // the new state.
        mCurrentState.start(this);
    }

    /**
     * ビューに描画要求を送る。
     */
    public void requestDraw() {
        mViewPresenter.setNeedsDraw();
    }

    /**
     * ビューのメニュー率を設定する。
     *
     * @param value メニュー率
     */
    public void setMenuRate(float value) {
        mViewPresenter.setMenuRate(value);
    }

    /**
     * ビューのコンテンツメニュー率を設定する。
     *
     * @param value コンテンツメニュー率
     */
    public void setContentMenuRate(float value) {
        mViewPresenter.setContentMenuRate(value);
    }

    /**
     * メニューを開き始めたことを伝達する。
     */
    public void sendEventOfStartingToOpenMenu() {
        // Each menu event is sent to the presenter with a null argument.
        mViewPresenter.event(CyUIConfig.CyEventMenuStartAction, null);
    }

    /**
     * メニューを閉じ始めたことを伝達する。
     */
    public void sendEventOfStartingToCloseMenu() {
        mViewPresenter.event(CyUIConfig.CyEventMenuCloseAction, null);
    }

    /**
     * メニューを閉じ終わったことを伝達する。
     */
    public void sendEventOfClosedMenu() {
        mViewPresenter.event(CyUIConfig.CyEventMenuClose, null);
    }

    /**
     * コンテンツメニューを閉じ終わったことを伝達する。
     */
    public void sendEventOfClosedContentMenu() {
        mViewPresenter.event(CyUIConfig.CyEventContentMenuClose, null);
    }

    /**
     * コンテンツメニューを閉じ始めたことを伝達する。
     */
    public void sendEventOfStartingToCloseContentMenu() {
        mViewPresenter.event(CyUIConfig.CyEventContentMenuCloseAction, null);
    }

    /**
     * メニュー領域の外タッチか否かを取得する。
     *
     * @param touch タッチ情報
     * @return true:外
     */
    public boolean isOutsideOfItemMenu(CyTouch touch) {
        // Hit testing goes to the view animation fetched from the presenter's controller at call
        // time rather than a cached one.
        CyViewAnimation viewAnimation = mViewPresenter.getAppViewController().getViewAnimation();
        return viewAnimation.isOutsideOfItemMenu(touch);
    }

    /**
     * メニュー項目のタッチ判定。
     *
     * @param cyTouch タッチ情報
     * @return true:タッチ状態
     */
    public boolean isTouchTopOfItemMenu(CyTouch cyTouch) {
        CyViewAnimation viewAnimation = mViewPresenter.getAppViewController().getViewAnimation();
        return viewAnimation.isTouchTopOfItemMenu(cyTouch);
    }

    /**
     * メニュー項目のX軸のタッチ判定。
     *
     * @param tempX タッチ情報
     * @return true:タッチ状態
     */
    public boolean isTouchTopOfItemMenuX(float tempX) {
        CyViewAnimation viewAnimation = mViewPresenter.getAppViewController().getViewAnimation();
        return viewAnimation.isTouchTopOfItemMenuX(tempX);
    }

    /**
     * メニュー項目Y軸のタッチ判定。
     *
     * @param tempY タッチ情報
     * @return true:タッチ状態
     */
    public boolean isTouchTopOfItemMenuY(float tempY) {
        CyViewAnimation viewAnimation = mViewPresenter.getAppViewController().getViewAnimation();
        return viewAnimation.isTouchTopOfItemMenuY(tempY);
    }

    /**
     * メニュー項目Y軸のタッチ判定。
     *
     * @param tempY タッチ情報
     * @return true:タッチ状態
     */
    public boolean isTouchTopOfItemMenuTop(float tempY) {
        CyViewAnimation viewAnimation = mViewPresenter.getAppViewController().getViewAnimation();
        return viewAnimation.isTouchTopOfItemMenuTop(tempY);
    }

    /**
     * ドラム上の範囲外判定に使うY座標の組を取得する。
     *
     * @return Y座標の組（最小値、最大値）
     */
    public CyFixedValuePair<Float, Float> getOutOfRangeOnDrum() {
        // Returns the pair last built by updateOutOfRangeOnDrum. A new pair object is assigned on
        // every refresh, so callers should fetch it again after one rather than keep an earlier
        // reference.
        return mOutOfRangePair;
    }

    /**
     * 引数で渡した座標がItemMenuの描画範囲内に存在するか否かを取得する。
     */
    public boolean isTouchInsideOfMenu(float touchX, float touchY) {
        CyViewAnimation viewAnimation = mViewPresenter.getAppViewController().getViewAnimation();
        // Example: with a safe width of 360 and a menu X of -60, the limit is 300, so an x of 299
        // is inside and 300 is not.
        boolean hasMenuRegion = touchX < mNodeContext.mDeviceInfo._safeWidth + viewAnimation.getMenuX();  // メニュー描画領域の範囲内かを判定。
        // Negative x is rejected, so the accepted range runs from 0 inclusive up to safe width
        // plus menu X, exclusive.
        hasMenuRegion &= touchX >= 0;     // 負の値か否かを判定
        return hasMenuRegion;
    }

    /**
     * 画面スケールを取得する。
     */
    public float getScreenScale() {
        return mNodeContext.mDeviceInfo._screenScale;
    }

    /**
     * デバイスの安全領域の横幅を取得する。
     *
     * @return デバイスの横幅(ピクセル)
     */
    public float getDeviceSafeWidth() {
        return mNodeContext.mDeviceInfo._safeWidth;
    }

    //</editor-fold>

    //<editor-fold desc="private method">
    private static void putTo(Map<Number, CyMenuAnimationState> map, CyMenuAnimationState state) {
        // The key comes from each state's own identifier, so changeState only finds a state if it
        // reports its matching STATE_ constant.
        map.put(state.getStateIdentifier(), state);
    }

    private void updateOutOfRangeOnDrum() {
        // A fresh column position is built from the node context and refreshed with the default
        // header height, so the bounds reflect the layout at the time of the call.
        CyDrumColumnPosition columnPosition = new CyDrumColumnPosition(mNodeContext);
        columnPosition.onRefreshScreen(mNodeContext.mLayoutStatus.getDefaultHeaderHeight());

        float minValue = columnPosition.getCenterLabelY();
        // The maximum adds the max height area and the green line width to the minimum; for
        // example, a label Y of 200, an area of 600 and a line width of 4 give the pair (200,
        // 804).
        float maxValue = columnPosition.getMaxHeightArea() + mNodeContext.mLayoutStatus._greenLineWidth + minValue;
        mOutOfRangePair = new CyFixedValuePair<Float, Float>(minValue, maxValue);
    }

    //</editor-fold>
}
