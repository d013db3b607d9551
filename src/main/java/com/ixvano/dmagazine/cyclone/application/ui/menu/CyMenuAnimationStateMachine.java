/*
 * Gives a public front to a CyMenuAnimationStateContext. The constructor creates the context,
 * which enters the idle state, and every other method forwards one to one to the matching context
 * method. The class also defines the state identifiers 0 through 6 that the context looks up in
 * its state map. updateFrame drives per-frame work, onTouch passes touches, and onRefreshScreen
 * recomputes layout-dependent bounds. The request methods ask to open or close the menu and the
 * content menu, and the current state may decline them.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * メニューアニメーションステートマシーンのインスタンスを生成するクラス。
 */
public class CyMenuAnimationStateMachine {
    //<editor-fold desc="field">
    /**
     * ステート識別子。
     */
    public static final int STATE_IDLE = 0;
    /**
     * The identifiers must stay distinct, because the context keys its state map by them and a
     * duplicate would make one state unreachable.
     */
    public static final int STATE_OPENING_MENU = 1;
    public static final int STATE_OPENED_MENU = 2;
    public static final int STATE_CLOSING_MENU = 3;
    public static final int STATE_OPENING_CONTENT_MENU = 4;
    public static final int STATE_OPENED_CONTENT_MENU = 5;
    public static final int STATE_CLOSING_CONTENT_MENU = 6;

    /**
     * コンテキストオブジェクト。
     */
    private final CyMenuAnimationStateContext mContext;

    /**
     * ステートマシーンのステート識別子。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CyMenuAnimationStateIdentifier {
    }
    //</editor-fold>

    //<editor-fold desc="public override method">

    /**
     * コンストラクタ。
     *
     * @param controller アプリケーションコントローラオブジェクト
     * @param nodeContext ノードコンテキスト
     * @param viewPresenter ビュープレゼンター
     */
    public CyMenuAnimationStateMachine(CyApplicationViewController controller, CyNodeContext nodeContext, CyViewPresenter viewPresenter) {
        // Building the context also builds all the states and enters the idle state, so the
        // machine can be used as soon as this returns.
        mContext = new CyMenuAnimationStateContext(controller, nodeContext, viewPresenter);
    }

    /**
     * メニューが開いている状態か否かを取得する。
     *
     * @return true:開いている
     */
    public boolean isOpenedMenu() {
        return mContext.isOpenedMenu();
    }

    /**
     * コンテンツメニューが開いている状態か否かを取得する。
     *
     * @return true:開いている
     */
    public boolean isOpenedContentMenu() {
        return mContext.isOpenedContentMenu();
    }

    /**
     * メニューが閉じている状態か否かを取得する。
     *
     * @return true:閉じている
     */
    public boolean isClosedMenu() {
        return mContext.isClosedMenu();
    }

    /**
     * コンテンツメニューが閉じている状態か否かを取得する。
     *
     * @return true:閉じている
     */
    public boolean isClosedContentMenu() {
        return mContext.isClosedContentMenu();
    }

    /**
     * メニュー開閉率を取得する。
     * 0.0(閉じている) ～ 1.0(開いている)
     *
     * @return メニュー開閉率
     */
    public float getMenuRate() {
        return mContext.getMenuRate();
    }

    /**
     * コンテンツメニュー開閉率を取得する。
     * 0.0(閉じている) ～ 1.0(開いている)
     *
     * @return コンテンツメニュー開閉率
     */
    public float getContentMenuRate() {
        return mContext.getContentMenuRate();
    }

    /**
     * 固定コンテンツメニュー領域のY座標を取得する。
     * コンテンツメニュー領域の開閉はメニュー開閉率で必ずしも同期しない。
     * コンテンツメニューが開き始める際、メニュー開閉率が1に達したところで同期を開始させるべきである。
     * 同様にコンテンツメニューが閉じる際、メニュー開閉率が更に閉じかけたところで同期は終了させるべきである。
     *
     * @return Yオフセット
     */
    public float getContentMenuFixY() {
        return mContext.getContentMenuFixY();
    }

    /**
     * メニュー開始を要求する。
     */
    public void requestToOpenMenu() {
        // May have no effect: the context drops the request when the current state does not accept
        // it or when the opening state is already current.
        mContext.onRequestToOpenMenu();
    }

    /**
     * メニュー終了を要求する。
     */
    public void requestToCloseMenu() {
        mContext.onRequestToCloseMenu();
    }

    /**
     * コンテンツメニュー開始を要求する。
     */
    public void requestToOpenContentMenu() {
        mContext.onRequestToOpenContentMenu();
    }

    /**
     * コンテンツメニュー終了を要求する。
     */
    public void requestToCloseContentMenu() {
        mContext.onRequestToCloseContentMenu();
    }

    /**
     * タッチ情報を強制的にリセットする。
     */
    public void resetTouch() {
        // Meant to be called just before a menu touch begins; nothing happens when no state is
        // current.
        mContext.onResetTouch();
    }

    /**
     * ステートマシーンのタイマー処理を行う。
     */
    public void updateFrame() {
        mContext.updateFrame();
    }

    /**
     * タッチ処理を行う。
     *
     * @param touch タッチオブジェクト
     */
    public void onTouch(CyTouch touch) {
        mContext.onTouch(touch);
    }

    /**
     * リフレッシュイベントを実行する。
     */
    public void onRefreshScreen() {
        // The context recomputes the drum bounds before the current state handles the refresh.
        mContext.onRefreshScreen();
    }
    //</editor-fold>
}
