/*
 * Base class for UI nodes that gate drawing and touch behind flags and delay content refresh with
 * a dirty flag. A subclass calls onChangedContent to mark itself dirty and request a frame update.
 * The next onUpdateFrame then runs updateImmediately, followed by onUpdatedContent, which clears
 * the flag and requests a draw. setInScreen calls the onChangedInScreenForDraw hook only when at
 * least one of its two flags actually changes.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public abstract class CyUIPartsNode extends CyPositioningNode {
	private boolean mIsTouchable = true;	// タッチの可否
	private boolean mIsVisible = true;		// 描画のやる・しない
	/**
	 * Starts true, so the first onUpdateFrame always calls updateImmediately.
	 */
	private boolean mIsDirty = true;		// 内容の更新情報
	private boolean mIsInScreen = true;		// アプリ側から見て画面内・画面外
	private boolean mIsInScreenForDraw = true;		// onDrawにて画面に描画するかどうか　スクロールのとき使う

	public CyUIPartsNode(CyNodeContext nodeContext) {
		super(nodeContext);
	}

	@Override
	public void onUpdateFrame() {
		if (mIsDirty) {
			updateImmediately();
			onUpdatedContent();
		}
	}

	@Override
	public void draw(CyGraphicSystem gs, CyCanvasViewPort viewPort) {
		// Drawing needs both the draw-visibility flag and visibility; mIsInScreen plays no part
		// here.
		if (mIsInScreenForDraw && isVisible()) {
			super.draw(gs, viewPort);
		}
	}

	@Override
	public void touch(CyTouch touch, CyCanvasViewPort viewPort) {
		if (mIsTouchable) {
			super.touch(touch, viewPort);
		}
	}

	public void setVisibility(boolean visible) {
		mIsVisible = visible;
		mContext.setNeedsDraw();
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	public void setInScreen(boolean inScreen, boolean inScreenForDraw) {
		// If neither flag changes, nothing happens; otherwise the hook gets the draw flag, even
		// when only mIsInScreen changed.
		if (mIsInScreen == inScreen && mIsInScreenForDraw == inScreenForDraw) return;
		mIsInScreen = inScreen;
		mIsInScreenForDraw = inScreenForDraw;
		onChangedInScreenForDraw(mIsInScreenForDraw);
	}

	public boolean isInScreen() {
		return mIsInScreen;
	}

	public void setTouchable(boolean touchable) {
		// Unlike setVisibility, this does not request a redraw.
		mIsTouchable = touchable;
	}

	public boolean isTouchable() {
		return mIsTouchable;
	}

	/**
	 * 内部コンテンツの内容が変わっていることの通知
	 */
	protected void onChangedContent() {
		mIsDirty = true;
		mContext.setNeedsUpdateFrame();
	}

	/**
	 * 内部コンテンツを画面に反映したことの通知
	 */
	protected void onUpdatedContent() {
		mIsDirty = false;
		mContext.setNeedsDraw();
	}

	/**
	 * 内部コンテンツの内容を画面に即座に反映する
	 */
	protected abstract void updateImmediately();

	/**
	 * 画面外から画面内・画面内から画面外のいずれかの状態になったときに呼ばれる
	 * @param inScreen
	 */
	protected void onChangedInScreenForDraw(boolean inScreen) {}
}
