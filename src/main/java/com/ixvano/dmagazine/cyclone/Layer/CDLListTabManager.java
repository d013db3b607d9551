/*
 * Lays out and animates a horizontally scrolling, endlessly looping row of text tabs, one for each
 * tag entry, below the header. create builds the tabs, repeats them until they cover three screen
 * widths, and rotates the list so the selected tag sits in the middle slot; reset then places
 * every tab around that middle slot. Touch input can drag the row, tap a tab, or flick (handled by
 * CDOListTagFlick); taps and flicks start an eased slide that update advances frame by frame.
 * Whenever the list is rotated with sortingTab, reset must follow, because it recomputes
 * positions, the draw range and the current tab ID, and callers read its result to see whether the
 * tab changed.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDOListTagFlick;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.CDVListTab;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.content.metadata.TagEntry;

public class CDLListTabManager extends CDSLayer {
	/* メンバー変数 */

	// 後ろの背景
	private CDSPrimitive _back;
	// 後ろの背景の下部緑の線
	private CDSPrimitive _bottomGreen;
	// アンダーバー
	private CDSPrimitive _underBar;
	// 中心インデックス
	private int _centerIndex;
	// スクロールクラス
	private CDOListTagFlick _scroll;
	// タブ間隔の基準オフセット(px)
	private float _offset;
	// タブの透過部分の位置(px)
	private float _permeableX;
	// タブ1周分の数,表示範囲のタブインデックス[start, end]
	private int _oneLoop, _drawStart, _drawEnd;
	// タブのデータリスト
	private ArrayList<TagEntry> _tagList;
	// タブのリスト
	private ArrayList<CDVListTab> _tabList;

	// タブ選択されたインデックス
	private int _selectIndex;
	// タブ移動アニメーション中かどうか
	public boolean _tabMove;
	// タッチイベントのdownポジションx
	private float _downPosX;
	// タッチイベントのdownポジションy
	private float _downPosY;
	// 前回のドラッグで処理したポジションx
	private float _beforeDragX;
	// 前回のドラッグで処理したポジションy
	private float _beforeDragY;
	// 現在表示しているタブID
	private String _nowTabID;
	// ロード中のID
	private String _loadID;
	// ドラッグ動作しているかどうか
	private boolean _isDrag;
	// アニメーション処理があるか
	private boolean _changeSlide;
	// 選択アニメーションの角度
	private float _selectAngle;
	// アニメーション処理のオフセット
	private float _selectOffset;
	// ドラッグ時に次のタブデータ
	private TagEntry _nextTag;
	// アンダーバーを描画するかどうか
	private boolean _drawUnder;
	// 前回処理した画面幅
	private float _beforeWidth;
	// アンダーバーの最大幅
	private float _underBarMax;

	/* 定数 */
	// オフセットの画面高さに対する比率
	private static final float LTM_OFFSET_RATE = 0.048f;

	// 文字列最大値比率[中央から左右に配置]
	private static final float LTM_TAB_CREATE_MAX = 0.7f;
	// タブ幅の比率
	private static final float LTM_TAB_SIZE_RATE_W = 0.8f;

	// 文字列の透過幅の比率
	private static final float LTM_STRING_PERMEABLE_RATE = 0.7f;

	// アニメーションの最大処理角度
	private static final float LTM_ANGLE_MAX = 90.0f;

	/**
	 * コンストラクタ
	 * 
	 * @param aDelegate
	 * @param aLayerId
	 */
	public CDLListTabManager(CDSAppDelegate aDelegate, int aLayerId) {
		// Fields stay unset until create is called; every other method expects create to have run
		// first.
		super(aDelegate, aLayerId);
	}

	/**
	 * タブスクロールの作成処理
	 * 
	 * @param gl
	 *            ゲームループ
	 * @param aTagLists
	 *            タブリスト
	 * @param aNowSelect
	 *            現在選択しているタブID
	 * @return タブ処理があるかどうか
	 */
	public boolean create(GL10 gl, ArrayList<TagEntry> aTagLists, String aNowSelect) {
		// Builds one tab per tag entry, pads the ring with copies, centers the tab whose ID equals
		// aNowSelect, then lays everything out; returns false when the tag list is empty.
		int i, length;
		float width;
		CDVAppMain delegate;
		CDSDeviceInfo deviceInfo;
		CDOTextureManager texture;
		CDOLayoutHelper helper;

		deviceInfo = CDSDirector.getInstance()._deviceInfo;

		// タブの初期化
		_tabList = new ArrayList<CDVListTab>();
		// A start of -1 and an end of -2 is an empty draw range, so draw's tab loop does not run
		// until setDrawList fills it.
		_drawStart = -1;
		_drawEnd = -2;
		_tagList = new ArrayList<TagEntry>();
		_offset = (float) deviceInfo._screenHeight * LTM_OFFSET_RATE;

		_back = new CDSPrimitive();
		_bottomGreen = new CDSPrimitive();
		_underBar = new CDSPrimitive();
		_tabMove = false;
		_nextTag = null;
		// A down X of -100 or less is the marker for "no press in progress", tested throughout
		// touch, update and resetMove.
		_downPosX = -100.0f;
		_downPosY = 0.0f;
		_beforeDragX = 0.0f;
		_beforeDragY = 0.0f;
		_nowTabID = null;
		_loadID = null;
		_isDrag = false;

		// 文字の最大描画幅
		width = (float) deviceInfo._screenWidth * LTM_TAB_CREATE_MAX;

		// レイアウトマネージャクラスから押し込むでデータを生成する
		delegate = (CDVAppMain) _delegate;
		texture = delegate._textureManager;
		helper = delegate._layoutHelper;

		// _tagList keeps the entries in their given order; _tabList starts with one tab per entry,
		// each with its label texture rendered up to 70% of the screen width.
		for (i = 0, length = aTagLists.size(); i < length; i++) {
			TagEntry v = aTagLists.get(i);
			_tagList.add(v);
			CDVListTab prop = new CDVListTab(v.getName(), v.getId());
			prop.createString(gl, width, texture, helper);
			_tabList.add(prop);
		}
		// _oneLoop is the length of one cycle of distinct tags; createTab later appends copies of
		// that cycle.
		_oneLoop = aTagLists.size();

		// タブのポジション構築
		createTab(gl);

		// 選択されているタブIDから順位を並び替える
		_centerIndex = (int) (_tabList.size() / 2);

		{
			int num;
			// The search stops at the first tab whose ID matches the selection; num then holds
			// that tab's slot index.
			for (num = 0, length = _tabList.size(), i = 0; i < length; i++) {
				CDVListTab lTab = _tabList.get(i);
				String id = lTab.getID();
				if (id != null && aNowSelect != null && aNowSelect.equals(id)) {
					num = lTab._index;
					_loadID = id;
					break;
				}
			}
			// If no tab matches, num stays 0, so the first tab is rotated into the middle slot;
			// sortingTab shifts each index by the difference so the chosen tab lands at
			// _centerIndex.
			if (num >= 0) {
				_selectIndex = num;
				sortingTab(_centerIndex - _selectIndex);
			}

			// With no match, the first entry's ID becomes the ID to load.
			if (_loadID == null && _oneLoop > 0) {
				_loadID = aTagLists.get(0).getId();
			}
		}

		refreshData();

		helper.setGreenColor(_underBar);
		helper.setGreenColor(_bottomGreen);
		setY(helper.getSubHeaderSize());
		_drawUnder = true;

		_selectOffset = 0.0f;
		_changeSlide = false;
		_selectAngle = 0.0f;
		// After the rotation, the selected tab is always the one in the middle slot.
		_selectIndex = _centerIndex;
		_scroll = new CDOListTagFlick();

		return (_oneLoop > 0) ? true : false;
	}

	/**
	 * データの処理更新データ
	 */
	private void refreshData() {
		// Sizes the background and green line to the current screen width, works out the tab text
		// clipping width, and re-lays the tabs out through reset.
		int beforeNum;
		float fontSize;
		float w;
		CDOLayoutHelper helper;

		// 画面サイズの取得とサイズに対する値の設定
		_beforeWidth = CDSDirector.getInstance()._deviceInfo._screenWidth;
		helper = ((CDVAppMain) _delegate)._layoutHelper;

		// ユニットサイズとロゴサイズ
		{
			// The background takes the tab height minus the green line, and the green line sits
			// directly below it, so together they fill the tab height.
			beforeNum = helper.getGreenLine();
			_back.setSize(_beforeWidth, helper.getTabHeight() - beforeNum);
			_bottomGreen.setSize(_beforeWidth, beforeNum);
		}

		if (_oneLoop > 0) {
			// タブの透過部分のサイズを変更する(文字列のサイズを考慮する)
			fontSize = helper.getTabFontSize();
			// The clip width lies 70% of the way from a four-character to a five-character label
			// width, each scaled by 0.8; for example, widths of 100 and 125 give 80 + (100 - 80) *
			// 0.7 = 94.
			w = helper.getStringWidth(fontSize, CDOAppConfig.LABEL_FONT_NAME, "ああああ") * LTM_TAB_SIZE_RATE_W;
			w += (helper.getStringWidth(fontSize, CDOAppConfig.LABEL_FONT_NAME, "あああああ") * LTM_TAB_SIZE_RATE_W - w)
					* LTM_STRING_PERMEABLE_RATE;
			w = (float) Math.ceil(w);

			// タブの透過サイズを考慮
			_permeableX = (int) ((_beforeWidth * LTM_TAB_CREATE_MAX) / LTM_TAB_SIZE_RATE_W + 1.0f) * LTM_TAB_SIZE_RATE_W
					- w;
			// 再選択の判断ができるようにする+1の大きさをセット
			w++;

			// タブの再セッティング
			reset();

			// アンダーバーのセッティング
			_underBar.setX((_beforeWidth - _underBarMax) * 0.5f);
			// reset has already set _underBarMax to the middle tab's width, so the bar is centered
			// and sized to it; its thickness is one eighth of the tab string size.
			_underBar.setSize(_underBarMax, helper.getTabStringFix() * 0.125f);

			// Each tab gets w, which by now is one pixel larger than the amount subtracted when
			// computing _permeableX.
			for (int i = 0, length = _tabList.size(); i < length; i++) {
				CDVListTab prop = _tabList.get(i);
				prop.setPermeableWidth(w);
			}
		}
	}

	/**
	 * 各種イベントの処理
	 * 
	 * @param aTouch
	 *            タッチイベント
	 * @param aRefreshEnable
	 *            拡張処理の有無
	 * @return 移動先のタブデータ
	 */
	public TagEntry touch(CDSTouch aTouch, boolean aRefreshEnable) {
		// Handles one touch event and returns the tag being slid to while a slide animation runs,
		// otherwise null; no input reaches the tabs while a slide is already in progress.
		int length;
		boolean tabUpdate = false;
		if (_tabMove == false) {
			length = _tabList.size();

			// _type 111:down 112:drag 113:up
			if (aTouch._type != 111 && (aTouch._type != 112 || !(_downPosX <= -100.0f))) {
				// Only acts when a press was recorded in the tab band.
				if (_downPosX > -100.0f) {
					float r;

					if (!_isDrag) {
						//前の位置を判断して、Border以上移動しているかどうか判断する
						{
							float dx = aTouch._x - _downPosX;
							float dy = aTouch._y - _downPosY;
							r = (float) Math.sqrt(dx * dx + dy * dy);

							// A move counts as a drag only after it passes 12 points scaled by the
							// screen scale from the press point; below that the gesture can still
							// turn out to be a tap.
							if (r > (12.0f * CDSDirector.getInstance()._deviceInfo._screenScale)) {
								_isDrag = true;
								_underBar.setWidth(0.0f);

								// Once the drag starts, its origin moves to the last sample taken
								// before the threshold was crossed, so the row follows the finger
								// from that point instead of jumping by the full threshold
								// distance.
								_downPosX = _beforeDragX;
								_downPosY = _beforeDragY;
							}
						}

						_beforeDragX = aTouch._x;
						_beforeDragY = aTouch._y;
					}

					if (aTouch._type == 112) {
						if (_isDrag) {
							// Tabs are offset from the positions saved at touch-down, so the
							// offset is always measured from the drag origin rather than added up
							// per event.
							drag(aTouch._x - _downPosX);
						}
					} else if (aTouch._type == 113) {
						// Releasing clears the press marker before deciding between snapping and
						// tapping.
						_downPosX = -100.0f;
						_downPosY = 0.0f;

						if (_isDrag == true) {
							int index;
							float left = 0.0f;
							float halfWidth = (float) CDSDirector.getInstance()._deviceInfo._screenWidth * 0.5f;
							float halfOffset = _offset * 0.5f;

							// Snaps to the first tab whose right edge plus half a gap passes the
							// screen middle; if none does, the last tab is chosen.
							index = length - 1;
							for (int i = 0; i < index; i++) {
								CDVListTab component = _tabList.get(i);
								left = component._x + component.getWidth() + halfOffset;
								if (left > halfWidth) {
									index = i;
									break;
								}
							}

							// The scroll direction is -1 when the chosen tab lies to the right of
							// the middle slot and 1 otherwise.
							if (_centerIndex < index) {
								_scroll.setMoveDir(-1);
							} else {
								_scroll.setMoveDir(1);
							}
							_selectIndex = index;
							_loadID = null;
							_loadID = _tabList.get(index).getID();
							sortingTab(_centerIndex - _selectIndex);
							// A false result from reset means the middle tab now has a different
							// ID, so the refresh button is reset and a tab update is signalled.
							if (reset() == false) {
								((CDLRefreshButton) _delegate.find("refreshButton")).setRefresh(false);
								tabUpdate = true;
							}

						} else {
							CDVListTab component;
							// A tap on any tab other than the middle one starts a slide to it, and
							// the slide direction follows its side of the middle slot.
							for (int i = 0; i < length; i++) {
								component = _tabList.get(i);
								if (component._x <= aTouch._x && (component._x + component.getWidth() >= aTouch._x)
										&& component._index != _centerIndex) {
									_underBar.setWidth(0.0f);
									_selectAngle = 0.0f;

									if (_centerIndex < component._index) {
										_scroll.startMove(-1);
									} else {
										_scroll.startMove(1);
									}
									setSelectMode(component._index);
									break;
									
								}
							}
							// If no slide started (the tap hit the middle tab or no tab), the
							// underline is shown again and the tabs snap back.
							if (!_tabMove) {
								setUnder(true);
								reset();
							}
						}
					}
				}
			} else if (aTouch._y > _back._y && aTouch._y < _back._y + _back._h + _bottomGreen._h
					&& aTouch._y < (CDSDirector.getInstance()._deviceInfo._screenHeight - ((CDVAppMain)_delegate)._layoutHelper.getFooterH())) {
				//touch-down
				_isDrag = false;
				// The underline is hidden while a finger is down on the tab band.
				setUnder(false);
				_downPosX = aTouch._x;
				_downPosY = aTouch._y;
				_beforeDragX = _downPosX;
				_beforeDragY = _downPosY;

				//アニメーション時更新用にコンポーネントのポジションを保存
				for (int i = 0; i < length; i++) {
					// Saved positions are the base that drag offsets are applied to.
					CDVListTab component = _tabList.get(i);
					component.setBeforePos();
				}
			}
		}

		// Flick detection runs only when no press is being tracked, no slide is running and there
		// are at least two distinct tags; a non-zero result is a slot offset from the middle tab.
		if (_downPosX <= -100.0f && !_tabMove && _oneLoop > 1) {
			int nextNum;
			nextNum = _scroll.touch(aTouch, aRefreshEnable);
			if (nextNum != 0) {
				setSelectMode(_centerIndex + nextNum);
				_selectAngle = 0.0f;
			}
		}

		_scroll.setTabUpdate(tabUpdate);

		// Callers get the target tag on every event while the slide is running.
		return (_tabMove) ? _nextTag : null;
	}

	/**
	 * アニメーションの更新データ
	 * 
	 * @param aRefreshEnable
	 *            拡張の有無
	 * @return 更新処理の有無
	 */
	public boolean update(boolean aRefreshEnable) {
		// Advances one frame: applies a selection left pending by refresh, steps any running
		// slide, grows the underline, and returns the flick scroller's update result.
		float left;
		if (_tabMove == false) {
			// _changeSlide is set by refresh; here the list is rotated so the slot remembered
			// there becomes the middle one.
			if (_changeSlide) {
				_changeSlide = false;
				setUnder(true);

				if (_centerIndex != _selectIndex) {
					_downPosX = -100.0f;
					_downPosY = 0.0f;
					sortingTab(_centerIndex - _selectIndex);
					if (_centerIndex < _selectIndex) {
						_scroll.setMoveDir(-1);
					} else {
						_scroll.setMoveDir(1);
					}

					if (reset() == false) {
						((CDLRefreshButton) _delegate.find("refreshButton")).setRefresh(false);
						_scroll.setTabUpdate(true);
					}
				}
			}
		} else {
			((CDVAppMain) _delegate)._runCheck.setDraw();
			// The angle rises by 4 degrees per frame and the row is moved by sin(angle) times
			// _selectOffset, which eases out. Angles 4 to 88 animate for 22 frames; on the 23rd
			// frame the angle reaches 92 and is clamped.
			_selectAngle += 4.0f;
			if (_selectAngle < LTM_ANGLE_MAX) {
				left = (float) Math.sin(_selectAngle / (180.0f) * Math.PI);
				left *= _selectOffset;
				drag(left);
			} else {
				// Ending the slide rotates the target into the middle slot and lays the tabs out
				// again, which replaces the eased offset with exact positions.
				if (_selectAngle > LTM_ANGLE_MAX) {
					_selectAngle = 90.0f;
				}
				sortingTab(_centerIndex - _selectIndex);
				_tabMove = false;
				_nextTag = null;
				reset();
				_scroll.setTabUpdate(true);

			}
		}

		// Runs every frame; underBarUpdate itself skips the work when the bar is hidden or already
		// full width.
		underBarUpdate();

		return _scroll.update(aRefreshEnable);
	}

	@Override
	public void draw(GL10 gl) {
		// The background and underline are batched through the primitive cache before the visible
		// tabs are drawn on top.
		CDSPrimitiveCache cache = CDSDirector.getInstance()._primitiveCache;
		cache.add(_bottomGreen);
		cache.add(_back);
		if (_oneLoop > 0) {
			cache.add(_underBar);
		}

		cache.draw(gl);

		// Only tabs in the range computed by setDrawList are drawn; the empty range (-1 to -2)
		// draws nothing.
		for (int i = _drawStart; i <= _drawEnd; i++) {
			CDVListTab prop = _tabList.get(i);
			prop.drawTab(gl);
		}
	}

	/**
	 * タブのリセット
	 * 
	 * @return タブ切り替えが同じものを選択判定のための値
	 */
	protected boolean reset() {
		// Places the middle tab centered on screen and chains the other tabs outward from it, then
		// returns true only when the middle tab's ID equals the previously recorded current ID.
		float left = 0;
		int tagNum;
		CDSDeviceInfo deviceInfo;
		boolean result = false;

		if (_oneLoop > 0) {
			CDVListTab tab;
			CDVListTab prop;
			tagNum = _tabList.size();
			deviceInfo = CDSDirector.getInstance()._deviceInfo;
			// The middle slot is always the list size divided by two, rounded down.
			_centerIndex = (int) (tagNum / 2);
			tab = _tabList.get(_centerIndex);

			float width = deviceInfo._screenWidth;
			// The underline width is the middle tab's width, limited to the screen width; the
			// middle tab is centered using that limited width.
			_underBarMax = tab.getWidth();
			if (_underBarMax > width) {
				_underBarMax = width;
			}

			// タブの配置を行う
			tab.resetTab((byte) 0xFF, (float) width * 0.5f - _underBarMax * 0.5f, _permeableX);

			// The gap between neighbours is 80% of _offset; tabs to the right start after the
			// middle tab's right edge and each one advances by its width plus the gap.
			left = (_offset * LTM_TAB_SIZE_RATE_W);
			left += (tab._x + tab.getWidth());

			for (int i = _centerIndex + 1; i < tagNum; i++) {
				prop = _tabList.get(i);
				prop.resetTab((byte) 0x99, left, _permeableX);
				left += prop.getWidth() + (_offset * LTM_TAB_SIZE_RATE_W);
			}

			// Tabs to the left are placed by subtracting each tab's width and the gap from the
			// previous left edge, working outward from the middle tab.
			left = tab._x;
			for (int i = _centerIndex - 1; i >= 0; i--) {
				prop = _tabList.get(i);
				left -= prop.getWidth() + (_offset * LTM_TAB_SIZE_RATE_W);
				prop.resetTab((byte) 0x99, left, _permeableX);
			}

			// On the first call there is no previous ID, so the result is false.
			if (_nowTabID != null) {
				result = _nowTabID.equals(tab.getID());
				_nowTabID = null;
			}
			_nowTabID = tab.getID();
			setUnder(true);
			setDrawList();
		}
		return result;
	}

	/**
	 * 描画範囲の取得
	 */
	private void setDrawList() {
		// Finds the run of consecutive tabs that overlap the screen, from the highest index whose
		// left edge is within the screen width down to the last tab whose right edge is not below
		// zero.
		int i, beforeNum = -2;
		float left;
		CDVListTab tab;
		_drawStart = -1;
		_drawEnd = -2;

		left = (float) CDSDirector.getInstance()._deviceInfo._screenWidth;

		// Tabs are laid out left to right in index order, so scanning down from the end finds the
		// rightmost tab that starts on screen.
		for (i = _tabList.size() - 1; i >= 0; i--) {
			tab = _tabList.get(i);
			if (tab._x <= left) {
				_drawStart = i;
				_drawEnd = i;
				beforeNum = i;
				break;
			}
		}

		// Scanning continues leftward and stops at the first tab that lies wholly off the left
		// edge.
		for (i = beforeNum - 1; i >= 0; i--) {
			tab = _tabList.get(i);
			if (tab.getRight() < 0.0f) {
				break;
			}
			_drawStart = i;
		}
	}

	@Override
	public void refresh(GL10 gl) {
		// Rebuilds tabs for a new screen size: keeps track of the selected tab across re-rendering
		// and re-padding, and resumes any slide in progress from its current angle.
		int i, length, beforeNum;
		CDSDeviceInfo deviceInfo;
		CDVAppMain delegate;
		CDOTextureManager texture;
		CDOLayoutHelper helper;
		String id = null;
		float width, left;

		_downPosX = -100.0f;
		_downPosY = 0.0f;
		delegate = ((CDVAppMain) _delegate);
		helper = delegate._layoutHelper;
		if (_oneLoop > 0) {
			length = _tabList.size();
			deviceInfo = CDSDirector.getInstance()._deviceInfo;

			if (_tabMove == false) {
				{
					float next;
					float halfOffset;
					// The slot that straddles the middle of the previous screen width becomes the
					// pending selection, which update applies because _changeSlide is set.
					left = _beforeWidth * 0.5f;
					halfOffset = _offset * 0.5f;
					beforeNum = length - 1;
					for (i = 0; i < beforeNum; i++) {
						CDVListTab comp = _tabList.get(i);
						next = comp._x + comp.getWidth() + halfOffset;
						if (next > left) {
							beforeNum = comp._index;
							break;
						}
					}
					_selectIndex = beforeNum;
					_changeSlide = true;
				}
			}

			// The gap and label width are recomputed from the new screen size before the labels
			// are rendered again.
			_offset = (float) deviceInfo._screenHeight * LTM_OFFSET_RATE;

			width = (float) deviceInfo._screenWidth * LTM_TAB_CREATE_MAX;

			{
				texture = delegate._textureManager;
				// タグ側の処理
				for (i = 0; i < length; i++) {
					// The ID of the tab in the pending selected slot is recorded before createTab
					// renumbers the slots.
					CDVListTab prop = _tabList.get(i);
					prop.createString(gl, width, texture, helper);

					if (prop._index == _selectIndex) {
						id = prop.getID();
					}
				}
				// If no slot matched, the current tab's ID is used.
				if (id == null) {
					id = _nowTabID;
				}

				createTab(gl);
			}

			// beforeNum is now the selected slot's distance from the old middle slot.
			beforeNum = _selectIndex - _centerIndex;

			length = _tabList.size();
			_centerIndex = (int) (length / 2);
			{
				// The tab carrying the current ID is rotated to the new middle slot, or no
				// rotation happens when that ID is not found.
				int num = -1;
				if (_nowTabID != null) {
					for (i = 0; i < length; i++) {
						CDVListTab tab = _tabList.get(i);
						String tagId = tab.getID();
						if (tagId == null)
							continue;
						if (_nowTabID.equals(tagId)) {
							num = tab._index;
							break;
						}
					}
				}
				if (num == -1) {
					num = _centerIndex;
				}
				sortingTab(_centerIndex - num);
			}

			// The selection is rebuilt as an offset from the new middle slot, reduced modulo the
			// loop length; Java's % keeps the sign, so -5 % 3 is -2.
			_centerIndex = _selectIndex = length / 2;
			if ((_nowTabID != null && id != null) == false) {
				_selectIndex += (beforeNum % _oneLoop);
			} else if (_nowTabID.equals(id)) {
				// When the selected tab has the current tab's ID but lay off-center, the selection
				// moves one full loop away, to the copy of that tag in the neighbouring cycle.
				if (beforeNum > 0) {
					_selectIndex += _oneLoop;
				} else if (beforeNum < 0) {
					_selectIndex -= _oneLoop;
				}
			} else {
				_selectIndex += (beforeNum % _oneLoop);
			}

			refreshData();

			// A running slide is restarted from the new positions; setSelectMode recomputes
			// _selectOffset, and the sine step then restores the progress reached so far.
			_selectOffset = 0.0f;
			if (_tabMove) {
				if (_selectIndex != _centerIndex) {
					setSelectMode(_selectIndex);
				}
				if (_selectAngle < LTM_ANGLE_MAX) {
					left = (float) Math.sin(_selectAngle / (180.0) * Math.PI);
					left *= _selectOffset;
					drag(left);
				}
			}

			// The ID to load follows the final selected slot.
			_loadID = null;
			_loadID = _tabList.get(_selectIndex).getID();
		} else {
			refreshData();
		}
		// Each primitive is prepared to rebuild its vertices, and the vertical layout is applied
		// again for the new header size.
		_back.setNextVertex();
		_bottomGreen.setNextVertex();
		_underBar.setNextVertex();
		setY(helper.getSubHeaderSize());

		_scroll.refresh();
	}

	/**
	 * タブの選択モード
	 * 
	 * @param aIndex
	 *            選択インデックス
	 */
	private void setSelectMode(int aIndex) {
		// Starts the slide to slot aIndex: records the target tag and the offset needed to center
		// it, and hides the underline until the slide ends.
		int i, length;
		CDVListTab centerTab, nextTab;

		length = _tabList.size();
		// The index is wrapped only once, so it is expected to be within one list length of the
		// valid range; for example, -1 with 12 tabs becomes 11.
		if (aIndex < 0) {
			aIndex += length;
		} else if (aIndex >= length) {
			aIndex -= length;
		}
		_selectIndex = aIndex;

		_tabMove = true;
		setUnder(false);

		//アニメーション時更新用にコンポーネントのポジションを保存
		for (i = 0; i < length; i++) {
			CDVListTab component = _tabList.get(i);
			component.setBeforePos();
		}

		centerTab = _tabList.get(_centerIndex);
		nextTab = _tabList.get(_selectIndex);

		_loadID = null;
		_loadID = nextTab.getID();

		for (i = 0, length = _tagList.size(); i < length; i++) {
			// The target TagEntry is found by matching the tab's ID against the original entries,
			// because tab copies carry only a name and an ID.
			TagEntry lTab = _tagList.get(i);
			String id = lTab.getId();
			if (id != null && id.equals(_loadID)) {
				_nextTag = lTab;
				break;
			}
		}

		// The offset aligns the centers of the two tabs: a middle tab at x=100 with width 200 and
		// a target at x=340 with width 120 give 100 - 340 + 40 = -200, which moves the target's
		// center from 400 to 200.
		_selectOffset = centerTab._x - nextTab._x + ((centerTab.getWidth() - nextTab.getWidth()) * 0.5f);
		_underBar.setWidth(0.0f);
	}

	/**
	 * Shows or hides the underline through its alpha; _drawUnder controls whether underBarUpdate
	 * and setViewColor touch it.
	 */
	private void setUnder(boolean isDraw) {
		if (isDraw) {
			_underBar.setAlpha((byte) 0xFF);
		} else {
			_underBar.setAlpha((byte) 0x00);
		}
		_drawUnder = isDraw;
	}

	/**
	 * Rotates the ring by order slots: adds order to every tab's index, wraps indices that leave
	 * [0, size), and moves those tabs to the other end so that list order and indices agree again.
	 */
	private void sortingTab(int order) {
		int i, length;
		boolean changeIndex = true;
		_underBar.setWidth(0.0f);

		for (i = 0, length = _tabList.size(); i < length; i++) {
			CDVListTab tab = _tabList.get(i);
			tab._index += order;
		}

		ArrayList<CDVListTab> change = new ArrayList<CDVListTab>();
		int beforeNum = _tabList.size();
		// Example with 6 tabs and order 2: indices become 2 to 7, the tabs now at 6 and 7 wrap to
		// 0 and 1 and are collected in front-to-back order.
		for (i = beforeNum - 1; i >= 0; i--) {
			CDVListTab tab = _tabList.get(i);
			if (tab._index < 0) {
				_tabList.remove(i);
				tab._index += beforeNum;
				change.add(tab);
			}
			if (tab._index >= beforeNum) {
				_tabList.remove(i);
				tab._index -= beforeNum;
				change.add(0, tab);
				changeIndex = false;
			}
		}
		length = change.size();
		// Tabs wrapped from below go to the end and tabs wrapped from above go to the front; both
		// loops insert in reverse so the collected order is kept.
		if (changeIndex) {
			for (i = length - 1; i >= 0; i--) {
				_tabList.add(change.get(i));
			}
		} else {
			for (i = length - 1; i >= 0; i--) {
				_tabList.add(0, change.get(i));
			}
		}

		change.clear();
	}

	/**
	 * Grows the underline by one twelfth of its maximum width per frame, keeping it centered, so
	 * it reaches full width 12 frames after starting from zero.
	 */
	public void underBarUpdate() {
		float width;
		if (_underBar._w < _underBarMax && _drawUnder) {
			width = (_underBar._w + (_underBarMax / 12.0f));
			if (width >= _underBarMax) {
				width = _underBarMax;
			}

			_underBar.setX(((float) CDSDirector.getInstance()._deviceInfo._screenWidth - width) * 0.5f);
			_underBar.setWidth(width);
			((CDVAppMain) _delegate)._runCheck.setDraw();
		}
	}

	/**
	 * Moves every tab by move from its saved position, clips its text to the permeable area, and
	 * recomputes which tabs are visible.
	 */
	private void drag(float move) {
		CDVListTab prop;
		for (int i = 0, length = _tabList.size(); i < length; i++) {
			prop = _tabList.get(i);
			prop.drag(move);
			prop.setPos(_permeableX);
		}
		setDrawList();
	}

	/**
	 * Adjusts the number of copies of the tag cycle so the row spans about three screen widths,
	 * then numbers the slots 0 to n-1.
	 */
	private void createTab(GL10 gl) {
		float left = 0;
		if (_oneLoop > 0) {
			int num, length;
			int length2;
			CDSDeviceInfo deviceInfo;
			CDVAppMain delegate;
			float born = (_offset * LTM_TAB_SIZE_RATE_W);
			int beforeNum = _oneLoop;
			// 1周分のタブの合計幅
			for (int i = 0; i < _oneLoop; i++) {
				// One cycle's width is the sum of each distinct tab's width plus one gap per tab.
				left += (_tabList.get(i).getWidth() + born);
			}

			deviceInfo = CDSDirector.getInstance()._deviceInfo;
			float screenWidth = deviceInfo._screenWidth;
			float aLeft = screenWidth * 3.0f;

			length = (int) _tabList.size();
			length2 = length / _oneLoop;
			// 画面幅3つ分を埋めるのに必要な周回数
			if (left > 0.0f) {
				// For example, a 1080-pixel screen needs 3240 pixels, and cycles 1500 pixels wide
				// give ceil(3240 / 1500) = 3 cycles.
				beforeNum = (int) Math.ceil(aLeft / left);
			}

			delegate = ((CDVAppMain) _delegate);
			CDOTextureManager texture = delegate._textureManager;
			// beforeNum is now the needed number of cycles and length2 the current number of
			// cycles.
			if (beforeNum > length2) {
				left = screenWidth * LTM_TAB_CREATE_MAX;
				num = beforeNum - length2;
				CDOLayoutHelper helper = delegate._layoutHelper;
				for (int j = 0; j < num; j++) {
					// Each new cycle copies the names and IDs of the last existing cycle and
					// renders fresh label textures at 70% of the screen width.
					beforeNum = length - _oneLoop;
					for (int i = 0; i < _oneLoop; i++) {
						CDVListTab prop = _tabList.get(beforeNum);
						CDVListTab add = new CDVListTab(prop.getName(), prop.getID());
						add.createString(gl, left, texture, helper);
						_tabList.add(add);

						length++;
						beforeNum++;
					}
				}
			} else {
				// Surplus cycles are removed from the front, releasing each tab's texture.
				for (int j = length2 - beforeNum; j > 0; j--) {
					for (int i = 0; i < _oneLoop; i++) {
						CDVListTab prop = _tabList.get(0);
						prop.release(gl, texture);
						_tabList.remove(prop);
					}
				}
			}

			// Slot indices are renumbered to match list order, which sortingTab and reset rely on.
			num = 0;
			for (int i = 0, length1 = _tabList.size(); i < length1; i++) {
				CDVListTab prop = _tabList.get(i);
				prop._index = num;
				num++;
			}
		}
	}

	/**
	 * Returns true only if every non-null ID in aTagList is found among the first _oneLoop tabs
	 * and the number of matches equals _oneLoop; the first ID with no match returns false at once.
	 */
	public boolean checkTabChange(ArrayList<TagEntry> aTagList) {
		if (aTagList != null) {
			if (_tabList.size() >= _oneLoop) {
				String id;
				int i, length;

				int beforeNum, j;
				for (i = 0, length = aTagList.size(), beforeNum = 0; i < length; i++) {
					id = aTagList.get(i).getId();
					if (id != null) {
						for (j = 0; j < _oneLoop; j++) {
							if (id.equals(_tabList.get(j).getID())) {
								beforeNum++;
								break;
							}
						}
						if (j >= _oneLoop) {
							return false;
						}
					}
				}
				if (beforeNum == _oneLoop) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean checkFlickFlg() {
		return _scroll._flickXFlg;
	}

	public TagEntry getNowTag() {
		for (int i = 0, length = _tagList.size(); i < length; i++) {
			TagEntry lTab = _tagList.get(i);
			String id = lTab.getId();
			if (id != null && id.equals(_nowTabID)) {
				return lTab;
			}
		}
		return null;
	}

	/**
	 * Finishes a pending flick on the scroller, if one is active, and returns its panel X
	 * position.
	 */
	public float landFlick() {
		if (_scroll._flickXFlg) {
			_scroll.landFlick();
		}
		return _scroll._panelX;
	}

	protected String getLoadingID() {
		return _loadID;
	}

	/**
	 * Shifts every tab and the underline by move, keeping the underline centered relative to the
	 * shifted row.
	 */
	public void moveX(float move) {
		CDVListTab prop;
		for (int i = 0, length = _tabList.size(); i < length; i++) {
			prop = _tabList.get(i);
			prop.moveX(move, _permeableX);
		}
		setDrawList();
		_underBar.setX(((float) CDSDirector.getInstance()._deviceInfo._screenWidth - _underBar._w) * 0.5f + move);
	}

	/**
	 * Cancels a recorded press, snapping the tabs back to their laid-out positions with clipping
	 * reapplied.
	 */
	public void resetMove() {
		_scroll.dragReset();
		if (_downPosX > -100.0f) {
			_downPosX = -100.0f;
			reset();
			CDVListTab prop;
			for (int i = 0, length_ = _tabList.size(); i < length_; i++) {
				prop = _tabList.get(i);
				prop.setPos(_permeableX);
			}
			setDrawList();
		}
	}

	//位置更新
	private void setY(float num) {
		int i, length;
		float y;
		CDOLayoutHelper helper;

		helper = ((CDVAppMain) _delegate)._layoutHelper;

		// The tab text baseline is the header size plus 35% of the tab string size plus num,
		// truncated to a whole pixel.
		length = (int) (helper.getHeaderSize() + (helper.getTabStringFix() * 0.35f) + num);
		for (i = 0, y = _tabList.size(); i < y; i++) {
			CDVListTab prop = _tabList.get(i);
			prop.setY(length);
		}

		_back.setY(helper.getHeaderSize() + num);
		_bottomGreen.setY(_back._y + _back._h);
		_underBar.setY(_back._y + (helper.getTabStringFix() * 1.025f));
	}

	//カラーの更新
	public void setViewColor(float aAlpha) {
		byte bp, ap;

		// aAlpha is a fraction from 0 to 1 scaled into byte alpha; values above about 0.5 wrap
		// past 127 in the signed byte, which the primitives receive as stored.
		bp = (byte) (aAlpha * 255.0f);
		_back.setAlpha(bp);
		_bottomGreen.setAlpha(bp);
		if (_oneLoop > 0) {
			// Side tabs fade toward 153 (0x99), the same alpha reset gives them, while the middle
			// tab uses the full alpha.
			ap = (byte) (aAlpha * 153.0f);

			if (_drawUnder) {
				_underBar.setAlpha(bp);
			}

			for (int i = _drawStart, length = _drawEnd; i <= length; i++) {
				CDVListTab prop = _tabList.get(i);
				if (prop._index != _centerIndex) {
					prop.setViewColor(ap, bp);
				} else {
					prop.setViewColor(bp, bp);
				}
			}
		}
	}

	/**
	 * Marks the gesture as a drag, so that while a press is still recorded the next up event snaps
	 * to the nearest tab instead of acting as a tap.
	 */
	public void touchesCancelled() {
		_isDrag = true;
		_scroll.touchesCancelled();
	}

	/**
	 * リリース
	 * 
	 * @param gl
	 *            ゲームループ
	 */
	@Override
	public void release(GL10 gl) {
		// Releases every tab texture and primitive; the null test on _underBar makes a second call
		// skip straight to the superclass release.
		int i, length;
		CDOTextureManager texture;
		CDVListTab tab;
		if (_underBar != null) {
			texture = ((CDVAppMain) _delegate)._textureManager;
			for (i = 0, length = _tabList.size(); i < length; i++) {
				tab = _tabList.get(i);
				tab.release(gl, texture);
			}
			_tabList.clear();
			_tabList = null;
			_tagList.clear();
			_tagList = null;

			_back.release();
			_back = null;

			_bottomGreen.release();
			_bottomGreen = null;

			_nowTabID = null;
			_underBar.release();
			_underBar = null;

			_scroll.release();
			_scroll = null;

			_loadID = null;
		}
		super.release(gl);
	}
}
