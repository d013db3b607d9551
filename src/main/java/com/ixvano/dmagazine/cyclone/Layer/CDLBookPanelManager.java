/*
 * Manages one drum label's horizontal row of book panels. It builds CDVBookPanel objects from a
 * metadata list and lays them out side by side. It scrolls them by drag, flick and spring, and
 * turns touches into opening a content or its introduction. It also loads and unloads thumbnails
 * and caption strings under per-frame time budgets. Content comes either from the response
 * manager's kept list or later through onFinished, which stores it under the GL lock for
 * createContents to turn into panels. Each panel's _x holds its position, and checkRange,
 * setLeftRate and resetPanelPos keep the visible range, the left anchor and the contiguous layout
 * consistent after every move.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOAnalytics;
import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDODrumScroll;
import com.ixvano.dmagazine.cyclone.CDODrumStringData;
import com.ixvano.dmagazine.cyclone.CDORequestBook;
import com.ixvano.dmagazine.cyclone.CDOResponseManager;
import com.ixvano.dmagazine.cyclone.CDORunCheck;
import com.ixvano.dmagazine.cyclone.CDOStateManager;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.CDVBookPanel;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.SortOrder;
import jp.ixrivo.app.core.content.metadata.SortOrderType;
import jp.ixrivo.app.core.content.metadata.TagEntry;

/**
 * Panels are addressed by array position, and the code treats a panel's _index as that position
 * plus one: _index - 1 is its own slot, _index the next panel and _index - 2 the previous one.
 * _leftList and _rightList serve as scratch buffers that each user empties before returning.
 */
public class CDLBookPanelManager extends CDLDrumLabel implements MetadataManager.ListCallback {

	//********************************************************************************
	//
	//		変数設定
	//
	//********************************************************************************

	private static final float		BPM_LANDPANEL_STOP = 1.5f;
	/**
	 * Rubber-band factor: a drag beyond an end's rest position moves the row only 35 percent of
	 * the finger distance. centerUpdate applies it to the whole drag, or only to the part past the
	 * rest line when a drag crosses it.
	 */
	private static final float		BPM_SPRING_RATE = 0.35f;
	/**
	 * Step added to or taken from _stringAlpha per run call; from 0 it reaches the 255 clamp on
	 * the 14th call, since 13 steps give 248.625.
	 */
	private static final float		BPM_STRING_ALPHA_RATE = 19.125f;

	/**
	 * 0 means no selection, 1 a touch that began on a cover, 2 a touch that began on the caption
	 * band below it.
	 */
	private byte					_viewSelect;
	/**
	 * Array position of the selected panel, or -2 after viewCancel.
	 */
	private int						_touchNum;
	/**
	 * Set when a release lands inside the double-touch window; centerUpdate opens the view once
	 * that window has passed.
	 */
	private boolean					_keepRequest;

	/**
	 * Panels in creation order; only the first _panelCount entries are used.
	 */
	private CDVBookPanel[]			_panelList;
	/**
	 * Flick velocity added to every panel's _x per centerUpdate frame, multiplied by 0.965 each
	 * frame until it falls below 0.25 in size.
	 */
	private float					_panelVecX;

	/**
	 * Placeholder logo shown when the list is empty; while it exists drawBook draws it instead of
	 * panels and setDummyPos drives _drawPossible.
	 */
	private CDSSprite					_dummy;
	private CDSTexture				_dummyTex;

	/**
	 * Left anchor: _leftPosIndex is the first drawn panel with _x >= 0 and _leftPosRate its _x
	 * over its _widthHalfOffset, so 1 means that panel sits at the left rest. updatePanelAll
	 * rebuilds the layout from this pair after sizes change.
	 */
	private float					_leftPosRate;
	private int						_leftPosIndex;
	/**
	 * Caption opacity from 0 to 255, faded in run and scaled on the fly by setViewColor.
	 */
	private float					_stringAlpha;

	/**
	 * Panel alpha as last applied, already scaled by _alphaRate.
	 */
	private byte					_alpha;

	// 共通パネル情報
	private List<Map<String, Object>>	_contents;

	/**
	 * Full thumbnail height at the current drum size; -1 until setThmPosition first runs, which
	 * setLeftRate and refresh test for.
	 */
	private float					_bookHBase;
	/**
	 * Part of _bookHBase visible above _bottomHalf; the ratio of the two picks the panel height
	 * mode.
	 */
	private float					_bookHeight;
	/**
	 * Gap between panels, scaled to the current size in setBookHeight.
	 */
	private float					_bookOffset;
	/**
	 * Screen y of the cover row's top.
	 */
	private float					_bookTop;
	/**
	 * Clip line (label draw bottom plus 3) below which covers, captions and the logo are cropped.
	 */
	private float					_bottomHalf;

	/**
	 * Set by setDrag; cleared by flickStart, dragStop and the flick stop in centerUpdate.
	 */
	private boolean					_dragMove;
	/**
	 * One-shot flag that checkRequestFix reports and clears; raised when a panel shrinks, after
	 * clearKeepBook refits, and during autoScroll.
	 */
	private boolean					_requestFix;
	/**
	 * Overshoot seen on the previous spring frame; 0 means no spring is in progress.
	 */
	private float					_springBefore;

	/**
	 * Number of panels in use; 0 with the dummy logo.
	 */
	private int						_panelCount;
	/**
	 * First and last visible array positions from checkRange; both equal _panelCount when nothing
	 * is visible, which many methods test with _leftIndex < _panelCount.
	 */
	private int						_leftIndex, _rightIndex;
	/**
	 * _leftLoadIndex is where image loading starts, never beyond _leftIndex after checkRange;
	 * _loadFixIndex is the panel fixLoadPosition anchors to while widths change during loading.
	 */
	private int						_leftLoadIndex;
	private int						_loadFixIndex;

	// ダブルタッチ
	private long					_touchTime;

	/**
	 * Distance moved by flick and spring since the last touch start, and total drag distance; both
	 * feed the scroll analytics in centerUpdate.
	 */
	private float					_vecMoveLength;
	private float					_dragAnalytics;

	/**
	 * Height ratio used by the last updatePanelAll; the initial -1 forces the full pass the first
	 * time.
	 */
	private float					_uvRate;
	/**
	 * Fade factor driven by autoScroll and applied to the panel alpha in setPanelAlpha.
	 */
	private float					_alphaRate;

	/**
	 * Drawn array range; the -1/-2 start makes every loop from _drawStart to _drawEnd run zero
	 * times while nothing is visible.
	 */
	private int						_drawStart;
	private int						_drawEnd;

	/**
	 * Drag distance gathered since the last centerUpdate, which applies it and sets it back to 0.
	 */
	private float					_dragLength;

	/**
	 * Asks setBookHeight to relay the panels after a size change.
	 */
	private boolean					_updateHeight;
	/**
	 * Keeps centerUpdate calling checkSpring after a drag or flick ends.
	 */
	private boolean					_springMove;
	/**
	 * Gates all drawing, sprite positioning and caption work.
	 */
	private boolean					_drawPossible;

	/**
	 * 0 normal; 1 after a single-frame drag longer than the screen width or after a reset
	 * animation, which lets unloadFragment free far panels and return to 0; 2 while centerUpdate
	 * animates the row back to its start.
	 */
	private byte					_resetPos;

	/**
	 * Becomes 1 when the theme key is "article_id" and is passed to createString.
	 */
	private byte					_kindType;
	/**
	 * Sort order and limit from the TagEntry, reused by each requestContent query.
	 */
	private List<SortOrderType>		_sortOrderList;
	private final int				_limit;

	/**
	 * Panels whose thumbnails were requested but not yet applied.
	 */
	private ArrayList<CDVBookPanel>	_requestList;
	/**
	 * Panels queued by clearLoadPanel for clearKeepBook.
	 */
	private	ArrayList<CDVBookPanel>	_clearList;
	/**
	 * Darkened covers whose color run restores step by step.
	 */
	private	ArrayList<CDVBookPanel>	_darkList;
	private	ArrayList<CDVBookPanel>	_leftList;
	private	ArrayList<CDVBookPanel>	_rightList;

	//********************************************************************************
	//
	//		コントラクタ
	//
	//********************************************************************************

	public CDLBookPanelManager(GL10 gl, CDSAppDelegate app, int height, TagEntry entry) {
		super(app, height);

		// viewCancel runs first so the selection fields start at their no-selection values.
		viewCancel();
		_panelList = new CDVBookPanel[0];
		_dummy = null;

		_panelVecX = 0.0f;
		_leftPosRate = 1.0f;
		_leftPosIndex = 0;
		_stringAlpha = 0.0f;

		_alpha = 0x00;

		_contents = null;

		_bookHBase = -1.0f;
		_bookHeight = -1.0f;
		_bookOffset = 0.0f;

		_bottomHalf = 0.0f;
		_touchPossible = false;
		_bookPos = true;
		_dragMove = false;
		_requestFix = false;
		_springBefore = 0.0f;
		_bookTop = 0.0f;

		_panelCount = 0;
		_leftIndex = _rightIndex = 0;
		_leftLoadIndex = _loadFixIndex = 0;

		_touchTime = System.nanoTime();

		_requestList = new ArrayList<CDVBookPanel>();
		_clearList = new ArrayList<CDVBookPanel>();
		_darkList = new ArrayList<CDVBookPanel>();

		_drawStart = -1;
		_drawEnd = -2;

		_dragLength = 0.0f;
		_springMove = false;
		_resetPos = 0;
		_vecMoveLength = 0.0f;
		_dragAnalytics = 0.0f;

		_updateHeight = true;

		_drawPossible = false;
		_alphaRate = 1.0f;

		_leftList = new ArrayList<CDVBookPanel>();
		_rightList = new ArrayList<CDVBookPanel>();
		_kindType = 0;

		// _limit is final, so the constructor is the only place it can be set.
		_limit = entry.getLimit();
		_sortOrderList = entry.getSortOrderTypeList();
		_uvRate = -1.0f;
		
		// initData runs only after every field above has its starting value.
		initData(gl, entry);
	}

	//********************************************************************************
	//
	//		初期化
	//
	//********************************************************************************

	@Override
	public void createFirst(GL10 gl, List<Map<String, Object>> dataList, String thmName) {
		_bookPos = true;
		_create = true;

		// Any other theme key leaves _kindType unchanged.
		if (thmName.equals("article_id")) _kindType = 1;

		CDVAppMain appMain = (CDVAppMain)_delegate;
		_panelCount = dataList.size();
		if (_panelCount > 0) {
			_panelList = null;
			// Each panel gets its loop position as constructor index and the current _alpha so it
			// fades in step with the label.
			_panelList = new CDVBookPanel[_panelCount];

			CDOTextureManager textureManager = appMain._textureManager;
			CDODrumStringData dStr = appMain._drumString;
			CDVBookPanel temp;
			for (int i = 0; i < _panelCount; i++) {
				temp = new CDVBookPanel(i, 1.0f,
						textureManager, dStr);
				_panelList[i] = temp;
				temp.setContent(dataList.get(i), thmName);

				temp.setAlpha(_alpha);
			}

			// Both indices at _panelCount mean no panel counts as visible until checkRange runs.
			_leftIndex = _rightIndex = _panelCount;
			_leftLoadIndex = _loadFixIndex = 0;
		} else {
			// An empty list shows the dummy logo, which also resets indices and motion.
			createDummyLogo(gl);
		}
	}

	@Override
	public void requestContent() {
		// Nothing is fetched without a list ID. A list kept by the response manager is used
		// directly; otherwise the query is posted to the response manager's handler and its result
		// arrives later through onFinished.
		if (_listID != null) {
			// Final locals let the anonymous Runnable capture these values as they are at post
			// time.
			final String listID = _listID;
			final List<SortOrderType> sortOrderList = _sortOrderList;
			final int limit = _limit;
			final MetadataManager.ListCallback listener = this;

			CDOResponseManager responseManager = ((CDVAppMain) _delegate)._responseManager;
			_contents = responseManager.getKeepList(_listID);
			if (_contents == null) {
				final MetadataManager manager = MetadataManager.getInstance();

				responseManager._handler.post(new Runnable() {
					@Override
					public void run() {
						// The task does nothing if _delegate has become null by the time it runs.
						if (_delegate != null) {
							Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
							manager.getList(listID, limit, null, SortOrder.toSortOrder(sortOrderList), listener);
						}
					}
				});
			}
		}
	}

