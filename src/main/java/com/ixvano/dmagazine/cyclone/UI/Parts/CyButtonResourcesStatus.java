/*
 * Plain holder for one button's look: a scale, texture names for its normal, selected, grayed-out
 * and grayed-out-selected states plus an icon, and an optional UV size.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

public class CyButtonResourcesStatus {

    //Float
    public float scale;

    //String
    public String defaultTextureName;
    public String selectedTextureName;
    public String grayoutTextureName;
    public String grayoutSelectedTextureName;
    public String iconTextureName;

    //サイズ（存在する場合）
    public float uvWidth;
    public float uvHeight;




    /**
     * Stores the six arguments as given; uvWidth and uvHeight start at zero, meaning no size has
     * been set, and being public they can be assigned after construction.
     */
    public CyButtonResourcesStatus( float scale_, String defaultTextureName_, String selectedTextureName_, String grayoutTextureName_, String grayoutSelectedTextureName_, String iconTextureName_ ){

        //リソースデータ
        scale = scale_;
        defaultTextureName = defaultTextureName_;
        selectedTextureName = selectedTextureName_;
        grayoutTextureName = grayoutTextureName_;
        grayoutSelectedTextureName = grayoutSelectedTextureName_;
        iconTextureName = iconTextureName_;

        //サイズ（デフォルトは0初期化）
        uvWidth =  0.0f;
        uvHeight = 0.0f;
    }

}
