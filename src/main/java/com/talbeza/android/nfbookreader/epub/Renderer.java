package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.rendering.ContentChangedListener;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Base class for Renderer.
 * Renderer provides services related to logical structure of a book, such as text rendering for display, text extraction, and link retrieval.
 * <br/>
 * Methods in this class are NOT mutually exclusive.
 */
public abstract class Renderer {

    /**
     * Set only by setRenderingFinished and never reset, so a Renderer finishes at most once.
     */
    private boolean mRenderingFinished = false;
    /**
     * Created on first registration and set to null once listeners are notified at finish or
     * shut-down. A null list after that point is what makes each listener fire once.
     */
    private List<RenderingListener> mRenderingListeners = null;
    private RenderingSummary mRenderingSummary = null;
    private boolean mShutDown = false;
    private SelectionListener mSelectionListener = null;
    private List<ContentChangedListener> mContentChangedListeners = null;
    private HighlightChangeListener mHighlightChangeListener = null;
    /**
     * Holds a single listener; setting a new one replaces the previous one.
     */
    private CustomViewListener mCustomViewListeners = null;
    private VideoSettingCallback mVideoSettingListener = null;
    private HTMLElementProperties mElementsProperty = null;

    public final RenderingParameter param;

    /**
     * param must not be null; Preconditions.checkNotNull throws NullPointerException before any
     * field is set.
     */
    protected Renderer(RenderingParameter param) {
        Preconditions.checkNotNull(param);
        this.param = param;
    }

    /** @return true if this Renderer has been marked as finished. */
    public final boolean hasFinishedRendering() {
        return mRenderingFinished;
    }

    public HTMLElementProperties getHTMLElementsProperty() {
        return mElementsProperty;
    }

    /**
     * Marks this Renderer's rendering state as 'finished'.
     * A finished Renderer permanently gets into the finished state, and thus it can't be marked as 'unfinished'.
     * @param summary rendering summary. If this argument is null, hasFinishedRendering() will still return true.
     * @return true if marking as finished succeeded, false if this Renderer had already been marked as finished.
     */
    protected final boolean setRenderingFinished(RenderingSummary summary) {
        // A second call returns false and leaves the first summary in place; the new summary is
        // dropped.
        if (mRenderingFinished) {
            return false;
        } else {
            // The flag is set before the hook and the listeners run. A listener that calls
            // addRenderingListener from its callback is then answered at once instead of being
            // added to the list being iterated.
            mRenderingFinished = true;
            mRenderingSummary = summary;
            // The subclass hook runs before the external listeners, so subclass state is ready
            // when they are called.
            onRenderingFinished();
            callRenderingListeners();
            return true;
        }
    }

    /**
     * Kept separately from RenderingSummary.elementProperty; setting one does not update the
     * other.
     */
    protected final void setHTMLElementProperty(HTMLElementProperties elementsProperty){
        mElementsProperty = elementsProperty;
    }

    /**
     * Adds a listener for rendering-finish events.
     * If this Renderer has already finished rendering or has been shut down, onRenderingFinished method of the specified listener will be called immediately.
     */
    public void addRenderingListener(RenderingListener listener) {
        // Null listeners are ignored rather than stored.
        if (listener == null) {
            return;
        }
        // Late listeners are called synchronously on the caller's thread and never stored. A
        // listener added after shut-down therefore sees getRenderingSummary() as null unless
        // rendering had finished first.
        if (isShutDown() || hasFinishedRendering()) {
            listener.onRenderingFinished(this);
        } else {
            if (mRenderingListeners == null) {
                mRenderingListeners = new ArrayList<RenderingListener>();
            }
            mRenderingListeners.add(listener);
        }
    }

    /**
     * No-op after notification, because the list has already been dropped.
     */
    public void removeRenderingListener(RenderingListener listener) {
        if (mRenderingListeners == null) {
            return;
        }
        mRenderingListeners.remove(listener);
    }

    /**
     * This method sets mRenderingListeners field to null to enable GC, and then calls the onRenderingFinished method of the RenderingListeners it held.
     * Callers of this method must change mRenderingFinished or mShutDown fields before this method's call.
     */
    private void callRenderingListeners() {
        // Nothing pending: either no listener registered or they were already notified.
        if (mRenderingListeners == null) {
            return;
        }
        // Dropping the list keeps a later shutDown() from notifying the same listeners a second
        // time after finish.
        List<RenderingListener> listeners = mRenderingListeners;
        mRenderingListeners = null;
        // Each listener gets this Renderer. Re-entrant adds call back immediately because the
        // caller has already set a flag.
        for (RenderingListener rl : listeners) {
            rl.onRenderingFinished(this);
        }
    }

