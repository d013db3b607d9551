/*
 * Runs a text search over a page range on its own thread, reports each hit to a callback and
 * collects all hits for a final callback. run checks the input, calls onTextSearchStart, then
 * searches the pages in order through searchInPage. searchInPage walks a native find handle and
 * reads context text and rectangles for each hit. It stops early when onTextFind returns false or
 * terminate is called. The document and callback are held weakly, so losing either halts the
 * search, and cleanup clears both references and the result list on each return from run.
 */
package jp.welvimex.android.pdfium;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Asynchronous PDF text search thread class.
 */
public class PdfTextSearcher extends Thread {

    //
    // Interfaces
    //

    public interface SearchCallback {
        /**
         * Text search start callback.
         *
         * @param targetText target text.
         */
        void onTextSearchStart(String targetText);

        /**
         * Text found callback, called for each hit.
         *
         * @param result  a text search result
         * @return Return true when you want to continue text search,
         *   return false when you want to stop text search.
         */
        boolean onTextFind(PdfTextSearchResult result);

        /**
         * Text search finished callback.
         *
         * @param results all text search results
         */
        void onTextSearchFinish(PdfTextSearchResult[] results);
    }

    //
    // Fields
    //

    private final WeakReference<PdfDocument> mDocumentRef;
    private final WeakReference<SearchCallback> mCallbackRef;
    private final ArrayList<PdfTextSearchResult> mResults;

    private final String mTargetText;
    private final int mStartPageIndex;
    private final int mEndPageIndex;
    private final int mAroundLength;

    /**
     * Running hit number, incremented across pages, so hits are numbered 0, 1, 2 in the order
     * found.
     */
    private int mResultCount;
    /**
     * Volatile so that a terminate call from another thread is seen by the search loop.
     */
    private volatile boolean mIsTerminated;

    //
    // Methods
    //

    PdfTextSearcher(PdfDocument doc,
                    SearchCallback callback,
                    String targetText,
                    int startPageIndex,
                    int endPageIndex,
                    int aroundLength) {
        mDocumentRef = new WeakReference<>(doc);
        mCallbackRef = new WeakReference<>(callback);
        mResults = new ArrayList<>();

        mTargetText = targetText;
        mStartPageIndex = startPageIndex;
        mEndPageIndex = endPageIndex;
        mAroundLength = aroundLength;

        mResultCount = 0;
        mIsTerminated = false;
    }

    @Override
    public void run() {
        // An empty target, a stop request or a missing document or callback returns before any
        // callback, including onTextSearchStart.
        if (mTargetText == null || mTargetText.isEmpty() || !shouldContinue()) {
            cleanup();
            return;
        }

        mCallbackRef.get().onTextSearchStart(mTargetText);

        for (int pageIndex = mStartPageIndex; pageIndex <= mEndPageIndex; ++pageIndex) {
            if (!shouldContinue()) {
                cleanup();
                return;
            }

            // A BrokenPageException from one page skips only that page; later pages are still
            // searched.
            try {
                searchInPage(pageIndex);
            } catch (BrokenPageException ignore) {
            }
        }

        // Reached only when the loop runs out of pages; a stop seen at the top of a page returns
        // earlier without this call, so a stop during the last page still gets it.
        SearchCallback callback = mCallbackRef.get();
        if (callback != null) {
            callback.onTextSearchFinish(
                    mResults.toArray(new PdfTextSearchResult[mResults.size()]));
        }

        cleanup();
    }

    private void searchInPage(int pageIndex) throws BrokenPageException {
        PdfDocument doc = mDocumentRef.get();
        SearchCallback callback = mCallbackRef.get();
        if (doc == null || callback == null) {
            terminate();
            return;
        }

        doc.loadPage(pageIndex);

        // Searches from character index 0 with flags 0; the handle is closed by textFindClose on
        // both exits below.
        long searchHandle = doc.textFindStart(pageIndex, mTargetText, 0L, 0);
        while (doc.textFindNext(searchHandle)) {
            if (isTerminated()) {
                doc.textFindClose(searchHandle);
                return;
            }

            int schIndex = doc.textGetSchResuleIndex(searchHandle);
            int schCount = doc.textGetSchCount(searchHandle);
            // With around length 5, a hit at index 3 reads from index 0 and a hit at index 20
            // reads from index 15; both read target length plus 10 characters, so a clamped start
            // gives less leading and more trailing context.
            String result = doc.textGetText(pageIndex,
                                            schIndex > mAroundLength? schIndex - mAroundLength : 0,
                                            mTargetText.length() + (mAroundLength * 2));

            // schCount is the hit's character count, used to find how many rectangles cover the
            // hit.
            int rectCount = doc.textCountRects(pageIndex, schIndex, schCount);
            PdfRect[] rects = new PdfRect[rectCount];
            for (int rectIndex = 0; rectIndex < rectCount; ++rectIndex) {
                // Each rectangle is filled as four doubles and copied into a PdfRect in the same
                // order.
                double[] coords = new double[4];
                doc.textGetRect(pageIndex, rectIndex, coords);
                rects[rectIndex] = new PdfRect(coords[0], coords[1], coords[2], coords[3]);
            }

            PdfTextSearchResult searchResult = new PdfTextSearchResult(
                    mTargetText, result, pageIndex, rects, mResultCount++);
            mResults.add(searchResult);

            // Returning false only sets the flag; the while loop sees it when the next hit is
            // found and closes the handle there, or ends normally if no hit follows.
            if (!callback.onTextFind(searchResult)) {
                terminate();
            }
        }
        doc.textFindClose(searchHandle);
    }

    protected void cleanup() {
        // The finish callback already got its own array from toArray, so clearing the list leaves
        // that array intact.
        mResults.clear();
        mCallbackRef.clear();
        mDocumentRef.clear();
    }

    protected boolean shouldContinue() {
        return !isTerminated()
                && mDocumentRef.get() != null
                && mCallbackRef.get() != null;
    }

    public void terminate() {
        mIsTerminated = true;
    }

    public boolean isTerminated() {
        return mIsTerminated;
    }

}
