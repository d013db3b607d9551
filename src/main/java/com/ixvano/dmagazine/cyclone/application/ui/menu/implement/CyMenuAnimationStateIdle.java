/*
 * Waits with both menus closed and watches for an edge swipe that starts opening the menu. A
 * touch-down within 22 * screen scale of the right end of the device safe width arms a gesture. A
 * later event that has moved at least three times that distance away from the edge sends the
 * starting-to-open event, provided it comes within the time limit and outside the drum's
 * out-of-range band. The band bounds are read from the context on start() and on screen refresh,
 * and both of these also disarm any gesture in progress.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationStateContext;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;

public class CyMenuAnimationStateIdle implements CyMenuAnimationState {

    /**
     * Longest allowed time in nanoseconds after the arming touch-down, compared against
     * System.nanoTime() differences; a gesture that lasts exactly this long still counts.
     */
    private final long mValidNanoSecondDurationOfTouchDown;
    private long mNanoSecondOfStartTouchDown;
    private boolean mIsTouchDown;
    /**
     * Vertical band [top, bottom], with both ends inclusive, taken from the context's drum range;
     * a touch inside it disarms the gesture.
     */
    private float mOutOfRangeTop;
    private float mOutOfRangeBottom;

    public CyMenuAnimationStateIdle(final long _firePrepareMenuNanoSecondDurationOfTouchDown) {
        mValidNanoSecondDurationOfTouchDown = _firePrepareMenuNanoSecondDurationOfTouchDown;
    }

    @Override
    public void start(final CyMenuAnimationStateContext _context) {
        updateOutOfRange(_context);
        mIsTouchDown = false;
    }

    @Override
    public void touch(final CyMenuAnimationStateContext _context, final CyTouch _touch) {
        final float oTouchHorizontalPosition = _touch.getX();
        final float oTouchVerticalPosition = _touch.getY();
        final int type = _touch._type;
        // Distance from the touch to the right end of the device safe width. For example, width
        // 1080 and x 1050 give 30, which arms the gesture at screen scale 2 (limit 44), while x
        // 948 gives 132 = 44 * 3, far enough to fire.
        final float safeWidth = _context.getDeviceSafeWidth() - oTouchHorizontalPosition;
        final float maxFireWidth = (22.0f * _context.getScreenScale());

        // 111: touch down
        if(type == CyTouch.CYTOUCH_DOWN) {
            if(safeWidth <= maxFireWidth) {
                mIsTouchDown = true;
                mNanoSecondOfStartTouchDown = System.nanoTime();
            } else {
                mIsTouchDown = false;
            }
        }

        // This block also runs for the arming down event, so a touch-down inside the out-of-range
        // band is disarmed at once. The third branch excludes down events, so the open event can
        // only come from a later event.
        if(mIsTouchDown) {
            final long nowNanoSecond = System.nanoTime();
            if(mValidNanoSecondDurationOfTouchDown < (nowNanoSecond - mNanoSecondOfStartTouchDown)) {
                mIsTouchDown = false;
            } else if((oTouchVerticalPosition >= mOutOfRangeTop) && (oTouchVerticalPosition <= mOutOfRangeBottom)) {
                mIsTouchDown = false;
            } else if((type != CyTouch.CYTOUCH_DOWN) && (safeWidth >= (maxFireWidth * 3.0f))) {
                _context.sendEventOfStartingToOpenMenu();
                // Disarmed after firing, so one gesture sends the open event only once.
                mIsTouchDown = false;
            } else if(type == CyTouch.CYTOUCH_UP) {
                // 113: touch up
                mIsTouchDown = false;
            }
        }
    }

    @Override
    public int getStateIdentifier() {
        return 0;
    }

    @Override
    public void end(CyMenuAnimationStateContext _context) {
        //nop
    }

    @Override
    public void onRefreshScreen(final CyMenuAnimationStateContext _context) {
        updateOutOfRange(_context);
        mIsTouchDown = false;
    }

    @Override
    public void onResetTouch() {
        mIsTouchDown = false;
    }

    @Override
    public void updateFrame(final CyMenuAnimationStateContext _context) {
        //no need
    }

    @Override
    public float getContentMenuRate() {
        return 0.0f;
    }

    @Override
    public float getMenuRate() {
        return 0.0f;
    }

    @Override
    public float getContentMenuFixY() {
        return 0.0f;
    }

    @Override
    public boolean isClosedContentMenu() {
        return true;
    }

    @Override
    public boolean isAbleToOpenMenu() {
        return true;
    }

    @Override
    public boolean isAbleToCloseMenu() {
        return false;
    }

    @Override
    public boolean isOpenedMenu() {
        return false;
    }

    @Override
    public boolean isClosedMenu() {
        return true;
    }

    @Override
    public boolean isOpenedContentMenu() {
        return false;
    }

    @Override
    public boolean isAbleToOpenContentMenu() {
        return true;
    }

    @Override
    public boolean isAbleToCloseContentMenu() {
        return false;
    }

    private void updateOutOfRange(final CyMenuAnimationStateContext _context) {
        final CyFixedValuePair<Float, Float> oOutOfRange = _context.getOutOfRangeOnDrum();
        mOutOfRangeTop = oOutOfRange.getFirstValue();
        mOutOfRangeBottom = oOutOfRange.getSecondValue();
    }
}
