/*
 * Lays out and animates a vertical drum of seven label slots (index 3 is the centre) and turns
 * touch input into drags, flicks and horizontal panel drags. refresh(h) computes the resting
 * geometry into the base arrays, and resetPosition copies it into the live arrays. touchMove
 * classifies each touch event and switches _portMode: startPortDrag sets 1 for a vertical drag,
 * and startFlick sets 2 for the settling animation. update runs once per frame to advance the
 * flick and pass horizontal drag deltas to the panel manager, while dragUpdate shifts the touch
 * history. setPanelPos and panelPosChange then push the live slot geometry onto the labels, and
 * getMoveIndex and checkRequest hand out one-shot results.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Layer.CDLBookPanelManager;
import com.ixvano.dmagazine.cyclone.Layer.CDLDrumLabel;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import java.util.ArrayList;

/**
 * Each slot quantity exists twice: a base array filled once by refresh(h) that describes the drum
 * at rest, and a live array that verticesMove interpolates between neighbouring base slots.
 * resetPosition copies the base values back into the live arrays.
 */
public class CDODrumScroll {
	//-------------------------------------------------------------------------------------------------
	private static final byte DPM_SELECT_NON				= 0;
	/**
	 * UPPER and BOTTOM arm a side selection when a first touch lands in the manager's upper or
	 * lower area. The _START values are promoted on a type 113 event and make update run a
	 * one-slot flick.
	 */
	private static final byte DPM_SELECT_UPPER				= 1;
	private static final byte DPM_SELECT_BOTTOM				= 2;
	private static final byte DPM_SELECT_UPPER_START		= 3;
	private static final byte DPM_SELECT_BOTTOM_START		= 4;

	//-------------------------------------------------------------------------------------------------
	private static final int DPM_DRAG_KEEP_NUM				= 11;
	/**
	 * When checkMaxRate reports a slot at least 95% of the centre height, a request is raised, and
	 * side selection is allowed again even outside mode 0.
	 */
	private static final float DP_VERTICAL_LOAD_RATE		= 0.95f;

	//-------------------------------------------------------------------------------------------------
	private float[] _baseVertexPort						= new float[7];		// フリック用基準頂点値
	private float[] _vertexPort							= new float[7];		// 通常用頂点値
	private int[] _baseLabelY							= new int[6];		// フリック用ラベルY値
	private int[] _baseSizePort							= new int[7];		// フリック用サイズ
	private float[] _sizePort							= new float[7];		// 通常用サイズ
	/**
	 * There are eight entries holding the distance between neighbouring vertex centres, symmetric
	 * around the centre gap (index 3 and 4).
	 */
	private float[] _lengthPort							= new float[8];		// フリック用サイズ間距離
	/**
	 * Each gap is divided by the centre gap, so outer vertices shift in proportion to the centre
	 * shift.
	 */
	private float[] _vertexPosRate						= new float[8];		// 比率
	/**
	 * These are the size differences between consecutive slots 1→2, 2→3, 3→4 and 4→5, used to
	 * blend a slot's size toward its neighbour.
	 */
	private float[] _sizeChange							= new float[4];		// フリック用サイズ変化
	private float[] _baseColor							= new float[7];		// フリック用色
	/**
	 * Values are clamped to 255 before the byte cast, which keeps the low 8 bits.
	 */
	private byte[] _nowColor							= new byte[7];		// 表示色
	private float[] _baseThmSize						= new float[7];		// フリック用画像縮尺
	private float[] _thmSize							= new float[7];		// 画像縮尺
	private int[] _baseBookTop							= new int[7];		// フリック用本上端位置
	private int[] _bookTop								= new int[7];		// 本上端位置
	
	private float[] _baseDummyY							= new float[7];		// フリック用ダミーY座標

	/** ドラムの最大サイズ率 */
	public float _maxSizeRate;

	private float _downPosX;
	private float _downPosY;
	/**
	 * This holds the type of the previous touch event. refresh() and touchesCancelled set it to
	 * 113, so the next event of another type is handled as a new press.
	 */
	private int _beforeTouch;

	/** スクロール率 */
	public float _scrollRate;

	/**
	 * This is the last chosen flick direction, -1, 0 or 1. setUpperFlick and setBottomFlick read
	 * it to turn a reversed flick back to the centre slot.
	 */
	private int _portDir;
	/**	ドラッグ開始位置 */
	private float _portDragStart;
	/**
	 * This is the centre vertex when the drag or flick began. verticesMove moves it by whole gaps
	 * whenever a full slot has been scrolled.
	 */
	private float _portDragBase;
	private byte _selectDir;
	private boolean _touchStart;
	private boolean _touchArea;

	/**
	 * This counts the whole slots scrolled; getMoveIndex reads it and clears it.
	 */
	private int _portIndex;

	/**
	 * This is set once the horizontal history has been reset for a drag that happens during mode
	 * 2.
	 */
	private boolean _landScroll;

	/**
	 * This is the total distance the centre vertex must travel in the current flick, including the
	 * _flickFix overshoot.
	 */
	private float _portFlickMax;
	/**
	 * This is the distance still remaining. update multiplies it by 0.875 each frame.
	 */
	private float _portFlickLength;

	/** ドラムの状態管理 */
	public byte _portMode;

	/**
	 * Index 0 is the newest sample. dragUpdate shifts the others toward the end.
	 */
	private float[] _dragY								= new float[DPM_DRAG_KEEP_NUM];
	/**
	 * Index 0 is the newest X, and index 2 is two dragUpdate calls older.
	 */
	private float[] _dragX								= new float[3];
	/**
	 * This margin is added to a flick target and used as the tolerance for ending the flick;
	 * refresh(h) sets it to 3.5.
	 */
	private float _flickFix;
	/**
	 * This is the nanoTime of the last press, compared against CDOAppConfig.DPM_SELECTSIDE_SECOND
	 * to decide whether a release still counts as a side selection.
	 */
	private long _touchTime;
	
	/** ラベル文字列のY座標 */
	public int _labelStringY;

	/** 一定距離以上ドラッグしたかの判定 */
	private boolean _dragLong;

	/** ラベルの高さを保持 */
	public int _labelHeight;
	
	/** ラベルの長さを保持 */
	public int _labelLength;
	
	/** パネル描画開始位置 */
	private int _drawStart;

	/** パネル描画最大位置 */
	public int _drawMax;

	/** サムネイル最小サイズ */
	public int _drawThmMin;
	
	/** 本の影の高さ最小 */
	public int _drawShadowMin;

	/**
	 * _request is a one-shot flag read by checkRequest. _update asks update to process state,
	 * _doubleDown remembers the first tap of a double tap, and _portCenterTouch records whether
	 * the last touch hit pMgr.checkTouch.
	 */
	private boolean _request;
	private boolean _update;
	private boolean _doubleDown;
	private boolean _portCenterTouch;

	/** 本の幅大きさ調整 */
	public float _bookOffset;

	public float _bookSpaceOffset;
	
