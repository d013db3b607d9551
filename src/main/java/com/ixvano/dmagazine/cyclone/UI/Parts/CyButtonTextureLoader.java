/*
 * Supplies a button's default texture name, plus textures for its default and selected looks, from
 * a context, a resource ID and a texture.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public interface CyButtonTextureLoader {
    public String getDefaultTextureName();

    public CyTexture createForDefault(CyNodeContext parentContext, byte resourceID, CyTexture tex);

    public CyTexture createForSelected(CyNodeContext parentContext, byte resourceID, CyTexture tex);
}
