/*
 * Content filter that decides from the tag rather than the content: it passes when the given tag
 * has a latest content.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentFilterWithNewBookFromTag implements CyContentFilter {

    /**
     * コンテンツフィルター：新刊コンテンツの並び順制御（タグ）
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return 新刊タグかどうか
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // A null tag counts as not matching instead of being dereferenced.
        if (tag == null) return false;
        return tag.getLatestContent() != null;
    }
}
