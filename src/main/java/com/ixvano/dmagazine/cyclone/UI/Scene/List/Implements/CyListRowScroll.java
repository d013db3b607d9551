/*
 * Tracks touch input over a vertically scrolling list to detect a mainly horizontal flick, then
 * animates the row's horizontal offset _x. touch() records the press and release positions,
 * update() shifts a three-sample drag history each frame and decides whether the gesture is
 * horizontal, and landFlick() advances the slide animation one step per call. A tab-driven slide
 * is started with startMove and finished by calling changeEnd; the next update() then resets the
 * counters and reports true.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyListRowScroll {
    public float _x;
    public boolean _isTabMove;
    /**
     * Drag history: index 0 is the latest sample, 1 and 2 are the values from one and two update()
     * calls earlier.
     */
    private float[] _dragX;
    private float[] _dragY;
    private int _beforeTouch;           // 1つ前のタッチタイプ
    private int _moveDir;                // スクロールする向き
    private int _count;                  // 移動カウント
    private float _downPosX, _downPosY;    // タッチ座標
    private boolean _isChangeEnd;       // 切り替わりの終了
    private boolean _landScroll;        // 縦に対して垂直のスクロールの有無
    private boolean _checkedLandFlick;    // 縦横フリックの判定終了
    private boolean _isTouchSafeX;      // タッチしている座標は安全領域内か
    private final CyNodeContext mContext;

    public CyListRowScroll(CyNodeContext context)
    {
        mContext = context;
        _downPosX=_downPosY=0;
        _dragX = new float[3];
        _dragY = new float[3];
        for(int cnt = 0; cnt<3; cnt++)
        {
            _dragX[cnt]=0;
            _dragY[cnt]=0;
        }
        _moveDir = 0;
        dragReset();
        _x=0;
        _isTabMove = false;
        _isChangeEnd=false;
        _checkedLandFlick = false;
        _isTouchSafeX = false;
        _count = 0;
    }

    /**
     * Returns 1 or -1 when a release ends a detected horizontal scroll that is still moving,
     * according to whether the finger ended right or left of where it pressed, and 0 otherwise. A
     * first non-UP event after an UP is treated as a new press and fills the history with its
     * position, so old samples are not compared with it.
     */
    public int touch(CyTouch touch)
    {
        int x = 0;
        // タッチ種別113は指が離れている状態
        if(_beforeTouch == CyTouch.CYTOUCH_UP && touch._type != CyTouch.CYTOUCH_UP ) {
            _downPosX = touch.getX();
            _downPosY = touch.getY();
            for(int cnt=0; cnt<3; cnt++)
            {
                _dragX[cnt] = touch.getX();
                _dragY[cnt] = touch.getY();
            }
            _checkedLandFlick = false;
            _isTouchSafeX = false;
        }
        else {
            // 縦に対しての垂直方向の移動か調べる
            _dragX[0] = touch.getX();
            _dragY[0] = touch.getY();
            if (touch._type == CyTouch.CYTOUCH_UP) {
                // スクロールしている場合、フリックとして設定
                if(_landScroll && !isMoveX() )
                {
                    // The release counts as a flick only if the finger moved at least 6 scaled
                    // pixels since the sample two updates earlier. A slower release just drops the
                    // horizontal-scroll state.
                    if(!(Math.abs(_dragX[0] - _dragX[2]) < 6.0f * mContext.mDeviceInfo._screenScale))
                        x =_dragX[0] - _downPosX > 0 ? 1 : -1;
                    else
                        _landScroll =false;
                }
                _checkedLandFlick = false;
            }
        }

        // A horizontal flick is only considered if some event in the gesture was inside the
        // horizontal scissor area.
        if(touch.isTouchScissorX()){
            _isTouchSafeX = true;
        }

        _beforeTouch = touch._type;
        return x;
    }

    public void startMove(int x){
        setMoveDir(x);
        this._isTabMove = true;
        _checkedLandFlick = false;
    }

    public void cancelLandFlick(){
        if(!isMoveX()) {
            _checkedLandFlick = true;
            _landScroll = false;
        }
    }

    public boolean update(){
        // 縦スクロールに対しての横フリック判定
        if(_beforeTouch != CyTouch.CYTOUCH_UP)
        {
            _dragX[2] = _dragX[1];
            _dragX[1] = _dragX[0];
            _dragY[2] = _dragY[1];
            _dragY[1] = _dragY[0];
            // The direction is decided once per gesture. After 15 scaled pixels of travel, the
            // gesture counts as horizontal only if the horizontal distance is more than twice the
            // vertical distance. Either way _checkedLandFlick stops further checks.
            if( !isMoveX() && !_landScroll && !_checkedLandFlick && _isTouchSafeX) {
                float dx=_downPosX-_dragX[0];
                float dy=_downPosY-_dragY[0];
                double length=Math.sqrt(dx*dx+dy*dy);
                // 一定距離以上動いていて横方向に移動した場合にスクロールさせる
                if( length > 15.0f * mContext.mDeviceInfo._screenScale )
                {
                    if(Math.abs(dx) > Math.abs(dy)*2.0f )
                        _landScroll = true;
                    _checkedLandFlick = true;
                }
            }
        }

        // 切り替え終了
        if(_isChangeEnd)
        {
            // 初期化
            _count = 0;
            _isTabMove = false;
            _isChangeEnd = false;
            return true;
        }
        return false;
    }

    /**
     * 横フリック
     */
    public void landFlick(){
        // 横フリック（リスト項目）
        if( isMoveX() ) {
            _count++; // カウントを進める

            float x = mContext.mDeviceInfo._safeWidth;
            float moveX = x / 15.0f;

            // タブで切替?
            if (_isTabMove) {
                _x = moveX * _count * _moveDir;
            } else {
                if (_moveDir == 1) {
                    _x = -x + moveX * _count;
                    if (_x > 0) _x = 0;
                } else if (_moveDir == -1) {
                    _x = x - moveX * _count;
                    if (_x < 0) _x = 0;
                } else {
                    _x = 0;
                }

                if (_x == 0) {
                    _landScroll = false;
                    _moveDir = 0;
                }
            }
        }
    }

    /**
     * Undoes one count so that the following landFlick call recomputes _x for the same step, for
     * example after the safe width changes.
     */
    public void setNowX(){
        _count--;
        landFlick();
    }

    public void onRefreshScreen(){
        dragReset();
        _x = 0;
    }

    public void dragReset(){
        _checkedLandFlick = false;
        _landScroll = false;
        _beforeTouch = CyTouch.CYTOUCH_UP;
    }

    public void changeEnd(){
        _isChangeEnd = true;
    }

    public boolean canSetContents(){
        return !_isTabMove && !_isChangeEnd;
    }

    /**
     * Resetting _count restarts the slide animation from its first step.
     */
    public void setMoveDir(int dir){
        _moveDir = dir;
        _count = 0;
    }

    public boolean isMoveX(){
        return _moveDir != 0;
    }

    public void touchesCancelled(){
        _landScroll = false;
        _checkedLandFlick = false;
        _isTouchSafeX = false;
    }
}
