/*
 * Turns raw touch events on a vertical column of book rows into either a horizontal drag or flick
 * of one row or a vertical scroll of the whole column, and tracks double taps, list-button presses
 * and presses on a reset area below the rows. touch() runs once per event: it sends down-like
 * events to onTouchDown and the rest to onTouchExceptDown, which sets _mode, then records drag
 * history and picks the target row. update() runs once per frame: it ages the drag histories,
 * hands the row its drag or flick, advances the scroll and calls setPosition to lay the rows out.
 * setPanelList must be called before setLimitY, touch or setPosition, because they read _panelList
 * without a null check.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListColumnScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.CyMyBookRowCanvas;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.Cy1DPositionHistory;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.mybookcolumn.CyMyBookColumnTouchStatus;

import java.util.ArrayList;
import java.util.List;

public class CyMyBookColumnTouch
extends CyMyBookColumnStatus
{
/**
 * Sample count of each drag history; the code reads back samples up to index 3.
 */
private static final int CYDRUMCOL_DRAG_X_NUM = 11;
private static final int CYDRUMCOL_DRAG_Y_NUM = 11;
/**
 * List-button press states: NON is idle, CHANGELIST is set while a row's list button is held, and
 * CHANGELIST_DONE is set on release so that update() can finish the action once.
 */
private static final byte CYDRUMCOL_TOUCHSELECT_NON = 0x00;
private static final byte CYDRUMCOL_TOUCHSELECT_CHANGELIST = 0x03;
private static final byte CYDRUMCOL_TOUCHSELECT_CHANGELIST_DONE = 0x0D;
private final CySceneCanvas _drumCanvas;
private final CyApplicationViewController _appViewController;
// 0: none, 1: vertical drag, 2: spring
public byte _mode;
private final CyListColumnScroll _scroll;
/**
 * True when the last down inside the target row may be the first half of a double tap.
 */
private boolean _doubleDown;
private byte _touchSelect;
private CyMyBookRowCanvas _touchRowCanvas;
private float _bookOffset;
private float _thmHeight;
private float _areaHeight;
private List<CyNode> _panelList;
/**
 * Unique index of the row hit by the last down, or -1 if no row was hit; getScrollBook depends on
 * it.
 */
private int _scrollIndex;
/**
 * Set whenever touch state changes; update() returns it and then clears it.
 */
private boolean _isUpdate;
private final CyNodeContext mContext;
/**
 * True when this event lies inside the target row's band and passed the scissor check; update()
 * consumes it and clears it.
 */
private boolean _portCenterTouch;
private final Cy1DPositionHistory mDragX;
private boolean _canTouchView;
private boolean _isPortCenterSafe;
/**
 * Time of the last down inside the target row; the double-touch and long-touch windows are
 * measured from it.
 */
private long _touchCenterTime;
private CyMyBookRowCanvas _touchTargetBook;
private final Cy1DPositionHistory mDragY;
/**
 * Last time the vertical scroll was seen moving. It starts two seconds back so the first stop
 * check is not treated as a fresh cancel.
 */
private long _dragCancelTime;
/**
 * Set on down when the touch falls inside the content band between the header and the bottom area.
 */
private boolean mIsTouchInSceneOnTouchDown;
private boolean _needsSpringWhenFlick;
private boolean mCanTouchFromLandFlickEnd;
private final CyMyBookColumnTouchStatus mMyBookColumnTouchStatus;
private CyMyBookPortPositionResetArea mResetArea;
/**
 * _panelList stays null until setPanelList is called.
 */
public CyMyBookColumnTouch(CyApplicationViewController appViewController, CyApplicationViewInteractor animation,
		CyNodeContext context, CySceneCanvas drumCanvas) {
	this._appViewController = appViewController;
	this.mContext = context;
	this.mMyBookColumnTouchStatus = new CyMyBookColumnTouchStatus();
	this.mDragX = new Cy1DPositionHistory(CYDRUMCOL_DRAG_X_NUM);
	this.mDragY = new Cy1DPositionHistory(CYDRUMCOL_DRAG_Y_NUM);
	this._drumCanvas = drumCanvas;
	this._scroll = new CyListColumnScroll(appViewController, animation, context, false, false);
	this._panelList = null;
	this.mIsTouchInSceneOnTouchDown = false;
	this._isPortCenterSafe = false;
	this._needsSpringWhenFlick = false;
	this._canTouchView = false;
	this._touchRowCanvas = null;
	this._touchCenterTime = System.nanoTime();
	this._touchTargetBook = null;
	this._dragCancelTime = (System.nanoTime() - appViewController.convertFromSecondToAbsolute(2.0));
	this.mResetArea = new CyMyBookPortPositionResetArea(context, appViewController.getAppType());
	}