	/** 表示判定 */
	public boolean _draw;
	
	//-------------------------------------------------------------------------------------------------
	public void initFlag() {
		// This resets press and flick bookkeeping only; mode, layout and the selection state are
		// left to refresh().
		_downPosX = 0.0f;
		_downPosY = 0.0f;
		_portDragBase = 0.0f;
		_portDragStart = 0.0f;
		_portFlickLength = 0.0f;
		_portFlickMax = 0.0f;

		_portDir = 0;
		_landScroll = false;
		_touchArea = false;
		_request = false;
		_touchStart = false;
		_touchTime = System.nanoTime();
	}

	
	//-------------------------------------------------------------------------------------------------
	public void refresh() {
		// _beforeTouch is set to 113 so the first event after a refresh is treated as a fresh
		// press.
		_portIndex = 0;
		_beforeTouch = 113;
		_dragLong = false;
		_doubleDown = false;
		_selectDir = DPM_SELECT_NON;

		_maxSizeRate = 1.0f;
		_portMode = 0;
		_portCenterTouch = false;

		_update = true;
	}

	//-------------------------------------------------------------------------------------------------
	public void refresh(final CDOLayoutHelper h) {
		// プレインスタンスを取得
		CDSDirector di = CDSDirector.getInstance();
		// Everything below depends on the device flags and on the helper's header, footer and
		// draw-area sizes, so this must rerun whenever those change.
		CDSDeviceInfo sdi = di._deviceInfo;
		// 横向きのスマートフォンかどうか
		final boolean isLandHalf = sdi._isPhone && sdi._landscape;
		// 小サムネイルの画像高さ最小
		final float rate = sdi._screenScale;
		final float zoomMin = 2.0f * rate;
		final int min = (int)zoomMin;
		_drawThmMin = min;
		// 本の下の影の高さ最小
		final float shadowMz = 5.0f * rate;
		final int shadow = (int)shadowMz;
		_drawShadowMin = shadow;

		// ドラムラベル高さ取得
		int green = h.getGreenLine();
		// The label height is the mean of the header size and two green lines. For example, header
		// 100 and green 4 give (100+8)/2 = 54, and _labelLength is then 50.
		_labelHeight = (h.getHeaderSize() + green + green) / 2;

		final int lengthpx = _labelHeight - green;
		_labelLength = lengthpx;

		final int height = _labelHeight;
		// 基準値取得
		final float labelHalf = height * 0.5f;
		final int yCheck = h.getDrumDrawArea();
		// ドラム全体の高さ
		int total;
		// There are three layouts. Landscape that is not a phone, portrait with or without a sub
		// header, and phone landscape each get their own total height, top vertex and start slot.
		if(!isLandHalf) {
			if(sdi._landscape) {
				total = yCheck + green;
				_baseVertexPort[0] = h.getHeaderSize() - (int)(lengthpx * 0.5f) - green;
				_drawStart = 0;
			} else {
				if(h.getSubHeaderSize() != 0.0f) {
					total = lengthpx + yCheck + height;
					_baseVertexPort[0] = h.getHeaderSize() + h.getSubHeaderSize() - (int)(lengthpx * 1.5f) - green;
				} else {
					total = yCheck + green;
					_baseVertexPort[0] = h.getHeaderSize() + (int)Math.ceil(lengthpx * 0.5f) - green;
				}
				_drawStart = -1;
			}
			// The side slot is total/3.6*0.7, so a total of 720 gives 140. A colour of 168 keeps
			// side labels partly transparent.
			_baseSizePort[2] = (int)(total / 3.6f * 0.7f);
			_baseColor[2] = 168.0f;
		} else {
			total = (int)(lengthpx * 2.0f) + (yCheck + green);
			_baseVertexPort[0] = h.getHeaderSize() - (int)(lengthpx * 1.5f) - green;
			_drawStart = 0;
			_baseSizePort[2] = lengthpx;
			// This colour is above 255 and is clamped only when written out. Because interpolation
			// uses the raw 550, a label fading from 550 toward 168 stays fully opaque until about
			// 77% of the way, since 550-382*0.772 ≈ 255.
			_baseColor[2] = 255f + 295f;
		}
		// パネルの高さに対する本の高さの割合
		_baseThmSize[2] = 0.926f;
		_baseThmSize[3] = 0.818f;
		_baseColor[3] = 255f + 295f;

		_baseSizePort[1] = lengthpx;
		_baseSizePort[0] = _baseSizePort[1];
		// The centre slot takes whatever remains after two outer and two side slots. For example,
		// 720 - 2*(50+140) = 340.
		_baseSizePort[3] = total - ((_baseSizePort[1] + _baseSizePort[2]) << 1);
		_baseSizePort[4] = _baseSizePort[2];
		_baseSizePort[5] = _baseSizePort[0];
		_baseSizePort[6] = _baseSizePort[0];

		// The gap between two vertex centres is the mean of the two slot sizes, so neighbouring
		// slots touch edge to edge.
		_lengthPort[0] = _baseSizePort[0];
		_lengthPort[1] = _baseSizePort[0];
		_lengthPort[2] = (_baseSizePort[1] + _baseSizePort[2]) * 0.5f;
		_lengthPort[3] = (_baseSizePort[2] + _baseSizePort[3]) * 0.5f;
		_lengthPort[4] = _lengthPort[3];
		_lengthPort[5] = _lengthPort[2];
		_lengthPort[6] = _lengthPort[0];
		_lengthPort[7] = _lengthPort[0];
		// Vertices are chained downward from the top one, so the layout is symmetric about vertex
		// 3.
		_baseVertexPort[1] = _baseVertexPort[0] + _lengthPort[0];
		_baseVertexPort[2] = _baseVertexPort[1] + _lengthPort[2];
		_baseVertexPort[3] = _baseVertexPort[2] + _lengthPort[3];
		_baseVertexPort[4] = _baseVertexPort[3] + _lengthPort[3];
		_baseVertexPort[5] = _baseVertexPort[4] + _lengthPort[2];
		_baseVertexPort[6] = _baseVertexPort[5] + _lengthPort[0];
		// With an outer gap of 50 and a centre gap of (140+340)/2 = 240, the ratio is about 0.208.
		_vertexPosRate[0] = _lengthPort[0] / _lengthPort[3];
		_vertexPosRate[2] = _lengthPort[2] / _lengthPort[3];
		_vertexPosRate[1] = _vertexPosRate[0];
		_vertexPosRate[3] = 1.0f;
		_vertexPosRate[4] = 1.0f;
		_vertexPosRate[5] = _vertexPosRate[2];
		_vertexPosRate[6] = _vertexPosRate[0];
		_vertexPosRate[7] = _vertexPosRate[0];

		_sizeChange[0] = _baseSizePort[2] - _baseSizePort[1];
		_sizeChange[1] = _baseSizePort[3] - _baseSizePort[2];
		_sizeChange[2] = _baseSizePort[4] - _baseSizePort[3];
		_sizeChange[3] = _baseSizePort[5] - _baseSizePort[4];

		// The centre thumbnail is 81.8% of the centre slot minus the label height, and it never
		// goes below the scaled minimum.
		_baseThmSize[3] *= (_baseSizePort[3] - height);
		if( _baseThmSize[3] < min ) _baseThmSize[3] = min;

		// 本が描画されるサイズかの境界線
		final float maxSubSize = _baseSizePort[3] * 0.8f;
		final float yCmp = _baseSizePort[2];
		// Books are drawn only when both the side and outer slots are under 80% of the centre. For
		// example, 140 and 50 are both below 272.
		_draw = (yCmp < maxSubSize && _baseSizePort[1] < maxSubSize);

		final float baseSub = _baseSizePort[2] - height;
		if(isLandHalf) {
			_baseThmSize[2] = _baseThmSize[3];
		} else {
			_baseThmSize[2] *= baseSub;
		}
		if( _baseThmSize[2] < min ) _baseThmSize[2] = min;
		_baseThmSize[1] = _baseThmSize[2];
		_baseThmSize[0] = _baseThmSize[1];
		_baseThmSize[4] = _baseThmSize[2];
		_baseThmSize[5] = _baseThmSize[1];
		_baseThmSize[6] = _baseThmSize[0];
		
		_baseColor[1] = _baseColor[2];
		_baseColor[0] = _baseColor[1];
		_baseColor[4] = _baseColor[2];
		_baseColor[5] = _baseColor[1];
		_baseColor[6] = _baseColor[0];

		// 本上端表示位置
		final float height0206 = (_baseSizePort[3] - height) * 0.0206f;
		// The centre book sits 2.06% of the space below the label from the top of that space.
		_baseBookTop[3] = (int)height0206;

		if(isLandHalf) {
			_baseBookTop[2] = _baseBookTop[3];
		} else {
			// The side book is centred vertically in the side slot below its label, and the centre
			// top is raised to at least this value.
			_baseBookTop[2] = (int)((baseSub - _baseThmSize[2]) * 0.5f);
			if(_baseBookTop[3] < _baseBookTop[2]) _baseBookTop[3] = _baseBookTop[2];
		}
		_baseBookTop[1] = _baseBookTop[2];
		_baseBookTop[0] = _baseBookTop[1];
		_baseBookTop[4] = _baseBookTop[2];
		_baseBookTop[5] = _baseBookTop[1];
		_baseBookTop[6] = _baseBookTop[0];

		// 基準ダミーY位置
		final float height56 = sdi._screenHeight * 0.056338027f;
		final float thmRate = _baseThmSize[1] / _baseThmSize[3] * height56;
		_baseDummyY[2] = (int)(_baseVertexPort[2] - _baseSizePort[2] * 0.5f) + _baseBookTop[2] + height + (_baseThmSize[2] - thmRate) * 0.5f;
		// Each dummy Y is the slot's top edge plus the book top, the label height and half the
		// difference between the slot thumbnail and the dummy height.
		_baseDummyY[3] = (int)(_baseVertexPort[3] - _baseSizePort[3] * 0.5f) + _baseBookTop[3] + height + (_baseThmSize[3] - height56) * 0.5f;
		_baseDummyY[4] = (int)(_baseVertexPort[4] - _baseSizePort[4] * 0.5f) + _baseBookTop[4] + height + (_baseThmSize[4] - thmRate) * 0.5f;
		_baseDummyY[1] = (int)(_baseVertexPort[1] - labelHalf) - thmRate + height * 0.963f;
		_baseDummyY[5] = (int)(_baseVertexPort[5] - labelHalf) + height * 1.037f;
		_baseDummyY[0] = _baseDummyY[1];
		_baseDummyY[6] = _baseDummyY[5];

		// 基準ラベルY位置
		for(int i = 0; i < 6; ++i) {
			// Entry i is the top edge of slot i+1 at rest. Later code uses these entries as lower
			// limits for label Y while the drum moves down.
			_baseLabelY[i] = (int)(_baseVertexPort[i + 1] - _baseSizePort[i + 1] * 0.5f);
		}

		// 本の幅大きさ調整
		_bookOffset = _baseThmSize[3] * 0.0495f;

		// 本の定位置調整
		_bookSpaceOffset = _bookOffset * ((float)_baseSizePort[2] / _baseSizePort[3]);

		// ラベル文字列表示位置
		final float stringIcsY = lengthpx - green;
		// The font size is 65% of the label's inner height. The text is centred vertically, so a
		// 54 label with 20 high text gives Y 17.
		final float heightSub = stringIcsY * 0.65f;
		final int fontSizeCheck = (int)heightSub;
		final float textHeight = h.getStringHeight(fontSizeCheck, CDOAppConfig.LABEL_FONT_NAME);
		final float yHeight = height - textHeight;
		final float yPosition = yHeight * 0.5f;
		_labelStringY = (int)yPosition;

		// ドラムパネルの最大描画数
		// ドラムエリア終端からフッタ端までの距離を考慮
		final float out = h.getFooterH();
		// The number of drawn panels is the resting slots plus however many label lengths fit
		// between the drum's bottom vertex and the footer.
		final float footer = sdi._screenHeight - out;
		final int back = Math.round(_baseVertexPort[6] - lengthpx * 0.5f);
		final float result = footer - back;
		final int last = (int)(result / lengthpx);
		// As an example, 300 px of room with a label length of 50 gives 6, plus 6 is 12, and
		// subtracting a _drawStart of -1 gives 13. The result is at least 7 and then capped at
		// _drawStart+10, which here is 9.
		int max = last + 6;
		max -= _drawStart;
		if(max < 7) max = 7;
		// ドラム表示エリアがラベル以下の場合は上側に1枚追加
		if(yCheck <= height) {
			max++;
			_drawStart--;
		}
		// 最大描画数の上限
		if(max > _drawStart + 10 ) max = _drawStart + 10;
		_drawMax = max;
		// This is the flick overshoot and end tolerance used by startFlick and update.
		_flickFix = 3.5f;
	}

