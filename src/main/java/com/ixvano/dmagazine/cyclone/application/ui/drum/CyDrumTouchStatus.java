/*
 * Extends the shared touch status with the time of the last touch down, so callers can ask whether
 * a held press has lasted longer than a duration. The timestamp is set on touch down and reset to
 * zero on cancel or on an up touch. Zero means no press is being timed.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.CyTouchStatusBase;

public class CyDrumTouchStatus extends CyTouchStatusBase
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
	private long	mStartNanoTimeOfDown = 0;
	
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
	/*
	---------------------------------------------
	メンバメソッド
	---------------------------------------------
	*/
	public boolean isTimeOutFromDown(long durationNanoTime)
	{
		// A zero timestamp means no active press, so this never reports a timeout then. Otherwise
		// it compares the elapsed nanoseconds with the duration. For example, a down at 1,000, now
		// 5,000 and a duration of 3,000 gives 3,000 < 4,000, so true.
		return (mStartNanoTimeOfDown != 0 && durationNanoTime < (System.nanoTime() - mStartNanoTimeOfDown));
	}
	@Override
	public void cancelTouches()
	{
		super.cancelTouches();
		
		// Reset after the base cancel so a cancelled press can no longer time out.
		mStartNanoTimeOfDown = 0;
	}
	@Override
	public void onTouchDown(CyTouch touch)
	{
		super.onTouchDown(touch);
		
		mStartNanoTimeOfDown = System.nanoTime();
	}
	@Override
	public void onTouchFinally(CyTouch touch)
	{
		super.onTouchFinally(touch);
		
		// touch up
		if (touch._type == CyTouch.CYTOUCH_UP)
		{
			// Only an up touch ends the timed press; other final touch types keep the timestamp.
			mStartNanoTimeOfDown = 0;
		}
	}
}
