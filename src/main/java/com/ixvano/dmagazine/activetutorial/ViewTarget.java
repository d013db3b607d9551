/*
 * Adapts an Android View into a spotlight Target. Both the centre and the bounds are recomputed on
 * each call from the view's current position in its window. Both return null when no view was
 * given.
 */
package com.ixvano.dmagazine.activetutorial;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import timber.log.Timber;

/**
 * 指定したViewにスポットライト表示を行うターゲットクラス
 */
public class ViewTarget implements Target {
    private final View mView;

    /**
     * コンストラクタ
     * @param view スポットライト表示を行うView
     */
    public ViewTarget(final View view) {
        this.mView = view;
    }

    @Override
    public Point getCenterPoint() {
        Timber.d("called. mView=%s", mView);
        if (mView == null) {
            return null;
        }

        int[] location = new int[2];
        // Coordinates are relative to the window. Before layout, the view's position and size are
        // still zero, so results are only meaningful once the view has been laid out.
        mView.getLocationInWindow(location);
        int centerX = location[0] + mView.getWidth() /2;
        int centerY = location[1] + mView.getHeight() /2;

        return new Point(centerX, centerY);
    }

    @Override
    public Rect getBounds() {
        Timber.d("called. mView=%s", mView);
        if (mView == null) {
            return null;
        }

        int[] location = new int[2];
        mView.getLocationInWindow(location);
        // Example: a view at window position (20, 100) measured 200 by 50 gives bounds (20, 100,
        // 220, 150).
        Rect rect = new Rect(location[0], location[1],
                location[0] + mView.getMeasuredWidth(), location[1] + mView.getMeasuredHeight());
        return rect;
    }

    @Override
    public String toString() {
        return "ViewTarget{" +
                "mView=" + mView +
                '}';
    }
}
