/*
 * Computes per-frame values for the list opening animation. The dummy background is eased by
 * cosine from start to end, and the panel slides up from below the safe area to panelEnd with a
 * move that shrinks by 0.8 each step. Both methods advance the same counters one step per call and
 * set _end when done.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;

// 一覧表示の開く処理のための処理のパターン
public class CyListOpening {

	public boolean _end;
	public float  _panelEnd;

	private float _panelPosBase;
	private float _panelMove;
	private float _panelMoveMax;

	private float _dummyStart;
	private float _dummyEnd;
	private int   _dummyPosCnt;

	public CyListOpening(CyApplicationViewController controller, float start, float end, float panelEnd) {

		// Dummyの移動パラメータ
		_dummyStart  = start;
		_dummyEnd    = end;

		// パネルの移動パラメータ
		_panelPosBase = controller._deviceInfo._safeHeight;
		// The start sits 1.6 times the safe height down: 1000 becomes 1600.
		_panelPosBase += _panelPosBase*0.8f*0.75f;

		// 終了フラグを設定
		_end = false;

		// パネルの終了位置を取得
		_panelEnd = panelEnd;
		_panelMove = _panelEnd - _panelPosBase;
		// Shifts the base so the first decayed step returns the start. With safeHeight 1000 and
		// panelEnd 200, the move is -1400, the base becomes 1950 and _panelMove -1750, and the
		// first call gives 1950 + (-1750 + 1400) = 1600.
		_panelPosBase += _panelMove - _panelMove/0.8f;

		// PanelMoveを再設定
		_panelMove    /= 0.8f;
		_panelMoveMax  = _panelMove;

		// dummy Positionのカウンタを設定
		_dummyPosCnt  = 90;
	}

	public float dummyAnimation() {
		// パネルのアニメーション処理
		animation();

		// ダミー背景の計算
		if (_dummyPosCnt <= 0) {
			_end = true;
			return _dummyEnd;
		}

		// 補間値　
		return (float) (_dummyStart + (Math.cos(Math.PI * (_dummyPosCnt/180.0f)) * (_dummyEnd - _dummyStart)));
	}

	public float thumbnailAnimation() {
		// パネルのアニメーション処理
		animation();

		// パネルの補間
		float ret  = _panelPosBase + (_panelMoveMax - _panelMove);

		// Ends once the remaining upward move is under one unit or the panel has passed its end,
		// then snaps to panelEnd.
		if ((_panelMove > -1.0f)||(ret <= _panelEnd)) {
			_end = true;
			ret  = _panelEnd;
		}
		return ret;
	}

	private void animation() {
		_panelMove   *= 0.8f;
		_dummyPosCnt -= 15;
	}
}
