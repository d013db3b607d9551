/*
 * Relays work between the foreground thread and a ComicContentOperator that runs behind a
 * SuspendableHandler. Requests, settings and tasks go to the background as numbered messages, and
 * results come back through mForegroundHandler, which passes them to the Callback. A seek state
 * machine handles repagination. It first asks for the current position, then paginates, then
 * resolves the target reference to a page. Each step has its own TaskBroker, and a result counts
 * only if its task is still mCurrentSeekTask. The constructor starts the background thread,
 * start() marks the proxy active and repaginates, and openContent hands over a book and paginates
 * toward an optional position.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Index;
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
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * background threadで動作するComicContentOperatorとの通信を行うクラス
 *
 */
public final class ComicContentOperatorProxy{
    private final String TAG = getClass().getSimpleName();

    /**
     * Modulus used by normalizeIndex to wrap a sheet index into 0..2.
     */
    static final int MAIN_SHEET_COUNT = 3;
    // scaledSheetの格納位置
    static final int SCALED_SHEET_INDEX = 3;
    // scaledSheetでのScaledTileのインデクス
    static final int SCALED_TILE_INDEX = 4;

    // background thread --> foreground thread へ送信されるメッセージ
    static final int MSG_LOW_RESOLUTION_MODE           = 1;
    static final int MSG_OUT_OF_MEMORY_ERROR           = 2;
    static final int MSG_NEW_RENDERED_SHEET            = 3;
    static final int MSG_BOOK_LOAD_ERROR               = 4;
    static final int MSG_BOOK_SIZE_ERROR               = 5;
    static final int MSG_BOOK_PAGINATION_ERROR         = 6;
    /**
     * Private because only the seek state machine posts it, through obtainMessage with the
     * TaskBroker itself as obj, so the handler can compare that task with mCurrentSeekTask.
     */
    private static final int MSG_BOOK_PAGINATED        = 7;
    /**
     * CONTENT_ADDED and CONTENT_CHANGED share one branch, which reads a page range from arg1 to
     * arg2.
     */
    static final int MSG_CONTENT_ADDED                 = 8;
    static final int MSG_CONTENT_CHANGED               = 9;
    private static final int MSG_REFERENCE_OBTAINED    = 10;
    private static final int MSG_REFERENCE_RESOLVED    = 11;
    /**
     * Carries the SearchManager.Result in obj and a page number in arg1.
     */
    static final int MSG_SEARCH_FINISHED               = 12;
    static final int MSG_END_SELECTION                 = 13;
    static final int MSG_SELECTION_CHANGED             = 14;
    static final int MSG_HIGHLIGHT_TAPPED              = 15;
    static final int MSG_HIGHLIGHT_ADDED               = 16;
    static final int MSG_HIGHLIGHT_REMOVED             = 17;
    static final int MSG_SHOW_CUSTOM_VIEW              = 18;
    static final int MSG_HIDE_CUSTOM_VIEW              = 19;
    static final int MSG_GET_DEFAULT_VIDEO_POSTER      = 20;
    static final int MSG_GET_VIDEO_LOADING_PROGRESS_VIEW = 21;
    static final int MSG_SINGLE_TAP                    = 22;
    static final int MSG_CONTENTMESSAGE                = 23;
    /**
     * Carries a Sheet[] from which notifyCurrentSheets picks the sheet nearest the viewport
     * centre.
     */
    static final int MSG_NOTIFY_CURRENT_SHEETS         = 24;
    /**
     * Carries a single Sheet that is passed straight to onNewSheet.
     */
    static final int MSG_NOTIFY_SHEET				= 25;

    /**
     * Every method here is called from mForegroundHandler or the seek state machine, so all calls
     * arrive on the thread that built the proxy.
     */
    public interface Callback extends UserEventListener{
        /**
         * Receives either a page within the PageNoManager range or Integer.MIN_VALUE when a
         * resolved reference fell outside it.
         */
        void requestSeek(int pageNo);

        void onLowResolutionMode(float zoomDownRatio);
        void onOutOfMemoryError(OutOfMemoryError e);
        void onBookLoadError();
        void onViewSizeError();
        void onPaginationError();
        void onCurrentSheetInvalidated();
        void onPaginationStarting();
        /**
         * successful is false when the pagination task produced a null direction.
         */
        void onPaginationFinished(boolean successful);
        void onNewRenderedSheet(RenderedSheet sheet);
        void onNewSheet(Sheet sheet);
        void onNewScaledSheet();

        void onNewScrollOffset(float scrollOffsetX, float scrollOffsetY);

        void endSelection(String aozoraData);
        void onSelectionPositionChanged(SelectionListener.SelectionState state);
        void onShowCustomView(CustomViewListener.CustomViewContainer container);
        void onHideCustomView();

        void onContentMessageCallback(ContentMessage message);
    }

    /**
     * Normal path: IDLE, then REQUESTING_REFERENCE via repaginate, then PAGINATING when the
     * reference arrives, then RESOLVING_REFERENCE if a target exists, then back to IDLE.
     * seekByReference and repaginate can jump between states at any point.
     */
    private enum SeekState{
        REQUESTING_REFERENCE,
        PAGINATING,
        RESOLVING_REFERENCE,
        IDLE
    }

    private final Callback mCallback;

    private Context mContext;

    // background threadで実行されるhandler
    private final SuspendableHandler mBackgroundHandler;

    // background threadで処理を行う本体
    private ComicContentOperator mComicContentOperator;

    /**
     * Taken from the operator in the constructor and shared with it; it supplies the page range
     * and the scroll extents used for clamping and seeking.
     */
    private final PageNoManager mPageNoManager;

    private SeekState mSeekState = SeekState.IDLE;
    /**
     * The only task whose completion message is acted on. Each state change cancels it and
     * replaces it, so results from older tasks fail the identity check.
     */
    private TaskBroker<?,?> mCurrentSeekTask = null;
    /**
     * Position to reach once pagination ends; null means seek to the first page.
     */
    private Serializable mTargetReference = null;

    private Book mBook = null;

