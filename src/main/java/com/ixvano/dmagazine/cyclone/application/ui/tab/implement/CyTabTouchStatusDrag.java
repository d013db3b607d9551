/*
 * Touch state for a drag in progress. It holds the X position handed over when the drag began and
 * reports both a running touch and a running drag. It never starts a new touch and returns itself
 * for every transition request, so it stays until something else replaces it.
 */
package com.ixvano.dmagazine.cyclone.application.ui.tab.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.tab.CyTabTouchStatus;

//!	@brief	タブの画面に対するタッチ情報を保持する、ドラッグが開始されている
//!			状態のクラス。
public class CyTabTouchStatusDrag implements CyTabTouchStatus
{
	/**
	 * Set by the touch-down state to the previous sample's X, not necessarily the first press
	 * position.
	 */
	private float	mTouchStartX;

	public CyTabTouchStatusDrag(float touch_start_x)
	{
		mTouchStartX = touch_start_x;
	}

	@Override
	public boolean canTouchDownStart(int touch_event_type)
	{
		return false;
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
		return true;
	}

	@Override
	public boolean isRunningTouch()
	{
		return true;
	}

	@Override
	public float getTouchStartX()
	{
		return mTouchStartX;
	}
}
