/*
 * Builds and lays out a recommendation introduction panel: an image, up to four centered text
 * lines, and either a rounded tappable button or, on the free plan, a tinted frame holding two
 * notice lines. The constructor creates sprites on blank textures and wires button callbacks, then
 * setSize fits everything to the scene canvas. setSize calls setSizeWithScale again and again,
 * first with a roomy layout, then a compact one, then at smaller scales, until the content fits
 * the height. setSizeWithScale picks font sizes and fills key maps "0" to "3", and createTexture
 * renders each key into the sprite at the same index. onTouch, onUpdateFrame and fadeAnimation
 * share the drag flag and animation counter to darken the button while it is pressed and restore
 * it afterwards.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolderPartsForRecommend;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * おすすめ紹介部分のView
 */
public class CyRecommendIntroduction extends CyBaseNode {

    private CyApplicationViewController _appViewController;
    private CyApplicationViewInteractor _appViewInteractor;
    /**
     * Text sprites by index: 0 and 1 sit under the image; on the free plan, 2 and 3 are centered
     * inside mGreenFrame.
     */
    private ArrayList<CySprite> mTextList;
    private CyMetadataHolderPartsForRecommend mPartsForFirstRecommend;
    private CyButton _button;
    private CyLandExpansionSprite _buttonBack;
    private CySprite _buttonText;
    /**
     * Filled rectangle used only on the free plan, in place of a button; it has no texture, so
     * onFinal does not release it.
     */
    private CyPrimitive mGreenFrame;

    /**
     * Frames left in the press-highlight fade; 15 right after touch down, counting down to 0 in
     * onUpdateFrame.
     */
    private float _animationCount;
    /**
     * Last fade rate applied, kept so onUpdateFrame can reapply the same opacity while only the
     * button tint changes.
     */
    private float _fadeRate;
    /**
     * Touch-down position, used by onTouch to measure how far the finger has moved.
     */
    private float _downPosX, _downPosY;
    /**
     * Set once a touch moves past the drag threshold; the touch-up callbacks then skip their
     * action, so a scroll does not count as a tap. It is cleared only by the next touch down.
     */
    private boolean _dragLong;
    private CySprite mImageSprite;

