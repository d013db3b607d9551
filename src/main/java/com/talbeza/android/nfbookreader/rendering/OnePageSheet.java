/*
 * Adapts a single Page to the Sheet interface. The sheet's minimum and maximum page numbers are
 * both that page's number, and nearly every query is forwarded to the page. Locking goes through
 * Page.lockState: a resulting Page.State is wrapped in a SheetState, which forwards rendering,
 * selection, audio, touch, highlight and listener calls and releases the page state along with its
 * own. A null page state is passed on as a null sheet state. Thumbnails scale a new bitmap's
 * canvas to the page height and render through the same state.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TextAndIndex;

import java.util.Collections;
import java.util.List;

final class OnePageSheet extends Sheet {
    private final Page mPage;

    /**
     * Rejecting null keeps every forwarding method free of null checks on mPage.
     */
    public OnePageSheet(Page page) {
        if (page == null) {
            throw new NullPointerException();
        }

        mPage = page;
    }

    @Override
    protected AbstractState createLockedState() {
        // Page.lockState throws IllegalStateException while the page is still locked, so a second
        // state cannot be taken until the first is released. A null page state leaves the page
        // unlocked and becomes a null sheet state.
        Page.State pageState = mPage.lockState();
        return (pageState != null) ? new SheetState(pageState) : null;
    }

    @Override
    public int getMinPageNo() {
        return mPage.getPageNo();
    }

    @Override
    public int getMaxPageNo() {
        return mPage.getPageNo();
    }

    @Override
    public SizeF getSize() {
        return mPage.getSize();
    }

    @Override
    public RectF getDrawBounds() {
        return mPage.getDrawBounds();
    }

    @Override
    public RectF getSrcBounds() {
        return mPage.getSrcBounds();
    }

    @Override
    public Rect[] getPageBounds() {
        // A new array is built on each call from the page size, holding one rectangle for the
        // single page.
        return new Rect[]{ mPage.getSize().toSize2D().toRect() };
    }

    @Override
    public void setCurrent() {
        mPage.setCurrent();
    }

    @Override
    public int getBaseBackgroundColor(boolean isCurrent) {
        // The flag is ignored; the page's own background colour is returned either way.
        return mPage.getBaseBackgroundColor();
    }

    @Override
    public Index getPermanentReference(PointF pagePos) {
        // The point is ignored because the page has a single reference, its start position.
        return mPage.getPermanentReference();
    }

    @Override
    public Index getPermanentReference(int pageNo) {
        // pageNo is not compared with this page's number; the same reference comes back for any
        // value.
        return mPage.getPermanentReference();
    }

    @Override
    public List<Index> getPermanentReferenceList() {
        return Collections.singletonList(mPage.getPermanentReference());
    }

    @Override
    public int getPreferredOrientation() {
        return mPage.getPreferredOrientation();
    }

    @Override
    public Object getScrollPageID() {
        return mPage.getScrollPageID();
    }

    @Override
    public ScaleSetting getScaleSetting() {
        return mPage.getScaleSetting();
    }

    @Override
    public Path getLinkHighlightPath(PointF pagePos) {
        return mPage.getLinkHighlightPath(pagePos);
    }

    @Override
    public LinkTarget getLinkTarget(PointF pagePos) {
        return mPage.getLinkTarget(pagePos);
    }

    @Override
    public String getText(int pageNo) {
        // Only this page's own number yields text; any other number gives null.
        return (pageNo == mPage.getPageNo()) ? mPage.getText() : null;
    }

    @Override
    public TextAndIndex getTextAroundPoint(PointF pagePos) {
        return mPage.getTextAroundPoint(pagePos);
    }

    @Override
    public int[] getAozoraTextPositionInfo(PointF pointF) {
        return mPage.getAozoraTextPositionInfo(pointF);
    }

    @Override
    public Path[] getAllLinkHighlightPath(){
        return mPage.getLinkEnclosingPath();
    }

    @Override
    public LinkTarget getImageURI(PointF pagePos) {
        return mPage.getImageURI(pagePos);
    }

    @Override
    public String getClassAttrOfSpan(PointF pagePos){
        return mPage.getClassAttrOfSpan(pagePos);
    }

    /**
     * Holds the locked Page.State for as long as this sheet state lives. Its release must run
     * before the page can be locked again.
     */
    private final class SheetState extends AbstractState {
        private final Page.State mPageState;

        public SheetState(Page.State pageState) {
            mPageState = pageState;
        }

        @Override
        public void release() {
            // super.release runs first, then the page state's release. For a Page.AbstractState,
            // that release clears the page's lock flag so lockState can succeed again.
            super.release();
            mPageState.release();
        }

        @Override
        public DrawResult render(Canvas canvas, boolean isCurrent, RenderingParameter param) {
            throwIfReleased();

            // Always passes false for isPrePagination and isCurrent, so the isCurrent given to
            // this sheet is not forwarded.
            return mPageState.render(canvas, param, false, false);
        }

        @Override
        public Bitmap createPageThumbnail(int targetWidth, Size2D maxSize) {
            Size2D baseSize = mPage.getSize().toSize2D();
            Bitmap bitmap = createBitmap(maxSize, baseSize);
            Canvas canvas = new Canvas(bitmap);
            // For example, a page 1600 high in a bitmap 400 high gives a scale of 0.25, so page
            // coordinates land inside the bitmap.
            float scale = (float)bitmap.getHeight() / baseSize.getHeight();
            canvas.scale(scale, scale);

            PageBitmap pageBitmap = new PageBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), 1.0f);
            // This goes through this state's render and so hits its release check.
            render(canvas, false, new RenderingParameter(pageBitmap, scale, new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight())));
            return bitmap;
        }

        /**
         * Forwarded without a release check, as are setUserEventListener and notifyOnPageScroll.
         */
        @Override
        public void setSelectionListener(SelectionListener listener) {
            mPageState.setSelectionListener(listener);
        }

        @Override
        public boolean startSelection(PointF pagePos) {
            // Each action method checks for release first, so a released state stops here instead
            // of reaching a page state that was released with it.
            throwIfReleased();

            return mPageState.startSelection(pagePos);
        }

        @Override
        public void endSelection () {
            throwIfReleased();

            mPageState.endSelection();
        }

        @Override
        public void pauseAudio() {
            throwIfReleased();

            mPageState.pauseAudio();
        }

        @Override
        public void handleRelocatedMotionEvent(RelocatedMotionEvent e) {
            throwIfReleased();

            mPageState.handleRelocatedMotionEvent(e);
        }

        @Override
        public void handleSelectionTouchEvent(SelectionMotionEvent e) {
            throwIfReleased();

            mPageState.handleSelectionTouchEvent(e);
        }

        @Override
        public void addHighlightFromCurrentSelection(String payload, int color) {
            throwIfReleased();

            mPageState.addHighlightFromCurrentSelection(payload, color);
        }

        @Override
        public void setUserEventListener(UserEventListener listener) {
            mPageState.setUserEventListener(listener);
        }

        @Override
        public void notifyOnPageScroll(PageView.ScrollState state) {
            mPageState.notifyOnPageScroll(state);
        }
    }
}
