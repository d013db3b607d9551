/*
 * A node that fronts the menu and side animation state machines and two header-hide animations,
 * and answers hit tests against the item-menu buttons. If the presenter is null, or after onFinal,
 * mIsRelease is true and the machines are null. In that case every method that uses a machine
 * returns early with 0 or false. The header methods and hit tests keep working because their
 * objects are always created. Touches reach the menu machine except pinches, and the node itself
 * always reports a touch as not handled.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.animation.side.CySideAnimationStateMachine;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationStateMachine;

public class CyViewAnimation extends CyPositioningNode {
	private CyMenuAnimationStateMachine mMenuAnimationStateMachine;
	private CySideAnimationStateMachine mSideAnimationStateMachine;
	private float mMenuWidth;
	private byte mAppType;
	private CyButton mItemMenuAreaMenuButton;
	private CyButton mItemMenuTopButton;
	private float mDragEnableHeight;
	private CyHeaderAnimation mHeaderAnimation;
	private CyHeaderAnimation mSubHeaderAnimation;
	/**
	 * When true, both state machines may be null, which is why every machine call is guarded by
	 * this flag first.
	 */
	private boolean mIsRelease;
	private CyUpdateState mUpdateState;

	public CyViewAnimation(CyNodeContext nodeContext, CyApplicationViewController controller, CyViewPresenter presenter) {
		super(nodeContext);
		mUpdateState = controller.getUpdateState();
		mIsRelease = false;
		mAppType = controller.getAppType();
		mMenuWidth = 0;
		if (presenter == null) {
			mMenuAnimationStateMachine = null;
			mSideAnimationStateMachine = null;
			mIsRelease = true;
		} else {
			mMenuAnimationStateMachine = new CyMenuAnimationStateMachine(controller, nodeContext, presenter);
			mSideAnimationStateMachine = new CySideAnimationStateMachine(controller, presenter);
		}
		// Both references start on the same placeholder button, so the hit tests never see null
		// before setItemMenuButton runs.
		mItemMenuAreaMenuButton = mItemMenuTopButton = new CyButton(nodeContext, controller);
		mDragEnableHeight = 0f;
		mHeaderAnimation = new CyHeaderAnimation();
		mSubHeaderAnimation = new CyHeaderAnimation();
	}

	@Override
	public void updateFrame() {
		if (mIsRelease) return;
		mMenuAnimationStateMachine.updateFrame();
	}

	@Override
	public boolean onTouch(CyTouch touch) {
		// Pinch touches are not forwarded; the result is false even when the menu machine did
		// receive the touch.
		if (!touch._isPinch && !mIsRelease) mMenuAnimationStateMachine.onTouch(touch);
		return false;
	}

	@Override
	public void onRefreshScreen() {
		if (mIsRelease) return;
		mMenuAnimationStateMachine.onRefreshScreen();
		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		// Each refresh moves the node to the device's left/top offset.
		setNodePosition(deviceInfo._left, deviceInfo._top);
	}

	public void setMenuWidth(float menuWidth) {
		mMenuWidth = menuWidth;
	}

	public void setItemMenuButton(CyButton areaMenu, CyButton top) {
		// A null argument keeps the current button, so either button can be replaced on its own.
		if (areaMenu != null) {
			mItemMenuAreaMenuButton = areaMenu;
		}
		if (top != null) {
			mItemMenuTopButton = top;
		}
	}

	/**
	 * A touch counts as outside when it does not collide with the area-menu button.
	 */
	public boolean isOutsideOfItemMenu(CyTouch touch) {
		return !mItemMenuAreaMenuButton.isCollision(touch);
	}

	public boolean isTouchTopOfItemMenu(CyTouch touch) {
		return mItemMenuTopButton.isCollision(touch);
	}

	public boolean isTouchTopOfItemMenuX(float x) {
		return mItemMenuTopButton.isCollisionX(x);
	}
	public boolean isTouchTopOfItemMenuY(float y) {
		return mItemMenuTopButton.isCollisionY(y);
	}

	public boolean isTouchTopOfItemMenuTop(float top) {
		return mItemMenuTopButton.isCollisionTop(top);
	}

	public void openMenu() {
		if (mIsRelease) return;
		mMenuAnimationStateMachine.requestToOpenMenu();
		// Touch tracking in the menu machine is reset right after the request, for both opening
		// and closing.
		touchesCancelled();
	}

	public void closeMenu() {
		if (mIsRelease) return;
		mMenuAnimationStateMachine.requestToCloseMenu();
		touchesCancelled();
	}

	public boolean isMenuOpenFinish() {
		if (mIsRelease) return false;
		return mMenuAnimationStateMachine.isOpenedMenu();
	}

	public boolean isMenuCloseFinish() {
		if (mIsRelease) return false;
		return mMenuAnimationStateMachine.isClosedMenu();
	}

	public void openContentMenu() {
		if (mIsRelease) return;
		mMenuAnimationStateMachine.requestToOpenContentMenu();
	}

	public void closeContentMenu() {
		if (mIsRelease) return;
		mMenuAnimationStateMachine.requestToCloseContentMenu();
	}

	public boolean isContentMenuOpenFinish() {
		if (mIsRelease) return false;
		return mMenuAnimationStateMachine.isOpenedContentMenu();
	}

	public boolean isContentMenuCloseFinish() {
		if (mIsRelease) return false;
		return mMenuAnimationStateMachine.isClosedContentMenu();
	}

	public float getMenuX() {
		if (mIsRelease) return 0;
		// The menu slides left as the rate grows. Example: width 300 and rate 0.5 give -150; rate
		// 0.333 gives -99.9, which floor turns into -100, so the result is always a whole number.
		return (float)Math.floor(mMenuWidth * mMenuAnimationStateMachine.getMenuRate() * -1);
	}

	public float getMenuRate() {
		if (mIsRelease) return 0;
		return mMenuAnimationStateMachine.getMenuRate();
	}

	public float getContentMenuRate() {
		if (mIsRelease) return 0;
		return mMenuAnimationStateMachine.getContentMenuRate();
	}

	public float getContentMenuFixY() {
		if (mIsRelease) return 0;
		return mMenuAnimationStateMachine.getContentMenuFixY();
	}

	public void setDragEnableHeight(float height) {
		mDragEnableHeight = height;
	}

	public float getDragEnableHeight() {
		return mDragEnableHeight;
	}

	/**
	 * true asks the side machine to show and false asks it to hide; the visible amount is read
	 * back through getSideVisibleRate.
	 */
	public void setShouldSideVisible(boolean isTrue) {
		if (mIsRelease) return;
		if (isTrue) {
			mSideAnimationStateMachine.requestToShowing();
		} else {
			mSideAnimationStateMachine.requestToHiding();
		}
	}

	public void resetSideVisibleTime() {
		if (mIsRelease) return;
		mSideAnimationStateMachine.resetTimeOnStartedToWait();
	}

	public void sideAnimation() {
		if (mIsRelease) return;
		mSideAnimationStateMachine.updateFrame();
	}

	public void sideAnimationToFinish() {
		if (mIsRelease) return;
		mSideAnimationStateMachine.endAnimationInTheMiddle();
	}

	public float getSideVisibleRate() {
		if (mIsRelease) return 0;
		return mSideAnimationStateMachine.getRate();
	}

	/**
	 * Passes this node to the header animation; the boolean it returns is passed straight through.
	 */
	public boolean headerAnimation() {
		return mHeaderAnimation.animation(this);
	}

	public void setShouldHeaderHideIfNeeds(boolean isTrue) {
		// App type 0 never hides the header; a redraw is requested only when the animation reports
		// that its hide request changed.
		if (mAppType == 0) isTrue = false;
		if (mHeaderAnimation.setShouldHideIfNeeds(isTrue)) mUpdateState.setNeedsDraw();
	}

	public boolean shouldHeaderHide() {
		return mHeaderAnimation.shouldHide();
	}

	public void finishHeaderAnimation() {
		mHeaderAnimation.finishHeaderAnimation();
	}

	public void headerVisibleWithFinish() {
		mHeaderAnimation.visibleWithFinish();
	}

	public float getArrivalHeaderRate() {
		return mHeaderAnimation.getArrivalRate();
	}

	public boolean subHeaderAnimation() {
		return mSubHeaderAnimation.animation(this);
	}

	public void setShouldSubHeaderHideIfNeeds(boolean isTrue) {
		if (mAppType == 0) isTrue = false;
		if (mSubHeaderAnimation.setShouldHideIfNeeds(isTrue)) mUpdateState.setNeedsDraw();
	}

	public boolean shouldSubHeaderHide() {
		return mSubHeaderAnimation.shouldHide();
	}

	public void finishSubHeaderAnimation() {
		mSubHeaderAnimation.finishHeaderAnimation();
	}

	public void subHeaderVisibleWithFinish() {
		mSubHeaderAnimation.visibleWithFinish();
	}

	public float getArrivalSubHeaderRate() {
		return mSubHeaderAnimation.getArrivalRate();
	}

	public void touchesCancelled() {
		if (mIsRelease) return;
		mMenuAnimationStateMachine.resetTouch();
	}

	@Override
	public void onFinal() {
		// Only the state machines are dropped; the header animations and item-menu buttons stay
		// usable.
		mIsRelease = true;
		mMenuAnimationStateMachine = null;
		mSideAnimationStateMachine = null;
	}
}
