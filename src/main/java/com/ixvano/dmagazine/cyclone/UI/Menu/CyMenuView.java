/*
 * Shows the menu panel: a child canvas of menu buttons framed by four flat near-white rectangles,
 * a top bar (_upper), a background (_back), a bottom strip (_under) and a right strip (_right).
 * setMenuWidth sets the horizontal sizes and onRefreshScreen sets the vertical sizes from the
 * device insets, so both must have run before the rectangles line up. The application view
 * controller gates the panel: it passes touches only once the menu has finished opening, and draws
 * nothing once it has finished closing.
 */
package com.ixvano.dmagazine.cyclone.UI.Menu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyMenuView extends CyCanvas {

    /**
     * Child canvas holding the menu buttons. onRefreshScreen places its viewport between the top
     * bar and the bottom strip.
     */
    private CyMenuButtonCanvas _menuButtonCanvas;
    private CyPrimitive _upper;
    private CyPrimitive _back;
    private CyPrimitive _under;
    private CyPrimitive _right;
    private CyApplicationViewController _appViewController;

    public CyMenuView(CyNodeContext parentContext, CyApplicationViewController appViewController,
                      CyMenuPresenter presenter) {
        super(parentContext);

        _appViewController = appViewController;
        _menuButtonCanvas = new CyMenuButtonCanvas(mContext, appViewController, presenter);
        this.addChild(_menuButtonCanvas);

        _upper = new CyPrimitive();
        _back = new CyPrimitive();
        _under = new CyPrimitive();
        _right = new CyPrimitive();
        _upper.setRGB((byte) 250, (byte) 250, (byte) 250);
        _back.setRGB((byte) 250, (byte) 250, (byte) 250);
        _right.setRGB((byte) 250, (byte) 250, (byte) 250);
        _under.setRGB((byte) 250, (byte) 250, (byte) 250);
    }
    /**
     * The viewport is the menu width plus the right inset. Example: w = 300 with a right inset of
     * 20 gives a viewport width of 320, and _right starts at _back._x + 300.
     */
    public void setMenuWidth(float w){
        _back.setWidth(w);
        _upper.setWidth(w);
        _under.setWidth(w);
        setViewPortW(mContext.mDeviceInfo._right + w);
        _menuButtonCanvas.setMenuWidth(w);
        // This must come after _back.setWidth because it reads _back._w.
        _right.setX(_back._x + _back._w);
    }

    @Override
    public void touch(final CyTouch touch, final CyCanvasViewPort viewPort) {
        // Pinch gestures are dropped, and so is every touch while the controller reports the menu
        // as not fully open, so the buttons never react during the opening.
        if (!touch._isPinch && _appViewController.isMenuOpenFinish()) {
            super.touch(touch, viewPort);
        }
    }

    @Override
    public void onRefreshScreen() {
        final CyDeviceInfo _deviceInfo = mContext.mDeviceInfo;
        CyLayoutStatus _layoutStatus = mContext.mLayoutStatus;
        float _safeHeight = _deviceInfo._safeHeight;
        _viewPortX = _deviceInfo._safeWidth + _deviceInfo._left;
        _viewPortH = _deviceInfo._screenHeight;

        // For app type 1 the top bar covers only the top inset. Other types add 42 scaled units.
        // Example: a top inset of 20 at scale 2 gives 20 + 84 = 104.
        if (_appViewController.getAppType() == 1) {
            _upper.setHeight(_deviceInfo._top);
        } else {
            _upper.setHeight(_deviceInfo._top + _layoutStatus.getLayoutScale() * 42);
        }
        // _back fills from below _upper to the bottom of the safe area, so _upper's height must be set first.
        _back.setHeight(_deviceInfo._top + _safeHeight - _upper._h);
        // Worked case: top 20, safe height 600 and _upper height 104 give _back a height of 516
        // starting at y 104. It therefore ends at 620, the bottom of the safe area, where _under
        // begins.
        _back.setY(_upper._h);

        _under.setHeight(_deviceInfo._bottom);
        _under.setY(_deviceInfo._top + _safeHeight);

        // The right strip spans the full screen height, is as wide as the right inset, and starts
        // at the background's right edge.
        _right.setRect(_back._x + _back._w, 0, _deviceInfo._right, _deviceInfo._screenHeight);
        // _viewPortW minus the right inset equals the width passed to setMenuWidth, so the buttons
        // never extend under the right strip.
        _menuButtonCanvas.setViewPort(0, _upper._h, _viewPortW - _deviceInfo._right, _back._h);
        // Vertices are reset only after every size and position above has been set.
        _back.resetVertex();
        _upper.resetVertex();
        _under.resetVertex();
        _right.resetVertex();
    }

    @Override
    public void draw(CyGraphicSystem graphics, CyCanvasViewPort viewPort) {
        // The blend mode is set before the children draw. _under is drawn after super.draw, on top
        // of the canvas content.
        if (!_appViewController.isMenuCloseFinish()) {
            graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            super.draw(graphics, viewPort);
            graphics.draw(_under);
        }
    }

    @Override
    public void onDraw(final CyGraphicSystem graphics) {
        // _back, _upper and _right are batched into one buffer. _under is not, because draw
        // handles it separately.
        graphics.addBuffer(_back);
        graphics.addBuffer(_upper);
        graphics.addBuffer(_right);
        graphics.drawBuffer();
    }

    public void reset() {
        _menuButtonCanvas.reset();
    }

    public boolean isEnable() {
        return _menuButtonCanvas.isEnable();
    }
}
