/*
 * Lays out, draws and scrolls a vertical list of menu buttons, with a thin line primitive between
 * rows, built from the presenter's menu elements. createButton matches the child buttons and the
 * line list to the element list, with one line above each button and one below the last.
 * setPosition then picks font sizes, the menu width, the button textures and the scroll limit, and
 * setButtonY places every line and button from the shared offset _buttonY. onTouch handles
 * dragging, flinging and overscroll through _moveFlg, _springFlg, _buttonVecY and the _dragY
 * history, and onUpdateFrame moves the fling and the spring back one step per frame. createButton
 * must run before setPosition and setButtonY whenever the element count changes, because both read
 * _lineList by row position.
 */
package com.ixvano.dmagazine.cyclone.UI.Menu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;
import java.util.List;

public class CyMenuButtonCanvas extends CyCanvas {
    /**
     * Thickness of each separator line, added once per row in the layout and in the scroll limit.
     */
    private static final int CYMENU_LINE_SIZE = 1;
    /**
     * Grey level of a line that sits between two enabled rows.
     */
    private static final byte CYMENU_LINE_COLOR = (byte) 0x5a;
    private final CyMenuPresenter mPresenter;
    /**
     * _downPosX and _downPosY are the anchor point of the current drag, and _downBasePosY is the
     * value of _buttonY when the drag or spring began, which the drag distance is added to.
     */
    private float _downPosX, _downPosY, _downBasePosY;
    /**
     * _buttonY is the scroll offset of the top line: 0 at the top, down to _scrollLimit at the
     * bottom, and beyond either end while the list is overscrolled. _buttonVecY is the fling
     * velocity added to it each frame.
     */
    private float _buttonY, _buttonVecY;
    /**
     * Lowest allowed _buttonY, never above 0, set in setPosition.
     */
    private float _scrollLimit;
    /**
     * _springOffset is the remaining distance to the nearest bound during a spring-back, and
     * _springMax is its starting value.
     */
    private float _springOffset, _springMax;
    private int _beforeTouch;
    /**
     * _dragY[0] holds the latest touch y, and [1] and [2] hold the y from the previous two frames
     * of a drag, used for the fling velocity.
     */
    private float[] _dragY;
    private boolean _moveFlg;
    private boolean _springFlg;
    /**
     * Holds one line per button plus one trailing line, from top to bottom, so its size is always
     * the child count plus one after createButton.
     */
    private ArrayList<CySpriteProtocol> _lineList;
    private CyApplicationViewController _appViewController;

    public CyMenuButtonCanvas(CyNodeContext context, CyApplicationViewController appViewController, CyMenuPresenter presenter) {
        super(context);
        mPresenter = presenter;

        _dragY = new float[3];

        _appViewController = appViewController;

        _lineList = new ArrayList<>();

        _downPosX = 0; _downPosY = 0;
        _buttonY = 0;
        // Starting from UP sends the first touch through onStartTouchDown.
        _beforeTouch = CyTouch.CYTOUCH_UP;
        _springOffset = 0; _springMax = 0;

        // Only builds the buttons and lines; sizes and positions come later from setPosition and
        // setButtonY.
        createButton(presenter.getMenuElements());
    }

