/*
 * A touchable node whose rectangular hit area is kept in its own fields, separate from anything a
 * subclass draws. onTouch runs a press/release cycle. A down inside the rectangle arms the button.
 * An up inside fires the touchUp hook and the up callback, then sends CyEventTouchesCancelled
 * through the controller. A move outside, or an up outside, cancels the press instead. Callbacks
 * come from a CyButtonStatus and are cleared by onFinal. Subclasses supply the look through
 * changeTexture, the sprite and texture accessors, and setAlpha, and can add their own touch gate
 * in isTouchEnabled.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyButton extends CyPositioningNode {

    /**
     * Of these states only NOTDRAW and ICON change behaviour inside this class.
     */
    public static final byte CY_BUTTONSTATE_DEFAULT = 0;
    public static final byte CY_BUTTONSTATE_GRAYOUT = 1;
    public static final byte CY_BUTTONSTATE_ICON = 2;
    public static final byte CY_BUTTONSTATE_LOGIN = 3;

    public static final byte CY_BUTTONSTATE_NOTDRAW = 10;//ボタンは無効状態、描画なし

    // あたり判定の矩形
    protected float _buttonX = 0;      // X座標
    protected float _buttonY = 0;      // Y座標
    protected float _buttonW = 0;      // 幅
    protected float _buttonH = 0;      // 高さ

    /**
     * Set from CyButtonStatus in setStatus and from setIndex; this class only stores them.
     */
    public int _index;        // タッチなどでインデックス処理
    public byte _type;        // タッチなどでタイプ処理
    protected CyButtonTouchCallback _touchUpCallback;   // touchUpのコールバック
    protected CyButtonTouchCallback _touchDownCallback;   // touchDownのコールバック
    protected CyButtonTouchEnableCallback _touchEnableCallback;// タッチの有効無効を判定するコールバック
    protected CyButtonTouchCallback _touchCancelCallback;// あたり判定のキャンセル
    protected CyButtonEventCallback _eventCallback;    // イベント処理

    /**
     * True only between a down inside the rectangle and the next up, exit or cancel.
     */
    private boolean _isTouchDown; // タッチ処理中
    private boolean _isSelected;
    private byte _state;
    protected CyApplicationViewController _appViewController;

    // ボタンのイベント処理
    static public interface CyButtonEventCallback {
        public abstract void onFinished(final CyButton button, int event, Object obj1);
    }

    /**
     * Returning false drops the touch before any press state changes.
     */
    static public interface CyButtonTouchEnableCallback {
        public abstract boolean onFinished(final CyButton button, final CyTouch touch);
    }

    static public interface CyButtonTouchCallback {
        public abstract void onFinished(final CyButton button);
    }

    /**
     * Shared by both constructors. It zeroes the hit rectangle, nulls the callbacks and resets the
     * state to DEFAULT.
     */
    private void initWithController(CyApplicationViewController appViewController) {
        _appViewController = appViewController;

        _buttonX = 0;            // X座標
        _buttonY = 0;            // Y座標
        _buttonW = 0;            // 幅
        _buttonH = 0;            // 高さ

        _touchUpCallback = null;        // touchUpのコールバック
        _touchDownCallback = null;
        _touchEnableCallback = null;  // タッチの有効無効を判定するコールバック
        _touchCancelCallback = null;  // あたり判定のキャンセル
        _eventCallback = null;           // イベント処理

        _index = 0;
        _type = 0;
        _isTouchDown = false;
        _isSelected = false;
        _state = CY_BUTTONSTATE_DEFAULT;
    }


    public CyButton(CyNodeContext parentContext, CyApplicationViewController appViewController) {
        super(parentContext);
        initWithController(appViewController);
    }

    public CyButton(CyNodeContext parentContext, CyApplicationViewController appViewController, final CyButtonStatus status) {
        super(parentContext);
        initWithController(appViewController);
        setStatus(status);
    }

    /**
     * Every callback is overwritten, including with null when the status leaves it unset. The hit
     * rectangle and the state are left unchanged.
     */
    public void setStatus(final CyButtonStatus status) {
        _touchUpCallback = status.touchUpCallback;
        _touchDownCallback = status.touchDownCallback;        // touchDownのコールバック
        _eventCallback = status.eventCallback;
        _touchEnableCallback = status.touchEnableCallback;  // タッチの有効無効を判定するコールバック
        _touchCancelCallback = status.touchCancelCallback;  // あたり判定のキャンセル
        _index = status.index;
        _type = status.type;

    }

    @Override
    public boolean onTouch(final CyTouch touch) {
        // There are two gates, the callback first and then the subclass hook. Every path through
        // onTouch returns false.
        if (_touchEnableCallback != null && !_touchEnableCallback.onFinished(this, touch)) {
            return false;
        }
        if (!isTouchEnabled(touch)) {
            return false;
        }

        // In the NOTDRAW state every touch is ignored.
        if (_state != CY_BUTTONSTATE_NOTDRAW) {
            if (touch._type == CyTouch.CYTOUCH_DOWN) {        // タッチダウン
                if (isCollision(touch)) {
                    _isTouchDown = true;
                    touchDown();
                    if (_touchDownCallback != null) {
                        _touchDownCallback.onFinished(this);
                    }
                } else {
                    // A down outside the rectangle still fires the cancel callback, even if the
                    // button was not pressed.
                    cancelTouchDown();
                }
            } else if (_isTouchDown) {
                if (touch._type == CyTouch.CYTOUCH_UP) {    // タッチアップ
                    _isTouchDown = false;

                    if (isCollision(touch)) {   // ボタンをタッチ
                        touchUp();
                        if (_touchUpCallback != null) {
                            _touchUpCallback.onFinished(this);
                        }
                        // メニューに処理を通知
                        _appViewController.event(CyUIConfig.CyEventTouchesCancelled, null);
                    } else {
                        cancelTouchDown();
                    }
                } else {
                    // For any other touch type while armed, leaving the rectangle cancels the
                    // press, and coming back does not re-arm it.
                    if (!isCollision(touch)) {
                        cancelTouchDown();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Inequalities are strict, so edges miss. Example: _buttonX 0 and _buttonW 100 means x = 0 and
     * x = 100 miss while x = 50 hits. A zero width or height never hits.
     */
    public boolean isCollision(final CyTouch touch) {
        float x = touch.getX();
        float y = touch.getY();
        if ((x > this._buttonX && x < this._buttonX + _buttonW) &&
                (y > this._buttonY && y < this._buttonY + _buttonH)) {
            return true;
        }
        return false;
    }

    public boolean isCollisionX(float x) {
        if (x > this._buttonX && x < this._buttonX + _buttonW) {
            return true;
        }
        return false;
    }

    public boolean isCollisionY(float y) {
        if (y > this._buttonY && y < this._buttonY + _buttonH) {
            return true;
        }
        return false;
    }

    /**
     * Compares only against the top edge: any y greater than _buttonY counts.
     */
    public boolean isCollisionTop(float y) {
        if (y > this._buttonY) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on a real change. NOTDRAW drops a pending press and deselects. ICON deselects.
     * Other states are just stored.
     */
    public void setState(byte state) {
        if (_state != state) {
            _state = state;
            if (_state == CY_BUTTONSTATE_NOTDRAW) {
                cancelTouchDown();
                setIsSelected(false);
            } else if (_state == CY_BUTTONSTATE_ICON) {
                setIsSelected(false);
            }
        }
    }

    @Override
    public boolean onEvent(int event, Object obj) {
        if (_eventCallback != null) {
            _eventCallback.onFinished(this, event, obj);
        }
        // メニューからの処理通知
        switch (event) {
            case CyUIConfig.CyEventEndWebView:
                cancelTouchDown();
                break;
            case CyUIConfig.CyEventTouchesCancelled:
                cancelTouchDown();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRefreshScreen() {
        // 解像度変更時のボタンの処理
        cancelTouchDown();
    }

    /**
     * These setters and the setCollision* ones write the same fields, moving only the hit
     * rectangle.
     */
    public void setX(float x) {
        _buttonX = x;
    }

    public void setY(float y) {
        _buttonY = y;
    }

    public void setPosition(float x, float y) {
        _buttonX = x;
        _buttonY = y;
    }

    public void setWidth(float width) {
        _buttonW = width;
    }

    public void setHeight(float height) {
        _buttonH = height;
    }

    public void setSize(float w, float h) {
        _buttonW = w;
        _buttonH = h;
    }

    public void setRect(float x, float y, float w, float h) {
        _buttonX = x;
        _buttonY = y;
        _buttonW = w;
        _buttonH = h;
    }

    public void setCollisionX(float x) {
        _buttonX = x;
    }

    public void setCollisionY(float y) {
        _buttonY = y;
    }

    public void setCollisionPosition(float x, float y) {
        _buttonX = x;
        _buttonY = y;
    }

    public void setCollisionWidth(float width) {
        _buttonW = width;
    }

    public void setCollisionHeight(float height) {
        _buttonH = height;
    }

    public void setCollisionSize(float w, float h) {
        _buttonW = w;
        _buttonH = h;
    }

    public void setCollisionRect(float x, float y, float w, float h) {
        _buttonX = x;
        _buttonY = y;
        _buttonW = w;
        _buttonH = h;
    }

    public float getX() {
        return _buttonX;
    }

    public float getY() {
        return _buttonY;
    }

    public float getWidth() {
        return _buttonW;
    }

    public float getHeight() {
        return _buttonH;
    }

    /**
     * changeTexture runs only when the flag actually flips.
     */
    public void setIsSelected(boolean flag) {
        if (_isSelected != flag) {
            _isSelected = flag;
            changeTexture();
        }
    }

    public void setIndex(int index) {
        _index = index;
    }

    public boolean isSelected() {
        return _isSelected;
    }

    public boolean isTouchDown() {
        return _isTouchDown;
    }

    public byte getState() {
        return _state;
    }

    /*
      タッチ状態から抜ける
     */
    public void cancelTouchDown() {
        // The cancel callback fires on every call, whether or not a press was pending.
        _isTouchDown = false;
        if (_touchCancelCallback != null) {
            _touchCancelCallback.onFinished(this);
        }
    }

    /*
    ボタンから他の処理をさせるためのフック
     */
    protected void touchDown() {
    }

    protected void touchUp() {
    }

    /*
    テクスチャを変更
     */
    public void changeTexture() {
    }

    /*
    子クラス用のアクセサ
     */
    public CySprite getSprite() {
        // The base class has no sprite, so callers must handle null.
        return null;
    }

    public CyTexture getTexture() {
        return null;
    }

    public String getTextureName() {
        return null;
    }

    public void setAlpha(final byte alpha) {
    }

    /*
   タッチの有効無効判定
     */
    protected boolean isTouchEnabled(final CyTouch touch) {
        // Default is enabled; subclasses can override this to filter touches.
        return true;
    }

    @Override
    public void onFinal() {
        // Only the callbacks are dropped. The hit rectangle, the state and the controller stay.
        _touchEnableCallback = null;
        _touchUpCallback = null;
        _touchDownCallback = null;        // touchDownのコールバック
        _touchCancelCallback = null;
        _eventCallback = null;           // イベント処理
    }
}
