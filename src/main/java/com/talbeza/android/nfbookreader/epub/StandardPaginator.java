/*
 * Builds paginated book content one chapter at a time. start picks the first chapter,
 * proceedToNextChapter advances a scattering iterator and posts to a handler on the WebView
 * thread, and paginateCurrentChapter either builds a one-page prepaginated chapter at once or asks
 * the rendering controller for a summary whose callback builds a reflowable chapter. Each built
 * chapter is added at the head or tail of the shared PaginatedEPUBContent, following the
 * iterator's last direction, and its page numbers and sides continue from the first or last page
 * already added. The content is created lazily once the page progression direction is known. A
 * proxy wrapping it is handed to the result returner as soon as it holds a page, while later
 * chapters keep arriving.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.net.URI;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This implementation of {@link Paginator} paginates one chapter at a time on the WebView
 * thread, starting from the chapter referred to by the starter's {@code startReference} and
 * alternately moving forward and backward from it.
 */
final class StandardPaginator extends Paginator {

    private static final boolean ALLOW_LAZY_PAGINATION = true;

    /**
     * Created once, lazily, by maybeCreatePaginatedEPUBContent, and set as the callback of every
     * built chapter; once it is closed, isCancelled reports true.
     */
    private PaginatedEPUBContent mContent;
    /**
     * Null until decided, either from the preferred direction in the constructor or on the first
     * rendered or prepaginated chapter; once set, maybeSetPageProgressionDirection leaves it
     * alone.
     */
    private PageProgressionDirection mPageProgressionDirection;
    /**
     * Set together with the direction: TOP_TO_BOTTOM for left-to-right, RIGHT_TO_LEFT for
     * right-to-left; read by computePaginationType for reflowable chapters.
     */
    private PaginationType mInferredPaginationType;

    /**
     * Decides chapter order, and its last movement decides whether a chapter goes to the head or
     * the tail of mContent.
     */
    private final ScatteringListIterator<Chapter> mChapterIterator;

    private EPUBPage mFirstPage;  // the first page among the chapters that have added to mContent
    private EPUBPage mLastPage;   // the last page among the chapters that have added to mContent
    /**
     * Layout of the chapter being paginated; replaced in proceedToNextChapter before the handler
     * message is posted, then read by paginateCurrentChapter, the chapter builders and
     * computePhysicalPageSides.
     */
    private ChapterLayout mCurrentLayout;

    /**
     * Each empty message posted here runs paginateCurrentChapter on the WebView thread's looper;
     * the message itself is ignored.
     */
    private final Handler mChapterHandler = new Handler(
            RenderingController.getWebViewThreadLooper()) {
        @Override
        public void handleMessage(Message msg) {
            paginateCurrentChapter();
        }
    };

    private final ResultCallback<Renderer.RenderingSummary> mRenderingCallback =
        new ResultCallback<Renderer.RenderingSummary>() {
            @Override
            public void receiveResult(Renderer.RenderingSummary summary) {
                // A null summary aborts the whole pagination instead of skipping just this
                // chapter.
                if (summary == null) {
                    StandardPaginator.this.abort();
                    return;
                }
                // The direction must be fixed before createReflowablePaginatedChapter, since the
                // content it may create and the page sides it computes both use
                // mPageProgressionDirection.
                StandardPaginator.this.maybeSetPageProgressionDirection(summary.isHorizontal);
                StandardPaginator.this.createReflowablePaginatedChapter(summary);
                // The next chapter is only started after this one has been added, so chapters
                // never overlap.
                StandardPaginator.this.proceedToNextChapter();
            }
        };

    protected StandardPaginator(Paginator.Starter starter) {
        super(starter);

        // The start index picks the first chapter paginated; the iterator then scatters outward
        // from it.
        int startIndex = computeStartIndex(starter);
        mChapterIterator = new ScatteringListIterator<>(mChapters, startIndex);

        // A usable preferred direction fixes the direction up front; otherwise it stays null until
        // a chapter is built.
        maybeDecidePageProgressionDirection();
    }

