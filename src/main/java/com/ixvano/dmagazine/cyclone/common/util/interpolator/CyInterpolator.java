/*
 * Contract for a value stepped once per updateFrame, reset, then read through getValue.
 */
package com.ixvano.dmagazine.cyclone.common.util.interpolator;

public interface CyInterpolator {
    void reset();
    void reset(float value);
    float getValue();
    void updateFrame();
}