	@Override
	public void setContents(List<Map<String, Object>> dataList) {
		// A stored list becomes panels only through createContents, and only while _create is
		// false.
		_contents = dataList;
	}

	@Override
	public void resetCalc() {
		// Clears the port and height rate and stops drawing until setThmPosition or
		// setDrawPossible allows it again.
		_portIndex = 0;
		_heightRate = 0.0f;
		_drawPossible = false;
	}

	@Override
	public List<Map<String, Object>> createContents(GL10 gl, String thmName) {
		List<Map<String, Object>> dataList = null;
		// Consumes _contents at most once: it is nulled and _create set, so later calls return
		// null while _create stays true.
		if (!_create && _contents != null) {
			dataList = _contents;
			_contents = null;
			_create = true;
			_bookPos = true;

			if (thmName.equals("article_id")) _kindType = 1;

			int size = dataList.size();
			if (size > 0) {
				_panelList = null;
				_panelList = new CDVBookPanel[size];

				CDVAppMain appMain = (CDVAppMain) _delegate;
				CDVBookPanel temp;

				CDOTextureManager textureManager = appMain._textureManager;
				// The dummy logo's texture is released before real panels replace it.
				if (_dummy != null) deleteDummyLogo(gl);
				CDODrumStringData dStr = appMain._drumString;
				int index = 0;
				for (int i = 0; i < size; i++) {
					temp = new CDVBookPanel(index, 1.0f, textureManager, dStr);
					_panelList[i] = temp;
					index++;
					temp.setContent(dataList.get(i), thmName);

					temp.setAlpha(_alpha);
				}
				_panelCount = size;

				// _alpha restarts at 0, so the next setPanelAlpha call sees a change and pushes
				// the new value to every panel.
				_alpha = 0;
				_dragLength = 0.0f;
			}
		}
		return dataList;
	}

	//********************************************************************************
	//
	//		スレッド処理
	//
	//********************************************************************************

	@Override
	public void run(GL10 gl) {
		int i;
		boolean needDraw = false;
		// Captions fade in while checkEndPort holds and fade out otherwise, one
		// BPM_STRING_ALPHA_RATE step per call, and every panel receives the new value.
		if (checkEndPort()) {
			if (_stringAlpha < 255) {
				needDraw = true;
				// A fade-in starting from 0 marks positions stale so setBookPos places the
				// captions.
				if (_stringAlpha == 0.0f) {
					_bookPos = true;
				}

				_stringAlpha += BPM_STRING_ALPHA_RATE;
				if (_stringAlpha > 255) _stringAlpha = 255;
				// Casting 255 to byte gives -1; panels receive the bit pattern 0xFF.
				byte alpha = (byte)_stringAlpha;

				for (i = 0; i < _panelCount; i++) {
					_panelList[i].setStringAlpha(alpha);
				}
			}
		} else {
			if (_stringAlpha > 0.0f) {
				needDraw = true;
				_stringAlpha -= BPM_STRING_ALPHA_RATE;
				if (_stringAlpha < 0.0f) _stringAlpha = 0.0f;
				byte alpha = (byte)_stringAlpha;

				for (i = 0; i < _panelCount; i++) {
					_panelList[i].setStringAlpha(alpha);
				}
			}
		}

		// Darkened covers are restored one step per call; the panel still under the finger (_index
		// == _touchNum + 1) is skipped, and a panel leaves the list once resetSpriteColor reports
		// it is done.
		if (_darkList.size() > 0) {
			needDraw = true;
			CDVBookPanel book;
			int size = _darkList.size();
			for (i = 0; i < size; i++) {
				book = _darkList.get(i);
				if (book._index == _touchNum + 1) continue;

				if (book.resetSpriteColor()) {
					// The index and size step back after removal so the next element is not
					// skipped.
					_darkList.remove(i);
					i--;
					size--;
				}
			}
		}

		// Sprite positions are rebuilt only when marked stale, drawing is allowed and at least one
		// panel is visible.
		if (_bookPos && _drawPossible && _leftIndex < _panelCount) {
			setBookPos(gl);
			needDraw = true;
		}

		// Any change this frame asks the run checker for a redraw.
		if (needDraw) {
			((CDVAppMain)_delegate)._runCheck.setDraw();
		}
	}

	//********************************************************************************
	//
	//		座標計算
	//
	//********************************************************************************

	@Override
	public void setThmPosition(float bookY, int drawY, int portIndex) {
		// Label y is truncated to int, so bookTop is in whole pixels. Example: labelY 100, drawY
		// 20 and _heightArea 80 give bookTop 120, drawBottom 180 and _bottomHalf 183; with bookY
		// 90 the visible height is min(63, 90) = 63.
		float labelY = (int)getLabelY();
		int bookTop = (int)(labelY + drawY);
		float drawBottom = labelY + _heightArea;

		_portIndex = portIndex;

		// Without a dummy, drawing needs a positive height rate and a cover top less than 2 pixels
		// below the label's draw bottom; with a dummy, setDummyPos decides instead.
		if (_dummy == null) {
			_drawPossible = _heightRate > 0.0f
					&& drawBottom + 1.0f + 1.0f > bookTop;
		}

		_bottomHalf = drawBottom + 2.0f + 1.0f;

		float height;
		if (_dummy != null || _drawPossible) {
			height = _bottomHalf - bookTop;
			if (height > bookY) height = bookY;

			if (height < 0.0f) height = 0.0f;
		} else height = 0.0f;

		// Only a real change raises _updateHeight, so setBookHeight relays the panels once per
		// change.
		if (bookY != _bookHBase || _bookTop != bookTop || height != _bookHeight) {
			_bookTop = bookTop;

			_updateHeight = true;
			_bookHBase = bookY;
			_bookHeight = height;
		}
	}

	@Override
	public void setDrawPossible() {
		_drawPossible = true;
	}

	@Override
	public void setBookHeight(CDODrumScroll drum) {
		if (_updateHeight && _panelCount > 0) {
			// The gap scales with the current size against the drum's center size: base 50, center
			// size 100 and drum gap 10 give 5.
			_bookOffset = (_bookHBase / drum.getThmSize(true)) * drum._bookOffset;

			updatePanelAll();
			_updateHeight = false;
		}
	}

	@Override
	public void setPanelAlpha(byte alpha) {
		if (_alphaRate != 1.0f) {
			// The & 0xFF reads the byte as 0 to 255 before scaling: 200 (stored as -56) at rate
			// 0.5 becomes 100.
			alpha = (byte)((alpha & 0xFF) * _alphaRate);
		}

		// Panels are updated only when the value changed; positions are then marked stale.
		if (_alpha != alpha) {
			for (int i = 0; i < _panelCount; i++) {
				_panelList[i].setAlpha(alpha);
			}

			_bookPos = true;
			if (_dummy != null) _dummy.setAlpha(alpha);
		}

		_alpha = alpha;
	}

	//********************************************************************************
	//
	//		タッチ処理
	//
	//********************************************************************************

	private boolean checkViewTouch(float x, float y) {
		// Keeps a selection only while the point stays in the region where it began (cover strip
		// for 1, caption band for 2) and over the same panel's x range; any failure clears it
		// through viewCancel.
		if (_touchNum < 0 || _touchNum >= _panelCount) {
			viewCancel();
			return false;
		}

		if (_viewSelect == 1) {
			if (y <= _bookTop || y >= _bookTop + _bookHeight) {
				viewCancel();
				return false;
			}
		} else if (_viewSelect == 2) {
			if (!checkTouchDetailHeight(y)) {
				viewCancel();
				return false;
			}
		} else {
			viewCancel();
			return false;
		}

		if (_panelList[_touchNum].checkTouchX(x)) return true;
		else {
			viewCancel();
			return false;
		}
	}

	public void startReset() {
		// Starts the return animation when the first panel lies left of its rest position, meaning
		// the row has been scrolled away from its start.
		if (_panelCount > 0) {
			CDVBookPanel book = _panelList[0];
			if (book._widthHalfOffset > book._x) {
				_resetPos = 2;
			}
		}
	}

	public void checkView(CDSTouch touch, boolean startReset) {
		int i;

		// _touchTime is refreshed only on a new touch start, so the double-touch window is
		// measured from there.
		if (startReset) {
			viewCancel();

			_touchTime = System.nanoTime();
		}

		// For touch type 111, a selection can begin only when no reset animation runs,
		// checkEndPort holds and the flick speed is within BPM_LANDPANEL_STOP (1.5) in either
		// direction.
		if (touch._type == 111) {
			//書籍のタッチ範囲を記録
			if (_resetPos < 2 && checkEndPort() && ((_panelVecX >= 0 && BPM_LANDPANEL_STOP >= _panelVecX) ||
					(_panelVecX <= 0 && -BPM_LANDPANEL_STOP <= _panelVecX))) {

				if (touch._y > _bookTop && touch._y < _bookTop + _bookHeight) {
					CDVBookPanel panel;
					for (i = _drawStart; i <= _drawEnd; i++) {
						panel = _panelList[i];
						if (panel.checkTouchX(touch._x)) {
							panel.setBookColor(true);

							// Removing before adding keeps one entry per panel and moves it to the
							// end of the list.
							_darkList.remove(panel);
							_darkList.add(panel);

							_viewSelect = 1;
							_touchNum = panel._index - 1;
							break;
						}
					}
				}

				//詳細テキストのタッチ範囲を記録
				if (_viewSelect == 0
						&& _stringAlpha > 0 && checkTouchDetailHeight(touch._y)) {

					// The caption band is tried only when no cover was hit and captions are
					// visible.
					CDVBookPanel panel;
					for (i = _drawStart; i <= _drawEnd; i++) {
						panel = _panelList[i];
						if (panel.checkTouchX(touch._x)) {
							_viewSelect = 2;
							_touchNum = panel._index - 1;
							break;
						}
					}
				}
			}

			// A new touch restarts the distances used by the scroll analytics.
			_vecMoveLength = 0.0f;
			_dragAnalytics = 0.0f;
		}

		// An active selection is rechecked on every touch. On type 113 inside the double-touch
		// window the open is deferred to centerUpdate through _keepRequest; outside it the view
		// opens at once.
		if (_viewSelect != 0) {
			if (checkViewTouch(touch._x, touch._y)
					&& touch._type == 113) {
				if (checkDoubleTime()) {
					_keepRequest = true;
				} else {
					openView();
				}
			}
		}
	}

	public void panelVecStop() {
		_panelVecX = 0.0f;
	}

	//********************************************************************************
	//
	//		ダミーパネルの作成＆破棄
	//
	//********************************************************************************

	public void createDummyLogo(GL10 gl) {
		CDVAppMain app = (CDVAppMain) _delegate;
		// Large screens use the alternate image name; _dummyTex is kept so deleteDummyLogo can
		// release the texture by name.
		if (app._layoutHelper.getScreenLarge()) {
			_dummyTex = app._textureManager.createImage(gl, "dmagazine_dummy_r");
		} else {
			_dummyTex = app._textureManager.createImage(gl, "dmagazine_dummy");
		}

		_dummy = new CDSSprite(_dummyTex);
		_dummy.setAlpha(_alpha);

		// Indices, draw range and motion are reset so nothing indexes into the empty panel array.
		_leftIndex = _rightIndex = 0;
		_leftLoadIndex = _loadFixIndex = 0;
		_drawStart = -1;
		_drawEnd = -2;

		resetMove();
	}

	private void deleteDummyLogo(GL10 gl) {
		CDVAppMain app = (CDVAppMain)_delegate;
		// Requires _dummy and _dummyTex to be non-null; each caller checks _dummy first.
		app._textureManager.releaseImage(gl, _dummyTex._name);
		_dummy.release();

		_dummyTex = null;
		_dummy = null;
	}

