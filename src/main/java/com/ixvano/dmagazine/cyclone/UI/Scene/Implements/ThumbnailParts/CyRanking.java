/*
 * Shows a ranking badge: an icon texture picked by rank number, with the rank digits drawn as text
 * over it. The text sprite is built in the constructor, but the icon only appears once
 * setSpriteStatus runs. Until then, drawing, positioning, alpha and colour calls do nothing and
 * getHeight reports 1. After that, setSpriteSize rescales both sprites, and setX/setY place the
 * text relative to the icon.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;

public class CyRanking{
	//画像
	private CySprite mIcon = null;
	/**
	 * The rank is fixed at construction, so showing a different rank needs a new instance;
	 * isChangeRanking returns true when the given number differs from it.
	 */
	final private int mRankingNumber;
	//テキスト
	private CySprite mTextSprite;

	public CyRanking(int number, CySceneStatus status, boolean isBoldText){
		mRankingNumber = number;
		mTextSprite = new CySprite(status.createTextHolder(String.format("%d",number), status.getRankingStatus(), status._textMaxWidth, isBoldText, null));

		mTextSprite.setRGB((byte)255);
	}
	
	public void setSpriteStatus(CySceneStatus status){
		if(mIcon == null){
			CyTexture texture = status.getRankingIconTexture(mRankingNumber);
			mIcon = new CySprite(texture);
			float width;
			float height;
			width = status._rankingW;
			// Height keeps the icon texture's aspect ratio: with _rankingW 40 and an 80x100
			// texture, height is 40*100/80 = 50.
			height = width * ((float)texture._height/(float)texture._width);
			mIcon.setSize(width, height);
			
			mTextSprite.setSize(mTextSprite.getTexture()._width, mTextSprite.getTexture()._height);
			mTextSprite.changeTextureWithUV(mTextSprite.getTexture());
		}
	}
	
	public void setSpriteSize(CySceneStatus status){
		if(mIcon != null){
			CyTexture texture = mIcon.getTexture();
			float width;
			float height;
			width = status._rankingW;
			height = width * ((float)texture._height/(float)texture._width);
			mIcon.setSize(width, height);
			
			// Text width follows its texture's width rate, so the digits keep their proportions at
			// _rankingTextHeight.
			width = status._rankingTextHeight * mTextSprite.getTexture().getWidthRate();
			mTextSprite.setSize(width, status._rankingTextHeight);
		}
	}
	
	public void draw(CyGraphicSystem d){
		if(mIcon != null){
			d.draw(mIcon);
			d.draw(mTextSprite);
		}
	}

	public void setRGB(byte r,byte g,byte b){
		if(mIcon != null){
			mIcon.setRGBOne(r, g, b);
		}
	}
	
	public void setAlpha(byte a){
		if(mIcon == null)
			return;
		
		mTextSprite.setAlphaBlendOne(a);
		mIcon.setAlphaBlendOne(a);
	}
	
	public void setX(float x){
		if(mIcon != null){
			mIcon.setX(x);
			// Centers the text over the icon: an icon 40 wide and text 20 wide put the text at x +
			// 10.
			mTextSprite.setX(x + (mIcon._w - mTextSprite._w)*0.5f);
		}
	}
	public void setY(float y, CySceneStatus status){
		if(mIcon != null){
			mIcon.setY(y);
			mTextSprite.setY(y + status.getRankingStrY(mRankingNumber) );
		}
	}
	public boolean isLoaded(){
		return mTextSprite.getTexture().isLoaded();
	}
	public boolean isChangeRanking(int number){
		return !(mRankingNumber == number);
	}
	public float getHeight(){
		if(mIcon != null)
			return mIcon._h; 
		return 1.0f;
	}
	
	/**
	 * Only the text texture is handed to the loader; the icon texture comes from the status and is
	 * not released here.
	 */
	public void release(CyTextureLoaderForApplication loader){
		loader.releaseTexture(mTextSprite.getTexture());
	}
	public void releaseBooking(CyReleaseBookingQueue queue){
		queue.setTexture(mTextSprite.getTexture());
	}
}
