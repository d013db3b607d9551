/*
 * Adds an offset to a draw list, applied by shifting the viewport around the children's draw
 * calls.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;

public class CyDrawPositioningList extends CyDrawList {
    public float _x;
    public float _y;

    public CyDrawPositioningList() {
        _x=0;
        _y=0;
    }

    /**
     * A viewport at (10, 20) with _x=5 and _y=0 draws the children at (15, 20); the saved values
     * are restored afterward so the caller's viewport and later draws are not shifted.
     */
    public void drawWithPosition(CyGraphicSystem system,CyCanvasViewPort viewport) {
        final float rx=viewport._x;
        final float ry=viewport._y;
        viewport._x+=_x;
        viewport._y+=_y;

        system.setDrawPosition(viewport);

        final int size=_drawList.size();
        for(int index=0;index<size;index++) {
            _drawList.get(index).draw(system);
        }

        viewport._x=rx;
        viewport._y=ry;
        system.setDrawPosition(viewport);

    }

    public void setX(float px) {
        _x=px;
    }

    public void setY(float py) {
        _y=py;
    }
}
