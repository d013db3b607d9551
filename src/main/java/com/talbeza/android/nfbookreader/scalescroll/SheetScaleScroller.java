package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.util.epub.PageProgressionDirection;

/**
 * Wraps a SheetScrollAnimator and implements the logic for scale/scroll manipulation of the sheet
 * (in this case, "sheet" means a page in book, web view, etc.).
 */
final class SheetScaleScroller {
    /**
     * Implemented by the owner of the sheet. Every scale change and every event forwarded from the
     * scroll animator ends in one of these methods.
     */
    public interface Callback {
        /**
         * Dispatched when the user performs a double tap.
         * @param point coordinates of the touch center
         */
        void onDoubleTap(PointF point);
        /**
         * Dispatched when the user performs a single tap.
         * @param point coordinates of the touch point
         */
        void onSingleTapConfirmed(PointF point);
        /**
         * Dispatched when the user starts scaling.
         * @param currentScale scale value at the time of the call
         * @return the result of the scale-begin handling
         */
        boolean onScaleBegin(float currentScale);
        /**
         * Dispatched while the user is scaling the sheet.
         * @param currentScale scale value at the time of the call
         */
        void onScale(float currentScale);
        /**
         * Dispatched when the user finishes scaling the sheet.
         * @param currentScale scale value at the time of the call
         */
        void onScaleEnd(float currentScale);
        /**
         * Checks whether it has a neighbor sheet on the specified side.
         * @param side a logical side to check
         * @return true if it has a neighbor sheet on the side, false if there is no neighbor sheet.
         */
        boolean neighborSheetExists(LogicalDirection side);
        /**
         * Computes the bounds of the neighbor sheet on the specified logical side.
         * @param side the side to check for
         * @return bounds of the neighbor sheet on the specified side in unscaled sheet coordinates
         *         (null if the sheet does not exist)
         */
        RectF computeNeighborPageBounds(LogicalDirection side);

        /**
         * Notifies that the sheet is switched from and to neighboring sheet.
         * @param side the direction in which the sheet was switched
         */
        void onSheetSwitched(LogicalDirection side);
        /**
         * Notifies that the sheet switching has failed.
         * @param side the direction in which the sheet switching was tried but failed
         */
        void onSheetSwitchFailure(LogicalDirection side);

        /** Called when the scroll position changes */
        void onScrollChanged(boolean scrollChanged);
        /**
         * Called when an auto scroll finishes.
         * @param success the result reported by the scroller
         */
        void onScrollFinished(boolean success);
        /** Requests a redraw of the embedded view */
        void invalidate();
        /** Notifies scroll state change */
        void onScroll(PageView.ScrollState newState);

        /**
         * Forwarded unchanged from SheetScrollAnimator's callback.
         */
        void notifyScrollDirection(PageView.ScrollDirection newDir, LogicalDirection physical);
    }

