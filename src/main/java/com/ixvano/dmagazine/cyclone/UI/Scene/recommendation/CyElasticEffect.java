/*
 * Computes a rubber-band position for a drag that goes past the bounds set by setRange. start
 * records where the drag began. elastic returns the destination unchanged inside the range, or
 * else a bound plus a damped overshoot measured from that start.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.common.util.CyMath;

public class CyElasticEffect {

    private final float mElasticFactor;
    private final float mDistanceFactor;
    private float mMin;
    private float mMax;
    private float mSource;

    public CyElasticEffect(float elasticFactor, float distanceFactor) {
        mElasticFactor = elasticFactor;
        mDistanceFactor = distanceFactor;
    }

    public void setRange(float min, float max) {
        mMin = Math.min(min, max);
        mMax = Math.max(min, max);
    }

    public boolean isOutOfRange(float value) {
        return value < mMin || mMax < value;
    }

    public float clampInRange(float value) {
        return CyMath.clampF(value, mMin, mMax);
    }

    public void start(float source) {
        mSource = source;
    }

    public float elastic(float event, float destination) {
        if (destination < mMin) {
            return mMin - elasticBy(mSource - event);
        }

        if (mMax < destination) {
            return mMax + elasticBy(event - mSource);
        }

        return destination;
    }

    /**
     * Grows with distance but levels off toward mElasticFactor / mDistanceFactor for positive
     * factors; e.g. factors 1 and 0.01 with distance 100 give 100 / (1 + 1) = 50.
     */
    private float elasticBy(float distance) {
        return mElasticFactor * distance / (distance * mDistanceFactor + 1.0f);
    }

}
