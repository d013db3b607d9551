/*
 * Cross-fades between two page textures, started by a fling or by startAnimation, and draws the
 * page gutter over them. A start asks the listener through onFadeBegin, then records the
 * direction, start time and duration. computeFade, called once per frame, turns elapsed wall-clock
 * time into mAnimationProgress, and draw uses that value to split alpha between the left and right
 * textures. The direction field marks a fade that has not been cleared: it stays set after the
 * time runs out until computeFade or the next start calls reset, which sends onFadeEnd. Gutters
 * are drawn only after onAttach, and sizes come from onSurfaceChanged.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class FadeController {

  interface FadeEventListener {

    /**
     * フェードアニメーションを実行するかどうかを返します。
     * 
     * @return フェードアニメーションを実行する場合は true を返します。
     */
    boolean onFadeBegin(PhysicalDirection direction, FadeTriggerType type);

    /** フェード中に呼び出されます。 */
    void onFade();

    /** フェードが終了した場合に呼び出されます。 */
    void onFadeEnd();

    /** アニメーション開始時に呼び出されます。 */
    void onAnimationStarted(PhysicalDirection direction);

  }

  /**
   * フェードをトリガーした種類
   */
  enum FadeTriggerType {
    /** API */
    API,

    /** フリック */
    FLING,
  }

  /**
   * Fade length in milliseconds, because progress is measured with System.currentTimeMillis.
   */
  private static final int DEFAULT_DURATION = 250;

  private final ViewerCore mCore;
  private final FadeEventListener mFadeEventListener;
  private final FadeGestureDetector mFadeGestureDetector;
  private final TextureRenderer mTextureRenderer = new TextureRenderer();
  private final GutterRenderer mGutterRenderer = new GutterRenderer();
  private GraphicsContext mContext;
  private int mSurfaceWidth;
  private int mSurfaceHeight;
  private long mAnimationStartTime;
  private int mAnimationDuration;
  private float mAnimationProgress;
  /**
   * Non-null from a successful start until reset; isAnimating also requires that the duration has
   * not yet elapsed.
   */
  private PhysicalDirection mAnimationDirection;

  /**
   * フリック操作でページをフェードするGestureDetectorです。
   */
  private class FadeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private final GestureDetector mGestureDetector;
    private final int mMaxFlingVelocity;

    FadeGestureDetector(Context context) {
      mGestureDetector = new GestureDetector(context, this);
      ViewConfiguration vc = ViewConfiguration.get(context);
      mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
      // Only the faster axis counts. For example, with a maximum of 8000 px/s, a fling of 600 px/s
      // gives 0.075, so it is consumed without starting a fade.
      double velocityRatio = Math.max(Math.abs(velocityX), Math.abs(velocityY))
          / mMaxFlingVelocity;

      // 最大フリック速度に対する比率が閾値を下回る場合はモーション処理自体は行うとする
      if (velocityRatio < 0.1) {
        return true;
      }

      PhysicalDirection direction;
      // A tie between the axes takes the vertical branch. A positive velocity (the finger moved
      // right or down) maps to LEFT or UP.
      if (Math.abs(velocityX) > Math.abs(velocityY)) {
        direction =
            velocityX > 0.0f ? PhysicalDirection.LEFT : PhysicalDirection.RIGHT;
      } else {
        direction =
            velocityY > 0.0f ? PhysicalDirection.UP : PhysicalDirection.DOWN;
      }
      startAnimation(direction, DEFAULT_DURATION, FadeTriggerType.FLING);
      return true;
    }

    boolean onTouchEvent(MotionEvent event) {
      return mGestureDetector.onTouchEvent(event);
    }

  }

  /**
   * コンストラクタです。
   */
  FadeController(Context context, ViewerCore core,
      FadeEventListener listener) {
    mCore = core;
    mFadeEventListener = listener;
    mFadeGestureDetector = new FadeGestureDetector(context.getApplicationContext());
  }

  void onSurfaceChanged(int width, int height) {
    mSurfaceWidth = width;
    mSurfaceHeight = height;
    mTextureRenderer.onSurfaceChanged(mSurfaceWidth, mSurfaceHeight);
    mGutterRenderer.onSurfaceChanged(mSurfaceWidth, mSurfaceHeight);
  }

  void onAttach(GraphicsContext context) {
    mContext = context;
    mTextureRenderer.onAttach(mContext);
    mGutterRenderer.onAttach(mContext);
  }

  void onDetach() {
    mContext = null;
    mTextureRenderer.onDetach();
    mGutterRenderer.onDetach();
  }

  boolean onTouchEvent(MotionEvent event) {
    // Touches are ignored until the surface has a size, and also while a fade runs, so a fling
    // cannot start a second fade in the middle of one.
    if (mSurfaceWidth < 1 || mSurfaceHeight < 1) {
      return false;
    }

    if (isAnimating()) {
      return false;
    }

    mFadeGestureDetector.onTouchEvent(event);
    // Returns true whenever the event was passed to the detector, whether or not it recognized a
    // fling.
    return true;
  }

  void draw(TextureContext leftSpreadTextureContext,
      TextureContext rightSpreadTextureContext, MarsCompositor.AttachMode attachMode) {
    switch (attachMode) {
      case SINGLE_ALL:
      case SINGLE_CENTER_ONLY:
        // RTL の場合は左スプレッド、それ以外は右スプレッドを表示
        TextureContext textureContextToDraw =
            mCore.isRtl() ? leftSpreadTextureContext
                : rightSpreadTextureContext;
        // Drawn fully opaque. The texture chosen is the one whose compositor MarsCompositor
        // attaches the spreads to in the single modes.
        mTextureRenderer.alpha(255).draw(textureContextToDraw);
        drawGutter(textureContextToDraw);
        return;

      case DUAL_LEFT: {
        // The two alphas always sum to 255. At progress 0.5 the left texture gets (int)127.5 = 127
        // and the right gets 128, so the left page fades out as progress rises to 1.
        int leftAlpha = (int) (255 * (1.0f - mAnimationProgress));
        int rightAlpha = 255 - leftAlpha;
        mTextureRenderer.alpha(leftAlpha).draw(leftSpreadTextureContext);
        mTextureRenderer.alpha(rightAlpha).draw(rightSpreadTextureContext);
        // The gutter uses the right texture's bounds list, which in this mode holds the spread
        // attached to the right compositor.
        drawGutter(rightSpreadTextureContext);
        return;
      }

      case DUAL_RIGHT: {
        int rightAlpha = (int) (255 * (1.0f - mAnimationProgress));
        int leftAlpha = 255 - rightAlpha;
        // Mirror of DUAL_LEFT: the right texture starts opaque and fades out while the left
        // texture fades in.
        mTextureRenderer.alpha(rightAlpha).draw(rightSpreadTextureContext);
        mTextureRenderer.alpha(leftAlpha).draw(leftSpreadTextureContext);
        drawGutter(leftSpreadTextureContext);
        return;
      }
    }

    throw new IllegalArgumentException();
  }

  private void drawGutter(TextureContext textureContext) {
    // No gutter is drawn before onAttach or after onDetach.
    if (mContext == null) {
      return;
    }

    for (Rect physicalSpreadBounds : textureContext
        .getSpreadBoundsForDrawingGutter()) {
      mGutterRenderer.draw(physicalSpreadBounds, textureContext.getZoomScale(),
          textureContext.getDensity());
    }
  }

  void reset() {
    // onFadeEnd is sent only when a fade was started and not yet cleared, so repeated resets do
    // not send it again.
    if (mAnimationDirection != null) {
      mFadeEventListener.onFadeEnd();
    }
    mAnimationDirection = null;
    mAnimationStartTime = 0;
    mAnimationDuration = 0;
    mAnimationProgress = 0;
    mTextureRenderer.reset();
  }

  boolean computeFade() {
    if (!isAnimating()) {
      // A fade whose time has elapsed is cleared here, which sets progress back to 0 and ends the
      // fade with onFadeEnd.
      if (mAnimationDirection != null) {
        reset();
      }
      return false;
    }

    // Elapsed time divided by duration, so 100 ms into a 250 ms fade gives 0.4. The clock is read
    // again after the isAnimating check, so the result is clamped to 1.
    float progress =
        ((float) (System.currentTimeMillis() - mAnimationStartTime))
            / mAnimationDuration;
    mAnimationProgress = progress > 1.0f ? 1.0f : progress;

    mFadeEventListener.onFade();
    return true;
  }

  boolean isAnimating() {
    // A zero start time or zero duration counts as idle, which is the state reset leaves behind.
    return mAnimationDirection != null &&
        mAnimationStartTime != 0 && mAnimationDuration != 0 &&
        System.currentTimeMillis() - mAnimationStartTime < mAnimationDuration;
  }

  boolean startAnimation(PhysicalDirection direction) {
    return startAnimation(direction, DEFAULT_DURATION);
  }

  boolean startAnimation(PhysicalDirection direction, int duration) {
    return startAnimation(direction, duration, FadeTriggerType.API);
  }

  private boolean startAnimation(PhysicalDirection direction, int duration,
      FadeTriggerType fadeTriggerType) {
    // Zero or negative durations are rejected before any state changes.
    if (duration < 1) {
      throw new IllegalArgumentException("duration=" + duration);
    }

    // A running fade is neither restarted nor redirected; the call returns false.
    if (isAnimating()) {
      return false;
    }

    // A fade whose time ran out before computeFade ran again is ended here first.
    if (mAnimationDirection != null) {
      reset();
    }

    // The listener can refuse, and a refused start leaves the state idle.
    if (!mFadeEventListener.onFadeBegin(direction, fadeTriggerType)) {
      return false;
    }

    mAnimationDirection = direction;
    mAnimationStartTime = System.currentTimeMillis();
    mAnimationDuration = duration;

    // Computes the first progress value and sends onFade before onAnimationStarted.
    computeFade();
    mFadeEventListener.onAnimationStarted(direction);
    return true;
  }

}