    // foreground threadから設定されるパラメータ
    private Size2D mViewSize = new Size2D(0, 0);
    /**
     * Foreground copy of each setting, kept so the getters answer without a round trip to the
     * background thread.
     */
    private boolean mDrawGutter = true;
    private String mPreviewID = null;
    private Drawable mLoadingImage = null;

    /**
     * ARGB zero, which is fully transparent.
     */
    private int mLoadingImageBackgroundColor = 0x00000000;
    private int mSelectionHighlightColor = ContentOperator.DEFAULT_SELECTION_HIGHLIGHT_COLOR;
    private PageView.AnalysisListener mAnalysisListener = null;

    private CancellableThread mAnotherBackgroundThread = null;
    /**
     * May be null, in which case finished search results are dropped in handleMessage.
     */
    private SearchManager.ResultReceiver mSearchResultReceiver = null;
    private VideoSettingCallback mVideoSettingListener = null;

    // 以下はcontentOperatorからは参照できないものの、結果的に取得できるもの
    private PageProgressionDirection mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
    /**
     * Integer.MIN_VALUE means there is no current page; isValidPageNo rejects it, and pagination
     * resets to it.
     */
    private int mCurrentPageNo = Integer.MIN_VALUE;
    /**
     * Cache consulted first by getSheetForPageNo; cleared when pagination starts and set by
     * getCurrentPageForScrollOffset.
     */
    private Sheet mCurrentSheet = null;

    /**
     * Last scroll position along the active axis, compared with the next one to set isGoForward.
     */
    private int mScrollOffset = 0;
    /**
     * True only when the newest offset is strictly greater than the previous one; an equal offset
     * sets false.
     */
    private boolean isGoForward = true;
    /**
     * Set by seekByScrollOffset; notifyCurrentSheets does nothing until it is non-null.
     */
    private ScrollParam mScrollParam = null;
    /**
     * Must be set before seekByPageNo reaches the last page, where equals is called on it.
     */
    private PageView.ScrollDirection mScrollDirection;
    private PageView.AnimationType mAnimationType;
    /**
     * Stored only; it reaches the background thread at the next pagination.
     */
    private AdvertisementManager mAdvertisementManager;
    /**
     * Its bitmap is handed back through recycleScaledSheet so obtainBitmap can reuse it.
     */
    private RenderedSheet mScaledSheet;

    /**
     * When false, changeStateToPaginating sends the pagination code with a null payload and
     * returns early without notifying the callback.
     */
    private boolean mIsActive;

    /**
     * Snapshot of a scroll request, sent to the background thread and kept locally to choose the
     * current page.
     */
    public class ScrollParam{
        public Size2D mViewSize;
        public PageView.ScrollDirection mScrollDirection;
        public int mScrollX;
        public int mScrollY;
        /**
         * Divides the view size to express it in content units, so a scale of 2 halves the visible
         * span.
         */
        public float mScale;

        /**
         * True only for VERTICAL; every other direction is treated as horizontal by the callers.
         */
        public boolean isVertical(){
            boolean result = false;
            switch (mScrollDirection){
                case VERTICAL:
                    result = true;
                    break;
                default:
                    break;

            }
            return result;
        }
    }

    // background thread --> foreground threadへ送信されるメッセージの送信先
    private final Handler mForegroundHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_LOW_RESOLUTION_MODE:
                    Log.d(TAG + ":handleMessage(MSG_LOW_RESOLUTION_MODE)");
                    // obj is a boxed Float zoom-down ratio.
                    mCallback.onLowResolutionMode((Float)msg.obj);
                    break;
                case MSG_OUT_OF_MEMORY_ERROR:
                    Log.d(TAG + ":handleMessage(MSG_OUT_OF_MEMORY_ERROR)");
                    mCallback.onOutOfMemoryError((OutOfMemoryError)msg.obj);
                    break;
                case MSG_NOTIFY_SHEET:
                    Log.d(TAG + ":handleMessage(MSG_NOTIFY_SHEET)");
                    Sheet sheet = (Sheet)msg.obj;
                    mCallback.onNewSheet(sheet);
                    break;

