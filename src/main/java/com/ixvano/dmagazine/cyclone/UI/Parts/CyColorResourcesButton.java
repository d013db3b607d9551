/*
 * A resource button that tints its sprite with one of two optional colours, chosen by its
 * selection state. A colour left unset falls back to opaque white. The tint is applied again
 * whenever either colour is set and after every texture change. Because CyButton.setIsSelected
 * calls changeTexture, toggling the selection also switches the colour. Each time the tint is
 * applied, the context is marked to be redrawn.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyColor;

public class CyColorResourcesButton extends CyResourcesButton {
    private CyColor mDefaultColor = null;
    private CyColor mSelectedColor = null;

    public CyColorResourcesButton(CyNodeContext parentContext, CyApplicationViewController appViewController, final CyButtonStatus status,
                                  CyButtonTextureLoader loader) {
        super(parentContext, appViewController, status, loader);
    }

    @Override
    public void changeTexture() {
        // The parent's texture change runs first, and the tint is applied after it.
        super.changeTexture();
        setColorToSprite();
    }

    public void setDefaultColor(CyColor color) {
        mDefaultColor = color;
        setColorToSprite();
    }

    public void setSelectedColor(CyColor color) {
        mSelectedColor = color;
        setColorToSprite();
    }

    private void setColorToSprite() {
        // The selected colour is used while selected, and the default colour otherwise. A null
        // colour gives 255 on all four channels.
        if (isSelected()) {
            if (mSelectedColor == null) {
                _sprite.setColor((byte) (255), (byte) (255), (byte) (255), (byte) (255));
            } else {
                _sprite.setColor(mSelectedColor.getRed(),
                        mSelectedColor.getGreen(),
                        mSelectedColor.getBlue(),
                        mSelectedColor.getAlpha());
            }
        } else {
            if (mDefaultColor == null) {
                _sprite.setColor((byte) (255), (byte) (255), (byte) (255), (byte) (255));
            } else {
                _sprite.setColor(mDefaultColor.getRed(),
                        mDefaultColor.getGreen(),
                        mDefaultColor.getBlue(),
                        mDefaultColor.getAlpha());
            }
        }
        mContext.setNeedsDraw();
    }
}
