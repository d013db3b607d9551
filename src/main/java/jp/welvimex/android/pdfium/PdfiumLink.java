/*
 * Mutable pair of a start position and a link handle, both starting at zero.
 */
package jp.welvimex.android.pdfium;

class PdfiumLink {

    //
    // Fields
    //

    public int startPos = 0;
    public long hLinkLink = 0;

}
