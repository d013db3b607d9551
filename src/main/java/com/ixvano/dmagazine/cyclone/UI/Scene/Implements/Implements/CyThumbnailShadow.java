/*
 * Draws a soft shadow border around a rectangular thumbnail using eight primitives: four edge
 * strips and four corner squares. Geometry is set either in two steps, setSize then setPosition,
 * or at once with setRect. In the two-step path setSize places the Y offsets relative to the
 * thumbnail's top, and setPosition places the X coordinates from the thumbnail's X and width.
 * setAlpha gives every vertex one of two grey levels scaled by the alpha, so the shade fades with
 * the opacity. The reset flag is kept in the left strip's width, which setIsReset sets to zero.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitiveZ;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailShadowProtocol;

import java.util.ArrayList;

public class CyThumbnailShadow implements CyThumbnailShadowProtocol {

    private CyPrimitive _leftShadow;
    private CyPrimitive _rightShadow;
    private CyPrimitive _topShadow;
    private CyPrimitive _bottomShadow;
    private CyPrimitive _leftTopShadow;
    private CyPrimitive _rightTopShadow;
    private CyPrimitive _leftBottomShadow;
    private CyPrimitive _rightBottomShadow;

    public CyThumbnailShadow(byte alpha){

        _leftShadow = new CyPrimitive();
        _rightShadow = new CyPrimitive();
        _topShadow = new CyPrimitive();
        _bottomShadow = new CyPrimitive();
        // The left-top and right-bottom corners are built as CyPrimitiveZ while the other six are
        // plain CyPrimitive.
        _leftTopShadow = new CyPrimitiveZ();
        _rightTopShadow = new CyPrimitive();
        _leftBottomShadow = new CyPrimitive();
        _rightBottomShadow = new CyPrimitiveZ();

        // setAlpha only updates colors when the alpha differs, so start from another value
        if(alpha==0) {
            _rightShadow.setAlpha((byte) 0x0a);
        }else{
            _rightShadow.setAlpha((byte) 0x0);
        }
        setAlpha(alpha);

    }

    /**
     * Each call adds all eight primitives in a fixed order: edges left, right, top, bottom, then
     * corners left-top, right-top, left-bottom, right-bottom; addArray uses the same order.
     */
    public void addBuffer(CyGraphicSystem gs){
        gs.addBuffer(_leftShadow);
        gs.addBuffer(_rightShadow);
        gs.addBuffer(_topShadow);
        gs.addBuffer(_bottomShadow);
        gs.addBuffer(_leftTopShadow);
        gs.addBuffer(_rightTopShadow);
        gs.addBuffer(_leftBottomShadow);
        gs.addBuffer(_rightBottomShadow);
    }

    public void resetVertex(){
        _leftShadow.resetVertex();
        _rightShadow.resetVertex();
        _topShadow.resetVertex();
        _bottomShadow.resetVertex();
        _leftTopShadow.resetVertex();
        _rightTopShadow.resetVertex();
        _leftBottomShadow.resetVertex();
        _rightBottomShadow.resetVertex();
    }

    /**
     * For a 100x150 thumbnail with border 4, the left and right strips become 4x150, the top strip
     * 100x4 at y -4 and the bottom strip 100x4 at y 150; Y values are not offset by the
     * thumbnail's own _y.
     */
    public void setSize(CyPrimitive puzzle, float borderWidth) {
        _leftShadow.setSize(borderWidth, puzzle._h);
        _rightShadow.setSize(borderWidth, puzzle._h);

        _topShadow.setY(-borderWidth);
        _topShadow.setSize(puzzle._w, borderWidth);
        _bottomShadow.setY(puzzle._h);
        _bottomShadow.setSize(puzzle._w, borderWidth);

        _rightTopShadow.setY(-borderWidth);
        _rightTopShadow.setSize(borderWidth, borderWidth);
        _leftTopShadow.setY(-borderWidth);
        _leftTopShadow.setSize(borderWidth, borderWidth);
        // Both bottom corners copy _bottomShadow._y, so they must come after the bottom strip's
        // setY above.
        _rightBottomShadow.setY(_bottomShadow._y);
        _rightBottomShadow.setSize(borderWidth, borderWidth);
        _leftBottomShadow.setY(_bottomShadow._y);
        _leftBottomShadow.setSize(borderWidth, borderWidth);
    }
    /**
     * Reads _leftShadow._w, so setSize must run first or the left strip and both left corners are
     * placed with a stale width.
     */
    public void setPosition(CyPrimitive puzzle){
        _leftShadow.setX(puzzle._x - _leftShadow._w);
        _rightShadow.setX(puzzle._x + puzzle._w);
        _topShadow.setX(puzzle._x);
        _bottomShadow.setX(puzzle._x);

        // The corners copy the X of the left and right strips, so they must be set after those
        // strips.
        _rightTopShadow.setX(_rightShadow._x);
        _leftTopShadow.setX(_leftShadow._x);
        _rightBottomShadow.setX(_rightShadow._x);
        _leftBottomShadow.setX(_leftShadow._x);
    }

    /**
     * Absolute placement; with x 10, y 20, w 100, h 150 and border 4 the strips land at left
     * (6,20), right (110,20), top (10,16) and bottom (10,170), and the corners at (6,16),
     * (110,16), (6,170) and (110,170).
     */
    public void setRect(float borderWidth, float puzzle_x,float puzzle_y,float puzzle_w,float puzzle_h) {
        _leftShadow.setRect(puzzle_x - borderWidth, puzzle_y ,borderWidth,puzzle_h);
        _rightShadow.setRect(puzzle_x+puzzle_w, puzzle_y ,borderWidth,puzzle_h);

        _topShadow.setRect(puzzle_x, puzzle_y-borderWidth, puzzle_w, borderWidth);
        _bottomShadow.setRect(puzzle_x, puzzle_y+puzzle_h, puzzle_w, borderWidth);

        // Corner positions are read back from the strips set just above, so this order is
        // required.
        _rightTopShadow.setRect(_rightShadow._x, _topShadow._y, borderWidth, borderWidth);
        _leftTopShadow.setRect(_leftShadow._x, _topShadow._y, borderWidth, borderWidth);
        _rightBottomShadow.setRect(_rightShadow._x, _bottomShadow._y, borderWidth, borderWidth);
        _leftBottomShadow.setRect(_leftShadow._x, _bottomShadow._y, borderWidth, borderWidth);

    }
    public void addArray(ArrayList<CySpriteProtocol> array){
        array.add(_leftShadow);
        array.add(_rightShadow);
        array.add(_topShadow);
        array.add(_bottomShadow);
        array.add(_leftTopShadow);
        array.add(_rightTopShadow);
        array.add(_leftBottomShadow);
        array.add(_rightBottomShadow);

    }

    @Override
    public void setAlpha(byte alpha) {

        // Change detection reads only _rightShadow's alpha; when it already equals the new value
        // nothing is recoloured.
        if(_rightShadow.getA()!=alpha) {

            // Both shades are the colour scaled by alpha/255: at alpha 0xff dark is 0xeb and light
            // is 0xff, and at alpha 0 both are 0.
            float a = (float)(alpha&0xff)/(float)255;
            byte dark = (byte)(0xeb*a);
            byte light = (byte)(0xff*a);

            _leftShadow.setColor(0,light, light, light,alpha);
            _leftShadow.setColor(1,light, light, light,alpha);
            _leftShadow.setColor(2,dark, dark, dark,alpha);
            _leftShadow.setColor(3,dark, dark, dark,alpha);

            _rightShadow.setColor(0,dark, dark, dark,alpha);
            _rightShadow.setColor(1,dark, dark, dark,alpha);
            _rightShadow.setColor(2,light, light, light,alpha);
            _rightShadow.setColor(3,light, light, light,alpha);

            _topShadow.setColor(0,light, light, light,alpha);
            _topShadow.setColor(1,dark, dark, dark,alpha);
            _topShadow.setColor(2,light, light, light,alpha);
            _topShadow.setColor(3,dark, dark, dark,alpha);

            _bottomShadow.setColor(0,dark, dark, dark,alpha);
            _bottomShadow.setColor(1,light, light, light,alpha);
            _bottomShadow.setColor(2,dark, dark, dark,alpha);
            _bottomShadow.setColor(3,light, light, light,alpha);

            _leftTopShadow.setColor(0,light, light, light,alpha);
            _leftTopShadow.setColor(1,light, light, light,alpha);
            _leftTopShadow.setColor(2,light, light, light,alpha);
            _leftTopShadow.setColor(3,dark, dark, dark,alpha);

            _rightTopShadow.setColor(0,light, light, light,alpha);
            _rightTopShadow.setColor(1,dark, dark, dark,alpha);
            _rightTopShadow.setColor(2,light, light, light,alpha);
            _rightTopShadow.setColor(3,light, light, light,alpha);

            _leftBottomShadow.setColor(0,light, light, light,alpha);
            _leftBottomShadow.setColor(1,light, light, light,alpha);
            _leftBottomShadow.setColor(2,dark, dark, dark,alpha);
            _leftBottomShadow.setColor(3,light, light, light,alpha);

            _rightBottomShadow.setColor(0,dark, dark, dark,alpha);
            _rightBottomShadow.setColor(1,light, light, light,alpha);
            _rightBottomShadow.setColor(2,light, light, light,alpha);
            _rightBottomShadow.setColor(3,light, light, light,alpha);
        }

    }

    @Override
    public byte getAlpha() {
        // Read from the left strip, while setAlpha compares against the right strip; after any
        // recolouring both hold the same value.
        return _leftShadow.getA();
    }

    @Override
    public void setIsReset(){
        // Marks the shadow as reset; isReset stays true until setSize or setRect gives the left
        // strip a non-zero width again.
        _leftShadow.setWidth(0f);
    }

    @Override
    public boolean isReset(){
        return (_leftShadow._w==0f);
    }
}
