/*
 * Source of a more list: it supplies the tag, child genre ID and already-held contents, reports
 * whether a request may still run, and receives the final list to draw.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;

import java.util.ArrayList;

public interface CySceneMoreListTarget {
    public ArrayList<CyContent> getContentsForMoreListOpen();

    public CyTag getTag();

    public String getChildGenreId();

    public void startListDraw(ArrayList<CyContent> contentArray, CySceneCanvas sceneCanvas);

    public boolean canMoreListRequest();
}
