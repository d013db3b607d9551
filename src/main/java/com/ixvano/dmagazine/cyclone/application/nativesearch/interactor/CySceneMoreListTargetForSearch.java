/*
 * Adapts a search genre choice to the CySceneMoreListTarget contract. It holds the big-genre tag
 * and the child genre id set by one of the two setters. When a content list arrives, it resets the
 * scene's saved position and hands the list to the application view interactor. More-list requests
 * are always allowed, and no contents are supplied in advance.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.interactor;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneMoreListTarget;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;

import java.util.ArrayList;

public class CySceneMoreListTargetForSearch implements CySceneMoreListTarget {
    private CyApplicationViewInteractor mInteractor;
    private CyTag mTag;
    private String mChildGenreID;

    public CySceneMoreListTargetForSearch(CyApplicationViewInteractor cyApplicationViewInteractor) {
        this.mInteractor = cyApplicationViewInteractor;
        this.mTag = null;
        this.mChildGenreID = null;
    }

    /**
     * childGenreId is the child genre id; bigGenreId and bigGenreName build the tag.
     */
    public void setGenre(String childGenreId, String bigGenreId, String bigGenreName) {
        // Wraps the id and name in a new immutable tag entity; setGenreWithTag takes an existing
        // tag instead.
        this.mTag = new CyTag(new CyImmutableTagEntity(bigGenreId, bigGenreName));
        this.mChildGenreID = childGenreId;
    }

    public void setGenreWithTag(String childGenreId, CyTag cyTag) {
        this.mTag = cyTag;
        this.mChildGenreID = childGenreId;
    }

    @Override
    public CyTag getTag() {
        return this.mTag;
    }

    @Override
    public String getChildGenreId() {
        return this.mChildGenreID;
    }

    @Override
    public void startListDraw(ArrayList<CyContent> arrayList, CySceneCanvas cySceneCanvas) {
        // A null list draws nothing and leaves the saved position unchanged.
        if (arrayList != null) {
            // Resets the stored position for this scene index to 0 and 0.0f before drawing.
            this.mInteractor.getSceneIndexState().savePosition(cySceneCanvas.getSceneIndex(), 0, 0.0f);
            this.mInteractor.startListDraw(this.mTag, arrayList, cySceneCanvas.getMetadataHolder(), (byte) 0);
        }
    }

    public void onFinal() {
        // Drops the interactor reference; startListDraw dereferences mInteractor, so it must not
        // get a list after this call.
        this.mInteractor = null;
    }

    @Override
    public boolean canMoreListRequest() {
        return true;
    }

    @Override
    public ArrayList<CyContent> getContentsForMoreListOpen() {
        return null;
    }
}
