/*
 * Represents one displayed page (or spread) cut out of an EPUB chapter's layout and turns
 * page-space queries into chapter-space work done by a Callback. The page's PageLayout is created
 * once, from the first non-null source rectangle given to setSourceBounds; until then most queries
 * first ask the callback for source bounds through forceCompleteLayout. That layout's matrices
 * convert touch points from page to chapter coordinates, and link paths, selection handles and tap
 * locations back again. Drawing and touch handling go through a PageState, made by
 * createLockedState around a locked ChapterState, which must be released when done.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.LockToken;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderingParameter;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SingleTapHandler;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.ViewportProperties;

final class EPUBPage extends Page {
    /**
     * Chapter-level services the page relies on; the methods named Blocking may wait for the
     * chapter to be loaded or laid out, and every point argument is already in chapter
     * coordinates.
     */
    public interface Callback {

        /**
         * 章の状態をロックして返す。
         *
         * @return ロックした章の状態。失敗すれば null。
         */
        ChapterState getLockedStateBlocking();

        /**
         * @return ページのソース矩形を用意できたか。失敗すれば false。
         */
        boolean requestSourceBoundsBlocking();

        /**
         * @return 座標 pt での画像URI (ないし相対URI) 。なければ null。
         */
        LinkTarget getImageURIBlocking(PointF pt);

        /**
         * @return 座標 pt でのリンク先 (URI ないし相対URI および #ID) 。なければ null。
         */
        LinkTarget getLinkTargetBlocking(PointF pt);

        /**
         * @return 座標 pt を含む span 要素の class 属性。なければ null。
         */
        String getClassAttrOfSpanBlocking(PointF pt);

        /**
         * @return 座標 pt が含まれるリンクの枠を囲むパス(枠を囲む矩形群)。
         *         なければ null。
         */
        Path getLinkEnclosingPath(PointF pt);

        /**
         * @return ページ内のすべてのリンクの枠を囲むパス。なければ null。
         */
        Path[] getAllLinkEnclosingPath();

        /**
         * @return テキスト。
         *         テキストがなければ null。
         */
        String getTextBlocking(Rect sourceBounds);

        /**
         * @return sourceBounds に対応する位置情報。
         */
        Index getPermanentReferenceBlocking(Rect sourceBounds);

        /**
         * ブックの背景色を返す。
         */
        int getBackgroundColorBlocking();

        /**
         * ヘッダ部分を描画する。
         */
        void drawHeaderBlocking(Canvas canvas, int pageNo, PhysicalPageSide side);

        /**
         * page を現在ページとして通知する。
         */
        void setCurrentPage(EPUBPage page);
    }

    /**
     * Chapter state held under a lock while a PageState uses it; PageState.release releases it
     * through LockToken.
     */
    public interface ChapterState extends LockToken {

        /**
         * 章を canvas に描画する。
         */
        DrawResult drawChapterBlocking(Canvas canvas,
                                       boolean isTilingEnabled,
                                       boolean renderImageWhenZooming,
                                       ImageQuality imageQuality);

        /**
         * 章座標 pt でテキスト選択を開始する。
         *
         * @return テキスト選択開始に成功したか。
         */
        boolean startSelectionBlocking(Rect bounds, PointF pt);

        /**
         * テキスト選択を終了する。
         */
        void endSelectionBlocking();

        /**
         * Receives selection touch events exactly as PageState receives them, without any
         * coordinate conversion on this side.
         */
        void handleSelectionTouchEvent(SelectionMotionEvent event);

        void addHighlightFromCurrentSelection(String comment, int color);

        /**
         * 章座標に変換済みのイベントを処理する。
         */
        void handleRelocatedMotionEvent(RelocatedMotionEvent event);

        /**
         * PageState installs a wrapper here so that single-tap locations are mapped back to page
         * coordinates before the real listener sees them.
         */
        void setUserEventListener(UserEventListener listener);

        /**
         * PageState installs a wrapper here that maps selection handle rectangles from chapter to
         * page coordinates.
         */
        void setSelectionListener(SelectionListener listener);

        void pauseAudioBlocking();

        /**
         * Called from PageState.notifyOnPageScroll after the page has recorded the state for its
         * own touch filtering.
         */
        void notifyOnPageScroll(PageView.ScrollState state);

    }

    private final Callback mCallback;
    private final PhysicalPageSide mPhysicalPageSide;
    private final int mPageNo;
    private final LogicalPageSide mLogicalPageSide;

    /**
     * Shared layout of the whole chapter; provides the layout spec, the pagination parameters, the
     * standard page size and the header side.
     */
    private final ChapterLayout mChapterLayout;

    /**
     * Last scroll state reported through PageState.notifyOnPageScroll; read by
     * handleRelocatedMotionEvent to decide whether to swallow a touch.
     */
    private PageView.ScrollState mScrollState;
    /**
     * True when the latest scroll notification repeated the previous state.
     */
    private boolean mIsScrollStateSame = false;

    private final PhysicalPageSide mHeaderSide;
    /**
     * May be null when the builder had no loading-image builder; drawing of the placeholder is
     * then skipped.
     */
    private final LoadingImage mLoadingImage;

    private final DropShadowSet mDropShadowSet;

    /**
     * Whether this page is shown beside another page; this selects between single-page and
     * two-page drop shadows.
     */
    private boolean mHasCounterpart;

    /**
     * Mutable parameter holder; set the public fields, then call build once.
     */
    static final public class Builder {
        public int pageNo;
        public PhysicalPageSide physicalPageSide;
        public Callback callback;
        public PageProgressionDirection pageProgressionDirection;
        public ChapterLayout layout;
        public DropShadowSet dropShadowSet;
        public LoadingImage.Builder loadingImageBuilder;

        /**
         * Only the page side, the chapter layout and the drop shadow set are checked for null; the
         * derived values below dereference the side and the layout.
         */
        public EPUBPage build() {
            if (physicalPageSide == null) throw new NullPointerException();
            if (layout == null) throw new NullPointerException();
            if (dropShadowSet == null) throw new NullPointerException();

            return new EPUBPage(this);
        }

        /**
         * Converts the physical side to left/right in reading order using the book's progression
         * direction.
         */
        public LogicalPageSide logicalPageSide() {
            return physicalPageSide.toLogical(pageProgressionDirection);
        }

        public PhysicalPageSide headerSide() {
            return layout.computeHeaderSide(physicalPageSide, pageProgressionDirection);
        }

        /**
         * Writes this page's layout and side into the supplied builder before building, so the
         * same builder object is modified by each call.
         */
        public LoadingImage loadingImage() {
            if (loadingImageBuilder == null) return null;

            loadingImageBuilder.layout = layout;
            loadingImageBuilder.pageSide = physicalPageSide;

            return loadingImageBuilder.build();
        }
    }

    /**
     * Written at most once by setSourceBounds and read from drawing and touch paths; volatile lets
     * those readers see the new layout, and readers copy it to a local or check it first.
     */
    private volatile PageLayout mLayout;

    /**
     * Derived values are computed from the builder, so they reflect its fields at build time only.
     */
    private EPUBPage(Builder of) {
        mCallback = of.callback;
        mPageNo = of.pageNo;
        mPhysicalPageSide = of.physicalPageSide;
        mLogicalPageSide = of.logicalPageSide();
        mChapterLayout = of.layout;
        mHeaderSide = of.headerSide();
        mLoadingImage = of.loadingImage();
        mDropShadowSet = of.dropShadowSet;
    }

    public void setHasCounterpart(boolean hasCounterpart){
        mHasCounterpart = hasCounterpart;
    }

    /**
     * A null rectangle is ignored and only the first non-null one is used; later calls cannot
     * change the page's part of the chapter.
     */
    public void setSourceBounds(Rect bounds) {
        if (bounds != null && mLayout == null) {
            mLayout = new PageLayout(mChapterLayout, bounds, mPhysicalPageSide, mHeaderSide, false);
        }
    }

    /**
     * True when a layout exists or the callback reports that source bounds were prepared; callers
     * dereference mLayout right after a true result, so a successful request is relied on to leave
     * mLayout set.
     */
    private boolean forceCompleteLayout() {
        return mLayout != null || mCallback.requestSourceBoundsBlocking();
    }

    /**
     * Returns null when the chapter lock could not be obtained; otherwise the new PageState takes
     * over the ChapterState and releases it with itself.
     */
    protected Page.AbstractState createLockedState() {
        ChapterState cs = mCallback.getLockedStateBlocking();

        if (cs == null) return null;

        return new PageState(cs);
    }

    @Override
    public int getPageNo() {
        return mPageNo;
    }

    public LogicalPageSide getLogicalPageSide() {
        return mLogicalPageSide;
    }

    public PhysicalPageSide getPhysicalPageSide() {
        return mPhysicalPageSide;
    }

    /**
     * Chooses the shadow by case: a chapter without shadows gets the empty one, a page with no
     * counterpart gets the single-page one, and a counterpart on the LEFT or RIGHT gets the
     * matching two-page one. A SPREAD page is handled like a single page.
     */
    private DropShadow getDropShadow() {
        if (!mChapterLayout.hasDropShadow()) {
            return mDropShadowSet.emptyShadow;
        }

        if (!mHasCounterpart) {
            return mDropShadowSet.singlePageShadow;
        }

        switch (mPhysicalPageSide) {
        case LEFT:
            return mDropShadowSet.doublePageLeftShadow;
        case RIGHT:
            return mDropShadowSet.doublePageRightShadow;
        case SPREAD:
            // the same as a single-page
            return mDropShadowSet.singlePageShadow;
        default:
            throw new AssertionError();
        }
    }

    /**
     * Before source bounds can be obtained, the chapter's standard page size is returned, so the
     * size may change once layout completes.
     */
    public SizeF getSize() {
        if (!forceCompleteLayout()) return mChapterLayout.getStandardPageSize();

        return mLayout.getSize();
    }

    /**
     * The full page rectangle shrunk in place by the shadow's own size, leaving the area where
     * content is drawn.
     */
    public RectF getDrawBounds() {
        final DropShadow shadow = getDropShadow();
        final RectF result = getSize().toRectF();

        shadow.insetShadowSize(result);

        return result;
    }

    /**
     * Precondition: source bounds must already have been set, since mLayout is dereferenced
     * without a check.
     */
    public RectF getSrcBounds() {
        final Rect sourceBounds = mLayout.getSourceBounds();
        return new RectF(sourceBounds.left, sourceBounds.top, sourceBounds.right, sourceBounds.bottom);
    }

    /**
     * False whenever no layout exists yet, without asking the callback to create one.
     */
    public boolean containsPointInSourceBounds(int x, int y) {
        return (mLayout != null && mLayout.containsPointInSourceBounds(x, y));
    }

    public void setCurrent() {
        mCallback.setCurrentPage(this);
    }

    /**
     * The callback's value 0 is treated as "no color", so white is used; a fully transparent
     * background can therefore never be returned.
     */
    public int getBaseBackgroundColor() {
        final int color = mCallback.getBackgroundColorBlocking();
        return color != 0 ? color : Color.WHITE;
    }

    /**
     * Passes null bounds when no layout exists yet, and stamps this page's number on the returned
     * index, which is assumed non-null.
     */
    public Index getPermanentReference() {
        final Rect bounds = (mLayout == null) ? null : mLayout.getSourceBounds();
        final Index ref = mCallback.getPermanentReferenceBlocking(bounds);
        ref.mPageNo = getPageNo();
        return ref;
    }

    /**
     * An explicit device orientation in the chapter's spec wins; otherwise a DOUBLE page spread
     * requests landscape and everything else leaves it unspecified.
     */
    public int getPreferredOrientation() {
        SpreadLayoutSpec chapterSpec = mChapterLayout.getLayoutSpec();
        switch (chapterSpec.getDeviceOrientation()) {
        case LANDSCAPE:
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        case PORTRAIT:
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        default:
            break;
        } // Else fall-through.

        // 向きの指定がなければ、見開き指定のときは横向きを優先する。
        return (chapterSpec.getPageSpread() == SpreadLayoutSpec.PageSpread.DOUBLE) ?
               ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Pages of the same chapter share the chapter's relative URI as their ID. Null is returned
     * when a page view type is set, or in landscape when synthetic spreads are disabled.
     */
    public Object getScrollPageID() {
        final PaginationParameter param = mChapterLayout.getPaginationParameter();
        if (param.omfPageViewType != null ||
                (!param.isPortrait && param.disableLandscapeSyntheticSpread)) {
            return null;
        }

        return mChapterLayout.getChapter().getRelativeURI();
    }

    /**
     * 章のvieport設定に従う。
     */
    public ScaleSetting getScaleSetting() {
        // Without viewport properties there is no scale setting; the double values are narrowed to
        // float, and userScalable may stay null.
        ViewportProperties props = mChapterLayout.getLayoutSpec().getViewportProperties();
        if (props == null) return null;

        float initialScale = (float) props.getInitialScale();
        float minScale = (float) props.getMinimumScale();
        float maxScale = (float) props.getMaximumScale();
        Boolean userScalable = props.getUserScalable();

        return new ScaleSetting(initialScale, minScale, maxScale, userScalable);
    }

    /**
     * @return 指定する座標点が存在する場合はアンカーなどのリンク座標，無い場合はnull.
     */
    public Path getLinkHighlightPath(PointF pt) {
        // The point is first mapped into the chapter, and the chapter's path is then transformed
        // in place back to page coordinates; points outside the draw bounds give null.
        pt = convertPagePointToChapterPoint(pt);
        if (pt == null) return null;

        Path p = mCallback.getLinkEnclosingPath(pt);
        if (p == null) return null;

        p.transform(mLayout.getChapterToPageMatrix());
        return p;
    }

    /**
     * All link paths are fetched before the layout is checked, and each returned Path object is
     * transformed in place to page coordinates.
     */
    public Path[] getLinkEnclosingPath() {
        Path[] linkEnclosingPath = mCallback.getAllLinkEnclosingPath();
        if (linkEnclosingPath == null) return null;
        if (!forceCompleteLayout()) return null;

        for (Path p : linkEnclosingPath) {
            p.transform(mLayout.getChapterToPageMatrix());
        }

        return linkEnclosingPath;
    }

    /** @param pt 表示上の座標 */
    public LinkTarget getLinkTarget(PointF pt) {
        // Same conversion as the other point queries: null when there is no layout or the point
        // lies outside the draw bounds.
        pt = convertPagePointToChapterPoint(pt);
        if (pt == null) return null;

        return mCallback.getLinkTargetBlocking(pt);
    }

    /** @param pt 表示上の座標 */
    public LinkTarget getImageURI(PointF pt) {
        pt = convertPagePointToChapterPoint(pt);
        if (pt == null) return null;

        return mCallback.getImageURIBlocking(pt);
    }

    public String getClassAttrOfSpan(PointF pt) {
        // Returns the span class at the converted chapter point, or null under the same conditions
        // as getLinkTarget.
        pt = convertPagePointToChapterPoint(pt);
        if (pt == null) return null;

        return mCallback.getClassAttrOfSpanBlocking(pt);
    }

    /**
     * The point must be in page coordinates and inside the draw bounds, which exclude the drop
     * shadow. It is then mapped with the page-to-chapter matrix, giving a new PointF and leaving
     * the argument unchanged.
     */
    private PointF convertPagePointToChapterPoint(PointF pt) {
        if (!forceCompleteLayout()) return null;
        if (!mLayout.getDrawBounds().contains(pt.x, pt.y)) return null;

        float[] ptAry = new float[] { pt.x, pt.y };
        mLayout.getPageToChapterMatrix().mapPoints(ptAry);

        return new PointF(ptAry[0], ptAry[1]);
    }

    /**
     * Requires an existing layout; used only for tap events that already came from a drawn
     * chapter.
     */
    private PointF convertChapterPointToPagePoint(PointF pt) {
        float[] ptAry = new float[] { pt.x, pt.y };
        mLayout.getChapterToPageMatrix().mapPoints(ptAry);
        return new PointF(ptAry[0], ptAry[1]);
    }

    /**
     * Never returns null: an empty string stands for "no layout yet" as well as "no text".
     */
    public String getText() {
        if (mLayout == null) return "";

        final Rect sourceBounds = mLayout.getSourceBounds();
        final String text = mCallback.getTextBlocking(sourceBounds);

        return (text != null) ? text : "";
    }

    @Override
    public int[] getAozoraTextPositionInfo(PointF pt) {
        // Not available for EPUB pages.
        throw new UnsupportedOperationException();
    }

    public SpreadLayoutSpec.RenditionLayout getChapterRenditionLayout() {
        if (mChapterLayout == null) {
            return null;
        }
        return mChapterLayout.getChapter().getLayoutSpec().getRenditionLayout();
    }

    public BookEPUB.LayoutMode getLayoutMode() {
        if (mChapterLayout == null) {
            return null;
        }
        return mChapterLayout.getPaginationParameter().layoutMode;
    }

    /**
     * Unlike the two methods above, a missing chapter layout yields UNDEFINED rather than null.
     */
    public SpreadLayoutSpec.RenditionLayout getGlobalRenditionLayout() {
        if (mChapterLayout == null) {
            return SpreadLayoutSpec.RenditionLayout.UNDEFINED;
        }
        return mChapterLayout.getChapter().getLayoutSpec().getGlobalRenditionLayout();
    }

    @Override
    public TextAndIndex getTextAroundPoint(PointF pt) {
        // This page type returns no text around a point.
        return null;
    }

    /**
     * Per-use locked view of the page; each public operation except
     * addHighlightFromCurrentSelection and notifyOnPageScroll first checks that the state has not
     * been released.
     */
    private final class PageState extends Page.AbstractState {
        private final ChapterState mChapterState;
        private final SingleTapHandler mSingleTapHandler = new SingleTapHandler();
        private UserEventListener mUserEventListener;

        public PageState(ChapterState cs) {
            super();
            mChapterState = cs;
        }

        /**
         * Releases the base state first, then the chapter lock held by this state.
         */
        public void release() {
            super.release();
            mChapterState.release();
        }

        /**
         * Paints the background first, so something is drawn even when layout fails. If the
         * content cannot be laid out, only the loading image and shadow are drawn and an empty
         * DrawResult is returned. Otherwise the shadow goes around the laid-out draw bounds and
         * the header is drawn on top, outside the content clip.
         */
        public DrawResult render(Canvas canvas, RenderingParameter renderingParameter,
                               boolean isTilingEnabled, boolean renderImageWhenZooming) {
            throwIfReleased();

            GraphicsUtils.drawColor(canvas, getBaseBackgroundColor(), 4, null);

            final ImageQuality imageQuality = renderingParameter.imageQuality;
            final DrawResult drawResult = drawPageContent(canvas, isTilingEnabled, renderImageWhenZooming, imageQuality);
            if (drawResult == null) {
                drawLoadingImageAndDropShadow(canvas);
                return new DrawResult();
            }

            getDropShadow().draw(canvas, mLayout.getDrawBounds());

            mCallback.drawHeaderBlocking(canvas, mPageNo, mHeaderSide);

            return drawResult;
        }

        private SpreadLayoutSpec.RenditionLayout getChapterRenditionLayout() {
            return  mChapterLayout.getLayoutSpec().getRenditionLayout();
        }

        private BookEPUB.LayoutMode getLayoutMode() {
            return mChapterLayout.getPaginationParameter().layoutMode;
        }

        /**
         * @return レイアウトできなければ null。
         */
        private DrawResult drawPageContent(Canvas canvas,
                                           boolean isTilingEnabled, boolean renderImageWhenZooming, ImageQuality imageQuality) {
            // Saving here and restoring in finally undoes both clips and the matrix even when
            // layout fails and null is returned early, so render's later drawing works in plain
            // page coordinates.
            final int saveCount = canvas.save();

            try {
                if (!forceCompleteLayout()) return null;

                // clip to the layout bounds
                canvas.clipRect(mLayout.getLayoutBounds());
                // map chapter coordinates to page coordinates
                canvas.concat(mLayout.getChapterToPageMatrix());
                // clip to this page's part of the chapter
                canvas.clipRect(mLayout.getSourceBounds());

                return mChapterState.drawChapterBlocking(canvas, isTilingEnabled, renderImageWhenZooming, imageQuality);
            } finally {
                canvas.restoreToCount(saveCount);
            }
        }

        /**
         * Does nothing when no loading image was built, so not even a shadow is drawn in that
         * case.
         */
        private void drawLoadingImageAndDropShadow(Canvas canvas) {
            if (mLoadingImage == null) return;

            final RectF imgRect = getSize().toRectF();
            final int save = canvas.save();
            // clipRect returns false for an empty clip, in which case drawing the image is
            // skipped.
            if (canvas.clipRect(imgRect)) mLoadingImage.draw(canvas);
            canvas.restoreToCount(save);

            getDropShadow().draw(canvas, imgRect);
        }

        @Override
        public void setSelectionListener(SelectionListener listener) {
            // The handle rectangles inside the state are mapped in place, so the forwarded
            // listener sees page coordinates.
            mChapterState.setSelectionListener(new SelectionListener.ForwardingSelectionListener(listener) {
                @Override
                public void onSelectionMove(SelectionListener.SelectionState state) {
                    // このPageViewから出る選択ハンドルの座標は章座標なので、
                    // ページ座標に変換して返す

                    final Matrix chapterToPage = mLayout.getChapterToPageMatrix();
                    chapterToPage.mapRect(state.startHandleParams.getCharacterPosition());
                    chapterToPage.mapRect(state.endHandleParams.getCharacterPosition());

                    super.onSelectionMove(state);
                }
            });
        }

        @Override
        public boolean startSelection(PointF pt) {
            throwIfReleased();

            // Reads the volatile field once so the null check and getSourceBounds use the same
            // layout.
            final PageLayout layout = mLayout;
            if (layout == null) return false;
            pt = convertPagePointToChapterPoint(pt);
            if (pt == null) return false;

            final Rect bounds = layout.getSourceBounds();
            return mChapterState.startSelectionBlocking(bounds, pt);
        }

        @Override
        public void endSelection() {
            throwIfReleased();
            mChapterState.endSelectionBlocking();
        }

        @Override
        public void pauseAudio() {
            throwIfReleased();
            mChapterState.pauseAudioBlocking();
        }

        @Override
        public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
            throwIfReleased();

            // After a scroll notification that repeated the previous state, the next touch is
            // consumed and the state is forced to SCROLL_FINISHED. For example, two equal
            // non-finished notifications in a row make one following touch be ignored, and touches
            // after that are handled again.
            if (mScrollState != PageView.ScrollState.SCROLL_FINISHED && mIsScrollStateSame) {
                mScrollState = PageView.ScrollState.SCROLL_FINISHED;
                return;
            }

            PointF pt = convertPagePointToChapterPoint(event.point);
            // Touches outside the page content, or before layout exists, get the default
            // single-tap handling instead of reaching the chapter.
            if (pt == null) {
                mSingleTapHandler.defaultSingleTapHandle(event, mUserEventListener);
                return;
            }

            // コピーは避ける
            event.point.x = pt.x;
            event.point.y = pt.y;

            mChapterState.handleRelocatedMotionEvent(event);
        }

        @Override
        public void handleSelectionTouchEvent(SelectionMotionEvent event) {
            throwIfReleased();
            mChapterState.handleSelectionTouchEvent(event);
        }

        @Override
        public void addHighlightFromCurrentSelection(String comment, int color) {
            // Forwards straight to the chapter without checking release.
            mChapterState.addHighlightFromCurrentSelection(comment, color);
        }

        @Override
        public void setUserEventListener(UserEventListener listener) {
            // このPageViewから出る座標は章座標なので、ページ座標に変換して返す。

            mUserEventListener = listener;

            // Taps coming back from the chapter carry chapter coordinates; the wrapper moves the
            // MotionEvent itself to page coordinates before forwarding.
            mChapterState.setUserEventListener(new UserEventListener.ForwardingUserEventListener(mUserEventListener) {
                @Override
                public void onSingleTapConfirmed(BookContentMotionEvent event) {
                    final MotionEvent motionEvent = event.getMotionEvent();
                    if (motionEvent != null) {
                        PointF p = new PointF(motionEvent.getX(), motionEvent.getY());
                        p = convertChapterPointToPagePoint(p);
                        motionEvent.setLocation(p.x, p.y);
                    }

                    super.onSingleTapConfirmed(event);
                }
            });
        }

        @Override
        public void notifyOnPageScroll(PageView.ScrollState state) {
            // Records whether the new state equals the previous one; handleRelocatedMotionEvent
            // uses this flag to drop one touch after a repeated notification.
            if (mScrollState == state) {
                mIsScrollStateSame = true;
            } else {
                mIsScrollStateSame = false;
            }

            mScrollState = state;
            mChapterState.notifyOnPageScroll(state);
        }
    }
}
