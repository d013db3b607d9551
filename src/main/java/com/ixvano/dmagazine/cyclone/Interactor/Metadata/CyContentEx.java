/*
 * Extends the default content for Ex contents. Because isEx() always returns true,
 * CyContentDefault's page-order methods take their product-based branch. The class adds a date, a
 * sale stop date, a reading byte, an edit-selection flag, and a flag that becomes true when
 * product info is set and false again on refresh or resetIsFinishedSortRequest. Content name and
 * type come from the product first and fall back to the base class or to a mapping from the book
 * type.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;
import com.ixvano.dmagazine.cyclone.core.specification.CyContentTypeSpecification;

import jp.ixrivo.app.core.content.content.ContentStatus;

public class CyContentEx extends CyContentDefault {

    /**
     * Only replaced by non-null values, through setDate or resetDate, so once set it stays set.
     */
    private CyInflexibleDateWithoutTimezone _date;
    private CyInflexibleDateWithoutTimezone mSaleStopDate = null;
    private boolean _isEditSelect;
    private boolean _isFinishedSortRequest;
    private byte _readingByte;

    public CyContentEx(CyProduct product, CyTag tag) {
        super(product, tag);

        _date = null;
        _isFinishedSortRequest = false;
        _readingByte = 0x30;
        _isEditSelect = false;
    }

    @Override
    public String getContentName() {
        if (mProduct == null) {
            return super.getContentName();
        }

        // When the product has no content name, the base class supplies one.
        String contentName = mProduct.getContentName();
        if (contentName == null) {
            return super.getContentName();
        }
        return contentName;
    }

    @Override
    public String getContentType() {
        // When the product gives no type, or there is no product, the type is derived from the
        // book type, which CyContentDefault starts at 100.
        String contentType = this.getType();
        if (contentType != null) {
            return contentType;
        }

        return CyContentTypeSpecification.getContentTypeFromBookType(this.getBookType());
    }

    @Override
    public void setProductInfo(CyProductInfo productInfo, CyMetadataCalc metadataCalc, CyInflexibleDateFormatter dateFormatter) {
        super.setProductInfo(productInfo, metadataCalc, dateFormatter);
        // Set after the base call has stored the info, and cleared by resetInfoWhenRefresh and
        // resetIsFinishedSortRequest.
        _isFinishedSortRequest = true;
    }

    @Override
    public void resetInfoWhenRefresh() {
        super.resetInfoWhenRefresh();
        _isFinishedSortRequest = false;
    }

    @Override
    public void setDate(CyInflexibleDateWithoutTimezone date)
    {
        if (date != null) {
            _date = date;
        }
    }

    @Override
    public void setSaleStopDate(CyInflexibleDateWithoutTimezone saleStopDate)
    {
        mSaleStopDate = saleStopDate;
    }

    /**
     * Returns whether a date is held after the call: a non-null argument replaces it, and null
     * only reports the existing state.
     */
    @Override
    public boolean resetDate(CyInflexibleDateWithoutTimezone date) {
        if (date != null) {
            _date = date;
            return true;
        }

        return _date != null;
    }

    @Override
    public void resetIsFinishedSortRequest() {
        _isFinishedSortRequest = false;
    }

    @Override
    public boolean isFinishedSortRequest() {
        return _isFinishedSortRequest;
    }

    @Override
    public void setReadingByte(byte readingByte) {
        _readingByte = readingByte;
    }

    @Override
    public void setReadingStatus(ContentStatus status) {
        // Maps UNREAD to 8 and FINISHED_READING to 9; a null status, a null reading status or any
        // other value stores 0.
        int readStatus = 0;

        if (status != null)
        {
            ContentStatus.ReadingStatus readingStatus = status.getReadingStatus();

            if (readingStatus != null) {
                if (readingStatus == ContentStatus.ReadingStatus.UNREAD) {
                    readStatus = 8;
                } else if (readingStatus == ContentStatus.ReadingStatus.FINISHED_READING) {
                    readStatus = 9;
                }
            }
        }

        this.setReadingByte((byte)readStatus);
    }

    @Override
    public byte getReadingByte() {
        // A stored 100 is reported as 0; every other value, including the starting 0x30, is
        // returned unchanged.
        if (_readingByte == 100) {
            return 0;
        }
        return _readingByte;
    }

    @Override
    public CyInflexibleDateWithoutTimezone getDate()
    {
        return _date;
    }

    @Override
    public CyInflexibleDateWithoutTimezone getSaleStopDate()
    {
        return mSaleStopDate;
    }

    @Override
    public void setSelectedStateOnEdit(boolean isSelect) {
        _isEditSelect = isSelect;
    }

    @Override
    public boolean isSelectedOnEdit() {
        return _isEditSelect;
    }

    @Override
    public boolean isEx() {
        return true;
    }
}
