/*
 * Places the current sheet and its neighbours in a view and turns touch input into scaling,
 * scrolling and sheet switching. It does this by translating between physical view coordinates and
 * the logical coordinates used by SheetScaleScroller. Two inverse matrices are rebuilt whenever
 * the view size, sheet size or page progression direction changes: they swap x and y for vertical
 * progression and mirror x for right-to-left progression, so the scroller's x axis follows page
 * progression. onTouchEvent feeds events to a ScaleGestureDetector and a GestureDetector whose
 * shared listener converts points and vectors before forwarding them to the scroller. Scroller
 * events return through an inner adapter to the outer Callback, and draw maps the scroller's
 * logical bounds back to physical ones for a Drawer.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.android.nfbookreader.ScaleProperties;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/** Arranges one or two sheets (books, pages, etc.) in the view and provides scaling, scrolling and
 * page transition. Takes user inputs and delegates them to SheetScaleScroller. */
public final class SheetPlacer {

  /**
   * Maps physical view points into the scroller's logical space; always kept as the inverse of
   * mFromScaleScrollerCoordinates by recomputeMatrixes.
   */
  private final Matrix mToScaleScrollerCoordinates = new Matrix();
  /**
   * Maps logical scroller coordinates back to physical view coordinates; used for drawing and for
   * the viewport.
   */
  private final Matrix mFromScaleScrollerCoordinates = new Matrix();
  /**
   * Constant matrix that swaps x and y (x' = y, y' = x), built once in the static block below; it
   * is its own inverse.
   */
  private static final Matrix XY_FLIPPER;

  /**
   * Any direction that is not horizontal is handled by transposing axes, so the scroller only ever
   * scrolls pages along x.
   */
  private static boolean isXYFlippedDirection(PageProgressionDirection dir) {
    return !dir.isHorizontal();
  }

  /**
   * Only RIGHT_TO_LEFT mirrors x; any other enum constant not listed here fails with
   * AssertionError, so new directions must be added to this switch.
   */
  private static boolean isReverseXDirection(PageProgressionDirection dir) {
    switch (dir) {
      case RIGHT_TO_LEFT:
        return true;
      case LEFT_TO_RIGHT:
      case TOP_TO_BOTTOM:
        return false;
      default:
        throw new AssertionError();
    }
  }

  private final Callback mCallback;
  private final SheetScaleScroller mScaleScroller;
  private final GestureDetector mGestureDetector;
  private final ScaleGestureDetector mScaleDetector;
  /**
   * Optional; every notification site checks it for null first.
   */
  private PageView.ScaleProgressListener mScaleListener;

  private PageProgressionDirection mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
  /**
   * Physical (unflipped) sizes are kept here, while the scroller receives the logical versions
   * from recomputeLogicalSize.
   */
  private Size2D mPhysicalViewSize = new Size2D(0, 0);
  private Size2D mPhysicalCurrentSheetSize = new Size2D(0, 0);

  /**
   * One instance serves both detectors, so the scaling flag it holds is shared between the fling
   * and scale paths.
   */
  private GestureListener mGestureListener;

  static {
    float[] elements = new float[] {
        0, 1, 0,
        1, 0, 0,
        0, 0, 1,
    };
    Matrix matrix = new Matrix();
    matrix.setValues(elements);
    XY_FLIPPER = matrix;
  }

  public interface Callback  {
    boolean sheetPlacerHandlesScroll();
    boolean sheetPlacerHandlesScale();
    boolean neighborSheetExists(LogicalDirection direction);
    Rect computeNeighborPageBounds(LogicalDirection direction, int newTopX, int newTopY);
    void onSheetSwitched(LogicalDirection direction);
    void onSheetSwitchFailure(LogicalDirection direction);
    boolean onScaleBegin(float scale);
    void onScale(float scale);
    void onScaleEnd(float scale);
    void onScrollChanged(boolean scrollDirectionIsLocked);
    void onScrollFinished(boolean scrolledCurrentSheet);
    void invalidate();
    void onScroll(PageView.ScrollState scrollState);
    void onSingleTapConfirmed(PointF touchPoint);
    void onDoubleTap(PointF touchPoint);
    void notifyScrollDirection(PageView.ScrollDirection direction, LogicalDirection displayDirection);
  }
  /**
   * Adapter that forwards scroller events unchanged to the outer Callback, except for neighbour
   * bounds, which need coordinate conversion.
   */
  private final class ScaleScrollerCallback implements SheetScaleScroller.Callback {
    @Override
    public boolean neighborSheetExists(LogicalDirection direction) {
      return mCallback.neighborSheetExists(direction);
    }

