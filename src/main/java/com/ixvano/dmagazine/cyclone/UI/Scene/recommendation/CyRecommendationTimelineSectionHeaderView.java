/*
 * Shows a section title centred in a header, with its size and font derived from the header
 * height.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTextView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/** タイムラインのセクションヘッダーです。 */
public class CyRecommendationTimelineSectionHeaderView extends CyPositioningNode {

	private final CyTextView mTitleView;
	private float mHeight;
	private float mWidth;

	public CyRecommendationTimelineSectionHeaderView(CyNodeContext context) {
		super(context);
		mTitleView = new CyTextView(context);
		mTitleView.setAlign(CyTextView.Align.CENTER);
		addChild(mTitleView);
	}

	/** セクションのサイズを変更します。 */
	public void setSize(float width, float height) {
		mWidth = width;
		mHeight = height;
		resetPositionAndSize();
	}

	/** セクションのタイトルを設定します。 */
	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public float getHeight() {
		return mHeight;
	}

	private void resetPositionAndSize() {
		// A quarter of the height is both the font size and the total horizontal margin, split
		// evenly. For example, height 40 gives font 10 and a title 10 narrower than the header,
		// starting at x 5.
		final float mergin = mHeight * 0.25f;
		mTitleView.setSize(mWidth - mergin, mHeight);
		mTitleView.setNodePosition(mergin * 0.5f, 0);
		mTitleView.setFontSize(mergin);
	}
}