    private void createButton(final List<CyMenuButtonParameter> menuList) {
        _lineList.clear();

        final int loopCnt = menuList.size();
        int childCount = _children.size();

        // Grows or shrinks the child list so that it has exactly one button per menu element.
        if(loopCnt > childCount)   {
            for (int i = childCount; i < loopCnt; ++i) {
                addChild(new CyMenuButton(mContext, _appViewController));
            }
        } else {
            for (int i = loopCnt; i < childCount; ++i) {
                // Always takes the last child, so the buttons that stay keep their indexes.
                CyMenuButton child = (CyMenuButton) _children.get(_children.size() - 1);
                child.release();
                removeChild(child);
            }
        }

        final byte appType = _appViewController.getAppType();
        // prevAlign holds +1 or -1 for the row above; it starts at 1, so the top line is colored
        // as if an enabled row sat above the first button.
        int prevAlign = 1;
        for(int i = 0; i < loopCnt; ++ i) {
            CyMenuButtonParameter parameter = menuList.get(i);
            CyMenuButton btn = (CyMenuButton)_children.get(i);
            btn.setParameter( parameter);
            btn.setIndex(i);

            final int nowAlight = btn.isEnable() ? 1 : -1;
            // The sum gives the line color: 2 means both rows are enabled (0x5a), -2 means both
            // are disabled (0x7a), and 0 means they are mixed (0x80). For example, enabled then
            // disabled gives 1 + (-1) = 0.
            prevAlign += nowAlight;

            CyPrimitive prim = new CyPrimitive();
            // With app type 1 the line gets setAlphaBlendOne with 0 instead of a grey color.
            if(appType == 1)   {
                prim.setAlphaBlendOne((byte)0x00);
            }else if(prevAlign > 0)   {
                prim.setRGB(CYMENU_LINE_COLOR, CYMENU_LINE_COLOR, CYMENU_LINE_COLOR);
            }else if(prevAlign < 0)   {
                prim.setRGB((byte)0x7a, (byte)0x7a, (byte)0x7a);
            }else   {
                prim.setRGB((byte)0x80, (byte)0x80, (byte)0x80);
            }
            _lineList.add(prim);
            // Resets to this row's own state, so the next line compares only two neighbouring
            // rows.
            prevAlign = nowAlight;
        }
        // The trailing line below the last button depends only on that button: 0x5a if it is
        // enabled, otherwise 0x80.
        CyPrimitive prim = new CyPrimitive();
        if(appType == 1)   {
            prim.setAlphaBlendOne((byte)0x00);
        }else if(prevAlign > 0)   {
            prim.setRGB(CYMENU_LINE_COLOR, CYMENU_LINE_COLOR, CYMENU_LINE_COLOR);
        }else   {
            prim.setRGB((byte)0x80, (byte)0x80, (byte)0x80);
        }
        _lineList.add(prim);
    }

