/*
 * Draws a bitmap stretched horizontally into a target rectangle while its left and right edge
 * strips keep their pixel width, a one-axis form of a nine-patch. The constructor checks that both
 * fixed widths are non-negative and together fit within the bitmap. draw clips to the target,
 * paints the stretched middle, then the two fixed edges, and restores the canvas. Vertically the
 * full bitmap height is scaled to the target height.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public final class HorizontalThreePatch implements ResizableDrawable {
    private final Bitmap mBitmap;
    private final int mLeftNonStretchableWidth;
    private final int mRightNonStretchableWidth;

    public HorizontalThreePatch(Bitmap bitmap, int leftNonStretchableWidth, int rightNonStretchableWidth) {
        if (bitmap == null) {
            throw new NullPointerException();
        }

        // The sum may equal the bitmap width, which leaves a zero-width middle source strip.
        if (leftNonStretchableWidth < 0 || rightNonStretchableWidth < 0 ||
                (leftNonStretchableWidth + rightNonStretchableWidth) > bitmap.getWidth()) {
            throw new IllegalArgumentException();
        }

        mBitmap = bitmap;
        mLeftNonStretchableWidth = leftNonStretchableWidth;
        mRightNonStretchableWidth = rightNonStretchableWidth;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas, RectF toBound) {
        // Saving before the clip and restoring in finally undoes the clip on the early return and
        // if drawBitmap throws.
        int saveCount = canvas.save();
        try {
            if (!canvas.clipRect(toBound)) {
                // 描画領域が空 → 何もしない
                return;
            }

            Rect sourceRect = new Rect();
            sourceRect.bottom = mBitmap.getHeight();
            RectF destRect  = new RectF(toBound);

            // 中央部分の描画
            sourceRect.left  = mLeftNonStretchableWidth;
            // The middle source spans the bitmap minus both edges. For example, a 30-wide bitmap
            // with edges 10 and 5 uses source x 10 to 25 and fills the destination from
            // toBound.left+10 to toBound.right-5.
            sourceRect.right = mBitmap.getWidth() - mRightNonStretchableWidth;
            destRect.left  = toBound.left + mLeftNonStretchableWidth;
            destRect.right = toBound.right - mRightNonStretchableWidth;
            canvas.drawBitmap(mBitmap, sourceRect, destRect, null);

            // 左端部分の描画
            sourceRect.left  = 0;
            sourceRect.right = mLeftNonStretchableWidth;
            destRect.left  = toBound.left;
            destRect.right = toBound.left + mLeftNonStretchableWidth;
            canvas.drawBitmap(mBitmap, sourceRect, destRect, null);

            // 右端部分の描画
            sourceRect.right = mBitmap.getWidth();
            // The right strip starts mRightNonStretchableWidth from the bitmap's right edge, and
            // its destination is anchored to toBound.right so it keeps its width whatever the
            // target width.
            sourceRect.left  = sourceRect.right - mRightNonStretchableWidth;
            destRect.right = toBound.right;
            destRect.left  = destRect.right - mRightNonStretchableWidth;
            canvas.drawBitmap(mBitmap, sourceRect, destRect, null);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }
}
