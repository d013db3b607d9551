/*
 * Shows the top header's logo and moves it vertically as the controller's header animation
 * progresses. The node's y is always recomputed from the animation's arrival rate by
 * setArrivalPosition, called from frame updates, screen refreshes and before-capture events.
 * Drawing and touch are gated separately: an inactive header may still be drawn during opening,
 * but it takes touches only when active, fully arrived and with both menus closed. An account
 * request is stored as a flag and handled on a later frame through an overridable hook.
 */
package com.ixvano.dmagazine.cyclone.UI.Header;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * メインのヘッダーです
 *
 */
public class CyHeaderView extends CyPositioningNode {
	/**
	 * Supplies the view animation, keyboard, menu and scene state, and the update and redraw
	 * requests this header depends on.
	 */
	protected CyApplicationViewController  _appViewController;
	protected CyApplicationViewInteractor _appViewInteractor;
	
	/**
	 * When false, frame updates are skipped and touches ignored, but isDrawEnable can still allow
	 * drawing.
	 */
	protected boolean        _isActive;

	protected CySprite       _logo;
	
	
	/**
	 * Set by requestReservedAccount and cleared only when onUpdateFrame runs with no other view
	 * open, so a request is deferred rather than lost.
	 */
	protected boolean        mNeedsRequestdAccount;
	
	
	
	/**
	 * コンストラクタ
	 * @param context - ui context
	 * @param appViewController - app view controller
	 * @param appViewInteractor - app view interactor
	 */
	public CyHeaderView(CyNodeContext context, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor) {
		super(context);
		
		_appViewController  = appViewController;
		_appViewInteractor  = appViewInteractor;
		
		_isActive = true;
		
		mNeedsRequestdAccount = false;		//dアカウント未設定抑制フラグ off
				

		String logoFile = "cy_dmagazine_logo";
		// Only app type 0 switches to the other logo asset; any other value keeps the default.
		if(appViewInteractor.getAppType() == 0) {
			logoFile = "cy_dbook_logo";
		}
		//ロゴ管理
		CyTexture texture = mContext.loadTextureFromPathWithScale(logoFile);

		_logo           = new CySprite(texture);

	}
	/**
	 * dアカウント未設定抑制
	 * 　updateFrame内部で呼び出すようにした
	 **/
	public void requestReservedAccount()
	{
		// Requesting a frame update makes onUpdateFrame run soon so the stored flag gets handled
		// there.
		this.mNeedsRequestdAccount = true;
		this._appViewController.setNeedsUpdateFrame();
	}
	
	/**
	 * ノードのアップデート
	 */
	@Override
	public void updateFrame() {
		// Skipping the superclass update leaves an inactive header frozen at its last position.
		if(_isActive) {
			super.updateFrame();
		}
	}
	/**
	 * ノードのアップデートを実行
	 */
	@Override
	public void onUpdateFrame() {
		//他のビューを開いている時は処理しない
		if(_appViewController.isOpenOtherView() == false)
		{
			// The flag is cleared before the hook runs, so one request triggers
			// requestdAccountInClass at most once.
			if(this.mNeedsRequestdAccount)
			{
				this.mNeedsRequestdAccount = false;		
				requestdAccountInClass();
			}
		}
		//クラス個別の処理をクラス毎に実行できるように関数で用意
		this.onUpdateFrameOfDAccount();

		
		
		// A true result means the header moved this frame, so the position is recomputed and a
		// redraw requested.
		if(_appViewController.getViewAnimation().headerAnimation()) {
			setArrivalPosition();
			_appViewController.setNeedsDraw();
		}
	}

	@Override
	public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort viewPort) {
		if(isDrawEnable()) {
			super.draw(graphicSystem, viewPort);
		}
	}

	@Override
	public void onDraw(CyGraphicSystem graphicSystem) {
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		graphicSystem.draw(_logo);
	}

	@Override
	public void onRefreshScreen() {
		// Finishing the animation first leaves the arrival rate at its end value before the
		// position is applied.
		_appViewController.getViewAnimation().finishHeaderAnimation();		
		setArrivalPosition();
	}
	
	@Override
	public boolean onEvent(int eventType, Object event) {
		// Before a capture the header is forced visible and finished, so the captured image shows
		// it in place.
		if(eventType == CyUIConfig.CyEventBeforeCapture) {
			//ヘッダ位置更新
			_appViewController.getViewAnimation().headerVisibleWithFinish();
			setArrivalPosition();
		}
		
		return super.onEvent(eventType,event);
	}
	
	//ヘッダ位置更新
	private void setArrivalPosition() {
		// The rate 1.0 puts the header at the device top and 0.0 hides it a full header height
		// above. With top 20, header height 100 and rate 0.5, y = 20 - 100 * 0.5 = -30.
		float arrivalHeaderRate = _appViewController.getViewAnimation().getArrivalHeaderRate();
		setNodeY(mContext.mDeviceInfo._top - mContext.mLayoutStatus.getHeaderHeight() * (1.0f - arrivalHeaderRate));
	}
	
	private boolean isDrawEnableFromScene() {
		// Only with the keyboard open and a scene index whose remainder by 5 is 3 does the scene
		// canvas decide. With no canvas the header stays drawable.
		if(_appViewController.isOpenKeyboard() &&
		   _appViewInteractor.getSceneIndexState().getCurrentSceneIndex() % 5 == 3) {
			CySceneCanvas sceneCanvas = _appViewController.getSceneCanvas();
			if(sceneCanvas != null) {
				return sceneCanvas.isHeaderEnableFromOpenKeyboard();
			}
		}
		return true;
	}
	
	private boolean isDrawEnable() {
		if(isDrawEnableFromScene() == false) {
			return false;
		}
		if(_isActive) {
			return true;
		}

		// An inactive header is drawn only while partly arrived, during opening or with no scene
		// running, and only if a stacked canvas exists that is not a more-list.
		if(_appViewController.getViewAnimation().getArrivalHeaderRate() <= 0.0f) {
			return false;
		}
		if(_appViewController.isOpening() || _appViewController.isSceneRunning() == false) {
			CySceneCanvas sceneCanvas = _appViewController.getSceneCanvas();
			if(sceneCanvas != null) {
				CySceneCanvas stackedCanvas = sceneCanvas.getStackedCanvas();
				if(stackedCanvas != null) {
					return !stackedCanvas.isMoreList();
				}
			}
		}
		return false;
	}

	@Override
	public void touch(CyTouch touch, CyCanvasViewPort viewPort) {
		if(_isActive && isDrawEnableFromScene()) {
			// Touches are passed on only once the header has fully arrived (rate at least 1.0), so
			// it never reacts halfway through its slide.
			if(_appViewController.getViewAnimation().getArrivalHeaderRate() >= 1.0f) {
				if(_appViewController.isMenuCloseFinish() && _appViewController.isContentMenuCloseFinish()) {
					super.touch(touch, viewPort);
				}
			}
		}
	}
	
	public void setIsActive(boolean isActive) {
		_isActive = isActive;
	}
	
	@Override
	public void onFinal() {
		// Releases the logo texture that the constructor loaded through the shared texture loader.
		mContext.mTextureLoader.releaseTexture(_logo.getTexture());
	}
	
	//サブクラスで実装する
	protected void requestdAccountInClass()
	{
		//なにもしない
		return;
	}
	//サブクラスで実装する
	protected void onUpdateFrameOfDAccount()
	{
		//なにもしない
		return;
	}

}
