/*
 * Wraps one of two rendering delegates, a PageViewNovel or a PageViewComic, inside a FrameLayout
 * and forwards almost every call to the delegate that mIsComicMode selects. Comic mode applies
 * only to a BookEPUB whose OCF container is an AbstractJSONContainer while the animation type is
 * SCROLL; any other book gets the novel delegate. Settings and listeners are copied into fields so
 * that changeView, which finishes the old delegate and builds a new one, can replay them onto the
 * replacement. Getters refresh those fields from the live delegate. With no delegate, calls only
 * update the fields or return a neutral value such as null, false, -1 or Integer.MIN_VALUE.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.util.epub.AbstractJSONContainer;
import com.talbeza.util.epub.DynamicAdvertisement;

import java.io.Serializable;
import java.util.EventListener;
import java.util.List;
import java.util.Set;

/**
 * The class implements SearchManager itself and relays each search call to the delegate's manager.
 * Callers can therefore keep one SearchManager reference while delegates are destroyed and rebuilt
 * underneath it.
 */
public class PageView extends FrameLayout implements SearchManager {

    private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE    = LogicalDirection.BACKWARD;

    public static final boolean PERFORMANCE_LOG = false;

    /**
     * Only the starting value of mMaxClampedScale. The constructor overwrites it with the
     * temporary novel delegate's value when getDefaultSetting calls getMaxClampedScale.
     */
    private static final float DEFAULT_MAX_CLAMPED_SCALE = 4.0f;

    /**
     * Context and attribute set are kept because changeView builds every new delegate from the
     * same pair this view was inflated with.
     */
    private Context mContext = null;
    private AttributeSet mAttributeSet = null;
    /**
     * Chooses which delegate field each forwarding method consults. It is set by setContents and
     * changeViewByAnimationType. It must be false during construction so that the default-reading
     * getters reach the temporary PageViewNovel.
     */
    private boolean mIsComicMode;
    /**
     * After changeView at most one of these two is non-null, because it finishes and removes both
     * before creating the one selected by mIsComicMode. Before the first setContents both are
     * null.
     */
    private PageViewNovel mPageViewNovel;
    private PageViewComic mPageViewComic;
    /**
     * These initialisers are only fallbacks. getDefaultSetting replaces the animation type,
     * duration, animation flag, threshold and fling flag with the novel delegate's defaults. It
     * never reads scroll direction or the neighbour-page action, so those two keep the values
     * written here.
     */
    private AnimationType mAnimationType = AnimationType.CURL;
    private ScrollDirection mScrollDirection = ScrollDirection.HORIZONTAL;
    private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;
    private int mSlideAnimationDuration = 250;
    private boolean mScrollAnimationEnabled = true;
    private float mPageSwitchThresholdRatio = 0.5f;
    private boolean mSheetSwitchByFlingEnabledWhenScaling = true;
    /**
     * Written only by setGestureDetector and replayed by changeView when non-null.
     * getGestureDetector never reads this field; it asks the delegate.
     */
    private GestureDetector mGestureDetector = null;
    /**
     * Replayed onto a new delegate only when non-null. getContentsPreviewID returns the delegate's
     * value instead of this field.
     */
    private String mContentPreviewID;

    //PageView state
    // 画像ロード中スピナーの表示ON/OFF
    private Drawable mLoadingImage = null;
    /**
     * Passed to every new delegate unconditionally, so the default 0 is also sent when no colour
     * was ever set.
     */
    private int mLoadingImageBackgroundColor = 0;
    // ズーム操作によるページ拡大縮小を可能にするならtrue
    private boolean mPinchEnabled = true;
    /**
     * Deprecated zoom limit. It is replayed like the others and refreshed by the deprecated
     * getter.
     */
    private float mMaxZoomRate = 4.0f;
    private float mMaxClampedScale = DEFAULT_MAX_CLAMPED_SCALE;
    /**
     * Overwritten in the constructor with the novel delegate's default. After that it changes only
     * through setMinDynamicScale or a getter refresh.
     */
    private float mMinDynamicScale = 0.0f;
    private int mDefaultColor = Color.BLACK;
    /**
     * Replayed only when non-null. Passing null to setHighlightPaint reaches the current delegate,
     * but a later delegate keeps its own default paint.
     */
    private Paint mHighlightPaint = null;
    private ScaleListener mScaleListener = null;
    /**
     * mKeepScale is replayed by changeView. mScale is not, so a rebuilt delegate starts at its own
     * scale, whatever setScale stored here.
     */
    private boolean mKeepScale = false;
    private float mScale;

    private PageAnalyticsListener mPageAnalyticsListener = null;
    /**
     * Defaults to true but is replaced by the novel delegate's default during construction through
     * getGutterIsDrawn.
     */
    private boolean mGutterDrawn = true;
    private boolean mUserEventListenerEnabled = false;  //ユーザイベント通知の有効フラグ
    /**
     * The comic branch of changeView replays these drawables only when non-null. The novel branch
     * passes them even when null.
     */
    private Drawable mHorizontalScrollIndicator = null;
    private Drawable mVerticalScrollIndicator   = null;
    /**
     * From here to the selection colour, these are caller-supplied listeners and options. Each is
     * stored so changeView can hand it to the next delegate.
     */
    private AnalysisListener mAnalysisListener = null;

    private PageChangeFailureListener mPageChangeFailureListener = null;
    private BadContentListener mBadContentListener = null;

    private DrawListener mDrawListener = null;
    private LowResolutionModeListener mLowResolutionModeListener;
    private OutOfMemoryErrorHandler mOutOfMemoryErrorHandler = null;
    /**
     * mSearchManager caches the active delegate's manager as fetched by getSearchManager.
     * mSearchResultReceiver is kept so that each newly fetched manager receives the same receiver.
     */
    private SearchManager mSearchManager;
    private SearchManager.ResultReceiver mSearchResultReceiver;
    private SelectionListener mSelectionListener;
    private CustomViewListener mCustomViewListener;
    /**
     * Set only through the public setters. They reach a new delegate only when the matching
     * default flag below is false.
     */
    private SelectionHandle mStartSelectionHandle;
    private SelectionHandle mEndSelectionHandle;
    /**
     * Read from the novel delegate during construction, then replayed unconditionally by
     * changeView.
     */
    private int mSelectionHighlightColor;

    private HighlightListener mHighlightListener;
    private UserEventListener mUserEventListener;
    /**
     * Named as it stands. It holds the content message listener passed through setMessageListener.
     */
    private ContentMessage.ContentMessageListener mACSMessageListener = null;

    /**
     * These flags stay true until setStartSelectionHandle or setEndSelectionHandle runs. While a
     * flag is true, changeView leaves the new delegate's own handle in place rather than pushing a
     * null field.
     */
    private boolean mIsStartSelectionHandleDefault = true;
    private boolean mIsEndSelectionHandleDefault = true;
    private OnPageChangedListener mOnPageChangedListener = null;
    
    /**
     * Media presentation options. Each is replayed by changeView only when non-null.
     */
    private View         mVideoLoadingProgressView;
    private Bitmap       mDefaultVideoPoster;
    private ExternalMediaPlayerListener mExternalMediaPlayerListener;

    /**
     * Only the novel delegate receives this flag. The comic branch of changeView never sets it.
     */
    private boolean mScalesContentLayoutToDensity = true;

    /**
     * Recreated for every new delegate in changeView. The old instance is cleared and finished
     * there first, because it was bound to the delegate being discarded.
     */
    private LinkHighlightManager mLinkHighlightManager;
    private LinkAreaHighlightViewProvider mLinkAreaHighlightViewProvider;

    /**
     * Replayed unconditionally by changeView in both modes.
     */
    private boolean mFlickSwitchingEnabled = false;
    private ProgressDialogManager mProgressDialogManager = null;

    /**
     * Registered through setScalingListener and handed to each delegate's setScalingListener.
     */
    private ScaleProgressListener mScaleProgressListener = null;

    // 広告の情報源
    private String mAdvertisement;
    /**
     * Given to a delegate in advertisementDeploymentComic or advertisementDeploymentNovel only
     * when non-null. A null provider leaves the delegate's previous provider untouched.
     */
    private AdvertisementViewProvider mAdvertisementViewProvider = null;

    /**
     * SCROLL is the only value that can switch a JSON-container EPUB into comic mode, so changing
     * to or from it can rebuild the delegate.
     */
    public enum AnimationType {
        @Deprecated
        UNKNOWN, SLIDE_WITHOUT_ANIMATION, CURL, SLIDE, SCROLL, NONE
    }

    public enum ScrollDirection {
        UNKNOWN, VERTICAL, HORIZONTAL
    }

    /**
     * Choosing PLAY_ON_EXTERNAL_MEDIA_PLAYER in setAudioPlayingType also forces both
     * MediaPlayerType fields to EXTERNAL_ALWAYS.
     */
    public enum AudioPlayingType {
        PAUSE_ON_PAGE_CHANGE,
        PAUSE_ON_FILE_CHANGE,
        @Deprecated
        PLAY_ON_EXTERNAL_MEDIA_PLAYER
    }

    public enum ScrollState {
        SCROLL_START_TO_LEFT,   // スクロール 左:始まり位置にて            本クラスでは発行せず
        SCROLL_START_TO_RIGHT,  // スクロール 右:始まり位置にて            本クラスでは発行せず
        SCROLL_FINISHED,        // スクロール 終端、又は、ユーザのタッチ操作原因でスクロールが停止
        SCROLLING               // スクロール中、又は、マルチタッチ操作でページが拡大された状態(等倍時以外)
    }

    /**
     * Consumed only by the novel delegate. The comic delegate never receives either player type.
     */
    public enum MediaPlayerType {
        DEPEND_ON_CONTENTS,
        EXTERNAL_ALWAYS,
    }

    // audio, iframe, video再生の種類指定の設定
    private AudioPlayingType mAudioPlayingType = AudioPlayingType.PAUSE_ON_PAGE_CHANGE;
    /**
     * Both start as DEPEND_ON_CONTENTS. They change through their setters or as a side effect of
     * setAudioPlayingType, and changeView replays them only in novel mode.
     */
    private MediaPlayerType mAudioPlayerType = MediaPlayerType.DEPEND_ON_CONTENTS;
    private MediaPlayerType mVideoPlayerType = MediaPlayerType.DEPEND_ON_CONTENTS;
    
    /**
     * Chains to the two-argument constructor with a null attribute set, which already reads the
     * defaults. The body then resets the same fields and runs the read-and-discard sequence once
     * more with another temporary PageViewNovel.
     */
    public PageView(Context context) {
        this(context, null);
        mContext = context;
        mAttributeSet = null;

        mIsComicMode = false;
        mPageViewNovel = new PageViewNovel(mContext, mAttributeSet);
        getDefaultSetting();

        // デフォルト値の取得後は破棄する
        mPageViewNovel.finish();
        mPageViewNovel = null;
    }

    /**
     * Reads every mirrored setting from a throwaway PageViewNovel so the fields start with that
     * delegate's defaults, then finishes and drops it. No child view exists until setContents, or
     * a mode change, calls changeView.
     */
    public PageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mAttributeSet = attributeSet;
        mContext = context;

        mIsComicMode = false;
        // A delegate must exist while getDefaultSetting runs, because each getter copies into its
        // field only when the active delegate is non-null.
        mPageViewNovel = new PageViewNovel(mContext, mAttributeSet);
        getDefaultSetting();

