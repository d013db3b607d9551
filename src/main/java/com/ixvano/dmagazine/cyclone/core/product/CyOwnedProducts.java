/*
 * Sorts a list of owned products into several views, all built in the constructor: three lists
 * split by archive state, a map of unarchived products grouped by series tag id and sorted within
 * each series, a map from series tag id to the ids of unarchived and archived products, and a list
 * of ids that belong to no series. The three lists must exist before the two aggregate methods
 * run, because both read them. After construction nothing changes these views, and the getters
 * return wrappers or copies of them.
 */
package com.ixvano.dmagazine.cyclone.core.product;

import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 象徴する概念は"所有している商品"の一覧。
 * 所有商品の一覧を、端末のアプリが解釈しやすい状態にデータを整えたクラス。
 *
 */
public class CyOwnedProducts
{
    /**
     * The predicate passed to extractFromProducts; the constructor supplies it as a lambda for
     * each archive state.
     */
    private interface CyOwnedProductSelector
    {
        boolean isSelect(CyOwnedProduct product);
    }

    private final List<CyOwnedProduct>      mUnarchivedProducts;
    private final List<CyOwnedProduct> mArchivedProducts;
    private final List<CyOwnedProduct> mProductsWithErrorOfArchived;
    private final Map<String, List<CyOwnedProduct>>    mSeries;
    private final Map<String, List<CyOwnedProduct>>    mArchivedSeries;
    /**
     * Ids of unarchived or archived products whose series tag id is null or "", plus the id of
     * every archive-error product.
     */
    private final List<String>                      mIdsOfNoSeriesProduct;
    private final Map<String, List<String>>         mSeriesTagTable; // 所有しているシリーズタグIDと IdListのテーブル



    /**
     *
     * @param products 所有商品の一覧
     */
    public CyOwnedProducts(List<CyOwnedProduct> products)
    {
        // 商品を分類したデータを、先に用意しておく

        mUnarchivedProducts     = extractFromProducts(products,
                                                        (CyOwnedProduct product) -> product.isNoArchived());
        // Each list is filtered on its own, so which lists take a product depends only on that
        // product's three archive flags.
        mArchivedProducts       = extractFromProducts(products,
                                                        (CyOwnedProduct product) -> product.isArchived());
        mProductsWithErrorOfArchived = extractFromProducts(products,
                                                        (CyOwnedProduct product) -> product.isErrorOfArchived());

        mSeries                 = new HashMap<>();  // 連想配列
        mArchivedSeries         = new HashMap<>();
        // The size of the input is used only as a starting capacity for the list.
        mIdsOfNoSeriesProduct   = new ArrayList<>(products.size());

        mSeriesTagTable                 = new HashMap<>();

        // Fills mSeriesTagTable and mIdsOfNoSeriesProduct from the three lists built above.
        aggregateSeriesIdFromAllOwnedProduct();

        // Only unarchived products are grouped into mSeries.
        aggregateClassifiedMapBySeries(mUnarchivedProducts);
    }



    public boolean   isEmpty()
    {
        // True only when all three lists are empty. extractFromProducts always returns a list, so
        // the null checks never decide the result here.
        boolean result = CyCollections.isNullOrEmpty(mUnarchivedProducts) &&
                        CyCollections.isNullOrEmpty(mArchivedProducts) &&
                        CyCollections.isNullOrEmpty(mProductsWithErrorOfArchived);
        return result;
    }

    public int       size()
    {
        int unarchSize = (mUnarchivedProducts==null) ? (0) : (mUnarchivedProducts.size());
        int archSize   = (mArchivedProducts==null)   ? (0) : (mArchivedProducts.size());
        int errSize    = (mProductsWithErrorOfArchived==null) ? (0) : (mProductsWithErrorOfArchived.size());

        // Adds the three list sizes. A product taken into more than one list is counted once for
        // each list.
        return unarchSize + archSize + errSize;
    }

    public List<CyOwnedProduct>  getNoArchivedProducts()
    {

        // Immutableラッパーを作って、呼び出し元でのCollectionのModifyを防ぐ

        List<CyOwnedProduct> listReadOnly = Collections.unmodifiableList(mUnarchivedProducts);
        return listReadOnly;
    }



    public List<CyOwnedProduct> getArchivedProducts()
    {
        List<CyOwnedProduct> listReadOnly = Collections.unmodifiableList(mArchivedProducts);
        return listReadOnly;
    }

    public Map<String, List<CyOwnedProduct>> getClassifiedProductsBySeries()
    {
        // Only the map itself is read-only. The series lists inside it are the same objects the
        // class holds, so callers can still change them.
        return Collections.unmodifiableMap(mSeries);
    }

    public Map<String, List<String>>  getClassifiedIdBySeriesTagId()
    {
        // 呼び出し元でMapをModifyされないよう、コピーを返す

        HashMap<String, List<String>> uncheckedMap = new HashMap<>(mSeriesTagTable);

        return  uncheckedMap;
    }

    public List<String> getIdsOfNoSeriesProduct()
    {
        return Collections.unmodifiableList(mIdsOfNoSeriesProduct);
    }

