/*
 * Holds a PDF switch and the scale that PdfDocumentWrapper uses to convert page units to pixels.
 */
package jp.welvimex.android.chogazo.core.pdf;

public class Pdf {
    public static final boolean ENABLE = true;

    public static final float RENDERING_SCALE = 32f;
}
