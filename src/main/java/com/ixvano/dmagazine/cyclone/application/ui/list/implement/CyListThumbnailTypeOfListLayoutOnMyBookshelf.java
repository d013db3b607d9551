/*
 * Describes the list layout kind used on the bookshelf list. It picks its factory from the tag
 * type when constructed and reports type number 3.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;

/**
 * リストレイアウト（本棚一覧用）のサムネイル種別クラス。
 */
public class CyListThumbnailTypeOfListLayoutOnMyBookshelf extends CyListThumbnailType<CyListThumbnail> {
    //<editor-fold desc="public override method">
    public CyListThumbnailTypeOfListLayoutOnMyBookshelf(CyThumbnailTypeCommonImplement<CyListThumbnail> thumbnailTypeCommonImplement, byte tagType) {
        // Only a tagType of exactly 0 selects the bookshelf list factory; every other byte value,
        // negative ones included, selects the custom list factory.
        super(
                thumbnailTypeCommonImplement,
                tagType == 0
                        ? new CyListThumbnailFactoryOfListLayoutOnMyBookshelf()
                        : new CyListThumbnailFactoryOfCustomList());
    }

    /**
     * サムネイル種別番号を取得する。
     *
     * @return サムネイル種別番号
     */
    @Override
    public int getTypeNumber() {
        return 3;
    }

    //</editor-fold>
}
