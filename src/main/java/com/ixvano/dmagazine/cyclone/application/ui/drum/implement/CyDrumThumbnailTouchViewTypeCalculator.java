/*
 * Decides which part of a drum thumbnail a touch hits: the content menu button, the right-up icon,
 * the viewer or the introduction text. initialize must run first for a touch. It computes the
 * right column width and four vertical-band flags from the local Y and the scene layout. calculate
 * then combines those stored flags with the local X against one thumbnail. It returns the first
 * matching view type constant, or the none type.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.CyTouchViewTypeCalculator;

public class CyDrumThumbnailTouchViewTypeCalculator extends CyTouchViewTypeCalculator
{
	/*
	---------------------------------------------
	定数クラス
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	内部クラス・インタフェース
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	静的メソッド/静的メンバ変数
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	メンバ変数
	---------------------------------------------
	*/
	private float mRightDownLeftWidth;
	/**
	 * These flags depend only on Y and are fixed by initialize, so calculate needs only X tests
	 * for each thumbnail it is given.
	 */
	private boolean mIsRightDownButtonY;
	private boolean mIsRightUpY;
	private boolean mIsViewerY;
	private boolean mIsIntroductionY;

	/*
	---------------------------------------------
	アクセッサ
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	インスタンス初期化コンストラクタ
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	実装メソッド
	---------------------------------------------
	*/
	@Override
	public void initialize(CyTouch touch, float localX, float localY, CyThumbnailLineStatus status, float thumbnailWidth, boolean isListArea)
	{
		CySceneStatus	sceneStatus = status.getSceneStatus();
		
		// The right column spans the menu size plus a 20% margin on each side. For example, a menu
		// size of 50 gives eachX 10 and a width of 70.
		float	eachX = sceneStatus._contentMenuSize * 0.2F;
		
		mRightDownLeftWidth = eachX * 2 + sceneStatus._contentMenuSize;
		
		// In other-view-parts mode the content menu button band is never hit.
		if (sceneStatus.isOtherViewParts())
		{
			mIsRightDownButtonY = false;
		}
		else if (status._isArticle == true && sceneStatus.isLayout2024())
		{
			// In the 2024 article layout the button band starts three quarters of a menu size
			// above the bottom of the date line, shifted by thumbnailWidth. It ends at the text
			// area bottom plus the extend area, and applies only in the list area.
			float buttonAreaY = sceneStatus._dateY + sceneStatus._dateH + thumbnailWidth;
			
			mIsRightDownButtonY = (isListArea == true) && (buttonAreaY - sceneStatus._contentMenuSize * 0.75F < localY) && (localY < sceneStatus._textAreaH + thumbnailWidth + status.getExtendAreaY());
		}
		else
		{
			// Otherwise the band starts half a menu size above thumbnailWidth and ends at the text
			// area height plus thumbnailWidth. For example, width 300 and menu 50 give a range of
			// 275 up to 300 plus the text area height.
			mIsRightDownButtonY = (isListArea == true) && (thumbnailWidth - sceneStatus._contentMenuSize * 0.5F < localY) && (localY < sceneStatus._textAreaH + thumbnailWidth);
		}
		
		// The right-up band reuses the column width as its vertical extent, measured from the top.
		mIsRightUpY = (0 < localY && localY < mRightDownLeftWidth);
		// The viewer band covers the thumbnail's own height and also needs the touch X inside the
		// scissor range.
		mIsViewerY = (0 < localY && localY < thumbnailWidth && touch.isTouchScissorX());
		// The introduction band runs from the name line to the end of the date line, both shifted
		// down by thumbnailWidth, and only in the list area.
		mIsIntroductionY  = (isListArea == true && (sceneStatus._nameY + thumbnailWidth < localY) && (localY < thumbnailWidth + sceneStatus._dateY + sceneStatus._dateH));
	}
	@Override
	public int calculate(float localX, float localY, CyThumbnailLineStatus status, CyThumbnail thumbnail, float thumbnailWidth, int beforeTouchType)
	{
		// right down button area
		boolean	rightDownX = (thumbnail.getRight() - mRightDownLeftWidth < localX && localX < thumbnail.getRight() + thumbnailWidth * 0.5F);
		// The right column X range runs from the column width left of the thumbnail's right edge
		// to half a thumbnail width past it. For example, right 400, column 70 and width 300 give
		// 330 to 550.
		if (rightDownX == true)
		{
			if (mIsRightDownButtonY == true)
			{
				// The menu band is tested before the right-up band, so where both hold, the
				// content menu wins.
				return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;
			}
			// When beforeTouchType is nonzero, the thumbnail's draw and touch flags are ignored.
			if (mIsRightUpY == true)
			{
				// check touch right up button
				if (beforeTouchType != CySceneConfig.CY_TOUCHVIEWTYPE_NON || (thumbnail.isRightUpDraw() == true && thumbnail.canTouchRightUp() == true))
				{
					return CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;
				}
			}
		}
		// viewer area
		if (mIsViewerY == true && thumbnail.checkTouchX(localX) == true)
		{
			// The viewer is tested before the introduction, so a touch in both bands goes to the
			// viewer.
			return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;
		}
		// introduction area
		if (mIsIntroductionY == true && thumbnail.checkTouchX(localX) == true)
		{
			// prevent long tap in the introduction area
			if (beforeTouchType != CySceneConfig.CY_TOUCHVIEWTYPE_NON || thumbnail.isSettedText() == true)
			{
				// With no previous type, the introduction is reported only when the thumbnail has
				// text set. Any previous type keeps it regardless.
				return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;
			}
		}
		// other
		return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
	}
	/*
	---------------------------------------------
	メンバメソッド
	---------------------------------------------
	*/
}
