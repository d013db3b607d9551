/*
 * One row of the suggestion list: a left-aligned text label set to the right by an icon-width gap,
 * with a thin bottom line drawn in onDraw. The rect, size, font and text setters change state only
 * when a value differs, and then mark the content changed. updateImmediately then lays out the
 * label and the line from the stored size and font. A click passes the current text to an optional
 * receiver, and touch and cancel events are ignored.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.suggest;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTextView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.CyNativeSearchSuggestTextReceiver;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

public class CyNativeSearchSuggestListItem extends CyListViewItem {

	private final CyTextView mSuggestTextView;
	private final CyPrimitive mBottomLinePrimitive;

	/**
	 * The row's own size, returned by getWidth and getHeight and read during layout.
	 */
	private float mWidth = 0.f;
	private float mHeight = 0.f;

	/**
	 * Zero until setFontSize is called. At zero the icon gap is zero and the label takes the full
	 * width.
	 */
	private float mFontSize;

	/**
	 * Never null, because setSuggestText maps null to an empty string.
	 */
	private String mSuggestString = "";

	private CyNativeSearchSuggestTextReceiver mSuggestTextReceiver;

	public CyNativeSearchSuggestListItem(final CyNodeContext context) {
		super(context);
		mBottomLinePrimitive = new CyPrimitive();
		mBottomLinePrimitive.setColor((byte)0xD9, (byte)0xDD, (byte)0xE0, (byte)0xFF);
		mSuggestTextView = createTextView(context);

		addChild(mSuggestTextView);
	}

	@Override
	public void onCancelledTouched(final float x, final float y) {
	}

	@Override
	public float getX() {
		// Returns the node position set through setItemRect.
		return _nodeX;
	}

	@Override
	public float getY() {
		return _nodeY;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public void setItemRect(final float x, final float y, final float w, final float h) {
		// Position and size unchanged: no change notice is sent.
		if (super.equalsPosition(x, y) && mWidth == w && mHeight == h) {
			return;
		}

		setNodePosition(x, y);
		mWidth = w;
		mHeight = h;
		onChangedContent();
	}

	@Override
	public void setItemSize(final float w, final float h) {
		// Sets only the size. The node position stays as it was.
		if (mWidth == w && mHeight == h) {
			return;
		}

		mWidth = w;
		mHeight = h;

		onChangedContent();
	}

	@Override
	public void onTouched(final float x, final float y) {
	}

	@Override
	public void onClick(final float x, final float y) {
		// Sends the stored text, which may be empty.
		requestSelect(mSuggestString);
	}

	@Override
	protected void updateImmediately() {
		final float w = getWidth();
		final float h = getHeight();
		final float screenScale = mContext.mDeviceInfo._screenScale;

		// The line sits along the bottom edge and is screenScale tall. For example, with h = 40
		// and a scale of 2, it starts at y = 38 and is 2 tall.
		mBottomLinePrimitive.setRect(0.f, h - screenScale, w, screenScale);
		// Gap left for an icon. For example, a font of 12 gives an offset of 22.932, and the label
		// width is w - 22.932.
		final float iconSize = mFontSize * 1.911f;
		mSuggestTextView.setNodePosition(iconSize, 0.f);
		mSuggestTextView.setFontSize(mFontSize);
		mSuggestTextView.setText(mSuggestString);
		mSuggestTextView.setSize(w - iconSize, h);

		onUpdatedContent();

		// The line's vertices are rebuilt after its rect changes above.
		resetVertexSprite();
	}

	@Override
	public void onDraw(final CyGraphicSystem gs) {
		mBottomLinePrimitive.draw(gs);
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();

		// A screen refresh also rebuilds the line's vertices.
		resetVertexSprite();
	}

	private void resetVertexSprite() {
		mBottomLinePrimitive.resetVertex();
	}

	@Override
	public boolean onEvent(final int eventCode, final Object data) {
		switch (eventCode) {
		// 画像解放完了
		case CyUIConfig.CyEventResetVertex:
			// The line's vertices are rebuilt when this event arrives. The event still passes on
			// to the parent class.
			resetVertexSprite();
			break;
		}

		return super.onEvent(eventCode, data);
	}

	@Override
	public void onFinal() {
		// Once cleared, later clicks are dropped.
		mSuggestTextReceiver = null;
	}

	public void setFontSize(final float fontSize) {
		// An exact float compare: the same size sends no change notice.
		if (fontSize == mFontSize) {
			return;
		}

		mFontSize = fontSize;

		onChangedContent();
	}

	/**
	 * サジェストテキストのセット
	 * @param suggest サジェスト内容
	 */
	public void setSuggestText(final String suggest) {
		String suggestString = suggest;
		if (suggest == null) {
			suggestString = "";
		}

		// An equal text sends no change notice, so no relayout is queued.
		if (CyString.equalsString(mSuggestString, suggestString)) {
			return;
		}

		mSuggestString = suggestString;

		onChangedContent();
	}

	public void setReceiver(final CyNativeSearchSuggestTextReceiver suggestTextReceiver) {
		mSuggestTextReceiver = suggestTextReceiver;
	}

	private void requestSelect(final String suggest) {
		final CyNativeSearchSuggestTextReceiver receiver = mSuggestTextReceiver;
		// Without a receiver, the click has no effect.
		if (receiver == null) {
			return;
		}

		receiver.onSelectedSuggestText(suggest);
	}

	private static CyTextView createTextView(final CyNodeContext context) {
		final CyTextView label = new CyTextView(context);
		label.setFontColor((byte)52, (byte)61, (byte)67);
		label.setAlign(CyTextView.Align.LEFT);
		return label;
	}
}
