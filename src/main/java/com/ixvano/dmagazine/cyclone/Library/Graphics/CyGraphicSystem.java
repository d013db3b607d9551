/*
 * Batches sprite quads into one shared vertex buffer and holds the screen-to-draw mapping they are
 * written with. onRefreshScreen sets the per-pixel rates and setDrawPosition sets the center
 * offset. drawList and addBuffer then have each sprite write its positions, colours and, on the
 * texture pipeline, UVs into consecutive slots. Each run of slots is tied to one texture through
 * getStartBufferSize, and drawBuffer flushes it when it is full or when a list ends.
 */
package com.ixvano.dmagazine.cyclone.Library.Graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyVertexBuffer;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextStatusProtocol;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CyGraphicSystem {

    protected GL10 _gl;
    protected float _centerX;
    protected float _centerY;
    protected float _widthRate;
    protected float _heightRate;
    protected int _screenWidth;
    protected int _screenHeight;
    protected byte _pipelineType;
    protected byte _alphaBlendType;
    protected CyVertexBuffer _vertexBuffer;
    private CyTexture _bufferTexture;
    private Paint _syncTextPaint;
    private Canvas _syncTextCanvas;
    private Paint _asyncTextPaint;
    private Canvas _asyncTextCanvas;
    private Resources _resources;
    private String _packageName;
    private int _bufferSize;
    /**
     * When true, drawList and addBuffer return at once without writing any vertices.
     */
    protected boolean _isCancel;
    protected int _textureMaxSize;

    protected float[] _positions;
    protected float[] _uvs;

    /**
     * drawSize is capped at CY_DRAWBUFFER_MAX; the clamped value sizes the vertex buffer and is
     * the slot count at which drawList and addBuffer flush.
     */
    public CyGraphicSystem(int drawSize, Context context) {

        _positions=new float[8];
        _uvs=new float[8];

        _bufferSize=drawSize;

        if(_bufferSize>CyGraphicDefine.CY_DRAWBUFFER_MAX)
            _bufferSize=CyGraphicDefine.CY_DRAWBUFFER_MAX;

        _screenWidth=0;
        _screenHeight=0;
        _pipelineType=CyGraphicDefine.CY_PIPELINE_NONE;

        _vertexBuffer=new CyVertexBuffer(_bufferSize);
        _bufferTexture=null;
        _syncTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        _syncTextCanvas=new Canvas();
        _asyncTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        _asyncTextCanvas=new Canvas();
        CyTextStatus.refresh();
        _textureMaxSize=0;
        _resources=context.getResources();
        _packageName=context.getPackageName();
    }

    /**
     * A width of 800 gives a rate of 0.0025 per pixel, so 800 pixels span 2.0; the height rate is
     * negative, so y runs the opposite way. A zero or negative size sets the rate to 0 instead of
     * dividing by it. The pipeline is reset to none.
     */
    public void onRefreshScreen(int screenWidth,int screenHeight) {

        _pipelineType=CyGraphicDefine.CY_PIPELINE_NONE;
        _screenWidth=screenWidth;
        _screenHeight=screenHeight;
        if(screenWidth>0)
            _widthRate=2.0f/screenWidth;
        else
            _widthRate=0;

        if(screenHeight>0)
            _heightRate=-2.0f/screenHeight;
        else
            _heightRate=0;
    }

    public void setPipeLine(byte pipeLine) {
        _pipelineType=pipeLine;
    }

    /**
     * With an 800-pixel-wide screen and a viewport _x of 100, the center x becomes 300; sprites
     * written after this call use the new center.
     */
    public void setDrawPosition(CyCanvasViewPort viewport) {
        _centerX=_screenWidth*0.5f-viewport._x;
        _centerY=_screenHeight*0.5f-viewport._y;
    }

    /**
     * Without a texture the simple pipeline is assumed; with one, the texture chooses the pipeline
     * it returns.
     */
    public byte startDraw(CyTexture texture) {
        if(texture!=null) {
            return texture.startDraw(_gl,null);
        }else {
            return CyGraphicDefine.CY_PIPELINE_SIMPLE;
        }
    }

    public void draw(CySpriteProtocol s) {
    }

    public void drawList(ArrayList<CySpriteProtocol> list,CyTexture texture) {

        if(_isCancel)
            return;
        // A texture that reports itself disabled makes the whole list skip drawing; otherwise a
        // texture selects the texture pipeline and null selects the simple one.
        if(texture!=null) {
            if(texture.isEnable()==false)
                return;
            setPipeLine(CyGraphicDefine.CY_PIPELINE_TEXTURE);
        }else {
            setPipeLine(CyGraphicDefine.CY_PIPELINE_SIMPLE);
        }
        int drawSizeMax=list.size();
        int listIndex=0;
        // This call records the texture for drawBuffer. Its returned offset is ignored because the
        // buffer is emptied just below, so this list always fills from slot zero.
        getStartBufferSize(texture);
        if(_vertexBuffer.getDrawSize()>0) {
            _vertexBuffer.setDrawSize(0);
        }
        int drawSize=0;
        while(true) {
            if(drawSizeMax<=0) {
                break;
            }
            // Each pass fills up to the free slots: with a buffer of 100 and 250 sprites, passes
            // take 100, 100 and 50, flushing after each full buffer; the drawBuffer after the loop
            // flushes the last 50.
            int restSize=_bufferSize-drawSize;
            int index;
            if(restSize>drawSizeMax)
                index=drawSizeMax;
            else
                index=restSize;

            _vertexBuffer.setDrawSize(drawSize+index);

            float[] positions=_vertexBuffer.getPositions();
            float[] uvs=null;
            byte[] colors=_vertexBuffer.getColors();
            // Each sprite takes 8 position floats, 16 colour bytes and, on the texture pipeline, 8
            // UV floats, so slot n starts at n*8 and n*16.
            int positionIndex=drawSize*8;
            int colorIndex=drawSize*16;

            if(_pipelineType==CyGraphicDefine.CY_PIPELINE_TEXTURE){
                uvs=_vertexBuffer.getUVs();
                int uvIndex=drawSize*8;
                for(int a=0;a<index;a++) {
                    CySpriteProtocol s=list.get(listIndex);
                    s.setPositionBuffer(positions, _centerX, _centerY, _widthRate, _heightRate, positionIndex);
                    s.setColorBuffer(colors, colorIndex);
                    s.setUVBuffer(uvs, uvIndex);
                    drawSize += 1;
                    positionIndex+=8;
                    colorIndex+=16;
                    uvIndex+=8;
                    listIndex++;
                }
            }else {
                for(int a=0;a<index;a++) {

                    CySpriteProtocol s=list.get(listIndex);
                    s.setPositionBuffer(positions, _centerX, _centerY, _widthRate, _heightRate, positionIndex);
                    s.setColorBuffer(colors, colorIndex);
                    drawSize += 1;
                    positionIndex+=8;
                    colorIndex+=16;
                    listIndex++;
                }
            }

            // drawSize is reset only after a flush, so the next pass starts at slot zero of a
            // fresh buffer.
            drawSizeMax-=index;
            if(_vertexBuffer.getDrawSize()==_bufferSize) {
                drawBuffer();
                drawSize = 0;
            }
        }

        // Flushes the remainder; this also runs when the list is empty.
        drawBuffer();
    }

    /**
     * Appends one sprite to the current run. A sprite with no pipeline is skipped. A texture
     * different from the run's restarts the buffer at slot zero; otherwise the sprite takes the
     * next slot. The buffer is drawn as soon as it holds _bufferSize sprites.
     */
    public void addBuffer(CySpriteProtocol s) {
        if(_isCancel)
            return;
        byte pipelineType=s.getPipeLineType();
        if(pipelineType==CyGraphicDefine.CY_PIPELINE_NONE)
            return;

        setPipeLine(pipelineType);
        int drawSize=getStartBufferSize(s.getTexture());
        _vertexBuffer.setDrawSize(drawSize+1);

        s.setPositionBuffer(_vertexBuffer.getPositions(),_centerX,_centerY,_widthRate,_heightRate, drawSize * 8);
        s.setColorBuffer(_vertexBuffer.getColors(),drawSize*16);
        if(_pipelineType==CyGraphicDefine.CY_PIPELINE_TEXTURE){
            s.setUVBuffer(_vertexBuffer.getUVs(),drawSize*8);
        }
        if(_vertexBuffer.getDrawSize()==_bufferSize) {
            drawBuffer();
        }
    }

    // Returns where to continue filling the vertex buffer; restarts it when the texture changes.
    private int getStartBufferSize(CyTexture texture) {
        {
            // If both textures are null, or the two compare equal, the current run continues and
            // its count is returned. An empty buffer adopts the new texture and returns its count
            // of zero or less.
            final int bufferSize=_vertexBuffer.getDrawSize();
            if(bufferSize<=0) {
                _bufferTexture=texture;
            }else if(_bufferTexture==null) {
                if(texture!=null){
                    _vertexBuffer.setDrawSize(0);
                    _bufferTexture=texture;
                    return 0;
                }
            }else if(texture==null){
                _vertexBuffer.setDrawSize(0);
                _bufferTexture=texture;
                return 0;
            }else{
                if(!texture.equals(_bufferTexture)){
                    _vertexBuffer.setDrawSize(0);
                    _bufferTexture=texture;
                    return 0;
                }
            }
            return bufferSize;
        }
    }

    /**
     * Hands the run's texture to startDraw and keeps the pipeline it reports for the writes that
     * follow.
     */
    public void drawBuffer() {
        setPipeLine(startDraw(_bufferTexture));
    }

    public void setAlphaBlendType(byte type) {
    }

    public void setBeforeCapture() {

    }

    public void setViewPort(CyCanvasViewPort viewport) {

    }

    public boolean renderStart(float x,float y,float w,float h) {


        return true;
    }

    public boolean renderToScreen() {

        return true;
    }


    public CyTexture createTexture(String name,byte create_type) {
        return new CyTexture(name,create_type);
    }
    public CyTexture createContentTexture(String texturePack,String path,String name) {
        return new CyTexture(texturePack,CyTexture.CY_TEXTURETYPE_DATA);
    }
    public CyTexture createContentTextureWithSpine(String spinePath,String atlasPath,String imagePath) {
        return new CyTexture(spinePath,CyTexture.CY_TEXTURETYPE_DATA);
    }

    public CyTexture createTextTexture(String text,CyTextStatusProtocol status, int mode) {

        return new CyTexture(text,CyTexture.CY_TEXTURETYPE_TEXT);
    }

    public void setTextureImage(CyTexture texture,Bitmap pImage) {


    }

    public int getTextureMaxSize() {
        return _textureMaxSize;
    }

    public void refreshGLView(GL10 gl,Context context) {

    }

    public void releaseTexture(CyTexture t) {

    }

    public void finishSync() {

    }

    /**
     * drawList and addBuffer must not be called after release, since they use _vertexBuffer, which
     * is then null.
     */
    public void release() {
        finishSync();
        if(_vertexBuffer!=null) {
            _vertexBuffer.release();
            _vertexBuffer=null;
        }
        _textureMaxSize=0;
    }

    public Paint getSyncTextPaint() {return _syncTextPaint;}
    public Canvas getSyncTextCanvas() {
        return _syncTextCanvas;
    }
    public Paint getAsyncTextPaint() {return _asyncTextPaint;}
    public Canvas getAsyncTextCanvas() {
        return _asyncTextCanvas;
    }

    public Resources getResources() {
        return _resources;
    }
    public String getPackageName() {
        return _packageName;
    }

    public CySprite captureView(CyNode node,int width,int height) {
        return null;
    }

    public void setGL(GL10 gl) {
        _gl=gl;
    }
}
