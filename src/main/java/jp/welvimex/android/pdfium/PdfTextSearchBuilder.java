/*
 * Collects the settings for one text search over a PdfDocument and turns them into a
 * PdfTextSearcher thread. The constructor sets the page range to the whole document. Each setter
 * overwrites one setting and returns the builder for chaining. build checks that the document is
 * still reachable and that a target text was given, then passes every value to the searcher's
 * constructor.
 */
package jp.welvimex.android.pdfium;

import java.lang.ref.WeakReference;

public class PdfTextSearchBuilder {

    //
    // Fields
    //

    private WeakReference<PdfDocument> mDocumentRef;
    private PdfTextSearcher.SearchCallback mCallback;
    private String mTargetText;
    private int mStartPageIndex;
    private int mEndPageIndex;
    /**
     * Characters of context taken on each side of a hit; stays 0 unless setAroundRange is called.
     */
    private int mAroundRange;

    //
    // Methods
    //

    PdfTextSearchBuilder(PdfDocument doc) {
        mDocumentRef = new WeakReference<>(doc);
        mStartPageIndex = 0;
        // The range is inclusive, so a 10-page document gives end index 9; a document with no
        // pages gives -1, and the searcher's page loop then runs no pages.
        mEndPageIndex = doc.getPageCount() - 1;
    }

    public PdfTextSearchBuilder setSearchCallback(PdfTextSearcher.SearchCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Package-private, so only code in this package can assign the target text, and build throws
     * without it.
     */
    PdfTextSearchBuilder setTargetText(String text) {
        mTargetText = text;
        return this;
    }

    public PdfTextSearchBuilder setStartPageIndex(int startPageIndex) {
        mStartPageIndex = startPageIndex;
        return this;
    }

    public PdfTextSearchBuilder setEndPageIndex(int endPageIndex) {
        mEndPageIndex = endPageIndex;
        return this;
    }

    public PdfTextSearchBuilder setAroundRange(int aroundRange) {
        mAroundRange = aroundRange;
        return this;
    }

    public PdfTextSearcher build() {
        // The document is held weakly and may be gone by now, so build throws instead of handing a
        // null document to the searcher.
        if (mDocumentRef.get() == null) {
            throw new IllegalStateException("Internal: PDF document reference is not found.");
        }

        if (mTargetText == null) {
            throw new UnsupportedOperationException("Target text is not assigned.");
        }

        return new PdfTextSearcher(mDocumentRef.get(),
                                   mCallback,
                                   mTargetText,
                                   mStartPageIndex,
                                   mEndPageIndex,
                                   mAroundRange);
    }
}
