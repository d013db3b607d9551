/*
 * MyPage header with a background and an optional bottom part. The bottom part is built from the
 * scene's info object when loading ends, and is thrown away on a start without fade refresh. The
 * no-argument setHeight recomputes both the header height and the background height, depending on
 * whether a bottom part exists. Fading is forwarded only to the bottom part, so without one the
 * fade has no effect here.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Parts.CyMyBookHeaderBottom;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Parts.CyMyBookOtherHeaderBottom;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * MyPage Header View.
 */

public class CyMyPageHeaderViewForMagazine extends CySceneHeaderView {

    private CyPrimitive _back;
    protected CyApplicationViewController _appViewController;
    protected CyApplicationViewInteractor _appViewInteractor;
    private CyMyBookHeaderBottom mBottomParts;                   // HEADER ボトム(画像付き)

    public CyMyPageHeaderViewForMagazine(CyNodeContext context, CyApplicationViewController viewController, CyApplicationViewInteractor viewInteractor, @CySceneHeaderView.CySceneHeaderType int headerType) {
        super(context, headerType);

        _appViewController = viewController;
        _appViewInteractor = viewInteractor;
        // Stays null until loadingEndInScene builds a bottom part.
        mBottomParts = null;
        _back = new CyPrimitive();
    }

    @Override
    public void start(float beforeHeaderFadeRate, boolean startHeaderFadeRefresh, int beforeHeaderType) {
        super.start(beforeHeaderFadeRate, startHeaderFadeRefresh, beforeHeaderType);

        // Without a fade refresh, the bottom part is released, detached and nulled, so setHeight
        // falls back to the plain header height.
        if (!startHeaderFadeRefresh) {
            if (mBottomParts != null) {
                mBottomParts.release();
                removeChild(mBottomParts);
                mBottomParts = null;
            }
            setHeight();
        }
    }

    @Override
    public void loadingEndInScene(Object infoObj) {
        // A previous bottom part is released and detached before it is replaced, so only one stays
        // as a child.
        if(mBottomParts!=null){
            mBottomParts.release();
            removeChild(mBottomParts);
        }
        // The new part is assigned and added in one step. It is refreshed before setHeight reads
        // its add and minus heights.
        addChild(mBottomParts= createMyBookHeaderBottom(infoObj));
        mBottomParts.refreshScreen();
        setHeight();
    }


    /**
     * MyBookHeaderBottomの生成.
     *
     * @param myBookTagInfo タグ情報
     * @return MyBookHeader BottomViewインスタンス
     */
    private CyMyBookHeaderBottom createMyBookHeaderBottom(Object myBookTagInfo) {
        // The info object is passed through unchanged, and the part built is always the "other"
        // MyBook bottom.
        return new CyMyBookOtherHeaderBottom(mContext, _appViewController, _appViewInteractor, myBookTagInfo);
    }

    @Override
    public void refreshScreenFromOther() {
        if (!_isActive) return;
        super.refreshScreenFromOther();
    }

    @Override
    public void onRefreshScreen() {
        _back.resetVertex();

        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        float _width = deviceInfo._safeWidth;
        setNodePosition(deviceInfo._left,deviceInfo._top);// top addChildで設定された際相対的に調整されるための座標

        // 背景
        _back.setWidth(_width);
        // The no-argument overload, which accounts for the bottom part.
        setHeight();
    }

    @Override
    public void onDraw(CyGraphicSystem graphicSystem){
        // Unlike the list header, the background is drawn regardless of keyboard state.
        graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        graphicSystem.draw(_back);
    }

    @Override
    public void fadeAnimation(){
        if(mBottomParts!=null){
            mBottomParts.fadeAnimation(_fadeRate);
        }
    }

    /**
     * Overloads setHeight(float) and ends by calling it, so getHeight reflects the result.
     */
    public void setHeight(){
        CyLayoutStatus mLayoutStatus = mContext.mLayoutStatus;
        float _height = mLayoutStatus.getMyBookHeaderHeight();
        float _backHeight;
        if(mBottomParts==null) {
            _backHeight = _height;
        }else{
            // With a header of 60, an added height of 80, a change-header height of 40 and a minus
            // height of 20, the height is 180 and the background is 160. Without a bottom part,
            // both are 60.
            _height += mBottomParts.getAddBackHeight()+ mLayoutStatus.getListChangeHeaderHeight();
            _backHeight = _height - mBottomParts.getMinusBackHeight();
        }
        _back.setHeight(_backHeight);
        setHeight(_height);
    }
}
