/*
 * Draws an interactive page curl onto a host canvas: finger drags or doCurl requests become a fold
 * corner, moveToCurl turns that corner into fold intercepts and clip paths, and redraw paints the
 * current sheet, the neighbor sheet exposed under the fold, the rotated back image of the lifted
 * flap and gradient shadows. A drag starts only after a move event lands more than 5 pixels from
 * the gesture's first move. beginCurl then fixes the orientation flags and renders the back image,
 * and endCurl on release decides whether the turn completes or falls back. The release is animated
 * through a Handler loop: each animated redraw schedules a step 20 ms later, the step advances the
 * curl point and asks the host to invalidate, and the cycle repeats until endingCurl reports
 * arrival. Sheets, scratch bitmaps and invalidation all come through Callback, which also hears of
 * refused starts and finished turns.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SheetImage;

import java.util.ArrayList;

/**
 * Canvas上でページめくりの表示を行うクラス。タッチイベントを受け取り、めくり位置の計算と
 * めくりアニメーションの進行を担当する。
 */
final class CurlView
{
    private int mWidth;  // View(見開き画面)サイズ
    private int mHeight; // View(見開き画面)サイズ
    private int mNpx; // めくり位置のx座標
    private double mArcTan; // めくられたページの回転角(ラジアン)
    /**
     * Base offset for the point moveCurl builds; beginCurl sets x to 10% of the view width and y
     * to 30% of how far the (mVfp-mirrored) begin point lies above the vertical middle.
     */
    private Point mCbPoint;	// CurrentBottom Point
    private boolean mPortlait;
    /**
     * Computed in beginCurl as (dir < 0) XOR mPBack; every IBPath is built with it, and it flips
     * moveCurl's x delta, the angle signs and the side of the crease shadow.
     */
    private boolean mHfp;	// 横方向に折り返し(M:Horizontal fold path)
    /**
     * True when the gesture's begin point lies in the lower half of the view; it flips moveCurl's
     * y delta and, together with mHfp, the rotation signs and shadow placement.
     */
    private boolean mVfp;	// 縦方向に折り返し(M:Vertical fold path)
    /**
     * Set only in portrait, when dir > 0 with hfp or dir < 0 without it; x is then mirrored about
     * 2 * mCw inside moveToCurl, and mBasepath is anchored at mCw instead of 0.
     */
    private boolean mPBack;	// This page back
    /**
     * +1 or -1 as passed to beginCurl; its sign selects which sheets are drawn and the
     * PhysicalDirection that endingCurl reports.
     */
    private int mFdir;	// Folding direction
    private boolean mHoriz; // ページ送り方向が左から右かどうか
    /**
     * Decided by endCurl: true sends the curl point toward (2 * mCw, 0) to finish the turn, false
     * sends it back toward (0, 0).
     */
    private boolean mCurlgo = false;
    private boolean mResumeAnimation = false; // onPauseで止めたアニメーションをonResumeで再開するかどうか
    /**
     * Last curl point in the unmirrored space that moveToCurl accepts, so endingCurl can step it
     * and pass it straight back; null until the first moveToCurl.
     */
    private Point mCurlPnt; // CurrentCurlPoint
    /**
     * Set from the gesture's first move event or by doCurl; moveCurl measures deltas from it and
     * beginCurl reads its y.
     */
    private Point mBeginPoint = null;
    /**
     * Previous move position, used to tell the drag direction; the first move after mBeginPoint
     * only stores it.
     */
    private Point mPrevPoint = null;
    /**
     * True from beginCurl in a drag until release; onActionUp clears it through resetTouch right
     * after endCurl starts the animation.
     */
    private boolean mBeganCurl = false;
    /**
     * Marks that the gesture's first move has been seen, since ACTION_DOWN itself is ignored.
     */
    private boolean mTouched = false;
    private int mCw; // ページの横幅(縦長の画面なら画面幅、それ以外は画面幅の半分)
    /**
     * Rebuilt by every moveToCurl: mBasepath bounds where the neighbor sheet shows through,
     * mCurlpath the lifted flap where the back image and crease shadow go.
     */
    private IBPath mBasepath;
    private IBPath mCurlpath;
    /**
     * Scratch bitmap from Callback.obtainBitmap holding the back-side image; releaseReverseBitmap
     * hands it back through releaseBitmap.
     */
    private Bitmap mReverseBitmap = null;
    private float mReverseBitmapScale = 1; // mReverseBitmapのサイズを、Viewサイズに変換するための倍率
    
    /**
     * 折り目の影の回転角(ラジアン)
     **/
    private double mLightR;

    /**
     * 暗い線の強さ Range 0..1
     **/
    private float mLightOpacity;

    /**
     * Pivot for the crease shadow: moveToCurl sets mLightX to the fold's top-edge intercept cx and
     * mLightY to 0.
     */
    private double mLightX, mLightY;

    /**
     * Clamped, possibly corrected fold corner from the last moveToCurl; draw uses it to place the
     * back image.
     */
    private Point mDrawPoint;

    /**
     * Curl-point step per animation frame in pixels, from 30 dp when falling back and 110 dp when
     * completing; endingCurl multiplies them by 1.3 in portrait.
     */
    private final float mStayingPageStride;
    private final float mChangingPageStride;

    private final AnimationRunner mAnimationRunner;

    /**
     * True from beginCurl until inactivate; volatile makes a write on one thread visible to reads
     * on another.
     */
    private volatile boolean mIsActive;
    
    private final Callback mCallback;

    /**
     * CurlViewを利用するクラスからの要求に応じてビットマップを取得したり解放したり
     * するためのインタフェース。
     */
    public static interface Callback {
        /**
         * May return null; createReversedPage then skips the back image and redraw asks again on
         * later frames.
         */
        Bitmap obtainBitmap();
        void releaseBitmap(Bitmap bitmap);
        void curlViewNeedsInvalidate(); // 本クラスは、自身の描画が必要になるタイミングをこのメソッドによって呼び出し側に通知する
        /**
         * Told the logical direction when a curl is requested but neighborSheetExists is false for
         * it.
         */
        void onCurlStartFailure(LogicalDirection dir);
        /**
         * Receives LEFT or RIGHT after a completed turn, and null when the page fell back or the
         * animation was stopped.
         */
        void onCurlEnd(PhysicalDirection dir);
        boolean neighborSheetExists(LogicalDirection dir);
        RenderedSheet getNextSheet();
        RenderedSheet getCurrentSheet();
        RenderedSheet getPreviousSheet();
    }

