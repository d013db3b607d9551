/*
 * Counts down expected loads, with a starting count of zero or less raised to 1.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

public class CyLoadCount {
    int mCount;

    public CyLoadCount(int count) {
        mCount = count;

        if (mCount <= 0) {
            mCount = 1;
        }
    }

    /**
     * Returns true only on the call that brings the count to zero; for example, starting from 2
     * the calls give false, true, then false from then on.
     */
    public boolean addLoadCount() {
        if (mCount <= 0) {
            return false;
        }

        mCount = mCount - 1;

        if (mCount <= 0) {
            return true;
        }

        return false;
    }
}
