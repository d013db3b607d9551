/*
 * A header button that shows the account text in a three-piece frame (left cap, stretched center,
 * right cap), with an optional rank badge at its right end. updatedAccount takes the new text and
 * badge texture from an account holder and marks what changed. setPosition then sizes the frame,
 * rebuilds the text texture when needed and centers the text vertically by scanning its rendered
 * bitmap. onDraw draws the frame only while text is present; otherwise, in portrait, it draws a
 * plain primitive. A touch opens the account view, and a later event of type 10 reports the update
 * once.
 */
package com.ixvano.dmagazine.cyclone.UI.Header;

import android.graphics.Bitmap;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CydAccountHolder;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;

public class CydAccount extends CyButton {

	/**
	 * Left-cap widths in frame-texture pixels; the _R value applies at header scale 2.5 or more,
	 * matching the screen widths setPosition derives (233/3 or 155/2 per scale unit).
	 */
	private static final int CYDACCOUNT_FRAME_SIDELEFT = 155;
	private static final int CYDACCOUNT_FRAME_SIDELEFT_R = 233;
	private CyApplicationViewInteractor	_appViewInteractor;
	private CyTexture				_frameTexture;
	private CyTexture				_rightTexture;
	private CySprite				_textSprite;
	private CyTexture				_textHolder;
	private CySprite				_rightFrame;
	private CySprite				_leftFrame;
	private CySprite				_centerFrame;
	private CyPrimitive				_fixPrimitive;
	
	private CyTexture				_dRankHolder;
	private CySprite				_dRank;
	private String					_text;
	/**
	 * Set when the text or the enabled state changes; setPosition rebuilds the text texture and
	 * then clears it.
	 */
	private boolean					_needsRefresh;
	private float					_textSize;
	private boolean					_isEnable;
	/**
	 * Space kept beside the text at the last rebuild (badge width plus margin); a new value forces
	 * a rebuild.
	 */
	private float					_sideOffset;
	private float					_animationRate;
	
	public CydAccount(CyApplicationViewController controller, CyApplicationViewInteractor interactor) {
		super(controller);
		float size;
		_appViewInteractor = interactor;
		size = controller._layoutStatus._headerScale;
		// Example: scale 2.0 gives 78 pixels.
		int buttonH = (int)Math.floor(size * 39.0f);
		int frameSideLeft;			// フレームの左辺のキャップサイズ
		if( size >= 2.5f ) 
			frameSideLeft = CYDACCOUNT_FRAME_SIDELEFT_R;
		else 
			frameSideLeft = CYDACCOUNT_FRAME_SIDELEFT;
		_frameTexture = interactor.loadTextureFromPathWithScale("daccount_frame", size);
		_rightTexture = interactor.loadTextureFromPathWithScale("daccount_right", size);
		_textSprite = new CySprite();
		_textHolder = null;
		
		_rightFrame = new CySprite(_rightTexture);
		_leftFrame = new CySprite(_frameTexture);
		_centerFrame = new CySprite(_frameTexture);
		_fixPrimitive = new CyPrimitive();
		_dRank = new CySprite();
		
		// 右でちょまちょまでないんでUv2でも良し
		_leftFrame.setUV2(frameSideLeft, _frameTexture._height);
		// The center samples from the cap edge to the texture's right edge and is stretched to
		// fill the gap between the caps.
		_centerFrame.setUV(frameSideLeft, 0, _frameTexture._width, _frameTexture._height);
		_rightFrame.setHeight(buttonH);
		_leftFrame.setHeight(buttonH);
		_centerFrame.setHeight(buttonH);
		_buttonH = buttonH;
		_fixPrimitive.setHeight(buttonH);
		
		_text = null;
		_needsRefresh = false;
		_isEnable = false;
		_sideOffset = 0;
		_animationRate = 1.0f;
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		_centerFrame.resetVertex();
		_leftFrame.resetVertex();
		_rightFrame.resetVertex();
		
		_fixPrimitive.resetVertex();
		_dRank.resetVertex();
		
		if( _textSprite != null ) 
			_textSprite.resetVertex();
	}

	@Override
	public void onDraw(CyGraphicSystem system) {
		if( _isEnable ) {
			// Left and center share one texture, so they are batched into a single buffered draw.
			system.addBuffer( _leftFrame );
			system.addBuffer( _centerFrame );
			system.drawBuffer();
			
			system.draw( _rightFrame );
			if( _textHolder != null ) 
				system.draw( _textSprite );
			
			if( _dRankHolder != null ) {
				// The blend type is switched only around the badge and reset to 0, so later draws
				// are unaffected.
				system.setAlphaBlendType( (byte)1 );
				system.draw(_dRank );
				system.setAlphaBlendType( (byte)0 );
			}
		}
		else if( !_appViewController._deviceInfo._landscape ) {
			system.draw( _fixPrimitive );
		}
	}

