/*
 * Shows an empty-list placeholder: two centered lines of text and a rounded button. A tap on the
 * button asks the view controller to select footer 0, unless the finger dragged first. The
 * constructor builds the sprites on blank textures, wires the button callbacks and lays everything
 * out. setSize renders the text and background textures and positions them against a scene canvas,
 * and onRefreshScreen repeats that after finding which stacked canvas holds this node. Touch-down
 * dims the button background through fadeAnimation, onUpdateFrame fades it back over the following
 * frames once the press ends, and onFinal returns the four sprite textures to the loader.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyBlankMyBookDummy extends CyBaseNode {

    //Node
    private CyButton _button;

    private CySprite _text1;
    private CySprite _text2;
    private CySprite _buttonText;
    private CyLandExpansionSprite _buttonBack;

    private CyApplicationViewInteractor _appViewInteractor;
    private CyApplicationViewController _appViewController;

    //Flag
    private boolean _dragLong;

    //Value
    private float _animationCount;
    /**
     * Last rate passed to fadeAnimation; onUpdateFrame reuses it, so the countdown changes only
     * the background dimming and not the overall opacity.
     */
    private float _fadeRate;

    /**
     * Touch-down position, recorded on each CYTOUCH_DOWN and used by onTouch to measure how far
     * the finger has moved since then.
     */
    private float _downPosX;
    private float _downPosY;

    public CyBlankMyBookDummy(final CyNodeContext context,
            final CyApplicationViewController appViewController, final CyApplicationViewInteractor appViewInteractor,
            final CySceneCanvas targetCanvas) {
        super(context);

        _appViewController = appViewController;
        _appViewInteractor = appViewInteractor;

        final CyTexture blankTexture = mContext.mTextureLoader.getBlankTexture();
        // Every sprite starts on the shared blank texture, so setSize always has a current texture
        // to hand to the loader when it builds the real one.
        _buttonBack = new CyLandExpansionSprite(blankTexture);
        _buttonText = new CySprite(blankTexture);
        _text1 = new CySprite(blankTexture);
        _text2 = new CySprite(blankTexture);

        _animationCount = 0;
        _fadeRate = 1;
        _dragLong = false;

        //ボタン
        final CyButtonStatus bStatus = new CyButtonStatus();
        bStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
            @Override
            public boolean onFinished(CyButton btn, CyTouch touch) {
                // The button accepts a touch only while the view controller reports that buttons
                // can be touched.
                return _appViewController.canButtonTouch();
            }
        };
        bStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton btn) {
                btn.setIsSelected(true);
                // Starting the count at 15, the value of CYSCENE_TRANSPARENT_COUNT, takes the full
                // 128 off the background alpha at once; onUpdateFrame holds it there while the
                // button stays selected.
                _animationCount = 15;
                fadeAnimation(_fadeRate);
            }
        };
        bStatus.touchUpCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton btn) {
                btn.cancelTouchDown();
                btn.setIsSelected(false);
                // A press that turned into a drag (see onTouch) is released without selecting
                // footer 0.
                if (!_dragLong) {
                    _appViewController.selectFooterWithFix(0);
                }
            }
        };
        bStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
            @Override
            public void onFinished(CyButton btn) {
                btn.setIsSelected(false);
            }
        };
        bStatus.eventCallback = new CyButton.CyButtonEventCallback() {
            @Override
            public void onFinished(CyButton btn, int event, Object param) {
                if (event == -1000) {
                    btn.cancelTouchDown();
                }
            }
        };
        // The button must be the first child, because setSize fetches it back with
        // _children.get(0); it is therefore added before the layout calls below.
        _button = new CyButton(mContext, _appViewController, bStatus);
        addChild(_button);

        //Set
        refreshScreen();
        setSize(targetCanvas);
        // With _animationCount still 0, this sets full-opacity colors: text alpha 255 and
        // background (0, 145, 93, 255).
        fadeAnimation(1f);
    }

    //描画更新
    @Override
    public void onUpdateFrame() {
        // While the button is held and the finger has not dragged, the dimmed background stays
        // frozen; the countdown resumes after release or after a drag.
        if (_button.isSelected() && !_dragLong) {
            return;
        }

        // Each frame lowers the count by one and reapplies the fade. Starting from 15, the
        // background alpha climbs about 8.5 per frame back to full over 15 frames, with a redraw
        // requested each time.
        if (_animationCount > 0f) {
            _animationCount--;
            if (_animationCount <= 0f) {
                _animationCount = 0f;
            }
            fadeAnimation(_fadeRate);
            _appViewController.setNeedsDraw();
        }
    }

    //タッチ追跡
    @Override
    public boolean onTouch(CyTouch touch) {
        final float posX = touch.getX();
        final float posY = touch.getY();
        // A new press clears the drag flag and records where it began.
        if (touch._type == CyTouch.CYTOUCH_DOWN) {
            _downPosX = posX;
            _downPosY = posY;
            _dragLong = false;
        }

        if (!_dragLong) {
            float mX = posX - _downPosX;
            float mY = posY - _downPosY;
            // The drag threshold scales with the device: at _screenScale 2, moving more than 40
            // from the down point counts as a drag.
            float dragLine = 20f * mContext.mDeviceInfo._screenScale;
            if (Math.sqrt(mX * mX + mY * mY) > dragLine) {
                // Once set, the drag flag holds until the next touch-down. The button is
                // deselected and its touch-down cancelled, so touchUp skips the footer selection.
                _dragLong = true;
                _button.setIsSelected(false);
                _button.cancelTouchDown();
            }
        }

        // Returns true for every touch type.
        return true;
    }

    //描画
    @Override
    public void onDraw(CyGraphicSystem graphicSystem) {
        graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

        graphicSystem.draw(_text1);
        graphicSystem.draw(_text2);
        // The background is drawn after both text lines and before its label, so the label lands
        // on top of it.
        _buttonBack.draw(graphicSystem);
        graphicSystem.draw(_buttonText);
    }

    //画面更新
    @Override
    public void onRefreshScreen() {
        // Walks from the current scene canvas down its stack and lays out against the first canvas
        // that directly holds this node; if none does, the layout is left unchanged.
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
        // Without a canvas there is nothing to measure against, so the previous layout stays.
        if (targetCanvas == null) {
            return;
        }
        _buttonBack.resetVertex();
        _buttonText.resetVertex();
        _text1.resetVertex();
        _text2.resetVertex();

        final CyLayoutStatus LayoutStatus = mContext.mLayoutStatus;
        final CyDeviceInfo DeviceInfo = mContext.mDeviceInfo;
        final CyTextureLoaderForApplication TextureLoader = mContext.mTextureLoader;
        // This is the CyButton added in the constructor, the only child added there.
        final CyButton button = (CyButton)_children.get(0);
        final float widthForCount = DeviceInfo._safeWidth;
        final float headerHeight = targetCanvas.getHeaderHeight();
        final float scale = LayoutStatus.getLayoutScale();
        // Usable height between the header and the canvas's bottom area, taken from the safe area
        // just as widthForCount is.
        final float heightForCount = DeviceInfo._safeHeight - headerHeight
                - targetCanvas.getBottomArea();
        // Sizes are in layout-scaled units. At scale 1 the button is 48 high and inset 16 at each
        // side, so a 360-wide safe area gives a 328-wide background.
        final float itemHeight = 48f * scale;
        final float margin = 16f * scale;
        final float cornerRadius = 8f * scale;
        final float itemButtonWidth = widthForCount - margin * 2f;

        // The background texture is an itemHeight-square rounded rectangle with radius
        // cornerRadius, and the sprite's current texture is passed along to the loader.
        CyTexture texture = TextureLoader.loadTextureFromRoundRect(
                new CyRoundRectStatus(itemHeight, itemHeight, cornerRadius), _buttonBack.getTexture());
        _buttonBack.changeTextureWithUV(texture);
        _buttonBack.setLeftEndUV(cornerRadius);

        final CyTexture buttonTextTexture = TextureLoader.loadTextureFromTextWithRelease("最新の人気作品を見る",
                new CyTextStatus(13f * scale), (int)DeviceInfo._landscapeWidth,
                _buttonText.getTexture());
        _buttonText.changeTextureWithUV(buttonTextTexture);

        String message = null;
        // The first line's text depends on the current scene index; only indices 4, 14 and 9 set
        // one.
        final int sceneIndex = _appViewInteractor._sceneIndexState.getCurrentSceneIndex();
        if (sceneIndex == 4) {
            message = "購入作品がありません。";
        } else if (sceneIndex == 14) {
            message = "お気に入り作品がありません。";
        } else if (sceneIndex == 9) {
            message = "履歴がありません。";
        }

        final CyTextStatus textStatus = new CyTextStatus(15f * scale);
        // Both lines share one text height, so each sprite is sized to its texture width by h and
        // centered horizontally in the safe width.
        final float h = textStatus.getTextHeight();

        texture = TextureLoader.loadTextureFromTextWithRelease(message, textStatus,
                (int)DeviceInfo._landscapeWidth, _text1.getTexture());
        _text1.changeTextureWithUV(texture);
        _text1.setX((widthForCount - texture._width) * 0.5f);
        _text1.setSize(texture._width, h);

        texture = TextureLoader.loadTextureFromTextWithRelease(
                "人気作品を探してみませんか?", textStatus,
                (int)DeviceInfo._landscapeWidth, _text2.getTexture());
        _text2.changeTextureWithUV(texture);
        _text2.setX((widthForCount - texture._width) * 0.5f);
        _text2.setSize(texture._width, h);

        // The button top starts half a button above the header bottom and then moves down by a
        // share of the usable height: 68% in landscape, 50% in portrait.
        float buttonY = headerHeight - itemHeight * 0.5f;
        // The text base sits 30% of the way down the usable area, with the first line placed above
        // it and the second below, spaced slightly wider in portrait.
        final float textBaseY = headerHeight + heightForCount * 0.3f;
        if (DeviceInfo._landscape) {
            _text1.setY(textBaseY - _text1._h * 1.5f);
            _text2.setY(textBaseY + _text2._h * 0.5f);
            buttonY += heightForCount * 0.68f;
        } else {
            _text1.setY(textBaseY - _text1._h * 1.6f);
            _text2.setY(textBaseY + _text2._h * 0.6f);
            buttonY += heightForCount * 0.50f;
        }

        // Keeps the button at least one text height below the second line. Example in portrait
        // with header 56, usable height 600 and text height 20: textBaseY is 236 and _text2 y is
        // 248, so the floor is 288. buttonY is 56 - 24 + 300 = 332, so 332 stays.
        float y = _text2._y + _text2._h * 2f;
        buttonY = buttonY < y ? y : buttonY;

        // The label is centered inside the inset background, whose rect is set next.
        _buttonText.setRect(margin + (itemButtonWidth - buttonTextTexture._width) * 0.5f,
                buttonY + (itemHeight - buttonTextTexture._height) * 0.5f, buttonTextTexture._width,
                buttonTextTexture._height);
        _buttonBack.setRect(margin, buttonY, itemButtonWidth, itemHeight);
        // The touch area spans the full safe width, wider than the inset background.
        button.setRect(0f, buttonY, widthForCount, itemHeight);
    }

    //イベント
    @Override
    public boolean onEvent(int event, Object param) {
        // On the opening-end event the interactor's status ID is cleared, and the event is then
        // still passed on to the base node.
        if (event == CyUIConfig.CyEventOpeningEnd) {
            _appViewInteractor.setStatusID(null);
        }

        return super.onEvent(event, param);
    }

    //フェード
    public void fadeAnimation(float fadeRate) {
        // Stores the rate for onUpdateFrame. The float-to-byte cast turns 255 into the byte -1,
        // which is why alpha is read back with & 0xFF.
        _fadeRate = fadeRate;
        byte    sA = (byte)(255f * fadeRate),
                tA = sA,
                bgA = sA;
        //text
        _text1.setColorOne((byte)52, (byte)61, (byte)67, tA);
        _text2.setColorOne((byte)52, (byte)61, (byte)67, tA);
        //buttonText
        _buttonText.setAlphaBlendOne(sA);
        //buttonBg
        float col = 255f;
        // The background alpha loses up to 128 in proportion to the remaining count, and its green
        // color is scaled by the same fraction. Example with rate 1 and count 15: 255 - 128 = 127,
        // col = 127/255 ≈ 0.498, giving color (0, 72, 46, 127); at count 0 it is (0, 145, 93,
        // 255).
        float amount = (bgA & 0xFF) - 128f * (_animationCount / CySceneConfig.CYSCENE_TRANSPARENT_COUNT);
        bgA = (byte)amount;
        col = ((bgA & 0xFF) / col);
        _buttonBack.setColor((byte)(0f * col), (byte)(145f * col), (byte)(93f * col), bgA);
    }

    //テクスチャ解放
    @Override
    public void onFinal() {
        // Hands each sprite's current texture back to the loader, the same texture setSize
        // obtained for it.
        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        loader.releaseTexture(_buttonBack.getTexture());
        loader.releaseTexture(_buttonText.getTexture());
        loader.releaseTexture(_text1.getTexture());
        loader.releaseTexture(_text2.getTexture());
    }
}
