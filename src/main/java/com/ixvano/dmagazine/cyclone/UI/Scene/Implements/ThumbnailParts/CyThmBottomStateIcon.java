/*
 * Keeps one state icon sprite that starts on a blank texture, switches texture by type, and sits
 * at the bottom-right of a given area. Call setSize before setPositionFromAreaRightBottom, because
 * the position is computed from the sprite's size.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;

public class CyThmBottomStateIcon {
	private CySprite mIcon;
	private byte mStateIconType;

	public CyThmBottomStateIcon(byte type, CySceneStatus status){
		mStateIconType = type;
		mIcon = new CySprite(status.getBlankTexture());
	}
	
	public void changeSprite(byte type, CySceneStatus status){
		mStateIconType = type;
		
		mIcon.changeTextureWithUV(status.getBottomStateIconTexture(type));
	}
	
	public void setAlpha(byte a){
		mIcon.setAlphaBlendOne(a);
	}
	
	public void draw(CyGraphicSystem d){
		d.draw(mIcon);
	}
	public void resetVertex(){
		mIcon.resetVertex();
	}
	
	//Area内部の右下におくので、y,xの指定はない
	public void setSize(CyThumbnailLineStatus status, CyPrimitive area){
		float h = status.getSceneStatus().getBottomStateIconHeight();
		float w = h * mIcon.getWidthRate();
		// Clamps to the area width while keeping the ratio: height 20 and rate 3 give width 60,
		// and in a 50-wide area this becomes 50 by about 16.7.
		if(w >= area._w){
			w = area._w;
			h = w / mIcon.getWidthRate();
		}
		mIcon.setSize(w, h);
	}
	public void setPositionFromAreaRightBottom(CyPrimitive area){
		final float padding = mIcon._h / 96.0f;
		// The right offset is height/96 but at least 1, so a 48-high icon shifts 1 to the right
		// and a 192-high one shifts 2.
		float fixAdjust = (padding < 1.0f)?1.0f:padding;
		mIcon.setPosition(area._x + area._w - mIcon._w + fixAdjust, area._y + area._h - mIcon._h + 1.0f);
	}
	public byte getStateIconType(){
		return mStateIconType;
	}
}
