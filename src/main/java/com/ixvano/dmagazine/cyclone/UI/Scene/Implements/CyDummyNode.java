/*
 * Draws one centered image, chosen by app type, in the area below the header, and stops the header
 * from hiding while the image is shown. The constructor loads the image and lays it out.
 * onRefreshScreen redoes the layout against whichever stacked canvas holds the node, fadeAnimation
 * sets the image's alpha, and onFinal releases its texture.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyDummyNode extends CyBaseNode {

    //Node
    private CySprite _dummy;

    //View
    private CyApplicationViewController _appViewController;

    public CyDummyNode(CyNodeContext context, final CyApplicationViewController appViewController,
            final CyApplicationViewInteractor appViewInteractor, final CySceneCanvas targetCanvas) {
        super(context);

        _appViewController = appViewController;

        String assetName = null;
        // App type 0 from the interactor shows one asset; any other type shows the other.
        if (appViewInteractor.getAppType() == 0) {
            assetName = "cy_dummy_book";
        } else {
            assetName = "cy_dmagazine_logo";
        }

        _dummy = new CySprite(context.loadTextureFromPathWithResourceType(assetName));

        setSize(targetCanvas);

        //ヘッダーを隠さない
        _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
    }

    //描画
    @Override
    public void onDraw(CyGraphicSystem graphicSystem) {
        graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);
        graphicSystem.draw(_dummy);
    }

    //画面更新
    @Override
    public void onRefreshScreen() {
        // Searches the canvas stack just as CyBlankMyBookDummy does, laying out against the first
        // canvas that directly holds this node.
        CySceneCanvas canvas = _appViewController.getSceneCanvas();
        while (canvas != null) {
            if (canvas.containsNodeWithoutChild(this)) {
                setSize(canvas);
                break;
            }
            canvas = canvas.getStackedCanvas();
        }
    }

    //位置の変化
    private void setSize(final CySceneCanvas targetCanvas) {
        if (targetCanvas == null) {
            return;
        }
        final CyDeviceInfo DeviceInfo = mContext.mDeviceInfo;
        // Image height is a fixed share of the device's fixed height, reduced by
        // CY_DUMMY_FIXRATE_FROMLOGO (0.875) when the controller reports app type 1.
        float baseHeight = DeviceInfo._fixHeight * CySceneConfig.CY_DUMMY_HEIGHT_RATE;

        if (_appViewController.getAppType() == 1) {
            baseHeight *= CySceneConfig.CY_DUMMY_FIXRATE_FROMLOGO;
        }

        final float headerHeight = targetCanvas.getHeaderHeight();
        final float heightForCount = DeviceInfo._safeHeight - headerHeight
                - targetCanvas.getBottomArea();
        final CyTexture texture = _dummy.getTexture();
        // Width follows the texture's aspect ratio: a 200x100 texture with baseHeight 40 gets w =
        // 2 × 40 = 80. The image is then centered in the safe width and in the usable height below
        // the header.
        final float widthRate = (float) texture._width / texture._height;
        final float w = widthRate * baseHeight;
        final float widthForCount = DeviceInfo._safeWidth;
        _dummy.setRect ((widthForCount - w) * 0.5f, headerHeight + (heightForCount - baseHeight) * 0.5f, w, baseHeight);
        // Vertices are rebuilt after the rect has changed.
        _dummy.resetVertex();
    }

    //フェード
    public void fadeAnimation(float fadeRate) {
        // Alpha is 255 × fadeRate truncated to a byte; for example, 0.5 gives 127.
        _dummy.setAlpha((byte)(255f * fadeRate));
    }

    //テクスチャ解放
    @Override
    public void onFinal() {
        mContext.mTextureLoader.releaseTexture(_dummy.getTexture());
    }
}
