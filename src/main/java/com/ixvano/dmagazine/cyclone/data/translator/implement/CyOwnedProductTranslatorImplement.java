/*
 * Converts a RichOwnedProductInfo into a CyOwnedProduct. The source is wrapped in a
 * CyRichOwnedProductInfo, and its creation and sale-start times are turned into
 * CyInflexibleDateWithoutTimezone values through the CyMetadataCalc. The date formatter is built
 * once in the constructor and shared by every conversion.
 */
package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.core.product.CyOwnedProduct;
import com.ixvano.dmagazine.cyclone.data.CyRichOwnedProductInfo;
import com.ixvano.dmagazine.cyclone.data.translator.CyOwnedProductTranslator;

import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;

/**
 * CyOwnedProduct Translator implement class
 */
public class CyOwnedProductTranslatorImplement implements CyOwnedProductTranslator {
    protected final CyMetadataCalc mMetadataCalc;
    protected final CyInflexibleDateFormatter mDateFormatter;


    /**
     * Construct
     * @param calc converter helper
     */
    public CyOwnedProductTranslatorImplement(final CyMetadataCalc calc) {
        mMetadataCalc = calc;
        // The formatter is created once per translator and reused by every toOwnedProduct call; a
        // null calc makes this line throw NullPointerException.
        mDateFormatter = mMetadataCalc.createDateFormatter();
    }

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyOwnedProductTranslator
     *  #toOwnedProduct(jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo)
     */
    @Override
    public CyOwnedProduct toOwnedProduct(RichOwnedProductInfo owned) {
        // Null input, or input whose id is null, gives null rather than a product, so callers must
        // handle a null result.
        if (owned == null || owned.getId() == null) {
            return null;
        }
        CyRichOwnedProductInfo rich = new CyRichOwnedProductInfo(owned);
        // Both times are converted with the same shared formatter, so they are read in one
        // consistent format.
        CyInflexibleDateWithoutTimezone createTime = mMetadataCalc.objectToDate(rich.getCreateTime(), mDateFormatter);
        CyInflexibleDateWithoutTimezone saleStartTime = mMetadataCalc.objectToDate(rich.getSaleStartTime(),
                mDateFormatter);
        // The wrapped info is passed on together with the two parsed times.
        return new CyOwnedProduct(rich, createTime, saleStartTime);
    }
}
