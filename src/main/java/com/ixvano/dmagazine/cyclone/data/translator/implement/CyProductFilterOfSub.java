package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProduct;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;

import java.util.Map;

/**
 *  Filter condition class.<br>
 *  Is CyQualifiedProduct instance of sub issue.<br>
 *
 */
public class CyProductFilterOfSub implements CyProductFilter {
    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter
     *  #isSatisfied(java.util.Map)
     */
    @Override
    public boolean isSatisfied(Map<String, Object> object) {
        // Sub-issue detection is left to CyQualifiedProduct.isSub, so this filter follows that
        // rule exactly.
        return CyQualifiedProduct.isSub(object);
    }
}
