/*
 * The contract for one state of the side animation. The context calls end on the old state and
 * start on the new one at each transition, and calls updateFrame on every frame. It asks
 * isAbleToShowing or isAbleToHiding before passing on show or hide requests, and it stores each
 * state under getStateIdentifier.
 */
package com.ixvano.dmagazine.cyclone.application.ui.animation.side;

public interface CySideAnimationState {
	int getStateIdentifier();

	/**
	 * 表示要求を受け付けられるか取得する
	 * @return 表示要求を受け付けられる場合はtrue。受けつけられない場合はfalse
	 */
	boolean isAbleToShowing();

	/**
	 * 非表示要求を受け付けられるか取得する
	 * @return 非表示要求を受け付けられる場合はtrue。受けつけられない場合はfalse
	 */
	boolean isAbleToHiding();

	/**
	 * 遷移するときの各状態で必要な初期化処理を行います
	 */
	void start(final CySideAnimationStateContext aContext);

	/**
	 * 遷移するときの各状態で終了処理を行います
	 */
	void end(final CySideAnimationStateContext aContext);

	/**現在のステートから状態更新を行う*/
	void updateFrame(final CySideAnimationStateContext aContext);

	/**アニメーションの表示予約の開始*/
	void onRequestStartWaitForShowing(final CySideAnimationStateContext aContext);

	/**
	 * アニメーションを中断して強制終了する
	 */
	void endAnimationInTheMiddle(final CySideAnimationStateContext aContext);
}
