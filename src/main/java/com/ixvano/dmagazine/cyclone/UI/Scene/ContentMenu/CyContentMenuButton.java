/*
 * A menu button on the content detail screen that draws a background, title text, an icon and, for
 * app type 1, a touch cover on top. Its title, icon name, enabled flag, selected state, custom
 * colours and optional touch blocker come from a swappable CyContentMenuButtonState. Touch down
 * sets an animation counter to 33. onUpdateFrame counts it down once per frame while the button is
 * not held, and updateColor turns the counter into a rate that fades the pressed colours out.
 * setText sizes the icon from whatever icon texture is current, so setIcon should run before it.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.CyContentMenuButtonStateOfNone;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

/**
 * コンテンツ詳細画面のメニューボタンコンポーネント.
 * 
 *
 */
public class CyContentMenuButton extends CyButton {

	//==========================================================================================
	// private raw field

	private CySprite mTextSprite;						///< タイトルテキストの表示用
	private CyPrimitive mBackSprite;					///< 背景の表示用
	private CySprite mIconSprite;						///< アイコンの表示用
	/**
	 * Counts down from CY_ITEMMENU_ANIMATIONCOUNT to 0, where 0 means no press animation.
	 */
	private byte mAnimationCount;						///< アプリをタッチからリリースした際のアニメーションのカウント数
	/**
	 * Created only when the app type is 1 and null otherwise, so every use checks for null.
	 */
	private CyPrimitive mCoverPrimitive;        		///< アプリメニューボタンをタッチしたときにかぶせるカバー
	
	private CyContentMenuButtonState mState;			///< アプリメニューの状態
	
	//==========================================================================================
	// restring

	/** アプリをタッチして離した際のアニメーションのカウント数. */
	private static final byte CY_ITEMMENU_ANIMATIONCOUNT = 33;

	/**
	 * アイコンのテクスチャの比率.
	 * アイコンのサイズをテキストの高さに対する比率で指定する
	 */
	public static final float CY_ITEMMENU_ICONFIXRATE_FROMTEXT = 1.1f;

	//==========================================================================================
	// private const field

	private final byte mAppType;				///< アプリタイプ

	//==========================================================================================
	// public func

	/**
	 * コンストラクタ.
	 * @param context ノードのコンテキスト
	 * @param appViewController アプリケーション・ビュー・コントローラー
	 * @param state アプリメニューの状態
	 * @param onTouchUp 選択したときのイベント
	 */
	public CyContentMenuButton( CyNodeContext context, CyApplicationViewController appViewController, 
			CyContentMenuButtonState state, CyButtonTouchCallback onTouchUp ) {
		super( context, appViewController );

		CyTexture blankTexture = mContext.mTextureLoader.getBlankTexture();
		mTextSprite = new CySprite( blankTexture );
		mBackSprite = new CyPrimitive();
		mIconSprite = new CySprite( blankTexture );
		mAnimationCount = 0;
		mAppType = appViewController.getAppType();
		if( mAppType == 1 ) {
			mCoverPrimitive = new CyPrimitive();
		}else{
			mCoverPrimitive = null;
		}

		// A starting state gives setContentMenuButtonState an old selected state to compare
		// against on the first call.
		mState = new CyContentMenuButtonStateOfNone();
		setContentMenuButtonState( state, onTouchUp );
	}

	/**
	 * メニューボタンの状態を取得する.
	 * @return メニューボタンの状態
	 */
	public CyContentMenuButtonState getContentMenuButtonState() {
		return mState;
	}

	/**
	 * メニューボタンの状態を設定する.
	 * @param state メニューボタンの状態
	 * @param onTouchUp 選択したときのイベント
	 */
	public void setContentMenuButtonState( CyContentMenuButtonState state, CyButtonTouchCallback onTouchUp ) {

		byte selectedState = state.getSelectedState();
		
		// Only a change of selected state cancels the touch and resets the animation. Swapping to
		// a state with the same selected value keeps a press in progress.
		boolean needsUpdateSelectedState = ( mState.getSelectedState() != selectedState );
		
		mState = state;

		_touchUpCallback = onTouchUp;

		// The base button state is reset to 0 on every state change, whatever the selected value.
		setState( (byte) 0 );

		if ( needsUpdateSelectedState ) {
			cancelTouchDown();
			mAnimationCount = 0;
		}
	}

