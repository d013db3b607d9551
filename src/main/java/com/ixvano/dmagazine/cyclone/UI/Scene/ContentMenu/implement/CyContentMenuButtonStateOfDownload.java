/*
 * Download button state whose title, texture, colors and touch blocking all follow from two bytes
 * fixed at construction: the selected state and the app type. App type 1 tells states 0, 1 and 2
 * apart in the texture and title, while other app types only separate state 2 from the rest in the
 * texture. Only state 0 hands out an updater, which marks the content for download. Once the state
 * is nonzero, touches go to a blocker chosen by app type.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButtonState;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;
import com.ixvano.dmagazine.cyclone.application.ui.touch.implement.CyTouchBlockerAlways;

public class CyContentMenuButtonStateOfDownload implements CyContentMenuButtonState {

    /** State of this item. */
    private final byte mSelectedState;
    private final byte mAppType;
    /**
     * Created once in the constructor. It is read by getTouchBlocker only when the selected state
     * is not 0.
     */
    private final CyTouchBlocker mTouchBlocker;

    public CyContentMenuButtonStateOfDownload(final byte selectedState, final byte appType) {
        mSelectedState = selectedState;
        mAppType = appType;

        // Example: app type 1 leaves the blocker null, so even states 1 and 2 return no blocker;
        // app type 0 or any other value gets a CyTouchBlockerAlways.
        if (appType == 1) {
            mTouchBlocker = null;
        } else {
            mTouchBlocker = new CyTouchBlockerAlways();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getIdentifier() {
        return 4;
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
        // Both conditions are needed: app type 0 with state 2 still shows the plain download
        // title.
        if (mAppType == 1
                && mSelectedState == 2) {
            return "ダウンロード済";
        } else {
            return "ダウンロード";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIconColor(final CySprite icon) {

        // App type 1 gives state 1 the single value 255 and every other state 0. Other app types
        // color states 1 and 2 with the RGB triple 0, 145, 93.
        if (mAppType == 1) {

            if (mSelectedState == 1) {
                icon.setRGB((byte) 255);
            } else {
                icon.setRGB((byte) 0);
            }

        } else {

            switch (mSelectedState) {
                case 1:
                case 2:
                    icon.setRGB((byte) 0, (byte) 145, (byte) 93);
                    break;
                default:
                    icon.setRGB((byte) 0);
                    break;
                }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyTouchBlocker getTouchBlocker() {
        // State 0 returns null regardless of app type, so an unselected button never has a
        // blocker.
        if (mSelectedState == 0) {
            return null;
        } else {
            return mTouchBlocker;
        }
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

        // Only app type 1 with state 1 or 2 takes custom colors: a fixed frame RGB and a black
        // icon, returning true. Every other combination returns false and changes nothing.
        if (mAppType == 1) {

            if (mSelectedState == 1
                    || mSelectedState == 2) {
                frameCircle.setRGB((byte) 217, (byte) 221, (byte) 224);
                icon.setBlack();
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconTextureName() {
        // Example: state 1 with app type 1 gives the process texture, but with app type 0 it falls
        // to the off texture, because only state 2 is matched there.
        if (mAppType == 1) {

            switch (mSelectedState) {
                case 1:
                    return "cyicon_download_process";
                case 2:
                    return "cythmicon_download_on";
                default:
                    return "cythmicon_download_off";
            }
        } else {

            switch (mSelectedState) {
                case 2:
                    return "cythmicon_download_on";
                default:
                    return "cythmicon_download_off";
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CyContentFunctionValueUpdater getContentFunctionValueUpdater() {
        // Only state 0 yields an updater; nonzero states return null, so selecting an already-set
        // button writes nothing.
        if (mSelectedState == 0) {
            return new CyContentFunctionValueUpdaterOfDownload();
        } else {
            return null;
        }
    }
}
