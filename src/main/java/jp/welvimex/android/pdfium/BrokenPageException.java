/*
 * Signals page content that failed to parse; only this package constructs it.
 */
package jp.welvimex.android.pdfium;

/**
 * ページ内容のパースに失敗した場合に発生する例外
 */
public class BrokenPageException extends PdfiumException {

    BrokenPageException(String message) {
        super(message);
    }

}
