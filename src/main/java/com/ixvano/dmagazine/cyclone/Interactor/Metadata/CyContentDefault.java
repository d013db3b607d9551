/*
 * Wraps a CyProduct and answers each content query by delegating to it, substituting null, false,
 * 0 or "000" when the product is missing. Book type, buy status and sale start date are held here
 * and set by callers rather than read from the product. The buy status starts at 0x30, goes back
 * to it on resetContentStatusWhenRefresh, and setBuyStatusFromResult lets an undetermined result
 * replace only that starting value. The page-order methods branch on isEx(): Ex contents read the
 * order from the product, while others look it up through the base class's product info and index
 * ID.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

import java.util.HashMap;
import java.util.List;

import jp.ixrivo.app.core.content.content.ContentStatus;

public class CyContentDefault extends CyContent {

    /**
     * May be null, which every delegating getter checks for; it is protected so CyContentEx can
     * read it, and after construction only setUpdatedContentNeedsSync replaces it, and only with a
     * non-null product.
     */
    protected CyProduct mProduct;
    private byte _bookType;
    private byte _buyStatus;
    private CyInflexibleDateWithoutTimezone _saleStartDate;

    public CyContentDefault(CyProduct product, CyTag tag) {
        super(tag);
        mProduct = product;
        // Starting values: book type 100, buy status 0x30 (the value setBuyStatusFromResult always
        // lets through), and no sale start date.
        _bookType = 100;
        _buyStatus = 0x30;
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
            // A missing product or a null segment both give "000", so callers never receive a null
            // segment number.
            return "000";
        }

        String segment = mProduct.getSegmentNo();
        if (segment == null) {
            return "000";
        }

        return segment;
    }

    @Override
    public String getType() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getType();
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
    public boolean isHide() {
        if (mProduct == null) {
            return false;
        }

        return mProduct.isHide();
    }

    @Override
    public String getVisitingType() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getVisitingType();
    }

    @Override
    public Object getCachedDatetime() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getCachedDatetime();
    }

    @Override
    public Object getLastSaveDate() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getLastSaveDate();
    }

    @Override
    public Object getLatestPvDate() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getLatestPvDate();
    }

    @Override
    public HashMap<String, Object> getValue() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getValue();
    }

    @Override
    public Object getStartDate() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getStartDate();
    }

    @Override
    public List<String> getGenreIdList() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getGenreIdList();
    }

    @Override
    public String getPageOrderLunchForViewer() {
        // Only Ex contents report a launch page order, and only when the product's launch flag is
        // exactly "1"; for example, order "12" with flag "0" gives null, as does a null order or a
        // null flag.
        if (isEx()) {
            if (mProduct == null) {
                return null;
            }

            String order = mProduct.getPageOrder();
            String isLaunch = mProduct.getIsPageLaunch();

            if (order == null || isLaunch == null) {
                return null;
            }

            if (isLaunch.equals("1")) {
                return order;
            }

            return null;
        }

        return null;
    }

    @Override
    public String getPageOrderSimple() {
        if (isEx()) {
            if (mProduct == null) {
                return null;
            }

            return mProduct.getPageOrder();
        }

        // For non-Ex contents the start page order is looked up for this content's index ID in the
        // product info, and the result is null while no info has been set.
        CyProductInfo info = this.getProductInfo();
        if (info != null) {
            return info.getIndexStartPageOrder(this.getIndexID());
        }

        return null;
    }

    @Override
    public String getLocationDetail() {
        if (mProduct == null) {
            return null;
        }

        return mProduct.getLocationDetail();
    }

    @Override
    public int getColumnCount() {
        if (mProduct == null) {
            return 0;
        }

        return mProduct.getColumnCount();
    }

    @Override
    public void setBookType(byte type) {
        _bookType = type;
    }

    @Override
    public byte getBookType() {
        return _bookType;
    }

    @Override
    public void setSaleStartDate(CyInflexibleDateWithoutTimezone date) {
        _saleStartDate = date;
    }

    /**
     * Returns whether a sale start date is held after the call: a non-null argument replaces the
     * stored date, while null keeps the stored date and reports whether one exists.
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

    @Override
    public void setBuyStatusFromFlag(byte buyStatus) {
        _buyStatus = buyStatus;
    }

    @Override
    public void setBuyStatusFromResult(ContentStatus result) {
        // Maps the result to 0 for NOT_PURCHASED and 1 for PURCHASED; a null result, a null
        // purchase status or any other status gives 2.
        int status = 2;
        if (result != null)
        {
            ContentStatus.PurchaseStatus purchaseStatus = result.getPurchaseStatus();
            if (purchaseStatus != null) {
                if (purchaseStatus.equals(ContentStatus.PurchaseStatus.NOT_PURCHASED)) {
                    status = 0;
                } else if (purchaseStatus.equals(ContentStatus.PurchaseStatus.PURCHASED)) {
                    status = 1;
                }
            }
        }

        // A definite 0 or 1 always overwrites, but 2 overwrites only the starting 0x30. So if a
        // status of 1 is stored and a later null result yields 2, the stored 1 is kept.
        if (_buyStatus == 0x30 || status != 2) {
            _buyStatus = (byte)status;
        }
    }

    @Override
    public byte getBuyStatus() {
        return _buyStatus;
    }

    @Override
    public void resetContentStatusWhenRefresh() {
        super.resetContentStatusWhenRefresh();
        // After the base reset, the buy status returns to 0x30 so that the next result, even an
        // undetermined one, is accepted.
        _buyStatus = 0x30;
    }

    @Override
    public void setUpdatedContentNeedsSync(CyProduct product) {
        // A null product is ignored, so the getters keep answering from the previous product.
        if (product == null) {
            return;
        }

        mProduct = product;
    }

}
