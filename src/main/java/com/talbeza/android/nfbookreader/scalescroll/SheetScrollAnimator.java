package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.util.epub.PageProgressionDirection;

/**
 * A helper class of SheetScaleScroller. An instance of this class wraps a SheetScroller object
 * and keeps the drawn scroll position, which is not updated during a touch motion when the
 * scroll animation is disabled.
 */
final class SheetScrollAnimator {
    /**
     * The methods correspond to SheetScaleScroller's Callback, except onScrollChanged, which also
     * reports whether the drawn position moved.
     */
    public interface Callback {
        void onScrollChanged(boolean scrollChanged);
        void onSheetSwitched(LogicalDirection newSheetSide);
        void onSheetSwitchFailure(LogicalDirection sheetSide);
        void onScrollFinished(boolean success);
        void invalidate();
        boolean neighborSheetExists(LogicalDirection side);
        RectF computeNeighborPageBounds(LogicalDirection side);
        void onScroll(PageView.ScrollState newState);
        void notifyScrollDirection(PageView.ScrollDirection newDir, LogicalDirection physical);
    }

    /**
     * Holds the target scroll position. This class holds the drawn one, mDrawScrollX/Y.
     */
    private final SheetScroller mScroller;
    private final Callback mCallback;
    /** The duration which is used as the default duration in startScroll() method. */
    private int mAutoScrollDuration;
    /** True iff scroll animations are enabled */
    private boolean mScrollAnimationEnabled = true;
    /** A flag indicating a touch motion is ongoing */
    private boolean mTouchMotionIsOngoing = false;
    /** The current X-coordinate to be drawn; it may differ from the value set via setScrollX()
     * in some situations */
    private float mDrawScrollX;
    /** The current Y-coordinate to be drawn; it may differ from the value set via setScrollY()
     * in some situations */
    private float mDrawScrollY;

    public SheetScrollAnimator(Context context, Callback callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        mCallback = callback;
        mScroller = new SheetScroller(context, new ScrollerCallback());
        // Starts from the SheetScroller's own default duration.
        mAutoScrollDuration = mScroller.getAutoScrollDuration();
    }

    /**
     * @return the size of the embedded view.
     */
    public Size2D getViewSize() {
        return mScroller.getViewSize();
    }

    /**
     * Sets the size of the embedded view.
     *
     * @param newSize the new view size in pixels.
     */
    public void setViewSize(Size2D newSize) {
        mScroller.setViewSize(newSize);
    }

    public SizeF getSheetSize() {
        return mScroller.getSheetSize();
    }

    /**
     * @param newSize size of the sheet in sheet coordinates.
     */
    public void setSheetSize(SizeF newSize) {
        mScroller.setSheetSize(newSize);
    }

    /** @return true if the surface view is scrollable, false if it cannot be scrolled. */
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
    public float getIntersheetSpace() {
        return mScroller.getIntersheetSpace();
    }

    /** Sets the size of horizontal space between a page and its neighbor to the left AND right */
    public void setIntersheetSpace(float pixels) {
        mScroller.setIntersheetSpace(pixels);
    }

    public int getAutoScrollDuration() {
        return mAutoScrollDuration;
    }

    public void setAutoScrollDuration(int milliseconds) {
        mAutoScrollDuration = milliseconds;
        updateAutoScrollDuration();
    }

    private void updateAutoScrollDuration() {
        // With animations off the SheetScroller gets 0, and the stored duration stays unchanged.
        int effectiveDuration = isScrollAnimationEnabled() ? getAutoScrollDuration() : 0;
        mScroller.setAutoScrollDuration(effectiveDuration);
    }

    public boolean isScrollAnimationEnabled() {
        return mScrollAnimationEnabled;
    }

    public void setScrollAnimationEnabled(boolean enabled) {
        mScrollAnimationEnabled = enabled;
        // Inertial scrolling follows the same flag as the auto-scroll duration.
        mScroller.setInertialScrollEnabled(enabled);
        updateAutoScrollDuration();
    }