	public void updatePanelAll() {
		if (_panelCount > 0) {
			int i = 0;
			CDVBookPanel panel;

			CDVAppMain app = (CDVAppMain)_delegate;
			// Unloaded panels get a placeholder width of _bookHBase times the string data's
			// _loadRate; loaded ones (_thumbnailLoad 2) take their width through setWidth.
			float loadRate = app._drumString._loadRate;
			float bookW = _bookHBase * loadRate;
			float bookWhalf = bookW * 0.5f;
			float wHalfO = bookWhalf + _bookOffset;
			float bookHTex = bookW + 2;

			float height;
			// Height mode is the visible ratio _bookHeight / _bookHBase: 1 full, between 0 and 1
			// cropped, 0 hidden. Example: visible 63 of base 90 gives 0.7.
			if (_bookHBase != 0 && _bookHeight != 0) {
				height = _bookHeight / _bookHBase;
			} else {
				height = 0;
			}

			// When the ratio was 1 last time and still is, only the height is reapplied; otherwise
			// the ratio is cached in _uvRate and the matching height mode is set.
			if (_uvRate == height && height == 1.0f) {
				for (i = 0; i < _panelCount; i++) {
					panel = _panelList[i];
					if (panel._thumbnailLoad != 2) {
						panel.loadingWidth(bookW, bookWhalf, wHalfO, bookHTex);
					} else panel.setWidth(_bookHBase, _bookOffset,  2);

					panel.setHeight(_bookHeight);
				}
			} else {
				_uvRate = height;
				for (i = 0; i < _panelCount; i++) {
					panel = _panelList[i];

					if (panel._thumbnailLoad != 2) {
						panel.loadingWidth(bookW, bookWhalf, wHalfO, bookHTex);
					} else panel.setWidth(_bookHBase, _bookOffset,  2);

					if (height == 1.0f) {
						panel.setDefaultHeight(_bookHeight);
					} else if (height != 0) {
						panel.setSubHeight(_bookHeight, height);
					} else {
						panel.setHeightNon();
					}
				}
			}

			// Restores the left anchor: the anchor panel's _x becomes its new _widthHalfOffset
			// times _leftPosRate, so rate 0.5 with a half offset grown from 60 to 80 moves it from
			// 30 to 40, and resetPanelPos lays every other panel around it.
			if (_leftPosIndex < _panelCount) {
				panel = _panelList[_leftPosIndex];
				panel._x = panel._widthHalfOffset * _leftPosRate;

				resetPanelPos(panel);
				checkRange(0, CDSDirector.getInstance()._deviceInfo._screenWidth);
			}

			_bookPos = true;
		}
	}

	public void updateMove(boolean possible) {
		_touchPossible = possible;

		//ドラムの動きに応じて、書籍の表示SPを切り替える
		if (_dummy != null) {
			// The dummy is placed only for ports 1 to 5; any other port hides it.
			if (_portIndex > 0 && _portIndex < 6) {
				setDummyPos();
			} else _drawPossible = false;
		}
	}

	public byte centerUpdate(GL10 gl) {
		// Returns 0 when nothing moved, 1 for drag, flick or spring movement and 2 during the
		// reset animation.
		if (_panelCount == 0) return 0;

		CDVAppMain app = ((CDVAppMain)_delegate);
		byte moveType = 0;

		// Reset animation: each frame moves a quarter of the remaining distance to the first
		// panel's rest, so 100 pixels give steps of 25, 18.75 and so on. Once a step is below 0.25
		// the row snaps exactly, resetMove demotes _resetPos to 1 and checkSpring clears the
		// spring state.
		if (_resetPos == 2) {
			//リセット時の移動処理
			CDVBookPanel panel = _panelList[0];
			float moveX = (panel._widthHalfOffset - panel._x);
			_panelVecX = moveX - moveX * 0.75f;
			if (_panelVecX >= 0 &&_panelVecX < 0.25f
					|| _panelVecX <= 0 && _panelVecX > -0.25f) {

				_panelVecX = moveX;
				_vecMoveLength += _panelVecX;

				fixAllPos(_panelVecX);

				resetMove();
				checkSpring();
			} else {
				_vecMoveLength += _panelVecX;
				fixAllPos(_panelVecX);
			}

			//画像の読み込みを行う
			float bookX = _bookOffset;
			float screenWidth = CDSDirector.getInstance()._deviceInfo._screenWidth;
			CDODrumScroll drum = app._drumScroll;
			float bookHBase = drum.getThmSize(true);
			CDOResponseManager manager = app._responseManager;

			CDOTextureManager textureManager = app._textureManager;

			float texRate;
			float offset = drum._bookOffset;
			for (int i = 0; i < _panelCount; i++) {
				panel = _panelList[i];

				texRate = panel._texRate * bookHBase;
				if (panel._x + texRate * 0.5f > 0) {
					requestImage(gl, panel, textureManager, manager);
				}

				bookX += texRate + offset;
				if (bookX >= screenWidth) break;
			}

			setLeftRate(true);

			_bookPos = true;

			moveType = 2;

		} else {
			// Drag: the gathered _dragLength is applied with rubber banding at both ends.
			if (_dragMove) {

				if (_dragLength != 0) {
					moveType = 1;

					float screenWidth = CDSDirector.getInstance()._deviceInfo._screenWidth;
					if (_dragLength > 0) {
						CDVBookPanel panel = _panelList[0];
						float wHalfO = panel._widthHalfOffset;
						// Crossing the left rest keeps the part up to the rest line and scales
						// only the excess: x 90, rest 100 and drag 30 give (100 + 20 * 0.35) - 90
						// = 17, so the panel stops at 107. A panel already past its rest moves 35
						// percent of the drag.
						if (panel._x < wHalfO) {
							if (panel._x + _dragLength >= wHalfO) {
								//reset状態に突入
								_dragLength = (wHalfO + ((_dragLength + panel._x) - wHalfO) * BPM_SPRING_RATE) - panel._x;
							}
						} else _dragLength *= BPM_SPRING_RATE;
					} else {
						// Mirror rule for dragging left, with the last panel's rest at screen
						// width minus its _widthHalfOffset.
						CDVBookPanel panel = _panelList[_panelCount - 1];
						float wHalfO = screenWidth - panel._widthHalfOffset;
						if (panel._x > wHalfO) {
							if (panel._x + _dragLength < wHalfO) {
								//reset状態に突入
								_dragLength = (wHalfO + ((_dragLength + panel._x) - wHalfO) * BPM_SPRING_RATE) - panel._x;
							}
						} else _dragLength *= BPM_SPRING_RATE;
					}

					fixAllPos(_dragLength);
					// A single frame's drag longer than the screen width enters reset state 1.
					if (_resetPos == 0){
						//リセットモードに突入
						if (_dragLength > 0) {
							if (_dragLength > screenWidth) {
								_resetPos = 1;
							}
						} else if (_dragLength < 0) {
							if (-_dragLength > screenWidth) {
								_resetPos = 1;
							}
						}
					}

					_dragLength = 0;
				}

				// Marked during drags so that checkSpring runs once dragging ends.
				_springMove = true;
			} else {
				// Flick: velocity decays by 0.965 per frame and stops below 0.25 in size, handing
				// over to the spring.
				if (_panelVecX != 0) {
					moveType = 1;

					_panelVecX *= 0.965f;
					_vecMoveLength += _panelVecX;

					if (_panelVecX >= 0 && _panelVecX < 0.25f
							|| _panelVecX <= 0 && _panelVecX > -0.25f) {
						_panelVecX = 0.0f;
						_springMove = true;
						_dragMove = false;
						_dragLength = 0;
					} else fixAllPos(_panelVecX);

					checkSpring();
				}
				else if (app._drumScroll.getThmSize(true) == _bookHBase || _springMove) {
					checkSpring();
					if (_springMove) moveType = 1;
				}
			}

			// With a selection, the held point comes from the drum scroll: a deferred tap opens
			// once the double-touch window has passed, and a cover held for CDL_LONGTOUCH_SECOND
			// or longer switches to the caption selection and opens the introduction.
			if (_viewSelect != 0) {
				app._runCheck.setUpdate();

				CDODrumScroll scroll = app._drumScroll;
				if (checkViewTouch(scroll.getX(), scroll.getY())) {
					if (_keepRequest) {
						if (!checkDoubleTime()) {
							openView();
						}
					} else if (_viewSelect == 1
							&& CDOAppConfig.CDL_LONGTOUCH_SECOND <= System.nanoTime() - _touchTime) {
						_viewSelect = 2;
						openView();
					}
				}
			}
		}

		// Any movement marks positions stale and, after a drag, flick or spring step, recomputes
		// the left anchor. While ana.checkScroll(_index) is false, three flick checks follow: drag
		// distance against 26 times screen scale (skipped during reset), motion distance against
		// 105 times scale, and motion against that plus the drag distance.
		if (moveType != 0) {

			if (moveType == 1) setLeftRate(true);

			_bookPos = true;

			CDOAnalytics ana = app._analytics;
			if (!ana.checkScroll(_index)) {
				float scale = CDSDirector.getInstance()._deviceInfo._screenScale;
				float threshold = 105 * scale;
				if (_resetPos < 2) {
					final float flickThreshold = 26 * scale;
					ana.checkScrollFlick(_dragAnalytics, flickThreshold, _index, _listID);
				}

				ana.checkScrollFlick(_vecMoveLength, threshold, _index, _listID);
				ana.checkScrollFlick(_vecMoveLength, threshold + _dragAnalytics, _index, _listID);
			}
		}

		return moveType;
	}

	//********************************************************************************
	//
	//		ピリオド開始処理
	//
	//********************************************************************************

	public void openingYBook(GL10 gl, float per, int drawY, int boundBottom) {
		// Scales _bookHBase and _bookHeight by per for this layout pass only, clamping the base at
		// the drum's _drawThmMin, and restores both at the end so the stored sizes stay unscaled.
		_bookTop = getLabelY() + drawY;

		float bookHBase = _bookHBase;
		float bookHeight = _bookHeight;

		CDODrumScroll scroll = ((CDVAppMain)_delegate)._drumScroll;

		if (_panelCount > 0) {

			_bookHBase *= per;
			if (scroll._drawThmMin > _bookHBase) {
				_bookHBase = scroll._drawThmMin;
			}

			_bookHeight = _bookHeight * per;

			updatePanelAll();
			if (_leftIndex < _panelCount) {
				setBookPos(gl);
			}
		} else {
			if (_dummy != null) {
				// The logo height is a fixed fraction of screen height scaled by current size over
				// center size; its width keeps the texture's aspect ratio, and it is centered
				// horizontally and vertically in the cover strip.
				CDSDeviceInfo info = CDSDirector.getInstance()._deviceInfo;

				float hBase = info._screenHeight * 0.056338028169014084507042253521127f;
				float height = hBase * (_bookHBase / scroll.getThmSize(true));
				float width = ((float)_dummyTex._srcWidth / (float)_dummyTex._srcHeight) * height;

				float dummyY = _bookTop + (_bookHeight - height) * 0.5f;
				_dummy.setWidth(width);
				_dummy.setPosition((info._screenWidth - width) * 0.5f, dummyY);

				_drawPossible = true;
				// A logo reaching past boundBottom is cropped in both height and UV, and hidden if
				// its top is already below: dummyY 300, height 40 and bound 320 give height 20 and
				// UV rate 0.5.
				if (dummyY + height > boundBottom) {
					float rate = boundBottom - dummyY;
					if (rate < 0) {
						_drawPossible = false;
					} else {
						_dummy.setUVY2Rate(rate / height);
						_dummy.setHeight(rate);
					}
				} else {
					_dummy.setUVY2Rate(1);
					_dummy.setHeight(height);
				}
			}
		}

		_bookHBase = bookHBase;
		_bookHeight = bookHeight;
	}

	public void endOpening() {
		super.endOpening();
		if (_dummy != null) {
			// The dummy stays visible only for ports 2 to 4, touch is enabled for ports 1 to 5,
			// and port 3 starts with fully opaque captions and height rate 1.
			if (_portIndex > 1 && _portIndex < 5) {
				setDummyPos();
			} else {
				_dummy.setHeight(0);
				_drawPossible = false;
			}
		}

		if (_portIndex > 0 && _portIndex < 6) {
			_touchPossible = true;

			// 文字列処理
			if (_portIndex == 3) {
				_stringAlpha = 255;
				for (int i = 0; i < _panelCount; i++) {
					_panelList[i].setStringAlpha((byte)255);
				}

				_heightRate = 1.0f;
			}
		}
	}

	//********************************************************************************
	//
	//		描画処理
	//
	//********************************************************************************

	@Override
	public void drawString(GL10 gl) {
		// Captions draw only when visible, drawing is allowed and covers are larger than the
		// drum's _drawThmMin.
		if (_drawPossible && _stringAlpha != 0.0f) {
			if (_bookHBase > ((CDVAppMain)_delegate)._drumScroll._drawThmMin) {
				for (int i = _drawStart; i <= _drawEnd; i++) {
					_panelList[i].drawString(gl);
				}
			}
		}
	}

