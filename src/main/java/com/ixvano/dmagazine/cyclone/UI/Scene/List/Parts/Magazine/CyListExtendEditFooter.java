/*
 * Draws and runs the footer bar shown while the controller is in edit mode: a background strip, a
 * left "すべて選択"/"選択解除" text link and a right rounded delete button with an icon and label. Each
 * frame and each touch first syncs edit mode and the canvas select state through
 * changeEditModeIfNeeds. That sets flags which onUpdateFrame turns into recoloring (fadeAnimation)
 * and relayout (onRefreshScreen). A tap on the link raises edit event 2, and a tap on the enabled
 * delete button raises event 0 and starts a half-second lockout. Presses start a 33-frame
 * highlight that decays after release.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.Magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListExtendFooterParts;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyListExtendEditFooter implements CyListExtendFooterParts {
	
	/*-------------------------------------------------------------------------
	 * Variables
	 *-----------------------------------------------------------------------*/
	/** コントローラ　*/
	private CyApplicationViewController mController;
	/** コンテクスト　*/
	private CyNodeContext mContext;
	/** キャンバス　*/
	private CySceneCanvas mSceneCanvas;
	/** 背景　*/
	private CyPrimitive mBackPrimitive;

	/** 完全なスタートY位置　*/
	private float mStartY;
	/** アニメーションをする　*/
	private boolean mNeedsFadeAnimation;
	/** 画面のリフレッシュ　*/
	private boolean mNeedsRefreshScreen;
	/** 編集モードかどうか　*/
	private boolean mIsEditMode;
	/** 現在の状態変化の有無　*/
	private boolean mIsChangeEnable;
	
	/** 選択状態 0:削除不可 2:全選択　*/
	private byte mSelectState;
	/** 選択ボタン　*/
	private CyLandExpansionSprite mButtonFrame;
	/** 削除テキスト　*/
	private CySprite mButtonText;
	/** 削除ボタンアイコン　*/
	private CySprite mButtonIcon;
	/** すべて選択ボタン*/
	private CySprite mLeftText;
	
	/** 枠のタッチ判別　*/
	private boolean mIsSelectDelete;
	/** 削除アニメーションカウント　*/
	private byte mAnimationCountForDelete;
	/** 左リンクテキストのタッチ判別　*/
	private boolean mIsSelectAllChange;
	/** すべて選択アニメーションカウント */
	private byte mAnimationCountForAllChange;
	/** 保存用タッチタイム　*/
	private long mSaveTouchTime;
	/** 現在のフェード率 0は何も無い状態、1はＵＩが表示状態を表す。 */
	private float mFadeRate;

	/*-------------------------------------------------------------------------
	 * Initialize and Release
	 *-----------------------------------------------------------------------*/
	/**
	 * コンストラクタ
	 * イニシャライズまで行う。
	 * @param controller
	 * @param context
	 * @param canvas
	 */
	public CyListExtendEditFooter(final CyApplicationViewController controller,
					final CyNodeContext context, final CySceneCanvas canvas) {
		mController = controller;
		mContext = context;
		mSceneCanvas = canvas;
		
		mBackPrimitive = new CyPrimitive();

		mStartY = 0;
		mNeedsFadeAnimation = false;
		mNeedsRefreshScreen = false;
		// Starts from the controller's current mode, so the first sync does not see a mode change.
		mIsEditMode = mController.isEditMode();
		mIsChangeEnable = false;
		mSelectState = 0;
		mAnimationCountForDelete = 0;
		// Backdates the last delete time by 0.5 s so that the lockout in onTouch does not block
		// the very first tap.
		mSaveTouchTime = System.nanoTime() - mController.convertFromSecondToAbsolute(0.5);
		
		final CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		// Blank textures are placeholders; onRefreshScreen replaces them, passing the current
		// texture to the loader.
		mButtonFrame = new CyLandExpansionSprite(textureLoader.getBlankTexture());
		mButtonText = new CySprite(textureLoader.getBlankTexture());
		mButtonIcon = new CySprite(mContext.loadTextureFromPathWithScale("cyicon_dustbox"));
		mLeftText = new CySprite(textureLoader.getBlankTexture());
		
		mFadeRate = 1.0f;

		cancelTouch();
	
		/** スタートポジションの設定 */
		onRefreshScreen();
		fadeAnimation(mFadeRate);
	}
	
	/*-------------------------------------------------------------------------
	 * Methods
	 *-----------------------------------------------------------------------*/
	/**
	 * メンバーの設定
	 */
	private void changeEditModeIfNeeds() {
		// A mode switch cancels held presses and highlights, requests recolor and relayout, and
		// raises mIsChangeEnable for isChangeEnableWithReset to report once.
		if (mIsEditMode != mController.isEditMode()) {
			mIsEditMode = mController.isEditMode();
			this.touchesCancelled();
			mAnimationCountForDelete = 0;
			mAnimationCountForAllChange = 0;
			mNeedsFadeAnimation = true;
			mNeedsRefreshScreen = true;
			mIsChangeEnable = true;
		}
		// The select state picks the link text and the delete button color, so a change needs both
		// relayout and recolor.
		final byte selectState = mSceneCanvas.getSelectStateEditContent();
		if (mSelectState != selectState) {
			mSelectState = selectState;
			mNeedsFadeAnimation = true;
			mNeedsRefreshScreen = true;
		}
	}

	/*-------------------------------------------------------------------------
	 * Implements CyListExtendFooterParts
	 *-----------------------------------------------------------------------*/
	@Override
	public void onUpdateFrame() {
		changeEditModeIfNeeds();
		if (mIsEditMode == false) return;
		
		// The press highlight decays by one per frame only after release, so a tap held to the end
		// takes 33 frames to fade.
		if (mAnimationCountForDelete > 0 && mIsSelectDelete == false) {
			mAnimationCountForDelete--;
			if (mAnimationCountForDelete <= 0) mAnimationCountForDelete = 0;
			mNeedsFadeAnimation = true;
		} 
		if (mAnimationCountForAllChange > 0 && mIsSelectAllChange == false) {
			mAnimationCountForAllChange--;
			if (mAnimationCountForAllChange <= 0) mAnimationCountForAllChange = 0;
			mNeedsFadeAnimation = true;
		} 
		
		if (mNeedsFadeAnimation) {
			mNeedsFadeAnimation = false;
			fadeAnimation(mFadeRate);
			mController.setNeedsDraw();
		}
		// Runs after the recolor; each step asks the controller for a redraw.
		if (mNeedsRefreshScreen) {
			mNeedsRefreshScreen = false;
			onRefreshScreen();
			mController.setNeedsDraw();
		}
		
	}

	@Override
	public boolean onTouch(final CyTouch touch, final float distance) {
		changeEditModeIfNeeds();
		if (mIsEditMode == false) return false;
		
		final int touchType = touch._type;
		// Touch Y plus distance, minus mStartY, gives the position inside the footer; a touch
		// outside (0, height) ends any press and is ignored.
		final float touchy2 = touch.getY() + distance - mStartY;
		if (!(touchy2 > 0 && touchy2 < mBackPrimitive._h)) {
			cancelTouch();
			return false;
		}
		
		
		final float touchX = touch.getX();
		if (touchType == CyTouch.CYTOUCH_DOWN) {
			cancelTouch();
			// For 0.5 s after a delete event new presses are ignored; cancelTouch above has
			// already cleared both flags.
			if (System.nanoTime() < mSaveTouchTime +  mController.convertFromSecondToAbsolute(0.5)) {
				return false;
			}
		}
		
		float safeRight = mContext.mDeviceInfo._safeWidth;
		
		/** 選択 - 削除ボタン(Tap) */
		if (touchType == CyTouch.CYTOUCH_DOWN || mIsSelectDelete == true) {
			// The hit zone runs from the button x minus the link x, but never left of mid-screen,
			// to the safe right edge. With safe width 400, button x 280 and link x 20, it spans
			// 260 to 400. It is disabled when mSelectState is 0.
			float buttonX = mButtonFrame._x - mLeftText._x;
			float halfScreen = safeRight * 0.5f;
			buttonX = buttonX < halfScreen ? halfScreen : buttonX;
			final boolean isNewSelect = touchX > buttonX
				&& touchX < safeRight && mSelectState != 0;
			mIsSelectDelete = isNewSelect;
			if (isNewSelect == true && touchType == CyTouch.CYTOUCH_DOWN) {
				mAnimationCountForDelete = 33;
				mNeedsFadeAnimation = true;
			}
		}
	
		/** 選択 - すべて選択(Tap) */
		if (mIsSelectDelete == false) {
			if (touchType == CyTouch.CYTOUCH_DOWN || mIsSelectAllChange == true) {
				// The link span runs from its x to x + width + x, capped at mid-screen; with x 20
				// and width 100 it ends at 140.
				float size = mLeftText._x + mLeftText._w + mLeftText._x;
				float halfScreen = safeRight * 0.5f;
				size = size > halfScreen ? halfScreen : size;
				final boolean isNewSelect = touchX > mLeftText._x
						 && touchX < size;
				mIsSelectAllChange = isNewSelect;
				if (isNewSelect == true && touchType == CyTouch.CYTOUCH_DOWN) {
					mAnimationCountForAllChange = 33;
					mNeedsFadeAnimation = true;
				}
			}
		}
	
		/** protocolをコールする */
		if (touchType == CyTouch.CYTOUCH_UP) {
			if (mIsSelectAllChange) {
				mController.event(CyUIConfig.CyEventExecutionEdit, (byte) 2);
			} 
			
			if (mIsSelectDelete) {
				mController.event(CyUIConfig.CyEventExecutionEdit, (byte) 0);
				// Records the delete time that the 0.5 s lockout above compares against.
				mSaveTouchTime = System.nanoTime();
			}
			cancelTouch();
		}
		
		// Always returns false, so the touch is never reported as consumed.
		return false;
	}

	@Override
	public void cancelTouch() {
		mIsSelectDelete = false;
		mIsSelectAllChange = false;
	}

	/**
	 * 外にのドラッグコンテントタッチがあったときに呼ばれる
	 */
	@Override
	public void touchesCancelled() {
		cancelTouch();
	}

	@Override
	public void onDraw(final CyGraphicSystem system) {
		if (mIsEditMode) {
			system.draw(mBackPrimitive);
			system.draw(mLeftText);
			mButtonFrame.draw(system);
			system.draw(mButtonIcon);
			system.draw(mButtonText);

		}
	}

	@Override
	public void onRefreshScreen() {
		mNeedsRefreshScreen = false;
		final CyDeviceInfo info = mContext.mDeviceInfo;
		final CyLayoutStatus layout = mContext.mLayoutStatus;
		final CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		
		/** footerの大きさを計算 */
		mBackPrimitive.setSize(info._safeWidth, layout.getFooterHeight());

		/** 背景のスタートポジション */
		mStartY = info._safeHeight - layout.getFooterHeight() - mBackPrimitive._h;
		float hiddenRateHeight = 0.29f;
		
		/** テクスチャの準備はサイズごとフォントを取得 */
		float hiddenRateSize = 1.f;
		CyTexture texture;
		float rightButtonHeight;
		float rightEndUV;
		float baseX;
		float iconWidth;
		float buttonMargin;
		float iconSpace;
		float rightButtonWidth;
		while (true) {
			// Sizing loop that starts at scale 1 and shrinks by 0.1 until the link, the button and
			// three end gaps fit the footer width. Once the scale is below 0.2 the current size is
			// accepted even if it does not fit. With a footer height of 100, the first pass gives
			// 29, 58, 58, 29 and 29.
			hiddenRateHeight = (mBackPrimitive._h * 0.29f);
			float frameHeight = hiddenRateHeight * 2;
			rightButtonHeight = frameHeight * hiddenRateSize;
			rightEndUV = rightButtonHeight * 0.5f;
			baseX = rightEndUV * hiddenRateSize;
			
			CyTextStatusParameter normalParameter = new CyTextStatusParameter();
			normalParameter.setIsBold();
			// The font size is baseX × 0.916, and baseX grows with the square of the scale (29 →
			// about 26.6 at scale 1).
			CyTextStatus status = new CyTextStatus(baseX * 0.916f, normalParameter);
			texture = textureLoader.loadTextureFromTextWithRelease(
										mSelectState == 2 ? "選択解除" : "すべて選択", status,
										(int) info._landscapeWidth, mLeftText.getTexture());
			mLeftText.changeTextureWithUV(texture);
			mLeftText.setRect(rightEndUV, mButtonText._y, texture._width, texture._height);

			rightButtonWidth = texture._width;
			
			/** ボタンのフレーム */
			CyRoundRectStatus status1 = new CyRoundRectStatus(frameHeight, frameHeight + 4, hiddenRateHeight);
			texture = textureLoader.loadTextureFromRoundRect(status1, mButtonFrame.getTexture());
			mButtonFrame.changeTextureWithUV(texture);
			mButtonFrame.setLeftEndUV(hiddenRateHeight);
					
			/** 削除ボタンアイコン */
			iconWidth = mButtonIcon.getWidthRate() * baseX;
			buttonMargin = rightButtonHeight * 0.8f;
			iconSpace = baseX * 0.2f;

			/** 削除ボタンテキスト */
			texture = textureLoader.loadTextureFromTextWithRelease(
										"削除", status, (int) info._landscapeWidth, mButtonText.getTexture());
			mButtonText.changeTextureWithUV(texture);

			// Button width is icon, gap, label and margin; half the margin sits left of the icon
			// (see the icon x below).
			float totalWidth = iconWidth + iconSpace + 
						texture._width  + buttonMargin;


			if (hiddenRateSize >= 0.2f) {
				// Tests the fit: link width plus button width plus three rightEndUV gaps must not
				// exceed the footer width.
				if (rightButtonWidth + totalWidth + rightEndUV * 3.0f > mBackPrimitive._w) {
					hiddenRateSize -= 0.1f;
					continue;
				}
			}
			mButtonFrame.setHeight(rightButtonHeight);
			// Right-aligns the frame with a rightEndUV gap and centres it vertically in the
			// footer.
			mButtonFrame.setPosition(info._safeWidth - mButtonFrame._w - rightEndUV,
					(mBackPrimitive._h - mButtonFrame._h) * 0.5f);
			
			// From here on, rightButtonWidth holds the delete button width, not the link width.
			rightButtonWidth = totalWidth;
			break;
		}
		
		/** 削除ボタンアイコンの位置を設定 */
		mButtonIcon.setRect(mButtonFrame._x + buttonMargin * 0.5f,
				mButtonFrame._y + (rightButtonHeight - baseX) * 0.5f,
				iconWidth, baseX);
		
		/** 削除用のテキストサイズ */
		mButtonText.changeTextureWithUV(texture);
		// texture still holds the "削除" label from the last loop pass.
		mButtonText.setRect(mButtonIcon._x + mButtonIcon._w + iconSpace, 
				mButtonFrame._y + (rightButtonHeight - texture._height) * 0.5f,
				texture._width, texture._height);
		
		/** 大きさのセット */
		mButtonFrame.setWidth(rightButtonWidth);

		/** 頂点の廃棄 */
		mBackPrimitive.resetVertex();
		// Every sprite whose rect or texture changed above has its vertices reset.
		mButtonFrame.resetVertex();
		mButtonText.resetVertex();
		mButtonIcon.resetVertex();
		mLeftText.resetVertex();
	}
	
	@Override
	public boolean onEvent(final int type, final Object object) {
		switch (type) {
		// On a mode event the recolor is applied at once; relayout is left pending in
		// mNeedsRefreshScreen for onUpdateFrame.
		case CyUIConfig.CyEventChangeIsEditMode:
			changeEditModeIfNeeds();
			if (mNeedsFadeAnimation == true) {
				mNeedsFadeAnimation = false;
				fadeAnimation(mFadeRate);
			}
			break;
		}
		return false;
	}

	@Override
	public float getAreaHeightFromIsEnable() {
		// The footer takes space only in edit mode.
		return mIsEditMode ? mBackPrimitive._h : 0;
	}

	@Override
	public float getStartY() {
		return mStartY;
	}

	@Override
	public boolean isChangeEnableWithReset() {
		// Read-and-clear, so each mode change is reported as true once.
		boolean r = mIsChangeEnable;
		if (r == true) {
			mIsChangeEnable = false;
		}
		return r;
	}

	/*-------------------------------------------------------------------------
	 * Fade animation
	 *-----------------------------------------------------------------------*/
	@Override
	public void fadeAnimation(final float fadeRate) {
		mFadeRate = fadeRate;
		// Alpha scales with the fade rate; a rate of 1 gives 255.
		final byte alpha = (byte)((255.f) * fadeRate);
		
		mBackPrimitive.setColorOne((byte)68, (byte)77, (byte)81, alpha);

		//適用
		if (mSelectState == 0) {
			// With nothing deletable the frame is grey; otherwise it is light, and a press dims
			// its alpha.
			mButtonFrame.setColorOne(
					(byte)(138.f * fadeRate), (byte)(144.f * fadeRate), (byte)(147.f * fadeRate), alpha);
		} else {
			if (mAnimationCountForDelete > 0) {
				float maxCount = 33;
				// Example: a count of 33 gives 1 − 0.5 = 0.5, about half alpha, rising back to
				// full as the count reaches 0.
				float currentCount = mAnimationCountForDelete / maxCount;
				float animationCount = 1.f - (currentCount * 0.5f);
				mButtonFrame.setColorOne((byte)(242 * fadeRate), (byte)(244 * fadeRate), (byte)(245 * fadeRate), (byte)(animationCount * 255 * fadeRate));
			} else {
				mButtonFrame.setColorOne((byte)(242 * fadeRate), (byte)(244 * fadeRate), (byte)(245 * fadeRate), alpha);
			}
		}
		mButtonIcon.setColorOne(
				(byte)(52.f * fadeRate), (byte)(61.f * fadeRate), (byte)(67.f * fadeRate), alpha);
		// The label takes the icon's RGB so the two match.
		mButtonText.setColor(mButtonIcon.getR(), mButtonIcon.getG(), mButtonIcon.getB(), alpha);
		
		if (mAnimationCountForAllChange > 0) {
			float maxCount = 33;
			float currentCount = mAnimationCountForAllChange / maxCount;
			float animationCount = 1.f - (currentCount * 0.5f);
			// The link uses the same press dimming as the delete button.
			mLeftText.setAlphaBlendOne((byte)(255 * animationCount * fadeRate));
		} else {
			mLeftText.setAlphaBlendOne(alpha);
		}
	}
	
	/*-------------------------------------------------------------------------
	 * ** Destroy **	マガジンのFooterパーツがなくなった時にコールされる。 *
	 *-----------------------------------------------------------------------*/
	@Override
	public void onFinal() {
		final CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		// Releases whatever textures the four sprites hold now, including those reloaded by
		// onRefreshScreen.
		textureLoader.releaseTexture(mButtonFrame.getTexture());
		textureLoader.releaseTexture(mButtonIcon.getTexture());
		textureLoader.releaseTexture(mButtonText.getTexture());
		textureLoader.releaseTexture(mLeftText.getTexture());
		
		mController = null;
		mSceneCanvas = null;
	}

}
