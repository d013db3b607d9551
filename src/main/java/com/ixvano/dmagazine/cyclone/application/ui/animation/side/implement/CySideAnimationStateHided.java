/*
 * The resting hidden state. Entering it sets the rate to 0, frames do nothing and hiding is
 * refused. A show request moves to the wait-for-showing state instead of showing at once.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement;

import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateContext;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateMachine;

public class CySideAnimationStateHided
implements CySideAnimationState {

	@Override
	public int getStateIdentifier() {
		return CySideAnimationStateMachine.STATE_HIDED;
	}

	@Override
	public boolean isAbleToShowing() {
		return true;
	}

	@Override
	public boolean isAbleToHiding() {
		return false;
	}

	@Override
	public void start(final CySideAnimationStateContext aContext) {
		aContext.setRate(0f);
	}

	@Override
	public void updateFrame(CySideAnimationStateContext aContext) {}

	@Override
	public void onRequestStartWaitForShowing(CySideAnimationStateContext aContext) {
		// The wait state's start begins the timer only if it is stopped, so a timer that is
		// already running keeps its original start time.
		aContext.changeState(CySideAnimationStateMachine.STATE_WAIT_FOR_SHOWING);
	}

	@Override
	public void end(CySideAnimationStateContext aContext) {}

	@Override
	public void endAnimationInTheMiddle(CySideAnimationStateContext aContext) {}
}
