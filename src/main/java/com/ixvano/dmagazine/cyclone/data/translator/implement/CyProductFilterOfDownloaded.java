/*
 * Accepts a product map only when CyQualifiedProduct reports that its download is completed.
 */
package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProduct;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;

import java.util.Map;

/**
 *  Filter condition class.<br>
 *  Is condition of download completed.<br>
 *
 */
public class CyProductFilterOfDownloaded implements CyProductFilter {

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter
     *  #isSatisfied(java.util.Map)
     */
    @Override
    public boolean isSatisfied(Map<String, Object> object) {
        // The decision is left entirely to CyQualifiedProduct; the dMagazine factory pairs this
        // filter with the sub-issue filter for the downloaded tag.
        return CyQualifiedProduct.isCompletedDownload(object);
    }

}
