/*
 * Defines the grid thumbnail kind used on the bookshelf list. It hands the shared common
 * implementation and a new CyListThumbnailFactoryOfGridLayoutWithEdit to the base class, turns
 * pinch on, hides separators between thumbnails, and reports type number 2.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;

/**
 * グリッドレイアウト（本棚一覧用）のサムネイル種別クラス。
 */
public class CyListThumbnailTypeOfGridLayoutOnMyBookshelf extends CyListThumbnailType<CyListThumbnail> {
    //<editor-fold desc="public method">
    public CyListThumbnailTypeOfGridLayoutOnMyBookshelf(CyThumbnailTypeCommonImplement<CyListThumbnail> thumbnailTypeCommonImplement, boolean isCartTag) {
        super(thumbnailTypeCommonImplement, new CyListThumbnailFactoryOfGridLayoutWithEdit());
    }

    /**
     * ピンチ操作有効。
     *
     * @return true:有効、false:無効
     */
    @Override
    public boolean isEnabledPinch() {
        return true;
    }

    /**
     * サムネイル間の境界線を表示するか否か。
     *
     * @return true:表示する、false:表示しない
     */
    @Override
    public boolean isEnabledSeparatorBetweenThumbnail() {
        return false;
    }

    /**
     * 表示中の段数を係数に変換する。
     *
     * @param lineupNumber 表示中の段数
     * @return 係数
     */
    @Override
    public int convertLineup(int lineupNumber) {
        // The displayed line count is passed through unchanged as the coefficient, so 3 lines give
        // 3.
        return lineupNumber;
    }

    /**
     * サムネイル種別番号を取得する。
     *
     * @return サムネイル種別番号
     */
    @Override
    public int getTypeNumber() {
        // Sets this kind apart from its siblings in this package, which return 1, 3, 4 and 6.
        return 2;
    }

    //</editor-fold>
}
