package jp.welvimex.android.mars.core;

import jp.welvimex.android.mars.core.setting.ContentColor;

/**
 * マーカーを表すクラスです。
 *
 */
public class Marker {
  private final String mMarkerId;
  private final String mCfiString;
  private final ContentColor mColor;

  /**
   * マーカーを構築します。
   * @param markerId マーカーを一意に識別できるID。
   * @param cfiString このマーカーの場所を表すCFI文字列。
   * @param color このマーカーの色。
   */
  public Marker(String markerId, String cfiString, ContentColor color) {
    // The fields are final and set only here. Arguments are stored as given, because nothing
    // checks them for null.
    mMarkerId = markerId;
    mCfiString = cfiString;
    mColor = color;
  }

  /**
   * マーカーを一意に識別できるIDを返します。
   * @return マーカーを一意に識別できるID。
   */
  public String getMarkerId() {
    return mMarkerId;
  }

  /**
   * このマーカーの場所を表すCFI文字列を返します。
   * @return このマーカーの場所を表すCFI文字列。
   */
  public String getCfiString() {
    return mCfiString;
  }

  /**
   * このマーカーの色を返します。
   * @return このマーカーの色。
   */
  public ContentColor getColor() {
    return mColor;
  }
}
