/*
 * Animates the content menu closed. start() resets a rate interpolator, and each updateFrame()
 * advances it and pushes 1 minus its value to the context as the content-menu rate. Once the value
 * reaches 1.0f, the context is moved to state 0, the identifier that CyMenuAnimationStateIdle
 * reports. Touch input is ignored throughout, and end() reports the closed content menu to the
 * context.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationStateContext;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.CyInterpolator;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.implement.CyLinerRateInterpolator;

public class CyMenuAnimationStateClosingContentMenu implements CyMenuAnimationState {

    /**
     * Built from the closing duration in milliseconds and a target of 1.0f; its value is what
     * updateFrame() tests to decide that the close has finished.
     */
    private final CyInterpolator mRate;

    public CyMenuAnimationStateClosingContentMenu(final float _millisecond) {
        mRate = new CyLinerRateInterpolator(_millisecond, 1.0f);
    }

    @Override
    public int getStateIdentifier() {
        return 6;
    }

    @Override
    public void onRefreshScreen(final CyMenuAnimationStateContext _context) {
        // nop
    }

    @Override
    public void onResetTouch() {
        // nop
    }

    @Override
    public void start(final CyMenuAnimationStateContext _context) {
        // Reset on every entry, so a state object reused for a second close does not carry over
        // the value reached by the first.
        mRate.reset();
    }

    @Override
    public void updateFrame(final CyMenuAnimationStateContext _context) {
        mRate.updateFrame();
        // The rate is pushed before the completion check, so the final frame still hands the
        // context its end rate (a value of 1.0f gives 0.0f) before the state changes.
        _context.setContentMenuRate(getContentMenuRate());

        if(mRate.getValue() >= 1.0f) {
            _context.changeState(0);
        }

        // Requested on every frame, including the one that changes state, so the fully closed
        // position gets drawn.
        _context.requestDraw();
    }

    @Override
    public void end(final CyMenuAnimationStateContext _context) {
        // Sent from end() rather than from updateFrame(), so the closed event goes out when this
        // state is left.
        _context.sendEventOfClosedContentMenu();
    }

    @Override
    public float getContentMenuRate() {
        // rate runs from 1.0f down to 0.0f while closing
        return (1.0f - mRate.getValue());
    }

    @Override
    public float getMenuRate() {
        return 0.0f;
    }

    @Override
    public void touch(final CyMenuAnimationStateContext _context, final CyTouch _touch) {
        // nop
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

    @Override
    public float getContentMenuFixY() {
        return 0.0f;
    }
}
