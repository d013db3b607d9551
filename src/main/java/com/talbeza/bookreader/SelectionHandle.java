package com.talbeza.bookreader;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * ユーザーに文字列選択可能な位置を表示するためのハンドル。
 * 選択範囲の先頭と末尾に表示される。
 */
public interface SelectionHandle {

    /**
     * ハンドルを描画する。
     *
     * @param canvas Canvas
     * @param parameters 文字列選択ハンドルの描画に必要なパラメータ
     */
    void draw(Canvas canvas, SelectionHandleParameters parameters);

    /**
     * タップされたポイントを判定する。
     *
     * @param point タップしたポイント
     * @param parameters 文字列選択ハンドルの判定に必要なパラメータ
     */
    boolean hitTest(PointF point, SelectionHandleParameters parameters);
}
