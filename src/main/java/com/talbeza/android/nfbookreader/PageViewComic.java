/*
 * Shows comic sheets as an Android view that scrolls and zooms. Pagination, rendering and content
 * queries go to a ComicContentOperatorProxy; ComicScroller holds the scroll offsets and
 * ComicScaleGestureListener holds the scale. On each draw, onDraw reads the rendered sheets from
 * the ComicRenderedSheets instance, keeps those that meet the scroller's viewport, paints them
 * with the gaps between them and any advertisement views, and passes their bounds back to the
 * scroller as its fling range. The inner CallbackImpl is registered with the operator, scroller,
 * scale listener and sheet store, and turns their callbacks into invalidations, seeks and listener
 * calls. Queries wrap a TaskBroker and block on its result; link-highlight requests finish later
 * through mHandler messages.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ComicRenderedSheets;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SheetImage;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.ComicScaleGestureListener;
import com.talbeza.android.nfbookreader.scalescroll.ComicScroller;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.collect.Lists;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.util.epub.EPUBPublication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class PageViewComic extends View {
    /**
     * Same length as the literal 300 ms delay that setScrollChangedRecently waits before it clears
     * the "scroll changed recently" flag.
     */
    private static final int CONTINUAL_SCROLL_CHANGE_THRESHOLD_MS = 300;
    private static final float DEFAULT_MAX_CLAMPED_SCALE = 4.0f;
    /**
     * goSpecificPage and goSpecificScrollOffset reset mNextInitialScrollSide to this side. A
     * switch to a neighbour sheet without animation sets it to the reverse of the direction moved.
     */
    private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE = LogicalDirection.BACKWARD;
    private static final boolean LOG_SCROLL = false;
    /**
     * Message codes for mHandler. The handler switches on the literals 2, 3 and 5, which equal
     * these constants. Code 4 has no case there and falls through to the default branch.
     */
    private static final int MSG_CURRENT_SHEET_OFFSET_POINT = 4;
    private static final int MSG_RESET_SCROLL_CHANGED_RECENTLY = 3;
    private static final int MSG_UPDATE_ALL_LINK_PATH = 5;
    private static final int MSG_UPDATE_HIGHLIGHT_RECTS = 2;
    private static final ScaleSetting DEFAULT_SCALE_SETTING = new ScaleSetting(1.0f, 0.0f, Float.POSITIVE_INFINITY, true);
    /**
     * Stroke width before density scaling. createScalingFramePaint multiplies the literal 6 by
     * display density and rounds, so density 1.5 gives a 9-pixel stroke.
     */
    private static final float SCALING_FRAME_WIDTH = 6.0f;
    private AdvertisementManager mAdvertisementManager;
    private boolean mCurrentSheetIsScalable;
    /**
     * Scroll offset of the rendered sheet under the last link touch. It is set when a highlight
     * path arrives, and onDraw uses it with mHighlightPath to place the highlight rectangle.
     */
    private PointF mCurrentSheetOffsetPoint;
    /**
     * The point given to highlightLink, mirrored horizontally for right-to-left horizontal
     * reading. The same PointF object is then passed to toUnscaledSheetCoordinates.
     */
    private PointF mCurrentTouchPoint;
    private SelectionHandle mEndSelectionHandle;
    private SelectionHandleParameters mEndSelectionParameters;
    private RectF mEndSelectionPosition;
    private GestureDetector mGestureDetector;
    private boolean mHighlight;
    private Paint mHighlightPaint;
    private Path mHighlightPath;
    /**
     * Screen coordinates of both fingers from the last two-pointer touch event, or null for any
     * other pointer count. The pinch start and end analytics callbacks read them.
     */
    private PointF[] mLastTouchedPoints;
    /**
     * Offsets and scale of the last frame that drew sheets. onDraw reuses them to repaint that
     * frame when no sheet currently meets the viewport.
     */
    private float mOldOffsetX;
    private float mOldOffsetY;
    private float mOldScale;
    private PageProgressionDirection mPageProgressionDirection;
    /**
     * Lowest page number of the rendered sheet that contained the contents point at the last
     * requestScrollAdjust, or Integer.MIN_VALUE if no sheet did. onNewSheet compares the new sheet
     * against it.
     */
    private int mScrollAdjustStartPageNo;
    private String mSelectedText;
    private SelectionHandle mStartSelectionHandle;
    private SelectionHandleParameters mStartSelectionParameters;
    private RectF mStartSelectionPosition;
    /**
     * updateScrollOffset sets this; onNewScrollOffset, notifyScrollStopped and onScrollFinished
     * clear it. onDraw skips scroll analytics while it is set.
     */
    private boolean mIsScrolling = false;
    /**
     * Set when a new sheet is rendered, the page changes or a draw miss is reported. The next
     * onDraw clears it and calls the draw listener's onPageDrawFinished.
     */
    private boolean mViewIsDirty = false;
    private Size2D mOldViewSize = null;
    private RenderedSheet[] mOldRenderedSheets = null;
    /**
     * Largest texture size reported by the EGL configs, read once in the constructor; 0 when no
     * display is available.
     */
    private int mOpenGLMaximumTextureSize = Integer.MIN_VALUE;
    /**
     * Maps a sheet's highest page number to its largest pixel dimension, so each sheet is checked
     * only once by updateViewLayerType. Cleared by setContents, invalidatePage, onPause and onStop
     * so the check runs again.
     */
    private HashMap<Integer, Integer> mTextureSizeCache = null;
    private boolean mScrollChangedRecently = false;
    /**
     * Set by page navigation; no code in this class reads it.
     */
    private LogicalDirection mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
    private final ScrollIndicator mScrollIndicator = new ScrollIndicator();
    private final Paint mInterpageSpacePaint = createInterpageSpacePaint();
    private PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;
    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;
    private boolean mIsSelecting = false;
    private boolean mPinchEnabled = true;
    /**
     * Unlike mMaxClampedScale, nothing in this class changes this value.
     */
    private float mCurrentSheetMaxScale = Float.POSITIVE_INFINITY;
    private float mMaxClampedScale = DEFAULT_MAX_CLAMPED_SCALE;
    /**
     * Colour that drawCanvasBackground fills the whole canvas with before each draw.
     */
    private int mDefaultColor = -16777216;
    private ProgressDialogManager mProgressDialogManager = null;
    private PageView.ScaleListener mScaleListener = null;
    private PageView.OnPageChangedListener mOnPageChangedListener = null;
    private PageView.PageChangeFailureListener mPageChangeFailureListener = null;
    private PageView.BadContentListener mBadContentListener = null;
    private PageView.DrawListener mDrawListener = null;
    private OutOfMemoryErrorHandler mOutOfMemoryErrorHandler = null;
    private PageView.LowResolutionModeListener mLowResolutionModeListener = null;
    private PageView.SelectionListener mSelectionListener = null;
    private PageView.HighlightListener mHighlightListener = null;
    private PageView.CustomViewListener mCustomViewListener = null;
    private UserEventListener mUserEventListener = null;
    private ContentMessage.ContentMessageListener mACSMessageListener = null;
    private ContentMessage mACSMessage = null;
    private boolean mUserEventListenerEnabled = false;
    private boolean mKeepScale = false;
    private PageView.PageAnalyticsListener mPageAnalyticsListener = null;
    /**
     * Wall-clock time when the current page was first reported. Until the first page change it is
     * -1, which makes the reported time spent -1.
     */
    private long mPageOpenedTimeAt = -1;
    /**
     * Page number last sent to the analytics listener, already converted to the one-based form
     * from calculatePageNoForAnalytics.
     */
    private int mLastPageNo = Integer.MIN_VALUE;
    /**
     * Last area sent in a scroll or zoom analytics report. The starting value, a MIN_VALUE page
     * covering 0..100, is restored on every layout size change so the next real scroll report
     * never matches it.
     */
    private PageView.PageAnalyticsListener.PageAnalyticsArea[] mLastDisplayedArea = {new PageView.PageAnalyticsListener.PageAnalyticsArea(Integer.MIN_VALUE, new RectF(0.0f, 0.0f, 100.0f, 100.0f))};
    private PointF mScaleFocus = null;
    /**
     * Layout rectangle, including position. It starts empty, so the first onLayout with any other
     * rectangle is treated as a size change.
     */
    private Rect mViewSize = new Rect(0, 0, 0, 0);
    /**
     * Stays true while adjustScrollPosition has returned before snapping; drawSheets calls it
     * again on every frame until it completes.
     */
    private boolean mAdjustScrollPositionAgain = false;
    private AdvertisementViewProvider mAdvertisementViewProvider = null;
    private boolean mFlickSwitchingEnabled = false;
    private LinkHighlightManager mLinkHighlightManager = null;
    /**
     * Set by direct neighbour-page calls and cleared in onScrollFinished. While set, scroll
     * analytics reports are not sent, although mLastDisplayedArea is still updated.
     */
    private boolean mIsPageMovedToNeighbor = false;
    /**
     * Runs results of asynchronous content requests on the thread that owns the view. Each message
     * carries its TaskBroker in msg.obj.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LinkHighlightArea[] links;
            switch (msg.what) {
                // Link-highlight path result requested by highlightLink.
                case 2:
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_HIGHLIGHT_RECTS)");
                    // The cast is unchecked because msg.obj is untyped. highlightLink always posts
                    // a TaskBroker<PointF, Path> under code 2.
                    @SuppressWarnings("unchecked")
                    TaskBroker<PointF, Path> broker = (TaskBroker<PointF, Path>) msg.obj;
                    // A later unhighlightLink clears mHighlight, so a path that arrives after the
                    // finger is lifted is dropped.
                    if (!PageViewComic.this.mHighlight) {
                        return;
                    }
                    try {
                        // The broker is already done when this message arrives, so the wait
                        // returns at once. A failed task is turned into an AssertionError.
                        PageViewComic.this.mHighlightPath = broker.getUninterruptibly();
                        // Uses the touch point kept by highlightLink to find which sheet the
                        // highlight belongs to; null when no rendered sheet contains it.
                        PageViewComic.this.mCurrentSheetOffsetPoint = PageViewComic.this.getTouchedSheetOffsetPoint(PageViewComic.this.mCurrentTouchPoint);
                        PageViewComic.this.invalidate();
                        return;
                    } catch (ExecutionException e) {
                        throw new AssertionError(e);
                    }
                // Delayed reset scheduled by setScrollChangedRecently(true).
                case 3:
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RESET_SCROLL_CHANGED_RECENTLY)");
                    PageViewComic.this.setScrollChangedRecently(false);
                    return;
                // Result of getAllLinkEnclosingPath, requested after each finished render.
                case 5:
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_ALL_LINK_PATH)");
                    // The manager may have been removed after the request, in which case the
                    // result is discarded.
                    if (PageViewComic.this.mLinkHighlightManager == null) {
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    TaskBroker<Void, LinkHighlightArea[]> broker2 = (TaskBroker<Void, LinkHighlightArea[]>) msg.obj;
                    try {
                        links = broker2.getUninterruptibly();
                    } catch (ExecutionException e2) {
                        throw new AssertionError(e2);
                    }
                    // A null result adds no areas, but the view is still redrawn.
                    if (links != null) {
                        PageViewComic.this.mLinkHighlightManager.addLinkHighlightArea(links);
                    }
                    PageViewComic.this.invalidate();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Holds the poster bitmap and progress view that the content operator asks for through
     * VideoSettingCallback. The fields are volatile so values set on one thread are seen by a
     * reader on another.
     */
    private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
        private volatile Bitmap mDefaultVideoPosterBitmap = null;
        private volatile View mVideoLoadingProgressView = null;

        @Override
        public Bitmap getDefaultVideoPoster() {
            return this.mDefaultVideoPosterBitmap;
        }

        @Override
        public void setDefaultVideoPoster(Bitmap defaultVideoPoster) {
            this.mDefaultVideoPosterBitmap = defaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return this.mVideoLoadingProgressView;
        }

        @Override
        public void setVideoLoadingProgressView(View progressView) {
            this.mVideoLoadingProgressView = progressView;
        }
    };
    /**
     * Gap in pixels between sheets. It is never negative, because setInterpageSpace rejects
     * negative values, and it is also sent to the content operator.
     */
    private int mInterpageSpace = 0;
    /**
     * Last page number that onDraw announced as changed; Integer.MIN_VALUE until the first
     * announcement and again after onStart.
     */
    private int mCurrentPageNo;
    private CallbackImpl mCallbackImpl;
    private final ComicContentOperatorProxy mContentOperator;
    private boolean mIsStartedContentOperator;
    private final Paint mScalingFramePaint;
    private ComicScroller mComicScroller;
    private int mSlideAnimationDuration;
    private ComicScaleGestureListener mComicScaleGestureListener;
    private GestureDetector mComicGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Store of rendered sheets obtained from ComicRenderedSheets.getInstance(); this view
     * registers CallbackImpl as its listener and removes it in finish.
     */
    private ComicRenderedSheets mComicRenderedSheets;
    /**
     * Layer type the view had at construction. mLayerType starts equal to it and returns to it
     * whenever the texture cache is reset.
     */
    private int mDefaultLayerType;
    private int mLayerType;

    /**
     * Paint for the gaps between sheets. It starts with colour value 0 until
     * setInterpageSpaceColor changes it.
     */
    private static Paint createInterpageSpacePaint() {
        Paint p = new Paint();
        p.setColor(0);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /**
     * Stroke paint for the scaling frame; its width scales with display density so the frame looks
     * the same thickness on any screen.
     */
    private static Paint createScalingFramePaint(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint p = new Paint();
        p.setColor(0);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(Math.round(density * 6.0f));
        return p;
    }

    /**
     * Returns the scroll offset of the first rendered sheet whose area contains the point, not the
     * point inside that sheet. It returns null when nothing is rendered or no sheet contains the
     * point.
     */
    private PointF getTouchedSheetOffsetPoint(PointF touchedPoint) {
        if (this.mComicRenderedSheets == null) {
            return null;
        }
        RenderedSheet[] rendered = this.mComicRenderedSheets.getRenderingSheets();
        if (rendered == null) {
            return null;
        }
        for (RenderedSheet r : rendered) {
            if (r != null && r.sheetImage != null) {
                SheetImage sheetImage = r.sheetImage;
                PointF sheetPoint = getCurrentSheetPoint(this.mPageProgressionDirection, sheetImage, touchedPoint);
                if (sheetPoint != null) {
                    PointF sheetOffsetPoint = new PointF(sheetImage.getHorizontalScrollOffset(), sheetImage.getVerticalScrollOffset());
                    return sheetOffsetPoint;
                }
            }
        }
        return null;
    }

    /**
     * Moves the rounded highlight bounds from sheet space into view space. Example for
     * right-to-left horizontal: offset.x 1000 and scroll 1000 give 0; with view width 800, sheet
     * width 600 and viewport width 800 this becomes (0 − 200 − 0) × −1 = 200, so the rectangle
     * moves 200 px right.
     */
    private Rect getCurrentHighlightBound(RectF path, PointF offset, Rect sheetBound) {
        Rect bounds = new Rect();
        path.round(bounds);
        RectF currentSheetViewport = this.mComicScroller.computeCurrentSheetViewport();
        float offsetX = (offset.x - this.mComicScroller.getScrollOffsetX());
        if (this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !this.mScrollDirection.equals(PageView.ScrollDirection.VERTICAL)) {
            offsetX = (offsetX - (this.mViewSize.width() - sheetBound.width()) - ((int) (currentSheetViewport.width() - this.mViewSize.width()))) * (-1.0f);
        }
        float offsetY = offset.y - this.mComicScroller.getScrollOffsetY();
        bounds.offset(Math.round(offsetX), Math.round(offsetY));
        return bounds;
    }

    public PageViewComic(Context context) {
        this(context, null);
    }

    /**
     * Order matters here. The operator, scroller, scale listener and sheet store all get the same
     * CallbackImpl. The texture limit is queried once. The starting layer type is recorded so
     * later resets can return to it.
     */
    public PageViewComic(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollbarConfig(context);
        this.mCurrentPageNo = Integer.MIN_VALUE;
        this.mCallbackImpl = new CallbackImpl();
        this.mContentOperator = new ComicContentOperatorProxy(context, this.mCallbackImpl);
        this.mIsStartedContentOperator = false;
        this.mScalingFramePaint = createScalingFramePaint(context);
        setVideoSettingListener(this.mSettableVideoSettingCallback);
        this.mComicScroller = new ComicScroller(context, this);
        this.mComicScroller.setCallback(this.mCallbackImpl);
        this.mSlideAnimationDuration = this.mComicScroller.getScrollDuration();
        this.mComicScaleGestureListener = new ComicScaleGestureListener(context, this, this.mCallbackImpl);
        this.mComicGestureDetector = new GestureDetector(this.mComicScroller);
        this.mScaleGestureDetector = new ScaleGestureDetector(context, this.mComicScaleGestureListener);
        this.mComicScroller.setScale(1.0f);
        // The store's listener is replaced here, so whichever view was constructed last receives
        // its callbacks.
        this.mComicRenderedSheets = ComicRenderedSheets.getInstance();
        this.mComicRenderedSheets.setListener(this.mCallbackImpl);
        this.mOpenGLMaximumTextureSize = getOpenGLMaximumTextureSize();
        Log.d("PageViewComic::OpenGLMaximumTextureSize = " + this.mOpenGLMaximumTextureSize);
        this.mTextureSizeCache = new HashMap<>();
        this.mDefaultLayerType = getLayerType();
        this.mLayerType = this.mDefaultLayerType;
    }

    /**
     * Opens the default EGL display, reads one attribute from every config, keeps the largest
     * value and terminates the display again. It returns 0 when there is no display or no config.
     * A result of 0 makes updateViewLayerType switch to software for any sheet with a positive
     * size.
     */
    private int getOpenGLMaximumTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            return 0;
        }
        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);
        int[] configsCount = new int[1];
        // The first call passes a null array only to learn how many configs exist; the second call
        // fills an array of that length.
        egl.eglGetConfigs(eglDisplay, null, 0, configsCount);
        EGLConfig[] configs = new EGLConfig[configsCount[0]];
        egl.eglGetConfigs(eglDisplay, configs, configs.length, configsCount);
        int[] maxSize = new int[1];
        int maxTextureSize = 0;
        int i = 0;
        while (i < configsCount[0]) {
            egl.eglGetConfigAttrib(eglDisplay, configs[i], 12332, maxSize);
            int texSize = maxSize[0];
            maxTextureSize = Math.max(maxTextureSize, texSize);
            i++;
        }
        egl.eglTerminate(eglDisplay);
        return maxTextureSize;
    }

    private void initScrollbarConfig(Context context) {
        setFocusable(true);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
    }

    /**
     * The animation type also decides whether scale survives page changes (see getKeepScale) and
     * which sheets feed the fling range in drawSheets.
     */
    public PageView.AnimationType getAnimationType() {
        return this.mAnimationType;
    }

    /**
     * Null is rejected before any component is updated, so the operator and scroller never see a
     * null type. The scroll duration is then recomputed for the new type.
     */
    public void setAnimationType(PageView.AnimationType animationType) {
        if (animationType == null) {
            throw new NullPointerException();
        }
        this.mAnimationType = animationType;
        this.mContentOperator.setAnimationType(animationType);
        this.mComicScroller.setAnimationType(animationType);
        updateSheetPlacerAnimationSettings();
    }

    public PageView.ScrollDirection getScrollDirection() {
        return this.mScrollDirection;
    }

    /**
     * Repaginates first, through invalidatePage(true), and only then tells the scroller the new
     * direction.
     */
    public void setScrollDirection(PageView.ScrollDirection scrollDirection) {
        if (scrollDirection == null) {
            throw new NullPointerException();
        }
        this.mScrollDirection = scrollDirection;
        this.mContentOperator.setScrollDirection(scrollDirection);
        invalidatePage(true);
        this.mComicScroller.setScrollDirection(this.mScrollDirection);
    }

    public ScrollAction getGoNeighborPageScrollAction() {
        return this.mGoNeighborPageScrollAction;
    }

    public void setGoNeighborPageScrollAction(ScrollAction action) {
        if (action == null) {
            throw new NullPointerException();
        }
        this.mGoNeighborPageScrollAction = action;
    }

    public int getSlideAnimationDuration() {
        return this.mSlideAnimationDuration;
    }

    /**
     * The stored duration is kept even when the animation type forces 0, so switching back to an
     * animated type restores it.
     */
    public void setSlideAnimationDuration(int duration) {
        this.mSlideAnimationDuration = duration;
        updateSheetPlacerAnimationSettings();
    }

    /**
     * NONE and SLIDE_WITHOUT_ANIMATION force a duration of 0; any other type uses
     * mSlideAnimationDuration. For example, 300 ms with CURL gives 300, and with NONE gives 0.
     */
    private void updateSheetPlacerAnimationSettings() {
        int duration = this.mSlideAnimationDuration;
        switch (getAnimationType()) {
            case NONE:
            case SLIDE_WITHOUT_ANIMATION:
                duration = 0;
                break;
        }
        this.mComicScroller.setScrollDuration(duration);
    }

    public boolean isScrollAnimationEnabled() {
        return false;
    }

    public void setScrollAnimationEnabled(boolean scrollAnimationEnabled) {
        this.mComicScroller.enableScroll(scrollAnimationEnabled);
    }

    public void stopScrollAnimation() {
        this.mComicScroller.stopScroll();
    }

    public GestureDetector getGestureDetector() {
        return this.mGestureDetector;
    }

    public void setGestureDetector(GestureDetector detector) {
        this.mGestureDetector = detector;
    }

    /**
     * Returns the first rendered sheet whose page range includes the operator's current page. For
     * example, a sheet holding pages 4..5 matches current page 5. Returns null when nothing is
     * rendered yet.
     */
    private RenderedSheet getCurrentRenderedSheet() {
        RenderedSheet[] rendered = this.mComicRenderedSheets.getRenderingSheets();
        if (rendered == null) {
            return null;
        }
        int currentPageNo = this.mContentOperator.getCurrentPageNo();
        RenderedSheet res = null;
        for (RenderedSheet r : rendered) {
            if (r != null && r.sheetImage != null && currentPageNo >= r.minPageNo && currentPageNo <= r.maxPageNo) {
                res = r;
                break;
            }
        }
        return res;
    }

    /**
     * With includeMargin the viewport grows by the gap on every side. With a 10 px gap, viewport
     * 0,0,800,1200 becomes −10,−10,810,1210, so a sheet whose gap alone is visible still counts.
     */
    private RenderedSheet[] getDisplayedSheets(boolean includeMargin) {
        ArrayList<RenderedSheet> displayed;
        RenderedSheet[] rendered = this.mComicRenderedSheets.getRenderingSheets();
        if (rendered == null) {
            return null;
        }
        RectF currentSheetViewport = this.mComicScroller.computeCurrentSheetViewport();
        if (currentSheetViewport == null) {
            return null;
        }
        if (includeMargin) {
            RectF displayedSheets = new RectF(currentSheetViewport.left - this.mInterpageSpace, currentSheetViewport.top - this.mInterpageSpace, currentSheetViewport.right + this.mInterpageSpace, currentSheetViewport.bottom + this.mInterpageSpace);
            displayed = getDisplayedSheets(displayedSheets, rendered);
        } else {
            displayed = getDisplayedSheets(currentSheetViewport, rendered);
        }
        RenderedSheet[] displayedSheetsArr = null;
        // An empty match becomes null, so callers test only for null to mean "nothing displayed".
        if (displayed != null && displayed.size() != 0) {
            displayedSheetsArr = displayed.toArray(new RenderedSheet[0]);
        }
        return displayedSheetsArr;
    }

    public Rect[] getCurrentPageBounds() {
        RenderedSheet currentRendered = getCurrentRenderedSheet();
        if (currentRendered != null) {
            return currentRendered.sheetImage.getPageBounds();
        }
        return null;
    }

    /**
     * Blocks the caller until the operator produces the thumbnail. Synchronized, so concurrent
     * thumbnail requests on this view run one after another.
     */
    public synchronized Bitmap createPageThumbnail(Integer representativePageNo, Size2D maxSize) {
        TaskBroker<Integer, Bitmap> broker = new TaskBroker<>(representativePageNo);
        this.mContentOperator.requestPageThumbnail(broker, maxSize);
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    private void callOnPageDrawFinished() {
        if (this.mDrawListener == null) {
            return;
        }
        this.mDrawListener.onPageDrawFinished();
    }

    /**
     * Does nothing without a draw listener. With one, it marks the view dirty and posts an
     * invalidate, so the next onDraw reports onPageDrawFinished to match this miss.
     */
    private void callOnPageDrawMiss() {
        if (this.mDrawListener == null) {
            return;
        }
        this.mViewIsDirty = true;
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                PageViewComic.this.invalidate();
            }
        });
        this.mDrawListener.onPageDrawMiss();
    }

    /**
     * The page-changed listener is called before analytics, and both read the operator's current
     * page.
     */
    private void onPageChanged(int pageNo) {
        callOnPageChangedListener(pageNo);
        callAnalyticsListenerOnPageChanged();
    }

    private void callOnPageChangedListener(int pageNo) {
        if (this.mOnPageChangedListener == null) {
            return;
        }
        this.mOnPageChangedListener.onPageChanged(pageNo, isLastPage(), isFirstPage());
    }

    private void callPageChangeFailureListener(LogicalDirection direction) {
        if (this.mPageChangeFailureListener == null) {
            return;
        }
        this.mPageChangeFailureListener.onPageChangeFailure(direction);
    }

    /**
     * Reports the previous analytics page, the new one and the milliseconds spent. For example,
     * opened at 10 000 ms and changed at 13 500 ms gives 3500. The first change reports −1 because
     * no opening time is recorded yet.
     */
    private void callAnalyticsListenerOnPageChanged() {
        if (this.mPageAnalyticsListener == null) {
            return;
        }
        long now = System.currentTimeMillis();
        int timeSpent = this.mPageOpenedTimeAt > 0 ? (int) (now - this.mPageOpenedTimeAt) : -1;
        this.mPageOpenedTimeAt = now;
        int previousPageNo = this.mLastPageNo;
        int currentPageNo = getCurrentPageNo();
        int pageNoForAnalytics = calculatePageNoForAnalytics(currentPageNo);
        this.mPageAnalyticsListener.onPageChanged(previousPageNo, pageNoForAnalytics, timeSpent);
        this.mLastPageNo = pageNoForAnalytics;
    }

    /**
     * Converts to a one-based number counted from the minimum page, but only when the page count
     * is fixed. For example, minimum 0 and current 4 gives 5. MIN_VALUE passes through unchanged,
     * and an unfixed count yields MIN_VALUE.
     */
    private int calculatePageNoForAnalytics(int currentPageNo) {
        PageNoManager pageNoManager = getPageNoManager();
        if (pageNoManager.pageCountIsFixed()) {
            int startPageNo = pageNoManager.getMinPageNo();
            return currentPageNo != Integer.MIN_VALUE ? (currentPageNo - startPageNo) + 1 : currentPageNo;
        }
        return Integer.MIN_VALUE;
    }

    private void calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType type) {
        calcContentCoordinateForPageAnalytics(type, false);
    }

    /**
     * For each visible page, computes how much of that page the viewport shows, as percentages of
     * the page bounds. Example: a sheet at 0,0 of size 800×1200 with one page of the same bounds
     * and viewport 200,300,600,900 gives 25,25,75,75.
     */
    private void calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType type, boolean resetAreaIfOnePageSheet) {
        if (this.mPageAnalyticsListener == null || type == null) {
            return;
        }
        RectF viewport = this.mComicScroller.computeCurrentSheetViewport();
        Rect[] pageBounds = getCurrentPageBounds();
        if (viewport == null || pageBounds == null) {
            return;
        }
        // Only copies each Rect into a RectF; no rounding happens.
        RectF[] pageBoundsF = roundRect(pageBounds);
        RenderedSheet[] mSheets = this.mComicRenderedSheets.getRenderingSheets();
        if (mSheets != null) {
            if (pageBoundsF == null) {
                return;
            }
            ArrayList<RenderedSheet> displayed = null;
            // A zoom back to 1 on a single-sheet layout reports just the current sheet, and its
            // area is later forced to the full 0..100 rectangle.
            if (type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM && resetAreaIfOnePageSheet) {
                RenderedSheet rs = getCurrentRenderedSheet();
                if (rs != null) {
                    displayed = new ArrayList<>();
                    displayed.add(rs);
                }
            } else {
                displayed = getDisplayedSheets(viewport, mSheets);
                // When the reset variant sees more than one sheet on screen, it reports nothing
                // and leaves mLastDisplayedArea unchanged.
                if (resetAreaIfOnePageSheet && displayed.size() > 1) {
                    return;
                }
            }
            if (displayed == null) {
                return;
            }
            ArrayList<PageView.PageAnalyticsListener.PageAnalyticsArea> analyticsAreas = new ArrayList<>();
            for (RenderedSheet rs2 : displayed) {
                float verticalOffset = rs2.sheetImage.getVerticalScrollOffset();
                float horizontalOffset = rs2.sheetImage.getHorizontalScrollOffset();
                // Takes the sheet's rectangle in content space, clips it to the viewport and
                // shifts it into sheet-local coordinates. RectF.intersect leaves the rectangle
                // unchanged when the two do not overlap.
                RectF viewportDiff = new RectF(horizontalOffset, verticalOffset, horizontalOffset + rs2.sheetImage.getSize().getWidth(), verticalOffset + rs2.sheetImage.getSize().getHeight());
                viewportDiff.intersect(viewport);
                viewportDiff.offset(-horizontalOffset, -verticalOffset);
                Rect[] sheetPageBounds = rs2.sheetImage.getPageBounds();
                RectF[] sheetPageBoundsF = roundRect(sheetPageBounds);
                int pageNo = 0;
                // Page bounds are indexed by the page's position within the sheet, counted from
                // minPageNo, so the loop reads one entry for each page from minPageNo to
                // maxPageNo.
                while (rs2.minPageNo + pageNo <= rs2.maxPageNo) {
                    RectF areaIntoPage = new RectF(viewportDiff);
                    if (RectF.intersects(viewportDiff, sheetPageBoundsF[pageNo])) {
                        areaIntoPage.intersect(sheetPageBoundsF[pageNo]);
                        // Only a page that starts right of or below the sheet origin is shifted,
                        // which makes the area relative to that page's own corner.
                        if (sheetPageBoundsF[pageNo].left > 0.0f) {
                            areaIntoPage.offset(-sheetPageBoundsF[pageNo].left, 0.0f);
                        }
                        if (sheetPageBoundsF[pageNo].top > 0.0f) {
                            areaIntoPage.offset(0.0f, -sheetPageBoundsF[pageNo].top);
                        }
                        RectF areaForAnalytics = null;
                        if (type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM && resetAreaIfOnePageSheet) {
                            areaForAnalytics = new RectF(0.0f, 0.0f, 100.0f, 100.0f);
                        } else {
                            // Each edge is divided by the page's width or height; for example,
                            // left 200 on an 800-wide page gives 25.
                            float left = (Math.abs(areaIntoPage.left) / sheetPageBounds[pageNo].width()) * 100.0f;
                            float top = (Math.abs(areaIntoPage.top) / sheetPageBounds[pageNo].height()) * 100.0f;
                            float right = (Math.abs(areaIntoPage.right) / sheetPageBounds[pageNo].width()) * 100.0f;
                            float bottom = (Math.abs(areaIntoPage.bottom) / sheetPageBounds[pageNo].height()) * 100.0f;
                            areaForAnalytics = new RectF(left, top, right, bottom);
                        }
                        analyticsAreas.add(new PageView.PageAnalyticsListener.PageAnalyticsArea(calculatePageNoForAnalytics(rs2.minPageNo + pageNo), areaForAnalytics));
                    }
                    pageNo++;
                }
            }
            PageView.PageAnalyticsListener.PageAnalyticsArea[] areas = analyticsAreas.toArray(new PageView.PageAnalyticsListener.PageAnalyticsArea[analyticsAreas.size()]);
            // Zoom reports are always sent. Scroll reports are sent only when the areas differ
            // from the last report and no direct neighbour move is in progress. The last area is
            // recorded either way.
            if (type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM) {
                this.mPageAnalyticsListener.onPageZoomed(areas);
            } else if (type == PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL && !isSameArea(areas, this.mLastDisplayedArea) && !this.mIsPageMovedToNeighbor) {
                this.mPageAnalyticsListener.onPageScrolled(areas);
            }
            this.mLastDisplayedArea = areas;
        }
    }

    /**
     * True when the current sheet exceeds the view in either dimension; false when nothing is
     * rendered.
     */
    private boolean isSheetLargerThanView() {
        RenderedSheet currentRendered = getCurrentRenderedSheet();
        if (currentRendered == null) {
            return false;
        }
        int sheetWidth = currentRendered.sheetImage.getSize().getWidth();
        int sheetHeight = currentRendered.sheetImage.getSize().getHeight();
        return sheetWidth > this.mViewSize.width() || sheetHeight > this.mViewSize.height();
    }

    private RectF[] roundRect(Rect[] rects) {
        RectF[] returnRects = new RectF[rects.length];
        for (int i = 0; i < rects.length; i++) {
            returnRects[i] = new RectF(rects[i].left, rects[i].top, rects[i].right, rects[i].bottom);
        }
        return returnRects;
    }

    /**
     * Compares in order, so the same areas listed in a different order count as different.
     */
    private boolean isSameArea(PageView.PageAnalyticsListener.PageAnalyticsArea[] currentArea, PageView.PageAnalyticsListener.PageAnalyticsArea[] previousArea) {
        int size = currentArea.length;
        if (size != previousArea.length) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (currentArea[i].pageNo != previousArea[i].pageNo) {
                return false;
            }
            if (!currentArea[i].equalArea(previousArea[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Subtracting 1 from the far edges drops a sheet that shows less than a pixel. With the
     * viewport starting at 799.5, a sheet spanning 0..800 becomes 0..799 and is excluded.
     * intersect changes displayedRect, which is only logged afterwards.
     */
    private ArrayList<RenderedSheet> getDisplayedSheets(RectF currentSheetViewport, RenderedSheet[] rendered) {
        ArrayList<RenderedSheet> sheets = new ArrayList<>();
        for (RenderedSheet r : rendered) {
            if (r != null) {
                float verticalOffset = r.sheetImage.getVerticalScrollOffset();
                float horizontalOffset = r.sheetImage.getHorizontalScrollOffset();
                float sheetRight = horizontalOffset + r.sheetImage.getSize().getWidth();
                float sheetBottom = verticalOffset + r.sheetImage.getSize().getHeight();
                RectF displayedRect = new RectF(horizontalOffset, verticalOffset, sheetRight - 1.0f, sheetBottom - 1.0f);
                if (displayedRect.intersect(currentSheetViewport)) {
                    Log.d("PageViewComic::getDisplayedSheets displayedRect(" + displayedRect.left + "," + displayedRect.top + " - " + displayedRect.right + "," + displayedRect.bottom + ")");
                    sheets.add(r);
                }
            }
        }
        return sheets;
    }

    private boolean shouldDrawQuickly() {
        return false;
    }

    private Paint createSheetPaint() {
        Paint p = new Paint();
        if (!shouldDrawQuickly()) {
            p.setFilterBitmap(true);
        }
        return p;
    }

    /**
     * Any pending reset is cancelled first, so repeated true calls push the reset later: calls at
     * 0 and 200 ms clear the flag at 500 ms. Only a change from true to false redraws.
     */
    private void setScrollChangedRecently(boolean scrollChanged) {
        this.mHandler.removeMessages(3);
        if (scrollChanged) {
            this.mHandler.sendEmptyMessageDelayed(3, 300L);
        }
        boolean prevScrollChangedRecently = this.mScrollChangedRecently;
        this.mScrollChangedRecently = scrollChanged;
        if (prevScrollChangedRecently && !scrollChanged) {
            Log.d("setScrollChangedRecently()invalidate()");
            invalidate();
        }
    }

    /**
     * Scroll bars fade 500 ms after they are woken, instead of the View default.
     */
    @Override
    protected boolean awakenScrollBars() {
        return awakenScrollBars(500);
    }

    /**
     * The scroll position lives in ComicScroller, so View's own scroll bar geometry is reported as
     * zero and computeScroll does nothing.
     */
    @Override
    public void computeScroll() {
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return 0;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return 0;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return 0;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return 0;
    }

    public Drawable getHorizontalScrollIndicator() {
        return this.mScrollIndicator.getHorizontalScrollIndicator();
    }

    /**
     * The old indicator is detached before the new one gets this view as its drawable callback. A
     * null image throws, because setCallback is called on it.
     */
    public void setHorizontalScrollIndicator(Drawable image) {
        dispose(getHorizontalScrollIndicator());
        image.setCallback(this);
        this.mScrollIndicator.setHorizontalScrollIndicator(image);
    }

    public Drawable getVerticalScrollIndicator() {
        return this.mScrollIndicator.getVerticalScrollIndicator();
    }

    public void setVerticalScrollIndicator(Drawable image) {
        dispose(getVerticalScrollIndicator());
        image.setCallback(this);
        this.mScrollIndicator.setVerticalScrollIndicator(image);
    }

    /**
     * Drops the drawable's callback and any scheduled animation frames so it no longer redraws
     * this view.
     */
    private void dispose(Drawable image) {
        if (image == null) {
            return;
        }
        image.setCallback(null);
        unscheduleDrawable(image);
    }

    protected void setDynamicAdvertisementManager(DynamicAdvertisementManager manager) {
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the two indicators lets View schedule and invalidate their animations.
        return who != null && (who.equals(getHorizontalScrollIndicator()) || who.equals(getVerticalScrollIndicator())) || super.verifyDrawable(who);
    }

    protected void setMinDynamicScale(float minDynamicScale) {
    }

    protected float getMinDynamicScale() {
        return 0.0f;
    }

    public void setPageSwitchThresholdRatio(float ratio) {
    }

    public float getPageSwitchThresholdRatio() {
        return 0.0f;
    }

    public boolean isSheetSwitchByFlingEnabledWhenScaling() {
        return false;
    }

    public void setSheetSwitchByFlingEnabledWhenScaling(boolean enabled) {
    }

    public void setContents(Book book) {
        Log.d("setContents(book)");
        setContents(book, null);
    }

    /**
     * Resets the texture checks and layer type for the new book before asking the operator to open
     * it. Progress is shown only for a non-null book.
     */
    public void setContents(Book book, Serializable startPage) {
        Log.d("setContents(book, Serializable)");
        this.mTextureSizeCache.clear();
        this.mLayerType = this.mDefaultLayerType;
        setLayerType(this.mLayerType, null);
        prepareForRepagination(book != null);
        this.mContentOperator.openContent(book, startPage);
    }

    protected void onPaginationStarting() {
    }

    /**
     * Needs both a dialog manager and a loaded book; otherwise nothing is shown.
     */
    private void showProgressDialog(ProgressDialogManager.Situation situation) {
        if (this.mProgressDialogManager == null) {
            return;
        }
        Book book = getBook();
        if (book == null) {
            return;
        }
        this.mProgressDialogManager.showProgressDialog(situation);
    }

    private void dismissProgressDialog() {
        if (this.mProgressDialogManager == null) {
            return;
        }
        this.mProgressDialogManager.dismissProgressDialog();
    }

    /**
     * Leaves the dialog up while the operator is still rendering.
     */
    private void dismissProgressDialogIfLoaded() {
        if (this.mProgressDialogManager == null || isLoading()) {
            return;
        }
        this.mProgressDialogManager.dismissProgressDialog();
        Log.t("PAGE_LOADED: pagenum=" + this.mCurrentPageNo);
    }

    public boolean isLoading() {
        return this.mContentOperator.isRendering();
    }

    public boolean isAnalyzing() {
        return this.mContentOperator.isPaginating();
    }

    /**
     * Resets scale to 1 before the new layout. Any background thread registered with the operator
     * is cancelled.
     */
    private void prepareForRepagination(boolean displayProgress) {
        setScale(1.0f);
        if (displayProgress) {
            showProgressDialog(ProgressDialogManager.Situation.BOOK_CREATION);
            callOnPageDrawMiss();
        }
        cancelThread(this.mContentOperator.getAnotherBackgroundThread());
    }

    private static void cancelThread(CancellableThread thread) {
        if (thread != null) {
            thread.cancel();
        }
    }

    public ProgressDialogManager getProgressDialogManager() {
        return this.mProgressDialogManager;
    }

    public void setProgressDialogManager(ProgressDialogManager progressDialogManager) {
        this.mProgressDialogManager = progressDialogManager;
    }

    /**
     * Compares the whole rectangle, so a move without a resize also counts. The view size goes to
     * the scroller and operator at once. Everything else runs in a posted runnable after layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("PageViewComic::onLayout()");
        super.onLayout(changed, left, top, right, bottom);
        Rect previousViewSize = this.mViewSize;
        final Rect newViewSize = new Rect(left, top, right, bottom);
        if (!previousViewSize.equals(newViewSize)) {
            this.mViewSize = newViewSize;
            // Size2D takes the view's width and height.
            Size2D viewSize = new Size2D(right - left, bottom - top);
            // Restores the starting area so the first scroll report after a size change is not
            // suppressed as a duplicate.
            this.mLastDisplayedArea = new PageView.PageAnalyticsListener.PageAnalyticsArea[]{new PageView.PageAnalyticsListener.PageAnalyticsArea(Integer.MIN_VALUE, new RectF(0.0f, 0.0f, 100.0f, 100.0f))};
            this.mComicScroller.setViewSize(viewSize);
            this.mContentOperator.setViewSize(viewSize);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (PageViewComic.this.mAdvertisementManager != null) {
                        PageViewComic.this.mAdvertisementManager.setViewSize(newViewSize);
                    }
                    PageViewComic.this.mComicScaleGestureListener.cancelScale();
                    // The operator starts on the first size change after construction or after a
                    // stop; later changes repaginate instead.
                    if (!PageViewComic.this.mIsStartedContentOperator) {
                        PageViewComic.this.mContentOperator.start();
                        PageViewComic.this.mIsStartedContentOperator = true;
                    } else {
                        PageViewComic.this.invalidatePage(true);
                    }
                    if (PageViewComic.this.mLinkHighlightManager != null) {
                        PageViewComic.this.mLinkHighlightManager.setViewSize(newViewSize.width(), newViewSize.height());
                    }
                }
            });
        }
    }

    // Falls back to software rendering once a sheet exceeds the GPU texture size limit.
    private void updateViewLayerType() {
        // Once the view is software-rendered it stays that way until setContents or invalidatePage
        // restore the default layer type.
        if (this.mLayerType == 1) {
            return;
        }
        RenderedSheet[] rendered = this.mComicRenderedSheets.getRenderingSheets();
        if (rendered == null) {
            return;
        }
        for (RenderedSheet r : rendered) {
            if (r != null && r.sheetImage != null) {
                // Entries are keyed by the sheet's highest page, so a sheet already measured is
                // skipped on later draws.
                int page = r.maxPageNo;
                if (this.mTextureSizeCache.get(page) == null) {
                    Size2D imageSize = r.sheetImage.getSize();
                    // The largest of the sheet's width, height and every page bound's width and
                    // height is compared with the GPU limit. For example, a 2000×1500 sheet with
                    // two 1000×1500 pages gives 2000.
                    int maximumTextureSize = Math.max(Math.max(0, imageSize.getWidth()), imageSize.getHeight());
                    Rect[] pageBounds = r.sheetImage.getPageBounds();
                    // A sheet without page bounds is neither cached nor compared, so it is
                    // examined again on the next draw.
                    if (pageBounds != null) {
                        for (Rect rect : pageBounds) {
                            int width = rect.width();
                            maximumTextureSize = Math.max(rect.height(), Math.max(width, maximumTextureSize));
                        }
                        this.mTextureSizeCache.put(page, maximumTextureSize);
                        Log.d("PageViewComic::updateViewLayerType() page = " + page + ", textureSize = " + maximumTextureSize);
                        if (this.mOpenGLMaximumTextureSize < maximumTextureSize) {
                            Log.d("PageViewComic::updateViewLayerType() View.LAYER_TYPE_SOFTWARE");
                            this.mLayerType = 1;
                            setLayerType(this.mLayerType, null);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the background, checks the layer type, applies the scale, draws the displayed sheets
     * or repeats the last frame, then handles page-change notification, draw-finished reporting,
     * the link highlight and link areas, in that order.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("onDraw()");
        System.currentTimeMillis();
        super.onDraw(canvas);
        drawCanvasBackground(canvas);
        updateViewLayerType();
        float scale = this.mComicScaleGestureListener.getScale();
        int pageNo2 = this.mContentOperator.getCurrentPageNo();
        // A zoomed view showing an advertisement sheet is forced back to scale 1 and re-seeks the
        // current page, so advertisements are never drawn zoomed.
        if (scale != 1.0f) {
            RenderedSheet rs = getCurrentRenderedSheet();
            if (rs == null) {
                return;
            }
            boolean hasAdvertisement = true;
            if (this.mAdvertisementManager == null || this.mAdvertisementManager.getAdvertisement(rs.minPageNo) == null) {
                hasAdvertisement = false;
            }
            if (hasAdvertisement) {
                setScale(1.0f);
                goSpecificPage(pageNo2);
                scale = 1.0f;
            }
        }
        if (this.mAdvertisementManager != null) {
            this.mAdvertisementManager.onDrawBegin();
        }
        // The canvas is scaled before drawing, so every sheet position below is in unscaled
        // content units.
        canvas.scale(scale, scale);
        float mCurrentOffsetX = 0.0f;
        float mCurrentOffsetY = 0.0f;
        RenderedSheet[] displayedSheets = getDisplayedSheets(true);
        Size2D mCurrentSize = new Size2D(this.mViewSize.width(), this.mViewSize.height());
        // With no sheet in view, the previous frame is repeated if its view size still matches and
        // flick switching is off; otherwise only the background is left.
        if (displayedSheets == null) {
            if (this.mOldRenderedSheets == null || this.mOldViewSize == null || !this.mOldViewSize.equals(mCurrentSize) || isFlickSwitching()) {
                if (this.mAdvertisementManager != null) {
                    this.mAdvertisementManager.onDrawEnd();
                }
                if (isFlickSwitching()) {
                    this.mOldRenderedSheets = null;
                    return;
                }
                return;
            }
            displayedSheets = this.mOldRenderedSheets;
            mCurrentOffsetX = this.mOldOffsetX;
            mCurrentOffsetY = this.mOldOffsetY;
            // The canvas already carries the current scale, so multiplying by old/current gives
            // the old scale. For example, current 2 and old 1.5 give a ratio of 0.75 and a net
            // scale of 1.5.
            float oldScaleRatio = this.mOldScale / scale;
            scale = this.mOldScale;
            canvas.scale(oldScaleRatio, oldScaleRatio);
        } else if (this.mOldRenderedSheets != null && this.mOldViewSize != null && !this.mOldViewSize.equals(mCurrentSize)) {
            if (this.mAdvertisementManager != null) {
                this.mAdvertisementManager.onDrawEnd();
            }
            this.mOldRenderedSheets = null;
            return;
        } else {
            mCurrentOffsetX = this.mComicScroller.getScrollOffsetX();
            mCurrentOffsetY = this.mComicScroller.getScrollOffsetY();
        }
        // The advertisement manager is told which sheets are on screen before they are drawn, so
        // it can place advertisement views for them.
        if (this.mAdvertisementManager != null) {
            this.mAdvertisementManager.notifyRequestAdvertisementDeploymentPages(this.mAdvertisementViewProvider, displayedSheets);
        }
        drawSheets(canvas, displayedSheets, mCurrentOffsetX, mCurrentOffsetY, scale);
        this.mOldViewSize = mCurrentSize;
        this.mOldRenderedSheets = displayedSheets;
        this.mOldOffsetX = mCurrentOffsetX;
        this.mOldOffsetY = mCurrentOffsetY;
        this.mOldScale = scale;
        // A page change is announced only when a sheet meets the bare viewport, not just its
        // margin. This dismisses the progress dialog and marks the view dirty.
        if (pageNo2 != this.mCurrentPageNo && getDisplayedSheets(false) != null) {
            this.mCurrentPageNo = pageNo2;
            onPageChanged(this.mCurrentPageNo);
            dismissProgressDialog();
            this.mViewIsDirty = true;
            this.mComicRenderedSheets.setCurrentPageNo(this.mCurrentPageNo, false);
        }
        if (this.mViewIsDirty) {
            this.mViewIsDirty = false;
            callOnPageDrawFinished();
            // Scroll analytics after a redraw apply only to a sheet larger than the view while no
            // scroll is in progress.
            if (!this.mIsScrolling && isSheetLargerThanView()) {
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL);
            }
        }
        if (this.mAdvertisementManager != null) {
            this.mAdvertisementManager.onDrawEnd();
        }
        // Needs a paint, a path and a sheet offset. Only the path's bounding box is drawn, moved
        // into view space by getCurrentHighlightBound.
        if (this.mHighlightPaint != null && this.mHighlightPath != null && this.mCurrentSheetOffsetPoint != null) {
            RectF rect = new RectF();
            this.mHighlightPath.computeBounds(rect, true);
            RenderedSheet rs2 = getCurrentRenderedSheet();
            if (rs2 != null && rs2.sheetImage != null) {
                Rect bounds = rs2.sheetImage.getSize().toRect();
                canvas.drawRect(getCurrentHighlightBound(rect, this.mCurrentSheetOffsetPoint, bounds), this.mHighlightPaint);
            }
        }
        if (this.mLinkHighlightManager == null) {
            return;
        }
        this.mLinkHighlightManager.setScale(getScale());
        this.mLinkHighlightManager.updateLinkHighlightArea(this.mComicScroller.computeCurrentSheetViewport());
    }

    private void drawCanvasBackground(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(this.mDefaultColor);
        }
    }

    /**
     * Draws each displayed sheet and its trailing gap, gathers the fling range, and retries a
     * pending scroll adjustment. tapPos is the centre of the view along the scroll axis in content
     * units; horizontal, width 800, scale 2 and offset 1000 give x 1200.
     */
    private void drawSheets(Canvas canvas, RenderedSheet[] displayedSheets, float offsetX, float offsetY, float scale) {
        new PointF(0.0f, 0.0f);
        PointF tapPos = new PointF();
        PointF offset = new PointF(offsetX, offsetY);
        if (this.mScrollDirection == PageView.ScrollDirection.VERTICAL) {
            tapPos.y = (canvas.getHeight() / scale) / 2.0f + offsetY;
            tapPos.x = offsetX;
        } else {
            tapPos.x = (canvas.getWidth() / scale) / 2.0f + offsetX;
            tapPos.y = offsetY;
        }
        // Bounds of the sheets in view, handed to the scroller as its fling range.
        float mLeftCropPoint = 2.14748365E9f;
        // Start at large sentinels so that the first qualifying sheet replaces them.
        float mTopCropPoint = 2.14748365E9f;
        float mRightCropPoint = -2.14748365E9f;
        float mBottomCropPoint = -2.14748365E9f;
        boolean overland = false;
        for (RenderedSheet r : displayedSheets) {
            if (r != null) {
                Paint p = new Paint();
                p.setFilterBitmap(true);
                float left = r.sheetImage.getHorizontalScrollOffset() - offsetX;
                float top = r.sheetImage.getVerticalScrollOffset() - offsetY;
                // A sheet whose top-left corner lies past the canvas ends the loop, so no later
                // sheet in the array is drawn either.
                if (left >= canvas.getWidth() || top >= canvas.getHeight()) {
                    break;
                }
                PointF sheetOffset = new PointF(left, top);
                float sheetX = r.sheetImage.getHorizontalScrollOffset();
                float sheetY = r.sheetImage.getVerticalScrollOffset();
                int sheetWidth = r.sheetImage.getSize().getWidth();
                int sheetHeight = r.sheetImage.getSize().getHeight();
                if (sheetWidth > this.mViewSize.width() || sheetHeight > this.mViewSize.height()) {
                    overland = true;
                }
                // True when the centre point from tapPos falls inside this sheet.
                boolean touched = sheetX <= tapPos.x && tapPos.x <= ((float) sheetWidth) + sheetX && sheetY <= tapPos.y && tapPos.y <= ((float) sheetHeight) + sheetY;
                PageView.AnimationType animationType = getAnimationType();
                // With SCROLL animation or no zoom every sheet extends the range; otherwise only
                // the sheet under the centre point does.
                if (animationType == PageView.AnimationType.SCROLL || scale == 1.0d || touched) {
                    if (mLeftCropPoint > sheetX) {
                        mLeftCropPoint = sheetX;
                    }
                    if (mTopCropPoint > sheetY) {
                        mTopCropPoint = sheetY;
                    }
                    // Zoomed or oversized sheets extend the range to their far edge; otherwise to
                    // their origin. With sheets at x 0 and 820, width 800, the right bound is 820
                    // unzoomed and 1620 zoomed.
                    if (scale > 1.0f || overland) {
                        float tempRightCropPont = sheetX + sheetWidth;
                        if (mRightCropPoint < tempRightCropPont) {
                            mRightCropPoint = tempRightCropPont;
                        }
                        float tempBottomCropPoint = sheetY + sheetHeight;
                        if (mBottomCropPoint < tempBottomCropPoint) {
                            mBottomCropPoint = tempBottomCropPoint;
                        }
                    } else {
                        if (mRightCropPoint < sheetX) {
                            mRightCropPoint = sheetX;
                        }
                        if (mBottomCropPoint < sheetY) {
                            mBottomCropPoint = sheetY;
                        }
                    }
                }
                drawBackwardInterSheetSpace(canvas, offset, sheetOffset, r);
                PointF isOut = drawSheet(canvas, offset, sheetOffset, r, scale);
                if (isOut == null) {
                    break;
                }
            }
        }
        // The range is sent only when at least one sheet set all four bounds.
        if (mLeftCropPoint != 2.14748365E9f && mTopCropPoint != 2.14748365E9f && mRightCropPoint != -2.14748365E9f && mBottomCropPoint != -2.14748365E9f) {
            this.mComicScroller.setScrollFlingRange(mLeftCropPoint, mTopCropPoint, mRightCropPoint, mBottomCropPoint, overland);
        }
        if (this.mAdjustScrollPositionAgain) {
            adjustScrollPosition();
        }
    }

    /**
     * The flag is set first and cleared only on reaching the final snap, so each early return
     * makes drawSheets retry on a later frame. Near the end of content the scroll is pulled back 2
     * px: with a maximum offset of 5000, a left edge of 4999.2 becomes 4998.
     */
    private void adjustScrollPosition() {
        this.mAdjustScrollPositionAgain = true;
        Size2D viewSize = this.mContentOperator.getViewSize();
        float scale = this.mComicScaleGestureListener.getScale();
        float sheetTop = this.mComicScroller.getScrollOffsetY();
        float sheetBottom = this.mComicScroller.getScrollOffsetY() + (viewSize.getHeight() / scale);
        float sheetLeft = this.mComicScroller.getScrollOffsetX();
        float sheetRight = this.mComicScroller.getScrollOffsetX() + (viewSize.getWidth() / scale);
        if (this.mScrollDirection == PageView.ScrollDirection.VERTICAL) {
            if (sheetTop >= getPageNoManager().getMaxVerticalScrollOffset() - 1) {
                int pointY = getPageNoManager().getMaxVerticalScrollOffset() - 2;
                this.mComicScroller.setScroll(this.mComicScroller.getScrollOffsetX(), pointY, false);
                return;
            }
        } else if (sheetLeft >= getPageNoManager().getMaxHorizontalScrollOffset() - 1) {
            int pointX = getPageNoManager().getMaxHorizontalScrollOffset() - 2;
            this.mComicScroller.setScroll(pointX, this.mComicScroller.getScrollOffsetY(), false);
            return;
        }
        RenderedSheet[] rendered = this.mComicRenderedSheets.getRenderingSheets();
        if (rendered != null) {
            // Any empty slot in the rendered array postpones the adjustment.
            for (RenderedSheet renderedSheet : rendered) {
                if (renderedSheet == null) {
                    return;
                }
            }
            RenderedSheet[] displayedSheets = getDisplayedSheets(true);
            if (displayedSheets == null) {
                return;
            }
            int length = displayedSheets.length;
            if (length == 0 || displayedSheets[0] == null || displayedSheets[0].sheetImage == null || displayedSheets[length - 1] == null || displayedSheets[length - 1].sheetImage == null) {
                return;
            }
            float firstSheetTop = displayedSheets[0].sheetImage.getVerticalScrollOffset();
            float firstSheetLeft = displayedSheets[0].sheetImage.getHorizontalScrollOffset();
            float lastSheetBottom = displayedSheets[length - 1].sheetImage.getVerticalScrollOffset() + displayedSheets[length - 1].sheetImage.getSize().getHeight();
            float lastSheetRight = displayedSheets[length - 1].sheetImage.getHorizontalScrollOffset() + displayedSheets[length - 1].sheetImage.getSize().getWidth();
            // A positive "before" gap moves the viewport forward to the first sheet's edge;
            // otherwise a negative "after" gap moves it back. First sheet left 100 with viewport
            // left 80 gives +20; last sheet right 1600 with viewport right 1650 gives −50.
            int outBeforePointX = Math.round(firstSheetLeft - sheetLeft);
            int outAfterPointX = Math.round(lastSheetRight - sheetRight);
            int outBeforePointY = Math.round(firstSheetTop - sheetTop);
            int outAfterPointY = Math.round(lastSheetBottom - sheetBottom);
            float pointY2 = outBeforePointY > 0 ? this.mComicScroller.getScrollOffsetY() + outBeforePointY : outAfterPointY < 0 ? outAfterPointY + this.mComicScroller.getScrollOffsetY() : this.mComicScroller.getScrollOffsetY();
            float pointX2 = outBeforePointX > 0 ? this.mComicScroller.getScrollOffsetX() + outBeforePointX : outAfterPointX < 0 ? outAfterPointX + this.mComicScroller.getScrollOffsetX() : this.mComicScroller.getScrollOffsetX();
            this.mAdjustScrollPositionAgain = false;
            this.mComicScroller.setScroll(pointX2, pointY2, true);
            // Uses the far edge measured before the snap; if it passed the maximum offset, a
            // forward page-change failure is reported.
            if (this.mScrollDirection == PageView.ScrollDirection.VERTICAL) {
                if (sheetBottom > getPageNoManager().getMaxVerticalScrollOffset()) {
                    this.mCallbackImpl.notifyPageChangeFailure(LogicalDirection.FORWARD);
                    return;
                }
                return;
            }
            if (sheetRight > getPageNoManager().getMaxHorizontalScrollOffset()) {
                this.mCallbackImpl.notifyPageChangeFailure(LogicalDirection.FORWARD);
            }
        }
    }

    /**
     * Fills the gap after a sheet in the forward direction with the inter-page paint.
     */
    private void drawBackwardInterSheetSpace(Canvas canvas, PointF offset, PointF sheetOffset, RenderedSheet r) {
        switch (this.mScrollDirection) {
            case VERTICAL:
                drawBackwardInterSheetSpaceVertical(canvas, offset, sheetOffset, r);
                return;
            default:
                drawBackwardInterSheetSpaceHorizontal(canvas, offset, sheetOffset, r);
                return;
        }
    }

    /**
     * top equals the sheet's content y, so spaceTop reduces to sheetOffset.y plus the height: the
     * band lies right under the sheet. Sheet y 1300, scroll 1000, height 1200 and a 20 px gap give
     * a band at 1500..1520.
     */
    private void drawBackwardInterSheetSpaceVertical(Canvas canvas, PointF offset, PointF sheetOffset, RenderedSheet r) {
        float top = offset.y + sheetOffset.y;
        float left = offset.x - r.sheetImage.getHorizontalScrollOffset();
        Size2D size = r.sheetImage.getSize();
        float spaceTop = sheetOffset.y + (top - r.sheetImage.getVerticalScrollOffset()) + size.getHeight();
        RectF rect = new RectF(-left, spaceTop, size.getWidth() - left, this.mInterpageSpace + spaceTop);
        canvas.drawRect(rect, this.mInterpageSpacePaint);
    }

    private void drawBackwardInterSheetSpaceHorizontal(Canvas canvas, PointF offset, PointF sheetOffset, RenderedSheet r) {
        float left = offset.x + sheetOffset.x;
        float top = offset.y - r.sheetImage.getVerticalScrollOffset();
        Size2D size = r.sheetImage.getSize();
        float scale = this.mComicScaleGestureListener.getScale();
        int compensation = 0;
        // In right-to-left order the shift is −(int)(base − base/scale). View width 800 at scale 2
        // gives −400; scale 1 gives 0.
        if (this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
            float compensationBase = this.mScrollDirection.equals(PageView.ScrollDirection.HORIZONTAL) ? this.mContentOperator.getViewSize().getWidth() : size.getWidth();
            compensation = (int) (compensationBase - compensationBase / scale) * -1;
        }
        RectF rect;
        // Right-to-left puts the gap just left of the sheet. With offset 0, sheet and canvas both
        // 800 wide and scale 1, right is 0 and the band spans −gap..0.
        if (this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
            float sheetLeft = left - r.sheetImage.getHorizontalScrollOffset() + compensation;
            float right = -sheetOffset.x - (size.getWidth() - canvas.getWidth()) + sheetLeft;
            rect = new RectF(right - this.mInterpageSpace, -top, right, size.getHeight() - top);
        } else {
            // Left-to-right reduces to sheetOffset.x plus the width, so the band starts at the
            // sheet's right edge.
            float spaceLeft = sheetOffset.x - (left - r.sheetImage.getHorizontalScrollOffset()) + size.getWidth();
            rect = new RectF(spaceLeft, -top, this.mInterpageSpace + spaceLeft, size.getHeight() - top);
        }
        canvas.drawRect(rect, this.mInterpageSpacePaint);
    }

    private PointF drawSheet(Canvas canvas, PointF offset, PointF sheetOffset, RenderedSheet r, float scale) {
        switch (this.mScrollDirection) {
            case VERTICAL:
                return drawSheetVertical(canvas, offset, sheetOffset, r, scale);
            default:
                return drawSheetHorizontal(canvas, offset, sheetOffset, r, scale);
        }
    }

    /**
     * top2 cancels to the difference between two equal sheet positions, so the sheet lands at
     * sheetOffset.y vertically and at its content x minus the scroll offset horizontally.
     */
    private PointF drawSheetVertical(Canvas canvas, PointF offset, PointF sheetOffset, RenderedSheet r, float scale) {
        float left = offset.x - r.sheetImage.getHorizontalScrollOffset();
        float top = offset.y + sheetOffset.y;
        Size2D size = r.sheetImage.getSize();
        Paint p = new Paint();
        p.setFilterBitmap(true);
        float top2 = top - r.sheetImage.getVerticalScrollOffset();
        AdvertisementManager.Advertisement adv = this.mAdvertisementManager != null ? this.mAdvertisementManager.getAdvertisement(r.minPageNo) : null;
        if (adv == null) {
            r.sheetImage.draw(canvas, -left, sheetOffset.y - top2, p);
        } else {
            // An advertisement is a separate View that the canvas scale does not affect, so it is
            // scaled about its corner and its translation is multiplied by the scale to match the
            // drawn sheets.
            if (adv.mView != null) {
                adv.mView.setPivotX(0.0f);
                adv.mView.setPivotY(0.0f);
                adv.mView.setScaleX(scale);
                adv.mView.setScaleY(scale);
                adv.mView.setTranslationY((sheetOffset.y - top2) * scale);
                adv.mView.setTranslationX((-left) * scale);
            }
            this.mAdvertisementManager.onDraw(adv);
        }
        return new PointF(0.0f, size.getHeight() - top2);
    }

    private PointF drawSheetHorizontal(Canvas canvas, PointF offset, PointF sheetOffset, RenderedSheet r, float scale) {
        float left = offset.x + sheetOffset.x;
        float top = offset.y - r.sheetImage.getVerticalScrollOffset();
        Size2D size = r.sheetImage.getSize();
        int compensation = 0;
        if (this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
            float compensationBase = this.mScrollDirection.equals(PageView.ScrollDirection.HORIZONTAL) ? this.mContentOperator.getViewSize().getWidth() : size.getWidth();
            compensation = (int) (compensationBase - compensationBase / scale) * -1;
        }
        Paint p = new Paint();
        p.setFilterBitmap(true);
        float left2 = left - r.sheetImage.getHorizontalScrollOffset();
        if (this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
            left2 += compensation;
            // overflow is how much wider the sheet is than the canvas; in right-to-left mode it
            // aligns the sheet's right edge with the canvas before compensation is applied.
            int overflow = size.getWidth() - canvas.getWidth();
            AdvertisementManager.Advertisement adv = this.mAdvertisementManager != null ? this.mAdvertisementManager.getAdvertisement(r.minPageNo) : null;
            if (adv == null) {
                r.sheetImage.draw(canvas, -sheetOffset.x - overflow + left2, -top, p);
            } else {
                if (adv.mView != null) {
                    adv.mView.setPivotX(0.0f);
                    adv.mView.setPivotY(0.0f);
                    adv.mView.setScaleX(scale);
                    adv.mView.setScaleY(scale);
                    adv.mView.setTranslationX((-sheetOffset.x - overflow + left2) * scale);
                    adv.mView.setTranslationY((-top) * scale);
                }
                this.mAdvertisementManager.onDraw(adv);
            }
            return new PointF(size.getWidth() - left2, 0.0f);
        }
        AdvertisementManager.Advertisement adv2 = this.mAdvertisementManager != null ? this.mAdvertisementManager.getAdvertisement(r.minPageNo) : null;
        if (adv2 == null) {
            r.sheetImage.draw(canvas, sheetOffset.x - left2, -top, p);
        } else {
            if (adv2.mView != null) {
                adv2.mView.setPivotX(0.0f);
                adv2.mView.setPivotY(0.0f);
                adv2.mView.setScaleX(scale);
                adv2.mView.setScaleY(scale);
                adv2.mView.setTranslationX((sheetOffset.x - left2) * scale);
                adv2.mView.setTranslationY((-top) * scale);
            }
            this.mAdvertisementManager.onDraw(adv2);
        }
        return new PointF(size.getWidth() - left2, -top);
    }

    public void testDraw(Canvas canvas) {
    }

    /**
     * After stopping, the operator starts again on the next view-size change seen by onLayout.
     */
    public void releaseInternalResources() {
        this.mContentOperator.stop();
        this.mIsStartedContentOperator = false;
    }

    public Book getBook() {
        return this.mContentOperator.getBook();
    }

    public PageNoManager getPageNoManager() {
        return this.mContentOperator.getPageNoManager();
    }

    public boolean isValidPageNo(int pageNo) {
        return this.mContentOperator.isValidPageNo(pageNo);
    }

    /**
     * True only when the minimum page is fixed and the operator reports no backward neighbour. An
     * unknown (null) answer counts as not first.
     */
    public boolean isFirstPage() {
        if (!getPageNoManager().minPageNoIsFixed()) {
            return false;
        }
        Boolean hasNeighbor = this.mContentOperator.hasNeighborSheet(LogicalDirection.BACKWARD);
        return (hasNeighbor == null || hasNeighbor.booleanValue()) ? false : true;
    }

    public boolean isLastPage() {
        if (!getPageNoManager().maxPageNoIsFixed()) {
            return false;
        }
        Boolean hasNeighbor = this.mContentOperator.hasNeighborSheet(LogicalDirection.FORWARD);
        return (hasNeighbor == null || hasNeighbor.booleanValue()) ? false : true;
    }

    /**
     * Stops scrolling and link highlighting, resets the scale and records the target in the sheet
     * store before seeking. A seek that fails is reported as a draw miss and shows the drawing
     * progress dialog.
     */
    public boolean goSpecificPage(int pageNo) {
        this.mComicScroller.stopScroll();
        if (this.mLinkHighlightManager != null) {
            this.mLinkHighlightManager.stop(true);
            invalidate();
        }
        setScale(1.0f);
        this.mComicRenderedSheets.setCurrentPageNo(pageNo, true);
        this.mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
        boolean res = this.mContentOperator.seekByPageNo(pageNo);
        if (!res) {
            callOnPageDrawMiss();
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_CURRENT);
        }
        return res;
    }

    public boolean goSpecificScrollOffset(float offsetX, float offsetY) {
        Log.d("PageViewComic:goSpecificScrollOffset(" + offsetX + ", " + offsetY + ")");
        int pageNo = this.mContentOperator.getCurrentPageNo();
        // When the page changed since the last draw, scale is not kept, no animation is running
        // and the view is zoomed, the scale is reset and the scroller's new offsets replace the
        // ones passed in.
        if (!getKeepScale() && pageNo != this.mCurrentPageNo && !this.mComicScroller.isScrollAnimationRunning() && getScale() != 1.0f) {
            setScale(1.0f);
            offsetX = this.mComicScroller.getScrollOffsetX();
            offsetY = this.mComicScroller.getScrollOffsetY();
        }
        // Offsets are rounded to whole pixels; 10.5 becomes 11.
        int intOffsetX = Math.round(offsetX);
        int intOffsetY = Math.round(offsetY);
        this.mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
        boolean res = this.mContentOperator.seekByScrollOffset(intOffsetX, intOffsetY, getScale());
        if (!res) {
            callOnPageDrawMiss();
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_CURRENT);
        }
        return res;
    }

    public void openPageReference(Serializable startPage) {
        callOnPageDrawMiss();
        this.mContentOperator.seekByReference(startPage);
    }

    private void requestCaptionedPageReference(TaskBroker<PointF, Index> broker) {
        if (broker == null) {
            throw new NullPointerException();
        }
        this.mContentOperator.requestCaptionedPermanentReference(broker);
    }

    /**
     * A null point, or one that cannot be mapped onto a sheet, is sent as null. The call blocks
     * until the operator answers.
     */
    public Index getCaptionedPageReference(PointF touchedPoint) {
        if (touchedPoint != null) {
            PointF point = new PointF(touchedPoint.x, touchedPoint.y);
            if (!toUnscaledSheetCoordinates(point)) {
                touchedPoint = null;
            } else {
                touchedPoint = point;
            }
        }
        TaskBroker<PointF, Index> broker = new TaskBroker<>(touchedPoint);
        requestCaptionedPageReference(broker);
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public Index getCaptionedPageReference() {
        return getCaptionedPageReference(null);
    }

    public Serializable getPageReference(PointF touchedPoint) {
        Index index = getCaptionedPageReference(touchedPoint);
        if (index == null) {
            return null;
        }
        return index.mPageReference;
    }

    public Serializable getPageReference() {
        return getPageReference(null);
    }

    /**
     * Blocks until the operator's future completes.
     */
    public List<Index> getCaptionedPageReferenceList() {
        return Futures.getUnchecked(this.mContentOperator.requestCaptionedPermanentReferenceList());
    }

    public List<Serializable> getPageReferenceList() {
        // The returned list maps each Index to its mPageReference.
        return Lists.transform(getCaptionedPageReferenceList(), new Function<Index, Serializable>() {
            @Override
            public Serializable apply(Index in) {
                return in.mPageReference;
            }
        });
    }

    public void resolvePageReference(TaskBroker<Serializable, Integer> broker) {
        if (broker == null) {
            throw new NullPointerException();
        }
        this.mContentOperator.requestPageNo(broker);
    }

    public int resolvePageReference(Serializable reference) {
        TaskBroker<Serializable, Integer> broker = new TaskBroker<>(reference);
        resolvePageReference(broker);
        try {
            return broker.getUninterruptibly().intValue();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public int[] getAozoraTextPositionInfo(float dispPointX, float dispPointY) {
        PointF point = new PointF(dispPointX, dispPointY);
        toUnscaledSheetCoordinates(point);
        TaskBroker<PointF, int[]> broker = new TaskBroker<>(point);
        this.mContentOperator.requestAozoraTextPositionInfo(broker);
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public void requestIndexList(TaskBroker<?, List<Index>> broker) {
        if (broker == null) {
            throw new NullPointerException();
        }
        this.mContentOperator.requestIndexList(broker);
    }

    /**
     * A cancelled request returns null instead of throwing.
     */
    public List<Index> getIndexList() {
        TaskBroker<Void, List<Index>> broker = new TaskBroker<>(null);
        requestIndexList(broker);
        try {
            return broker.getUninterruptibly();
        } catch (CancellationException e) {
            return null;
        } catch (ExecutionException e2) {
            throw new AssertionError(e2);
        }
    }

    public void requestText(TaskBroker<Integer, String> broker) {
        if (broker == null) {
            throw new NullPointerException();
        }
        this.mContentOperator.requestText(broker);
    }

    public String getText(int pageNo) {
        TaskBroker<Integer, String> broker = new TaskBroker<>(Integer.valueOf(pageNo));
        requestText(broker);
        try {
            return broker.getUninterruptibly();
        } catch (CancellationException e) {
            return "";
        } catch (ExecutionException e2) {
            throw new AssertionError(e2);
        }
    }

    public int getCurrentPageNo() {
        return this.mContentOperator.getCurrentPageNo();
    }

    public int[] getCurrentPageNos() {
        return this.mContentOperator.getCurrentPageNos();
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return this.mContentOperator.getPageProgressionDirection();
    }

    public boolean goNextPage(boolean animation) {
        return goNeighborPage(LogicalDirection.FORWARD, animation, false);
    }

    public boolean goPreviousPage(boolean animation) {
        return goNeighborPage(LogicalDirection.BACKWARD, animation, false);
    }

    /**
     * Only direct calls set the neighbour-move flag; callback-driven moves pass true so their
     * scroll analytics still go out. Scale is reset unless getKeepScale holds, which it always
     * does in SCROLL mode.
     */
    public boolean goNeighborPage(LogicalDirection direction, boolean animation, boolean callfromNotifyCallback) {
        if (!callfromNotifyCallback) {
            this.mIsPageMovedToNeighbor = true;
        }
        if (!getKeepScale()) {
            setScale(1.0f);
        }
        return animation ? goNeighborPageWithAnimation(direction) : goNeighborPageWithoutAnimation(direction);
    }

    /**
     * Scrolls to a rendered sheet holding the neighbour page. It returns false when at either end,
     * when nothing is rendered, or when the target sheet is not rendered yet.
     */
    private boolean goNeighborPageWithAnimation(LogicalDirection direction) {
        RenderedSheet[] rendered = this.mComicRenderedSheets.getRenderingSheets();
        if (rendered == null) {
            return false;
        }
        RenderedSheet currentRendered = getCurrentRenderedSheet();
        RenderedSheet[] displayedSheets = getDisplayedSheets(true);
        if (currentRendered == null) {
            return false;
        }
        this.mComicScroller.stopScroll();
        if (this.mLinkHighlightManager != null) {
            this.mLinkHighlightManager.stop(false);
        }
        int neighborPageNo = -1;
        if (direction != LogicalDirection.FORWARD) {
            if (isFirstPage()) {
                return false;
            }
            if (displayedSheets == null || displayedSheets.length == 0) {
                neighborPageNo = currentRendered.minPageNo - 1;
            } else {
                float currentScrollOffsetX = this.mComicScroller.getScrollOffsetX();
                float currentScrollOffsetY = this.mComicScroller.getScrollOffsetY();
                if (this.mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                    // Backward from a sheet already aligned within 1 px goes to the previous page;
                    // otherwise it realigns to the sheet's own start. A sheet at 4000 holding
                    // pages 6..7 targets page 5 from scroll 4000.4 and page 6 from 4300.
                    if (displayedSheets[0].sheetImage != null && Math.abs(displayedSheets[0].sheetImage.getHorizontalScrollOffset() - currentScrollOffsetX) <= 1.0f) {
                        neighborPageNo = displayedSheets[0].minPageNo - 1;
                    } else {
                        neighborPageNo = displayedSheets[0].minPageNo;
                    }
                } else if (displayedSheets[0].sheetImage != null && Math.abs(displayedSheets[0].sheetImage.getVerticalScrollOffset() - currentScrollOffsetY) <= 1.0f) {
                    neighborPageNo = displayedSheets[0].minPageNo - 1;
                } else {
                    neighborPageNo = displayedSheets[0].minPageNo;
                }
            }
        } else if (isLastPage()) {
            return false;
        } else {
            if (displayedSheets == null || displayedSheets.length == 0) {
                return false;
            }
            // Forward targets the page just after the first displayed sheet's last page.
            neighborPageNo = displayedSheets[0].maxPageNo + 1;
        }
        for (RenderedSheet r : rendered) {
            if (r != null && r.sheetImage != null && neighborPageNo >= r.minPageNo && neighborPageNo <= r.maxPageNo) {
                float targetHorizontalScrollOffset = r.sheetImage.getHorizontalScrollOffset();
                float targetVerticalScrollOffset = r.sheetImage.getVerticalScrollOffset();
                this.mComicScroller.setScroll(targetHorizontalScrollOffset, targetVerticalScrollOffset, true, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the operator to switch sheets directly. A refusal goes to the page-change failure
     * listener; success records the opposite side as the next initial scroll side.
     */
    private boolean goNeighborPageWithoutAnimation(LogicalDirection direction) {
        this.mComicScroller.stopScroll();
        if (this.mLinkHighlightManager != null) {
            this.mLinkHighlightManager.stop(false);
        }
        boolean b = this.mContentOperator.switchToNeighborSheet(direction);
        if (!b) {
            callPageChangeFailureListener(direction);
            return false;
        }
        this.mNextInitialScrollSide = direction.reverse();
        Log.d("goNeighborPageWithoutAnimation()invalidate()");
        invalidate();
        return b;
    }

    public boolean goNeighborPage(PhysicalDirection direction, boolean animation) {
        // A physical direction that does not map onto the progression axis gives null, and the
        // call returns false.
        LogicalDirection logical = getPageProgressionDirection().toLogicalDirection(direction);
        if (logical == null) {
            return false;
        }
        return goNeighborPage(logical, animation, false);
    }

    public String getContentsPreviewID() {
        return this.mContentOperator.getPreviewID();
    }

    public void setContentsPreviewID(String previewID) {
        this.mContentOperator.setPreviewID(previewID);
    }

    public void setLoadingImage(Drawable loadingImage) {
        this.mContentOperator.setLoadingImage(loadingImage);
    }

    public void setLoadingImageBackgroundColor(int loadingImageBackgroundColor) {
        this.mContentOperator.setLoadingImageBackgroundColor(loadingImageBackgroundColor);
    }

    /**
     * Both paths reset the texture checks and clear link highlights. Without repagination every
     * sheet is redrawn after a draw miss. With repagination the scroller is paused while the sheet
     * store is emptied and the operator repaginates.
     */
    public void invalidatePage(boolean repaginate) {
        this.mTextureSizeCache.clear();
        this.mLayerType = this.mDefaultLayerType;
        setLayerType(this.mLayerType, null);
        if (!repaginate) {
            callOnPageDrawMiss();
            this.mContentOperator.invalidateAllSheets(true);
        } else {
            this.mComicScroller.onPause();
            prepareForRepagination(getBook() != null);
            this.mComicRenderedSheets.setSheets(null);
            this.mComicRenderedSheets.setRenderingSheet(null);
            this.mContentOperator.repaginate();
            this.mComicScroller.onResume();
        }
        if (this.mLinkHighlightManager != null) {
            this.mLinkHighlightManager.clear();
        }
    }

    /**
     * Releases the operator and scroller and detaches from the sheet store, so its callbacks stop
     * reaching this view.
     */
    public void finish() {
        this.mContentOperator.onDestory();
        this.mIsStartedContentOperator = false;
        this.mComicScroller.onDestroy();
        this.mComicRenderedSheets.setListener(null);
        this.mCallbackImpl = null;
        this.mAdvertisementManager = null;
        this.mOldRenderedSheets = null;
    }

    /**
     * The scroller's callback is removed while paused, so scroll events do not reach the view;
     * onResume restores it and repaginates.
     */
    public void onPause() {
        this.mContentOperator.onPause();
        this.mComicScroller.onPause();
        this.mComicScroller.setCallback(null);
        this.mOldRenderedSheets = null;
        this.mTextureSizeCache.clear();
    }

    public void onResume() {
        this.mContentOperator.onResume();
        this.mComicScroller.setCallback(this.mCallbackImpl);
        this.mComicScroller.onResume();
        invalidatePage(true);
    }

    /**
     * Clearing the page number makes the next onDraw announce the current page again.
     */
    public void onStart() {
        this.mCurrentPageNo = Integer.MIN_VALUE;
        this.mContentOperator.onStart();
    }

    /**
     * Only the field goes back to the default layer type; setLayerType is applied later by
     * setContents or invalidatePage.
     */
    public void onStop() {
        this.mComicScroller.setCallback(null);
        this.mContentOperator.onStop();
        this.mOldRenderedSheets = null;
        this.mTextureSizeCache.clear();
        this.mLayerType = this.mDefaultLayerType;
    }

    public void postMediaEnded(int requestID) {
    }

    /**
     * Consumes every event. Link highlighting starts on ACTION_DOWN and ends on ACTION_UP or
     * ACTION_CANCEL. The scale detector always sees the event. Gesture detectors see it only when
     * no pinch was running before or after it, so a pinch's last event is not read as a tap or
     * scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("PageViewComic::onTouchEvent: Action=" + event.getAction());
        if (this.mLinkHighlightManager != null) {
            this.mLinkHighlightManager.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case 0:
                // An existing highlight paint is reused, and its colour, style and stroke are
                // overwritten on each down.
                Paint paint = getHighlightPaint();
                if (paint == null) {
                    paint = new Paint();
                }
                paint.setColor(BookPageView.HIGHLIGHT_COLOR);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3.0f);
                setHighlightPaint(paint);
                highlightLink(event.getX(), event.getY());
                break;
            case 1:
            case 3:
                unhighlightLink();
                break;
        }
        boolean scaleGestureInProgressLastEvent = this.mScaleGestureDetector.isInProgress();
        this.mScaleGestureDetector.onTouchEvent(event);
        if (event.getPointerCount() == 2) {
            // The second finger's screen position is its view position plus the first finger's
            // screen-to-view offset. Raw x 500 and view x 300 give 200, so view x 450 becomes 650.
            this.mLastTouchedPoints = new PointF[]{new PointF(event.getRawX(), event.getRawY()), new PointF(event.getX(1) + (event.getRawX() - event.getX(0)), event.getY(1) + (event.getRawY() - event.getY(0)))};
        } else {
            this.mLastTouchedPoints = null;
        }
        if (!scaleGestureInProgressLastEvent && !this.mScaleGestureDetector.isInProgress()) {
            if (this.mGestureDetector != null) {
                this.mGestureDetector.onTouchEvent(event);
            }
            this.mComicGestureDetector.onTouchEvent(event);
            // On ACTION_UP scrolling is re-enabled after the scroller handles the lift.
            if (event.getAction() == 1) {
                this.mComicScroller.onActionUp();
                this.mComicScroller.enableScroll(true);
            }
        }
        return true;
    }

    /**
     * The base version returns false, which makes onSingleTapConfirmed drop taps that carry a
     * MotionEvent unless a subclass maps them.
     */
    protected boolean fromUnscaledSheet(PointF point) {
        return false;
    }

    protected boolean toUnscaledSheetCoordinates(PointF point) {
        return this.mComicScroller.toUnscaledSheetCoordinates(point);
    }

    private boolean handleRelocatedMotionEvent(MotionEvent e) {
        PointF point = new PointF(e.getX(), e.getY());
        if (!toUnscaledSheetCoordinates(point)) {
            return true;
        }
        // The operator receives a copy obtained from the original, separate from the event the
        // caller owns.
        e = MotionEvent.obtain(e);
        this.mContentOperator.handleRelocatedMotionEvent(new RelocatedMotionEvent(e, point));
        return true;
    }

    private boolean handleSelectionTouchEvent(MotionEvent e) {
        PointF point = new PointF(e.getX(), e.getY());
        if (!toUnscaledSheetCoordinates(point)) {
            return true;
        }
        // Each handle is hit-tested against the stored character position, and only when that
        // handle and its position both exist.
        if (this.mStartSelectionPosition != null) {
            this.mStartSelectionParameters.mCharPos = this.mStartSelectionPosition;
        }
        boolean softStartHandleTouched = this.mStartSelectionHandle != null && this.mStartSelectionPosition != null && this.mStartSelectionHandle.hitTest(point, this.mStartSelectionParameters);
        if (this.mEndSelectionPosition != null) {
            this.mEndSelectionParameters.mCharPos = this.mEndSelectionPosition;
        }
        boolean softEndHandleTouched = this.mEndSelectionHandle != null && this.mEndSelectionPosition != null && this.mEndSelectionHandle.hitTest(point, this.mEndSelectionParameters);
        e = MotionEvent.obtain(e);
        this.mContentOperator.handleSelectionTouchEvent(new SelectionMotionEvent(e, point, softStartHandleTouched, softEndHandleTouched));
        return true;
    }

    private void handleTouchEventWithCurlView(MotionEvent event) {
        if (this.mContentOperator.isRendering()) {
            showProgressDialog(ProgressDialogManager.Situation.DRAWING_NEIGHBOR);
        }
    }

    /**
     * Any previously registered background thread is cancelled before the new one replaces it.
     */
    public void setForeignThread(CancellableThread thread) {
        cancelThread(this.mContentOperator.getAnotherBackgroundThread());
        this.mContentOperator.setAnotherBackgroundThread(thread);
    }

    public float getScale() {
        return this.mComicScaleGestureListener.getScale();
    }

    @Deprecated
    public float getMaxZoomRate() {
        return getMaxClampedScale();
    }

    public float getMaxClampedScale() {
        return this.mMaxClampedScale;
    }

    @Deprecated
    public void setMaxZoomRate(float maxZoomRate) {
        setMaxClampedScale(maxZoomRate);
    }

    public void setMaxClampedScale(float maxClampedScale) {
        // Values below 1, including NaN (which fails the comparison), become 1; 0.5 becomes 1.
        if (!(maxClampedScale >= 1.0f)) {
            maxClampedScale = 1.0f;
        }
        this.mMaxClampedScale = maxClampedScale;
        updateSheetPlacerScaleSettings();
    }

    @Deprecated
    public boolean isZoomed() {
        return getScale() != 1.0f;
    }

    public boolean scaleGestureIsInProgress() {
        return this.mComicScaleGestureListener.scaleGestureIsInProgress();
    }

    private void updateSheetPlacerScaleSettings() {
    }

    public boolean isPinchEnabled() {
        return this.mPinchEnabled;
    }

    public void setPinchEnabled(boolean enabled) {
        this.mPinchEnabled = enabled;
    }

    public boolean currentPageIsScalable() {
        return this.mCurrentSheetIsScalable;
    }

    public void setDefaultColor(int color) {
        this.mDefaultColor = color;
    }

    public int getDefaultColor() {
        return this.mDefaultColor;
    }

    public PageView.AudioPlayingType getAudioPlayingType() {
        return null;
    }

    public void setAudioPlayingType(PageView.AudioPlayingType type) {
    }

    public void setScalingListener(PageView.ScaleProgressListener listener) {
    }

    public void highlightLink(float x, float y) {
        PointF point;
        if (this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && this.mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
            Size2D size = this.mContentOperator.getViewSize();
            point = new PointF(size.getWidth() - x, y);
        } else {
            point = new PointF(x, y);
        }
        this.mCurrentTouchPoint = point;
        if (!toUnscaledSheetCoordinates(point)) {
            this.mHighlight = false;
            return;
        }
        this.mHighlight = true;
        TaskBroker<PointF, Path> broker = new TaskBroker<>(point);
        broker.addDoneMessage(this.mHandler.obtainMessage(2, broker));
        this.mContentOperator.requestLinkHighlightPath(broker);
    }

    private void getAllLinkEnclosingPath() {
        Log.d("PageViewComic::getAllLinkEnclosingPath()");
        TaskBroker<Void, LinkHighlightArea[]> broker = new TaskBroker<>(null);
        broker.addDoneMessage(this.mHandler.obtainMessage(5, broker));
        this.mContentOperator.requestAllLinkHighlightPath(broker);
    }

    private PointF getCurrentSheetPoint(PageProgressionDirection direction, SheetImage sheetImage, PointF point) {
        int x = (int) point.x;
        int y = (int) point.y;
        RectF bounds = sheetImage.getSize().toRectF();
        if (sheetImage.getHorizontalScrollOffset() <= x && sheetImage.getHorizontalScrollOffset() + bounds.width() >= x && sheetImage.getVerticalScrollOffset() <= y && sheetImage.getVerticalScrollOffset() + bounds.height() >= y) {
            PointF currentPos = new PointF(x - sheetImage.getHorizontalScrollOffset(), point.y - sheetImage.getVerticalScrollOffset());
            if (direction == PageProgressionDirection.RIGHT_TO_LEFT && this.mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                currentPos.x = sheetImage.getSize().getWidth() - currentPos.x;
            }
            return currentPos;
        }
        return null;
    }

    public void unhighlightLink() {
        boolean highlight = this.mHighlight;
        Path path = this.mHighlightPath;
        this.mHighlight = false;
        this.mHighlightPath = null;
        if (highlight && path != null) {
            Log.d("unhighlightLink()invalidate()");
            invalidate();
        }
    }

    public void setHighlightPaint(Paint paint) {
        this.mHighlightPaint = paint;
        if (this.mHighlight && this.mHighlightPath != null) {
            Log.d("setHighlightPaint()invalidate()");
            invalidate();
        }
    }

    public Paint getHighlightPaint() {
        return this.mHighlightPaint;
    }

    public LinkTarget getLinkTarget(float x, float y) {
        PointF point;
        if (this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && this.mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
            Size2D size = this.mContentOperator.getViewSize();
            point = new PointF(size.getWidth() - x, y);
        } else {
            point = new PointF(x, y);
        }
        if (!toUnscaledSheetCoordinates(point)) {
            return null;
        }
        TaskBroker<PointF, LinkTarget> broker = new TaskBroker<>(point);
        this.mContentOperator.requestLinkTarget(broker);
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public LinkTarget getImageURI(float x, float y) {
        PointF point = new PointF(x, y);
        if (!toUnscaledSheetCoordinates(point)) {
            return null;
        }
        TaskBroker<PointF, LinkTarget> broker = new TaskBroker<>(point);
        this.mContentOperator.requestImageURI(broker);
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    private String[] splitClassName(String classAttr) {
        if (classAttr == null) {
            return new String[0];
        }
        return classAttr.split("\\s+");
    }

    public String[] getClassAttrOfElement(float x, float y) {
        PointF point = new PointF(x, y);
        if (!toUnscaledSheetCoordinates(point)) {
            return new String[0];
        }
        TaskBroker<PointF, String> broker = new TaskBroker<>(point);
        this.mContentOperator.requestClassAttrOfSpan(broker);
        try {
            return splitClassName(broker.getUninterruptibly());
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    public int getPageOrientation(int pageNo) {
        RenderedSheet[] rendered = this.mComicRenderedSheets.getRenderingSheets();
        if (rendered == null) {
            return -1;
        }
        RenderedSheet rs = rendered[0];
        if (rs == null) {
            return -1;
        }
        return rs.preferredOrientation;
    }

    public PageView.ScaleListener getScaleListener() {
        return this.mScaleListener;
    }

    public void setScaleListener(PageView.ScaleListener scaleListener) {
        this.mScaleListener = scaleListener;
    }

    public int getScalingFrameColor() {
        return this.mScalingFramePaint.getColor();
    }

    public void setScalingFrameColor(int color) {
        this.mScalingFramePaint.setColor(color);
    }

    public int getInterpageSpace() {
        return this.mInterpageSpace;
    }

    public void setInterpageSpace(int interpageSpace) {
        if (interpageSpace < 0) {
            throw new IllegalArgumentException();
        }
        this.mInterpageSpace = interpageSpace;
        this.mContentOperator.setInterPageSpace(this.mInterpageSpace);
    }

    public int getInterpageSpaceColor() {
        return this.mInterpageSpacePaint.getColor();
    }

    public void setInterpageSpaceColor(int color) {
        this.mInterpageSpacePaint.setColor(color);
    }

    public boolean getGutterIsDrawn() {
        return this.mContentOperator.gutterIsDrawn();
    }

    public void setGutterIsDrawn(boolean show) {
        this.mContentOperator.setGutterIsDrawn(show);
    }

    public TextAndIndex getTextAroundPoint(float x, float y) {
        PointF point = new PointF(x, y);
        if (!toUnscaledSheetCoordinates(point)) {
            return null;
        }
        TaskBroker<PointF, TextAndIndex> broker = new TaskBroker<>(point);
        this.mContentOperator.requestTextAroundPoint(broker);
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    @Deprecated
    public void setZoomReset() {
        setScale(1.0f);
    }

    @Deprecated
    public void setZoomX2(float x, float y) {
        setScale(getScale() * 2.0f, new PointF(x, y));
    }

    @Deprecated
    public void setZoomIncrease() {
        setScale(getScale() + 1.0f);
    }

    @Deprecated
    public void setZoomDecrease() {
        setScale(getScale() - 1.0f);
    }

    @Deprecated
    public void setZoomScale(float scale) {
        setScale(scale);
    }

    /**
     * Skips the work, including analytics, when the scale is already at the requested value.
     */
    public void setScale(float scale) {
        if (getScale() == scale) {
            return;
        }
        setScale(scale, null);
    }

    /**
     * The focus defaults to the view centre and is mirrored for right-to-left horizontal reading:
     * width 800 and x 100 give 700. Scrolling is stopped only when the scale really changes, and
     * only then is zoom analytics reported.
     */
    public void setScale(float scale, PointF scaleFocus) {
        if (scale != 1.0f) {
            RenderedSheet currentRenderedSheet = getCurrentRenderedSheet();
            if (currentRenderedSheet != null && this.mAdvertisementManager != null && this.mAdvertisementManager.getAdvertisement(currentRenderedSheet.minPageNo) != null) {
                // Sheets showing an advertisement are never scaled.
                scale = 1.0f;
            }
        }
        float previousScale = getScale();
        if (previousScale != scale) {
            this.mComicScroller.stopScroll();
        }
        this.mScaleFocus = scaleFocus;
        Size2D viewSize = this.mContentOperator.getViewSize();
        if (scaleFocus == null) {
            scaleFocus = new PointF(viewSize.getWidth() / 2, viewSize.getHeight() / 2);
        }
        PointF focusPoint;
        if (this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && this.mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
            focusPoint = new PointF(viewSize.getWidth() - scaleFocus.x, scaleFocus.y);
        } else {
            focusPoint = new PointF(scaleFocus.x, scaleFocus.y);
        }
        this.mComicScaleGestureListener.setScale(scale);
        this.mComicScroller.setScale(scale, focusPoint);
        if (previousScale != scale) {
            // A return to 1 outside SCROLL mode reports the whole single page instead of a
            // measured area.
            if (scale == 1.0d && this.mAnimationType != PageView.AnimationType.SCROLL) {
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM, true);
            } else {
                calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM);
            }
        }
    }

    /**
     * A second call during a selection is ignored. A synthetic cancel event ends any gesture in
     * progress before the operator starts selecting.
     */
    public void startSelection(float x, float y) {
        if (this.mIsSelecting) {
            return;
        }
        PointF point = new PointF(x, y);
        dispatchCancelEvent();
        this.mIsSelecting = true;
        this.mContentOperator.startSelection(point);
        if (this.mSelectionListener != null) {
            this.mSelectionListener.onSelectionStarted();
        }
    }

    public void endSelection() {
        this.mContentOperator.endSelection();
    }

    private void dispatchCancelEvent() {
        long time = SystemClock.uptimeMillis();
        // A cancel event at 0,0 with no meta state, sent through the normal dispatch path and
        // recycled afterwards.
        MotionEvent event = MotionEvent.obtain(time, time, 3, 0.0f, 0.0f, 0);
        dispatchTouchEvent(event);
        event.recycle();
    }

    public boolean isSelecting() {
        return this.mIsSelecting;
    }

    /**
     * Text is returned only while a selection is active.
     */
    public String getSelectedText() {
        if (!this.mIsSelecting) {
            return null;
        }
        return this.mSelectedText;
    }

    public SelectionHandle getStartSelectionHandle() {
        return this.mStartSelectionHandle;
    }

    public void setStartSelectionHandle(SelectionHandle startHandle) {
        this.mStartSelectionHandle = startHandle;
    }

    public SelectionHandle getEndSelectionHandle() {
        return this.mEndSelectionHandle;
    }

    public void setEndSelectionHandle(SelectionHandle endHandle) {
        this.mEndSelectionHandle = endHandle;
    }

    public int getSelectionHighlightColor() {
        return this.mContentOperator.getSelectionHighlightColor();
    }

    public void setSelectionHighlightColor(int color) {
        this.mContentOperator.setSelectionHighlightColor(color);
    }

    public void addHighlightFromCurrentSelection(String id, int color) {
        if (id == null) {
            throw new NullPointerException();
        }
        this.mContentOperator.addHighlightFromCurrentSelection(id, color);
    }

    public void removeHighlight(String id) {
        if (id == null) {
            throw new NullPointerException();
        }
        this.mContentOperator.removeHighlight(id);
    }

    public PageView.OnPageChangedListener getOnPageChangedListener() {
        return this.mOnPageChangedListener;
    }

    public void setOnPageChangedListener(PageView.OnPageChangedListener listener) {
        this.mOnPageChangedListener = listener;
    }

    public PageView.PageChangeFailureListener getPageChangeFailureListener() {
        return this.mPageChangeFailureListener;
    }

    public void setPageChangeFailureListener(PageView.PageChangeFailureListener listener) {
        this.mPageChangeFailureListener = listener;
    }

    public void setBadContentListener(PageView.BadContentListener listener) {
        this.mBadContentListener = listener;
    }

    public PageView.AnalysisListener getAnalysisListener() {
        return this.mContentOperator.getAnalysisListener();
    }

    public void setAnalysisListener(PageView.AnalysisListener listener) {
        this.mContentOperator.setAnalysisListener(listener);
    }

    public PageView.DrawListener getDrawListener() {
        return this.mDrawListener;
    }

    public void setDrawListener(PageView.DrawListener listener) {
        this.mDrawListener = listener;
    }

    public void setOutOfMemoryErrorHandler(OutOfMemoryErrorHandler handler) {
        this.mOutOfMemoryErrorHandler = handler;
    }

    public PageView.LowResolutionModeListener getLowResolutionModeListener() {
        return this.mLowResolutionModeListener;
    }

    public void setLowResolutionModeListener(PageView.LowResolutionModeListener listener) {
        this.mLowResolutionModeListener = listener;
    }

    public PageView.SelectionListener getSelectionListener() {
        return this.mSelectionListener;
    }

    public void setSelectionListener(PageView.SelectionListener listener) {
        this.mSelectionListener = listener;
    }

    public PageView.HighlightListener getHighlightListener() {
        return this.mHighlightListener;
    }

    public void setHighlightListener(PageView.HighlightListener listener) {
        this.mHighlightListener = listener;
    }

    public UserEventListener getUserEventListener() {
        return this.mUserEventListener;
    }

    public void setUserEventListener(UserEventListener userEventListener) {
        this.mUserEventListener = userEventListener;
    }

    public void setCustomViewListener(PageView.CustomViewListener customViewListener) {
        this.mCustomViewListener = customViewListener;
    }

    public Bitmap getDefaultVideoPoster() {
        return this.mSettableVideoSettingCallback.getDefaultVideoPoster();
    }

    public void setDefaultVideoPoster(Bitmap defaultVideoPoster) {
        this.mSettableVideoSettingCallback.setDefaultVideoPoster(defaultVideoPoster);
    }

    public View getVideoLoadingProgressView() {
        return this.mSettableVideoSettingCallback.getVideoLoadingProgressView();
    }

    public void setVideoLoadingProgressView(View progressView) {
        this.mSettableVideoSettingCallback.setVideoLoadingProgressView(progressView);
    }

    /**
     * Adds setters to the video callback so the view can change the poster and progress view after
     * handing the callback to the operator.
     */
    private interface SettableVideoSettingCallback extends VideoSettingCallback {
        void setDefaultVideoPoster(Bitmap bitmap);

        void setVideoLoadingProgressView(View view);
    }

    private void setVideoSettingListener(VideoSettingCallback listener) {
        this.mContentOperator.setVideoSettingListener(listener);
    }

    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
    }

    /**
     * Single receiver for the operator, scroller, scale listener and sheet store. Each method
     * reaches the view through PageViewComic.this.
     */
    private final class CallbackImpl implements ComicContentOperatorProxy.Callback, ComicScroller.Callback, ComicScaleGestureListener.Callback, ComicRenderedSheets.Listener {

        @Override
        public void onLowResolutionMode(float scaleRatio) {
            Log.d("onLowResolutionMode");
            if (PageViewComic.this.mLowResolutionModeListener != null) {
                PageViewComic.this.mLowResolutionModeListener.onResolutionReduced(scaleRatio);
            }
        }

        @Override
        public void onOutOfMemoryError(OutOfMemoryError e) {
            Log.d("onOutOfMemoryError");
            if (PageViewComic.this.mOutOfMemoryErrorHandler != null) {
                PageViewComic.this.mOutOfMemoryErrorHandler.onOutOfMemoryError(e);
            }
        }

        @Override
        public void onPaginationStarting() {
            Log.d("onPaginationStarting");
            PageViewComic.this.onPaginationStarting();
        }

        @Override
        public void onBookLoadError() {
            Log.d("onBookLoadError");
            if (PageViewComic.this.mBadContentListener != null) {
                PageViewComic.this.mBadContentListener.badContent();
            }
        }

        @Override
        public void onViewSizeError() {
            Log.d("onViewSizeError");
        }

        @Override
        public void onPaginationError() {
            Log.d("onPaginationError");
            if (PageViewComic.this.mBadContentListener != null) {
                PageViewComic.this.mBadContentListener.badContent();
            }
        }

        /**
         * Dismisses the dialog unless the book is empty, then configures the scroller with the
         * progression direction, the EPUB direction, flick switching and the content range. A page
         * shown before repagination is sought again before redraw.
         */
        @Override
        public void onPaginationFinished(boolean emptyBook) {
            Log.d("onPaginationFinished");
            if (!emptyBook) {
                PageViewComic.this.dismissProgressDialog();
            }
            int maxHorizontalScrollOffset = PageViewComic.this.getPageNoManager().getMaxHorizontalScrollOffset();
            int maxVerticalScrollOffset = PageViewComic.this.getPageNoManager().getMaxVerticalScrollOffset();
            PageViewComic.this.mContentOperator.getViewSize();
            PageViewComic.this.mPageProgressionDirection = PageViewComic.this.getPageProgressionDirection();
            PageViewComic.this.mComicScroller.setPageProgressionDirection(PageViewComic.this.mPageProgressionDirection);
            Book book = PageViewComic.this.getBook();
            com.talbeza.util.epub.PageProgressionDirection epubDirection = null;
            if (book != null && (book instanceof BookEPUB)) {
                EPUBPublication publicationInfo = ((BookEPUB) book).getOCFContainer().getEPUBPublication();
                if (publicationInfo != null) {
                    epubDirection = publicationInfo.getPageProgressionDirection();
                }
            }
            PageViewComic.this.mComicScroller.setEPUBPageProgressionDirection(epubDirection);
            // Flick switching is turned off when the configuration orientation is 2 (landscape),
            // whatever mFlickSwitchingEnabled says.
            if (PageViewComic.this.getResources().getConfiguration().orientation == 2) {
                PageViewComic.this.mComicScroller.setFlickSwitchingEnabled(false);
            } else {
                PageViewComic.this.mComicScroller.setFlickSwitchingEnabled(PageViewComic.this.mFlickSwitchingEnabled);
            }
            PageViewComic.this.mComicScroller.setContentRange(0, 0, maxHorizontalScrollOffset, maxVerticalScrollOffset);
            if (PageViewComic.this.mCurrentPageNo != Integer.MIN_VALUE) {
                Log.d("onPaginationFinished() mCurrentPageNo = " + PageViewComic.this.mCurrentPageNo);
                PageViewComic.this.goSpecificPage(PageViewComic.this.mCurrentPageNo);
            }
            PageViewComic.this.invalidate();
            PageViewComic.this.onBackgroundAnalysisFinished();
        }

        @Override
        public void onCurrentSheetInvalidated() {
            Log.d("onCurrentSheetInvalidated");
            Log.d("onCurrentSheetInvalidated()invalidate()");
            PageViewComic.this.invalidate();
        }

        /**
         * Ignored while the already shown page is still rendering; otherwise the view is marked
         * dirty, redrawn, and the dialog closes once rendering ends.
         */
        @Override
        public void onNewRenderedSheet(RenderedSheet sheet) {
            Log.d("onNewRenderedSheet");
            if (PageViewComic.this.mContentOperator.getCurrentPageNo() == PageViewComic.this.mCurrentPageNo && PageViewComic.this.isLoading()) {
                return;
            }
            Log.d("onNewRenderedSheet()invalidate()");
            PageViewComic.this.mViewIsDirty = true;
            PageViewComic.this.invalidate();
            PageViewComic.this.dismissProgressDialogIfLoaded();
        }

        @Override
        public void onNewScaledSheet() {
            Log.d("onNewScaledSheet");
            Log.d("onNewScaledSheet()invalidate()");
            PageViewComic.this.invalidate();
        }

        /**
         * Integer.MIN_VALUE asks for "the current page". The last shown page is clamped into the
         * valid range, so range 0..99 with last page 120 gives 99; with no last page it seeks 0.
         */
        @Override
        public void requestSeek(int pageNo) {
            Log.d("requestSeek(pageNo = " + pageNo + ")");
            if (pageNo == Integer.MIN_VALUE) {
                if (PageViewComic.this.mCurrentPageNo != Integer.MIN_VALUE) {
                    int tmpPageNo = PageViewComic.this.mCurrentPageNo;
                    PageNoManager pageNoManager = PageViewComic.this.getPageNoManager();
                    pageNo = Math.min(Math.max(tmpPageNo, pageNoManager.getMinPageNo()), pageNoManager.getMaxPageNo());
                } else {
                    pageNo = 0;
                }
                Log.d("requestSeek(new pageNo = " + pageNo + ")");
            }
            PageViewComic.this.goSpecificPage(pageNo);
        }

        /**
         * Stores the handle parameters and character positions that handleSelectionTouchEvent
         * hit-tests against, and the text returned by getSelectedText.
         */
        @Override
        public void onSelectionPositionChanged(SelectionListener.SelectionState state) {
            Log.d("onSelectionPositionChanged");
            PageViewComic.this.mStartSelectionParameters = state.startHandleParams;
            PageViewComic.this.mEndSelectionParameters = state.endHandleParams;
            PageViewComic.this.mStartSelectionPosition = PageViewComic.this.mStartSelectionParameters.getCharacterPosition();
            PageViewComic.this.mEndSelectionPosition = PageViewComic.this.mEndSelectionParameters.getCharacterPosition();
            PageViewComic.this.mSelectedText = state.text;
            if (PageViewComic.this.mSelectionListener != null) {
                PageViewComic.this.mSelectionListener.onSelectionChanged();
            }
        }

        /**
         * A null ending operation falls back to the selected text. All selection state is cleared
         * before the listener is told.
         */
        @Override
        public void endSelection(String endingOperation) {
            Log.d("endSelection");
            if (endingOperation == null) {
                endingOperation = PageViewComic.this.mSelectedText;
            }
            PageViewComic.this.mIsSelecting = false;
            PageViewComic.this.mStartSelectionPosition = PageViewComic.this.mEndSelectionPosition = null;
            PageViewComic.this.mSelectedText = null;
            PageViewComic.this.mStartSelectionParameters = PageViewComic.this.mEndSelectionParameters = null;
            if (PageViewComic.this.mSelectionListener != null) {
                PageViewComic.this.mSelectionListener.onSelectionFinished(endingOperation);
            }
        }

        @Override
        public void onShowCustomView(final CustomViewListener.CustomViewContainer containerView) {
            Log.d("onShowCustomView");
            if (PageViewComic.this.mCustomViewListener != null) {
                PageViewComic.this.mCustomViewListener.onShowCustomView(containerView.view, new PageView.CustomViewHiddenCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        containerView.callback.onCustomViewHidden();
                    }
                });
            }
        }

        @Override
        public void onHideCustomView() {
            Log.d("onHideCustomView");
            if (PageViewComic.this.mCustomViewListener != null) {
                PageViewComic.this.mCustomViewListener.onHideCustomView();
            }
        }

        /**
         * Taps are forwarded only when there is a user event listener; an event whose point
         * fromUnscaledSheet rejects is dropped.
         */
        @Override
        public void onSingleTapConfirmed(BookContentMotionEvent relocatedEvent) {
            Log.d("onSingleTapConfirmed");
            if (PageViewComic.this.mUserEventListener != null) {
                MotionEvent motionEvent = relocatedEvent.getMotionEvent();
                if (motionEvent != null) {
                    PointF point = new PointF(motionEvent.getX(), motionEvent.getY());
                    if (!PageViewComic.this.fromUnscaledSheet(point)) {
                        return;
                    }
                    motionEvent.setLocation(point.x, point.y);
                }
                PageViewComic.this.mUserEventListener.onSingleTapConfirmed(relocatedEvent);
            }
        }

        @Override
        public void onContentMessageCallback(ContentMessage message) {
            Log.d("onContentMessageCallback");
            if (PageViewComic.this.mACSMessageListener != null) {
                PageViewComic.this.mACSMessageListener.onContentMessageCallback(message);
            }
        }

        @Override
        public void onNewScrollOffset(float offsetX, float offsetY) {
            Log.d("PageViewComic:onNewScrollOffset()");
            PageViewComic.this.mComicScroller.setScroll(offsetX, offsetY);
            PageViewComic.this.mIsScrolling = false;
        }

        /**
         * When the new sheet differs from the one recorded by requestScrollAdjust, its offset
         * becomes the anchor. For a later page the anchor moves past its far edge plus the gap: x
         * 3000, width 800 and gap 10 give 3810. The same page passes null.
         */
        @Override
        public void onNewSheet(Sheet sheet) {
            if (sheet == null) {
                Log.e("PageViewComic:onNewSheet(): sheet = null");
                return;
            }
            Log.d("PageViewComic:onNewSheet(): sheet pageNo = " + sheet.getMinPageNo());
            int tmpPageNo = sheet.getMinPageNo();
            PointF pointF = null;
            if (PageViewComic.this.mScrollAdjustStartPageNo != tmpPageNo) {
                pointF = new PointF(sheet.getHorizontalScrollOffset(), sheet.getVerticalScrollOffset());
                if (PageViewComic.this.mScrollAdjustStartPageNo < tmpPageNo) {
                    if (PageViewComic.this.mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                        pointF.x += sheet.getSize().getWidth() + PageViewComic.this.mInterpageSpace;
                    } else {
                        pointF.y += sheet.getSize().getHeight() + PageViewComic.this.mInterpageSpace;
                    }
                }
            }
            PageViewComic.this.mComicScroller.adjustScrollOffset(pointF);
        }

        /**
         * Marks scrolling and seeks the operator to the scroller's current offsets before
         * redrawing.
         */
        @Override
        public void updateScrollOffset() {
            PageViewComic.this.mIsScrolling = true;
            Log.d("PageViewComic:updateScrollOffset()");
            float offsetX = PageViewComic.this.mComicScroller.getScrollOffsetX();
            float offsetY = PageViewComic.this.mComicScroller.getScrollOffsetY();
            PageViewComic.this.goSpecificScrollOffset(offsetX, offsetY);
            Log.d("setScrollOffset()invalidate()");
            PageViewComic.this.invalidate();
        }

        /**
         * Snaps the position to sheet edges. Zoomed views also send reset-style scroll analytics.
         */
        @Override
        public void notifyScrollStopped() {
            Log.d("PageViewComic::notifyScrollStopped()");
            PageViewComic.this.adjustScrollPosition();
            PageViewComic.this.mIsScrolling = false;
            if (PageViewComic.this.getScale() > 1.0f) {
                PageViewComic.this.calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL, true);
            }
        }

        /**
         * Copies the event as ACTION_CANCEL so both detectors drop the gesture they were tracking.
         */
        @Override
        public void notifyScrollForceStopped(MotionEvent e) {
            e = MotionEvent.obtain(e);
            e.setAction(3);
            if (PageViewComic.this.mGestureDetector != null) {
                PageViewComic.this.mGestureDetector.onTouchEvent(e);
            }
            PageViewComic.this.mComicGestureDetector.onTouchEvent(e);
        }

        @Override
        public void notifyPageChangeFailure(LogicalDirection direction) {
            PageViewComic.this.callPageChangeFailureListener(direction);
        }

        @Override
        public void onSingleTapConfirmed(PointF point) {
            if (PageViewComic.this.mPageAnalyticsListener == null) {
                return;
            }
            PageViewComic.this.mPageAnalyticsListener.onPageTapped(point);
        }

        @Override
        public void onDoubleTap(PointF point) {
            if (PageViewComic.this.mPageAnalyticsListener == null) {
                return;
            }
            PageViewComic.this.mPageAnalyticsListener.onPageDoubleTapped(point);
        }

        /**
         * The condition holds in SCROLL mode or whenever the view is zoomed. Both neighbour and
         * scrolling flags are cleared afterwards either way.
         */
        @Override
        public void onScrollFinished() {
            if (PageViewComic.this.mAnimationType == PageView.AnimationType.SCROLL || (PageViewComic.this.mAnimationType != PageView.AnimationType.SCROLL && PageViewComic.this.getScale() > 1.0f)) {
                PageViewComic.this.calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL);
            }
            PageViewComic.this.mIsPageMovedToNeighbor = false;
            PageViewComic.this.mIsScrolling = false;
        }

        /**
         * Seeks the operator to the adjust point, then records which rendered sheet contains the
         * current point, for onNewSheet to compare against.
         */
        @Override
        public void requestScrollAdjust(Point currentContentsPoint, Point scrollAdjustPoint) {
            Log.d("PageViewComic:requestScrollAdjust()");
            PageViewComic.this.mScrollAdjustStartPageNo = Integer.MIN_VALUE;
            PageViewComic.this.mContentOperator.getSheetByScrollOffset(scrollAdjustPoint.x, scrollAdjustPoint.y, PageViewComic.this.getScale());
            RenderedSheet[] rendered = PageViewComic.this.mComicRenderedSheets.getRenderingSheets();
            if (rendered == null) {
                return;
            }
            for (RenderedSheet r : rendered) {
                if (r != null) {
                    SheetImage sheetImage = r.sheetImage;
                    if (sheetImage != null) {
                        RectF rect = new RectF(sheetImage.getHorizontalScrollOffset(), sheetImage.getVerticalScrollOffset(), sheetImage.getHorizontalScrollOffset() + sheetImage.getSize().getWidth(), sheetImage.getVerticalScrollOffset() + sheetImage.getSize().getHeight());
                        if (rect.contains(currentContentsPoint.x, currentContentsPoint.y)) {
                            PageViewComic.this.mScrollAdjustStartPageNo = r.minPageNo;
                            Log.d("PageViewComic:requestScrollAdjust() mScrollAdjustStartPageNo = " + PageViewComic.this.mScrollAdjustStartPageNo);
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void notifyScrollDirection(PageView.ScrollDirection scrollDirection, LogicalDirection direction) {
            // On a change of axis, an optional neighbour move happens first, without animation and
            // flagged as callback-driven, followed by the direction switch.
            if (PageViewComic.this.mScrollDirection != scrollDirection) {
                if (direction != null) {
                    PageViewComic.this.goNeighborPage(direction, false, true);
                }
                PageViewComic.this.setScrollDirection(scrollDirection);
            }
        }

        /**
         * Does nothing when pinch is disabled; otherwise any link highlight is cleared and
         * pinch-start analytics are sent when finger positions are known.
         */
        @Override
        public void onScaleBegin(float scale) {
            if (!PageViewComic.this.isPinchEnabled()) {
                return;
            }
            PageViewComic.this.unhighlightLink();
            if (PageViewComic.this.mPageAnalyticsListener != null && PageViewComic.this.mLastTouchedPoints != null) {
                PageViewComic.this.mPageAnalyticsListener.onPagePinchOnStarted(PageViewComic.this.mLastTouchedPoints[0], PageViewComic.this.mLastTouchedPoints[1]);
            }
        }

        @Override
        public void onScaleEnd(float scale) {
            if (PageViewComic.this.mPageAnalyticsListener != null && PageViewComic.this.mLastTouchedPoints != null) {
                PageViewComic.this.mPageAnalyticsListener.onPagePinchOnEnded(PageViewComic.this.mLastTouchedPoints[0], PageViewComic.this.mLastTouchedPoints[1]);
            }
            PageViewComic.this.calcContentCoordinateForPageAnalytics(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM);
        }

        /**
         * Advertisement sheets are held at scale 1. The focus is mirrored for right-to-left
         * horizontal reading before being stored and passed to the scroller.
         */
        @Override
        public void setScale(float scale, int focusX, int focusY) {
            float scale2;
            RenderedSheet currentRenderedSheet = PageViewComic.this.getCurrentRenderedSheet();
            boolean hasAdvertisement = true;
            if (currentRenderedSheet == null || PageViewComic.this.mAdvertisementManager == null || PageViewComic.this.mAdvertisementManager.getAdvertisement(currentRenderedSheet.minPageNo) == null) {
                hasAdvertisement = false;
            }
            if (hasAdvertisement) {
                scale2 = 1.0f;
            } else {
                scale2 = scale;
            }
            Size2D mSize = PageViewComic.this.mContentOperator.getViewSize();
            PointF tmpFocusPoint = null;
            if (PageViewComic.this.mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && PageViewComic.this.mScrollDirection == PageView.ScrollDirection.HORIZONTAL) {
                tmpFocusPoint = new PointF(mSize.getWidth() - focusX, focusY);
            } else {
                tmpFocusPoint = new PointF(focusX, focusY);
            }
            PageViewComic.this.mScaleFocus = tmpFocusPoint;
            PageViewComic.this.mComicScroller.setScale(scale2, PageViewComic.this.mScaleFocus);
            PageViewComic.this.invalidate();
        }

        /**
         * Requests every link area when a manager is set, and posts a redraw that reports the draw
         * as finished.
         */
        @Override
        public void onRenderingFinished() {
            Log.d("onRenderingFinished()");
            PageViewComic.this.mViewIsDirty = true;
            if (PageViewComic.this.mLinkHighlightManager != null) {
                PageViewComic.this.getAllLinkEnclosingPath();
            }
            PageViewComic.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PageViewComic.this.invalidate();
                }
            });
        }
    }

    protected void onBackgroundAnalysisFinished() {
    }

    public boolean getScrollDirectionIsLocked() {
        return this.mComicScroller.getScrollDirectionIsLocked();
    }

    public void setScrollDirectionIsLocked(boolean locked) {
        this.mComicScroller.setScrollDirectionIsLocked(locked);
    }

    public void setUserEventListenerEnabled(boolean enabled) {
        this.mUserEventListenerEnabled = enabled;
        this.mContentOperator.setUserEventListenerEnabled(enabled);
    }

    public boolean isUserEventListenerEnabled() {
        return this.mUserEventListenerEnabled;
    }

    public void setKeepScale(boolean keepScale) {
        this.mKeepScale = keepScale;
    }

    /**
     * SCROLL animation always keeps the scale, whatever setKeepScale was given.
     */
    public boolean getKeepScale() {
        if (this.mAnimationType == PageView.AnimationType.SCROLL) {
            return true;
        }
        return this.mKeepScale;
    }

    public void setPageAnalyticsListener(PageView.PageAnalyticsListener pageAnalyticsListener) {
        this.mPageAnalyticsListener = pageAnalyticsListener;
    }

    public PageView.PageAnalyticsListener getPageAnalyticsListener() {
        return this.mPageAnalyticsListener;
    }

    /**
     * The view size is pushed at once only when a view provider is already set; otherwise
     * onLayout's posted runnable pushes it on the next size change.
     */
    public void setAdvertisementManager(AdvertisementManager manager) {
        this.mContentOperator.setAdvertisementManager(manager);
        this.mAdvertisementManager = manager;
        if (this.mViewSize != null && this.mAdvertisementManager != null && this.mAdvertisementViewProvider != null) {
            this.mAdvertisementManager.setViewSize(this.mViewSize);
        }
    }

    public void setAdvertisementViewProvider(AdvertisementViewProvider provider) {
        this.mAdvertisementViewProvider = provider;
    }

    public void setFlickSwitchingEnabled(boolean enabled) {
        this.mFlickSwitchingEnabled = enabled;
    }

    public boolean isFlickSwitchingEnabled() {
        return this.mFlickSwitchingEnabled;
    }

    public void setLinkHighlightManager(LinkHighlightManager m) {
        this.mLinkHighlightManager = m;
    }

    public void addExtraHighlight(ExtraHighlight highlight) {
        this.mContentOperator.addExtraHighlight(highlight);
    }

    public void clearExtraHighlights() {
        this.mContentOperator.clearExtraHighlights();
    }

    public void setMessageListener(ContentMessage.ContentMessageListener listener) {
        this.mACSMessageListener = listener;
    }

    public void postMessage(String message) {
        this.mACSMessage = new ContentMessage(message);
        this.mContentOperator.postContentMessage(this.mACSMessage);
    }

    /**
     * True when flick switching is on and the progression axis differs from the scroll axis;
     * horizontal progression with vertical scrolling is one such case.
     */
    private boolean isFlickSwitching() {
        return this.mFlickSwitchingEnabled && this.mPageProgressionDirection != null && ((this.mPageProgressionDirection.isHorizontal() && getScrollDirection() != PageView.ScrollDirection.HORIZONTAL) || (!this.mPageProgressionDirection.isHorizontal() && getScrollDirection() == PageView.ScrollDirection.HORIZONTAL));
    }

    public SearchManager getSearchManager() {
        return this.mContentOperator.getSearchManager();
    }
}
