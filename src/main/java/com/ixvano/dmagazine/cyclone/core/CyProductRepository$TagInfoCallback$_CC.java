package com.ixvano.dmagazine.cyclone.core;

import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;

// Bridges the generic onFinished to the typed callback method
public final class CyProductRepository$TagInfoCallback$_CC
{

    /**
     * Casts the untyped result and forwards it. An argument of any other type throws
     * ClassCastException.
     */
    public static void $default$onFinished(CyProductRepository.TagInfoCallback _this, Object obj)
    {
        _this.onFinished((CyTagInfo)obj);
    }
}
