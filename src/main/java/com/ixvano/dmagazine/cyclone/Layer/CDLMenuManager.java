/*
 * Runs a slide-in side menu layer drawn with OpenGL, with one button child per entry from
 * TopViewRelation.getMenuList() and separator lines above, between and below the buttons. The
 * constructor and buttonReset sync the buttons with the list (createButton), then size fonts,
 * textures and the panel (calcObjectPos), then stack everything vertically (setButtonPosY); moveX
 * places it horizontally. onTouch turns drags into a scroll offset _buttonY and a fling velocity.
 * run() advances that velocity and a spring-back at either scroll edge each frame, then
 * repositions. The code relies on _lineList holding one more line than _nodeList has buttons.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.graphics.Color;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel layer whose children in _nodeList are all CDLMenuObjectButton instances; every loop here
 * casts them as such.
 */
public class CDLMenuManager extends CDSLayer {

    // 描画オブジェクト
    private CDSPrimitive _backSprite    = new CDSPrimitive();
    /**
     * Shadow quad over the left strip of the panel, _stringX wide; its x is also the left edge for
     * accepting a touch-down.
     */
    private CDSPrimitive _leftShadow    = new CDSPrimitive();
    /**
     * Separator lines: line i sits just above button i, and the extra last line sits below the
     * final button.
     */
    private ArrayList<CDSPrimitive> _lineList = new ArrayList<CDSPrimitive>();

    // スクロール関連
    private float _downPosX      = 0.0f;
    private float _downPosY      = 0.0f;
    /**
     * Horizontal slide offset. moveX puts the panel's left edge at screen width plus this, so 0 is
     * off screen to the right and minus the panel width is fully open.
     */
    private float _x             = 0.0f;
    private float _buttonY       = 0.0f;     // スクロール位置(レイヤー全体のスクロールは_x)
    private float _buttonVecY;               // スクロール加速度
    private float _bottomLimit;              // 下のリミット
    private float _stringX;                  // 文字表示位置
    private float _stringX2;                 // 右矢印位置
    /**
     * Starts at -1 so the first calcObjectPos always sees a size change and builds the arrow
     * textures.
     */
    private float _fontSize      = -1.0f;

    // タッチ関連
    private boolean _moveFlg;
    private float _downBasePosY;
    /**
     * Type of the previous touch event: 111 down, 112 move, 113 up.
     */
    protected int  _beforeTouch;
    /**
     * Set whenever _buttonY changes; run() then restacks the buttons once and clears it.
     */
    private boolean _updatePos   = false;
    /**
     * Recent touch y values, newest in [0]; run() shifts them along each frame while a drag is in
     * progress, so they feed the flick speed.
     */
    private float[] _dragY       = new float[3];

    // スプリング関連
    private boolean _springFlg;
    /**
     * Signed distance still left to spring back; it shrinks by 20% per frame.
     */
    private float _springOffset;
    /**
     * Offset at the start of the spring; _downBasePosY plus this is the edge being returned to.
     */
    private float _springMax;

    // 定数
    private static final float MV_PANELFLICK_STOP   = 1.5f;  // パネルのフリック判定
    private static final byte  MV_LINE_COLOR        = 90;
    private static final byte MV_BACK_COLOR         = 43;

    public CDLMenuManager(CDSAppDelegate delegate, int priority, GL10 gl) {
        super(delegate, priority);

        // 背景作成
        _backSprite.setRGB(MV_BACK_COLOR, MV_BACK_COLOR, MV_BACK_COLOR);


        // 左影
        // @formatter:off
        _leftShadow.setColor(0, (byte)0, (byte)0, (byte)0, (byte)80);
        // Vertices 0 and 1 get alpha 80 and vertices 2 and 3 are fully transparent, so the shadow
        // fades across the quad.
        _leftShadow.setColor(2, (byte)0, (byte)0, (byte)0,   (byte)0);
        _leftShadow.setColor(1, (byte)0, (byte)0, (byte)0,  (byte)80);
        _leftShadow.setColor(3, (byte)0, (byte)0, (byte)0,   (byte)0);
        // @formatter:on

        // 線作成
        _lineList.add(new CDSPrimitive());

        // メニューボタン作成
        createButton(gl);

        // スクロールストップ
        moveStop();

        // 座標計算
        _beforeTouch = 113; // タッチアップ
        // _buttonY needs no reset here: it starts at 0, which is always inside the scroll range.
        _springOffset = 0.0f;
        _springMax = 0.0f;

        // Must run before setButtonPosY, which reads the button and line heights set here. It must
        // also run before moveX, which uses _stringX and _stringX2.
        calcObjectPos(gl); // <CDOTextureManager>一度呼んで、テクスチャ作成してほしい
        setButtonPosY();
        moveX(0.0f);

    }

