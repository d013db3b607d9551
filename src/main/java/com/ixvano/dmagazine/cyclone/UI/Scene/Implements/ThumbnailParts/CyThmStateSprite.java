/*
 * Builds a state badge: a stretchable background with a text texture, plus, for type 5 only, a
 * circle with a second text sprite on its left. changeSprite must run before any other call, since
 * it creates _back and _text; later calls reuse these sprites by swapping textures. setSize fixes
 * the sprite sizes and setPosition reads them, so size must come before position. Type 0 draws
 * nothing.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;

public class CyThmStateSprite {
	private CyLandExpansionSprite _back = null;
	private CySprite _text = null;
	private CySprite _iconText = null;
	private CySprite _iconBack = null;
	/**
	 * Public; setAlpha reads it to pick the background colour, and draw skips the whole badge when
	 * it is 0.
	 */
	public byte _type = 0;
	
	public void changeSprite(CySceneStatus status,byte type,CyTexture tex){
		_type = type;
		boolean isStatePBack = (type == 5)?true:false;
		
		if(isStatePBack){
			if(_iconBack == null){
				_iconBack = new CySprite(status.getStateCircleTexture());
				_iconText = new CySprite(status.getStatePTexture());
			}else{
				_iconBack.changeTextureWithUV(status.getStateCircleTexture());
				_iconText.changeTextureWithUV(status.getStatePTexture());
			}
		}else{
			// Other types drop the circle sprites, so setSize, setPosition, setAlpha and draw take
			// their no-icon branches.
			_iconBack = null;
			_iconText = null;
		}
		
		if(_back == null){
			_back = new CyLandExpansionSprite(status.getStateBackTexture());
		}else{
			_back.changeTextureWithUV(status.getStateBackTexture());
		}
		_back.setLeftEndUV(status._stateBackRadius);
		
		if(_text == null){
			_text = new CySprite(tex);
		}else{
			_text.changeTextureWithUV(tex);
		}
	}
	
	public void setAlpha(float textRatio,byte a){
		_text.setAlphaBlendOne(a);
		
		if(_type == 3 || _type == 6 || _type == 7 ){
			// Background RGB is scaled by textRatio, so 0.5 turns 224 into 112. The byte cast
			// keeps the low 8 bits, so values from 128 to 255 pass as negative bytes with the same
			// bits.
			_back.setColor((byte)(224 * textRatio), (byte)(95 * textRatio), (byte)0, a);
		}else if(_type == 5 || _type == 10 || _type == 11) {	
			_back.setColor((byte)(0 * textRatio), (byte)(145 * textRatio), (byte)(93 * textRatio), a);
		}else if(_type == 9){
			byte rgb = (byte)(136 * textRatio);
			_back.setColor(rgb, rgb, rgb, a);
		}else if(_type == 8){
			byte rgb = (byte)(51 * textRatio);
			_back.setColor(rgb, rgb, rgb, a);
		}else{
			_back.setColor((byte)(204 * textRatio), (byte)0, (byte)(51 * textRatio), a);		
		}
		
		if(_iconBack != null){
			_iconBack.setAlphaBlendOne(a);
			_iconText.setAlphaBlendOne(a);
		}
	}
	
	public void draw(CyGraphicSystem d){
		if(_type != 0){
			_back.draw(d);
			d.draw(_text);
			if(_iconBack != null){
				d.draw(_iconBack);
				d.draw(_iconText);
			}
		}
	}
	
	public void resetVertex(){
		_text.resetVertex();
		_back.resetVertex();
		if(_iconBack != null){
			_iconBack.resetVertex();
			_iconText.resetVertex();
		}
	}
	
	public void setSize(CyThumbnailLineStatus status){
		final float stateTexChangeRadius = 0.63f;
		float textH = status._stateTextHeight;
		float textW = _text.getTexture().getWidthRate() * textH;
		float backH = status._stateBackHeight;
		
		_text.setSize(textW,textH);
		
		if(_iconBack == null){
			// Background width is the text width plus half the background height as padding: text
			// 40 and backH 20 give 50.
			_back.setSize( textW + backH * 0.5f , backH);
		}else{
			CyTexture iconStateTex = _iconText.getTexture();
			// The circle is 0.63 of the background height, and its text scales by the same factor
			// against the circle texture's height. With backH 20, the circle is 12.6 and the
			// background is textW + 15 + 12.6.
			float iconH = backH * stateTexChangeRadius;
			float iconTextRatio = iconH / (float)_iconBack.getTexture()._height;
			float iconTextH = iconStateTex._height * iconTextRatio;
			float iconTextW = iconStateTex.getWidthRate() * iconTextH;
			
			_back.setSize( textW + backH * 0.75f + iconH , backH);
			_iconBack.setSize(iconH, iconH);
			_iconText.setSize(iconTextW, iconTextH);
		}
	}
	
	public void setPosition(CyThumbnailLineStatus status,float x,float y){
		_back.setPosition(x, y);
		if(_iconBack == null){
			_text.setPosition(x + (_back._w - _text._w)*0.5f, y + status._stateTextY);
		}else{
			_iconBack.setPosition(x + status._stateBackHeight * 0.25f,_back._y + (_back._h - _iconBack._h)*0.5f);
			_iconText.setPosition(_iconBack._x + (_iconBack._w - _iconText._w)*0.5f , _iconBack._y + status.getSceneStatus()._statePTextFixY * status._heightRate);
			float w = _iconBack._w + status._stateBackHeight * 0.25f;
			// Text is centered in the width left over after the circle and its quarter-height
			// margin.
			_text.setPosition(x + w + (_back._w - w - _text._w)*0.5f, y + status._stateTextY);
		}
	}
}
