/*
 * Draws the header bar above each list: a background, an optional drop shadow, a back button, an
 * optional list-style toggle and a centred title. The constructor adds child buttons in a fixed
 * order, back or cross at index 0 and the toggle at index 1 when present, and every method finds
 * them by that index. onRefreshScreen computes all sizes and hit areas from the layout status and
 * rebuilds the title through createText. onUpdateFrame fills in the title once the tag has a name
 * and reloads the toggle icon when the list line type changes. fadeAnimation scales the alpha of
 * the background, shadow, title and toggle together.
 */
package com.ixvano.dmagazine.cyclone.UI.Header;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTransparentButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderNoChange;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

/**
 * 各リストのヘッダです
 *
 */
public class CyListHeaderView extends CyPositioningNode {

	private CyApplicationViewController  _appViewController;
	private CyApplicationViewInteractor _appViewInteractor;

	/**
	 * Source of the title. It is set to null once its name is rendered, or in the constructor for
	 * custom list types 1 and 2, so a non-null value means the title is still pending.
	 */
	private CyTag           _tag;
	private byte            _customListType;		//0:なし 1:本棚 2:書庫
	/**
	 * Holds the rendered title. Each createText call replaces its texture, and onRefreshScreen
	 * reuses that texture's key to rebuild it after a layout change.
	 */
	private CySprite        _textSprite;
	/**
	 * Non-null only while the title is wider than the space available (outside app type 1). It is
	 * drawn over the title's end.
	 */
	private CyPrimitive     _textTransparent;
	private CyPrimitive      _back;
	private CyPrimitive      _shadow;
	private boolean         _isCategoryList;
	/**
	 * Line type the toggle icon was loaded for. It stays 0 until onRefreshScreen first loads the
	 * icon, and onUpdateFrame compares it with the scene state to detect a change.
	 */
	private byte            _listLineType;
	
