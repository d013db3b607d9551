/*
 * Keeps a ring of nine Sheet slots centred on the current sheet and maps the book's page list,
 * with inserted blank pages, onto them in single-page or spread mode, for paged or continuous
 * scrolling. Scroll, goToPage and reset feed clamped positions to the four-argument setPosition,
 * which rotates the ring on a sheet change and lets resetSheet reassign pages, offsets and loading
 * to every slot. Continuous scrolling needs SheetSizeStore sizes, whose ready callback runs
 * reset(true), and every position needs a surface from onSurfaceChanged. Position, scale and
 * offset changes hold DRAW_ROCK, which onDraw also takes while locking each sheet's draw context
 * before drawing.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.chogazo.core.error.LoadError;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.chogazo.core.util.Gl;
import jp.welvimex.android.chogazo.core.util.GlPaint;
import jp.welvimex.android.chogazo.core.util.RamenKey;
import jp.welvimex.android.chogazo.core.util.StringUtils;
import jp.welvimex.android.ramen.GlHandler;
import jp.welvimex.android.ramen.Size;
import jp.welvimex.android.ramen.SizeF;
import jp.welvimex.android.ramen.TileLoader;
import jp.welvimex.android.ramen.TileLoaderParams;
import jp.welvimex.android.ramen.TileSize;
import jp.welvimex.android.ramen.TiledLayer;

class BookPager {

    /**
     * Static, so shared by all instances. onDraw locks each sheet's draw context inside it, and
     * position, scale and content-offset changes are made inside it, so a frame locks a consistent
     * set of sheets. Java monitors are reentrant, so the nested synchronized blocks in goToPage,
     * resetPosition and setPosition do not deadlock.
     */
    static final Object DRAW_ROCK = new Object();

    /**
     * Slot of the current sheet in mSheets; getCurrentSheet and isCurrentSheet always read this
     * slot, and rotation moves sheets into it instead of reassigning their pages.
     */
    private static final int SHEETS_CENTER_INDEX = 4;

    /**
     * Nine slots: the centre plus four on each side. resetSheet places slots above the centre at
     * negative x or positive y offsets and slots below it on the opposite side; which neighbouring
     * sheet indexes they hold depends on direction and scroll axis.
     */
    private static final int SHEETS_COUNT = SHEETS_CENTER_INDEX * 2 + 1;

    /**
     * When true, shouldLoadItem returns true for every slot regardless of distance or visibility;
     * at false, loading follows the range and cache-extent checks.
     */
    private static final boolean SHEETS_FORCE_ALL_LOADING = false;

    private final BookView mBookView;

    private final Book mBook;

    /**
     * Private copy of the view's blank page entries, or null when the view gives none or an empty
     * array; the constructor rejects null elements, so later loops can dereference every entry.
     */
    private final BlankPageData[] mBlankPageData;

    /**
     * Fixed array of nine Sheet objects created once; setPosition rotates it in place so the sheet
     * already holding the target pages lands in the centre slot.
     */
    private final Sheet[] mSheets;

    private final TileLoader mLoader;

    /**
     * Measures page and sheet sizes on the load executor; continuous-scroll positions, sums and
     * destination offsets come from it, and until isReady is true needsCalculatePosition holds in
     * continuous mode.
     */
    private final SheetSizeStore mSheetSizeStore;

    /**
     * Copy-on-write, so onDraw can iterate while highlights are added or removed, and
     * removeHighlight can remove inside its own loop without a concurrent modification error.
     */
    private final List<BookView.Highlight> mHighlights;

    private boolean mIsStarted;

    /**
     * Cached from the book in relayout; every direction-dependent coordinate here reads this
     * field, not the book.
     */
    private boolean mIsRtl;

    /**
     * Flattened item list whose index is the page index used throughout, blank items included;
     * relayout replaces it as a whole.
     */
    private List<SheetItem> mSheetItems;

    /**
     * Moves from LAYOUT to ARRANGING to READY as reset succeeds; isPositionInitialized requires a
     * non-null value other than LAYOUT.
     */
    private BookView.ViewerStage mCurrentViewerStage;

    /**
     * 前回通知したページのSheetインデックス。
     */
    private int mPreviousSheetIndex;

    /**
     * アプリケーション利用者に最後に通知したページインデックス。
     */
    private int mNotifiedPageIndex = -1;

    private Size mSurface;

    /**
     * Spread index of the first item; getSpreadPageIndex subtracts it so sheet indexes start at
     * zero in spread mode.
     */
    private int mReadingBeginSpreadPageIndex;

    /**
     * Viewport position in content coordinates. Horizontally, LTR sheet 0 has the largest X and
     * later sheets smaller X, while paged RTL puts sheet 0 at X 0; vertically, sheet positions are
     * zero or negative and go down as the sheet index grows.
     */
    private float mPositionX;

    private float mPositionY;

    /**
     * 現在のページインデックス。
     */
    private int mCurrentPageIndex;

    /**
     * With the next extent, pixels outside the surface within which shouldLoadItem still loads
     * continuous-scroll sheets: prev applies before the top or left edge, next past the bottom or
     * right edge, with the two swapped for RTL horizontal scrolling.
     */
    private int mContinuousScrollPrevSheetCacheExtent;

    private int mContinuousScrollNextSheetCacheExtent;

    /**
     * Order matters: the size store and its listeners exist before relayout hands it the item
     * list, and mBlankPageData is set before relayout because createSheetItems reads it. The first
     * setViewerStage call always notifies the view since the previous stage is null. Throws
     * IllegalArgumentException for a null blank entry or a null base tile size; all nine sheets
     * share one TileLoader and one tiling listener.
     */
    BookPager(final BookView bookView, final Book book) {
        mBookView = bookView;
        mBook = book;
        mSheetSizeStore = new SheetSizeStore(mBook.getLoader(), mBookView.getLoadExecutor());
        mSheetSizeStore.setOnPreparedListener(new SheetSizeStore.OnPreparedListener() {
            @Override
            public void onPrepared() {
                CgvLog.i();
                // Fires once sizes are ready; a committed reset recomputes the position, which
                // resetPosition refuses while continuous-scroll sizes are missing.
                reset(true);
            }
        });
        mSheetSizeStore.setOnProgressListener(new SheetSizeStore.OnProgressListener() {
            @Override
            public void onProgressChanged(final int progress, final int max) {
                CgvLog.d("progress=%d, max=%d", progress, max);
            }
        });
        mHighlights = new CopyOnWriteArrayList<BookView.Highlight>();
        setViewerStage(BookView.ViewerStage.LAYOUT);
        final BlankPageData[] blankPageData = mBookView.getBlankPageData();
        // An empty array is treated like null, so getPageCountWithoutBlankPage subtracts zero and
        // createSheetItems returns the book's list unchanged.
        if (blankPageData != null && blankPageData.length != 0) {
            mBlankPageData = Arrays.copyOf(blankPageData, blankPageData.length);
            for (final BlankPageData blankPageElement : mBlankPageData) {
                if (blankPageElement == null) {
                    throw new IllegalArgumentException();
                }
            }
        } else {
            mBlankPageData = null;
        }
        relayout();
        mPreviousSheetIndex = 0;
        final GlHandler glHandler = mBookView.getGlHandler();
        final TiledLayer.TilingListener tilingListener = new TiledLayer.TilingListener() {
            @Override
            public void onTileUpdated(final String id, final Rect rect, final boolean inDrawingArea) {
                mBookView.requestRenderIfNeeded();
            }

            @Override
            public void onTilingFinished(final String contentKey, final Size fullSizeImage) {
                // Tiling of a page is done, so the sheet holding it is laid out again; scale is
                // kept in continuous scrolling or when the view keeps scale, otherwise it returns
                // to 1.
                initDrawContext(RamenKey.getPageIndex(contentKey), isContinuousScrolling() || mBookView.isKeepScale());
                mBookView.requestRenderIfNeeded();
            }

            @Override
            public void onError(final String contentKey, final Throwable e) {
                // These three are not reported as a page load error: they are wrapped and rethrown
                // out of the listener. Every other failure becomes a LoadError with the page index
                // taken from the content key.
                if (e instanceof UnsupportedOperationException
                        || e instanceof ClassNotFoundException
                        || e instanceof NoClassDefFoundError) {
                    throw new RuntimeException(e);
                }
                final String key = RamenKey.getContentKey(contentKey);
                final int pageIndex = RamenKey.getPageIndex(contentKey);
                mBookView.onError(LoadError.valueOf(key, e), pageIndex);
                mBookView.requestRenderIfNeeded();
            }
        };
        // One loader feeds all sheets, with two threads for size requests, two for base tiles and
        // three for normal tiles.
        mLoader = new TileLoader(
                mBook.getLoader().getTileLoadListener(),
                new TileLoaderParams.Builder()
                        .setSizeDispatcherThreadPoolSize(2)
                        .setBaseTileDispatcherThreadPoolSize(2)
                        .setNormalTileDispatcherThreadPoolSize(3)
                        .build());
        final TileSize tileSize = mBook.getLoader().getTileSize();
        final TileSize baseTileSize = mBook.getLoader().getBaseTileSize();
        if (baseTileSize == null) {
            throw new IllegalArgumentException("BaseTileSize of this BitmapLoader is null");
        }
        mSheets = new Sheet[SHEETS_COUNT];
        for (int i = 0; i < SHEETS_COUNT; i++) {
            mSheets[i] = new Sheet(glHandler, mLoader, tilingListener, tileSize, baseTileSize);
        }
    }

    /**
     * Clamps into the item range, so with 10 items 15 becomes 9 and -3 becomes 0; relayout must
     * already have built the list, which the constructor does.
     */
    void setStartupPageIndex(final int startupPageIndex) {
        mCurrentPageIndex = adjustPageIndex(startupPageIndex);
    }

    void setContinuousScrollPrevSheetCacheExtent(final int continuousScrollPrevSheetCacheExtent) {
        mContinuousScrollPrevSheetCacheExtent = continuousScrollPrevSheetCacheExtent;
    }

    void setContinuousScrollNextSheetCacheExtent(final int continuousScrollNextSheetCacheExtent) {
        mContinuousScrollNextSheetCacheExtent = continuousScrollNextSheetCacheExtent;
    }

    /**
     * A repeated identical size is ignored. A new size drops back to LAYOUT, so
     * isPositionInitialized turns false until the next successful reset.
     */
    void onSurfaceChanged(final int width, final int height) {
        if (mSurface == null || mSurface.width != width || mSurface.height != height) {
            mSurface = new Size(width, height);
            setViewerStage(BookView.ViewerStage.LAYOUT);
            for (final Sheet sheet : mSheets) {
                sheet.onSurfaceChanged(width, height);
            }
            mSheetSizeStore.onSurfaceChanged(width, height);
        }
    }

    /**
     * Returns false while any sheet still draws the load indicator, true otherwise. All sheets'
     * draw contexts are locked inside DRAW_ROCK before any drawing, so the frame uses one layout
     * snapshot; sheets without a page are skipped.
     */
    boolean onDraw(final GL10 gl) {
        synchronized (DRAW_ROCK) {
            for (final Sheet sheet : mSheets) {
                sheet.lockDrawContext();
            }
        }
        final LoadIndicator loadIndicator = mBookView.getLoadIndicator();
        final Shadow shadow = mBookView.getShadow();
        final Gutter gutter = mBookView.getGutter();
        final BookView.PageDrawingStyle pageDrawingStyle = mBookView.getPageDrawingStyle();
        final int pageLayoutAreaBackgroundColor = mBookView.getPageLayoutAreaBackgroundColor();
        boolean isLoading = false;
        for (final Sheet sheet : mSheets) {
            if (!sheet.hasPage()) {
                continue;
            }
            // For styles other than ALL_AT_ONCE, background and error image appear even before
            // layout ends; ALL_AT_ONCE defers the background until the whole sheet is complete.
            if (pageDrawingStyle != BookView.PageDrawingStyle.ALL_AT_ONCE) {
                sheet.drawBackgroundColor(gl, pageLayoutAreaBackgroundColor);
                sheet.drawErrorImage(gl);
            }
            // PER_PART draws pages as soon as the locked layout has finished; the other styles
            // also need the sheet to be complete. Highlights follow only pages whose draw call
            // returned true.
            if (sheet.isLockedLayoutFinished()
                    && (pageDrawingStyle == BookView.PageDrawingStyle.PER_PART || sheet.isComplete())) {
                if (pageDrawingStyle == BookView.PageDrawingStyle.ALL_AT_ONCE) {
                    sheet.drawBackgroundColor(gl, pageLayoutAreaBackgroundColor);
                    sheet.drawErrorImage(gl);
                }
                if (shadow != null) {
                    sheet.draw(gl, shadow);
                }
                for (int i = 0; i < sheet.getPageCount(); i++) {
                    if (sheet.draw(gl, i)) {
                        drawHighlight(gl, sheet, i);
                    }
                }
                if (gutter != null) {
                    sheet.draw(gl, gutter);
                }
            } else {
                // Until then ALL_AT_ONCE shows only the error image, and any style shows the load
                // indicator, whose result marks the frame as still loading.
                if (pageDrawingStyle == BookView.PageDrawingStyle.ALL_AT_ONCE) {
                    sheet.drawErrorImage(gl);
                }
                if (loadIndicator != null) {
                    isLoading |= sheet.draw(gl, loadIndicator);
                }
            }
        }
        // Advanced once per frame after all sheets, not once per sheet.
        if (loadIndicator != null) {
            loadIndicator.next();
        }
        return !isLoading;
    }

    /**
     * Idempotent: the loader starts only on the first call after construction or after stop.
     */
    void start() {
        if (!mIsStarted) {
            mLoader.start();
        }
        mIsStarted = true;
    }

    /**
     * Stopping also clears every sheet's textures; a second stop does nothing.
     */
    void stop() {
        if (mIsStarted) {
            mLoader.stop();
            for (final Sheet sheet : mSheets) {
                sheet.clearTextures();
            }
        }
        mIsStarted = false;
    }

    void destroy() {
        mSheetSizeStore.destroy();
    }

    Book getBook() {
        return mBook;
    }

    boolean awaitLoaderTermination(final long timeoutMillis) {
        return mLoader.awaitTermination(timeoutMillis);
    }

    /**
     * Requires a surface and a stage past LAYOUT; in continuous scrolling the size store must also
     * be ready.
     */
    boolean isPositionInitialized() {
        return mSurface != null
                && mCurrentViewerStage != null
                && mCurrentViewerStage != BookView.ViewerStage.LAYOUT
                && !needsCalculatePosition();
    }

    /**
     * Rebuilds items, direction and the reading-begin spread from the book, then hands the list to
     * the size store. The list needs at least one item, since get(0) throws on an empty list.
     */
    void relayout() {
        mSheetItems = createSheetItems();
        mIsRtl = mBook.isRtl();
        mReadingBeginSpreadPageIndex = mSheetItems.get(0).spreadPageIndex;
        mSheetSizeStore.onSheetItemsChanged(mSheetItems, isContinuousScrolling());
    }

    /**
     * Merges blank items into the book's items; afterPage is matched against the book's own page
     * index. Example: book spreads 0,1,1,2, one begin blank and one blank after page 1 give
     * blank(0), p0(1), p1(2), blank(3), p2(4), p3(5). The blank after p1 makes padCount 1, so p2
     * is not paired with p1 and gets its own number. Without that blank, p1 and p2 would both
     * receive 2 and p3 would get 3.
     */
    private List<SheetItem> createSheetItems() {
        final List<SheetItem> pageItems = mBook.createSheetItems();
        if (mBlankPageData == null) {
            return pageItems;
        }
        final int size = pageItems.size();
        final List<SheetItem> results = new ArrayList<SheetItem>(size + mBlankPageData.length);
        int itemCount = 0;
        for (final BlankPageData blankPageElement : mBlankPageData) {
            if (blankPageElement.isBeginPage()) {
                results.add(new BlankSheetItem(blankPageElement.id, itemCount));
                itemCount++;
            }
        }
        for (int i = 0; i < size; i++) {
            final SheetItem sheetItem = pageItems.get(i);
            results.add(sheetItem.copy(itemCount));
            int padCount = addBlankSheetItems(results, i, itemCount);
            // 空白ページが挿入されなかった場合のみ、同じ見開きの次のページをまとめて追加する
            if (padCount == 0 && i + 1 < size) {
                final SheetItem nowItem = pageItems.get(i + 1);
                if (sheetItem.spreadPageIndex == nowItem.spreadPageIndex) {
                    results.add(nowItem.copy(itemCount));
                    padCount = addBlankSheetItems(results, i + 1, itemCount);
                    i++;
                }
            }
            itemCount += padCount + 1;
        }
        for (final BlankPageData blankPageElement : mBlankPageData) {
            if (blankPageElement.isEndPage()) {
                results.add(new BlankSheetItem(blankPageElement.id, itemCount));
                itemCount++;
            }
        }
        return results;
    }

    /**
     * Appends one blank for each entry whose afterPage equals pageIndex, numbered padCount+1,
     * padCount+2 and so on in array order, and returns how many were added; zero means no blank
     * follows that page.
     */
    private int addBlankSheetItems(final List<SheetItem> results, final int pageIndex,
            final int padCount) {
        int count = 0;
        for (final BlankPageData blankPageElement : mBlankPageData) {
            if (pageIndex == blankPageElement.afterPage) {
                count++;
                results.add(new BlankSheetItem(blankPageElement.id, padCount + count));
            }
        }
        return count;
    }

    /**
     * In continuous mode without sizes, this restarts size preparation instead of reloading
     * sheets; otherwise each sheet reloads the given id.
     */
    void reload(final String id) {
        if (needsCalculatePosition()) {
            resetPosition();
        } else {
            for (final Sheet sheet : mSheets) {
                sheet.reload(id);
            }
        }
    }

    /**
     * Because && binds before ||, a non-committing reset with a position already set skips
     * resetPosition and keeps the position; otherwise the position is recomputed and the stage
     * becomes ARRANGING only if that succeeds. Sheets are rebuilt after the stage change because
     * resetSheet empties every slot while isPositionInitialized is false, as it is inside a first
     * resetPosition. The page is applied after all sheets are committed, then READY and
     * onResetComplete follow.
     */
    void reset(final boolean commit) {
        mBookView.abortAnimation();
        mBookView.abortScaleAnimation();
        if (isPositionInitialized() && !commit || resetPosition()) {
            setViewerStage(BookView.ViewerStage.ARRANGING);
        }
        resetSheet(true);
        for (final Sheet sheet : mSheets) {
            if (!isContinuousScrolling()) {
                initDrawContext(sheet, false);
            }
            sheet.commit();
        }
        mBookView.requestRender();
        if (applyPageIndex(mCurrentPageIndex)) {
            mBookView.onPageChanged();
        }
        if (mCurrentViewerStage == BookView.ViewerStage.ARRANGING) {
            setViewerStage(BookView.ViewerStage.READY);
        }
        mBookView.onResetComplete();
    }

    private boolean resetPosition() {
        return resetPosition(mCurrentPageIndex);
    }

    /**
     * 指定ページへの位置設定を行う。位置計算に必要なサイズが揃っていない場合はその準備を開始する。
     *
     * @param pageIndex 移動先のページインデックス
     * @return 位置の設定をできた場合はtrue、そうでない場合はfalse。
     */
    private boolean resetPosition(final int pageIndex) {
        // Without a surface nothing can be placed; the caller sees false and the stage stays
        // unchanged.
        if (mSurface == null) {
            return false;
        }
        // Continuous scrolling without sizes: back to LAYOUT and start preparing; the store's
        // ready callback later calls reset(true).
        if (needsCalculatePosition()) {
            setViewerStage(BookView.ViewerStage.LAYOUT);
            mSheetSizeStore.prepare();
            return false;
        }
        synchronized (DRAW_ROCK) {
            // Continuous scrolling always restarts at scale 1 before the page position is set.
            if (isContinuousScrolling()) {
                setScale(1F);
            }
            setPosition(adjustPageIndex(pageIndex));
        }
        return true;
    }

    /**
     * Only continuous scrolling depends on measured sizes; paged positions come from the surface
     * size alone.
     */
    private boolean needsCalculatePosition() {
        return isContinuousScrolling() && !mSheetSizeStore.isReady();
    }

    /**
     * 指定ページを含むSheetのレイアウトを再設定する。
     *
     * @param keepScale 拡大倍率を維持する場合true
     */
    void initDrawContext(final int pageIndex, final boolean keepScale) {
        // Only the first sheet containing the page is laid out and committed; the others are
        // untouched.
        for (final Sheet sheet : mSheets) {
            if (sheet.contains(pageIndex)) {
                initDrawContext(sheet, keepScale);
                sheet.commit();
                break;
            }
        }
    }

    /**
     * Neighbours are laid out first, while the current sheet still has its previous content
     * offset, which initSheetOffset copies into leading and trailing sheets when keepScale is set;
     * the current sheet is laid out last.
     */
    void initDrawContext(final boolean keepScale) {
        for (final Sheet sheet : mSheets) {
            if (isCurrentSheet(sheet)) {
                continue;
            }
            initDrawContext(sheet, keepScale);
            sheet.commit();
        }
        final Sheet currentSheet = getCurrentSheet();
        initDrawContext(currentSheet, keepScale);
        currentSheet.commit();
    }

    /**
     * Does nothing until positions are initialized, and stops after layout when the sheet's pseudo
     * layout is not finished, leaving offsets and notifications for a later call such as
     * onTilingFinished. Scale reset, layout and offsets happen under DRAW_ROCK; the view callbacks
     * run outside it. An access-scroll scale type from the sheet's first page overrides the view's
     * scale type and is reported with that page's location.
     */
    private void initDrawContext(final Sheet sheet, final boolean keepScale) {
        if (!isPositionInitialized()) {
            return;
        }
        final BookView.ScaleType localScaleType;
        synchronized (DRAW_ROCK) {
            if (!keepScale) {
                sheet.setScale(1F);
            }
            localScaleType = getAccessScrollScaleType(sheet);
            sheet.layout(localScaleType != null ? localScaleType : mBookView.getScaleType());
            if (!sheet.isPseudoLayoutFinished()) {
                return;
            }
            initSheetOffset(sheet, keepScale);
        }
        onSheetInitialized(sheet);
        if (localScaleType != null) {
            final PageItem topPageItem = sheet.getPageItem(0);
            if (topPageItem != null) {
                mBookView.onAccessScrollPageInitialized(topPageItem.getLocation(), localScaleType);
            }
        }
    }

    /**
     * Content offsets run from the sheet's minimum, surface size minus content size, up to 0.
     * Continuous scrolling uses only the shared scroll offset. Horizontally, leading slots sit to
     * the right and show their left edge (0), trailing slots sit to the left and show their right
     * edge (minimum); vertically, leading slots sit above and show their bottom, trailing ones
     * their top. With keepScale the cross-axis offset is copied from the current sheet; results
     * are clamped at the end.
     */
    private void initSheetOffset(final Sheet sheet, final boolean keepScale) {
        final float baseScrollOffsetX = getScrollOffsetX();
        final float baseScrollOffsetY = getScrollOffsetY();
        sheet.setScrollOffset(baseScrollOffsetX, baseScrollOffsetY);
        if (isContinuousScrolling()) {
            return;
        }
        final float baseContentOffsetX;
        final float baseContentOffsetY;
        final boolean isVerticalScroll = mBookView.isVerticalScroll();
        if (isLeadingSheet(sheet)) {
            baseContentOffsetX = isVerticalScroll && keepScale ?
                    getCurrentSheet().getContentOffsetX() :
                            isVerticalScroll && !isRtl() ? getMinContentOffsetX(sheet) : 0F;
            baseContentOffsetY = !isVerticalScroll ? (keepScale ?
                    getCurrentSheet().getContentOffsetY() : 0F) :
                            getMinContentOffsetY(sheet);
        } else if (isTrailingSheet(sheet)) {
            baseContentOffsetX = isVerticalScroll && keepScale ?
                    getCurrentSheet().getContentOffsetX() :
                            isVerticalScroll && !isRtl() ? 0F : getMinContentOffsetX(sheet);
            baseContentOffsetY = !isVerticalScroll && keepScale ?
                    getCurrentSheet().getContentOffsetY() : 0F;
        } else {
            // For the current sheet, a negative scroll offset, or zero with the right edge
            // focused, selects the minimum: surface 1000 and content 1500 give -500, showing the
            // right 1000 pixels; otherwise the left edge at 0. The vertical rule below mirrors it
            // with the bottom edge.
            baseContentOffsetX = baseScrollOffsetX < 0F || (baseScrollOffsetX == 0F && sheet.isRightEdgeFocused()) ?
                    getMinContentOffsetX(sheet) : 0F;
            baseContentOffsetY = baseScrollOffsetY < 0F || (baseScrollOffsetY == 0F && sheet.isBottomEdgeFocused()) ?
                    getMinContentOffsetY(sheet) : 0F;

        }
        sheet.setContentOffset(
                adjustContentOffsetX(sheet, baseContentOffsetX),
                adjustContentOffsetY(sheet, baseContentOffsetY));
    }

    void commit() {
        commit(false);
    }

    /**
     * Commits every slot, passing on whether running animations are cancelled.
     */
    void commit(final boolean cancelAnimation) {
        for (final Sheet entry : mSheets) {
            entry.commit(cancelAnimation);
        }
    }

    void commitCurrentSheet(final boolean cancelAnimation) {
        getCurrentSheet().commit(cancelAnimation);
    }

    void commitCurrentSheet(final float scale, final float contentOffsetX,
            final float contentOffsetY, final boolean cancelAnimation) {
        getCurrentSheet().commit(scale, contentOffsetX, contentOffsetY, cancelAnimation);
    }

    /**
     * Only the first sheet containing the page receives the image.
     */
    void setErrorImage(final int pageIndex, final Image image) {
        for (final Sheet sheet : mSheets) {
            if (sheet.contains(pageIndex)) {
                sheet.setErrorImage(pageIndex, image);
                break;
            }
        }
    }

    void addHighlight(final BookView.Highlight highlight) {
        mHighlights.add(highlight);
    }

    void addHighlights(final List<BookView.Highlight> highlights) {
        mHighlights.addAll(highlights);
    }

    /**
     * The first highlight with a matching id is removed; id must be non-null since equals is
     * called on it. Removing inside the loop works because the copy-on-write iterator reads a
     * snapshot.
     */
    void removeHighlight(final String id) {
        for (final BookView.Highlight highlight : mHighlights) {
            if (id.equals(highlight.getId())) {
                mHighlights.remove(highlight);
                break;
            }
        }
    }

    void clearHighlight() {
        mHighlights.clear();
    }

    /**
     * Finds the page under the screen point, converts it to page coordinates and returns that
     * page's highlights whose rectangle contains it. Points on or past the page width or height
     * are excluded even inside a rectangle: on an 800×1200 page, (800, 10) matches nothing. An
     * empty list, never null, comes back when no page or point is found.
     */
    List<BookView.Highlight> getHighlightsAt(final float positionX, final float positionY) {
        final List<BookView.Highlight> result = new ArrayList<BookView.Highlight>();
        final BookView.PageStatus pageStatus = getPageStatusAt(positionX, positionY);
        if (pageStatus == null) {
            return result;
        }
        final PointF point = convertToPagePoint(pageStatus.getPageIndex(), positionX, positionY);
        if (point == null) {
            return result;
        }
        for (final BookView.Highlight highlight : mHighlights) {
            if (pageStatus.getPageIndex() != highlight.getPageIndex()) {
                continue;
            }
            final Size pageSize = pageStatus.getSize();
            if (highlight.getRect().contains(point.x, point.y) && !(point.x >= pageSize.width) && !(point.y >= pageSize.height)) {
                result.add(highlight);
            }
        }
        return result;
    }

    /**
     * Spread mode returns the relative spread index and throws IllegalStateException for a page
     * outside the item list; single-page mode returns the page index unchecked.
     */
    int getSheetIndex(final int pageIndex) {
        if (mBookView.isSpreadMode()) {
            final SheetItem sheetItem = getSheetItem(pageIndex);
            if (sheetItem == null) {
                throw new IllegalStateException("SheetItem not found, pageIndex=" + pageIndex);
            }
            return getSpreadPageIndex(sheetItem);
        } else {
            return pageIndex;
        }
    }

    int getCurrentSheetIndex() {
        if (mBookView.isSpreadMode()) {
            return getSheetIndex(mCurrentPageIndex);
        } else {
            return mCurrentPageIndex;
        }
    }

    int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    /**
     * Continuous scrolling collects the up to two pages of every sheet that lie in the drawing
     * area, in slot order; paged mode reports only the current sheet's two slots. An empty result
     * falls back to the current page index, so the list always has an entry.
     */
    List<Integer> getCurrentPageIndexes() {
        final List<Integer> results = new ArrayList<Integer>(2);
        int center;
        if (isContinuousScrolling()) {
            for (final Sheet sheet : mSheets) {
                center = sheet.getPageIndexIfInDrawingArea(0);
                if (center >= 0) {
                    results.add(center);
                }
                center = sheet.getPageIndexIfInDrawingArea(1);
                if (center >= 0) {
                    results.add(center);
                }
            }
        } else {
            final Sheet sheet = getCurrentSheet();
            center = sheet.getPageIndex(0);
            if (center >= 0) {
                results.add(center);
            }
            center = sheet.getPageIndex(1);
            if (center >= 0) {
                results.add(center);
            }
        }
        if (results.isEmpty()) {
            results.add(getCurrentPageIndex());
        }
        return results;
    }

    /**
     * Every page assigned to either slot of any of the nine sheets, in slot order rather than page
     * order.
     */
    List<Integer> getConnectedPageIndexes() {
        final List<Integer> results = new ArrayList<Integer>(3);
        for (final Sheet sheet : mSheets) {
            int index;
            index = sheet.getPageIndex(0);
            if (index >= 0) {
                results.add(index);
            }
            index = sheet.getPageIndex(1);
            if (index >= 0) {
                results.add(index);
            }
        }
        return results;
    }

    /**
     * @param position ページインデックス
     */
    void goToPage(final int position) {
        // The whole move runs inside DRAW_ROCK. In paged mode all sheets are laid out again at
        // scale 1; if resetPosition could not place the page, initDrawContext returns at once
        // because positions are not initialized.
        synchronized (DRAW_ROCK) {
            resetPosition(position);
            if (!isContinuousScrolling()) {
                initDrawContext(false);
            }
        }
        mBookView.requestRender();
    }

    /**
     * A positive diff lowers the position; setPosition clamps the result and may change the
     * current sheet.
     */
    void scroll(final float diffX, final float diffY) {
        setPosition(getPositionX() - diffX, getPositionY() - diffY);
    }

    /**
     * Tests only the current sheet; null comes back when no page is at the point, the page shows
     * an error image, has no item or clickable map, or the point cannot be converted.
     */
    ClickableMap.HitTestResult hitTest(final float positionX, final float positionY) {
        final Sheet sheet = getCurrentSheet();
        final int pageIndex = sheet.getTargetPageIndex(positionX, positionY);
        if (pageIndex == -1) {
            return null;
        }
        if (sheet.getActiveErrorImage(pageIndex) != null) {
            return null;
        }
        final SheetItem sheetItem = getSheetItem(pageIndex);
        if (sheetItem == null) {
            return null;
        }
        final ClickableMap clickableMap = sheetItem.item.getClickableMap();
        if (clickableMap == null) {
            return null;
        }
        final PointF point = sheet.convertToPagePoint(pageIndex, positionX, positionY);
        if (point == null) {
            return null;
        }
        return clickableMap.hitTest(point);
    }

    /**
     * Null when the page index is outside the items, including -1 from getTargetPageIndex, or when
     * the surface, content size or drawing area is missing. mSurface is read once into a local, so
     * the check and the status use the same value. Pages without a clickable map get an empty
     * bounding box list.
     */
    private BookView.PageStatus getPageStatus(final Sheet sheet, final int pookViewPageIndex) {
        final SheetItem sheetItem = getSheetItem(pookViewPageIndex);
        if (sheetItem == null) {
            return null;
        }
        final Size surface = mSurface;
        final Size size = sheet.getContentSize(pookViewPageIndex);
        final RectF rect = sheet.getDrawingArea(pookViewPageIndex);
        if (surface == null || size == null || rect == null) {
            return null;
        }
        final int errorImageId = mBookView.findErrorImageIndex(sheet.getActiveErrorImage(pookViewPageIndex));
        final ClickableMap clickableMap = sheetItem.item.getClickableMap();
        final List<RectF> boundingBoxes;
        if (clickableMap != null) {
            boundingBoxes = clickableMap.getBoundingBoxes();
        } else {
            boundingBoxes = new ArrayList<RectF>();
        }
        return new BookView.PageStatus(sheetItem.item.getKey(), pookViewPageIndex,
                errorImageId, surface, size, rect, boundingBoxes, sheetItem.isBlankSheet());
    }

    /**
     * Slots are searched in array order and the first sheet yielding a status wins.
     */
    BookView.PageStatus getPageStatusAt(final float positionX, final float positionY) {
        for (final Sheet sheet : mSheets) {
            final int pageIndex = sheet.getTargetPageIndex(positionX, positionY);
            final BookView.PageStatus pageStatus = getPageStatus(sheet, pageIndex);
            if (pageStatus != null) {
                return pageStatus;
            }
        }
        return null;
    }

    /**
     * Covers both slots of all nine sheets, not only the visible ones.
     */
    List<BookView.PageStatus> getCurrentPageStatuses() {
        final List<BookView.PageStatus> pageStatuses = new ArrayList<BookView.PageStatus>();
        for (final Sheet sheet : mSheets) {
            BookView.PageStatus pageStatus;
            pageStatus = getPageStatus(sheet, sheet.getPageIndex(0));
            if (pageStatus != null) {
                pageStatuses.add(pageStatus);
            }
            pageStatus = getPageStatus(sheet, sheet.getPageIndex(1));
            if (pageStatus != null) {
                pageStatuses.add(pageStatus);
            }
        }
        return pageStatuses;
    }

    PointF convertToPagePoint(final int pageIndex, final float screenPositionX, final float screenPositionY) {
        for (final Sheet sheet : mSheets) {
            final PointF pointF = sheet.convertToPagePoint(pageIndex, screenPositionX, screenPositionY);
            if (pointF != null) {
                return pointF;
            }
        }
        return null;
    }

    /**
     * @param location ページのLocation
     * @return ページが含まれている場合はページインデックス、含まれていない場合は-1
     */
    int findPageIndexFromLocation(final String location) {
        // Query and fragment are trimmed before comparing. An exact pass over all pages runs
        // before an ASCII-normalised pass, so an exact match always wins over an earlier page that
        // matches only after normalisation.
        final String trimmedLocation = StringUtils.trimQueryFragment(location);
        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            final SheetItem sheetItem = getSheetItem(i);
            if (sheetItem != null
                    && trimmedLocation.equals(sheetItem.item.getLocation())) {
                return i;
            }
        }
        final String asciiLocation = StringUtils.toAsciiString(trimmedLocation);
        for (int i = 0, size = getPageCount(); i < size; i++) {
            final SheetItem sheetItem = getSheetItem(i);
            if (sheetItem != null
                    && asciiLocation.equals(StringUtils.toAsciiString(sheetItem.item.getLocation()))) {
                return i;
            }
        }
        return BookView.INVALID_PAGE_INDEX;
    }

    /**
     * Returns the first page, in page order, whose Cfi matches.
     */
    int findPageIndexFromCfi(final String cfi) {
        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            final SheetItem sheetItem = getSheetItem(i);
            if (sheetItem != null
                    && sheetItem.item.getCfi().match(cfi)) {
                return i;
            }
        }
        return BookView.INVALID_PAGE_INDEX;
    }

    String getKey(final int pageIndex) {
        final SheetItem sheetItem = getSheetItem(pageIndex);
        return sheetItem != null ? sheetItem.item.getKey() : null;
    }

    String getLocation(final int pageIndex) {
        final SheetItem sheetItem = getSheetItem(pageIndex);
        return sheetItem != null ? sheetItem.item.getLocation() : null;
    }

    Cfi getCfi(final int pageIndex) {
        final SheetItem sheetItem = getSheetItem(pageIndex);
        return sheetItem != null ? sheetItem.item.getCfi() : null;
    }

    boolean isBlankSheet(final int pageIndex) {
        final SheetItem sheetItem = getSheetItem(pageIndex);
        return sheetItem != null && sheetItem.isBlankSheet();
    }

    boolean isPseudoLayoutFinished() {
        if (!isPositionInitialized()) {
            return false;
        }
        final Sheet sheet = getCurrentSheet();
        return sheet.isPseudoLayoutFinished();
    }

    boolean isLayoutFinished() {
        if (!isPositionInitialized()) {
            return false;
        }
        final Sheet sheet = getCurrentSheet();
        return sheet.isLayoutFinished();
    }

    /**
     * Unlike isLayoutFinished, also needs the current sheet to have finished loading.
     */
    boolean isCurrentSheetDrawable() {
        final Sheet sheet = getCurrentSheet();
        return isPositionInitialized()
                && sheet.isLayoutFinished()
                && sheet.isLoadFinished();
    }

    boolean isRtl() {
        return mIsRtl;
    }

    float getPositionX() {
        return mPositionX;
    }

    /**
     * Sheet 0 sits at Y 0 and later sheets at negative Y, so the top limit is always 0.
     */
    float getMaxPositionY() {
        return 0F;
    }

    float getPositionY() {
        return mPositionY;
    }

    void setContentOffset(final float diffX, final float diffY) {
        setContentOffset(diffX, diffY, true);
    }

    /**
     * Clamping is optional; the offset is applied and the target page read under DRAW_ROCK, and
     * the change is announced only when a target exists (-1 means none) and applyPageIndex reports
     * a new page.
     */
    void setContentOffset(final float contentOffsetX, final float contentOffsetY,
            final boolean adjust) {
        final float adjustedecontentOffsetX;
        final float adjustedecontentOffsetY;
        if (adjust) {
            adjustedecontentOffsetX = adjustContentOffsetX(contentOffsetX);
            adjustedecontentOffsetY = adjustContentOffsetY(contentOffsetY);
        } else {
            adjustedecontentOffsetX = contentOffsetX;
            adjustedecontentOffsetY = contentOffsetY;
        }
        final Sheet currentSheet = getCurrentSheet();
        final int pageIndex;
        synchronized (DRAW_ROCK) {
            currentSheet.setContentOffset(adjustedecontentOffsetX, adjustedecontentOffsetY);
            pageIndex = currentSheet.getTargetPageIndex();
        }
        if (pageIndex != -1) {
            if (applyPageIndex(pageIndex)) {
                mBookView.onPageChanged();
            }
        }
    }

    float getContentOffsetX() {
        return getCurrentSheet().getContentOffsetX();
    }

    float getContentOffsetY() {
        return getCurrentSheet().getContentOffsetY();
    }

    /**
     * Continuous scrolling and keep-scale mode apply one scale to all nine sheets; otherwise only
     * the current sheet changes.
     */
    void setScale(final float scale) {
        synchronized (DRAW_ROCK) {
            if (isContinuousScrolling() || mBookView.isKeepScale()) {
                for (final Sheet sheet : mSheets) {
                    sheet.setScale(scale);
                }
            } else {
                getCurrentSheet().setScale(scale);
            }
        }
    }

    float getScale() {
        return getCurrentSheet().getScale();
    }

    /**
     * Only paged keep-scale mode lays out the non-current sheets again, keeping the scale setScale
     * already gave them.
     */
    void onZoomed() {
        for (final Sheet sheet : mSheets) {
            if (!isContinuousScrolling()
                    && mBookView.isKeepScale()
                    && !isCurrentSheet(sheet)) {
                initDrawContext(sheet, true);
            }
        }
    }

    /**
     * Only continuous horizontal scrolling adjusts the sheet position. A sheet narrower than the
     * surface is centred: surface 1000 and sheet 600 at scale 1 add 200. A wider sheet is shifted
     * by surface minus width (1500 wide gives -500) for RTL with direction true or LTR with
     * direction false; otherwise the base position is kept.
     */
    float getDestinationPositionX(final int sheetIndex, final boolean direction) {
        float destinationPositionX = getSheetPositionX(sheetIndex);
        if (isContinuousScrolling() && !mBookView.isVerticalScroll()) {
            final float width = getSheetSize(sheetIndex).width * getScale();
            if (mSurface.width > width) {
                destinationPositionX += (mSurface.width - width) / 2;
            } else if (mIsRtl && direction || !mIsRtl && !direction) {
                if (mSurface.width < width) {
                    destinationPositionX += mSurface.width - width;
                }
            }
        }
        return destinationPositionX;
    }

    /**
     * Only continuous vertical scrolling adjusts it: a sheet shorter than the surface is centred
     * (surface 1600, sheet 1000 adds 300); a taller sheet with direction false is shifted by
     * surface minus height toward its far end.
     */
    float getDestinationPositionY(final int sheetIndex, final boolean direction) {
        float destinationPositionY = getSheetPositionY(sheetIndex);
        if (isContinuousScrolling() && mBookView.isVerticalScroll()) {
            final float height = getSheetSize(sheetIndex).height * getScale();
            if (mSurface.height > height) {
                destinationPositionY += (mSurface.height - height) / 2;
            } else if (!direction) {
                destinationPositionY += mSurface.height - height;
            }
        }
        return destinationPositionY;
    }

    /**
     * 指定index以前のSheetの大きさ×拡大率を含むX座標を戻す。
     * {@link #isContinuousScrolling() 連続スクロール}の場合は、各Sheetの幅×拡大率の累積値から、
     * 連続スクロールではない場合は、画面幅の倍数から求める。いずれもページ間マージンを含める。
     *
     * @param sheetIndex 0-index
     * @return Sheetの実際の見開きサイズを含むX座標
     * @throws IllegalArgumentException {@link #getSheetCount() Sheet数}の範囲外の場合
     */
    float getSheetPositionX(final int sheetIndex) {
        // Vertical scrolling has no horizontal sheet positions, so every sheet sits at 0.
        if (mBookView.isVerticalScroll()) {
            return 0F;
        }
        final int sheetCount = getSheetCount();
        if (sheetIndex < 0 || sheetIndex >= sheetCount) {
            throw new IllegalArgumentException("sheetIndex=" + sheetIndex + ", sheetCount=" + sheetCount);
        }
        float result;
        if (isContinuousScrolling()) {
            // Continuous mode starts from the summed sheet widths minus the surface and subtracts
            // the widths summed up to the neighbouring index, the next one for RTL and the
            // previous one for LTR, with that index's width included only for RTL.
            result = calculateSheetSumWidth() - mSurface.width;
            if ((mIsRtl && sheetIndex + 1 < sheetCount) || (!mIsRtl && sheetIndex > 0)) {
                final int index = mIsRtl ? sheetIndex + 1 : sheetIndex - 1;
                result -= calculateSheetSumWidth(index, mIsRtl);
            }
        } else {
            // Paged example: surface 1000, gap 20, five sheets. LTR sheet 1 gives 1000×3 plus 20×3
            // = 3060; RTL sheet 1 gives 1000 plus 20 = 1020. The gap term uses the same multiplier
            // in continuous mode.
            result = mSurface.width * (mIsRtl ? sheetIndex : sheetCount - sheetIndex - 1);
        }
        return result + mBookView.getPageGap() * (mIsRtl ? sheetIndex : sheetCount - sheetIndex - 1);
    }

    /**
     * 指定index以前のSheetの大きさを含むY座標を戻す。
     * {@link #isContinuousScrolling() 連続スクロール}の場合は、0から指定indexの一つ前までのSheetの累積高さを、
     * 連続スクロールではない場合は、拡大率を無視した{@link #mSurface 画面の高さ}×indexの値を元にする。
     * いずれもページ間マージンを含めた値の符号を反転して返す。
     *
     * @param sheetIndex 0-index
     * @return Sheetの実際の見開きサイズを含むY座標
     */
    float getSheetPositionY(final int sheetIndex) {
        // Horizontal scrolling has no vertical sheet positions.
        if (!mBookView.isVerticalScroll()) {
            return 0F;
        }
        final float result;
        if (isContinuousScrolling()) {
            result = sheetIndex > 0 ? calculateSheetSumHeight(sheetIndex - 1, false) : 0F;
        } else {
            // Paged example: surface height 1600, gap 20, sheet 2 gives -(3200 + 40) = -3240.
            result = mSurface.height * sheetIndex;
        }
        return -(result + mBookView.getPageGap() * sheetIndex);
    }

    /**
     * 連続スクロール時、指定位置までに含まれるページ間マージンの合計を戻す。
     */
    float calculatePageGapSumSize(final float positionX, final float positionY) {
        // Defined only for continuous scrolling. Walks sheets accumulating scaled extents: a
        // position inside sheet i returns the i gaps before it, one inside the gap after sheet i
        // adds the part of that gap already passed, and one past all sheets returns the full gap
        // sum. Example: heights 1000, scale 1, gap 20, Y -1010 lies 10 pixels into the first gap
        // and gives 10.
        if (!isContinuousScrolling()) {
            throw new UnsupportedOperationException();
        }
        final int gap = mBookView.getPageGap();
        if (mBookView.isVerticalScroll()) {
            float max = 0;
            for (int i = 0, size = getSheetCount(); i < size; i++) {
                final float height = getSheetSize(i).height * getScale();
                max -= height;
                if (max <= positionY) {
                    return gap * i;
                }
                max -= gap;
                if (max <= positionY) {
                    return gap * i + (max - positionY) + gap;
                }
            }
        } else {
            float min = -mSurface.width;
            for (int i = 0, size = getSheetCount(); i < size; i++) {
                final float width = getSheetSize(!mIsRtl ? size - i - 1 : i).width * getScale();
                min += width;
                if (min >= positionX) {
                    return gap * i;
                }
                min += gap;
                if (min >= positionX) {
                    return gap * i + (positionX - min) + gap;
                }
            }
        }
        return getPageGapSumSize();
    }

    /**
     * Distance between the viewport and the current sheet's base position; zero means the view
     * rests exactly on the current sheet, which the paged zoom and content-scroll checks require.
     */
    float getScrollOffsetX() {
        final int sheetIndex = getCurrentSheetIndex();
        return mPositionX - getSheetPositionX(sheetIndex);
    }

    float getScrollOffsetY() {
        final int sheetIndex = getCurrentSheetIndex();
        return mPositionY - getSheetPositionY(sheetIndex);
    }

    float getScrollOffset() {
        return mBookView.isVerticalScroll() ? getScrollOffsetY() : getScrollOffsetX();
    }

    /**
     * The minimum is tested first, so if it ever exceeds the maximum the minimum wins.
     */
    float adjustPositionX(final float x) {
        final float min = getMinPositionX();
        if (x < min) {
            return min;
        }
        final float max = getMaxPositionX();
        return x > max ? max : x;
    }

    float adjustPositionY(final float y) {
        final float min = getMinPositionY();
        if (y < min) {
            return min;
        }
        final float max = getMaxPositionY();
        return y > max ? max : y;
    }

    /**
     * When continuous horizontal content is narrower than the surface, the range collapses: LTR
     * gets content width minus surface (800 - 1000 = -200) for both limits and RTL gets 0 for
     * both. Otherwise the limit is the position of sheet 0 for LTR or the last sheet for RTL.
     */
    float getMaxPositionX() {
        if (isContinuousScrolling()) {
            if (mBookView.isVerticalScroll()) {
                return 0F;
            }
            final float contentWidth = calculateSheetSumWidth() + getPageGapSumSize();
            if (contentWidth < mSurface.width) {
                return !mIsRtl ? contentWidth - mSurface.width : 0F;
            }
        } else {
            if (mBookView.isVerticalScroll()) {
                return 0F;
            }
        }
        return getSheetPositionX(mIsRtl ? getSheetCount() - 1 : 0);
    }

    /**
     * Continuous vertical scrolling allows horizontal panning of zoomed content: surface 1000 at
     * scale 2 gives -1000.
     */
    float getMinPositionX() {
        if (isContinuousScrolling()) {
            if (mBookView.isVerticalScroll()) {
                return mSurface.width - mSurface.width * getScale();
            }
            final float contentWidth = calculateSheetSumWidth() + getPageGapSumSize();
            return contentWidth < mSurface.width && !mIsRtl ?
                    contentWidth - mSurface.width : 0F;
        } else {
            return 0F;
        }
    }

    /**
     * Continuous vertical example: content 5000 including gaps on a 1600 surface gives -3400,
     * while shorter content pins to 0. Continuous horizontal allows vertical panning of the zoomed
     * height, and paged vertical mode stops at the last sheet's position.
     */
    float getMinPositionY() {
        if (isContinuousScrolling()) {
            if (mBookView.isVerticalScroll()) {
                final float contentHeight = calculateSheetSumHeight() + getPageGapSumSize();
                return contentHeight < mSurface.height ? 0F : mSurface.height - contentHeight;
            } else {
                return mSurface.height - mSurface.height * getScale();
            }
        } else {
            return !mBookView.isVerticalScroll() ? 0F : getSheetPositionY(getSheetCount() - 1);
        }
    }

    float adjustContentOffsetX(final float contentOffsetX) {
        return adjustContentOffsetX(getCurrentSheet(), contentOffsetX);
    }

    /**
     * Clamps into the range from the sheet's minimum up to 0: with a minimum of -500, -700 becomes
     * -500 and 30 becomes 0.
     */
    float adjustContentOffsetX(final Sheet sheet, final float contentOffsetX) {
        if (contentOffsetX > 0F) {
            return 0F;
        }
        return Math.max(contentOffsetX, getMinContentOffsetX(sheet));
    }

    float adjustContentOffsetY(final float contentOffsetY) {
        return adjustContentOffsetY(getCurrentSheet(), contentOffsetY);
    }

    float adjustContentOffsetY(final Sheet sheet, final float contentOffsetY) {
        if (contentOffsetY > 0F) {
            return 0F;
        }
        return Math.max(contentOffsetY, getMinContentOffsetY(sheet));
    }

    float getContentWidth() {
        return getContentWidth(getCurrentSheet());
    }

    /**
     * Never less than the surface width times the sheet scale: surface 1000, scale 2 and scaled
     * width 1500 give 2000.
     */
    float getContentWidth(final Sheet sheet) {
        return Math.max(mSurface.width * sheet.getScale(), sheet.getScaledWidth());
    }

    float getContentHeight() {
        return getContentHeight(getCurrentSheet());
    }

    float getContentHeight(final Sheet sheet) {
        return Math.max(mSurface.height * sheet.getScale(), sheet.getScaledHeight());
    }

    float getMinContentOffsetX() {
        return getMinContentOffsetX(getCurrentSheet());
    }

    /**
     * Surface width minus getContentWidth: a 1000 surface with content 2000 gives -1000.
     */
    float getMinContentOffsetX(final Sheet sheet) {
        return mSurface.width - getContentWidth(sheet);
    }

    float getMinContentOffsetY() {
        return getMinContentOffsetY(getCurrentSheet());
    }

    float getMinContentOffsetY(final Sheet sheet) {
        return mSurface.height - getContentHeight(sheet);
    }

    /**
     * Zoom needs a finished pseudo layout and, in paged mode, a view resting on the current sheet.
     */
    boolean contentZoomable() {
        return isPositionInitialized()
                && isPseudoLayoutFinished()
                && (isContinuousScrolling() || getScrollOffset() == 0F);
    }

    /**
     * Always false in continuous scrolling and while the view is between sheets. Gestures off the
     * progression axis always go to the content; along it, a positive delta needs room toward
     * offset 0 and a negative one room toward the minimum.
     */
    boolean contentScrollable(final float contentOffsetX, final float contentOffsetY) {
        if (isContinuousScrolling()) {
            return false;
        }
        if (!isPositionInitialized() || getScrollOffset() != 0F) {
            return false;
        }
        if (!mBookView.isViewProgressionAxisScroll(contentOffsetX, contentOffsetY)) {
            return true;
        }
        final Sheet sheet = getCurrentSheet();
        if (mBookView.isVerticalScroll()) {
            return contentOffsetY > 0 ? sheet.getContentOffsetY() < 0F :
                    sheet.getContentOffsetY() > getMinContentOffsetY();
        } else {
            return contentOffsetX > 0 ? sheet.getContentOffsetX() < 0F :
                    sheet.getContentOffsetX() > getMinContentOffsetX();
        }
    }

    /**
     * Builds a unit probe from the content's scroll state: horizontally +1 for forward in RTL or
     * backward in LTR, else -1; vertically +1 for backward, -1 for forward. When both states
     * apply, only the horizontal probe is checked against the current sheet's remaining room.
     */
    boolean canMoveForwardOrBackwardInContent(final boolean direction) {
        if (isContinuousScrolling()) {
            return false;
        }
        if (!isPositionInitialized() || getScrollOffset() != 0F) {
            return false;
        }
        final float contentOffsetX;
        final float contentOffsetY;
        if (mBookView.isContentHorizontalScrollState()) {
            contentOffsetX = (direction && isRtl()) || (!direction && !isRtl()) ? 1F : -1F;
        } else {
            contentOffsetX = 0F;
        }
        if (mBookView.isContentVerticalScrollState()) {
            contentOffsetY = !direction ? 1F : -1F;
        } else {
            contentOffsetY = 0;
        }
        if (contentOffsetX == 0F && contentOffsetY == 0F) {
            return false;
        }
        final Sheet sheet = getCurrentSheet();
        if (contentOffsetX == 0F) {
            return contentOffsetY > 0 ? sheet.getContentOffsetY() < 0F :
                    sheet.getContentOffsetY() > getMinContentOffsetY();
        } else {
            return contentOffsetX > 0 ? sheet.getContentOffsetX() < 0F :
                    sheet.getContentOffsetX() > getMinContentOffsetX();
        }
    }

    /**
     * @param location ページのキー
     * @return BookViewのページインデックス、見つからない場合は-1
     */
    int getPageIndex(final String location) {
        // Compares against item keys, not locations; the argument must be non-null since equals is
        // called on it.
        for (int i = 0, size = mSheetItems.size(); i < size; i++) {
            if (location.equals(mSheetItems.get(i).item.getKey())) {
                return i;
            }
        }
        return BookView.INVALID_PAGE_INDEX;
    }

    /**
     * Counts non-blank items before the index. Example: items blank, p, p, blank, p give 2 for
     * index 4 and BLANK_PAGE_INDEX for index 3.
     */
    int getPageIndexWithoutBlankPage(final int pageIndex) {
        final List<SheetItem> sheetItems = mSheetItems;
        if (pageIndex < 0 || pageIndex >= sheetItems.size()) {
            return BookView.INVALID_PAGE_INDEX;
        }
        final SheetItem sheetItem = sheetItems.get(pageIndex);
        if (sheetItem.isBlankSheet()) {
            return BookView.BLANK_PAGE_INDEX;
        }
        int result = 0;
        for (int i = 0; i < pageIndex; i++) {
            if (!sheetItems.get(i).isBlankSheet()) {
                result++;
            }
        }
        return result;
    }

    int getPageCount() {
        return mSheetItems.size();
    }

    int getPageCountWithoutBlankPage() {
        return getPageCount() - (mBlankPageData != null ? mBlankPageData.length : 0);
    }

    /**
     * Sheet数を戻す。
     *
     * @return 見開きの場合は見開き単位の数、単ページの場合は{@link #getPageCount() ページ数}
     */
    int getSheetCount() {
        // Uses the last item's relative spread index plus one, relying on items in spread order.
        // Example: reading begins at spread 1 and the last item is spread 6, giving 6 sheets.
        if (mBookView.isSpreadMode()) {
            final List<SheetItem> sheetItems = mSheetItems;
            return getSpreadPageIndex(sheetItems.get(sheetItems.size() - 1)) + 1;
        } else {
            return mSheetItems.size();
        }
    }

    boolean isValidSheetIndex(final int sheetIndex) {
        return sheetIndex >= 0 && sheetIndex < getSheetCount();
    }

    /**
     * 現在のSheetを中心に、前後のSheetへページと配置を割り当てる。
     */
    private void resetSheet(final boolean reset) {
        // Before positions are initialized every slot is emptied. In paged mode only the current
        // slot may get right or bottom edge focus; the centre slot is filled first with zero
        // offsets.
        if (!isPositionInitialized()) {
            for (final Sheet sheet : mSheets) {
                sheet.clearAll();
            }
            return;
        }
        if (!isContinuousScrolling()) {
            for (final Sheet sheet : mSheets) {
                final boolean isCurrentSheet = isCurrentSheet(sheet);
                sheet.setRightEdgeFocused(isCurrentSheet && isRightEdgeFocused(reset));
                sheet.setBottomEdgeFocused(isCurrentSheet && isBottomEdgeFocused(reset));
            }
        }
        final int currentSheetIndex = getCurrentSheetIndex();
        setItem(mSheets[SHEETS_CENTER_INDEX], currentSheetIndex, 0F, 0F, 0F, 0F);
        final boolean isVerticalScroll = mBookView.isVerticalScroll();
        float positionX;
        float positionY;
        float contentOffsetX;
        float contentOffsetY;
        float width;
        float height;
        // Continuous example, LTR horizontal, sheets 800 wide, gap 20: at delta 1 slot 5 gets the
        // previous sheet at x -20 with content offset -800 and slot 3 the next sheet at x 20 with
        // offset 800; at delta 2 they become -40/-1600 and 40/1600. The page offset carries only
        // gaps, the content offset the summed extents. Indexes outside the book are passed on and
        // cleared by setItem.
        if (isContinuousScrolling()) {
            positionX = 0F;
            positionY = 0F;
            contentOffsetX = 0F;
            contentOffsetY = 0F;
            final SizeF currentSize = getSheetSize(currentSheetIndex);
            SizeF nextSize;
            SizeF prevSize;
            int nextSheetIndex;
            int prevSheetIndex;
            width = 0;
            height = 0;
            if (isVerticalScroll) {
                height += currentSize.height;
            } else {
                width += currentSize.width;
            }
            final int sheetCount = getSheetCount();
            for (int i = SHEETS_CENTER_INDEX + 1; i < SHEETS_COUNT; i++) {
                final int indexDelta = i - SHEETS_CENTER_INDEX;
                nextSheetIndex = currentSheetIndex + indexDelta;
                nextSize = nextSheetIndex < sheetCount ? getSheetSize(nextSheetIndex) : null;
                prevSheetIndex = currentSheetIndex - indexDelta;
                prevSize = prevSheetIndex >= 0 ? getSheetSize(prevSheetIndex) : null;
                if (isVerticalScroll) {
                    contentOffsetY -= prevSize != null ? prevSize.height : 0;
                    positionY += mBookView.getPageGap();
                } else {
                    if (mIsRtl) {
                        contentOffsetX -= nextSize != null ? nextSize.width : 0;
                        positionX += mBookView.getPageGap();
                    } else {
                        contentOffsetX -= prevSize != null ? prevSize.width : 0;
                        positionX += mBookView.getPageGap();
                    }
                }
                setItem(
                        mSheets[i],
                        !mIsRtl && !isVerticalScroll ? prevSheetIndex : nextSheetIndex,
                        -positionX, positionY, contentOffsetX, height
                        );
                setItem(
                        mSheets[SHEETS_CENTER_INDEX - indexDelta],
                        mIsRtl || isVerticalScroll ? prevSheetIndex : nextSheetIndex,
                        positionX, -positionY, width, contentOffsetY
                        );
                if (isVerticalScroll) {
                    height += nextSize != null ? nextSize.height : 0;
                } else {
                    width += mIsRtl ?
                            prevSize != null ? prevSize.width : 0 :
                            nextSize != null ? nextSize.width : 0;
                }
            }
            // Then all sheets are laid out keeping scale, the current sheet last.
            initDrawContext(true);
        } else if (isVerticalScroll) {
            // Paged vertical: slot centre+delta holds sheet current+delta at y (surface height +
            // gap)×delta; slot centre-delta holds current-delta at the negative of that.
            height = mSurface.height + mBookView.getPageGap();
            width = 0F;
            for (int i = SHEETS_CENTER_INDEX + 1; i < SHEETS_COUNT; i++) {
                setItem(
                        mSheets[i],
                        currentSheetIndex + (i - SHEETS_CENTER_INDEX),
                        -width * (i - SHEETS_CENTER_INDEX),
                        height * (i - SHEETS_CENTER_INDEX),
                        0F,
                        0F
                        );
                setItem(
                        mSheets[SHEETS_CENTER_INDEX - (i - SHEETS_CENTER_INDEX)],
                        currentSheetIndex - (i - SHEETS_CENTER_INDEX),
                        width * (i - SHEETS_CENTER_INDEX),
                        -height * (i - SHEETS_CENTER_INDEX),
                        0F,
                        0F
                        );
            }
        } else {
            // Paged horizontal: slot centre+delta sits at x -(surface width + gap)×delta and holds
            // the earlier sheet in LTR, the later one in RTL; the mirror slot holds the other.
            width = mSurface.width + mBookView.getPageGap();
            height = 0F;
            for (int i = SHEETS_CENTER_INDEX + 1; i < SHEETS_COUNT; i++) {
                setItem(
                        mSheets[i],
                        !mIsRtl ? currentSheetIndex - (i - SHEETS_CENTER_INDEX) : currentSheetIndex + (i - SHEETS_CENTER_INDEX),
                        -width * (i - SHEETS_CENTER_INDEX),
                        height * (i - SHEETS_CENTER_INDEX),
                        0F,
                        0F
                        );
                setItem(
                        mSheets[SHEETS_CENTER_INDEX - (i - SHEETS_CENTER_INDEX)],
                        !mIsRtl ? currentSheetIndex + (i - SHEETS_CENTER_INDEX) : currentSheetIndex - (i - SHEETS_CENTER_INDEX),
                        width * (i - SHEETS_CENTER_INDEX),
                        -height * (i - SHEETS_CENTER_INDEX),
                        0F,
                        0F
                        );
            }
        }
    }

    private void onSheetInitialized(final Sheet sheet) {
        mBookView.onSheetInitialized(isCurrentSheet(sheet));
    }

    /**
     * The view is notified only on an actual change.
     */
    private void setViewerStage(final BookView.ViewerStage viewerStage) {
        final BookView.ViewerStage oldViewerStage = mCurrentViewerStage;
        mCurrentViewerStage = viewerStage;
        if (oldViewerStage != viewerStage) {
            mBookView.onViewerStageChanged(viewerStage);
        }
    }

    /**
     * Highlight rectangles are in page pixels: scaled by the page scale, clipped to the scaled
     * image, then moved by the slot's locked origin. Example: scale 0.5 on an image 300 wide turns
     * left 500, width 400 into left 250, width 200, clipped to 50. Pages showing an error image,
     * or with zero scale or size, get no highlights.
     */
    private void drawHighlight(final GL10 gl, final Sheet sheet, final int slot) {
        final int pageIndex = sheet.getPageIndex(slot);
        if (pageIndex == -1) {
            return;
        }
        for (final BookView.Highlight highlight : mHighlights) {
            if (pageIndex != highlight.getPageIndex()) {
                continue;
            }
            if (sheet.getActiveErrorImage(pageIndex) != null) {
                continue;
            }
            final float imageScale = sheet.getPageScale(pageIndex, true);
            final float imageWidth = sheet.getScaledWidth(pageIndex, true);
            final float imageHeight = sheet.getScaledHeight(pageIndex, true);
            if (imageScale == 0F || imageWidth == 0F || imageHeight == 0F) {
                continue;
            }
            final RectF rect = highlight.getRect();
            float left = rect.left * imageScale;
            float top = rect.top * imageScale;
            float width = rect.width() * imageScale;
            float height = rect.height() * imageScale;
            if (left + width > imageWidth) {
                width = imageWidth - left;
            }
            if (top + height > imageHeight) {
                height = imageHeight - top;
            }
            left += sheet.getLockedX(slot);
            top += sheet.getLockedY(slot);
            final GlPaint paint = new GlPaint();
            paint.setColor(highlight.getColor());
            Gl.drawRect(gl, mSurface, left, top, width, height, paint);
        }
    }

    /**
     * Always stores the page as current. Returns true only when positions are initialized and the
     * page differs from the last one announced; the sheet of that last page, or of this page on
     * the first announcement, is kept for the edge-focus checks.
     */
    private boolean applyPageIndex(final int pageIndex) {
        mCurrentPageIndex = pageIndex;
        if (!isPositionInitialized()) {
            return false;
        }
        if (mNotifiedPageIndex != pageIndex) {
            mPreviousSheetIndex = mNotifiedPageIndex != -1 ? getSheetIndex(mNotifiedPageIndex) : getSheetIndex(pageIndex);
            mNotifiedPageIndex = pageIndex;
            return true;
        } else {
            return false;
        }
    }

    private SheetItem getSheetItem(final int pageIndex) {
        if (pageIndex < 0 || pageIndex >= mSheetItems.size()) {
            return null;
        }
        return mSheetItems.get(pageIndex);
    }

    /**
     * With an empty item list, any non-negative index yields -1.
     */
    private int adjustPageIndex(final int pageIndex) {
        if (pageIndex < 0) {
            return 0;
        } else if (pageIndex >= getPageCount()) {
            return getPageCount() - 1;
        } else {
            return pageIndex;
        }
    }

    private Sheet getCurrentSheet() {
        return mSheets[SHEETS_CENTER_INDEX];
    }

    private boolean isCurrentSheet(final Sheet sheet) {
        return sheet == mSheets[SHEETS_CENTER_INDEX];
    }

    /**
     * Distance 1 covers slots 3, 4 and 5; the bounds are clamped to the array.
     */
    private boolean isInRangeFromCurrentSheet(final Sheet sheet, final int distance) {
        final int startIndex = Math.max(SHEETS_CENTER_INDEX - distance, 0);
        final int endIndex = Math.min(SHEETS_CENTER_INDEX + distance, SHEETS_COUNT - 1);
        for (int i = startIndex; i <= endIndex; i++) {
            if (sheet == mSheets[i]) {
                return true;
            }
        }
        return false;
    }

    private boolean isTrailingSheet(final Sheet sheet) {
        for (int i = SHEETS_CENTER_INDEX + 1; i < SHEETS_COUNT; i++) {
            if (sheet == mSheets[i]) {
                return true;
            }
        }
        return false;
    }

    private boolean isLeadingSheet(final Sheet sheet) {
        for (int i = SHEETS_CENTER_INDEX - 1; i >= 0; i--) {
            if (sheet == mSheets[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Jumps ahead by the remaining spread difference, which cannot skip the target while every
     * spread has at least one item. Example: spreads 0,1,1,2,2,3 and sheet 3: index 3 has spread
     * 2, jump to 4 (spread 2), jump to 5 (spread 3) and return 5. Overshooting or running off the
     * end throws.
     */
    private int getPageIndexFromSheetIndex(final int sheetIndex) {
        if (!mBookView.isSpreadMode()) {
            return sheetIndex;
        }
        final int pageCount = getPageCount();
        int pageIndexBaseSheetIndex = sheetIndex;
        while (pageIndexBaseSheetIndex < pageCount) {
            final SheetItem sheetItem = getSheetItem(pageIndexBaseSheetIndex);
            if (sheetItem == null || sheetIndex < getSpreadPageIndex(sheetItem)) {
                throw new IllegalStateException("Incorrect order of SheetItems");
            }
            if (sheetIndex == getSpreadPageIndex(sheetItem)) {
                return pageIndexBaseSheetIndex;
            }
            pageIndexBaseSheetIndex += sheetIndex - getSpreadPageIndex(sheetItem);
        }
        throw new IllegalArgumentException("sheetIndex=" + sheetIndex);
    }

    /**
     * In spread mode, when the point lands on another sheet, a move that lowers X in LTR, raises X
     * in RTL or lowers Y keeps the spread's first page; any other move picks the second page of a
     * two-page spread.
     */
    private int getPageIndex(final float positionX, final float positionY) {
        final int sheetIndex = getSheetIndex(positionX, positionY);
        int result = getPageIndexFromSheetIndex(sheetIndex);
        if (mBookView.isSpreadMode() && isSheetChange(result)) {
            final float diffX = mPositionX - positionX;
            final float diffY = mPositionY - positionY;
            if ((isRtl() && diffX < 0) || (!isRtl() && diffX > 0) || diffY > 0) {
                // この移動方向では見開きの先頭ページのままとする
            } else {
                final SheetItem sheetItem0 = getSheetItem(result);
                final SheetItem sheetItem1 = getSheetItem(result + 1);
                if (sheetItem0 != null && sheetItem1 != null
                        && sheetItem0.spreadPageIndex == sheetItem1.spreadPageIndex) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Paged mode rounds to the nearest sheet: vertical, height 1600, no gap, Y -2300 gives (0 +
     * 3100) / 1600 = 1.94, truncated to sheet 1. Continuous mode walks scaled sheets to the one
     * containing the viewport centre, with half a gap of tolerance on each side.
     */
    private int getSheetIndex(final float positionX, final float positionY) {
        if (!isContinuousScrolling()) {
            final float moveSpan;
            final float moveSpanHalf;
            final float currentSheetPosition;
            if (mBookView.isVerticalScroll()) {
                moveSpan = mSurface.height + mBookView.getPageGap();
                currentSheetPosition = getSheetPositionY(0);
                moveSpanHalf = positionY - (moveSpan / 2F);
            } else {
                moveSpan = mSurface.width + mBookView.getPageGap();
                currentSheetPosition = getSheetPositionX(0);
                final float position = mIsRtl ? -positionX : positionX;
                moveSpanHalf = position - (moveSpan / 2F);
            }
            return (int) ((currentSheetPosition - moveSpanHalf) / moveSpan);
        }
        final int size = getSheetCount();
        float position = 0F;
        final int gap = mBookView.getPageGap();
        final float harfGap = gap / 2F;
        final boolean isVerticalScroll = mBookView.isVerticalScroll();
        int i;
        if (isVerticalScroll) {
            final float centerY = positionY - mSurface.height / 2F;
            for (i = 0; i < size; i++) {
                final float height = getSheetSize(i).height * getScale();
                if (centerY <= position + harfGap &&
                        centerY > position - height - harfGap) {
                    break;
                }
                position -= height + gap;
            }
        } else {
            // Content narrower than the surface starts at half the leftover width; LTR walks from
            // the last sheet, so the found position is mapped back, and the result is clamped into
            // the valid range.
            final float contentWidth = calculateSheetSumWidth(size - 1, false) + (size - 1) * gap;
            final float centerX = positionX + mSurface.width / 2F;
            position = mSurface.width <= contentWidth ? 0F : (mSurface.width - contentWidth) / 2F;
            for (i = 0; i < size; i++) {
                final float width = getSheetSize(!mIsRtl ? size - i - 1 : i).width * getScale();
                if (centerX >= (position - harfGap) &&
                        centerX < (position + width + harfGap)) {
                    break;
                }
                position += width + gap;
            }
            if (!mIsRtl) {
                i = size - i - 1;
            }
        }
        return i >= 0 ? (i >= size ? size - 1 : i) : 0;
    }

    /**
     * Continuous scrolling always reapplies, since resetSheet places sheets from the exact
     * position; paged mode skips unchanged positions unless positions are not yet initialized.
     */
    private void setPosition(float positionX, float positionY) {
        positionX = adjustPositionX(positionX);
        positionY = adjustPositionY(positionY);
        if (isContinuousScrolling()) {
            setPosition(positionX, positionY, getPageIndex(positionX, positionY), false);
        } else {
            if (isPositionChange(positionX, positionY)) {
                setPosition(positionX, positionY, getPageIndex(positionX, positionY), false);
            }
        }
    }

    /**
     * Positions use direction true; paged mode also applies a page change that stays within the
     * same sheet.
     */
    private void setPosition(final int pageIndex) {
        final int sheetIndex = getSheetIndex(pageIndex);
        final float destinationPositionX = adjustPositionX(getDestinationPositionX(sheetIndex, true));
        final float destinationPositionY = adjustPositionY(getDestinationPositionY(sheetIndex, true));
        if (isContinuousScrolling()) {
            setPosition(destinationPositionX, destinationPositionY, pageIndex, true);
        } else {
            if (isPositionChange(destinationPositionX, destinationPositionY)
                    || isPageChange(pageIndex)) {
                setPosition(destinationPositionX, destinationPositionY, pageIndex, true);
            }
        }
    }

    /**
     * The scroll offset is read before the new position is stored. A sheet change, or a page
     * change during a reset, rotates the ring by the sheet difference, negated for vertical or
     * RTL: moving from sheet 3 to 4 in LTR rotates by 1, so slot 3, which held sheet 4, becomes
     * the centre. The view is notified outside the lock.
     */
    private void setPosition(final float positionX, final float positionY,
            final int pageIndex, final boolean reset) {
        boolean applyPageIndex = false;
        final float previousScrollOffset = getScrollOffset();
        synchronized (DRAW_ROCK) {
            mPositionX = positionX;
            mPositionY = positionY;
            if (isSheetChange(pageIndex) || (reset && isPageChange(pageIndex))) {
                final int sheetDiff = getSheetIndex(pageIndex) - getSheetIndex(mCurrentPageIndex);
                final int localSheetDiff = mBookView.isVerticalScroll() || mIsRtl ? -sheetDiff : sheetDiff;
                rotate(mSheets, localSheetDiff);
                applyPageIndex = applyPageIndex(pageIndex);
                resetSheet(reset);
            } else if (isContinuousScrolling()) {
                resetSheet(reset);
            }
            // A move that starts from a resting view lays out the neighbours again, and every
            // sheet when resetting.
            if (previousScrollOffset == 0F) {
                onScrollFromBaseScrollOffset(reset);
            }
            final float scrollOffsetX = getScrollOffsetX();
            final float scrollOffsetY = getScrollOffsetY();
            for (final Sheet sheet : mSheets) {
                sheet.setScrollOffset(scrollOffsetX, scrollOffsetY);
            }
            CgvLog.v("currentPageIndex=%d, positionX=%.2f, positionY=%.2f",
                    mCurrentPageIndex, mPositionX, mPositionY);
        }
        mBookView.onPositionChanged(mPositionX, mPositionY);
        if (applyPageIndex) {
            mBookView.onPageChanged();
        }
    }

    private void onScrollFromBaseScrollOffset(final boolean isResetSheet) {
        if (isContinuousScrolling()) {
            return;
        }
        for (final Sheet sheet : mSheets) {
            if (!isResetSheet && isCurrentSheet(sheet)) {
                continue;
            }
            initDrawContext(sheet, mBookView.isKeepScale());
        }
    }

    private boolean isPositionChange(final float positionX, final float positionY) {
        return mPositionX != positionX
                || mPositionY != positionY
                || !isPositionInitialized();
    }

    private boolean isPageChange(final int pageIndex) {
        return mCurrentPageIndex != pageIndex;
    }

    /**
     * Always true before positions are initialized, so the first placement rebuilds the ring.
     */
    private boolean isSheetChange(final int pageIndex) {
        return !isPositionInitialized()
                || getSheetIndex(mCurrentPageIndex) != getSheetIndex(pageIndex);
    }

    /**
     * Slots next to the centre always load; paged mode loads nothing else. In continuous mode a
     * sheet loads when its scaled span, moved by page, content and scroll offsets, overlaps the
     * surface widened by the cache extents. Example: y 40, content offset -3200, scale 1, scroll
     * 0, height 1600 spans -3160 to -1560, which loads with a previous extent of 2000.
     */
    private boolean shouldLoadItem(final Sheet sheet, final float x, final float y,
            final float contentOffsetX, final float contentOffsetY, final float width,
            final float height) {
        if (SHEETS_FORCE_ALL_LOADING) {
            return true;
        }
        if (isInRangeFromCurrentSheet(sheet, 1)) {
            return true;
        }
        if (!isContinuousScrolling()) {
            return false;
        }
        final int continuousScrollPrevSheetCacheExtent = mContinuousScrollPrevSheetCacheExtent;
        final int continuousScrollNextSheetCacheExtent = mContinuousScrollNextSheetCacheExtent;
        final float scale = getScale();
        if (mBookView.isVerticalScroll()) {
            final float sheetY = y + contentOffsetY * scale + getScrollOffsetY();
            if (sheetY + height * scale >= -continuousScrollPrevSheetCacheExtent
                    && sheetY <= mSurface.height + continuousScrollNextSheetCacheExtent) {
                return true;
            }
            return false;
        } else {
            final int actualPrevCacheExtent = mIsRtl ?
                    continuousScrollNextSheetCacheExtent : continuousScrollPrevSheetCacheExtent;
            final int actualNextCacheExtent = mIsRtl ?
                    continuousScrollPrevSheetCacheExtent : continuousScrollNextSheetCacheExtent;
            final float sheetX = x + contentOffsetX * scale + getScrollOffsetX();
            if (sheetX + width * scale >= -actualPrevCacheExtent
                    && sheetX <= mSurface.width + actualNextCacheExtent) {
                return true;
            }
            return false;
        }
    }

    /**
     * The frame uses measured sizes in continuous mode for valid indexes (full surface height for
     * FIT_CENTER), otherwise the surface. Single-page mode fills slot 0 and clears slot 1; spread
     * mode scans like getPageIndexFromSheetIndex, fills slot 1 only with an item of the same
     * spread, and leaves it empty after a blank first page. Blank items are laid out here at once.
     */
    private void setItem(final Sheet sheet, final int sheetIndex, final float x, final float y,
            final float contentOffsetX, final float contentOffsetY) {
        final float width;
        final float height;
        if (isContinuousScrolling()
                && isValidSheetIndex(sheetIndex)) {
            final SizeF sheetSize = getSheetSize(sheetIndex);
            width = sheetSize.width;
            height = mBookView.getScaleType() == BookView.ScaleType.FIT_CENTER ? mSurface.height : sheetSize.height;
        } else {
            width = mSurface.width;
            height = mSurface.height;
        }
        sheet.setLayoutFrame(width, height);
        sheet.setPageOffset(x, y, contentOffsetX, contentOffsetY);
        if (shouldLoadItem(sheet, x, y, contentOffsetX, contentOffsetY, width, height)) {
            if (!mBookView.isSpreadMode()) {
                final SheetItem sheetItem = getSheetItem(sheetIndex);
                if (sheetItem == null) {
                    sheet.clearAll();
                    return;
                }
                setItem(sheet, sheetItem, 0, sheetIndex);
                sheet.clearAll(1);
                if (sheetItem.isBlankSheet()) {
                    final boolean keepScale = isContinuousScrolling() || mBookView.isKeepScale();
                    initDrawContext(sheet, keepScale);
                }
            } else {
                for (int i = sheetIndex, size = getPageCount(); i < size; ) {
                    final SheetItem sheetItem = getSheetItem(i);
                    if (sheetItem == null || sheetIndex < getSpreadPageIndex(sheetItem)) {
                        sheet.clearAll();
                        return;
                    }
                    if (sheetIndex == getSpreadPageIndex(sheetItem)) {
                        // 見開きの1ページ目
                        setItem(sheet, sheetItem, 0, i);
                        if (sheetItem.isBlankSheet()) {
                            sheet.clearAll(1);
                            final boolean keepScale = isContinuousScrolling() || mBookView.isKeepScale();
                            initDrawContext(sheet, keepScale);
                            return;
                        }
                        // 見開きの2ページ目
                        final SheetItem sub = getSheetItem(i + 1);
                        if (sub != null && sheetIndex == getSpreadPageIndex(sub)) {
                            setItem(sheet, sub, 1, i + 1);
                        } else {
                            sheet.clearAll(1);
                        }
                        return;
                    }
                    i += sheetIndex - getSpreadPageIndex(sheetItem);
                }
                sheet.clearAll();
            }
        } else {
            sheet.clearAll();
        }
    }

    /**
     * Blank items are centred on the surface; real pages get a pixel size only in continuous
     * scrolling.
     */
    private void setItem(final Sheet sheet, final SheetItem item, final int target,
            final int position) {
        if (item.isBlankSheet()) {
            sheet.setBlank(target, position, mSurface, SheetLayout.CENTER);
        } else {
            final Size pageSizeInPixel = isContinuousScrolling() ?
                    mSheetSizeStore.getPageSize(position) : null;
            sheet.setItem(target, position, item.item, pageSizeInPixel, getSheetLayout(item));
        }
    }

    private boolean isContinuousScrolling() {
        return mBookView.isContinuousScrolling();
    }

    BookView.ScaleType getAccessScrollScaleType() {
        final Sheet sheet = getCurrentSheet();
        return getAccessScrollScaleType(sheet);
    }

    /**
     * Paged mode only. Orientation restrictions disable it, then the first page's aspect ratio
     * picks a fit. Example: a 2000×1000 image (2.0) on a 1080×1920 surface (0.5625) with
     * HORIZONTAL gives FIT_HEIGHT; BOTH gives FIT_HEIGHT or FIT_WIDTH unless the ratios are equal.
     */
    BookView.ScaleType getAccessScrollScaleType(final Sheet sheet) {
        if (isContinuousScrolling()) {
            return null;
        }
        final int sheetIndex = sheet.getPageIndex(0);
        final Size sheetSize = sheet.getSize(sheetIndex);
        final SheetItem sheetItem = getSheetItem(sheetIndex);
        if (sheetItem == null || sheetSize == null) {
            return null;
        }
        if (sheetItem.accessOrientation == AccessOrientation.LANDSCAPE
                && !mBookView.isLandscape()) {
            return null;
        }
        if (sheetItem.accessOrientation == AccessOrientation.PORTRAIT
                && mBookView.isLandscape()) {
            return null;
        }
        final float imageRatio = (float) sheetSize.width / sheetSize.height;
        final float surfaceRatio = (float) mSurface.width / mSurface.height;
        if (sheetItem.accessScroll == AccessScroll.HORIZONTAL) {
            if (imageRatio > surfaceRatio) {
                return BookView.ScaleType.FIT_HEIGHT;
            }
        } else if (sheetItem.accessScroll == AccessScroll.VERTICAL) {
            if (imageRatio < surfaceRatio) {
                return BookView.ScaleType.FIT_WIDTH;
            }
        } else if (sheetItem.accessScroll == AccessScroll.BOTH) {
            if (imageRatio > surfaceRatio) {
                return BookView.ScaleType.FIT_HEIGHT;
            }
            if (imageRatio < surfaceRatio) {
                return BookView.ScaleType.FIT_WIDTH;
            }
        }
        return null;
    }

    private SizeF getSheetSize(final int sheetIndex) {
        return mSheetSizeStore.getSheetSize(sheetIndex, mBookView.isSpreadMode(), mBookView.getScaleType());
    }

    private float calculateSheetSumWidth() {
        return calculateSheetSumWidth(getSheetCount() - 1, false);
    }

    /**
     * 指定indexまでのSheetの幅の合計×拡大率を戻す。
     *
     * @param sheetIndex 0-index
     * @param includeTarget 値にsheetIndexの大きさを含める場合はtrue
     */
    private float calculateSheetSumWidth(final int sheetIndex, final boolean includeTarget) {
        return mSheetSizeStore.calculateSumWidth(sheetIndex, mBookView.isSpreadMode(),
                mBookView.getScaleType(), includeTarget) * getScale();
    }

    private float calculateSheetSumHeight() {
        return calculateSheetSumHeight(getSheetCount() - 1, false);
    }

    /**
     * 指定indexまでのSheetの高さの合計×拡大率を戻す。
     *
     * @param sheetIndex 0-index
     */
    private float calculateSheetSumHeight(final int sheetIndex, final boolean includeTarget) {
        return mSheetSizeStore.calculateSumHeight(sheetIndex, mBookView.isSpreadMode(),
                mBookView.getScaleType(), includeTarget) * getScale();
    }

    /**
     * Gaps sit between sheets only: five sheets with gap 20 give 80.
     */
    private int getPageGapSumSize() {
        return mBookView.getPageGap() * (getSheetCount() - 1);
    }

    /**
     * 読み始めの見開きを基準とした見開きのインデックスを戻す。
     */
    private int getSpreadPageIndex(final SheetItem sheetItem) {
        // Example: reading begins at spread 1, so an item in spread 3 maps to sheet 2.
        return sheetItem.spreadPageIndex - mReadingBeginSpreadPageIndex;
    }

    /**
     * Rtl関係なく、見開きSheetかどうかに応じて、右ページ・中央・左ページのいずれかを戻す。
     */
    private SheetLayout getSheetLayout(final SheetItem sheetItem) {
        return mBookView.isSpreadMode() ? sheetItem.layout : SheetLayout.CENTER;
    }

    /**
     * 現在のSheetの右端にフォーカスするかどうかを戻す。
     */
    private boolean isRightEdgeFocused(final boolean manual) {
        // On reset the layout decides: a RIGHT page, or a CENTER page in RTL. On scrolling, going
        // back exactly one sheet focuses the right edge in LTR, and any other move does so in RTL.
        // Throws when the current page has no item.
        final SheetItem sheetItem = getSheetItem(getCurrentPageIndex());
        if (sheetItem == null) {
            throw new IllegalStateException("SheetItem not found, pageIndex=" + getCurrentPageIndex());
        }
        if (manual) {
            final SheetLayout layout = getSheetLayout(sheetItem);
            return layout == SheetLayout.RIGHT
                    || (layout == SheetLayout.CENTER && mIsRtl);
        } else {
            final boolean isPageDirection = getCurrentSheetIndex() == mPreviousSheetIndex - 1;
            return (mIsRtl && !isPageDirection)
                    || (!mIsRtl && isPageDirection);
        }
    }

    /**
     * True only during scrolling in vertical mode, and only after going back exactly one sheet.
     */
    private boolean isBottomEdgeFocused(final boolean manual) {
        if (getSheetItem(getCurrentPageIndex()) == null) {
            throw new IllegalStateException("SheetItem not found, pageIndex=" + getCurrentPageIndex());
        }
        final boolean isVerticalScroll = mBookView.isVerticalScroll();
        final boolean isPageDirection = getCurrentSheetIndex() == mPreviousSheetIndex - 1;
        return !manual && isVerticalScroll && isPageDirection;
    }

    /**
     * Rotates in place so the element at i ends at (i + delta) mod n; negative deltas wrap, so -1
     * on nine slots acts as 8. Cycles are followed one by one from start 0, 1 and so on until all
     * n elements have moved, so shifts sharing a factor with n, such as 3 of 9, also work.
     */
    private static <T> void rotate(final T[] a, final int delta) {
        final int n = a.length;
        if (n == 0) {
            return;
        }
        int shift = delta % n;
        if (shift < 0) {
            shift += n;
        }
        if (shift == 0) {
            return;
        }
        // 巡回置換の各サイクルを辿って要素を移動する
        int moved = 0;
        int start = 0;
        while (moved < n) {
            T temp = a[start];
            int j = start;
            while (true) {
                j += shift;
                if (j >= n) {
                    j -= n;
                }
                final T next = a[j];
                a[j] = temp;
                moved++;
                if (j == start) {
                    start++;
                    break;
                }
                temp = next;
            }
        }
    }

}
