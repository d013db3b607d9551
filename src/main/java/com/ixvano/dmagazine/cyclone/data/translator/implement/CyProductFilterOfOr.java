package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;

import java.util.Map;

/**
 *  Filter condition class.<br>
 *  Is condition of "CyProductFilterA OR CyProductFilterB".<br>
 *
 */
public class CyProductFilterOfOr implements CyProductFilter {
    private final CyProductFilter mFilterA;
    private final CyProductFilter mFilterB;


    /**
     * Construct
     * @param a True/false judgment of A side
     * @param b True/false judgment of B side
     */
    public CyProductFilterOfOr(final CyProductFilter a, final CyProductFilter b) {
        // Both sides must be non-null filters; neither is checked here.
        mFilterA = a;
        mFilterB = b;
    }

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter
     *  #isSatisfied(java.util.Map)
     */
    @Override
    public boolean isSatisfied(Map<String, Object> object) {
        // Short-circuit evaluation: B runs only when A rejects the map, so B is skipped entirely
        // whenever A already matches.
        return mFilterA.isSatisfied(object) || mFilterB.isSatisfied(object);
    }

}