    /**
     * Chooses the font sizes so that the widest title fits within half the safe width, then sets
     * the menu width, builds every button's texture, sizes the lines and derives _scrollLimit.
     */
    private void setPosition() {
        final CyDeviceInfo dev = mContext.mDeviceInfo;
        final CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        final int screenWidth = (int)dev._landscapeWidth;
        float buttonHeight = getButtonHeight();
        float fontSize;
        float baseTitleFontSize;

        final float scale = dev._screenScale;
        float maxWidth = (float)Math.floor(dev._safeWidth * .5f);

        CyTextStatusParameter parameter = new CyTextStatusParameter();

        // Becomes true once any title font had to shrink, and then stops the landscape menu from
        // narrowing to its content width.
        boolean startFontSize = false;
        // For example, with a button height of 50: app type 1 uses bold text with base and
        // fontSize at 15, while other types use a base of 20, a fontSize of 17 and a titleFontSize
        // of 12.75.
        if(_appViewController.getAppType() == 1) {
            baseTitleFontSize = buttonHeight * .3f;
            fontSize = baseTitleFontSize;
            parameter.setIsBold();
        }else   {
            baseTitleFontSize = buttonHeight * .4f;
            fontSize = baseTitleFontSize * .85f;
        }
        float titleFontSize = fontSize * .75f;

        // Horizontal padding added on each side of a title.
        final float overWidth = 13f * scale;
        CyTextStatus status = new CyTextStatus(baseTitleFontSize, parameter);
        final String moreStr = "＞";
        float moreWidth = status.getTextWidth(moreStr);
        // Room reserved for the "＞" mark, 1.4 times its measured width.
        moreWidth *= 1.4f;
        final float maxMoreWidth = maxWidth - moreWidth;
        final int cnt = _children.size();
        String maxStr = null;
        float maxStrWidth = -1.f;
        // Finds the widest one-line title, measured at the base size; buttons with a second line
        // are handled in the block below.
        for (int i = 0; i < cnt; ++i) {
            final CyMenuButton btn = (CyMenuButton)_children.get(i);
            if(btn.getTitle2() != null)   {
                continue;
            }
            final String title = btn.getTitle();
            float titleWidth = status.getTextWidth(title);
            if(titleWidth > maxStrWidth) {
                maxStr = title;
                maxStrWidth = titleWidth;
            }
        }

        float menuWidth = 0f;
        if (maxStr != null) {
            // Lowers the base size 1 unit at a time until the widest title plus padding fits
            // beside the mark; the loop stops at size 1 even if the text still does not fit.
            if ((maxStrWidth + overWidth) >= (maxMoreWidth)) {
                // 収まるまでフォントを小さくする
                while(true) {
                    if (baseTitleFontSize <= 1.f) {
                        // 最小値1
                        baseTitleFontSize = 1.f;
                    }
                    status = new CyTextStatus(baseTitleFontSize, parameter);
                    // Inside the loop the mark is re-measured at the smaller size with a factor of
                    // 1.02, not the 1.4 used for the first test.
                    final float smallerMaxWidth = maxWidth - status.getTextWidth(moreStr) * 1.02f;
                    maxStrWidth = status.getTextWidth(maxStr);
                    if((maxStrWidth + overWidth) < smallerMaxWidth || baseTitleFontSize <= 1.f) {
                        break;
                    }
                    baseTitleFontSize -= 1.f;
                }
                startFontSize = true;
            }
            // 従来のメニューボタンの横幅を計算
            maxStrWidth = (float)Math.floor(maxStrWidth + overWidth + overWidth + moreWidth);
            if (maxStrWidth > menuWidth) {
                menuWidth = maxStrWidth;
            }
        }

        {
            float fontHeight;
            float titleFontHeight;	float titleRadio;
            // fontHeight, the size of the first line of two-line buttons, is the smaller of
            // fontSize and the possibly shrunk base, and is never below 1.
            if(fontSize > baseTitleFontSize) {
                fontHeight = baseTitleFontSize;
                if (fontHeight < 1.f) {
                    // 最小値1
                    fontHeight = 1.f;
                }
            } else {
                fontHeight = fontSize;
            }
            titleRadio = fontHeight * 0.9f;
            // The second line is capped at 90% of the first line. For example, a fontHeight of 17
            // gives a cap of 15.3, so a titleFontSize of 12.75 is kept.
            if(titleFontSize > titleRadio) {
                titleFontHeight = titleRadio;
                if (titleFontHeight < 1.f) {
                    // 最小値1
                    titleFontHeight = 1.f;
                }
            } else {
                titleFontHeight = titleFontSize;
            }

            CyTextStatus titleStatus = new CyTextStatus(fontHeight, parameter);
            String maxStr2 = null;
          float maxStrWidth2 = -1f;
            // Widest first line among the two-line buttons, measured at fontHeight.
            for (int i = 0; i < cnt; ++i) {
                CyMenuButton btn = (CyMenuButton)_children.get(i);
                if (btn.getTitle2() == null) {
                    continue;
                }
                final String title = btn.getTitle();
                float titleWidth = titleStatus.getTextWidth(title);
                if(titleWidth > maxStrWidth2) {
                    maxStr2 = title;
                    maxStrWidth2 = titleWidth;
                }
            }
            if (maxStr2 != null) {
                // These rows use a 2 * scale margin instead of the mark width and fit against the
                // full maxWidth.
                float size = 2.f * scale;
                if (maxStrWidth2 + overWidth + size >= maxWidth) {
                    while (true) {
                        if (fontHeight <= 1.f) {
                            // 最小値1
                            fontHeight = 1.f;
                        }
                        titleStatus = new CyTextStatus(fontHeight, parameter);
                        maxStrWidth2 = titleStatus.getTextWidth(maxStr2);
                        if ((maxStrWidth2 + overWidth + size) < maxWidth || fontHeight <= 1.f) {
                            break;
                        }
                        fontHeight -= 1.f;
                    }
                    startFontSize = true;
                }
                maxStrWidth2 = (float)Math.floor(maxStrWidth2 + overWidth + size);
                if(maxStrWidth2 > menuWidth) {
                    menuWidth = maxStrWidth2;
                }
            }
            CyTextStatus title2Status = new CyTextStatus(titleFontHeight, parameter);
          String maxStr3 = null;
          float maxStrWidth3 = -1f;
            // Widest second line, shrunk on its own, separately from the first line.
            for (int i = 0; i < cnt; ++i) {
                CyMenuButton btn = (CyMenuButton)_children.get(i);
                final String title2 = btn.getTitle2();
                if (title2 == null) {
                    continue;
                }
                float titleWidth = title2Status.getTextWidth(title2);
                if(titleWidth > maxStrWidth3) {
                    maxStr3 = title2;
                    maxStrWidth3 = titleWidth;
                }
            }
            if (maxStr3 != null) {
                float size = 2.f * scale;
                if (maxStrWidth3 + overWidth + size >= maxWidth) {
                    while (true) {
                        if (titleFontHeight <= 1.f) {
                            titleFontHeight = 1.f;
                        }
                        title2Status = new CyTextStatus(titleFontHeight, parameter);
                        maxStrWidth3 = title2Status.getTextWidth(maxStr3);
                        if ((maxStrWidth3 + overWidth + size) < maxWidth || titleFontHeight <= 1.f) {
                            break;
                        }
                        titleFontHeight = titleFontHeight - 1.f;
                    }
                    startFontSize = true;
                }
                maxStrWidth3 = (float)Math.floor(maxStrWidth3 + overWidth + size);
                if(maxStrWidth3 > menuWidth) {
                    menuWidth = maxStrWidth3;
                }
            }

            // In landscape, when no font shrank, the menu narrows to its widest content; otherwise
            // it keeps half the safe width.
            if(dev._landscape && maxWidth > menuWidth && !startFontSize) {
                maxWidth = menuWidth;
            }

            _appViewController.setMenuWidth(maxWidth);
            int lineCnt = 0;
            for (int i = 0; i < cnt; ++i) {
                CyMenuButton btn = (CyMenuButton)_children.get(i);
                String title2 = btn.getTitle2();
                if(title2 == null) {
                    // One-line buttons use the base status, while two-line buttons use titleStatus
                    // and title2Status.
                    btn.setTexture(loader.loadTextureFromText(btn.getTitle(),
                            status,
                            screenWidth), overWidth, buttonHeight);
                } else {
                    btn.setTexture(loader.loadTextureFromText(btn.getTitle(),
                            titleStatus,
                            screenWidth), overWidth, buttonHeight);
                    btn.setTexture2(loader.loadTextureFromText(title2,
                            title2Status,
                            screenWidth), overWidth);
                }
                ((CyPrimitive)_lineList.get(lineCnt)).setSize(maxWidth, CYMENU_LINE_SIZE);
                // lineCnt ends equal to the button count, which indexes the trailing line.
                ++lineCnt;
            }
            ((CyPrimitive)_lineList.get(lineCnt)).setSize(maxWidth, CYMENU_LINE_SIZE);
            // Negative overflow of the content height. For example, 4 buttons of height 50 give
            // (51 * 4 + 1) = 205; a viewport of 150 gives -55, and a viewport of 300 gives +95,
            // which is clamped to 0 below.
            _scrollLimit = -((buttonHeight + (float)CYMENU_LINE_SIZE) * (lineCnt) + (float)CYMENU_LINE_SIZE - _viewPortH);
            // Content that fits in the view cannot scroll, so the limit becomes 0.
            if(_scrollLimit > 0)   {
                _scrollLimit = 0;
            }
        }
    }

