/*
 * Shows a book on an OpenGL surface and lets the user page through it, zoom it and scroll it.
 * Touch events go from onTouchEvent to a gesture detector and a scale detector. Their listeners
 * move a BookPager in one of two ways: by content offset inside the current sheet, or by position
 * across sheets. An OverScroller drives animated moves, and computeScroll applies them frame by
 * frame. Drawing runs on the GL thread in BookRenderer; GL work posted before the surface exists
 * is parked and replayed in onSurfaceCreated. Small notifier classes compare the visible page
 * states with the last ones reported, so listeners hear only of real changes.
 */
package jp.welvimex.android.chogazo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.chogazo.core.util.Gl;
import jp.welvimex.android.chogazo.core.util.GlPaint;
import jp.welvimex.android.ramen.GlHandler;
import jp.welvimex.android.ramen.GlRunnable;
import jp.welvimex.android.ramen.Ramen;
import jp.welvimex.android.ramen.Size;

/**
 * ブックビューです。
 */
public class BookView extends GLSurfaceView
{
    /**
     * 無効なページインデックス
     */
    public static final int INVALID_PAGE_INDEX = -1;

    /**
     * 空白ページを表すページインデックス
     */
    public static final int BLANK_PAGE_INDEX = -2;

    /**
     * 無効なエラー画像インデックス
     */
    public static final int INVALID_ERROR_IMAGE_INDEX = -1;

    /**
     * 背景色のデフォルト値
     */
    public static final int BACKGROUND_COLOR_DEFAULT = Color.rgb(235, 235, 245);

    /**
     * ページレイアウト領域背景色のデフォルト値
     */
    public static final int PAGE_LAYOUT_AREA_BACKGROUND_COLOR_DEFAULT = Color.TRANSPARENT;

    /**
     * ロードインジケータの速度のデフォルト値
     */
    public static final int LOAD_INDICATOR_SPEED_DEFAULT = 3;

    /**
     * ページ間隔のデフォルト値
     */
    public static final int PAGE_GAP_DEFAULT = 50;

    /**
     * 拡大縮小の最小倍率
     */
    public static final float SCALE_MIN = 1;

    /**
     * 拡大縮小の最大倍率の初期値
     */
    public static final float SCALE_MAX_DEFAULT = 5;

    /**
     * スライド時のアニメーション（Swipe）の時間の初期値[ms]
     */
    private static final int SLIDE_ANIMATION_DURATION_DEFAULT = 250;

    /**
     * スケーラブル時の画面端のオフセット
     */
    private static final int SCALABLE_SCROLL_OFFSET = 30;

    // コンストラクタで初期化される
    private final OverScroller          mScroller;                        // スクロール処理、Flick処理のアニメーション
    /**
     * Receives every touch event. While a pinch is in progress it keeps events away from
     * mGestureDetector, except in continuous-scroll mode.
     */
    private final ScaleGestureDetector  mScaleGesture;                    // ピンチ処理
    /**
     * Drives programmatic zooms started by zoom(). While it animates, scroll, fling and pinch
     * handlers return early without moving the pager.
     */
    private final ZoomAnimation         mZoomAnimation;                   // 拡大縮小のアニメーション

    /**
     * On finger release, decides whether a partly dragged page turn completes or snaps back to the
     * sheet it started from.
     */
    private final SpringBackManager     mSpringBackManager = new SpringBackManager();

    /**
     * Reports visible page statuses only when they differ from the last ones reported. It is
     * called after scrolls, pinches, animation frames and page jumps.
     */
    private final OnDrawingAreaChangedNotifier mOnDrawingAreaChangedNotifier = new OnDrawingAreaChangedNotifier();
    /**
     * Tracks whether a finger is down and reports zoom or scroll completion once the touch and any
     * animation have ended.
     */
    private final PageManipulationCompleteNotifier mPageManipulationCompleteNotifier = new PageManipulationCompleteNotifier();
    /**
     * Sends drawable or not-drawable transitions of the current sheet from the GL thread to the
     * main thread, once per transition.
     */
    private final OnPageDrawNotifier mOnPageDrawNotifier = new OnPageDrawNotifier();
    /**
     * Holds access-scroll page data until its location becomes the current page, then forwards it
     * to the listener.
     */
    private final OnAccessScrollNotifier mOnAccessScrollNotifier = new OnAccessScrollNotifier();

