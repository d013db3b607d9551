/*
 * Two-sprite variant of the framed text box, without the inner panel. The frame sprite itself
 * holds the box position and size, and the text sprite is kept at a fixed offset from the frame's
 * top-left corner.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;

public class CyLandExpansionInText {

    private float mTextX;
    private float mTextY;

    protected CyLandExpansionSprite mFrameSprite;
    private CySprite mTextSprite;

    public CyLandExpansionInText(CyTexture textTexture, CyTexture frameTexture) {
        mTextX=0;
        mTextY=0;
        mFrameSprite=new CyLandExpansionSprite(frameTexture);
        mTextSprite=new CySprite(textTexture);

    }

    /**
     * Unlike the three-sprite variant, the new offset is applied at once, using the frame's
     * current position.
     */
    public void setTextPosition(float x,float y) {
        mTextX=x;
        mTextY=y;
        mTextSprite.setPosition(mFrameSprite._x+mTextX,mFrameSprite._y+mTextY);
    }


    public void setPosition(float x,float y) {

        mFrameSprite.setPosition(x,y);
        mTextSprite.setPosition(x+mTextX,y+mTextY);
    }

    /**
     * Re-aligns the text to the frame after the frame sprite has been moved directly, for example
     * through getFrameSprite.
     */
    public void setPosition() {
        mTextSprite.setPosition(mFrameSprite._x+mTextX,mFrameSprite._y+mTextY);
    }

    public void setRect(float x,float y,float w,float h) {
        mFrameSprite.setRect(x,y,w,h);
        mTextSprite.setPosition(x + mTextX,y + mTextY);
    }

    /**
     * The frame keeps its position, so the text is re-placed from the frame's existing _x and _y.
     */
    public void setSize(float w,float h) {
        mFrameSprite.setSize(w,h);
        mTextSprite.setPosition(mFrameSprite._x+mTextX,mFrameSprite._y+mTextY);
    }

    public float getX() {
        return mFrameSprite._x;
    }
    public float getY() {
        return mFrameSprite._y;
    }

    public float getWidth() {
        return mFrameSprite._w;
    }
    public float getHeight() {
        return mFrameSprite._h;
    }

    public void draw(CyGraphicSystem system) {
        mFrameSprite.draw(system);
        mTextSprite.draw(system);
    }
    public void resetVertex() {
        mFrameSprite.resetVertex();
        mTextSprite.resetVertex();
    }

    public CyLandExpansionSprite getFrameSprite() {
        return mFrameSprite;
    }

    public CySprite getTextSprite() {
        return mTextSprite;
    }
}