	/** テキストを設定. */
	public void setText( CyTexture tex, float deviceFixRate ,float margin) {
		//テクスチャ変更時はもとのテクスチャを解放。
		releaseTextTexture();
		mTextSprite.changeTextureWithUV( tex );

		mTextSprite.setSize( tex._width, tex._height );
		
		// スプライトテクスチャサイズで位置を合わせる.
		// Y軸はテクスチャのサイズの5%下がっている状態でセンタリングする
		mTextSprite.setX( deviceFixRate );

		// The background is stretched to the full button each time the text changes.
		mBackSprite.setSize( _buttonW, _buttonH );

		float h = mTextSprite._h;
		// Centres the text with a 5% upward shift. For example, button height 100 and text height
		// 40 give (100-40)*0.5 - 2 = 28.
		mTextSprite.setY( ( _buttonH - h ) * 0.5f - h * 0.05f );
		// Icon height is 1.1 times the text texture height, so text 40 gives an icon of 44.
		mIconSprite.setHeight( tex._height * CY_ITEMMENU_ICONFIXRATE_FROMTEXT );

	    CyTexture iconTex = mIconSprite.getTexture();
	    // Width keeps the icon texture's aspect ratio: a 64×32 icon at height 44 gets width 88.
	    mIconSprite.setWidth( mIconSprite._h * ( (float)iconTex._width / (float)iconTex._height ) );

	    if( mCoverPrimitive != null ){
	      mCoverPrimitive.setSize( _buttonW, _buttonH );
	    }
	    
		h = mIconSprite._h;
		// Right-aligns the icon at x = buttonW - iconW - margin and centres it vertically with the
		// same 5% shift as the text.
		mIconSprite.setPosition( _buttonW- mIconSprite._w - margin , ( _buttonH - h ) * 0.5f - h * 0.05f );
	}

	/** アイコンを設定. */
	public void setIcon() {
	    CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		String fileName = mState.getIconTextureName();
		CyTexture iconTex = mContext.loadTextureFromPathWithScale( fileName );
		
		// The old icon texture is released only after the new one has loaded. updateColor then
		// reapplies the state's icon colour to the new sprite.
		textureLoader.releaseTexture( mIconSprite.getTexture() );
		mIconSprite.changeTextureWithUV( iconTex );
		
		updateColor();
	}

	public void setTextSpriteRect(float x, float y, float w, float h )
	{
		// The height is trimmed by 5%, so h = 40 becomes 38.
		mTextSprite.setRect( x, y, w, h - ( h * 0.05f ) );
	}

	//==========================================================================================
	// Override

	/** 更新処理. */
	public void onUpdateFrame() {
		// The countdown pauses while the finger stays down, so the pressed colour holds until
		// release. After that each frame decrements the counter and requests a redraw.
		if ( mAnimationCount > 0 && !isTouchDown() ) {
			--mAnimationCount;
			if ( mAnimationCount <= 0 ) {
				mAnimationCount = 0;
			}
			updateColor();
			_appViewController.setNeedsDraw();
		}
	}

	/**
	 * 表示のための色情報の更新
	 */
	public void updateColor() {
		// rate is 1 right after touch down and 0 at rest. For example, count 33 gives 1.0 and
		// count 11 gives about 0.333.
		float rate = mAnimationCount / (float)CY_ITEMMENU_ANIMATIONCOUNT;

		//ステートで色指定されなければデフォルトから
		boolean isCustom = mState.setCustomColor( rate, mBackSprite, mTextSprite );
		if ( !isCustom ) {
			// For app type 1 the background and text colours depend only on enabled and selected;
			// rate is not used.
			if ( mAppType == 1 ) {
				if ( isEnable() ) {
					if ( mState.getSelectedState() == 1 ) {
				    	// 選択されているテキスト色
				    	mBackSprite.setRGB( (byte) 0xEA, (byte) 0xF7, (byte) 0xEF );
				    	mTextSprite.setRGB( (byte) 0x00, (byte) 0x91, (byte) 0x5d );
					}else{
						// 選択されていないテキスト色
				    	mBackSprite.setRGB( (byte) 0xFF );
				    	mTextSprite.setColor(  (byte)0x34, (byte)0x3D, (byte)0x43, (byte)0xFF );
					}
				}else{
					mBackSprite.setRGB( (byte) 0xFF );
		            mTextSprite.setColorOne( (byte)0x34, (byte)0x3D, (byte)0x43, (byte)0x66 );
				}
			}else{
				int base = 0xFF;
				if( !isEnable() ){
					base = 0xAA;
				}
				// Blends toward the pressed colour using cr = 0.5*rate. At rate 1 with base 0xFF,
				// baseRate is 127.5, red and green become (int)(64+127.5) = 191, and blue becomes
				// 255. As the rate falls to 0 all channels return to base.
				if ( mAnimationCount > 0 ) {
					float cr = 0.5f * rate;
					float baseRate = base * ( 1.0f - cr );
					byte colorG = (byte)(int)( 0x80 * cr + baseRate );
					mBackSprite.setRGB( colorG, colorG, (byte)(int)( baseRate + cr * 255.0f ) );
				}else{
					mBackSprite.setRGB( (byte)base );
				}
				mTextSprite.setBlack();
			}
		}
		
	    if( mCoverPrimitive != null ){
	    	// Cover alpha scales with rate: 21 at rate 1 and 0 at rest.
	    	mCoverPrimitive.setColorOne( (byte)0x2F, (byte)0x37, (byte)0x3C, (byte)( rate * 21.0f ) );
	    }
		
		// Disabled buttons ignore the state's icon colour and use a fixed dimmed colour.
		if ( isEnable() ) {
			mState.setIconColor( mIconSprite );
		}else{
			mIconSprite.setColorOne( (byte)0x34, (byte)0x3D, (byte)0x43, (byte)0x66 );
		}
	}

