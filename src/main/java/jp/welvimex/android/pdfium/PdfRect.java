package jp.welvimex.android.pdfium;

import android.graphics.Rect;

public class PdfRect {
    private final double mLeft, mTop, mRight, mBottom;

    PdfRect(double left, double top, double right, double bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * Converts view pixels to page units: x is offset by bounds.left, y is measured up from
     * bounds.bottom, then both are divided by zoom. Example: left 0, bottom 1000, zoom 2, left
     * 100, top 200 give l 50 and t 400. A zoom of 0 gives infinite or NaN values.
     */
    public static PdfRect createPdfRect(Rect bounds, float zoom, int left, int top, int right,
            int bottom) {
        double l = (bounds.left + left) / zoom;
        double t = (bounds.bottom - top) / zoom;
        double r = (bounds.left + right) / zoom;
        double b = (bounds.bottom - bottom) / zoom;
        return new PdfRect(l, t, r, b);
    }

    /**
     * Get left position of this document area (value is logical PDF coordinates based).
     *
     * @return left position of this document area
     */
    public double getLeft() {
        return mLeft;
    }

    /**
     * Get top position of this document area (value is logical PDF coordinates based).
     *
     * @return top position of this document area
     */
    public double getTop() {
        return mTop;
    }

    /**
     * Get right position of this document area (value is logical PDF coordinates based).
     *
     * @return right position of this document area
     */
    public double getRight() {
        return mRight;
    }

    /**
     * Get bottom position of this document area (value is logical PDF coordinates based).
     *
     * @return bottom position of this document area
     */
    public double getBottom() {
        return mBottom;
    }
}
