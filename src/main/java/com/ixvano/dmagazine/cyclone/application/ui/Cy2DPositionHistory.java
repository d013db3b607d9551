/*
 * Pairs two one-dimensional histories, one for X and one for Y, and forwards each call to both so
 * they keep equal length and shift in step. pushValue slides both before setting both current
 * values.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

/**
 * 過去の座標（２次元）
 */
public class Cy2DPositionHistory {
  // 座標成分
  private final Cy1DPositionHistory mPositionX;
  private final Cy1DPositionHistory mPositionY;

  public Cy2DPositionHistory(int historyNum) {
    // Clamped to at least two here as well as inside each history, so both components get the same
    // size and getHistorySize can read X alone.
    historyNum = Math.max(2, historyNum);
    mPositionX = new Cy1DPositionHistory(historyNum);
    mPositionY = new Cy1DPositionHistory(historyNum);
  }

  /** 現在値を取得 */
  public float getCurrentX() {
    return mPositionX.getCurrentValue();
  }

  /** 現在値を取得 */
  public float getCurrentY() {
    return mPositionY.getCurrentValue();
  }

  /** iフレーム前の座標を取得 */
  public float getX(int i) {
    return mPositionX.getValue(i);
  }

  /** iフレーム前の座標を取得 */
  public float getY(int i) {
    return mPositionY.getValue(i);
  }

  /** 履歴サイズ */
  public int getHistorySize() {
    return mPositionX.getHistorySize();
  }

  /** 過去１フレーム分の座標を全て１フレーム分昔の座標にする */
  public void slide() {
    mPositionX.slide();
    mPositionY.slide();
  }

  /** 現在の座標をセットする */
  public void setValue(float x, float y) {
    mPositionX.setValue(x);
    mPositionY.setValue(y);
  }

  /** 座標を更新 */
  public void pushValue(float x, float y) {
    slide();
    setValue(x, y);
  }

  public void reset(float x, float y) {
    mPositionX.reset(x);
    mPositionY.reset(y);
  }
}
