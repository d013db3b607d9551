/*
 * Keeps the state of one touch gesture. onTouchDown records the down point and clears the
 * moved-far flag. Distance checks against that point set the flag once they pass, and it stays set
 * for the rest of the gesture. onTouchFinally stores each event's type so the next event can read
 * it. cancelTouches and onRefreshScreen clear the flag and put the stored type back to CYTOUCH_UP.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;

public class CyTouchStatusBase {
	private float	mDownX = 0.0f;
	private float	mDownY = 0.0f;

	private int		mBeforeTouchType = CyTouch.CYTOUCH_UP;

	private boolean mIsLongDistanceOnce = false;

	public boolean isMoreThanSpecifiedDistanceFromDownPosition(final CyTouch aTouch, final float aDistance) {
		float vX = aTouch.getX() - mDownX;
		float vY = aTouch.getY() - mDownY;
		double vDis = Math.sqrt(vX * vX + vY * vY);
		// The comparison is strict. With a down point of (10,10) and a touch at (13,14) the
		// distance is 5, so aDistance 5 gives false and 4.9 gives true. Only a true result sets
		// the flag, and it stays set until a reset or a new down.
		boolean vIsLong = (aDistance < vDis);
		if(vIsLong) {
			mIsLongDistanceOnce = true;
		}
		return vIsLong;
	}

	/**
	 * １回でも指定距離以上移動すればtrueを返す
	 * @return 指定距離以上移動すればtrue
	 */
	public boolean isLongDistanceOnce() {
		return mIsLongDistanceOnce;
	}

	public void resetLongDistanceOnce() {
		mIsLongDistanceOnce = false;
	}

	public void resetTouchType() {
		mBeforeTouchType = CyTouch.CYTOUCH_UP;
	}

	/**
	 * タッチイベントのキャンセルを行う。
	 */
	public void cancelTouches() {
		mIsLongDistanceOnce = false;
		setDownX(-100.0f);
		resetTouchType();
	}

	public void onTouchDown(CyTouch aTouch) {
		this.mDownX = aTouch.getX();
		this.mDownY = aTouch.getY();
		mIsLongDistanceOnce = false;
	}

	public void onTouchFinally(CyTouch aTouch) {
		// 現在のタッチを前回のタッチ状態へ
		mBeforeTouchType = aTouch._type;
	}

	public void onRefreshScreen() {
		resetLongDistanceOnce();
		resetTouchType();
	}

	@Deprecated
	public void setDownX(float downX) {
		this.mDownX = downX;
	}

	public float getDownX() {
		return this.mDownX;
	}

	public float getDownY() {
		return this.mDownY;
	}

	public int getBeforeTouchType() {
		return this.mBeforeTouchType;
	}
}