    /** Returns Math.max(min, Math.min(max, value)) */
    private static float clamp(float value, float min, float max) {
        // NaN passes through unchanged, and if min exceeds max the result is min. For example,
        // clamp(5.25, 1, 4) gives 4.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The animator works in scaled sheet coordinates. This class turns scale changes into new
     * sheet sizes and scroll positions for it.
     */
    private final SheetScrollAnimator mScroller;
    /**
     * Never null; the constructor rejects null.
     */
    private final Callback mCallback;

    /** The current scaling factor. */
    private float mScale               = 1.0f;
    /**
     * The currently reachable minimum scale for user actions.
     * Setting in the range of [0, 1].
     */
    private float mMinClampedScale     = 1.0f;
    /**
     * The currently reachable maximum scale for user actions
     * Setting in the range of [1, BIG].
     */
    private float mMaxClampedScale     = 4.0f;
    /**
     * The minimum scale reachable while scaling.
     * Setting in the range of [0, 1].
     */
    private float mMinDynamicScale     = 0;
    /**
     * The maximum scale reachable while scaling.
     * Setting in the range of [1, BIG].
     */
    private float mMaxDynamicScale     = Float.MAX_VALUE;

    /**
     * Until setSheetSize is called the sheet is 0x0, so the scaled sheet is 0x0 at any scale.
     */
    private Size2D mUnscaledSheetSize   = new Size2D(0, 0);
    /**
     * Applies only while the scale is not exactly 1.0. At exactly 1.0, setScale always enables
     * switching sheets by fling.
     */
    private boolean mSheetSwitchByFlingEnabledWhenScaling = true;

    public SheetScaleScroller(Context context, Callback callback) {
        // Rejected here because setScale and every forwarded scroller event call it without
        // checking.
        if (callback == null) {
            throw new NullPointerException();
        }
        mCallback = callback;
        // mCallback is assigned before the animator is built, so ScrollerCallback, which reads it,
        // never sees it unset.
        mScroller = new SheetScrollAnimator(context, new ScrollerCallback());
    }

    /**
     * Computes the current scaled sheet size from the sheet size and scaling factor, and sets
     * the computed value to the scroller.
     */
    private void recomputeScaledSheetSize() {
        float scale = getScale();
        Size2D unscaledSheetSize = getSheetSize();
        // The animator only knows the scaled size. For example, a 600x800 sheet at scale 1.5 gives
        // 900x1200.
        SizeF scaledSheetSize =
                new SizeF(scale * unscaledSheetSize.getWidth(), scale * unscaledSheetSize.getHeight());
        mScroller.setSheetSize(scaledSheetSize);
    }

    /**
     * Returns the size of the embedded view.
     * @return the stored view size
     */
    public Size2D getViewSize() {
        return mScroller.getViewSize();
    }

    /**
     * Sets the size of the embedded view.
     * @param newSize the new view size in pixels
     */
    public void setViewSize(Size2D newSize) {
        mScroller.setViewSize(newSize);
    }

    public Size2D getSheetSize() {
        return mUnscaledSheetSize;
    }

    public float getSheetSwitchThresholdRatio() {
        return mScroller.getSheetSwitchThresholdRatio();
    }

    public void setSheetSwitchThresholdRatio(float sheetSwitchThresholdRatio) {
        mScroller.setSheetSwitchThresholdRatio(sheetSwitchThresholdRatio);
    }

    public boolean isSheetSwitchByFlingEnabledWhenScalling() {
        return mSheetSwitchByFlingEnabledWhenScaling;
    }

    public void setSheetSwitchByFlingEnabledWhenScalling(boolean enabled) {
        mSheetSwitchByFlingEnabledWhenScaling = enabled;
    }

    /**
     * Sets the unscaled size of the sheet and updates the scaled sheet size of the scroller.
     * @param newSize the new sheet size in pixels
     */
    public void setSheetSize(Size2D newSize) {
        // An equal size is ignored, so the scaled size is not pushed again.
        if (newSize.equals(mUnscaledSheetSize)) {
            return;
        }
        mUnscaledSheetSize = newSize;
        recomputeScaledSheetSize();
    }

    /** @return true if the surface view is scrollable, false if it cannot be scrolled */
    public boolean isScrollable() {
        return mScroller.isScrollable();
    }

    public boolean getScrollDirectionIsLocked() {
        return mScroller.getScrollDirectionIsLocked();
    }

    public void setScrollDirectionIsLocked(boolean locked) {
        mScroller.setScrollDirectionIsLocked(locked);
    }

    /** @return the size of horizontal space between a page and its neighbor to the left or right */
    public int getIntersheetSpace() {
        // The cast truncates the float space. For example, 12.7 becomes 12.
        return (int)mScroller.getIntersheetSpace();
    }

    /** Sets the size of horizontal space between a page and its neighbor to the left and right */
    public void setIntersheetSpace(int pixels) {
        mScroller.setIntersheetSpace(pixels);
    }

    public float getMinClampedScale() {
        return mMinClampedScale;
    }
    /**
     * Sets the minimum scale you can specify to zoom out within user operation.
     * @param minUserScale a non-NaN value in the range [0, 1]
     * @throws IllegalArgumentException if the specified value is not in the range
     */
    public void setMinClampedScale(float minUserScale) {
        // The negated form also rejects NaN, because every comparison with NaN is false.
        if (!(0.0f <= minUserScale && minUserScale <= 1.0f)) {
            throw new IllegalArgumentException();
        }
        mMinClampedScale = minUserScale;
    }

    public float getMaxClampedScale() {
        return mMaxClampedScale;
    }
    /**
     * Sets the maximum scale you can specify to zoom in within user operation.
     * @param maxUserScale a non-NaN value in the range [1, Float.MAX_VALUE]
     * @throws IllegalArgumentException if the specified value is not in the range
     */
    public void setMaxClampedScale(float maxUserScale) {
        // Rejects NaN as well as positive infinity, which is larger than Float.MAX_VALUE.
        if (!(1.0f <= maxUserScale && maxUserScale <= Float.MAX_VALUE)) {
            throw new IllegalArgumentException();
        }
        mMaxClampedScale = maxUserScale;
    }

    public float getMinDynamicScale() {
        return mMinDynamicScale;
    }
    /**
     * Sets the minimum scale reachable while scaling.
     * @param minDynamicScale a non-NaN value in the range [0, 1]
     * @throws IllegalArgumentException if the specified value is not in the range
     */
    public void setMinDynamicScale(float minDynamicScale) {
        if (!(0.0f <= minDynamicScale && minDynamicScale <= 1.0f)) {
            throw new IllegalArgumentException();
        }
        mMinDynamicScale = minDynamicScale;
    }

    public float getMaxDynamicScale() {
        return mMaxDynamicScale;
    }
    /**
     * Sets the maximum scale reachable while scaling.
     * @param maxDynamicScale a non-NaN value not smaller than 1
     * @throws IllegalArgumentException if the specified value is not in the range
     */
    public void setMaxDynamicScale(float maxDynamicScale) {
        // Rejects NaN, but positive infinity passes this check.
        if (!(1.0f <= maxDynamicScale)) {
            throw new IllegalArgumentException();
        }
        mMaxDynamicScale = maxDynamicScale;
    }

    public float getScale() {
        return mScale;
    }
    /**
     * Sets the specified scale factor to the surface view, with pivoting the view center.
     */
    public void setScale(float scale) {
        Size2D viewSize = getViewSize();
        // A 1080x1920 view pivots at (540, 960).
        float viewCenterX = viewSize.getWidth() * 0.5f;
        float viewCenterY = viewSize.getHeight() * 0.5f;
        setScale(scale, new PointF(viewCenterX, viewCenterY));
    }
    /**
     * Sets the specified scale factor to the surface view.
     * @param scale scale factor to set
     * @param pivot a point against which the sheet will be scaled, in the view's coordinates.
     */
    public void setScale(float scale, PointF pivot) {
        // Rejects negative values, NaN and infinity.
        if (!(0f <= scale && scale <= Float.MAX_VALUE)) {
            throw new IllegalArgumentException();
        }
        // The check comes before any state change. During auto-scroll the scale, sheet size and
        // scroll all stay as they were, and onScale is not dispatched.
        if (mScroller.isAutoScrolling()) {
            return;  // Scaling is ignored during auto-scroll
        }
        // This is the pivot's position on the sheet at the current scale, taken from the drawn
        // scroll position.
        float pivotUnscaledX = mScroller.getScrollX() + pivot.x;
        float pivotUnscaledY = mScroller.getScrollY() + pivot.y;
        // Must be computed before mScale is overwritten.
        float relativeScale = scale / getScale();
        mScale = scale;
        // The scroller receives the new sheet size before the new scroll position is set.
        recomputeScaledSheetSize();
        mScroller.setSheetSwitchByFlingEnabled(mSheetSwitchByFlingEnabledWhenScaling || (scale == 1.0f));
        // The comparison is exact, so 1.0000001 counts as zoomed and the dynamic lock is turned
        // off.
        mScroller.setDynamicFlickDirectionLock(scale == 1.0f);
        // Keeps the same sheet point under the pivot. For example, with scrollX 100, pivot.x 200
        // and scale 1 to 2, the sheet point 300 moves to 600, so scrollX becomes 400.
        mScroller.setScrollX(pivotUnscaledX * relativeScale - pivot.x);
        mScroller.setScrollY(pivotUnscaledY * relativeScale - pivot.y);
        // Dispatched only after the scale, sheet size and scroll have all been updated.
        mCallback.onScale(scale);
    }

    public int getAutoScrollDuration() {
        return mScroller.getAutoScrollDuration();
    }

    public void setAutoScrollDuration(int milliseconds) {
        mScroller.setAutoScrollDuration(milliseconds);
    }

    public boolean isScrollAnimationEnabled() {
        return mScroller.isScrollAnimationEnabled();
    }

    public void setScrollAnimationEnabled(boolean enabled) {
        mScroller.setScrollAnimationEnabled(enabled);
    }

    public boolean isAutoScrolling() {
        return mScroller.isAutoScrolling();
    }

    /** Called to automatically continue scrolling if it is in progress. */
    public void computeScroll() {
        mScroller.computeScroll();
    }

    /** Interrupts the auto-scroll in progress (if any). */
    public void stopScroll() {
        mScroller.stopScroll();
    }

    // implementation of View.computeHorizontalScrollXxx() methods
    public int computeHorizontalScrollRange() {
        return mScroller.computeHorizontalScrollRange();
    }
    public int computeHorizontalScrollOffset() {
        return mScroller.computeHorizontalScrollOffset();
    }
    public int computeHorizontalScrollExtent() {
        return mScroller.computeHorizontalScrollExtent();
    }

    // implementation of View.computeVerticalScrollXxx() methods
    public int computeVerticalScrollRange() {
        return mScroller.computeVerticalScrollRange();
    }
    public int computeVerticalScrollOffset() {
        return mScroller.computeVerticalScrollOffset();
    }
    public int computeVerticalScrollExtent() {
        return mScroller.computeVerticalScrollExtent();
    }

    /**
     * @return the current sheet bounds in view coordinates
     */
    public RectF computeCurrentSheetBounds() {
        return mScroller.computeCurrentSheetBounds();
    }

    /**
     * Computes the current bounds of the previous sheet of the given size.
     * @param pageSize size of the previous sheet in pixels
     * @param isScaled whether the size is to be scaled by the current scale
     * @return the previous sheet bounds
     */
    public RectF computePreviousSheetBounds(Size2D pageSize, boolean isScaled) {
        SizeF pageSizeF = pageSize.toSizeF();
        if (isScaled) {
            // When isScaled is false the size is passed unscaled.
            pageSizeF = pageSizeF.scale(getScale());
        }
        return mScroller.computePreviousSheetBounds(pageSizeF, isScaled);
    }

    /**
     * Computes the current bounds of the next sheet of the given size.
     * @param pageSize size of the next sheet in pixels
     * @param isScaled whether the size is to be scaled by the current scale
     * @return the next sheet bounds
     */
    public RectF computeNextSheetBounds(Size2D pageSize, boolean isScaled) {
        SizeF pageSizeF = pageSize.toSizeF();
        if (isScaled) {
            pageSizeF = pageSizeF.scale(getScale());
        }
        return mScroller.computeNextSheetBounds(pageSizeF, isScaled);
    }

    /**
     * Computes the current bounds of the inter-sheet space preceding the current sheet bounds.
     * @return the backward inter-sheet bounds
     */
    public RectF computeBackwardIntersheetSpaceBounds() {
        return mScroller.computeBackwardIntersheetSpaceBounds();
    }

    /**
     * Computes the current bounds of the inter-sheet space following the current sheet bounds.
     * @return the forward inter-sheet bounds
     */
    public RectF computeForwardIntersheetSpaceBounds() {
        return mScroller.computeForwardIntersheetSpaceBounds();
    }

    /**
     * Translates view coordinates to the corresponding unscaled sheet coordinates.
     * @param pointInOut a touch point coordinate to be translated; translated
     * @return true if the point is on a sheet, false otherwise
     */
    public boolean toUnscaledSheetCoordinates(PointF pointInOut) {
        // On failure the point has already been shifted by the scroll offset, but it is not
        // divided by the scale.
        if (!mScroller.toSheetCoordinates(pointInOut)) {
            return false;
        }
        float currentScale = getScale();
        // Converts from scaled to unscaled sheet units. For example, x 900 at scale 1.5 becomes
        // 600.
        pointInOut.x /= currentScale;
        pointInOut.y /= currentScale;
        return true;
    }

    /**
     * Translates unscaled sheet coordinates to the corresponding view coordinates.
     * @param pointInOut a point coordinate to be translated; translated
     * @return true if the point is on a sheet, false otherwise
     */
    public boolean fromUnscaledSheetCoordinates(PointF pointInOut) {
        float currentScale = getScale();
        // Scaled first, because the animator's bounds check works on the scaled sheet size. The
        // point is translated even when the result is false.
        pointInOut.x *= currentScale;
        pointInOut.y *= currentScale;
        return mScroller.fromSheetCoordinates(pointInOut);
    }

    /**
     * Starts an auto-scroll if possible.
     * @param scroll the logical auto-scroll action to be executed
     * @param newSheetSide along which side of the sheet the next sheet is to be placed
     * @return true if the auto-scroll may be executed, false otherwise
     */
    public boolean startScroll(ScrollAction scroll, LogicalDirection newSheetSide) {
        return mScroller.startScroll(scroll, newSheetSide);
    }

    /**
     * Clamps the current scale (and scroll) to the current clamped scale ranges.
     */
    public void clampScaleAndScroll() {
        // The scale is clamped first, so the scroll clamp works on the sheet size that results
        // from the new scale.
        clampScale();
        mScroller.clampScrollXY();
    }

    private void clampScale() {
        final float currentScale = getScale();
        final float clampedScale =
                clamp(currentScale, getMinClampedScale(), getMaxClampedScale());
        // Nothing happens when the scale is already in range, so no extra onScale is dispatched.
        if (clampedScale == currentScale) {
            return;
        }
        // Pivots at the view center. During auto-scroll setScale returns silently, so the scale
        // may stay out of range.
        setScale(clampedScale);
    }

    public void springBackToSheet() {
        mScroller.springBackToSheet();
    }

    public void resetScroll(LogicalDirection newSheetSide, boolean includingCommitted) {
        mScroller.resetScroll(newSheetSide, includingCommitted);
    }

    // Translates motion events into corresponding scroller method calls and other actions.
    public boolean onTouchDown(PointF point) {
        return mScroller.onTouchDown(point);
    }

    public boolean onScroll(PointF currentCoords, float distanceX, float distanceY) {
        return mScroller.onScroll(currentCoords, distanceX, distanceY);
    }

    public boolean onTouchUp(PointF point, float velocityX, float velocityY,
            boolean isDoubleTapSecondDown) {
        // While the gesture runs only the dynamic limits apply. The clamped range is enforced
        // here, before the scroller handles the touch-up with the final sheet size.
        clampScale();
        return mScroller.onTouchUp(point, velocityX, velocityY, isDoubleTapSecondDown);
    }

    public void onTouchCancel() {
        // Same as in onTouchUp: a cancelled gesture also settles into the clamped range.
        clampScale();
        mScroller.onTouchCancel();
    }

    public boolean onScaleBegin() {
        // Returns the callback's result unchanged.
        return mCallback.onScaleBegin(getScale());
    }

    public void onScale(float scaleFactor, PointF pivotPoint) {
        // Pinching uses the dynamic limits, not the clamped ones. For example, 3.5 * 1.5 = 5.25 is
        // kept with the default dynamic maximum and is pulled back to 4 only at touch-up or
        // cancel.
        float newScale = clamp(getScale() * scaleFactor, getMinDynamicScale(), getMaxDynamicScale());
        setScale(newScale, pivotPoint);
    }

    public void onScaleEnd() {
        mCallback.onScaleEnd(getScale());
    }

    /** Delegates PageView's method */
    public void setScrollDirection(PageView.ScrollDirection direction) {
        mScroller.setScrollDirection(direction);
    }

    /** Delegates PageView's method */
    public void setEPUBPageProgressionDirection(PageProgressionDirection direction) {
        mScroller.setEPUBPageProgressionDirection(direction);
    }

    /** Delegates PageView's method */
    public void setFlickSwitchingEnabled(boolean enabled) {
        mScroller.setFlickSwitchingEnabled(enabled);
    }

    /** Forwards SheetScrollAnimator's callbacks to this class's Callback */
    private final class ScrollerCallback implements SheetScrollAnimator.Callback {

        @Override
        public void onSheetSwitched(LogicalDirection sheetSide) {
            mCallback.onSheetSwitched(sheetSide);
        }

        @Override
        public void onSheetSwitchFailure(LogicalDirection sheetSide) {
            mCallback.onSheetSwitchFailure(sheetSide);
        }

        @Override
        public void onScrollChanged(boolean scrollChanged) {
            mCallback.onScrollChanged(scrollChanged);
        }

        @Override
        public void onScrollFinished(boolean success) {
            mCallback.onScrollFinished(success);
        }

        @Override
        public void invalidate() {
            mCallback.invalidate();
        }

        @Override
        public boolean neighborSheetExists(LogicalDirection side) {
            return mCallback.neighborSheetExists(side);
        }

        @Override
        public RectF computeNeighborPageBounds(LogicalDirection side) {

            // The callback returns bounds in unscaled sheet coordinates, and null when there is no
            // neighbor.
            RectF neighborSheetBounds = mCallback.computeNeighborPageBounds(side);

            // A null result is passed to the animator as null.
            if (null == neighborSheetBounds) { return null; }

            // Brings the bounds into the scroller's scaled coordinates, using the scale current at
            // the time of the call.
            GraphicsUtils.scale(neighborSheetBounds, SheetScaleScroller.this.getScale());
            return neighborSheetBounds;
        }

        @Override
        public void onScroll(PageView.ScrollState newState) {
            mCallback.onScroll(newState);
        }

        @Override
        public void notifyScrollDirection(PageView.ScrollDirection newDir, LogicalDirection physical) {
            mCallback.notifyScrollDirection(newDir, physical);
        }
    }
}
