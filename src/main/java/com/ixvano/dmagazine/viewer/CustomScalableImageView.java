/*
 * Shows one bitmap through its own Matrix, which fits and centres the image on the first draw and
 * then changes with touch gestures. Pinching scales the image about the point where the pinch
 * began, and dragging pans it. Both gestures are clamped so the image stays within limits set from
 * the view and the fitted size. Touches go to the plain gesture detector first and then to the
 * scale detector, and both listeners update mBitmapMatrix and redraw. Call setScaleToActualSize
 * before the first draw; setBitmap and resetZoom both force the next draw to fit the image again.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import timber.log.Timber;

/**
 * フリックやピンチなどの処理を行い、表示する
 * 画像のサイズを保持させるための変数を持つカスタムView
 */
public class CustomScalableImageView extends AppCompatImageView {
    private static final float DEFAULT_SCALE = (float) 1.0;
    private static final float DEFAULT_TRANSLATE = (float) 0.0;

    private Context mContext;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    private Paint mPaint;
    /**
     * Holds every scale and translate applied to the bitmap. Only uniform scaling and translation
     * are ever applied, so MSCALE_X/Y and MTRANS_X/Y fully describe the image's size and position.
     */
    private Matrix mBitmapMatrix = new Matrix();
    private Bitmap mBitmap;
    /**
     * While true, the next onDraw replaces the matrix with a fit-to-view one and recomputes the
     * zoom limits. setBitmap and resetZoom set it back to true.
     */
    private boolean mIsFirstDraw = true;

    // 画像の最大幅、高さ
    private float mMaxImageWidth;
    private float mMaxImageHeight;

    // 画像の最小幅、高さ
    private float mMinImageWidth;
    private float mMinImageHeight;

    // 最大ズーム率
    private float mMaxScale;

    /**
     * スケールジェスチャーを受け取るリスナー
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // The pivot is captured once in onScaleBegin, so the image scales about where the pinch
        // started rather than following the fingers.
        float mFocusX;
        float mFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            Timber.d("bitmapHeight=%s, bitmapWidth=%s", mBitmap.getHeight(), mBitmap.getWidth(), mBitmap);

            mBitmap.getHeight();
            mFocusX = scaleGestureDetector.getFocusX();
            mFocusY = scaleGestureDetector.getFocusY();
            return super.onScaleBegin(scaleGestureDetector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            super.onScaleEnd(scaleGestureDetector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // ズーム率
            float scale;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float imageWidth = getImageWidth();
            float imageHeight = getImageHeight();
            // These flags mean the image can still grow (below the max) or is still at least view
            // size. Zooming in needs either dimension under its max; zooming out needs either
            // dimension at or above the view size.
            boolean isMaxWidth = imageWidth < mMaxImageWidth;
            boolean isMaxHeight = imageHeight < mMaxImageHeight;
            boolean isMinWidth = imageWidth >= mMinImageWidth;
            boolean isMinHeight = imageHeight >= mMinImageHeight;

            // 写真を拡大するなら上限を確認、縮小するなら下限を見て、まだ拡大・縮小が可能ならズーム処理を行う
            boolean isEnableToZoom = (scaleGestureDetector.getScaleFactor() - 1 > 0) ? isMaxWidth || isMaxHeight : isMinWidth || isMinHeight;
            if (isEnableToZoom) {
                // The factor is relative to the previous scale event, so the postScale calls
                // compound over the gesture.
                scale = scaleGestureDetector.getScaleFactor();
                // 画像を縮小する場合で、スケール変換後の写真サイズがView領域以下になる場合は個別に画像のサイズを再計算する
                if (scale < 1.0f) {
                    // On a portrait view the width is kept from dropping below the view width,
                    // otherwise the height. For example, viewWidth 1000, imageWidth 1100 and scale
                    // 0.8 would give 880, so scale becomes min(1, 1000/1100) ≈ 0.909 and the image
                    // ends exactly 1000 wide. An image already narrower than the view gets scale 1
                    // and does not change.
                    if (viewWidth < viewHeight) {
                        if (imageWidth * scale < viewWidth) {
                            scale = Math.min(1.0f, viewWidth / imageWidth);
                        }
                    } else {
                        if (imageHeight * scale < viewHeight) {
                            scale = Math.min(1.0f, viewHeight / imageHeight);
                        }
                    }
                }
                // 拡大・縮小を行列に反映する
                mBitmapMatrix.postScale(scale, scale, mFocusX, mFocusY);
                invalidate();
            }
            return true;
        }
    };

    /**
     * ジェスチャーを受け取るリスナー(スクロール、長押し、タップ等を検知可)
     */
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Computes the image's current edges in view coordinates from the translation and the
            // scaled size, then clamps distanceX/Y. The distances are positive when the content
            // moves up or left.
            float left = getMatrixValue(Matrix.MTRANS_X);
            float right = left + getImageWidth();
            float top = getMatrixValue(Matrix.MTRANS_Y);
            float bottom = top + getImageHeight();
            boolean isMaxWidth = getWidth() < getImageWidth();
            boolean isMaxHeight = getHeight() < getImageHeight();
            boolean isUp = distanceY > 0;
            boolean isLeft = distanceX > 0;