    @Override
    public RectF computeNeighborPageBounds(LogicalDirection direction) {
      // The outer callback works in physical sheet coordinates, so it gets the centre of the
      // visible viewport, rounded to whole pixels.
      RectF viewportRect = computeCurrentSheetViewport();
      int currentCX = Math.round(viewportRect.centerX());
      int currentCY = Math.round(viewportRect.centerY());
      Rect neighborBounds = mCallback.computeNeighborPageBounds(direction, currentCX, currentCY);
      if (neighborBounds == null) {
        return null;
      }

      // Converts the physical sheet rectangle into the scroller's axis orientation; a null from
      // the outer callback is passed straight through.
      RectF result = new RectF(neighborBounds);
      convertSheetCoordinatesToScaleScroller(result);
      return result;
    }

    @Override
    public void onSheetSwitched(LogicalDirection direction) {
      mCallback.onSheetSwitched(direction);
    }

    @Override
    public void onSheetSwitchFailure(LogicalDirection direction) {
      mCallback.onSheetSwitchFailure(direction);
    }

    @Override
    public boolean onScaleBegin(float requestedScale) {
      return mCallback.onScaleBegin(requestedScale);
    }

    @Override
    public void onScale(float scale) {
      mCallback.onScale(scale);
    }

    @Override
    public void onScaleEnd(float currentScale) {
      mCallback.onScaleEnd(currentScale);
    }

    @Override
    public void onScrollChanged(boolean scrollDirectionIsLocked) {
      mCallback.onScrollChanged(scrollDirectionIsLocked);
    }

    @Override
    public void onScrollFinished(boolean scrolledCurrentSheet) {
      mCallback.onScrollFinished(scrolledCurrentSheet);
    }

    @Override
    public void invalidate() {
      mCallback.invalidate();
    }

    @Override
    public void onScroll(PageView.ScrollState scrollState){
      mCallback.onScroll(scrollState);
    }

    @Override
    public void onSingleTapConfirmed(PointF touchPoint){
      mCallback.onSingleTapConfirmed(touchPoint);
    }

    @Override
    public void onDoubleTap(PointF touchPoint){
      mCallback.onDoubleTap(touchPoint);
    }

    @Override
    public void notifyScrollDirection(PageView.ScrollDirection direction, LogicalDirection displayDirection) {
      mCallback.notifyScrollDirection(direction, displayDirection);
    }
  }

  private final class GestureListener extends GestureDetector.SimpleOnGestureListener
      implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Set when a pinch begins and cleared only at the next ACTION_DOWN, so a fling ending any
     * gesture that included a pinch is ignored.
     */
    private final AtomicBoolean mScalingOnProgress = new AtomicBoolean(false);

