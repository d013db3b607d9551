package com.ixvano.dmagazine.cyclone.core;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.List;

// Bridges the generic onFinished to the typed callback method
@SynthesizedClassV2(kind = 8, versionHash = "b9fe669522e76a1913eadf452da56796d42e756f2af239d12ad6b753581fecaa")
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
