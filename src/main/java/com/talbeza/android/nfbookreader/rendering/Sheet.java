/*
 * Abstract base for a displayable sheet of pages. Subclasses supply its size, page range, text,
 * links, images and position references. The class itself adds page-range checks, bitmap creation
 * and stored scroll offsets. Interactive work goes through a locking protocol: lockState() obtains
 * a State from createLockedState and refuses a second lock until that State's release() clears
 * mIsLocked. The State then handles rendering, touch and selection input, highlights, thumbnails
 * and audio.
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
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.AbstractLockToken;
import com.talbeza.android.nfbookreader.concurrent.LockToken;

import java.util.List;

public abstract class Sheet {

    /**
     * Set by lockState and cleared by AbstractState.release, so a second lockState call fails
     * until the current State is released.
     */
    private boolean mIsLocked = false;

    // アクセサ
    public abstract SizeF getSize();
    public abstract ScaleSetting getScaleSetting();
    public abstract int getPreferredOrientation();
    public abstract int getMinPageNo();
    public abstract int getMaxPageNo();

    
    public abstract String getText(int pageIndex);
    public abstract TextAndIndex getTextAroundPoint(PointF pt);
    public abstract int[] getAozoraTextPositionInfo(PointF pt);
    public abstract String getClassAttrOfSpan(PointF pt);
    public abstract LinkTarget getLinkTarget(PointF pt);
    public abstract Path[] getAllLinkHighlightPath();
    public abstract Path getLinkHighlightPath(PointF pt);
    public abstract Rect[] getPageBounds();

    /**
     * viewportSizeの高さで、renderedBitmapSizeRatioの縦横比を保つビットマップを作成します。
     */
    public Bitmap createBitmap(Size2D viewportSize, Size2D renderedBitmapSizeRatio) {
        // The width is scaled from the viewport height to the given ratio and rounded up; the
        // viewport width is not used. For example, height 1000 with ratio 3:4 gives ceil(1000 / 4
        // * 3) = 750, a 750×1000 RGB_565 bitmap with no alpha channel.
        return Bitmap.createBitmap(
                (int) Math.ceil((float) viewportSize.getHeight() / renderedBitmapSizeRatio.getHeight()
                        * renderedBitmapSizeRatio.getWidth()),
                viewportSize.getHeight(), Bitmap.Config.RGB_565);
    }

    /**
     * 指定された座標にある画像のURIを取得します。
     * @return 画像へのURI
     */
    public abstract LinkTarget getImageURI(PointF pt);

    
    /**
     * 指定された点の恒久的な位置を返す
     * @return この点の恒久的な位置
     */
    public abstract Index getPermanentReference(PointF point);
    public abstract Index getPermanentReference(int distY);
    public abstract List<Index> getPermanentReferenceList();

    public abstract Object getScrollPageID();


    public abstract RectF getSrcBounds();
    public abstract RectF getDrawBounds();

    /**
     * These offsets are only stored; nothing in this class reads them.
     */
    private float mHorizontalScrollOffset;
    private float mVerticalScrollOffset;
    public void setHorizontalScrollOffset(float offset) {
        mHorizontalScrollOffset = offset;
    }
    public float getHorizontalScrollOffset() {
        return mHorizontalScrollOffset;
    }
    public void setVerticalScrollOffset(float offset) {
        mVerticalScrollOffset = offset;
    }
    public float getVerticalScrollOffset() {
        return mVerticalScrollOffset;
    }

    public final boolean containsPageNo(int pageNo) {
        return getMinPageNo() <= pageNo && pageNo <= getMaxPageNo();
    }

    /**
     * Counts an inclusive range: pages 3 to 4 give 2.
     */
    public final int getPageCount() {
        return getMaxPageNo() - getMinPageNo() + 1;
    }

        /**
         * Throws while an earlier State is unreleased. A null from createLockedState leaves the
         * sheet unlocked and is returned unchanged.
         */
        public final State lockState() {
        if (mIsLocked) {
            throw new IllegalStateException();
        }
        AbstractState locked = createLockedState();
        mIsLocked = locked != null;
        return locked;
    }

    /**
     * 背景色を返します。
     */
    public abstract int getBaseBackgroundColor(boolean isAfterStopTTS);

    /**
     * Implementations return an AbstractState subclass, whose release() is what unlocks the sheet
     * again.
     */
    protected abstract AbstractState createLockedState();

    public abstract void setCurrent();

    /**
     * An inner class, so release() can reset the owning sheet's mIsLocked after the base LockToken
     * release.
     */
    protected abstract class AbstractState extends AbstractLockToken implements State {
        @Override
        public void release() {
            super.release();
            mIsLocked = false;
        }
    }

    /**
     * The operations available while the sheet is locked. It is obtained from lockState and
     * released through LockToken.
     */
    public interface State extends LockToken {

        void addHighlightFromCurrentSelection(String src, int offset);

        Bitmap createPageThumbnail(int margin, Size2D viewportSize);

        void handleRelocatedMotionEvent(RelocatedMotionEvent event);

        void notifyOnPageScroll(PageView.ScrollState nextScrollState);

        void setUserEventListener(UserEventListener listener);

        /**
         *@return 実際に選択が開始された場合はtrue
         */
        boolean startSelection(PointF firstPoint);

        /**
         * The listener set here receives onSelectionMove updates while the selection changes.
         */
        void setSelectionListener(SelectionListener listener);

        void handleSelectionTouchEvent(SelectionMotionEvent relocated);

        /**
         * 選択を終了します。選択されたテキストはSelectionListener#onSelectionEnd()経由で通知されます。
         */
        void endSelection();

        void pauseAudio();

        DrawResult render(Canvas canvas, boolean isAfterStopTTS,
                RenderingParameter param);
    }
}
