/*
 * Favorite button state built from a selected state, an enabled flag, a repeated-touch delay in
 * milliseconds and the app type. Touches always go through one CyRepeatedHitsBlocker made from
 * that delay. Each call to getContentFunctionValueUpdater returns a new updater that flips the
 * favorite value relative to the state captured here. The title and the icon texture follow the
 * selected state, and the texture also requires the button to be enabled.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;
import com.ixvano.dmagazine.cyclone.application.ui.touch.implement.CyRepeatedHitsBlocker;

public class CyContentMenuButtonStateOfFavorite implements CyContentMenuButtonState {

    /** State of this item. */
    private final byte mSelectedState;
    /**
     * Derived from a byte, where any nonzero enabled state counts as enabled.
     */
    private final boolean mIsEnable;
    private final byte mAppType;

    /** Touch checker for this contents menu button. */
    private final CyRepeatedHitsBlocker mTouchBlocker;

    public CyContentMenuButtonStateOfFavorite(
        final byte selectedState,
        final byte enabledState,
        final long overheadMilli,
        final byte appType) {
        mSelectedState = selectedState;
        mIsEnable = enabledState != 0;
        mAppType = appType;
        // The same blocker instance is returned by every getTouchBlocker call on this object.
        mTouchBlocker = new CyRepeatedHitsBlocker(overheadMilli);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getIdentifier() {
        return 2;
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
        return mIsEnable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        // Only app type 1 varies the title with the state; every other app type shows one fixed
        // title.
        if (mAppType == 1) {
            if (mSelectedState == 1) {
                return "お気に入り登録中";
            } else {
                return "お気に入り登録";
            }
        } else {
            return "お気に入りに登録";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIconColor(final CySprite icon) {

        icon.setRGB(mSelectedState == 1 ? (byte) 255 : (byte) 0);

        // State 1 sets the RGB triple 0, 145, 93, and any other state sets the single value 0.
        switch (mSelectedState) {
            case 1:
                icon.setRGB((byte) 0, (byte) 145, (byte) 93);
                break;
            default:
                icon.setRGB((byte) 0);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyTouchBlocker getTouchBlocker() {
        return mTouchBlocker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getSelectedState() {
        return mSelectedState;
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
        // A disabled button shows the plain texture even when its state is 1.
        if (mSelectedState == 1
                && isEnable()) {
            return "cythmicon_favorite_on";
        } else {
            return "cythmicon_favorite";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyContentFunctionValueUpdater getContentFunctionValueUpdater() {
        // A new updater is made on each call from this object's state, so two updaters from the
        // same object write the same toggled value.
        return new CyContentFunctionValueUpdaterOfFavorite(mSelectedState);
    }
}
