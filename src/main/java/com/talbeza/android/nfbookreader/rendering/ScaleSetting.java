/*
 * Holds a sheet's initial, minimum and maximum zoom scales and whether the user may zoom, fixed at
 * construction; Sheet.getScaleSetting and RenderedSheet carry it.
 */
package com.talbeza.android.nfbookreader.rendering;

public class ScaleSetting {
    private final float mInitialScale;
    private final float mMinimumScale;
    private final float mMaximumScale;
    /**
     * A boxed Boolean, so null is possible as a third state; callers that unbox it must handle
     * null.
     */
    private final Boolean mUserScalable;

    public ScaleSetting(float initialScale, float minimumScale, float maximumScale, Boolean userScalable) {
        mInitialScale = initialScale;
        mMinimumScale = minimumScale;
        mMaximumScale = maximumScale;
        mUserScalable = userScalable;
    }

    public float getInitialScale() {
        return mInitialScale;
    }

    public float getMinimumScale() {
        return mMinimumScale;
    }

    public float getMaximumScale() {
        return mMaximumScale;
    }

    public Boolean getUserScalable() {
        return mUserScalable;
    }
}
