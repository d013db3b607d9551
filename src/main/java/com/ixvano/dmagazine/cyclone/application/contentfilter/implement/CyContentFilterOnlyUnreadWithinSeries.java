/*
 * Content filter for unread items that treats a series as a group: a plain content passes when its
 * own reading byte is 8, a series passes when any member has reading byte 8.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.ArrayList;

public class CyContentFilterOnlyUnreadWithinSeries implements CyContentFilter {

    /**
     * コンテンツフィルター：連載・分割コンテンツを含む連載コンテンツ内の未読マークがついているコンテンツ数が1件以上あるかチェックする
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return コンテンツが連載・分割コンテンツ内にあるか、連載か、リードバイトは8か
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        // Non-series content uses the same single-item rule as the plain unread filter.
        if (!content.isExSeries()) {
            return content.getReadingByte() == 8;
        }
        //シリーズオブジェの中身が未読1件以上が対象かどうか判定
        ArrayList<CyContent> seriesContents = content.getSeriesContents();
        // A series with a null or empty member list is rejected.
        if (CyCollections.isNullOrEmpty(seriesContents)) return false;
        // Returns at the first member with byte 8; for members with bytes 9, 8, 9 it passes at the
        // second.
        for (CyContent seri : seriesContents) {
            if (seri.getReadingByte() == 8) return true;
        }
        return false;
    }
}
