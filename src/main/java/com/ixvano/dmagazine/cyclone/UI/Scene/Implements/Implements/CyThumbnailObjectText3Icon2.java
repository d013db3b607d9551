package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;

/**
 * Text3 variant that also holds a second icon sprite, which stays null until setIconSprite2 is
 * called.
 */
public class CyThumbnailObjectText3Icon2 extends CyThumbnailObjectText3 {

    private CyPlacementSprite2 _iconSprite2 = null;

    public CyThumbnailObjectText3Icon2(CyContent cyContent, CyThumbnailLineStatus cyThumbnailLineStatus, boolean needs3) {
        super(cyContent, cyThumbnailLineStatus, needs3);
    }

    @Override
    public CyPlacementSprite2 getIconSprite2() {return _iconSprite2;}

    @Override
    public void setIconSprite2(CyPlacementSprite2 sprite) {_iconSprite2 = sprite;}

}
