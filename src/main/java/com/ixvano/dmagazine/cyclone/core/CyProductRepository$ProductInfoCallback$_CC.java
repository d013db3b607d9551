package com.ixvano.dmagazine.cyclone.core;

import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

// Bridges the generic onFinished to the typed callback method
public final class CyProductRepository$ProductInfoCallback$_CC
{

    /**
     * Casts the untyped result and forwards it. An argument of any other type throws
     * ClassCastException.
     */
    public static void $default$onFinished(CyProductRepository.ProductInfoCallback _this, Object obj)
    {
        _this.onFinished((CyProductInfo)obj);
    }
}
