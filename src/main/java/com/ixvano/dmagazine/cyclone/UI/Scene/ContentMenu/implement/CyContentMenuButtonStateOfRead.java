/*
 * Read button state whose title and thumbnail action come from the caller, with everything else
 * fixed. It is always enabled, reports identifier 6 and selected state 0, and uses the default
 * icon color and a single texture. It has no touch blocker, no custom color and no updater. Both
 * constructor values are returned exactly as given, so a null passed in comes back as null.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

public class CyContentMenuButtonStateOfRead implements CyContentMenuButtonState {

    /**
     * Set once at construction and returned unchanged by getTitle.
     */
    private final String mTitle;
    private final CyThumbnailAction mThumbnailAction;

    public CyContentMenuButtonStateOfRead(
        final String title,
        final CyThumbnailAction action) {

        mTitle = title;
        mThumbnailAction = action;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getIdentifier() {
        return 6;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyThumbnailAction getThumbnailAction() {
        return mThumbnailAction;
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
        return mTitle;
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
        return 0;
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
        // Fixed texture, whatever the title or action.
        return "scenebutton_5_1";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyContentFunctionValueUpdater getContentFunctionValueUpdater() {
        // Null updater, so selection writes no content value; only the thumbnail action is
        // exposed.
        return null;
    }
}
