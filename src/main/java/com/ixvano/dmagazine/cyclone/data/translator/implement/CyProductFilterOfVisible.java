package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProduct;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;

import java.util.Map;

/**
 *  Filter condition class.<br>
 *  Is CyQualifiedProduct instance that is not hidden.<br>
 *
 */
public class CyProductFilterOfVisible implements CyProductFilter {

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter
     *  #isSatisfied(java.util.Map)
     */
    @Override
    public boolean isSatisfied(Map<String, Object> object) {
        // Negates CyQualifiedProduct.isHide, so a map passes exactly when that check reports it
        // not hidden.
        return !CyQualifiedProduct.isHide(object);
    }

}
