/*
 * Renders an integer as a row of glyph sprites, one per digit, comma, minus or hyphen, each drawn
 * from a text texture made by the shared loader, plus a separate "P" suffix sprite. setNumberInt
 * picks a display type from two sentinel values or the sign, and setMultipleInt must then be
 * called to rebuild the sprites for that type. Glyphs are stored lowest digit first, so the caller
 * places each one with setX by index and setY for the row before draw. Every texture made for the
 * glyphs is tracked in a parallel list so that releaseText and release can hand it back to the
 * loader.
 */
package com.ixvano.dmagazine.cyclone.UI.Header.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;

public class CydPointNumber {
	
	public final static byte	CYDPOINT_TYPE_CUSTOM_HYPHEN		= 0;
	public final static byte	CYDPOINT_TYPE_POSITIVE			= 1;
	public final static byte	CYDPOINT_TYPE_NEGATIVE			= 2;
	public final static byte	CYDPOINT_TYPE_CUSTOM_WORD		= 3;
	
	/**
	 * Sentinel numbers passed to setNumberInt to select the hyphen or word type instead of a
	 * numeric display.
	 */
	public final static int		CYDPOINT_CUSTOMNUMBER_HYPHE	= 10000000;
	public final static int		CYDPOINT_CUSTOMNUMBER_WORD	= 11000000;

	
	private CyTextureLoaderForApplication	_loader;
	private ArrayList<CySprite>				_spriteList;
	/**
	 * Parallel to _spriteList, index for index, so isComma can read a glyph's key and releaseText
	 * can free each texture.
	 */
	private ArrayList<CyTexture>			_textureList;
	private CySprite						_pSprite;
	
	private int		_createWidth;
	private int		_numberInt;
	private byte	_type;
	private float mScale;
	private boolean mIsSimple;
	
	public CydPointNumber(CyNodeContext pContext, 
			float scale, boolean isSimple) {
		mScale = scale;
		mIsSimple = isSimple;
		_type = CYDPOINT_TYPE_CUSTOM_WORD;
		_numberInt = 0;
		
		_createWidth = (int)pContext.mDeviceInfo._landscapeWidth;
		
		_loader = pContext.mTextureLoader;
		_spriteList = new ArrayList<CySprite>();
		_textureList = new ArrayList<CyTexture>();
		
		// Starts on the blank texture so that changePTexture always has a previous texture to
		// release before swapping.
		_pSprite = new CySprite(_loader.getBlankTexture());
	}
	
	public void setScale(float scale) {
		mScale = scale;
	}

	/**
	 * Replaces the suffix texture: word type gets the blank texture, which draw never shows,
	 * negative type gets a tinted "P", and other types get a default "P".
	 */
	private void changePTexture(CyTextStatusParameter param) {
		float pSize = getPSize();
		CyTexture pTexture = null;
		
		if (_type == CYDPOINT_TYPE_CUSTOM_WORD) {
			pTexture = _loader.getBlankTexture();
			
		} else if (_type == CYDPOINT_TYPE_NEGATIVE) {
			pTexture = _loader.loadTextureFromText("P", 
					new CyTextStatus(pSize, param, (byte)0x99, (byte)0x66, (byte)0x66, (byte)0xff, (byte)0, (byte)0, (byte)0, (byte)0), _createWidth);
			
		} else {
			pTexture = _loader.loadTextureFromText("P", new CyTextStatus(pSize, param), _createWidth);
		}
		
		// The old texture is released before the swap so each rebuild does not leave the previous
		// suffix texture allocated.
		_loader.releaseTexture(_pSprite.getTexture());
		_pSprite.changeTextureWithUV(pTexture);
		_pSprite.setSize(pTexture._width, pTexture._height);
	}
	
	public void draw(CyGraphicSystem graph) {
		// Negative numbers and the simple style use the one blend mode, matching how setAlpha
		// colours those sprites.
		if (_type == CYDPOINT_TYPE_NEGATIVE || mIsSimple) {
			graph.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		}
		else {
			graph.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);
		}

		int size = _spriteList.size();
		for (int i=0; i<size; i++) {
			graph.draw(_spriteList.get(i));
		}
		
