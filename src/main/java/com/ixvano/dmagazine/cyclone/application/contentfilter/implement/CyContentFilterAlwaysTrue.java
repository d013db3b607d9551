/*
 * Content filter that accepts every content and tag pair, ignoring both arguments, so it can fill
 * any place where a filter is required.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentFilterAlwaysTrue implements CyContentFilter {

    /**
     * コンテンツフィルター：常にtrueを返す
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return コンテンツがフィルターの条件を満たすか
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // Neither argument is read, so even null content or a null tag yields true.
        return true;
    }
}