    //! ボタンのY座標を再設定する
    private void setButtonY() {
        // With no buttons the offset returns to the top; this also avoids reading _lineList.
        if(_children.isEmpty()) {
            _buttonY = 0;
            return;
        }

        float posY = _buttonY;
        final float buttonHeight = getButtonHeight();
        final int cnt = _children.size();
        int lineCnt = 0;
        for (int i = 0; i < cnt; ++i) {
            ((CyPrimitive)_lineList.get(lineCnt)).setY(posY);
            // Each row is a line followed by its button, starting at _buttonY, and the trailing
            // line ends the stack.
            posY += CYMENU_LINE_SIZE;
            ((CyMenuButton)_children.get(i)).setNodeY(posY);
            posY += buttonHeight;
            ++lineCnt;
        }
        ((CyPrimitive)_lineList.get(lineCnt)).setY(posY);
    }

    @Override
    public void onUpdateFrame() {
        boolean update = false;
        // Shifts the drag history once per frame, while onTouch writes _dragY[0], so [1] and [2]
        // hold the y of earlier frames. The frame is requested again for as long as the drag
        // lasts.
        if(_beforeTouch == CyTouch.CYTOUCH_DRAG) {
            _dragY[2] = _dragY[1];
            _dragY[1] = _dragY[0];
            _appViewController.setNeedsUpdateFrame();
        }

        // Fling: moves by the velocity, and springStart stops the fling as soon as the offset
        // passes a bound.
        if(_buttonVecY != 0.0f) {
            _buttonY += _buttonVecY;
            if(!springStart()) {
                // Decays 1.5% per frame and stops under 0.5. For example, a velocity of 10 stops
                // after about 199 frames.
                _buttonVecY *= 0.985f;
                float checkVec = _buttonVecY;
                if (_buttonVecY < 0) {
                    checkVec = -_buttonVecY;
                }
                if (checkVec < 0.5f) {
                    _buttonVecY = 0.0f;
                }
            }
            update = true;
        }
        if(_springFlg) {
            update = true;
            // Spring-back: the remaining distance shrinks by 20% each frame, so _buttonY = start +
            // (max - offset) eases toward the bound. For example, an overscroll of 40 at the top
            // goes 32, 25.6 and so on, and snaps to 0 once the distance is under 1.
            _springOffset *= 0.8f; 
            if(_buttonY >= 0)   {
                _buttonVecY = 0.0f;
                _buttonY = _downBasePosY + (_springMax - _springOffset);
                // Ends the spring once the distance is under 1 or the bound is reached.
                if(_springOffset > -1.0f || _buttonY <= 0)   {
                    _buttonY = 0.f;
                    moveStop();
                }

            }else if(_buttonY <= _scrollLimit)   {
                // Same as the top case, mirrored: the offset is positive and the list eases up to
                // _scrollLimit.
                _buttonVecY = 0.0f;
                _buttonY = _downBasePosY + (_springMax - _springOffset);
                if(_springOffset < 1.0f || _buttonY >= _scrollLimit) {
                    _buttonY = _scrollLimit;
                    moveStop();
                }
            }else   {
                // Back within range, so the spring ends without moving.
                moveStop();
            }
        }

        // Repositions and redraws only when the fling or the spring moved the list this frame.
        if(update) {
            setButtonY();
            _appViewController.setNeedsDraw();
        }
    }

