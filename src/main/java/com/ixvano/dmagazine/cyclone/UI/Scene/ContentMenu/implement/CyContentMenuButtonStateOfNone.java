/*
 * Placeholder button state that offers nothing. It has an empty title and a null texture, and its
 * thumbnail action, touch blocker and updater are all null. It is always enabled and reports
 * identifier 0. Its selected state is 64, a value that none of the 0, 1 and 2 checks in the other
 * states matches.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

public class CyContentMenuButtonStateOfNone implements CyContentMenuButtonState {

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getIdentifier() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyThumbnailAction getThumbnailAction() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        // Empty rather than null, so the title is never null for this state.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIconColor(final CySprite icon) {
        icon.setRGB((byte) 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyTouchBlocker getTouchBlocker() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getSelectedState() {
        // 64 matches none of the state values that the other button states test.
        return 64;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setCustomColor(
        final float alpha,
        final CyPrimitive frameCircle,
        final CySprite icon) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconTextureName() {
        // Unlike every other state here, it returns no texture name.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyContentFunctionValueUpdater getContentFunctionValueUpdater() {
        return null;
    }
}