    /**
     * Brings the button count to the menu list's size and colours each separator. When a button is
     * added or removed, one line is added or removed with it, which keeps lines at buttons plus
     * one.
     */
    private void createButton(GL10 gl) {
        // 基準となる要素を取得
        List<TopViewRelation.MenuItem> _contentsList = TopViewRelation.getMenuList();
        // A null list is treated as empty, so all buttons are removed and only the single
        // remaining line is coloured.
        if (_contentsList == null) {
            _contentsList = new ArrayList<TopViewRelation.MenuItem>();
        }

        int _contentsMax = _contentsList.size();
        int _objectMax   = _nodeList.size();

        if (_objectMax < _contentsMax) {
            for (int i = _objectMax; i < _contentsMax; i++) {
                _lineList.add(new CDSPrimitive());
                addChild(new CDLMenuObjectButton(_delegate, 6060), null);
            }
        } else if (_objectMax > _contentsMax) {
            for (int i = _contentsMax; i < _objectMax; i++) {
                // 一番上のやつを消さないと死ぬ
                _lineList.remove(0);
                CDLMenuObjectButton remove = (CDLMenuObjectButton) _nodeList
                        .get(_nodeList.size() - 1);
                remove.release(gl);
                removeChild(remove);
            }
        }

        // 色だけ設定
        int beforeEnable = 1; // 一つ前の項目の有効状態(有効:1, 無効:-1)
        byte lineColor = MV_LINE_COLOR;
        for (int i = 0; i < _contentsMax; i++) {
            TopViewRelation.MenuItem menu = _contentsList.get(i);
            // Each item scores +1 if enabled and -1 if disabled; a line's colour depends on the
            // sum for the items above and below it.
            int enable = (menu.mEnable) ? 1 : -1;
            // 線の上下の項目の有効状態で線色を決める
            int enableCount = beforeEnable + enable;
            lineColor = MV_LINE_COLOR;
            if (enableCount <= 0) {
                lineColor = (enableCount < 0) ? (byte) 122 : (byte) 128;
            }
            // 線色をセット
            _lineList.get(i).setRGB(lineColor, lineColor, lineColor);
            // メニューボタンをセット
            CDLMenuObjectButton button = (CDLMenuObjectButton) _nodeList.get(i);
            button.setMenuItem(menu);
            button.end();
            beforeEnable = enable;
        }
        // The bottom line has only the last item above it: 90 if that item is enabled, 128 if not.
        lineColor = MV_LINE_COLOR;
        if (beforeEnable <= 0) {
            lineColor = (byte) 128;
        }
        _lineList.get(_contentsMax).setRGB(lineColor, lineColor, lineColor);

    }

