/*
 * Drives a custom WebView to load and render one content document for a book reader, and answers
 * the reader's drawing, search, bookmark, link, text, selection and highlight requests. Loading is
 * a message-driven sequence on mRenderingHandler. The constructor posts START_LOADING, which
 * installs the clients and loads about:blank. The blank page's onPageFinished posts
 * SET_UP_WEBVIEW, which sizes and configures the view and then posts LOAD_CONTENT_URL. The content
 * page's finish posts ON_PAGE_FINISHED, which queues script work and then FIRST_RENDERING_DONE;
 * that step may re-run setup with a corrected pagination type before FINAL_RENDERING_DONE reports
 * a RenderingSummary. Queries return futures that are completed from WebView reply Messages or by
 * JavaScriptInjector. The injector's scripts wait for rendering to finish unless they are run
 * immediately. Search keywords and match count, and the cached selection text, are state shared
 * between drawing, touch handling and listener callbacks.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SelectionHandleParameters;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.MessageFuture;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SingleTapHandler;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.JsResult;
import com.talbeza.android.nflifebrowser.webkit.WebChromeClient;
import com.talbeza.android.nflifebrowser.webkit.WebSettings;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.android.nflifebrowser.webkit.WebViewClient;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer backed by a single WebView. Many query, drawing and touch methods call throwIfShutDown
 * before touching the view.
 */
public final class WebViewController extends Renderer {
    /**
     * NONE whenever param.paginated is false; otherwise starts as the caller's type and may be
     * replaced in onFirstRenderingDone when the document's writing direction disagrees with it.
     */
    private PaginationType mPaginationType;
    /**
     * Consulted per request: when it reports highlight data for this renderer, bookmark data and
     * points are obtained through injected JavaScript.
     */
    private final HighlightManager mHighlightManager;
    private final WebView mWebView;
    /**
     * Built with no Looper argument, so it runs on the constructing thread's looper; every loading
     * step is serialized through it.
     */
    private final Handler mRenderingHandler = new Handler(new RenderingCallback());
    /**
     * Handed to the WebView in LOAD_CONTENT_URL, before the content URL is loaded.
     */
    private final int mJpegScrambleKey;
    private final WebView.FileScrambleListener mFileScrambleListener;
    /**
     * Handles taps that fall outside the document rectangle in handleRelocatedMotionEvent.
     */
    private final SingleTapHandler mSingleTapHandler = new SingleTapHandler();
    private final boolean mIsUserEventListenerEnabled;

    // WebView.setFindIsUp(false) とした後は、キーワードに関わらずWebView.findAll(a, b)等を呼び出して
    // 最初からfind処理を行なわせる必要があるようだ(それまで抱えていた内部状態が破棄されるらしい)
    private String mSearchKeyword1;
    /**
     * Together with mSearchKeyword1, the last pair passed to maybeFindAll; an unchanged pair skips
     * findAll and reuses mSearchMatchCount.
     */
    private String mSearchKeyword2;
    /**
     * Match count from the most recent findAll, or 0 once the search is cleared; bounds the
     * indices accepted by highlightNthMatch.
     */
    private int mSearchMatchCount;
    private final JavaScriptInjector mJavaScriptInjector;

    /**
     * Created on the first load error and then filled by onReceivedLoadError; null means no
     * failures have been recorded.
     */
    private Set<String> mFailedUrls = null;

    /**
     * Last non-empty selected text. startSelection resets it to "", and dispatchSelectionMove
     * sends it along with the handle positions.
     */
    private String mCachedSelectedText = null;

    /**
     * Non-null only while handleSelectionTouchEvent is dispatching its event, so the hit-test
     * callbacks can answer from its handle flags.
     */
    private SelectionMotionEvent mCurrentlyDispatchedSelectionMotionEvent = null;

    private UserEventListener mUserEventListener;
    /**
     * Last state passed to notifyOnPageScroll; the single-tap wrapper in setUserEventListener
     * compares against it.
     */
    private PageView.ScrollState mScrollState;
    private final boolean mPlayAudioByExternalPlayer;
    private final boolean mPlayVideoByExternalPlayer;

    /**
     * Receives the data of HIGHLIGHT taps after the user event listener has handled them.
     */
    private HighlightGestureListener mHighlightGestureListener;

    /**
     * The message posted here runs only after the constructor returns, because the handler uses
     * this thread's looper; the media flags set after the post are therefore already in place when
     * ON_PAGE_FINISHED reads them.
     */
    public WebViewController(WebView webView, RenderingParameter param,
                             PaginationType paginationType, HighlightManager highlightManager,
                             int jpegScrambleKey, WebView.FileScrambleListener fileScrambleListener,
                             boolean isUserEventListenerEnabled, boolean isEpubFixedLayout) {
        super(param);

        mWebView = webView;
        mJpegScrambleKey = jpegScrambleKey;
        mFileScrambleListener = fileScrambleListener;
        mPaginationType = (param.paginated) ? paginationType : PaginationType.NONE;
        mHighlightManager = highlightManager;
        mIsUserEventListenerEnabled = isUserEventListenerEnabled;
        mJavaScriptInjector = createJavaScriptInjector();
        mRenderingHandler.sendEmptyMessage(RenderingCallback.START_LOADING);

        mPlayAudioByExternalPlayer = param.playAudioByExternalPlayer;
        mPlayVideoByExternalPlayer = param.playVideoByExternalPlayer;
    }

