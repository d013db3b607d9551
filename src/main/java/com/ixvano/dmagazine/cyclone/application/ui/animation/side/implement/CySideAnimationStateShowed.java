/*
 * The fully shown resting state. Entering it stops the wait timer and sets the rate to 1. Only
 * hide requests are accepted, and frames, show requests and interruptions do nothing.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement;

import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateContext;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateMachine;

public class CySideAnimationStateShowed
implements CySideAnimationState {

	@Override
	public int getStateIdentifier() {
		return CySideAnimationStateMachine.STATE_SHOWED;
	}

	@Override
	public boolean isAbleToShowing() {
		return false;
	}

	@Override
	public boolean isAbleToHiding() {
		return true;
	}

	@Override
	public void start(final CySideAnimationStateContext aContext) {
		// Stopping the timer matters when an interruption jumps here straight from the wait state.
		// A timer still running would send a later hiding state back to showing on its first
		// frame.
		aContext.stopWaitTimer();
		aContext.setRate(1f);
	}

	@Override
	public void updateFrame(CySideAnimationStateContext aContext) {}

	@Override
	public void onRequestStartWaitForShowing(CySideAnimationStateContext aContext) {}

	@Override
	public void end(CySideAnimationStateContext aContext) {}

	@Override
	public void endAnimationInTheMiddle(CySideAnimationStateContext aContext) {}
}