	@Override
	public void drawBook(GL10 gl) {
		if (_drawPossible) {
			if (_dummy == null) {
				// Above _drawShadowMin panels draw through drawPanel, between the two thresholds
				// through drawBook, and at or below _drawThmMin nothing is drawn.
				if (_bookHBase > ((CDVAppMain)_delegate)._drumScroll._drawShadowMin) {
					for (int i = _drawStart; i <= _drawEnd; i++) {
						_panelList[i].drawPanel(gl);
					}
				} else if (_bookHBase > ((CDVAppMain)_delegate)._drumScroll._drawThmMin) {
					for (int i = _drawStart; i <= _drawEnd; i++) {
						_panelList[i].drawBook(gl);
					}
				}
			} else CDSDirector.getInstance()._renderer.draw(gl, _dummy);
		}
	}

	public void drawBookOpening(GL10 gl, float per) {
		float bHBack = _bookHBase;

		// Scales _bookHBase only for the threshold checks inside drawBook, then puts it back.
		_bookHBase *= per;
		drawBook(gl);
		_bookHBase = bHBack;
	}

	public void drawRanking(GL10 gl) {
		// Same conditions as drawString.
		if (_drawPossible && _stringAlpha > 0.0f) {
			if (_bookHBase > ((CDVAppMain)_delegate)._drumScroll._drawThmMin) {
				for (int i = _drawStart; i <= _drawEnd; i++) {
					_panelList[i].drawRanking(gl);
				}
			}
		}
	}

	//********************************************************************************
	//
	//		パネルの座標計算
	//
	//********************************************************************************

	private void resetPanelPos(CDVBookPanel panel) {
		CDVBookPanel temp;
		float pos, x;
		int i;

		// Lays out the row around the given panel without moving it: to the right each center sits
		// _widthHalfOffset past the previous right edge, to the left _widthHalfOffset before the
		// previous left edge. Example: anchor x 100 with half width 40 puts a right neighbor with
		// half offset 45 at 185.
		pos = panel._x;
		pos += panel._widthHalf;

		for (i = panel._index; i < _panelCount; i++) {
			temp = _panelList[i];

			x = temp._x = pos + temp._widthHalfOffset;
			pos = x + temp._widthHalf;
		}

		pos = panel._x;
		pos -= panel._widthHalf;

		for (i = panel._index - 2; i >= 0; i--) {
			temp = _panelList[i];

			x = temp._x = pos - temp._widthHalfOffset;
			pos = x - temp._widthHalf;
		}
	}

	private void fixAllPos(float distance) {
		// Shifts every panel, visible or not, so relative spacing is kept.
		for (int i = 0; i < _panelCount; i++) {
			_panelList[i]._x += distance;
		}
	}

	//********************************************************************************
	//
	//		タッチUP計算
	//
	//********************************************************************************

	public void setDrag(float length) {
		// Only accumulates; centerUpdate applies and zeroes _dragLength, while _dragAnalytics
		// keeps the total for analytics.
		_dragLength += length;
		_dragAnalytics += length;

		_dragMove = true;
	}

	public void flickStart(float vec) {
		if (_panelCount > 0 && _viewSelect == 0) {
			float scale = CDSDirector.getInstance()._deviceInfo._screenScale;
			// Flicks within 9 times screen scale count as none, a flick toward an end already at
			// its rest is dropped, and no flick is taken while a selection exists.
			_panelVecX = (vec > 0 && vec <= (9 * scale)
					|| vec < 0 && vec >= (-9 * scale)) ? 0 : vec;

			if (_panelVecX > 0) {
				CDVBookPanel panel = _panelList[0];
				if (panel._widthHalfOffset <= panel._x) _panelVecX = 0;
			} else if (_panelVecX < 0) {
				CDVBookPanel panel = _panelList[_panelCount - 1];
				if (CDSDirector.getInstance()._deviceInfo._screenWidth - panel._widthHalfOffset >= panel._x) {
					_panelVecX = 0;
				}
			}
		}

		// Dragging ends and the spring is armed either way, with its history and the analytics
		// distances reset.
		_dragMove = false;
		_dragLength = 0;

		_springMove = true;
		_springBefore = 0.0f;

		_vecMoveLength = 0;
		_dragAnalytics = 0;
	}

	public void startSpring() {
		_springMove = true;
		_dragMove = false;
	}

	//********************************************************************************
	//
	//		インデックス計算
	//
	//********************************************************************************

	private void setLeftRate(boolean loading) {
		// Skipped until sizes are known (_bookHBase not -1 and a nonzero gap) and panels exist.
		if (_bookOffset != 0 && _bookHBase != -1 && _panelCount > 0) {
			checkRange(0, CDSDirector.getInstance()._deviceInfo._screenWidth);

			// Defaults to the last panel when no drawn panel has _x >= 0.
			_leftPosIndex = _panelCount - 1;
			CDVBookPanel panel;

			for (int i = _drawStart; i <= _drawEnd; i++) {
				panel = _panelList[i]; 
				if (panel._x >= 0) {
					_leftPosIndex = panel._index - 1;
					break;
				}
			}

			// With loading, the load anchor also steps back one when the previous panel's right
			// edge is still at or right of 0, so that partly visible panel anchors the relayout.
			if (loading) {
				_loadFixIndex = _leftPosIndex;
				if (_loadFixIndex > 0) {
					panel = _panelList[_loadFixIndex - 1];
					if (panel._x + panel._widthHalf >= 0) _loadFixIndex--;
				}
			}

			panel = _panelList[_leftPosIndex];
			// Example: _x 30 over _widthHalfOffset 60 stores 0.5.
			_leftPosRate = panel._x / panel._widthHalfOffset;
		}
	}

	//********************************************************************************
	//
	//		スプリング計算
	//
	//********************************************************************************

	public void resetScroll() {
		_dragLength = 0;
		_panelVecX = 0;
		_springBefore = 0.0f;
	}

	private void checkSpring() {
		_springMove = false;

		// First panel right of its left rest springs back left. Otherwise the last panel is pulled
		// to the smaller of its right rest and where it would sit with the first panel at rest, so
		// a row narrower than the screen aligns to the left.
		if (_panelCount == 0) return;

		CDVBookPanel odrPanel, ndrPanel;
		float odrWidthHalfOffset, diff;

		odrPanel = _panelList[0];
		odrWidthHalfOffset = odrPanel._widthHalfOffset;
		diff = odrPanel._x - odrWidthHalfOffset;
		if (diff > 0) {
			moveSpring(diff, odrPanel._x, odrWidthHalfOffset);

		} else if (diff < 0) {
			ndrPanel = _panelList[_panelCount - 1];
			float ndrPos, ndrWidthHalfOffset;

			ndrWidthHalfOffset = CDSDirector.getInstance()._deviceInfo._screenWidth - ndrPanel._widthHalfOffset;
			// Position the last panel would have if the first panel sat at its rest.
			ndrPos = ndrPanel._x - odrPanel._x + odrWidthHalfOffset;
			if (ndrWidthHalfOffset <= ndrPos) ndrPos = ndrWidthHalfOffset;

			diff = ndrPanel._x - ndrPos;
			if (diff < 0) moveSpring(diff, ndrPanel._x, ndrPos);
			else _springBefore = 0.0f;
		} else _springBefore = 0.0f;
	}

	private void moveSpring(float diff, float x, float pos) {
		// A spring's first frame only records the overshoot; later frames with the same sign
		// shrink it by 0.85 and place the row at rest plus the new overshoot. Example: 10 is
		// recorded, then 8.5, then 7.225; once within 0.25 the row snaps to rest.
		if (_springBefore * diff > 0) {
			diff *= 0.85f;

			if (_springBefore > 0 && diff <= 0.25f
					|| _springBefore < 0 && diff >= -0.25f) {
				fixAllPos(pos - x);

				_springMove = true;
				fixVecDistance(diff);
				_springBefore = 0.0f;
			} else {
				fixAllPos(pos - x + diff);

				_springMove = true;
				// The part removed this frame is taken off an opposite-sign motion distance by
				// fixVecDistance.
				fixVecDistance(_springBefore - diff);
				_springBefore = diff;
			}
		} else {
			_springBefore = diff;
			_vecMoveLength = 0;

			_springMove = true;
		}

		// Every spring step cancels any remaining flick velocity.
		_panelVecX = 0;
	}

	//********************************************************************************
	//
	//		延長処理
	//
	//********************************************************************************

	@Override
	public void refresh(GL10 gl) {
		super.refresh(gl);

		boolean start = _portIndex == 3 ? true : false;

		// Outside port 3, a first panel anchored right of its rest is pulled back to the rest
		// before relayout.
		if (_bookHBase != -1 && !start && _leftPosIndex == 0 && _leftPosRate > 1.0f) {
			_leftPosRate = 1.0f;
		}

		updatePanelAll();

		byte stringAlpha = (byte)_stringAlpha;
		CDVAppMain app = ((CDVAppMain)_delegate);
		CDOTextureManager textureManager = app._textureManager;
		CDODrumStringData dStr = app._drumString;

		for (int i = 0; i < _panelCount; i++) {
			CDVBookPanel panel = _panelList[i];

			panel.refresh();
			// Panels that have captions get them rebuilt with the current alpha.
			if (panel.isCreateString()) {
				panel.clearText(gl, textureManager);
				panel.createString(gl, textureManager, dStr, _kindType);
				panel.setStringAlpha(stringAlpha);
			}
		}

		// At port 3 an ongoing drag becomes a spring.
		if (start && _dragMove) { startSpring(); }

		viewCancel();
		if (!start) _stringAlpha = 0.0f;
		_springBefore = 0.0f;

		// Captions are repositioned only when drawing is allowed, panels are visible and the label
		// area is taller than the drum's label height.
		if (_drawPossible && _drawStart >= 0
				&& _heightArea > app._drumScroll._labelHeight) {
			_bookPos = false;
			setBookPosString(gl);
		}

		if (_dummy != null) _dummy.setNextVertex();
	}

	public boolean thumbnailComplete() {
		CDVBookPanel panel;
		// Incomplete while any drawn panel has _thumbnailLoad 1; otherwise reports whether panels
		// were created.
		for (int i = _drawStart; i <= _drawEnd; i++) {
			panel = _panelList[i];
			if (panel._thumbnailLoad == 1) {
				return false;
			}
		}

		return _create;
	}

	//********************************************************************************
	//
	//		スプライト位置更新
	//
	//********************************************************************************

	public void setBookPosIfNeed(GL10 gl) {
		if (_bookPos && _drawPossible && _leftIndex < _panelCount) {
			setBookPos(gl);
		}
	}

	public void setBookPos(GL10 gl) {
		_bookPos = false;
		// Without captions only setSpritePos runs, with _bookTop - 1 as third argument; otherwise
		// setBookPosString also places captions.
		if (_stringAlpha == 0.0f) {
			float shadowY = _bookTop - 1;
			for (int i = _drawStart; i <= _drawEnd; i++) {
				_panelList[i].setSpritePos(_bookTop, 1, shadowY);
			}
		} else setBookPosString(gl);
	}

