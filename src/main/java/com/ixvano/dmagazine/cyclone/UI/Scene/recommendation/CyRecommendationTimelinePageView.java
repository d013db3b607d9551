/*
 * Displays one recommendation page as a picture sprite with a page-count view beneath it, and
 * implements CyThumbnail only nominally. The sprite starts on a shared loading texture. Content
 * arrives through setPicture and is parked in mNextTexture under mSyncObject until onUpdateFrame
 * or changeTextureIfNeeds swaps it in and releases the texture it replaces. Layout fits the
 * texture to the bounds given by setSize, centres it vertically, places the page count under it
 * and reports size changes through the callback. When the view comes back on screen with no usable
 * content, it reverts to the loading texture and asks the callback to load the page again.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUIPartsNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

import java.util.ArrayList;
import java.util.List;

/** 各ページを表示するViewです。 */
public class CyRecommendationTimelinePageView extends CyUIPartsNode
		implements CyThumbnail {

	/** Callback */
	public interface CyRecommendationTimelinePageViewCallback {
		/** テクスチャ読み込み要求 */
		void onRequestLoad(CyRecommendationPage page);
		/** サイズ変更通知 */
		void onChangedSize(CyRecommendationTimelinePageView view, float width, float height);
	}

	/**
	 * Shared placeholder loaded once in the constructor. It is never released while it is being
	 * replaced by content. onFinal releases it directly only when the sprite is not showing it,
	 * because otherwise the release of the sprite's texture already covers it.
	 */
	private CyTexture mLoadingTexture;
	/** ローディング画像を表示中ならtrue */
	private boolean mIsLoadingTexture;
	/**
	 * Shows either mLoadingTexture or the current content texture; mIsLoadingTexture tells which,
	 * and only content textures are released when replaced.
	 */
	private final CySprite mPicture;
	/** ページ番号表示ノード */
	private final CyRecommendationTimelinePageCountView mPageCount;

	/** ページの情報 */
	private final CyRecommendationPage mPageInformation;
	/**
	 * Guards mNextTexture, which setPicture writes and onUpdateFrame reads, so the hand-off
	 * between them happens as one step.
	 */
	private final Object mSyncObject = new Object();
	/**
	 * Content texture received but not yet shown, or null when nothing is pending; this view owns
	 * it until it is swapped into the sprite or released.
	 */
	private CyTexture mNextTexture;
	private CyRecommendationTimelinePageViewCallback mCallback;
	/**
	 * Displayed picture size from the last layout, compared with newly computed values to decide
	 * whether onChangedSize fires.
	 */
	private float mWidth;
	private float mHeight;
	/**
	 * Layout bounds from setSize: portrait textures fill mMaxPictureHeight, landscape textures
	 * fill mMaxPictureWidth, and mPageCountHeight sizes the page-count view.
	 */
	private float mMaxPictureWidth;
	private float mMaxPictureHeight;
	private float mPageCountHeight;

	public CyRecommendationTimelinePageView(
			CyNodeContext context,
			CyRecommendationPage page) {
		super(context);

		mPageInformation = page;

		// The sprite begins on the placeholder, so mIsLoadingTexture must start true; otherwise
		// later code would release the placeholder as if it were content.
		mLoadingTexture = mContext.loadTextureFromPathWithResourceType("dmagazine_loading");
		mPicture = new CySprite(mLoadingTexture);
		mIsLoadingTexture = true;

		mPageCount = new CyRecommendationTimelinePageCountView(context);
		addChild(mPageCount);
	}

	@Override
	public void onUpdateFrame() {
		// Applies a pending texture before the base frame update, holding the same lock as
		// setPicture so the pending texture cannot be replaced mid-swap.
		synchronized (mSyncObject) {
			if (mNextTexture != null) {
				onChangedContent();
			}
			super.onUpdateFrame();
		}
	}

	@Override
	public void onDraw(CyGraphicSystem system) {
		mPicture.draw(system);
	}

	@Override
	public void onFinal() {
		// Releases here are immediate rather than queued. The pending texture and whatever the
		// sprite shows go first, and the placeholder is released separately only when the sprite
		// was not showing it, so it is released exactly once.
		mContext.mTextureLoader.releaseTexture(mNextTexture);
		mNextTexture = null;
		mContext.mTextureLoader.releaseTexture(mPicture.getTexture());
		mPicture.changeTexture(null);
		if (!mIsLoadingTexture) {
			mContext.mTextureLoader.releaseTexture(mLoadingTexture);
		}
		mLoadingTexture = null;
		mCallback = null;
	}

	public void setSize(float maxPictureWidth, float maxPictureHeight, float pageCountHeight,
			boolean large) {
		mMaxPictureWidth = maxPictureWidth;
		mMaxPictureHeight = maxPictureHeight;
		mPageCountHeight = pageCountHeight;

		// Lays out at once with the new bounds; large decides whether a resulting size change is
		// reported to the callback.
		resetPositionAndSize(large);

	}

	/** テクスチャを設定する */
	public void setPicture(CyTexture newTexture) {
		synchronized (mSyncObject) {
			// A texture still pending from an earlier call is released through the queue, so when
			// several calls come between frames only the newest is shown.
			mContext.mTextureLoader.releaseTextureWithSetQueue(mNextTexture);
			mNextTexture = newTexture;
			onChangedContent();
		}
	}

	public void setCallback(CyRecommendationTimelinePageViewCallback callback) {
		mCallback = callback;
	}

	/** @see CyRecommendationPage#setLoadingPageOrder */
	public void setLoadingPageOrder(float page, boolean set) {
		mPageInformation.setLoadingPageOrder(page, set);
	}

	/** @see CyRecommendationPage#setLoadingSectionOrder */
	public void setLoadingSectionOrder(float section, boolean set) {
		mPageInformation.setLoadingSectionOrder(section, set);
	}

	/** ページ数の変化を通知 */
	public void setPage(int current, int max) {
		mPageCount.setPage(current, max);
		onChangedContent();
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	/** ターゲットの情報かどうかを判別する */
	public boolean isTarget(CyRecommendationPage page) {
		// Compares by reference, not by content.
		return mPageInformation == page;
	}

	/** 持っている情報を返す */
	public CyRecommendationPage getPageInformation() {
		return mPageInformation;
	}

	/** テクスチャをローディング画像へ変更する(コンテンツ画像を破棄する) */
	public void switchToLoadingTexture() {
		// Does nothing while the placeholder is already shown, which also keeps setLoadingTexture
		// from releasing the placeholder.
		if (mIsLoadingTexture) {
			return;
		}
		setLoadingTexture();
	}

	// CyUIPartsNode

	@Override
	protected void onChangedInScreenForDraw(boolean inScreen) {
		// Only the move onto the screen matters. A content texture that has become null or
		// disabled is replaced with the placeholder. Whenever the placeholder is shown, the
		// callback is asked to load the page, so pages scrolled back into view reload their
		// pictures.
		if (!inScreen) {
			return;
		}
		if (!mIsLoadingTexture) {
			CyTexture current = mPicture.getTexture();
			if (current == null || !current.isEnable()) {
				setLoadingTexture();
			}
		}
		if (mIsLoadingTexture && mCallback != null) {
			mCallback.onRequestLoad(mPageInformation);
		}
	}

	@Override
	protected void updateImmediately() {
		// Swaps in any pending texture before layout, so sizing uses the new texture's dimensions.
		// It passes large as true, so size changes are reported.
		changeTextureIfNeeds();
		resetPositionAndSize(true);
	}

	private void changeTextureIfNeeds() {
		if (mNextTexture == null) {
			return;
		}
		// A pending texture that is not enabled is discarded and the view falls back to the
		// placeholder, then asks the callback to load the page again.
		if (!mNextTexture.isEnable()) {
			mContext.mTextureLoader.releaseTextureWithSetQueue(mNextTexture);
			mNextTexture = null;
			setLoadingTexture();
			if (mCallback != null) {
				mCallback.onRequestLoad(mPageInformation);
			}
			return;
		}
		// Only an outgoing content texture is released; the placeholder is kept for reuse and
		// released in onFinal.
		if (!mIsLoadingTexture) {
			mContext.mTextureLoader.releaseTextureWithSetQueue(mPicture.getTexture());
		}
		// mNextTexture is cleared after the swap, because the sprite now holds that texture and it
		// must not be released a second time as pending.
		mPicture.changeTextureWithUV(mNextTexture);
		mNextTexture = null;
		mIsLoadingTexture = false;
	}

	private void resetPositionAndSize(boolean large) {
		final float pageCountHeight = mPageCountHeight;
		// The page-count view receives 2/7 of its height as the second parameter; for example,
		// height 28 gives 8.
		mPageCount.setViewParameters(0, 2.0f / 7.0f * pageCountHeight , pageCountHeight);

		CyTexture texture = mPicture.getTexture();
		// Without a texture the picture collapses to zero size, and mWidth and mHeight keep their
		// old values, so no size change is reported.
		if (texture == null) {
			mPicture.setSize(0, 0);
			onUpdatedContent();
			return;
		}
		// Aspect is width over height, and exactly square counts as portrait. Portrait: a 600x800
		// texture with max height 400 has aspect 0.75 and becomes 300x400. Landscape: an 800x600
		// texture with max width 500 becomes 500x375.
		final float aspect = (float) texture._width / texture._height;
		final boolean portrait = aspect <= 1;
		final float maxHeight = mMaxPictureHeight;
		float width;
		float height;
		if (portrait) {
			width = maxHeight * aspect;
			height = maxHeight;
		} else {
			width = mMaxPictureWidth;
			height = width * ((float) texture._height / texture._width);
		}
		boolean changedSize = width != mWidth || height != mHeight;
		mWidth = width;
		mHeight = height;

		mPicture.setSize(mWidth, mHeight);

		// Centres the picture vertically within the max height, so 375 tall in 400 gives y 12.5.
		// The page count is then centred horizontally on the picture and placed at its bottom
		// edge.
		mPicture.setPosition(0, (maxHeight - mHeight) * 0.5f);
		mPicture.resetVertex();
		mPageCount.setNodePosition(
				mPicture._x + mWidth * 0.5f - mPageCount.getWidth() * 0.5f,
				mPicture._y + mHeight);
		onUpdatedContent();
		// onChangedSize fires only for a large layout whose size actually changed, so repeated
		// layouts with the same texture make no call.
		if (large && changedSize && mCallback != null) {
			mCallback.onChangedSize(this, mWidth, mHeight);
		}
	}

	private void setLoadingTexture() {
		if (mIsLoadingTexture) {
			return;
		}
		CyTexture current = mPicture.getTexture();
		// The outgoing content texture is released through the queue before the placeholder is
		// shown; the early return above keeps the placeholder itself from being released here.
		mContext.mTextureLoader.releaseTextureWithSetQueue(current);

		mIsLoadingTexture = true;
		mPicture.changeTextureWithUV(mLoadingTexture);
	}


	// CyThumbnail

	@Override
	public CyCancelCheck getThmCancelCheck() {
		// Every CyThumbnail member from here on except getContent does nothing or returns a
		// constant: null, false, zero or the no-touch type.
		return null;
	}

	@Override
	public void removeObjectWithoutDrawList(CyApplicationViewController scene,
			CySceneStatus status) {
	}

	@Override
	public boolean isCreateThmObject() {
		return false;
	}

	@Override
	public void createObjectInDrawList(final CyApplicationViewController scene,
			final CyThumbnailLineStatus status, byte rows) {
	}

	@Override
	public boolean createThmIcon(CyThumbnailLineStatus status, boolean asyncOK) {
		return false;
	}

	@Override
	public void setTextString(CyThumbnailLineStatus status) {
	}

	@Override
	public void setIsReset() {
	}

	@Override
	public boolean createRightUpSprite(CyThumbnailLineStatus status) {
		return false;
	}

	@Override
	public void setRightUpRGB() {
	}

	@Override
	public void setRightUpAlpha(byte alpha) {
	}

	@Override
	public void setTextAlpha(byte alpha) {
	}

	@Override
	public void setAlpha(byte alpha) {
	}

	@Override
	public double getRight() {
		return 0;
	}

	@Override
	public double getLeft() {
		return 0;
	}

	@Override
	public double getY() {
		return 0;
	}

	@Override
	public double getCenterX() {
		return 0;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public float getListAreaHeight(CyListStatus status) {
		return 0;
	}

	@Override
	public void setIndex(int index) {
	}

	@Override
	public void setCenterX(double x) {
	}

	@Override
	public void addCenterX(double x) {
	}

	@Override
	public void setY(double y) {
	}

	@Override
	public boolean isRequest() {
		return false;
	}

	@Override
	public void onRefreshScreen(CyTextureLoaderForApplication loader, CyThumbnailLineStatus status, boolean info
	) {
	}

	@Override
	public void setRect(CyThumbnailLineStatus status
	) {
	}

	@Override
	public float getThmHeight() {
		return 0;
	}

	@Override
	public void setNeedsTextPosition() {
	}

	@Override
	public boolean getNeedsTextPosition() {
		return false;
	}

	@Override
	public byte getThumbnailLoad() {
		return 0;
	}

	@Override
	public byte getTextLoad() {
		return 0;
	}

	@Override
	public void setColor(boolean on) {
	}

	@Override
	public short getColor() {
		return 0;
	}

	@Override
	public void release(CyTextureLoaderForApplication llsw,
			CyApplicationViewInteractor dInterface) {
	}

	@Override
	public CyTextStatus getTextStatus(int num,
			CyThumbnailLineStatus ts
	) {
		return null;
	}

	@Override
	public String getText1() {
		return null;
	}

	@Override
	public String getText2() {
		return null;
	}

	@Override
	public CyContent getContent() {
		// Delegates to the page information; this is the only CyThumbnail member here that returns
		// real data.
		return mPageInformation.getContent();
	}

	@Override
	public void resetContent(CyContent data) {
	}

	@Override
	public CyPlacementSprite2 getIconSprite() {
		return null;
	}

	@Override
	public CyPrimitive getAreaSprite() {
		return null;
	}

	@Override
	public byte checkTouchType(float xx, float yy,
			int beforeTouchType, CySceneStatus backScene
	) {
		return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
	}

	@Override
	public boolean checkTouchX(float x) {
		return false;
	}

	@Override
	public float getWidthHalf() {
		return 0;
	}

	@Override
	public boolean hasCreatorsTagList() {
		return false;
	}

	@Override
	public List<CyTagEx> getCreatorsTagList() {
		return null;
	}

	@Override
	public void selectIconColor(CySceneStatus backScene) {
	}

	@Override
	public void cancelIconColor() {
	}

	@Override
	public void setSubIconColor(boolean on, int colcount) {
	}

	@Override
	public boolean refreshTextCreate() {
		return false;
	}

	@Override
	public boolean refreshThmCreate() {
		return false;
	}

	@Override
	public boolean shouldFixText() {
		return false;
	}

	@Override
	public boolean getNeedsRequestTextForPinch() {
		return false;
	}

	@Override
	public boolean shouldRequestTextFromInLineIcon() {
		return false;
	}

	@Override
	public void requestText(CyThumbnailLineStatus status, boolean force) {
	}

	@Override
	public void requestThumbnail(CyThumbnailLineStatus status) {
	}

	@Override
	public void cancelRequest(CyTextureLoaderForApplication llsw,
			CySceneStatus backScene) {
	}

	@Override
	public void resetTextureWhenPinchChange(
			CyThumbnailLineStatus status) {
	}

	@Override
	public void startSubFunctionRequest() {
	}

	@Override
	public boolean canRequestTextSkip() {
		return false;
	}

	@Override
	public void cancelFunctionColor() {
	}

	@Override
	public void selectFunctionColor(CySceneStatus backScene) {
	}

	@Override
	public void updateWhenSetText(CyThumbnailLineStatus status) {
	}

	@Override
	public void resetAnimationColor() {

	}

	@Override
	public boolean animateColor(int num, CySceneStatus backScene) {
		return false;
	}

	@Override
	public CyThumbnailIconInTextLine getTextLineIcon() {
		return null;
	}

	@Override
	public void textPosition(
			CyThumbnailLineStatus status,
			float barTopY, float barRight, float textTopY,
			boolean needsPosition) {
	}

	@Override
	public void confirmStateSize(CyThumbnailLineStatus status
	) {
	}

	@Override
	public void confirmStatePosition(CyThumbnailLineStatus status) {
	}

	@Override
	public void confirmRightUpSize(CyThumbnailLineStatus status) {
	}

	@Override
	public void confirmRightUpPosition(CyThumbnailLineStatus status) {
	}

	@Override
	public void fixWhenAfterRightUp(CyThumbnailLineStatus status) {
	}

	@Override
	public boolean isThumbnailComplete() {
		return false;
	}

	@Override
	public void setEditColor() {
	}

	@Override
	public boolean setNeedsCancelRequest() {
		return false;
	}

	@Override
	public boolean canTouchRightUp() {
		return false;
	}

	@Override
	public boolean setThumbnail(CyThumbnailLineStatus status) {
		return false;
	}

	@Override
	public void setWidth(float x, float w, float left) {
	}

	@Override
	public void loadingWidth(float x, float y, float w
			, float h) {
	}

	@Override
	public void confirmPosition(ArrayList<CySpriteProtocol> dlts, CyThumbnailLineStatus status) {
	}

	@Override
	public boolean setText(CyThumbnailLineStatus status) {
		return false;
	}

	@Override
	public boolean isSettedText() {
		return false;
	}

	@Override
	public boolean isLoadedText() {
		return false;
	}

	@Override
	public void clearText(CyTextureLoaderForApplication loader) {
	}

	@Override
	public boolean isSubFunctionRequest() {
		return false;
	}

	@Override
	public void onRefreshScreenList(
			CyTextureLoaderForApplication loader,
			CyThumbnailLineStatus status) {
	}

	@Override
	public boolean needsBookFormatDraw() {
		return false;
	}

	@Override
	public boolean isSelectEditColorFrom2024UI() {
		return false;
	}

	@Override
	public boolean needsCancelRequest() {
		return false;
	}

	@Override
	public boolean needsContentStatusRequestWithReset() {
		return false;
	}

	@Override
	public boolean isRightUpDraw() {
		return false;
	}

	@Override
	public boolean getNeedsTextPositionWithIconSprite() {
		return false;
	}

	@Override
	public boolean needsRequestThumbnail() {
		return false;
	}

	@Override
	public boolean needsDefaultIconSprite() {
		return false;
	}

	@Override
	public boolean changeIconSprite(CyListStatus status) {
		return false;
	}

	@Override
	public boolean changeIconSprite(CyListStatus status, boolean highquality) {
		return false;
	}

	@Override
	public boolean needsStateIcon() {
		return false;
	}

	@Override
	public boolean createCartSprite(CyThumbnailLineStatus status) {
		return false;
	}

	@Override
	public boolean isDummy() {
		return false;
	}

	@Override
	public byte getIsEditTouch() {
		return 0;
	}

	@Override
	public void addShadowBuffer(CyGraphicSystem graphics) {
	}

	@Override
	public boolean isDrumThumbnail() {
		return false;
	}

	@Override
	public boolean needsCreateIconWhenText() {
		return false;
	}

	@Override
	public void setTextPosition(CyThumbnailLineStatus status) {
	}

	@Override
	public void drawWithText(CyGraphicSystem g) {
	}

	@Override
	public void draw(CyGraphicSystem g) {
	}

	@Override
	public void clearTextBooking(CyReleaseBookingQueue pa, CyTextureLoaderForApplication llsw) {
	}

	@Override
	public boolean needsCreateFileSizeText() {
		return false;
	}

	@Override
	public boolean needsCreateObjectInDrawList() {
		return false;
	}

	@Override
	public boolean needsRemoveObjectWithoutDrawList() {
		return false;
	}
}
