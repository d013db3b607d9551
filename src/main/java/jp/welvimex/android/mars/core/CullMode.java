/*
 * Three culling choices: nothing, front faces or back faces; CurlMesh always sets NONE.
 */
package jp.welvimex.android.mars.core;

/**
 * 描画時に裏向き・表向きの面を省くか. 序数をネイティブ側へ渡す.
 */
public enum CullMode {
    NONE,
    FRONT,
    BACK
}
