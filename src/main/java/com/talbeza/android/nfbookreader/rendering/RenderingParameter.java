/*
 * Bundles what one render call needs: the target page bitmap, the scale from page coordinates to
 * rendered coordinates, the part of the bitmap being shown, and the requested image quality;
 * Sheet.State.render receives it.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.RectF;

import com.talbeza.android.nfbookreader.PageBitmap;

public final class RenderingParameter {

    public final PageBitmap pageBitmap;

    /**
     * 本ビットマップは pageBitmap のどの部分が表示されたものとなるかを示す。
     */
            public final RectF viewport;

    /** Pageの定義する座標系からこのRenderedPageの座標系に変換するスケール */
    public final float scale;

    /**
     * このPageを表示するビットマップの生成に要求される画質
     */
        public final ImageQuality imageQuality;

        public RenderingParameter(PageBitmap pageBitmap, float scale, RectF viewport, ImageQuality imageQuality){
            this.pageBitmap = pageBitmap;
            this.scale = scale;
            this.viewport = viewport;
            this.imageQuality = imageQuality;
        }


    /**
     * Leaves imageQuality null, so only the four-argument constructor can request a quality, and
     * readers of the field must allow for null.
     */
    public RenderingParameter(PageBitmap pageBitmap, float scale, RectF viewport) {
        this.pageBitmap = pageBitmap;
        this.scale = scale;
        this.viewport = viewport;
        this.imageQuality = null;
    }
}
