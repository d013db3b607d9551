/*
 * Draws the account button in the header. It has a three-piece frame (a fixed left piece, a
 * stretchable extension and a right cap), a text sprite, and either a right arrow when logged out
 * or a rank image when logged in. The constructor loads the frame textures and shows the login
 * text at once if the interactor reports logged out; otherwise the button stays hidden until
 * updatedAccount supplies text. updatedAccount only records changes and sets _needsRefresh.
 * setPosition, called afterwards, sizes the frame to _buttonW, rebuilds textures when needed and
 * places every sprite. onDraw and touch work only while _isEnable is set.
 */
package com.ixvano.dmagazine.cyclone.UI.Header.Book;

import android.graphics.Bitmap;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CydAccountHolder;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CydAccountButton extends CyButton {
	
	/**
	 * This is the text shown while logged out, and also the initial _text in that state.
	 */
	private static final String CY_DACCOUNT_LOGINTEXT = "ログイン/発行する";
	/**
	 * The button height in unscaled units, multiplied by getScale for the frame and for the text
	 * clipping limit.
	 */
	private static final float CYDACCOUNT_PORTSIZE = 39f;
	/**
	 * These are the x positions in the normal and high-res frame textures where the left piece
	 * ends and the extension's UV range begins.
	 */
	private static final int CYDACCOUNT_FRAME_SIDELEFT = 155;
	private static final int CYDACCOUNT_FRAME_SIDELEFT_R = 233;
	private CyApplicationViewInteractor _appViewInteractor;
	
	// dアカウントボタン部に使用するスプライト
	private CySprite mBackPartRight;
	private CySprite mBackPartLeft;
	private CySprite mBackPartLeftExtension;

	/*
	 * テキスト表示用スプライト
	 * ログイン状態なら、dアカウント情報のテキスト, ログイン状態でなければ、ログイン/発行する
	 */
	private CySprite _textSprite;

	/*
	 * 右矢印。ログイン状態でなければ存在
	 */
	private CySprite _rightArrow;
	private float _sideOffset;		/* 最後にテキストを生成した時の右側オフセット */
	private float _textSize;		/* テキストのフォントサイズ */
	/**
	 * This is the text last used for _textSprite; it stays null while logged in until
	 * updatedAccount gets account text.
	 */
	private String _text;

	/*
	 * ランクスプライト。
	 */
	private CySprite _dRank;

	/*
	 * {@code _needsRefresh}がtrueの場合、setPositionでテキストを再生成する
	 * {@code _isEnable}がtrueの時だけボタンが見える、falseは見えない
	 */
	private boolean _needsRefresh, _isEnable;

	/*
	 * ログイン状態でないの有無
	 */
	private boolean mNeedsLoginText;
	
	public CydAccountButton(CyNodeContext context, CyApplicationViewController controller, CyApplicationViewInteractor interactor) {
		super(context, controller);
		
		_appViewInteractor = interactor;
		
		final float scale = getScale();
		final float originalButtonHeight = (float)Math.floor(CYDACCOUNT_PORTSIZE * scale);
		final CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		final CyTexture framePart, frameRightPart;
		final float frameLeft;

		// A scale of 2.5 or more selects the high-res textures and their split point; setPosition
		// uses the same threshold for the left piece's width.
		if (scale >= 2.5f) {
			framePart = textureLoader.loadTextureFromResource("daccount_frame_r");
			frameRightPart = textureLoader.loadTextureFromResource("daccount_right_r");
			frameLeft = CYDACCOUNT_FRAME_SIDELEFT_R;
		} else {
			framePart = textureLoader.loadTextureFromResource("daccount_frame");
			frameRightPart = textureLoader.loadTextureFromResource("daccount_right");
			frameLeft = CYDACCOUNT_FRAME_SIDELEFT;
		}

		_textSprite = null;
		_rightArrow = null;
		mBackPartRight = new CySprite(frameRightPart);
		mBackPartLeft = new CySprite(framePart);
		// Both left pieces share one texture: the left piece samples up to frameLeft and the
		// extension samples from frameLeft to the texture's right edge.
		mBackPartLeftExtension = new CySprite(framePart);
		_dRank = new CySprite();

		mBackPartLeft.setUV2(frameLeft, framePart._height);
		mBackPartLeftExtension.setUV(frameLeft, 0f, framePart._width, framePart._height);
		mBackPartRight.setHeight(originalButtonHeight);
		mBackPartLeft.setHeight(originalButtonHeight);
		mBackPartLeftExtension.setHeight(originalButtonHeight);
		_buttonH = originalButtonHeight;
		_text = null;

		_needsRefresh = false;
		_isEnable = false;

		// When logged in, _text stays null and the button stays hidden until updatedAccount
		// provides text.
		mNeedsLoginText = !interactor.isdAccountLogin();
		if (mNeedsLoginText) {
			_text = CY_DACCOUNT_LOGINTEXT;
			_isEnable = true;
		}
		_sideOffset = 0f;
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		
		mBackPartLeftExtension.resetVertex();
		mBackPartLeft.resetVertex();
		mBackPartRight.resetVertex();
		_dRank.resetVertex();

		if (_textSprite != null) {
			_textSprite.resetVertex();
		}
	}

	@Override
	public void onDraw(CyGraphicSystem graphicSystem) {
		// ボタンを描画
		if (_isEnable) {
			// The frame is drawn with ONE blending, with the left piece and the extension batched
			// into one buffer. Text is drawn with SRC, then the arrow or rank switches back to
			// ONE.
			graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
			graphicSystem.addBuffer(mBackPartLeft);
			graphicSystem.addBuffer(mBackPartLeftExtension);
			graphicSystem.drawBuffer();
			graphicSystem.draw(mBackPartRight);
			graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);

			if (_textSprite != null) {
				graphicSystem.draw(_textSprite);
			}

			if (mNeedsLoginText) {
				if (_rightArrow != null) {
					// ログイン状態ではない場合は、右矢印描画
					graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
					graphicSystem.draw(_rightArrow);
				}
			} else {
				// The rank is drawn only once updatedAccount has given it a non-blank texture.
				if (!_dRank.getTexture().isBlank()) {
					// ログイン状態ならランクを描画
					graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
					graphicSystem.draw(_dRank);
				}
			}		
		}
	}

	@Override
	public boolean onEvent(int eventType, Object info) {
		// The selection set in touchUp is cleared when the web view ends.
		if (eventType == CyUIConfig.CyEventEndWebView) {
			if (isSelected()) {
				setIsSelected(false);
			}
		}
		return super.onEvent(eventType, info);
	}

	/**
	 * ステータスの表示状態や位置をアップデートする
	 * @param needsRefresh テキストの再生成が必要ならtrue
	 */
	public void setPosition(boolean needsRefresh) {
		final float scale = getScale();
		final CySprite backPartLeft = mBackPartLeft;

		if (scale >= 2.5f) {
			// Example at button scale 1.641: the left piece is 127 wide and the right cap is
			// ceil(14.77)=15.
			mBackPartLeft.setWidth((float)Math.floor(77.666664f * scale));
		} else {
			mBackPartLeft.setWidth((float)Math.floor(77.5f * scale));
		}

		mBackPartRight.setWidth((float)Math.ceil(3 * 3 * scale));

		float buttonW = _buttonW;
		// The width is raised to at least left plus right, so the extension never goes negative. A
		// _buttonW of 100 becomes 142, with an extension of 0.
		if (buttonW < backPartLeft._w + mBackPartRight._w) {
			buttonW = backPartLeft._w + mBackPartRight._w;
		}
		_buttonW = buttonW;
		mBackPartLeftExtension.setWidth(buttonW - backPartLeft._w - mBackPartRight._w);
		if (mBackPartLeftExtension._w < 0) {
			mBackPartLeftExtension.setWidth(0);
		}

		// Text and rank are centred vertically inside a band 15*scale high that starts 21*scale
		// from the top.
		final float textTopOffset = 7 * 3f * scale;
		final float textMaxHeight = 5 * 3f * scale;
		float extraOffset;

		final CyTextStatus ts;
		final CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		// While hidden, the text texture is freed so that a later enable rebuilds it.
		if (!_isEnable) {
			ts = null;
			if (_textSprite != null) {
				textureLoader.releaseTexture(_textSprite.getTexture());
				_textSprite = null;
			}
		}		else {
			// extraOffset reserves space on the right: 8*scale plus the arrow width added below,
			// or 8*scale plus the rank's width.
			if (mNeedsLoginText) {				
				int arrowRightMargin = 3;
				extraOffset = (5 + arrowRightMargin) * scale;
			} else {
				extraOffset = 8 * scale;
				extraOffset += _dRank._w;
			}

			final boolean textNeedsRefresh;
			// _needsRefresh from updatedAccount is consumed here. The caller's flag or a missing
			// sprite also forces a rebuild. While logged in, a change in rank width changes
			// extraOffset and forces the text to be fitted again.
			if (_needsRefresh) {
				textNeedsRefresh = true;
				_needsRefresh = false;
			} else if (needsRefresh || _textSprite == null) {
				textNeedsRefresh = true;
			} else if (!mNeedsLoginText && _sideOffset != extraOffset) {
				textNeedsRefresh = true;
			} else {
				textNeedsRefresh = false;
			}
			
			if (textNeedsRefresh) {
				_sideOffset = extraOffset;
		
				// textTexture first holds the old arrow texture, which is released after the new
				// arrow is made. The variable is then reused for the new text.
				CyTexture textTexture;
				if (_rightArrow != null) {
					textTexture = _rightArrow.getTexture();
					_rightArrow.resetVertex();
				} else {
					textTexture = null;
				}
				if (mNeedsLoginText) {
					// ログインしていなければ矢印を生成
					if (_rightArrow == null) {
						_rightArrow = new CySprite();
					}
					// The arrow glyph is rendered as text at 9*scale. Its width is added to
					// extraOffset so that the text fits to its left.
					final CyTexture arrowTexture = textureLoader.loadTextureFromText("\u3009", new CyTextStatus(9 * scale), (int)buttonW);
					_rightArrow.changeTextureWithUV(arrowTexture);
					_rightArrow.setSize(arrowTexture._width, arrowTexture._height);
					extraOffset += _rightArrow._w;
					_rightArrow.setRGB((byte)0xA8);
				} else {
					_rightArrow = null;
				}

				textureLoader.releaseTexture(textTexture);					
				// The font starts at 13*scale and is bounded by buttonW minus extraOffset. The
				// resulting size is kept in _textSize so that later passes can rebuild the same
				// bitmap for measuring.
				ts = CyTextStatus.createFitFontSizeTextStatus(
						_text, scale * 13f, buttonW - extraOffset, (byte)32, (byte)32, (byte)32, (byte)255, (byte)0, (byte)0, (byte)0, (byte)0);
				_textSize = ts.getFontSize();
				textTexture = textureLoader.loadTextureFromText(_text, ts, (int)buttonW);
				
				if (_textSprite == null) {
					_textSprite = new CySprite(textTexture);
				} else {
					textureLoader.releaseTexture(_textSprite.getTexture());
					_textSprite.changeTexture(textTexture);
				}
				_textSprite.setUV2(textTexture._width, textTexture._height);
				_textSprite.setSize(textTexture._width, textTexture._height);
				
				// A press in progress is cancelled whenever the text is rebuilt.
				cancelTouchDown();

			} else {
				ts = null;
			}

			// The extension follows the left piece and the right cap follows the extension, so the
			// three pieces tile buttonW.
			mBackPartLeftExtension.setX(backPartLeft._w);
			mBackPartRight.setX(mBackPartLeftExtension._x + mBackPartLeftExtension._w);

			if (_textSprite != null) {
				// 描画される文字の上端と下端を求めて縦位置を合わせる
				Bitmap bmp;
				int[] pixels;
				// The text is rendered to a bitmap at the same size and colours to find its inked
				// rows. It uses ts if the text was just rebuilt, or one rebuilt from _textSize
				// otherwise.
				bmp = (ts != null ? ts : new CyTextStatus(_textSize, (byte)32, (byte)32, (byte)32, (byte)255, (byte)0, (byte)0, (byte)0, (byte)0)).createBitmap(_text);
				final int width = bmp.getWidth();
				final int height = bmp.getHeight();
				final int step = width;
				pixels = new int[width * height];
				bmp.getPixels(pixels, 0, width, 0, 0, width, height);
				int top = 0, bottom = 0;
				// The forward row-major scan finds the first pixel with nonzero alpha; i/step
				// turns it into a row.
				for (int i = 0, length = pixels.length; i < length; i++) {
					if (pixels[i] >>> 24 > 0) {
						top = i / step;
						break;
					}
				}
				// The backward scan stops before row 0. With no ink at all, top and bottom both
				// stay 0.
				for (int i = pixels.length - 1; i >= step; i--) {
					if (pixels[i] >>> 24 > 0) {
						bottom = i / step;
						break;
					}
				}
				bmp.recycle();
				// The ink band (bottom-top) is centred in textMaxHeight, shifted by top, then
				// offset by textTopOffset. At scale 1.641 with top 3 and bottom 17:
				// (24.6-14)*0.5-3 truncates to 2, giving 36.46.
				final float textOffsetY = (int)((textMaxHeight - (bottom - top)) * 0.5f - top) + textTopOffset;
				final float buttonHeight = CYDACCOUNT_PORTSIZE * scale;
				// If the sprite would pass the button bottom at 39*scale, its height and UV are
				// cropped. A 30-high sprite at 36.46 against 64 is cut to 27.54.
				if (_textSprite._h + textOffsetY > buttonHeight) {
					final float h = _textSprite._h  - (_textSprite._h + textOffsetY - buttonHeight);
					_textSprite.setUV2(_textSprite.getTexture()._width, h);
					_textSprite.setHeight(h);
				}
				_textSprite.setPosition(5f * scale, textOffsetY);
			}
		}

		// The rank is right-aligned 3*scale from the edge and centred in the text band; it is
		// placed even when hidden.
		_dRank.setPosition(_buttonW - (_dRank._w + 3f * scale), textTopOffset + ((textMaxHeight - _dRank._h) * 0.5f));

		if (_rightArrow != null) {
			// The arrow sits 2*scale from the right edge, centred on the extension's height.
			_rightArrow.setPosition(_buttonW - (_rightArrow._w + 2 * scale), (mBackPartLeftExtension._h - _rightArrow._h) * 0.5f);
		}
	}

	/**
	 * dアカウント情報の変化に応じた処理
	 * @param holder dアカウント情報
	 */
	public void updatedAccount(CydAccountHolder holder) {
		
		final CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		
		// The old rank texture is released before it is replaced with the holder's.
		textureLoader.releaseTexture(_dRank.getTexture());
		
		final CyTexture rankTexture = holder.getdRankHolderWithClear();
		_dRank.changeTextureWithUV(rankTexture);
		// Height is fixed at 15*scale and width keeps the aspect ratio, so a 60x20 texture at
		// scale 1.641 becomes 73.8x24.6. An unusable texture gives size 0, which adds no rank
		// width to extraOffset.
		if(rankTexture.isEnable() && rankTexture._height != 0 && rankTexture._width != 0) {
			final float height = 5 * 3f * getScale();		// 縦サイズ固定
			final float width = (float)rankTexture._width / rankTexture._height * height;
			_dRank.setSize(width, height);
		} else {
			_dRank.setSize(0, 0);
		}

		boolean ns = !_appViewInteractor.isdAccountLogin();
		if (mNeedsLoginText != ns) {
			mNeedsLoginText = ns;
			_needsRefresh = true;
		}
		String newText = mNeedsLoginText ? CY_DACCOUNT_LOGINTEXT : holder.getdAccountText();
		// Logged in with null account text hides the button but keeps the previous _text.
		boolean isEnable = newText != null;
		if (isEnable) {
			int disableRange = 16;

			// Texts over 16 characters keep their first 15 and gain an ellipsis: 20 characters
			// become 15 plus "…".
			if (newText.length() > disableRange) {
				newText = String.format("%s…", newText.substring(0, disableRange - 1));
			}

			if (_text != null) {
				if (!newText.equals(_text)) {
					_text = newText;
					_needsRefresh = true;
				}
			} else {
				_text = newText;
				_needsRefresh = true;
			}
		}

		if (_isEnable != isEnable) {
			_isEnable = isEnable;
			_needsRefresh = true;
		}
	}

	/**
	 * アカウントボタン設定で使う定数スケール
	 * @return 現在のボタンスケール
	 */
	public float getScale() {
		// Example: a header scale of 2 gives a button scale of about 1.641.
		float tmp = mContext.mLayoutStatus.getHeaderAreaScale();
		tmp *= 0.82051283f;
		return tmp;
	}

	@Override
	public boolean isTouchEnabled(CyTouch touch) {
		// Touch works only while the button is visible and the controller allows button touches.
		return (_isEnable && _appViewController.canButtonTouch());
	}

	@Override
	public void touchUp() {
		// The selection stays until CyEventEndWebView arrives in onEvent.
		setIsSelected(true);
		_appViewController.getViewDelegate().opendAccountView();

		// Only when logged in is the presenter asked to request account data.
		if (!mNeedsLoginText){
			_appViewController.getPresenterHolder().get().requestdAccountWhenSelect();
		}
	}

	@Override
	public void onFinal() {
		final CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;

		// Frame textures are released and the sprites get the blank texture. The extension shares
		// the left piece's texture, so it is not released separately.
		if (mBackPartLeft != null) {
			textureLoader.releaseTexture(mBackPartLeft.getTexture());
			textureLoader.releaseTexture(mBackPartRight.getTexture());
			mBackPartLeft.changeTexture(textureLoader.getBlankTexture());
			mBackPartRight.changeTexture(textureLoader.getBlankTexture());
		}
		if (_textSprite != null) {
			textureLoader.releaseTexture(_textSprite.getTexture());
		}
		if (_rightArrow != null) {
			textureLoader.releaseTexture(_rightArrow.getTexture());
			_rightArrow = null;
		}
		textureLoader.releaseTexture(_dRank.getTexture());

		super.onFinal();
	}

}
