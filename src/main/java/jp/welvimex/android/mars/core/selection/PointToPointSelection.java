/*
 * Holds a page index, a start-to-end Rect and a handle direction, all set once in the constructor
 * and only read afterwards.
 */
package jp.welvimex.android.mars.core.selection;

import android.graphics.Rect;

public class PointToPointSelection {
    private final int mPage;
    private final Rect mStartEnd;
    private final SelectionHandleDirection mDirection;

    public PointToPointSelection(int page, Rect startEnd, SelectionHandleDirection direction) {
        mPage = page;
        mStartEnd = startEnd;
        mDirection = direction;
    }

    public int getPage() {
        return mPage;
    }

    public Rect getStartEnd() {
        // Returns a copy, so changes the caller makes never reach the stored Rect.
        return new Rect(mStartEnd);
    }

    public SelectionHandleDirection getDirection() {
        return mDirection;
    }
}