    // 座標計算
    private void calcObjectPos(GL10 gl) {
        CDSDirector director = CDSDirector.getInstance();
        CDSDeviceInfo device = director._deviceInfo;
        CDVAppMain main = (CDVAppMain) _delegate;
        CDOLayoutHelper layout = main._layoutHelper;

        int topSurface = (int) (device._screenWidth) ;
        // The panel is inset by this amount at both top and bottom, so bottom is an absolute y,
        // not a height.
        float updownSpace = layout.getHeaderSize() - layout.getGreenLine();   // 四角の上下のスペース
        float top    = updownSpace;
        float bottom = device._screenHeight - updownSpace;
        // For example, a landscape width of 1280 gives a button height of 83.2 and a font size of
        // floor(33.28) = 33.
        float operatorHeight = device._landscapeWidth * 0.065f; // ボタン高さ
        float panelWidth = (float) Math.floor(topSurface * 0.5f); // パネル幅

        // ここでの最大幅を確認
        float oldFontSize = _fontSize;
        _fontSize = (float) Math.floor(operatorHeight * 0.4f);
        int tempColor1 = Color.argb(255, 248, 248, 248);
        int tempColor2 = Color.argb(255, 90, 90, 90);
        int tempColor3 = Color.argb(255, 43, 43, 43);
        int tempColor4 = Color.argb(255, 95, 95, 95);
        int tempColor5 = Color.argb(255, 116, 116, 116);

        // 文字列を表示する位置
        _stringX = device._screenScale * 13;
        // The "＞" width is padded by 40% here but only 2% in the shrink loop below.
        float rightWidth = layout.getStringWidth(_fontSize,
                CDOAppConfig.MENUVIEW_FONT_NAME, "＞", tempColor2) * 1.4f;
        _stringX2 = panelWidth - rightWidth;

        // 最大幅をチェックする
        float maxMenuWidth = -1;
        String maxMenuString = null;
        int max = _nodeList.size();
        for (int i = 0; i < max; i++) {
            CDLMenuObjectButton menu = (CDLMenuObjectButton) _nodeList.get(i);
            String title = menu.getTitle();
            float width = layout.getStringWidth(_fontSize,
                    CDOAppConfig.MENUVIEW_FONT_NAME, title, tempColor1);
            if (width > maxMenuWidth) {
                maxMenuWidth = width;
                maxMenuString = title;
            }
        }
        // The widest title would reach the arrow, so the font shrinks one unit per pass,
        // re-measuring the arrow and the widest title, until it fits or reaches 0.
        if ((maxMenuWidth + _stringX) >= _stringX2) {
            // 収まるまでフォントサイズを下げる
            while (true) {
                if (_fontSize <= 0) {
                    _fontSize = 0;
                }
                rightWidth = layout.getStringWidth(_fontSize,
                        CDOAppConfig.MENUVIEW_FONT_NAME, "＞", tempColor2)
                        * 1.02f;
                _stringX2 = panelWidth - rightWidth;
                maxMenuWidth = layout.getStringWidth(_fontSize,
                        CDOAppConfig.MENUVIEW_FONT_NAME, maxMenuString,
                        tempColor1);
                if (!((maxMenuWidth + _stringX) >= (_stringX2))) {
                    break;
                }
                if (_fontSize > 0) {
                    _fontSize--;
                } else {
                    break;
                }
            }
        } else {
            // In landscape, when titles fit, the panel narrows to the widest title plus a margin
            // on each side plus the arrow width, never wider than half the screen.
            if (device._landscape) {
                float autoEnd = (float) Math.floor(maxMenuWidth + _stringX
                        + _stringX + rightWidth);
                panelWidth = autoEnd < panelWidth ? autoEnd : panelWidth;
                _stringX2 = panelWidth - rightWidth;
            }
        }

        CDOTextureManager textureManager = main._textureManager;
        CDSTexture arrowLeft2, arrowLeft;
        // The two shared arrow textures are rebuilt only when the font size changed; otherwise the
        // cached ones under the same keys are reused.
        if (oldFontSize != _fontSize) {
            // テクスチャの削除
            textureManager.releaseString(gl, "menuarrow", false);
            arrowLeft2 = textureManager.createString(gl,
                    "＞", _fontSize,
                    CDOAppConfig.MENUVIEW_FONT_NAME, topSurface,
                    tempColor2, tempColor3);
            textureManager.setString(arrowLeft2, "menuarrow");
            textureManager.releaseString(gl, "graymenuarrow", false);
            arrowLeft = textureManager.createString(gl, "＞",
                    _fontSize, CDOAppConfig.MENUVIEW_FONT_NAME,
                    topSurface, tempColor5, tempColor4);
            textureManager.setString(arrowLeft, "graymenuarrow");

        } else {
            arrowLeft2 = textureManager.getString("menuarrow");
            arrowLeft = textureManager.getString("graymenuarrow");
        }
        // 背景
        _backSprite.setRect(0.0f, top, panelWidth, bottom);
        _leftShadow.setRect(0.0f, top, _stringX, bottom);

        float maxWidth = panelWidth;
        // ボタンの数だけ設定

        CDSTexture defaultTex;
        int left;

        for (int i = 0; i < max; i++) {
            CDLMenuObjectButton button = (CDLMenuObjectButton) _nodeList.get(i);
            // Enabled buttons get the dark arrow and a title background of 43, the panel colour;
            // disabled ones get the grey arrow on 95.
            if (button.getEnable()) {
                defaultTex = arrowLeft2;
                left = tempColor3;
            } else {
                defaultTex = arrowLeft;
                left = tempColor4;
            }

            // At font size 0 no title can fit, so each button gets an empty-string texture at size
            // 10 instead.
            if (_fontSize > 0) {
                button.setTexture(
                        gl,
                        textureManager.createString(gl, button.getTitle(),
                                _fontSize, CDOAppConfig.MENUVIEW_FONT_NAME,
                                topSurface, tempColor1, left), defaultTex);
            } else {

                button.setTexture(gl, textureManager.createString(gl, "",
                        10.0f, CDOAppConfig.MENUVIEW_FONT_NAME, topSurface),
                        defaultTex);
            }
            // 線の幅
            _lineList.get(i).setSize(maxWidth, 1);
            // All buttons and lines share the full panel width; setButtonPosY takes button 0's
            // height as the height for all of them.
            button.setSize(maxWidth, operatorHeight);
        }
        // 線の幅
        _lineList.get(max).setSize(maxWidth, 1);

        // Most negative scroll offset: the content height (each button plus its 1-pixel line, plus
        // the last line) minus the bottom edge. For example, height 80, 10 buttons and bottom 700
        // give 811 - 700, so the limit is -111.
        _bottomLimit = -((operatorHeight + 1) * max + 1 - bottom);
        // Content that fits means no scrolling, so the limit is clamped to 0.
        if (_bottomLimit > 0.0f) {
            _bottomLimit = 0.0f;
        }
    }

