/*
 * Touch-down place for a press on a row canvas's list button. The press becomes invalid once it
 * has moved a long distance or left the button. On touch up, the canvas is handed to a see-more
 * action and dropped from this place. cleanup cancels the canvas touch only if no action took it.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchDownPlace;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchStatus;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchUpAction;

public class CyDrumTouchDownPlaceOfSeeMore implements CyDrumTouchDownPlace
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
	private CyDrumRowCanvas	mTargetRowCanvas;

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
	public CyDrumTouchDownPlaceOfSeeMore(CyDrumRowCanvas targetRowCanvas)
	{
		// The target may be null; isInvalid then rejects every touch.
		mTargetRowCanvas = targetRowCanvas;
	}
	/*
	---------------------------------------------
	実装メソッド
	---------------------------------------------
	*/
	@Override
	public boolean isInvalid(CyTouch touch, CyDrumTouchStatus status, CyDrumRowCanvas rowCanvas)
	{
		// Any long move, a missing target, or a touch off the list button invalidates the press.
		// The rowCanvas argument is not used.
		return status.isLongDistanceOnce() || mTargetRowCanvas == null || !mTargetRowCanvas.isListButtonCollision(touch);
	}
	@Override
	public boolean isAbleToStartDrag()
	{
		return false;
	}
	@Override
	public CyDrumTouchUpAction createTouchUpAction(CyDrumTouchStatus status)
	{
		// If the target is already null, the action is still built, and its execute then does
		// nothing.
		CyDrumTouchUpActionOfSeeMore action = new CyDrumTouchUpActionOfSeeMore(mTargetRowCanvas);
		// Clearing the field hands the canvas to the action, so a later cleanup does not cancel
		// the touch the action will finish.
		mTargetRowCanvas = null;
		return action;
	}
	@Override
	public void cleanup()
	{
		// Null means an action already owns the canvas, or there never was one.
		if (mTargetRowCanvas == null)
		{
			return;
		}
		// The press was abandoned, so the canvas touch state is cancelled here, since no action
		// will do it.
		mTargetRowCanvas.cancelTouch();
	}
	/*
	---------------------------------------------
	メンバメソッド
	---------------------------------------------
	*/
}
