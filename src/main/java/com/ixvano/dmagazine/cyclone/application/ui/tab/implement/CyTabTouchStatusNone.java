/*
 * Idle touch state used when no touch is in progress. It accepts a press or a drag as the start of
 * a new touch and returns itself for every transition request. It reports no touch, no drag and no
 * cancellation.
 */
package com.ixvano.dmagazine.cyclone.application.ui.tab.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.tab.CyTabTouchStatus;

//!	@brief	タブの画面に対するタッチ情報を保持する、タッチのイベントが
//!			何も発生していない状態のクラス。
public class CyTabTouchStatusNone implements CyTabTouchStatus
{
	@Override
	public boolean canTouchDownStart(int touch_event_type)
	{
		// A drag event is accepted as well as a down, so a touch first seen as a drag can still
		// begin one.
		return (CyTouch.CYTOUCH_DOWN == touch_event_type) ||
			   (CyTouch.CYTOUCH_DRAG == touch_event_type);
	}

	@Override
	public void cleanup()
	{
	}

	@Override
	public CyTabTouchStatus createStatusIfDragStart(
			CyTouch touch, float drag_start_distance)
	{
		return this;
	}

	@Override
	public CyTabTouchStatus createStatusWhenStartOnTouch(int touch_event_type)
	{
		return this;
	}

	@Override
	public boolean isTouchCancelled()
	{
		return false;
	}

	@Override
	public boolean isRunningDrag()
	{
		return false;
	}

	@Override
	public boolean isRunningTouch()
	{
		return false;
	}

	@Override
	public float getTouchStartX()
	{
		// Returns 0 because no touch is in progress.
		return 0;
	}
}
