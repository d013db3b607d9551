/*
 * Pairs an anchor endpoint and a focus endpoint with a caller-supplied flag saying whether the
 * anchor comes first; the class only stores these and does no checking or reordering itself.
 */
package jp.welvimex.android.mars.core.selection;

public class Range {
    private final PointToPointSelection mAnchor;
    private final PointToPointSelection mFocus;
    private final boolean mAnchorFirst;

    public Range(PointToPointSelection anchor, PointToPointSelection focus,
            boolean anchorFirst) {
        mAnchor = anchor;
        mFocus = focus;
        mAnchorFirst = anchorFirst;
    }

    public PointToPointSelection getAnchor() {
        return mAnchor;
    }

    public PointToPointSelection getFocus() {
        return mFocus;
    }

    public boolean isAnchorFirst() {
        return mAnchorFirst;
    }
}
