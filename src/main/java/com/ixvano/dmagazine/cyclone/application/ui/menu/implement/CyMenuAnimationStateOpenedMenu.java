/*
 * Holds the side menu fully open and decides from each touch whether to start closing it. A
 * touch-down arms tracking, records its point, resets the drag history and asks the context
 * whether it landed inside the menu. Later events go to processOfTouchDowning() until an up event
 * disarms tracking, while updateFrame() slides the history on each frame of a held touch. On
 * release, the close event is sent for a touch that began inside the menu and stayed within 20 *
 * screen scale of its start, or for a fast rightward flick.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.Cy2DPositionHistory;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationStateContext;

public class CyMenuAnimationStateOpenedMenu implements CyMenuAnimationState {

    /**
     * Recent drag positions, reset to the touch-down point and filled only by drag events. The up
     * handler reads the entry at getHistorySize() - 1 as the earlier position for the flick test.
     */
    private final Cy2DPositionHistory mDragPositionHistory;
    private float mPositionXOfTouchDown, mPositionYOfTouchDown;
    /**
     * mIsTouchInside means the touch began inside the menu and has not yet moved past the tap
     * distance.
     */
    private boolean mIsTouchDown, mIsTouchInside;

    public CyMenuAnimationStateOpenedMenu(final int _dragPositionHistoryCount) {
        mDragPositionHistory = new Cy2DPositionHistory(_dragPositionHistoryCount);
    }

    @Override
    public int getStateIdentifier() {
        return 2;
    }

    @Override
    public void onRefreshScreen(final CyMenuAnimationStateContext _context) {
        // nop
    }

    @Override
    public void onResetTouch() {
        mIsTouchInside = false;
        mIsTouchDown = false;
    }

    @Override
    public void start(final CyMenuAnimationStateContext _context) {
        // Only the down flag is cleared on entry. mIsTouchInside is only read after
        // processOnTouchDown() has set it again, so a stale value is never used.
        mIsTouchDown = false;
    }

    @Override
    public void updateFrame(final CyMenuAnimationStateContext _context) {
        if(mIsTouchDown) {
            mDragPositionHistory.slide();
        }
    }

    @Override
    public void end(final CyMenuAnimationStateContext _context) {
        // nop
    }

    @Override
    public float getContentMenuRate() {
        return 0.0f;
    }

    @Override
    public float getMenuRate() {
        return 1.0f;
    }

    @Override
    public float getContentMenuFixY() {
        return 0.0f;
    }

    @Override
    public void touch(final CyMenuAnimationStateContext _context, final CyTouch _touch) {
        // While a touch is held, every event, including a second down, goes to
        // processOfTouchDowning(); only a down event with nothing held starts tracking.
        if(mIsTouchDown) {
            processOfTouchDowning(_context, _touch.getX(), _touch.getY(), _touch._type);
            return;
        }

        // 111: touch down
        if(CyTouch.CYTOUCH_DOWN == _touch._type) {
            processOnTouchDown(_context, _touch.getX(), _touch.getY());
        }
    }

    @Override
    public boolean isClosedContentMenu() {
        return true;
    }

    @Override
    public boolean isAbleToOpenMenu() {
        return false;
    }

    @Override
    public boolean isAbleToCloseMenu() {
        return true;
    }

    @Override
    public boolean isOpenedMenu() {
        return true;
    }

    @Override
    public boolean isClosedMenu() {
        return false;
    }

    @Override
    public boolean isOpenedContentMenu() {
        return false;
    }

    @Override
    public boolean isAbleToOpenContentMenu() {
        return false;
    }

    @Override
    public boolean isAbleToCloseContentMenu() {
        return false;
    }

    private void processOnTouchDown(final CyMenuAnimationStateContext _context, final float _nowTouchPositionX, final float _nowTouchPositionY) {
        mIsTouchDown = true;
        mPositionXOfTouchDown = _nowTouchPositionX;
        mPositionYOfTouchDown = _nowTouchPositionY;

        mDragPositionHistory.reset(_nowTouchPositionX, _nowTouchPositionY);
        mIsTouchInside = _context.isTouchInsideOfMenu(_nowTouchPositionX, _nowTouchPositionY);
    }

    private void processOfTouchDowning(final CyMenuAnimationStateContext _context, final float _nowTouchPositionX, final float _nowTouchPositionY, final int _touchType) {
        // Moving more than 20 * screen scale (for example, 40 pixels at scale 2) from the
        // touch-down point makes the touch a drag, so releasing it no longer counts as a tap
        // inside.
        if(mIsTouchInside) {
            final float oDiffX = _nowTouchPositionX - mPositionXOfTouchDown;
            final float oDiffY = _nowTouchPositionY - mPositionYOfTouchDown;
            final double oDistance = Math.sqrt(oDiffX * oDiffX + oDiffY * oDiffY);
            if(oDistance > (20 * _context.getScreenScale())) {
                mIsTouchInside = false;
            }
        }

        switch(_touchType) {
        // 112: touch move
        case CyTouch.CYTOUCH_DRAG:
            mDragPositionHistory.setValue(_nowTouchPositionX, _nowTouchPositionY);
            break;
        // 113: touch up
        case CyTouch.CYTOUCH_UP:
            // A tap inside the menu closes it outright; any other release closes it only if it
            // ends a flick.
            boolean processSpeedDrop = mIsTouchInside;
            if(!mIsTouchInside) {
                final Cy2DPositionHistory oDragPositionHistory = mDragPositionHistory;
                final int oIndex = oDragPositionHistory.getHistorySize() - 1;

                final float diffXNow = _nowTouchPositionX - oDragPositionHistory.getX(oIndex);
                // The flick must move right by at least 50 * screen scale and farther horizontally
                // than vertically. For example, at scale 2 a step from x 200 to 320 with y
                // changing by 40 gives 120 >= 100 and 120 > 40; a leftward step never qualifies.
                if(diffXNow >= (50.0f * _context.getScreenScale())) {
                    final float diffYNow = _nowTouchPositionY - oDragPositionHistory.getY(oIndex);

                    if(diffXNow > ((diffYNow < 0 ? -1 : 1) * diffYNow)) {
                        processSpeedDrop = true;
                    }
                }
            }

            if(processSpeedDrop) {
                _context.sendEventOfStartingToCloseMenu();
            }

            // Both flags are cleared on every release, so the next gesture must begin with a fresh
            // down event.
            mIsTouchInside = false;
            mIsTouchDown = false;
            break;
        }
    }
}
