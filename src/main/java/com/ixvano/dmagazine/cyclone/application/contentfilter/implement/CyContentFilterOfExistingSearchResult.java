/*
 * Content filter that delegates to CyContent.isDrawSearchBuyedWithCancelCheck, passing a
 * bookshelf-mode flag fixed at construction; the tag argument is ignored.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.CyContentFilter;

public class CyContentFilterOfExistingSearchResult implements CyContentFilter {

    /**
     * Set once in the constructor and passed unchanged to every check, so one instance always
     * evaluates with the same mode.
     */
    private final boolean mIsSimpleBookshelf;

    public CyContentFilterOfExistingSearchResult(
            boolean isSimpleBookshelf
    ) {
        mIsSimpleBookshelf = isSimpleBookshelf;
    }

    /**
     * コンテンツフィルター：検索結果で購入したコンテンツ（キャンセル確認中含む）のみを抽出しているか確認します。
     *
     * @param content : コンテンツ
     * @param tag     : コンテンツに対応するタグ
     * @return コンテンツがフィルターの条件を満たすか
     */
    @Override
    public boolean isSatisfied(CyContent content, CyTag tag) {
        return content.isDrawSearchBuyedWithCancelCheck(mIsSimpleBookshelf);
    }
}
