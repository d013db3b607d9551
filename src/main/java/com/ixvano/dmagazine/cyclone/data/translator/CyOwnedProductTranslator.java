package com.ixvano.dmagazine.cyclone.data.translator;

import com.ixvano.dmagazine.cyclone.core.product.CyOwnedProduct;

import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;

/**
 * CyOwnedProduct Translator interface
 */
public interface CyOwnedProductTranslator {

    /**
     * Create CyOwnedProduct from RichOwnedProductInfo
     * @param owned translation source
     * @return Result of translation
     */
    CyOwnedProduct toOwnedProduct(RichOwnedProductInfo owned);
}
