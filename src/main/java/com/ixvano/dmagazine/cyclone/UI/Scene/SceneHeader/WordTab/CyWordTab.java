/*
 * Shows one word tab as a stretchable rounded background, a text sprite and an optional edge
 * primitive that covers the end of long text, all drawn at the tab's _x. The owning canvas calls
 * createText to size these parts to a text texture. It calls setBeforePos when a touch starts and
 * moveX with the total drag distance afterwards. A selection highlight is started with tabSelect
 * and wound down by repeated animateColor calls. setAlpha recomputes every colour from the current
 * animation count, so it runs after each count change and during fades.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.WordTab;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;

public class CyWordTab {
    private String _name;
    private CyLandExpansionSprite _back;
    private CyPrimitive _permeableSprite;
    private CySprite _textSprite;
    /**
     * Highlight countdown: 15 while selected, lowered by one per animateColor call until it
     * reaches 0.
     */
    private float _animationCount;

    /**
     * Package-visible so the canvas can read it for hit tests and draw offsets.
     */
    float _x;
    float _beforePosX; //移動前のX座標
    public CyWordTab(String name, CyTexture texture){
        _name = name;
        _x = 0f;
        _beforePosX = 0f;
        _back = new CyLandExpansionSprite(texture);
        // Stays null until createText finds the text at or near the maximum width.
        _permeableSprite = null;
        _textSprite = new CySprite(texture);
        _animationCount = 0f;
    }

    public void draw(CyGraphicSystem gs){
        // The edge primitive is drawn last so it sits over the end of the text.
        gs.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        this._back.draw(gs);
        gs.draw(this._textSprite);
        if(null == this._permeableSprite){
            return;
        }else{
            gs.draw(this._permeableSprite);
        }
    }

    /**
     * 移動前のX座標を保持してます.
     */
    public void setBeforePos(){
        this._beforePosX = this._x;
    }

    /**
     * The offset is added to the position saved by setBeforePos, not to the current _x, so
     * repeated calls with a running total do not build up: with a saved 100, moveX(-30) and then
     * moveX(-50) leave _x at 50.
     */
    public void moveX(float moveX){
        this._x = this._beforePosX + moveX;
    }

    public void setX(float x){
        this._x = x;
    }

    public void setAlpha(byte alpha, float alphaRate){
        // A count of 0 is the resting look: black text and a background level of 242 scaled by
        // alphaRate, so alphaRate 0.5 gives 121.
        if(this._animationCount == 0){
            byte shadowLev = 0;
            this._textSprite.setColor(shadowLev, shadowLev, shadowLev, alpha);
            byte backLev = (byte) (242 * alphaRate);
            this._back.setColor(backLev, backLev, backLev, alpha);
            if(this._permeableSprite != null){
                // Only vertices 2 and 3 follow the background colour and alpha; vertices 0 and 1
                // keep the zero value given when the primitive was created.
                this._permeableSprite.setRGB(2, backLev);
                this._permeableSprite.setRGB(3, backLev);
                this._permeableSprite.setAlpha(2, alpha);
                this._permeableSprite.setAlpha(3, alpha);
            }
        }else{
            // Blends from the resting look to the selected look: at count 15 the text is 255 and
            // the background 192. At count 6 the rate is 0.4, so the text is 102 and the
            // background is 242*0.6+192*0.4=222, both before scaling by alphaRate.
            float nextRate = this._animationCount / 15.0f;
            byte shadowLev = (byte) (255 * nextRate * alphaRate);
            this._textSprite.setColor(shadowLev, shadowLev, shadowLev, alpha);
            float backLev = 242 * (1 - nextRate) + 192 * nextRate;
            // Levels above 127 wrap to negative bytes but keep their low eight bits.
            byte backLevInt = (byte) (backLev * alphaRate);
            this._back.setColor(backLevInt, backLevInt, backLevInt, alpha);
            if(this._permeableSprite != null){
                this._permeableSprite.setRGB(2, backLevInt);
                this._permeableSprite.setRGB(3, backLevInt);
                this._permeableSprite.setAlpha(2, alpha);
                this._permeableSprite.setAlpha(3, alpha);
            }
        }
    }

    public void createText(CyTexture textTexture, CyTexture circleTexture, float circleW, float circleH, float enableWidth){
        this._back.changeTextureWithUV(circleTexture);
        // The text starts 0.8 circle widths in, and the background is 1.6 circle widths wider than
        // the text, so the padding is the same on both sides.
        float leftX = circleW * 1.6f;
        this._back.setLeftEndUV(circleW);
        this._textSprite.changeTextureWithUV(textTexture);
        // Centres the text vertically within the circle height.
        float textY = 0.5f * (circleH - textTexture._height);
        this._textSprite.setRect(leftX * 0.5f, textY, textTexture._width, textTexture._height );

        // Text whose width reaches the limit minus one gets an edge primitive as tall as the text,
        // while narrower text drops any existing one.
        if(enableWidth - 1.0f <= this._textSprite._w){
            if(null == this._permeableSprite){
                this._permeableSprite = new CyPrimitive();
                this._permeableSprite.setAlphaBlendOne(0, (byte) 0);
                this._permeableSprite.setAlphaBlendOne(1, (byte) 0);
                // A freshly made primitive takes on the current alpha and highlight at once: for
                // example, alpha 128 gives a rate of about 0.502.
                byte alpha = this._textSprite.getA();
                this.setAlpha(alpha, ((int)alpha & 0xFF) / (float) 255);
            }
            this._permeableSprite.setHeight(this._textSprite._h);
            this._permeableSprite.setY(this._textSprite._y);
            this._permeableSprite.resetVertex();
        }else{
            this._permeableSprite = null;
        }

        this._back.setSize(leftX + this._textSprite._w, circleH);
        this._back.resetVertex();
        this._textSprite.resetVertex();
    }

    /**
     * x is measured from the text's left edge, and nothing happens while the tab has no edge
     * primitive, so this must follow createText.
     */
    public void setPermeable(float x, float w){
        if(this._permeableSprite != null){
            this._permeableSprite.setX(x + this._textSprite._x);
            this._permeableSprite.setWidth(w);
        }
    }

    /**
     * Selecting and deselecting both repaint immediately, instead of waiting for animateColor.
     */
    public void tabSelect(boolean isStart){
        if(isStart){
            this._animationCount = 15;
        }else{
            this._animationCount = 0;
        }
        byte alpha = this._textSprite.getA();
        this.setAlpha(alpha, ((int)alpha & 0xFF) / (float) 255);
    }

    /**
     * Returns whether the colours changed, so the caller knows to redraw; it takes 15 calls to go
     * from selected back to the resting look.
     */
    public boolean animateColor(){
        if( this._animationCount <= 0){
            return false;
        }
        this._animationCount = Math.max(0, this._animationCount - 1);
        byte alpha = this._textSprite.getA();
        this.setAlpha(alpha, (alpha & 0xFF) / (float) 255);
        return true;
    }

    /**
     * Uses the background sprite's own x and width, not the tab's _x.
     */
    public float getRight(){
        return this._back._x + this._back._w;
    }

    public float getWidth(){
        return this._back._w;
    }

    public String getName(){
        return this._name;
    }
}
