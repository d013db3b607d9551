/*
 * Builds and runs the root node of the application view. createWithController wires the controller
 * and interactor, then creates the background, animation, scene, footer, content menu, menu cover
 * and side menu nodes and attaches them. Each frame, updateFrame either runs the footer-only mode,
 * fading a full safe-area overlay, or applies deferred use-state flags, advances the view
 * animation and updates whichever panel the animation state allows. event() fans each event out to
 * onEvent, every child view and the app parts. Flags set by the request methods are used up on a
 * later OnStart or EndWebView event or on the next frame. onFinal clears the references, and most
 * methods then do nothing because of their null checks.
 */
package com.ixvano.dmagazine.cyclone.UI;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.Footer.CyFooterView;
import com.ixvano.dmagazine.cyclone.UI.Menu.CyMenuPresenter;
import com.ixvano.dmagazine.cyclone.UI.Menu.CyMenuView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyViewAnimation;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyViewBackPrimitiveNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuView;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneView;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyContentMenuViewModel;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;
import com.ixvano.dmagazine.top.TopActivity;

public class CyViewPresenter extends CyBaseNode {

	/**
	 * Set by createWithController and cleared by onFinal; onEvent returns false while this is
	 * null.
	 */
	private CyApplicationViewController _appViewController;
	private CyApplicationViewInteractor _appViewInteractor;

	private CyViewAnimation _viewAnimation;

	/**
	 * Parent of the scene and footer views; setMenuRate moves its x to the menu position so both
	 * slide together.
	 */
	private CyPositioningNode _viewSplitter;

	/**
	 * One-shot flag set by requestWhenStartBrowser and cleared on the next CyEventOnStart after it
	 * requests the reserved account and free plan ticket.
	 */
	private boolean mNeedsRequestWhenOnStart;
	/**
	 * Set by updateWhenResume or requestdAccountWhenSelect; on CyEventEndWebView it triggers the
	 * reserved account and cart requests once.
	 */
	private boolean mRequestdAccountWhenEndWebView;
	/**
	 * Set by updateWhenResume; on CyEventEndWebView it triggers one free plan ticket request.
	 */
	private boolean mRequestFreePlanTicketWhenEndWebView;
	private boolean mIsUpdateUseState;		// UseStateの更新要求があるか
	/**
	 * Set by resetMenu, but updateFrame checks it only in a frame where mIsUpdateUseState is also
	 * set, so on its own it waits for updateUseState.
	 */
	private boolean mIsResetMenuFromUseState;

	private CyPrimitive mPartsOnlyDrawPrimitive;	// パーツのみ表示時に表示し続けるPrimitive
	/**
	 * Starts at 1 and drops by 0.1 on each footer-only-draw frame while above zero, so the fade
	 * stops at or just below zero after about ten frames.
	 */
	private float mPartsOnlyDrawPrimitiveRate;		// パーツのみ表示時の表示率

	private CySceneView _sceneView;
	private CyFooterView _footerView;
	private CyContentMenuView _contentMenuView;
	/**
	 * event() drops every event while this is null, which covers construction before the menu view
	 * exists and the time after onFinal.
	 */
	private CyMenuView _menuView;
	/**
	 * Holds the menu cover primitive; setMenuRate sets its x and its alpha, and refreshScreen
	 * sizes it to the full screen rather than the safe area.
	 */
	private CyDrawNode _menuCoverNode;

//=====================================================================
//                             初期化
//=====================================================================

	public  CyViewPresenter(CyNodeContext context) {
		super(context);
	}


