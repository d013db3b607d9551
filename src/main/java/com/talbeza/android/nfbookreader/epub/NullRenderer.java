/*
 * Renderer for when there is no content: it marks rendering finished in its constructor with a
 * fixed 100x100 content rect and no missing files. Drawing leaves the canvas untouched yet reports
 * GOOD quality, and each query answers with null, an empty array or false. The one behavior it
 * keeps is passing relocated motion events to the default single-tap handling once a user event
 * listener is set. It starts no background work and holds no resources, so onShutDown has nothing
 * to release.
 */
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
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SingleTapHandler;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.util.Set;

import org.json.JSONArray;

/* package */ final class NullRenderer extends Renderer {
    /**
     * Null until setUserEventListener is called; taps are dropped while it is null.
     */
    private UserEventListener mUserEventListener;
    private final SingleTapHandler mSingleTapHandler = new SingleTapHandler();

    public NullRenderer(RenderingParameter param) {
        super(param);
        // Rendering is marked finished synchronously, before the constructor returns, so the
        // renderer is complete as soon as it exists.
        computeRenderingSummary();
    }

    private void computeRenderingSummary() {
        // Fixed size; nothing is ever drawn into it.
        Rect contentRect = new Rect(0, 0, 100, 100);

        setRenderingFinished(
                new RenderingSummary(true, PaginationType.NONE, -1, contentRect, /* missingFiles = */ null));
    }

    @Override
    public Rect[] findAndGetAllMatchRects(String nodeIdStart, String nodeIdEnd) {
        // An empty array rather than null, so a search simply finds no matches.
        return new Rect[0];
    }

    @Override
    public String getText(Rect findRect) {
        return null;
    }

    @Override
    protected void onShutDown() {

    }

    @Override
    public PaginationType getPaginationType() {
        return PaginationType.NONE;
    }

    @Override
    public Set<String> getFailedUrls() {
        // Null because no files are ever loaded, so none can be missing.
        return null;
    }

    @Override
    public DrawResult drawPage(Canvas canvas, float scale, SearchState currentSearch, ImageQuality newPageQuality) {
        // Leaves the canvas untouched; the result still reports GOOD quality.
        return new DrawResult(ImageQuality.GOOD);
    }

    @Override
    public void notifyOnPageScroll(final PageView.ScrollState scrollState) {
    }


    @Override
    public void requestAnchorPosition(String anchor, Message listener) {
        // Replies at once with a null payload, so the caller's handler still receives a message.
        listener.obj = null;
        listener.sendToTarget();
    }

    @Override
    public ListenableFuture<Point> requestBookmarkPoint(int charIndex, int xhrId) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect relativeContentRect) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Path[]> requestAllLinkEnclosingPath() {
        // There are no links, so the future holds null rather than an empty array.
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Path> requestLinkEnclosingPath(PointF point) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<String> requestLinkTarget(PointF point) {
        return Futures.immediateFuture(null);
    }

    @Override
    public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
        // Taps are ignored until a user event listener is set.
        if (mUserEventListener == null) {
            return;
        }
        // Only the default single-tap handling applies; no other gesture reaches the listener.
        mSingleTapHandler.defaultSingleTapHandle(event, mUserEventListener);
    }

    @Override
    public void addHighlights(JSONArray array) {
    }

    @Override
    public void addHighlightFromCurrentSelection(String styleClass, int score, String prefix) {
    }

    @Override
    public void removeHighlight(String id) {
    }

    @Override
    public void addExtraHighlight(ExtraHighlight extraHighlight) {
    }

    @Override
    public void clearExtraHighlights() {
    }

    @Override
    public ListenableFuture<String> requestImageURI(PointF point) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Rect> requestCFIPoint(String cfi) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Point> requestCharIndexPoint(String nodeIndexStep) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<String> requestClassAttrOfSpan(PointF point) {
        return Futures.immediateFuture(null);
    }


    @Override
    public void postMediaEnded(int readableEntryId) {
    }

    //
    // below functions do nothing.
    //
    @Override
    public void postContentMessage(ContentMessage contentMessage) {
    }

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener rtlVideoPlayer) {
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener contentMessageListener) {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void setVideoSettingListener(VideoSettingCallback videoSettingCallback) {
    }

    @Override
    public void setUserEventListenerEnabled(boolean enabled) {
    }

    @Override
    public void setUserEventListener(UserEventListener userEventListener) {
        // Stored for handleRelocatedMotionEvent, the only method that uses it.
        mUserEventListener = userEventListener;
    }

    @Override
    public TextAndIndex requestTextAroundDocumentPoint(int offset, int bufferId, Rect bound) {
        return null;
    }

    @Override
    public void setHighlightGestureListener(HighlightGestureListener listener) {
    }

    @Override
    public void handleSelectionTouchEvent(SelectionMotionEvent event) {
    }

    @Override
    public boolean startSelection(Rect bodyRect, PointF pt) {
        // A selection is never started.
        return false;
    }

    @Override
    public void endSelection() {
    }

    @Override
    public void setSelectionHighlightColor(int color) {
    }

    @Override
    public String getTitle() {
        return null;
    }

}
