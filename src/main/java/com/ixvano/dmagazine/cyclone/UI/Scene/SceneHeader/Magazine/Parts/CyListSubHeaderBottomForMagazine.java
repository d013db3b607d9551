/*
 * A fading sub-header strip for the magazine list: a list-line-type button on the right, a genre
 * sort button with the genre name on the left once a genre is known, and, in search scenes, a
 * search-count bar below. onRefreshScreen loads textures and lays everything out from the layout
 * status. onUpdateFrame re-runs it when the scene's list line type changes or onEvent has flagged
 * a refresh. The drawn Y is derived from the caller's fixed Y and the sub-header animation rate.
 * Textures are released when the line type changes, when the genre is cleared, and in onFinal.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTransparentButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderNoChange;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyFadeNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;

public class CyListSubHeaderBottomForMagazine extends CyFadeNode {
	protected CyApplicationViewController _appViewController;
	protected CyApplicationViewInteractor _appViewInteractor;
	private CyPrimitive _back;
	/**
	 * Set by the genre event in onEvent and cleared by onRefreshScreen, so the next frame re-lays
	 * out the strip.
	 */
	private boolean mNeedsRefresh;
	/**
	 * The Y the caller asked for; the node's actual Y is this value shifted by the sub-header
	 * animation in setSuperNodeY.
	 */
	private float mFixNodeY;

	/**
	 * Guards setEnableGenreButton so the real genre button is built only once; onEvent resets it
	 * when the genre is cleared.
	 */
	private boolean mNeedsGenreButton;
	private CyTransparentButton mListTypeButton;
	private CyTransparentButton mGenreItemMenuButton;
	private CySprite mGenreText;
	private CyGenreInfo mGenre;

	private CyListSubHeaderSeachesNumberBottom mSeachesNumberBottom;

	/**
	 * The line type whose texture is loaded on mListTypeButton; it is updated only in
	 * onRefreshScreen when that texture is null, and is compared against the scene state each
	 * frame.
	 */
	private byte _listLineType;


	/**
	 * The last fade passed to fadeAnimation, reapplied after layout or selection changes so new
	 * sprites pick up the current alpha.
	 */
	private float _fadeRate;

	public CyListSubHeaderBottomForMagazine(CyNodeContext context, CyApplicationViewController controller,
											CyApplicationViewInteractor interactor, boolean noAddSeachesNumberBottom) {
		super(context);

		_appViewController = controller;
		_appViewInteractor = interactor;

		_back = new CyPrimitive();
		mNeedsRefresh = false;
		mFixNodeY = 0;

		mNeedsGenreButton = false;



		//------------------
		//ボタン処理を実装
		//------------------
		CyButtonStatus buttonStatus;
		// List-type button: touch is allowed only when the controller permits it; down selects, up
		// asks the controller to switch the list type, and cancel or event -1000 deselects.
		CyButton.CyButtonTouchEnableCallback enableCallback = null;
		CyButton.CyButtonTouchCallback downCallback = null;
		CyButton.CyButtonTouchCallback upCallback = null;
		CyButton.CyButtonTouchCallback cancelCallback = null;
		CyButton.CyButtonEventCallback eventCallback = null;

		buttonStatus = new CyButtonStatus();
		enableCallback = new CyButton.CyButtonTouchEnableCallback() {
			@Override
			public boolean onFinished(CyButton object, CyTouch touch) {
				return _appViewController.canButtonTouch();
			}
		};
		downCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton object) {
				object.setIsSelected(true);
			}
		};
		upCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton object) {
				_appViewController.selectListTypeButton();
			}
		};
		cancelCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton object) {
				object.setIsSelected(false);
			}
		};
		eventCallback = new CyButton.CyButtonEventCallback() {
			@Override
			public void onFinished(CyButton object, int eventType, Object data) {
				if (eventType == -1000) {
					object.setIsSelected(false);
				}
			}
		};

		buttonStatus.touchEnableCallback = enableCallback;
		buttonStatus.touchDownCallback = downCallback;
		buttonStatus.touchUpCallback = upCallback;
		buttonStatus.touchCancelCallback = cancelCallback;
		buttonStatus.eventCallback = eventCallback;

		mListTypeButton = new CyTransparentButton(mContext, controller, buttonStatus,
				new CyButtonTextureLoaderNoChange());
		addChild(mListTypeButton);
		// A null texture makes the first onRefreshScreen load the texture for the current line
		// type.
		mListTypeButton.setTexture(null);

		//ジャンル表示
		CyTexture blankTexture = context.mTextureLoader.getBlankTexture();
		buttonStatus = new CyButtonStatus();
		mGenreItemMenuButton = new CyTransparentButton(mContext, controller, buttonStatus,
				new CyButtonTextureLoaderNoChange());
		mGenreItemMenuButton.setTexture(blankTexture);

		mGenreText = new CySprite(blankTexture);
		mGenre = null;

		//seaches＿numberが存在しているか判断
		mSeachesNumberBottom = null;
		// The search-count bar exists only in search scenes when the caller does not opt out; its
		// presence changes touch handling, the back height, getExtendHeight and the per-frame
		// animation.
		if (!noAddSeachesNumberBottom && _appViewInteractor.getSceneIndexState().getCurrentSceneIndexValue().isSearch()) {
			mSeachesNumberBottom = new CyListSubHeaderSeachesNumberBottom(context, controller, interactor);
			addChild(mSeachesNumberBottom);
		}

		// Runs last because fadeAnimation touches mListTypeButton, mGenreText and
		// mGenreItemMenuButton, which must already exist.
		_fadeRate = 1.0f;
		fadeAnimation(_fadeRate);
	}

	public void setEnableGenreButton() {
		// Replaces the placeholder genre button with a working sort button; down and cancel re-run
		// fadeAnimation so the genre text switches between half and full alpha while pressed, and
		// up sends the custom item menu sort event.
		if (mNeedsGenreButton) {
			return;
		}

		mNeedsGenreButton = true;
		//------------------
		//ボタン処理を実装
		//------------------
		CyButtonStatus buttonStatus;
		CyButton.CyButtonTouchEnableCallback enableCallback = null;
		CyButton.CyButtonTouchCallback downCallback = null;
		CyButton.CyButtonTouchCallback upCallback = null;
		CyButton.CyButtonTouchCallback cancelCallback = null;
		CyButton.CyButtonEventCallback eventCallback = null;

		buttonStatus = new CyButtonStatus();
		enableCallback = new CyButton.CyButtonTouchEnableCallback() {
			@Override
			public boolean onFinished(CyButton object, CyTouch touch) {
				return _appViewController.canButtonTouch();
			}
		};
		downCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton object) {
				object.setIsSelected(true);
				fadeAnimation(_fadeRate);
			}
		};
		upCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton object) {
				if (_appViewController != null) {
					_appViewController.event(CyUIConfig.CyEventStartCustomItemMenuListSort, null);
				}
			}
		};
		cancelCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton object) {
				object.setIsSelected(false);
				fadeAnimation(_fadeRate);
			}
		};
		eventCallback = new CyButton.CyButtonEventCallback() {
			@Override
			public void onFinished(CyButton object, int eventType, Object data) {
				if (eventType == -1000) {
					object.setIsSelected(false);
				}
			}
		};

		buttonStatus.touchEnableCallback = enableCallback;
		buttonStatus.touchDownCallback = downCallback;
		buttonStatus.touchUpCallback = upCallback;
		buttonStatus.touchCancelCallback = cancelCallback;
		buttonStatus.eventCallback = eventCallback;

		mGenreItemMenuButton = new CyTransparentButton(mContext, _appViewController, buttonStatus,
				new CyButtonTextureLoaderNoChange());
		addChild(mGenreItemMenuButton);
		// The sort icon is set both as the button texture and on its sprite with UVs, so
		// onRefreshScreen can read its width rate.
		CyTexture texture = mContext.loadTextureFromPathWithScale("cybutton_sort");
		mGenreItemMenuButton.setTexture(texture);
		mGenreItemMenuButton.getSprite().changeTextureWithUV(texture);
		mGenreItemMenuButton.changeTexture();
	}

	@Override
	public void onUpdateFrame() {
		// リスト変更ボタン(＝「リストラインタイプ」変更ボタン）
		if (_listLineType != _appViewInteractor._sceneIndexState.getListLineType()) {
			// 現在のテクスチャのメモリーを解放する
			CyTexture texture = mListTypeButton.getSprite().getTexture();
			if (texture != null) {
				mContext.mTextureLoader.releaseTexture(texture);
				// 次回「onRefreshScreen」でテクスチャを反映させる為に保存中のテクスチャをnullにする
				mListTypeButton.setTexture(null);
			}
			onRefreshScreen();
		} else if (mNeedsRefresh) {
			onRefreshScreen();
		}

		// 「seachesNumbar」が存在しているか判断
		if (mSeachesNumberBottom != null && _appViewController.getViewAnimation().subHeaderAnimation()) {
				setSuperNodeY();
				_appViewController.setNeedsDraw();
		}
	}

	@Override
	public void touch(CyTouch touch, CyCanvasViewPort port) {
		// With the search-count bar, touches are ignored while the sub-header should be hidden,
		// and a down that lands on the list-type button cancels the bar's touch-down selection.
		if (mSeachesNumberBottom == null) {
			super.touch(touch, port);
		} else if (!_appViewController.getViewAnimation().shouldSubHeaderHide()) {
			super.touch(touch, port);
			if (touch._type == CyTouch.CYTOUCH_DOWN) {
				if (mListTypeButton != null && mListTypeButton.isTouchDown()) {
					mSeachesNumberBottom.cancelSelectTouchDown();
				}
			}
		}
	}

	//「SubHeader」のアニメーション処理のため
	private void setSuperNodeY() {
		// The strip slides up by the unarrived part of its back height: with a back height of 100
		// and an arrival rate of 0.25, Y = mFixNodeY - 75; at rate 1 it sits at mFixNodeY.
		super.setNodeY(mFixNodeY - _back._h * (1 - _appViewController.getViewAnimation().getArrivalSubHeaderRate()));
	}

	@Override
	public void setNodeY(float y) {
		// The value is stored first so later animation frames keep using the caller's Y.
		mFixNodeY = y;
		setSuperNodeY();
	}

	@Override
	public void setNodePosition(float x, float y) {
		mFixNodeY = y;
		super.setNodeX(x);
		setSuperNodeY();
	}

	// スクリーンサイズが変更された
	@Override
	public void onRefreshScreen() {
		mNeedsRefresh = false;

		float width = mContext.mDeviceInfo._safeWidth;
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		float ratio = layoutStatus.getHeaderAreaScale();
		float headerHeight = layoutStatus.getListChangeHeaderHeight();
		//リスト変更領域の高さ
		float height = headerHeight - 2 * ratio;
		float elementleft = 10 * ratio;
		// Elements are half the header height and vertically centred: with a header of 80,
		// elements are 40 high with their top at 20.
		float elementHeight = headerHeight * 0.5f;
		float elementTop = (headerHeight - elementHeight) * 0.5f;
		CyTextStatus textStatus = new CyTextStatus(elementHeight * 0.67f);


		CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		CyTransparentButton button = mListTypeButton;
		CySprite sprite = button.getSprite();
		// 「attach」の初回「onRefreshScreen」呼び出し時またはスクリーン変更時にテクスチャを設定する
		if (button.getTexture() == null) {
			_listLineType = _appViewInteractor._sceneIndexState.getListLineType();
			CyTexture texture = mContext.loadTextureFromPathWithScale(_appViewController.getListLineTypeTextureName(_listLineType));
			sprite.changeTextureWithUV(texture);
			button.setTexture(texture);
		}

		// Laid out from the right edge: the list-type sprite's width is its texture width rate
		// times the element height, and it ends 10*ratio before the safe width.
		float x = width - elementleft;
		if (sprite != null) {
			sprite.setSize(sprite.getTexture().getWidthRate() * elementHeight, elementHeight);
			x -= sprite._w;
			sprite.setPosition(x, elementTop);
			//　表示をリフレッシュした場合は「CollisionRect」もアップデートする
			float collisionRectSpace = 8 * ratio;
			button.setCollisionRect(sprite._x - collisionRectSpace, ratio, sprite._w + collisionRectSpace * 2, height);
		}

		//ジャンル設定処理
		if (mNeedsGenreButton && mGenre != null) {
			float genreButtonWidth = 0;
			float genreItemMenuG = 0;
			float genreMenuT = 0;
			float genreButtomleft = 10 * ratio;

			CySprite sprite1 = mGenreItemMenuButton.getSprite();
			mGenreItemMenuButton.setY(elementTop);
			mGenreItemMenuButton.setSize(elementHeight * sprite1.getTexture().getWidthRate(), elementHeight);
			sprite1.setX(genreButtomleft);

			//テキスト設定の諸々
			CyTextSplitObject textSplitObj = new CyTextSplitObject();
			textSplitObj.setLastChangeString("…");
			// The genre name is cut to one line ending in "…" that fits between the sort icon
			// (plus 8*ratio) and 3*ratio before the list-type sprite, using one full-width
			// character's width as the per-character width.
			textSplitObj.setOneStrWidth(textStatus.getTextWidth("急"));
			float genreTextX = sprite1._x + sprite1._w + 8 * ratio;
			float genreTextWidth = sprite._x - 3 * ratio - genreTextX;
			CyTexture texture = textureLoader.loadTextureFromTextWithRelease(
					textSplitObj.splitOneLine(mGenre.getName(), genreTextWidth, textStatus), textStatus, (int) mContext.mDeviceInfo._landscapeWidth, mGenreText.getTexture());
			mGenreText.changeTextureWithUV(texture);
			mGenreText.setSize(texture._width, texture._height);
			mGenreText.setPosition(genreTextX, elementTop + (elementHeight - textStatus.getTextHeight()) * 0.5f);
			mGenreText.resetVertex();


			//ボタン範囲取得処理
			genreItemMenuG = sprite1._x + sprite1._w + 14 * ratio;
			genreMenuT = mGenreText._x + mGenreText._w + 2 * ratio;
			if (genreItemMenuG < genreMenuT) {
				genreItemMenuG = genreMenuT;
			}

			if (genreItemMenuG > mListTypeButton.getX() - 1 * ratio) {
				genreItemMenuG = mListTypeButton.getX() - 1 * ratio;
			}
			genreButtonWidth = genreItemMenuG;
			mGenreItemMenuButton.setCollisionRect(0, ratio, genreButtonWidth, height);
			sprite1.resetVertex();

		} else {
			mGenreItemMenuButton.setSize(0, 0);
		}

		// finalize
		if (mSeachesNumberBottom == null) {
			_back.setSize(width, headerHeight);
		} else {
			_back.setSize(width, headerHeight + layoutStatus.getSearchesNumberHeaderHeight());
			mSeachesNumberBottom.setNodeY(headerHeight);
		}
		_back.resetVertex();
		fadeAnimation(_fadeRate);

		//以前セットした位置から再調整
		setSuperNodeY();
	}

	@Override
	public void onDraw(CyGraphicSystem graphics) {
		// Only the back and the genre text are drawn here; the genre text is drawn only once the
		// genre button is enabled.
		graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		_back.draw(graphics);
		if (mNeedsGenreButton) {
			graphics.draw(mGenreText); // CyTransparentButtonのON/OFF関係無しで描画する
		}
	}

	@Override
	public boolean onEvent(int event, Object data) {
		// The genre event with null tears down the sort button, releases its and the text's
		// textures and restores the blank placeholder; a non-null genre enables the button. In
		// every case a refresh is flagged so a new name is laid out on the next frame.
		if (event == CyUIConfig.CyEventGenreSortForListCanvas) {
			mGenre = (CyGenreInfo) data;
			if (mGenre == null) {
				if (mNeedsGenreButton) {
					mNeedsGenreButton = false;

					CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
					textureLoader.releaseTexture(mGenreItemMenuButton.getSprite().getTexture());
					textureLoader.releaseTexture(mGenreText.getTexture());

					removeChild(mGenreItemMenuButton);
					mGenreItemMenuButton.release();

					CyTexture texture = textureLoader.getBlankTexture();
					mGenreItemMenuButton = new CyTransparentButton(mContext, _appViewController,
							new CyButtonStatus(), new CyButtonTextureLoaderNoChange());
					mGenreItemMenuButton.setTexture(texture);
					mGenreText.changeTextureWithUV(texture);

					onRefreshScreen();
				}
			} else if (!mNeedsGenreButton) {
				setEnableGenreButton();
				fadeAnimation(_fadeRate);
				onRefreshScreen();
			}
			mNeedsRefresh = true;
		} else if (event == CyUIConfig.CyEventSetSceneForSceneHeader) {
			// The scene-set event carries the scene canvas and picks up its selected genre; null
			// data returns false without changes.
			if (data == null) {
				return false;
			}
			CySceneCanvas sceneCanvas = (CySceneCanvas) data;
			mGenre = sceneCanvas.getSelectedGenre();
			if(mGenre != null) {
				setEnableGenreButton();
				fadeAnimation(_fadeRate);
				onRefreshScreen();
			}
		} else {
			// Events other than the two above return true; handled events return false.
			return true;
		}


		return false;
	}

	/**
	 * 「SubHeader」の追加分の高さ取得
	 */
	public float getExtendHeight() {
		// Without the search-count bar there is no extra height.
		if (mSeachesNumberBottom == null) {
			return 0;
		}
		return mContext.mLayoutStatus.getSearchesNumberHeaderHeight();
	}

	@Override
	public void fadeAnimation(float fade) {
		_fadeRate = fade;
		// The fade is scaled to 0–255 and cast to a byte: fade 1 gives 255, stored as the 0xff bit
		// pattern.
		float alpha = fade * 0xff;
		_back.setAlphaBlendOne((byte) alpha);
		mListTypeButton.setAlpha((byte) alpha);
		// The genre text is drawn black, at half alpha while the sort button is pressed: 255 * 0.5
		// = 127.5, cast to 127.
		mGenreText.setRGB((byte) 0x0);
		if (mGenreItemMenuButton.isSelected()) {
			// ボタン押下されたら半透明にする
			mGenreText.setAlpha((byte) (alpha * 0.5f));
		} else {
			mGenreText.setAlpha((byte) alpha);
		}

		if(mSeachesNumberBottom != null){
			mSeachesNumberBottom.fadeAnimation(fade);
		}
	}

	@Override
	public void onFinal() {
		// 現在の状態からテクスチャのメモリー開放を行う（GCを待たない）
		CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		textureLoader.releaseTexture(mListTypeButton.getSprite().getTexture());
		textureLoader.releaseTexture(mGenreItemMenuButton.getSprite().getTexture());
		textureLoader.releaseTexture(mGenreText.getTexture());
	}
}
