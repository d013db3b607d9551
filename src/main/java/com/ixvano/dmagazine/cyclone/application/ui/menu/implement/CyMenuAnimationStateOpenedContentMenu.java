/*
 * Holds the content menu fully open and turns touches into close requests. A tap that starts
 * outside the item menu and stays within 20 * screen scale of its start closes it. A drag that
 * starts at the top of the item menu pulls the menu down by an offset exposed through
 * getContentMenuFixY(); on release it closes after a fast downward flick or a pull past the
 * context's drag-enable height. touch() arms on a down event and sends every later event to
 * processOfTouchDowning(), while updateFrame() slides the drag history and lets an unheld offset
 * decay back to zero.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.Cy2DPositionHistory;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationStateContext;

public class CyMenuAnimationStateOpenedContentMenu implements CyMenuAnimationState {

    private final Cy2DPositionHistory mDragPositionHistory;
    /**
     * Downward pull in pixels, measured from the touch-down y and never left negative. It holds
     * while the top drag is held and shrinks after the drag is let go.
     */
    private float mFixPositionFromTouchTop;
    private float mPositionXOfTouchDown, mPositionYOfTouchDown;
    private boolean mIsTouchDown, mIsTouchOutOfMenu, mIsTouchTopOfMenu;

    public CyMenuAnimationStateOpenedContentMenu(final int _dragPositionHistoryCount) {
        mDragPositionHistory = new Cy2DPositionHistory(_dragPositionHistoryCount);
        // Initialises the three touch flags, so a touch() that arrives before start() finds no
        // gesture in progress.
        onResetTouch();
        mFixPositionFromTouchTop = 0.0F;
    }

    @Override
    public int getStateIdentifier() {
        return 5;
    }

    @Override
    public void start(final CyMenuAnimationStateContext _context) {
        mIsTouchDown = false;
        mFixPositionFromTouchTop = 0.0F;
    }

    @Override
    public void end(final CyMenuAnimationStateContext _context) {
        // nop
    }

    @Override
    public void updateFrame(final CyMenuAnimationStateContext _context) {
        if (mIsTouchDown)
            mDragPositionHistory.slide();
        // Once the top drag is no longer held, the offset shrinks by 30% per frame and snaps to 0
        // at 1 pixel or less. For example, 100 becomes 70, 49, 34.3 and reaches 0 on the 13th
        // frame.
        if (mFixPositionFromTouchTop > 0.0F) {
            if (!mIsTouchTopOfMenu) {
                mFixPositionFromTouchTop *= 0.7F;
                if (mFixPositionFromTouchTop <= 1.0F)
                    mFixPositionFromTouchTop = 0;
            }
        }
    }

    @Override
    public void onRefreshScreen(final CyMenuAnimationStateContext _context) {
        mFixPositionFromTouchTop = 0.0F;
    }

    @Override
    public void onResetTouch() {
        mIsTouchDown = false;
        mIsTouchOutOfMenu = false;
        mIsTouchTopOfMenu = false;
    }

    @Override
    public void touch(final CyMenuAnimationStateContext _context, final CyTouch _touch) {
        if (mIsTouchDown) {
            processOfTouchDowning(_context, _touch.getX(), _touch.getY(), _touch._type);
            return;
        }
        // 111: touch down
        if (CyTouch.CYTOUCH_DOWN == _touch._type)
            processOnTouchDown(_context, _touch);
    }

    private void processOnTouchDown(final CyMenuAnimationStateContext _context, final CyTouch _touch) {
        // A new touch-down is ignored while the offset is still above zero, so the menu cannot be
        // grabbed again while it is snapping back.
        if (mFixPositionFromTouchTop <= 0.0F) {
            mIsTouchDown = true;
            mPositionXOfTouchDown = _touch.getX();
            mPositionYOfTouchDown = _touch.getY();
            mDragPositionHistory.reset(mPositionXOfTouchDown, mPositionYOfTouchDown);
            mIsTouchOutOfMenu = _context.isOutsideOfItemMenu(_touch);
            mIsTouchTopOfMenu = _context.isTouchTopOfItemMenu(_touch);
        }
    }

    private void processOfTouchDowning(final CyMenuAnimationStateContext _context, final float _nowTouchPositionX, final float _nowTouchPositionY, final int _touchType) {
        // Moving more than 20 * screen scale from the touch-down point turns an outside tap into a
        // drag, and a drag no longer closes the menu on release.
        if (mIsTouchOutOfMenu) {
            final float oDiffX = _nowTouchPositionX - mPositionXOfTouchDown;
            final float oDiffY = _nowTouchPositionY - mPositionYOfTouchDown;
            final double oDistance = Math.sqrt(oDiffX * oDiffX + oDiffY * oDiffY);
            if (oDistance > (20 * _context.getScreenScale())) {
                mIsTouchOutOfMenu = false;
            }
        }
        if (mIsTouchTopOfMenu) {
            // Compares against the history entry at index getHistorySize() - 1 before this event
            // is recorded below; the history is reset at touch-down and advanced by slide() in
            // updateFrame().
            final int oIndex = mDragPositionHistory.getHistorySize() - 1;
            final float previousPositionX = mDragPositionHistory.getX(oIndex);
            final float previousPositionY = mDragPositionHistory.getY(oIndex);
            boolean processSpeedDrop = false;
            final float diffNow = _nowTouchPositionY - previousPositionY;
            // A flick is a downward step of at least 50 * screen scale that is also larger than
            // the horizontal step. For example, at scale 2, y moving from 300 to 420 while x moves
            // 30 gives 120 >= 100 and 120 > 30.
            if (diffNow >= 50.0F * _context.getScreenScale()) {
                final float diffXNow = _nowTouchPositionX - previousPositionX;
                if (diffNow > (diffXNow < 0 ? -1 : 1) * diffXNow) {
                    processSpeedDrop = true;
                }
            }

            mFixPositionFromTouchTop = _nowTouchPositionY - mPositionYOfTouchDown;
            // 113: touch up
            if (_touchType == CyTouch.CYTOUCH_UP) {
                // On release, a close needs the earlier y to still lie on the item menu top, as
                // the context judges it. Given that, a pull longer than getDragEnableHeight()
                // closes the menu even without a flick.
                if (!_context.isTouchTopOfItemMenuTop(previousPositionY)) {
                    processSpeedDrop = false;
                } else if (!processSpeedDrop) {
                    processSpeedDrop = mFixPositionFromTouchTop > _context.getDragEnableHeight();
                }
            }

            // A flick seen on a drag event only keeps the top flag alive; the close is sent only
            // on the up event. That event clears all flags, so the switch below cannot send a
            // second close.
            if (processSpeedDrop) {
                if (_touchType == CyTouch.CYTOUCH_UP) {
                    _context.sendEventOfStartingToCloseContentMenu();
                    mIsTouchOutOfMenu = false;
                    mIsTouchTopOfMenu = false;
                    mIsTouchDown = false;
                }
            } else {
                // Leaving the top area horizontally drops the top flag, which lets updateFrame()
                // start shrinking the offset.
                if (!_context.isTouchTopOfItemMenuX(previousPositionX)) {
                    mIsTouchTopOfMenu = false;
                }
            }
            // An upward drag gives a negative difference, which is clamped so getContentMenuFixY()
            // never reports one.
            if (mFixPositionFromTouchTop < 0.0F) {
                mFixPositionFromTouchTop = 0.0F;
            }
        }

        switch (_touchType) {
            // 112: touch move
            case CyTouch.CYTOUCH_DRAG:
                // Only drag events are recorded; the touch-down point enters the history through
                // the reset in processOnTouchDown().
                mDragPositionHistory.setValue(_nowTouchPositionX, _nowTouchPositionY);
                break;
            // 113: touch up
            case CyTouch.CYTOUCH_UP:
                // Still set only if the touch began outside the item menu and never moved past the
                // tap distance.
                if (mIsTouchOutOfMenu) {
                    _context.sendEventOfStartingToCloseContentMenu();
                }

                mIsTouchOutOfMenu = false;
                mIsTouchTopOfMenu = false;
                mIsTouchDown = false;
                break;
        }
    }

    @Override
    public float getContentMenuRate() {
        return 1.0f;
    }

    @Override
    public float getMenuRate() {
        return 0.0f;
    }

    @Override
    public float getContentMenuFixY() {
        return mFixPositionFromTouchTop;
    }

    @Override
    public boolean isClosedContentMenu() {
        return false;
    }

    @Override
    public boolean isAbleToOpenMenu() {
        return false;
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
        return true;
    }

    @Override
    public boolean isAbleToOpenContentMenu() {
        return false;
    }

    @Override
    public boolean isAbleToCloseContentMenu() {
        return true;
    }
}
