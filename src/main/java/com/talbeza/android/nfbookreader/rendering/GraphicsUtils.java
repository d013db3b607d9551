/*
 * Static helpers for Android graphics values. They paint a colour over a whole canvas with an
 * optional Porter-Duff mode, scale and round rectangles, swap x and y of points, sizes and
 * rectangles, and map a single point through a Matrix. Methods that take an output or input object
 * mutate it in place. The variants that return a value allocate a new object, either directly or
 * by delegating to the in-place version.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

public final class GraphicsUtils {

    public static void drawColor(Canvas canvas, int color, int paintFlags, PorterDuff.Mode xferMode) {
        Paint paint = new Paint(paintFlags);
        paint.setColor(color);
        if (xferMode != null) {
            // With null the paint keeps its default source-over blending instead of a mode such as
            // CLEAR that would replace the canvas pixels.
            paint.setXfermode(new PorterDuffXfermode(xferMode));
        }
        canvas.drawPaint(paint);
    }

    public static void scale(Rect out, float scale) {
        // Each edge is rounded on its own, so the width can drift from the rounded scaled width.
        // For example, left 3 and right 6 scaled by 0.5 give edges 2 and 3, a width of 1 rather
        // than 2.
        out.left = Math.round(out.left * scale);
        out.top = Math.round(out.top * scale);
        out.right = Math.round(out.right * scale);
        out.bottom = Math.round(out.bottom * scale);
    }

    public static void scale(RectF out, float scale) {
        out.left *= scale;
        out.top *= scale;
        out.right *= scale;
        out.bottom *= scale;
    }

    public static void roundRect(RectF in, Rect out) {
        out.left = Math.round(in.left);
        out.top = Math.round(in.top);
        out.right = Math.round(in.right);
        out.bottom = Math.round(in.bottom);
    }

    public static Rect roundRect(RectF in) {
        Rect out = new Rect();
        roundRect(in, out);
        return out;
    }

    public static void flipXY(PointF p) {
        p.set(p.y, p.x);
    }

    public static SizeF flipXY(SizeF in) {
        return new SizeF(in.getHeight(), in.getWidth());
    }

    public static Size2D flipXY(Size2D in) {
        return new Size2D(in.getHeight(), in.getWidth());
    }

    public static void flipXY(RectF in) {
        // Transposes the rectangle: left and right take the old top and bottom, and top and bottom
        // take the old left and right. For example, (1,2,5,9) becomes (2,1,9,5).
        in.set(in.top, in.left, in.bottom, in.right);
    }

    public static void map(Matrix matrix, PointF in, PointF out) {
        // mapPoints transforms a float array in place, so the point is copied in and read back. in
        // and out may be the same object because pts holds the input before out is written.
        float[] pts = { in.x, in.y };
        matrix.mapPoints(pts);
        out.set(pts[0], pts[1]);
    }

    public static PointF map(Matrix matrix, PointF in) {
        PointF out = new PointF();
        map(matrix, in, out);
        return out;
    }

    public static boolean isSmaller(Rect a, RectF b) {
        // The comparison is strict in both dimensions, so an equal width or height counts as not
        // smaller.
        return (a.width() < b.width() && a.height() < b.height());
    }

    private GraphicsUtils() {}
}
