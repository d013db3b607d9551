package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailShadowProtocol;

import java.util.ArrayList;

public class CyThumbnailShadowBlank implements CyThumbnailShadowProtocol {


    private byte mAlpha;
    /**
     * Starts true, so the first isReset call after construction returns true.
     */
    private boolean mNeedsReset;

    public CyThumbnailShadowBlank(byte alpha){

        mAlpha = alpha;
        mNeedsReset = true;
    }

    public void addBuffer(CyGraphicSystem gs){

    }
    public void resetVertex(){

    }



    public void setPosition(CyPrimitive puzzle) {}
    public void setRect(float borderWidth, float puzzle_x,float puzzle_y,float puzzle_w,float puzzle_h) {}
    public void setSize(CyPrimitive puzzle, float borderWidth) {}
    public void addArray(ArrayList<CySpriteProtocol> array){}

    public void setAlpha(byte alpha) {
        mAlpha = alpha;
    }

    public byte getAlpha() {
        return mAlpha;
    }

    public void setIsReset(){
        mNeedsReset = true;
    }

    /**
     * Consumes the flag: it returns true once after construction or setIsReset, then false until
     * setIsReset is called again.
     */
    public boolean isReset()
    {
        if(mNeedsReset){
            mNeedsReset = false;
            return true;
        }else{
            return false;
        }
    }
}