    // Y座標更新
    private void setButtonPosY() {
        int max = _nodeList.size();
        if (max > 0) {
            CDOLayoutHelper layout = ((CDVAppMain) _delegate)._layoutHelper;
            float topSpace = layout.getHeaderSize() - layout.getGreenLine();
            float skip = topSpace;
            // スクロール位置を適用
            skip += _buttonY;
            // いずれかのボタンから高さ情報を取得
            float height = ((CDLMenuObjectButton) _nodeList.get(0))._h;
            float hairWidth = _lineList.get(0)._h;

            int i = 0;
            for (i = 0; i < max; i++) {
                _lineList.get(i).setY(skip);
                skip += hairWidth;
                ((CDLMenuObjectButton) _nodeList.get(i)).setY(skip);
                skip += height;
            }
            // 線だけはmax+1
            _lineList.get(i).setY(skip);
        } else {
            // With no buttons there is nothing to scroll, so the offset is reset.
            _buttonY = 0;
        }
    }

    @Override
    public void run(GL10 gl) {
        // While the panel is fully open and the last touch was a move, shift the drag history one
        // frame. This lets onTouch compare the release point with where the finger was one and two
        // frames earlier.
        if ((_backSprite._w == -_x) && (_x != 0) && (_beforeTouch == 112)) {
            _dragY[2] = _dragY[1];
            _dragY[1] = _dragY[0];
            ((CDVAppMain) _delegate)._runCheck.setUpdate();
        }
        // 加速度
        if (_buttonVecY != 0.0f) {
            _buttonY += _buttonVecY;

            // Once the fling carries past either edge, springStart zeroes the velocity and hands
            // over to the spring; otherwise the fling decays.
            if (!springStart()) {
                // 減速
                _buttonVecY *= 0.985f;
                if ((_buttonVecY < 0 ? -_buttonVecY : _buttonVecY) < 0.5f) {
                    _buttonVecY = 0.0f;
                }
            }

            _updatePos = true;

        }
        // バウンド（数回ループ）
        if (_springFlg) {
            // The offset shrinks geometrically, so _buttonY eases toward the edge. Starting at 50
            // past the top, the next frame gives 50 + (-50 + 40) = 40. The offset passes -1 after
            // 18 frames, and the position then snaps to exactly 0.
            _springOffset *= 0.8f;
            if (_buttonY >= 0.0f) {
                _buttonVecY = 0.0f;
                _buttonY = _downBasePosY + (_springMax - _springOffset);
                if ((_springOffset > -1.0f) || (_buttonY <= 0.0f)) {
                    _buttonY = 0.0f;
                    moveStop();
                }
            } else if (_buttonY <= _bottomLimit) {
                _buttonVecY = 0.0f;
                _buttonY = _downBasePosY + (_springMax - _springOffset);
                if ((_springOffset < 1.0f) || (_buttonY >= _bottomLimit)) {
                    _buttonY = _bottomLimit;
                    moveStop();
                }
            } else {
                // Inside the range, so there is nothing to bounce back from; the spring state is
                // cleared.
                moveStop();
            }

            _updatePos = true;

        }
        if (_updatePos) {
            setButtonPosY();
            ((CDVAppMain) _delegate)._runCheck.setDraw();
            _updatePos = false;
        }
        // ボタンの色を戻す
        int max = _nodeList.size();
        int i;
        for (i = 0; i < max; i++) {
            CDLMenuObjectButton button = (CDLMenuObjectButton) _nodeList.get(i);
            // resetFrontColor reports a change, so a redraw is requested for that frame.
            if (button.resetFrontColor()) {
                ((CDVAppMain) _delegate)._runCheck.setDraw();
            }
        }
    }

