/*
 * Builds, lays out and draws a back button for a drum row: a background primitive plus an arrow
 * sprite and a text sprite, whose textures the texture loader generates from a triangle and a
 * fixed label string. setData works at the maximum thumbnail size, picking a triangle scale and
 * font size so arrow and label fit the button height, and keeps the result as _arrowYRate and
 * _textYRate. setYStatus scales those to the current thumbnail size and sets the background width,
 * which setX then reads, so setYStatus must come before setX. _changeRate (0 to 1) is the
 * highlight level: setChangeColor turns it into the arrow and text gray and the background alpha,
 * and the selection and animation methods move it.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTriangleStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;

public class CyDrumRowBackButton {
    private CyPrimitive _backPrimitive;
    private CySprite _arrow;
    private CySprite _textSprite;
    private CyTexture _arrowTexture;
    private CyTexture _textTexture;
    public float _fixX;
    public float _thumbnailNodeX;
    private byte _alpha;
    private float _arrowYRate;
    private float _textYRate;
    private CyApplicationViewController _appViewController;
    /**
     * Thumbnail size at maximum; texture sizes and the rates below are relative to it.
     */
    private float _maxThmHeight;
    /**
     * Highlight level from 0 to 1; background alpha is _alpha times this, so 0 hides the
     * background.
     */
    public float _changeRate;
    public float _settedX;
    public float _startAnimationX;
    private float _animationStartColorRate;
    public boolean _needsChangeTransParent;
    private boolean _isSelect;
    private byte _arrowColor;
    private float _buttonX;
    private float _buttonY;
    private float _buttonW;
    private float _buttonH;
    /**
     * Fraction of the button width added as a margin on each side of the hit area and in the X
     * offsets.
     */
    private static final float CYDRUMROW_BACKBUTTON_OFFSETRATE = 0.05f;

    public CyDrumRowBackButton(CyApplicationViewController appViewController, CyTextureLoaderForApplication textureLoader, CyDrumColumnPosition columPos)
    {
        _appViewController = appViewController;
        _isSelect = false;
        _fixX = 0;
        _thumbnailNodeX = 0;
        _alpha = (byte)255;
        _backPrimitive = new CyPrimitive();
        _textTexture = null;
        _arrowTexture = null;
        setData(textureLoader, columPos);
        _textSprite = new CySprite(_textTexture);
        _arrow = new CySprite(_arrowTexture);
        
        _changeRate = 0;
        _settedX = 0;
        _startAnimationX = 0;
        _animationStartColorRate = 0;
        _needsChangeTransParent = false;
        
        // Start unhighlighted (gray arrow, transparent background) and fully invisible.
        setChangeColor();
        setAlpha((byte)0);
    }
    public void setYStatus(float drumH, float columnMaxH, float thmSize, float textH)
    {
        float buttonW = calcButtonWidth(_appViewController, thmSize, _maxThmHeight);
        // Button height is the column height minus drumH - 1, centered, so columnMaxH 300 and
        // drumH 101 give height 200 at Y 50.
        float realButtonH = columnMaxH - (drumH - 1);
        float row2Y = (columnMaxH - realButtonH) * 0.5f;
        float buttonOffset = buttonW * CYDRUMROW_BACKBUTTON_OFFSETRATE;
        
        _thumbnailNodeX = calcThumbnailNodeX(buttonW, textH);
        // Equals buttonOffset minus _thumbnailNodeX, so the button sits to the left of the
        // thumbnails.
        _fixX = -buttonW + textH - buttonOffset -1.0f;
        
        _backPrimitive.setHeight(realButtonH);
        _backPrimitive.setY(row2Y);
        _backPrimitive.setWidth(buttonW);
        {
            // Textures were generated at maximum thumbnail size, so they are scaled by current/max
            // size.
            float rate = thmSize/_maxThmHeight;
            _arrow.setSize(_arrowTexture._width * rate, _arrowTexture._height * rate);
            // The arrow is centered at _arrowYRate of the thumbnail size below drumH.
            _arrow.setY(drumH + (thmSize * _arrowYRate) - _arrow._h * 0.5f);
        }
        
        // The text starts _textYRate arrow heights below the arrow's top; setData keeps that rate
        // between 1.05 and 1.3, so the text starts below the arrow.
        _textSprite.setY(_arrow._y + _arrow._h * _textYRate);
        {
            float rate = thmSize/_maxThmHeight;
            _textSprite.setSize(_textTexture._width * rate, _textTexture._height * rate);
        }
        
        _buttonY = 0;
        // realButtonH + 2 * row2Y equals columnMaxH, so the hit area covers the whole column
        // height.
        _buttonH = realButtonH + row2Y*2;
        _buttonW = buttonW + buttonOffset*2;
    }
    public void setX(float x)
    {
        _settedX = x;
        _backPrimitive.setX(x);
        float backW = _backPrimitive._w;
        // Text and arrow are centered in the background; the arrow is nudged left by 10% of its
        // own width.
        _textSprite.setX(x + (backW-_textSprite._w)*0.5f);
        _arrow.setX(x + (backW-_arrow._w)*0.5f - _arrow._w*0.1f);
        // The hit area starts one margin to the left, matching the two margins added to _buttonW.
        _buttonX = x - backW * CYDRUMROW_BACKBUTTON_OFFSETRATE;
    }
    public void draw(CyGraphicSystem cyGS)
    {
        cyGS.draw(_backPrimitive);
        
        // Sprites draw with blend type 1; it is reset to 0 so later draws are not affected.
        cyGS.setAlphaBlendType((byte)1);
        cyGS.draw(_arrow);
        cyGS.draw(_textSprite);
        cyGS.setAlphaBlendType((byte)0);
    }
    public void refreshScreen(CyTextureLoaderForApplication textureLoader, CyDrumColumnPosition columPos)
    {
        setData(textureLoader, columPos);
        // setData has replaced both textures, so the sprites are pointed at the new ones and their
        // vertices rebuilt.
        _textSprite.changeTextureWithUV(_textTexture);
        _arrow.changeTextureWithUV(_arrowTexture);
        
        _backPrimitive.resetVertex();
        _arrow.resetVertex();
        _textSprite.resetVertex();
    }
    private void setData(CyTextureLoaderForApplication textureLoader, CyDrumColumnPosition columPos)
    {
        _maxThmHeight = columPos.getThmSize(true);
        float maxY = columPos.getMaxHeightArea() - columPos._labelHeight;
        
        CyTriangleStatus triStatusForGL = null;
        CyTextStatus textStatus = null;
        
        
        {
            triStatusForGL = new CyTriangleStatus();
            float bcgW = calcButtonWidth(_appViewController, _maxThmHeight, _maxThmHeight);
            float row2ThmY = columPos.getCenterThmY();
            float boxW = bcgW;
            // Because boxH = maxY - 2 * (row2ThmY - 1), moveOffsetH works out to row2ThmY - 1, the
            // box's top edge.
            float boxH = maxY - (row2ThmY - 1) * 2;
            
            float moveOffsetH = (maxY - boxH) * 0.5f;
            
            // shrink the arrow until arrow and label fit into the button height
            for (float scale = 0.4f; scale > 0.09f; scale -= 0.025f)
            {
                _arrowYRate = 0.485f;
                _textYRate = 1.3f;
                
                float triW = boxW * scale;
                // The triangle is tall and narrow: boxW 50 at scale 0.4 gives width 20, height
                // about 71.4 and a font size of about 15.7.
                float triH = triW / 0.28f;
                
                triStatusForGL.setX(0, triW, triW);
                float triTopOffset = triH * 0.5f;
                // The three X and Y values put one vertex at x 0, half height, and two at x triW,
                // top and bottom.
                triStatusForGL.setY(triTopOffset, 0, triH);
                
                float textSize = triH * 0.22f;
                textStatus = new CyTextStatus(textSize);
                
                
                // Shrinks the font one step at a time until the label fits the box width or the
                // size reaches 1.
                while(textSize > 1 && textStatus.getTextWidth("戻る") > boxW)
                {
                    textSize -= 1;
                    textStatus = new CyTextStatus(textSize);
                }
                if(textSize < 1) textStatus = new CyTextStatus(1.0f);
                
                // Arrow top in column coordinates when the arrow is centered at _arrowYRate of the
                // max thumbnail below row2ThmY.
                float arrowY = row2ThmY +  _arrowYRate * _maxThmHeight - triTopOffset;
                
                // The arrow top may not rise above the box; the rate is solved so its top lands
                // exactly on moveOffsetH.
                if(arrowY < moveOffsetH) {
                    
                    _arrowYRate = (moveOffsetH - row2ThmY + triTopOffset) / _maxThmHeight;
                    arrowY = moveOffsetH;
                }
                // Distance from the arrow top to the bottom of the label.
                float textY = _textYRate * triH  + textStatus.getTextHeight();
                
                // If arrow and label already fit, keep the rates; otherwise half the overflow is
                // taken from the text and half from the arrow.
                float needMoveH = (arrowY + textY - boxH) * 0.5f;
                if (needMoveH < 0) break;
                
                float textBottomY = textY - needMoveH;
                _textYRate = (textBottomY - textStatus.getTextHeight()) / triH;
                // The label may not start closer than 1.05 triangle heights below the arrow top;
                // the clamp's shift is subtracted from needMoveH, floored at 0.
                if(_textYRate < 1.05f) {
                    _textYRate = 1.05f;
                    float newTextBottomY = _textYRate * triH + textStatus.getTextHeight();
                    needMoveH -= (newTextBottomY - textBottomY);
                    if(needMoveH < 0) needMoveH = 0;
                    textBottomY = newTextBottomY;
                }
                float arrowBottomY = arrowY - needMoveH;
                // If raising the arrow would pass the box top, the arrow is pinned there and the
                // remaining shift goes onto the label; if that breaks the 1.05 limit, the next
                // smaller scale is tried.
                if(arrowBottomY < moveOffsetH) {
                    _arrowYRate =  (moveOffsetH - row2ThmY + triTopOffset) / _maxThmHeight;
                    
                    _textYRate = (textBottomY - (moveOffsetH - arrowBottomY) - textStatus.getTextHeight()) / triH;
                    if(_textYRate < 1.05f) {
                        _textYRate = 1.05f;
                        
                        continue;
                    }
                    arrowBottomY = moveOffsetH;
                }
                _arrowYRate = (arrowBottomY - row2ThmY + triTopOffset) / _maxThmHeight;
                break;
            }
        }
        // Frees the old arrow texture before generating the new one; the old text texture is
        // passed along with the new text request.
        textureLoader.releaseTexture(_arrowTexture);
        _arrowTexture = textureLoader.loadTextureFromTriangle(triStatusForGL);
        // The label texture's width limit is the device's safe width.
        _textTexture = textureLoader.loadTextureFromTextWithRelease("戻る", textStatus, (int)_appViewController._deviceInfo._safeWidth, _textTexture);

    }
    /**
     * Fades the highlight by 0.0375 per call while not selected, about 27 calls from 1 to 0;
     * returns true once fully faded.
     */
    public boolean animationColor()
    {
        if(_isSelect) return false;
        if(_changeRate == 0) return true;
        
        final float tmp = 0.075f * 0.5f;
        _changeRate -= tmp;
        if(_changeRate < 0) _changeRate = 0;
        setChangeColor();

        return _changeRate == 0;
    }
    public boolean isCollision(float px, float py)
    {
        // Strict comparisons, so points exactly on the edge do not hit.
        return (py > _buttonY && py < _buttonY + _buttonH && px > _buttonX && px < _buttonX + _buttonW);
    }
    public void setIsSelect(boolean isSelect)
    {
        // Selecting jumps to full highlight; deselecting leaves _changeRate as is, so
        // animationColor can fade it out.
        if(_isSelect == isSelect) return;
        _isSelect = isSelect;
        if (_isSelect) {
            _changeRate = 1;
            setChangeColor();
        }
    }
    public void setStartAnimationX(float x)
    {
        _startAnimationX = x;
    }
    public void setAnimationStartColorRate(float colorRate)
    {
        _animationStartColorRate = colorRate;
        changeColorWhenAnimation(0);
    }
    public void changeColorWhenAnimation(float rate)
    {
        // rate 0 restores the start level and rate 1 reaches 0; a start of 0.6 at rate 0.5 gives
        // 0.3.
        _changeRate = _animationStartColorRate * (1.0f - rate);
        setChangeColor();
    }
    public void setNeedsChangeTransParent(boolean needsChangeTransParent)
    {
        _needsChangeTransParent = needsChangeTransParent;
    }
    public void resetAnimationColor()
    {
        _changeRate = 0;
        setChangeColor();
        _isSelect = false;
    }
    public void setAlpha(byte alpha)
    {
        _alpha = alpha;
        // The mask reads the byte as 0..255: alpha 255 with _changeRate 0.5 gives 127.
        _backPrimitive.setAlpha((byte)((_alpha & 0xff)*_changeRate));
        _arrow.setColorOne(_arrowColor, _arrowColor, _arrowColor, alpha);
        _textSprite.setColorOne(_arrowColor, _arrowColor, _arrowColor, alpha);
    }
    private void setChangeColor()
    {
        if(_changeRate == 0)
        {
            _arrowColor = (byte) 0x80;
            _backPrimitive.setRGB((byte)0xff,(byte)0xff,(byte)0xff);
        }
        else {
            // Blends gray 128 toward 255; _changeRate 0.5 gives 191.
            _arrowColor = (byte)(128 * (1 - _changeRate) + 255 * _changeRate);
        }
        byte red = (byte)0x80;
        byte green = (byte)0x80;
        byte blue = (byte)0x80;
        // The background always ends gray 0x80; only its alpha follows the highlight.
        _backPrimitive.setRGB(red, green, blue);
        _backPrimitive.setAlpha((byte)((_alpha&0xff) * _changeRate));
        _arrow.setRGBOne(_arrowColor,_arrowColor,_arrowColor);
        _textSprite.setRGBOne(_arrowColor,_arrowColor,_arrowColor);
    }
    public void release(CyTextureLoaderForApplication textureLoader)
    {
        textureLoader.releaseTexture(_textTexture);
        textureLoader.releaseTexture(_arrowTexture);
    }
    public static float calcButtonWidth(CyApplicationViewController appViewController, float drumRowHeight, float lineMaxHeight)
    {
        // 52 units scaled by the header scale and by the ratio of row height to the line's maximum
        // height.
        return (52.0f * appViewController._layoutStatus._headerScale * (drumRowHeight/lineMaxHeight));
    }
    public static float calcThumbnailNodeX(float backW, float textH)
    {
        float buttonW = backW;
        float buttonOffset = buttonW * CYDRUMROW_BACKBUTTON_OFFSETRATE;
        
        // Button width minus textH plus both margins plus 1: width 40 and textH 10 give 40 - 10 +
        // 4 + 1 = 35.
        return  ((buttonW - textH) + buttonOffset * 2.0f) + 1;
    }
}
