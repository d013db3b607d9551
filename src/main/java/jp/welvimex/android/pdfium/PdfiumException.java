/*
 * Base checked exception of this package; it carries only a message and is created only by package
 * code.
 */
package jp.welvimex.android.pdfium;

public class PdfiumException extends Exception {

    //
    // Methods
    //

    PdfiumException(String message) {
        super(message);
    }

}
