/*
 * Maps the core's left, center and right spreads onto two compositors, one per texture, according
 * to an AttachMode. For each texture it keeps the list of spread bounds that need a gutter. The
 * two TextureContext objects built here hand out the live lists, the zoom scale and the density,
 * so drawing code always sees the latest values. Every change to the mode, zoom or gutter mode
 * rebuilds both lists. A mode change also clears the renderable flag until a compositor reports
 * that it has started rendering.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.welvimex.android.mars.core.util.MarsLog;

/**
 * MARSのコンポジターを制御するクラスです。
 * 
 */
class MarsCompositor {

  /**
   * コンポジター制御を表す列挙型です。
   */
  enum AttachMode {
    /** 右スプレッドと中スプレッドと左スプレッド全てをアタッチする。 */
    SINGLE_ALL,

    /** 中央のスプレッドだけアタッチする。 */
    SINGLE_CENTER_ONLY,

    /** 中スプレッドと左スプレッドをアタッチする。 */
    DUAL_LEFT,

    /** 右スプレッドと中スプレッドをアタッチする。 */
    DUAL_RIGHT,
  }

  private final ViewerCore mCore;
  private final Compositor mLeftSpreadCompositor;
  private final Compositor mRightSpreadCompositor;
  private final CompositorListener mLeftCompositorListener =
      new CompositorListenerImpl();
  private final CompositorListener mRightCompositorListener =
      new CompositorListenerImpl();
  /**
   * Null until the first attachSpreads call; while it is null, the gutter lists stay empty.
   */
  private AttachMode mMode;
  /**
   * Cleared by each mode change and set again when either compositor's listener receives
   * onStartRendering.
   */
  private boolean mIsRenderable;
  private final TextureContext mLeftSpreadTextureContext;
  private final TextureContext mRightSpreadTextureContext;
  /**
   * Copy-on-write because the lists are cleared and refilled in place while the same instances are
   * handed out; an iteration works on the snapshot taken when it began.
   */
  private final CopyOnWriteArrayList<Rect> mLeftTextureSpreadBoundsForDrawingGutter =
      new CopyOnWriteArrayList<Rect>();
  private final CopyOnWriteArrayList<Rect> mRightTextureSpreadBoundsForDrawingGutter =
      new CopyOnWriteArrayList<Rect>();
  private float mZoomScale = 1.0f;
  private GutterMode mGutterMode = GutterMode.SHOW_IF_BOTH_REFLOWABLE;

  /**
   * 指定されたMARSコアを使用するコンポジターホルダーを構築します。
   * 
   * @param marsCore MARSコア。
   */
  MarsCompositor(ViewerCore marsCore) {
    mCore = marsCore;
    mLeftSpreadCompositor = marsCore.createCompositor(true);
    mRightSpreadCompositor = marsCore.createCompositor(false);
    mLeftSpreadCompositor.setListener(mLeftCompositorListener);
    mRightSpreadCompositor.setListener(mRightCompositorListener);
    // Each context reads mZoomScale and the scale factor at call time, and returns the live list,
    // not a copy.
    mLeftSpreadTextureContext = new TextureContext() {
      @Override
      public void bindTexture() {
        mLeftSpreadCompositor.bindAsTexture();
      }

      @Override
      public float getDensity() {
        return mCore.getScaleFactor();
      }

      @Override
      public float getZoomScale() {
        return mZoomScale;
      }

      @Override
      public List<Rect> getSpreadBoundsForDrawingGutter() {
        return mLeftTextureSpreadBoundsForDrawingGutter;
      }
    };
    mRightSpreadTextureContext = new TextureContext() {
      @Override
      public void bindTexture() {
        mRightSpreadCompositor.bindAsTexture();
      }

      @Override
      public float getDensity() {
        return mCore.getScaleFactor();
      }

      @Override
      public float getZoomScale() {
        return mZoomScale;
      }

      @Override
      public List<Rect> getSpreadBoundsForDrawingGutter() {
        return mRightTextureSpreadBoundsForDrawingGutter;
      }
    };
  }

  void destroy() {
    mLeftSpreadCompositor.destroy();
    mRightSpreadCompositor.destroy();
  }

  TextureContext getLeftSpreadTextureContext() {
    return mLeftSpreadTextureContext;
  }

  TextureContext getRightSpreadTextureContext() {
    return mRightSpreadTextureContext;
  }

  void initAttachSpreads(boolean isTwoPageSpreadShowingMode) {
    attachSpreads(isTwoPageSpreadShowingMode ? AttachMode.SINGLE_ALL
        : AttachMode.SINGLE_CENTER_ONLY);
  }