	private void setBookPosString(GL10 gl) {
		CDODrumStringData dStr = ((CDVAppMain)_delegate)._drumString;

		// Caption rows sit at fixed offsets below the cover bottom; each row's visible fraction is
		// (row height - overflow past _bottomHalf) / row height.
		float bookY1 = _bookTop + _bookHeight;
		float bookY2 = bookY1 + dStr._nameY;
		float bookY3 = bookY1 + dStr._dateY;
		float bookY6 = bookY1 + dStr._arrowY;

		// 下端の座標を入れてから表示率に置き換える
		float bookY5Rate = bookY3 + dStr._dateH;
		float bookY7RateHeight = dStr._arrowH;
		float bookY7Rate = bookY6 + bookY7RateHeight;
		float bookY4Rate;

		// Clipping applies only for ports up to 4. Example: date row top 170, height 20 and
		// _bottomHalf 183 give overflow 7 and rate 0.65. When the date row is fully hidden the
		// name row is clipped instead and the date rate set to 0.
		if (_portIndex <= 4) {
			if (bookY5Rate > _bottomHalf) {
				bookY5Rate = (dStr._dateH - (bookY5Rate - _bottomHalf)) / dStr._dateH;
				if (bookY5Rate <= 0) {
					bookY4Rate = bookY2 + dStr._nameH;
					if (bookY4Rate > _bottomHalf) {
						bookY4Rate = (dStr._nameH - (bookY4Rate - _bottomHalf)) / dStr._nameH;
						if (bookY4Rate < 0) bookY4Rate = 0;
					}
					bookY5Rate = 0;
					if (bookY4Rate > 1) bookY4Rate = 1;
				} else bookY4Rate = 1;
			} else bookY4Rate = 1;

			// The arrow row is clipped in height as well as rate.
			if (bookY7Rate > _bottomHalf) {
				bookY7Rate = (bookY7RateHeight - (bookY7Rate - _bottomHalf)) / bookY7RateHeight;
				if (bookY7Rate < 0) bookY7Rate = 0;
				bookY7RateHeight *= bookY7Rate;
			}

			if (bookY5Rate > 1) bookY5Rate = 1;
			if (bookY7Rate > 1) bookY7Rate = 1;
		} else bookY4Rate = 1;

		boolean ranking = dStr._ranking;
		float fixX = 0;
		float rankY = 1;
		float rankS = 1;

		// Ranking rows are clipped only once the name row is fully hidden; otherwise they show in
		// full.
		if (ranking) {
			dStr.setRankingFixX(_bookHBase * 0.014f);
			fixX = _bookTop + dStr._rankingFixX;

			if (bookY4Rate <= 0) {
				rankS = fixX + dStr._rankingStrY + dStr._rankingStrH;
				if (rankS > _bottomHalf) {
					rankS = (dStr._rankingStrH - (rankS - _bottomHalf)) / dStr._rankingStrH;
					if (rankS < 0) rankS = 0;
				}

				rankY = fixX + dStr._rankingH;
				if (rankY > _bottomHalf) {
					rankY = (dStr._rankingH - (rankY - _bottomHalf)) / dStr._rankingH;
					if (rankY < 0) rankY = 0;
				}

				if (rankY > 1) rankY = 1;
				if (rankS > 1) rankS = 1;

			} else {
				rankS = rankY = 1;
			}
		}

		CDVBookPanel panel;
		float shadowY = _bookTop - 1;

		for (int i = _drawStart; i <= _drawEnd; i++) {
			panel = _panelList[i];

			panel.setSpritePos(_bookTop, 1, shadowY);
			if (panel.isCreateString()) {
				// A panel still waiting for its caption gets it built here while captions are
				// visible.
				if (_stringAlpha > 0 && panel._requestString) {
					panel.createString(gl, ((CDVAppMain)_delegate)._textureManager, dStr, _kindType);
					panel.setStringAlpha((byte)_stringAlpha);
				}

				panel.stringPosition(bookY2, bookY3, bookY6, dStr);
				panel.setStringUVY2Rate(bookY4Rate, bookY5Rate, bookY7Rate, bookY7RateHeight);

				if (ranking) {
					panel.rankingPosition(fixX, rankY, rankS, dStr);
				}
			}
		}
	}

	//********************************************************************************
	//
	//		索引計算
	//
	//********************************************************************************

	private void checkRange(float offsetX, float offsetW) {
		// _leftIndex becomes the first panel whose right edge passes offsetX, _rightIndex the
		// panel before the first one lying wholly at or beyond offsetW; with none visible both
		// stay _panelCount and the draw range stays empty.
		_rightIndex = _leftIndex = _panelCount;
		CDVBookPanel panel;

		for (int i = 0; i < _panelCount; i++) {
			panel = _panelList[i];
			if (_leftIndex == _panelCount) {
				if (panel._x + panel._widthHalf > offsetX) {
					_leftIndex = panel._index - 1;
					_rightIndex = _panelCount - 1;
				}
			} else if (panel._x >= offsetW
					&& panel._x - panel._widthHalf >= offsetW) {
				_rightIndex = panel._index - 2;
				break;
			}
		}

		if (_rightIndex < _leftIndex) _rightIndex = _leftIndex;

		_drawStart = -1;
		_drawEnd = -2;
		if (_leftIndex < _panelCount) {
			_drawStart = _leftIndex;
			_drawEnd = _rightIndex;
		}

		// Loading starts at the smaller of _leftIndex and _loadFixIndex.
		_leftLoadIndex = _leftIndex;
		if (_leftLoadIndex > _loadFixIndex) _leftLoadIndex = _loadFixIndex;
	}

	public int calcMaxRight(boolean center) {
		if (_leftIndex < _panelCount) {
			int i;
			CDODrumScroll drum = ((CDVAppMain)_delegate)._drumScroll;
			// At the drum's maximum size the current range is the answer. Otherwise the row is
			// simulated at the target size (center or side gap) from the left panel's x, advancing
			// by two half widths plus the gap, and the result is the panel before the first whose
			// left edge reaches the screen width. Returns -1 with nothing visible.
			if (drum.checkThmMax(center, _bookHBase)) return _rightIndex;

			CDSDeviceInfo info = CDSDirector.getInstance()._deviceInfo;

			float screenWidth = info._screenWidth;
			float bookXBase = (center ? drum._bookOffset : drum._bookSpaceOffset);
			float bookHBase05 = drum.getThmSize(center) * 0.5f;
			float bookX = _panelList[_leftIndex]._x;
			float texRateOdr = _panelList[_leftIndex]._texRate * bookHBase05;
			float texRateNdr;

			for (i = _leftIndex + 1; i < _rightIndex; i++) {
				texRateNdr = _panelList[i]._texRate * bookHBase05;
				bookX += texRateOdr + texRateNdr + bookXBase;
				if (bookX - texRateNdr >= screenWidth) {
					return i - 1;
				}

				texRateOdr = texRateNdr;
			}
			return _rightIndex;
		}
		return -1;
	}

	public boolean createStringCenter(GL10 gl, long startTime, long limitTime) {
		boolean result = false;
		if (_leftIndex < _panelCount) {
			result = createString(gl, startTime, limitTime, _leftIndex, _rightIndex);
		}
		return result;
	}

	public boolean createStringSide(GL10 gl, long startTime, long limitTime) {
		boolean result = false;
		int drawStart;
		int drawEnd;

		if (_leftIndex < _panelCount) {
			result = false;

			// Builds captions for a band on each side as wide as the visible range: left 5 and
			// right 8 give 2 to 4 and 9 to 11, clamped to the array.
			drawEnd = _leftIndex - 1;
			if (drawEnd >= 0) {
				drawStart = _leftIndex - (_rightIndex - _leftIndex);
				if (drawStart < 0) drawStart = 0;
				result = createString(gl, startTime, limitTime, drawStart, drawEnd);
			}

			// The right band is skipped once the time budget is used up.
			if (limitTime < (System.nanoTime() - startTime)) return result;

			drawStart = _rightIndex + 1;
			if (drawStart < _panelCount) {
				drawEnd = _rightIndex + (_rightIndex - _leftIndex);

				if (drawEnd >= _panelCount) drawEnd = _panelCount - 1;
				if (createString(gl, startTime, limitTime, drawStart, drawEnd)) {
					result = true;
				}
			}
		}

		return result;
	}

	public boolean createStringOther(GL10 gl, long startTime, long limitTime) {
		boolean result = false;
		// Not during the reset animation; the visible range is narrowed to the panels that would
		// fit at center size before their captions are built.
		if (_leftIndex < _panelCount && _resetPos < 2) {
			int right;
			float bookX;

			CDVAppMain appMain = (CDVAppMain) _delegate;
			CDODrumScroll drum = appMain._drumScroll;
			float screenWidth = CDSDirector.getInstance()._deviceInfo._screenWidth;

			CDVBookPanel panel = _panelList[_leftIndex];
			bookX = panel._x;
			right = _rightIndex;

			float thp05 = drum.getThmSize(true) * 0.5f;
			float thd = drum._bookOffset;

			float texRateOdr = panel._texRate * thp05;

			float texRateNdr;
			for (int i = _leftIndex + 1; i < _rightIndex; i++) {
				panel = _panelList[i];
				texRateNdr = panel._texRate * thp05;
				bookX += texRateOdr + texRateNdr + thd;
				if (bookX - texRateNdr < screenWidth) {
					texRateOdr = texRateNdr;
				} else {
					right = i;
					break;
				}
			}

			// Returns false without building if measuring used up the budget.
			if (limitTime < (System.nanoTime() - startTime)) return false;

			result = createString(gl, startTime, limitTime, _leftIndex, right);
		}

		return result;
	}

	private boolean createString(GL10 gl, long startTime, long limitTime, int drawStart, int drawEnd) {
		// Only the first panel still needing a caption decides: with budget left (limitTime 0
		// means unlimited) stringStart builds from it to drawEnd and true is returned; otherwise
		// false.
		for (int i = drawStart; i <= drawEnd; i++) {
			CDVBookPanel panel = _panelList[i];
			if (panel._requestString) {
				if (limitTime == 0 || limitTime >= (System.nanoTime() - startTime)) {
					stringStart(gl, startTime, limitTime, i, drawEnd);
					return true;
				}
				break;
			}
		}

		return false;
	}

	private void stringStart(GL10 gl, long startTime, long limitTime, int drawStart, int drawEnd) {
		CDVAppMain appMain = (CDVAppMain)_delegate;
		CDODrumStringData dStr = appMain._drumString;
		CDOTextureManager textureManager = appMain._textureManager;
		byte stringAlpha = (byte)_stringAlpha;

		float bookY1 = _bookTop + _bookHeight;
		float bookY2 = bookY1 + dStr._nameY;
		float bookY3 = bookY1 + dStr._dateY;
		float bookY6 = bookY1 + dStr._arrowY;
		float bookY7 = dStr._arrowH;
		boolean ranking = dStr._ranking;
		float bookY4Rate, bookY5Rate, bookY6Rate;

		// Same clipping rules as setBookPosString, computed once for the whole range.
		if (_portIndex <= 4) {
			// 下端の座標を入れてから表示率に置き換える
			bookY5Rate = bookY3 + dStr._dateH;
			if (bookY5Rate > _bottomHalf) {
				bookY5Rate = (dStr._dateH - (bookY5Rate - _bottomHalf)) / dStr._dateH;
				if (bookY5Rate <= 0) {
					bookY4Rate = bookY2 + dStr._nameH;
					if (bookY4Rate > _bottomHalf) {
						bookY4Rate = (dStr._nameH - (bookY4Rate - _bottomHalf)) / dStr._nameH;
						if (bookY4Rate < 0) bookY4Rate = 0;
					}
					bookY5Rate = 0;
					if (bookY4Rate > 1) bookY4Rate = 1;
				} else bookY4Rate = 1;
			} else bookY4Rate = 1;

			bookY6Rate = bookY6 + bookY7;
			if (bookY6Rate > _bottomHalf) {
				bookY6Rate = (bookY7 - (bookY6Rate - _bottomHalf)) / bookY7;
				if (bookY6Rate < 0) bookY6Rate = 0;
				bookY7 *= bookY6Rate;
			}

			if (bookY5Rate > 1) bookY5Rate = 1;
			if (bookY6Rate > 1) bookY6Rate = 1;
		} else {
			bookY5Rate = 1;
			bookY6Rate = 1;
			bookY4Rate = 1;
		}

		float y1, rankY, rankS;

		if (ranking) {
			dStr.setRankingFixX(_bookHBase * 0.014f);
			y1 = _bookTop + dStr._rankingFixX;

			if (bookY4Rate <= 0) {
				rankS = y1 + dStr._rankingStrY + dStr._rankingStrH;
				if (rankS > _bottomHalf) {
					rankS = (dStr._rankingStrH - (rankS - _bottomHalf)) / dStr._rankingStrH;
					if (rankS < 0) rankS = 0;
				}

				rankY = y1 + dStr._rankingH;
				if (rankY > _bottomHalf) {
					rankY = (dStr._rankingH - (rankY - _bottomHalf)) / dStr._rankingH;
					if (rankY < 0) rankY = 0;
				}

				if (rankY > 1) rankY = 1;
				if (rankS > 1) rankS = 1;

			} else {
				rankS = 1;
				rankY = 1;
			}
		} else {
			rankS = 1;
			rankY = 1;
			y1 = 0;
		}

		CDVBookPanel panel;
		for (int i = drawStart; i <= drawEnd; i++) {
			panel = _panelList[i];

			if (panel._requestString) {
				// The budget is checked between panels, so building stops part way and resumes on
				// a later call.
				if (limitTime != 0 && limitTime < (System.nanoTime() - startTime)) break;

				panel.createString(gl, textureManager, dStr, _kindType);
				panel.setStringAlpha(stringAlpha);

				if (ranking) {
					panel.rankingPosition(y1, rankY, rankS, dStr);
				}

				panel.stringPosition(bookY2, bookY3, bookY6, dStr);
				panel.setStringUVY2Rate(bookY4Rate, bookY5Rate, bookY6Rate, bookY7);
			}
		}
	}

