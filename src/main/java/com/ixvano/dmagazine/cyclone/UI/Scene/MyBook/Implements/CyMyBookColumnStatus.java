/*
 * Computes layout measurements for a my-book column: the item menu's position and size, the name
 * and date font sizes, and the row label's title and see-more font sizes. Each value is a fixed
 * fraction of getThmSize(), getBaseAreaHeight() or the public _labelHeight field. The fraction is
 * chosen by whether the scene index reports isMagazineWithoutMyBookshelf() and, for some methods,
 * by whether the device is in landscape. The date and see-more sizes reuse the name and title
 * methods instead of keeping their own ratios.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements;

import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;

public class CyMyBookColumnStatus {
    public int _labelHeight = 0;
    public float _labelBodyH = 0;
    public float _bookStartX = 0;

    /**
     * The magazine case scales from the base area height and the other case from the thumbnail
     * size: a base height of 400 gives 6, and a thumbnail size of 184 gives about 10.
     */
    public float getItemMenuY(CySceneIndexValue sceneIndex) {
        float itemY;
        if (sceneIndex.isMagazineWithoutMyBookshelf()) {
            itemY = 0.0150f * getBaseAreaHeight();
        } else {
            itemY = 0.0543478f * getThmSize();
        }
        return itemY;
    }

    /**
     * With a base height of 400 the magazine menu is 50 tall; with a thumbnail size of 200 the
     * other menu is 30.
     */
    public float getItemMenuSize(CySceneIndexValue sceneIndex) {
        float thisArea;
        if (sceneIndex.isMagazineWithoutMyBookshelf()) {
            thisArea = getBaseAreaHeight() * 0.125f;
        } else {
            thisArea = getThmSize() * 0.15f;
        }
        return thisArea;
    }

    public float getNameFontSize(CyDeviceInfo deviceInfo, CySceneIndexValue sceneIndex) {
        float fontSize;
        if (sceneIndex.isMagazineWithoutMyBookshelf()) {
            // The magazine font derives from the menu size, so a base height of 400 gives a 50
            // menu and a 19.5 font.
            fontSize = 0.39f * getItemMenuSize(sceneIndex);
        } else if (deviceInfo._landscape == false) {
            fontSize = 0.063f * getThmSize();
        } else {
            fontSize = 0.068f * getThmSize();
        }
        return fontSize;
    }

    /**
     * Retrieves the font size for date text
     * @param deviceInfo Instance of #{@link CyDeviceInfo}
     * @param sceneIndex Instance of #{@link CySceneIndexValue}
     * @return The font size of date text
     */
    public float getDateFontSize(CyDeviceInfo deviceInfo, CySceneIndexValue sceneIndex) {
        float fontSize;
        if (sceneIndex.isMagazineWithoutMyBookshelf()) {
            fontSize = 0.325f * getItemMenuSize(sceneIndex);
        } else {
            // Outside the magazine case the date text uses the same size as the name text,
            // including its landscape choice.
            fontSize = getNameFontSize(deviceInfo, sceneIndex);
        }
        return fontSize;
    }

    public float getThmSize() {
        return 0.0f;
    }

    public float getBaseAreaHeight() {
        return 0.0f;
    }

    public int getCenterThmY() {
        return 0;
    }

    /**
     * _labelHeight must be set before calling, because both the magazine and the landscape
     * branches read it.
     */
    public float getLabelTitleTextSize(CyLayoutStatus layoutStatus, CyDeviceInfo deviceInfo, CySceneIndexValue sceneIndex) {
        float fontSize;
        if (sceneIndex.isMagazineWithoutMyBookshelf()) {
            // A label height of 40 gives 13.2 here and 26 in landscape, while portrait ignores the
            // label height and uses 14 times the layout scale.
            fontSize = 0.33f * _labelHeight;
        } else if (deviceInfo._landscape == true) {
            fontSize = 0.65f * _labelHeight;
        } else {
            fontSize = 14 * layoutStatus.getLayoutScale();
        }
        return fontSize;
    }

    public float getLabelMoreTextSize(CyLayoutStatus layoutStatus, CyDeviceInfo deviceInfo, CySceneIndexValue sceneIndex) {
        float fontSize;
        if (sceneIndex.isMagazineWithoutMyBookshelf()) {
            // In the magazine case the see-more text is 90% of the title, so a label height of 40
            // gives about 11.9.
            fontSize = 0.9f * getLabelTitleTextSize(layoutStatus, deviceInfo, sceneIndex);
        } else if (deviceInfo._landscape == true) {
            fontSize = 0.55f * _labelHeight;
        } else {
            fontSize = 12 * layoutStatus.getLayoutScale();
        }
        return fontSize;
    }

    /**
     * Drop-down amount of the article where two or more lines of text are
     * displayed
     * @return Drop-down amount as a rate of the name font size
     */
    public float getExtendListLine2AreaRate() {
        // CyMyBookStatus multiplies the name font size by this rate, so a font size of 20 gives an
        // extra 64 below an article.
        return 3.2f;
    }
}