    /**
     * Returns the chapter to start from, or 0 when a page limit is set, the reference cannot be
     * parsed, or it matches no chapter.
     */
    private static int computeStartIndex(Paginator.Starter starter) {
        // With a positive page limit pagination starts at the first chapter, ignoring
        // startReference.
        if (starter.maxPageCount > 0) {
            return 0;
        }

        // when the reference can't be parsed, there's no hope to respect startReference
        URI bookBaseURI = Utils.toURI(starter.startReference);
        if (bookBaseURI == null) {
            return 0;
        }

        // The fragment is dropped so a reference into the middle of a chapter still matches that
        // chapter's URI.
        int startIndex = Utils.indexOfChapter(
                Utils.removeFragment(bookBaseURI), starter.chapters);
        if (startIndex < 0) {
            return 0;
        }
        return startIndex;
    }

    /**
     * Maps the preferred direction onto the reader's own direction enum and pagination type; a
     * null or any other value leaves both null.
     */
    private void maybeDecidePageProgressionDirection() {
        if (mPreferredDirection == null) {
            return;
        }
        switch (mPreferredDirection) {
            case LEFT_TO_RIGHT:
                mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
                mInferredPaginationType = PaginationType.TOP_TO_BOTTOM;
                break;
            case RIGHT_TO_LEFT:
                mPageProgressionDirection = PageProgressionDirection.RIGHT_TO_LEFT;
                mInferredPaginationType = PaginationType.RIGHT_TO_LEFT;
                break;
            default:
                return;
        }
    }

    /**
     * Decides only while the direction is still null: horizontal gives left-to-right with
     * top-to-bottom pagination, otherwise right-to-left with right-to-left pagination.
     */
    private void maybeSetPageProgressionDirection(boolean isHorizontal) {
        if (mPageProgressionDirection != null) {
            return;
        }
        if (isHorizontal) {
            mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
            mInferredPaginationType = PaginationType.TOP_TO_BOTTOM;
        } else {
            mPageProgressionDirection = PageProgressionDirection.RIGHT_TO_LEFT;
            mInferredPaginationType = PaginationType.RIGHT_TO_LEFT;
        }
    }

    @Override
    protected void start() {
        // With no chapters the loop never runs, so the content is created directly and handed out
        // with no pages.
        if (mChapters.isEmpty()) {
            paginateEmptyContent();
            return;
        }
        // Sizes the page-side cache for this parameter to one entry per chapter before
        // computeAndCachePageSides adds entries.
        mCache.ensurePageSideCacheCapacity(mParameter, mChapters.size());
        proceedToNextChapter();
    }

    private void paginateEmptyContent() {
        // Left-to-right is used only when no preferred direction was set.
        maybeSetPageProgressionDirection(true);
        maybeCreatePaginatedEPUBContent();
        // Forced, since the page count check would otherwise hold the result back forever at zero
        // pages.
        maybeCreatePaginatedEPUBContentProxy(true);
    }

    @Override
    public boolean isCancelled() {
        // Also true once the content has been closed, so later chapters are not paginated into
        // closed content.
        return super.isCancelled() ||
                (mContent != null && mContent.isClosed());
    }

    /**
     * Each call paginates at most one chapter; the next call comes from paginateCurrentChapter or
     * the rendering callback after that chapter is added.
     */
    private void proceedToNextChapter() {
        if (isCancelled()) {
            abort();
            return;
        }

        // When both directions are exhausted the loop simply ends, with no final step here.
        if (mChapterIterator.moveNext() == false) {
            // we have exhausted all chapters
            return;
        }

        // The layout is built before the message is posted, because paginateCurrentChapter reads
        // mCurrentLayout on the WebView thread.
        mCurrentLayout = new ChapterLayout(mParameter, mChapterIterator.current(), null,
                isBothChapterPrepaginated());

        // Invokes `paginateCurrentChapter()` through the handler on the WebView thread.
        mChapterHandler.sendEmptyMessage(0);
    }

