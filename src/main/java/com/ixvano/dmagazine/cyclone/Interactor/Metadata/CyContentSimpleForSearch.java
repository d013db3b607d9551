/*
 * Search-result content that keeps its own hide flag and index and tracks one sub-function
 * request. The function type codes 0x01, 0x02, 0x04 and 0x10 are matched by the interest,
 * favorite, download and bookmark setters. Two CyCancelCheck references drive the tracking: the
 * requesting check is recorded by needsRightUpFromFinish, and the setted check is recorded by
 * whichever setter matches the current sub-function type. Changing the type clears both.
 * selectSubFunctionButton also clears both and raises a one-shot priority flag that
 * shouldSubFunctionPriorityRequestWithReset reads and clears.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.core.product.CyMagazineProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

public class CyContentSimpleForSearch extends CyContentSimple {

    /**
     * Starts at 0, which none of the select setters match, so no setted check is recorded until a
     * type is set.
     */
    private byte mSubFunctionType = 0;
    private CyCancelCheck mSubFuntionRequestingCancelCheck = null;
    private CyCancelCheck mSubFuntionSettedCancelCheck = null;
    private boolean mShouldSubFunctionPriorityRequest = false;

    private boolean mIsHide;
    private int mIndex;

    public CyContentSimpleForSearch(CyMagazineProduct product, CyTag tag, byte type, boolean isHide) {
        super(product, tag, type);
        mIsHide = isHide;
        mIndex = 0;
    }

    @Override
    public void setHideState(byte hideState, byte purchaseState) {
        // A hide state of 1 is dropped when the purchase state is 0, so the content is hidden only
        // when hideState is 1 and purchaseState is not 0.
        if (hideState == 1 && purchaseState == 0) {
            hideState = 0;
        }

        mIsHide = (hideState == 1);
    }

    @Override
    public void setIsHide(boolean isHide, byte purchaseState) {
        // A purchase state of 0 forces the content visible, whatever isHide says.
        if (purchaseState==0) {
            isHide = false;
        }
        mIsHide = isHide;
    }

    @Override
    public boolean isHide() {
        return mIsHide;
    }

    @Override
    public String getPageOrderSimple() {
        CyProductInfo info = this.getProductInfo();
        if (info != null) {
            return info.getIndexStartPageOrder(this.getIndexID());
        }

        return null;
    }

    @Override
    public boolean needsRightUpFromFinish(CyCancelCheck cancelCheck, byte functionType) {
        // A null check gives false. A different function type defers to the base class. With no
        // setted check yet, the request is recorded and true is returned. A check equal to the
        // setted one gives false, because that request has already been applied. Any other check
        // is recorded and gives true.
        if (cancelCheck == null) {
            return false;
        }

        if (mSubFunctionType != functionType) {
            return super.needsRightUpFromFinish(cancelCheck, functionType);
        }

        if (mSubFuntionSettedCancelCheck == null) {
            mSubFuntionRequestingCancelCheck = cancelCheck;
            return true;
        }

        if (cancelCheck.equals(mSubFuntionSettedCancelCheck)) {
            return false;
        }

        mSubFuntionRequestingCancelCheck = cancelCheck;
        return true;
    }

    @Override
    public void setFavoriteSelectWithoutPlanSwitch(byte isSelect, CyCancelCheck cancelCheck) {
        super.setFavoriteSelectWithoutPlanSwitch(isSelect, cancelCheck);

        if (mSubFunctionType == 0x02) {
            mSubFuntionSettedCancelCheck = cancelCheck;
        }
    }

    @Override
    public void setDownloadSelectWithoutPlanSwitch(byte isSelect, CyCancelCheck cancelCheck) {
        super.setDownloadSelectWithoutPlanSwitch(isSelect, cancelCheck);

        if (mSubFunctionType == 0x04) {
            mSubFuntionSettedCancelCheck = cancelCheck;
        }
    }

    @Override
    public void setInterestSelectWithoutPlanSwitch(byte isSelect, CyCancelCheck cancelCheck) {
        // Interest selection is ignored for book type 4, and bookmark selection below is applied
        // only for book type 4.
        if (this.getBookType() == 4) {
            return;
        }

        super.setInterestSelectWithoutPlanSwitch(isSelect, cancelCheck);

        if (mSubFunctionType == 0x01) {
            mSubFuntionSettedCancelCheck = cancelCheck;
        }
    }

    @Override
    public void setBookmarkSelectWithoutPlanSwitch(byte isSelect, CyCancelCheck cancelCheck) {
        if (this.getBookType() != 4) {
            return;
        }

        super.setBookmarkSelectWithoutPlanSwitch(isSelect, cancelCheck);

        if (mSubFunctionType == 0x10) {
            mSubFuntionSettedCancelCheck = cancelCheck;
        }
    }

    @Override
    public byte getSubFunctionType() {
        return mSubFunctionType;
    }

    @Override
    public void setSubFunctionType(byte subType) {
        // Setting the same type again keeps both recorded checks.
        if (mSubFunctionType != subType) {
            mSubFunctionType = subType;
            mSubFuntionRequestingCancelCheck = null;
            mSubFuntionSettedCancelCheck = null;
        }
    }

    @Override
    public void selectSubFunctionButton() {
        mSubFuntionSettedCancelCheck = null;
        mShouldSubFunctionPriorityRequest = true;

        mSubFuntionRequestingCancelCheck = null;
    }

    @Override
    public boolean shouldSubFunctionPriorityRequestWithReset() {
        if (mShouldSubFunctionPriorityRequest == true) {
            mShouldSubFunctionPriorityRequest = false;
            return true;
        }

        return false;
    }

    @Override
    public boolean isSubFunctionRequesting() {
        if (mSubFuntionRequestingCancelCheck == null) {
            return false;
        }

        // A request counts as in progress while its recorded check has not been cancelled.
        boolean isCansel = mSubFuntionRequestingCancelCheck.isCancel();
        return !isCansel;
    }

    @Override
    public boolean isFinishSubFunctuionRequest() {
        // A request is finished when a setted check exists and has not been cancelled; as a side
        // effect the requesting check is cleared, so isSubFunctionRequesting then returns false.
        if (mSubFuntionSettedCancelCheck == null) {
            return false;
        }

        if (mSubFuntionSettedCancelCheck.isCancel() == true) {
            return false;
        }

        mSubFuntionRequestingCancelCheck = null;
        return true;
    }

    @Override
    public void setIndexIfNeeds(int number) {
        mIndex = number;
    }

    @Override
    public int getIndexIfNeeds() {
        return mIndex;
    }
}
