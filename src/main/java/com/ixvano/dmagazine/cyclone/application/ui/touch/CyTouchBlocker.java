/*
 * Per-event filter that decides whether a touch may pass and is told when a touch ends.
 */
package com.ixvano.dmagazine.cyclone.application.ui.touch;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;

//!	@brief	タッチイベントを「とある条件」で通さなくするための仕組み。
public interface CyTouchBlocker
{
	boolean	isEnableToTouch(CyTouch touch);
	void	onTouchUp();
}
