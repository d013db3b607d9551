/*
 * Content filter that passes content flagged as a new book by isNewBook; the tag argument is
 * ignored.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentFilterWithNewBook implements CyContentFilter {

    /**
     * コンテンツフィルター：新刊コンテンツの並び順制御
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return 新刊フラグ
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // content must be non-null; it is dereferenced without a check.
        return content.isNewBook();
    }
}
