/*
 * Collects rendered EPUB chapters into a sheet list and answers page-number requests for URIs and
 * chapter indices. Chapters arrive through addChapterAtHead or addChapterAtTail, which feed their
 * pages into mSheets until the page cap makes fixPageCount close both ends. Requests that cannot
 * be answered yet wait in mRequestsPageNoForReference and are retried after each chapter is added
 * and when the page count becomes fixed. The current chapter, set through the chapter callback,
 * picks which paginated chapters the RenderingController preloads, and the other chapter callbacks
 * are passed on to the ContentListener when one is set.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.DynamicAdvertisementManager;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetFactory;
import com.talbeza.android.nfbookreader.rendering.SheetList;
import com.talbeza.android.nfbookreader.scalescroll.ComicManager;
import com.talbeza.util.epub.DynamicAdvertisement;
import com.talbeza.util.epub.cfi.CFIParser;
import com.talbeza.util.epub.cfi.CFISyntaxException;
import com.talbeza.util.epub.cfi.Step;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link PaginatedChapter} をページネーションし、ページの集合である
 * {@link Sheet} に格納する。
 */
final class PaginatedEPUBContent extends PaginatedContent implements PaginatedChapter.Callback,
        EPUBSearchManager.ChapterManager {

    /**
     * Every chapter given at construction; URI, CFI, char-index and spine-index lookups search
     * this list, not the paginated one.
     */
    private final List<Chapter> mChapters;
    /**
     * Only chapters added through addChapterAtHead or addChapterAtTail, with head additions
     * inserted at index 0 so the list order follows the added order of pages.
     */
    private final List<PaginatedChapter> mPaginatedChapters;
    private final SheetList<EPUBPage> mSheets;
    private final PageProgressionDirection mPageProgressionDirection;
    /**
     * Page cap checked in addPages; holds Integer.MAX_VALUE when the constructor was given 0 or
     * less.
     */
    private final int mMaxPageCount;
    private final RenderingController mRenderingController;
    private final EPUBSearchManager mSearchManager;
    private ComicManager mComicManager;
    private PaginatedChapter mCurrentChapter;
    private PageView.AnimationType mAnimationType;

    /**
     * Requests that could not be answered yet; handleAllRequestsSheetForReference retries them and
     * removes each one that gets handled.
     */
    private final List<TaskBroker<Serializable, Integer>> mRequestsPageNoForReference = new ArrayList<TaskBroker<Serializable, Integer>>();
    /**
     * Null means the sheet list is not in comic mode and computeScrollOffset does nothing.
     */
    private PageView.ScrollDirection mScrollDirection = null;
    private boolean mIsClosed;
    /**
     * コンテンツ全体（紙面の集合）を提供するコンストラクタ。
     *
     * @param pageProgressionDirection 文書の方向
     * @param chapters 全チャプター
     * @param maxPageCount trimming しない場合は 0 以下の値
     */
    public PaginatedEPUBContent(PageProgressionDirection pageProgressionDirection,
            List<Chapter> chapters, int maxPageCount,
            RenderingController renderingController, boolean isComicMode) {
        // Passes skipFixPageCount as false, so an empty chapter list fixes the page count at once.
        this(pageProgressionDirection, chapters, maxPageCount, renderingController, isComicMode, false);
    }

    /**
     * コンテンツ全体（紙面の集合）を提供するコンストラクタ。
     *
     * @param pageProgressionDirection 文書の方向
     * @param chapters 全チャプター
     * @param maxPageCount trimming しない場合は 0 以下の値
     * @param renderingController {@link Chapter} を {@link PaginatedChapter} にレンダリングする {@link RenderingController}
     * @param isComicMode SheetList を漫画モードで動作させる場合 true
     * @param skipFixPageCount チャプターがない場合にページ数を確定させないなら true
     */
    public PaginatedEPUBContent(PageProgressionDirection pageProgressionDirection,
            List<Chapter> chapters, int maxPageCount,
            RenderingController renderingController, boolean isComicMode, boolean skipFixPageCount) {
        // A value of 0 or less means no trimming, so the cap is raised to the largest int.
        if (maxPageCount <= 0) {
            maxPageCount = Integer.MAX_VALUE;
        }
        mPageProgressionDirection = pageProgressionDirection;
        SheetFactory.StandardSheetFactory baseFactory =
                new SheetFactory.StandardSheetFactory(isLeftToRight(pageProgressionDirection), isComicMode);
        mSheets = new SheetList<EPUBPage>(new EPUBSheetFactory(baseFactory));
        mChapters = chapters;
        mPaginatedChapters = new ArrayList<PaginatedChapter>(chapters.size());
        mMaxPageCount = maxPageCount;
        mRenderingController = renderingController;
        mSearchManager = new EPUBSearchManager(this);
        mComicManager = ComicManager.getInstance();
        // The listener is looked up on each new sheet rather than captured here, so a listener set
        // after construction still gets the event.
        mSheets.setNewSheetListener(new SheetList.NewSheetListener<EPUBPage>() {
            @Override
            public void newSheetAdded(SheetList<EPUBPage> sheets, Sheet sheet) {
                ContentListener listener = getContentListener();
                if (listener != null) {
                    listener.newSheetAdded(PaginatedEPUBContent.this, sheet);
                }
            }
        });
        // チャプターがなければ、この時点でページ数を確定する。
        if (mChapters.isEmpty() && !skipFixPageCount) {
            // With no chapters, addChapterAtHead and addChapterAtTail will never run, so nothing
            // else would fix either end of the page range.
            fixPageCount(true, true);
        }
    }

    /**
     * TOP_TO_BOTTOM is laid out like LEFT_TO_RIGHT here; any other enum value reaches the
     * AssertionError.
     */
    private static boolean isLeftToRight(PageProgressionDirection pageProgressionDirection) {
        switch (pageProgressionDirection) {
        case LEFT_TO_RIGHT:
        case TOP_TO_BOTTOM:
            return true;
        case RIGHT_TO_LEFT:
            return false;
        default:
            throw new AssertionError();
        }
    }

    @Override
    public Sheet getSheetForPageNo(int pageNo) {
        return mSheets.getSheetForPageNo(pageNo);
    }

    @Override
    public Sheet[] getSheetsForScrollOffset(ComicContentOperatorProxy.ScrollParam param) {
        return mSheets.getSheetsForScrollOffset(param);
    }

    @Override
    public Sheet getSheetForScrollOffset(ComicContentOperatorProxy.ScrollParam param) {
        return mSheets.getSheetForScrollOffset(param);
    }

    @Override
    public int getPageNoForReference(Serializable reference) {
        // Page numbers for references are only delivered asynchronously through
        // requestPageNoForReference.
        throw new UnsupportedOperationException();
    }

    /**
     * Tries the request immediately and queues it only when the needed chapter is not paginated
     * yet or the page count is not fixed.
     */
    public void requestPageNoForReference(TaskBroker<Serializable, Integer> requestBroker) {
        if (!handleRequestPageNoForReference(requestBroker)) {
            mRequestsPageNoForReference.add(requestBroker);
        }
    }

    public void handleAllRequestsSheetForReference() {
        if (mRequestsPageNoForReference.isEmpty()) {
            return;
        }
        // The explicit iterator lets handled requests be removed while looping; unhandled ones
        // stay for the next chapter addition or page-count fix.
        for (Iterator<TaskBroker<Serializable, Integer>> iterator = mRequestsPageNoForReference.iterator(); iterator.hasNext(); ) {
            TaskBroker<Serializable, Integer> requestBroker = iterator.next();
            if (handleRequestPageNoForReference(requestBroker))
            iterator.remove();
        }
    }

    /**
     * @return このリクエストを処理できたなら true
     */
    public boolean handleRequestPageNoForReference(TaskBroker<Serializable, Integer> requestBroker) {
        // Dispatches on the parameter type; any type other than URI or Integer is answered with
        // Integer.MIN_VALUE right away, so it can never stay queued.
        Serializable param = requestBroker.getParameter();
        if (param instanceof URI) {
            return handleRequestSheetForURI(requestBroker);
        } else if (param instanceof Integer) {
            return handleRequestSheetForIndex(requestBroker);
        } else {
            requestBroker.setResult(Integer.MIN_VALUE);
            return true;
        }
    }

    private boolean handleRequestSheetForURI(TaskBroker<Serializable, Integer> requestBroker) {
        // Starts from the URI without its fragment; a recognised fragment or a spine-index scheme
        // can replace it with the matching chapter's relative URI.
        URI uri = Utils.toURI(requestBroker.getParameter());
        URI resourceURI = Utils.removeFragment(uri);
        // Both the raw and the decoded fragment are kept because the chapter receives both when
        // the page is requested.
        String originalFragment = uri.getRawFragment();
        String fragment = uri.getFragment();
        if (fragment != null) {
            if (fragment.startsWith("epubcfi")) {
                Chapter chapter = getChapterForCFI(fragment);
                if (chapter != null) {
                    resourceURI = chapter.getRelativeURI();
                }
            } else if (fragment.startsWith("char-index")) {
                Chapter chapter = getChapterForCharIndex(fragment);
                if (chapter != null) {
                    resourceURI = chapter.getRelativeURI();
                }
            }
        }
        // Checked after the fragment cases, so a spine-index URI overrides any chapter found from
        // its fragment.
        if ("spine-index".equals(uri.getScheme())) {
            Chapter chapter = getChapterForSpineIndex(uri);
            if (chapter != null) {
                resourceURI = chapter.getRelativeURI();
            }
        }

        // The resource is tested against all chapters first, so an unknown resource gets
        // Integer.MIN_VALUE instead of waiting for pagination.
        if (Utils.indexOfChapter(resourceURI, mChapters) < 0) {
            // 指定されたリソースはチャプターに含まれない。
            requestBroker.setResult(Integer.MIN_VALUE);
            return true;
        }

        int paginatedChapterIndex = Utils.indexOfPaginatedChapter(resourceURI, mPaginatedChapters);
        // A known chapter that is not paginated yet can only appear later; once the page count is
        // fixed, no more chapters will be added.
        if (paginatedChapterIndex < 0) {
            if (mSheets.pageCountIsFixed()){
                // 既に本の末尾のページもレンダリング済みで、そのうえで当該フラグメントに
                // 相当するチャプターが見つからないのであれば、存在しないフラグメント
                // だったと結論する。
                requestBroker.setResult(Integer.MIN_VALUE);
                return true;
            }
            return false;
        }

        PaginatedChapter chapter = mPaginatedChapters.get(paginatedChapterIndex);
        // Returning true drops the request from the queue even though the page number arrives
        // later through the forwarder's callback.
        PageNoForwarder forwarder = new PageNoForwarder(requestBroker);
        chapter.requestPageForFragment(originalFragment, fragment, forwarder);
        return true;
    }

    private boolean handleRequestSheetForIndex(TaskBroker<Serializable, Integer> requestBroker) {
        // Index requests wait until the page count is fixed; the index counts paginated chapters,
        // not entries of mChapters.
        if (!mSheets.pageCountIsFixed()) {
            return false;
        }
        Integer param = (Integer) requestBroker.getParameter();
        int index = param.intValue();
        if (index < 0 || index >= mPaginatedChapters.size()) {
            requestBroker.setResult(Integer.MIN_VALUE);
            return true;
        }
        // Null fragments ask the chapter for its page without any fragment target.
        mPaginatedChapters.get(index).requestPageForFragment(null, null, new PageNoForwarder(requestBroker));
        return true;
    }

    private Chapter getChapterForCFI(String fragment) {
        Chapter chapter = null;
        try{
            // Only the second parsed step is compared with Chapter.getCFIIndex; if the steps are 6
            // and 4, the chapter whose CFI index is 4 is chosen, and a syntax error yields null so
            // the fragment-free URI is kept.
            List<Step> steps = CFIParser.parseBeginningStepsOfFragment(fragment).steps;
            if (steps.size() > 1) {
                int index = steps.get(1).index;
                for (Chapter cpt : mChapters) {
                    if (cpt.getCFIIndex() == index) {
                        chapter =  cpt;
                        break;
                    }
                }
            }
        } catch (CFISyntaxException e){
            return null;
        }
        return chapter;
    }

    private Chapter getChapterForCharIndex(String fragment) {
        Chapter chapter = null;
        if (fragment.startsWith("char-index(") && fragment.endsWith(")")) {
            // 11 is the length of the prefix "char-index(", so the substring is the text between
            // the parentheses.
            int start = 11;
            int end = fragment.length() - 1;
            String value = fragment.substring(start, end);
            int chapterIndex = 0;
            try {
                // The value 4294967301 is 1 shifted left by 32 plus 5, so the shift gives chapter
                // index 1; a value that fails to parse leaves the index at 0, the first chapter.
                long longValue = Long.parseLong(value);
                // 上位 32 ビットがチャプターのインデックス
                chapterIndex = (int)(longValue >> 32);
            } catch (NumberFormatException e) {
            }
            // A negative value shifts to a negative index and a high one exceeds the list, and
            // both give null.
            if (mChapters.size() > chapterIndex && 0 <= chapterIndex) {
                chapter = mChapters.get(chapterIndex);
            }
        }
        return chapter;
    }

    private Chapter getChapterForSpineIndex(URI uri) {
        // An unparsable scheme-specific part leaves 0, which skips the loop and returns the first
        // chapter.
        int spineIndex = 0;
        try {
            spineIndex = Integer.parseInt(uri.getSchemeSpecificPart());
        } catch (NumberFormatException ignored) {
        }

        // 対応するspineIndexのindexのchapterを返す。存在しないspineIndexの場合は最上位のchapterを返す。
        if (spineIndex > 0) {
            // Spine positions count from 1 and skip chapters with a dynamic advertisement; with
            // chapters [A, ad, B], spine index 2 gives B, and an index past the end falls through
            // to the first chapter.
            int sameLevelIndex = 1;
            for (Chapter itrChapter : mChapters) {
                if (itrChapter.getDynamicAdvertisement() != null) {
                    // spine要素に含まれない
                    continue;
                }
                if (spineIndex == sameLevelIndex) {
                    return itrChapter;
                }
                sameLevelIndex++;
            }
        }

        return mChapters.get(0);
    }

    @Override
    public List<Chapter> getChapters() {
        return mChapters;
    }

    @Override
    public PageNoManager getPageNoManager() {
        return mSheets;
    }

    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    @Override
    public List<Index> getIndexList(TaskBroker<?, ?> taskBroker) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EPUBSearchManager getSearchManager() {
        return mSearchManager;
    }

    @Override
    public void updateDynamicAdvertisement(DynamicAdvertisementManager dynamicAdvertisement) {
        if (dynamicAdvertisement == null) {
            return;
        }
        // The ad-free page numbering starts at the fixed first page number, or at
        // Integer.MIN_VALUE when the head is not fixed.
        int startPageNoWithoutAdvertisementPage = getFixedMinPageNo();
        int pageCountWithoutAdvertisementPage = 0;
        // With min page 0 and chapters of 10 pages, a 1-page ad, then 5 pages, the ad is set at
        // page 10, ad-free page 0 maps to 0 and 10 maps to 11, and the ad-free total is 15.
        for (PaginatedChapter paginatedChapter : mPaginatedChapters) {
            int pageCount = paginatedChapter.getLastPage().getPageNo() -
                    paginatedChapter.getFirstPage().getPageNo() + 1;
            DynamicAdvertisement ad = paginatedChapter.getChapter().getDynamicAdvertisement();
            if (ad != null) {
                dynamicAdvertisement.setAdvertisementPage(paginatedChapter.getFirstPage().getPageNo(), ad);
            } else {
                dynamicAdvertisement.setPageNoWithoutAdvertisementPage(startPageNoWithoutAdvertisementPage, paginatedChapter.getFirstPage().getPageNo());
                startPageNoWithoutAdvertisementPage += pageCount;
                pageCountWithoutAdvertisementPage += pageCount;
            }
        }
        dynamicAdvertisement.setPageCountWithoutAdvertisement(pageCountWithoutAdvertisementPage);
    }

    @Override
    public PaginatedChapter getPaginatedChapter(int pageNo) {
        // Linear scan over paginated chapters; those without a first or last page are skipped, and
        // null means no chapter covers the page.
        for (PaginatedChapter paginatedChapter : mPaginatedChapters) {
            EPUBPage firstPage = paginatedChapter.getFirstPage();
            EPUBPage lastPage = paginatedChapter.getLastPage();
            if (firstPage == null || lastPage == null) {
                continue;
            }
            if (firstPage.getPageNo() <= pageNo && lastPage.getPageNo() >= pageNo)  {
                return paginatedChapter;
            }
        }
        return null;
    }

    @Override
    public PaginatedChapter getNextOrPreviousChapter(PaginatedChapter paginatedChapter, LogicalDirection direction, boolean loop) {
        // A chapter not in the paginated list gives null whatever the direction.
        int index = mPaginatedChapters.indexOf(paginatedChapter);
        if (index < 0) {
            return null;
        }
        switch (direction) {
            case FORWARD:
                index++;
                break;
            case BACKWARD:
                index--;
                break;
        }
        // With loop set, going backward from index 0 wraps to the last chapter and going forward
        // past the end wraps to 0; without it, null is returned.
        if (index < 0) {
            if (loop) {
                index = mPaginatedChapters.size() - 1;
            } else {
                return null;
            }
        } else if (index >= mPaginatedChapters.size()) {
            if (loop) {
                index = 0;
            } else {
                return null;
            }
        }
        return mPaginatedChapters.get(index);
    }

    /**
     * @param chapter このコンテンツに属する PaginatedChapter
     */
    public void addChapterAtHead(PaginatedChapter chapter) {
        // Pages are handed to addPages from last to first, since this chapter goes before every
        // sheet already present.
        mPaginatedChapters.add(0, chapter);
        addPages(chapter.descendingIterator());
        // Inserting at index 0 shifts every index, so the preload set is rebuilt around the
        // current chapter.
        updateChaptersToPreload();
        // The new chapter may let queued URI requests be answered now.
        handleAllRequestsSheetForReference();
    }

    /**
     * @param chapter このコンテンツに属する PaginatedChapter
     */
    public void addChapterAtTail(PaginatedChapter chapter) {
        mPaginatedChapters.add(chapter);
        addPages(chapter.iterator());
        updateChaptersToPreload();
        handleAllRequestsSheetForReference();
    }

    private void addPages(Iterator<EPUBPage> pages) {
        while (pages.hasNext()) {
            // The cap is checked before each page; with a cap of 100 and 98 pages counted, two
            // more are added and the third triggers fixing both ends, dropping the rest.
            if (mSheets.getPageCountIncludingPending() >= mMaxPageCount) {
                fixPageCount(true, true);
                break;
            }
            EPUBPage page = pages.next();
            mSheets.add(page, page.getLogicalPageSide());
        }
    }

    /**
     * 全ページのうちで存在するもののもっとも小さな PageNo と、全
     * ページのうちで存在するもののもっとも大きな PageNo を固定する。
     *
     * @param head 先頭のページの PageNo を固定する場合に true
     * @param tail 最後のページの PageNo を固定する場合に true
     */
    public void fixPageCount(boolean head, boolean tail) {
        fixPageCount(head, tail, 0);
    }

    /**
     * ページ数を固定し、スクロール位置を計算する。
     * @param head
     * @param tail
     * @param spacing 次ページ開始位置ごとの空間
     */
    public void fixPageCount(boolean head, boolean tail , int spacing) {
        // Offsets are computed whenever both ends are requested, even if they were already fixed.
        boolean needToComputeScrollOffset = head && tail;
        // Head and tail are reset to false when already fixed, so the notifications below cover
        // only ends fixed by this call.
        if (head) {
            if (mSheets.minPageNoIsFixed()) {
                head = false;
            } else {
                mSheets.fixHead();
            }
        }
        if (tail) {
            if (mSheets.maxPageNoIsFixed()) {
                tail = false;
            } else {
                mSheets.fixTail();
            }
        }
        if (needToComputeScrollOffset) {
            computeScrollOffset(spacing);
        }
        // Nothing newly fixed means no listener calls and no retries.
        if (!head && !tail) {
            return;
        }
        // Queued requests are retried only once both ends are fixed, since that lets missing
        // chapters be judged as not found.
        if (mSheets.pageCountIsFixed()) {
            handleAllRequestsSheetForReference();
        }
        ContentListener listener = getContentListener();
        if (listener == null) {
            return;
        }
        listener.pageCountFixed(this);
        // Fixing the head reports every sheet to the listener as changed.
        if (head) {
            for (Sheet sheet : mSheets) {
                listener.sheetContentChanged(this, sheet);
            }
        }
    }

    public void setScrollDirection(PageView.ScrollDirection scrollDirection) {
        mScrollDirection = scrollDirection;
        // Comic mode of the sheet list is switched on exactly when a scroll direction is set.
        if (mScrollDirection != null) {
            mSheets.enableComicMode(true);
        } else {
            mSheets.enableComicMode(false);
        }
    }

    public void setAnimationType(PageView.AnimationType type) {
        mAnimationType = type;
    }

    /**
     * 先頭ページの PageNo が固定されていればその PageNo を返し、
     * そうでなければ {@link Integer#MIN_VALUE} を返す。
     */
    @Override
    public int getFixedMinPageNo() {
        if (mSheets.minPageNoIsFixed()) {
            return mSheets.getMinPageNo();
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public void chapterContentChanged(PaginatedChapter chapter) {
        ContentListener listener = getContentListener();
        if (listener == null) {
            return;
        }
        // Sheets overlapping the chapter's page range are reported; a chapter on pages 10 to 14
        // overlaps a sheet on pages 14 to 15.
        int startPageNo = chapter.getFirstPage().getPageNo();
        int endPageNo = chapter.getLastPage().getPageNo();
        for (Sheet sheet: mSheets) {
            if (sheet.getMinPageNo() <= endPageNo && sheet.getMaxPageNo() >= startPageNo) {
                listener.sheetContentChanged(this, sheet);
            }
        }
    }

    @Override
    public void showCustomView(PaginatedChapter pc, CustomViewListener.CustomViewContainer container) {
        ContentListener listener = getContentListener();
        if (listener == null) {
            return;
        }
        listener.showCustomView(container);
    }

    @Override
    public void hideCustomView(PaginatedChapter pc) {
        ContentListener listener = getContentListener();
        if (listener == null) {
            return;
        }
        listener.hideCustomView();
    }

    @Override
    public void setCurrentChapter(PaginatedChapter chapter) {
        mCurrentChapter = chapter;
        updateChaptersToPreload();
    }

    private void updateChaptersToPreload() {
        // A current chapter that is not paginated leaves the preload set unchanged.
        int currentIndex = mPaginatedChapters.indexOf(mCurrentChapter);
        if (currentIndex < 0) {
            return;
        }
        List<PaginatedChapter> preload = new ArrayList<PaginatedChapter>(4);
        // 今開いているチャプターとその前後のチャプターをロードする。
        Utils.getAndAddIfValidIndex(mPaginatedChapters, currentIndex, preload);
        Utils.getAndAddIfValidIndex(mPaginatedChapters, currentIndex + 1, preload);
        Utils.getAndAddIfValidIndex(mPaginatedChapters, currentIndex - 1, preload);
        Utils.getAndAddIfValidIndex(mPaginatedChapters, currentIndex + 2, preload);
        mRenderingController.setChaptersToPreload(preload);
    }

    @Override
    public void removeSearchStateFromAllChapters() {
        for (PaginatedChapter paginatedChapter : mPaginatedChapters) {
            paginatedChapter.setSearchState(null);
        }
    }

    @Override
    public void onHighlightTapped(String highlightId) {
        ContentListener listener = getContentListener();
        if (listener != null) {
            listener.highlightTapped(this, highlightId);
        }
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    @Override
    public void close() {
        mIsClosed = true;
    }

    /**
     * Offsets accumulate along the scroll axis; HORIZONTAL uses sheet widths, and any other
     * direction uses heights.
     */
    private void computeScrollOffset(int spacing) {
        if (mScrollDirection == null) {
            return;
        }
        int currentOffset = 0;
        boolean isVertical;
        switch(mScrollDirection){
            case HORIZONTAL:
                isVertical = false;
                break;
            default:
                isVertical = true;
                break;
        }
        // With sheet heights 800 and 800 and spacing 16, the vertical offsets become 0 and 816.
        for (Sheet sheet : mSheets) {
            SizeF sheetSize = sheet.getSize();
            if (isVertical) {
                sheet.setVerticalScrollOffset(currentOffset);
                currentOffset += sheetSize.getHeight() + spacing;
            } else {
                sheet.setHorizontalScrollOffset(currentOffset);
                currentOffset += sheetSize.getWidth() + spacing;
            }
        }
    }

    /**
     * Bridges a page result callback to a TaskBroker that expects a page number.
     */
    private static final class PageNoForwarder implements ResultCallback<EPUBPage> {
        private final TaskBroker<?, Integer> mTaskBroker;

        /**
         * インスタンスを生成する。
         *
         * @param taskBroker {@link #receiveResult(EPUBPage)} が受け取ったページの
         * PageNo を伝達する先。ページが null なら {@link Integer#MIN_VALUE} を伝達する。
         */
        private PageNoForwarder(TaskBroker<?, Integer> taskBroker) {
            mTaskBroker = taskBroker;
        }

        @Override
        public void receiveResult(EPUBPage page) {
            // A null page is forwarded as Integer.MIN_VALUE, the same value used above for
            // references that cannot be resolved.
            int pageNo = getPageNo(page);
            mTaskBroker.setResult(pageNo);
        }

        private int getPageNo(EPUBPage page) {
            if (page == null) {
                return Integer.MIN_VALUE;
            }
            return page.getPageNo();
        }
    }
}