public void setPanelList(List<CyNode> panelList) {
	_panelList = panelList;
	}
/**
 * Recomputes row geometry for the current screen and clears all per-gesture state, and cancels any
 * held list button.
 */
public void onRefreshScreen() {
	final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
	final CyLayoutStatus layOutStatus = mContext.mLayoutStatus;
	final CySceneIndexValue indexValue = _drumCanvas.getSceneIndexValue();
	// Scene index 4 derives the area from a fixed label height. In portrait with layout scale 1:
	// label 26, area 26*7.33984 ≈ 190.8, thumbnail (190.8-26)*0.73892 ≈ 121.8.
	if (_drumCanvas.getSceneIndex() == 4) {
		if (deviceInfo._landscape) {
			if (deviceInfo._isPhone) {
				_labelHeight = (int) (layOutStatus.getLayoutScale() * 20.0f);
				_areaHeight = _labelHeight / 0.172f;
				}
			else {
				_labelHeight = (int) (layOutStatus.getLayoutScale() * 22.0f);
				_areaHeight = _labelHeight / 0.162f;
				}
			_thmHeight = (_areaHeight - _labelHeight) * 0.77f;
			}
		else {
			_labelHeight = (int) (layOutStatus.getLayoutScale() * 26.0f);
			_areaHeight = _labelHeight * 7.33984f;
			_thmHeight = (_areaHeight - _labelHeight) * 0.73892f;
			}
		_labelBodyH = _labelHeight - (layOutStatus._greenLineWidth * 2);
		}
	else {
		// Other scenes split the height left after the header and footer, with a floor of 10% of
		// the portrait width. On a tablet in portrait with 1000 left: area 400, label (int)60,
		// thumbnail 268.
		float areaHeight = deviceInfo._safeHeight - layOutStatus.getHeaderHeight() - layOutStatus.getFooterHeight();
		if (areaHeight < deviceInfo._portraitWidth * 0.1f) {
			areaHeight = deviceInfo._portraitWidth * 0.1f;
			}
		if (deviceInfo._isPhone) {
			if (deviceInfo._landscape) {
				_areaHeight = 1.0f;
				_areaHeight = areaHeight / (1 + getNameFontSize(deviceInfo, indexValue)
						* getExtendListLine2AreaRate());
				}
			else {
				_areaHeight = areaHeight / 2.25f;
				}
			}
		else {
			if (deviceInfo._landscape) {
				_areaHeight = areaHeight / 2.15f;
				}
			else {
				_areaHeight = areaHeight / 2.5f;
				}
			}
		_labelHeight = (int) (_areaHeight * 0.15f);
		_thmHeight = _areaHeight * 0.67f;
		_labelBodyH = _labelHeight;
		}
	// Start x and book offset scale with thumbnail height; a thumbnail of 268 gives about 19.49
	// and 13.27.
	_bookStartX = _thmHeight * 0.072728f;
	_bookOffset = _thmHeight * 0.0495f;
	_scrollIndex = -1;
	mMyBookColumnTouchStatus.onRefreshScreen();
	_doubleDown = false;
	_touchSelect = CYDRUMCOL_TOUCHSELECT_NON;
	if (_touchRowCanvas != null) {
		_touchRowCanvas.cancelTouch();
		_touchRowCanvas = null;
		}
	_mode = 0;
	_portCenterTouch = false;
	_isUpdate = true;
	_needsSpringWhenFlick = false;
	_scroll.onRefreshScreen();
	// App type 1 passes the reset area three eighths of the thumbnail height as its third
	// argument; the other types pass 0.
	if (_appViewController.getAppType() == 1) {
		mResetArea.onRefreshScreen(mContext.mTextureLoader, deviceInfo, _thmHeight * 0.375f);
		}
	else {
		mResetArea.onRefreshScreen(mContext.mTextureLoader, deviceInfo, 0.0f);
		}
	}
/**
 * The limit is recomputed from the current row heights, and then y is clamped into [scrollLimit,
 * 0]: y = -500 with a limit of -300 becomes -300, and any positive y becomes 0.
 */
