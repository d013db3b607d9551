/*
 * Runs a header refresh button with three images: normal, pressed and refresh mode. In normal
 * mode, a tap posts TopViewRelation.clickUpdateButton to a background HandlerThread and selects
 * the button. In refresh mode, a tap asks the scene manager to refreshView and leaves refresh
 * mode. Either tap then requests the info dictionary. run keeps trying to deselect, and setSelect
 * allows that only after CDL_REFRESH_SECOND nanoseconds have passed since the tap.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;

import javax.microedition.khronos.opengles.GL10;

public class CDLRefreshButton extends CDLButton {
	private boolean _refreshMode;
	private long _touchTime;
	private CDSTexture _texture3;
	private HandlerThread _thread;
	private Handler _handler;
	private int _handlerCount;
	
	public CDLRefreshButton(CDSAppDelegate pAppDelegate, int pId, GL10 gl) {
		super(pAppDelegate, pId);		
		CDOTextureManager textureManager = ((CDVAppMain)_delegate)._textureManager;
		// A header scale of 2.5 or more picks the "_r" images with the larger 96 by 126 UV size,
		// otherwise 64 by 84.
		if (((CDVAppMain)_delegate)._layoutHelper.getHeaderScale() >= 2.5f) {
			_texture1 = textureManager.createImage(gl, "btn_14_1_r");
			_texture2 = textureManager.createImage(gl, "btn_14_2_r");
			_texture3 = textureManager.createImage(gl, "btn_14_3_r");
			_sprite = new CDSSprite(_texture1);
			_sprite.setUV2(96.f, 126.f);
		} else {
			_texture1 = textureManager.createImage(gl, "btn_14_1");
			_texture2 = textureManager.createImage(gl, "btn_14_2");
			_texture3 = textureManager.createImage(gl, "btn_14_3");
			_sprite = new CDSSprite(_texture1);
			_sprite.setUV2(64.f, 84.f);
		}
		_refreshMode = false;
		_touchTime = System.nanoTime();
		_thread = null;
		_handler = null;
		_handlerCount = 0;
	}

	@Override
	public void run(GL10 gl) {
		// Deselection is refused until the delay has passed. While the button stays selected,
		// setUpdate keeps run being called, and once it clears, setDraw asks for a redraw.
		if (_isSelect) {
			setSelect(false);
			if (_isSelect == false) {
				((CDVAppMain)_delegate)._runCheck.setDraw();
			} else {
				((CDVAppMain)_delegate)._runCheck.setUpdate();
			}
		}
	}
	
	@Override
	public void onTouch(CDSTouch pTouch) {
		// Taps are ignored while the button is still selected, which limits taps to one per delay
		// period.
		if (_isSelect == true) return;
		if (((CDVAppMain)_delegate)._runCheck.buttonTouchCheck() == false) return;
		if (checkSelectUp(pTouch) == true) {
			_touchTime = System.nanoTime();
			final CDVAppMain appMain = (CDVAppMain)_delegate;
			CDLAppManager manager = (CDLAppManager)appMain.find("appManager");
			_isPassDown = false;
			if (_refreshMode == false) {
				final FragmentActivity activity = appMain._activity; 
				// The counter and thread are guarded by the same lock that the posted task takes.
				// The thread starts when the count goes from 0 to 1 and quits when the tasks bring
				// it back to 0. For example, two quick taps share one thread, which quits after
				// both have run.
				synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
				if (_handlerCount == 0) {
					_thread = new HandlerThread("cycContentLoop"); 
					_thread.start();
					_handler = new Handler(_thread.getLooper());
				}
				_handlerCount++;
				_handler.post(new Runnable() {
					@Override
					public void run() {
						TopViewRelation.clickUpdateButton(activity);
						synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
							_handlerCount--;
							if (_handlerCount == 0) {
								if (_handler != null) {
									_thread.quit();
									_handler = null;
									_thread = null;
								}
							}
						}
					}
				});
				}
				setSelect(true);
			} else {
				((CDLSceneManager)manager.find("sceneManager")).refreshView();
				setSelect(false);
				setRefresh(false);
			}
			manager.requestInfoDict();
		}
	} 
	
	public void setRefresh(boolean pFlag) {
		_refreshMode = pFlag;
		_isSelect = false;
		CDLAppManager manager = (CDLAppManager)_delegate.find("appManager");
		// While the menu is running the image is left as it is, and only the mode flag changes.
		if (manager.checkMenuRun() == false) {
			if (pFlag == true) {
				_sprite.resetTexture(_texture3);
			} else {
				_sprite.resetTexture(_texture1);
			}
		}
	}
	
	protected void resetSelect() {
		// Refresh mode outranks selection when choosing the image.
		if (_refreshMode == true) {
			_sprite.resetTexture(_texture3);
		} else {
			if (_isSelect == true) {
				_sprite.resetTexture(_texture2);
			} else {
				_sprite.resetTexture(_texture1);
			}
		}
		return;
	}
	
	@Override
	public void setSelect(boolean pFlag) {
		if (pFlag == true) {
			super.setSelect(true);
		} else {
			if (CDOAppConfig.CDL_REFRESH_SECOND <= System.nanoTime() - _touchTime) {
				super.setSelect(false);
			}
		}
	}

	@Override
	public void release(GL10 gl) {
		// The background thread is stopped here only when _texture3 is still held.
		if (_texture3 != null) {
			CDOTextureManager textureManager = ((CDVAppMain)_delegate)._textureManager;
			textureManager.releaseImage(gl, _texture3._name);
			_texture3 = null;
			if (_handler != null) {
				_thread.quit();
				_handler = null;
				_thread = null;
			}
		}
		super.release(gl);
		return;
	}
	
}