    public float getSheetSwitchThresholdRatio() {
        return mScroller.getSheetSwitchThresholdRatio();
    }

    public void setSheetSwitchThresholdRatio(float sheetSwitchThresholdRatio) {
        mScroller.setSheetSwitchThresholdRatio(sheetSwitchThresholdRatio);
    }

    public boolean getSheetSwitchByFlingEnabled() {
        return mScroller.getSheetSwitchByFlingEnabled();
    }

    public void setSheetSwitchByFlingEnabled(boolean enabled) {
        mScroller.setSheetSwitchByFlingEnabled(enabled);
    }

    /**
     * Just delegate to {@link SheetScroller#setDynamicFlickDirectionLock(boolean)}.
     */
    public void setDynamicFlickDirectionLock(boolean isOn) {
        mScroller.setDynamicFlickDirectionLock(isOn);
    }

    public boolean isAutoScrolling() {
        return mScroller.isAutoScrolling();
    }

    /** Called to automatically continue scrolling if it is in progress. */
    public void computeScroll() {
        mScroller.computeScroll();
    }

    /** Interrupts the auto scroll in progress (if any). */
    public void stopScroll() {
        mScroller.stopScroll();
    }

    // implementation of View.computeHorizontalScrollXxx() methods
    public int computeHorizontalScrollRange() {
        // Rounded to whole pixels. For example, a width of 899.5 reports 900.
        return Math.round(getSheetSize().getWidth());
    }
    public int computeHorizontalScrollOffset() {
        // Uses the drawn position, so the reported offset may lag the target while it is frozen.
        return Math.round(getScrollX());
    }
    public int computeHorizontalScrollExtent() {
        return Math.round(getViewSize().getWidth());
    }

    // implementation of View.computeVerticalScrollXxx() methods
    public int computeVerticalScrollRange() {
        return Math.round(getSheetSize().getHeight());
    }
    public int computeVerticalScrollOffset() {
        return Math.round(getScrollY());
    }
    public int computeVerticalScrollExtent() {
        return Math.round(getViewSize().getHeight());
    }

    /** @return the X coordinate of the current drawn scroll position */
    public float getScrollX() {
        // May lag the SheetScroller's position while a touch motion runs with animations disabled.
        return mDrawScrollX;
    }

    /**
     * Sets the X coordinate of the scroll position to scroll to.
     */
    public void setScrollX(float x) {
        // Only the target moves here. mDrawScrollX follows later, when updateScroll is allowed to
        // run.
        mScroller.setScrollX(x);
    }

    /** @return the Y coordinate of the current drawn scroll position */
    public float getScrollY() {
        return mDrawScrollY;
    }

    /**
     * Sets the Y coordinate of the scroll position to scroll to.
     */
    public void setScrollY(float y) {
        mScroller.setScrollY(y);
    }

    /**
     * Returns true only when the drawn position actually changed. While frozen it returns false
     * and changes nothing.
     */
    private boolean updateScroll() {
        if (!shouldUpdateDrawScroll()) {
            return false;
        }

        boolean result = false;
        float prevX = mDrawScrollX;
        float prevY = mDrawScrollY;
        mDrawScrollX = mScroller.getScrollX();
        mDrawScrollY = mScroller.getScrollY();
        if (prevX != mDrawScrollX || prevY != mDrawScrollY) {
            result = true;
        }
        return result;
    }

    /**
     * @return must invoke updateScroll()?
     */
    private boolean shouldUpdateDrawScroll() {
        // The drawn position freezes only when animations are off and a touch motion is ongoing.
        return isScrollAnimationEnabled() || !mTouchMotionIsOngoing;
    }

    /**
     * @return the current page bounds in view coordinates
     */
    public RectF computeCurrentSheetBounds() {
        // The sheet sits at the origin in sheet coordinates and is shifted by the drawn scroll.
        RectF sheetBounds = getSheetSize().toRectF();
        sheetBounds.offset(-getScrollX(), -getScrollY());
        return sheetBounds;
    }

