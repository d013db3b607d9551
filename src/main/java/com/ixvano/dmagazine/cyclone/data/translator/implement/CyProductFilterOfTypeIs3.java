package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProduct;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;

import java.util.Map;

/**
 *  Filter condition class.<br>
 *  Is CyQualifiedProduct instance of "type value is 3".<br>
 *
 */
public class CyProductFilterOfTypeIs3 implements CyProductFilter {
    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter
     *  #isSatisfied(java.util.Map)
     */
    @Override
    public boolean isSatisfied(Map<String, Object> object) {
        // The type is compared as the string "3", with the constant first so a null type simply
        // fails.
        return ("3".equals(CyQualifiedProduct.getTypeFrom(object)));
    }
}
