/*
 * Triangle list, strip and fan, plus line list and strip; CurlMesh draws TRIANGLES.
 */
package jp.welvimex.android.mars.core;

/**
 * 頂点列の描き方. 序数をネイティブ側へ渡す.
 */
public enum PrimitiveType {
    TRIANGLES,
    TRIANGLE_STRIP,
    TRIANGLE_FAN,
    LINES,
    LINE_STRIP
}
