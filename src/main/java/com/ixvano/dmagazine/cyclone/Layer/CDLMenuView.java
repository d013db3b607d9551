/*
 * Runs the right-side slide-in menu, hosting a CDLMenuManager and a CDLMenuUpper that move
 * together. _xRate goes from 0 (hidden) to -1 (fully open) in 0.1 steps, one per moveX call.
 * getMoveX scales the manager's width by that rate, and setX passes the result to both children.
 * slideStart detects an edge swipe from the right that opens the menu. Once the menu is open,
 * onTouch sets _close, and with it the slide back, on a tap left of the menu or a rightward fling.
 * end resets the state after closing.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDODrumScroll;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public class CDLMenuView extends CDSLayer {
	private CDLMenuManager _manager;
	private float _xRate;	
	private boolean _close;
	private boolean _touchInside;	
	private float _slideOverY;
	private float _slideOverH;
	/**
	 * Recent touch positions, newest in slot 0; run shifts them while the manager's last touch
	 * type is 112, so slot 10 lags about ten frames behind.
	 */
	private float[] _dragX;
	private float[] _dragY;
	private float _downX;
	private float _downY;	
	private boolean _touchDown;
	private long _touchTime;

	private final static int MV_DRAG_KEEP_NUM = 11;
	private final static boolean MV_RIGHTMENU_SLIDE_PERMIT = true;
	/**
	 * Half a second, 500,000,000 ns.
	 */
	private final static long MV_RIGHTMENU_SECOND = (long)((float)TimeUnit.SECONDS.toNanos(1L) * 0.5f);
	
	public CDLMenuView(CDSAppDelegate pAppDelegate, GL10 gl) {
		super(pAppDelegate);
		CDLMenuManager child = new CDLMenuManager(_delegate, 6050, gl);
		addChild(child, "menuManager");
		_manager = child;
		setSlideOver();
		_xRate = 0.f;
		_close = false;
		_touchInside = false;
		_draw = false;
		_run = false;
		_dragX = new float[MV_DRAG_KEEP_NUM];
		_dragY = new float[MV_DRAG_KEEP_NUM];
		for (int i = 0; i < MV_DRAG_KEEP_NUM; i++) {
			_dragX[i] = 0.f;
			_dragY[i] = 0.f;
		}
		_downX = 0.f;
		_downY = 0.f;
		_touchDown = false;
		_touchTime = System.nanoTime();
		CDLMenuUpper upper = new CDLMenuUpper(_delegate, 6100);
		addChild(upper, "menuupper");
		upper.setX(0.f);
	}

	private void setSlideOver() {
		CDVAppMain appMain = (CDVAppMain)_delegate;
		CDODrumScroll drumScroll = appMain._drumScroll;
		_slideOverY = drumScroll.getCenterLabelY();
		_slideOverH = drumScroll.getHeightSizeMax() + appMain._layoutHelper.getGreenLine();
		return;
	}
	
	@Override
	public void run(GL10 gl) {
		if (_manager._beforeTouch == 112) {
			// shift the drag history by one slot
			for (int i = MV_DRAG_KEEP_NUM - 1; i > 0; i--) {
				_dragX[i] = _dragX[i - 1];
				_dragY[i] = _dragY[i - 1];
			}
		}
		return;
	}

	@Override
	public void onTouch(CDSTouch pTouch) {
		// Touches are tracked only while the menu is fully open and not closing.
		if (_close == false && _xRate == -1.f) {
			CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
			if (_touchDown == true) {
				if (_touchInside == true) {
					float x = pTouch._x - _downX;
					float y = pTouch._y - _downY;
					// Moving more than 20 scaled pixels from the press point turns a tap into a
					// drag.
					if ((float)Math.sqrt((x * x) + (y * y)) > 20.f * deviceInfo._screenScale) {
						_touchInside = false;
					}				
				}
				if (pTouch._type == 112) {
					_dragX[0] = pTouch._x;
					_dragY[0] = pTouch._y;
				} else {
					if (pTouch._type == 113) {
						boolean move = _touchInside;
						if (move == false) {
							// A fling closes the menu when the release lies at least 50 scaled
							// pixels right of the oldest history point and the horizontal distance
							// exceeds the vertical. For example, at scale 2 with dragX[10] 300, a
							// release at x 420 with y change 30 gives 120 ≥ 100 and 120 > 30, so
							// the menu closes.
							if (pTouch._x - _dragX[10] >= 50.f * deviceInfo._screenScale) {
								float y = pTouch._y - _dragY[10];
								if (pTouch._x - _dragX[10] > (y < 0.f ? y * -1.f : y)) {
									move = true;
								}
							}
						}
						if (move == true) {
							endMoveStart();
						}
						_touchDown = false;
					}
				}
			} else {
				if (pTouch._type == 111) {
					_touchDown = true;
					_downX = pTouch._x;
					_downY = pTouch._y;
					for (int i = 0; i < MV_DRAG_KEEP_NUM; i++) {
						_dragX[i] = pTouch._x;
						_dragY[i] = pTouch._y;
					}
					// True when the press starts left of the menu's left edge; screenWidth plus
					// the negative offset.
					_touchInside = pTouch._x < deviceInfo._screenWidth + getMoveX();
				}
			}
		}
		return;
	}

	@Override
	public void refresh(GL10 gl) {
		_touchDown = false;
		// Re-reads the drum scroll band that slideStart refuses to start a swipe in.
		setSlideOver();
	}
	
	public void start() {
		_touchDown = false;
		setDrawFlag(true);
		_run = true;
	}

	private void endMoveStart() {
		
		_close = true;
		CDLMenuButton menuButton = (CDLMenuButton)_delegate.find("menuButton");
		if (menuButton != null) {
			menuButton.resetTouch();
		}
		_manager.resetButtonTouch();
		return;
	}

	public void end() {
		_close = false;
		setDrawFlag(false);
		setRunFlag(false);
		_touchDown = false;
		_touchInside = false;
		_manager.end();
		return;
	}

	/**
	 * Returns false once the target rate is reached, so the caller can stop stepping. The clamps
	 * absorb float rounding in the 0.1 steps.
	 */
	public boolean moveX() {
		if (_close == false) {
			if (_xRate == -1.f) {
				return false;
			} else {
				_xRate -= 0.1f;
				if (_xRate < -1.f) {
					_xRate = -1.f;
				}
			}
		} else {
			if (_xRate == 0.f) {
				return false;
			} else {
				_xRate += 0.1f;
				if (_xRate > 0.f) {
					_xRate = 0.f;
				}
			}
		}
		setX();
		((CDVAppMain)_delegate)._runCheck.setDraw();
		return true;
	}

	void setX() {
		float moveX = getMoveX();
		_manager.moveX(moveX);
		((CDLMenuUpper)find("menuupper")).setX(moveX);
		return;
	}

	public boolean slideStart(CDSTouch pTouch) {
		if (MV_RIGHTMENU_SLIDE_PERMIT == true) {
			if (((CDVAppMain)_delegate)._runCheck.buttonTouchCheck() == true) {
				CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
				float x = deviceInfo._screenWidth - pTouch._x;
				float dip22 = 22.f * deviceInfo._screenScale;
				// A swipe starts only on a press within 22 scaled pixels of the right edge. It is
				// dropped if it lasts over half a second or lies in the drum scroll band. It
				// succeeds once the finger is 66 scaled pixels from the edge, which is 44 and 132
				// pixels at scale 2.
				if (_touchDown == false && pTouch._type == 111 && x <= dip22) {
					_touchDown = true;
					_touchInside = false;
					_touchTime = System.nanoTime();
				}
				if (_touchDown == true) {
					if (MV_RIGHTMENU_SECOND < System.nanoTime() - _touchTime) {
						_touchDown = false;
						return false;
					}
					if (pTouch._y >= _slideOverY && pTouch._y <= _slideOverY + _slideOverH) {
						_touchDown = false;
						return false;
					}
					if (pTouch._type != 111 && x >= dip22 * 3.f) {
						_downX = pTouch._x;
						_downY = pTouch._y;
						// Seeds the drag history at the trigger point so the first fling check
						// compares against it.
						for (int i = 0; i < MV_DRAG_KEEP_NUM; i++) {
							_dragX[i] = pTouch._x;
							_dragY[i] = pTouch._y;
						}
						_touchDown = false;
						return true;
					}
					if (pTouch._type == 113) {
						_touchDown = false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Jumps straight to the final position of the current direction, with no stepping, and returns
	 * the new offset.
	 */
	public float moveXOrientation() {
		if (_close == false) {
			_xRate = -1.f;
		} else {
			_xRate = 0.f;
		}
		setX();
		return getMoveX();
	}
	
	public float getMoveX() {
		// Floored to whole pixels; for example, width 600 at rate -0.35 gives -210.
		return (float)Math.floor(_manager.getWidth() * _xRate);
	}
	
	boolean isEnable() {
		return _manager.isEnable();
	}

	void buttonReset(GL10 gl) {
		_manager.buttonReset(gl);
	}

	public void touchesCancelled() {
		_touchDown = false;
		_manager.resetButtonTouch();
		return;
	}
	
	@Override
	public void release(GL10 gl) {
		_dragX = null;
		_dragY = null;
		_manager = null;
		super.release(gl);
		return;
	}

}
