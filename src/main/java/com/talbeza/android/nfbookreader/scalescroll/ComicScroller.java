/*
 * Turns gesture callbacks into a scaled, clamped scroll position for a comic page view, and
 * reports changes through a Callback. Every position change goes through updateScrollOffset. It
 * clamps against mContentRange times mScale, allows limited overscroll past the end edge, stores
 * the local offset, pushes the unscaled sheet offset to ComicManager and recomputes the scrollable
 * extents. In right-to-left horizontal layouts, X is kept negated in local coordinates, so public
 * getters and setters flip the sign on the way in and out. Drags arrive through onScroll, and
 * flings step a Scroller from a long ValueAnimator. onActionUp decides on release whether to
 * report a stop or signal a scroll-direction switch.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView.AnimationType;
import com.talbeza.android.nfbookreader.PageView.ScrollDirection;
import com.talbeza.android.nfbookreader.PageViewComic;
import com.talbeza.android.nfbookreader.Size2D;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as a GestureDetector listener. Set the view size, content range, progression
 * direction, scroll direction and animation type before gestures arrive, because the scroll paths
 * dereference them; only updateScrollOffset and computeCurrentSheetViewport check mViewSize for
 * null.
 */
public class ComicScroller extends GestureDetector.SimpleOnGestureListener{
	private final String TAG = this.getClass().getSimpleName();
	private static final boolean LOG_SCROLL = false;

	/**
	 * Receiver for scroll events. Every call goes through a null-checked wrapper below, so after
	 * onDestroy clears mCallback the notifications become no-ops.
	 */
	public interface Callback {
		void updateScrollOffset();
		void notifyScrollStopped();
		void notifyScrollForceStopped(MotionEvent e);
		void notifyPageChangeFailure(LogicalDirection direction);
		void onScrollFinished();
		void onSingleTapConfirmed(PointF tapPoint);
		void onDoubleTap(PointF tapPoint);
		void requestScrollAdjust(Point scroll, Point scrollFinal);
		void notifyScrollDirection(ScrollDirection scrollDirection, LogicalDirection direction);
	}
	
	private Context mContext;
	private ComicManager mComicManager;

	private View mView;
	private Callback mCallback;
	
	private PageProgressionDirection mPageProgressionDirection;
	private com.talbeza.util.epub.PageProgressionDirection mEPUBPageProgressionDirection;
	private ScrollDirection mScrollDirection;
	
	private AnimationType mAnimationType;
	/**
	 * Length in milliseconds of the animated setScroll; the default is 250.
	 */
	private int mScrollDuration = 250;
	
	/**
	 * Fling physics source. onDestroy sets it to null, which is why the fling paths check
	 * isScrollerAvailable before touching it.
	 */
	private Scroller mScroller;
	/**
	 * Latest scroller position read in a fling animator frame, in local scaled coordinates.
	 */
	private float mCurrX;
	private float mCurrY;
	
	/**
	 * Signed remaining scroll beyond the viewport, recomputed by recomputeMinMaxScrollXY. An axis
	 * counts as scrollable only when its min is below its max.
	 */
	private float mMinScrollX = 0;
	private float mMaxScrollX = 0;
	private float mMinScrollY = 0;
	private float mMaxScrollY = 0;
	
