/*
 * Touch-type calculator for list thumbnails that leaves hit testing to each thumbnail's own
 * checkTouchType.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.CyTouchViewTypeCalculator;

/**
 * CyListThumbnailの場合のタッチ種別計算クラス.
 */
public class CyListThumbnailTouchViewTypeCalculator extends CyTouchViewTypeCalculator {

	/**
	 * Keeps no per-touch state, so the touch, sizes and posted position are ignored.
	 */
	@Override
	public void initialize(CyTouch touch, float thmWidth, float thmHeight,
			CyThumbnailLineStatus lineStatus, float postedX, boolean postedIsRightSide) {
		// 特に何もしない
	}

	/**
	 * Ignores the index and forwards the point and touch type with the line's scene status.
	 */
	@Override
	public int calculate(float x, float y, CyThumbnailLineStatus lineStatus, CyThumbnail thumbnail,
			float index, int touchType) {
		return thumbnail.checkTouchType(x, y, touchType, lineStatus.getSceneStatus());
	}

}
