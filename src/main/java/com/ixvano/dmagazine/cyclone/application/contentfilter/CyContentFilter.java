/*
 * A one-method predicate that decides whether a content item, taken together with a tag, passes a
 * filter.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;

public interface CyContentFilter {

    boolean isSatisfied(CyContent content, CyTag tag);
}