                case MSG_BOOK_LOAD_ERROR:
                    Log.d(TAG + ":handleMessage(MSG_BOOK_LOAD_ERROR)");
                    mCallback.onBookLoadError();
                    break;
                case MSG_BOOK_PAGINATED:
                    Log.d(TAG + ":handleMessage(MSG_BOOK_PAGINATED)");
                    // Unchecked cast; obj is the task that changeStateToPaginating passed to
                    // obtainMessage.
                    onContentPaginated((TaskBroker<Serializable, PageProgressionDirection>)msg.obj);
                    break;
                case MSG_BOOK_SIZE_ERROR:
                    Log.d(TAG + ":handleMessage(MSG_BOOK_SIZE_ERROR)");
                    mCallback.onViewSizeError();
                    break;
                case MSG_BOOK_PAGINATION_ERROR:
                    Log.d(TAG + ":handleMessage(MSG_BOOK_PAGINATION_ERROR)");
                    mCallback.onPaginationError();
                    break;
                case MSG_CONTENT_ADDED:
                case MSG_CONTENT_CHANGED:
                    Log.d(TAG + ":handleMessage(MSG_CONTENT_ADDED/MSG_CONTENT_CHANGED)");
                    // invalidate is true, so rendered sheets for pages arg1 through arg2 are
                    // dropped.
                    invalidateSheetWithPageNo(msg.arg1, msg.arg2, true);
                    break;
                case MSG_REFERENCE_OBTAINED:
                    Log.d(TAG + ":handleMessage(MSG_REFERENCE_OBTAINED)");
                    onReferenceObtained((TaskBroker<Integer, Index>)msg.obj);
                    break;
                case MSG_REFERENCE_RESOLVED:
                    Log.d(TAG + ":handleMessage(MSG_REFERENCE_RESOLVED)");
                    onReferenceResolved((TaskBroker<Serializable, Integer>)msg.obj);
                    break;
                case MSG_SEARCH_FINISHED:
                    Log.d(TAG + ":handleMessage(MSG_SEARCH_FINISHED)");
                    SearchManager.Result result = (SearchManager.Result)msg.obj;
                    int page = msg.arg1;
                    if(mSearchResultReceiver!=null){
                        mSearchResultReceiver.onSearchFinished(result,page);
                    }
                    break;
                case MSG_END_SELECTION:
                    Log.d(TAG + ":handleMessage(MSG_END_SELECTION)");
                    int num = msg.arg1;
                    String text = (String) msg.obj;
                    mCallback.endSelection(text);
                    break;
                case MSG_SELECTION_CHANGED:
                    Log.d(TAG + ":handleMessage(MSG_SELECTION_CHANGED)");
                    int order =  msg.arg1;
                    SelectionListener.SelectionState state = (SelectionListener.SelectionState) msg.obj;
                    mCallback.onSelectionPositionChanged(state);
                    break;
                case MSG_SHOW_CUSTOM_VIEW:
                    Log.d(TAG + ":handleMessage(MSG_SHOW_CUSTOM_VIEW)");
                    CustomViewListener.CustomViewContainer container = (CustomViewListener.CustomViewContainer) msg.obj;
                    mCallback.onShowCustomView(container);
                    break;
                case MSG_HIDE_CUSTOM_VIEW:
                    Log.d(TAG + ":handleMessage(MSG_HIDE_CUSTOM_VIEW)");
                    mCallback.onHideCustomView();
                    break;
                case MSG_SINGLE_TAP:
                    Log.d(TAG + ":handleMessage(MSG_SINGLE_TAP)");
                    BookContentMotionEvent event = (BookContentMotionEvent) msg.obj;
                    mCallback.onSingleTapConfirmed(event);
                    break;
                case MSG_CONTENTMESSAGE:
                    Log.d(TAG + ":handleMessage(MSG_CONTENTMESSAGE)");
                    ContentMessage message = (ContentMessage) msg.obj;
                    mCallback.onContentMessageCallback(message);
                    break;
                case MSG_NOTIFY_CURRENT_SHEETS:
                    Log.d(TAG + ":handleMessage(MSG_NOTIFY_CURRENT_SHEETS)");
                    // Page selection needs mScrollParam, so this takes effect only after a scroll
                    // offset has been set.
                    Sheet[] sheets = (Sheet[])msg.obj;
                    notifyCurrentSheets(sheets);
                    break;
                default:
                    break;
            }
        }

        // Completion of the PAGINATING step. On success it records the page direction, then either
        // resolves the stored target or goes idle and seeks to the first page.
        private void onContentPaginated(TaskBroker<Serializable, PageProgressionDirection> task){
            // 現在のseekタスク以外からの完了通知は無視する
            if(task != mCurrentSeekTask){
                return;
            }

            PageProgressionDirection dir = null;
            try{
                // The task is already done when its done message arrives, so this does not wait.
                dir = task.getUninterruptibly();
            }catch(ExecutionException e){
                throw new AssertionError();
            }

            // 失敗時は、task.getUninterruptibly()はnullを返す
            boolean successful = (dir != null);
            if(successful){
                mPageProgressionDirection = dir;
            }

            // On failure the callback still fires, but the state stays PAGINATING with this task
            // current, so a later repaginate restarts pagination with the same target.
            mCallback.onPaginationFinished(successful);
            if(successful){
                // When a position was requested before or during pagination, resolving it decides
                // the page; otherwise the reader lands on the minimum page.
                if(mTargetReference != null){
                    changeStateToResolvingReference(mTargetReference);
                }else{
                    changeStateToIdle();
                    mCallback.requestSeek(mPageNoManager.getMinPageNo());
                }
            }
        }

        // Completion of the REQUESTING_REFERENCE step. The Index returned is the current position,
        // and its mPageReference becomes the target, so the reader comes back to the same place
        // after repagination.
        private void onReferenceObtained(TaskBroker<Integer, Index> task){
            if(task != mCurrentSeekTask){
                return;
            }

            Index perm = null;
            try{
                perm = task.getUninterruptibly();
            }catch(ExecutionException e){
                throw new AssertionError(e);
            }
            // A null result still triggers pagination, but with no target, which ends on the first
            // page.
            if(perm == null){
                // Permanent Referenceの取得に失敗した
                changeStateToPaginating(null);
            }else{
                changeStateToPaginating(perm.mPageReference);
            }
        }

        // Completion of the RESOLVING_REFERENCE step: turns the resolved page into a seek request.
        private void onReferenceResolved(TaskBroker<Serializable, Integer> task){
            if(task != mCurrentSeekTask){
                return;
            }

            int pageNo;
            int destLogicalPage;
            try{
                destLogicalPage = task.getUninterruptibly();
            }catch(ExecutionException e){
                throw new AssertionError(e);
            }

            // Example: with pages 1..120, a resolved 130 becomes Integer.MIN_VALUE, while 57 is
            // passed through unchanged.
            if(destLogicalPage < mPageNoManager.getMinPageNo() || mPageNoManager.getMaxPageNo() < destLogicalPage){
                // destLogicalPageが有効な範囲外の場合、無効な値に置き換える
                pageNo = Integer.MIN_VALUE;
            }else{
                pageNo = destLogicalPage;
            }
            // The state is IDLE before the callback runs, so any seekByReference or repaginate
            // made from inside requestSeek starts from IDLE.
            changeStateToIdle();
            mCallback.requestSeek(pageNo);
        }

    };

    /**
     * Builds the operator around mForegroundHandler so background results can be posted back. It
     * then wraps the operator in the background handler and starts that thread last, after all
     * fields are set.
     */
    public ComicContentOperatorProxy(Context context, Callback callback){
        if(context == null) throw new NullPointerException();
        if(callback == null) throw new NullPointerException();
        mContext = context;
        mCallback = callback;

        mComicContentOperator = new ComicContentOperator(mForegroundHandler);

        mBackgroundHandler = new SuspendableHandler(mComicContentOperator, "ContentOperator");
        mPageNoManager = mComicContentOperator.getPageNoManager();

        //スレッドスタート
        mBackgroundHandler.start();
    }

    /**
     * mIsActive is set before repaginate so the pagination step that follows really runs.
     */
    public void start(){
        mIsActive = true;
        repaginate();
    }
    /**
     * With mIsActive already false, the pagination reached through repaginate only sends a null
     * payload. Sheets and bitmaps are cleared afterwards.
     */
    public void stop(){
        mIsActive = false;
        repaginate();
        clearAllSheetsAndBitmaps();
    }
    /**
     * Code 31 is sent only while the background handler reports itself active.
     */
    private void clearAllSheetsAndBitmaps(){
        if(mBackgroundHandler.isActive()){
            mBackgroundHandler.sendEmptyMessage(31);
        }
    }

    /*
	 * 各種パラメータをbackground threadに伝達・保持する
     */
    public boolean gutterIsDrawn(){
        return mDrawGutter;
    }
    /**
     * Each setter removes pending messages with its own code before sending the new value. This
     * pattern recurs below, so that a burst of calls does not leave stale values queued ahead of
     * the latest one.
     */
    public void setGutterIsDrawn(boolean drawGutter){
        mDrawGutter = drawGutter;
        mBackgroundHandler.removeMessages(6);
        mBackgroundHandler.sendMessage(6, drawGutter);
    }
    public String getPreviewID(){
        return mPreviewID;
    }
    public void setPreviewID(String previewID){
        // Same pattern under code 7.
        mPreviewID = previewID;
        mBackgroundHandler.removeMessages(7);
        mBackgroundHandler.sendMessage(7, previewID);
    }

    public Drawable getLoadingImage(){
        return mLoadingImage;
    }
    public void setLoadingImage(Drawable loadingImage){
        mLoadingImage = loadingImage;
        mBackgroundHandler.removeMessages(8);
        mBackgroundHandler.sendMessage(8, loadingImage);
    }
    public int getLoadingImageBackgroundColor(){
        return mLoadingImageBackgroundColor;
    }
    /**
     * An int setting travels in arg1 with arg2 unused as 0.
     */
    public void setLoadingImageBackgroundColor(int loadingImageBackgroundColor){
        mLoadingImageBackgroundColor = loadingImageBackgroundColor;
        mBackgroundHandler.removeMessages(9);
        mBackgroundHandler.sendMessage(9, loadingImageBackgroundColor, 0);
    }

    public int getSelectionHighlightColor(){
        return mSelectionHighlightColor;
    }
    /**
     * Same pattern under code 35, with the colour in arg1.
     */
    public void setSelectionHighlightColor(int selectionHighlightColor){
        mSelectionHighlightColor = selectionHighlightColor;
        mBackgroundHandler.removeMessages(35);
        mBackgroundHandler.sendMessage(35, selectionHighlightColor, 0);
    }

    public PageView.AnalysisListener getAnalysisListener(){
        return mAnalysisListener;
    }
    /**
     * Same pattern under code 10; the listener object itself is queued.
     */
    public void setAnalysisListener(PageView.AnalysisListener listener){
        mAnalysisListener = listener;
        mBackgroundHandler.removeMessages(10);
        mBackgroundHandler.sendMessage(10, listener);
    }
    public VideoSettingCallback getVideoSettingListener(){
        return mVideoSettingListener;
    }
    public void setVideoSettingListener(VideoSettingCallback video){
        mVideoSettingListener = video;
        mBackgroundHandler.removeMessages(39);
        mBackgroundHandler.sendMessage(39, video);
    }

    public CancellableThread getAnotherBackgroundThread(){
        return mAnotherBackgroundThread;
    }
    /**
     * Same pattern under code 11.
     */
    public void setAnotherBackgroundThread(CancellableThread anotherThread){
        mAnotherBackgroundThread = anotherThread;
        mBackgroundHandler.removeMessages(11);
        mBackgroundHandler.sendMessage(11, anotherThread);
    }
    /**
     * Inclusive range: first 4 and last 6 give {4, 5, 6}. first equal to last + 1 gives an empty
     * array, and a larger first throws NegativeArraySizeException.
     */
    private static int[] createRangeArray(int first, int last){
        int[] result = new int[last - first + 1];
        for(int i = 0; i < result.length; i++){
            result[i] = first + i;
        }
        return result;
    }
    // 負の値も含めて0..MAIN_SHEET_COUNT-1に正規化する
    private static int normalizeIndex(int index){
        // Non-negative values wrap directly; for example 4 becomes 1.
        if(index >= 0){
            return index % MAIN_SHEET_COUNT;
        }
        // For a negative index, ~index equals -index-1, which is non-negative. Example: -1 gives 2
        // - 0 = 2, -3 gives 2 - 2 = 0, and -4 gives 2 - 0 = 2, the true modulo 3 in each case.
        return MAIN_SHEET_COUNT - 1 - ~index % MAIN_SHEET_COUNT;
    }
    /*
	 * 各種パラメータへのアクセス
     */
    public PageNoManager getPageNoManager(){
        return mPageNoManager;
    }
    public boolean isValidPageNo(int pageNo){
        // The sentinel is rejected before the range check. With pages 1..10, 0 is false and 10 is
        // true.
        if(pageNo == Integer.MIN_VALUE){
            return false;
        }
        int min = mPageNoManager.getMinPageNo();
        int max = mPageNoManager.getMaxPageNo();
        return min <= pageNo && pageNo <= max;
    }
    public PageProgressionDirection getPageProgressionDirection(){
        return mPageProgressionDirection;
    }
    public Size2D getViewSize(){
        return mViewSize;
    }
    public void setViewSize(Size2D viewSize){
        // viewSize must be non-null. An equal size is ignored, so repaginating happens only on a
        // real change.
        if(viewSize.equals(mViewSize)){
            return;
        }
        mViewSize = viewSize;
        repaginate();
    }

    /**
     * Clamps rect in place to the view scaled by scale. For example, a width of 1080 at scale 2
     * caps right at 2160, and negative left or top become 0.
     */
    private void trimViewportToViewSize(RectF rect, float scale){
        float viewWidth = mViewSize.getWidth() * scale;
        float viewHeight = mViewSize.getHeight() * scale;

        rect.left = Math.max(0f, rect.left);
        rect.top = Math.max(0f, rect.top);
        rect.right = Math.min(viewWidth, rect.right);
        rect.bottom = Math.min(viewHeight, rect.bottom);
    }

    public Book getBook(){
        return mBook;
    }

    /**
     * The book is queued before pagination starts. Pagination then runs directly with
     * undoParameter as the target, because there is no earlier position to ask for.
     */
    public void openContent(Book book, Serializable undoParameter){
        mBook = book;
        mBackgroundHandler.removeMessages(4);
        mBackgroundHandler.sendMessage(4, book);

        changeStateToPaginating(undoParameter);
    }
    /**
     * From IDLE, the current position is requested first so pagination can return to it. During
     * pagination or resolution, pagination restarts and keeps the pending target. While a request
     * is already out, nothing is done because pagination follows on its own.
     */
    public void repaginate(){
        switch(mSeekState){
            case IDLE:
                changeStateToRequestingReference();
                break;
            case PAGINATING:
            case RESOLVING_REFERENCE:
                changeStateToPaginating(mTargetReference);
                break;
            case REQUESTING_REFERENCE:
                break;
        }
    }
    public int getCurrentPageNo(){
        return mCurrentPageNo;
    }

    public void setScrollDirection(PageView.ScrollDirection scrollDirection){
        mScrollDirection = scrollDirection;
    }
    public void setAnimationType(PageView.AnimationType animationType){
        mAnimationType = animationType;
    }

    /**
     * Returns the first page of the sheet whose centre is nearest the viewport centre and caches
     * that sheet. sheets must be non-empty. A single sheet returns at once without updating
     * mCurrentSheet.
     */
    private int getCurrentPageForScrollOffset(ScrollParam sparam, Sheet[] sheets){
        int index = 0;
        int pageNo;
        if(sheets.length == 1){
            //一枚しかない場合すぐ返す
            return sheets[0].getMinPageNo();
        }
        int distance = Integer.MAX_VALUE;
        int finIndex = 0;
        if(sparam.isVertical()){
            // Example: scrollY 1000, height 800 and scale 2 give a centre of 1200. A sheet at
            // offset 1000 with height 500 has centre 1250, a distance of 50. Ties keep the earlier
            // sheet because the test is strict.
            int half = sparam.mScrollY + (int)((mViewSize.getHeight() / sparam.mScale) / 2);
            for(Sheet sheet : sheets){
                int diff = Math.abs(half - Math.round((sheet.getVerticalScrollOffset() + (sheet.getSize().getHeight() / 2.0f))));
                if(distance > diff){
                    distance = diff;
                    finIndex = index;
                }
                index++;
            }
        }else{
            // An offset of 0 always maps to the first sheet.
            if(sparam.mScrollX == 0){
                //左端の場合は開始位置
                finIndex=0;
            }else if(sparam.mScrollX == mPageNoManager.getMaxHorizontalScrollOffset() - mViewSize.getWidth() / sparam.mScale){
                //右端の場合は最後
                finIndex=sheets.length-1;
            }else{
                int half = sparam.mScrollX + (int)((mViewSize.getWidth() / sparam.mScale) / 2);
                for(Sheet sheet : sheets){
                    int diff = Math.abs(half - Math.round((sheet.getHorizontalScrollOffset() + (sheet.getSize().getWidth() / 2.0f))));
                    if(distance > diff){
                        distance = diff;
                        finIndex = index;
                    }
                    index++;
                }
            }
        }
        mCurrentSheet = sheets[finIndex];
        pageNo = sheets[finIndex].getMinPageNo();
        return pageNo;
    }


    /**
     * Picks the offset on the active axis, derives the direction of travel from the previous
     * offset, keeps the parameters for notifyCurrentSheets and queues them under code 56.
     */
    private void setCurrentScrollOffset(ScrollParam scrollParam){
        Log.d("setCurrentScrollOffset() : call");
        int set = 0;
        if(scrollParam.isVertical()){
            set = scrollParam.mScrollY;
        }else{
            set = scrollParam.mScrollX;
        }
        if(mScrollOffset < set){
            isGoForward = true;
        }else{
            isGoForward = false;
        }
        mScrollOffset = set;
        mScrollParam = scrollParam;
        mBackgroundHandler.removeMessages(56);
        mBackgroundHandler.sendMessage(56, scrollParam);
    }

    /**
     * Queues the request under code 60 without touching mScrollOffset, isGoForward or
     * mScrollParam.
     */
    private void getSheetByScrollOffset(ScrollParam scrollParam){
        Log.d("getSheetByScrollOffset() : call");
        mBackgroundHandler.removeMessages(60);
        mBackgroundHandler.sendMessage(60, scrollParam);
    }

    /**
     * Runs when the background thread reports the visible sheets. Only a change of page updates
     * mCurrentPageNo, echoes it to the background under code 1 and invalidates the current sheet.
     */
    private void notifyCurrentSheets(Sheet[] sheets){
        if(mScrollParam!=null){
            int pageNo = getCurrentPageForScrollOffset(mScrollParam,sheets);
            if(pageNo!=mCurrentPageNo){
                mCurrentPageNo = pageNo;
                mBackgroundHandler.sendMessage(1,pageNo,0);
                mCallback.onCurrentSheetInvalidated();
            }
        }
    }

    /**
     * Answers from the cached sheet when it covers pageNo. Otherwise it posts a TaskBroker under
     * code 57 and blocks the calling thread until the background thread sets the result. A
     * cancelled task yields null, and a fetched sheet is not stored in the cache.
     */
    private Sheet getSheetForPageNo(int pageNo){
        if(mCurrentSheet!=null){
            if(mCurrentSheet.getMinPageNo() <= pageNo && mCurrentSheet.getMaxPageNo() >= pageNo){
                //保持しているSheetに含まれる場合はそのまま返す
                return mCurrentSheet;
            }
        }
        // Sentinel page: nothing is requested and null is returned.
        if(pageNo == Integer.MIN_VALUE){
            return null;
        }
        Sheet sheet = null;
        TaskBroker<Integer, Sheet> sheetgettask = new TaskBroker<>(pageNo);
        Log.d("getSheetForPageNo("+pageNo + ") : call");
        mBackgroundHandler.sendMessage(57, sheetgettask);
        try{
            sheet = sheetgettask.getUninterruptibly();
        }catch(CancellationException e){

        }catch(ExecutionException e){
            throw new AssertionError(e);
        }
        Log.d("getSheetForPageNo() : sheet:"+sheet);
        // Sent only after a fetch, not on a cache hit.
        mBackgroundHandler.sendMessage(1,pageNo,0);
        return sheet;
    }

    /**
     * 現在のページ番号が含まれるSheetの、最小ページ番号から最大ページ番号までの範囲を返す
     * Sheetが取得できない場合は現在のページ番号のみを返す
     * @return
     */
    public int[] getCurrentPageNos(){
        Sheet sheet = getSheetForPageNo(mCurrentPageNo);

        if(sheet == null){
            return new int[]{mCurrentPageNo};
        }
        return createRangeArray(sheet.getMinPageNo(), sheet.getMaxPageNo());
    }

    /**
     * From IDLE or RESOLVING_REFERENCE, resolving restarts with the new reference. During
     * pagination, the reference is stored for onContentPaginated. While the current position is
     * still being requested, that request is dropped and pagination goes straight toward the new
     * reference.
     */
    public void seekByReference(Serializable reference){
        switch(mSeekState){
            case IDLE:
                changeStateToResolvingReference(reference);
                break;
            case PAGINATING:
                mTargetReference = reference;
                break;
            case RESOLVING_REFERENCE:
                changeStateToResolvingReference(reference);
                break;
            case REQUESTING_REFERENCE:
                changeStateToPaginating(reference);
                break;
        }
    }
    /**
     * Scrolls to the start of the sheet containing pageNo. Returns false when no sheet is
     * available, and mCurrentPageNo is left as it is.
     */
    public boolean seekByPageNo(int pageNo){

        Sheet sheet = getSheetForPageNo(pageNo);

        if(sheet == null){
            return false;
        }
        float scrollOffsetX = sheet.getHorizontalScrollOffset();
        float scrollOffsetY = sheet.getVerticalScrollOffset();

        // The last page pins the viewport to the end of the content. For example, a maximum
        // vertical offset of 20000 with a view height of 1800 gives 18200.
        if(pageNo == mPageNoManager.getMaxPageNo()){
            if(mScrollDirection.equals(PageView.ScrollDirection.VERTICAL)){
                scrollOffsetY = mPageNoManager.getMaxVerticalScrollOffset() - mViewSize.getHeight();
            }else{
                scrollOffsetX = mPageNoManager.getMaxHorizontalScrollOffset() - mViewSize.getWidth();
            }
        }

        mCallback.onNewScrollOffset(scrollOffsetX, scrollOffsetY);
        return true;
    }

    /**
     * スクロール位置を設定する。常にtrueを返す
     *
     */
    public boolean seekByScrollOffset(int x,int y,float scale){
        ScrollParam scrollParam = new ScrollParam();
        scrollParam.mScrollX = x;
        scrollParam.mScrollY = y;
        scrollParam.mViewSize = mViewSize;
        scrollParam.mScrollDirection = mScrollDirection;
        scrollParam.mScale = scale;
        Log.d("ComicContentOperatorProxy:seekByScrollOffset()");
        setCurrentScrollOffset(scrollParam);
        return true;
    }

    /**
     * スクロール位置を変更せずに、渡された値に対応するSheetを要求する
     *
     */
    public void getSheetByScrollOffset(int x,int y,float scale){
        ScrollParam scrollParam = new ScrollParam();
        scrollParam.mScrollX = x;
        scrollParam.mScrollY = y;
        scrollParam.mViewSize = mViewSize;
        scrollParam.mScrollDirection = mScrollDirection;
        scrollParam.mScale = scale;
        Log.d("ComicContentOperatorProxy:getSheetByScrollOffset()");
        getSheetByScrollOffset(scrollParam);
    }
    public boolean isValidScrollOffset(int scrollOffset){
        return false;
    }

    public Rect computeNeighborPageBounds(LogicalDirection direction, int basePageNo, int baseScrollOffset){
        return null;
    }

    public Boolean hasNeighborSheet(LogicalDirection direction){
        return checkOrSwitchToNeighborSheet(direction, false);
    }
    /**
     * A null result counts as false.
     */
    public boolean switchToNeighborSheet(LogicalDirection direction){
        Boolean seekSuccessful = checkOrSwitchToNeighborSheet(direction, true);
        return (seekSuccessful != null && seekSuccessful);
    }
    /**
     * The neighbour lies one page past the edge of the current sheet. For a sheet covering 5..6,
     * FORWARD gives 7 and BACKWARD gives 4. An invalid destination or a missing sheet returns
     * false.
     */
    private Boolean checkOrSwitchToNeighborSheet(LogicalDirection direction, boolean doSeek){
        int current = getCurrentPageNo();
        Sheet sheet = getSheetForPageNo(current);

        if(sheet == null){
            return false;
        }
        int destinationPageNo;
        switch(direction){
            case FORWARD:
                destinationPageNo = sheet.getMaxPageNo() + 1;
                break;
            case BACKWARD:
                destinationPageNo = sheet.getMinPageNo() - 1;
                break;
            default:
                throw new AssertionError();
        }
        if(!isValidPageNo(destinationPageNo)){
            return false;
        }
        if(doSeek){
            seekByPageNo(destinationPageNo);
        }
        return true;
    }

    public boolean isRendering(){
        return false;
    }

    private boolean validateAllSheets(){
        return false;
    }
    /**
     * cancel(false) asks the task to stop without interrupting it. Clearing the field makes any
     * late done message fail the identity check.
     */
    private void stopCurrentSeekTask(){
        if(mCurrentSeekTask != null){
            mCurrentSeekTask.cancel(false);
            mCurrentSeekTask = null;
        }
    }

    /**
     * The done message carries the task itself and is registered before the task is handed to the
     * background thread under code 18.
     */
    private void changeStateToRequestingReference(){
        stopCurrentSeekTask();
        mSeekState = SeekState.REQUESTING_REFERENCE;
        mTargetReference = null;
        mCurrentSeekTask = new TaskBroker<>(null);
        mCurrentSeekTask.addDoneMessage(mForegroundHandler.obtainMessage(MSG_REFERENCE_OBTAINED, mCurrentSeekTask));
        mBackgroundHandler.sendMessage(18, mCurrentSeekTask);
    }
    /**
     * Resets the current sheet and page before anything else, since page numbers change with
     * pagination.
     */
    private void changeStateToPaginating(Serializable undoParameter){
        stopCurrentSeekTask();
        mSeekState = SeekState.PAGINATING;
        mTargetReference = undoParameter;

        mCurrentSheet = null;
        mCurrentPageNo = Integer.MIN_VALUE;
        // When inactive, a null payload is queued under the pagination code and the method
        // returns, leaving the state PAGINATING with no current task.
        if(!mIsActive){
            mBackgroundHandler.removeMessages(12);
            mBackgroundHandler.sendMessage(12, null);

            return;
        }

        mCallback.onPaginationStarting();

        // View size, scroll direction, animation type and advertisement manager are queued ahead
        // of the pagination task, so the background thread receives them before it starts
        // paginating.
        mBackgroundHandler.removeMessages(5);
        mBackgroundHandler.sendMessage(5, mViewSize);
        mBackgroundHandler.removeMessages(58);
        mBackgroundHandler.sendMessage(58, mScrollDirection);
        mBackgroundHandler.removeMessages(59);
        mBackgroundHandler.sendMessage(59, mAnimationType);
        mBackgroundHandler.removeMessages(52);
        mBackgroundHandler.sendMessage(52, mAdvertisementManager);

        mCurrentSeekTask = new TaskBroker<>(undoParameter);
        mCurrentSeekTask.addDoneMessage(mForegroundHandler.obtainMessage(MSG_BOOK_PAGINATED, mCurrentSeekTask));
        mBackgroundHandler.removeMessages(12);
        mBackgroundHandler.sendMessage(12, mCurrentSeekTask);
    }

    /**
     * Posts under code 19, the same code requestPageNo uses; only this task is tracked by the
     * state machine.
     */
    private void changeStateToResolvingReference(Serializable reference){
        stopCurrentSeekTask();
        mSeekState = SeekState.RESOLVING_REFERENCE;
        mTargetReference = reference;
        mCurrentSeekTask = new TaskBroker<>(reference);
        mCurrentSeekTask.addDoneMessage(mForegroundHandler.obtainMessage(MSG_REFERENCE_RESOLVED, mCurrentSeekTask));
        mBackgroundHandler.sendMessage(19, mCurrentSeekTask);
    }
    private void changeStateToIdle(){
        stopCurrentSeekTask();
        mSeekState = SeekState.IDLE;
        mTargetReference = null;
        mCurrentSeekTask = null;
    }
    /*
	 * ContentOperatorのリフレッシュ処理
     */
    public void invalidateAllSheets(boolean invalidate){
        invalidateSheetWithPageNo(Integer.MIN_VALUE, Integer.MAX_VALUE, invalidate);
    }

    /**
     * Does nothing unless invalidate is true; the work is done by the shared ComicRenderedSheets
     * instance.
     */
    private void invalidateSheetWithPageNo(int pageNoStartIn, int pageNoEndIn, boolean invalidate){
        if(invalidate){
            ComicRenderedSheets.getInstance().invalidateSheetWithPageNo(pageNoStartIn, pageNoEndIn);
        }
    }


    /*
	 * BitmapHolderやBitmapへのアクセス
     */
    private Bitmap recycleScaledSheet(){
        if(mScaledSheet == null){
            return null;
        }
        Bitmap recycle = mScaledSheet.sheetImage.recycle();
        mScaledSheet = null;
        return recycle;
    }

    /**
     * Also true after an inactive pagination request, since that state is kept even though no task
     * runs.
     */
    public boolean isPaginating(){
        return mSeekState == SeekState.PAGINATING;
    }

    /**
     * Allocates a bitmap of the view size, offering the scaled sheet's bitmap for reuse. If
     * allocation runs out of memory, the reuse candidate is returned when it is still unrecycled;
     * otherwise the result is null.
     */
    public Bitmap obtainBitmap(){
        Bitmap recycle = recycleScaledSheet();
        Bitmap result = null;
        try{
            result = BitmapAllocator.allocate(mViewSize, recycle);
        }catch(OutOfMemoryError e){
            if(recycle != null && !recycle.isRecycled()){
                // 確保に失敗した場合は再利用元のBitmapをそのまま返す
                result = recycle;
            }
        }

        return result;
    }
    /**
     * Only non-null, unrecycled bitmaps are queued under code 30.
     */
    public void reclaimBitmap(Bitmap bitmap){
        if(bitmap != null && !bitmap.isRecycled()){
            mBackgroundHandler.sendMessage(30, bitmap);
        }
    }

    /**
     * Runs on the calling thread and may block in getSheetForPageNo. The task's result is null
     * when no sheet is available.
     */
    public void requestCaptionedPermanentReference(TaskBroker<PointF, Index> task){
        PointF pos = task.getParameter();
        Sheet sheet = getSheetForPageNo(mCurrentPageNo);
        task.setResult((sheet!=null)?sheet.getPermanentReference(pos):null);
    }

    /**
     * The background thread completes the returned future; the caller can attach listeners without
     * blocking.
     */
    public ListenableFuture<List<Index>> requestCaptionedPermanentReferenceList(){
        final SettableFuture<List<Index>> future = SettableFuture.create();
        mBackgroundHandler.sendMessage(42, future);
        return future;
    }

    /**
     * Each request method below queues its TaskBroker, and the result comes back through that
     * task. None of these tasks drives the seek state machine.
     */
    public void requestPageNo(TaskBroker<Serializable, Integer> task){
        mBackgroundHandler.sendMessage(19,task);
    }
    public void requestLinkHighlightPath(TaskBroker<PointF, Path> task){
        mBackgroundHandler.sendMessage(20,task);
    }
    public void requestAllLinkHighlightPath(TaskBroker<Void, Path[]> task){
        mBackgroundHandler.sendMessage(53,task);
    }

    public void requestLinkTarget(TaskBroker<PointF, LinkTarget> task){
        mBackgroundHandler.sendMessage(21,task);
    }
    public void requestImageURI(TaskBroker<PointF, LinkTarget> task){
        mBackgroundHandler.sendMessage(41,task);
    }
    public void requestClassAttrOfSpan(TaskBroker<PointF, String> task){
        mBackgroundHandler.sendMessage(44,task);
    }
    public void requestText(TaskBroker<Integer, String> task){
        mBackgroundHandler.sendMessage(25,task);
    }
    public void requestTextAroundPoint(TaskBroker<PointF, TextAndIndex> task){
        mBackgroundHandler.sendMessage(22,task);
    }
    public void requestAozoraTextPositionInfo(TaskBroker<PointF, int[]> task){
        mBackgroundHandler.sendMessage(23,task);
    }
    public void requestIndexList(TaskBroker<?, List<Index>> task){
        mBackgroundHandler.sendMessage(24,task);
    }




    public SearchManager getSearchManager(){
        return mSearchManager;
    }
    /**
     * Search commands are forwarded as messages, and results come back through MSG_SEARCH_FINISHED
     * to the receiver stored here.
     */
    private final SearchManager mSearchManager = new SearchManager(){
        @Override
        public ResultReceiver getResultReceiver(){
            return mSearchResultReceiver;
        }
        @Override
        public void setResultReceiver(ResultReceiver resultReceiver){
            mSearchResultReceiver = resultReceiver;
        }

        @Override
        public void startSearch(String query, int caseSensitive, Set<Option> options){
            if(query == null) throw new NullPointerException();
            // EnumSet.copyOf throws on an empty non-EnumSet collection, so an empty or null set
            // becomes the shared empty set. A non-empty set is copied, so later changes by the
            // caller do not reach the queued parameter.
            if(options == null || options.isEmpty()){
                options = Collections.emptySet();
            }else{
                options = EnumSet.<Option>copyOf(options);
            }
            mBackgroundHandler.sendMessage(26, new SearchParameter(query,caseSensitive,options));
        }
        @Override
        public void searchNext(){
            mBackgroundHandler.sendEmptyMessage(27);
        }
        @Override
        public void searchPrevious(){
            mBackgroundHandler.sendEmptyMessage(28);
        }
        @Override
        public void endSearch(){
            mBackgroundHandler.sendEmptyMessage(29);
        }
    };

    /**
     * The selection calls post their input to the background thread, which reports back through
     * MSG_END_SELECTION and MSG_SELECTION_CHANGED.
     */
    public void startSelection(PointF position){
        mBackgroundHandler.sendMessage(32,position);
    }
    public void endSelection(){
        mBackgroundHandler.sendEmptyMessage(33);
    }
    public void handleRelocatedMotionEvent(RelocatedMotionEvent rme){
        mBackgroundHandler.sendMessage(36,rme);
    }
    public void handleSelectionTouchEvent(SelectionMotionEvent sme){
        mBackgroundHandler.sendMessage(34,sme);
    }
    public void addHighlightFromCurrentSelection(String styleID, int index){
        // The index travels in arg1 and the style ID in obj.
        mBackgroundHandler.sendMessage(37, index, 0, styleID);
    }
    public void removeHighlight(String order){
        mBackgroundHandler.sendMessage(38,order);
    }

    /**
     * The lifecycle calls forward codes 13 to 17 with no payload.
     */
    public void onStart(){
        mBackgroundHandler.sendEmptyMessage(13);
    }

    public void onStop(){
        mBackgroundHandler.sendEmptyMessage(14);
    }

    public void onPause(){
        mBackgroundHandler.sendEmptyMessage(15);
    }

    public void onResume(){
        mBackgroundHandler.sendEmptyMessage(16);
    }

    public void onDestory(){
        mBackgroundHandler.sendEmptyMessage(17);
    }

    public void requestPageThumbnail(TaskBroker<Integer, Bitmap> task, Size2D thumbnailSize){
        // The thumbnail width and height travel in arg1 and arg2, with the task in obj.
        mBackgroundHandler.sendMessage(43, thumbnailSize.getWidth(), thumbnailSize.getHeight(), task);
    }
    public void addExtraHighlight(ExtraHighlight eh){
        mBackgroundHandler.sendMessage(45, eh);
    }
    public void clearExtraHighlights(){
        mBackgroundHandler.sendEmptyMessage(46);
    }
    public void postContentMessage(ContentMessage cm){
        mBackgroundHandler.sendMessage(47,cm);
    }
    public void notifyOnPageScroll(PageView.ScrollState scrollState){
        mBackgroundHandler.sendMessage(48,scrollState);
    }
    /**
     * ユーザーイベントリスナーの有効・無効をbackground threadに伝える
     * @param enabled
     */
    public void setUserEventListenerEnabled(boolean enabled){
        // The flag is sent each time without removing earlier pending messages.
        mBackgroundHandler.sendMessage(49, enabled);
    }

    public void setAdvertisementManager(AdvertisementManager advertisementManager){
        // Stored only; changeStateToPaginating sends it with the next pagination.
        mAdvertisementManager =  advertisementManager;
    }

    public void setInterPageSpace(int interPageSpace){
        // Not kept locally, so there is no getter; same remove-then-send pattern under code 61.
        mBackgroundHandler.removeMessages(61);
        mBackgroundHandler.sendMessage(61, interPageSpace, 0);
    }

}
