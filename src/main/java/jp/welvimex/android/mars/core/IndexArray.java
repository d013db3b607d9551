/*
 * Index buffer: put entries, update, bind for drawing, destroy.
 */
package jp.welvimex.android.mars.core;

/**
 * Indexの配列です。
 */
interface IndexArray {

  void bind();

  void destroy();

  void put(int n, int vertexIndex);

  int getLength();

  void update();

}