    /**
     * Strides are converted from dp to pixels with the display density, e.g. density 2 gives 60 px
     * and 220 px per frame.
     */
    public CurlView(Callback callback, float density) {
        mCallback = callback;
        mAnimationRunner = new AnimationRunner();
        mStayingPageStride =  30 * density;
        mChangingPageStride = 110 * density;
    }

    /**
     * Remembers whether a release animation was running so onResume can restart it; stopAnimation
     * reports onCurlEnd(null) if it was.
     */
    void onPause() {
        mResumeAnimation = isAnimating();
        stopAnimation();
    }

    /**
     * Restarts only if a curl was animating at pause and is still active; the saved flag is
     * cleared either way.
     */
    void onResume() {
        if (mResumeAnimation && isActive())
            setCurlTimer();
        mResumeAnimation = false;
    }

    /**
     * 広告を含むシートではSheetImageのfillBackgroundメソッドを使うために使用する
     **/
    private AdvertisementManager mAdvertisementManager;
    public void setAdvertisementManager(AdvertisementManager advertisementManager) {
        mAdvertisementManager = advertisementManager;
    }
    
    /**
     * The back image was scaled for the old size, so it is released; redraw recreates it on the
     * next frame.
     */
    public void viewChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        releaseReverseBitmap();
    }

    /**
     * Touch input is ignored while the release animation runs, returning false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (isAnimating())
            return false;
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            // ACTION_DOWN is not used; the first ACTION_MOVE records the begin point instead.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTouched) {
                    mTouched = true;
                    return onActionDown(point);
                }
                return onActionMove(point);
            case MotionEvent.ACTION_UP:
                // Release ends any started curl and clears all touch state.
                mTouched = false;
                return onActionUp(point);
            // Cancel stops the animation, deactivates the curl and releases the back image.
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        return false;
    }

    private boolean onActionDown(Point point) {
        mBeginPoint = point;
        return true;
    }
    
    /**
     * Starts the finishing or falling-back animation only if a curl began; otherwise the gesture
     * just resets.
     */
    private boolean onActionUp(Point point) {
        if (mBeganCurl) {
            endCurl(false);
        }
        resetTouch();
        return true;
    }

    public void setPageProgressionDirection(PageProgressionDirection pageProgression) {
        switch (pageProgression) {
        case LEFT_TO_RIGHT:
            mHoriz = true;
            break;
        case RIGHT_TO_LEFT:
            mHoriz = false;
            break;
        default:
            // Any other progression value is rejected.
            throw new IllegalArgumentException();
        }
    }
    
    private boolean onActionMove(Point point) {
        // The first move after the begin point only seeds mPrevPoint, giving the next move a
        // reference for direction.
        if (mPrevPoint == null) {
            mPrevPoint = point;
            return true;
        }
        // Moves within 5 px of the begin point on both axes are swallowed, so no curl starts from
        // jitter.
        if (Math.abs(point.x - mBeginPoint.x) <= 5 && Math.abs(point.y - mBeginPoint.y) <= 5) {
            return true;
        }
        // The direction is decided once per gesture, from the latest step rather than from the
        // begin point.
        if (!mBeganCurl) {
            // dirは指が右へ動いた場合に正、左へ動いた場合に負
            int dir = 0;
            if (mPrevPoint.x - point.x > 0)
                dir = -1;
            if (point.x - mPrevPoint.x > 0)
                dir = 1;
            if (dir == 0)
                return true;
            // ページ送り方向に応じて論理的な方向に変換する
            int logical = mHoriz ? -dir : dir;
            
            // With dir nonzero, logical is +1 or -1, so the switch always assigns a direction;
            // e.g. mHoriz true and a rightward move (dir 1) give BACKWARD.
            LogicalDirection logicalDir = null;
            switch (logical) {
            case 1:
                logicalDir = LogicalDirection.FORWARD;
                break;
            case -1:
                logicalDir = LogicalDirection.BACKWARD;
                break;
            }
            // Without a neighbor sheet the callback is told and mBeganCurl stays false, so the
            // check repeats on the next move.
            if (!mCallback.neighborSheetExists(logicalDir)) {
                mCallback.onCurlStartFailure(logicalDir);
                return true;
            }
            
            mBeganCurl = true;
            // Portrait means taller than wide; beginCurl then treats one page as the full width.
            boolean pt = mHeight > mWidth;
            beginCurl(point, pt, dir, mHoriz);
        }
        // Each move, including the one that started the curl, updates the fold geometry.
        moveCurl(point);
        mPrevPoint = point;
        return true;
    }
    
    /**
     * Turns the page without touch: it fakes a 5-pixel drag along the bottom edge and forces
     * completion with endCurl(true), returning false when there is no neighbor sheet.
     */
    public boolean doCurl(LogicalDirection dir) {
        int curlDir = 0;
        switch (dir) {
        case FORWARD:
            curlDir = 1;
            break;
        case BACKWARD:
            curlDir = -1;
            break;
        default: // ASSERT THIS POINT NOT REACH
            throw new AssertionError();
        }
        // Same mapping as a drag: with left-to-right progression a FORWARD turn curls with dir -1.
        if (mHoriz)
            curlDir = -curlDir;
        
        if (!mCallback.neighborSheetExists(dir)) {
            mCallback.onCurlStartFailure(dir);
            return false;
        }
        
        Point targetPoint;
        boolean pt = mHeight > mWidth;
        // Begin and target sit 5 px apart at y = mHeight, so mVfp becomes true and moveCurl sees a
        // delta of +5 or -5 matching curlDir.
        if (curlDir == 1) {
            targetPoint = new Point(5, mHeight);
            mBeginPoint = new Point(0, mHeight);
        } else {
            targetPoint = new Point(0, mHeight);
            mBeginPoint = new Point(5, mHeight);
        }
        beginCurl(targetPoint, pt, curlDir, mHoriz);
        moveCurl(targetPoint);
        endCurl(true);
        
        return true;
    }

    /**
     * Draws the current geometry, then schedules the next animation step 20 ms later;
     * runAnimationStep ignores that step if the curl is no longer active.
     */
    private void invalidateCurlAnimation(Canvas canvas) {
        draw(canvas, mCurlpath, mBasepath, mCurlpath, mDrawPoint, mArcTan, mLightR, mLightOpacity, mLightX, mLightY);
        mAnimationRunner.drawAnimationStep();
    }
    
    /**
     * Full reset: stopAnimation reports onCurlEnd(null) if running, the back image is returned and
     * all gesture state is cleared.
     */
    public void reset() {
        stopAnimation();
        inactivate();
        resetTouch();
    }
    
    private void inactivate() {
        mIsActive = false;
        releaseReverseBitmap();
    }
    
    private void resetTouch() {
        mTouched = false;
        mBeginPoint = null;
        mPrevPoint = null;
        mBeganCurl = false;
    }

    /**
     * Does nothing when no bitmap is held; otherwise returns it to the host and forgets it.
     */
    private void releaseReverseBitmap() {
        if (mReverseBitmap == null)
            return;
        mCallback.releaseBitmap(mReverseBitmap);
        mReverseBitmap = null;
    }
    
    /**
     * Fixes the orientation for this curl: page width mCw, the mirroring flags, the base offset
     * and the back image.
     */
    private void beginCurl(Point curlPoint, boolean portlait, int dir, boolean hfp) {
        mIsActive = true;
        mPortlait = portlait;
        // && binds before ||, so e.g. portrait with dir -1 and hfp false gives mPBack true.
        mPBack = portlait && (dir < 0 && !hfp || dir > 0 && hfp);
        // E.g. a landscape view 1600 wide gives mCw 800.
        mCw = mPortlait ? mWidth : mWidth / 2;
        mHfp = dir < 0;
        mFdir = dir;
        // E.g. dir -1 sets mHfp true, and if mPBack is also true the XOR clears it again.
        mHfp ^= mPBack;
        mVfp = mBeginPoint.y > mHeight / 2;
        mCbPoint = new Point(mBeginPoint);
        // Mirroring y for a start in the lower half lets the offset below be measured the same way
        // from either edge.
        if (mVfp) mCbPoint.y = mHeight - mCbPoint.y;
        mCbPoint.x = (int) ((double) mWidth * 0.1);
        // E.g. height 1000 and begin y 900 mirror to 100, giving y = (500 - 100) * 0.3 = 120; with
        // width 800, x = 80.
        mCbPoint.y = (int) ((double) (mHeight / 2 - mCbPoint.y) * 0.3);
        // Both callers pass mHoriz as hfp, matching redraw's later calls with mHoriz.
        createReversedPage(hfp);
    }
    
    /**
     * Renders the sheet shown on the lifted flap into mReverseBitmap, scaled down to fit the
     * bitmap.
     */
    private void createReversedPage(boolean horz) {
        mReverseBitmap = mCallback.obtainBitmap();
        if (mReverseBitmap == null)
            return;

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        RenderedSheet renderedSheet;
        
        // == binds looser than >, so this compares horz with (mFdir > 0): the previous sheet when
        // they match, else the current sheet in portrait or the next sheet in a spread.
        if (horz == mFdir > 0) {
            renderedSheet = mCallback.getPreviousSheet();
        } else if (mPortlait) {
            renderedSheet = mCallback.getCurrentSheet();
        } else {
            renderedSheet = mCallback.getNextSheet();
        }
        // Returns with the bitmap still held; redraw only retries while mReverseBitmap is null.
        if (renderedSheet == null) {
            return;
        }
        SheetImage sheetImage = renderedSheet.sheetImage;
        if (mReverseBitmap.isRecycled() || sheetImage.isRecycled()) {
            // recycle済みのbitmapには描画しない
            return;
        }
        
        Canvas c = new Canvas(mReverseBitmap);
        // All later drawing uses view coordinates; this scale shrinks it into the bitmap.
        mReverseBitmapScale = computeBitmapScale(mReverseBitmap);
        c.scale(mReverseBitmapScale, mReverseBitmapScale);
        // In portrait the image is a faint mirror: the background is filled, the page drawn at
        // alpha 25 of 255 and flipped within the page width.
        if (mPortlait) {
            c.drawColor(sheetImage.getBackgroundColor(mFdir <= 0));
            paint.setAlpha(25);
            paint.setAntiAlias(true);
            // scale(-1, 1) followed by translate(-mCw, 0) maps x to mCw - x, so the page shows
            // reversed within 0..mCw.
            c.scale(-1, 1);
            c.translate(-mCw, 0);
        } else {
            // In a forward spread, a sheet wider than the view is shifted left so its right edge
            // meets the view's right edge.
            if (mFdir > 0) {
                c.translate(mWidth - sheetImage.getSize().getWidth(), 0);
            }
        }
        AdvertisementManager am = mAdvertisementManager;
        // Sheets with an advertisement get only their background filled, not the page image.
        if (am != null && am.getAdvertisement(renderedSheet.minPageNo) != null) {
            sheetImage.fillBackground(c, 0, 0);
        } else {
            sheetImage.draw(c, 0, 0, paint);
        }
    }

    /**
     * E.g. a 400 x 600 bitmap for an 800 x 1000 view gives min(0.5, 0.6) = 0.5; a bitmap larger
     * than the view stays at 1.
     */
    private float computeBitmapScale(Bitmap bitmap) {
        float scale = (float)bitmap.getWidth() / mWidth;
        scale = Math.min((float)bitmap.getHeight() / mHeight, scale);
        // 拡大は行わない
        scale = Math.min(1, scale);
        return scale;
    }
    
    /**
     * Turns a proposed fold corner into the fold geometry: the fold line is the perpendicular
     * bisector between the origin and drawPoint, meeting y = 0 at cx and x = 0 at cy; the results
     * go into the fields draw reads.
     */
    private void moveToCurl(Point drawPoint) {
        // Clamps x into [5% of mCw, 2 * mCw] and y into [1% of mHeight, mHeight]; the positive
        // lower bounds keep the cos and sin divisors below nonzero.
        if (drawPoint.x <= mCw * 0.05) drawPoint.x = (int) ((double) mCw * 0.05);
        if (drawPoint.x >= mCw * 2) drawPoint.x = mCw * 2;
        if (drawPoint.y <= mHeight * 0.01) {
            drawPoint.y = (int) ((double) mHeight * 0.01);
        }
        if (drawPoint.y > mHeight) drawPoint.y = mHeight;
        // For a back-page curl the x axis is mirrored about 2 * mCw, so the same geometry serves
        // both sides.
        if (mPBack) drawPoint.x = mCw * 2 - drawPoint.x;
        double myArcTan = Math.atan2(drawPoint.y, drawPoint.x);
        double myAngle;
        double cx;
        double cy = Math.sqrt(Math.pow(drawPoint.x, 2) + Math.pow(drawPoint.y, 2));
        if (myArcTan > Math.PI / 2) myArcTan = Math.PI / 2;
        // With d = |drawPoint| and theta its angle, (d / 2) / cos(theta) is where the bisector
        // meets y = 0; e.g. drawPoint (300, 400) gives d 500, cx = 250 / 0.6 ≈ 416.7 and cy = 250
        // / 0.8 = 312.5.
        cx = (cy / 2) / Math.cos(myArcTan);
        cy = (cy / 2) / Math.sin(myArcTan);
        // -cy / cx is the fold line's slope; adding slope * mCw to cy gives its y at x = mCw.
        myAngle = -cy / cx;
        myAngle = cy + (myAngle * mCw);
        // If the fold would meet y = 0 beyond mCw, the corner is pulled in: y drops by that amount
        // and the corner is then placed on the circle of radius mCw around (mCw, 0), fixing cx at
        // mCw.
        if (cx > mCw) {
            drawPoint.y = (int) (drawPoint.y - myAngle);
            myArcTan = Math.atan2(drawPoint.y, drawPoint.x);
            if (myArcTan > Math.PI / 2) myArcTan = Math.PI / 2;
            cy = (Math.sqrt(Math.pow(drawPoint.x, 2) + Math.pow(drawPoint.y, 2)) / 2);
            cy = (cy / Math.sin(myArcTan));
            cx = mCw;
            // The angle is measured from (mCw, 0); e.g. mCw 400 at 90 degrees puts the corner at
            // (400, 400).
            myArcTan = Math.atan2(drawPoint.y, mCw - drawPoint.x);
            drawPoint.x = (int) (mCw * (1 - Math.cos(myArcTan)));
            drawPoint.y = (int) (mCw * Math.sin(myArcTan));
        }
        if (cx < 0) cx = 0;
        if (cx > mCw) cx = mCw;
        // endCurl compares mNpx with mCw to decide whether the turn completes.
        mNpx = drawPoint.x;
        mCurlPnt = new Point(drawPoint);
        // Undoes the mirroring so mCurlPnt can be fed back into this method.
        if (mPBack) mCurlPnt.x = mCw * 2 - mCurlPnt.x;

        IBPath top = new IBPath(mHfp, mVfp, mWidth, mHeight);
        IBPath bottom = new IBPath(mHfp, mVfp, mWidth, mHeight);
        IBPath shadow = new IBPath(mHfp, mVfp, mWidth, mHeight);

        // top traces the flap: corner, top-edge intercept, then the left-edge intercept or two
        // bottom-edge crossings.
        top.moveTo(drawPoint.x, drawPoint.y);
        top.lineTo((float) cx, (float) 0);
        // bottom is the exposed region, starting at the left corner or, for a back-page curl, at x
        // = mCw.
        if (mPBack) {
            bottom.moveTo(mCw, 0);
            bottom.lineTo((float) cx, (float) 0);
        } else {
            bottom.moveTo(0, 0);
            bottom.lineTo((float) cx, (float) 0);
        }
        shadow.moveTo(drawPoint.x + 10, drawPoint.y);
        shadow.lineTo((float) cx + 10, (float) -10);
        shadow.lineTo((float) cx - 10, (float) -10);
        
        // When cy < mHeight the fold meets the left edge inside the view; otherwise it crosses the
        // bottom edge.
        if (cy < mHeight) {
            top.lineTo(0, (float) cy);
            bottom.lineTo(0, (float) cy);
            if (mPBack) {
                bottom.lineTo(0, mHeight);
                bottom.lineTo(mCw, mHeight);
            }
            shadow.lineTo(-10, (float) (cy + 10));
            shadow.lineTo(10, (float) (cy + 10));
        } else {
            // Bottom crossing of the fold line, x = cx * (cy - mHeight) / cy; e.g. cx 400, cy 2000
            // and mHeight 1000 give 200.
            top.lineTo((float) ((-cx * (mHeight - cy)) / cy), mHeight);
            // Where the line from drawPoint through (0, cy) meets y = mHeight, closing the flap
            // along the bottom edge.
            top.lineTo((float) ((-drawPoint.x * (mHeight - cy)) / (cy - drawPoint.y)), mHeight);
            bottom.lineTo((float) ((-cx * (mHeight - cy)) / cy), mHeight);
            if (mPBack)
                bottom.lineTo(mCw, mHeight);
            else
                bottom.lineTo(0, mHeight);

            shadow.lineTo((float) ((-cx * (mHeight - cy)) / cy - 10), mHeight + 10);
            shadow.lineTo((float) ((-drawPoint.x * (mHeight - cy)) / (cy - drawPoint.y) + 10), mHeight + 10);
        }

        // Angle of the flap's top edge from (cx, 0) to the corner, sign-flipped when exactly one
        // fold flag is set; draw rotates the back image by it.
        myAngle = Math.atan2((double) drawPoint.y, (double) (drawPoint.x - cx));
        if (mHfp ^ mVfp)
            myAngle = -myAngle;
        float intensityR = 1;
        // Over the last 2% of 2 * mCw the intensity fades from 1 to 0; e.g. with mCw 400 it starts
        // at x 784, and x 792 gives 1 - 8 / 16 = 0.5.
        if (drawPoint.x > mCw * 2 * 0.98) {
            float maxr = (float) (mCw * 2 * 0.02);
            intensityR = 1 - (float) (drawPoint.x - (mCw * 2 * 0.98)) / maxr;
        }

        // atan2(cx, cy) is the fold line's tilt from vertical, e.g. 45 degrees when cx equals cy;
        // draw rotates the crease shadow by it.
        myArcTan = Math.atan2(cx, cy);
        if (mHfp ^ mVfp)
            myArcTan = -myArcTan;
        mCurlpath = top;
        mBasepath = bottom;
        mDrawPoint = drawPoint;
        mArcTan = myAngle;
        mLightR = myArcTan;
        mLightOpacity = intensityR;
        mLightX = cx;
        mLightY = 0;
    }

    /**
     * Strokes a closed polygon: the first edge runs from the last point to the first, then each
     * point to the next; fewer than two points draw nothing.
     */
    private void drawRadialGradientLine(Canvas canvas, ArrayList<Point> ap, float m, int c) {
        Point p1, p2;
        if (ap.size() <= 1) return;
        p1 = null;
        for (Point p : ap) {
            if (p1 == null) p1 = ap.get(ap.size() - 1);
            p2 = p;
            drawRadialGradientLine(canvas, p1.x, p1.y, p2.x, p2.y, m, c);
            p1 = p2;
        }
    }
    
    /**
     * A full circle of the fading gradient, c pixels in radius.
     */
    private void drawRadialGradient(Canvas canvas, int x, int y, float m, int c) {
        drawArcGradient(canvas, x, y, 0, 360, m, c);
    }
    
    /**
     * Radial gradient from black at alpha 255 * m at the center to transparent at radius c,
     * painted as a pie wedge from fromAngle over sweepAngle degrees; e.g. m 0.25 gives alpha 63.
     */
    private void drawArcGradient(Canvas canvas, int x, int y, float fromAngle, float sweepAngle, float m, int c) {
        int cc;
        int cca;
        cca = Color.argb((int) (255 * m), 0, 0, 0);
        cc = Color.argb(0, 0, 0, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(
            (new RadialGradient(
                    x, y,
                    c, cca, cc,
                   Shader.TileMode.CLAMP)));

        canvas.drawArc(new RectF(x-c, y-c, x+c, y+c), fromAngle, sweepAngle, true, paint);
    }

    /**
     * Stamps gradient discs along a Bresenham line; the error term si steps the minor axis, and
     * the start point is stamped both before the loop and at its first step.
     */
    private void drawRadialGradientLine(Canvas canvas, int x0, int y0, int x1, int y1, float m, int c) {
        int dx, dy, fx, fy, d, si, ai, i;
        drawRadialGradient(canvas, x0, y0, m, c);
        dx = x1 - x0; dy = y1 - y0;
        if (dx < 0) { dx = -dx; fx = -1; } else { fx = 1; }
        if (dy < 0) { dy = -dy; fy = -1; } else { fy = 1; }
        si = 0;
        i = 0;
        // dy <= dx makes x the major axis; d = 2 * minor and ai = 2 * major keep the error
        // arithmetic in integers.
        if (dy <= dx) {
            ai = (dx << 1); d = (dy << 1);
            while (true) {
                // E.g. c 30 stamps the 1st, 31st, 61st pixel and so on; the loop ends after the
                // stamp check at the end point.
                if (i % c == 0) drawRadialGradient(canvas, x0, y0, m, c);
                i++;
                if (x0 == x1) break;
                x0 += fx;
                si += d;
                if (si > dx) { y0 += fy; si -= ai;}
            }
        } else {
            ai = (dy << 1); d = (dx << 1);
            while (true) {
                if (i % c == 0) drawRadialGradient(canvas, x0, y0, m, c);
                i++;
                if (y0 == y1) break;
                y0 += fy;
                si += d;
                if (si > dy) { x0 += fx; si -= ai;}
            }
        }
    }

    /**
     * Strokes each edge of the closed polygon with a straight gradient band of width c, on the
     * side set by the fold flags (negative width when both or neither are set).
     */
    private void drawGradientLine(Canvas canvas, ArrayList<Point> ap, float m, int c) {
        Point p0, p1;
        if (ap.size() <= 1) return;
        p0 = ap.get(ap.size() - 1);
        for (Point p : ap) {
            p1 = p;
            final int x0 = p0.x, y0 = p0.y, x1 = p1.x, y1 = p1.y;
            float angle0 = drawGradientLine(canvas, x0, y0, x1, y1, m,
                    !mVfp && !mHfp || mVfp && mHfp?-c:c);
            // indexOf finds the edge's end point; at the first point a 90-degree wedge rounds the
            // corner, starting from the edge angle shifted by 0, +90, -90 or -180 degrees per the
            // flags.
            int i = ap.indexOf(p1);
            if (i == 0) {
                if (mHfp) {
                    angle0 -= (mVfp?90:180);
                } else {
                    angle0 += (mVfp?0:90);
                }
                drawArcGradient(canvas, x1, y1, angle0, 90, m, c);
            }
            p0 = p1;
        }
    }
    
    /**
     * After any extension, a rectangle gradientWidth wide and as long as the edge is rotated onto
     * it; returns that rotation in degrees.
     */
    private float drawGradientLine(Canvas canvas, int x0, int y0, int x1, int y1, float m, int c) {
        // 画面の端に接する線は、端から30px外側まで延長して描画する
        if (x0 == 0) {
            // Moves the start to x = -30 along the line through both points, keeping its slope.
            y0 = (int) ((-30 - x1) * ((float) (y1 - y0) / (x1 - x0))) + y1;
            x0 = -30;
        } else if (x0 == mWidth) {
            y0 = (int) ((mWidth + 30 - x1) * ((float) (y1 - y0) / (x1 - x0))) + y1;
            x0 = mWidth + 30;
        } else if (y1 == 0) {
            x1 = (int) ((-30 - y0) * ((float) (x1 - x0) / (y1 - y0))) + x0;
            y1 = -30;
        } else if ((y1 == mHeight) && (y0 != mHeight)) {
            x1 = (int) ((mHeight + 30 - y0) * ((float) (x1 - x0) / (y1 - y0))) + x0;
            y1 = mHeight + 30;
        }

        // Dark at local x 0 fading to transparent at gradientWidth, so the band darkens along the
        // edge and fades to one side.
        int cc = Color.argb((int) (255 * m), 0, 0, 0);
        int cca = Color.argb(0, 0, 0, 0);
        
        int gradientWidth = x1 <= x0 ? -c : c;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(
            (new LinearGradient(
                     0, 0, gradientWidth, 0,
                     cc,
                     cca,
                   Shader.TileMode.CLAMP)));

        int w = Math.abs(x1 - x0);
        int h = Math.abs(y1 - y0);
        float length = (float) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
        // seta is the edge's angle against the x axis, 0 to 90 degrees, from the absolute extents.
        float seta = (float) (Math.atan2(h, w) * 180 / Math.PI);
        int flip;
        // Leftward edges are drawn from their end point so the rectangle always grows along local
        // +y; flip restores the sign the absolute values lost.
        if (x1 > x0) {
            flip = y1 >= y0 ? 1 : -1;
        } else {
            flip = y1 <= y0 ? 1 : -1;
            x0 = x1;
            y0 = y1;
        }
        // E.g. (100,100) to (300,100) gives flip 1 and rotation -90, turning local +y onto screen
        // +x so the band spans x 100..300; (100,100) to (100,300) gives -180 from (100,300),
        // spanning back up to y 100.
        seta = -90 + flip * seta;

        canvas.save();
        canvas.rotate(seta, x0, y0);
        canvas.translate(x0, y0);
        canvas.drawRect(new RectF(0, 0, gradientWidth, length), paint);
        canvas.restore();
        return seta;
    }
    
    /**
     * Index -1 means the last point; an index out of range yields (0, 0) instead of throwing.
     */
    private Point getPoint(ArrayList<Point> ap, int pno) {
        Point p;
        if (pno < 0) pno = ap.size() - 1;
        try {
            p = ap.get(pno);
        } catch (IndexOutOfBoundsException ie) {
            p = new Point(0, 0);
        }
        return p;
    }

    public boolean isAnimating() {
        return mAnimationRunner.isRunning();
    }

    public boolean isActive() {
        return mIsActive;
    }
    
    private void setCurlTimer() {
        mAnimationRunner.startAnimation();
    }
    
    private void stopAnimation() {
        mAnimationRunner.stopAnimation();
    }

    /**
     * Handler driving the release animation; it uses the Looper of the thread that constructs
     * CurlView, which is also where handleMessage runs.
     */
    private final class AnimationRunner extends Handler
    {
        private static final int ANIMATION_STEP_INTERVAL = 20; // msec.
        private static final int MSG_RUN_ANIMATION_STEP = 0;
        
        private boolean mIsRunning = false;
        
        public boolean isRunning() {
            return mIsRunning;
        }
        
        /**
         * Only marks the runner running and requests a redraw; the first step is scheduled when
         * that redraw reaches invalidateCurlAnimation.
         */
        public void startAnimation() {
            if (isRunning())
                return;
            
            mIsRunning = true;
            mCallback.curlViewNeedsInvalidate();
        }
        
        /**
         * Stopping reports onCurlEnd(null), the same as a turn that did not complete.
         */
        public void stopAnimation() {
            endAnimation(null);
        }
        
        /**
         * アニメーションを終了し、mCallback.onCurlEndに方向を通知する
         */
        public void endAnimation(PhysicalDirection dir) {
            if (!isRunning())
                return;
            
            mIsRunning = false;
            // Drops any pending step so no frame runs after the end is reported.
            removeMessages(MSG_RUN_ANIMATION_STEP);
            mCallback.onCurlEnd(dir);
        }
        
        public void drawAnimationStep() {
            sendEmptyMessageDelayed(MSG_RUN_ANIMATION_STEP, ANIMATION_STEP_INTERVAL);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_RUN_ANIMATION_STEP)
                return;
            
            Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RUN_ANIMATION_STEP)");
            runAnimationStep();
        }
        
        /**
         * endingCurl moves the curl point and, on arrival, calls inactivate, which ends the loop.
         */
        private void runAnimationStep() {
            if (!isActive())
                return;
            
            final PhysicalDirection dir = endingCurl();
            
            // The second isActive check sees the deactivation endingCurl just made and reports the
            // direction it returned.
            if (!isActive()) {
                endAnimation(dir);
            } else {
                // 次回アニメーションフレームの描画も必要
                mCallback.curlViewNeedsInvalidate();
            }
        }
    }
 
    public void redraw(Canvas canvas) {
        // Retries the back image whenever none is held, e.g. after viewChanged or inactivate
        // released it or obtainBitmap returned null.
        if (mReverseBitmap == null) {
            createReversedPage(mHoriz);
        }
        // Animation frames and the idle state go through invalidateCurlAnimation, which also
        // schedules a step; during a drag only the current geometry is painted.
        if (!mBeganCurl || isAnimating()) {
            invalidateCurlAnimation(canvas);
        } else {
            if (mPrevPoint == null)
                return;
            draw(canvas, mCurlpath, mBasepath, mCurlpath, mDrawPoint, mArcTan, mLightR, mLightOpacity, mLightX, mLightY);
        }
    }
    
    /**
     * 現ページを描画し、（現ページ上で）めくっている様子と影を描く。
     **/
    private void draw(final Canvas canvas, IBPath curlp, IBPath basep, final IBPath shadow, Point dp, double abc, double lgr, float lo, double lgx, final double lgy) {
        if (canvas == null)
            return;
        
        // Paints in layers: the whole current sheet, the neighbor sheet clipped to basep, the edge
        // shadow, then the back image and the crease shadow clipped to curlp; each layer covers
        // the earlier ones.
        RenderedSheet renderedSheet = mCallback.getCurrentSheet();
        if (renderedSheet == null) {
            return;
        }
        
        // 現ページを画面いっぱいに表示
        AdvertisementManager am = mAdvertisementManager;
        if (am != null && am.getAdvertisement(renderedSheet.minPageNo) != null) {
            renderedSheet.sheetImage.fillBackground(canvas, 0, 0);
        } else {
            renderedSheet.sheetImage.draw(canvas, 0, 0, null);
        }

        RenderedSheet neighborSheet;
        // The previous sheet when mHoriz matches mFdir > 0, else the next, as in
        // createReversedPage except that portrait also uses the next sheet here.
        if (mHoriz && mFdir > 0 || !mHoriz && mFdir <= 0) {
            neighborSheet = mCallback.getPreviousSheet();
        } else {
            neighborSheet = mCallback.getNextSheet();
        }
        
        // めくられた部分から見える遷移先ページを描画
        int offsetD = computeNeighborSheetDrawOffsetX(neighborSheet, mFdir > 0); 
        // save/restore confines the clip to the neighbor sheet alone.
        canvas.save();
        canvas.clipPath(basep);
        drawBitmapToCanvasWithScroll(neighborSheet, canvas, offsetD);
        canvas.restore();

        // 現在捲っているページの影を描画
        drawGradientLine(canvas, shadow.getPoints(), 0.25f, 30);

        // めくられたページの裏面を描画する
        canvas.save();
        // x: 横方向に折り返さない場合1、y: 縦方向に折り返す場合1
        Point yPoint3 = new Point(mHfp ? 0 : 1, mVfp ? 1 : 0);
        // abc is the flap edge angle in radians from moveToCurl, converted to degrees for
        // Canvas.rotate.
        float rotAngle = (float) (abc / Math.PI * 180);
        int midX = mWidth;
        int midY = mHeight;
        // Neither fold flag set: the anchor is dp stepped back mWidth along abc, so the rotated
        // image's top edge ends exactly at the corner.
        if (yPoint3.x == 1 && yPoint3.y == 0) {
            int newx = (int) (dp.x - Math.cos(abc) * midX);
            int newy = (int) (dp.y - Math.sin(abc) * midX);
            yPoint3 = new Point(newx, newy);
        } else if (yPoint3.x == 1 && yPoint3.y == 1) {
            // Both flags set: the vector between the flap path's first and last points is
            // stretched to length mHeight (a 500-long vector with mHeight 1000 doubles), used to
            // find the far end, then stepped back mWidth along abc.
            ArrayList<Point> orgPoints = curlp.getPoints();
            Point dbPnt = getPoint(orgPoints, 0);
            Point daPnt = getPoint(orgPoints, -1);
            int w = Math.abs(daPnt.x-dbPnt.x);
            int h = Math.abs(daPnt.y-dbPnt.y);
            int flip = daPnt.y - dbPnt.y >= 0?1:-1;
            double loc = Math.sqrt(w*w+h*h);
            double scale = (double) midY/loc;
            w *= scale; h *= scale;
            Point basePnt = new Point(dbPnt.x - w, dbPnt.y + (h * flip));
            int newx = (int) (basePnt.x - Math.cos(abc) * midX);
            int newy = (int) (basePnt.y - Math.sin(abc) * midX);
            yPoint3 = new Point(newx, newy);
        } else if (yPoint3.x == 0 && yPoint3.y == 0) {
            // Only mHfp set: the image is anchored at the flap path's first point.
            Point dbPnt = getPoint(curlp.getPoints(), 0);
            yPoint3 = new Point(dbPnt.x, dbPnt.y);
        } else if (yPoint3.x == 0 && yPoint3.y == 1) {
            // Only mVfp set: the anchor is the first point plus the stretched vector.
            ArrayList<Point> orgPoints = curlp.getPoints();
            Point dbPnt = getPoint(orgPoints, 0);
            Point daPnt = getPoint(orgPoints, -1);
            int w = Math.abs(daPnt.x-dbPnt.x);
            int h = Math.abs(daPnt.y-dbPnt.y);
            int flip = daPnt.y - dbPnt.y >= 0?1:-1;
            double loc = Math.sqrt(w*w+h*h);
            double scale = (double) midY/loc;
            w *= scale; h *= scale;
            int newx =  dbPnt.x +w;
            int newy =  dbPnt.y+(h * flip);
            yPoint3 = new Point(newx, newy);
        } else {
            yPoint3 = new Point(0, 0);
        }
        // Clipping first means the rotated full-view image only shows inside the flap.
        canvas.clipPath(curlp);
        canvas.rotate(rotAngle, yPoint3.x, yPoint3.y);
        canvas.translate(yPoint3.x, yPoint3.y);
        drawReverseBitmap(canvas);
        canvas.restore();

        // めくられている部分の折り目に影を付ける
        if (mHfp) lgx = mWidth - lgx; // mirror coordinate
        // lgr is the fold tilt from moveToCurl; with mHfp, lgx has just been mirrored to mWidth -
        // lgx.
        float subAngle = (float) (lgr / Math.PI * 180);
        int translucent = Color.argb((int) (255 * 0.3f), 0, 0, 0);
        int opaque = Color.argb(0, 0, 0, 0);
        // 回転しても画面を覆えるよう、矩形を縦に延ばす量
        int overHeight = (int) (mHeight * 1.4) - mHeight;
        Paint paint2f = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2f.setStyle(Paint.Style.FILL);
        Paint paint2b = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2b.setStyle(Paint.Style.FILL);
        // Both bands peak at alpha 76 (0.3 * 255) 20 px from the crease, on the negative side with
        // mHfp and the positive side otherwise, fading across 20 px toward the crease and 80 px
        // away from it.
        if (mHfp) {
            paint2f.setShader(
                    (new LinearGradient(
                            -20, 0,
                            10, 0,
                            translucent,
                            opaque,
                            Shader.TileMode.CLAMP)));
            paint2b.setShader(
                    (new LinearGradient(
                            -100, 0,
                            -20, 0,
                            opaque,
                            translucent,
                            Shader.TileMode.CLAMP)));
        } else {
            paint2f.setShader(
                    (new LinearGradient(
                            -10, 0,
                            20, 0,
                            opaque,
                            translucent,
                            Shader.TileMode.CLAMP)));
            paint2b.setShader(
                    (new LinearGradient(
                            20, 0,
                            100, 0,
                            translucent,
                            opaque,
                            Shader.TileMode.CLAMP)));
        }
        canvas.save();
        canvas.clipPath(curlp);
        // Pivot on the top or bottom edge at the crease intercept, matching the edge the mVfp flag
        // folds from.
        if (mVfp) {
            canvas.rotate(subAngle, (float) lgx, mHeight);
        } else {
            canvas.rotate(subAngle, (float) lgx, 0);
        }
        canvas.translate((float) lgx, (float) lgy);
        // With mHeight 1000, overHeight is 400, added above the top when mVfp and below the bottom
        // otherwise.
        if (mHfp && mVfp) {
            canvas.drawRect(new RectF(
                    -20,
                    -overHeight,
                    0,
                    mHeight),
                    paint2f);
            canvas.drawRect(new RectF(
                    -100,
                    -overHeight,
                    -20,
                    mHeight),
                    paint2b);
        } else if (mHfp && !mVfp) {
            canvas.drawRect(new RectF(
                    -20,
                    0,
                    0,
                    mHeight + overHeight),
                    paint2f);
            canvas.drawRect(new RectF(
                    -100,
                    0,
                    -20,
                    mHeight + overHeight),
                    paint2b);
        } else if (!mHfp && mVfp) {
            canvas.drawRect(new RectF(
                    0,
                    -overHeight,
                    20,
                    mHeight),
                    paint2f);
            canvas.drawRect(new RectF(
                    20,
                    -overHeight,
                    100,
                    mHeight),
                    paint2b);
        } else if (!mHfp && !mVfp) {
            canvas.drawRect(new RectF(
                    0,
                    0,
                    20,
                    mHeight + overHeight),
                    paint2f);
            canvas.drawRect(new RectF(
                    20,
                    0,
                    100,
                    mHeight + overHeight),
                    paint2b);
        }
        canvas.restore();
    }
    
    private void drawReverseBitmap(Canvas canvas) {
        if (mReverseBitmap == null)
            return;
        
        // srcはmReverseBitmapの縮小率に合わせてスケーリングする
        Rect dest = new Rect(0, 0, mWidth, mHeight);
        Rect src = new Rect(dest);
        GraphicsUtils.scale(src, mReverseBitmapScale);
        // dest is the whole view; src is derived from it by mReverseBitmapScale, the factor
        // createReversedPage drew with, so the region holding the page is stretched back to view
        // size.
        canvas.drawBitmap(mReverseBitmap, src, dest, null);
    }
 
    /**
     * Maps finger movement since mBeginPoint to a fold corner: horizontal travel is amplified and
     * its sign normalized by the flags, vertical travel is taken 1:1.
     */
    private void moveCurl(Point point) {
        // A point at exactly (0, 0) is ignored.
        if (point.x == 0 && point.y == 0)
            return;
        
        float s = 5;
        if (mPortlait)
            s = (float) (s * 0.6);
        float x = 1;
        if (mHfp)
            x = -x;
        if (mPBack)
            x = -x;
        Point m = new Point();
        // E.g. landscape with no flags, begin x 500, finger x 520 and mCbPoint.x 80 give 20 * 5 +
        // 80 = 180; portrait uses a factor of 3.
        m.x = (int) ((point.x - mBeginPoint.x) * s * x + mCbPoint.x);
        s = 1;
        if (mVfp)
            s = -s;
        // With mVfp the y delta is negated, so dragging up from the bottom raises y in the fold
        // frame just as dragging down from the top does.
        m.y = (int) ((point.y - mBeginPoint.y) * s + mCbPoint.y);
        moveToCurl(m);
    }
    
    /**
     * One animation step: moves mCurlPnt toward the target by the stride along a straight line;
     * when close enough it deactivates and returns the turn's physical direction, otherwise null.
     */
    public PhysicalDirection endingCurl() {
        if (mCurlPnt == null)
            return null;
        
        // Vector to the target, (2 * mCw, 0) when completing and (0, 0) when falling back.
        final float x = (mCurlgo?mCw * 2:0) - mCurlPnt.x;
        final float y = 0 - mCurlPnt.y;
        final float h = (float) Math.sqrt(Math.pow(x, 2)
                + Math.pow(y, 2));
        final float angle = (float) Math.atan2(y, x);
        float s = mCurlgo?mChangingPageStride:mStayingPageStride;
        if (mPortlait)
            s *= 1.3;
        // The arrival threshold is 1.2 times the distance of moveToCurl's smallest clamped corner;
        // e.g. mCw 400 and mHeight 1000 give sqrt(20^2 + 10^2) ≈ 22.4, times 1.2 ≈ 26.8.
        if (h > 1.2 * Math.sqrt(
                Math.pow(mCw * 0.05, 2) + Math.pow(mHeight * 0.01, 2))) {
            mCurlPnt.x += s * Math.cos(angle);
            mCurlPnt.y += s * Math.sin(angle);
            moveToCurl(mCurlPnt);
        } else {
            // On arrival inactivate releases the back image and the point snaps onto the target.
            inactivate();
            
            mCurlPnt.x += x;
            mCurlPnt.y += y;
            // Only a completed turn reports a direction: mFdir > 0 is LEFT and mFdir < 0 is RIGHT.
            int dir = mCurlgo?mFdir:0;
            if (dir > 0)
                return PhysicalDirection.LEFT;
            if (dir < 0)
                return PhysicalDirection.RIGHT;
            return null;
        }
        return null;
    }
   
    /**
     * 遷移先ページのdrawBitmap呼び出し時のoffsetDを取得するためのメソッド
     **/
    private int computeNeighborSheetDrawOffsetX(RenderedSheet neighborSheet, boolean dirNext) {
        if (neighborSheet == null)
            return 0;

        // Only forward curls need an offset; all others draw at x 0.
        if (!dirNext)
            return 0;
        
        // E.g. a 1600 px sheet in an 800 px view gives 800, drawn at x -800 so its right half
        // shows.
        return neighborSheet.sheetImage.getSize().getWidth() - mWidth;
    }

    /**
     * Decides the outcome and starts the release animation; returns mFdir when the turn will
     * complete, else 0.
     */
    public int endCurl(boolean forward) {
        // The turn completes when the last fold x passed the page width, e.g. mCw 400 and mNpx
        // 450; a back-page curl inverts this, and doCurl forces it.
        mCurlgo = mNpx > mCw;
        if (mPBack)
            mCurlgo = !mCurlgo;
        if (forward)
            mCurlgo = true;
        
        setCurlTimer();
        return mCurlgo?mFdir:0;
    }

    /**
     * scrollXだけ左にずらしてSheetImageの描画を行う
     **/
    public void drawBitmapToCanvasWithScroll(RenderedSheet renderedSheet, Canvas canvas, int scrollX) {
        if (renderedSheet == null) {
            return;
        }
        SheetImage sheetImage = renderedSheet.sheetImage;
        AdvertisementManager am = mAdvertisementManager;
        // Advertised sheets get only their background, as in the other drawing paths.
        if (am != null && am.getAdvertisement(renderedSheet.minPageNo) != null) {
            sheetImage.fillBackground(canvas, -scrollX, 0);
        } else {
            sheetImage.draw(canvas, -scrollX, 0, null);
        }
    }
}
