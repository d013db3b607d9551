/*
 * Wraps a fixed Rect as a spotlight Target. The bounds are returned exactly as given, and the
 * centre is worked out from them on each call.
 */
package com.ixvano.dmagazine.activetutorial;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 指定したRectにスポットライト表示を行うターゲットクラス
 */
public class RectTarget implements Target {
    private final Rect mRect;

    /**
     * コンストラクタ
     * @param rect スポットライト表示を行う領域
     */
    RectTarget(final Rect rect) {
        this.mRect = rect;
    }

    /**
     * 中心座標取得
     */
    @Override
    public Point getCenterPoint() {
        if (mRect == null) {
            return null;
        }

        // The centre is recomputed from the stored Rect reference each time, so later changes to
        // that Rect object show up here. centerX and centerY are integer values.
        return new Point(mRect.centerX(), mRect.centerY());
    }

    /**
     * 四角形取得
     */
    @Override
    public Rect getBounds() {
        return mRect;
    }

    @Override
    public String toString() {
        return "RectTarget{" +
                "mRect=" + mRect +
                '}';
    }
}
