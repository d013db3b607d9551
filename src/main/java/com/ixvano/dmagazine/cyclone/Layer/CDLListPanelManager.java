/*
 * Runs a vertically scrolling list of OpenGL panels. It builds the panels from content maps
 * fetched in the background, places them from the scroll offset, loads thumbnails and text around
 * the visible part, and turns taps into opening a viewer or an introduction screen. startContent
 * posts a fetch, and its callback stores the list only while its request token is still current.
 * setContents, called later with a GL context, turns that list into panels and reuses panels whose
 * content map is equal. Each frame, run advances the scroll or the opening animation, then calls
 * setPanelY, checkRequest and fixSpritePos in that order, because checkRequest reads the ranges
 * setPanelY computes. createObject attaches finished images and builds queued text within a time
 * budget; the shared queues _requestList, _setStringList and _darkList link these steps.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDOListOpening;
import com.ixvano.dmagazine.cyclone.CDOListPanelData;
import com.ixvano.dmagazine.cyclone.CDOListPanelScroll;
import com.ixvano.dmagazine.cyclone.CDOResponseManager;
import com.ixvano.dmagazine.cyclone.CDORunCheck;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.CDVListPanel;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSRenderer;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.SortOrder;
import jp.ixrivo.app.core.content.metadata.SortOrderType;
import jp.ixrivo.app.core.content.metadata.TagEntry;

/**
 * リストパネル層クラス
 */
public class CDLListPanelManager extends CDSLayer
{
	/** パネルリスト */
	private ArrayList<CDVListPanel> _panelList;
	/** 描画開始パネル番号 */
	private int _drawStart;
	/** 描画終了パネル番号 */
	private int _drawEnd;
	/** リストパネル表示データクラス */
	private CDOListPanelData _data;
	/** リストパネルの高さ */
	private float _panelHeight;
	/** リストパネル表示範囲 */
	private float _listPanelArea;
	/** リストパネル描画開始位置 */
	private float _drawStartPos;
	/** スクロールクラス */
	private CDOListPanelScroll _scroll;
	/** 各リストパネルの開始座標X */
	private float _startX;
	/** リストパネルX位置 */
	private float _x;
	/** タッチイベントパネル */
	private int _touchNum;
	/** 表示状態 */
	private byte _viewSelect;
	/** コンテンツ取得中維持選択 */
	private boolean _keepRequest;
	/** 開始アニメーションクラス */
	private CDOListOpening _opening;
	/** リストID */
	private String _listID;
	/** ダミーロゴクラス */
	private CDSSprite _dummy;
	/** ダミーロゴテクスチャ */
	private CDSTexture _dummyTex;
	/** 描画リソース作成済 */
	protected boolean _create;
	/** マイページモードチェック */
	private boolean _checkMyPage;
	/** タッチエリア */
	public boolean _touchArea;
	/** 描画上部 */
	private int _upperIndex;
	/** 描画底部 */
	private int _bottomIndex;
	/** 描画有無 */
	private boolean _select;
	/** コンテンツ取得 */
	private boolean _contentRequest;
	/** コンテンツ取得データ */
	private List<Map<String, Object>> _contents;
	/** ２回来ないためのキー */
	private Object _nextContents;
	/** コンテンツ取得タグ */
	private String _requestListID;
	/** コンテンツ取得総件数 */
	private int _requestLimit;
	/** コンテンツ取得ソート */
	private List<SortOrderType> _sortOrderList;
	/** 情報作成待ちPanelリスト */
	private ArrayList<CDVListPanel> _setStringList;
	/** 画像取得中パネルリスト */
	private ArrayList<CDVListPanel> _requestList;
	/** 使用中パネルリスト */
	private ArrayList<CDVListPanel> _darkList;
	/** 処理用リスト */
	private ArrayList<CDVListPanel> _removeTmp;
	/**
	 * コンストラクタ
	 * @param delegate {@link com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate}
	 * @param tag タグ
	 * @param kind リスト種別
	 */
	public CDLListPanelManager(final CDSAppDelegate delegate, final int tag, final int kind)
	{
		super(delegate, tag);

		_panelList = new ArrayList<CDVListPanel>();
		// A start of -1 and an end of -2 make every "for i=_drawStart; i<=_drawEnd" loop run zero
		// times until setPanelY finds drawn panels.
		_drawStart = -1;
		_drawEnd = -2;
		_data = new CDOListPanelData();
		_opening = null;
		viewCancel();

		_listID = null;
		_dummy = null;
		_dummyTex = null;
		_create = false;
		_checkMyPage = false;
		_touchArea = false;
		_upperIndex = -1;
		_bottomIndex = -1;
		_select = false;

		_contentRequest = false;
		_contents = null;
		_nextContents = null;
		// The request ID starts as a non-null string so startContent(tag, cache) can call equals
		// on it before any request was made.
		_requestListID = "id";
		_requestLimit = 0;
		_sortOrderList = null;

		_setStringList = new ArrayList<CDVListPanel>();
		_requestList = new ArrayList<CDVListPanel>();
		_darkList = new ArrayList<CDVListPanel>();
		_removeTmp = new ArrayList<CDVListPanel>();

		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDOLayoutHelper mLayout = app._layoutHelper;
		// The draw start must be known before the scroll object is built, because its initial
		// position is the draw start plus half a panel.
		setDrawStartPos();
		_scroll = new CDOListPanelScroll(_drawStartPos + mLayout.getListPanelSize() * 0.5f);

		if(kind == 3)
		{
			_data.setFirst(true, mLayout.getScreenLarge());
		}
		else
		{
			_data.setFirst(false, mLayout.getScreenLarge());
		}
	}

