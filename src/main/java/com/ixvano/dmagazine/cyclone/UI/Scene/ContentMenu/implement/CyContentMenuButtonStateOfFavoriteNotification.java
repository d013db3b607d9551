/*
 * Constant menu button state for notification settings that carries a thumbnail action supplied at
 * construction. It is always enabled, reports selected state 0, uses the default icon color and
 * the unselected favorite texture, and offers no touch blocker or custom color. Unlike the details
 * and read buttons, it returns a no-op updater instead of null, so any caller that runs the
 * updater changes nothing.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

public class CyContentMenuButtonStateOfFavoriteNotification implements CyContentMenuButtonState {

    /**
     * Returned as-is by getThumbnailAction, so a null passed to the constructor comes back as
     * null.
     */
    private final CyThumbnailAction mThumbnailAction;

    public CyContentMenuButtonStateOfFavoriteNotification(final CyThumbnailAction action) {
        mThumbnailAction = action;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getIdentifier() {
        return 12;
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
        return "通知設定";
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
        // The same texture name the favorite button uses when it is not selected or is disabled.
        return "cythmicon_favorite";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyContentFunctionValueUpdater getContentFunctionValueUpdater() {
        // A new no-op updater on each call; its update writes nothing to the content.
        return new CyContentFunctionValueUpdaterOfNone();
    }
}