	//-------------------------------------------------------------------------------------------------
	public void resetPosition() {
		// The book top is stored relative to the slot with the label height added. Colours are
		// clamped to 255, and negative thumbnail sizes become 0.
		for(int i = 0; i < 7; i++) {
			_vertexPort[i] = _baseVertexPort[i];
			_sizePort[i] = _baseSizePort[i];		// フリック用サイズ
			_bookTop[i] = _baseBookTop[i] + _labelHeight;
			float alpha = _baseColor[i];
			if(alpha > 255.0f) alpha = 255.0f;
			_nowColor[i] = (byte)alpha;
			float thm = _baseThmSize[i];
			if(thm > 0.0f) {
				_thmSize[i] = thm;
			} else {
				_thmSize[i] = 0.0f;
			}
		}
		
		_scrollRate = 0;
	}
	
	//-------------------------------------------------------------------------------------------------
	static float portMaxThmSize(final CDOLayoutHelper h) {
		final CDSDeviceInfo sdi = CDSDirector.getInstance()._deviceInfo;
		final int green = h.getGreenLine();
		final int headerSize = h.getHeaderSize();
		final int temp = headerSize + green + green;
		final int temp2 = temp / 2;
		final int temp3 = temp2 - green;

		final float boa = sdi._landscapeWidth - h.getHeaderSize() - h.getFooterH() - headerSize;
		final int result = (int)boa + temp3 + temp3 + green;

		final float temp4 = result / 3.6f;
		final float temp5 = temp4 * 0.7f;
		final int temp6 = (int)temp5;
		final int height1 = temp3 + temp6;
		final int diff = result - (height1 << 1);
		final int height2 = diff - temp2;
		final float tempThm = height2 * 0.818f;
		return tempThm;
	}

