package com.ixvano.dmagazine.cyclone.data.translator;

import java.util.Map;

/**
 * Filter condition for making CyProductTranslator Implement class
 * @see CyProductTranslator
 * @see CyProductTranslatorFactory
 */
public interface CyProductFilter {

    /**
     * Determine whether the specified object meets the filter condition
     * @param object translation source
     * @return true to satisfy filter condition
     */
    boolean isSatisfied(Map<String, Object> object);
}
