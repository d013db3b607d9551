package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.common.util.CyObjects;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;

import java.util.Map;

/**
 *  Filter condition class.<br>
 *  Is condition of "id" of key is existence.<br>
 *
 */
public class CyProductFilterOfBeingId implements CyProductFilter {

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter
     *  #isSatisfied(java.util.Map)
     */
    @Override
    public boolean isSatisfied(Map<String, Object> object) {
        // A null map never satisfies this filter.
        if (object == null) {
            return false;
        }
        String id = CyObjects.castToString(object.get("id"));
        // Satisfied whenever castToString yields a non-null id; the content of the id is not
        // examined.
        return (id != null);
    }

}
