/*
 * Drawing interface used by the renderers. It provides state setters for ambient, blend and vertex
 * colour, depth testing and culling, a transform built with loadIdentity, translate and scale,
 * factories for vertex and index arrays, and drawPrimitive over a range of vertices.
 */
package jp.welvimex.android.mars.core;

/**
 * 描画処理のためのコンテキストです。
 */
interface GraphicsContext {

  void setAmbient(int color);

  void setVertexColorEnabled(boolean enabled);

  void setBlendColor(int blendColor);

  void setDepthTestMode(DepthTestMode depthTestMode);

  void setCullMode(CullMode cullMode);

  void translate(float x, float y, float z);

  void scale(float x, float y, float z);

  void clearTexture();

  void loadIdentity();

  void drawPrimitive(PrimitiveType primitiveType, int firstVertex,
      int vertexCount);

  VertexArray createVertexArray(int vertices);

  IndexArray createIndexArray(int indices);

  int getScreenWidth();

  int getScreenHeight();

}
