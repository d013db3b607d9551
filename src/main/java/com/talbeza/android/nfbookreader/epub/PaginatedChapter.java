/*
 * Splits one EPUB chapter into pages and answers the pages' questions by forwarding them to a
 * RenderingController. It builds one EPUBPage per source rectangle, with one shared PageCallback.
 * Page threads call that callback's blocking methods, which post a TaskBroker to a Handler and
 * wait until an asynchronous renderer request fills in the result. A locked renderer state is
 * shared by reference count: lock and unlock run on the WebView thread, and each ChapterState
 * token holds one lock until it is released. FragmentResolver maps anchors, bookmark positions,
 * character indexes and CFIs to pages, and search-match rectangles are turned into page numbers.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.concurrent.AbstractLockToken;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.talbeza.android.nfbookreader.rendering.ContentChangedListener;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.MoreExecutors;
import com.talbeza.guava.util.concurrent.SettableFuture;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as a HintedRenderingParameter by supplying the layout's rendering parameter and the current
 * pagination type. Acts as a RenderabilityListener so onReadyToRender can ask again for the
 * renderer state when this chapter's file becomes renderable.
 */
final class PaginatedChapter implements RenderingController.HintedRenderingParameter, RenderingController.RenderabilityListener {

    /**
     * Mutable holder for construction inputs. build checks callback, renderingController and
     * layout for null, and checks that pageSourceBounds and pageSides have equal lengths. It then
     * passes itself to the private constructor.
     */
    public static final class Builder {
        public Callback callback;
        public RenderingController renderingController;
        public ChapterLayout layout;
        public PageProgressionDirection pageProgressionDirection;
        public LoadingImage.Builder loadingImageBuilder;
        public DropShadowSet dropShadowSet;
        /**
         * getBackgroundColorBlocking uses this color as it is only when its alpha is 255.
         * Otherwise the renderer summary decides the color.
         */
        public int backgroundColor;
        /**
         * May be null. When set, setRenderingSummary ignores all later summaries, so this value
         * and the builder's page bounds stay in force.
         */
        public Renderer.RenderingSummary renderingSummary;
        // ページごとのソース矩形と物理的な左右（要素数は一致している必要がある）
        public Rect[] pageSourceBounds;
        public PhysicalPageSide[] pageSides;
        // このチャプターの最初のページのページ番号
        public int firstPageNo;

        /**
         * Both arrays must be set before this call, because their length comparison dereferences
         * them. That length becomes the number of pages.
         */
        public PaginatedChapter build() {
            if (this.callback == null) {
                throw new NullPointerException();
            }
            if (this.renderingController == null) {
                throw new NullPointerException();
            }
            if (this.layout == null) {
                throw new NullPointerException();
            }
            if (this.pageSourceBounds.length != this.pageSides.length) {
                throw new IllegalArgumentException();
            }
            return new PaginatedChapter(this);
        }

    }

    /**
     * Owner of the chapter. It is told about the current chapter, custom views and content
     * changes. It is also installed as the highlight gesture listener on each renderer state that
     * arrives.
     */
    public interface Callback extends HighlightGestureListener {

        /**
         * Integer.MIN_VALUE means there is no fixed first page, and drawHeader then passes
         * MIN_VALUE on as the header page number.
         */
        int getFixedMinPageNo();
        void setCurrentChapter(PaginatedChapter chapter);
        void showCustomView(PaginatedChapter chapter, CustomViewListener.CustomViewContainer container);
        void hideCustomView(PaginatedChapter chapter);
        // チャプター内のコンテンツが変更された時に呼び出します。
        void chapterContentChanged(PaginatedChapter chapter);
    }

    /**
     * Receives element properties from the renderer during a summary request. requestSummary
     * stores the value in the static mElementProperty.
     */
    public interface ContentPropertiesListener {
        void receiveContentProperties(HTMLElementProperties elementProperty);
    }

    /**
     * Fragments that are not anchors, bookmark positions or character indexes are sent to the
     * renderer as CFI.
     */
    static final String CFI_FRAGMENT_PREFIX = "epubcfi";
    /**
     * A fragment is treated as a character index only when it starts with this prefix directly
     * followed by an opening parenthesis.
     */
    static final String CHAR_INDEX_FRAGMENT_PREFIX = "char-index";
    /**
     * Bookmark fragments have the form -acs-position-<node>-<offset>. getPermanentReference builds
     * them and resolveBookmark parses them, so the two must stay in step. For example,
     * -acs-position-12-40 means node 12, offset 40.
     */
    private static final String BOOKMARK_FRAGMENT = "-acs-position-";
    private static final Pattern BOOKMARK_PATTERN = Pattern.compile("^-acs-position-(\\d+)-(\\d+)$");

    private final Callback mCallback;
    private final RenderingController mRenderingController;
    private final ChapterLayout mLayout;
    private final int mBackgroundColor;
    // このチャプターのページ（ページ順、変更不可のリスト）
    private final List<EPUBPage> mPages;
    /**
     * Passed into every draw call so that the renderer can draw search hits. It is set from
     * outside through setSearchState.
     */
    private Renderer.SearchState mSearchState;
    /**
     * Null until the first summary arrives. It is written from a renderer callback and read from
     * page threads in getBackgroundColorBlocking and getPaginationType, so volatile makes the
     * write visible across threads.
     */
    private volatile Renderer.RenderingSummary mRenderingSummary;
    /**
     * Number of ChapterState tokens not yet released. Only lockRendererState and
     * unlockRendererState change it, and both run on the WebView thread.
     */
    private int mRendererStateLockCount;
    /**
     * Non-null exactly while the lock count is above zero. It is created by the first lock and
     * cleared when the count drops back to zero.
     */
    private RendererStateFuturePair mRendererStateFutures;

    /**
     * True while a requestLockedState call is outstanding, so that onReadyToRender does not start
     * a second request on top of it.
     */
    private boolean mIsRequestingRenderer;

    /**
     * firstFuture is the raw first request and may complete with null. finalFuture is set only
     * with a non-null state, which may come from a later retry started by onReadyToRender.
     */
    private static final class RendererStateFuturePair {
        public final ListenableFuture<RenderingController.RendererState> firstFuture;
        public final SettableFuture<RenderingController.RendererState> finalFuture;

        public RendererStateFuturePair(
                ListenableFuture<RenderingController.RendererState> firstFuture,
                SettableFuture<RenderingController.RendererState> finalFuture) {
            this.firstFuture = firstFuture;
            this.finalFuture = finalFuture;
        }
    }