  void attachSpreads(AttachMode mode) {
    // Repeating the current mode does nothing, so no spreads are detached and the renderable flag
    // is kept.
    if (mode == mMode) {
      return;
    }

    MarsLog.d("mode=%s", mode);
    mMode = mode;

    // アタッチし直すように現在のアタッチを外す（0: 左, 1: 中, 2: 右）
    mCore.detachSpreadFromCompositor(ViewerCore.SPREAD_POSITION_LEFT);
    // Every position is detached before any reattach, so no spread stays on a compositor the new
    // mode does not assign it to.
    mCore.detachSpreadFromCompositor(ViewerCore.SPREAD_POSITION_CENTER);
    mCore.detachSpreadFromCompositor(ViewerCore.SPREAD_POSITION_RIGHT);

    switch (mode) {
      case SINGLE_ALL:
        // Both single modes put everything on the left compositor for RTL and on the right one
        // otherwise. This matches the texture that a single-mode draw picks.
        if (mCore.isRtl()) {
          mLeftSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_LEFT);
          mLeftSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_CENTER);
          mLeftSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_RIGHT);
        } else {
          mRightSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_LEFT);
          mRightSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_CENTER);
          mRightSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_RIGHT);
        }
        break;

      case SINGLE_CENTER_ONLY:
        if (mCore.isRtl()) {
          mLeftSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_CENTER);
        } else {
          mRightSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_CENTER);
        }
        break;

      // The dual modes split the center and one neighbour across the two compositors; here the
      // left spread goes to the left compositor and the center to the right one.
      case DUAL_LEFT:
        mLeftSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_LEFT);
        mRightSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_CENTER);
        break;

      case DUAL_RIGHT:
        mLeftSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_CENTER);
        mRightSpreadCompositor.attachSpread(ViewerCore.SPREAD_POSITION_RIGHT);
        break;

      default:
        throw new IllegalArgumentException("mode=" + mode);
    }

    // The bounds follow the new mapping, and rendering counts as not ready until a compositor
    // starts rendering again.
    updateSpreadBoundsForDrawingGutter();
    mIsRenderable = false;
  }

  AttachMode getAttachMode() {
    return mMode;
  }

  boolean isRenderable() {
    return mIsRenderable;
  }

  void onUpdateSpreadBounds(float zoomScale) {
    // The zoom is only stored here and reaches drawing through getZoomScale, while the lists are
    // rebuilt from fresh core bounds.
    mZoomScale = zoomScale;
    updateSpreadBoundsForDrawingGutter();
  }

  void refresh() {
    updateSpreadBoundsForDrawingGutter();
  }

  void setGutterMode(GutterMode mode) {
    mGutterMode = mode;
    updateSpreadBoundsForDrawingGutter();
  }

  /**
   * 指定されたスプレッドのギャップバウンズを追加します。
   * 
   * @param bounds 追加先のギャップバウンズリスト。
   * @param spreadIndex ビュースプレッドのインデックス。
   */
  private void addSpreadBoundsForDrawingGutterIfNeeded(
      List<Rect> bounds, int spreadIndex) {
    if (shouldDrawGutter(spreadIndex)) {
      bounds.add(mCore.getSpreadBounds(spreadIndex));
    }
  }

  /**
   * ギャップを描画するスプレッドバウンズリストの最新の状態に更新します。
   */
  private void updateSpreadBoundsForDrawingGutter() {
    // Both lists are cleared first, so each rebuild drops entries that no longer apply.
    mLeftTextureSpreadBoundsForDrawingGutter.clear();
    mRightTextureSpreadBoundsForDrawingGutter.clear();
    if (mMode == null) {
      return;
    }

    switch (mMode) {
      case SINGLE_ALL:
        // Indices 0 to 2 all go to one list, the one for the compositor the attach switch used in
        // this mode.
        List<Rect> bounds =
            mCore.isRtl() ? mLeftTextureSpreadBoundsForDrawingGutter
                : mRightTextureSpreadBoundsForDrawingGutter;
        addSpreadBoundsForDrawingGutterIfNeeded(bounds, 0);
        addSpreadBoundsForDrawingGutterIfNeeded(bounds, 1);
        addSpreadBoundsForDrawingGutterIfNeeded(bounds, 2);
        break;

      case SINGLE_CENTER_ONLY:
        if (mCore.isRtl()) {
          addSpreadBoundsForDrawingGutterIfNeeded(
              mLeftTextureSpreadBoundsForDrawingGutter, 1);
        } else {
          addSpreadBoundsForDrawingGutterIfNeeded(
              mRightTextureSpreadBoundsForDrawingGutter, 1);
        }
        break;

      case DUAL_LEFT:
        // Index 0 goes to the left list and index 1 to the right, mirroring how this mode attaches
        // spreads.
        addSpreadBoundsForDrawingGutterIfNeeded(
            mLeftTextureSpreadBoundsForDrawingGutter, 0);
        addSpreadBoundsForDrawingGutterIfNeeded(
            mRightTextureSpreadBoundsForDrawingGutter, 1);
        break;

      case DUAL_RIGHT:
        addSpreadBoundsForDrawingGutterIfNeeded(
            mLeftTextureSpreadBoundsForDrawingGutter, 1);
        addSpreadBoundsForDrawingGutterIfNeeded(
            mRightTextureSpreadBoundsForDrawingGutter, 2);
        break;

      default:
        throw new IllegalStateException();
    }
  }

  private boolean shouldDrawGutter(int spreadIndex) {
    // Only spreads that show two pages get a gutter. In SHOW_IF_BOTH_REFLOWABLE, a single
    // prepaginated slot is enough to suppress it.
    if (!mCore.isShowingTwoPageSpread(spreadIndex)) {
      return false;
    }

    switch (mGutterMode) {
      case NONE:
        return false;
      case SHOW_IF_BOTH_REFLOWABLE:
        return !mCore.hasPrepaginatedSlot(spreadIndex);
      case SHOW:
        return true;
      default:
        throw new IllegalStateException();
    }
  }

  private class CompositorListenerImpl implements CompositorListener {
    @Override
    public void onStartRendering() {
      // Either compositor starting to render marks the whole pair as renderable.
      mIsRenderable = true;
    }

    @Override
    public void onFinishRendering() {

    }
  }

}
