/*
 * Draws one ranking badge: an icon sprite plus a sprite holding the rank number as a string
 * texture, which are positioned, faded and clipped together. The constructor creates both textures
 * through CDOTextureManager using sizes precomputed in CDORankingData, and release hands the same
 * textures back to that manager.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSRenderer;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import javax.microedition.khronos.opengles.GL10;

public class CDORanking
{
	private CDSTexture _stringTex;
	private CDSSprite _sprite, _stringSprite = new CDSSprite();
	
	public CDORanking(GL10 gl, CDOTextureManager texManager, CDORankingData rankingData, int rank)
	{
		// 数値文字
		_stringTex = texManager.createString(gl, String.format("%d", rank), rankingData._rankingSize,
				CDOAppConfig.RANKING_FONT_NAME, (int)CDSDirector.getInstance()._deviceInfo._screenWidth);
		_stringSprite.resetTextureUV(_stringTex);
		_stringSprite.setSize(_stringTex._srcWidth, _stringTex._srcHeight);
		_stringSprite.setBlack();
		
		// アイコン
		if(rankingData._screenLarge)
		{
			// 大画面
			if(rank <= 3) _sprite = new CDSSprite(texManager.createImage(gl, "icon_01_r"));
			else _sprite = new CDSSprite(texManager.createImage(gl, "icon_02_r"));
		}
		else
		{
			// 小画面
			if(rank <= 3) _sprite = new CDSSprite(texManager.createImage(gl, "icon_01"));
			else _sprite = new CDSSprite(texManager.createImage(gl, "icon_02"));
		}
		_sprite.setSize(rankingData._rankingH, rankingData._rankingH);
		_sprite.setUVX2(rankingData._rankingUVRate);
	}
	
	public void draw(GL10 gl)
	{
		CDSRenderer renderer = CDSDirector.getInstance()._renderer;
		renderer.draw(gl, _sprite);
		renderer.draw(gl, _stringSprite);
	}
	public void setRGB(byte r, byte g, byte b)
	{
		_sprite.setRGB(r, g, b);
	}
	public void setAlpha(byte alpha)
	{
		_stringSprite.setAlpha(alpha);
		_sprite.setAlpha(alpha);
	}
	public void setX(float x)
	{
		_sprite.setX(x);
		// Centers the number over the icon: an icon 40 wide, a string 20 wide and x = 100 put the
		// string at 110.
		_stringSprite.setX(x + (_sprite._w - _stringSprite._w) * 0.5f);
	}
	public void setY(float y, CDORankingData rankingData)
	{
		setY(y, 1.0f, 1.0f, rankingData);
	}
	/**
	 * createRate scales the icon's height and its UV extent together, so the image is cropped
	 * rather than squashed; deleteRate does the same for the number. At rate 0.5 with _rankingH 60
	 * the icon is drawn 30 high.
	 */
	public void setY(float y, float createRate, float deleteRate, CDORankingData rankingData)
	{
		_sprite.setY(y);
		_sprite.setUVY2(rankingData._rankingUVRate * createRate);
		_sprite.setHeight(rankingData._rankingH * createRate);
		
		_stringSprite.setY(y + rankingData._rankingStrY);
		_stringSprite.setUVY2Rate(deleteRate);
		_stringSprite.setHeight(rankingData._rankingStrH * deleteRate);
	}
	
	public byte getR()
	{
		return _sprite._color[0];
	}
	
	public void release(GL10 gl, CDOTextureManager texManager)
	{
		// Guarded so a second release does nothing; both textures go back to the manager before
		// the sprites are dropped.
		if(_sprite != null)
		{
			texManager.releaseString(gl, _stringTex); _stringTex = null;
			texManager.releaseImage(gl, _sprite.getTextureName());
			_sprite.release(); _sprite = null; _stringSprite.release(); _stringSprite = null;
		}
	}
}