        // デフォルト値の取得後は破棄する
        mPageViewNovel.finish();
        // From here until setContents, each forwarding method finds no delegate and works purely
        // on the fields.
        mPageViewNovel = null;
    }

    /**
     * Each getter is called only for its side effect: it copies the delegate's value into the
     * matching field, and the return value is dropped. The resulting field values are what
     * changeView later replays onto the first real delegate.
     */
    private void getDefaultSetting() {
        // アニメーション種別
        getAnimationType();
        // スライドアニメーション定義
        getSlideAnimationDuration();
        // スクロールアニメの有無
        isScrollAnimationEnabled();
        // ページめくり発動フリック用
        getPageSwitchThresholdRatio();
        // スケール中の左右フリックによる左右ページのメニューフリックを許可するならtrue
        isSheetSwitchByFlingEnabledWhenScaling();
        getGutterIsDrawn();
        getScrollDirectionIsLocked();
        // ユーザイベント通知の有効フラグ
        isUserEventListenerEnabled();
        getSelectionHighlightColor();
        // ズーム操作によるページ拡大縮小を可能にするならtrue
        isPinchEnabled();
        getMaxZoomRate();
        getMaxClampedScale();
        getMinDynamicScale();
        getDefaultColor();
        getScalingFrameColor();
        getInterpageSpace();
        getInterpageSpaceColor();
        // Unlike the calls above, these three return a value without storing it.
        // mContentPreviewID, mKeepScale and mScalesContentLayoutToDensity therefore keep their own
        // initial values.
        getContentsPreviewID();
        getKeepScale();
        scalesContentLayoutToDensity();
    }

    /**
     * This is the pattern most getters below share: refresh the field from the active delegate
     * when there is one, otherwise return the last stored value. The field stays in sync for
     * changeView to replay.
     */
    public AnimationType getAnimationType() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mAnimationType = mPageViewComic.getAnimationType();
            }
        } else {
            if (mPageViewNovel != null) {
                mAnimationType = mPageViewNovel.getAnimationType();
            }
        }
        return mAnimationType;
    }

    /**
     * Rejects null with a NullPointerException. It stores and forwards the type, then lets
     * changeViewByAnimationType decide whether the delegate must be replaced, since comic mode
     * depends on the animation type.
     */
    public void setAnimationType(AnimationType animationType) {
        if (animationType == null) {
            throw new NullPointerException();
        }

        // The field and the delegate are both updated before changeViewByAnimationType runs.
        // isComicMode reads the type through getAnimationType, so it sees the new value whether or
        // not a delegate exists.
        mAnimationType = animationType;

        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setAnimationType(animationType);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setAnimationType(animationType);
            }
        }

        // ページを作成し直す。
        // モードに変更があった場合にページを作り直すようにする
        changeViewByAnimationType();
    }

    /**
     * Rebuilds the delegate only when the new animation type flips the mode. Example: a
     * JSON-container EPUB shown in novel mode is switched to SCROLL. isComicMode turns true, the
     * current page reference is captured and setContents reopens the book in a new comic delegate
     * at that position.
     */
    private void changeViewByAnimationType() {
        // The book is fetched before mIsComicMode changes, because getBook would look at the
        // other, null delegate afterwards. It is null when there is no delegate or nothing is
        // loaded.
        Book book = getBook();

        boolean isComicMode;
        isComicMode = isComicMode(book);

        // If the mode stays the same, the existing delegate is kept and only redrawn.
        if (mIsComicMode != isComicMode) {
            mIsComicMode = isComicMode(book);

            // 変更前の表示位置
            Serializable pageReference = null;

            // The delegate is picked by nullness rather than by mIsComicMode, since the flag has
            // just been flipped. The comic delegate is checked first, and the reference is
            // captured before setContents destroys that delegate.
            if (mPageViewComic != null) {
                pageReference = mPageViewComic.getPageReference();
            } else if (mPageViewNovel != null) {
                pageReference = mPageViewNovel.getPageReference();
            }

            // With a book, setContents rebuilds the delegate and reloads it, restoring the
            // position when a reference was available.
            if (book != null) {
                if (pageReference != null) {
                    setContents(book, pageReference);
                } else {
                    setContents(book);
                }
            } else {
                // Without a book there is nothing to reload, so only an empty delegate of the new
                // mode is built.
                changeView();
            }

        } else {
            if (book != null) {
                // The mode is unchanged, so the page is just invalidated with false, which skips
                // rebuilding the advertisement manager.
                invalidatePage(false);
            }
        }
    }

    /**
     * Null is rejected with a NullPointerException. changeView replays the stored direction before
     * the animation type onto each new delegate.
     */
    public void setScrollDirection(ScrollDirection scrollDirection) {
        if (scrollDirection == null) {
            throw new NullPointerException();
        }

        mScrollDirection = scrollDirection;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setScrollDirection(scrollDirection);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setScrollDirection(scrollDirection);
            }
        }
    }

    public ScrollDirection getScrollDirection() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mScrollDirection = mPageViewComic.getScrollDirection();
            }
        } else {
            if (mPageViewNovel != null) {
                mScrollDirection = mPageViewNovel.getScrollDirection();
            }
        }
        return mScrollDirection;
    }

    // 隣ページ遷移動作
    public ScrollAction getGoNeighborPageScrollAction() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mGoNeighborPageScrollAction = mPageViewComic.getGoNeighborPageScrollAction();
            }
        } else {
            if (mPageViewNovel != null) {
                mGoNeighborPageScrollAction = mPageViewNovel.getGoNeighborPageScrollAction();
            }
        }
        return mGoNeighborPageScrollAction;
    }

    /**
     * Null is accepted and forwarded. changeView skips a null action, so a rebuilt delegate then
     * keeps its own default.
     */
    public void setGoNeighborPageScrollAction(ScrollAction scrollAction) {
        mGoNeighborPageScrollAction = scrollAction;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setGoNeighborPageScrollAction(scrollAction);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setGoNeighborPageScrollAction(scrollAction);
            }
        }
    }

    // スライドアニメーション定義
    public int getSlideAnimationDuration() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mSlideAnimationDuration = mPageViewComic.getSlideAnimationDuration();
            }
        } else {
            if (mPageViewNovel != null) {
                mSlideAnimationDuration = mPageViewNovel.getSlideAnimationDuration();
            }
        }
        return mSlideAnimationDuration;
    }

    /**
     * Stored and replayed unconditionally by changeView, so the duration survives a switch between
     * comic and novel mode.
     */
    public void setSlideAnimationDuration(int slideAnimationDuration) {
        mSlideAnimationDuration = slideAnimationDuration;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setSlideAnimationDuration(slideAnimationDuration);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setSlideAnimationDuration(slideAnimationDuration);
            }
        }
    }

    // スクロールアニメの有無取得
    public boolean isScrollAnimationEnabled() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mScrollAnimationEnabled = mPageViewComic.isScrollAnimationEnabled();
            }
        } else {
            if (mPageViewNovel != null) {
                mScrollAnimationEnabled = mPageViewNovel.isScrollAnimationEnabled();
            }
        }
        return mScrollAnimationEnabled;
    }

    // スクロールアニメの有無設定
    public void setScrollAnimationEnabled(boolean value) {
        mScrollAnimationEnabled = value;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setScrollAnimationEnabled(value);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setScrollAnimationEnabled(value);
            }
        }
    }

    // ページめくり発動フリック用
    public float getPageSwitchThresholdRatio() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageSwitchThresholdRatio = mPageViewComic.getPageSwitchThresholdRatio();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageSwitchThresholdRatio = mPageViewNovel.getPageSwitchThresholdRatio();
            }
        }
        return mPageSwitchThresholdRatio;
    }

    public void setPageSwitchThresholdRatio(float thresholdRatio) {
        mPageSwitchThresholdRatio = thresholdRatio;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setPageSwitchThresholdRatio(thresholdRatio);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setPageSwitchThresholdRatio(thresholdRatio);
            }
        }
    }

    // スケール中の左右フリックによる左右ページのメニューフリックを許可するならtrue
    public boolean isSheetSwitchByFlingEnabledWhenScaling() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mSheetSwitchByFlingEnabledWhenScaling = mPageViewComic.isSheetSwitchByFlingEnabledWhenScaling();
            }
        } else {
            if (mPageViewNovel != null) {
                mSheetSwitchByFlingEnabledWhenScaling = mPageViewNovel.isSheetSwitchByFlingEnabledWhenScalling();
            }
        }
        return mSheetSwitchByFlingEnabledWhenScaling;
    }

    public void setSheetSwitchByFlingEnabledWhenScaling(boolean value) {
        mSheetSwitchByFlingEnabledWhenScaling = value;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setSheetSwitchByFlingEnabledWhenScaling(value);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setSheetSwitchByFlingEnabledWhenScalling(value);
            }
        }
    }

    /**
     * The detector comes straight from the delegate and is not cached. With no delegate this is
     * null, even after setGestureDetector stored one.
     */
    public GestureDetector getGestureDetector() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getGestureDetector();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getGestureDetector();
            }
        }
        return null;
    }

    /**
     * Stored so that changeView can attach the same detector to a rebuilt delegate. A null
     * detector is stored but not replayed.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setGestureDetector(gestureDetector);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setGestureDetector(gestureDetector);
            }
        }
    }

    /**
     * 現在表示されているページの境界を取得する
     * @return 座標配列
     */
    public Rect[] getCurrentPageBounds() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getCurrentPageBounds();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getCurrentPageBounds();
            }
        }
        return null;
     }

    /**
     * Synchronized on this view. It returns null for a page that the advertisement manager maps to
     * an advertisement, so no thumbnail is made for ad pages. pageNo must be non-null whenever an
     * advertisement manager is set, because it is unboxed for that lookup.
     */
    @SuppressWarnings({ "deprecation", "javadoc" })
    public synchronized Bitmap createPageThumbnail(Integer pageNo, Size2D scaleOutputSize) {

        // 広告ページのサムネイルは作らない
        if (mAdvertisementManager != null) {
            if (mAdvertisementManager.getAdvertisement(pageNo.intValue()) != null) {
                return null;
            }
        }

        Bitmap thumbnail = null;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                thumbnail = mPageViewComic.createPageThumbnail(pageNo, scaleOutputSize);
            }
        } else {
            if (mPageViewNovel != null) {
                thumbnail = mPageViewNovel.createPageThumbnail(pageNo, scaleOutputSize);
            }
        }
        return thumbnail;
    }


    // 書籍データのセット
    public void setContents(Book book) {
        // This must run before changeView, because isComicMode reads the animation type from the
        // still-live delegate. changeView destroys that delegate.
        mIsComicMode = isComicMode(book);

        changeView();

        if (mIsComicMode) {
            mPageViewComic.setContents(book);
        } else {
            mPageViewNovel.setContents(book);
        }
    }

    /**
     * Same sequence as setContents(Book), but the new delegate opens the book at the given page
     * reference.
     */
    public void setContents(Book book, Serializable pageReference) {
        mIsComicMode = isComicMode(book);

        changeView();

        if (mIsComicMode) {
            mPageViewComic.setContents(book, pageReference);
        } else {
            mPageViewNovel.setContents(book, pageReference);
        }
    }

    /**
     * Only a BookEPUB backed by an AbstractJSONContainer can give true, and only while the
     * animation type is SCROLL. Example: such a book with CURL gives false; any non-EPUB book
     * returns false without logging.
     */
    private boolean isComicMode(Book book) {
        boolean isComicMode = false;
        if (book instanceof BookEPUB) {
            if (((BookEPUB) book).getOCFContainer() instanceof AbstractJSONContainer) {
                isComicMode = (getAnimationType() == AnimationType.SCROLL);
            }

            if (isComicMode) {
                Log.d("isComicMode = true");
            } else {
                Log.d("isComicMode = false");
            }
        }

        return isComicMode;
    }

    // アドバタイズメント関連


    public void advertisementDeploymentComic() {
        if (mAdvertisementViewProvider != null) {
            mPageViewComic.setAdvertisementViewProvider(mAdvertisementViewProvider);
        }

        mPageViewComic.setAdvertisementManager(mAdvertisementManager);
    }

    /**
     * Novel counterpart of advertisementDeploymentComic, with the same precondition:
     * mPageViewNovel must be non-null.
     */
    public void advertisementDeploymentNovel() {
        if (mAdvertisementViewProvider != null) {
            mPageViewNovel.setAdvertisementViewProvider(mAdvertisementViewProvider);
        }

        mPageViewNovel.setAdvertisementManager(mAdvertisementManager);
    }

    /**
     * Replaces the child delegate with a fresh one of the kind mIsComicMode selects. The steps
     * are: discard helpers and both old delegates, reset advertisement state, build and add the
     * new child, then replay every stored listener and setting onto it.
     */
    private void changeView() {
        // The link highlight manager is bound to the old delegate, so it is cleared and finished
        // before that delegate goes away.
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.clear();
            mLinkHighlightManager.finish();
            mLinkHighlightManager = null;
        }
        // Both delegates are removed and finished regardless of mode, so at most one child
        // delegate ever exists.
        if (mPageViewComic != null) {
            removeView(mPageViewComic);
            mPageViewComic.finish();
            mPageViewComic = null;
        }

        if (mPageViewNovel != null) {
            removeView(mPageViewNovel);
            mPageViewNovel.finish();
            mPageViewNovel = null;
        }

        // 古い状態をクリアする
        if (mAdvertisementManager != null) {
            mAdvertisementManager.removeAdvertisementView();
        }
        // Created on the first call and only cleared afterwards. The same instance is shared by
        // every later delegate and by getDynamicAdvertisement.
        if (mDynamicAdvertisementManager == null) {
            mDynamicAdvertisementManager = new DynamicAdvertisementManager();
        } else {
            mDynamicAdvertisementManager.clear();
        }
        if (mIsComicMode) {

            mPageViewComic = new PageViewComic(mContext, mAttributeSet);

            // リンクフォーカス表示機能関連
            mLinkHighlightManager = new LinkHighlightManager(this);
            mPageViewComic.setLinkHighlightManager(mLinkHighlightManager);
            if (mLinkAreaHighlightViewProvider != null) {
                mLinkHighlightManager.setLinkAreaHighlightViewProvider(mLinkAreaHighlightViewProvider);
                mLinkHighlightManager.setPageView(mPageViewComic);
            }

            mPageViewComic.setDynamicAdvertisementManager(mDynamicAdvertisementManager);
            // 本体への登録
            addView(mPageViewComic, 0);

            // Listeners are replayed only when non-null. A null field leaves the new delegate with
            // no listener of that kind.
            if (mAnalysisListener!= null) {
                mPageViewComic.setAnalysisListener(mAnalysisListener);
            }
            if (mLowResolutionModeListener != null) {
                mPageViewComic.setLowResolutionModeListener(mLowResolutionModeListener);
            }
            if (mDrawListener != null) {
                mPageViewComic.setDrawListener(mDrawListener);
            }

            if (mGoNeighborPageScrollAction != null) {
                mPageViewComic.setGoNeighborPageScrollAction(mGoNeighborPageScrollAction);
            }

            if (mGestureDetector != null) {
                mPageViewComic.setGestureDetector(mGestureDetector);
            }

            if (mOnPageChangedListener != null) {
                mPageViewComic.setOnPageChangedListener(mOnPageChangedListener);
            }
            if (mPageChangeFailureListener != null) {
                mPageViewComic.setPageChangeFailureListener(mPageChangeFailureListener);
            }
            if (mBadContentListener != null) {
                mPageViewComic.setBadContentListener(mBadContentListener);
            }

            if (mPageAnalyticsListener != null) {
                mPageViewComic.setPageAnalyticsListener(mPageAnalyticsListener);
            }

            if (mScaleListener != null) {
                mPageViewComic.setScaleListener(mScaleListener);
            }

            if (mACSMessageListener != null) {
                mPageViewComic.setMessageListener(mACSMessageListener);
            }

            if (mOutOfMemoryErrorHandler != null) {
                mPageViewComic.setOutOfMemoryErrorHandler(mOutOfMemoryErrorHandler);
            }
            if (mSelectionListener != null) {
                mPageViewComic.setSelectionListener(mSelectionListener);
            }
            if (mHighlightListener != null) {
                mPageViewComic.setHighlightListener(mHighlightListener);
            }
            if (mCustomViewListener != null) {
                mPageViewComic.setCustomViewListener(mCustomViewListener);
            }

            if (mUserEventListener != null) {
                mPageViewComic.setUserEventListener(mUserEventListener);
            }

            if (mScaleProgressListener != null) {
                mPageViewComic.setScalingListener(mScaleProgressListener);
            }
            if (mProgressDialogManager != null) {
                mPageViewComic.setProgressDialogManager(mProgressDialogManager);
            }

            // すでに書籍が読み込まれている場合に、アニメーションタイプ、発動フリックを引き継がせる。
            mPageViewComic.setScrollDirection(mScrollDirection);
            mPageViewComic.setAnimationType(mAnimationType);
            mPageViewComic.setSlideAnimationDuration(mSlideAnimationDuration);
            mPageViewComic.setScrollAnimationEnabled(mScrollAnimationEnabled);
            mPageViewComic.setPageSwitchThresholdRatio(mPageSwitchThresholdRatio);
            mPageViewComic.setSheetSwitchByFlingEnabledWhenScaling(mSheetSwitchByFlingEnabledWhenScaling);
            mPageViewComic.setGutterIsDrawn(mGutterDrawn);
            mPageViewComic.setScrollDirectionIsLocked(mScrollDirectionIsLocked);
            mPageViewComic.setUserEventListenerEnabled(mUserEventListenerEnabled);
            // In comic mode the scroll indicators are replayed only when non-null. The novel
            // branch passes them even when null.
            if (mHorizontalScrollIndicator != null) {
                mPageViewComic.setHorizontalScrollIndicator(mHorizontalScrollIndicator);
            }
            if (mVerticalScrollIndicator != null) {
                mPageViewComic.setVerticalScrollIndicator(mVerticalScrollIndicator);
            }
            mPageViewComic.setSelectionHighlightColor(mSelectionHighlightColor);

            if (mLoadingImage != null) {
                mPageViewComic.setLoadingImage(mLoadingImage);
            }
            mPageViewComic.setLoadingImageBackgroundColor(mLoadingImageBackgroundColor);
            mPageViewComic.setPinchEnabled(mPinchEnabled);
            mPageViewComic.setMaxZoomRate(mMaxZoomRate);
            mPageViewComic.setMaxClampedScale(mMaxClampedScale);
            mPageViewComic.setMinDynamicScale(mMinDynamicScale);
            mPageViewComic.setDefaultColor(mDefaultColor);
            if (mHighlightPaint != null) {
                mPageViewComic.setHighlightPaint(mHighlightPaint);
            }
            mPageViewComic.setScalingFrameColor(mScalingFrameColor);
            mPageViewComic.setInterpageSpace(mInterpageSpace);
            mPageViewComic.setInterpageSpaceColor(mInterpageSpaceColor);
            if (mContentPreviewID != null) {
                mPageViewComic.setContentsPreviewID(mContentPreviewID);
            }
            mPageViewComic.setKeepScale(mKeepScale);
            // Only the playing type is replayed in comic mode. Audio and video player types and
            // the density flag go only to the novel delegate.
            mPageViewComic.setAudioPlayingType(mAudioPlayingType);

            // Handles are pushed only after a caller has set them explicitly. Otherwise the
            // delegate keeps its built-in handles.
            if (!mIsStartSelectionHandleDefault) {
                mPageViewComic.setStartSelectionHandle(mStartSelectionHandle);
            }
            if (!mIsEndSelectionHandleDefault) {
                mPageViewComic.setEndSelectionHandle(mEndSelectionHandle);
            }
            mPageViewComic.setFlickSwitchingEnabled(mFlickSwitchingEnabled);

            if (mVideoLoadingProgressView != null) {
                mPageViewComic.setVideoLoadingProgressView(mVideoLoadingProgressView);
            }
            if (mDefaultVideoPoster != null) {
                mPageViewComic.setDefaultVideoPoster(mDefaultVideoPoster);
            }
            if (mExternalMediaPlayerListener != null) {
                mPageViewComic.setExternalMediaPlayerListener(mExternalMediaPlayerListener);
            }
            // アドバタイズメント
            advertisementDeploymentComic();
        } else {
            // The novel branch mirrors the comic one step by step, apart from the extra novel-only
            // settings further down.
            mPageViewNovel = new PageViewNovel(mContext, mAttributeSet);

            // リンクフォーカス表示機能関連
            mLinkHighlightManager = new LinkHighlightManager(this);
            // As in the comic branch, the manager's page view target is set only if a link area
            // provider is already known.
            mPageViewNovel.setLinkHighlightManager(mLinkHighlightManager);
            if (mLinkAreaHighlightViewProvider != null) {
                mLinkHighlightManager.setLinkAreaHighlightViewProvider(mLinkAreaHighlightViewProvider);
                mLinkHighlightManager.setPageView(mPageViewNovel);
            }

            mPageViewNovel.setDynamicAdvertisementManager(mDynamicAdvertisementManager);
            // 本体への登録
            addView(mPageViewNovel, 0);

            if (mAnalysisListener!= null) {
                mPageViewNovel.setAnalysisListener(mAnalysisListener);
            }
            if (mLowResolutionModeListener != null) {
                mPageViewNovel.setLowResolutionModeListener(mLowResolutionModeListener);
            }
            if (mDrawListener != null) {
                mPageViewNovel.setDrawListener(mDrawListener);
            }
            if (mGoNeighborPageScrollAction != null) {
                mPageViewNovel.setGoNeighborPageScrollAction(mGoNeighborPageScrollAction);
            }
            if (mGestureDetector != null) {
                mPageViewNovel.setGestureDetector(mGestureDetector);
            }
            if (mOnPageChangedListener != null) {
                mPageViewNovel.setOnPageChangedListener(mOnPageChangedListener);
            }
            if (mPageChangeFailureListener != null) {
                mPageViewNovel.setPageChangeFailureListener(mPageChangeFailureListener);
            }
            if (mBadContentListener != null) {
                mPageViewNovel.setBadContentListener(mBadContentListener);
            }
            if (mPageAnalyticsListener != null) {
                mPageViewNovel.setPageAnalyticsListener(mPageAnalyticsListener);
            }
            if (mScaleListener != null) {
                mPageViewNovel.setScaleListener(mScaleListener);
            }
            if (mACSMessageListener != null) {
                mPageViewNovel.setMessageListener(mACSMessageListener);
            }

            if (mOutOfMemoryErrorHandler != null) {
                mPageViewNovel.setOutOfMemoryErrorHandler(mOutOfMemoryErrorHandler);
            }
            if (mSelectionListener != null) {
                mPageViewNovel.setSelectionListener(mSelectionListener);
            }
            if (mHighlightListener != null) {
                mPageViewNovel.setHighlightListener(mHighlightListener);
            }
            if (mCustomViewListener != null) {
                mPageViewNovel.setCustomViewListener(mCustomViewListener);
            }

            if (mUserEventListener != null) {
                mPageViewNovel.setUserEventListener(mUserEventListener);
            }

            if (mScaleProgressListener != null) {
                mPageViewNovel.setScalingListener(mScaleProgressListener);
            }
            if (mProgressDialogManager != null) {
                mPageViewNovel.setProgressDialogManager(mProgressDialogManager);
            }

            // すでに書籍が読み込まれている場合に、アニメーションタイプ、発動フリックを引き継がせる。
            mPageViewNovel.setScrollDirection(mScrollDirection);
            mPageViewNovel.setAnimationType(mAnimationType);
            mPageViewNovel.setSlideAnimationDuration(mSlideAnimationDuration);
            mPageViewNovel.setScrollAnimationEnabled(mScrollAnimationEnabled);
            mPageViewNovel.setPageSwitchThresholdRatio(mPageSwitchThresholdRatio);
            mPageViewNovel.setSheetSwitchByFlingEnabledWhenScalling(mSheetSwitchByFlingEnabledWhenScaling);
            mPageViewNovel.setGutterIsDrawn(mGutterDrawn);
            mPageViewNovel.setScrollDirectionIsLocked(mScrollDirectionIsLocked);
            mPageViewNovel.setUserEventListenerEnabled(mUserEventListenerEnabled);
            // Passed even when null, unlike the comic branch, which skips null indicators.
            mPageViewNovel.setHorizontalScrollIndicator(mHorizontalScrollIndicator);
            mPageViewNovel.setVerticalScrollIndicator(mVerticalScrollIndicator);
            mPageViewNovel.setSelectionHighlightColor(mSelectionHighlightColor);

            if (mLoadingImage != null) {
                mPageViewNovel.setLoadingImage(mLoadingImage);
            }
            mPageViewNovel.setLoadingImageBackgroundColor(mLoadingImageBackgroundColor);
            mPageViewNovel.setPinchEnabled(mPinchEnabled);
            mPageViewNovel.setMaxZoomRate(mMaxZoomRate);
            mPageViewNovel.setMaxClampedScale(mMaxClampedScale);
            mPageViewNovel.setMinDynamicScale(mMinDynamicScale);
            mPageViewNovel.setDefaultColor(mDefaultColor);
            if (mHighlightPaint != null) {
                mPageViewNovel.setHighlightPaint(mHighlightPaint);
            }
            mPageViewNovel.setScalingFrameColor(mScalingFrameColor);
            mPageViewNovel.setInterpageSpace(mInterpageSpace);
            mPageViewNovel.setInterpageSpaceColor(mInterpageSpaceColor);
            if (mContentPreviewID != null) {
                mPageViewNovel.setContentsPreviewID(mContentPreviewID);
            }
            mPageViewNovel.setKeepScale(mKeepScale);
            mPageViewNovel.setAudioPlayingType(mAudioPlayingType);
            // Player types are forwarded here, so a type forced to EXTERNAL_ALWAYS by
            // setAudioPlayingType reaches the delegate at the next rebuild.
            mPageViewNovel.setAudioPlayerType(mAudioPlayerType);
            mPageViewNovel.setVideoPlayerType(mVideoPlayerType);

            if (!mIsStartSelectionHandleDefault) {
                mPageViewNovel.setStartSelectionHandle(mStartSelectionHandle);
            }
            if (!mIsEndSelectionHandleDefault) {
                mPageViewNovel.setEndSelectionHandle(mEndSelectionHandle);
            }
            mPageViewNovel.setFlickSwitchingEnabled(mFlickSwitchingEnabled);
            // The density flag exists only on the novel delegate, so it is replayed only in this
            // branch.
            mPageViewNovel.setScalesContentLayoutToDensity(mScalesContentLayoutToDensity);

            if (mVideoLoadingProgressView != null) {
                mPageViewNovel.setVideoLoadingProgressView(mVideoLoadingProgressView);
            }
            if (mDefaultVideoPoster != null) {
                mPageViewNovel.setDefaultVideoPoster(mDefaultVideoPoster);
            }
            if (mExternalMediaPlayerListener != null) {
                mPageViewNovel.setExternalMediaPlayerListener(mExternalMediaPlayerListener);
            }
            // アドバタイズメント
            advertisementDeploymentNovel();
        }
        // Refreshes the cached search manager from the new delegate and gives it the stored result
        // receiver. The return value is not needed here.
        getSearchManager();
    }

    /**
     * False when there is no delegate. Otherwise it reports the delegate's loading state.
     */
    public boolean isLoading() {
        boolean isLoading = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                isLoading = mPageViewComic.isLoading();
            }
        } else {
            if (mPageViewNovel != null) {
                isLoading = mPageViewNovel.isLoading();
            }
        }
        return isLoading;
    }

    /**
     * False when there is no delegate, which is the same answer as when analysis has finished.
     */
    public boolean isAnalyzing() {
        boolean isAnalyzing = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                isAnalyzing = mPageViewComic.isAnalyzing();
            }
        } else {
            if (mPageViewNovel != null) {
                isAnalyzing = mPageViewNovel.isAnalyzing();
            }
        }

        return isAnalyzing;
    }

    /**
     * プログレス表示ユーティリティを返す。
     *
     * @return プログレス表示ユーティリティ
     */
    public ProgressDialogManager getProgressDialogManager() {
        // Returns the stored manager and never asks the delegate. A value set here is the one
        // changeView replays.
        return mProgressDialogManager;
    }

    /**
     * プログレス表示ユーティリティを設定する。
     *
     * @param mgr プログレス表示ユーティリティ
     */
    public void setProgressDialogManager(ProgressDialogManager mgr) {
        // Stored first so a later rebuild gets the same manager, then forwarded to the delegate if
        // one exists.
        mProgressDialogManager = mgr;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setProgressDialogManager(mgr);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setProgressDialogManager(mgr);
            }
        }
    }

    /**
     * PageViewが内部で保有するリソースを解放する
     */
    @SuppressWarnings("deprecation")
    public void releaseInternalResources() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.releaseInternalResources();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.releaseInternalResources();
            }
        }
    }

    /**
     * 現在のページビューを指定のCanvasに描画するメソッド。
     * (描画ミス検出テスト用)
     * @param canvas
     */
    public void testDraw(Canvas canvas) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.testDraw(canvas);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.testDraw(canvas);
            }
        }
    }

    /**
     * Null both when no delegate exists and when the delegate holds no book.
     * changeViewByAnimationType treats both cases the same way.
     */
    public Book getBook() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getBook();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getBook();
            }
        }
        return null;
    }

    public PageNoManager getPageNoManager() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getPageNoManager();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getPageNoManager();
            }
        }
        return null;
    }

    /**
     * False when there is no delegate, so every page number is reported invalid until contents are
     * set.
     */
    public boolean isValidPageNo(int pageNo) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.isValidPageNo(pageNo);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.isValidPageNo(pageNo);
            }
        }
        return false;
    }

    public boolean isFirstPage() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.isFirstPage();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.isFirstPage();
            }
        }
        return false;
    }

    public boolean isLastPage() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.isLastPage();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.isLastPage();
            }
        }
        return false;
    }

    /**
     * Returns false with no delegate. Otherwise the delegate's result says whether the jump was
     * accepted.
     */
    public boolean goSpecificPage(int pageNo) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.goSpecificPage(pageNo);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.goSpecificPage(pageNo);
            }
        }
        return false;
    }

    /**
     * Silently ignored when no delegate exists. To open a book at a position, use
     * setContents(Book, Serializable) instead.
     */
    public void openPageReference(Serializable pageReference) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.openPageReference(pageReference);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.openPageReference(pageReference);
            }
        }
    }

    public Index getCaptionedPageReference(PointF point) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getCaptionedPageReference(point);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getCaptionedPageReference(point);
            }
        }
        return null;
    }

    public Index getCaptionedPageReference() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getCaptionedPageReference();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getCaptionedPageReference();
            }
        }
        return null;
    }

    public Serializable getPageReference(PointF point) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getPageReference(point);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getPageReference(point);
            }
        }
        return null;
    }

    /**
     * Used by changeViewByAnimationType's counterpart path to carry the reading position across a
     * rebuild. Null here means there is no delegate.
     */
    public Serializable getPageReference()
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getPageReference();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getPageReference();
            }
        }
        return null;
    }

    public List<Index> getCaptionedPageReferenceList()
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getCaptionedPageReferenceList();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getCaptionedPageReferenceList();
            }
        }
        return null;
    }

    public List<Serializable> getPageReferenceList()
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getPageReferenceList();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getPageReferenceList();
            }
        }
        return null;
    }

    /**
     * The asynchronous form hands the answer to the dispatcher. With no delegate the dispatcher is
     * never called.
     */
    public void resolvePageReference(TaskBroker<Serializable, Integer> dispatcher)
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.resolvePageReference(dispatcher);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.resolvePageReference(dispatcher);
            }
        }
    }

    /**
     * The synchronous form returns -1 when no delegate exists. Otherwise it returns the delegate's
     * result.
     */
    public int resolvePageReference(Serializable pageReference)
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.resolvePageReference(pageReference);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.resolvePageReference(pageReference);
            }
        }
        return -1;
    }

    /**
     * Returns null when no delegate exists. Otherwise it returns the delegate's array for the
     * point given in view coordinates.
     */
    public int[] getAozoraTextPositionInfo(float x1, float y1)
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getAozoraTextPositionInfo(x1, y1);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getAozoraTextPositionInfo(x1, y1);
            }
        }
        return null;
    }

    /**
     * Asynchronous variant of getIndexList. With no delegate the dispatcher is never invoked.
     */
    public void requestIndexList(TaskBroker<?, List<Index>> dispatcher)
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.requestIndexList(dispatcher);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.requestIndexList(dispatcher);
            }
        }
    }

    public List<Index> getIndexList()
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getIndexList();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getIndexList();
            }
        }
        return null;
    }

    /**
     * Asynchronous text lookup. With no delegate the dispatcher gets nothing.
     */
    public void requestText(TaskBroker<Integer, String> dispatcher)
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.requestText(dispatcher);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.requestText(dispatcher);
            }
        }
    }

    public String getText(int pageNo)
    {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getText(pageNo);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getText(pageNo);
            }
        }
        return null;
    }

    /**
     * Integer.MIN_VALUE marks that there is no delegate. It differs from the -1 used by
     * resolvePageReference and getPageOrientation, so callers must test for each separately.
     */
    public int getCurrentPageNo() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getCurrentPageNo();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getCurrentPageNo();
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns null when no delegate exists. Otherwise it returns the page numbers the delegate
     * shows.
     */
    public int[] getCurrentPageNos() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getCurrentPageNos();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getCurrentPageNos();
            }
        }
        return null;
    }

    public PageProgressionDirection getPageProgressionDirection() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getPageProgressionDirection();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getPageProgressionDirection();
            }
        }
        return null;
    }

    /**
     * The animated flag is passed through. The result is false when there is no delegate.
     */
    public boolean goNextPage(boolean animated) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.goNextPage(animated);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.goNextPage(animated);
            }
        }
        return false;
    }

    public boolean goPreviousPage(boolean animated) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.goPreviousPage(animated);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.goPreviousPage(animated);
            }
        }
        return false;
    }

    /**
     * The comic delegate's method takes an extra boolean, passed here as false. The novel delegate
     * takes only direction and animation.
     */
    public boolean goNeighborPage(LogicalDirection direction, boolean animated) {
        boolean canGo = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                canGo = mPageViewComic.goNeighborPage(direction, animated, false);
            }
        } else {
            if (mPageViewNovel != null) {
                canGo = mPageViewNovel.goNeighborPage(direction, animated);
            }
        }
        return canGo;
    }

    /**
     * The physical-direction overload forwards identical arguments to both delegates and returns
     * false with no delegate.
     */
    public boolean goNeighborPage(PhysicalDirection direction, boolean animated) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.goNeighborPage(direction, animated);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.goNeighborPage(direction, animated);
            }
        }
        return false;
    }

    /**
     * With no delegate this returns null rather than mContentPreviewID, even after the setter
     * stored an ID.
     */
    public String getContentsPreviewID() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getContentsPreviewID();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getContentsPreviewID();
            }
        }
        return null;
    }

    /**
     * Stored so changeView can replay it; only a non-null ID is replayed.
     */
    public void setContentsPreviewID(String contentPreviewID) {
        mContentPreviewID = contentPreviewID;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setContentsPreviewID(mContentPreviewID);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setContentsPreviewID(mContentPreviewID);
            }
        }
    }

    // 画像ロード中スピナーの表示ON/OFF
    public void setLoadingImage(Drawable loadingImage) {
        mLoadingImage = loadingImage;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setLoadingImage(mLoadingImage);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setLoadingImage(mLoadingImage);
            }
        }
    }

    public void setLoadingImageBackgroundColor(int loadingImageBackgroundColor) {
        mLoadingImageBackgroundColor = loadingImageBackgroundColor;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setLoadingImageBackgroundColor(mLoadingImageBackgroundColor);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setLoadingImageBackgroundColor(mLoadingImageBackgroundColor);
            }
        }
    }

    /**
     * With true, the advertisement manager is first rebuilt from the stored source, then the
     * delegate redraws. Whenever a source is stored, ads are then re-attached to the delegate,
     * even with false. Example: source set and false means no manager rebuild, but the deployment
     * is still re-applied.
     */
    public void invalidatePage(boolean reloadsAdvertisement) {
        if (reloadsAdvertisement == true) {
            // Rebuilds the advertisement manager before the delegate is invalidated. A null source
            // only removes it.
            setAdvertisementDeployments(mAdvertisement);
        }
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.invalidatePage(reloadsAdvertisement);
                // アドバタイズ広告をリロード
                if (mAdvertisement != null) {
                    advertisementDeploymentComic();
                }
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.invalidatePage(reloadsAdvertisement);
                // アドバタイズ広告をリロード
                if (mAdvertisement != null) {
                    advertisementDeploymentNovel();
                }
            }
        }
    }

    // 未処理固有リソースの破棄
    public void finish() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.finish();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.finish();
            }
        }
    }

    /**
     * Lifecycle calls go only to the active delegate. They are not stored, so a delegate built
     * later does not receive an earlier pause or resume.
     */
    public void onPause() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.onPause();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.onPause();
            }
        }
    }

    public void onResume() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.onResume();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.onResume();
            }
        }
    }

    public void onStart() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.onStart();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.onStart();
            }
        }
    }

    public void onStop() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.onStop();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.onStop();
            }
        }
    }

    /**
     * Refreshes the stored flag from the active delegate. With no delegate this returns the stored
     * flag that changeView hands to the next delegate.
     */
    public boolean isPinchEnabled() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPinchEnabled = mPageViewComic.isPinchEnabled();
            }
        } else {
            if (mPageViewNovel != null) {
                mPinchEnabled = mPageViewNovel.isPinchEnabled();
            }
        }
        return mPinchEnabled;
    }

    public void setPinchEnabled(boolean value) {
        mPinchEnabled = value;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setPinchEnabled(mPinchEnabled);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setPinchEnabled(mPinchEnabled);
            }
        }
    }

    /**
     * False when no delegate exists, the same as a page that cannot be scaled.
     */
    public boolean currentPageIsScalable() {
        boolean isScalable = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                isScalable = mPageViewComic.currentPageIsScalable();
            }
        } else {
            if (mPageViewNovel != null) {
                isScalable = mPageViewNovel.currentPageIsScalable();
            }
        }
        return isScalable;
    }

    /**
     * Deprecated, yet still stored and replayed onto each new delegate.
     */
    @Deprecated
    public void setMaxZoomRate(float value) {
        mMaxZoomRate = value;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setMaxZoomRate(mMaxZoomRate);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setMaxZoomRate(mMaxZoomRate);
            }
        }
    }

    @Deprecated
    public float getMaxZoomRate() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mMaxZoomRate = mPageViewComic.getMaxZoomRate();
            }
        } else {
            if (mPageViewNovel != null) {
                mMaxZoomRate = mPageViewNovel.getMaxZoomRate();
            }
        }
        return mMaxZoomRate;
    }

    /**
     * Returns the delegate's value when present. Otherwise it returns the last stored value,
     * initially the novel delegate's default read during construction.
     */
    public float getMaxClampedScale() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mMaxClampedScale = mPageViewComic.getMaxClampedScale();
            }
        } else {
            if (mPageViewNovel != null) {
                mMaxClampedScale = mPageViewNovel.getMaxClampedScale();
            }
        }
        return mMaxClampedScale;
    }

    public void setMaxClampedScale(float value) {
        mMaxClampedScale = value;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setMaxClampedScale(mMaxClampedScale);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setMaxClampedScale(mMaxClampedScale);
            }
        }
    }

    /**
     * Same refresh pattern; the field starts at 0 before the constructor reads the delegate
     * default.
     */
    public float getMinDynamicScale() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mMinDynamicScale = mPageViewComic.getMinDynamicScale();
            }
        } else {
            if (mPageViewNovel != null) {
                mMinDynamicScale = mPageViewNovel.getMinDynamicScale();
            }
        }
        return mMinDynamicScale;
    }

    public void setMinDynamicScale(float value) {
        mMinDynamicScale = value;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setMinDynamicScale(mMinDynamicScale);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setMinDynamicScale(mMinDynamicScale);
            }
        }
    }

    /**
     * Returns false with no delegate, and then the point is left unchanged. Otherwise the
     * delegate's conversion result is returned.
     */
    protected boolean toUnscaledSheetCoordinates(PointF point) {
        boolean toUnscaledSheetCoordinates = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                toUnscaledSheetCoordinates = mPageViewComic.toUnscaledSheetCoordinates(point);
            }
        } else {
            if (mPageViewNovel != null) {
                toUnscaledSheetCoordinates = mPageViewNovel.toUnscaledSheetCoordinates(point);
            }
        }
        return toUnscaledSheetCoordinates;
    }

    /**
     * Reverse conversion. It also returns false and leaves the point untouched when no delegate
     * exists.
     */
    protected boolean fromUnscaledSheet(PointF point) {
        boolean fromUnscaledSheet = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                fromUnscaledSheet = mPageViewComic.fromUnscaledSheet(point);
            }
        } else {
            if (mPageViewNovel != null) {
                fromUnscaledSheet = mPageViewNovel.fromUnscaledSheet(point);
            }
        }
        return fromUnscaledSheet;
    }

    /**
     * With no delegate this returns the last value passed to setScale or read here. mScale has no
     * initialiser, so it is 0.0 before either happens.
     */
    public float getScale() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mScale = mPageViewComic.getScale();
            }
        } else {
            if (mPageViewNovel != null) {
                mScale = mPageViewNovel.getScale();
            }
        }
        return mScale;
    }

    /**
     * Deprecated. It returns false with no delegate.
     */
    @Deprecated
    public boolean isZoomed() {
        boolean isZoomed = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                isZoomed = mPageViewComic.isZoomed();
            }
        } else {
            if (mPageViewNovel != null) {
                isZoomed = mPageViewNovel.isZoomed();
            }
        }
        return isZoomed;
    }

    public boolean scaleGestureIsInProgress() {
        boolean scaleGestureIsInProgress = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                scaleGestureIsInProgress = mPageViewComic.scaleGestureIsInProgress();
            }
        } else {
            if (mPageViewNovel != null) {
                scaleGestureIsInProgress = mPageViewNovel.scaleGestureIsInProgress();
            }
        }
        return scaleGestureIsInProgress;
    }

    /**
     * The colour is stored as given and replayed unconditionally. The initial Color.BLACK is
     * replaced by the novel default during construction.
     */
    public void setDefaultColor(int colorAsRGBA) {
        mDefaultColor = colorAsRGBA;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setDefaultColor(mDefaultColor);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setDefaultColor(mDefaultColor);
            }
        }
    }

    public int getDefaultColor() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mDefaultColor = mPageViewComic.getDefaultColor();
            }
        } else {
            if (mPageViewNovel != null) {
                mDefaultColor = mPageViewNovel.getDefaultColor();
            }
        }
        return mDefaultColor;
    }

    /**
     * Coordinates are passed through unchanged. With no delegate nothing is highlighted.
     */
    public void highlightLink(float x, float y) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.highlightLink(x, y);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.highlightLink(x, y);
            }
        }
    }

    public void unhighlightLink() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.unhighlightLink();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.unhighlightLink();
            }
        }
    }

    public void setHighlightPaint(Paint paint) {
        mHighlightPaint = paint;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setHighlightPaint(mHighlightPaint);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setHighlightPaint(mHighlightPaint);
            }
        }
    }

    /**
     * Reads the delegate's paint rather than mHighlightPaint, so with no delegate this is null
     * even after setHighlightPaint.
     */
    public Paint getHighlightPaint() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getHighlightPaint();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getHighlightPaint();
            }
        }
        return null;
    }

    /**
     * The link under the point comes from the delegate; the result is null when there is none.
     */
    public LinkTarget getLinkTarget(float x, float y) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getLinkTarget(x, y);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getLinkTarget(x, y);
            }
        }
        return null;
    }

    public LinkTarget getImageURI(float x, float y) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getImageURI(x, y);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getImageURI(x, y);
            }
        }
        return null;
    }

    public String[] getClassAttrOfElement(float x, float y) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getClassAttrOfElement(x, y);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getClassAttrOfElement(x, y);
            }
        }
        return null;
    }

    /**
     * The result is -1 when there is no delegate. Otherwise the delegate's orientation value is
     * returned.
     */
    public int getPageOrientation(int pageNo) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getPageOrientation(pageNo);
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getPageOrientation(pageNo);
            }
        }
        return -1;
    }

    /**
     * Stored for replay. The getter later replaces the field with whatever listener the delegate
     * reports.
     */
    public void setScaleListener(ScaleListener listener) {
        mScaleListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setScaleListener(listener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setScaleListener(listener);
            }
        }
    }

    public ScaleListener getScaleListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mScaleListener = mPageViewComic.getScaleListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mScaleListener = mPageViewNovel.getScaleListener();
            }
        }
        return mScaleListener;
    }

    /**
     * Declared beside its accessors. It is 0 until the constructor reads the novel default, and is
     * replayed unconditionally by changeView.
     */
    private int mScalingFrameColor;
    public void setScalingFrameColor(int color) {
        mScalingFrameColor = color;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setScalingFrameColor(mScalingFrameColor);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setScalingFrameColor(mScalingFrameColor);
            }
        }
    }

    public int getScalingFrameColor() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mScalingFrameColor = mPageViewComic.getScalingFrameColor();
            }
        } else {
            if (mPageViewNovel != null) {
                mScalingFrameColor = mPageViewNovel.getScalingFrameColor();
            }
        }
        return mScalingFrameColor;
    }

    /**
     * Also read from the novel default during construction and replayed unconditionally. No range
     * check is made here.
     */
    private int mInterpageSpace;

    public void setInterpageSpace(int space) {
        mInterpageSpace = space;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setInterpageSpace(mInterpageSpace);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setInterpageSpace(mInterpageSpace);
            }
        }
    }


    public int getInterpageSpace() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mInterpageSpace = mPageViewComic.getInterpageSpace();
            }
        } else {
            if (mPageViewNovel != null) {
                mInterpageSpace = mPageViewNovel.getInterpageSpace();
            }
        }
        return mInterpageSpace;
    }

    /**
     * Colour for the gap between pages. It follows the same read, store and replay rules as
     * mInterpageSpace.
     */
    private int mInterpageSpaceColor;

    public void setInterpageSpaceColor(int color) {
        mInterpageSpaceColor = color;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setInterpageSpaceColor(mInterpageSpaceColor);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setInterpageSpaceColor(mInterpageSpaceColor);
            }
        }
    }

    public int getInterpageSpaceColor() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mInterpageSpaceColor = mPageViewComic.getInterpageSpaceColor();
            }
        } else {
            if (mPageViewNovel != null) {
                mInterpageSpaceColor = mPageViewNovel.getInterpageSpaceColor();
            }
        }
        return mInterpageSpaceColor;
    }

    /**
     * Refreshes mGutterDrawn so that changeView replays the flag the current delegate actually
     * uses.
     */
    public boolean getGutterIsDrawn() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mGutterDrawn = mPageViewComic.getGutterIsDrawn();
            }
        } else {
            if (mPageViewNovel != null) {
                mGutterDrawn = mPageViewNovel.getGutterIsDrawn();
            }
        }
        return mGutterDrawn;
    }

    public void setGutterIsDrawn(boolean value) {
        mGutterDrawn = value;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setGutterIsDrawn(mGutterDrawn);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setGutterIsDrawn(mGutterDrawn);
            }
        }
    }

    /**
     * Returns null when no delegate exists. Otherwise it returns the delegate's text and index
     * near the point.
     */
    public TextAndIndex getTextAroundPoint(float x, float y) {
        TextAndIndex textAndIndex = null;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                textAndIndex = mPageViewComic.getTextAroundPoint(x, y);
            }
        } else {
            if (mPageViewNovel != null) {
                textAndIndex = mPageViewNovel.getTextAroundPoint(x, y);
            }
        }
        return textAndIndex;
    }

    /**
     * The deprecated zoom controls below are forwarded directly and not stored, so they have no
     * effect on a later delegate.
     */
    @Deprecated
    public void setZoomReset() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setZoomReset();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setZoomReset();
            }
        }
    }

    @Deprecated
    public void setZoomX2(float x, float y) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setZoomX2(x, y);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setZoomX2(x, y);
            }
        }
    }

    @Deprecated
    public void setZoomIncrease() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setZoomIncrease();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setZoomIncrease();
            }
        }
    }

    @Deprecated
    public void setZoomDecrease() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setZoomDecrease();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setZoomDecrease();
            }
        }
    }

    @Deprecated
    public void setZoomScale(float scale) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setZoomScale(scale);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setZoomScale(scale);
            }
        }
    }

    // ズーム率設定
    public void setScale(float scale) {
        mScale = scale;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setScale(mScale);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setScale(mScale);
            }
        }
    }

    /**
     * Same as setScale(float), with the top-left point passed through unchanged to the delegate.
     */
    public void setScale(float scale, PointF leftTop) {
        mScale = scale;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setScale(mScale, leftTop);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setScale(mScale, leftTop);
            }
        }
    }

    /**
     * Declared beside its accessors. It receives the novel default during construction and is
     * replayed by changeView.
     */
    private boolean mScrollDirectionIsLocked;

    public boolean getScrollDirectionIsLocked() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mScrollDirectionIsLocked = mPageViewComic.getScrollDirectionIsLocked();
            }
        } else {
            if (mPageViewNovel != null) {
                mScrollDirectionIsLocked = mPageViewNovel.getScrollDirectionIsLocked();
            }
        }
        return mScrollDirectionIsLocked;
    }

    public void setScrollDirectionIsLocked(boolean lockDirection) {
        mScrollDirectionIsLocked = lockDirection;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setScrollDirectionIsLocked(mScrollDirectionIsLocked);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setScrollDirectionIsLocked(mScrollDirectionIsLocked);
            }
        }
    }

    /**
     * Stored and replayed. The constructor first sets it from the novel default through
     * isUserEventListenerEnabled.
     */
    public void setUserEventListenerEnabled(boolean enabled) {
        mUserEventListenerEnabled = enabled;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setUserEventListenerEnabled(mUserEventListenerEnabled);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setUserEventListenerEnabled(mUserEventListenerEnabled);
            }
        }
    }

    public boolean isUserEventListenerEnabled() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mUserEventListenerEnabled = mPageViewComic.isUserEventListenerEnabled();
            }
        } else {
            if (mPageViewNovel != null) {
                mUserEventListenerEnabled = mPageViewNovel.isUserEventListenerEnabled();
            }
        }
        return mUserEventListenerEnabled;
    }

    /**
     * Refreshing from the delegate means a null indicator reported there also replaces the stored
     * drawable.
     */
    public Drawable getHorizontalScrollIndicator() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mHorizontalScrollIndicator = mPageViewComic.getHorizontalScrollIndicator();
            }
        } else {
            if (mPageViewNovel != null) {
                mHorizontalScrollIndicator = mPageViewNovel.getHorizontalScrollIndicator();
            }
        }
        return mHorizontalScrollIndicator;
    }

    public void setHorizontalScrollIndicator(Drawable drawable) {
        mHorizontalScrollIndicator = drawable;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setHorizontalScrollIndicator(mHorizontalScrollIndicator);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setHorizontalScrollIndicator(mHorizontalScrollIndicator);
            }
        }

    }

    public Drawable getVerticalScrollIndicator() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mVerticalScrollIndicator = mPageViewComic.getVerticalScrollIndicator();
            }
        } else {
            if (mPageViewNovel != null) {
                mVerticalScrollIndicator = mPageViewNovel.getVerticalScrollIndicator();
            }
        }
        return mVerticalScrollIndicator;
    }

    public void setVerticalScrollIndicator(Drawable drawable) {
        mVerticalScrollIndicator = drawable;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setVerticalScrollIndicator(mVerticalScrollIndicator);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setVerticalScrollIndicator(mVerticalScrollIndicator);
            }
        }
    }

    /**
     * The receiver is stored regardless. If no manager is cached, getSearchManager fetches one and
     * applies the receiver; otherwise it is set directly. A delegate built later gets it through
     * changeView.
     */
    @Override
    public void setResultReceiver(SearchManager.ResultReceiver resultReceiver) {
        mSearchResultReceiver = resultReceiver;
        if (mSearchManager == null) {
            getSearchManager();
        } else {
            mSearchManager.setResultReceiver(resultReceiver);
        }
    }

    @Override
    public SearchManager.ResultReceiver getResultReceiver() {
        return mSearchResultReceiver;
    }

    /**
     * The manager is fetched lazily. If neither a delegate nor its manager is available, the
     * search call is dropped without error.
     */
    @Override
    public void startSearch(String needle, int offset, Set<Option> options) {
        if (mSearchManager == null) {
            getSearchManager();
            if (mSearchManager == null) {
                return;
            }
        }
        mSearchManager.startSearch(needle, offset, options);
    }

    /**
     * Same lazy fetch and silent return as startSearch, so calling it without a delegate does
     * nothing.
     */
    @Override
    public void searchNext() {
        if (mSearchManager == null) {
            getSearchManager();
            if (mSearchManager == null) {
                return;
            }
        }
        mSearchManager.searchNext();
    }

    @Override
    public void searchPrevious() {
        if (mSearchManager == null) {
            getSearchManager();
            if (mSearchManager == null) {
                return;
            }
        }
        mSearchManager.searchPrevious();
    }

    @Override
    public void endSearch() {
        if (mSearchManager == null) {
            getSearchManager();
            if (mSearchManager == null) {
                return;
            }
        }
        mSearchManager.endSearch();
    }

    /**
     * Caches the active delegate's manager, re-applies the stored receiver, and returns this
     * wrapper rather than that manager, so callers route search through PageView. With no delegate
     * the cached manager is left as it was.
     */
    public SearchManager getSearchManager() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mSearchManager = mPageViewComic.getSearchManager();
            }
        } else {
            if (mPageViewNovel != null) {
                mSearchManager = mPageViewNovel.getSearchManager();
            }
        }
        if (mSearchManager != null && mSearchResultReceiver != null) {
            mSearchManager.setResultReceiver(mSearchResultReceiver);
        }
        return this;
    }

    /**
     * False when no delegate exists. Otherwise it reports whether the delegate has a selection in
     * progress.
     */
    public boolean isSelecting() {
        boolean isSelecting = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                isSelecting = mPageViewComic.isSelecting();
            }
        } else {
            if (mPageViewNovel != null) {
                isSelecting = mPageViewNovel.isSelecting();
            }
        }

        return isSelecting;
    }

    public void startSelection(float x, float y) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.startSelection(x, y);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.startSelection(x, y);
            }
        }

    }

    public void endSelection() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.endSelection();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.endSelection();
            }
        }

    }

    /**
     * Returns null when there is no delegate. Otherwise it returns the delegate's selected text.
     */
    public String getSelectedText() {
        String text = null;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                text = mPageViewComic.getSelectedText();
            }
        } else {
            if (mPageViewNovel != null) {
                text = mPageViewNovel.getSelectedText();
            }
        }

        return text;
    }

    /**
     * Reads the delegate's handle rather than mStartSelectionHandle; the result is null with no
     * delegate.
     */
    public SelectionHandle getStartSelectionHandle() {
        SelectionHandle startSelectionHandle = null;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                startSelectionHandle = mPageViewComic.getStartSelectionHandle();
            }
        } else {
            if (mPageViewNovel != null) {
                startSelectionHandle = mPageViewNovel.getStartSelectionHandle();
            }
        }

        return startSelectionHandle;
    }

    /**
     * Marks the handle as explicitly set even when it is null. From then on changeView passes the
     * stored value, null included, to every new delegate.
     */
    public void setStartSelectionHandle(SelectionHandle drawable) {
        mStartSelectionHandle = drawable;
        mIsStartSelectionHandleDefault = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setStartSelectionHandle(drawable);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setStartSelectionHandle(drawable);
            }
        }

    }

    public SelectionHandle getEndSelectionHandle() {
        SelectionHandle endSelectionHandle = null;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                endSelectionHandle = mPageViewComic.getEndSelectionHandle();
            }
        } else {
            if (mPageViewNovel != null) {
                endSelectionHandle = mPageViewNovel.getEndSelectionHandle();
            }
        }

        return endSelectionHandle;
    }

    /**
     * Same rule as the start handle: after this call changeView always pushes the stored end
     * handle.
     */
    public void setEndSelectionHandle(SelectionHandle drawable) {
        mEndSelectionHandle = drawable;
        mIsEndSelectionHandleDefault = false;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setEndSelectionHandle(drawable);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setEndSelectionHandle(drawable);
            }
        }

    }

    /**
     * Refreshes the stored colour so that changeView replays the delegate's current value.
     */
    public int getSelectionHighlightColor() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mSelectionHighlightColor = mPageViewComic.getSelectionHighlightColor();
            }
        } else {
            if (mPageViewNovel != null) {
                mSelectionHighlightColor = mPageViewNovel.getSelectionHighlightColor();
            }
        }

        return mSelectionHighlightColor;
    }

    public void setSelectionHighlightColor(int color) {
        mSelectionHighlightColor = color;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setSelectionHighlightColor(mSelectionHighlightColor);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setSelectionHighlightColor(mSelectionHighlightColor);
            }
        }

    }

    /**
     * The id identifies the new highlight; removeHighlight takes the same id to delete it. With no
     * delegate the selection is ignored.
     */
    public void addHighlightFromCurrentSelection(String id, int color) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.addHighlightFromCurrentSelection(id, color);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.addHighlightFromCurrentSelection(id, color);
            }
        }

    }

    public void removeHighlight(String id) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.removeHighlight(id);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.removeHighlight(id);
            }
        }

    }

    /**
     * The refresh overwrites the stored listener with the delegate's, which is then what a rebuilt
     * delegate receives.
     */
    public OnPageChangedListener getOnPageChangedListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mOnPageChangedListener = mPageViewComic.getOnPageChangedListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mOnPageChangedListener = mPageViewNovel.getOnPageChangedListener();
            }
        }

        return mOnPageChangedListener;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setOnPageChangedListener(mOnPageChangedListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setOnPageChangedListener(mOnPageChangedListener);
            }
        }
    }

    /**
     * Same refresh pattern. The delegate's listener replaces the stored one.
     */
    public PageChangeFailureListener getPageChangeFailureListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageChangeFailureListener = mPageViewComic.getPageChangeFailureListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageChangeFailureListener = mPageViewNovel.getPageChangeFailureListener();
            }
        }

        return mPageChangeFailureListener;
    }

    public void setPageChangeFailureListener(PageChangeFailureListener listener) {
        mPageChangeFailureListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setPageChangeFailureListener(mPageChangeFailureListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setPageChangeFailureListener(mPageChangeFailureListener);
            }
        }
    }

    /**
     * Write-only here: there is no getter, and the stored listener is used only for replay.
     */
    public void setBadContentListener(BadContentListener listener) {
        mBadContentListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setBadContentListener(mBadContentListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setBadContentListener(mBadContentListener);
            }
        }
    }

    public AnalysisListener getAnalysisListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mAnalysisListener = mPageViewComic.getAnalysisListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mAnalysisListener = mPageViewNovel.getAnalysisListener();
            }
        }

        return mAnalysisListener;
    }

    public void setAnalysisListener(AnalysisListener listener) {
        mAnalysisListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setAnalysisListener(mAnalysisListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setAnalysisListener(mAnalysisListener);
            }
        }
    }

    public DrawListener getDrawListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mDrawListener = mPageViewComic.getDrawListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mDrawListener = mPageViewNovel.getDrawListener();
            }
        }

        return mDrawListener;
    }

    public void setDrawListener(DrawListener listener) {
        mDrawListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setDrawListener(mDrawListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setDrawListener(mDrawListener);
            }
        }
    }

    /**
     * Stored and replayed only when non-null, so clearing the handler with null does not carry
     * over to a new delegate.
     */
    public void setOutOfMemoryErrorHandler(OutOfMemoryErrorHandler handler) {
        mOutOfMemoryErrorHandler = handler;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setOutOfMemoryErrorHandler(handler);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setOutOfMemoryErrorHandler(handler);
            }
        }
    }

    public LowResolutionModeListener getLowResolutionModeListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mLowResolutionModeListener = mPageViewComic.getLowResolutionModeListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mLowResolutionModeListener = mPageViewNovel.getLowResolutionModeListener();
            }
        }

        return mLowResolutionModeListener;
    }

    /**
     * The listener receives a ratio through onResolutionReduced. It is stored here for replay.
     */
    public void setLowResolutionModeListener(LowResolutionModeListener listener) {
        mLowResolutionModeListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setLowResolutionModeListener(mLowResolutionModeListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setLowResolutionModeListener(mLowResolutionModeListener);
            }
        }
    }

    public SelectionListener getSelectionListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mSelectionListener = mPageViewComic.getSelectionListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mSelectionListener = mPageViewNovel.getSelectionListener();
            }
        }
        return mSelectionListener;
    }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setSelectionListener(mSelectionListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setSelectionListener(mSelectionListener);
            }
        }
    }

    public HighlightListener getHighlightListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mHighlightListener = mPageViewComic.getHighlightListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mHighlightListener = mPageViewNovel.getHighlightListener();
            }
        }
        return mHighlightListener;
    }

    public void setHighlightListener(HighlightListener listener) {
        mHighlightListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setHighlightListener(mHighlightListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setHighlightListener(mHighlightListener);
            }
        }
    }

    public UserEventListener getUserEventListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mUserEventListener = mPageViewComic.getUserEventListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mUserEventListener = mPageViewNovel.getUserEventListener();
            }
        }
        return mUserEventListener;
    }

    public void setUserEventListener(UserEventListener listener) {
        mUserEventListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setUserEventListener(mUserEventListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setUserEventListener(mUserEventListener);
            }
        }
    }

    /**
     * No getter exists. The stored listener is replayed by changeView when non-null.
     */
    public void setCustomViewListener(CustomViewListener listener) {
        mCustomViewListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setCustomViewListener(mCustomViewListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setCustomViewListener(mCustomViewListener);
            }
        }
    }

    /**
     * Reads from the delegate, so this is null with no delegate even after setDefaultVideoPoster.
     */
    public Bitmap getDefaultVideoPoster() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getDefaultVideoPoster();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getDefaultVideoPoster();
            }
        }
        return null;
    }

    public void setDefaultVideoPoster(Bitmap defaultPoster) {
        mDefaultVideoPoster = defaultPoster;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setDefaultVideoPoster(mDefaultVideoPoster);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setDefaultVideoPoster(mDefaultVideoPoster);
            }
        }
    }
    
    /**
     * Same as the poster: the stored view is used only for replay, and the getter asks the
     * delegate.
     */
    public View getVideoLoadingProgressView() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getVideoLoadingProgressView();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getVideoLoadingProgressView();
            }
        }
        return null;
    }

    public void setVideoLoadingProgressView(View loadingProgressView) {
        mVideoLoadingProgressView = loadingProgressView;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setVideoLoadingProgressView(loadingProgressView);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setVideoLoadingProgressView(loadingProgressView);
            }
        }
    }

    /**
     * Not stored, so a delegate created later by changeView does not receive this thread.
     */
    public void setForeignThread(CancellableThread thread) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setForeignThread(thread);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setForeignThread(thread);
            }
        }
    }

    /**
     * Extra highlights live only in the current delegate and are lost when it is rebuilt.
     */
    public void addExtraHighlight(ExtraHighlight highlight) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.addExtraHighlight(highlight);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.addExtraHighlight(highlight);
            }
        }
    }

    public void clearExtraHighlights() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.clearExtraHighlights();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.clearExtraHighlights();
            }
        }
    }

    /**
     * Stored under mACSMessageListener and replayed when non-null.
     */
    public void setMessageListener(ContentMessage.ContentMessageListener listener) {
        mACSMessageListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setMessageListener(mACSMessageListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setMessageListener(mACSMessageListener);
            }
        }
    }

    /**
     * Posted only to the active delegate. With no delegate the message is dropped.
     */
    public void postMessage(String message) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.postMessage(message);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.postMessage(message);
            }
        }
    }

    /**
     * Stored in mScaleProgressListener, which changeView replays through the delegates'
     * setScalingListener.
     */
    public void setScalingListener(ScaleProgressListener listener) {
        mScaleProgressListener = listener;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setScalingListener(listener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setScalingListener(listener);
            }
        }
    }

    public void setKeepScale(boolean keepScale) {
        mKeepScale = keepScale;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setKeepScale(keepScale);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setKeepScale(keepScale);
            }
        }

    }

    /**
     * Returns false with no delegate, even after setKeepScale(true). The stored value is still
     * replayed to the next delegate.
     */
    public boolean getKeepScale() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getKeepScale();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getKeepScale();
            }
        }
        return false;
    }

    /**
     * Audio/Video再生方法を設定する
     * @param audioPlayingType 再生種別
     */
    public void setAudioPlayingType(AudioPlayingType audioPlayingType) {
        // Only the playing type is forwarded now. The forced player types below stay in the fields
        // until changeView replays them to a novel delegate.
        mAudioPlayingType = audioPlayingType;

        // 外部プレイヤー再生指定時はAudio/Videoとも外部プレイヤーにする
        if (mAudioPlayingType == AudioPlayingType.PLAY_ON_EXTERNAL_MEDIA_PLAYER) {
            mAudioPlayerType = MediaPlayerType.EXTERNAL_ALWAYS;
            mVideoPlayerType = MediaPlayerType.EXTERNAL_ALWAYS;
        }

        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setAudioPlayingType(mAudioPlayingType);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setAudioPlayingType(mAudioPlayingType);
            }
        }
    }
    
    /**
     * Audio再生設定を取得する
     * @retval PageView::AudioPlayingType 再生種別設定
     */
    public AudioPlayingType getAudioPlayingType() {
        // Falls back to the stored type rather than null when there is no delegate.
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                return mPageViewComic.getAudioPlayingType();
            }
        } else {
            if (mPageViewNovel != null) {
                return mPageViewNovel.getAudioPlayingType();
            }
        }
        return mAudioPlayingType;
    }
    
    /**
     * Audio再生のPlayerをどれにするの設定する。
     * @param playerType
     */
    public void setAudioPlayerType(MediaPlayerType playerType) {
        // Goes to the novel delegate regardless of mode. In comic mode that field is null after
        // changeView, so the value is only stored.
        mAudioPlayerType = playerType;
        if (mPageViewNovel != null) {
            mPageViewNovel.setAudioPlayerType(mAudioPlayerType);
        }

    }
    
    /**
     * Audio再生のPlayer設定を取得する
     * @retval PageView::MediaPlayerType
     */
    public MediaPlayerType getAudioPlayerType() {
        // Checks only the novel delegate. In comic mode this returns the stored field.
        if (mPageViewNovel != null) {
            return mPageViewNovel.getAudioPlayerType();
        }
        return mAudioPlayerType;
    }

    /**
     * Video再生のPlayerをどれにするの設定する。
     * @param playerType
     */
    public void setVideoPlayerType(MediaPlayerType playerType) {
        // Video counterpart of setAudioPlayerType, with the same novel-only forwarding.
        mVideoPlayerType = playerType;
        if (mPageViewNovel != null) {
            mPageViewNovel.setVideoPlayerType(mVideoPlayerType);
        }

    }
    
    /**
     * Video再生のPlayer設定を取得する
     * @retval PageView::MediaPlayerType
     */
    public MediaPlayerType getVideoPlayerType() {
        // The delegate's value is returned when a novel delegate exists; otherwise the stored
        // field is returned.
        if (mPageViewNovel != null) {
            return mPageViewNovel.getVideoPlayerType();
        }
        return mVideoPlayerType;
    }

    /**
     * Stored for replay. The listener's PageAnalyticsArea values use Integer.MIN_VALUE as the
     * unset page number.
     */
    public void setPageAnalyticsListener(PageAnalyticsListener listner) {
        mPageAnalyticsListener = listner;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setPageAnalyticsListener(mPageAnalyticsListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setPageAnalyticsListener(mPageAnalyticsListener);
            }
        }
    }

    public PageAnalyticsListener getPageAnalyticsListener() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageAnalyticsListener = mPageViewComic.getPageAnalyticsListener();
            }
        } else {
            if (mPageViewNovel != null) {
                mPageAnalyticsListener = mPageViewNovel.getPageAnalyticsListener();
            }
        }
        return mPageAnalyticsListener;
    }
    
    /**
     * Stored and replayed when non-null in both modes.
     */
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listner) {
        mExternalMediaPlayerListener = listner;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setExternalMediaPlayerListener(mExternalMediaPlayerListener);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setExternalMediaPlayerListener(mExternalMediaPlayerListener);
            }
        }
    }

    /**
     * Forwarded only to the active delegate and not stored.
     */
    public void postMediaEnded(int mediaId) {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.postMediaEnded(mediaId);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.postMediaEnded(mediaId);
            }
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        Log.d("PageView::dispatchTouchEvent() ev.action = " + ev.getAction());

        // 子に消費されなかったMOVEは、DOWNとして子に送り直す
        boolean isConsumedDispatchEvent = super.dispatchTouchEvent(ev);
        if (!isConsumedDispatchEvent) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                MotionEvent downEv = MotionEvent.obtain(ev);
                downEv.setAction(MotionEvent.ACTION_DOWN);
                super.dispatchTouchEvent(downEv);
                downEv.recycle();
            }
        }

        return isConsumedDispatchEvent;
    }

    /**
     * Built only by setAdvertisementDeployments. It reaches a delegate through
     * advertisementDeploymentComic or advertisementDeploymentNovel, not directly.
     */
    private AdvertisementManager mAdvertisementManager;

    /**
     * 広告の情報源を設定する。
     * @param advertisement 広告の情報源
     * @return 正当な広告の情報源が渡されたならばtrue
     */
    public boolean setAdvertisementDeployments(String advertisement) {
        if (mAdvertisementManager != null) {
            mAdvertisementManager.loadAdvertisementDeployments(null);
            mAdvertisementManager.setFrameLayout(null);
            mAdvertisementManager = null;
        }
        mAdvertisement = advertisement;
        if (mAdvertisement == null) {
            // remove
            return true;
        }
        mAdvertisementManager = new AdvertisementManager();
        mAdvertisementManager.setFrameLayout((FrameLayout)this);
        if (mAdvertisementManager.loadAdvertisementDeployments(advertisement) == true) {
            return true;
        } else {
            mAdvertisementManager = null;
            return false;
        }
    }

    /**
     * Null when no valid source is loaded. Otherwise the manager's array is returned as it stands.
     */
    public EPUBAdvertisementDeployment[] getAdvertisementDeployments() {
        if (mAdvertisementManager == null) {
            return null;
        }
        return mAdvertisementManager.getAdvertisementDeployments();
    }

    /**
     * Forwarded now. changeView replays it only when non-null, through the advertisement
     * deployment helpers.
     */
    public void setAdvertisementViewProvider(AdvertisementViewProvider provider) {
        mAdvertisementViewProvider = provider;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setAdvertisementViewProvider(provider);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setAdvertisementViewProvider(provider);
            }
        }
    }

    /**
     * Stored and replayed unconditionally, initially false.
     */
    public void setFlickSwitchingEnabled(boolean enabled) {
        mFlickSwitchingEnabled = enabled;
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mPageViewComic.setFlickSwitchingEnabled(enabled);
            }
        } else {
            if (mPageViewNovel != null) {
                mPageViewNovel.setFlickSwitchingEnabled(enabled);
            }
        }
    }

    public boolean isFlickSwitchingEnabled() {
        if (mIsComicMode) {
            if (mPageViewComic != null) {
                mFlickSwitchingEnabled = mPageViewComic.isFlickSwitchingEnabled();
            }
        } else {
            if (mPageViewNovel != null) {
                mFlickSwitchingEnabled = mPageViewNovel.isFlickSwitchingEnabled();
            }
        }
        return mFlickSwitchingEnabled;
    }

    /** リンクエリア関連 */

    public void setLinkAreaHighlightViewProvider(LinkAreaHighlightViewProvider linkAreaHighlightViewProvider) {
        mLinkAreaHighlightViewProvider = linkAreaHighlightViewProvider;
        if (mLinkHighlightManager != null) {
            mLinkHighlightManager.setLinkAreaHighlightViewProvider(linkAreaHighlightViewProvider);
            if (mIsComicMode) {
                if (mPageViewComic != null) {
                    mLinkHighlightManager.setPageView(mPageViewComic);
                }
            } else {
                if (mPageViewNovel != null) {
                    mLinkHighlightManager.setPageView(mPageViewNovel);
                }
            }
        }
    }

    /**
     * Returns the stored flag, never the delegate's. It starts true and is not refreshed during
     * construction.
     */
    public boolean scalesContentLayoutToDensity() {
        return mScalesContentLayoutToDensity;
    }

    /**
     * Only the novel delegate receives the flag. It is stored after forwarding, so changeView
     * replays it to later novel delegates.
     */
    public void setScalesContentLayoutToDensity(boolean scales) {
        if (mPageViewNovel != null) {
            mPageViewNovel.setScalesContentLayoutToDensity(scales);
        }
        mScalesContentLayoutToDensity = scales;
    }

    /**
     * Null until the first changeView creates it, so getDynamicAdvertisement returns null before
     * any contents are set.
     */
    private DynamicAdvertisementManager mDynamicAdvertisementManager;

    /**
     * 指定された番号のDynamicAdvertisementを返す。
     * @return DynamicAdvertisement
     */
    public DynamicAdvertisement getDynamicAdvertisement(int adNo) {
        if (mDynamicAdvertisementManager != null) {
            return mDynamicAdvertisementManager.getDynamicAdvertisement(adNo);
        }
        return null;
    }

    /**
     * Empty in this class; it does something only when a subclass overrides it.
     */
    protected void onBackgroundAnalysisFinished()
    {
    }

    private interface SettableVideoSettingCallback extends VideoSettingCallback {
        void setDefaultVideoPoster(Bitmap poster);

        void setVideoLoadingProgressView(View view);
    }

    /**
     * onPageChanged carries the change kind as an int. PageAnalyticsArea pairs a page number with
     * a rectangle for the scroll and zoom callbacks.
     */
    public interface PageAnalyticsListener extends EventListener {
        void onPageChanged(int pageNo, int prevPageNo, int type);

        void onPageDoubleTapped(PointF point);

        void onPagePinchOnEnded(PointF point1, PointF point2);

        void onPagePinchOnStarted(PointF point1, PointF point2);

        void onPageScrolled(PageAnalyticsArea[] areas);

        void onPageTapped(PointF point);

        void onPageZoomed(PageAnalyticsArea[] areas);

        enum PageAnalyticsType {
            PAGE_CHANGE,
            PAGE_ZOOM,
            PAGE_SCROLL
        }

        /**
         * A value holder with public fields. pageNo uses Integer.MIN_VALUE for unset, the same
         * value getCurrentPageNo returns with no delegate.
         */
        class PageAnalyticsArea {
            public int pageNo;
            public RectF area;

            public PageAnalyticsArea() {
                pageNo = Integer.MIN_VALUE;
                area = new RectF();
            }

            /**
             * Keeps the given RectF reference, so later edits to that rectangle show through this
             * area.
             */
            public PageAnalyticsArea(int pageNo, RectF area) {
                this.pageNo = pageNo;
                this.area = area;
            }

            /**
             * Compares the four edges exactly with == and ignores pageNo. Example: (0,0,10,20) on
             * page 3 equals (0,0,10,20) on page 5. The argument and its area must be non-null.
             */
            public boolean equalArea(PageAnalyticsArea area) {
                return this.area.left == area.area.left && this.area.top == area.area.top
                        && this.area.right == area.area.right && this.area.bottom == area.area.bottom;
            }
        }
    }

    /**
     * Registered through setScalingListener. Each callback receives the ScaleProperties that the
     * delegate supplies.
     */
    public interface ScaleProgressListener {
        void onScaleBegin(ScaleProperties properties);

        void onScaleEnd(ScaleProperties properties);

        void onScaleProgress(ScaleProperties properties);
    }

    public interface CustomViewHiddenCallback extends EventListener {
        void onCustomViewHidden();
    }

    /**
     * onShowCustomView passes a callback whose onCustomViewHidden belongs to
     * CustomViewHiddenCallback.
     */
    public interface CustomViewListener extends EventListener {
        void onHideCustomView();

        void onShowCustomView(View view, CustomViewHiddenCallback callback);
    }

    /**
     * Each callback carries the highlight id, the same string given to
     * addHighlightFromCurrentSelection and removeHighlight.
     */
    public interface HighlightListener extends EventListener {
        void onHighlightAdded(String id);

        void onHighlightRemoved(String id);

        void onHighlightTapped(String id);
    }

    /**
     * onSelectionFinished receives the selected text as a string.
     */
    public interface SelectionListener extends EventListener {
        void onSelectionChanged();

        void onSelectionFinished(String text);

        void onSelectionStarted();
    }

    public interface LowResolutionModeListener extends EventListener {
        void onResolutionReduced(float ratio);
    }

    public interface ScaleListener extends EventListener {
        void onScale(float scale);
    }

    public interface DrawListener extends EventListener {
        void onPageDrawFinished();

        void onPageDrawMiss();
    }

    /**
     * The two finished callbacks report success as a boolean.
     */
    public interface AnalysisListener extends EventListener {
        void onAnalysisStarting();

        void onMinimalAnalysisFinished(boolean succeeded);

        void onWholeAnalysisFinished(boolean succeeded);
    }

    public interface BadContentListener extends EventListener {
        void badContent();
    }

    /**
     * Receives the logical direction of the page change that failed.
     */
    public interface PageChangeFailureListener extends EventListener {
        void onPageChangeFailure(LogicalDirection direction);
    }

    /**
     * Reports the new page number together with whether it is the first or the last page.
     */
    public interface OnPageChangedListener extends EventListener {
        void onPageChanged(int pageNo, boolean isFirstPage, boolean isLastPage);
    }

}
