/*
 * Pairs one content item with its own loading-order object, so each page of a recommendation
 * section carries the priority the timeline page loader works with. The two setters forward a page
 * order or a section order, together with the forcely flag, to that object.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;

public class CyRecommendationPage {

    private final CyRecommendationTimelinePageLoadingOrder mLoadingOrder;
    private final CyContent mContent;

    public CyRecommendationPage(CyContent content) {
        mLoadingOrder = new CyRecommendationTimelinePageLoadingOrder();
        mContent = content;
    }

    public CyContent getContent() {
        return mContent;
    }

    public CyRecommendationTimelinePageLoadingOrder getLoadingOrder() {
        return mLoadingOrder;
    }

    public void setLoadingPageOrder(float order, boolean forcely) {
        mLoadingOrder.setPageOrder(order, forcely);
    }

    public void setLoadingSectionOrder(float order, boolean forcely) {
        mLoadingOrder.setSectionOrder(order, forcely);
    }
}