    /**
     * Bridges page threads to this Handler's looper. Each public blocking method wraps its
     * argument in a TaskBroker, posts it with a message code and waits. handleMessage unpacks the
     * broker and starts the renderer request that later sets the result. The blocking methods must
     * not run on the handler's own thread, because the posted message would then never be handled
     * while that thread waits.
     */
    private final class PageCallback extends Handler implements EPUBPage.Callback {
        /**
         * Message codes. Each blocking method posts exactly one of them, and handleMessage casts
         * msg.obj back to the broker type that the sender used.
         */
        private static final int MSG_REQUEST_SUMMARY = 2;
        private static final int MSG_DRAW_HEADER = 3;
        private static final int MSG_GET_REFERENCE = 4;
        private static final int MSG_GET_LINK_TARGET = 5;
        private static final int MSG_GET_LINK_PATH = 6;
        private static final int MSG_SET_CURRENT = 7;
        private static final int MSG_GET_TEXT = 8;
        private static final int MSG_GET_IMAGE_URI = 9;
        private static final int MSG_GET_CLASS_ATTR_OF_SPAN = 10;
        private static final int MSG_GET_ALL_LINK_PATH = 11;

        @Override
        public void handleMessage(Message msg) {
            // Codes not listed below fall through without effect.
            switch (msg.what) {
                case MSG_REQUEST_SUMMARY: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_SUMMARY)");
                    @SuppressWarnings("unchecked")
                    TaskBroker<Void, Boolean> taskBroker = (TaskBroker<Void, Boolean>) msg.obj;
                    requestSummary(taskBroker);
                    break;
                }
                case MSG_DRAW_HEADER: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_DRAW_HEADER)");
                    HeaderDrawer drawer = (HeaderDrawer) msg.obj;
                    drawHeader(drawer);
                    break;
                }
                case MSG_GET_REFERENCE: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_REFERENCE)");
                    @SuppressWarnings("unchecked")
                    TaskBroker<Rect, Index> taskBroker = (TaskBroker<Rect, Index>) msg.obj;
                    getPermanentReference(taskBroker);
                    break;
                }
                case MSG_GET_LINK_TARGET: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_LINK_TARGET)");
                    @SuppressWarnings("unchecked")
                    TaskBroker<PointF, LinkTarget> taskBroker = (TaskBroker<PointF, LinkTarget>) msg.obj;
                    getLinkTarget(taskBroker);
                    break;
                }
                case MSG_GET_LINK_PATH: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_LINK_PATH)");
                    @SuppressWarnings("unchecked")
                    TaskBroker<PointF, Path> taskBroker = (TaskBroker<PointF, Path>) msg.obj;
                    getLinkEnclosingPath(taskBroker);
                    break;
                }
                case MSG_SET_CURRENT:
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_CURRENT)");
                    mCallback.setCurrentChapter(PaginatedChapter.this);
                    break;
                case MSG_GET_TEXT: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_TEXT)");
                    @SuppressWarnings("unchecked")
                    TaskBroker<Rect, String> taskBroker = (TaskBroker<Rect, String>) msg.obj;
                    getText(taskBroker);
                    break;
                }
                case MSG_GET_IMAGE_URI:
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_IMAGE_URI)");
                    @SuppressWarnings("unchecked")
                    TaskBroker<PointF, LinkTarget> taskBroker = (TaskBroker<PointF, LinkTarget>) msg.obj;
                    getImageURI(taskBroker);
                    break;
                case MSG_GET_CLASS_ATTR_OF_SPAN:
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_CLASS_ATTR_OF_SPAN)");
                    @SuppressWarnings("unchecked")
                    TaskBroker<PointF, String> taskBrokerClassAttr = (TaskBroker<PointF, String>) msg.obj;
                    getClassAttrOfSpan(taskBrokerClassAttr);
                    break;
                case MSG_GET_ALL_LINK_PATH:
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_ALL_LINK_PATH)");
                    @SuppressWarnings("unchecked")
                    TaskBroker<PointF, Path[]> taskBrokerPathArray = (TaskBroker<PointF, Path[]>) msg.obj;
                    getAllLinkEnclosingPath(taskBrokerPathArray);
                    break;
            }
        }

        /**
         * Takes one lock on the WebView thread, then waits only for the first renderer request,
         * whatever its result. It returns a token that picks up the renderer state from
         * finalFuture. The caller must release the token to give the lock back.
         */
        @Override
        public ChapterState getLockedStateBlocking() {
            RendererStateFuturePair fetcherFutures = ThreadUtils.runBlockingNoException(new Callable<RendererStateFuturePair>() {
                @Override
                public RendererStateFuturePair call() {
                    return lockRendererState();
                }
            }, RenderingController.getWebViewThreadLooper());
            Futures.getUnchecked(fetcherFutures.firstFuture); // 最初のRendererStateの取得が終わるまで待機
            // finalFuture, not firstFuture, is passed here, so a state obtained by a later retry
            // still reaches this token.
            ChapterState chapterState = new ChapterState(fetcherFutures.finalFuture);
            // Content changes and custom-view show and hide events from the renderer are forwarded
            // to the owner, tagged with this chapter.
            chapterState.setContentChangedListener(new ContentChangedListener() {
                @Override
                public void onContentChanged() {
                    mCallback.chapterContentChanged(PaginatedChapter.this);
                }
            });
            chapterState.setCustomViewListener(new CustomViewListener() {
                @Override
                public void onShowCustomView(CustomViewListener.CustomViewContainer customViewContainer) {
                    mCallback.showCustomView(PaginatedChapter.this, customViewContainer);
                }

                @Override
                public void onHideCustomView() {
                    mCallback.hideCustomView(PaginatedChapter.this);
                }
            });
            return chapterState;
        }

        /**
         * Returns true once a summary has been received, and false when the renderer answers null.
         * The broker is not expected to fail, so an ExecutionException becomes an AssertionError.
         */
        private boolean requestSummaryBlocking() {
            Log.d("requestSummaryBlocking");
            TaskBroker<Void, Boolean> taskBroker = new TaskBroker<>(null);
            obtainMessage(MSG_REQUEST_SUMMARY, taskBroker).sendToTarget();
            try {
                Boolean result = taskBroker.getUninterruptibly();
                return result;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Runs on the handler thread. The summary goes through setRenderingSummary, so when a
         * summary is already stored the new one is dropped but the result is still true.
         */
        private void requestSummary(final TaskBroker<Void, Boolean> taskBroker) {
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            mRenderingController.requestRenderingSummary(key, paginationType, new ResultCallback<Renderer.RenderingSummary>() {
                @Override
                public void receiveResult(Renderer.RenderingSummary renderingSummary) {
                    if (renderingSummary == null) {
                        taskBroker.setResult(false);
                    } else {
                        setRenderingSummary(renderingSummary);
                        taskBroker.setResult(true);
                    }
                }
            }, new ContentPropertiesListener() {
                @Override
                public void receiveContentProperties(HTMLElementProperties propertiesFromRenderer) {
                    // The field is static, so all chapters share one value and the most recent
                    // summary request overwrites it.
                    mElementProperty = propertiesFromRenderer;
                }
            });
        }

        @Override
        public boolean requestSourceBoundsBlocking() {
            // Fetching the summary is what sets the bounds: setRenderingSummary recomputes the
            // page source bounds when it stores the first summary.
            return requestSummaryBlocking();
        }

        @Override
        public void setCurrentPage(EPUBPage page) {
            // Only posts a message and does not wait. The owner learns of the current chapter
            // later, on the handler thread.
            sendEmptyMessage(MSG_SET_CURRENT);
        }

        /**
         * Returns at once when the layout has no header. Otherwise it resolves the background
         * color first, which may itself block on a summary request. It then posts the drawer and
         * waits in drawer.await().
         */
        @Override
        public void drawHeaderBlocking(Canvas canvas, int pageNo, PhysicalPageSide side) {
            if (!mLayout.hasHeader()) {
                return;
            }
            HeaderDrawer drawer = new HeaderDrawer();
            drawer.canvas = canvas;
            drawer.pageNo = pageNo;
            drawer.side = side;
            drawer.bgColor = getBackgroundColorBlocking();
            obtainMessage(MSG_DRAW_HEADER, drawer).sendToTarget();
            try {
                drawer.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Runs on the handler thread and fills in the drawer's remaining fields before starting
         * it. For example, a fixed minimum of 5 and a page number of 7 give a header number of 7 -
         * 5 + 1 = 3.
         */
        private void drawHeader(HeaderDrawer drawer) {
            int firstPageNo = mCallback.getFixedMinPageNo();
            if (firstPageNo == Integer.MIN_VALUE) {
                drawer.pageNo = Integer.MIN_VALUE;
            } else {
                // 固定された最小ページ番号を1ページ目とした時のページ番号を算出する
                drawer.pageNo = drawer.pageNo - firstPageNo + 1;
            }
            drawer.renderingController = mRenderingController;
            drawer.layout = mLayout;
            drawer.paginationType = getPaginationType();
            drawer.start();
        }

        /**
         * Chooses, in order: an opaque configured color, the stored summary's color, the color
         * from a freshly requested summary, and finally Color.TRANSPARENT. For example, 0x80FFFFFF
         * has alpha 128, so it skips the first branch.
         */
        @Override
        public int getBackgroundColorBlocking() {
            if (Color.alpha(mBackgroundColor) == 255) {
                // 不透明な背景色が指定されていれば、それをそのまま使う
                return mBackgroundColor;
            } else if (mRenderingSummary != null) {
                return mRenderingSummary.backgroundColor;
            } else if (requestSummaryBlocking()) {
                return mRenderingSummary.backgroundColor;
            } else {
                return Color.TRANSPARENT;
            }
        }

        /**
         * Blocks with no timeout until getPermanentReference sets an Index. A null viewport gives
         * a reference to the chapter itself.
         */
        @Override
        public Index getPermanentReferenceBlocking(Rect viewportBounds) {
            TaskBroker<Rect, Index> taskBroker = new TaskBroker<>(viewportBounds);
            obtainMessage(MSG_GET_REFERENCE, taskBroker).sendToTarget();
            try {
                Index reference = taskBroker.getUninterruptibly();
                return reference;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        private void getPermanentReference(final TaskBroker<Rect, Index> taskBroker) {
            // Taken once up front so that both asynchronous branches build their references from
            // the same chapter URI.
            final String chapterUri = getRelativeURI().toASCIIString();
            Rect viewportBounds = taskBroker.getParameter();
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            // 最初のページ（または範囲指定なし）ならチャプター自体を、それ以外ならブックマーク位置を参照にする
            if (viewportBounds == null || isFirstPage(viewportBounds)) {
                // A chapter-level reference has offset 0, the bare chapter URI and the title
                // supplied by the renderer.
                mRenderingController.requestTitle(key, paginationType, new ResultCallback<String>() {
                    @Override
                    public void receiveResult(String title) {
                        taskBroker.setResult(new Index(0, chapterUri, title));
                    }
                });
            } else {
                // Both outcomes complete the broker. A failure gives an Index with a null
                // reference and a null caption, so the waiting page thread is released either way.
                Futures.addCallback(mRenderingController.requestBookmarkData(key, paginationType, viewportBounds), new FutureCallback<WebView.BookmarkData>() {
                    @Override
                    public void onSuccess(WebView.BookmarkData result) {
                        taskBroker.setResult(computeReference(result));
                    }

                    private Index computeReference(WebView.BookmarkData data) {
                        if (data == null) {
                            return new Index(0, null, null);
                        }
                        // For a chapter URI of text/ch1.xhtml, node 12 and offset 40, this gives
                        // text/ch1.xhtml#-acs-position-12-40.
                        String reference = chapterUri + "#" + BOOKMARK_FRAGMENT + data.nodeIndex + "-" + data.offset;
                        return new Index(0, reference, data.caption);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        taskBroker.setResult(new Index(0, null, null));
                    }
                }, LooperExecutor.currentLooperExecutor());
            }
        }

        /**
         * Tests only the center of the viewport against the first page's source bounds. When the
         * chapter has no pages, any viewport counts as the first page.
         */
        private boolean isFirstPage(Rect bounds) {
            EPUBPage firstPage = getFirstPage();
            if (firstPage == null) {
                return true;
            }
            return firstPage.containsPointInSourceBounds(bounds.centerX(), bounds.centerY());
        }

        /**
         * Blocks with no timeout. The result is null when the renderer returns a null link string,
         * because parseLinkTargetURI maps null to null.
         */
        @Override
        public LinkTarget getLinkTargetBlocking(PointF point) {
            TaskBroker<PointF, LinkTarget> taskBroker = new TaskBroker<>(point);
            obtainMessage(MSG_GET_LINK_TARGET, taskBroker).sendToTarget();
            try {
                LinkTarget result = taskBroker.getUninterruptibly();
                return result;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * The raw URI string from the renderer is made relative to the chapter by
         * parseLinkTargetURI before it completes the broker.
         */
        private void getLinkTarget(final TaskBroker<PointF, LinkTarget> taskBroker) {
            PointF point = taskBroker.getParameter();
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            final ListenableFuture<String> future = mRenderingController.requestLinkTarget(key, paginationType, point);
            Futures.addCallback(future, new SuccessCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    taskBroker.setResult(parseLinkTargetURI(result));
                }

            }, LooperExecutor.currentLooperExecutor());
        }

        @Override
        public LinkTarget getImageURIBlocking(PointF point) {
            TaskBroker<PointF, LinkTarget> taskBroker = new TaskBroker<>(point);
            obtainMessage(MSG_GET_IMAGE_URI, taskBroker).sendToTarget();
            try {
                LinkTarget result = taskBroker.getUninterruptibly();
                return result;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Same flow as getLinkTarget, except that a failed future completes the broker with null.
         */
        private void getImageURI(final TaskBroker<PointF, LinkTarget> taskBroker) {
            PointF point = taskBroker.getParameter();
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            final ListenableFuture<String> future = mRenderingController.requestImageURI(key, paginationType, point);
            Futures.addCallback(future, new FutureCallback<String>() {
                @Override
                public void onFailure(Throwable t) {
                    taskBroker.setResult(null);
                }

                @Override
                public void onSuccess(String result) {
                    taskBroker.setResult(parseLinkTargetURI(result));
                }

            }, LooperExecutor.currentLooperExecutor());
        }

        /**
         * Blocks with no timeout until getClassAttrOfSpan sets the renderer's class attribute
         * text, or null on failure.
         */
        @Override
        public String getClassAttrOfSpanBlocking(PointF point) {
            TaskBroker<PointF, String> taskBroker = new TaskBroker<>(point);
            obtainMessage(MSG_GET_CLASS_ATTR_OF_SPAN, taskBroker).sendToTarget();
            try {
                String result = taskBroker.getUninterruptibly();
                return result;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * The renderer's string is passed through unchanged, and a failed request gives null.
         */
        private void getClassAttrOfSpan(final TaskBroker<PointF, String> taskBroker) {
            PointF point = taskBroker.getParameter();
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            final ListenableFuture<String> future = mRenderingController.requestClassAttrOfSpan(key, paginationType, point);
            Futures.addCallback(future, new FutureCallback<String>() {
                @Override
                public void onFailure(Throwable t) {
                    taskBroker.setResult(null);
                }

                @Override
                public void onSuccess(String result) {
                    taskBroker.setResult(result);
                }

            }, LooperExecutor.currentLooperExecutor());
        }

        /**
         * Waits at most 150 ms and returns null on timeout. The posted request is not cancelled,
         * so it may still complete the broker after this method has returned.
         */
        @Override
        public Path getLinkEnclosingPath(PointF point) {
            TaskBroker<PointF, Path> taskBroker = new TaskBroker<>(point);
            obtainMessage(MSG_GET_LINK_PATH, taskBroker).sendToTarget();
            try {
                Path result = taskBroker.get(150, TimeUnit.MILLISECONDS);
                return result;
            } catch (TimeoutException ex) {
                return null;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        private void getLinkEnclosingPath(TaskBroker<PointF, Path> taskBroker) {
            PointF point = taskBroker.getParameter();
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            ListenableFuture<Path> future = mRenderingController.requestLinkEnclosingPath(key, paginationType, point);
            ThreadUtils.forward(future, taskBroker);
        }

        /**
         * Same 150 ms limit and null-on-timeout rule as getLinkEnclosingPath. No point is needed,
         * so the broker's parameter is null.
         */
        @Override
        public Path[] getAllLinkEnclosingPath() {
            TaskBroker<PointF, Path[]> taskBroker = new TaskBroker<>(null);
            obtainMessage(MSG_GET_ALL_LINK_PATH, taskBroker).sendToTarget();
            try {
                Path[] result = taskBroker.get(150, TimeUnit.MILLISECONDS);
                return result;
            } catch (TimeoutException ex) {
                return null;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        private void getAllLinkEnclosingPath(TaskBroker<PointF, Path[]> taskBroker) {
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            ListenableFuture<Path[]> future = mRenderingController.requestAllLinkEnclosingPath(key, paginationType);
            ThreadUtils.forward(future, taskBroker);
        }

        /**
         * Blocks with no timeout until requestText's callback supplies the text for the given
         * bounds.
         */
        @Override
        public String getTextBlocking(Rect bounds) {
            TaskBroker<Rect, String> taskBroker = new TaskBroker<>(bounds);
            obtainMessage(MSG_GET_TEXT, taskBroker).sendToTarget();
            try {
                String result = taskBroker.getUninterruptibly();
                return result;
            } catch (ExecutionException e) {
                throw new AssertionError(e);
            }
        }

        private void getText(final TaskBroker<Rect, String> taskBroker) {
            Rect bounds = taskBroker.getParameter();
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            mRenderingController.requestText(key, paginationType, bounds, new ResultCallback<String>() {

                @Override
                public void receiveResult(String result) {
                    taskBroker.setResult(result);
                }

            });
        }

    }

    /**
     * Null stays null, and text that does not parse as a URI is kept unchanged. An absolute URI is
     * relativized by the chapter's URI converter, and a relative one by URI(".").relativize. If
     * the converter returns null, the original text is kept. The cast to Serializable makes Java
     * choose a different LinkTarget constructor from the String one used in the fallback branches.
     */
    private LinkTarget parseLinkTargetURI(String linkURIStr) {
        if (linkURIStr == null) {
            return null;
        }
        URI linkURI;
        try {
            linkURI = new URI(linkURIStr);
        } catch (URISyntaxException e) {
            return new LinkTarget(linkURIStr);
        }
        URI relativized;
        if (linkURI.isAbsolute()) {
            relativized = getChapter().getURIConverter().relativize(linkURI);
        } else {
            try {
                relativized = new URI(".").relativize(linkURI);
            } catch (URISyntaxException e) {
                // This can never happen.
                throw new AssertionError(e);
            }
        }
        if (relativized == null) {
            return new LinkTarget(linkURIStr);
        } else {
            return new LinkTarget((Serializable) relativized.toASCIIString());
        }
    }

    /**
     * Static, so one value is shared by every chapter instance, and each summary request
     * overwrites it.
     */
    private static HTMLElementProperties mElementProperty;

    /**
     * new PageCallback() is a Handler bound to the looper of the thread that runs this
     * constructor, so that thread must have a Looper. Registration as a renderability listener
     * comes last, once the pages exist.
     */
    private PaginatedChapter(Builder builder) {
        this.mCallback = builder.callback;
        this.mRenderingController = builder.renderingController;
        this.mLayout = builder.layout;
        this.mBackgroundColor = builder.backgroundColor;
        this.mRenderingSummary = builder.renderingSummary;
        this.mPages = createPages(builder, new PageCallback());
        this.mRenderingController.addRenderabilityListener(this);
    }

    /**
     * One EPUBPage.Builder is reused, changing only the page number and side on each pass. For
     * example, firstPageNo 10 and three bounds give pages 10, 11 and 12. The list is unmodifiable,
     * so index-based lookups elsewhere always see the pages in page order.
     */
    private static List<EPUBPage> createPages(Builder builder, EPUBPage.Callback pageCallback) {
        int pageCount = builder.pageSourceBounds.length;
        List<EPUBPage> pages = new ArrayList<>(pageCount);
        EPUBPage.Builder pagebuilder = new EPUBPage.Builder();
        pagebuilder.callback = pageCallback;
        pagebuilder.pageProgressionDirection = builder.pageProgressionDirection;
        pagebuilder.layout = builder.layout;
        pagebuilder.loadingImageBuilder = builder.loadingImageBuilder;
        pagebuilder.dropShadowSet = builder.dropShadowSet;
        for (int i = 0; i < pageCount; i++) {
            pagebuilder.pageNo = builder.firstPageNo + i;
            pagebuilder.physicalPageSide = builder.pageSides[i];
            EPUBPage page = pagebuilder.build();
            Rect sourceBounds = builder.pageSourceBounds[i];
            page.setSourceBounds(sourceBounds);
            pages.add(page);
        }
        return Collections.unmodifiableList(pages);
    }

    public Chapter getChapter() {
        return mLayout.getChapter();
    }

    @Override
    public RenderingParameter getRenderingParameter() {
        return mLayout.getRenderingParameter();
    }

    // 最初に設定されたRenderingSummaryだけを採用する
    public void setRenderingSummary(Renderer.RenderingSummary renderingSummary) {
        // When the builder supplied a summary, every call returns here, and the page bounds from
        // the builder stay in place.
        if (mRenderingSummary != null) {
            return;
        }
        mRenderingSummary = renderingSummary;
        setSourceBoundsOfPages(renderingSummary);
    }

    /**
     * Indexes mPages with the positions of the layout's bounds array, so the layout must return no
     * more rectangles than there are pages. Pages beyond the array keep their earlier bounds.
     */
    private void setSourceBoundsOfPages(Renderer.RenderingSummary renderingSummary) {
        Rect[] bounds = mLayout.computePageSourceBounds(renderingSummary);
        for (int i = 0; i < bounds.length; ++i) {
            EPUBPage page = mPages.get(i);
            page.setSourceBounds(bounds[i]);
        }
    }

    @Override
    public PaginationType getPaginationType() {
        // Reports NONE until a summary is known, so renderer requests made before then carry NONE.
        return mRenderingSummary != null ? mRenderingSummary.paginationType : PaginationType.NONE;
    }

    // この章の相対URIを返します。
    public URI getRelativeURI() {
        return getChapter().getRelativeURI();
    }

    /**
     * Returns null for a chapter with no pages, and getLastPage does the same.
     */
    public EPUBPage getFirstPage() {
        return mPages.isEmpty()? null : mPages.get(0);
    }

    public EPUBPage getLastPage() {
        return mPages.isEmpty()? null: mPages.get(mPages.size() - 1);
    }

    public Iterator<EPUBPage> iterator() {
        return mPages.iterator();
    }

    public Iterator<EPUBPage> descendingIterator() {
        return Utils.descendingIterator(mPages);
    }

    /**
     * Searches from the last page back to the first, so where source bounds overlap, the later
     * page wins. Returns null when no page contains the point.
     */
    private EPUBPage findPageContainingPoint(int x, int y) {
        EPUBPage page;
        for (int i = mPages.size(); --i >= 0; ) {
            page = mPages.get(i);
            if (page.containsPointInSourceBounds(x, y)) {
                return page;
            }
        }
        return null;
    }

    /**
     * With zero or one page, or with both fragments null or empty, the callback gets the first
     * page at once, which is null for an empty chapter. Otherwise a FragmentResolver starts its
     * request inside its own constructor and answers later.
     */
    public void requestPageForFragment(final String fragment, final String fallbackFragment, final ResultCallback<EPUBPage> callback) {
        if (mPages.size() <= 1) {
            callback.receiveResult(getFirstPage());
            return;
        }
        // && binds tighter than ||, so this reads as: a non-empty fragment, or a non-empty
        // fallback.
        if (fragment != null && fragment.length() != 0 ||
                fallbackFragment != null && fallbackFragment.length() != 0) {
            new FragmentResolver(fragment, fallbackFragment, callback);
        } else {
            callback.receiveResult(getFirstPage());
        }
    }

    /**
     * Tries the fragment as an anchor, then the fallback as an anchor. After that it reads the
     * main fragment as a bookmark, a character index or a CFI. Whenever a step finds nothing or
     * fails, the answer is the first page.
     */
    private final class FragmentResolver implements ResultCallback<Rect> {

        private final String mFragment, mFallbackFragment;
        private final ResultCallback<EPUBPage> mCallback;
        private boolean mDoneFirst = false;

        public FragmentResolver(String fragment, String fallbackFragment, ResultCallback<EPUBPage> callback) {
            if (fallbackFragment != null && fallbackFragment.contentEquals(fragment)) {
                // 両者が等しければnull扱いにします。
                fallbackFragment = null;
            }
            mFragment = fragment;
            mFallbackFragment = fallbackFragment;
            mCallback = callback;
            requestNext();
        }

        private void requestNext() {
            // The first call uses the main fragment. Once mDoneFirst is set, the next call uses
            // the fallback.
            String fragment = (!mDoneFirst) ? mFragment : mFallbackFragment;
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            mRenderingController.requestAnchorPosition(key, paginationType, fragment, this);
        }

        @Override
        public void receiveResult(Rect surfaceBounds) {
            if (surfaceBounds != null) {
                returnPageContainingPoint(surfaceBounds.left, surfaceBounds.top);
                return;
            }
            if (!mDoneFirst && mFallbackFragment != null) {
                mDoneFirst = true;
                requestNext();
                return;
            }
            // アンカーとして解決できなかった場合は、ブックマーク・文字インデックス・CFIとして解釈する
            if (mFragment.startsWith(BOOKMARK_FRAGMENT)) {
                resolveBookmark(mFragment);
            } else if (mFragment.startsWith(CHAR_INDEX_FRAGMENT_PREFIX + "(")) {
                resolveCharIndex(mFragment);
            } else {
                resolveCFI(mFragment);
            }
        }

        /**
         * Falls back to the first page when the point lies outside the source bounds of every
         * page.
         */
        private void returnPageContainingPoint(int x, int y) {
            EPUBPage page = findPageContainingPoint(x, y);
            if (page == null) {
                page = getFirstPage();
            }
            mCallback.receiveResult(page);
        }

        /**
         * The pattern accepts any number of digits, so a node index too large for an int, such as
         * 99999999999, makes parseInt throw and also gives the first page.
         */
        private void resolveBookmark(String fragment) {
            Matcher matcher = BOOKMARK_PATTERN.matcher(fragment);
            if (!matcher.matches()) {
                mCallback.receiveResult(getFirstPage());
                return;
            }
            int nodeIndex;
            int offset;
            try {
                nodeIndex = Integer.parseInt(matcher.group(1));
                offset = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
                mCallback.receiveResult(getFirstPage());
                return;
            }
            RenderingParameter key = getRenderingParameter();
            PaginationType paginationType = getPaginationType();
            Futures.addCallback(mRenderingController.requestBookmarkPoint(key, paginationType, nodeIndex, offset),
                    new FutureCallback<Point>() {
                        @Override
                        public void onSuccess(Point point) {
                            if (point == null) {
                                mCallback.receiveResult(getFirstPage());
                                return;
                            }
                            returnPageContainingPoint(point.x, point.y);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            mCallback.receiveResult(getFirstPage());
                        }
                    }, LooperExecutor.currentLooperExecutor());
        }

        /**
         * Chooses the page by the center of the returned rectangle. The request passes mFragment,
         * which is the same string this method was called with.
         */
        private void resolveCFI(String fragment) {
            Futures.addCallback(mRenderingController.requestCFIPoint(getRenderingParameter(), getPaginationType(), mFragment),
                    new FutureCallback<Rect>() {
                        @Override
                        public void onSuccess(Rect bounds) {
                            if (bounds == null) {
                                mCallback.receiveResult(getFirstPage());
                                return;
                            }
                            returnPageContainingPoint(bounds.centerX(), bounds.centerY());
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            mCallback.receiveResult(getFirstPage());
                        }
                    }, LooperExecutor.currentLooperExecutor());
        }

        /**
         * Passes the whole fragment, prefix and parentheses included, to the renderer for parsing.
         */
        private void resolveCharIndex(String fragment) {
            Futures.addCallback(mRenderingController.requestCharIndexPoint(getRenderingParameter(), getPaginationType(), fragment),
                    new FutureCallback<Point>() {
                        @Override
                        public void onSuccess(Point point) {
                            if (point == null) {
                                mCallback.receiveResult(getFirstPage());
                                return;
                            }
                            if (point.x == -1 && point.y == -1) {
                                // (-1, -1) は最終ページを指す
                                mCallback.receiveResult(getLastPage());
                                return;
                            }
                            returnPageContainingPoint(point.x, point.y);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            mCallback.receiveResult(getFirstPage());
                        }
                    }, LooperExecutor.currentLooperExecutor());
        }

    }

    @Override
    public void onReadyToRender(String fileURL) {
        if (!fileURL.contentEquals(getRenderingParameter().url)) {
            return;
        }

        if (mRendererStateFutures != null && !mIsRequestingRenderer) {
            // A state obtained here reaches existing tokens through finalFuture. If finalFuture
            // already holds a value, SettableFuture.set leaves it unchanged.
            requestRendererState(mRendererStateFutures.finalFuture);
        }
        mCallback.chapterContentChanged(this);
    }

    /**
     * Asks the renderer for the rectangles matching regex with the given options, then reports
     * their page numbers in the same order.
     */
    public void requestMatchPageNos(
            String regex, String options, final ResultCallback<int[]> callback) {
        mRenderingController.requestMatchBounds(
                getRenderingParameter(), getPaginationType(), regex, options,
                new ResultCallback<Rect[]>() {
                    @Override
                    public void receiveResult(Rect[] matchBounds) {
                        callback.receiveResult(computePageNosFromBounds(matchBounds));
                    }
                });
    }

    /**
     * 検索マッチ情報の矩形からページ番号配列を計算
     * @param matchBounds 矩形の配列
     * @return 各矩形を含むページのページ番号（見つからなければ直前の値、先頭ならInteger.MIN_VALUE）
     */
    private int[] computePageNosFromBounds(Rect[] matchBounds) {
        if (matchBounds == null) {
            // A null answer from the renderer yields an empty array, so the callback never
            // receives null from here.
            return new int[0];
        }
        int[] matchedPageNos = new int[matchBounds.length];
        for (int i = 0; i < matchBounds.length; i++) {
            Rect bounds = matchBounds[i];
            EPUBPage matchingPage = findPageContainingPoint(bounds.centerX(), bounds.centerY());
            if (matchingPage != null) {
                matchedPageNos[i] = matchingPage.getPageNo();
            } else {
                // Example: rectangles whose centers lie on page 4, on no page, and on page 6 give
                // [4, 4, 6]. A first rectangle outside every page gives MIN_VALUE, which then
                // repeats through any following misses.
                matchedPageNos[i] = i > 0 ? matchedPageNos[i - 1] : Integer.MIN_VALUE;
            }
        }
        return matchedPageNos;
    }

    // RendererStateのロック数を増やす（必要なら取得を開始する）
    private RendererStateFuturePair lockRendererState() {
        // Only the first lock starts a renderer request. Later locks share the same pair of
        // futures until the count returns to zero.
        if (mRendererStateFutures == null) {
            createRendererStateFutures();
        }
        mRendererStateLockCount++;
        return mRendererStateFutures;
    }

    /**
     * The callback on finalFuture runs on the WebView thread executor and installs the owner as
     * highlight gesture listener whenever a non-null state arrives. That includes a state from a
     * retry.
     */
    private void createRendererStateFutures() {
        SettableFuture<RenderingController.RendererState> finalFuture = SettableFuture.create();
        Futures.addCallback(finalFuture, new SuccessCallback<RenderingController.RendererState>() {
            @Override
            public void onSuccess(RenderingController.RendererState result) {
                if (result != null) {
                    result.setHighlightGestureListener(mCallback);
                }
            }
        }, RenderingController.getWebViewThreadExecutor());
        ListenableFuture<RenderingController.RendererState> firstFuture = requestRendererState(finalFuture);
        mRendererStateFutures = new RendererStateFuturePair(firstFuture, finalFuture);
    }

    /**
     * The callback runs directly on the thread that completes the request, or at once if it is
     * already done. A null state leaves finalFuture unset, so a later retry can still fill it. The
     * raw request future is returned for getLockedStateBlocking to wait on.
     */
    private ListenableFuture<RenderingController.RendererState> requestRendererState(final SettableFuture<RenderingController.RendererState> finalFuture) {
        mIsRequestingRenderer = true;
        ListenableFuture<RenderingController.RendererState> future = mRenderingController.requestLockedState(getRenderingParameter(), getPaginationType());
        Futures.addCallback(future, new SuccessCallback<RenderingController.RendererState>() {
            @Override
            public void onSuccess(RenderingController.RendererState result) {
                if (result != null) {
                    finalFuture.set(result);
                }
                mIsRequestingRenderer = false;
            }

            @Override
            public void onFailure(Throwable t) {
                mIsRequestingRenderer = false;
                super.onFailure(t);
            }
        }, MoreExecutors.sameThreadExecutor());
        return future;
    }

    // ロック数を減らし、0になったらRendererStateを解放する
    private void unlockRendererState() {
        mRendererStateLockCount--;
        if (mRendererStateLockCount == 0) {
            // Release waits for finalFuture to hold a value, so a state that arrives after the
            // last unlock is still released. If no state ever arrives, nothing is released.
            Futures.addCallback(mRendererStateFutures.finalFuture, new SuccessCallback<RenderingController.RendererState>() {
                @Override
                public void onSuccess(RenderingController.RendererState rendererState) {
                    if (rendererState != null) {
                        rendererState.release();
                    }
                }
            }, RenderingController.getWebViewThreadExecutor());
            // Clearing the pair makes the next lock start a new request and makes onReadyToRender
            // skip its retry.
            mRendererStateFutures = null;
        }
    }

    /**
     * The search state is read on the WebView thread by drawChapterBlocking each time a page is
     * drawn.
     */
    public Renderer.SearchState getSearchState() {
        return mSearchState;
    }

    public void setSearchState(Renderer.SearchState searchState) {
        mSearchState = searchState;
    }

    /**
     * Lock token handed to a page. It holds one renderer-state lock until release and moves
     * drawing, selection, audio, touch, highlight and scroll calls onto the WebView thread. While
     * no renderer state has arrived, those calls do nothing or return null or false.
     */
    private final class ChapterState extends AbstractLockToken implements EPUBPage.ChapterState {

        /**
         * Null until finalFuture yields a state. The renderer calls below check for null before
         * using it.
         */
        private RenderingController.RendererState mRendererState;

        private ContentChangedListener mContentChangedListener;
        private CustomViewListener mCustomViewListener;
        private SelectionListener mSelectionListener;
        private UserEventListener mUserEventListener;

        /**
         * The state is copied in when the future completes. If the future is already complete, the
         * assignment happens at once on the constructing thread.
         */
        public ChapterState(ListenableFuture<RenderingController.RendererState> future) {
            Futures.addCallback(future, new SuccessCallback<RenderingController.RendererState>() {
                @Override
                public void onSuccess(RenderingController.RendererState rendererState) {
                    ChapterState.this.mRendererState = rendererState;
                }
            }, MoreExecutors.sameThreadExecutor());
        }

        /**
         * Calls super.release first. It then detaches both listeners and drops this token's lock,
         * each step blocking until the WebView thread has done it.
         */
        @Override
        public void release() {
            super.release();
            unsetContentChangedListener();
            unsetCustomViewListener();
            ThreadUtils.runBlockingNoException(new Runnable() {
                @Override
                public void run() {
                    unlockRendererState();
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        /**
         * Throws once released. Otherwise it draws on the WebView thread, blocking until done,
         * with the chapter's current search state, and returns null while no renderer state
         * exists.
         */
        @Override
        public DrawResult drawChapterBlocking(final Canvas canvas, final boolean isNeedOffset,
                                              final boolean isLeftSide, final ImageQuality imageQuality) {
            throwIfReleased();
            return ThreadUtils.runBlockingNoException(new Callable<DrawResult>() {
                @Override
                public DrawResult call() {
                    return mRendererState == null? null: mRendererState.draw(mSearchState, canvas, isNeedOffset, isLeftSide, imageQuality);
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        private void unsetContentChangedListener() {
            ThreadUtils.runBlockingNoException(new Runnable() {
                @Override
                public void run() {
                    doUnsetContentChangedListener();
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        public void setContentChangedListener(final ContentChangedListener listener) {
            ThreadUtils.runBlockingNoException(new Runnable() {
                @Override
                public void run() {
                    doSetContentChangedListener(listener);
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        /**
         * No-op when no listener is set. The listener is removed from the renderer only if a
         * renderer state exists.
         */
        private void doUnsetContentChangedListener() {
            if (mContentChangedListener == null) {
                return;
            }
            if (mRendererState != null) {
                mRendererState.removeContentChangedListener(mContentChangedListener);
            }
            mContentChangedListener = null;
        }

        /**
         * Always clears any previous listener first, so at most one is attached, and a null
         * argument just clears. Without a renderer state the listener is only stored.
         */
        private void doSetContentChangedListener(ContentChangedListener listener) {
            doUnsetContentChangedListener();
            if (listener == null) {
                return;
            }
            mContentChangedListener = listener;
            if (mRendererState != null) {
                mRendererState.addContentChangedListener(mContentChangedListener);
            }
        }

        private void unsetCustomViewListener() {
            ThreadUtils.runBlockingNoException(new Runnable() {
                @Override
                public void run() {
                    doUnsetCustomViewListener();
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        public void setCustomViewListener(final CustomViewListener listener) {
            ThreadUtils.runBlockingNoException(new Runnable() {
                @Override
                public void run() {
                    doSetCustomViewListener(listener);
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        private void doUnsetCustomViewListener() {
            if (mCustomViewListener == null) {
                return;
            }
            if (mRendererState != null) {
                mRendererState.removeCustomViewListener(mCustomViewListener);
            }
            mCustomViewListener = null;
        }

        /**
         * Same rule as the content listener: clear first, null only clears, and the listener is
         * stored even when no renderer state exists yet.
         */
        private void doSetCustomViewListener(CustomViewListener listener) {
            doUnsetCustomViewListener();
            if (listener == null) {
                return;
            }
            mCustomViewListener = listener;
            if (mRendererState != null) {
                mRendererState.setCustomViewListener(mCustomViewListener);
            }
        }

        /**
         * Only stored here. SelectionHandler reads it when delivering events and skips delivery
         * while it is null.
         */
        @Override
        public void setSelectionListener(SelectionListener listener) {
            mSelectionListener = listener;
        }

        /**
         * The SelectionHandler is created on the calling thread, so that thread's looper receives
         * the move and end events and must exist. Returns false when no renderer state exists.
         */
        @Override
        public boolean startSelectionBlocking(Rect touchedWordBounds, PointF touchedPoint) {
            throwIfReleased();
            final SelectionHandler listener = new SelectionHandler();
            return ThreadUtils.runBlockingNoException(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    if (mRendererState == null) {
                        return false;
                    }
                    mRendererState.setSelectionListener(listener);
                    return mRendererState.startSelection(touchedWordBounds, touchedPoint);
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        /**
         * Blocks until the WebView thread has ended the selection. Throws once released and does
         * nothing without a renderer state.
         */
        @Override
        public void endSelectionBlocking() {
            throwIfReleased();
            ThreadUtils.runBlockingNoException(new Runnable() {
                @Override
                public void run() {
                    if (mRendererState != null) {
                        mRendererState.endSelection();
                    }
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        /**
         * Same pattern as endSelectionBlocking: a released check, then a blocking call on the
         * WebView thread that is skipped while no renderer state exists.
         */
        @Override
        public void pauseAudioBlocking() {
            throwIfReleased();
            ThreadUtils.runBlockingNoException(new Runnable() {
                @Override
                public void run() {
                    if (mRendererState != null) {
                        mRendererState.pauseAudio();
                    }
                }
            }, RenderingController.getWebViewThreadLooper());
        }

        /**
         * Posted to the WebView thread without waiting. Each call installs a new user event
         * listener on the renderer. That listener turns link taps into chapter-relative URIs
         * before passing them on, so mUserEventListener must be set beforehand.
         */
        @Override
        public void handleRelocatedMotionEvent(final RelocatedMotionEvent event) {
            throwIfReleased();
            RenderingController.getWebViewThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (mRendererState != null) {
                        mRendererState.setUserEventListener(new UserEventListener() {
                            @Override
                            public void onSingleTapConfirmed(BookContentMotionEvent bookContentMotionEvent) {
                                // リンクの場合はチャプター基準の相対URIに変換してから通知する
                                if (bookContentMotionEvent.getEventType() == BookContentMotionEvent.EventType.LINK) {
                                    String strTarget = bookContentMotionEvent.getData();
                                    LinkTarget target = parseLinkTargetURI(strTarget);
                                    // A null link string gives a null target, and so a null URI in
                                    // the forwarded event.
                                    String uri = getLinkTargetURI(target);
                                    mUserEventListener.onSingleTapConfirmed(new BookContentMotionEvent(BookContentMotionEvent.EventType.LINK, uri, null));
                                } else {
                                    mUserEventListener.onSingleTapConfirmed(bookContentMotionEvent);
                                }
                            }
                        });
                        mRendererState.handleRelocatedMotionEvent(event);
                    }
                }
            });
        }

        /**
         * Prefers the uri field, then a String pageReference, and otherwise returns null. A null
         * target also gives null.
         */
        public String getLinkTargetURI(LinkTarget target) {
            if (target == null) {
                return null;
            } else if (target.uri != null) {
                return target.uri;
            } else if (target.pageReference instanceof String) {
                return (String) target.pageReference;
            } else {
                return null;
            }
        }

        /**
         * Posted to the WebView thread without waiting, after the released check.
         */
        @Override
        public void handleSelectionTouchEvent(final SelectionMotionEvent event) {
            throwIfReleased();
            RenderingController.getWebViewThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (mRendererState != null) {
                        mRendererState.handleSelectionTouchEvent(event);
                    }
                }
            });
        }

        /**
         * Posted without waiting. It passes the chapter's CFI path to the renderer along with the
         * highlight id and color.
         */
        @Override
        public void addHighlightFromCurrentSelection(final String highlightUUID, final int highlightColor) {
            throwIfReleased();
            RenderingController.getWebViewThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (mRendererState == null) {
                        return;
                    }
                    String chapterCfiString = getChapter().getCFIPath();
                    mRendererState.addHighlightFromCurrentSelection(highlightUUID, highlightColor, chapterCfiString);
                }
            });
        }

        @Override
        public void setUserEventListener(UserEventListener userEventListener) {
            mUserEventListener = userEventListener;
        }

        /**
         * Posted to the WebView thread without waiting, and without the released check that the
         * other event methods make.
         */
        @Override
        public void notifyOnPageScroll(final PageView.ScrollState scrollState) {
            RenderingController.getWebViewThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (mRendererState != null) {
                        mRendererState.notifyOnPageScroll(scrollState);
                    }
                }
            });
        }

        /**
         * Receives selection callbacks from the renderer and posts them again to the looper it was
         * created on. There they reach mSelectionListener in the order they were sent.
         */
        private final class SelectionHandler extends Handler implements SelectionListener {

            private static final int MSG_MOVE = 1;
            private static final int MSG_END = 2;

            @Override
            public void onSelectionMove(SelectionState selectionState) {
                obtainMessage(MSG_MOVE, selectionState).sendToTarget();
            }

            /**
             * Detaches itself from the renderer before posting the end, so the renderer holds no
             * selection listener after a selection finishes.
             */
            @Override
            public void onSelectionEnd(String selectedText) {
                mRendererState.setSelectionListener(null);
                obtainMessage(MSG_END, selectedText).sendToTarget();
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_MOVE:
                        Log.d(getClass().getSimpleName() + ":handleMessage(MSG_MOVE)");
                        if (mSelectionListener != null) {
                            SelectionState selectionState = (SelectionState) msg.obj;
                            mSelectionListener.onSelectionMove(selectionState);
                        }
                        break;
                    case MSG_END:
                        Log.d(getClass().getSimpleName() + ":handleMessage(MSG_END)");
                        if (mSelectionListener != null) {
                            String selectedText = (String) msg.obj;
                            mSelectionListener.onSelectionEnd(selectedText);
                        }
                        break;
                    default:
                        break;
                }
            }

        }

    }

}
