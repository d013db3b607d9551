/*
 * A reader view built on BookPageView that sets up the library configuration for this app, turns
 * taps into link, zoom or page-turn actions, and watches raw touch events for long presses and
 * large drags. The constructors call initialize, which fills mConfiguration. The host must then
 * call initializeEventListener, which casts the context to BwPageViewCallbacks and installs the
 * tap listener; until that runs, mCallbacks is null and the small notify helpers fall back to
 * defaults. The tap listener, touch interception and the page-turn helpers share mCallbacks, the
 * corner tap-area points and the touch-down points. Asynchronous library requests are re-posted
 * through MainHandler before the superclass handles them.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talbeza.bookreader.Axis;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.Configuration;
import com.talbeza.bookreader.PhysicalDirection;
import com.talbeza.bookreader.ResultCallback;
import com.talbeza.bookreader.SearchResult;
import com.talbeza.bookreader.SelectionListener;
import com.talbeza.bookreader.TapEventListener;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.utils.Setting;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Set;

import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.StringUtility;

import timber.log.Timber;

/**
 * アプリ独自に拡張したBookPageView
 */
public class BwPageView extends BookPageView {
    /**
     * Indices into the two-element array from getPageTapArea: slot LEFT holds the bottom-left tap
     * zone and slot RIGHT the bottom-right one.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    /**
     * Sizes of the bottom-corner tap zones, with x measured in from the side edge and y measured
     * up from the bottom edge, as checkPageTapArea reads them. Both stay null until setPageTapArea
     * is called, and getPageTapArea then returns zero sizes.
     */
    private Point leftPageTapArea;
    private Point rightPageTapArea;

    /**
     * Zoom applied by a double tap on a fixed-layout page shown at scale 1. initialize sets the
     * default of 2.0 directly, without calling setMaxClampedScale.
     */
    private float mScaleOnDoubleTap;
    /**
     * Assigned only in checkActivity, so it stays null until initializeEventListener runs;
     * single-tap handling and the notify helpers test it before use.
     */
    private BwPageViewCallbacks mCallbacks;

    /**
     * The DEFAULT pair is applied for animated transitions. The NONE pair sets the threshold and
     * the duration to zero so that page changes are instant.
     */
    private static final float DEFAULT_PAGE_TRANSITION_THRESHOLD = 0.2f;
    private static final int DEFAULT_SLIDE_ANIMATION_DURATION = 250;
    private static final float NONE_PAGE_TRANSITION_THRESHOLD = 0.0f;
    private static final int NONE_SLIDE_ANIMATION_DURATION = 0;

    /**
     * Library configuration object fetched once in initialize; every setter below changes this
     * same object in place.
     */
    private Configuration mConfiguration;

    /**
     * Returned by getCurrentPageNumber(int[]) when it receives a null array.
     */
    public static final int NULL_PAGE_NO = -1;

    Context mContext;

    /**
     * Also raises the clamped zoom limit to twice the double-tap scale, so a scale of 2.0 allows
     * zooming to 4.0.
     */
    void setScaleOnDoubleTap(float scale) {
        mScaleOnDoubleTap = scale;
        setMaxClampedScale(mScaleOnDoubleTap * 2);
    }

    void setConfBackgroundColor(int color) {
        mConfiguration.setBackgroundColor(color);
    }

    void setLockScrollDirection(boolean lock) { mConfiguration.setLockScrollDirection(lock); }

    /**
     * Both constructors run initialize only after the superclass constructor, so getConfiguration
     * is available by then.
     */
    public BwPageView(Context context) {
        super(context);
        initialize(context);
    }