public void setYWhenRefresh(double y) {
	_scroll.setY(y);
	setLimitY();
	if (y > 0) {
		_scroll.setY(0);
		}
	else {
		if (y < _scroll._scrollLimit) {
			_scroll.setY(_scroll._scrollLimit);
			}
		}
	setPosition();
	}
/**
 * The limit is the visible height minus every row's height and the reset area's height, so it goes
 * negative only when the content overflows. With 800 visible, three rows of 300 and a reset area
 * of 50, the limit is -150.
 */
public void setLimitY() {
	float limitY = (mContext.mDeviceInfo._safeHeight - (_drumCanvas.getUpperAreaHeight() + _drumCanvas.getBottomArea()))
			- _drumCanvas.getBottomFloatHeight();
	for (int loop = 0, length = _panelList.size(); loop < length; loop++) {
		final CyMyBookRowCanvas rowCanvas = (CyMyBookRowCanvas) _panelList.get(loop);
		limitY -= rowCanvas.getLineHeight();
		}
	limitY -= mResetArea.getHeight();
	_scroll.setScrollLimitSimple(limitY);
	_scroll.setBeforeTouchUp();
	}
public void draw(CyGraphicSystem g, CyCanvasViewPort viewPort) {
	mResetArea.draw(g, viewPort);
	}
public void touch(CyTouch touch, ArrayList<CyMyBookRowCanvas> scrollList) {
	final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
	float x = touch.getX();
	float y = touch.getY();
	final int type = touch._type;
	_canTouchView = false;
	// Sampled before this event is processed, so it reflects whether the vertical scroll was
	// stopped when the touch arrived.
	final boolean stopY = _scroll.isScrollStop();
	// touch type 111: down, 113: up
	boolean downTouch = ((type == CyTouch.CYTOUCH_DOWN || mMyBookColumnTouchStatus.getBeforeTouchType() == CyTouch.CYTOUCH_UP) && type != CyTouch.CYTOUCH_UP);
	if (downTouch) {
		onTouchDown(touch, scrollList);
		}
	else {
		onTouchExceptDown(touch);
		}
	// Mode 1 forwards the event to the vertical scroll. Mode 0 records x in the horizontal
	// history, except on release.
	switch (_mode) {
		case 1:
			_scroll.touch(touch, mIsTouchInSceneOnTouchDown);
			_isUpdate = true;
			break;
		case 0:
			if (type != CyTouch.CYTOUCH_UP) {
				mDragX.setValue(x);
				}
			break;
		}
	// Falls back to the first panel, which needs a non-empty panel list.
	if (_touchTargetBook == null) {
		_touchTargetBook = (CyMyBookRowCanvas) _panelList.get(0);
		}
	if (type == CyTouch.CYTOUCH_UP) {
		onTouchUpCommon(_touchTargetBook);
		}
	// While scrolling vertically, the row's horizontal motion and the reset-area press are
	// dropped. In mode 0 the same cancel happens once the finger has moved far from its down
	// point.
	if (_mode == 1) {
		_touchTargetBook.resetMoveStatus();
		if (_scroll._isRewind) {
			_scroll.resetPortMove();
			}
		mResetArea.touchesCancelled();
		}
	else {
		if (mMyBookColumnTouchStatus.isLongDistanceOnce()) {
			_touchTargetBook.cancelWaitingStartView();
			_touchTargetBook.stopRewind();
			if (_scroll._isRewind) {
				_scroll.resetPortMove();
				}
			mResetArea.touchesCancelled();
			}
		}
	_portCenterTouch = _touchTargetBook.isTouchInsideY(y);
	// Once the touch is inside the row's band and the scissor check, it stays accepted while it
	// remains inside the band. Before that, both checks must hold at the same time.
	if (_isPortCenterSafe) {
		_isPortCenterSafe = _portCenterTouch;
		}
	else {
		_isPortCenterSafe = ((touch.isTouchScissorX()) && (_portCenterTouch));
		_portCenterTouch = ((_portCenterTouch) && (_isPortCenterSafe));
		}
	if ((touch._type == CyTouch.CYTOUCH_DOWN) || (downTouch)) {
		mCanTouchFromLandFlickEnd = false;
		}
	if (_portCenterTouch) {
		final boolean currentDownTouch = (downTouch && (mIsTouchInSceneOnTouchDown));
		boolean doubleTouch = false;
		if (currentDownTouch) {
			// A second down within the double-touch window, confirmed by the row, resets the row
			// to its start and suppresses canTouchView for this event.
			if ((_doubleDown) && (canDoubleTouchTime())) {
				doubleTouch = _touchTargetBook.shouldDoubleTouch(touch);
				if (doubleTouch) {
					_touchTargetBook.resetStart();
					}
				_doubleDown = false;
				}
			else {
				_doubleDown = _touchTargetBook.shouldDoubleTouch(touch);
				}
			}
		else {
			if (_doubleDown) {
				_doubleDown = _touchTargetBook.shouldDoubleTouch(touch);
				}
			}
		if (currentDownTouch) {
			if (_mode == 0) {
				// Set only if the row had finished its horizontal scroll and the vertical scroll
				// was stopped when this down arrived.
				mCanTouchFromLandFlickEnd = ((_touchTargetBook.isEndScroll()) && (stopY));
				_touchTargetBook.resetScroll();
				}
			}
		// Horizontal scroll analytics fire once x has moved more than 26*screenScale from the down
		// point; at scale 2 that is 52.
		if (_appViewController.getAppType() == 0) {
			if (_mode != 1) {
				if (_drumCanvas.getSceneAnalytics().canSendScroll()) {
					CyMyBookRowCanvas rowCanvas = _touchTargetBook;
					float dX = x - mMyBookColumnTouchStatus.getDownX();
					float sendScrollLength = deviceInfo._screenScale * 26.0f;
					if (((dX > 0.0f) && (dX > sendScrollLength)) || ((dX < 0.0f) && (dX < -sendScrollLength))) {
						if (rowCanvas == null) {
							_drumCanvas.getSceneAnalytics().sendScroll(null);
							}
						else {
							rowCanvas.sendScrollAnalytics();
							}
						}
					}
				}
			}
		if (!doubleTouch) {
			if (currentDownTouch) {
				_touchCenterTime = System.nanoTime();
				_touchTargetBook.cancelWaitingStartView();
				}
			_canTouchView = true;
			}
		}
	else {
		// Outside the row band, the x history restarts at the current value so update() sees no
		// stale drag.
		mDragX.reset(mDragX.getCurrentValue());
		_doubleDown = false;
		if (_mode == 0) {
			_touchTargetBook.resetScroll();
			}
		}
	mMyBookColumnTouchStatus.onTouchFinally(touch);
	}
