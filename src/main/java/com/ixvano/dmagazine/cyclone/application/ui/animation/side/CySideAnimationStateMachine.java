/*
 * The public facade for the side animation. It owns a context that starts in the hidden state,
 * exposes the current rate and the per-frame update, and checks show and hide requests against
 * what the current state accepts. A show request goes through the current state's wait-for-showing
 * handler instead of switching directly. A hide request jumps straight to the hiding state.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CySideAnimationStateMachine {

	/** Static parts */
	public static final int STATE_HIDED = 0;
	public static final int STATE_WAIT_FOR_SHOWING = 1;
	public static final int STATE_SHOWING = 2;
	public static final int STATE_SHOWED = 3;
	public static final int STATE_HIDING = 4;
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface CySideAnimationStateIdentifier {
	}
	
	/**
	 * A. ポインタ群
	 * */
	private final CySideAnimationStateContext mContext;
	
	/**
	 * A. コンストラクタ
	 */
	public CySideAnimationStateMachine(final CyApplicationViewController aController, final CyViewPresenter aPresenter) {
		mContext = new CySideAnimationStateContext(aController, aPresenter);
	}

	//----------------------------//
	//--- Information to view  ---//
	//----------------------------//
	/**
	 * 現在の出現割合を取得する
	 * @return 出現割合
	 */
	public float getRate() {
		return mContext.getRate();
	}

	public void updateFrame() {
		mContext.onUpdateFrame();
	}

	/** ステートの手動ステート遷移時の現在時間を初期化 */
	public void resetTimeOnStartedToWait() {
		mContext.resetTimeOnStartedToWait();
	}

	/**
	 * アニメーションを中断して強制終了する
	 */
	public void endAnimationInTheMiddle() {
		mContext.endAnimationInTheMiddle();
	}



	//------------------------//
	//---　From information  --//
	//------------------------//
	public void requestToShowing() {
		// This returns without effect when the current state refuses. Only the hidden and hiding
		// states accept, so a show request made while waiting, showing or shown is dropped.
		if(!mContext.isAbleToShowing()) return;
		mContext.startWaitForShowing();
	}

	public void requestToHiding() {
		if(!mContext.isAbleToHiding()) return;
		mContext.changeState(STATE_HIDING);
	}
}
