/*
 * Pairs a content list, which stays null until setContents, with the cancel state inherited from
 * CyCancelCheck.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;

import java.util.ArrayList;

public class CyContentsHolder extends CyCancelCheck {

    private ArrayList<CyContent> _contents;

    public CyContentsHolder() {
        _contents = null;
    }

    public void setContents(ArrayList<CyContent> contents) {
        _contents = contents;
    }

    public ArrayList<CyContent> getContents() {
        return _contents;
    }

}
