/*
 * Lays out and scrolls a vertical list of item menu buttons with a horizontal line above, between
 * and below them, and supports dragging, inertia and a spring return when the list is pulled past
 * either end. onRefreshScreen calls setPosition, which sizes the buttons, text and lines and then
 * calls setScrollLimit; setParentHeight also recomputes the limit. onTouch moves _buttonY, which
 * belongs between _scrollLimit (zero or negative) and 0, and onUpdateFrame moves it on by inertia
 * and spring each frame. setButtonY then places the lines and buttons from _buttonY. The touch
 * path and the frame path share _dragY, _moveFlg and _springFlg, and moveStop clears them all.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;

/**
 * アイテム選択メニュー用リスト型メニューボタンオブジェクトを管理する扉ノードのクラスです。
 */
public class CyItemMenuListTypeCanvas extends CyCanvas
	{
	/**
	 * setButtonY steps down by this much for each line, and setScrollLimit counts a matching 1.0
	 * per line, so the two must change together.
	 */
	private static final int CYCONTENTMENU_LINE_SIZE = 1;		//コンテンツメニュー線の幅
	private static final byte CYCONTENTMENU_LINE_COLOR = 90;		//コンテンツメニュー線の色

	/**
	 * These are compared with CyTouch._type and stored in _beforeTouch to decide whether an event
	 * starts a touch or continues one.
	 */
	private static final int CYTOUCH_TYPE_TOUCHDOWN = 111;	//タッチタイプ(ダウン)
	private static final int CYTOUCH_TYPE_TOUCHMOVE = 112;	//タッチタイプ(移動)
	private static final int CYTOUCH_TYPE_TOUCHUP = 113;	//タッチタイプ(アップ)

	/**
	 * Must hold exactly one line more than there are buttons, because setPosition and setButtonY
	 * take one line per button plus a closing line by index.
	 */
	private final ArrayList< CySpriteProtocol > _lineList;	//線オブジェクトの保有リスト
	private final CyApplicationViewController _appViewController;	//アプリViewコントローラのクラスです。
	private final CyApplicationViewInteractor _appViewInteractor;	//アプリViewインタラクタのクラスです。
	/**
	 * Stays -1 until setPosition runs; it then starts at 0.292 button heights and may be reduced
	 * so the longest title fits.
	 */
	public float _fontSize;	//フォントサイズ
	private float _parentHeight;	//親ビューポートの高さ
	/**
	 * Zero when the whole list fits the visible area; otherwise it is the negative offset at which
	 * the list bottom reaches the viewport bottom.
	 */
	private float _scrollLimit;	//スクロール限界範囲
	private float _buttonY;	//ボタン位置
	private float _buttonVecY;	//ボタン移動ベクトル
	/**
	 * Multiplied by 0.8 each spring frame while _springMax keeps its starting value; their
	 * difference is how far the list has moved back.
	 */
	private float _springOffset;	//スプリング開始基点のズレ
	private float _springMax;	//スプリング戻り開始時のズレ
	private boolean _moveFlg;	//移動状態
	private float _downPosX;	//ドラッグ開始位置(スクリーン座標X)
	private float _downPosY;	//ドラッグ開始位置(スクリーン座標Y)
	private float _downBasePosY;	//ドラッグ開始位置(ボタン位置アンカー)
	/**
	 * Index 0 is the latest touch Y, set in onTouch; indexes 1 and 2 are older samples, shifted
	 * once per frame while dragging and used for the release speed.
	 */
	private final float[] _dragY;	//ドラッグのタッチ位置推移
	private int _beforeTouch;	//前回のタッチタイプ
	private boolean _springFlg;	//スプリング状態フラグ
	/**
	 * Cleared at the start of each onTouch and set by resetButtonTouch, so after a touch it shows
	 * whether that touch cancelled the buttons.
	 */
	public boolean _isResetButtonWhenTouch;	//タッチ処理で各ボタンのイベント停止を行なった場合true
	private byte mListLineType;	//リスト線色タイプ

	public CyItemMenuListTypeCanvas( final CyNodeContext context, final CyApplicationViewController appViewController, final CyApplicationViewInteractor appViewInteractor )
		{
		super( context ); 

		_dragY = new float[3];	//ドラッグのタッチ位置推移

		_appViewController = appViewController;
		_appViewInteractor = appViewInteractor;
		_parentHeight = 0.0f;

		//線オブジェクトを作成します。(ボタン数+1本)
		_lineList = new ArrayList< CySpriteProtocol >();
		CyPrimitive primitiveObject;
		// Three lines serve the two buttons created below: one above each button and one under the
		// last.
		for ( int lineCount = 0; lineCount < 3; ++lineCount )
			{
			primitiveObject = new CyPrimitive();
			primitiveObject.setRGB( CYCONTENTMENU_LINE_COLOR, CYCONTENTMENU_LINE_COLOR, CYCONTENTMENU_LINE_COLOR );
			_lineList.add( primitiveObject );
			}

		//メニューのボタンを作成してこのクラスの配下に加えます。
		for ( byte actionLoopCount = 0; actionLoopCount < 2; actionLoopCount++ )
			{ this.addChild( new CyListTypeItemMenuButton( mContext, _appViewController, actionLoopCount ) ); }

		_fontSize = -1.0f;	//フォントサイズ
		_downPosX = 0.0f;	//ドラッグ開始位置(スクリーン座標X)
		_downPosY = 0.0f;	//ドラッグ開始位置(スクリーン座標Y)
		_buttonY = 0.0f;	//ボタン位置
		// Starting as touch-up means the first non-up event is treated as a touch start.
		_beforeTouch = CYTOUCH_TYPE_TOUCHUP;	//前回のタッチタイプ
		_springOffset = 0.0f;	//スプリング開始基点のズレ
		_springMax = 0.0f;	//スプリング戻り開始時のズレ
		_isResetButtonWhenTouch = false;	//タッチ処理で各ボタンのイベント停止を行なった場合true

		//リスト線色タイプを取得します。
		mListLineType = _appViewInteractor.getSceneIndexState().getListLineType();
		}
	





	/////////////////////////////////////////////////////////////////////////////////////////
 	//シーン右ビューの位置調整
	/**
	 * 自オブジェクトの位置を設定します。
	 */
	private void setPosition()
		{
		//表示のための設定を行います。
		final CyDeviceInfo deviceInfoObject = mContext.mDeviceInfo;
		final CyTextureLoaderForApplication textureLoaderObject = mContext.mTextureLoader;
		final float magnification = deviceInfoObject._screenScale;
		final int textLimitWidth = ( int )( deviceInfoObject._landscapeWidth );
		// For example, a landscape width of 1000 gives a button height of 59 and a starting font
		// size of about 17.23.
		final float buttonHeight = getButtonHeight();	//ボタンの高さ
		final float sceneWidth = this._viewPortW;
		_fontSize = 0.292f * buttonHeight;
		CyTextStatus textStatus = new CyTextStatus( _fontSize );	//テクスチャサイズ取得のための文字列ステータス
		float iconRight = 0.0f;	//アイコンの右寄せ位置
		String longestTitle = null;
		float maxTextWidth = -1.0f;
		float textWidth;
		final int buttonMax = this._children.size();
		CyListTypeItemMenuButton itemMenuButton;
		for ( int buttonLoopCount = 0; buttonLoopCount < buttonMax; buttonLoopCount++ )
			{
			itemMenuButton = ( CyListTypeItemMenuButton )this._children.get( buttonLoopCount );
			// Only the last button gets the extra bottom area in its hit box; with a height of 59
			// that is 59 + 130.39 = 189.39.
			if ( buttonLoopCount == buttonMax - 1 ){ itemMenuButton.setCollisionSize( sceneWidth, buttonHeight + getAddBottomArea() ); }
			else{ itemMenuButton.setCollisionSize( sceneWidth, buttonHeight ); }
			itemMenuButton.setIconRect( buttonHeight );
			// Only the value from the last button in the loop is used to place the text of every
			// button.
			iconRight = itemMenuButton.getIconSpriteRight();
			//最長ボタン(アクションボタンの中で1番テキストが長いボタン)のテキスト幅を取得します。
			if ( ( textWidth = textStatus.getTextWidth( itemMenuButton.getTitle() ) ) > maxTextWidth )
				{ longestTitle = itemMenuButton.getTitle(); maxTextWidth = textWidth; }
			}
		final float textSpaceWidth = 10.0f * magnification;	//テキスト左の余白
		float textLeft = textSpaceWidth;	//文字表示部分の左寄せ位置
		// For example, with a scene width of 300, a magnification of 2, a left margin of 20, an
		// icon right of 60 and a longest text of 230, the total is 312, which is 300 or more, so
		// the layout is compacted.
		if ( textLeft + maxTextWidth + iconRight + magnification >= sceneWidth )
			{
			//フォントサイズ等をコンパクト化してみます。
			textLeft = 8.0f * magnification;
			for ( int buttonLoopCount = 0; buttonLoopCount < buttonMax; buttonLoopCount++ )
				{
				itemMenuButton = ( CyListTypeItemMenuButton )_children.get( buttonLoopCount );
				itemMenuButton.setMiniIconRect( buttonHeight );
				iconRight = itemMenuButton.getIconSpriteRight();
				}
			while ( textLeft + maxTextWidth + iconRight + magnification >= sceneWidth )
				{
				// Shrinks the font by 1 per pass and measures only the longest title again;
				// stopping at 0 ends the loop even if the text never fits.
				if ( --_fontSize <= 0.0f ) _fontSize = 0.0f;
				textStatus = new CyTextStatus( _fontSize );
				maxTextWidth = textStatus.getTextWidth( longestTitle );
				if ( _fontSize <= 0.0f ) break;	//もう小さくならない。
				}
			}
		// Text starts to the right of the icon, plus the margin chosen above.
		textLeft += iconRight;
		int lineCount = 0;	//線カウント
		for ( int buttonLoopCount = 0; buttonLoopCount < buttonMax; buttonLoopCount++ )
			{
			itemMenuButton = ( CyListTypeItemMenuButton )_children.get( buttonLoopCount );
			// Every title is drawn with the final textStatus, so all buttons share any reduced
			// font size.
			itemMenuButton.setText( textureLoaderObject.loadTextureFromText( itemMenuButton.getTitle(), textStatus, textLimitWidth ), textLeft, buttonHeight );
			( ( CyPrimitive )_lineList.get( lineCount++ ) ).setSize( sceneWidth, 1.0f );
			}
		( ( CyPrimitive )_lineList.get( lineCount ) ).setSize( sceneWidth, 1.0f );

		//スクロール限界を設定します。
		setScrollLimit();
		}


	public void setParentHeight( final float parentHeight )
		{
		_parentHeight = parentHeight;
		//スクロール限界を設定します。
		setScrollLimit();
		}


	private void setScrollLimit()
		{
		//ビューポートを計算します。(線の幅を含みます。)
		this._viewPortH = ( 1.0f + getButtonHeight() ) * this._children.size() + 1.0f + getAddBottomArea();
		//ビューポートがObjectAreaに収まるようにします。ObjectArea以上の場合、リストがスクロールする可能性が生まれます。
		final CyDeviceInfo deviceInfoObject = mContext.mDeviceInfo;
		// For example, if the visible area is 200, the limit becomes 200 - 251.39 = -51.39 and the
		// viewport is cut down to 200.
		final float objectAreaHeight = deviceInfoObject._screenHeight - deviceInfoObject._top - _parentHeight;
		if ( this._viewPortH > objectAreaHeight )
			{
			_scrollLimit = objectAreaHeight - this._viewPortH;
			this._viewPortH = objectAreaHeight;
			}
		else{ _scrollLimit = 0.0f; }
		}


	/**
	 * ボタン位置座標を適用します。
	 */
	private void setButtonY()
		{
		// Lines and buttons are laid out from _buttonY in turn: a line, then one line width, then
		// the button, then its height.
		if ( this._children.size() > 0 )
			{
			float currentY = _buttonY;
			CyListTypeItemMenuButton column;
			final int maxColumn = this._children.size();
			int lineCount = 0;
			for ( int columnLoopCount = 0; columnLoopCount < maxColumn; columnLoopCount++ )
				{
				//線の位置を合わせます。
				( ( CyPrimitive )_lineList.get( lineCount++ ) ).setY( currentY );
				currentY += CYCONTENTMENU_LINE_SIZE;
				//ボタンの表示を更新します。
				column = ( CyListTypeItemMenuButton )this._children.get( columnLoopCount );
				column.setNodeY( currentY );
				currentY += column.getHeight();
				}
			( ( CyPrimitive )_lineList.get( lineCount ) ).setY( currentY );
			}
		else{ _buttonY = 0.0f; }
		}








	/////////////////////////////////////////////////////////////////////////////////////////
 	//フレームイベント
	/**
	 * フレームイベント(扉ノードのオブジェクトのみの処理)
	 */
	@Override
	public void onUpdateFrame()
		{
		// Set when inertia or spring moved the list, so positions are recomputed and a redraw is
		// requested only then.
		boolean displayDelayFlg = false;	//表示を遅らせるフラグ

		//リスト線色タイプが変更されたかを判定します。
		if ( mListLineType != _appViewInteractor.getSceneIndexState().getListLineType() )
			{
			//リスト線色タイプを取得します。
			mListLineType = _appViewInteractor.getSceneIndexState().getListLineType();

			//ボタンの線カラーを更新します。
			final int menuMax = this._children.size();
			for ( int menuLoopCount = 0; menuLoopCount < menuMax; menuLoopCount++ )
				{ ( ( CyListTypeItemMenuButton )this._children.get( menuLoopCount ) ).updateColor(); }
			}

		//開閉アニメーションが終了していない場合は処理を行いません。
		if ( !_appViewController.isContentMenuOpenFinish() ){ return; }

		// While a drag is active, the touch history moves back one slot each frame; onTouch writes
		// the newest sample into index 0.
		if ( _beforeTouch == CYTOUCH_TYPE_TOUCHMOVE )
			{
			_dragY[2] = _dragY[1];
			_dragY[1] = _dragY[0];
			// Keeps frames coming while the finger is moving, so the history keeps being shifted.
			_appViewController.setNeedsUpdateFrame();	//フレーム更新を再有効にします。
			}

		//ベクトル移動設定時の処理
		if ( _buttonVecY != 0.0f )
			{
			_buttonY += _buttonVecY;	//ベクトル移動
			//スプリング戻り状態ではない場合
			if ( !springStart() )
				{
				//摩擦計算
				_buttonVecY *= 0.985f;
				if ( Math.abs( _buttonVecY ) < 0.5f ) _buttonVecY = 0.0f;	//慣性停止
				}
			displayDelayFlg = true;
			}

		//スプリング戻り状態時
		if ( _springFlg )
			{
			// At the top, springStart made _springMax equal to -_buttonY and made the base equal
			// to _buttonY, so _buttonY becomes -_springOffset. For example, a start at 30 gives
			// 24, then 19.2, and so on, and the list snaps to 0 once the offset passes -1.
			_springOffset *= 0.8f;
			if ( _buttonY >= 0.0f )
				{
				_buttonVecY = 0.0f;
				_buttonY = _downBasePosY + ( _springMax - _springOffset );
				if ( _springOffset > -1.0f || _buttonY <= 0.0f )
					{ _buttonY = 0.0f; moveStop(); }
				}
			else if ( _buttonY <= _scrollLimit )
				{
				_buttonVecY = 0.0f;
				// Mirrors the top case: _buttonY becomes _scrollLimit - _springOffset, and it
				// snaps to the limit once the offset drops below 1.
				_buttonY = _downBasePosY + ( _springMax - _springOffset );
				if ( _springOffset < 1.0f || _buttonY >= _scrollLimit )
					{ _buttonY = _scrollLimit; moveStop(); }
				}
			else{ moveStop(); }
			displayDelayFlg = true;
			}

		if ( displayDelayFlg )
			{
			//ボタンポジションを再計算します。
			setButtonY();
			//必要ビューリストに描画登録を行います。
			_appViewController.setNeedsDraw();
			}
		}




	/**
	 * ノードのタッチイベント処理
	 */
	@Override
	public boolean onTouch( final CyTouch touchObject )
		{
		// Clearing the flag here means it only ever reports on the current touch.
		_isResetButtonWhenTouch = false;

		final float screenPositionX = touchObject.getX();	//スクリーンX座標
		final float screenPositionY = touchObject.getY();	//スクリーンY座標
		final int touchType = touchObject._type;	//タッチタイプ
		boolean touchEnableFlag = true;	//タッチイベント有効フラグ(ダウンイベントタッチ判定)
		_dragY[0] = screenPositionY;

		//当たり判定デフォルト判定
		final boolean horizontalFrame = 0.0f <= screenPositionY && this._viewPortH >= screenPositionY;	//デフォルト判定のY軸範囲
		// A touch starts on a down event, or on any event other than up that follows an up, such
		// as a move whose down was missed; an up always takes the scroll path.
		if ( ( touchType == CYTOUCH_TYPE_TOUCHDOWN || _beforeTouch == CYTOUCH_TYPE_TOUCHUP ) && touchType != CYTOUCH_TYPE_TOUCHUP )	//タッチの開始
			{ touchEnableFlag = onStartTouchDown( screenPositionX, screenPositionY, touchType, horizontalFrame ); }
		else
			{
			//長距離ドラッグはタッチダウンをリセットします。
			resetButtonTouchIfLongDistanceDrag( screenPositionX, screenPositionY );
			//タッチ位置がリスト外の場合、ボタンのタッチダウンをキャンセルします。
			if ( !horizontalFrame )
				{ final int buttonMax = this._children.size(); for ( int buttonLoopCount = 0; buttonLoopCount < buttonMax; buttonLoopCount++ ){ ( ( CyListTypeItemMenuButton )this._children.get( buttonLoopCount ) ).cancelTouchDown(); } }
			// The range argument is always true here, so a touch outside the list only cancels the
			// buttons above and still drives the scroll.
			onTouchForScrolling( screenPositionY, touchType, true );
			}

		_beforeTouch = touchType;	//前回のタッチタイプを設定します。
		return touchEnableFlag;
		}






	/////////////////////////////////////////////////////////////////////////////////////////
 	//タッチ処理
	/**
  	 * タッチダウンの開始処理を行います。
  	 * @param screenX スクリーンX位置
  	 * @param screenY スクリーンY位置
  	 * @param touchType アクションタイプ
  	 * @param horizontalFrame Y軸範囲内か
  	 * @return タッチを有効にするか
  	 */
	private boolean onStartTouchDown( final float screenX, final float screenY, final int touchType, final boolean horizontalFrame )
		{
		boolean touchEnableFlag = false;	//タッチイベント有効フラグ(ダウンイベントタッチ判定)
		_downPosX = screenX;
		_downPosY = screenY;
		// A drag starts only inside the list and only when it can scroll, that is, when
		// _scrollLimit is below 0; it is anchored to the current _buttonY.
		if ( horizontalFrame && screenX >= 0.0f && screenX <= this._viewPortW && _scrollLimit < 0.0f )
			{
			_downBasePosY = _buttonY;
			_dragY[2] = _dragY[1] = _dragY[0];	//ドラッグの位置推移をリセットします。
			_moveFlg = true;
			_springFlg = false;
			}
		else
			{
			_moveFlg = false;
			// With no drag starting, a list left past an end is sent back by the spring.
			if ( !_springFlg ) springStart();
			}
		if ( touchType == CYTOUCH_TYPE_TOUCHDOWN )
			{
			// A down passes through to the buttons only when the speed is under 1.5 screen scales
			// per frame; at scale 2 that is under 3. A faster flick is only stopped, and the
			// buttons lose their touch.
			final CyDeviceInfo deviceInfoObject = mContext.mDeviceInfo;
			//範囲内かつ慣性移動がほぼ止まっている場合はボタンのタッチをキャンセルしません。
			if ( horizontalFrame && ( _buttonVecY == 0.0f || ( _buttonVecY < 0.0f && -1.5f * deviceInfoObject._screenScale < _buttonVecY ) || ( _buttonVecY > 0.0f && 1.5f * deviceInfoObject._screenScale > _buttonVecY ) ) ){ touchEnableFlag = true; _buttonVecY = 0.0f; }
			else
				{
				_buttonVecY = 0.0f;
				//ボタンのタッチダウンをキャンセルします。
				final int buttonMax = this._children.size();
				for ( int buttonLoopCount = 0; buttonLoopCount < buttonMax; buttonLoopCount++ ){ ( ( CyListTypeItemMenuButton )this._children.get( buttonLoopCount ) ).cancelTouchDown(); }
				}
			}
		else{ touchEnableFlag = true; _buttonVecY = 0.0f; }
		return touchEnableFlag;
		}


	private void onTouchForScrolling( final float screenY, final int touchType, final boolean horizontalFrame )
		{
		// Does nothing unless onStartTouchDown began a drag and no release or spring has ended it.
		if ( !_moveFlg ){ return; }

		if ( horizontalFrame )
			{
			//移動処理
			if ( touchType == CYTOUCH_TYPE_TOUCHMOVE )
				{
				float moveY = screenY - _downPosY;
				//移動時のボタンの行き先を算出します。
				final float destByMove = _downBasePosY + moveY;
				// If a drag crosses an end from inside, the anchor moves to that end. For example,
				// at -5 a pull of 20 aims for 15, so the list is set to 0 and later movement is
				// measured from this point.
				if ( moveY > 0.0f )
					{
					if ( _buttonY < 0.0f && destByMove >= 0.0f )
						{
						_downPosY = screenY;
						_downBasePosY = 0.0f;
						moveY = 0.0f;
						}
					}
				else if ( moveY < 0.0f )
					{
					if ( _buttonY > _scrollLimit && destByMove <= _scrollLimit )
						{
						_downPosY = screenY;
						_downBasePosY = _scrollLimit;
						moveY = 0.0f;
						}
					}
				// Pulling further past an end moves the list only 0.6 of the finger distance; 10
				// units of finger travel show as 6.
				if ( ( _buttonY >= 0.0f && moveY > 0.0f ) || ( _buttonY <= _scrollLimit && moveY < 0.0f ) ) moveY *= 0.6f;	//スプリングが出る方向と一致している場合、減算処理
				_buttonY = _downBasePosY + moveY;
				}
			//ダウン終了(加速度設定)
			else if ( touchType == CYTOUCH_TYPE_TOUCHUP )
				{
				//スプリング戻り動作を行なっていない場合のみベクトル加速度を適用します。
				if ( !_springFlg )
					{
					// Past an end, the spring takes over and no inertia is applied.
					if ( !springStart() )
						{
						float swipeForce;
						// If the last sample equals the release point, the older step is used;
						// otherwise half the change over two samples is used. For example, samples
						// at 100 and 115 with a release at 120 give 10, which becomes the inertia.
						// Values from -3 to 3 give no inertia, and neither does a release that
						// directly follows a down.
						if ( _dragY[1] == screenY ){ swipeForce = _dragY[1] - _dragY[2]; }	//1つ前と2つ前の変異差
						else{ swipeForce = 0.5f * ( screenY - _dragY[2] ); }	//2つ前との変異差の半分値
						//変異差が小さい場合、またはタッチダウン直後の場合は慣性を付けません。
						if ( _beforeTouch != CYTOUCH_TYPE_TOUCHDOWN && ( !( swipeForce > 0.0f ) || !( swipeForce <= 3.0f ) ) && ( !( swipeForce < 0.0f ) || !( swipeForce >= -3.0f ) ) ) _buttonVecY = swipeForce;
						else{ _buttonVecY = 0.0f; }
						}
					}
				_moveFlg = false;
				}
			}
		else
			{
			_moveFlg = false;
			if ( !_springFlg ) springStart();
			//ボタンのタッチを停止します。
			resetButtonTouch();
			}
		// Positions are reapplied on every call that gets past the drag check, including the
		// release.
		setButtonY();
		}


	/**
  	 * 長距離ドラッグの場合、タッチダウンのリセットを行います。
  	 */
	private void resetButtonTouchIfLongDistanceDrag( final float screenX, final float screenY )
		{
		final double moveLength = Math.sqrt( ( screenX - _downPosX ) * ( screenX - _downPosX ) + ( screenY - _downPosY ) * ( screenY - _downPosY ) );	//移動距離(スクリーン座標)
		//長距離ドラッグはタッチダウンをリセットします。
		final CyDeviceInfo deviceInfoObject = mContext.mDeviceInfo;
		// The drag is long once it reaches 20 screen scales from the down point; at scale 2 that
		// is 40.
		if ( moveLength >= 20.0f * deviceInfoObject._screenScale ){ resetButtonTouch(); }
		}


	/**
	 * スプリング移動処理を開始します。
	 */
	private boolean springStart()
		{
		// Past the top, the offset is -_buttonY; past the bottom, it is _scrollLimit - _buttonY.
		// Inside the range it returns false and changes nothing.
		if ( _buttonY > 0.0f )
			{ _springOffset = -_buttonY; }
		else if ( _buttonY < _scrollLimit )
			{ _springOffset = _scrollLimit - _buttonY; }
		else{ return false; }

		//スプリング移動を開始します。
		_downBasePosY = _buttonY;
		_buttonVecY = 0.0f;
		_springFlg = true;
		_moveFlg = false;
		// Keeps the starting offset so onUpdateFrame can work out the position while _springOffset
		// decays.
		_springMax = _springOffset;
		return true;
		}






	/////////////////////////////////////////////////////////////////////////////////////////
 	//描画
	/**
	 * ノードの描画処理
	 */
	@Override
	public void onDraw( final CyGraphicSystem graphicsObject )
		{
		// Draws only the lines, and nothing at all when there are no buttons.
		if ( this._children.size() > 0 )
			{
			//アルファブレンドタイプを設定します。
			graphicsObject.setAlphaBlendType( CyGraphicDefine.CY_ALPHABLEND_ONE );
			//線を描画します。
			graphicsObject.drawList( _lineList, null );
			}
		}








	/////////////////////////////////////////////////////////////////////////////////////////
 	//シーンイベント
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
  	 * シーンイベントを受け取った場合の処理です。イベントに対応する処理を行う事ができます。
  	 * @param eventID イベントID
  	 * @param subjectObject 発行側からのメッセージオブジェ
  	 * @return falseを返した場合、イベントの処理を継続しません。
  	 */
	@Override
	public boolean onEvent( final int eventID, final Object subjectObject )
		{
		//イベント処理
		switch ( eventID )
			{
			case CyUIConfig.CyEventEndWebView:
			case CyUIConfig.CyEventTouchesCancelled:
				// A cancelled touch or a closed web view leaves the list where it is unless it is
				// past an end, in which case the spring brings it back.
				springStart();
				resetButtonTouch();	//これまでのボタンイベントを全て停止します。
				break;
			case CyUIConfig.CyEventContentMenuCloseAction:
				resetButtonTouch();	//ボタンのタッチ判定を全て停止します。
				// Returning false stops this event from being processed further.
				return false;	//ここでは処理を継続しません。
			case CyUIConfig.CyEventContentMenuClose:
				//スクロールを停止し、ボタンを初期表示位置に戻します。
				moveStop();
				// On close, the list goes back to the top so it opens there next time.
				_buttonY = 0.0f;	//ボタン位置
				setButtonY();
				break;
			}
		return true;	//イベントの処理を継続します。
		}






	/////////////////////////////////////////////////////////////////////////////////////////
 	//初期化処理(画面回転時)
	/**
  	 * 画面回転直後の処理を行います。
  	 */
	@Override
	public void onRefreshScreen()
		{
		// setPosition runs first because it recomputes _scrollLimit, which the clamp below depends
		// on.
		setPosition();
		_beforeTouch = CYTOUCH_TYPE_TOUCHUP;
		//位置を調整します。
		if ( _scrollLimit >= 0.0f || _buttonY > 0.0f ){ _buttonY = 0.0f; }	//スクロールが不要、または上端を超えている場合
		else if ( _buttonY < _scrollLimit ){ _buttonY = _scrollLimit; }	//スクロール限界を超えている場合

		// Any drag, inertia or spring in progress is dropped after the layout change.
		moveStop();
		//ボタンタッチをリセットします。
		resetButtonTouch();
		//ボタンの位置を適用します。
		setButtonY();
		//線の頂点を再作成します。
		final int lineMax = _lineList.size();
		// The line sizes may have changed in setPosition, so their vertices are rebuilt.
		for ( int lineLoopCount = 0; lineLoopCount < lineMax; lineLoopCount++ ){ ( ( CyPrimitive )_lineList.get( lineLoopCount ) ).resetVertex(); }
		}




	/**
  	 * ボタンのタッチのリセットを行います。
  	 */
	private void resetButtonTouch()
		{
		// Every button loses its pending touch-down, so no press completes.
		final int buttonMax = this._children.size();
		for ( int buttonLoopCount = 0; buttonLoopCount < buttonMax; buttonLoopCount++ ){ ( ( CyListTypeItemMenuButton )this._children.get( buttonLoopCount ) ).cancelTouchDown(); }
		//タッチ判定停止フラグを設定
		_isResetButtonWhenTouch = true;
		}


	/**
  	 * スクロール状態を停止状態にします。
  	 */
	private void moveStop()
		{
		// Puts every drag, inertia and spring field back to rest so the next touch starts clean.
		_buttonVecY = 0.0f;	//ボタン移動ベクトル
		_downPosX = 0.0f;	//ドラッグ開始位置X
		_downPosY = 0.0f;	//ドラッグ開始位置Y
		_downBasePosY = 0.0f;	//ドラッグ開始位置アンカー
		_dragY[0] = 0.0f;
		_dragY[1] = 0.0f;
		_dragY[2] = 0.0f;
		_springOffset = 0.0f;	//スプリングリリース時の位置オフセット
		_springMax = 0.0f;	//スプリングリリース時の最大位置オフセット
		_moveFlg = false;
		_springFlg = false;
		}








	/////////////////////////////////////////////////////////////////////////////////////////
 	//その他メソッド
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
  	 * ボタンの高さを取得します。
  	 * @return ボタンの高さ
  	 */
	public float getButtonHeight()
		{
		final CyDeviceInfo deviceInfoObject = mContext.mDeviceInfo;
		// For example, a landscape width of 1000 gives 59.
		return deviceInfoObject._landscapeWidth * 0.059f;
		}


	private float getAddBottomArea()
		{ 
		// The extra area under the last button is 2.21 button heights; it is counted in both the
		// viewport height and the last button's hit box.
		return getButtonHeight() * 2.21f;
		}
	}
