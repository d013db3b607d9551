package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;

import java.util.Map;

/**
 *  Filter condition class.<br>
 *  Is condition of "!CyProductFilter".<br>
 *
 */
public class CyProductFilterOfNot implements CyProductFilter {
    private final CyProductFilter mFilter;


    /**
     * Construct
     * @param filter True/false judgment
     */
    public CyProductFilterOfNot(CyProductFilter filter) {
        // The wrapped filter must be non-null, since it is dereferenced on every call.
        mFilter = filter;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter
     *  #isSatisfied(java.util.Map)
     */
    @Override
    public boolean isSatisfied(Map<String, Object> object) {
        // Inverts the result, so a null map passes whenever the wrapped filter rejects null.
        return !mFilter.isSatisfied(object);
    }
}