	/**
	 * 描画位置取得
	 */
	private void setDrawStartPos()
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDOLayoutHelper mLayout = app._layoutHelper;
		// Panels begin below the stacked header, tab and sub-header, so their heights are summed
		// into the list's top Y.
		_drawStartPos = mLayout.getHeaderSize() + mLayout.getTabHeight() + mLayout.getSubHeaderSize();
	}

	/**
	 * 座標データ取得
	 */
	private void setSizeData()
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDOLayoutHelper mLayout = app._layoutHelper;
		_panelHeight = mLayout.getListPanelSize();
		setDrawStartPos();
		// The visible list height drives setLimit, touchPanelArea and the wider load window in
		// setPanelY.
		_listPanelArea = mLayout.getDrumDrawArea() - mLayout.getTabHeight();
		_startX = _panelHeight * 0.5f;
		_data.setData(mLayout, _startX, app._textureManager);

		// The upper scroll limit puts the first panel's centre half a panel below the draw start;
		// with a draw start of 200 and a panel height of 100 it is 250.
		_scroll.setUpperLimit(_drawStartPos + _panelHeight * 0.5f);
	}

	/**
	 * 表示データ設定
	 * @param layer 次画面
	 * @param cross クロスフェード中
	 */
	public void setOpening(final int layer, final boolean cross)
	{
		_checkMyPage = false;
		// My-page mode is set only for layer 4; it lets a tap in a panel's detail area act like a
		// tap on its view area.
		if(layer == 4)
		{
			_checkMyPage = true;
		}

		final CDVAppMain app = (CDVAppMain)_delegate;
		if(cross)
		{
			float startY;
			if(app._responseManager._keepTag)
			{
				// The saved position is restored as the upper limit plus panelHeight*(rate - num);
				// with limit 250, height 100, num 3 and rate 0.25 this is -25, then clamped
				// between the bottom and upper limits.
				startY = _scroll._upperLimit + _panelHeight * (app._stateManager.getPosRate() - app._stateManager.getNum());
				if(startY > _scroll._upperLimit) //同座標を保つ
				{
					startY = _scroll._upperLimit;
				}
				else if(startY < _scroll._bottomLimit)
				{
					startY = _scroll._bottomLimit;
				}
			}
			else
			{
				startY = _scroll._upperLimit;
			}
			// While _opening is non-null, run drives the scroll or the dummy logo from this
			// animation and onTouch ignores input.
			_opening = new CDOListOpening(CDSDirector.getInstance()._deviceInfo._screenHeight - app._layoutHelper.getFooterH(), getDummyY(), startY);
			/* パネル座標更新 */
			setPanelY();
		}

		app._analytics.resetScene(layer, 0, 100);
	}

	@Override
	public void onTouch(final CDSTouch touch)
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		// Touches count only when the layer is parked at X 0 and no opening animation is running.
		if(_x == 0.0f && _opening == null)
		{
			/* プログレスダイアログの表示確認 */
			if(app._progressDialog.check() <= 0)
			{
				// When the previous touch had type 113 and this one does not, the pending
				// selection is dropped so a new gesture starts clean.
				if(_scroll._beforeTouch == 113
				&& touch._type != 113)
				{
					viewCancel();
				}

				// The scroll is fed the touch first so that its stop, double-tap and long-press
				// state is current for the checks below.
				_scroll.touch(touch);

				if(touch._type == 111 && _select) /* 選択描画中のみ */
				{
					if(_touchArea)
					{
						_scroll.startDoubleTouch();
						// A panel can be picked only while the scroll is not in port reset, no
						// content fetch is pending and scrolling has stopped.
						if(!_scroll._resetPort && !_contentRequest && _scroll.checkScrollStop())
						{
							// The detail check depends only on X, so it is computed once for all
							// drawn panels.
							boolean detailTouch = checkTouchDetailWidth(touch._x);

							for(int i=_drawStart; i<=_drawEnd; i++)
							{
								final CDVListPanel panel = _panelList.get(i);
								if(panel.checkTouchView(touch._x, touch._y))
								{
									// Remove-then-add keeps a single entry for the panel in
									// _darkList, at its end. _touchNum is a 0-based list position,
									// because panel indices are set 1-based in createPanel.
									panel.setBookColor(true);
									_darkList.remove(panel);
									_darkList.add(panel);
									_viewSelect = 1;
									_touchNum = panel._index - 1;

									break;
								}
								else if(detailTouch && checkTouchDetail(panel, touch._y))
								{
									// In my-page mode a detail-area tap selects the view like a
									// view-area tap; otherwise mode 2 later opens the introduction
									// screen.
									if(_checkMyPage)
									{
										panel.setBookColor(true);
										_darkList.remove(panel);
										_darkList.add(panel);
										_viewSelect = 1;
									}
									else
									{
										_viewSelect = 2;
									}
									_touchNum = panel._index - 1;

									break;
								}
							}
						}
					}
				}
				else
				{
					// For other touch types the code re-tests whether the finger is still over the
					// chosen area. On type 113 the open waits for run via _keepRequest while the
					// double-tap window is open; otherwise it happens at once.
					checkViewTouch(touch._x, touch._y);
					if(touch._type == 113 && _viewSelect != 0)
					{
						if(_scroll.checkDoubleTime())
						{
							_keepRequest = true;
						}
						else
						{
							openView();
						}
					}
				}
				/* onTouch時のみ座標移動確認 */
				_scroll.touchMove(touch, _touchArea);
			}
		}
	}

	@Override
	public void run(final GL10 gl)
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDORunCheck check = app._runCheck;
		// Frame work happens only while the layer is at X 0; the _darkList fade below runs in
		// every case.
		if(_x == 0.0f)
		{
			/* プログレスダイアログの表示確認 */
			if(app._progressDialog.check() > 0)
			{
				/* コンテンツ読み込み中はタイマー動作しない */
				if(!_contentRequest
				&& _create)
				{
					// The progress timer may stop only once no panel in the relevant range still
					// has _stringLoad 1. Until then, updates are requested so this check repeats.
					boolean start = _select;
					if(_opening == null)
					{
						if(start)
						{
							for(int i=_drawStart; i<=_drawEnd; i++)
							{
								if(_panelList.get(i)._stringLoad == 1)
								{
									/* 情報のみ処理中 */
									start = false;
									break;
								}
							}
						}
					}
					else
					{
						final float scroll = _drawStartPos;
						final float view = scroll + _listPanelArea;
						// During the opening, the range is taken from the animation's end
						// position. With a draw start of 200, height 100, line length 4 and area
						// 800, panels count when their top lies between 95 and 1000; the loop
						// stops at the first miss after a hit, so the range is contiguous.
						final float upperScroll = scroll - (_panelHeight + _data._lineLength + 1.0f);
						float move = _opening._panelEnd - _panelHeight * 0.5f;

						final int num = _panelList.size();

						int upperIndex = -1;
						int bottomIndex = -1;
						for(int i=0; i<num; i++)
						{
							if(upperScroll > move || view < move)
							{
								/* 描画外 */
								if(upperIndex != -1)
								{
									break;
								}
							}
							else
							{
								if(upperIndex == -1)
								{
									upperIndex = bottomIndex = i;
								}
								else
								{
									bottomIndex = i;
								}
							}
							move += _panelHeight;
						}

						if(upperIndex >= 0)
						{
							for(int i=upperIndex; i<=bottomIndex; i++)
							{
								if(_panelList.get(i)._stringLoad == 1)
								{
									/* 情報のみ処理中 */
									start = false;
									break;
								}
							}
						}
					}

					if(start)
					{
						/* 読み込み後表示更新 */
						app._progressDialog.stopTimer();
					}
					else
					{
						/* 描画更新 */
						check.setUpdate();
					}
				}
			}

			if(_opening == null)
			{
				/* スクロール動作更新 */
				if(_scroll.update())
				{
					setPanelY();

					/* リクエスト範囲更新 */
					checkRequest(gl, 100);

					/* 選択Box位置補正 */
					fixSpritePos();

					// Scroll analytics are reported only while checkScroll(0) is false, using the
					// offset from the upper limit and the drag length against thresholds scaled by
					// screen scale.
					if(!app._analytics.checkScroll(0))
					{
						final float scale1 = CDSDirector.getInstance()._deviceInfo._screenScale;
						app._analytics.checkScrollFlick(_scroll._startY - _scroll._upperLimit, 105.0f * scale1, 0, _listID);
						app._analytics.checkScrollFlick(_scroll.getDragLength(), scale1 * 33.0f, 0, _listID);
					}
				}
				else if(_scroll._beforeTouch != 113)
				{
					check.setUpdate();
				}

				/* タイマーの下に */
				if(_select)
				{
					if(_keepRequest)
					{
						// A deferred open re-tests the finger against the scroll's stored X/Y and
						// fires once the double-tap window has closed.
						checkViewTouch(_scroll.getX(), _scroll.getY());
						check.setUpdate();

						/* 1回のみ選択処理 */
						if(!_scroll.checkDoubleTime())
						{
							openView();
						}
					}
					else if(_viewSelect == 1
					&&  _touchNum >= 0
					&&  _data._kindType != 4
					&&  _scroll.checkLongTime())
					{
						/* ファイル選択長押し時 */
						/* _touchNum: 選択ファイル */
						_viewSelect = 2;
						openView();
					}
				}
			}
			else
			{
				// Without a dummy logo, the animation moves the panels through the scroll
				// position; with a dummy logo, it slides only the logo.
				if(_dummy == null)
				{
					_scroll.setPosY(_opening.move(false));

					/* パネル座標更新 */
					setPanelY();

					/* リクエスト範囲更新 */
					checkRequest(gl, 100);

					/* 選択Box位置補正 */
					fixSpritePos();
				}
				else
				{
					_dummy.setY(_opening.move(true));
					check.setDraw();
				}

				// When the animation ends it is cleared and the display and screen analytics are
				// sent; refresh does the same when it cuts an animation short.
				if(_opening._end)
				{
					/* 終了 */
					_opening = null;
					app._analytics.sendAnalyticsDisplay(0, _listID);
					AnalyticsManager.getInstance().sendAnalyticsScreen(app._analytics.getSceneScreen());
				}
			}
		}

		// Every darkened panel except the selected one fades back. resetSpriteColor returns true
		// when the fade is done, and then the panel is dropped.
		if(_darkList.size() > 0)
		{
			int num = _darkList.size();
			for(int i=0; i<num; i++)
			{
				final CDVListPanel panel = _darkList.get(i);
				if(panel._index != _touchNum+1)
				{
					if(panel.resetSpriteColor())
					{
						_darkList.remove(i);
						// Decrementing num and i after a removal keeps the loop on the element
						// that moved into slot i.
						num--;
						i--;
					}
				}
			}
			check.setDraw();
		}
	}

	/**
	 * パネル更新
	 * @param gl GL10
	 * @param tag TagEntry
	 * @param kind リストタイプ
	 */
	public void setTag(final GL10 gl, final TagEntry tag, final int kind)
	{
		// Every panel is released and all queues and response receivers are cleared before the
		// list is rebuilt for the new tag.
		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDOTextureManager texture = app._textureManager;
		final CDOResponseManager response = app._responseManager;
		final int max = _panelList.size();
		for(int i=0; i<max; i++)
		{
			_panelList.get(i).release(gl, texture, response);
		}
		_panelList.clear();
		_requestList.clear();
		_setStringList.clear();
		_darkList.clear();
		response.removeAllReceiver();

		viewCancel();

		/* 種別データの更新 */
		resetTag(tag, kind);
		_create = false;
		_scroll.setTagChange();
		setSizeData();
		_x = 0.0f;

		app._analytics.reset();

		// Null contents means the fetch has not finished, so the dummy logo shows until
		// setContents sees the data.
		if(_contents != null)
		{
			_contentRequest = false;
			_create = true;

			if(_contents.size() > 0)
			{
				final int num = _contents.size();
				for(int i=0; i<num; i++)
				{
					final Map<String, Object> listItem = _contents.get(i);
					createPanel(gl, new CDVListPanel(gl, texture, _data), i, listItem);
				}

				if(_dummy != null)
				{
					deleteDummyLogo(gl);
				}
			}
			else
			{
				/* データなし */
				createDummyLogo(gl);
			}
		}
		else
		{
			createDummyLogo(gl);
		}

		_opening = null;
		// The progress timer started here is stopped by run or by loadBackGround once thumbnails
		// or text are ready.
		app._progressDialog.startTimer();

		app._stateManager.setID(_listID);
		// setLimit comes before setPanelY because the bottom limit depends on the new panel count.
		setLimit();
		setPanelY();
		fixSpritePos();
	}

	/**
	 * 種別データの更新
	 * @param tag TagEntry
	 * @param kind リストタイプ
	 */
	public void resetTag(final TagEntry tag, final int kind)
	{
		_listID = null;
		_listID = tag.getId();
		_data.setIDKind(_listID, kind);
		_contentRequest = true;
	}

	/**
	 * コンテンツデータ更新
	 * @param gl GL10
	 * @return データ更新
	 */
	public boolean setContents(final GL10 gl)
	{
		// Returns true only when a pending fetch has delivered data. While still waiting, it
		// requests another update so the next frame polls again.
		boolean result = false;
		if(_contentRequest)
		{
			if(_contents != null)
			{
				final CDVAppMain app = (CDVAppMain)_delegate;
				/* 再取得対応 */
				app._runCheck.setDraw();

				_contentRequest = false;
				final int contentItems = _contents.size();
				final int nowPanel = _panelList.size();
				final CDOTextureManager texture = app._textureManager;
				final CDOResponseManager response = app._responseManager;
				_requestList.clear();

				// move counts the panels lost when the list shrinks and is passed to
				// reloadPanelPos: 10 panels and 7 items give 3, while 5 panels and 7 items give 0.
				int move = 0;
				if(contentItems > 0)
				{
					/* 存在するパネルを回収 */
					final ArrayList<CDVListPanel> newList = new ArrayList<CDVListPanel>();
					if(nowPanel > 0)
					{
						/* 新しいリストより多いPanelは再利用されない */
						move = nowPanel - contentItems;
						if(move < 0)
						{
							move = 0;
						}

						for(int i=0; i<nowPanel; i++)
						{
							// Taking index 0 each time drains _panelList. Panels holding content
							// become reuse candidates in newList, and the rest are released.
							final CDVListPanel panel = _panelList.get(0);
							_panelList.remove(panel);

							if(panel.getContent() != null)
							{
								/* コンテンツが存在するPanelのみ残す */
								newList.add(panel);
							}
							else
							{
								panel.release(gl, texture, response);
							}
						}
					}

					/* 残っているPanelと再利用 */
					int validNum = newList.size();
					for(int j=0; j<contentItems; j++)
					{
						/* IDが一致する場合は再利用 */
						final Map<String, Object> content = _contents.get(j);

						boolean find = false;
						for(int k=0; k<validNum; k++)
						{
							final CDVListPanel panel = newList.get(k);
							final Map<String, Object> oldContent = panel.getContent();
							if(oldContent != null)
							{
								// Reuse needs the whole content map to be equal. resetListPanel
								// appends the panel, so _panelList ends up in the new content
								// order.
								if(oldContent.equals(content))
								{
									/* データ存在 */
									/* リスト再設定 */
									resetListPanel(gl, panel, content, j);

									/* 再利用リストから除外 */
									newList.remove(k);
									validNum--;
									find = true;

									break;
								}
							}
						}

						if(!find)
						{
							/* 未存在 */
							createPanel(gl, new CDVListPanel(gl, texture, _data), j, content);
						}
					}

					/* 再利用されなかったPanelを削除 */
					validNum = newList.size();
					// Candidates that matched no new item are released here.
					for(int i=0; i<validNum; i++)
					{
						newList.get(i).release(gl, texture, response);
					}
					newList.clear();

					// deleteDummyLogo does nothing when no dummy texture exists.
					deleteDummyLogo(gl);

					/* 画像リクエスト数更新 */
					int num = _panelList.size();
					// The request queue, cleared above, is rebuilt from panels whose
					// _thumbnailLoad is 1.
					for(int i=0; i<num; i++)
					{
						final CDVListPanel panel = _panelList.get(i);
						if(panel._thumbnailLoad == 1)
						{
							_requestList.add(panel);
						}
					}
				}
				else
				{
					/* データなし */
					move = 0;
					createDummyLogo(gl);
				}

				/* 座標リセット */
				setLimit();
				_create = true;
				// The scroll is adjusted for the removed panels before panel Y is recomputed from
				// it.
				_scroll.reloadPanelPos(move, _panelHeight);
				setPanelY();

				/* 選択Box位置補正 */
				fixSpritePos();

				result = true;
			}
			else
			{
				((CDVAppMain)_delegate)._runCheck.setUpdate();
			}
		}
		return result;
	}

	/**
	 * 画像リクエスト
	 * @param gl GL10
	 * @param checkBackGround 背景確認
	 */
	public void checkRequest(final GL10 gl, final int checkBackGround)
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDOTextureManager texture = app._textureManager;
		final CDOResponseManager response = app._responseManager;

		/* 画像リクエスト再開 */
		if(_upperIndex >= 0)
		{
			// In port reset, the load range is cut to panels whose running bottom stays within
			// twice the list area. With area 800, height 100 and upper index 0, the bottoms are
			// 50, 150 and so on, so index 16 reaches 1650 and _bottomIndex becomes 15.
			boolean change = !_scroll._resetPort;
			if(!change)
			{
				final float bottom = _listPanelArea * 2.0f;
				float currentBottom = _panelHeight * (_upperIndex - 0.5f);
				for(int i=_upperIndex; i<=_bottomIndex; i++)
				{
					currentBottom += _panelHeight;
					if(currentBottom > bottom)
					{
						_bottomIndex = i - 1;
						break;
					}
					change = true;
				}
			}

			if(change)
			{
				boolean update = false;
				for(int i=_upperIndex; i<=_bottomIndex; i++)
				{
					final CDVListPanel panel = _panelList.get(i);
					if(panel.checkRequestPossible())
					{
						// requestImage returning true means a download is pending, so the panel
						// waits in _requestList; false means the image is already there and is
						// fixed up at once.
						if(panel.requestImage(gl, texture, response))
						{
							_requestList.add(panel);
						}
						else
						{
							/* 今の座標で数値補正 */
							setImageFix(gl, panel);
							update = true;
						}
					}

					// Panels that still need their text are queued for createString.
					if(panel.setCreateString())
					{
						_setStringList.add(panel);
					}
				}

				if(update)
				{
					/* タイマーの下に */
					app._runCheck.setDraw();
				}
			}
		}

		int loadNum = 0;
		final int max = _panelList.size();
		for(int i=0; i<max; i++)
		{
			final CDVListPanel panel = _panelList.get(i);
			if(panel._thumbnailLoad != 0)
			{
				loadNum++;
			}
		}

		// Over budget, panels are freed from the list ends toward the drawn range, always from the
		// side farther from it, and from the top on a tie. With 120 panels drawn at 50..60, the
		// first comparison is 50 against 59, so the bottom goes first.
		if(checkBackGround < loadNum && _upperIndex >= 0)
		{
			int drawUpper = _upperIndex;
			int drawBottom = _bottomIndex;
			boolean recheck = false;
			/* 上下段から削除 */
			int removeUpper = 0;
			int removeBottom = max - 1;
			while(checkBackGround < loadNum)
			{
				// Once both ends reach the drawn range, the drawn range is re-read once in case it
				// moved. The loop stops if it has not moved or if nothing is drawn.
				if(removeUpper >= drawUpper && removeBottom <= drawBottom)
				{
					/* 残り全て描画中 */
					/* 描画位置変化確認 */
					if(recheck || _drawStart < 0)
					{
						break;
					}

					final int newUpper = _panelList.get(_drawStart)._index - 1;
					final int newBottom = _panelList.get(_drawEnd)._index - 1;
					if(newUpper == drawUpper
					&& newBottom == drawBottom)
					{
						break;
					}

					/* 描画されているデータ最新化 */
					drawUpper = newUpper;
					drawBottom = newBottom;
					recheck = true;
				}

				if(drawUpper - removeUpper >= removeBottom - drawBottom)
				{
					/* 同じ位置なら上からを優先 */
					/* 上から */
					final CDVListPanel panel = _panelList.get(removeUpper);
					final byte LOAD = panel._thumbnailLoad;
					if(LOAD != 0)
					{
						panel.clearLoadPanel(gl, texture, response);
						panel.resetLoadingPanel(gl, texture, _data);
						_requestList.remove(panel);
						loadNum--;
					}
					removeUpper++;
				}
				else
				{
					/* 下から */
					final CDVListPanel panel = _panelList.get(removeBottom);
					final byte LOAD = panel._thumbnailLoad;
					if(LOAD != 0)
					{
						panel.clearLoadPanel(gl, texture, response);
						panel.resetLoadingPanel(gl, texture, _data);
						_requestList.remove(panel);
						loadNum--;
					}
					removeBottom--;
				}
			}
		}

		if(checkBackGround < loadNum)
		{
			/* 座標更新 */
			_upperIndex = _bottomIndex = -1;
			int upper = -1;
			int bottom = -2;

			// During the opening, the drawn window is widened alternately downward and upward
			// until it spans checkBackGround panels; upper 10, bottom 19 and budget 14 give 8..21.
			if(_opening != null)
			{
				final float headerSize = ((CDVAppMain)_delegate)._layoutHelper.getHeaderSize() + ((CDVAppMain)_delegate)._layoutHelper.getTabHeight();
				final float distance = _data._panelHeight;
				final float scroll = headerSize - (_panelHeight + _data._lineLength + 1.0f);
				final float view = CDSDirector.getInstance()._deviceInfo._screenHeight;
				float move = _opening._panelEnd - _panelHeight * 0.5f;

				final int num = _panelList.size();

				for(int i=0; i<num; i++)
				{
					if(scroll > move || view < move)
					{
						/* 描画外 */
						if(upper != -1)
						{
							break;
						}
					}
					else
					{
						if(upper == -1)
						{
							upper = bottom = i;
						}
						else
						{
							bottom = i;
						}
					}

					move += distance;
				}

				int load = checkBackGround - (bottom - upper + 1);
				if(load > 0)
				{
					int bottomScroll = num - 1;
					/* 選択コンテンツ周辺優先 */
					boolean check = true;
					while(load > 0)
					{
						if(check && bottomScroll > bottom)
						{
							bottom++;
						}
						else if(upper > 0)
						{
							upper--;
						}
						load = checkBackGround - (bottom - upper + 1);
						check = !check;
					}
				}
			}
			else
			{
				upper = _drawStart;
				bottom = _drawEnd;
			}

			int end = checkBackGround;
			int loadCount = 0;
			// Requests run from upper to the smaller of the budget index and the drawn bottom in
			// port reset, or to the drawn bottom otherwise. They stop after checkBackGround
			// panels, and bottom tracks the last panel handled.
			if(!_scroll._resetPort || end >= bottom)
			{
				end = bottom;
			}
			bottom = end;
			for(int i=upper; i<=end; i++)
			{
				final CDVListPanel panel = _panelList.get(i);
				if(panel.checkRequestPossible())
				{
					if(panel.requestImage(gl, texture, response))
					{
						_requestList.add(panel);
					}
					else
					{
						/* 今の座標で数値補正 */
						setImageFix(gl, panel);
					}
				}

				if(panel.setCreateString())
				{
					_setStringList.add(panel);
				}

				bottom = i;
				loadCount++;
				if(checkBackGround <= loadCount)
				{
					break;
				}
			}

			final int num = max;
			for(int i=0; i<num; i++)
			{
				// Loaded or loading panels outside the kept range fall back to the loading
				// placeholder and leave the request queue, which lowers the load count.
				if(i < _drawStart || i > bottom)
				{
					final CDVListPanel panel = _panelList.get(i);
					if(panel._thumbnailLoad != 0)
					{
						/* 表示外の場合はリスト(Panel)を再設定 */
						panel.clearLoadPanel(gl, texture, response);
						panel.resetLoadingPanel(gl, texture, _data);
						_requestList.remove(panel);
					}
				}
			}
		}
	}

	/**
	 * 描画(OpenGL描画スレッド用)
	 * @param gl OpenGL渡し
	 */
	@Override
	public void draw(final GL10 gl)
	{
		final CDSDirector  dir = CDSDirector.getInstance();
		final CDSPrimitiveCache pCache = dir._primitiveCache;
		final CDSRenderer render = dir._renderer;
		// Only the drawn range is rendered; the dummy logo is drawn on top when present.
		for(int i=_drawStart; i<=_drawEnd; i++)
		{
			_panelList.get(i).drawPanel(gl, render, pCache);
		}
		if(_dummy != null)
		{
			render.draw(gl, _dummy);
		}
	}

	/**
	 * 画面サイズ変更
	 * @param gl GL10
	 */
	@Override
	public void refresh(final GL10 gl)
	{
		_scroll.refresh();
		final int max = _panelList.size();
		// index stays at max when no panel lies at or below the upper limit.
		int index = max;
		float position = 0.0f;
		final float upperLimit = _scroll._upperLimit;
		final CDVAppMain app = (CDVAppMain)_delegate;

		for(int i=0; i<max; i++)
		{
			final CDVListPanel panel = _panelList.get(i);
			if(panel._y >= upperLimit)
			{
				index = i;
				// The first panel at or below the upper limit and its fractional offset in panel
				// heights are captured before the sizes change.
				position = (panel._y - upperLimit) / _panelHeight;
				break;
			}
		}

		setSizeData();
		_x = 0.0f;
		setLimit();
		if(index != -1)
		{
			// The offset is reapplied with the new panel height. Old offset 25 at height 100 on
			// panel 3 gives position 0.25, and a new height of 120 gives 120*(0.25-3) = -330.
			_scroll.setLimitFix(_panelHeight * (position - index));
		}
		else
		{
			_scroll.setLimitFix(0.0f);
		}

		final CDSDeviceInfo info = CDSDirector.getInstance()._deviceInfo;
		final float screenWidth = info._screenWidth;
		if(_dummy != null)
		{
			// The logo is sized with the same formula as in createDummyLogo so that it matches the
			// new screen.
			final float height = info._screenHeight * 0.056338027f;
			final float width = (float)_dummyTex._srcWidth / (float)_dummyTex._srcHeight * height;
			_dummy.setRect((screenWidth - width)* 0.5f, getDummyY(), width, height);
			_dummy.setNextVertex();
		}

		// A running opening is cut short, with the same analytics it would send on its normal end.
		if(_opening != null)
		{
			/* 終了 */
			_opening = null;
			app._analytics.sendAnalyticsDisplay(0, _listID);
			AnalyticsManager.getInstance().sendAnalyticsScreen(app._analytics.getSceneScreen());
		}

		viewCancel();
		final CDOTextureManager texture = app._textureManager;
		for(int i=0; i<max; i++)
		{
			final CDVListPanel panel = _panelList.get(i);
			panel.setPanelRect(_panelHeight, 1.0f);
			// Text that was already built is rebuilt for the new size; text still queued is built
			// later by createString.
			if(panel._stringLoad == 2)
			{
				panel.clearText(gl, texture);
				panel.createString(gl, texture, _data);
			}
			panel.setX(_startX, _data);
			panel.refresh(screenWidth);
		}
		setPanelY();

		fixSpritePos();
	}

	/**
	 * ポートレートサイズ画面セットアップ
	 * @param gl GL10
	 * @param select 表示・非表示
	 */
	public void portSet(final GL10 gl, final boolean select)
	{
		_select = select;
		checkRequest(gl, 100);
	}

	/**
	 * リストパネルX座標設定
	 * @param x 設定座標
	 */
	public void setX(final float x)
	{
		// Any horizontal move turns selection drawing off. Returning to X 0 resets the scroll tag
		// state and sends display analytics, and panels are placed at x plus _startX.
		_select = false;
		_x = x;
		if(_dummy != null)
		{
			_dummy.setX((CDSDirector.getInstance()._deviceInfo._screenWidth - _dummy._w) * 0.5f + x);
		}

		if(_x == 0.0f)
		{
			_scroll.setTagChange();

			final CDVAppMain app = (CDVAppMain)_delegate;
			app._analytics.sendAnalyticsDisplay(0, _listID);
		}

		final float pos = x + _startX;

		final int max = _panelList.size();
		for(int i=0; i<max; i++)
		{
			final CDVListPanel panel = _panelList.get(i);
			panel.setX(pos, _data);
		}
		((CDVAppMain)_delegate)._runCheck.setDraw();
	}

	/**
	 * 表示判定
	 * @param x タッチ座標X
	 * @param y タッチ座標Y
	 */
	private void checkViewTouch(final float x, final float y)
	{
		// A selection survives only while the scroll is not in a long drag, the finger is inside
		// the list area, and the finger stays over the selected panel's area; otherwise it is
		// cancelled.
		if(_touchNum >= 0 && _touchNum < _panelList.size() && !_scroll._dragLong && _touchArea)
		{
			if(_viewSelect == 1)
			{
				if(!_panelList.get(_touchNum).checkTouchView(x, y))
				{
					if(!_checkMyPage
					|| !checkTouchDetailWidth(x)
					|| !checkTouchDetail(_panelList.get(_touchNum), y)) //マイページモードの詳細エリア判定
					{
						viewCancel();
					}
				}
			}
			else if(!checkTouchDetailWidth(x) || !checkTouchDetail(_panelList.get(_touchNum), y))
			{
				viewCancel();
			}
		}
		else
		{
			viewCancel();
		}
	}

	/**
	 * 詳細表示タッチ判定
	 * @param panel タッチパネル
	 * @param y タッチY座標
	 * @return タッチ範囲内
	 */
	private boolean checkTouchDetail(final CDVListPanel panel, final float y)
	{
		// Panel Y is its centre, so the band is half a panel either side, with exclusive ends: Y
		// 300 and height 100 accept 250 < y < 350.
		final float start = panel._y - _panelHeight * 0.5f;
		return y > start && y < start + _panelHeight;
	}

	/**
	 * マガジンの詳細表示タッチ判定
	 * @param x タッチX座標
	 * @return タッチ範囲内
	 */
	private boolean checkTouchDetailWidth(final float x)
	{
		// The detail area runs from 2.1 times _startX to the screen's right edge; with panel
		// height 100, _startX is 50 and x must exceed 105.
		return x > (_startX * 2.1f) && x < CDSDirector.getInstance()._deviceInfo._screenWidth;
	}

	/**
	 * ダミーロゴ生成
	 * @param gl GL10
	 */
	private void createDummyLogo(final GL10 gl)
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDOTextureManager texture = app._textureManager;
		/* 描画用リスト削除 */
		final CDOResponseManager response = app._responseManager;
		// Showing the logo means an empty list, so all panels are released first.
		final int max = _panelList.size();
		for(int i=0; i<max; i++)
		{
			_panelList.get(i).release(gl, texture, response);
		}
		_panelList.clear();

		// The texture is loaded only once and kept while the logo lives; the screen-size flag
		// picks between two images.
		if(_dummy == null)
		{
			if(app._layoutHelper.getScreenLarge())
			{
				_dummyTex = texture.createImage(gl, "dmagazine_dummy_r");
			}
			else
			{
				_dummyTex = texture.createImage(gl, "dmagazine_dummy");
			}
			_dummy = new CDSSprite(_dummyTex);
		}

		final CDSDeviceInfo info = CDSDirector.getInstance()._deviceInfo;
		final float height = info._screenHeight * 0.056338027f;
		// The width keeps the texture's aspect ratio: a 400x100 texture at height 56 is 224 wide.
		final float width = (float)_dummyTex._srcWidth / (float)_dummyTex._srcHeight * height;
		_dummy.setRect((info._screenWidth - width) * 0.5f, getDummyY(), width, height);

		// Empty draw and load ranges stop every range loop from touching the now-empty list.
		_drawStart = -1;
		_drawEnd = -2;

		_upperIndex = -1;
		_bottomIndex = -1;
	}

	/**
	 * ダミーロゴY座標取得
	 * @return Y座標
	 */
	private float getDummyY()
	{
		final float scDeviceHeight = CDSDirector.getInstance()._deviceInfo._screenHeight;
		final CDOLayoutHelper mLayout = ((CDVAppMain)_delegate)._layoutHelper;
		// The logo is centred in the space between the header stack and the footer. Screen 1000,
		// footer 100, header 100, tab 50 and sub-header 50 give an area of 700 and a centre near
		// 550, less half the logo height.
		final float drawArea = scDeviceHeight - (mLayout.getHeaderSize() + mLayout.getFooterH() + mLayout.getTabHeight() + mLayout.getSubHeaderSize());
		return CDSDirector.getInstance()._deviceInfo._screenHeight - mLayout.getFooterH() - drawArea * 0.5f - scDeviceHeight * 0.056338027f * 0.5f;
	}

	/**
	 * 下限座標設定
	 */
	private void setLimit()
	{
		/* 高さ取得 */
		final float contentsHeight = _panelHeight * _panelList.size();
		// A list that fits the area cannot scroll, so both limits are equal.
		if(contentsHeight <= _listPanelArea)
		{
			/* 動かせない */
			_scroll.setBottomLimit(_scroll._upperLimit, false);
		}
		else
		{
			final float screenHeight = CDSDirector.getInstance()._deviceInfo._screenHeight - ((CDVAppMain)_delegate)._layoutHelper.getFooterH();
			// 20 panels of 100 (2000) with screen 1000, footer 100 and draw start 200 leave 700
			// visible, so upper 250 gives a bottom limit of 250 - 1300 = -1050.
			final float bottomLimit = _scroll._upperLimit - (contentsHeight - (screenHeight - _drawStartPos));
			_scroll.setBottomLimit(bottomLimit, true);
		}
	}

	/**
	 * ダミーロゴ削除
	 * @param gl OpenGl
	 */
	private void deleteDummyLogo(final GL10 gl)
	{
		// The texture reference decides whether a logo exists, so the sprite is released together
		// with its texture.
		if(_dummyTex != null)
		{
			((CDVAppMain)_delegate)._textureManager.releaseImage(gl, _dummyTex._name);
			_dummyTex = null;
			_dummy.release();
			_dummy = null;
		}
	}

	/**
	 * 表示中状態をリセット
	 */
	public void viewCancel()
	{
		// -2 matches no panel's position, so `panel._index != _touchNum+1` holds for every panel
		// and checkViewTouch finds no selection.
		_touchNum = -2;
		_viewSelect = 0;
		_keepRequest = false;
	}

	/**
	 * X座標移動
	 * @param x 移動座標
	 */
	public void moveX(final float x)
	{
		// Only drawn panels follow the horizontal move; the logo stays centred plus the offset.
		for(int i=_drawStart; i<=_drawEnd; i++)
		{
			_panelList.get(i).moveX(x, _data);
		}

		if(_dummy != null)
		{
			_dummy.setX(x + CDSDirector.getInstance()._deviceInfo._screenWidth*0.5f-_dummy._w*0.5f);
		}
	}

	/**
	 * タッチ時Box位置補正
	 */
	private void fixSpritePos()
	{
		for(int i=_drawStart; i<=_drawEnd; i++)
		{
			final CDVListPanel panel = _panelList.get(i);
			panel.setPos(_data);
		}
	}

	/**
	 * マガジン・クリッピングメニュー表示
	 */
	public void menuStart()
	{
		// The scroll is stopped and every panel's darkening is removed at once, so _darkList has
		// nothing left to fade.
		_scroll.resetMove();
		viewCancel();
		/* 濃度反映 */
		final int max = _panelList.size();
		for(int i=0; i<max; i++)
		{
			_panelList.get(i).setBookColor(false);
		}
		_darkList.clear();
	}

	/**
	 * 表示時文字情報生成
	 * @param gl GL10
	 */
	public void menuStart(final GL10 gl)
	{
		// A period of 0 turns off createString's time check, so every queued panel gets its text
		// now.
		createString(gl, 0, 0);
		fixSpritePos();
	}

	/**
	 * テクスチャ生成
	 * @param gl GL10
	 * @param nano ナノ秒
	 * @param period 処理制限ナノ秒
	 * @return 実行可否
	 */
	public boolean createObject(final GL10 gl, final long nano, final long period)
	{
		// Queued text is built first. Images are attached only if time remains, and the result is
		// true when either step changed something.
		final boolean runCreateString = createString(gl, nano, period);
		boolean result = false;

		if(period < System.nanoTime() - nano)
		{
			/* タイムアウト */
			result = runCreateString;
		}
		else if(_requestList.size() > 0)
		{
			final CDVAppMain app = (CDVAppMain)_delegate;
			final CDOTextureManager texture = app._textureManager;
			final CDOResponseManager response = app._responseManager;
			final int max = _requestList.size();
			boolean updateString = false;
			for(int i=0; i<max; i++)
			{
				final CDVListPanel panel = _requestList.get(i);
				// setImageGL returning true means the image is now attached. Removal from
				// _requestList is deferred through _removeTmp so the loop's indices stay valid.
				if(panel.setImageGL(gl, texture, response))
				{
					updateString = true;
					_removeTmp.add(panel);

					setImageFix(gl, panel);
				}
				// The budget is checked after each panel, so at least one panel is handled per
				// call.
				if(period < System.nanoTime() - nano)
				{
					/* タイムアウト */
					break;
				}
			}

			if(updateString || runCreateString)
			{
				/* リクエスト中リストから除外 */
				if(_removeTmp.size() > 0)
				{
					final int nums = _removeTmp.size();
					for(int i=0; i<nums; i++)
					{
						_requestList.remove(_removeTmp.get(i));
					}
					_removeTmp.clear();
				}

				result = true;
			}
		}
		else
		{
			result = runCreateString;
		}
		return result;
	}

	/**
	 * オブジェクト作成リクエスト
	 * @return 実行発生
	 */
	public boolean checkRequestKeep()
	{
		return _requestList.size() > 0;
	}

	/**
	 * 情報列作成リクエスト
	 * @param gl GL10
	 * @param nano ナノ秒
	 * @param period 処理制限ナノ秒
	 * @return 実行有無
	 */
	 private boolean createString(final GL10 gl, final long nano, final long period)
	 {
	 	boolean result = false;
	 	// Text is built only while the layer is at X 0. Panels whose _stringLoad is not 1 are
	 	// still dequeued without being built.
	 	if(_setStringList.size() > 0 && _x == 0.0f)
	 	{
	 		final CDOTextureManager texture = ((CDVAppMain)_delegate)._textureManager;
		 	final int max = _setStringList.size();
		 	for(int i=0; i<max; i++)
		 	{
		 		final CDVListPanel panel = _setStringList.get(i);
		 		if(panel._stringLoad == 1)
		 		{
		 			panel.createString(gl, texture, _data);
		 			panel.stringPosX(_data);
		 			panel.stringPosY(_data);
		 		}
		 		_removeTmp.add(panel);

		 		if(period != 0 && period < System.nanoTime() - nano)
		 		{
		 			break;
				}
			}

			if(_removeTmp.size() > 0)
			{
				/* 出来た情報を除外 */
		 		final int nums = _removeTmp.size();
		 		for(int i=0; i<nums; i++)
		 		{
		 			_setStringList.remove(_removeTmp.get(i));
				}
				_removeTmp.clear();
				result = true;
			}
		}
		return result;
	}

	/**
	 *	スクロールリセット
	 */
	public void resetMove()
	{
		_scroll.resetMove();
	}

	/**
	 *	コンテンツデータ設定
	 * @param contents コンテンツデータ
	 */
	public void setContentsData(final List<Map<String, Object>> contents)
	{
		// Clearing the token makes any callback still in flight fail its token check, so these
		// contents are not overwritten.
		_contents = null;
		_contents = contents;
		_nextContents = null;
		_contentRequest = false;
	}

	public boolean startContent(final TagEntry tag, final boolean cache)
	{
		final String id = tag.getId();
		boolean result = true;
		// A repeat call for the ID already being fetched is skipped and returns false, unless
		// cache is set.
		if(_contentRequest && !cache && _requestListID.equals(id))
		{
			/* 一緒の場合 */
			result = false;
		}
		else
		{
			/* 変更した場合 */
			_requestListID = null;
			_requestListID = tag.getId();
			_requestLimit = tag.getLimit();
			_sortOrderList = tag.getSortOrderTypeList();

			startContent();
		}
		return result;
	}

	/**
	 * コンテンツ再開
	 */
	public void startContent()
	{
		_contents = null; //クリアしておかないと前回値が残ったままになる
		_nextContents = null; /* コンテンツがNULLは同値になるため作成 */
		// Each request gets a new token object. A callback stores its list only if the token is
		// unchanged and a request is still pending, so a newer request, setContentsData or
		// endContent discards older results.
		_nextContents = new Object();
		_contentRequest = true;

		final String listID = _requestListID; /* 再作成時に発生があるので */
		final CDOResponseManager manager = ((CDVAppMain)_delegate)._responseManager;
		// A list kept by the response manager is used directly; only when none exists is a fetch
		// posted to its handler.
		_contents = manager.getKeepList(listID);
		if(_contents == null)
		{
			// The token, sort order and limit are copied into locals so that later changes to the
			// fields do not alter this request.
			final Object nowContents = _nextContents;

			final List<SortOrderType> sortOrderList = _sortOrderList;
			final int requestLimit = _requestLimit;
			final MetadataManager mManager = MetadataManager.getInstance();
			manager._handler.post(
				new Runnable()
			{

				@Override
				public void run()
				{
					if(_delegate!=null)
					{
						Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
						mManager.getList(listID, requestLimit, null, SortOrder.toSortOrder(sortOrderList), new MetadataManager.ListCallback()
						{
							@Override
							public void onFinished(final List<Map<String, Object>> list)
							{
								synchronized (CDOAppConfig.CDL_SYNCHRO_GL)
								{
									// The write runs under the GL lock that guards contents. A
									// null result becomes an empty list, so setContents sees the
									// arrival and shows the dummy logo.
									if(_contentRequest && nowContents != null && _nextContents != null && nowContents.equals(_nextContents))
									{
										_contents = list;
										if(_contents == null)
										{
											_contents = new ArrayList<Map<String, Object>>();
										}
									}
								}
							}

						});
					}
				}
			});
		}
	}

	/**
	 * コンテンツ取得キャンセル
	 */
	public void endContent()
	{
		_contentRequest = false;
	}

	/**
	 * タッチ座標リスト範囲内確認
	 * @param y タッチ座標Y
	 */
	public void touchPanelArea(final float y)
	{
		// Both edges count as inside; touches above the draw start or below the list area clear
		// _touchArea.
		if(y < _drawStartPos || y > _drawStartPos + _listPanelArea)
		{
			_touchArea = false;
		}
		else
		{
			_touchArea = true;
		}
	}

	/**
	 * リストパネル生成
	 * @param panel リストパネル
	 * @param num 対応番号
	 * @param list JSONデータ
	 */
	private void createPanel(final GL10 gl,final CDVListPanel panel, final int num, final Map<String, Object> list)
	{
		// Panel indices are 1-based, which is why touch code subtracts 1 to get list positions.
		panel.setIndex(gl, num+1, _data, ((CDVAppMain)_delegate)._textureManager);
		panel.setX(_startX, _data);
		panel.setPanelRect(_panelHeight, 1.0f);
		panel.setListPanel(list, _data._kindName);
		_panelList.add(panel);
	}

	/**
	 * コンテンツ開く操作
	 */
	private void openView()
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDORunCheck run = app._runCheck;
		// Opening happens only when buttonTouchCheck allows it; the selection is cleared
		// afterwards in every case.
		if(run.buttonTouchCheck())
		{
			String id = null;
			if(_viewSelect == 1) //マガジンビューモード
			{
				id = _panelList.get(_touchNum).openContent();
				if(id != null)
				{
					run.setCyclone(false);
					_scroll.resetMove();
					app._analytics.sendAnalyticsSelect(0, _listID);
					// Kind type 4 opens the clipping viewer; any other kind opens the content
					// viewer with the list ID.
					if(_data._kindType == 4)
					{
						ViewerManager.openClipping(id, app._activity);
					}
					else
					{
						ViewerManager.openContent(id, _listID, app._activity);
					}
				}
			}
			else if(_viewSelect == 2) //全体表示・長押し(マガジン紹介)
			{
				id = _panelList.get(_touchNum).openContent();
				if(id != null)
				{
					run.setCyclone(false);
					_scroll.resetMove();
					TopViewRelation.openMagazineIntroduction(id, app._activity);
				}
			}
		}
		viewCancel();
	}

	/**
	 * リストパネルを再設定
	 * @param panel リストパネル
	 * @param list JSONデータ
	 * @param num 対応番号
	 */
	private void resetListPanel(final GL10 gl, final CDVListPanel panel, final Map<String, Object> list, final int num)
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDOTextureManager texture = app._textureManager;
		panel.setIndex(gl, num+1, _data, texture);
		// The text state is read before the reset because resetListPanel can change it; text is
		// rebuilt only if it existed before and the thumbnail is not at state 2.
		final byte stringLoad = panel._stringLoad;
		if(panel.resetListPanel(gl, list, texture, app._responseManager, _data))
		{
			if(panel.setImage(gl, texture, app._responseManager))
			{
				/* データ装着 */
				_requestList.remove(panel);
				setImageFix(gl, panel);
			}
			else if(stringLoad == 2 && panel._thumbnailLoad != 2)
			{
				/* 文字のみ作成 */
				panel.createString(gl, texture, _data);
				panel.stringPosX(_data);
				panel.stringPosY(_data);
			}
		}
		// The panel is appended whatever the reset returns, so setContents keeps every matched
		// panel.
		_panelList.add(panel);
	}

	/**
	 * 画像装着後処理
	 * @param gl GL10
	 * @param panel パネル
	 */
	private void setImageFix(final GL10 gl, final CDVListPanel panel)
	{
		// The selected flag lets the panel keep its dark colour. When setImageFix returns true,
		// the panel is queued in _darkList to fade.
		if(panel.setImageFix(_viewSelect == 1 && _touchNum == panel._index - 1, _panelHeight, 1.0f))
		{
			/* 濃度反映 */
			_darkList.remove(panel);
			_darkList.add(panel);
		}

		// Text that was never built is built now; text already built only needs its ranking
		// position updated in ranking lists.
		if(panel._stringLoad != 2)
		{
			/* 情報のみ作成 */
			final CDVAppMain app = (CDVAppMain)_delegate;
			final CDOTextureManager texture = app._textureManager;
			panel.createString(gl, texture, _data);
			panel.stringPosX(_data);
			panel.stringPosY(_data);
		}
		else if(_data._ranking)
		{
			/* ランキング更新 */
			panel.rankingPosition(_data);
		}
	}

	/**
	 * リストパネルのY座標設定
	 */
	private void setPanelY()
	{
		final float headerSize = ((CDVAppMain)_delegate)._layoutHelper.getHeaderSize() + ((CDVAppMain)_delegate)._layoutHelper.getTabHeight();
		// The window's top is moved up by a panel plus its line length, so a panel partly above
		// the header still counts as drawn.
		final float distance = _panelHeight + _data._lineLength + 1.0f; //Panelに設定されている描画の長さを加える
		final float scroll = headerSize - distance;
		final float view = CDSDirector.getInstance()._deviceInfo._screenHeight;
		float move = _scroll._startY - _panelHeight * 0.5f;

		final int num = _panelList.size();

		int upperIndex = -1;
		int bottomIndex = -1;
		for(int i=0; i<num; i++)
		{
			if(scroll > move || view < move)
			{//描画外
				if(upperIndex != -1)
				{
					break;
				}
			}
			else
			{
				if(upperIndex == -1)
				{
					bottomIndex = upperIndex = i;
				}
				else
				{
					bottomIndex = i;
				}
			}
			move += _panelHeight;
		}
		_drawStart = -1;
		_drawEnd = -2;
		if(upperIndex >= 0)
		{
			_drawStart = upperIndex;
			_drawEnd = bottomIndex;
		}

		//処理範囲を広めに取る
		final float loadPosition = _drawStartPos - _listPanelArea;
		final float loadBottom = loadPosition + _listPanelArea * 3;
		/* distanceは上方向のため加える */
		final float upperLoadPosition = loadPosition - distance;
		final float heightLimit = loadBottom > view ? loadBottom : view;
		final float imageHeaderSize = upperLoadPosition < scroll ? upperLoadPosition : scroll;

		_upperIndex = -1;
		_bottomIndex = -1;
		// The load window follows the opening's end position while the animation runs, but the
		// drawn range above always uses the scroll position.
		move = _opening == null ? _scroll._startY - _panelHeight * 0.5f : _opening._panelEnd - _panelHeight * 0.5f;

		for(int i=0; i<num; i++)
		{
			if(imageHeaderSize > move || heightLimit < move)
			{//描画外
				if(_upperIndex != -1)
				{
					break;
				}
			}
			else
			{
				_bottomIndex = i;
				if(_upperIndex == -1)
				{
					_upperIndex = i;
				}
			}
			move += _panelHeight;
		}

		// Every panel gets Y = startY + i*panelHeight, whether or not it is in any range.
		float pos = _scroll._startY;
		for(int i=0; i<num; i++)
		{
			_panelList.get(i)._y = pos;
			pos += _panelHeight;
		}
		((CDVAppMain)_delegate)._runCheck.setDraw();
	}

	/**
	 *	タッチキャンセル
	 */
	public void touchesCancelled()
	{
		// The scroll's touch state and any pending selection are both dropped.
		_scroll.touchesCancelled();
		viewCancel();
	}

	/**
	 * 文字列・塗りつぶしの濃度設定
	 * @param rate 濃度
	 */
	public void setViewColor(final float rate)
	{
		/* 数値調整 */
		final byte emptyColor = (byte)(255 * rate);
		final byte lineColor = (byte)(255 * 0.2f * rate);
		for(int i=_drawStart; i<=_drawEnd; i++)
		{
			_panelList.get(i).setViewColor(emptyColor, lineColor);
		}

		if(_dummy != null)
		{
			_dummy.setAlpha(emptyColor);
		}
	}

	/**
	 * 位置情報保持
	 * @param menu メニュー状態
	 */
	public void savePosition(final int menu)
	{
		// During the opening, the panel positions are animated, so nothing is saved.
		if(_opening != null)
		{
			//開始アニメーション中は保持しない
			return;
		}
		final float upper = _scroll._upperLimit;
		boolean end = false;
		int viewNum = 0;
		float viewRate = 0.0f;
		final int max = _panelList.size();
		for(int i=0; i<max; i++)
		{
			final CDVListPanel panel = _panelList.get(i);
			// The same search as in refresh: the first panel at or below the upper limit and its
			// fraction of a panel height. If there is none, the panel count is saved with rate 0.
			if(panel._y >= upper)
			{
				end = true;
				viewNum = i;
				viewRate = (panel._y - upper) / _panelHeight;
				break;
			}
		}
		if(!end)
		{
			viewNum = max;
		}
		final CDVAppMain app = (CDVAppMain)_delegate;
		app._stateManager.savePosition(menu, viewNum, viewRate);
	}

	/**
	 * 背景見えなくなる
	 * @param gl GL10
	 * @return 見えないかどうか
	 */
	public boolean loadBackGround(final GL10 gl)
	{
		/* 終了後処理 */
		checkRequest(gl, 99);

		boolean end = true;
		// When the timer is not running, end stays true and the call reports completion.
		if(((CDVAppMain)_delegate)._progressDialog.checkTimer())
		{
			// During the opening, only panels inside the visible window must have thumbnail state
			// 2; otherwise every panel must.
			if(_opening != null)
			{
				final float scroll = _drawStartPos;
				final float view = scroll + _listPanelArea;
				final float upperScroll = scroll - (_panelHeight + _data._lineLength + 1.0f);
				float move = _opening._panelEnd - _panelHeight * 0.5f;

				final int num = _panelList.size();

				int upperIndex = -1;
				int bottomIndex = -1;
				for(int i=0; i<num; i++)
				{
					if(upperScroll > move || view < move)
					{
						/* 描画外 */
						if(upperIndex != -1)
						{
							break;
						}
					}
					else
					{
						if(upperIndex == -1)
						{
							upperIndex = bottomIndex = i;
						}
						else
						{
							bottomIndex = i;
						}
					}
					move += _panelHeight;
				}

				if(upperIndex >= 0)
				{
					for(int i=upperIndex; i<=bottomIndex; i++)
					{
						if(_panelList.get(i)._thumbnailLoad != 2)
						{
							/* 読み込み中 */
							end = false;
							break;
						}
					}
				}
			}
			else
			{
				//全ての画像読み込みが終了してから
				final int max = _panelList.size();
				for(int i=0; i<max; i++)
				{
					if(_panelList.get(i)._thumbnailLoad != 2)
					{
						end = false;
						break;
					}
				}
			}

			if(end)
			{
				((CDVAppMain)_delegate)._progressDialog.stopTimer();
			}
		}
		return end;
	}

	/**
	 * クロスフェード終了時
	 * @param gl GL10
	 */
	public void endCrossFade(final GL10 gl)
	{
		final CDVAppMain app = (CDVAppMain)_delegate;
		app._analytics.sendAnalyticsDisplay(0, _listID);
		AnalyticsManager.getInstance().sendAnalyticsScreen(app._analytics.getSceneScreen());
		// Image loading resumes with the normal budget once the cross-fade is done.
		checkRequest(gl, 100);
	}

	@Override
	public void release(final GL10 gl)
	{
		// The dummy logo's texture goes first, then every panel. The fields are nulled afterwards,
		// so no other method may run on this layer after release.
		if(_dummy != null)
		{
			deleteDummyLogo(gl);
		}

		final CDVAppMain app = (CDVAppMain)_delegate;
		final CDOTextureManager texture = app._textureManager;
		final CDOResponseManager response = app._responseManager;
		final int max = _panelList.size();
		for(int i=0; i<max; i++)
		{
			_panelList.get(i).release(gl, texture, response);
		}
		_panelList.clear();
		_panelList = null;
		_data = null;
		_setStringList.clear();
		_setStringList = null;

		_requestList.clear();
		_requestList = null;
		_darkList.clear();
		_darkList = null;
		_opening = null;
		_scroll.release();
		_scroll = null;
		_removeTmp.clear();
		_removeTmp = null;
		_nextContents = null;
		_sortOrderList = null;

		_contentRequest = false;
		if(_contents != null)
		{
			_contents.clear();
			_contents = null;
		}
		super.release(gl);
	}
}
