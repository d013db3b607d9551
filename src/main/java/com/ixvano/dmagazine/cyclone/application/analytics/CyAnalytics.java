/*
 * Defines the analytics operations. Display, scroll and select events each come in two forms: one
 * takes a scene index that the implementation turns into a top label, and the other takes the top
 * label directly. Screen-view reports complete the set.
 */
package com.ixvano.dmagazine.cyclone.application.analytics;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

public interface CyAnalytics {

    void sendDisplay(int sceneIndex, String label);

    void sendDisplayWithTopLabel(String label, String topLabel);

    void sendScroll(int sceneIndex, final String ctrlCode);

    void sendScrollWithTopLabel(final String ctrlCode, String topLabel);

    void sendSelect(int sceneIndex, String engLabel);

    void sendSelectWithTopLabel(String engLabel, String topLabel);

    void sendListScreen(byte listType);

    void sendMenuScreen();

    void sendScreen(AnalyticsScreenName screenName);

    void sendScreenWithString(String screenName);

    void sendSceneScreen(int sceneIndex, boolean isUseSeries);
}
