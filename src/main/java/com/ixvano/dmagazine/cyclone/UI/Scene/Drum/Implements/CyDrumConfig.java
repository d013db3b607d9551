/*
 * Byte and float constants shared by the drum rows. They cover the results a row update returns,
 * the column motion modes for drag and flick, and the ratios used to judge scroll centering and
 * scroll end.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

public class CyDrumConfig {
  //一列モード
  public static final byte CYDRUMROW_UPDATE_NON = 0;
  public static final byte CYDRUMROW_UPDATE = CYDRUMROW_UPDATE_NON + 1;
  public static final byte CYDRUMROW_UPDATE_RESET = CYDRUMROW_UPDATE + 1;

  //動作タイプ
  public static final byte CYDRUMCOL_MODE_NON = 0;
  public static final byte CYDRUMCOL_MODE_DRAG = CYDRUMCOL_MODE_NON + 1;   //ドラッグ
  public static final byte CYDRUMCOL_MODE_FLICK = CYDRUMCOL_MODE_DRAG + 1; //フリック

  //スクロール中心判定比率
  public static final float CYDRUM_CENTER_SELECT_RATE = 0.8f;
  /**
   * Sits just under the select rate: 0.8 - 0.01 gives 0.79.
   */
  public static final float CYDRUM_CENTER_SELECT_RATE_FIX = CYDRUM_CENTER_SELECT_RATE - 0.01f;

  //スクロール終了定数
  public static final float CYDRUM_SCROLLEND_RATE = 0.99f;
}