	/**
	 * Must run once before any frame, touch or event is handled, because the other methods use the
	 * nodes created here. Children are attached in a fixed order, with the scene and footer under
	 * the splitter, and the original scene slot is restored after requestWhenFinishInit in case
	 * initialization moved it.
	 */
	public void createWithController(CyApplicationViewController controller, CyApplicationViewInteractor interactor) {
		CyNodeContext context = mContext;

		{
			// Keeps event() ignoring anything dispatched while the children are still being built.
			_menuView =  null;
		}

		_appViewController = controller;
		_appViewInteractor = interactor;

		CyViewBackPrimitiveNode background;

		{
			// The same background node is handed to the scene view below.
			background = new CyViewBackPrimitiveNode(this, context);
			addChild(background);
		}


		// Kept so the restore step below can read the scene index state after
		// requestWhenFinishInit has run.
		CySceneIndexState sceneIndexState = _appViewInteractor._sceneIndexState;


		{
			_viewAnimation = new CyViewAnimation(context, controller, this);
			addChild(_viewAnimation);
			// The controller keeps this animation so it can drive menu and content-menu
			// transitions.
			controller.setViewAnimation(_viewAnimation);
		}

		{
			mNeedsRequestWhenOnStart = false;
			mRequestdAccountWhenEndWebView = false;
			mRequestFreePlanTicketWhenEndWebView = false;
			mIsUpdateUseState = false;
			mIsResetMenuFromUseState = false;

			_viewSplitter = new CyPositioningNode(context);

			_sceneView = new CySceneView(context, controller, interactor, background);
			_footerView = new CyFooterView(context, controller, interactor);

			mPartsOnlyDrawPrimitive = null;
			mPartsOnlyDrawPrimitiveRate = 1f;

			_contentMenuView = new CyContentMenuView(context, controller, interactor);

			{
				CyPrimitive primitive = new CyPrimitive();
				// Fully transparent at first; setMenuRate raises its alpha with the menu rate.
				primitive.setColor((byte)0, (byte)0, (byte)0, (byte)0);
				_menuCoverNode = new CyDrawNode(primitive);
			}
			CyMenuPresenter presenter = new CyMenuPresenter(interactor, controller);
			_menuView = new CyMenuView(context, controller, presenter);

			// addChild順番に注意 sceneViewとfooterViewはviewSplitterの子として追加する
			{
				addChild(_viewSplitter);
				_viewSplitter.addChild(_sceneView);
				_viewSplitter.addChild(_footerView);
				// The app parts may add further children to the splitter.
				controller.getPartsForApp().addViewSplitterIfNeeds(_viewSplitter, context, controller, interactor);
			}
			addChild(_contentMenuView);
			addChild(_menuCoverNode);
			addChild(_menuView);

			{

				// The slot within the app type's block of five scenes; for example, scene index 7
				// gives slot 2, matching the index % 5 rule in CyEventChangeScene.
				int index = _appViewInteractor.getCurrentSceneIndex() % 5;

				_sceneView.refreshSceneCanvas();

				// This may change the current scene index, which is why the slot is compared again
				// below.
				_appViewInteractor.requestWhenFinishInit();

				// 初期化でシーンインデックスが変わった場合、元のシーンのステータスを設定する
				if (index != _appViewInteractor.getCurrentSceneIndex() % 5) {
					// Slot 4 is restored only when the bookshelf plan switch is 4, and then both
					// the status tag and footer button 4 are restored.
					if (index == 4) {
						if (_appViewInteractor._useState.getPlanSwitch("bookshelf") == 4) {
							// A null selected ID is passed on as a null status tag.
							String tagID = sceneIndexState.getSelectedID(sceneIndexState.getCurrentSceneIndex());
							if (tagID != null) {
								CyTag statusTag = new CyTag(new CyImmutableTagEntity(tagID));
								_appViewInteractor.setStatusIDWhenInit(statusTag, sceneIndexState.getCurrentSceneIndex());
							} else {
								_appViewInteractor.setStatusIDWhenInit(null, sceneIndexState.getCurrentSceneIndex());
							}
							_footerView.selectButton(index);
						}
					} else if (index == 3) {
						// Slot 3 always gets its status restored, but the footer button is
						// reselected only when the search plan switch is 4.
						String tagID = sceneIndexState.getSelectedID(sceneIndexState.getCurrentSceneIndex());
						if (tagID != null) {
							CyTag statusTag = new CyTag(new CyImmutableTagEntity(tagID));
							_appViewInteractor.setStatusIDWhenInit(statusTag, sceneIndexState.getCurrentSceneIndex());
						} else {
							_appViewInteractor.setStatusIDWhenInit(null, sceneIndexState.getCurrentSceneIndex());
						}

						if (_appViewInteractor._useState.getPlanSwitch("search") == 4) {
							_footerView.selectButton(index);
						}
					}
				}
			}

			// Runs after every child is attached.
			_sceneView.initCapture();
		}
	}


//=====================================================================
//                          定期処理
//=====================================================================


