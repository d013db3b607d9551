/*
 * Builds one shared calculation object and five sub-delegates over it, then forwards each public
 * call to the delegate for that concern: search text, function icons, product info, tag info or
 * content status. The calc instance goes to the function-icon, product-info and content-status
 * delegates, and the search-text delegate goes to product-info and tag-info, so those delegates
 * share state through these instances. Lifecycle methods call several delegates in a fixed order.
 * onFinal finalizes the calc, releases outstanding requests, then finalizes the function-icon,
 * product-info, tag-info and content-status delegates.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Interactor.CyInteractorPartsForApp;
import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.application.statusdelegate.CyContentStatusDelegate;
import com.ixvano.dmagazine.cyclone.application.statusdelegate.CyFunctionIconDelegate;
import com.ixvano.dmagazine.cyclone.application.statusdelegate.CyProductInfoDelegate;
import com.ixvano.dmagazine.cyclone.application.statusdelegate.CySeachTextDelegate;
import com.ixvano.dmagazine.cyclone.application.statusdelegate.CyStatusDelegateCalc;
import com.ixvano.dmagazine.cyclone.application.statusdelegate.CyTagInfoDelegate;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.core.CyServiceType;

import java.util.ArrayList;
import java.util.List;

public class CyStatusDelegate {
    /**
     * Shared by the function-icon, product-info and content-status delegates, which all receive
     * this same instance in the constructor.
     */
    private CyStatusDelegateCalc mStatusDelegateCalc;
    private CySeachTextDelegate mSeachText;
    private CyFunctionIconDelegate mFunctionIcon;
    private CyProductInfoDelegate mProductInfo;
    private CyTagInfoDelegate mTagInfo;
    private CyContentStatusDelegate mContentStatus;

    public CyStatusDelegate(CyMetadataCalc mdCalc,
                            CyUseStateDelegate useStateDelegate,
                            CyInteractorPartsForApp parts,
                            CyServiceType serviceType,
                            boolean iconChangeTest) {

        // Created first because three of the delegates built below take this instance as a
        // constructor argument.
        mStatusDelegateCalc = new CyStatusDelegateCalc();

        // Built before product info and tag info, since both receive it and read search state
        // through it.
        mSeachText = new CySeachTextDelegate(parts);
        mFunctionIcon  = new CyFunctionIconDelegate(
                mStatusDelegateCalc,
                useStateDelegate
                );
        mProductInfo = new CyProductInfoDelegate(
                mdCalc,
                mStatusDelegateCalc,
                parts.getProductRepository(),
                mSeachText
                );
        mTagInfo = new CyTagInfoDelegate(
                parts.getProductRepository(),
                mSeachText
                );
        // Takes the function-icon delegate, so it has to be constructed after mFunctionIcon.
        mContentStatus = new CyContentStatusDelegate(
                mStatusDelegateCalc,
                mFunctionIcon,
                serviceType,
                iconChangeTest
                );
    }

    /**
     * Resets per-scene state in the calc, function-icon, product-info and search-text delegates;
     * tag info and content status are not touched by a scene change.
     */
    public void refreshWhenSceneChange(){
        mStatusDelegateCalc.refreshWhenSceneChange();
        mFunctionIcon.refreshWhenSceneChange();
        mProductInfo.refreshWhenSceneChange();
        mSeachText.refreshWhenSceneChange();
    }

    /**
     * A null list returns false and leaves the tag delegate untouched; true only means the list
     * was handed over, not that any tag changed.
     */
    public boolean refreshTagDB(ArrayList<CyContent> tagList){
        if(tagList != null){
            mTagInfo.refreshTagDB(tagList);
            return true;
        }
        return false;
    }

    /**
     * Book and series lists are reset by product info together with the content-status delegate,
     * and the meta list by tag info; books go first, tags second, series last.
     */
    public void refreshWhenBuyedSceneEnd(
            ArrayList<CyContent> bookList,
            ArrayList<CyContent> metaList,
            ArrayList<CyContent> seriesList){

        mProductInfo.resetInfoWhenRefresh(bookList,mContentStatus);
        mTagInfo.resetInfoWhenRefresh(metaList);
        mProductInfo.resetInfoWhenRefresh(seriesList,mContentStatus);
    }

    /**
     * Same as the purchase-end refresh but without a series list.
     */
    public void refreshWhenArchiveFinish(ArrayList<CyContent> bookList,
                                         ArrayList<CyContent> metaList){
        mProductInfo.resetInfoWhenRefresh(bookList,mContentStatus);
        mTagInfo.resetInfoWhenRefresh(metaList);
    }

    public void refreshWhenSetTimeZone(){
        mProductInfo.refreshWhenSetTimeZone();
    }

    public void tagInfoForTag(CyTagEx tagEx, CyCancelCheck cancelCheck, Runnable action){

        mTagInfo.tagInfoForTag(tagEx,cancelCheck,action);
    }

    /**
     * The cancel check lets the product-info delegate stop this list request while it is running.
     */
    public void productInfoForListWithRunningCancel(List<CyContent> cont,
                                                    String storeID,
                                                    CyCancelCheck cancelCheck){
        mProductInfo.productInfoForListWithRunningCancel(cont,storeID,cancelCheck);
    }
    public void productInfoForContent(CyCancelCheck cancelCheck, CyContent cont, byte fromUseState){
        mProductInfo.productInfoForContent(cancelCheck,cont,fromUseState);
    }
    /**
     * The action is passed through to the product-info delegate, which decides when to run it.
     */
    public void productInfoBaseForItemMenu(CyCancelCheck cancelCheck,
                                           CyContent cont,
                                           CyItemMenuState menuState,
                                           Runnable action){
        mProductInfo.productInfoBaseForItemMenu(cancelCheck,cont,menuState,action);
    }
    public void requestRightUpState(ArrayList<CyContent> contList,
                                    byte fromUseState,
                                    Runnable action){
        mFunctionIcon.requestRightUpState(contList,fromUseState,action);
    }

    /**
     * Returns the cancel check produced by the content-status delegate for the reset request, so
     * the caller gets back whatever check that delegate chose.
     */
    public CyCancelCheck resetRequestContentStatus(List<CyContent> bookList,
                                                   CyCancelCheck cancelCheck,
                                                   boolean isInitCall){
        return mContentStatus.resetRequest(bookList,cancelCheck,isInitCall);
    }

    public void requestStatus(ArrayList<CyContent> contList,
                              byte fromUseState,
                              Runnable action){
        mContentStatus.requestStatus(contList,fromUseState,action);
    }

    /**
     * Thumbnail overload; the content overload below adds a cancel check, a continue flag and a
     * target use state.
     */
    public void requestRightUpStateSingle(CyThumbnail thm,
                                          byte fromUseState,
                                          boolean needsCall,
                                          CyThreadCheck threadCheck,
                                          Runnable action){
        mFunctionIcon.requestRightUpStateSingle(thm,fromUseState,needsCall,threadCheck,action);
    }

    public void requestRightUpStateSingle(CyContent cont,
                                          byte fromUseState,
                                          CyCancelCheck  cancelCheck,
                                          boolean continueTest,
                                          byte useState,
                                          CyThreadCheck threadCheck,
                                          Runnable action){

        mFunctionIcon.requestRightUpStateSingle(
                cont,
                fromUseState,
                cancelCheck,
                continueTest,
                useState,
                threadCheck,
                action
        );
    }

    public void requestFunctionForItemMenuState(CyContent cont,
                                                CyItemMenuState menuState,
                                                byte fromUseState,
                                                CyCancelCheck cancelCheck,
                                                byte useState,
                                                Runnable action){

        mFunctionIcon.requestFunctionForItemMenuState(
                cont,
                menuState,
                fromUseState,
                cancelCheck,
                useState,
                action
        );
    }

    public CyCancelCheck getFunctionCancelCheck(byte useState){
        return mFunctionIcon.getFunctionCancelCheck(useState);
    }

    /**
     * Translation of the plan switch value is done entirely by the function-icon delegate.
     */
    public byte getValueFromPlanSwitch(byte switchValue){
        return mFunctionIcon.getValueFromPlanSwitch(switchValue);
    }

    public void requestStatusSingle(CyThumbnail thm, CyCancelCheck cancelCheck, Runnable action){
        mContentStatus.requestStatusSingle(thm,cancelCheck,action);
    }

    public void requestStatusForItemMenuSeries(CyContent cont,
                                               CyItemMenuState menuState,
                                               CyCancelCheck cancelCheck,
                                               Runnable action){

        mContentStatus.requestStatusForItemMenuSeries(
                cont,
                menuState,
                cancelCheck,
                action
        );
    }
    public void requestStatusForReplace(CyThumbnail thm,
                                        CyCancelCheck cancelCheck,
                                        Runnable action){
        mContentStatus.requestStatusForReplace(thm,cancelCheck,action);
    }
    public void refreshContentFromReleaseReference(CyContent content){
        mProductInfo.refreshContentFromReleaseReference(content);
    }
    /**
     * The search-text check is skipped when no presenter is given, but the calc's per-frame thread
     * step runs in both cases.
     */
    public void checkWhenBeforeRun(CyViewPresenter vm){
        if(vm != null){
            mSeachText.checkWhenBeforeRun(vm);
        }
        mStatusDelegateCalc.runThreadWhenUpdateFrame();
    }
    public void processWhenUpdateEnd(){
        mProductInfo.processWhenUpdateEnd();
    }
    public void changeUseStateIfNeeds(CyUseStateDelegate useStateDelegate){
        mFunctionIcon.changeUseStateIfNeeds(useStateDelegate);
    }
    public boolean needsUpdate(){
        return mStatusDelegateCalc.needsUpdate();
    }
    /**
     * Releases pending requests in content status, product info and function icons, in that order;
     * tag info has no release step here.
     */
    public void releaseRequest(boolean imageCancel){
        mContentStatus.releaseRequest(imageCancel);
        mProductInfo.releaseRequest(imageCancel);
        mFunctionIcon.releaseRequest(imageCancel);
    }
    public boolean isChangeSearchForNewBookWithReset(){
        return mSeachText.isChangedForNewBook();
    }
    public void recreateFunctionStateCancellationToken(byte useState){
        mFunctionIcon.recreateFunctionStateCancellationToken(useState);
    }
    /**
     * The calc is finalized before requests are released with image cancel off; after that,
     * function icon, product info, tag info and content status are finalized, and search text gets
     * no final call.
     */
    public void onFinal(){
        mStatusDelegateCalc.onFinal();
        releaseRequest(false);
        mFunctionIcon.onFinal();
        mProductInfo.onFinal();
        mTagInfo.onFinal();
        mContentStatus.onFinal();
    }
}
