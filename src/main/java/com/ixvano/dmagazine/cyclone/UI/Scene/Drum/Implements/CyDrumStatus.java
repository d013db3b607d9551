/*
 * Holds the drum scene's layout: it loads the arrow and switch textures, and on each screen
 * refresh it works out the font size and the vertical layout of the name line, date line, arrow
 * and switch in the text area below the thumbnails. The font size is found by rendering a glyph
 * and measuring its opaque rows, stepping the size by 1 until the glyph height is within 1 pixel
 * of the target or two lines would overflow the area. The results are kept in public fields and
 * text statuses, then the superclass refresh is called. The left and right lists are reused and
 * emptied on every get.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;

import java.util.ArrayList;

public class CyDrumStatus extends CySceneStatus {
    public int _loadStrWidth;
    private CyTextStatus _nameTextStatus;
    public float _nameY;
    public float _nameH;
    public float _nameColorX;
    private CyTextStatus _dateTextStatus;
    public float _dateY;
    public float _dateH;
    public float _dateColorX;
    public float _heightMax;
    public float _textAreaH;
    public float _arrowW;
    public float _arrowH;
    public float _arrowY;
    public float _switchW;
    public float _switchH;
    public float _switchY;
    private ArrayList<CyDrumThumbnail> _leftList;
    private ArrayList<CyDrumThumbnail> _rightList;

    private CyTexture _arrowTexture;
    private CyTexture _switchTexture;
    
    public CyDrumStatus(CyTextureLoaderForApplication texture, byte headerType) {
        super(texture, headerType);
        _arrowTexture = loadTextureFromPath("arrow");
        _switchTexture = loadTextureFromPathWithR2("cybutton_background");
        _leftList = new ArrayList<>();
        _rightList = new ArrayList<>();
    }
    public void onRefreshScreen(CyApplicationViewController appViewController, CyDrumColumnPosition columnPos)
    {
        _heightMax = columnPos.getThmSize(true);

        float maxAreaH = columnPos.getMaxHeightArea() - columnPos._labelHeight;
        // The target glyph height is 3.78% of the area; the starting font size is about 1.2 times
        // that, so 1000 gives 37 and about 44.4.
        int targetH = (int)(0.0378f * maxAreaH);
        float fontSize = targetH / 0.83333f;
        Bitmap stringBmp = null;
        int height = 0;
        int bpY = 0;
        int epY = 0;
        {
            boolean isFirst = true;
            // Height left under the centered maximum thumbnail.
            _textAreaH = maxAreaH - columnPos.getCenterThmY() - _heightMax;
            // adjust the font size until the visible glyph height matches the target height
            while(true) {
                _nameTextStatus = new CyTextStatus(fontSize);
                stringBmp = _nameTextStatus.createBitmap("配");
                height = stringBmp.getHeight();
                
                // At size 0 or below the search stops with a size-0 text status.
                if(fontSize <= 0) {
                    _nameTextStatus = new CyTextStatus(0.0f);
                    fontSize = 0;
                    break;
                }
                // After the first step, if two lines no longer fit the text area, step back down
                // one size and stop.
                if(!isFirst && (height+height) > _textAreaH) {
                    fontSize -= 1.0f;
                    _nameTextStatus = new CyTextStatus(fontSize);
                    Bitmap smallBmp = _nameTextStatus.createBitmap("配");
                    height = smallBmp.getHeight();
                    smallBmp.recycle();
                    break;
                }
                
                int width = stringBmp.getWidth();
                int[] colors = new int[width * height];
                stringBmp.getPixels(colors,0,width,0,0,width,height);
                
                // First row holding any non-transparent pixel, or height if none.
                bpY = height;
                for(int index = 0; index < colors.length; index++) {
                    if((colors[index] >>> 24) > 0) {
                        bpY = index/width;
                        break;
                    }
                }
                epY = 0;
                // Last non-transparent row scanning upward, stopping before row 0; 0 if none.
                for(int index = colors.length-1; index >= width; index--) {
                    if((colors[index] >>> 24) > 0) {
                        epY = index/width;
                        break;
                    }
                }
                
                int glyphH = epY - bpY;
                if(targetH > glyphH + 1) {
                    // The first step rounds to a whole size (floor when growing, ceil when
                    // shrinking), so later steps land on integers.
                    if(isFirst) fontSize = (float)Math.floor(fontSize);
                    
                    isFirst = false;
                    fontSize += 1;
                }
                else {
                    if(glyphH - 1 > targetH) {
                        if(isFirst) fontSize = (float)Math.ceil(fontSize);
                        
                        isFirst = false;
                        fontSize -= 1;
                    }
                    else break;
                }
                stringBmp.recycle();
            }
        }
        // The bitmap from the pass that broke out was not recycled inside the loop, so it is
        // recycled here.
        stringBmp.recycle();
        _dateTextStatus = new CyTextStatus(fontSize);
        _nameH = height;
        _dateH = _nameH;

        // Half the difference between the blank rows below and above the glyph: height 50, bpY 10,
        // epY 39 gives 0.
        float nameMoveOffset = (height - epY - bpY - 1) * 0.5f;
        Paint.FontMetrics fontMetrics = _nameTextStatus.getFontMetrics();
        
        // Splits the free height into three equal gaps: above the name, between the lines and
        // below the date.
        _nameY = (_textAreaH - _nameH - _dateH) / 3.0f;
        _dateY = _nameH + _nameY + _nameY + nameMoveOffset;
        // Shift the name down if the date still fits; otherwise pull the date up.
        if(_dateY + _dateH <= _textAreaH) {
            _nameY += nameMoveOffset;
        }
        else {
            _dateY -= nameMoveOffset;
        }
        // A sixth of the glyph's blank rows, moving the two lines toward each other.
        float move = (float)(height - (epY-bpY)-1) / 6.0f;
        _nameY += move;
        _dateY -= move;
        if(_nameY + _nameH < _dateY) {
            // Raises the name by 0.6 of how far the glyph's top row lies below ascent - top; if
            // that puts the name above 0 it is undone, otherwise the date rises by half as much.
            float newMove = (bpY - (fontMetrics.ascent - fontMetrics.top)) * 0.6f;
            
            if(newMove > 0) {
                _nameY -= newMove;
                if(_nameY > 0) _dateY-=newMove*0.5f;
                else _nameY += newMove;
            }
        }
        else {
            // The lines would touch or overlap, so the move is undone.
            _nameY -= move;
            _dateY += move;
        }
        
        _nameColorX = _nameH * 0.85f;
        _dateColorX = _dateH * 0.85f;
        _loadStrWidth = (int)(_heightMax * _loadingWidthRate) + 1;
        
        float ascent = 0;
        
        {
            Bitmap bmp = _nameTextStatus.createBitmap("x");
            
            int bmpW = bmp.getWidth();
            int bmpH = bmp.getHeight();
            
            int[] data = new int[bmpW * bmpH];
            
            
            bmp.getPixels(data,0,bmpW,0,0,bmpW,bmpH);
            // Default if the bitmap has no opaque pixel.
            ascent = bmpH;
            for(int i = 0; i < data.length; i++) {
                if((data[i] >>> 24) > 0) {
                    ascent = i/bmpW;
                    break;
                }
            }
            bmp.recycle();
        }
        // The arrow runs from the top of a lowercase glyph in the name line to the date line's
        // bottom minus the font descent.
        _arrowH = (_dateY - _nameY + _dateH) - ascent - fontMetrics.descent;
        _arrowY = _nameY + ascent;
        
        // Width keeps the arrow texture's aspect ratio.
        _arrowW = _arrowH * ((float)_arrowTexture._width/_arrowTexture._height);
        
        // The switch is 74% of the text area and centered: an area of 100 gives height 74 at Y 13.
        _switchH = _textAreaH * 0.74f;
        _switchW = _switchH * ((float)_switchTexture._width/_switchTexture._height);
        _switchY = (_textAreaH - _switchH) * 0.5f;
        
        // The superclass gets an integer size of 0.07965 * 0.81 of the maximum thumbnail height.
        super.onRefreshScreen(appViewController, (int)(0.07965f * _heightMax * 0.81f), _heightMax);
    }
    public CyTextStatus getNameTextStatus()
    {
        return _nameTextStatus;
    }
    public CyTextStatus getDateTextStatus()
    {
        return _dateTextStatus;
    }
    public CyTexture getArrowTexture()
    {
        return _arrowTexture;
    }
    public CyTexture getSwitchTexture()
    {
        return _switchTexture;
    }
    public ArrayList<CyDrumThumbnail> getLeftList()
    {
        // The same list is returned each time, cleared, so contents from an earlier call are lost.
        _leftList.clear();
        return _leftList;
    }
    public ArrayList<CyDrumThumbnail> getRightList()
    {
        _rightList.clear();
        return _rightList;
    }
    @Override
    public void release()
    {
        // Both textures are released together and nulled, so a second release skips them.
        if(_arrowTexture != null) {
            _textureLoader.releaseTexture(_arrowTexture);
            _textureLoader.releaseTexture(_switchTexture);
            
            _arrowTexture = null;
            _switchTexture = null;
        }
        super.release();
    }
}