    /**
     * Kept as a concurrent set, so listeners can be added or removed while onError is iterating on
     * another thread. Adding the same listener twice keeps a single entry.
     */
    private final Set<OnErrorListener> mOnErrorListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<OnErrorListener, Boolean>());

    /**
     * Runs thumbnail loads for requestPageThumbnail. It is shut down in destroy().
     */
    private final LoadExecutor          mLoadExecutor = new LoadExecutor();

    /**
     * Bound to the main looper. Work started on the GL thread (the reset after a surface change,
     * stage changes, draw notifications) is posted through it to reach the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs a GlRunnable on the GL thread through queueEvent. If no surface exists yet (mGl10 is
     * null), the runnable is parked in mPendingGlRunnableList instead. Otherwise it runs at once
     * with the current GL object.
     */
    private final GlHandler mGlHandler = new GlHandler() {
        @Override
        public void post(final GlRunnable r) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mGl10 == null) {
                        // A GlPauseRunnable is never parked. Replayed after onSurfaceCreated, it
                        // would null the mGl10 that was just set, and every later GL task would be
                        // parked again.
                        if (!(r instanceof GlPauseRunnable)) {
                            mPendingGlRunnableList.add(r);
                        }
                    } else {
                        r.run(mGl10);
                    }
                }
            });
        }
    };

    // onSurfaceCreated()呼び出し前に実行されたGlRunnableを格納するリスト
    // onSurfaceCreated()でqueueEvent()に再登録する
    private final List<GlRunnable> mPendingGlRunnableList = new CopyOnWriteArrayList<GlRunnable>();

    // 設定値
    private int                 mBackgroundColor                 = BACKGROUND_COLOR_DEFAULT;
    /**
     * Used only in onDrawFrame before the pager is initialized. It applies when the drawing style
     * is not ALL_AT_ONCE and the color is not transparent; otherwise mBackgroundColor clears the
     * screen.
     */
    private int                 mPageLayoutAreaBackgroundColor   = PAGE_LAYOUT_AREA_BACKGROUND_COLOR_DEFAULT;
    /**
     * Raw setting. isSpreadMode() also requires a scale type other than FIT_WIDTH, and in
     * continuous scrolling it requires horizontal scroll on a landscape view.
     */
    private boolean             mSpreadMode                      = false;
    private boolean             mVerticalScroll                  = false;
    /**
     * Raw setting. getScaleType() replaces it while continuous scrolling is on.
     */
    private ScaleType           mScaleType                       = ScaleType.FIT_CENTER;
    private PageDrawingStyle    mPageDrawingStyle                = PageDrawingStyle.ALL_AT_ONCE;
    /**
     * SCROLL switches the view into continuous scrolling (see isContinuousScrolling). NONE sets
     * slide durations to 0 and disables the swipe page drag.
     */
    private PageTransitionAnimation mPageTransitionAnimation     = PageTransitionAnimation.SLIDE;
    private PageChangingGesture mPageChangingGesture             = PageChangingGesture.FLICK_AND_SWIPE;
    /**
     * When true, onScroll and onFling zero the axis opposite to the detected touch direction.
     */
    private boolean             mLockScrollDirection             = false;
    /**
     * Spacing in pixels between pages. springBack subtracts half of it from the scroll offset
     * before comparing against the threshold.
     */
    private int                 mPageGap                         = PAGE_GAP_DEFAULT;
    private BlankPageData[]     mBlankPageData;
    /**
     * Upper clamp for pinch and zoom(); SCALE_MIN is the lower clamp. setMaxScale rejects values
     * below SCALE_MIN.
     */
    private float               mMaxScale                        = SCALE_MAX_DEFAULT;
    private boolean             mKeepScale                       = false;
    /**
     * Used for flick page turns, spring back and neighbor-sheet moves. goToForwardOrBackward uses
     * SLIDE_ANIMATION_DURATION_DEFAULT instead for in-content scrolls.
     */
    private int                 mSlideAnimationDuration          = SLIDE_ANIMATION_DURATION_DEFAULT;
    /**
     * Both cache extents are handed to the pager only in initPager. A change made after setContent
     * therefore takes effect at the next setContent.
     */
    private int                 mContinuousScrollPrevSheetCacheExtent = 1000;
    private int                 mContinuousScrollNextSheetCacheExtent = 5000;
    /**
     * Null when no book is set, and nulled again by destroyPager. Most methods copy it into a
     * local first, so a single call works on one pager throughout.
     */
    private BookPager           mPager;
    private Gutter              mGutter;

    // GLsurface生成時に設定するもの
    private Size                mSurface;
    private int                 mVertexBufferId;
    /**
     * Non-null from onSurfaceCreated until a GlPauseRunnable runs. mGlHandler checks it to decide
     * between running GL work and parking it.
     */
    private GL10                mGl10;

    // テクスチャ
    private LoadIndicator       mLoadIndicator;
    /**
     * Null when the shadow size is 0. Its texture is loaded and deleted through the GL queue.
     */
    private Shadow              mShadow;
    /**
     * Array positions are the imageIndex values accepted by setErrorImage and returned by
     * findErrorImageIndex.
     */
    private Image[]             mErrorImages;

    // BookViewのリスナ
    private TapEventListener    mTapEventListener;
    private PinchGestureListener mPinchGestureListener;
    /**
     * Created in the constructor because it needs the Context for display density.
     */
    private final LinkHighlightManager mLinkHighlightManager;
    private OnDrawListener      mOnDrawListener;
    private OnDrawingAreaChangedListener mOnDrawingAreaChangedListener;
    private PageManipulationCompleteListener mPageManipulationCompleteListener;
    private OnPageChangedListener mOnPageChangedListener;
    private OnAccessScrollListener mOnAccessScrollListener;
    private ViewerStageChangeListener mViewerStageChangeListener;

    /**
     * Gets touch events only when no pinch is in progress, or always in continuous scrolling. Its
     * callbacks are GestureListener.
     */
    private final GestureDetector mGestureDetector;

    /**
     * Device maximum fling velocity. Flick page changes ignore flings slower than a tenth of it.
     */
    private final int           mMaxFlingVelocity;

    /**
     * Tells computeScroll what the scroller's coordinates mean: true means a content offset inside
     * the current sheet, false means a pager position across sheets. It is set by fling and
     * startScroll before the scroller starts.
     */
    private boolean             mScrollingTargetIsContent;

    /**
     * Set by commitScrollAnimationCallback when a sheet move actually animates.
     * onScrollAnimationEnd runs it once and then clears it.
     */
    private Runnable            mScrollAnimationCallback;

    /**
     * True while the scroller is producing frames. computeScroll uses it to notice the change to
     * finished exactly once and then call onScrollAnimationEnd.
     */
    private boolean             mScrollAnimated;

    /**
     * ページの表示（描画）方式
     */
    public static enum PageDrawingStyle {

        /**
         * パートごとに描画する<br>
         * ページの拡大縮小中は一時的にボケて見える<br>
         * 描画時間がかかる場合に効果あり
         */
        PER_PART,
        /**
         * レイヤーごとに描画する<br>
         */
        PER_LAYER,
        /**
         * 更新ごとに全て一度に描画する<br>
         * メモリ容量が一時的に多く必要だが奇麗に表示される
         */
        ALL_AT_ONCE;

    }

    /**
     * ページの拡大率
     */
    public static enum ScaleType {
        /**
         * 表示領域に収まるようにページを縮小する。<br>
         * 拡大縮小、スクロール方向の制限なし。
         */
        FIT_CENTER,

        /**
         * 表示領域の横幅にフィットするように拡大・縮小する。<br>
         * 縦スクロールのみになる。<br>
         * 縦画像に有効。
         */
        FIT_WIDTH,

        /**
         * 表示領域の高さにフィットするように拡大・縮小する。<br>
         * 横スクロールのみになる。<br>
         * 横画像に有効。
         */
        FIT_HEIGHT;
    }

    /**
     * ページ遷移（P2→P3など）時のアニメーション
     */
    public static enum PageTransitionAnimation {
        /**
         * スライドするアニメーションを行う。
         */
        SLIDE,

        /**
         * スクロールするアニメーションを行う。
         */
        SCROLL,

        /**
         * アニメーションなし
         */
        NONE;
    }

    /**
     * ページ変更ジェスチャー
     */
    public static enum PageChangingGesture {

        /**
         * スワイプ／フリックでページ変更
         */
        FLICK_AND_SWIPE,

        /**
         * フリックでページ変更
         */
        FLICK,

        /**
         * スワイプでページ変更
         */
        SWIPE,

        /**
         * 無効
         */
        DISABLE;
    }

    /**
     * ページの閲覧方向
     */
    public static enum ProgressionDirection {
        /**
         * 右開き本の前に進む場合・左開き本の後に進む場合の閲覧方向
         */
        LEFT_TO_RIGHT,
        /**
         * 右開き本の後に進む場合・左開き本の前に進む場合の閲覧方向
         */
        RIGHT_TO_LEFT,
        /**
         * 縦スクロール
         */
        TOP_TO_BOTTOM
    }

    /**
     * ビューワのステージ
     * <ul>
     * <li>LAYOUT : 見開き状態 → 画像シートに変換 状態
     * <li>ARRANGING : 見開き状態 → レイアウト状態 を画像シートに反映中
     * <li>READY : 描画が行える状態
     * </ul>
     */
    public static enum ViewerStage {
        /**
         * 見開き状態 → 画像シートに変換 状態
         */
        LAYOUT,
        /**
         * 見開き状態 → レイアウト状態 を画像シートに反映中
         */
        ARRANGING,
        /**
         * 描画が行える状態
         */
        READY;
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public BookView(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs WidgetのAttributeSet
     */
    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A decelerate interpolator with factor 2 eases the startScroll animations for page turns,
        // spring back and neighbor-sheet moves.
        mScroller = new OverScroller(context, new DecelerateInterpolator(2));
        mZoomAnimation = new ZoomAnimation(this);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleGesture = new ScaleGestureDetector(context, new ScaleGestureListener());

        mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mLinkHighlightManager = new LinkHighlightManager(context);

        // Frames are drawn only on request. Every state change must call requestRender or
        // requestRenderIfNeeded, and the load indicator and unfinished pager draws ask for further
        // frames themselves.
        setRenderer(new BookRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    //-------------------------------------------------------------------------
    //##［ライフサイクル］######################################################

    /**
     * BookViewのonResume()を呼び出します。
     * このメソッドはActivity#onResume()で必ず呼び出してください。
     */
    @Override
    public void onResume() {
        // The pager is restarted before the GL thread resumes, so it runs again by the time the
        // surface comes back.
        if (mPager != null) {
            mPager.start();
        }
        super.onResume();
    }

    /**
     * BookViewのonPause()を呼び出します。
     * このメソッドはActivity#onPause()で必ず呼び出してください。
     */
    @Override
    public void onPause() {
        // Texture deletes are queued first and the pager is stopped. GlPauseRunnable then clears
        // mGl10, so GL work posted while paused is parked until the next onSurfaceCreated.
        deleteTextures(mLoadIndicator, mShadow);
        deleteTextures(mErrorImages);

        stopPager();

        mGlHandler.post(new GlPauseRunnable());

        super.onPause();
    }

    /**
     * Marks the runnable that clears mGl10. mGlHandler recognizes it by type and never parks it.
     */
    private class GlPauseRunnable implements GlRunnable {
        @Override
        public void run(GL10 gl) {
            mGl10 = null;
        }
    }

    /**
     * BookViewのdestroy()を呼び出します。
     * 以後、このBookViewは再利用できません。
     */
    public void destroy() {
        // Shuts down the thumbnail executor and tears down the pager. The GL surface itself is not
        // released here.
        mLoadExecutor.destroy();
        destroyPager();
    }

    //-------------------------------------------------------------------------
    //##［ハンドラ］###########################################################

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        CgvLog.v("%s", event);

        // getAction() is matched whole. Down aborts a running scroll animation so the finger takes
        // over the content; up or cancel gives SpringBackManager a chance to finish or revert a
        // partial page drag.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            abortAnimation();
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mSpringBackManager.springBack();
            break;
        }

        // Order matters here: link highlight first, then the scale detector, then the gesture
        // detector only when no pinch is active, and the completion notifier last. The last step
        // means up or cancel is judged after this event's gesture work has run.
        mLinkHighlightManager.onTouchEvent(event);
        mScaleGesture.onTouchEvent(event);

        // 連続スクロール時はピンチを行っていてもスクロール処理を行う
        if (isContinuousScrolling() || !mScaleGesture.isInProgress()) {
            // Scaler処理中でない場合、または連続スクロール時、GestureDetectorの処理を行う。
            mGestureDetector.onTouchEvent(event);
        }

        mPageManipulationCompleteNotifier.onTouchEvent(event);

        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public final void computeScroll() {
        // A local copy keeps the pager stable for the whole frame. Animations stop applying once
        // the pager is gone or has no initialized position.
        BookPager pager = mPager;
        if (!isPagerInitialized(pager)) {
            // destroyPager()が呼び出された後
            return;
        }
        if (mScroller.computeScrollOffset()) {
            mScrollAnimated = true;

            // In content mode the scroller's coordinates are content offsets, set directly and
            // committed for the current sheet only. Otherwise they are positions, and the pager
            // scrolls by the difference from where it is. For example, a pager at x=100 with the
            // scroller at 80 gets a distance of 20.
            if (mScrollingTargetIsContent) {
                pager.setContentOffset(mScroller.getCurrX(), mScroller.getCurrY());
                pager.commitCurrentSheet(false);
            } else {
                // 現在位置との差分をスクロール量として渡す
                pager.scroll(pager.getPositionX() - mScroller.getCurrX(),
                        pager.getPositionY() - mScroller.getCurrY());
                pager.commit();
            }
            // Frames come from here while the scroller runs, which is why requestRenderIfNeeded
            // skips its own request during animation.
            requestRender();

            // 次のアニメーションフレームで再度computeScroll()が呼び出される
            postInvalidateOnAnimation();

            // Runs on every animation frame; the notifier stays silent unless the visible page
            // statuses changed.
            mOnDrawingAreaChangedNotifier.onDrawingAreaChanged();
        } else if (mScrollAnimated) {
            mScrollAnimated = false;
            // Runs once when the animation finishes: the stored sheet-move callback runs, and
            // scroll completion may be reported.
            onScrollAnimationEnd();
        }
    }

    /**
     * Turns single-finger gestures into pager movement. Swipes drag content or page offsets, and
     * flicks start flings or sheet changes.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        // onScroll/onFling呼び出し時にlockScrollDirectionの判定に使うスクロール方向
        private TouchScrollDirection mTouchScrollDirection;

        /**
         * Without zoom the direction starts as FREE, so mLockScrollDirection has an effect only
         * while zoomed, where the first movement picks the axis.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            // ズーム中は最初のスクロールで方向を判定する
            mTouchScrollDirection = isZooming() ? null : TouchScrollDirection.FREE;

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent firstEvent, MotionEvent currentMotionEvent, float distanceX, float distanceY) {

            if (mTouchScrollDirection == null) {
                mTouchScrollDirection = getTouchScrollDirection(distanceX, distanceY);
            }

            // With the lock on, a horizontal gesture drops vertical movement and a vertical one
            // drops horizontal movement. FREE moves both axes.
            if (mLockScrollDirection) {
                if (mTouchScrollDirection == TouchScrollDirection.HORIZONTAL) {
                    distanceY = 0;
                } else if (mTouchScrollDirection == TouchScrollDirection.VERTICAL) {
                    distanceX = 0;
                }
            }

            // The event is still consumed when there is no initialized pager or a zoom animation
            // runs, but nothing moves.
            BookPager pager = mPager;
            if (!isPagerInitialized(pager) // destroyPager()が呼び出された後
                    || mZoomAnimation.isAnimating()) {
                return true;
            }

            // Continuous scrolling moves the whole strip. Otherwise the content inside the sheet
            // moves when it can still travel that way, and only then does a swipe drag the page
            // itself.
            if (isContinuousScrolling()) {
                BookView.this.scroll(distanceX, distanceY);
            } else {
                // The distances are the previous minus the current point, the opposite of finger
                // motion. They are negated to ask whether the content can follow the finger, and
                // subtracted from the offset to move it.
                if (pager.contentScrollable(-distanceX, -distanceY)) {
                    pager.setContentOffset(pager.getContentOffsetX() - distanceX,
                            pager.getContentOffsetY() - distanceY);
                    pager.commitCurrentSheet(false);
                    BookView.this.requestRender();
                } else if (isSwipePageChangingGestureEnabled() && !isPageTransitionAnimationNone()) {
                    // スクロールオフセットが0をまたぐ場合は0で止める
                    float scrollOffset = pager.getScrollOffset();
                    // Picks the distance on the paging axis. If applying it would carry the page
                    // offset across zero, the distance is replaced by the offset so the drag stops
                    // exactly at zero. For example, offset 10 with distance 25 would reach -15, so
                    // 10 is used and the offset lands on 0.
                    float speed = isVerticalScroll() ? distanceY : distanceX;

                    if ((scrollOffset > 0 && scrollOffset - speed < 0)
                            || (scrollOffset < 0 && scrollOffset - speed > 0)) {

                        if (isVerticalScroll()) {
                            distanceY = scrollOffset;
                        } else {
                            distanceX = scrollOffset;
                        }
                    }
                    BookView.this.scroll(distanceX, distanceY);
                }
            }
            mOnDrawingAreaChangedNotifier.onDrawingAreaChanged();
            return true;
        }

        // Flick時の処理
        @Override
        public boolean onFling(MotionEvent firsEvent, MotionEvent currentMotionEvent, float xVelocity, float yVelocity) {

            // A fling that starts without an earlier scroll classifies direction from its
            // velocities instead.
            if (mTouchScrollDirection == null) {
                mTouchScrollDirection = getTouchScrollDirection(xVelocity, yVelocity);
            }

            if (mLockScrollDirection) {
                if (mTouchScrollDirection == TouchScrollDirection.HORIZONTAL) {
                    yVelocity = 0;
                } else if (mTouchScrollDirection == TouchScrollDirection.VERTICAL) {
                    xVelocity = 0;
                }
            }

            BookPager pager = mPager;
            if (isPagerInitialized(pager) && !mZoomAnimation.isAnimating()) {
                // In continuous mode, a fling along the paging axis at the very start or end of
                // the strip tells the listener it went past the first or last page. Any other
                // fling moves the strip.
                if (isContinuousScrolling()) {
                    boolean isBeginOfScrollPosition = false;
                    boolean isEndOfScrollPosition = false;

                    if (isViewProgressionAxisScroll(xVelocity, yVelocity)) {
                        // コンテントの端の時のみページの先頭/末尾へ移動する
                        if (isVerticalScroll()) {
                            // Velocity signs follow the finger: positive y is downward and
                            // positive x is rightward. For a right-to-left book the horizontal
                            // begin and end roles swap.
                            isBeginOfScrollPosition = yVelocity > 0 && isBeginOfScrollPosition();
                            isEndOfScrollPosition = yVelocity < 0 && isEndOfScrollPosition();
                        } else {
                            if (pager.isRtl()) {
                                isBeginOfScrollPosition = xVelocity < 0 && isBeginOfScrollPosition();
                                isEndOfScrollPosition = xVelocity > 0 && isEndOfScrollPosition();
                            } else {
                                isBeginOfScrollPosition = xVelocity > 0 && isBeginOfScrollPosition();
                                isEndOfScrollPosition = xVelocity < 0 && isEndOfScrollPosition();
                            }
                        }
                    }

                    if (isBeginOfScrollPosition) {
                        onMoveToBeforeFirstPage(true);
                    } else if (isEndOfScrollPosition) {
                        onMoveToAfterLastPage(true);
                    } else {
                        fling(xVelocity, yVelocity);
                    }
                } else {
                    // Outside continuous mode, content that can still scroll in the fling
                    // direction is flung first. Otherwise, a fast enough fling along the paging
                    // axis turns the sheet when flick paging is enabled.
                    if (pager.contentScrollable(xVelocity, yVelocity)) {
                        fling(xVelocity, yVelocity);
                    }
                    // flickによる高速ページ変更
                    else if (isFlickPageChangingGestureEnabled() && isViewProgressionAxisScroll(xVelocity, yVelocity)) {
                        // フリックの初速度が有効範囲外の場合、何もしない
                        if ((!isVerticalScroll() && (Math.abs(xVelocity) / mMaxFlingVelocity < 0.1))
                                || (isVerticalScroll() && (Math.abs(yVelocity) / mMaxFlingVelocity < 0.1))) {
                            // A fling under 10% of the device maximum does not turn a page. For
                            // example, with a maximum of 8000, a velocity of 700 gives 0.0875 and
                            // is ignored.
                            return true;
                        }

                        float scrollOffset_X = pager.getScrollOffsetX();
                        float scrollOffset_Y = pager.getScrollOffsetY();
                        int sheetIndex = pager.getCurrentSheetIndex();

                        // (1)スクロール未設定時 → velX/velYの向きで方向判定
                        if (scrollOffset_X == 0 && scrollOffset_Y == 0) {
                            // With the page at rest, the fling sign picks the direction. Vertical:
                            // anything not downward advances. Horizontal left-to-right: anything
                            // not rightward advances. Right-to-left: rightward advances. A zero
                            // velocity on the axis counts as advancing, except for right-to-left.
                            if (isVerticalScroll() ? !(yVelocity > 0)
                                    : pager.isRtl() ? xVelocity > 0 : !(xVelocity > 0)) {
                                sheetIndex++;
                            } else {
                                sheetIndex--;
                            }
                        }
                        // (2)座標も速度も正
                        else if ((scrollOffset_X > 0 && xVelocity > 0)
                                || (scrollOffset_Y > 0 && yVelocity > 0)) {
                            // The offset and velocity point the same way, so the partly revealed
                            // neighbor is kept. A positive pair means the previous sheet for
                            // vertical or left-to-right books, and the next sheet for
                            // right-to-left books.
                            if ((isVerticalScroll() || pager.isRtl() == false)) {
                                // +e
                                sheetIndex--;
                            } else {
                                // RTL -e
                                sheetIndex++;
                            }
                        }
                        // (3)座標も速度も負
                        else if ((scrollOffset_X < 0 && xVelocity < 0)
                                || (scrollOffset_Y < 0 && yVelocity < 0)) {
                            if ((isVerticalScroll() || pager.isRtl() == false)) {
                                // -e
                                sheetIndex++;
                            } else {
                                // RTL +e
                                sheetIndex--;
                            }
                        }
                        // (4)座標がマイナスで速度がプラス
                        // (5)座標がプラスで速度がマイナス

                        // 最後/最初のシートを越える場合は通知のみ行う
                        if (sheetIndex >= pager.getSheetCount()) {
                            onMoveToAfterLastPage(true);
                            return true;
                        } else if (sheetIndex < 0) {
                            onMoveToBeforeFirstPage(true);
                            return true;
                        }

                        // In cases (4) and (5) the sheet index is unchanged, so the scroll below
                        // settles back onto the current sheet. The duration is 0 when transitions
                        // are NONE.
                        int duration = 0;
                        if (!isPageTransitionAnimationNone()) {
                            duration = mSlideAnimationDuration;
                        }
                        BookView.this.startScroll(sheetIndex, duration);
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mTapEventListener != null) {
                mTapEventListener.onSingleTapConfirmed(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mTapEventListener != null) {
                mTapEventListener.onLongPress(e);
            }
        }

        /**
         * A double tap is only forwarded to the listener; no zoom happens here.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mTapEventListener != null) {
                mTapEventListener.onDoubleTap(e);
            }
            return true;
        }

        // スクロールの方向を判別し、タッチスクロール方向の列挙を返す
        private TouchScrollDirection getTouchScrollDirection(float xVelocity, float yVelocity){
            // An axis wins only when its magnitude is more than twice the other's. For example,
            // (30, 10) is HORIZONTAL, while (15, 10) is FREE.
            final float absX   = Math.abs(xVelocity);
            final float absY   = Math.abs(yVelocity);

            if (absX > absY * 2){
                return TouchScrollDirection.HORIZONTAL;
            } else if (absY > absX * 2){
                return TouchScrollDirection.VERTICAL;
            } else {
                return TouchScrollDirection.FREE;
            }
        }
    }

    /**
     * ピンチ時の処理<br>
     * <br>
     * 座標系の考え方について:
     * pager側 座標系は左上が原点 最大値は右下方向
     * 画面上　座標系は左上が原点 最大値は右下方向
     */
    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Captured in onScaleBegin for non-continuous mode. Each onScale then works from the pinch
         * start rather than the previous step, so rounding does not build up.
         */
        private float mBeginScale;
        private final PointF mBeginFocusContentOffset = new PointF();

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch does not start before layout finishes, on a blank sheet, during a zoom
            // animation, or without an initialized pager.
            final BookPager pager = mPager;
            if (!isPagerInitialized(pager)      // destroyPager()が呼び出された後
                    || !pager.isPseudoLayoutFinished()
                    || pager.isBlankSheet(getCurrentPageIndex())
                    || mZoomAnimation.isAnimating()) {
                return false;
            }

            if (!isContinuousScrolling()) {
                // pagerのスクロール中であるかを示す値
                // 0 : 拡大縮小開始可能状態
                // あるいは 30以下の値 であればスケール操作を開始
                float scrollOffset = pager.getScrollOffset();
                // Outside continuous mode, a pinch starts only when the page offset is within
                // ±SCALABLE_SCROLL_OFFSET px. The remaining offset is passed to scroll() on both
                // axes before the start state is recorded.
                if (scrollOffset > SCALABLE_SCROLL_OFFSET ||
                        scrollOffset < -SCALABLE_SCROLL_OFFSET) {
                    return false;
                }
                scroll(scrollOffset, scrollOffset);

                // Stores the vector from the focus point to the content origin, to be scaled by
                // the zoom change in onScale.
                mBeginScale = pager.getScale();
                mBeginFocusContentOffset.set(
                        pager.getContentOffsetX() - detector.getFocusX(),
                        pager.getContentOffsetY() - detector.getFocusY());
            }

            if (mPinchGestureListener != null) {
                mPinchGestureListener.onPinchBegin(getZoomScale());
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final BookPager pager = mPager;
            if (!isPagerInitialized(pager)      // destroyPager()が呼び出された後
                    || !pager.isPseudoLayoutFinished()
                    || mZoomAnimation.isAnimating()) {
                return true;
            }

            // 既に最大/最小倍率に達している状態でさらに拡大/縮小しようとした場合は処理しない
            final float nextPagerScale = pager.getScale() * detector.getScaleFactor();
            // Once the scale sits exactly at a limit, further pinching past it does nothing, so no
            // redundant commits or notifications occur.
            if ((nextPagerScale > mMaxScale && pager.getScale() == mMaxScale)
                    || (nextPagerScale < SCALE_MIN && pager.getScale() == SCALE_MIN)) {
                return true;
            }

            final float scale = getValidScale(nextPagerScale);
            // BookPager.DRAW_ROCK is held while scale and position change, so other code locking
            // it sees both updates as one step.
            synchronized (BookPager.DRAW_ROCK) {
                if (isContinuousScrolling()) {
                    // フォーカス位置を基準にスケーリングを行った場合の左上のページの座標を計算
                    float left = pager.getPositionX() - detector.getFocusX();
                    // Distances from the focus to the strip's top-left are corrected for page
                    // gaps, and horizontally for the surface width. Scrolling by d - d*ratio keeps
                    // the focus point fixed. For example, with d = -200 and scale 1 to 1.5, the
                    // scroll is -200 + 300 = 100.
                    float top = pager.getPositionY() - detector.getFocusY();

                    // スケーリング後のpageGapサイズを計算する
                    float sumPageGap = pager.calculatePageGapSumSize(left, top);

                    // ページ間隔分を補正する
                    if (isVerticalScroll()) {
                        top += sumPageGap;
                    } else {
                        left -= sumPageGap;
                        left += mSurface.width;
                    }

                    // pager側に渡す座標は左上基準
                    float ratio = scale / pager.getScale();
                    pager.setScale(scale);
                    pager.scroll(left - (left * ratio), top - (top * ratio));
                    pager.commit(true);
                } else {
                    // ピンチ開始時からの変化率
                    final float deltaScale = scale / mBeginScale;

                    // New offset = start vector times the zoom change, plus the current focus.
                    // With offset 0, focus 100 and scale 1 to 2, x = -200 + 100 = -100, and
                    // content point 100 stays under the fingers: (100 - (-100)) / 2 = 100. Moving
                    // the fingers pans as well.
                    final float x = mBeginFocusContentOffset.x * deltaScale + detector.getFocusX();
                    final float y = mBeginFocusContentOffset.y * deltaScale + detector.getFocusY();

                    pager.setScale(scale);
                    pager.setContentOffset(x, y);
                    pager.commitCurrentSheet(true);
                }

                pager.onZoomed();
            }
            // Redraws once per pinch step, outside the lock.
            requestRender();

            // コンテントの座標が変化したため通知のチェックを行う
            mOnDrawingAreaChangedNotifier.onDrawingAreaChanged();

            if (mPinchGestureListener != null) {
                mPinchGestureListener.onPinch(getZoomScale());
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom completion is reported even while a finger is down; a blank sheet is first
            // zoomed back to SCALE_MIN.
            mPageManipulationCompleteNotifier.onZoomComplete();

            if (mPinchGestureListener != null) {
                mPinchGestureListener.onPinchEnd(getZoomScale());
            }
        }

        /**
         * 指定された拡大倍率を最小/最大倍率の範囲に補正して返します。
         */
        private float getValidScale (float scale) {
            // Clamps to the range SCALE_MIN to mMaxScale. For example, 7 with a maximum of 5
            // becomes 5, and 0.6 becomes 1.
            if(scale > mMaxScale) {
                scale = mMaxScale;
            }
            if(scale < SCALE_MIN) {
                scale = SCALE_MIN;
            }
            return scale;
        }
    }

    private enum TouchScrollDirection {
        FREE, HORIZONTAL, VERTICAL
    }

    /**
     * On release in non-continuous mode, compares how far the page was dragged with a threshold
     * and scrolls to the next, previous, original or current sheet.
     */
    private class SpringBackManager
    {
        /**
         * Fraction of the surface length a drag must exceed to turn the page; 0.5 is half a
         * screen.
         */
        private float mThreshold = 0.5f;
        /**
         * The sheet that was at rest (scroll offset 0) when the drag began. It is the reference
         * for both the direction and the revert target.
         */
        private int mOriginSheetIndex;

        public float getThreshold() {
            return mThreshold;
        }

        /**
         * 1画面に対してのスクロール量の割合を設定します。
         * 値が小さいほど少ないスクロール量で次のページに移動します。
         */
        public void setThreshold(float threshold) {
            mThreshold = threshold;
        }

        void onResetComplete() {
            if (!isPagerInitialized(mPager)) {
                return;
            }
            mOriginSheetIndex = mPager.getCurrentSheetIndex();
        }

        void onPositionChanged() {
            BookPager pager = mPager;
            if (isPagerInitialized(pager) &&
                    !isContinuousScrolling()) {
                // スクロールオフセットが0の場合
                if (pager.getScrollOffset() == 0) {
                    // Updated only at zero offset, so a drag that pushes the pager onto the
                    // neighbor sheet keeps the original sheet as its origin.
                    mOriginSheetIndex = pager.getCurrentSheetIndex();
                }
            }
        }

        void springBack() {
            BookPager pager = mPager;
            if (!isPagerInitialized(pager) ||
                    isContinuousScrolling()) {
                return;
            }
            float scrollOffset = pager.getScrollOffset();
            if (scrollOffset == 0) {
                // スクロールされていなければバウンスも必要がないため、何もしない
                return;
            }

            boolean rtl = pager.isRtl();
            boolean vertical = isVerticalScroll();

            int length = vertical ?
                    mSurface.height : mSurface.width;
            int sheetIndex = pager.getCurrentSheetIndex();

            // Fraction of the surface dragged, after removing half the page gap. For example,
            // width 1000, gap 50 and offset 600 give (600 - 25) / 1000 = 0.575. If the pager
            // already reports another sheet, 1 - rate measures the drag from the origin instead.
            float rate = (Math.abs(scrollOffset) - (float)mPageGap / 2) / length;
            if (sheetIndex != mOriginSheetIndex) {
                // 別のシートに移った場合
                // 一律に元のシートから移っているものとして計算する
                rate = 1 - rate;
            }

            // Same sheet over the threshold advances in the drag direction. Another sheet at or
            // under the threshold returns to the origin. The remaining cases snap onto the sheet
            // the pager currently reports.
            if (sheetIndex == mOriginSheetIndex &&
                    rate > mThreshold) {
                // 移動する
                if ((vertical && scrollOffset < 0) ||
                        (!vertical && ((scrollOffset > 0 && rtl) || (scrollOffset < 0 && !rtl)))) {
                    // 次のシートへ移動
                    sheetIndex++;
                } else {
                    // 前のシートへ移動
                    sheetIndex--;
                }
            } else if (sheetIndex != mOriginSheetIndex &&
                    rate <= mThreshold) {
                // 元のシートへ戻す
                sheetIndex = mOriginSheetIndex;
            }

            // A scroll starts even when the index is unchanged; it settles the partial offset back
            // onto that sheet's resting position.
            startScroll(sheetIndex, mSlideAnimationDuration);
        }
    }

    //-------------------------------------------------------------------------
    //##［公開メソッド］########################################################

    /**
     * レイアウトをやり直します。
     */
    public void relayout() {
        if (mPager == null) {
            return;
        }
        // Layout is rebuilt first and then the position is reset, so the reset works on the new
        // layout.
        mPager.relayout();
        mPager.reset(true);
    }

    /**
     * 表示対象のBookを設定します。<br>
     * null を指定することでBookViewをクリアすることができます。<br>
     *
     * @param book 表示対象のBook
     */
    public void setContent(Book book) {
        setContent(book, 0);
    }

    /**
     * 表示対象のBookを設定します。<br>
     * null を指定することでBookViewをクリアすることができます。<br>
     *
     * @param book 表示対象のBook
     * @param initialPageIndex 表示開始ページインデックス
     */
    public void setContent(Book book, int initialPageIndex) {
        // A null book leaves mPager null after performSetContent, so nothing is initialized and
        // the render shows only the background.
        BookPager pager = performSetContent(book);
        if (pager != null) {
            initPager(pager, initialPageIndex);
        }
        requestRender();
    }

    /**
     * 表示対象のBookを設定します。<br>
     * 引数referenceで指定した箇所を表示状態にします。<br>
     * 該当するページが無い場合は先頭ページを表示します。
     *
     * @param book 表示対象のBook
     * @param reference CFIまたはlocationの文字列表現
     */
    public void setContent(Book book, String reference) {
        BookPager pager = performSetContent(book);
        if (pager != null) {
            // CFI is tried first, then location, and finally page 0, so an unknown reference still
            // opens the book.
            int initialPageIndex = pager.findPageIndexFromCfi(reference);
            if (initialPageIndex == INVALID_PAGE_INDEX) {
                initialPageIndex = pager.findPageIndexFromLocation(reference);
            }

            if (initialPageIndex == INVALID_PAGE_INDEX) {
                initialPageIndex = 0;
            }
            initPager(pager, initialPageIndex);
        }
        requestRender();
    }

    /**
     * Stops motion and tears down the old pager before the new one exists. Pending GL work and
     * notifier history are cleared, so nothing from the old book runs or holds back the first
     * notifications of the new one.
     */
    private BookPager performSetContent(Book book) {
        abortAnimation();
        abortScaleAnimation();

        destroyPager();

        // 保留中のGlRunnableを破棄する
        mPendingGlRunnableList.clear();

        mLinkHighlightManager.clear();
        mOnDrawingAreaChangedNotifier.clear();
        mPageManipulationCompleteNotifier.clear();
        mOnAccessScrollNotifier.clearPendingData();
        if (book != null) {
            mPager = new BookPager(this, book);
        }

        // Null when book is null, because destroyPager has already cleared mPager.
        return mPager;
    }

    /**
     * The startup page and cache extents are set before start(). If the surface already exists,
     * onSurfaceChanged will not fire again, so its size is pushed here and the pager is reset.
     */
    private void initPager(BookPager pager, int initialPageIndex) {
        pager.setStartupPageIndex(initialPageIndex);
        pager.setContinuousScrollPrevSheetCacheExtent(mContinuousScrollPrevSheetCacheExtent);
        pager.setContinuousScrollNextSheetCacheExtent(mContinuousScrollNextSheetCacheExtent);
        pager.start();

        // サーフェスが既に生成済みの場合はサイズを通知してリセットする
        if (mSurface != null) {
            pager.onSurfaceChanged(mSurface.width, mSurface.height);
            pager.reset(true);
        }
    }

    /**
     * Only stops the pager so onResume can restart it; destroyPager also destroys it and drops the
     * reference.
     */
    private void stopPager() {
        if (mPager != null) {
            mPager.stop();
        }
    }

    private void destroyPager() {
        if (mPager != null) {
            mPager.stop();
            mPager.destroy();
        }
        mPager = null;
    }

    /**
     * BookViewが解析中かどうかを返します。<br>
     * 実際の処理は非同期で実行されているため、返却されるタイミングによっては名目上のstatusと異なる場合があります。
     * @return BookViewが解析中ならtrue / 解析済みまたは本が設定されていないならfalse
     */
    public boolean isAnalyzing() {
        // True from setContent until the pager reports an initialized position.
        return mPager != null && !mPager.isPositionInitialized();
    }

    /**
     * 現在設定されている本を返します。
     */
    public Book getBook() {
        return mPager != null ? mPager.getBook() : null;
    }

    /**
     * 現在設定されている本を再読み込みします。
     */
    public void reload(String location) {
        if (mPager == null) {
            return;
        }
        mPager.reload(location);
        requestRenderIfNeeded();
    }

    /**
     * Contentの読み込み処理が完了するまで現在のスレッドを停止させ、処理が終わった後に返します。
     *
     * @param timeout タイムアウト時間[ms]
     * @return 本が設定されていない場合はtrue、それ以外はBookPager#awaitLoaderTermination(long)の結果
     */
    public boolean awaitLoaderTermination(long timeout) {
        // True at once when no book is set; otherwise the pager's timed wait decides.
        return (mPager == null) || mPager.awaitLoaderTermination(timeout);
    }

    /**
     * 現在のviewport上の位置に重なっているページのインデックスを返します。
     */
    public int getCurrentPageIndex() {
        // Returns 0, not INVALID_PAGE_INDEX, when no book is set.
        return mPager == null ?
                0 : mPager.getCurrentPageIndex();
    }

    /**
     * 現在描画対象となっているページ(Sheet)に含まれるページのインデクスを返します。<br>
     *
     * @return ページインデックスのリスト
     */
    public List<Integer> getCurrentPageIndexes() {
        return mPager == null ?
                null : mPager.getCurrentPageIndexes();
    }

    /**
     * 現在のシートに接しているページのインデックスを返します。
     *
     * @return ページインデックスのリスト。本が設定されていない場合はnull
     */
    public List<Integer> getConnectedPageIndexes() {
        return mPager == null ?
                null : mPager.getConnectedPageIndexes();
    }

    /**
     * 指定されたキーのページが格納されているページインデックスを返します。
     *
     * @param key 探索対象のキー
     * @return 指定されたキーのページがある場合そのページインデックス、無い場合は INVALID_PAGE_INDEX
     */
    public int getPageIndex (String key) {
        return mPager == null ?
                INVALID_PAGE_INDEX : mPager.getPageIndex(key);
    }

    /**
     * 指定されたページインデックスから空白ページを除外したカウントを返します。
     *
     * @return ページインデックス。本が設定されていない場合は INVALID_PAGE_INDEX
     */
    public int getPageIndexWithoutBlankPage (int pageIndex) {
        return mPager == null ?
                INVALID_PAGE_INDEX : mPager.getPageIndexWithoutBlankPage(pageIndex);
    }

    /**
     * 指定したlocationに該当するページインデックスを返します。
     *
     * @param location 検索対象のlocation
     * @return 該当するページのインデックス。本が設定されていない場合は INVALID_PAGE_INDEX
     * @throws IllegalArgumentException locationがnull
     */
    public int getPageIndexFromLocation(String location) {
        if (location == null) {
            throw new IllegalArgumentException("location is null");
        }
        return mPager == null ?
                INVALID_PAGE_INDEX : mPager.findPageIndexFromLocation(location);
    }

    /**
     * 指定したcfiに該当するページインデックスを返します。
     *
     * @param cfi 検索対象のcfi
     * @return 該当するページのインデックス。本が設定されていない場合は INVALID_PAGE_INDEX
     * @throws IllegalArgumentException cfiがnull
     */
    public int getPageIndexFromCfi(String cfi) {
        if (cfi == null) {
            throw new IllegalArgumentException("cfi is null");
        }
        return mPager == null ?
                INVALID_PAGE_INDEX : mPager.findPageIndexFromCfi(cfi);
    }

    /**
     * 指定されたページインデックスのキーを取得します
     *
     * @param index ページインデックス
     * @return ページのキー。本が設定されていない場合はnull
     */
    public String getKey (int index) {
        if (mPager == null) {
            return null;
        }
        return mPager.getKey(index);
    }

    /**
     * 指定されたページインデックスのLocationを取得します
     *
     * @param index ページインデックス
     * @return Location, 無い場合はnullを返す
     */
    public String getLocation(int index) {
        if (mPager == null) {
            return null;
        }
        return mPager.getLocation(index);
    }

    /**
     * 指定されたページインデックスのCFIを取得します
     *
     * @param index ページインデックス
     * @return CFI, 無い場合はnullを返す
     */
    public String getCfi(int index) {
        if (mPager == null) {
            return null;
        }
        Cfi cfi = mPager.getCfi(index);
        return cfi != null ? cfi.get() : null;
    }

    /**
     * ページ総数を返します。
     */
    public int getPageCount() {
        return mPager == null ?
                0 : mPager.getPageCount();
    }

    /**
     * 空白ページを排除したページ総数を返します。
     */
    public int getPageCountWithoutBlankPage() {
        return mPager == null ?
                0 : mPager.getPageCountWithoutBlankPage();
    }

    /**
     * 指定されたページのサムネイルを取得します
     *
     * @param pageIndex サムネイルを取得したいページインデックス
     * @param width サムネイルの幅[px]
     * @param height サムネイルの高さ[px]
     * @param cap 読み込みオプションのcap
     * @param callback 完了後に指定された処理が呼び出される。Bitmapにはサムネイルが渡される。取得できない場合はnull
     */
    public void requestPageThumbnail(int pageIndex, int width, int height, boolean cap, LoadExecutor.ResultCallback<Bitmap> callback) {
        // Without a pager, on a blank sheet, or without a key, the callback receives null
        // synchronously on the calling thread.
        if ((mPager == null) || mPager.isBlankSheet(pageIndex)) {
            callback.accept(null);
            return;
        }

        String key = mPager.getKey(pageIndex);
        if (key == null) {
            callback.accept(null);
            return;
        }

        // The request is queued on mLoadExecutor with the main-looper Handler, the book's loader
        // and the page key, which are captured now.
        mLoadExecutor.execute(new ImageRequest(mHandler, callback, mPager.getBook().getLoader(), key, width, height, cap));
    }

    /**
     * Holds everything one thumbnail load needs, so a later setContent does not change what it
     * loads.
     */
    private static class ImageRequest extends LoadExecutor.LoadRequest<Bitmap> {
        private final BitmapLoader mBitmapLoader;
        private final String mKey;
        private final int mWidth;
        private final int mHeight;
        private final boolean mCap;

        ImageRequest(Handler handler, LoadExecutor.ResultCallback<Bitmap> callback,
                BitmapLoader bitmapLoader, String key, int width, int height, boolean cap) {
            super(handler, callback);
            mBitmapLoader = bitmapLoader;
            mKey = key;
            mWidth = width;
            mHeight = height;
            mCap = cap;
        }

        @Override
        protected void load() throws Throwable {
            BitmapLoader.LoadOptions options = new BitmapLoader.LoadOptions();
            options.width = mWidth;
            options.height = mHeight;
            options.cap = mCap;
            // Requests the base image at the given size and cap, then passes the bitmap on through
            // accept.
            options.useBaseImage = true;
            accept(mBitmapLoader.load(mKey, options, null));
        }
    }

    /**
     * アスペクト（アス比）の保持方法と、ページレイアウトを指定します。<br>
     *
     * @param spreadMode trueなら見開き表示、FalseならSINGLE(片面表示)
     * @param scaleType アスペクトの保持方法
     */
    public void setLayoutMode(boolean spreadMode, ScaleType scaleType) {
        if (scaleType == null) {
            throw new IllegalArgumentException("scaleType is null");
        }
        // Only a real change resets the pager, so repeating the current settings costs nothing.
        if ((mSpreadMode != spreadMode) || (mScaleType != scaleType)) {
            mSpreadMode = spreadMode;
            mScaleType = scaleType;
            if (mPager != null) {
                mPager.reset(true);
            }
        }
    }

    /**
     * trueを設定すると見開き表示を行います。<br>
     * 初期値はfalse<br>
     *
     * @param enable 見開き表示・片面表示の切り替え
     */
    public void setSpreadMode(boolean enable) {
        setLayoutMode(enable, mScaleType);
    }

    /**
     * 現在の見開き状態の取得を行います。
     * 連続スクロールの場合は、横スクロールかつ横長画面のときのみ見開きとなります。
     */
    public boolean isSpreadMode() {
        // In continuous scrolling, spreads appear only when scrolling horizontally on a landscape
        // view. FIT_WIDTH never spreads; for example, spread mode with FIT_WIDTH returns false.
        return mSpreadMode
                && (mScaleType != ScaleType.FIT_WIDTH)
                && (!isContinuousScrolling() || (!isVerticalScroll() && isLandscape()));
    }

    /**
     * 縦スクロールモードか否かを設定します。
     * trueを設定すると上下スクロールを行います。
     *
     * @param enable 縦スクロール・横スクロールモードの切り替え(初期値false)
     */
    public void setVerticalScroll(boolean enable) {
        if (mVerticalScroll != enable) {
            mVerticalScroll = enable;
            if (mPager != null) {
                mPager.reset(true);
            }
        }
    }

    /**
     * 縦スクロールモードかどうかを取得します。
     *
     * @return 縦スクロールモード
     */
    public boolean isVerticalScroll() {
        return mVerticalScroll;
    }

    /**
     * ページの閲読順方向を返します。
     *
     * @return ページの閲読順方向
     */
    public ProgressionDirection getProgressionDirection() {
        if (isVerticalScroll()) {
            return ProgressionDirection.TOP_TO_BOTTOM;
        } else {
            // Horizontal direction follows the book's reading direction; left-to-right is also
            // returned when no book is set.
            return (mPager != null && mPager.getBook().isRtl()) ?
                    ProgressionDirection.RIGHT_TO_LEFT : ProgressionDirection.LEFT_TO_RIGHT;
        }
    }

    /**
     * ScaleType（アスペクトの保持方法）を設定します。
     *
     * @param type アスペクトの保持方法
     */
    public void setScaleType(ScaleType type) {
        setLayoutMode(mSpreadMode, type);
    }

    /**
     * ScaleType（アスペクトの保持方法）を取得します。
     * 連続スクロールモード時はスクロール方向と画面の向きにより決まります。
     *
     * @return アスペクトの保持方法
     */
    public ScaleType getScaleType() {
        // In continuous scrolling the stored type is ignored: vertical gives FIT_WIDTH, horizontal
        // landscape gives FIT_HEIGHT, and horizontal portrait gives FIT_CENTER.
        if (!isContinuousScrolling()) {
            // 連続スクロールモード以外

            // 通常は設定された scaleType を使う
            return mScaleType;
        } else {
            ScaleType result;
            if (isVerticalScroll()) {
                // 縦スクロールは、常に fitWidth になる
                result = ScaleType.FIT_WIDTH;
            } else if (isLandscape()) {
                // 横スクロールかつ横長画面では fitHeight になる
                result = ScaleType.FIT_HEIGHT;
            } else {
                result = ScaleType.FIT_CENTER;
            }
            return result;
        }
    }

    /**
     * ページの描画方式を設定します。
     *
     * @param style 描画方式
     */
    public void setPageDrawingStyle(PageDrawingStyle style) {
        mPageDrawingStyle = style;
        requestRenderIfNeeded();
    }

    /**
     * ページの描画方式を取得します。<br>
     *
     * @return 描画方式
     */
    public PageDrawingStyle getPageDrawingStyle () {
        return mPageDrawingStyle;
    }

    /**
     * ページ遷移アニメーションを設定します。<br>
     * 初期値は、SLIDE<br>
     *
     * @param animation アニメーションの種類
     */
    public void setPageTransitionAnimation(PageTransitionAnimation animation) {
        if (animation == null) {
            throw new IllegalArgumentException("animation is null");
        }
        if (animation != mPageTransitionAnimation) {
            mPageTransitionAnimation = animation;
            if (mPager != null) {
                mPager.reset(true);
            }
        }
    }

    /**
     * 現在のページ遷移アニメーションを返します。
     *
     * @return ページ遷移アニメーション
     */
    public PageTransitionAnimation getPageTransitionAnimation () {
        return mPageTransitionAnimation;
    }

    /**
     * ページ遷移ジェスチャーを設定します。<br>
     *
     * @param pageChangingGesture ジェスチャーの種類
     */
    public void setPageChangingGesture(PageChangingGesture pageChangingGesture) {
        // Read only when gestures are handled, so no reset is needed.
        mPageChangingGesture = pageChangingGesture;
    }

    /**
     * ページ遷移ジェスチャーを取得します。<br>
     *
     * @return ページ遷移ジェスチャー
     */
    public PageChangingGesture getPageChangingGesture() {
        return mPageChangingGesture;
    }

    /**
     * ページをめくるか元のページに戻すかを決定するためのしきい値を設定します。
     *
     * @param threshold 画面サイズに対するスクロール量の割合
     */
    public void setPageTransitionThreshold(float threshold) {
        mSpringBackManager.setThreshold(threshold);
    }

    /**
     * ページ遷移のためのしきい値を取得します。
     *
     * @see BookView#setPageTransitionThreshold(float)
     *
     * @return ページ遷移のためのしきい値
     */
    public float getPageTransitionThreshold() {
        return mSpringBackManager.getThreshold();
    }

    /**
     * スクロールロックを設定します。<br>
     * 方向が決まった場合は、反対方向にスクロールを行わないようにします。<br>
     * 初期値は、falseになります。<br>
     *
     * @param lock ロックの有無
     */
    public void setLockScrollDirection(boolean lock) {
        mLockScrollDirection = lock;
    }

    /**
     * スクロールロックの有無を取得します。<br>
     *
     * @return スクロールロックの有無。
     */
    public boolean getLockScrollDirection() {
        return mLockScrollDirection;
    }

    /**
     * ページの間隔を設定します。<br>
     *
     * @param pageGap ページの間隔（px）
     */
    public void setPageGap(int pageGap) {
        // Negative gaps are rejected. An equal value does not reset.
        if (pageGap < 0) {
            throw new IllegalArgumentException("page gap = " + pageGap);
        }
        if (pageGap != mPageGap) {
            mPageGap = pageGap;
            if (mPager != null) {
                mPager.reset(true);
            }
        }
    }

    /**
     * ページの間隔を取得します。<br>
     *
     * @return ページの間隔（px）
     */
    public int getPageGap() {
        return mPageGap;
    }

    /**
     * 空白ページの任意設定用
     *
     * @param blankPageData 新しい空白ページ
     */
    public void setBlankPageData (BlankPageData[] blankPageData) {
        mBlankPageData = blankPageData;
    }

    /**
     * 空白ページの設定を取得します。
     *
     * @return 空白ページの設定
     */
    public BlankPageData[] getBlankPageData () {
        return mBlankPageData;
    }

    //-------------------------------------------------------------------------

    /**
     * 指定のページインデックスまでジャンプさせます。<br>
     *
     * @param index ジャンプ先のページインデックス
     */
    public void goToPage(int index) {
        BookPager pager = mPager;
        if (pager == null) {
            return;
        }

        // Stops running scroll and zoom animations so they cannot move the pager away from the
        // page jumped to.
        abortAnimation();
        abortScaleAnimation();

        pager.goToPage(index);
        mOnDrawingAreaChangedNotifier.onDrawingAreaChanged();
    }

    /**
     * 指定のlocation, cfiのページを表示します
     * cfiの検索に失敗した場合はlocationからも検索を行います
     * @param reference locationまたはCFIのオブジェクト文字列表現
     * @return 検索に成功した場合はtrue / 存在しないlocation、cfiを指定した場合はfalse
     * @throws IllegalArgumentException referenceにnullを指定した場合
     */
    public boolean goToPage (String reference) {
        if (reference == null) {
            throw new IllegalArgumentException("reference is null");
        }

        BookPager pager = mPager;
        if (pager == null) {
            return false;
        }

        // CFI is tried first, then location. Nothing moves when neither resolves.
        int pageIndex = pager.findPageIndexFromCfi(reference);
        if (pageIndex == INVALID_PAGE_INDEX) {
            pageIndex = pager.findPageIndexFromLocation(reference);
        }

        if (pageIndex != INVALID_PAGE_INDEX) {
            goToPage(pageIndex);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 前へ進む
     * 横スクロールと縦スクロールで適用方向が異なります。
     *
     * @param targetViewCenter viewの中心を閲覧対象とするか
     * @return 移動が行われた場合はtrue・行わない場合はfalse・行えない場合もfalseが返ります。
     */
    public boolean goToForward (boolean targetViewCenter) {
        return goToForwardOrBackward(true, targetViewCenter);
    }

    /**
     * 後へ進む
     * 横スクロールと縦スクロールで適用方向が異なります。
     *
     * @param targetViewCenter viewの中心を閲覧対象とするか
     * @return 移動が行われた場合はtrue・行わない場合はfalse・行えない場合もfalseが返ります。
     */
    public boolean goToBackward (boolean targetViewCenter) {
        return goToForwardOrBackward(false, targetViewCenter);
    }

    /**
     * 左方向に進む
     *
     * @param targetViewCenter viewの中心を閲覧対象とするか
     * @return 移動が行われた場合はtrue・行わない場合はfalse・行えない場合もfalseが返ります。
     */
    public boolean goToLeft (boolean targetViewCenter) {
        if (mPager == null) {
            return false;
        }
        // Left means forward in a right-to-left book and backward otherwise.
        boolean forward = mPager.isRtl() ? true : false;
        return goToForwardOrBackward(forward, targetViewCenter);
    }

    /**
     * 右方向に進む
     *
     * @param targetViewCenter viewの中心を閲覧対象とするか
     * @return 移動が行われた場合はtrue・行わない場合はfalse・行えない場合もfalseが返ります。
     */
    public boolean goToRight (boolean targetViewCenter) {
        if (mPager == null) {
            return false;
        }
        boolean forward = mPager.isRtl() ? false : true;
        return goToForwardOrBackward(forward, targetViewCenter);
    }

    /**
     * ページ変化・先頭/末尾を越えたページ送りを通知するコールバックリスナ
     *
     * @see BookView#setOnPageChangedListener(OnPageChangedListener)
     */
    public interface OnPageChangedListener {

        /**
         * ページ送り時に、進むべき方向に既にページが存在しない場合に呼び出されます。<br>
         * オーバースクロールに使用できます。<br>
         * コールバックが呼び出された時点でページ移動は行われません。<br>
         *
         * @param direction ページの閲覧方向
         * @param isSlideTransitionAnimation フリック操作によるものならtrue
         */
        public void onMoveToBeforeFirstPage(ProgressionDirection direction, boolean isSlideTransitionAnimation);

        /**
         * ページ送り時に、進むべき方向に既にページが存在しない場合に呼び出されます。<br>
         * オーバースクロールに使用できます。<br>
         * コールバックが呼び出された時点でページ移動は行われません。<br>
         *
         * @param direction ページの閲覧方向
         * @param isSlideTransitionAnimation フリック操作によるものならtrue
         */
        public void onMoveToAfterLastPage(ProgressionDirection direction, boolean isSlideTransitionAnimation);

        /**
         * 現在のviewport上の位置に重なっているページが変化した場合に呼び出されます。
         *
         * @param index 現在のページインデックス
         * @param indexes viewport上のページインデックス
         * @param isFirst 先頭ページを含む場合true
         * @param isLast 末尾ページを含む場合true
         */
        public void onPageChanged(int index, List<Integer> indexes, boolean isFirst, boolean isLast);
    }

    /**
     * 隣のシートへ進む
     *
     * @param listener 移動完了後に呼び出す処理。移動しない場合は即座に呼び出される
     * @return 移動が成功した場合はtrue、無効な移動命令の場合はfalse
     */
    public boolean goNextSheet(final Runnable listener) {
        return goNeighborSheet(true, listener);
    }

    /**
     * 前のシートへ進む
     *
     * @param listener 移動完了後に呼び出す処理。移動しない場合は即座に呼び出される
     * @return 移動が成功した場合はtrue、無効な移動命令の場合はfalse
     */
    public boolean goPreviousSheet(final Runnable listener) {
        return goNeighborSheet(false, listener);
    }

    /**
     * 左方向に進む
     *
     * @param listener 移動完了後に呼び出す処理。移動しない場合は即座に呼び出される
     * @return 移動が成功した場合はtrue、無効な移動命令の場合はfalse
     */
    public boolean goLeftSheet(final Runnable listener) {
        if (mPager == null) {
            // With no pager the listener still runs at once, keeping the promise that it is always
            // called.
            if (listener != null) {
                listener.run();
            }
            return false;
        }

        boolean forward = mPager.isRtl() ? true : false;
        return goNeighborSheet(forward, listener);
    }

    /**
     * 右方向に進む
     *
     * @param listener 移動完了後に呼び出す処理。移動しない場合は即座に呼び出される
     * @return 移動が成功した場合はtrue、無効な移動命令の場合はfalse
     */
    public boolean goRightSheet(final Runnable listener) {
        if (mPager == null) {
            if (listener != null) {
                listener.run();
            }
            return false;
        }

        boolean forward = mPager.isRtl() ? false : true;
        return goNeighborSheet(forward, listener);
    }

    /**
     * 前方向に移動できるかどうかを返します。
     */
    public boolean canMoveForward() {
        BookPager pager = mPager;
        if (pager == null) {
            return false;
        }
        // Forward is possible while content can still scroll forward, or the current sheet is not
        // the last one.
        return pager.canMoveForwardOrBackwardInContent(true)
                || pager.getCurrentSheetIndex() != pager.getSheetCount() - 1;
    }

    /**
     * 後方向に移動できるかどうかを返します。
     */
    public boolean canMoveBackward() {
        BookPager pager = mPager;
        return pager != null
                && (pager.canMoveForwardOrBackwardInContent(false) || pager.getCurrentSheetIndex() > 0);
    }

    /**
     * 指定した倍率で拡大縮小します。<br>
     *
     * @param centerX 拡大縮小を行う中心X座標（px）ビューポート基準の位置指定
     * @param centerY 拡大縮小を行う中心Y座標（px）ビューポート基準の位置指定
     * @param scale 拡大縮小率。SCALE_MIN～最大拡大率の範囲に補正される
     */
    public void zoom(float centerX, float centerY, float scale) {
        zoom(centerX, centerY, scale, true);
    }

    /**
     * 指定した倍率で拡大縮小します。<br>
     *
     * @param centerX 拡大縮小を行う中心X座標（px）ビューポート基準の位置指定
     * @param centerY 拡大縮小を行う中心Y座標（px）ビューポート基準の位置指定
     * @param scale 拡大縮小率。SCALE_MIN～最大拡大率の範囲に補正される
     * @param animation 拡大縮小時にアニメーションを行う場合true / 行わない場合false
     */
    public void zoom(float centerX, float centerY, float scale, boolean animation) {
        zoom(centerX, centerY, scale, animation, false);
    }

    /**
     * forceZoom skips the blank-sheet refusal, so resetZoomIfBlankPage can zoom a blank sheet back
     * to SCALE_MIN. The scale is clamped to SCALE_MIN to mMaxScale first.
     */
    private void zoom(final float centerX, final float centerY, float scale, boolean animation, boolean forceZoom) {
        if (!forceZoom
                && mPager != null
                && mPager.isBlankSheet(getCurrentPageIndex())) {
            return;
        }

        if (scale < SCALE_MIN) {
            scale = SCALE_MIN;
        } else if (scale > mMaxScale) {
            scale = mMaxScale;
        }

        mZoomAnimation.start(centerX, centerY, scale, animation);
    }

    /**
     * 拡大縮小されているサイズを返します。
     *
     * @return 拡大率
     */
    public float getZoomScale() {
        BookPager pager = mPager;
        // Reports SCALE_MIN until the pager has an initialized position.
        return isPagerInitialized(pager) ?
                pager.getScale() : SCALE_MIN;
    }

    /**
     * 拡大縮小されているかどうかを取得します。
     *
     * @return trueなら拡大縮小されている
     */
    public boolean isZooming() {
        BookPager pager = mPager;
        return isPagerInitialized(pager) ?
                pager.getScale() != SCALE_MIN : false;
    }

    /**
     * 最大拡大率を設定します。<br>
     * デフォルトは、SCALE_MAX_DEFAULT（5）
     *
     * @param maxScale
     *            最大拡大率
     */
    public void setMaxScale(float maxScale) {
        // Values below SCALE_MIN are rejected. The current scale is not clamped to the new maximum
        // here.
        if (maxScale < SCALE_MIN) {
            throw new IllegalArgumentException("scale=" + maxScale);
        }
        mMaxScale = maxScale;
    }

    /**
     * 最大拡大率を返します。
     *
     * @return 最大拡大率
     */
    public float getMaxScale() {
        return mMaxScale;
    }

    /**
     * 表示を切り替えた際に、継続して表示を行う場合に指定します。
     *
     * @param enable 表示切替前の表示状態を保持させるならtrue / させないならfalse
     */
    public void setKeepScale(boolean enable) {
        if (enable != mKeepScale) {
            mKeepScale = enable;
            if (mPager != null) {
                mPager.reset(true);
            }
        }
    }

    /**
     * 表示を切り替えた際に、継続して表示を行う場合に保持しているスケールの取得を行います。
     *
     * @return 表示切替前のスケールを保持させるならtrue / させないならfalse
     */
    public boolean isKeepScale() {
        return mKeepScale;
    }

    /**
     * ピンチイン・ピンチアウトを行っているか。
     *
     * @return trueなら行っている
     */
    public boolean isPinching() {
        return mScaleGesture.isInProgress();
    }

    /**
     * アニメーション（主にスライドエフェクトについて）の実行時間を設定します。<br>
     *
     * @param duration アニメーションに使う時間[ms]
     * @see #setPageChangingGesture(PageChangingGesture)
     */
    public void setSlideAnimationDuration(int duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("duration=" + duration);
        }
        mSlideAnimationDuration = duration;
    }

    /**
     * アニメーション（主にスライドエフェクトについて）の実行時間を取得します。<br>
     *
     * @see #setSlideAnimationDuration(int)
     *
     * @return アニメーションに使う時間[ms]
     */
    public int getSlideAnimationDuration() {
        return mSlideAnimationDuration;
    }

    /**
     * 連続スクロール のキャッシュ範囲の前部を設定します。<br>
     * 設定した値により、メモリ上キャッシュするシートの範囲が変わります。
     * @param extent 表示中のシートの前方のキャッシュ範囲
     * @see #setContinuousScrollNextSheetCacheExtent(int)
     */
    public void setContinuousScrollPrevSheetCacheExtent(int extent) {
        if (extent < 0) {
            throw new IllegalArgumentException("extent=" + extent);
        }
        mContinuousScrollPrevSheetCacheExtent = extent;
    }

    /**
     * 連続スクロール のキャッシュ範囲の前部を取得します。
     * @return 表示中のシートの前方のキャッシュ範囲
     */
    public int getContinuousScrollPrevSheetCacheExtent() {
        return mContinuousScrollPrevSheetCacheExtent;
    }

    /**
     * 連続スクロール のキャッシュ範囲の後部を設定します。<br>
     * 設定した値により、メモリ上キャッシュするシートの範囲が変わります。
     * @param extent 表示中のシートの後方のキャッシュ範囲
     * @see #setContinuousScrollPrevSheetCacheExtent(int)
     */
    public void setContinuousScrollNextSheetCacheExtent(int extent) {
        if (extent < 0) {
            throw new IllegalArgumentException("extent=" + extent);
        }
        mContinuousScrollNextSheetCacheExtent  = extent;
    }

    /**
     * 連続スクロール のキャッシュ範囲の後部を取得します。<br>
     * @return 表示中のシートの後方のキャッシュ範囲
     */
    public int getContinuousScrollNextSheetCacheExtent() {
        return mContinuousScrollNextSheetCacheExtent;
    }

    /**
     * 指定された座標下のページ情報を返します。
     *
     * @param x x座標
     * @param y y座標
     * @return 取得成功時 HitTestResult / 取得失敗時null
     */
    public ClickableMap.HitTestResult hitTest(float x, float y) {
        return (mPager == null) ? null : mPager.hitTest(x, y);
    }

    /**
     * 指定された座標下のページ状態を返します。
     *
     * @param x x座標
     * @param y y座標
     * @return ページが存在すればそのPageStatus
     */
    public PageStatus getPageStatusAt(float x, float y) {
        return (mPager == null) ? null : mPager.getPageStatusAt(x, y);
    }

    /**
     * 描画領域内のページの状態を取得します。
     *
     * @return ページの状態リスト
     */
     public List<PageStatus> getCurrentPageStatuses() {
         return (mPager == null) ? null : mPager.getCurrentPageStatuses();
    }

    /**
     * 指定座標を表示領域基準から非拡縮ページ領域基準（ページの左上を(0, 0)とし拡大縮小していない座標系）に変換します。
     *
     * @param pageIndex ページインデックス
     * @param x 表示領域基準のx座標
     * @param y 表示領域基準のy座標
     * @return 変換された後の座標を示すPointF。本が設定されていない場合はnull
     */
    public PointF convertToPagePoint(int pageIndex, float x, float y){
        BookPager pager = mPager;
        return (pager == null) ? null : pager.convertToPagePoint(pageIndex, x, y);
    }

    /**
     * 指定座標を表示領域基準から非拡縮ページ領域基準（ページの左上を(0, 0)とし拡大縮小していない座標系）に変換します。
     *
     * @param pageIndex ページインデックス
     * @param screenCoord 表示領域基準（0, 0が表示領域左上の座標系）の座標
     * @return 変換された後の座標を示すPointF。本が設定されていない場合はnull
     */
    public PointF convertToPagePoint(int pageIndex, PointF screenCoord) {
        return convertToPagePoint(pageIndex, screenCoord.x, screenCoord.y);
    }

    /**
     * ロードインジケータをセットします<br>
     *
     * @param bitmaps ロードインジケータに使う画像のリスト。nullの場合はロードインジケータを解除します
     */
    public void setLoadIndicator(Bitmap[] bitmaps) throws IllegalArgumentException {
        setLoadIndicator(bitmaps, LOAD_INDICATOR_SPEED_DEFAULT);
    }

    /**
     * ロードインジケータをセットします<br>
     *
     * @param bitmaps ロードインジケータに使う画像のリスト。nullの場合はロードインジケータを解除します
     * @param speed ロードインジケータの速度
     */
    public void setLoadIndicator(Bitmap[] bitmaps, int speed) throws IllegalArgumentException {
        // 必要に応じて古いセットを破棄してから新しいものでリプレースする。
        deleteTextures(mLoadIndicator);

        // The old indicator's textures are deleted through the GL queue. The new one is loaded on
        // the GL thread, or parked until the surface exists. Setting null only redraws.
        mLoadIndicator = (bitmaps == null) ? null : new LoadIndicator(bitmaps, speed);
        if (bitmaps == null) {
            requestRenderIfNeeded();
        } else {
            loadTextures(null, mLoadIndicator);
        }
    }

    /**
     * ロードインジケータを取得します。<br>
     *
     * @return セットされているロードインジケータ。無い場合はnull。
     */
    LoadIndicator getLoadIndicator() {
        return mLoadIndicator;
    }

    /**
     * エラー用の画像を設定します。<br>
     * 複数セットすることができます。<br>
     *
     * @param bitmaps エラー画像に設定するBitmap。nullの場合は何もセットされません。
     * @throws IllegalArgumentException bitmapsの配列長が0の場合
     */
    public void setErrorImages (Bitmap[] bitmaps) throws IllegalArgumentException {
        // 必要に応じて古いセットを破棄してから新しいものでリプレースする。
        deleteTextures(mErrorImages);

        Image[] images = null;
        if (bitmaps == null) {
            images = null;
        } else if (bitmaps.length == 0) {
            throw new IllegalArgumentException("length of bitmaps is 0");
        } else {
            images = new Image[bitmaps.length];
            for (int i = 0; i < bitmaps.length; i++) {
                images[i] = new Image(bitmaps[i]);
            }
        }
        mErrorImages = images;

        if (mErrorImages == null) {
            requestRenderIfNeeded();
        } else {
            loadTextures(null, mErrorImages);
        }

        // Error marks on the current pages are cleared after the images are replaced.
        clearErrorImage();
    }

    /**
     * 指定したページに対してエラー画像を表示させます。<br>
     * エラー画像として先頭の画像を使用します。<br>
     *
     * @param index エラー画像を表示する対象のページ・シートのインデックス
     * @throws IllegalArgumentException エラー画像のリストが未設定
     */
    public void setErrorImage(int index) {
        setErrorImage(index, 0);
    }

    /**
     * 指定したページに対してエラー画像を表示させます。<br>
     *
     * @param index エラー画像を表示する対象のページ・シートのインデックス
     * @throws IllegalArgumentException エラー画像のリストが未設定 / imageIndexが配列より大きい
     */
    public void setErrorImage (int index, int imageIndex) throws IllegalArgumentException {
        // A missing pager or negative page index is ignored quietly; a missing image list or
        // out-of-range image index throws.
        if (mPager == null || index < 0) {
            return;
        }
        Image[] errorImages = mErrorImages;
        if (errorImages == null) {
            throw new IllegalArgumentException("ErrorImages=null");
        }
        if (imageIndex >= errorImages.length) {
            throw new IllegalArgumentException(
                    "ErrorImages.length=" + errorImages.length + ", imageIndex=" + imageIndex);
        }
        Image image = errorImages[imageIndex];

        mPager.setErrorImage(index, image);
        requestRenderIfNeeded();
    }

    /**
     * 指定したページにエラー画像が表示されている場合、解除します。<br>
     * エラー画像を設定していない場合、何もしません。<br>
     *
     * @param index エラー画像設定の解除を行う対象のページインデックス
     */
    public void clearErrorImage(int index) {
        if (mPager == null || index < 0) {
            return;
        }

        mPager.setErrorImage(index, null);
        requestRenderIfNeeded();
    }

    /**
     * 現在表示されているページのエラー画像設定を解除します。<br>
     */
    public void clearErrorImage() {
        List<Integer> pageIndexes = getCurrentPageIndexes();
        if (pageIndexes != null) {
            for (int pageIndex : pageIndexes) {
                clearErrorImage(pageIndex);
            }
        }
    }

    /**
     * ハイライトを設定します
     *
     * @param highlight ハイライト
     * @throws IllegalArgumentException highlightがnull
     */
    public void addHighlight(Highlight highlight) throws IllegalArgumentException {
        if (highlight == null) {
            throw new IllegalArgumentException("highlight=null");
        }
        if (mPager == null) {
            return;
        }

        mPager.addHighlight(highlight);
        requestRenderIfNeeded();
    }

    public void addHighlights(List<Highlight> highlights) throws IllegalArgumentException {
        if (highlights == null) {
            throw new IllegalArgumentException("highlights=null");
        }
        // Every element is checked before any is added, so a null entry throws without a partial
        // add.
        for (int i = 0, size = highlights.size(); i < size; i++) {
            if (highlights.get(i) == null) {
                throw new IllegalArgumentException("highlights[" + i + "]=null");
            }
        }
        if (mPager == null || highlights.isEmpty()) {
            return;
        }

        mPager.addHighlights(highlights);
        requestRenderIfNeeded();
    }

    /**
     * ハイライトを削除します
     *
     * @param id ハイライトのID
     * @throws IllegalArgumentException idがnull
     */
    public void removeHighlight(String id) throws IllegalArgumentException {
        if (id == null) {
            throw new IllegalArgumentException("id=null");
        }
        if (mPager == null) {
            return;
        }

        mPager.removeHighlight(id);
        requestRenderIfNeeded();
    }

    public void removeHighlights(List<String> ids) throws IllegalArgumentException {
        if (ids == null) {
            throw new IllegalArgumentException("ids=null");
        }
        if (mPager == null || ids.isEmpty()) {
            return;
        }

        // Null IDs are skipped rather than rejected, unlike removeHighlight, which throws on null.
        for (String id : ids) {
            if (id == null) {
                // nullのIDは無視する
                continue;
            }
            mPager.removeHighlight(id);
        }
        requestRenderIfNeeded();
    }

    /**
     * ハイライトをすべて削除します
     */
    public void clearHighlight() {
        if (mPager == null) {
            return;
        }

        mPager.clearHighlight();
        requestRenderIfNeeded();
    }

    /**
     * 指定座標位置にあるハイライトリストを取得します
     *
     * @param x 座標
     * @param y 座標
     * @return ハイライトリスト (本が設定されていない場合は空のリストを返す)
     */
    public List<Highlight> getHighlightsAt(float x, float y) {
        if (mPager == null) {
            // A fresh empty list, so callers can change it without affecting anything.
            return new ArrayList<Highlight>(); // 空のリスト
        }
        return mPager.getHighlightsAt(x, y);
    }

    /**
     * 影の設定を変更します
     *
     * @param size 影のサイズ[px]。0の場合は影を表示しない
     */
    public void setShadowSize(int size) throws IllegalArgumentException {
        deleteTextures(mShadow);
        // Size 0 removes the shadow. Any other size builds a new Shadow and loads its texture
        // through the GL path.
        mShadow = (size == 0) ? null : new Shadow(size);
        if (size == 0) {
            requestRenderIfNeeded();
        } else {
            loadTextures(null, mShadow);
        }
    }

    /**
     * 現在設定されている影のサイズを取得します
     *
     * @return 影のサイズ[px]
     */
    public int getShadowSize() {
        return mShadow != null ? mShadow.getSize() : 0;
    }

    /**
     * 影の設定を取得します
     *
     * @return 設定されている影のオブジェクト。無い場合はnull
     */
    Shadow getShadow() {
        return mShadow;
    }

    /**
     * リンクをタッチした際のハイライトの色を設定します。<br>
     * 初期値は、Color.argb(128, 255, 153, 0)<br>
     *
     * @param color ハイライトに使う色
     */
    public void setLinkRectColor(int color) {
        mLinkHighlightManager.setColor(color);
    }

    /**
     * リンクをタッチした際のハイライトの色を取得します。<br>
     *
     * @return ハイライトの色
     */
    public int getLinkRectColor() {
        return mLinkHighlightManager.getColor();
    }

    /**
     * ノドの倍率を設定します。0の場合はノドを表示しません
     */
    public void setGutterScale(float scale) throws IllegalArgumentException{
        // A scale of 0 removes the gutter. No texture loading is done here, unlike the shadow.
        mGutter = (scale == 0) ? null : new Gutter(getContext(),scale);
        requestRenderIfNeeded();
    }

    /**
     * ノドの倍率を取得します。設定されていない場合は0
     */
    public float getGutterScale(){
        return mGutter != null ? mGutter.getScale() : 0f;
    }

    Gutter getGutter() {
        return mGutter;
    }

    /**
     * エラーのリスナーを追加します
     */
    public void addOnErrorListener (OnErrorListener listener) {
        mOnErrorListeners.add(listener);
    }

    /**
     * エラーのリスナーを除外します
     */
    public void removeOnErrorListener (OnErrorListener listener) {
        mOnErrorListeners.remove(listener);
    }

    /**
     * タップ時のリスナを設定します。<br>
     *
     * @param listener リスナ
     */
    public void setTapEventListener(TapEventListener listener) {
        mTapEventListener = listener;
    }

    /**
     * ピンチ時のリスナを設定します
     */
    public void setPinchGestureListener(PinchGestureListener listener) {
        mPinchGestureListener = listener;
    }

    /**
     * 描画後のリスナ
     */
    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    /**
     * 表示領域がスクロールやピンチによって変化した際に通知を受信するリスナーを設定します。
     * コンテントが空の場合、コンテントの描画エリアが変化していない場合は通知されません。
     *
     * @param listener 受信に使用するリスナー
     */
    public void setOnDrawingAreaChangedListener(OnDrawingAreaChangedListener listener) {
        // Clearing the history makes the next visible-area change reach the new listener even if
        // the area matches what the old listener saw.
        mOnDrawingAreaChangedListener = listener;
        mOnDrawingAreaChangedNotifier.clear();
    }

    /**
     * スクロールやピンチの終了時に通知を受信するリスナーを設定します。
     * ただし、下記の場合は通知されません。
     * <ul>
     *   <li>フリック中</li>
     *   <li>スクロールコンテンツが端に達してスプリングバック中の場合</li>
     * </ul>
     *
     * @param listener 受信に使用するリスナー
     */
    public void setPageManipulationCompleteListener(PageManipulationCompleteListener listener) {
        mPageManipulationCompleteListener = listener;
        mPageManipulationCompleteNotifier.clear();
    }

    /**
     * リスナを設定します
     */
    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    /**
     * accessScroll時のリスナを設定します
     *
     * @param listener リスナ
     */
    public void setOnAccessScrollListener(OnAccessScrollListener listener) {
        mOnAccessScrollListener = listener;
    }

    /**
     * ビューワの状態変化リスナを設定します
     */
    public void setViewerStageChangeListener(ViewerStageChangeListener listener) {
        mViewerStageChangeListener = listener;
    }

    /**
     * 背景色を設定します<br>
     * 初期値は、BACKGROUND_COLOR_DEFAULT<br>
     *
     * @param color 背景色
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        requestRenderIfNeeded();
    }

    /**
     * ページレイアウト領域背景色を設定します。<br>
     * ページレイアウト時等のみに表示されます<br>
     * 初期値は、PAGE_LAYOUT_AREA_BACKGROUND_COLOR_DEFAULT<br>
     *
     * @param color ページレイアウト領域の背景色
     */
    public void setPageLayoutAreaBackgroundColor(int color) {
        mPageLayoutAreaBackgroundColor = color;
        requestRenderIfNeeded();
    }

    /**
     * ページレイアウト領域背景色を取得します。
     *
     * @return ページレイアウト領域の背景色
     */
    public int getPageLayoutAreaBackgroundColor() {
        return mPageLayoutAreaBackgroundColor;
    }

    /**
     * performClickをオーバーライドしtrueを返すようにします。
     */
    @Override
    public boolean performClick() {
        return true;
    }

    /**
     * アニメーション中かどうかを返します
     */
    public boolean isAnimating(){
        // True while the scroller has not finished or a zoom animation runs. The public move
        // methods refuse to start during that time.
        return !mScroller.isFinished() || mZoomAnimation.isAnimating();
    }

    /**
     * アニメーションを中断します
     */
    void abortAnimation(){
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * 拡縮アニメーションを中断します
     */
    void abortScaleAnimation(){
        mZoomAnimation.abortAnimation();
    }

    /**
     * コンテント内で移動できればコンテント内を、できなければ隣のシートへ移動する
     */
    boolean goToForwardOrBackward(boolean forward, boolean targetViewCenter) {
        // In-content moves use the default slide duration constant. Once the content edge is
        // reached, the move becomes a neighbor-sheet change without a completion callback.
        BookPager pager = mPager;
        if (!isPagerInitialized(pager) || // destroyPager()が呼び出された後
                isAnimating()) {
            return false;
        }
        if (pager.canMoveForwardOrBackwardInContent(forward)) {
            // コンテントの範囲内で移動
            return startScroll(forward, targetViewCenter, SLIDE_ANIMATION_DURATION_DEFAULT);
        } else {
            // シートの移動
            return goNeighborSheet(forward, null);
        }
    }

    /**
     * Moves one sheet forward or back. The listener runs at once when nothing moves, or after the
     * animation ends when a move starts. Moving past the first or last sheet only notifies the
     * listener.
     */
    boolean goNeighborSheet(boolean forward, final Runnable listener) {
        BookPager pager = mPager;
        boolean changed = false;
        if (!isPagerInitialized(pager) // destroyPager()が呼び出された後
                || isAnimating()) {
            commitScrollAnimationCallback(changed, listener);
            return false;
        }

        int sheetIndex = pager.getCurrentSheetIndex() + (forward ? 1 : -1);

        // In continuous mode the end checks also use the scroll position, so a strip already at
        // its end reports past-the-end even when another sheet index exists.
        if (isContinuousScrolling()) {
            if ((sheetIndex >= pager.getSheetCount())
                    || (forward && isEndOfScrollPosition())) {
                commitScrollAnimationCallback(changed, listener);

                // 最後のシートを越える場合
                onMoveToAfterLastPage(false);
                return false;
            } else if ((sheetIndex < 0)
                    || (!forward && isBeginOfScrollPosition())) {
                commitScrollAnimationCallback(changed, listener);

                // 最初のシートを越える場合
                onMoveToBeforeFirstPage(false);
                return false;
            }

            if (pager.isValidSheetIndex(sheetIndex)) {
                // Only the paging axis gets a pager-computed destination; the other axis keeps the
                // current position.
                int sliderDestX = (int) (isVerticalScroll() ?
                        pager.getPositionX() :
                        pager.getDestinationPositionX(sheetIndex, forward));

                int sliderDestY = (int) (isVerticalScroll() ?
                        pager.getDestinationPositionY(sheetIndex, forward) :
                        pager.getPositionY());

                startScroll(
                        (int) pager.getPositionX(),
                        (int) pager.getPositionY(),
                        sliderDestX,
                        sliderDestY,
                        mSlideAnimationDuration, false);
                changed = true;
            }
        } else {
            if (sheetIndex >= pager.getSheetCount()) {
                commitScrollAnimationCallback(changed, listener);

                // 最後のシートを越える場合
                onMoveToAfterLastPage(false);
                return false;
            } else if (sheetIndex < 0) {
                commitScrollAnimationCallback(changed, listener);

                // 最初のシートを越える場合
                onMoveToBeforeFirstPage(false);
                return false;
            }

            // 対象シートへスクロールする
            changed = startScroll(sheetIndex, isPageTransitionAnimationNone() ? 0 : mSlideAnimationDuration);
            // After the move starts, the content offset on the paging axis is set to its minimum
            // when moving forward, or to 0 when moving back. Horizontally, forward flips for
            // right-to-left books.
            if (changed) {
                if (isVerticalScroll()) {
                    pager.setContentOffset(pager.getContentOffsetX(), forward ? pager.getMinContentOffsetY() : 0, true);
                } else {
                    pager.setContentOffset(
                            forward != pager.isRtl() ? pager.getMinContentOffsetX() : 0,
                            pager.getContentOffsetY(),
                            true);
                }
                pager.commitCurrentSheet(false);
                requestRender();
            }
        }

        commitScrollAnimationCallback(changed, listener);
        return changed;
    }

    /**
     * A move that animates stores the callback for onScrollAnimationEnd; otherwise the callback
     * runs now.
     */
    private void commitScrollAnimationCallback(boolean scrolling, Runnable callback) {
        if (callback == null) {
            return;
        }
        if (scrolling) {
            mScrollAnimationCallback = callback;
        } else {
            callback.run();
        }
    }

    /**
     * flick処理
     *
     * @param velocityX X方向の速度
     * @param velocityY Y方向の速度
     */
    void fling(float velocityX, float velocityY) {
        // Continuous mode flings the pager position within its min/max bounds. Otherwise it flings
        // the content offset between its minimum and 0, so content offsets are never positive.
        BookPager pager = mPager;
        if (!isPagerInitialized(pager)) { // destroyPager()が呼び出された後
            return;
        }

        if (isContinuousScrolling()) {
            mScrollingTargetIsContent = false;

            mScroller.fling(
                    (int) pager.getPositionX(),
                    (int) pager.getPositionY(),
                    (int) velocityX,
                    (int) velocityY,
                    (int) pager.getMinPositionX(),
                    (int) pager.getMaxPositionX(),
                    (int) pager.getMinPositionY(),
                    (int) pager.getMaxPositionY());
        } else {
            mScrollingTargetIsContent = true;

            mScroller.fling(
                    (int) pager.getContentOffsetX(),
                    (int) pager.getContentOffsetY(),
                    (int) velocityX,
                    (int) velocityY,
                    (int) pager.getMinContentOffsetX(),
                    0,
                    (int) pager.getMinContentOffsetY(),
                    0);
        }
        postInvalidateOnAnimation();
    }

    /**
     * スクロール処理
     */
    void scroll(float distanceX, float distanceY) {
        // A plain drag with no animation: the pager scrolls, commits and redraws at once.
        BookPager pager = mPager;
        if (!isPagerInitialized(pager)) { // destroyPager()が呼び出された後
            return;
        }
        pager.scroll(distanceX, distanceY);
        pager.commit();
        requestRender();
    }

    /**
     * 指定のシートの位置までスクロールを開始します
     */
    boolean startScroll(int sheetIndex, int duration) {
        // Animates from the current position to the target sheet's position. For an unchanged
        // index this settles a partial offset back to rest.
        BookPager pager = mPager;
        if (!isPagerInitialized(pager)) { // destroyPager()が呼び出された後
            return false;
        }
        startScroll((int)pager.getPositionX(),
                (int)pager.getPositionY(),
                (int)pager.getSheetPositionX(sheetIndex),
                (int)pager.getSheetPositionY(sheetIndex),
                duration, false);
        return true;
    }

    /**
     * コンテント内で前後方向にスクロールを開始します
     */
    boolean startScroll(boolean forward, boolean directionBaseHalf, int duration) {
        // Moves the content by a full screen, or by the content size when directionBaseHalf is
        // true. For example, surface height 1000 with startY -200 going forward aims at -1200,
        // which the pager then adjusts and the code floors. Nothing happens when the content
        // scrolls on neither axis.
        BookPager pager = mPager;
        if (!isPagerInitialized(pager) // destroyPager()が呼び出された後
                || mSurface == null) {

            return false;
        }

        int startX = (int) pager.getContentOffsetX();
        int startY = (int) pager.getContentOffsetY();
        float destX;
        float destY;

        if (isContentVerticalScrollState()) {
            destX = startX;
            if (forward){
                destY = directionBaseHalf ?
                        startY - pager.getContentHeight() :
                        startY - mSurface.height;
            } else {
                destY = directionBaseHalf ?
                        startY + pager.getContentHeight() :
                        mSurface.height + startY;
            }
        } else if (isContentHorizontalScrollState()) {
            if ((forward && pager.isRtl()) || (!forward && !pager.isRtl())){
                destX = directionBaseHalf ?
                        startX + pager.getContentWidth() :
                        mSurface.width + startX;
            } else {
                destX = directionBaseHalf ?
                        startX - pager.getContentWidth() :
                        startX - mSurface.width;
            }
            destY = startY;
        } else {
            return false;
        }

        abortScaleAnimation();
        startScroll(
                startX,
                startY,
                (int) Math.floor(pager.adjustContentOffsetX(destX)),
                (int) Math.floor(pager.adjustContentOffsetY(destY)),
                duration, true);
        return true;
    }

    /**
     * Records how computeScroll must read the coordinates, then starts the scroller and schedules
     * the first animation frame.
     */
    void startScroll(int startX, int startY, int destX, int destY, int duration,
                     boolean targetIsContent) {

        mScrollingTargetIsContent = targetIsContent;

        mScroller.startScroll(startX, startY, destX - startX, destY - startY, duration);
        postInvalidateOnAnimation();
    }

    LoadExecutor getLoadExecutor() {
        return mLoadExecutor;
    }

    GlHandler getGlHandler () {
        return mGlHandler;
    }

    BookPager getPager() {
        return mPager;
    }

    OnDrawingAreaChangedNotifier getOnDrawingAreaChangedNotifier() {
        return mOnDrawingAreaChangedNotifier;
    }

    PageManipulationCompleteNotifier getPageManipulationCompleteNotifier() {
        return mPageManipulationCompleteNotifier;
    }

    /**
     * SCROLL transition mode is the only signal for continuous scrolling.
     */
    boolean isContinuousScrolling() {
        return mPageTransitionAnimation == PageTransitionAnimation.SCROLL;
    }

    // コンテントが横方向にスクロールする状態かを判定する
    // mPager.getAccessScrollScaleType()があればmScaleTypeより優先して使う
    boolean isContentHorizontalScrollState() {
        // When zoomed, content scrolls along the paging axis. When not zoomed, FIT_HEIGHT scrolls
        // horizontally. Any other case, such as FIT_CENTER unzoomed, answers false here and in the
        // vertical counterpart.
        boolean ret = false;
        if (mPager == null) {
            return ret;
        }

        ScaleType scaleType = mPager.getAccessScrollScaleType();
        if (scaleType == null) {
            scaleType = getScaleType();
        }

        if (!isVerticalScroll() && isZooming()) {
            // 横スクロールでピンチズーム中のとき
            ret = true;

        } else if (isZooming()) {
            // 縦スクロールでピンチズーム中のとき
            ret = false;
        } else if (!isZooming() &&
                scaleType == ScaleType.FIT_HEIGHT) {
            // スケールタイプがfitHeightの場合
            ret = true;

        } else if (!isZooming() &&
                scaleType == ScaleType.FIT_WIDTH) {
            // スケールタイプがfitWidthの場合
            ret = false;
        }

        return ret;
    }

    // コンテントが縦方向にスクロールする状態かを判定する
    // mPager.getAccessScrollScaleType()があればmScaleTypeより優先して使う
    boolean isContentVerticalScrollState() {
        // Mirror of the horizontal check: zoomed with vertical paging, or FIT_WIDTH unzoomed,
        // gives true.
        boolean ret = false;
        if (mPager == null) {
            return ret;
        }
        ScaleType scaleType = mPager.getAccessScrollScaleType();
        if (scaleType == null) {
            scaleType = getScaleType();
        }

        if (isVerticalScroll() && isZooming()) {
            // 縦スクロールでピンチズーム中のとき
            ret = true;

        } else if (isZooming()) {
            // 横スクロールでピンチズーム中のとき
            ret = false;

        } else if (!isZooming() &&
                scaleType == ScaleType.FIT_WIDTH) {
            // スケールタイプがfitWidthの場合
            ret = true;

        } else if (!isZooming() &&
                scaleType == ScaleType.FIT_HEIGHT) {
            // スケールタイプがfitHeightの場合
            ret = false;

        }
        return ret;
    }

    /**
     * 移動量が表示の進行方向の軸に沿っているか
     */
    boolean isViewProgressionAxisScroll (float deltaX, float deltaY) {
        final float absX = Math.abs(deltaX);
        final float absY = Math.abs(deltaY);

        // Ties count as off-axis. For example, (10, 10) is never along the paging axis.
        return isVerticalScroll() ? absX < absY : absX > absY;
    }

    /**
     * Skipped while an animation runs, because the animation path already asks for frames.
     */
    void requestRenderIfNeeded() {
        if (isAnimating()) {
            return;
        }
        requestRender();
    }

    /**
     * Matches by identity, not equals, so only the exact Image objects from setErrorImages are
     * found.
     */
    int findErrorImageIndex (Image image) {
        Image[] errorImages = mErrorImages;
        if (image == null ||
                errorImages == null) {
            return INVALID_ERROR_IMAGE_INDEX;
        }
        for (int i = 0; i < errorImages.length; i++) {
            if (image == errorImages[i]) {
                return i;
            }
        }
        return INVALID_ERROR_IMAGE_INDEX;
    }

    void onError(CgvError error, int pageIndex) {
        // Iterates the concurrent set, so listeners may add or remove themselves during the
        // callback.
        for (OnErrorListener listener : mOnErrorListeners) {
            listener.onError(error, pageIndex);
        }
    }

    void onResetComplete() {
        mSpringBackManager.onResetComplete();
    }

    void onPositionChanged(float prevPosition, float position) {
        mSpringBackManager.onPositionChanged();
    }
    
    /**
     * isFirst and isLast test whether page 0 or the last page index is among the current pages.
     * The current location is also passed on so pending access-scroll data can fire.
     */
    void onPageChanged() {
        BookPager pager = mPager;
        OnPageChangedListener listener = mOnPageChangedListener;
        if (pager == null ||
                listener == null) {
            return;
        }
        List<Integer> indexes = pager.getCurrentPageIndexes();
        listener.onPageChanged(
                getCurrentPageIndex(), indexes, indexes.contains(0), indexes.contains(pager.getPageCount() - 1));

        String location = pager.getLocation(getCurrentPageIndex());
        if (location != null) {
            mOnAccessScrollNotifier.onLocationChanged(location);
        }
    }

    void onSheetInitialized(boolean resetZoom) {
        mOnDrawingAreaChangedNotifier.onDrawingAreaChanged();

        if (resetZoom) {
            mPageManipulationCompleteNotifier.onInitialized();
        }
    }

    void onAccessScrollPageInitialized(String pageId, ScaleType scaleType) {
        mOnAccessScrollNotifier.onPageInitialized(pageId, scaleType);
    }

    /**
     * Posted to the main thread. A stage from a pager that was since replaced is dropped by the
     * identity check.
     */
    void onViewerStageChanged(final ViewerStage stage) {
        final BookPager pager = mPager;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewerStageChangeListener listener = mViewerStageChangeListener;
                if (listener != null &&
                        pager == mPager) {
                    listener.onStageChanged(stage);
                }
            }
        });
    }

    //-------------------------------------------------------------------------
    //##［private］#############################################################

    private void onScrollAnimationEnd() {
        // The field is cleared before running, so the callback can start another move and store a
        // new callback.
        Runnable callback = mScrollAnimationCallback;
        mScrollAnimationCallback = null;
        if (callback != null) {
            callback.run();
        }

        mPageManipulationCompleteNotifier.onScrollComplete();
    }

    private void onMoveToBeforeFirstPage(boolean isSlideTransitionAnimation) {
        OnPageChangedListener listener = mOnPageChangedListener;
        if (listener == null) {
            return;
        }
        listener.onMoveToBeforeFirstPage(getProgressionDirection(), isSlideTransitionAnimation);
    }

    private void onMoveToAfterLastPage(boolean isSlideTransitionAnimation) {
        OnPageChangedListener listener = mOnPageChangedListener;
        if (listener == null) {
            return;
        }
        listener.onMoveToAfterLastPage(getProgressionDirection(), isSlideTransitionAnimation);
    }

    /**
     * Position decreases as reading advances. Vertical and left-to-right books begin at the
     * maximum; right-to-left books begin at the minimum x.
     */
    private boolean isBeginOfScrollPosition() {
        BookPager pager = mPager;
        if (!isPagerInitialized(pager)) { // destroyPager()が呼び出された後
            return false;
        }

        if (isVerticalScroll()) {
            return pager.getPositionY() >= pager.getMaxPositionY();
        } else if (pager.isRtl()) {
            return pager.getPositionX() <= pager.getMinPositionX();
        } else {
            return pager.getPositionX() >= pager.getMaxPositionX();
        }
    }

    private boolean isEndOfScrollPosition() {
        BookPager pager = mPager;
        if (!isPagerInitialized(pager)) { // destroyPager()が呼び出された後
            return false;
        }

        if (isVerticalScroll()) {
            return pager.getPositionY() <= pager.getMinPositionY();
        } else if (pager.isRtl()) {
            return pager.getPositionX() >= pager.getMaxPositionX();
        } else {
            return pager.getPositionX() <= pager.getMinPositionX();
        }
    }

    /**
     * Without a GL object the load is posted through mGlHandler, which parks it until a surface
     * exists. Inside onSurfaceCreated the renderer passes its GL object to load at once.
     */
    private void loadTextures(GL10 gl, final BitmapTexture... textures) {

        if (textures == null) {
            return;
        } else if (gl == null) {
            mGlHandler.post(new GlRunnable() {
                @Override
                public void run(GL10 gl) {
                    BitmapTexture.loadTextures(gl, textures);
                    requestRenderIfNeeded();
                }
            });
        } else {
            BitmapTexture.loadTextures(gl, textures);
            requestRenderIfNeeded();
        }
    }

    /**
     * Always posted through mGlHandler. Only a null array is skipped; single null elements are
     * passed on to BitmapTexture.
     */
    private void deleteTextures(final BitmapTexture... textures) {

        if (textures == null) {
            return;
        }
        mGlHandler.post(new GlRunnable() {
            @Override
            public void run(GL10 gl) {
                BitmapTexture.deleteTextures(gl, textures);
            }
        });
    }

    private boolean isPageTransitionAnimationNone() {
        return mPageTransitionAnimation == PageTransitionAnimation.NONE;
    }

    private boolean isSwipePageChangingGestureEnabled() {
        return mPageChangingGesture == PageChangingGesture.FLICK_AND_SWIPE
                || mPageChangingGesture == PageChangingGesture.SWIPE;
    }

    private boolean isFlickPageChangingGestureEnabled() {
        return mPageChangingGesture == PageChangingGesture.FLICK_AND_SWIPE
                || mPageChangingGesture == PageChangingGesture.FLICK;
    }

    /**
     * A pager counts as usable only after its position is initialized; before that, gestures and
     * animations do nothing.
     */
    private static boolean isPagerInitialized(BookPager pager) {
        return (pager != null) && pager.isPositionInitialized();
    }

    /**
     * Comparison depends on order and uses page index and drawing area. A null second list must
     * not reach here; notifyCompleteIfNeeded avoids this because a cleared scale of 0 always takes
     * the zoom branch first.
     */
    private static boolean equalsDrawingArea(List<PageStatus> x, List<PageStatus> y) {
        if (x.size() != y.size()) {
            return false;
        }

        // サイズは同じ前提として扱う
        for (int i = 0, size = x.size(); i < size; i++) {
            PageStatus xStatus = x.get(i);
            PageStatus yStatus = y.get(i);

            if (xStatus.getPageIndex() != yStatus.getPageIndex()) {
                return false;
            }

            if (!xStatus.getDrawingArea().equals(yStatus.getDrawingArea())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when some status has the same page index and an equal drawing area.
     */
    private static boolean containsDrawingArea(List<PageStatus> rectList, PageStatus target) {
        for (PageStatus drawingStatus : rectList) {
            if (drawingStatus.getPageIndex() != target.getPageIndex()) {
                continue;
            }
            if (drawingStatus.getDrawingArea().equals(target.getDrawingArea())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the view's own width and height; a square view is not landscape.
     */
    boolean isLandscape() {
        return getWidth() > getHeight();
    }

    //-------------------------------------------------------------------------
    //##［インナークラス/インターフェイス］#####################################

    /**
     * タップ時のリスナ
     */
    public interface TapEventListener {

        /**
         * タップ時に呼ばれます
         */
        void onSingleTapConfirmed(MotionEvent event);

        /**
         * onDoubleTap呼び出し時に呼ばれます
         */
        void onDoubleTap(MotionEvent event);

        /**
         * onLongPress呼び出し時に呼ばれます
         */
        void onLongPress(MotionEvent event);
    }

    /**
     * ピンチ時のリスナ
     */
    public interface PinchGestureListener {
        void onPinchBegin (float scale);
        void onPinch (float scale);
        void onPinchEnd (float scale);
    }

    /**
     * Runs on the GL thread. It owns mGl10, replays parked GL work, and draws either the pager or
     * the loading state.
     */
    private class BookRenderer implements GLSurfaceView.Renderer
    {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mGl10 = gl;
            mVertexBufferId = Ramen.initVboFor2D((GL11) gl);

            // 透過設定
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            // Parked work is reposted now that mGl10 is set, so it runs on the new context; the
            // list is then emptied.
            for (GlRunnable r : mPendingGlRunnableList) {
                mGlHandler.post(r);
            }
            mPendingGlRunnableList.clear();

            // A new context means earlier textures are gone, so the indicator, shadow and error
            // images are loaded again.
            loadTextures(gl, mLoadIndicator, mShadow);
            loadTextures(gl, mErrorImages);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mSurface = new Size(width, height);

            gl.glViewport(0, 0, width, height);

            final BookPager pager = mPager;
            if (pager == null) {
                BookView.this.requestRender();
                return;
            }

            // The pager gets the size on the GL thread, but its reset is posted to the main
            // thread, and skipped if the pager was replaced in between.
            pager.onSurfaceChanged(width, height);

            // リセットはメインスレッドで行う
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pager == mPager) {
                        pager.reset(false);
                    }
                }
            });
        }

        @Override
        public void onDrawFrame(GL10 gl) {

            BookPager pager = mPager;

            if (isPagerInitialized(pager)) {
                glClearColor(gl, mBackgroundColor);

                // A pager that could not finish drawing asks for another frame.
                if (!pager.onDraw(gl)) {
                    requestRenderIfNeeded();
                }
                mLinkHighlightManager.draw(gl);

            } else {
                // Before layout ends, the layout-area color is used only for styles other than
                // ALL_AT_ONCE and when it is not transparent.
                if ((mPageDrawingStyle != PageDrawingStyle.ALL_AT_ONCE)
                        && (mPageLayoutAreaBackgroundColor != Color.TRANSPARENT)) {
                    glClearColor(gl, mPageLayoutAreaBackgroundColor);

                } else {
                    glClearColor(gl, mBackgroundColor);
                }

                // ロードインジケータの描画
                LoadIndicator loadIndicator = mLoadIndicator;
                if (loadIndicator != null) {
                    // The indicator advances one frame per draw and asks for the next, so it keeps
                    // animating until the pager initializes.
                    Gl.clearColor4f(gl);
                    loadIndicator.draw(gl, mSurface, 0, 0, mSurface.width, mSurface.height);
                    loadIndicator.next();
                    requestRenderIfNeeded();
                }
            }

            // Checked after every frame so drawable-state changes reach the main thread promptly.
            mOnPageDrawNotifier.notifyIfNeeded();
        }

        private void glClearColor (GL10 gl, int color) {
            // Alpha is always 1, so a translucent background color is drawn opaque.
            gl.glClearColor(
                    Color.red(color) / 255f,
                    Color.green(color) / 255f,
                    Color.blue(color) / 255f,
                    1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }

    public interface OnDrawListener {

        /**
         * 現在のシートが描画可能になった際にメインスレッドで呼び出されます。
         */
        void onPageDrawFinished();

        /**
         * 現在のシートが描画可能でない状態になった際にメインスレッドで呼び出されます。
         */
        void onPageDrawMiss();
    }

    /**
     * 表示領域（描画領域）が変更された際に通知を受信するリスナー
     */
    public interface OnDrawingAreaChangedListener {

        /**
         * 表示領域（描画領域）が変更された際に呼び出されます。
         * 表示されているページの状態の集合が表示領域（描画領域）の状態です。
         * このメソッドでは、変化後のページ状態の集合を引数で受け取ります。
         *
         * @param statuses 変更後の状態の集合
         */
        void onDrawingAreaChanged(List<PageStatus> statuses);
    }

    public interface PageManipulationCompleteListener {
        /**
         * {@link BookView#setPageManipulationCompleteListener(PageManipulationCompleteListener)}を
         * 参照してください。<br>
         * @param statuses ページの状態
         */
        void onZoomComplete(List<PageStatus> statuses);
        /**
         * {@link BookView#setPageManipulationCompleteListener(PageManipulationCompleteListener)}を
         * 参照してください。<br>
         * @param statuses ページの状態
         */
        void onScrollComplete(List<PageStatus> statuses);
    }

    /**
     * AccessScroll時のリスナ
     */
    public interface OnAccessScrollListener {
        /**
         * アクセススクロールイベント発行
         *
         * @param id ページのlocation
         * @param isVerticalFit ScaleTypeがFIT_WIDTHならtrue
         * @param isHorizontalFit ScaleTypeがFIT_HEIGHTならtrue
         */
        void onPageShown(String id, boolean isVerticalFit, boolean isHorizontalFit);
    }

    /**
     * ビューワーの状態変化リスナー
     */
    public interface ViewerStageChangeListener {
        /**
         * ビューワのステージが変更されたことを通知します。
         *
         * @param stage 変更後の状態
         */
        void onStageChanged(ViewerStage stage);
    }

    /**
     * Stores the page a touched link belongs to and the link's rectangle in surface pixels.
     */
    private static class LinkHighlightData {
        private final PageStatus mPageStatus;
        private final RectF mLinkRect;

        /**
         * コンストラクタ
         *
         * @param pageStatus ページ状態
         * @param linkRect リンクの視覚的領域(画面左上を基準とした座標から表示領域のpx値)
         */
        LinkHighlightData(PageStatus pageStatus, RectF linkRect) {
            mPageStatus = pageStatus;
            mLinkRect = linkRect;
        }
    }

    public interface OnErrorListener {
        void onError(CgvError cgvError, int pageIndex);
    }

    /**
     * Keeps the last reported status list, so identical areas after repeated scroll or animation
     * frames are not reported twice.
     */
    class OnDrawingAreaChangedNotifier {

        private List<PageStatus> mOldDrawingStatuses;

        private OnDrawingAreaChangedNotifier() {
            clear();
        }

        void onDrawingAreaChanged() {

            BookPager pager = mPager;
            if (pager == null) {
                return;
            }
            List<PageStatus> newStatuses = pager.getCurrentPageStatuses();

            if ((mOldDrawingStatuses != null)
                    && equalsDrawingArea(newStatuses, mOldDrawingStatuses)) {
                return;
            }

            // The link highlight sees the change before the listener, so a highlight whose page
            // moved is already cleared.
            mLinkHighlightManager.onDrawingAreaChanged(newStatuses);

            OnDrawingAreaChangedListener listener = mOnDrawingAreaChangedListener;
            if (listener != null) {
                listener.onDrawingAreaChanged(newStatuses);
            }

            mOldDrawingStatuses = newStatuses;
        }

        private void clear() {
            mOldDrawingStatuses = null;
        }
    }

    /**
     * Reports zoom or scroll completion when a touch ends or the pager initializes, but not while
     * a finger is down or an animation runs. Zoom completion is reported right away.
     */
    class PageManipulationCompleteNotifier {

        private boolean mIsTouchTracking;
        private List<PageStatus> mOldCompleteStatuses;
        private float mOldZoomScale;

        private PageManipulationCompleteNotifier() {
            clear();
        }

        void onTouchEvent(MotionEvent e) {
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouchTracking = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouchTracking = false;
                onScrollComplete();
                break;
            }
        }

        /**
         * On initialization, completion is reported only when no touch or animation is active.
         */
        void onInitialized() {
            if (!mIsTouchTracking &&
                    !isAnimating()) {
                notifyCompleteIfNeeded();
            }
        }

        void onScrollComplete() {
            if (!mIsTouchTracking &&
                    !isAnimating()) {
                resetZoomIfBlankPage();
                notifyCompleteIfNeeded();
            }
        }

        void onZoomComplete() {
            resetZoomIfBlankPage();
            notifyCompleteIfNeeded();
        }

        private void clear() {
            mOldCompleteStatuses = null;
            mOldZoomScale = 0;
        }

        private void notifyCompleteIfNeeded() {
            BookPager pager = mPager;
            PageManipulationCompleteListener listener = mPageManipulationCompleteListener;
            if (pager == null ||
                    listener == null) {
                return;
            }

            List<PageStatus> newCompleteStatuses = pager.getCurrentPageStatuses();
            float newZoomScale = pager.getScale();

            // A scale change always counts as zoom completion. For example, after clear() the
            // stored scale is 0, so the first report is onZoomComplete. Scroll completion needs a
            // changed visible area.
            if ((newZoomScale != mOldZoomScale)) {
                // スケール変更時
                listener.onZoomComplete(newCompleteStatuses);

            } else if (!equalsDrawingArea(newCompleteStatuses, mOldCompleteStatuses)) {
                // スケール変更無し
                // 変化がある場合のみ通知
                listener.onScrollComplete(newCompleteStatuses);
            }

            mOldCompleteStatuses = newCompleteStatuses;
            mOldZoomScale = newZoomScale;
        }

        private void resetZoomIfBlankPage () {
            BookPager pager = mPager;
            if(pager != null &&
                    pager.isBlankSheet(getCurrentPageIndex()) &&
                    isZooming()) {
                // A blank sheet left zoomed is reset to SCALE_MIN at the surface center without
                // animation, bypassing the blank-sheet refusal.
                zoom(mSurface.width / 2.0F, mSurface.height / 2.0F, SCALE_MIN, false, true);
            }
        }
    }

    /**
     * リンクのハイライト管理
     */
    private class LinkHighlightManager {

        /**
         * Holds the touched link while a finger is down. It is cleared on up, on cancel, when the
         * finger leaves the rectangle, or when its page leaves view.
         */
        private LinkHighlightData mHighlightData;
        private int mColor;
        private final float mDensity;

        LinkHighlightManager(Context context) {
            mColor = Color.argb(128, 255, 153, 0);
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        void setColor(int color) {
            mColor = color;
        }

        int getColor() {
            return mColor;
        }

        void onTouchEvent(MotionEvent e) {
            final float x = e.getX();
            final float y = e.getY();

            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                BookPager pager = mPager;
                if (pager == null) {
                    break;
                }

                ClickableMap.HitTestResult result = pager.hitTest(x, y);
                if (result == null) {
                    break;
                }
                PageStatus pageStatus = pager.getPageStatusAt(x, y);
                if (pageStatus == null) {
                    break;
                }

                // リンク部分の表示位置計算
                float scale = pageStatus.getScale();
                float area_left = pageStatus.getDrawingArea().left;
                float area_top = pageStatus.getDrawingArea().top;

                // Maps the link's page box to the screen. For example, area left 100, box left 50
                // and scale 2 give l = 200; the width and height are scaled the same way.
                float l = area_left + result.getBoundingBox().left * scale;
                float t = area_top + result.getBoundingBox().top * scale;
                float r = l + result.getBoundingBox().width() * scale;
                float b = t + result.getBoundingBox().height() * scale;

                RectF rect = new RectF(l, t, r, b);
                mHighlightData = new LinkHighlightData(pageStatus, rect);
                requestRenderIfNeeded();
                break;

            case MotionEvent.ACTION_MOVE:
                LinkHighlightData data = mHighlightData;
                if (data == null) break;

                // Moving outside the link rectangle drops the highlight, which keeps a drag from
                // leaving a stale outline.
                if (!data.mLinkRect.contains(x, y)) {
                    // 範囲外のため初期化
                    clear();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
            }
        }

        void onDrawingAreaChanged(List<PageStatus> newStatuses) {
            LinkHighlightData highlightData = mHighlightData;
            if (highlightData == null) {
                // データがない状態での変化通知はなにもしない
                return;
            }

            // The highlight survives only while its exact page status, meaning index and drawing
            // area, is still visible.
            if (!containsDrawingArea(newStatuses, highlightData.mPageStatus)) {
                // 現在描画されている状態のリスト内に無い場合はハイライトを解除する
                clear();
            }
        }

        void draw(GL10 gl) {
            final LinkHighlightData data = mHighlightData;
            if (data == null) {
                return;
            } else if (mSurface == null) {
                return;
            } else if (mColor == Color.TRANSPARENT) {
                return;
            }

            final GlPaint paint = new GlPaint();
            paint.setColor(mColor);
            // Stroke width is 2 dp times the zoom scale. For example, density 2 at zoom 3 gives 12
            // px.
            paint.setStrokeWidth(mDensity * 2 * getZoomScale());
            paint.setStyle(GlPaint.Style.STROKE);

            Gl.drawRect(gl, mSurface, data.mLinkRect, paint);
        }

        void clear() {
            mHighlightData = null;
            requestRenderIfNeeded();
        }
    }

    /**
     * Reports drawable-state changes of the current sheet once each, posting to the main thread.
     */
    private class OnPageDrawNotifier {

        /**
         * Tri-state: null before any notification, then the last state sent. The first frame
         * therefore always notifies.
         */
        private Boolean mNotifiedDrawableState;

        void notifyIfNeeded () {
            final BookPager pager = mPager;
            final boolean drawable = pager != null && pager.isCurrentSheetDrawable();

            if (drawable && mNotifiedDrawableState == Boolean.TRUE ||
                    !drawable && mNotifiedDrawableState == Boolean.FALSE) {
                return;
            }
            mNotifiedDrawableState = drawable;

            // The listener is read on the main thread, and the call is skipped if the pager was
            // replaced in between.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnDrawListener listener = mOnDrawListener;
                    if (listener != null &&
                            pager == mPager) {
                        if (drawable) {
                            listener.onPageDrawFinished();
                        } else {
                            listener.onPageDrawMiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Access-scroll data for a page that is not current is held by location until
     * onLocationChanged reports that location.
     */
    private class OnAccessScrollNotifier {

        private final HashMap<String, AccessScrollData> mPendingData = new HashMap<String, AccessScrollData>();

        void onPageInitialized (String location, ScaleType scaleType) {
            BookPager pager = mPager;
            if (pager == null) {
                return;
            }

            AccessScrollData data = new AccessScrollData(location, scaleType);

            String currentLocation = pager.getLocation(getCurrentPageIndex());
            // The location must be non-null. A match fires now; otherwise the data waits, and a
            // later entry for the same location replaces it.
            if (location.equals(currentLocation)) {
                notify(data);
            } else {
                mPendingData.put(location, data);
            }
        }

        void onLocationChanged (String location) {
            AccessScrollData data = mPendingData.remove(location);
            if (data == null) {
                return;
            }
            notify(data);
        }

        void notify (AccessScrollData data) {
            OnAccessScrollListener listener = mOnAccessScrollListener;
            if (listener == null) {
                return;
            }
            // FIT_WIDTH reports a vertical fit and FIT_HEIGHT a horizontal fit; FIT_CENTER reports
            // neither.
            boolean verticalFit = data.mScaleType == ScaleType.FIT_WIDTH;
            boolean horizontalFit = data.mScaleType == ScaleType.FIT_HEIGHT;
            listener.onPageShown(data.mLocation, verticalFit, horizontalFit);
        }

        void clearPendingData () {
            mPendingData.clear();
        }
    }

    private static class AccessScrollData{
        private final String mLocation;
        private final ScaleType mScaleType;
        AccessScrollData (String location, ScaleType scaleType) {
            mLocation = location;
            mScaleType = scaleType;
        }
    }

    /**
     * ハイライト
     */
    public static class Highlight {
        /**
         * Equality and hash use only the ID, so two highlights with the same ID but different
         * rectangles count as equal.
         */
        private final String mId;
        private final int mPageIndex;
        private final int mColor;
        private final RectF mRect;

        /**
         * コンストラクタ
         *
         * @param id ハイライトのID
         * @param pageIndex ページインデックス
         * @param color ハイライトの色
         * @param rect ハイライトの領域
         * @throws IllegalArgumentException idがnull / rectがnull、負の位置、または幅・高さが0以下
         */
        public Highlight(String id, int pageIndex, int color, RectF rect) throws IllegalArgumentException {
            if (id == null) {
                throw new IllegalArgumentException("id=null");
            }
            // The rectangle must start at non-negative coordinates and have positive width and
            // height.
            if (rect == null || rect.left < 0 || rect.top < 0 || rect.width() <= 0
                    || rect.height() <= 0) {
                throw new IllegalArgumentException("rect=" + rect);
            }
            mId = id;
            mPageIndex = pageIndex;
            mColor = color;
            mRect = rect;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Highlight && mId.equals(((Highlight) o).mId);
        }

        @Override
        public int hashCode() {
            return mId.hashCode();
        }

        @Override
        public String toString() {
            return "Highlight(id=" + mId + ", pageIndex=" + mPageIndex + ", color=" + mColor + ", rect=" + mRect + ")";
        }

        public String getId() {
            return mId;
        }

        public int getPageIndex() {
            return mPageIndex;
        }

        public int getColor() {
            return mColor;
        }

        public RectF getRect() {
            return mRect;
        }
    }

    /**
     * ページの状態
     */
    public static class PageStatus {
        /**
         * A snapshot of one visible page built by the pager. The displayed area is computed once
         * in the constructor.
         */
        private final String mKey;
        private final int mPageIndex;
        private final int mErrorImageIndex;
        private final Size mSurfaceSize;
        private final Size mSize;
        private final RectF mDrawingArea;
        private final RectF mDisplayedArea;
        private final List<RectF> mLinkBoundingBoxes;
        private final boolean mIsBlankPage;

        PageStatus(String key, int pageIndex, int errorImageIndex, Size surfaceSize, Size size, RectF drawingArea,
                List<RectF> linkBoundingBoxes, boolean isBlankPage) {
            mKey = key;
            mPageIndex = pageIndex;
            mErrorImageIndex = errorImageIndex;
            mSurfaceSize = surfaceSize;
            mSize = size;
            mDrawingArea = drawingArea;
            mDisplayedArea = calculateDisplayedArea(surfaceSize, drawingArea);
            mLinkBoundingBoxes = linkBoundingBoxes;
            mIsBlankPage = isBlankPage;
        }

        @Override
        public String toString() {
            return "PageStatus(key=" + mKey + ", pageIndex=" + mPageIndex + ", errorImageIndex=" + mErrorImageIndex
                    + ", surfaceSize=" + mSurfaceSize + ", size=" + mSize + ", drawingArea=" + mDrawingArea
                    + ", displayedArea=" + mDisplayedArea + ", linkBoundingBoxes=" + mLinkBoundingBoxes
                    + ", isBlankPage=" + mIsBlankPage + ")";
        }

        public String getKey() {
            return mKey;
        }

        public int getPageIndex() {
            return mPageIndex;
        }

        public int getErrorImageIndex() {
            return mErrorImageIndex;
        }

        public Size getSurfaceSize() {
            return mSurfaceSize;
        }

        public Size getSize() {
            return mSize;
        }

        /**
         * Drawn width divided by the page's natural width. For example, 600 px drawn for a 300 px
         * page gives 2.
         */
        public float getScale() {
            return mDrawingArea.width() / mSize.width;
        }

        public RectF getDrawingArea() {
            return mDrawingArea;
        }

        /**
         * 描画領域のうちサーフェス内に表示されている部分を、描画領域に対する割合(%)で返します。
         */
        public RectF getDisplayedArea() {
            return mDisplayedArea;
        }

        public List<RectF> getLinkBoundingBoxes() {
            return mLinkBoundingBoxes;
        }

        public boolean isBlankPage() {
            return mIsBlankPage;
        }

        // サーフェスからはみ出した部分を除いた表示部分を、描画領域に対する割合(%)で求める
        private static RectF calculateDisplayedArea(Size surfaceSize, RectF drawingArea) {
            // Clips the drawing area to the surface and returns the visible part as percentages.
            // For example, on a 1000 px wide surface, left -200 and right 800 give left 20% and
            // right 100%.
            float width = drawingArea.width();
            float height = drawingArea.height();
            float left = drawingArea.left < 0 ? -drawingArea.left : 0;
            float top = drawingArea.top < 0 ? -drawingArea.top : 0;
            float right = drawingArea.right > surfaceSize.width
                    ? width - (drawingArea.right - surfaceSize.width) : width;
            float bottom = drawingArea.bottom > surfaceSize.height
                    ? height - (drawingArea.bottom - surfaceSize.height) : height;
            return new RectF(left / width * 100f, top / height * 100f, right / width * 100f, bottom / height * 100f);
        }
    }

}
