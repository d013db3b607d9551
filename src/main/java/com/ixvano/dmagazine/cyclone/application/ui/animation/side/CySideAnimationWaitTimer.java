/*
 * A one-shot delay timer based on System.nanoTime. start records the moment and activates the
 * timer, and stop deactivates it. isTimeOver is true only while the timer is active and the
 * duration has passed.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side;

public class CySideAnimationWaitTimer {
	private final long mDurationTime;
	private long mTimeOfStarting;
	private boolean mIsActive;

	public CySideAnimationWaitTimer(final long aDurationTime) {
		mDurationTime = aDurationTime;
		mIsActive = false;
	}
	
	public boolean isTimeOver() {
		return mIsActive && mDurationTime <= (System.nanoTime() - mTimeOfStarting);
	}
	
	public boolean isActive() {
		return mIsActive;
	}
	
	public void start() {
		mTimeOfStarting = System.nanoTime();
		mIsActive = true;
	}
	
	public void stop() {
		mIsActive = false;
	}
}
