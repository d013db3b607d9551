/*
 * Content for one table-of-contents spine entry, built from a spine product plus the article
 * content that opened it. Id, page orders, product id and spine index come from the product and
 * are null when no product was given. Segment number and magazine name are taken from the caller
 * content, so that content must be non-null for those two getters. Type, book type and the
 * timeline flag are fixed values.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.core.product.CyArticleSpineProduct;

/**
 * 目次のスクロールの始点
 */
public class CyContentArticleSpine extends CyContent {
    /**
     * May be null; every product-based getter checks it before use.
     */
    private CyArticleSpineProduct mProduct;    // 紐付け商品
    private CyContent mCallerContent;        // 呼び出し元のContent

    /**
     * コンストラクタ
     *
     * @param articleSpineProduct 目次商品
     * @param callerContent       呼び出し元記事Content
     * @param callerTag           Tag
     */
    public CyContentArticleSpine(CyArticleSpineProduct articleSpineProduct, CyContent callerContent, CyTag callerTag) {
        super(callerTag);
        mProduct = articleSpineProduct;
        mCallerContent = callerContent;
    }

    /**
     * 商品IDを返す
     * 商品がない場合はnullを返す
     *
     * @return 目次商品ID
     */
    @Override
    public String getId() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getId();
    }

    /**
     * SegmentNoを返す
     * 記事と同じSegmentNo
     *
     * @return SegmentNo
     */
    @Override
    public String getSegmentNo() {
        // Unlike the product getters, there is no null check here; a null caller content fails on
        // this call.
        return mCallerContent.getSegmentNo();
    }

    /**
     * MagazineNameを返す
     * 記事と同じMagazineName
     *
     * @return MagazineName
     */
    @Override
    public String getMagazineName() {
        return mCallerContent.getMagazineName();
    }

    /**
     * ビューア起動用のPageOrderを返す
     * 商品がない場合はnullを返す
     *
     * @return PageOrder
     */
    @Override
    public String getPageOrderLunchForViewer() {
        if (mProduct == null) {
            return null;
        }

        // Viewer launch and bookmark lookup both use the first page order, whereas
        // getPageOrderSimple uses the product's own page order.
        return mProduct.getFirstPageOrder();
    }

    /**
     * PageOrderを返す
     * 商品がない場合はnullを返す
     *
     * @return PageOrder
     */
    @Override
    public String getPageOrderSimple() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getPageOrder();
    }

    /**
     * BookMark用のPageOrderを返す
     *
     * @return BookMark用PageOrder
     */
    @Override
    public String getPageOrderForGetBookmark() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getFirstPageOrder();
    }

    /**
     * 商品IDを返す
     *
     * @return 商品ID
     */
    @Override
    public String getProductIdForSpine() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getProductId();
    }

    /**
     * 目次スクロールのindex
     *
     * @return index
     */
    @Override
    public String getSpineIndex() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getSpineIndex();
    }

    /**
     * 目次スクロールのindex
     * nullの場合は空文字を返す
     *
     * @return index
     */
    @Override
    public String getSpineIndexNotNull() {
        // Goes through getSpineIndex, so a missing product also yields "".
        String spineIndex = getSpineIndex();

        return spineIndex == null ? "" : spineIndex;
    }

    /**
     * BookTypeを返す
     *
     * @return BookType
     */
    @Override
    public byte getBookType() {
        return 4;
    }

    /**
     * 商品タイプを返す
     *
     * @return 商品タイプ(3:目次)
     */
    @Override
    public String getType() {
        return "3";
    }

    /**
     * 目次タイプかどうかを返す
     *
     * @return true:目次タイプ / false:目次タイプではない
     */
    @Override
    public boolean isArticleTimeLine() {
        return true;
    }
}