	/**
	 * コンストラクタ
	 * @param context - ui context
	 * @param appViewController - app view controller
	 * @param appViewInteractor - app view interactor 
	 * @param tag - cy tag
	 * @param isCategoryList - true is category list
	 */
	public CyListHeaderView(CyNodeContext context, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor, CyTag tag, boolean isCategoryList, byte customListType) {
		super(context);

		_appViewController = appViewController;
		_appViewInteractor = appViewInteractor;
		_isCategoryList = isCategoryList;
		_customListType = customListType;
		
		_tag = tag;
		
		CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
		//生成
		CyTexture texture = textureLoader.getBlankTexture();

		// A blank start lets onRefreshScreen tell, through isBlank, whether any title exists yet.
		_textSprite     = new CySprite(texture);
		_textSprite.setBlack();

		_textTransparent = null;

		_back           = new CyPrimitive();
		_shadow         = new CyPrimitive();
		// The shadow's colour is fixed here; its per-vertex alpha comes from fadeAnimation.
		_shadow.setRGB((byte)0, (byte)0, (byte)0);
		//自分用のボタン処理用ステータスを作成	
		CyButtonStatus buttonStatus = new CyButtonStatus();
		
		//ボタン処理内の処理を追加
		
		//タッチ可否の判定
		buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback()
		{

			@Override
			public boolean onFinished(CyButton button, CyTouch touch) {

				// Both buttons take touches only when the controller allows it.
				return _appViewController.canButtonTouch();
			}
		};
		
		//タッチ開始
		buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback()
		{

			@Override
			public void onFinished(CyButton button) {
				button.setIsSelected(true);
			}
		};
		
		//タッチ終了時に処理
		buttonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback()
		{

			@Override
			public void onFinished(CyButton button) {
				// The touch-down state is cancelled before the list is discarded through the
				// interactor.
				button.cancelTouchDown();
				//リスト廃棄
				_appViewInteractor.cancelListDraw();
			}
		};
		
		//選択状態をキャンセル(まだボタンが使われていない時)
		buttonStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback()
		{

			@Override
			public void onFinished(CyButton button) {
				//選択を解除
				button.setIsSelected(false);
				
			}
		};
		
		//イベント処理発生時のコールバック
		buttonStatus.eventCallback = new CyButton.CyButtonEventCallback()
		{

			@Override
			public void onFinished(CyButton button, int eventType, Object event) {
				// Event type -1000 clears the selection highlight.
				if(eventType == -1000) {
					//選択解除
					button.setIsSelected(false);
				}
			}
		};

		
		// Added first, this button is child 0, the index the other methods use for the back
		// button.
		CyTransparentButton transparentButton = new CyTransparentButton(mContext,appViewController, buttonStatus, new CyButtonTextureLoaderNoChange());
		transparentButton.setRGB((byte)0x34, (byte)0x3d, (byte)0x43);
		// For app type 0 the back button's sprite is set to black.
		if(appViewController.getAppType() == 0)
		{
			transparentButton.getSprite().setBlack();
		}
		addChild(transparentButton);
		
		//[書店用]書庫管理の時の設定
		if(customListType == 2 && !_isCategoryList)
		{
			//バツアイコンのテクスチャを設定
			texture = textureLoader.loadTextureFromResource("cyicon_batu");
			// The cross icon goes to both the button and its sprite, so onRefreshScreen only has
			// to size it.
			transparentButton.setTexture(texture);
			CySprite sprite = transparentButton.getSprite();
			sprite.changeTextureWithUV(texture);
		}
		if(!_isCategoryList)
		{
			if(customListType == 1)
			{
				// Fixed titles replace the tag. Clearing _tag stops onUpdateFrame and
				// onRefreshScreen from overwriting them. Here createText runs before the back
				// button is laid out; onRefreshScreen rebuilds it from the texture key afterwards.
				createText("本棚管理");
				_tag = null;
			}
			else if(customListType == 2)
			{
				createText("書庫管理");
				_tag = null;
			}
		}
		
		
	
		//書庫以外はリストのスタイル切り替えボタン表示
		if(_appViewInteractor.getPartsForApp().getCustomListType() == 0 && appViewInteractor.getAppType() == 0)
		{
			//自分用のボタン処理用ステータスを作成	
			buttonStatus = new CyButtonStatus();
			
			//ボタン処理内の処理を追加
			
			//タッチ可否の判定
			buttonStatus.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback()
			{

				@Override
				public boolean onFinished(CyButton button, CyTouch touch) {
					return _appViewController.canButtonTouch();
				}
			};
			
			//タッチ開始
			buttonStatus.touchDownCallback = new CyButton.CyButtonTouchCallback()
			{

				@Override
				public void onFinished(CyButton button) {
					button.setIsSelected(true);
				}
			};
			
			//タッチ終了時に処理
			buttonStatus.touchUpCallback = new CyButton.CyButtonTouchCallback()
			{

				@Override
				public void onFinished(CyButton button) {
					// Unlike the back button, the toggle does not cancel its touch-down before
					// acting.
					_appViewController.selectListTypeButton();
				}
			};
			
			//選択状態をキャンセル(まだボタンが使われていない時)
			buttonStatus.touchCancelCallback = new CyButton.CyButtonTouchCallback()
			{

				@Override
				public void onFinished(CyButton button) {
					//選択を解除
					button.setIsSelected(false);
					
				}
			};
			
			//イベント処理発生時のコールバック
			buttonStatus.eventCallback = new CyButton.CyButtonEventCallback()
			{

				@Override
				public void onFinished(CyButton button, int eventType, Object event) {
					if(eventType == -1000) {
						//選択解除
						button.setIsSelected(false);
					}
				}
			};

			// Added second, this button is child 1; createText and fadeAnimation look for it
			// through a child count above 1.
			transparentButton = new CyTransparentButton(mContext, appViewController,buttonStatus , new CyButtonTextureLoaderNoChange());
			//テクスチャはonRefreshScreenで設定する
			addChild(transparentButton);
			// A null texture tells onRefreshScreen to load the icon for the current line type.
			transparentButton.setTexture(null);
			
			
		}
		
		// Starts fully opaque.
		fadeAnimation(1.0f);
	}	

	/**
	 * ノードのアップデートを実行
	 */
	@Override
	public void onUpdateFrame() {
		
		// The tag's name may still be empty, so this is retried every frame until text appears,
		// then the tag is dropped.
		if(_tag != null) {
			String tagText = _tag.getName();

			if(!CyString.isNullOrEmpty(tagText)) {
				createText(tagText);
				_tag = null;
				_appViewController.setNeedsDraw();
			}
		}
		//リスト表示形式変更時のテクスチャ更新
		if(_children.size() > 1)
		{
			// A different line type in the scene state means the toggle icon is stale.
			if(_listLineType != this._appViewInteractor._sceneIndexState.getListLineType())
			{
				CyTransparentButton transparentButton = (CyTransparentButton)_children.get(1);
				CyTexture texture = transparentButton.getSprite().getTexture();
				if(texture != null)
				{
					// Releasing and nulling the texture makes the onRefreshScreen call below load
					// the icon for the new type and record it in _listLineType.
					mContext.mTextureLoader.releaseTexture(texture);
					transparentButton.setTexture(null);
				}
				//レイアウトを更新
				onRefreshScreen();
			}
		}
	}

