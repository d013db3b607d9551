/*
 * Keeps a header layer above a scene layer, builds and swaps the scene canvases shown in it, and
 * animates each swap by capturing the screen into a sprite and fading or sliding away from it.
 * Callers only set flags (refreshSceneCanvas, setIsListDraw). onUpdateFrame then works them off in
 * order: a pending capture over two frames, then a full refresh that releases the canvas chain and
 * requests new metadata, then a push or pop of a stacked more-list canvas, and finally startScene
 * once the metadata holder finishes. checkWhenUpdateEnd raises _openingRate each frame, and
 * setOpeningAnimation applies it, tearing down capture state when the rate reaches 1.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawList;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Header.CyHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Header.Magazine.CyMagazineHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyViewAnimation;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyViewBackPrimitiveNode;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyWebSetProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CyScenePartsBuilder;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.recommendation.CyRecommendationTimelineCanvas;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CySceneView extends CyPositioningNode {

	/**
	 * Added before _headerNode in the constructor, so it comes first in this node's child list; it
	 * holds _canvasPositioning and the capture node, except while a more list is shown.
	 */
	private final CyNode _sceneNode;
	private final CyNode _headerNode;
	
	private final CyHeaderView _headerView;
	
	/**
	 * Background primitive whose alpha is set from _openingRate through fixAlphaFromRate; set to
	 * null in onFinal.
	 */
	private CyViewBackPrimitiveNode mViewBackPrimitive;
	/**
	 * Draw node wrapping the captured screen sprites. Its parent is _sceneNode, or the list mode
	 * node being popped. The texture of its first primitive is released whenever it is dropped.
	 */
	private CyDrawNode _captureNode;
	/**
	 * Web set taken from the canvas at capture time and faded out by 1 - _openingRate; at the end
	 * of a push it is handed to the stacked canvas, otherwise it is released.
	 */
	private CyWebSetProtocol _captureWebSet;
	/**
	 * Draw list taken from the canvas at capture time and drawn first in draw(); its primitives 0
	 * and 1 give the y ranges used to split the captured sprite.
	 */
	private CyDrawList _captureDrawList;
	private CySceneHeaderView _sceneHeader;
	private CyDialog _dialog;
	private final CyApplicationViewController _appViewController;
	private final CyApplicationViewInteractor _appViewInteractor;
	
	/**
	 * _moreListCreateState holds a push (ADD) or pop (REMOVE) waiting for the next frame;
	 * _moreListAnimationState holds the change whose transition is running. NONE means idle for
	 * either.
	 */
	private final static byte STATE_NODE_ADD = 1;
	private final static byte STATE_NODE_REMOVE = 0;
	private final static byte STATE_NODE_NONE = 2;
	
	/**
	 * Transition progress from 0 to 1; it is clamped to 1 in setOpeningAnimation, and 1 means no
	 * transition is running.
	 */
	private float _openingRate;
	
	private byte _moreListCreateState;
	private byte _moreListAnimationState;
	
	/**
	 * _needsRefresh asks for a full rebuild; _needsBeforeCapture and _needsCapture run the two
	 * capture frames, and both are cleared before a refresh or more-list change is handled.
	 */
	private boolean _needsRefresh, _needsCapture, _needsBeforeCapture;
	/**
	 * List mode node that slides during a push or pop; cleared when the transition ends or on
	 * refresh.
	 */
	private CyOverlaySceneNode _animationListModeNode;
	/**
	 * Metadata for the more list about to be pushed; passed to the new header and list canvas and
	 * cleared once createMoreList has used it.
	 */
	private CyMetadataHolder _listSceneMetadataHolder;
	
	/**
	 * Wraps the current canvas so setTutorialPosition can offset it apart from this node; moved
	 * between _sceneNode and list mode nodes as canvases change.
	 */
	private final CyPositioningNode _canvasPositioning;
	
	/**
	 * Snapshot of canBuyedDrawFromNow taken in initCapture and at the end of each opening, so
	 * isBuyDraw judges by the scene shown before the transition.
	 */
	private boolean _canBuyedDrawFromBeforeAnimation;
	
	private CySceneCanvas _sceneCanvas;
	private CyMetadataHolder _metadataHolder;
	/**
	 * Set by CyEventHomeFavoriteMagazineUpdate and used up in startScene, which asks the new
	 * canvas to request metadata.
	 */
	private boolean mIsRequestMetadataWhenMainCreate;
	/**
	 * Set by updateComp; onUpdateFrame fires the custom request once the scene is running and not
	 * opening.
	 */
	private boolean _isStartArchive;

	/**
	 * Set by request-end events that arrive while a list change or custom request is in progress;
	 * createMoreList replays the matching end event to the new list canvas when it is set.
	 */
	private boolean _needsRefreshRequestFromNotification;
	
	/**
	 * nanoTime reference for checkWhenUpdateEnd, which holds the canvas invisible for up to 1.5
	 * seconds after it while the dialog is shown.
	 */
	private long _openingStartTime;

	public CySceneView(final CyNodeContext contex, final CyApplicationViewController appController, final CyApplicationViewInteractor appInteractor, CyViewBackPrimitiveNode viewBack) {
		super(contex);
		
		_appViewController = appController;
		_appViewInteractor = appInteractor;
		mViewBackPrimitive = viewBack;
		
		_headerNode = new CyNode();
		_sceneNode = new CyNode();
		
		_headerView = new CyMagazineHeaderView(mContext, appController, appInteractor);
		
		addChild(_sceneNode);
		addChild(_headerNode);
		
		_headerNode.addChild(_headerView);
		
		_sceneHeader = null;
		
		_captureNode = null;
		_captureWebSet = null;
		_captureDrawList = null;
		
		// Starting at 1 means no opening transition is treated as running before the first scene
		// is built.
		_openingRate = 1.f;
		
		// At this point _moreListCreateState still has Java's default 0, which equals
		// STATE_NODE_REMOVE, but _sceneCanvas is null, so the stacked-canvas branches are skipped
		// and the header type comes from the index state.
		setSceneHeaderView(true);
		
		_dialog = appController.getDialog();
		
		_needsRefresh = false;
		
		_moreListCreateState = STATE_NODE_NONE;
		_moreListAnimationState = STATE_NODE_NONE;
		
		_needsCapture = false;
		_needsBeforeCapture = false;

		_animationListModeNode = null;
		_listSceneMetadataHolder = null;
		
		_canvasPositioning = new CyPositioningNode(mContext);
		
		_sceneCanvas = null;
		_metadataHolder = null;
		
		mIsRequestMetadataWhenMainCreate = false;
		
		_isStartArchive = false;
		_needsRefreshRequestFromNotification = false;
		
		// _sceneCanvas is still null here, so the background gets a null status, and the buy-draw
		// snapshot reflects the scene index at construction.
		initCapture();

		_openingStartTime = System.nanoTime();
	}

	public void initCapture() {
		mViewBackPrimitive.setStatus(_sceneCanvas);
		
		_canBuyedDrawFromBeforeAnimation = canBuyedDrawFromNow();	
	}
	
	/**
	 * Picks the header type for the scene about to be shown and, when the type changes or
	 * isCreateMoreList is true, swaps the header: it reuses the stacked canvas's header on a pop,
	 * and otherwise builds a new one. The previous fade rate and type are passed to start() so the
	 * new header can continue from them.
	 */
	private void setSceneHeaderView(final boolean isCreateMoreList) {
		// 100 is outside the 0 to 5 range of calculateSceneHeaderType, so with no current header
		// needsResetHeader is true and a header is created; _sceneHeader is therefore non-null at
		// the start() call below.
		int oldType = 100;
		float oldHeight = 0.0f;
		if (_sceneHeader != null) {
			oldType = _sceneHeader.getType();
			oldHeight = _sceneHeader.getFadeRate();
		}
		final CySceneIndexState indexValue = _appViewInteractor._sceneIndexState;
		int currentSceneIndex;
		boolean isBookshelf;
		if (_appViewInteractor.getPartsForApp().isCustomListManagerType()) {
			// During a pending pop the header must match the canvas that will become current,
			// which is the stacked one; a missing or more-list stacked canvas falls back to index
			// 4 as bookshelf.
			if (_sceneCanvas != null && _moreListCreateState == STATE_NODE_REMOVE) {
				final CySceneCanvas stackedCanvas = _sceneCanvas.getStackedCanvas();
				if (stackedCanvas == null || stackedCanvas.isMoreList()) {
					currentSceneIndex = 4;
					isBookshelf = true;
				} else {
					currentSceneIndex = indexValue.getCurrentSceneIndex();
					isBookshelf = indexValue.isMyBookshelf();
				}
			} else {
				currentSceneIndex = 4;
				isBookshelf = true;
			}
		} else {
			currentSceneIndex = indexValue.getCurrentSceneIndex();
			isBookshelf = indexValue.isMyBookshelf();
		}
		final int type = calculateSceneHeaderType(isBookshelf, currentSceneIndex);
		
		final boolean needsResetHeader = isCreateMoreList || oldType != type;
		if (needsResetHeader) {
			// On a push the old header is only deactivated and detached from _headerNode, not
			// queued for release or removed from the list mode node.
			removeSceneHeaderFromChild(_moreListCreateState == STATE_NODE_ADD);
			if (_moreListCreateState == STATE_NODE_REMOVE && _sceneCanvas != null) {
				final CySceneCanvas stackedCanvas = _sceneCanvas.getStackedCanvas();
				if (stackedCanvas != null) {
					_sceneHeader = stackedCanvas.getSceneHeader();
					if (_sceneHeader != null && !stackedCanvas.isMoreList()) {
						// A header reused from a stacked more list is not inserted into
						// _headerNode.
						_headerNode.insertChild(_sceneHeader, 0);
					}
				}
			}
			
			if (_sceneHeader == null) {
				final CyScenePartsBuilder partsBuilder = new CyScenePartsBuilder();
				_sceneHeader = partsBuilder.createSceneHeader(mContext, _appViewController, _appViewInteractor, _listSceneMetadataHolder, type);
				// Types 4 and 5 are only chosen while a push is pending; those headers go to the
				// new list canvas and are not put in _headerNode.
				if (type != 4 && type != 5) {
					_headerNode.insertChild(_sceneHeader, 0);
				}
			}
		}
		_sceneHeader.start(oldHeight, needsResetHeader, oldType);
	}
	
	/**
	 * Checks the index values before the more-list state, so bookshelf index 14 gives 3 even
	 * during a push. Examples: bookshelf false with state ADD gives 5; bookshelf true with state
	 * NONE gives 1.
	 */
	private int calculateSceneHeaderType(final boolean isBookshelf, final int currentSceneIndex) {
		if (isBookshelf && currentSceneIndex == 14) {
			return 3;			
		}
		if (isBookshelf && currentSceneIndex == 9) {
			return 2;
		}
		if (_moreListCreateState == STATE_NODE_ADD) {
			return isBookshelf?4:5;
		} else {
			return isBookshelf?1:0;
		}
	}

	/**
	 * Deactivates the header and detaches it from _headerNode. Unless it is moving to a more list,
	 * it is also queued for deferred release and removed from the current canvas's list mode node.
	 */
	private void removeSceneHeaderFromChild(final boolean isMovedMoreList) {
		if (_sceneHeader == null) {return;}
		_sceneHeader.setIsActive(false);
		if (!isMovedMoreList) {
			mContext.mReleaseBookingQueue.setNode(_sceneHeader);
			
			if (_sceneCanvas != null) {
				final CyOverlaySceneNode listModeNode = _sceneCanvas.getListModeNode();
				if (listModeNode != null) {
					listModeNode.removeChild(_sceneHeader);
				}
			}
		}
		_headerNode.removeChild(_sceneHeader);
		_sceneHeader = null;
	}
	
	/**
	 * Sets all three flags, so onUpdateFrame first runs the two capture frames and only on a later
	 * frame performs the refresh.
	 */
	public void refreshSceneCanvas() {
		_needsRefresh = true;
		_needsBeforeCapture = true;
		_needsCapture = true;
		_appViewController.setNeedsDraw();
	}
	
	@Override
	public void onUpdateFrame() {
		// The archive request waits until no capture, refresh or list change is pending, a canvas
		// exists and the opening animation has ended.
		if (_isStartArchive && _sceneCanvas != null && isSceneRunning() && !_appViewController.isOpening()) {
			_isStartArchive = false;
			_appViewController.event(CyUIConfig.CyEventSetCustomRequestType, (byte) 2);
		}
		
		// While a canvas is opening nothing else advances; checkWhenUpdateEnd drives the
		// transition until setIsOpening(false).
		if (_sceneCanvas != null) {
			if (_appViewController.isOpening()) {
				return;
			}
		}
		
		// Capture comes first and ends the frame, so a refresh or list change is applied only
		// after the screen image exists.
		if (_needsCapture) {
			onUpdateFrameOfCapture();
			return;
		}
		
		// After a refresh, _sceneCanvas is null and _moreListCreateState is NONE, so the
		// list-change block is skipped and the metadata poll below takes over.
		if (_needsRefresh) {
			onUpdateFrameOfRefresh();
		}
		
		if (_moreListCreateState != STATE_NODE_NONE && _sceneCanvas != null) {
			_animationListModeNode = null;
			// Marks the view as opening, so later frames stop at the check above until
			// setOpeningAnimation finishes.
			_appViewController.setIsOpening(true);
			_sceneCanvas.notifyEventToStackedCanvas(CyUIConfig.CyEventMoreListBeforeChange, null);
			_sceneCanvas.event(CyUIConfig.CyEventMoreListBeforeChange, null);
			if (_moreListCreateState == STATE_NODE_ADD) {
				createMoreList(false);
			} else {
				// Pop: the stacked canvas becomes current again, and the popped canvas's list mode
				// node is kept in _animationListModeNode so it can slide out.
				final CySceneCanvas sceneCanvas = _sceneCanvas;
				final CySceneCanvas stackedCanvas = sceneCanvas.getStackedCanvas();
				_appViewInteractor.setCustomListType(stackedCanvas.getCustomListType());
				
				final CyOverlaySceneNode listModeNode = sceneCanvas.getListModeNode();
				_animationListModeNode = listModeNode;
				
				// Must run before setSceneCanvas while the state is still REMOVE, so
				// setSceneHeaderView picks the stacked canvas's header.
				setSceneHeaderView(true);
				
				_canvasPositioning.removeChild(sceneCanvas);
				_sceneNode.removeChild(_canvasPositioning);
				
				// The popped canvas is queued for deferred release rather than released now.
				mContext.mReleaseBookingQueue.setNode(sceneCanvas);
				setSceneCanvas(stackedCanvas);
				_sceneCanvas.refreshScreen();
				
				_canvasPositioning.removeAllChildren();
				_canvasPositioning.addChild(_sceneCanvas);
				
				_appViewInteractor.getPartsForApp().applySearchStatusWhenMoreListChange(_sceneCanvas);
				
				// If the restored canvas is itself a more list, the main header stays inactive and
				// the positioning node is not put back in _sceneNode.
				if (_sceneCanvas.isMoreList()) {
					_headerView.setIsActive(false);
				} else {
					_headerView.setIsActive(true);
					_sceneNode.insertChild(_canvasPositioning, 0);
				}
				
				//ローカルリスト検索モード解除
				if (_appViewInteractor.getPartsForApp().getCustomListType() == 0) {
					_appViewController.endAllEditMode();
				}
				
				// The restored canvas's list mode node takes the positioning node and is moved to
				// the end of this node's child list by the remove and add.
				final CyOverlaySceneNode templistModeNode = _sceneCanvas.getListModeNode();
				if (templistModeNode != null){
					templistModeNode.refreshChild();
					
					templistModeNode.insertChild(_canvasPositioning, 0);
					removeChild(templistModeNode);
					addChild(templistModeNode);
					
					templistModeNode.setIsActive(true);
					
					templistModeNode.refreshScreen();
				}
				// Sent through this.event, so stacked canvases and the superclass also receive it,
				// with the popped canvas as the object.
				event(CyUIConfig.CyEventMoreListClose, sceneCanvas);
				
				_openingStartTime = System.nanoTime();
				
				// Puts the popped list node after the restored one in the child list while it
				// slides out.
				if (_animationListModeNode != null) {
					_animationListModeNode.refreshChild();
					
					removeChild(_animationListModeNode);
					addChild(_animationListModeNode);
				}
			}
			
			_needsRefreshRequestFromNotification = false;
			
			// Saves which change is animating before the request flag is cleared. The capture node
			// is detached, and it is reattached to _sceneNode only for a push.
			_moreListAnimationState = _moreListCreateState;
			
			if (_captureNode != null) {
				captureNodeRemoveSuper();
				if (_moreListAnimationState != STATE_NODE_REMOVE) {
					_sceneNode.addChild(_captureNode);
				}
			}

			_moreListCreateState = STATE_NODE_NONE;
			
			// Resets _openingRate to 0 and applies the first animation frame.
			startOpeningFinally();
		}
		
		// Waits for the first metadata after a refresh: it requests each frame and builds the
		// scene once the holder has finished and the thumbnail date text is enabled.
		if (_metadataHolder != null) {
			_appViewInteractor.requestMetadataWhenBeforeWait();
			if (_metadataHolder.isFinished() && _appViewInteractor.getDateForThumbnailText().isEnable()) {
				startScene();
			}
		}
	}
	
	/**
	 * Pushes a list canvas on top of the current one, which becomes its stacked canvas, and places
	 * it under its list mode node. It does nothing unless a push is pending. With isNeedsAnimation
	 * true, the states are cleared and the fade and slide jump to their end values at once.
	 */
	private void createMoreList(final boolean isNeedsAnimation) {
		if (_moreListCreateState != STATE_NODE_ADD) {return ;}

		// The pending ADD state makes the new header type 4 or 5; it is not put in _headerNode and
		// is passed to the list canvas below.
		setSceneHeaderView(true);
		
		_headerView.setIsActive(false);
		
		_canvasPositioning.removeChild(_sceneCanvas);
		
		_sceneNode.removeChild(_canvasPositioning);
		
		if (_animationListModeNode != null) {
			_animationListModeNode.refreshChild();
		}
		
		final CyOverlaySceneNode listModeNode = _sceneCanvas.getListModeNode();
		if (listModeNode != null) {
			listModeNode.refreshChild();
			removeChild(listModeNode);
			listModeNode.setIsActive(false);
		}
		
		final CySceneCanvas stackedCanvas = _sceneCanvas;
		// The recommendation timeline canvas is used only when the scene being covered is a
		// recommendation scene and the app type is 1.
		if (stackedCanvas.getSceneIndexValue().isRecommend() && _appViewController.getAppType() == 1) {
			setSceneCanvas(new CyRecommendationTimelineCanvas(mContext, _appViewController,_appViewInteractor,_listSceneMetadataHolder,_dialog,_sceneHeader,stackedCanvas));
		}
		else{
			setSceneCanvas(new CyListCanvas(mContext, _appViewController, _appViewInteractor, _listSceneMetadataHolder, _dialog, _sceneHeader, stackedCanvas));	
		}
		
		_animationListModeNode = _sceneCanvas.getListModeNode();
		
		_appViewInteractor.getPartsForApp().applySearchStatusWhenMoreListChange(_sceneCanvas);
		
		_sceneCanvas.notifyEventToStackedCanvas(CyUIConfig.CyEventMoreListCreated, _sceneCanvas);
		
		_canvasPositioning.removeAllChildren();
		
		_canvasPositioning.addChild(_sceneCanvas);
		
		if (_animationListModeNode != null) {
			_animationListModeNode.insertChild(_canvasPositioning, 0);
			addChild(_animationListModeNode);
		}
		
		stackedCanvas.startStacked();
		
		// The holder now belongs to the new canvas.
		_listSceneMetadataHolder = null;
		
		_openingStartTime = System.nanoTime();
		
		// A request that ended while the push was pending is replayed to the new canvas: custom
		// list type 1 gets the sort end event, and type 2 gets the archive end event.
		if (_needsRefreshRequestFromNotification) {
			if (_sceneCanvas.getCustomListType() == 1) {
				_sceneCanvas.event(CyUIConfig.CyEventBuyedSortWhenRequestEnd, null);
			} else if (_sceneCanvas.getCustomListType() == 2) {
				_sceneCanvas.event(CyUIConfig.CyEventFinishArchiveRequest, null);
			}
		}
		
		if (isNeedsAnimation) {
			_moreListCreateState = STATE_NODE_NONE;
			_moreListAnimationState = STATE_NODE_NONE;
			stackedCanvas.fadeAnimation(1.f);
			if (_animationListModeNode != null) {
				_animationListModeNode.slideAnimation(1.f);
				
				if (_captureNode != null) {				
					captureNodeRemoveSuper();
					// _moreListAnimationState was set to NONE just above, so this check passes and
					// the capture node is reattached under the list mode node.
					if (_moreListAnimationState != STATE_NODE_REMOVE) {
						_animationListModeNode.addChild(_captureNode);
					}
				}
			}
		}
	}
	
	/**
	 * Handles one capture frame. While refreshing it cancels the interactor's in-flight metadata
	 * request. Canvases that skip capture clear both flags and request another frame, so the
	 * pending change runs without an image.
	 */
	private void onUpdateFrameOfCapture() {
		if (_needsRefresh) {
			final CyMetadataHolder metaHolder = _appViewInteractor.getMetadataHolder();
			if (metaHolder != null) {
				metaHolder.metaRequestCancel();
			}
		} else if (_sceneCanvas != null && _sceneCanvas.isSkipCapture()) {
			_needsBeforeCapture = false;
			_needsCapture = false;
			_appViewController.setNeedsUpdateFrame();
			return;
		}
		
		_appViewController.closeKeyboradIfNeeds();
		
		// A footer-only update is ended first; the flags stay set, so the capture is retried on
		// the next frame.
		if (_appViewController.isFooterOnlyUpdate()) {
			_appViewController.event(CyUIConfig.CyEventEndWebViewFooterOnly, null);
			_appViewController.cancelIsFooterOnlyDraw();
			_appViewController.setNeedsDraw();
			return;
		}
		
		if (_needsBeforeCapture) {
			captureOnPreviousFrame();
		} else {
			capture();
		}
	}

	//フッタをキャプチャする用にとる
	private void captureOnPreviousFrame() {
		// Returns with _needsBeforeCapture still set until the menu has finished closing, which
		// delays the whole capture.
		if (!_appViewController.isMenuCloseFinish()) {return;}
		
		mViewBackPrimitive.setStatus(_sceneCanvas);
		
		if (_animationListModeNode != null) {
			_animationListModeNode.slideAnimation(1.f);
		}
		
		// Puts everything the capture shows at full opacity. The footer is hidden only when an
		// earlier capture's first primitive has a nonzero width.
		if (_captureNode != null) {
			final CyDrawList drawList = (CyDrawList) _captureNode.get();
			drawList.setAlphaBlendOneForPrimitive((byte)0xFF);
			if (((CyPrimitive) drawList.getList().get(0))._w == 0.0f) {
				_appViewController.fadeAnimationForFooter(1.f);
			} else {
				_appViewController.fadeAnimationForFooter(0.f);
			}
			
			if (_captureWebSet != null) {
				_captureWebSet.fadeAnimation(1.f, false);				
			}
			
			if (_captureDrawList != null) {
				_captureDrawList.setAlphaBlendOneForPrimitive((byte)0xFF);
			}
		} else {
			_appViewController.fadeAnimationForFooter(1.f);
		}
		mViewBackPrimitive.fixAlphaFromRate(0.0f, this);
		// The flag is cleared only after this frame is set up, so capture() runs on the next frame
		// against what was drawn here.
		_appViewController.event(CyUIConfig.CyEventBeforeCapture, null);
		_appViewController.setNeedsDraw();
		_needsBeforeCapture = false;
		
		_appViewController.event(CyUIConfig.CyEventUseState, null);
	}
	
	/**
	 * Grabs the screen into a sprite, builds the new capture node from it, and sets up the footer
	 * and background for an opening rate of 0.
	 */
	private void capture() {
		if (_needsRefresh) {
			_appViewInteractor.cancelListDraw();
		}
		
		_needsBeforeCapture = false;
		_needsCapture = false;
		_openingRate = 0.0f;
		
		//キャプチャ時に先に行動を起こすため、ここで先に設定しておく
		if (_needsRefresh) {
			_moreListCreateState = STATE_NODE_NONE;
		}
		_moreListAnimationState = _moreListCreateState;
		
		if (_sceneCanvas != null) {
			// The web set and draw list are taken only if not already held from an earlier
			// capture.
			if (_captureWebSet == null) {
				_captureWebSet = _sceneCanvas.getWebViewWhenCapture();				
			}
			if (_captureDrawList == null) {
				_captureDrawList = _sceneCanvas.getDrawListWhenCapture();
			}
		}
		
		if(_captureNode!=null){
			final CyDrawList drawList = (CyDrawList) _captureNode.get();
			drawList.setAlphaBlendOneForPrimitive((byte)0xFF);
			if (((CyPrimitive) drawList.getList().get(0))._w == 0.0f) {
				_appViewController.fadeAnimationForFooter(1.f);
			} else {
				_appViewController.fadeAnimationForFooter(0.f);
			}
			
			if (_captureWebSet != null) {
				_captureWebSet.fadeAnimation(1.f, false);				
			}
			
			if (_captureDrawList != null) {
				_captureDrawList.setAlphaBlendOneForPrimitive((byte)0xFF);
			}
		} else {
			_appViewController.fadeAnimationForFooter(1.f);
		}
		
		mViewBackPrimitive.fixAlphaFromRate(0.0f, this);
		
		final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		
		final CyDrawList list = new CyDrawList();
		final float captureWidth = (int)deviceInfo._screenWidth;
		final float captureHeight = (int)deviceInfo._screenHeight;
		final CySprite sprite = _appViewController.captureView((int)captureWidth,(int)captureHeight);
		
		if (sprite != null) {
			list.add(sprite);
		}
		
		// Splits the capture around the canvas's draw list. The first sprite starts at primitive
		// 0's y and runs to the bottom. The second covers the top down to primitive 1's bottom
		// edge, mapped to the same span of the texture. Example: screen height 1920 with primitive
		// 1 at y 0 and height 200 gives sprite2 height 200, UVY2 1720 and UVY 1920.
		if (sprite != null && _captureDrawList != null) {
			sprite.setY(((CyPrimitive) _captureDrawList.getList().get(0))._y);
			sprite.setHeight(captureHeight - sprite._y);
			
			sprite.setUVY2(0.f);
			sprite.setUVY(sprite._h);
			
			final CySprite sprite2 = new CySprite(sprite.getTexture());
			sprite2.setHeight(((CyPrimitive) _captureDrawList.getList().get(1))._y + ((CyPrimitive) _captureDrawList.getList().get(1))._h);
			
			sprite2.setUVY2(deviceInfo._screenHeight - sprite2._h);
			sprite2.setUVY(deviceInfo._screenHeight);
			
			list.add(sprite2);
		}
		
		if (_captureDrawList != null) {
			_captureDrawList.setAlphaBlendOneForPrimitive((byte)0xFF);
		}
		
		_appViewController.setNeedsDraw();
		
		// If the capture failed, the flags are already cleared and no capture node is made, so the
		// transition runs without an image.
		if (sprite == null) {return;}
		
		// The old capture's texture is released before it is replaced; sprite2 uses the same
		// texture object as sprite.
		releaseCaptureNode();
		
		// A zero-width capture leaves the footer visible. Otherwise the footer is hidden, except
		// when the transition starts from a more list: a push from one, a pop onto one, or a
		// refresh while one is shown.
		if (sprite._w == 0.f) {
			_appViewController.fadeAnimationForFooter(1.f);
		} else {
			_appViewController.fadeAnimationForFooter(0.f);
			if (_sceneCanvas != null) {
				if (_moreListAnimationState == STATE_NODE_ADD) {
					if (_sceneCanvas.isMoreList()) {
						_appViewController.fadeAnimationForFooter(1.f);
					}
				} else if (_moreListAnimationState == STATE_NODE_REMOVE) {
					final CySceneCanvas stackedCanvas = _sceneCanvas.getStackedCanvas();
					if (stackedCanvas != null && stackedCanvas.isMoreList()) {
						_appViewController.fadeAnimationForFooter(1.f);
					}
				}
				
				if (_needsRefresh) {
					if (_sceneCanvas.isMoreList()) {
						_appViewController.fadeAnimationForFooter(1.f);
					}
				}
			}
		}
		
		mViewBackPrimitive.fixAlphaFromRate(0.f, this);
		
		_captureNode = new CyDrawNode(list);
		// On a pop the capture goes under the current canvas's list mode node, so it slides with
		// that node; otherwise it sits in _sceneNode.
		if (_moreListAnimationState == STATE_NODE_REMOVE) {
			_animationListModeNode = _sceneCanvas.getListModeNode();
			if (_animationListModeNode != null) {
				_animationListModeNode.addChild(_captureNode);
			}
		} else {
			_sceneNode.addChild(_captureNode);
		}
		
		removeChildIfBlank();
	}
	
	/**
	 * Releases the capture texture through its first primitive and detaches the node from both
	 * possible parents.
	 */
	private void releaseCaptureNode() {
		if (_captureNode != null) {
			final CyPrimitive primitive = (CyPrimitive) ((CyDrawList) _captureNode.get()).getList().get(0);
			mContext.mTextureLoader.releaseTexture(primitive.getTexture());
			
			captureNodeRemoveSuper();
			_captureNode = null;
		}
	}
	
	/**
	 * Removes the capture node from both possible parents without releasing its texture.
	 */
	private void captureNodeRemoveSuper() {
		if (_captureNode != null) {
			if (_animationListModeNode != null) {
				_animationListModeNode.removeChild(_captureNode);
			}
			_sceneNode.removeChild(_captureNode);
		}
	}
	
	/**
	 * Rebuild from scratch. It clears all transition state, releases every canvas in the stacked
	 * chain with its list mode node, requests fresh first metadata, and rebuilds the header; the
	 * scene itself is built later by startScene.
	 */
	private void onUpdateFrameOfRefresh() {
		_needsRefreshRequestFromNotification = false;
		
		_needsRefresh = false;
		
		_moreListCreateState = STATE_NODE_NONE;
		_moreListAnimationState = STATE_NODE_NONE;
		
		if (_animationListModeNode != null) {
			_animationListModeNode.release();
			removeChild(_animationListModeNode);
			_animationListModeNode = null;
		}
		
		_appViewController.setIsOpening(true);
		_appViewController.refreshWhenSceneChange();
		_appViewInteractor.refreshWhenSceneChange();
		
		_headerView.setIsActive(true);
		
		_listSceneMetadataHolder = null;
		
		if (_metadataHolder != null) {
			_metadataHolder.metaRequestCancel();
			_metadataHolder = null;
		}
		mIsRequestMetadataWhenMainCreate = false;
		
		_canvasPositioning.removeAllChildren();
		
		// After the loop this holds the header of the deepest non-more-list canvas, since each
		// such canvas overwrites it; more-list headers are released in the loop.
		CySceneHeaderView stackedSceneHeader = null;
		CySceneCanvas sceneCanvas = _sceneCanvas;
		boolean isMoreListExisted = false;
		
		while (sceneCanvas != null) {
			final CyOverlaySceneNode listModeNode = sceneCanvas.getListModeNode();
			if (listModeNode != null) {
				removeChild(listModeNode);
				listModeNode.refreshChild();				
				listModeNode.release();
			}
			
			if (sceneCanvas.isMoreList()) {
				final CySceneHeaderView sceneHeader = sceneCanvas.getSceneHeader();
				if (sceneHeader != null) {sceneHeader.release();}
				isMoreListExisted = true;
			} else {
				stackedSceneHeader = sceneCanvas.getSceneHeader();
			}
			
			sceneCanvas.release();
			sceneCanvas = sceneCanvas.getStackedCanvas();
		}
		
		if (_sceneCanvas != null) {
			_sceneNode.removeChild(_canvasPositioning);
			setSceneCanvas(null);
		}
		
		// Ends any header or sub-header hide animation, so the rebuilt scene starts with both
		// headers shown.
		final CyViewAnimation animation = _appViewController.getViewAnimation();
		animation.setShouldHeaderHideIfNeeds(false);
		animation.finishHeaderAnimation();
		animation.setShouldSubHeaderHideIfNeeds(false);
		animation.finishSubHeaderAnimation();
		
		if (_metadataHolder == null) {
			_metadataHolder = _appViewInteractor.getPartsForApp().createFirstMetadataHolder(); 
			// The callback only requests a draw; onUpdateFrame polls isFinished to start the
			// scene.
			_appViewInteractor.requestMetadata(_metadataHolder, new CyMetadataDelegate.CyLoadMetadataCallback() {
				@Override
				public void onFinished(final CyMetadataHolder holder) {
					_appViewController.setNeedsDraw();
				}
			});
		}
		
		_dialog.restart();
		
		// _sceneCanvas is null now, so with a custom list manager the header uses index 4 as
		// bookshelf; isMoreListExisted forces a new header even if the type is unchanged.
		setSceneHeaderView(isMoreListExisted);
		
		// The kept header is released unless it is the current header and no more list existed;
		// skipping the release in that case avoids freeing the header still in use.
		if (stackedSceneHeader != null && !stackedSceneHeader.isRelease()) {
			if (_sceneHeader == null || isMoreListExisted) {
				stackedSceneHeader.release();
			} else if (!_sceneHeader.equals(stackedSceneHeader)) {
				stackedSceneHeader.release();
			}
		}
		
		// Releases everything queued earlier, such as popped canvases and headers, then refreshes
		// the texture cache.
		mContext.mReleaseBookingQueue.releaseAll(mContext.mTextureLoader, _appViewInteractor);
		mContext.mTextureLoader.refreshCache();
		removeChildIfBlank();
	}
	
	/**
	 * Builds the canvas from the finished metadata holder and inserts it first in _sceneNode.
	 * Clearing _metadataHolder stops the polling in onUpdateFrame.
	 */
	private void startScene() {
        /*[ _sceneCanvasが生成される場所 ]*/
		_appViewController.event(CyUIConfig.CyEventSceneStart, null);
		
		_appViewInteractor.setWhenSceneStart();
		
		final CyScenePartsBuilder partsBuilder = new CyScenePartsBuilder();
		setSceneCanvas(partsBuilder.createSceneCanvas(mContext, _appViewController, _appViewInteractor, _metadataHolder, _dialog, _sceneHeader));
		
		if (_sceneHeader != null) {_sceneHeader.fadeAnimation();}
		
		_canvasPositioning.removeAllChildren();
		_canvasPositioning.addChild(_sceneCanvas);
		_sceneNode.insertChild(_canvasPositioning, 0);
				
		_dialog.stop();
		_metadataHolder = null;
		
		if (mIsRequestMetadataWhenMainCreate) {
			mIsRequestMetadataWhenMainCreate = false;
			_sceneCanvas.requestMetadata();
		}
		
		// createMoreList acts only if startListDrawWithSceneCreate set the ADD state beforehand;
		// in that case the list is pushed with no transition.
		if (_sceneCanvas.createFirstMoreListIfNeeds()) {
			createMoreList(true);
		}
		
		startOpeningFinally();
	}
	
	public void updateFrameWhenListTypeMenu() {
		if (_sceneCanvas != null) {_sceneCanvas.updateFrame();}
		if (_sceneHeader != null) {_sceneHeader.updateFrame();}
	}
	
	/**
	 * Advances the opening transition once per update end. Example: with no list change the rate
	 * rises 0.05 per call, so it reaches 1 after about 20 calls; list changes use 0.1, about 10
	 * calls.
	 */
	public void checkWhenUpdateEnd() {
		if (_sceneCanvas != null) {
			_sceneCanvas.checkWhenUpdateEnd();
			
			if (_appViewController.isOpening()) {
				// While the dialog is shown and fewer than 1.5 seconds have passed since
				// _openingStartTime, the canvas is kept invisible and updates continue without
				// advancing the rate.
				if (_dialog.isShown() && _appViewController.convertFromSecondToAbsolute(1.5) >= System.nanoTime() - _openingStartTime) {
					if(_sceneCanvas!=null) {_sceneCanvas.fadeAnimation(0.0f);}
					_appViewController.setNeedsUpdateFrame();
				} else {
					//リスト切り替え時はアニメーションを短くする
					if (_moreListAnimationState == STATE_NODE_NONE) {
						_openingRate += 0.05f;
					} else {
						_openingRate += 0.1f;
					}
					setOpeningAnimation();
				}
			}
		}
	}
	
	/**
	 * Applies _openingRate to the canvas, header, capture, web set, footer and background. At rate
	 * 1 it first ends the opening: it releases the capture and drops transition state. That leaves
	 * _animationListModeNode null, so the same call then takes the plain fade branch at rate 1.
	 */
	private void setOpeningAnimation() {
		if (_openingRate >= 1.f) {
			_openingRate = 1.f;
			
			mViewBackPrimitive.finishFirstAnimation();
			
			_canBuyedDrawFromBeforeAnimation = canBuyedDrawFromNow();
			_appViewController.setIsOpening(false);
			
			if (_captureNode != null) {
				final CyPrimitive primitive = (CyPrimitive) ((CyDrawList) _captureNode.get()).getList().get(0);
				mContext.mTextureLoader.releaseTexture(primitive.getTexture());
				if (_animationListModeNode != null) {
					_animationListModeNode.removeChild(_captureNode);
				}
				_sceneNode.removeChild(_captureNode);
				_captureNode = null;
			}
			
			// After a push, the captured web set is hidden and handed to the new stacked canvas
			// through CyEventSetWeb; with no stacked canvas, or for any other transition, it is
			// released.
			if (_moreListAnimationState == STATE_NODE_ADD) {
				if (_captureWebSet != null) {
                    CySceneCanvas webSetStackCanvas = null;
					if (_sceneCanvas != null) {
                        webSetStackCanvas = _sceneCanvas.getStackedCanvas();
					}
					
					if (webSetStackCanvas != null) {
						_captureWebSet.fadeAnimation(0.0f, false);
						_captureWebSet.setHidden(true);
						
						webSetStackCanvas.onEvent(CyUIConfig.CyEventSetWeb, _captureWebSet);
					} else {
						_captureWebSet.release();
					}
					_captureWebSet = null;
				}
			} else {
				if (_captureWebSet != null) {
					_captureWebSet.release();
					_captureWebSet = null;
				}
			}
			
			if (_captureDrawList != null) {
				_captureDrawList.release();
				_captureDrawList = null;
			}
			
			if (_animationListModeNode != null) {
				if (_moreListAnimationState == STATE_NODE_REMOVE) {
					_animationListModeNode.slideAnimation(0.f);
				} else {
					_animationListModeNode.slideAnimation(1.f);
				}
			}
			
			// A popped list node is removed and released; a pushed one stays as the list canvas's
			// node and is only cleared from this field.
			if (_animationListModeNode != null) {
				
				if (_moreListAnimationState == STATE_NODE_REMOVE) {
					removeChild(_animationListModeNode);
					_animationListModeNode.refreshChild();
					_animationListModeNode.release();
				}
				
				_animationListModeNode = null;
			}
			
			_appViewController.fadeAnimationForFooter(1.f);
			
			_moreListAnimationState = STATE_NODE_NONE;
			event(CyUIConfig.CyEventOpeningEnd, null);
		}
		
		// List transition: the canvas and header stay fully visible while the list node slides, in
		// by the rate on a push and out by 1 - rate on a pop.
		if (_animationListModeNode != null && _moreListAnimationState != STATE_NODE_NONE) {
			if (_sceneCanvas != null){_sceneCanvas.fadeAnimation(1.f);}
			if (_sceneHeader != null){_sceneHeader.fadeAnimation(1.f);}
			
			if (_captureWebSet != null) {
				_captureWebSet.fadeAnimation(1.f - _openingRate, false);
			}
			if (_moreListAnimationState == STATE_NODE_ADD) {
				_animationListModeNode.slideAnimation(_openingRate);
			} else if (_moreListAnimationState == STATE_NODE_REMOVE) {
				_animationListModeNode.slideAnimation(1.f - _openingRate);
			} else {
				_animationListModeNode.slideAnimation(0.f);
			}
			_appViewController.fadeAnimationForFooter(1.f);
		} else {
			if (_sceneCanvas != null){_sceneCanvas.fadeAnimation(_openingRate);}
			if (_captureWebSet != null) {
				_captureWebSet.fadeAnimation(1.f - _openingRate, false);
			}
			
			if (_captureNode != null) {
				final CyDrawList drawList = (CyDrawList) _captureNode.get();
				// The capture fades out as the scene fades in. Example: rate 0.4 gives alpha 255 -
				// 102 = 153.
				drawList.setAlphaBlendOneForPrimitive((byte)(0xFF - (int)(_openingRate * 255)));
				if (((CyPrimitive) drawList.getList().get(0))._w == 0.0f) {
					_appViewController.fadeAnimationForFooter(1.f);
				} else {
					_appViewController.fadeAnimationForFooter(_openingRate);
				}
			} else {
				_appViewController.fadeAnimationForFooter(1.f);
			}
			
			if (_sceneHeader != null){_sceneHeader.fadeAnimation(_openingRate);}
		}
		
		mViewBackPrimitive.fixAlphaFromRate(_openingRate, this);
		
		_appViewController.setNeedsDraw();
	}
	
	/**
	 * Restarts the transition from rate 0 and applies its first frame right away.
	 */
	private void startOpeningFinally() {
		_openingStartTime = System.nanoTime();
		
		_openingRate = 0.0f;
		
		removeChildIfBlank();
		
		setOpeningAnimation();
		
		_appViewController.setNeedsDraw();
	}

    /**
     * 購入済み、アーカイブリストの更新
     * @param notification
     */
	private void updateComp(final CyNotification notification) {
		// Pushes the update to the canvas chain unless a refresh is pending. It lets the parts
		// layer refresh its data when there is no canvas or a refresh is pending. For
		// archive-management notices it may schedule a jump back to the archive scene.
		CySceneIndexState sceneIndex = _appViewInteractor._sceneIndexState;
		
		if (!_needsRefresh) {
			if (_sceneCanvas != null) {
				_sceneCanvas.updateCompRecursively(notification);
			}
		}
		
		//更新対象である情報の更新を行う
		if (_sceneCanvas == null || _needsRefresh) {
			_appViewInteractor.getPartsForApp().refreshSceneIfNeedsWhenReceivedUpdateComp(notification);
		}
		
		//アーカイブシーンに自動で戻る
		if (notification.isArchiveManagement()) {
			boolean shouldContinue = true;
			if (_sceneCanvas != null) {
				//アーカイブリスト表示中は勝手に飛ばさない
				if (_sceneCanvas.getCustomListType() == 2) {
					shouldContinue = false;
				}
			}
			
			// _isStartArchive is handled in onUpdateFrame; if only the main menu is still open, a
			// close action is sent first.
			if (sceneIndex.needsBuyedScene() && shouldContinue) {
				_isStartArchive = true;
				if (!_appViewController.isMenuCloseFinish() && _appViewController.isContentMenuCloseFinish()) {
					_appViewController.event(CyUIConfig.CyEventMenuCloseAction, null);
				}
			}
		}
	}
	
	public void requestReservedAccount() {
		_headerView.requestReservedAccount();
	}
	
	@Override
	public void touch(final CyTouch aTouch, final CyCanvasViewPort viewPort) {
		// Touches are dropped until both the main menu and the content menu have finished closing.
		if (!_appViewController.isMenuCloseFinish() || !_appViewController.isContentMenuCloseFinish()) {return;} 
		super.touch(aTouch, viewPort);
	}

	@Override
	public void draw(final CyGraphicSystem graphic, final CyCanvasViewPort viewPort) {
		// When only the footer is drawn, this whole subtree is skipped.
		if (_appViewController.isFooterOnlyDraw()) {return;}
		
		graphic.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		
		// Drawn before the children, so the capture draw list is behind the scene content.
		if (_captureDrawList != null) {
			_captureDrawList.draw(graphic);
		}
		
		if (_sceneCanvas != null) {
			if (_appViewController.isOpening()) {
				final CySceneCanvas stackedCanvas = _sceneCanvas.getStackedCanvas();
				// A stacked canvas that skips capture has no image behind the transition, so it is
				// drawn live. Its draw changes the viewport, so the offsets and scissor are saved
				// and restored before the children draw.
				if (stackedCanvas != null && stackedCanvas.isSkipCapture()) {
					final float viewPortX = viewPort._x;
					final float viewPortY = viewPort._y;
					final int viewPortScissorX = viewPort._scissorX;
					final int viewPortScissorY = viewPort._scissorY;
					final int viewPortScissorW = viewPort._scissorW;
					final int viewPortScissorH = viewPort._scissorH;
					
					stackedCanvas.draw(graphic, viewPort);
					
					viewPort._x = viewPortX;
					viewPort._y = viewPortY;
					viewPort._scissorX = viewPortScissorX;
					viewPort._scissorY = viewPortScissorY;
					viewPort._scissorW = viewPortScissorW;
					viewPort._scissorH = viewPortScissorH;
					
					graphic.setViewPort(viewPort);
				}
			}
		}
		
		super.draw(graphic, viewPort);
	}
	
	@Override
	public void onRefreshScreen() {
		// After a screen refresh the old capture is dropped, and a running list slide snaps to its
		// end state: fully in for a push, out otherwise.
		releaseCaptureNode();
		
		if (_animationListModeNode != null) {
			if (_moreListAnimationState == STATE_NODE_ADD) {
				_animationListModeNode.slideAnimation(1.f);
			} else {
				_animationListModeNode.slideAnimation(0.f);
			}
		}
		
		if (_sceneHeader != null) {
			_sceneHeader.fadeAnimation();
			
			// With no canvas yet, the header resizes itself; for app type 1 its height comes from
			// the layout status first.
			if (_sceneCanvas == null) {
				final int appType = _appViewInteractor.getAppType();
				if (appType == 1) {
					_sceneHeader.setHeight(mContext.mLayoutStatus.getHeaderHeight());
				}
				_sceneHeader.refreshScreenFromOther();
			}
		}

		_appViewController.fadeAnimationForFooter(1.f);
		
		mViewBackPrimitive.fixAlphaFromRate(_openingRate, this);
		
		// A capture still pending must redo its preparatory frame on the refreshed screen.
		if (_needsCapture) {
			_needsBeforeCapture = true;
		}
	}

	@Override
	public void event(final int notification, final Object anObject) {
		// End of text editing is handled only here and returns early, so it is not forwarded to
		// stacked canvases or the superclass.
		if (notification == CyUIConfig.CyEventEndTextEdit) {
			if (isSceneRunning() && _sceneCanvas != null) {
				if (_sceneHeader != null) {
					_sceneHeader.event(CyUIConfig.CyEventEndTextEdit, anObject);
				}
				
				_sceneCanvas.event(CyUIConfig.CyEventChangeSearchStatus, anObject);
				
				_appViewInteractor.getPartsForApp().applySearchStatusWhenTextEditFinish(_sceneCanvas);
			}
			return;
		}
		
		if (_sceneCanvas != null) {
			// Every other event goes to the stacked canvases before the cases below and the
			// superclass.
			_sceneCanvas.notifyEventToStackedCanvas(notification, anObject);
		}
		
		switch (notification) {
		case CyUIConfig.CyEventFunctionRequest:
			_appViewInteractor.recreateFunctionStateCancellationToken((Byte)anObject);
			break;
		case CyUIConfig.CyEventBuyedSortWhenRequestEnd:
			// Marks that a refresh was requested when a list change or custom request type 1 is in
			// progress on scene index 4 and the custom list type is not 2.
			if ((_moreListCreateState != STATE_NODE_NONE ||
					_appViewInteractor.getPartsForApp().getCustomRequestType() == 1) &&
					_appViewInteractor.getCurrentSceneIndex() == 4 &&
					_appViewInteractor.getPartsForApp().getCustomListType() != 2) {
				_needsRefreshRequestFromNotification = true;
			}
			_appViewInteractor.requestDownloadListIfNeeds();
			// Sent through this.event, so the ID event is also forwarded to stacked canvases and
			// the superclass.
			event(CyUIConfig.CyEventBuyedSortIDWhenRequestEnd, null);
			break;
		case CyUIConfig.CyEventBuyedSortIDWhenRequestEnd:
			if (_appViewInteractor.getPartsForApp().getCustomRequestType() == 1 ||
					_appViewInteractor.getPartsForApp().getCustomRequestType() == 2) {
				_needsRefreshRequestFromNotification = true;
			} else if (_moreListCreateState != STATE_NODE_NONE &&
					_appViewInteractor.getPartsForApp().isCustomListManagerType()) {
				_needsRefreshRequestFromNotification = true;
			}
			break;
		case CyUIConfig.CyEventHomeFavoriteMagazineUpdate:
			mIsRequestMetadataWhenMainCreate = true;
			break;
		case CyUIConfig.CyEventFinishArchiveRequest:
			if (_appViewInteractor.getPartsForApp().getCustomRequestType() == 2) {
				_needsRefreshRequestFromNotification = true;
			} else if (_moreListCreateState != STATE_NODE_NONE &&
					_appViewInteractor.getPartsForApp().getCustomListType() == 2) {
				_needsRefreshRequestFromNotification = true;
			}
			break;
		case CyUIConfig.CyEventSetWebKeyWord:
			if (_sceneCanvas != null && _sceneCanvas.isMoreList() && _sceneCanvas.getSceneIndexValue().isSearch()) {
				_appViewInteractor.cancelListDraw();
			}
			break;
		case CyUIConfig.CyEventFinishPersonalizeSetting:
		case CyUIConfig.CyEventFinishPersonalizeReset:
			// A personalization change rebuilds the scene only while the first metadata pending is
			// for a recommendation scene.
			if (_metadataHolder != null && _metadataHolder.getSceneIndexValue().isRecommend()) {
				refreshSceneCanvas();
			}
			break;
		default:
			break;
		}
		
		if (notification == CyUIConfig.CyEventUpdateComp) {
			updateComp((CyNotification)anObject);
		}
		
		super.event(notification, anObject);
	}
	
	@Override
	public void refreshScreen() {
		// After the superclass refresh, the captured web set and draw list are released. If the
		// view is opening with no metadata pending, the canvas fade is reapplied at the current
		// rate.
		super.refreshScreen();

		if (_captureWebSet != null) {
			_captureWebSet.release();
			_captureWebSet = null;
		}
		
		if (_captureDrawList != null) {
			_captureDrawList.release();
			_captureDrawList = null;
		}
		
		if (_metadataHolder == null && _appViewController.isOpening()) {
			_sceneCanvas.fadeAnimation(_openingRate);
		}
	}
	
	/**
	 * A non-null canvas must have a scene header, since the header is told about its new canvas
	 * here.
	 */
	public void setSceneCanvas(final CySceneCanvas sceneCanvas) {
		_sceneCanvas = sceneCanvas;
		if (_sceneCanvas != null) {
			_sceneCanvas.getSceneHeader().event(CyUIConfig.CyEventSetSceneForSceneHeader, sceneCanvas);
		}
	}
	
	/**
	 * While the dialog is shown, footer and button touches are turned off. During a capture, or
	 * with no canvas, only buttons are turned off. Otherwise the canvas decides.
	 */
	public void setTouchCancelIfNeeds() {
		if (_dialog.isShown()) {
			_appViewController.setCanFooterTouch(false);
			_appViewController.setCanButtonTouch(false);
		} else {
			if (_captureNode != null || _sceneCanvas == null) {
				_appViewController.setCanButtonTouch(false);
			} else {
				_sceneCanvas.setTouchCancelIfNeeds();
			}
		}
	}
	
	/**
	 * True only when no capture, refresh or list change is waiting; a transition may still be
	 * animating.
	 */
	public boolean isSceneRunning() {
		return (!_needsCapture && !_needsRefresh && _moreListCreateState == STATE_NODE_NONE);
	}
	
	/**
	 * Requests a push of a list canvas with the given metadata, or a pop of the current more list.
	 * It is ignored while another change is pending, and a pop is ignored unless the current
	 * canvas is a more list. Either request starts the two capture frames.
	 */
	public void setIsListDraw(final boolean isListDrawMode, final CyMetadataHolder listMetaData) {
		if (_moreListCreateState != STATE_NODE_NONE) {return;}
		
		//自分のステートを変更
		if (isListDrawMode) {
			_listSceneMetadataHolder = listMetaData;
			_moreListCreateState = STATE_NODE_ADD;
		} else {
			if (_sceneCanvas == null) {return;}
			if (!_sceneCanvas.isMoreList()) {return;}
			
			_moreListCreateState = STATE_NODE_REMOVE;
		}
		_needsBeforeCapture = true;
		_needsCapture = true;
		_appViewController.setNeedsDraw();
	}
	
	/**
	 * Marks a push without starting a capture, so startScene can add the list right after building
	 * the scene, or onUpdateFrame can if a canvas already exists.
	 */
	public void startListDrawWithSceneCreate(final CyMetadataHolder listMetaData) {
		_listSceneMetadataHolder = listMetaData;
		_moreListCreateState = STATE_NODE_ADD;
	}
	
	/**
	 * A positive height moves only the canvas down; a zero or negative one moves the whole view.
	 * Example: 120 gives view 0 and canvas 120; -80 gives view -80 and canvas 0.
	 */
	public void setTutorialPosition(final float height) {
		if (height > 0) {
			setNodeY(0.0f);
			_canvasPositioning.setNodeY(height);
		} else {
			setNodeY(height);
			_canvasPositioning.setNodeY(0.0f);
		}
	}
	
	public boolean isBackPressedWithToast(final boolean shouldNotify) {
		//オープニング中は行動できない
		if (_appViewController.isOpening()) {
			if (_sceneCanvas == null) {
				return true;
			}
			
			if (_sceneCanvas.isMoreList() || _moreListAnimationState != STATE_NODE_NONE) {
				return false;
			}
			
			return true;
		}
		
		if (_appViewController.isEditMode()) {
			_appViewController.setIsEditMode(false);
			// Returns false only when turning off edit mode succeeded.
			if (!_appViewController.isEditMode()) {
				return false;
			}
		}
		
		if (_sceneCanvas != null && !_needsRefresh) {
			if (_sceneCanvas.isMoreList()) {
				// On a more list, back cancels the list draw (and any tutorial) only when no list
				// change is pending or animating; it returns false either way.
				if (_moreListCreateState == STATE_NODE_NONE && _moreListAnimationState == STATE_NODE_NONE) {
					_appViewInteractor.cancelListDraw();
					if (_appViewController.isTutorial()) {
						CyActiveTutorialFacade.getInstance().cancelTutorial();
					}
				}
				return false;
			} else {
				if (!_sceneCanvas.isBackPressedWithToast(shouldNotify)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * ドローの可否判定
	 * @return Boolean
	 */
	public boolean isBuyDraw() {
		// result survives only with no list change and no more list showing. The pre-opening
		// snapshot must also allow drawing. A pending capture still allows it unless a more list
		// is showing.
		boolean result = canBuyedDrawFromNow();
		if ((_moreListCreateState != STATE_NODE_NONE || _moreListAnimationState != STATE_NODE_NONE)) {
			result = false;
		}
		if (_sceneCanvas != null && _sceneCanvas.isMoreList()) {
			result = false;
		}
		
		//オープニング前の時点で可否の判定を行う
		if (!_canBuyedDrawFromBeforeAnimation) {return false;}
		
		if (result) {return true;}
		
		if (_needsCapture) {
			return (_sceneCanvas == null || !_sceneCanvas.isMoreList());
		}
		
		return false;
	}
	
	private boolean canBuyedDrawFromNow() {
        boolean result = false;

        CySceneIndexState sceneIndexState = _appViewInteractor._sceneIndexState;
        int sceneIndex = sceneIndexState.getCurrentSceneIndex();

        // アプリ種別ごとに5シーンずつ割り当てられている
        int sceneIndexBase = sceneIndexState.getAppType() * 5;

        if ((sceneIndex == sceneIndexBase) ||
                (sceneIndex == sceneIndexBase + 1) ||
                (sceneIndex == sceneIndexBase + 2)){
            // 先頭3シーンの場合のみ true
            result = true;
        }

        return result;
	}
	
	public CySceneCanvas getSceneCanvas() {
		return _sceneCanvas;
	}
	
	/**
	 * True when there is neither a canvas nor a captured web set.
	 */
	public boolean isBlankFade() {
		return (_sceneCanvas == null && _captureWebSet == null);
	}
	
	public boolean isRunningSceneWithOpeningFinish() {
		// Like isSceneRunning but ignores the capture flag, and also requires the opening
		// animation to be over.
		return (!_needsRefresh && _moreListCreateState == STATE_NODE_NONE && !_appViewController.isOpening());
	}
	
	@Override
	public void onFinal() {
		// Releases the capture, every canvas in the stacked chain with its list node and any
		// header not yet released, the pending metadata request and the dialog.
		releaseCaptureNode();
		
		if (_captureWebSet != null) {
			_captureWebSet.release();
			_captureWebSet = null;
		}
		
		if (_captureDrawList != null) {
			_captureDrawList.release();
			_captureDrawList = null;
		}
		
		CySceneCanvas sceneCanvas = _sceneCanvas;
		
		while (sceneCanvas != null) {
			final CyOverlaySceneNode listModeNode = sceneCanvas.getListModeNode();
			if (listModeNode != null) {
				listModeNode.refreshChild();
				listModeNode.release();
			}
			
			final CySceneHeaderView sceneHeader = sceneCanvas.getSceneHeader();
			if (sceneHeader != null && !sceneHeader.isRelease()) {sceneHeader.release();}
			
			sceneCanvas.release();
			sceneCanvas = sceneCanvas.getStackedCanvas();
		}
		
		if (_metadataHolder != null) {
			_metadataHolder.metaRequestCancel();
			_metadataHolder = null;
		}
		
		if (_dialog != null) {
			_dialog.release();
			_dialog = null;
		}
		mViewBackPrimitive = null;
	}
}
