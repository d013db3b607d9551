/*
 * A UI-thread front end for a ContentOperator that runs behind a SuspendableHandler: every request
 * leaves as a numbered message to the background, and every result comes back through
 * mForegroundHandler, which updates local state and reports to the Callback. Rendered pages are
 * kept in a three-slot ring (previous, current, next), each slot with an invalidation flag, plus
 * either one scaled sheet or a ScaledSheetTiler for zoomed views. A seek state machine moves
 * through requesting a reference, paginating, resolving a reference and idle. Each step owns one
 * TaskBroker, and results from any other broker are ignored. Fields are read and written without
 * locks by the handler bound to the constructing thread's looper, so calls belong on that thread.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.DynamicAdvertisementManager;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkHighlightArea;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SearchParameter;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SuspendableHandler;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.guava.base.Objects;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/** UIスレッド上で動作するプロキシ。バックグラウンドスレッドにあるContentOperatorへのアクセスをスレッド安全な形でラップします。 */
public final class ContentOperatorProxy {
    /**
     * Builds the inclusive sequence a..b; for example (5, 7) gives [5, 6, 7]. If a == b + 1 the
     * array is empty, and for a larger a the negative size makes Java throw
     * NegativeArraySizeException.
     */
    private static int[] createRangeArray(int a, int b) {
        int[] range = new int[b - a + 1];
        for (int i = 0; i < range.length; i++) {
            range[i] = a + i;
        }
        return range;
    }

    // 負の値も含めて 0 〜 MAIN_SHEET_COUNT - 1 に正規化する
    private static int normalizeIndex(int index) {
        if (index >= 0) {
            return index % 3;
        }
        // For negative input, ~index equals -index - 1 and is never negative, so the remainder is
        // well defined. Examples: -1 gives ~ = 0, so 2 - 0 = 2; -2 gives 2 - 1 = 1; -3 gives 2 - 2
        // = 0; -4 gives 2 again. Integer.MIN_VALUE also works, because ~MIN_VALUE is MAX_VALUE.
        return 2 - ~index % 3;
    }

    /**
     * Slot numbers at or above MAIN_SHEET_COUNT fall outside the ring: onNewRenderedSheet routes
     * them to the scaled sheet, and it drops SCALED_TILE_INDEX results entirely.
     */
    static final int SCALED_SHEET_INDEX = 3;
    static final int SCALED_TILE_INDEX = 4;
    static final int MAIN_SHEET_COUNT = 3;

    /**
     * The "what" values handled by mForegroundHandler; the numbers sent to mBackgroundHandler are
     * a separate numbering.
     */
    static final int MSG_LOW_RESOLUTION_MODE = 1;
    static final int MSG_OUT_OF_MEMORY_ERROR = 2;
    static final int MSG_NEW_RENDERED_SHEET = 3;
    static final int MSG_BOOK_LOAD_ERROR = 4;
    static final int MSG_BOOK_SIZE_ERROR = 5;
    static final int MSG_BOOK_PAGINATION_ERROR = 6;
    private static final int MSG_BOOK_PAGINATED = 7;
    static final int MSG_CONTENT_ADDED = 8;
    static final int MSG_CONTENT_CHANGED = 9;
    private static final int MSG_REFERENCE_OBTAINED = 10;
    private static final int MSG_REFERENCE_RESOLVED = 11;
    static final int MSG_SEARCH_FINISHED = 12;
    static final int MSG_END_SELECTION = 13;
    static final int MSG_SELECTION_CHANGED = 14;
    static final int MSG_HIGHLIGHT_TAPPED = 15;
    static final int MSG_HIGHLIGHT_ADDED = 16;
    static final int MSG_HIGHLIGHT_REMOVED = 17;
    static final int MSG_SHOW_CUSTOM_VIEW = 18;
    static final int MSG_HIDE_CUSTOM_VIEW = 19;
    static final int MSG_GET_DEFAULT_VIDEO_POSTER = 20;
    static final int MSG_GET_VIDEO_LOADING_PROGRESS_VIEW = 21;
    static final int MSG_SINGLE_TAP = 22;
    static final int MSG_CONTENTMESSAGE = 23;
    static final int MSG_MEDIA_PLAY = 24;
    static final int MSG_MEDIA_PAUSE = 25;
    static final int MSG_MEDIA_SET_CURRENT_TIME = 26;

    /**
     * Set by start() and cleared by stop(). While false, changeStateToPaginating sends a null
     * broker instead of starting real pagination.
     */
    private boolean mIsActive;

    private final Callback mCallback;

    private final SuspendableHandler mBackgroundHandler;

    private final PageNoManager mPageNoManager;

    /**
     * Only IDLE lets rendered sheets be accepted and render requests go out, so no bitmaps are
     * produced for a layout that is still changing.
     */
    private SeekState mSeekState = SeekState.IDLE;

    /**
     * The single broker of the current seek step. Result handlers compare identity with it, so a
     * cancelled or superseded task's late result is dropped.
     */
    private TaskBroker<?, ?> mCurrentSeekTask = null;

    /**
     * The position to return to after pagination; null means pagination ends by seeking to the
     * first page.
     */
    private Serializable mTargetReference = null;

    private Book mBook = null;

    private Size2D mViewSize = new Size2D(0, 0);

    private boolean mDrawGutter = true;

    private String mPreviewID = null;

    private Drawable mLoadingImage = null;

    private int mLoadingImageBackgroundColor = 0;
    /** コンテンツ内部で選択された領域の色 */
    private int mSelectionHighlightColor = ContentOperator.DEFAULT_SELECTION_HIGHLIGHT_COLOR;

    private PageView.AnalysisListener mAnalysisListener = null;
    private VideoSettingCallback mVideoSettingListener = null;
    private CancellableThread mAnotherBackgroundThread = null;

    private PageProgressionDirection mPageProgressionDirection =
            PageProgressionDirection.LEFT_TO_RIGHT;

    /**
     * Ring of the previous, current and next sheets. Which slot is which depends on
     * mCurrentSheetIndex, with the neighbours at normalizeIndex(current ± 1).
     */
    private final RenderedSheet[] mSheets = new RenderedSheet[MAIN_SHEET_COUNT];

    /**
     * Per-slot "stale" flags. A flagged sheet stays displayable until it is replaced, but
     * validateMainSheet reports it as invalid and requestRenderMainSheets re-requests it.
     */
    private final boolean[] mSheetInvalidations = new boolean[MAIN_SHEET_COUNT];

    private RenderedSheet mScaledSheet = null;

    private SearchManager.ResultReceiver mSearchResultReceiver = null;
    private int mCurrentSheetIndex = 0;
    /**
     * Integer.MIN_VALUE means no page has been chosen yet; isValidPageNo rejects it.
     */
    private int mCurrentPageNo = Integer.MIN_VALUE;

    private float mScale = 1.0f;
    /**
     * A null viewport disables scaled-sheet rendering in requestRenderScaledSheet.
     */
    private RectF mViewport = null;

