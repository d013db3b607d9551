/*
 * Holds a fixed-length history of one float coordinate, never fewer than two slots, with the
 * newest value in slot 0. pushValue shifts every slot one place older, dropping the oldest, then
 * writes slot 0, and reset fills all slots with one value.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

import java.util.Arrays;

/**
 * 過去の座標（１次元）
 */
public class Cy1DPositionHistory {

  private final float[] mPositionHistory;

  public Cy1DPositionHistory(int historySize) {
    this.mPositionHistory = new float[Math.max(2, historySize)];
  }

  /** 現在値を取得 */
  public float getCurrentValue() {
    return mPositionHistory[0];
  }

  /** iフレーム前の座標を取得 */
  public float getValue(int i) {
    // 範囲制限
    i = Math.min(getHistorySize() - 1, i);
    // Out-of-range i is clamped. For example, with 3 slots getValue(-1) returns slot 0 and
    // getValue(9) returns slot 2.
    i = Math.max(0, i);
    return mPositionHistory[i];
  }

  /** 履歴サイズ */
  public int getHistorySize() {
    return mPositionHistory.length;
  }

  /** 過去１フレーム分の座標を全て１フレーム分昔の座標にする */
  public void slide() {
    for (int i = getHistorySize() - 1; i > 0; i--) {
      mPositionHistory[i] = mPositionHistory[i-1];
    }
  }

  /** 現在の座標をセットする */
  public void setValue(float value) {
    mPositionHistory[0] = value;
  }

  /** 座標を更新 */
  public void pushValue(float value) {
    slide();
    setValue(value);
  }

  public void reset(float value) {
    Arrays.fill(mPositionHistory, value);
  }
}