	@Override
	public boolean onEvent(int type, Object object) {
		// 10: アカウント更新の内部イベント
		if( 10 == type ) {
			// Only a button selected by touchUp reports the update, so each opening is reported
			// once.
			if( this.isSelected() ) {
				_appViewInteractor.updatedAccount();
				this.setIsSelected( false );
			}
		}
		return super.onEvent(type, object);
	}

	public void setPosition() {
		// 位置を決める:左
		float headerScale = _appViewController._layoutStatus._headerScale;
		float left;					// 左辺の幅
		float right;				// 右辺の幅
		// Example: scale 2.0 gives floor(155) = 155; scale 3.0 gives floor(233) = 233. The right
		// cap at scale 2.0 is ceil(18) = 18.
		if( headerScale >= 2.5f ) 
			left = (float)Math.floor( headerScale * (233.0f / 3.0f));
		else 
			left = (float)Math.floor( headerScale * (155.0f * 0.5f));
		_leftFrame.setWidth(left);
		// 右辺の幅
		right = (float)Math.ceil((float)(9)* headerScale);
		_rightFrame.setWidth(right);
		
		float buttonW = _buttonW;
		// The button is widened to at least both caps, so the center width can only go negative
		// through rounding, which the clamp below catches.
		if( buttonW < _rightFrame._w + _leftFrame._w ) 
			buttonW = _rightFrame._w + _leftFrame._w;
		_buttonW = buttonW;
		
		_fixPrimitive.setWidth( buttonW );
		_centerFrame.setWidth( buttonW - _leftFrame._w - _rightFrame._w );
		if( _centerFrame._w < 0 ) 
			_centerFrame.setWidth(0);
		
		// テクスチャ類の更新とテキストサイズの設定
		float baseY = 21.0f * headerScale;
		float headerH = 15.0f * headerScale;
		CyTextStatus textStatus = null;
		CyTextureLoaderForApplication loader = _appViewInteractor._textureLoader;
		// While disabled, the text texture is released so that a later enable rebuilds it.
		if( ! _isEnable ) {
			if( _textHolder != null ) {
				loader.releaseTexture( _textHolder );
				_textHolder = null;
			}
		}
		else {
			float sideOffset;
			// Reserves the badge width plus an 8*scale margin.
			sideOffset = _dRank._w + 8.0f * headerScale;
			if( _needsRefresh || _textHolder == null || _sideOffset != sideOffset ) {
				_textSize = 13.0f * headerScale;
				textStatus = new CyTextStatus(_textSize, (byte)32, (byte)32, (byte)32, (byte)255, (byte)0, (byte)0, (byte)0, (byte)0 );
				// Shrinks the font one unit at a time until the text plus the reserved space fits
				// buttonW. It stops at size 0 even if the text still does not fit. Example: at
				// scale 2 it starts at 26.
				while( textStatus.getTextWidth(_text) + sideOffset > buttonW ) {
					_textSize -= 1.0f;
					textStatus = new CyTextStatus(_textSize, (byte)32, (byte)32, (byte)32, (byte)255, (byte)0, (byte)0, (byte)0, (byte)0 );
					if( _textSize <= 0 ) 
						break;
				}
				_textHolder = loader.loadTextureFromTextWithRelease( _text , textStatus , (int)buttonW , _textHolder);
				_textSprite.changeTexture(_textHolder);
				_textSprite.setUV2( _textHolder._width, _textHolder._height );
				_textSprite.setSize( _textHolder._width, _textHolder._height);
		
				this.cancelTouchDown();
			}
			_sideOffset = sideOffset;
			_centerFrame.setX( _leftFrame._w );
			_rightFrame.setX( _centerFrame._x + _centerFrame._w );
			
			// YOffsetの修正
			if( _textHolder != null ) {
				Bitmap bitmap;
				// No rebuild happened in this call, so the measuring style is recreated from the
				// stored size to match the existing texture.
				if( textStatus == null ) 
					textStatus = new CyTextStatus(_textSize, (byte)32, (byte)32, (byte)32, (byte)255, (byte)0, (byte)0, (byte)0, (byte)0 );
				bitmap = textStatus.createBitmap(_text);
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				int[] pixels = new int[w*h];
				bitmap.getPixels(pixels, 0, w, 0, 0, w, h );
				
				int i, offset0, offset1;
				offset0 = 0;
				// The first pixel with nonzero alpha gives the top ink row.
				for( i = 0; i < pixels.length; i ++ ) {
					if( (pixels[i] >>> 24)  > 0 ) {
						offset0 = i / w;
						break;
					}
				}
					
				offset1 = 0;
				// Scanning backward stops before row 0 and gives the bottom ink row.
				for( i = pixels.length - 1; i >= w;i--) {
					if( (pixels[i] >>> 24)  > 0) {
						offset1 = i / w;
						break;
					}
				}
				
				bitmap.recycle();
				
				// Despite its name, this holds the ink height in rows.
				int width = offset1 - offset0;
				// Centers the ink in a band headerH tall that starts at baseY. Example at scale 2:
				// baseY 42, headerH 30, ink rows 10 to 35 give (30-25)*0.5-10 = -7.5, cast to -7,
				// so yOffset is 35.
				float yOffset =  baseY  + (int)((headerH - width) * 0.5f - offset0);
				// Text that would run past the button height (39*scale) is cropped in both UV and
				// height.
				if( yOffset + _textSprite._h > 39.0f * headerScale  ) {
					float h1 = _textSprite._h - ( yOffset + _textSprite._h - 39.0f * headerScale );
					_textSprite.setUV2( _textHolder._width, h1 );
					_textSprite.setHeight( h1 );
				}
				_textSprite.setPosition( 5.0f * headerScale  , yOffset );
			}
		}
		_needsRefresh = false;
		
		// デジコンＩＤの設置
		_dRank.setPosition( _fixPrimitive._w - ( _dRank._w + 03.0f * headerScale ) , baseY + ( headerH - _dRank._h ) / 2.0f );
	}
	
