/*
 * Placeholder content whose id is an empty string and which reports itself blank. Every other
 * value is the base default.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

// 中身のない空のコンテンツ
public class CyContentBlank extends CyContent {

    public CyContentBlank(CyTag tag){
        super(tag);
    }

    public String getId(){
        return "";
    }

    public boolean isBlank(){
        return true;
    }
}
