/*
 * Keeps the side view hidden until the wait timer runs out, then moves to showing. It requests a
 * frame update on every frame it handles. An interruption skips the animation and goes directly to
 * shown.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement;

import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateContext;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateMachine;

public class CySideAnimationStateWaitForShowing
implements CySideAnimationState {
	public CySideAnimationStateWaitForShowing() {}

	@Override
	public int getStateIdentifier() {
		return CySideAnimationStateMachine.STATE_WAIT_FOR_SHOWING;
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
		// This uses the if-stopped variant so that a timer started while hiding keeps its original
		// start time.
		aContext.startWaitTimerIfStopped();
	}

	@Override
	public void updateFrame(final CySideAnimationStateContext aContext) {
		if(aContext.isTimeOverOfWaitForShowing()) {
			aContext.changeState(CySideAnimationStateMachine.STATE_SHOWING);
		}
		// The update is requested even on the frame that switches to showing, so the showing state
		// gets its first update.
		aContext.requestToUpdateFrame();
	}

	@Override
	public void onRequestStartWaitForShowing(CySideAnimationStateContext aContext) {
		aContext.startWaitTimer();
	}

	@Override
	public void end(CySideAnimationStateContext aContext) {}

	@Override
	public void endAnimationInTheMiddle(CySideAnimationStateContext aContext) {
		aContext.changeState(CySideAnimationStateMachine.STATE_SHOWED);
	}
}