/**
 * Resets per-gesture state for a new down, hit-tests the rows and the list buttons, and always
 * leaves _mode at 0.
 */
private void onTouchDown(CyTouch touch, List<CyMyBookRowCanvas> scrollList) {
	final float y = touch.getY();
	mMyBookColumnTouchStatus.onTouchDown(touch);
	_scrollIndex = -1;
	mDragX.reset(touch.getX());
	_isPortCenterSafe = false;
	_scroll.touchesCancelled();
	mResetArea.touchesCancelled();
	// The spring-on-flick flag survives a new down only while the mode is 2.
	if (_mode != 2) {
		_needsSpringWhenFlick = false;
		}
	final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
	final float headerHeight;
	// The header band counts as zero height while the header is hidden.
	if (_appViewController.getViewAnimation().shouldHeaderHide())
		headerHeight = 0.0F;
	else
		headerHeight = mContext.mLayoutStatus.getHeaderHeight();
	if ((touch.isTouchScissorX()) && (! (y < headerHeight)) && (! (y > deviceInfo._safeHeight - _drumCanvas.getBottomArea()))
			&& (! (touch._isPinch))) {
		_appViewController._viewAnimation.resetSideVisibleTime();
		mIsTouchInSceneOnTouchDown = (y >= headerHeight);
		if (mResetArea.isCollisionY(y)) {
			mResetArea.setIsTouching(true);
			}
		}
	else {
		mIsTouchInSceneOnTouchDown = false;
		}
	// Mode 1 set here only skips the row and button hit-testing below, because the method ends by
	// resetting the mode to 0.
	if (!_drumCanvas.canTouch()) {
		_mode = 1;
		}
	mDragY.reset(y);
	if (touch._type == CyTouch.CYTOUCH_DOWN) {
		if ((!touch._isPinch) && (_mode == 0)) {
			_touchSelect = CYDRUMCOL_TOUCHSELECT_NON;
			if (_touchRowCanvas != null) {
				_touchRowCanvas.cancelTouch();
				_touchRowCanvas = null;
				}
			_scrollIndex = -1;
			if (mIsTouchInSceneOnTouchDown) {
				// The first row whose vertical band contains y becomes the target and sets
				// _scrollIndex.
				for (int loop = 0, length = scrollList.size(); loop < length; loop++) {
					final CyMyBookRowCanvas rowCanvas = scrollList.get(loop);
					if (rowCanvas.isTouchInsideY(touch.getY())) {
						_touchTargetBook = rowCanvas;
						_scrollIndex = _touchTargetBook._uniqueIndex;
						break;
						}
					}
				// If no row is hit, the previous target stays; the first panel is used only if no
				// target was ever set.
				if (_touchTargetBook == null) {
					_touchTargetBook = (CyMyBookRowCanvas) _panelList.get(0);
					}
				for (int loop = 0, length = scrollList.size(); loop < length; loop++) {
					final CyMyBookRowCanvas rowCanvas = scrollList.get(loop);
					if (rowCanvas.isListButtonCollision(touch)) {
						_touchSelect = CYDRUMCOL_TOUCHSELECT_CHANGELIST;
						_touchRowCanvas = rowCanvas;
						_touchRowCanvas.selectLabelText();
						break;
						}
					}
				}
			}
		}
	_mode = 0;
	}
