/*
 * Declares asynchronous product and tag lookups that report results through single-method
 * callbacks instead of return values. Each nested callback narrows CyCallbackOnFinishedWith or
 * CyCallbackOnFinishedWith2 to a concrete result type. The $_CC helper classes in this package
 * forward an untyped onFinished call to these typed methods by casting. Most fetch methods take a
 * nullable CyCancellationToken. translateProducts is the only member that returns its result
 * directly.
 */
package com.ixvano.dmagazine.cyclone.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith2;
import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationToken;
import com.ixvano.dmagazine.cyclone.core.product.CyOwnedProducts;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslator;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.history.SortDataType;

public interface CyProductRepository {
    interface ProductListCallback extends CyCallbackOnFinishedWith<List<CyProduct>> {
        void onFinished(List<CyProduct> obj);
    }
    interface ProductInfoCallback extends CyCallbackOnFinishedWith<CyProductInfo> {
        void onFinished(CyProductInfo obj);
    }
    /**
     * Delivers two strings at once, a product id and a segment number, rather than a wrapping
     * object.
     */
    interface ProductIdAndSegmentNoCallback extends CyCallbackOnFinishedWith2<String, String> {
        void onFinished(String productId, String segmentNo);
    }
    interface OwnedProductsCallback extends CyCallbackOnFinishedWith<CyOwnedProducts> {
        void onFinished(CyOwnedProducts obj);
    }
    interface TagIdListCallback extends CyCallbackOnFinishedWith<List<CyTagEntity>> {
        void onFinished(List<CyTagEntity> obj);
    }
    interface TagInfoCallback extends CyCallbackOnFinishedWith<CyTagInfo> {
        void onFinished(CyTagInfo obj);
    }

    void release();
    void fetchProductInfo(String bibId, String contentId, @Nullable CyCancellationToken cancellationToken, ProductInfoCallback callback);
    /**
     * A null filter list is allowed by the annotation, as is a null cancellation token.
     */
    void fetchListWithTagId(String tagId,
                            int offset,
                            byte applicationType,
                            @Nullable CyCancellationToken cancellationToken,
                            @Nullable List<CyProductFilter> filter,
                            ProductListCallback callback);
    /**
     * Takes neither a token nor arguments, so this lookup cannot be cancelled through this
     * interface.
     */
    void fetchRichOwnedList(OwnedProductsCallback callback);
    void fetchTagIdListWithTabId(String tabId, @Nullable CyCancellationToken cancellationToken, TagIdListCallback callback);
    void fetchTagInfoWithTagId(String tagId, boolean isGet, @Nullable CyCancellationToken cancellationToken, TagInfoCallback callback);
    void fetchPriorIdWithTagId(String tagId, boolean isRight, @Nullable CyCancellationToken cancellationToken, ProductIdAndSegmentNoCallback callback);
    /**
     * Uses the generic callback directly: one list of string ids for each SortDataType.
     */
    void fetchReadingHistoryIdList(CyCallbackOnFinishedWith<Map<SortDataType, List<String>>> callback);
    /**
     * Synchronous: turns raw key-value maps into CyProduct objects with the given translator,
     * which is passed the offset.
     */
    List<CyProduct> translateProducts(@NonNull List<Map<String, Object>> hashList, CyProductTranslator translator, int offset);
}