    public final boolean isShutDown() {
        return mShutDown;
    }
    /**
     * For subclass operations that must not run after shutDown().
     */
    protected final void throwIfShutDown() {
        if (isShutDown()) {
            throw new IllegalStateException("Renderer has been shut down");
        }
    }

    /**
     * Marks this Renderer as 'shut down', notifies the pending rendering listeners and then calls onShutDown().
     * @throws IllegalStateException if this Renderer has already been shut down
     */
    public final void shutDown() {
        // Calling shutDown() twice throws; the flag and hooks are only touched on the first call.
        throwIfShutDown();

        // Set before notifying so listeners see isShutDown() as true. Pending listeners are told
        // "finished" even if rendering never completed, with a null summary in that case.
        mShutDown = true;
        callRenderingListeners();
        // Runs after the listeners, so subclass teardown cannot affect what they observe.
        onShutDown();
    }

    /** This method gets called after the shut down flag is set to true. */
    protected void onShutDown() {
    }

    /**
     * This method gets called when the rendering state changes from 'unfinished' to 'finished'.
     * The default implementation does nothing.
     */
    protected void onRenderingFinished() {
    }

    /**
     * Returns a summary of the rendering result, or null if none has been set.
     */
    public RenderingSummary getRenderingSummary() { return mRenderingSummary; }

    public SelectionListener getSelectionListener() { return mSelectionListener; }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    public VideoSettingCallback getVideoSettingListener() { return mVideoSettingListener; }

    public void setVideoSettingListener(VideoSettingCallback listener) {
        mVideoSettingListener = listener;
    }

    /**
     * Sets the specified CustomViewListener as a custom view listener of this client.
     * If the listener is null or this Renderer has been shut down, this method does nothing.
     * @param listener - a CustomViewListener to be set
     */
    public void setCustomViewListener(CustomViewListener listener) {
        if (listener == null) {
            return;
        }
        if (isShutDown()) {
            return;
        }

        mCustomViewListeners = listener;
    }

    /**
     * Sets the custom view listener to null, whichever listener is currently set.
     * @param listener - a CustomViewListener to be removed
     */
    public void removeCustomViewListener(CustomViewListener listener) {
        mCustomViewListeners = null;
    }

    /**
     * Calls onShowCustomView method of this Renderer's CustomViewListener.
     * If mCustomViewListeners is null, this method does nothing.
     *
     * @param container - a CustomViewContainer to be set to the CustomViewListener's parameter.
     */
    protected void callCustomViewListenerToShowCustomView(CustomViewListener.CustomViewContainer container) {
        if (mCustomViewListeners == null) {
            return;
        }
        mCustomViewListeners.onShowCustomView(container);
    }

    /**
     * Calls onHideCustomView method of this Renderer's CustomViewListener.
     * If mCustomViewListeners is null, this method does nothing.
     *
     */
    protected void callCustomViewListenerToHideCustomView() {
        if (mCustomViewListeners == null) {
            return;
        }
        mCustomViewListeners.onHideCustomView();
    }

    /**
     * Adds the specified listener to this Renderer's ContentChangedListener list.
     * If the listener is null or this Renderer has been shut down, this method does nothing.
     */
    public void addContentChangedListener(ContentChangedListener listener) {
        if (listener == null) {
            return;
        }
        if (isShutDown()) {
            return;
        }
        // Created on first registration; stays null if only null listeners were passed or the
        // Renderer was already shut down.
        if (mContentChangedListeners == null) {
            mContentChangedListeners = new ArrayList<ContentChangedListener>();
        }
        mContentChangedListeners.add(listener);
    }

    /**
     * Nothing to remove when no listener was ever registered.
     */
    public void removeContentChangedListener(ContentChangedListener listener) {
        if (mContentChangedListeners == null) {
            return;
        }
        mContentChangedListeners.remove(listener);
    }

    /**
     * Not gated on shut-down; listeners registered before shutDown() still receive events
     * afterwards.
     */
    protected void callContentChangedListeners() {
        if (mContentChangedListeners == null) {
            return;
        }
        // Called in registration order; a listener added twice is called twice.
        for (ContentChangedListener listener : mContentChangedListeners) {
            listener.onContentChanged();
        }
    }

    public HighlightChangeListener getHighlightChangeListener() {
        return mHighlightChangeListener;
    }

