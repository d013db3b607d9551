/*
 * Tracks the header's slide between hidden (rate 0) and shown (rate 1). Callers set the target
 * with setShouldHideIfNeeds and call animation once per frame to step the rate toward it;
 * finishHeaderAnimation snaps to the target and makes the next animation call report a redraw.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

public class CyHeaderAnimation {

	private boolean mShouldHide;
	private float mArrivalRate;
	private boolean mNeedsUpdateFromAnimation;

	public CyHeaderAnimation() {
		mShouldHide = false;
		mArrivalRate = 1.0f;
		mNeedsUpdateFromAnimation = false;
	}

	public boolean animation(CyViewAnimation viewAnimation) {

		// The pending flag is cleared first so it is reported only once, even when the menu check
		// below returns early.
		boolean needsUpdate = mNeedsUpdateFromAnimation;
		if (needsUpdate) {
			mNeedsUpdateFromAnimation = false;
		}

		if (viewAnimation.isContentMenuCloseFinish() == false || viewAnimation.isMenuCloseFinish() == false) {
			return needsUpdate;
		}
		
		if (mShouldHide == true) {
			if (0 < mArrivalRate) {
				// Steps of 0.15 take seven calls from 1 to 0: 0.85, 0.70 … 0.10, then -0.05 is
				// clamped to 0.
				mArrivalRate -= 0.15f;
				if (mArrivalRate < 0) {
					mArrivalRate = 0;
				}
				return true;
			}
		} else {
			if (mArrivalRate < 1) {
				mArrivalRate += 0.15f;
				if (mArrivalRate > 1) {
					mArrivalRate = 1;
				}
				return true;
			}
		}

		return needsUpdate;
	}

	public boolean setShouldHideIfNeeds(boolean shouldHide) {
		if (mShouldHide != shouldHide) {
			mShouldHide = shouldHide;
			return true;
		}
		return false;
	}

	public boolean shouldHide() {
		return mShouldHide;
	}

	public void finishHeaderAnimation() {
		if (mShouldHide == true) {
			mArrivalRate = 0.0f;
		} else {
			mArrivalRate = 1.0f;
		}
		mNeedsUpdateFromAnimation = true;
	}

	public void visibleWithFinish() {
		mShouldHide = false;
		mArrivalRate = 1.0f;
	}

	public float getArrivalRate() {
		return mArrivalRate;
	}
}