    @Override
    public boolean onDown(MotionEvent e) {
      // The point is converted to logical coordinates because the scroller never sees physical
      // positions.
      PointF point = convertEventPointToScaleScrollerCoordinates(e);
      return mScaleScroller.onTouchDown(point);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Returning false here lets onTouchEvent fall through to its own up/cancel handling.
      if (!mCallback.sheetPlacerHandlesScroll()) {
        return false;
      }
      PointF point = convertEventPointToScaleScrollerCoordinates(e2);
      float[] vector = new float[] { distanceX, distanceY };
      // mapVectors ignores translation, so only the flip and mirror apply; for right-to-left a
      // distance of (30, 0) becomes (-30, 0).
      mToScaleScrollerCoordinates.mapVectors(vector);
      //スクロール中にscaleListenerに通知
      if(mScaleListener != null) {
        ScaleProperties scaleProperties = new ScaleProperties(mScaleScroller.computeCurrentSheetBounds(), mScaleScroller.getScale(), ScaleProperties.Operation.SCROLLING);
        mScaleListener.onScaleProgress(scaleProperties);
      }

      // The listener is notified before the scroll is applied, so it receives the bounds and scale
      // from before this step.
      return mScaleScroller.onScroll(point, vector[0], vector[1]);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // Returning true makes onTouchEvent return early, so no touch-up reaches the scroller for a
      // gesture that scaled.
      if (isScaleInProgress()) {
        return true;
      }
      PointF point = convertEventPointToScaleScrollerCoordinates(e2);
      float[] vector = new float[] { velocityX, velocityY };
      mToScaleScrollerCoordinates.mapVectors(vector);
      // A second pointer still down marks this release as coming from a multi-touch motion rather
      // than the final lift.
      boolean isUpFromPointerMotion =  e2.getPointerCount() > 1;
      return mScaleScroller.onTouchUp(point, vector[0], vector[1], isUpFromPointerMotion);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      // 拡大開始をscaleListenerに通知
      mScalingOnProgress.set(true);
      if(mScaleListener != null) {
        ScaleProperties scaleProperties = new ScaleProperties(mScaleScroller.computeCurrentSheetBounds(), mScaleScroller.getScale(), ScaleProperties.Operation.ZOOMING);
        mScaleListener.onScaleBegin(scaleProperties);
      }
      // The scroller's answer decides whether ScaleGestureDetector continues with the gesture; the
      // flag is set regardless.
      return mScaleScroller.onScaleBegin();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // Returning true even when scaling is not handled makes the detector treat this step as
      // consumed, so unused scale factors do not accumulate.
      if (!mCallback.sheetPlacerHandlesScale()) {
        return true;
      }
      float scaleFactor = detector.getScaleFactor();
      PointF point = new PointF(detector.getFocusX(), detector.getFocusY());
      // The focus point arrives in view coordinates and must be mapped like touch points before
      // the scroller zooms around it.
      toScaleScrollerCoordinates(point);
      mScaleScroller.onScale(scaleFactor, point);

      //スケーリング途中にscaleListnerに通知
      if(mScaleListener != null) {
        ScaleProperties scaleProperties = new ScaleProperties(mScaleScroller.computeCurrentSheetBounds(),mScaleScroller.getScale(), ScaleProperties.Operation.ZOOMING);
        mScaleListener.onScaleProgress(scaleProperties);
      }
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      // 拡大終了とscaleListenerに通知
      mScaleScroller.onScaleEnd();
      if(mScaleListener != null) {
        ScaleProperties scaleProperties = new ScaleProperties(mScaleScroller.computeCurrentSheetBounds(),mScaleScroller.getScale(), ScaleProperties.Operation.ZOOMING);
        mScaleListener.onScaleEnd(scaleProperties);
      }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      // Unlike the other handlers, taps pass raw screen coordinates, not converted or
      // view-relative ones.
      mCallback.onSingleTapConfirmed(new PointF(e.getRawX(), e.getRawY()));
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      mCallback.onDoubleTap(new PointF(e.getRawX(), e.getRawY()));
      return true;
    }


    public boolean isScaleInProgress(){
      return mScalingOnProgress.get();
    }

