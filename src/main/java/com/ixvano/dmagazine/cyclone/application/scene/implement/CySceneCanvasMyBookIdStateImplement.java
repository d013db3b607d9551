/*
 * Keeps the in-my-book id for the canvas's scene index inside the interactor's shared scene index
 * state, and ties tag info requests to that id. Each accepted tag gets the current cancel check
 * and is remembered. When the id changes, the check is cancelled and all remembered tags are
 * stopped and forgotten. setId cancels the check without replacing it, so no tag is accepted until
 * refreshIdCancelCheck is called with the new id and installs a fresh check.
 */
package com.ixvano.dmagazine.cyclone.application.scene.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasIdState;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;

import java.util.ArrayList;

public class CySceneCanvasMyBookIdStateImplement implements CySceneCanvasIdState
{
    private CySceneIndexValue mSceneIndex;
    private boolean mIsSimpleBuyed;

    private CySceneIndexState mSceneIndexState;
    private CyCancelCheck mIdCancelCheck;
    private ArrayList<CyTagEx> mIdTagList;
    private byte mIdForNowCancelCheck;
    

    public CySceneCanvasMyBookIdStateImplement(CyApplicationViewInteractor interactor, CySceneCanvas sceneCanvas)
    {
        mSceneIndexState = interactor._sceneIndexState;
        mSceneIndex = sceneCanvas.getSceneIndexValue();
        mIsSimpleBuyed = sceneCanvas.isSimpleBuyed();
        mIdCancelCheck = new CyCancelCheck();
        mIdTagList = new ArrayList<CyTagEx>();
        // Starting from the current id means a refresh with an unchanged id does nothing.
        mIdForNowCancelCheck = getId();
    }
    

    public boolean startRequestTagInfoWithSet(CyTagEx tag)
    {
        if (mIdCancelCheck.isCancel()) {
            // After a cancel from setId, tags are refused until a refresh installs a new check.
            return false;
        }
        
        tag.setInMyBookCancelCheckIfNeeds(mIdCancelCheck);
        // The tag is recorded once even when it is requested repeatedly, so it is stopped only
        // once later.
        if (!mIdTagList.contains(tag)) {
            mIdTagList.add(tag);
        }

        return true;
    }
    public void refreshIdCancelCheck(byte id)
    {
        // The same id as the last refresh changes nothing.
        if (mIdForNowCancelCheck == id) {
            return ;
        }

        // This acts only when the id matches the shared state. For example, after setId(2) the
        // stored id is 2, so refresh(2) resets the check while refresh(1) is ignored.
        if (id == getId()) {
            if (mSceneIndex.isMyBookshelfOwned() && id == 4) {
                return ;
            }
            // The refreshed id is recorded before the swap, so repeated calls for it return early.
            mIdForNowCancelCheck = id;

            if (mIdCancelCheck != null) {
                mIdCancelCheck.cancel();
            }
            mIdCancelCheck = new CyCancelCheck();
            stopRequestForListIfNeeds();
        }
    }
    private void stopRequestForListIfNeeds()
    {
        int count = mIdTagList.size();
        for (int i = 0; i < count; i++) {
            CyTagEx tag = mIdTagList.get(i);
            tag.stopInfoRequestIfNeeds();
        }
        mIdTagList.clear();
    }

    public void setId(byte id)
    {
        if (id == getId()) {
            return ;
        }

        // Id 4 is ignored while the scene reports an owned bookshelf; the same guard appears in
        // refreshIdCancelCheck.
        if (mSceneIndex.isMyBookshelfOwned() && id == 4) {
            return ;
        }

        // The id is written to the shared state under this canvas's scene index, and getId reads
        // it back from there.
        mSceneIndexState.setInMyBook(id, mSceneIndex.getSceneIndexAsInt(), mIsSimpleBuyed);

        if (mIdCancelCheck != null) {
            mIdCancelCheck.cancel();
        }
        stopRequestForListIfNeeds();
    }


    public byte getId()
    {
        return mSceneIndexState.getInMyBook(mSceneIndex.getSceneIndexAsInt());
    }


    public void onFinal()
    {
        if (mIdCancelCheck != null) {
            mIdCancelCheck.cancel();
        }
        stopRequestForListIfNeeds();
    }
}
