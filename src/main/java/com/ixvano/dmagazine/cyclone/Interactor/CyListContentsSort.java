/*
 * Defines a contents sort strategy: sort receives the list and canvas, and the getters then return
 * the sorted part, the unsorted part, the new-book tags to draw and an opaque parameter.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;

import java.util.ArrayList;
import java.util.List;

public interface CyListContentsSort {
    void sort(ArrayList<CyContent> contents, CySceneCanvas canvas);

    ArrayList<CyContent> getSortContents();

    ArrayList<CyContent> getWithoutSortContents();

    List<CyTag> getDrawNewBookTagList();

    Object getParameter();

    void setParameter(Object parameter);
}
