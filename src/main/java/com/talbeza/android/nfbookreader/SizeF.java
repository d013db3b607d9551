/*
 * Immutable float width and height. Values are made canonical on construction so that equality and
 * hashing can compare raw float bits. It also gives ceiled and rounded integer forms, scaling, and
 * RectF or Rect placement at an origin.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Rect;
import android.graphics.RectF;

public final class SizeF {

    /**
     * The test value == 0 is also true for -0.0f, so negative zero becomes positive zero and 0x-0
     * equals 0x0 bit for bit.
     */
    private static float canonicalize(float value) {
        if (Float.isNaN(value)) {
            // Use a single NaN representation so that the raw bit comparison
            // in equals treats all NaN values alike.
            return Float.NaN;
        } else if (value == 0) {
            return 0;
        } else {
            return value;
        }
    }

    private final float mWidth;
    private final float mHeight;

    public SizeF(float width, float height) {
        mWidth = canonicalize(width);
        mHeight =canonicalize(height);
    }

    public float getWidth() {
        return mWidth;
    }

    /**
     * For example, 10.2 gives 11. The int cast turns NaN into 0 and clamps values beyond the int
     * range.
     */
    public int getCeilWidth() {
        return (int) Math.ceil(mWidth);
    }

    public float getHeight() {
        return mHeight;
    }

    public int getCeilHeight() {
        return (int) Math.ceil(mHeight);
    }

    /**
     * The products pass through canonicalize again, so a zero ratio never leaves a negative zero.
     */
    public SizeF scale(float scaleRatio) {
        return new SizeF(mWidth * scaleRatio, mHeight * scaleRatio);
    }

    public Size2D getCeiledSize() {
        return new Size2D(getCeilWidth(), getCeilHeight());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SizeF && equals((SizeF)other);
    }

    /**
     * Unlike ==, raw-bit comparison makes two NaN sizes equal, which works because canonicalize
     * gives every NaN one bit pattern.
     */
    public boolean equals(SizeF other) {
        if (other == null) {
            return false;
        } else {
            int i1 = Float.floatToRawIntBits(this.mWidth);
            int j1 = Float.floatToRawIntBits(this.mHeight);
            int i2 = Float.floatToRawIntBits(other.mWidth);
            int j2 = Float.floatToRawIntBits(other.mHeight);
            return i1 == i2 && j1 == j2;
        }
    }

    /**
     * The width bits are rotated by 16 before the height bits are XORed in, so swapping the two
     * changes the hash. With width 1.0f (0x3F800000) and height 2.0f (0x40000000) the hash is
     * 0x40003F80. Swapped, it is 0x3F804000.
     */
    @Override
    public int hashCode() {
        int intBits = Float.floatToRawIntBits(this.mWidth);
        int i = intBits >>> 16;
        i ^= intBits << 16;
        i ^= Float.floatToRawIntBits(this.mHeight);
        return i;
    }

    public RectF toRectF(float x, float y) {
        return new RectF(x, y, x + mWidth, y + mHeight);
    }

    public RectF toRectF() {
        return toRectF(0, 0);
    }

    /**
     * Each edge is rounded separately. With x=0.4 and width 1.2 the Rect runs from 0 to
     * round(1.6)=2, so it is 2 wide, while toSize2D rounds the width itself to 1.
     */
    public Rect toRect(float x, float y) {
        return new Rect(Math.round(x), Math.round(y), Math.round(x + mWidth), Math.round(y + mHeight));
    }

    public Rect toRect() {
        return toRect(0, 0);
    }

    public Size2D toSize2D() {
        return new Size2D(Math.round(mWidth), Math.round(mHeight));
    }
}
