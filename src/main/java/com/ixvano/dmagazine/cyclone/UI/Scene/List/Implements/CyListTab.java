/*
 * A single tab label in a list's tab bar: a text sprite with an optional fade strip used when the
 * label is too wide. createText swaps in a newly rendered label texture and releases the previous
 * one. It also decides whether the fade primitive exists. Dragging is done by storing the start
 * position with setBeforePos and then offsetting it with moveX.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;

public class CyListTab {

    private String _name;
    public float _x, _beforePosX;
    protected CySprite _textSprite;
    public int _index;
    /**
     * Fade strip drawn over an overlong label. Vertices 0 and 1 stay fully transparent and
     * setPermeableAlpha sets vertices 2 and 3.
     */
    private CyPrimitive _permeableSprite;
    public boolean mIsBold;
    private String _listID;

    public CyListTab(String title, String listID, int index, CyTexture tex){
        _name = title;
        _listID = listID;
        _index = index;
        mIsBold = false;
        _x = _beforePosX = 0;
        _permeableSprite = null;
        _textSprite = new CySprite( tex );
    }

    public void draw(CyGraphicSystem context){
        // Drawn with ONE alpha blending. The fade strip, if present, is drawn over the text.
        context.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        context.draw(_textSprite);
        if(_permeableSprite != null) context.draw(_permeableSprite);
    }

    public void setBeforePos(){
        _beforePosX =  _x ;
    }

    /**
     * The offset is relative to the position saved by setBeforePos, not to the current _x.
     */
    public void moveX(float x){
        this._x = _beforePosX + x;
    }

    public void setX(float x){
        this._x = x;
    }

    public void setColor(byte r,byte g,byte b, byte a){
        _textSprite.setColor(r, g, b, a);
    }

    public void setPermeableAlpha(byte alpha)
    {
        if(_permeableSprite != null) {
            _permeableSprite.setAlphaBlendOne(2, alpha);
            _permeableSprite.setAlphaBlendOne(3, alpha);
        }
    }


    /**
     * The old texture is released only after the sprite has switched to the new one. The fade
     * strip is kept when the label is at least maxWidth - 1 wide. Example: with maxWidth 200, a
     * 199-wide label gets a fade and a 198-wide label drops it.
     */
    public void createText(CyTexture texture, float maxWidth, boolean isBold, CyTextureLoaderForApplication loader) {
        this.mIsBold = isBold;

        CyTexture lastTexture = _textSprite.getTexture();
        _textSprite.changeTextureWithUV(texture);
        _textSprite.setSize(texture._width, texture._height);

        if(_textSprite._w < maxWidth -1) {
            _permeableSprite = null;
        }
        else {
            if(_permeableSprite == null) {
                _permeableSprite = new CyPrimitive();
                _permeableSprite.setAlphaBlendOne(0, (byte)0);
                _permeableSprite.setAlphaBlendOne(1, (byte)0);
            }
            _permeableSprite.setHeight(_textSprite._h);
            _permeableSprite.resetVertex();
        }

        _textSprite.resetVertex();
        loader.releaseTexture(lastTexture);
    }

    /**
     * Has no effect when the label fit and no fade strip exists.
     */
    public void setPermeable(float x, float w){
        if(_permeableSprite == null) return;
        _permeableSprite.setX(x);
        _permeableSprite.setWidth(w);
    }

    public float getRight(){
        return _textSprite._x + _textSprite._w;
    }

    public float getWidth(){
        return _textSprite._w;
    }

    public String getName(){ return _name;   }

    public String getID() { return _listID; }

    public boolean isBold(){ return mIsBold; }

    public void onFinal(CyTextureLoaderForApplication loader){
        loader.releaseTexture(_textSprite.getTexture());
    }
}
