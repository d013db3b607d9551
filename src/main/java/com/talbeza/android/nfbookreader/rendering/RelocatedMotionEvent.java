/*
 * Pairs a MotionEvent with a separately supplied point, both public final fields stored as given
 * without copying.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.PointF;
import android.view.MotionEvent;

public class RelocatedMotionEvent {
    public final MotionEvent event;
    public final PointF point;

    public RelocatedMotionEvent(MotionEvent event, PointF point) {
        this.event = event;
        this.point = point;
    }
}
