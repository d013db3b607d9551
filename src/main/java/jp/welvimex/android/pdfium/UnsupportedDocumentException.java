/*
 * Signals a document this package cannot handle; carries a message and is created only by package
 * code.
 */
package jp.welvimex.android.pdfium;

public class UnsupportedDocumentException extends PdfiumException {

    //
    // Methods
    //

    UnsupportedDocumentException(String message) {
        super(message);
    }

}
