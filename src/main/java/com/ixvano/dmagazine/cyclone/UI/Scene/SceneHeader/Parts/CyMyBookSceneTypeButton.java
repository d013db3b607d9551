/*
 * Draws a rounded switch of two or three labelled buttons and keeps a highlight frame over the
 * button whose index matches the current scene. The constructor creates blank sprites and the
 * buttons, using three when the interactor's scene state needs the bought scene. refreshSize then
 * builds the textures, labels and button geometry for a given width and height. Taps,
 * onUpdateFrame and the constructor all go through setSceneIndex, which marks the matching button,
 * recolours the labels and moves the frame. Child order maps to label slots: left, centre and
 * right with three buttons, or centre and right with two.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Parts;

import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyMyBookSceneTypeButton extends CyPositioningNode {
	
	// 選択枠の左右端からのオフセット係数
	private final float CYHEADER_SCENETYPEBUTTON_OFFSETX = 2.0f;
	
	protected CyApplicationViewController _appViewController;
	protected CyApplicationViewInteractor _appViewInteractor;
	
	/**
	 * These sprites are drawn directly in onDraw and are not children, so _children holds only
	 * buttons and every cast to CyButton relies on that.
	 */
	private CyLandExpansionSprite _back;
	private CyLandExpansionSprite _select;
	private CySprite _leftText;
	private CySprite _centerText;
	private CySprite _rightText;
	
	/**
	 * Last fade rate, reapplied by setSceneIndex so that a selection change keeps the current
	 * opacity.
	 */
	private float _fadeRate;
	
	private int mSceneIndex;
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param viewController
	 * @param interactor
	 */
	public CyMyBookSceneTypeButton(CyNodeContext context, CyApplicationViewController viewController, CyApplicationViewInteractor interactor){
		super(context);
		
		_appViewController = viewController;
		_appViewInteractor = interactor;
		
		// Every sprite starts on the blank texture; the real textures are built in refreshSize.
		CyTexture blank = mContext.mTextureLoader.getBlankTexture();
		_back = new CyLandExpansionSprite(blank);
		_select = new CyLandExpansionSprite(blank);
		_leftText = new CySprite(blank);
		_centerText = new CySprite(blank);
		_rightText = new CySprite(blank);
		_fadeRate = 1.0f;
		
		// Button 4 goes in front, so the child order, and with it the label slot and frame
		// position, is 4, 14, 9; otherwise it is 14, 9.
		if(_appViewInteractor.getSceneIndexState().needsBuyedScene()){
			// 3ボタン構成
			insertChild(getButton(4), 0);
		}
		
		addChild(getButton(14));
		addChild(getButton(9));
		
		// Runs last because setSceneIndex walks the buttons just added.
		setSceneIndex(_appViewInteractor.getCurrentSceneIndex());
	}
	
	public void refreshSize(float w, float h){
		boolean isNovel = _appViewInteractor.getSceneIndexState().needsBuyedScene();
		
		// リリース
		_back.resetVertex();
		_select.resetVertex();
		
		_leftText.resetVertex();
		_centerText.resetVertex();
		_rightText.resetVertex();
		
		CyDeviceInfo device = mContext.mDeviceInfo;
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		float deviceW = device._safeWidth;
		float selectW;
		float selectH;
		// Example with w 300 and h 34: three segments give a frame of 106.06 by 29.99, and two
		// segments give 150 by 29.99.
		if(isNovel == true) {
			selectW = w * 0.3535354f;
		} else {
			selectW = w * 0.5f;
		}
		selectH = h * 0.882f;
		// 選択枠を左右端から内側に寄せる量
		float fixW = layoutStatus.getHeaderAreaScale() * CYHEADER_SCENETYPEBUTTON_OFFSETX;
		
		// Textures, labels and the frame's y are rebuilt only when the height differs from the
		// current back sprite's height; a change in width alone only resizes and repositions
		// below.
		if(_back._h != h){
			// リリース
			CyTextureLoaderForApplication tl = mContext.mTextureLoader;
			releaseTexture();
			
			// The back and the frame share one corner radius; a height of 34 gives 13.
			float radius = h * 0.3824f;
			CyRoundRectStatus rr = new CyRoundRectStatus(w, h, radius, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xFF); //242,242,242
			_back.changeTextureWithUV(tl.loadTextureFromRoundRect(rr, null));
			_back.setLeftEndUV(radius);
			
			rr = new CyRoundRectStatus(selectW, selectH, radius);
			_select.changeTextureWithUV(tl.loadTextureFromRoundRect(rr, null));
			_select.setLeftEndUV(radius);
			
			CyTextStatus ts = new CyTextStatus(h * 0.38235295f);
			int width = (int) deviceW;
			String[] list = new String[3];
			int index = 0;
			// Labels fill the slots in the order left, centre, right, and index points at the
			// label for the centre slot. With two segments both branches show the same two labels
			// in the centre and right slots.
			if(_appViewInteractor.getAppType() == 0){
				list[0] = "購入済";
				list[1] = "お気に入り";
				list[2] = "履歴";
				index = 1;
			} else {
				list[0] = "お気に入り";
				list[1] = "履歴";
				list[2] = "購入済";
			}
			
			if(isNovel){
				CyTexture textTexture = tl.loadTextureFromTextWithRelease(list[0], ts, width, _leftText.getTexture());
				_leftText.changeTextureWithUV(textTexture);
				_leftText.setSize(textTexture._width, textTexture._height);
				index = 1;
			}

			CyTexture textTexture = tl.loadTextureFromTextWithRelease(list[index], ts, width, _centerText.getTexture());
			_centerText.changeTextureWithUV(textTexture);
			_centerText.setSize(textTexture._width, textTexture._height);
			
			textTexture = tl.loadTextureFromTextWithRelease(list[index + 1], ts, width, _rightText.getTexture());
			_rightText.changeTextureWithUV(textTexture);
			_rightText.setSize(textTexture._width, textTexture._height);
			
			// Centres the frame vertically: h 34 and a frame height of 29.99 give y of about 2.0.
			// nameY below depends on this value.
			_select.setY((h - selectH) * 0.5f);
		}
		
		_back.setSize(w, h);
		_select.setSize(selectW, selectH);
		
		float buttonH = h;
		// Centres the labels vertically inside the frame, using the centre label's height for all
		// of them.
		float nameY = _select._y + (selectH - _centerText._h) * 0.5f;
		
		if(isNovel == true){
			// selectWを用いる 先頭はfixW分右へ、最後尾は右端からselectWとfixW分左へ
			_leftText.setPosition(fixW + (selectW - _leftText._w) * 0.5f, nameY);
			_centerText.setPosition((w - _centerText._w) * 0.5f, nameY);
			_rightText.setPosition(w + (-selectW - _rightText._w) * 0.5f - fixW, nameY);
			CyButton button0 = (CyButton) _children.get(0);
			CyButton button1 = (CyButton) _children.get(1);
			CyButton button2 = (CyButton) _children.get(2);
			// Buttons split the width evenly whatever the frame width is; w 300 gives 100 each at
			// x 0, 100 and 200.
			float buttonW = w / 3.0f;
			button0.setSize(buttonW, buttonH);
			button1.setSize(buttonW, buttonH);
			button1.setX(buttonW);
			button2.setSize(buttonW, buttonH);
			button2.setX(buttonW * 2f);
		} else {
			_centerText.setPosition(fixW + (selectW - _centerText._w) * 0.5f, nameY);
			_rightText.setPosition(w + (-selectW - _rightText._w) * 0.5f - fixW, nameY);
			CyButton button0 = (CyButton) _children.get(0);
			CyButton button1 = (CyButton) _children.get(1);
			float buttonW = w / 2.0f;
			button0.setSize(buttonW, buttonH);
			button1.setSize(buttonW, buttonH);
			button1.setX(buttonW);
		}
		// Repositions the frame because its width and the back width may have changed.
		setSelectPosition(mSceneIndex);
	}
	
	public void onUpdateFrame(){
		// ページが変化している場合 => タブの移動 or ページの移動
		CySceneIndexValue value = _appViewInteractor.getSceneIndexState().getCurrentSceneIndexValue();
		// Only my-bookshelf scene indices move the selection; other scenes leave it unchanged.
		if(value.isMyBookshelf() && mSceneIndex != value.getSceneIndexAsInt()){
			setSceneIndex(value.getSceneIndexAsInt());
		}
	}

	public void onDraw(CyGraphicSystem g){
		// Draws the back first, then the frame over it, then the labels on top; this order sets
		// the layering.
		g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		_back.draw(g);
		_select.draw(g);

		g.draw(_leftText);
		g.draw(_centerText);
		g.draw(_rightText);

	}

	public RectF getTutorialTargetRect(float offsetX, float offsetY){
		return new RectF(offsetX + _back._x, offsetY + _back._y, _back._w, _back._h);
	}
	
	public boolean onCheckPositionForType(int type, float x, float y){
		// The type argument is ignored; the tutorial facade decides from the position alone.
		return CyActiveTutorialFacade.getInstance().processOn(this, x, y);
	}
	
	private void setSceneIndex(int index){

		mSceneIndex = index;
		// Exactly the buttons whose _index equals index become selected; if none match, all are
		// cleared and the frame stays where it was.
		int max = _children.size();
		for(int i=0;i<max;i++){
			CyButton button = (CyButton) _children.get(i);
			button.setIsSelected(button._index == index);
		}
		
		// フェードレートを合わせる＆色の変更
		fadeAnimation(_fadeRate);
		setSelectPosition(index);
	}

	/**
	 * センターのテキストの中点を返す
	 * @return
	 */
	public float getCenterX() {
		return _nodeX + _centerText._x + (_centerText._w * 0.5f);
	}

	/**
	 * 選択ボタンの位置調整
	 * @param index
	 */
	public void setSelectPosition(int index) {
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		float fixW = layoutStatus.getHeaderAreaScale() * CYHEADER_SCENETYPEBUTTON_OFFSETX;
		int max = _children.size();
		// listIndex is the matching button's position in child order, which is also its segment
		// position.
		int listIndex = 0;
		for(int i=0;i<max;i++){
			CyButton button = (CyButton) _children.get(i);
			if(button._index == index){
				// With three segments, the first goes left at fixW, the second is centred and the
				// third sits fixW from the right edge; with two, the first goes left and any other
				// goes right.
				if (_appViewInteractor.getSceneIndexState().needsBuyedScene()) {
					if (listIndex == 0) {
						_select.setX(fixW);
					}  else if (listIndex == 1) {
						_select.setX((_back._w - _select._w) * 0.5f);
					} else {
						_select.setX(_back._w - fixW - _select._w);
					}
				}else{
					_select.setX(listIndex == 0 ? fixW:_back._w - fixW - _select._w);
				}
				break;
			}
			listIndex++;
		}
	}
	
	/**
	 * ボタンを返す
	 */
	private CyButton getButton(int index){
		CyButtonStatus status = new CyButtonStatus();
		
		status.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
			public boolean onFinished(CyButton button, CyTouch touch) {
				// A button reacts only while the controller allows footer touches.
				return _appViewController.canFooterTouch();
			}
		};
		
		status.touchUpCallback = new CyButton.CyButtonTouchCallback(){
			public void onFinished(CyButton button){
				// Updates the local highlight before the interactor handles the new index.
				setSceneIndex(button._index);
				_appViewInteractor.selectMyBookSceneIndex(button._index);
			}
		};
		
		status.index = index;
		
		CyButton button = new CyButton(mContext, _appViewController, status);
		return button;
	}
	
	/**
	 * フェード
	 * @param fadeRate
	 */
	public void fadeAnimation(float fadeRate){
		_fadeRate = fadeRate;
		
		// Byte casts keep the low 8 bits: fade 1.0 gives 255, stored as 0xFF, while fade 0.5 gives
		// alpha 127 and a selected colour of 0, 72, 46.
		byte alpha = (byte)(255f * _fadeRate);
		
		// 選択時の文字色
		byte rgbR = (byte)(0f * _fadeRate);
		byte rgbG = (byte)(145f * _fadeRate);
		byte rgbB = (byte)(93f * _fadeRate);
		
		int max = _children.size();
		// addIndex maps child position to label slot: starting at 0 covers left, centre and right,
		// while starting at 1 skips the left label.
		int addIndex = _appViewInteractor.getSceneIndexState().needsBuyedScene() == true ? 0 : 1;
		for(int i=0;i<max;i++){
			CyButton button = (CyButton) _children.get(i);
			CySprite text;
			if(addIndex == 0){
				text = _leftText;
			} else if(addIndex == 1){
				text = _centerText;
			} else {
				text = _rightText;
			}
			
			if(button.isSelected()){
				text.setRGB(rgbR, rgbG, rgbB);
			} else {
				// Unselected labels are black; the selected one uses the colour scaled above.
				text.setRGB((byte)0, (byte)0, (byte)0);
			}
			
			text.setAlpha(alpha);
			addIndex += 1;
		}
		
		_select.setAlphaBlendOne(alpha);
		_back.setAlphaBlendOne(alpha);
	}
	
	/**
	 * テクスチャーをリリース
	 */
	public void releaseTexture(){
		CyTextureLoaderForApplication tl = mContext.mTextureLoader;
		// Releases all five textures; refreshSize calls this before rebuilding, and onFinal calls
		// it at teardown.
		tl.releaseTexture(_back.getTexture());
		tl.releaseTexture(_select.getTexture());
		tl.releaseTexture(_leftText.getTexture());
		tl.releaseTexture(_centerText.getTexture());
		tl.releaseTexture(_rightText.getTexture());
	}
	
	public void onFinal(){
		releaseTexture();
	}

}