    @Override
    public boolean onTouch(final CyTouch touch) {
        float x = touch.getX(),
            y = touch.getY();

        final int status = touch._type;
        // Recorded before handling, so the fling math in onTouchInMenuDuringMoving sees the
        // current y.
        _dragY[0] = y;

        // Only the vertical range is checked here; the horizontal range is checked on touch down.
        final boolean isTouchIn = 0.0f <= y && _viewPortH >= y;

        boolean ret = true;
        // An UP, or any non-DOWN touch during an ongoing gesture, continues the drag; a DOWN, or a
        // non-DOWN right after UP, starts a new one.
        if((status != CyTouch.CYTOUCH_DOWN && _beforeTouch != CyTouch.CYTOUCH_UP) || status == CyTouch.CYTOUCH_UP) {
            if(_moveFlg) {
                if(isTouchIn) {
                    onTouchInMenuDuringMoving(x, y, status);
                } else {
                    onLeaveFromMenu();
                }
                setButtonY();
            }
        } else {
            // Only this path can return false.
            ret = onStartTouchDown(x, y, status, isTouchIn);
        }

        // Saved after handling, so the handlers see the previous type in _beforeTouch.
        _beforeTouch = status;
        return ret;
    }

    //! タッチ開始処理(メニューエリアがタッチされた場合)
    private boolean onStartTouchDown(float downX, float downY, int touchStatus, boolean isTouchIn){
        boolean ret = true;
        final CyDeviceInfo dev = mContext.mDeviceInfo;

        // A touch outside the menu starts no drag and springs the list back if it is overscrolled.
        if(!isTouchIn || downX < 0.0f || downX > _viewPortW)   {
            _moveFlg = false;
            if(!_springFlg) {
                springStart();
            }
        }else   {
            _moveFlg = true;
            _springFlg = false;
            _downPosX = downX;
            _downPosY = downY;
            _downBasePosY = _buttonY;
            // Fills the history with the start y, so a release without frames in between gives no
            // fling.
            _dragY[1] = _dragY[2] = _dragY[0];
        }
        if(touchStatus == CyTouch.CYTOUCH_DOWN) {
            // A DOWN inside the menu while the list is still or moving slower than 1.5 *
            // screenScale per frame stops the list and returns true. For example, at a scale of 2
            // the limit is 3.
            if(isTouchIn && ((_buttonVecY == 0.0f) || (_buttonVecY < 0.0f && (-1.5f * dev._screenScale) < _buttonVecY) || (_buttonVecY > 0.0f && (1.5f * dev._screenScale) > _buttonVecY))) {
                _buttonVecY = 0.0f;
                return ret;
            }
            int cnt = _children.size();
            // Otherwise, a DOWN that stops a faster fling or lands outside cancels every button
            // press and returns false.
            for (int i = 0; i < cnt; ++i) {
               ((CyMenuButton)_children.get(i)).cancelTouchDown();
            }
            ret = false;
        }
        // Any new touch stops the fling.
        _buttonVecY = 0.0f;
        return ret;
    }

