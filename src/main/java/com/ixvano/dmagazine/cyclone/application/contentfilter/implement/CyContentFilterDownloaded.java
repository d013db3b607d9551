/*
 * Content filter that passes content for which isDownloadFinishForBuyed reports true; the tag
 * argument is not used.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentFilterDownloaded implements CyContentFilter {

    /**
     * コンテンツフィルター：すでにダウンロード済みか判定
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return すでにダウンロード済みか
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // content must be non-null here, since it is dereferenced without a check.
        return content.isDownloadFinishForBuyed();
    }
}
