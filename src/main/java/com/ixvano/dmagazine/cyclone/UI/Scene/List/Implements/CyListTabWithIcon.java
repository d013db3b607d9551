/*
 * A tab label with a square icon drawn to the left of its text. The icon is tinted along with the
 * text, is sized to the text height when the label is rebuilt, and has its texture released
 * together with the label's. This createText never creates the base fade strip, so setPermeable
 * and setPermeableAlpha have no effect on these tabs.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;

public class CyListTabWithIcon extends CyListTab {
    private CySprite mIconSprite;

    public CyListTabWithIcon(String title, String listID, int index, CyTexture texture, CyTexture iconTexture){
        super(title, listID, index, texture);
        mIconSprite = new CySprite(iconTexture);
        mIconSprite.setRGB((byte)0);
    }

    @Override
    public void draw(CyGraphicSystem system) {
        super.draw(system);
        system.draw(mIconSprite);
    }

    @Override
    public void setColor(byte r,byte g,byte b, byte a){
        super.setColor(r, g, b, a);
        mIconSprite.setColor(r, g, b, a);
    }

    /**
     * The icon is a square with the text's height, and the text starts after it with a gap of a
     * quarter of that height. Example: height 40 gives a 40×40 icon and text at x = 50. maxWidth
     * is ignored.
     */
    @Override
    public void createText(CyTexture texture, float maxWidth, boolean isBold, CyTextureLoaderForApplication loader) {
        this.mIsBold = isBold;

        CyTexture lastTexture = _textSprite.getTexture();
        _textSprite.changeTextureWithUV(texture);
        _textSprite.setSize(texture._width, texture._height);
        mIconSprite.setSize(texture._height, texture._height);
        _textSprite.setX(mIconSprite._w + texture._height * 0.25f);

        _textSprite.resetVertex();
        mIconSprite.resetVertex();
        loader.releaseTexture(lastTexture);
    }

    /**
     * The width includes the icon and the gap, because the text sprite's x already holds that
     * offset.
     */
    @Override
    public float getWidth() { return _textSprite._x + _textSprite._w; }

    @Override
    public void onFinal(CyTextureLoaderForApplication loader){
        super.onFinal(loader);
        loader.releaseTexture(mIconSprite.getTexture());
    }
}
