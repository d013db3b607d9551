/*
 * Derives from a delivery-date label whether the date text is bold and gets a red point, then
 * sizes and places that point beside the text. setStatus must run first. The sprite is created
 * lazily by setDateRedPointSizeWithCreateWithNameH, and the position and width methods do nothing
 * or return 0 while no sprite exists.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;

/**
 * 日付表示に付随する情報をまとめるためのクラス<br>
 * -日付の赤い点->このデータが本日配信か、一日前配信か、二日前配信のものかというフラグ<br>
 * -日付の太字フラグ->二日前配信までは太字、それより前ならば、太字ではない<br>
 */
public class CyThmCustomDateObject {
	//赤い点のオブジェクト
	private CySprite mDateRedPointSprite = null;
	//赤い点のフラグ
	private boolean mNeedsDateRedPoint = false;
	private boolean mIsBoldText = false;
	
	/**
	 * 日付テキストの赤い点を描画する
	 * @param g 描画先
	 */
	public void drawDateRedPoint(CyGraphicSystem g){
		if(mDateRedPointSprite != null){
			g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
			g.draw(mDateRedPointSprite);
		}
	}
	/**
	 * クリアする<br>
	 * 赤い点のスプライトをクリアする
	 */
	public void clear(){
		// The flag is kept, so the next sizing call rebuilds the sprite if the point is still
		// needed.
		mDateRedPointSprite = null;
	}
	/**
	 * 配信日の文字列から、自身のステータスをセットする
	 * @param str 配信日の文字列
	 */
	public void setStatus(String str){
		//二日前配信までは赤い点を表示し、太字にする
		int deliveryDays = 100;
		// A null or unlisted label keeps 100 days, which means no point and no bold; "本日配信" and
		// "1日前配信" both map to 1, and "2日前配信" maps to 2.
		if(str != null){
			if(str.equals("本日配信") || str.equals("1日前配信"))
				deliveryDays = 1;
			if(str.equals("2日前配信"))
				deliveryDays = 2;
		}
		
		mNeedsDateRedPoint = (deliveryDays < 3);
		// Dropping the sprite here makes later position calls skip it and makes
		// calcRedPointWidthArea return 0.
		if(mNeedsDateRedPoint == false)
			mDateRedPointSprite = null;
		
		mIsBoldText = !(deliveryDays >= 3);
	}
	public boolean isBoldText(){
		return mIsBoldText;
	}
	
	public void setDateRedPointSizeWithCreateWithNameH(CySceneStatus status, float textHeight){
		if(mNeedsDateRedPoint){
			if(mDateRedPointSprite == null)
				mDateRedPointSprite = new CySprite(status.getDateRedPointTexture());
			float mRatio = status.getDateRedPointTextureSizeFromNameH(textHeight);
			mDateRedPointSprite.setSize(mRatio, mRatio);
		}
	}
	public void setDateRedPointY(CySceneStatus status, CyPrimitive textPartArea){
		if(mDateRedPointSprite != null){
			// Centers the point vertically on the line lying mDateAscenderRate of the area's
			// height below its top.
			mDateRedPointSprite.setY(textPartArea._y + textPartArea._h * status.mDateAscenderRate - mDateRedPointSprite._h * 0.5f);
		}
	}
	public void setDateRedPointX(CySceneStatus status, CyPrimitive textPartArea){
		if(mDateRedPointSprite != null){
			mDateRedPointSprite.setX(textPartArea._x + textPartArea._w + status.getDateTextReadPointLeftX(mDateRedPointSprite._w));
		}
	}
	public void setDateRedPointPosition(CySceneStatus status, CyPrimitive textPartArea){
		setDateRedPointY(status, textPartArea);
		setDateRedPointX(status, textPartArea);
	}
	public float calcRedPointWidthArea(CySceneStatus status){
		if(mDateRedPointSprite == null)
			return 0.0f;
		
		return mDateRedPointSprite._w + status.getDateTextReadPointLeftX(mDateRedPointSprite._w);
	}
}
