/*
 * Draws a magazine header bar with the logo on the left and, from the right edge leftward, a menu
 * button, then a login text button, a CydPointSimpleButton or neither, then an optional free-plan
 * ticket button. The constructor builds only the buttons that fit the login and plan state, and
 * layout() places them right to left. When a button would overlap the logo, layout() calls
 * reductionScale() and starts again, first with tighter margins and then with a smaller
 * mBaseScale. onRefreshScreen() and event 4500 clear that reduction before laying out again.
 * CydAccountHolder data is polled each frame until it has loaded, pushed into the dPoint button,
 * and then discarded.
 */
package com.ixvano.dmagazine.cyclone.UI.Header.Magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CydAccountHolder;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Header.CyHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTransparentButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderDefault;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyMagazineHeaderView extends CyHeaderView {

	/**
	 * Set by event 4500 and handled on the next onUpdateFrame(), so the relayout runs in the frame
	 * loop and not inside event dispatch.
	 */
	private boolean mNeedsButtonRefresh = false;
	private CyPrimitive mBack = new CyPrimitive();

	//　dアカウントの情報の保持
	private CydAccountHolder _dAccountHolder = null;
	/**
	 * Non-null only for a logged-in, non-platform account; layout and the account polling both
	 * test it for null.
	 */
	private CydPointSimpleButton _dPointButton;
	//　アプリ内にあるボタン
	private CyButton mMenuStartButton;
	private CyButton mLoginTextButton;
	private CyButton mFreePlanButton;
	//　ログインテキスト
	private CySprite mLoginText;
	private CyPrimitive mLoginUnderLine;
	/**
	 * Offset from the login text's top to its underline, recomputed in layout() from texture
	 * height plus descender plus one screen-scale unit.
	 */
	private float mLoginUnderLineFixY;
	// この値を参照して見た目のスケールを変える。
	private float mBaseScale;
	/**
	 * First stage of shrinking: when true, layout() uses smaller edge, spacing and touch margins
	 * before mBaseScale is reduced.
	 */
	private boolean mIsFixScale;

	public CyMagazineHeaderView(CyNodeContext nodeContext, CyApplicationViewController appViewController, CyApplicationViewInteractor appInteractor) {
		super(nodeContext, appViewController, appInteractor);
		mNeedsRequestdAccount = false;
		
		mBaseScale = 1.0f;
		mIsFixScale = false;
		// The menu button always exists, so layout() and fadeAnimation() use it without a null
		// check.
		addChild(mMenuStartButton = getMenuStartButton());
		_dPointButton = null;
		if (appInteractor.isdAccountLogin()) {
			// A logged-in user gets no login text; onDraw() and layout() test mLoginText for null
			// to choose this branch.
			mLoginText = null;
			mLoginUnderLine = null;
			mLoginTextButton = null;
			if(!appInteractor.isPlatFormAccount())
			{
				// The button is built with the current base scale, which is 1.0 at this point.
				_dPointButton = new CydPointSimpleButton(mContext, appViewController, appInteractor, mBaseScale);
				addChild(_dPointButton);
			}
			else
			{
				_dPointButton = null;
			}
		} else {
			// ログインボタンの表示
			///////////////////////////////////////////////////////////////
			// ここでは生成のみ
			// テキストの設定はlayoutで行う
			///////////////////////////////////////////////////////////////
			mLoginText = new CySprite(nodeContext.mTextureLoader.getBlankTexture());
			// The sprite and underline are created empty here; layout() renders the text and sizes
			// both.
			mLoginUnderLine = new CyPrimitive();
			mLoginUnderLine.setRGB((byte)153);
			CyButtonStatus buttonStatus = new CyButtonStatus();
			// While the view controller refuses button touches, the login button ignores them.
			buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
	            @Override
	            public boolean onFinished(CyButton button, CyTouch touch) {
	                return _appViewController.canButtonTouch();
	            }
	        };
			buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
                @Override
                public void onFinished(CyButton button) {
                	// ログインボタンを押したら押下したような表示にする
                	// 画面遷移ではこっちでSelectからの解除は行わない
                	// （選択したものはログイン画面に飛ぶなどの前提のボタンのため）
                    button.setIsSelected(true);
                    fadeAnimation();
                }
            };
            // Only the touch-up opens the login view; a cancelled touch instead deselects the
            // button and restores its opacity.
            buttonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback() {
                @Override
                public void onFinished(CyButton button) {
                	// ログイン画面を開く
                    _appViewController.getViewDelegate().requestStartLoginView();
                    fadeAnimation();
                }
            };
            buttonStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
                @Override
                public void onFinished(CyButton button) {
                    button.setIsSelected(false);
                    fadeAnimation();
                }
            };
            // Event -1000 only cancels the pending touch-down and leaves the selected state as it
            // is.
            buttonStatus.eventCallback = new CyButton.CyButtonEventCallback() {
				
				@Override
				public void onFinished(CyButton button, int eventType,
						Object parameter) {
					switch (eventType) {
					case -1000: {
		            	// TouchDownをキャンセルする
		            	button.cancelTouchDown();
					}
						break;
					}
				}
			};
            buttonStatus.type = 1;
            mLoginTextButton = new CyButton(nodeContext, appViewController, buttonStatus);
			addChild(mLoginTextButton);
		}
		// Holds no meaningful value until layout() has rendered the login text.
		mLoginUnderLineFixY = 0.0f;
		if (_appViewInteractor.isFreePlan()) {
			CyTexture nodeTexture = mContext.mTextureLoader.getBlankTexture();
			mFreePlanButton = getFreePlanTicketButton();
			// The positioning node holds two sprites: child 0 later shows the multiplication sign
			// and child 1 the ticket count. layout() reads them by these indices, so their order
			// must not change.
			CyPositioningNode freePlanNode = new CyPositioningNode(nodeContext);
			freePlanNode.addChild(new CyDrawNode(new CySprite(nodeTexture)));
			freePlanNode.addChild(new CyDrawNode(new CySprite(nodeTexture)));
			mFreePlanButton.addChild(freePlanNode);
			addChild(mFreePlanButton);
		}

		// Applies the first alpha and colour values once every button exists.
		fadeAnimation();
	}
	
	@Override
	public void onUpdateFrame() {
		super.onUpdateFrame();
		// The flag is cleared before layout, so a flag set again during that layout survives to
		// the next frame.
		if (mNeedsButtonRefresh) {
			mNeedsButtonRefresh = false;
			layoutWithRefreshScale();
			_appViewController.setNeedsDraw();
		}
	}
	
	@Override
	public void onDraw(final CyGraphicSystem graphicSystem) {
		// The background is drawn before the children so that it sits behind them.
		graphicSystem.draw(mBack);
		super.onDraw(graphicSystem);
		// The login text and underline are plain primitives, not child nodes, so they are drawn
		// here after the children.
		if (mLoginText != null) {
			graphicSystem.draw(mLoginText);
			graphicSystem.draw(mLoginUnderLine);
		}
	}
	
	@Override
	public void onRefreshScreen() {
		// 横幅の更新と座標のrefreshを行う
		_logo.resetVertex();
		// A refresh always restarts at full scale, so earlier shrinking does not stick after the
		// width changes. layout() may shrink it again.
		if (mIsFixScale) {
			mBaseScale = 1.0f;
			mIsFixScale = false;
			if (_dPointButton != null) {
				_dPointButton.refreshAll(1.0f);
			}
		} else {
			if (_dPointButton != null) {
				// The dPoint button is rebuilt only when its current scale differs from the one
				// computed for mBaseScale.
				if (_dPointButton.getScale() != _dPointButton.calcScale(mContext, mBaseScale)) {
					_dPointButton.refreshAll(mBaseScale);
				}
			}
		}
		final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		// The node is shifted to the device's left inset and the background spans the safe width,
		// so child coordinates start at the safe-area edge.
		setNodeX(deviceInfo._left);
		// 背景のサイズ変更
		mBack.setSize(deviceInfo._safeWidth, mContext.mLayoutStatus.getHeaderHeight());
		layout();

		super.onRefreshScreen();
	}
	
	/**
	 * Resets any shrinking and then lays out again. Used after the ticket or account data changes,
	 * because the content width may differ.
	 */
	private void layoutWithRefreshScale() {
		// 縮小状態を解除してから配置し直す
		if (mIsFixScale) {
			mBaseScale = 1.0f;
			mIsFixScale = false;
			if (_dPointButton != null) {
				_dPointButton.refreshAll(1.0f);
			}
		}
		layout();
	}
	
	private void layout() {
		final CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		///////////////////////////////////////////////////////////////////////////
		// ここでBaseScaleの影響を受けるのは座標と拡大率のみ
		///////////////////////////////////////////////////////////////////////////
		
		float scale = layoutStatus.getHeaderAreaScale() * mBaseScale;
		// Icon height in pixels. With a header area scale of 2 and a base scale of 1, scale is 2,
		// so the height is 44 and the logo is 44 high.
		final float buttonSize = 22.0f * scale;
		final int intButtonSize = (int)buttonSize;
		// With a scale of 2 the logo sits 14 px from the edge when shrunk and 30 px when not;
		// floor keeps it on whole pixels.
		if (mIsFixScale) {
			// 縮小時は画面縁からの余白を詰める
			_logo.setX((float)Math.floor(scale * 7.0f));
		} else {
			_logo.setX((float)Math.floor(scale * 15.0f));
		}
		// The truncated int size is used for the logo so that its vertical centring and size stay
		// on whole pixels.
		_logo.setY((layoutStatus.getHeaderHeight() - intButtonSize) * 0.5f);
		_logo.setSize(_logo.getWidthRate() * intButtonSize, intButtonSize);

		// The right edge of the logo is the limit; any button whose left x falls below it sets off
		// shrinking.
		final float logoRightEndX = _logo._x + _logo._w;
		
		if (mLoginText != null) {
			// ログインテキストの再設定と配置
			final CyTextStatusParameter statusParam = new CyTextStatusParameter();
			statusParam.setIsBold();
			// The font size is 30% of the header height, the text is bold, and the RGB matches the
			// menu icon and underline.
			CyTextStatus headerLabelStatus = new CyTextStatus(
				layoutStatus.getHeaderHeight() * 0.3f,
				statusParam,
				(byte)0x34, (byte)0x3d, (byte)0x43,
				(byte)0xff,
				(byte)0, (byte)0, (byte)0, (byte)0
			);
			headerLabelStatus.setCalcData("ログイン");
			// The landscape width is passed as the maximum render width for the text texture.
			int loginWorkWidth = (int)mContext.mDeviceInfo._landscapeWidth;
			// ログイン文字内容の再描画
			CyTexture texture = mContext.mTextureLoader.loadTextureFromTextWithRelease("ログイン", headerLabelStatus, loginWorkWidth, mLoginText.getTexture());
			// テクスチャサイズを変えるので必ず実行
			mLoginText.changeTextureWithUV(texture);
			// スプライトサイズのリセット
			mLoginText.setSize(texture._width, texture._height);
			///////////////////////////////////////////////////////////////
			// ログインテキストの下線
			///////////////////////////////////////////////////////////////
			mLoginUnderLine.setSize(texture._width, mContext.mDeviceInfo._screenScale);
			// The underline sits below the baseline by the descender plus one screen-scale unit,
			// so it tracks the font metrics.
			mLoginUnderLineFixY = texture._height + headerLabelStatus.descender + mContext.mDeviceInfo._screenScale;
			// 頂点のリセット
			mLoginText.resetVertex();
			// Vertices are rebuilt after the size changes and before the position is set below.
			mLoginUnderLine.resetVertex();
		}
		
		final float screenWidth = mContext.mDeviceInfo._safeWidth;
		
		final float headerHeight = layoutStatus.getHeaderHeight();
		// The gap that shortens the tap area below the header and spaces the ticket icon from its
		// text. With scale 2 it is 6 px.
		final float defaultButtonInterval = 3.0f * scale;

		// タップエリアはヘッダ上端からこの高さまでとする
		final float nowButtonAreaHeight = headerHeight - defaultButtonInterval;

		final float buttonCollSubWidth = 7.0f * scale;
		final float buttonRightMargin = 10.0f * scale;
		final float buttonXMargin = 15.0f * scale;
		// 縮小時はボタン間の余白とタップエリアの余白を詰める
		final float buttonSpacing = mIsFixScale ? 5.0f * scale : buttonRightMargin;
		final float buttonTouchMargin = mIsFixScale ? 2.5f * scale : 5.0f * scale;
		final float menuButtonWidth = buttonSize * mMenuStartButton.getTexture().getWidthRate();
		// The menu button sits flush with the right edge of the safe area, minus the spacing.
		final float buttonBaseX = screenWidth - buttonSpacing - menuButtonWidth;
		final float buttonBaseY = (headerHeight - buttonSize) * 0.5f;

		float tempX;
		
		mMenuStartButton.setRect(buttonBaseX, buttonBaseY, menuButtonWidth, buttonSize);
		// The tap rectangle is wider than the icon: 7 units to the left and 10 to the right, from
		// the header top down to nowButtonAreaHeight.
		mMenuStartButton.setCollisionRect(buttonBaseX - buttonCollSubWidth, 0.0f, menuButtonWidth + buttonCollSubWidth + buttonRightMargin, nowButtonAreaHeight);
		// tempX moves leftward as a cursor: each following button subtracts its width from it.
		tempX = buttonBaseX - (mIsFixScale ? 6.0f * scale : buttonXMargin);
		
		float loginButtonW, loginButtonH;
		if (mLoginText != null) {
			loginButtonW = mLoginText._w;
			loginButtonH = mLoginText._h;
			tempX -= loginButtonW;
			// reductionScale() returns true while further shrinking is possible. The recursive
			// layout() then redoes all placement and this pass stops. When no shrinking is left,
			// the text is placed even if it overlaps the logo.
			if (tempX < logoRightEndX) {
				// logoと重なる場合は縮小して配置し直す
				if (reductionScale()) {
					layout();
					return;
				}
			}
			mLoginText.setPosition(tempX, (headerHeight - loginButtonH) * 0.5f);
			mLoginUnderLine.setPosition(mLoginText._x, mLoginText._y + mLoginUnderLineFixY);
			// The login button has no texture of its own; its rectangle is only the tap area over
			// the text, padded on both sides.
			mLoginTextButton.setRect(tempX - buttonTouchMargin, 0.0f, loginButtonW + buttonCollSubWidth + buttonTouchMargin, nowButtonAreaHeight);
		} else if (_dPointButton != null) {
			// The same overlap test and recursive shrink as the login branch, using the dPoint
			// button's frame width.
			loginButtonW = _dPointButton.getFrameAreaWidth();
			loginButtonH = _dPointButton.getHeight();
			
			tempX -= loginButtonW;
			if (tempX < logoRightEndX) {
				// logoと重なる場合は縮小して配置し直す
				if (reductionScale()) {
					layout();
					return;
				}
			}
			final float buttonY = (headerHeight - loginButtonH) * 0.5f;
			_dPointButton.setNodePosition(tempX, buttonY);
			// タップエリアはヘッダ上端から取る
			_dPointButton.setCollisionRect(-buttonTouchMargin, -buttonY, loginButtonW + buttonCollSubWidth + buttonTouchMargin, nowButtonAreaHeight);
		}
		
		// The spacing before the ticket button depends on whether the layout is shrunk.
		tempX = tempX - buttonSpacing;
		if (mFreePlanButton != null) {
			///////////////////////////////////////////////////////////////
			// freePlanのボタン位置設定
			// 子ノードに「×」と枚数のテキストを置いてnodeごと位置設定する
			///////////////////////////////////////////////////////////////
			CyTextureLoaderForApplication freePlanTextureLoader = mContext.mTextureLoader;
			int freePlanTextureWidth = (int)mContext.mDeviceInfo._landscapeWidth;
			// The ticket icon is 24 units high and keeps its texture's aspect ratio; its width
			// comes from the texture's width rate.
			float freePlanCellHeight = 24.0f * scale;
			float freePlanCellWidth = mFreePlanButton.getTexture().getWidthRate() * freePlanCellHeight;
			float freePlanCellY = (headerHeight - freePlanCellHeight) * 0.5f;
			mFreePlanButton.setNodeY(freePlanCellY);
			mFreePlanButton.setRect(0.0f, 0.0f, freePlanCellWidth, freePlanCellHeight);
			// The cast depends on child 0 being the positioning node added in the constructor.
			CyPositioningNode freePlanTextBaseNode = (CyPositioningNode)mFreePlanButton.getChildIfPossible(0);
			float freePlanFontSize = 15.0f * scale;
			CyTextStatus freePlanTextStatus = new CyTextStatus(freePlanFontSize);

			// 0～9の中で最も文字幅の広い数字を探す
			int widestDigit = -1;
			float currentFreePlanCharWidth = 0.0f;
			// The loop scans from 9 down and replaces only on a strictly wider digit, so a tie
			// keeps the higher digit. The widest digit reserves a fixed width so the text does not
			// shift as the count changes.
			for (int i = 9; i >= 0; i--) {
				float digitWidth = freePlanTextStatus.getTextWidth("" + i);
				if (currentFreePlanCharWidth < digitWidth) {
					currentFreePlanCharWidth = digitWidth;
					widestDigit = i;
				}
			}
						
			// The vertical centre of the ticket icon sprite; both text sprites are centred on it.
			float freePlanDigitCenterY = mFreePlanButton.getSprite()._y + mFreePlanButton.getSprite()._h * 0.5f;
			// 「×」のSprite
			CySprite freePlanMarkSprite = (CySprite)((CyDrawNode)freePlanTextBaseNode.getChildIfPossible(0)).get();
			// 枚数のSprite
			CySprite freePlanButtonTextSprite = (CySprite)((CyDrawNode)freePlanTextBaseNode.getChildIfPossible(1)).get();
			float tempFontWidth;
			String freePlanText;
			Number freePlanNumber = _appViewInteractor.getPartsForApp().getFreePlanTicketCountNumber();
			// With no count yet, a dash is shown, but the width is still reserved as if one digit
			// were shown.
			if (freePlanNumber == null) {
				// 枚数が取れていない間は「-」を表示する
				// 横幅は「×」と最大幅の数字1文字分＋1スケール分
				tempFontWidth = freePlanTextStatus.getTextWidth("\u00d7" + widestDigit) + scale;
				freePlanText = "-";
			} else {
				// A count of 5 reserves the width of the sign plus one widest digit; 12 reserves
				// two. Counts of 100 or more still reserve only two digits.
				int freePlanCount = freePlanNumber.intValue();

				// 最大文字幅の数字を基準に桁数分の横幅を取る
				tempFontWidth = 
					((freePlanCount >= 10) ? 
						freePlanTextStatus.getTextWidth("\u00d7" + widestDigit + widestDigit)
					:
						freePlanTextStatus.getTextWidth("\u00d7" + widestDigit))
					+ scale;
				freePlanText = Integer.toString(freePlanCount);
			}
			
			// ×の表示
			CyTexture freePlanMarkTexture = freePlanTextureLoader.loadTextureFromTextWithRelease("\u00d7", freePlanTextStatus, freePlanTextureWidth, freePlanMarkSprite.getTexture());
			freePlanMarkSprite.changeTextureWithUV(freePlanMarkTexture);
			freePlanMarkSprite.setSize(freePlanMarkTexture._width, freePlanMarkTexture._height);
			
			// 枚数の表示
			CyTexture freePlanTextTexture = freePlanTextureLoader.loadTextureFromTextWithRelease(freePlanText, freePlanTextStatus, freePlanTextureWidth, freePlanButtonTextSprite.getTexture());
			freePlanButtonTextSprite.changeTextureWithUV(freePlanTextTexture);
			freePlanButtonTextSprite.setSize(freePlanTextTexture._width, freePlanTextTexture._height);
			// 右詰めで配置する
			freePlanButtonTextSprite.setX(tempFontWidth - freePlanTextTexture._width);
			
			// 文字の縦位置をボタンの中心に合わせる
			freePlanTextStatus.setCalcData("\u00d7");
			float freePlanOutlineHeight = freePlanMarkTexture._height + freePlanTextStatus.descender;
			float freePlanOutlineRisingY = freePlanTextStatus.ascender - freePlanTextStatus.capHeight;
			freePlanTextStatus.setCalcData(freePlanText);
			float freePlanTextHeight = freePlanTextTexture._height + freePlanTextStatus.descender;
			float freePlanRisingY = freePlanTextStatus.ascender - freePlanTextStatus.capHeight;
			// Each text's cap area is centred: the rise from ascender to cap height is removed,
			// then half of what remains is subtracted from the icon centre.
			freePlanMarkSprite.setY(freePlanDigitCenterY - freePlanOutlineRisingY - (freePlanOutlineHeight - freePlanOutlineRisingY) * 0.5f);
			freePlanButtonTextSprite.setY(freePlanDigitCenterY - freePlanRisingY - (freePlanTextHeight - freePlanRisingY) * 0.5f);
			// テキスト幅＋ボタン幅＋間隔がこのボタン全体の横幅
			float freePlanTempWidth = tempFontWidth + freePlanCellWidth + defaultButtonInterval;
			tempX = tempX - freePlanTempWidth;

			// Same overlap rule as the other buttons; a successful shrink restarts the whole
			// layout.
			if (tempX < logoRightEndX) {
				if (reductionScale()) {
					layout();
					return;
				}
			}
			
			// ボタンの配置
			mFreePlanButton.setNodeX(tempX);
			// The tap area is relative to the button node: it starts one gap to the left and at
			// the header top (-freePlanCellY), and covers icon, text and padding.
			mFreePlanButton.setCollisionRect(-defaultButtonInterval, -freePlanCellY, freePlanTempWidth + defaultButtonInterval + buttonTouchMargin, nowButtonAreaHeight);
			// テキストはボタンの右に並べる
			freePlanTextBaseNode.setNodeX(freePlanCellWidth + defaultButtonInterval);
		}
	}
	
	/**
	 * Two-stage shrink that returns true when it has changed something. The first call only sets
	 * mIsFixScale. Each later call lowers mBaseScale by 0.1 while it is above 0.2 and rescales the
	 * dPoint button to match. Returning false ends layout()'s recursion.
	 */
	private boolean reductionScale() {
		if (!mIsFixScale) {
			mIsFixScale = true;
			return true;
		}
		if (mBaseScale > 0.2f) {
			mBaseScale -= 0.1f;
			if (_dPointButton != null) {
				_dPointButton.refreshAll(mBaseScale);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onEvent(int eventType, Object parameter) {
		boolean isHit = true;
		// Only event 4500 is consumed here and reported as handled; every other event goes to the
		// superclass.
		switch (eventType) {
		case 4500: {
			mNeedsButtonRefresh = true;
		}
			break;
		default:
			isHit = super.onEvent(eventType, parameter);
			break;
		}
		
		return isHit;
	}
	
	@Override
	protected void requestdAccountInClass() {
		// dPointButtonを保持している場合のみdアカウント情報の取得を行う
		if (_dAccountHolder != null) {
			// Any pending holder is cancelled before a new request, so at most one is ever live.
			_dAccountHolder.cancel();
			_dAccountHolder = null;
		}
		if (_dPointButton != null) {
			_dAccountHolder = new CydAccountHolder(mContext, _appViewInteractor);
		}
	}
	
	@Override
	protected void onUpdateFrameOfDAccount() {
		// Polled every frame; it does nothing until a holder exists, a dPoint button exists and
		// the holder has loaded.
		if (_dAccountHolder == null) {
			return;
		}
		if (_dPointButton == null) {
			return;
		}
		if (_dAccountHolder.isLoaded() == false) {
			return;
		}
		// Only when the button reports a change is it rebuilt and the header laid out again.
		// create() runs only at full base scale, since a shrunk button was already rebuilt through
		// refreshAll().
		if (_dPointButton.updatedAccount(_dAccountHolder)) {
			// mBaseScaleが1.0の場合のみ生成
			if (mBaseScale == 1.0f) { 
				_dPointButton.create();
			}
			layoutWithRefreshScale();
		}
		// A redraw is requested and the holder discarded even when nothing changed, so each
		// request is polled only until it loads.
		_appViewController.setNeedsDraw();
		// 取得が終わったので破棄する
		_dAccountHolder.cancel();
		_dAccountHolder = null;
	}
	
	private CyButton getMenuStartButton() {
		final CyButtonStatus buttonStatus = new CyButtonStatus();
    	final CyButtonTextureLoaderDefault loader = new CyButtonTextureLoaderDefault("cymenubutton_2");
        buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
            @Override
            public boolean onFinished(CyButton button, CyTouch touch) {
                return _appViewController.canButtonTouch();
            }
        };
        
        // タッチしたらメニューを開くイベントを発行する
		buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
			
			@Override
			public void onFinished(CyButton button) {
				// The touch is cancelled right away, so the menu opens on touch-down with no
				// touch-up step.
				button.cancelTouchDown();
			    _appViewController.event(CyUIConfig.CyEventMenuStartAction, null);
			}
		};
        
        buttonStatus.eventCallback = new CyButton.CyButtonEventCallback() {

            @Override
            public void onFinished(CyButton button, int eventType, Object parameter) {
                // Events 140 and 150 set and clear the selected look without the touch callbacks.
                switch (eventType) {
                case 140:
                    button.setIsSelected(true);
                    break;
                case 150:
                    button.setIsSelected(false);
                    break;
                default:
                    break;
                }
            }
        };
    	
        buttonStatus.type = 1;
        CyTransparentButton menuStartButton = new CyTransparentButton(mContext, _appViewController, buttonStatus, loader);
        
        menuStartButton.setRGB((byte)0x34, (byte)0x3d, (byte)0x43);

		return menuStartButton;
	}

	/**
	 * The ticket button opens the ticket view on touch-up. Both touch-cancel and event -1000
	 * deselect and redraw, but only if it was selected.
	 */
	private CyButton getFreePlanTicketButton() {
		CyButtonStatus buttonStatus = new CyButtonStatus();
    	final CyButtonTextureLoaderDefault loader = new CyButtonTextureLoaderDefault("cybutton_ticket");
        buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
            @Override
            public boolean onFinished(CyButton button, CyTouch touch) {
                return _appViewController.canButtonTouch();
            }
        };
        
        // タッチした場合には押されている表記にしておく
		buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback() {
			
			@Override
			public void onFinished(CyButton button) {
			    button.setIsSelected(true);
			    fadeAnimation();
			}
		};
        
        buttonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback() {

			@Override
			public void onFinished(CyButton button) {
			    button.setIsSelected(false);
			    fadeAnimation();
			    // チケット画面を開く
			    _appViewController.getPartsForApp().openFreePlanTicketView();
			}
		};
		
		buttonStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
			
			@Override
			public void onFinished(CyButton button) {
				if (button.isSelected()) {
					button.setIsSelected(false);
					fadeAnimation();
					_appViewController.setNeedsDraw();
				}
			}
		};
        
		buttonStatus.eventCallback = new CyButton.CyButtonEventCallback() {
			
			@Override
			public void onFinished(CyButton button, int eventType,
			        Object parameter) {
			    switch (eventType) {
			    case -1000: {
			        // TouchDownをキャンセルして選択状態も解除する
			        button.cancelTouchDown();
			        
					if (button.isSelected()) {
						button.setIsSelected(false);
						fadeAnimation();
						_appViewController.setNeedsDraw();
					}
			    }
			        break;
			    }
			}
			
		};
    	
		buttonStatus.type = 1;
		CyButton button = new CyTransparentButton(mContext, _appViewController, buttonStatus, loader);
		
		return button;
	}

	/**
	 * Refreshes opacity and colour from the selected state. Called after every touch change and at
	 * the end of construction.
	 */
	public void fadeAnimation() {
		// 透明度の表現も行うため値を用意
		byte onValue = (byte)(255.0f);
		byte offValue = (byte)(255.0f * 0.2f);
		if (mFreePlanButton != null) {
			mFreePlanButton.setAlpha(onValue);
			// Direct CyDrawNode children get a grey tint with full alpha. Other children are taken
			// to be the positioning node, whose text sprites turn black at half alpha while the
			// button is selected.
			for (CyNode child : mFreePlanButton.getChildren()) {
				if (child instanceof CyDrawNode) {
					CySprite primitive = (CySprite)((CyDrawNode)child).get();
					primitive.setColor(offValue, offValue, offValue, onValue);
				} else {
					// The cast assumes every grandchild is a CyDrawNode wrapping a CySprite, as
					// built in the constructor.
					byte col = 0;
					byte alpha;
					for (CyNode textNode : child.getChildren()) {
						CySprite primitive = (CySprite)((CyDrawNode)textNode).get();
						if (mFreePlanButton.isSelected()) {
							alpha = (byte)(255.0f * 0.5f);
							primitive.setColor(col, col, col, alpha);
							
						} else {
							
							primitive.setColor(col, col, col, onValue);
						}
					}
				}
			}
		}
		mMenuStartButton.setAlpha(onValue);
		
		// A non-null mLoginTextButton means mLoginText and mLoginUnderLine also exist, since the
		// constructor creates all three together.
		if (mLoginTextButton != null) {
			if (mLoginTextButton.isSelected()) {
				byte loginTextValue = (byte)(255.0f * 0.5f);
				mLoginText.setAlphaBlendOne(loginTextValue);
				mLoginUnderLine.setAlpha(loginTextValue);
				
			} else {
				mLoginText.setAlphaBlendOne(onValue);
				mLoginUnderLine.setAlpha(onValue);
			}
			// 下線の色を設定し直す
			mLoginUnderLine.setRGBOne((byte)0x34, (byte)0x3d, (byte)0x43);
		} 
	}
	
	/**
	 * Drops the button references, cancels any pending account request and releases the login text
	 * texture, which was rendered by this view.
	 */
	@Override
    public void onFinal() {
        super.onFinal();
        _dPointButton = null;
        mMenuStartButton = null;
        mFreePlanButton = null;
        
        if (_dAccountHolder != null) {
	        _dAccountHolder.cancel();
        	_dAccountHolder = null;
        }
        
        if (mLoginText != null) {
    		mContext.mTextureLoader.releaseTexture(mLoginText.getTexture());
        }
    }
}
