/*
 * Runs the reader's content work in response to Message codes and answers the foreground side.
 * handleMessage dispatches each MSG_* code to a private method. Results go back either through the
 * TaskBroker or future carried in msg.obj, or as messages posted to the Handler given at
 * construction. setBook and setViewSize only store state and clear any old pagination;
 * MSG_PAGINATE then loads the book, paginates it and attaches this object as listener to the
 * content and its search manager. The object holds the locked Sheet.State of the sheet showing
 * mCurrentPageNo, which currentPageChanged keeps current. Points arriving in pixels are divided by
 * mDensity into dp, and geometry going back out is multiplied by it.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.DynamicAdvertisementManager;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkHighlightArea;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SearchParameter;
import com.talbeza.android.nfbookreader.SelectionHandleParameters;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.guava.util.concurrent.AbstractFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the book's, the content's and the search manager's listener interfaces, so those
 * objects call back into this instance once setBook and paginate have registered it. Most
 * callbacks only repost their arguments to mForegroundHandler with a message code and do no work
 * here.
 */
class ContentOperator implements
    Handler.Callback,
    PaginatedContent.ContentListener,
    HighlightChangeListener,
    VideoSettingCallback,
    SearchManager.ResultReceiver,
    ContentMessage.ContentMessageListener, ExternalMediaPlayerListener {

    /**
     * Copied into every SheetImageBuilder that renderSheet creates, so a change affects the next
     * rendered sheet and leaves already rendered ones as they are.
     */
    protected boolean mDrawGutter = true;

    /**
     * Handed to the book only inside paginate, before load(); setting it afterwards has no effect
     * until the next MSG_PAGINATE.
     */
    private String mPreviewID = null;
    /**
     * Like mPreviewID, pushed to the book only during paginate.
     */
    private Drawable mLoadingImage = null;
    /**
     * Pushed to the book during paginate alongside the loading image.
     */
    private int mLoadingImageBackgroundColor = 0;
    /**
     * Color.argb takes alpha first, so 0x80 (128 of 255) makes the default selection highlight
     * about half transparent over the text.
     */
    public static final int DEFAULT_SELECTION_HIGHLIGHT_COLOR = Color.argb(0x80, 0x07, 0x81, 0xAA);
    /**
     * Reaches the book only in paginate; MSG_SET_SELECTION_HIGHLIGHT_COLOR after pagination waits
     * for the next one.
     */
    private int mSelectionHighlightColor = DEFAULT_SELECTION_HIGHLIGHT_COLOR;

    /**
     * Told when pagination starts, when minimal analysis finishes and, once the page count is
     * fixed, when whole analysis finishes; may be null.
     */
    private PageView.AnalysisListener mAnalysisListener = null;
    /**
     * Cancelled and joined at the start of every MSG_PAGINATE, then dropped, so a registered
     * thread is stopped at most once.
     */
    private CancellableThread mAnotherBackgroundThread = null;
    /**
     * Size of the view in pixels; it starts at 0x0, and paginate divides it by mDensity to get the
     * sheet size in dp.
     */
    protected Size2D mViewSize = new Size2D(0, 0);
    /**
     * Receives every notification and result message this class posts; fixed for the lifetime of
     * the object.
     */
    protected final Handler mForegroundHandler;
    /**
     * Set to Integer.MIN_VALUE by clearPaginatedContent and replaced by each
     * MSG_CURRENT_PAGE_CHANGED.
     */
    protected int mCurrentPageNo;
    /**
     * searchNext and searchPrevious report an error while this is null, so a search must be
     * started before either can run.
     */
    private SearchParameter mLastSearchParameter = null;
    /**
     * Pixels per dp. With 2.0 a touch at (100, 40) px reaches sheets as (50, 20) dp, and a (50,
     * 20) dp rectangle goes back as (100, 40) px. The default 1.0 leaves values unchanged.
     */
    private float mDensity = 1.0f;

    /**
     * Book currently set; null until MSG_SET_BOOK with a non-null book.
     */
    protected Book mBook = null;
    /**
     * Result of the last successful paginate; null before pagination, after a failure and after
     * clearPaginatedContent.
     */
    protected PaginatedContent mContent = null;
    /**
     * Locked state of the sheet that holds mCurrentPageNo. This object owns it and releases it
     * when the sheet changes or the content is cleared. States locked for other sheets are
     * released straight after use.
     */
    protected Sheet.State mCurrentSheetState = null;
    /**
     * True only between a successful startSelection and the end of that selection; it is set only
     * while mCurrentSheetState is non-null.
     */
    private boolean mIsSelecting = false;
    /**
     * Taken from the content in paginate and detached again in clearPaginatedContent.
     */
    private SearchManager mContentSearchManager = null;
    /**
     * Bitmaps handed back with MSG_RECLAIM_BITMAP are stored here, and every builder created by
     * renderSheet is given this cache.
     */
    protected final BitmapCache mBitmapCache = new BitmapCache();
    /**
     * One instance for the whole life of this object, so callers of getPageNoManager can keep the
     * reference. paginate and mirrorPageNoManager copy the content's state into it, and
     * clearPaginatedContent resets it.
     */
    protected PageNoManager.MirroringPageNoManager mPageNoManager;

    /**
     * Target of getDefaultVideoPoster and getVideoLoadingProgressView.
     */
    private VideoSettingCallback mVideoSettingListener = null;
    /**
     * Stored by MSG_USER_EVENT_ENABLED and pushed to each book by setUseUserEventListener.
     */
    private boolean mIsUserEventListenerEnabled = false;
    /**
     * Passed to the book in paginate together with mAnimationType; in the code shown here neither
     * field is assigned after construction.
     */
    protected PageView.ScrollDirection mScrollDirection = null;
    protected PageView.AnimationType mAnimationType = null;
    /**
     * Pushed to the book and the page-number manager during paginate; also used by
     * resolveReference to map advertisement references to pages.
     */
    protected AdvertisementManager mAdvertisementManager = null;
    /**
     * Used by paginate, by the whole-analysis step and by onDestroy, which clears it and drops the
     * reference.
     */
    protected DynamicAdvertisementManager mDynamicAdvertisementManager = null;
    /**
     * With PAUSE_ON_PAGE_CHANGE, moving to a page on another sheet pauses the old sheet's audio.
     */
    private PageView.AudioPlayingType mAudioPlayingType = PageView.AudioPlayingType.PAUSE_ON_PAGE_CHANGE;

    /**
     * Codes read by handleMessage from msg.what. Several of the same values also serve as msg.what
     * on messages this class posts to mForegroundHandler, where that handler reads them.
     */
    public static final int MSG_CURRENT_PAGE_CHANGED             =  1;
    public static final int MSG_RENDER_MAIN_SHEET                =  2;
    public static final int MSG_RENDER_SCALED_SHEET              =  3;
    public static final int MSG_SET_BOOK                         =  4;
    public static final int MSG_SET_VIEW_SIZE                    =  5;
    public static final int MSG_SET_DRAW_GUTTER                  =  6;
    public static final int MSG_SET_PREVIEW_ID                   =  7;
    public static final int MSG_SET_LOADING_IMAGE                =  8;
    public static final int MSG_SET_LOADING_BG_COLOR             =  9;
    public static final int MSG_SET_ANALYSIS_LISTENER            = 10;
    public static final int MSG_SET_ANOTHER_BG_THREAD            = 11;
    /**
     * msg.obj carries the broker for the pagination; a null broker only clears the current
     * content.
     */
    public static final int MSG_PAGINATE                         = 12;
    public static final int MSG_ON_START                         = 13;
    public static final int MSG_ON_STOP                          = 14;
    public static final int MSG_ON_PAUSE                         = 15;
    public static final int MSG_ON_RESUME                        = 16;
    public static final int MSG_ON_DESTROY                       = 17;
    public static final int MSG_REQUEST_REFERENCE                = 18;
    public static final int MSG_RESOLVE_REFERENCE                = 19;
    public static final int MSG_REQUEST_LINK_PATH                = 20;
    public static final int MSG_REQUEST_LINK_TARGET              = 21;
    public static final int MSG_REQUEST_TEXT_AROUND_POINT        = 22;
    public static final int MSG_REQUEST_AOZORA_POSITION          = 23;
    public static final int MSG_REQUEST_INDEX_LIST               = 24;
    public static final int MSG_REQUEST_TEXT                     = 25;
    public static final int MSG_SEARCH_START                     = 26;
    public static final int MSG_SEARCH_NEXT                      = 27;
    public static final int MSG_SEARCH_PREVIOUS                  = 28;
    public static final int MSG_SEARCH_END                       = 29;
    public static final int MSG_RECLAIM_BITMAP                   = 30;
    public static final int MSG_CLEAR_BITMAP_CACHE               = 31;
    public static final int MSG_START_SELECTION                  = 32;
    public static final int MSG_END_SELECTION                    = 33;
    public static final int MSG_SELECTION_TOUCH                  = 34;
    public static final int MSG_SET_SELECTION_HIGHLIGHT_COLOR    = 35;
    public static final int MSG_RELOCATED_TOUCH                  = 36;
    public static final int MSG_ADD_HIGHLIGHT                    = 37;
    public static final int MSG_REMOVE_HIGHLIGHT                 = 38;
    public static final int MSG_SET_VIDEO_SETTING_LISTENER       = 39;
    public static final int MSG_RENDER_SCALED_TILE               = 40;
    public static final int MSG_REQUEST_IMAGE_URI                = 41;
    public static final int MSG_REQUEST_REFERENCE_LIST           = 42;
    public static final int MSG_REQUEST_PAGE_THUMBNAIL           = 43;
    public static final int MSG_REQUEST_CLASS_ATTR_OF_SPAN       = 44;
    public static final int MSG_ADD_EXTRAHIGHLIGHT               = 45;
    public static final int MSG_CLEAR_EXTRAHIGHLIGHTS            = 46;
    public static final int MSG_POST_CONTENTMESSAGE              = 47;
    public static final int MSG_NOTIFY_ONPAGESCROLL              = 48;
    public static final int MSG_USER_EVENT_ENABLED               = 49;
    public static final int MSG_SET_AUDIO_PLAYING_TYPE           = 50;
    public static final int MSG_MEDIA_ENDED                      = 51;
    public static final int MSG_SET_ADVERTISEMENT_MANAGER        = 52;
    public static final int MSG_REQUEST_ALL_LINK_PATH            = 53;
    public static final int MSG_SET_SCALES_CONTENTLAYOUT_TO_DENSITY = 54;
    public static final int MSG_SET_DYNAMIC_ADVERTISEMENT_MANAGER = 55;

    //領域確保用定数
    public static final int MSG_TAIL                                                = 56;

    /**
     * The handler is stored, and only messages are posted to it.
     */
    public ContentOperator(Handler handler) {
        mForegroundHandler = handler;
        mPageNoManager = new PageNoManager.MirroringPageNoManager();
    }

    /**
     * Returns the same mirroring instance each time, including after a new book or a new
     * pagination.
     */
    public PageNoManager getPageNoManager() {
        return mPageNoManager;
    }

    /**
     * Each case casts msg.obj to the type its method expects. A code with no case is ignored.
     * Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
     * defines.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_BOOK:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_BOOK)");
                setBook((Book) msg.obj);
                break;
            case MSG_SET_VIEW_SIZE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_VIEW_SIZE)");
                setViewSize((Size2D) msg.obj);
                break;
            case MSG_SET_DRAW_GUTTER:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_DRAW_GUTTER)");
                setDrawGutter((Boolean) msg.obj);
                break;
            case MSG_SET_PREVIEW_ID:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_PREVIEW_ID)");
                setPreviewID((String) msg.obj);
                break;
            case MSG_SET_SCALES_CONTENTLAYOUT_TO_DENSITY:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_SCALES_CONTENTLAYOUT_TO_DENSITY)");
                // Assigned directly; later conversions use the new value at once, while the sheet
                // size in dp only changes at the next pagination.
                mDensity = (Float)msg.obj;
                break;
            case MSG_SET_LOADING_IMAGE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_LOADING_IMAGE)");
                setLoadingImage((Drawable) msg.obj);
                break;
            case MSG_SET_LOADING_BG_COLOR:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_LOADING_BG_COLOR)");
                setLoadingImageBackgroundColor(msg.arg1);
                break;
            case MSG_SET_ANALYSIS_LISTENER:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_ANALYSIS_LISTENER)");
                setAnalysisListener((PageView.AnalysisListener) msg.obj);
                break;
            case MSG_SET_ANOTHER_BG_THREAD:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_ANOTHER_BG_THREAD)");
                setAnotherBackgroundThread((CancellableThread) msg.obj);
                break;
            case MSG_SET_SELECTION_HIGHLIGHT_COLOR:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_SELECTION_HIGHLIGHT_COLOR)");
                setSelectionHighlightColor(msg.arg1);
                break;
            case MSG_REQUEST_REFERENCE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_REFERENCE)");
                requestReference((TaskBroker<PointF, Index>) msg.obj);
                break;
            case MSG_REQUEST_REFERENCE_LIST:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_REFERENCE_LIST)");
                requestReferenceList((SettableFuture<List<Index>>) msg.obj);
                break;
            case MSG_MEDIA_ENDED:
                // msg.obj must be an Integer media id, which is unboxed for postMediaEnded.
                postMediaEnded((Integer) msg.obj);
                break;
            case MSG_RESOLVE_REFERENCE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RESOLVE_REFERENCE)");
                resolveReference((TaskBroker<Serializable, Integer>) msg.obj);
                break;
            case MSG_REQUEST_ALL_LINK_PATH:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_ALL_LINK_PATH)");
                requestAllLinkRects((TaskBroker<Void, LinkHighlightArea[]>) msg.obj);
                break;
            case MSG_REQUEST_LINK_PATH:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_LINK_PATH)");
                requestLinkRects((TaskBroker<PointF, Path>) msg.obj);
                break;
            case MSG_REQUEST_LINK_TARGET:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_LINK_TARGET)");
                requestLinkTarget((TaskBroker<PointF, LinkTarget>) msg.obj);
                break;
            case MSG_REQUEST_IMAGE_URI:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_IMAGE_URI)");
                requestImageURI((TaskBroker<PointF, LinkTarget>) msg.obj);
                break;
            case MSG_REQUEST_CLASS_ATTR_OF_SPAN:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_CLASS_ATTR_OF_SPAN)");
                requestClassAttrOfSpan((TaskBroker<PointF, String>) msg.obj);
                break;
            case MSG_REQUEST_TEXT_AROUND_POINT:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_TEXT_AROUND_POINT)");
                requestTextAroundPoint((TaskBroker<PointF, TextAndIndex>) msg.obj);
                break;
            case MSG_REQUEST_AOZORA_POSITION:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_AOZORA_POSITION)");
                requestAozoraTextPositionInfo((TaskBroker<PointF, int[]>) msg.obj);
                break;
            case MSG_REQUEST_INDEX_LIST:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_INDEX_LIST)");
                requestIndexList((TaskBroker<?, List<Index>>) msg.obj);
                break;
            case MSG_REQUEST_TEXT:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_TEXT)");
                requestText((TaskBroker<Integer, String>) msg.obj);
                break;
            case MSG_SEARCH_START:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_START)");
                startSearch((SearchParameter) msg.obj);
                break;
            case MSG_SEARCH_NEXT:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_NEXT)");
                searchNext();
                break;
            case MSG_SEARCH_PREVIOUS:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_PREVIOUS)");
                searchPrevious();
                break;
            case MSG_SEARCH_END:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_END)");
                endSearch();
                break;
            case MSG_START_SELECTION:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_START_SELECTION)");
                startSelection((PointF) msg.obj);
                break;
            case MSG_END_SELECTION:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_END_SELECTION)");
                endSelection();
                break;
            case MSG_ADD_HIGHLIGHT:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ADD_HIGHLIGHT)");
                addHighlightFromCurrentSelection((String) msg.obj, msg.arg1);
                break;
            case MSG_REMOVE_HIGHLIGHT:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REMOVE_HIGHLIGHT)");
                removeHighlight((String) msg.obj);
                break;
            case MSG_RELOCATED_TOUCH:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RELOCATED_TOUCH)");
                handleRelocatedMotionEvent((RelocatedMotionEvent) msg.obj);
                break;
            case MSG_SELECTION_TOUCH:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SELECTION_TOUCH)");
                handleSelectionTouchEvent((SelectionMotionEvent) msg.obj);
                break;
            case MSG_RECLAIM_BITMAP:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RECLAIM_BITMAP)");
                reclaimBitmap((Bitmap) msg.obj);
                break;
            case MSG_CLEAR_BITMAP_CACHE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CLEAR_BITMAP_CACHE)");
                clearBitmapCache();
                break;
            case MSG_PAGINATE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_PAGINATE)");
                paginateAndNotify((TaskBroker<Serializable, PageProgressionDirection>) msg.obj);
                break;
            case MSG_ON_START:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ON_START)");
                onStart();
                break;
            case MSG_ON_STOP:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ON_STOP)");
                onStop();
                break;
            case MSG_ON_PAUSE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ON_PAUSE)");
                onPause();
                break;
            case MSG_ON_RESUME:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ON_RESUME)");
                onResume();
                break;
            case MSG_ON_DESTROY:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ON_DESTROY)");
                onDestroy();
                break;
            case MSG_REQUEST_PAGE_THUMBNAIL:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_PAGE_THUMBNAIL)");
                requestPageThumbnail(msg.arg1, msg.arg2, (TaskBroker<Integer, Bitmap>) msg.obj);
                break;
            case MSG_CLEAR_EXTRAHIGHLIGHTS:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CLEAR_EXTRAHIGHLIGHTS)");
                clearExtraHighlights();
                break;
            case MSG_ADD_EXTRAHIGHLIGHT:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ADD_EXTRAHIGHLIGHT)");
                addExtraHighlight((ExtraHighlight)msg.obj);
                break;
            case MSG_SET_VIDEO_SETTING_LISTENER:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_VIDEO_SETTING_LISTENER)");
                setVideoSettingListener((VideoSettingCallback) msg.obj);
                break;
            case MSG_POST_CONTENTMESSAGE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_POST_CONTENTMESSAGE)");
                postContentMessage((ContentMessage) msg.obj);
                break;
            case MSG_NOTIFY_ONPAGESCROLL:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_NOTIFY_ONPAGESCROLL)");
                notifyOnPageScroll((PageView.ScrollState) msg.obj);
                break;
            case MSG_USER_EVENT_ENABLED:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_USER_EVENT_ENABLED)");
                setUserEventListenerEnabled((Boolean) msg.obj);
                // The flag is stored first, then pushed to the book if there is one. setBook
                // pushes it to a later book.
                setUseUserEventListener();
                break;
            case MSG_SET_AUDIO_PLAYING_TYPE:
                setAudioPlayingType((PageView.AudioPlayingType) msg.obj);
                break;
            case MSG_SET_ADVERTISEMENT_MANAGER:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_ADVERTISEMENT_MANAGER)");
                setAdvertisementManager((AdvertisementManager) msg.obj);
                break;
            case MSG_SET_DYNAMIC_ADVERTISEMENT_MANAGER:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_DYNAMIC_ADVERTISEMENT_MANAGER)");
                setDynamicAdvertisementManager((DynamicAdvertisementManager) msg.obj);
                break;
            case MSG_RENDER_MAIN_SHEET: {
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RENDER_MAIN_SHEET)");
                // arg1 is the page to render, and arg2 is a request code that renderSheet forwards
                // in arg1 of its result message.
                renderSheet(msg.arg1, msg.arg2);
                break;
            }
            case MSG_RENDER_SCALED_SHEET: {
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RENDER_SCALED_SHEET)");
                Bundle data = msg.getData();
                // The scale travels in the message Bundle under the key "scale", and the viewport
                // travels in obj; a null viewport makes renderSheet return without rendering.
                float scale = data.getFloat("scale");
                RectF viewport = (RectF) msg.obj;
                renderScaledSheet(scale, viewport);
                break;
            }
            case MSG_RENDER_SCALED_TILE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RENDER_SCALED_TILE)");
                ScaledSheetRenderingTask task = (ScaledSheetRenderingTask) msg.obj;
                // Renders on this thread and completes the task's future, which the poster of the
                // message can wait on.
                task.run(this);
                break;
            case MSG_CURRENT_PAGE_CHANGED:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CURRENT_PAGE_CHANGED)");
                currentPageChanged(msg.arg1);
                break;
        }
        return false;
    }

    /**
     * Swaps sheet state only when the new page lies on a different sheet from the old one. If one
     * sheet holds pages 4 and 5, moving from 4 to 5 keeps the state, but moving to 6 on the next
     * sheet ends any selection, maybe pauses audio and locks the new sheet. mCurrentPageNo is
     * updated even when no sheet exists for it yet.
     */
    private void currentPageChanged(int pageNo) {
        if (mContent == null) {
            return;
        }
        int oldPageNo = mCurrentPageNo;
        mCurrentPageNo = pageNo;
        Sheet newSheet = mContent.getSheetForPageNo(mCurrentPageNo);
        if (newSheet == null) {
            return;
        }
        if (!newSheet.containsPageNo(oldPageNo)) {
            // Runs while mCurrentSheetState still refers to the old sheet, because endSelection
            // calls into that state.
            endSelection();
            if (mAudioPlayingType == PageView.AudioPlayingType.PAUSE_ON_PAGE_CHANGE) {
                pauseAudio();
            }
            newSheet.setCurrent();

            Sheet.State oldSheetState = mCurrentSheetState;
            // The new state is locked before the old one is released, so a state is held at every
            // point of the swap.
            mCurrentSheetState = newSheet.lockState();

            // The tap listener is registered on a state, so it has to be set again on each new
            // current state.
            setUserEventListener();

            // 前の Sheet.State は破棄
            if (oldSheetState != null) {
                oldSheetState.release();
            }
        }
    }

    /**
     * Always renders the sheet holding the current page, whatever page was current when the
     * request was posted.
     */
    private void renderScaledSheet(float scale, RectF viewport) {
        renderSheet(mCurrentPageNo, MSG_RENDER_SCALED_SHEET, scale, viewport);
    }

    /**
     * Unscaled render of any page with no viewport; the request code is passed through to the
     * result message.
     */
    protected RenderedSheet renderSheet(int pageNo, int msg) {
        return renderSheet(pageNo, msg, 1.0f, null);
    }

    /**
     * needToScale is true for the value 3 that renderScaledSheet passes and the value 4 that
     * ScaledSheetRenderingTask.run passes. Those paths need a viewport and otherwise return null
     * without rendering.
     */
    private RenderedSheet renderSheet(int pageNo, int msg, float scale, RectF viewport) {
        // 3: 拡大シート, 4: 拡大タイル
        boolean needToScale = msg == 3 || msg == 4;
        if (mContent == null) {
            return null;
        }

        if (needToScale && viewport == null) {
            return null;
        }

        Sheet sheet = mContent.getSheetForPageNo(pageNo);
        // ページに対応するsheetが無い場合はDummySheetで代用する
        if (sheet == null) {
            // A page without a sheet yet is drawn as a placeholder the size of the whole view,
            // converted to dp.
            sheet = new DummySheet(pageNo, 0, scalePxToDp(mViewSize.toSizeF()));
        }

        //指定したsheetが現在のpageNoを持つsheetならmCurrentSheetStateをそのまま使い、他ならlockState()で新しくstateを作る
        Sheet.State sheetState;
        // The sheet on screen reuses the owned current state; any other sheet gets a temporary
        // lock that is released below.
        if (sheet.containsPageNo(mCurrentPageNo)) {
            sheetState = mCurrentSheetState;
        } else {
            sheetState = sheet.lockState();
        }
        if (sheetState == null) {
            return null;
        }

        // The builder takes the density so it can size its bitmap in pixels from the dp layout.
        SheetImageBuilder builder = new SheetImageBuilder(sheet, sheetState, mDensity);
        builder.setScale(scale);
        builder.setViewport(viewport);
        builder.setBitmapCache(mBitmapCache);
        builder.setDrawGutter(mDrawGutter);

        RenderedSheet renderedSheet = renderSheet(builder);

        // Only temporary states are released; releasing mCurrentSheetState here would leave the
        // current sheet without its state.
        if (sheetState != mCurrentSheetState) {
            sheetState.release();
        }

        if (renderedSheet == null) {
            return null;
        }

        // Posts the result with what set to MSG_RENDER_SCALED_SHEET's value, the request code in
        // arg1 and the RenderedSheet in obj. The same object is returned for
        // ScaledSheetRenderingTask.
        Message m = mForegroundHandler.obtainMessage(MSG_RENDER_SCALED_SHEET, msg, 0, renderedSheet);
        m.sendToTarget();
        return renderedSheet;
    }

    /**
     * Builds the image and copies the sheet's page range, orientation, scroll ID and scale setting
     * into an immutable RenderedSheet. When memory runs out, the error object is posted with what
     * set to MSG_RENDER_MAIN_SHEET's value and null is returned.
     */
    protected RenderedSheet renderSheet(SheetImageBuilder builder) {
        SheetImage sheetImage;
        try {
            sheetImage = builder.createSheetImage();
        } catch (OutOfMemoryError e) {
            mForegroundHandler.obtainMessage(MSG_RENDER_MAIN_SHEET, e).sendToTarget();
            return null;
        }
        float ratio = builder.getBitmapSizeReductionRatio();
        // A ratio below 1.0, for example 0.5, is posted as a Float in obj with what set to
        // MSG_CURRENT_PAGE_CHANGED's value; at 1.0 or above nothing is posted.
        if (ratio < 1.0f) {
            mForegroundHandler.obtainMessage(MSG_CURRENT_PAGE_CHANGED, ratio).sendToTarget();
        }
        RenderedSheet.Builder renderedSheetBuilder = new RenderedSheet.Builder();
        Sheet sheet = builder.getSheet();
        renderedSheetBuilder.sheetImage = sheetImage;
        renderedSheetBuilder.minPageNo = sheet.getMinPageNo();
        renderedSheetBuilder.maxPageNo = sheet.getMaxPageNo();
        renderedSheetBuilder.preferredOrientation = sheet.getPreferredOrientation();
        renderedSheetBuilder.scrollSheetID = sheet.getScrollPageID();
        renderedSheetBuilder.scaleSetting = sheet.getScaleSetting();
        return renderedSheetBuilder.build();
    }

    /**
     * Clears the old pagination first, which also finishes the old book. The old book's listeners
     * are then detached before the new book gets them, so only one book calls back at a time. A
     * null book leaves nothing set, and the new book is not paginated until MSG_PAGINATE.
     */
    private void setBook(Book book) {
        clearPaginatedContent();
        if (mBook!=null) {
            mBook.setHighlightChangeListener(null);
            mBook.setVideoSettingListener(null);
            mBook.setContentMessageListener(null);
            mBook.setExternalMediaPlayerListener(null);
        }
        mBook = book;
        if (mBook!=null) {
            mBook.setHighlightChangeListener(this);
            mBook.setVideoSettingListener(this);
            mBook.setContentMessageListener(this);
            mBook.setExternalMediaPlayerListener(this);
            // Pushes the stored user-event flag to the new book, because MSG_USER_EVENT_ENABLED
            // may have arrived before this book was set.
            setUseUserEventListener();
        }
    }

    /**
     * An equal size is a no-op. A different size discards the current pagination, so another
     * MSG_PAGINATE is needed before anything renders again.
     */
    private void setViewSize(Size2D newSize) {
        if (newSize.equals(mViewSize)) {
            return;
        }
        clearPaginatedContent();
        mViewSize = newSize;
    }

    private void setDrawGutter(boolean value) {
        mDrawGutter = value;
    }

    private void setPreviewID(String id) {
        mPreviewID = id;
    }

    private void setLoadingImage(Drawable image) {
        mLoadingImage = image;
    }

    private void setLoadingImageBackgroundColor(int color) {
        mLoadingImageBackgroundColor = color;
    }

    private void setAnalysisListener(PageView.AnalysisListener listener) {
        mAnalysisListener = listener;
    }

    /**
     * The listener stored here receives the two video callbacks further down.
     */
    private void setVideoSettingListener(VideoSettingCallback video) {
        mVideoSettingListener = video;
    }

    /**
     * Does nothing without a current state. Each confirmed single tap is converted from dp to
     * pixels and posted with what 22.
     */
    private void setUserEventListener() {
        if (mCurrentSheetState == null) {
            //現在のSheetStateが無い場合
            return ;
        }
        mCurrentSheetState.setUserEventListener(new UserEventListener() {
            @Override
            public void onSingleTapConfirmed(BookContentMotionEvent e) {
                mForegroundHandler.obtainMessage(22, scaleDpToPx(e)).sendToTarget();
                return ;
            }
        });
        return ;
    }

    /**
     * Content messages are dropped while no book is set.
     */
    private void postContentMessage(ContentMessage msg) {
        if (mBook == null) {
            return;
        }
        mBook.postContentMessage(msg);
    }

    private void setAnotherBackgroundThread(CancellableThread thread) {
        mAnotherBackgroundThread = thread;
    }

    /**
     * Order matters: endSelection and pauseAudio run before mCurrentSheetState is released,
     * because both call into it. Afterwards there is no content, no current state and no search
     * manager, mCurrentPageNo is Integer.MIN_VALUE, and the page-number manager is reset.
     */
    private void clearPaginatedContent() {
        if (mBook != null) {
            // The book stays set after finish(); paginate loads it again later.
            mBook.finish();
        }
        if (mContent != null) {
            // The listener is removed before close(); the content != mContent checks in the
            // callbacks also ignore any content other than the current one.
            mContent.setContentListener(null);
            mContent.close();
            mContent = null;
        }
        mCurrentPageNo = Integer.MIN_VALUE;
        endSelection();
        pauseAudio();
        if (mCurrentSheetState != null) {
            mCurrentSheetState.release();
            mCurrentSheetState = null;
        }
        if (mContentSearchManager != null) {
            mContentSearchManager.setResultReceiver(null);
            mContentSearchManager = null;
        }
        mLastSearchParameter = null;
        mPageNoManager.reset();
    }

    /**
     * Runs one full pagination for MSG_PAGINATE. The broker receives the page progression
     * direction on success and null on failure. The analysis listener hears about the minimal and
     * whole analysis only if the broker was not cancelled.
     */
    private void paginateAndNotify(TaskBroker<Serializable, PageProgressionDirection> broker) {
        cancelAnotherBackgroundThread();
        if (broker == null) {
            clearPaginatedContent();
            return;
        }
        if (mAnalysisListener != null) {
            mAnalysisListener.onAnalysisStarting();
        }
        paginate(broker);
        boolean success = (mContent != null);
        // The result is set before the cancellation check, so a waiting caller is completed even
        // when the listener is then skipped.
        broker.setResult(success ? mContent.getPageProgressionDirection() : null);
        if (broker.isCancelled()) {
            return;
        }
        if (mAnalysisListener != null) {
            mAnalysisListener.onMinimalAnalysisFinished(success);
        }
        callAnalysisListenerIfPageCountIsFixed(success);
    }

    /**
     * cancel() only asks the thread to stop; join() then blocks this thread until it has ended, so
     * it cannot overlap the new pagination.
     */
    private void cancelAnotherBackgroundThread() {
        if (mAnotherBackgroundThread == null) {
            return;
        }
        mAnotherBackgroundThread.cancel();
        try {
            mAnotherBackgroundThread.join();
        } catch (InterruptedException e) {
            // An interrupted join is turned into an AssertionError instead of being passed on as
            // InterruptedException.
            throw new AssertionError(e);
        }
        mAnotherBackgroundThread = null;
    }

    /**
     * Steps run in this order: clear the old content, push the stored settings, load the book,
     * size the sheet, paginate, then attach listeners and mirror page numbers. A load failure
     * posts code MSG_SET_BOOK, a rejected size posts MSG_SET_VIEW_SIZE, and a null result posts 6;
     * each failure leaves mContent null.
     */
    protected void paginate(TaskBroker<Serializable, PageProgressionDirection> broker) {
        clearPaginatedContent();
        if (mBook == null) {
            return; // book is not set
        }
        mBook.setContentsPreviewID(mPreviewID);
        mBook.setLoadingImage(mLoadingImage);
        mBook.setLoadingImageBackgroundColor(mLoadingImageBackgroundColor);
        mBook.setSelectionHighlightColor(mSelectionHighlightColor);
        if (!mBook.load()) {
            mForegroundHandler.sendEmptyMessage(MSG_SET_BOOK);
            return;
        }
        // The view size is converted to dp, so a 1080x1920 px view at density 3.0 asks for a
        // 360x640 dp sheet.
        boolean ok = mBook.setSheetSize(mViewSize.getWidth() / mDensity, mViewSize.getHeight() / mDensity);
        if (!ok) {
            mForegroundHandler.sendEmptyMessage(MSG_SET_VIEW_SIZE);
            return;
        }

        mBook.setScrollDirection(mScrollDirection);
        mBook.setAnimationType(mAnimationType);
        mBook.setAdvertisementManager(mAdvertisementManager);
        mPageNoManager.setAdvertisementManager(mAdvertisementManager);
        mPageNoManager.setDynamicAdvertisementManager(mDynamicAdvertisementManager);
        mContent = mBook.paginate(broker);
        if (mContent == null) {
            mForegroundHandler.sendEmptyMessage(6);
            return;
        }
        // From now, this object takes responsibilities for receiving notifications for page count fixed or sheet rearrangement
        mContent.setContentListener(this);
        mContentSearchManager = mContent.getSearchManager();
        if (mContentSearchManager != null) {
            mContentSearchManager.setResultReceiver(this);
        }
        // The first mirror comes right after the content is created, so page numbers are available
        // before any sheet notification arrives.
        mPageNoManager.mirror(mContent.getPageNoManager());
    }

    /**
     * Delegates to the listener set through MSG_SET_VIDEO_SETTING_LISTENER.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return mVideoSettingListener.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mVideoSettingListener.getVideoLoadingProgressView();
    }

    /**
     * Does nothing until the page count is fixed. Then the content's dynamic advertisements are
     * updated even without an analysis listener, and after that the listener, if any, hears that
     * whole analysis finished.
     */
    private void callAnalysisListenerIfPageCountIsFixed(boolean success) {
        if (!mPageNoManager.pageCountIsFixed()) {
            return;
        }

        mContent.updateDynamicAdvertisement(mDynamicAdvertisementManager);

        if (mAnalysisListener == null) {
            return;
        }
        mAnalysisListener.onWholeAnalysisFinished(success);
    }

    /**
     * Reads the fixed flag before mirroring, so whole-analysis handling runs only when a mirror
     * turns the count from not fixed to fixed. With the count already fixed, later mirrors skip
     * it. Nothing happens without content.
     */
    private void mirrorPageNoManager() {
        boolean countIsFixedBefore = mPageNoManager.pageCountIsFixed();
        if (mContent == null) {
            return;
        }
        mPageNoManager.mirror(mContent.getPageNoManager());
        if (!countIsFixedBefore) {
            callAnalysisListenerIfPageCountIsFixed(true);
        }
    }

    /**
     * Notifications from a content other than mContent are dropped. Otherwise the page numbers are
     * mirrored, and the new sheet's first and last page numbers are posted in arg1 and arg2 with
     * what set to MSG_SET_LOADING_IMAGE's value.
     */
    @Override
    public void newSheetAdded(PaginatedContent content, Sheet ignored) {
        if (content != mContent) {
            // Be ignored if notification relates to an old content
            return;
        }
        mirrorPageNoManager();
        int min = ignored.getMinPageNo();
        int max = ignored.getMaxPageNo();
        mForegroundHandler.obtainMessage(MSG_SET_LOADING_IMAGE, min, max).sendToTarget();
    }

    /**
     * Mirroring is enough here, because mirrorPageNoManager notices the change to a fixed count
     * itself.
     */
    @Override
    public void pageCountFixed(PaginatedContent content) {
        if (content != mContent) {
            // Be ignored if notification relates to an old content
            return;
        }
        mirrorPageNoManager();
    }

    @Override
    public void sheetContentChanged(PaginatedContent content, Sheet sheet) {
        if (content != mContent) {
            // Be ignored if notification relates to an old content
            return;
        }
        sheetContentChanged(sheet.getMinPageNo(), sheet.getMaxPageNo());
    }

    /**
     * Posts the changed page range in arg1 and arg2 with what set to MSG_SET_LOADING_BG_COLOR's
     * value.
     */
    private void sheetContentChanged(int minPageNo, int maxPageNo) {
        mForegroundHandler.obtainMessage(MSG_SET_LOADING_BG_COLOR, minPageNo, maxPageNo).sendToTarget();
    }

    @Override
    public void showCustomView(CustomViewListener.CustomViewContainer customViewContainer) {
        // The container travels in obj; the view itself is shown by whoever handles this message
        // on the foreground side.
        mForegroundHandler.obtainMessage(MSG_REQUEST_REFERENCE, customViewContainer).sendToTarget();
    }

    @Override
    public void hideCustomView() {
        mForegroundHandler.obtainMessage(MSG_RESOLVE_REFERENCE).sendToTarget();
    }

    /**
     * Like the other three lifecycle forwards below, this does nothing while no book is set.
     */
    private void onStart() {
        if (mBook != null) {
            mBook.onStart();
        }
    }

    private void onStop() {
        if (mBook != null) {
            mBook.onStop();
        }
    }

    private void onPause() {
        if (mBook != null) {
            mBook.onPause();
        }
    }

    private void onResume() {
        if (mBook != null) {
            mBook.onResume();
        }
    }

    /**
     * Finishes the book and clears and drops the dynamic advertisement manager; the paginated
     * content and the current state are not touched here.
     */
    private void onDestroy() {
        if (mBook != null) {
            mBook.finish();
        }
        if (mDynamicAdvertisementManager != null) {
            mDynamicAdvertisementManager.clear();
            mDynamicAdvertisementManager = null;
        }
    }

    private Sheet getSheetFromPageNo(int pageNo) {
        if (mContent == null) {
            return null;
        }
        return mContent.getSheetForPageNo(pageNo);
    }

    /**
     * Null when there is no content or the content has no sheet for mCurrentPageNo.
     */
    private Sheet getCurrentSheet() {
        return getSheetFromPageNo(mCurrentPageNo);
    }

    /**
     * The broker's point is converted from pixels to dp first; a null point passes through and
     * asks for the reference of the current page.
     */
    private void requestReference(TaskBroker<PointF, Index> broker) {
        broker.setResult(getPermanentReference(scalePxToDp(broker.getParameter())));
    }

    private Index getPermanentReference(PointF pointOnScreen) {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            /**
             * 取得に失敗した場合はとりあえずPageNoだけ入った(Position系の情報はnull)な
             * IndexオブジェクトをPageNoだけ現在のPageNoと同じ値で作成する
             */
            return new Index(mCurrentPageNo, null, null);
        }
        if (pointOnScreen == null) {
            return sheet.getPermanentReference(mCurrentPageNo);
        }
        return sheet.getPermanentReference(pointOnScreen);
    }

    /**
     * Completed through a SettableFuture rather than a TaskBroker, with an empty list when there
     * is no current sheet.
     */
    private void requestReferenceList(SettableFuture<List<Index>> future) {
        future.set(getPermanentReferenceList());
    }

    private List<Index> getPermanentReferenceList() {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            return Collections.emptyList();
        }
        return sheet.getPermanentReferenceList();
    }

    /**
     * The page-number manager is mirrored before the result is set, so a caller woken by the
     * broker reads up-to-date page numbers.
     */
    private void resolveReference(TaskBroker<Serializable, Integer> broker) {
        int result = resolveReference(broker.getParameter());
        mirrorPageNoManager();
        broker.setResult(result);
    }

    /**
     * Returns Integer.MIN_VALUE without content. A reference such as "advertisement-x1" is looked
     * up as advertisement "x1" and yields that ad's layout page. Without an advertisement manager
     * it yields Integer.MIN_VALUE, and an unknown id falls back to the content's own lookup.
     */
    private int resolveReference(Serializable reference) {
        if (mContent == null) {
            return Integer.MIN_VALUE;
        }
        if (reference.toString().startsWith("advertisement-")) {
            if (mAdvertisementManager == null) {
                return Integer.MIN_VALUE;
            }
            String id = reference.toString().substring("advertisement-".length());
            AdvertisementManager.Advertisement ad = mAdvertisementManager.getAdvertisement(id);
            if (ad != null) {
                return ad.mLayoutPage;
            }
        }
        return mContent.getPageNoForReference(reference);
    }

    /**
     * The point goes in as dp and the returned Path comes back scaled to pixels; null when there
     * is no current sheet or link.
     */
    private void requestLinkRects(TaskBroker<PointF, Path> broker) {
        broker.setResult(scaleDpToPx(getLinkHighlightPath(scalePxToDp(broker.getParameter()))));
    }

    private Path getLinkHighlightPath(PointF pointOnScreen) {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            return null;
        }
        return sheet.getLinkHighlightPath(pointOnScreen);
    }

    /**
     * Same pattern as requestLinkRects, but returns the link target without any scaling on the way
     * out.
     */
    private void requestLinkTarget(TaskBroker<PointF, LinkTarget> broker) {
        broker.setResult(getLinkTarget(scalePxToDp(broker.getParameter())));
    }

    private LinkTarget getLinkTarget(PointF pointOnScreen) {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            return null;
        }
        return sheet.getLinkTarget(pointOnScreen);
    }

    /**
     * Uses the same broker type as link targets; the sheet reports the image under the dp point.
     */
    private void requestImageURI(TaskBroker<PointF, LinkTarget> broker) {
        broker.setResult(getImageURI(scalePxToDp(broker.getParameter())));
    }

    private LinkTarget getImageURI(PointF pointOnScreen) {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            return null;
        }
        return sheet.getImageURI(pointOnScreen);
    }

    /**
     * Null when there is no current sheet; otherwise the sheet answers for the dp point.
     */
    private void requestClassAttrOfSpan(TaskBroker<PointF, String> broker) {
        broker.setResult(getClassAttrOfSpan(scalePxToDp(broker.getParameter())));
    }

    private String getClassAttrOfSpan(PointF pointOnScreen) {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            return null;
        }
        return sheet.getClassAttrOfSpan(pointOnScreen);
    }

    /**
     * Text near the touched point, found by the current sheet after conversion to dp.
     */
    private void requestTextAroundPoint(TaskBroker<PointF, TextAndIndex> broker) {
        broker.setResult(getTextAroundPoint(scalePxToDp(broker.getParameter())));
    }

    private TextAndIndex getTextAroundPoint(PointF pointOnScreen) {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            return null;
        }
        return sheet.getTextAroundPoint(pointOnScreen);
    }

    /**
     * The returned int array comes straight from the sheet and is not scaled.
     */
    private void requestAozoraTextPositionInfo(TaskBroker<PointF, int[]> broker) {
        broker.setResult(getAozoraTextPositionInfo(scalePxToDp(broker.getParameter())));
    }

    private int[] getAozoraTextPositionInfo(PointF pointOnScreen) {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            return null;
        }
        return sheet.getAozoraTextPositionInfo(pointOnScreen);
    }

    /**
     * The broker itself is passed to the content along with receiving the result; null without
     * content.
     */
    private void requestIndexList(TaskBroker<?, List<Index>> broker) {
        broker.setResult(getIndexList(broker));
    }

    private List<Index> getIndexList(TaskBroker<?, ?> broker) {
        if (mContent == null) {
            return null;
        }
        return mContent.getIndexList(broker);
    }

    private void requestText(TaskBroker<Integer, String> broker) {
        broker.setResult(getText(broker.getParameter()));
    }

    /**
     * Looks up the sheet for the given page, not the current one, and returns "" rather than null
     * when there is none.
     */
    private String getText(int pageNo) {
        Sheet sheet = getSheetFromPageNo(pageNo);
        if (sheet == null) {
            return "";
        }
        return sheet.getText(pageNo);
    }

    /**
     * The parameter is stored even when there is no search manager, and that case answers with an
     * error result at once.
     */
    private void startSearch(SearchParameter param) {
        mLastSearchParameter = param;
        if (mContentSearchManager == null) {
            sendSearchErrorResult(); // unexpected error
        } else {
            mContentSearchManager.startSearch(param.keyword, param.pageNo, param.options);
        }
    }

    /**
     * Needs both a search manager and an earlier startSearch; otherwise it reports an error with
     * page Integer.MIN_VALUE.
     */
    private void searchNext() {
        if ((mContentSearchManager == null) || (mLastSearchParameter == null)) {
            sendSearchErrorResult(); // unexpected error
        } else {
            mContentSearchManager.searchNext();
        }
    }

    private void searchPrevious() {
        if ((mContentSearchManager == null) || (mLastSearchParameter == null)) {
            sendSearchErrorResult(); // unexpected error
        } else {
            mContentSearchManager.searchPrevious();
        }
    }

    /**
     * mLastSearchParameter is kept, so searchNext still passes its check after endSearch while the
     * manager exists.
     */
    private void endSearch() {
        if (mContentSearchManager != null) {
            mContentSearchManager.endSearch();
        }
    }

    @Override
    public void onSearchFinished(SearchManager.Result result, int pageNo) {
        sendSearchResult(result, pageNo);
    }

    private void sendSearchErrorResult() {
        sendSearchResult(SearchManager.Result.ERROR, Integer.MIN_VALUE);
    }

    /**
     * Results are posted with what 12, the Result in obj and the page number in arg1.
     */
    private void sendSearchResult(SearchManager.Result result, int newPageNo) {
        Message m = mForegroundHandler.obtainMessage();
        m.what = 12;
        m.obj = result;
        m.arg1 = newPageNo;
        m.sendToTarget();
    }

    /**
     * Bitmaps handed back from the foreground side are kept so that later builders can reuse them.
     */
    private void reclaimBitmap(Bitmap taken) {
        mBitmapCache.add(taken);
    }

    private void clearBitmapCache() {
        mBitmapCache.clear();
    }

    /**
     * A second start while selecting is ignored. The page current at start is captured so every
     * callback reports that page even if the page changes meanwhile. When there is no state, or
     * the state refuses to start, the selection ends at once with null text.
     */
    private void startSelection(PointF point) {
        if (mIsSelecting) {
            return;
        }
        // 選択開始時点でのmCurrentPageNoを覚えておく
        final int pageNo = mCurrentPageNo;
        if (mCurrentSheetState == null) {
            onSelectionEnd(pageNo, null);
            return;
        }
        mCurrentSheetState.setSelectionListener(new SelectionListener() {
            @Override
            public void onSelectionMove(SelectionState state) {
                // Handle rectangles are converted to pixels and posted with what 14, the start
                // page in arg1.
                mForegroundHandler.obtainMessage(14, pageNo, 0, scaleDpToPx(state)).sendToTarget();
            }

            @Override
            public void onSelectionEnd(String text) {
                ContentOperator.this.onSelectionEnd(pageNo, text);
            }
        });
        if (!mCurrentSheetState.startSelection(scalePxToDp(point))) {
            onSelectionEnd(pageNo, null);
            return;
        }
        // Set only after the state accepted the start, so a refused start never leaves the flag
        // set.
        mIsSelecting = true;
    }

    /**
     * Clears the flag and the state's listener, then posts what 13 with the start page in arg1 and
     * the text, null when nothing was selected, in obj.
     */
    private void onSelectionEnd(final int pageNo, String text) {
        mIsSelecting = false;
        if (mCurrentSheetState != null) {
            mCurrentSheetState.setSelectionListener(null);
        }
        mForegroundHandler.obtainMessage(13, pageNo, 0, text).sendToTarget();
    }

    /**
     * Relies on mCurrentSheetState being non-null while the flag is set; the callers that replace
     * or release the state call this first.
     */
    private void endSelection() {
        if (!mIsSelecting) {
            return;
        }
        mIsSelecting = false;
        mCurrentSheetState.endSelection();
    }

    /**
     * Pauses only the current sheet's audio; other sheets' states are not reached.
     */
    private void pauseAudio() {
        if (mCurrentSheetState == null) {
            return ;
        }
        mCurrentSheetState.pauseAudio();
    }

    /**
     * Converted touch events are passed on only when not selecting and a current state exists; the
     * raw event is kept and only its point becomes dp.
     */
    private void handleRelocatedMotionEvent(RelocatedMotionEvent e) {
        if (mIsSelecting) {
            // Ignored while selecting
            return;
        }
        if (mCurrentSheetState == null) {
            return;
        }
        mCurrentSheetState.handleRelocatedMotionEvent(scalePxToDp(e));
    }

    /**
     * Selection touches are handled only while a selection is active.
     */
    private void handleSelectionTouchEvent(SelectionMotionEvent e) {
        if (!mIsSelecting) {
            return;
        }
        mCurrentSheetState.handleSelectionTouchEvent(scalePxToDp(e));
    }

    /**
     * The new color reaches the book at the next paginate.
     */
    private void setSelectionHighlightColor(int color) {
        mSelectionHighlightColor = color;
    }

    private void addHighlightFromCurrentSelection(String highlightID, int color) {
        if (mCurrentSheetState == null) {
            return;
        }
        // arg1 of MSG_ADD_HIGHLIGHT carries the color and obj carries the highlight ID.
        mCurrentSheetState.addHighlightFromCurrentSelection(highlightID, color);
    }

    private void removeHighlight(String highlightID) {
        if (mBook == null) {
            return;
        }
        mBook.removeHighlight(highlightID);
    }

    /**
     * The page number comes from the broker, and the thumbnail width and height from arg1 and
     * arg2.
     */
    private void requestPageThumbnail(int newWidth, int newHeight, TaskBroker<Integer, Bitmap> broker) {
        broker.setResult(getPageThumbnail(broker.getParameter(), new Size2D(newWidth, newHeight)));
    }

    /**
     * Chooses a state the same way renderSheet does. The finally block releases a temporary state
     * even when thumbnail creation throws, while the current state is left locked.
     */
    private Bitmap getPageThumbnail(int pageNo, Size2D newSize) {
        if (mContent == null) {
            return null;
        }
        Sheet sheet = mContent.getSheetForPageNo(pageNo);
        if (sheet == null) {
            return null;
        }

        //現在表示中のpageNoを持つsheetかどうかで使うStateを分ける
        Sheet.State sheetState;
        if (sheet.containsPageNo(mCurrentPageNo)) {
            sheetState = mCurrentSheetState;
        } else {
            sheetState = sheet.lockState();
        }
        if (sheetState == null) {
            return null;
        }

        try {
            return sheetState.createPageThumbnail(pageNo, newSize);
        }
        finally {
            if (sheetState != mCurrentSheetState) {
                sheetState.release();
            }
        }
    }

    @Override
    public void onHighlightAdded(String id) {
        // Posts the added highlight ID with what 16; onHighlightRemoved uses 17 and
        // highlightTapped uses 15.
        mForegroundHandler.obtainMessage(16, id).sendToTarget();
    }

    @Override
    public void onHighlightRemoved(String id) {
        mForegroundHandler.obtainMessage(17, id).sendToTarget();
    }

    @Override
    public void highlightTapped(PaginatedContent content, String id) {
        mForegroundHandler.obtainMessage(15, id).sendToTarget();
    }

    /**
     * Extra highlights are dropped while no book is set; clearExtraHighlights has the same guard.
     */
    private void addExtraHighlight(ExtraHighlight highlight) {
        if (mBook==null) {
            return ;
        }
        mBook.addExtraHighlight(highlight);
    }

    private void clearExtraHighlights() {
        if (mBook==null) {
            return ;
        }
        mBook.clearExtraHighlights();
    }

    /**
     * Passes the scroll state only to the current sheet's state.
     */
    public void notifyOnPageScroll(PageView.ScrollState state) {
        if (mCurrentSheetState == null) {
            return;
        }
        mCurrentSheetState.notifyOnPageScroll(state);
    }

    private void setUserEventListenerEnabled(boolean enabled) {
        mIsUserEventListenerEnabled = enabled;
    }

    /**
     * Called both when the flag changes and when a new book is set, so any book ends up with the
     * latest flag.
     */
    private void setUseUserEventListener() {
        if (mBook == null) {
            return;
        }
        mBook.setUserEventListenerEnabled(mIsUserEventListenerEnabled);
    }

    // --- ContentMessageListener Interface Implements ---
    @Override
    public void onContentMessageCallback(ContentMessage contentMessage) {
        // Return message to ForeGround
        mForegroundHandler.obtainMessage(23, contentMessage)
                .sendToTarget();
    }

    /**
     * Read by currentPageChanged to decide whether to pause audio on a sheet change.
     */
    private void setAudioPlayingType(PageView.AudioPlayingType type) {
        mAudioPlayingType = type;
    }

    @Override
    public void onMediaPlay(int mediaId, Uri uri) {
        // Media id in arg1 and URI in obj, with what 24; onMediaPause uses 25 in the same layout.
        mForegroundHandler.obtainMessage(24, mediaId, 0, uri).sendToTarget();
    }

    @Override
    public void onMediaPause(int mediaId, Uri uri) {
        mForegroundHandler.obtainMessage(25, mediaId, 0, uri).sendToTarget();
    }

    @Override
    public void onMediaSetCurrentTime(int mediaId, int msec) {
        // Both values are ints, so the media id goes in arg1 and the time in milliseconds in arg2,
        // with what 26.
        mForegroundHandler.obtainMessage(26, mediaId, msec).sendToTarget();
    }

    private void postMediaEnded(int mediaId) {
        if (mBook == null) {
            return;
        }
        mBook.postMediaEnded(mediaId);
    }

    /**
     * Takes effect in paginate, where the manager is pushed to the book and the page-number
     * manager, and at once in resolveReference.
     */
    private void setAdvertisementManager(AdvertisementManager advertisementManager) {
        mAdvertisementManager = advertisementManager;
    }

    /**
     * Pushed to the page-number manager in paginate and used again when the page count becomes
     * fixed.
     */
    private void setDynamicAdvertisementManager(DynamicAdvertisementManager manager) {
        mDynamicAdvertisementManager = manager;
    }

    private void requestAllLinkRects(TaskBroker<Void, LinkHighlightArea[]> broker) {
        broker.setResult(getAllLinkHighlightPath());
    }

    /**
     * Each link path of the current sheet is scaled to pixels and wrapped with the sheet, its
     * position in the array, the view size and the density. Three paths give indices 0, 1 and 2.
     * Null is returned both when there is no sheet and when there are no paths, so the result is
     * never an empty array.
     */
    private LinkHighlightArea[] getAllLinkHighlightPath() {
        Sheet sheet = getCurrentSheet();
        if (sheet == null) {
            return null;
        }

        List<LinkHighlightArea> highlights = new ArrayList<>();

        Path[] linkPaths = sheet.getAllLinkHighlightPath();
        if (linkPaths != null && linkPaths.length != 0) {
            int index = 0;
            for (Path path : linkPaths) {
                highlights.add(new LinkHighlightArea(
                        sheet, index, scaleDpToPx(path), mViewSize.getWidth(), mViewSize.getHeight(), mDensity));
                index++;
            }
        }

        if (highlights.isEmpty()) {
            return null;
        }

        return highlights.toArray(new LinkHighlightArea[0]);
    }

    /**
     * Copies the MotionEvent without its history and multiplies its location by mDensity, so (50,
     * 20) dp at 2.0 becomes (100, 40) px. The original event is left unchanged, and an event
     * without a MotionEvent is returned as is.
     */
    private BookContentMotionEvent scaleDpToPx(BookContentMotionEvent bcme) {
        if (bcme == null) {
            return null;
        }

        MotionEvent motionEvent = bcme.getMotionEvent();
        if (motionEvent == null) {
            return bcme;
        }

        MotionEvent motionEvent2 = MotionEvent.obtainNoHistory(motionEvent);
        motionEvent2.setLocation(motionEvent.getX() * mDensity, motionEvent.getY() * mDensity);

        return new BookContentMotionEvent(
                bcme.getEventType(),
                bcme.getData(),
                motionEvent2);
    }

    /**
     * Only the point is converted; the wrapped event is reused unchanged.
     */
    private RelocatedMotionEvent scalePxToDp(RelocatedMotionEvent rme) {
        return new RelocatedMotionEvent(rme.event, scalePxToDp(rme.point));
    }

    /**
     * The point becomes dp while both handle-hit flags are copied over unchanged.
     */
    private SelectionMotionEvent scalePxToDp(SelectionMotionEvent sme) {
        return new SelectionMotionEvent(sme.event, scalePxToDp(sme.point), sme.hitsStartSelectionHandle,
                sme.hitsEndSelectionHandle);
    }

    /**
     * Rebuilds both handles with pixel rectangles and their original text directions, keeping the
     * selected text.
     */
    private SelectionListener.SelectionState scaleDpToPx(SelectionListener.SelectionState state) {
        SelectionHandleParameters startHandleParams = state.startHandleParams;
        SelectionHandleParameters endHandleParams = state.endHandleParams;

        RectF startRect = scaleDpToPx(startHandleParams.getCharacterPosition());
        RectF endRect = scaleDpToPx(endHandleParams.getCharacterPosition());

        return new SelectionListener.SelectionState(
                new SelectionHandleParameters(startHandleParams.getTextDirection(), startRect),
                new SelectionHandleParameters(endHandleParams.getTextDirection(), endRect),
                state.text);
    }

    /**
     * Path.transform scales the given path in place, so the caller's object is changed and
     * returned rather than copied.
     */
    private Path scaleDpToPx(Path path) {
        if (path == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(mDensity, mDensity);

        path.transform(matrix);

        return path;
    }

    /**
     * Each edge is multiplied by mDensity into a new rectangle; null passes through.
     */
    private RectF scaleDpToPx(RectF rect) {
        if (rect == null) {
            return null;
        }

        return new RectF(rect.left * mDensity,
                rect.top * mDensity,
                rect.right * mDensity,
                rect.bottom * mDensity);
    }

    /**
     * Null passes through, which getPermanentReference reads as no point.
     */
    private PointF scalePxToDp(PointF point) {
        if (point == null) {
            return null;
        }

        return new PointF(point.x / mDensity, point.y / mDensity);
    }

    /**
     * Used to turn the view size into the dp size of a placeholder sheet.
     */
    private SizeF scalePxToDp(SizeF size) {
        if (size == null) {
            return null;
        }

        return new SizeF(size.getWidth() / mDensity, size.getHeight() / mDensity);
    }

    /**
     * Future for one scaled render, completed when a MSG_RENDER_SCALED_TILE message carrying it is
     * handled. It renders whatever page is current at that moment, with the scale and viewport
     * given here.
     */
    public static final class ScaledSheetRenderingTask extends AbstractFuture<RenderedSheet> {

        private final float mScale;

        private final RectF mViewport;

        public ScaledSheetRenderingTask(float scale, RectF viewport) {
            mScale = scale;
            mViewport = viewport;
        }

        /**
         * A task cancelled before its message is handled renders nothing. Otherwise the future is
         * set to the rendered sheet, which is null when there is no content or no sheet state.
         */
        private void run(ContentOperator operator) {
            if (isCancelled()) {
                return;
            }
            set(operator.renderSheet(operator.mCurrentPageNo, 4, mScale, mViewport));
        }

    }
}
