/*
 * Holds one search hit as created by PdfTextSearcher: the searched text, the text read around the
 * hit, its page, the rectangles covering it and its running order across the search.
 */
package jp.welvimex.android.pdfium;

/**
 * Text search result.
 */
public class PdfTextSearchResult {

    //
    // Fields
    //

    private final String mTargetText;
    /**
     * Target text plus up to the around length of characters on each side, as read from the page.
     */
    private final String mWithAroundText;
    private final int mPageIndex;
    private final PdfRect[] mRects;
    /**
     * Zero-based hit number counted across all pages of one search and not reset per page.
     */
    private final int mHitOrder;

    //
    // Methods
    //

    PdfTextSearchResult(String targetText,
                               String result,
                               int pageIndex,
                               PdfRect[] rects,
                               int hitOrder) {
        mTargetText = targetText;
        mWithAroundText = result;
        mPageIndex = pageIndex;
        mRects = rects;
        mHitOrder = hitOrder;
    }

    public String getTargetText() {
        return mTargetText;
    }

    public String getWithAroundText() {
        return mWithAroundText;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    /**
     * Returns the stored array itself, so a caller's changes show in this result.
     */
    public PdfRect[] getRects() {
        return mRects;
    }

    public int getHitOrder() {
        return mHitOrder;
    }

}
