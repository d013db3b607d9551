package com.ixvano.dmagazine.cyclone.core;


import java.util.List;

// Bridges the generic onFinished to the typed callback method
public final class CyProductRepository$TagIdListCallback$_CC
{

    /**
     * The cast checks only that the argument is a List. Its element types are not verified here.
     */
    public static void $default$onFinished(CyProductRepository.TagIdListCallback _this, Object obj)
    {
        _this.onFinished((List)obj);
    }
}