    public void resetScalingStatus() {
      mScalingOnProgress.set(false);
    }

  }

  public SheetPlacer(Context context, Callback callback) {
    if (callback == null) {
      throw new NullPointerException();
    }
    mCallback = callback;
    // The scroller is created with an adapter bound to this instance, so its callbacks reach
    // mCallback.
    mScaleScroller = new SheetScaleScroller(context, new ScaleScrollerCallback());
    mGestureListener = new GestureListener();
    mGestureDetector = new GestureDetector(context, mGestureListener);
    // Long-press detection is switched off, so press-and-hold gestures produce only the events
    // below.
    mGestureDetector.setIsLongpressEnabled(false);
    mScaleDetector = new ScaleGestureDetector(context, mGestureListener);
  }

  public void setScalingListener(PageView.ScaleProgressListener scaleListener){
    mScaleListener = scaleListener;
  }

  public Size2D getViewSize() {
    return mPhysicalViewSize;
  }

  /**
   * Equal sizes return early to skip rebuilding the matrices; null is rejected because later
   * arithmetic reads the size.
   */
  public void setViewSize(Size2D viewSize) {
    if (viewSize == null) {
      throw new NullPointerException();
    }
    if (viewSize.equals(mPhysicalViewSize)) {
      return;
    }
    mPhysicalViewSize = viewSize;
    // Both logical sizes and matrices depend on this value, so they are recomputed together.
    recomputeLogicalSizeAndMatrixes();
  }

  public PageProgressionDirection getPageProgressionDirection() {
    return mPageProgressionDirection;
  }

  public void setPageProgressionDirection(PageProgressionDirection dir) {
    if (dir == null) {
      throw new NullPointerException();
    }
    if (dir == mPageProgressionDirection) {
      return;
    }
    mPageProgressionDirection = dir;
    // A direction change can toggle both the axis swap and the mirror, so sizes and matrices are
    // rebuilt.
    recomputeLogicalSizeAndMatrixes();
  }

  public Size2D getCurrentSheetSize() {
    return mPhysicalCurrentSheetSize;
  }

  public void setCurrentSheetSize(Size2D sheetSize) {
    if (sheetSize == null) {
      throw new NullPointerException();
    }
    if (sheetSize.equals(mPhysicalCurrentSheetSize)) {
      return;
    }
    mPhysicalCurrentSheetSize = sheetSize;
    recomputeLogicalSizeAndMatrixes();
  }

  /**
   * Order matters: recomputeMatrixes reads the scroller's view size, which recomputeLogicalSize
   * sets first.
   */
  private void recomputeLogicalSizeAndMatrixes() {
    recomputeLogicalSize();
    recomputeMatrixes();
  }

  private void recomputeLogicalSize() {
    Size2D viewLogicalSize = mPhysicalViewSize;
    Size2D sheetLogicalSize = mPhysicalCurrentSheetSize;
    // For vertical progression a 400x700 view becomes a 700x400 logical view, so width measures
    // the progression axis.
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      viewLogicalSize = GraphicsUtils.flipXY(viewLogicalSize);
      sheetLogicalSize = GraphicsUtils.flipXY(sheetLogicalSize);
    }
    mScaleScroller.setViewSize(viewLogicalSize);
    mScaleScroller.setSheetSize(sheetLogicalSize);
  }

  private void recomputeMatrixes() {
    // Normal: logical = physical
    // isXYFlippedDirection: logical = (y, x)
    // isReverseXDirection: logical to physical = x reversed
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      mFromScaleScrollerCoordinates.set(XY_FLIPPER);
    } else {
      mFromScaleScrollerCoordinates.reset();
    }
    if (isReverseXDirection(getPageProgressionDirection())) {
      float reverseScaleX = -1;
      float reverseScaleY = 1;
      // Mirroring about half the logical width maps x to width - x; with width 1000, x = 100
      // becomes 900.
      float reverseCenterX = mScaleScroller.getViewSize().getWidth() * 0.5F;
      float reverseCenterY = 0;
      // preScale applies the mirror before the optional flip, so a logical point is mirrored in
      // logical space and then transposed to physical space.
      mFromScaleScrollerCoordinates.preScale(
          reverseScaleX, reverseScaleY, reverseCenterX, reverseCenterY);
    }
    // The inverse gives the physical-to-logical mapping, so the two matrices always stay
    // consistent.
    mFromScaleScrollerCoordinates.invert(mToScaleScrollerCoordinates);

    // These two translations cancel each other out.
    mToScaleScrollerCoordinates.postTranslate(1, 0);
    mToScaleScrollerCoordinates.postTranslate(-1, 0);
  }

  public boolean isScrollable() {
    return mScaleScroller.isScrollable();
  }

  public boolean getScrollDirectionIsLocked() {
    return mScaleScroller.getScrollDirectionIsLocked();
  }

  public void setScrollDirectionIsLocked(boolean lock) {
    mScaleScroller.setScrollDirectionIsLocked(lock);
  }

  public int getIntersheetSpace() {
    return mScaleScroller.getIntersheetSpace();
  }

  public void setIntersheetSpace(int px) {
    mScaleScroller.setIntersheetSpace(px);
  }
  public boolean scaleGestureIsInProgress(){
    return mScaleDetector.isInProgress();
  }

  /**
   * Comparing the unmasked action is enough for ACTION_DOWN, because the first pointer always has
   * index 0.
   */
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      mGestureListener.resetScalingStatus();//　スケーリング状態を解除
    }
    // The scale detector sees every event first, so a pinch starting in this event is flagged
    // before the gesture detector reports a fling.
    mScaleDetector.onTouchEvent(event);
    boolean result = mGestureDetector.onTouchEvent(event);
    // When the gesture detector consumed the event, the scroller has already been told, so the
    // manual handling below is skipped.
    if (result) {
      return result;
    }

    boolean isUpFromPointerMotion = false;
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_CANCEL:
        mScaleScroller.onTouchCancel();
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // A secondary pointer lifting is treated as a touch-up with zero velocity, marked so the
        // scroller can distinguish it.
        isUpFromPointerMotion = true;
        //fall-through
      case MotionEvent.ACTION_UP:
        PointF point = convertEventPointToScaleScrollerCoordinates(event);
        result = mScaleScroller.onTouchUp(point, 0.0F, 0.0F, isUpFromPointerMotion);
        break;
    }
    // Events other than cancel and up keep the gesture detector's false result.
    return result;
  }

  private PointF convertEventPointToScaleScrollerCoordinates(MotionEvent event) {
    PointF result = new PointF(event.getX(), event.getY());
    toScaleScrollerCoordinates(result);
    return result;
  }
  public float getMinClampedScale() {
    return mScaleScroller.getMinClampedScale();
  }
  public void setMinClampedScale(float s) {
    mScaleScroller.setMinClampedScale(s);
  }
  public float getMaxClampedScale() {
    return mScaleScroller.getMaxClampedScale();
  }
  public void setMaxClampedScale(float s) {
    mScaleScroller.setMaxClampedScale(s);
  }
  public float getMinDynamicScale() {
    return mScaleScroller.getMinDynamicScale();
  }
  public void setMinDynamicScale(float s) {
    mScaleScroller.setMinDynamicScale(s);
  }
  public float getMaxDynamicScale() {
    return mScaleScroller.getMaxDynamicScale();
  }
  public void setMaxDynamicScale(float s) {
    mScaleScroller.setMaxDynamicScale(s);
  }
  public float getScale() {
    return mScaleScroller.getScale();
  }
  public void setScale(float scale) {
    mScaleScroller.setScale(scale);
  }
  public void setScale(float scale, PointF screenFocusPoint) {
    // A copy is converted so the caller's point is left in screen coordinates.
    PointF scrollerFocusPoint = new PointF(screenFocusPoint.x, screenFocusPoint.y);
    toScaleScrollerCoordinates(scrollerFocusPoint);
    mScaleScroller.setScale(scale, scrollerFocusPoint);
  }

  public int getAutoScrollDuration() {
    return mScaleScroller.getAutoScrollDuration();
  }
  public void setAutoScrollDuration(int duration) {
    mScaleScroller.setAutoScrollDuration(duration);
  }
  public boolean isScrollAnimationEnabled() {
    return mScaleScroller.isScrollAnimationEnabled();
  }
  public void setScrollAnimationEnabled(boolean enabled) {
    mScaleScroller.setScrollAnimationEnabled(enabled);
  }

  public float getSheetSwitchThresholdRatio() {
    return mScaleScroller.getSheetSwitchThresholdRatio();
  }
  public void setSheetSwitchThresholdRatio(float sheetSwitchThresholdRatio) {
    mScaleScroller.setSheetSwitchThresholdRatio(sheetSwitchThresholdRatio);
  }
  public boolean isSheetSwitchByFlingEnabledWhenScalling() {
    return mScaleScroller.isSheetSwitchByFlingEnabledWhenScalling();
  }
  public void setSheetSwitchByFlingEnabledWhenScalling(boolean enabled) {
    mScaleScroller.setSheetSwitchByFlingEnabledWhenScalling(enabled);
  }

  public boolean isAutoScrolling() {
    return mScaleScroller.isAutoScrolling();
  }

  public void computeScroll() {
    mScaleScroller.computeScroll();
  }

  public void stopScroll() {
    mScaleScroller.stopScroll();
  }

  /**
   * With axes swapped, the physical horizontal scrollbar reflects the scroller's vertical axis,
   * and vice versa for the vertical methods below.
   */
  public int computeHorizontalScrollRange() {
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      return mScaleScroller.computeVerticalScrollRange();
    } else {
      return mScaleScroller.computeHorizontalScrollRange();
    }
  }

  public int computeHorizontalScrollOffset() {
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      return mScaleScroller.computeVerticalScrollOffset();
    } else {
      return computeLogicalHorizontalScrollOffset();
    }
  }

  public int computeHorizontalScrollExtent() {
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      return mScaleScroller.computeVerticalScrollExtent();
    } else {
      return mScaleScroller.computeHorizontalScrollExtent();
    }
  }

  public int computeVerticalScrollRange() {
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      return mScaleScroller.computeHorizontalScrollRange();
    } else {
      return mScaleScroller.computeVerticalScrollRange();
    }
  }

  public int computeVerticalScrollOffset() {
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      return computeLogicalHorizontalScrollOffset();
    } else {
      return mScaleScroller.computeVerticalScrollOffset();
    }
  }

  public int computeVerticalScrollExtent() {
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      return mScaleScroller.computeHorizontalScrollExtent();
    } else {
      return mScaleScroller.computeVerticalScrollExtent();
    }
  }

  /**
   * For right-to-left the offset is measured from the other end: range 3000, extent 1000 and
   * scroller offset 500 give 2000 - 500 = 1500.
   */
  private int computeLogicalHorizontalScrollOffset() {
    int offset = mScaleScroller.computeHorizontalScrollOffset();
    if (SheetPlacer.isReverseXDirection(getPageProgressionDirection())) {
      int maxOffset = mScaleScroller.computeHorizontalScrollRange() -
          mScaleScroller.computeHorizontalScrollExtent();
      return maxOffset - offset;
    }
    return offset;
  }

  /**
   * Uses mapPoints, which includes translation, unlike the vector conversion used for scroll
   * distances and velocities.
   */
  private void toScaleScrollerCoordinates(PointF p) {
    float[] v = new float[] { p.x, p.y };
    mToScaleScrollerCoordinates.mapPoints(v);
    p.set(v[0], v[1]);
  }

  private void fromScaleScrollerCoordinates(PointF p) {
    float[] v = new float[] { p.x, p.y };
    mFromScaleScrollerCoordinates.mapPoints(v);
    p.set(v[0], v[1]);
  }

  /**
   * Computes the part of the current sheet that is visible, in physical sheet coordinates, by
   * negating the sheet's on-screen origin: a sheet drawn at (-200, -50) gives a viewport starting
   * at (200, 50) and extending by the physical view size.
   */
  public RectF computeCurrentSheetViewport() {
    RectF viewport = mScaleScroller.computeCurrentSheetBounds();
    mFromScaleScrollerCoordinates.mapRect(viewport);
    float x = viewport.left;
    float y = viewport.top;
    Size2D viewSize = getViewSize();
    viewport.left = -x;
    viewport.top = -y;
    viewport.right = viewport.left + viewSize.getWidth();
    viewport.bottom = viewport.top + viewSize.getHeight();
    return viewport;
  }

  /**
   * Applies the inverse of fromUnscaledSheetCoordinates in reverse order: logical space,
   * unscaling, mirror against the logical sheet width, then transpose. Returns false if the
   * scroller rejects the point, leaving p partly converted.
   */
  public boolean toUnscaledSheetCoordinates(PointF p) {
    toScaleScrollerCoordinates(p);
    if (!mScaleScroller.toUnscaledSheetCoordinates(p)) {
      return false;
    }
    if (isReverseXDirection(getPageProgressionDirection())) {
      p.x = mScaleScroller.getSheetSize().getWidth() - p.x;
    }
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      GraphicsUtils.flipXY(p);
    }
    return true;
  }

  /**
   * Mirrors the steps of toUnscaledSheetCoordinates in reverse order so that the two round-trip.
   */
  public boolean fromUnscaledSheetCoordinates(PointF p) {
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      GraphicsUtils.flipXY(p);
    }
    if (isReverseXDirection(getPageProgressionDirection())) {
      p.x = mScaleScroller.getSheetSize().getWidth() - p.x;
    }
    if (!mScaleScroller.fromUnscaledSheetCoordinates(p)) {
      return false;
    }
    fromScaleScrollerCoordinates(p);
    return true;
  }

  /**
   * Takes a rectangle in physical sheet space and puts it in the scroller's orientation.
   */
  private void convertSheetCoordinatesToScaleScroller(RectF r) {
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      GraphicsUtils.flipXY(r);
    }
      // Mirroring swaps the edges so left stays the smaller value: with width 600, [100, 250]
      // becomes [350, 500].
      if (isReverseXDirection(getPageProgressionDirection())) {
          float wd = mScaleScroller.getSheetSize().getWidth();
          float left = wd - r.left;
          float right = wd - r.right;
          r.left = right;
          r.right = left;
      }
  }

  public boolean startScroll(ScrollAction action, LogicalDirection direction) {
    return mScaleScroller.startScroll(action, direction);
  }

  public boolean startScroll(ScrollAction action, PhysicalDirection direction) {

    // A physical direction with no logical counterpart for the current progression yields null,
    // and no scroll is started.
    LogicalDirection logicalDirection = getPageProgressionDirection().toLogicalDirection(direction);
    if (logicalDirection == null) {
      return false;
    }
    return startScroll(action, logicalDirection);
  }

  public void clampScaleAndScroll() {
    mScaleScroller.clampScaleAndScroll();
  }

  public void springBackToSheet() {
    mScaleScroller.springBackToSheet();
  }

  public void resetScroll(LogicalDirection direction, boolean spring) {
    mScaleScroller.resetScroll(direction, spring);
  }

  /**
   * Drawing goes back to front, so the current sheet covers neighbour sheets and gaps, and the
   * scaling frame is drawn last on top.
   */
  public void draw(Drawer drawer, boolean isPaging) {

    // Draw intersheet space first
    drawBackwardIntersheetSpace(drawer);
    drawForwardIntersheetSpace(drawer);

    drawPreviousSheet(drawer, isPaging);
    drawNextSheet(drawer, isPaging);

    drawCurrentSheetAndAccessories(drawer);

    drawScalingFrame(drawer);
  }

  private void drawBackwardIntersheetSpace(Drawer drawer) {
    // The scroller returns logical bounds, which are mapped into physical view space before
    // drawing.
    RectF space = mScaleScroller.computeBackwardIntersheetSpaceBounds();
    mFromScaleScrollerCoordinates.mapRect(space);
    drawer.drawIntersheetSpace(space);
  }

  private void drawForwardIntersheetSpace(Drawer drawer) {
    RectF space = mScaleScroller.computeForwardIntersheetSpaceBounds();
    mFromScaleScrollerCoordinates.mapRect(space);
    drawer.drawIntersheetSpace(space);
  }

  private void drawPreviousSheet(Drawer drawer,boolean isPaging) {
    Size2D sheetSize = drawer.getPreviousSheetSize();
    if (sheetSize == null) {
      return;
    }
    // The drawer reports physical sizes, while the scroller expects logical ones, so they are
    // transposed when axes are swapped.
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      sheetSize = GraphicsUtils.flipXY(sheetSize);
    }
    RectF bounds = mScaleScroller.computePreviousSheetBounds(sheetSize, isPaging);
    mFromScaleScrollerCoordinates.mapRect(bounds);
    drawer.drawPreviousSheet(bounds);
  }

  private void drawNextSheet(Drawer drawer, boolean isPaging) {
    Size2D sheetSize = drawer.getNextSheetSize();
    if (sheetSize == null) {
      return;
    }
    if (isXYFlippedDirection(getPageProgressionDirection())) {
      sheetSize = GraphicsUtils.flipXY(sheetSize);
    }
    RectF bounds = mScaleScroller.computeNextSheetBounds(sheetSize, isPaging);
    mFromScaleScrollerCoordinates.mapRect(bounds);
    drawer.drawNextSheet(bounds);
  }

  private void drawCurrentSheetAndAccessories(Drawer drawer) {
    // The size is only checked for null and used as the source rectangle; the layout bounds come
    // from the scroller's own current sheet.
    Size2D sheetSize = drawer.getCurrentSheetSize();
    if (sheetSize == null) {
      return;
    }
    RectF bounds = mScaleScroller.computeCurrentSheetBounds();
    mFromScaleScrollerCoordinates.mapRect(bounds);
    Matrix transform = new Matrix();
    // FILL stretches the sheet's pixel rectangle onto the mapped bounds: a 600x800 sheet onto a
    // 1200x1600 rectangle at (-100, 0) scales by 2 and then translates by (-100, 0).
    transform.setRectToRect(sheetSize.toRectF(), bounds, Matrix.ScaleToFit.FILL);
    drawer.drawCurrentSheetAndAccessories(transform);
  }

  private void drawScalingFrame(Drawer drawer) {
    float scale = mScaleScroller.getScale();
    // An exact float comparison: any scale other than exactly 1 draws the frame, which covers the
    // whole physical view.
    if (scale == 1) {
      return;
    }
    drawer.drawScalingFrame(mPhysicalViewSize.toRect());
  }


  public void setScrollDirection(PageView.ScrollDirection scrollDirection) {
    mScaleScroller.setScrollDirection(scrollDirection);
  }

  public void setEPUBPageProgressionDirection(com.talbeza.util.epub.PageProgressionDirection epubPageProgressionDirection) {
    mScaleScroller.setEPUBPageProgressionDirection(epubPageProgressionDirection);
  }

  public void setFlickSwitchingEnabled(boolean flickSwitchingEnabled) {
    mScaleScroller.setFlickSwitchingEnabled(flickSwitchingEnabled);
  }

}
