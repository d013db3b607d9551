/*
 * Pairs a tag with its list of contents and a name so tags can be sorted by name. It only stores
 * and returns the three values, keeps the caller's list itself, and has no comparison method of
 * its own.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;

import java.util.ArrayList;

public class CyTagNameSortDic {

    private CyTag _tag;
    private ArrayList<CyContent> _contents;
    private String _name;


    // コンストラクタ
    public CyTagNameSortDic(CyTag tag, ArrayList<CyContent> contents, String name) {
        // イニシャライズ
        _tag = tag;
        _contents = contents;
        _name = name;
    }


    // ゲッター
    public CyTag getTag() {
        return _tag;
    }
    public ArrayList<CyContent> getContents() {
        return _contents;
    }
    public String getName() { return _name; }

}
