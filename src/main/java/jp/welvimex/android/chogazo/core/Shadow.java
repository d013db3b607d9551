/*
 * Paints a reusable drop-shadow template into a 256 px texture and stamps it around any rectangle.
 * The constructor fills eight regions, each size px deep: four edge bands with linear gradients
 * and four corner squares with radial gradients centered on their inner corners. All of them fade
 * through COLORS from dark to clear going outward. draw places the four corners outside the
 * rectangle's corners and tiles the edge bands along its sides, cutting the last piece to fit.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.ramen.Ramen;
import jp.welvimex.android.ramen.Size;

class Shadow extends BitmapTexture {

    /**
     * Five evenly spaced stops, each alpha about half the one before, ending fully transparent.
     */
    private static final int[] COLORS = {
            0x4C000000, 0x26000000, 0x13000000, 0x09000000, 0x00000000
    };

    private final int mSize;
    private final RectF[] mDst;
    private final RectF[] mSrc;

    Shadow(int size) {
        super(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));

        // The cap keeps the band between two corners at least 256 - 2 × 80 = 96 px long.
        if (size <= 0 || size > 80) {
            throw new IllegalArgumentException();
        }

        mSize = size;

        // ix and iy are where the right and bottom bands start in the texture.
        int ix = getTextureSize() - mSize;
        int iy = getTextureSize() - mSize;

        Shader[] shader = new Shader[8];
        // Indices 0-3 are the left, top, right and bottom bands, and 4-7 are the top-left,
        // top-right, bottom-right and bottom-left corners; shader, mDst and mSrc share these
        // indices. Each gradient starts dark at the band's inner edge, so index 0 runs from x =
        // size back to x = 0.
        shader[0] = createLinearGradient(mSize, 0, 0, 0);
        shader[1] = createLinearGradient(0, mSize, 0, 0);
        shader[2] = createLinearGradient(ix, 0, ix + mSize, 0);
        shader[3] = createLinearGradient(0, iy, 0, iy + mSize);
        shader[4] = createRadialGradient(mSize, mSize, mSize);
        shader[5] = createRadialGradient(ix, mSize, mSize);
        shader[6] = createRadialGradient(ix, iy, mSize);
        shader[7] = createRadialGradient(mSize, iy, mSize);

        mDst = new RectF[] {
                new RectF(0, mSize, mSize, iy),
                new RectF(mSize, 0, ix, mSize),
                new RectF(ix, mSize, ix + mSize, iy),
                new RectF(mSize, iy, ix, iy + mSize),
                new RectF(0, 0, mSize, mSize),
                new RectF(ix, 0, ix + mSize, mSize),
                new RectF(ix, iy, ix + mSize, iy + mSize),
                new RectF(0, iy, mSize, iy + mSize)
        };

        // Zero-origin rectangles with each region's size, passed to Ramen.draw along with the
        // region's place in the texture.
        mSrc = new RectF[] {
                new RectF(0, 0, mDst[0].width(), mDst[0].height()),
                new RectF(0, 0, mDst[1].width(), mDst[1].height()),
                new RectF(0, 0, mDst[2].width(), mDst[2].height()),
                new RectF(0, 0, mDst[3].width(), mDst[3].height()),
                new RectF(0, 0, mDst[4].width(), mDst[4].height()),
                new RectF(0, 0, mDst[5].width(), mDst[5].height()),
                new RectF(0, 0, mDst[6].width(), mDst[6].height()),
                new RectF(0, 0, mDst[7].width(), mDst[7].height())
        };

        Canvas canvas = createCanvas();
        Paint paint = new Paint();
        for (int i = 0; i < shader.length; i++) {
            // One Paint is reused with its shader swapped per region. Under CLAMP, points past a
            // gradient's end take its last, fully transparent color, which rounds off the corner
            // squares.
            paint.setShader(shader[i]);
            canvas.drawRect(mDst[i], paint);
        }
    }

    int getSize() {
        return mSize;
    }

    void draw(GL10 gl, Size surfaceSize, float x, float y, float w, float h) {
        // x, y, w, h is the rectangle being shadowed; the shadow is drawn entirely outside it.
        if (surfaceSize == null
                || w <= 0 || h <= 0
                || getTextureId() == 0) {
            return;
        }

        Ramen.draw(gl, getTextureId(), getTextureSize(), surfaceSize, mSrc[4], mDst[4], x - mSize, y - mSize, 1f);
        Ramen.draw(gl, getTextureId(), getTextureSize(), surfaceSize, mSrc[5], mDst[5], x + w, y - mSize, 1f);
        Ramen.draw(gl, getTextureId(), getTextureSize(), surfaceSize, mSrc[6], mDst[6], x + w, y + h, 1f);
        Ramen.draw(gl, getTextureId(), getTextureSize(), surfaceSize, mSrc[7], mDst[7], x - mSize, y + h, 1f);

        // Draw top and bottom edges
        for (float left = w; left > 1f; left -= mSrc[1].width()) {
            RectF src1 = mSrc[1];
            RectF src3 = mSrc[3];
            RectF dst1 = mDst[1];
            RectF dst3 = mDst[3];
            // Edge bands are tiled in pieces 256 - 2 × size px long. The last piece is cut to the
            // remaining length, and the loop stops once 1 px or less is left. Example: size 20 and
            // w 500 give 216 px pieces at x and x + 216, then a 68 px piece at x + 432. src3
            // reuses src1 because both bands are the same size.
            if (left < src1.width()) {
                src1 = new RectF(0, 0, left, mSrc[1].height());
                dst1 = new RectF(mDst[1].left, mDst[1].top, mDst[1].left + left, mDst[1].bottom);
                dst3 = new RectF(mDst[3].left, mDst[3].top, mDst[3].left + left, mDst[3].bottom);
                src3 = src1;
            }
            Ramen.draw(gl, getTextureId(), getTextureSize(), surfaceSize, src1, dst1, x + (w - left), y - mSize, 1f);
            Ramen.draw(gl, getTextureId(), getTextureSize(), surfaceSize, src3, dst3, x + (w - left), y + h, 1f);
        }

        // Draw left and right edges
        for (float top = h; top > 1f; top -= mSrc[0].height()) {
            RectF src0 = mSrc[0];
            RectF src2 = mSrc[2];
            RectF dst0 = mDst[0];
            RectF dst2 = mDst[2];
            // Tiles the left and right sides the same way, cutting the height of the last piece.
            if (top < src0.height()) {
                src0 = new RectF(0, 0, mSrc[0].width(), top);
                dst0 = new RectF(mDst[0].left, mDst[0].top, mDst[0].right, mDst[0].top + top);
                dst2 = new RectF(mDst[2].left, mDst[2].top, mDst[2].right, mDst[2].top + top);
                src2 = src0;
            }
            Ramen.draw(gl, getTextureId(), getTextureSize(), surfaceSize, src0, dst0, x - mSize, y + (h - top), 1f);
            Ramen.draw(gl, getTextureId(), getTextureSize(), surfaceSize, src2, dst2, x + w, y + (h - top), 1f);
        }
    }

    private LinearGradient createLinearGradient(int x0, int y0, int x1, int y1) {
        // Null positions spread COLORS evenly over the gradient.
        return new LinearGradient(x0, y0, x1, y1, COLORS, null, Shader.TileMode.CLAMP);
    }

    private RadialGradient createRadialGradient(int x, int y, int radius) {
        return new RadialGradient(x, y, radius, COLORS, null, Shader.TileMode.CLAMP);
    }
}
