/*
 * Animates the content menu open. start() resets a rate interpolator, and each updateFrame()
 * advances it and hands its value to the context as the content-menu rate. Once the value reaches
 * 1.0f, the context is moved to state 5, the identifier CyMenuAnimationStateOpenedContentMenu
 * reports. Touches are ignored and end() does nothing, so this state sends no opened event.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu.implement;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationState;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyMenuAnimationStateContext;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.CyInterpolator;
import com.ixvano.dmagazine.cyclone.common.util.interpolator.implement.CyLinerRateInterpolator;

public class CyMenuAnimationStateOpeningContentMenu implements CyMenuAnimationState {

    /**
     * Built from the opening duration in milliseconds and a target of 1.0f. Its value is used as
     * the rate directly, without the inversion the closing states apply.
     */
    private final CyInterpolator mRate;

    public CyMenuAnimationStateOpeningContentMenu(final float _millisecond) {
        mRate = new CyLinerRateInterpolator(_millisecond, 1.0f);
    }

    @Override
    public int getStateIdentifier() {
        return 4;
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
        // Reset on each entry so a second opening does not start from the value the first one left
        // behind.
        mRate.reset();
    }

    @Override
    public void updateFrame(final CyMenuAnimationStateContext _context) {
        mRate.updateFrame();
        // Pushed before the completion check, so the frame that reaches 1.0f shows the menu fully
        // open before the switch to the opened state.
        _context.setContentMenuRate(getContentMenuRate());

        if(mRate.getValue() >= 1.0f) {
            _context.changeState(5);
        }

        // Drawing is requested every frame, including the one that hands over to state 5.
        _context.requestDraw();
    }

    @Override
    public void end(final CyMenuAnimationStateContext _context) {
        // nop
    }

    @Override
    public float getContentMenuRate() {
        return mRate.getValue();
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
}