    @Override
    public void onTouch(CDSTouch touch) {
        // 位置移動中はタッチさせない
        if ((_backSprite._w == -_x)) {
            CDSDirector director = CDSDirector.getInstance();
            CDSDeviceInfo device = director._deviceInfo;
            _dragY[0] = touch._y;
            // Only touches at or below the panel's top edge count as inside it.
            boolean isTouch = (_backSprite._y <= touch._y) ? true : false;

            int max;
            // 111:ダウン, 112:移動, 113:アップ
            if (((touch._type != 111) && (_beforeTouch != 113))
                    || (touch._type == 113)) {
                if (_moveFlg) {
                    // Dragging above the panel ends the drag, springs back if overscrolled, and
                    // cancels any button press.
                    if (!isTouch) {
                        _moveFlg = false;
                        if (!_springFlg) {
                            springStart();
                        }
                        resetButtonTouch();
                    } else {

                        // TODO:移動
                        if (touch._type == 112) {
                            float diffY = touch._y - _downPosY;
                            // When a drag crosses an edge from inside, the anchor is reset to the
                            // current finger position and to that edge. Overscroll therefore
                            // starts from the edge itself rather than jumping.
                            if (diffY > 0) {
                                if ((_buttonY < 0)
                                        && ((_downBasePosY + diffY) >= 0)) {
                                    _downPosY = touch._y;
                                    _downBasePosY = 0;
                                    diffY = 0;
                                }
                            } else if (diffY < 0) {
                                if ((_buttonY > _bottomLimit)
                                        && ((_downBasePosY + diffY) <= _bottomLimit)) {
                                    _downPosY = touch._y;
                                    _downBasePosY = _bottomLimit;
                                    diffY = 0;
                                }
                            }
                            // 引っ張り処理
                            if (((_buttonY >= 0) && (diffY > 0))
                                    || ((_buttonY <= _bottomLimit) && (diffY < 0))) {
                                // Pulling past an edge moves the list at 60% of the finger's speed
                                // for a rubber-band feel.
                                diffY *= 0.6f;
                            }
                            _buttonY = _downBasePosY + diffY;
                        } else if (touch._type == 113) {
                            // A release while overscrolled springs back instead of flinging.
                            if ((_springFlg) || (springStart())) {
                            } else {
                                float vec;
                                // If the finger had stopped (the last sample equals the release
                                // point), the speed is the last frame's delta. Otherwise it is
                                // half of the movement over the last two samples.
                                if (_dragY[1] == touch._y) {
                                    vec = (_dragY[1] - _dragY[2]);
                                } else {
                                    vec = ((touch._y - _dragY[2]) * 0.5f);
                                }
                                // A tap (a down then directly up) or a speed of at most 3 is not a
                                // fling.
                                if ((_beforeTouch == 111)
                                        || ((vec > 0) && (vec <= 3.0f))
                                        || ((vec < 0) && (vec >= -3.0f))) {
                                    vec = 0.0f;
                                }
                                _buttonVecY = vec;
                            }
                            _moveFlg = false;
                        }
                        float px = touch._x - _downPosX;
                        float py = touch._y - _downPosY;
                        float distance = (float) Math.sqrt(px * px + py * py);
                        // TODO:タップタイミング？
                        if (distance >= (20.0f * device._screenScale)) {
                            resetButtonTouch();
                        }
                    }
                    _updatePos = true;
                }
            } else {
                // A drag starts only inside the panel, right of its left edge. The drag history is
                // seeded with the down point so the first flick estimate has no stale values.
                if (isTouch && (touch._x >= _leftShadow._x)) {
                    _downPosX = touch._x;
                    _downPosY = touch._y;
                    _downBasePosY = _buttonY;
                    _dragY[1] = _dragY[0];
                    _dragY[2] = _dragY[0];
                    _moveFlg = true;
                    _springFlg = false;
                } else {
                    _moveFlg = false;
                    if (!_springFlg) {
                        springStart();
                    }
                }

                // 開始
                if (touch._type == 111) {
                    max = _nodeList.size();
                    // Buttons can be pressed only while the list is still or moving slower than
                    // 1.5 scaled pixels per frame. A touch that catches a fast fling only stops
                    // it.
                    if ((isTouch)
                            && ((_buttonVecY == 0.0f)
                                    || ((_buttonVecY < 0.0f) && ((-1.5f * device._screenScale) < _buttonVecY)) || ((_buttonVecY > 0.0f) && ((1.5f * device._screenScale) > _buttonVecY)))) {
                        for (int i = 0; i < max; i++) {
                            CDLMenuObjectButton button = (CDLMenuObjectButton) _nodeList
                                    .get(i);
                            if (button.touchDown(touch)) {
                                button.setSelect(true);
                            } else {
                                button.resetTouch();
                            }
                        }
                    } else {
                        // リセット
                        for (int i = 0; i < max; i++) {
                            CDLMenuObjectButton button = (CDLMenuObjectButton) _nodeList
                                    .get(i);
                            button.resetTouch();
                        }
                    }
                }
                // Any new touch stops the fling.
                _buttonVecY = 0.0f;
            }
        }
        _beforeTouch = touch._type;
    }

