/*
 * Holds the five side-animation states keyed by identifier, along with the current state, the
 * shared appearance rate and a wait timer that delays showing. The state machine forwards requests
 * and frame ticks here, and they go to the current state. The states call back into this class to
 * change state, move the rate and drive the timer. Every rate change is clamped and tells the
 * presenter through a side-animation event and a redraw request.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement.CySideAnimationStateHided;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement.CySideAnimationStateHiding;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement.CySideAnimationStateShowed;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement.CySideAnimationStateShowing;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.implement.CySideAnimationStateWaitForShowing;

import java.util.HashMap;
import java.util.Map;

public class CySideAnimationStateContext {
	private final CyViewPresenter mViewPresenter;

	private final Map<Number, CySideAnimationState> mStates;
	private CySideAnimationState mCurrentState;

	// アニメーション表示の待ち受けタイマー
	private final CySideAnimationWaitTimer mTimer;

	/** 出現比率 */
	private float mRate;

	/**
	 * A. コンストラクタ
	 * */
	public CySideAnimationStateContext(final CyApplicationViewController aController, final CyViewPresenter aPresenter) {
		// This must be assigned before the changeState call below, because entering the hidden
		// state calls setRate, which uses the presenter.
		mViewPresenter = aPresenter;
		/** ステートの手動ステート遷移時の待ち受け時間の初期化 */
		mTimer = new CySideAnimationWaitTimer(aController.convertFromSecondToAbsolute(0.5));

		/** State set up */
		mStates = new HashMap<Number, CySideAnimationState>();

		putTo(mStates, new CySideAnimationStateHided());
		putTo(mStates, new CySideAnimationStateWaitForShowing());
		putTo(mStates, new CySideAnimationStateShowing());
		putTo(mStates, new CySideAnimationStateShowed());
		putTo(mStates, new CySideAnimationStateHiding());

		changeState(CySideAnimationStateMachine.STATE_HIDED);
	}

	static private void putTo(final Map<Number, CySideAnimationState> aStates, final CySideAnimationState aState) {
		// The int keys autobox to Integer, which matches the int lookups in changeState. Two
		// states with the same identifier would keep only the later one.
		aStates.put(aState.getStateIdentifier(), aState);
	}

	public float getRate() {
		return mRate;
	}

	public boolean isAbleToShowing() {
		return mCurrentState.isAbleToShowing();
	}

	public boolean isAbleToHiding() {
		return mCurrentState.isAbleToHiding();
	}

	public void changeState(final int aIdentifier) {
		CySideAnimationState nextState = mStates.get(aIdentifier);
		// Asking for the current state or an unknown identifier does nothing. Otherwise the old
		// state's end runs before the new state's start, and mCurrentState is already the new
		// state when start runs.
		if(nextState != mCurrentState && nextState != null) {
			if(mCurrentState != null)
				mCurrentState.end(this);
			mCurrentState = nextState;
			mCurrentState.start(this);
		}
	}

	public void onUpdateFrame() {
		mCurrentState.updateFrame(this);
	}

	public void startWaitForShowing() {
		mCurrentState.onRequestStartWaitForShowing(this);
	}

	public void resetTimeOnStartedToWait() {
		// Unlike startWaitTimerIfStopped, this restarts the countdown only while the timer is
		// running, so it pushes back a pending show without starting a new wait.
		if(!mTimer.isActive()) return;
		mTimer.start();
	}

	/**
	 * アニメーションを中断して強制終了する
	 */
	public void endAnimationInTheMiddle() {
		mCurrentState.endAnimationInTheMiddle(this);
	}




	//------------------------//
	//---　From information  --//
	//------------------------//
	/**
	 * 1. 割合を更新する
	 * @param aValue
	 */
	public void setRate(final float aValue) {
		// The value is clamped to 0..1, so 1.2 becomes 1 and -0.1 becomes 0. The event and the
		// redraw are sent even when the value does not change.
		mRate = Math.max(0f, Math.min(aValue, 1f));
		mViewPresenter.event(CyUIConfig.CyEventSideAnimation, null);
		mViewPresenter.setNeedsDraw();
	}



	//--------------------------------------------//
	//---　Information to view or view controller --//
	//--------------------------------------------//
	public void requestToUpdateFrame() {
		mViewPresenter.setNeedsUpdateFrame();
	}

	/** ステートの手動ステート遷移時の現在時間を初期化 */
	public void startWaitTimer() {
		mTimer.start();
	}

	/** 停止中の場合のみ、ステートの手動ステート遷移時の現在時間を初期化 */
	public void startWaitTimerIfStopped() {
		if(mTimer.isActive()) return;
		mTimer.start();
	}

	/** 待ち受けタイマーを停止する */
	public void stopWaitTimer() {
		mTimer.stop();
	}

	/** アニメーションの表示予約状態か？ */
	public boolean isWaitingForShowing() {
		return mTimer.isActive();
	}

	/**　アニメーション表示の待ち受け時間のタイムアウトか判定する */
	public boolean isTimeOverOfWaitForShowing() {
		return mTimer.isTimeOver();
	}
}
