package jp.welvimex.android.pdfium;

import java.io.Closeable;
import java.io.IOException;

/**
 * ドキュメント読み込み用クラス
 */
public interface DocumentLoader extends Closeable {

  /**
   * ドキュメントバイト数取得
   *
   * @return バイト数
   */
  long getFileLength();

  /**
   * ドキュメントから指定データ取得
   *
   * @param buf 取得バイト配列（出力）
   * @param position 取得開始位置
   * @param size 取得サイズ
   * @return 実際に取得できたサイズ。
   * @throws IOException
   */
  int getBlock(byte[] buf, long position, int size) throws IOException;
}
