/*
 * Implements the sort strategy without reordering anything. sort hands the input back as the
 * sorted part, with no unsorted items and no new-book tags, and the parameter always reads null.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.ArrayList;
import java.util.List;

public class CyListContentsSortBlank implements CyListContentsSort {
    private ArrayList<CyContent> _sortContents;
    private ArrayList<CyContent> _withoutSortContents;
    private List<CyTag> _drawNewBookTagList = new ArrayList<CyTag>();

    public void sort(ArrayList<CyContent> contents, CySceneCanvas canvas) {
        // Null or empty input makes both content getters return null while the tag list becomes a
        // fresh empty list, so callers must null-check the content results.
        if (CyCollections.isNullOrEmpty(contents)) {
            _drawNewBookTagList = new ArrayList<>();
            _sortContents = null;
            _withoutSortContents = null;
            return;
        }
        _withoutSortContents = new ArrayList<>();
        _drawNewBookTagList = new ArrayList<>();
        // The caller's list is stored by reference, so later changes to it show through
        // getSortContents.
        _sortContents = contents;
    }

    public ArrayList<CyContent> getSortContents() {
        return _sortContents;
    }

    public ArrayList<CyContent> getWithoutSortContents() {
        return _withoutSortContents;
    }

    public List<CyTag> getDrawNewBookTagList() {
        return _drawNewBookTagList;
    }

    public Object getParameter() {
        return null;
    }

    public void setParameter(Object object) {
    }
}
