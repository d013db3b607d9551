package com.ixvano.dmagazine.cyclone.data.translator;

import com.ixvano.dmagazine.cyclone.core.product.CyProduct;

import java.util.Map;

/**
 * CyProduct Translator interface
 */
public interface CyProductTranslator {

    /**
     * Limit count in a search API
     *
     * It depends on the results returned from toProduct,
     * and it can be limited limitCount of 0 or more or unlimited of -1.
     *
     * @param limitCount Target limit count
     * @return Applied limit count
     */
    int getLimitForFetchList(int limitCount);

    /**
     * Create CyProduct from object
     * @param object translation source
     * @return Result of translation
     */
    CyProduct toProduct(Map<String,Object> object);
}
