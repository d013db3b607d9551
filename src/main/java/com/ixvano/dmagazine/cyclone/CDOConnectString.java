/*
 * Draws a line of text as a row of sprites, each backed by a string texture from
 * CDOTextureManager. Sprites and textures sit in two parallel lists. The set methods only append.
 * The number builders add digits from least significant first, with a comma after every three, so
 * sprite 0 is the ones digit. setY, alpha changes and draw act on every sprite, while setX places
 * one sprite by index. removeString frees both lists and leaves the object reusable; release also
 * nulls them, so no other call may follow it.
 */
package com.ixvano.dmagazine.cyclone;

import android.graphics.Color;
import android.graphics.Typeface;

import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSRenderer;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CDOConnectString {
	private ArrayList<CDSSprite> _spriteList = new ArrayList<>();
	private ArrayList<CDSTexture> _textureList = new ArrayList<>();

	public void draw(GL10 gl){
		CDSRenderer renderer = CDSDirector.getInstance()._renderer;
		int num = _spriteList.size();
		for(int i = 0; i < num; ++i){
			renderer.draw(gl, _spriteList.get(i));
		}
	}

	public void setNextVertex(){
		int num = _spriteList.size();
		for(int i = 0; i < num; ++i){
			_spriteList.get(i).setNextVertex();
		}
	}

	public void set(GL10 gl, CDOTextureManager texMane, String string, Typeface typeface, float size){
		CDSTexture texture = texMane.createString(gl, string, size, typeface,
				(int)(CDSDirector.getInstance()._deviceInfo._landscapeWidth));
		CDSSprite sprite = new CDSSprite(texture);
		// Plain strings are drawn in black. The minus builder passes its own red instead.
		sprite.setBlack();
		_spriteList.add(sprite);
		_textureList.add(texture);
	}

	public void setMultipleInt(GL10 gl, CDOTextureManager texMane, int value, Typeface typeface, float size){
		int nextValue = 1;
		int beforeCheck = 1000;
		while(true){
			set(gl, texMane, String.format("%d", (value%(nextValue*10)/nextValue)), typeface, size);
			// Stops once the next place value exceeds the number. For 12345 the sprites come out
			// as 5, 4, 3, ",", 2, 1, and for 0 a single 0.
			if((nextValue*10)>value) break;
			else if(beforeCheck == (nextValue*10)){
				set(gl, texMane, ",", typeface, size);
				// Moves the comma check to the next group of three, so commas come after the
				// thousands and then the millions.
				beforeCheck *= 1000;
			}
			nextValue *= 10;
		}
	}

	public void setMultipleMinusInt(GL10 gl, CDOTextureManager texMane, int value, Typeface typeface, float size){
		CDSSprite sprite;
		CDSTexture texture;
		// Each digit, comma and sign in this number is drawn in red, ARGB 255, 192, 0, 0.
		int color = Color.argb(255, 192, 0, 0);
		int nextValue = 1;
		int beforeCheck = 1000;
		while(true){
			// Same digit and comma order as setMultipleInt, but each texture is made directly so
			// the red color can be passed.
			texture = texMane.createString(gl, String.format("%d", (value%(nextValue*10)/nextValue)),
					size, typeface, (int)(CDSDirector.getInstance()._deviceInfo._landscapeWidth), color, 0);
			sprite  = new CDSSprite(texture);
			_spriteList.add(sprite); _textureList.add(texture);
			if((nextValue*10)>value) break;
			else if(beforeCheck == (nextValue*10)){
				texture = texMane.createString(gl, ",",
						size, typeface, (int)(CDSDirector.getInstance()._deviceInfo._landscapeWidth), color, 0);
				sprite  = new CDSSprite(texture);
				_spriteList.add(sprite); _textureList.add(texture);
				beforeCheck *= 1000;
			}
			nextValue *= 10;
		}
		// The minus sign is appended after the most significant digit, so it is the last sprite.
		texture = texMane.createString(gl, "-",
				size, typeface, (int)(CDSDirector.getInstance()._deviceInfo._landscapeWidth), color, 0);
		sprite  = new CDSSprite(texture);
		_spriteList.add(sprite); _textureList.add(texture);
	}

	public void setX(int index, float value){
		// An index past the end is ignored, not reported as an error.
		if(index < _spriteList.size()){
			_spriteList.get(index).setX(value);
		}
	}

	public void setY(float value){
		int num = _spriteList.size();
		for(int i = 0; i < num; ++i){
			_spriteList.get(i).setY(value);
		}
	}

	public void setAlpha(byte value){
		int num = _spriteList.size();
		for(int i = 0; i < num; ++i){
			_spriteList.get(i).setAlpha(value);
		}
	}

	public void setAlphaBlendOne(byte value){
		int num = _spriteList.size();
		for(int i = 0; i < num; ++i){
			_spriteList.get(i).setAlphaBlendOne(value);
		}
	}

	public float getY(){
		// Reads only the first sprite, since setY gives every sprite the same y.
		if(_spriteList.size()>0) return _spriteList.get(0)._y;
		return 0;
	}

	public float getWidth(){
		int num = _spriteList.size();
		if(num > 0){
			CDSSprite sprite = _spriteList.get(num - 1);
			// Spans from sprite 0's left edge to the last sprite's right edge. With sprite 0 at x
			// 10 and the last sprite at x 50 and width 8, the result is 48.
			return sprite._x + sprite._w - _spriteList.get(0)._x;
		}
		return 0;
	}

	public float getWidth(int index){
		if(_spriteList.size() > index){
			// Returns 0 for an index at or past the end.
			return _spriteList.get(index)._w;
		}
		return 0;
	}

	public int getStringCount(){
		return _spriteList.size();
	}

	public void removeString(GL10 gl, CDOTextureManager texMane){
		int num = _spriteList.size();
		for(int i = 0; i < num; ++i){
			// Sprites are released before their textures are handed back to the manager, and both
			// lists are emptied so later draws do nothing.
			_spriteList.get(i).release();
		}
		_spriteList.clear();
		num = _textureList.size();
		for(int i = 0; i < num; ++i){
			texMane.releaseString(gl, _textureList.get(i));
		}
		_textureList.clear();
	}

	public void release(GL10 gl, CDOTextureManager texMane){
		removeString(gl, texMane);
		// After this, any call that touches the lists throws a NullPointerException.
		_spriteList = null;
		_textureList = null;
	}

}