    /**
     * Computes the current bounds of the previous sheet of the given size.
     * @param unscaledPageSize size of the previous sheet in pixels
     * @param isScaled whether the bounds also follow the vertical scroll position
     * @return the previous sheet bounds
     */
    public RectF computePreviousSheetBounds(SizeF unscaledPageSize, boolean isScaled) {

        RectF       unscaledPrecedingSheetBounds = unscaledPageSize.toRectF();
        // Placed to the left of the current sheet by its own width plus the space. For example,
        // width 600 and space 20 give left -620 and right -20.
        unscaledPrecedingSheetBounds.offset(-unscaledPageSize.getWidth() - getIntersheetSpace(), 0);

        if (isScaled) {
          unscaledPrecedingSheetBounds.offset(-getScrollX(), -getScrollY());
        } else {
          // Without isScaled the bounds follow only horizontal scroll, so the top stays at view y
          // 0.
          unscaledPrecedingSheetBounds.offset(-getScrollX(), 0);
        }

        return unscaledPrecedingSheetBounds;
    }

    /**
     * Computes the current bounds of the next sheet of the given size.
     * @param unscaledPageSize size of the next sheet in pixels
     * @param isScaled whether the bounds also follow the vertical scroll position
     * @return the next sheet bounds
     */
    public RectF computeNextSheetBounds(SizeF unscaledPageSize, boolean isScaled) {

        RectF       unscaledGenericSheetBounds = unscaledPageSize.toRectF();
        // Starts past the current sheet's width plus the space. For example, a current width of
        // 900 and space 20 give left 920.
        unscaledGenericSheetBounds.offset(getSheetSize().getWidth() + getIntersheetSpace(), 0);

        if (isScaled) {
          unscaledGenericSheetBounds.offset(-getScrollX(), -getScrollY());
        } else {
          unscaledGenericSheetBounds.offset(-getScrollX(), 0);
        }

        return unscaledGenericSheetBounds;
    }

    /**
     * Computes the current bounds of the inter-sheet space preceding the current sheet bounds.
     *
     * @return the backward inter-sheet bounds
     */
    public RectF computeBackwardIntersheetSpaceBounds() {
        // A negative left edge, so the rectangle spans [-space, 0] just before the sheet's left
        // edge, 65536 pixels up and down.
        float      intersheetSpaceWidth  = -getIntersheetSpace();
        // The height is just an ad-hoc approximation.
        RectF unscaledIntersheetSpaceBounds = new RectF(intersheetSpaceWidth, -65536, 0, 65536);
        unscaledIntersheetSpaceBounds.offset(-getScrollX(), -getScrollY());
        return unscaledIntersheetSpaceBounds;
    }

    /**
     * Computes the current bounds of the inter-sheet space following the current sheet bounds.
     *
     * @return the forward inter-sheet bounds
     */
    public RectF computeForwardIntersheetSpaceBounds() {
        float      intersheetSpaceWidth  = getIntersheetSpace();
        // The height is just an ad-hoc approximation.
        RectF unscaledIntersheetSpaceBounds = new RectF(0, -65536, intersheetSpaceWidth, 65536);
        float        unscaledSheetWidth = getSheetSize().getWidth();
        // Moved to the right edge of the current sheet, so it spans [width, width + space].
        unscaledIntersheetSpaceBounds.offset(unscaledSheetWidth, 0);
        unscaledIntersheetSpaceBounds.offset(-getScrollX(), -getScrollY());
        return unscaledIntersheetSpaceBounds;
    }

