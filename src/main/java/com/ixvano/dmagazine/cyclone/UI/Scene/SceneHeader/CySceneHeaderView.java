/*
 * Base scene header node. It keeps the header's height, its fixed type and a fade rate, and drops
 * touches while inactive. start() reactivates the header, records the previous header's fade rate
 * and whether that header was a MyBook type, refreshes if asked, then runs the no-argument
 * fadeAnimation hook. The class's own refreshScreen is empty, so screen refresh reaches the
 * superclass only through refreshScreenFromOther. fadeAnimation(float) either replaces the fade
 * rate or only lets it grow, depending on a refresh flag set by start and by reaching full fade.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ヘッダ—.
 *
 * サブクラスでHeaderヘッダーにコンテンツをセットする
 */
@SuppressWarnings("unused")
public class CySceneHeaderView extends CyPositioningNode {

    // headerType指定
    @SuppressWarnings("WeakerAccess")
    @Retention(RetentionPolicy.SOURCE)
    public @interface CySceneHeaderType {}
    /**
     * NONE lies outside the 0–5 range of real types; start uses it to skip the refresh when there
     * was no previous header.
     */
    public static final int CY_HEADER_TYPE_NONE= 100;
    public static final int CY_HEADER_TYPE_DRUM = 0;
    public static final int CY_HEADER_TYPE_MYBOOK_SLIDER = 1;
    public static final int CY_HEADER_TYPE_MYBOOK_HISTORY = 2;
    public static final int CY_HEADER_TYPE_MYBOOK_FAVORITE= 3;
    public static final int CY_HEADER_TYPE_MYBOOK_LIST = 4;
    public static final int CY_HEADER_TYPE_LIST = 5;

    // Headerの高さ
    private float _height;

    // Headerの種類 @CySceneHeaderType
    private final int _type;
    /**
     * Set only in start; protected so subclasses can read the previous header's state.
     */
    protected boolean _beforeIsMyBook;
    protected float _beforeHeaderFadeRate;

    // 有効・無効(無効時はタッチを受け付けない)
    protected boolean _isActive;

    // fadeRate
    protected float _fadeRate;

    /* =========================================================================================
                            startメソッド
    ========================================================================================= */

    /**
     * イニシャライザ.
     *
     * @param context 親から引き継ぐ人
     * @param headerType ヘッダーの種類
     */
    public CySceneHeaderView(CyNodeContext context, @CySceneHeaderType int headerType) {
        super(context);

        _type = headerType;
        _height = 0.0f;
        _isActive = true;
        _fadeRate = 0.0f;
        // Starting true means the first fadeAnimation(float) call takes its value directly.
        _isRefreshFade = true;
    }

    @Override
    public void touch(CyTouch touch, CyCanvasViewPort canvasViewPort) {
        // Returning before super.touch means an inactive header does no touch handling at all.
        if (!_isActive) return;
        super.touch(touch, canvasViewPort);
    }

    public boolean isLockSceneCanvas() {return false;}

    public void setHeight(float height) {_height = height;}
    /**
     * When false, fadeAnimation(float) only raises _fadeRate and never lowers it.
     */
    private boolean _isRefreshFade;
    public void start(float beforeHeaderFadeRate, boolean startHeaderFadeRefresh, int beforeHeaderType) {
        setIsActive(true);
        _beforeHeaderFadeRate = beforeHeaderFadeRate;
        _isRefreshFade = startHeaderFadeRefresh;
        // MYBOOK_LIST is not counted here; only slider, history and favorite are.
        _beforeIsMyBook = beforeHeaderType == CY_HEADER_TYPE_MYBOOK_SLIDER || beforeHeaderType == CY_HEADER_TYPE_MYBOOK_HISTORY || beforeHeaderType == CY_HEADER_TYPE_MYBOOK_FAVORITE;

        // The refresh happens only when requested and when a real previous header existed.
        if (startHeaderFadeRefresh && beforeHeaderType != CY_HEADER_TYPE_NONE) refreshScreenFromOther();

        // This calls the no-argument hook, so _fadeRate keeps its current value;
        // beforeHeaderFadeRate is stored but not applied to it.
        fadeAnimation();
    }
    public void refreshScreenFromOther() {
        // 自身のrefreshScreenは何もしないため、superを呼び出す
        super.refreshScreen();
    }


    /* =========================================================================================
                            loadingEndメソッド
    ========================================================================================= */

    /**
     * ロード完了。View変更.
     *
     * @param infoObj SceneInfomation
     */
    public void loadingEndInScene(Object infoObj) {
    }


    /* =========================================================================================
                            getterメソッド(Initialize)
    ========================================================================================= */

    /**
     * タブセンター取得
     *
     * @return タブセンター
     */
    public float getTabCenterX() {
        // Half the safe width, for example 750 gives 375.
        return mContext.mDeviceInfo._safeWidth * 0.5f;
    }
    public float getHeight() {return _height;}
    public int getType() {return _type;}
    public float getFadeRate() {return _fadeRate;}


    /* =========================================================================================
                            Initializeメソッド/スレッド終了後処理
    ========================================================================================= */

    /**
     * 画面更新(refreshScreenFromOther経由でのみ行う).
     */
    @Override
    public void refreshScreen() {}

    /**
     * IsActive変更.
     *
     * @param isActive 有効
     */
    public void setIsActive(boolean isActive) {_isActive = isActive;}

    /* =========================================================================================
                            アニメーション
    ========================================================================================= */

    /**
     * フェード処理.
     *
     * @param fadeRate フェード率
     */
    public void fadeAnimation(float fadeRate) {
        // Reaching full fade switches to replace mode, which stays on until the next start sets it
        // from its argument.
        if (fadeRate >= 1.0f) _isRefreshFade=true;

        // With the flag false and a rate of 0.4, a call with 0.3 keeps 0.4 and a call with 0.7
        // sets 0.7. A call with 1.0 sets the flag, so a following 0.2 is taken as is.
        if (_isRefreshFade) {
            _fadeRate = fadeRate;
        } else if (_fadeRate < fadeRate){
            _fadeRate = fadeRate;
        }

        // The hook runs on every call, even when the rate did not change.
        fadeAnimation();
    }

    /**
     * A no-op in the base class; subclasses put their fade drawing here.
     */
    @SuppressWarnings({"EmptyMethod", "SameReturnValue"})
    public void fadeAnimation(){}
}
