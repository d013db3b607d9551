/*
 * Describes the list layout thumbnail kind. It picks one of two list layout factories from the
 * cart flag when constructed and reports type number 1.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;

/**
 * リストレイアウトのサムネイル種別クラス。
 */
public class CyListThumbnailTypeOfListLayout extends CyListThumbnailType<CyListThumbnail> {
    //<editor-fold desc="public method">
    public CyListThumbnailTypeOfListLayout(CyThumbnailTypeCommonImplement<CyListThumbnail> thumbnailTypeCommonImplement, boolean isCartTag) {
        // When isCartTag is true the factory with cart is chosen, otherwise the one without cart;
        // the choice is made once, in this constructor.
        super(
                thumbnailTypeCommonImplement,
                isCartTag
                        ? new CyListThumbnailFactoryOfListLayoutWithCart()
                        : new CyListThumbnailFactoryOfListLayoutWithoutCart()
        );
    }

    /**
     * サムネイル種別番号を取得する。
     *
     * @return サムネイル種別番号
     */
    @Override
    public int getTypeNumber() {
        return 1;
    }

    //</editor-fold>
}
