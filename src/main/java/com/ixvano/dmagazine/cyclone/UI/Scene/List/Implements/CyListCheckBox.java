/*
 * Sizes, colours and draws a check box made of an outer square, an inner square and an optional
 * icon. createIconSprite picks or swaps the icon object, setPosition and setColor lay it out and
 * tint it from a CySceneStatusForCheckBox and the checked flag, drawCheckBox renders it, and
 * onRefreshScreen resets the vertex data. A newly created icon gets no rectangle or colour from
 * createIconSprite, so setPosition and setColor must run after it before the icon shows correctly.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForCheckBox;

public class CyListCheckBox {
    private static final byte CheckBoxColor_Back = 51;

    private final CyPrimitive mBack = new CyPrimitive();
    private final CyPrimitive mBackInWhite;
    /**
     * Null means no icon; every method that touches the icon skips it then.
     */
    private CyPrimitive mIcon;

    public CyListCheckBox() {
        mBack.setRGB(CheckBoxColor_Back);
        {
            mBackInWhite = new CyPrimitive();
        }
        {
            mIcon = null;
        }
    }

    public void setPosition(final CySceneStatusForCheckBox checkBoxStatus, final boolean isChecked) {
        // Half the gap between frame and inner square; e.g. _frameSize 40 and _inSize 20 give 10,
        // so the outer square starts 3 in and is 34 wide, and the inner one starts 10 in and is 20
        // wide.
        final float innerSpace = (checkBoxStatus._frameSize - checkBoxStatus._inSize) * 0.5f;
        final CyPrimitive backInWhite = mBackInWhite;
        mBack.setRect(
                checkBoxStatus._x + 0.3f * innerSpace,
                checkBoxStatus._y + 0.3f * innerSpace,
                checkBoxStatus._frameSize - 0.3f * innerSpace * 2,
                checkBoxStatus._frameSize - 0.3f * innerSpace * 2);
        backInWhite.setRect(
                checkBoxStatus._x + innerSpace,
                checkBoxStatus._y + innerSpace,
                checkBoxStatus._inSize,
                checkBoxStatus._inSize);
        if (mIcon != null) {
            if (isChecked) {
                final float scale = 1.37f;
                // The checked icon is 1.37 times the inner square, and the negative margin centres
                // it so it overhangs; with _inSize 20 it is 27.4 wide at offset 10 - 3.7 = 6.3.
                final float iconSize = checkBoxStatus._inSize * scale;
                final float marginCorrection = (checkBoxStatus._inSize - iconSize) * 0.5f;
                mIcon.setRect(
                        checkBoxStatus._x + innerSpace + marginCorrection,
                        checkBoxStatus._y + innerSpace + marginCorrection,
                        iconSize,
                        iconSize);
            } else {
                // The unchecked icon is inset by innerSpace again inside the inner square, using
                // the inner square's position and width from the rectangle just set above.
                final float iconSize = backInWhite._w - innerSpace * 2;
                mIcon.setRect(
                        backInWhite._x + innerSpace,
                        backInWhite._y + innerSpace,
                        iconSize,
                        iconSize);
            }
        }
    }

    public void setColor(final boolean isChecked) {
        mBack.setRGB(CheckBoxColor_Back);
        if (mIcon != null) {
            if (isChecked) {
                mIcon.setRGB((byte) 0xff);
            } else {
                mIcon.setRGB((byte) 0, (byte) (0xff - 110), (byte) (0xff - 162));
            }
        }
    }

    public void drawCheckBox(final CyGraphicSystem graphic) {
        // The two squares go through the batch buffer and are flushed together before the icon is
        // drawn on its own, so the icon lands on top of them.
        graphic.addBuffer(mBack);
        graphic.addBuffer(mBackInWhite);
        graphic.drawBuffer();

        if (mIcon != null) {
            graphic.draw(mIcon);
        }
    }

    public void createIconSprite(final CySceneStatusForCheckBox checkBoxStatus, final byte iconType) {
        // With no icon yet, type 3 builds a textured sprite and NEWBOOK a plain primitive, and
        // other types leave none; an existing icon is replaced only when the requested kind
        // differs, so a repeated request keeps the same object.
        if (mIcon == null) {
            if (iconType == 3) {
                mIcon = new CySprite(checkBoxStatus.getCheckIconTexture());
            } else if (iconType == CyListConfig.CYLIST_ICONTYPE_NEWBOOK) {
                mIcon = new CyPrimitive();
            }
        } else if (iconType == CyListConfig.CYLIST_ICONTYPE_OTHER) {
            // OTHER removes the icon whatever kind it was.
            mIcon = null;
        } else if (mIcon.getTexture() == null) {
            if (iconType == 3) {
                mIcon = new CySprite(checkBoxStatus.getCheckIconTexture());
            }
        } else if (iconType == CyListConfig.CYLIST_ICONTYPE_NEWBOOK) {
            mIcon = new CyPrimitive();
        }
    }

    public void onRefreshScreen() {
        mBack.resetVertex();
        mBackInWhite.resetVertex();
        if (mIcon != null) {
            mIcon.resetVertex();
        }
    }
}