    //! タッチ処理(移動中にメニューエリア内を移動)
    private void onTouchInMenuDuringMoving(float x, float y, int status){
        // Drag: the offset follows the finger from the anchor.
        if(status == CyTouch.CYTOUCH_DRAG) {
            float diff = y - _downPosY;
            float dragY = _downBasePosY + diff;
            // When a drag crosses the top from inside the range, the anchor moves to the bound, so
            // damping counts only the distance beyond the edge.
            if(diff > 0.0f)   {
                if(_buttonY < 0.0f && dragY >= 0.0f)   {
                    diff = 0.0f;
                    _downBasePosY = 0.0f;
                    _downPosY = y;
                }
            }else if(diff < 0.0f)   {
                // Mirror case at the bottom bound.
                if(_buttonY > _scrollLimit && dragY <= _scrollLimit)   {
                    diff = 0.0f;
                    _downBasePosY = _scrollLimit;
                    _downPosY = y;
                }
            }
            // Beyond a bound, movement is damped to 60%.
            if((_buttonY >= 0.0f && diff > 0.0f)||(_buttonY <= _scrollLimit && diff < 0.0f))   {
                diff *= 0.6f;
            }
            _buttonY = _downBasePosY + diff;

        }else if(status == CyTouch.CYTOUCH_UP)   {
            if(!_springFlg && !springStart())   {
                // Release velocity: if the last frame did not move, the last frame's step is used,
                // otherwise half of the move over two frames. For example, with [2]=100 and y=120
                // the velocity is 10.
                float vec = _dragY[1] == y ? (_dragY[1] - _dragY[2]) : ((y - _dragY[2]) * 0.5f);
                // A tap straight from DOWN, or a speed of at most 3, gives no fling.
                if((_beforeTouch == CyTouch.CYTOUCH_DOWN) || (vec > 0.0f && vec <= 3.0f) || (vec < 0.0f && vec >= -3.0f)) {
                    _buttonVecY = 0.0f;
                }else   {
                    _buttonVecY = vec;
                }
            }
            // Release ends the drag.
            _moveFlg = false;
        }

        // Runs for both drag and release.
        resetButtonTouchIfLongDistanceDrag(x, y);
    }

    private void resetButtonTouchIfLongDistanceDrag(float x, float y){
        final float diffX = x - _downPosX;
        final float diffY = y - _downPosY;
        CyDeviceInfo dev = mContext.mDeviceInfo;
        double dist = Math.sqrt(diffX * diffX + diffY * diffY);
        // Moving 20 * screenScale or more from the anchor cancels the button presses, so a scroll
        // does not count as a tap.
        if(dist >= dev._screenScale * 20.0f) {
            resetButtonTouch();
        }
    }

    //! 指がメニューの外へ
    private void onLeaveFromMenu(){
        // Finger left the menu: the drag ends, overscroll springs back and presses are cancelled.
        _moveFlg = false;
        if(!_springFlg) {
            springStart();
        }

        resetButtonTouch();
    }

    //! 引っかかった状態からボタンを戻す処理
    private boolean springStart(){

        // Within [_scrollLimit, 0] there is nothing to do, and it returns false so the caller
        // keeps its fling.
        if(_buttonY > 0) {
            _springOffset = -_buttonY;
        } else if(_buttonY < _scrollLimit)    {
            _springOffset = _scrollLimit - _buttonY;
        } else  {
            return false;
        }
        float offset = _buttonY;
        // The spring starts from the current position, stops any fling and ends the drag.
        _downBasePosY = offset;
        _buttonVecY = 0;
        _springFlg = true;
        _moveFlg = false;
        _springMax = _springOffset;
        return true;
    }

    @Override
    public void onDraw(final CyGraphicSystem graphics) {
        // Only the separator lines are drawn here, with ONE blending.
        if(_children.isEmpty())   {
            return;
        }
        graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        graphics.drawList(_lineList, null);
    }

