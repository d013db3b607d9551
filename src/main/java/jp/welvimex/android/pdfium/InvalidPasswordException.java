/*
 * Signals a wrong password; only this package can create it.
 */
package jp.welvimex.android.pdfium;

/**
 * パスワード間違い
 */
public class InvalidPasswordException extends PdfiumException {

  InvalidPasswordException(String message) {
    super(message);
  }
}
