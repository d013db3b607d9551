/*
 * Content filter that passes series content whose own tag carries a latest content, and reports
 * each passing series tag to an optional receiver such as CyTagCollectorForSortedContent, so
 * filtering also collects tags.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilterInsideReceiver;

public class CyContentFilterWithLatestContentInSeries implements CyContentFilter {

    /**
     * May be null, in which case the filter only tests and reports nothing.
     */
    private final CyContentFilterInsideReceiver mInsideReceiver;

    public CyContentFilterWithLatestContentInSeries(
            CyContentFilterInsideReceiver insideReceiver
    ) {
        mInsideReceiver = insideReceiver;
    }

    /**
     * コンテンツフィルター：連載タグに最新話コンテンツ情報が含まれているか判定
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return 連載タグに最新話コンテンツ情報が含まれているか
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        if (!content.isExSeries()) return false;
        // Reads the tag from the content itself; the tag argument is not used.
        final CyTag seriesTag = content.getTag();
        final boolean isSatisfied = seriesTag != null && seriesTag.getLatestContent() != null;
        // The receiver is called once per passing check, so running the same content through twice
        // records its tag twice.
        if (isSatisfied && mInsideReceiver != null) mInsideReceiver.receiveTagOfLatestContentInSeries(seriesTag);
        return isSatisfied;
    }
}