	@Override
	public void onRefreshScreen() {
		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;

		float headerAreaScale               = layoutStatus.getHeaderAreaScale();
		float sideOffsetX                   = deviceInfo._safeWidth;
		int textWidth                       = (int)deviceInfo._landscapeWidth;
		float offsetY                       = layoutStatus.getListHeaderHeight();


		//bgとshadow
		setNodePosition(deviceInfo._left, deviceInfo._top);
		// The background spans the full safe width at the list header height.
		_back.setSize(sideOffsetX, offsetY);
		if(_appViewController.getAppType() == 1)
		{
			// App type 1 shows no shadow. Otherwise a shadow 3 × scale tall sits right below the
			// background.
			_shadow.setSize(0, 0);
		}else{
			_shadow.setSize(sideOffsetX, 3.0f * headerAreaScale);
			_shadow.setY(_back._y + offsetY);
		}
		//backbuttonと選択ボタンを取得
		CyTransparentButton transparentButton = (CyTransparentButton)_children.get(0);
		CyTransparentButton rightTransparentButton = null;
		CySprite rightSprite = null; 
		if(_children.size() > 1)
		{
			rightTransparentButton = (CyTransparentButton)_children.get(1);
			rightSprite = rightTransparentButton.getSprite();
			// The icon is loaded only when the texture is null: on first layout or after
			// onUpdateFrame released it.
			if(rightTransparentButton.getTexture() == null)
			{
				_listLineType = this._appViewInteractor._sceneIndexState.getListLineType();
				CyTexture texture = mContext.loadTextureFromPathWithScale(_appViewController.getListLineTypeTextureName(_listLineType));
				rightSprite.changeTextureWithUV(texture);
				rightTransparentButton.setTexture(texture);
			}
		}
		
		CyTexture  texture;
		float      w;
		float      h;
		CySprite back = transparentButton.getSprite();
		// The cross icon is a square at 0.615 of the header height, for example 55.35 for a height
		// of 90.
		if((_customListType == 2) && !_isCategoryList)
		{
			//バツアイコンのサイズ
			w = 0.615f * offsetY;
			h = w;
		}
		else
		{
			if(_appViewInteractor.getAppType() == 1)
			{
				texture = back.getTexture();
				if(texture.isBlank())
				{
					texture = mContext.loadTextureFromPathWithScale("cyicon_leftarrow");
				}
				// The arrow is 0.6 of the header height tall, with its width from the texture's
				// aspect rate. With height 100 and rate 0.5 it is 30 by 60.
				w = texture.getWidthRate() * (offsetY * 0.60f);
				h = offsetY * 0.60f;
			}else{
				// < マークを作成
				texture           = textureLoader.loadTextureFromTextWithRelease("＜", new CyTextStatus(offsetY * (32.0f / 72.0f)), textWidth, back.getTexture());
				// The "＜" glyph is rendered as text, replacing the old back texture. It takes the
				// texture's own pixel size.
				back.setBlack();
				w = texture._width;
				h = texture._height;
			}
			transparentButton.setTexture(texture);
			back.changeTextureWithUV(texture);
		}
		back.setSize(w, h);
		if(_appViewInteractor.getAppType() == 1)
		{
			// For app type 1 the hit area starts at x 0, covers the icon plus the indent on both
			// sides and spans the full header height.
			float backIndent = 10.0f * headerAreaScale;
			back.setPosition(backIndent, (offsetY - h) * 0.5f);

			//選択範囲を設定
			transparentButton.setCollisionRect(0, 0, back._w + backIndent * 2, offsetY);
		}
		else
		{
			float backIndent    = 15.0f * headerAreaScale;
			back.setPosition(backIndent, (offsetY - h) * 0.5f);

			if(_customListType == 2 && !this._isCategoryList)
			{
				//クリック判定の範囲を変える
				float offset = 2.0f * headerAreaScale;
				// The cross's hit area extends 2 × scale beyond the icon on each side.
				transparentButton.setCollisionRect(back._x - offset, back._y - offset, back._w + 4.0f * headerAreaScale, back._h + 4.0f * headerAreaScale);
			}
			else
			{
				//クリック判定の範囲を変える
				float offset = 5.0f * headerAreaScale;
				// The visual rect grows 5 × scale on each side. The hit area spans 2 × scale
				// around the icon horizontally, and from 2 × scale below the header top to 2 ×
				// scale above its bottom. With scale 1 and height 90 that is y 2 and height 86.
				transparentButton.setRect(back._x - offset, back._y - offset, back._w + 10.0f * headerAreaScale, back._h + 10.0f * headerAreaScale);
				offset = 2.0f * headerAreaScale;
				float top = back._y - offset;
				float bottom = offsetY - (back._y + back._h) - offset;
				transparentButton.setCollisionRect(back._x - offset, back._y - top, back._w + offset + offset, back._h + bottom + top);
			}
		}
		//表示切り替えボタン rightSpriteは既に取得済み
		if(rightSprite != null) {
			
			float height = layoutStatus.getListButtonHeight();
			float ratio = rightSprite.getTexture().getWidthRate();
			float width = ratio * height;
			
			
			rightSprite.setSize(width, height);
			
			// The toggle is right-aligned 16 × scale inside the safe width and vertically centred.
			// With safe width 375, scale 1 and width 30 its x is 329.
			rightSprite.setPosition(sideOffsetX - 16.0f * headerAreaScale - rightSprite._w, (offsetY - height) * 0.5f);
			
			if(rightTransparentButton != null) {
				float left = 8.0f * headerAreaScale;
				float offset = 2.0f * headerAreaScale;
				float top = rightSprite._y - offset;
				float bottom = offsetY - (rightSprite._y + rightSprite._h) - offset;
				// The toggle's hit area adds 8 × scale on each side and, like the back button,
				// spans the header height minus 2 × scale at the top and bottom.
				rightTransparentButton.setCollisionRect(rightSprite._x - left, rightSprite._y - top, rightSprite._w + left + left, rightSprite._h + bottom + top);
			}
		}
		
		
		//テキスト
		CyTag tag = _tag;
		if(tag != null) {
			String tagText = tag.getName();

			if(!CyString.isNullOrEmpty(tagText)) {
				createText(tagText);

				_tag = null;
				_appViewController.setNeedsDraw();
			}
		} else {
			// An existing title is re-rendered, using its texture's key as the string, so it fits
			// the new layout.
			if(!_textSprite.getTexture().isBlank()) {

				createText(_textSprite.getTexture().getKey());
			}
		}
		
		// Vertices are reset after the sizes changed above.
		_shadow.resetVertex();
		_back.resetVertex();
	}

