/*
 * Draws one scene-selection tab as a centred image sprite plus three flat primitives: a background
 * and a left and a right divider line. The layout helper's header scale picks the image set, and
 * its footer-line width sets the inset of the lines and background. Callers set the size with
 * setSize or setWidth, then position with setX and setY, then call setSpritePos so that sprite,
 * line and background sizes follow. setSelect and setAvailable restyle the background and lines,
 * and a touch release on an available, unselected tab reports the scene number to the app manager.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import javax.microedition.khronos.opengles.GL10;

public class CDLSceneButton extends CDLButton {
	
	/**
	 * Image shown while the tab is unavailable; the first two textures are held by the base
	 * button.
	 */
	private CDSTexture	_texture3;
	
	private CDSPrimitive _back = null;
	private CDSPrimitive _leftLine = null;
	private CDSPrimitive _rightLine = null;
	
	private boolean _available;
	/**
	 * Pattern number from the constructor; it picks the image set, the line colours and the value
	 * sent on touch.
	 */
	private int _sceneNum;
	
	// ボタン画像の幅（通常画像用）
	private static final int FUTBUTTON_DRAW_UV = 139;
	// ボタン画像の幅（高解像度画像用）
	private static final int FUTBUTTON_DRAW_UV_R = 209;
	
	public CDLSceneButton(CDSAppDelegate delegate, int id, GL10 gl, int type) {
		super(delegate, id);
		// パターンの保持
		_sceneNum = type;
		
		CDVAppMain app = (CDVAppMain)_delegate;
		// テクスチャの読み込み
		CDOTextureManager manager = ((CDVAppMain)_delegate)._textureManager;
		// Scales of 2.5 and up use the high-resolution image set; pattern 4 and any pattern above
		// 4 load their second image again as the third.
		if ( app._layoutHelper.getHeaderScale() >= 2.5f ) {
			if( _sceneNum == 0 ) {
				_texture1 = manager.createImage(gl, "btn_01_1_r");
				_texture2 = manager.createImage(gl, "btn_01_2_r");
				_texture3 = manager.createImage(gl, "btn_01_3_r");
	        } else if( _sceneNum == 1 ) {
				_texture1 = manager.createImage(gl, "btn_02_1_r");
				_texture2 = manager.createImage(gl, "btn_02_2_r");
				_texture3 = manager.createImage(gl, "btn_02_3_r");
	        } else if( _sceneNum == 2 ) {
				_texture1 = manager.createImage(gl, "btn_03_1_r");
				_texture2 = manager.createImage(gl, "btn_03_2_r");
				_texture3 = manager.createImage(gl, "btn_03_3_r");
	        } else if( _sceneNum == 3 ) {
				_texture1 = manager.createImage(gl, "btn_04_1_r");
				_texture2 = manager.createImage(gl, "btn_04_2_r");
				_texture3 = manager.createImage(gl, "btn_04_3_r");
	        } else if( _sceneNum == 4 ) {
				_texture1 = manager.createImage(gl, "btn_05_1_r");
				_texture2 = manager.createImage(gl, "btn_05_2_r");
				_texture3 = manager.createImage(gl, "btn_05_2_r");
	        } else {
				_texture1 = manager.createImage(gl, "btn_07_1_r");
				_texture2 = manager.createImage(gl, "btn_07_2_r");
				_texture3 = manager.createImage(gl, "btn_07_2_r");
	        }
			// The sprite starts on the first texture and its UV is cut to the image width.
			_sprite = new CDSSprite(_texture1);
			_sprite.setUV2(FUTBUTTON_DRAW_UV_R, 156);
		}
		else {
			if( _sceneNum == 0 ) {
				_texture1 = manager.createImage(gl, "btn_01_1");
				_texture2 = manager.createImage(gl, "btn_01_2");
				_texture3 = manager.createImage(gl, "btn_01_3");
	        } else if( _sceneNum == 1 ) {
				_texture1 = manager.createImage(gl, "btn_02_1");
				_texture2 = manager.createImage(gl, "btn_02_2");
				_texture3 = manager.createImage(gl, "btn_02_3");
	        } else if( _sceneNum == 2 ) {
				_texture1 = manager.createImage(gl, "btn_03_1");
				_texture2 = manager.createImage(gl, "btn_03_2");
				_texture3 = manager.createImage(gl, "btn_03_3");
	        } else if( _sceneNum == 3 ) {
				_texture1 = manager.createImage(gl, "btn_04_1");
				_texture2 = manager.createImage(gl, "btn_04_2");
				_texture3 = manager.createImage(gl, "btn_04_3");
	        } else if( _sceneNum == 4 ) {
				_texture1 = manager.createImage(gl, "btn_05_1");
				_texture2 = manager.createImage(gl, "btn_05_2");
				_texture3 = manager.createImage(gl, "btn_05_2");
	        } else {
				_texture1 = manager.createImage(gl, "btn_07_1");
				_texture2 = manager.createImage(gl, "btn_07_2");
				_texture3 = manager.createImage(gl, "btn_07_2");
	        }
			_sprite = new CDSSprite(_texture1);
			_sprite.setUV2(FUTBUTTON_DRAW_UV, 104);
		}
		
		// 背景Sprite(点形式)
		_back = new CDSPrimitive();
		
		// 線Sprite(点形式）
		_leftLine = new CDSPrimitive();
		_rightLine = new CDSPrimitive();
		
		// 当初はすべて選択可能
		_available = true;
	}
	
	/**
	 * Acts only when all four checks pass; a selected or unavailable tab ignores touches, and the
	 * app manager receives the pattern number.
	 */
	public void onTouch(CDSTouch touch) {
		// タッチが離された時
		if( (!_isSelect) && _available &&
				(((CDVAppMain)_delegate)._runCheck.sceneTouchCheck()) &&
				this.checkSelectUp(touch) ) {
			// 選択されたものは選択状態にする
			CDLAppManager manager = (CDLAppManager)_delegate.find("appManager");
			manager.sceneButtonTouch(_sceneNum);
		}
	}

	public void drawPrimitive() {
		// Skips drawing once the right edge is left of the screen.
		if ( _x + _w < 0 ) return;
		// 背景描画
		CDSPrimitiveCache cache = CDSDirector.getInstance()._primitiveCache;
		cache.add(_back);
		
		// 左右の線の描画
		if( !_isSelect ) {
			cache.add(_leftLine);
			cache.add(_rightLine);
		}
	}

	public void draw(GL10 gl) {
		if ( _x + _w < 0 ) return;
		CDSDirector.getInstance()._renderer.draw(gl, _sprite);
	}
	
	/**
	 * The right line ends flush with the right edge, and the sprite is centred horizontally within
	 * the width.
	 */
	public void setX(float x) {
		int tabLineSize = ((CDVAppMain)_delegate)._layoutHelper.getFooterLine();
		_x = x;
		_leftLine.setX(x);
		_rightLine.setX(_x + _w - tabLineSize);
		_sprite.setX(_x + (int)((_w - _sprite._w)*0.5f));
		
		// When unselected, the background is inset by one line width; when selected, it starts at
		// the tab's own left edge.
		if( !_isSelect ) {
			_back.setX(_x + tabLineSize);
		}
		else {
			_back.setX(_x);
		}
	}
	
	public void setY(float y) {
		_y = y;
		// タブ行の高さ
		float tabLine = ((CDVAppMain)_delegate)._layoutHelper.getFooterLine();
		int startY = (int)(_y + tabLine);
		_leftLine.setY(startY);
		_rightLine.setY(startY);
		_sprite.setY(startY + (int)((_h - tabLine - _sprite._h)*0.5f));
		
		if( !_isSelect ) {
			_back.setY(startY);
		}
		else {
			_back.setY(_y);
		}
	}

	public void setSize(float w, float h) {
		_w = w;
		_h = h;
	}
	
	public void setWidth(float w) {
		_w = w;
	}
	
	/**
	 * Needs _w and _h set beforehand; the line width is taken off each side to get the room for
	 * the sprite.
	 */
	public void setSpritePos() {
		CDOLayoutHelper layoutHelper = ((CDVAppMain)_delegate)._layoutHelper;
		int tabLineSize = layoutHelper.getFooterLine();
		int innerWidth = (int)(_w - tabLineSize - tabLineSize);
		_leftLine.setSize(tabLineSize, (int)(_h - tabLineSize));
		_rightLine.setSize(tabLineSize, (int)(_h - tabLineSize));
		
		// The divisor matches the image set, so a header scale of 3.0 gives a 209-wide sprite and
		// a scale of 2.0 gives a 139-wide one.
		if ( layoutHelper.getHeaderScale() >= 2.5f ) {
			float scale = (float)(layoutHelper.getHeaderScale() / 3.0f);
			_sprite.setSize(FUTBUTTON_DRAW_UV_R * scale, 156 * scale);
		} else {
			float scale = (float)(layoutHelper.getHeaderScale() / 2.0f);
			_sprite.setSize(FUTBUTTON_DRAW_UV * scale, 104 * scale);
		}
		
		// A sprite wider than the inner area is shrunk with its aspect ratio kept: inner width 116
		// on the normal set gives 116 x (int)(116*104/139) = 116 x 86, then it is re-centred
		// vertically.
		if ( innerWidth < _sprite._w ) {
			if ( layoutHelper.getHeaderScale() >= 2.5f ) {
				_sprite.setSize(innerWidth, (int)(innerWidth * (float)(156.0f/FUTBUTTON_DRAW_UV_R)));
			} else {
				_sprite.setSize(innerWidth, (int)(innerWidth * (float)(104.0f/FUTBUTTON_DRAW_UV)));
			}
			_sprite.setY(_y + tabLineSize + (int)(((int)(_h - tabLineSize) - _sprite._h)*0.5f));
		}
		
		// Spriteのサイズ変更（選択状態、非選択状態）
		if( _isSelect ) {
			_back.setWidth((int)_w);
		}
		else {
			_back.setWidth(_w - tabLineSize - tabLineSize);
		}
		
		this.setSideSize();
		this.setLineColor();
	}
	
	private void setLineColor() {
		// Patterns 0 and 5 get a left line that turns white when available and darker grey when
		// not, but only in portrait; every other line uses the fixed A0 grey.
		if( _sceneNum == 0 || _sceneNum == 5 ) {
			if ( CDSDirector.getInstance()._deviceInfo._landscape ) _leftLine.setRGB((byte)0xA0, (byte)0xA0, (byte)0xA0);
			else if (_available) _leftLine.setRGB((byte)0xFF, (byte)0xFF, (byte)0xFF);
			else _leftLine.setRGB((byte)0x99, (byte)0x99, (byte)0x99);
		}
		else {
			_leftLine.setRGB((byte)0xA0, (byte)0xA0, (byte)0xA0);
		}
		if( _sceneNum == 4 || _sceneNum == 5 ) {
			if ( CDSDirector.getInstance()._deviceInfo._landscape ) _rightLine.setRGB((byte)0xA0, (byte)0xA0, (byte)0xA0);
			else if (_available) _rightLine.setRGB((byte)0xFF, (byte)0xFF, (byte)0xFF);
			else _rightLine.setRGB((byte)0x99, (byte)0x99, (byte)0x99);
		}
		else {
			_rightLine.setRGB((byte)0xA0, (byte)0xA0, (byte)0xA0);
		}
	}
	
	private void setSideSize() {
		// Spriteのサイズ変更（選択状態、非選択状態）
		if( !_isSelect ) {
			_back.setHeight(_h - ((CDVAppMain)_delegate)._layoutHelper.getFooterLine());
		}
		else {
			_back.setHeight(_h);
		}
	}
	
	/**
	 * The base handler runs, and the background is restyled, only on a real change; the press flag
	 * is cleared every time.
	 */
	public void setSelect(boolean is) {
		boolean isCurrent = _isSelect;
		if( isCurrent != is ) {
			super.setSelect(is);
			
			_isSelect = is;
			this.setBack();
		}
		_isPassDown = false;
	}
	
	private void setBack() {
		// 背景描画
		int tabLineSize = ((CDVAppMain)_delegate)._layoutHelper.getFooterLine();
		
		// An unavailable tab gets a grey, inset background whatever its selection state.
		if( !_available ) {
			// 選択不可能
			_back.setRGB((byte)0x99, (byte)0x99, (byte)0x99);
			_back.setRect(_x + tabLineSize, _y + tabLineSize,
					_w - tabLineSize - tabLineSize, _h - tabLineSize);
		}
		else {
			// A selected tab's background fills the whole rectangle in the helper's green.
			if( _isSelect ) {
				// 選択中は緑色の背景
				((CDVAppMain)_delegate)._layoutHelper.setGreenColor(_back);
				_back.setRect(_x, _y, (int)_w, _h);
			}
			else {
				_back.setRGB((byte)0xFF, (byte)0xFF, (byte)0xFF);
				_back.setRect(_x + tabLineSize, _y + tabLineSize,
						_w - tabLineSize - tabLineSize, _h - tabLineSize);
			}
		}
		
		// Spriteのサイズ変更（選択状態、非選択状態）
		this.setSideSize();
	}
	
	/**
	 * Package-private; it does nothing when the value is unchanged.
	 */
	void setAvailable(boolean is) {
		boolean isCurrent = _available;
		if( isCurrent != is ) {
			_available = is;
			_isPassDown = false;
			
			// Disabling clears the selection without calling setSelect, swaps the sprite to the
			// third image and greys the background.
			if( !_available ) {
				// 選択状態も解除
				_isSelect = false;
				// 選択不可能の際は選択されているものも非選択へ
				_sprite.resetTexture(_texture3);
				this.setBack();
			}
			else {
				// 選択可能なので選択されているものも再度選択状態へ
				_isSelect = !_isSelect;
				this.setSelect(!_isSelect);
			}
			// Line colours depend on availability, so they are recomputed after either branch.
			this.setLineColor();
		}
	}
	
	/**
	 * Each primitive moves on to its next vertex before the base button refreshes.
	 */
	public void refresh(GL10 gl) {
		_run = true;
		_isPassDown = false;
		_back.setNextVertex();
		_leftLine.setNextVertex();
		_rightLine.setNextVertex();

		super.refresh(gl);
	}
	
	/**
	 * The third texture is released by name through the texture manager, the primitives are freed
	 * and nulled, and the base class releases the rest.
	 */
	public void	release(GL10 gl) {
		if ( _texture3 != null ) {
			CDOTextureManager manager = ((CDVAppMain)_delegate)._textureManager;
			manager.releaseImage(gl, _texture3._name);
			_texture3 = null;
		}
		if ( _back != null ) {
			_back.release();
			_back = null;
		}
		if ( _leftLine != null ) {
			_leftLine.release();
			_leftLine = null;
		}
		if ( _rightLine != null ) {
			_rightLine.release();
			_rightLine = null;
		}
		super.release(gl);
	}
}
