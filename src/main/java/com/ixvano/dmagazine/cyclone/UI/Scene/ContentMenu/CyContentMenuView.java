/*
 * Hosts the content menu: a full-screen backdrop whose alpha follows the open rate, plus a single
 * upper-row child created on demand. open only stores a view model. The next updateFrame creates
 * the child if none exists, starts it with that model and clears the model, so each model passed
 * to open is used once. The close event books the child for release, removes it and drops the rate
 * to 0. Scene start replaces the item menu state list. Touches reach children only after the
 * controller reports the open animation finished, and children draw only while the upper row
 * exists.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.magazine.CyContentMenuUpperRowMagazine;
import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyContentMenuViewModel;

public class CyContentMenuView extends CyBaseNode {
    private CyApplicationViewController _appViewController;
    private CyContentMenuUpperRowMagazine mContentMenuUpperRow;
    private CyPrimitive _back;
    private CyApplicationViewInteractor _appViewInteractor;
    private CyItemMenuStateList _itemMenuStateList;
    private CyContentMenuViewModel mViewModel;
    public CyContentMenuView(CyNodeContext context, CyApplicationViewController appViewController, 
                             CyApplicationViewInteractor interactor)
    {
        super(context);
        _appViewController = appViewController;
        _appViewInteractor = interactor;
        // Replaced on every scene-start event, so an upper row created after that gets a fresh
        // cache.
        _itemMenuStateList = new CyItemMenuStateList();
        _back = new CyPrimitive();
        // Fully transparent at first; setRate gives the backdrop its alpha.
        _back.setColor((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
        mViewModel = null;
    }
    public void touch(CyTouch touchObj, CyCanvasViewPort port) {
        if(_appViewController.isContentMenuOpenFinish()) {
            super.touch(touchObj, port);
        }
    }
    /**
     * The child is built once and reused across later opens until a close event drops it. Each
     * pending view model restarts it.
     */
    public void updateFrame() {
        if(mViewModel != null) {
            if(mContentMenuUpperRow == null) {
                    addChild(mContentMenuUpperRow = new CyContentMenuUpperRowMagazine(mContext, _appViewController, _appViewInteractor, _itemMenuStateList, mViewModel));
            }
            mContentMenuUpperRow.startContentMenu(mViewModel);
            mViewModel = null;
        }
        super.updateFrame();
    }
    public void onDraw(CyGraphicSystem gs)
    {
        // The backdrop is drawn with the ONE alpha-blend mode set just before it.
        gs.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        gs.draw(_back);
    }
    /**
     * Skips the base draw, including the backdrop and children, while no upper row exists, so a
     * closed menu draws nothing.
     */
    public void draw(CyGraphicSystem g, CyCanvasViewPort port) {
        if(mContentMenuUpperRow != null) {
            super.draw(g, port);
        }
    }
    
    public void onRefreshScreen()
    {
        super.onRefreshScreen();
        CyDeviceInfo dinfo = mContext.mDeviceInfo;
        // The backdrop is resized to the current screen on each refresh, and its vertices are
        // rebuilt to match.
        _back.setSize(dinfo._screenWidth, dinfo._screenHeight);
        _back.resetVertex();
    }
    public void refreshScreen() {
        super.refreshScreen();
        // The rate is pulled from the view animation on every refresh, so the backdrop fade and
        // the child follow the open or close animation.
        setRate(_appViewController.getViewAnimation().getContentMenuRate());
    }
    public void event(int eventNo, Object parameter)
    {
        super.event(eventNo, parameter);
        if (eventNo == CyUIConfig.CyEventContentMenuClose) {
            if(mContentMenuUpperRow != null) {
                // The child is handed to the release queue before removal rather than released
                // here. The field is then nulled so the next open builds a new child.
                mContext.mReleaseBookingQueue.setNode(mContentMenuUpperRow);
                removeAllChildren();
                mContentMenuUpperRow = null;
            }
            mViewModel = null;
            setRate(0);
        }
    }

    /**
     * Always returns true. Only scene start changes state here; other events fall through.
     */
    public boolean onEvent(int eventNo, Object parameter)
    {
        switch (eventNo) {
            case CyUIConfig.CyEventSceneStart:
                _itemMenuStateList = new CyItemMenuStateList();
                mViewModel = null;
                break;
        }
        return true;
    }
    public void open(CyContentMenuViewModel viewModel) {
        mViewModel = viewModel;
    }
    public void setRate(float rate)
    {
        // The alpha scales linearly to 102 at rate 1. For example, rate 0.5 gives 51 and rate 0
        // gives 0.
        _back.setAlpha((byte)(102.0F*rate));
        if(mContentMenuUpperRow != null) {
            mContentMenuUpperRow.setRate(rate);
        }
    }
    public byte getType()
    {
        // Reports NONE while closed, otherwise the child's menu type.
        if(mContentMenuUpperRow == null) {
            return CyContentMenuViewModel.CY_ITEMMENUTYPE_NONE;
        }
        return mContentMenuUpperRow.getType();
    }
}