	public void updatedAccount( CydAccountHolder accountHolder ) {
		// The old badge texture is released before the holder supplies the new one.
		if( _dRankHolder != null ) {
			_appViewInteractor._textureLoader.releaseTexture( _dRankHolder );
			_dRankHolder = null;
		}
	
		_dRankHolder = accountHolder.getdRankHolderWithClear();
		_dRank.changeTextureWithUV( _dRankHolder );
		
		// サイズを再設定
		if( _dRankHolder.isEnable() && _dRankHolder._height != 0 && _dRankHolder._width != 0 ) {
			float baseSize ;
			baseSize = _appViewController._layoutStatus._headerScale * 15.0f;
			float size = (float)_dRankHolder._width;
			size = size / _dRankHolder._height * baseSize;
			_dRank.setSize(size, baseSize);
		}
		else {
			_dRank.setSize( 0, 0 );
		}
		
		String text = accountHolder.getdAccountText();
		// Null text disables the button but leaves the previous _text stored.
		boolean isEnable = ( text != null );
		if( isEnable ) {
			// テキストの文字数制限
			String head = "%s\u2026";
			// Text longer than 16 characters becomes its first 15 plus an ellipsis, 16 in all.
			if( text.length() > 16 ) 
				text = String.format( head , text.substring(0, 15) );
			
			if( _text != null ) {
				if( ! text.equals( _text  ) ) {		// 更新があったらリフレッシュ
					_text = null;
					_text = text;
					_needsRefresh = true;
				}
			}
			else {
				_text = text;
				_needsRefresh = true;
			}
		}
		
		if( _isEnable != isEnable ) {
			_isEnable = isEnable;
			_needsRefresh = true;
		}
	}
	
	public void setNeedsRefresh() {
		_needsRefresh = true;
	}
	
	/**
	 * 弊社ビュー達の移動アニメの割合
	 * 0-1.0  0で見えなく、１で完全表示
	 * @param animationRate
	 */
	public void setAnimationRate(float animationRate) {
		// Any partial rate cancels a pending touch, and isTouchEnabled refuses touches until the
		// rate is exactly 1.
		if( animationRate != 1.0f ) 
			this.cancelTouchDown();
		_animationRate = animationRate;
		// The cast keeps the low 8 bits; 0.5 gives 127.
		byte alpha = (byte)(255.0f * _animationRate);
		// Frame alpha is only updated while enabled.
		if( _isEnable ) {
			_centerFrame.setAlpha(alpha);
			_rightFrame.setAlpha(alpha);
			_leftFrame.setAlpha(alpha);
		}
		if( _textHolder != null ) 
			_textSprite.setAlpha(alpha);
		_dRank.setAlphaBlendOne( alpha );
		_fixPrimitive.setAlpha(alpha);
	}

	/**
	 * 右・左の合計より＋１の幅を返す 
	 */
	public int getMinimumWidth() {
		// Example: caps of 155 and 18 give 174.
		return (int)Math.ceil( _rightFrame._w + _leftFrame._w + 1.0f  );
	}

	@Override
	public boolean isTouchEnabled() {
		return ( _isEnable && _appViewController.canButtonTouch() && (_animationRate == 1.0f ));
	}

	@Override
	public void touchUp() {
		// Selection marks this button so the type-10 event later reports the account update.
		this.setIsSelected( true );
		_appViewController.setIsOpenOtherView(true);
		_appViewInteractor.opendAccountView();
	}

	@Override
	public void onFinal() {
		CyTextureLoaderForApplication loader = _appViewInteractor._textureLoader;
		// Nulling _frameTexture afterwards keeps a second onFinal from releasing these textures
		// twice.
		if( _frameTexture != null ) {
			loader.releaseTexture(_frameTexture);
			loader.releaseTexture(_rightTexture);
			loader.releaseTexture(_textHolder);
			_textHolder = null;
			_frameTexture = null;
			_rightTexture = null;
		}
		if( _dRankHolder != null ) {
			loader.releaseTexture(_dRankHolder);
			_dRankHolder = null;
		}
		
		super.onFinal();
	}
}
