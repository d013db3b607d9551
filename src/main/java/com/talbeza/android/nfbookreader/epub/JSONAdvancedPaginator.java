/*
 * Lays out a book for JSON rendering, with each chapter shown as exactly one page. start first
 * fixes the page progression direction, because the spread checks read it. It then builds one
 * ChapterLayout per chapter; in portrait double mode, pages left without a spread partner are
 * rebuilt as centered. Next it numbers the pages in display order and, when an advertisement
 * manager is present, inserts advertisement pages at the top, after chapters, in place of the last
 * chapter, and at the end. The resulting PaginatedEPUBContent is wrapped in a proxy and handed to
 * the result returner.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.epub.OCFContentProvider.URIConverter;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.OPFPackageDocumentJSON;
import com.talbeza.util.epub.Rectangle;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.SpreadLayoutSpec.DeviceOrientation;
import com.talbeza.util.epub.SpreadLayoutSpec.PageSide;
import com.talbeza.util.epub.SpreadLayoutSpec.PageSpread;
import com.talbeza.util.epub.SpreadLayoutSpec.RenditionLayout;
import com.talbeza.util.epub.SpreadLayoutSpec.RenditionSpread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * JSONレンダリング用に ChapterLayout の制御の方法を変更した Paginator の拡張
 */
final class JSONAdvancedPaginator extends Paginator {

    // Chapterごとのページサイズとバウンディングボックスなどのデータ
    private ChapterLayout[] mLayouts;

    // ページ進行方向
    private PageProgressionDirection mDirection;

    /**
     * @param paginatorStarter ChapterLayout生成に必要なもの
     */
    protected JSONAdvancedPaginator(Starter paginatorStarter) {
        // Fields such as mParameter, mChapters and mDirection are read later by start, not here.
        super(paginatorStarter);
    }

    /**
     * Chapter生成と表示に必要なデータやオブジェクトの構築と初期化作業を一通りおこなう。
     */
    @Override
    protected void start() {
        // Order matters here. The layouts read mDirection, and the content reads mLayouts.
        computePageProgressionDirection();
        createChapterLayouts();
        PaginatedEPUBContent paginatedEPUBContent = createPaginatedEPUBContent();
        createPaginatedEPUBContentProxy(paginatedEPUBContent);
    }

