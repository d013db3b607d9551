/*
 * Thumbnail object that adds one placement sprite slot, set and read through overrides of the base
 * class accessors.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;

public class CyThumbnailObjectIcon2 extends CyThumbnailObject {

    /**
     * Stays null until setIconSprite2 is called; the getter returns whatever was last stored.
     */
    private CyPlacementSprite2 _iconSprite2 = null;

    public CyThumbnailObjectIcon2(CyContent cyContent, CyThumbnailLineStatus lineStatus) {
        super(cyContent, lineStatus);
    }


    @Override
    public CyPlacementSprite2 getIconSprite2() {return _iconSprite2;}

    @Override
    public void setIconSprite2(CyPlacementSprite2 sprite) {_iconSprite2 = sprite;}

}
