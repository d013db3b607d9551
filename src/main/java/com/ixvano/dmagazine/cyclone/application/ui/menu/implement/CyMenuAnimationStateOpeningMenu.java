/*
 * Drives the menu-opening animation as one state of a state machine. start resets a linear
 * interpolator that runs from the constructor's start rate up to 1. Each updateFrame call advances
 * it, passes the new rate to the context and requests a redraw. Once the rate reaches 1, the
 * context is asked to change to state 2. While this state is active, every open/close query
 * answers false, the content menu reports closed with rate 0, and touches are ignored.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationStateContext;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.CyInterpolator;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.implement.CyLinerRateInterpolator;

//!	@brief	メニューを開く操作中の状態。
public class CyMenuAnimationStateOpeningMenu implements CyMenuAnimationState
{
	@Override
	public int	getStateIdentifier()
	{
		// Identifier 1 names this state; updateFrame moves to the state numbered 2 when the
		// animation completes.
		return 1;
	}

	@Override
	public void	onRefreshScreen(CyMenuAnimationStateContext context)
	{
	}

	@Override
	public float	getMenuRate()
	{
		// Reads the interpolator's current value without advancing it; only updateFrame moves it
		// forward.
		return mRate.getValue();
	}

	@Override
	public void	onResetTouch()
	{
	}

	@Override
	public boolean	isAbleToOpenMenu()
	{
		return false;
	}

	@Override
	public boolean	isOpenedMenu()
	{
		return false;
	}

	@Override
	public boolean	isAbleToCloseMenu()
	{
		return false;
	}

	@Override
	public boolean	isClosedMenu()
	{
		return false;
	}

	@Override
	public boolean	isAbleToOpenContentMenu()
	{
		return false;
	}

	@Override
	public boolean	isOpenedContentMenu()
	{
		return false;
	}

	@Override
	public boolean	isAbleToCloseContentMenu()
	{
		return false;
	}

	@Override
	public boolean	isClosedContentMenu()
	{
		return true;
	}

	@Override
	public float	getContentMenuRate()
	{
		return 0;
	}

	@Override
	public float	getContentMenuFixY()
	{
		return 0;
	}

	@Override
	public void	touch(CyMenuAnimationStateContext context, CyTouch touch)
	{
	}

	@Override
	public void	start(CyMenuAnimationStateContext context)
	{
		// Called on entry to this state, resetting the interpolator before the first updateFrame
		// advances it.
		mRate.reset();
	}

	@Override
	public void	updateFrame(CyMenuAnimationStateContext context)
	{
		// 進捗を進める。
		mRate.updateFrame();

		// 進捗を通知する。
		context.setMenuRate(getMenuRate());

		// アニメーションが終了した場合、メニューを開き終わった状態へ遷移する。
		if (mRate.getValue() >= 1)
			context.changeState(2);

		// A draw is requested on every frame, including the one that changes state, so the last
		// rate is rendered too.
		context.requestDraw();
	}

	@Override
	public void	end(CyMenuAnimationStateContext context)
	{

	}

	public CyMenuAnimationStateOpeningMenu(float startInterpolationRate)
	{
		// Example: a start rate of 0.4 animates from 0.4 to 1, so opening continues from a partly
		// open menu instead of from 0.
		mRate = new CyLinerRateInterpolator(startInterpolationRate, 1);
	}

	private final CyInterpolator	mRate;
}