    /**
     * Translates view coordinates to the corresponding sheet coordinates.
     * @param pointInOut a touch point coordinate to be translated
     * @return true if the point is on a sheet, false otherwise
     */
    public boolean toSheetCoordinates(PointF pointInOut) {

        // The offset is applied before the check, so the caller's point is changed even when false
        // is returned.
        pointInOut.offset(getScrollX(), getScrollY());

        SizeF     adjustedSheetSize = getSheetSize();
        // The edges count as on the sheet, and NaN coordinates fail the check.
        if (!(0 <= pointInOut.x)) {
            return false;
        } else if (!(pointInOut.x <= adjustedSheetSize.getWidth())) {
            return false;
        }
        if (!(0 <= pointInOut.y)) {
            return false;
        } else if (!(pointInOut.y <= adjustedSheetSize.getHeight())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Translates sheet coordinates to the corresponding view coordinates.
     * @param pointInOut a sheet point coordinate to be translated
     * @return true if the point is on a sheet, false otherwise
     */
    public boolean fromSheetCoordinates(PointF pointInOut) {

        // Here the check comes first, on sheet coordinates, and the point is translated whatever
        // the result.
        SizeF     adjustedSheetSize = getSheetSize();
        boolean isOnSheet              = true;
        if (!(0 <= pointInOut.x)) {
            isOnSheet = false;
        } else if (!(pointInOut.x <= adjustedSheetSize.getWidth())) {
            isOnSheet = false;
        } else if (!(0 <= pointInOut.y)) {
            isOnSheet = false;
        } else if (!(pointInOut.y <= adjustedSheetSize.getHeight())) {
            isOnSheet = false;
        }

        pointInOut.offset(-getScrollX(), -getScrollY());

        return isOnSheet;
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
     * Clamps the current scroll position (i.e. scrollX and scrollY) to the available pixels region.
     */
    public void clampScrollXY() {
        mScroller.clampScrollXY();
    }

    public boolean springBackToSheet() {
        return mScroller.springBackToSheet();
    }

    /**
     * Resets the scroll. Works as an adapter of {@link SheetScroller#resetScroll(LogicalDirection, boolean)}
     * @param newSheetSide which side of the main sheet the new sheet is placed.
     * @param includingCommitted whether the committed scroll is reset as well.
     */
    public void resetScroll(LogicalDirection newSheetSide, boolean includingCommitted) {
        mScroller.resetScroll(newSheetSide, includingCommitted);
    }

    // Translates motion events into corresponding SheetScroller method calls and other actions.
    public boolean onTouchDown(PointF point) {
        // Set before delegating. From here on the drawn position freezes if animations are off.
        mTouchMotionIsOngoing = true;
        return mScroller.onTouchDown(point);
    }

    public boolean onScroll(PointF currentCoords, float distanceX, float distanceY) {
        return mScroller.onScroll(currentCoords, distanceX, distanceY);
    }

    public boolean onTouchUp(PointF point, float velocityX, float velocityY,
            boolean isDoubleTapSecondDown) {
        // Unfreezes and catches up the drawn position before the SheetScroller handles touch-up.
        // onScrollChanged(true) fires only if it moved.
        onTouchMotionEnded();
        return mScroller.onTouchUp(point, velocityX, velocityY, isDoubleTapSecondDown);
    }

    public void onTouchCancel() {
        // Same catch-up as in onTouchUp, for a cancelled gesture.
        onTouchMotionEnded();
        mScroller.onTouchCancel();
    }

    private void onTouchMotionEnded() {
        mTouchMotionIsOngoing = false;
        if (updateScroll()) {
            mCallback.onScrollChanged(true);
        }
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

    /** Forwards SheetScroller's callbacks to this class's Callback */
    private final class ScrollerCallback implements SheetScroller.Callback {
        @Override
        public void onSheetSwitched(LogicalDirection sheetSide) {
            mCallback.onSheetSwitched(sheetSide);
        }

        @Override
        public void onSheetSwitchFailure(LogicalDirection sheetSide) {
            mCallback.onSheetSwitchFailure(sheetSide);
        }

        @Override
        public void onScrollChanged() {
            // Reports false while the drawn position is frozen or unchanged, but the event is
            // still forwarded.
            boolean changed = updateScroll();
            mCallback.onScrollChanged(changed);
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
            return mCallback.computeNeighborPageBounds(side);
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
