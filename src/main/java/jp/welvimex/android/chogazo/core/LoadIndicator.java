/*
 * Packs between 1 and 16 animation frames into one square texture, laid out as a grid of equal
 * cells, then draws one frame at a time centered in an area the caller gives. createTextureBitmap
 * picks the texture side before the superclass is built, and the constructor works out the
 * matching cell size to paint each frame into its cell. Each next() call advances a counter, and
 * draw shows frame counter / speed, so each frame stays up for speed calls.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.ramen.Ramen;
import jp.welvimex.android.ramen.Size;

class LoadIndicator extends BitmapTexture {

    private static class DrawRect {

        final Rect mSrc;
        final Rect mDst;

        DrawRect(Rect src, Rect dst) {
            mSrc = src;
            mDst = dst;
        }
    }

    private final int mSpeed;
    private final DrawRect[] mDrawRect;

    private int mCurrentIndex;

    LoadIndicator(Bitmap[] bitmaps, int speed) {
        super(createTextureBitmap(bitmaps));

        // speed is how many next() calls each frame stays on screen, and it must be in 1..10.
        if (speed < 1 || speed > 10) {
            throw new IllegalArgumentException("speed=" + speed);
        }

        mSpeed = speed;

        mDrawRect = new DrawRect[bitmaps.length];

        // The cell side matches the grid chosen in createTextureBitmap: 4x4 for five or more
        // frames, 2x2 for two to four, and one cell for a single frame. Example: three frames of
        // at most 100 px give a 256 px texture and 128 px cells.
        int srcSize = getTextureSize();
        if (bitmaps.length >= 5) {
            srcSize = srcSize / 4;
        } else if (bitmaps.length >= 2) {
            srcSize = srcSize / 2;
        }

        Canvas canvas = createCanvas();
        Paint paint = new Paint();

        int destY = 0;
        // Fills the cells row by row: the inner loop stops at the row's right edge, and the outer
        // loop then moves destY down one cell.
        for (int i = 0; i < bitmaps.length;) {
            int destX = 0;
            for (; i < bitmaps.length && destX < getTextureSize(); i++, destX += srcSize) {
                int width = bitmaps[i].getWidth();
                int height = bitmaps[i].getHeight();
                Rect src = new Rect(0, 0, width, height);
                // Each frame is painted at its own size from the top-left corner of its cell, so a
                // smaller frame leaves the rest of its cell unused.
                Rect dst = new Rect(destX, destY, destX + width, destY + height);
                canvas.drawBitmap(bitmaps[i], src, dst, paint);
                mDrawRect[i] = new DrawRect(src, dst);
            }
            destY += srcSize;
        }
    }

    void next() {
        // The counter wraps at frames × speed. With 4 frames and speed 3 it runs 0..11, and
        // getCurrentRect shows frame 0 for 0-2, frame 1 for 3-5, and so on.
        mCurrentIndex = ++mCurrentIndex % (mDrawRect.length * mSpeed);
    }

    boolean draw(GL10 gl, Size surfaceSize,
            float left, float top, float drawWidth, float drawHeight) {
        // Returns false without drawing when there is no surface size, the area is empty, or the
        // texture id is 0.
        if (surfaceSize == null || drawWidth <= 0 || drawHeight <= 0 || getTextureId() == 0) {
            return false;
        }

        DrawRect drawRect = getCurrentRect();
        // Centers the frame in the area: left 10, width 200 and a 64 px frame give x = 100 + 10 -
        // 32 = 78.
        float x = drawWidth / 2f + left - drawRect.mSrc.width() / 2f;
        float y = drawHeight / 2f + top - drawRect.mSrc.height() / 2f;
        return Ramen.draw(gl,
                getTextureId(),
                getTextureSize(),
                surfaceSize,
                drawRect.mSrc,
                drawRect.mDst,
                x, y, 1f);
    }

    private static Bitmap createTextureBitmap(Bitmap[] bitmaps) {
        if (bitmaps.length < 1 || bitmaps.length > 16) {
            throw new IllegalArgumentException("bitmaps.length=" + bitmaps.length);
        }

        int maxSize = 64;
        for (Bitmap b : bitmaps) {
            if (b == null) {
                throw new IllegalArgumentException("bitmap=null");
            }
            int size = Math.max(b.getWidth(), b.getHeight());
            if (size > maxSize) {
                maxSize = size;
            }
        }

        int size;
        // Rounds the largest frame side up to a cell of 64, 128 or 256 px, and throws for anything
        // over 256. maxSize starts at 64, so tiny frames still get 64 px cells.
        if (maxSize <= 64) {
            size = 64;
        } else if (maxSize <= 128) {
            size = 128;
        } else if (maxSize <= 256) {
            size = 256;
        } else {
            throw new IllegalArgumentException();
        }

        Bitmap bitmap;
        // The texture side is the cell times 1, 2 or 4, so the largest texture is 1024 px.
        if (bitmaps.length < 2) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } else if (bitmaps.length < 5) {
            size *= 2;
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } else {
            size *= 4;
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

    private DrawRect getCurrentRect() {
        return mDrawRect[mCurrentIndex / mSpeed];
    }
}