/**
 * Handles move, up and other non-down events: it cancels presses when the finger wanders, locks
 * the gesture to vertical scrolling, toggles the header, and drives the reset-area and list-button
 * states.
 */
private void onTouchExceptDown(CyTouch touch) {
	final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
	// The first time the finger gets more than 20*screenScale from its down point, the double tap,
	// the list-button press and the reset-area press are all cancelled.
	if (!mMyBookColumnTouchStatus.isLongDistanceOnce()) {
		if (mMyBookColumnTouchStatus.isMoreThanSpecifiedDistanceFromDownPosition(touch, deviceInfo._screenScale
				* 20.0f)) {
			_doubleDown = false;
			_touchSelect = CYDRUMCOL_TOUCHSELECT_NON;
			if (_touchRowCanvas != null) {
				_touchRowCanvas.cancelTouch();
				_touchRowCanvas = null;
				}
			mResetArea.touchesCancelled();
			}
		}
	float y = touch.getY();
	if (_mode == 0) {
		if (mIsTouchInSceneOnTouchDown) {
			if (mMyBookColumnTouchStatus.isLongDistanceOnce()) {
				// Movement is measured against history sample 3, not the down point. At scale 2,
				// dx=5 and dy=45 give a length of about 45.3, which is over 40, and 45 is over 15,
				// so the mode switches to 1.
				float sx = (touch.getX() - mDragX.getValue(3));
				float sy = (y - mDragY.getValue(3));
				double dLen = Math.sqrt((sx * sx) + (sy * sy));
				if (dLen > deviceInfo._screenScale * 20.0f) {
					// switch to vertical drag when the movement is mostly vertical
					if (Math.abs(sy) > (Math.abs(sx) * 3.0f)) {
						_mode = 1;
						mDragY.reset(y);
						for (int loop = 0, length = _panelList.size(); loop < length; loop++) {
							((CyMyBookRowCanvas) _panelList.get(loop)).resetMoveStatus();
							}
						if (_scroll._isRewind) {
							_scroll.resetPortMove();
							}
						mResetArea.touchesCancelled();
						}
					}
				}
			}
		}
	else if (_mode == 1) {
		// Only when the content overflows (limit below 0) does dragging up by at least
		// 10*screenScale hide the header and dragging down by the same show it; otherwise the
		// header is shown.
		if (_panelList.size() > 0) {
			if (_scroll._scrollLimit < 0.0f) {
				float dY = (y - mMyBookColumnTouchStatus.getDownY());
				if (dY > 0.0f) {
					if (dY >= deviceInfo._screenScale * 10f) {
						_appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
						}
					}
				else {
					if (dY <= deviceInfo._screenScale * -10f) {
						_appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(true);
						}
					}
				}
			else {
				_appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
				}
			}
		else {
			_appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
			}
		}
	// Releasing inside the reset area starts the scroll rewind, and moving out of it drops the
	// press.
	if (mResetArea.isTouching()) {
		if (mResetArea.isCollisionY(y)) {
			if (touch._type == CyTouch.CYTOUCH_UP) {
				_scroll.startRewind();
				}
			}
		else {
			mResetArea.setIsTouching(false);
			}
		}
	if (!touch._isPinch) {
		mDragY.setValue(y);
		if (_touchSelect != CYDRUMCOL_TOUCHSELECT_NON) {
			if (_touchSelect == CYDRUMCOL_TOUCHSELECT_CHANGELIST) {
				boolean cancel = false;
				// The list-button press is cancelled by a long move or by leaving the button.
				if (mMyBookColumnTouchStatus.isLongDistanceOnce()) {
					cancel = true;
					}
				else {
					if (_touchRowCanvas != null) {
						if (!_touchRowCanvas.isListButtonCollision(touch)) {
							cancel = true;
							}
						}
					}
				if (cancel) {
					_touchSelect = CYDRUMCOL_TOUCHSELECT_NON;
					if (_touchRowCanvas != null) {
						_touchRowCanvas.cancelTouch();
						_touchRowCanvas = null;
						}
					}
				}
			if (touch._type == CyTouch.CYTOUCH_UP) {
				if (_touchSelect != CYDRUMCOL_TOUCHSELECT_NON) {
					_isUpdate = true;
					if (_touchSelect == CYDRUMCOL_TOUCHSELECT_CHANGELIST) {
						_touchSelect = CYDRUMCOL_TOUCHSELECT_CHANGELIST_DONE;
						}
					else {
						_touchSelect = CYDRUMCOL_TOUCHSELECT_NON;
						}
					}
				}
			}
		}
	}
