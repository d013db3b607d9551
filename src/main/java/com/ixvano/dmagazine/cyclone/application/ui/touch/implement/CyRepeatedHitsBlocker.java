/*
 * Blocks presses and releases for a fixed time after each touch-up. onTouchUp stamps the current
 * System.nanoTime. isEnableToTouch rejects CYTOUCH_DOWN and CYTOUCH_UP events while less than the
 * configured time has passed since that stamp. Other event types always pass.
 */
package com.ixvano.dmagazine.cyclone.application.ui.touch.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

//!	@brief	タッチアップから指定時間が経過するまで、対象のタッチイベントを無視する
public class CyRepeatedHitsBlocker implements CyTouchBlocker
{
	public CyRepeatedHitsBlocker(long blocking_nanoseconds)
	{
		mBlockingNanoSeconds = blocking_nanoseconds;
		// 生成直後はブロックしないよう、十分過去の時刻を記録しておく。
		mStartBlockNanoSeconds = System.nanoTime() - blocking_nanoseconds * 2;
	}

	@Override
	public void onTouchUp()
	{
		mStartBlockNanoSeconds = System.nanoTime();
	}

	@Override
	public boolean isEnableToTouch(CyTouch touch)
	{
		// 対象外のイベント種別は常に通す。
		if (	touch._type != CyTouch.CYTOUCH_DOWN &&
				touch._type != CyTouch.CYTOUCH_UP)
			return true;

		// 記録したタッチアップ時刻からの経過時間が一定時間未満のものを弾く。
		if (System.nanoTime() - mStartBlockNanoSeconds < mBlockingNanoSeconds)
			return false;
		else
			return true;
	}


	/**
	 * Example: with 300000000 ns (0.3 s), a down 0.1 s after a release is rejected, while one 0.3
	 * s after passes.
	 */
	private final long mBlockingNanoSeconds;
	private long mStartBlockNanoSeconds;
}
