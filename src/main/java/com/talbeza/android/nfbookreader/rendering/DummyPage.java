/*
 * Stands in for a real page: it reports the size, page number, background color, reference and
 * orientation of the page it wraps, but draws only that page's background, or nothing when
 * transparent. Text, link, image and selection queries answer with null, empty or false values.
 * The locked state forwards single taps to the listener that was set, and accepts the other events
 * without acting on them.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.util.epub.SpreadLayoutSpec;

/**
 * 対応するページと同じサイズで、背景色のみを描画するダミーページ。
 */
public final class DummyPage extends Page {

    /**
     * Required and never null, because the constructor throws otherwise; every size and identity
     * query is sent to it.
     */
    private final Page mCounterpart;
    /**
     * When true, render skips filling the background and leaves the canvas as it was.
     */
    private final boolean mTransparent;

    /**
     * @param counterpart サイズや背景色などの情報を借用するページ
     * @param transparent trueの場合は背景を描画しない
     */
    public DummyPage(final Page counterpart, final boolean transparent) {
        if (counterpart == null)
            throw new NullPointerException();
        mCounterpart = counterpart;
        mTransparent = transparent;
    }

    @Override
    public int getPageNo() {
        // Reports the wrapped page's number, so the dummy takes its place in page order.
        return mCounterpart.getPageNo();
    }

    /**
     * Each call creates a separate state with its own tap handler and listener slot.
     */
    @Override
    protected AbstractState createLockedState() {
        return new AbstractState() {
            private final SingleTapHandler mSingleTapHandler = new SingleTapHandler();
            private UserEventListener mUserEventListener;

            @Override
            public DrawResult render(Canvas canvas, RenderingParameter param, boolean isLowQualityForSwipe, boolean isCurrentPage) {
                // Checked before any drawing, so a released state does not touch the canvas.
                throwIfReleased();
                if (!mTransparent)
                    GraphicsUtils.drawColor(canvas, getBaseBackgroundColor(), 4, null);
                // Always reports GOOD quality with PLAIN scaling, so a dummy never asks for a
                // higher-quality redraw.
                return new DrawResult();
            }

            @Override
            public void pauseAudio() {
            }
            @Override
            public void notifyOnPageScroll(PageView.ScrollState scrollState) {
            }
            @Override
            public void handleRelocatedMotionEvent(final RelocatedMotionEvent ev) {
                // Taps go through the default single-tap handling to whatever listener was last
                // set, which may still be null.
                mSingleTapHandler.defaultSingleTapHandle(ev, mUserEventListener);
            }
            @Override
            public void setUserEventListener(final UserEventListener l) {
                mUserEventListener = l;
            }
            @Override
            public void setSelectionListener(final SelectionListener l) {
            }
            @Override
            public boolean startSelection(final PointF epStartPos) {
                // Returns false, so selection never starts on a dummy page.
                return false;
            }
            @Override
            public void endSelection() {
            }
            @Override
            public void handleSelectionTouchEvent(SelectionMotionEvent aeve) {
            }
            @Override
            public void addHighlightFromCurrentSelection(String type, int selectedMarkerColor) {
            }
        };
    }

    @Override
    public SizeF getSize() {
        return mCounterpart.getSize();
    }

    @Override
    public RectF getDrawBounds() {
        // Derived from the borrowed size, so the draw bounds always match the wrapped page's full
        // area.
        return getSize().toRectF();
    }

    @Override
    public void setCurrent() {
        // Marks the wrapped page as current, not the dummy.
        mCounterpart.setCurrent();
    }

    @Override
    public int getBaseBackgroundColor() {
        return mCounterpart.getBaseBackgroundColor();
    }

    @Override
    public Index getPermanentReference() {
        return mCounterpart.getPermanentReference();
    }

    @Override
    public int getPreferredOrientation() {
        return mCounterpart.getPreferredOrientation();
    }

    @Override
    public String getClassAttrOfSpan(PointF point) {
        return null;
    }

    /* (非 Javadoc)
     * @see com.talbeza.android.nfbookreader.rendering.Page#getTextAroundPoint(android.graphics.PointF)
     */
    @Override
    public TextAndIndex getTextAroundPoint(PointF point) {

        return null;
    }

    /* (非 Javadoc)
     * @see com.talbeza.android.nfbookreader.rendering.Page#getLinkHighlightPath(android.graphics.PointF)
     */
    @Override
    public Path getLinkHighlightPath(PointF point) {

        return null;
    }

    /**
     * このページに含まれるURIのハイライトパスを取得する
     *
     * @return Path
     */
    @Override
    public Path[] getLinkEnclosingPath() {
        // Returns an empty array rather than null, so callers can iterate over it directly.
        return new Path[0];
    }

    @Override
    public LinkTarget getLinkTarget(PointF point) {
        return null;
    }

    /* (非 Javadoc)
     * @see com.talbeza.android.nfbookreader.rendering.Page#getScrollPageID()
     */
    @Override
    public Object getScrollPageID() {
        return null;
    }

    /* (非 Javadoc)
     * @see com.talbeza.android.nfbookreader.rendering.Page#getSrcBounds()
     */
    @Override
    public RectF getSrcBounds() {
        return null;
    }

    @Override
    public LinkTarget getImageURI(PointF point) {
        return null;
    }

    /**
     * 本文データから読み上げに関わるテキストの取得を行う
     * @return テキスト情報
     */

    @Override
    public String getText() {
        // An empty string, so read-aloud finds no text here.
        return "";
    }

    /**
     * 画像ページの拡縮について、このメソッドを通じて指定します。
     * @return nullの場合は拡縮機能が利用できない事を示します
     */
    @Override
    public ScaleSetting getScaleSetting() {
        // Null, so scaling is unavailable for this page.
        return null;
    }

    /**
     * 座標 (x, y) に対応する青空文庫のテキストの字下げ情報を取得する
     *
     * @param epPos 座標
     * @return レイアウト情報
     */
    @Override
    public int[] getAozoraTextPositionInfo(PointF epPos) {
        return null;
    }

    @Override
    public SpreadLayoutSpec.RenditionLayout getGlobalRenditionLayout() {
        // Reports UNDEFINED for the book-wide layout, while the chapter layout and layout mode
        // below are null.
        return SpreadLayoutSpec.RenditionLayout.UNDEFINED;
    }

    @Override
    public SpreadLayoutSpec.RenditionLayout getChapterRenditionLayout() {
        return null;
    }

    @Override
    public BookEPUB.LayoutMode getLayoutMode() {
        return null;
    }

    @Override
    public int getContentPageNo() {
        // Integer.MIN_VALUE stands apart from the real page number that getPageNo borrows from the
        // wrapped page.
        return Integer.MIN_VALUE;
    }
}