    /**
     * Starts a spring-back if _buttonY lies outside [_bottomLimit, 0], returning false when it is
     * in range. The offset is the signed distance back to the nearer edge, and the current
     * position becomes the base it eases from.
     */
    private boolean springStart() {
        if (_buttonY > 0) {
            _springOffset = -_buttonY;
        } else if (_buttonY < _bottomLimit) {
            _springOffset = (_bottomLimit - _buttonY);
        } else {
            return false;
        }
        _downBasePosY = _buttonY;
        _buttonVecY = 0.0f;
        _springFlg = true;
        _moveFlg = false;
        _springMax = _springOffset;
        return true;
    }

    @Override
    public void draw(GL10 gl) {
        CDSDirector director = CDSDirector.getInstance();
        CDSPrimitiveCache primitiveCache = director._primitiveCache;
        // 背景を描画
        primitiveCache.add(_backSprite);
        // 線を描画
        int max = _nodeList.size();
        // Lines are drawn only when buttons exist; the shadow is added last so it overlays the
        // lines.
        if (max > 0) {
            max = _lineList.size();
            for (int i = 0; i < max; i++) {
                primitiveCache.add(_lineList.get(i));
            }
        }
        // 影
        primitiveCache.add(_leftShadow);
        // キャッシュ更新
        primitiveCache.draw(gl);
    }

