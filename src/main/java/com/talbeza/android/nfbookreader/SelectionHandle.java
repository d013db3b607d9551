/*
 * Contract for a selection handle that draws itself on a Canvas and tests whether a point hits it,
 * given the character position and text direction.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Canvas;
import android.graphics.PointF;

public interface SelectionHandle {
    public void draw(Canvas canvas, SelectionHandleParameters parameters);

    public boolean hitTest(PointF point, SelectionHandleParameters parameters);
}
