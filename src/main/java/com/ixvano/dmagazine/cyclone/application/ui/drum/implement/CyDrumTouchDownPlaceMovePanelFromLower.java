/*
 * Touch-down place for a press below the drum row that moves the panel if released in time.
 * isInvalid rejects touches outside the horizontal scissor range or not below the row canvas. A
 * drag is never started. On touch up, the stored callback is wrapped in a delegate action unless
 * the press has lasted longer than the timeout.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchDownPlace;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchStatus;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchUpAction;

public class CyDrumTouchDownPlaceMovePanelFromLower implements CyDrumTouchDownPlace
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
	private final CyDrumTouchUpActionDelegate.CyDrumTouchUpActionMethod	mOnExecute;
	/**
	 * Nanoseconds a press may last from touch down and still trigger the callback.
	 */
	private final long													mDurationToTimeOut;
	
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
	public CyDrumTouchDownPlaceMovePanelFromLower(CyDrumTouchUpActionDelegate.CyDrumTouchUpActionMethod onExecute, long durationToTimeOut)
	{
		mOnExecute			= onExecute;
		mDurationToTimeOut	= durationToTimeOut;
	}
	/*
	---------------------------------------------
	実装メソッド
	---------------------------------------------
	*/
	@Override
	public boolean isInvalid(CyTouch touch, CyDrumTouchStatus status, CyDrumRowCanvas rowCanvas)
	{
		// A touch outside the scissor X range is rejected before Y is checked.
		if (!touch.isTouchScissorX())
		{
			return true;
		}
		// The press stays valid only while its Y lies outside the row canvas on the lower side.
		return !rowCanvas.isTouchOutsideLower(touch.getY());
	}
	@Override
	public boolean isAbleToStartDrag()
	{
		return false;
	}
	@Override
	public CyDrumTouchUpAction createTouchUpAction(CyDrumTouchStatus status)
	{
		// A press held past the timeout yields no action, so the release does nothing. The check
		// uses the down time the status recorded.
		if (status.isTimeOutFromDown(mDurationToTimeOut))
		{
			return null;
		}
		// A new delegate is built for each release; a null callback makes its execute a no-op.
		return new CyDrumTouchUpActionDelegate(mOnExecute);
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
