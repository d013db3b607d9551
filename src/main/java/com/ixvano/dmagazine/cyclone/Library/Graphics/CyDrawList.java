/*
 * Groups drawables into one ordered list that is itself a drawable. draw, addBuffer and
 * resetVertex forward to each element in insertion order, so lists can nest inside other lists or
 * nodes.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import java.util.ArrayList;

public class CyDrawList implements CyDrawProtocol {
    protected ArrayList<CyDrawProtocol> _drawList;

    public CyDrawList() {
        _drawList=new ArrayList<CyDrawProtocol>();
    }

    /**
     * The size is read once before the loop, so elements that a child's draw adds to this list are
     * not visited in this pass.
     */
    public void draw(CyGraphicSystem system) {
        final int size=_drawList.size();
        for(int index=0;index<size;index++) {
            _drawList.get(index).draw(system);
        }
    }

    public void addBuffer(CyGraphicSystem system) {
        final int size=_drawList.size();
        for(int index=0;index<size;index++) {
            _drawList.get(index).addBuffer(system);
        }
    }

    public void resetVertex() {
        final int size=_drawList.size();
        for(int index=0;index<size;index++) {
            _drawList.get(index).resetVertex();
        }
    }

    /**
     * Every element must be a CyPrimitive; any other CyDrawProtocol in the list makes the cast
     * throw ClassCastException.
     */
    public void setAlphaBlendOneForPrimitive(byte alphaBlend) {
        final int size=_drawList.size();
        for(int index=0;index<size;index++) {
            final CyPrimitive p=(CyPrimitive)_drawList.get(index);
            p.setAlphaBlendOne(alphaBlend);
        }
    }

    /**
     * Returns the live list, so edits made through it change what later draw calls visit.
     */
    public ArrayList<CyDrawProtocol> getList() {
        return _drawList;
    }
    public void add(CyDrawProtocol d) {
        _drawList.add(d);
    }
    public void insert(CyDrawProtocol d,int pos) {
        _drawList.add(pos, d);
    }
    public void remove(CyDrawProtocol d) {
        _drawList.remove(d);
    }
    public void removeAll() {
        _drawList.clear();
    }

    public CyTexture getTexture() {
        return null;
    }

    public void release() {
        _drawList.clear();
    }

}
