/*
 * Quadratic ease-out: movement is fast at first and slows as the elapsed share of total time nears
 * its end.
 */
package com.ixvano.dmagazine.cyclone.Library.easing.implement;

import com.ixvano.dmagazine.cyclone.Library.easing.CyEasing;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;

public class CyEasingOut implements CyEasing {
    @Override
    public float easing(long elapsedTime, long totalTime, float startValue, float endValue) {
        float rate = (float) elapsedTime / totalTime;

        rate = (float)CyMath.clamp01(rate);
        
        // -rate * (rate - 2) equals 2*rate - rate², so rate 0.5 covers 0.75 of the distance and
        // rate 1 covers all of it.
        return startValue + (endValue - startValue) * (-1.0f * rate * (rate - 2.0f));
    }

}
