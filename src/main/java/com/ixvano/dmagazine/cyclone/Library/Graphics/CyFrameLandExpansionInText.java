/*
 * Builds a framed text box from three sprites: an outer frame, an inner panel inset by the line
 * size on every side, and a text sprite at an offset from the top-left corner. Size and position
 * changes go through setPosition, which places all three sprites from _x and _y.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;

public class CyFrameLandExpansionInText {
    public float _x;
    public float _y;

    protected CyLandExpansionSprite mFrameSprite;
    protected CyLandExpansionSprite mInSprite;
    private CySprite mTextSprite;
    private float mLineSize;
    private float mTextX;
    private float mTextY;

    public CyFrameLandExpansionInText(CyTexture textTexture, CyTexture frameTexture, CyTexture inTexture) {

        _x=0;
        _y=0;
        mLineSize=0;
        mTextX=0;
        mTextY=0;
        mFrameSprite=new CyLandExpansionSprite(frameTexture);
        mInSprite=new CyLandExpansionSprite(inTexture);
        mTextSprite=new CySprite(textTexture);

    }

    /**
     * Takes effect only at the next setPosition or setSize call; until then the inner sprite keeps
     * its old inset.
     */
    public void setLineSize(float pSize) {
        mLineSize=pSize;
    }

    public void setTextPosition(float x,float y) {
        mTextX=x;
        mTextY=y;
    }

    public void setPosition() {
        setPosition(_x,_y);
    }
    public void setPosition(float x,float y) {
        _x=x;
        _y=y;
        mFrameSprite.setPosition(x,y);
        mInSprite.setPosition(x+mLineSize,y+mLineSize);
        mTextSprite.setPosition(x+mTextX,y+mTextY);
    }
    public void setRect(float x,float y,float w,float h) {
        _x=x;
        _y=y;
        setSize(w,h);
    }
    /**
     * With w=100, h=40 and a line size of 2, the inner sprite becomes 96 by 36, and the following
     * setPosition places it at (x+2, y+2).
     */
    public void setSize(float w,float h) {
        mFrameSprite.setSize(w, h);
        mInSprite.setSize(w-mLineSize*2,h-mLineSize*2);
        setPosition(_x,_y);
    }

    public float getWidth() {
        return mFrameSprite._w;
    }
    public float getHeight() {
        return mFrameSprite._h;
    }

    /**
     * Submission order is frame, then inner panel, then text.
     */
    public void draw(CyGraphicSystem system) {
        mFrameSprite.draw(system);
        mInSprite.draw(system);
        mTextSprite.draw(system);
    }
    public void resetVertex() {
        mFrameSprite.resetVertex();
        mInSprite.resetVertex();
        mTextSprite.resetVertex();
    }

    public CyLandExpansionSprite getFrameSprite() {
        return mFrameSprite;
    }
    public CyLandExpansionSprite getInSprite() {
        return mInSprite;
    }
    public CySprite getTextSprite() {
        return mTextSprite;
    }
}