	@Override
	public void updateFrame() {
		// Footer-only mode updates just the footer and scene, skipping menus and the deferred
		// use-state work.
		if (_appViewController.isFooterOnlyUpdate()) {
			// The first footer-only frame creates the overlay at full rate, sized to the safe
			// area, and fades nothing yet.
			if (mPartsOnlyDrawPrimitive == null) {
				mPartsOnlyDrawPrimitive = new CyPrimitive();
				mPartsOnlyDrawPrimitiveRate = 1f;
				mPartsOnlyDrawPrimitive.setSize(mContext.mDeviceInfo._safeWidth, mContext.mDeviceInfo._safeHeight);
				_appViewController.setNeedsDraw();
			} else if (_appViewController.isFooterOnlyDraw()) {
				if (mPartsOnlyDrawPrimitiveRate > 0) {
					mPartsOnlyDrawPrimitiveRate -= 0.1f;
					// Alpha is 255 times the rate, truncated; for example, a rate near 0.7 gives
					// 178, and the byte cast keeps the low eight bits.
					mPartsOnlyDrawPrimitive.setAlphaBlendOne((byte)(255 * mPartsOnlyDrawPrimitiveRate));
					_appViewController.setNeedsDraw();
				}
			}

			_footerView.updateFrame();
			_sceneView.onUpdateFrame();
		} else {
			// Dropping the overlay stops onDraw from drawing it, and the next footer-only entry
			// recreates it at rate 1.
			mPartsOnlyDrawPrimitive = null;

			if (mIsUpdateUseState) {
				mIsUpdateUseState = false;
				// Sent through event() so that every child view and the app parts see the
				// use-state change.
				event(CyUIConfig.CyEventUseState, null);

				if (mIsResetMenuFromUseState) {
					mIsResetMenuFromUseState = false;
					if (_menuView != null) {
						_menuView.reset();
						_appViewController.setNeedsDraw();
					}
				}
			}

			// 他のダイアログが開いている間は更新しない
			if (!_appViewController.getPartsForApp().isOpenOtherDialog()) {
				_viewAnimation.updateFrame();

				// Only one panel updates per frame: a content menu that is not fully closed comes
				// first, then a fully open menu, then the closed-menu state, which updates the
				// scene and footer; while the menu is mid-animation none of these run.
				if (!_viewAnimation.isContentMenuCloseFinish()) {
					_contentMenuView.updateFrame();

					// A list-type content menu also needs the scene updated beneath it.
					if (_contentMenuView.getType() == CyContentMenuViewModel.CY_ITEMMENUTYPE_LISTTYPE) {
						_sceneView.updateFrameWhenListTypeMenu();
					}

				} else if (_viewAnimation.isMenuOpenFinish()) {
					_menuView.updateFrame();

				} else if (_viewAnimation.isMenuCloseFinish()) {
					_appViewController.getPartsForApp().updateFrameWhenMenuClose();
					_sceneView.updateFrame();
					_footerView.updateFrame();
				}

				// These end-of-update hooks run on every frame in which no other dialog is open,
				// whichever panel was updated.
				_appViewController.processWhenUpdateEnd();
				_appViewInteractor.processWhenUpdateEnd();
				_sceneView.checkWhenUpdateEnd();
				mContext.mTextureLoader.checkWhenUpdateEnd();

				setTutorialPosition();
			}
		}
	}


	/**
	 * Resets the footer to its default viewport Y and passes that same Y to the tutorial facade;
	 * it is called every normal frame and after refreshScreen.
	 */
	public void setTutorialPosition() {
		if (_sceneView != null) {
			// チュートリアル中のシーン位置設定
			_sceneView.setTutorialPosition(0);

			// チュートリアル時のフッター座標計算
			float y = _footerView.getDefaultViewPortY();
			_footerView.setViewPortY(y);

			// チュートリアルに座標補正通知
			CyActiveTutorialFacade.getInstance().performPositionCorrection(_appViewController, _sceneView, _footerView, y);
		}
	}



//=====================================================================
//                     タッチ
//=====================================================================