    @Override
    public void refresh(GL10 gl) {
        // Recomputes the layout for the current screen, then clamps the scroll into the new range.
        // _beforeTouch is set to up so the next event is treated as the start of a gesture.
        calcObjectPos(gl);
        // タッチ状態をずらす
        _beforeTouch = 113;
        // スクロール位置を範囲内に収める
        if (_bottomLimit >= 0.0f) {
            _buttonY = 0.0f; // 位置リセット
        } else if (_buttonY > 0.0f) {
            _buttonY = 0.0f;
        } else if (_buttonY < _bottomLimit) {
            _buttonY = _bottomLimit;
        }

        moveStop();
        // 各ボタンのタッチ解除
        resetButtonTouch();
        setButtonPosY();
        _backSprite.setNextVertex();
        _leftShadow.setNextVertex();
        int max = _lineList.size();
        for (int i = 0; i < max; i++) {
            _lineList.get(i).setNextVertex();
        }
    }

    public void moveX(float x) {
        _x = x;
        // Titles start _stringX in from the panel's left edge and arrows start at _stringX2.
        float left = x + CDSDirector.getInstance()._deviceInfo._screenWidth;
        float center = left + _stringX;
        float right = left + _stringX2;
        _backSprite.setX(left);
        _leftShadow.setX(left);

        // 各ボタンの位置設定
        int max = _nodeList.size();
        int i = 0;
        for (i = 0; i < max; i++) {
            ((CDLMenuObjectButton) _nodeList.get(i)).setX(left, center, right);
            _lineList.get(i).setX(left);
        }
        // The extra bottom line, at index equal to the button count.
        _lineList.get(i).setX(left);
    }

    public float getWidth() {
        // Valid after calcObjectPos; onTouch compares _x against this to decide whether the panel
        // is open.
        return _backSprite._w;
    }

    public void resetButtonTouch() {
        // 各ボタンのタッチ解除
        int max = _nodeList.size();
        for (int i = 0; i < max; i++) {
            CDLMenuObjectButton menu = (CDLMenuObjectButton) _nodeList.get(i);
            menu.resetTouch();
        }
    }

    /**
     * Ends every button and returns the list to the top with all motion cleared.
     */
    public void end() {
        // 各ボタンの終了処理
        int max = _nodeList.size();
        for (int i = 0; i < max; i++) {
            CDLMenuObjectButton node = (CDLMenuObjectButton) _nodeList.get(i);
            node.end();
        }
        moveStop();
        _buttonY = 0.0f;
        _moveFlg = false;
        setButtonPosY();
    }

    /**
     * Clears the fling, the spring and the drag anchors, but leaves _buttonY where it is.
     */
    private void moveStop() {
        _buttonVecY = 0.0f;
        _downPosX = 0;
        _downPosY = 0;
        _downBasePosY = 0;
        _dragY[0] = 0;
        _dragY[1] = 0;
        _dragY[2] = 0;
        _springOffset = 0.0f;
        _springMax = 0.0f;
        _moveFlg = false;
        _springFlg = false;
    }

    boolean isEnable() {
        // True once at least one menu button exists.
        return (_nodeList.size() > 0) ? true : false;
    }

    /**
     * Re-syncs the buttons with the current menu list and redoes the layout. When no drag is in
     * progress and no spring is running, it springs back if the new scroll limit leaves the list
     * overscrolled.
     */
    void buttonReset(GL10 gl) {
        createButton(gl);
        calcObjectPos(gl);
        if ((_beforeTouch == 113) || (!_moveFlg)) {
            if (!_springFlg) {
                // バウンドチェック
                springStart();
            }
        }
        setButtonPosY();
    }

    @Override
    public void release(GL10 gl) {
        if (_backSprite != null) {
            _backSprite.release();
            _backSprite = null;
        }
        if (_leftShadow != null) {
            _leftShadow.release();
            _leftShadow = null;
        }
        int i = 0;
        for (int max = _lineList.size(); i < max; i++) {
            _lineList.get(i).release();
        }
        _lineList.clear();
        _lineList = null;
        _dragY = null;

        // The two shared arrow textures are created by this layer, so they are released here too.
        CDOTextureManager textureManager = ((CDVAppMain) _delegate)._textureManager;
        textureManager.releaseString(gl, "menuarrow", false);
        textureManager.releaseString(gl, "graymenuarrow", false);

        super.release(gl);
    }

}
