/*
 * Touch state that marks the current touch as cancelled. It inherits the idle behaviour, reports
 * cancellation, and ends only on a fresh CYTOUCH_DOWN.
 */
package com.ixvano.dmagazine.cyclone.application.ui.tab.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.tab.CyTabTouchStatus;

//!	@brief	タブの画面に対するタッチ情報を保持する、タッチの全てのイベントを
//!			無効にする状態のクラス。
public class CyTabTouchStatusCancelled extends CyTabTouchStatusNone
{
	@Override
	public boolean canTouchDownStart(int touch_event_type)
	{
		return (CyTouch.CYTOUCH_DOWN == touch_event_type);
	}

	@Override
	public CyTabTouchStatus createStatusWhenStartOnTouch(int touch_event_type)
	{
		// A new press yields null, so callers must treat null as leaving this state; any other
		// event keeps it.
		if (CyTouch.CYTOUCH_DOWN == touch_event_type)
			return null;

		return this;
	}

	@Override
	public boolean isTouchCancelled()
	{
		return true;
	}
}