    /**
     * Created without a Looper, so it binds to the constructing thread's looper. ContentOperator
     * receives this handler in the constructor and posts every result here.
     */
    private final Handler mForegroundHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_OUT_OF_MEMORY_ERROR:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_OUT_OF_MEMORY_ERROR)");
                            mCallback.onOutOfMemoryError((OutOfMemoryError) msg.obj);
                            break;

                        case MSG_LOW_RESOLUTION_MODE:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_LOW_RESOLUTION_MODE)");
                            mCallback.onLowResolutionMode((Float) msg.obj);
                            break;

                        case MSG_CONTENTMESSAGE:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_CONTENTMESSAGE)");
                            ContentMessage contentMessage = (ContentMessage) msg.obj;
                            mCallback.onContentMessageCallback(contentMessage);
                            break;

                        case MSG_NEW_RENDERED_SHEET:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_NEW_RENDERED_SHEET)");
                            // arg1 carries the slot index the sheet was rendered for.
                            onNewRenderedSheet(msg.arg1, (RenderedSheet) msg.obj);
                            break;

                        case MSG_CONTENT_ADDED:
                        case MSG_CONTENT_CHANGED:
                            {
                                Log.d(
                                        getClass().getSimpleName()
                                                + ":handleMessage(MSG_CONTENT_ADDED/MSG_CONTENT_CHANGED)");
                                // arg1..arg2 is an inclusive page range; every overlapping slot is
                                // flagged and re-rendering is requested at once.
                                int minPageNo = msg.arg1;
                                int maxPageNo = msg.arg2;
                                invalidateSheetWithPageNo(minPageNo, maxPageNo, true);
                            }
                            break;

                        case MSG_BOOK_PAGINATED:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_BOOK_PAGINATED)");
                            @SuppressWarnings("unchecked")
                            TaskBroker<Serializable, PageProgressionDirection> paginationBroker =
                                    (TaskBroker<Serializable, PageProgressionDirection>) msg.obj;
                            onContentPaginated(paginationBroker);
                            break;

                        case MSG_BOOK_LOAD_ERROR:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_BOOK_LOAD_ERROR)");
                            mCallback.onBookLoadError();
                            break;

                        case MSG_BOOK_SIZE_ERROR:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_BOOK_SIZE_ERROR)");
                            mCallback.onViewSizeError();
                            break;

                        case MSG_BOOK_PAGINATION_ERROR:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_BOOK_PAGINATION_ERROR)");
                            mCallback.onPaginationError();
                            break;

                        case MSG_REFERENCE_OBTAINED:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_REFERENCE_OBTAINED)");
                            @SuppressWarnings("unchecked")
                            TaskBroker<Integer, Index> referenceObtainedBroker =
                                    (TaskBroker<Integer, Index>) msg.obj;
                            onReferenceObtained(referenceObtainedBroker);
                            break;

                        case MSG_REFERENCE_RESOLVED:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_REFERENCE_RESOLVED)");
                            @SuppressWarnings("unchecked")
                            TaskBroker<Serializable, Integer> referenceResolvedBroker =
                                    (TaskBroker<Serializable, Integer>) msg.obj;
                            onReferenceResolved(referenceResolvedBroker);
                            break;

                        case MSG_SEARCH_FINISHED:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_SEARCH_FINISHED)");
                            SearchManager.Result result = (SearchManager.Result) msg.obj;
                            int direction = msg.arg1;
                            // Results arriving after the receiver is cleared are discarded.
                            if (mSearchResultReceiver != null) {
                                mSearchResultReceiver.onSearchFinished(result, direction);
                            }
                            break;

                        case MSG_END_SELECTION:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_END_SELECTION)");
                            {
                                int firstSelectedPageNo = msg.arg1;
                                String text = (String) msg.obj;
                                mCallback.endSelection(text);
                                // Only the first selected page is invalidated, so a sheet holding
                                // later selected pages is not flagged by this message.
                                invalidateSheetWithPageNo(
                                        firstSelectedPageNo, firstSelectedPageNo, true);
                            }
                            break;

                        case MSG_SELECTION_CHANGED:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_SELECTION_CHANGED)");
                            // Same shape as MSG_END_SELECTION: arg1 is the first selected page and
                            // obj the new selection state.
                            int firstSelectedPageNo = msg.arg1;
                            SelectionListener.SelectionState selectionState =
                                    (SelectionListener.SelectionState) msg.obj;
                            mCallback.onSelectionPositionChanged(selectionState);
                            invalidateSheetWithPageNo(
                                    firstSelectedPageNo, firstSelectedPageNo, true);
                            break;

                        case MSG_HIGHLIGHT_TAPPED:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_HIGHLIGHT_TAPPED)");
                            {
                                String highlightId = (String) msg.obj;
                                mCallback.onHighlightTapped(highlightId);
                            }
                            break;

                        case MSG_HIGHLIGHT_ADDED:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_HIGHLIGHT_ADDED)");
                            {
                                String highlightId = (String) msg.obj;
                                mCallback.onHighlightAdded(highlightId);
                            }
                            break;
                        case MSG_HIGHLIGHT_REMOVED:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_HIGHLIGHT_REMOVED)");
                            {
                                String highlightId = (String) msg.obj;
                                mCallback.onHighlightRemoved(highlightId);
                            }
                            break;
                        case MSG_SHOW_CUSTOM_VIEW:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_SHOW_CUSTOM_VIEW)");
                            {
                                CustomViewListener.CustomViewContainer customViewContainer =
                                        (CustomViewListener.CustomViewContainer) msg.obj;
                                mCallback.onShowCustomView(customViewContainer);
                            }
                            break;

                        case MSG_HIDE_CUSTOM_VIEW:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_HIDE_CUSTOM_VIEW)");
                            mCallback.onHideCustomView();
                            break;

                        case MSG_SINGLE_TAP:
                            Log.d(
                                    getClass().getSimpleName()
                                            + ":handleMessage(MSG_SINGLE_TAP)");
                            BookContentMotionEvent e = (BookContentMotionEvent) msg.obj;
                            mCallback.onSingleTapConfirmed(e);
                            break;

                        case MSG_MEDIA_PLAY:
                            int mediaIndex = msg.arg1;
                            Uri mediaPlayUri = (Uri) msg.obj;
                            mCallback.onMediaPlay(mediaIndex, mediaPlayUri);
                            break;

                        case MSG_MEDIA_PAUSE:
                            int mediaIndex2 = msg.arg1;
                            Uri mediaPauseUri = (Uri) msg.obj;
                            mCallback.onMediaPause(mediaIndex2, mediaPauseUri);
                            break;

                        case MSG_MEDIA_SET_CURRENT_TIME:
                            int mediaIndex3 = msg.arg1;
                            int mediaCurrentTime = msg.arg2;
                            mCallback.onMediaSetCurrentTime(mediaIndex3, mediaCurrentTime);
                            break;
                    }
                }

                // Decides whether an incoming sheet is stored, then keeps the ring filled.
                // Stopping the background handler clears everything instead. Tile results are
                // ignored here because the tiler receives them through its own futures.
                private void onNewRenderedSheet(int index, RenderedSheet rs) {
                    if (!mBackgroundHandler.isActive()) {
                        clearAllSheetsAndBitmaps();
                        return;
                    }

                    if (index == SCALED_TILE_INDEX) {
                        return;
                    }
                    if (rs == null) {
                        return;
                    }
                    // Sheets are accepted only when idle and matching the ring's expected pages.
                    // validateAllSheets runs whether or not the sheet was accepted, so the next
                    // missing slot is requested either way and the request chain continues.
                    boolean accepted =
                            (mSeekState == SeekState.IDLE && setSheetIfValid(index, rs))
                                    ? true
                                    : false;
                    // update validaton
                    validateAllSheets();
                    // A rejected sheet's bitmap is handed back to the background for reuse rather
                    // than leaked.
                    if (!accepted) {
                        // 採用されなかったsheetのBitmapは回収する
                        reclaimBitmap(rs.sheetImage.recycle());
                        return;
                    }
                    // A new current sheet may change the scaling method, and any zoomed image
                    // built from the old one is out of date, so both the scaled sheet and the
                    // tiles for this page are refreshed.
                    if (index == mCurrentSheetIndex) {
                        switchScalingMethod(rs.sheetImage.getScalingMethod());

                        // current main sheet of original scaleが作成されたので、scaled sheetの更新を要求する
                        requestRenderScaledSheet();
                        mScaledSheetTiler.invalidate(mCurrentPageNo);
                    }
                    // Index 3 (SCALED_SHEET_INDEX) reaches the else branch; index 4 returned
                    // earlier.
                    if (index < MAIN_SHEET_COUNT) {
                        mCallback.onNewRenderedSheet(rs);
                    } else {
                        mCallback.onNewScaledSheet();
                    }
                }

                /** 有効であるならばSheetをmSheetsのindex番目にセットして真を返し、無効であるなら何もせずに偽を返します。即ち、無効な場合にはセットですらありません。 */
                private boolean setSheetIfValid(int index, final RenderedSheet rs) {
                    // An index at or above MAIN_SHEET_COUNT stands for the single scaled sheet,
                    // not a ring slot.
                    if (index < MAIN_SHEET_COUNT) {
                        return setMainSheetIfValid(index, rs);
                    } else {
                        return setScaledSheetIfValid(rs);
                    }
                }

                /** 有効であるならばSheetをmSheetsのindex番目にセットして真を返し、無効であるなら何もせずに偽を返します。 */
                private boolean setMainSheetIfValid(int index, RenderedSheet rs) {
                    // The current slot must contain mCurrentPageNo. The neighbours must abut the
                    // current sheet exactly, and they are refused while the current slot is empty.
                    boolean rsIsMain = (index == mCurrentSheetIndex);
                    if (rsIsMain) {
                        if (!rs.containsPageNo(mCurrentPageNo)) {
                            return false; // invalid
                        }
                        return setMainSheet(index, rs);
                    }
                    // Without a current sheet there is no page boundary to check a neighbour
                    // against.
                    RenderedSheet currentSheet = mSheets[mCurrentSheetIndex];
                    if (currentSheet == null) {
                        return false; // invalid
                    }

                    // Example: if the current sheet holds pages 4–5, the next slot accepts only a
                    // sheet starting at page 6.
                    boolean rsIsNext = (index == normalizeIndex(mCurrentSheetIndex + 1));
                    if (rsIsNext) {
                        if (rs.minPageNo != currentSheet.maxPageNo + 1) {
                            return false; // invalid
                        }
                        return setMainSheet(index, rs);
                    }
                    // Continuing the example, the previous slot accepts only a sheet ending at
                    // page 3.
                    boolean rsIsPrev = (index == normalizeIndex(mCurrentSheetIndex - 1));
                    if (rsIsPrev) {
                        if (rs.maxPageNo != currentSheet.minPageNo - 1) {
                            return false; // invalid
                        }
                        return setMainSheet(index, rs);
                    }
                    return false; // invalid
                }

                /** SheetをmSheetsのindex番目にセットし、無効化時の処理を登録して真を返します。 */
                private boolean setMainSheet(final int index, final RenderedSheet sheet) {
                    // 同じindexの既存のsheetは「上書く」
                    nullifySheetWithIndex(index);

                    // nullifySheetWithIndex above reclaims the displaced bitmap before the new
                    // sheet takes the slot.
                    mSheets[index] = sheet;
                    // The listener runs on this thread's looper, so it may touch mSheets directly.
                    sheet.sheetImage.addInvalidationListener(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The identity check keeps a replaced sheet's late
                                    // invalidation from flagging its successor.
                                    if (sheet != mSheets[index]) {
                                        return; // 新しいSheetがセットされている
                                    }
                                    invalidateSheetWithPageNo(sheet.minPageNo, sheet.maxPageNo, true);
                                }
                            },
                            LooperExecutor.currentLooperExecutor());
                    return true;
                }

                /** 有効であるならばSheetをmScaledSheetにセットして真を返し、無効であるなら何もせずに偽を返します。 */
                private boolean setScaledSheetIfValid(final RenderedSheet sheet) {
                    // The scaled sheet must show the current page; a sheet rendered for a page
                    // already scrolled away is refused.
                    if (!sheet.containsPageNo(mCurrentPageNo)) {
                        return false; // invalid
                    }
                    // Replacing the scaled sheet frees the old one's bitmap first.
                    nullifyScaledSheet();
                    mScaledSheet = sheet;
                    sheet.sheetImage.addInvalidationListener(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Only the sheet still installed triggers a re-render; an old
                                    // sheet's invalidation is ignored.
                                    if (sheet != mScaledSheet) {
                                        return; // 新しいSheetがセットされている
                                    }
                                    requestRenderScaledSheet();
                                }
                            },
                            LooperExecutor.currentLooperExecutor());
                    return true;
                }

                // Runs when the pagination broker completes. A null direction marks failure: the
                // Callback is told and the state stays PAGINATING until another seek step begins.
                private void onContentPaginated(
                        TaskBroker<Serializable, PageProgressionDirection> broker) {
                    // A broker cancelled by a later state change can still deliver its done
                    // message; the identity check drops it.
                    if (broker != mCurrentSeekTask) {
                        return;
                    }
                    PageProgressionDirection d;
                    try {
                        d = broker.getUninterruptibly();
                    } catch (ExecutionException e) {
                        throw new AssertionError();
                    }
                    // mPageProgressionDirection keeps its old value when pagination fails.
                    boolean paginationSucceeded = (d != null);
                    if (paginationSucceeded) {
                        mPageProgressionDirection = d;
                    }
                    mCallback.onPaginationFinished(paginationSucceeded);
                    if (!paginationSucceeded) {
                        return;
                    }
                    // With a saved reference, that position is resolved to a page number next;
                    // without one, the reader lands on the first page.
                    if (mTargetReference != null) {
                        changeStateToResolvingReference(mTargetReference);
                    } else {
                        changeStateToIdle();
                        mCallback.requestSeek(mPageNoManager.getMinPageNo());
                    }
                }

                // Completes REQUESTING_REFERENCE. The obtained index's mPageReference becomes the
                // pagination target, and a null result paginates with no target.
                private void onReferenceObtained(
                        TaskBroker<Integer, Index> broker) {
                    if (broker != mCurrentSeekTask) {
                        return;
                    }
                    Index result;
                    try {
                        result = broker.getUninterruptibly();
                    } catch (ExecutionException e) {
                        throw new AssertionError(e);
                    }
                    // A null Index yields a null reference, which later makes onContentPaginated
                    // seek to the first page.
                    Serializable reference =
                            (result == null) ? null : result.mPageReference;
                    changeStateToPaginating(reference);
                }

                // Completes RESOLVING_REFERENCE by turning the resolved page number into a seek
                // request.
                private void onReferenceResolved(
                        TaskBroker<Serializable, Integer> broker) {
                    if (broker != mCurrentSeekTask) {
                        return;
                    }
                    int result;
                    try {
                        result = broker.getUninterruptibly();
                    } catch (ExecutionException e) {
                        throw new AssertionError(e);
                    }
                    // Out-of-range results become the Integer.MIN_VALUE sentinel. Example: with
                    // pages 1–10, a result of 12 sends requestSeek(Integer.MIN_VALUE).
                    int targetPageNo =
                            (result < mPageNoManager.getMinPageNo()
                                            || result > mPageNoManager.getMaxPageNo())
                                    ? Integer.MIN_VALUE
                                    : result;
                    changeStateToIdle();
                    mCallback.requestSeek(targetPageNo);
                }
            };

    /**
     * The tiler asks for tiles through render() and is told of page, scale and viewport changes
     * elsewhere in this class.
     */
    private final ScaledSheetTiler mScaledSheetTiler =
            new ScaledSheetTiler(
                    new ScaledSheetTiler.Callback() {
                        // Returns null, meaning no tile, when no current sheet exists or its image
                        // quality is not GOOD. Otherwise the returned task is also the message
                        // payload, so the background side completes the same future the tiler
                        // waits on.
                        public ListenableFuture<RenderedSheet> render(
                                float scale, Rect bounds) {
                            RenderedSheet sheet = getCurrentSheet();
                            if (sheet == null) {
                                return null;
                            }
                            // Tiles are not rendered over a sheet that is not GOOD quality.
                            ImageQuality imageQuality = sheet.sheetImage.getImageQuality();
                            if (imageQuality != ImageQuality.GOOD) {
                                return null;
                            }
                            // Example: view 1080×1920 at scale 2 gives limits 2160×3840, so bounds
                            // (-100, 0, 2500, 500) become (0, 0, 2160, 500).
                            RectF viewport = new RectF(bounds);
                            trimViewportToViewSize(viewport, scale);
                            ContentOperator.ScaledSheetRenderingTask task =
                                    new ContentOperator.ScaledSheetRenderingTask(
                                            scale, viewport);
                            mBackgroundHandler.sendMessage(
                                    40, task);
                            return task;
                        }

                        // Any tile arriving is reported the same way as a new scaled sheet.
                        public void onTileUpdate() {
                            mCallback.onNewScaledSheet();
                        }
                    });

    /**
     * Search requests go to the background as messages; results come back through
     * MSG_SEARCH_FINISHED to the receiver held here.
     */
    private final SearchManager mSearchManager =
            new SearchManager() {
                @Override
                public ResultReceiver getResultReceiver() {
                    return mSearchResultReceiver;
                }

                @Override
                public void setResultReceiver(ResultReceiver receiver) {
                    mSearchResultReceiver = receiver;
                }

                @Override
                public void startSearch(
                        String query, int direction, Set<Option> options) {
                    // A null query fails here rather than on the background thread.
                    if (query == null) {
                        throw new NullPointerException();
                    }
                    Set<Option> copy;
                    // The options are copied, so later changes to the caller's set cannot alter a
                    // search that is still queued; a null or empty set becomes an immutable empty
                    // set.
                    if ((options == null) || options.isEmpty()) {
                        copy = Collections.emptySet();
                    } else {
                        copy = EnumSet.copyOf(options);
                    }
                    mBackgroundHandler.sendMessage(
                            26,
                            new SearchParameter(query, direction, copy));
                }

                @Override
                public void searchNext() {
                    mBackgroundHandler.sendEmptyMessage(27);
                }

                @Override
                public void searchPrevious() {
                    mBackgroundHandler.sendEmptyMessage(28);
                }

                @Override
                public void endSearch() {
                    mBackgroundHandler.sendEmptyMessage(29);
                }
            };

    /**
     * Every method is called from mForegroundHandler or from methods of this class, so on the
     * thread that built the proxy.
     */
    public interface Callback
            extends HighlightChangeListener,
                    HighlightGestureListener,
                    UserEventListener {
        /**
         * Called only when pagination actually starts, that is while active.
         */
        void onPaginationStarting();

        void onPaginationFinished(boolean success);

        /**
         * Receives Integer.MIN_VALUE when a resolved reference falls outside the page range.
         */
        void requestSeek(int pageNo);

        void onViewSizeError();

        void onPaginationError();

        void onBookLoadError();

        void onOutOfMemoryError(OutOfMemoryError e);

        void onLowResolutionMode(float scale);

        /**
         * Fired whenever the current slot is flagged stale or emptied, so the view can stop
         * drawing an outdated image.
         */
        void onCurrentSheetInvalidated();

        void onNewRenderedSheet(RenderedSheet rs);

        void onNewScaledSheet();

        /** テキスト選択範囲が変化したときに呼ばれる。 */
        void onSelectionPositionChanged(SelectionListener.SelectionState state);

        /**
         * テキスト選択範囲が確定されたときに呼ばれる。
         *
         * @param selectedText 選択された文字列
         */
        void endSelection(String selectedText);

        void onMediaPlay(int mediaIndex, Uri uri);

        void onMediaPause(int mediaIndex, Uri uri);

        void onMediaSetCurrentTime(int mediaIndex, int currentTime);

        void onShowCustomView(CustomViewListener.CustomViewContainer customViewContainer);

        void onHideCustomView();

        void onContentMessageCallback(ContentMessage result);
    }

    /**
     * Both arguments are checked for null; the context is not used beyond that check.
     */
    public ContentOperatorProxy(Context context, ContentOperatorProxy.Callback callback) {
        if (context == null) {
            throw new NullPointerException();
        }
        if (callback == null) {
            throw new NullPointerException();
        }
        mCallback = callback;
        // ContentOperator gets the foreground handler, which closes the loop: requests go out
        // through mBackgroundHandler and results come back to mForegroundHandler.
        ContentOperator op = new ContentOperator(mForegroundHandler);
        mBackgroundHandler = new SuspendableHandler(op, "ContentOperator");
        mPageNoManager = op.getPageNoManager();
        // The background side starts last, after every field it might touch is assigned.
        mBackgroundHandler.start();
    }

    /**
     * mIsActive must be true before repaginate(), or changeStateToPaginating would send only a
     * null broker.
     */
    public void start() {
        mIsActive = true;
        // Removing the queued message first leaves only the newest manager queued; the same
        // remove-then-send pattern is used by the setters below.
        mBackgroundHandler.removeMessages(55);
        mBackgroundHandler.sendMessage(55, mDynamicAdvertisementManager);
        // Pagination runs again on each start because it was stopped (with a null broker) in
        // stop().
        repaginate();
    }

    /**
     * Turns off tiling, moves the seek state back into PAGINATING with no live task, then frees
     * every sheet and its memory.
     */
    public void stop() {
        mIsActive = false;
        mScaledSheetTiler.setActive(false);
        // Because mIsActive is already false, this only queues a null pagination broker and keeps
        // mTargetReference for the next start().
        repaginate();
        clearAllSheetsAndBitmaps();
    }

    /** レンダリングしておいたsheetsと、それらが占めるメモリをすべて解放します。 */
    private void clearAllSheetsAndBitmaps() {
        // Local references go first; the background is then told to release its own memory
        // (message 31), but only while it is still running.
        nullifyAllSheets();
        if (mBackgroundHandler.isActive()) {
            mBackgroundHandler.sendEmptyMessage(31);
        }
    }

    // returns true iff Gutter is drawn
    public boolean gutterIsDrawn() {
        return mDrawGutter;
    }

    // changes isGutterDrawn
    public void setGutterIsDrawn(boolean isGutterDrawn) {
        mDrawGutter = isGutterDrawn;

        // Only the newest value stays queued, so a burst of calls costs one background update.
        mBackgroundHandler.removeMessages(6);
        mBackgroundHandler.sendMessage(6, Boolean.valueOf(isGutterDrawn));
    }

    public String getPreviewID() {
        return mPreviewID;
    }

    /**
     * Local copy and background value are updated together; the getter answers from the local copy
     * without asking the background.
     */
    public void setPreviewID(String previewID) {
        mPreviewID = previewID;
        mBackgroundHandler.removeMessages(7);
        mBackgroundHandler.sendMessage(7, mPreviewID);
    }

    public Drawable getLoadingImage() {
        return mLoadingImage;
    }

    public void setLoadingImage(Drawable image) {
        mLoadingImage = image;
        mBackgroundHandler.removeMessages(8);
        mBackgroundHandler.sendMessage(8, image);
    }

    public int getLoadingImageBackgroundColor() {
        return mLoadingImageBackgroundColor;
    }

    /**
     * The color travels in arg1, not as an object.
     */
    public void setLoadingImageBackgroundColor(int color) {
        mLoadingImageBackgroundColor = color;
        mBackgroundHandler.removeMessages(9);
        mBackgroundHandler.sendMessage(9, color, 0);
    }

    public int getSelectionHighlightColor() {
        return mSelectionHighlightColor;
    }

    /**
     * Like the loading-image color, the value goes in arg1 and older queued values are dropped.
     */
    public void setSelectionHighlightColor(int color) {
        mSelectionHighlightColor = color;
        mBackgroundHandler.removeMessages(35);
        mBackgroundHandler.sendMessage(
                35, color, 0);
    }

    public PageView.AnalysisListener getAnalysisListener() {
        return mAnalysisListener;
    }

    /** Set AnalysisListener. If listener is already set, it will be overwritten. Listener can be null. */
    public void setAnalysisListener(PageView.AnalysisListener listener) {
        mAnalysisListener = listener;
        // A null listener is forwarded as well, which replaces the background's listener with
        // null.
        mBackgroundHandler.removeMessages(10);
        mBackgroundHandler.sendMessage(10, listener);
    }

    public VideoSettingCallback getVideoSettingListener() {
        return mVideoSettingListener;
    }

    /** Set VideoSettingCallback. If listener is already set, it will be overwritten. Listener can be null. */
    public void setVideoSettingListener(VideoSettingCallback listener) {
        mVideoSettingListener = listener;
        mBackgroundHandler.removeMessages(39);
        mBackgroundHandler.sendMessage(39, listener);
    }

    public CancellableThread getAnotherBackgroundThread() {
        return mAnotherBackgroundThread;
    }

    /**
     * The thread is forwarded like the listeners above, and only the newest one stays queued.
     */
    public void setAnotherBackgroundThread(CancellableThread thread) {
        mAnotherBackgroundThread = thread;

        mBackgroundHandler.removeMessages(11);
        mBackgroundHandler.sendMessage(11, thread);
    }

    /**
     * The same PageNoManager that ContentOperator owns; this class reads its page range from the
     * UI thread.
     */
    public PageNoManager getPageNoManager() {
        return mPageNoManager;
    }

    /**
     * Integer.MIN_VALUE is rejected up front because it is the no-page sentinel, not a real page.
     */
    public boolean isValidPageNo(int pageNo) {
        if (pageNo == Integer.MIN_VALUE) {
            return false;
        }
        int startPage = mPageNoManager.getMinPageNo();
        int endPage = mPageNoManager.getMaxPageNo();
        if (startPage <= pageNo && pageNo <= endPage) {
            return true;
        } else {
            return false;
        }
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    public Size2D getViewSize() {
        return mViewSize;
    }

    public void setViewSize(Size2D viewSize) {
        // Size2D.equals decides; a size equal to the current one skips a costly repagination.
        if (viewSize.equals(mViewSize)) {
            // 同じsizeでrepaginateするのは無駄
            return;
        }
        // Every size change repaginates, because sheets laid out for the old size no longer fit.
        mViewSize = viewSize;
        repaginate();
    }

    /** Set mViewSize as the upper bound of viewport rectangle. */
    private void trimViewportToViewSize(RectF viewport, float scale) {
        // The limits scale with zoom, because the viewport is given in scaled coordinates; see the
        // worked example in render().
        float maxX = mViewSize.getWidth() * scale;
        float maxY = mViewSize.getHeight() * scale;
        viewport.left = Math.max(0, viewport.left);
        viewport.top = Math.max(0, viewport.top);
        viewport.right = Math.min(maxX, viewport.right);
        viewport.bottom = Math.min(maxY, viewport.bottom);
    }

    public Book getBook() {
        return mBook;
    }

    /**
     * The book is sent before pagination starts, so the background handles the new book's message
     * before the pagination task that needs it.
     */
    public void openContent(Book book, Serializable initialSeekReference) {
        mBook = book;
        mBackgroundHandler.removeMessages(4);
        mBackgroundHandler.sendMessage(4, book);
        // Sheets from the previous book are discarded before any seek step runs.
        nullifyAllSheets();
        changeStateToPaginating(initialSeekReference);
    }

    /**
     * Restarts layout from the current position. A seek already in progress keeps its target; an
     * idle proxy with no target first asks the background where it is.
     */
    public void repaginate() {
        // Every cached sheet belongs to the old layout, so all of them are freed first.
        nullifyAllSheets();
        switch (mSeekState) {
            case PAGINATING:
            case RESOLVING_REFERENCE:
                changeStateToPaginating(mTargetReference);
                break;
            // From IDLE with no saved target, the current position is requested first
            // (REQUESTING_REFERENCE) and then paginated to.
            case IDLE:
                if (mTargetReference == null) {
                    changeStateToRequestingReference();
                } else {
                    changeStateToPaginating(mTargetReference);
                }
                break;
        }
    }

    /**
     * Set mScale and mViewport, with appropriate invalidating.
     *
     * @param scale new value
     * @param viewport new value (can be null)
     */
    public void setScaleAndViewport(float scale, RectF viewport) {
        // The new values are stored even when unchanged; the early return only skips the render
        // requests.
        float prevScale = mScale;
        RectF prevViewport = mViewport;
        mScale = scale;
        mViewport = viewport;

        // Objects.equal treats two null viewports as equal, so a repeated null does not trigger
        // rendering.
        if ((scale == prevScale) && Objects.equal(viewport, prevViewport)) {
            return;
        }
        // Both paths are notified; requestRenderScaledSheet itself does nothing unless the current
        // sheet uses PLAIN scaling.
        requestRenderScaledSheet();
        mScaledSheetTiler.setScaleAndViewport(scale, viewport);
    }

    /**
     * A non-PLAIN method discards the single scaled sheet; only TILED turns the tiler on.
     */
    private void switchScalingMethod(ScalingMethod method) {
        if (method != ScalingMethod.PLAIN) {
            nullifyScaledSheet();
        }
        mScaledSheetTiler.setActive(method == ScalingMethod.TILED);
    }

    /** mCurrentPageNoの値を返します。 */
    public int getCurrentPageNo() {
        return mCurrentPageNo;
    }

    /**
     * mCurrentPageNoを設定し、それに合わせてSheetsを更新する。 targetPageNoが不正な場合はfalseを返し、 targetPageNoが有効な場合はtrueを返す。
     *
     * @param targetPageNo
     * @return setに成功した場合はtrue、そうでない場合はfalse
     */
    private boolean setCurrentPageNo(int targetPageNo) {
        // Covers both Integer.MIN_VALUE and pages outside getMinPageNo()..getMaxPageNo().
        if (!isValidPageNo(targetPageNo)) {
            // 不正な値が入力された時
            return false;
        }
        mCurrentPageNo = targetPageNo;

        // The background learns the new page (message 1, page in arg1) before any render request
        // for it is queued.
        mBackgroundHandler.sendMessage(1, targetPageNo, 0);
        // Every slot is flagged without rendering yet, so one request goes out below instead of
        // one per slot.
        invalidateAllSheets(false);
        // Slots that do not hold the new page are freed, and the first missing or stale slot is
        // requested.
        validateAllSheets();

        // mCurrentSheetIndex is not moved; the current slot simply gets re-rendered for the new
        // page.
        mScaledSheetTiler.setPageNo(targetPageNo);
        return true;
    }

    /**
     * With a current sheet, every page it shows is returned (for example [4, 5]); otherwise only
     * mCurrentPageNo, which may still be Integer.MIN_VALUE.
     */
    public int[] getCurrentPageNos() {
        RenderedSheet sheet = mSheets[mCurrentSheetIndex];
        if (sheet == null) {
            return new int[] {mCurrentPageNo};
        } else {
            return createRangeArray(sheet.minPageNo, sheet.maxPageNo);
        }
    }

    /**
     * Depends on the seek state; the three branches below differ in whether a running task is
     * replaced or only its target changes.
     */
    public void seekByReference(Serializable targetReference) {
        switch (mSeekState) {
            // The pending position request is no longer needed, because the caller supplied the
            // target.
            case REQUESTING_REFERENCE:
                changeStateToPaginating(targetReference);
                break;
            // Pagination keeps running; onContentPaginated resolves the new target when it
            // finishes.
            case PAGINATING:
                mTargetReference = targetReference;
                break;
            // Any running resolution is cancelled and restarted with the new reference.
            case RESOLVING_REFERENCE:
            case IDLE:
                changeStateToResolvingReference(targetReference);
                break;
        }
    }

    /**
     * 指定のページ番号にjumpできたかどうかを返す.
     *
     * @param targetPageNo 指定のページ番号
     * @param isSpeculativeSeek trueならmTargetReferenceをnullにする
     */
    public boolean seekByPageNo(int targetPageNo, boolean isSpeculativeSeek) {
        // Page numbers are meaningless before pagination completes, so those states refuse the
        // seek.
        switch (mSeekState) {
            case REQUESTING_REFERENCE:
            case PAGINATING:
                return false;
            // An explicit page jump overrides a pending reference resolution.
            case RESOLVING_REFERENCE:
                changeStateToIdle();
                break;
            case IDLE:
                break;
            default:
                throw new AssertionError();
        }
        // Clearing the target means a later repaginate() first asks the background for the current
        // position instead of returning to an old reference.
        if (isSpeculativeSeek) {
            mTargetReference = null;
        }
        return setCurrentPageNo(targetPageNo);
    }

    /** returns whether there is a neighbor sheet in the direction readable starting from current position. returns null iff there is no current sheet. */
    public Boolean hasNeighborSheet(LogicalDirection dir) {
        // Checks without switching, so nothing changes; true means the neighbouring page is inside
        // the book.
        return checkOrSwitchToNeighborSheet(dir, false);
    }

    /** returns if the seek was performed. */
    public boolean switchToNeighborSheet(LogicalDirection dir) {
        Boolean b = checkOrSwitchToNeighborSheet(dir, true);
        // Both null (no current sheet) and false count as not switched.
        return (b != null) && b;
    }

    /** returns null iff there is no current sheet. */
    private Boolean checkOrSwitchToNeighborSheet(
            LogicalDirection dir, boolean actuallySwitch) {
        // Needs a current sheet because the neighbour page is computed from its edges.
        int currentIndex = mCurrentSheetIndex;
        RenderedSheet currentSheet = mSheets[currentIndex];
        if (currentSheet == null) {
            return null;
        }
        int neighborPageNo;
        int neighborIndex;
        switch (dir) {
            case BACKWARD:
                // Example: a current sheet of pages 4–5 has page 3 as its backward neighbour and
                // page 6 as its forward one.
                neighborPageNo = currentSheet.minPageNo - 1;
                neighborIndex = currentIndex - 1;
                break;
            case FORWARD:
                neighborPageNo = currentSheet.maxPageNo + 1;
                neighborIndex = currentIndex + 1;
                break;
            default:
                throw new AssertionError();
        }
        // At either end of the book the neighbour page is out of range, so the answer is false
        // even though a current sheet exists.
        if (!isValidPageNo(neighborPageNo)) {
            return false;
        }
        // Normalizing after the range check wraps the slot: moving forward from slot 2 lands on
        // slot 0.
        neighborIndex = normalizeIndex(neighborIndex);

        // Switching only moves the ring pointer. Existing sheets are kept, and validateAllSheets
        // frees the slot that no longer abuts the new current one and requests its replacement.
        if (actuallySwitch) {
            mTargetReference = null;
            mCurrentPageNo = neighborPageNo;
            mCurrentSheetIndex = neighborIndex;
            mBackgroundHandler.sendMessage(1, neighborPageNo, 0);
            validateAllSheets();
            mScaledSheetTiler.setPageNo(neighborPageNo);
        }
        return true;
    }

    /**
     * Returns null while no current sheet exists; otherwise the sheet image computes the bounds
     * with the current page progression direction.
     */
    public Rect computeNeighborPageBounds(
            LogicalDirection dir,
            int touchX,
            int touchY) {
        RenderedSheet sheet = mSheets[mCurrentSheetIndex];
        if (sheet == null) {
            return null;
        }
        return sheet.sheetImage.computeNeighborPageBounds(dir, touchX, touchY, mPageProgressionDirection);
    }

    /**
     * Normal order is REQUESTING_REFERENCE → PAGINATING → RESOLVING_REFERENCE (only with a target)
     * → IDLE, and seeks can jump into the middle.
     */
    private enum SeekState {
        REQUESTING_REFERENCE,
        PAGINATING,
        RESOLVING_REFERENCE,
        IDLE
    }

    /**
     * Cancels without interrupting and drops the reference, so the task's done message fails the
     * identity check in the result handlers.
     */
    private void stopCurrentSeekTask() {
        if (mCurrentSeekTask != null) {
            // cancel(false) lets a task already running on the background finish; its result is
            // then ignored.
            mCurrentSeekTask.cancel(false);
            mCurrentSeekTask = null;
        }
    }

    /**
     * Starts the first step of repagination from an unknown position.
     */
    private void changeStateToRequestingReference() {
        stopCurrentSeekTask();
        mSeekState = SeekState.REQUESTING_REFERENCE;
        // The broker carries no input. Its done message reaches onReferenceObtained, which uses
        // the Index result.
        mCurrentSeekTask = new TaskBroker<>(null);
        mCurrentSeekTask.addDoneMessage(
                mForegroundHandler.obtainMessage(MSG_REFERENCE_OBTAINED, mCurrentSeekTask));
        mBackgroundHandler.sendMessage(18, mCurrentSeekTask);
    }

    /**
     * With mIsActive false, only a null broker is sent and mCurrentSeekTask stays null, so the
     * state waits in PAGINATING until start() repaginates.
     */
    private void changeStateToPaginating(Serializable targetReference) {
        stopCurrentSeekTask();
        mSeekState = SeekState.PAGINATING;
        mTargetReference = targetReference;
        if (!mIsActive) {
            mBackgroundHandler.removeMessages(12);
            mBackgroundHandler.sendMessage(12, (TaskBroker<?, ?>) null);
            return;
        }
        // The view size and advertisement manager are queued before the pagination broker, so the
        // background has them when it paginates.
        mCallback.onPaginationStarting();
        mBackgroundHandler.removeMessages(5);
        mBackgroundHandler.sendMessage(5, mViewSize);
        mCurrentSeekTask = new TaskBroker<>(targetReference);
        mCurrentSeekTask.addDoneMessage(
                mForegroundHandler.obtainMessage(MSG_BOOK_PAGINATED, mCurrentSeekTask));
        // The advertisement manager is read from the field at this moment, so
        // setAdvertisementManager must be called before pagination for it to count.
        mBackgroundHandler.removeMessages(52);
        mBackgroundHandler.sendMessage(
                52, mAdvertisementManager);
        mBackgroundHandler.removeMessages(12);
        mBackgroundHandler.sendMessage(12, mCurrentSeekTask);
    }

    /**
     * Shares message 19 with requestPageNo; the broker's done message reaches onReferenceResolved.
     */
    private void changeStateToResolvingReference(Serializable targetReference) {
        stopCurrentSeekTask();
        mSeekState = SeekState.RESOLVING_REFERENCE;
        mTargetReference = targetReference;
        mCurrentSeekTask = new TaskBroker<>(targetReference);
        mCurrentSeekTask.addDoneMessage(
                mForegroundHandler.obtainMessage(MSG_REFERENCE_RESOLVED, mCurrentSeekTask));
        mBackgroundHandler.sendMessage(19, mCurrentSeekTask);
    }

    /**
     * Cancels any running task, which makes late results from it harmless.
     */
    private void changeStateToIdle() {
        stopCurrentSeekTask();
        mSeekState = SeekState.IDLE;
    }

    /**
     * 現在のsheetとその前後のsheetが期待される場所に存在し、かつ無効化されていないかを検証する。<br>
     * 不足がある場合はレンダリングを要求する。
     *
     * @return validなMain Sheetが揃っている場合にtrue
     */
    private boolean validateAllSheets() {
        // Runs validateMainSheet on the current slot, then on both neighbours, asking each for the
        // page just past the current sheet's edges.
        int currentPageNo = mCurrentPageNo;
        int currentIndex = mCurrentSheetIndex;

        boolean result = true;
        // The non-short-circuit & makes every check run, so each stale slot is freed even after
        // one has already failed.
        result = result & validateMainSheet(currentIndex, currentPageNo);
        RenderedSheet currentSheet = mSheets[currentIndex];
        // Without a current sheet the neighbours are not checked, because their expected pages are
        // unknown.
        if (currentSheet != null) {
            result = result & validateMainSheet(currentIndex + 1, currentSheet.maxPageNo + 1);
            result = result & validateMainSheet(currentIndex - 1, currentSheet.minPageNo - 1);
        }
        if (!result) {
            // Main Sheetsに不足がある場合には
            // レンダリングをリクエストする
            requestRenderMainSheets();
        }
        return result;
    }

    /**
     * sliceIndex番目のRenderedSheetがmainPageNoを含み、かつvalidなsheetであるときのみtrueを返します。 mainPageNoを含まない場合はそのsheetを破棄します。
     *
     * @param sliceIndex 正規化前のindex
     * @param mainPageNo
     * @return validな場合true
     */
    private boolean validateMainSheet(int sliceIndex, int mainPageNo) {
        // Raw indices such as current - 1 = -1 are normalized here (to 2).
        int sheetIndex = normalizeIndex(sliceIndex);
        RenderedSheet sheet = mSheets[sheetIndex];
        // A slot that is empty or holds the wrong page is freed; only a slot holding the right
        // page survives.
        if (sheet == null || !sheet.containsPageNo(mainPageNo)) {
            nullifySheetWithIndex(sheetIndex);
            return false;
        }
        // A sheet holding the right page but flagged stale is kept for display yet reported
        // invalid, so it is re-rendered.
        return !mSheetInvalidations[sheetIndex];
    }

    /** sheetsをすべて無効とし、immediateがtrueならレンダリングを要求します。 */
    public void invalidateAllSheets(boolean immediate) {
        // The full int range overlaps every sheet, so every slot is flagged.
        invalidateSheetWithPageNo(Integer.MIN_VALUE, Integer.MAX_VALUE, immediate);
    }

    /**
     * 指定したページ（群）の画像を古いものにします。
     *
     * @param fromPageNo ページ番号
     * @param toPageNo ページ番号
     * @param immediate trueならば無効化したsheetのレンダリングを要求する
     */
    private void invalidateSheetWithPageNo(int fromPageNo, int toPageNo, boolean immediate) {
        // Flags every slot whose sheet overlaps fromPageNo..toPageNo, and every empty slot as
        // well.
        boolean shouldRequestRenderMainSheets = false;
        for (int i = 0; i < MAIN_SHEET_COUNT; i++) {
            RenderedSheet sheet = mSheets[i];
            if (sheet == null) {
                // sheetsで足りないので、requestRenderMainSheets()を実行する
                shouldRequestRenderMainSheets = true;
            } else {
                // Example: a sheet of pages 4–5 with a range 6–9 has max 5 < 6, so it is skipped;
                // with a range 5–9 it overlaps and is flagged.
                if (sheet.minPageNo > toPageNo || sheet.maxPageNo < fromPageNo) {
                    // このsheetは指定範囲外なので更新不要
                    continue;
                } else {
                    shouldRequestRenderMainSheets = true;
                }
            }
            // Empty slots fall through to here too, so they are marked for rendering.
            mSheetInvalidations[i] = true;
            if (i == mCurrentSheetIndex) {
                mCallback.onCurrentSheetInvalidated();
            }
        }
        // With immediate false the flags only take effect at the next validateAllSheets or
        // requestRenderMainSheets.
        if (immediate && shouldRequestRenderMainSheets) {
            requestRenderMainSheets();
        }
    }

    /**
     * sheets[sheetIndex]をrecycleしてnullにし、保持していたBitmapを返します。
     *
     * @param sheetIndex
     */
    private Bitmap recycleSheetWithIndex(int sheetIndex) {
        RenderedSheet sheet = mSheets[sheetIndex];
        if (sheet == null) {
            return null;
        }
        Bitmap bitmap = sheet.sheetImage.recycle();
        mSheets[sheetIndex] = null;
        // Emptying the current slot is reported the same way as flagging it stale.
        if (sheetIndex == mCurrentSheetIndex) {
            mCallback.onCurrentSheetInvalidated();
        }
        return bitmap;
    }

    /**
     * sheets[sheetIndex]をrecycleしてnullにし、保持していたBitmapを回収します。
     *
     * @param sheetIndex
     */
    private void nullifySheetWithIndex(int sheetIndex) {
        // Combines removal with handing the bitmap back to the background for reuse; an empty slot
        // yields null, which reclaimBitmap ignores.
        Bitmap bitmap = recycleSheetWithIndex(sheetIndex);
        reclaimBitmap(bitmap);
    }

    /**
     * Unlike recycleSheetWithIndex, this gives the bitmap to the caller; obtainBitmap reuses it
     * this way.
     */
    private Bitmap recycleScaledSheet() {
        RenderedSheet sheet = mScaledSheet;
        if (sheet == null) {
            return null;
        }
        Bitmap bitmap = sheet.sheetImage.recycle();
        // The field is cleared, so getScaledSheets returns nothing until a new scaled sheet
        // arrives.
        mScaledSheet = null;
        return bitmap;
    }

    private void nullifyScaledSheet() {
        Bitmap bitmap = recycleScaledSheet();
        reclaimBitmap(bitmap);
    }

    /**
     * Clears the three main slots, the scaled sheet and every tile; invalidation flags are left
     * untouched.
     */
    private void nullifyAllSheets() {
        for (int i = 0; i < mSheets.length; i++) {
            nullifySheetWithIndex(i);
        }
        nullifyScaledSheet();
        mScaledSheetTiler.clearAll();
    }

    /** 現在、次、前の順に、欠けているか無効なsheetを一つ探してレンダリングを要求する。 */
    private void requestRenderMainSheets() {
        // Only one request of this kind is queued at a time. Each accepted sheet calls
        // validateAllSheets, which sends the next request, so the slots fill one by one.
        if (mBackgroundHandler.hasMessages(2)) {
            return;
        }
        // Render requests wait until seeking has finished.
        if (mSeekState != SeekState.IDLE) {
            return;
        }
        int currentIndex = mCurrentSheetIndex;
        RenderedSheet currentSheet = mSheets[currentIndex];
        // Priority is current, then next, then previous, so the visible page is always rendered
        // first.
        boolean isCurrentSheetInvalid =
                (currentSheet == null) || (mSheetInvalidations[currentIndex]);
        if (isCurrentSheetInvalid) {
            // The flag is cleared when the request is sent, so an invalidation that arrives during
            // rendering sets it again and causes another pass.
            mSheetInvalidations[currentIndex] = false;
            mBackgroundHandler.sendMessage(
                    2, mCurrentPageNo, currentIndex);
            return;
        }

        // Page arg1 is the first page after the current sheet and arg2 is the slot to fill; the
        // previous slot below uses the page just before the current sheet.
        int secondIndex = normalizeIndex(currentIndex + 1);
        boolean isSecondSheetInvalid =
                (mSheets[secondIndex] == null) || (mSheetInvalidations[secondIndex]);
        if (isSecondSheetInvalid) {
            mSheetInvalidations[secondIndex] = false;
            mBackgroundHandler.sendMessage(
                    2, currentSheet.maxPageNo + 1, secondIndex);
            return;
        }

        int thirdIndex = normalizeIndex(currentIndex - 1);
        boolean isThirdSheetInvalid =
                (mSheets[thirdIndex] == null) || (mSheetInvalidations[thirdIndex]);
        if (isThirdSheetInvalid) {
            mSheetInvalidations[thirdIndex] = false;
            mBackgroundHandler.sendMessage(
                    2, currentSheet.minPageNo - 1, thirdIndex);
            return;
        }
    }

    /**
     * Also called on scale, viewport or sheet changes to refresh the single zoomed image.
     */
    private void requestRenderScaledSheet() {
        // Any queued request for an older scale or viewport is dropped first, even if this call
        // sends none.
        mBackgroundHandler.removeMessages(3);
        if (mSeekState != SeekState.IDLE) {
            return;
        }
        if (mViewport == null) {
            return;
        }
        RenderedSheet currentSheet = getCurrentSheet();
        if (currentSheet == null) {
            return;
        }
        if (currentSheet.sheetImage.getScalingMethod() != ScalingMethod.PLAIN) {
            return;
        }
        // The viewport object itself goes in obj and the scale goes in the data bundle under
        // "scale".
        Message msg = Message.obtain();
        msg.what = 3;
        // mViewport is sent by reference, not copied.
        msg.obj = mViewport;
        msg.getData().putFloat("scale", mScale);
        mBackgroundHandler.sendMessage(msg);
    }

    /**
     * True whenever any of the three slots is empty; a slot that is full but flagged stale still
     * counts as done.
     */
    public boolean isRendering() {
        for (int i = 0; i < MAIN_SHEET_COUNT; i++) {
            if (mSheets[i] == null) {
                return true;
            }
        }
        return false;
    }

    public boolean isPaginating() {
        return (mSeekState == SeekState.PAGINATING);
    }

    public RenderedSheet getPreviousSheet() {
        return mSheets[normalizeIndex(mCurrentSheetIndex - 1)];
    }

    public RenderedSheet getCurrentSheet() {
        return mSheets[mCurrentSheetIndex];
    }

    public RenderedSheet getNextSheet() {
        return mSheets[normalizeIndex(mCurrentSheetIndex + 1)];
    }

    /**
     * The result depends on the current sheet's scaling method: PLAIN yields the single scaled
     * sheet (or none), TILED yields the tiler, which is itself iterable.
     */
    public Iterable<RenderedSheet> getScaledSheets() {
        RenderedSheet currentSheet = getCurrentSheet();
        if (currentSheet == null) {
            return Collections.emptyList();
        }
        switch (currentSheet.sheetImage.getScalingMethod()) {
            case PLAIN:
                if (mScaledSheet == null) {
                    return Collections.emptyList();
                } else {
                    return Collections.singleton(mScaledSheet);
                }
            // Any other scaling method reaches the AssertionError below.
            case TILED:
                return mScaledSheetTiler;
        }
        throw new AssertionError();
    }

    public Bitmap obtainBitmap() {
        // scaledSheetが保持するBitmapを再利用する
        Bitmap restoredBitmap = recycleScaledSheet();
        // The scaled sheet's bitmap is taken out first, so its memory can serve the new
        // allocation.
        try {
            Bitmap allocatedBitmap =
                    BitmapAllocator.allocate(mViewSize, restoredBitmap);
            return allocatedBitmap;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the old bitmap is returned as-is if it is still usable;
            // otherwise null means no bitmap is available.
            if ((restoredBitmap == null) || restoredBitmap.isRecycled()) {
                return null;
            } else {
                return restoredBitmap;
            }
        }
    }

    /**
     * Null or already recycled bitmaps are ignored; any other bitmap goes to the background for
     * reuse (message 30).
     */
    public void reclaimBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        mBackgroundHandler.sendMessage(30, bitmap);
    }

    /**
     * Uses the same message code 18 as changeStateToRequestingReference, with a caller-owned
     * broker.
     */
    public void requestCaptionedPermanentReference(TaskBroker<PointF, Index> broker) {
        mBackgroundHandler.sendMessage(18, broker);
    }

    /** Indicesの一覧を要求します。 */
    public ListenableFuture<List<Index>> requestCaptionedPermanentReferenceList() {
        // The returned future is the same object sent as the payload; the caller waits on it.
        SettableFuture<List<Index>> future = SettableFuture.create();
        mBackgroundHandler.sendMessage(42, future);
        return future;
    }

    /** referenceに対応するpageNoを要求します。 */
    public void requestPageNo(TaskBroker<Serializable, Integer> broker) {
        // Uses the same message code 19 as changeStateToResolvingReference, but the result goes to
        // the caller's broker, not to the seek state machine.
        mBackgroundHandler.sendMessage(19, broker);
    }

    public void requestLinkHighlightPath(TaskBroker<PointF, Path> broker) {
        mBackgroundHandler.sendMessage(
                20, broker);
    }

    public void requestLinkTarget(TaskBroker<PointF, LinkTarget> broker) {
        mBackgroundHandler.sendMessage(
                21, broker);
    }

    public void requestImageURI(TaskBroker<PointF, LinkTarget> broker) {
        mBackgroundHandler.sendMessage(41, broker);
    }

    /** SpanのClassAttrを要求します */
    public void requestClassAttrOfSpan(TaskBroker<PointF, String> broker) {
        mBackgroundHandler.sendMessage(44, broker);
    }

    public void requestText(TaskBroker<Integer, String> broker) {
        mBackgroundHandler.sendMessage(25, broker);
    }

    public void requestTextAroundPoint(TaskBroker<PointF, TextAndIndex> broker) {
        mBackgroundHandler.sendMessage(22, broker);
    }

    /** 青空文庫用 */
    public void requestAozoraTextPositionInfo(
            TaskBroker<PointF, int[]> broker) {
        mBackgroundHandler.sendMessage(
                23, broker);
    }

    /**
     * The broker's input type is unconstrained; only its List<Index> result type is fixed.
     */
    public void requestIndexList(TaskBroker<?, List<Index>> broker) {
        mBackgroundHandler.sendMessage(24, broker);
    }

    public SearchManager getSearchManager() {
        return mSearchManager;
    }

    public void startSelection(PointF point) {
        mBackgroundHandler.sendMessage(32, point);
    }

    public void endSelection() {
        mBackgroundHandler.sendEmptyMessage(33);
    }

    public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
        mBackgroundHandler.sendMessage(36, event);
    }

    public void handleSelectionTouchEvent(SelectionMotionEvent event) {
        mBackgroundHandler.sendMessage(34, event);
    }

    /**
     * The color goes in arg1 and the id in obj. Completion is reported back through
     * MSG_HIGHLIGHT_ADDED.
     */
    public void addHighlightFromCurrentSelection(String highlightId, int color) {
        mBackgroundHandler.sendMessage(37, color, 0, highlightId);
    }

    public void removeHighlight(String highlightId) {
        mBackgroundHandler.sendMessage(38, highlightId);
    }

    /**
     * The lifecycle calls below each forward one empty message; none of them change local state.
     */
    public void onStart() {
        mBackgroundHandler.sendEmptyMessage(13);
    }

    public void onStop() {
        mBackgroundHandler.sendEmptyMessage(14);
    }

    public void onPause() {
        mBackgroundHandler.sendEmptyMessage(15);
    }

    public void onResume() {
        mBackgroundHandler.sendEmptyMessage(16);
    }

    public void onDestory() {
        mBackgroundHandler.sendEmptyMessage(17);
    }

    /**
     * The thumbnail size travels as arg1 (width) and arg2 (height).
     */
    public void requestPageThumbnail(TaskBroker<Integer, Bitmap> broker, Size2D size) {
        mBackgroundHandler.sendMessage(43, size.getWidth(), size.getHeight(), broker);
    }

    public void addExtraHighlight(ExtraHighlight highlight) {
        mBackgroundHandler.sendMessage(45, highlight);
    }

    public void clearExtraHighlights() {
        mBackgroundHandler.sendEmptyMessage(46);
    }

    public void postContentMessage(ContentMessage message) {
        mBackgroundHandler.sendMessage(47, message);
    }

    public void notifyOnPageScroll(PageView.ScrollState state) {
        mBackgroundHandler.sendMessage(48, state);
    }

    public void setUserEventListenerEnabled(boolean enabled) {
        mBackgroundHandler.sendMessage(49, Boolean.valueOf(enabled));
    }

    public void setAudioPlayingType(PageView.AudioPlayingType type) {
        mBackgroundHandler.sendMessage(50, type);
    }

    public void postMediaEnded(int mediaIndex) {
        mBackgroundHandler.sendMessage(51, Integer.valueOf(mediaIndex));
    }

    /**
     * Not forwarded when set; it is sent each time pagination starts.
     */
    private AdvertisementManager mAdvertisementManager;
    public void setAdvertisementManager(AdvertisementManager advertisementManager) {
        mAdvertisementManager = advertisementManager;
    }

    /**
     * Only the newest broker stays queued; an earlier queued one is removed.
     */
    public void requestAllLinkHighlightPath(TaskBroker<Void, LinkHighlightArea[]> broker) {
        mBackgroundHandler.removeMessages(53);
        mBackgroundHandler.sendMessage(53, broker);
    }

    public void setScalesContentLayoutToDensity(float density) {
        mBackgroundHandler.sendMessage(54, Float.valueOf(density));
    }

    /**
     * Forwarded only by start(), so a manager set later takes effect at the next start().
     */
    private DynamicAdvertisementManager mDynamicAdvertisementManager;
    public void setDynamicAdvertisementManager(DynamicAdvertisementManager dynamicAdvertisementManager) {
        mDynamicAdvertisementManager = dynamicAdvertisementManager;
    }
}
