/*
 * Keeps the vertical scroll offset _startY of a panel list between _bottomLimit and _upperLimit,
 * allowing a damped overshoot while dragging. touchMove records finger samples and, on release,
 * turns the last samples into an inertia speed. update runs each frame to follow the finger, decay
 * that speed or spring back from past a limit, and reports whether _startY changed. A quick tap
 * inside the touch area sets up a "reset port", which startDoubleTouch arms and update then
 * animates back to _upperLimit. Movement is off until setBottomLimit enables it.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.cyclone.Library.CDSVector2;

public class CDOListPanelScroll {

	//上限
	public float _upperLimit;
	//下限
	public float _bottomLimit;

	private CDSVector2 _downPos;
	/**
	 * Index 0 is the latest finger position and indexes 1 and 2 are the two frames before it;
	 * update shifts them while dragging.
	 */
	private float[] _dragX;
	private float[] _dragY;
	public float _startY;

	/**
	 * Offset when the drag began; the drag adds the finger's travel from _downPos to it.
	 */
	private float _startYBase;
	//直前のタッチ種別（113：タッチなし）
	public int _beforeTouch;

	/**
	 * Inertia speed in pixels per frame; 0 means no inertia.
	 */
	private float _moveY;
	private static final float LPM_LANDPANEL_STOP = 1.5f;	//スクロール停止とみなす境界値

	private boolean _movePossible, _dragLong, _touchArea;

	/**
	 * Set with System.nanoTime at touch start and compared, as a nanosecond difference, with the
	 * double-touch and long-touch limits.
	 */
	private long _touchTime;

	private boolean _doubleDown;
	public boolean _resetPort;
	private static final float LPM_OFFSET_RATE = 0.25f;					//リターンまでの座標移動量

	public CDOListPanelScroll(float position) {

		_downPos = new CDSVector2();

		_dragX = new float[3];
		_dragY = new float[3];
		_upperLimit = position;
		_startY = _upperLimit;

		_startYBase = _startY;
		_beforeTouch = CDSTouch.TOUCH_UP;

		for (int i=0 ; i<3 ; ++i) {
			_dragX[i] = 0.0f;
			_dragY[i] = 0.0f;
		}	

		_movePossible = false;
		_dragLong = false;
		_touchArea = false;
		_moveY = 0.0f;

		_resetPort = false;
		_doubleDown = false;

		_touchTime = System.nanoTime();
	}

	//----- public method

	public void touch(CDSTouch touch) {

		// Once the finger strays 20 * scale from the press point (40 px at scale 2), the touch
		// counts as a drag and can no longer arm a reset port.
		if (_beforeTouch != CDSTouch.TOUCH_UP
				&& !_dragLong) {


			float x = touch._x - _downPos._x;
			float y = touch._y - _downPos._y;

			double dist = Math.sqrt((x * x) + (y * y));

			if (dist >= CDSDirector.getInstance()._deviceInfo._screenScale * 20.0f) {

				_dragLong = true;
				_doubleDown = false;
			}
		}
	}


	//----- ランキング関連

	public void startDoubleTouch() {

		if (_doubleDown && checkDoubleTime()) {
			_resetPort = true;
			_doubleDown = false;
		}	
	}

	public void touchMove(CDSTouch touch,boolean touchArea) {


		// Taken for a new press, an explicit down, or when the last press was outside the touch
		// area; it restarts sampling from the current point.
		if (!_touchArea || (_beforeTouch == CDSTouch.TOUCH_UP && touch._type != CDSTouch.TOUCH_UP)
				|| touch._type == CDSTouch.TOUCH_DOWN){
			//drag開始時**************************************************************************************************

			if (_beforeTouch == CDSTouch.TOUCH_UP &&
					touch._type != CDSTouch.TOUCH_UP) {

				//タップ時間の計測開始
				_touchTime = System.nanoTime();
			}


			_downPos._x = touch._x;
			_downPos._y = touch._y;

			for (int i=0 ; i<3 ; ++i) {

				_dragX[i] = touch._x;
				_dragY[i] = touch._y;
			}

			_startYBase = _startY;
			_dragLong = false;
			_touchArea = touchArea;


			// A running reset port blocks a new double-tap candidate, which is otherwise set only
			// for presses inside the touch area.
			if (_resetPort) {

				//ポートリセット中
				_doubleDown = false;

			} else if (_beforeTouch == CDSTouch.TOUCH_UP || touch._type == CDSTouch.TOUCH_DOWN) {

				//ポートリセット判定のみ

				_doubleDown = (_touchArea)?true:false;
			}

			if (touch._type == CDSTouch.TOUCH_DRAG
					|| _touchArea) {

				_moveY = 0.0f;
			}

		} else {
			//drag中*****************************************************************************

			_dragX[0] = touch._x;
			_dragY[0] = touch._y;

			if (_movePossible && touch._type == CDSTouch.TOUCH_UP) {


				// If the finger did not move in the final frame, the speed is the last frame's
				// travel; otherwise it is half the travel over two frames. Speeds within ±3,
				// releases while past a limit or releases straight after a down give no inertia.
				if (!_resetPort) {

					//リセットポートでは設定しない
					if (_dragY[1] == touch._y) {

						//直前のdragの差分
						_moveY = _dragY[1] - _dragY[2];
					} else {

						//１点離れて慣性ずれの修正	
						_moveY = (touch._y - _dragY[2]) * 0.5f;
					}

					if ((_moveY >= 0.0f && _moveY <= 3.0f)
							||
							(_moveY <= 0.0f && _moveY >= -3.0f)
							|| _startY > _upperLimit||_startY < _bottomLimit
							|| _beforeTouch == CDSTouch.TOUCH_DOWN) {

						_moveY = 0.0f;
					}
				}

				_touchArea = false;	//checkScrollStop再開防止
			}
		}


		//ポートリセット完了判定

		if (_resetPort) {

			// The reset ends as soon as the finger leaves the list at or above _upperLimit.
			if (_upperLimit - _startY <= 0.0f) {
				resetPortMove();
			}
			
		}

		_beforeTouch = touch._type;
	}


	public boolean update() {

		float before = _startY;


		// A long drag cancels a running reset port and rebases the drag so the list does not jump.
		if (_resetPort && _dragLong) {

			resetPortMove();

		} 

		if (_movePossible) {

			if (_resetPort) {
				//ランキング関連----*

				float move = _upperLimit - _startY;

				// Each frame covers 25% of the gap, so a gap of 100 moves by 25, then 18.75; once
				// a step would fall under 0.25, the list snaps to the limit.
				if (move > 0.0f) {

					move *= LPM_OFFSET_RATE;

					if (move >= LPM_OFFSET_RATE) {
						_startY += move;

					} else {
						_startY += _upperLimit - _startY;	//微小移動は一度で


						resetPortMove();
					}

				} else {

					resetPortMove();
				}
				


			} else if (_beforeTouch == CDSTouch.TOUCH_UP || _moveY != 0.0f || !_touchArea){
				//ドラッグ中でない----*


				moveSpring();

			} else {
				//ドラッグ中

				//軌跡記録
				_dragX[2] = _dragX[1];
				_dragX[1] = _dragX[0];
				_dragY[2] = _dragY[1];
				_dragY[1] = _dragY[0];

				_startY = _startYBase + _dragY[0] - _downPos._y;

				//上下の張り出し対応

				if (_startY > _upperLimit) {

					// If the drag began already past the limit, only movement further out is
					// damped, so pulling back follows the finger 1:1.
					if (_startYBase > _upperLimit) {
						//基準点が既に張り出し状態
						if (_startY > _startYBase) {
							_startY = _startYBase + (_startY - _startYBase) * 0.25f;
						}

					} else {

						_startY = _upperLimit + (_startY - _upperLimit) * 0.25f;
					}					

				} else 	if (_startY < _bottomLimit) {

					if (_startYBase < _bottomLimit) {
						if (_startY < _startYBase) {
							_startY = _startYBase + (_startY - _startYBase) * 0.25f;
						}

					} else {
						_startY = _bottomLimit + (_startY - _bottomLimit) * 0.25f;
					}

				}
			}



			if (_moveY != 0.0f) {

				//慣性移動
				_moveY *= 0.985f;

				// The speed decays by 1.5% per frame (10 becomes 9.85) and is dropped once below
				// 0.5 in size.
				_startY += _moveY;

				//慣性処理終了（微小）
				if ((_moveY > 0.0f && _moveY < 0.5f) || (_moveY < 0.0f && _moveY > -0.5f)) {
					_moveY = 0.0f;
				}
			}
		} else {

			moveSpring();
		}

		return (before != _startY)?true:false;
	}

	//----- private method

	private void moveSpring() {


		// Each call keeps 80% of the overshoot (50, then 40, then 32), snaps once within 1, and
		// cancels inertia.
		if (_startY > _upperLimit) {

			_moveY = 0.0f;
			_startY = _upperLimit + (_startY - _upperLimit) * CDOListConfig.LPM_SPRING_RATE;

			if (_startY - _upperLimit < 1.0f) {
				_startY = _upperLimit;
			}

		} else if (_startY < _bottomLimit) {

			_moveY = 0.0f;
			_startY = _bottomLimit + (_startY - _bottomLimit) * CDOListConfig.LPM_SPRING_RATE;

			if (_startY - _bottomLimit > -1.0f) {
				_startY = _bottomLimit;
			}
		}

	}


	private void resetPortMove() {


		_resetPort = false;

		_dragX[1] = _dragX[0];
		_dragY[1] = _dragY[0];
		_dragX[2] = _dragX[0];
		_dragY[2] = _dragY[0];

		// Collapses the samples so no stale speed is left, and rebases so the finger's current
		// travel maps to the current _startY.
		_startYBase = _startY - (_dragY[0] - _downPos._y);				
	}

	//----- アクセッサ・もろもろ

	public void setUpperLimit(float position) {
		_upperLimit = position;
	}

	/**
	 * Besides the limit, this turns movement on or off and forgets the last touch type.
	 */
	public void setBottomLimit(float position, boolean possible) {
		_movePossible = possible;


		_bottomLimit = position;	

		_beforeTouch = CDSTouch.TOUCH_UP;
	}


	public void reloadPanelPos(int count, float size) {


		// Without movement the list is pinned to the top limit; otherwise it steps up by size, at
		// most count times, until it reaches _bottomLimit.
		if (!_movePossible) {

			_startY = _upperLimit;
			
		} else {

			while (count > 0) {
				if (_bottomLimit <= _startY) {
					break;
				}
				_startY += size;
				count--;
			}
		}

		_startYBase = _startY; 
	}

	//位置を上下限内に補正
	public void refresh() {

		if (_startY > _upperLimit) {
			
			_startY = _upperLimit;

		} else if (_startY < _bottomLimit) {

			_startY = _bottomLimit;
		}

		_beforeTouch = CDSTouch.TOUCH_UP;

		_dragLong = false; _touchArea = false;
		_doubleDown = false;
	}

	public void setLimitFix(float fix) {
		// fix is relative to the upper limit, and the result is clamped into the range.
		_startY = _upperLimit + fix;
		
		if (_startY > _upperLimit) {
			
			_startY = _upperLimit;

		} else if (_startY < _bottomLimit) {
			_startY = _bottomLimit;
		}
	}

	public void resetMove() {

		touchesCancelled();

		if (_resetPort) {

			resetPortMove();
		}
	}


	public void setTagChange() {
		_startY = _upperLimit;	
		_startYBase = _startY;

		//タグ切り替え時もポート実行中はキャンセル
		if (_resetPort) {

			resetPortMove();
		}

		_doubleDown = false;
		resetMove();
	}



	//----- アクセッサ


	public boolean checkScrollStop() {
		// True when the inertia speed is within ±1.5, which counts as stopped.
		return (((_moveY >= 0.0f && LPM_LANDPANEL_STOP >= _moveY)
		||
		(_moveY <= 0.0f && -LPM_LANDPANEL_STOP <= _moveY)))
		?true:false;
	}

	public boolean checkDoubleTime() {
		return (CDOAppConfig.CDL_DOUBLETOUCH_SECOND >= (System.nanoTime() - _touchTime))?true:false;
	}

	public boolean checkLongTime() {
		return (CDOAppConfig.CDL_LONGTOUCH_SECOND <= (System.nanoTime() - _touchTime))?true:false;
	}

	public float getDragLength() {
		return (_dragY[0] - _downPos._y);
	}

	//現在の指の位置を返す
	public float getX() {
		return _dragX[0];
	}
	public float getY() {
		return _dragY[0];
	}
	//位置の復帰
	public void setPosY(float positionY) {
		_startY = positionY;
	}



	public void touchesCancelled() {

		_moveY = 0.0f;
		_dragLong = false;
		_touchArea = false;
		_doubleDown = false;

		_beforeTouch = CDSTouch.TOUCH_UP;
	}


	public void release() {	


		// After this, touch handling and update would fail on the nulled arrays, so this object
		// must not be used again.
		_downPos = null;
		_dragX = null;
		_dragY = null;
	}



}
