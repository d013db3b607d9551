/*
 * Animates the rate from its current value up to 1, then settles in the shown state. Entering
 * stops the wait timer because the pending show is now being served. An interruption jumps
 * straight to shown, show requests are ignored and hide requests are accepted.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement;

import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateContext;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateMachine;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.CyInterpolator;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.implement.CyLinerRateInterpolator;

public class CySideAnimationStateShowing
implements CySideAnimationState {
	private final CyInterpolator mRate;

	public CySideAnimationStateShowing() {
		mRate = new CyLinerRateInterpolator(0.0333334f, 1f);
	}

	@Override
	public int getStateIdentifier() {
		return CySideAnimationStateMachine.STATE_SHOWING;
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
		// Resetting to the current rate lets showing continue from a partly hidden fade. For
		// example, it resumes from 0.4 when the wait timer cut off hiding at that rate.
		mRate.reset(aContext.getRate());
		aContext.stopWaitTimer();
	}

	@Override
	public void updateFrame(final CySideAnimationStateContext aContext) {
		mRate.updateFrame();
		float vRate = mRate.getValue();
		aContext.setRate(vRate);
		if(1f <= vRate) aContext.changeState(CySideAnimationStateMachine.STATE_SHOWED);
	}

	@Override
	public void onRequestStartWaitForShowing(CySideAnimationStateContext aContext) {}

	@Override
	public void end(CySideAnimationStateContext aContext) {}

	@Override
	public void endAnimationInTheMiddle(CySideAnimationStateContext aContext) {
		aContext.changeState(CySideAnimationStateMachine.STATE_SHOWED);
	}
}
