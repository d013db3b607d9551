/*
 * Bookmark entry built only within this package: the title and nesting level are stored directly,
 * and the destination is read from the wrapped action on each call.
 */
package jp.welvimex.android.pdfium;

/**
 * 文書のしおり情報
 */
public class PdfBookmark {
    private final PdfiumAction mAction;
    private final String mTitle;
    private final int mLevel;

    PdfBookmark(PdfiumAction action, String title, int level) {
        mAction = action;
        mTitle = title;
        mLevel = level;
    }

    public String getDest() {
        return this.mAction.getDest();
    }

    public String getTitle() {
        return mTitle;
    }

    // しおりの階層
    public int getLevel() {
        return mLevel;
    }
}
