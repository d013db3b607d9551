/*
 * Header for the history, favorite and list screens. It owns a background primitive and a bottom
 * child node. On refresh it places itself at the device's top-left, puts the bottom node below the
 * list header, and sizes the background and its own height from layout-status values plus the
 * bottom's extra height. The background is skipped while the keyboard is open. Fading sets the
 * background alpha and forwards the same rate to the bottom node.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts.CyListSubHeaderBottomForMagazine;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * 各リスト型(History,Favorite,List) Header View.
 */

public class CyListSubHeaderViewForMagazine extends CySceneHeaderView {

    private CyListSubHeaderBottomForMagazine mBottomNode;
    private CyPrimitive _back;

    // インタラクタ(View側の情報を取得)
    protected CyApplicationViewController _appViewController;

    /**
     * The interactor is only handed to the bottom node and is not stored here.
     */
    public CyListSubHeaderViewForMagazine(CyNodeContext context, CyApplicationViewController viewController, CyApplicationViewInteractor viewInteractor, @CySceneHeaderView.CySceneHeaderType int headerType) {
        super(context, headerType);

        _appViewController = viewController;
        _back = new CyPrimitive();

        // ボトム
        mBottomNode = new CyListSubHeaderBottomForMagazine(mContext,viewController,viewInteractor,true);
        // The bottom node is a child, so it receives the node tree's handling alongside this
        // header.
        addChild(mBottomNode);
    }

    @Override
    public void refreshScreenFromOther() {
        // Adds an active check on top of the base path, so an inactive header ignores refreshes
        // requested from elsewhere.
        if (!_isActive) return;
        super.refreshScreenFromOther();
    }

    @Override
    public void onRefreshScreen() {
        // The vertices are reset before the new size is set.
        _back.resetVertex();

        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CyLayoutStatus mLayoutStatus = mContext.mLayoutStatus;
        float _width = deviceInfo._safeWidth;
        setNodePosition(deviceInfo._left,deviceInfo._top);// top addChildで設定された際相対的に調整されるための座標

        // ボトム
        mBottomNode.setNodeY(mLayoutStatus.getListHeaderHeight());

        // 背景
        float headerHeight = mLayoutStatus.getListHeaderHeight()+mLayoutStatus.getListChangeHeaderHeight()+mBottomNode.getExtendHeight();
        _back.setSize(_width,headerHeight);
        setHeight(headerHeight); // 全体の高さ
    }

    @Override
    public void event(int command, Object subData) {
        // 無効時はイベント105を受け付けない
        if (command == CyUIConfig.CyEventOpeningEnd) {
            // Only the opening-end command is blocked while inactive; every other command still
            // reaches super.event.
            if (!_isActive) return;
        }
        super.event(command, subData);
    }

    @Override
    public void onDraw(CyGraphicSystem graphicSystem){
        // Only the background is skipped while the keyboard is open; this method draws nothing
        // else.
        if(!_appViewController.isOpenKeyboard()) {
            graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            graphicSystem.draw(_back);
        }
    }

    @Override
    public void fadeAnimation(){
        float alpha = _fadeRate;
        // The fade rate from 0 to 1 is scaled to an alpha byte, so 0.5 gives 127.5, which
        // truncates to 127.
        _back.setAlphaBlendOne((byte)(alpha*255.0f));
        mBottomNode.fadeAnimation(alpha);
    }
}
