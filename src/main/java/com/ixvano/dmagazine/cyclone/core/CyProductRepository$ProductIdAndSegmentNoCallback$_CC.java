package com.ixvano.dmagazine.cyclone.core;

import com.android.tools.r8.annotations.SynthesizedClassV2;

// Bridges the generic onFinished to the typed callback method
@SynthesizedClassV2(kind = 8, versionHash = "b9fe669522e76a1913eadf452da56796d42e756f2af239d12ad6b753581fecaa")
public final class CyProductRepository$ProductIdAndSegmentNoCallback$_CC
{

    /**
     * Both values are cast to String before forwarding. A non-String argument throws
     * ClassCastException.
     */
    public static void $default$onFinished(CyProductRepository.ProductIdAndSegmentNoCallback _this, Object productId, Object segmentNo)
    {
        _this.onFinished((String)productId, (String)segmentNo);
    }
}