    public BwPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Viewer を初期化する.
     *
     * @param context the Context the view is running in
     */
    private void initialize(Context context) {
        // Kept for string resources in setReflowViewerSettings and for the callbacks cast in
        // initializeEventListener.
        mContext = context;

        // configurationを取得
        mConfiguration = getConfiguration();

        // 空白部分を黒に設定
        mConfiguration.setBlankSpaceColor(Color.BLACK);

        // 見開き時のノド部分を表示しない
        mConfiguration.setGutterDisplayMode(Configuration.GutterDisplayMode.INVISIBLE);

        // ロード中に表示する画像を表示しないよう変更する
        mConfiguration.setLoadingImage(null);
        // Locks scrolling to one axis; setLockScrollDirection can change this later.
        mConfiguration.setLockScrollDirection(true);

        //スライドやページめくりの閾値を設定します
        setPageTransitionThreshold(DEFAULT_PAGE_TRANSITION_THRESHOLD);

        // ダブルタップした時の拡大率を設定
        mScaleOnDoubleTap = 2.0f;

        //ページめくり方向の設定
        setPageChangingGesture(BookPageView.PageChangingGesture.FLICK_AND_SWIPE);

        //見開き時の間隔を設定
        mConfiguration.setInterpageSpace(DeviceUtility.convertDp2Px(10f, getContext()));

        //検索時にハイライト表示の背景色を変更する
        mConfiguration.setSearchHitFocusedBackgroundColor(Color.CYAN);

        // ビューアヘッダーを非表示にする
        mConfiguration.setShowsHeader(false);

        // リフロー書籍に適用されているCSSで、多段組みを解除する
        mConfiguration.setUserStyleSheet( ":not(html) { columns: initial !important; }");

        // ローディング中の表示背景色を設定
        setDrawingColorOnLoading(BookPageView.DrawingColor.BACKGROUND_COLOR);

        setKeepScale(true);

        // Goes through the override below, so the request is posted through MainHandler; the page
        // reference it returns is ignored.
        this.requestPageReference(bookPageUri -> {
        });

        // The listener only logs the selection range when the selection changes; starting and
        // finishing a selection do nothing.
        setSelectionListener(new SelectionListener() {
            @Override
            public void onSelectionStarted() {
                // nop
            }

            @Override
            public void onSelectionChanged() {
                Timber.d("onSelectionChanged called. getSelectionRange=%s", getSelectionRange());
            }

            @Override
            public void onSelectionFinished(final String selectedText) {
                // nop
            }
        });

        // Called after configuration changes, here and in the setters below, whose comments mark
        // it as the redraw step.
        requestAnalysis();
    }

    /**
     * Call once after construction with a context that implements BwPageViewCallbacks; any other
     * context ends in ClassCastException. Before this call no tap listener is installed.
     */
    public void initializeEventListener() {
        checkActivity(mContext);
        setTapEventListener(mTapEventListener);
    }