	//テキスト作成
	private void createText(String text) {
		CyDeviceInfo deviceInfo              = mContext.mDeviceInfo;
		CyLayoutStatus layoutStatus          = mContext.mLayoutStatus;
		float headerAreaScale                = layoutStatus.getHeaderAreaScale();
		CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;

		float headerHeight = layoutStatus.getListHeaderHeight();
		float margin       = 4.0f * headerAreaScale;
		int   textWidth    = (int)deviceInfo._landscapeWidth;

		// The font is 32/90 of the header height, so a 90-pixel header gives size 32.
		CyTextStatus status = new CyTextStatus(headerHeight * (32.0f / 90.0f));
		float textHeight   = status.getTextHeight();
		CySprite backSprite = ((CyTransparentButton)_children.get(0)).getSprite();
		float headerHold            = 0.0f;
		if(_children.size() > 1)
		{
			// The title must end before the toggle's x, or before the safe width if there is no
			// toggle.
			headerHold            = ((CyTransparentButton)_children.get(1)).getSprite()._x;
		}
		else
		{
			headerHold = deviceInfo._safeWidth;
		}
		// The space lies between the back button's right edge and headerHold, less a margin on
		// both sides. With headerHold 329, a back button at x 15 with width 20, and margin 4, that
		// gives 329 - 35 - 8 = 286.
		int maxWidth = (int)(headerHold - (backSprite._x + backSprite._w) - margin * 2);
		
		// App type 1 cuts the title to one line ending in "…", measured with the width of one
		// full-width character.
		if(this._appViewController.getAppType() == 1)
		{
			CyTextSplitObject splitObj = new CyTextSplitObject();
			splitObj.setLastChangeString("…");
			//一文字の大きさ情報を送る
			splitObj.setOneStrWidth(status.getTextWidth("あ"));
			text = splitObj.splitOneLine(text, maxWidth, status);
		}
		else if((int)status.getTextWidth(text) + 1 > maxWidth) {
			// Reached when the text width plus 1 exceeds maxWidth. The overlay is created once and
			// later only has its vertices reset.
			if(_textTransparent == null) {
				_textTransparent = new CyPrimitive();
				//頂点0,1を透明、頂点2,3を不透明に設定する
				_textTransparent.setAlphaBlendOne(0,(byte)0);
				_textTransparent.setAlphaBlendOne(1,(byte)0);
				_textTransparent.setAlphaBlendOne(2,(byte)0xFF);
				_textTransparent.setAlphaBlendOne(3,(byte)0xFF);
			} else {
				_textTransparent.resetVertex();
			}

			// The texture is clipped to maxWidth, and the overlay covers the cut end.
			textWidth = maxWidth;
		} else {
			// The text fits, so no overlay is drawn.
			_textTransparent = null;
		}

		// The previous title texture is passed in for release when the new one is loaded.
		CyTexture texture = textureLoader.loadTextureFromTextWithRelease(text, status, textWidth, _textSprite.getTexture());

		_textSprite.changeTextureWithUV(texture);

		// The title is centred in the safe width. A 300-pixel texture in 375 gives x 37.5.
		float x               = (deviceInfo._safeWidth - texture._width) * 0.5f;
		float y               = (headerHeight - textHeight) * 0.5f;
		float w               = texture._width;

		int size = _children.size();
		if(size > 1) {
			if(x + w + margin > headerHold) {
				// With the toggle present, an overflowing title is shifted left. For 37.5 + 300 +
				// 4 = 341.5 against 329, x becomes 25.
				x -= (x + w + margin) - headerHold;
			}
		} else {
			if(x < backSprite._x + backSprite._w + margin) {
				// Without the toggle, the title is pushed right so it starts a margin past the
				// back button.
				x = backSprite._x + backSprite._w + margin;
			}
		}

		_textSprite.setRect(x, y, w, textHeight);

		if(_textTransparent != null) {
			float h = textHeight;
			float l = 1.3f * h;

			// The overlay is 1.3 text heights wide and overlaps the text by 1 pixel. For height 32
			// it is 41.6 wide, starting at x + w - 40.6.
			_textTransparent.setRect(x + w - l + 1, y, l, h);
		}
	}

