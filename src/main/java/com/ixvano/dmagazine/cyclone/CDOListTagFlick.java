/*
 * Detects horizontal flicks that switch tags and animates the horizontal panel offset _panelX.
 * touch handles presses and releases: after a release with horizontal mode on and enough speed, it
 * starts a flick and returns -1 for rightward or 1 for leftward. update runs each frame: it shifts
 * the samples, turns on horizontal mode once a drag passes 15 * scale and is mostly sideways, and
 * applies a tab change requested through setTabUpdate. landFlick steps _panelX by _moveX per call,
 * either outward or back toward 0, where the flags clear.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.cyclone.Library.CDSVector2;

public class CDOListTagFlick {

	private float[] _dragX,_dragY;
	private float _moveX;
	public float _panelX;
	public boolean _flickXFlg;
	private int _moveDir;
	private CDSVector2 _downPos;
	//直前のタッチ種別（113：タッチなし）
	private int _beforeTouch;
	private boolean _checkDir, _landScroll;

	/**
	 * Number of landFlick steps since the move began; refresh uses it to rebuild _panelX after a
	 * width change.
	 */
	private int _count;

	//横フリックでのタグ切り替え処理（状態はflickFlg,panelXで管理）

	public CDOListTagFlick() {


		_landScroll = false;
		_downPos = new CDSVector2();

		_dragX = new float[3];
		_dragY = new float[3];
		for (int i=0 ; i<3 ; ++i) {
			_dragX[i] = 0.0f;
			_dragY[i] = 0.0f;
		}
		_flickXFlg = false;
		_moveDir = -1;
		//移動距離
		setMoveX();

		dragReset();



		_panelX = 0.0f;
		_tabUpdate = false;

		//move
		_count = 0;
	}

	private void setMoveX() {
		//画面幅による

		_moveX = CDSDirector.getInstance()._deviceInfo._screenWidth / 15.0f;
	}

	public int touch(CDSTouch touch,boolean touchArea) {

		int type = 0;

		if (_beforeTouch == CDSTouch.TOUCH_UP
				&& touch._type != CDSTouch.TOUCH_UP) {

			_downPos._x = touch._x;
			_downPos._y = touch._y;

			if (!_landScroll) {
				// Presses inside the area leave the direction undecided so update may turn on
				// horizontal mode; other presses mark it decided.
				_checkDir = (touchArea)?false:true;				
			}

			for (int i=0 ; i<3 ; ++i) {

				_dragX[i] = touch._x;
				_dragY[i] = touch._y;
			}


		} else {

			_dragX[0] = touch._x;
			_dragY[0] = touch._y;

			if (touch._type == CDSTouch.TOUCH_UP) {

				if (_landScroll && !_flickXFlg) {

					// The speed is half the x travel over the last two frames and must reach 3 *
					// scale.
					if (touchArea 
							&& Math.abs((_dragX[0] - _dragX[2]) * 0.5f) >= CDSDirector.getInstance()._deviceInfo._screenScale * 3.0f) {

						if (!_flickXFlg) {

							float move = _dragX[0] - _downPos._x;

							if (move > 0.0f) {
								
								_moveDir = 1;
								type = -1;
								
							} else {
								
								_moveDir = -1;
								type = 1;
							}

							_count = 0;

							//画面移動パネル位置は0スタート
							_panelX = 0.0f;

							_flickXFlg = true;
						}

					} else {

						// A slow release drops horizontal mode and hands control back to vertical
						// scrolling.
						_landScroll = false;	//縦スクロールへ

					}
				}

				_checkDir = false;		//方向判定

			}


		}

		_beforeTouch = touch._type;

		return type;
	}

	public void startMove(int dir) {

		setMoveDir(dir);
		_panelX = 0.0f;

		_flickXFlg = true;
		_checkDir = false;

	}


	public boolean update(boolean scroll) {

		boolean updated = false;

		if (_beforeTouch != CDSTouch.TOUCH_UP) {

			_dragX[2] = _dragX[1];
			_dragX[1] = _dragX[0];
			_dragY[2] = _dragY[1];
			_dragY[1] = _dragY[0];

			if (!_flickXFlg && !_landScroll && !_checkDir) {

				if (!scroll) {
					_checkDir = true; //xスクロールしない
				} else {
					float x = _downPos._x - _dragX[0];
					float y = _downPos._y - _dragY[0];

					double length = Math.sqrt((x * x) + (y * y));

					if (length > CDSDirector.getInstance()._deviceInfo._screenScale * 15.0f) {
						// Horizontal only when the sideways travel exceeds twice the vertical: x
						// 40 and y 15 qualifies, x 40 and y 25 does not.
						if (Math.abs(x) > Math.abs(y)  * 2.0f) {
							_landScroll = true;
						}

						_checkDir = true;
					}
				}
			}
		} 

		//外部からの移動指定
		if (_tabUpdate) {

			_flickXFlg = true;
			// Places the panel one screen width away on the side opposite _moveDir; setting
			// _moveDir to 0 makes landFlick slide it back. Example: _moveDir -1 and width 1080
			// start at 1080 and return in 15 steps of 72.
			_panelX = CDSDirector.getInstance()._deviceInfo._screenWidth * -_moveDir;

			_count = 0;
			_moveDir = 0;
			updated = true;

			_tabUpdate = false;
		}


		return updated;
	}

	public void landFlick() {

		if (_moveDir != 0) {

			// Moves outward with no stop here; the flags stay set until a return to 0.
			_panelX += _moveX * (float)_moveDir;

		} else {

			if (_panelX < 0) {
				_panelX += _moveX;
				if (_panelX > 0) {
					_panelX = 0;
				}
			} else if (_panelX > 0) {
				_panelX -= _moveX;
				if (_panelX < 0) {
					_panelX = 0;
				}
			}

			//戻し終わった時のリセット
			if (_panelX == 0.0f) {
				_flickXFlg = false;
				_landScroll = false;
			}
		}	

		_count++;		
	}


	//レイアウト再計算の場合
	public void refresh() {

		setMoveX();

		dragReset();

		if (_moveDir != 0) {

			// Rebuilds the position from the step count, so a flick in progress keeps its progress
			// after the width, and so _moveX, changes.
			_panelX = _moveX * _count * _moveDir;

		} else if (_panelX < 0.0f) {

			_panelX = - CDSDirector.getInstance()._deviceInfo._screenWidth + _moveX * _count;

			if (_panelX > 0) {
				_panelX = 0.0f;
			}

		} else if (_panelX > 0.0f) {

			_panelX = CDSDirector.getInstance()._deviceInfo._screenWidth - _moveX * _count;

			if (_panelX < 0) {
				_panelX = 0.0f;
			}
		}

	}

	public void dragReset() {
		_checkDir = false;

		_landScroll = false;

		_beforeTouch = CDSTouch.TOUCH_UP;
	}


	/**
	 * Set from outside and consumed, then cleared, by the next update.
	 */
	private boolean _tabUpdate;	

	public void setTabUpdate(boolean update) {
		_tabUpdate = update;		//外部からtrue、updateで移動
	}

	/**
	 * Restarts the step count, so refresh measures from this point.
	 */
	public void setMoveDir(int dir) {
		_moveDir = dir;
		_count = 0;
	}

	public void touchesCancelled() {
		_landScroll = false;
	}


	public void release() {

		_downPos = null;


		_dragX = null;
		_dragY = null;
	}

}
