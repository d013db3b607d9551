/*
 * Draws the binding at a spread's horizontal center: a solid black strip, with a half-transparent
 * shadow that fades outward on one or both sides. One four-vertex quad covering the whole surface
 * is built and recoloured for each surface size. Each strip is drawn by translating and scaling
 * that quad. onAttach supplies the context and vertex array, and onSurfaceChanged supplies the
 * size; either order works, because both rebuild the vertices once the other has also run.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Color;
import android.graphics.Rect;

/**
 * スプレッド中央の綴じ目（黒枠と影）を描画します。
 */
class GutterRenderer {
  /** 黒枠の幅。 */
  private static final float BORDER_WIDTH = 2.0f;

  /** 影の幅。 */
  private static final float SHADOW_WIDTH = 10.0f;

  private GraphicsContext mContext;
  private VertexArray mVertices;
  private int mSurfaceWidth;
  private int mSurfaceHeight;

  void onSurfaceChanged(int width, int height) {
    mSurfaceWidth = width;
    mSurfaceHeight = height;
    updateVertices();
  }

  void onAttach(GraphicsContext context) {
    mContext = context;
    // Four vertices form one quad as a triangle strip.
    mVertices = mContext.createVertexArray(4);
    updateVertices();
  }

  void onDetach() {
    if (mVertices != null) {
      mVertices.destroy();
      mVertices = null;
    }
    mContext = null;
  }

  void drawLeft(Rect physicalSpreadBounds, float zoomScale, float density) {
    draw(physicalSpreadBounds, zoomScale, density, true, false);
  }

  void drawRight(Rect physicalSpreadBounds, float zoomScale, float density) {
    draw(physicalSpreadBounds, zoomScale, density, false, true);
  }

  void draw(Rect physicalSpreadBounds, float zoomScale, float density) {
    draw(physicalSpreadBounds, zoomScale, density, true, true);
  }

  private void draw(Rect physicalSpreadBounds, float zoomScale, float density,
      boolean left, boolean right) {
    // Nothing is drawn until onAttach has run.
    if (mContext == null || mVertices == null) {
      return;
    }

    if (!left && !right) {
      return;
    }

    mVertices.bind();

    // 黒枠の幅はデバイスのpixel densityと倍率に依存する
    float borderWidth = BORDER_WIDTH * density * zoomScale / 2.0f;

    // 影に関しても同様
    float shadowWidth = SHADOW_WIDTH * density * zoomScale / 2.0f;

    // 黒枠の幅がスクリーンの半分を超えないように制限する
    float widthLimit = mSurfaceWidth / 2.0f;
    // With density 2 and zoom 1.5, the border is 3 and the shadow is 15. On a 20 px surface the
    // limit is 10, so the shadow is cut to 7.
    if (borderWidth > widthLimit) {
      borderWidth = widthLimit;
    }

    // 黒枠と影の合計幅がスクリーンの半分を超えないように制限する
    if (borderWidth + shadowWidth > widthLimit) {
      shadowWidth = widthLimit - borderWidth;
    }

    // スプレッド中央の座標
    float centerX = physicalSpreadBounds.centerX();

    // 描画する領域上端
    float physicalTop = physicalSpreadBounds.top;

    // 描画する領域の高さ
    float height = physicalSpreadBounds.height();

    mContext.clearTexture();
    {
      // アンビエントを白に設定する
      mContext.setAmbient(Color.WHITE);

      // ブレンドカラーを不透明な黒色に設定する
      mContext.setBlendColor(Color.BLACK);

      // 頂点カラーを無効にする
      mContext.setVertexColorEnabled(false);

      // 黒枠の左・右半分を描画する
      if (left) {
        // The left half spans from centerX minus the border width to centerX; the right half spans
        // from centerX outward.
        drawQuad(
            centerX - borderWidth,
            physicalTop,
            borderWidth,
            height);
      }

      if (right) {
        drawQuad(
            centerX,
            physicalTop,
            borderWidth,
            height);
      }

      // Clamping can leave no room for a shadow, in which case the shadow is skipped.
      if (shadowWidth > 0.0f) {
        // ブレンドカラーを透明に設定する
        mContext.setBlendColor(Color.TRANSPARENT);

        // 頂点カラーを有効にする
        mContext.setVertexColorEnabled(true);

        // 影の左・右半分を描画する
        if (left) {
          drawQuad(
              centerX - borderWidth - shadowWidth,
              physicalTop,
              shadowWidth,
              height);
        }

        if (right) {
          // Starting at the outer edge with a negative width mirrors the quad, so its dark side
          // still lies against the border.
          drawQuad(
              centerX + borderWidth + shadowWidth,
              physicalTop,
              -shadowWidth,
              height);
        }
      }
    }
  }

  private void drawQuad(float x, float y, float width, float height) {
    if (mContext == null) {
      return;
    }

    mContext.loadIdentity();
    mContext.translate(x, y, 0.0f);
    // The quad spans the full surface, so dividing by the surface size turns the requested width
    // and height into scale factors.
    mContext.scale(
        width / mSurfaceWidth,
        height / mSurfaceHeight,
        1.0f);
    mContext.drawPrimitive(PrimitiveType.TRIANGLE_STRIP, 0, 4);
  }

  private void updateVertices() {
    if (mVertices == null || mSurfaceWidth == 0 || mSurfaceHeight == 0) {
      return;
    }

    {
      // Vertices at x=0 are transparent and those at full width are half-opaque black, which gives
      // the shadow its fade.
      int outColor = Color.argb(128, 0, 0, 0);

      mVertices.moveTo(0);
      mVertices.setPosition(0, 0, 1.0f);
      mVertices.setColor(Color.TRANSPARENT);

      mVertices.moveTo(1);
      mVertices.setPosition(0, mSurfaceHeight, 1.0f);
      mVertices.setColor(Color.TRANSPARENT);

      mVertices.moveTo(2);
      mVertices.setPosition(mSurfaceWidth, 0, 1.0f);
      mVertices.setColor(outColor);

      mVertices.moveTo(3);
      mVertices.setPosition(mSurfaceWidth, mSurfaceHeight, 1.0f);
      mVertices.setColor(outColor);

      mVertices.update();
    }
  }

}
