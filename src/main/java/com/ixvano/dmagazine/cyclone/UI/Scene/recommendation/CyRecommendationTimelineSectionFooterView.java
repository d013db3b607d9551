/*
 * Lays out a section footer with a read-in-viewer button and a bookmark toggle, each forwarding
 * its tap to the presenter for the target section. Taps are ignored until both menus have finished
 * closing, and also once onFinal has cleared the presenter. The bookmark button disables itself on
 * each accepted tap until setBookmarkState re-enables it with the new selection.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyColorResourcesButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderWithSelected;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyColor;

/** セクションが終了した事を示すセクションのフッタービューです。 */
public class CyRecommendationTimelineSectionFooterView extends CyPositioningNode {
	private CyRecommendationPresenter mPresenter;
	private CyRecommendationSection mTargetSection;
	private float mWidth;
	private float mHeight;
	private final CyReadByViewerButton mViewerButton;
	private final CyColorResourcesButton mBookmarkButton;
	/**
	 * Set to false by an accepted bookmark tap and back to true by setBookmarkState, blocking
	 * repeat taps until the new state is applied.
	 */
	private boolean mBookmarkButtonEnabled;

	public CyRecommendationTimelineSectionFooterView(
			CyNodeContext context,
			CyApplicationViewController controller,
			CyRecommendationPresenter presenter,
			CyRecommendationSection section) {
		super(context);

		mPresenter = presenter;
		mTargetSection = section;

		mViewerButton = createReadByViewerButton(controller);
		mBookmarkButton = createBookmarkButton(controller);
		mBookmarkButtonEnabled = true;

		addChild(mViewerButton);
		addChild(mBookmarkButton);
	}

	@Override
	public void onFinal() {
		mPresenter = null;
		mTargetSection = null;
	}

	public void setSize(float width, float height) {
		mWidth = width;
		mHeight = height;
		resetPositionAndSize();
	}

	public void setBookmarkState(boolean selected) {
		mBookmarkButtonEnabled = true;
		mBookmarkButton.setIsSelected(selected);
	}

	public float getHeight() {
		return mHeight;
	}

	/** 全てのボタンの長押し状態をキャンセルします。 */
	public void cancelTouch() {
		mBookmarkButton.cancelTouchDown();
		mViewerButton.cancelTouchDown();
	}

	private void resetPositionAndSize() {
		float vw = mContext.mDeviceInfo._portraitWidth;
		float swidth = mContext.mDeviceInfo._safeWidth;
		// The width basis is the portrait width capped at the safe width. The button row spans
		// about 0.769 of it, the viewer button about 0.646, and the bookmark is a square 21/32 of
		// the footer height. For example, basis 390 and height 64 give a 300 row, a 252 viewer
		// button and a 42 bookmark.
		if (vw > swidth) {
			vw = swidth;
		}
		float safeArea = 0.7692308f * vw;
		float lw = mHeight;
		float mb = vw * 0.64615387f;
		float sb = lw * 21.0f / 32.0f;
		mViewerButton.setSize(mb, lw, lw * 0.25f);
		mBookmarkButton.setSize(sb, sb);
		final float bw = mBookmarkButton.getWidth();
		// The row is centred in the footer, and the bookmark is centred in the gap to the right of
		// the viewer button. With footer width 390 and a 42-wide bookmark, left is 45 and the
		// bookmark x is 45 + 252 + 3 = 300.
		float left = (mWidth - safeArea) / 2.0f;
		mBookmarkButton.setNodePosition(
				left + mb + (safeArea - mb - bw) / 2,
				(mHeight - sb) * 0.5f);
		mViewerButton.setNodePosition(
				left,
				(mHeight - lw) * 0.5f);
	}

	private CyReadByViewerButton createReadByViewerButton(CyApplicationViewController controller) {
		CyButtonStatus status = new CyButtonStatus();
		status.touchEnableCallback = (button, x) -> controller.canButtonTouch();
		status.touchUpCallback = (button) -> {
			button.cancelTouchDown();
			// Taps during a menu close are dropped, and the presenter null check covers taps
			// arriving after onFinal.
			if (!controller.isMenuCloseFinish() || !controller.isContentMenuCloseFinish()) {
				return;
			}
			if (mPresenter != null) {
				mPresenter.openViewer(mTargetSection);
			}
		};
		return new CyReadByViewerButton(mContext, controller, status);
	}

	private CyColorResourcesButton createBookmarkButton(CyApplicationViewController controller) {
		CyButtonStatus status = new CyButtonStatus();
		status.touchEnableCallback = (button, x) -> mBookmarkButtonEnabled && controller.canButtonTouch();
		status.touchUpCallback = (button) -> {
			button.cancelTouchDown();
			if (!controller.isMenuCloseFinish() || !controller.isContentMenuCloseFinish() ||
					mPresenter == null) {
				return;
			}
			// The button is disabled before the presenter call; its current selected state decides
			// whether the bookmark is removed or added.
			mBookmarkButtonEnabled = false;
			if (button.isSelected()) {
				mPresenter.removeBookmark(mTargetSection);
			} else {
				mPresenter.setBookmark(mTargetSection);
			}
		};
		String normalTexture = "cyicon_bookmark";
		String selectedTexture = "cyicon_bookmark_on";
		CyColorResourcesButton button = new CyColorResourcesButton(mContext, controller, status,
				new CyButtonTextureLoaderWithSelected(normalTexture, selectedTexture));
		button.setSelectedColor(new CyColor(0, 145, 93));
		return button;

	}
}
