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

final class DummySheet extends Sheet {
    private final int mPageNo;
    private final int mColor;
    private final SizeF mSize;
    /**
     * Computed once from mSize, and getDrawBounds and getPageBounds return these same instances,
     * so a caller that mutates them changes what later calls see.
     */
    private final RectF mDrawBounds;
    private final Rect[] mPageBounds;

    public DummySheet(int pageNo, int color, SizeF size) {
        // Rejecting null here means getSize never returns null for this sheet.
        if (size == null) {
            throw new NullPointerException();
        }

        mPageNo = pageNo;
        mColor = color;
        mSize = size;
        mDrawBounds = size.toRectF();
        mPageBounds = new Rect[]{ size.toRect() };
    }

    @Override
    protected AbstractState createLockedState() {
        // This sheet never returns null here, unlike OnePageSheet, whose page may fail to lock.
        return new AbstractState() {

            @Override
            public DrawResult render(Canvas canvas, boolean isCurrent, RenderingParameter param) {
                throwIfReleased();

                // drawColor fills the whole current clip with mColor, so the result does not
                // depend on isCurrent or param.
                canvas.drawColor(mColor);
                return new DrawResult();
            }

            @Override
            public Bitmap createPageThumbnail(int targetWidth, Size2D maxSize) {
                // The scale comes from the height of the bitmap that createBitmap actually
                // produced. For example, a sheet 1000 high drawn into a bitmap 250 high gives
                // 0.25, so the canvas maps sheet coordinates onto the bitmap.
                Bitmap bitmap = createBitmap(maxSize, getSize().toSize2D());
                Canvas canvas = new Canvas(bitmap);
                float scale = (float)bitmap.getHeight() / getSize().getHeight();
                canvas.scale(scale, scale);

                PageBitmap pageBitmap = new PageBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), 1.0f);
                // The parameter repeats the scale and a rectangle covering the whole bitmap in
                // pixels, although this render only paints the colour.
                render(canvas, false, new RenderingParameter(pageBitmap, scale, new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight())));
                return bitmap;
            }

            @Override
            public void setSelectionListener(SelectionListener listener) {
                // 何もしない
            }

            @Override
            public boolean startSelection(PointF pagePos) {
                // Returning false tells callers that no selection can begin on this sheet.
                return false;
            }

            @Override
            public void endSelection(){
                // 何もしない
            }

            @Override
            public void pauseAudio() {
                // 何もしない
            }

            @Override
            public void handleRelocatedMotionEvent(RelocatedMotionEvent e) {
                // 何もしない
            }

            @Override
            public void handleSelectionTouchEvent(SelectionMotionEvent e) {
                // 何もしない
            }

            @Override
            public void addHighlightFromCurrentSelection(String payload, int color) {
                // 何もしない
            }

            @Override
            public void setUserEventListener(UserEventListener listener) {
                // 何もしない
            }

            @Override
            public void notifyOnPageScroll(PageView.ScrollState state) {

            }
        };
    }

    @Override
    public int getMinPageNo() {
        return mPageNo;
    }

    @Override
    public int getMaxPageNo() {
        return mPageNo;
    }

    @Override
    public SizeF getSize() {
        return mSize;
    }

    @Override
    public RectF getDrawBounds() {
        return mDrawBounds;
    }

    @Override
    public RectF getSrcBounds() {
        return null;
    }

    @Override
    public Rect[] getPageBounds() {
        return mPageBounds;
    }

    @Override
    public void setCurrent() {

    }

    @Override
    public int getBaseBackgroundColor(boolean preview) {
        return mColor;
    }

    @Override
    public Index getPermanentReference(PointF point) {
        return null;
    }

    @Override
    public Index getPermanentReference(int pageNo) {
        return null;
    }

    @Override
    public List<Index> getPermanentReferenceList() {
        // An empty list rather than null, so callers can iterate without a null check.
        return Collections.emptyList();
    }

    @Override
    public int getPreferredOrientation() {
        return -1;
    }

    @Override
    public Object getScrollPageID() {
        return null;
    }
    @Override
    public ScaleSetting getScaleSetting() {
        return null;
    }

    @Override
    public Path getLinkHighlightPath(PointF pagePos) {
        return null;
    }

    @Override
    public LinkTarget getLinkTarget(PointF pagePos) {
        return null;
    }

    @Override
    public String getText(int pageNo) {
        return "";
    }

    @Override
    public TextAndIndex getTextAroundPoint(PointF pagePos) {
        return null;
    }

    @Override
    public int[] getAozoraTextPositionInfo(PointF point){
        // Throws rather than returning null, unlike the other position-based queries in this
        // class.
        throw new UnsupportedOperationException();
    }

    @Override
    public Path[] getAllLinkHighlightPath() {
        // A zero-length array rather than null, so callers can loop without a null check.
        return new Path[0];
    }

    @Override
    public LinkTarget getImageURI(PointF pagePos) {
        return null;
    }

    @Override
    public String getClassAttrOfSpan(PointF pagePos){
        return null;
    }
}
