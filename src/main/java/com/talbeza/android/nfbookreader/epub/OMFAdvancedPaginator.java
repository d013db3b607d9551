/*
 * Lays out an OMF book with every chapter as exactly one page and passes the result to
 * mResultReturner. start fixes the call order: the page progression direction comes first because
 * the page-side adjustment turns physical sides into logical ones with it. Next, one ChapterLayout
 * per chapter is built. Last, a PaginatedEPUBContent of single-page chapters is wrapped in a
 * PaginatedEPUBContentProxy.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.SpreadLayoutSpec;

/**
 * 各チャプターを1ページとしてレイアウトする Paginator クラスです。
 */
final class OMFAdvancedPaginator extends Paginator {
    /**
     * Indexed like mChapters; in portrait double view some entries are replaced by centered
     * layouts.
     */
    private ChapterLayout[] mLayouts;
    private PageProgressionDirection mDirection;

    protected OMFAdvancedPaginator(Starter starter) {
        super(starter);
    }

    @Override
    protected void start() {
        computePageProgressionDirection();
        createChapterLayouts();
        createPaginatedEPUBContentProxy(createPaginatedEPUBContent());
    }

    private void computePageProgressionDirection() {
        // Landscape single view always runs top to bottom; other views use the preferred
        // horizontal direction, defaulting to left to right when none is set.
        if (mParameter.omfPageViewType == BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE) {
            mDirection = PageProgressionDirection.TOP_TO_BOTTOM;
        } else {
            if (mPreferredDirection == null) {
                mDirection = PageProgressionDirection.LEFT_TO_RIGHT;
            } else {
                switch (mPreferredDirection) {
                    case LEFT_TO_RIGHT:
                        mDirection = PageProgressionDirection.LEFT_TO_RIGHT;
                        break;
                    case RIGHT_TO_LEFT:
                        mDirection = PageProgressionDirection.RIGHT_TO_LEFT;
                        break;
                }
            }
        }
    }

    private void createChapterLayouts() {
        mLayouts = new ChapterLayout[mChapters.size()];
        for (int i = 0; i < mLayouts.length; ++i) {
            mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), null, true);
        }
        if (mParameter.omfPageViewType == BookEPUB.OMFPageViewType.PORTRAIT_DOUBLE) {
            amendPageSides();
        }
    }

    /**
     * 隣のページと見開きにならないページを中央配置に置き換えます。
     */
    private void amendPageSides() {
        // A verso page stays paired only with a recto directly after it, and a recto only with a
        // verso directly before it; unpaired pages become centered. Example: sides VERSO, RECTO,
        // RECTO keep the first two as a spread and center the third.
        for (int i = 0; i < mLayouts.length; i++) {
            switch (getLogicalPageSide(i)) {
                case VERSO:
                    if (getLogicalPageSide(i + 1) != LogicalPageSide.RECTO) {
                        mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), SpreadLayoutSpec.PageSide.CENTER, true);
                    }
                    break;
                case RECTO:
                    if (getLogicalPageSide(i - 1) != LogicalPageSide.VERSO) {
                        mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), SpreadLayoutSpec.PageSide.CENTER, true);
                    }
                    break;
            }
        }
    }

    private LogicalPageSide getLogicalPageSide(int index) {
        // Null never equals VERSO or RECTO, so a recto first page or a verso last page counts as
        // unpaired.
        if (index < 0 || mLayouts.length <= index) {
            return null;
        }
        return mLayouts[index].getFirstPageSide().toLogical(mDirection);
    }

    private PaginatedEPUBContent createPaginatedEPUBContent() {
        PaginatedEPUBContent paginatedEPUBContent
            = new PaginatedEPUBContent(mDirection, mChapters, mMaxPageCount, mRenderingController, (mParameter.omfPageViewType != null));
        // 各チャプターでビルダーを共通化
        PaginatedChapter.Builder pcb = new PaginatedChapter.Builder();
        pcb.callback = paginatedEPUBContent;
        pcb.renderingController = mRenderingController;
        pcb.renderingSummary = null;
        // One slot each because every chapter has a single page; the bounds slot stays null.
        pcb.pageSourceBounds = new Rect[1];  // PageSourceBounds は null を指定。
        pcb.pageSides = new PhysicalPageSide[1]; // チャプターごとに最初のページの開き位置を設定
        pcb.pageProgressionDirection = mDirection;
        pcb.backgroundColor = mBackgroundColor;
        pcb.loadingImageBuilder = mLoadingImageBuilder;
        pcb.dropShadowSet = mDropShadowSet;

        for (int i = 0; i < mLayouts.length; ++i) {
            pcb.layout = mLayouts[i];
            // With one page per chapter, chapter i starts at page i.
            pcb.firstPageNo = i;
            // The shared pageSides slot is overwritten before each build with that chapter's first
            // page side.
            pcb.pageSides[0] = mLayouts[i].getFirstPageSide();
            paginatedEPUBContent.addChapterAtTail(pcb.build());
        }
        paginatedEPUBContent.fixPageCount(true, true);
        return paginatedEPUBContent;
    }

    private void createPaginatedEPUBContentProxy(PaginatedEPUBContent content) {
        PaginatedEPUBContentProxy reader =
                new PaginatedEPUBContentProxy(content, mPublication, mForegroundLooper, RenderingController.getWebViewThreadLooper());
        mResultReturner.setResult(reader);
    }
}
