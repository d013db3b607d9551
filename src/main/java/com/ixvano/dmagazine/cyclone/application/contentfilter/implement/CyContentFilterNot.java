/*
 * Content filter that inverts another filter's result for the same content and tag, for example
 * wrapping CyContentFilterDownloaded to keep content not yet downloaded.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentFilterNot implements CyContentFilter {

    private final CyContentFilter mFilter;

    public CyContentFilterNot(CyContentFilter filter) {
        mFilter = filter;
    }

    /**
     * コンテンツフィルター：not()
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return コンテンツがフィルターの条件を満たすか
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // The wrapped filter still runs on every check, so any side effect it has happens whatever
        // the inverted result.
        return !mFilter.isSatisfied(content, tag);
    }
}
