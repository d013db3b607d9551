/*
 * Menu button state for a details entry whose behaviour is constant except for its title. The
 * thumbnail action given at construction is handed back unchanged to callers, and the app type
 * only chooses between two titles. The button never blocks touches, never takes custom colors and
 * supplies no updater, so the thumbnail action is the only thing it provides besides its look.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

public class CyContentMenuButtonStateOfBookDetails implements CyContentMenuButtonState {

    private final CyThumbnailAction mThumbnailAction;
    /**
     * Read only by getTitle, where 0 is the one value that changes the result.
     */
    private final byte mAppType;

    public CyContentMenuButtonStateOfBookDetails(final CyThumbnailAction action, final byte appType) {
        mThumbnailAction = action;
        mAppType = appType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getIdentifier() {
        return 11;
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
        // App type 0 gives the work-details title, and 1 or any other value gives the
        // magazine-details title.
        if (mAppType == 0) {
            return "作品詳細";
        } else {
            return "雑誌詳細";
        }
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
        // Null means no touch blocker is supplied for this button.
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
        // False, and neither the frame nor the icon is touched, so only the color from
        // setIconColor applies.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconTextureName() {
        return "cyicon_bookdetails";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyContentFunctionValueUpdater getContentFunctionValueUpdater() {
        // No updater, so selecting this button writes no content value here; only the thumbnail
        // action is exposed.
        return null;
    }
}
