/*
 * Gives TextureRenderer.draw the texture to bind, plus zoom, density and gutter bounds.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Rect;

import java.util.List;

interface TextureContext {
    void bindTexture();
    float getZoomScale();
    float getDensity();
    List<Rect> getSpreadBoundsForDrawingGutter();
}
