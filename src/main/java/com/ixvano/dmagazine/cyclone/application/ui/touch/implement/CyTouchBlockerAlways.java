/*
 * Blocker that rejects every touch event; touch-up notifications have no effect.
 */
package com.ixvano.dmagazine.cyclone.application.ui.touch.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

//!	@brief	タッチイベントを全て無効にする。
public class CyTouchBlockerAlways implements CyTouchBlocker
{
	@Override
	public boolean isEnableToTouch(CyTouch touch)
	{
		return false;
	}

	@Override
	public void onTouchUp()
	{
	}
}