	//********************************************************************************
	//
	//		拡縮処理
	//
	//********************************************************************************

	@Override
	public void menuStart() {
		// Opening the menu drops the selection and returns every cover to normal color at once.
		viewCancel();

		for (int i = 0; i < _panelCount; i++) {
			_panelList[i].setBookColor(false);
		}
		_darkList.clear();
	}

	@Override
	public void menuStart(GL10 gl) {
		if (_drawPossible && _leftIndex < _panelCount) {
			setBookPos(gl);
		}
	}

	//********************************************************************************
	//
	//		ダミーパネルの位置変更
	//
	//********************************************************************************

	private void setDummyPos() {
		CDSDeviceInfo info = CDSDirector.getInstance()._deviceInfo;
		CDODrumScroll drum = ((CDVAppMain)_delegate)._drumScroll;

		float top = getLabelY();
		// Logo size uses the same screen-height fraction as openingYBook, scaled by current over
		// center size; its y comes from the drum for the current port.
		float h = info._screenHeight * 0.056338028169014084507042253521127f;
		float height = h * (_bookHBase / drum.getThmSize(true));
		float width = ((float)_dummyTex._srcWidth / (float)_dummyTex._srcHeight) * height;
		float bottom = top + getLabelH();

		float dummyY = drum.getDummyY(_portIndex);

		float y1;
		// For ports up to 4 the bottom is cropped at _bottomHalf through the UV bottom rate; if
		// nothing stays visible, or the label bottom equals _bottomHalf, the logo is hidden.
		if (dummyY + height > _bottomHalf && _portIndex <= 4) {
			y1 = height - (dummyY + height - _bottomHalf);
			if (y1 > 0 && bottom != _bottomHalf) {
				_drawPossible = _bottomHalf >= dummyY;

				float y2 = y1 / height;
				if (y2 > 1) y2 = 1;
				else if (y2 < 0) y2 = 0;
				_dummy.setUVY2Rate(y2);
			} else {
				_drawPossible = false;
				_dummy.setUVY2Rate(0);
				y1 = 0;
			}
		} else {
			_dummy.setUVY2Rate(1);
			_drawPossible = true;
			y1 = height;
		}

		// A logo starting above the label top is cut there: it moves down to the top, loses that
		// much height, and the UV top rate skips the cut part.
		if (top > dummyY) {
			float y2 = top - dummyY;
			dummyY += y2;
			y1 -= y2;
			_dummy.setUVYRate(y2 / height);
		} else if (_dummy._uvTop != 0) {
			_dummy.setUVYRate(0);
		}

		_dummy.setRect((info._screenWidth - width) * 0.5f, dummyY, width, y1);

		// Hidden whenever the label area is no taller than the drum's label height.
		if (drum._labelHeight >= _heightArea) _drawPossible = false;
	}

	//********************************************************************************
	//
	//		画像ロード処理
	//
	//********************************************************************************

	@Override
	public void request(GL10 gl, int count, boolean possible, boolean center) {
		// Requests thumbnails from _leftLoadIndex rightwards. With possible set, every panel may
		// be checked and count caps successful requests; otherwise only count panels are checked.
		if (_leftLoadIndex < _panelCount
			&& _resetPos < 2
			&& count > 0) {

			_requestFix = false;

			CDVAppMain appMain = (CDVAppMain)_delegate;

			CDODrumScroll drum = appMain._drumScroll;
			CDOResponseManager manager = appMain._responseManager;
			CDOTextureManager textureManager = appMain._textureManager;

			float bookHBase05;
			float widthDefault = CDSDirector.getInstance()._deviceInfo._screenWidth;
			CDVBookPanel panel;
			float bookWidth;
			float charTxs;
			float y1;
			int i, max;
			int count2 = 0;
			int before = _loadCount;

			if (possible) max = _panelCount;
			else {
				max = _leftLoadIndex + count;
				if (max > _panelCount) max = _panelCount;
			}

			// At maximum size real _x positions decide visibility; otherwise positions are
			// simulated at the target size from the load-start panel's x.
			if (drum.checkThmMax(center, _bookHBase)) {
				for (i = _leftLoadIndex; i < max; i++) {
					panel = _panelList[i];
					if (panel._x - panel._widthHalf < widthDefault) {
						if (requestImage(gl, panel, textureManager, manager) && possible) {
							count2++;
							if (count2 >= count) break;
						}
					} else break;
				}
			} else {
				float thd = center ? drum._bookOffset : drum._bookSpaceOffset;
				bookHBase05 = drum.getThmSize(center) * 0.5f;
				panel = _panelList[_leftLoadIndex];
				y1 = panel._x;

				if (requestImage(gl, panel, textureManager, manager)) {
					if (possible) {
						if (++count2 >= count) {
							i = _panelCount;
						} else i = _leftLoadIndex + 1;
					} else {
						i = _leftLoadIndex + 1;
					}
				} else {
					i = _leftLoadIndex + 1;
				}

				bookWidth = panel._texRate * bookHBase05;
				for (; i < max; i++) {
					panel = _panelList[i];
					charTxs = panel._texRate * bookHBase05;
					y1 += bookWidth + charTxs + thd;

					if (y1 - charTxs < widthDefault) {

						if (requestImage(gl, panel, textureManager, manager)) {
							if (possible && ++count2 >= count) {
								break;
							}

							// 読み込み済みなら幅が変わるので再計算する
							if (panel._thumbnailLoad == 2) {
								// The simulated x is corrected by the difference between the
								// placeholder and real half widths.
								bookWidth = panel._texRate * bookHBase05;
								y1 = y1 - charTxs + bookWidth;
								continue;
							}
						}

						bookWidth = charTxs;
					} else break;
				}
			}

			// New loads mark positions stale.
			if (before < _loadCount) {
				_bookPos = true;
			}

			setLeftRate(false);
		}
	}

	public boolean setImageDone(GL10 gl, long startTime, long limitTime) {
		int i;
		int size = _requestList.size();
		if (size > 0) {

			float bookY2 = 0, bookY3 = 0, bookY6 = 0, bookY7 = 0;
			float bookY4Rate = 1, bookY5Rate = 1, bookY6Rate = 1;
			float fixX = 0, rankY = 1, rankS = 1;

			CDVBookPanel panel;
			CDSTexture thmTex;
			String ID;

			CDVAppMain appMain = (CDVAppMain)_delegate;
			CDODrumStringData dStr = appMain._drumString;

			byte stringAlpha = (byte)_stringAlpha;

			CDOTextureManager textureManager = appMain._textureManager;
			CDOResponseManager manager = appMain._responseManager;

			// Within the time budget, pairs each requested panel with its GL thumbnail by ID, fits
			// it and, when captions show and the panel lies between _leftIndex and _rightIndex,
			// builds its caption. Panels already loaded elsewhere are just collected.
			for (i = 0; i < size; i++) {
				panel = _requestList.get(i);

				if (limitTime < (System.nanoTime() - startTime)) break;

				thmTex = null;
				if (panel._thumbnailLoad == 2) {
					_leftList.add(panel);
				} else {
					ID = panel.getID();
					if (ID != null) {
						thmTex = textureManager.getGLThumbnail(gl, ID);
						if (limitTime < (System.nanoTime() - startTime)) break;
					}
				}

				if (thmTex != null) {
					panel.setImage(gl, thmTex, textureManager, manager);

					setImageFix(panel);

					//アルファ値が0もしくは範囲外の時は次へ
					if (panel.isCreateString() && _stringAlpha > 0 && _leftIndex < panel._index && _rightIndex >= panel._index - 1) {

						// 位置は最初の1回だけ計算する
						if (bookY2 == 0) {
							// bookY2 == 0 marks the clip values as not yet computed, so they are
							// computed once per call.
							float bookY1 = _bookTop + _bookHeight;
							bookY2 = bookY1 + dStr._nameY;
							bookY3 = bookY1 + dStr._dateY;
							bookY6 = bookY1 + dStr._arrowY;
							bookY7 = dStr._arrowH;

							if (_portIndex <= 4) {
								bookY5Rate = bookY3 + dStr._dateH;
								if (bookY5Rate > _bottomHalf) {
									bookY5Rate = (dStr._dateH - (bookY5Rate - _bottomHalf)) / dStr._dateH;
									if (bookY5Rate <= 0) {
										bookY4Rate = bookY2 + dStr._nameH;
										if (bookY4Rate > _bottomHalf) {
											bookY4Rate = (dStr._nameH - (bookY4Rate - _bottomHalf)) / dStr._nameH;
											if (bookY4Rate < 0) bookY4Rate = 0;
										}
										bookY5Rate = 0;
										if (bookY4Rate > 1) bookY4Rate = 1;
									}
								}

								bookY6Rate = bookY6 + bookY7;
								if (bookY6Rate > _bottomHalf) {
									bookY6Rate = (bookY7 - (bookY6Rate - _bottomHalf)) / bookY7;
									if (bookY6Rate < 0) bookY6Rate = 0;
									bookY7 *= bookY6Rate;
								}

								if (bookY5Rate > 1) bookY5Rate = 1;
								if (bookY6Rate > 1) bookY6Rate = 1;
							}

							if (dStr._ranking) {
								dStr.setRankingFixX(_bookHBase * 0.014f);
								fixX = _bookTop + dStr._rankingFixX;

								if (bookY4Rate <= 0) {
									rankS = fixX + dStr._rankingStrY + dStr._rankingStrH;
									if (rankS > _bottomHalf) {
										rankS = (dStr._rankingStrH - (rankS - _bottomHalf)) / dStr._rankingStrH;
										if (rankS < 0) rankS = 0;
									}

									rankY = fixX + dStr._rankingH;
									if (rankY > _bottomHalf) {
										rankY = (dStr._rankingH - (rankY - _bottomHalf)) / dStr._rankingH;
										if (rankY < 0) rankY = 0;
									}

									if (rankY > 1) rankY = 1;
									if (rankS > 1) rankS = 1;
								}
							}
						}

						panel.createString(gl, textureManager, dStr, _kindType);
						panel.setStringAlpha(stringAlpha);

						if (dStr._ranking) {
							panel.rankingPosition(fixX, rankY, rankS, dStr);
						}

						panel.stringPosition(bookY2, bookY3, bookY6, dStr);
						panel.setStringUVY2Rate(bookY4Rate, bookY5Rate, bookY6Rate, bookY7);
					}

					_leftList.add(panel);
				}
			}

			// Finished panels leave _requestList and the request book, then the row is relaid from
			// _loadFixIndex; true reports that something finished.
			size = _leftList.size();
			if (size > 0) {
				CDORequestBook request = ((CDVAppMain)_delegate)._requestBook;

				for (i = 0; i < size; i++) {
					panel = _leftList.get(i);
					_requestList.remove(panel);
					request.removeImagePanel(panel);
				}

				fixLoadPosition();
				setLeftRate(false);
				_leftList.clear();

				return true;
			}
		}

		return false;
	}

	//サムネイル等の状態が変更を通知
	@Override
	public boolean checkRequestFix() {
		// Read-once flag: cleared as it is reported.
		if (_requestFix) {
			_requestFix = false;
			return true;
		}

		return false;
	}

	private boolean requestImage(
			GL10 gl,
			CDVBookPanel panel,
			CDOTextureManager textureManager,
			CDOResponseManager manager) {
		// A panel whose texture is already loaded is fitted at once; otherwise it waits in
		// _requestList for setImageDone. _loadCount counts it either way.
		if (panel.requestImage(gl, textureManager, manager)) {
			if (panel._thumbnailLoad != 2) {
				_requestList.add(panel);
				((CDVAppMain) _delegate)._requestBook.addImagePanel(panel);
			} else {
				setImageFix(panel);
				fixLoadPosition();
			}
			_loadCount++;
			return true;
		} else return false;
	}

