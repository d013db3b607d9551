package jp.welvimex.android.pdfium;

/**
 * An instance of this class is used in highlight function.
 */
public class PdfTextRects {
    private final String mText;
    private final PdfRect[] mRects;

    /**
     * Keeps the array as given, without a copy; getRects returns that same array.
     */
    PdfTextRects(String text, PdfRect[] rects) {
        mText = text;
        mRects = rects;
    }

    /**
     * Get text that rectangles represent.
     *
     * @return text
     */
    public String getText() {
        return mText;
    }

    /**
     * Get text rect array.
     *
     * @return array
     */
    public PdfRect[] getRects() {
        return mRects;
    }
}
