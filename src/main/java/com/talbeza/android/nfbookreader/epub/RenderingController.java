/*
 * Manages a bounded pool of page renderers for book chapters and runs its bookkeeping on one
 * background looper thread shared by every instance. Each request either attaches a listener to an
 * existing renderer with an equal parameter, or is queued, after which a posted message runs
 * startRendering. That pass creates at most one renderer, only when no cached renderer is still
 * rendering, and falls back to preloading hinted chapters when the queue is empty. When a render
 * finishes, ListenerImpl advances the queue, stores the summary in the cache, or parks the chapter
 * until ResourceAvailability reports its missing resources and then re-requests it. Highlight,
 * message and listener updates are posted to the same thread. RendererState hands out an exclusive
 * lock on a finished renderer, and a locked renderer is never evicted or invalidated until
 * released.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.ResultHandler;
import com.talbeza.android.nfbookreader.concurrent.AbstractLockToken;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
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
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EPUBに関する描画要求を受け付けるコントローラ。
 * 描画要求を受け、 {@link Renderer}オブジェクトに描画処理の委譲を行う。
 */
/* package */final class RenderingController {

    /**
     * Built from the runtime class name and used as the prefix of every log line in handleMessage.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * WebKitを使用する処理を有効にするかどうか。
     */
    public static final boolean ENABLE_WEBKIT = false;

    /**
     * 保持するRendererの最大数。
     */
    public static final int MAX_RENDERER_COUNT = 6;

    /**
     * Message codes dispatched by mHandler. Each value selects one case in handleMessage, so the
     * values must stay distinct.
     */
    private static final int MSG_START_REQUESTED_RENDERING = 1;
    private static final int MSG_ADD_AVAILABLE_URI = 2;
    private static final int MSG_DESTROY = 3;
    private static final int MSG_SET_HIGHLIGHT_SET = 4;
    private static final int MSG_SET_HIGHLIGHT_DATA = 5;
    private static final int MSG_REMOVE_HIGHLIGHT = 6;
    private static final int MSG_ADD_EXTRAHIGHLIGHT = 7;
    private static final int MSG_CLEAR_EXTRAHIGHLIGHTS = 8;
    private static final int MSG_POST_CONTENT_MESSAGE = 9;
    private static final int MSG_SET_USEREVENT_ENABLED = 10;
    private static final int MSG_POST_MEDIA_ENDED = 11;

    /** WebView関連処理を行うスレッド */
    private static final HandlerThread sWebViewThread;
    /** WebView関連処理を行うスレッドで処理を実行するExecutor */
    private static final Executor sWebViewThreadExecutor;

    static {
        // A single process-wide thread shared by every controller. It is started in the static
        // initializer so its looper exists before the executor below or any instance Handler is
        // built on it.
        sWebViewThread = new HandlerThread("EPUB WebView");
        sWebViewThread.start();
        // Runnables given to this executor run on the shared thread's looper. The listener setters
        // further down use it to assign their fields on that thread.
        sWebViewThreadExecutor = new LooperExecutor(sWebViewThread.getLooper());
    }

    /** このコントローラーを呼び出しているフレームワーク側のContext */
    final Context mContext;
    /**
     * Rendering summaries keyed by parameter. requestRenderingSummary reads them, and ListenerImpl
     * adds an entry only after a renderer has finished with no missing resources.
     */
    private final Cache mCache;

    /** 使用順(LRU)に並んだRendererのリスト。 */
    private final List<Renderer> mRenderers = new ArrayList<Renderer>(MAX_RENDERER_COUNT);
    /**
     * Renderers currently handed out through RendererState. shrinkRendererCache and
     * invalidateRenderers skip them. requestLockedState adds entries and RendererState.release
     * removes them.
     */
    private final Set<Renderer> mLockedRenderers = new HashSet<Renderer>();

    /** 先読みする章のリスト */
    private final List<HintedRenderingParameter> mChaptersToPreload =
            new ArrayList<HintedRenderingParameter>();
    /** 描画要求のキュー。FIFO的に使用する。 */
    private final Queue<RenderingRequest> mRenderingRequests =
            new LinkedList<RenderingRequest>();
    /**
     * A single instance serves two roles. It is attached as a rendering listener to every new
     * renderer and, in the constructor, registered with ResourceAvailability to hear when missing
     * resources arrive.
     */
    private final ListenerImpl mListenerImpl = new ListenerImpl();
    /** @see ResourceAvailability */
    private final ResourceAvailability mResourceAvailability = new ResourceAvailability();
    /**
     * The WeakHashMap with Void values works as a weak set. A listener that is no longer strongly
     * referenced elsewhere drops out on its own, even if removeRenderabilityListener is never
     * called.
     */
    private final Map<RenderabilityListener, Void> mRenderabilityListeners =
            new WeakHashMap<RenderabilityListener, Void>();
    /**
     * Adapter that answers the highlight query by delegating to hasHighlightData for the given
     * renderer.
     */
    private WebViewController.HighlightManager mHighlightManager =
            new WebViewController.HighlightManager() {
                @Override
                public boolean hasHighlightData(Renderer renderer) {
                    return RenderingController.this.hasHighlightData(renderer);
                }
            };
    /**
     * Starts as an empty set so that highlight lookups in loadHighlights and hasHighlightData work
     * before setHighlightSetAsync supplies a real one.
     */
    private HighlightSet mHighlightSet = new HighlightSet(Collections.emptyList());
    /**
     * Bound to the shared thread's looper. Every async method posts here, so its work runs on that
     * thread in posting order.
     */
    private final Handler mHandler = new Handler(getWebViewThreadLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_REQUESTED_RENDERING:
                    Log.d(TAG + ":handleMessage(MSG_START_REQUESTED_RENDERING)");
                    // Pending duplicates are removed so that a burst of requests produces a single
                    // pass. Each pass starts at most one renderer, and the next pass is posted
                    // again from ListenerImpl.onRenderingFinished.
                    removeMessages(MSG_START_REQUESTED_RENDERING);
                    startRendering();
                    break;
                case MSG_ADD_AVAILABLE_URI:
                    Log.d(TAG + ":handleMessage(MSG_ADD_AVAILABLE_URI)");
                    mResourceAvailability.addAvailableUri((String) msg.obj);
                    break;
                case MSG_DESTROY:
                    Log.d(TAG + ":handleMessage(MSG_DESTROY)");
                    // The latch count-down must follow the teardown, so the thread blocked in
                    // destroyBlocking resumes only after all unlocked renderers are shut down.
                    destory();
                    ((CountDownLatch) msg.obj).countDown();
                    break;
                case MSG_SET_HIGHLIGHT_SET:
                    Log.d(TAG + ":handleMessage(MSG_SET_HIGHLIGHT_SET)");
                    // All unlocked renderers are dropped before the swap. Renderers created
                    // afterwards load their highlights from the new set through loadHighlights,
                    // while locked renderers keep what they already had.
                    invalidateRenderers(null);
                    mHighlightSet = (HighlightSet) msg.obj;
                    break;
                case MSG_SET_HIGHLIGHT_DATA:
                    Log.d(TAG + ":handleMessage(MSG_SET_HIGHLIGHT_DATA)");
                    setHighlightData((String) msg.obj);
                    break;
                case MSG_REMOVE_HIGHLIGHT:
                    Log.d(TAG + ":handleMessage(MSG_REMOVE_HIGHLIGHT)");
                    removeHighlight((String) msg.obj);
                    break;
                case MSG_ADD_EXTRAHIGHLIGHT:
                    Log.d(TAG + ":handleMessage(MSG_ADD_EXTRAHIGHLIGHT)");
                    addExtraHighlight((ExtraHighlight) msg.obj);
                    break;
                case MSG_CLEAR_EXTRAHIGHLIGHTS:
                    Log.d(TAG + ":handleMessage(MSG_CLEAR_EXTRAHIGHLIGHTS)");
                    clearExtraHighlights();
                    break;
                case MSG_POST_CONTENT_MESSAGE:
                    Log.d(TAG + ":handleMessage(MSG_POST_CONTENT_MESSAGE)");
                    postContentMessage((ContentMessage) msg.obj);
                    break;
                case MSG_SET_USEREVENT_ENABLED:
                    Log.d(TAG + ":handleMessage(MSG_SET_USEREVENT_ENABLED)");
                    setUserEventListenerEnabled((Boolean) msg.obj);
                    break;
                case MSG_POST_MEDIA_ENDED:
                    // The media id was boxed into an Integer by postMediaEndedAsync and is unboxed
                    // here.
                    postMediaEnded((Integer) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Colour id passed to the renderer each time RendererState.startSelection begins a selection.
     */
    private int mSelectionHighlightColor;
    /**
     * Mirrors highlights created inside a renderer into mHighlightSet. Removing any entry with the
     * same id first keeps one entry per id, so a re-sent or edited highlight replaces the old one
     * instead of duplicating it.
     */
    private final HighlightChangeListener mRendererHighlightListener =
            new HighlightChangeListener() {
                @Override
                public void onHighlightAdded(String hlDataString) {
                    try {
                        JSONObject hlData = new JSONObject(hlDataString);
                        mHighlightSet.removeHighlightWithSameId(hlData);
                        mHighlightSet.addHighlight(hlData);
                    } catch (JSONException e) {
                        // Malformed JSON is only printed. The set is left as it was if parsing
                        // fails, because the remove and add calls come after the parse.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHighlightRemoved(String hlDataString) {
                }
            };
    /**
     * Volatile because the setter may run on another thread while getMissingUris reads it on the
     * rendering thread. While it is false, failed URLs are ignored and every finished render
     * counts as complete.
     */
    private volatile boolean mIsProgressiveDownloading = false;
    /**
     * Handed to PDF and JPEG renderers only when they are created, so a new key affects renderers
     * created after the change.
     */
    private int mJpegScrambleKey = 0;
    private WebView.FileScrambleListener mFileScrambleListener = null;
    /**
     * Set once by destory and never cleared. After that, startPreloading does nothing,
     * cacheNewRenderer shuts new renderers down at once, and RendererState.release also evicts the
     * renderer it unlocks.
     */
    private volatile boolean mIsDestroyed = false;
    /**
     * Remembered so that renderers created later in cacheNewRenderer receive the same setting as
     * the ones already cached.
     */
    private boolean mIsUserEventEnabled = false;
    private boolean mIsExternalMediaPlayerEnabled = false;

    /**
     * Both arguments are required. The ResourceAvailability listener is set here so that resource
     * arrivals reach ListenerImpl.onResourceAvailable.
     */
    public RenderingController(Context context, Cache cache) {
        if (context == null || cache == null) {
            throw new NullPointerException();
        }
        mContext = context;
        mCache = cache;
        mResourceAvailability.setListener(mListenerImpl);
    }

    /**
     * Holds the properties taken from the live renderer on the last cache hit in
     * requestRenderingSummary. It stays null until such a hit happens with a listener supplied.
     */
    private HTMLElementProperties mElementsProperty;
    public HTMLElementProperties getHTMLElementsProperty() {
        return mElementsProperty;
    }

    public static Looper getWebViewThreadLooper() {
        return sWebViewThread.getLooper();
    }

    public static Executor getWebViewThreadExecutor() {
        return sWebViewThreadExecutor;
    }

    /**
     * {@link #sWebViewThread}に処理を投げます。
     * @param runnable 実行する処理
     * @param <R> 処理の型
     * @return 渡された処理
     */
    public static <R extends Runnable> R postOnWebViewThread(R runnable) {
        // The same object is returned, so a caller can post and keep a typed reference in one
        // expression.
        getWebViewThreadExecutor().execute(runnable);
        return runnable;
    }

    /**
     * The future yields a RendererState only if the renderer is not shut down, finished with
     * nothing missing, and not already locked. Otherwise it yields null, so a second request for
     * the same parameter before release gets null. A non-null state must be released to make the
     * renderer evictable again.
     */
    public ListenableFuture<RendererState> requestLockedState(RenderingParameter param,
                                                              PaginationType paginationType) {
        final SettableFuture<RendererState> future = SettableFuture.create();
        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                // getMissingUris returns null only for a finished render with no failed resources.
                // The lock check keeps each renderer held by at most one RendererState.
                if (!renderer.isShutDown() && getMissingUris(renderer) == null &&
                        !isLocked(renderer)) {
                    mLockedRenderers.add(renderer);
                    future.set(new RendererState(renderer));
                } else {
                    future.set(null);
                }
            }
        });
        return future;
    }

    /**
     * 描画パラメータに対応した描画結果のサマリーを非同期にコールバックへ渡す。
     * 描画できなかった場合はnullを渡す。
     *
     * @param param
     * @param paginationType
     */
    public void requestRenderingSummary(RenderingParameter param, PaginationType paginationType,
                                        final ResultCallback<? super Renderer.RenderingSummary> callback,
                                        final PaginatedChapter.ContentPropertiesListener contentPropertiesListener) {
        // キャッシュが存在すればそれを返す
        if (callback == null) {
            throw new NullPointerException();
        }

        // On a cache hit the callback runs immediately on the calling thread and no rendering is
        // started. On a miss it runs when the renderer finishes.
        Renderer.RenderingSummary summary = mCache.getRenderingCacheEntry(param);
        if (summary != null) {
            Renderer renderer = findRenderer(param);
            // Properties are forwarded only while a renderer for this parameter is still cached.
            // If it was evicted, the cached summary is returned without them. findRenderer here
            // also marks the renderer as most recently used.
            if(null != renderer && null != contentPropertiesListener)
            {
                mElementsProperty = renderer.getHTMLElementsProperty();
                summary.setHTMLElementProperties(mElementsProperty);
                contentPropertiesListener.receiveContentProperties(renderer.getHTMLElementsProperty());
            }

            callback.receiveResult(summary);
            return;
        }

        // 無い場合は描画完了時にコールバックにつなぐ。
        Renderer.RenderingListener listener = new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                callback.receiveResult(getSummary(renderer));
            }

            // A null summary tells the caller that the page is not fully available yet, either
            // because rendering is unfinished or because resources are missing.
            private Renderer.RenderingSummary getSummary(Renderer renderer) {
                Set<String> missingUris = getMissingUris(renderer);
                if (missingUris != null) {
                    return null;
                }
                return renderer.getRenderingSummary();
            }
        };
        registerListener(param, paginationType, listener);
    }


    /**
     * 本文のタイトルを取得します。
     */
    public void requestTitle(RenderingParameter param, PaginationType paginationType,
                             final ResultCallback<? super String> callback) {
        if (callback == null) {
            throw new NullPointerException();
        }

        // 描画完了時にタイトルをコールバックにつなぐ。
        Renderer.RenderingListener listener = new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                callback.receiveResult(getTitle(renderer));
            }

            // A missing title becomes an empty string, so a null result means only that the page
            // could not be fully rendered.
            private String getTitle(Renderer renderer) {
                Set<String> missingUris = getMissingUris(renderer);
                if (missingUris != null) {
                    return null;
                }
                String title = renderer.getTitle();
                if(title == null){
                    title = "";
                }
                return title;
            }
        };
        registerListener(param, paginationType, listener);
    }

    /**
     * 指定のアンカーが含まれる領域を取得します。
     */
    public void requestAnchorPosition(final RenderingParameter param,
                                      final PaginationType paginationType, final String anchorName,
                                      final ResultCallback<? super Rect> callback) {
        if (callback == null) {
            throw new NullPointerException();
        }

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                // A shut-down renderer was evicted or invalidated before this listener ran, so
                // there is nothing to query.
                if (renderer.isShutDown()) {
                    callback.receiveResult(null);
                    return;
                }

                @SuppressWarnings("HandlerLeak")
                Handler handler = new ResultHandler<Rect>(callback);
                renderer.requestAnchorPosition(anchorName, handler.obtainMessage());
            }
        });
    }

    /**
     * 指定領域にあるブックマーク用データを取得します。
     */
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(final RenderingParameter param,
                                                                      final PaginationType paginationType,
                                                                      final Rect clipRect) {
        final SettableFuture<WebView.BookmarkData> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    // A shut-down renderer fails this future with an exception. requestLinkTarget
                    // and the enclosing-path requests resolve with null in the same case instead.
                    future.setException(new RuntimeException());
                    return;
                }
                ListenableFuture<WebView.BookmarkData> f = renderer.requestBookmarkData(clipRect);
                // The renderer's own future is passed to ThreadUtils.forward together with the
                // future already returned to the caller.
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }


    /**
     * ブックマーク用のデータから対応する座標を取得します。
     */
    public ListenableFuture<Point> requestBookmarkPoint(final RenderingParameter param,
                                                        final PaginationType paginationType,
                                                        final int nodeIndex, final int charOffset) {

        final SettableFuture<Point> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    future.setException(new RuntimeException());
                    return;
                }
                ListenableFuture<Point> f = renderer.requestBookmarkPoint(nodeIndex, charOffset);
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }

    /**
     * 指定のEPUB CFIにあたる領域を取得します。
     */
    public ListenableFuture<Rect> requestCFIPoint(final RenderingParameter param,
                                                  final PaginationType paginationType, final String epubcfi) {
        final SettableFuture<Rect> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    future.setException(new RuntimeException());
                    return;
                }
                ListenableFuture<Rect> f = renderer.requestCFIPoint(epubcfi);
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }

    /** 指定の文字参照箇所にあたる座標を取得します。 */
    public ListenableFuture<Point> requestCharIndexPoint(final RenderingParameter param,
                                                         final PaginationType paginationType, final String charIndex) {
        final SettableFuture<Point> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    future.setException(new RuntimeException());
                    return;
                }
                ListenableFuture<Point> f = renderer.requestCharIndexPoint(charIndex);
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }

    /** 指定座標にあるリンクのリンク先を返します */
    public ListenableFuture<String> requestLinkTarget(final RenderingParameter param,
                                                      final PaginationType paginationType, final PointF loc) {

        final SettableFuture<String> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    // A shut-down renderer gives a null link target rather than a failed future.
                    future.set(null);
                    return;
                }
                ListenableFuture<String> f = renderer.requestLinkTarget(loc);
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }

    /** 指定座標にある画像のURIを返します */
    public ListenableFuture<String> requestImageURI(final RenderingParameter param,
                                                    final PaginationType paginationType, final PointF loc) {
        final SettableFuture<String> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    future.setException(new RuntimeException());
                    return;
                }
                ListenableFuture<String> f = renderer.requestImageURI(loc);
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }

    /** 指定座標にあるspanのクラス属性を返します */
    public ListenableFuture<String> requestClassAttrOfSpan(final RenderingParameter param,
                                                           final PaginationType paginationType, final PointF loc) {
        final SettableFuture<String> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    future.setException(new RuntimeException());
                    return;
                }
                ListenableFuture<String> f = renderer.requestClassAttrOfSpan(loc);
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }

    /** 指定座標にあるリンクを囲う領域を返します */
    public ListenableFuture<Path> requestLinkEnclosingPath(final RenderingParameter param,
                                                           final PaginationType paginationType, final PointF loc) {

        final SettableFuture<Path> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    // As with link targets, a shut-down renderer yields null here rather than an
                    // exception.
                    future.set(null);
                    return;
                }
                ListenableFuture<Path> f = renderer.requestLinkEnclosingPath(loc);
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }

    /**
     * 全リンクを囲う領域を返します。
     */
    public ListenableFuture<Path[]> requestAllLinkEnclosingPath(final RenderingParameter param,
                                                                final PaginationType paginationType) {
        final SettableFuture<Path[]> future = SettableFuture.create();

        registerListener(param, paginationType, new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                if (renderer.isShutDown()) {
                    future.set(null);
                    return;
                }
                ListenableFuture<Path[]> f = renderer.requestAllLinkEnclosingPath();
                ThreadUtils.forward(f, future);
            }
        });

        return future;
    }

    /**
     * 指定領域内のテキストを取得します。
     */
    public void requestText(final RenderingParameter param, final PaginationType paginationType,
                            final Rect rect, final ResultCallback<? super String> callback) {
        if (callback == null) {
            throw new NullPointerException();
        }

        Renderer.RenderingListener listener = new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                callback.receiveResult(getText(renderer));
            }

            // A null text means the renderer was shut down before it could be queried.
            private String getText(Renderer renderer) {
                if (renderer.isShutDown()) {
                    return null;
                }

                return renderer.getText(rect);
            }
        };

        registerListener(param, paginationType, listener);
    }

    /**
     * 描画済のテキストから指定文字列を検索し、一致箇所のRectを取得します。
     *
     * @throws NullPointerException callback が指定されていないとき。
     */
    public void requestMatchBounds(final RenderingParameter param,
                                   final PaginationType paginationType, final String keyword1,
                                   final String keyword2,
                                   final ResultCallback<Rect[]> callback) {
        if (callback == null) {
            throw new NullPointerException();
        }

        Renderer.RenderingListener listener = new Renderer.RenderingListener() {
            @Override
            public void onRenderingFinished(Renderer renderer) {
                callback.receiveResult(getMatchBounds(renderer));
            }

            // Both keywords go to the renderer unchanged. A null result means the renderer had
            // already been shut down.
            private Rect[] getMatchBounds(Renderer renderer) {
                if (renderer.isShutDown()) {
                    return null;
                }

                return renderer.findAndGetAllMatchRects(keyword1, keyword2);
            }
        };

        registerListener(param, paginationType, listener);
    }

    /**
     * {@link Renderer}オブジェクトで描画が完了した際に、描画結果を要求していたリスナーに転送するための
     * リスナーをセットする。
     *
     * @param param          パラメータ
     * @param paginationType {@link PaginationType}
     * @param listener       結果の格納先のListener
     */
    private void registerListener(RenderingParameter param, PaginationType paginationType,
                                  final Renderer.RenderingListener listener) {
        // If a renderer exists, the listener is attached to it directly, and findRenderer also
        // marks it most recently used. Otherwise the request is queued first-in first-out and a
        // start message is posted.
        Renderer renderer = findRenderer(param);
        if (renderer != null) {
            renderer.addRenderingListener(listener);
        } else {
            mRenderingRequests.add(new RenderingRequest(param, paginationType, listener));
            requestStartRendering();
        }
    }

    /**
     * Used by ListenerImpl to re-request a chapter that was parked for missing resources. The
     * request it passes was built with a null listener.
     */
    private void registerListener(RenderingRequest request) {
        Renderer renderer = findRenderer(request.param);
        if (renderer != null) {
            renderer.addRenderingListener(request.listener);
        } else {
            mRenderingRequests.add(request);
            requestStartRendering();
        }
    }

    /** 既存の{@link Renderer}オブジェクトを、パラメータにより検索する。 */
    private Renderer findRenderer(RenderingParameter param) {
        // A linear scan is enough because cacheNewRenderer keeps the list at MAX_RENDERER_COUNT
        // entries or fewer.
        for (int i = 0; i < mRenderers.size(); i++) {
            Renderer r = mRenderers.get(i);
            if (r.param.equals(param)) {
                // LRU cache
                mRenderers.remove(i);
                mRenderers.add(r);
                return r;
            }
        }
        return null;
    }

    private void requestStartRendering() {
        mHandler.sendEmptyMessage(MSG_START_REQUESTED_RENDERING);
    }

    /**
     * キューに存在するレンダリングリクエストに対する処理を開始する。
     * リクエストが無い場合は先読みを開始する。
     */
    private void startRendering() {
        // Rendering is serialized: if any cached renderer is still working, this pass stops. When
        // that renderer finishes, ListenerImpl posts another pass.
        for (Renderer r : mRenderers) {
            if (!r.hasFinishedRendering()) {
                // There is a rendering job, gave up.
                return;
            }
        }

        // Queued requests always take precedence over preloading. Preloading starts only once the
        // queue is empty.
        RenderingRequest request = mRenderingRequests.poll();
        if (request == null) {
            // No rendering task to be done; start preloading.
            startPreloading();
            return;
        }

        // Rank 0 sets the eviction threshold at -1. Every finished, unlocked renderer is a
        // candidate, including those for hinted chapters.
        Renderer renderer = cacheNewRenderer(0, request.param, request.paginationType);
        if (renderer == null) {
            // No free rendering cache available.
            return;
        }
        renderer.addRenderingListener(request.listener);
    }

    private void startPreloading() {
        if (mIsDestroyed) {
            return;
        }

        // Hints are walked in priority order. The first chapter not yet cached is created with its
        // index as rank, so it can only evict renderers of equal or lower priority.
        for (int i = 0; i < mChaptersToPreload.size(); i++) {
            HintedRenderingParameter indexWithPage = mChaptersToPreload.get(i);
            RenderingParameter param = indexWithPage.getRenderingParameter();

            Renderer renderer = findRenderer(param);
            if (renderer != null) {
                // 既にキャッシュされているので次を見る
                continue;
            }

            // Suppose the hints are [A, B, C] and a full cache holds A, B and an unhinted X. C at
            // rank 2 may evict X (priority MAX_VALUE) but never A (0) or B (1).
            cacheNewRenderer(i, param, indexWithPage.getPaginationType());
            // 一回に一つずつしかキャッシュしない
            break;
        }
    }

    /**
     * まずキャッシュに空きを作り、パラメーターからRendererを生成してキャッシュに登録します。
     * 空きが作れない場合はnullを返します。
     */
    private Renderer cacheNewRenderer(int preloadingRank, RenderingParameter param,
                                      PaginationType paginationType) {
        // findRenderer found no renderer with an equal parameter. This step drops any unlocked
        // renderer for the same URL with different parameters, so one URL is not rendered twice.
        invalidateRenderers(param.url);
        if (!shrinkRendererCache(preloadingRank)) {
            // No free rendering cache available.
            // Give up caching.
            return null;
        }

        // Highlights and listeners are applied before the renderer enters the list. The
        // rendering-thread listeners come from the fields assigned by the setters below.
        Renderer renderer = createRenderer(param, paginationType);
        loadHighlights(renderer);
        renderer.addRenderingListener(mListenerImpl);
        renderer.setHighlightChangeListener(mRendererHighlightListener);
        renderer.setVideoSettingListener(mRendererVideoSettingListener);
        renderer.setContentMessageListener(mContentMessageListener);
        renderer.setExternalMediaPlayerListener(mExternalMediaPlayerListener);
        renderer.setUserEventListenerEnabled(mIsUserEventEnabled);
        // After destruction the renderer is still returned but is shut down at once and never
        // cached, so listeners attached to it see isShutDown.
        if (mIsDestroyed) {
            renderer.shutDown();
        } else {
            mRenderers.add(renderer);
        }
        return renderer;
    }

    /**
     * Each renderer receives the forwarding wrapper below rather than this field. Replacing the
     * field therefore also affects renderers that already exist.
     */
    private VideoSettingCallback mVideoSettingListener;
    private final VideoSettingCallback mRendererVideoSettingListener = new VideoSettingCallback() {
        @Override
        public Bitmap getDefaultVideoPoster() {
            if (mVideoSettingListener == null) {
                return null;
            }
            return mVideoSettingListener.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (mVideoSettingListener == null) {
                return null;
            }
            return mVideoSettingListener.getVideoLoadingProgressView();
        }
    };

    /**
     * Maps the parameter's renderer kind to a concrete renderer. WEBVIEW yields a NullRenderer,
     * and PDF and PACKED_PDF differ only in fallback mode. Any other value throws
     * IncompatibleClassChangeError.
     */
    private Renderer createRenderer(RenderingParameter param, PaginationType paginationType) {
        switch (param.renderer) {
            case WEBVIEW:
                return new NullRenderer(param);
            case PDF:
            {
                return new PdfRenderer(param, mContext, mJpegScrambleKey, mFileScrambleListener, PdfRenderer.FallbackMode.FALLBACK_XHTML_PARSER);
            }
            case PACKED_PDF:
            {
                return new PdfRenderer(param, mContext, mJpegScrambleKey, mFileScrambleListener, PdfRenderer.FallbackMode.JSON);
            }
            case COMIC:
                return new ComicRenderer(param, mContext);
            case ADVERTISEMENT:
                return new AdvertisementPageRenderer(param, mContext);
            case JPEG:
                return new JpegRenderer(param, mContext, mJpegScrambleKey, mFileScrambleListener);
            default:
                throw new IncompatibleClassChangeError(param.renderer.toString());
        }
    }

    /**
     * キャッシュが一杯の場合、キャッシュ済みRendererを一つ開放する。
     *
     * @param preloadingRank 先読み対象のランク。先読み優先順位の値がこれ以上のRendererのみ開放の対象とする
     * @return 空き領域が出来たかどうか
     */
    private boolean shrinkRendererCache(int preloadingRank) {
        // While the cache is below capacity, nothing is evicted.
        if (mRenderers.size() < MAX_RENDERER_COUNT) {
            return true;
        }

        int killIndex = -1;
        // Starting one below the rank means only renderers whose priority is at least
        // preloadingRank can be chosen. The largest priority wins, so unhinted renderers
        // (MAX_VALUE) go first. The strict comparison keeps the earliest, least recently used
        // renderer on ties.
        int killIndexPriority = preloadingRank - 1;
        for (int i = 0; i < mRenderers.size(); i++) {
            Renderer r = mRenderers.get(i);
            // Renderers still rendering and renderers that are locked are never chosen for
            // eviction.
            if (!r.hasFinishedRendering()) {
                continue;
            }
            if (isLocked(r)) {
                continue;
            }
            int priority = computePreloadingPriority(r.param);
            if (priority > killIndexPriority) {
                killIndex = i;
                killIndexPriority = priority;
            }
        }
        // Every candidate was busy, locked, or had a higher preload priority than the request.
        if (killIndex < 0) {
            // All the cache are regarded as "more important than preloading request".
            return false;
        }
        Renderer renderer = mRenderers.remove(killIndex);
        renderer.shutDown();
        return true;
    }

    /** {@link RenderingController.RendererState}で取得しているstateかを判定する。 */
    private boolean isLocked(Renderer renderer) {
        return mLockedRenderers.contains(renderer);
    }

    /**
     * 与えられたパラメータの先読み優先順位を返す。0以上の値は先読み対象コンテンツに含まれていることを意味し、
     * 値が小さいほど優先順位が高い。それ以外は非対象として、{@link Integer#MAX_VALUE}を返す。
     */
    private int computePreloadingPriority(RenderingParameter param) {
        // Priority is the parameter's index in the hint list, found by equality. For hints [A, B],
        // B has priority 1 and an unhinted parameter has MAX_VALUE.
        for (int i = 0; i < mChaptersToPreload.size(); i++) {
            if (param.equals(mChaptersToPreload.get(i).getRenderingParameter())) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Replaces the hints, and null clears them. The list is capped at MAX_RENDERER_COUNT so ranks
     * stay within the cache size. The posted pass lets preloading start if nothing is queued.
     */
    public void setChaptersToPreload(List<? extends HintedRenderingParameter> chaptersToPreload) {
        mChaptersToPreload.clear();
        if (chaptersToPreload == null) {
            return;
        }

        if (chaptersToPreload.size() > MAX_RENDERER_COUNT) {
            List<? extends HintedRenderingParameter> truncatedList =
                    chaptersToPreload.subList(0, MAX_RENDERER_COUNT);
            mChaptersToPreload.addAll(truncatedList);
        } else {
            mChaptersToPreload.addAll(chaptersToPreload);
        }

        requestStartRendering();
    }

    /**
     * A null URI removes every unlocked renderer. Otherwise only unlocked renderers whose URL
     * exactly equals uri are removed. Removed renderers are shut down, so listeners still pending
     * on them see isShutDown.
     */
    private void invalidateRenderers(String uri) {
        Iterator<Renderer> iterator = mRenderers.iterator();
        while (iterator.hasNext()) {
            Renderer r = iterator.next();
            if (isLocked(r)) {
                continue;
            }
            if (uri == null || r.param.url.contentEquals(uri)) {
                iterator.remove();
                r.shutDown();
            }
        }
    }

    /**
     * 取得できていないURIを返す。取得できていないURIが無い場合はnullを返し、
     * レンダリング途中である場合は{@link Collections#emptySet()}を返す。
     */
    private Set<String> getMissingUris(Renderer renderer) {
        // An empty but non-null set means still rendering. Callers treat it like missing resources
        // and report no result.
        if (!renderer.hasFinishedRendering()) {
            return Collections.emptySet();
        }
        // Outside progressive download, failed URLs are not consulted and any finished render
        // counts as complete.
        if (!mIsProgressiveDownloading) {
            return null;
        }

        Set<String> uris = renderer.getFailedUrls();
        return uris == null || uris.isEmpty() ? null : uris;
    }

    private final class ListenerImpl
            implements Renderer.RenderingListener, ResourceAvailability.AvailabilityListener {

        /**
         * 見つからなかったURIを取得要求中のものとみなし、そのURIと対応するペアを格納する。
         */
        private final Map<String, RenderingRequest> mFailedUris =
                new HashMap<String, RenderingRequest>();

        /**
         * The next pass is posted first, so the queue advances even when this renderer has already
         * been shut down.
         */
        @Override
        public void onRenderingFinished(Renderer renderer) {
            RenderingController.this.requestStartRendering();

            if (renderer.isShutDown()) {
                return;
            }

            Set<String> uris = getMissingUris(renderer);
            if (uris == null) {
                // Fully rendered!

                // すでに退避済みの場合、リスナーをたたく
                if (mFailedUris.remove(renderer.param.url) != null) {
                    // Renderability listeners are notified only when this chapter had been parked
                    // before, which means this is the re-render after its resources arrived. A
                    // first-time complete render notifies no one.
                    callRenderabilityListeners(renderer.param.url);
                }

                // Only complete renders are cached, so requestRenderingSummary never returns a
                // summary for a page with missing resources.
                Renderer.RenderingSummary summary = renderer.getRenderingSummary();
                mCache.addRenderingCacheEntry(renderer.param, summary);
            } else {
                RenderingParameter param = renderer.param;

                // 退避する
                PaginationType paginationType = renderer.getPaginationType();
                // Parked with a null listener and keyed by the chapter URL, the same key given to
                // addMissingUris. A later failure for the same URL replaces the entry.
                mFailedUris.put(param.url, new RenderingRequest(param, paginationType, null));

                // 取得できていないURIがあります。必要なFutureに登録する
                // Registered after the request is stored, because URIs already available report
                // the resource at once and onResourceAvailable looks the request up.
                mResourceAvailability.addMissingUris(param.url, uris);
            }
        }

        @Override
        public void onResourceAvailable(String uri) {
            // Unlocked renderers for the URI are dropped first, so that the re-registration below
            // creates a fresh renderer instead of reusing the incomplete one. The parked entry
            // stays in the map until a complete render removes it.
            RenderingController.this.invalidateRenderers(uri);

            RenderingRequest request = mFailedUris.get(uri);
            if (request == null) {
                return;
            }

            registerListener(request);
        }
    }

    /**
     * Immutable holder pairing what to render with the listener to attach. A null listener marks a
     * re-request made by ListenerImpl.
     */
    private static final class RenderingRequest {
        public final RenderingParameter param;
        public final PaginationType paginationType;
        public final Renderer.RenderingListener listener;

        public RenderingRequest(RenderingParameter param, PaginationType paginationType,
                                Renderer.RenderingListener listener) {
            this.param = param;
            this.paginationType = paginationType;
            this.listener = listener;
        }
    }

    /**
     * Takes effect on the next getMissingUris call, including for renders that are already in
     * progress.
     */
    public void setProgressiveDownloading(boolean flag) {
        mIsProgressiveDownloading = flag;
    }

    public boolean isProgressiveDownloading() {
        return mIsProgressiveDownloading;
    }

    /**
     * Only PDF and JPEG renderers created after this call receive the new key.
     */
    public void setJpegScrambleKey(int key) {
        mJpegScrambleKey = key;
    }

    public int getJpegScrambleKey() {
        return mJpegScrambleKey;
    }

    public void setFileScrambleListener(WebView.FileScrambleListener fileScrambleListener) {
        mFileScrambleListener = fileScrambleListener;
    }

    public void setSelectionHighlightColor(int colorId) {
        mSelectionHighlightColor = colorId;
    }

    /**
     * The stored change listener is attached on the calling thread before posting, so the new set
     * reports changes through the current adapter. The swap itself happens on the rendering
     * thread.
     */
    public void setHighlightSetAsync(HighlightSet highlightSet) {
        if (mHighlightChangeListener != null) {
            highlightSet.setChangeListener(mHighlightChangeListener);
        }
        mHandler.obtainMessage(MSG_SET_HIGHLIGHT_SET, highlightSet).sendToTarget();
    }

    /**
     * The set is serialized with toString inside a Callable that ThreadUtils.runOrPost runs
     * against the rendering looper, and the result comes back through the future.
     */
    public ListenableFuture<String> requestHighlightData() {
        final Callable<String> callable = new Callable<String>() {
            @Override
            public String call() {
                return mHighlightSet.toString();
            }
        };

        return ThreadUtils.<String>runOrPost(callable, getWebViewThreadLooper());
    }

    /** JSON配列形式のハイライトデータを追加する */
    public void setHighlightData(String hlDataString) {
        // Entries are added only to mHighlightSet. Cached renderers do not receive them; renderers
        // created later get them through loadHighlights.
        try {
            mHighlightSet.addHighlightsFromArray(new JSONArray(hlDataString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHighlightDataAsync(String hlDataString) {
        // A null argument is rejected on the calling thread, so the failure shows up at the call
        // site rather than inside the background handler.
        if (hlDataString == null) {
            throw new NullPointerException();
        }
        mHandler.obtainMessage(MSG_SET_HIGHLIGHT_DATA, hlDataString).sendToTarget();
    }

    /**
     * Removal reaches every cached renderer, locked ones included, and the set, so both current
     * pages and renderers created later lose the highlight.
     */
    public void removeHighlight(String id) {
        for (Renderer r : mRenderers) {
            r.removeHighlight(id);
        }
        mHighlightSet.removeHighlight(id);
    }

    public void removeHighlightAsync(String id) {
        // Null is rejected here before posting, for the same reason as in setHighlightDataAsync.
        if (id == null) {
            throw new NullPointerException();
        }
        mHandler.obtainMessage(MSG_REMOVE_HIGHLIGHT, id).sendToTarget();
    }

    /**
     * The CFI is resolved to an absolute URI through the highlight set, and an unresolved CFI is
     * ignored. Only renderers currently cached for that exact URL receive the highlight.
     */
    public void addExtraHighlight(ExtraHighlight highlight) {
        URI uri = mHighlightSet.getAbsoluteURIForCFI(highlight.epubcfi);
        if (uri == null) {
            return;
        }
        for (Renderer r : mRenderers) {
            if (r.param.url.contentEquals(uri.toString())) {
                r.addExtraHighlight(highlight);
            }
        }
    }


    /**
     * Clears extra highlights in every cached renderer and in the set.
     */
    public void clearExtraHighlights() {
        for (Renderer r : mRenderers) {
            r.clearExtraHighlights();
        }
        mHighlightSet.clearExtraHighlights();
    }

    /**
     * The flag is stored for renderers created later and pushed to every cached renderer, locked
     * ones included.
     */
    public void setUserEventListenerEnabled(boolean enabled) {
        mIsUserEventEnabled = enabled;
        for (Renderer r : mRenderers) {
            r.setUserEventListenerEnabled(enabled);
        }
    }

    public void addExtraHighlightAsync(ExtraHighlight highlight) {
        // Null is rejected before posting, so handleMessage never receives a null highlight.
        if (highlight == null) {
            throw new NullPointerException();
        }
        mHandler.obtainMessage(MSG_ADD_EXTRAHIGHLIGHT, highlight).sendToTarget();
    }

    public void clearExtraHighlightsAsync() {
        mHandler.obtainMessage(MSG_CLEAR_EXTRAHIGHLIGHTS).sendToTarget();
    }

    /**
     * The boolean is boxed into the message and unboxed in handleMessage.
     */
    public void setUserEventListenerEnabledASync(boolean enabled) {
        mHandler.obtainMessage(MSG_SET_USEREVENT_ENABLED, enabled).sendToTarget();
    }

    /** web側にメッセージを送信する */
    public void postContentMessage(ContentMessage message) {
        // Broadcast to every cached renderer, whether locked or not and whatever its URL.
        for (Renderer r : mRenderers) {
            r.postContentMessage(message);
        }
    }

    public void postContentMessageAsync(ContentMessage message) {
        mHandler.obtainMessage(MSG_POST_CONTENT_MESSAGE, message).sendToTarget();
    }

    /** 外部プレーヤーでの再生が終わったことを非同期に各Rendererへ通知する */
    public void postMediaEndedAsync(int mediaId) {
        mHandler.obtainMessage(MSG_POST_MEDIA_ENDED, mediaId).sendToTarget();
    }

    /** 外部プレーヤーでの再生が終わったことを各Rendererへ通知する */
    public void postMediaEnded(int mediaId) {
        for (Renderer r : mRenderers) {
            r.postMediaEnded(mediaId);
        }
    }

    /**
     * Remembered so setHighlightSetAsync can attach it to each new set. It is assigned on the
     * rendering thread.
     */
    private HighlightSet.ChangeListener mHighlightChangeListener;

    public void setHighlightChangeListenerAsync(HighlightChangeListener listener) {
        // The adapter captures an executor for the caller's current looper, so highlight callbacks
        // come back on the thread that set the listener. A null listener clears both the field and
        // the set's listener.
        final HighlightSet.ChangeListener innerListener = (listener != null)
                ? new HighlightListenerAdapter(listener,LooperExecutor.currentLooperExecutor()) : null;

        getWebViewThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mHighlightChangeListener = innerListener;
                mHighlightSet.setChangeListener(innerListener);
            }
        });
    }

    public void setVideoSettingListenerAsync(VideoSettingCallback listener) {
        final VideoSettingCallback innerListener = listener;
        // The wrapper given to renderers reads this field on each call, so existing renderers also
        // see the new callback.
        getWebViewThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mVideoSettingListener = innerListener;
            }
        });
    }

    private ContentMessage.ContentMessageListener mContentMessageListener;
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        final ContentMessage.ContentMessageListener innerListener = listener;
        // Unlike the video callback, this listener is handed to renderers directly in
        // cacheNewRenderer. Already cached renderers keep the previous one, and only renderers
        // created later get the new one.
        getWebViewThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mContentMessageListener = innerListener;
            }
        });
    }

    private ExternalMediaPlayerListener mExternalMediaPlayerListener;
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
        final ExternalMediaPlayerListener innerListener = listener;
        // Like the content message listener, this is passed to renderers only at creation, so a
        // change reaches only renderers created afterwards.
        getWebViewThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mExternalMediaPlayerListener = innerListener;
            }
        });
    }

    /** HighlightSet の変更通知を、リスナ設定元スレッドのExecutorで呼び出すよう変換する */
    private static final class HighlightListenerAdapter
            implements HighlightSet.ChangeListener {

        /**
         * The wrapped listener and the executor of the thread it was registered from.
         */
        private final HighlightChangeListener mListener;
        private final Executor mExecutor;

        private HighlightListenerAdapter(HighlightChangeListener listener, Executor executor) {
            mListener = listener;
            mExecutor = executor;
        }

        @Override
        public void highlightAdded(final JSONObject hlData) {
            // The JSON is turned into a string on the notifying thread before the hop, so the
            // listener gets a snapshot that later edits to the object cannot change.
            final String hlDataString = hlData.toString();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mListener.onHighlightAdded(hlDataString);
                }
            });
        }

        @Override
        public void highlightRemoved(final JSONObject hlData) {
            final String hlDataString = hlData.toString();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mListener.onHighlightRemoved(hlDataString);
                }
            });
        }
    }

    /**
     * True when the set holds at least one highlight for the renderer's URL.
     */
    private boolean hasHighlightData(Renderer renderer) {
        String url = renderer.param.url;
        JSONArray ary = mHighlightSet.getAllHighlightsForAbsoluteUri(url);
        return ary.length() != 0;
    }

    /**
     * Copies every highlight stored for the renderer's URL into it. cacheNewRenderer calls this
     * before the renderer enters the list.
     */
    private void loadHighlights(Renderer renderer) {
        String url = renderer.param.url;
        JSONArray ary = mHighlightSet.getAllHighlightsForAbsoluteUri(url);
        renderer.addHighlights(ary);
    }

    //
    // 利用可能になった URI を追加。
    //
    public void addAvailableUri(String uri) {
        // The URI is added on the rendering thread, where ResourceAvailability may in turn call
        // ListenerImpl.onResourceAvailable.
        Message msg = mHandler.obtainMessage(MSG_ADD_AVAILABLE_URI, uri);
        msg.sendToTarget();
    }

    //
    // RenderabilityListener の 追加・削除
    //
    public static interface RenderabilityListener extends EventListener {
        /**
         * Receives the chapter URL once a previously parked chapter has rendered completely.
         */
        public void onReadyToRender(String url);
    }

    public void addRenderabilityListener(RenderabilityListener listener) {
        // Only the key matters. It is held weakly and the value is always null.
        mRenderabilityListeners.put(listener, null);
    }

    public void removeRenderabilityListener(RenderabilityListener listener) {
        mRenderabilityListeners.remove(listener);
    }

    private void callRenderabilityListeners(String url) {
        for (RenderabilityListener listener : mRenderabilityListeners.keySet()) {
            // The check skips a null key, which a WeakHashMap can hold.
            if (listener != null) {
                listener.onReadyToRender(url);
            }
        }
    }

    /**
     * Pairs a parameter with its pagination type. The position of each hint in
     * setChaptersToPreload's list becomes its preload rank.
     */
    public interface HintedRenderingParameter {
        public RenderingParameter getRenderingParameter();

        public PaginationType getPaginationType();
    }

    /**
     * 全Rendererを破棄し、完了するまで待つ。
     */
    public void destroyBlocking() {
        // On the rendering thread the work runs inline, because posting and then waiting would
        // block the very looper that must handle the message. From any other thread the caller
        // blocks until the handler counts the latch down.
        if (Looper.myLooper() == getWebViewThreadLooper()) {
            destory();
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            mHandler.obtainMessage(MSG_DESTROY, latch).sendToTarget();
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting is turned into an AssertionError rather than
                // returning before teardown has finished.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Locked renderers survive this call. RendererState.release sees the flag and shuts them down
     * when they are unlocked.
     */
    private void destory() {
        invalidateRenderers(null);
        mIsDestroyed = true;
    }

    /**
     * While ENABLE_WEBKIT is false, nothing is posted and the call has no effect.
     */
    public void setFontSetAsync(final String fontSet) {
        if (ENABLE_WEBKIT) {
            getWebViewThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    new WebView(mContext).setCurrentFontSet(fontSet);
                }
            });
        }
    }

    /**
     * {@link com.talbeza.android.nfbookreader.epub.RenderingController#mRenderers} 内の
     * ロックされた{@link com.talbeza.android.nfbookreader.epub.Renderer}オブジェクトを
     * 安全に扱うためのヘルパークラス。
     */
    public final class RendererState extends AbstractLockToken {
        private final Renderer mRenderer;
        /**
         * Reference count of setCustomViewListener calls not yet matched by
         * removeCustomViewListener.
         */
        private int mCustomViewListenerCount;
        private SelectionListener mSelectionListener;

        private RendererState(Renderer renderer) {
            mRenderer = renderer;
        }

        @Override
        public void release() {
            // The renderer's selection is ended and its audio paused before unlocking, so the next
            // holder starts from a quiet state. Without destruction, the renderer stays cached and
            // becomes evictable.
            super.release();
            mRenderer.endSelection();
            mRenderer.pauseAudio();
            mLockedRenderers.remove(mRenderer);

            if (mIsDestroyed) {
                mRenderers.remove(mRenderer);
                mRenderer.shutDown();
            }
        }

        /**
         * Uses ImageQuality.GOOD as the default quality.
         */
        public DrawResult draw(Renderer.SearchState state, Canvas canvas, boolean shouldBeFit, boolean forward) {
            return draw(state, canvas, shouldBeFit, forward, ImageQuality.GOOD);
        }

        public DrawResult draw(Renderer.SearchState state, Canvas canvas, boolean shouldBeFit,
                               boolean forward, ImageQuality quality) {
            throwIfReleased();

            // The save count lets restoreToCount undo both the matrix replacement and any
            // translate below.
            int saveCount = canvas.save();
            Rect originalClip = canvas.getClipBounds();

            // The scale is taken out of the canvas matrix and the translation rounded to whole
            // pixels. The renderer then draws at unit scale and receives the magnification
            // separately. For example, scale 2 with translate 10.4 becomes scale 1 with translate
            // 10.
            float[] value = new float[9];
            canvas.getMatrix().getValues(value);
            float magnificationFactor = value[Matrix.MSCALE_X];

            value[Matrix.MSCALE_X] = 1;
            value[Matrix.MSCALE_Y] = 1;
            value[Matrix.MTRANS_X] = Math.round(value[Matrix.MTRANS_X]);
            value[Matrix.MTRANS_Y] = Math.round(value[Matrix.MTRANS_Y]);
            Matrix matrix = new Matrix();
            matrix.setValues(value);
            canvas.setMatrix(matrix);

            float extraSpaceBeyondRight;
            float extraSpaceBeyondLeft;
            if(magnificationFactor >= 1.0f)
            {
                // Both branches work out to the clip edge times the magnification. For example,
                // right = 500 and factor 1.5 give 750, and factor 0.5 gives 250.
                extraSpaceBeyondRight = originalClip.right + originalClip.right * (magnificationFactor - 1);
                extraSpaceBeyondLeft = originalClip.left + originalClip.left * (magnificationFactor - 1);
            }
            else
            {
                extraSpaceBeyondRight = originalClip.right - originalClip.right * (1 - magnificationFactor);
                extraSpaceBeyondLeft = originalClip.left - originalClip.left * (1 - magnificationFactor);
            }

            if(magnificationFactor != 1.0f && shouldBeFit)
            {
                // The scaled edges are compared with the clip bounds measured after the matrix
                // reset. When fitting is requested at a zoom other than 1, a one-pixel shift in
                // the paging direction corrects rounding that left the page off by a pixel.
                float actualRight = extraSpaceBeyondRight - canvas.getClipBounds().right;
                float actualLeft = extraSpaceBeyondLeft - canvas.getClipBounds().left;
                if(forward && (actualLeft < 0.0f || actualRight < 0.0f))
                {
                    // Fitできてない場合、1px右にずらす
                    canvas.translate(1.0f, 0.0f);
                }
                else if(!forward && (actualLeft > 0.0f || actualRight > 0.0f))
                {
                    // Fitできてない場合、1px左にずらす
                    canvas.translate(-1.0f, 0.0f);
                }
            }

            // The renderer receives the magnification that was removed from the matrix. The canvas
            // is restored afterwards, so the caller's state is unchanged.
            DrawResult result = mRenderer.drawPage(canvas, magnificationFactor, state, quality);
            canvas.restoreToCount(saveCount);
            return result;
        }

        public void addContentChangedListener(ContentChangedListener l) {
            mRenderer.addContentChangedListener(l);
        }

        public void removeContentChangedListener(ContentChangedListener l) {
            mRenderer.removeContentChangedListener(l);
        }

        /**
         * Reference-counted: only the first listener is installed. Set A then B gives count 2 with
         * A installed. Removing B leaves count 1, and removing A brings it to 0 and uninstalls A.
         */
        public void setCustomViewListener(CustomViewListener l) {
            if (mCustomViewListenerCount == 0) {
                mRenderer.setCustomViewListener(l);
            }
            mCustomViewListenerCount++;
        }

        public void removeCustomViewListener(CustomViewListener l) {
            mCustomViewListenerCount--;
            if (mCustomViewListenerCount == 0) {
                mRenderer.removeCustomViewListener(l);
            }
        }

        /**
         * The wrapper built in startSelection reads this field at callback time, so replacing the
         * listener mid-selection redirects the callbacks that follow.
         */
        public void setSelectionListener(SelectionListener listener) {
            mSelectionListener = listener;
        }

        public boolean startSelection(Rect rect, PointF loc) {
            throwIfReleased();
            // A fresh wrapper is installed for each selection. On selection end it detaches itself
            // from the renderer before forwarding the action.
            mRenderer.setSelectionListener(new SelectionListener() {
                @Override
                public void onSelectionMove(SelectionState state) {
                    if (mSelectionListener != null) {
                        mSelectionListener.onSelectionMove(state);
                    }
                }

                @Override
                public void onSelectionEnd(String action) {
                    mRenderer.setSelectionListener(null);
                    if (mSelectionListener != null) {
                        mSelectionListener.onSelectionEnd(action);
                    }
                }
            });
            // The colour is applied on every start, so a later setSelectionHighlightColor takes
            // effect at the next selection.
            mRenderer.setSelectionHighlightColor(mSelectionHighlightColor);
            return mRenderer.startSelection(rect, loc);
        }

        public void endSelection() {
            throwIfReleased();
            mRenderer.endSelection();
        }

        public void pauseAudio() {
            throwIfReleased();
            mRenderer.pauseAudio();
        }

        public void handleRelocatedMotionEvent(RelocatedMotionEvent ev) {
            throwIfReleased();
            mRenderer.handleRelocatedMotionEvent(ev);
        }

        public void handleSelectionTouchEvent(SelectionMotionEvent ev) {
            throwIfReleased();
            mRenderer.handleSelectionTouchEvent(ev);
        }

        public void addHighlightFromCurrentSelection(String id, int color, String style) {
            throwIfReleased();
            mRenderer.addHighlightFromCurrentSelection(id, color, style);
        }

        public void setHighlightGestureListener(HighlightGestureListener listener) {
            // Forwarded directly, so this listener is set on the underlying renderer as it is
            // given.
            mRenderer.setHighlightGestureListener(listener);
        }

        public void setUserEventListener(UserEventListener listener) {
            mRenderer.setUserEventListener(listener);
        }

        public void postContentMessage(ContentMessage message) {
            // Reaches only this locked renderer, unlike the controller-wide postContentMessage.
            mRenderer.postContentMessage(message);
        }

        public void notifyOnPageScroll(PageView.ScrollState sellScrollState) {
            // Passes the page scroll state straight to the renderer.
            mRenderer.notifyOnPageScroll(sellScrollState);
        }
    }

}
