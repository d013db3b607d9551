/*
 * Implements the format badge as a dark stretchable frame with a format-word texture centered in
 * it. The constructor calls setType with true, so both sprites exist before setSize, setX/setY or
 * draw. setSize must come before positioning and before the left-fix queries, because they read
 * the sprite sizes.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;

/**
 * アイコン+テキストをArea内部に表示する場合の黒い背景<br>
 * インターフェースがある<br>
 * CyThumbnailIconInTextLine<br>
 *<br>
 *ノベル、など、アイコン+テキストを表示する場合に使う<br>
 */
public class CyThumbnailIconInTextLineBlack implements CyThumbnailIconInTextLine{

	private CyLandExpansionSprite mFrame = null;
	private CySprite mText = null;
	private byte mType;
	
	public CyThumbnailIconInTextLineBlack(byte type, CySceneStatus status){
		mType = type;
		setType(type, status, true);
	}
	
	/**
	 * Typeが変更された場合に、スプライトの内容を変更するメソッド<br>
	 * @param type フォーマットの種類
	 */
	@Override
	public void setType(byte type, CySceneStatus status, boolean isThisInstanceOfNew) {
		mType = type;
		
		// With false, only mType changes and the sprites keep their current textures.
		if(isThisInstanceOfNew == false)
			return;
		
		CyTexture tmp = null;
		switch(type){
		// Type 1 selects the "マンガ" text texture; every other value falls back to "ノベル".
		case 1:
			tmp = status.getBookFormatTextTexture("マンガ");
			break;
		default:
			tmp = status.getBookFormatTextTexture("ノベル");
			break;
		}
		
		//foramtのオブジェクトを変更する
		if(mFrame == null){
			mFrame = new CyLandExpansionSprite(status.getBookFormatIconTexture());
		}else{
			mFrame.changeTextureWithUV(status.getBookFormatIconTexture());
		}
		mFrame.setLeftEndUV(status._bookFormatIconRadius);
		
		if(mText == null)
			mText = new CySprite(tmp);
		else
			mText.changeTextureWithUV(tmp);
	}
	/**
	 * テキストArea内のサイズにあわせて、バッグのサイズを変更する<br>
	 * setTypeを呼び出してから、呼び出すこと<br>
	 */
	@Override
	public void setSize(CySceneStatus status) {
		mText.setSize(status._bookFormatTextHeight * mText.getTexture().getWidthRate(), status._bookFormatTextHeight);
		// Frame width is the text width plus half the frame height: text 40 and icon height 20
		// give 50.
		mFrame.setSize(mText._w + status._bookFormatIconHeight * 0.5f, status._bookFormatIconHeight);	
	}
	/**
	 * xは、テキストArea内の左端を基準とする
	 */
	@Override
	public void setX(float x, CySceneStatus status) {
		mFrame.setX(x);
		mText.setX(x + (mFrame._w - mText._w)*0.5f);		
	}
	/**
	 * テキストArea単位での、yの位置
	 */
	@Override
	public void setY(float y, CySceneStatus status) {
		mFrame.setY(y + status._bookFormatIconFixY);
		mText.setY(mFrame._y + status._bookFormatTextFixY);	
	}

	public void draw(CyGraphicSystem g) {
		mFrame.draw(g);
		g.draw(mText);
	}

	public void resetVertex() {
		mText.resetVertex();
		mFrame.resetVertex();
	}
	/**
	 * テキストArea単位での透過度の設定<br>
	 */
	@Override
	public void setAlpha(byte alpha, float textRatio) {
		// The frame gets grey 51 scaled by textRatio, so 0.5 gives 25, while the text only changes
		// alpha.
		byte rgb =  (byte)(51 * textRatio);
		mFrame.setColor(rgb, rgb, rgb, alpha);
		mText.setAlphaBlendOne(alpha);
	}
	
	/**
	 * 黒い背景分、日付テキストを開けさせる<br>
	 */
	@Override
	public float getDateLeftFix(CySceneStatus status) {
		// Date text starts past the frame plus 0.3 of its height, so a 50-by-20 frame gives 56;
		// getNameLeftFix uses 0.2 and gives 54.
		return  mFrame._w + mFrame._h * 0.3f;
	}

	@Override
	public float getNameLeftFix(CySceneStatus status) {
		return mFrame._w + mFrame._h * 0.2f;
	}
}
