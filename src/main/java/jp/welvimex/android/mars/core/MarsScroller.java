/*
 * Lays out the three spreads that ViewerCore holds (left, center and right) in surface pixels, and
 * turns drags, flings and timed scrolls into moves of their bounds. The scroll offset is never
 * stored: it is worked out from the center spread's position, so moving the center bounds is what
 * scrolls. scroll() moves the center spread by the negated delta, and in slide mode moves the
 * neighbours along the page axis too. When the content edge crosses the surface midpoint, scroll()
 * asks the core to shift and tells the listener. onSurfaceChanged only raises a flag, so
 * resetArrangement or updateArrangement must run afterwards to rebuild the bounds; both do nothing
 * while the core is BLANK or LOADING.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import jp.welvimex.android.mars.core.android.widget.OverScroller;
import jp.welvimex.android.mars.core.epub.PageSpread;
import jp.welvimex.android.mars.core.util.Size;

// Spread indices passed to ViewerCore: 0 = left, 1 = center, 2 = right.
class MarsScroller {

    private final ViewerCore mCore;
    private final MarsView.ContentViewStyle mViewStyle;
    /**
     * Runs in the same coordinates as getScrollOffsetX/Y. computeScroll feeds the change in its
     * position back into scroll(), so the scroller's position and the spread bounds stay in step.
     */
    private final OverScroller mScroller;
    /**
     * May stay null; every callback below checks for null first.
     */
    private ScrollerSpreadStateListener mScrollerSpreadStateListener;

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set by onSurfaceChanged and cleared only at the end of a resetArrangement run that was not
     * skipped. While it is set, updateArrangement does a full reset instead of a partial one.
     */
    private boolean mNeedsResetArrangement;
    private boolean mVerticalScroll = false;
    /**
     * When true and zoomed above 1, rearrangeLeftSpread and rearrangeRightSpread size the
     * neighbours at the current zoom and place them from the center spread's origin, instead of at
     * the default fit.
     */
    private boolean mKeepScale = false;
    private MarsView.PageTransitionAnimation mPageTransitionAnimation = MarsView.PageTransitionAnimation.SLIDE;
    private SpreadFitType mDefaultFitMode = SpreadFitType.CENTER;
    private boolean mFitPrepaginatedToSideEdge = false;
    /**
     * Stays null until setScreenOrientation is called. Until then every orientation comparison in
     * getSpreadFitType and shouldFitToSideEdge is false.
     */
    private ScreenOrientation mScreenOrientation;

    MarsScroller(Context context, ViewerCore core, MarsView.ContentViewStyle viewStyle) {
        mCore = core;
        mViewStyle = viewStyle;

        mScroller = new OverScroller(context, new AccelerateDecelerateInterpolator());
        // Starts with all three bounds empty. Width 0 makes getScrollOffsetX/Y return 0, and it
        // makes updateArrangement treat the neighbours as not yet placed.
        initArrangement();
    }

    void setScrollerSpreadStateListener(ScrollerSpreadStateListener listener) {
        mScrollerSpreadStateListener = listener;
    }

    void onSurfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        // No layout happens here. The caller has to call updateArrangement or resetArrangement
        // later, once the core can give spread sizes.
        mNeedsResetArrangement = true;
    }

    /**
     * @return {@code true}, If the scroller has more animation to do.
     */
    boolean computeScroll() {
        // Read before computeScrollOffset moves the scroller, so the difference taken below is
        // this frame's step.
        final int oldX = mScroller.getCurrX();
        final int oldY = mScroller.getCurrY();

        if (mScroller.computeScrollOffset()) {
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();
            // Passing old minus new makes scroll() move the center by new minus old, so the offset
            // follows the scroller. Example: oldX -100 and x -130 give dx 30, the center moves
            // -30, and the offset becomes -130.
            scroll(oldX - x, oldY - y);
            updateSpreadBounds();
            return true;
        }
        return false;
    }

    void scroll(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }

        // The neighbours are repositioned before the move, so that a neighbour coming into view
        // sits next to the current content and not where an earlier layout left it.
        if (shouldResetLeftArrangement(dx, dy)) {
            rearrangeLeftSpread();
        }
        if (shouldResetRightArrangement(dx, dy)) {
            rearrangeRightSpread();
        }

        if (isVerticalScroll()) {
            // In vertical mode the core's left and right map onto up and down by reading
            // direction. With LTR, a negative dy may shift left; with RTL, a positive dy does.
            if (((!mCore.isRtl() && dy < 0) || (mCore.isRtl() && dy > 0))
                    && needsCoreShiftToLeft(dx, dy)) {
                mCore.shiftToLeft();
                notifyShiftToLeft();
            } else if (((!mCore.isRtl() && dy > 0) || (mCore.isRtl() && dy < 0))
                    && needsCoreShiftToRight(dx, dy)) {
                mCore.shiftToRight();
                notifyShiftToRight();
            }
        } else {
            if (dx > 0 && needsCoreShiftToRight(dx, dy)) {
                mCore.shiftToRight();
                notifyShiftToRight();
            } else if (dx < 0 && needsCoreShiftToLeft(dx, dy)) {
                mCore.shiftToLeft();
                notifyShiftToLeft();
            }
        }
        // Runs after any shift, so it moves whatever spread the core holds at the center position
        // after that shift. The center moves on both axes.
        mCore.offsetSpreadBounds(ViewerCore.SPREAD_POSITION_CENTER, -dx, -dy);

        if (shouldSlideAnimation()) {
            // Neighbours move only along the page axis, so a sideways drag of zoomed content
            // leaves them where they were.
            if (isVerticalScroll()) {
                dx = 0;
            } else {
                dy = 0;
            }
            // A width of 0 means that neighbour has not been placed yet, so it is left alone.
            if (getLeftSpreadWidth() != 0) {
                mCore.offsetSpreadBounds(ViewerCore.SPREAD_POSITION_LEFT, -dx, -dy);
            }
            if (getRightSpreadWidth() != 0) {
                mCore.offsetSpreadBounds(ViewerCore.SPREAD_POSITION_RIGHT, -dx, -dy);
            }
        }
    }

    void startScroll(int x, int y, int duration) {
        final int oldX = getScrollOffsetX();
        final int oldY = getScrollOffsetY();
        // x and y are target scroll offsets in the getScrollOffsetX/Y range, not deltas. The
        // scroller is given the distance from the current offset.
        mScroller.startScroll(oldX, oldY, x - oldX, y - oldY, duration);
    }

    void fling(float velocityX, float velocityY) {
        // The fling is bounded to the content range: x from getMinContentScrollOffsetX up to 0,
        // and y likewise. Velocities are cut to int.
        mScroller.fling(
                getScrollOffsetX(),
                getScrollOffsetY(),
                (int) velocityX,
                (int) velocityY,
                getMinContentScrollOffsetX(),
                0,
                getMinContentScrollOffsetY(),
                0);
    }

    void setZoomScale(float scaleFactor) {
        final SpreadFitType fitMode = getCenterSpreadSpreadScrollType();
        // scaleFactor is absolute, measured against the default fit and not against the current
        // size; getZoomScale returns the same measure. With WIDTH or CENTER fit, the default width
        // is the surface width, so a factor of 2 on a 1080 surface gives 2160.
        final Size size = getCenterSpreadSizeByScaling(getCenterSpreadFittingScaleFactor() * scaleFactor);

        // The top-left corner is kept, so zooming grows the spread to the right and down from its
        // current position.
        final int left = getCenterSpreadX();
        final int top = getCenterSpreadY();
        final int right = (int) (left + getDefaultSpreadWidthBySpreadScrollType(fitMode, size) * scaleFactor);
        final int bottom = (int) (top + getDefaultSpreadHeightBySpreadScrollType(fitMode, size) * scaleFactor);

        mCore.setSpreadBounds(ViewerCore.SPREAD_POSITION_CENTER, left, top, right, bottom);

        // The neighbours are sized from getZoomScale, so they have to be placed again after the
        // center has changed size.
        resetLeftRightArrangement();
    }

    float getZoomScale() {
        // While the core is BLANK or LOADING the spread sizes cannot be used, so the zoom is
        // reported as 1.
        if (isPreparingPageSpread()) {
            return 1.0f;
        }
        final SpreadFitType fitMode = getCenterSpreadSpreadScrollType();
        final Size size = getCenterSpreadSizeByScaling(getCenterSpreadFittingScaleFactor());

        final float factorX = getCenterSpreadWidth() / (float) getDefaultSpreadWidthBySpreadScrollType(fitMode, size);
        final float factorY = getCenterSpreadHeight() / (float) getDefaultSpreadHeightBySpreadScrollType(fitMode, size);
        // Current size divided by default size, taking the larger of the two axes. Example: a
        // 2160x3840 center over a 1080x1920 default gives 2.0.
        return Math.max(factorX, factorY);
    }

    void updateSpreadBounds() {
        mCore.updateSpreadBounds();
        // After the core has updated its bounds, flush is called before the listener hears of it.
        mCore.flush();
        if (mScrollerSpreadStateListener != null) {
            mScrollerSpreadStateListener.onUpdateSpreadBounds();
        }
    }

    boolean isFinished() {
        return mScroller.isFinished();
    }

    void abortAnimation() {
        mScroller.abortAnimation();
    }

    int getSurfaceWidth() {
        return mSurfaceWidth;
    }

    int getSurfaceHeight() {
        return mSurfaceHeight;
    }

    // Arrangement (spread bounds and scroll offset)

    /**
     * Checks whether {@link #resetArrangement()} should be called.
     * @return {@code true} if need to call {@link #resetArrangement()}.
     */
    boolean needsResetArrangement() {
        return mNeedsResetArrangement;
    }

    /**
     * Resets the spread bounds.
     */
    void resetArrangement() {
        // Returns with the flag still set, so a later updateArrangement tries again.
        if (isPreparingPageSpread()) {
            return;
        }

        // The center goes first: the neighbours read the center's size, position and zoom.
        rearrangeCenterSpread();
        resetLeftRightArrangement();
        updateSpreadBounds();

        mNeedsResetArrangement = false;
    }

    void resetLeftRightArrangement() {
        rearrangeLeftSpread();
        rearrangeRightSpread();
    }

    void updateArrangement() {
        if (mNeedsResetArrangement) {
            resetArrangement();
            return;
        }

        boolean needsUpdateBounds = false;

        // A width of 0 is taken to mean the neighbour was never placed, for example right after
        // initArrangement or after a spread changed. Already placed neighbours are left unchanged.
        if (getLeftSpreadWidth() == 0) {
            rearrangeLeftSpread();
            needsUpdateBounds = true;
        }
        if (getRightSpreadWidth() == 0) {
            rearrangeRightSpread();
            needsUpdateBounds = true;
        }

        if (needsUpdateBounds) {
            updateSpreadBounds();
        }
    }

    // Geometric calculation

    int getContentWidth() {
        // Never smaller than the surface. A spread narrower than the surface is centered, and its
        // content area is counted as the whole surface.
        return Math.max(getCenterSpreadWidth(), mSurfaceWidth);
    }

    int getContentHeight() {
        return Math.max(getCenterSpreadHeight(), mSurfaceHeight);
    }

    PointF getFocusScrollOffset(float focusX, float focusY) {
        // The PointF from getLayoutOffset is reused: its own x and y feed the new values written
        // into it.
        PointF offset = getLayoutOffset();
        // Turns a focus point on the surface into the scroll offset that puts that point at the
        // content origin, after taking out the centering margin.
        offset.set(
                getScrollOffsetX() - (focusX - offset.x),
                getScrollOffsetY() - (focusY - offset.y));
        return offset;
    }

    PointF getLayoutOffset() {
        final float scale = getZoomScale();
        final SpreadFitType fitMode = getCenterSpreadSpreadScrollType();
        final Size size = getCenterSpreadSizeByScaling(1f);
        final int width = (int) (getDefaultSpreadWidthBySpreadScrollType(fitMode, size) * scale);
        final int height = (int) (getDefaultSpreadHeightBySpreadScrollType(fitMode, size) * scale);
        // A margin appears only when the zoomed default spread is smaller than the surface, and
        // then it is half the gap. Example: width 900 on a 1080 surface gives 90.
        final float offsetX = (width < getSurfaceWidth()) ? (getSurfaceWidth() - width) / 2.0f : 0.0f;
        final float offsetY = (height < getSurfaceHeight()) ? (getSurfaceHeight() - height) / 2.0f : 0.0f;
        return new PointF(offsetX, offsetY);
    }

    int getScrollOffsetX() {
        final int width = getCenterSpreadWidth();
        if (width == 0) {
            return 0;
        }
        // A spread narrower than the surface is centered, so the centering margin is taken off.
        // The result is 0 at rest, and negative once the content is moved left, down to
        // getMinContentScrollOffsetX.
        final int offsetX = (Math.max(width, mSurfaceWidth) - width) / 2;
        return getCenterSpreadX() - offsetX;
    }

    int getScrollOffsetY() {
        final int height = getCenterSpreadHeight();
        if (height == 0) {
            return 0;
        }
        final int offsetY = (Math.max(height, mSurfaceHeight) - height) / 2;
        return getCenterSpreadY() - offsetY;
    }

    /**
     * The offset along the page axis only. This is the value computeCurrentAnimation checks to see
     * whether a neighbour is showing.
     */
    int getScrollOffsetFromContentBoundary() {
        return isVerticalScroll()
                ? getScrollOffsetYFromContentBoundary()
                : getScrollOffsetXFromContentBoundary();
    }

    int getScrollOffsetXFromContentBoundary() {
        final int offset = getScrollOffsetX();
        // A positive result means the content is pulled past its leading edge by that much.
        if (offset > 0) {
            return offset;
        }
        final int min = getMinContentScrollOffsetX();
        if (offset < min) {
            // A negative result is the overshoot past the far edge. Example: surface 1080, content
            // 2160, minimum -1080; an offset of -1200 gives -120.
            return offset - min;
        }
        return 0;
    }

    int getScrollOffsetYFromContentBoundary() {
        final int offset = getScrollOffsetY();
        if (offset > 0) {
            return offset;
        }
        final int min = getMinContentScrollOffsetY();
        if (offset < min) {
            return offset - min;
        }
        return 0;
    }

    int getMinContentScrollOffsetX() {
        // Zero or negative, since getContentWidth is never less than the surface width. A value of
        // 0 means there is no room to scroll on this axis.
        return mSurfaceWidth - getContentWidth();
    }

    int getMinContentScrollOffsetY() {
        return mSurfaceHeight - getContentHeight();
    }

    boolean scrollable(float distanceX, float distanceY) {
        // Scrolling by drag belongs to slide mode; curl and fade are handled elsewhere.
        if (!shouldSlideAnimation()) {
            return false;
        }
        if (isVerticalScroll()) {
            final int offsetY = getScrollOffsetY();
            // For a positive distance, there must be content above the 0 offset or a spread the
            // core can shift to. For a negative distance, there must be room above the minimum or
            // a spread in the other direction.
            return (distanceY > 0 && (offsetY < 0 || canShiftToUp()))
                    || (distanceY < 0 && (offsetY > getMinContentScrollOffsetY() || canShiftToDown()));
        } else {
            final int offsetX = getScrollOffsetX();
            return (distanceX > 0 && (offsetX < 0 || canShiftToLeft()))
                    || (distanceX < 0 && (offsetX > getMinContentScrollOffsetX() || canShiftToRight()));
        }
    }

    boolean contentScrollable(float distanceX, float distanceY) {
        if (!shouldSlideAnimation()) {
            return false;
        }
        final int offsetX = getScrollOffsetX();
        final int minOffsetX = getMinContentScrollOffsetX();
        final int offsetY = getScrollOffsetY();
        final int minOffsetY = getMinContentScrollOffsetY();
        if (isVerticalScroll()) {
            // Content already pulled past either edge along the page axis is not in-content
            // scrolling, so this returns false.
            if (offsetY > 0 || offsetY < minOffsetY) {
                return false;
            }
        } else {
            if (offsetX > 0 || offsetX < minOffsetX) {
                return false;
            }
        }
        if (!isPageProgressionAxisScroll(distanceX, distanceY)) {
            // A gesture mostly across the page axis always counts as content scrolling, once the
            // in-range check above has passed.
            return true;
        }
        if (isVerticalScroll()) {
            // Along the axis, a positive distance needs the offset below 0, and a negative one
            // needs it above the minimum.
            return distanceY > 0 ? offsetY < 0 : offsetY > minOffsetY;
        } else {
            return distanceX > 0 ? offsetX < 0 : offsetX > minOffsetX;
        }
    }

    boolean isPageProgressionAxisScroll(float distanceX, float distanceY) {
        final float absX = Math.abs(distanceX);
        final float absY = Math.abs(distanceY);
        // Ties count as off-axis. For example, a diagonal drag with equal x and y is not a
        // page-axis scroll.
        return isVerticalScroll() ? absX < absY : absX > absY;
    }

    float adjustScrollDistanceX(float distanceX) {
        // Clamps only where no neighbour can be shifted to. The result is offset minus distance,
        // kept within [min, 0]. Example: offset -50 and distance -80 would give 30, so -50 is
        // returned and the offset lands on 0.
        if (distanceX < 0 && !canShiftToLeft()) {
            final int offsetX = getScrollOffsetX();
            if (offsetX - distanceX > 0) {
                return offsetX;
            }
        } else if (distanceX > 0 && !canShiftToRight()) {
            final int offsetX = getScrollOffsetX();
            final int offsetXMin = getMinContentScrollOffsetX();
            // Example: offset -1000, minimum -1080 and distance 200 would give -1200, so 80 is
            // returned and the offset stops at -1080.
            if (offsetX - distanceX < offsetXMin) {
                return offsetX - offsetXMin;
            }
        }
        return distanceX;
    }

    float adjustScrollDistanceY(float distanceY) {
        if (distanceY < 0 && !canShiftToUp()) {
            final int offsetY = getScrollOffsetY();
            if (offsetY - distanceY > 0) {
                return offsetY;
            }
        } else if (distanceY > 0 && !canShiftToDown()) {
            final int offsetY = getScrollOffsetY();
            final int offsetYMin = getMinContentScrollOffsetY();
            if (offsetY - distanceY < offsetYMin) {
                return offsetY - offsetYMin;
            }
        }
        return distanceY;
    }

    /**
     * Same clamp as adjustScrollDistanceX, except that neighbours are ignored, so the content
     * never scrolls past its own range.
     */
    float adjustContentScrollDistanceX(float distanceX) {
        final int offsetX = getScrollOffsetX();
        if (offsetX - distanceX > 0) {
            return offsetX;
        }
        final int offsetXMin = getMinContentScrollOffsetX();
        if (offsetX - distanceX < offsetXMin) {
            return offsetX - offsetXMin;
        }
        return distanceX;
    }

    float adjustContentScrollDistanceY(float distanceY) {
        final int offsetY = getScrollOffsetY();
        if (offsetY - distanceY > 0) {
            return offsetY;
        }
        final int offsetYMin = getMinContentScrollOffsetY();
        if (offsetY - distanceY < offsetYMin) {
            return offsetY - offsetYMin;
        }
        return distanceY;
    }

    float adjustSelectionX(float x) {
        return adjustSelectionX(x, x);
    }

    float adjustSelectionX(float x, float downX) {
        // Keeps a selection point inside the page content area. The inset is each margin times the
        // core scale times the zoom, plus one more scaled pixel. On a two-page spread it also
        // keeps the point off the gutter and off any side that has no page.
        final boolean isSinglePage = !mCore.isShowingTwoPageSpread(ViewerCore.SPREAD_POSITION_CENTER);
        final boolean isRtl = mCore.isRtl();
        final boolean hasFirstItem = mCore.getReadingFirstItem() >= 0;
        final boolean hasSecondItem = mCore.getReadingSecondItem() >= 0;
        // The right-hand page is the first item in RTL and the second in LTR. The facing page is
        // the other one, on the left.
        final boolean hasCenterItem = (isRtl && hasFirstItem) || (!isRtl && hasSecondItem);
        final boolean hasFacingPage = (isRtl && hasSecondItem) || (!isRtl && hasFirstItem);
        final int scrollOffsetX = getScrollOffsetX();
        final float scale = mCore.getScaleFactor() * getZoomScale();
        final float offsetXLeft = scrollOffsetX + (mViewStyle.getMarginLeft() * scale) + scale;
        // A missing left page does not clamp here; the gutter checks below move the point to the
        // right page instead.
        if (x < offsetXLeft && (isSinglePage || hasFacingPage)) {
            return offsetXLeft;
        }
        final float contentWidth = getContentWidth();
        final float offsetXRight = scrollOffsetX + contentWidth - (mViewStyle.getMarginRight() * scale) - scale;
        if (x > offsetXRight && (isSinglePage || hasCenterItem)) {
            return offsetXRight;
        }
        if (isSinglePage) {
            return x;
        }
        final float offsetCenter = scrollOffsetX + contentWidth / 2;
        final float offsetCenterLeft = scrollOffsetX + contentWidth / 2 - (mViewStyle.getMarginRight() * scale) - scale;
        final float offsetCenterRight = scrollOffsetX + contentWidth / 2 + (mViewStyle.getMarginLeft() * scale) + scale;
        // With no left page, anything left of the right page's inner edge moves onto that edge.
        if (!hasFacingPage && x < offsetCenterRight) {
            return offsetCenterRight;
        }
        if (!hasCenterItem && x > offsetCenterLeft) {
            return offsetCenterLeft;
        }
        if (x > offsetCenterLeft && x < offsetCenterRight) {
            // Inside the gutter, the point snaps to the page where the drag began. Example: offset
            // 0, content 2000, margins 20 and scale 1 give a gutter from 979 to 1021; x 1005 with
            // downX 900 returns 979.
            return downX < offsetCenter ? offsetCenterLeft : offsetCenterRight;
        }
        return x;
    }

    float adjustSelectionY(float y) {
        final int scrollOffsetY = getScrollOffsetY();
        final float scale = mCore.getScaleFactor() * getZoomScale();
        final float offsetYTop = scrollOffsetY + (mViewStyle.getMarginTop() * scale) + scale;
        if (y < offsetYTop) {
            return offsetYTop;
        }
        final float contentHeight = getContentHeight();
        final float offsetYBottom = scrollOffsetY + contentHeight - (mViewStyle.getMarginBottom() * scale) - scale;
        // The bottom check applies on both single and two-page spreads.
        return Math.min(y, offsetYBottom);
    }

    // Configuration

    boolean isVerticalScroll() {
        return mVerticalScroll;
    }

    void setVerticalScroll(boolean verticalScroll) {
        mVerticalScroll = verticalScroll;
    }

    void setKeepScale(boolean keepScale) {
        mKeepScale = keepScale;
    }

    void setPageTransitionAnimation(MarsView.PageTransitionAnimation animation) {
        mPageTransitionAnimation = animation;
    }

    MarsView.PageTransitionAnimation getPageTransitionAnimation() {
        return mPageTransitionAnimation;
    }

    MarsView.PageTransitionAnimation computeCurrentAnimation() {
        // Curl and fade are used only when the spread is shown exactly at its default fit and at
        // rest. Zoom, any overflow of the surface on either axis, an edge overshoot, a page being
        // prepared, or curl in vertical mode all fall back to SLIDE.
        if ((isVerticalScroll() && mPageTransitionAnimation == MarsView.PageTransitionAnimation.CURL)
                || isPreparingPageSpread()
                || getZoomScale() != 1.0f
                || getMinContentScrollOffsetX() < 0
                || getMinContentScrollOffsetY() < 0
                || getScrollOffsetFromContentBoundary() != 0) {
            return MarsView.PageTransitionAnimation.SLIDE;
        }
        return mPageTransitionAnimation;
    }

    boolean shouldCurlAnimation() {
        return computeCurrentAnimation() == MarsView.PageTransitionAnimation.CURL;
    }

    boolean shouldFadeAnimation() {
        return computeCurrentAnimation() == MarsView.PageTransitionAnimation.FADE;
    }

    boolean shouldSlideAnimation() {
        return computeCurrentAnimation() == MarsView.PageTransitionAnimation.SLIDE;
    }

    boolean canShiftToUp() {
        if (!isVerticalScroll()) {
            return false;
        }
        // Up and down go to the core's left and right according to reading direction. In LTR, up
        // is the core's left; in RTL, up is its right.
        if (mCore.isRtl()) {
            return mCore.canShiftToRight();
        } else {
            return mCore.canShiftToLeft();
        }
    }

    boolean canShiftToDown() {
        if (!isVerticalScroll()) {
            return false;
        }
        if (mCore.isRtl()) {
            return mCore.canShiftToLeft();
        } else {
            return mCore.canShiftToRight();
        }
    }

    boolean canShiftToLeft() {
        // In vertical mode there is no horizontal shifting, whatever the core allows.
        if (isVerticalScroll()) {
            return false;
        }
        return mCore.canShiftToLeft();
    }

    boolean canShiftToRight() {
        if (isVerticalScroll()) {
            return false;
        }
        return mCore.canShiftToRight();
    }

    void setScreenOrientation(ScreenOrientation screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    void setDefaultFitMode(SpreadFitType fitMode) {
        mDefaultFitMode = fitMode;
    }

    boolean isVerticalScrollableOnInitialZoom() {
        final SpreadFitType fitMode = getCenterSpreadSpreadScrollType();
        final Size size = getCenterSpreadSizeByScaling(1f);
        // Checks whether the default fit alone is taller than the surface, before any zoom.
        return getDefaultSpreadHeightBySpreadScrollType(fitMode, size) > mSurfaceHeight;
    }

    boolean isHorizontalScrollableOnInitialZoom() {
        final SpreadFitType fitMode = getCenterSpreadSpreadScrollType();
        final Size size = getCenterSpreadSizeByScaling(1f);
        return getDefaultSpreadWidthBySpreadScrollType(fitMode, size) > mSurfaceWidth;
    }

    void setFitPrepaginatedToSideEdge(boolean fitPrepaginatedToSideEdge) {
        mFitPrepaginatedToSideEdge = fitPrepaginatedToSideEdge;
    }

    List<MarsView.PageStatus> getCurrentPageStatuses() {
        List<MarsView.PageStatus> list = new ArrayList<>();
        // Gives at most two entries, one for each page spread the core reports. A page that is
        // off-screen or being prepared is left out.
        RectF area = getDrawingArea(mCore.getFirstPageSpread());
        if (area != null) {
            list.add(new MarsView.PageStatus(
                    mCore.getReadingFirstPage(),
                    mSurfaceWidth,
                    mSurfaceHeight,
                    area));
        }
        area = getDrawingArea(mCore.getSecondPageSpread());
        if (area != null) {
            list.add(new MarsView.PageStatus(
                    mCore.getReadingSecondPage(),
                    mSurfaceWidth,
                    mSurfaceHeight,
                    area));
        }
        return list;
    }

    private RectF getDrawingArea(PageSpread pageSpread) {
        if (isPreparingPageSpread()) {
            return null;
        }
        final Rect bounds = mCore.getSpreadBounds(ViewerCore.SPREAD_POSITION_CENTER);
        // The image size at the current zoom. In CENTER fit it can be smaller than the bounds, and
        // the difference is split as padding on both sides.
        Size size = getCenterSpreadSizeByScaling(getZoomScale() * getCenterSpreadFittingScaleFactor());
        float spaceX = 0;
        float spaceY = 0;
        float width = getCenterSpreadWidth();
        float height = getCenterSpreadHeight();
        if (getCenterSpreadSpreadScrollType() == SpreadFitType.CENTER) {
            // Example: bounds 1080 wide and an image 900 wide give 90 of padding on each side, so
            // a left page spans from left+90 to the bounds' center.
            spaceX = (size.width < width) ? (width - size.width) / 2 : 0;
            spaceY = (size.height < height) ? (height - size.height) / 2 : 0;
        }
        float left;
        float top;
        float right;
        float bottom;
        switch (pageSpread) {
            case PAGE_SPREAD_LEFT:
                left = bounds.left + spaceX;
                top = bounds.top + spaceY;
                // The two pages split the spread at the exact center of the bounds; the gutter is
                // not taken out.
                right = bounds.centerX();
                bottom = bounds.bottom - spaceY;
                break;
            case PAGE_SPREAD_RIGHT:
                left = bounds.centerX();
                top = bounds.top + spaceY;
                right = bounds.right - spaceX;
                bottom = bounds.bottom - spaceY;
                break;
            case PAGE_SPREAD_CENTER:
                left = bounds.left + spaceX;
                top = bounds.top + spaceY;
                right = bounds.right - spaceX;
                bottom = bounds.bottom - spaceY;
                break;
            case PAGE_SPREAD_ANY:
                return null;
            default:
                throw new IllegalArgumentException();
        }
        // Returns null if the area lies fully outside the surface. A partly visible page keeps its
        // full, unclipped rectangle.
        if (left < getSurfaceWidth() && top < getSurfaceHeight() && right > 0 && bottom > 0) {
            return new RectF(left, top, right, bottom);
        }
        return null;
    }

    // Internal methods

    private void rearrangeCenterSpread() {
        final SpreadFitType fitMode = getCenterSpreadSpreadScrollType();
        final Size size = getCenterSpreadSizeByScaling(1.0f);

        final int left, top, right, bottom;
        final int width = getDefaultSpreadWidthBySpreadScrollType(fitMode, size);
        final int height = getDefaultSpreadHeightBySpreadScrollType(fitMode, size);

        if (mCore.isRtl()) {
            // RTL content starts at the right edge. A spread wider than the surface gets a
            // negative left. Example: surface 1080 and width 1620 give left -540.
            left = mSurfaceWidth - width;
        } else {
            left = 0;
        }
        top = 0;
        right = left + width;
        bottom = top + height;

        mCore.setSpreadBounds(ViewerCore.SPREAD_POSITION_CENTER, left, top, right, bottom);

        if (mScrollerSpreadStateListener != null) {
            // The callback comes before resetArrangement places the neighbours and updates the
            // bounds.
            mScrollerSpreadStateListener.onCenterSpreadInitialized();
        }
    }

    private void rearrangeLeftSpread() {
        if (isPreparingPageSpread()) {
            return;
        }

        final float scaleFactor = getZoomScale();
        final SpreadFitType fitMode = getLeftSpreadSpreadScrollType();
        final Size size = getLeftSpreadSizeByScaling(getLeftSpreadFittingScaleFactor() * scaleFactor);

        int left, top;
        final int right, bottom;
        int width = getDefaultSpreadWidthBySpreadScrollType(fitMode, size);
        int height = getDefaultSpreadHeightBySpreadScrollType(fitMode, size);

        // width and height are int, so the zoomed sizes are cut to whole pixels.
        if (mKeepScale && scaleFactor > 1) {
            width *= scaleFactor;
            height *= scaleFactor;

            left = getCenterSpreadX();
            top = getCenterSpreadY();
        } else {
            if (isVerticalScroll()) {
                // With no keep-scale zoom, the vertical start is right-aligned and follows the
                // current vertical offset. The horizontal start is the current horizontal offset,
                // at top 0.
                left = mSurfaceWidth - width;
                top = getScrollOffsetY();
            } else {
                left = getScrollOffsetX();
                top = 0;
            }
        }

        if (isVerticalScroll()) {
            final int centerRight = mSurfaceWidth - width;
            // Makes sure the right edge is not left of the surface's right edge.
            left = Math.max(left, centerRight);

        } else {
            final int centerTop = mSurfaceHeight - height;
            // Makes sure the bottom edge is not above the surface's bottom edge. This only matters
            // when the neighbour is taller than the surface or starts above it.
            top = Math.max(top, centerTop);
        }

        if (isVerticalScroll()) {
            if (shouldSlideAnimation()) {
                if (mCore.isRtl()) {
                    // RTL places the left spread below the center; LTR places it above, one column
                    // gap away.
                    top = top + getCenterSpreadHeight() + mViewStyle.getColumnGap();
                } else {
                    top = top - height - mViewStyle.getColumnGap();
                }
            } else {
                if (mCore.isRtl()) {
                    // Without slide, the neighbour lies over the surface itself rather than beside
                    // it, so curl or fade can reveal it in place.
                    top = 0;
                } else {
                    top = mSurfaceHeight - height;
                }
            }
        } else {
            if (shouldSlideAnimation()) {
                // Ends one column gap before the start of the content.
                left = left - width - mViewStyle.getColumnGap();
            } else {
                left = mSurfaceWidth - width;
            }
        }

        right = left + width;
        bottom = top + height;

        mCore.setSpreadBounds(ViewerCore.SPREAD_POSITION_LEFT, left, top, right, bottom);
    }

    private void rearrangeRightSpread() {
        if (isPreparingPageSpread()) {
            return;
        }

        final float scaleFactor = getZoomScale();
        final SpreadFitType fitMode = getRightSpreadSpreadScrollType();
        final Size size = getRightSpreadSizeByScaling(getRightSpreadFittingScaleFactor() * scaleFactor);

        int left, top;
        final int right, bottom;
        int width = getDefaultSpreadWidthBySpreadScrollType(fitMode, size);
        int height = getDefaultSpreadHeightBySpreadScrollType(fitMode, size);

        if (mKeepScale && scaleFactor > 1) {
            width *= scaleFactor;
            height *= scaleFactor;

            left = getCenterSpreadX();
            top = getCenterSpreadY();
        } else {
            if (isVerticalScroll()) {
                left = 0;
                top = getScrollOffsetY();
            } else {
                left = getScrollOffsetX();
                top = 0;
            }
        }

        if (isVerticalScroll()) {
            final int centerRight = mSurfaceWidth - width;
            left = Math.max(left, centerRight);

        } else {
            final int centerTop = mSurfaceHeight - height;
            top = Math.max(top, centerTop);
        }

        if (isVerticalScroll()) {
            if (shouldSlideAnimation()) {
                if (!mCore.isRtl()) {
                    top = top + getCenterSpreadHeight() + mViewStyle.getColumnGap();
                } else {
                    top = top - mViewStyle.getColumnGap() - height;
                }
            } else {
                if (!mCore.isRtl()) {
                    top = 0;
                } else {
                    top = mSurfaceHeight - height;
                }
            }
        } else {
            if (shouldSlideAnimation()) {
                // Starts one gap past the center spread's far edge. This uses the center's own
                // width, not the content width, so a spread narrower than the surface is placed
                // from its centered origin.
                left = left + getCenterSpreadWidth() + mViewStyle.getColumnGap();
            } else {
                left = 0;
            }
        }

        right = left + width;
        bottom = top + height;

        mCore.setSpreadBounds(ViewerCore.SPREAD_POSITION_RIGHT, left, top, right, bottom);
    }

    private boolean needsCoreShiftToRight(int dx, int dy) {
        // Half the gap is used, so the switch happens midway between the facing edges of two
        // spreads.
        final int columnGap = mViewStyle.getColumnGap() / 2;
        if (isVerticalScroll()) {
            final int center = mSurfaceHeight / 2;
            final int offset = getScrollOffsetY();
            final int dragged = offset - dy;
            final int height = getContentHeight();
            if (mCore.isRtl()) {
                return offset - columnGap < center && dragged - columnGap >= center;
            } else {
                return offset + height + columnGap >= center && dragged + height + columnGap < center;
            }
        } else {
            final int center = mSurfaceWidth / 2;
            final int offset = getScrollOffsetX();
            final int width = getContentWidth();
            // Fires only on the step where the content's right edge plus half the gap crosses
            // below the surface center. Example: surface 1080, content 1080, half gap 20 and
            // offset -500 give 600; dx 100 gives 500, which is below 540, so the core shifts.
            return offset + width + columnGap >= center && offset - dx + width + columnGap < center;
        }
    }

    private boolean needsCoreShiftToLeft(int dx, int dy) {
        final int columnGap = mViewStyle.getColumnGap() / 2;
        if (isVerticalScroll()) {
            final int center = mSurfaceHeight / 2;
            final int offset = getScrollOffsetY();
            final int dragged = offset - dy;
            final int height = getContentHeight();
            if (mCore.isRtl()) {
                return offset + height + columnGap >= center && dragged + height + columnGap < center;
            } else {
                return offset - columnGap < center && dragged - columnGap >= center;
            }
        } else {
            final int center = mSurfaceWidth / 2;
            final int offset = getScrollOffsetX();
            // The mirror case: the content's left edge minus half the gap moves from before the
            // center to at or past it. Example: offset 500 and half gap 20 give 480; dx -100 gives
            // 580, so the core shifts.
            return offset - columnGap < center && offset - dx - columnGap >= center;
        }
    }

    private boolean shouldResetRightArrangement(int dx, int dy) {
        // Once the right spread is showing it is not moved again mid-drag; it moves along with the
        // center instead.
        if (isScrollingToRightSpread()) {
            return false;
        }
        if (isVerticalScroll()) {
            final int offset = getScrollOffsetY();
            final int nextOffset = offset - dy;
            if (mCore.isRtl()) {
                return nextOffset > 0;
            } else {
                final int nextBottom = nextOffset + getContentHeight();
                return nextBottom < mSurfaceHeight;
            }
        } else {
            final int offset = getScrollOffsetX();
            final int nextOffset = offset - dx;
            final int nextRight = nextOffset + getContentWidth();
            // Repositions the right spread just before the content's right edge would reveal empty
            // surface.
            return nextRight < mSurfaceWidth;
        }
    }

    private boolean shouldResetLeftArrangement(int dx, int dy) {
        if (isScrollingToLeftSpread()) {
            return false;
        }

        if (isVerticalScroll()) {
            final int offset = getScrollOffsetY();
            final int nextOffset = offset - dy;
            if (mCore.isRtl()) {
                final int nextBottom = nextOffset + getContentHeight();
                return nextBottom < mSurfaceHeight;
            } else {
                return nextOffset > 0;
            }
        } else {
            final int dest = getScrollOffsetX() - dx;
            // Repositions the left spread just before the drag would pull the content's left edge
            // past 0.
            return dest > 0;
        }
    }

    private boolean isScrollingToRightSpread() {
        final int offset = getScrollOffsetFromContentBoundary();
        if (isVerticalScroll()) {
            if (mCore.isRtl()) {
                // Vertical RTL puts the right spread above, so a positive overshoot means it is
                // showing.
                return offset > 0;
            } else {
                return offset < 0;
            }
        } else {
            return offset < 0;
        }
    }

    private boolean isScrollingToLeftSpread() {
        final int offset = getScrollOffsetFromContentBoundary();
        if (isVerticalScroll()) {
            if (mCore.isRtl()) {
                return offset < 0;
            } else {
                return offset > 0;
            }
        } else {
            return offset > 0;
        }
    }

    private int getDefaultSpreadWidthBySpreadScrollType(SpreadFitType sst, Size spreadSize) {
        if (sst == SpreadFitType.HEIGHT) {
            float factor = (float) mSurfaceHeight / spreadSize.height;
            // Fits the surface height; the width follows the spread's aspect ratio but is never
            // below the surface width. Example: a 1000x1500 spread on 1080x1920 gives 1280.
            return (int) Math.max(spreadSize.width * factor, mSurfaceWidth);

        } else if (sst == SpreadFitType.WIDTH) {
            return mSurfaceWidth;

        } else {
            // CENTER fills the surface; the spread image is centered inside, as getDrawingArea
            // computes.
            return mSurfaceWidth;
        }
    }

    private int getDefaultSpreadHeightBySpreadScrollType(SpreadFitType sst, Size spreadSize) {
        if (sst == SpreadFitType.HEIGHT) {
            return mSurfaceHeight;

        } else if (sst == SpreadFitType.WIDTH) {
            float factor = (float) mSurfaceWidth / spreadSize.width;
            // Example: a 1000x2500 spread on a 1080x1920 surface gives 2700, so vertical scrolling
            // is possible.
            return (int) Math.max(spreadSize.height * factor, mSurfaceHeight);

        } else {
            return mSurfaceHeight;
        }
    }

    private int getCenterSpreadWidth() {
        return mCore.getSpreadWidth(ViewerCore.SPREAD_POSITION_CENTER);
    }

    private int getCenterSpreadHeight() {
        return mCore.getSpreadHeight(ViewerCore.SPREAD_POSITION_CENTER);
    }

    private int getLeftSpreadWidth() {
        return mCore.getSpreadWidth(ViewerCore.SPREAD_POSITION_LEFT);
    }

    private int getLeftSpreadHeight() {
        return mCore.getSpreadHeight(ViewerCore.SPREAD_POSITION_LEFT);
    }

    private int getRightSpreadWidth() {
        return mCore.getSpreadWidth(ViewerCore.SPREAD_POSITION_RIGHT);
    }

    private int getRightSpreadHeight() {
        return mCore.getSpreadHeight(ViewerCore.SPREAD_POSITION_RIGHT);
    }

    private int getCenterSpreadX() {
        return mCore.getSpreadX(ViewerCore.SPREAD_POSITION_CENTER);
    }

    private int getCenterSpreadY() {
        return mCore.getSpreadY(ViewerCore.SPREAD_POSITION_CENTER);
    }

    private float getCenterSpreadFittingScaleFactor() {
        return mCore.getSpreadFittingScaleFactor(ViewerCore.SPREAD_POSITION_CENTER);
    }

    private float getLeftSpreadFittingScaleFactor() {
        return mCore.getSpreadFittingScaleFactor(ViewerCore.SPREAD_POSITION_LEFT);
    }

    private float getRightSpreadFittingScaleFactor() {
        return mCore.getSpreadFittingScaleFactor(ViewerCore.SPREAD_POSITION_RIGHT);
    }

    private Size getCenterSpreadSizeByScaling(float factor) {
        return mCore.getSpreadSizeByScaling(ViewerCore.SPREAD_POSITION_CENTER, factor, mSurfaceWidth, mSurfaceHeight);
    }

    private Size getLeftSpreadSizeByScaling(float factor) {
        return mCore.getSpreadSizeByScaling(ViewerCore.SPREAD_POSITION_LEFT, factor, mSurfaceWidth, mSurfaceHeight);
    }

    private Size getRightSpreadSizeByScaling(float factor) {
        return mCore.getSpreadSizeByScaling(ViewerCore.SPREAD_POSITION_RIGHT, factor, mSurfaceWidth, mSurfaceHeight);
    }

    private SpreadFitType getCenterSpreadSpreadScrollType() {
        return getSpreadFitType(ViewerCore.SPREAD_POSITION_CENTER, getCenterSpreadSizeByScaling(1.0f));
    }

    private SpreadFitType getLeftSpreadSpreadScrollType() {
        return getSpreadFitType(ViewerCore.SPREAD_POSITION_LEFT, getLeftSpreadSizeByScaling(1.0f));
    }

    private SpreadFitType getRightSpreadSpreadScrollType() {
        return getSpreadFitType(ViewerCore.SPREAD_POSITION_RIGHT, getRightSpreadSizeByScaling(1.0f));
    }

    private SpreadFitType getSpreadFitType(int spreadType, Size scaledSpreadSize) {
        final int orientation = mCore.getAcsOrientation(spreadType);
        final int scroll = mCore.getAcsScroll(spreadType);
        // Narrow means the spread is relatively taller than the surface, and flat means relatively
        // wider. With equal ratios both are false.
        final float sourceRatio = scaledSpreadSize.width / (float) scaledSpreadSize.height;
        final float viewRatio = mSurfaceWidth / (float) mSurfaceHeight;
        final boolean sourceNarrow = sourceRatio < viewRatio;
        final float sourceRatioInv = scaledSpreadSize.height / (float) scaledSpreadSize.width;
        final float viewRatioInv = mSurfaceHeight / (float) mSurfaceWidth;
        final boolean sourceFlat = sourceRatioInv < viewRatioInv;

        // The checks run in order and the first match wins. With no scroll setting, the default
        // fit is used, or WIDTH when a prepaginated slot should fill the side edges in landscape.
        if (scroll == SpreadMetrics.ACS_SCROLL_NONE) {
            return shouldFitToSideEdge(spreadType) ? SpreadFitType.WIDTH : mDefaultFitMode;

        } else if (mScreenOrientation == ScreenOrientation.PORTRAIT
                && orientation == SpreadMetrics.ACS_ORIENTATION_LANDSCAPE) {
            return mDefaultFitMode;

        } else if (mScreenOrientation == ScreenOrientation.LANDSCAPE
                && orientation == SpreadMetrics.ACS_ORIENTATION_PORTRAIT) {
            return shouldFitToSideEdge(spreadType) ? SpreadFitType.WIDTH : mDefaultFitMode;

        } else if (scroll == SpreadMetrics.ACS_SCROLL_HORIZONTAL) {
            if (sourceNarrow) {
                return shouldFitToSideEdge(spreadType) ? SpreadFitType.WIDTH : mDefaultFitMode;
            } else {
                return SpreadFitType.HEIGHT;
            }

        } else if (scroll == SpreadMetrics.ACS_SCROLL_VERTICAL) {
            return SpreadFitType.WIDTH;

        } else if (scroll == SpreadMetrics.ACS_SCROLL_BOTH) {
            // Example: on 1080x1920 (ratio 0.5625), a 1000x1500 spread is not narrow, and its
            // inverse 1.5 is below 1.778, so it is flat and fits HEIGHT. Equal ratios fall through
            // to CENTER.
            if (sourceNarrow) {
                return SpreadFitType.WIDTH;
            } else if (sourceFlat) {
                return SpreadFitType.HEIGHT;
            }
        }
        // Also the result for any scroll value not matched above.
        return SpreadFitType.CENTER;
    }

    private void initArrangement() {
        mCore.setSpreadBounds(ViewerCore.SPREAD_POSITION_LEFT, 0, 0, 0, 0);
        mCore.setSpreadBounds(ViewerCore.SPREAD_POSITION_CENTER, 0, 0, 0, 0);
        mCore.setSpreadBounds(ViewerCore.SPREAD_POSITION_RIGHT, 0, 0, 0, 0);
        updateSpreadBounds();
    }

    private boolean isPreparingPageSpread() {
        // BLANK and LOADING are the stages where the spread sizes cannot be relied on; layout code
        // returns early for both.
        return mCore.getCurrentStage() == ViewerProcessingStage.BLANK
                || mCore.getCurrentStage() == ViewerProcessingStage.LOADING;
    }

    private boolean shouldFitToSideEdge(int spreadType) {
        // All three must hold: the option is on, the screen is landscape, and the core reports a
        // prepaginated slot for that spread.
        return mFitPrepaginatedToSideEdge
                && mScreenOrientation == ScreenOrientation.LANDSCAPE
                && mCore.hasPrepaginatedSlot(spreadType);
    }

    private void notifyShiftToLeft() {
        // Called only after the core has shifted, so the listener sees the new spread order.
        if (mScrollerSpreadStateListener != null) {
            mScrollerSpreadStateListener.onShiftToLeft();
        }
    }

    private void notifyShiftToRight() {
        if (mScrollerSpreadStateListener != null) {
            mScrollerSpreadStateListener.onShiftToRight();
        }
    }

}