/**
 * Ends a gesture: the mode returns to 0, the long-distance flag is cleared and the row stops
 * dragging.
 */
private void onTouchUpCommon(CyMyBookRowCanvas rowCanvas) {
	_mode = 0;
	mMyBookColumnTouchStatus.resetLongDistanceOnce();
	if (rowCanvas != null) {
		rowCanvas.stopDrag();
		}
	}
/**
 * True while the time since the last center down is within the double-touch window.
 */
public boolean canDoubleTouchTime() {
	return CySceneConfig.CY_DOUBLETOUCH_NANOSECOND >= (System.nanoTime() - _touchCenterTime);
	}
public boolean isLongTouchBeing() {
	return CySceneConfig.CY_LONGTOUCH_NANOSECOND <= (System.nanoTime() - _touchCenterTime);
	}
/**
 * Runs once per frame and returns whether touch state changed since the previous call.
 */
public boolean update() {
	boolean result;
	// While a finger is down, both histories age by one sample each frame and another frame is
	// requested.
	if (mMyBookColumnTouchStatus.getBeforeTouchType() != CyTouch.CYTOUCH_UP) {
		mDragY.slide();
		mDragX.slide();
		_appViewController.setNeedsUpdateFrame();
		}
	result = _isUpdate;
	if (_isUpdate) {
		_isUpdate = false;
		// Completes a released list-button press exactly once, then frees the row.
		if (_touchSelect == CYDRUMCOL_TOUCHSELECT_CHANGELIST_DONE) {
			_touchSelect = CYDRUMCOL_TOUCHSELECT_NON;
			if (_touchRowCanvas != null) {
				_touchRowCanvas.selectLabelTextWhenEnd();
				_touchRowCanvas.cancelTouch();
				_touchRowCanvas = null;
				}
			}
		}
	CyMyBookRowCanvas targetRowCanvas = _touchTargetBook;
	if (_scroll.update()) {
		final float scale = mContext.mDeviceInfo._screenScale;
		if (_panelList.size() > 0) {
			// With overflowing content the header shows at or above the top or when
			// isFlickFromLengthAbs(100*scale) holds, and hides only when that fails and
			// isFlickFromLengthAbs(-100*scale) holds; in every other case it is shown.
			if (_scroll._scrollLimit < 0.0f) {
				if (!((_scroll.getPositionY() >= 0.0d) || (_scroll
						.isFlickFromLengthAbs(100.0f * scale)))) {
					if (_scroll.isFlickFromLengthAbs(-100.0f * scale)) {
						_appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(true);
						}
					}
				else {
					_appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
					}
				}
			else {
				_appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
				}
			}
		else {
			_appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
			}
		setPosition();
		if (_appViewController.getAppType() == 0) {
			if (_drumCanvas.getSceneAnalytics().canSendScroll()) {
				boolean sendScroll = false;
				double moveDistance = _scroll.getPositionY();
				// Scroll analytics fire when the position passes 105*scale or else the drag length
				// passes 33*scale; at scale 2 the thresholds are 210 and 66.
				float sendScrollLength1 = 105.0f * scale;
				if (((moveDistance > 0.0d) && (moveDistance > sendScrollLength1))
						|| ((moveDistance < 0.0d) && (moveDistance < -sendScrollLength1))) {
					sendScroll = true;
					}
				else {
					moveDistance = _scroll.getDragLength();
					final float sendScrollLength2 = scale * 33.0f;
					if (((moveDistance > 0.0d) && (moveDistance > sendScrollLength2))
							|| ((moveDistance < 0.0d) && (moveDistance < -sendScrollLength2))) {
						sendScroll = true;
						}
					}
				if (sendScroll) {
					if (targetRowCanvas == null) {
						_drumCanvas.getSceneAnalytics().sendScroll(null);
						}
					else {
						targetRowCanvas.sendScrollAnalytics();
						}
					}
				}
			}
		}
	if (_portCenterTouch) {
		if (targetRowCanvas != null) {
			// The drag is the newest x minus sample 2. After release the flick uses s1-s2 if s1
			// equals s0, and otherwise (s0-s2)/2; for instance s0=100, s1=90, s2=80 gives 10.
			targetRowCanvas.setDrag(mDragX.getCurrentValue() - mDragX.getValue(2));
			if (mMyBookColumnTouchStatus.getBeforeTouchType() == CyTouch.CYTOUCH_UP) {
				targetRowCanvas.startFlick(mDragX.getValue(1) == mDragX.getValue(0) ? mDragX.getValue(1)
						- mDragX.getValue(2) : (mDragX.getValue(0) - mDragX.getValue(2)) * 0.5f);
				mDragX.reset(mDragX.getValue(0));
				}
			_portCenterTouch = false;
			}
		}
	return result;
	}
