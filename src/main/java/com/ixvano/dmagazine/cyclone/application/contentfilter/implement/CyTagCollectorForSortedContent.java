/*
 * Receiver that accumulates, in arrival order, the series tags reported by filters such as
 * CyContentFilterWithLatestContentInSeries.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilterInsideReceiver;

import java.util.ArrayList;
import java.util.List;

public class CyTagCollectorForSortedContent implements CyContentFilterInsideReceiver {

    private final List<CyTag> mTags = new ArrayList<>();

    /**
     * Returns the live internal list, not a copy, so tags received later also appear in it.
     */
    public List<CyTag> getReceivedTags() {
        return mTags;
    }

    @Override
    public void receiveTagOfLatestContentInSeries(CyTag seriesTag) {
        // Duplicates are kept as received, one entry per report.
        mTags.add(seriesTag);
    }
}