    /**
     * True when the whole book is prepaginated, or when the current chapter is prepaginated and so
     * is its neighbour on the opposite side: the following chapter for the first side of a spread,
     * the preceding one for the second side. E.g. with right-to-left preference a RIGHT chapter
     * pairs with the next chapter if it is a LEFT prepaginated one. A null preferred direction or
     * page side gives false unless the whole book is prepaginated.
     */
    private boolean isBothChapterPrepaginated() {
        Chapter current = mChapterIterator.current();
        SpreadLayoutSpec.PageSide currentPageSide = current.getLayoutSpec().getPageSide();
        mChapterIterator.currentIndex();

        if (current.getLayoutSpec().getGlobalRenditionLayout() ==
                SpreadLayoutSpec.RenditionLayout.PREPAGINATED) {
            return true;
        }
        boolean result = false;
        if (mPreferredDirection == com.talbeza.util.epub.PageProgressionDirection.RIGHT_TO_LEFT &&
                currentPageSide == SpreadLayoutSpec.PageSide.RIGHT) {
            // These bounds checks keep getNextItem and getPrecedingItem from reading past either
            // end of the list.
            if (mChapterIterator.currentIndex() + 1 < mChapterIterator.listSize()) {
                result = checkNextForward(current, SpreadLayoutSpec.PageSide.LEFT);
            }
        } else if (mPreferredDirection == com.talbeza.util.epub.PageProgressionDirection.RIGHT_TO_LEFT &&
                currentPageSide == SpreadLayoutSpec.PageSide.LEFT) {
            if (mChapterIterator.currentIndex() - 1 >= 0) {
                result = checkNextBackward(current, SpreadLayoutSpec.PageSide.RIGHT);

            }
        } else if (mPreferredDirection == com.talbeza.util.epub.PageProgressionDirection.LEFT_TO_RIGHT &&
                currentPageSide == SpreadLayoutSpec.PageSide.LEFT) {
            if (mChapterIterator.currentIndex() + 1 < mChapterIterator.listSize()) {
                result = checkNextForward(current, SpreadLayoutSpec.PageSide.RIGHT);
            }
        } else if (mPreferredDirection == com.talbeza.util.epub.PageProgressionDirection.LEFT_TO_RIGHT &&
                currentPageSide == SpreadLayoutSpec.PageSide.RIGHT) {
            if (mChapterIterator.currentIndex() - 1 >= 0) {
                result = checkNextBackward(current, SpreadLayoutSpec.PageSide.LEFT);
            }
        }

        return result;
    }