	//-------------------------------------------------------------------------------------------------
	public void touchMove(final CDSTouch touch, final CDLBookPanelManager pMgr) {
		final float x = touch._x;
		final float y = touch._y;
		// A new press is any type 111 event, or any event that is not type 113 following one that
		// was. That covers the first event after refresh() or touchesCancelled.
		if((touch._type == 111 || _beforeTouch == 113) && touch._type != 113) {
			_downPosX = x;
			_downPosY = y;
			_dragLong = false;
			_portDragStart = y;
			resetDragX(x);
			_touchArea = true;
			final CDSDirector di = CDSDirector.getInstance();
			final CDVAppMain appMain = (CDVAppMain)di._layerManager.find("appMain");
			final CDOLayoutHelper h = appMain._layoutHelper;

			// Presses on the header (and on the sub header when the bar is drawn) or on the footer
			// are marked outside the touch area, so they start no drag.
			if (!appMain._runCheck.checkBarDraw()) {
				if(y < h.getHeaderSize() || y > di._deviceInfo._screenHeight - h.getFooterH()) {
					_touchArea = false;
				}
			} else {
				if(y < h.getHeaderSize() + h.getSubHeaderSize() || y > di._deviceInfo._screenHeight - h.getFooterH()) {
					_touchArea = false;
				}
			}

			// Filling the whole history with the press Y makes the first speed estimate zero.
			for(int i = 0; i < DPM_DRAG_KEEP_NUM; i++) _dragY[i] = y;
			_touchStart = _touchArea;

			// Side selection is armed only on a type 111 press while the drum is at rest or its
			// largest slot is nearly full size.
			if(touch._type == 111
				&& (_portMode == 0 || _maxSizeRate >= CDODrumScroll.DP_VERTICAL_LOAD_RATE)) {
				_selectDir = DPM_SELECT_NON;
				if(_touchArea ) {
					if(pMgr.checkTouchUpper(y)) {
						_selectDir = DPM_SELECT_UPPER;
					} else if(pMgr.checkTouchBottom(y)){
						_selectDir = DPM_SELECT_BOTTOM;
					}
				}
			}
			_touchTime = System.nanoTime();
		} else {
			// Only the newest sample is written here; dragUpdate shifts the history once per
			// frame.
			_dragY[0] = y;

			// 現在縦振り中
			if(_selectDir != DPM_SELECT_NON) {

				// Sliding out of the armed area drops the selection.
				if((_selectDir == DPM_SELECT_UPPER && !pMgr.checkTouchUpper(y))
					|| (_selectDir == DPM_SELECT_BOTTOM && !pMgr.checkTouchBottom(y))) {
					_selectDir = DPM_SELECT_NON;
				}
				
				if(touch._type == 113) {
					// A type 113 event within DPM_SELECTSIDE_SECOND of the press turns the armed
					// side into a _START state. update then flicks one slot toward it.
					if(CDOAppConfig.DPM_SELECTSIDE_SECOND < (System.nanoTime() - _touchTime)) {
						_selectDir = DPM_SELECT_NON;
					} else {
						_update = true;

						if(_selectDir == DPM_SELECT_UPPER) {
							_selectDir = DPM_SELECT_UPPER_START;			// 上クラス表示
						} else if(_selectDir == DPM_SELECT_BOTTOM) {
							_selectDir = DPM_SELECT_BOTTOM_START;			// 下クラス表示
						} else _selectDir = DPM_SELECT_NON;
					}
				}
			}
		}

		// ドラッグ距離判定
		if(!_dragLong) {
			final float downX = x - _downPosX;
			final float downY = y - _downPosY;
			// Moving more than 20 scaled points from the press marks a long drag. This cancels
			// side selection and the double tap, and in mode 0 may begin a vertical drag if the
			// motion is mostly vertical.
			final double hypotenuse = Math.sqrt(downX * downX + downY * downY);
			if(hypotenuse > CDSDirector.getInstance()._deviceInfo._screenScale * 20.0f) {
				_dragLong = true;
				_doubleDown = false;
				_selectDir = DPM_SELECT_NON;
				if(_portMode == 0) {
					if(_touchArea ) checkDragDir(touch);
				}
			}
		}

		if(_portMode == 0) {

			// ポート縦
			if(touch._type != 113 && _touchArea && !_dragLong && !checkCenterDefault(y)) {
				startPortDrag(y);
			} else {
				_maxSizeRate = 1.0f;
				if(touch._type != 113) _dragX[0] = x;
			}

		} else if(_portMode == 1) {

			// 現在ドラッグ状態
			//・リリースしたらフリックが始まる

			// 現在縦振り中のため飛ばす
			if(_selectDir == DPM_SELECT_UPPER_START || _selectDir == DPM_SELECT_BOTTOM_START) {
			} else {
				_maxSizeRate = -1.0f;
				_update = true;			// フリック再チェック
				if(touch._type != 113) {
					// The drum follows a quarter of the finger travel, so an 80 px drag moves the
					// centre vertex 20 px.
					verticesMove((y - _portDragStart) * 0.25f);
				} else {
					// キャンセルされていなければ速度からフリック方向を判定
					if((int)_downPosX != -100) {
						final float up = _dragY[DPM_DRAG_KEEP_NUM - 1];
						// Speed is half the Y change across the last ten history shifts.
						final float speed = (y - up) * 0.5f;
						float temp = 0.07f * _baseThmSize[3];
						float dis = y - _downPosY;
						// If the release speed opposes the overall drag and the six oldest samples
						// are identical, the finger had paused, so the speed needed for a flick is
						// tripled.
						if(dis * speed < 0.0f) {
							// 直前で停止していた場合は判定の閾値を上げる
							for(int i = 6; i >= 2; i--) {
								if(_dragY[DPM_DRAG_KEEP_NUM - i] == up) {
									if(i == 2) temp *= 3.0f;
								} else break;
							}
						}
						// A fast upward release targets the slot above. A very fast release, or
						// one whose target is short, adds one more centre gap.
						if(speed < 0.0f && speed < -temp) {
							setUpperFlick();
							if(speed < -_baseThmSize[3] * 0.85f || _portFlickMax > -_baseThmSize[3] * 0.3f) {
								_portFlickMax -= _lengthPort[4];
							}
						} else if(speed > temp) {
							setBottomFlick();
							if(speed > _baseThmSize[3] * 0.85f || _portFlickMax < _baseThmSize[3] * 0.3f) {
								_portFlickMax += _lengthPort[4];
							}
						} else {
							// A slow release moves a slot only if the drag covered more than half
							// the centre thumbnail height; otherwise the drum settles to the
							// nearest slot.
							if(-dis > _baseThmSize[3] * 0.5f) {
								setUpperFlick();
							} else if(dis > _baseThmSize[3] * 0.5f) {
								setBottomFlick();
							} else setPositionFlick();
						}
					} else {
						setPositionFlick();
					}
					startFlick(x);
				}
			}

		} else {
			_update = true;			// ドラッグX再チェック
			// During a flick, a touch that moved far, or one the manager does not flag, is checked
			// again for a vertical drag.
			if(_dragLong  || !pMgr.checkTouchFlag()) checkDragDir(touch);

			if(_portMode == 2) {
				checkMaxRate();

				// スクロールが存在.
				if(_dragLong && _maxSizeRate > 0.0f) {
					// The horizontal history is reset once when horizontal scrolling begins during
					// mode 2, so the first delta is zero.
					if(!_landScroll) {
						resetDragX(x);
						_landScroll = true;
					}
					if(touch._type != 113) _dragX[0] = x;
				} else _landScroll = false;
			}
		}
		// A type 113 event ends any long drag and stops the manager's drag.
		if(touch._type == 113) {
			_dragLong = false;
			pMgr.dragStop();
		}

		if(_portMode == 1) {
			pMgr.resetMove();
		} else if(_dragLong) {
			pMgr.longDragSet();
		}

		// This runs after the mode handling so _maxSizeRate reflects the mode just chosen before
		// touches are routed.
		checkMaxRate();

		_portCenterTouch = pMgr.checkTouch(y);
		if(_maxSizeRate > 0.0f) {
			if(_portCenterTouch) {
				boolean cancel = false;
				if(_touchStart) {
					// The first centre tap records _doubleDown from doubleTouchCheck. A second
					// press inside checkDoubleTime checks again, and a true result resets the
					// panel and cancels its view.
					if(_doubleDown && pMgr.checkDoubleTime()) {
						cancel = pMgr.doubleTouchCheck(y);
						if(cancel) {
							pMgr.startReset();
						}
						_doubleDown = false;
					} else {
						_doubleDown = pMgr.doubleTouchCheck(y);
					}
				} else {
					if(_doubleDown) _doubleDown = pMgr.doubleTouchCheck(y);
				}
				// タッチ処理
				if(cancel) {
					pMgr.viewCancel();
				} else {
					// checkView receives true only on the first event after a type 113 event,
					// which is the start of a new press.
					cancel = ((_beforeTouch == 113 && touch._type != 113) ? true : false);
					pMgr.checkView(touch, cancel);
				}
				if(_touchStart && _portMode == 0) pMgr.panelVecStop();

				// On each event whose X has moved more than 26 scaled points from the press, a
				// scroll analytics event is sent for this manager's panel.
				if (_portMode != 1) {
					float vecCheck = x - _downPosX;
					float border = CDSDirector.getInstance()._deviceInfo._screenScale * 26.0f;
					// 横スクロールしたかを判定
					if ((vecCheck > 0.0f && vecCheck > border) || (vecCheck < 0.0f && vecCheck < -border)) {
						CDSDirector di = CDSDirector.getInstance();
						((CDVAppMain)di._layerManager.find("appMain"))._analytics.sendAnalyticsScroll(pMgr._index, pMgr.getID());
					}
				}
			} else {
				// ドラッグ停止
				resetDragX(_dragX[0]);
				_doubleDown = false;
				if(_portMode == 0) pMgr.resetScroll();
			}
		}

		_touchStart = false;
		// Later events are compared with this type to detect new presses and releases.
		_beforeTouch = touch._type;
	}

