/*
 * Draws a full-screen background rectangle and a footer-height rectangle at the bottom of the safe
 * area. setStatus works out, from scene indices, whether the custom-back cases apply.
 * fixAlphaFromRate uses those flags and a rate to set the background's alpha. With a null
 * presenter, setStatus and onDraw do nothing, but refresh still sizes both rectangles.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyViewBackPrimitiveNode extends CyNode {
    private CyViewPresenter mPresenter;
    private CyNodeContext mContext;
    private CyPrimitive mBackPrimitive;
    private CyPrimitive mFooterPrimitive;
    private boolean mIsFirstAnimation;
    private boolean _isCustomBackFromCapture;
    private boolean _isCustomBackFromCreate;

    public CyViewBackPrimitiveNode(CyViewPresenter presenter, CyNodeContext nodeContext) {
        mPresenter = presenter;
        mContext = nodeContext;
        mBackPrimitive = new CyPrimitive();
        mFooterPrimitive = new CyPrimitive();
        mIsFirstAnimation = true;
        _isCustomBackFromCapture = false;
        _isCustomBackFromCreate = false;
    }

    public void setStatus(CySceneCanvas canvas) {
        if (mPresenter == null) return;
        if (canvas != null) {
            // The flag is true when the index modulo 5 is 3 (for example 3, 8 or 13); a null
            // canvas keeps the previous value.
            _isCustomBackFromCapture = (canvas.getBaseSceneCanvas().getSceneIndex() % 5 == 3);
        }
        _isCustomBackFromCreate = (mPresenter.getAppViewInteractor()._sceneIndexState.getCurrentSceneIndex() % 5 == 3);
    }

    @Override
    public void onDraw(CyGraphicSystem gs) {
        if (mPresenter == null) return;
        gs.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        if (mPresenter.getAppViewController().isOpenKeyboard()) {
            CyApplicationViewInteractor interactor = mPresenter.getAppViewInteractor();
            // While the keyboard is open, the background is skipped when the scene index is 4, or
            // when the custom list type is nonzero and a scene is running; the footer is drawn in
            // every case.
            if (interactor._sceneIndexState.getCurrentSceneIndex() != 4 && (interactor.getPartsForApp().getCustomListType() == 0 || mPresenter.getAppViewController().isSceneRunning() == false)) {
                gs.draw(mBackPrimitive);
            }
        } else {
            gs.draw(mBackPrimitive);
        }
        gs.draw(mFooterPrimitive);
    }

    @Override
    public void onRefreshScreen() {
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        mBackPrimitive.setSize(deviceInfo._screenWidth, deviceInfo._screenHeight);
        mBackPrimitive.resetVertex();
        // The size must be set before setY, because the y position is computed from the footer's
        // _h.
        mFooterPrimitive.setSize(deviceInfo._screenWidth, mContext.mLayoutStatus.getFooterHeight());
        // Puts the footer's bottom edge at top + safeHeight; for example top 20, safe height 800
        // and footer 50 give y = 770.
        mFooterPrimitive.setY(deviceInfo._top + deviceInfo._safeHeight - mFooterPrimitive._h);
        mFooterPrimitive.resetVertex();
    }

    public void fixAlphaFromRate(float fixRate, CySceneView currentSceneView) {
        if (_isCustomBackFromCreate) {
            if (!_isCustomBackFromCapture || mIsFirstAnimation) {
                // Alpha falls as the rate rises: rate 0 gives 255, rate 0.5 gives 127 after
                // truncation, and rate 1 gives 0.
                mBackPrimitive.setAlphaBlendOne((byte) ((1.0f - fixRate) * 255));
            } else {
                // Once finishFirstAnimation has run and both custom flags are set, the background
                // stays fully transparent.
                mBackPrimitive.setAlphaBlendOne((byte) 0);
            }
        } else {
            if (!_isCustomBackFromCapture || currentSceneView.isBlankFade()) {
                // (byte) -1 has the same bits as 0xff, the full-alpha value.
                mBackPrimitive.setAlphaBlendOne((byte) -1);
            } else {
                // Alpha rises with the rate; rate 1.0 gives 255, which the byte cast stores as
                // 0xff.
                mBackPrimitive.setAlphaBlendOne((byte) (fixRate * 255));
            }
        }
    }

    public void finishFirstAnimation() {
        mIsFirstAnimation = false;
    }
}
