/*
 * Callback through which a filter hands over the tag of a series' latest content.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;

public interface CyContentFilterInsideReceiver {

    void receiveTagOfLatestContentInSeries(CyTag tag);
}