	/**
	 * Both animators run from 0 to 100. mAnimator's value divided by 100 is the interpolation
	 * ratio for the animated setScroll, while mFlingAnimator only serves as a frame clock for
	 * stepping mScroller.
	 */
	private ValueAnimator mFlingAnimator = ValueAnimator.ofFloat(0, 100);
	private ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 100);
	/**
	 * True from the start of an animated setScroll until it ends, is canceled, or stopScroll runs.
	 */
	private AtomicBoolean mIsScrollAnimationRunning = new AtomicBoolean(false);
	
	/**
	 * Zoom factor. Local offsets and limits are unscaled sheet values multiplied by it, and
	 * setContentRange resets it to 1.
	 */
	private float mScale;
	
	private boolean mScaling = false;
	/**
	 * Set by onScroll when the user keeps dragging past the end edge after mReachedEnd. While it
	 * is set, clamping at that end is skipped, and the next fling frame that passes notifyTo to
	 * updateScrollOffset stops the fling.
	 */
	private boolean mFlingScrollFromOutside;
	/**
	 * Whether the last update hit the end edge of the scroll axis: left in RTL horizontal, right
	 * in LTR horizontal, bottom in vertical mode. Once it is set, overscroll past that edge is
	 * capped at one view size minus one.
	 */
	private boolean mReachedEnd = false;
	private boolean mFlingAnimatorCanceled = false;
	
	/**
	 * Initial value, restored by onPause and onResume.
	 */
	private float mScrollOffsetX = Float.MIN_VALUE;
	private float mScrollOffsetY = Float.MIN_VALUE;
	
	/**
	 * Unscaled content bounds. In RTL horizontal mode they are stored mirrored as [-right, -left],
	 * so X grows more negative toward the end.
	 */
	private Rect mContentRange = new Rect();
	private Size2D mViewSize;

	private Rect mScrollFlingRange = new Rect();

	/**
	 * Filters drag and fling deltas per axis once locked. onScroll leaves it locked until
	 * onActionUp, while onFling unlocks it at once.
	 */
	private final DirectionLocker mDirectionLocker;
	private AtomicBoolean mEnableScroll = new AtomicBoolean(true);

	/**
	 * Set when a drag actually moves the position, and cleared by onFlingFullScroll. onActionUp
	 * runs its release handling only if no fling has run since the last moving drag.
	 */
	private final AtomicBoolean mStickPage = new AtomicBoolean(true);
	private boolean mScrollDirectionIsLocked = false;
	/**
	 * When true, the limits on the cross axis widen by one view so the user can pull into
	 * neighbouring space. Landing more than a third of a view outside asks the callback to switch
	 * direction. onPause and onResume clear it.
	 */
	private boolean mFlickSwitchingEnabled = false;
	
	/**
	 * Scale starts at 1. The instance from ComicManager.getInstance receives every accepted
	 * offset.
	 */
	public ComicScroller(Context context, View view) {
		mContext = context;
		mView = view;
		mScroller = new Scroller(mContext);
		mComicManager = ComicManager.getInstance();
		mScale = 1.0f;
		mDirectionLocker = new DirectionLocker();
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * stopScroll runs first, while mScroller still exists. Later fling frames see the null
	 * scroller and cancel themselves.
	 */
	public void onDestroy() {
		stopScroll();
		mScroller = null;
		mCallback = null;
	}
	
	/**
	 * Each callback wrapper below forwards only when a callback is set.
	 */
	private void callbackUpdateScrollOffset() {
		if (mCallback != null) mCallback.updateScrollOffset();
	}
	
	private void callbackNotifyScrollStopped() {
		if (mCallback != null) mCallback.notifyScrollStopped();
	}
	
	private void callbackNotifyScrollForceStopped(MotionEvent e) {
		if (mCallback != null) mCallback. notifyScrollForceStopped(e);
	}

	private void callbackNotifyPageChangeFailure(LogicalDirection direction) {
		if (mCallback != null) mCallback.notifyPageChangeFailure(direction);
	}
	
	private void callbackOnScrollFinished() {
		if (mCallback != null) mCallback.onScrollFinished();
	}
	
	private void callbackOnSingleTapConfirmed(PointF tapPoint) {
		if (mCallback != null) mCallback.onSingleTapConfirmed(tapPoint);
	}
	
	private void callbackOnDoubleTap(PointF tapPoint) {
		if (mCallback != null) mCallback.onDoubleTap(tapPoint);
	}
	
	private void callbackRequestScrollAdjust(Point scroll, Point scrollFinal) {
		if (mCallback != null) mCallback.requestScrollAdjust(scroll, scrollFinal);
	}

	private void callbackNotifyScrollDirection(ScrollDirection scrollDirection, LogicalDirection direction) {
		if (mCallback != null) mCallback.notifyScrollDirection(scrollDirection, direction);
	}
	
	/**
	 * Rescales while keeping the same unscaled top-left. For example, offset 200 at scale 2 is
	 * sheet 100, which becomes offset 300 at scale 3. The offset must be divided by the old scale
	 * before mScale is replaced.
	 */
	public void setScale(float scale){
		// Returns without change when either offset equals -Integer.MAX_VALUE.
		if( (getLocalScrollOffsetX() == -Integer.MAX_VALUE || getLocalScrollOffsetY() == -Integer.MAX_VALUE)){
			return;
		}
		
		float unscaledCurrX = (getLocalScrollOffsetX() / mScale);
		float unscaledCurrY = (getLocalScrollOffsetY() / mScale);
		mScale = scale;
		//拡大してからcurrXを復帰
		if(updateScrollOffset(unscaledCurrX * mScale, unscaledCurrY * mScale, false)) {
			callbackUpdateScrollOffset();
		}
		// Extents are recomputed even when clamping left the offset unchanged.
		recomputeMinMaxScrollXY();
	}
	
	/**
	 * Zooms around a view-space pivot so the sheet point under it stays under it. LTR example:
	 * offset 100, pivot 50, scale 1 to 2 gives sheet point 150, then 300, minus 50, so the new
	 * offset is 250. In RTL horizontal mode X is negated, so the pivot is subtracted first and
	 * added back after.
	 */
	public void setScale(float scale, PointF pivot){
		// An unchanged scale leaves the position untouched.
		if(mScale == scale)
			return;
		
		if( (getLocalScrollOffsetX() == -Integer.MAX_VALUE || getLocalScrollOffsetY() == -Integer.MAX_VALUE)){
			return;
		}
		
		mScaling = true;
		
		//Android座標→Sheet座標の変換はAndroid座標に左上Viewportの座標を足して現在の倍率で割れば容易に計算できる。
		//拡大の中心点は、拡大の中心は固定されるため、Android座標での中心点を拡大後の位置にかけなおすことで求めることができる
		float unscaledCurrX;
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode())
			unscaledCurrX = (getLocalScrollOffsetX() - pivot.x) / mScale;
		else
			unscaledCurrX = (getLocalScrollOffsetX() + pivot.x) / mScale;
		float unscaledCurrY = (getLocalScrollOffsetY() + pivot.y) / mScale;

		mScale = scale;
		float centeredCurrX;
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode())
			centeredCurrX = (unscaledCurrX * mScale) + pivot.x ;
		else
			centeredCurrX = (unscaledCurrX * mScale) - pivot.x ;
		float centeredCurrY = (unscaledCurrY * mScale) - pivot.y;

		//最終ページで等倍に戻る場合、表示位置がずれないように補正をかける。
		if(mView instanceof PageViewComic){
			PageViewComic view = (PageViewComic)mView;
			// Runs only when zooming back to scale 1 on the last page.
			if(!(mScale != 1.0f || !view.isLastPage())){
				//RTL の場合、オフセットを加える
				if(mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
					// Each adjustment reduces algebraically to a fixed value. X becomes viewWidth
					// - contentWidth in RTL, or contentWidth - viewWidth otherwise, and Y becomes
					// contentHeight - viewHeight. This pins the view to the content's end before
					// updateScrollOffset clamps it.
					centeredCurrX += (mViewSize.getWidth() - (mContentRange.width() + centeredCurrX));
				} else {
					centeredCurrX -= (mViewSize.getWidth() - (mContentRange.width() - centeredCurrX));
				}
				centeredCurrY -= (mViewSize.getHeight() - (mContentRange.height() - centeredCurrY));
			}
		}		

		// The callback fires even if the offset did not change, unlike in the other setScale.
		updateScrollOffset(centeredCurrX, centeredCurrY, false);
		callbackUpdateScrollOffset();
		recomputeMinMaxScrollXY();
		
		mScaling = false;
	}

	public void setViewSize(Size2D viewSize) {
		mViewSize = viewSize;
	}

	/**
	 * In RTL horizontal mode, left and right are negated and swapped; for example, 0..1000 is
	 * stored as -1000..0. Scale is reset to 1 without touching the current offset.
	 */
	public void setContentRange(int left, int top, int right, int bottom) {
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
			int tmp = left * -1;
			left = right * -1;
			right = tmp;
		}
		mScale = 1.0f;
		mContentRange.set(left, top, right, bottom);
	}
	
	//Unscaled Sheet coordinate
	public float getScrollOffsetX() {
		float scrollOffsetX = getLocalScrollOffsetX();
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
			scrollOffsetX *= -1;
		}
		return scrollOffsetX / mScale;
	}
	
	public float getScrollOffsetY() {
		return getLocalScrollOffsetY() / mScale;
	}

	//Scaled local coordinate
	private float getLocalScrollOffsetX() {
		return mScrollOffsetX;
	}
	
	private float getLocalScrollOffsetY() {
		return mScrollOffsetY;
	}
	
	/**
	 * Listeners are removed before cancel, so the end and cancel handlers of an animated setScroll
	 * do not run and the running flag is cleared directly. mFlingAnimator itself is not canceled
	 * here.
	 */
	public void stopScroll() {
		if (mScroller != null) {
			mScroller.forceFinished(true);
		}
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.removeAllUpdateListeners();
			mAnimator.cancel();
		}
		mIsScrollAnimationRunning.set(false);
	}
	
	public void enableScroll(boolean enable) {
		mEnableScroll.set(enable);
	}
	
	public boolean isScrollAnimationRunning() {
		return mIsScrollAnimationRunning.get();
	}
	
	/**
	 * アニメーションなしでスクロール位置を設定する。
	 * アニメーション付きスクロールを行いたい場合は下記のメソッドを使用する。
	 **/
	
	public void setScroll(float offsetX, float offsetY) {
		// Takes unscaled sheet coordinates and is ignored while scrolling is disabled.
		if (!mEnableScroll.get())
			return;
		
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
			offsetX *= -1.0f;
		}
		// Converted to local coordinates by flipping the sign in RTL horizontal mode and
		// multiplying by scale. For example, sheet 300 at scale 2 in RTL becomes -600.
		if(updateScrollOffset(offsetX * mScale, offsetY * mScale, false)) {
			callbackUpdateScrollOffset();
		}
	}
	
	public void setScroll(float offsetX, float offsetY, boolean animation) {
		setScroll(offsetX, offsetY, animation, false);
	}
	
	/**
	 * Animates linearly in local coordinates from the current offset to the target over
	 * mScrollDuration. Each frame goes through updateScrollOffset, so clamping still applies along
	 * the way.
	 */
	public void setScroll(float offsetX, float offsetY, boolean animation, boolean keepInContentRange) {
		if (!mEnableScroll.get())
			return;

		if (!animation) {
			setScroll(offsetX, offsetY);
			return;
		}
		
		mIsScrollAnimationRunning.set(true);

		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
			offsetX *= -1.0f;
		}
		
		//keepInContentRange指定時は終了位置をコンテンツ範囲内に収める
		final int endX = (int)(offsetX * mScale);
		final int endY = (int)(offsetY * mScale);
		float _endX = endX;
		float _endY = endY;
		if (keepInContentRange) {
			int scaledLeftEdge = (int)(mContentRange.left * mScale);
			int scaledRightEdge = (int)(mContentRange.right * mScale);
			int scaledTopEdge = (int)(mContentRange.top * mScale);
			int scaledBottomEdge = (int)(mContentRange.bottom * mScale);
			// Only the end edge on the scroll axis is reduced by the view size; the cross axis
			// keeps its raw scaled bounds.
			if (isVerticalScrollMode()) {
				scaledBottomEdge = scaledBottomEdge - (int)mViewSize.getHeight();
			} else {
				if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
					scaledLeftEdge = scaledLeftEdge + (int)mViewSize.getWidth();
				} else {
					scaledRightEdge = scaledRightEdge - (int)mViewSize.getWidth();
				}
			}
			_endX = Math.max(scaledLeftEdge, Math.min(scaledRightEdge, _endX));
			_endY = Math.max(scaledTopEdge, Math.min(scaledBottomEdge, _endY));
		}
		final float endX_ = _endX;
		final float endY_ = _endY;
		final float startX = mScrollOffsetX;
		final float startY = mScrollOffsetY;
		
		// The previous animation's listeners are detached before cancel, so its handlers do not
		// snap to the old target or report a finished scroll.
		mAnimator.removeAllUpdateListeners();
		mAnimator.removeAllListeners();
		mAnimator.cancel();
		
		mAnimator.setDuration(mScrollDuration);
		// setFrameDelay is static and applies to every ValueAnimator in the process.
		ValueAnimator.setFrameDelay(16L);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float animationRatio = (float)animator.getAnimatedValue() / 100f;
				if (updateScrollOffset((startX + (endX_ - startX) * animationRatio), (startY + (endY_ - startY) * animationRatio), false)) {
					callbackUpdateScrollOffset();
				}
			}
		});
		mAnimator.addListener(new ValueAnimator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				Log.d("setScroll:onAnimationStart");
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.d("setScroll:onAnimationEnd()");
				if (updateScrollOffset(endX_, endY_, false)) {
					callbackUpdateScrollOffset();
				}
				mIsScrollAnimationRunning.set(false);
				callbackOnScrollFinished();
				mFlingScrollFromOutside = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				Log.d("setScroll:onAnimationCancel");
				mIsScrollAnimationRunning.set(false);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				Log.d("setScroll:onAnimationRepeat");
			}
		});
		
		mAnimator.start();
	}
	
	public void setPageProgressionDirection(PageProgressionDirection pageProgressionDirection){
		mPageProgressionDirection = pageProgressionDirection;
	}

	public void setEPUBPageProgressionDirection(com.talbeza.util.epub.PageProgressionDirection epubPageProgressionDirection){
		mEPUBPageProgressionDirection = epubPageProgressionDirection;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG + ":onFling()");
		
		if (!mEnableScroll.get())
			return false;

		if (mDirectionLocker.isLocked() || isScrollDirectionLockable() || (mFlickSwitchingEnabled && mScale == 1.0f)) {
			mDirectionLocker.lock(velocityX, velocityY);
			velocityX = mDirectionLocker.filterX(velocityX);
			velocityY = mDirectionLocker.filterY(velocityY);
			mDirectionLocker.unlock();
		}
					
		//onFlingFullScroll内ではvelocity値は符号を反転して使用する
		return onFlingFullScroll(e1, e2, velocityX, velocityY);
	}
	
	private boolean isScrollerAvailable() {
		return (this.mScroller != null);
	}
	
	/**
	 * Starts the scroller fling from the rounded current offset with negated velocity, bounded by
	 * the scaled content range, then steps it from mFlingAnimator frames. Returns false when
	 * scrolling is disabled, the scroller is gone, or a direction switch was signalled instead.
	 */
	private boolean onFlingFullScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG + ":onFlingFullScroll()");
				
		//Scrolling to the edge will only be notified when the scroller stopped
		mStickPage.set(false);
		
		if (!mEnableScroll.get())
			return false;
		
		if (!isScrollerAvailable())
			return false;

		int limitLeft = (int)(mContentRange.left * mScale);
		int limitRight = (int)(mContentRange.right * mScale);
		int limitTop = (int)(mContentRange.top * mScale);
		int limitBottom = (int)(mContentRange.bottom * mScale);
		
		int viewWidth = (int)mViewSize.getWidth();
		int viewHeight = (int)mViewSize.getHeight();
		
		// The max limits add viewSize times (scale - 1). For example, content right 1000, view
		// 400, scale 2 gives 2000 + 400 = 2400.
		int limitRight_ = (int)(limitRight + ((viewWidth * mScale) - viewWidth));		
		int limitBottom_ = (int)(limitBottom + ((viewHeight * mScale) - viewHeight));
		
		// Flick switching widens the cross-axis limits by a full view. It also zeroes the minor
		// velocity when the other is more than twice as large; for example, vx 900 and vy 400
		// leave a pure horizontal fling.
		if (mFlickSwitchingEnabled) {
			//Extend fling range
			if(mScrollDirection == ScrollDirection.VERTICAL){
				limitLeft -= viewWidth;
				limitRight_ += viewWidth;
			} else {
				limitTop -= viewHeight;
				limitBottom_ += viewHeight;
			}

			if (Math.abs(velocityX) > (Math.abs(velocityY) * 2.0f)) {
				velocityY = 0f;
			} else if (Math.abs(velocityY) > (Math.abs(velocityX) * 2.0f)) {
				velocityX = 0f;
			}
		}

		Log.d("onFlingFullScroll:velocityY = " + velocityY);
		mScroller.fling(
				Math.round(mScrollOffsetX),	Math.round(mScrollOffsetY), 
				(int)-(velocityX * 1.0f), (int)-(velocityY * 1.0f),
				limitLeft, limitRight_, 
				limitTop, limitBottom_
				);

		adjustScrollOffset(null);

		// At scale 1, the callback receives the current and predicted final positions,
		// sign-corrected back to sheet orientation in RTL horizontal mode.
		if (mScale == 1.0) {
			Point scroll;
			Point scrollFinal;
			if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()){
				scroll = new Point(Math.round(mScrollOffsetX * -1.0f), Math.round(mScrollOffsetY));
				scrollFinal = new Point(mScroller.getFinalX() * -1, mScroller.getFinalY());
			}else{
				scroll = new Point(Math.round(mScrollOffsetX), Math.round(mScrollOffsetY));
				scrollFinal = new Point(mScroller.getFinalX(), mScroller.getFinalY());
			}
			callbackRequestScrollAdjust(scroll, scrollFinal);
		}

		// If the predicted end of the fling lands outside the widened range on the cross axis, the
		// fling is abandoned and a direction switch is announced instead.
		if (mFlickSwitchingEnabled) {
			//Flingの最終位置が範囲外(1/3の余白を超える)となる場合はスクロール方向の切り替えを通知する
			if (mScrollDirection == ScrollDirection.VERTICAL) {
				//flingはX軸の移動となる
				int diffX = diffFlingRangeX(mScroller.getFinalX());
				if (diffX != 0) {
					mScroller.forceFinished(true);
					mFlingAnimator.cancel();
					mFlingAnimator.removeAllUpdateListeners();
					mFlingAnimator.removeAllListeners();
					mFlingAnimatorCanceled = false;
					LogicalDirection direction;
					// diffFlingRangeX returns 1 past the right edge, which maps to BACKWARD, and
					// -1 past the left, which maps to FORWARD. The mapping is swapped when the
					// EPUB direction is left-to-right.
					if (diffX > 0) {
						direction = LogicalDirection.BACKWARD;
					} else {
						direction = LogicalDirection.FORWARD;
					}
					if (mEPUBPageProgressionDirection == com.talbeza.util.epub.PageProgressionDirection.LEFT_TO_RIGHT) {
						switch (direction) {
						case FORWARD: direction = LogicalDirection.BACKWARD; break;
						case BACKWARD: direction = LogicalDirection.FORWARD; break;
						}
					}
					callbackNotifyScrollDirection(ScrollDirection.HORIZONTAL, direction);
					return false;
				}
				
			} else if (mScrollDirection == ScrollDirection.HORIZONTAL) {
				//flingはY軸の移動となる
				int diffY = diffFlingRangeY(mScroller.getFinalY());
				if (diffY != 0) {
					mScroller.forceFinished(true);
					mFlingAnimator.cancel();
					mFlingAnimator.removeAllUpdateListeners();
					mFlingAnimator.removeAllListeners();
					mFlingAnimatorCanceled = false;
					// Past the top (-1) announces BACKWARD; past the bottom announces FORWARD.
					if (diffY < 0) {
						//scroll to top
						callbackNotifyScrollDirection(ScrollDirection.VERTICAL, LogicalDirection.BACKWARD);
					} else {
						//scroll to bottom
						callbackNotifyScrollDirection(ScrollDirection.VERTICAL, LogicalDirection.FORWARD);
					}
					return false;
				}
			}
		}

		// The previous fling listeners are dropped before reuse, so only one frame handler steps
		// the scroller.
		mFlingAnimator.cancel();
		mFlingAnimator.removeAllUpdateListeners();
		mFlingAnimator.removeAllListeners();
		mFlingAnimatorCanceled = false;
		
		//キャンセルを保証するために適当に大きい値を指定（例　60000msecなど）
		mFlingAnimator.setDuration(60000);
		ValueAnimator.setFrameDelay(16L);
		mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// A scroller nulled by onDestroy ends the frame loop.
				if (!isScrollerAvailable()) {
					mFlingAnimator.cancel();
					return;
				}
				
				// Checked before computeScrollOffset, so a scroller that was force-finished
				// elsewhere stops without another position update or finished callback.
				if(mScroller.isFinished() && mFlingAnimatorCanceled == false) {
					mFlingAnimator.cancel();
					Log.d("mFlingAnimator.cancel()");
					return;
				}
				
				if (!mEnableScroll.get()) {
					mFlingAnimator.cancel();
					return;
				}
				
				if(mScroller.computeScrollOffset() == false) {
					mFlingAnimator.cancel();
					//returnしない→mCurrX, YにScrollerの最終位置が設定されるようにする
				}
				float oldScrollOffsetX = mScrollOffsetX;
				float oldScrollOffsetY= mScrollOffsetY;
				
				mCurrX = mScroller.getCurrX(!mFlingScrollFromOutside);
				mCurrY = mScroller.getCurrY(!mFlingScrollFromOutside);
				
				// Positions are truncated to int and written with notifyTo and skipAdjust set. As
				// a result, an outside drag stops the fling and flick switching widens the limits.
				if (oldScrollOffsetX != (int)mCurrX || oldScrollOffsetY != (int)mCurrY) {
					if(updateScrollOffset((int) mCurrX, (int) mCurrY, false, true, true)) {
						callbackUpdateScrollOffset();
					}
				}
				
				// Checked again after applying the last position. The callback gets a stop for
				// outside drags or flick switching, then always gets a finished report.
				if(mScroller.isFinished() && mFlingAnimatorCanceled == false) {
					mFlingAnimator.cancel();
					//最終位置に到達したスクロール
					if (mFlingScrollFromOutside ||(mFlickSwitchingEnabled)) {
						callbackNotifyScrollStopped();
					}
					callbackOnScrollFinished();
					Log.d("mFlingAnimator.cancel()");
				}

			}
		});
		
		Log.d("onFlingFullScroll:mFlingAnimator.start()");
		mFlingAnimator.start();
		
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d(TAG + ":onSingleTapUp()");
		if(mFlingAnimator.isStarted()) {
			callbackNotifyScrollForceStopped(e);
			stopScroll();
		}
		callbackOnSingleTapConfirmed(new PointF(e.getRawX(), e.getRawY()));
		return super.onSingleTapConfirmed(e);
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		callbackOnDoubleTap(new PointF(e.getRawX(), e.getRawY()));
		return super.onDoubleTap(e);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		stopScroll();
		
		if (!mEnableScroll.get())
			return true;

		// Unlike onFling, the locker stays locked here until onActionUp, so a whole drag keeps one
		// axis.
		if (mDirectionLocker.isLocked() || isScrollDirectionLockable() || (mFlickSwitchingEnabled && mScale == 1.0f)) {
			mDirectionLocker.lock(distanceX, distanceY);
			distanceX = mDirectionLocker.filterX(distanceX);
			distanceY = mDirectionLocker.filterY(distanceY);
		}

		float oldScrollOffsetX = mScrollOffsetX;
		float oldScrollOffsetY = mScrollOffsetY;
		// Decides whether this drag continues past the end edge. Being already at the end and
		// still pushing outward sets mFlingScrollFromOutside, and being back inside the end limit
		// clears it. In RTL horizontal mode the end is the left side, so pushing outward means a
		// negative distanceX.
		if (isVerticalScrollMode()) {
			if (mReachedEnd && distanceY > 0 && mScrollOffsetY >= (int)(mContentRange.bottom * mScale) - mViewSize.getHeight()) {
				mFlingScrollFromOutside = true;
			} else if(mScrollOffsetY < (int)(mContentRange.bottom * mScale) - mViewSize.getHeight()) {
				mFlingScrollFromOutside = false;
			}
		} else if(mPageProgressionDirection == PageProgressionDirection. RIGHT_TO_LEFT){
			if (mReachedEnd && distanceX < 0 && mScrollOffsetX <= (int)(mContentRange.left * mScale) + mViewSize.getWidth()) {
				mFlingScrollFromOutside = true;
			} else if(mScrollOffsetX > (int)(mContentRange.left * mScale) + mViewSize.getWidth()) {
				mFlingScrollFromOutside = false;
			}
		}
		else {
			if (mReachedEnd && distanceX > 0 && mScrollOffsetX >= (int)(mContentRange.right * mScale) - mViewSize.getWidth()) {
				mFlingScrollFromOutside = true;
			} else if(mScrollOffsetX < (int)(mContentRange.right * mScale) - mViewSize.getWidth()) {
				mFlingScrollFromOutside = false;
			}
		}
		// skipAdjust lets flick switching widen the limits, and notifyTo is false so a drag is
		// never cut off. A changed position re-arms mStickPage for onActionUp.
		if(updateScrollOffset(oldScrollOffsetX + distanceX, oldScrollOffsetY + distanceY, true, false, true)) {
			mStickPage.set(true);
			callbackUpdateScrollOffset();
		}
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		Log.d(TAG + ":onDown()");
		if(mFlingAnimator.isStarted()){
			callbackNotifyScrollForceStopped(e);
			stopScroll();
		}
		return super.onDown(e);
	}
	
	/**
	 * The shorter overloads default notifyTo and skipAdjust to false.
	 */
	private boolean updateScrollOffset(float scrollOffsetX, float scrollOffsetY, boolean fromUserGesture) {
		return updateScrollOffset(scrollOffsetX, scrollOffsetY, fromUserGesture, false);
	}
	
	private boolean updateScrollOffset(float scrollOffsetX, float scrollOffsetY, boolean fromUserGesture, boolean notifyTo) {
		return updateScrollOffset(scrollOffsetX, scrollOffsetY, fromUserGesture, notifyTo, false);
	}
	
	/**
	 * Clamps the requested local offset against scaled limits and tracks mReachedEnd. Only when
	 * the result differs from the current offset does it store it, send the unscaled offset to
	 * ComicManager and recompute extents. Returns whether the offset changed, which callers use to
	 * decide on notifying the callback. Returns false with nothing stored when mViewSize is null.
	 */
	private boolean updateScrollOffset(float scrollOffsetX, float scrollOffsetY, boolean fromUserGesture, boolean notifyTo, boolean skipAdjust) {
		float limitLeft = mContentRange.left * mScale;
		float limitRight = mContentRange.right * mScale;
		float limitTop = mContentRange.top * mScale;
		float limitBottom = mContentRange.bottom * mScale;

		final Size2D viewSize = mViewSize;
		if(viewSize == null) return false;

		// Widening applies only under flick switching with skipAdjust, by a full view on the cross
		// axis.
		if (mFlickSwitchingEnabled && skipAdjust) {
			//範囲外にある程度までひっぱれるよう変数を操作する
			if(mScrollDirection == ScrollDirection.VERTICAL){
				limitLeft -= (int)viewSize.getWidth();
				limitRight += (int)viewSize.getWidth();
			} else {
				limitTop -= (int)viewSize.getHeight();
				limitBottom += (int)viewSize.getHeight();
			}
		}

		int viewWidth = (int)viewSize.getWidth();
		int viewHeight = (int)viewSize.getHeight();

		float oldOffsetX = getLocalScrollOffsetX();
		float oldOffsetY = getLocalScrollOffsetY();

		// With notifyTo set, an active outside drag stops the fling and, for the SCROLL animation
		// type, reports a stop. No position is stored.
		if (mFlingScrollFromOutside && notifyTo) {
			mFlingAnimator.cancel();
			if (mAnimationType.equals(AnimationType.SCROLL)) {
				callbackNotifyScrollStopped();
			}
			return false;
		}

		// Max offsets keep one view of content visible; for example, right 1000 and view 400 at
		// scale 1 give 600.
		float limitRight_ = limitRight - viewWidth;
		float limitBottom_ = limitBottom - viewHeight;		

		if(!isVerticalScrollMode()) {
			// RTL horizontal mode: offsets are negative and the end edge is limitLeft + viewWidth.
			if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
				float limitLeft_ = limitLeft + viewWidth;
				// Past the end, the offset is clamped to the edge unless the user is dragging
				// outside. If mReachedEnd was already set, overscroll is capped at viewWidth - 1
				// beyond the edge; for example, edge -600 with view 400 allows at least -999.
				if (scrollOffsetX < limitLeft_) {
					if (!mFlingScrollFromOutside) {
						scrollOffsetX = limitLeft_;
					}
					if (mReachedEnd && scrollOffsetX <= limitLeft_ - ((int)viewSize.getWidth()-1)) {
						//範囲外へのはみ出しは1画面未満に制限する
						scrollOffsetX = limitLeft_ - ((int)viewSize.getWidth()-1);
					}
					mReachedEnd = true;
				} else {
					mReachedEnd = false;
				}
				// The start edge clamps unconditionally.
				if (scrollOffsetX > limitRight) {
					scrollOffsetX = limitRight;
				}
			} else {
				// LTR mirror of the RTL case: edge 600 with view 400 caps overscroll at 999.
				if (scrollOffsetX > limitRight_) {
					if (!mFlingScrollFromOutside) {
						scrollOffsetX = limitRight_;
					}
					if (mReachedEnd && scrollOffsetX >= limitRight_ + ((int)viewSize.getWidth()-1)) {
						//範囲外へのはみ出しは1画面未満に制限する
						scrollOffsetX = limitRight_ + ((int)viewSize.getWidth() - 1);
					}
					mReachedEnd = true;
				} else {
					mReachedEnd = false;
				}
				if (scrollOffsetX < limitLeft) {
					scrollOffsetX = limitLeft;
				}
			}
		}
		else {
			// In vertical mode the X clamp always applies, because isVerticalScrollMode() is true
			// on this branch.
			if (scrollOffsetX < limitLeft) {
				if (!mFlingScrollFromOutside || isVerticalScrollMode()) {
					scrollOffsetX = limitLeft;
				}
			}
			if (scrollOffsetX > limitRight_) {
				if (!mFlingScrollFromOutside || isVerticalScrollMode()) {
					scrollOffsetX = limitRight_;
				}
			}
		}

		// Y always clamps at the top. Past the bottom it clamps unless an outside drag is active
		// in vertical mode, with the same view-minus-one cap once mReachedEnd is set. mReachedEnd
		// follows Y only in vertical mode.
		if (scrollOffsetY < limitTop) {
			scrollOffsetY = limitTop;
		}
		if (scrollOffsetY > limitBottom_) {
			if (!mFlingScrollFromOutside || !isVerticalScrollMode()) {
				scrollOffsetY = limitBottom_;
			}
			if (mReachedEnd && scrollOffsetY >= limitBottom_ + ((int)viewSize.getHeight() - 1)) {
				//範囲外へのはみ出しは1画面未満に制限する
				scrollOffsetY = limitBottom_ + ((int)viewSize.getHeight() - 1);
			}
			if (isVerticalScrollMode()) {
				mReachedEnd = true;
			}

		} else {
			if (isVerticalScrollMode()) {
				mReachedEnd = false;
			}
		}

		// An unchanged position returns false without touching ComicManager or the extents.
		if (oldOffsetX == scrollOffsetX && oldOffsetY == scrollOffsetY) {
			return false;
		}

		mScrollOffsetX = scrollOffsetX;
		mScrollOffsetY = scrollOffsetY;
	
		float scaledScrollX = scrollOffsetX;
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
			scaledScrollX *= -1.0f;
		}
		// ComicManager gets unscaled sheet coordinates truncated to int, with the RTL sign undone.
		mComicManager.setScrollOffset((int)(scaledScrollX / mScale), (int)(scrollOffsetY / mScale));
		
		recomputeMinMaxScrollXY();

		return true;
	}
	
	/**
	 * Converts a view point in place to unscaled sheet coordinates and always returns true. LTR
	 * example: offset 200, scale 2, x 100 gives 150. RTL example: offset -200, x 100 gives
	 * (int)(-300 / 2) * -1 = 150.
	 */
	public boolean toUnscaledSheetCoordinates(PointF point) {
		int unscaledX;
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
			unscaledX = (int)((getLocalScrollOffsetX() - point.x) / mScale) * -1;
		} else {
			unscaledX = (int)((getLocalScrollOffsetX() + point.x) / mScale);
		}
		int unscaledY = (int)((getLocalScrollOffsetY() + point.y) / mScale);
		
		point.x = unscaledX;
		point.y = unscaledY;
		return true;
	}
	
	/**
	 * Stores a scaled fling range. When zoomed in or bouncing, right and bottom are reduced by the
	 * view size, and in RTL horizontal mode left and right are negated and swapped, as in
	 * setContentRange.
	 */
	public void setScrollFlingRange(float left, float top, float right, float bottom, boolean useBounce) {
		int _left = Math.round(left * mScale);
		int _top = Math.round(top * mScale);
		int _right = Math.round(right * mScale);
		int _bottom = Math.round(bottom * mScale);		
		if (mScale > 1 || useBounce) {
			int viewWidth = (int)mViewSize.getWidth();
			int viewHeight = (int)mViewSize.getHeight();
			_right = _right - viewWidth;
			_bottom = _bottom - viewHeight;
		}
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
			int tmp = _left * -1;
			_left = _right * -1;
			_right = tmp;
		}
		
		mScrollFlingRange.set(_left, _top, _right, _bottom);
	}
	
	/**
	 * Tests a viewport left X against the scaled content range, widened by a third of the view on
	 * each side under flick switching in vertical mode. Returns -1 when the viewport starts before
	 * the left edge, 1 when its right edge passes the right edge, and 0 otherwise. For example,
	 * range 0..1000 with view 300 widens to 1100, and 950 gives 1 because 1250 > 1100.
	 */
	private int diffFlingRangeX(int outerX) {
		int innerLeft = (int)(mContentRange.left * mScale);
		int innerRight = (int)(mContentRange.right * mScale);
		int innerTop = (int) (mContentRange.top * mScale);
		int innerBottom = (int)(mContentRange.bottom * mScale);
		
		int viewWidth = (int)mViewSize.getWidth();
		int viewHeight = (int)mViewSize.getHeight();
		
		if (mFlickSwitchingEnabled) {
			//範囲外にある程度までひっぱれるよう変数を操作する
			if (mScrollDirection == ScrollDirection.VERTICAL) {
				int flingRangeWidth = viewWidth / 3;
				innerLeft -= flingRangeWidth;
				innerRight += flingRangeWidth;
			} else {
				int flingRangeHeight = viewHeight/3;
				innerTop -= flingRangeHeight;
				innerBottom += flingRangeHeight;
			}
		}

		if (innerLeft > outerX) {
			return -1;
		} else if (innerRight < outerX + viewWidth) {
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Same test on Y against top and bottom. Widening by a third of the view height applies only
	 * when the scroll direction is not VERTICAL.
	 */
	private int diffFlingRangeY(int outerY) {
		int innerLeft = (int)(mContentRange.left);
		int innerRight = (int)(mContentRange.right);
		int innerTop = (int)(mContentRange.top * mScale);
		int innerBottom = (int)(mContentRange.bottom * mScale);
		
		int viewWidth = (int)mViewSize.getWidth();
		int viewHeight = (int)mViewSize.getHeight();
		
		if (mFlickSwitchingEnabled) {
			//範囲外にある程度までひっぱれるよう変数を操作する
			if (mScrollDirection == ScrollDirection.VERTICAL) {
				int flingRangeWidth = viewWidth / 3;
			} else {
				int flingRangeHeight = viewHeight/3;
				innerTop -= flingRangeHeight;
				innerBottom += flingRangeHeight;
			}
		}
			
		if (innerTop > outerY) {
			return -1;
		} else if (innerBottom < outerY + viewHeight){
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Release handling after a drag. If the viewport sits outside the widened content on the cross
	 * axis, a direction switch is announced and the method returns without unlocking the direction
	 * locker. Otherwise it reports stop and refresh for outside drags or flick switching, then
	 * unlocks.
	 */
	public void onActionUp() {
		//下記はonFlingや単一Flingなどのときはスキップ
			if (mStickPage.get()) {
				//immidiately stick
				mStickPage.set(false);
				int screenWidth = mViewSize.getWidth();
				int screenHeight = mViewSize.getHeight();
				
				int scrollX = Math.round(getLocalScrollOffsetX());
				float scrollXFloat = scrollX / mScale;
				int scrollRemain = (screenWidth/2) - (int)(scrollXFloat + (screenWidth/2));
				scrollRemain = Math.abs(scrollRemain);

				int scrollY = Math.round(getLocalScrollOffsetY());
				float scrollYFloat = scrollY / mScale;
				int scrollRemainY = (screenHeight/2) - (int)(scrollYFloat + (screenHeight/2));
				scrollRemainY = Math.abs(scrollRemainY);

				if (mScrollDirection == ScrollDirection.VERTICAL) {
					// Uses the rounded local X, with the same sign mapping as onFlingFullScroll,
					// including the swap for left-to-right EPUB direction.
					int flingDiffX = diffFlingRangeX(scrollX);
					if (flingDiffX != 0) {
						LogicalDirection direction;
						if (flingDiffX > 0) {
							direction = LogicalDirection.BACKWARD;
						} else {
							direction = LogicalDirection.FORWARD;
						}
						if (mEPUBPageProgressionDirection == com.talbeza.util.epub.PageProgressionDirection.LEFT_TO_RIGHT) {
							switch (direction) {
							case FORWARD: direction = LogicalDirection.BACKWARD; break;
							case BACKWARD: direction = LogicalDirection.FORWARD; break;
							}
						}
						callbackNotifyScrollDirection(ScrollDirection.HORIZONTAL, direction);
						return ;
					}
				} else if (mScrollDirection == ScrollDirection.HORIZONTAL) {

					int flingDiffY = diffFlingRangeY(scrollY);
					if (flingDiffY != 0) {
						if (flingDiffY > 0) {
							//next page
							callbackNotifyScrollDirection(ScrollDirection.VERTICAL, LogicalDirection.FORWARD);
						} else {
							//prev page
							callbackNotifyScrollDirection(ScrollDirection.VERTICAL, LogicalDirection.BACKWARD);
						}
						return ;
					}			
				}
				
				if (mFlingScrollFromOutside || mFlickSwitchingEnabled) {
					callbackNotifyScrollStopped();
					callbackUpdateScrollOffset();
				}			
			}
		
		if (mDirectionLocker.isLocked()) {
			mDirectionLocker.unlock();
		}

	}
	
	/** Animation種別をセットする */
	public void setAnimationType(AnimationType animationType) {
		// Rejects null, because updateScrollOffset calls equals on this value.
		if (animationType == null) {
			throw new NullPointerException();
		}
		this.mAnimationType = animationType;
	}
	
	public void setScrollDirection(ScrollDirection scrollDirection) {
		this.mScrollDirection = scrollDirection;
	}
	
	public int getScrollDuration(){
		return mScrollDuration;
	}
	
	public void setScrollDuration(int scrollDuration) {
		mScrollDuration = scrollDuration;
	}
	
	/**
	 * Any value other than VERTICAL gives false. A null mScrollDirection throws from the switch.
	 */
	private boolean isVerticalScrollMode() {
		boolean isVertical = false;
		switch (mScrollDirection) {
		case VERTICAL:
			isVertical= true;
			break;
		case HORIZONTAL:
			isVertical= false;
			break;
		default:
			//Do nothing
		}
		return isVertical;
	}
	
	/**
	 * Resets the position marker, cancels both animators, drops their update listeners and
	 * disables flick switching.
	 */
	public void onPause() {
		mScrollOffsetX = Float.MIN_VALUE;
		mScrollOffsetY = Float.MIN_VALUE;
		mFlingAnimator.cancel();
		mFlingAnimator.removeAllUpdateListeners();
		mAnimator.cancel();
		mAnimator.removeAllUpdateListeners();
		mFlickSwitchingEnabled = false;
	}

	public void onResume() {
		mScrollOffsetX = Float.MIN_VALUE;
		mScrollOffsetY = Float.MIN_VALUE;
		mFlickSwitchingEnabled = false;
	}

	/**
	 * Returns the viewport in unscaled sheet coordinates, or null before a view size is set. For
	 * example, offsets 200 and 0 at scale 2 with an 800x600 view give (100,0)-(500,300).
	 */
	public RectF computeCurrentSheetViewport() {
		if(mViewSize == null)
			return null;
		float viewportLeft = getScrollOffsetX();
		float viewportRight = mViewSize.getWidth() / mScale + viewportLeft;
		float viewportTop = getScrollOffsetY();
		float viewportBottom = mViewSize.getHeight() / mScale + viewportTop;
		return new RectF(viewportLeft, viewportTop, viewportRight, viewportBottom);
	}

	/**
	 * Retargets the running fling to a local offset, sign-flipping X in RTL horizontal mode and
	 * mutating the passed point. It is skipped when the scroller is already nearer its final point
	 * on the scroll axis than the new target is. For example, current 480, final 500, target 700:
	 * 20 < 200, so nothing changes.
	 */
	public void adjustScrollOffset(PointF adjustOffset) {
		if ((mScroller != null) && (adjustOffset != null)) {
			if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
				adjustOffset.x *= -1f;
			}
			
			int reached;
			if (isVerticalScrollMode()) {
				reached = mScroller.getCurrY();
				if (Math.abs(reached - mScroller.getFinalY()) < Math.abs(mScroller.getFinalY() - adjustOffset.y)) {
					return ;
				}
			} else {
				reached = mScroller.getCurrX();			
				if (Math.abs(reached - mScroller.getFinalX()) < Math.abs(mScroller.getFinalX() - adjustOffset.x)) {
					return ;
				}
			}

			mScroller.setFinalX(Math.round(adjustOffset.x));
			mScroller.setFinalY(Math.round(adjustOffset.y));
		}
	}
	
	public boolean getScrollDirectionIsLocked() {
		return mScrollDirectionIsLocked;
	}
	
	public void setScrollDirectionIsLocked(boolean scrollDirectionIsLocked) {
		mScrollDirectionIsLocked = scrollDirectionIsLocked;
	}
	
	/**
	 * Applies only while zoomed in. Locking is allowed when the main axis is locked by setting or
	 * cannot scroll, and the other axis can scroll.
	 */
	private boolean isScrollDirectionLockable() {
		if (mScale <= 1f) {
			return false;
		}
		//拡大中、ロック指定時またはスクロール方向にスクロールできない場合、もう一方向にスクロールできればロック可能
		if (isVerticalScrollMode()) {
			if ((!getScrollDirectionIsLocked() && isVerticallyScrollable()) || !isHorizontallyScrollable()) {
				return false;
			}
		} else {
			if ((!getScrollDirectionIsLocked() && isHorizontallyScrollable()) || !isVerticallyScrollable()) {
				return false;
			}
		}

		return true;
	}
	
	public void setFlickSwitchingEnabled(boolean flickSwitchingEnabled) {
		mFlickSwitchingEnabled = flickSwitchingEnabled;
	}
	
	private boolean isHorizontallyScrollable() {
		return !(mMinScrollX >= mMaxScrollX);
	}
	
	private boolean isVerticallyScrollable() {
		return !(mMinScrollY >= mMaxScrollY);
	}
	
	/**
	 * Computes the remaining distance to the far edge: content extent times scale, minus the
	 * sign-corrected offset, minus the view size. The result is split into min (when negative) and
	 * max (when positive) around 0. For example, width 1000, scale 2, offset 600, view 400 gives
	 * 1000, so X is scrollable. An exact -1 is treated as 0.
	 */
	private void recomputeMinMaxScrollXY() {
		//非表示中のscroller初期化時にmViewSizeは未設定
		if(mViewSize == null)
			return;
		float localScrollOffsetX = mScrollOffsetX;
		if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && !isVerticalScrollMode()) {
			localScrollOffsetX *= -1.0f;
		}
		float limitRight_ = mContentRange.width() * mScale - localScrollOffsetX - mViewSize.getWidth();
		if(limitRight_ == -1.0f)
			limitRight_ = 0.0f;
		mMinScrollX = Math.min(0.0f, limitRight_);
		mMaxScrollX = Math.max(0.0f, limitRight_);
		
		float limitBottom_ = mContentRange.height() * mScale - mScrollOffsetY - mViewSize.getHeight();
		if(limitBottom_ == -1.0f)
			limitBottom_ = 0.0f;
		mMinScrollY = Math.min(0.0f, limitBottom_);
		mMaxScrollY = Math.max(0.0f, limitBottom_);
	}
}