	//-------------------------------------------------------------------------------------------------
	// 中央パネルの範囲内かを判定
	private boolean checkCenterDefault(final float y) {

		// The result is true when y lies within half the centre size of the resting centre vertex,
		// with the edges included.
		final float check = _baseSizePort[3] * 0.5f;

		if(y > _baseVertexPort[3] + check) return false;
		if(y < _baseVertexPort[3] - check) return false;
		return true;
	}

	//-------------------------------------------------------------------------------------------------
	private void startFlick(final float x) {

		// The flick is measured from the current centre vertex, so _portFlickMax is relative to
		// _portDragBase.
		_portMode = 2;
		_portDragBase = _vertexPort[3];
		_dragLong = false;

		_selectDir = DPM_SELECT_NON;

		// The target is pushed 3.5 further away from zero, so 240 becomes 243.5. This lets the
		// decaying remainder reach the end tolerance while the real target is still met.
		if(_portFlickMax > 0.0f) {
			_portFlickMax += _flickFix;
		} else if(_portFlickMax < 0.0f) {
			_portFlickMax -= _flickFix;
		}
		_portFlickLength = _portFlickMax;
		_maxSizeRate = -1.0f;

		resetDragX(x);
		_landScroll = false;
		_update = true;
	}

	//-------------------------------------------------------------------------------------------------
	private void setUpperFlick() {
		// Normally this targets the slot above (base vertex 2). If the last flick went down and
		// the centre is already past halfway toward vertex 4, it returns to the centre instead.
		if(_portDir > 0 && !(_vertexPort[3] <= _baseVertexPort[3] + (_baseVertexPort[4] - _baseVertexPort[3]) * 0.5f)) {
			_portFlickMax = _baseVertexPort[3] - _vertexPort[3];
		} else {
			_portFlickMax = _baseVertexPort[2] - _vertexPort[3];			// 戻り位置
		}
		_portDir = -1;
	}

	//-------------------------------------------------------------------------------------------------
	private void setBottomFlick() {
		// Normally this targets the slot below (base vertex 4). If the last flick went up and the
		// centre is still above halfway toward vertex 2, it returns to the centre instead.
		if(_portDir < 0 && !(_vertexPort[3] >= _baseVertexPort[3] + (_baseVertexPort[3] - _baseVertexPort[4]) * 0.5f)) {
			_portFlickMax = _baseVertexPort[3] - _vertexPort[3];
		} else {
			_portFlickMax = _baseVertexPort[4] - _vertexPort[3];			// 戻り位置
		}
		_portDir = 1;
	}