	/** 描画. */
	public void onDraw( CyGraphicSystem gs ) {
		// Draws the background, text and icon in that order, with the cover last on top.
		gs.setAlphaBlendType( CyGraphicDefine.CY_ALPHABLEND_ONE );

		gs.draw( mBackSprite );
		gs.draw( mTextSprite );
		gs.draw( mIconSprite );

		if( mCoverPrimitive != null ){
		    gs.draw( mCoverPrimitive );
		}

	}

	/** イベント通知処理. */
	public boolean onEvent( int eid, Object object) {
		// After base handling, a content-menu close event clears the press animation and the touch
		// so the button is left in rest colours. False is returned in every case.
		super.onEvent( eid, object );

		switch (eid) {
		case CyUIConfig.CyEventContentMenuClose:
			mAnimationCount = 0;
			updateColor();
			cancelTouchDown();
			return false;

		default:
			break;
		}

		return false;
	}

	/** 表示矩形の初期化. */
	public void onRefreshScreen() {
		super.onRefreshScreen();
		mTextSprite.resetVertex();
		mIconSprite.resetVertex();
		mBackSprite.resetVertex();

		if( mCoverPrimitive != null ){
		    mCoverPrimitive.resetVertex();
		}
	}

	/**
	 * Only the background follows the new width. Text, icon and cover keep their layout until
	 * setText runs again.
	 */
	public void setWidth( float width ){
		_buttonW = width;
		mBackSprite.setWidth( width );
	}

	//==========================================================================================
	// private Func
	
	private void releaseTextTexture()
	{
	    CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		textureLoader.releaseTexture( mTextSprite.getTexture() );
	}
	
	/**
	 * タイトルを取得する.
	 * @return
	 */
	public String getTitle() {
		// Falls back to a single space when the state or its title is null, so callers get a
		// non-null string.
		if ( mState != null ) {
			String str = mState.getTitle();
			if ( str != null ) {
				return str;
			}
		}
		//タイトルが取得できない場合は空白文字列を返す
		return " ";
	}
	
	/**
	 * 有効な状態かどうかを返す.
	 * @return 有効な状態かどうか
	 */
	public boolean isEnable() {
		return ( mState.isEnable() );
	}
	
	//==========================================================================================
	// Override

	@Override
	public boolean isTouchEnabled( CyTouch touch ) {
		boolean enableToTouch = true;
		
		// A state without a blocker allows the touch. In every case no touch is accepted while
		// another view is open.
		CyTouchBlocker touchBlocker = mState.getTouchBlocker();
		if ( touchBlocker != null ) {
			enableToTouch = touchBlocker.isEnableToTouch(touch);
		}

		return enableToTouch && !_appViewController.isOpenOtherView();	// 何かしらの画面が出てる間はタッチしない
	}
	
	public void touchDown() {	
		// Starts the press animation at full count; the countdown begins only once the touch ends.
		mAnimationCount = CY_ITEMMENU_ANIMATIONCOUNT;
		updateColor();
	}

	public void touchUp() {
		
		CyTouchBlocker touchBlocker = mState.getTouchBlocker();
		if ( touchBlocker != null ) {
			// The state's blocker, if any, is told of the release.
			touchBlocker.onTouchUp();
		}
	}

	@Override
	public void onFinal() {
	    // Both sprite textures go back to the loader before the state is dropped and the base
	    // class finalises.
	    releaseTextTexture();
		mContext.mTextureLoader.releaseTexture( mIconSprite.getTexture() );
		mState = null;
		super.onFinal();
	}
}
