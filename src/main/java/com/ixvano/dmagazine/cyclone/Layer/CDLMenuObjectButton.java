/*
 * Draws one row of the slide-in menu with OpenGL, opening the side menu for its item when a press
 * on it completes. The row has two sprites, one per texture, and a grey backdrop that exists only
 * while the item is disabled. A tinted overlay sits on top, and its alpha rises on selection and
 * fades back through repeated resetFrontColor calls. setMenuItem has to come before setTexture,
 * because setTexture reads the item's enable flag. setSize has to come before setY, because setY
 * centres both sprites within _h.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSRenderer;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;

import javax.microedition.khronos.opengles.GL10;

public class CDLMenuObjectButton extends CDLButton {
	private CDSPrimitive _frontSprite = new CDSPrimitive();
	private CDSPrimitive _backSprite = null;
	private CDSSprite _sprite2;
	private TopViewRelation.MenuItem _menuItem;
	private float _alpha;
	
	CDLMenuObjectButton(CDSAppDelegate pAppDelegate, int pId) {
		super(pAppDelegate, pId);
		// The overlay starts with a zero fourth colour byte, so draw skips it until setSelect
		// raises the alpha.
		_frontSprite.setColor((byte)0x80, (byte)0x80, (byte)0xff, (byte)0x00);
		_menuItem = null;
		_alpha = 0.f;
	}
	
	void setMenuItem(TopViewRelation.MenuItem pItem) {
		_menuItem = null;
		_menuItem = pItem;
		return;
	}

	public void setTexture(GL10 gl, CDSTexture pTexA, CDSTexture pTexB) {
		releaseTexture(gl);
		_texture1 = pTexA;
		_texture2 = pTexB;
		_sprite = new CDSSprite(_texture1);
		_sprite2 = new CDSSprite(_texture2);		
		// A disabled item gets a grey backdrop, created once and reused. An enabled item has any
		// earlier backdrop released, so redoing the textures after the flag changes keeps the row
		// consistent.
		if (_menuItem.mEnable == false) {
			if (_backSprite == null) {
				_backSprite = new CDSPrimitive();
				_backSprite.setRGB((byte)0x5f, (byte)0x5f, (byte)0x5f);
			}
		} else {
			if (_backSprite != null) {
				_backSprite.release();
				_backSprite = null;
			}
		}
	}
	
	@Override
	public void onTouch(CDSTouch pTouch) {
		// A type-113 touch completes the press only when _isPassDown is set and the point lies
		// inside the bounds. Either way the press state is cleared afterwards.
		if (pTouch._type == 113 && _isPassDown == true) {
			if (checkCollision(pTouch._x, pTouch._y) == true) {
				CDVAppMain appMain = (CDVAppMain) _delegate;
				appMain._runCheck.setCyclone(false);
				TopViewRelation.openSideMenu(_menuItem.mId, appMain._activity);
			}
			resetTouch();
		} else {
			// Every type except 111 and a completing 113 cancels an active press once the touch
			// leaves the bounds.
			if (pTouch._type != 111) {
				if (_isSelect == true || _isPassDown == true) {				
					if (checkCollision(pTouch._x, pTouch._y) == false) {
						resetTouch();
					}
				}
			}
		}
	}

	public boolean resetFrontColor() {
		// Fades the overlay only after deselection and returns true while it is still fading, so
		// the caller knows to call again. From the selection alpha of 128 it takes 34 calls of
		// 3.825 each to reach 0.
		if (_isSelect == false && _alpha > 0.f) {
			_alpha -= 3.825f;
			if (_alpha < 0.f) {
				_alpha = 0.f;
			}
			// The float-to-byte cast wraps values above 127 to negative bytes but keeps their bit
			// pattern, so 128 is stored as 0x80.
			_frontSprite.setAlpha((byte)_alpha);
			return true;
		}
		return false;
	}

	@Override
	public void draw(GL10 gl) {
		CDSDirector director = CDSDirector.getInstance();
		CDSRenderer renderer = director._renderer;
		CDSPrimitiveCache primitiveCache = director._primitiveCache;
		// The backdrop is flushed at once so it ends up underneath the sprites. The overlay is
		// only queued and is drawn whenever the cache is next drawn.
		if (_backSprite != null) {
			primitiveCache.add(_backSprite);
			primitiveCache.draw(gl);
		}
		renderer.draw(gl, _sprite);
		renderer.draw(gl, _sprite2);
		if (_frontSprite._color[3] != 0) {
			primitiveCache.add(_frontSprite);
		}
	}

	@Override
	public void refresh(GL10 gl) {
		_frontSprite.setNextVertex();
		_sprite2.setNextVertex();
		if (_backSprite != null) {
			_backSprite.setNextVertex();
		}
		super.refresh(gl);
	}

	/**
	 * The row, overlay and backdrop share pX, while each sprite gets its own x (pX2, pX3).
	 */
	public void setX(float pX, float pX2, float pX3) {
		_x = pX;
		_sprite.setX(pX2);
		_frontSprite.setX(pX);
		if (_backSprite != null) {
			_backSprite.setX(pX);
		}
		_sprite2.setX(pX3);
	}
	
	@Override
	public void setY(float pY) {
		_y = pY;
		_frontSprite.setY(_y);
		if (_backSprite != null) {
			_backSprite.setY(_y);
		}
		float h1 = _sprite._h;
		// Centres the sprite vertically, then lifts it by 5% of its height. For example, _h 100
		// and h1 40 give _y + 30 - 2 = _y + 28.
		_sprite.setY(_y + (_h - h1) * 0.5f - h1 * 0.05f);
		float h2 = _sprite2._h;
		_sprite2.setY(_y + (_h - h2) * 0.5f - h2 * 0.05f);
		return;
	}

	@Override
	public void setSize(float pW, float pH) {
		_w = pW;
		_h = pH;
		_frontSprite.setSize(pW, pH);
		if (_backSprite != null) {
			_backSprite.setSize(pW, pH);
		}
	}

	/**
	 * Clears the overlay at once, with no fade.
	 */
	public void end() {
		_frontSprite.setAlpha((byte)0);
		_alpha = 0.f;
		resetTouch();
	}
	
	@Override
	public void setSelect(boolean pFlag) {
		if (pFlag == true) {
			_isSelect = true;
			// 256 / 3 * 1.5 is exactly 128, about half opacity.
			_alpha = 256.f / 3 * 1.5f;
			_frontSprite.setAlpha((byte)_alpha);
		} else {
			// Deselecting leaves the alpha as it is, and resetFrontColor fades it out afterwards.
			_isPassDown = false;
			_isSelect = false;
		}
		return;
	}

	@Override
	public void resetTouch() {
		_isPassDown = false;
		_isSelect = false;
		return;
	}

	@Override
	public void releaseTexture(GL10 gl) {
		CDOTextureManager textureManager = ((CDVAppMain)_delegate)._textureManager;
		// Only _texture1 is returned to the texture manager here, and the _texture2 reference is
		// simply cleared.
		textureManager.releaseString(gl, _texture1);
		_texture1 = null;
		_texture2 = null;
		if (_sprite != null) {
			_sprite.release();
			_sprite = null;
		}
		if (_sprite2 != null) {
			_sprite2.release();
			_sprite2 = null;
		}
	}

	public String getTitle() {
		return _menuItem.mTitle;
	}

	public boolean getEnable() {
		return _menuItem.mEnable;
	}

	@Override
	public void release(GL10 gl) {
		releaseTexture(gl);
		if (_frontSprite != null) {
			_frontSprite.release();
			_frontSprite = null;
		}
		if (_backSprite != null) {
			_backSprite.release();
			_backSprite = null;
		}
		_menuItem = null;
		super.release(gl);
		return;
	}

}