    /** ページ進行方向の決定。 */
    private void computePageProgressionDirection() {
        // A single-page landscape view and vertical scrolling both force top-to-bottom, whatever
        // the book prefers.
        if (mParameter.omfPageViewType == BookEPUB.OMFPageViewType.LANDSCAPE_SINGLE
                || (mParameter.animationType == PageView.AnimationType.SCROLL
                && mParameter.scrollDirection == PageView.ScrollDirection.VERTICAL)) {
            mDirection = PageProgressionDirection.TOP_TO_BOTTOM;
        }
        else if (mPreferredDirection == null) {
            mDirection = PageProgressionDirection.LEFT_TO_RIGHT;
        }
        else {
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

    /** 隣接するChapter同士のrendition layoutが同じかをチェックする。 */
    private boolean isPrepaginated(Chapter left, Chapter right) {
        // True when both chapters have the same rendition layout value, whatever that value is.
        return left.getLayoutSpec().getRenditionLayout().equals(right.getLayoutSpec().getRenditionLayout());
    }

    /** 次のChapterとrendition layoutが同じか（次がなければtrue） */
    private boolean isNextNeighborPrepaginated(Chapter chapter, int chapterIndex) {
        int nextIndex = chapterIndex + 1;
        // The last chapter has no next neighbour and counts as matching.
        if (nextIndex == mChapters.size()) {
            return true;
        }
        if (isPrepaginated(chapter, mChapters.get(nextIndex))) {
            return true;
        }

        return false;
    }

    /** 前のChapterとrendition layoutが同じか（前がなければtrue） */
    private boolean isPrevNeighborPrepaginated(Chapter chapter, int chapterIndex) {
        int prevIndex = chapterIndex - 1;
        // The first chapter has no previous neighbour and counts as matching.
        if (prevIndex < 0) {
            return true;
        }
        if (isPrepaginated(chapter, mChapters.get(prevIndex))) {
            return true;
        }

        return false;
    }

    /** Spreadレイアウトとしての見開き表示をするかどうかを決定する。 */
    private boolean isBothChapterPrepaginated(int chapterIndex) {
        Chapter chapter = mChapters.get(chapterIndex);
        // A book-wide prepaginated layout pairs every chapter without looking at neighbours.
        if (chapter.getLayoutSpec().getGlobalRenditionLayout().equals(RenditionLayout.PREPAGINATED)) {
            return true;
        }
        PageSide side = chapter.getLayoutSpec().getPageSide();
        // The first page of a spread is LEFT in left-to-right order and RIGHT otherwise. That page
        // is checked against the next chapter, and the second page against the previous one. For
        // example, in left-to-right order a LEFT chapter followed by one with a different
        // rendition layout yields false.
        if (mDirection.equals(PageProgressionDirection.LEFT_TO_RIGHT)) {
            if (side.equals(PageSide.LEFT)) {
                return isNextNeighborPrepaginated(chapter, chapterIndex);
            }
            else if (side.equals(PageSide.RIGHT)) {
                return isPrevNeighborPrepaginated(chapter, chapterIndex);
            }
        }
        else {
            // This branch covers every direction other than left-to-right, top-to-bottom included.
            if (side.equals(PageSide.RIGHT)) {
                return isNextNeighborPrepaginated(chapter, chapterIndex);
            }
            else if (side.equals(PageSide.LEFT)) {
                return isPrevNeighborPrepaginated(chapter, chapterIndex);
            }
        }

        // A CENTER side, or any side not handled above, is treated as pairable.
        return true;
    }

    /**
     * 各Chapterのレイアウトと見開きタイプを決定し、ChapterLayoutオブジェクトに保存する。
     */
    private void createChapterLayouts() {
        mLayouts = new ChapterLayout[mChapters.size()];
        // 隣接するChapterと見開きページを構築するかどうかを決定する変数
        boolean bothChapterPrepaginated;
        for (int i = 0; i < mLayouts.length; ++i) {
            bothChapterPrepaginated = isBothChapterPrepaginated(i);
            // The first pass gives no page side, so each layout takes its own first page side from
            // the chapter.
            mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), null, bothChapterPrepaginated, true);
        }
        // PORTRAIT_DOUBLE の場合はページサイドを補正する
        if (mParameter.omfPageViewType == BookEPUB.OMFPageViewType.PORTRAIT_DOUBLE) {
            amendPageSides();
        }
    }

