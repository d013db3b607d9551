/*
 * Content filter that passes content whose reading byte equals 9; the tag is ignored.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentFilterOnlyAlreadyRead implements CyContentFilter {

    /**
     * コンテンツフィルター：既読データのみ抽出する
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return コンテンツのリードバイトが9
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // Exact comparison: any other reading byte, including the 8 matched by the unread filters,
        // is rejected.
        return content.getReadingByte() == 9;
    }
}
