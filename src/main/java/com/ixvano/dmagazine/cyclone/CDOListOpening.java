/*
 * Animates a list panel sliding up from below the screen with a decaying spring step, or moves a
 * dummy item between two positions on a cosine curve. Each call to move returns the next position
 * and sets _end on the final step.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;

public class CDOListOpening {

	private float _panelPosBase,_dummyStart, _dummyEnd;
	private int _dummyPosCnt;
	private float _panelMove, _panelMoveMax;

	public boolean _end;
	public float _panelEnd;	

	public CDOListOpening(float dummyStart, float dummyEnd, float panelEnd) {


		_dummyStart = dummyStart;
		_dummyEnd = dummyEnd;

		CDSDeviceInfo device = CDSDirector.getInstance()._deviceInfo;

		//スプリング移動の開始位置
		_panelPosBase = device._screenHeight + device._screenHeight * CDOListConfig.LPM_SPRING_RATE * 0.75f;

		_end = false;
		_panelEnd = panelEnd;

		_panelMove = panelEnd - _panelPosBase;
		// The left _panelMove is read before the division, so with M = panelEnd - base the base
		// moves by -0.25M and _panelMove becomes 1.25M. Example: screen 1000 gives base 1600;
		// panelEnd 100 gives M = -1500, base 1975 and _panelMove -1875, so the first move returns
		// 1975 + (-1875 + 1500) = 1600, the intended start.
		_panelPosBase += _panelMove - (_panelMove /= CDOListConfig.LPM_SPRING_RATE);

		_panelMoveMax = _panelMove;

		// Counts degrees: each call takes off 15, so the first call samples cos 75° and the sixth
		// reaches 0 and returns _dummyEnd.
		_dummyPosCnt = 90;

	}

	public float move(boolean dummy) {

		_panelMove *= CDOListConfig.LPM_SPRING_RATE;

		_dummyPosCnt -= 15;
		

		if (dummy) {

			float move;

			if (_dummyPosCnt <= 0) {
				_end = true;
				move = _dummyEnd;

			} else {
				double pos = _dummyPosCnt / 180.0 * Math.PI;
				move = _dummyStart + (float)Math.cos(pos) * (_dummyEnd - _dummyStart);
			}

			return move;
		}

		float move = _panelPosBase + (_panelMoveMax - _panelMove);

		// Stops once the step left is smaller than 1 or the position has reached or passed
		// panelEnd, and snaps to panelEnd.
		if (_panelMove > -1.0f || move <= _panelEnd) {
			_end = true;
			move = _panelEnd;
		} 
		
		return move;		

	}

}
