/*
 * Shared contract for drawables and lists: immediate draw, buffered submission, vertex rebuild and
 * texture lookup.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

public interface CyDrawProtocol {

    public void draw(CyGraphicSystem system);
    public void addBuffer(CyGraphicSystem system);
    public void resetVertex();
    public CyTexture getTexture();
}
