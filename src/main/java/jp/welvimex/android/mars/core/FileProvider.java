package jp.welvimex.android.mars.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * ファイルアクセスを提供するインターフェースです。
 *
 */
public interface FileProvider {
  /**
   * 指定されたパスに対応する InputStream として返します。
   *
   * @param internalPath 内部ファイルパス
   * @return データに対する InputStream。
   * @throws IOException ファイルが存在しないか、読み込めなかった場合
   */
  InputStream getInputStream(String internalPath) throws IOException;

  /**
   * 指定されたパスに対応するストリームのサイズを返します。
   *
   * @param internalPath 内部ファイルパス
   * @return ストリームのサイズ。
   * @throws IOException ファイルが存在しないか、読み込めなかった場合
   */
  long getContentSize(String internalPath) throws IOException;

  /**
   * 暗号化されているかどうかを返します。
   *
   * @param internalPath 内部ファイルパス
   * @return 暗号化されている場合は <code>true</code>.
   */
  boolean isScrambled(String internalPath);
}
