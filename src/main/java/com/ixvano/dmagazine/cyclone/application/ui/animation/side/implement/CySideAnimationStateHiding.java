/*
 * Animates the rate from its current value down to 0. It then moves to the hidden state, or to the
 * wait state if a show was requested in the meantime. A show request during hiding only starts the
 * wait timer. If that timer runs out before the fade ends, the state switches straight to showing
 * and asks for another frame.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement;

import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateContext;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateMachine;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.CyInterpolator;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.implement.CyLinerRateInterpolator;

public class CySideAnimationStateHiding
implements CySideAnimationState {
	private final CyInterpolator mRate;

	public CySideAnimationStateHiding() {
		mRate = new CyLinerRateInterpolator(0.1f, 1f);
	}

	@Override
	public int getStateIdentifier() {
		return CySideAnimationStateMachine.STATE_HIDING;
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
		// The interpolator counts upward, so it starts from the fraction already hidden. At rate
		// 0.7 it resets to 0.3, and setting the rate to 1 minus the value keeps the fade
		// continuous.
		mRate.reset(1f - aContext.getRate());
	}

	@Override
	public void updateFrame(final CySideAnimationStateContext aContext) {
		if(aContext.isTimeOverOfWaitForShowing()) {
			aContext.changeState(CySideAnimationStateMachine.STATE_SHOWING);
			aContext.requestToUpdateFrame();
			return;
		}

		mRate.updateFrame();
		aContext.setRate(1f - mRate.getValue());
		// The fade ends once the interpolator value reaches 1, which means the rate set just above
		// has been clamped to 0.
		if(1f <= mRate.getValue()) {
			transitToNext(aContext);
		}
	}

	@Override
	public void onRequestStartWaitForShowing(CySideAnimationStateContext aContext) {
		aContext.startWaitTimerIfStopped();
	}

	private void transitToNext(final CySideAnimationStateContext aContext) {
		if(aContext.isWaitingForShowing())
			aContext.changeState(CySideAnimationStateMachine.STATE_WAIT_FOR_SHOWING);
		else
			aContext.changeState(CySideAnimationStateMachine.STATE_HIDED);
	}

	@Override
	public void end(CySideAnimationStateContext aContext) {}

	@Override
	public void endAnimationInTheMiddle(CySideAnimationStateContext aContext) {
		aContext.changeState(CySideAnimationStateMachine.STATE_HIDED);
	}
}
