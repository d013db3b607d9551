/*
 * Touch-down place that imposes nothing. The touch is never rejected, a drag is allowed, and
 * releasing produces no action. cleanup has nothing to release because no state is held.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchDownPlace;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchStatus;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchUpAction;

public class CyDrumTouchDownPlaceNone implements CyDrumTouchDownPlace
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
	public boolean isInvalid(CyTouch touch, CyDrumTouchStatus status, CyDrumRowCanvas rowCanvas)
	{
		// Accepts every touch, so this place never cancels the press.
		return false;
	}
	@Override
	public boolean isAbleToStartDrag()
	{
		// Unlike the move-panel and see-more places, this one lets the touch become a drag.
		return true;
	}
	@Override
	public CyDrumTouchUpAction createTouchUpAction(CyDrumTouchStatus status)
	{
		// A null action means nothing runs on touch up.
		return null;
	}
	@Override
	public void cleanup()
	{
	}
	/*
	---------------------------------------------
	メンバメソッド
	---------------------------------------------
	*/
}