    /**
     * Scripts from the injector are routed through requestRunJavaScript, which waits for rendering
     * to finish, or through requestRunJavaScriptImmediately. Highlight additions end any active
     * selection before the change is forwarded to this renderer's listener.
     */
    private JavaScriptInjector createJavaScriptInjector() {
        JavaScriptInjector javaScriptInjector = new JavaScriptInjector(mWebView.getContext().getAssets(), new JavaScriptInjector.JavaScriptRunner() {
            @Override
            public void runJavaScript(String script, Message message) {
                requestRunJavaScript(script, message);
            }

            @Override
            public void runJavaScriptImmediately(String script, Message message) {
                requestRunJavaScriptImmediately(script, message);
            }
        });

        javaScriptInjector.setHighlightChangeListener(new HighlightChangeListener() {
            @Override
            public void onHighlightAdded(String className) {
                // 選択状態を解除する
                if (!WebViewController.this.isShutDown()) {
                    WebViewController.this.endSelection();
                }

                // The listener is re-read on each event, so a listener set after construction is
                // still reached; no listener means the event is dropped.
                HighlightChangeListener l = WebViewController.this.getHighlightChangeListener();
                if (l != null) {
                    l.onHighlightAdded(className);
                }
            }

            @Override
            public void onHighlightRemoved(String className) {
                HighlightChangeListener l = WebViewController.this.getHighlightChangeListener();
                if (l != null) {
                    l.onHighlightRemoved(className);
                }
            }
        });

        // Touch listeners are installed here only when enabled at construction;
        // setUserEventListenerEnabled can toggle them later.
        if (mIsUserEventListenerEnabled) {
            javaScriptInjector.setUpTouchEventListeners(mIsUserEventListenerEnabled);
        }

        return javaScriptInjector;
    }

    @Override
    public void pauseAudio() {
        mWebView.pauseAudio();
    }

    @Override
    protected void onShutDown() {
        /**
         * WebViewClientなどのリスナからWebViewControllerへの参照があるので切っておく
         */
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        mWebView.setSelectionHandlesCallback(null);
        mWebView.setPictureListener(null);

        // Loading about:blank releases the content page. The WebViewClient was already cleared, so
        // this page finish does not re-enter the loading sequence.
        mWebView.loadUrl(RenderingCallback.ABOUT_BLANK);
    }

    @Override
    public Set<String> getFailedUrls() {
        // null means the result is not known yet because rendering has not finished; afterwards
        // the caller gets either a read-only view of the failures or an empty set.
        if (!hasFinishedRendering())
            return null;
        if (mFailedUrls != null)
            return Collections.unmodifiableSet(mFailedUrls);
        return Collections.emptySet();
    }

    @Override
    public PaginationType getPaginationType() {
        return mPaginationType;
    }

    /**
     * Example: the first call with ("a","b") runs findAll, and a repeat of ("a","b") returns the
     * cached count without touching the WebView. A null in either keyword turns find off, zeroes
     * the count and stores the nulls, so the next non-null pair always mismatches and restarts
     * find from scratch, as the note on the fields requires.
     */
    private int maybeFindAll(String keyword1, String keyword2) {
        if (keyword1 == null || keyword2 == null) {
            mWebView.setFindIsUp(false);
            mSearchMatchCount = 0;
        } else if (!keyword1.equals(mSearchKeyword1)
                || !keyword2.equals(mSearchKeyword2)) {
            mWebView.setFindIsUp(true);
            mSearchMatchCount = mWebView.findAll(keyword1, keyword2);
        }
        mSearchKeyword1 = keyword1;
        mSearchKeyword2 = keyword2;
        return mSearchMatchCount;
    }

    /**
     * Walks from the WebView's current find index one match at a time. For example, from index 1
     * to target 4 takes three forward steps, and from 1 to 0 takes one backward step. Indices
     * outside 0..count-1 are ignored, and that includes every index when there are no matches.
     */
    private void highlightNthMatch(int matchIndex) {
        if (matchIndex < 0 || mSearchMatchCount <= matchIndex)
            return;

        int findIndex = mWebView.findIndex();

        for (; findIndex < matchIndex; ++findIndex) {
            mWebView.findNext(true);
        }

        for (; findIndex > matchIndex; --findIndex) {
            mWebView.findNext(false);
        }
    }

    @Override
    public Rect[] findAndGetAllMatchRects(String keyword1, String keyword2) {
        throwIfShutDown();

        // Null keywords clear the search here, so the result is then an empty array.
        int matchCount = maybeFindAll(keyword1, keyword2);

        Rect[] result = new Rect[matchCount];
        // One rectangle per match, in find order; the array length always equals the count
        // returned by maybeFindAll.
        for (int i = 0; i < matchCount; ++i) {
            result[i] = mWebView.getMatchRect(i);
        }
        return result;
    }

    @Override
    public DrawResult drawPage(Canvas canvas, float scale, SearchState highlight, ImageQuality imageQuality) {
        /* TODO 他のRendererと同じインターフェースにすべきかもしれない */
        throwIfShutDown();

        // The drawing extras are FIND when a search state is given and SELECTION when no search is
        // given but the select dialog is up; otherwise none. Drawing without a search state also
        // clears any earlier find.
        WebView.ExtrasType extrasType = WebView.ExtrasType.NONE;
        if (highlight != null) {
            maybeFindAll(highlight.keyword1, highlight.keyword2);
            highlightNthMatch(highlight.matchIndex);
            extrasType = WebView.ExtrasType.FIND;
        } else {
            maybeFindAll(null, null);
            if (mWebView.selectDialogIsUp())
                extrasType = WebView.ExtrasType.SELECTION;
        }

        mWebView.drawPageWithExtras(canvas, scale, true, extrasType);
        // Always an empty DrawResult; the drawing itself goes straight onto the given canvas.
        return new DrawResult();
    }

    /**
     * Snapshot taken when the final rendering is done; it records the pagination type after any
     * correction made in onFirstRenderingDone.
     */
    private RenderingSummary createRenderingSummary() {
        boolean isHorizontal = mWebView.isHorizontalDocument();
        int backgroundColor = mWebView.getContentBackgroundColor();
        Rect documentRect = mWebView.getDocumentRect();
        return new RenderingSummary(isHorizontal, mPaginationType, backgroundColor, documentRect, mWebView.getViewportData());
    }

    @Override
    public String getTitle() {
        // TODO: check when will it be null
        return mWebView.getTitle();
    }

    @Override
    public void requestAnchorPosition(String anchor, Message message) {
        /* TODO 他のRendererと同じインターフェースにすべきかもしれない */
        throwIfShutDown();

        // The WebView delivers the fragment position to the caller's message; nothing is returned
        // here.
        mWebView.getFragmentPosition(anchor, message);
    }