	//-------------------------------------------------------------------------------------------------
	private void setPositionFlick() {
		// This snaps to whichever of vertices 2, 3 or 4 is nearest. With a gap of 240, the centre
		// must be more than 120 px from rest to move a slot.
		if(_vertexPort[3] < _baseVertexPort[3] + (_baseVertexPort[3] - _baseVertexPort[4]) * 0.5f) {
			_portFlickMax = _baseVertexPort[2] - _vertexPort[3];			// 戻り位置
			_portDir = -1;
		} else if(_vertexPort[3] > _baseVertexPort[3] + (_baseVertexPort[4] - _baseVertexPort[3]) * 0.5f) {
			_portFlickMax = _baseVertexPort[4] - _vertexPort[3];			// 戻り位置
			_portDir = 1;
		} else {
			_portFlickMax = _baseVertexPort[3] - _vertexPort[3];
			_portDir = 0;
		}
	}

	//-------------------------------------------------------------------------------------------------
	private void resetDragX(final float x) {
		// All three entries are set equal, so the next horizontal delta computed from them is
		// zero.
		_dragX[0] = x;
		_dragX[1] = x;
		_dragX[2] = x;
	}

	//-------------------------------------------------------------------------------------------------
	public boolean dragUpdate() {

		// ドラックの履歴を保持
		if(_beforeTouch != 113) {
			// After a type 113 event the history is frozen, which keeps the release velocity used
			// by update stable.
			for (int i = DPM_DRAG_KEEP_NUM - 1; i > 0; i--) _dragY[i] = _dragY[i - 1];
			_dragX[2] = _dragX[1];
			_dragX[1] = _dragX[0];
			return true;
		}
		return false;
	}

	//-------------------------------------------------------------------------------------------------
	public boolean update(final CDLBookPanelManager pMgr) {

		// The return value says whether any drum state was processed this frame, as opposed to
		// only the horizontal drag part.
		boolean rand = _update;
		if(rand) {

			_update = false;

			// Direction Move Focus
			if(_selectDir == DPM_SELECT_UPPER_START || _selectDir == DPM_SELECT_BOTTOM_START) {
				// A side selection starts from the nearest-slot target and adds or removes one
				// centre gap. At rest that gives 0 + 240, and then 243.5 after startFlick.
				setPositionFlick();
				if(_selectDir == DPM_SELECT_UPPER_START) {				// 上クラス表示
					_portFlickMax += _lengthPort[4];
					_portDir = 1;
				} else if(_selectDir == DPM_SELECT_BOTTOM_START) {		// 下クラス表示
					_portFlickMax -= _lengthPort[4];
					_portDir = -1;
				}
				startFlick(_dragX[0]);
				pMgr.resetMove();
			} else {
				if(_portMode == 2) {

					// フリック状態
					_portFlickLength *= 0.875f;

					final float check = _portFlickMax - _portFlickLength;
					float end;
					if(_portFlickLength > 0.0f) {
						end = _portFlickMax - _flickFix;
						// The flick ends when the travel is within _flickFix of the real target or
						// the remainder drops under 0.5 px.
						if(check >= end || _portFlickLength < 0.5f) _portFlickLength = 0.0f;		// flick end
					} else {
						end = _portFlickMax + _flickFix;
						if(check <= end || _portFlickLength > -0.5f) _portFlickLength = 0.0f;		// flick end
					}

					if(_portFlickLength == 0.0f) {

						// This counts how many centre gaps the final position is from rest,
						// truncated toward zero. Scaling end by 1.03 keeps a travel that comes out
						// just short of a whole gap from losing a slot.
						_portIndex += (int)((_baseVertexPort[3] - (end * 1.03f + _portDragBase)) / _lengthPort[3]);
						resetPosition();
						// If the finger is still down outside the centre, the drag resumes from
						// its latest Y; otherwise the drum returns to rest.
						if(_beforeTouch != 113 && _touchArea && !checkCenterDefault(_dragY[0])) {
							startPortDrag(_dragY[0]);
						} else {
							_maxSizeRate = 1.0f;
							_portMode = 0;
						}

						_request = true;
					} else {

						// フリック中
						verticesMove(check);
						_update = true;
					}

				} else if(_portMode == 1) {

					// ドラッグ中にタッチ終了した場合のみ
					if(_beforeTouch == 113) {
						setPositionFlick();
						startFlick(_dragX[0]);
					}
				}
			}
		}

		// タッチ処理
		if(_portCenterTouch) {
			if(_beforeTouch != 113) {
				// While held, the manager gets the X change over the last two history steps.
				if(_dragX[0] != _dragX[2]) pMgr.setDrag(_dragX[0] - _dragX[2]);
			} else {
				float portDragEnd;

				// On release, the velocity is half the two-step change if the last step moved,
				// otherwise the single older step. The history is then collapsed so later frames
				// send nothing.
				if(_dragX[1] != _dragX[0]) {
					portDragEnd = (_dragX[0] - _dragX[2]) * 0.5f;
				} else {
					portDragEnd = _dragX[1] - _dragX[2];
				}
				_dragX[1] = _dragX[0];
				_dragX[2] = _dragX[0];
				if(portDragEnd != 0) pMgr.flickStart(portDragEnd);
			}
			_portCenterTouch = false;
		}
		return rand;
	}
	
	//-------------------------------------------------------------------------------------------------
	private void checkDragDir(final CDSTouch t) {
		final float x = t._x - _downPosX;
		final float mult = x * x;
		final float y = t._y - _downPosY;
		final float mult2 = y * y;
		// base falls back to 1 when X did not change, which avoids dividing by zero.
		float base = (mult != 0.0f) ? mult : 1.0f;

		// 縦方向の変化量が横方向より十分大きければ縦ドラッグ開始
		if(mult < mult2) {
			// A vertical drag needs dy² more than three times dx², which means steeper than 60
			// degrees. For example, dx 10 and dy 20 give 400/100 = 4 and start a drag.
			if(mult2 / base > 3) {
				startPortDrag(t._y);
			}
		}
	}

	//-------------------------------------------------------------------------------------------------
	private void startPortDrag(float y) {
		// _maxSizeRate of -1 signals a moving drum, so checkBarDraw and the centre touch handling
		// stay off.
		_portMode = 1;
		for(int i = 0; i < DPM_DRAG_KEEP_NUM; i++) _dragY[i] = y;

		_portDragBase = _vertexPort[3];
		_portDragStart = y;

		_maxSizeRate = -1.0f;
	}

