package com.ixvano.dmagazine.cyclone.application.ui.menu;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;

/**
 * メニューアニメーションステートマシーンの抽象ステートクラス。
 */
public interface CyMenuAnimationState {
    //<editor-fold desc="public method">

    /**
     * ステート識別子を取得する。
     *
     * @return ステート識別子。
     * @see CyMenuAnimationStateMachine#STATE_IDLE
     * @see CyMenuAnimationStateMachine#STATE_OPENING_MENU
     * @see CyMenuAnimationStateMachine#STATE_OPENED_MENU
     * @see CyMenuAnimationStateMachine#STATE_CLOSING_MENU
     * @see CyMenuAnimationStateMachine#STATE_OPENING_CONTENT_MENU
     * @see CyMenuAnimationStateMachine#STATE_OPENED_CONTENT_MENU
     * @see CyMenuAnimationStateMachine#STATE_CLOSING_CONTENT_MENU
     */
    int getStateIdentifier();

    /**
     * メニューが開いている状態か否かを取得する。
     *
     * @return true:開いている
     */
    boolean isOpenedMenu();

    /**
     * メニューが閉じている状態か否かを取得する。
     *
     * @return true:閉じている
     */
    boolean isClosedMenu();

    /**
     * コンテンツメニューが開いている状態か否かを取得する。
     *
     * @return true:開いている
     */
    boolean isOpenedContentMenu();

    /**
     * コンテンツメニューが閉じている状態かを取得する。
     *
     * @return true:閉じている
     */
    boolean isClosedContentMenu();

    /**
     * メニュー開閉率を取得する。
     * 0.0(閉じている) ～ 1.0(開いている)
     *
     * @return メニュー開閉率
     */
    float getMenuRate();

    /**
     * コンテンツメニュー開閉率を取得する。
     * 0.0(閉じている) ～ 1.0(開いている)
     *
     * @return コンテンツメニュー開閉率
     */
    float getContentMenuRate();

    /**
     * メニュー固定Y地点を取得する。
     *
     * @return メニュー固定Y地点
     */
    float getContentMenuFixY();

    /**
     * ステートにメニュー開始を要求可能か否かを取得する。
     *
     * @return true:可能
     */
    boolean isAbleToOpenMenu();

    /**
     * ステートにメニュー終了を要求可能か否かを取得する。
     *
     * @return true:可能
     */
    boolean isAbleToCloseMenu();

    /**
     * ステートにコンテンツメニュー開始を要求可能か否かを取得する。
     *
     * @return true:可能
     */
    boolean isAbleToOpenContentMenu();

    /**
     * ステートにコンテンツメニュー終了を要求可能か否かを取得する。
     *
     * @return true:可能
     */
    boolean isAbleToCloseContentMenu();

    /**
     * ステートに移行したことを通知する。
     *
     * @param context コンテキストオブジェクト
     */
    void start(CyMenuAnimationStateContext context);

    /**
     * ステートを離れることを要求する。
     *
     * @param context コンテキストオブジェクト
     */
    void end(CyMenuAnimationStateContext context);

    /**
     * ステート毎のタイマー処理を実行する。
     *
     * @param context コンテキストオブジェクト
     */
    void updateFrame(CyMenuAnimationStateContext context);

    /**
     * タッチレベルイベントをステート別に行う。
     *
     * @param context コンテキストオブジェクト
     * @param touch   タッチオブジェクト
     */
    void touch(CyMenuAnimationStateContext context, CyTouch touch);

    /**
     * リフレッシュ後のステートの振る舞いを実行する。
     */
    void onRefreshScreen(CyMenuAnimationStateContext context);

    /**
     * タッチのリセットをステート別に行う。
     */
    void onResetTouch();

    //</editor-fold>
}