	@Override
	public void touch(CyTouch touch, CyCanvasViewPort viewPort) {
		// The app parts see the touch first, and a false return swallows it. In footer-only mode
		// only the footer receives it; otherwise the base class dispatches it.
		if (_appViewController.getPartsForApp().onTouch(touch, viewPort)) {
			if (_appViewController.isFooterOnlyUpdate()) {
				_footerView.touch(touch, viewPort);
			} else {
				super.touch(touch, viewPort);
			}
		}
	}


//=====================================================================
//                          表示
//=====================================================================


	@Override
	public void drawWhenCapture(CyGraphicSystem graphicSystem) {
		// Capture drawing is handed to the controller, with this node placed at 0, 0.
		_appViewController.drawNodeForCapture(this, 0, 0);
	}


	@Override
	public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort viewPort) {
		super.draw(graphicSystem, viewPort);
		// The tutorial is drawn after the node tree has been drawn.
		CyActiveTutorialFacade.getInstance().draw(graphicSystem);
	}


	@Override
	public void onDraw(CyGraphicSystem graphicSystem) {
		// The overlay exists only in footer-only mode and is drawn with CY_ALPHABLEND_ONE.
		if (mPartsOnlyDrawPrimitive != null) {
			graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
			graphicSystem.draw(mPartsOnlyDrawPrimitive);
		}
	}

