/*
 * Immutable integer width and height with value equality, plus conversions to SizeF and to Rect or
 * RectF placed at a given origin.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Rect;
import android.graphics.RectF;

public final class Size2D {
    private final int mWidth;
    private final int mHeight;

    public Size2D(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object other) {
        // Falls to the typed overload only for Size2D instances; null or any other type gives
        // false.
        return other instanceof Size2D && equals((Size2D)other);
    }

    public boolean equals(Size2D other) {
        return other != null && mWidth == other.mWidth && mHeight == other.mHeight;
    }

    /**
     * Example: 3x5 hashes to 0x30005 and 5x3 to 0x50003. A height wider than 16 bits overlaps the
     * width bits, which only makes collisions more likely.
     */
    @Override
    public int hashCode() {
        // Ensure that swapping the width and height makes the hash code change.
        return (mWidth << 16) | mHeight;
    }

    public SizeF toSizeF() {
        return new SizeF(mWidth, mHeight);
    }

    public Rect toRect(int x, int y) {
        // Size (w, h) at origin (x, y) gives the rectangle from (x, y) to (x+w, y+h).
        return new Rect(x, y, x + mWidth, y + mHeight);
    }

    public Rect toRect() {
        return toRect(0, 0);
    }

    public RectF toRectF(float x, float y) {
        return new RectF(x, y, x + mWidth, y + mHeight);
    }

    public RectF toRectF() {
        return toRectF(0, 0);
    }
}
