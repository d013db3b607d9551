/*
 * Content filter that passes content whose reading byte equals 8, the counterpart of the filter
 * matching 9; the tag is ignored.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentFilterOnlyUnread implements CyContentFilter {

    /**
     * コンテンツフィルター：未読データのみ抽出する
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return コンテンツのリードバイトが8
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // Only the exact value 8 passes; every other value fails.
        return content.getReadingByte() == 8;
    }
}
