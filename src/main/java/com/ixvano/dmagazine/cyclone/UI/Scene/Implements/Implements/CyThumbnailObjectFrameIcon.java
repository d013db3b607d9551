/*
 * Thumbnail object that keeps a frame sprite, an inner frame sprite and an icon sprite set
 * together by a caller, plus a one-byte sub-function selection, and returns each through overrides
 * of the base class accessors. The three sprites are stored by reference exactly as passed, so
 * null arguments simply make the getters return null.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextList;

public class CyThumbnailObjectFrameIcon extends CyThumbnailObject {
    private CyLandExpansionSprite mButtonFrameSprite = null;
    private CyLandExpansionSprite mButtonFrameInSprite = null;
    private CySprite mButtonIconSprite = null;
    /**
     * Sub-function selection, stored and returned unchanged with no range check; it starts at 0
     * until setSubFunctionIconSelect is called.
     */
    private byte mSubFunctionType = 0;

    public CyThumbnailObjectFrameIcon(CyContent cyContent, CyThumbnailLineStatus cyThumbnailLineStatus, CyThumbnailTextList cyThumbnailTextList) {
        super(cyContent, cyThumbnailLineStatus, cyThumbnailTextList);
    }

    @Override
    public void setButtonForMagazineMyPage(CyLandExpansionSprite spriteFrame, CyLandExpansionSprite spriteFrameIn, CySprite spriteIcon) {
        mButtonFrameSprite = spriteFrame;
        mButtonFrameInSprite = spriteFrameIn;
        mButtonIconSprite = spriteIcon;
    }

    @Override
    public CyLandExpansionSprite getButtonFrameSprite() {
        return mButtonFrameSprite;
    }

    @Override
    public CyLandExpansionSprite getButtonFrameInSprite() {
        return mButtonFrameInSprite;
    }

    @Override
    public CySprite getButtonIconSprite() {
        return mButtonIconSprite;
    }

    @Override
    public void setSubFunctionIconSelect(byte state){ mSubFunctionType = state; }
    @Override
    public byte getSubFunctionIconSelect(){ return mSubFunctionType; }
    @Override
    public boolean canCreateButtonFrame() { return true; }
}
