/*
 * Interest button state set up from a selected state, an enabled flag and the app type, with no
 * touch blocker, thumbnail action or custom color. App type 1 uses one pair of titles and the
 * mylist textures. Other app types use a single title and the interest textures. In both cases
 * state 1 picks the on variant. Its updater flips the interest value relative to the state given
 * here.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

public class CyContentMenuButtonStateOfInterest implements CyContentMenuButtonState {

    /** State of this item. */
    private final byte mSelectedState;
    /**
     * Any nonzero enabled byte counts as enabled.
     */
    private final boolean mIsEnable;
    private final byte mAppType;

    public CyContentMenuButtonStateOfInterest(
        final byte selectedState,
        final byte enabledState,
        final byte appType) {
        mSelectedState = selectedState;
        mIsEnable = enabledState != 0;
        mAppType = appType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getIdentifier() {
        return 1;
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
        // App type 1 tells state 1 apart from the others in the title; other app types always show
        // the same title.
        if (mAppType == 1) {
            if (mSelectedState == 1) {
                return "あとで読む登録中";
            } else {
                return "あとで読む登録";
            }
        } else {
            return "チェックする";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIconColor(final CySprite icon) {

        // App type 1 colors state 1 with RGB 0, 145, 93 and other states with the single value 0.
        // Other app types use a single value: 255 for state 1 and 0 otherwise.
        if (mAppType == 1) {
            switch (mSelectedState) {
                case 1:
                    icon.setRGB((byte) 0, (byte) 145, (byte) 93);
                    break;
                default:
                    icon.setRGB((byte) 0);
                    break;
            }
        } else {
            icon.setRGB(
                mSelectedState == 1 ? (byte) 255 : (byte) 0);
        }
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
        // Unlike the favorite button, the texture ignores isEnable, so a disabled button in state
        // 1 still shows the on texture.
        if (mAppType == 1) {
            if (mSelectedState == 1) {
                return "cythmicon_mylist_on";
            } else {
                return "cythmicon_mylist";
            }
         } else {
             if (mSelectedState == 1) {
                 return "cythmicon_interest_on";
             } else {
                 return "cythmicon_interest";
             }
         }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyContentFunctionValueUpdater getContentFunctionValueUpdater() {
        // A new updater on each call; it writes 0 when this state is 1 and 1 otherwise.
        return new CyContentFunctionValueUpdaterOfInterest(mSelectedState);
    }
}
