/*
 * Adapts a single drawable into a scene node: drawing selects the CY_ALPHABLEND_ONE blend mode and
 * then forwards to the target, and a screen refresh asks the target to rebuild its vertices.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;

public class CyDrawNode extends CyNode {

    private CyDrawProtocol _drawTarget;

    public CyDrawNode(CyDrawProtocol d) {
        _drawTarget=d;
    }

    @Override
    public void onDraw(CyGraphicSystem system) {
        system.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        _drawTarget.draw(system);
    }

    @Override
    public void onRefreshScreen() {
        _drawTarget.resetVertex();
    }

    public CyDrawProtocol get() {
        return _drawTarget;
    }
}