	//-------------------------------------------------------------------------------------------------
	private void verticesMove(float draw) {
		
		// draw becomes an absolute centre vertex position.
		draw += _portDragBase;
		float temp = (_baseVertexPort[3] - draw) / _lengthPort[3];
		final int check = (int)temp;
		// Whole gaps passed are moved into _portDragBase and _portIndex, so the centre offset
		// stays under one gap. With a gap of 240 and an offset of -500, check is 2, and the offset
		// becomes -20 while the index grows by 2.
		if(check != 0) {
			float myPort = check * _lengthPort[3];
			draw += myPort;
			_portDragBase += myPort;
			_portIndex += check;
		}

		float result = draw - _baseVertexPort[3];
		final float move = result / _lengthPort[3];

		_scrollRate = move;
		
		_vertexPort[3] = draw;
		// 上方向へのスクロール
		if(move < 0.0f) {

			// The book top starts changing only after 5% of a gap and reaches full change at 100%.
			// A rate of -0.5 gives -0.45/0.95 ≈ -0.47.
			float rateSub = (_scrollRate + 0.05f) / 0.95f;
			if(rateSub > 0.0f) rateSub = 0;
			
			_sizePort[3] = _baseSizePort[3] + _sizeChange[1] * move;

			for(int i = 1; i < 6; i++) {

				if(i != 3) {
					float addCheck = _baseVertexPort[i];
					// Each vertex shifts by its gap ratio times the centre shift, and its size
					// blends toward the upper neighbour in proportion to how far it moved across
					// its own gap.
					_vertexPort[i] = addCheck + _vertexPosRate[i] * result;
					if(i < 2 || i > 5 ) _sizePort[i] = _baseSizePort[i];
					else _sizePort[i] = _baseSizePort[i] + _sizeChange[i - 2] * ((_vertexPort[i] - addCheck) / _lengthPort[i]);
				}
				if(i >=2 && i <= 4) {
					// 本の上端位置
					_bookTop[i] = Math.round(_labelHeight + _baseBookTop[i] - (_baseBookTop[i-1] - _baseBookTop[i]) * rateSub);
					// 表紙の高さとラベル色
					float alpha = _baseColor[i] - (_baseColor[i - 1] - _baseColor[i]) * _scrollRate;
					float thm = _baseThmSize[i] - (_baseThmSize[i - 1] - _baseThmSize[i]) * _scrollRate;

					if(alpha < 255.0f) _nowColor[i] = (byte)alpha;
					else _nowColor[i] = (byte) 0xff;

					if(thm > 0.0f) {
						_thmSize[i] = thm;
					} else {
						_thmSize[i] = 0.0f;
					}
				}
			}

			// The top vertex stays one label length above slot 1, and the bottom vertex moves with
			// the outer ratio.
			_vertexPort[0] = _vertexPort[1] - _labelLength;

			_vertexPort[6] = _baseVertexPort[6] + result * _vertexPosRate[6];

		} else {

			// This mirrors the upward case, blending each slot toward its lower neighbour and
			// using the next gap ratio.
			float rateSub = (_scrollRate - 0.05f) / 0.95f;
			if(rateSub < 0.0f) rateSub = 0;

			_sizePort[3] = _baseSizePort[3] + _sizeChange[2] * move;

			for(int i = 1; i < 6; i++) {

				if(i != 3 ) {
					float addCheck = _baseVertexPort[i];
					_vertexPort[i] = addCheck + _vertexPosRate[i + 1] * result;
					if(i < 1 || i > 4 ) _sizePort[i] = _baseSizePort[i];
					else _sizePort[i] = _baseSizePort[i] + _sizeChange[i - 1] * ((_vertexPort[i] - addCheck) / _lengthPort[i + 1]);
				}
				if(i >=2 && i <= 4) {
					// 本上端位置
					_bookTop[i] = Math.round(_labelHeight + _baseBookTop[i] + (_baseBookTop[i + 1] - _baseBookTop[i]) * rateSub);
					// 表紙の高さとラベル色
					float alpha = _baseColor[i] + (_baseColor[i + 1] - _baseColor[i]) * _scrollRate;
					float thm = _baseThmSize[i] + (_baseThmSize[i + 1] - _baseThmSize[i]) * _scrollRate;

					if(alpha < 255.0f) _nowColor[i] = (byte)alpha;
					else _nowColor[i] = (byte) 0xff;

					if(thm > 0.0f) {
						_thmSize[i] = thm;
					} else {
						_thmSize[i] = 0.0f;
					}
				}
			}

			// Here the top vertex moves with the outer ratio, and the bottom vertex stays one
			// label length below slot 5.
			_vertexPort[0] =  _baseVertexPort[0] + result * _vertexPosRate[1];

			_vertexPort[6] = _vertexPort[5] + _labelLength;
		}
	}
	
	//-------------------------------------------------------------------------------------------------
	public int getDrawStart() {
		// When the centre has moved up, drawing starts one slot later.
		if(_vertexPort[3] < _baseVertexPort[3]) return _drawStart + 1;
		else return _drawStart;
	}
	
	//-------------------------------------------------------------------------------------------------
	public void setPanelPos(final ArrayList<CDLDrumLabel> panel, int id, final int max) {

		int drawMax = _drawMax;
		
		// Indices wrap modulo max, and a single add of max fixes negatives, so the start offset
		// must be smaller than max.
		if(drawMax > max) drawMax = max;
		
		int st = getDrawStart();
		if(st != 0) {
			id += st;
			drawMax += st;

			if(id >= max) id = id % max;
			if(id < 0) id = max + id;
		}
		
		// Moving down clamps labels so they never sit below their resting Y, and slot 6 is then
		// placed one label length under slot 5.
		final boolean checkBarDraw = _vertexPort[3] <= _baseVertexPort[3];
		int index = id;					// パネルインデックス
		int myY = 0;
		int y = 0;
		for(int i = st; i < drawMax; i++) {

			final CDLDrumLabel m = panel.get(index);
			// Panels beyond the seven slots are stacked one label length apart below the previous
			// one.
			if(i >= 7) {

				y += _labelLength;
				m.setY(y, _sizePort[6], this);
			} else if(i >= 0) {
				if(checkBarDraw) {

					y = (int)(_vertexPort[i] - _sizePort[i] * 0.5f);
				} else {

					if(i != 6) {
						y = Math.round(_vertexPort[i] - _sizePort[i] * 0.5f);
						if(y > _baseLabelY[i]) y = _baseLabelY[i];
					} else y += _labelLength;
				}
				m.setY(y, _sizePort[i], this);
				m.setPanelAlpha(_nowColor[i]);
				m.setThmPosition(_thmSize[i], _bookTop[i], i);
				
				if(i == 0) myY = y;
			}
			
			index++;
			if(index >= max) index = index % max;
			if(index < 0) index = max + index;
		}

		// 描画開始位置が負の場合は先頭パネルより上に配置
		if(st < 0) {
			// Slots above slot 0 are placed after the loop because they hang from slot 0's Y,
			// stacking one label length per step upward.
			for(int i = st; i < 0; i++) {
				final CDLDrumLabel m = panel.get(id);
				m.setY(myY + (_labelLength * i), _sizePort[0], this);
				
				id++;
				if(id >= max) id = id % max;
				if(id < 0) id = max + id;
			}
		}
		
	}
	
	//-------------------------------------------------------------------------------------------------
	public void setPanelAlpha(final ArrayList<CDLDrumLabel> panel, int id, final int max) {

		int drawMax = 7;
		if(drawMax > max) drawMax = max;
		
		// マイナス数が来ていれば修正
		int st = getDrawStart();
		// Only slots 1 and up get alpha. id is shifted by one to match, and the range is limited
		// to max panels.
		if(st < 1) st = 1;
		if(st != 0) {

			id += 1;

			if(id >= max) id = id % max;
			if(id < 0) id = max + id;
		}
		
		for(int i = st; i < drawMax; i++) {

			final CDLDrumLabel m = panel.get(id);
			m.setPanelAlpha(_nowColor[i]);

			id++;
			if(id >= max) id = id % max;
			if(id < 0) id = max + id;
		}

	}
	
