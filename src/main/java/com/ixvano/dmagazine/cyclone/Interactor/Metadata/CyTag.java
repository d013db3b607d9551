/*
 * Wraps a tag entity and reads its ID, name, code and see-more fields from it. The remaining
 * methods return fixed defaults: no latest content, no renaming, info reported as loaded, not
 * extended, and no-op request hooks. CyTagEx overrides these defaults with real per-tag state.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Interactor.CyCancelCheckForSearch;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;

public class CyTag {

    /**
     * Every accessor dereferences this entity without a null check.
     */
    final protected CyTagEntity mTag;

    public CyTag(CyTagEntity tag) {
        this.mTag    = tag;
    }

    public CyContent getLatestContent() {
        return null;
    }

    public boolean canNameReset(){
        return false;
    }

    public boolean setName(String value){
        return false;
    }

    public String getID() {
        return mTag.getID();
    }

    public String getIDNotNull(){
        return mTag.getIDNotNull();
    }

    public String getName(){
        return mTag.getName();
    }

    public String getNameNotNull(){
        return mTag.getNameNotNull();
    }

    public String getTagCode(){
        return mTag.getTagCode();
    }

    public String getSeeMoreTitle(){
        return mTag.getSeeMoreTitle();
    }

    public String getSeeMoreTarget(){
        return mTag.getSeeMoreTarget();
    }

    /**
     * No-op because this class derives the value from the tag ID instead of storing it.
     */
    public void setInMyBook(byte inMyBook){
    }

    /**
     * Looks the value up from the non-null ID on each call; no state is kept.
     */
    public byte getInMyBook(){
        return getInMyBook(getIDNotNull());
    }

    /**
     * Maps five fixed tag IDs, checked in order, to the values 10 through 14; a null ID or any
     * other ID gives 0.
     */
    static public byte getInMyBook(String tagID) {
        if(tagID == null){
            return 0;
        }
        byte inMyBook;
        if(tagID.equals("49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562")){
            inMyBook = 10;
        } else if(tagID.equals("89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f")){
            inMyBook = 11;
        } else if(tagID.equals("c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881")){
            inMyBook = 12;
        } else if(tagID.equals("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab")){
            inMyBook = 13;
        } else if(tagID.equals("9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25")){
            inMyBook = 14;
        } else {
            inMyBook = 0;
        }
        return inMyBook;
    }

    /**
     * Reports loaded unconditionally; CyTagEx returns its finished flag instead.
     */
    public boolean isInfoLoaded(){
        return true;
    }

    public boolean isEx(){
        return false;
    }

    public boolean isDrawSearchBuyedWithCancelCheckSimple(){
        return false;
    }
    public boolean isDrawSearchBuyedSimple(){
        return false;
    }
    public boolean needsRequestSearchBuyedSimple(){
        return false;
    }
    public void searchTextFromBuyedSimple(CyCancelCheckForSearch inCancelSearch,
                                          boolean shouldWite){
        return;
    }

    public void removeThmCancelCheck(CyCancelCheck cancelCheck) {
        return;
    }

    public void refreshTagInfoIfNeeds(){
        return;
    }

    public void resetInfoWhenRefresh(){
        return;
    }

    public boolean isExSeries(){
        return false;
    }

}