    private TapEventListener mTapEventListener = new TapEventListener() {
        private BwPageView mBookPageView = BwPageView.this;

        /**
         * Called on single tap. This method will be called immediately after a tap occurring.
         *
         * @param event tap event
         */
        @Override
        public void onSingleTap(final TapEvent event) {
            // Link dispatch runs first, keyed on the URI scheme. A case returns only when its
            // callback accepts the link. Otherwise it breaks out to the corner tap-area handling
            // at the end, so an unhandled link still counts as a screen touch or a page turn.
            Timber.d("onSingleTapConfirmed: x=%f, y=%f, uri=%s", event.getX(), event.getY(), event.getUri());

            if (mCallbacks != null) {
                Uri uri2 = event.getUri();
                if (uri2 != null) {
                    String uriString2 = uri2.toString();
                    Timber.v("uri=%s", uriString2);
                    String scheme2 = uri2.getScheme();
                    if (!StringUtility.isNullOrEmpty(scheme2)) {
                        switch (scheme2) {
                            // The text after the colon must be a decimal page number: "po:12"
                            // calls onInternalLinkTapped(12) and returns. Text that does not parse
                            // is logged, and the tap is then treated as an ordinary tap.
                            case "po":
                            case "so": {
                                // 数値に変換できない場合は通常のタップとして処理する
                                String schemeSpecificPart = uri2.getSchemeSpecificPart();
                                try {
                                    final int bookPageNumber = Integer.parseInt(schemeSpecificPart);
                                    mCallbacks.onInternalLinkTapped(bookPageNumber);
                                    return;
                                } catch (Exception e) {
                                    Timber.v("Exception occurred in Integer.parseInt(%s)", schemeSpecificPart);
                                    break;
                                }
                            }
                            // The text after the colon goes to the String overload unchanged; a
                            // false result lets the tap fall through.
                            case "pno":
                            case "sid": {
                                String schemeSpecificPart = uri2.getSchemeSpecificPart();
                                boolean success = mCallbacks.onInternalLinkTapped(schemeSpecificPart);
                                if (success) {
                                    return;
                                }
                                break;
                            }
                            case "uri":
                            case "uri2": {
                                // 外部リンクが指定された場合の処理
                                String schemeSpecificPart = uri2.getSchemeSpecificPart();
                                // getSchemeSpecificPart leaves out the fragment, so it is added
                                // back: "uri:abc#top" becomes "abc#top", and "uri:abc" stays
                                // "abc".
                                String fragment2 = uri2.getFragment();
                                String str;
                                if (!StringUtility.isNullOrEmpty(fragment2)) {
                                    str = schemeSpecificPart + "#" + fragment2;
                                } else {
                                    str = schemeSpecificPart;
                                }

                                // The type string passed on is "i" for the uri2 scheme and "e" for
                                // the uri scheme, the same "e" that http and https links send.
                                String scheme3 = "uri2";
                                String scheme4;
                                if (scheme2.equals(scheme3)) {
                                    scheme4 = "i";
                                } else {
                                    scheme4 = "e";
                                }

                                boolean success = mCallbacks.onExternalLinkTapped(str, scheme4);
                                if (success) {
                                    return;
                                }
                                break;
                            }
                            case "cus": {
                                // The check runs on the part after "cus:", but the parse runs on
                                // the full string with every "cus:" removed, because
                                // String.replace replaces all occurrences.
                                String schemeSpecificPart = uri2.getSchemeSpecificPart();
                                if (DMagazineUrlScheme.hasCustomUrlScheme(schemeSpecificPart)) {
                                    String uriString3 = uriString2.replace("cus:", "");
                                    DMagazineUrlScheme uri3 = DMagazineUrlScheme.parse(uriString3);
                                    boolean success = mCallbacks.onCustomUrlSchemeTapped(uri3);
                                    if (success) {
                                        return;
                                    }
                                }
                                break;
                            }
                            case "http":
                            case "https": {
                                // UrlがUTF-8エンコードされている場合があるため
                                // デコードして対応する
                                try {
                                    // Decodes the whole URL string, including its scheme.
                                    // URLDecoder also turns '+' into a space. If decoding throws,
                                    // the undecoded string is passed on.
                                    uriString2 = URLDecoder.decode(uriString2, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    Timber.e(e, "Failed to decode Url.");
                                }
                                boolean success = mCallbacks.onExternalLinkTapped(uriString2, "e");
                                if (success) {
                                    return;
                                }
                                break;
                            }
                            default: {
                                // Any other scheme is tested against the app's custom URL scheme
                                // using the full URI string; if it does not match, the tap falls
                                // through.
                                if (DMagazineUrlScheme.hasCustomUrlScheme(uriString2)) {
                                    DMagazineUrlScheme uri = DMagazineUrlScheme.parse(uriString2);
                                    boolean success = mCallbacks.onCustomUrlSchemeTapped(uri);
                                    if (success) {
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                    } else if (event.getTargetType() == TapEventListener.TargetType.INTERNAL_LINK) {
                        // A URI without a scheme on an internal-link target goes to the callback
                        // with the current page number. There is no return here, so the tap-area
                        // check below also runs.
                        mCallbacks.onInternalLinkTapped(uri2, getCurrentPageNumber());
                    }
                }
            }
            // ページめくり用のタップ領域以外は画面タッチとして通知する
            if ((mCallbacks != null && mCallbacks.isThumbnailVisible()) || !checkPageTapArea(event.getX(), event.getY()) || isVerticalPageProgressionDirection()) {
                touchView(event.getX(), event.getY(), Setting.TOUCH_EVENT_CLICK);
                return;
            }
            switchPageOnTouch(event.getX(), event.getY());
        }

        /**
         * Called on double tap. This method will be called immediately after a double
         * tap occurring.
         *
         * @param event tap event
         */
        @Override
        public void onDoubleTap(final TapEvent event) {
            // mCallbacks is dereferenced here without a null check. A fixed-layout page toggles
            // zoom, while a reflow page only reports double taps on images.
            Timber.d("onDoubleTap:isReflow=%s x=%f, y=%f", mCallbacks.isReflow(), event.getX(), event.getY());
            if (!mCallbacks.isReflow()) {
                // The test is exact equality with 1, so any other scale, larger or smaller, resets
                // the view to 1 on a double tap.
                if (mBookPageView.getScale() == 1) {
                    // Zooms in around the tapped point to the configured double-tap scale.
                    mBookPageView.setScale(mScaleOnDoubleTap, new PointF(event.getX(), event.getY()));
                } else {
                    mBookPageView.setScale(1.0f);
                }
            } else {
                Uri uri = event.getUri();
                if (uri != null) {
                    Timber.d("uri=%s", uri);

                    String uriString = uri.toString();
                    if (event.getTargetType() == TapEventListener.TargetType.IMAGE) {
                        // Only IMAGE targets in reflow mode are reported, as the URI's string
                        // form; other reflow double taps do nothing.
                        mCallbacks.onIllustrationDoubleTap(uriString);
                    }
                }
            }
        }

        /**
         * Called on long press. This method will be called immediately after a long press occurring.
         *
         * @param event tap event
         */
        @Override
        public void onLongPress(final TapEvent event) {
            Timber.d("onLongPress: x=%f, y=%f", event.getX(), event.getY());
        }
    };

    public void setPageTapArea(float percent, Point left, Point right) {
        // The Points are stored as given, not copied. Both must be non-null before getPageTapArea
        // will use them.
        leftPageTapArea = left;
        rightPageTapArea = right;
    }

    public Point[] getPageTapArea() {
        // Returns the stored points, or two fresh zero-size points if either one is missing. Zero
        // sizes make checkPageTapArea false for any tap inside the view's bounds.
        Point tapArea[] = new Point[2];

        if (leftPageTapArea != null && rightPageTapArea != null) {
            tapArea[LEFT] = leftPageTapArea;
            tapArea[RIGHT] = rightPageTapArea;
            return tapArea;
        }
        tapArea[LEFT] = new Point();
        tapArea[RIGHT] = new Point();
        tapArea[LEFT].x = 0;
        tapArea[LEFT].y = 0;
        tapArea[RIGHT].x = 0;
        tapArea[RIGHT].y = 0;
        return tapArea;
    }

    public void setReflowViewerSettings(int fontSize, int fontId, int animationType) {
        // Sets the reflow font size and face, takes all three font families from string resources,
        // shows a single page in landscape, and forces horizontal page alignment.
        Timber.d("setReflowViewerSettings(%d, %d, %d)", fontSize, fontId, animationType);
        mConfiguration.setFontSize(fontSize);
        mConfiguration.setFontFace(FontFace.valueOf(fontId).toViewerFontFace());
        mConfiguration.setStandardFontFamily(mContext.getString(R.string.font_family_serif));
        mConfiguration.setSerifFontFamily(mContext.getString(R.string.font_family_serif));
        mConfiguration.setSansSerifFontFamily(mContext.getString(R.string.font_family_sans_serif));
        mConfiguration.setLandscapeSyntheticSpread(Configuration.LandscapeSyntheticSpread.SINGLE);
        // The isReflow flag is true here, so the reflow animation table is used; that method also
        // calls requestAnalysis.
        setPageAnimation(animationType, isVerticalPageProgressionDirection(), true);
        mConfiguration.setPageAlignmentDirection(Axis.HORIZONTAL);
    }

    public void setFontSize(int size) {
        // The font setters re-run requestAnalysis so the new size or face takes effect.
        mConfiguration.setFontSize(size);

        // 再描画
        requestAnalysis();
    }

    public void setFontFace(int fontId) {
        mConfiguration.setFontFace(FontFace.valueOf(fontId).toViewerFontFace());
        // 再描画
        requestAnalysis();
    }

    public void setPageAnimation(int type, boolean isReflow) {
        // Reads the current page progression direction from ViewerActivity instead of taking it as
        // a parameter.
        setPageAnimation(type, isVerticalPageProgressionDirection(), isReflow);
    }

    /**
     * ページ遷移時のアニメーションを設定します.
     * @param type アニメーションタイプ
     * @param isVertical 縦方向のページ送りの場合にtrueを指定します
     * @param isReflow リフロー用のアニメーション処理の場合にtrueを指定します
     */
    private void setPageAnimation(int type, boolean isVertical, boolean isReflow) {
        // 標準のアニメーション設定にする
        setPageTransitionThreshold(DEFAULT_PAGE_TRANSITION_THRESHOLD);
        // The defaults are restored first, so each branch only needs to override them for the
        // no-animation case; otherwise zero values left by an earlier no-animation choice would
        // stay in force.
        setSlideAnimationDuration(DEFAULT_SLIDE_ANIMATION_DURATION);
        // The reflow table wins over the vertical one; a vertical reflow book is only logged.
        // Unknown values mean no animation for the reflow and horizontal tables, but scrolling for
        // the vertical table.
        if (isReflow) {
            if (isVertical) {
                Timber.w("It's a vertical reading and reflow.");
            }
            // リフロー
            switch (PageAnimation.Reflow.toValue(type)) {
                case SLIDE:
                    setPageAnimationType(BookPageView.PageAnimationType.SLIDE);
                    break;
                case CURL:
                    setPageAnimationType(BookPageView.PageAnimationType.CURL);
                    break;
                default:
                    // アニメーション無しを適用
                    setPageTransitionThreshold(NONE_PAGE_TRANSITION_THRESHOLD);
                    setSlideAnimationDuration(NONE_SLIDE_ANIMATION_DURATION);
                    setPageAnimationType(BookPageView.PageAnimationType.SLIDE);
                    break;
            }
        } else if (isVertical) {
            // 縦方向のページ送りの処理
            switch (PageAnimation.Vertical.toValue(type)) {
                case SLIDE:
                    setPageAnimationType(BookPageView.PageAnimationType.SLIDE);
                    break;
                case NONE:
                    // アニメーション無しを適用
                    setPageTransitionThreshold(NONE_PAGE_TRANSITION_THRESHOLD);
                    setSlideAnimationDuration(NONE_SLIDE_ANIMATION_DURATION);
                    setPageAnimationType(BookPageView.PageAnimationType.SLIDE);
                    break;
                default:
                    // スクロール設定が適用される
                    setPageAnimationType(BookPageView.PageAnimationType.SCROLL);
                    break;
            }
        } else {
            // 横方向のページ送りの処理
            switch (PageAnimation.Horizontal.toValue(type)) {
                case SLIDE:
                    setPageAnimationType(BookPageView.PageAnimationType.SLIDE);
                    break;
                default:
                    // アニメーション無しを適用
                    setPageTransitionThreshold(NONE_PAGE_TRANSITION_THRESHOLD);
                    setSlideAnimationDuration(NONE_SLIDE_ANIMATION_DURATION);
                    setPageAnimationType(BookPageView.PageAnimationType.SLIDE);
                    break;
            }
        }
        // 再描画
        requestAnalysis();
    }

    /**
     * ページ送り方向に合わせてページ配置とアニメーションを再設定します.
     *
     * @param animationId page animation type
     */
    public void resetPageAnimation(int animationId, boolean isVerticalPage, boolean isReflow) {
        // Vertical reading aligns pages vertically, uses a scrollable single spread in landscape,
        // and always uses the vertical animation table with isReflow forced to false. Horizontal
        // reading uses double spreads and passes isReflow through.
        if (isVerticalPage) {
            if (isReflow) {
                Timber.w("It's a vertical reading and reflow.");
            }
            mConfiguration.setPageAlignmentDirection(Axis.VERTICAL);
            mConfiguration.setLandscapeSyntheticSpread(Configuration.LandscapeSyntheticSpread.SINGLE_SCROLLABLE);
            setPageAnimation(animationId, true, false);
        } else {
            mConfiguration.setPageAlignmentDirection(Axis.HORIZONTAL);
            mConfiguration.setLandscapeSyntheticSpread(Configuration.LandscapeSyntheticSpread.DOUBLE);
            setPageAnimation(animationId, false, isReflow);
        }
    }

    /**
     * True when the tap falls in the bottom-left or bottom-right corner rectangle. For example,
     * with width 1000, height 2000 and a right zone of (150, 300), the tap (900, 1800) gives 900 >
     * 850 and 1800 > 1700, so it is true. All comparisons are strict, so the zone edges do not
     * count.
     */
    private boolean checkPageTapArea(float x, float y) {
        int width = this.getWidth();
        int height = this.getHeight();

        Point[] tapArea = getPageTapArea();

        int left_bottom_x = tapArea[LEFT].x;
        int left_bottom_y = tapArea[LEFT].y;
        int right_bottom_x = tapArea[RIGHT].x;
        int right_bottom_y = tapArea[RIGHT].y;

        if ((x < left_bottom_x && y > height - left_bottom_y)) {
            return true;
        }
        return x > width - right_bottom_x && y > height - right_bottom_y;
    }

    private static String actionToString(int action) {
        // Helper used only to format actions in log messages.
        return MotionEvent.actionToString(action);
    }

    /**
     * The first field marks a pending long press and is cleared when the press fires or is
     * cancelled. The second is the gesture's start point for drag detection. The flag records
     * whether a long click was consumed.
     */
    private PointF mLastTouchDownPoint = null;
    private PointF mFirstTouchDownPoint = null;
    /**
     * Bound to the main looper, so the long-press runnable runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsInterceptTouchEvent = false;
    /**
     * Runs 400 ms after ACTION_DOWN unless it is cancelled first. If the callback consumes the
     * long click, the next onInterceptTouchEvent call intercepts the gesture.
     */
    private final Runnable mLongPressEvent = new Runnable() {
        @Override
        public void run() {
            if (mLastTouchDownPoint != null) {
                // 長押しが処理された場合, 以降のタッチイベントを横取りする.
                mIsInterceptTouchEvent = touchView(mLastTouchDownPoint.x, mLastTouchDownPoint.y, Setting.TOUCH_EVENT_LONG_CLICK);
                mLastTouchDownPoint = null;
                Timber.d("mLongPressEvent.run(): mIsInterceptTouchEvent=%s", mIsInterceptTouchEvent);
            }
         }
    };
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Any action other than a move, or a move of more than 50 px on either axis, cancels the
        // pending long press. Because this runs before the DOWN branch, a new touch-down also
        // clears a leftover runnable first.
        if (mLastTouchDownPoint != null) {
            if (action != MotionEvent.ACTION_MOVE
                    || Math.abs(mLastTouchDownPoint.x - x) > 50.0f
                    || Math.abs(mLastTouchDownPoint.y - y) > 50.0f) {
                Timber.d("onInterceptTouchEvent(%s: %f, %f): Cancel mLongPressEvent.", actionToString(action), x, y);
                mHandler.removeCallbacks(mLongPressEvent);
                mLastTouchDownPoint = null;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            Timber.d("onInterceptTouchEvent(%s: %f, %f): Post mLongPressEvent.", actionToString(action), x, y);
            mLastTouchDownPoint = new PointF(x, y);
            mFirstTouchDownPoint = new PointF(event.getX(), event.getY());
            // Each ACTION_DOWN reschedules the long press and clears the interception flag left by
            // the previous gesture.
            mHandler.postDelayed(mLongPressEvent, 400);
            mIsInterceptTouchEvent = false;
        }

        // Under ViewGroup rules, once this method returns true the rest of the gesture goes
        // directly to onTouchEvent. That is why the current event is fed to onTouchEvent by hand
        // and the flag is only needed for one call.
        boolean isIntercepted = mIsInterceptTouchEvent || super.onInterceptTouchEvent(event);
        if (isIntercepted) {

            Timber.d("onInterceptTouchEvent(%s: %f, %f): Intercept following events.", actionToString(action), x, y);
            this.onTouchEvent(event);
            mIsInterceptTouchEvent = false;
        }
        Timber.v("onInterceptTouchEvent(%s: %f, %f) -> %s", actionToString(action), x, y, isIntercepted);

        // 大きく移動した場合はメニューを閉じる
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
            if (mFirstTouchDownPoint != null) {
                Timber.d("onInterceptTouchEvent eventX=%f, mFirstTouchDownPoint.x=%f", x, mFirstTouchDownPoint.x);
                if (Math.abs(mFirstTouchDownPoint.x - x) > 170.0f || Math.abs(mFirstTouchDownPoint.y - y) > 170.0f) {
                    Timber.d("onInterceptTouchEvent delete menu",actionToString(action), x, y);
                    offMenu();
                    touchView(x, y, Setting.TOUCH_EVENT_FLING);
                    mFirstTouchDownPoint = null;
                }
            }
        }
        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction keeps the pointer-index bits, so secondary-pointer actions fall to the default
        // case.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        Timber.v("onTouchEvent(%s: %f, %f)", actionToString(action), x, y);

        boolean consumed = true;
        // Moves and lifts are forwarded to the callback, and its result decides whether the event
        // is consumed. A cancel is reported the same way as a lift, and ACTION_DOWN and the rest
        // return false.
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                consumed = touchView(x, y, Setting.TOUCH_EVENT_MOVE);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                consumed = touchView(x, y, Setting.TOUCH_EVENT_ACTION_UP);
                break;
            }
            default: {
                consumed = false;
                Timber.d("onTouchEvent(%s: %f, %f): Ignore action.", actionToString(action), x, y);
            }
        }

        Timber.v("onTouchEvent:   -> %s", consumed);
        return consumed;
    }

    /**
     * ノンブルエリアのタッチ処理
     *
     * @param x 座標x
     * @param y 座標y
     */
    private void switchPageOnTouch(float x, float y) {
        // Reached from onSingleTap for corner taps. It moves toward the tapped half of the view,
        // and closes the menu only when goNeighborPage reports that the page actually changed.
        PhysicalDirection direction = computeTapDirection(x, y);
        if ((direction != null) && goNeighborPage(direction, null)) {
            // ページ移動が発生した場合、ボトムメニューが表示されたままになっている可能性がある
            offMenu();
        }
    }

    /**
     * タップしたエリアによって要求された方向を返します
     * @param x 座標x
     * @param y 座標y
     * @return 要求された方向
     */
    private PhysicalDirection computeTapDirection(float x, float y) {
        // With vertical progression the top or bottom half of the height decides the direction;
        // otherwise the left or right half of the width does.
        if (isVerticalPageProgressionDirection()) {
            return computeVerticalTapDirection(y);
        }

        return computeHorizontalTapDirection(x);
    }

    /**
     * タップしたエリアによって要求された方向（横方向）を返します
     * @param x 座標x
     * @return 要求された方向
     */
    private PhysicalDirection computeHorizontalTapDirection(float x) {
        // A tap exactly on the midline goes RIGHT: with width 1080, x=540 is not less than 540.
        if (x < (getWidth() / 2f)) {
            return PhysicalDirection.LEFT;
        }
        return PhysicalDirection.RIGHT;
    }

    /**
     * タップしたエリアによって要求された方向（縦方向）を返します
     * @param y 座標y
     * @return 要求された方向
     */
    private PhysicalDirection computeVerticalTapDirection(float y) {
        // A tap exactly on the horizontal midline goes DOWN.
        if (y < (getHeight() / 2f)) {
            return PhysicalDirection.UP;
        }
        return PhysicalDirection.DOWN;
    }

    /**
     * ページ送り方向が縦方向かどうかを返します
     * @return true：縦方向、false：横方向
     */
    private boolean isVerticalPageProgressionDirection() {
        // A missing direction counts as horizontal. Any value other than LEFT_TO_RIGHT or
        // RIGHT_TO_LEFT counts as vertical.
        if (ViewerActivity.getPageProgressionDirection() == null) {
            return false;
        }

        switch (ViewerActivity.getPageProgressionDirection()) {
            case LEFT_TO_RIGHT:
            case RIGHT_TO_LEFT:
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * アイテムの選択を通知します
     */
    private boolean selectItem() {
        if (mCallbacks != null) {
            return mCallbacks.onItemSelected(0, 0);
        }
        return true;
    }

    /**
     * Viewerでタッチしたイベントに通知します
     */
    private boolean touchView(float x, float y, int action) {
        // With no callbacks it returns true, so onTouchEvent then reports the event as consumed.
        if (mCallbacks != null) {
            return mCallbacks.onScreenTouched(x, y, action);
        }
        return true;
    }

    /**
     * メニューを閉じるよう通知します
     */
    private void offMenu() {
        // Does nothing until initializeEventListener has set the callbacks.
        if (mCallbacks != null) {
            mCallbacks.onMenuOff();
        }
    }

    /**
     * viewでタッチアップされた際のイベントに通知します
     */
    private void touchUp() {
        if (mCallbacks != null) {
            mCallbacks.onTouchedUp();
        }
    }

    private void checkActivity(Context context) {
        try {
            // The cast either succeeds or is rethrown with a message asking the Activity to
            // implement the callbacks interface.
            mCallbacks = (BwPageViewCallbacks) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(
                    "Activity must implement BwPageViewCallffbacks.");
        }
    }

    /**
     * Implemented by the hosting context. For the boolean link methods, true means the link was
     * handled and stops single-tap processing; false lets the tap continue to the corner-area
     * check.
     */
    public interface BwPageViewCallbacks {
        void onInternalLinkTapped(final int bookPageNumber);
        void onInternalLinkTapped(Uri uri, int currentPageNo);
        boolean onInternalLinkTapped(final String pageNumber);
        boolean onExternalLinkTapped(final String url, final String urlType);
        boolean onCustomUrlSchemeTapped(DMagazineUrlScheme uri);
        void onIllustrationDoubleTap(final String url);
        boolean onScreenTouched(float x, float y, int action);
        boolean onItemSelected(int width, int height);
        boolean isThumbnailVisible();
        boolean isReflow();
        void onMenuOff();
        void onTouchedUp();
    }

    /**
     * 表示中のページに対応するACS Bookmarkをメインスレッドで取得します
     */
    @Override
    public void requestAcsBookmark(ResultCallback<Uri> callback) {
        // Null bookmarks give a null result. With more than two bookmarks the second is used.
        // Otherwise the last is used if the final page is on screen, else the first; for example,
        // [a, b] showing the book's last page gives b.
        MainHandler.post(() -> this.requestAcsBookmarks(bookmarks -> {
            Timber.d("requestAcsBookmark() uris=%s", Arrays.toString(bookmarks));
            if (bookmarks == null) {
                callback.accept(null);
                return;
            }
            Uri acsBookmark = null;
            if (bookmarks.length > 2) {
                acsBookmark = bookmarks[1];
            } else {
                if (isContainsLastPage()) {
                    acsBookmark = bookmarks[bookmarks.length - 1];
                } else {
                    acsBookmark = bookmarks[0];
                }
            }
            Timber.d("requestAcsBookmark() callback acsBookmark=%s", acsBookmark);
            callback.accept(acsBookmark);
        }));
    }

    /**
     * メインスレッドで実行します.
     *
     * @param callback the non-null object.
     */
    @Override
    public void requestPageReference(ResultCallback<Uri> callback) {
        // The library call is posted through MainHandler; the search and page-number overrides
        // below follow the same pattern.
        MainHandler.post(() -> super.requestPageReference(callback));
    }

    /**
     * メインスレッドで実行します.
     *
     * @param callback the non-null object.
     */
    @Override
    public void searchNext(ResultCallback<SearchResult> callback) {
        MainHandler.post(() -> super.searchNext(callback));
    }

    /**
     * メインスレッドで実行します.
     *
     * @param callback the non-null object.
     */
    @Override
    public void searchPrevious(ResultCallback<SearchResult> callback) {
        MainHandler.post(() -> super.searchPrevious(callback));
    }

    /**
     * メインスレッドで実行します.
     *
     * @param query a search query.
     * @param searchFromBookPageNumber BookPage number that is search origin
     * @param searchOptions search options
     * @param callback the non-null object.
     */
    @Override
    public void startSearch(String query, int searchFromBookPageNumber, Set<BookPageView.SearchOption> searchOptions, ResultCallback<SearchResult> callback) {
        MainHandler.post(() -> super.startSearch(query, searchFromBookPageNumber, searchOptions, callback));
    }

    /**
     * メインスレッドで実行します.
     *
     * @param callback the non-null object.
     */
    @Override
    public void requestCurrentPageNumbers(ResultCallback<int[]> callback) {
        MainHandler.post(() -> super.requestCurrentPageNumbers(callback));
    }

    public int getCurrentPageNumber() {
        // Reads the displayed page numbers from the view and chooses one with the overload below.
        final int[] number = getCurrentPageNumbers();
        return getCurrentPageNumber(number);
    }

    /**
     * A null array gives NULL_PAGE_NO. The more-than-two branch and the last-page test read
     * getCurrentPageNumbers again, and only the first-entry fallback uses the argument. For
     * example, with a total of 10, [9, 10] gives 10 and [7, 8] gives 7.
     */
    public int getCurrentPageNumber(int[] pageNumbers) {
        int pageNumber;
        if (pageNumbers == null) {
            pageNumber = NULL_PAGE_NO;
        } else if (pageNumbers.length > 2) {
            int[] pageNumber2Pages = getCurrentPageNumbers();
            pageNumber = pageNumber2Pages[1];
        } else {
            final int pageNumber2Pages = getCurrentPageNumbers()[getCurrentPageNumbers().length -1];
            if (pageNumber2Pages != getTotalPageCount()) {
                pageNumber = pageNumbers[0];
            } else {
                pageNumber = pageNumber2Pages;
            }
        }
        return pageNumber;
    }

    /**
     * 表示中のページに最終ページが含まれているかを判定します。
     */
    public boolean isContainsLastPage() {
        final int[] pageNumbers = getCurrentPageNumbers();
        // True only when the last displayed number equals the total page count; a null array gives
        // false.
        boolean result = pageNumbers != null && pageNumbers[pageNumbers.length - 1] == getTotalPageCount();
        Timber.d("return %s",result);
        return result;
    }
}
