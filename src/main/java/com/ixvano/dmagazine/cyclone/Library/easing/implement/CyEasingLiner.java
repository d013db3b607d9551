/*
 * Linear easing: the elapsed share of total time, after CyMath.clamp01, scales the distance from
 * start to end.
 */
package com.ixvano.dmagazine.cyclone.Library.easing.implement;

import com.ixvano.dmagazine.cyclone.Library.easing.CyEasing;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;

public class CyEasingLiner implements CyEasing {
    @Override
    public float easing(long elapsedTime, long totalTime, float startValue, float endValue) {
        float rate = (float) elapsedTime / totalTime;
        rate = (float)CyMath.clamp01(rate);
        // A rate of 0.25 with start 0 and end 8 gives 0 + 8 * 0.25 = 2.
        return startValue + (endValue - startValue) * rate;
    }
}