	/**
	 * ノードの描画
	 * @param graphicSystem - グラフィックシステム
	 */
	@Override
	public void onDraw(CyGraphicSystem graphicSystem) {
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		//テキスト表示
		graphicSystem.addBuffer(_back);
		graphicSystem.addBuffer(_shadow);
		// Background and shadow are flushed as one batch before the title, so the title draws on
		// top of them.
		graphicSystem.drawBuffer();
		graphicSystem.draw(_textSprite);

		//透明ポリゴン表示
		if(_textTransparent != null) {
			// The overlay is drawn after the title so that it covers the title's end.
			graphicSystem.draw(_textTransparent);
		}
	}

	/**
	 * フェードアニメーション
	 * @param rate - フェードレート0.0->１．０
	 */
	public void fadeAnimation(float rate) {
		int alpha;

		// The rate is meant to be 0.0 to 1.0. For example, 0.5 gives alpha 127. Values above 1
		// would wrap in the byte cast.
		alpha = (int)(255.0f * rate);
		_back.setAlphaBlendOne((byte)alpha);

		// Vertices 0 and 2 get 27 × rate and vertices 1 and 3 get 3 × rate, giving the shadow an
		// alpha gradient.
		_shadow.setAlpha(0, (byte)(27.0f * rate));
		_shadow.setAlpha(1, (byte)(3.0f * rate));
		_shadow.setAlpha(2, (byte)(27.0f * rate));
		_shadow.setAlpha(3, (byte)(3.0f * rate));

		_textSprite.setAlpha((byte)alpha);	

		if(_children.size() > 1)
		{
			CyTransparentButton transparentButton = (CyTransparentButton)_children.get(1);
			// Only the toggle is faded. The back button at index 0 keeps its alpha.
			transparentButton.setAlpha((byte)alpha);
		}
	}
	
	
	@Override
	public void onFinal() {
		// Releases the title texture through the shared texture loader.
		mContext.mTextureLoader.releaseTexture(_textSprite.getTexture());
	}

}
