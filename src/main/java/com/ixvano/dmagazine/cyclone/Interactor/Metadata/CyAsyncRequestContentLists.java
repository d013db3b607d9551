/*
 * Maps string keys to CyAsyncRequestContentList instances and creates an empty list on the first
 * get, so get never returns null. setShouldRequest re-arms every existing list. refresh and
 * release both drop all lists, so a later get starts fresh with the flag set.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import java.util.HashMap;

public class CyAsyncRequestContentLists {

    private final HashMap<String, CyAsyncRequestContentList> mDictionary;

    public CyAsyncRequestContentLists(){
        mDictionary = new HashMap<>();
    }

    public CyAsyncRequestContentList get(String key){
        CyAsyncRequestContentList ret = mDictionary.get(key);
        if(ret == null){
            ret = new CyAsyncRequestContentList();
            mDictionary.put(key, ret);
        }
        return ret;
    }

    public void setShouldRequest(){
        for(String key : mDictionary.keySet()) {
            CyAsyncRequestContentList list = mDictionary.get(key);
            list.setShouldRequest();
        }
    }

    public void refresh(){
        mDictionary.clear();
    }

    public void release(){
        mDictionary.clear();
    }
}