	//-------------------------------------------------------------------------------------------------
	public void panelPosChange(final CDLDrumLabel m, int i) {

		// 7枚以上のパネルに対応するための処理
		int index = 0;
		// Positions outside 0 to 6 reuse the nearest edge slot plus whole label lengths; only real
		// slots get alpha and thumbnail.
		if(i >= 7) {
			// 6番目を基準にラベルの位置を決める
			index = _labelLength * (i - 6);
			i = 6;
		} else if(i < 0) {
			index = i * _labelLength;
			i = 0;
		}

		int y = 0;
		// This is the same clamping rule setPanelPos uses when the centre has moved down.
		if(_vertexPort[3] > _baseVertexPort[3]) {
			if(i != 6) {
				y = Math.round(_vertexPort[i] - _sizePort[i] * 0.5f);
				if(y > _baseLabelY[i]) y = _baseLabelY[i];
			} else {
				// 6番目は5番目のラベル位置を基準に取得する
				y = Math.round(_vertexPort[5] - _sizePort[5] * 0.5f);
				if(y > _baseLabelY[5]) y = _baseLabelY[5];
				y += _labelLength;
			}
		} else {
			y = (int)(_vertexPort[i] - _sizePort[i] * 0.5f);
		}
		m.setY(y + index, _sizePort[i], this);
		if(index == 0) {
			m.setPanelAlpha(_nowColor[i]);
			m.setThmPosition(_thmSize[i], _bookTop[i], i);
		}
	}
	
	//-------------------------------------------------------------------------------------------------
	public int getMoveIndex() {
		int move = 0;
		// The count is returned once and then cleared, so each scroll is applied only once.
		if(_portIndex != 0) {
			move = _portIndex;
			_portIndex = 0;
		}
		return move;
	}
	
	//-------------------------------------------------------------------------------------------------
	public float getX() { return _dragX[0]; }
	public float getY() { return _dragY[0]; }
	
	//-------------------------------------------------------------------------------------------------
	// 中央パネルの高さ取得
	public float getHeightSizeMax() {	return _baseSizePort[3];	}

	//-------------------------------------------------------------------------------------------------
	// サムネイルサイズ、中央基準 
	public float getThmSize(boolean isCenter) {
		if( isCenter )
			return _baseThmSize[3];
		else 	return _baseThmSize[2];
	}
	
	//-------------------------------------------------------------------------------------------------
	// サムネイル上端
	public int getCenterBookTop() { return _baseBookTop[3]; }
	public int getSideBookTop() { return _baseBookTop[2]; }

	//-------------------------------------------------------------------------------------------------
	// 中央ラベルY位置
	public int getCenterLabelY() { return _baseLabelY[2]; }

	//-------------------------------------------------------------------------------------------------
	// 位置ごとダミーY位置取得 0-6
	public float getDummyY(int point) {

		if(point <= 0) return _baseDummyY[0];
		if(point >= 6) return _baseDummyY[6];

		// Dummy Y is interpolated toward the neighbouring slot by the current scroll fraction. A
		// rate of 0.5 at point 3 gives the midpoint between dummy 3 and dummy 4.
		float rate = (_vertexPort[3] - _baseVertexPort[3]) / _lengthPort[3];

		if(rate < 0.0f) {

			return _baseDummyY[point] - (_baseDummyY[point - 1] - _baseDummyY[point]) * rate;
		} else {

			return _baseDummyY[point] + (_baseDummyY[point + 1] - _baseDummyY[point]) * rate;
		}
	}
	
	//-------------------------------------------------------------------------------------------------
	public boolean checkDown() { return _vertexPort[3] >= _baseVertexPort[3]; }

	//-------------------------------------------------------------------------------------------------
	public float checkMaxRate() {

		// This recomputes only during the last half gap of a flick; otherwise it returns the
		// stored rate.
		if(_portMode == 2
			&& ((_portFlickLength >= 0.0f && _portFlickLength < _lengthPort[3] * 0.5f)
					|| (_portFlickLength <= 0.0f && -_portFlickLength < _lengthPort[3] * 0.5f))) {
			final float backUpRate = _maxSizeRate;
			for(int i = 2; i < 5; i++) {
				// The first of slots 2 to 4 that is at least 80% of the centre height sets the
				// rate.
				float sizeRate = _sizePort[i] / _baseSizePort[3];
				if(sizeRate >= 0.8f) {
					_maxSizeRate = sizeRate;
					break;
				}
			}

			// A request is raised only on the frame the rate first crosses 0.95.
			if(_maxSizeRate >= DP_VERTICAL_LOAD_RATE && backUpRate < DP_VERTICAL_LOAD_RATE) _request = true;
		}
		
		return _maxSizeRate;
	}
	
	//-------------------------------------------------------------------------------------------------
	public boolean checkRequest() {
		// The flag is cleared on read, so each request is reported once.
		if(_request) {
			_request = false;
			return true;
		}
		return false;
	}

	//-------------------------------------------------------------------------------------------------
	public boolean checkThmMax(boolean isCenter, float size) {
		if( isCenter  ) {
			// This is an exact float comparison, so only a size taken straight from the base array
			// matches.
			if( size == _baseThmSize[3] )
				return true;
		}
		else {
			if( size == _baseThmSize[2] )
				return true;
		}

		return false;
	}
	//-------------------------------------------------------------------------------------------------------
	public boolean checkBarDraw(final CDLBookPanelManager pMgr) {
		// The bar is drawn when the rate is positive and the drum is at rest or the manager
		// reports its end.
		return (checkMaxRate() > 0.0f && (_portMode == 0 || pMgr.checkEndPort()));
	}

	//-------------------------------------------------------------------------------------------------
	public void touchesCancelled() {
		// -100 tells the next release in mode 1 to settle instead of judging speed, and the 113
		// value makes the next event a new press.
		_downPosX = -100.0f;
		_selectDir = DPM_SELECT_NON;
		_beforeTouch = 113;
		_update = true;
		_doubleDown = false;
		resetDragX(_dragX[0]);
	}
	
	//-------------------------------------------------------------------------------------------------
	public void release() {

		// After this, resetPosition, verticesMove and the layout methods would throw a
		// NullPointerException, so none of them may run again.
		_baseVertexPort = null;
		_vertexPort = null;
		_lengthPort = null;
		_vertexPosRate = null;
		_baseSizePort= null;
		_sizePort = null;
		_dragY = null;
		_dragX = null;
		_thmSize = null;
		_baseThmSize = null;
		_bookTop = null;
		_baseBookTop = null;
		_baseDummyY = null;
	}
}
