/*
 * Stand-in for the docomo analytics SDK wrapper: the analytics service is not rebuilt here. It
 * records nothing; dcmAuth (the SDK's sign-in) finishes at once, so callers that wait on
 * isDcmAuthProcessing go on.
 */
package com.ixvano.dmagazine.custom.analytics;

import android.content.Context;

import timber.log.Timber;

public class DocomoAnalyticsManager {

    private static DocomoAnalyticsManager sInstance = null;

    private volatile boolean mIsDcmAuthProcessing = false;

    public static synchronized DocomoAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new DocomoAnalyticsManager();
        }
        return sInstance;
    }

    private DocomoAnalyticsManager() {
    }

    public void initialize(Context context) {
        Timber.d("initialize(): no analytics service in this build.");
    }

    public void dcmAuth() {
        mIsDcmAuthProcessing = true;
        Timber.d("dcmAuth(): no analytics service in this build.");
        mIsDcmAuthProcessing = false;
    }

    public boolean isDcmAuthProcessing() {
        return mIsDcmAuthProcessing;
    }
}
