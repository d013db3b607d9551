/*
 * Signals an unusable document; only this package can construct it.
 */
package jp.welvimex.android.pdfium;

/**
 * 文書として利用不可能
 */
public class BrokenDocumentException extends PdfiumException {

    BrokenDocumentException(String message) {
        super(message);
    }

}
