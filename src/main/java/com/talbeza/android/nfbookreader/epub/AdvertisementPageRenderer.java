/*
 * Renders a page that holds only an advertisement string carried in its own URL. The constructor
 * marks rendering as finished at once, with a summary covering the full width and height, no
 * pagination and a page count of -1. drawPage fills the canvas with white and returns the text
 * that follows the "advertisement-" marker in the URL, wrapped in a DrawResult. Query methods
 * answer immediately with null futures, null, false or empty values, and the selection, highlight,
 * event and media hooks do nothing, so callers get the Renderer contract without any web content
 * being loaded.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;

public class AdvertisementPageRenderer extends Renderer {

    /**
     * Context captured at construction; none of the methods shown here read it.
     */
    private Context              mContext;

    protected AdvertisementPageRenderer(RenderingParameter param, Context context) {
        super(param);
        this.mContext = context;
        // The summary is set inside the constructor, so the renderer already reports finished
        // rendering before the first drawPage call.
        computeRenderingSummary(param.width, param.height);
    }


    /**
     * The rendering area runs from the origin to (width, height); for example, 1080 by 1920 gives
     * Rect(0, 0, 1080, 1920). The summary is passed with true, PaginationType.NONE and -1 as the
     * total page count, because an advertisement page has no document pages to count.
     */
    private void computeRenderingSummary(int width, int height) {
        Rect renderingArea = new Rect(0,0, width, height);
        setRenderingFinished(new RenderingSummary(true, PaginationType.NONE, -1, renderingArea, null));  // ドキュメント全ページ数: -1
    }



    @Override
    public Set<String> getFailedUrls() {
        // No resources are fetched, so no URL can fail; an immutable empty set is returned instead
        // of null.
        return Collections.emptySet();
    }



    // URL中の広告文字列を取り出す
    private String getAdvertisement() {
        // The marker is encoded before searching because param.url holds it in URL-encoded form.
        // URLEncoder leaves letters and '-' unchanged, so the encoded marker is the same 14
        // characters as the literal.
        String encAdv = null; // ここではエンコードして比較
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run.
            encAdv = URLEncoder.encode("advertisement-", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the first occurrence counts, and everything after it up to the end of the URL is
        // taken. For example, if the URL ends in "advertisement-ABC", start is idx + 14 and the
        // result is "ABC".
        int idx = param.url.indexOf(encAdv);
        String adv = null;
        // When the marker is absent, adv stays null, and that null is what drawPage puts into the
        // DrawResult.
        if (idx != -1) {
            int start = idx + encAdv.length();
            adv = param.url.substring(start);
        }
        return adv;
    }



    @Override
    public DrawResult drawPage(Canvas canvas, float scaleFactor, SearchState searchState,
                               ImageQuality imageQuality) {
        int bgColor  = Color.WHITE;
        // The background is white no matter what scaleFactor, searchState or imageQuality are;
        // none of these parameters is read.
        canvas.drawColor(bgColor);

        String adv = getAdvertisement();

        // Nothing but the background is painted on the canvas; the extracted string goes back to
        // the caller inside the DrawResult.
        DrawResult result = new DrawResult(adv);
        return result;
    }



    @Override
    public ListenableFuture<Rect> requestCFIPoint(String cfi) {
        // Each of these futures is already complete with null, so a caller that waits on it never
        // blocks; this page has no CFI, character, image, span or link positions to report.
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Point> requestCharIndexPoint(String nodeId) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<String> requestImageURI(PointF point) {
        return Futures.immediateFuture(null);
    }

    // UserEventListenerにcallbackした際の、座標に対応する span要素のclass属性値を取り出すAPI
    @Override
    public ListenableFuture<String> requestClassAttrOfSpan(PointF point) {
        return Futures.immediateFuture(null);
    }

    /**
     * 座標に対応するリンクのリンク先URLを取得する
     */
    @Override
    public ListenableFuture<String> requestLinkTarget(PointF point) {
        return Futures.immediateFuture(null);
    }

    /**
     * ページ内のすべてのリンク領域を示す矩形を取得する。
     */
    @Override
    public ListenableFuture<Path[]> requestAllLinkEnclosingPath() {
        return Futures.immediateFuture(null);
    }

    /**
     * 座標のリンク領域を示す矩形を取得する。
     */
    @Override
    public ListenableFuture<Path> requestLinkEnclosingPath(PointF point) {
        return Futures.immediateFuture(null);
    }
    @Override
    public boolean startSelection(Rect approximateRect, PointF upperLeft) {
        // Returning false tells the caller that no selection started, which leaves the selection
        // handlers below with nothing to act on.
        return false;
    }

    @Override
    public void handleSelectionTouchEvent(final SelectionMotionEvent event) {

    }

    @Override
    public void endSelection() {
    }

    @Override
    public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
    }

    @Override
    public void requestAnchorPosition(String anchor, Message message) {
    }

    @Override
    public Rect[] findAndGetAllMatchRects(String findText, String skippedTo) {
        // An empty array rather than null, so a caller can loop over the matches without a null
        // check.
        return new Rect[0];
    }

    @Override
    public void addHighlights(JSONArray highlights) {
    }

    @Override
    public void addHighlightFromCurrentSelection(String id, int color, String memo) {}

    @Override
    public void setSelectionHighlightColor(int color){}

    @Override
    public PaginationType getPaginationType() {
        return null;
    }

    @Override
    public void setHighlightGestureListener(HighlightGestureListener listener) {
    }

    @Override
    public void notifyOnPageScroll(PageView.ScrollState scrollState) {

    }

    @Override
    public void setUserEventListener(UserEventListener listener) {
    }

    @Override
    public void setUserEventListenerEnabled(boolean isEnabled) {
    }

    @Override
    public void addExtraHighlight(ExtraHighlight highlight) {

    }

    @Override
    public void clearExtraHighlights() {

    }

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {

    }

    @Override
    public void postMediaEnded(int playerId) {

    }

    @Override
    public void pauseAudio() {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
    }

    @Override
    public void postContentMessage(ContentMessage msg) {

    }

    @Override
    public TextAndIndex requestTextAroundDocumentPoint(int x, int y, Rect insertHighlightRect) {
        return null;
    }

    @Override
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect searchArea) {
        // The bookmark queries follow the same pattern: futures that are already complete with
        // null, because the page has no text to bookmark.
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Point> requestBookmarkPoint(int startIndex, int endIndex) {
        return Futures.immediateFuture(null);
    }


    @Override
    public void removeHighlight(String id) {

    }

    @Override
    public String getText(Rect area) {
        return null;
    }
}
