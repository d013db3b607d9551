/*
 * Paints a placeholder for a page that is still rendering: the canvas is filled with a background
 * color, then an optional drawable is drawn inside bounds fixed when build() runs. The Builder's
 * public fields are set first; computeBounds takes the drawable's intrinsic size, or the chapter
 * layout's page size when that is empty, and maps it through the page layout's chapter-to-page
 * matrix.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;

/**
 *         This class represents "Loading" image showed while rendering.
 */
final class LoadingImage {

    private final Drawable mDrawable;
    private final int mBackgroundColor;
    private final Rect mBounds;

    /**
     * Bounds are computed once here, so Builder changes after build() have no effect.
     */
    private LoadingImage(Builder builder) {
        mBackgroundColor = builder.backgroundColor;
        mDrawable = builder.drawable;
        mBounds = builder.computeBounds();
    }

    public void draw(Canvas canvas) {
        // The background is drawn even when there is no drawable.
        canvas.drawColor(mBackgroundColor);

        if (mDrawable == null) {
            return;
        }

        mDrawable.setBounds(mBounds);
        mDrawable.draw(canvas);
    }

    public static final class Builder {

        public int backgroundColor;
        public Drawable drawable;
        public ChapterLayout layout;
        public PhysicalPageSide pageSide;

        public Builder() {
            this.backgroundColor = Color.TRANSPARENT;
            this.drawable = null;
            this.layout = null;
            this.pageSide = null;
        }

        public LoadingImage build() {
            return new LoadingImage(this);
        }

        private Rect computeBounds() {
            if (this.drawable == null) {
                return null;
            }
            Rect availableBounds = new Rect(
                    0, 0,
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // A drawable without intrinsic size reports -1, which also leaves this rect empty;
            // layout is then read for the page size.
            if (availableBounds.isEmpty()) {
                // Fall back to the page size when the drawable has no intrinsic size.
                PaginationParameter pp = this.layout.getPaginationParameter();
                availableBounds.set(0, 0, Math.round(pp.width), Math.round(pp.height));
            }

            PageLayout pageLayout = new PageLayout(
                    layout, availableBounds, pageSide,
                    null, true);

            RectF converted = new RectF(availableBounds);
            pageLayout.getChapterToPageMatrix().mapRect(converted);

            // The mapped, rounded result is written back into availableBounds rather than a new
            // Rect.
            Rect bounds = availableBounds;
            GraphicsUtils.roundRect(converted, bounds);
            return bounds;
        }

    }
}