	public void requestPosFix() {
		int size = _requestList.size();

		// Moves panels that became loaded outside setImageDone out of _requestList and fits them.
		if (size > 0) {
			CDVBookPanel panel;
			for (int i = 0; i < size; i++) {
				panel = _requestList.get(i);

				if (panel._thumbnailLoad == 2) {
					_leftList.add(panel);
				}
			}

			size = _leftList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					panel = _leftList.get(i);
					_requestList.remove(panel);
					setImageFix(panel);
				}

				fixLoadPosition();
				setLeftRate(false);
				_leftList.clear();
			}
		}
	}

	public void fixLoadPosition() {
		// Relays the row around _loadFixIndex so that panel keeps its place while neighbors change
		// width.
		if (_loadFixIndex < _panelCount) {
			resetPanelPos(_panelList[_loadFixIndex]);

			_bookPos = true;
		}
	}

	private void setImageFix(CDVBookPanel panel) {
		float wHO = panel._widthHalf;
		// For the first panel while its right edge is on screen, _x shifts by new half width minus
		// old so its left edge stays put: half width 30 to 40 adds 10.
		if (panel._index == 1 && panel._x + wHO > 0) {
			panel._x += _bookHBase * panel._texRate * 0.5f - wHO;
		}

		panel.setWidth(_bookHBase, _bookOffset,  2);
		// Height mode is set only when the visible height differs from the base.
		if (_bookHBase != _bookHeight) {
			if (_bookHBase != 0 && _bookHeight != 0) {
				float height = _bookHeight / _bookHBase;
				if (height == 1) {
					panel.setDefaultHeight(_bookHeight);
				} else {
					panel.setSubHeight(_bookHeight, height);
				}
			} else {
				panel.setHeightNon();
			}
		}

		// When the panel's setImageFix returns true, the panel is requeued at the end of _darkList
		// for color restore.
		if (panel.setImageFix(_viewSelect == 1
							&& _touchNum == panel._index - 1)) {
			_darkList.remove(panel);
			_darkList.add(panel);
		}

		// A shrinking width raises _requestFix.
		if (wHO > panel._widthHalf) _requestFix = true;
	}

	//********************************************************************************
	//
	//		画像アンロード処理
	//
	//********************************************************************************

	@Override
	public void unloadFragment(GL10 gl) {

		// After a long drag or reset (state 1), frees every panel beyond the first unloaded one on
		// each side of _leftIndex, keeping the loaded block around the view, then returns to state
		// 0.
		if (_resetPos == 1
				&& _leftIndex < _panelCount
				&& _loadCount > 0) {

			CDVAppMain appMain = (CDVAppMain)_delegate;
			CDOResponseManager manager = appMain._responseManager;
			CDOTextureManager textureManager = appMain._textureManager;

			CDVBookPanel panel;
			int i1, i2;

			i1 = _panelCount - 1;
			for (int i = _leftIndex; i < i1; i++) {
				if (!_panelList[i].isCreate()) {
					for (i2 = i + 1; i2 <= i1; i2++) {
						panel = _panelList[i2];
						if (panel.clearLoadPanel(gl, textureManager, manager)) clearLoadPanel(panel);
					}
					break;
				}
			}

			for (i1 = _leftIndex - 1; i1 > 0; i1--) {
				if (!_panelList[i1].isCreate()) {
					i2 = i1 - 1;
					for (int i = 0; i <= i2; i++) {
						panel = _panelList[i];
						if (panel.clearLoadPanel(gl, textureManager, manager)) clearLoadPanel(panel);
					}
					break;
				}
			}

			_resetPos = 0;
		}
	}

	public boolean unloadSide(GL10 gl, int allowCount) {

		if (allowCount > 0 && _loadCount > 0) {
			int i;
			// Candidates are loaded panels left of _leftLoadIndex and right of _rightIndex, each
			// list ordered from its far end inward.
			for (i = 0; i < _leftLoadIndex; i++) {
				CDVBookPanel panel = _panelList[i];
				if (panel.isCreate()) _leftList.add(panel);
			}

			for (i = _panelCount - 1; i > _rightIndex; i--) {
				CDVBookPanel panel = _panelList[i];
				if (panel.isCreate()) _rightList.add(panel);
			}

			int leftSize = _leftList.size();
			int rightSize = _rightList.size();

			if (leftSize != 0 || rightSize != 0) {

				CDVAppMain appMain = (CDVAppMain)_delegate;
				CDOResponseManager manager = appMain._responseManager;
				CDOTextureManager textureManager = appMain._textureManager;

				CDVBookPanel panel;
				int count = 0;
				while (true) {
					if (leftSize > 0 || rightSize > 0) {

						if (count < allowCount) {
							// Each step takes the farthest panel from whichever side has more
							// left, until allowCount panels were freed or both lists run out.
							if (leftSize >= rightSize) {
								panel = _leftList.get(0);

								if (panel.clearLoadPanel(gl, textureManager, manager)) {
									clearLoadPanel(panel);
									count++;
								}
								_leftList.remove(0);
								leftSize--;

							} else {
								panel = _rightList.get(0);

								if (panel.clearLoadPanel(gl, textureManager, manager)) {
									clearLoadPanel(panel);
									count++;
								}
								_rightList.remove(0);
								rightSize--;
							}
						} else break;
					} else break;
				}

				_leftList.clear();
				_rightList.clear();
				// True when there were candidates, even if none could be freed.
				return true;
			}
		}

		return false;
	}

	public boolean unLoadDisplay(GL10 gl, int allowCount) {
		if (_leftIndex < _panelCount
				&& _leftLoadIndex < _panelCount
				&& _loadCount > 0) {

			CDVAppMain appMain = (CDVAppMain)_delegate;
			CDOResponseManager manager = appMain._responseManager;
			CDOTextureManager textureManager = appMain._textureManager;

			int i, count = 0;
			CDVBookPanel panel;
			// Frees panels from _rightIndex down to _leftLoadIndex, at most allowCount.
			for (i = _rightIndex; i >= _leftLoadIndex; i--) {
				panel = _panelList[i];

				if (panel.clearLoadPanel(gl, textureManager, manager)) {
					clearLoadPanel(panel);
					count++;

					if (count >= allowCount) break;
				}
			}

			return count > 0 ? true : false;
		} else return false;
	}

	public boolean unLoadLeftSide(GL10 gl) {
		// Frees only the panel at _leftLoadIndex and moves the load start up to _leftIndex, even
		// if the free fails.
		if (_leftLoadIndex < _leftIndex) {
			CDVAppMain appMain = (CDVAppMain)_delegate;
			CDVBookPanel panel = _panelList[_leftLoadIndex];

			_leftLoadIndex = _leftIndex;

			if (panel.clearLoadPanel(gl, appMain._textureManager, appMain._responseManager)) {
				clearLoadPanel(panel);
				return true;
			}
		}

		return false;
	}

	private void clearLoadPanel(CDVBookPanel panel) {
		// Drops pending request bookkeeping, queues the panel for clearKeepBook and lowers
		// _loadCount.
		_requestList.remove(panel);
		((CDVAppMain)_delegate)._requestBook.removeImagePanel(panel);

		_clearList.add(panel);
		_loadCount--;
	}

	public void clearKeepBook(final GL10 gl, long startTime, long limitTime) {
		int size = _clearList.size();
		if (size <= 0) return;

		final CDVAppMain appMain = (CDVAppMain)_delegate;
		final CDOTextureManager textureManager = appMain._textureManager;
		final CDODrumStringData dStr = appMain._drumString;

		int i, pos;
		CDVBookPanel panel;
		boolean needDraw = false;
		for (i = 0; i < size; i++) {
			panel = _clearList.get(i);

			// Stops when the budget is used; unprocessed entries stay for the next call.
			if (limitTime < (System.nanoTime() - startTime)) break;

			pos = panel._index - 1;
			// Panels whose clearKeepBook succeeds are refitted below; failed ones are dropped from
			// _clearList without refit.
			if (panel.clearKeepBook(gl, textureManager, dStr)) {
				_rightList.add(panel);

				// For the first panel on screen, _x shifts by the texture-based half width minus
				// the current one, as in setImageFix.
				if (pos == 0 && panel._x + panel._widthHalfOffset > 0) {
					panel._x += _bookHBase * panel._texRate * 0.5f - panel._widthHalf;
				}
			} else _leftList.add(panel);

			// A cleared panel between _leftLoadIndex and _rightIndex needs a redraw; others only
			// an update.
			if (pos >= _leftLoadIndex && pos <= _rightIndex) {
				needDraw = true;
			}
		}

		size = _leftList.size();
		for (i = 0; i < size; i++) {
			_clearList.remove(_leftList.get(i));
		}
		_leftList.clear();

		size = _rightList.size();
		if (size > 0) {
			if (_bookHBase != _bookHeight) {
				if (_bookHBase != 0 && _bookHeight != 0) {
					float height = _bookHeight / _bookHBase;
					for (i = 0; i < size; i++) {
						panel = _rightList.get(i);
						_clearList.remove(panel);
						panel.setWidth(_bookHBase, _bookOffset, 2);
						panel.setSubHeight(_bookHeight, height);
					}
				} else {
					for (i = 0; i < size; i++) {
						panel = _rightList.get(i);
						_clearList.remove(panel);
						panel.setWidth(_bookHBase, _bookOffset, 2);
						panel.setHeightNon();
					}
				}
			} else {
				for (i = 0; i < size; i++) {
					panel = _rightList.get(i);
					_clearList.remove(panel);
					panel.setWidth(_bookHBase, _bookOffset, 2);
					panel.setHeight(_bookHeight);
				}
			}
			_rightList.clear();

			fixLoadPosition();
			setLeftRate(false);

			_requestFix = true;

			if (needDraw) appMain._runCheck.setDraw();
			else appMain._runCheck.setUpdate();
		}
	}

	public int insideCount(int inside) {
		// Panels from _leftLoadIndex through inside, floored at 0: inside 7 with load start 3
		// gives 5.
		int result = inside + (1 - _leftLoadIndex);
		return result >= 0 ? result : 0;
	}

	public int insideCountSide() {
		return insideCount(calcMaxRight(false));
	}

	public int insideLoadCount(int right) {
		int result = 0;

		// -1 from calcMaxRight means nothing visible.
		if (right != -1) {
			for (int i = right; i >= _leftLoadIndex; i--) {
				if (_panelList[i].isCreate()) result++;
			}
		}

		return result;
	}

	public int insideLoadCount() {
		int result = 0;

		if (_leftLoadIndex < _panelCount && _rightIndex < _panelCount) {
			for (int i = _rightIndex; i >= _leftLoadIndex; i--) {
				if (_panelList[i].isCreate()) result++;
			}
		}

		return result;
	}

	public int getCenterKeep() {
		// Counts panels from _leftLoadIndex up to the center-size right end, plus any loaded
		// panels outside that range.
		int right = calcMaxRight(true) + 1;
		int result = right - _leftLoadIndex;

		for (int i = 0; i < _leftLoadIndex; i++) {
			if (_panelList[i].isCreate()) result++;
		}

		for (int i = right; i < _panelCount; i++) {
			if (_panelList[i].isCreate()) result++;
		}

		return result;
	}

	public int getCenterDisplay() {
		int result = calcMaxRight(true) + 1 - _leftLoadIndex;
		return result > 0 ? result : 0;
	}

	//********************************************************************************
	//
	//		その他処理
	//
	//********************************************************************************

	private boolean checkTouchDetailHeight(float y) {
		CDODrumStringData dStr = ((CDVAppMain)_delegate)._drumString;
		// The band spans from the name row top to the date row bottom below a cover of full base
		// height, not the cropped _bookHeight.
		float y1 = _bookTop + _bookHBase;

		return y > y1 + dStr._nameY
				&& y < y1 + dStr._dateY + dStr._dateH;
	}

	private void openView() {
		CDVAppMain appMain = (CDVAppMain)_delegate;
		CDORunCheck runCheck = appMain._runCheck;
		// Nothing opens unless the run checker accepts the button touch; the selection is cleared
		// in all cases.
		if (runCheck.buttonTouchCheck()) {
			if (_viewSelect == 1) {
				// Selection 1 opens the content viewer and selection 2 the introduction; each
				// stops the cyclone and scroll and sends its analytics event.
				String contentID = _panelList[_touchNum].openContent();
				if (contentID != null) {
					runCheck.setCyclone(false);
					resetScroll();

					appMain._analytics.sendAnalyticsSelect(_index, _listID);
					ViewerManager.openContent(contentID, _listID, appMain._activity);
				}
			} else if (_viewSelect == 2) {
				//詳細情報にジャンプ
				String cmsContentID = _panelList[_touchNum].openMagazineIntroduction();
				if (cmsContentID != null) {
					runCheck.setCyclone(false);
					resetScroll();

					appMain._analytics.sendAnalyticsDisplay(_index, _listID);
					TopViewRelation.openMagazineIntroduction(cmsContentID, appMain._activity);
				}
			}
		}

		viewCancel();
	}

	@Override
	public void viewCancel() {
		_touchNum = -2;
		_viewSelect = 0;
		_keepRequest = false;
	}

	public boolean checkTouchFlag() {
		// True only while a panel is selected.
		return _touchNum >= 0;
	}

	public void dragStop() {
		_dragMove = false;
		_dragLength = 0;
	}

	public void resetMove() {
		// Clears the selection, demotes reset state 2 to 1, and zeroes drag, spring, flick and
		// analytics state.
		longDragSet();
		dragStop();
		_springMove = false;
		_requestFix = false;
		_springBefore = 0.0f;
		_panelVecX = 0;
		_vecMoveLength = 0;
		_dragAnalytics = 0;
	}

	public void longDragSet() {
		viewCancel();
		if (_resetPos == 2) _resetPos = 1;

	}

	public boolean checkDoubleTime() {
		// True while the nanoTime elapsed since _touchTime is within CDL_DOUBLETOUCH_SECOND.
		return CDOAppConfig.CDL_DOUBLETOUCH_SECOND >= (System.nanoTime() - _touchTime);
	}

	private void fixVecDistance(float value) {
		// Only moves _vecMoveLength toward zero, never past it: 10 with -15 becomes 0.
		if (_vecMoveLength > 0 && value < 0) {
			_vecMoveLength += value;
			if (_vecMoveLength < 0) _vecMoveLength = 0;
		} else if (_vecMoveLength < 0 && value > 0) {
			_vecMoveLength += value;
			if (_vecMoveLength > 0) _vecMoveLength = 0;
		}
	}

	@Override
	public void moveX(float distance) {
		super.moveX(distance);
		if (_drawPossible) {
			if (_dummy == null) {

				float widthDefault = CDSDirector.getInstance()._deviceInfo._screenWidth;
				CDODrumStringData dStr = null;
				if (_stringAlpha > 0) {
					dStr = ((CDVAppMain)_delegate)._drumString;
					// The ranking offset is refreshed before captions move.
					dStr.setRankingFixX(_bookHBase * 0.014f);
				}

				// The left bound is shifted by -distance so panels that come into view from the
				// left after the shift are included.
				checkRange(-distance, widthDefault);
				CDVBookPanel book;
				for (int i = _drawStart; i <= _drawEnd; i++) {
					book = _panelList[i];
					book.moveX(distance, 1);
					if (_stringAlpha > 0.0f) {
						book.moveXString(distance, dStr);
					}
				}
			} else {
				// The logo is recentered and then offset by distance.
				_dummy.setX(((CDSDirector.getInstance()._deviceInfo._screenWidth - _dummy._w) * 0.5f) + distance);
			}
		}
	}

	@Override
	public void setViewColor(float alphaRate, byte alpha) {
		super.setViewColor(alphaRate, alpha);

		if (_drawPossible) {
			if (_dummy != null) _dummy.setAlpha((byte)((_alpha & 0xFF) * alphaRate));
			else {
				// Scales the stored alphas for drawn panels without changing _alpha or
				// _stringAlpha, so later calls start from the unscaled values.
				alpha = (byte)((_alpha & 0xFF) * alphaRate);
				float strAlpha = _stringAlpha * alphaRate;
				byte strAlphaInt= (byte)strAlpha;

				CDVBookPanel book;
				for (int i = _drawStart; i <= _drawEnd; i++){
					book = _panelList[i];
					book.setStringAlpha(strAlphaInt);
					book.setAlpha(alpha);
				}
			}
		}
	}

	@Override
	public void resetAlpha() {
		if (_stringAlpha != 0) {
			byte alpha = (byte)_stringAlpha;
			for (int i = 0; i < _panelCount; i++) {
				_panelList[i].setStringAlpha(alpha);
			}
		}
	}

	public void savePosition(int index) {
		CDVAppMain app = (CDVAppMain)_delegate;

		int num;
		CDVBookPanel panel;

		if (_panelCount > 0) {
			panel = null;
			num = 0;
			// Saves the first drawn panel whose right edge is at or right of 0, or the last panel,
			// with its _x over placeholder half width plus gap, minus 1: base 100, load rate 0.7
			// and gap 5 give 40, so _x 40 saves 0.
			for (int i = _drawStart; i <= _drawEnd; i++) {
				panel = _panelList[i];
				if (panel._x + panel._widthHalf >= 0) {
					num = panel._index - 1;
					break;
				} else panel = null;
			}

			if (panel == null) {
				num = _panelCount - 1;
				panel = _panelList[num];
			}

			float width = (_bookHBase * app._drumString._loadRate) * 0.5f + _bookOffset;
			app._stateManager.savePosition(index, num, (panel._x / width) - 1);
		} else {
			// An empty row saves index 0 and rate 0.
			app._stateManager.savePosition(index, 0, 0);
		}
	}

	public void loadPosition() {
		if (_panelCount > 0) {
			CDOStateManager state = ((CDVAppMain)_delegate)._stateManager;
			// Reverses savePosition: rate plus 1 times the panel's _widthHalfOffset gives its _x;
			// a saved index beyond the list uses the last panel at its rest.
			_leftPosRate = state.getPosRate() + 1;
			_leftPosIndex = state.getNum();

			// 保存位置がリスト外なら最後のパネルに合わせる
			CDVBookPanel panel;
			if (_leftPosIndex >= _panelCount) {
				_leftPosIndex = _panelCount - 1;
				panel = _panelList[_leftPosIndex];
				panel._x = panel._widthHalfOffset;
			} else {
				panel = _panelList[_leftPosIndex];
				panel._x = panel._widthHalfOffset * _leftPosRate;
			}

			resetPanelPos(panel);

			CDVBookPanel panel1 = _panelList[0];
			CDVBookPanel panel2 = _panelList[_panelCount - 1];
			float width = CDSDirector.getInstance()._deviceInfo._screenWidth;
			float x1 = width - panel2._widthHalfOffset;
			float x0 = panel1._widthHalfOffset;
			float diff = (panel2._x + panel2._widthHalfOffset) - (panel1._x - x0);

			// A row wider than the screen keeps the last panel no further left than its right rest
			// and the first no further right than its left rest; a narrower row is pinned to the
			// left.
			if (diff > width) {
				if (panel2._x < x1) {
					panel2._x = x1;
					resetPanelPos(panel2);
					checkRange(0, width);
				}

				if (panel1._x > x0) {
					panel1._x = x0;
					_leftPosIndex = 0;
					resetPanelPos(panel1);
				}

				_leftPosRate = panel._x / panel._widthHalfOffset;
			} else {
				if (panel1._x != x0) {
					panel1._x = x0;
					_leftPosIndex = 0;
					resetPanelPos(panel1);
				}

				_leftPosRate = 1;
			}

			// Loading resumes from the restored anchor.
			_leftLoadIndex = _loadFixIndex = _leftPosIndex;
		}
	}

	public void autoScroll() {
		boolean updatePos = false;
		CDSDeviceInfo info = CDSDirector.getInstance()._deviceInfo;

		if (_create && _panelCount > 0) {
			float widthDefault = info._screenWidth;

			CDVBookPanel odrPanel = _panelList[0];
			CDVBookPanel ndrPanel = _panelList[_panelCount - 1];
			float ndrX = ndrPanel._x;

			// Runs only when the first-to-last center span exceeds screen width plus 0.3 screen
			// height.
			updatePos = ndrX - odrPanel._x >= widthDefault + info._screenHeight * 0.3f;
			if (updatePos) {
				float bookHBase01 = _bookHBase * 0.01f;
				float next2ndAlphaX = ndrPanel._x + ndrPanel._widthHalf - _bookHBase * 0.4f;
				float ndrSideX = widthDefault - ndrPanel._widthHalfOffset;

				// Each call shifts the row left by 1 percent of _bookHBase until the last panel
				// reaches its right rest, where it is clamped and the panels to its left are
				// relaid.
				if (ndrX > ndrSideX) {
					float pos, x;
					for (int i = 0; i < _panelCount; i++) {
						_panelList[i]._x -= bookHBase01;
					}

					if (ndrPanel._x < ndrSideX) {
						pos = ndrPanel._x = ndrSideX;

						pos -= ndrPanel._widthHalf;
						for (int i = ndrPanel._index - 2; i >= 0; i--) {
							odrPanel = _panelList[i];

							x = odrPanel._x = pos - odrPanel._widthHalfOffset;
							pos = x - odrPanel._widthHalf;
						}
					}
				}

				// Once the last panel's right edge minus 0.4 of the base is on screen, _alphaRate
				// falls by 0.02 per call, so a full fade takes 50 calls; at 0 the row rewinds.
				if (next2ndAlphaX <= widthDefault) {
					_alphaRate -= 0.02f;
					if (_alphaRate <= 0) {
						_alphaRate = 0;

						// 移動前の右端を基準に巻き戻し先を決める
						float x = ndrX + ndrPanel._widthHalf;
						int pos0 = 0;
						// The rewind target is the first loaded panel, or the panel before the
						// first one within the span limit of the old right end; it is placed at
						// its left rest.
						for (int i = 0; i < _panelCount; i++) {
							odrPanel = _panelList[i];
							if (odrPanel._thumbnailLoad == 2) {
								pos0 = odrPanel._index - 1;
								break;
							}

							if (x - (odrPanel._x - odrPanel._widthHalf) < widthDefault + info._screenHeight * 0.3f) {
								pos0 = odrPanel._index - 2;
								if (pos0 < 0) pos0 = 0;
								break;
							}
						}

						odrPanel = _panelList[pos0];
						odrPanel._x = odrPanel._widthHalfOffset;
						resetPanelPos(odrPanel);
					}
				} else if (_alphaRate < 1) {
					// Otherwise the fade recovers by 0.02 per call up to 1.
					_alphaRate += 0.02f;

					if (_alphaRate > 1) _alphaRate = 1;
				}

				setLeftRate(true);

				_leftLoadIndex = _loadFixIndex = _leftIndex;
				_bookPos = true;
			}
		}

		// Any scroll or partial fade raises _requestFix and requests a redraw.
		if (updatePos || _alphaRate != 1) {
			_requestFix = true;
			((CDVAppMain)_delegate)._runCheck.setDraw();
		}
	}

	public void resetAlphaRate() {
		_alphaRate = 1;
	}

	public boolean checkAutoScroll() {
		if (_panelCount > 0) {
			CDSDeviceInfo info = CDSDirector.getInstance()._deviceInfo;
			// Same span test autoScroll uses.
			return _panelList[_panelCount - 1]._x - _panelList[0]._x
					>= info._screenWidth + info._screenHeight * 0.3f;
		}

		return false;
	}

	//********************************************************************************
	//
	//		解放処理
	//
	//********************************************************************************
	public void release(GL10 gl) {
		if (_dummy != null) deleteDummyLogo(gl);

		// The panel block runs once; _panelList becomes null, so a later call skips it and only
		// reaches super.release.
		if (_panelList != null) {
			CDVAppMain appMain = (CDVAppMain)_delegate;
			CDOTextureManager textureManager = appMain._textureManager;
			CDOResponseManager manager = appMain._responseManager;

			for (int i = 0; i < _panelCount; i++) {
				_panelList[i].release(gl, textureManager, manager);
				_panelList[i] = null;
			}
			_panelList = null;

			_requestList.clear();
			_requestList = null;
			_clearList.clear();
			_clearList = null;

			_darkList.clear();
			_darkList = null;

			_leftList.clear();
			_leftList = null;
			_rightList.clear();
			_rightList = null;

			_sortOrderList = null;
			_contents = null;
		}

		super.release(gl);
	}

	@Override
	public void onFinished(List<Map<String, Object>> result) {
		// A null result becomes an empty list. The store happens under CDL_SYNCHRO_GL to exclude
		// the GL thread, which reads _contents in createContents.
		if (result == null) {
			result = new ArrayList<Map<String,Object>>();
		}

		// GLスレッドと排他
		synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
			if (_nodeList != null) {  //画面が続けている場合のみ
				_contents = result;
			}
		}
	}

	public boolean checkBookEntity() {
		// Always true for this label type.
		return true;
	}
}