    /**
     * 所有している商品の並びを、"シリーズ単位"の分類データの連想配列に集計し、
     * シリーズごとに商品を並び替える。
     *
     */
    private void aggregateClassifiedMapBySeries(List<CyOwnedProduct> products)
    {
        if (CyCollections.isNullOrEmpty(products))
        {
            return;
        }

        for (CyOwnedProduct product : products)
        {
            // シリーズ未分類の商品は "" をキーにまとめる
            String classifiedKey = (product.isSeries() && !product.isUnclassifiedSeries()) ?
                                     product.getSeriesTagId() : ("");

            List<CyOwnedProduct> productsBySeries = mSeries.get(classifiedKey);
            if (productsBySeries == null)
            {
                productsBySeries = new ArrayList<>();
                mSeries.put(classifiedKey, productsBySeries);
            }
            productsBySeries.add(product);
        } // : products

        // Sorts each series list in place. The "" group is skipped, so unclassified products keep
        // their input order.
        Iterator<String> keys = mSeries.keySet().iterator();
        while (keys.hasNext())
        {
            String key = keys.next();
            if (("").equals(key))
            {
              // シリーズ未所属は対象外
              continue;
            }
            List<CyOwnedProduct> productsPerSeries = mSeries.get(key);
            if (productsPerSeries == null)
            {
               continue;
            }
            // 同一シリーズ内の product 間でソート順をつける

            Comparator<CyInflexibleDateWithoutTimezone> comparatorInflexibleTz  = (CyInflexibleDateWithoutTimezone lt,
                                                                                    CyInflexibleDateWithoutTimezone rt) ->lt.compareTo(rt);
            Comparator<Integer>     comparatorInteger   = (Integer lt, Integer rt)->lt.compareTo(rt);
            Comparator<String>      comparatorString    = (String  lt, String  rt)->lt.compareTo(rt);

            // Orders by series sort order descending, then created time descending, then id
            // ascending. For example, with sort orders 2 and 5 the product with 5 comes first.
            // With equal orders the later created one comes first, and with both equal "p1" comes
            // before "p2".
            Collections.sort(productsPerSeries, (CyOwnedProduct lt, CyOwnedProduct rt) ->
            {
                int result = 0;

                // Order#1
                //  DESC sortなので、ltとrtを逆に渡す
                result = CyObjects.compare(rt.getSeriesSortOrder(),
                                           lt.getSeriesSortOrder(),
                                           comparatorInteger);
                if (result != 0)
                {
                    return result;
                }
                // Order#2
                //  DESC sortなので、ltとrtを逆に渡す
                result = CyObjects.compare(rt.getCreateTime(),
                                           lt.getCreateTime(),
                                           comparatorInflexibleTz);
                if (result != 0)
                {
                    return result;
                }
                // Order#3
                //  ASC
                result = CyObjects.compare(lt.getId(),
                                           rt.getId(),
                                           comparatorString);
                return result;
            }); // :each Series
        }
    }

    /**
     * Returns the first series tag name that is neither null nor empty, or null when products is
     * null or no such name exists.
     */
    private String getSeriesTagName(Iterable<CyOwnedProduct> products)
    {
        if (products == null)
        {
            return null;
        }
        for (CyOwnedProduct product : products)
        {
            String tagName = product.getSeriesTagName();
            if (CyString.isNullOrEmpty(tagName))
            {
                continue;
            }
            return tagName;

        }
        return null;
    }

    /**
     * シリーズタグIDごとのProductIdの一覧と、
     * シリーズに分類されない商品(未分類/errOfArch)のProductIdの一覧を構築する
     */
    private void aggregateSeriesIdFromAllOwnedProduct()
    {
        // Index 0 holds the unarchived list and index 1 the archived list, which matches the loop
        // bound of 2.
        List<CyOwnedProduct>[] arrayOfProductLists = new List[] {mUnarchivedProducts, mArchivedProducts};
        for (int i=0; i<2; i++)
        {
            List<CyOwnedProduct> products = arrayOfProductLists[i];
            for (CyOwnedProduct product : products)
            {
                // A product counts as classified only when its tag id is neither null nor "".
                boolean isClassifiedProduct =   product.isSeries()                  &&
                                                (!product.isUnclassifiedSeries());

                if (isClassifiedProduct)
                {
                    String seriesTagId = product.getSeriesTagId();

                    List<String> productIdList = mSeriesTagTable.get(seriesTagId);
                    if (productIdList == null)
                    {
                        productIdList = new ArrayList<>();
                        mSeriesTagTable.put(seriesTagId, productIdList);
                    }

                    String productId = product.getId();
                    // Ids are added in list order, unarchived ones first and then archived ones.
                    // Duplicates are kept.
                    productIdList.add(productId);
                }
                else
                {
                    // シリーズ未分類の商品
                    String productId = product.getId();
                    mIdsOfNoSeriesProduct.add(productId);
                }
            }  // : each Product

        }

        // アーカイブエラーの商品
        List<CyOwnedProduct> products = mProductsWithErrorOfArchived;
        // Archive-error products always go to the no-series list, whatever their series tag is.
        for (CyOwnedProduct product : products)
        {
            String productId = product.getId();
            mIdsOfNoSeriesProduct.add(productId);
        }

    }


    /**
     * Always returns a new list that keeps the input order. It is empty when products is null or
     * empty.
     */
    private static List<CyOwnedProduct> extractFromProducts(List<CyOwnedProduct> products,
                                                            CyOwnedProductSelector selector)
    {
        List<CyOwnedProduct> validProducts = new ArrayList<>();
        if (CyCollections.isNullOrEmpty(products))
        {
            return validProducts;
        }
        for (CyOwnedProduct product : products)
        {
            if (selector.isSelect(product))
            {
                validProducts.add(product);
            }
        }
        return validProducts;
    }
}
