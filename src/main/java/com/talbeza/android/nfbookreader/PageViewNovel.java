/*
 * Displays a paginated book as an Android View. Loading, pagination, rendering and content queries
 * go to a ContentOperatorProxy, rendered sheets are placed, scaled and scrolled by a SheetPlacer,
 * and horizontal page turns can be animated by a CurlView. One CallbackImpl instance receives the
 * events of all three and turns them into listener calls, page switches and invalidations. Each
 * frame runs onDraw, then onBeforeDrawView, which spots a page change by comparing the operator's
 * current page with mCurrentPageNo and refreshes the sheet settings, then draws through the curl
 * view or through a Drawer handed to the SheetPlacer. Blocking queries wrap a request in a
 * TaskBroker and wait for its result, while asynchronous link-highlight results come back through
 * mHandler on the view's thread. The content operator starts only on the first real size change.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.nfbookreader.ContentMessage.ContentMessageListener;
import com.talbeza.android.nfbookreader.PageView.AnalysisListener;
import com.talbeza.android.nfbookreader.PageView.AnimationType;
import com.talbeza.android.nfbookreader.PageView.AudioPlayingType;
import com.talbeza.android.nfbookreader.PageView.BadContentListener;
import com.talbeza.android.nfbookreader.PageView.DrawListener;
import com.talbeza.android.nfbookreader.PageView.HighlightListener;
import com.talbeza.android.nfbookreader.PageView.LowResolutionModeListener;
import com.talbeza.android.nfbookreader.PageView.MediaPlayerType;
import com.talbeza.android.nfbookreader.PageView.OnPageChangedListener;
import com.talbeza.android.nfbookreader.PageView.PageAnalyticsListener;
import com.talbeza.android.nfbookreader.PageView.PageAnalyticsListener.PageAnalyticsArea;
import com.talbeza.android.nfbookreader.PageView.PageAnalyticsListener.PageAnalyticsType;
import com.talbeza.android.nfbookreader.PageView.PageChangeFailureListener;
import com.talbeza.android.nfbookreader.PageView.ScaleListener;
import com.talbeza.android.nfbookreader.PageView.ScaleProgressListener;
import com.talbeza.android.nfbookreader.PageView.ScrollDirection;
import com.talbeza.android.nfbookreader.ProgressDialogManager.Situation;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB.OMFPageViewType;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nfbookreader.scalescroll.Drawer;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;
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

/**
 * ブックビューです。
 */
public class PageViewNovel extends View  {	
	/**
	 * Owns the opened book, its pagination and the previous, current and next rendered sheets;
	 * nearly every query and navigation call here is forwarded to it.
	 */
	private final ContentOperatorProxy mContentOperator;
	/**
	 * Curl animation engine; while it reports isActive, drawCanvas hands the whole frame to its
	 * redraw instead of the SheetPlacer.
	 */
	private CurlView mCurlView = null;
	/**
	 * Handle parameters copied from the latest selection state; handleSelectionTouchEvent writes
	 * the cached positions back into them before hit-testing, and endSelection clears both.
	 */
	private SelectionHandleParameters mStartSelectionParameters;
	private SelectionHandleParameters mEndSelectionParameters;
	private AdvertisementManager mAdvertisementManager;
	/**
	 * True when onScroll received the same state twice in a row; onScrollFinished then sends
	 * SCROLL_FINISHED even if the stored state is not one it would otherwise report.
	 */
	private boolean mIsScrollStateSame = false;
	/**
	 * Last scroll state reported through onScroll; reset to null when a new page is loaded and
	 * after a finished scroll.
	 */
	private PageView.ScrollState mScrollState;
	
	/**
	 * Edge at which scrolling starts on a newly loaded sheet unless a neighbor switch chose the
	 * opposite edge of its direction.
	 */
	private static final LogicalDirection DEFAULT_INITIAL_SCROLL_SIDE = LogicalDirection.BACKWARD;
	/**
	 * Fallback used when a rendered sheet carries no ScaleSetting; updateCurrentSheetProperties
	 * reads only its maximum scale and user-scalable flag from it.
	 */
	private static final ScaleSetting DEFAULT_SCALE_SETTING = new ScaleSetting(1.0f, 0.0f, Float.POSITIVE_INFINITY, true);

	/**
	 * User-facing zoom cap; the SheetPlacer's clamp is the smaller of this and the sheet's own
	 * maximum, so a sheet allowing 2.5 clamps at 2.5 and one allowing infinity clamps at 4.
	 */
	private static final float DEFAULT_MAX_CLAMPED_SCALE = 4.0f;
	
	/**
	 * Stored slide duration in milliseconds, seeded from the SheetPlacer; it is kept even while
	 * NONE zeroes the placer's duration, so switching back to SLIDE restores it.
	 */
	private int mSlideAnimationDuration;
	/**
	 * Layout scale sent to the content operator: the display density, or 1.0 when density scaling
	 * is off.
	 */
	private float mDensity;
	
	// 現在のシートのプロパティを描画前に更新する必要があるか否か。
	private boolean mViewIsDirty = true;
	/**
	 * True for a short window after a user scroll; createSheetPaint then skips bitmap filtering so
	 * frames draw faster.
	 */
	private boolean mScrollChangedRecently = false;
	// 次のページ切替後のスクロール開始位置。
	private LogicalDirection mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
	
	// 現在表示中のページ番号。無効な値の場合は Integer.MIN_VALUE。
	private int mCurrentPageNo;
	
	/**
	 * Places the current sheet and its neighbors in the view, owns scale and scroll offsets, and
	 * reports sheet switches back through the callback.
	 */
	private final SheetPlacer mSheetPlacer;
	/**
	 * Draws the scroll position over the sheets; it is told the view size and the current sheet
	 * size whenever either changes.
	 */
	private final ScrollIndicator mScrollIndicator = new ScrollIndicator();
	
	/**
	 * Adds setters to VideoSettingCallback so the poster and progress view can change after the
	 * single instance has been handed to the content operator.
	 */
	private interface SettableVideoSettingCallback extends VideoSettingCallback {
		void setDefaultVideoPoster(Bitmap poster);
		void setVideoLoadingProgressView(View view);
	}
	
	/**
	 * Single callback object passed to the content operator, the curl view and the sheet placer;
	 * it forwards their events to listener fields or back into the view's navigation and drawing
	 * methods.
	 */
	private final class CallbackImpl implements ContentOperatorProxy.Callback, SheetPlacer.Callback, CurlView.Callback {

		@Override
		public void onLowResolutionMode(float newResolutionRate) {
			if (mLowResolutionModeListener != null) mLowResolutionModeListener.onResolutionReduced(newResolutionRate);
		}
		
		@Override
		public void onOutOfMemoryError(OutOfMemoryError e) {
			if (mOutOfMemoryErrorHandler != null) mOutOfMemoryErrorHandler.onOutOfMemoryError(e);
		}

		@Override
		public void onPaginationStarting() {
			PageViewNovel.this.onPaginationStarting();
		}

		@Override
		public void onBookLoadError() {
			if (mBadContentListener != null) mBadContentListener.badContent();
		}
		
		@Override
		public void onPaginationError() {
			if (mBadContentListener != null) mBadContentListener.badContent();
		}
		
		/**
		 * A failed load dismisses the dialog at once; on success it stays up until a sheet is
		 * drawn. In both cases the neighbor-page scroll action is recomputed from the book's OMF
		 * type.
		 */
		@Override
		public void onPaginationFinished(boolean loadSucceeded) {
			if (!loadSucceeded) {
				dismissProgressDialog();
			}
			onBackgroundAnalysisFinished();
		}

		/**
		 * A new rendered sheet first refreshes link areas with sheetChanged true, then marks the
		 * view dirty only if the sheet holds the page to be shown, so the next draw recomputes
		 * scale and scroll settings for it.
		 */
		@Override
		public void onNewRenderedSheet(RenderedSheet sheet) {
			updateLinkHighlightArea(true);
			
			int pageNo = mContentOperator.getCurrentPageNo();
			if (sheet.containsPageNo(pageNo)) {
				mViewIsDirty = true;
			}
			
			// While the page being displayed is still rendering, a finished neighbor sheet does
			// not trigger a redraw or close the progress dialog.
			if (pageNo == mCurrentPageNo && isLoading()) {
				// 同じページでロード中の場合は再描画しない
				return;
			}
			invalidate();
			dismissProgressDialogIfLoaded();
		}
		
		@Override
		public void onNewScaledSheet() {
			invalidate();
		}
		
		/**
		 * Integer.MIN_VALUE asks for "some valid page": the last displayed page clamped into the
		 * current range, or the first page if none was shown. Example: last page 120 with range
		 * 1..100 seeks to 100; seeks with isCurrentPage false.
		 */
		@Override
		public void requestSeek(int pageNo) {
			Log.d("requestSeek(pageNo = " + pageNo + ")");
			PageNoManager pageNoManager = getPageNoManager();

			if (pageNo == Integer.MIN_VALUE) {
				if (mCurrentPageNo != Integer.MIN_VALUE) {
					pageNo = Math.min(
							Math.max(mCurrentPageNo, pageNoManager.getMinPageNo()), 
							pageNoManager.getMaxPageNo());
				} else {
					pageNo = pageNoManager.getMinPageNo();
				}
				Log.d("requestSeek(new pageNo = " + pageNo + ")");
			}

			goSpecificPage(pageNo, false);
		}

		/**
		 * The character positions are cached in separate fields because handleSelectionTouchEvent
		 * copies them back into the parameter objects before each hit test.
		 */
		@Override
		public void onSelectionPositionChanged(SelectionListener.SelectionState state) {
			mStartSelectionParameters = state.startHandleParams;
			mEndSelectionParameters = state.endHandleParams;
			mStartSelectionPosition = mStartSelectionParameters.getCharacterPosition();
			mEndSelectionPosition = mEndSelectionParameters.getCharacterPosition();
			mSelectedText = state.text;
			if (mSelectionListener != null) mSelectionListener.onSelectionChanged();
		}
		
		/**
		 * A null selection falls back to the last reported text. All selection state is cleared
		 * before the listener runs, so isSelecting and getSelectedText already report no selection
		 * inside onSelectionFinished.
		 */
		@Override
		public void endSelection(String selection) {
			if (selection == null) {
				selection = mSelectedText;
			}
			mIsSelecting = false;
			mStartSelectionPosition = mEndSelectionPosition = null;
			mSelectedText = null;
			mStartSelectionParameters = mEndSelectionParameters = null;
			if (mSelectionListener != null) mSelectionListener.onSelectionFinished(selection);
		}
		
		/**
		 * Wraps the container's own hidden callback so the listener can report the custom view
		 * closing; without a listener the request is ignored.
		 */
		@Override
		public void onShowCustomView(final CustomViewListener.CustomViewContainer container) {
			if (mCustomViewListener != null) {
				mCustomViewListener.onShowCustomView(container.view, new PageView.CustomViewHiddenCallback() {
					@Override
					public void onCustomViewHidden() {
						container.callback.onCustomViewHidden();
					}
				});
			}
		}
		
		@Override
		public void onHideCustomView() {
			if (mCustomViewListener != null) mCustomViewListener.onHideCustomView();
		}
		
		@Override
		public void onHighlightAdded(String highlightId) {
			if (mHighlightListener != null) {
				mHighlightListener.onHighlightAdded(highlightId);
			}
		}
		
		@Override
		public void onHighlightRemoved(String highlightId) {
			if (mHighlightListener != null) {
				mHighlightListener.onHighlightRemoved(highlightId);
			}
		}
		
		@Override
		public void onHighlightTapped(String highlightId) {
			if (mHighlightListener != null) {
				mHighlightListener.onHighlightTapped(highlightId);
			}
		}
		
		// Callback for CurlView
		public void curlViewNeedsInvalidate() {
			invalidate();
		}

		/**
		 * The operator answers with a Boolean where null means not yet known; that is treated as
		 * no neighbor so a curl does not start toward an unloaded sheet.
		 */
		@Override
		public boolean neighborSheetExists(LogicalDirection side) {
			Boolean result = mContentOperator.hasNeighborSheet(side);
			return result != null && result.booleanValue();
		}

		@Override
		public void onCurlStartFailure(LogicalDirection side) {
			callPageChangeFailureListener(side);
		}

		@Override
		public Rect computeNeighborPageBounds(LogicalDirection side, int viewWidth, int viewHeight) {
			return mContentOperator.computeNeighborPageBounds(side, viewWidth, viewHeight);
		}

		// Callback for SheetPlacer
		
		@Override
		public void onSheetSwitched(LogicalDirection direction) {
			goNeighborPage(direction, false);
		}

		@Override
		public void onSheetSwitchFailure(LogicalDirection direction) {
			callPageChangeFailureListener(direction);
		}

		/**
		 * Pinch scaling is refused on sheets whose first page carries an advertisement and while a
		 * curl animation is running.
		 */
		@Override
		public boolean sheetPlacerHandlesScale() {
			// 広告表示ページは拡大させない
			RenderedSheet currentSheet = mContentOperator.getCurrentSheet();
			if (currentSheet != null) {
				if(mAdvertisementManager != null) {
					if (mAdvertisementManager.getAdvertisement(currentSheet.minPageNo) != null) return false;	
				}
			}
			
			return !mCurlView.isAnimating();
		}
		
		/**
		 * A pinch starts only when the placer may scale, pinch is enabled and the current sheet
		 * allows user scaling; the analytics listener gets the two last touch points in screen
		 * coordinates, and the first factor is applied at once.
		 */
		@Override
		public boolean onScaleBegin(float scaleFactor) {
			if (!sheetPlacerHandlesScale() || !isPinchEnabled() || !currentPageIsScalable()) return false;
			if(mPageAnalyticsListener != null && mLastTouchedPoints != null){
				mPageAnalyticsListener.onPagePinchOnStarted(mLastTouchedPoints[0], mLastTouchedPoints[1]);
			}
			onScale(scaleFactor);
			return true;
		}
		
		/**
		 * Any scale change ends a curl and removes the pressed-link highlight, since both were
		 * positioned for the old scale.
		 */
		@Override
		public void onScale(float scaleFactor) {
			mCurlView.reset();
			unhighlightLink();
			PageView.ScaleListener listener = getScaleListener();
			if (listener != null) listener.onScale(scaleFactor);
		}
		
