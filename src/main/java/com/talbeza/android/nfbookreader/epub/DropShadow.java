/*
 * Draws a shadow as four edge strips around a rectangle. A Builder collects up to four
 * ResizableDrawable edges, and any edge left null is replaced by one with zero size that draws
 * nothing. insetShadowSize grows a rectangle outward by the edges' intrinsic sizes. draw paints
 * the four strips in the band between the given bounds and that grown rectangle, with bitmap
 * filtering and dithering turned on.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.rendering.ResizableDrawable;

/* package */final class DropShadow {

    /**
     * Fields are set directly and may stay null; build copies them once, so changing the Builder
     * afterwards does not affect a built DropShadow.
     */
    public static final class Builder {

        public ResizableDrawable leftEdge;
        public ResizableDrawable topEdge;
        public ResizableDrawable rightEdge;
        public ResizableDrawable bottomEdge;

        public DropShadow build() {
            return new DropShadow(this);
        }

    }

    /**
     * Applied through a PaintFlagsDrawFilter in draw, which clears no flags and sets these on
     * every paint used while the edges are drawn.
     */
    private static final int DRAW_FLAGS = Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG;

    private static final ResizableDrawable EMPTY_EDGE = new ResizableDrawable() {

        @Override
        public int getIntrinsicWidth() {
            return 0;
        }

        @Override
        public int getIntrinsicHeight() {
            return 0;
        }

        @Override
        public void draw(Canvas canvas, RectF drawBounds) {
        }

    };

    private final ResizableDrawable mLeftEdge;
    private final ResizableDrawable mTopEdge;
    private final ResizableDrawable mRightEdge;
    private final ResizableDrawable mBottomEdge;

    /**
     * Lets the rest of the class call all four edges without null checks.
     */
    private static ResizableDrawable ensureNonNull(ResizableDrawable drawable) {
        return drawable == null ? EMPTY_EDGE : drawable;
    }

    private DropShadow(Builder builder) {
        mLeftEdge = ensureNonNull(builder.leftEdge);
        mTopEdge = ensureNonNull(builder.topEdge);
        mRightEdge = ensureNonNull(builder.rightEdge);
        mBottomEdge = ensureNonNull(builder.bottomEdge);
    }

    /**
     * 影の分だけ描画範囲を拡張する。
     *
     * @param rect
     *            本来の描画範囲。
     */
    public void insetShadowSize(RectF rect) {
        // Despite the name, the rectangle grows: with a left edge 8 wide, a left of 10 becomes 2.
        rect.left -= mLeftEdge.getIntrinsicWidth();
        rect.top -= mTopEdge.getIntrinsicHeight();
        rect.right += mRightEdge.getIntrinsicWidth();
        rect.bottom += mBottomEdge.getIntrinsicHeight();
    }

    /**
     * 影を canvas に描画する。
     */
    public void draw(Canvas canvas, RectF bounds) {
        // The canvas's previous filter, possibly null, is put back afterwards, so later drawing is
        // unaffected.
        DrawFilter oldDrawFilter = canvas.getDrawFilter();
        DrawFilter newDrawFilter = new PaintFlagsDrawFilter(0, DRAW_FLAGS);

        canvas.setDrawFilter(newDrawFilter);

        drawEdges(canvas, bounds);

        canvas.setDrawFilter(oldDrawFilter);
    }

    private void drawEdges(Canvas canvas, RectF bounds) {
        RectF insetedBounds = new RectF(bounds);
        insetShadowSize(insetedBounds);

        // Top and bottom strips span the full grown width, and left and right strips span the full
        // grown height, so each corner is covered by two strips. Example: bounds 10,10 to 110,210
        // with every edge 4 give a top strip of 6,6 to 114,10 and a left strip of 6,6 to 10,214.
        RectF drawBounds = new RectF();

        // Top
        drawBounds.set(insetedBounds.left, insetedBounds.top,
                insetedBounds.right, bounds.top);
        mTopEdge.draw(canvas, drawBounds);

        // Left
        drawBounds.set(insetedBounds.left, insetedBounds.top, bounds.left,
                insetedBounds.bottom);
        mLeftEdge.draw(canvas, drawBounds);

        // Bottom
        drawBounds.set(insetedBounds.left, bounds.bottom, insetedBounds.right,
                insetedBounds.bottom);
        mBottomEdge.draw(canvas, drawBounds);

        // Right
        drawBounds.set(bounds.right, insetedBounds.top, insetedBounds.right,
                insetedBounds.bottom);
        mRightEdge.draw(canvas, drawBounds);
    }

}
