/*
 * Shows one line of text as a sprite whose texture is rendered from the string. The setters for
 * text, size, font size, boldness and alignment store the value and signal a content change
 * through the parent class. The rebuild happens in updateImmediately, which cuts the text to the
 * view width, renders it to a texture, centres it vertically and places it horizontally by the
 * alignment. onFinal gives the texture back to the loader.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

public class CyTextView extends CyUIPartsNode {

	private final CySprite mTextSprite;
	private CyTextStatus mTextStatus;
	private String mSourceText;
	private float mWidth;
	private float mHeight;
	private Align mAlign;

	public CyTextView(CyNodeContext node) {
		super(node);
		
		mAlign = Align.LEFT;
		//空っぽのテクスチャを貼り付ける
		mTextSprite = new CySprite(mContext.mTextureLoader.getBlankTexture());
	}
	
	@Override
	public void onDraw(CyGraphicSystem gs) {
		mTextSprite.draw(gs);
	}
	
	@Override
	public void onRefreshScreen() {
		mTextSprite.resetVertex();
	}

	@Override
	public void onFinal() {
		
		// The texture is released and then detached, so the sprite holds no reference to it after
		// cleanup.
		mContext.mTextureLoader.releaseTexture(mTextSprite.getTexture());
		mTextSprite.changeTexture(null);
	}

	@Override
	public void updateImmediately() {
		
		final CyTextStatus status = getTextStatus();
		
		final CyTextSplitObject textSplit = new CyTextSplitObject();
		// The splitter is given a marker string for cut text and the measured width of one
		// reference character.
		textSplit.setLastChangeString("\u2026");
		textSplit.setOneStrWidth(status.getTextWidth("\u53f7"));
		final String splited = textSplit.splitOneLine(mSourceText, mWidth, status);
		
		// The sprite's current texture is passed along, and the new one is requested at the view
		// width truncated to an int.
		final CyTexture texture = mContext.mTextureLoader.loadTextureFromTextWithRelease(splited, status, (int) mWidth, mTextSprite.getTexture());
		
		mTextSprite.changeTextureWithUV(texture);
		mTextSprite.setSize(texture._width, texture._height);
		
		// A 40-high view with a 24-high texture puts the text at y = 8; a texture taller than the
		// view gives a negative y.
		final float y = (mHeight - texture._height) * 0.5f;
		switch (mAlign) {
		case LEFT:
			mTextSprite.setPosition(0, y);
			break;
		case CENTER:
			mTextSprite.setPosition((mWidth - texture._width) *0.5f, y);
			break;
		case RIGHT:
			mTextSprite.setPosition(mWidth - texture._width, y);
			break;
		default:
			break;
		}
		mTextSprite.resetVertex();
		onUpdatedContent();
	}
	
	@Override
	public void onChangedContent() {
		//保存のみで直接更新しない。
	}
	
	public void setBoldStyle(boolean isBold){

		// A real change rebuilds the text status at the current font size and notifies the parent.
		if (isBold() != isBold){
			mTextStatus = createTextStatus(getFontSize(), isBold);
			super.onChangedContent();
		}
	}
	
	public float getTextWidth(String text) {
		return getTextStatus().getTextWidth(text);
	}

	public String getText() {
		return mSourceText;
	}
	
	public void setText(String text) {

		if(CyString.equalsString(text, mSourceText) == true){
			//無駄な更新をしない。
			return;
		}
		
		mSourceText = text;
		super.onChangedContent();
	}

	private boolean isBold() {
		if (mTextStatus == null) {
			return false;
		}
		return mTextStatus.isBold();
	}
	
	public float getFontSize() {
		
		if (mTextStatus == null) {
			// -1 means no font size has been set yet.
			return -1;
		}
		return mTextStatus.getFontSize();
	}
	
	public void setFontSize(float fontSize) {
		// Sizes below 1 are raised to 1, so 0.5 becomes 1.0; an unchanged size returns without
		// rebuilding the status.
		fontSize = CyMath.maxF(fontSize, 1.0f);
		
		if (getFontSize() == fontSize) {
			return;
		}
		mTextStatus = createTextStatus(fontSize, isBold());
		super.onChangedContent();
	}
	
	public void setFontColor(byte r, byte g, byte b){
		mTextSprite.setRGB(r, g, b);
	}
	
	public void setAlpha(byte alpha){
		mTextSprite.setAlpha(alpha);
	}
	
	public void setFontRGBForBlendOne(byte r, byte g, byte b){
		mTextSprite.setRGBOne(r, g, b);
	}
	
	public void setFontColorForBlendOne(byte r, byte g, byte b, byte alpha){
		mTextSprite.setColorOne(r, g, b, alpha);
	}
	
	public void setSize(float width, float height){
		// Only a real change in width or height signals new content.
		if (mWidth == width && mHeight == height) {
			return;
		}
		mWidth = width;
		mHeight = height;
		
		super.onChangedContent();
	}
	
	public void setAlign(Align align) {
		if (mAlign == align) {
			return;
		}
		
		mAlign = align;
		
		super.onChangedContent();
	}
	
	private CyTextStatus createTextStatus(float fontSize, boolean isBold) {
		
		CyTextStatusParameter parameter = new CyTextStatusParameter();
		
		if (isBold) {
			parameter.setIsBold();
		}
		return new CyTextStatus(fontSize, parameter);
	}
	
	private CyTextStatus getTextStatus() {
		
		if (mTextStatus == null) {
			// The status is built lazily on first use from getFontSize and isBold.
			mTextStatus = createTextStatus(getFontSize(), isBold());
		}
		return mTextStatus;
	}
	
	// 注意！　作成結果次第では変化しうる。
	public float getWidthShouldCreated() {
		return mTextSprite._w;
	}
	
	public enum Align {
		LEFT,
		RIGHT,
		CENTER,
	}
}
