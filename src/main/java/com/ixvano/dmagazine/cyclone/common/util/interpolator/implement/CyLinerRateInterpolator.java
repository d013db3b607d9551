/*
 * Raises a value by a fixed step on each updateFrame call, capping it at a maximum. A negative max
 * becomes 0, and the sign of the offset is ignored.
 */
package com.ixvano.dmagazine.cyclone.common.util.interpolator.implement;

import com.ixvano.dmagazine.cyclone.common.util.interpolator.CyInterpolator;

public class CyLinerRateInterpolator implements CyInterpolator {
    private float mRate;
    private final float mOffset;
    private final float mMax;

    public CyLinerRateInterpolator(float offset, float max) {
        mMax = Math.max(0, max);
        // A zero offset reaches the maximum in a single frame
        mOffset = offset == 0 ? Float.MAX_VALUE : Math.abs(offset);
        mRate = 0;
    }

    @Override
    public void reset() {
        reset(0);
    }

    @Override
    public void reset(float value) {
        // No clamping here, so a value above the maximum drops to it on the next update.
        mRate = value;
    }

    @Override
    public float getValue() {
        return mRate;
    }

    @Override
    public void updateFrame() {
        // Example: offset 0.25 and max 1 give 0.25, 0.5, 0.75, 1, then stay at 1.
        mRate = Math.min(mMax, (mRate + mOffset));
    }
}
