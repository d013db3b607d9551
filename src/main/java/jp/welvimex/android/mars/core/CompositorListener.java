/*
 * Package-private listener with one callback before rendering and one after.
 */
package jp.welvimex.android.mars.core;

/**
 * コンポジタの描画の開始と終了を受け取る.
 */
interface CompositorListener {
    void onStartRendering();

    void onFinishRendering();
}
