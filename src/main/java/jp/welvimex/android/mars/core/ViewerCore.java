/*
 * Connects a Java viewer API to a native reading engine. Outgoing requests are encoded as byte
 * commands into a direct ByteBuffer, and flush() hands the bytes written so far to the native
 * context in one call. Incoming traffic comes through native callbacks: onHandleMessages decodes a
 * stream of records whose first byte selects a MessageHandler, and onUpdateStates and the other
 * on* methods store state snapshots that the getters return. Replies that arrive later (page
 * jumps, bitmaps, text from a CFI, navigation points) are matched to their requesters by integer
 * ids sent with the request and popped when the reply names them. Graphics contexts, vertex and
 * index arrays and compositors wrap native handles and work only while the context is alive, most
 * of them only on the main thread.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.welvimex.android.mars.core.epub.PageProgression;
import jp.welvimex.android.mars.core.epub.PageSpread;
import jp.welvimex.android.mars.core.selection.PointToPointSelection;
import jp.welvimex.android.mars.core.selection.QuadWithPage;
import jp.welvimex.android.mars.core.selection.Range;
import jp.welvimex.android.mars.core.selection.SelectionBounds;
import jp.welvimex.android.mars.core.selection.SelectionBoundsFixBehavior;
import jp.welvimex.android.mars.core.selection.SelectionEdge;
import jp.welvimex.android.mars.core.selection.SelectionHandleDirection;
import jp.welvimex.android.mars.core.setting.ContentColor;
import jp.welvimex.android.mars.core.setting.FontFamily;
import jp.welvimex.android.mars.core.util.MarsLog;
import jp.welvimex.android.mars.core.util.Size;

/**
 * Most calls throw IllegalStateException after destroy(); notifyVsync, scheduleRepaint, flush and
 * detachDisplay instead return quietly, so late vsyncs or repaints after teardown are dropped.
 */
class ViewerCore {
    /**
     * Supplies a default video poster stream and its MIME type; setViewerClient passes the
     * instance straight to the native context.
     */
    interface ViewerClient {
        InputStream getDefaultVideoPosterStream();
        String getDefaultVideoPosterMimeType();
    }

    // Page numbers with special meanings.
    static final int INVALID_PAGE = -1;
    static final int UNDETERMINED_PAGE = -3;
    static final int BLANK_PAGE = -4;
    /**
     * Zero matches getPageCount, which reports any non-positive native count as 0.
     */
    static final int INVALID_PAGE_COUNT = 0;

    // Spread slots.
    static final int SPREAD_POSITION_LEFT = 0;
    static final int SPREAD_POSITION_CENTER = 1;
    static final int SPREAD_POSITION_RIGHT = 2;
    /**
     * Slot indices are also array indices into mSpreadBounds and mSpreadMetrics and the slot byte
     * sent with COMMAND_MOVE_SPREAD_BOX_TO; every slot check in this class rejects values below 0
     * or at or above SPREAD_POSITION_COUNT.
     */
    static final int SPREAD_POSITION_COUNT = 3;

    // Message types. These values must be synced with ordinals of MessageHandler[*] below and
    // ones on the native side.
    private static final byte MESSAGE_END = 0;
    private static final byte MESSAGE_CRITICAL_FAILURE = 1;
    private static final byte MESSAGE_ERROR_OCCURRED = 2;
    private static final byte MESSAGE_CAPTURE_VSYNC = 3;
    private static final byte MESSAGE_GFX_ESTABLISHED = 4;
    private static final byte MESSAGE_RENDER = 5;
    private static final byte MESSAGE_LOAD_BOOK = 6;
    private static final byte MESSAGE_PROPAGATE_SCREEN_TAP = 7;
    private static final byte MESSAGE_PROPAGATE_SCREEN_PRESS = 8;
    private static final byte MESSAGE_REQUEST_STANDALONE_VIEWING = 9;
    private static final byte MESSAGE_REQUEST_INTERNAL_LOCATION = 10;
    private static final byte MESSAGE_REQUEST_EXTERNAL_LINK = 11;
    private static final byte MESSAGE_ISSUED_INVALID_LINK = 12;
    private static final byte MESSAGE_UPDATE_READING_POSITION_IDENTIFIER = 13;
    private static final byte MESSAGE_UPDATE_NAVIGATION_POINT = 14;
    private static final byte MESSAGE_CFI_CREATED_FROM_SELECTION = 15;
    private static final byte MESSAGE_GOT_TEXT_FROM_CFI = 16;
    private static final byte MESSAGE_MARKER_CLICKED = 17;
    private static final byte MESSAGE_RECEIVE_JAVASCRIPT_MESSAGE = 18;
    private static final byte MESSAGE_NOTIFY_CALCULATED_PAGE_COUNT = 19;
    private static final byte MESSAGE_JUMP_TO_PAGE_FINISHED = 20;
    /**
     * Sizes mMessageHandlers, so a message byte equal to or above this value would index past the
     * array in onHandleMessages and throw ArrayIndexOutOfBoundsException.
     */
    private static final byte MESSAGE_COUNT = 21;

    // Command types. These values must be synced with ones on the native side.
    private static final byte COMMAND_OPEN_FILE = 0;
    /**
     * Each queued command starts with one of these bytes, followed by fields in a fixed order;
     * mBytecodeOutput is never given a byte order, so its ints and floats go out in ByteBuffer's
     * default big-endian order.
     */
    private static final byte COMMAND_SET_INTEGER_PROPERTY = 1;
    private static final byte COMMAND_NOTIFY_VSYNC = 2;
    private static final byte COMMAND_REPAINT = 3;
    private static final byte COMMAND_DRAW_PRIMITIVE = 4;
    private static final byte COMMAND_SET_WORLD_MATRIX = 5;
    private static final byte COMMAND_CLEAR_TEXTURE = 6;
    private static final byte COMMAND_APPLY_STYLE = 7;
    private static final byte COMMAND_PRE_DOWN = 8;
    private static final byte COMMAND_POST_DOWN = 9;
    private static final byte COMMAND_PRE_MOVE = 10;
    private static final byte COMMAND_POST_MOVE = 11;
    private static final byte COMMAND_PRE_UP = 12;
    private static final byte COMMAND_POST_UP = 13;
    private static final byte COMMAND_SINGLE_TAP = 14;
    private static final byte COMMAND_DOUBLE_TAP = 15;
    private static final byte COMMAND_SHOW_PRESS = 16;
    private static final byte COMMAND_LONG_PRESS = 17;
    private static final byte COMMAND_MOVE_SPREAD_BOX_TO = 18;
    private static final byte COMMAND_UPDATE_SPREAD_BOUNDS = 19;
    private static final byte COMMAND_SHIFT_TO_LEFT = 21;
    private static final byte COMMAND_SHIFT_TO_RIGHT = 22;
    private static final byte COMMAND_ASSIGN_FONT = 23;
    private static final byte COMMAND_REQUEST_BITMAP = 24;
    private static final byte COMMAND_START_SHOWING = 25;
    private static final byte COMMAND_JUMP = 26;
    private static final byte COMMAND_ADD_NAVIGATION_POINT = 27;
    private static final byte COMMAND_REMOVE_NAVIGATION_POINT = 28;
    private static final byte COMMAND_SEARCH_TEXT = 29;
    private static final byte COMMAND_CLEAR_SEARCH = 30;
    private static final byte COMMAND_SEARCH_FOCUS_PREV = 31;
    private static final byte COMMAND_SEARCH_FOCUS_NEXT = 32;
    private static final byte COMMAND_SET_TEXT_COLOR = 33;
    private static final byte COMMAND_SET_BACKGROUND_COLOR = 34;
    private static final byte COMMAND_SELECT_AROUND = 35;
    private static final byte COMMAND_SET_SELECTION = 36;
    private static final byte COMMAND_CLEAR_SELECTION = 37;
    private static final byte COMMAND_ADJUST_SELECTION = 38;
    private static final byte COMMAND_CREATE_CFI_FROM_SELECTION = 39;
    private static final byte COMMAND_GET_TEXT_FROM_CFI = 40;
    private static final byte COMMAND_MARK_CFI_RANGE = 41;
    private static final byte COMMAND_UNMARK = 42;
    private static final byte COMMAND_UPDATE_CURRENT_PAGE = 43;
    private static final byte COMMAND_SET_FLOAT_PROPERTY = 44;
    private static final byte COMMAND_SET_PADDING = 45;
    private static final byte COMMAND_SET_SELECTION_BACKGROUND_COLOR = 46;
    private static final byte COMMAND_SET_SELECTION_TEXT_COLOR = 47;
    private static final byte COMMAND_SET_ACTIVE_TEXT_SEARCH_HIGHLIGHT_COLOR = 48;
    private static final byte COMMAND_SET_ACTIVE_TEXT_SEARCH_COLOR = 49;
    private static final byte COMMAND_SET_INACTIVE_TEXT_SEARCH_HIGHLIGHT_COLOR = 50;
    private static final byte COMMAND_SET_INACTIVE_TEXT_SEARCH_COLOR = 51;
    private static final byte COMMAND_APPLY_GLOBAL_STYLE = 52;
    private static final byte COMMAND_SET_BLANKSPACE_COLOR = 53;
    private static final byte COMMAND_SET_LINK_TEXT_COLOR = 54;
    private static final byte COMMAND_SET_MARKERS = 55;
    private static final byte COMMAND_SET_ADDITIONAL_REFLOWABLE_STYLE = 56;
    private static final byte COMMAND_SET_ADDITIONAL_FXL_STYLE = 57;
    private static final byte COMMAND_SET_PAGE_HEADER_SETTINGS = 58;
    private static final byte COMMAND_SET_MEDIA_PLAYBACK_POLICY = 59;
    private static final byte COMMAND_SET_INJECTING_JAVASCRIPT = 60;
    private static final byte COMMAND_EXECUTE_JAVASCRIPT = 61;
    private static final byte COMMAND_REQUEST_CALCULATED_PAGE_COUNTS = 62;
    private static final byte COMMAND_SET_SPREAD_BOUND_BACKGROUND_COLOR = 63;

    // File types. These values must be synced with ones on the native side.
    static final byte FILE_TYPE_EPUB = 1;

    // Location specifiers for starting and jumping, which must be synced with the native side.
    private static final byte LOCATION_SPECIFIER_ITEM_AND_CSS_SELECTOR = 0;
    /**
     * The specifier byte follows COMMAND_START_SHOWING, COMMAND_JUMP or
     * COMMAND_ADD_NAVIGATION_POINT and decides the payload that comes next: for example CHAR_INDEX
     * is followed by two ints, EPUBCFI by one length-prefixed string.
     */
    private static final byte LOCATION_SPECIFIER_EPUBCFI = 1;
    private static final byte LOCATION_SPECIFIER_URI = 2;
    private static final byte LOCATION_SPECIFIER_ACS_POSITION = 3;
    private static final byte LOCATION_SPECIFIER_CHAR_INDEX = 4;
    private static final byte LOCATION_SPECIFIER_RATE_IN_ITEM = 5;

    // Properties for COMMAND_SET_INTEGER_PROPERTY. These values must be synced with ones on the native side.
    private static final byte INTEGER_PROPERTY_PAGINATION_SNAP_UNIT = 0;
    /**
     * Each integer property goes out as COMMAND_SET_INTEGER_PROPERTY, the property byte and a
     * four-byte int; the GFX_* properties are sent only from GraphicsContextImpl.
     */
    private static final byte INTEGER_PROPERTY_TWO_PAGE_SPREAD = 2;
    private static final byte INTEGER_PROPERTY_PAGE_SPACING = 3;
    private static final byte INTEGER_PROPERTY_DEFAULT_FONT_SIZE = 4;
    private static final byte INTEGER_PROPERTY_FONT_FAMILY = 5;
    private static final byte INTEGER_PROPERTY_USING_RUBY = 6;
    private static final byte INTEGER_PROPERTY_SCREEN_ORIENTATION = 7;
    private static final byte INTEGER_PROPERTY_GFX_CULL_MODE = 8;
    private static final byte INTEGER_PROPERTY_GFX_DEPTH_TEST_MODE = 9;
    private static final byte INTEGER_PROPERTY_GFX_AMBIENT = 10;
    private static final byte INTEGER_PROPERTY_GFX_BLEND_COLOR = 11;
    private static final byte INTEGER_PROPERTY_GFX_VERTEX_COLOR_ENABLED = 12;

    // Float property identifiers. This set of values must be synced with
    // ones on the native side.
    private static final byte FLOAT_PROPERTY_LINE_SPACING = 0;

    // Initialized at ctor.
    private final float mScaleFactor;

