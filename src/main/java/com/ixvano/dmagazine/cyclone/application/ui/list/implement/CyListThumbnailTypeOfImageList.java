/*
 * Describes the image list thumbnail kind. The base class receives the common implementation and a
 * null factory. Thumbnails are instead produced by overriding create, which builds a
 * CyImageListThumbnail from the index, line status and content. The kind reports type number 6.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts.CyImageListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;

/**
 * イメージリスト（画像あり）のサムネイル種別クラス。
 */
public class CyListThumbnailTypeOfImageList extends CyListThumbnailType<CyImageListThumbnail> {
    //<editor-fold desc="public override method">

    public CyListThumbnailTypeOfImageList(CyThumbnailTypeCommonImplement<CyImageListThumbnail> thumbnailTypeCommonImplement) {
        // No factory object is given here; this kind supplies thumbnails through its own create
        // override.
        super(thumbnailTypeCommonImplement, null);
    }

    /**
     * サムネイルを生成する。
     *
     * @param index      サムネイル番号
     * @param lineStatus 段状態
     * @param content    コンテンツオブジェクト
     * @return サムネイル
     */
    @Override
    protected CyImageListThumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
        // A new thumbnail object is constructed on every call, with nothing reused inside this
        // method.
        return new CyImageListThumbnail(index, lineStatus, content);
    }

    /**
     * サムネイル種別番号を取得する。
     *
     * @return サムネイル種別番号
     */
    @Override
    public int getTypeNumber() {
        return 6;
    }

    //</editor-fold>
}