    public void setHighlightChangeListener(HighlightChangeListener listener) {
        mHighlightChangeListener = listener;
    }

    public abstract String getTitle();

    /**
     * Hands over the contentMessage to the contentMessageListener of this Renderer.
     */
    public abstract void postContentMessage(ContentMessage contentMessage);

    /**
     * Notifies that the media for the given request code has ended.
     */
    public abstract void postMediaEnded(int requestCode);

    public abstract void pauseAudio();

    /**
     * Draws the rendered page on the given Canvas.
     *
     * @param c         Canvas on which the page will be drawn
     * @param viewScale the ratio of the size of the Canvas to the size for rendering (C0)
     * @param ss        A SearchState object representing the current search state
     * @param iq        A ImageQuality object representing the current image quality state
     * @return A DrawResult value describing the drawing result
     */
    public abstract DrawResult drawPage(Canvas c, float viewScale, SearchState ss, ImageQuality iq);

    public abstract void setHighlightGestureListener(HighlightGestureListener gestureListener);

    public abstract void setUserEventListener(UserEventListener userEventListener);

    public abstract void setUserEventListenerEnabled(boolean enabled);

    /**
     * sets the external media player listener.
     */
    public abstract void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener);

    /**
     * returns the pagination type
     *
     * @return pagination type
     */
    public abstract PaginationType getPaginationType();

    /**
     * Notifies this Renderer of the current page scroll state.
     *
     * @param state the page scroll state
     */
    public abstract void notifyOnPageScroll(PageView.ScrollState state);

    /**
     * Perform the search for the specified keywords and return a list of hit areas.
     * @param keyword1 The first search keyword (as-you-type in the search keyword input state)
     * @param keyword2 The second search keyword (confirmed search keyword)
     * @return Result list of hit areas
     */
    public abstract Rect[] findAndGetAllMatchRects(String keyword1, String keyword2);

    /**
     * selects the text in the specified range and starts the selection operation.
     *
     * @param selectionRange the rectangle that represents the range of text to select
     * @param firstPoint the point that represents the user's touch start point, or null
     * @return whether the selection could be started
     */
    public abstract boolean startSelection(Rect selectionRange, PointF firstPoint);

    /**
     * This method stops the current selection operation and clears the selection area.
     */
    public abstract void endSelection();

    /**
     * processes a SelectionMotionEvent and changes the range of the selection area.
     * startSelection method must be called before invoking this method.
     */
    public abstract void handleSelectionTouchEvent(SelectionMotionEvent selectionEvent);

    /**
     * Sets the specified color as the selected text background color.
     * @param color the selected background color
     */
    public abstract void setSelectionHighlightColor(int color);

    /**
     * Handles a MotionEvent that has been relocated into this Renderer's coordinates.
     *
     * @param relocatedMotionEvent relocated MotionEvent
     */
    public abstract void handleRelocatedMotionEvent(RelocatedMotionEvent relocatedMotionEvent);

    /**
     * Returns the target of the link containing the specified coordinates
     *
     * @param position the coordinate to be judged
     * @return the target of the link containing the coordinates
     */
    public abstract ListenableFuture<String> requestLinkTarget(PointF position);

    /**
     * Get the enclosing path of the link that includes the specified coordinates.
     *
     * @param position coordinates
     * @return the enclosing path of the link containing the coordinates
     */
    public abstract ListenableFuture<Path> requestLinkEnclosingPath(PointF position);

    /**
     * Get the enclosing paths of all links in the page
     *
     * @return the enclosing paths of all links
     */
    public abstract ListenableFuture<Path[]> requestAllLinkEnclosingPath();

    /**
     * Returns the image URI under the point specified by the document coordinates.
     * @param point the point in the document coordinate system (C0)
     * @return the image URI
     */
    public abstract ListenableFuture<String> requestImageURI(PointF point);

    /**
     * Calculates the bookmark point for the given arguments.
     * The origin of the coordinates is the upper left corner regardless of the type of view.
     * @return The coordinates of the bookmark on this page.
     */
    public abstract ListenableFuture<Point> requestBookmarkPoint(int x, int y);

    /**
     * Obtains bookmark data corresponding to the given area.
     * @param point The area for bookmark image
     * @return bookmark data of the page
     */
    public abstract ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect point);

    /**
     * Get the bounding box corresponding to the character position specified by the character index string.
     * @param charIndexText A String that can be obtained by the requestTextAroundDocumentPoint method.
     * @return bounding box corresponding to the character position.
     */
    public abstract ListenableFuture<Rect> requestCFIPoint(String charIndexText);

    /**
     * Find the coordinates corresponding to the character position specified by the character index string.
     *
     * @param charIndexText A String that can be obtained by the requestTextAroundDocumentPoint method.
     * @return coordinates corresponding to the character position.
     */
    public abstract ListenableFuture<Point> requestCharIndexPoint(String charIndexText);

    public abstract ListenableFuture<String> requestClassAttrOfSpan(PointF point);

    public abstract void setContentMessageListener(ContentMessage.ContentMessageListener listener);

    /**
     * Returns text contained in the specified rectangle.
     * @param query Rectangular area to obtain text contained (document coordinate system (C0))
     * @return all text contained in the specified rectangle.
     */
    public abstract String getText(Rect query);

    /**
     * Returns text contained in the specified point and rectangle.
     * @param x x-coordinate of point
     * @param y y-coordinate of point
     * @param query Rectangular area to obtain text contained (document coordinate system (C0))
     * @return text and index around the specified point.
     */
    public abstract TextAndIndex requestTextAroundDocumentPoint(int x, int y, Rect query);

    /**
     * apply a highlight to the current selection
     *
     * @param color         color code of highlight
     * @param level         highlight level
     * @param annotationStr An identifier string that can be used to link the highlight and annotations.
     */
    public abstract void addHighlightFromCurrentSelection(String color, int level, String annotationStr);

    /**
     * apply the specified highlights
     *
     * @param array array of seeds to specify highlights
     */
    public abstract void addHighlights(JSONArray array);

    /**
     * @param hi Highlight object to be added
     */
    public abstract void addExtraHighlight(ExtraHighlight hi);

    /**
     * removes the highlight that has the specified pos value.
     *
     * @param pos identifier string of highlight to be deleted
     */
    public abstract void removeHighlight(String pos);

    /**
     * deletes all highlights registered by the {@link #addExtraHighlight(ExtraHighlight)} method.
     */
    public abstract void clearExtraHighlights();

    /**
     * Returns a set of URLs for resources that failed to load during rendering.
     */
    public abstract Set<String> getFailedUrls();

    /**
     * Requests the position of anchorStr and reports it through msg.
     *
     * @param anchorStr the target anchor
     * @param msg       a {@link Message} used for asynchronous calling.
     */
    public abstract void requestAnchorPosition(String anchorStr, Message msg);

    /**
     * A state object containing search keywords and the current match index.
     */
    public static final class SearchState {

        /** search keyword (as-you-type in the search keyword input state) */
        public final String keyword1;
        /** search keyword (confirmed search keyword) */
        public final String keyword2;
        /** the index of the hit currently being selected */
        public final int matchIndex;

        /**
         * Search keywords and match index are stored as given, without validation.
         */
        public SearchState(String keyword1, String keyword2, int matchIndex) {
            super();
            this.keyword1 = keyword1;
            this.keyword2 = keyword2;
            this.matchIndex = matchIndex;
        }
    }

    /**
     * A class that represents the results of the rendering.
     */
    public static final class RenderingSummary {

        /** whether the writing mode is horizontal */
        public final boolean isHorizontal;
        /** a PaginationType enum value representing the pagination method */
        public final PaginationType paginationType;
        /** background color */
        public final int backgroundColor;
        /** rendered document rect (C0) */
        public final Rect documentRect;
        /** viewport data */
        public final WebView.ViewportData viewportData;
        /** Properties of HTML elements in the rendered page */
        public HTMLElementProperties elementProperty;

        /**
         * elementProperty is not a constructor argument; it stays null until
         * setHTMLElementProperties is called.
         */
        public RenderingSummary(boolean isHorizontal, PaginationType paginationType, int backgroundColor, Rect documentRect, WebView.ViewportData viewportData) {
            super();
            this.isHorizontal = isHorizontal;
            this.paginationType = paginationType;
            this.backgroundColor = backgroundColor;
            this.documentRect = documentRect;
            this.viewportData = viewportData;
        }
        /** Properties of HTML elements in the rendered page */
        public HTMLElementProperties getHTMLElementProperty() {
            return elementProperty;
        }

        /**
         * Set metadata for HTML Elements in the rendered page.
         * @param elementProperty
         */
        public void setHTMLElementProperties(HTMLElementProperties elementProperty){
            this.elementProperty = elementProperty;
        }
    }

    /**
     * Each registration is notified at most once: at finish, at shut-down, or immediately when
     * added late.
     */
    public interface RenderingListener {
        public abstract void onRenderingFinished(Renderer renderer);
    }
}