    /**
     * True only if the current chapter and the following one are both prepaginated and the
     * following one sits on the given side.
     */
    private boolean checkNextForward(Chapter current, SpreadLayoutSpec.PageSide leftRight) {
        SpreadLayoutSpec.RenditionLayout renditionLayout = current.getLayoutSpec().getRenditionLayout();
        // instanceof also rejects a null list entry.
        if (mChapterIterator.getNextItem() instanceof Chapter) {
            Chapter next = (Chapter)mChapterIterator.getNextItem();
            SpreadLayoutSpec.RenditionLayout nextRenditionLayout = next.getLayoutSpec().getRenditionLayout();
            if (renditionLayout == SpreadLayoutSpec.RenditionLayout.PREPAGINATED &&
                    renditionLayout == nextRenditionLayout &&
                    leftRight == next.getLayoutSpec().getPageSide()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as checkNextForward, made against the preceding chapter.
     */
    private boolean checkNextBackward(Chapter current, SpreadLayoutSpec.PageSide leftRight) {
        SpreadLayoutSpec.RenditionLayout renditionLayout = current.getLayoutSpec().getRenditionLayout();
        if (mChapterIterator.getPrecedingItem() instanceof Chapter) {
            Chapter preceding = (Chapter)mChapterIterator.getPrecedingItem();
            SpreadLayoutSpec.RenditionLayout precedingRenditionLayout =
                    preceding.getLayoutSpec().getRenditionLayout();
            if (renditionLayout == SpreadLayoutSpec.RenditionLayout.PREPAGINATED &&
                    renditionLayout == precedingRenditionLayout &&
                    leftRight == preceding.getLayoutSpec().getPageSide()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs on the WebView thread. Non-reflowable chapters are built at once as one page and the
     * loop continues synchronously; reflowable ones are rendered first and continue in
     * mRenderingCallback.
     */
    private void paginateCurrentChapter() {
        if (mCurrentLayout.isReflowable() == false) {
            // The direction must be set before the content is created; with no preference, a
            // prepaginated chapter built first leads to left-to-right.
            maybeSetPageProgressionDirection(/* whatever */ true);
            createPrepaginatedPaginatedChapter();
            proceedToNextChapter();
            return;
        }

        RenderingParameter param = mCurrentLayout.getRenderingParameter();
        // isReflowable is true at this point, so the type is the inferred one, or RIGHT_TO_LEFT if
        // none is inferred yet.
        PaginationType type = computePaginationType(mCurrentLayout.isReflowable());

        mRenderingController.requestRenderingSummary(param, type, mRenderingCallback, null);
    }

    /**
     * A prepaginated chapter is a single page with no rendering summary and a null source bound,
     * numbered and sided like any other chapter.
     */
    private void createPrepaginatedPaginatedChapter() {
        maybeCreatePaginatedEPUBContent();

        PaginatedChapter.Builder builder = new PaginatedChapter.Builder();
        builder.callback = mContent;
        builder.renderingController = mRenderingController;
        builder.layout = mCurrentLayout;

        builder.renderingSummary = null;

        // A count of 1 matters when moving backward, where the chapter ends one page before the
        // current first page.
        builder.firstPageNo = computeFirstPageNoForCurrentChapter(1);
        builder.pageSourceBounds = new Rect[]{ null };

        PhysicalPageSide[] pageSides = computeAndCachePageSides(1);
        builder.pageSides = pageSides;

        builder.pageProgressionDirection = mPageProgressionDirection;
        builder.backgroundColor = getBackgroundColorForPrepaginated();
        builder.loadingImageBuilder = mLoadingImageBuilder;

        builder.dropShadowSet = mDropShadowSet;

        // Adding comes before the proxy step, which checks the content's page count.
        addChapterToContent(builder.build());

        maybeCreatePaginatedEPUBContentProxy(/* forceInvocation */ false);
    }

    /**
     * Prepaginated chapters fall back to white when no background color is set.
     */
    private int getBackgroundColorForPrepaginated() {
        if (mBackgroundColor == 0) {
            return Color.WHITE;
        }
        return mBackgroundColor;
    }

    /**
     * The isReflowable argument decides NONE before any inferred type is consulted.
     */
    private PaginationType computePaginationType(boolean isReflowable) {
        if (isReflowable == false) {
            return PaginationType.NONE;
        }
        if (mInferredPaginationType != null) {
            return mInferredPaginationType;
        }
        // just return something
        return PaginationType.RIGHT_TO_LEFT;
    }

    private void createReflowablePaginatedChapter(Renderer.RenderingSummary renderingSummary) {
        maybeCreatePaginatedEPUBContent();
        // One bound per page, so the array length is the chapter's page count, which may be zero.
        Rect[] pageSourceBounds = mCurrentLayout.computePageSourceBounds(renderingSummary);
        int pageCount = pageSourceBounds.length;

        PaginatedChapter.Builder builder = new PaginatedChapter.Builder();
        builder.callback = mContent;
        builder.renderingController = mRenderingController;
        builder.layout = mCurrentLayout;

        builder.renderingSummary = renderingSummary;

        builder.firstPageNo = computeFirstPageNoForCurrentChapter(pageCount);
        builder.pageSourceBounds = pageSourceBounds;

        PhysicalPageSide[] pageSides = computeAndCachePageSides(pageCount);
        builder.pageSides = pageSides;

        builder.pageProgressionDirection = mPageProgressionDirection;
        // Unlike prepaginated chapters, the color is passed as is, including 0.
        builder.backgroundColor = mBackgroundColor;
        builder.loadingImageBuilder = mLoadingImageBuilder;

        builder.dropShadowSet = mDropShadowSet;

        addChapterToContent(builder.build());

        maybeCreatePaginatedEPUBContentProxy(/* forceInvocation */ false);
    }

    /**
     * Numbers pages relative to the start chapter, whose first page is 0. Forward chapters
     * continue after the last page; backward chapters end just before the first page. E.g. with
     * first page 0 and a preceding chapter of 3 pages, that chapter starts at 0 - 3 = -3 and
     * covers -3 to -1.
     */
    private int computeFirstPageNoForCurrentChapter(int pageCount) {
        if (mChapterIterator.lastMovementWasForward()) {
            if (mLastPage != null) {
                return mLastPage.getPageNo() + 1;
            }
        } else {
            if (mFirstPage != null) {
                return mFirstPage.getPageNo() - pageCount;
            }
        }
        return 0;
    }

    /**
     * Remembers the logical side of the chapter's first page by chapter index. A later run with
     * the same parameter can then start that chapter on the same side when no neighbouring page is
     * known yet.
     */
    private PhysicalPageSide[] computeAndCachePageSides(int pageCount) {
        PhysicalPageSide[] pageSides = computePhysicalPageSides(pageCount);
        // An empty chapter has no first page to cache, and pageSides[0] would not exist.
        if (pageCount > 0) {
            // update the cache
            LogicalPageSide logical = pageSides[0].toLogical(mPageProgressionDirection);
            mCache.addPageSideCacheEntry(mParameter, mChapterIterator.currentIndex(), logical);
        }
        return pageSides;
    }

    /**
     * Returns pageCount alternating sides, so only the side of the first or last page has to be
     * chosen.
     */
    private PhysicalPageSide[] computePhysicalPageSides(int pageCount) {
        // Decision 1 : the chapter layout specifies the side of its first page. Yield accordingly.
        PhysicalPageSide pageSide = mCurrentLayout.getFirstPageSide();
        if (pageSide != null) {
            return createPhysicalPageSideListForward(pageSide, pageCount);
        }

        // Decision 2 : continue from the adjacent page of the chapters already added.
        if (mChapterIterator.lastMovementWasForward()) {
            if (mLastPage != null) {
                // peeked a forward chapter; the last page's side will do
                return createPhysicalPageSideListForward(
                        computePageSideFromPreviousPage(mLastPage, /* isForward */ true),
                        pageCount);
            }
        } else {
            if (mFirstPage != null) {
                // peeked a backward chapter; the first page's side will do
                return createPhysicalPageSideListBackward(
                        computePageSideFromPreviousPage(mFirstPage, /* isForward */ false),
                        pageCount);
            }
        }

        // Decision 3 : The last alternative is to fall back to the page side cache,
        //              or to verso when nothing is cached.
        LogicalPageSide logicalPageSide = mCache.getPageSideCacheEntry(mParameter,
                mChapterIterator.currentIndex());
        if (logicalPageSide == null) {
            logicalPageSide = LogicalPageSide.VERSO;
        }
        // The logical side becomes a physical one through the current direction, so the same
        // cached VERSO maps differently for left-to-right and right-to-left.
        pageSide = PhysicalPageSide.fromLogical(logicalPageSide, mPageProgressionDirection);

        return createPhysicalPageSideListForward(pageSide, pageCount);
    }

    /**
     * @param isForward an indicator of whether `page` is the last page (or the first page)
     *                  of the previous chapter.
     */
    private PhysicalPageSide computePageSideFromPreviousPage(EPUBPage page, boolean isForward) {
        // The neighbouring page takes the opposite logical side: a RECTO last page makes the
        // following chapter start on VERSO. A SPREAD page has no single side, so moving forward
        // the next page is VERSO and moving backward the preceding page is RECTO.
        LogicalPageSide logicalPageSide = page.getLogicalPageSide();
        if (logicalPageSide == LogicalPageSide.SPREAD) {
            logicalPageSide = (isForward) ? LogicalPageSide.VERSO : LogicalPageSide.RECTO;
        } else {
            logicalPageSide = logicalPageSide.reverse();
        }
        return PhysicalPageSide.fromLogical(logicalPageSide, mPageProgressionDirection);
    }

    /**
     * Fills from index 0 with alternating sides; e.g. side X with 3 pages gives X, reverse of X,
     * X. A count of 0 returns an empty array.
     */
    private PhysicalPageSide[] createPhysicalPageSideListForward(PhysicalPageSide firstPageSide,
                                                                 int pageCount) {
        PhysicalPageSide[] result = new PhysicalPageSide[pageCount];
        for (int i = 0; i < result.length; i++) {
            result[i] = firstPageSide;
            firstPageSide = firstPageSide.reverse();
        }
        return result;
    }

    /**
     * Fills from the last index down so the last page gets the given side; e.g. X with 2 pages
     * gives reverse of X, then X.
     */
    private PhysicalPageSide[] createPhysicalPageSideListBackward(PhysicalPageSide lastPageSide,
                                                                  int pageCount) {
        PhysicalPageSide[] result = new PhysicalPageSide[pageCount];
        for (int i = result.length; --i >= 0; ) {
            result[i] = lastPageSide;
            lastPageSide = lastPageSide.reverse();
        }
        return result;
    }

    /**
     * Forward chapters go to the tail and move mLastPage; backward ones go to the head and move
     * mFirstPage. The other end is set only by the first chapter added. The two flags tell the
     * content whether the start or end of the chapter list has been reached.
     */
    private void addChapterToContent(PaginatedChapter paginatedChapter) {
        boolean isFirstPage = (mChapterIterator.hasNextBackward() == false);
        boolean isLastPage = (mChapterIterator.hasNextForward() == false);
        if (mChapterIterator.lastMovementWasForward()) {
            mContent.addChapterAtTail(paginatedChapter);
            mContent.fixPageCount(isFirstPage, isLastPage);

            mLastPage = paginatedChapter.getLastPage();
            if (mFirstPage == null) {
                mFirstPage = paginatedChapter.getFirstPage();
            }
        } else {
            mContent.addChapterAtHead(paginatedChapter);
            mContent.fixPageCount(isFirstPage, isLastPage);

            mFirstPage = paginatedChapter.getFirstPage();
            if (mLastPage == null) {
                mLastPage = paginatedChapter.getLastPage();
            }
        }
    }

    /**
     * Created once, with the direction decided at that moment; every caller decides the direction
     * first.
     */
    private void maybeCreatePaginatedEPUBContent() {
        if (mContent != null) {
            return;
        }
        // Rendering processes for non-spread pages are closed only when a page view type is set.
        boolean closeRenderingProcessForNonSpreadPages =
                (mParameter.omfPageViewType != null);
        mContent = new PaginatedEPUBContent(
                mPageProgressionDirection,
                mChapters,
                mMaxPageCount,
                mRenderingController,
                closeRenderingProcessForNonSpreadPages);
    }

    private void maybeCreatePaginatedEPUBContentProxy(boolean forceInvocation) {
        // Once the returner is done, by an earlier result or a cancel, nothing more is handed out;
        // later chapters still grow mContent.
        if (mResultReturner.isDone()) {
            return;
        }

        if (forceInvocation == false &&
            mContent.getPageNoManager().getPageCount() == 0) {
            // we'll return `mContent` when at least one page has been paginated
            return;
        }

        // The proxy receives both the foreground looper and the WebView thread looper along with
        // the content.
        PaginatedEPUBContentProxy proxy = new PaginatedEPUBContentProxy(
                mContent,
                mPublication,
                mForegroundLooper,
                RenderingController.getWebViewThreadLooper());

        mResultReturner.setResult(proxy);
    }

    /**
     * Cancels the result without interrupting, and marks both ends of the content as reached, as
     * addChapterToContent does when the list is exhausted.
     */
    private void abort() {
        mResultReturner.cancel(false);

        if (mContent != null) {
            mContent.fixPageCount(true, true);
        }
    }

    /**
     * A list iterator that starts at a given index and maintains two independent cursors,
     * namely a {@code forward} index and a {@code backward} index.
     *
     *   + {@code moveNext()} - alternates between moving the forward cursor and the backward
     *                          cursor, falling back to the other one when a direction is exhausted.
     *   + {@code current()} - returns the item that the last movement has peeked
     */
    private static final class ScatteringListIterator<T> {

        private final List<T> mList;
        private int mForwardIndex;
        private int mBackwardIndex;
        private boolean mLastMovementWasForward;

        /**
         * Both cursors start at startIndex, which may equal the list size; an empty list with 0 is
         * accepted. The first moveNext tries forward, which yields startIndex itself.
         */
        public ScatteringListIterator(List<T> list, int startIndex) {
            if (list == null) {
                throw new NullPointerException();
            }
            if (startIndex < 0 || list.size() < startIndex) {
                throw new NoSuchElementException();
            }
            mList = list;
            mBackwardIndex = startIndex;
            mForwardIndex = startIndex;
            mLastMovementWasForward = false;
        }

        /**
         * The forward cursor sits one past the item it yielded, the backward cursor on its item.
         * E.g. starting at 2, a forward move sets mForwardIndex to 3 and the current index is 2.
         */
        public int currentIndex() {
            if (mLastMovementWasForward) {
                return mForwardIndex - 1;
            }
            return mBackwardIndex;
        }

        public T current() {
            return mList.get(currentIndex());
        }

        public boolean hasNextForward() {
            return mForwardIndex < mList.size();
        }

        public boolean hasNextBackward() {
            return mBackwardIndex > 0;
        }

        public int listSize() {
            return mList.size();
        }

        /**
         * Attempts to advance the iterator to the next position.
         *
         * @return true if the iterator has successfully advanced to the
         *         next position, or false when both directions are exhausted.
         */
        public boolean moveNext() {
            //noinspection SimplifiableIfStatement
            if (mLastMovementWasForward) {
                // Alternates, starting forward. E.g. start 2 in a list of 5 yields indices 2, 1,
                // 3, 0, 4; once one side is exhausted the other side continues alone.
                return moveBackward() || moveForward();
            } else {
                return moveForward() || moveBackward();
            }
        }

        private boolean moveForward() {
            if (hasNextForward() == false) {
                return false;
            }
            ++mForwardIndex;
            mLastMovementWasForward = true;
            return true;
        }

        private boolean moveBackward() {
            if (hasNextBackward() == false) {
                return false;
            }
            --mBackwardIndex;
            mLastMovementWasForward = false;
            return true;
        }

        public boolean lastMovementWasForward() {
            return mLastMovementWasForward;
        }

        /**
         * Indexes relative to the current item; callers check bounds first, since List.get throws
         * outside the list.
         */
        public Object getNextItem() {
            return mList.get(currentIndex() + 1);
        }

        public Object getPrecedingItem() {
            return mList.get(currentIndex() - 1);
        }
    }
}