            if (isUp) {
                // An image taller than the view may not lift its bottom above the view's bottom.
                // For example, top -200, height 1500 and view 1000 give bottom 1300, so a scroll
                // of 500 is cut to 300 and the image ends with top -500 and bottom 1000. A shorter
                // image may only move up until its top reaches 0.
                if (isMaxHeight) {
                    if (distanceY > (bottom - getHeight())) {
                        distanceY = bottom - getHeight();
                    }
                } else {
                    if (distanceY > top) {
                        distanceY = top;
                    }
                }
            } else {
                // When moving down, a taller image stops once its top reaches 0. A shorter image
                // stops once its bottom reaches the view's bottom.
                if (isMaxHeight) {
                    if (distanceY < top) {
                        distanceY = top;
                    }
                } else {
                    if (distanceY < bottom - getHeight()) {
                        distanceY = bottom - getHeight();
                    }
                }
            }
            if (isLeft) {
                if (isMaxWidth) {
                    if (distanceX > (right - getWidth())) {
                        distanceX = right - getWidth();
                    }
                } else {
                    if (distanceX > left) {
                        distanceX = left;
                    }
                }
            } else {
                if (isMaxWidth) {
                    if (distanceX < left) {
                        distanceX = left;
                    }
                } else {
                    if (distanceX < right - getWidth()) {
                        distanceX = right - getWidth();
                    }
                }
            }
            // The translation is negated because the scroll distance is the opposite of the way
            // the content moves.
            mBitmapMatrix.postTranslate(-distanceX, -distanceY);
            invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    public CustomScalableImageView(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public CustomScalableImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        initialize();
    }

    public CustomScalableImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        mContext = context;
        initialize();
    }

    private void initialize() {
        mScaleGestureDetector = new ScaleGestureDetector(mContext, mScaleGestureListener);
        mGestureDetector = new GestureDetector(mContext, mSimpleOnGestureListener);
        mPaint = new Paint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Because || short-circuits, the scale detector only sees an event that the gesture
        // detector reports as unhandled. If neither handles it, the base view gets it.
        return mGestureDetector.onTouchEvent(e) || mScaleGestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 初回描画時にView領域ピッタリにサイズを拡大した画像をセットする
        if (mIsFirstDraw) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Sizes come from the drawable set through setImageBitmap, while drawing uses mBitmap.
            // setBitmap keeps the two the same.
            float bitmapWidth = getDrawable().getIntrinsicWidth();
            float bitmapHeight = getDrawable().getIntrinsicHeight();
            float xScale = viewWidth / bitmapWidth;
            float yScale = viewHeight / bitmapHeight;
            // Fit-centre: the smaller ratio fits the whole image and the slack on the other axis
            // is split evenly. For a 1080x1920 view and a 1000x1400 bitmap, xScale 1.08 < yScale
            // ≈1.371, so scale 1.08 and yTranslate = (1920 − 1512) / 2 = 204.
            float scale = Math.min(yScale, xScale);
            float xTranslate = DEFAULT_TRANSLATE;
            float yTranslate = DEFAULT_TRANSLATE;

            // setScale overwrites the matrix, so any earlier zoom and pan are discarded here.
            mBitmapMatrix.setScale(scale, scale);
            if (xScale < yScale) {
                yTranslate = (viewHeight - (bitmapHeight * scale)) / 2;
            } else {
                xTranslate = (viewWidth - (bitmapWidth * scale)) / 2;
            }
            mBitmapMatrix.postTranslate(xTranslate, yTranslate);
            // The zoom-in limit is the fitted size times mMaxScale, and the zoom-out limit is the
            // view size. mMaxScale is read only here, so a later setScaleToActualSize takes effect
            // only after the next refit.
            mMaxImageWidth = bitmapWidth * scale * mMaxScale;
            mMaxImageHeight = bitmapHeight * scale * mMaxScale;
            mMinImageWidth = viewWidth;
            mMinImageHeight = viewHeight;
            mIsFirstDraw = false;
        }
        canvas.drawBitmap(mBitmap, mBitmapMatrix, mPaint);
    }

    /**
     * 画像の座標情報を取得する
     * @param index Matrix中の取得要素のインデックス
     * @return 指定インデックスの座標値
     */
    private float getMatrixValue(int index) {
        if (mBitmapMatrix == null) {
            mBitmapMatrix = getImageMatrix();
        }
        // Copies all nine matrix entries and returns the one at an index such as Matrix.MTRANS_X
        // or Matrix.MSCALE_Y.
        float[] matrixValues= new float[9];
        mBitmapMatrix.getValues(matrixValues);
        return matrixValues[index];
    }

    /**
     * 画像の横幅を返す
     * @return 表示中の画像の横幅
     */
    private float getImageWidth() {
        // This is the on-screen width, because the matrix applies the same factor to both axes and
        // has no rotation or skew.
        return getDrawable().getIntrinsicWidth() * getMatrixValue(Matrix.MSCALE_X);
    }

    /**
     * 画像の縦幅を返す
     * @return 表示中の画像の縦幅
     */
    private float getImageHeight() {
        return getDrawable().getIntrinsicHeight() * getMatrixValue(Matrix.MSCALE_Y);
    }

    /**
     * View描画領域に対してズームする最大値を設定する
     * @param scale ズームの上限値
     */
    public void setScaleToActualSize(float scale) {
        // Stores twice the given value as the multiplier on the fitted size. For example, 1.5 lets
        // the image grow to 3 times its fitted size.
        mMaxScale = scale * 2;
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // A fresh matrix and a true mIsFirstDraw make the next draw fit the new bitmap rather than
        // keep the previous zoom.
        mBitmapMatrix = new Matrix();
        setScaleType(ImageView.ScaleType.MATRIX);
        mIsFirstDraw = true;
        mBitmap = bitmap;
    }

    public void resetZoom() {
        // The redraw this schedules rebuilds the matrix with setScale, which drops any zoom and
        // pan.
        mIsFirstDraw = true;
        invalidate();
    }
}
