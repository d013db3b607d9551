/*
 * Turns a product map into a CyProduct. Every configured filter must accept the map, or the result
 * is null; the custom type then chooses which CyQualifiedProduct subclass is built. Because
 * filtered-out maps yield null, the fetch limit is dropped whenever filters are present, so that
 * the count is not used up by entries that are later discarded.
 */
package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProduct;
import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProductBookmark;
import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProductRecommendIndex;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslator;

import java.util.List;
import java.util.Map;

/**
 * CyProduct Translator (Base class)
 *
 * Class that applies CyQualifiedProduct instance based on mFilters settings
 *
 * @see CyProductFilter
 */
public class CyProductTranslatorBase implements CyProductTranslator {
    private final List<CyProductFilter> mFilters;
    private final byte mCustomType;


    /**
     * Construct
     * @param filters filter conditions that every product must satisfy
     * @param customType Category of subclass
     */
    public CyProductTranslatorBase(List<CyProductFilter> filters, byte customType) {
        mFilters = filters;
        mCustomType = customType;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslator
     *  #getLimitForFetchList(int)
     */
    @Override
    public int getLimitForFetchList(int limitCount) {
        // For example, limitCount 20 with no filters returns 20, limitCount 20 with one filter
        // returns -1, and limitCount -5 returns -1. A null filter list counts as empty.
        if (limitCount < 0 || !CyCollections.isNullOrEmpty(mFilters)) {
            return -1;
        }
        return limitCount;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslator#toProduct(java.util.Map)
     */
    @Override
    public CyProduct toProduct(Map<String,Object> object) {
        if (!CyCollections.isNullOrEmpty(mFilters)) {
            // Filters run in list order and stop at the first one that fails, so with the
            // factory's lists the built-in conditions are checked before the caller's.
            for (CyProductFilter filter : mFilters) {
                if (filter.isSatisfied(object) == false) {
                    return null;
                }
            }
        }
        // custom type 2: bookmark, 1: recommend index
        if (mCustomType == 2) {
            // The same map object is handed to the chosen subclass without changes.
            return new CyQualifiedProductBookmark(object);
        }
        if (mCustomType == 1) {
            return new CyQualifiedProductRecommendIndex(object);
        }
        // Every other custom type value, including 0, gives a plain CyQualifiedProduct.
        return new CyQualifiedProduct(object);
    }
}
