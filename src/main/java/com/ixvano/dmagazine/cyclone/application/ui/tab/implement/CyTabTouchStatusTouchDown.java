/*
 * Touch state for a press that has not yet become a drag. The constructor records the press
 * position. Each createStatusIfDragStart call measures the straight-line distance from that
 * position. Past the given threshold, a drag state is returned carrying the previous sample's X;
 * otherwise that sample's X is stored and this state stays.
 */
package com.ixvano.dmagazine.cyclone.application.ui.tab.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.tab.CyTabTouchStatus;

//!	@brief	タブの画面に対するタッチ情報を保持する、ボタンが押されている状態の
//!			クラス。
//!	@note	ドラッグ発生時に、Drag状態へ直前のタッチ位置Xを引き渡す。
public class CyTabTouchStatusTouchDown implements CyTabTouchStatus
{
	private float	mTouchStartX;
	private float	mTouchStartY;
	private float	mBeforeTouchX;

	public CyTabTouchStatusTouchDown(CyTouch touch)
	{
		mTouchStartX	= touch.getX();
		mTouchStartY	= touch.getY();
		// Seeded with the press X, so a drag detected on the very first move hands over the press
		// position.
		mBeforeTouchX	= mTouchStartX;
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
		final float touch_x	= touch.getX();
		final float touch_y	= touch.getY();

		// タッチ開始位置からの移動距離を計算する。
		final float touch_start_distance_x = (touch_x - mTouchStartX);
		final float touch_start_distance_y = (touch_y - mTouchStartY);
		// Example: a press at (10,10) and a move to (13,14) give sqrt(9+16)=5. With a threshold of
		// 5 this is not yet a drag, because the test is strictly greater.
		final double touch_distance = Math.sqrt(
			touch_start_distance_x * touch_start_distance_x +
			touch_start_distance_y * touch_start_distance_y) ;

		// 許容距離を超える移動量があればドラッグ状態への遷移を行う。
		if(touch_distance > drag_start_distance)
			return new CyTabTouchStatusDrag(mBeforeTouchX);
		else
			mBeforeTouchX = touch_x;

		// ドラッグ移動を開始するには距離が足りない。
		return this;
	}

	@Override
	public CyTabTouchStatus createStatusWhenStartOnTouch(int touch_event_type)
	{
		// Touch-start events do not change this state; only the distance test can leave it.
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
		// Reports a running touch but no drag until the distance threshold is passed.
		return true;
	}

	@Override
	public float getTouchStartX()
	{
		return mTouchStartX;
	}
}
