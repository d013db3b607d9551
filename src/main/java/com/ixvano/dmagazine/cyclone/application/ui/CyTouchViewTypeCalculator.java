package com.ixvano.dmagazine.cyclone.application.ui;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;

/**
 * Callers first pass the final touch, down Y, scroll and threshold to initialize; calculate then
 * derives the touch type. In initialize, aDownY comes before aScrollY.
 */
abstract public class CyTouchViewTypeCalculator {

	/**
	 * 上端などの座標と最終タッチ位置の Y座標と beforeTouchTypeから タッチタイプを算出する。
	 * @param touchEndY	最終タッチ位置のY座標
	 * @param statusEndPosY	(上端or下端)の座標
	 * @param beforeTouchType 直前のタッチ種別
	 * @param thumbLineStatus ラインのステータス
	 * @param aScrollY y軸移動値
	 * @return タッチタイプ
	 */
	abstract public int calculate(float touchEndY, float statusEndPosY,
								  CyThumbnailLineStatus thumbLineStatus,
								  CyThumbnail aThumbnailSource, float aScrollY, int beforeTouchType);

	/**
	 * 事前に最終タッチイベントと閾値を渡す
	 * @param aTouch 最終タッチイベント情報
	 * @param aScrollY y軸移動値
	 * @param aDownY ダウン座標Y
	 * @param aThreshold 閾値
	 */
	abstract public void initialize(CyTouch aTouch, float aDownY, float aScrollY, CyThumbnailLineStatus aStatus, float aThreshold, boolean aIsLongDistanceOnce);
}
