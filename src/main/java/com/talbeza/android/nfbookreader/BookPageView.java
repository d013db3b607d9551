/*
 * Specializes the paging view for books: the constructor installs a gesture listener and two
 * fading scroll indicators, and page references are handed to callers as bookmark URI strings. A
 * single tap is resolved to a link URI by getLinkTargetURI and passed to openLink. openLink hands
 * URIs that have a scheme to the registered ExternalLinkListener and opens the rest inside the
 * book through openURI. A double tap toggles the scale between 1 and 2. Before pagination, the OMF
 * settings (minimum scale, scaling frame colour, interpage space) are switched on only for EPUB
 * books that report an OMF page view type.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talbeza.android.nfbookreader.epub.BookEPUB;

import java.io.Serializable;
import java.util.EventListener;
import java.util.List;

public class BookPageView extends PageView {
    public BookPageView(Context context) {
        this(context, null);
    }
    public BookPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The final true argument makes the detector ignore multitouch. Passing this view to
        // GestureListener lets tap handlers call back into getLinkTargetURI and openLink.
        setGestureDetector(new GestureDetector(context, new GestureListener(this), null, true));
        setHorizontalScrollIndicator(getDefaultHorizontalScrollIndicator());
        setVerticalScrollIndicator(getDefaultVerticalScrollIndicator());
    }
    private Drawable getDefaultHorizontalScrollIndicator() {
        Drawable icon = getResources().getDrawable(StaticConfig.HORIZONTAL_SCROLL_INDICATOR_ID);
        // Wraps the icon so that, once its animation is started, it fades in over 300 ms with no
        // delay, stays for 3000 ms and fades out over 1000 ms.
        return new FadeInFadeOutDrawable(icon, 0, INDICATOR_FADE_IN_MILLIS, INDICATOR_VISIBLE_MILLIS, INDICATOR_FADE_OUT_MILLIS);
    }
    private Drawable getDefaultVerticalScrollIndicator() {
        Drawable icon = getResources().getDrawable(StaticConfig.VARTICAL_SCROLL_INDICATOR_ID);
        return new FadeInFadeOutDrawable(icon, 0, INDICATOR_FADE_IN_MILLIS, INDICATOR_VISIBLE_MILLIS, INDICATOR_FADE_OUT_MILLIS);
    }

    public void setContents(Book contents, String bookmarkURI) {
        // The cast selects the Serializable overload of the base view; without it this call would
        // resolve to this same method and recurse.
        setContents(contents, (Serializable)bookmarkURI);
    }

    /**
     * Non-EPUB books and EPUB books whose getOMFPageViewType is null both disable OMF mode. That
     * restores the default minimum scale, no frame colour and zero interpage space.
     */
    @Override
    protected void onPaginationStarting() {
        // OMF書籍のみOMFモード有効化、それ以外の書籍ではOMFモード無効化
        BookPageView.this.setOMFEnabled(getBook() instanceof BookEPUB ? ((BookEPUB)getBook()).getOMFPageViewType() != null : false);
    }

    private static final int DEFAULT_INTERSHEET_SPACE = 0;
    private static final int OMF_INTERSHEET_SPACE = 20;
    private static final int OMF_SCALING_FRAME_COLOR = 0xFFFF8000;
    private static final int INDICATOR_FADE_IN_MILLIS = 300;
    private static final int INDICATOR_VISIBLE_MILLIS = 3000;
    private static final int INDICATOR_FADE_OUT_MILLIS = 1000;

    public static final int HIGHLIGHT_COLOR = 0x80FF9900;
    public static final float HIGHLIGHT_STROKE_WIDTH = 3f;

    /**
     * Each setting flips between its OMF value and its default. Enabled gives minimum scale 1.0,
     * frame colour 0xFFFF8000 and 20 interpage space; disabled gives
     * StaticConfig.MIN_SCALE_FACTOR, colour 0 and 0 space.
     */
    private void setOMFEnabled(boolean enabled) {
        setMinDynamicScale(enabled ? 1.0f : StaticConfig.MIN_SCALE_FACTOR);
        setScalingFrameColor(enabled ? OMF_SCALING_FRAME_COLOR : 0);
        setInterpageSpace(enabled ? OMF_INTERSHEET_SPACE : DEFAULT_INTERSHEET_SPACE);

    }

    /**
     * Returns the current page reference only when it is a String; any other Serializable, or
     * null, yields null.
     */
    public String getBookmarkURI() {
        Serializable page = getPageReference();
        if (page instanceof String) {
            return (String)page;
        } else {
            return null;
        }
    }
    /**
     * Builds an array the same length as the page reference list, in the same order. Non-String
     * entries become null slots rather than being dropped, so indexes still match the list.
     */
    public String[] getBookmarkURIs() {
        List<Serializable> pages = getPageReferenceList();
        int size = pages.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            Serializable page = pages.get(i);
            if (page instanceof String) {
                ret[i] = (String)page;
            } else {
                ret[i] = null;
            }
        }
        return ret;
    }
    public void openURI(String bookmarkURI) {
        openPageReference(bookmarkURI);
    }
    /**
     * 画面上の指定の位置に表示されているリンクの対象のURIを返します。
     *
     * @param x 取得したいリンクの画面上の横座標
     * @param y 取得したいリンクの画面上の縦座標
     * @return 指定された座標上に存在するリンクの対象のURI。存在しなければnull。
     */
    public String getLinkTargetURI(float x, float y) {
        LinkTarget linkTarget = getLinkTarget(x, y);
        if (linkTarget == null) {
            return null;
        }
        // An explicit link URI wins over the page reference. A String page reference is the
        // fallback, so a link to an internal page still yields a URI.
        if (linkTarget.uri != null) {
            return linkTarget.uri;
        } else if (linkTarget.pageReference instanceof String) {
            return (String)linkTarget.pageReference;
        } else {
            return null;
        }
    }

    /**
     * The constructor rejects a null view, so the tap handlers can use mBookPageView without null
     * checks.
     */
    public static class GestureListener extends GestureDetector.SimpleOnGestureListener {
        protected final BookPageView mBookPageView;
        public GestureListener(BookPageView view) {
            if (view == null) {
                throw new NullPointerException();
            }
            mBookPageView = view;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            String uri = mBookPageView.getLinkTargetURI(event.getX(), event.getY());
            // openLink returns false when no link is under the tap, leaving the event unconsumed.
            return mBookPageView.openLink(uri);
        }
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The comparison is exact: any scale other than exactly 1 resets to 1. Only a scale of
            // exactly 1 zooms to 2, passing the tap point.
            if (mBookPageView.getScale() == 1.0f) {
                mBookPageView.setScale(2.0f, new PointF(event.getX(), event.getY()));
            } else {
                mBookPageView.setScale(1.0f);
            }
            return true;
        }
    }

    public interface ExternalLinkListener extends EventListener {
        /**
         * 外部リンクがクリックされた時に呼び出されるリスナーです。
         *
         * @param url 外部リンクのURL
         */
        void onExternalLinkClicked(String url);
    }

    public ExternalLinkListener getExternalLinkListener() {
        return mExternalLinkListener;
    }

    public void setExternalLinkListener(ExternalLinkListener listener) {
        mExternalLinkListener = listener;
    }

    private ExternalLinkListener mExternalLinkListener;

    /**
     * Uri.isAbsolute is true only when the URI has a scheme; such URIs go to the listener, and
     * relative ones are opened inside the book. An absolute URI with no listener set does nothing,
     * yet the tap is still reported as handled.
     */
    private boolean openLink(String uri) {
        if (uri == null) {
            // リンクをタップしていない
            return false;
        }
        if (Uri.parse(uri).isAbsolute()) {
            if (mExternalLinkListener != null) {
                mExternalLinkListener.onExternalLinkClicked(uri);
            }
        } else {
            openURI(uri);
        }
        return true;
    }
}