    /**
     * コンストラクタ
     *
     * @param context          アプリ共通管理クラス
     * @param appViewController appViewController
     * @param appViewInteractor appViewInteractor
     * @param sceneCanvas       sceneCanvas
     * @param partsForFirstRecommend パーツ管理クラス
     */
    public CyRecommendIntroduction(CyNodeContext context,
                                   CyApplicationViewController appViewController,
                                   CyApplicationViewInteractor appViewInteractor,
                                   CySceneCanvas sceneCanvas,
                                   CyMetadataHolderPartsForRecommend partsForFirstRecommend) {
        super(context);
        _appViewController = appViewController;
        _appViewInteractor = appViewInteractor;
        mPartsForFirstRecommend = partsForFirstRecommend;
        // Every sprite starts on the blank texture; createTexture and setSizeWithScale later swap
        // in the real text and button textures.
        CyTexture blankTexture = mContext.mTextureLoader.getBlankTexture();
        _buttonBack = new CyLandExpansionSprite(blankTexture);
        _buttonText = new CySprite(blankTexture);
        mGreenFrame = new CyPrimitive();
        mTextList = new ArrayList<>();
        // The free plan needs four lines (headline, a notice, and two lines inside the frame),
        // while other plans need two.
        int textMax = (_appViewInteractor.isFreePlan() ? 4 : 2);
        for (int i = 0; i < textMax; i++) {
            CySprite _st = new CySprite(blankTexture);
            mTextList.add(_st);
            _st.setBlack();
        }
        CyTexture texture;
        // The product 0.85 * 0.88 matches the panel width factor in setSize and the image width
        // factor in setSizeWithScale, so this estimates the image's drawn width. For example, a
        // portrait width of 1080 gives 807.8, which is at least 750, so the "_r" resource is
        // loaded; 1000 gives 748, so the other one is loaded.
        if ((mContext.mDeviceInfo._portraitWidth * 0.85f * 0.88f) >= 750) {
            texture = mContext.mTextureLoader
                    .loadTextureFromResource("cy_recommend_introduction_r");
        } else {
            texture = mContext.mTextureLoader
                    .loadTextureFromResource("cy_recommend_introduction");
        }
        mImageSprite = new CySprite(texture);
        _animationCount = 0f;
        _fadeRate = 1f;
        _dragLong = false;
        //ボタン設定
        CyButtonStatus cyButtonStatus = new CyButtonStatus();
        // On the free plan no callbacks are set, so the button takes no action there.
        if (!_appViewInteractor.isFreePlan()) {
            // A touch is accepted only when the controller reports that buttons can be touched.
            cyButtonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
                @Override
                public boolean onFinished(CyButton cyButton, CyTouch touch) {
                    return _appViewController.canButtonTouch();
                }
            };
            // Pressing sets the counter to its full 15, so fadeAnimation draws the button
            // background darker until release.
            cyButtonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
                @Override
                public void onFinished(CyButton cyButton) {
                    cyButton.setIsSelected(true);
                    _animationCount = 15f;
                    fadeAnimation(_fadeRate);
                }
            };
            if (_appViewInteractor.isdAccountLogin()){
                // After a tap that was not a drag, a logged-in user gets the personalize setting
                // screen. The controller is first marked as having another view open, and the app
                // parts record that the setting was opened.
                cyButtonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback() {
                    @Override
                    public void onFinished(CyButton cyButton) {
                        cyButton.cancelTouchDown();
                        cyButton.setIsSelected(false);
                        if (!_dragLong) {
                            _appViewController.setIsOpenOtherView(true);
                            _appViewInteractor.getPartsForApp().openedPersonalizeSetting();
                            TopViewRelation.startPersonalizeSetting(_appViewController
                                    .getActivity());
                        }
                    }
                };
            } else {
                // Without login, a tap that was not a drag asks the view delegate to show the
                // login view instead.
                cyButtonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback() {

                    @Override
                    public void onFinished(CyButton cyButton) {
                        cyButton.cancelTouchDown();
                        cyButton.setIsSelected(false);
                        if (!_dragLong) {
                            _appViewController.getViewDelegate().requestStartLoginView();
                        }
                    }
                };
            }
            cyButtonStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
                @Override
                public void onFinished(CyButton cyButton) {
                    cyButton.setIsSelected(false);
                }
            };
            cyButtonStatus.eventCallback = new CyButton.CyButtonEventCallback() {

                @Override
                public void onFinished(CyButton cyButton, int eventID, Object obj) {
                    // Event -1000 drops any touch that is still held down.
                    if (eventID == -1000) {
                        cyButton.cancelTouchDown();
                    }
                }
            };
        }
        // _button is the first child added; setSizeWithScale reaches it again through
        // _children.get(0).
        _button = new CyButton(mContext, _appViewController, cyButtonStatus);
        this.addChild(_button);
        this.refreshScreen();
        this.setSize(sceneCanvas);
        // Starts fully opaque; this also sets the initial button tint.
        this.fadeAnimation(1f);
    }

    @Override
    public void onUpdateFrame() {
        // The highlight counts down only while the button is released, or once a drag has
        // cancelled the press. While the finger stays down, the darkest tint is held.
        if (!_button.isSelected() || _dragLong) {
            if (_animationCount > 0) {
                // Each frame lowers the count by one, clamped at 0. After release from 15, the
                // tint returns to normal in 15 frames, with a redraw requested each time.
                _animationCount = _animationCount - 1f;
                if (_animationCount <= 0) {
                    _animationCount = 0;
                }
                fadeAnimation(_fadeRate);
                _appViewController.setNeedsDraw();
            }
        }
    }

    @Override
    public boolean onTouch(CyTouch cyTouch) {
        float _px = cyTouch.getX();
        float _py = cyTouch.getY();
        // A new touch resets the reference point and the drag flag.
        if (cyTouch._type == CyTouch.CYTOUCH_DOWN) {
            _downPosX = _px;
            _downPosY = _py;
            _dragLong = false;
        }
        if (!_dragLong) {
            float _x = _px - _downPosX;
            float _y = _py - _downPosY;
            // The threshold scales with screen density. At _screenScale 2, moving more than 40
            // pixels from the down point makes this a drag, which deselects and cancels the button
            // press.
            if (Math.sqrt(_x * _x + _y * _y) > 20f * mContext.mDeviceInfo._screenScale) {
                _dragLong = true;
                _button.setIsSelected(false);
                _button.cancelTouchDown();
            }
        }
        // Always consumes the touch, so touches on this node are not passed on.
        return true;
    }

    @Override
    public void onDraw(CyGraphicSystem cyGraphicSystem) {
        // The ONE blend mode suits fadeAnimation, which scales color channels by the fade rate
        // along with alpha.
        cyGraphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        // Draw order sets stacking: frame, image and text first, then the button background with
        // its label last, so the label stays on top.
        cyGraphicSystem.draw(mGreenFrame);
        cyGraphicSystem.draw(mImageSprite);
        int _sz = mTextList.size();
        for (int i = 0; i < _sz; i++) {
            cyGraphicSystem.draw(mTextList.get(i));
        }
        _buttonBack.draw(cyGraphicSystem);
        cyGraphicSystem.draw(_buttonText);
    }

    @Override
    public void onRefreshScreen() {
        CySceneCanvas _scene = _appViewController.getSceneCanvas();
        // Walks from the current canvas down through the stacked canvases and lays out against the
        // first one that directly contains this node; if none does, nothing changes.
        for (; _scene != null; _scene = _scene.getStackedCanvas()) {
            if (_scene.containsNodeWithoutChild(this)) {
                this.setSize(_scene);
                return;
            }
        }
    }

    private void setSize(CySceneCanvas sceneCanvas) {
        if (sceneCanvas == null) {
            return;
        }
        // Vertices are reset before new sizes and positions are applied.
        this._buttonBack.resetVertex();
        this._buttonText.resetVertex();
        this.mImageSprite.resetVertex();
        this.mGreenFrame.resetVertex();

        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        // Panel width is 85% of the smaller of the safe and portrait widths, then capped by the
        // safe width minus the recommendation offset. For example, with safe width 1920, portrait
        // width 1080 and offset 100, this gives min(918, 1820) = 918.
        float _nWidth = 0f
                + ((deviceInfo._safeWidth > deviceInfo._portraitWidth) ? deviceInfo._portraitWidth
                : deviceInfo._safeWidth) * 0.85f;
        float _wW = deviceInfo._safeWidth - mPartsForFirstRecommend.getIntroductionOffsetSize();
        _nWidth = (_wW > _nWidth) ? _nWidth : _wW;

        // Scale 1 corresponds to a 40-unit button size from the parts holder.
        final float defbuttonscale = mPartsForFirstRecommend.getIntroductionButtonSize() / 40f;
        float _scale = defbuttonscale;
        boolean _isTopReal = true;
        // 収まらなければまず詰めたレイアウトで再試行し、それでも駄目なら縮小率を下げていく
        while (!setSizeWithScale(sceneCanvas, _scale, _nWidth * (_scale / defbuttonscale), _nWidth, _isTopReal)) {
            if (_isTopReal) {
                _isTopReal = false;
                continue;
            }
            _scale -= defbuttonscale * 0.05f;
        }
    }

    private boolean setSizeWithScale(CySceneCanvas sceneCanvas, float _bScale, float _nWidth, float _bWidth, boolean _isTopReal) {

        // At 0.05 or below, the layout is forced to succeed whether or not it fits. This is the
        // loop's last resort.
        boolean _isTopdummy = (_bScale <= 0.05f) ? true : false;
        if (_isTopdummy) {
            _bScale = 0.05f;
        }
        float _ysize = 0f;


        /**
         * テキスト作成
         */
        CyLayoutStatus _lay2 = mContext.mLayoutStatus;
        CyDeviceInfo _info = mContext.mDeviceInfo;

        CyTextureLoaderForApplication texload = mContext.mTextureLoader;

        HashMap<String, CyTextStatus> mStatusMap = new HashMap<String, CyTextStatus>();
        HashMap<String, String> mTextMap = new HashMap<String, String>();

        int _minus = 1;
        float __s1 = 15.0f * _bScale;
        float __s2 = 14.0f * _bScale;
        float __s3 = 12.0f * _bScale;
        int textListSize = mTextList.size();
        CyTextStatus _ts1 = new CyTextStatus(__s1);
        String _m1;
        String _m2;
        String _s = null;
        if (!_appViewInteractor.isFreePlan() && _appViewInteractor.isdAccountLogin()) {
            _m1 = "簡単な質問に答えるだけで";
            _m2 = "あなたに合わせて雑誌や記事をおすすめします";
        } else {
            _m1 = "あなたに合った雑誌や記事が表示されます";
            _m2 = null;
        }
        // Drops the headline size by 1 until every non-null line is narrower than the width limit.
        // Because the second line starts from the size left by the first, both lines share one
        // size; the size never goes below 1.
        for (int i1 = 0; i1 < 2; i1++) {
            if (i1 == 0) {
                _s = _m1;
            } else {
                _s = _m2;
            }
            while (_s != null && _ts1.getTextWidth(_s) >= _nWidth) {
                __s1 = __s1 - _minus;
                if (__s1 <= 1) {
                    _ts1 = new CyTextStatus(1.0f);
                    __s1 = 1.0f;
                    break;
                }
                _ts1 = new CyTextStatus(__s1);
            }
        }
        //テキストステータスを付加
        for (int i1 = 0; i1 < 2; i1++) {
            if (i1 == 0) {
                _s = _m1;
            } else {
                _s = _m2;
            }
            if (_s != null) {
                String _key = "" + i1;
                mStatusMap.put(_key, _ts1);
                mTextMap.put(_key, _s);
            }
        }

        CyTextStatus _ts2 = new CyTextStatus(__s2);
        // Only the free plan has the key "2" line; its size shrinks on its own, without changing
        // __s2, which is still used for the button label.
        if (_appViewInteractor.isFreePlan()) {
            float _fs2 = __s2;
            _m1 = "dマガジンの公式サイトからご契約いただけます";
            while (_ts2.getTextWidth(_m1) > _nWidth) {
                _fs2 = _fs2 - _minus;
                if (_fs2 <= 1) {
                    _ts2 = new CyTextStatus(1.0f);
                    break;
                }
                _ts2 = new CyTextStatus(_fs2);
            }
            String _key = "2";
            mStatusMap.put(_key, _ts2);
            mTextMap.put(_key, _m1);
        }

        CyTextStatus _ts3 = new CyTextStatus(__s3);
        _m1 = null;
        _m2 = null;
        // Notices go under key "1" (below the headline) and, on the free plan, key "3" (second
        // line in the frame). A logged-in paid user gets none here, so key "1" keeps the second
        // headline line.
        if (_appViewInteractor.isFreePlan() || !_appViewInteractor.isdAccountLogin()) {
            if (_appViewInteractor.isFreePlan()) {
                _m2 = "アプリからはご契約いただくことができません";
            }
            _m1 = "※この機能のご利用にはdマガジンのご登録が必要です";
        }
        float _fs3 = __s3;
        for (int i1 = 0; i1 < 2; i1++) {
            if (i1 == 0) {
                _s = _m1;
            } else {
                _s = _m2;
            }
            if (_s != null) {
                while (_ts3.getTextWidth(_s) > _nWidth) {
                    _fs3 = _fs3 - _minus;
                    if (_fs3 <= 1) {
                        _ts3 = new CyTextStatus(1.0f);
                        _fs3 = 1.0f;
                        break;
                    }
                    _ts3 = new CyTextStatus(_fs3);
                }
            }
        }
        for (int i1 = 0; i1 < 2; i1++) {
            if (i1 == 0) {
                _s = _m1;
            } else {
                _s = _m2;
            }
            if (_s != null) {
                String _key;
                if (i1 == 0) {
                    _key = "1";
                } else {
                    _key = "3";
                }
                mStatusMap.put(_key, _ts3);
                mTextMap.put(_key, _s);
            }
        }

        //イメージサイズ計算
        float _sjx = _nWidth * 0.88f;
        float _sjy = _sjx
                / mImageSprite.getWidthRate();
        //空白X座標と行間
        float _subx = (_info._safeWidth - _nWidth) * 0.5f;
        float _tgap = __s3 * 0.8f;

        // maxheight is the top of the free area (header height), and maxheight2 is the height left
        // between header and bottom area.
        float maxheight = sceneCanvas.getHeaderHeight();
        float maxheight2 = _info._safeHeight - maxheight - sceneCanvas.getBottomArea();

        float btmY = 32f * _bScale;
        float btmX = 33f * _bScale;

        // Only keys "0" and "1" add to the stacked text height; on the free plan, the lines inside
        // the frame are covered by the button height.
        for (int i = 0; i < textListSize && i < 2; i++) {
            CyTextStatus _i = mStatusMap.get("" + i);
            if (_i != null) {
                _ysize += _i.getTextHeight();
            }
        }



        if (!_appViewInteractor.isFreePlan()) {
            float button = (int) (40f * _bScale);
            // Roomy layout: text, gap, image, gap below the image, gap above the button, and the
            // 40-unit button.
            float _total = _ysize + _tgap + _sjy + btmY + btmX + button;

            // Compact layout: the image is 82% wide, the button height becomes the former 32-unit
            // gap, both gaps become 16 units, and the line gap halves. It is also used whenever
            // the caller has given up on the roomy layout.
            if ((_total > maxheight2) || !_isTopReal) {
                _sjx = _nWidth * 0.82f;
                _sjy = _sjx / mImageSprite.getWidthRate();
                button = (int) (btmY);
                btmY = 16.0f * _bScale;
                _tgap = __s3 * 0.4f;
                _total = _ysize + _tgap + _sjy + btmY + btmY + button;
                if ((_total > maxheight2) && !_isTopdummy) {
                    return false;
                }
                btmX = btmY;
            }
            //ボタン作成
            createTexture(mStatusMap, mTextMap);
            float _radius = button / 2f;
            // Radius is half the height, giving fully rounded ends, and the left-end UV keeps
            // those ends while the sprite stretches horizontally.
            CyTexture _bt = texload.loadTextureFromRoundRect(new CyRoundRectStatus(button, button, _radius),
                    _buttonBack.getTexture());
            _buttonBack.changeTextureWithUV(_bt);
            _buttonBack.setLeftEndUV(_radius);
            String _label = _appViewInteractor.isdAccountLogin() ? "はじめる" : "ログイン";
            CyTextStatusParameter _param = new CyTextStatusParameter();
            _param.setIsBold();
            CyTexture _t = texload.loadTextureFromTextWithRelease(_label, new CyTextStatus(__s2, _param),
                    (int) _info._landscapeWidth, _buttonText.getTexture());
            _buttonText.changeTextureWithUV(_t);

            // Centers the whole block vertically in the free area, then stacks image, gap, text
            // lines and gap downward.
            float posY = maxheight + (maxheight2 - _total) * 0.5f;
            mImageSprite.setPosition(_subx + (_nWidth - _sjx) * 0.5f, posY);
            posY += (btmY + _sjy);
            int i = 0;
            for (; i < textListSize; i++) {
                CySprite _spr = mTextList.get(i);
                CyTexture texture = _spr.getTexture();
                float _sx = (_nWidth - texture._width) * 0.5f;
                _sx = _subx + _sx;
                _spr.setPosition(_sx, posY);
                posY += texture._height;
                if (i == 0) {
                    posY += _tgap;
                }
            }
            posY += btmX;
            CyButton button2 = (CyButton) _children.get(0);

            //ボタン座標
            float _bx = _t._width;
            float _by = _t._height;
            // A label wider than the panel is scaled down to the panel width, keeping its aspect
            // ratio.
            if (_bx > _nWidth) {
                _by = _nWidth / _t.getWidthRate();
                _bx = _nWidth;
            }
            _buttonText.setRect(_subx + (_nWidth - _bx) * 0.5f, (button - _by) * 0.5f + posY, _bx, _by);
            _buttonBack.setRect(_subx, posY, _nWidth, button);
            // The touch rectangle is taller than the drawn button: 100 units scaled, at least 30
            // layout units, at most the free height minus 1. It is centered on the drawn button,
            // clamped inside the free area, and spans the full unscaled width.
            float retsize = 100f * _bScale;
            float rectminsize = 30f * _lay2.getLayoutScale();
            if (retsize < rectminsize) {
                retsize = rectminsize;
            }
            if ((retsize) > (maxheight2 - 1f)) {
                retsize = maxheight2 - 1f;
            }
            posY += (button - retsize) * 0.5f;
            if (posY < maxheight) {
                posY = maxheight;
            }
            if (posY + retsize > maxheight + maxheight2) {
                posY = (maxheight + maxheight2) - retsize;
            }
            button2.setRect((_info._safeWidth - _bWidth) * 0.5f, posY, _bWidth, retsize);
        } else {
            // Free plan: the frame is 63 units high, or 55 in the compact layout, and two line
            // gaps are counted.
            float button = (int) (63f * _bScale);
            float _total = _ysize + _tgap * 2f + _sjy + btmY + btmX + button;
            if ((_total > maxheight2) || !_isTopReal) {
                _sjx = _nWidth * 0.82f;
                _sjy = _sjx / mImageSprite.getWidthRate();
                button = (int) (55f * _bScale);
                btmY = 16.0f * _bScale;
                _tgap = __s3 * 0.4f;
                _total = _ysize + 2f * _tgap + _sjy + btmY + btmY + button;
                if ((_total > maxheight2) && !_isTopdummy) {
                    return false;
                }
                btmX = btmY;
            }
            //ボタン作成
            createTexture(mStatusMap, mTextMap);

            // Frame width is the panel width plus 20 units, but never more than the full width
            // passed in.
            float _xsatul = _bScale * 20f + _nWidth;
            if (_xsatul <= _bWidth) {
                _bWidth = _xsatul;
            }

            mGreenFrame.setSize(_bWidth, button);

            float posY = maxheight + (maxheight2 - _total) * 0.5f;
            mImageSprite.setPosition(_subx + (_nWidth - _sjx) * 0.5f, posY);
            posY += (btmY + _sjy);
            int i = 0;
            for (; i < textListSize; i++) {
                if (i >= 2) {
                    break;
                }
                CySprite _spr = mTextList.get(i);
                CyTexture texture = _spr.getTexture();
                float _sx = (_nWidth - texture._width) * 0.5f;
                _sx = _subx + _sx;
                _spr.setPosition(_sx, posY);
                posY += texture._height;
                if (i == 0) {
                    posY += _tgap;
                }
            }
            posY += btmX;
            mGreenFrame.setPosition((_nWidth - _bWidth) * 0.5f + _subx, posY);
            // Height of the frame's lines plus one gap between them, so the two lines are centered
            // vertically inside the frame.
            float _th = 0f + _tgap;
            for (int i2 = 2; i2 < textListSize; i2++) {
                CySprite _gg = mTextList.get(i2);
                _th += _gg._h;
            }
            float posY1 = posY + (button - _th) * 0.5f;
            for (int i3 = 2; i3 < textListSize; i3++) {
                CySprite _spr1 = mTextList.get(i3);
                CyTexture texture = _spr1.getTexture();
                float _sx = (_nWidth - texture._width) * 0.5f;
                _sx = _subx + _sx;
                _spr1.setPosition(_sx, posY1);
                posY1 = posY1 + texture._height + _tgap;
            }

        }

        // Applied last, so both branches use whichever image size they settled on.
        mImageSprite.setSize(_sjx, _sjy);

        return true;
    }

    private void createTexture(HashMap<String, CyTextStatus> mStatusMap, HashMap<String, String> mTextMap) {
        CyTextureLoaderForApplication texload = mContext.mTextureLoader;
        int textListSize = mTextList.size();
        for (int i = 0; i < textListSize; i++) {
            CySprite _i = mTextList.get(i);
            CyTexture _nt;
            // A sprite whose index has no text or no status gets the blank texture, and its old
            // texture is released.
            CyTextStatus _tops = mStatusMap.get("" + i);
            String _text = mTextMap.get("" + i);

            if (_text != null && _tops != null) {
                _nt = texload.loadTextureFromTextWithRelease(_text, _tops,
                        (int) mContext.mDeviceInfo._landscapeWidth,
                        _i.getTexture());

            } else {
                _nt = texload.getBlankTexture();
                texload.releaseTexture(_i.getTexture());
            }
            _i.changeTextureWithUV(_nt);
            // The sprite takes its texture's pixel size, which the layout code reads back through
            // the texture and the sprite height.
            _i.setSize(_nt._width, _nt._height);
            _i.resetVertex();
        }
    }

    @Override
    public boolean onEvent(int eventID, Object object) {
        switch (eventID) {
            case CyUIConfig.CyEventOpeningEnd:
                // When the opening ends, the interactor's status ID is cleared before the base
                // class handles the event.
                _appViewInteractor.setStatusID(null);
                break;
            default:
                break;
        }
        return super.onEvent(eventID, object);
    }

    /**
     * フェードアニメーション
     *
     * @param fadeRate フェード率
     */
    public void fadeAnimation(float fadeRate) {
        _fadeRate = fadeRate;
        // The float goes through int to byte, so 255 is stored as -1; the "& 0xff" below recovers
        // 0 to 255.
        byte _alpha = (byte) (255.0f * fadeRate);
        int textListSize = mTextList.size();
        for (int i = 0; i < textListSize; i++) {
            mTextList.get(i).setAlpha(_alpha);
        }
        _buttonText.setAlphaBlendOne(_alpha);
        mImageSprite.setAlphaBlendOne(_alpha);
        // Frame color channels are multiplied by fadeRate too, so the frame fades to transparent
        // under the ONE blend.
        mGreenFrame.setColor((byte) (238.0f * fadeRate), (byte) (247.0f * fadeRate), (byte) (244.0f * fadeRate), _alpha);
        byte a2 = _alpha;
        if (_animationCount != 0f) {
            // While counting down, the button loses up to 128 of alpha: at fadeRate 1 and count
            // 15, 255 becomes 127, and at count 6 it becomes 203.
            a2 = (byte) ((_alpha & 0xff) - (_animationCount / 15.0f * 128.0f));
        }
        float afrate = (a2 & 0xff) / 255.0f;
        // The RGB channels are scaled by the resulting alpha fraction. At alpha 127 the fraction
        // is about 0.498, giving 0, 72, 46.
        _buttonBack.setColor((byte) (0f * afrate),
                (byte) (145f * afrate), (byte) (93f * afrate), a2);
    }

    @Override
    public void onFinal() {
        //釈放処理
        CyTextureLoaderForApplication _tex = mContext.mTextureLoader;
        // Releases every texture this node loaded; the text sprites may hold the shared blank
        // texture.
        _tex.releaseTexture(_buttonBack.getTexture());
        _tex.releaseTexture(_buttonText.getTexture());
        _tex.releaseTexture(mImageSprite.getTexture());
        int textListSize = mTextList.size();
        for (int i = 0; i < textListSize; i++) {
            CySprite _i = mTextList.get(i);
            _tex.releaseTexture(_i.getTexture());
        }

    }
}
