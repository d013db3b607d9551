/*
 * Forwards analytics events and screen views to the AnalyticsManager singleton. The scene-based
 * event methods first turn a scene index into a top label through CySceneIndexState, using the app
 * type fixed at construction. They drop the event when no label comes back, and the WithTopLabel
 * variants apply the same null rule to the label they are given. The screen methods map scene
 * indexes or list types to AnalyticsScreenName values, or pass a given name straight through.
 */
package com.ixvano.dmagazine.cyclone.application.analytics.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.application.analytics.CyAnalytics;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

public class CyAnalyticsForRelease implements CyAnalytics {

    /**
     * App type fixed at construction. Its only use is the top-label lookup, so each instance
     * resolves labels for a single app type.
     */
    private byte mAppType;

    public CyAnalyticsForRelease(byte appType) {
        mAppType = appType;
    }

    @Override
    public void sendDisplay(int sceneIndex, String label) {
        final String topLabel = createTopLabel(sceneIndex);
        // When the lookup returns null, the event is dropped instead of being sent with a null
        // label. sendScroll, sendSelect and the WithTopLabel variants follow the same rule.
        if (topLabel != null) {
            AnalyticsManager.getInstance().sendEventDisplay(label, topLabel);
        }
    }

    @Override
    public void sendScroll(int sceneIndex, final String ctrlCode) {
        final String topLabel = createTopLabel(sceneIndex);
        if (topLabel != null) {
            AnalyticsManager.getInstance().sendEventScroll(ctrlCode, topLabel);
        }
    }

    @Override
    public void sendSelect(int sceneIndex, String engLabel) {
        final String topLabel = createTopLabel(sceneIndex);
        if (topLabel != null) {
            AnalyticsManager.getInstance().sendEventSelect(engLabel, topLabel);
        }
    }

    @Override
    public void sendDisplayWithTopLabel(String label, String topLabel) {
        if (topLabel != null) {
            AnalyticsManager.getInstance().sendEventDisplay(label, topLabel);
        }
    }

    @Override
    public void sendScrollWithTopLabel(final String ctrlCode, String topLabel) {
        if (topLabel != null) {
            AnalyticsManager.getInstance().sendEventScroll(ctrlCode, topLabel);
        }
    }

    @Override
    public void sendSelectWithTopLabel(String engLabel, String topLabel) {
        if (topLabel != null) {
            AnalyticsManager.getInstance().sendEventSelect(engLabel, topLabel);
        }
    }

    private String createTopLabel(int sceneIndex) {
        return CySceneIndexState.getAnalyticsTopLabel(sceneIndex, mAppType);
    }

    @Override
    public void sendSceneScreen(int sceneIndex, boolean isUseSeries) {
        AnalyticsScreenName screenName;

        // Scene 5 maps to TOP_10_00, 8 to TOP_10_03 and 6 to TOP_10_04. Every other index, such as
        // 0, falls to MYPAGE. isUseSeries plays no part in the choice.
        switch (sceneIndex) {
        case 5:
            screenName = AnalyticsScreenName.TOP_10_00;
            break;
        case 8:
            screenName = AnalyticsScreenName.TOP_10_03;
            break;
        case 6:
            screenName = AnalyticsScreenName.TOP_10_04;
            break;
        default:
            screenName = AnalyticsScreenName.MYPAGE;
            break;
        }

        if (screenName != null) {
            AnalyticsManager.getInstance().sendScreen(screenName);
        }
    }

    @Override
    public void sendListScreen(byte listType) {

        // Only list types 0 and 1 send a screen view. Any other value, such as 2, sends nothing.
        if (listType == 0) {
            AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.TOP_LINE);
        } else if (listType == 1) {
            AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.TOP_GRID);
        }
    }

    @Override
    public void sendMenuScreen() {
        AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.SIDE_MENU);
    }

    @Override
    public void sendScreen(AnalyticsScreenName screenName) {
        if (screenName != null) {
            AnalyticsManager.getInstance().sendScreen(screenName);
        }
    }

    @Override
    public void sendScreenWithString(String screenName) {
        // Null names are skipped here and in sendScreen, so neither method passes null on to
        // AnalyticsManager.
        if (screenName != null) {
            AnalyticsManager.getInstance().sendScreen(screenName);
        }
    }
}
