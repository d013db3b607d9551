/*
 * Holds one product entry of an article spine: a product index id, a product id, a page order, a
 * first page order and a spine index, all fixed in the constructor. The two page orders are stored
 * as ints and turned into strings only when first asked for. Each string is then kept in its own
 * cache field, so later calls return the same string without converting again.
 */
package com.ixvano.dmagazine.cyclone.core.product;

/**
 * 記事スパインの商品情報を表すクラス
 *
 */
public class CyArticleSpineProduct
{
    private final String  mProductIndexId;
    private final String  mProductId;
    private final int     mPageOrderInt;
    /**
     * Stays null until getPageOrder first runs. It is not final because it is filled in lazily.
     */
    private       String  mPageOrderCache;
    private final int     mFirstPageOrderInt;
    private       String  mFirstPageOrderCache;

    private final String  mSpineIndex;

    public CyArticleSpineProduct(String productIndexId,
                                 String productId,
                                 int    pageOrderInt,
                                 int    firstPageOrderInt,
                                 String spineIndex)
    {
        mProductIndexId     = productIndexId;
        mProductId          = productId;
        mPageOrderInt       = pageOrderInt;
        mPageOrderCache     = null;
        mFirstPageOrderInt  = firstPageOrderInt;
        mFirstPageOrderCache= null;
        mSpineIndex         = spineIndex;
    }

    /**
     * Returns the product index id, not mProductId, which comes from getProductId instead.
     */
    public String getId()
    {
        return mProductIndexId;
    }

    public String getPageOrder()
    {
        // 文字列変換結果のキャッシュ
        String pageOrderCache = mPageOrderCache;
        // On the first call the int is converted and stored. For example, page order 7 becomes
        // "7", and every later call returns that cached "7" directly.
        if (pageOrderCache == null)
        {
            pageOrderCache      = mPageOrderInt + "";
            mPageOrderCache     = pageOrderCache;
        }
        return pageOrderCache;
    }

    public String getFirstPageOrder()
    {
        // 文字列変換結果のキャッシュ
        String firstPageOrderCache = mFirstPageOrderCache;
        // Works the same way as getPageOrder, but with its own cache, so each order is converted
        // at most once per instance when calls do not overlap.
        if (firstPageOrderCache == null)
        {
            firstPageOrderCache     = mFirstPageOrderInt + "";
            mFirstPageOrderCache    = firstPageOrderCache;
        }
        return firstPageOrderCache;
    }

    public String getProductId()
    {
        return mProductId;
    }
    public String getSpineIndex()
    {
        return mSpineIndex;
    }

}
