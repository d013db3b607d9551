/*
 * Holds a controller and interactor for a scene and, for a bookshelf scene, asks each tag in the
 * interactor's kept creator tag dictionary to refresh its info, then calls the bought-content
 * hook. Most other methods here do nothing or return false. onFinalIfNeeds may drop both
 * references, and refreshInfoTagAndSeries dereferences mInteractor for bookshelf scenes, so that
 * refresh must run before the references are released.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;

import java.util.HashMap;

public class CyInfoRequestForBaseScene
{
    private CyApplicationViewController mController;
    private CyApplicationViewInteractor mInteractor;
    public CyInfoRequestForBaseScene(CyApplicationViewController controller, CyApplicationViewInteractor interactor, CySceneCanvas scene) {
        mController = controller;
        mInteractor = interactor;
    }


    /**
     * A null scene keeps both references. Only a non-null scene that is not in its more-list
     * releases them.
     */
    public void onFinalIfNeeds(CySceneCanvas scene) {
        if (scene != null && !scene.isMoreList()) {
            // 一覧表示中でなければ参照を解放する
            mController = null;
            mInteractor = null;
        }
    }

    public void onClosedMoreList(CySceneCanvas scene, Object resultInfo) {
    }

    /**
     * The boolean result of subProductArrayRequest is ignored here, and in this class that method
     * always returns false.
     */
    public void subRequest(CySceneCanvas scene) {

        subProductArrayRequest(scene);

    }

    public boolean subProductArrayRequest(CySceneCanvas scene) {
    	return false;
    }

    
    public void refreshInfoTagAndSeries(CySceneCanvas scene)
    {
    	if (scene.getSceneIndexValue().isMyBookshelf()) {
	        // Locking the interactor's keep-creator status object keeps this iteration from
	        // overlapping other code that locks the same object.
	        synchronized(mInteractor.getSyncKeepCreatorStatus()) {
	            HashMap<String, CyTagEx> dic_t = mInteractor.getKeepCreatorTagDictionary(scene.getSceneIndex());
	            if (dic_t != null) {
	                for (String cmp : dic_t.keySet()) {
	                    CyTagEx tag = dic_t.get(cmp);
	                    tag.refreshTagInfoIfNeeds();
	                }
	            }
	        }
    	
	        // Runs after the lock is released and only for bookshelf scenes. Here it is an empty
	        // hook, like the methods below.
	        refreshInfoTagAndSeriesForBuyed(scene);
    	}
    }
    public void refreshSeriesLatest()
    {
    	return;
    }
    public void addLatestContent(CyTagEx tag, CyContent content)
    {
    	return;
    }
    public void startBuyedInfoRequest() {
    	return;
    }
    public void refreshInfoTagAndSeriesForBuyed(CySceneCanvas scene)
    {
    	return;
    }
    public void refreshSubContentsForBuyed(CySceneCanvas scene)
    {
    	return;
    }
    public void refreshWhenCustomListCreate(CySceneCanvas scene)
    {
    	return;
    }
    public void tagInfoForBuyedSeries(CyTag tag)
    {
    	return;
    }
    public void sortTagEventIfNeedsWhenUpdate()
    {
    	return;
    }
}
