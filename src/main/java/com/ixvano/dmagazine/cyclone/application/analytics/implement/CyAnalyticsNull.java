/*
 * Implements CyAnalytics with every method left empty, so no event or screen view is sent and no
 * argument, including null, is looked at. Using it in place of CyAnalyticsForRelease turns every
 * analytics call into a no-op, and callers need no null checks or flags. It holds no state, so a
 * single instance can be shared.
 */
package com.ixvano.dmagazine.cyclone.application.analytics.implement;

import com.ixvano.dmagazine.cyclone.application.analytics.CyAnalytics;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

public class CyAnalyticsNull implements CyAnalytics {

    @Override
    public void sendDisplay(int sceneIndex, String label) {
        // nop
    }

    @Override
    public void sendScroll(int sceneIndex, final String ctrlCode) {
        // nop
    }

    @Override
    public void sendSelect(int sceneIndex, String engLabel) {
        // nop
    }

    @Override
    public void sendDisplayWithTopLabel(String label, String topLabel) {
        // nop
    }

    @Override
    public void sendScrollWithTopLabel(final String ctrlCode, String topLabel) {
        // nop
    }

    @Override
    public void sendSelectWithTopLabel(String engLabel, String topLabel) {
        // nop
    }

    @Override
    public void sendSceneScreen(int sceneIndex, boolean isUseSeries) {
        // nop
    }

    @Override
    public void sendListScreen(byte listType) {
        // nop
    }

    @Override
    public void sendMenuScreen() {
        // nop
    }

    @Override
    public void sendScreen(AnalyticsScreenName screenName) {
        // nop
    }

    @Override
    public void sendScreenWithString(String screenName) {
        // nop
    }
}
