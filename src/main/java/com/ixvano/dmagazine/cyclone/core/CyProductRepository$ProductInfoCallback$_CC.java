package com.ixvano.dmagazine.cyclone.core;

import com.android.tools.r8.annotations.SynthesizedClassV2;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

// Bridges the generic onFinished to the typed callback method
@SynthesizedClassV2(kind = 8, versionHash = "b9fe669522e76a1913eadf452da56796d42e756f2af239d12ad6b753581fecaa")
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
