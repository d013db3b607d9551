/*
 * Tracks the vertical scroll offset of a list column, turning touch events into drag following,
 * flick inertia with friction, rubber-band resistance past either end, a spring back into range,
 * an animated rewind toward the top and a pull-to-refresh hold. The two-argument touch is fed each
 * touch event and update is called once per frame; update shifts the touch history one slot, so
 * velocities read in touch are per-frame differences. _y runs from 0 at the top down to the
 * non-positive _scrollLimit, and getPositionY adds the held pull length on top. The timing checks
 * measure System.nanoTime against _touchTime or _startPullCheckTime.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyListColumnScroll {
    // - Variable
    private int CYDRUMCOL_DRAG_Y_NUM = 11;
    private CyApplicationViewController _appViewController;
    private CyApplicationViewInteractor _appViewInteractor;
    private final CyNodeContext mContext;
    private boolean _needsScrollLock;
    private boolean _needsPullDown;
    private float[] _dragX;
    /**
     * Touch Y history: index 0 is the latest sample and update shifts one slot per frame, so index
     * k is the position k frames ago; its size is CYDRUMCOL_DRAG_Y_NUM.
     */
    private float[] _dragY;
    private float _downPosX;
    private float _downPosY;
    public int _beforeTouch;
    /**
     * Scroll offset; values above 0 or below _scrollLimit are overscroll that the spring pulls
     * back.
     */
    private double _y;
    /**
     * Offset when the current drag began; dragging sets _y to this plus the finger's travel from
     * _downPosY.
     */
    private double _baseY;
    public boolean _dragLong;
    private boolean _isScrollRangeTouched;
    /**
     * Flick velocity in pixels per frame, added to _y each frame while non-zero.
     */
    public float _moveY;
    /**
     * Sum of flick and rewind movement since the last reset, read by isFlickFromLengthAbs and the
     * analytics check.
     */
    private float mTotalFlickYLength;
    public float _scrollLimit;
    public boolean _isRewind;
    public double mCustomRewindHeight;
    private boolean _doubleDown;
    private long _touchTime;
    private long _startPullCheckTime;
    /**
     * Pull held back after a pull-to-refresh release; getPositionY adds it to _y and update decays
     * it.
     */
    private float _pullLength;
    private float _pullLengthBase;
    private boolean _needsRefresh;

    public CyListColumnScroll(final CyApplicationViewController appViewController, final CyApplicationViewInteractor appViewInteractor, final CyNodeContext tagContext, boolean needsScrollLock, boolean needsPullDown) {
        _appViewController = appViewController;
        _appViewInteractor = appViewInteractor;
        mContext = tagContext;
        _needsScrollLock = needsScrollLock;
        _needsPullDown = needsPullDown;
        _dragX = new float[3];
        _dragY = new float[CYDRUMCOL_DRAG_Y_NUM];
        _downPosX = 0.0f;
        _downPosY = 0.0f;
        _beforeTouch = CyTouch.CYTOUCH_UP;
        _y = 0.0;
        _baseY = 0.0;
        for (int loop = 0; loop < 3; loop++) {
            _dragX[loop] = 0.0f;
        }
        for (int loop = 0; loop < CYDRUMCOL_DRAG_Y_NUM; loop++) {
            _dragY[loop] = 0.0f;
        }
        _dragLong = false;
        _isScrollRangeTouched = false;
        _moveY = 0.0f;
        mTotalFlickYLength = 0.0f;
        _scrollLimit = 0.0f;
        _isRewind = false;
        mCustomRewindHeight = 0.0;
        _doubleDown = false;
        final long currentTime = System.nanoTime();
        // Both timers start at construction, so the time checks count from here until the first
        // touch.
        _touchTime = currentTime;
        _startPullCheckTime = currentTime;
        _pullLength = 0.0f;
        if (needsPullDown) {
            // Pull-to-refresh threshold: 54 units scaled by the layout, or 0 when pull-down is
            // disabled.
            _pullLengthBase = mContext.mLayoutStatus.getLayoutScale() * 54;
        } else {
            _pullLengthBase = 0.0f;
        }
        _needsRefresh = false;
    }

    /**
     * Marks the gesture as a real drag once the finger, while not up, is 20 × screen scale or more
     * from the down point, and cancels any pending double tap; e.g. with scale 2 the threshold is
     * 40, so moving (30, 30) gives 42.4 and counts.
     */
    public void touch(final CyTouch touch) {
        // ドラッグか否かの判断
        if (_beforeTouch != CyTouch.CYTOUCH_UP) {
            if (!_dragLong) {
                final float x = touch.getX() - _downPosX;
                final float y = touch.getY() - _downPosY;
                final double length = Math.sqrt(x*x + y*y);
                if (length >= 20.0f * mContext.mDeviceInfo._screenScale) {
                    // 一定距離以上スライドした
                    _dragLong = true;
                    if (_doubleDown) {
                        // ダブルタップ判定中の場合はキャンセル
                        _doubleDown = false;
                    }
                }
            }
        }
    }

    /**
     * Completes a double tap when a tap is pending and canDoubleTouchTime holds, starting a rewind
     * all the way to the top.
     */
    public void startDoubleTouch() {
        // ダブルタップ動作
        if (_doubleDown) {
            if (canDoubleTouchTime()) {
                // ダブルタップ成立
                _isRewind = true;
                mCustomRewindHeight = 0.0;
                _doubleDown = false;
            }
        }
    }

    /**
     * Distance below the top where a rewind stops, since update ends the rewind once -_y reaches
     * it; set it after startRewind or startDoubleTouch, which both reset it to 0.
     */
    public void setCustomRewindHeight(final double wantHeight) {
        mCustomRewindHeight = wantHeight;
    }

    public void cancelDoubleTouch() {
        _doubleDown = false;
    }

    public void startRewind() {
        _isRewind = true;
        mCustomRewindHeight = 0.0;
        _doubleDown = false;
        mTotalFlickYLength = 0.0f;
    }

    /**
     * Returns false only for a move or up that continues a gesture already inside the scroll
     * range; a gesture outside it, a fresh down, or the first event after an up all restart the
     * drag.
     */
    public boolean needsTouchReset(final CyTouch touch) {
        boolean isDownReset = false;
        final int newTouchType = touch._type;
        if (_isScrollRangeTouched) {
            // 前回スクロールに反応していた
            if (_beforeTouch == CyTouch.CYTOUCH_UP) {
                if (newTouchType != CyTouch.CYTOUCH_UP) {
                    isDownReset = true;
                }
            }
            if (newTouchType == CyTouch.CYTOUCH_DOWN) {
                isDownReset = true;
            }
        } else {
            // スクロール部で無い事から必ずリセット
            isDownReset = true;
        }
        return isDownReset;
    }

    /**
     * タッチ状態を更新する
     * @param touch タッチイベント
     */
    public void touch(final CyTouch touch, final boolean isScrollRangeTouched) {
        final int newTouchType = touch._type;
        boolean isDownReset = needsTouchReset(touch);
        if (isDownReset) {
            // スクロール移動系
            if (_beforeTouch == CyTouch.CYTOUCH_UP) {
                if (newTouchType != CyTouch.CYTOUCH_UP) {
                    // ダブルタップタイマータイムを取得
                    _touchTime = System.nanoTime();
                }
            }
            // Y座標を記録
            _y = getPositionY();
            // Folding the held pull into _y before clearing it keeps the visible position
            // unchanged when a new drag grabs the list.
            _pullLength = 0.0f;
            // ドラッグ始点
            _downPosX = touch.getX();
            _downPosY = touch.getY();
            // Filling the whole history with the down point makes any velocity read before the
            // next moves zero.
            for (int loop = 0; loop < 3; loop++) {
                _dragX[loop] = _downPosX;
            }
            for (int loop = 0; loop < CYDRUMCOL_DRAG_Y_NUM; loop++) {
                _dragY[loop] = _downPosY;
            }
            _baseY = _y;
            // 長押し判定
            _dragLong = false;
            _isScrollRangeTouched = isScrollRangeTouched;

            // A pending double tap is armed only at the start of a gesture inside the scroll
            // range, and never during a rewind.
            if (_isRewind) {
                // 巻き戻し
                _doubleDown = false;
            } else {
                if (_beforeTouch == CyTouch.CYTOUCH_UP
                        || newTouchType == CyTouch.CYTOUCH_DOWN) {
                    _doubleDown = isScrollRangeTouched;
                }
            }
            // Grabbing the list stops any running flick.
            if (newTouchType == CyTouch.CYTOUCH_DRAG ||
                    _isScrollRangeTouched) {
                _moveY = 0.0f;
            }
            mTotalFlickYLength = 0.0f;
        } else {
            // 今回分の座標を記録
            _dragX[0] = touch.getX();
            _dragY[0] = touch.getY();

            // ムーブが発動しているか否かを判定
            if (isMove()) {
                if (newTouchType == CyTouch.CYTOUCH_UP) {
                    final double positionY = getPositionY();
                    if (_needsPullDown) {
                        if (positionY >= _pullLengthBase) {
                            _needsRefresh = true;
                        }
                    }

                    if (!_isRewind) {
                        // On release the flick velocity comes from the history: if the finger
                        // hasn't moved since the last frame the last frame step is used, otherwise
                        // half the two-frame step; e.g. _dragY[2] 100 and the finger at 140 give
                        // 20.
                        if (_dragY[1] == touch.getY()) {
                            // 先頭と同一
                            _moveY = _dragY[1] - _dragY[2];
                        } else {
                            // 先頭と異なる
                            _moveY = (touch.getY() - _dragY[2]) * 0.5f;
                        }
                        // Speeds of 3 or less, releases while out of range (judged by _y from the
                        // last update), and releases straight after a down give no inertia.
                        if (_moveY >= 0.0f && _moveY <= 3.0f) {
                            // 3.0 以下スローなら後の処理に任す
                            _moveY = 0.0f;
                        } else if (_moveY <= 0.0f && _moveY >= -3.0f) {
                            // 3.0 以下スローなら後の処理に任す
                            _moveY = 0.0f;
                        } else if (_y > 0.0 || _y < _scrollLimit) {
                            // 範囲外では慣性を付けない
                            _moveY = 0.0f;
                        } else if (_beforeTouch == CyTouch.CYTOUCH_DOWN) {
                            _moveY = 0.0f;
                        }
                        mTotalFlickYLength = 0.0f;
                    }
                    if (_needsPullDown) {
                        final double absY = getPositionY();
                        // Past the threshold, the threshold amount moves from _y into _pullLength,
                        // so getPositionY is unchanged but the list is held open by that much
                        // while the refresh is pending; the timestamp below starts the hold that
                        // isPullDown reads.
                        if (absY >= _pullLengthBase) {
                            // PTR処理
                            _y -= _pullLengthBase;
                            _pullLength = _pullLengthBase;
                            _needsRefresh = true;
                        }
                    }
                    _startPullCheckTime = System.nanoTime();

                    _isScrollRangeTouched = false;
                }
            }
        }
        // A rewind that has reached or passed the top ends here.
        if (_isRewind) {
            // 巻き戻し
            if (_y >= 0.0) {
                resetPortMove();
            }
        }
        _beforeTouch = newTouchType;
    }

    /**
     * Same drag-start reset as in touch, without changing _y, the timers or the flags.
     */
    public void saveDownPos(final CyTouch touch) {
        // ドラッグ始点
        _downPosX = touch.getX();
        _downPosY = touch.getY();
        for (int loop = 0; loop < 3; loop++) {
            _dragX[loop] = _downPosX;
        }
        for (int loop = 0; loop < CYDRUMCOL_DRAG_Y_NUM; loop++) {
            _dragY[loop] = _downPosY;
        }
    }

    public void saveDrag0(final CyTouch touch) {
        _dragX[0] = touch.getX();
        _dragY[0] = touch.getY();
    }

    public void stopDialog() {
    }

    public float lengthFromDownYDrag0() {
        return _dragY[0] - _downPosY;
    }

    /**
     * One-shot: clearing the flag keeps a single pull from sending more than one request.
     */
    private void requestRefresh() {
        if (_needsRefresh) {
            _appViewInteractor.requestRefresh();
            _needsRefresh = false;
        }
    }

    /**
     * 移動更新
     * @return 実際に移動を行ったか否か、もしくは復元か
     */
    public boolean update() {
        final double oldY = _y;

        boolean isScroll = false;

        // タッチイベントの移動トレース
        _dragX[2] = _dragX[1];
        // This per-frame shift is what gives the history its frame spacing.
        _dragX[1] = _dragX[0];
        for (int loop = CYDRUMCOL_DRAG_Y_NUM - 1; loop > 0; loop--) {
            _dragY[loop] = _dragY[loop - 1];
        }

        // プルダウン用変数の減算
        if (_pullLength != 0.0f) {
            _appViewController.setNeedsUpdateFrame();
            // While the list is overscrolled at the top the hold timer keeps restarting, so the
            // pull stays; otherwise, once isPullDown turns false, it shrinks by a tenth of the
            // threshold per frame, e.g. 10.8 per frame with a threshold of 108, reaching zero in
            // ten frames.
            if (_y > 0.0) {
                // 画面を戻したら下に隠れるような状態を許さない
                _startPullCheckTime = System.nanoTime();
            } else {
                if (!isPullDown()) {
                    // pullLengthの減算
                    _pullLength -= (_pullLengthBase * 0.1f);
                    if (_pullLength <= 0.0f) {
                        _pullLength = 0.0f;
                    }
                    _appViewController.setNeedsDraw();
                    isScroll = true;
                }
            }
        }
        final double positionY = getPositionY();
        if (positionY >= _pullLengthBase) {
            if (_pullLength < _pullLengthBase) {
                // 何もしない
            }
        } else if (_pullLength == 0.0f) {
            // 何もしない
        }

        // 巻き戻しは先に行っておきたい
        if (_isRewind) {
            // Dragging far enough during a rewind cancels it, leaving the list where it is.
            if (_dragLong) {
                resetPortMove();
            }
        }
        if (isMove()) {
            double bounceReturn;
            if (_isRewind) {
                final double vecSum = -_y - mCustomRewindHeight;

                if (vecSum > 0.0) {
                    // Each frame closes a quarter of the remaining distance, and once the step
                    // would drop below 0.25 (under 1 left) the rest is snapped; e.g. from -1000
                    // toward 0 it goes -750, -562.5 and so on.
                    double rewindScroll = vecSum * 0.25;
                    if (rewindScroll >= 0.25) {
                        _y += rewindScroll;
                        mTotalFlickYLength += rewindScroll;
                    } else {
                        // 被せる
                        _y += vecSum;
                        mTotalFlickYLength += vecSum;
                        resetPortMove();
                    }
                } else {
                    // 巻き戻し完了
                    resetPortMove();
                }
            } else {
                if (_beforeTouch != CyTouch.CYTOUCH_UP) {
                    if (_moveY == 0.0f) {
                        if (_isScrollRangeTouched) {
                            // While touching in range the list follows the finger; past the top
                            // the excess over max(0, _baseY) is cut to a third, e.g. _baseY -10
                            // and travel 70 give 60 raw and 20 shown.
                            _y = _baseY + _dragY[0] - _downPosY;
                            if (_y > 0.0) {
                                if (_baseY > 0.0) {
                                    if (_y > _baseY) {
                                        bounceReturn = _y - _baseY;
                                        bounceReturn *= 0.33334f;
                                        _y = _baseY + bounceReturn;
                                    }
                                } else {
                                    bounceReturn = _y;
                                    bounceReturn *= 0.33334f;
                                    _y = bounceReturn;
                                }
                            } else if (_y < _scrollLimit) {
                                // Past the end the excess is cut to a quarter, measured from
                                // _baseY if the drag began out of range, otherwise from
                                // _scrollLimit; e.g. limit -500, _baseY -480 and travel -50 give
                                // -507.5.
                                if (_baseY < _scrollLimit) {
                                    if (_y < _baseY) {
                                        bounceReturn = _y - _baseY;
                                        bounceReturn *= 0.25f;
                                        _y = _baseY + bounceReturn;
                                    }
                                } else {
                                    bounceReturn = _y - _scrollLimit;
                                    bounceReturn *= 0.25f;
                                    _y = _scrollLimit + bounceReturn;
                                }
                            }
                        } else {
                            moveSpring();
                        }
                    } else {
                        moveSpring();
                    }
                } else {
                    moveSpring();
                }
            }

            // With a start of 20 the velocity falls under the 0.5 cutoff after about 245 frames.
            if (_moveY != 0) {
                // 滑り抵抗: 0.985fが抵抗係数
                _moveY *= 0.985f;
                _y += _moveY;
                mTotalFlickYLength += _moveY;
                if (_moveY > 0.0f && _moveY < 0.5f) {
                    _moveY = 0.0f;
                } else if (_moveY < 0.0f && _moveY > -0.5f) {
                    _moveY = 0.0f;
                }
            }
        } else {
            moveSpring();
        }
        // A refresh is requested only after type 113, once the pull hold has ended and _y <=
        // 0. Otherwise frames keep coming so the check repeats.
        if (_beforeTouch == CyTouch.CYTOUCH_UP) {
            // 画面を操作している際にアップデートイベントを出さない
            if (_needsRefresh) {
                if (!isPullDown() && _y <= 0.0) {
                    // 動かなかった時のみアップデートイベントを出す
                    requestRefresh();
                } else {
                    _appViewController.setNeedsUpdateFrame();
                }
            }
        }

        // True when the offset moved or the pull shrank, telling the caller a redraw is needed.
        return oldY != _y || isScroll;
    }

    private void moveSpring() {

        // Overscroll shrinks by a fifth per frame and snaps when within 1, and any flick is
        // dropped; e.g. 10 past the top falls under 1 after 11 frames.
        if (_y > 0.0) {
            _moveY = 0.0f;
            _y *= 0.8f;
            if (_y < 1.0) {
                _y = 0.0;
            }
        } else if (_y < _scrollLimit) {
            final float bounceLoss = 0.8f;
            _moveY = 0.0f;
            double specialValue = _y - _scrollLimit;
            specialValue *= bounceLoss;
            specialValue = _scrollLimit + specialValue;
            _y = specialValue;
            if (specialValue - _scrollLimit > -1.0) {
                _y = _scrollLimit;//ここで合わせる
            }
        }
    }

    /**
     * マガスト用巻き戻しリセット
     */
    public void resetPortMove() {
        // Flattens the history and recomputes _baseY so that _baseY plus the current drag travel
        // equals _y, letting a drag in progress continue from here without a jump or a fling.
        _isRewind = false;
        mCustomRewindHeight = 0.0;
        _dragX[2] = _dragX[1] = _dragX[0];
        for (int loop = CYDRUMCOL_DRAG_Y_NUM - 1; loop > 0; loop--) {
            _dragY[loop] = _dragY[0];
        }
        _baseY = _y - (_dragY[0] - _downPosY);
    }

    public void setScrollLimitSimple(float scrollLimit) {
        // Positive limits are clamped to 0, e.g. 120 becomes 0; a 0 limit means no scroll room,
        // which stops movement when scroll lock is on.
        if (scrollLimit >= 0.0f) {
            scrollLimit = 0.0f;
        }
        _scrollLimit = scrollLimit;
    }

    public void setBeforeTouchUp() {
        _beforeTouch = CyTouch.CYTOUCH_UP;
    }

    public boolean isFlickFromLengthAbs(final float length) {
        // The sign of length picks the direction: a positive length needs the total above it, zero
        // or negative needs the total below it.
        if (length > 0.0f) {
            if (mTotalFlickYLength > length) {
                return true;
            }
        } else {
            if (mTotalFlickYLength < length) {
                return true;
            }
        }
        return false;
    }

    public void onRefreshScreen() {
        // A pull that had started decaying is dropped, while a full hold is resized to the new
        // threshold computed below.
        if (_pullLength < _pullLengthBase) {
            if (_pullLength != 0.0f) {
                _pullLength = 0.0f;
            }
        }
        if (_needsPullDown) {
            _pullLengthBase = mContext.mLayoutStatus.getLayoutScale() * 54;
        } else {
            _pullLengthBase = 0.0f;
        }
        if (_pullLength > 0.0f) {
            _pullLength = _pullLengthBase;
        }
        requestRefresh();
        _beforeTouch = CyTouch.CYTOUCH_UP;
        _dragLong = false;
        _isScrollRangeTouched = false;
        _doubleDown = false;
        // A rewind to a custom height is cancelled, but a plain rewind to the top keeps running.
        if (mCustomRewindHeight != 0.0 && _isRewind) {
            _isRewind = false;
            mCustomRewindHeight = 0.0;
        }
    }

    public void limitFix() {
        if (_y > 0.0) {
            _y = 0.0;
        } else if (_y < _scrollLimit) {
            _y = _scrollLimit;
        }
    }

    public void resetMoveStatus() {
        touchesCancelled();
        if (_isRewind) {
            resetPortMove();
        }
    }

    public void setTagChange() {
        // タグチェンジの際、位置の調節を行う
        _y = 0.0;
        // _pullLength is cleared before resetMoveStatus so touchesCancelled, which folds the pull
        // into _y, keeps _y at 0; the scroll limit is then zeroed until the caller sets a new one.
        _baseY = 0.0;
        if (_isRewind) {
            resetPortMove();
        }
        _doubleDown = false;
        _pullLength = 0.0f;
        resetMoveStatus();
        setScrollLimitSimple(0.0f);
        _beforeTouch = CyTouch.CYTOUCH_UP;
    }

    public boolean isScrollStop() {

        // Counts as stopped when the flick speed is within ±1.5.
        if (_moveY >= 0.0f && 1.5f >= _moveY) {
            return true;
        } else if (_moveY <= 0.0f && -1.5f <= _moveY) {
            return true;
        }
        return false;
    }

    public boolean isStopYScroll() {
        return isStopYScroll(50, 10);
    }

    final private boolean isStopYScroll(final float value0, final float value1) {
        // スクロールが止まったか否か
        if (_isRewind) {
            return false;
        }

        boolean isReturn = false;
        // Once released, stopped means a flick slower than value1 × screen scale; while touching,
        // less than value0 × screen scale of travel over the last three frames; e.g. at scale 2
        // the default limits are 20 and 100; a list that can't move counts as stopped.
        if (isMove())
        {
            if (_beforeTouch == CyTouch.CYTOUCH_UP) {
                final float limit = value1 * mContext.mDeviceInfo._screenScale;
                if (_moveY == 0.0f) {
                    isReturn = true;
                } else if (_moveY > 0.0f && _moveY < limit) {
                    isReturn = true;
                } else if (_moveY < 0.0f && _moveY > -limit) {
                    isReturn = true;
                }
            } else {
                final float limit = value0 * mContext.mDeviceInfo._screenScale;
                final float dragLength = _dragY[0] - _dragY[3];
                if (dragLength >= 0.0f && limit >= dragLength) {
                    isReturn = true;
                } else if (dragLength <= 0.0f && -limit <= dragLength) {
                    isReturn = true;
                }
            }
        } else {
            // 画面に全て収まる文ほど短い場合の例外措置
            isReturn = true;
        }
        return isReturn;
    }

    /**
     * Returns false only when scroll lock is on and the limit is 0.
     */
    public boolean isMove() {
        // ムーブの有無を
        if (_needsScrollLock) {
            if (_scrollLimit == 0.0f) {
                // 移動条件が無い
                return false;
            }
        } else {
            // 無制限移動を許可する
        }
        return true;
    }

    /**
     * @return ダブルタップ成立、非成立
     */
    public boolean canDoubleTouchTime() {
        final long delta = System.nanoTime() - _touchTime;
        return CySceneConfig.CY_DOUBLETOUCH_NANOSECOND >= delta;
    }

    /**
     * スクロールバーが移動不可になるまでの時間を確認する
     *
     * @return true:スクロールバーが移動不可能な時
     */
    public boolean shouldLockScrollBarTime() {
        // True within 0.3 seconds, converted by the view controller, of _touchTime, which is set
        // at the first down after an up.
        final boolean isReturn;
        final long delta = System.nanoTime() - _touchTime;
        if (_appViewController.convertFromSecondToAbsolute(0.3) >= delta) {
            isReturn = true;
        } else {
            isReturn = false;
        }
        return isReturn;
    }

    public boolean canTouchFromScrollBar() {
        final boolean isReturn;
        final long delta = System.nanoTime() - _touchTime;
        if (CySceneConfig.CY_BARSCROLLTIME_NANOSECOND >= delta) {
            isReturn = true;
        } else {
            isReturn = false;
        }
        return isReturn;
    }

    /**
     * True once CY_LONGTOUCH_NANOSECOND has passed since the gesture's first down.
     */
    public boolean isLongTouchBeing() {

        return CySceneConfig.CY_LONGTOUCH_NANOSECOND <= System.nanoTime() - _touchTime;
    }

    public float getDragLength() {
        return (_dragY[0] - _downPosY);
    }

    public void setY(final double setY) {
        _y = setY;
    }

    public double getPositionY() {
        return _y + _pullLength;
    }

    /**
     * True only while a pull is held and less than one second has passed since
     * _startPullCheckTime.
     */
    public boolean isPullDown() {
        if (_pullLength > 0.0f) {
            if (_appViewController.convertFromSecondToAbsolute(1.0) > System.nanoTime() - _startPullCheckTime) {
                // 1秒未満
                return true;
            }
        }
        return false;
    }

    // - 2024UI
    public boolean isSendScrollAnalyticsFor2024UI() {
        // Reports a scroll for analytics when the drag (ignored during a rewind) passes 26 ×
        // screen scale, the accumulated flick passes 105 × scale, or their sum does; e.g. at scale
        // 2, drag 40 and flick 80 give 120, under 210, so false.
        if (_scrollLimit == 0.0f) {
            return false;
        }
        final float deviceScale = mContext.mDeviceInfo._screenScale;
        final float vec = getDragLength();
        final float baseValue1 = 25.0f + 1.0f;// 26f
        final float value1 = deviceScale * baseValue1;
        boolean b = false;
        if (!_isRewind) {
            if (vec > 0) {
                if (vec > value1) {
                    b = true;
                }
            } else if (vec < 0) {
                if (vec < -value1) {
                    b = true;
                }
            }
        }
        if (b) {
            return b;
        }
        final float vec2 = mTotalFlickYLength;
        final float baseValue2 = 80.0f + 25.0f;
        final float value2 = deviceScale * baseValue2;
        if (vec2 > 0) {
            if (vec2 > value2) {
                b = true;
            }
        } else if (vec2 < 0) {
            if (vec2 < -value2) {
                b = true;
            }
        }
        if (b) {
            return b;
        }

        final float vec3 = vec + vec2;
        final float baseValue3 = 80.0f + 25.0f;
        final float value3 = deviceScale * baseValue3;
        if (vec3 > 0) {
            if (vec3 > value3) {
                b = true;
            }
        } else if (vec3 < 0) {
            if (vec3 < -value3) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Ends a gesture without a fling: the held pull folds into _y and the drag and double-tap
     * flags clear, while a running rewind is left alone.
     */
    public void touchesCancelled() {
        stopDialog();
        _y = getPositionY();
        _pullLength = 0.0f;
        _moveY = 0.0f;
        mTotalFlickYLength = 0.0f;
        _dragLong = false;
        _isScrollRangeTouched = false;
        _doubleDown = false;
        _beforeTouch = CyTouch.CYTOUCH_UP;
    }

    public void release() {

    }
}
