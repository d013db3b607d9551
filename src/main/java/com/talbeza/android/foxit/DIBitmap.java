package com.talbeza.android.foxit;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 A device-independent bitmap.
 */
public final class DIBitmap extends NativeObject {
    /**
     The bitmap width.
     */
    private final int mWidth;

    /**
     The bitmap height.
     */
    private final int mHeight;
    
    /**
     Constructor.
     @param	nativePointer	the pointer to the corresponding DIBITMAP on the C side
     @param	width	the bitmap width
     @param	height	the bitmap height
     */
    private DIBitmap(long nativePointer, int width, int height) {
        // Private, so instances come from the native side. Width and height are cached here, so
        // the getters make no native call and still answer after close.
        super(nativePointer);
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onClose() throws FoxitException {
        nativeRelease();
    }

    /**
     Returns the bitmap width.

     @return	the bitmap width in pixels
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     Returns the bitmap height.

     @return	the bitmap height in pixels
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     Fills the whole of the bitmap with the color specified.

     @param	color	the color to be filled with, in 0xAARRGGBB format
     @throws	IllegalStateException	if this object has already been closed with a call to {@link #close}
     */
    public void fillColor(final int color) {
        throwIfClosed();

        // Call the corresponding function on the C side.
        nativeFillColor(color);
    }

    /**
     Gets pixel data of a rectangular region of this bitmap.

     @param pixels	an array to which pixel data will be written
     @param offset	the position (in pixels) of the first element of <code>pixels</code> to which write pixel data from the top-left pixel of the rectangle
     @param stride	the number of elements of <code>pixels</code> representing the distance (in pixels) between the two vertically adjacent pixels in the rectangle
     @param rect	a rectangular region in this bitmap
     @throws	NullPointerException	if <code>pixels</code> or <code>rect</code> is null
     */
    public void getColors(final int[] pixels, final int offset, final int stride, final Rect rect) {
        throwIfClosed();

        // Checked here so a null array or rect never reaches the native call.
        if (pixels == null || rect == null) {
            throw new NullPointerException();
        }
        // An empty rect returns before the native call and leaves pixels untouched.
        if (rect.isEmpty()) {
            return;
        }

        // Call the corresponding function on the C side.
        nativeGetColors(pixels, offset, stride, rect);
    }

    /**
     Draws this bitmap on a canvas at the given position.

     @param	canvas	the canvas
     @param	left	the x-coordinate of the top-left corner of the bitmap in the canvas
     @param	top	the y-coordinate of the top-left corner of the bitmap in the canvas
     */
    public void draw(final Canvas canvas, final int left, final int top) {
        int width = getWidth();
        int height = getHeight();
        // Strip height is at least 16 rows, otherwise about a sixteenth of the height. For
        // example, height 100 gives max(16, 7) = 16, and height 1000 gives max(16, 63) = 63.
        int h = Math.max(16, (height + 15) / 16);

        // One strip buffer is reused for every strip. The stride equals width, so rows are packed
        // with no gaps.
        int[] colors = new int[width * h];
        Rect part = new Rect();
        part.left = 0;
        part.right = width;

        for (int i = 0; ; i++) {
            int y = i * h;
            if (y >= height) {
                break;
            }
            part.top = y;
            // The last strip is clipped to the bitmap. For example, height 100 and h 16 give
            // strips at 0, 16, …, 96, and the last one covers only rows 96 to 99.
            part.bottom = Math.min(part.top + h, height);
            getColors(colors, 0, width, part);
            // hasAlpha is true so the alpha byte of each 0xAARRGGBB pixel is honoured when
            // drawing.
            canvas.drawBitmap(colors, 0, width, left + part.left, top + part.top, part.width(), part.height(), /* hasAlpha: */ true, null);
        }
    }

    //// Declarations of native functions ////

    /**
     Releases this bitmap to free resources.
     */
    private native void nativeRelease() throws FoxitException;
    
    /**
     Fills the whole of the bitmap with the color specified.

     @param	color	the color to be filled with, in 0xAARRGGBB format
     */
    private native void nativeFillColor(final int color);

    /**
     Gets pixel data of a rectangular region of this bitmap.

     @param pixels	an array to which pixel data will be written
     @param offset	the position (in pixels) of the first element of <code>pixels</code> to which write pixel data from the top-left pixel of the rectangle
     @param stride	the number of elements of <code>pixels</code> representing the distance (in pixels) between the two vertically adjacent pixels in the rectangle
     @param rect	a rectangular region in this bitmap
     */
    private native void nativeGetColors(final int[] pixels, final int offset, final int stride, final Rect rect);
}
