/*
 * Ease-out with overshoot: the value passes beyond the end value and then settles back onto it
 * when the time is up.
 */
package com.ixvano.dmagazine.cyclone.Library.easing.implement;

import com.ixvano.dmagazine.cyclone.Library.easing.CyEasing;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;

public class CyEasingOutBack implements CyEasing {
    @SuppressWarnings("boxing")
	@Override
    public float easing(long elapsedTime, long totalTime, float startValue, float endValue) {
        float rate = (float) elapsedTime / totalTime;
        rate = (float)CyMath.clamp01(rate);
        
        Float easingX = (1.70158f + 1.0f);
        // With r = rate - 1 the factor is 1 + 2.70158*r³ + 1.70158*r². That is 0 at rate 0 and 1
        // at rate 1, but about 1.088 at rate 0.5, which overshoots the end.
        return startValue + (endValue - startValue) * ((float)(1.0f + easingX.floatValue() * Math.pow(rate - 1.0f, 3.0f) + 1.70158f * Math.pow(rate - 1.0f, 2.0f)));
    }
}