    /**
     * The sets are backed by ConcurrentHashMap, so adding or removing a listener while a
     * notification loop iterates does not throw ConcurrentModificationException, and adding the
     * same listener twice keeps one entry.
     */
    private final Set<ViewerStateListener> mStateListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<ViewerStateListener, Boolean>());
    private final Set<ViewerVsyncRequestListener> mVsyncRequestListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<ViewerVsyncRequestListener, Boolean>());
    private final Set<ViewerFeedbackListener> mFeedbackListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<ViewerFeedbackListener, Boolean>());
    private final Set<ViewerBlockingTaskListener> mBlockingTaskListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<ViewerBlockingTaskListener, Boolean>());
    private final Set<ViewerSpreadStateListener> mSpreadStateListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<ViewerSpreadStateListener, Boolean>());
    private final Set<ViewerErrorListener> mViewerErrorListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<ViewerErrorListener, Boolean>());

    /**
     * A single slot, replaced by setPageCountCacheChangeListener; when null, decoded page-count
     * caches are discarded.
     */
    private PageCountsCacheChangeListener mCacheListener;

    /**
     * Each map hands out the id that travels with a request and is popped when the reply names it;
     * page-jump ids start at 1, the other two maps at 0.
     */
    private final AutoIncrementIdMap<BitmapReceiver> mBitmapReceivers = new AutoIncrementIdMap<>();
    private final AutoIncrementIdMap<TextReceiver> mTextFromCfiReceivers = new AutoIncrementIdMap<>();
    private final AutoIncrementIdMap<PageJumpListener> mPageJumpListeners = new AutoIncrementIdMap<>(1);

    /**
     * User handlers consulted by the internal wrappers below; only the wrappers are registered
     * with the native context, so these can be replaced at any time without re-registering.
     */
    private OpfErrorHandler mOpfErrorHandler;
    private NavErrorHandler mNavErrorHandler;
    private final InternalOpfErrorHandler mInternalOpfErrorHandler = new InternalOpfErrorHandler();
    private final InternalNavErrorHandler mInternalNavErrorHandler = new InternalNavErrorHandler();

    /**
     * Holds the caches given to setPageCountCaches and serializes them on request; registered with
     * the native context once in the constructor.
     */
    private final StoredPageCountsCacheProvider mStoredPageCountsCacheProvider = new StoredPageCountsCacheProvider();
    /**
     * User provider, read through mInternalDisplayablePageProvider only when a book is opened.
     */
    private DisplayablePageProvider mDisplayablePageProvider;
    private final InternalDisplayablePageProvider mInternalDisplayablePageProvider = new InternalDisplayablePageProvider();

    /**
     * Pool of response readers that onHandleMessages reuses, so a new reader is created only when
     * the pool is empty.
     */
    private final LinkedList<ViewerResponseBuffer> mResponseBuffers = new LinkedList<>();
    /**
     * Spare command buffers, all of the current output capacity; growCommandBuffer empties the
     * pool whenever the capacity doubles.
     */
    private final LinkedList<ByteBuffer> mBytecodeBuffers = new LinkedList<>();

    // Initialized at ctor.
    private byte[] mNativeContext;

    /**
     * Indexed by the first byte of each response record; initMessageHandlers fills every index
     * once.
     */
    private final MessageHandler[] mMessageHandlers = new MessageHandler[MESSAGE_COUNT];

    // Updated by the load-book message.
    private PageProgression mPageProgression;

    // Updated by onUpdateStates().
    private ViewerProcessingStage mCurrentStage;
    /**
     * Lets onUpdateStates skip the enum lookup when the stage has not changed.
     */
    private int mCurrentStageOrdinal;
    private boolean mIsNavigationReady;
    private boolean mIsTwoPageSpreadEnabled;
    private boolean mHasPreviousBlock;
    private boolean mHasNextBlock;
    private boolean mHasLeftBlock;
    private boolean mHasRightBlock;
    private boolean mCanShowPreviousBlock;
    private boolean mCanShowNextBlock;
    private boolean mCanShowLeftBlock;
    private boolean mCanShowRightBlock;
    private boolean mCanShiftToLeft;
    private boolean mCanShiftToRight;
    private int mNumItems;
    private int mNumPaginatedItems;
    private int mNumPages;
    private int mFocusedPage;
    private int mFocusedSlot;
    private int mReadingFirstPage;
    private int mReadingSecondPage;
    private int mReadingFirstItem;
    private int mReadingFirstPageInItem;
    private int mReadingFirstNumPagesInItem;
    private int mReadingSecondItem;
    private int mReadingSecondPageInItem;
    private int mReadingSecondNumPagesInItem;
    private PageSpread mReadingFirstPageSpread;
    private PageSpread mReadingSecondPageSpread;
    /**
     * Java copy of the bounds last queued with COMMAND_MOVE_SPREAD_BOX_TO, one Rect per slot,
     * changed in place by setSpreadBounds.
     */
    private final Rect[] mSpreadBounds;
    /**
     * Per-slot metrics overwritten by every onUpdateStates call.
     */
    private final SpreadMetrics[] mSpreadMetrics;
    /**
     * -1 until the native side reports a count; clearSearch sets this and both focus fields back
     * to -1.
     */
    private int mNumberOfMatches;
    private int mFocusedMatch;
    private int mFocusedMatchPage;

    /**
     * Lets destroy call detachDisplay only when a surface was attached.
     */
    private boolean mIsDisplayAttached;

    // The buffer to which bytecode is written. Retrieved from mBytecodeBuffers, flushed by flush(), and re-acquired
    // from mBytecodeBuffers.
    private ByteBuffer mBytecodeOutput;

    /**
     * Bound to the main looper; carries delayed tap feedback and every navigation-point task.
     */
    private final Handler mHandler;
    private final NavigationPointNotifier mNavigationPointNotifier;

    // Used for reading String. Dynamically expanded if required.
    private byte[] mStringBuffer;

    /**
     * Last size passed to resizeDisplay; GraphicsContextImpl reports these values to renderers.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * Set on MESSAGE_GFX_ESTABLISHED and cleared by detachDisplay; a renderer may use the graphics
     * API only while its context is this one.
     */
    private GraphicsContextImpl mGfxContext;
    private Renderer mRenderer;

    /**
     * Order matters: the command buffer must exist before anything is queued, the native context
     * before any handler is registered with it, and a null native context aborts construction with
     * RuntimeException.
     */
    ViewerCore(Context context) {
        Mars.init(context);
        mCurrentStage = ViewerProcessingStage.BLANK;
        // -1 makes the first onUpdateStates that carries a non-negative ordinal resolve
        // mCurrentStage.
        mCurrentStageOrdinal = -1;
        mIsNavigationReady = false;
        mNumItems = 0;
        mNumPaginatedItems = 0;
        mNumPages = 0;
        mFocusedPage = INVALID_PAGE;
        mFocusedSlot = 0;
        mReadingFirstPage = INVALID_PAGE;
        mReadingSecondPage = INVALID_PAGE;
        mReadingFirstItem = INVALID_PAGE;
        mReadingFirstPageInItem = INVALID_PAGE;
        mReadingFirstNumPagesInItem = 0;
        mReadingSecondItem = INVALID_PAGE;
        mReadingSecondPageInItem = INVALID_PAGE;
        mReadingSecondNumPagesInItem = 0;
        mReadingFirstPageSpread = PageSpread.PAGE_SPREAD_ANY;
        mReadingSecondPageSpread = PageSpread.PAGE_SPREAD_ANY;
        mSpreadBounds = new Rect[SPREAD_POSITION_COUNT];
        mSpreadMetrics = new SpreadMetrics[SPREAD_POSITION_COUNT];
        for (int i = 0; i < SPREAD_POSITION_COUNT; ++i) {
            mSpreadMetrics[i] = new SpreadMetrics();
            mSpreadBounds[i] = new Rect(0, 0, 0, 0);
        }
        mNumberOfMatches = -1;
        mFocusedMatch = -1;
        mFocusedMatchPage = -1;

        // The buffer of 1024 bytes initially allocated.
        mBytecodeOutput = popCommandBuffer();

        // Starts at 64 bytes; readString swaps in a larger array when a longer string arrives.
        mStringBuffer = new byte[64];
        mHandler = new Handler(Looper.getMainLooper());
        mNavigationPointNotifier = new NavigationPointNotifier();

        mDisplayWidth = 0;
        mDisplayHeight = 0;

        DisplayMetrics densityMetrics = context.getResources().getDisplayMetrics();
        // Display density, e.g. 2.0 means two pixels per density-independent pixel; passed to the
        // native context and returned by getScaleFactor.
        mScaleFactor = densityMetrics.density;

        mNativeContext = nativeCreateContext(mScaleFactor);
        if (mNativeContext == null) {
            throw new RuntimeException("Failed to create native context.");
        }

        // Every handler must be in place before the native side can send a message through
        // onHandleMessages.
        initMessageHandlers();

        // The internal wrappers go to native, so user handlers set later through
        // setOpfErrorHandler or setNavErrorHandler take effect without another native call.
        nativeSetOpfErrorHandler(mNativeContext, mInternalOpfErrorHandler);
        nativeSetNavErrorHandler(mNativeContext, mInternalNavErrorHandler);
        nativeSetPageCountsCacheProvider(mNativeContext, mStoredPageCountsCacheProvider);
    }

    /**
     * Hands the surface to the native side. If a renderer and a graphics context both still exist
     * the renderer is attached right away; otherwise attachment waits for MESSAGE_GFX_ESTABLISHED.
     */
    void attachDisplay(Surface surface) {
        ensureAlive();

        nativeAttachDisplay(mNativeContext, surface);
        mIsDisplayAttached = true;

        if (mRenderer != null && mGfxContext != null) {
            mRenderer.onAttach(mGfxContext);
        }
    }

    /**
     * The stored size is what GraphicsContextImpl reports; native receives the same width and
     * height.
     */
    void resizeDisplay(int width, int height) {
        ensureAlive();

        mDisplayWidth = width;
        mDisplayHeight = height;
        nativeResizeDisplay(mNativeContext, width, height);
    }

    /**
     * Returns quietly after destroy instead of throwing. The renderer is detached while the
     * graphics context is still set, then mGfxContext is cleared so any GraphicsContextImpl a
     * caller still holds fails ensureValidContext.
     */
    void detachDisplay() {
        if (mNativeContext == null) {
            return;
        }
        if (mRenderer != null && mGfxContext != null) {
            mRenderer.onDetach();
        }
        nativeDetachDisplay(mNativeContext);
        mIsDisplayAttached = false;
        mGfxContext = null;
    }

    /**
     * Throws if called twice. The display is detached before the native context is destroyed;
     * nulling mNativeContext turns every ensureAlive into a throw, and nulling mBytecodeOutput
     * silences notifyVsync and scheduleRepaint.
     */
    void destroy() {
        ensureAlive();
        if (mIsDisplayAttached) {
            detachDisplay();
        }
        nativeDestroyContext(mNativeContext);
        mNativeContext = null;
        mStringBuffer = null;
        mBytecodeOutput = null;
        mBytecodeBuffers.clear();
        mFeedbackListeners.clear();
        mVsyncRequestListeners.clear();
        mStateListeners.clear();
        mBlockingTaskListeners.clear();
        mSpreadStateListeners.clear();
    }

    boolean isAlreadyDestroyed() {
        return mNativeContext == null;
    }

    private void ensureAlive() {
        if (mNativeContext == null) {
            throw new IllegalStateException("Already destroyed.");
        }
    }

    private void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread.");
        }
    }

    /**
     * Swaps in a fresh buffer before calling native, so anything queued while native handles the
     * bytes goes into the new buffer. Only the written part is sent: a position of 37 means bytes
     * 0 to 36.
     */
    void flush() {
        // Ignore if already destroyed.
        if (mNativeContext == null) {
            return;
        }

        // Acquire the old buffer and replace the new one.
        ByteBuffer oldOutput = mBytecodeOutput;
        mBytecodeOutput = popCommandBuffer();

        // Call native method to load bytecode.
        nativeLoadBytecode(mNativeContext, oldOutput.array(), oldOutput.arrayOffset(), oldOutput.position());
        ((Buffer) oldOutput).clear();

        // Collect the old one if it's same size of the new one.
        if (oldOutput.capacity() == mBytecodeOutput.capacity()) {
            // Buffers from before a growCommandBuffer call have a smaller capacity than the
            // current output and are dropped, keeping every pooled buffer the same size.
            mBytecodeBuffers.push(oldOutput);
        }

    }

    /**
     * Each init method stores its handler at its message constant's index, so call order here has
     * no effect; all 21 indices below MESSAGE_COUNT get a handler, and a new message needs a
     * constant, a larger MESSAGE_COUNT and a call here.
     */
    private void initMessageHandlers() {
        initMessageEnd();
        initMessageCriticalFailure();
        initMessageErrorOccurred();
        initMessageCaptureVsync();
        initMessageGfxEstablished();
        initMessageRender();
        initMessageLoadBook();
        initMessageUpdateReadingPositionIdentifier();
        initMessagePropagateScreenTap();
        initMessagePropagateScreenPress();
        initMessageRequestInternalLocation();
        initMessageRequestExternalLink();
        initMessageRequestStandaloneViewing();
        initMessageIssuedInvalidLink();
        initMessageUpdateNavigationPoint();
        initMessageCfiCreatedFromSelection();
        initMessageGotTextFromCfi();
        initMessageMarkerClicked();
        initMessageReceiveJavaScriptMessage();
        initMessageRequestPageCountCache();
        initMessageJumpToPageFinished();
    }

    /**
     * Unlike most native calls here, this passes no context handle.
     */
    void setChromiumParams(MarsInitParams params) {
        nativeSetChromiumParams(params);
    }

    /**
     * Queues one COMMAND_ASSIGN_FONT per generic family, six in all, then flushes so they reach
     * native in one batch.
     */
    void initAssignFonts(MarsInitParams params) {
        assignFont(FontAssignment.STANDARD, params.getStandardFont());
        assignFont(FontAssignment.SANS_SERIF, params.getSansSerifFont());
        assignFont(FontAssignment.SERIF, params.getSerifFont());
        assignFont(FontAssignment.CURSIVE, params.getCursiveFont());
        assignFont(FontAssignment.FANTASY, params.getFantasyFont());
        assignFont(FontAssignment.FIXED, params.getFixedFont());
        flush();
    }

    /**
     * The only handler that returns false, which is what ends the dispatch loop in
     * onHandleMessages.
     */
    private void initMessageEnd() {
        mMessageHandlers[MESSAGE_END] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) {
                return false;
            }
        };
    }

    /**
     * Reads no payload. Clears any pending broken-OPF or broken-NAV flag, so problems from the
     * failed load are not reported at the next MESSAGE_LOAD_BOOK, then notifies state listeners.
     */
    private void initMessageCriticalFailure() {
        mMessageHandlers[MESSAGE_CRITICAL_FAILURE] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) {
                // Reset internal handlers.
                mInternalOpfErrorHandler.reset();
                mInternalNavErrorHandler.reset();

                // Call listeners to notify that a critical failure occurred.
                for (ViewerStateListener listener : mStateListeners) {
                    listener.onCriticalFailure();
                }
                return true;
            }
        };
    }

    /**
     * Payload: one int error code mapped through ViewerError.ErrorCodeType.valueOf; a new
     * ViewerError is built for each listener.
     */
    private void initMessageErrorOccurred() {
        mMessageHandlers[MESSAGE_ERROR_OCCURRED] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                int errorCode = stream.readInt();
                for (ViewerErrorListener listener : mViewerErrorListeners) {
                    listener.onError(new ViewerError(ViewerError.ErrorCodeType.valueOf(errorCode)));
                }
                return true;
            }
        };
    }

    /**
     * No payload; each vsync-request listener is told that native wants a vsync.
     */
    private void initMessageCaptureVsync() {
        mMessageHandlers[MESSAGE_CAPTURE_VSYNC] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) {
                for (ViewerVsyncRequestListener listener : mVsyncRequestListeners) {
                    listener.onRequestVsync();
                }
                return true;
            }
        };
    }

    /**
     * A new GraphicsContextImpl replaces the old one, which then fails ensureValidContext since
     * that compares identity with mGfxContext; a renderer already set is attached and a repaint
     * queued.
     */
    private void initMessageGfxEstablished() {
        mMessageHandlers[MESSAGE_GFX_ESTABLISHED] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) {
                mGfxContext = new GraphicsContextImpl();
                if (mRenderer != null) {
                    mRenderer.onAttach(mGfxContext);
                    scheduleRepaint();
                }
                return true;
            }
        };
    }

    /**
     * Renders only when both a renderer and a graphics context exist; otherwise the message is
     * consumed with no effect.
     */
    private void initMessageRender() {
        mMessageHandlers[MESSAGE_RENDER] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) {
                if (mRenderer != null && mGfxContext != null) {
                    mRenderer.onRender();
                }
                return true;
            }
        };
    }

    /**
     * Payload: one boolean, true for left-to-right. Pending OPF and NAV errors are raised before
     * onLoadBook, so error listeners hear of a broken file before state listeners hear of the
     * load.
     */
    private void initMessageLoadBook() {
        mMessageHandlers[MESSAGE_LOAD_BOOK] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                mPageProgression = stream.readBoolean()
                        ? PageProgression.LEFT_TO_RIGHT
                        : PageProgression.RIGHT_TO_LEFT;

                // Check whether the OPF file is broken or not, and notify it if broken.
                mInternalOpfErrorHandler.notifyBrokenOpfErrorIfNeeded();

                // Check whether the NAV file is broken or not, and notify it if broken.
                mInternalNavErrorHandler.notifyBrokenNavErrorIfNeeded();

                // Call listeners to notify that a book was loaded.
                for (ViewerStateListener listener : mStateListeners) {
                    listener.onLoadBook();
                }
                return true;
            }
        };
    }

    /**
     * Payload: an int whichIndex, then exactly two entries, each a boolean flag followed, only
     * when true, by spine index, page in item and three strings. Both entries are always read so
     * the stream stays aligned. whichIndex must be 0 or 1. Example: whichIndex 1 with the second
     * entry unavailable consumes the record and notifies nobody.
     */
    private void initMessageUpdateReadingPositionIdentifier() {
        mMessageHandlers[MESSAGE_UPDATE_READING_POSITION_IDENTIFIER] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                // Get both items.
                int whichIndex = stream.readInt();
                ArrayList<ReadingPositionIdentifier> readingPositions = new ArrayList<>();
                for (int index = 0; index < 2; ++index) {
                    boolean isAvailable = stream.readBoolean();
                    if (!isAvailable) {
                        // An unavailable entry still gets a placeholder, so list positions 0 and 1
                        // keep their meaning for listeners.
                        ReadingPositionIdentifier invalid = new ReadingPositionIdentifier();
                        readingPositions.add(invalid);
                        continue;
                    }

                    int spineItemIndex = stream.readInt();
                    int pageIndexInItem = stream.readInt();
                    String absoluteCssSelector = readString(stream);
                    String epubcfi = readString(stream);
                    String acsPosition = readString(stream);
                    MarsLog.d("Reading position updated. spineIndex=%d pageInItem=%d selector=%s epubcfi=%s "+
                            "acs-position=%s", spineItemIndex, pageIndexInItem, absoluteCssSelector, epubcfi,
                            acsPosition);
                    MarsView.CssSelectorContainer cssSelector = new MarsView.CssSelectorContainer(
                            spineItemIndex, absoluteCssSelector);
                    ReadingPositionIdentifier valid = new ReadingPositionIdentifier(spineItemIndex, pageIndexInItem,
                            absoluteCssSelector, epubcfi, acsPosition, cssSelector);
                    readingPositions.add(valid);
                }
                // Just return if the specified reading position is not available.
                if (!readingPositions.get(whichIndex).isAvailable())
                    return true;

                // Call listeners to notify that reading position(s) is(are) updated.
                for (ViewerStateListener listener : mStateListeners) {
                    listener.onReceiveReadingPositionIds(whichIndex, readingPositions);
                }
                return true;
            }
        };
    }

    /**
     * Both values are copied into finals and delivered 5 ms later on the main looper, whereas
     * screen press below reaches listeners at once on the dispatching thread.
     */
    private void initMessagePropagateScreenTap() {
        mMessageHandlers[MESSAGE_PROPAGATE_SCREEN_TAP] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                final int serialNumber = stream.readInt();
                final boolean swallow = stream.readBoolean();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Call listeners to notify that a screen tap action is performed.
                        for (ViewerFeedbackListener listener : mFeedbackListeners) {
                            listener.onPropagateScreenTap(serialNumber, swallow);
                        }
                    }
                }, 5L);
                return true;
            }
        };
    }

    private void initMessagePropagateScreenPress() {
        mMessageHandlers[MESSAGE_PROPAGATE_SCREEN_PRESS] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                int serialNumber = stream.readInt();
                boolean swallow = stream.readBoolean();

                // Call listeners to notify that a screen press action is performed.
                for (ViewerFeedbackListener listener : mFeedbackListeners) {
                    listener.onPropagateScreenPress(serialNumber, swallow);
                }
                return true;
            }
        };
    }

    /**
     * Payload: one string read with readString and passed unchanged to every feedback listener;
     * the internal-location and external-link messages below have the same shape.
     */
    private void initMessageRequestStandaloneViewing() {
        mMessageHandlers[MESSAGE_REQUEST_STANDALONE_VIEWING] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                String uri = readString(stream);

                // Call listeners to notify a URI is requested for standalone viewing.
                for (ViewerFeedbackListener listener : mFeedbackListeners) {
                    listener.onRequestStandaloneViewing(uri);
                }
                return true;
            }
        };
    }

    private void initMessageRequestInternalLocation() {
        mMessageHandlers[MESSAGE_REQUEST_INTERNAL_LOCATION] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                String uri = readString(stream);

                // Call listeners to notify an internal URI is requested.
                for (ViewerFeedbackListener listener : mFeedbackListeners) {
                    listener.onRequestInternalLocation(uri);
                }
                return true;
            }
        };
    }

    private void initMessageRequestExternalLink() {
        mMessageHandlers[MESSAGE_REQUEST_EXTERNAL_LINK] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                String uri = readString(stream);

                // Call listeners to notify an external URI is requested.
                for (ViewerFeedbackListener listener : mFeedbackListeners) {
                    listener.onRequestExternalLink(uri);
                }
                return true;
            }
        };
    }

    /**
     * No payload.
     */
    private void initMessageIssuedInvalidLink() {
        mMessageHandlers[MESSAGE_ISSUED_INVALID_LINK] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) {
                for (ViewerFeedbackListener listener : mFeedbackListeners) {
                    listener.onIssuedInvalidLink();
                }
                return true;
            }
        };
    }

    /**
     * Payload: the navigation-point id, then a value that NavigationPointNotifier reads either as
     * a result or as one of its negative status codes.
     */
    private void initMessageUpdateNavigationPoint() {
        mMessageHandlers[MESSAGE_UPDATE_NAVIGATION_POINT] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                int id = stream.readInt();
                int page = stream.readInt();
                mNavigationPointNotifier.notify(id, page);
                return true;
            }
        };
    }

    private void initMessageCfiCreatedFromSelection() {
        mMessageHandlers[MESSAGE_CFI_CREATED_FROM_SELECTION] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                return true;
            }
        };
    }

    /**
     * Payload: receiver id, a status byte where 1 means success and, on success only, the text.
     * pop throws IllegalArgumentException for an id that was never issued, so the null check fires
     * only when a null receiver was registered.
     */
    private void initMessageGotTextFromCfi() {
        mMessageHandlers[MESSAGE_GOT_TEXT_FROM_CFI] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                int id = stream.readInt();
                TextReceiver receiver = mTextFromCfiReceivers.pop(id);
                if (receiver == null) {
                    throw new IllegalStateException();
                }

                boolean succeeded = (stream.readByte() == 1);
                if (succeeded) {
                    String text = readString(stream);
                    receiver.onGotText(text);
                } else {
                    receiver.onFailGettingText();
                }
                return true;
            }
        };
    }

    /**
     * Payload: one marker id string.
     */
    private void initMessageMarkerClicked() {
        mMessageHandlers[MESSAGE_MARKER_CLICKED] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                String markerId = readString(stream);
                for (ViewerFeedbackListener listener : mFeedbackListeners) {
                    listener.onMarkerClicked(markerId);
                }
                return true;
            }
        };
    }

    /**
     * Payload: an int callback id, then the message string; both go to every feedback listener.
     */
    private void initMessageReceiveJavaScriptMessage() {
        mMessageHandlers[MESSAGE_RECEIVE_JAVASCRIPT_MESSAGE] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                int callbackId = stream.readInt();
                String message = readString(stream);
                for (ViewerFeedbackListener listener : mFeedbackListeners) {
                    listener.onReceiveJavaScriptMessage(callbackId, message);
                }
                return true;
            }
        };
    }

    /**
     * Registered under MESSAGE_NOTIFY_CALCULATED_PAGE_COUNT. Payload: a cache count, then per
     * cache a fixed field sequence where enums arrive as one ordinal byte and booleans as a byte
     * equal to 1, then two stylesheet strings and a length-prefixed int array of page counts. An
     * ordinal outside an enum's values() throws ArrayIndexOutOfBoundsException.
     */
    private void initMessageRequestPageCountCache() {
        mMessageHandlers[MESSAGE_NOTIFY_CALCULATED_PAGE_COUNT] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                // Get size of caches.
                int size = stream.readInt();
                PageCountCache[] caches = new PageCountCache[size];
                for (int i = 0; i < size; ++i) {
                    PageCountCache cache = new PageCountCache();

                    // Get the data-independent members of a cache.
                    cache.setRootFileIndex(stream.readInt());
                    cache.setAuxiliaryPresentationType(AuxiliaryPresentationType.values()[stream.readByte()]);
                    cache.setWidth(stream.readInt());
                    cache.setHeight(stream.readInt());
                    cache.setInterpageSpace(stream.readInt());
                    cache.setDeviceOrientation(ScreenOrientation.values()[stream.readByte()]);
                    cache.setTwoPageSpread(stream.readByte() == 1);
                    cache.setSynthesisType(SynthesisType.values()[stream.readByte()]);

                    // Get the typographical members of the cache.
                    cache.setFontSize(stream.readInt());
                    cache.setFontFamily(FontFamily.values()[stream.readByte()]);
                    cache.setLineHeight(stream.readFloat());
                    cache.setUsingRuby(stream.readByte() == 1);
                    cache.setMarginTop(stream.readInt());
                    cache.setMarginBottom(stream.readInt());
                    cache.setmMarginLeft(stream.readInt());
                    cache.setMarginRight(stream.readInt());
                    cache.setReflowableUserStyleSheet(readString(stream));
                    cache.setFxlUserStyleSheet(readString(stream));

                    // Get page counts.
                    int pageCountLength = stream.readInt();
                    int[] pageCounts = new int[pageCountLength];
                    for (int j = 0; j < pageCountLength; ++j) {
                        int pageCount = stream.readInt();
                        pageCounts[j] = pageCount;
                    }
                    cache.setPageCounts(pageCounts);
                    caches[i] = cache;
                }
                // The array is handed over even when the count is 0.
                if (mCacheListener != null) {
                    mCacheListener.onCacheChanged(caches);
                }
                return true;
            }
        };
    }

    /**
     * Payload: callback id and success flag. The id comes from mPageJumpListeners, shared by
     * showPage, showPageInCurrentItem, the show*Item methods and every jumpWith* method; the
     * listener is passed to feedback listeners, not called here.
     */
    private void initMessageJumpToPageFinished() {
        mMessageHandlers[MESSAGE_JUMP_TO_PAGE_FINISHED] = new MessageHandler() {
            @Override
            public boolean run(DataInput stream) throws IOException {
                int callbackId = stream.readInt();
                boolean isSucceeded = stream.readBoolean();

                PageJumpListener listener = mPageJumpListeners.pop(callbackId);

                if (listener == null) {
                    return true;
                }

                for (ViewerFeedbackListener feedbackListener : mFeedbackListeners) {
                    feedbackListener.onJumpToPageFinished(listener, isSucceeded);
                }
                return true;
            }
        };
    }

    /**
     * Listener registration below only adds to or removes from sets, so duplicate adds and removal
     * of an absent listener have no effect.
     */
    void addStateListener(ViewerStateListener listener) {
        mStateListeners.add(listener);
    }

    void removeStateListener(ViewerStateListener listener) {
        mStateListeners.remove(listener);
    }

    void addVsyncRequestListener(ViewerVsyncRequestListener listener) {
        mVsyncRequestListeners.add(listener);
    }

    void removeVsyncRequestListener(ViewerVsyncRequestListener listener) {
        mVsyncRequestListeners.remove(listener);
    }

    void addFeedbackListener(ViewerFeedbackListener listener) {
        mFeedbackListeners.add(listener);
    }

    void removeFeedbackListener(ViewerFeedbackListener listener) {
        mFeedbackListeners.remove(listener);
    }

    void addBlockingTaskListner(ViewerBlockingTaskListener listener) {
        mBlockingTaskListeners.add(listener);
    }

    void removeBlockingTaskListener(ViewerBlockingTaskListener listener) {
        mBlockingTaskListeners.remove(listener);
    }

    void addSpreadStateListener(ViewerSpreadStateListener listner) {
        mSpreadStateListeners.add(listner);
    }

    void removeSpreadStateListener(ViewerSpreadStateListener listener) {
        mSpreadStateListeners.remove(listener);
    }

    /**
     * Replaces any previous cache listener; null stops delivery.
     */
    void setPageCountCacheChangeListener(PageCountsCacheChangeListener listener) {
        mCacheListener = listener;
    }
    void addViewerErrorListener(ViewerErrorListener listener) {
        mViewerErrorListeners.add(listener);
    }

    void removeViewerErrorListener(ViewerErrorListener listener) {
        mViewerErrorListeners.remove(listener);
    }

    /**
     * Read only inside the two open methods, so a change affects only later open calls.
     */
    void setDisplayablePageProvider(DisplayablePageProvider provider) {
        mDisplayablePageProvider = provider;
    }

    /**
     * Forwards each OPF problem to the user handler; when it returns true, a flag is set that
     * turns into one EPUB_BROKEN_OPF error at the next MESSAGE_LOAD_BOOK, however many problems
     * were reported. Without a user handler every callback returns false.
     */
    private class InternalOpfErrorHandler implements OpfErrorHandler {
        /**
         * Set by any callback whose user handler returned true; cleared by reset and by
         * notifyBrokenOpfErrorIfNeeded.
         */
        boolean mNeedToNotifyError = false;

        private void reset() {
            mNeedToNotifyError = false;
        }

        /**
         * Resets before notifying, so each flagged load produces at most one error.
         */
        private void notifyBrokenOpfErrorIfNeeded() {
            if (!mNeedToNotifyError) {
                return;
            }
            reset();

            for (ViewerErrorListener listener : mViewerErrorListeners) {
                listener.onError(new ViewerError(ViewerError.ErrorCodeType.EPUB_BROKEN_OPF));
            }
        }

        @Override
        public boolean onUniqueIdentifierNotSpecified() {
            if (mOpfErrorHandler != null && mOpfErrorHandler.onUniqueIdentifierNotSpecified()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onUniqueIdentifierNotFound() {
            if (mOpfErrorHandler != null && mOpfErrorHandler.onUniqueIdentifierNotFound()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onItemMediaTypeNotSpecified() {
            if (mOpfErrorHandler != null && mOpfErrorHandler.onItemMediaTypeNotSpecified()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onItemResourceNotFound() {
            if (mOpfErrorHandler != null && mOpfErrorHandler.onItemResourceNotFound()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onUnknownGlobalDirection() {
            if (mOpfErrorHandler != null && mOpfErrorHandler.onUnknownGlobalDirection()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onItemrefToNonExistentItem() {
            if (mOpfErrorHandler != null && mOpfErrorHandler.onItemrefToNonExistentItem()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onInvalidMetadataViewportValue() {
            if (mOpfErrorHandler != null && mOpfErrorHandler.onInvalidMetadataViewportValue()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }
    }

    /**
     * Same scheme as the OPF wrapper: a true answer from the user handler is returned and flags
     * one EPUB_BROKEN_NAV error for the next MESSAGE_LOAD_BOOK.
     */
    private class InternalNavErrorHandler implements NavErrorHandler {
        boolean mNeedToNotifyError = false;

        private void reset() {
            mNeedToNotifyError = false;
        }

        /**
         * Clears the flag before notifying, so each flagged load yields one error.
         */
        private void notifyBrokenNavErrorIfNeeded() {
            if (!mNeedToNotifyError) {
                return;
            }
            reset();

            for (ViewerErrorListener listener : mViewerErrorListeners) {
                listener.onError(new ViewerError(ViewerError.ErrorCodeType.EPUB_BROKEN_NAV));
            }
        }

        @Override
        public boolean onUnexpectedXhtmlNamespace() {
            if (mNavErrorHandler != null && mNavErrorHandler.onUnexpectedXhtmlNamespace()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onTocNotFound() {
            if (mNavErrorHandler != null && mNavErrorHandler.onTocNotFound()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onUnrecognizedChildElement() {
            if (mNavErrorHandler != null && mNavErrorHandler.onUnrecognizedChildElement()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onEmptyItemExists() {
            if (mNavErrorHandler != null && mNavErrorHandler.onEmptyItemExists()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onNamelessItemExists() {
            if (mNavErrorHandler != null && mNavErrorHandler.onNamelessItemExists()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onAElementWithoutHrefExists() {
            if (mNavErrorHandler != null && mNavErrorHandler.onAElementWithoutHrefExists()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onSpanElementWithoutSublistExists() {
            if (mNavErrorHandler != null && mNavErrorHandler.onSpanElementWithoutSublistExists()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onNoListAfterHeading() {
            if (mNavErrorHandler != null && mNavErrorHandler.onNoListAfterHeading()) {
                mNeedToNotifyError = true;
                return true;
            }
            return false;
        }

        /**
         * Unlike the other callbacks, this one forwards the answer without setting
         * mNeedToNotifyError, so on its own it never produces EPUB_BROKEN_NAV.
         */
        @Override
        public boolean onTreatSpanWithAAsLink() {
            if (mNavErrorHandler != null && mNavErrorHandler.onTreatSpanWithAAsLink()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Normalizes the user provider's answers before open writes them into the request; without a
     * provider both values are -1.
     */
    private class InternalDisplayablePageProvider implements DisplayablePageProvider {
        @Override
        public int getDisplayableLimitPage() {
            if (mDisplayablePageProvider == null) {
                return -1;
            }

            // Any negative limit becomes -1, e.g. -7 is sent as -1; 0 and above pass unchanged.
            int limitPageIndex = mDisplayablePageProvider.getDisplayableLimitPage();

            // Validates received page limit, if valid set it. Otherwise set its value as no page limit specified.
            if (limitPageIndex >= 0) {
                return limitPageIndex;
            } else {
                // No page limit.
                return -1;
            }
        }

        @Override
        public int getFallbackPage() {
            if (mDisplayablePageProvider == null) {
                return -1;
            }

            // A negative fallback from a user provider throws RuntimeException, which aborts the
            // open call; -1 is returned only when there is no provider.
            int index = mDisplayablePageProvider.getFallbackPage();

            // Checks whether the given fallback page is valid or not.
            if (index < 0) {
                throw new RuntimeException("invalid fallback page.");
            }
            return index;
        }
    }

    /**
     * Writes the cache count, then per cache the fields in the order below; enum ordinals go out
     * as four-byte ints and booleans as one byte.
     */
    private static class StoredPageCountsCacheProvider {
        PageCountCache[] mCaches;

        /**
         * Returns null when no caches were set. Starts at 5 KiB and doubles on overflow, rewriting
         * everything from the start in the new buffer, e.g. 5120, then 10240, then 20480 bytes
         * until the data fits. The position is left at the end of the data.
         */
        ByteBuffer fetchStoredPageCountCaches() {
            if (mCaches == null) {
                return null;
            }

            ByteBuffer buffer = ByteBuffer.allocateDirect(5 * 1024);
            for (;;) {
                try {
                    buffer.putInt(mCaches.length);
                    outputPageCountCache(buffer, mCaches);
                    break;

                } catch (BufferOverflowException e) {
                    int newCapacity = buffer.capacity() * 2;
                    buffer = ByteBuffer.allocateDirect(newCapacity);
                }
            }

            return buffer;
        }

        private void outputPageCountCache(ByteBuffer buffer, PageCountCache[] caches) {
            for (PageCountCache cache : caches) {
                buffer.putInt(cache.getRootFileIndex());
                buffer.putInt(cache.getAuxiliaryPresentationType().ordinal());
                buffer.putInt(cache.getWidth());
                buffer.putInt(cache.getHeight());
                buffer.putInt(cache.getInterpageSpace());
                buffer.putInt(cache.getDeviceOrientation().ordinal());
                buffer.put(cache.getTwoPageSpread() ? (byte) 1 : (byte) 0);
                buffer.putInt(cache.getSynthesisType().ordinal());
                buffer.putInt(cache.getFontSize());
                buffer.putInt(cache.getFontFamily().ordinal());
                buffer.putFloat(cache.getLineHeight());
                buffer.put(cache.getUsingRuby() ? (byte) 1 : (byte) 0);
                buffer.putInt(cache.getMarginTop());
                buffer.putInt(cache.getMarginBottom());
                buffer.putInt(cache.getMarginLeft());
                buffer.putInt(cache.getMarginRight());
                // Uses writeString's four-byte length prefix; a null stylesheet is written as
                // length 0.
                writeString(buffer, cache.getReflowableUserStyleSheet());
                writeString(buffer, cache.getFxlUserStyleSheet());
                buffer.putInt(cache.getPageCounts().length);

                for (int pageCount : cache.getPageCounts()) {
                    buffer.putInt(pageCount);
                }
            }
        }
    }

    /**
     * Like every queued command, it records the buffer position first; on BufferOverflowException
     * growCommandBuffer keeps only the bytes before that mark and the loop writes the whole
     * command again, so no partial command stays in the buffer. The page provider is queried
     * inside the loop, so a retry asks it again.
     */
    void open(byte fileType, String resourcePath, String uniqueElementId, int numInitPaginatedItems,
            int firstItemIndex, int firstPageIndex) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_OPEN_FILE);
                mBytecodeOutput.put(fileType);
                writeString(mBytecodeOutput, resourcePath);
                writeString(mBytecodeOutput, uniqueElementId);
                mBytecodeOutput.putInt(numInitPaginatedItems);
                mBytecodeOutput.putInt(firstItemIndex);
                mBytecodeOutput.putInt(firstPageIndex);

                // Store the displayable limit page and fallback page.
                int displayableLimitPage = mInternalDisplayablePageProvider.getDisplayableLimitPage();
                int fallbackPage = mInternalDisplayablePageProvider.getFallbackPage();
                mBytecodeOutput.putInt(displayableLimitPage);
                mBytecodeOutput.putInt(fallbackPage);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Goes straight to native instead of through the command buffer, so it does not wait for
     * flush.
     */
    void open(FileProvider provider, int fileSize, int numInitPaginatedItems, int firstItemIndex,
            int firstPageIndex) {
        ensureAlive();

        int displayableLimitPage = mInternalDisplayablePageProvider.getDisplayableLimitPage();
        int fallbackPage = mInternalDisplayablePageProvider.getFallbackPage();
        nativeOpenContainerViaApi(mNativeContext, provider, fileSize, numInitPaginatedItems, firstItemIndex,
                firstPageIndex, displayableLimitPage, fallbackPage);
    }

    /**
     * Starts at spine item 0 with an empty selector.
     */
    void startShowing(boolean conformsToScreen) {
        startShowingWithCssSelector(0, "", conformsToScreen);
    }

    /**
     * Layout: command, specifier, item index, selector string, then conformsToScreen as byte 1 or
     * 0.
     */
    void startShowingWithCssSelector(int spineItemIndex, String absoluteCssSelector, boolean conformsToScreen) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_START_SHOWING);
                mBytecodeOutput.put(LOCATION_SPECIFIER_ITEM_AND_CSS_SELECTOR);
                mBytecodeOutput.putInt(spineItemIndex);
                writeString(mBytecodeOutput, absoluteCssSelector);
                mBytecodeOutput.put(conformsToScreen ? (byte) 1 : (byte) 0);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * After the specifier: the CFI string and the conformsToScreen byte.
     */
    void startShowingWithCfi(String cfi, boolean conformsToScreen) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_START_SHOWING);
                mBytecodeOutput.put(LOCATION_SPECIFIER_EPUBCFI);
                writeString(mBytecodeOutput, cfi);
                mBytecodeOutput.put(conformsToScreen ? (byte) 1 : (byte) 0);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void startShowingWithAcsPosition(String acsPosition, boolean conformsToScreen) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_START_SHOWING);
                mBytecodeOutput.put(LOCATION_SPECIFIER_ACS_POSITION);
                writeString(mBytecodeOutput, acsPosition);
                mBytecodeOutput.put(conformsToScreen ? (byte) 1 : (byte) 0);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Carries two ints instead of a string after the specifier.
     */
    void startShowingWithCharIndex(int spineItemIndex, int charIndex, boolean conformsToScreen) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_START_SHOWING);
                mBytecodeOutput.put(LOCATION_SPECIFIER_CHAR_INDEX);
                mBytecodeOutput.putInt(spineItemIndex);
                mBytecodeOutput.putInt(charIndex);
                mBytecodeOutput.put(conformsToScreen ? (byte) 1 : (byte) 0);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The rate goes out as a raw float; no range check is made here.
     */
    void startShowingWithRateInItem(String href, float rateInItem, boolean conformsToScreen) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_START_SHOWING);
                mBytecodeOutput.put(LOCATION_SPECIFIER_RATE_IN_ITEM);
                writeString(mBytecodeOutput, href);
                mBytecodeOutput.putFloat(rateInItem);
                mBytecodeOutput.put(conformsToScreen ? (byte) 1 : (byte) 0);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * A direct native call, not a queued command; the listener is stored under a fresh id that
     * comes back with MESSAGE_JUMP_TO_PAGE_FINISHED.
     */
    void showPage(int index, PageJumpListener listener) {
        ensureAlive();
        int callbackId = mPageJumpListeners.put(listener);
        nativeShowPage(mNativeContext, callbackId, index);
    }

    void showPageInCurrentItem(int index, int limit, PageJumpListener listener) {
        ensureAlive();
        int callbackId = mPageJumpListeners.put(listener);
        nativeShowPageInCurrentItem(mNativeContext, callbackId, index, limit);
    }

    void showLeftItem(PageJumpListener listener) {
        ensureAlive();
        int callbackId = mPageJumpListeners.put(listener);
        nativeShowLeftItem(mNativeContext, callbackId);
    }

    void showRightItem(PageJumpListener listener) {
        ensureAlive();
        int callbackId = mPageJumpListeners.put(listener);
        nativeShowRightItem(mNativeContext, callbackId);
    }

    /**
     * No callback id is passed, so completion of this move is not reported through
     * MESSAGE_JUMP_TO_PAGE_FINISHED.
     */
    void showLeftBlock() {
        ensureAlive();
        nativeShowLeftBlock(mNativeContext);
    }

    void showRightBlock() {
        ensureAlive();
        nativeShowRightBlock(mNativeContext);
    }

    /**
     * Rotates the cached bounds one slot to the right before queuing the shift: right takes
     * center, center takes left, and left is emptied. Each step reads a slot not yet overwritten;
     * swapping the first two steps would copy left into both center and right. Each
     * setSpreadBounds also queues COMMAND_MOVE_SPREAD_BOX_TO, so four commands go out.
     */
    void shiftToLeft() {
        ensureAlive();
        setSpreadBounds(SPREAD_POSITION_RIGHT, mSpreadBounds[SPREAD_POSITION_CENTER]);
        setSpreadBounds(SPREAD_POSITION_CENTER, mSpreadBounds[SPREAD_POSITION_LEFT]);
        setSpreadBounds(SPREAD_POSITION_LEFT, 0, 0, 0, 0);

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SHIFT_TO_LEFT);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Mirror of shiftToLeft: left takes center, center takes right, right is emptied, again in an
     * order where each source is read before it is overwritten.
     */
    void shiftToRight() {
        ensureAlive();
        setSpreadBounds(SPREAD_POSITION_LEFT, mSpreadBounds[SPREAD_POSITION_CENTER]);
        setSpreadBounds(SPREAD_POSITION_CENTER, mSpreadBounds[SPREAD_POSITION_RIGHT]);
        setSpreadBounds(SPREAD_POSITION_RIGHT, 0, 0, 0, 0);

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SHIFT_TO_RIGHT);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Tests mBytecodeOutput instead of calling ensureAlive, so a vsync that arrives after destroy
     * is dropped rather than throwing.
     */
    void notifyVsync() {
        if (mBytecodeOutput == null) {
            // Called after destroy().
            return;
        }
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_NOTIFY_VSYNC);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    boolean isTwoPageSpreadEnabled() {
        ensureAlive();
        return mIsTwoPageSpreadEnabled;
    }

    /**
     * Sent as an integer property; the value is not checked here.
     */
    void setPaginationSnapUnit(int nextPageCount) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_INTEGER_PROPERTY);
                mBytecodeOutput.put(INTEGER_PROPERTY_PAGINATION_SNAP_UNIT);
                mBytecodeOutput.putInt(nextPageCount);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The flag goes out as a full four-byte int, 1 or 0.
     */
    void setTwoPageSpreadEnabled(boolean enabled) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_INTEGER_PROPERTY);
                mBytecodeOutput.put(INTEGER_PROPERTY_TWO_PAGE_SPREAD);
                mBytecodeOutput.putInt(enabled ? (byte) 1 : (byte) 0);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Zero is allowed; negative spacing is rejected before anything is queued.
     */
    void setPageSpacing(int pageSpacing) {
        ensureAlive();
        if (pageSpacing < 0) {
            throw new IllegalArgumentException();
        }

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_INTEGER_PROPERTY);
                mBytecodeOutput.put(INTEGER_PROPERTY_PAGE_SPACING);
                mBytecodeOutput.putInt(pageSpacing);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The size must be at least 1.
     */
    void setDefaultFontSize(int defaultFontSize) {
        ensureAlive();
        if (defaultFontSize <= 0) {
            throw new IllegalArgumentException();
        }

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_INTEGER_PROPERTY);
                mBytecodeOutput.put(INTEGER_PROPERTY_DEFAULT_FONT_SIZE);
                mBytecodeOutput.putInt(defaultFontSize);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The enum ordinal is what native receives, so the order of FontFamily's constants is part of
     * the wire format.
     */
    void setFontFamily(FontFamily fontFamily) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_INTEGER_PROPERTY);
                mBytecodeOutput.put(INTEGER_PROPERTY_FONT_FAMILY);
                mBytecodeOutput.putInt(fontFamily.ordinal());
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Float property layout: command byte, property byte, four-byte float.
     */
    void setLineSpacing(float lineSpacing) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_FLOAT_PROPERTY);
                mBytecodeOutput.put(FLOAT_PROPERTY_LINE_SPACING);
                mBytecodeOutput.putFloat(lineSpacing);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * All four values are checked before queuing, so a rejected call leaves the buffer untouched.
     */
    void setPagePadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        ensureAlive();

        if (paddingLeft < 0 || paddingTop < 0 || paddingRight < 0 || paddingBottom < 0) {
            throw new IllegalArgumentException();
        }

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_PADDING);
                mBytecodeOutput.putInt(paddingLeft);
                mBytecodeOutput.putInt(paddingTop);
                mBytecodeOutput.putInt(paddingRight);
                mBytecodeOutput.putInt(paddingBottom);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void setScreenOrientation(int screenOrientation) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_INTEGER_PROPERTY);
                mBytecodeOutput.put(INTEGER_PROPERTY_SCREEN_ORIENTATION);
                mBytecodeOutput.putInt(screenOrientation);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void setTextColor(ContentColor color) {
        setOptionalColor(COMMAND_SET_TEXT_COLOR, color);
    }

    void setLinkTextColor(ContentColor color) {
        setOptionalColor(COMMAND_SET_LINK_TEXT_COLOR, color);
    }

    void setBackgroundColor(ContentColor color) {
        setOptionalColor(COMMAND_SET_BACKGROUND_COLOR, color);
    }

    /**
     * Goes through the plain ARGB path in setColor rather than the optional-color form.
     */
    void setBlankspaceColor(int color) {
        setColor(COMMAND_SET_BLANKSPACE_COLOR, color);
    }

    void setSpreadBoundBackgroundColor(ContentColor color) {
        setOptionalColor(COMMAND_SET_SPREAD_BOUND_BACKGROUND_COLOR, color);
    }

    /**
     * Writes a presence byte, then the ContentColor's RGBA word even when it is unspecified, so
     * the command is always 6 bytes long.
     */
    private void setOptionalColor(byte command, ContentColor color) {
        ensureAlive();

        int present = color.isSpecified() ? 1 : 0;
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(command);
                mBytecodeOutput.put((byte) present);
                mBytecodeOutput.putInt(color.getRgba());
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void setSelectionBackgroundColor(int color) {
        setColor(COMMAND_SET_SELECTION_BACKGROUND_COLOR, color);
    }

    void setSelectionTextColor(int color) {
        setColor(COMMAND_SET_SELECTION_TEXT_COLOR, color);
    }

    void setActiveTextSearchHighlightColor(int color) {
        setColor(COMMAND_SET_ACTIVE_TEXT_SEARCH_HIGHLIGHT_COLOR, color);
    }

    void setActiveTextSearchColor(int color) {
        setColor(COMMAND_SET_ACTIVE_TEXT_SEARCH_COLOR, color);
    }

    void setInactiveTextSearchHighlightColor(int color) {
        setColor(COMMAND_SET_INACTIVE_TEXT_SEARCH_HIGHLIGHT_COLOR, color);
    }

    void setInactiveTextSearchColor(int color) {
        setColor(COMMAND_SET_INACTIVE_TEXT_SEARCH_COLOR, color);
    }

    /**
     * Reorders an Android ARGB int into RGBA. Example: 0x80FF0000 (half-transparent red) gives
     * 0xFF<<24, 0x00<<16, 0x00<<8 and alpha 0x80, i.e. 0xFF000080. The unsigned shift keeps alpha
     * at 0x80; a signed shift would fill the upper bits with ones and spoil the other channels.
     */
    private void setColor(byte command, int color) {
        ensureAlive();

        // Generate an RGBA word from ARGB.
        int convertedColor
                = ((color >> 16) & 0xff) << 24
                | ((color >> 8) & 0xff) << 16
                | (color & 0xff) << 8
                | (color >>> 24);

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(command);
                mBytecodeOutput.putInt(convertedColor);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void applyGlobalStyle() {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_APPLY_GLOBAL_STYLE);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * A null string goes out as length 0, the same as an empty one.
     */
    void setAdditionalReflowableStyle(String additions) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_ADDITIONAL_REFLOWABLE_STYLE);
                writeString(mBytecodeOutput, additions);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void setAdditionalFxlStyle(String additions) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_ADDITIONAL_FXL_STYLE);
                writeString(mBytecodeOutput, additions);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Layout: a page-number block of show byte, float size, family string and int color, followed
     * by the same four fields for the title. Colors go out as given, without the ARGB-to-RGBA
     * reordering that setColor applies.
     */
    void setPageHeaderSettings(PageHeaderSettings settings) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_PAGE_HEADER_SETTINGS);

                mBytecodeOutput.put(settings.showPageNumber ? (byte) 1 : (byte) 0);
                mBytecodeOutput.putFloat(settings.pageNumberFontSize);
                writeString(mBytecodeOutput, settings.pageNumberFontFamily);
                mBytecodeOutput.putInt(settings.pageNumberColor);

                mBytecodeOutput.put(settings.showTitle ? (byte) 1 : (byte) 0);
                mBytecodeOutput.putFloat(settings.titleFontSize);
                writeString(mBytecodeOutput, settings.titleFontFamily);
                mBytecodeOutput.putInt(settings.titleColor);

                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Packs three video and three audio flags into bit 0 (on transition), bit 1 (in a non-front
     * item) and bit 2 (on relayout). Example: pauseVideoOnTransition plus pauseVideoOnRelayout
     * gives videoBits 0b101 = 5. The bytes are computed before the loop, so a retry resends the
     * same values.
     */
    void setMediaPlaybackPolicy(MediaPlaybackPolicy policy) {
        ensureAlive();

        int mark = mBytecodeOutput.position();

        byte videoBits = 0, audioBits = 0;

        if (policy.pauseVideoOnTransition)
            videoBits |= 1 << 0;

        if (policy.pauseVideoInNonFrontItem)
            videoBits |= 1 << 1;

        if (policy.pauseVideoOnRelayout)
            videoBits |= 1 << 2;

        if (policy.pauseAudioOnTransition)
            audioBits |= 1 << 0;

        if (policy.pauseAudioInNonFrontItem)
            audioBits |= 1 << 1;

        if (policy.pauseAudioOnRelayout)
            audioBits |= 1 << 2;

        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_MEDIA_PLAYBACK_POLICY);

                mBytecodeOutput.put(videoBits);
                mBytecodeOutput.put(audioBits);

                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * A null script goes out as length 0.
     */
    void setInjectingJavaScript(String injectingJavaScript) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_INJECTING_JAVASCRIPT);

                writeString(mBytecodeOutput, injectingJavaScript);

                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The callback id comes from the caller, not from an id map, so nothing is stored here to
     * match a reply.
     */
    void executeJavaScript(int callbackId, String js) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_EXECUTE_JAVASCRIPT);

                mBytecodeOutput.putInt(callbackId);
                writeString(mBytecodeOutput, js);

                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The assignment travels as one byte holding its ordinal.
     */
    private void assignFont(FontAssignment assignment, String name) {
        ensureAlive();
        byte assignmentValue = (byte)(assignment.ordinal() & 0xff);

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_ASSIGN_FONT);
                mBytecodeOutput.put(assignmentValue);
                writeString(mBytecodeOutput, name);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The listener is registered once, before the loop, so a retry after overflow reuses the same
     * callback id. Layout: command, specifier, id, item index, then the selector or idref string.
     */
    void jumpWithItemIndexAndCssSelector(int itemIndex, String itemIdrefOrAbsoluteCssSelector,
            PageJumpListener pageJumpListener) {
        ensureAlive();

        int callbackId = mPageJumpListeners.put(pageJumpListener);
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_JUMP);
                mBytecodeOutput.put(LOCATION_SPECIFIER_ITEM_AND_CSS_SELECTOR);
                mBytecodeOutput.putInt(callbackId);
                mBytecodeOutput.putInt(itemIndex);
                writeString(mBytecodeOutput, itemIdrefOrAbsoluteCssSelector);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void jumpWithUri(String fragmentOrAbsoluteUri, PageJumpListener pageJumpListener) {
        ensureAlive();

        int callbackId = mPageJumpListeners.put(pageJumpListener);
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_JUMP);
                mBytecodeOutput.put(LOCATION_SPECIFIER_URI);
                mBytecodeOutput.putInt(callbackId);
                writeString(mBytecodeOutput, fragmentOrAbsoluteUri);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * An empty CFI is rejected before an id is taken, so no listener is left in the map.
     */
    void jumpWithCfi(String epubcfi, PageJumpListener pageJumpListener) {
        ensureAlive();
        if (epubcfi.isEmpty()) {
            throw new IllegalArgumentException();
        }

        int callbackId = mPageJumpListeners.put(pageJumpListener);
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_JUMP);
                mBytecodeOutput.put(LOCATION_SPECIFIER_EPUBCFI);
                mBytecodeOutput.putInt(callbackId);
                writeString(mBytecodeOutput, epubcfi);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void jumpWithAcsPosition(String acsPosition, PageJumpListener pageJumpListener) {
        ensureAlive();
        if (acsPosition.isEmpty()) {
            throw new IllegalArgumentException();
        }

        int callbackId = mPageJumpListeners.put(pageJumpListener);
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_JUMP);
                mBytecodeOutput.put(LOCATION_SPECIFIER_ACS_POSITION);
                mBytecodeOutput.putInt(callbackId);
                writeString(mBytecodeOutput, acsPosition);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void jumpWithCharIndex(int itemIndex, int charIndex, PageJumpListener pageJumpListener) {
        ensureAlive();

        int callbackId = mPageJumpListeners.put(pageJumpListener);
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_JUMP);
                mBytecodeOutput.put(LOCATION_SPECIFIER_CHAR_INDEX);
                mBytecodeOutput.putInt(callbackId);
                mBytecodeOutput.putInt(itemIndex);
                mBytecodeOutput.putInt(charIndex);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void jumpWithRateInItem(String href, float rateInItem, PageJumpListener pageJumpListener) {
        ensureAlive();

        int callbackId = mPageJumpListeners.put(pageJumpListener);
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_JUMP);
                mBytecodeOutput.put(LOCATION_SPECIFIER_RATE_IN_ITEM);
                mBytecodeOutput.putInt(callbackId);
                writeString(mBytecodeOutput, href);
                mBytecodeOutput.putFloat(rateInItem);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The two flag bytes precede the term string.
     */
    void searchText(String term, boolean caseSensitive, boolean wordSensitive) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SEARCH_TEXT);
                mBytecodeOutput.put(caseSensitive ? (byte) 1 : (byte) 0);
                mBytecodeOutput.put(wordSensitive ? (byte) 1 : (byte) 0);
                writeString(mBytecodeOutput, term);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The cached search fields are reset as soon as the command is queued, before native answers;
     * repeating the reset on a retry changes nothing.
     */
    void clearSearch() {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_CLEAR_SEARCH);
                mNumberOfMatches = -1;
                mFocusedMatch = -1;
                mFocusedMatchPage = -1;
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void focusPrevMatch() {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SEARCH_FOCUS_PREV);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void focusNextMatch() {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SEARCH_FOCUS_NEXT);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Coordinates go out as raw floats; no conversion happens here.
     */
    void selectAround(float x, float y) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SELECT_AROUND);
                mBytecodeOutput.putFloat(x);
                mBytecodeOutput.putFloat(y);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void setSelection(float fromX, float fromY, float toX, float toY) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_SELECTION);
                mBytecodeOutput.putFloat(fromX);
                mBytecodeOutput.putFloat(fromY);
                mBytecodeOutput.putFloat(toX);
                mBytecodeOutput.putFloat(toY);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void clearSelection() {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_CLEAR_SELECTION);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * ANCHOR is sent as 0 and any other edge as 1.
     */
    void adjustSelection(SelectionEdge edge) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_ADJUST_SELECTION);
                mBytecodeOutput.put(edge == SelectionEdge.ANCHOR ? (byte) 0 : (byte) 1);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The constant byte 1 is the presence flag, matching the layout setOptionalColor uses for a
     * specified color; an unspecified color is rejected before queuing.
     */
    void markCfiRange(String startCfi, String endCfi, ContentColor color) {
        ensureAlive();

        if (!color.isSpecified()) {
            throw new IllegalArgumentException("The color of the marker is not specified.");
        }

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_MARK_CFI_RANGE);

                writeString(mBytecodeOutput, startCfi);
                writeString(mBytecodeOutput, endCfi);

                mBytecodeOutput.put((byte)1);

                mBytecodeOutput.putInt(color.getRgba());

                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Every marker is checked first, so one bad color leaves the buffer untouched; then the count
     * is written, followed per marker by id, CFI, presence byte 1 and RGBA. An empty list sends
     * count 0.
     */
    void setMarkers(ArrayList<Marker> markers) {
        ensureAlive();

        for (Marker m : markers) {
            if (!m.getColor().isSpecified()) {
                throw new IllegalArgumentException("The color of the marker is not specified.");
            }
        }

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_MARKERS);
                mBytecodeOutput.putInt(markers.size());
                for (Marker marker : markers) {
                    writeString(mBytecodeOutput, marker.getMarkerId());
                    writeString(mBytecodeOutput, marker.getCfiString());
                    mBytecodeOutput.put((byte)1);
                    mBytecodeOutput.putInt(marker.getColor().getRgba());
                }
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void unmark(String markerId) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_UNMARK);
                writeString(mBytecodeOutput, markerId);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Only the point's x and y are read; the PointF is not kept.
     */
    void updateCurrentPage(PointF spreadPosition) {
        ensureAlive();

        float x = spreadPosition.x;
        float y = spreadPosition.y;

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_UPDATE_CURRENT_PAGE);
                mBytecodeOutput.putFloat(x);
                mBytecodeOutput.putFloat(y);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void applyStyle() {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_APPLY_STYLE);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * These getters return the snapshot stored by onUpdateStates or the search callbacks, not a
     * fresh native query, and throw after destroy.
     */
    ViewerProcessingStage getCurrentStage() {
        ensureAlive();
        return mCurrentStage;
    }

    boolean isNavigationReady() {
        ensureAlive();
        return mIsNavigationReady;
    }

    /**
     * False until the first MESSAGE_LOAD_BOOK sets mPageProgression.
     */
    boolean isRtl() {
        ensureAlive();
        return mPageProgression == PageProgression.RIGHT_TO_LEFT;
    }

    /**
     * Has no liveness check, so it still answers after destroy; null until a book is loaded.
     */
    PageProgression getPageProgression() {
        return mPageProgression;
    }

    boolean hasNextBlock() {
        ensureAlive();
        return mHasNextBlock;
    }

    boolean hasPreviousBlock() {
        ensureAlive();
        return mHasPreviousBlock;
    }

    boolean hasLeftBlock() {
        ensureAlive();
        return mHasLeftBlock;
    }

    boolean hasRightBlock() {
        ensureAlive();
        return mHasRightBlock;
    }

    boolean canShowNextBlock() {
        ensureAlive();
        return mCanShowNextBlock;
    }

    boolean canShowPreviousBlock() {
        ensureAlive();
        return mCanShowPreviousBlock;
    }

    boolean canShowLeftBlock() {
        ensureAlive();
        return mCanShowLeftBlock;
    }

    boolean canShowRightBlock() {
        ensureAlive();
        return mCanShowRightBlock;
    }

    boolean canShiftToLeft() {
        ensureAlive();
        return mCanShiftToLeft;
    }

    boolean canShiftToRight() {
        ensureAlive();
        return mCanShiftToRight;
    }

    int getItemCount() {
        ensureAlive();
        return mNumItems;
    }

    int getPaginatedItemCount() {
        ensureAlive();
        return mNumPaginatedItems;
    }

    /**
     * A non-positive native count reads as 0.
     */
    int getPageCount() {
        ensureAlive();
        return (mNumPages <= 0) ? 0 : mNumPages;
    }

    /**
     * Any negative page, e.g. UNDETERMINED_PAGE -3, is reported as INVALID_PAGE -1.
     */
    int getFocusedPage() {
        ensureAlive();
        return (mFocusedPage < 0) ? INVALID_PAGE : mFocusedPage;
    }

    int getFocusedSlot() {
        ensureAlive();
        return mFocusedSlot;
    }

    int getReadingFirstPage() {
        ensureAlive();
        return mReadingFirstPage;
    }

    int getReadingSecondPage() {
        ensureAlive();
        return mReadingSecondPage;
    }

    int getReadingFirstItem() {
        ensureAlive();
        return mReadingFirstItem;
    }

    int getReadingFirstPageInItem() {
        ensureAlive();
        return mReadingFirstPageInItem;
    }

    /**
     * Non-positive counts read as 0, like the second-page variant below.
     */
    int getReadingFirstNumPagesInItem() {
        ensureAlive();
        return (mReadingFirstNumPagesInItem <= 0) ? 0 : mReadingFirstNumPagesInItem;
    }

    int getReadingSecondItem() {
        ensureAlive();
        return mReadingSecondItem;
    }

    int getReadingSecondPageInItem() {
        ensureAlive();
        return mReadingSecondPageInItem;
    }

    int getReadingSecondNumPagesInItem() {
        ensureAlive();
        return (mReadingSecondNumPagesInItem <= 0) ? 0 : mReadingSecondNumPagesInItem;
    }

    PageSpread getFirstPageSpread() {
        ensureAlive();
        return mReadingFirstPageSpread;
    }

    PageSpread getSecondPageSpread() {
        ensureAlive();
        return mReadingSecondPageSpread;
    }

    /**
     * Reads only a final field, so it works after destroy.
     */
    float getScaleFactor() {
        return mScaleFactor;
    }

    /**
     * True only when a real focused page is one of the two reading pages, e.g. focused page 12
     * with reading pages 12 and 13; a focused page of -1 always gives false.
     */
    boolean hasFocusedSpread() {
        ensureAlive();
        int currentPage = getFocusedPage();
        return (
            currentPage >= 0 &&
            (
                currentPage == getReadingFirstPage() ||
                currentPage == getReadingSecondPage()
            )
        );
    }

    int getNumberOfMatches() {
        ensureAlive();
        return mNumberOfMatches;
    }

    int getFocusedMatch() {
        ensureAlive();
        return mFocusedMatch;
    }

    int getFocusedMatchPage() {
        ensureAlive();
        return mFocusedMatchPage;
    }

    /**
     * The slot accessors below all reject slots outside 0 to 2 and read metrics or bounds as of
     * the last update.
     */
    float getSpreadFittingScaleFactor(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadMetrics[index].getFittingScaleFactor();
    }

    int getSpreadX(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadBounds[index].left;
    }

    int getSpreadY(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadBounds[index].top;
    }

    /**
     * Rect.width() is right minus left, so an emptied slot (0, 0, 0, 0) reports 0.
     */
    int getSpreadWidth(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadBounds[index].width();
    }

    int getSpreadHeight(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadBounds[index].height();
    }

    int getAcsOrientation(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadMetrics[index].getAcsOrientation();
    }

    int getAcsScroll(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadMetrics[index].getAcsScroll();
    }

    boolean isShowingTwoPageSpread(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadMetrics[index].isShowingTwoPageSpread();
    }

    boolean hasPrepaginatedSlot(int index) {
        ensureAlive();
        if (index < 0 || SPREAD_POSITION_COUNT <= index) {
            throw new IllegalArgumentException();
        }
        return mSpreadMetrics[index].hasPrepaginatedSlot();
    }

    /**
     * Asks native for the slot's size at the given scale. A zero answer for a side slot falls back
     * to the defaults multiplied by scale and truncated to int, e.g. 301 × 1.5 = 451.5 becomes
     * 451; for the center slot a zero answer becomes a 0 × 0 size.
     */
    Size getSpreadSizeByScaling(int spreadSlot, float scale, int defaultValueWidth, int defaultValueHeight) {
        ensureAlive();
        if (spreadSlot < 0 || SPREAD_POSITION_COUNT <= spreadSlot) {
            throw new IllegalArgumentException();
        }
        long value = nativeGetSizeByScaling(mNativeContext, spreadSlot, scale);
        if (value == 0 && spreadSlot != SPREAD_POSITION_CENTER) {
            defaultValueWidth *= scale;
            defaultValueHeight *= scale;
            return new Size(defaultValueWidth, defaultValueHeight);
        } else {
            // The low 32 bits hold the width, the high 32 bits the height.
            int width = (int)value;
            // Example: 0x0000025800000320 gives width 0x320 = 800 and height 0x258 = 600.
            int height = (int)(value >> 32);
            return new Size(width, height);
        }
    }

    /**
     * Secondary-pointer down and up use the same commands as the primary ones; any other action,
     * such as CANCEL, returns before a byte is written. The switch sits inside the loop, so a
     * retry computes the same command again.
     */
    void sendPreMotion(MotionEvent event) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                byte command;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        command = COMMAND_PRE_DOWN;
                        break;
                    case MotionEvent.ACTION_UP:
                        command = COMMAND_PRE_UP;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        command = COMMAND_PRE_MOVE;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        command = COMMAND_PRE_DOWN;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        command = COMMAND_PRE_UP;
                        break;
                    default:
                        // Ignore any other actions.
                        return;
                }

                mBytecodeOutput.put(command);
                writeMotionEvent(event);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Post-phase counterpart of sendPreMotion with the same action mapping.
     */
    void sendPostMotion(MotionEvent event) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                byte command;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        command = COMMAND_POST_DOWN;
                        break;
                    case MotionEvent.ACTION_UP:
                        command = COMMAND_POST_UP;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        command = COMMAND_POST_MOVE;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        command = COMMAND_POST_DOWN;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        command = COMMAND_POST_UP;
                        break;
                    default:
                        // Ignore any other actions.
                        return;
                }

                mBytecodeOutput.put(command);
                writeMotionEvent(event);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Layout: command, serial int, then x, y and size floats, 17 bytes in all.
     */
    void singleTap(int serialNumber, float x, float y, float size) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SINGLE_TAP);
                mBytecodeOutput.putInt(serialNumber);
                mBytecodeOutput.putFloat(x);
                mBytecodeOutput.putFloat(y);
                mBytecodeOutput.putFloat(size);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void doubleTap(int serialNumber, float x, float y, float size) {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_DOUBLE_TAP);
                mBytecodeOutput.putInt(serialNumber);
                mBytecodeOutput.putFloat(x);
                mBytecodeOutput.putFloat(y);
                mBytecodeOutput.putFloat(size);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Size is the geometric mean of the touch ellipse axes, e.g. major 16 and minor 9 give
     * sqrt(144) = 12. All values are read from the event before the loop.
     */
    void showPress(int serialNumber, MotionEvent event) {
        ensureAlive();

        float x = event.getX();
        float y = event.getY();
        float size = (float)Math.sqrt(event.getToolMajor() * event.getToolMinor());

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SHOW_PRESS);
                mBytecodeOutput.putInt(serialNumber);
                mBytecodeOutput.putFloat(x);
                mBytecodeOutput.putFloat(y);
                mBytecodeOutput.putFloat(size);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    void longPress(int serialNumber, MotionEvent event) {
        ensureAlive();

        float x = event.getX();
        float y = event.getY();
        float size = (float)Math.sqrt(event.getToolMajor() * event.getToolMinor());

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_LONG_PRESS);
                mBytecodeOutput.putInt(serialNumber);
                mBytecodeOutput.putFloat(x);
                mBytecodeOutput.putFloat(y);
                mBytecodeOutput.putFloat(size);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Copies the four fields, so later changes to the caller's Rect have no effect.
     */
    void setSpreadBounds(int slot, Rect bounds) {
        setSpreadBounds(slot, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * The cached copy changes before the command is queued, so the getters report the new bounds
     * even before flush.
     */
    void setSpreadBounds(int slot, int left, int top, int right, int bottom) {
        ensureAlive();
        if (slot < 0 || SPREAD_POSITION_COUNT <= slot) {
            throw new IllegalArgumentException();
        }

        mSpreadBounds[slot].set(left, top, right, bottom);

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_MOVE_SPREAD_BOX_TO);
                mBytecodeOutput.put((byte)slot);
                mBytecodeOutput.putInt(left);
                mBytecodeOutput.putInt(top);
                mBytecodeOutput.putInt(right);
                mBytecodeOutput.putInt(bottom);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the cached bounds without queuing a command.
     */
    Rect getSpreadBounds(int slot) {
        ensureAlive();
        if (slot < 0 || SPREAD_POSITION_COUNT <= slot) {
            throw new IllegalArgumentException();
        }
        return new Rect(mSpreadBounds[slot]);
    }

    /**
     * Example: bounds (10, 20, 110, 220) with dx 5 and dy -10 become (15, 10, 115, 210), queued
     * like any other setSpreadBounds.
     */
    void offsetSpreadBounds(int slot, int dx, int dy) {
        ensureAlive();
        if (slot < 0 || SPREAD_POSITION_COUNT <= slot) {
            throw new IllegalArgumentException();
        }
        setSpreadBounds(slot, mSpreadBounds[slot].left+dx, mSpreadBounds[slot].top+dy,
                mSpreadBounds[slot].right+dx, mSpreadBounds[slot].bottom+dy);
    }

    void updateSpreadBounds() {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_UPDATE_SPREAD_BOUNDS);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    Compositor createCompositor() {
        return createCompositor(false);
    }

    /**
     * Only the thread is checked here; the native compositor is created inside the CompositorImpl
     * constructor.
     */
    Compositor createCompositor(boolean ignoreMask) {
        ensureMainThread();

        return new CompositorImpl(ignoreMask);
    }

    /**
     * Checks thread and slot, then passes mNativeContext to native as it stands.
     */
    void detachSpreadFromCompositor(int slot) {
        ensureMainThread();

        if (slot < 0 || SPREAD_POSITION_COUNT <= slot) {
            throw new IllegalArgumentException();
        }
        nativeDetachSpreadFromCompositor(mNativeContext, slot);
    }

    /**
     * The old renderer is detached and the new one attached with a repaint only when a graphics
     * context exists; otherwise the new renderer waits for MESSAGE_GFX_ESTABLISHED.
     * gfxContextReady is read once, so both halves act on the same state.
     */
    void setRenderer(Renderer renderer) {
        ensureMainThread();

        boolean gfxContextReady = mGfxContext != null;
        if (mRenderer != null && gfxContextReady) {
            mRenderer.onDetach();
        }

        mRenderer = renderer;

        if (mRenderer != null && gfxContextReady) {
            mRenderer.onAttach(mGfxContext);
            scheduleRepaint();
        }
    }

    /**
     * Like notifyVsync, does nothing after destroy instead of throwing.
     */
    void scheduleRepaint() {
        if (mBytecodeOutput == null) {
            // Called after destroy().
            return;
        }

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_REPAINT);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Any href containing a colon is rejected, which refuses scheme-qualified URIs. The receiver
     * is stored under a fresh id that onGenerateBitmap pops when native delivers the bitmap.
     */
    void requestBitmap(String href, BitmapReceiver receiver) {
        if (href.contains(":")) {
            throw new IllegalArgumentException("The URI must point an image item.");
        }

        int id = mBitmapReceivers.put(receiver);
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_REQUEST_BITMAP);
                mBytecodeOutput.putInt(id);
                writeString(mBytecodeOutput, href);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Needs a book with at least one page, an index in [0, pageCount) and a positive size; e.g.
     * with 10 pages, index 10 throws. Calls native at once and hands the receiver over directly,
     * without an id map.
     */
    void capturePage(int pageIndex, int width, int height, BitmapReceiver receiver) {
        ensureAlive();
        ensureMainThread();

        final int pageCount = getPageCount();
        if (pageCount == 0) {
            throw new IllegalStateException();
        }
        if (pageIndex < 0 || pageCount <= pageIndex || width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }

        nativeCapturePage(mNativeContext, pageIndex, width, height, receiver);
    }

    /**
     * The receiver id goes out with the command and comes back in MESSAGE_GOT_TEXT_FROM_CFI.
     */
    void getTextFromCfi(String epubcfi, TextReceiver receiver) {
        int callbackId = mTextFromCfiReceivers.put(receiver);
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_GET_TEXT_FROM_CFI);
                mBytecodeOutput.putInt(callbackId);
                writeString(mBytecodeOutput, epubcfi);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * The callback is registered on the calling thread, but the bytes are written on the main
     * looper by postNavigationPointTask, which flushes them at once; the answer comes through
     * MESSAGE_UPDATE_NAVIGATION_POINT. The other four request methods follow the same pattern.
     */
    void requestNavigationPointWithCssSelector(final int pageItem, final String cssSelector,
            ResultCallback<Integer> callback) {
        final int id = mNavigationPointNotifier.registerCallback(callback);
        postNavigationPointTask(new Runnable() {
            @Override
            public void run() {
                mBytecodeOutput.put(COMMAND_ADD_NAVIGATION_POINT);
                mBytecodeOutput.put(LOCATION_SPECIFIER_ITEM_AND_CSS_SELECTOR);
                mBytecodeOutput.putInt(id);
                mBytecodeOutput.putInt(pageItem);
                writeString(mBytecodeOutput, cssSelector);
            }
        });
    }

    void requestNavigationPointWithCfi(final String epubcfi, ResultCallback<Integer> callback) {
        final int id = mNavigationPointNotifier.registerCallback(callback);
        postNavigationPointTask(new Runnable() {
            @Override
            public void run() {
                mBytecodeOutput.put(COMMAND_ADD_NAVIGATION_POINT);
                mBytecodeOutput.put(LOCATION_SPECIFIER_EPUBCFI);
                mBytecodeOutput.putInt(id);
                writeString(mBytecodeOutput, epubcfi);
            }
        });
    }

    void requestNavigationPointWithAcsPosition(final String acsPosition, ResultCallback<Integer> callback) {
        final int id = mNavigationPointNotifier.registerCallback(callback);
        postNavigationPointTask(new Runnable() {
            @Override
            public void run() {
                mBytecodeOutput.put(COMMAND_ADD_NAVIGATION_POINT);
                mBytecodeOutput.put(LOCATION_SPECIFIER_ACS_POSITION);
                mBytecodeOutput.putInt(id);
                writeString(mBytecodeOutput, acsPosition);
            }
        });
    }

    void requestNavigationPointWithCharIndex(final int pageItem, final int charIndex,
                                              ResultCallback<Integer> callback) {
        final int id = mNavigationPointNotifier.registerCallback(callback);
        postNavigationPointTask(new Runnable() {
            @Override
            public void run() {
                mBytecodeOutput.put(COMMAND_ADD_NAVIGATION_POINT);
                mBytecodeOutput.put(LOCATION_SPECIFIER_CHAR_INDEX);
                mBytecodeOutput.putInt(id);
                mBytecodeOutput.putInt(pageItem);
                mBytecodeOutput.putInt(charIndex);
            }
        });
    }

    void requestNavigationPointWithUri(final String uriString, ResultCallback<Integer> callback) {
        final int id = mNavigationPointNotifier.registerCallback(callback);
        postNavigationPointTask(new Runnable() {
            @Override
            public void run() {
                mBytecodeOutput.put(COMMAND_ADD_NAVIGATION_POINT);
                mBytecodeOutput.put(LOCATION_SPECIFIER_URI);
                mBytecodeOutput.putInt(id);
                writeString(mBytecodeOutput, uriString);
            }
        });
    }

    /**
     * Runs the writer on the main looper and skips it if the viewer was destroyed in the meantime.
     * The writers call put directly without their own retry, so this wrapper supplies the
     * mark-and-grow loop and then flushes, sending the command without waiting for another flush.
     */
    private void postNavigationPointTask(final Runnable task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ignore if already destroyed.
                if (mNativeContext == null) {
                    return;
                }
                int mark = mBytecodeOutput.position();
                for (;;) {
                    try {
                        task.run();
                        break;
                    } catch (BufferOverflowException e) {
                        growCommandBuffer(mark);
                    }
                }
                flush();
            }
        });
    }

    /**
     * Matches navigation-point ids to callbacks. A reply of UNDETERMINED keeps the callback
     * waiting, INVALID_URI_ERROR resolves it with -1, and any other value resolves it with that
     * value after queuing removal of the native point.
     */
    private class NavigationPointNotifier {
        private final SparseArray<ResultCallback<Integer>> mCallbackArray = new SparseArray<>();
        private int mNavigationPointId = 0;

        private static final int UNDETERMINED = -1;
        private static final int INVALID_URI_ERROR = -2;

        /**
         * Ids start at 0 and only increase.
         */
        private int registerCallback(ResultCallback<Integer> callback) {
            mCallbackArray.put(mNavigationPointId, callback);
            return mNavigationPointId++;
        }

        private void notify(int id, int spineItemIndex) {
            // The callback stays registered, so a later update with the same id can still resolve
            // it.
            if (spineItemIndex == UNDETERMINED) {
                return;
            }

            ResultCallback<Integer> callback = mCallbackArray.get(id);
            if (callback == null) {
                return;
            }

            // Removed before the callback runs, so a second reply with the same id is ignored.
            mCallbackArray.remove(id);
            if (spineItemIndex == INVALID_URI_ERROR) {
                callback.accept(-1);
            } else {
                // Only this branch queues COMMAND_REMOVE_NAVIGATION_POINT; the INVALID_URI_ERROR
                // branch sends nothing back.
                removeNavigationPoint(id);
                callback.accept(spineItemIndex);
            }
        }

        private void removeNavigationPoint(final int id) {
            postNavigationPointTask(new Runnable() {
                @Override
                public void run() {
                    mBytecodeOutput.put(COMMAND_REMOVE_NAVIGATION_POINT);
                    mBytecodeOutput.putInt(id);
                }
            });
        }
    }

    // String. Assumed to begin with 2 bytes that indicate length.
    private String readString(DataInput stream) throws IOException {
        // Reads a two-byte unsigned length, so strings from native hold at most 65535 UTF-8 bytes.
        // The shared buffer grows to twice the needed size, e.g. a 100-byte string replaces the
        // 64-byte buffer with a 200-byte one.
        int length = stream.readUnsignedShort();
        if (mStringBuffer.length < length) {
            mStringBuffer = new byte[length * 2];
        }
        stream.readFully(mStringBuffer, 0, length);
        return new String(mStringBuffer, 0, length, StandardCharsets.UTF_8);
    }

    // Used by the various methods to write String. Writes the length first (4 bytes), then the body.
    private static void writeString(ByteBuffer buffer, String s) {
        // The length counts UTF-8 bytes, not chars: é is written as length 2. Null and an empty
        // string both become length 0.
        if (s == null) {
            buffer.putInt(0);
        } else {
            byte[] stringBytes = s.getBytes(StandardCharsets.UTF_8);
            int stringLength = stringBytes.length;
            buffer.putInt(stringLength);
            buffer.put(stringBytes);
        }
    }

    // Writes MotionEvent data.
    private void writeMotionEvent(MotionEvent event) {
        // Layout: action index and pointer count, then per pointer id, x, y and size, 16 bytes
        // each; two pointers make 8 + 32 = 40 bytes after the command byte.
        int pointerCount = event.getPointerCount();
        mBytecodeOutput.putInt(event.getActionIndex());
        mBytecodeOutput.putInt(pointerCount);
        for (int i = 0; i < pointerCount; ++i) {
            mBytecodeOutput.putInt(event.getPointerId(i));
            mBytecodeOutput.putFloat(event.getX(i));
            mBytecodeOutput.putFloat(event.getY(i));
            mBytecodeOutput.putFloat(event.getSize(i));
        }
    }

    /**
     * Passes the client straight to native without a liveness check.
     */
    void setViewerClient(ViewerClient client) {
        nativeSetViewerClient(mNativeContext, client);
    }

    // Handles one message read from the native response stream. Returns false at the end marker.
    private interface MessageHandler {
        boolean run(DataInput bytecodeInput) throws IOException;
    }

    /**
     * Replaces the array fetchStoredPageCountCaches serializes; null makes it return null.
     */
    void setPageCountCaches(PageCountCache[] caches) {
        mStoredPageCountsCacheProvider.mCaches = caches;
    }

    void setOpfErrorHandler(OpfErrorHandler handler) {
        mOpfErrorHandler = handler;
    }

    void setNavErrorHandler(NavErrorHandler handler) {
        mNavErrorHandler = handler;
    }

    // Reuses a pooled command buffer, or allocates one of the current capacity.
    private ByteBuffer popCommandBuffer() {
        if (!mBytecodeBuffers.isEmpty()) {
            return mBytecodeBuffers.pop();
        } else {
            // During construction mBytecodeOutput is still null, so the first buffer gets 1024
            // bytes.
            int newLength = mBytecodeOutput == null ? 1024 : mBytecodeOutput.capacity();
            return ByteBuffer.allocateDirect(newLength);
        }
    }

    /**
     * Doubles the capacity and copies only the first preservedLength bytes, the commands finished
     * before the failing one; the new position ends right after them, so the retry appends there.
     * Example: a 1024-byte buffer with mark 1000 becomes 2048 bytes holding 1000. The pool is
     * emptied because its buffers have the old capacity.
     */
    private void growCommandBuffer(int preservedLength) {
        ByteBuffer newOutput = ByteBuffer.allocateDirect(mBytecodeOutput.capacity() * 2);
        newOutput.put(mBytecodeOutput.array(), mBytecodeOutput.arrayOffset(), preservedLength);
        mBytecodeOutput = newOutput;
        mBytecodeBuffers.clear();
    }

    // Called from the native side with a batch of messages.
    private void onHandleMessages(byte[] messages) {
        ViewerResponseBuffer buffer;
        // Takes a pooled reader when one is free, otherwise creates one.
        if (mResponseBuffers.isEmpty()) {
            buffer = new ViewerResponseBuffer();
        } else {
            buffer = mResponseBuffers.pop();
        }
        buffer.load(messages);
        DataInput stream = buffer.getStream();
        try {
            synchronized (this) {
                // Each record starts with a message byte used as the handler index, and the loop
                // runs until MESSAGE_END's handler returns false. Dispatch holds this object's
                // monitor, so two batches never run their handlers at the same time.
                while (mMessageHandlers[stream.readByte()].run(stream)) {
                }
            }
        } catch (IOException e) {
            // An IOException, e.g. from a truncated batch, is rethrown unchecked, and the reader
            // is then not returned to the pool.
            throw new RuntimeException();
        }
        buffer.unload();
        mResponseBuffers.push(buffer);
    }

    void requestCalculatedPageCounts() {
        ensureAlive();

        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_REQUEST_CALCULATED_PAGE_COUNTS);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    // Called from the native side whenever the viewer states change.
    private void onUpdateStates(byte stageOrdinal, int stateFlags, int numItems, int numPaginatedItems,
            int numPages, int focusedPage, int focusedSlot, int readingFirstPage, int readingSecondPage,
            int firstPageSpread, int secondPageSpread, int readingFirstItem, int readingFirstPageInItem,
            int readingFirstNumPagesInItem, int readingSecondItem, int readingSecondPageInItem,
            int readingSecondNumPagesInItem,
            float leftFloat0, float leftFloat1, float leftFloat2, int leftInt0, int leftInt1, int leftProfile,
            float centerFloat0, float centerFloat1, float centerFloat2, int centerInt0, int centerInt1,
            int centerProfile,
            float rightFloat0, float rightFloat1, float rightFloat2, int rightInt0, int rightInt1,
            int rightProfile) {
        // The ordinal arrives as a signed byte and is used directly as an index into
        // ViewerProcessingStage.values().
        if (mCurrentStageOrdinal != stageOrdinal) {
            mCurrentStageOrdinal = stageOrdinal;
            mCurrentStage = ViewerProcessingStage.values()[stageOrdinal];
        }
        // Bits 0x1 and 0x2 carry navigation readiness and two-page mode; bits 0x40 through 0x8000
        // carry one navigation flag each. Example: 0x0C41 sets navigation ready, has-next,
        // can-show-next and can-show-previous.
        mIsNavigationReady = (stateFlags & 0x1) != 0;
        mIsTwoPageSpreadEnabled = (stateFlags & 0x2) != 0;
        mHasNextBlock = (stateFlags & 0x40) != 0;
        mHasPreviousBlock = (stateFlags & 0x80) != 0;
        mHasLeftBlock = (stateFlags & 0x100) != 0;
        mHasRightBlock = (stateFlags & 0x200) != 0;
        mCanShowNextBlock = (stateFlags & 0x400) != 0;
        mCanShowPreviousBlock = (stateFlags & 0x800) != 0;
        mCanShowLeftBlock = (stateFlags & 0x1000) != 0;
        mCanShowRightBlock = (stateFlags & 0x2000) != 0;
        mCanShiftToLeft = (stateFlags & 0x4000) != 0;
        mCanShiftToRight = (stateFlags & 0x8000) != 0;
        mNumItems = numItems;
        mNumPaginatedItems = numPaginatedItems;
        mNumPages = numPages;
        mFocusedPage = focusedPage;
        mFocusedSlot = focusedSlot;
        mReadingFirstPage = readingFirstPage;
        mReadingSecondPage = readingSecondPage;
        mReadingFirstItem = readingFirstItem;
        mReadingFirstPageInItem = readingFirstPageInItem;
        mReadingFirstNumPagesInItem = readingFirstNumPagesInItem;
        mReadingSecondItem = readingSecondItem;
        mReadingSecondPageInItem = readingSecondPageInItem;
        mReadingSecondNumPagesInItem = readingSecondNumPagesInItem;
        // Both spread values are enum ordinals; one outside PageSpread.values() throws
        // ArrayIndexOutOfBoundsException.
        mReadingFirstPageSpread = PageSpread.values()[firstPageSpread];
        mReadingSecondPageSpread = PageSpread.values()[secondPageSpread];

        // Computed from the old profiles before the set calls below overwrite them; a difference
        // in any one slot counts as a change.
        boolean profileChanged = !(mSpreadMetrics[SPREAD_POSITION_LEFT].getSpreadProfile() == leftProfile
                && mSpreadMetrics[SPREAD_POSITION_CENTER].getSpreadProfile() == centerProfile
                && mSpreadMetrics[SPREAD_POSITION_RIGHT].getSpreadProfile() == rightProfile);
        mSpreadMetrics[SPREAD_POSITION_LEFT].set(leftFloat0, leftFloat1, leftFloat2, leftInt0, leftInt1,
                leftProfile);
        mSpreadMetrics[SPREAD_POSITION_CENTER].set(centerFloat0, centerFloat1, centerFloat2, centerInt0,
                centerInt1, centerProfile);
        mSpreadMetrics[SPREAD_POSITION_RIGHT].set(rightFloat0, rightFloat1, rightFloat2, rightInt0, rightInt1,
                rightProfile);

        // Each listener gets onChangeViewerStates first, then onProfileChanged when any profile
        // differed.
        for (ViewerStateListener listener : mStateListeners) {
            listener.onChangeViewerStates();
            if (profileChanged) {
                listener.onProfileChanged();
            }
        }
    }

    /**
     * Returns the renderer's answer as an ordinal; mRenderer must be set when native calls this,
     * or a NullPointerException follows.
     */
    private int onAttemptToRender() {
        return mRenderer.onAttemptToRender().ordinal();
    }

    private void onFinishBlockingTask() {
        for (ViewerBlockingTaskListener listener : mBlockingTaskListeners) {
            listener.onFinishBlockingTask();
        }
    }

    private void onFinishNonBlockingTask() {
        for (ViewerBlockingTaskListener listener : mBlockingTaskListeners) {
            listener.onFinishNonBlockingTask();
        }
    }

    private void onLoadAdjacentSpread() {
        for (ViewerSpreadStateListener listener : mSpreadStateListeners) {
            listener.onLoadAdjacentSpread();
        }
    }

    private void onFinishResizeImmediately() {
        for (ViewerSpreadStateListener listener : mSpreadStateListeners) {
            listener.onFinishResizeImmediately();
        }
    }

    /**
     * The values are stored before notifying, so listeners read the new focus through the getters.
     */
    private void onSearchMatchFocusUpdated(int focusedMatch, int focusedMatchPage) {
        mFocusedMatch = focusedMatch;
        mFocusedMatchPage = focusedMatchPage;
        for (ViewerStateListener listener : mStateListeners) {
            listener.onChangeSearchMatchFocus();
        }
    }

    private void onSearchMatchCountUpdated(int numberOfMatches) {
        mNumberOfMatches = numberOfMatches;
        for (ViewerStateListener listener : mStateListeners) {
            listener.onChangeSearchMatchCount();
        }
    }

    /**
     * Stores the final count first, so getNumberOfMatches is current when onSearchFinished runs.
     */
    private void onSearchFinished(int numberOfMatches) {
        mNumberOfMatches = numberOfMatches;
        for (ViewerStateListener listener : mStateListeners) {
            listener.onSearchFinished();
        }
    }

    private void onSearchReachedToEnd() {
        for (ViewerStateListener listener : mStateListeners) {
            listener.onSearchReachedToEnd();
        }
    }

    /**
     * pop throws IllegalArgumentException for an unknown id; the bitmap arrives as Object and is
     * cast to Bitmap.
     */
    private void onGenerateBitmap(int id, Object bitmap) {
        BitmapReceiver receiver = mBitmapReceivers.pop(id);
        if (receiver == null) {
            throw new IllegalStateException();
        }
        receiver.onBitmapCreated((Bitmap) bitmap);
    }

    /**
     * Builds a SelectionBounds from flat native arguments. A collapsed kind ignores every
     * rectangle and sends an empty quad list; otherwise the start and end handles become
     * PointToPointSelections joined in a Range and the quads are decoded.
     */
    private void onSelectionBoundsChanged(String text, int kind, int startPage, int startLeft, int startTop,
            int startRight, int startBottom, int endPage, int endLeft, int endTop, int endRight, int endBottom,
            int startDirection, int endDirection, boolean isForward, int fixBehavior, byte[] quadBytes) {
        // Each serialized quad takes 36 bytes.
        int numQuads = quadBytes.length / 36;
        // Integer division drops any partial trailing record, e.g. 80 bytes give 2 quads.
        ArrayList<QuadWithPage> quads = new ArrayList<>(numQuads);
        SelectionBounds bounds;
        if (kind == SelectionBounds.Kind.COLLAPSED.ordinal()) {
            bounds = SelectionBounds.createCollapsed();
        } else {
            Rect startRect = new Rect(startLeft, startTop, startRight, startBottom);
            Rect endRect = new Rect(endLeft, endTop, endRight, endBottom);
            SelectionHandleDirection startHandleDirection = SelectionHandleDirection.values()[startDirection];
            SelectionHandleDirection endHandleDirection = SelectionHandleDirection.values()[endDirection];
            PointToPointSelection start = new PointToPointSelection(startPage, startRect, startHandleDirection);
            PointToPointSelection end = new PointToPointSelection(endPage, endRect, endHandleDirection);
            bounds = SelectionBounds.createRange(new Range(start, end, isForward));
            ByteArrayInputStream stream = new ByteArrayInputStream(quadBytes);
            for (int i = 0; i < numQuads; ++i) {
                try {
                    quads.add(QuadWithPage.deserialize(stream));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        for (ViewerFeedbackListener listener : mFeedbackListeners) {
            listener.onSelectionBoundsChanged(text, bounds, quads, SelectionBoundsFixBehavior.values()[fixBehavior]);
        }
    }

    /**
     * Both -1 constants equal the value the constructor and clearSearch store in the search
     * fields.
     */
    private static final int INVALID_SEARCH_STATUS = -1;

    // Constants for mFocusedMatch/mFocusedMatchPage.
    private static final int MATCH_UNFOCUSED = -1;

    // Native methods for the viewer context.
    private native byte[] nativeCreateContext(float scaleFactor);
    private native void nativeAttachDisplay(byte[] context, Surface surface);
    private native void nativeOpenContainerViaApi(byte[] context, FileProvider fileProvider, int docFileSize
            , int numInitPaginatedItems, int firstItemIndex, int firstPageIndex, int limitPage
            , int fallbackPage);
    private native void nativeResizeDisplay(byte[] context, int width, int height);
    private native void nativeDetachDisplay(byte[] context);
    /**
     * Receives the output buffer's backing array with its offset and the byte count written, i.e.
     * its position at flush time.
     */
    private native void nativeLoadBytecode(byte[] context, byte[] byteArray, int offsetInBytes, int limitInBytes);
    private native void nativeDestroyContext(byte[] context);
    private native void nativeSetChromiumParams(MarsInitParams params);
    private native void nativeSetOpfErrorHandler(byte[] context, OpfErrorHandler handler);
    private native void nativeSetNavErrorHandler(byte[] context, NavErrorHandler handler);
    private native void nativeSetPageCountsCacheProvider(byte[] context, StoredPageCountsCacheProvider provider);
    private native void nativeSetViewerClient(byte[] context, ViewerClient client);
    private native long nativeGetSizeByScaling(byte[] context, int slot, float scale);

    // Native methods for page navigation.
    private native void nativeShowPage(byte[] context, int callbackId, int index);
    private native void nativeShowPageInCurrentItem(byte[] context, int callbackId, int index, int limit);
    private native void nativeShowLeftItem(byte[] context, int callbackId);
    private native void nativeShowRightItem(byte[] context, int callbackId);
    private native void nativeShowLeftBlock(byte[] context);
    private native void nativeShowRightBlock(byte[] context);

    // Native methods for an index buffer.
    private native byte[] nativeCreateIndexArray(byte[] context, int length);
    private native void nativeDestroyIndexArray(byte[] buffer);
    private native void nativeUpdateIndexArray(byte[] context, byte[] buffer, ByteBuffer rawData);
    private native void nativeBindIndexArray(byte[] context, byte[] buffer);

    // Native methods for a vertex buffer.
    private native byte[] nativeCreateVertexArray(byte[] context, int length);
    private native void nativeDestroyVertexArray(byte[] buffer);
    private native void nativeUpdateVertexArray(byte[] context, byte[] buffer, ByteBuffer rawData);
    private native void nativeBindVertexArray(byte[] context, byte[] buffer);

    // Native methods for spread's compositor.
    private native byte[] nativeCreateCompositor(byte[] context, boolean ignoreMask);
    private native void nativeDestroyCompositor(byte[] compositorPointer);
    private native void nativeAttachSpreadToCompositor(byte[] context, byte[] compositorPointer, int slot);
    private native void nativeDetachSpreadFromCompositor(byte[] context, int slot);
    private native void nativeSetCompositorListener(byte[] context, byte[] compositorPointer,
            CompositorListener listener);
    private native void nativeBindCompositorAsTexture(byte[] context, byte[] compositorPointer);
    private native void nativeCapturePage(byte[] context, int pageIndex, int width, int height,
            BitmapReceiver receiver);

    // GraphicsContext handed to the Renderer. Valid only while it is the current mGfxContext.
    private class GraphicsContextImpl implements GraphicsContext {
        /**
         * A 4 × 4 world matrix in android.opengl.Matrix's column-major layout, sent with every
         * drawPrimitive.
         */
        private final float[] mMatrix;

        GraphicsContextImpl() {
            mMatrix = new float[16];

            // Sets the identity matrix as default.
            loadIdentity();
        }

        /**
         * Reports the last resizeDisplay size, 0 × 0 before the first call.
         */
        @Override
        public int getScreenWidth() {
            ensureValidContext();
            return mDisplayWidth;
        }

        @Override
        public int getScreenHeight() {
            ensureValidContext();
            return mDisplayHeight;
        }

        @Override
        public IndexArray createIndexArray(int length) {
            ensureValidContext();
            return new IndexArrayImpl(length);
        }

        @Override
        public VertexArray createVertexArray(int length) {
            ensureValidContext();
            return new VertexArrayImpl(length);
        }

        /**
         * These graphics settings go out as integer properties with the enum ordinal as value.
         */
        @Override
        public void setCullMode(CullMode mode) {
            ensureValidContext();
            setIntegerProperty(INTEGER_PROPERTY_GFX_CULL_MODE, mode.ordinal());
        }

        @Override
        public void setDepthTestMode(DepthTestMode mode) {
            ensureValidContext();
            setIntegerProperty(INTEGER_PROPERTY_GFX_DEPTH_TEST_MODE, mode.ordinal());
        }

        @Override
        public void clearTexture() {
            ensureValidContext();

            int mark = mBytecodeOutput.position();
            for (;;) {
                try {
                    mBytecodeOutput.put(COMMAND_CLEAR_TEXTURE);
                    break;

                } catch (BufferOverflowException e) {
                    growCommandBuffer(mark);
                }
            }
        }

        @Override
        public void setVertexColorEnabled(boolean enabled) {
            ensureValidContext();
            setIntegerProperty(INTEGER_PROPERTY_GFX_VERTEX_COLOR_ENABLED, enabled ? 1 : 0);
        }

        @Override
        public void setAmbient(int ambient) {
            ensureValidContext();
            setIntegerProperty(INTEGER_PROPERTY_GFX_AMBIENT, ambient);
        }

        @Override
        public void setBlendColor(int blendColor) {
            ensureValidContext();
            setIntegerProperty(INTEGER_PROPERTY_GFX_BLEND_COLOR, blendColor);
        }

        /**
         * Sends the current matrix, then the draw command, then flushes at once, so each draw
         * reaches native with the matrix in force at that moment and later matrix changes do not
         * affect it.
         */
        @Override
        public void drawPrimitive(PrimitiveType type, int indexOffset, int numVertices) {
            ensureValidContext();

            // Update and sync world matrix.
            updateWorldMatrix();

            int mark = mBytecodeOutput.position();
            for (;;) {
                try {
                    mBytecodeOutput.put(COMMAND_DRAW_PRIMITIVE);
                    mBytecodeOutput.put((byte)type.ordinal());
                    mBytecodeOutput.putInt(indexOffset);
                    mBytecodeOutput.putInt(numVertices);
                    // flush runs only after all four puts succeeded, so it never sends a partial
                    // draw command.
                    flush();
                    break;

                } catch (BufferOverflowException e) {
                    growCommandBuffer(mark);
                }
            }
        }

        /**
         * Ones at indices 0, 5, 10 and 15 form the diagonal; all other entries are zero.
         */
        @Override
        public void loadIdentity() {
            mMatrix[0] = 1.0f;
            mMatrix[1] = 0.0f;
            mMatrix[2] = 0.0f;
            mMatrix[3] = 0.0f;

            mMatrix[4] = 0.0f;
            mMatrix[5] = 1.0f;
            mMatrix[6] = 0.0f;
            mMatrix[7] = 0.0f;

            mMatrix[8] = 0.0f;
            mMatrix[9] = 0.0f;
            mMatrix[10] = 1.0f;
            mMatrix[11] = 0.0f;

            mMatrix[12] = 0.0f;
            mMatrix[13] = 0.0f;
            mMatrix[14] = 0.0f;
            mMatrix[15] = 1.0f;
        }

        /**
         * translateM composes into the current matrix in place, so calls add up until
         * loadIdentity, e.g. translate(1, 0, 0) twice moves by 2.
         */
        @Override
        public void translate(float x, float y, float z) {
            Matrix.translateM(mMatrix, 0, x, y, z);
        }

        /**
         * Also composes in place by right-multiplying, so a scale after a translate leaves the
         * earlier translation amount unchanged.
         */
        @Override
        public void scale(float x, float y, float z) {
            Matrix.scaleM(mMatrix, 0, x, y, z);
        }

        /**
         * Writes 65 bytes: the command plus 16 floats.
         */
        private void updateWorldMatrix() {
            ensureValidContext();

            int mark = mBytecodeOutput.position();
            for (;;) {
                try {
                    mBytecodeOutput.put(COMMAND_SET_WORLD_MATRIX);
                    for (int i = 0; i < 16; ++i) {
                        mBytecodeOutput.putFloat(mMatrix[i]);
                    }
                    break;

                } catch (BufferOverflowException e) {
                    growCommandBuffer(mark);
                }
            }
        }

        /**
         * A context from before a detach, or one replaced by a later MESSAGE_GFX_ESTABLISHED,
         * fails the identity check and throws.
         */
        private void ensureValidContext() {
            ViewerCore.this.ensureAlive();
            ViewerCore.this.ensureMainThread();

            if (this != mGfxContext) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Has no liveness or thread check of its own; its GraphicsContextImpl callers run
     * ensureValidContext first.
     */
    private void setIntegerProperty(byte property, int value) {
        int mark = mBytecodeOutput.position();
        for (;;) {
            try {
                mBytecodeOutput.put(COMMAND_SET_INTEGER_PROPERTY);
                mBytecodeOutput.put(property);
                mBytecodeOutput.putInt(value);
                break;

            } catch (BufferOverflowException e) {
                growCommandBuffer(mark);
            }
        }
    }

    /**
     * Stores values under increasing ids. put is synchronized while pop is not.
     */
    private static class AutoIncrementIdMap<T> {
        private final SparseArray<T> mStorage = new SparseArray<T>();
        private int mNextId = 0;

        AutoIncrementIdMap() {
        }

        AutoIncrementIdMap(int startId) {
            mNextId = startId;
        }

        /**
         * Returns the id used, then advances, e.g. a map started at 1 returns 1, 2, 3.
         */
        synchronized int put(T value) {
            mStorage.put(mNextId, value);
            return mNextId++;
        }

        /**
         * An unknown or already popped id throws IllegalArgumentException; a stored null comes
         * back as null.
         */
        T pop(int id) {
            if (mStorage.indexOfKey(id) < 0) {
                throw new IllegalArgumentException();
            }
            T value = mStorage.get(id);
            mStorage.remove(id);
            return value;
        }
    }

    /**
     * Wrapper class of a simple vertex buffer.
     *
     * Has an array of vertex data (position, texture coordinates, color).
     */
    private class VertexArrayImpl implements VertexArray {
        /**
         * Byte sizes per vertex: three floats, two floats and four color bytes, 24 in all; vertex
         * 3 thus starts at byte 72, its texture coordinates at 84 and its color at 92.
         */
        private static final int SIZE_XYZ = 12;
        private static final int SIZE_ST = 8;
        private static final int SIZE_COLOR = 4;
        private static final int SIZE_VERTEX = SIZE_XYZ + SIZE_ST + SIZE_COLOR;

        /**
         * Null after destroy; the local ensureAlive rejects use from then on.
         */
        private byte[] mBufferHandle;
        private final int mLength;
        private final ByteBuffer mRawData;

        // Whether mRawData has changes not yet sent to the native buffer.
        private boolean mDirty;

        // The index currently modifying.
        private int mEditingIndex;

        /**
         * Allocates the native buffer and a native-order mirror of length × 24 bytes. It starts
         * dirty, so the first update uploads the data even if nothing was set. Length 0 is
         * accepted.
         */
        VertexArrayImpl(int length) {
            if (length < 0)
                throw new IllegalArgumentException();

            ViewerCore.this.ensureAlive();
            ensureMainThread();

            mBufferHandle = nativeCreateVertexArray(mNativeContext, length);
            mRawData = ByteBuffer.allocateDirect(length * SIZE_VERTEX).order(ByteOrder.nativeOrder());
            mDirty = true;

            mLength = length;
            mEditingIndex = -1;
        }

        /**
         * Returns quietly once the viewer is destroyed, without touching the handle; a second
         * destroy does nothing.
         */
        @Override
        public void destroy() {
            ensureMainThread();

            if (mNativeContext == null) {
                return;
            }

            if (mBufferHandle != null) {
                nativeDestroyVertexArray(mBufferHandle);
                mBufferHandle = null;
            }
        }

        @Override
        public int getLength() {
            ensureAlive();
            return mLength;
        }

        /**
         * Selects the vertex the setters below write into; it stays selected until the next
         * moveTo.
         */
        @Override
        public void moveTo(int index) {
            ensureAlive();

            if (index < 0 || mLength <= index) {
                throw new IllegalArgumentException();
            }

            mEditingIndex = index;
        }

        /**
         * Writes at an absolute offset by moving the buffer position, leaving neighbouring
         * vertices untouched.
         */
        @Override
        public void setPosition(float x, float y, float z) {
            ensureAlive();
            ensureIndex();

            final int position = mEditingIndex * SIZE_VERTEX;
            ((Buffer) mRawData).position(position);
            mRawData.putFloat(x).putFloat(y).putFloat(z);
            mDirty = true;
        }

        @Override
        public void setTexCoords(float s, float t) {
            ensureAlive();
            ensureIndex();

            final int position = mEditingIndex * SIZE_VERTEX + SIZE_XYZ;
            ((Buffer) mRawData).position(position);
            mRawData.putFloat(s).putFloat(t);

            mDirty = true;
        }

        /**
         * Stores an ARGB int as bytes R, G, B, A; e.g. 0xFF336699 becomes 0x33, 0x66, 0x99, 0xFF.
         */
        @Override
        public void setColor(int color) {
            ensureAlive();
            ensureIndex();

            final int position = mEditingIndex * SIZE_VERTEX + SIZE_XYZ + SIZE_ST;
            ((Buffer) mRawData).position(position);
            mRawData.put((byte)((color >> 16) & 0xff));
            mRawData.put((byte)((color >> 8) & 0xff));
            mRawData.put((byte)((color) & 0xff));
            mRawData.put((byte)((color >> 24) & 0xff));

            mDirty = true;
        }

        /**
         * Skips the native transfer when nothing changed since the last upload.
         */
        @Override
        public void update() {
            ensureAlive();
            if (!mDirty) {
                return;
            }

            // Call JNI to transfer buffered data.
            nativeUpdateVertexArray(mNativeContext, mBufferHandle, mRawData);
            mDirty = false;
        }

        /**
         * Binding sends no data; pending edits reach native only through update.
         */
        @Override
        public void bind() {
            ensureAlive();
            nativeBindVertexArray(mNativeContext, mBufferHandle);
        }

        /**
         * Shadows the outer ensureAlive to also reject use after destroy.
         */
        private void ensureAlive() {
            ViewerCore.this.ensureAlive();
            if (mBufferHandle == null) {
                throw new IllegalStateException("destroy has been called.");
            }
        }

        /**
         * mEditingIndex starts at -1, so a setter called before any moveTo throws.
         */
        private void ensureIndex() {
            if (mEditingIndex < 0) {
                throw new IllegalStateException("moveTo hasn't been called.");
            }
        }
    }

    /**
     * Wrapper class for index array.
     * Used for index buffer object (IBO).
     */
    private class IndexArrayImpl implements IndexArray {
        // Native handle of the index buffer.
        private byte[] mBufferHandle;
        private final int mLength;
        private final ByteBuffer mRawData;

        // Does this index array have data difference between normal array and buffer?
        private boolean mDirty;

        /**
         * Two bytes per index in native byte order; e.g. length 6 allocates 12 bytes.
         */
        IndexArrayImpl(int length) {
            if (length < 0)
                throw new IllegalArgumentException();

            ViewerCore.this.ensureAlive();
            ensureMainThread();

            mBufferHandle = nativeCreateIndexArray(mNativeContext, length);
            mRawData = ByteBuffer.allocateDirect(length * 2).order(ByteOrder.nativeOrder());
            mDirty = true;

            mLength = length;
        }

        @Override
        public void destroy() {
            ensureMainThread();

            if (mNativeContext == null) {
                return;
            }

            if (mBufferHandle != null) {
                nativeDestroyIndexArray(mBufferHandle);
                mBufferHandle = null;
            }
        }

        @Override
        public int getLength() {
            ensureAlive();
            return mLength;
        }

        /**
         * Writes with an absolute putShort at index × 2, so the buffer position never moves.
         * Values 32768 to 65535 are stored as their 16-bit pattern, which reads as negative in a
         * Java short. The argument checks run before the liveness check.
         */
        @Override
        public void put(int index, int value) {
            if (index < 0 || mLength <= index) {
                throw new IllegalArgumentException();
            }
            if (value < 0 || 65535 < value) {
                throw new IllegalArgumentException("Index must be 16-bit unsigned integer.");
            }
            ensureAlive();

            mRawData.putShort(index*2, (short) value);
            mDirty = true;
        }

        /**
         * Unlike VertexArrayImpl.update, this one also requires the main thread.
         */
        @Override
        public void update() {
            ensureAlive();
            ensureMainThread();
            if (!mDirty) {
                return;
            }

            // Call JNI to transfer buffered data.
            nativeUpdateIndexArray(mNativeContext, mBufferHandle, mRawData);
            mDirty = false;
        }

        @Override
        public void bind() {
            ensureAlive();
            ensureMainThread();
            nativeBindIndexArray(mNativeContext, mBufferHandle);
        }

        private void ensureAlive() {
            ViewerCore.this.ensureAlive();
            if (mBufferHandle == null) {
                throw new IllegalStateException("destroy has been called.");
            }
        }
    }

    /**
     * Owns one native compositor handle created in the constructor; every operation except destroy
     * goes through validate.
     */
    private class CompositorImpl implements Compositor {
        private byte[] mHandle;

        CompositorImpl(boolean ignoreMask) {
            mHandle = nativeCreateCompositor(mNativeContext, ignoreMask);
        }

        /**
         * Needs a live viewer and the main thread; a second destroy does nothing.
         */
        @Override
        public void destroy() {
            ensureAlive();
            ensureMainThread();

            if (mHandle != null) {
                nativeDestroyCompositor(mHandle);
                mHandle = null;
            }
        }

        /**
         * The slot is checked after validate, so a destroyed compositor reports
         * IllegalStateException before any slot error.
         */
        @Override
        public void attachSpread(int slot) {
            validate();

            if (slot < 0 || SPREAD_POSITION_COUNT <= slot) {
                throw new IllegalArgumentException();
            }

            // Call native method to attach the spread to this compositor.
            nativeAttachSpreadToCompositor(mNativeContext, mHandle, slot);
        }

        @Override
        public void bindAsTexture() {
            validate();
            nativeBindCompositorAsTexture(mNativeContext, mHandle);
        }

        @Override
        public void setListener(CompositorListener listener) {
            validate();
            nativeSetCompositorListener(mNativeContext, mHandle, listener);
        }

        private void validate() {
            ViewerCore.this.ensureAlive();
            ViewerCore.this.ensureMainThread();
            if (mHandle == null) {
                throw new IllegalStateException("destroy has been called.");
            }
        }
    }
}