/**
 * Stacks the rows downward from the scroll position plus the upper area height, clamping each
 * viewport y into [-3*area, screenHeight+3*area]. With an area of 400 and a screen of 2000 that
 * range is [-1200, 3200]. Rows clamped to the minimum still advance the running y, while rows past
 * the maximum all sit at the maximum and stop advancing it.
 */
public void setPosition() {
	final float overRange = getBaseAreaHeight();
	double plusY = _scroll.getPositionY() + _drumCanvas.getUpperAreaHeight();
	final float minY = -overRange * 3f;
	final float baseMaxY = mContext.mDeviceInfo._screenHeight;
	final float maxY = baseMaxY + overRange * 3f;
	for (int loop = 0, length = _panelList.size(); loop < length; loop++) {
		CyMyBookRowCanvas row = (CyMyBookRowCanvas) _panelList.get(loop);
		if (plusY > maxY) {
			row.setViewPortY(maxY);
			}
		else {
			if (plusY < minY) {
				row.setViewPortY(minY);
				}
			else {
				row.setViewPortY((float) plusY);
				}
			plusY += row.getLineHeight();
			}
		}
	// The reset area follows the last row, and is parked off screen if that position is past the
	// maximum or its height is under 1.
	if ((plusY > maxY) || (mResetArea.getHeight() < 1f)) {
		mResetArea.setY(maxY);
		mResetArea.setIsInScreen(false);
		}
	else {
		mResetArea.setY((float) plusY);
		mResetArea.setIsInScreen(true);
		}
	_appViewController.setNeedsDraw();
	}
/**
 * Returns the target only when the last down hit a row.
 */
public CyMyBookRowCanvas getScrollBook() {
	if (_scrollIndex >= 0) {
		return _touchTargetBook;
		}
	return null;
	}
/**
 * Rows spring back in mode 0, and in mode 2 only when the flick flag is set.
 */
public boolean needsRowSpring() {
	final byte targetMode = _mode;
	return ((targetMode == 0) || ((targetMode == 2)
			&& (_needsSpringWhenFlick)));
	}
/**
 * One-shot read: a true result is cleared so it is reported once.
 */
public boolean canTouchView() {
	boolean result = _canTouchView;
	if (result) {
		_canTouchView = false;
		}
	return result;
	}
public double getY() {
	return _scroll.getPositionY();
	}
/**
 * True only once the vertical scroll has stayed stopped for longer than the cancel wait. Until
 * then it requests frames so callers keep polling, and any movement restarts the wait.
 */
public boolean isStopYScrollForThm() {
	final boolean stopYScroll = isStopYScroll(50.0f, 10.0f);
	boolean result = false;
	if (stopYScroll) {
		if ((System.nanoTime() - _dragCancelTime) > CySceneConfig.CY_REQUESTCANCEL_WAITTIME_NANOSECOND) {
			result = true;
			}
		else {
			_appViewController.setNeedsUpdateFrame();
			}
		}
	else {
		_dragCancelTime = System.nanoTime();
		_appViewController.setNeedsUpdateFrame();
		}
	return result;
	}
