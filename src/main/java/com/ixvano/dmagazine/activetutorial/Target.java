package com.ixvano.dmagazine.activetutorial;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * スポットライトターゲットインターフェース
 * スポットライトの中心となる座標を取得するgetCenterPoint()と
 * スポットライト表示を行う領域を取得するgetBounds()を定義
 * @see RectTarget 指定したRectにスポットライト表示を行うターゲットクラス
 * @see ViewTarget 指定したViewにスポットライト表示を行うターゲットクラス
 */
public interface Target {
    /**
     * スポットライトの中心座標取得
     * @return Point
     */
    Point getCenterPoint();

    /**
     * スポットライト範囲取得
     * @return Rect
     */
    Rect getBounds();
}
