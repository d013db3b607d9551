/*
 * Mutable drawing settings read by Gl.drawRect: an ARGB color (default opaque black), a stroke
 * width (default 1) that matters only in STROKE style, and the style itself (default FILL).
 */
package jp.welvimex.android.chogazo.core.util;

import android.graphics.Color;

public class GlPaint {
    public enum Style {
        FILL, STROKE
    }

    private int mColor = Color.BLACK;
    private float mStrokeWidth = 1.0f;
    private Style mStyle = Style.FILL;

    public int getColor() {
        return mColor;
    }
    public void setColor(int color) {
        mColor = color;
    }
    public float getStrokeWidth() {
        return mStrokeWidth;
    }
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }
    public Style getStyle() {
        return mStyle;
    }
    public void setStyle(Style style) {
        mStyle = style;
    }
}