//=====================================================================
//                          シーンイベント
//=====================================================================


	@Override
	public void event(int event, Object parameter) {
		if (_menuView == null){
			return;
		}

		// Own handling runs first, then each child in a fixed order, then the app parts; onEvent's
		// return value is ignored here.
		onEvent(event, parameter);
		_viewAnimation.event(event, parameter);
		_sceneView.event(event, parameter);
		_footerView.event(event, parameter);
		_contentMenuView.event(event, parameter);
		_menuView.event(event, parameter);

		_appViewController.getPartsForApp().event(event, parameter);
	}

	@Override
	public boolean onEvent(int event, Object parameter) {
		if (_appViewController == null) {
			return false;
		}

		// The controller sees every event before the switch below.
		_appViewController.eventForViewParts(event, parameter);

		switch (event) {

			case CyUIConfig.CyEventOnStart: {
				if (mNeedsRequestWhenOnStart) {
					mNeedsRequestWhenOnStart = false;
					_sceneView.requestReservedAccount();
					_appViewInteractor.getPartsForApp().requestReserveFreePlanTicket();
				}


				// Every OnStart also sends a Resume event through the controller.
				_appViewController.event(CyUIConfig.CyEventResume, null);
				return true;
			}

			case CyUIConfig.CyEventEndWebView: {
				// Orientation is locked again when the web view ends.
				mContext.lockOrientation();

				if (mRequestdAccountWhenEndWebView) {
					mRequestdAccountWhenEndWebView = false;
					_sceneView.requestReservedAccount();
					_appViewInteractor.getPartsForApp().requestCart();
				}

				if (mRequestFreePlanTicketWhenEndWebView) {
					mRequestFreePlanTicketWhenEndWebView = false;
					_appViewInteractor.getPartsForApp().requestReserveFreePlanTicket();
				}

				_appViewController.refreshFontScaleIfNeeds();
				// The scene canvas is refreshed only when setTimeZone reports a change.
				if (_appViewInteractor.setTimeZone()) {
					_appViewInteractor.refreshSceneCanvas();
				}

				// Returns true only if the controller cancelled another view.
				if (_appViewController.endWebViewReturnCancelOtherView()) {
					return true;
				}
				return false;
			}

			case CyUIConfig.CyEventResume: {
				_appViewController.setNeedsDraw();
				_appViewInteractor.refreshTagDBIfProgressDay();
				return true;
			}

			case CyUIConfig.CyEventTouchesCancelled: {
				_viewAnimation.touchesCancelled();
				return true;
			}

			case CyUIConfig.CyEventMenuStartAction: {

				// The menu opens only when buttons are touchable and the menu view is enabled;
				// otherwise the event reports false.
				if (_appViewController.canButtonTouch()) {
					if (_menuView.isEnable()) {
						_viewAnimation.openMenu();
						_appViewInteractor.sendAnalyticsMenuScreen(); // 計測通知
					} else {
						return false;
					}
				} else {
					return false;
				}

				return true;
			}

			case CyUIConfig.CyEventMenuCloseAction: {
				_viewAnimation.closeMenu();
				return true;
			}

			case CyUIConfig.CyEventContentMenuCloseAction: {
				_appViewController.closeContentMenu();
				// Pending touches are cancelled once the content menu is closed.
				_appViewController.event(CyUIConfig.CyEventTouchesCancelled, null);
				return true;
			}

			case CyUIConfig.CyEventChangeScene: {
				// フッターボタン選択
				int index = ((Number) parameter).intValue();

				CySceneIndexState sceneIndexState = _appViewInteractor._sceneIndexState;

				// Slot 4 is skipped here. For other slots the visibility entry is looked up by
				// slot plus app type times five; for example, index 7 with app type 1 gives slot 2
				// and entry 7, and a nonzero entry blocks the switch.
				int indexInAppType = index % 5;
				if (indexInAppType != 4) {
					int sceneIndexForAppType = indexInAppType + (sceneIndexState.getAppType() * 5);

					int visible = _appViewInteractor._useState.getSceneVisible()[sceneIndexForAppType];

					// 非表示中のシーンを選択された場合は何もしない
					if (visible != 0) {
						return false;
					} else {
						_appViewInteractor.selectSceneIndexForFooter(index);
					}
				}

				// This case returns false whether or not the scene changed.
				return false;
			}

			case CyUIConfig.CyEventChangeSceneWithRefresh: {
				int planId = ((Number) parameter).intValue();

				// Only plan 4 is handled, and only when a bought scene is needed and visibility
				// entry 4 is zero.
				if (planId == 4) {
					CySceneIndexState sceneIndexState = _appViewInteractor._sceneIndexState;

					if (!sceneIndexState.needsBuyedScene()) {
						return false;
					}

					int visible = _appViewInteractor._useState.getSceneVisible()[4];
					if (visible != 0) {
						return false;
					}

					// If the current scene is already the bookshelf, the my-book index is selected
					// and the canvas is redrawn; otherwise the index is stored and footer button 4
					// is selected.
					if (sceneIndexState.getCurrentSceneIndexValue().isMyBookshelf()) {
						_appViewInteractor.selectMyBookSceneIndex(4);
						_appViewInteractor.refreshSceneCanvas();
					} else {
						sceneIndexState.setIndexWhenMyBook(4);
						_footerView.selectButton(4);
					}
				}

				return false;
			}

			case CyUIConfig.CyEventChangeIsSimpleBuyedWithRefresh: {

				CySceneIndexState sceneIndexState = _appViewInteractor._sceneIndexState;

				if (sceneIndexState.needsBuyedScene()) {
					_appViewInteractor.changeIsSimpleBuyed();

					// インデックス4のプラン選択として処理する
					_appViewController.event(CyUIConfig.CyEventChangeSceneWithRefresh, 4);
				}

				return false;
			}

			case CyUIConfig.CyEventSettedStartOpenOtherView: {
				// 開閉状態を伝播
				_appViewController.setIsOpenOtherView(true);
				return false;
			}
			case CyUIConfig.CyEventSettedEndOpenOtherView: {
				// 開閉状態を伝播
				_appViewController.setIsOpenOtherView(false);
				return false;
			}

			default:
				break;
		}
		// Events without their own case report true.
		return true;
	}


//=====================================================================
//                   管理
//=====================================================================


	@Override
	public void refreshScreen() {
		// Does nothing once the node has been released.
		if (isRelease()) {
			return;
		}

		if (mPartsOnlyDrawPrimitive != null) {
			// The overlay follows the new safe-area size.
			mPartsOnlyDrawPrimitive.setSize(mContext.mDeviceInfo._safeWidth, mContext.mDeviceInfo._safeHeight);
		}

		// チュートリアル再開
		CyActiveTutorialFacade.getInstance().resume();

		// The side is made visible before the base refresh, and its animation is jumped to its end
		// afterwards.
		_viewAnimation.setShouldSideVisible(true);
		super.refreshScreen();

		// 現在の端末情報を取得して画面サイズを設定
		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;

		_viewAnimation.sideAnimationToFinish();
		((CyPrimitive)_menuCoverNode.get()).setSize(deviceInfo._screenWidth, deviceInfo._screenHeight);

		setTutorialPosition();
	}


