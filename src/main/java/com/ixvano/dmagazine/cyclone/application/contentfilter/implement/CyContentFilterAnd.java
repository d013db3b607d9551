/*
 * Combines several content filters into one that accepts a content only when each held filter
 * accepts it, checking them in the order they were added.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

import java.util.ArrayList;
import java.util.List;

public class CyContentFilterAnd implements CyContentFilter {

    private final List<CyContentFilter> mFilters = new ArrayList<>();

    public CyContentFilterAnd(CyContentFilter filter1, CyContentFilter filter2) {
        mFilters.add(filter1);
        mFilters.add(filter2);
    }

    /**
     * Null entries in the list are skipped; an empty or all-null list leaves no filters, and
     * isSatisfied then returns true.
     */
    public CyContentFilterAnd(List<CyContentFilter> filters) {
        for (CyContentFilter filter : filters) {
            if (filter == null) continue;
            mFilters.add(filter);
        }
    }

    /**
     * コンテンツフィルター：isSatisfied()がすべてtrueを返すか判定
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return isSatisfied()がすべてtrueを返す
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // Stops at the first filter that rejects, so later filters, and any side effects they have
        // such as reporting tags to a receiver, are not run.
        for (CyContentFilter filter : mFilters) {
            if (!filter.isSatisfied(content, tag)) return false;
        }
        return true;
    }
}