		/**
		 * Sends the final scale and viewport to the content operator and reports the zoom as
		 * PAGE_ZOOM to analytics.
		 */
		@Override
		public void onScaleEnd(float scaleFactor) {
			if(mPageAnalyticsListener != null && mLastTouchedPoints != null){
				mPageAnalyticsListener.onPagePinchOnEnded(mLastTouchedPoints[0], mLastTouchedPoints[1]);
			}
			
			requestScaledPage(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_ZOOM);
		}
		
		@Override
		public boolean sheetPlacerHandlesScroll() {
			return !isCurlViewInCharge();
		}
		
		/**
		 * Every scroll resets the curl and link highlight; only user scrolls open the quick-draw
		 * window, redraw and flash the scrollbars.
		 */
		@Override
		public void onScrollChanged(boolean userScroll) {
			mCurlView.reset();
			unhighlightLink();
			if (userScroll) {
				setScrollChangedRecently(true);
				invalidate();
				PageViewNovel.this.awakenScrollBars();
			}
		}
		
		/**
		 * With a known state the final viewport is sent for PAGE_SCROLL analytics and SCROLLING is
		 * cleared. SCROLL_FINISHED goes to the content operator when the state is null, already
		 * finished or repeated; any other state is dropped without notification.
		 */
		@Override
		public void onScrollFinished(boolean invokeOnPageChanged) {
			// Example: onScroll(SCROLLING) followed by this call leaves mScrollState null, so
			// SCROLL_FINISHED is sent.
			if (mScrollState != null) {
				requestScaledPage(PageView.PageAnalyticsListener.PageAnalyticsType.PAGE_SCROLL, invokeOnPageChanged);
				
				if (mScrollState.equals(PageView.ScrollState.SCROLLING)) {
					mScrollState = null;
				}
			}
			
			if(mScrollState == null || 
				mScrollState == PageView.ScrollState.SCROLL_FINISHED ||
				mIsScrollStateSame) {
				
				mContentOperator.notifyOnPageScroll(PageView.ScrollState.SCROLL_FINISHED);
			} else {
				mScrollState = null;
			}

			if(mLinkHighlightManager != null) {
				mLinkHighlightManager.setScrollState(mScrollState);
			}
		}
		
		@Override
		public void invalidate() {
			PageViewNovel.this.invalidate();
		}
		
		// Callback for both CurlView and SheetPlacer
		
		@Override
		public void onCurlEnd(PhysicalDirection direction) {
			invalidate();
			goNeighborPage(direction, false);
		}

		@Override
		public RenderedSheet getCurrentSheet() {
			return mContentOperator.getCurrentSheet();
		}

		@Override
		public RenderedSheet getPreviousSheet() {
			return mContentOperator.getPreviousSheet();
		}

		@Override
		public RenderedSheet getNextSheet() {
			return mContentOperator.getNextSheet();
		}
		
		/**
		 * Bitmaps for curl frames and placement are borrowed from the content operator's pool and
		 * handed back through releaseBitmap.
		 */
		@Override
		public Bitmap obtainBitmap() {
			return mContentOperator.obtainBitmap();
		}
		
		@Override
		public void releaseBitmap(Bitmap bitmap) {
			mContentOperator.reclaimBitmap(bitmap);
		}

		/**
		 * The tap location arrives in unscaled sheet coordinates and is converted back to view
		 * coordinates by mutating the MotionEvent in place; taps that cannot be converted are not
		 * reported.
		 */
		@Override
		public void onSingleTapConfirmed(BookContentMotionEvent event) {
			if(mUserEventListener != null) {
				MotionEvent motion = event.getMotionEvent();
				
				if(motion != null) {
					PointF pagePoint = new PointF(motion.getX(), motion.getY());
					if(!fromUnscaledSheet(pagePoint)) return;
					
					motion.setLocation(pagePoint.x, pagePoint.y);
				}
				
				mUserEventListener.onSingleTapConfirmed(event);
			}
		}

		@Override
		public void onContentMessageCallback(ContentMessage message) {
			if (mACSMessageListener != null) {
				mACSMessageListener.onContentMessageCallback(message);
			}
		}

		@Override
		public void onCurrentSheetInvalidated() {
		}

		@Override
		public void onMediaPlay(int mediaId, Uri uri) {
			if(mExternalMediaPlayerListener != null) {
				mExternalMediaPlayerListener.onMediaPlay(mediaId, uri);
			}
		}

		@Override
		public void onMediaPause(int mediaId, Uri uri) {
			if(mExternalMediaPlayerListener != null) {
				mExternalMediaPlayerListener.onMediaPause(mediaId, uri);
			}
		}

		@Override
		public void onMediaSetCurrentTime(int mediaId, int timeMS) {
			if(mExternalMediaPlayerListener != null) {
				mExternalMediaPlayerListener.onMediaSetCurrentTime(mediaId, timeMS);
			}
		}

		/**
		 * Records whether the state repeats before storing it, then forwards it to the content
		 * operator and the link highlight manager.
		 */
		@Override
		public void onScroll(PageView.ScrollState scrollState) {
			if(mScrollState == scrollState) {
				mIsScrollStateSame = true;
			} else {
				mIsScrollStateSame = false;
			}
			
			mScrollState = scrollState;
			
			mContentOperator.notifyOnPageScroll(scrollState);
			
			// リンクハイライトの表示/非表示のため、スクロール状態を通知
			if(mLinkHighlightManager != null) {
				mLinkHighlightManager.setScrollState(scrollState);
			}
		}
		
		@Override
		public void onSingleTapConfirmed(PointF point) {
			if(mPageAnalyticsListener == null) return;
			
			mPageAnalyticsListener.onPageTapped(point);
			
		}
		
		@Override
		public void onDoubleTap(PointF point) {
			if(mPageAnalyticsListener == null) return;
			
			mPageAnalyticsListener.onPageDoubleTapped(point);
		}

		@Override
		public void onViewSizeError() {
		}

		/**
		 * When the reported direction differs, scale returns to 1, the view optionally moves one
		 * page without animation, and setScrollDirection then repaginates if a book is open.
		 */
		@Override
		public void notifyScrollDirection(PageView.ScrollDirection direction, LogicalDirection side) {
			if(mScrollDirection != direction){
				setScale(1.0f);
				
				if(side != null) goNeighborPage(side, false);
				
				setScrollDirection(direction);
			}
		}
	};
	
	/**
	 * Page-turn style; it decides whether the curl view or the sheet placer handles neighbor
	 * moves, and which scroll direction and flick setting the placer gets.
	 */
	private AnimationType mAnimationType = AnimationType.CURL;
	private ScrollDirection mScrollDirection = ScrollDirection.HORIZONTAL;
	/**
	 * How an animated neighbor move scrolls; updatePageViewScrollAction sets it from the OMF page
	 * view type after pagination finishes.
	 */
	private ScrollAction mGoNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;
	
	// 選択操作中か否かを識別するための変数。
	private boolean mIsSelecting = false;
	// その他選択に関する変数も、選択操作中のみ有効な値を持つ。
	private RectF mStartSelectionPosition;
	private RectF mEndSelectionPosition;
	private SelectionHandle mStartSelectionHandle;
	private SelectionHandle mEndSelectionHandle;
	private String mSelectedText;
	
	private boolean mPinchEnabled = true;
	/**
	 * Maximum scale allowed by the current sheet, never below 1; recomputed for each dirty draw.
	 */
	private float mCurrentSheetMaxScale = Float.POSITIVE_INFINITY;
	
	private float mMaxClampedScale = DEFAULT_MAX_CLAMPED_SCALE;
	
	/**
	 * Paper color painted before sheets are drawn, both on the view canvas and on the off-screen
	 * buffer.
	 */
	private int mDefaultColor = Color.BLACK;
	private ProgressDialogManager mProgressDialogManager = null;
	private GestureDetector mGestureDetector;
	private ScaleListener mScaleListener = null;
	private OnPageChangedListener mOnPageChangedListener = null;
	private PageChangeFailureListener mPageChangeFailureListener = null;
	private BadContentListener mBadContentListener = null;
	private DrawListener mDrawListener = null;
	private OutOfMemoryErrorHandler mOutOfMemoryErrorHandler = null;
	private LowResolutionModeListener mLowResolutionModeListener = null;
	private PageView.SelectionListener mSelectionListener = null;
	private HighlightListener mHighlightListener = null;
	private PageView.CustomViewListener mCustomViewListener = null;
	private UserEventListener mUserEventListener = null;
	private ContentMessageListener mACSMessageListener = null;
	private ContentMessage mACSMessage = null;
	private boolean mUserEventListenerEnabled = false;
	private boolean mKeepScale = false;
	private AudioPlayingType mAudioPlayingType = AudioPlayingType.PAUSE_ON_PAGE_CHANGE;
	private MediaPlayerType mAudioPlayerType = MediaPlayerType.DEPEND_ON_CONTENTS;
	private MediaPlayerType mVideoPlayerType = MediaPlayerType.DEPEND_ON_CONTENTS;
	
	private PageAnalyticsListener mPageAnalyticsListener = null;
	/**
	 * Time of the last page change in milliseconds, or -1 before the first, in which case the
	 * first change reports a required time of -1.
	 */
	private long mPageOpenedTimeAt = -1;
	/**
	 * Previous page number in analytics numbering, sent as the "from" page on the next change.
	 */
	private int mLastPageNo = Integer.MIN_VALUE;
	/**
	 * Screen coordinates of the two pointers of the latest two-finger event, or null for any other
	 * pointer count; read when a pinch starts and ends.
	 */
	private PointF[] mLastTouchedPoints = new PointF[2];
	/**
	 * Last area sent to analytics, as percentages of each page; compared with new areas so
	 * unchanged scroll positions are not reported twice.
	 */
	private PageAnalyticsArea[] mLastDisplayedArea = {new PageAnalyticsArea(Integer.MIN_VALUE, new RectF(0, 0, 100, 100))};
	private ExternalMediaPlayerListener mExternalMediaPlayerListener = null;
	
	private AdvertisementViewProvider mAdvertisementViewProvider = null;
	
	/**
	 * Requested flick page switching; applied to the placer only for SLIDE on non-OMF books in
	 * portrait.
	 */
	private boolean mFlickSwitchingEnabled = false;
	
	/**
	 * Last size seen by onSizeChanged; only a different size rebuilds the buffer and starts or
	 * repaginates the content.
	 */
	private Rect mViewSize = new Rect(0, 0, 0, 0);
	
	private LinkHighlightManager mLinkHighlightManager;
	
	// 現在表示されているリンクのハイライトパス。
	private Path mHighlightPath;
	
	// mHighlightPath を描画するための Paint インスタンス。
	private Paint mHighlightPaint;
	
	// リンクのハイライト表示中か否か。
	private boolean mHighlight;
	
	// mHighlightPath の更新を行う Handler で使用される識別子。
	private static final int MSG_UPDATE_HIGHLIGHT_RECTS = 1;
	
	/**
	 * Clears mScrollChangedRecently after the quick-draw window.
	 */
	private static final int MSG_RESET_SCROLL_CHANGED_RECENTLY = 2;
	/**
	 * Delivers all link areas of the current sheet to the link highlight manager.
	 */
	private static final int MSG_UPDATE_ALL_LINK_PATH = 3;
	
	// スクロール直後とみなす時間(ミリ秒)。この間は簡易描画を行う。
	private static final int CONTINUAL_SCROLL_CHANGE_THRESHOLD_MS = 300;
	
	// 拡大時の枠線の幅(dp)。
	private static final float SCALING_FRAME_WIDTH = 6.0f;
	
	// interpage のスペースを描画するための Paint。
	private final Paint mInterpageSpacePaint = createInterpageSpacePaint();
	
	/**
	 * Whether content layout follows the display density; see setScalesContentLayoutToDensity.
	 */
	private boolean mScalesContentLayoutToDensity = true;
	/**
	 * Off-screen buffer; while mBitmapCanvas is non-null, frames are drawn into mBitmap and then
	 * copied to the view canvas.
	 */
	private Bitmap mBitmap = null;
	private Canvas mBitmapCanvas = null;
	private SettableVideoSettingCallback mSettableVideoSettingCallback = new SettableVideoSettingCallback() {
		private volatile Bitmap mDefaultVideoPosterBitmap = null;
		private volatile View mVideoLoadingProgressView = null;
		
		public Bitmap getDefaultVideoPoster() {
			return mDefaultVideoPosterBitmap;
		}
		
		public void setDefaultVideoPoster(Bitmap poster) {
			mDefaultVideoPosterBitmap = poster;
		}
		
		public View getVideoLoadingProgressView() {
			return mVideoLoadingProgressView;
		}
		
		public void setVideoLoadingProgressView(View view) {
			mVideoLoadingProgressView = view;
		}
	};
	/**
	 * Largest pbuffer width over the device's EGL configs, read once in the constructor; sheets
	 * larger than this switch drawing to the off-screen buffer.
	 */
	private int mOpenGLMaximumTextureSize = Integer.MIN_VALUE;
	/**
	 * Largest dimension per measured sheet, keyed by the sheet's maxPageNo; cleared on navigation,
	 * content changes, invalidation, pause and stop so sheets are measured again.
	 */
	private HashMap<Integer, Integer> mTextureSizeCache = null;
	
