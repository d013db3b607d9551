/*
 * Runs a page-curl effect. It turns touch drags, flings and programmatic requests into a curl
 * position that CurlMesh deforms and draws, and it reports each stage to a CurlEventListener.
 * Touches go through onTouchEvent to the inner gesture detector: a scroll moves the curl directly,
 * while a fling or a release starts a timed linear animation that computeCurl advances each time
 * it is called. The drag and the animation share the last curl center and vector and the animation
 * fields, and reset clears all of them. Positions are in normalized device coordinates, where x
 * and y run from -1 to 1.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class CurlController {

    /**
     * Duration in milliseconds for a travel across the full range; computeAnimationDuration scales
     * it down for shorter distances.
     */
    private static final int DEFAULT_DURATION = 250;

    /**
     * Smallest magnitude forced onto the y of the curl vector, so that y is never zero and keeps
     * the sign chosen when the drag began.
     */
    private static final float EPSILON = 1e-6F;

    /**
     * Split count given to the curling mesh; the three base meshes are built with 1.
     */
    private static final int MAX_CURL_SPLITS = 12;

    /**
     * Back-face blend color in EDGE mode: white with alpha 230 of 255, assigned in the static
     * block below.
     */
    private static final int CURL_BACK_BLEND_COLOR_EDGE_MODE;

    /**
     * Back-face blend color in CENTER mode: alpha 0, so fully transparent.
     */
    private static final int CURL_BACK_BLEND_COLOR_CENTER_MODE = 0x00000000;

    /**
     * Page width in normalized coordinates, from -1 to 1.
     */
    private static final double PAGE_WIDTH = 2.0;

    /**
     * Curl radius cap handed to the mesh: 2.0 / 15 ≈ 0.133 normalized units.
     */
    private static final double MAX_RADIUS = PAGE_WIDTH / 15.0;
    static {
        final int alpha = 230;
        CURL_BACK_BLEND_COLOR_EDGE_MODE = Color.argb(alpha, 255, 255, 255);
    }

    private final ViewerCore mCore;

    private final CurlEventListener mCurlEventListener;

    private final CurlGestureDetector mCurlGestureDetector;

    /**
     * Full-page base mesh, drawn first under everything else.
     */
    private final CurlMesh mBaseMesh = new CurlMesh(1);

    /**
     * Half-page meshes; draw uses one of them as the static half under the curl in CENTER mode,
     * depending on RTL.
     */
    private final CurlMesh mBaseLeftMesh = new CurlMesh(1);

    private final CurlMesh mBaseRightMesh = new CurlMesh(1);

    /**
     * The only mesh that is deformed; updateCurlMesh recomputes it.
     */
    private final CurlMesh mCurlMesh = new CurlMesh(MAX_CURL_SPLITS);

    /**
     * Last center and vector passed to updateCurlMesh; getCurlAmount reads the center, and an
     * animation that continues a drag starts from both.
     */
    private final PointF mLastCurlCenter = new PointF();

    private final PointF mLastCurlVector = new PointF();

    /**
     * Linear path of the running animation; computeCurl interpolates between these two points into
     * mAnimationCenter.
     */
    private final PointF mAnimationStartCenter = new PointF();

    private final PointF mAnimationEndCenter = new PointF();

    private final PointF mAnimationCenter = new PointF();

    /**
     * Curl vector held constant for the whole animation.
     */
    private final PointF mAnimationVector = new PointF();

    /**
     * Set by startAnimation and cleared only by reset, so it stays non-null after the time has
     * elapsed until something calls reset.
     */
    private PhysicalDirection mAnimationDirection;

    private long mAnimationStartTime;

    private int mAnimationDuration;

    /**
     * Read only in EDGE mode, through getCurlDirection.
     */
    private CurlDirection mEdgeModeCurlDirection = CurlDirection.RIGHT_TO_LEFT;

    /**
     * Starts null so the constructor's setCurlMode(EDGE) call is not skipped by its early return.
     */
    private CurlMode mCurlMode;

    private int mSurfaceWidth;

    private int mSurfaceHeight;

    /**
     * Curl amount a released drag must exceed to finish the turn instead of springing back.
     */
    private float mPageTransitionThreshold;

    CurlController(Context context, ViewerCore core, CurlEventListener listener) {
        mCore = core;
        mCurlEventListener = listener;

        mCurlGestureDetector = new CurlGestureDetector(context.getApplicationContext());

        mBaseLeftMesh.setLayout(CurlMesh.Layout.LEFT);
        mBaseRightMesh.setLayout(CurlMesh.Layout.RIGHT);

        // Because mCurlMode is still null, this applies the EDGE layout and blend color and runs
        // reset.
        setCurlMode(CurlMode.EDGE);
    }

    /**
     * The stored size feeds every NDC conversion; touches are refused until both sides are at
     * least 1.
     */
    void onSurfaceChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        mBaseMesh.onSurfaceChanged(width, height);
        mBaseLeftMesh.onSurfaceChanged(width, height);
        mBaseRightMesh.onSurfaceChanged(width, height);
        mCurlMesh.onSurfaceChanged(width, height);
    }

    void onAttach(GraphicsContext context) {
        mBaseMesh.onAttach(context);
        mBaseLeftMesh.onAttach(context);
        mBaseRightMesh.onAttach(context);
        mCurlMesh.onAttach(context);
    }

    void onDetach() {
        mBaseMesh.onDetach();
        mBaseLeftMesh.onDetach();
        mBaseRightMesh.onDetach();
        mCurlMesh.onDetach();
    }

    /**
     * Returns false, leaving the event unconsumed, while the surface has no size or an animation
     * runs. On release or cancel of an active drag it animates in the spring-back direction,
     * shifting only when that direction equals the drag's progression, which means the turn
     * completes.
     */
    boolean onTouchEvent(MotionEvent event) {
        if (mSurfaceWidth < 1 || mSurfaceHeight < 1) {
            return false;
        }

        if (isAnimating()) {
            return false;
        }

        // A curl whose time ran out before computeCurl ran again is ended here first.
        if (mAnimationDirection != null) {
            reset();
        }

        mCurlGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Null when no drag is in progress, so a tap without scrolling starts nothing.
            PhysicalDirection direction = mCurlGestureDetector.getSpringBackDirection();
            if (direction != null) {
                startAnimation(direction, DEFAULT_DURATION,
                        direction == mCurlGestureDetector.getProgressionDirection(),
                        CurlTriggerType.TOUCH_CANCEL);
            }
            break;

        default:
            break;
        }

        return true;
    }

    /**
     * EDGE pins the curl mesh to the CENTER layout; in CENTER mode the layout is left for
     * onCurlBegin to choose per direction. The closing reset drops any curl in flight.
     */
    void setCurlMode(CurlMode mode) {
        if (mode == mCurlMode) {
            return;
        }

        mCurlMode = mode;

        if (mCurlMode == CurlMode.EDGE) {
            mCurlMesh.setLayout(CurlMesh.Layout.CENTER);
            mCurlMesh.setBackBlendColor(CURL_BACK_BLEND_COLOR_EDGE_MODE);
        } else {
            mCurlMesh.setBackBlendColor(CURL_BACK_BLEND_COLOR_CENTER_MODE);
        }

        reset();
    }

    void setEdgeModeCurlDirection(CurlDirection direction) {
        mEdgeModeCurlDirection = direction;
    }

    public void setPageTransitionThreshold(float value) {
        mPageTransitionThreshold = value;
    }

    /**
     * Drawing goes bottom to top. RTL chooses which texture lies under the curl. In CENTER mode
     * the static half is drawn next, and the curling half then gets front and back textures
     * swapped according to its layout. In EDGE mode the single curl mesh covers the base.
     */
    void draw(TextureContext currentContext, TextureContext backContext) {
        if (mCurlMode == CurlMode.CENTER) {
            if (mCore.isRtl()) {
                mBaseMesh.draw(currentContext);
                drawUpperLayer(mBaseRightMesh, backContext, null);
            } else {
                mBaseMesh.draw(backContext);
                drawUpperLayer(mBaseLeftMesh, currentContext, null);
            }

            switch (mCurlMesh.getLayout()) {
            case LEFT:
                drawUpperLayer(mCurlMesh, backContext, currentContext);
                break;
            case RIGHT:
                drawUpperLayer(mCurlMesh, currentContext, backContext);
                break;
            default:
                break;
            }
        } else {
            if (mCore.isRtl()) {
                mBaseMesh.draw(currentContext);
                drawUpperLayer(mCurlMesh, backContext, null);
            } else {
                mBaseMesh.draw(backContext);
                drawUpperLayer(mCurlMesh, currentContext, null);
            }
        }
    }

    /**
     * Upper layers appear only while an animation or a drag is active, so at rest only the base
     * mesh is visible.
     */
    private void drawUpperLayer(CurlMesh mesh, TextureContext textureA, TextureContext textureB) {
        if (mAnimationDirection != null
                || mCurlGestureDetector.getProgressionDirection() != null) {
            mesh.draw(textureA, textureB);
        }
    }

    void reset() {
        // onCurlEnd fires only when a curl was active, so a second reset in a row does not report
        // the end again.
        if ((mAnimationDirection != null)
                || (mCurlGestureDetector.getProgressionDirection() != null)) {
            mCurlEventListener.onCurlEnd();
        }

        mAnimationDirection = null;
        mAnimationStartTime = 0;
        mAnimationDuration = 0;
        mLastCurlCenter.set(0.0f, 0.0f);
        mLastCurlVector.set(0.0f, 0.0f);
        mCurlMesh.reset();

        // Disables the detector until its next onDown, so later scroll events of the same touch
        // cannot move the curl.
        mCurlGestureDetector.abort();
    }

    // Compute the next frame for the ongoing animation.
    // Returns true if the animation is being continued.
    boolean computeCurl() {
        // On the first call after the time runs out, the state is reset, which fires onCurlEnd,
        // and false is returned.
        if (!isAnimating()) {
            if (mAnimationDirection != null) {
                reset();
            }
            return false;
        }

        // Compute where on the linear animation path we are going to be right now
        // and use that to set the curl center.
        float t =
                (float) (System.currentTimeMillis() - mAnimationStartTime)
                        / mAnimationDuration;
        if (t > 1.0f) {
            t = 1.0f;
        }

        float deltaX = (mAnimationEndCenter.x - mAnimationStartCenter.x) * t;
        float deltaY = (mAnimationEndCenter.y - mAnimationStartCenter.y) * t;
        mAnimationCenter.set(mAnimationStartCenter.x + deltaX,
                mAnimationStartCenter.y + deltaY);

        // Update the mesh.
        updateCurlMesh(mAnimationCenter, mAnimationVector);
        return true;
    }

    // Returns a value in the [0.0f, 1.0f] range that corresponds to how far the curl
    // has progressed.
    float getCurlAmount() {
        // A drag's direction takes precedence over an animation's direction.
        PhysicalDirection direction = mCurlGestureDetector.getProgressionDirection();
        if (direction == null) {
            direction = mAnimationDirection;
        }
        if (direction == null) {
            return 0.0f;
        }

        // EDGE travel spans the full width of 2, so it is halved, and CENTER spans one half of
        // width 1. Example: a LEFT curl in EDGE mode at x = 0 gives (1 + 0) / 2 = 0.5, and in
        // CENTER mode at x = -0.5 it gives 0.5.
        switch (direction) {
        case LEFT:
            if (mCurlMode == CurlMode.EDGE) {
                return (1.0f + mLastCurlCenter.x) / 2.0f;
            } else {
                return (1.0f + mLastCurlCenter.x);
            }

        case RIGHT:
            if (mCurlMode == CurlMode.EDGE) {
                return -((mLastCurlCenter.x - 1.0f) / 2.0f);
            } else {
                return -(mLastCurlCenter.x - 1.0f);
            }

        default:
            throw new IllegalStateException("direction=" + direction);
        }
    }

    /**
     * A zero start time or a zero duration counts as not animating, as does elapsed time reaching
     * the duration.
     */
    boolean isAnimating() {
        return ((mAnimationDirection != null)
                && (mAnimationStartTime != 0)
                && (mAnimationDuration != 0)
                && ((System.currentTimeMillis() - mAnimationStartTime) < mAnimationDuration));
    }

    /**
     * Public entry points always shift and report the API trigger.
     */
    boolean startAnimation(PhysicalDirection direction) {
        return startAnimation(direction, DEFAULT_DURATION);
    }

    boolean startAnimation(PhysicalDirection direction, int durationMillis) {
        return startAnimation(direction, durationMillis, true, CurlTriggerType.API);
    }

    // Start curling to a specific direction.
    private boolean startAnimation(PhysicalDirection direction, int durationMillis,
            boolean shift, CurlTriggerType trigger) {
        // A non-positive duration throws before any state changes.
        if (durationMillis < 1) {
            throw new IllegalArgumentException("duration=" + durationMillis);
        }

        if (isAnimating()) {
            return false;
        }

        // A curl whose time ran out before computeCurl ran again is ended here first.
        if (mAnimationDirection != null) {
            reset();
        }

        // The listener may veto the animation, and nothing more changes in that case.
        if (!mCurlEventListener.onAnimationRequested(direction, trigger)) {
            return false;
        }

        // A drag already ran onCurlBegin; otherwise the listener is asked here, and in CENTER mode
        // this also picks the half the mesh occupies.
        if (!mCurlGestureDetector.isInProgress()) {
            if (!onCurlBegin(direction, trigger)) {
                return false;
            }
        }

        mAnimationDirection = direction;
        mAnimationStartTime = System.currentTimeMillis();

        // With shift, any direction other than the drag's (including when there is no drag) starts
        // at the side edge: x = -1 for LEFT or 1 for RIGHT, and y = 1 - (h / 6) * 2 / h ≈ 0.667.
        if (shift && direction != mCurlGestureDetector.getProgressionDirection()) {
            // If direction of ongoing gesture and ongoing animation don't get along,
            // then start the new animation from the side corner point.
            mAnimationStartCenter.set(convertNdcX(direction == PhysicalDirection.LEFT ? 0
                    : mSurfaceWidth), convertNdcY(mSurfaceHeight / 6.0f));

        } else {
            // Otherwise use the ongoing center of curl point for the animation.
            mAnimationStartCenter.set(mLastCurlCenter.x, mLastCurlCenter.y);
        }

        // CENTER mode animates within one half, either to the spine at 0 or to the outer edge at
        // ±1. y stays at the start height.
        if (mCurlMode == CurlMode.CENTER) {
            // For right-to-left, RIGHT ends at the spine (0) and LEFT at the outer edge (1);
            // left-to-right mirrors this with -1 and 0.
            float endX;
            if (getCurlDirection() == CurlDirection.RIGHT_TO_LEFT) {
                endX = direction == PhysicalDirection.RIGHT ? 0.0f : 1.0f;

            } else {
                endX = direction == PhysicalDirection.RIGHT ? -1.0f : 0.0f;
            }
            mAnimationEndCenter.set(endX, mAnimationStartCenter.y);

        } else {
            // EDGE animations cross the whole page: LEFT ends at x = 1 and RIGHT at x = -1.
            mAnimationEndCenter.set(convertNdcX(direction == PhysicalDirection.LEFT ? mSurfaceWidth
                    : 0.0f), mAnimationStartCenter.y);
        }

        // A drag in progress passes on its last vector; otherwise the fixed vector (0, 0.03) is
        // used.
        if (mCurlGestureDetector.isInProgress()) {
            mAnimationVector.set(mLastCurlVector.x, mLastCurlVector.y);

        } else {
            mAnimationVector.set(0.0f, 0.03f);
        }

        mAnimationDuration =
                computeAnimationDuration(mAnimationStartCenter, mAnimationEndCenter,
                        durationMillis);

        // A veto here resets, which fires onCurlEnd because the direction is already set. Note
        // that LEFT asks for DUAL_RIGHT here, the reverse of the mapping used in onScroll.
        if (shift) {
            if (!mCurlEventListener.onShiftRequested(direction)) {
                reset();
                return false;
            }
            mCurlEventListener.onAttachModeChangeRequested((direction == PhysicalDirection.LEFT) ? MarsCompositor.AttachMode.DUAL_RIGHT
                    : MarsCompositor.AttachMode.DUAL_LEFT);
        }

        // Draws the first frame immediately, then stops the drag so that the animation alone moves
        // the curl.
        computeCurl();

        mCurlGestureDetector.abort();
        mCurlEventListener.onAnimationStarted(direction);
        return true;
    }

    /**
     * Scales the duration by the distance left to the end point. A start greater than the end in x
     * counts as LEFT. Example: EDGE mode with start -1 and end 1 gives RIGHT, endX = 1 and length
     * 2 / 2 = 1, so 250 ms; a start at 0 gives 125 ms. A zero length yields 0, which isAnimating
     * treats as not running.
     */
    private int computeAnimationDuration(PointF start, PointF end,
            int originalDuration) {
        PhysicalDirection direction =
                (start.x > end.x) ? PhysicalDirection.LEFT : PhysicalDirection.RIGHT;

        int endX;
        if (mCurlMode == CurlMode.EDGE) {
            endX = (direction == PhysicalDirection.RIGHT) ? 1 : -1;

        } else {
            if (getCurlDirection() == CurlDirection.RIGHT_TO_LEFT) {
                endX = (direction == PhysicalDirection.RIGHT) ? 1 : 0;

            } else {
                endX = (direction == PhysicalDirection.RIGHT) ? 0 : -1;
            }
        }

        double delta = endX - start.x;
        double length;
        if (mCurlMode == CurlMode.EDGE) {
            length = Math.abs(delta) / 2.0;

        } else {
            length = Math.abs(delta);
        }

        return (int) (length * originalDuration);
    }

    // Update the curl and Mesh to the given position.
    private void updateCurlMesh(PointF curlPos, PointF curlVector) {
        // Each scroll step and each animation frame passes through here, so onCurl fires once per
        // mesh update.
        mLastCurlCenter.set(curlPos.x, curlPos.y);
        mLastCurlVector.set(curlVector.x, curlVector.y);
        mCurlMesh.computeCurl(getCurlDirection(), curlPos, curlVector, MAX_RADIUS);

        mCurlEventListener.onCurl();
    }

    private CurlDirection getCurlDirection() {
        CurlDirection direction;
        // In CENTER mode the direction follows the mesh half: the LEFT layout curls left to right.
        // The CENTER layout left behind by EDGE mode throws until onCurlBegin picks a half.
        if (mCurlMode == CurlMode.EDGE) {
            direction = mEdgeModeCurlDirection;

        } else {
            switch (mCurlMesh.getLayout()) {
            case LEFT:
                direction = CurlDirection.LEFT_TO_RIGHT;
                break;
            case RIGHT:
                direction = CurlDirection.RIGHT_TO_LEFT;
                break;
            default:
                throw new IllegalStateException();
            }
        }
        return direction;
    }

    private boolean onCurlBegin(PhysicalDirection direction, CurlTriggerType trigger) {
        // The layout is set only after the listener accepts, so a refused begin leaves the mesh as
        // it was.
        if (mCurlEventListener.onCurlBegin(direction, trigger)) {

            if (mCurlMode == CurlMode.CENTER) {
                mCurlMesh.setLayout(direction == PhysicalDirection.LEFT ? CurlMesh.Layout.LEFT
                        : CurlMesh.Layout.RIGHT);
            }
            return true;
        }
        return false;
    }

    /**
     * Maps pixel 0 to -1 and the width to 1; with a width of 1080, x = 270 gives -0.5.
     */
    private float convertNdcX(float surfaceX) {
        return -1f + surfaceX * 2f / mSurfaceWidth;
    }

    /**
     * y is flipped: the top pixel row maps to 1 and the bottom to -1.
     */
    private float convertNdcY(float surfaceY) {
        return 1f - surfaceY * 2f / mSurfaceHeight;
    }

    // Makes sure that the given point is within acceptable bounds so that the curl mesh
    // won't be deformed in odd ways.
    private void adjustNdcPosition(PointF ndcVector) {
        float minNdcX, maxNdcX;

        CurlDirection direction = getCurlDirection();

        if (mCurlMode == CurlMode.EDGE) {
            minNdcX = -1f;
            maxNdcX = 1f;
        } else {
            if (direction == CurlDirection.RIGHT_TO_LEFT) {
                minNdcX = 0f;
                maxNdcX = 1f;
            } else {
                minNdcX = -1f;
                maxNdcX = 0f;
            }
        }

        if (ndcVector.x < minNdcX) {
            ndcVector.x = minNdcX;
        } else if (ndcVector.x > maxNdcX) {
            ndcVector.x = maxNdcX;
        }

        if (ndcVector.y < -1) {
            ndcVector.y = -1;
        } else if (ndcVector.y > 1) {
            ndcVector.y = 1;
        }
    }

    /**
     * Clamps each component to [-1, 1] independently.
     */
    private static void adjustVector(PointF ndcVector) {
        if (ndcVector.x < -1) {
            ndcVector.x = -1;
        } else if (ndcVector.x > 1) {
            ndcVector.x = 1;
        }

        if (ndcVector.y < -1) {
            ndcVector.y = -1;
        } else if (ndcVector.y > 1) {
            ndcVector.y = 1;
        }
    }

    /**
     * Passed to the listener so it can tell what started a curl.
     */
    enum CurlTriggerType {
        API,
        SCROLL,
        FLING,
        TOUCH_CANCEL,
    }

    enum CurlMode {
        EDGE, CENTER,
    }

    enum CurlDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT,
    }

    /**
     * For an animation, the call order is onAnimationRequested, then onCurlBegin when no drag is
     * running, then onShiftRequested and onAttachModeChangeRequested when shifting, onCurl per
     * frame, onAnimationStarted, and finally onCurlEnd from reset.
     */
    interface CurlEventListener {

        boolean onShiftRequested(PhysicalDirection direction);

        void onAttachModeChangeRequested(MarsCompositor.AttachMode mode);

        boolean onCurlBegin(PhysicalDirection direction, CurlTriggerType trigger);

        void onCurl();

        void onCurlEnd();

        /**
         * アニメーションを開始する前に呼び出されます.
         * 
         * @return 実行許可するかどうか
         */
        boolean onAnimationRequested(PhysicalDirection direction, CurlTriggerType trigger);

        /**
         * アニメーションを開始した際に呼び出されます.
         */
        void onAnimationStarted(PhysicalDirection direction);

    }

    /**
     * onDown records the start and re-enables gestures. The first accepted scroll begins a curl
     * from a side edge, and later scrolls move it. A fast enough fling hands over to
     * startAnimation.
     */
    private class CurlGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private final GestureDetector mGestureDetector;

        private final int mMaxFlingVelocity;

        private final PointF mDownPosition = new PointF();

        private final PointF mCurlCenter = new PointF();

        private final PointF mCurlVector = new PointF();

        private PhysicalDirection mProgressionDirection;

        /**
         * Null until the first accepted scroll of a touch; after that it is true when the finger
         * first moved down, fixing the sign of the vector's y.
         */
        private Boolean mCurlToDown;

        private boolean mIsGestureEnabled;

        CurlGestureDetector(Context context) {
            mGestureDetector = new GestureDetector(context, this);
            ViewConfiguration conf = ViewConfiguration.get(context);
            mMaxFlingVelocity = conf.getScaledMaximumFlingVelocity();
        }

        @Override
        public boolean onDown(MotionEvent event) {
            mDownPosition.set(convertNdcX(event.getX()), convertNdcY(event.getY()));
            mCurlVector.set(0f, 0f);

            mProgressionDirection = null;
            mCurlToDown = null;

            mIsGestureEnabled = true;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {

            if (!mIsGestureEnabled) {
                return true;
            }

            // distanceX is the previous x minus the current x, so a finger moving right gives a
            // negative value and the LEFT direction.
            if (mCurlToDown == null) {
                PhysicalDirection direction = (distanceX < 0f) ?
                        PhysicalDirection.LEFT : PhysicalDirection.RIGHT;

                // A refusal leaves mCurlToDown null, so the next scroll asks again.
                if (!onCurlBegin(direction, CurlTriggerType.SCROLL)) {
                    return true;
                }
                // めくり開始がタッチインであることに従い、メッシュ位置を合わせる。
                mCurlEventListener
                        .onAttachModeChangeRequested(direction == PhysicalDirection.LEFT ?
                                MarsCompositor.AttachMode.DUAL_LEFT
                                : MarsCompositor.AttachMode.DUAL_RIGHT);

                mProgressionDirection = direction;
                mCurlToDown = distanceY < 0f;
                // The curl starts at the edge it moves away from, at the height of the touch-down
                // point.
                mCurlCenter.set(convertNdcX(direction == PhysicalDirection.LEFT ? 0.0f
                        : mSurfaceWidth), mDownPosition.y);
            }

            // Each offset works out to -4·distanceX / width and 4·distanceY / height, which is
            // twice the finger's motion in NDC; with a width of 1000, distanceX = -10 moves x by
            // +0.04.
            mCurlCenter.offset(convertNdcX(mSurfaceWidth / 2F - 2F * distanceX),
                    convertNdcY(mSurfaceHeight / 2F - 2F * distanceY));
            // Vector from the touch-down point to the current finger position, in NDC.
            mCurlVector.set(convertNdcX(e2.getX()) - mDownPosition.x,
                    convertNdcY(e2.getY()) - mDownPosition.y);
            adjustNdcPosition(mCurlCenter);
            adjustVector(mCurlVector);

            // Keeps y strictly on the side chosen by the first scroll, at least EPSILON away from
            // zero.
            if (mCurlToDown & (mCurlVector.y > -EPSILON)) {
                mCurlVector.y = -EPSILON;

            } else if (!mCurlToDown & (mCurlVector.y < EPSILON)) {
                mCurlVector.y = EPSILON;
            }

            updateCurlMesh(mCurlCenter, mCurlVector);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            if (!mIsGestureEnabled) {
                return true;
            }

            // Flings slower than a tenth of the platform's maximum fling velocity are ignored;
            // with a maximum of 8000 px/s, 700 px/s gives 0.0875 and does nothing.
            float threshold = Math.abs(velocityX) / mMaxFlingVelocity;
            if (threshold < 0.1) {
                return true;
            }

            PhysicalDirection direction =
                    (velocityX > 0f) ? PhysicalDirection.LEFT : PhysicalDirection.RIGHT;
            // A fling against the current drag does not shift, so the animation starts from the
            // current curl center.
            startAnimation(direction, DEFAULT_DURATION,
                    mProgressionDirection == null || direction == mProgressionDirection,
                    CurlTriggerType.FLING);
            return true;
        }

        boolean onTouchEvent(MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }

        void abort() {
            mProgressionDirection = null;
            mCurlToDown = null;

            mIsGestureEnabled = false;
        }

        boolean isInProgress() {
            return mIsGestureEnabled && (mProgressionDirection != null);
        }

        /**
         * True when there is no drag, or when the curl has passed the page transition threshold.
         */
        boolean needsShiftForSpringBack() {
            return !isInProgress() || (getCurlAmount() > mPageTransitionThreshold);
        }

        /**
         * With a threshold of 0.3, an amount of 0.5 continues in the progression direction, while
         * 0.2 returns the opposite direction, and onTouchEvent animates that back without
         * shifting.
         */
        PhysicalDirection getSpringBackDirection() {
            if (!isInProgress()) {
                return null;

            } else if (needsShiftForSpringBack()) {
                return mProgressionDirection;

            } else if (mProgressionDirection == PhysicalDirection.LEFT) {
                return PhysicalDirection.RIGHT;

            } else {
                return PhysicalDirection.LEFT;
            }
        }

        PhysicalDirection getProgressionDirection() {
            return mProgressionDirection;
        }
    }

}
