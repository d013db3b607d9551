/*
 * Declares what a thumbnail shadow offers: a reset flag, vertex rebuilds, geometry from a
 * rectangle or primitive, alpha access, and adding itself to a sprite array or a graphics buffer;
 * implementations hold all of the state.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;

import java.util.ArrayList;

public interface CyThumbnailShadowProtocol {
    boolean isReset();

    void setIsReset();

    void resetVertex();

    void setRect(float _x, float _y, float width, float _height,
                 float rate);

    void setSize(CyPrimitive position, float size);

    void setPosition(CyPrimitive primitive);

    void addArray(ArrayList<CySpriteProtocol> currentTargetArray);

    void addBuffer(CyGraphicSystem cyGraphicSystem);

    /**
     * @param alpha byte
     */
    void setAlpha(byte alpha);

    /**
     * @return byte
     */
    byte getAlpha();
}
