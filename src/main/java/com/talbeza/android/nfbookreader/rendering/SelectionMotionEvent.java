/*
 * A RelocatedMotionEvent, built from a MotionEvent and a translation, that also records whether
 * the touch lands on the start or the end selection handle; Sheet.State.handleSelectionTouchEvent
 * takes it.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.PointF;
import android.view.MotionEvent;

public class SelectionMotionEvent extends RelocatedMotionEvent {

    /**
     * Start-handle counterpart of hitsEndSelectionHandle; both are false when the touch hits
     * neither handle.
     */
    public final boolean hitsStartSelectionHandle;

    /**
     * タッチ位置がEndの選択ハンドルの直下であることを示す。
     */
        public final boolean hitsEndSelectionHandle;


    public SelectionMotionEvent(MotionEvent srcEvent, PointF translation,
            boolean hitsStartSelectionHandle, boolean hitsEndSelectionHandle) {
        super(srcEvent, translation);
        this.hitsStartSelectionHandle = hitsStartSelectionHandle;
        this.hitsEndSelectionHandle = hitsEndSelectionHandle;
    }
}
