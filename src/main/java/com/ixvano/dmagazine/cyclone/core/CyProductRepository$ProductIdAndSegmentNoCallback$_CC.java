package com.ixvano.dmagazine.cyclone.core;


// Bridges the generic onFinished to the typed callback method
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