    /**
     * イベントを受け取る
     *
     * @param event  通知の種類
     * @param param イベントを発行した引数
     */
    @Override
    public boolean onEvent(final int event, final Object param) {
        switch(event) {
        // On webview end or touch cancel, overscroll springs back and the presses are cancelled.
        case CyUIConfig.CyEventEndWebView:
        case CyUIConfig.CyEventTouchesCancelled:
        {
            springStart();
            resetButtonTouch();
        }
        return true;

        case CyUIConfig.CyEventUpdateComp:
        {
            // Rebuilds the list only for notifications where isSimpleBook is true.
            if(((CyNotification)param).isSimpleBook()) {
                reset();
            }
        }
        return false;

        case CyUIConfig.CyEventMenuButtonSelect:
            if(mPresenter == null) {
                return false;
            }
            // Passes the index of the pressed button to the presenter.
            mPresenter.onPushedMenuItem(((CyButton)param)._index);
            return false;

        case CyUIConfig.CyEventMenuCloseAction:
        {
            resetButtonTouch();
        }
        return false;

        case CyUIConfig.CyEventMenuClose:
        {
            // On close, motion stops and the list returns to the top.
            moveStop();
            _buttonY = 0;
            setButtonY();
        }
        break;
        }
        // Closing and every unlisted event return true.
        return true;
    }

    @Override
    public void onRefreshScreen() {

        // Layout changes can change _scrollLimit, so the offset is clamped back into range
        // afterwards.
        setPosition();
        _beforeTouch = CyTouch.CYTOUCH_UP;
        if(_scrollLimit >= 0 ||  _buttonY > 0)   {
            _buttonY = 0;
        }else if(_buttonY < _scrollLimit)   {
            _buttonY = _scrollLimit;
        }
        // Ends any drag, fling or spring and cancels the presses before repositioning.
        moveStop();
        resetButtonTouch();
        setButtonY();

        final int lineNum = _lineList.size();
        for(int i = 0; i < lineNum; ++i) {
            // Line vertices are reset after their size and position changes.
            _lineList.get(i).resetVertex();
        }
    }

    //------------------------------------------------------------
    //　リスト操作関連
    //------------------------------------------------------------
    private void resetButtonTouch(){
        int cnt = _children.size();
        for (int i = 0; i < cnt; ++i) {
            ((CyMenuButton)_children.get(i)).cancelTouchDown();
        }
    }

    /**
     * Sets the view width that onStartTouchDown tests x against, and gives the same width to every
     * button.
     */
    public void setMenuWidth(float menuWidth) {
        setViewPortW(menuWidth);

        int cnt = _children.size();
        for (int i = 0; i < cnt; ++i) {
            ((CyMenuButton)_children.get(i)).setWidth(menuWidth);
        }
    }

    //------------------------------------------------------------
    // メニュー操作関連
    //------------------------------------------------------------
    private void moveStop() {
        // Clears all drag, fling and spring state, but not _buttonY.
        _buttonVecY = 0;
        _downPosX = 0;
        _downPosY = 0;
        _downBasePosY = 0;
        _dragY[0] = _dragY[1] = _dragY[2] = 0;

        _springOffset = 0;
        _springMax = 0;

        _moveFlg = false;
        _springFlg = false;
    }

    private float getButtonHeight() {
        float height;

        // App type 1 uses the header height; others use 6.5% of the landscape width. For example,
        // 1920 gives 124.8.
        if(_appViewController.getAppType() == 1) {
            height = mContext.mLayoutStatus.getHeaderHeight();
        } else {
            height = mContext.mDeviceInfo._landscapeWidth * 0.065f;
        }

        return height;
    }

    public void reset() {
            // Rebuilds the buttons and layout from the presenter, which must happen before
            // setPosition.
            createButton(mPresenter.getMenuElements());

            setPosition();

            // When no drag is active, a shorter list may leave the offset out of range, so it
            // springs back.
            if(_beforeTouch == CyTouch.CYTOUCH_UP ||
                    !_moveFlg) {
                if(!_springFlg) {
                    springStart();
                }
            }

            setButtonY();
        }

    public boolean isEnable() {
        // True only after a positive menu width is set and at least one button exists.
        return _viewPortW > 0.0f && !_children.isEmpty();
    }
}