		if (_type != CYDPOINT_TYPE_CUSTOM_WORD) {
			graph.draw(_pSprite);
		}
	}
	
	public void resetVertex() {
		int size = _spriteList.size();
		for (int i=0; i<size; i++) {
			_spriteList.get(i).resetVertex();
		}
		
		_pSprite.resetVertex();
	}
	
	/**
	 * Appends one glyph sprite and its texture to the end of the row, so call order decides index
	 * order.
	 */
	public void set(String str, CyTextStatus param) {
		CyTexture texture = _loader.loadTextureFromText(str, param, _createWidth);
		CySprite sprite = new CySprite(texture);
		sprite.setRGB((byte)52, (byte)61, (byte)67);
		_spriteList.add(sprite);
		_textureList.add(texture);
	}
	
	public void setMultipleInt(CyTextStatusParameter param) {
		Object str[] = new Object[1];
		int n3 = 1000;
		
		releaseText();
		
		if (_type == CYDPOINT_TYPE_CUSTOM_HYPHEN) {
			CyTextStatus status = new CyTextStatus(getNumberSize(), param);
			// Simple style shows six hyphens and the other style three.
			if (mIsSimple) {
				set("-", status);
				set("-", status);
				set("-", status);
				set("-", status);
				set("-", status);
				set("-", status);
			} else {
				set("-", status);
				set("-", status);
				set("-", status);
			}
			
			changePTexture(param);
			return;
		} else if (_type == CYDPOINT_TYPE_NEGATIVE) {
			setMultipleMinusInt(param);
			return;
		}
		
		CyTextStatus status = new CyTextStatus(getNumberSize(), param);
		
		// digits are added from the lowest one upwards, with a comma every three digits
		int n2 = 1;
		// With _numberInt 12345 the row becomes 5, 4, 3, ",", 2, 1; the break test runs before the
		// comma test, so no comma follows the top digit. A value of 0 yields the single glyph "0".
		while (true) {
			int n4 = n2*10;
			// Picks out the digit at place n2; the one-element Object array is passed straight to
			// String.format as its argument list.
			str[0] = (_numberInt%n4)/n2;
			set(String.format("%d", str), status);
			if (n4 > _numberInt) {
				break;
			}
			
			// n3 steps 1000, 1000000 and so on, so a comma lands after every third digit from the
			// right.
			if (n3 == n4) {
				set(",", status);
				n3 *= 1000;
			}
			
			n2 = n4;
		}
		
		changePTexture(param);
	}
	
	private void setMultipleMinusInt(CyTextStatusParameter param) {
		Object str[] = new Object[1];
		// Negating lets the same digit loop as setMultipleInt work on a positive value.
		int num = -_numberInt;
		int n2 = 1;
		int n3 = 1000;
		
		CyTextStatus status = new CyTextStatus(getNumberSize(), param, (byte)0xc0, (byte)0, (byte)0, (byte)255, (byte)0, (byte)0, (byte)0, (byte)0);
		
		
		while (true) {
			int n4 = n2*10;
			str[0] = (num%n4)/n2;
			CyTexture texture = _loader.loadTextureFromText(String.format("%d", str), status, _createWidth);
			// Sprites are made here without the RGB tint that set applies, leaving the status
			// colour as the visible one.
			_spriteList.add(new CySprite(texture));
			_textureList.add(texture);
			if (n4 > num) {
				break;
			}
			if (n3 == n4) {
				texture = _loader.loadTextureFromText(",", status, _createWidth);
				_spriteList.add(new CySprite(texture));
				_textureList.add(texture);
				n3 *= 1000;
			}
			n2 = n4;
		}
		
		// The minus sign is added last, so it has the highest index, after the most significant
		// digit.
		CyTexture texture = _loader.loadTextureFromText("-", status, _createWidth);
		_spriteList.add(new CySprite(texture));
		_textureList.add(texture);
		
		changePTexture(param);
	}
	
	public void setX(int idx, float x) {
		// Indexes past the end of the row are ignored.
		if (_spriteList.size() > idx) {
			_spriteList.get(idx).setX(x);
		}
	}
	
	public void setY(float y) {
		int size = _spriteList.size();
		for (int i=0; i<size; i++) {
			_spriteList.get(i).setY(y);
		}
	}
	
	public void setAlpha(byte alpha) {
		int size = _spriteList.size();
		
		// The suffix sprite gets the same colouring rule through setPColorWithAlpha at the end.
		if (_type == CYDPOINT_TYPE_NEGATIVE) {
			for (int i=0; i<size; i++) {
				_spriteList.get(i).setAlphaBlendOne(alpha);
			}
			
		} else {
			if(mIsSimple) {
				for (int i=0; i<size; i++) {
					_spriteList.get(i).setColorOne((byte)0x34, (byte)0x3d, (byte)0x43, alpha);
				}
			} else {
				for (int i=0; i<size; i++) {
					_spriteList.get(i).setAlpha(alpha);
				}
			}
		}
		
		setPColorWithAlpha(alpha);
	}
	
	public void setPColorWithAlpha(byte alpha) {
		if (_type == CYDPOINT_TYPE_NEGATIVE) {
			_pSprite.setAlphaBlendOne(alpha);
		} else {
			if(mIsSimple) {
				_pSprite.setColorOne((byte)0x34, (byte)0x3d, (byte)0x43, alpha);
			} else {
				_pSprite.setColor((byte)0x99, (byte)0x99, (byte)0x99, alpha);
			}
		}
	}
	
	public float getY() {
		if (_spriteList.size() > 0) {
			return _spriteList.get(0)._y;
		}
		return 0;
	}
	
	public float getWidth() {
		int size = _spriteList.size();
		
		if (size > 0) {
			// Span from the left edge of the first sprite to the right edge of the last sprite, so
			// it relies on the positions already set with setX.
			return _spriteList.get(size-1)._x+_spriteList.get(size-1)._w-_spriteList.get(0)._x;
		}
		
		return 0;
	}
	
	public float getWidth(int index) {
		if (_spriteList.size() > index) {
			return _spriteList.get(index)._w;
		}
		return 0;
	}
	
	public CySprite getSprite(int index) {
		if (_spriteList.size() > index) {
			return _spriteList.get(index);
		}
		return null;
	}
	
	public int getStringCount() {
		return _spriteList.size();
	}
	
	public boolean isComma(int index) {
		if (_textureList.size() > index) {
			// A glyph is a comma when the key of its texture equals ",".
			return ",".equals(_textureList.get(index).getKey());
		}
		return false;
	}
	
	public void setNumberInt(int num) {
		_numberInt = num;
		
		// Checked before the sign so that the sentinel values never reach the positive branch.
		if(num == this.CYDPOINT_CUSTOMNUMBER_WORD) {
			_type = this.CYDPOINT_TYPE_CUSTOM_WORD;
		} else if(num == this.CYDPOINT_CUSTOMNUMBER_HYPHE) {
			_type = this.CYDPOINT_TYPE_CUSTOM_HYPHEN;
		} else if (num < 0) {
			_type = CYDPOINT_TYPE_NEGATIVE;
		} else {
			_type = CYDPOINT_TYPE_POSITIVE;
		}
	}
	
	public int getNumberInt() {
		return _numberInt;
	}
	
	public byte getType() {
		return _type;
	}
	
	public CySprite getPSprite() {
		return _pSprite;
	}
	
	public float getNumberSize() {
		if(mIsSimple) {
			return 13.5f*mScale;
		}
		return 12.0f*mScale;
	}
	
	public float getPSize() {
		if (mIsSimple) {
			// In the simple style the suffix is 0.812 of the digit size, so scale 1 gives about
			// 10.96 against 13.5.
			return getNumberSize()*0.812f;
		} else {
			return mScale*10.0f;
		}
	}
	
	public float getWordSize() {
		if(mIsSimple) {
			return 13.0f*mScale;
		}
		return getNumberSize();
	}
	
	public void releaseText() {
		// Sprites are dropped first, then each texture is released, leaving both lists empty and
		// ready for the next rebuild.
		_spriteList.clear();
		int size = _textureList.size();
		for (int i=0; i<size; i++) {
			_loader.releaseTexture(_textureList.get(i));
		}
		_textureList.clear();
	}
	
	public void release() {
		releaseText();
		
		// The lists are nulled here, so any later call that reads them throws; release must be the
		// final call on this object.
		_spriteList = null;
		_textureList = null;
		_loader.releaseTexture(_pSprite.getTexture());
	}
}