//================================================================
//                      CyViewPresenterにリクエスト
//================================================================


	public void requestWhenStartBrowser() {
		// Takes effect on the next CyEventOnStart.
		mNeedsRequestWhenOnStart = true;
		return;
	}

	public void updateWhenResume() {
		// Sets both flags, so the next CyEventEndWebView requests the account, cart and free plan
		// ticket.
		mRequestdAccountWhenEndWebView = true;
		mRequestFreePlanTicketWhenEndWebView = true;
	}

	public void requestdAccountWhenSelect() {
		mRequestdAccountWhenEndWebView = true;
	}

	public void requestReservedAccount() {
		if (_sceneView != null) {
			_sceneView.requestReservedAccount();
		}
	}

	/**
	 * Returns false whenever this view handles or blocks the back press. It checks, in order, an
	 * open dialog, footer-only mode, the content menu and the side menu; an item that is still
	 * animating blocks without acting. Otherwise the scene decides, and with no scene view the
	 * result is true.
	 */
	public boolean isBackPressedWithToast(boolean withToast) {
		if (_sceneView != null) {
			if (_appViewController.getPartsForApp().isOpenOtherDialog()) {
				return false;
			}
			if (_appViewController.isFooterOnlyUpdate()) {
				_appViewController.event(CyUIConfig.CyEventEndWebViewFooterOnly, null);
				_appViewController.cancelIsFooterOnlyDraw();
				_appViewController.setNeedsDraw();
				return false;
			}

			if (!_viewAnimation.isContentMenuCloseFinish()) {
				if (_viewAnimation.isContentMenuOpenFinish()) {
					event(CyUIConfig.CyEventContentMenuCloseAction, null);
					_appViewController.setNeedsDraw();
				}
				return false;
			}

			if (!_viewAnimation.isMenuCloseFinish()) {
				if (_viewAnimation.isMenuOpenFinish()) {
					event(CyUIConfig.CyEventMenuCloseAction, null);
					_appViewController.setNeedsDraw();
				}
				return false;
			}
			return _sceneView.isBackPressedWithToast(withToast);
		}

		return true;
	}


	public void endWebViewFromNotification() {

		if (_appViewController != null) {
			TopActivity top = _appViewController.getTopActivity();
			if (top != null) {
				if (_appViewController.isOpenOtherView()) {
					// The web view is closed only while another view is open and the activity is
					// active and not paused.
					if (top._isActive && !top.mIsPause) {

						// 他のビューが開いていてTopActivityが動作中ならWebViewを閉じる
						top.getFrameLayout().endWebView();
					}
				}
			}
		}
	}

	public void setMenuWidth(float width) {
		if (_menuView != null) {
			// The current rate is reapplied after the width changes so that positions match the
			// new width.
			_viewAnimation.setMenuWidth(width);
			_menuView.setMenuWidth(width);

			// resized
			setMenuRate(_viewAnimation.getMenuRate());
		}
	}


	public void setMenuRate(float rate) {
		if(_sceneView != null){

			CyDeviceInfo deviceInfo = mContext.mDeviceInfo;

			float menuX = _viewAnimation.getMenuX();
			_viewSplitter.setNodeX(menuX);
			((CyPrimitive)_menuCoverNode.get()).setX(menuX);
			// For example, menuX -200, safe width 1000, left 0, right 40 and rate 0.5 give -200 +
			// 1000 + 0 + 20 = 820.
			float x = menuX + deviceInfo._safeWidth + deviceInfo._left + deviceInfo._right * (1.0f - rate);

			_menuView.setViewPortX(x);

			_sceneView.event(CyUIConfig.CyEventMenuMove, null);

			((CyPrimitive)_menuCoverNode.get()).setAlpha((byte)(rate * 102));
		}
	}


	public void setContentMenuRate(float rate){
		if (_contentMenuView != null) {
			_contentMenuView.setRate(rate);
			_sceneView.event(CyUIConfig.CyEventContentMenuMove, null);
		}
	}

	public void contentMenuRefresh() {
		if (_contentMenuView != null) {
			_contentMenuView.refreshScreen();
			// Reapplies the animation's current rate after the refresh.
			_contentMenuView.setRate(_viewAnimation.getContentMenuRate());
		}
	}

	// 次のupdateFrameでswitch状態を更新する
	public void updateUseState() {
		mIsUpdateUseState = true;
	}

	public void resetMenu() {
		// Takes effect only in the frame that also handles updateUseState.
		mIsResetMenuFromUseState = true;
	}

	public void openContentMenu(CyContentMenuViewModel model){
		if (_contentMenuView != null) {
			_contentMenuView.open(model);
		}
	}

	public void setFooterButtonSelected(int footerIndex) {
		if (_footerView != null) {
			_footerView.setButtonSelected(footerIndex);
		}
	}

	public void selectFooterWithFix(int fixedTabIndex) {
		if (_footerView != null) {
			_footerView.selectWithFix(fixedTabIndex);
		}
	}

	public void eventForScene(int event, Object parameter) {
		if (_sceneView != null) {
			_sceneView.event(event, parameter);
		}

		if (_appViewController != null) {
			_appViewController.getPartsForApp().eventForViewParts(event, parameter);
		}
	}

	public void setIsListDraw(boolean isDraw, CyMetadataHolder tagMetaDataHolder) {
		if (_sceneView != null) {
			_sceneView.setIsListDraw(isDraw, tagMetaDataHolder);
		}
	}

	public void startListDrawWithSceneCreate(CyMetadataHolder tagMetaDataHolder) {
		if (_sceneView != null) {
			_sceneView.startListDrawWithSceneCreate(tagMetaDataHolder);
		}
	}

	public void setCanButtonTouch() {
		if (_appViewController != null) {
			// Footer and button touches are both enabled before the scene gets the chance to
			// cancel a touch.
			_appViewController.setCanFooterTouch(true);
			_appViewController.setCanButtonTouch(true);
			_sceneView.setTouchCancelIfNeeds();
		}
	}

	public boolean isSceneRunning() {
		if (_sceneView == null) {
			return false;
		}
		return _sceneView.isSceneRunning();
	}

	public boolean isRunningSceneWithOpeningFinish() {
		if (_sceneView == null) {
			return false;
		}
		return _sceneView.isRunningSceneWithOpeningFinish();
	}

	public void fadeAnimationForFooter(float rate){
		// The scene view is checked, but the footer is used; both are set in createWithController
		// and cleared together in onFinal.
		if (_sceneView != null) {
			_footerView.fadeAnimation(rate);
		}
	}

	public void setNeedsUpdateFrame() {
		if (_appViewController != null) {
			_appViewController.setNeedsUpdateFrame();
		}
	}

	public void setNeedsDraw() {
		if (_appViewController != null) {
			_appViewController.setNeedsDraw();
		}
	}

	public CyNodeContext getNodeContext() {
		return mContext;
	}

	public void closeOtherViewDialog() {
		if (_appViewController != null) {
			_appViewController.getPartsForApp().closeOtherViewDialog();
		}
	}

	public boolean isBuyDraw(){
		if (null == _sceneView){
			return false;
		}
		return _sceneView.isBuyDraw();
	}

	public CySceneCanvas getSceneCanvas() {
		if (null == _sceneView){
			return null;
		}
		return _sceneView.getSceneCanvas();
	}

	public CySceneView getSceneView() {
		return _sceneView;
	}

	public FragmentActivity getActivity(){
		if(null == _appViewController){
			return null;
		}
		return _appViewController.getActivity();
	}

	public CyApplicationViewController getAppViewController() {
		return _appViewController;
	}

	public CyApplicationViewInteractor getAppViewInteractor() {
		return _appViewInteractor;
	}


//=================================================================================================
//=================================================================================================

	@Override
	public void onFinal() {
		// After this, event() drops every event and onEvent returns false; the splitter, the cover
		// node and the overlay are not cleared.
		_appViewController = null;
		_appViewInteractor = null;

		_viewAnimation = null;

		_sceneView = null;
		_footerView = null;
		_contentMenuView = null;
		_menuView = null;
	}
}