public boolean isStopYScrollForTagInfo() {
	final boolean stopYScroll = isStopYScroll(50.0f, 10.0f);
	boolean result = false;
	if (stopYScroll) {
		if ((System.nanoTime() - _dragCancelTime) > CySceneConfig.CY_REQUESTCANCEL_WAITTIME_NANOSECOND) {
			result = true;
			}
		else {
			_appViewController.setNeedsUpdateFrame();
			}
		}
	else {
		_dragCancelTime = System.nanoTime();
		_appViewController.setNeedsUpdateFrame();
		}
	return result;
	}
/**
 * After release it compares the scroll's own move against the flick threshold; while dragging it
 * compares y against history sample 3. At scale 2 these thresholds are 20 and 100.
 */
private boolean isStopYScroll(float altTouchTbs, float altFlickTbs) {
	if (_scroll.isMove()) {
		if (mMyBookColumnTouchStatus.getBeforeTouchType() == CyTouch.CYTOUCH_UP) {
			altFlickTbs = altFlickTbs * mContext.mDeviceInfo._screenScale;
			float sy = _scroll._moveY;
			return (sy == 0) || (((sy > 0.0f) && (sy < altFlickTbs)) || ((sy < 0.0f) && (sy > -altFlickTbs)));
			}
		else {
			altTouchTbs = altTouchTbs * mContext.mDeviceInfo._screenScale;
			float sy = (mDragY.getCurrentValue() - mDragY.getValue(3));
			return ((sy >= 0.0f) && (altTouchTbs >= sy)) || ((sy <= 0.0f) && (-altTouchTbs <= sy));
			}
		}
	// not moving counts as stopped
	return true;
	}
public boolean isStopXDrag() {
	return isStopXDrag(50.0f);
	}
/**
 * Checks that the x drift between samples 0 and 3 is within altTbs*screenScale, which is 100 at
 * scale 2.
 */
private boolean isStopXDrag(float altTbs) {
	altTbs = altTbs * mContext.mDeviceInfo._screenScale;
	float sx = (mDragX.getValue(0) - mDragX.getValue(3));
	return ((sx >= 0.0f) && (altTbs >= sx)) || ((sx <= 0.0f) && (-altTbs <= sx));
	}
/**
 * After release this follows the delayed stop check; during a touch it is true only in mode 0.
 */
public boolean isShouldSideVisible() {
	if (_scroll._beforeTouch == CyTouch.CYTOUCH_UP) {
		return isStopYScrollForThm();
		}
	else {
		return _mode == 0;
		}
	}
@Override
public float getBaseAreaHeight() {
	return _areaHeight;
	}
@Override
public float getThmSize() {
	return _thmHeight;
	}
public float getBookOffset() {
	return _bookOffset;
	}
/**
 * Two layout units for a magazine index without a bookshelf, otherwise 0.
 */
public float getGrayLineSize(CySceneIndexValue indexValue) {
	return indexValue.isMagazineWithoutMyBookshelf()?mContext.mLayoutStatus.getLayoutScale() * 2f : 0f;
	}
public boolean canTouchFromLandFlickEnd() {
	return mCanTouchFromLandFlickEnd;
	}
public int getBeforeTouchType() {
	return mMyBookColumnTouchStatus.getBeforeTouchType();
	}
public boolean isPortPositionRewind() {
	return _scroll._isRewind;
	}
public void fadeAnimation(float fade) {
	mResetArea.fadeAnimation(fade);
	}
/**
 * Drops every press and gesture flag, restarts the x history from its newest sample, and cancels
 * the scroll and reset-area touches.
 */
public void touchesCancelled() {
	mMyBookColumnTouchStatus.cancelTouches();
	_touchSelect = CYDRUMCOL_TOUCHSELECT_NON;
	if (_touchRowCanvas != null) {
		_touchRowCanvas.cancelTouch();
		_touchRowCanvas = null;
		}
	_scrollIndex = -1;
	_isUpdate = true;
	_doubleDown = false;
	mCanTouchFromLandFlickEnd = false;
	mDragX.reset(mDragX.getValue(0));
	_scroll.touchesCancelled();
	mResetArea.touchesCancelled();
	}
public void onFinal() {
	mResetArea.onFinal(mContext.mTextureLoader);
	}
@Override
public int getCenterThmY() {
	return 0;
	}
}
