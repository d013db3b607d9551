/*
 * Lightweight content backed by a CyMagazineProduct, which supplies ID, segment, texts and start
 * date. The book type and its type string are fixed at construction, and only the sale start date
 * can change afterwards. createMagazineFromCopy builds one of these from any CyContent.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.core.product.CyMagazineProduct;

public class CyContentSimple extends CyContent {

    private CyMagazineProduct mProduct;
    private CyInflexibleDateWithoutTimezone _saleStartDate;
    private byte mBookType;
    private String mTypeString;


    /**
     * The source content must be non-null, since it is read without a check. A book-type-4 source
     * gives its ID from getProductIDNotNullFromID, its magazine name as main text and no sub text;
     * any other source has its ID, main text and sub text copied. The copy always gets book type
     * 2, whatever the source type.
     */
    public static CyContentSimple createMagazineFromCopy(CyContent content, CyTag tag) {

        CyMagazineProduct magazine = null;

        if (content.getBookType() == 4) {
            magazine = new CyMagazineProduct(
                    content.getProductIDNotNullFromID(),
                    content.getSegmentNo(),
                    content.getMagazineName(),
                    null,    // text sub
                    content.getStartDate());
        } else {
            magazine = new CyMagazineProduct(
                    content.getId(),
                    content.getSegmentNo(),
                    content.getTextMain(),
                    content.getTextSub(),
                    content.getStartDate());
        }

        return new CyContentSimple(magazine, tag, (byte) 2);
    }

    public CyContentSimple(CyMagazineProduct product, CyTag tag, byte type) {
        super(tag);
        mProduct = product;
        mBookType = type;
        // Book type 4 gives type string "3", and any other book type gives "2".
        if (type == 4) {
            mTypeString = "3";
        } else {
            mTypeString = "2";
        }

        _saleStartDate = null;
    }

    @Override
    public String getId() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getId();
    }

    @Override
    public String getSegmentNo() {
        if (mProduct == null) {
            // As in CyContentDefault, a missing product or a null segment gives "000".
            return "000";
        }

        String segment = mProduct.getSegmentNo();
        if (segment == null) {
            return "000";
        }

        return segment;
    }

    @Override
    public byte getBookType() {
        return mBookType;
    }

    @Override
    public String getType() {
        return mTypeString;
    }

    @Override
    public String getTextMain() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getTextMain();
    }

    @Override
    public String getTextSub() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getTextSub();
    }

    @Override
    public Object getStartDate() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getStartDate();
    }

    @Override
    public void setSaleStartDate(CyInflexibleDateWithoutTimezone date) {
        _saleStartDate = date;
    }

    /**
     * Returns whether a sale start date is held after the call; null keeps the stored date.
     */
    @Override
    public boolean resetSaleStartDate(CyInflexibleDateWithoutTimezone date) {
        if (date != null) {
            _saleStartDate = date;
            return true;
        }

        if (_saleStartDate != null) {
            return true;
        }

        return false;
    }

    @Override
    public CyInflexibleDateWithoutTimezone getSaleStartDate() {
        return _saleStartDate;
    }
}