	// バックグラウンド処理の結果を本スレッドに受け渡すために使用する Handler。
	// 	受け渡しデータは、obj フィールドに、呼び出し側で生成した、TaskBroker インスタンスとして設定さ
	// 	れている想定。
	protected final Handler mHandler = new Handler() {
		// Runs on the view's thread, so highlight paths and link areas computed in the background
		// are applied where drawing state lives.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RESET_SCROLL_CHANGED_RECENTLY:
					Log.d(getClass().getSimpleName() + ":handleMessage(MSG_RESET_SCROLL_CHANGED_RECENTLY)");
					setScrollChangedRecently(false);
					break;
				
				case MSG_UPDATE_HIGHLIGHT_RECTS: {
					Log.d(getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_HIGHLIGHT_RECTS)");
					
					@SuppressWarnings("unchecked")
					TaskBroker<?, Path> broker = (TaskBroker<?, Path>)msg.obj;
					// If the finger was lifted before the path arrived, mHighlight is false and
					// the late result is discarded.
					if (!mHighlight) break;
					try {
						mHighlightPath = broker.getUninterruptibly();
					} catch (ExecutionException e) {
						throw new AssertionError(e);
					}
					
					invalidate();
					
					break;
				}
				case MSG_UPDATE_ALL_LINK_PATH: {
					// Without a manager the link areas have nowhere to go, so the message is
					// dropped.
					if(mLinkHighlightManager == null) return;
					
					Log.d(getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_ALL_LINK_PATH)");
					
					@SuppressWarnings("unchecked")
					TaskBroker<?, LinkHighlightArea[]> broker = (TaskBroker<?, LinkHighlightArea[]>)msg.obj;
					try {
						LinkHighlightArea[] areas = broker.getUninterruptibly();
						if(areas != null) {
							mLinkHighlightManager.addLinkHighlightArea(areas);
						}
					} catch (ExecutionException e) {
						throw new AssertionError(e);
					}
					invalidate();
				}
				default:
					break;
			}
		}
	};
	
	public PageViewNovel(Context context) {
		this(context, null);
	}
	
	/**
	 * Construction order matters: the callback must exist before the operator, curl view and
	 * placer, and the slide duration is read only after the placer exists.
	 */
	public PageViewNovel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Below API 18 the view uses a software layer.
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// ContentOperator の開始はonSizeChanged(int, int, int, int)で行う。
		mIsStartedContentOperator = false;
		
		// This canvas is discarded when the first real size change calls createViewBitmap, which
		// keeps a buffer only on API 24 and later or when updateViewBuffer asks for one.
		mBitmapCanvas = new Canvas();
		
		initScrollbarConfig(context);
		
		final DefaultSelectionHandle startDefaultSlHandle = new DefaultSelectionHandle(this, DefaultSelectionHandle.Type.START);
		setStartSelectionHandle(startDefaultSlHandle);
		
		final DefaultSelectionHandle endDefaultSlHandle = new DefaultSelectionHandle(this, DefaultSelectionHandle.Type.END);
		setEndSelectionHandle(endDefaultSlHandle);
		
		final float density = getResources().getDisplayMetrics().density;
		final CallbackImpl callback = new CallbackImpl();
		
		mContentOperator = new ContentOperatorProxy(context, callback);
		mCurlView = new CurlView(callback, density);
		mSheetPlacer = new SheetPlacer(context, callback);
		
		// Must follow the operator's creation because it forwards the density to it.
		setScalesContentLayoutToDensity(true);
		
		mSlideAnimationDuration = mSheetPlacer.getAutoScrollDuration();
		
		mScalingFramePaint = createScalingFramePaint(context);
		
		// initialize VideoSettingListener
		setVideoSettingListener(mSettableVideoSettingCallback);
		
		// cache values
		mOpenGLMaximumTextureSize = getOpenGLMaximumTextureSize();
		Log.d("PageViewNovel::OpenGLMaximumTextureSize = " + mOpenGLMaximumTextureSize);
		
		mTextureSizeCache = new HashMap<Integer, Integer>();
	}
	
	/**
	 * Transparent until setInterpageSpaceColor is called, so gaps between sheets show the
	 * background.
	 */
	private static Paint createInterpageSpacePaint() {
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}
	
	/**
	 * Stroke width is 6 dp rounded to pixels: density 2.0 gives 12 px, 1.5 gives 9 px. The color
	 * stays transparent until setScalingFrameColor.
	 */
	private static Paint createScalingFramePaint(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.round(SCALING_FRAME_WIDTH * density));
		
		return paint;
	}
	
	private final Paint mScalingFramePaint;
	
	/**
	 * Initializes the default EGL display, asks for the config count with a null array, fetches
	 * that many configs, and keeps the largest EGL_MAX_PBUFFER_WIDTH among them before terminating
	 * the display. Returns 0 when there is no display or no config.
	 */
	private int getOpenGLMaximumTextureSize() {
	    EGL10 egl = (EGL10) EGLContext.getEGL();

	    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	    if (display == EGL10.EGL_NO_DISPLAY) return 0;

	    int[] version = new int[2];
	    egl.eglInitialize(display, version);

	    int[] configsNum = new int[1];
	    egl.eglGetConfigs(display, null, 0, configsNum);
	    EGLConfig[] configs = new EGLConfig[configsNum[0]];
	    egl.eglGetConfigs(display, configs, configsNum[0], configsNum);

	    int maxTextureSize = 0;
	    int[] value = new int[1];

	    for (int i = 0; i < configsNum[0]; i++) {
	        egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
	        maxTextureSize = Math.max(maxTextureSize, value[0]);
	    }
	    egl.eglTerminate(display);
	    return maxTextureSize;
	}

	/**
	 * Scrollbar ranges and offsets come from the SheetPlacer through the compute overrides further
	 * down.
	 */
	private void initScrollbarConfig(Context context) {
		setFocusable(true);
		
		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);
	}
	
	public AnimationType getAnimationType() {
		return mAnimationType;
	}
	
	/**
	 * 次ページへの遷移時のアニメーションを指定します。
	 * @param animationType アニメーションタイプ
	 */
	public void setAnimationType(AnimationType animationType) {
		if (animationType == null) throw new NullPointerException();
		mAnimationType = animationType;
		updateSheetPlacerAnimationSettings();
	}
	
	public ScrollDirection getScrollDirection() {
		return mScrollDirection;
	}
	
	/**
	 * コンテンツのスクロール方向を指定します。
	 * 
	 * @param scrollDirection スクロール方向
	 */
	public void setScrollDirection(ScrollDirection scrollDirection) {
		// A changed direction repaginates only when a book is open; otherwise the value is used on
		// the next pagination.
		if (mScrollDirection != scrollDirection) {
			mScrollDirection = scrollDirection;
			if (getBook() != null) {
				// Bookが存在するときは再ページネーションします。
				invalidatePage(true);
			}
		}
	}
	
	public ScrollAction getGoNeighborPageScrollAction() {
		return mGoNeighborPageScrollAction;
	}
	
	public void setGoNeighborPageScrollAction(ScrollAction action) {
		if (action == null) throw new NullPointerException();
		mGoNeighborPageScrollAction = action;
	}
	
	public int getSlideAnimationDuration() {
		return mSlideAnimationDuration;
	}
	
	/**
	 * スライドアニメーションのアニメーション時間を設定します。
	 * 
	 * @param duration アニメーション時間
	 */
	public void setSlideAnimationDuration(int duration) {
		mSlideAnimationDuration = duration;
		updateSheetPlacerAnimationSettings();
	}
	
	/**
	 * NONE and SLIDE_WITHOUT_ANIMATION give the placer a duration of 0; SLIDE and CURL pass the
	 * stored value, so 300 stays 300 for SLIDE.
	 */
	private void updateSheetPlacerAnimationSettings() {
		int animationDuration = mSlideAnimationDuration;
		switch (getAnimationType()) {
		case SLIDE_WITHOUT_ANIMATION:
		case NONE:
			animationDuration = 0;
			break;
		case SLIDE:
			break;
		case CURL:
			break;
		}
		mSheetPlacer.setAutoScrollDuration(animationDuration);
	}
	
	public boolean isScrollAnimationEnabled() {
		return mSheetPlacer.isScrollAnimationEnabled();
	}
	
	/**
	 * スクロールアニメーションを有効/無効にします。
	 * 
	 * @param animationEnabled 有効にする場合は true
	 */
	public void setScrollAnimationEnabled(boolean animationEnabled) {
		mSheetPlacer.setScrollAnimationEnabled(animationEnabled);
	}
	
	public float getPageSwitchThresholdRatio() {
		return mSheetPlacer.getSheetSwitchThresholdRatio();
	}
	
	public void setPageSwitchThresholdRatio(float ratio) {
		mSheetPlacer.setSheetSwitchThresholdRatio(ratio);
	}
	
	public boolean isSheetSwitchByFlingEnabledWhenScalling() {
		return mSheetPlacer.isSheetSwitchByFlingEnabledWhenScalling();
	}
	
	public void setSheetSwitchByFlingEnabledWhenScalling(boolean enabled) {
		mSheetPlacer.setSheetSwitchByFlingEnabledWhenScalling(enabled);
	}
	
	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}
	
	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}
	
	/**
	 * 現在表示中のシートに含まれるページ境界の矩形を返します。
	 * 
	 * @return ページ境界の矩形。現在のシートがない場合はnullを返す。
	 */
	public Rect[] getCurrentPageBounds() {
		// Bounds are in unscaled sheet pixels, one per page on the sheet, in the same order as
		// getCurrentPageNos.
		RenderedSheet currentSheet = mContentOperator.getCurrentSheet();
		if (currentSheet != null) {
			return currentSheet.sheetImage.getPageBounds();
		} else {
			return null;
		}
	}
	
	/**
	 * Blocks the calling thread until the content operator fills the broker; synchronized so
	 * thumbnail requests from several threads wait one after another.
	 */
	public synchronized Bitmap createPageThumbnail(Integer pageNo, Size2D requestedImageSize) {
		TaskBroker<Integer, Bitmap> broker = new TaskBroker<Integer, Bitmap>(pageNo);
		mContentOperator.requestPageThumbnail(broker, requestedImageSize);
		try {
			return broker.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * Resetting mCurrentPageNo makes the next draw treat the current sheet as a newly loaded page.
	 * Sheet size is zero until updateCurrentSheetProperties measures the new sheet.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		mCurrentPageNo = Integer.MIN_VALUE;
		
		prepareForRepagination(getBook() != null);
		
		mCurlView.viewChanged(w, h);
		
		final Size2D viewSize = new Size2D(w, h);
		final Size2D currentSheetSize = new Size2D(0, 0);
		
		mContentOperator.setViewSize(viewSize);
		mSheetPlacer.setViewSize(viewSize);
		mSheetPlacer.setCurrentSheetSize(currentSheetSize);
		
		mScrollIndicator.setViewSize(viewSize);
		mScrollIndicator.setSheetSize(currentSheetSize);
		
		final Rect newViewSize = new Rect(0, 0, w, h);
		// The start or repagination is posted to the handler so it runs after the current layout
		// pass, once the advertisement manager also has the new size.
		if (!mViewSize.equals(newViewSize)) {
			if(mLinkHighlightManager != null){
				mLinkHighlightManager.setViewSize(w, h);
			}
			mViewSize = newViewSize;
			
			createViewBitmap(false);
			
			mHandler.post(new Runnable() {
				public void run() {
					if (mAdvertisementManager != null) {
						mAdvertisementManager.setViewSize(newViewSize);
					}
					
					// The first size change starts the operator; later changes repaginate because
					// pagination depends on view size. releaseInternalResources clears the flag,
					// so the next size change starts it again.
					if (!mIsStartedContentOperator) {
						mContentOperator.start();
						mIsStartedContentOperator = true;
					} else {
						// Restore the display (by re-pagination) since a change in the view
						// size invalidates the current pagination result.
						invalidatePage(true);
					}
				}
			});
		}
	}
	
	/**
	 * Measures the previous, current and next sheets and switches to the off-screen buffer when
	 * any exceeds the EGL limit. Example: a 2400x1600 sheet with 1200x1600 pages gives 2400; with
	 * a limit of 2048, drawing moves to the buffer.
	 */
	private void updateViewBuffer() {
		// ダブルバッファが既に用意されていれば何もしない
		if (mBitmapCanvas != null) return;
		
		// first, check all available sheets
		final RenderedSheet[] sheets = {
		        // previous
		        mContentOperator.getPreviousSheet(),
		        // current
	            mContentOperator.getCurrentSheet(),
	            // next
	            mContentOperator.getNextSheet(),
		};
		for (final RenderedSheet sheet: sheets) {
		    if (sheet == null || sheet.sheetImage == null) continue;
		    
		    final int maxPageNo = sheet.maxPageNo;
		    
		    final Integer cachedSize = mTextureSizeCache.get(maxPageNo);
		    // A sheet measured before is skipped.
		    if (cachedSize != null) continue;
		    
		    final Size2D size = sheet.sheetImage.getSize();
		    
		    int textureSize = Math.max(0, size.getWidth());
		    textureSize = Math.max(textureSize, size.getHeight());
		    
		    Rect[] pageBounds = sheet.sheetImage.getPageBounds();
		    
		    // A sheet without page bounds is not cached, so it is measured again on the next
		    // frame.
		    if (pageBounds == null) continue;
		    
		    for (Rect page : pageBounds) {
		        textureSize = Math.max(textureSize, page.width());
		        textureSize = Math.max(textureSize, page.height());
		    }
		    
		    mTextureSizeCache.put(maxPageNo, textureSize);
		    
	        Log.d("PageViewNovel::updateViewBuffer()"
	                + " page = " + maxPageNo + ", textureSize = " + textureSize);
		    
		    if (mOpenGLMaximumTextureSize < textureSize) {
                Log.d("PageViewNovel::updateViewBuffer() Use Double Buffer");
		        // use buffer
		        createViewBitmap(true);
		    }
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		System.currentTimeMillis();
		super.onDraw(canvas);
		
		// The buffer decision must precede drawing so this frame already uses the buffer if a
		// sheet is too large.
		updateViewBuffer();
		
        clearCanvas(canvas);

        drawCanvas(canvas);
		
		// Link areas are refreshed after drawing with sheetChanged false, using the page and
		// viewport this frame settled on.
		updateLinkHighlightArea(false);
	}
	
	private void clearCanvas(final Canvas canvas) {
	    if (canvas == null) return;

	    canvas.drawColor(mDefaultColor);
	}
	
	/**
	 * onBeforeDrawView runs first because it detects page changes and updates scale and scroll
	 * limits that the placer needs; the advertisement manager brackets the whole frame.
	 */
	private void drawCanvas(final Canvas canvas) {
	    if (mAdvertisementManager != null) {
	        mAdvertisementManager.onDrawBegin();
	    }
	    
	    onBeforeDrawView();
	    if (mCurlView.isActive()) {
	        mCurlView.redraw(canvas);
	    } else {
	        drawViewUsingSheetPlacer(canvas);
	    }
	    
	    if (mAdvertisementManager != null) {
	        mAdvertisementManager.onDrawEnd();
	    }
	}
	
	/**
	 * Passes the current scale, pauses the manager during a curl, and hands it the current sheet.
	 * When the manager asks for data, all link paths are requested asynchronously, and its area is
	 * then placed using the displayed page and the current viewport.
	 */
	private void updateLinkHighlightArea(final boolean sheetChanged) {
		Log.d("PageViewNovel::showLinkHighlightArea()");

		if(mLinkHighlightManager == null) return;
		
		mLinkHighlightManager.setScale(getScale());
		
		if (mCurlView.isActive()) {
			mLinkHighlightManager.stop(false);
		}
		
		RenderedSheet renderedSheet = mContentOperator.getCurrentSheet();
		if (renderedSheet == null) {
		    mLinkHighlightManager.updateRenderedSheet(null, sheetChanged);
		} else {
		    RenderedSheet[] sheets = {renderedSheet};
		    if (mLinkHighlightManager.updateRenderedSheet(sheets, sheetChanged)) {
				getAllLinkEnclosingPath();
			}
		}
		
		RectF currentSheetViewport = mSheetPlacer.computeCurrentSheetViewport();
		mLinkHighlightManager.updateLinkHighlightArea(mCurrentPageNo, currentSheetViewport);
	}
	
	/**　
	 * 描画準備をします。
	 */
	private void onBeforeDrawView() {
		final boolean newPageLoaded;

		// 現在のシートがまだない場合は、プログレスダイアログを出力する
		if (mContentOperator.getCurrentSheet() == null) {
			showProgressDialog(Situation.DRAWING_CURRENT);

			// 表示すべきページが変わっていればonPageDrawMissを呼ぶ
			if (mContentOperator.getCurrentPageNo() != mCurrentPageNo) {
				callOnPageDrawMiss();
			}
			newPageLoaded = false;
		} else {
			// プログレスバー消す
			dismissProgressDialog();
			
			// OnPageChangedListener.onPageChangedの判定用	
			int contentOperatorPage = mContentOperator.getCurrentPageNo();		
			// mCurrentPageNo is updated after onPageChanged, so listeners and analytics read the
			// new page through getCurrentPageNo, which asks the operator.
			newPageLoaded = contentOperatorPage != mCurrentPageNo;
			if (newPageLoaded) {
				onPageChanged(contentOperatorPage);
				mCurrentPageNo = contentOperatorPage;
				mViewIsDirty = true;
			}

			if (mViewIsDirty) {
				mViewIsDirty = false;

				updateCurrentSheetProperties(newPageLoaded);
				
				callOnPageDrawFinished();
				
				// スクロール可能なシートでは、表示領域を解析リスナーに通知する
				if (mPageAnalyticsListener != null && mSheetPlacer.isScrollable()) {
					calcContentCoordinateForPageAnalytics(getScale(), mSheetPlacer.computeCurrentSheetViewport(), PageAnalyticsType.PAGE_SCROLL, false);
				}
			}			
		}
		
		return;
	}
	
	/**
	 * 期待していた描画がされたことを通知する。
	 */
	private void callOnPageDrawFinished() {
		final DrawListener listener = mDrawListener;
		if (listener == null) return;
		
		listener.onPageDrawFinished();
	}
	
	/**
	 * 期待していたページが描画できなかったことを通知する。
	 */
	private void callOnPageDrawMiss() {
		final DrawListener listener = mDrawListener;
		if (listener == null) return;
		
		listener.onPageDrawMiss();
	}
	
	/**
	 * ページ遷移時の処理を行う。
	 * @param pageNo 遷移先のページ番号
	 */
	private void onPageChanged(int pageNo){
		// リスナーのコールバック呼び出し
		callOnPageChangedListener(pageNo);
		// PageAnalyticsListener のイベント呼び出し
		callAnalyticsListenerOnPageChanged();
		
		// 等倍表示中なら何もしない
		if(getScale() == 1.0f) return;
		
		RenderedSheet sheet = mContentOperator.getCurrentSheet();
		if(sheet == null) return;
		
		// 広告があるページの場合、倍率を1に戻す
		if(mAdvertisementManager != null && mAdvertisementManager.getAdvertisement(sheet.minPageNo) != null) {
			setScale(1.0f);
		}
	}
	
	/**
	 * ページ遷移後に呼び出されるリスナーコールバックを呼び出します。
	 */
	private void callOnPageChangedListener(final int pageNo) {
		OnPageChangedListener listener = mOnPageChangedListener;
		if (listener == null) return;
		
		listener.onPageChanged(pageNo, isLastPage(), isFirstPage());
	}
	
	/**
	 * PageView のページ情報を外部に提供するためのリスナーのページ変更イベントを呼び出す。
	 */
	private void callAnalyticsListenerOnPageChanged(){
		if(mPageAnalyticsListener == null) return;
		
		long now = System.currentTimeMillis();
		int requiredTime = (mPageOpenedTimeAt > 0) ? (int)(now - mPageOpenedTimeAt) : -1;
		mPageOpenedTimeAt = now;
		
		int lastPageNo = mLastPageNo;
		int currentPageNo = calculatePageNoForAnalytics(getCurrentPageNo());

		// Listener にページ切り替えを通知
		mPageAnalyticsListener.onPageChanged(lastPageNo, currentPageNo, requiredTime);
		
		// ページ情報を更新
		mLastPageNo = currentPageNo;
		int[] displayingPageNoArray = getCurrentPageNos();
		final int pageNum = displayingPageNoArray.length;
		mLastDisplayedArea = 
				new PageAnalyticsArea[pageNum];
		for (int i = 0; i < pageNum; i++) {
			mLastDisplayedArea[i] = new PageAnalyticsArea( 
				calculatePageNoForAnalytics(displayingPageNoArray[i]),
				new RectF(
					0,
					0,
					100,
					100
					)
				);
		}
	}
	
	/**
	 * 外部への受け渡し用のページ番号を算出する。
	 * @param pageNo 現在のページ番号
	 * @return 外部への受け渡し用のページ番号
	 */
	private int calculatePageNoForAnalytics(int pageNo) {
		PageNoManager pageNoManager = getPageNoManager();
		
		if(!pageNoManager.pageCountIsFixed()) {
			pageNo = Integer.MIN_VALUE;
		} else if(pageNo != Integer.MIN_VALUE) {
			pageNo = pageNo - pageNoManager.getMinPageNo() + 1;
		}
		return pageNo;
	}
	
	/**
	 * 次ページの表示に失敗したことを通知する。
	 * @param direction 次ページの位置
	 */
	private void callPageChangeFailureListener(LogicalDirection direction) {
		PageChangeFailureListener listener = mPageChangeFailureListener;
		if (listener == null) return;
		
		listener.onPageChangeFailure(direction);
	}
	
	/**
	 * Called only from onBeforeDrawView once it has a current sheet. Recomputes page progression,
	 * placer scroll direction and flick setting, sheet size, scale limits, and on a new page the
	 * scroll reset and scale request.
	 */
	private void updateCurrentSheetProperties(final boolean newPageLoaded) {
		// Starts from the operator's direction; EPUB slide mode with vertical scrolling and no OMF
		// type overrides it to top-to-bottom.
		PageProgressionDirection currentPageDir = mContentOperator.getPageProgressionDirection();
		OMFPageViewType omf = null;
		com.talbeza.util.epub.PageProgressionDirection spec = null;
		
		final Book book = getBook();
		if (book != null && book instanceof BookEPUB) {
			BookEPUB bookEpub = (BookEPUB)book;
			omf = bookEpub.getOMFPageViewType();
			
			// EPUB で指定されたページ送り方向を取得する
			EPUBPublication epubPublication = bookEpub.getOCFContainer().getEPUBPublication();
			if (epubPublication != null) {
				spec = epubPublication.getPageProgressionDirection();
			}
			// OMF でない縦スクロールのスライド表示では上から下へ送る
			if (omf == null && getAnimationType() == PageView.AnimationType.SLIDE && mScrollDirection == PageView.ScrollDirection.VERTICAL) {
				currentPageDir = PageProgressionDirection.TOP_TO_BOTTOM;
			}
		}
		
		// カールビューは横方向のページ送りのみ扱う
		if (currentPageDir.isHorizontal()) {
			mCurlView.setPageProgressionDirection(currentPageDir);
		}
		mSheetPlacer.setPageProgressionDirection(currentPageDir);
		mSheetPlacer.setEPUBPageProgressionDirection(spec);
		
		// 以下でアニメーションタイプにあわせたスクロール方向とフリック切替を設定している
		switch (mAnimationType) {
		case SLIDE:
			if (omf == null) {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// フリック不可に設定
					mSheetPlacer.setFlickSwitchingEnabled(false);
				} else {
					// 設定値を反映する
					mSheetPlacer.setFlickSwitchingEnabled(mFlickSwitchingEnabled);
				}
			} else {
				// OMF の場合は常にフリック不可
				mSheetPlacer.setFlickSwitchingEnabled(false);
			}
			mSheetPlacer.setScrollDirection(mScrollDirection);
			break;

		case CURL:
			// A null scroll direction is given to the placer for CURL, since neighbor moves are
			// animated by the curl view.
			mSheetPlacer.setScrollDirection(null);
			mSheetPlacer.setFlickSwitchingEnabled(false);
			break;

		case NONE:
			mSheetPlacer.setScrollDirection(mScrollDirection);
			mSheetPlacer.setFlickSwitchingEnabled(false);
			break;
		}
		
		// mCurrentSheetSizeの設定
		RenderedSheet currentSheet = mContentOperator.getCurrentSheet();
		Size2D currentSheetSize = (currentSheet != null) ? currentSheet.sheetImage.getSize() : new Size2D(0, 0);
		mSheetPlacer.setCurrentSheetSize(currentSheetSize);
		mScrollIndicator.setSheetSize(currentSheetSize);
		
		// 新しいページのシートIDを設定する
		if(newPageLoaded){
		    // Safe to dereference because onBeforeDrawView found a current sheet; the scroll
		    // indicator tracks sheets by their scroll ID.
		    mScrollIndicator.setSheetID(currentSheet.scrollSheetID);
		}
		
		// mCurrentSheetMaxScale, mCurrentSheetIsScalable の設定
		ScaleSetting newSetting = (currentSheet.scaleSetting != null) ?
				currentSheet.scaleSetting : DEFAULT_SCALE_SETTING;
		mCurrentSheetMaxScale = newSetting.getMaximumScale();
		if (!(mCurrentSheetMaxScale >= 1.0f)) {
			mCurrentSheetMaxScale = 1.0f;
		}
		Boolean userScalable = newSetting.getUserScalable();
		mCurrentSheetIsScalable = userScalable == null || userScalable.booleanValue();

		updateSheetPlacerScaleSettings();
		
		// ページ切替時にスクロール(keepScaleでなければスケールも)をリセットする
		if (newPageLoaded) {
			// On a new page scrolling restarts at the chosen edge and scale resets unless
			// keepScale is set; the side then returns to its default for the next load.
			mSheetPlacer.resetScroll(mNextInitialScrollSide, !(getKeepScale()));
			mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
			mScrollState = null;
			if(mLinkHighlightManager != null)mLinkHighlightManager.setScrollState(mScrollState);
		}
		
		// Clamping follows the new limits so a scale kept from the previous page cannot exceed
		// this sheet's maximum.
		mSheetPlacer.clampScaleAndScroll();
		
		if (newPageLoaded) {
		    requestScaledPage();
		}
		
		awakenScrollBars();
	}
	
	/**
	 * The placer's clamp range is 1 up to the smaller of the user cap and the sheet maximum, while
	 * its dynamic limit is the sheet maximum. Example: cap 4 and sheet 6 clamp at 4 and allow 6
	 * dynamically.
	 */
	private void updateSheetPlacerScaleSettings() {
		mSheetPlacer.setMinClampedScale(1.0f);
		mSheetPlacer.setMaxClampedScale(Math.min(mMaxClampedScale, mCurrentSheetMaxScale));
		mSheetPlacer.setMaxDynamicScale(mCurrentSheetMaxScale);
	}
	
	/**
	 * 現在のシートを指定のCanvasに描画します。
	 * @param canvas
	 */
	public void testDraw(Canvas canvas) {
		if(canvas == null) return;
		
		if(mBitmapCanvas != null) {
			// バッファに描いてから、canvas全体に拡大転写する
			drawCanvasUsingSheetPlacer(mBitmapCanvas);
			Rect dst = new Rect(0,0,canvas.getWidth(),canvas.getHeight());
			canvas.drawBitmap(mBitmap, null, dst, null);
		} else {
			drawCanvasUsingSheetPlacer(canvas);
		}
	}
	
	/**
	 * SheetPlacerクラスを使って描画を行います。
	 * @param canvas
	 */
	private void drawCanvasUsingSheetPlacer(Canvas canvas) {
		if(canvas == null) return;
		
		final RenderedSheet prev = mContentOperator.getPreviousSheet();
		final RenderedSheet cur = mContentOperator.getCurrentSheet();
		final RenderedSheet next = mContentOperator.getNextSheet();
		
		if(mAdvertisementManager != null){
			mAdvertisementManager.notifyRequestAdvertisementDeploymentPages(mAdvertisementViewProvider, prev, cur, next);
		}
		
		if (cur == null) return; // Don't draw anything if the sheet is not available. (in loading, etc.)
		
		canvas.drawColor(getDefaultColor());
		
		final Drawer drawer = new Drawer(canvas);
		drawer.setPreviousSheet(prev);
		drawer.setCurrentSheet(cur);
		drawer.setNextSheet(next);
		
		drawer.setScaledSheets(getScaledSheets());
		drawer.setSheetPaint(createSheetPaint());
		drawer.setIntersheetSpacePaint(mInterpageSpacePaint);
		drawer.setHighlightPath(mHighlightPath);
		drawer.setHighlightPaint(getHighlightPaint());
		drawer.setStartSelectionHandle(mStartSelectionHandle);
		drawer.setStartSelectionPosition(mStartSelectionPosition);
		drawer.setEndSelectionHandle(mEndSelectionHandle);
		drawer.setEndSelectionPosition(mEndSelectionPosition);
		drawer.setScalingFramePaint(mScalingFramePaint);
		drawer.setStartSelectionParameters(mStartSelectionParameters);
		drawer.setEndSelectionParameters(mEndSelectionParameters);
		drawer.setAdvertisementManager(mAdvertisementManager);
		
		mSheetPlacer.draw(drawer, getKeepScale());
		mScrollIndicator.draw(canvas);
		
		onDrawScrollBars(canvas);
	}
	
	/**
	 * RenderedSheetのViewportをcanvasに描画します。
	 * @param canvas
	 */
	private void drawViewUsingSheetPlacer(Canvas canvas) {
		if(mContentOperator.getCurrentSheet() == null) return;
		
		if(mBitmapCanvas != null) {
			if(canvas == null) return;
			drawCanvasUsingSheetPlacer(mBitmapCanvas);
			canvas.drawBitmap(mBitmap, 0, 0, null);
		} else {
			if(canvas == null) return;
			drawCanvasUsingSheetPlacer(canvas);
		}
	}
	
	/**
	 * Higher-resolution scaled sheets are used only when zoomed in above 1.
	 */
	private Iterable<RenderedSheet> getScaledSheets() {
		return (getScale() > 1.0f) ? mContentOperator.getScaledSheets() : null;
	}
	
	private Paint createSheetPaint() {
		Paint paint = new Paint();
		if (!shouldDrawQuickly()) {
			paint.setFilterBitmap(true);
		}
		return paint;
	}
	
	/**
	 * Quick drawing covers the period after a user scroll, automatic scrolling and an ongoing
	 * pinch.
	 */
	private boolean shouldDrawQuickly() {
		return mScrollChangedRecently || mSheetPlacer.isAutoScrolling() || mSheetPlacer.scaleGestureIsInProgress();
	}
	
	/**
	 * Each call cancels the pending reset and schedules a new one, so continuous scrolling extends
	 * the window: scrolls at 0, 200 and 400 ms clear the flag at 700 ms. Only the change from true
	 * to false redraws, restoring filtered bitmaps.
	 */
	private void setScrollChangedRecently(boolean scrollChangedRecently) {
		mHandler.removeMessages(MSG_RESET_SCROLL_CHANGED_RECENTLY);
		if (scrollChangedRecently) {
			mHandler.sendEmptyMessageDelayed(
					MSG_RESET_SCROLL_CHANGED_RECENTLY, CONTINUAL_SCROLL_CHANGE_THRESHOLD_MS);
		}
		boolean prev = mScrollChangedRecently;
		mScrollChangedRecently = scrollChangedRecently;
		if (prev && !mScrollChangedRecently) invalidate();  // Redraw with bitmap filtering.
	}
	
	public void setContents(final Book book) {
		setContents(book, null);	
	}
	
	/**
	 * For EPUB books, external audio and video players are chosen before the content opens. A null
	 * book is passed through, with no progress dialog or draw miss.
	 */
	public void setContents(final Book book, final Serializable pageRef) {
		if(book instanceof BookEPUB) {
			
			BookEPUB epubBook = (BookEPUB)book;
			epubBook.setAudioExternalPlayer(useExternalMediaPlayer(mAudioPlayerType, epubBook));
			epubBook.setVideoExternalPlayer(useExternalMediaPlayer(mVideoPlayerType, epubBook));
		}
		
		mTextureSizeCache.clear();

		prepareForRepagination(book != null);
		mContentOperator.openContent(book, pageRef);
	}
	
	/**
	 * External playback applies when the type is EXTERNAL_ALWAYS or when the book's metadata
	 * enables the media player.
	 */
	private boolean useExternalMediaPlayer(MediaPlayerType player, BookEPUB book) {
		return (player == MediaPlayerType.EXTERNAL_ALWAYS) || book.isEnableMediaPlayerByMetaData();
	}
	
	/**
	 * Bookが開かれている場合のみ、プログレスダイアログを表示する。
	 */
	private void showProgressDialog(final Situation situation) {
		if (mProgressDialogManager == null) return;
		
		Book book = getBook();
		
		if (book == null) return;
		
		mProgressDialogManager.showProgressDialog(situation);
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialogManager == null) return;
		mProgressDialogManager.dismissProgressDialog();
	}
	
	private void dismissProgressDialogIfLoaded() {
		// レンダリング中でなければプログレスダイアログを消す
		if (mProgressDialogManager == null) return;
		
		if(!isLoading()) {
			mProgressDialogManager.dismissProgressDialog();
			Log.t("PAGE_LOADED: pagenum=" + mCurrentPageNo);
		}
	}
	
	public boolean isLoading() {
		return mContentOperator.isRendering();
	}
	
	public boolean isAnalyzing() {
		return mContentOperator.isPaginating();
	}
	
	/**
	 * Scale goes back to 1 and the curl is cleared before pagination restarts; with contents, a
	 * dialog and a draw miss are reported. Any background thread registered through
	 * setForeignThread is cancelled.
	 */
	private void prepareForRepagination(boolean isContentsChanged) {
		setScale(1.0f);
		mCurlView.reset();
		
		if (isContentsChanged) {
			// ダイアログ出力
			showProgressDialog(Situation.BOOK_CREATION);
			callOnPageDrawMiss();
		}
		
		cancelThread(mContentOperator.getAnotherBackgroundThread());
	}
	
	/**
	 * Hook run after pagination finishes, successful or not; subclasses overriding it should call
	 * super to keep the neighbor scroll action current.
	 */
	protected void onBackgroundAnalysisFinished() {
		updatePageViewScrollAction();
	}
	
	/**
	 * OMFページ表示タイプに応じて、隣接ページへの移動時のスクロール動作を設定する
	 */
	private void updatePageViewScrollAction() {
		// bookがnullの場合もあるため、その場合は既定値を使う
		OMFPageViewType currentOMFPageViewType = getCurrentOMFPageViewType();
		// Non-EPUB books have no OMF type and fall back to PORTRAIT_SINGLE, which maps to
		// SWITCH_SHEET.
		OMFPageViewType omfPageViewType = (currentOMFPageViewType == null) ? OMFPageViewType.PORTRAIT_SINGLE : currentOMFPageViewType;
		switch (omfPageViewType) {
			case PORTRAIT_DOUBLE:
			{
				// 縦見開きのときはページ単位で切り替える
				setGoNeighborPageScrollAction(ScrollAction.SWITCH_PAGE);
			}
			break;
			case LANDSCAPE_SINGLE:
			{
				// 横のときは端までスクロールしてからシートを切り替える
				setGoNeighborPageScrollAction(ScrollAction.SCROLL_TO_END_OR_SWITCH_SHEET);
			}
			break;
			default:
				setGoNeighborPageScrollAction(ScrollAction.SWITCH_SHEET);
				break;
		}
	}
	
	/**
	 * 現在のデバイス向きにおける、現在のBookのOMFページ表示タイプを取得する。
	 * @return OMFページ表示タイプ。BookがBookEPUBでない場合はnull
	 */
	private OMFPageViewType getCurrentOMFPageViewType() {
		Book book = getBook();
		if (!(book instanceof BookEPUB)) {
			return null;
		}
		return ((BookEPUB)book).computeOMFPageViewTypeInCurrentOrientation();
	}
	
	public ProgressDialogManager getProgressDialogManager() {
		return mProgressDialogManager;
	}
	
	public void setProgressDialogManager(ProgressDialogManager manager) {
		mProgressDialogManager = manager;
	}
	
	/**
	 * Any existing buffer is recycled first. A new buffer of the view's size is made on API 24 and
	 * later or when requested, so below 24 without a request frames draw directly to the view.
	 */
	private void createViewBitmap(boolean useDoubleBuffer) {
        mBitmapCanvas = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (Build.VERSION.SDK_INT >= 24 || useDoubleBuffer) {
			mBitmapCanvas = new Canvas();
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mBitmapCanvas.setBitmap(mBitmap);
		}
	}
	
	/**
	 * Clearing the started flag lets the next real size change start the content operator again.
	 */
	public void releaseInternalResources() {
		mBitmapCanvas = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		
		// ContentOperator のスレッドを停止する
		mCurlView.reset();
		mContentOperator.stop();
		mIsStartedContentOperator = false;
	}
	
	private static void cancelThread(CancellableThread thread) {
		if (thread == null) return;
		thread.cancel();
	}
	
	public Book getBook() {
		return mContentOperator.getBook();
	}
	
	/**
	 * 本のページ番号の状態に関する情報を取得する。
	 */
	public PageNoManager getPageNoManager() {
		return mContentOperator.getPageNoManager();
	}
	
	public boolean isValidPageNo(int pageNo) {
		return mContentOperator.isValidPageNo(pageNo);
	}
	
	/**
	 * True only when the minimum page is fixed and the operator reports no previous sheet; an
	 * unknown (null) answer counts as not first.
	 */
	public boolean isFirstPage() {
		if (!getPageNoManager().minPageNoIsFixed()) {
			return false;
		}
		Boolean ret = mContentOperator.hasNeighborSheet(LogicalDirection.BACKWARD);
		return ret != null && !ret.booleanValue();
	}
	
	public boolean isLastPage() {
		if (!getPageNoManager().maxPageNoIsFixed()) {
			return false;
		}
		Boolean ret = mContentOperator.hasNeighborSheet(LogicalDirection.FORWARD);
		return ret != null && !ret.booleanValue();
	}
	
	
	// NOTE: don't call onPageChanged() in this method.
	private boolean goSpecificPage(int pageNo, boolean isCurrentPage) {
		// before ContentOperator
		//   - stop ongoing curl animation
		//   - stop sheet-placer scroll
		mSheetPlacer.stopScroll();
		setScale(1.0f);
		mCurlView.reset();
		if(mLinkHighlightManager != null)mLinkHighlightManager.stop(true); // リンクのタッチ中にページ移動の場合の考慮
		
		mNextInitialScrollSide = DEFAULT_INITIAL_SCROLL_SIDE;
		final boolean success = mContentOperator.seekByPageNo(pageNo, isCurrentPage);
		if (success && mContentOperator.getCurrentSheet() == null) {
			callOnPageDrawMiss();
			showProgressDialog(Situation.DRAWING_CURRENT);
		}
		return success;
	}
	
    /**
     * Public seeks mark the target as the current page; requestSeek from the operator uses false.
     */
    public boolean goSpecificPage(int pageNo) {
        return goSpecificPage(pageNo, true);
    }
	
	public void openPageReference(Serializable reference) {
		callOnPageDrawMiss();
		mContentOperator.seekByReference(reference);
	}

	private void requestCaptionedPageReference(TaskBroker<PointF, Index> broker) {
		if (broker == null) throw new NullPointerException();
		mContentOperator.requestCaptionedPermanentReference(broker);
	}
	
	/**
	 * The point is copied so the caller's object is not changed; if it falls outside the sheet,
	 * the reference is requested without a position. Blocks until the operator answers.
	 */
	public Index getCaptionedPageReference(PointF pagePoint) {
		pagePoint = (pagePoint != null) ? new PointF(pagePoint.x, pagePoint.y) : null;
		
		// シート座標に変換できない場合は位置を指定せずに取得する
		if (pagePoint != null && !toUnscaledSheetCoordinates(pagePoint)) pagePoint = null;
		TaskBroker<PointF, Index> broker = new TaskBroker<PointF, Index>(pagePoint);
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
	
	public Serializable getPageReference(PointF targetPoint) {
		Index index = getCaptionedPageReference(targetPoint);
		return (index != null) ? index.mPageReference : null;
	}
	
	public Serializable getPageReference() {
		return getPageReference(null);
	}
	
	/**
	 * Blocks on the operator's future; a failure surfaces as an unchecked exception.
	 */
	public List<Index> getCaptionedPageReferenceList() {
		return Futures.getUnchecked(mContentOperator.requestCaptionedPermanentReferenceList());
	}
	
	/**
	 * Lists.transform returns a view that applies the function on each access rather than a copied
	 * list.
	 */
	public List<Serializable> getPageReferenceList() {
		final Function<Index, Serializable> f = new Function<Index, Serializable>() {
			public Serializable apply(Index index) {
				return index.mPageReference;
			}
		};
		
		return Lists.transform(getCaptionedPageReferenceList(), f);
	}
	
	public void resolvePageReference(TaskBroker<Serializable, Integer> broker) {
		if (broker == null) throw new NullPointerException();
		mContentOperator.requestPageNo(broker);
	}
	
	public int resolvePageReference(Serializable pageReference) {
		TaskBroker<Serializable, Integer> broker = new TaskBroker<Serializable, Integer>(pageReference);
		resolvePageReference(broker);
		try {
			return broker.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * The point is sent whether or not conversion to sheet coordinates succeeded.
	 */
	public int[] getAozoraTextPositionInfo(float x, float y) {
		PointF pagePoint = new PointF(x, y);
		toUnscaledSheetCoordinates(pagePoint);
		TaskBroker<PointF, int[]> broker = new TaskBroker<PointF, int[]>(pagePoint);
		mContentOperator.requestAozoraTextPositionInfo(broker);
		try {
			return broker.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}
	
	public void requestIndexList(TaskBroker<?, List<Index>> indexListBroker) {
		if (indexListBroker == null) throw new NullPointerException();
		mContentOperator.requestIndexList(indexListBroker);
	}
	
	/**
	 * A cancelled request returns null instead of throwing.
	 */
	public List<Index> getIndexList() {
		TaskBroker<?, List<Index>> broker = new TaskBroker<Object, List<Index>>(null);
		requestIndexList(broker);
		try {
			return broker.getUninterruptibly();
		} catch (CancellationException e) {
			return null;
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}
	
	public void requestText(TaskBroker<Integer, String> broker) {
		if (broker == null) throw new NullPointerException();
		mContentOperator.requestText(broker);
	}
	
	/**
	 * ページのテキストを取得します。
	 * @param pageNo 取得したいページ番号
	 * @return ページに含まれるテキスト
	 */
	public String getText(int pageNo) {
		TaskBroker<Integer, String> broker = new TaskBroker<Integer, String>(pageNo);
		requestText(broker);
		try {
			return broker.getUninterruptibly();
		} catch (CancellationException e) {
			return "";
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * 現在表示しているページ番号を返します。
	 */
	public int getCurrentPageNo() {
		return mContentOperator.getCurrentPageNo();
	}
	
	public int[] getCurrentPageNos() {
		return mContentOperator.getCurrentPageNos();
	}
	
	public PageProgressionDirection getPageProgressionDirection() {
		return mSheetPlacer.getPageProgressionDirection();
	}
	
	/**
	 * 次ページに進みます。無理ならfalseを返します。
	 * @param withAnimation アニメーションを使うかどうか
	 * @return アニメーションを起動できたときはtrueが返されます。
	 */
	public boolean goNextPage(boolean withAnimation) {
		return goNeighborPage(LogicalDirection.FORWARD, withAnimation);
	}
	
	/**
	 * 前ページに戻ります。無理ならfalseを返します。
	 * @param withAnimation アニメーションを使うかどうか
	 * @return アニメーションを起動できたときはtrueが返されます。
	 */
	public boolean goPreviousPage(boolean withAnimation) {
		return goNeighborPage(LogicalDirection.BACKWARD, withAnimation);
	}
	
	/**
	 * 隣接するページへ移動します。無理ならfalseを返します。
	 * @param direction ページが移動する方向(前後)
	 * @param withAnimation アニメーションを使うかどうか
	 * @return アニメーションを起動できたときはtrueが返されます。
	 */
	public boolean goNeighborPage(LogicalDirection direction, boolean withAnimation) {
		mTextureSizeCache.clear();
		
		if (!getKeepScale()) {
			setScale(1.0f);
		}
		if (withAnimation) {
			return goNeighborPageWithAnimation(direction);
		} else {
			return goNeighborPageWithoutAnimation(direction);
		}
	}
	
	/**
	 * The curl view handles the move when it is in charge; otherwise the placer scrolls using the
	 * configured neighbor scroll action.
	 */
	private boolean goNeighborPageWithAnimation(LogicalDirection direction) {
		if (isCurlViewInCharge()) {
			return goNeighborPageWithCurlAnimation(direction);
		} else {
			return mSheetPlacer.startScroll(mGoNeighborPageScrollAction, direction);
		}
	}
	
	/**
	 * A running curl refuses new moves. The target neighbor must already be rendered; otherwise a
	 * neighbor-drawing dialog appears and false is returned.
	 */
	private boolean goNeighborPageWithCurlAnimation(LogicalDirection direction) {
		// mCurlView が既にアニメーション中なのであれば、新たなアニメーションは開始しない
		if (mCurlView.isActive()) {
			return false;
		}
		
		mSheetPlacer.stopScroll();
		RenderedSheet currentSheet = null;
		switch (direction) {
		case FORWARD:
			currentSheet = mContentOperator.getNextSheet();
			break;
		case BACKWARD:
			currentSheet = mContentOperator.getPreviousSheet();
			break;
		}
		
		if (currentSheet == null) {
			showProgressDialog(Situation.DRAWING_NEIGHBOR);			
			return false; /* No target sheet to switch. */
		}
		
		return mCurlView.doCurl(direction);
	}
	
	/**
	 * After a successful switch the new sheet starts at the edge facing where the reader came
	 * from: moving FORWARD starts the next sheet at its BACKWARD edge.
	 */
	private boolean goNeighborPageWithoutAnimation(LogicalDirection direction) {
		final boolean goNeighbourSucceed = mContentOperator.switchToNeighborSheet(direction);
		if (!goNeighbourSucceed) {
			// ページ切り替えに失敗しているので外部通知
			callPageChangeFailureListener(direction);
			return false;
		}
		
		mNextInitialScrollSide = direction.reverse();
		invalidate();
		return goNeighbourSucceed;
	}
	
	/**
	 * 隣接するページへ移動します。無理ならfalseを返します。
	 * @param direction ページが移動する方向(上下左右)
	 * @param withAnimation アニメーションを使うかどうか
	 * @return アニメーションを起動できたときはtrueが返されます。
	 */
	public boolean goNeighborPage(PhysicalDirection direction, boolean withAnimation) {
		final LogicalDirection logicalDirection =
			mSheetPlacer.getPageProgressionDirection().toLogicalDirection(direction);
		if (logicalDirection == null) return false;
		return goNeighborPage(logicalDirection, withAnimation);
	}
	
	public String getContentsPreviewID() {
		return mContentOperator.getPreviewID();
	}
	public void setContentsPreviewID(String previewID) {
		mContentOperator.setPreviewID(previewID);
	}
	
	/**
	 * コンテンツ読み込み中に表示する画像を設定します。
	 */
	public void setLoadingImage(Drawable loadingImage) {
		mContentOperator.setLoadingImage(loadingImage);
	}
	
	/**
	 * コンテンツ読み込み中に表示する背景色を設定します。
	 */
	public void setLoadingImageBackgroundColor(int backgroundColor) {
		mContentOperator.setLoadingImageBackgroundColor(backgroundColor);
	}
	
	/**
	 * ページ内容を再描画します。
	 * @param frontPriority trueで再ページネーションが開始されます。<br>
	 * falseでコンテンツの再ページネーションは行わずに全シートを再描画します。
	 */
	public void invalidatePage(final boolean frontPriority) {
		mTextureSizeCache.clear();
		
		mCurlView.reset();
		if (frontPriority) {
			prepareForRepagination(getBook() != null);
			mContentOperator.repaginate();
		} else {
			callOnPageDrawMiss();
			mContentOperator.invalidateAllSheets(true);
		}
		if(mLinkHighlightManager != null)mLinkHighlightManager.clear();
	}
	
	/**
	 * Resources are released before the operator is destroyed, and the advertisement manager is
	 * detached from the curl view.
	 */
	public void finish() {
		if(mLinkHighlightManager != null)mLinkHighlightManager.clear();
		
		releaseInternalResources();
		mContentOperator.onDestory();
        mCurlView.setAdvertisementManager(null);
        mAdvertisementManager = null;
	}
	
	public void onPause() {
		mCurlView.onPause();
		if(mLinkHighlightManager != null)mLinkHighlightManager.clear();
		mContentOperator.onPause();
		mTextureSizeCache.clear();
	}
	
	public void onResume() {
		mCurlView.onResume();
		mContentOperator.onResume();
	}
	
	public void onStart() {
		mContentOperator.onStart();
	}
	
	public void onStop() {
		if(mLinkHighlightManager != null)mLinkHighlightManager.clear();
		mContentOperator.onStop();
		mTextureSizeCache.clear();
	}
	
	/**
	 * The curl handles page turns only with the CURL type on a non-scrollable, non-auto-scrolling
	 * sheet whose pages progress horizontally.
	 */
	private boolean isCurlViewInCharge() {
		if (!(getAnimationType() == AnimationType.CURL)) return false;
		if (mSheetPlacer.isScrollable()) return false;
		if (mSheetPlacer.isAutoScrolling()) return false;
		if (!mSheetPlacer.getPageProgressionDirection().isHorizontal()) return false;
		return true;			
	}
	
	private boolean mIsStartedContentOperator;
	
	/**
	 * Every event reaches the gesture detector. During selection only selection handling sees it;
	 * otherwise the operator gets it in sheet coordinates first, then the placer, then the curl
	 * view when in charge. The event is always consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// リンクハイライト表示
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			{
				// A press outlines the link under the finger with a 3 px stroke and pauses the
				// area display; lift or cancel removes it.
				Paint paint;
				if((paint = getHighlightPaint()) == null)paint = new Paint();
				paint.setColor(BookPageView.HIGHLIGHT_COLOR);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3f);
				setHighlightPaint(paint);
				
				highlightLink(me.getX(), me.getY());
				
				if(mLinkHighlightManager != null) mLinkHighlightManager.stop(false);
			}		
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			unhighlightLink();
			break;
		}

		// イベントをGestureDetectorに流す
		if (mGestureDetector != null) mGestureDetector.onTouchEvent(me);

		
	    // Consume the event for sheet placer if the event is related to text selection.
	    // Otherwise, sheet placer might escape from the state related to the selection.
	    if (mIsSelecting) {
	        return handleSelectionTouchEvent(me);
	    }
		// Let ContentOperator process event before sheet placer.
		handleRelocatedMotionEvent(me);
		
		// The second pointer's screen position is estimated by adding pointer 0's raw-minus-local
		// offset: pointer 0 at local (100,200) raw (100,275) and pointer 1 at local (300,500) give
		// (300,575).
		if(me.getPointerCount() == 2) {
			mLastTouchedPoints = new PointF[]{
					new PointF(me.getRawX(), me.getRawY()),
					new PointF(
							me.getX(1) + (me.getRawX() - me.getX(0)),
							me.getY(1) + (me.getRawY() - me.getY(0))
							)
					};
		} else {
			mLastTouchedPoints = null;
		}
		
		mSheetPlacer.onTouchEvent(me);
		final boolean isCurlActiveBefore = mCurlView.isActive();
		if (isCurlViewInCharge()) {
			// The advertisement bracket is applied only when a curl was already running before
			// this event.
			if(isCurlActiveBefore) {
				if (mAdvertisementManager != null) {
			        mAdvertisementManager.onDrawBegin();
			    }
			}
			handleTouchEventWithCurlView(me);
			if(isCurlActiveBefore) {
				if (mAdvertisementManager != null) {
			        mAdvertisementManager.onDrawEnd();
			    }
			}
		}// else onTouchEventがすでに伝わされている
		return true;
	}
	
	/**
	 * Touches outside the sheet are not forwarded. The event is copied with MotionEvent.obtain so
	 * the operator holds its own instance.
	 */
	private boolean handleRelocatedMotionEvent(MotionEvent me) {
		final PointF pagePoint = new PointF(me.getX(), me.getY());
		if (!toUnscaledSheetCoordinates(pagePoint)) return true;
		MotionEvent clone = MotionEvent.obtain(me);
		mContentOperator.handleRelocatedMotionEvent(new RelocatedMotionEvent(clone, pagePoint));
		return true;
	}
	
	/**
	 * Cached character positions are written back into the handle parameters, then each handle is
	 * hit-tested in sheet coordinates; the result flags travel with a copied event to the
	 * operator.
	 */
	private boolean handleSelectionTouchEvent(MotionEvent me) {
		final PointF pagePoint = new PointF(me.getX(), me.getY());
		if (!toUnscaledSheetCoordinates(pagePoint)) return true;
		
		boolean isOnStartHandle = false;
		if (mStartSelectionPosition != null) {
			// update the current position
			mStartSelectionParameters.mCharPos = mStartSelectionPosition;
			isOnStartHandle = mStartSelectionHandle != null &&
				mStartSelectionPosition != null &&
				mStartSelectionHandle.hitTest(pagePoint, mStartSelectionParameters);
		}
		
		boolean isOnEndHandle = false;
		if (mEndSelectionPosition != null) {
			// update the current position
			mEndSelectionParameters.mCharPos = mEndSelectionPosition;
			isOnEndHandle = mEndSelectionHandle != null &&
				mEndSelectionPosition != null &&
				mEndSelectionHandle.hitTest(pagePoint, mEndSelectionParameters);
		}
		
		MotionEvent clone = MotionEvent.obtain(me);
		mContentOperator.handleSelectionTouchEvent(
			new SelectionMotionEvent(clone, pagePoint, isOnStartHandle, isOnEndHandle));
		return true;
	}
	
	/**
	 * While sheets render, the neighbor is not ready, so touches show a dialog instead of driving
	 * the curl.
	 */
	private void handleTouchEventWithCurlView(MotionEvent me) {
		if (mContentOperator.isRendering()) {
			// レンダリング中は隣接シートの準備ができていないため、プログレスダイアログを表示する
			showProgressDialog(Situation.DRAWING_NEIGHBOR);
		} else {
			mCurlView.onTouchEvent(me);
			invalidate();
			if (mCurlView.isActive()) {
				unhighlightLink();
			}
		}
	}
	
	/**
	 * Dispatches a touch CANCEL event to this view to reset internal state.
	 */
	private void dispatchCancelEvent() {
		long eventTime = SystemClock.uptimeMillis();
		MotionEvent cancelEvent = MotionEvent.obtain(
				eventTime, eventTime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
		dispatchTouchEvent(cancelEvent);
		cancelEvent.recycle();
	}
	
	public boolean isPinchEnabled() {
		return mPinchEnabled;
	}
	
	public void setPinchEnabled(boolean pinchEnabled) {
		mPinchEnabled = pinchEnabled;
	}
	
	public boolean currentPageIsScalable() {
		return mCurrentSheetIsScalable;
	}
	
	@Deprecated
	public void setMaxZoomRate(float maxClampedScale) {
		setMaxClampedScale(maxClampedScale);
	}
	
	@Deprecated
	public float getMaxZoomRate() {
		return getMaxClampedScale();
	}
	
	public float getMaxClampedScale() {
		return mMaxClampedScale;
	}
	
	/**
	 * Values below 1 become 1, e.g. 0.5 gives 1; the placer's limits are recomputed at once.
	 */
	public void setMaxClampedScale(float maxClampedScale) {
		mMaxClampedScale = (maxClampedScale >= 1.0f) ? maxClampedScale : 1.0f;
		updateSheetPlacerScaleSettings();
	}
	
	protected float getMinDynamicScale() {
		return mSheetPlacer.getMinDynamicScale();
	}
	
	protected void setMinDynamicScale(float minDynamicScale) {
		mSheetPlacer.setMinDynamicScale(minDynamicScale);
	}
	
	/**
	 * ビュー上の座標を、拡大前のシート上の座標に変換する。
	 * @param pagePoint 変換する座標。変換結果で上書きされる。
	 * @return 変換できた場合はtrue
	 */
	protected boolean toUnscaledSheetCoordinates(PointF pagePoint) {
		return mSheetPlacer.toUnscaledSheetCoordinates(pagePoint);
	}
	
	protected boolean fromUnscaledSheet(PointF pagePoint) {
		return mSheetPlacer.fromUnscaledSheetCoordinates(pagePoint);
	}
	
	/**
	 * 現在の倍率(現在の大きさがオリジナルに比べて何倍か)を返します。
	 * @return 現在の倍率。
	 */
	public float getScale() {
		return mSheetPlacer.getScale();
	}
	
	/**
	 * @deprecated use getScale() instead.
	 */
	@Deprecated
	public boolean isZoomed() {
		return getScale() != 1.0f;
	}
	
	/**
	 * 現在、スプレッド・ジェスチャーの途中かどうかを返します。
	 * 
	 * @return スプレッド・ジェスチャーの途中かどうか。
	 */
	public boolean scaleGestureIsInProgress() {
		return mSheetPlacer.scaleGestureIsInProgress();
	}

    /**
     * Sets the color of the paper (page background).
     * @param color color value in the format of Color class (see {@link Color}).
     */
	public void setDefaultColor(int color) {
		mDefaultColor = color;
	}
	
	/**
	 * Gets color value defined for the paper (page background).
     * @return color for the paper.
     * @see #setDefaultColor(int)
	 */
	public int getDefaultColor() {
		return mDefaultColor;
	}
	
	/**
	 * The path is computed asynchronously and applied by the handler; mHighlight marks the request
	 * as still wanted. A point outside the sheet cancels any pending highlight.
	 */
	public void highlightLink(float x, float y) {
		final PointF pagePoint = new PointF(x, y);
		if (!toUnscaledSheetCoordinates(pagePoint)) {
			mHighlight = false;
			return;
		}

		mHighlight = true;
		TaskBroker<PointF, Path> broker = new TaskBroker<PointF, Path>(pagePoint);
		broker.addDoneMessage(mHandler.obtainMessage(MSG_UPDATE_HIGHLIGHT_RECTS, broker));
		mContentOperator.requestLinkHighlightPath(broker);
	}
	
	/**
	 * Redraws only if a path was actually shown.
	 */
	public void unhighlightLink() {
		boolean shouldInvalidate = mHighlight && mHighlightPath != null;
		mHighlight = false;
		mHighlightPath = null;
		if (shouldInvalidate) invalidate();
	}
	
	public void setHighlightPaint(Paint paint) {
		mHighlightPaint = paint;
		if(mHighlight && mHighlightPath != null){
			invalidate();
		}
	}
	
	public Paint getHighlightPaint(){
		return mHighlightPaint;
	}
	
	/**
	 * Blocks until the operator answers; returns null when the point is outside the sheet.
	 */
	public LinkTarget getLinkTarget(float x, float y) {
		final PointF pagePoint = new PointF(x, y);
		
		// 拡大前のシート座標に変換する(pagePointが書き換えられる)
		if (!toUnscaledSheetCoordinates(pagePoint)) return null;
		final TaskBroker<PointF, LinkTarget> broker = new TaskBroker<PointF, LinkTarget>(pagePoint);
		mContentOperator.requestLinkTarget(broker);
		try {
			return broker.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}
	
	public LinkTarget getImageURI(float x, float y) {
		final PointF pagePoint = new PointF(x, y);
		if (!toUnscaledSheetCoordinates(pagePoint)) return null;
		final TaskBroker<PointF, LinkTarget> broker = new TaskBroker<PointF, LinkTarget>(pagePoint);
		mContentOperator.requestImageURI(broker);
		try {
			return broker.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * Pauses the link manager before requesting every link area of the current sheet; the result
	 * arrives as MSG_UPDATE_ALL_LINK_PATH.
	 */
	private void getAllLinkEnclosingPath() {
		if(mLinkHighlightManager != null)mLinkHighlightManager.stop(false);
		TaskBroker<?, LinkHighlightArea[]> broker = new TaskBroker<Object, LinkHighlightArea[]>(null);
		broker.addDoneMessage(mHandler.obtainMessage(MSG_UPDATE_ALL_LINK_PATH, broker));
		mContentOperator.requestAllLinkHighlightPath(broker);
	}
	
	/**
	 * Splits on runs of whitespace: "a  b\tc" gives three names, while leading whitespace yields
	 * an empty first element, as String.split does.
	 */
	private String[] splitClassName(final String result) {
		if (result == null) {
			return new String[0];
		} else {
			return result.split("\\s+");				
		}
	}
	
	public String[] getClassAttrOfElement(float tapX, float tapY) {
		final PointF pagePoint = new PointF(tapX, tapY);
		if (! toUnscaledSheetCoordinates(pagePoint)) return new String[0];
		final TaskBroker<PointF, String> broker = new TaskBroker<PointF, String>(pagePoint);
		mContentOperator.requestClassAttrOfSpan(broker);
		String result;
		try {
			result = broker.getUninterruptibly();
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
		return splitClassName(result);
	}
	
	/**
	 * 現在のシートが表示に必要とする画面の向きを返します。
	 * 現在のシートがない場合は-1を返します。
	 * @param pageNo ページ番号
	 * @return 表示のために必要とするScreen orientation
	 */
	public int getPageOrientation(int pageNo) {
		RenderedSheet sheet = mContentOperator.getCurrentSheet();
		if (sheet == null) return -1;
		return sheet.preferredOrientation;
	}
	
	// 現在のシートが拡大可能か否か。
	private boolean mCurrentSheetIsScalable;
	
	public ScaleListener getScaleListener() {
		return mScaleListener;
	}
	
	public void setScaleListener(ScaleListener l) {
		mScaleListener = l;
	}
	
	public int getScalingFrameColor() {
		return mScalingFramePaint.getColor();
	}
	
	public void setScalingFrameColor(int color) {
		mScalingFramePaint.setColor(color);
	}
	
	public int getInterpageSpace() {
		return mSheetPlacer.getIntersheetSpace();
	}
	
	/**
	 * ページ間の間隔を設定します。（ピクセル単位）
	 * @param space 0以上の値
	 */
	public void setInterpageSpace(int space) {
		if (space < 0) throw new IllegalArgumentException();
		mSheetPlacer.setIntersheetSpace(space);
	}
	
	public int getInterpageSpaceColor() {
		return mInterpageSpacePaint.getColor();
	}
	
	public void setInterpageSpaceColor(int color) {
		mInterpageSpacePaint.setColor(color);
	}
	
	public boolean getGutterIsDrawn() {
		return mContentOperator.gutterIsDrawn();
	}
	
	public void setGutterIsDrawn(boolean value) {
		mContentOperator.setGutterIsDrawn(value);
	}
	
	public TextAndIndex getTextAroundPoint(float x, float y) {
		PointF pagePoint = new PointF(x, y);
		if (toUnscaledSheetCoordinates(pagePoint) == false) return null;
		TaskBroker<PointF, TextAndIndex> broker = new TaskBroker<PointF, TextAndIndex>(pagePoint);
		mContentOperator.requestTextAroundPoint(broker);
		try {
			TextAndIndex result = broker.getUninterruptibly();
			return result;
		} catch (ExecutionException e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * 現在の倍率と表示領域をコンテンツ側に通知します。
	 */
    private void requestScaledPage() {
        requestScaledPage(null);
    }
	
	private void requestScaledPage(PageAnalyticsType pageAnalyticsType){
		requestScaledPage(pageAnalyticsType, false);
	}

	/**
	 * Analytics receive the real viewport; at scale 1 or below the operator gets a null viewport
	 * and keeps using its unscaled current sheet.
	 */
	private void requestScaledPage(PageAnalyticsType pageAnalyticsType, boolean isInvokeOnPageChanged){
		float scale = getScale();

		RectF currentSheetShowingViewport = mSheetPlacer.computeCurrentSheetViewport();
		if(pageAnalyticsType != null){
			calcContentCoordinateForPageAnalytics(scale, currentSheetShowingViewport, pageAnalyticsType, isInvokeOnPageChanged);
		}
		if (scale <= 1.0f) {
			// nullを渡すことで、非拡大時は縮小済みcurrent-sheetをそのまま使用
			currentSheetShowingViewport = null;
		}
		mContentOperator.setScaleAndViewport(scale, currentSheetShowingViewport);
	}
	
	/**
	 * 表示ページに対する表示領域を百分率で算出し、外部に通知する。
	 * 
	 * @param scale 拡大率
	 * @param currentSheetShowingViewport 表示ビューポート
	 * @param pageAnalyticsType イベントタイプ
	 * @param invokeOnPageChanged スクロールによるページ遷移の場合はtrue
	 */
	private void calcContentCoordinateForPageAnalytics(float scale, RectF currentSheetShowingViewport, PageAnalyticsType pageAnalyticsType, boolean invokeOnPageChanged){
		if(mPageAnalyticsListener == null) return;
		if(currentSheetShowingViewport == null) return;
		if(pageAnalyticsType == null) return;
		
		final int[] currentShowingPageNo = getCurrentPageNos();
		final Rect[] currentPageBounds = getCurrentPageBounds();
		
		if(currentShowingPageNo == null || currentPageBounds == null) return;
		
		final RectF[] pageBounds = roundRect(currentPageBounds);
		final int gotPageNum = currentShowingPageNo.length;
		
		List<PageAnalyticsArea> displayingArea = new ArrayList<PageAnalyticsArea>();
		for (int i = 0; i < gotPageNum; i++) {
			
			// Rebuilt on every iteration because intersect overwrites the rectangle.
			RectF rect = scaleDownRectF(currentSheetShowingViewport, scale);

			// 表示領域とページ領域の交差結果を取得
			if(!rect.intersect(pageBounds[i])) continue;
			
			// ページ座標系に位置合わせ
			// ページ左側に空き領域があるため、座標をシフトさせる
			if(pageBounds[i].left > 0) rect.offset(-pageBounds[i].left, 0);
			if(pageBounds[i].top > 0) rect.offset(0, -pageBounds[i].top);
			
			// ページサイズに対する百分率に変換
			PageAnalyticsArea area = new PageAnalyticsArea(
				calculatePageNoForAnalytics(currentShowingPageNo[i]),
				new RectF(
					Math.abs(rect.left) / pageBounds[i].width() * 100,
					Math.abs(rect.top) / pageBounds[i].height() * 100,
					Math.abs(rect.right) / pageBounds[i].width() * 100,
					Math.abs(rect.bottom) / pageBounds[i].height() * 100
					)
				);
			displayingArea.add(area);			
		}
		
		if(displayingArea.isEmpty()) return;
		
		final PageAnalyticsArea[] areas = (PageAnalyticsArea[])displayingArea.toArray(new PageAnalyticsArea[displayingArea.size()]);
		
		// Zoom is always reported; scroll only when not caused by a page change and when the area
		// differs. The stored area is updated in either case.
		if(pageAnalyticsType == PageAnalyticsType.PAGE_ZOOM){
			mPageAnalyticsListener.onPageZoomed(areas);
		} else if(pageAnalyticsType == PageAnalyticsType.PAGE_SCROLL 
				&& !invokeOnPageChanged
				&& !isSameArea(areas, mLastDisplayedArea)) {
			mPageAnalyticsListener.onPageScrolled(areas);
		}
		
		mLastDisplayedArea = areas;
	}
	
	private RectF scaleDownRectF(RectF rect, float scale) {
		return new RectF(
				rect.left / scale,
				rect.top / scale,
				rect.right / scale,
				rect.bottom / scale
				);
	}
	
	/**
	 * Copies each Rect into a RectF with the same edges.
	 */
	private RectF[] roundRect(Rect[] rectArray) {
		RectF[] roundedRect = new RectF[rectArray.length];
		for (int i = 0; i < rectArray.length; i++) {
			roundedRect[i] = new RectF(
					rectArray[i].left,
					rectArray[i].top,
					rectArray[i].right,
					rectArray[i].bottom
					);
		}
		return roundedRect;
		
	}
	
	/**
	 * ２つのArea情報が等しいか否かを判定する。
	 * @param area1
	 * @param area2
	 * @return 等しければtrue、等しくなければfalse
	 */
	private boolean isSameArea(PageAnalyticsArea[] area1, PageAnalyticsArea[] area2){
		final int length = area1.length;
		
		if(length != area2.length) return false;
		
		for (int i = 0; i < length; i++) {
			if(area1[i].pageNo != area2[i].pageNo) return false;
			if(!area1[i].equalArea(area2[i])) return false;
		}
		
		return true;
	}
	
	/**
	 * 拡大率をもとに戻す。
	 */
	@Deprecated
	public void setZoomReset() {
		setScale(1.0f);
	}
	
	/**
	 * 拡大率を2倍にする。（指定ポイントを中心に拡大される）
	 * @param x 中心のX座標
	 * @param y 中心のY座標
	 */
	@Deprecated
	public void setZoomX2(float x, float y) {
		// Doubles the scale around the given view point, e.g. 1.5 becomes 3.
		setScale(getScale() * 2.0f, new PointF(x, y));
	}

	/**
	 * 拡大率を1増やす。
	 */
	@Deprecated
	public void setZoomIncrease() {
		setScale(getScale() + 1);
	}

	/**
	 * 拡大率を1減らす。
	 */
	@Deprecated
	public void setZoomDecrease() {
		setScale(getScale() - 1);
	}

	/**
	 * 拡大率を設定する。
	 * @param value 新しい拡大率
	 */
	@Deprecated
	public void setZoomScale(float value) {
		setScale(value);
	}
	
	/**
	 * 拡大率を設定する。
	 * 
	 * @param newScale 新しい局所倍率。
	 */
	public void setScale(float newScale) {
		setScale(newScale, null);
	}
	
	/**
	 * 拡大率を設定する。
	 * 
	 * @param newScale 新しい局所倍率。
	 * @param focusPoint 拡大率変更の中心座標（単位：ピクセル）
	 */
	public void setScale(float newScale, PointF focusPoint) {
		// newScale が等倍以外の場合
		if(newScale != 1.0f) {
			RenderedSheet sheet = mContentOperator.getCurrentSheet();
			// 広告がある場合は拡大しない
			if(sheet != null && mAdvertisementManager != null && mAdvertisementManager.getAdvertisement(sheet.minPageNo) != null) {
				newScale = 1.0f;
			}
		}

		if(mLinkHighlightManager != null) mLinkHighlightManager.setScale(newScale);
		
		final float oldScale = getScale();
		
		if (focusPoint != null) {
			mSheetPlacer.setScale(newScale, focusPoint);
		} else {
			mSheetPlacer.setScale(newScale);
		}

		mSheetPlacer.clampScaleAndScroll();
		
		if(oldScale == newScale) {
			requestScaledPage();
		} else {
			requestScaledPage(PageAnalyticsType.PAGE_ZOOM);
		}
	}
	
	/**
	 * 縦と横のスクロールを分けるように設定されているかを返す
	 * @return trueの場合縦と横のスクロールを分ける、falseの場合区別しない
	 */
	public boolean getScrollDirectionIsLocked() {
		return mSheetPlacer.getScrollDirectionIsLocked();
	}
	
	/**
	 * 縦と横のスクロールを分けるように設定する
	 *
	 * @param value trueの場合縦と横のスクロールを分ける、falseの場合区別しないように設定
	 */
	public void setScrollDirectionIsLocked(boolean value) {
		mSheetPlacer.setScrollDirectionIsLocked(value);
	}
	
	public void setUserEventListenerEnabled(boolean value) {
		mUserEventListenerEnabled = value;		
		mContentOperator.setUserEventListenerEnabled(value);
	}
	
	public boolean isUserEventListenerEnabled() {
		return mUserEventListenerEnabled;
	}
	
	@Override
	public void computeScroll() {
		mSheetPlacer.computeScroll();
	}
	
	@Override
	protected int computeHorizontalScrollRange() {
		return mSheetPlacer.computeHorizontalScrollRange();
	}
	
	@Override
	protected int computeHorizontalScrollOffset() {
		return mSheetPlacer.computeHorizontalScrollOffset();
	}
	
	@Override
	protected int computeHorizontalScrollExtent() {
		return mSheetPlacer.computeHorizontalScrollExtent();
	}
	
	@Override
	protected int computeVerticalScrollRange() {
		return mSheetPlacer.computeVerticalScrollRange();
	}
	
	@Override
	protected int computeVerticalScrollOffset() {
		return mSheetPlacer.computeVerticalScrollOffset();
	}
	
	@Override
	protected int computeVerticalScrollExtent() {
		return mSheetPlacer.computeVerticalScrollExtent();
	}
	
	@Override
	protected boolean awakenScrollBars() {
		// The argument is the start delay in milliseconds before the scrollbars fade.
		return awakenScrollBars(500);
	}
	
	public Drawable getHorizontalScrollIndicator() {
		return mScrollIndicator.getHorizontalScrollIndicator();
	}
	
	/**
	 * The old indicator is detached and the view becomes the new one's callback, which
	 * verifyDrawable accepts so its invalidations redraw the view.
	 */
	public void setHorizontalScrollIndicator(Drawable indicator) {
		dispose(getHorizontalScrollIndicator());
		indicator.setCallback(this);
		mScrollIndicator.setHorizontalScrollIndicator(indicator);
	}
	
	public Drawable getVerticalScrollIndicator() {
		return mScrollIndicator.getVerticalScrollIndicator();
	}
	
	public void setVerticalScrollIndicator(Drawable indicator) {
		dispose(getVerticalScrollIndicator());
		indicator.setCallback(this);
		mScrollIndicator.setVerticalScrollIndicator(indicator);
	}
	
	private void dispose(Drawable drawable) {
		if (drawable == null) return;
		drawable.setCallback(null);
		unscheduleDrawable(drawable);
	}
	
	@Override
	protected boolean verifyDrawable(Drawable drawable) {
		if (drawable != null) {
			if (drawable.equals(getHorizontalScrollIndicator())) return true;
			if (drawable.equals(getVerticalScrollIndicator())) return true;
		}
		
		return super.verifyDrawable(drawable);
	}
	
	public SearchManager getSearchManager() {
		return mContentOperator.getSearchManager();
	}
	
	public boolean isSelecting() {
		return mIsSelecting;
	}
	
	/**
	 * Ignored during a selection or off the sheet. The cancel is sent before selection mode is
	 * set, so it still takes the normal touch path and ends ongoing gestures there.
	 */
	public void startSelection(float x, float y) {
		// Don't start selection if one is already in progress.
		if (mIsSelecting) return;
		
	    PointF pagePoint = new PointF(x, y);
		if (!mSheetPlacer.toUnscaledSheetCoordinates(pagePoint)) return;

		dispatchCancelEvent();
		mIsSelecting = true;
		mContentOperator.startSelection(pagePoint);
		
		PageView.SelectionListener listener = mSelectionListener;
		if (listener != null) listener.onSelectionStarted();
	}
	
	/**
	 * Selection state is cleared later, when the operator calls back through
	 * CallbackImpl.endSelection.
	 */
	public void endSelection() {
		mContentOperator.endSelection();
	}
	
	public String getSelectedText() {
		if (!mIsSelecting) return null;
	     return mSelectedText;
	}
	
	public SelectionHandle getStartSelectionHandle() {
		return mStartSelectionHandle;
	}
	
	public void setStartSelectionHandle(SelectionHandle handle) {
		mStartSelectionHandle = handle;
	}
	
	public SelectionHandle getEndSelectionHandle() {
		return mEndSelectionHandle;
	}
	
	public void setEndSelectionHandle(SelectionHandle handle) {
		mEndSelectionHandle = handle;
	}
	
	public int getSelectionHighlightColor() {
		return mContentOperator.getSelectionHighlightColor();
	}
	
	public void setSelectionHighlightColor(int color) {
		mContentOperator.setSelectionHighlightColor(color);
	}
	
	public void addHighlightFromCurrentSelection(String highlightText, int colorArgb) {
		if (highlightText == null) throw new NullPointerException();
		mContentOperator.addHighlightFromCurrentSelection(highlightText, colorArgb);
	}
	
	public void removeHighlight(String highlightID) {
		if (highlightID == null) throw new NullPointerException();
		mContentOperator.removeHighlight(highlightID);
	}
	
	public OnPageChangedListener getOnPageChangedListener() {
		return mOnPageChangedListener;
	}
	
	public void setOnPageChangedListener(OnPageChangedListener l) {
		mOnPageChangedListener = l;
	}
	
	public PageChangeFailureListener getPageChangeFailureListener() {
		return mPageChangeFailureListener;
	}
	
	public void setPageChangeFailureListener(PageChangeFailureListener l) {
		mPageChangeFailureListener = l;
	}
	
	public void setBadContentListener(BadContentListener l) {
		mBadContentListener = l;
	}
	
	public PageView.AnalysisListener getAnalysisListener() {
		return mContentOperator.getAnalysisListener();
	}
	
	public void setAnalysisListener(AnalysisListener listener) {
		mContentOperator.setAnalysisListener(listener);
	}
	
	public DrawListener getDrawListener() {
		return mDrawListener;
	}
	
	public void setDrawListener(DrawListener l) {
		mDrawListener = l;
	}
	
	public void setOutOfMemoryErrorHandler(OutOfMemoryErrorHandler handler) {
		mOutOfMemoryErrorHandler = handler;
	}
	
	public LowResolutionModeListener getLowResolutionModeListener() {
		return mLowResolutionModeListener;
	}
	
	public void setLowResolutionModeListener(LowResolutionModeListener l) {
		mLowResolutionModeListener = l;
	}
	
	public PageView.SelectionListener getSelectionListener() {
		return mSelectionListener;
	}
	
	public void setSelectionListener(PageView.SelectionListener l) {
		mSelectionListener = l;
	}
	
	public HighlightListener getHighlightListener() {
		return mHighlightListener;
	}
	
	public void setHighlightListener(HighlightListener l) {
		mHighlightListener = l;
	}
	
	public UserEventListener getUserEventListener() {
		return mUserEventListener;
	}
	
	public void setUserEventListener(UserEventListener l) {
		mUserEventListener = l;
	}
	
	public void setCustomViewListener(PageView.CustomViewListener l) {
		mCustomViewListener = l;
	}
	
	public Bitmap getDefaultVideoPoster() {
		return mSettableVideoSettingCallback.getDefaultVideoPoster();
	}
	
	public void setDefaultVideoPoster(Bitmap poster) {
		mSettableVideoSettingCallback.setDefaultVideoPoster(poster);
	}
	
	public View getVideoLoadingProgressView() {
		return mSettableVideoSettingCallback.getVideoLoadingProgressView();
	}
	
	public void setVideoLoadingProgressView(View view) {
		mSettableVideoSettingCallback.setVideoLoadingProgressView(view);
	}
	
	private void setVideoSettingListener(VideoSettingCallback listener) {
		mContentOperator.setVideoSettingListener(listener);
	}
	
	/**
	 * Any previously registered thread is cancelled before the new one is stored.
	 */
	public void setForeignThread(CancellableThread thread) {
		cancelThread(mContentOperator.getAnotherBackgroundThread());
		mContentOperator.setAnotherBackgroundThread(thread);
	}
	
	public void addExtraHighlight(ExtraHighlight extraHighlight) {
		mContentOperator.addExtraHighlight(extraHighlight);
	}
	
	public void clearExtraHighlights() {
		mContentOperator.clearExtraHighlights();
	}
	
	public void setMessageListener(ContentMessageListener l) {
		mACSMessageListener = l;
	}
	
	public void postMessage(String content) {
		mACSMessage = new ContentMessage(content);
		mContentOperator.postContentMessage(mACSMessage);
	}
	
	public void setScalingListener(ScaleProgressListener l) {
		mSheetPlacer.setScalingListener(l);
	}
	
	public void setKeepScale(boolean value) {
		mKeepScale = value;
	}
	
	public boolean getKeepScale() {
		return mKeepScale;
	}
	
	/**
	 * External playback forces both player types to EXTERNAL_ALWAYS, which also updates an open
	 * EPUB book.
	 */
	public void setAudioPlayingType(AudioPlayingType audioPlayingType) {
		mAudioPlayingType = audioPlayingType;
		mContentOperator.setAudioPlayingType(mAudioPlayingType);
		
		if(mAudioPlayingType == AudioPlayingType.PLAY_ON_EXTERNAL_MEDIA_PLAYER) {
			setAudioPlayerType(PageView.MediaPlayerType.EXTERNAL_ALWAYS);
			setVideoPlayerType(PageView.MediaPlayerType.EXTERNAL_ALWAYS);
		}
	}
	
 	public AudioPlayingType getAudioPlayingType() {
		return mAudioPlayingType;
	}
 	
 	/**
 	 * An open EPUB book is updated at once; the stored type is otherwise applied by setContents.
 	 */
 	public void setAudioPlayerType(MediaPlayerType audioPlayerType) {
 		mAudioPlayerType = audioPlayerType;
 		Book book = getBook();
 		
 		if(!(book instanceof BookEPUB)) return;
 		
 		BookEPUB epubBook = (BookEPUB)book;
 		epubBook.setAudioExternalPlayer(
 			(audioPlayerType == MediaPlayerType.EXTERNAL_ALWAYS) ? 
 				true : epubBook.isEnableMediaPlayerByMetaData());
 	}
 	
 	public MediaPlayerType getAudioPlayerType() {
 		return mAudioPlayerType;
 	}
 	
 	public void setVideoPlayerType(MediaPlayerType videoPlayerType) {
 		mVideoPlayerType = videoPlayerType;
 		Book book = getBook();
 		
 		if(!(book instanceof BookEPUB)) return;
 		
 		BookEPUB epubBook = (BookEPUB)book;
 		epubBook.setVideoExternalPlayer(
 			(videoPlayerType == MediaPlayerType.EXTERNAL_ALWAYS) ? 
 				true : epubBook.isEnableMediaPlayerByMetaData());
 	}
 	
 	public MediaPlayerType getVideoPlayerType() {
 		return mVideoPlayerType;
 	}
	
	public void setPageAnalyticsListener(PageAnalyticsListener l) {
		mPageAnalyticsListener = l;
	}
	
	public PageAnalyticsListener getPageAnalyticsListener() {
		return mPageAnalyticsListener;
	}
	
	public void setExternalMediaPlayerListener(ExternalMediaPlayerListener l) {
		mExternalMediaPlayerListener = l;
	}
	
	public void postMediaEnded(int mediaId) {
		mContentOperator.postMediaEnded(mediaId);
	}
	
	/**
	 * The view size is pushed only when a view provider is also set; the curl view gets the same
	 * manager.
	 */
	public void setAdvertisementManager(AdvertisementManager mng) {
		mContentOperator.setAdvertisementManager(mng);
		mAdvertisementManager = mng;
		// onSizeChanged 済みの場合に備えて、ビューサイズも設定する
		if (mAdvertisementManager != null && mAdvertisementViewProvider != null && mViewSize != null) {
			mAdvertisementManager.setViewSize(mViewSize);
		}
		mCurlView.setAdvertisementManager(mng);
	}
	
	public void setAdvertisementViewProvider(AdvertisementViewProvider viewProvider) {
		mAdvertisementViewProvider = viewProvider;
	}
	
	protected void setDynamicAdvertisementManager(DynamicAdvertisementManager manager) {
		mContentOperator.setDynamicAdvertisementManager(manager);
	}
	
	/**
	 * 左右フリックでページの遷移を行うかを指定します。SLIDEタイプの時にのみ有効になります。
	 * 
	 * @param FlickSwitchingEnabled ページの遷移を有効にする場合はtrue、無効にする場合はfalseを指定します。
	 */
	public void setFlickSwitchingEnabled(boolean FlickSwitchingEnabled) {
		mFlickSwitchingEnabled = FlickSwitchingEnabled;
	}
	
	/**
	 * 左右フリックでのページ遷移が有効になっているかを返します。
	 * 
	 * @return ページの遷移が有効になっている場合はtrue、無効になっている場合はfalseが返されます。
	 */
	public boolean isFlickSwitchingEnabled(){
		return mFlickSwitchingEnabled;
	}
	
	public void setLinkHighlightManager(LinkHighlightManager manager) {
		mLinkHighlightManager = manager;
	}
	
	/**
	 * @return コンテンツのレイアウトサイズをデバイスディスプレイの密度に合わせるように
	 * 設定されているかどうか。
	 */
	public boolean scalesContentLayoutToDensity() {
	    return mScalesContentLayoutToDensity;
	}
	
	/**
	 * コンテンツのレイアウトサイズをデバイスディスプレイの密度に合わせるかどうかを指定する。
	 */
	public void setScalesContentLayoutToDensity(boolean shouldAdjust) {
        if (mScalesContentLayoutToDensity = shouldAdjust) {
            // ディスプレイの密度を倍率として使う
            mDensity = getContext().getResources().getDisplayMetrics().density;
        } else {
            // 等倍率に設定
            mDensity = 1.0f;
        }
        mContentOperator.setScalesContentLayoutToDensity(mDensity);
    }
	
	/**
	 * Hook called when pagination begins; empty here for subclasses.
	 */
	protected void onPaginationStarting() {
	}
	
}