    /**
     * Portrait + double 時に、対になるページがないChapterをCENTERで作り直す
     */
    private void amendPageSides() {
        // Entries replaced earlier in this loop are read back by later checks, because
        // getLogicalPageSide reads the updated array. For example, with sides [VERSO, VERSO,
        // RECTO], index 0 becomes CENTER, while indices 1 and 2 stay paired.
        for (int i = 0; i < mLayouts.length; ++i) {
            switch (getLogicalPageSide(i)) {
                case VERSO:
                    // 自分が VERSO なのに次が RECTO でない場合、自分を CENTER にする
                    if (getLogicalPageSide(i+1) != LogicalPageSide.RECTO) {
                        mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), PageSide.CENTER, isBothChapterPrepaginated(i), true);
                    }
                    break;
                case RECTO:
                    // 自分が RECTO なのに前が VERSO でない場合、自分を CENTER にする
                    if (getLogicalPageSide(i-1) != LogicalPageSide.VERSO) {
                        mLayouts[i] = new ChapterLayout(mParameter, mChapters.get(i), PageSide.CENTER, isBothChapterPrepaginated(i), true);
                    }
                    break;
            }
        }
    }

    /**
     * @param index mLayouts のインデックス
     * @return LogicalPageSide enum もしくは null
     */
    private LogicalPageSide getLogicalPageSide(int index) {
        // range check
        if (index < 0 || mLayouts.length <= index) {
            return null;
        }
        return mLayouts[index].getFirstPageSide().toLogical(mDirection);
    }

    /** layouts[] を元に、表示順序に並べた全ページ情報をつかんだオブジェクトを返す。 */
    private PaginatedEPUBContent createPaginatedEPUBContent() {
        AdvertisementManager advertisementManager = mParameter.advertisementManager;
        boolean canUseAdvertisement = advertisementManager != null;

        PaginatedEPUBContent paginatedEPUBContent = new PaginatedEPUBContent(mDirection, mChapters, mMaxPageCount,
                mRenderingController, mParameter.omfPageViewType != null, canUseAdvertisement);

        // One builder is reused for every chapter. Only the layout, firstPageNo, pageSides[0] and
        // pageSourceBounds[0] change between iterations.
        PaginatedChapter.Builder chapterBuilder = new PaginatedChapter.Builder();
        chapterBuilder.callback = paginatedEPUBContent;
        chapterBuilder.renderingController = mRenderingController;
        chapterBuilder.renderingSummary = null;
        chapterBuilder.pageSides = new PhysicalPageSide[1];
        chapterBuilder.pageSides[0] = null; // pageSides[0]の値は次のループの計算に引き継がれる
        chapterBuilder.pageSourceBounds = new Rect[1]; // 値はループ内で設定
        chapterBuilder.pageSourceBounds[0] = null;
        chapterBuilder.pageProgressionDirection = mDirection;
        chapterBuilder.backgroundColor = mBackgroundColor;
        chapterBuilder.loadingImageBuilder = mLoadingImageBuilder;
        chapterBuilder.dropShadowSet = mDropShadowSet;

        // Each advertisement and each chapter takes one page number. With 2 top advertisements, 3
        // chapters and one advertisement after chapter 0, the pages are: ads 0 and 1, chapter 0 at
        // 2, ad at 3, chapter 1 at 4, chapter 2 at 5.
        int pageNo = 0;
        AdvertisementManager.Advertisement[] advmList = null;
        if (canUseAdvertisement) {
            // ページ数・Advertisementデータをセットする
            advertisementManager.setPageCountWithoutAdvertisementPage(mLayouts.length);
            advertisementManager.setMaxPageNo(mChapters.size() + 1);
            advmList = advertisementManager.getTopAdvertisements();
        }

        // advertisementManagerのtopがある場合の処理
        if (advmList != null) {
            for (AdvertisementManager.Advertisement advm : advmList) {
                addAdvertisementChapterAtTail(paginatedEPUBContent, pageNo, advm);
                // Each advertisement records the page number it was placed on.
                advm.mLayoutPage = pageNo;
                ++pageNo;
            }
        }

        for (int i = 0; i < mLayouts.length; ++i) {
            if (canUseAdvertisement) {
                // Records the page number that chapter i occupies.
                advertisementManager.setPageNoWithoutAdvertisementPage(i, pageNo);
            }

            chapterBuilder.layout = mLayouts[i];
            chapterBuilder.firstPageNo = pageNo++;
            // The previous chapter's side, still in pageSides[0], feeds the alternation.
            // Advertisement pages use their own builders and do not change it.
            chapterBuilder.pageSides[0] = computePageSide(chapterBuilder.pageSides[0], i);

            // JSONレンダリング用にページサイズをChapterオブジェクトから取り出す。
            Object fileLinkInfo = mChapters.get(i).getFileLinkInfo();
            Rect bounds = new Rect(0, 0, 0, 0);
            // Only JSON file link info supplies a size, taken from its first page entry, so that
            // list must not be empty. Otherwise, or when the size is null, an empty 0x0 rectangle
            // is used.
            if (fileLinkInfo instanceof OPFPackageDocumentJSON.FileLinkInfo) {
                List<?> pageLinkList = ((OPFPackageDocumentJSON.FileLinkInfo) fileLinkInfo).getPageLinkInfoList().getPageLinkInfoList();
                Rectangle pageSize = ((OPFPackageDocumentJSON.PageLinkInfoItem) pageLinkList.get(0)).getSize();
                if (pageSize != null) {
                    bounds = BookEPUB.toRect(pageSize);
                }
            }
            chapterBuilder.pageSourceBounds[0] = bounds;

            // 最後のChapterに末尾広告がある場合は、そのChapterを見開きページとして追加する
            boolean addedAsTrail = false;
            // On the last chapter, a non-empty trailing advertisement list causes the chapter
            // itself to be added as a centered spread instead of its normal page. The first
            // trailing advertisement is given that chapter's page number.
            if (advertisementManager != null && i == mLayouts.length - 1) {
                AdvertisementManager.Advertisement[] trailAdvms = advertisementManager.getAdvertisements(-2);
                if (trailAdvms != null && trailAdvms.length != 0) {
                    trailAdvms[0].mLayoutPage = chapterBuilder.firstPageNo;
                    addAdvertisementChapterAtTail(paginatedEPUBContent, chapterBuilder.firstPageNo, chapterBuilder.layout.getChapter());
                    addedAsTrail = true;
                }
            }

            if (!addedAsTrail) {
                paginatedEPUBContent.addChapterAtTail(chapterBuilder.build());
            }

            if (canUseAdvertisement) {
                // Advertisements after chapter i are fetched with key i + 1. Without a manager,
                // advmList stays null from its initial value.
                advmList = advertisementManager.getAdvertisements(i + 1);
            }

            if (advmList != null) {
                for (AdvertisementManager.Advertisement advm : advmList) {
                    // Null entries are skipped here and do not consume a page number.
                    if (advm != null) {
                        addAdvertisementChapterAtTail(paginatedEPUBContent, pageNo, advm);
                        advm.mLayoutPage = pageNo;
                        ++pageNo;
                    }
                }
            }
        }

        // Advertisements placed after all chapters continue the page numbering.
        advmList = canUseAdvertisement ? advertisementManager.getLastAdvertisements() : null;
        if (advmList != null) {
            for (AdvertisementManager.Advertisement advm : advmList) {
                addAdvertisementChapterAtTail(paginatedEPUBContent, pageNo, advm);
                advm.mLayoutPage = pageNo;
                ++pageNo;
            }
        }

        // 広告以外のページ数を数え直す
        if (canUseAdvertisement && mMaxPageCount != 0) {
            int viewPage = 0;
            for (int i = 0; i < mMaxPageCount; ++i) {
                // Page indices reported as Integer.MIN_VALUE are left out of the count of
                // non-advertisement pages.
                if (advertisementManager.getPageNumberWithoutAdvertisement(i) != Integer.MIN_VALUE) {
                    ++viewPage;
                }
            }
            advertisementManager.setPageCountWithoutAdvertisementPage(viewPage);
        }

        paginatedEPUBContent.setScrollDirection(mParameter.scrollDirection);
        paginatedEPUBContent.fixPageCount(true, true, mInterPageSpace);
        return paginatedEPUBContent;
    }

    /** advmのデータを元に一度きりのPaginatedChapterを生成してリストにつなげる */
    void addAdvertisementChapterAtTail(PaginatedEPUBContent paginatedEPUBContent, int pageNo, AdvertisementManager.Advertisement advm) {
        // Builds a fresh builder for each advertisement, so the chapter builder's shared arrays
        // are not touched.
        PaginatedChapter.Builder chapterBuilder = new PaginatedChapter.Builder();
        chapterBuilder.callback = paginatedEPUBContent;
        chapterBuilder.renderingController = mRenderingController;
        chapterBuilder.renderingSummary = null;
        chapterBuilder.pageSides = new PhysicalPageSide[1];
        chapterBuilder.pageSides[0] = null;
        chapterBuilder.pageSourceBounds = new Rect[1];
        chapterBuilder.pageSourceBounds[0] = null;
        chapterBuilder.pageProgressionDirection = mDirection;
        chapterBuilder.backgroundColor = mBackgroundColor;
        chapterBuilder.loadingImageBuilder = mLoadingImageBuilder;
        chapterBuilder.dropShadowSet = mDropShadowSet;

        String relid = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run. If it did, relid would stay null.
            relid = URLEncoder.encode("advertisement-" + advm.mID, "UTF-8");
        // 多分ありえないのでエラーは無視
        } catch (UnsupportedEncodingException ignore) {}
        // The first book chapter's URI converter is reused when one exists. With no chapters, a
        // converter is built from the advertisement's relative id.
        URIConverter converter = mChapters.isEmpty() ? new URIConverter(relid) : mChapters.get(0).getURIConverter();
        // A centered, prepaginated spec with landscape spreads, which makes the advertisement page
        // stand alone as a centered spread.
        SpreadLayoutSpec layoutSpec = new SpreadLayoutSpec(PageSpread.AUTO, PageSide.CENTER,
                DeviceOrientation.BOTH, null, RenditionLayout.PREPAGINATED,
                RenditionSpread.LANDSCAPE, SpreadLayoutSpec.AccessScroll.NONE,
                SpreadLayoutSpec.AccessOrientation.BOTH,
                RenditionLayout.UNDEFINED);
        Rect bounds = new Rect(0, 0, 0, 0);
        Chapter detChapter = new Chapter(relid, "", converter, "",
                "application/advertisement", layoutSpec, 0, null, null, null);
        // Passing true for the pairing flag marks the page as pairable regardless of its
        // neighbours.
        chapterBuilder.layout = new ChapterLayout(mParameter, detChapter, null, true, true);
        chapterBuilder.firstPageNo = pageNo;
        // The side is fixed to SPREAD instead of being computed, so these pages do not join the
        // left/right alternation.
        chapterBuilder.pageSides[0] = PhysicalPageSide.SPREAD;
        chapterBuilder.pageSourceBounds[0] = bounds;
        paginatedEPUBContent.addChapterAtTail(chapterBuilder.build());
    }

    /**
     * 指定のチャプターを、中央配置の見開きページとしてリストの末尾につなげる。
     */
    void addAdvertisementChapterAtTail(PaginatedEPUBContent paginatedEPUBContent, int pageNo, Chapter chapter) {
        PaginatedChapter.Builder chapterBuilder = new PaginatedChapter.Builder();
        chapterBuilder.callback = paginatedEPUBContent;
        chapterBuilder.renderingController = mRenderingController;
        chapterBuilder.renderingSummary = null;
        chapterBuilder.pageSides = new PhysicalPageSide[1];
        chapterBuilder.pageSourceBounds = new Rect[1];
        chapterBuilder.pageProgressionDirection = mDirection;
        chapterBuilder.backgroundColor = mBackgroundColor;
        chapterBuilder.loadingImageBuilder = mLoadingImageBuilder;
        chapterBuilder.dropShadowSet = mDropShadowSet;

        URIConverter converter = chapter.getURIConverter();
        SpreadLayoutSpec layoutSpec = new SpreadLayoutSpec(PageSpread.AUTO, PageSide.CENTER,
                DeviceOrientation.BOTH, null, RenditionLayout.PREPAGINATED,
                RenditionSpread.LANDSCAPE, SpreadLayoutSpec.AccessScroll.NONE,
                SpreadLayoutSpec.AccessOrientation.BOTH,
                RenditionLayout.UNDEFINED);
        Rect bounds = new Rect(0, 0, 0, 0);
        // Keeps the chapter's URI, media type and file link info, so the content is the same while
        // the layout is replaced by the centered spread spec below.
        Chapter detChapter = new Chapter(chapter.getRelativeURI().toString(), "", converter, "",
                chapter.getMediaType(), layoutSpec, 0, chapter.getFileLinkInfo(), null, null);
        chapterBuilder.layout = new ChapterLayout(mParameter, detChapter, null, true, true);
        chapterBuilder.firstPageNo = pageNo;
        chapterBuilder.pageSides[0] = PhysicalPageSide.SPREAD;
        chapterBuilder.pageSourceBounds[0] = bounds;
        paginatedEPUBContent.addChapterAtTail(chapterBuilder.build());
    }

    /**
     * ページ進行方向に対応して、左右ページを決定する
     *
     * @param previousPageSide 直前のChapterのページサイド
     * @param tail チェック対象のインデックス
     * @return 座標系に対応させた PhysicalPageSide
     */
    PhysicalPageSide computePageSide(PhysicalPageSide previousPageSide, int tail) {
        // A side set by the layout itself always wins.
        PhysicalPageSide result = mLayouts[tail].getFirstPageSide();
        if (result != null) {
            return result;
        }
        if (tail > 0) {
            // Otherwise sides alternate from the previous chapter, so previousPageSide must be
            // non-null for any index above 0.
            result = previousPageSide.reverse();
        }
        else {
            // The first chapter without its own side starts on the logical VERSO page. For
            // example, in left-to-right order chapter 0 gets the physical side for VERSO and
            // chapter 1 gets its reverse.
            result = PhysicalPageSide.fromLogical(LogicalPageSide.VERSO, mDirection);
        }
        return result;
    }

    /**
     * PaginatedEPUBContent をプロキシで包み、結果として返す。
     */
    private void createPaginatedEPUBContentProxy(PaginatedEPUBContent paginatedEPUBContent) {
        PaginatedEPUBContentProxy paginatedEPUBContentProxy = new PaginatedEPUBContentProxy(paginatedEPUBContent,
                mPublication, mForegroundLooper, RenderingController.getWebViewThreadLooper());
        // start returns nothing, so the proxy reaches callers only through mResultReturner.
        mResultReturner.setResult(paginatedEPUBContentProxy);
    }
}
