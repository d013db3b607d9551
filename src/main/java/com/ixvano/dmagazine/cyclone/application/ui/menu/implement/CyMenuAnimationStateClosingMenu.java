/*
 * Animates the side menu closed. start() resets a rate interpolator, and each updateFrame()
 * advances it and pushes 1 minus its value to the context as the menu rate. When the value reaches
 * 1.0f, the context is moved to state 0, the identifier CyMenuAnimationStateIdle reports. Touches
 * are ignored, and end() reports the closed menu to the context.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationStateContext;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.CyInterpolator;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.implement.CyLinerRateInterpolator;

public class CyMenuAnimationStateClosingMenu implements CyMenuAnimationState {

    /**
     * Built from the closing duration in milliseconds and a target of 1.0f; updateFrame() ends the
     * state once its value reaches that target.
     */
    private final CyInterpolator mRate;

    public CyMenuAnimationStateClosingMenu(final float _millisecond) {
        mRate = new CyLinerRateInterpolator(_millisecond, 1.0f);
    }

    @Override
    public int getStateIdentifier() {
        return 3;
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
        // Reset on each entry so that a second close does not begin from the value the previous
        // one finished at.
        mRate.reset();
    }

    @Override
    public void updateFrame(final CyMenuAnimationStateContext _context) {
        mRate.updateFrame();
        // Pushed before the completion check, so the frame that finishes the animation still
        // delivers its end rate (a value of 1.0f gives 0.0f) to the context.
        _context.setMenuRate(getMenuRate());

        if(mRate.getValue() >= 1.0f) {
            _context.changeState(0);
        }

        // Drawing is requested every frame, including the one that switches state, so the closed
        // position is shown.
        _context.requestDraw();
    }

    @Override
    public void end(final CyMenuAnimationStateContext _context) {
        _context.sendEventOfClosedMenu();
    }

    @Override
    public float getContentMenuRate() {
        return 0.0f;
    }

    @Override
    public float getMenuRate() {
        // rate runs from 1.0f down to 0.0f while closing
        return (1.0f - mRate.getValue());
    }

    @Override
    public float getContentMenuFixY() {
        return 0.0f;
    }

    @Override
    public void touch(final CyMenuAnimationStateContext _context, final CyTouch _touch) {
        // nop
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
        return false;
    }

    @Override
    public boolean isOpenedMenu() {
        return false;
    }

    /**
     * During the closing animation the menu counts as neither opened nor closed, so no open or
     * close is offered until state 0 is reached.
     */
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
}