    /**
     * {@inheritDoc}
     * ハイライトデータがある場合は、通常(naive)とJavaScriptインジェクション両方でデータを取得し、
     * 取得できたデータのうち後のものを採用する(captionは非nullのものを優先する)。
     */
    @Override
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect documentViewportRect) {
        throwIfShutDown();

        ListenableFuture<WebView.BookmarkData> naiveBookmarkData = requestNaiveBookmarkData(documentViewportRect);

        // Both requests run together only when highlight data exists. The injected request takes
        // the orientation from the rendering summary, so it relies on rendering having finished.
        if (mHighlightManager.hasHighlightData(this)) {
            boolean isHorizontalDocument = getRenderingSummary().isHorizontal;
            ListenableFuture<WebView.BookmarkData> injectedBookmarkData = requestAdjustedBookmarkData(documentViewportRect, isHorizontalDocument);
            // The injected future is listed last, so reduceBookmarkData prefers its node index and
            // offset whenever it succeeds.
            return reduceBookmarkData(naiveBookmarkData, injectedBookmarkData);
        }

        return naiveBookmarkData;
    }

    private ListenableFuture<WebView.BookmarkData> requestNaiveBookmarkData(Rect documentViewportRect) {
        MessageFuture<WebView.BookmarkData> future = new MessageFuture<>();
        // The WebView replies to the future's message, and that reply completes the returned
        // future.
        mWebView.requestBookmarkData(documentViewportRect, future.obtainMessage());
        return future;
    }

    /**
     * Converts the document-space viewport into a real scroll offset before the script runs.
     * Example: viewport left 1200, document left 200 and scale 1.5 give an origin x of 1000 and
     * scrollTo x 1500. The script then receives the viewport moved to (0,0) with its size kept,
     * and the flag it gets is true for vertical documents.
     */
    private ListenableFuture<WebView.BookmarkData> requestAdjustedBookmarkData(Rect documentViewportRect, boolean isHorizontalDocument) {
        Rect documentRect = mWebView.getDocumentRect();
        float scale = mWebView.getScale();
        int adjustedOriginX = (documentViewportRect.left - documentRect.left);
        int adjustedOriginY = (documentViewportRect.top - documentRect.top);

        // note call scrollTo with actual scroll positions in pixels.
        mWebView.scrollTo((int)(adjustedOriginX * scale), (int)(adjustedOriginY * scale));

        //adjust origin to (0, 0) wrt viewport rect
        Rect adjustedViewportRect = new Rect(documentViewportRect);
        adjustedViewportRect.offset(-documentViewportRect.left, -documentViewportRect.top);
        return mJavaScriptInjector.requestBookmarkData(adjustedViewportRect, !isHorizontalDocument);
    }

    /**
     * successfulAsList turns a failed future into a null list entry instead of failing the whole
     * result.
     */
    @SuppressWarnings("unchecked")
    private ListenableFuture<WebView.BookmarkData> reduceBookmarkData(ListenableFuture<WebView.BookmarkData> ...dataFutures) {
        ListenableFuture<List<WebView.BookmarkData>> dataListFuture = Futures.successfulAsList(dataFutures);
        return Futures.transform(dataListFuture, new Function<List<WebView.BookmarkData>, WebView.BookmarkData>() {
            @Override
            public WebView.BookmarkData apply(List<WebView.BookmarkData> dataList) {
                // The loop keeps the node index and offset of the last non-null entry and the last
                // non-null caption. Example: naive (3, 10, "Ch1") and injected (5, 2, null) give
                // (5, 2, "Ch1"). If both fail the result is (0, 0, null).
                int nodeIndex = 0;
                String caption = null;
                int offset = 0;
                for (WebView.BookmarkData data: dataList) {
                    if (data != null) {
                        nodeIndex = data.nodeIndex;
                        offset = data.offset;
                        if (data.caption != null)
                            caption = data.caption;
                    }
                }

                return new WebView.BookmarkData(nodeIndex, offset, caption);
            }
        }, LooperExecutor.currentLooperExecutor());

    }

    @Override
    public ListenableFuture<Point> requestBookmarkPoint(int offset, int level) {
        throwIfShutDown();

        // Follows the same rule as requestBookmarkData, so points and bookmark data come from the
        // same source.
        if (mHighlightManager.hasHighlightData(this)) {
            return mJavaScriptInjector.requestBookmarkPoint(offset, level);
        }

        MessageFuture<Point> future = new MessageFuture<>();
        mWebView.requestBookmarkPoint(offset, level, future.obtainMessage());
        return future;
    }

    @Override
    public ListenableFuture<Rect> requestCFIPoint(String cfiPoint) {
        throwIfShutDown();

        // Always answered by the injector, whether or not highlight data exists.
        return mJavaScriptInjector.requestCFIPoint(cfiPoint);
    }

    @Override
    public ListenableFuture<Point> requestCharIndexPoint(String charIndex) {
        throwIfShutDown();

        return mJavaScriptInjector.requestCharIndexPoint(charIndex);
    }

    @Override
    public ListenableFuture<String> requestLinkTarget(PointF point) {
        /* TODO 他のRendererと同じインターフェースにすべきかもしれない */
        throwIfShutDown();

        MessageFuture<String> future = new MessageFuture<>();
        // The point's coordinates are truncated to ints before they reach the WebView.
        mWebView.requestAnchorHref((int) point.x, (int) point.y, future.obtainMessage());
        return future;
    }

    @Override
    public ListenableFuture<Path[]> requestAllLinkEnclosingPath() {
        // Always completes at once with null; this renderer supplies no link outlines.
        return Futures.<Path[]>immediateFuture(null);
    }

    @Override
    public ListenableFuture<String> requestImageURI(PointF point) {
        /* TODO 他のRendererと同じインターフェースにすべきかもしれない */
        throwIfShutDown();

        MessageFuture<String> future = new MessageFuture<>();
        mWebView.requestImageSource((int) point.x, (int) point.y, future.obtainMessage());
        return future;
    }

    @Override
    public ListenableFuture<Path> requestLinkEnclosingPath(PointF point) {
        /* TODO 他のRendererと同じインターフェースにすべきかもしれない */
        throwIfShutDown();

        // Merges the anchor's rectangles into one region and returns its outline. Example: two
        // overlapping rectangles of a wrapped link become a single closed path. A null reply
        // completes the future with null.
        MessageFuture<Path> future = new MessageFuture<Path>() {
            @Override
            protected void handleMessage(Message msg) {
                Rect[] rects = (Rect[]) msg.obj;

                Path path = null;
                if (rects != null) {
                    Region region = new Region();
                    for (Rect r : rects)
                        region.union(r);
                    path = region.getBoundaryPath();
                }

                set(path);
            }
        };

        mWebView.requestAnchorRects((int) point.x, (int) point.y, future.obtainMessage());
        return future;
    }

	@Override
	public String getText(Rect viewRect) {
        /* TODO 他のRendererと同じインターフェースにすべきかもしれない */
        throwIfShutDown();

        // Returns the text the WebView finds inside viewRect; the call is synchronous.
        return mWebView.getAllText(viewRect);
	}

	@Override
	public TextAndIndex requestTextAroundDocumentPoint(int x, int y, Rect viewRect) {
        /* TODO 他のRendererと同じインターフェースにすべきかもしれない */
        throwIfShutDown();

        // The reply carries the text in obj, and arg1 and arg2 become the two indices of
        // TextAndIndex; the locals x and y here shadow the method parameters.
        MessageFuture<TextAndIndex> future = new MessageFuture<TextAndIndex>() {
            @Override
            public void handleMessage(Message message) {
                String text = (String) message.obj;
                int x = message.arg1;
                int y = message.arg2;
                set(new TextAndIndex(text, x, y));
            }
        };
        // The scroll offset is taken from viewRect before the request, so the WebView resolves the
        // point against that view.
        mWebView.setScrollOffset(viewRect);
        mWebView.requestTextAroundDocumentPoint(x, y, future.obtainMessage());
        
        // FIXME: this might block main thread
        return future.get();
	}

    /**
     * Defers the script until the rendering listener fires. If the renderer has shut down by then,
     * a non-null message is still sent with a null obj, so a future waiting on it completes; a
     * null message means no reply is expected.
     */
    private void requestRunJavaScript(final String script, final Message resultMessage) {
        addRenderingListener(new RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (WebViewController.this.isShutDown()) {
                    if (null == resultMessage) return;

                    resultMessage.obj = null;
                    resultMessage.sendToTarget();
                    return;
                }

                WebViewController.this.requestRunJavaScriptImmediately(script, resultMessage);
            }
        });
    }

    /**
     * Used for scripts that must run at once, such as the SVG query made in ON_PAGE_FINISHED
     * before rendering is reported finished. It has the same null reply after shutdown.
     */
    private void requestRunJavaScriptImmediately(final String script, final Message resultMessage) {
        if (isShutDown()) {
            if (null == resultMessage) return;

            resultMessage.obj = null;
            resultMessage.sendToTarget();
            return;
        }
        mWebView.runJavaScript(script, resultMessage);
    }

	/**
	 * Does nothing without a listener or without handle positions. Handles are tagged
	 * left-to-right for horizontal documents and top-to-bottom otherwise, and the text sent is the
	 * cached one, which may lag behind the handles until the fetch in updateCachedSelectedText
	 * returns.
	 */
	private void dispatchSelectionMove() {
        SelectionListener l = getSelectionListener();
        if (l == null) return;

        Pair<Rect, Rect> handles = mWebView.getSelectionHandlePositions();
        if (handles == null) {
            return;
        }

        SelectionHandleParameters.TextDirection textDirection = SelectionHandleParameters.TextDirection.LEFT_TO_RIGHT;
        if (!mWebView.isHorizontalDocument()) {
            textDirection = SelectionHandleParameters.TextDirection.TOP_TO_BOTTOM;
        }

        SelectionHandleParameters start = new SelectionHandleParameters(textDirection, new RectF(handles.first));
        SelectionHandleParameters end = new SelectionHandleParameters(textDirection, new RectF(handles.second));
        l.onSelectionMove(new SelectionListener.SelectionState(start, end, mCachedSelectedText));
    }

    /**
     * Reports the end asynchronously: a null text becomes "", and the listener is read again on
     * completion, so a listener removed meanwhile is not called.
     */
    private void dispatchSelectionEnd() {
        if (getSelectionListener() == null || isShutDown()) return;

        /**
         * TODO: linkify support
         */
        ListenableFuture<String> getStringFuture = requestSelectedText();
        Futures.addCallback(getStringFuture, new SuccessCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String text = result != null ? result : "";
                SelectionListener l = getSelectionListener();
                if (l != null) {
                    l.onSelectionEnd(text);
                }
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * Wraps the view and its callback into a container for the custom view listener.
     */
    private void dispatchShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        callCustomViewListenerToShowCustomView(new CustomViewListener.CustomViewContainer(view, callback));
    }

    private void dispatchHideCustomView() {
        callCustomViewListenerToHideCustomView();
    }

    /**
     * Returns null when no video setting listener is set.
     */
    private Bitmap callGetDefaultVideoPoster() {
        VideoSettingCallback callback = getVideoSettingListener();
        return callback != null ? callback.getDefaultVideoPoster() : null;
    }

    /**
     * Returns null when no video setting listener is set.
     */
    private View callGetVideoLoadingProgressView() {
        VideoSettingCallback callback = getVideoSettingListener();
        return callback != null ? callback.getVideoLoadingProgressView() : null;
    }

    /**
     * Message codes 0 to 7 drive the loading steps, and mState follows which page load the next
     * onPageFinished belongs to. START_LOADING is public because the constructor posts it.
     */
    private final class RenderingCallback implements Handler.Callback {
        public static final int START_LOADING = 0;
        private static final int SET_UP_WEBVIEW = 1;
        private static final int LOAD_CONTENT_URL = 2;
        private static final int ON_PAGE_FINISHED = 3;
        private static final int SEND_WHEN_WEBVIEW_DONE = 4;
        private static final int FIRST_RENDERING_DONE = 5;
        private static final int FINAL_RENDERING_DONE = 6;
        private static final int SET_DETECTED_HTML_ELEMENT = 7;
        private static final int STATE_LOADING_BLANK = 0;
        private static final int STATE_LOADING_CONTENT = 1;
        private static final int STATE_LOADED_CONTENT = 2;
        private static final String ABOUT_BLANK = "about:blank";
        /**
         * Alerts starting with this prefix carry results from injected scripts back to the
         * injector instead of being shown.
         */
        private static final String SCRIPT_CALLBACK_PREFIX = "-acs-callback:";

        /**
         * Start of the content load, used only for the debug timing log in ON_PAGE_FINISHED.
         */
        private long mStartTime;
        /**
         * Moves LOADING_BLANK to LOADING_CONTENT on about:blank's finish, then to LOADED_CONTENT
         * on the content page's finish. A pagination re-render sets it back to LOADING_CONTENT.
         */
        private int mState;
        /**
         * Holds the first detected SVG element once SET_DETECTED_HTML_ELEMENT has been handled.
         */
        private HTMLElementProperties mElementProperty;

        @Override
        public boolean handleMessage(Message msg) {
            // After shutdown every message is dropped unhandled, which stops the loading sequence
            // wherever it is.
            if (WebViewController.this.isShutDown()) return false;

            if (StaticConfig.ENABLE_DEBUG_LOG) {
                Log.d("RenderingCallback: msg=%s, url=%s", msg, param.url);
            }

            switch (msg.what) {
                case START_LOADING:
                    setWebViewClient();
                    setWebChromeClient();

                    // initialize 'loading blank' state
                    mState = STATE_LOADING_BLANK;

                    mWebView.loadUrl(ABOUT_BLANK);
                    // Return asynchronously to give WebView a chance to call
                    // onPageFinished(about:blank).
                    return true;

                // Runs once about:blank has finished loading, so configuration is applied to a
                // settled view.
                case SET_UP_WEBVIEW:
                    setUpWebView();
                    return true;

                case LOAD_CONTENT_URL:
                    mStartTime = System.currentTimeMillis();

                    // The scramble key and listener are set before loadUrl so they apply to the
                    // content load.
                    mWebView.setJpegScrambleKey(mJpegScrambleKey);
                    mWebView.setFileScrambleListener(mFileScrambleListener);
                    mWebView.loadUrl(param.url);
                    return true;

                case ON_PAGE_FINISHED:
                    if (StaticConfig.ENABLE_DEBUG_LOG) {
                        Log.d("onPageFinished in " + (System.currentTimeMillis() - mStartTime) + "ms: url=" + param.url);
                    }

                    // The message is obtained now but sent only if the script returns a JSON array
                    // with at least one element. Each element needs numeric left, top, right and
                    // bottom, and only the first becomes the detected SVG property. A null result
                    // is ignored, and malformed JSON is printed and ignored.
                    final Message message = mRenderingHandler.obtainMessage(SET_DETECTED_HTML_ELEMENT);
                    Futures.addCallback(mJavaScriptInjector.requestContentSVGElementImmediately(), new SuccessCallback<String>() {
                        @Override
                        public void onSuccess(String json) {
                            if (json == null) {
                                return;
                            }
                            try {
                                JSONArray objs = new JSONArray(json);
                                List<HTMLElementProperties> svgElementList = new ArrayList<>();
                                for (int i = 0; i < objs.length(); i++) {
                                    JSONObject svgElementJson = objs.getJSONObject(i);
                                    double left = svgElementJson.getDouble("left");
                                    double top = svgElementJson.getDouble("top");
                                    double right = svgElementJson.getDouble("right");
                                    double bottom = svgElementJson.getDouble("bottom");
                                    RectF rectangle = new RectF((float) left, (float) top, (float) right, (float) bottom);
                                    HTMLElementProperties svgElementObject =
                                            new HTMLElementProperties(HTMLElementProperties.HTMLElementType.SVG, rectangle);
                                    svgElementList.add(svgElementObject);
                                }
                                if (svgElementList.size() > 0) {
                                    message.obj = svgElementList.get(0);
                                    // Sent after the WebView's pending internal messages; a retry
                                    // count of 1 means it is posted directly.
                                    sendMessageWhenWebViewIsDone(message, 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, LooperExecutor.currentLooperExecutor());

                    // These script adjustments are issued before FIRST_RENDERING_DONE is queued;
                    // media changes apply only when at least one media type plays externally.
                    mJavaScriptInjector.modifyStylesForSingleImagePage();

                    if (mPlayAudioByExternalPlayer || mPlayVideoByExternalPlayer) {
                        mJavaScriptInjector.modifyMediaPlayerForExternal(mPlayAudioByExternalPlayer, mPlayVideoByExternalPlayer);
                    }

                    // We need to do the remaining operations after currently
                    // queued internal operations complete.
                    sendMessageWhenWebViewIsDone(mRenderingHandler.obtainMessage(FIRST_RENDERING_DONE), 1);
                    return true;

                case SEND_WHEN_WEBVIEW_DONE:
                    // Carries the original message in obj and the remaining retries in arg1.
                    sendMessageWhenWebViewIsDone((Message) msg.obj, msg.arg1);
                    return true;

                case FIRST_RENDERING_DONE:
                    onFirstRenderingDone();
                    return true;

                // The picture and selection-handle listeners are installed only here, so
                // content-changed callbacks and handle hit-tests start only once the summary is
                // reported.
                case FINAL_RENDERING_DONE:
                    setPictureListener();
                    setSelectionHandlesCallback();
                    setRenderingFinished(createRenderingSummary());
                    return true;

                case SET_DETECTED_HTML_ELEMENT:
                    // Any obj that is not an HTMLElementProperties, including null, is ignored.
                    if (!(msg.obj instanceof HTMLElementProperties)) {
                        return true;
                    }
                    HTMLElementProperties property = (HTMLElementProperties) msg.obj;
                    if (property != null) {
                        setHTMLElementProperty(property);
                        mElementProperty = property;
                    }
                    return true;

                default:
                    return false;
            }
        }

        /**
         * Load errors are only logged, except that onReceivedLoadError also records the failed URL
         * for getFailedUrls.
         */
        private void setWebViewClient() {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.d("onReceivedError :" +
                            " errorCode: " + errorCode +
                            ", description: " + description +
                            ", failingUrl: " + failingUrl);
                }

                @Override
                public void onReceivedLoadError(WebView view, String failedUrl, String mainPageUrl) {
                    Log.d("onReceivedLoadError %s for %s", failedUrl, mainPageUrl);

                    if (mFailedUrls == null) mFailedUrls = new HashSet<>();
                    mFailedUrls.add(failedUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (StaticConfig.ENABLE_DEBUG_LOG) {
                        Log.d("onPageFinished %s for %s", url, param.url);
                    }

                    switch (mState) {
                        case STATE_LOADING_BLANK:
                            // A finish for a different URL in this state is ignored, so only the
                            // blank page's own finish starts setup.
                            if (url.contentEquals(ABOUT_BLANK)) {
                                mState = STATE_LOADING_CONTENT;
                                mRenderingHandler.sendEmptyMessage(SET_UP_WEBVIEW);
                            }
                            break;

                        case STATE_LOADING_CONTENT:
                            /* url may be "about:blank" when loading fragment, etc. */
                            if (!url.contentEquals(ABOUT_BLANK) || param.url.contentEquals(ABOUT_BLANK)) {
                                mState = STATE_LOADED_CONTENT;
                                mRenderingHandler.sendEmptyMessage(ON_PAGE_FINISHED);
                            }
                            break;

                        case STATE_LOADED_CONTENT:
                            // NOT REACHED
                            break;
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });
        }

        private void setWebChromeClient() {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // Example: an alert text of "-acs-callback:payload" hands "payload" to the
                    // injector. Confirming the result lets the script's alert call return, and
                    // callbacks that arrive after shutdown are still confirmed but not delivered.
                    if (null != message && message.startsWith(SCRIPT_CALLBACK_PREFIX)) {
                        if (!isShutDown())
                            mJavaScriptInjector.onJavaScriptCallback(message.substring(SCRIPT_CALLBACK_PREFIX.length()));
                        result.confirm();
                        return true;
                    }
                    // Alerts without the prefix keep the default handling.
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public void onSelectionStart(WebView webView) {
                    Log.d("onSelectionStart for %s", param.url);
                }

                @Override
                public void onSelectionMove(WebView webView) {
                    Log.d("onSelectionMove for %s", param.url);
                    // Each move in the WebView pushes fresh handle positions to the selection
                    // listener.
                    dispatchSelectionMove();
                }

                @Override
                public void onSelectionDone(WebView webView) {
                    Log.d("onSelectionDone for %s", param.url);
                    // Selection completion fetches the selected text and reports it through
                    // dispatchSelectionEnd.
                    dispatchSelectionEnd();
                }

                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                    dispatchShowCustomView(view, customViewCallback);
                }

                @Override
                public void onHideCustomView() {
                    dispatchHideCustomView();
                }

                @Override
                public Bitmap getDefaultVideoPoster() {
                    return callGetDefaultVideoPoster();
                }

                @Override
                public View getVideoLoadingProgressView() {
                    return callGetVideoLoadingProgressView();
                }
            });
        }

        private void setPictureListener() {
            mWebView.setPictureListener(new WebView.PictureListener() {
                @Override
                public void onNewPicture(WebView webView, Picture picture) {
                    // Each new picture from the WebView is reported to the content-changed
                    // listeners.
                    WebViewController.this.callContentChangedListeners();
                }
            });
        }

        /*
         * hit testの判定は、ディスパッチ中のSelectionMotionEventが持つ
         * 選択ハンドルのヒット結果で置き換える。
         */
        private void setSelectionHandlesCallback() {
            mWebView.setSelectionHandlesCallback(new WebView.SelectionHandlesCallback() {
                @Override
                public boolean onHitTestSelectionStart(float x, float y) {
                    Log.d("onHitTestSelectionStart (%f, %f)", x, y);
                    // Answers from the event stored by handleSelectionTouchEvent; the coordinates
                    // are only logged.
                    return mCurrentlyDispatchedSelectionMotionEvent.hitsStartSelectionHandle;
                }

                @Override
                public boolean onHitTestSelectionEnd(float x, float y) {
                    Log.d("onHitTestSelectionEnd (%f, %f)", x, y);
                    return mCurrentlyDispatchedSelectionMotionEvent.hitsEndSelectionHandle;
                }

                @Override
                public void onHandlePositionChanged(Rect startHandle, Rect endHandle) {
                    Log.d("onHandlePositionChanged start=%s end=%s", startHandle, endHandle);
                }
            });
        }

        private void setUpWebView() {
            // Logical sizes are converted to pixels. Example: a width of 360 at density 3 gives
            // 1080 px, and the view is measured and laid out at exactly that size.
            float density = mWebView.getContext().getResources().getDisplayMetrics().density;
            int pixelWidth = Math.round(param.width * density);
            int pixelHeight = Math.round(param.height * density);

            // TODO: check necesity of this workaround of fixed values
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.measure(View.MeasureSpec.makeMeasureSpec(pixelWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pixelHeight, View.MeasureSpec.EXACTLY));
            mWebView.layout(0, 0, pixelWidth, pixelHeight);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setUseFixedViewport(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);

            // The page sizes use the logical param dimensions. NONE gives 0 by 0, RIGHT_TO_LEFT
            // swaps them so the page height is param.width, and TOP_TO_BOTTOM keeps them as they
            // are.
            switch (mPaginationType) {
                case NONE:
                    webSettings.setPageHeight(0);
                    webSettings.setPageWidth(0);
                    break;
                case RIGHT_TO_LEFT:
                    // TODO: consider height-width swap for portrait/landscape modes
                    webSettings.setPageHeight(param.width);
                    webSettings.setPageWidth(param.height);
                    break;
                case TOP_TO_BOTTOM:
                    webSettings.setPageHeight(param.height);
                    webSettings.setPageWidth(param.width);
                    break;
            }

            // The text zoom comes from param.textSize, and both minimum font sizes are held at 2.
            webSettings.setTextZoom(param.textSize);
            webSettings.setMinimumFontSize(2);
            webSettings.setMinimumLogicalFontSize(2);
            // AUTHOR uses param.standardFontFamily without forcing it, while SERIF and SANS_SERIF
            // force the generic family.
            switch (param.fontFace) {
                case AUTHOR:
                    webSettings.setStandardFontFamily(param.standardFontFamily);
                    webSettings.setForceInitialFontFamily(false);
                    break;
                case SERIF:
                    webSettings.setStandardFontFamily("serif");
                    webSettings.setForceInitialFontFamily(true);
                    break;
                case SANS_SERIF:
                    webSettings.setStandardFontFamily("sans-serif");
                    webSettings.setForceInitialFontFamily(true);
                    break;
            }
            webSettings.setShouldTrackVisitedLinks(false);
            webSettings.setUserStyleSheetLocation(param.userStyleSheetLocation);

            mWebView.setEnableSlop(false);

            // Also reached from onFirstRenderingDone, so a pagination correction reloads the
            // content URL.
            mRenderingHandler.sendEmptyMessage(LOAD_CONTENT_URL);
        }

        private void onFirstRenderingDone() {
            // 書字方向とペジネーション種別が一致しない場合は、正しい種別で再レンダリングする
            if (mPaginationType != PaginationType.NONE) {
                boolean isHorizontalDocument = mWebView.isHorizontalDocument();
                // Takes the paginated type that matches the document's direction; a mismatch
                // resets the state and re-runs setup, so the content reloads and ON_PAGE_FINISHED
                // and this method run again.
                PaginationType correctPagination = PaginationType.toPaginationType(true, isHorizontalDocument);
                if (mPaginationType != correctPagination) {
                    Log.d("re-rendering with correct pagination %s: %s", correctPagination, param.url);
                    mPaginationType = correctPagination;
                    mState = STATE_LOADING_CONTENT;
                    setUpWebView();
                    return;
                }
            }
            // On a match, or when not paginated, the final step waits for the WebView's pending
            // internal messages.
            sendMessageWhenWebViewIsDone(mRenderingHandler.obtainMessage(FINAL_RENDERING_DONE), 1);
        }

        /**
         * Each retry beyond the first wraps the message in SEND_WHEN_WEBVIEW_DONE, so it passes
         * through that many rounds of pending internal messages. Example: a count of 3 sends a
         * wrapper with 2, then a wrapper with 1, then the message itself; every caller here passes
         * 1, so the message is posted directly.
         */
        private void sendMessageWhenWebViewIsDone(Message message, int retryCount) {
            Message m;
            if (--retryCount > 0) {
                // TODO: consider removal of retryCount
                m = mRenderingHandler.obtainMessage(SEND_WHEN_WEBVIEW_DONE, retryCount, 0, message);
            } else {
                m = message;
            }
            mWebView.sendAfterPendingInternalMessages(m);
        }
    }

	@Override
	public boolean startSelection(final Rect documentViewportRect, final PointF point) {
		throwIfShutDown();

        // Scripts are injected before any selection work that needs them.
        mJavaScriptInjector.injectScripts();

        Rect documentRect = mWebView.getDocumentRect();
        float scale = mWebView.getScale();
        // Scrolls so the viewport's top-left corner is at the view origin, using the same
        // conversion as requestAdjustedBookmarkData, so the point is read in viewport coordinates.
        int originX = (int) ((documentViewportRect.left - documentRect.left) * scale);
        int originY = (int) ((documentViewportRect.top - documentRect.top) * scale);
        mWebView.scrollTo(originX, originY);

        // Reset so a move reported before the text fetch returns carries "" rather than text from
        // an earlier selection.
        mCachedSelectedText = "";

		boolean succeeded = mWebView.wordSelection((int) point.x, (int) point.y);
		if (succeeded) {
		    updateCachedSelectedText();
        } else {
            // A failed word selection still calls selectionDone so the WebView leaves selection
            // mode.
            mWebView.selectionDone();
        }

		return succeeded;
	}

	@Override
	public void endSelection() {
        throwIfShutDown();
	    mWebView.selectionDone();
	}

    @Override
    public void handleRelocatedMotionEvent(RelocatedMotionEvent relocatedEvent) {
        throwIfShutDown();

        Rect documentRect = mWebView.getDocumentRect();
        float scale = mWebView.getScale();

        int navSlop = mWebView.getNavSlop();
        // Scrolls the tapped document point to navSlop pixels from the view's corner, then places
        // the event there. Example: point (500,300), document origin (100,50), slop 10 and scale 2
        // scroll to (780,480) and put the event at (20,20).
        int originX = (int) ((relocatedEvent.point.x - (float)documentRect.left - (float)navSlop) * scale);
        int originY = (int) ((relocatedEvent.point.y - (float)documentRect.top - (float)navSlop) * scale);
        mWebView.scrollTo(originX, originY);

        relocatedEvent.event.setLocation(navSlop * scale, navSlop * scale);

        // ドキュメント外のタップはWebViewに渡さず、既定のシングルタップ処理に回す
        if (isPointAvailableInSheet(relocatedEvent.point.x, relocatedEvent.point.y)) {
            mWebView.abortAnimation();
            mWebView.dispatchTouchEvent(relocatedEvent.event);
        } else {
            mSingleTapHandler.defaultSingleTapHandle(relocatedEvent, mUserEventListener);
        }
    }

    /**
     * Bounds are inclusive, so a point exactly on the document's edge still counts as inside.
     */
    private boolean isPointAvailableInSheet(float x, float y) {
        Rect documentRect = mWebView.getDocumentRect();
        if (x < (float) documentRect.left) {
            return false;
        } else if ((float) documentRect.right < x) {
            return false;
        } else if (y < (float) documentRect.top) {
            return false;
        } else if ((float) documentRect.bottom < y) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void handleSelectionTouchEvent(SelectionMotionEvent selectionEvent) {
        throwIfShutDown();

        float scale = mWebView.getScale();
        // The event's point is scaled in place, so the caller's SelectionMotionEvent is changed.
        selectionEvent.point.x *= scale;
        selectionEvent.point.y *= scale;

    	selectionEvent.event.setLocation(selectionEvent.point.x, selectionEvent.point.y);
    	// The field is set only around the synchronous dispatch so the handle hit-test callbacks
    	// can read it, and it is cleared right after.
    	mCurrentlyDispatchedSelectionMotionEvent = selectionEvent;
        mWebView.dispatchTouchEvent(selectionEvent.event);
        mCurrentlyDispatchedSelectionMotionEvent = null;
    	mWebView.abortAnimation();

        int action = selectionEvent.event.getAction();
        // The text is refreshed only when the gesture ends or is cancelled, not on every move.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            updateCachedSelectedText();
        }
	}

    private void updateCachedSelectedText() {
        if (!mWebView.isInSelectMode()) {
            // selectDialog has already fallen.
            return;
        }

        // get the selected text
        ListenableFuture<String> getStringFuture = requestSelectedText();
        Futures.addCallback(getStringFuture, new SuccessCallback<String>() {
            @Override
            public void onSuccess(String selectedText) {
                if (isShutDown()) {
                    return;
                }

                // A null or empty result keeps the previous text, but handle positions are still
                // reported.
                if (selectedText != null && selectedText.length() > 0) {
                    mCachedSelectedText = selectedText;
                }

                dispatchSelectionMove();
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    private ListenableFuture<String> requestSelectedText() {
        // The selection range is sent to the WebView before the script reads the text, in the same
        // order as addHighlightFromCurrentSelection.
        mWebView.sendSelectionRange();
        return mJavaScriptInjector.requestSelectedText();
    }

    @Override
    public void setSelectionHighlightColor(int color) {
        mWebView.setSelectionHighlightColor(color);
    }

    @Override
    public void addHighlights(JSONArray highlights) {
        mJavaScriptInjector.addHighlights(highlights);
    }

    @Override
    public void addHighlightFromCurrentSelection(String text, int matchCountInFile, String highlightId) {
        mWebView.sendSelectionRange();
        mJavaScriptInjector.addHighlightFromCurrentSelection(text, matchCountInFile, highlightId);
    }

    @Override
    public void removeHighlight(String highlightId) {
        mJavaScriptInjector.removeHighlight(highlightId);
    }

    @Override
    public void setHighlightGestureListener(HighlightGestureListener l) {
        mHighlightGestureListener = l;
    }

    @Override
    public ListenableFuture<String> requestClassAttrOfSpan(PointF point) {
        throwIfShutDown();

        MessageFuture<String> future = new MessageFuture<>();
        mWebView.requestClassAttrOfSpan((int) point.x, (int) point.y, future.obtainMessage());
        return future;
    }

    @Override
    public void addExtraHighlight(ExtraHighlight highlight) {
        mJavaScriptInjector.addExtraHighlight(highlight);
    }

    @Override
    public void clearExtraHighlights() {
        mJavaScriptInjector.clearExtraHighlights();
    }

    @Override
    public void setUserEventListener(UserEventListener l) {
        mUserEventListener = l;
        // The user's listener is stored and reached through this wrapper, which filters taps that
        // follow scrolling, shifts normal tap coordinates and forwards highlight taps.
        mJavaScriptInjector.setUserEventListener(new UserEventListener() {
            @Override
            public void onSingleTapConfirmed(BookContentMotionEvent bookContentMotionEvent) {

                // Example: a tap arriving while the state is not SCROLL_FINISHED, including when
                // no state has been reported yet, is dropped and the state is set to finished, so
                // the next tap passes.
                if (mScrollState != PageView.ScrollState.SCROLL_FINISHED) {
                    mScrollState = PageView.ScrollState.SCROLL_FINISHED;
                    return;
                }

                int navSlop = mWebView.getNavSlop();

                MotionEvent motionEvent = bookContentMotionEvent.getMotionEvent();
                if (bookContentMotionEvent.getEventType() == BookContentMotionEvent.EventType.NORMAL && motionEvent != null) {
                    // The navSlop offset is added and then floored. Example: x 20.4 with slop 10
                    // becomes 30.
                    int x = (int) Math.floor(motionEvent.getX() + (float) navSlop);
                    int y = (int) Math.floor(motionEvent.getY() + (float) navSlop);
                    bookContentMotionEvent.getMotionEvent().setLocation(x, y);
                }

                mUserEventListener.onSingleTapConfirmed(bookContentMotionEvent);

                // A HIGHLIGHT tap goes to the user listener first and then to the highlight
                // gesture listener with its data.
                if (bookContentMotionEvent.getEventType() == BookContentMotionEvent.EventType.HIGHLIGHT) {
                    mHighlightGestureListener.onHighlightTapped(bookContentMotionEvent.getData());
                }
            }
        });
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        mJavaScriptInjector.setContentMessageListener(listener);
    }

    @Override
    public void postContentMessage(ContentMessage contentMessage) {
        mJavaScriptInjector.postContentMessage(contentMessage);
    }

    @Override
    public void notifyOnPageScroll(PageView.ScrollState scrollState) {
        // Read by the single-tap wrapper to drop one tap after scrolling.
        mScrollState = scrollState;
    }

    @Override
    public void setUserEventListenerEnabled(boolean enabled) {
        // Switches the injected touch listeners at runtime, independently of the construction-time
        // flag.
        mJavaScriptInjector.setUpTouchEventListeners(enabled);
    }

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener){
        mJavaScriptInjector.setExternalMediaPlayerListener(listener);
    }

    @Override
    public void postMediaEnded(int id) {
        mJavaScriptInjector.postMediaEnded(id);
    }

    /**
     * Lets the owner say, per renderer, whether highlight data exists; that answer chooses how
     * bookmark data and points are computed.
     */
    public interface HighlightManager {
        boolean hasHighlightData(Renderer renderer);
    }

}
