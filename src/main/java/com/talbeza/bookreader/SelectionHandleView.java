/*
 * Paints the start and end selection handles over the page. drawHandle stores each handle with its
 * parameters and requests a redraw; onDraw then delegates to each side whose handle and parameters
 * are both set.
 */
package com.talbeza.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class SelectionHandleView extends View {
    private SelectionHandle           mStartHandle;
    private SelectionHandle           mEndHandle;
    private SelectionHandleParameters mStartParameters;
    private SelectionHandleParameters mEndParameters;

    SelectionHandleView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mStartHandle != null && mStartParameters != null) {
            mStartHandle.draw(canvas, mStartParameters);
        }

        if (mEndHandle != null && mEndParameters != null) {
            mEndHandle.draw(canvas, mEndParameters);
        }
    }

    void drawHandle(SelectionHandle startHandle, SelectionHandleParameters startParameters, SelectionHandle endHandle, SelectionHandleParameters endParameters) {
        mStartHandle     = startHandle;
        mStartParameters = startParameters;
        mEndHandle       = endHandle;
        mEndParameters   = endParameters;

        invalidate();
    }

    /**
     * Drops only the handles; the parameters stay, but onDraw skips a side whose handle is null,
     * so nothing is painted.
     */
    void clearHandle() {
        mEndHandle   = null;
        mStartHandle = null;

        invalidate();
    }
}
