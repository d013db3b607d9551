/*
 * Bundles a view geometry rectangle, a scale factor and whether the change came from zooming or
 * scrolling.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

public class ScaleProperties {

    public static enum Operation {
        ZOOMING,
        SCROLLING
    }

    private RectF mGeometry;
    private float mScale;
    private Operation mOperation;

    public ScaleProperties(RectF geometry, float scale, Operation op) {
        mGeometry = geometry;
        mScale = scale;
        mOperation = op;
    }

    public RectF getGeometry() {
        // Returns a copy, so a caller editing the result does not change the stored rectangle; a
        // null geometry stays null.
        return mGeometry == null ? null : new RectF(mGeometry);
    }

    public float getScale() { return mScale; }

    public Operation getOperation() { return mOperation; }
}
