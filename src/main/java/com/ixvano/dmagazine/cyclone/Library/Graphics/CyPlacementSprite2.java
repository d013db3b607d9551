/*
 * Presents two sprites as one sprite protocol object that draws both at a shared offset. draw and
 * addBuffer pass this wrapper to the graphic system twice and flip _isSprite1 between the calls.
 * In each pass, every query or buffer write the system makes is routed by getTarget to that pass's
 * sprite. Colour setters and vertex resets go to both sprites at once.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

public class CyPlacementSprite2 implements CySpriteProtocol {

    public float _x;
    public float _y;

    private CySpriteProtocol _sprite1;
    private CySpriteProtocol _sprite2;

    /**
     * Selects which sprite getTarget returns. It is left false after draw or addBuffer, so later
     * queries such as getTexture answer for the second sprite.
     */
    private boolean _isSprite1;

    public CyPlacementSprite2(CySpriteProtocol p1,CySpriteProtocol p2) {

        _x=0;
        _y=0;
        _sprite1=p1;
        _sprite2=p2;

        _isSprite1=true;
    }

    @Override
    public void setPosition(float pX, float pY) {
        _x=pX;
        _y=pY;
    }


    @Override
    public void setX(float pX) {
        _x=pX;
    }

    @Override
    public void setY(float pY) {
        _y=pY;
    }

    /**
     * Sizes belong to the wrapped sprites; this wrapper holds only the offset, so setRect keeps
     * just the position.
     */
    @Override
    public void setWidth(float pWidth) {

    }

    @Override
    public void setHeight(float pHeight) {

    }

    @Override
    public void setSize(float pW, float pH) {

    }

    @Override
    public void setRect(float pX, float pY, float pW, float pH) {
        _x=pX;
        _y=pY;
    }

    /**
     * Answers for whichever sprite is current, which is how the graphic system picks a pipeline
     * for each pass.
     */
    @Override
    public byte getPipeLineType() {
        return getTarget().getPipeLineType();
    }

    @Override
    public void draw(CyGraphicSystem system) {
        _isSprite1=true;
        system.draw(this);
        _isSprite1=false;
        system.draw(this);
    }

    /**
     * Each pass is a separate addBuffer call, so the system reads the pipeline type and texture
     * from one sprite at a time. If the two textures differ, the second call restarts the vertex
     * buffer for its own texture.
     */
    @Override
    public void addBuffer(CyGraphicSystem system) {
        _isSprite1=true;
        system.addBuffer(this);
        _isSprite1=false;
        system.addBuffer(this);
    }

    @Override
    public void resetVertex() {
        _sprite1.resetVertex();
        _sprite2.resetVertex();
    }

    @Override
    public void setColor(byte pR, byte pG, byte pB, byte pA) {
        _sprite1.setColor(pR,pG,pB,pA);
        _sprite2.setColor(pR,pG,pB,pA);
    }

    @Override
    public void setColor(int index, byte pR, byte pG, byte pB, byte pA) {
        _sprite1.setColor(index,pR,pG,pB,pA);
        _sprite2.setColor(index, pR, pG, pB, pA);
    }

    @Override
    public void setRGB(byte pR, byte pG, byte pB) {
        _sprite1.setRGB(pR, pG, pB);
        _sprite2.setRGB(pR,pG,pB);
    }

    @Override
    public void setRGB(int index, byte pR, byte pG, byte pB) {
        _sprite1.setRGB(index,pR,pG,pB);
        _sprite2.setRGB(index,pR,pG,pB);
    }

    @Override
    public void setAlpha(byte pA) {
        _sprite1.setAlpha(pA);
        _sprite2.setAlpha(pA);
    }

    @Override
    public void setAlpha(int index, byte pA) {
        _sprite1.setAlpha(index, pA);
        _sprite2.setAlpha(index, pA);
    }

    @Override
    public void setColorOne(byte pR, byte pG, byte pB, byte pA) {
        _sprite1.setColorOne(pR,pG,pB,pA);
        _sprite2.setColorOne(pR,pG,pB,pA);
    }

    @Override
    public void setAlphaBlendOne(byte type) {
        _sprite1.setAlphaBlendOne(type);
        _sprite2.setAlphaBlendOne(type);
    }

    @Override
    public void setRGBOne(byte pR, byte pG, byte pB) {
        _sprite1.setRGBOne(pR,pG,pB);
        _sprite2.setRGBOne(pR,pG,pB);
    }

    @Override
    public void setBlack() {
        setRGB((byte) 0, (byte) 0, (byte) 0);
    }

    @Override
    public byte[] getColor() {
        return getTarget().getColor();
    }

    @Override
    public CyTexture getTexture() {
        return getTarget().getTexture();
    }

    @Override
    public void setPositionBuffer(float[] positions, float _centerX, float _centerY, float _widthRate, float _heightRate) {
        // The offset is taken off the center passed in: a center of 300 with _x=50 becomes 250,
        // which moves the target sprite by the wrapper's position.
        getTarget().setPositionBuffer(positions,_centerX-_x,_centerY-_y,_widthRate,_heightRate);
    }

    @Override
    public void setPositionBuffer(float[] positions, float _centerX, float _centerY, float _widthRate, float _heightRate, int index) {
        getTarget().setPositionBuffer(positions, _centerX - _x, _centerY - _y, _widthRate, _heightRate,index);
    }

    private CySpriteProtocol getTarget() {
        if(_isSprite1) {
            return _sprite1;
        }
        return _sprite2;
    }

    @Override
    public void setColorBuffer(byte[] colors,int index) {
        getTarget().setColorBuffer(colors,index);
    }

    @Override
    public void setUVBuffer(float[] uvs) {
        getTarget().setUVBuffer(uvs);
    }

    @Override
    public void setUVBuffer(float[] uvs, int index) {
        getTarget().setUVBuffer(uvs,index);
    }

    public CySpriteProtocol getSprite1() {
        return _sprite1;
    }

    public CySpriteProtocol getSprite2() {
        return _sprite2;
    }

}
