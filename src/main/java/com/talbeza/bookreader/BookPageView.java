/*
 * Hosts one of two rendering engines inside a FrameLayout: reflowable EPUB containers open in a
 * MarsView and fixed-layout containers in a BookView. openBook calls destroy first and then
 * creates just one engine, so every public call checks mMarsView, then mCgvView, and otherwise
 * reports false, -1 or null. Engine callbacks arrive through the inner listener classes, which
 * turn zero-based indexes into one-based page numbers and forward them to the listeners set on
 * this view. Settings live in fields and the Configuration, are copied into a new engine by
 * initMarsView or initCgvView, and are pushed again by requestAnalysis.
 */
package com.talbeza.bookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.talbeza.bookreader.container.AbstractFixedLayoutContainer;
import com.talbeza.bookreader.container.AbstractFixedLayoutEpubContainer;
import com.talbeza.bookreader.container.AbstractReflowableEpubContainer;
import com.talbeza.bookreader.container.Container;
import com.talbeza.bookreader.container.ContentScrollDirection;
import com.talbeza.bookreader.container.DynamicAdvertisement;
import com.talbeza.bookreader.container.EpubPublication;
import com.talbeza.bookreader.container.PageProgressionDirection;
import com.talbeza.bookreader.container.Publication;
import com.talbeza.bookreader.container.SpineItemRef;
import com.talbeza.bookreader.container.cfi.CfiParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jp.welvimex.android.chogazo.core.BlankPageData;
import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.BookView;
import jp.welvimex.android.chogazo.core.ClickableMap;
import jp.welvimex.android.chogazo.core.LoadExecutor;
import jp.welvimex.android.chogazo.core.SheetLayout;
import jp.welvimex.android.chogazo.core.epub.EpubBook;
import jp.welvimex.android.chogazo.core.epub.EpubKey;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.error.DrawBaseTileError;
import jp.welvimex.android.chogazo.core.error.GetSizeError;
import jp.welvimex.android.mars.core.BitmapReceiver;
import jp.welvimex.android.mars.core.BookmarkReceiver;
import jp.welvimex.android.mars.core.DisplayablePageProvider;
import jp.welvimex.android.mars.core.FileProvider;
import jp.welvimex.android.mars.core.GutterMode;
import jp.welvimex.android.mars.core.Marker;
import jp.welvimex.android.mars.core.MarsInitParams;
import jp.welvimex.android.mars.core.MarsView;
import jp.welvimex.android.mars.core.MediaPlaybackPolicy;
import jp.welvimex.android.mars.core.NavErrorHandler;
import jp.welvimex.android.mars.core.OpfErrorHandler;
import jp.welvimex.android.mars.core.PageCountCache;
import jp.welvimex.android.mars.core.PageCountsCacheChangeListener;
import jp.welvimex.android.mars.core.PageJumpListener;
import jp.welvimex.android.mars.core.ScreenOrientation;
import jp.welvimex.android.mars.core.SimpleViewerStateListener;
import jp.welvimex.android.mars.core.epub.PageProgression;
import jp.welvimex.android.mars.core.selection.QuadWithPage;
import jp.welvimex.android.mars.core.setting.ContentColor;
import jp.welvimex.android.mars.core.setting.FontFamily;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class BookPageView extends FrameLayout {

	/**
	 * Read by updateMediaPlaybackPolicy: PAUSE_ON_FILE_CHANGE turns off pausing on page transition
	 * for that media kind, and PAUSE_ON_PAGE_CHANGE turns it on.
	 */
	public enum MediaPlayingType {
		PAUSE_ON_PAGE_CHANGE, PAUSE_ON_FILE_CHANGE,
	}

	/**
	 * MarsView gets CURL and FADE as they are, while SCROLL and SLIDE both become its slide
	 * animation. BookView only tells SCROLL apart from the rest. SCROLL also turns off duplicate
	 * suppression in OnPageChangedListenerImpl for BookView callbacks.
	 */
	public enum PageAnimationType {
		CURL, FADE, SLIDE, SCROLL,
	}

	/**
	 * Mapped one to one onto the gesture enum of whichever engine is live, in
	 * applyPageChangingGesture.
	 */
	public enum PageChangingGesture {
		FLICK_AND_SWIPE, FLICK, SWIPE, DISABLE,
	}

	/**
	 * startSearch passes the absence of IGNORE_CASE as the case-sensitive flag and the presence of
	 * WRAP as the wrap flag.
	 */
	public enum SearchOption {
		IGNORE_CASE, WRAP,
	}

	/**
	 * convertToPageDrawingStyle turns BACKGROUND_COLOR into the per-layer drawing style and the
	 * other value into all-at-once.
	 */
	public enum DrawingColor {
		BACKGROUND_COLOR,
		BLANK_SPACE_COLOR,
	}

	/**
	 * Installed on MarsView through setGestureDetector. Single and double taps are handed back to
	 * MarsView for hit testing and reach mTapEventListener later, through the inner callback; long
	 * presses skip hit testing and are reported at once.
	 */
	private class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mMarsView == null) {
				return false;
			}

			// The inner callback checks the tap type again, so only a SINGLE_TAP result is
			// forwarded as onSingleTap; a result of any other type is dropped here.
			mMarsView.tap(MarsView.TapEventListener.TapType.SINGLE_TAP, e, new MarsView.TapEventListener() {
				@Override
				public void onTap(MarsView.TapEventListener.TapEvent e) {
					if (mTapEventListener == null) {
						return;
					}
					if (e.tapType == MarsView.TapEventListener.TapType.SINGLE_TAP) {
						TapEventListener.TapEvent tapEvent = convertTapEvent(e);
						mTapEventListener.onSingleTap(tapEvent);
					}
				}
			});
			// Returns true once the tap is handed to MarsView, so the gesture counts as consumed
			// even when no TapEventListener is set.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mMarsView == null) {
				return false;
			}
			mMarsView.tap(MarsView.TapEventListener.TapType.DOUBLE_TAP, e, new MarsView.TapEventListener() {
				@Override
				public void onTap(MarsView.TapEventListener.TapEvent e) {
					if (mTapEventListener == null) {
						return;
					}
					if (e.tapType == MarsView.TapEventListener.TapType.DOUBLE_TAP) {
						TapEventListener.TapEvent tapEvent = convertTapEvent(e);
						mTapEventListener.onDoubleTap(tapEvent);
					}
				}
			});
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mTapEventListener == null) {
				return;
			}

			// Long presses carry only the touch point: target NONE, no uri and no image id.
			TapEventListener.TapEvent tapEvent = new TapEventListener.TapEvent(e.getX(), e.getY(), TapEventListener.TargetType.NONE);
			mTapEventListener.onLongPress(tapEvent);
		}

		/**
		 * Maps MarsView's target onto the public target type. Only NONE copies the swallowed flag
		 * into isDefaultAction; every other case reports false. MARKER becomes HIGHLIGHT and
		 * UNKNOWN becomes NONE, and a target outside these cases throws IllegalArgumentException.
		 */
		private TapEventListener.TapEvent convertTapEvent(MarsView.TapEventListener.TapEvent tapEvent) {
			float x = tapEvent.x;
			float y = tapEvent.y;
			TapEventListener.TargetType target;
			boolean isDefaultAction;
			switch (tapEvent.targetType) {
				case NONE:
					target = TapEventListener.TargetType.NONE;
					isDefaultAction = tapEvent.swallowed;
					break;
				case MARKER:
					target = TapEventListener.TargetType.HIGHLIGHT;
					isDefaultAction = false;
					break;
				case IMAGE:
					target = TapEventListener.TargetType.IMAGE;
					isDefaultAction = false;
					break;
				case VIDEO:
					target = TapEventListener.TargetType.VIDEO;
					isDefaultAction = false;
					break;
				case INTERNAL_LINK:
					target = TapEventListener.TargetType.INTERNAL_LINK;
					isDefaultAction = false;
					break;
				case EXTERNAL_LINK:
					target = TapEventListener.TargetType.EXTERNAL_LINK;
					isDefaultAction = false;
					break;
				case UNKNOWN:
					target = TapEventListener.TargetType.NONE;
					isDefaultAction = false;
					break;
				default:
					throw new IllegalArgumentException();
			}
			Uri uri;
			String imageId;
			// A NONE target, including one that came from UNKNOWN, drops the uri and uuid so
			// listeners never see them without a real target.
			if (target == TapEventListener.TargetType.NONE) {
				uri = null;
				imageId = null;
			} else {
				uri = tapEvent.uri;
				imageId = tapEvent.uuid;
			}
			return new TapEventListener.TapEvent(x, y, target, isDefaultAction, uri, imageId);
		}
	}

	/**
	 * Turns MarsView's requests to move past the first or last block into start-of-book and
	 * end-of-book events; nothing happens when no EndOfBookListener is set.
	 */
	private class OnRequestMovingBlockListenerImpl implements MarsView.OnRequestMovingBlockListener {

		@Override
		public void onRequestLeadingBlock(boolean isAlignmentDirectionH) {
			if (mEndOfBookListener != null) {
				mEndOfBookListener.onStartOfBook(isAlignmentDirectionH);
			}
		}

		@Override
		public void onRequestTrailingBlock(boolean isAlignmentDirectionH) {
			if (mEndOfBookListener != null) {
				mEndOfBookListener.onEndOfBook(isAlignmentDirectionH);
			}
		}

	}

	/**現在のページ(ブロック)が変化したことを、ユーザーに通知する*/
	private class OnPageChangedListenerImpl implements MarsView.OnPageChangedListener, BookView.OnPageChangedListener {
		private int mOldPageIndex; // ユーザーに通知済みのページ番号
		private int[] mOldPageIndexes; // ユーザーに通知したページ番号の集まり
		private long mOldCurrentTime; // ユーザーに通知済みの時間的なマーク

		/**
		 * Starts with the -1 markers, so the first event reports -1 as the old page and as the
		 * stay time.
		 */
		private OnPageChangedListenerImpl() {
			clearAll();
		}

		/**
		 * MarsView path. It notifies on every call with no duplicate check. It reports the old
		 * page and stay time from the previous notification, and the new page as index + 1, or -1
		 * when the leading index is -1.
		 */
		@Override
		public void onPageChanged(int leadingPageIndex, int trailingPageIndex, int blockCount, boolean isAlignmentDirectionH, boolean canSeparate) {
			long currentTime = System.currentTimeMillis();
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageChanged(new PageChangeListener.PageChangeEvent(
						getNotificationOldPageIndex(),
						leadingPageIndex != -1 ? leadingPageIndex + 1 : -1,
						getNotificationStayTime(currentTime),
						isAlignmentDirectionH,
						canSeparate,
						false
				));
			}
			// The state is updated even when no listener is set, so the stay time reported next
			// always runs from the last page change.
			mOldPageIndex = leadingPageIndex;
			mOldCurrentTime = currentTime;
			// Only this MarsView path asks the accessibility view to send a state description
			// event.
			mAccessibilityEventReceivingView.sendStateDescriptionChangedEventIfNeeded();
		}

		/**
		 * BookView path; it goes through the duplicate check unless the view is in SCROLL
		 * animation.
		 */
		@Override
		public void onPageChanged(int leadingPageIndex, List<Integer> pageIndexes, boolean isAlignmentDirectionH, boolean canSeparate) {
			onPageChanged(leadingPageIndex, pageIndexes, isAlignmentDirectionH, canSeparate, false);
		}

		/**
		 * When notify is true (from notifyCgvPageChanged) or the mode is not SCROLL, an event
		 * whose visible page set equals the last one is dropped. For example, pages [4,5] followed
		 * by [5,4] is dropped because both sort to the same array. In SCROLL mode, BookView
		 * callbacks always notify.
		 */
		private void onPageChanged(int leadingPageIndex, List<Integer> pageIndexes, boolean isAlignmentDirectionH, boolean canSeparate, boolean notify) {
			// スクロールモード以外では、ページ番号の集まりが変わらないときは何もしない。
			if (notify || mPageAnimationType != PageAnimationType.SCROLL) {
				// Sorted one-based numbers make the comparison ignore order; mOldPageIndexes keeps
				// this array as the last set that was notified.
				int[] notificationPageIndexes = convertPageNumbersFromIndexes(pageIndexes);
				if (Arrays.equals(mOldPageIndexes, notificationPageIndexes)) {
					return;
				} else {
					mOldPageIndexes = notificationPageIndexes;
				}
			}

			// The stay time is the gap since the last notification. Example: last event at 1000 ms
			// and this one at 3500 ms gives 2500.
			long currentTime = System.currentTimeMillis();
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageChanged(new PageChangeListener.PageChangeEvent(
						getNotificationOldPageIndex(),
						leadingPageIndex + 1,
						getNotificationStayTime(currentTime),
						isAlignmentDirectionH,
						canSeparate,
						false
				));
			}
			mOldPageIndex = leadingPageIndex;
			mOldCurrentTime = currentTime;
		}

		/**
		 * BookView's move before the first page becomes onStartOfBook; the direction argument is
		 * not used.
		 */
		@Override
		public void onMoveToBeforeFirstPage(
				BookView.ProgressionDirection direction, boolean isAlignmentDirectionH) {
			if (mEndOfBookListener != null) {
				mEndOfBookListener.onStartOfBook(isAlignmentDirectionH);
			}
		}

		/**
		 * Moving after the last page becomes onEndOfBook, with the same alignment flag passed
		 * through.
		 */
		@Override
		public void onMoveToAfterLastPage(
				BookView.ProgressionDirection direction, boolean isAlignmentDirectionH) {
			if (mEndOfBookListener != null) {
				mEndOfBookListener.onEndOfBook(isAlignmentDirectionH);
			}
		}

		/**
		 * Called by destroy so that a newly opened book starts with no old page, no old page set
		 * and no stay time.
		 */
		void clearAll() {
			mOldPageIndex = -1;
			mOldPageIndexes = null;
			mOldCurrentTime = -1;
		}

		/**
		 * Turns the stored zero-based index into a page number: 4 gives 5, and -1 stays -1.
		 */
		int getNotificationOldPageIndex() {
			return (mOldPageIndex != -1) ? mOldPageIndex + 1 : -1;
		}

		/**
		 * Elapsed milliseconds narrowed to int, or -1 before the first notification.
		 */
		int getNotificationStayTime(long currentTime) {
			return (mOldCurrentTime != -1) ? (int)(currentTime - mOldCurrentTime) : -1;
		}
	}

	/**
	 * Lets the user drag the selection handles drawn by SelectionHandleView. ACTION_DOWN hit-tests
	 * both handles, and ACTION_MOVE moves the grabbed end while the other end stays fixed. The
	 * finger-to-text offset recorded on down keeps the handle from jumping under the finger.
	 */
	private class TouchEventWithSelectingListenerImpl implements MarsView.TouchEventWithSelectingListener {
		private final PointF mDistanceToTextFromHandle;

		@SuppressWarnings("FieldCanBeLocal")
		private boolean mIsDraggingStartHandle;
		@SuppressWarnings("FieldCanBeLocal")
		private boolean mIsDraggingEndHandle;

		TouchEventWithSelectingListenerImpl() {
			mDistanceToTextFromHandle = new PointF();
			mIsDraggingStartHandle = false;
			mIsDraggingEndHandle = false;
		}

		@Override
		public boolean onTouchEventWithSelecting(PointF point, int action) {
			// Events other than DOWN are ignored unless a drag started on an earlier DOWN, so
			// MarsView keeps ordinary touches.
			if (!mIsDraggingStartHandle && !mIsDraggingEndHandle && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			// Both parameter objects exist only while a selection with distinct ends is shown (see
			// SelectionEventListenerImpl), so no drag can start without one.
			if (mStartSelectionParameters == null || mEndSelectionParameters == null) {
				return false;
			}

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Refreshes the rectangles from the handle parameters before hit testing, so
					// the drag starts from where the handles are drawn.
					mStartSelectionPosition.set(mStartSelectionParameters.getCharacterPosition());
					mEndSelectionPosition.set(mEndSelectionParameters.getCharacterPosition());
					// Both flags can be true when the handles overlap; the branches below then
					// always treat it as a start-handle drag.
					mIsDraggingStartHandle = mStartSelectionHandle != null
							&& mStartSelectionHandle.hitTest(point, mStartSelectionParameters);
					mIsDraggingEndHandle = mEndSelectionHandle != null
							&& mEndSelectionHandle.hitTest(point, mEndSelectionParameters);
					if (!mIsDraggingStartHandle && !mIsDraggingEndHandle) {
						return false;
					}

					mStartSelectionPoint.set(mStartSelectionPosition.centerX(),
							mStartSelectionPosition.centerY());
					mEndSelectionPoint.set(mEndSelectionPosition.centerX(),
							mEndSelectionPosition.centerY());
					// The offset is the text point minus the touch point. Example: handle text
					// centre (100,200) and touch (110,230) give offset (-10,-30).
					if (mIsDraggingStartHandle) {
						mDistanceToTextFromHandle.set(mStartSelectionPoint.x - point.x,
								mStartSelectionPoint.y - point.y);
					} else {
						mDistanceToTextFromHandle.set(mEndSelectionPoint.x - point.x,
								mEndSelectionPoint.y - point.y);
					}
					return true;

				case MotionEvent.ACTION_MOVE:
					// Continuing the example, a move to (150,260) puts the selection end at
					// (140,230); the fixed end comes from the stored point of the other handle.
					float x = point.x + mDistanceToTextFromHandle.x;
					float y = point.y + mDistanceToTextFromHandle.y;
					if (mIsDraggingStartHandle) {
						mMarsView.setSelection(x, y, mEndSelectionPoint.x, mEndSelectionPoint.y);
						mStartSelectionPoint.set(x, y);
					} else {
						mMarsView.setSelection(mStartSelectionPoint.x, mStartSelectionPoint.y, x, y);
						mEndSelectionPoint.set(x, y);
					}
					return true;

				// UP, CANCEL and any other action end the drag and clear the offset; returning
				// false leaves those events to the default handling.
				case MotionEvent.ACTION_UP:
				default:
					mIsDraggingStartHandle = false;
					mIsDraggingEndHandle = false;
					mDistanceToTextFromHandle.set(0, 0);
					return false;
			}
		}
	}

	/**
	 * Keeps the handle geometry and selection quads in step with MarsView's selection and forwards
	 * the start, change and finish events to mSelectionListener.
	 */
	private class SelectionEventListenerImpl implements MarsView.SelectionEventListener {

		@Override
		public void onSelectionStarted() {
			if (mSelectionListener != null) {
				mSelectionListener.onSelectionStarted();
			}
		}

		@Override
		public void onSelectionChanged(MarsView.SelectionParams selectionParams) {
			// Anchor and focus follow the order of the user's gesture, so they are swapped as
			// needed to keep mStartSelectionPosition at the start of the text range.
			if (selectionParams.isAnchorFirst) {
				mStartSelectionPosition.set(selectionParams.anchorRect);
				mEndSelectionPosition.set(selectionParams.focusRect);
			} else {
				mStartSelectionPosition.set(selectionParams.focusRect);
				mEndSelectionPosition.set(selectionParams.anchorRect);
			}
			mSelectionQuads = selectionParams.quads;

			// Handles are drawn only when anchor and focus rects differ; equal rects clear the
			// handles.
			if (!selectionParams.anchorRect.equals(selectionParams.focusRect)) {
				mStartSelectionParameters = new SelectionHandleParameters(mStartSelectionPosition);
				mEndSelectionParameters = new SelectionHandleParameters(mEndSelectionPosition);
				mSelectionHandleView.drawHandle(mStartSelectionHandle, mStartSelectionParameters,
						mEndSelectionHandle, mEndSelectionParameters);
			} else {
				mSelectionHandleView.clearHandle();
			}

			if (mSelectionListener != null) {
				mSelectionListener.onSelectionChanged();
			}
		}

		/**
		 * A selection string that CfiParser finds no range in reaches the listener as null. The
		 * quads are cleared so getSelectionRect returns null, and nulling the parameters stops the
		 * handle-drag listener.
		 */
		@Override
		public void onSelectionFinished(String selectedArea) {
			mSelectionQuads = null;
			if (mSelectionListener != null) {
				if (!CfiParser.hasRange(selectedArea)) {
					selectedArea = null;
				}
				mSelectionListener.onSelectionFinished(selectedArea);
			}

			mSelectionHandleView.clearHandle();
			mStartSelectionParameters = null;
			mEndSelectionParameters = null;
		}

	}

	/**
	 * Serves both engines. Begin and end events carry the pointer positions of the last
	 * multi-touch event copied in dispatchTouchEvent and are skipped when none has been seen.
	 * Intermediate pinch events carry no points.
	 */
	private class OnScaleListenerImpl implements MarsView.PinchGestureListener, BookView.PinchGestureListener {
		private OnScaleListenerImpl() {
		}

		@Override
		public void onPinchBegin(float zoomScale) {
			if (mScaleListener == null || mLastMultiTouchEvent == null) {
				return;
			}

			mScaleListener.onPinchBegin(new ScaleListener.PinchEvent(zoomScale, createTouchPoints(mLastMultiTouchEvent)));
		}

		@Override
		public void onPinch(float zoomScale) {
			if (mScaleListener == null) {
				return;
			}

			mScaleListener.onPinch(new ScaleListener.PinchEvent(zoomScale, null));
		}

		@Override
		public void onPinchEnd(float zoomScale) {
			if (mScaleListener == null || mLastMultiTouchEvent == null) {
				return;
			}

			mScaleListener.onPinchEnd(new ScaleListener.PinchEvent(zoomScale, createTouchPoints(mLastMultiTouchEvent)));
		}

		/**
		 * One PointF per pointer, in the event's coordinate space, in pointer-index order.
		 */
		private PointF[] createTouchPoints(MotionEvent e) {
			PointF[] touchPoints = new PointF[e.getPointerCount()];
			for (int i = 0; i < e.getPointerCount(); ++i) {
				touchPoints[i] = new PointF(e.getX(i), e.getY(i));
			}
			return touchPoints;
		}
	}

	/**
	 * Reads mDefaultVideoPosterProvider on every call, so a provider set after the book is opened
	 * is still used; without one both methods return null.
	 */
	private class DefaultVideoPosterProviderImpl implements MarsView.DefaultVideoPosterProvider {

		@Nullable
		@Override
		public InputStream getDefaultVideoPosterStream() {
			if(mDefaultVideoPosterProvider == null) {
				return null;
			}
			return mDefaultVideoPosterProvider.getVideoPosterStream();
		}

		@Nullable
		@Override
		public String getDefaultVideoPosterMimeType() {
			if(mDefaultVideoPosterProvider == null) {
				return null;
			}
			return mDefaultVideoPosterProvider.getVideoPosterMimeType();
		}


	}

	/**
	 * Shared by both engines; draw results are forwarded only while a DrawListener is set.
	 */
	private class OnDrawListenerImpl implements MarsView.OnDrawListener,
			BookView.OnDrawListener {
		private OnDrawListenerImpl() {
		}

		@Override
		public void onPageDrawFinished() {
			if (mDrawListener != null) {
				mDrawListener.onPageDrawFinished();
			}
		}

		@Override
		public void onPageDrawMiss() {
			if (mDrawListener != null) {
				mDrawListener.onPageDrawMiss();
			}
		}
	}

	/**
	 * Answers true to each of the seven OPF problem callbacks; an instance is given to every
	 * MarsView in initMarsView.
	 */
	private static class OpfErrorHandlerImpl implements OpfErrorHandler {
		private OpfErrorHandlerImpl() {
		}

		@Override
		public boolean onUniqueIdentifierNotFound() {
			return true;
		}

		@Override
		public boolean onUniqueIdentifierNotSpecified() {
			return true;
		}

		@Override
		public boolean onItemrefToNonExistentItem() {
			 return true;
		}

		@Override
		public boolean onItemResourceNotFound() {
			return true;
		}

		@Override
		public boolean onItemMediaTypeNotSpecified() {
			return true;
		}

		@Override
		public boolean onInvalidMetadataViewportValue() {
			return true;
		}

		@Override
		public boolean onUnknownGlobalDirection() {
			return true;
		}

	}

	/**
	 * Answers true to every navigation-document problem callback except onTreatSpanWithAAsLink.
	 */
	private static class NavErrorHandlerImpl implements NavErrorHandler {
		@Override
		public boolean onNoListAfterHeading() {
			return true;
		}

		@Override
		public boolean onAElementWithoutHrefExists() {
			return true;
		}

		@Override
		public boolean onTocNotFound() {
			return true;
		}

		@Override
		public boolean onUnrecognizedChildElement() {
			return true;
		}

		@Override
		public boolean onSpanElementWithoutSublistExists() {
			return true;
		}

		/**
		 * The only callback in this handler that answers false.
		 */
		@Override
		public boolean onTreatSpanWithAAsLink() {
			return false;
		}

		@Override
		public boolean onNamelessItemExists() {
			return true;
		}

		@Override
		public boolean onEmptyItemExists() {
			return true;
		}

		@Override
		public boolean onUnexpectedXhtmlNamespace() {
			return true;
		}

	}

	/** MarsView側のエラーイベントをViewerErrorに変換して通知する */
	private class ViewerErrorListenerImpl implements jp.welvimex.android.mars.core.ViewerErrorListener {

		/**
		 * The engine's error is wrapped with a type picked by ViewerError.ErrorType.valueOf and
		 * kept as the cause.
		 */
		@Override
		public void onError(jp.welvimex.android.mars.core.ViewerError error) {
			BookPageView.this.onError(new ViewerError(ViewerError.ErrorType.valueOf(error), error));
		}

	}

	/** BookView側の {@link CgvError}をハンドリング*/
	private class OnErrorListenerImpl implements BookView.OnErrorListener {
		/**
		 * Set by updateCgvConfiguration: true only while the Configuration has a loading image,
		 * which is then the only entry of the BookView error-image array.
		 */
		private boolean mErrorImageEnabled;

		OnErrorListenerImpl() {
			mErrorImageEnabled = false;
		}

		/**
		 * Error types other than GetSizeError and DrawBaseTileError are dropped here and never
		 * reach the ViewerErrorListener.
		 */
		@Override
		public void onError(CgvError error, int pageIndex) {
			// 変換可能なエラーのみ通知する
			if (!(error instanceof GetSizeError) && !(error instanceof DrawBaseTileError)) {
				return;
			}

			BookPageView.this.onError(new ViewerError(ViewerError.ErrorType.valueOf(error), error));
			// With error images on, an I/O error puts error image index 0, the loading image, on
			// the page; any other error clears that page's error image.
			if (mCgvView != null && mErrorImageEnabled) {
				if (error.isIoError()) {
					mCgvView.setErrorImage(pageIndex, 0);
				} else {
					mCgvView.clearErrorImage(pageIndex);
				}
			}
		}

		void setErrorImageEnabled(boolean enabled) {
			mErrorImageEnabled = enabled;
		}
	}

	/**
	 * Forwards MarsView's analysis start and finish through mOnAnalysisListenerNotifier so they
	 * are paired with BookView's stage events.
	 */
	private class OnAnalysisListenerImpl implements MarsView.OnAnalysisListener {
		private OnAnalysisListenerImpl() {
		}

		@Override
		public void onAnalysisStarted(boolean isUserInitiated) {
			mOnAnalysisListenerNotifier.notifyOnAnalysisStartedIfNeeded(isUserInitiated);
		}

		@Override
		public void onAnalysisFinished(boolean result) {
			if (!result) {
				// A failed analysis destroys the book before the listener hears of it. destroy
				// also clears mReservationsAfterAnalyzing, so callbacks queued during that
				// analysis never run.
				destroy();
			}
			mOnAnalysisListenerNotifier.notifyOnAnalysisFinishedIfNeeded(result);
		}
	}

	/**
	 * BookView側のステージを{@link BookPageView.OnAnalysisListenerNotifier}に反映させるためのコールバック
	 */
	private class ViewerStageChangeListenerImpl implements BookView.ViewerStageChangeListener {
		/**
		 * LAYOUT reports a start that is not user initiated; READY reports success and then the
		 * visible pages. Other stages are ignored, as is every stage once the BookView is gone.
		 */
		@Override
		public void onStageChanged(BookView.ViewerStage newStage) {
			if (mCgvView == null) {
				return;
			}

			switch (newStage) {
				case LAYOUT:
					mOnAnalysisListenerNotifier.notifyOnAnalysisStartedIfNeeded(false);
					break;
				case READY:
					mOnAnalysisListenerNotifier.notifyOnAnalysisFinishedIfNeeded(true);
					// Runs after the finish notification, so queued page-number requests are
					// answered before the page change event is sent.
					notifyCgvPageChanged();
					break;
			}
		}
	}

	/** BookPageView外部に対しての解析状態の通知やそれに付随する処理 */
	private class OnAnalysisListenerNotifier {
		/**
		 * Keeps starts and finishes alternating: a start while analysing and a finish while idle
		 * are both dropped. Example: openBook reports a user-level start and the BookView's later
		 * LAYOUT stage adds nothing.
		 */
		private boolean mIsAnalyzing;

		private OnAnalysisListenerNotifier() {
			mIsAnalyzing = false;
		}

		/* 解析を開始する度に初期化が必要 */
		private void init() {
			mIsAnalyzing = false;
		}

		private void notifyOnAnalysisStartedIfNeeded(boolean isUserInitiated) {
			if (mIsAnalyzing) {
				return;
			}

			mIsAnalyzing = true;
			if (mAnalysisListener != null) {
				mAnalysisListener.onAnalysisStarted(isUserInitiated);
			}
		}

		/**
		 * Queued reservations run only on a real finish, after the listener. They are copied and
		 * cleared first, so a runnable that queues another leaves it for the next finish instead
		 * of running it in this loop.
		 */
		private void notifyOnAnalysisFinishedIfNeeded(boolean result) {
			if (!mIsAnalyzing) {
				return;
			}

			mIsAnalyzing = false;
			if (mAnalysisListener != null) {
				mAnalysisListener.onAnalysisFinished(result);
			}
			if (mReservationsAfterAnalyzing.isEmpty()) {
				return;
			}

			// The set is backed by a ConcurrentHashMap, so the order in which the runnables run is
			// not defined.
			ArrayList<Runnable> reservations = new ArrayList<>(mReservationsAfterAnalyzing);
			mReservationsAfterAnalyzing.clear();
			for (Runnable callback : reservations) {
				callback.run();
			}
		}

		private boolean isAnalyzing() {
			return mIsAnalyzing;
		}
	}

	/**
	 * MarsView のスクロール・ズーム完了時に、表示領域の変化を報告する。
	 */
	private class OnMarsPageManipulationCompleteListenerImpl implements MarsView.PageManipulationCompleteListener {
		/**
		 * Reports MarsView's visible areas after scrolling or zooming, in ascending page-number
		 * order; nothing is built when the matching listener is missing.
		 */
		@Override
		public void onScrollComplete(List<MarsView.PageStatus> statuses) {
			if (mScrollListener == null) {
				return;
			}

			PageArea[] pageAreas = convertToPageAreas(statuses);
			mScrollListener.onPageScrolled(pageAreas);
		}

		@Override
		public void onZoomComplete(List<MarsView.PageStatus> statuses) {
			if (mScaleListener == null) {
				return;
			}

			PageArea[] pageAreas = convertToPageAreas(statuses);
			mScaleListener.onScaleChanged(pageAreas);
		}

		/**
		 * Each status becomes a one-based page number with its own copy of the displayed rect, and
		 * the result is sorted with PAGEAREA_COMPARATOR.
		 */
		private PageArea[] convertToPageAreas(List<MarsView.PageStatus> statuses) {
			PageArea[] pageAreas = new PageArea[statuses.size()];

			for (int i = 0; i < statuses.size(); ++i) {
				// ページ番号は1始まり
				pageAreas[i] = new PageArea(statuses.get(i).getPageIndex() + 1,
						new RectF(statuses.get(i).getDisplayedArea()));
			}
			Arrays.sort(pageAreas, PAGEAREA_COMPARATOR);
			return pageAreas;
		}
	}

	/**
	 * CgvViewのスクロール・ズーム完了時に表示領域の変化を報告する。
	 */
	private class OnCgvPageManipulationCompleteListenerImpl implements BookView.PageManipulationCompleteListener {
		/**
		 * BookView path: link highlights are refreshed first even without a ScrollListener, so
		 * they follow every scroll.
		 */
		@Override
		public void onScrollComplete(List<BookView.PageStatus> statuses) {
			if (mCgvView == null) {
				return;
			}
			mLinkHighlightManager.updateLinkHighlightView(statuses, mCgvView.isAnimating());

			if (mScrollListener == null) {
				return;
			}

			PageArea[] pageAreas = convertToPageAreas(statuses);
			mScrollListener.onPageScrolled(pageAreas);
		}

		/**
		 * As for scrolling, the link highlights follow every zoom, and the ScaleListener gets the
		 * sorted page areas.
		 */
		@Override
		public void onZoomComplete(List<BookView.PageStatus> statuses) {
			if (mCgvView == null) {
				return;
			}
			mLinkHighlightManager.updateLinkHighlightView(statuses, mCgvView.isAnimating());

			if (mScaleListener == null) {
				return;
			}

			PageArea[] pageAreas = convertToPageAreas(statuses);
			mScaleListener.onScaleChanged(pageAreas);
		}


		/**
		 * Same conversion as the MarsView variant: one-based numbers, copied rects and ascending
		 * order.
		 */
		private PageArea[] convertToPageAreas(List<BookView.PageStatus> statuses) {
			PageArea[] pageAreas = new PageArea[statuses.size()];

			for (int i = 0; i < statuses.size(); ++i) {
				// ページ番号は1始まり
				pageAreas[i] = new PageArea(statuses.get(i).getPageIndex() + 1,
						new RectF(statuses.get(i).getDisplayedArea()));
			}
			Arrays.sort(pageAreas, PAGEAREA_COMPARATOR);
			return pageAreas;
		}
	}

	/**
	 * Orders page areas by ascending page number.
	 */
	private static class PageAreaComparator implements Comparator<PageArea> {
		@Override
		public int compare(PageArea pa1, PageArea pa2) {
			return pa1.getPageNumber() - pa2.getPageNumber();
		}
	}

	/** 表示可能な最終ページをプレビューページ数から決める */
	private class DisplayablePageProviderImpl implements DisplayablePageProvider {
		/**
		 * Derived from the preview page count: 10 gives 9, the zero-based index of the last
		 * preview page, and 0 or less gives -1.
		 */
		@Override
		public int getDisplayableLimitPage() {
			int previewPageCount = mConfiguration.getContentsPreviewPageCount();
			if (previewPageCount > 0) {
				previewPageCount--;
			} else {
				previewPageCount = -1;
			}
			return previewPageCount;
		}

		/**
		 * The zero-based page MarsView is pointed to as fallback; always the first page.
		 */
		@Override
		public int getFallbackPage() {
			return 0;
		}
	}

	/** searchNext / searchPrevious の結果を通知する */
	private class SearchFocusChangeListener extends SimpleViewerStateListener {
		/**
		 * Receives one result per searchNext or searchPrevious call; each instance is registered
		 * with MarsView and in mSearchFocusChangeListenerList.
		 */
		final ResultCallback<SearchResult> mCallback;

		SearchFocusChangeListener(ResultCallback<SearchResult> callback) {
			mCallback = callback;
		}

		/**
		 * Whichever of search finish or focus change comes first sends the result, and the
		 * listener then removes itself, so each callback is answered once.
		 */
		@Override
		public void onSearchFinished() {
			sendSearchResult();
		}

		@Override
		public void onChangeSearchMatchFocus() {
			sendSearchResult();
		}

		/**
		 * Reaching the end of the matches reports NOT_FOUND with page -1 after the listener
		 * unregisters.
		 */
		@Override
		public void onSearchReachedToEnd() {
			if (mMarsView == null) {
				return;
			}
			mSearchFocusChangeListenerList.remove(this);
			mMarsView.removeStateListener(this);
			mCallback.accept(new SearchResult(SearchResult.Status.NOT_FOUND, -1));
		}

		/**
		 * A positive match count reports FOUND with the focused match page as number + 1 (or -1
		 * when no page is focused); zero reports NOT_FOUND and a negative count ERROR.
		 */
		private void sendSearchResult() {
			if (mMarsView == null) {
				return;
			}
			mSearchFocusChangeListenerList.remove(this);
			mMarsView.removeStateListener(this);
			int numberOfMatches = mMarsView.getNumberOfMatches();
			if (numberOfMatches > 0) {
				int pageNumber = (mMarsView.getFocusedMatchPage() != -1)
						? mMarsView.getFocusedMatchPage() + 1 : -1;
				mCallback.accept(new SearchResult(SearchResult.Status.FOUND, pageNumber));
			} else if (numberOfMatches == 0) {
				mCallback.accept(new SearchResult(SearchResult.Status.NOT_FOUND, -1));
			} else {
				mCallback.accept(new SearchResult(SearchResult.Status.ERROR, -1));
			}
		}

		/**
		 * Called by clearSearchListeners after it has emptied the list, so only the MarsView
		 * registration is undone here.
		 */
		void notifyFocusChangeError() {
			if (mMarsView == null) {
				return;
			}
			mMarsView.removeStateListener(this);
			mCallback.accept(new SearchResult(SearchResult.Status.ERROR, -1));
		}
	}

	/** startSearch の結果を通知する */
	private class SearchStateListener extends SimpleViewerStateListener {
		/**
		 * The one pending startSearch callback, or null once it has been answered or flushed.
		 */
		ResultCallback<SearchResult> mCallback;

		/**
		 * The callback is taken and cleared before it is called, so a later finish cannot answer
		 * it twice. FOUND here never carries a page number.
		 */
		@Override
		public void onSearchFinished() {
			if (mMarsView == null) {
				return;
			}
			ResultCallback<SearchResult> callback = mCallback;
			if (callback == null) {
				return;
			}
			mCallback = null;
			int numberOfMatches = mMarsView.getNumberOfMatches();
			if (numberOfMatches > 0) {
				callback.accept(new SearchResult(SearchResult.Status.FOUND, -1));
			} else if (numberOfMatches == 0) {
				callback.accept(new SearchResult(SearchResult.Status.NOT_FOUND, -1));
			} else {
				callback.accept(new SearchResult(SearchResult.Status.ERROR, -1));
			}
		}

		/**
		 * Any older pending callback is failed with ERROR before it is replaced; passing null just
		 * flushes it.
		 */
		void setSearchCallback(ResultCallback<SearchResult> callback) {
			notifySearchErrorIfNeeded();
			mCallback = callback;
		}

		/** 未処理のコールバックがあればエラーとして通知する */
		private void notifySearchErrorIfNeeded() {
			ResultCallback<SearchResult> callback = mCallback;
			if (callback == null) {
				return;
			}
			mCallback = null;
			callback.accept(new SearchResult(SearchResult.Status.ERROR, -1));
		}
	}

	/**
	 * On BookView drawing-area changes, the advertisement views are updated in a posted task and
	 * the link highlights at once.
	 */
	private class OnDrawingAreaChangedListenerImpl implements BookView.OnDrawingAreaChangedListener {
		@Override
		public void onDrawingAreaChanged(final List<BookView.PageStatus> statuses) {
			if (mCgvView == null) {
				return;
			}
			// Posting to the main looper defers the update past the current call even on the main
			// thread; by then the book may be closed, which updateAdvertisementPages checks again.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					updateAdvertisementPages(statuses);
				}
			});
			mLinkHighlightManager.updateLinkHighlightView(statuses, mCgvView.isAnimating());
		}

		/** 表示中の空白ページに広告ビューを配置する */
		private void updateAdvertisementPages(List<BookView.PageStatus> statuses) {
			if (mCgvView == null || mAdvertisementManager == null || mAdvertisementViewProvider == null) {
				return;
			}
			List<BookView.PageStatus> blankPageStatuses = new ArrayList<>();
			for (BookView.PageStatus status : statuses) {
				if (status.isBlankPage()) {
					blankPageStatuses.add(status);
				}
			}
			if (blankPageStatuses.size() == 0) {
				mAdvertisementManager.removeAllAdvertisementViews();
				return;
			}
			mAdvertisementManager.updateAdvertisementPages(mAdvertisementViewProvider, blankPageStatuses);
		}
	}

	/**
	 * Each change from MarsView replaces mCacheForCurrentBook with the encoded caches, which
	 * getCacheData then returns.
	 */
	private class PageCountsCacheChangeListenerImpl implements PageCountsCacheChangeListener {
		@Override
		public void onCacheChanged(PageCountCache[] caches) {
			mCacheForCurrentBook = CacheEncoder.encode(caches);
		}
	}

	/** コンテンツ内の JavaScript から送られたメディア再生メッセージを処理する */
	private class JavaScriptMessageListenerImpl implements MarsView.JavaScriptMessageListener {
		/**
		 * An "internal-play" message only records its message id, so pauseInternalMediaIfNecessary
		 * can later call back into that script. Anything else goes to the external player
		 * handling, and malformed JSON or a missing key is dropped through JSONException.
		 */
		@Override
		public void onReceivedJavaScriptMessage(int messageId, String message) {
			try {
				JSONObject json = new JSONObject(message);
				if ("internal-play".equals(json.getString("type"))) {
					mJsMessageIdForInternalPlayer = messageId;
					return;
				}
				parseExternalMediaPlayerMessage(messageId, json);
			} catch (JSONException ignore) {
				// 不正なメッセージは無視する
			}
		}

		/**
		 * Media id = message id + "-" + playId. Example: message 3 and playId "7" give "3-7",
		 * which completedMediaPlay splits back into both numbers.
		 */
		private void parseExternalMediaPlayerMessage(int messageId, JSONObject json) throws JSONException {
			if (mExternalMediaPlayerListener == null) {
				return;
			}
			String type = json.getString("type");
			String internalMediaId = messageId + "-" + json.getString("playId");
			switch (type) {
				case "setCurrentTime": {
					float time = (float) json.getDouble("time");
					mExternalMediaPlayerListener.onMediaSetCurrentTime(internalMediaId, time);
					break;
				}
				case "play": {
					// Uses only the path of the src URI with its first slash removed. Example: a
					// src whose path is "/OEBPS/a.mp3" is passed as "OEBPS/a.mp3"; a src with no
					// path is skipped.
					String srcPath = Uri.parse(json.getString("src")).getPath();
					if (srcPath == null) {
						break;
					}
					String path = srcPath.replaceFirst("/", "");
					mExternalMediaPlayerListener.onMediaPlay(internalMediaId, Uri.parse(path));
					break;
				}
				case "pause": {
					String srcPath = Uri.parse(json.getString("src")).getPath();
					if (srcPath == null) {
						break;
					}
					String path = srcPath.replaceFirst("/", "");
					mExternalMediaPlayerListener.onMediaPause(internalMediaId, Uri.parse(path));
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Passes each shown sheet's scrollability to the scroll indicators; the MarsView variant below
	 * does the same.
	 */
	private class OnCgvAccessScrollListenerImpl implements BookView.OnAccessScrollListener {
		@Override
		public void onPageShown(String sheetId, boolean horizontal, boolean vertical) {
			mScrollIndicatorView.setSheetStatus(sheetId, horizontal, vertical);
		}
	}

	private class OnMarsAccessScrollListenerImpl implements MarsView.OnAccessScrollListener {
		@Override
		public void onPageShown(String sheetId, boolean horizontal, boolean vertical) {
			mScrollIndicatorView.setSheetStatus(sheetId, horizontal, vertical);
		}
	}

	/** BookView のタップイベントを TapEventListener に変換して通知する */
	private class TapEventListenerImpl implements BookView.TapEventListener {
		/**
		 * BookView taps are resolved here and not by the engine, through convertTapEvent.
		 */
		@Override
		public void onSingleTapConfirmed(MotionEvent e) {
			if (mTapEventListener != null) {
				mTapEventListener.onSingleTap(convertTapEvent(e.getX(), e.getY()));
			}
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mTapEventListener != null) {
				TapEventListener.TapEvent tapEvent = new TapEventListener.TapEvent(e.getX(), e.getY(),
						TapEventListener.TargetType.NONE);
				mTapEventListener.onLongPress(tapEvent);
			}
		}

		@Override
		public void onDoubleTap(MotionEvent e) {
			if (mTapEventListener != null) {
				mTapEventListener.onDoubleTap(convertTapEvent(e.getX(), e.getY()));
			}
		}

		/**
		 * A clickable-map hit wins; within it an internal jump location is checked before an
		 * external link. Only when there is no hit at all is the page key tried as an image.
		 * isDefaultAction is always false and no image id is passed.
		 */
		private TapEventListener.TapEvent convertTapEvent(float x, float y) {
			TapEventListener.TargetType target = TapEventListener.TargetType.NONE;
			Uri uri = null;
			ClickableMap.HitTestResult result = (mCgvView != null) ? mCgvView.hitTest(x, y) : null;
			if (result != null) {
				if (result.getJumpPageLocation() != null) {
					target = TapEventListener.TargetType.INTERNAL_LINK;
					uri = Uri.parse(result.getJumpPageLocation());
				} else if (result.getExternalLink() != null) {
					target = TapEventListener.TargetType.EXTERNAL_LINK;
					uri = result.getExternalLink();
				}
			} else {
				String imagePath = getImagePath(x, y);
				if (imagePath != null) {
					target = TapEventListener.TargetType.IMAGE;
					uri = Uri.parse(imagePath);
				}
			}
			return new TapEventListener.TapEvent(x, y, target, false, uri, null);
		}

		/**
		 * For an EpubBook the page key is turned into its image path; for other books the key
		 * itself is returned.
		 */
		@Nullable
		private String getImagePath(float x, float y) {
			if (mCgvView == null) {
				return null;
			}
			BookView.PageStatus status = mCgvView.getPageStatusAt(x, y);
			if (status == null) {
				return null;
			}
			String key = status.getKey();
			return (mCgvView.getBook() instanceof EpubBook) ? EpubKey.getImagePath(key) : key;
		}
	}

	/**
	 * Starting value for both slide and curl animation durations.
	 */
	private static final int DEFAULT_DURATION = 250;
	/**
	 * Pixel size for a font size setting of 100 (percent); see updateMarsConfiguration.
	 */
	private static final int DEFAULT_FONT_SIZE_PX = 16;
	private static final float DEFAULT_MAX_CLAMPED_SCALE = 4.0f;
	/**
	 * Starting page-transition threshold; setPageTransitionThreshold keeps later values between
	 * the MIN and MAX constants below.
	 */
	private static final float DEFAULT_PAGE_TRANSITION_THRESHOLD = 0.5f;
	private static final int INVALID_PAGE_NUMBER = -1;
	/** リフロー表示で解析済みのまま保持するXHTML文書の数 */
	private static final int XHTML_DOCUMENT_CACHE_SIZE = 8;
	private static final float MAX_PAGE_TRANSITION_THRESHOLD = 0.99f;
	private static final float MIN_PAGE_TRANSITION_THRESHOLD = 0.01f;
	private static final PageAreaComparator PAGEAREA_COMPARATOR = new PageAreaComparator();

	/** リフローブック用の追加 CSS */
	private static final String ADDITIONAL_REFLOWABLE_STYLES =
			"div, p, span, img, svg { max-width: 100%; max-height: 100%; }" +
			"img, svg { max-height: 95% !important; }" +
			"body { margin: 0; width: auto !important; height: auto !important; }" +
			"html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }" +
			"pre { white-space: pre-wrap; word-break: break-all; }" +
			"rt { user-select:none; }" +
			"* { border-width: initial; outline-width: initial; }" +
			"fieldset, input, iframe { border-width: 2px; }" +
			"textarea, input[type=\"color\" i], select, hr { border-width: 1px; }" +
			"input[type=\"range\" i] { border-width: initial; }";

	/** 固定レイアウトブック用の追加 CSS */
	private static final String ADDITIONAL_FXL_STYLES =
			"body { margin: 0; }" +
			"html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }" +
			"* { border-width: initial; outline-width: initial; }";

	/** 解析完了後に実行する処理 */
	private final Set<Runnable> mReservationsAfterAnalyzing = Collections.newSetFromMap(
			new ConcurrentHashMap<Runnable, Boolean>());

	private VideoViewProxy mVideoViewProxy;
	/**
	 * MarsView for reflowable books; null whenever no reflowable book is open.
	 */
	private MarsView mMarsView;
	/**
	 * BookView for fixed-layout books; never non-null together with mMarsView once openBook has
	 * run.
	 */
	private BookView mCgvView;
	/**
	 * Created once per view and kept across books; both engines read their settings from it.
	 */
	private final Configuration mConfiguration;
	private AccessibilityEventReceivingView mAccessibilityEventReceivingView;
	/** スクロールバー */
	private ScrollIndicatorView mScrollIndicatorView;

	private CustomViewListener mCustomViewListener;
	private VideoPosterProvider mDefaultVideoPosterProvider;
	private PageChangeListener mPageChangeListener;
	private ScrollListener mScrollListener;
	private ScaleListener mScaleListener;
	private TapEventListener mTapEventListener;
	private ViewerErrorListener mViewerErrorListener;
	private AnalysisListener mAnalysisListener;
	/**
	 * Shared by both engines; destroy resets its duplicate-check state so a new book starts fresh.
	 */
	private final OnPageChangedListenerImpl mOnPageChangedListenerImpl = new OnPageChangedListenerImpl();
	private final OnAnalysisListenerImpl mOnAnalysisListenerImpl = new OnAnalysisListenerImpl();
	private final ViewerStageChangeListenerImpl mViewerStageChangeListenerImpl = new ViewerStageChangeListenerImpl();
	/**
	 * Single owner of the analysing flag for both engines; openBook resets it with init.
	 */
	private final OnAnalysisListenerNotifier mOnAnalysisListenerNotifier = new OnAnalysisListenerNotifier();
	private final ViewerErrorListenerImpl mViewerErrorListenerImpl = new ViewerErrorListenerImpl();
	private final OnErrorListenerImpl mOnErrorListenerImpl = new OnErrorListenerImpl();
	private final PageCountsCacheChangeListenerImpl mCacheListenerImpl = new PageCountsCacheChangeListenerImpl();
	private final OpfErrorHandlerImpl mOpfErrorHandler = new OpfErrorHandlerImpl();
	private final NavErrorHandlerImpl mNavErrorHandler = new NavErrorHandlerImpl();
	private final DisplayablePageProviderImpl mDisplayablePageRestrictor = new DisplayablePageProviderImpl();
	private final JavaScriptMessageListenerImpl mJavaScriptMessageListener = new JavaScriptMessageListenerImpl();

	@Nullable
	private ContentScrollDirection mContentScrollDirection;
	private EndOfBookListener mEndOfBookListener;
	private DrawListener mDrawListener;
	/**
	 * searchNext and searchPrevious listeners still waiting for a result; clearSearchListeners
	 * fails them all.
	 */
	private final ArrayList<SearchFocusChangeListener> mSearchFocusChangeListenerList = new ArrayList<>();
	/**
	 * Link highlighting is only fed while a BookView is open.
	 */
	private final LinkHighlightManager mLinkHighlightManager = new LinkHighlightManager(this);
	private PageAnimationType mPageAnimationType = PageAnimationType.SLIDE;
	private float mMaxClampedScale = DEFAULT_MAX_CLAMPED_SCALE;
	private int mSlideAnimationDuration = DEFAULT_DURATION;
	private int mCurlAnimationDuration = DEFAULT_DURATION;
	/**
	 * Passed to BookView only in initCgvView; the setters below do not reach a BookView that is
	 * already open.
	 */
	private int mScrollAnimationPreviousPageCacheExtent = 1000;
	private int mScrollAnimationNextPageCacheExtent = 5000;
	private boolean mFlickSwitchingEnabled = false;
	private PageChangingGesture mPageChangingGesture = PageChangingGesture.FLICK_AND_SWIPE;
	/** 範囲は MIN_PAGE_TRANSITION_THRESHOLD 〜 MAX_PAGE_TRANSITION_THRESHOLD */
	private float mPageTransitionThreshold = DEFAULT_PAGE_TRANSITION_THRESHOLD;
	private boolean mKeepScale = false;
	private int mLinkRectColor = Color.argb(128, 255, 153, 0);

	private int mFileScrambleKey = 0;
	/**
	 * Handed to the container's file provider when a reflowable book is opened.
	 */
	private FileScrambleListener mFileScrambleListener;

	/**
	 * One policy object, refilled and passed to MarsView on every updateMediaPlaybackPolicy call.
	 */
	private final MediaPlaybackPolicy mMediaPlaybackPolicy = new MediaPlaybackPolicy();
	/** {@link #initCgvView()} で利用 */
	private DrawingColor mDrawingColor = DrawingColor.BLANK_SPACE_COLOR;
	private MediaPlayingType mAudioPlayingType = MediaPlayingType.PAUSE_ON_PAGE_CHANGE;
	private MediaPlayingType mVideoPlayingType = MediaPlayingType.PAUSE_ON_PAGE_CHANGE;

	@Nullable
	private UriConverter mHighlightUriConverter;
	@Nullable
	private PageJumpUriConverter mPageJumpUriConverter;
	@Nullable
	private SpanFormatConverter mSpanFormatConverter;

	/**
	 * Set on each selection change and cleared when the selection finishes or the book is
	 * destroyed.
	 */
	private List<QuadWithPage> mSelectionQuads = null;

	/**
	 * Start and end character rects of the current selection, ordered by text position in
	 * SelectionEventListenerImpl.
	 */
	private final RectF mStartSelectionPosition = new RectF();
	private final RectF mEndSelectionPosition = new RectF();
	@Nullable private SelectionHandleParameters mStartSelectionParameters;
	@Nullable private SelectionHandleParameters mEndSelectionParameters;
	private SelectionHandleView mSelectionHandleView;
	private SelectionHandle mStartSelectionHandle;
	private SelectionHandle mEndSelectionHandle;
	/**
	 * Current text points of both selection ends while a handle is dragged.
	 */
	private final PointF mStartSelectionPoint = new PointF();
	private final PointF mEndSelectionPoint = new PointF();
	/**
	 * A copy owned by this view of the latest event with two or more pointers; it is recycled
	 * before replacement and in destroy.
	 */
	@Nullable
	private MotionEvent mLastMultiTouchEvent;
	@Nullable
	private SelectionListener mSelectionListener;
	/**
	 * Registered with each new MarsView so startSearch callbacks can be answered.
	 */
	private final SearchStateListener mSearchStateListener = new SearchStateListener();
	/**
	 * True only when the reflowable book's first "mediaplayer" metadata value is "external"; read
	 * by isUsingExternalPlayer.
	 */
	private boolean mIsEnableMediaPlayerByMetaData = false;
	@Nullable private ExternalMediaPlayerListener mExternalMediaPlayerListener;
	/** 動画のローディングビュー */
	View mVideoLoadingView = null;
	/** 保持するハイライトデータ {@link #setTextHighlightData(String)}の引数と同じデータ */
	private TextHighlightSet mTextHighlightSet = new TextHighlightSet();
	/**
	 * Encoded page-count caches of the open book; null until loaded or changed.
	 */
	@Nullable
	private String mCacheForCurrentBook = null;
	/**
	 * Cache waiting for the next MarsView; loadPageCountsCache moves it into mCacheForCurrentBook.
	 */
	@Nullable
	private String mCacheForNextOpen = null;
	@Nullable
	private AdvertisementViewProvider mAdvertisementViewProvider = null;
	/**
	 * Built only by a successful setAdvertisementDeployments call; null otherwise.
	 */
	@Nullable
	private AdvertisementManager mAdvertisementManager = null;
	/**
	 * Maps page numbers around the dynamic advertisement spine items of fixed-layout EPUBs.
	 */
	private final DynamicAdvertisementManager mDynamicAdvertisementManager = new DynamicAdvertisementManager();
	/**
	 * Message id of the script that reported "internal-play"; -1 when none is recorded.
	 */
	private int mJsMessageIdForInternalPlayer = -1;

	/**
	 * Both constructors build the Configuration before initBookPageView, which the overlays do not
	 * need but later engine setup reads.
	 */
	public BookPageView(Context context) {
		super(context);
		mConfiguration = new Configuration(context);
		initBookPageView(context);
	}

	public BookPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mConfiguration = new Configuration(context);
		initBookPageView(context);
	}

	/**
	 * The handle view and scroll indicators fill the view; engines are later added at index 0, so
	 * they stay under these overlays. The accessibility view is added with a width and height of
	 * 0.
	 */
	private void initBookPageView(Context context) {
		addView(
				mSelectionHandleView = new SelectionHandleView(context),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		);
		// The default handles take mSelectionHandleView, so they are created only after that view
		// is assigned.
		setStartSelectionHandle(null);
		setEndSelectionHandle(null);
		addView(
				mScrollIndicatorView = new ScrollIndicatorView(context),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		);
		addView(mAccessibilityEventReceivingView = new AccessibilityEventReceivingView(context), 0, 0);
	}

	/**
	 * A size change clears advertisement views and runs a non-user analysis, since spread,
	 * landscape and header sizes all depend on the view size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mScrollIndicatorView.setViewSize(w, h);
		if (mAdvertisementManager != null) {
			mAdvertisementManager.removeAllAdvertisementViews();
		}
		requestAnalysis(false);
	}

	/**
	 * Sends the pause call once to the recorded script and forgets the id, so a second call does
	 * nothing until another "internal-play" message arrives.
	 */
	private void pauseInternalMediaIfNecessary() {
		if (0 <= mJsMessageIdForInternalPlayer && mMarsView != null) {
			mMarsView.executeJavaScript(mJsMessageIdForInternalPlayer, "_PUBLUS_READER.pauseInternalMedia();");
			mJsMessageIdForInternalPlayer = -1;
		}
	}

	/**
	 * Pauses BookView and any internally played media; MarsView is not paused here.
	 */
	public void onStop() {
		if (mCgvView != null) {
			mCgvView.onPause();
		}
		pauseInternalMediaIfNecessary();
	}

	/**
	 * After resuming BookView, link highlights are rebuilt from the current page statuses.
	 */
	public void onStart() {
		if (mCgvView != null) {
			mCgvView.onResume();
			List<BookView.PageStatus> statuses = mCgvView.getCurrentPageStatuses();
			if (statuses != null) {
				mLinkHighlightManager.reset();
				mLinkHighlightManager.updateLinkHighlightView(statuses, mCgvView.isAnimating());
			}
		}
	}

	/**
	 * 開いているブックとビューを破棄する
	 */
	public void destroy() {
		// Releases everything tied to the open book while keeping listeners and settings. It runs
		// from openBook and after a failed analysis; the converters are closed before the engines
		// are destroyed.
		if (mVideoViewProxy != null) {
			mVideoViewProxy.destroy();
			mVideoViewProxy = null;
		}

		if (mAdvertisementManager != null) {
			mAdvertisementManager.removeAllAdvertisementViews();
		}

		if (mLastMultiTouchEvent != null) {
			mLastMultiTouchEvent.recycle();
			mLastMultiTouchEvent = null;
		}

		if (mHighlightUriConverter != null) {
			mHighlightUriConverter.close();
			mHighlightUriConverter = null;
		}

		if (mPageJumpUriConverter != null) {
			mPageJumpUriConverter.close();
			mPageJumpUriConverter = null;
		}

		if (mSpanFormatConverter != null) {
			mSpanFormatConverter.close();
			mSpanFormatConverter = null;
		}

		destroyMarsView();
		destroyCgvView();

		// Queued after-analysis callbacks are dropped without being run.
		mReservationsAfterAnalyzing.clear();
		mOnPageChangedListenerImpl.clearAll();

		mScrollIndicatorView.forgetSheetIds();
		mSearchFocusChangeListenerList.clear();
		// Only the current cache is cleared; a cache set by loadCacheData for the next book
		// survives, and getCacheData falls back to it.
		mCacheForCurrentBook = null;
		mDynamicAdvertisementManager.clear();
		mLinkHighlightManager.reset();
		mContentScrollDirection = null;
		mSelectionQuads = null;
		mSelectionHandleView.clearHandle();
	}

	public Configuration getConfiguration() {
		return mConfiguration;
	}

	/**
	 * ブックを開く
	 *
	 * @param container 開くコンテナ。nullの場合は何もしない
	 * @param initialPageLocation 最初に表示する位置
	 */
	public void openBook(@Nullable Container container, @Nullable Uri initialPageLocation) {
		// Throws IllegalStateException off the main thread.
		throwIfNotOnMainThread();

		// Runs before the null check, so openBook(null, ...) closes the current book.
		destroy();

		if (container == null) {
			return;
		}
		// Clears any analysing state left by the previous book so the new book's start
		// notification is sent.
		mOnAnalysisListenerNotifier.init();
		// Cleared before the reflowable path reads the metadata; fixed-layout books always keep
		// false.
		mIsEnableMediaPlayerByMetaData = false;

		// Reflowable EPUB containers open in MarsView, fixed-layout ones in BookView. Any other
		// container throws ClassCastException.
		if (container instanceof AbstractReflowableEpubContainer) {
			openBook((AbstractReflowableEpubContainer) container, initialPageLocation);
		} else if (container instanceof AbstractFixedLayoutContainer) {
			// Only fixed-layout locations are normalized before use.
			initialPageLocation = UriUtils.normalizeUri(initialPageLocation);
			openBook((AbstractFixedLayoutContainer)container, initialPageLocation);
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * Splits each packed ARGB colour into components for ContentColor; ids and ranges are copied
	 * unchanged.
	 */
	private ArrayList<Marker> convertMarkers(List<TextHighlight> textHighlightList) {
		ArrayList<Marker> result = new ArrayList<>(textHighlightList.size());
		for (TextHighlight textHighlight : textHighlightList) {
			Marker marker = new Marker(textHighlight.id, textHighlight.range, ContentColor.fromArgb(
					Color.alpha(textHighlight.color), Color.red(textHighlight.color), Color.green(textHighlight.color), Color.blue(textHighlight.color)));
			result.add(marker);
		}
		return result;
	}

	private void openBook(final AbstractFixedLayoutContainer container, Uri initialPageLocation) {
		// Start is reported before getBook so a failure can be paired with a finish(false).
		mOnAnalysisListenerNotifier.notifyOnAnalysisStartedIfNeeded(true);

		Book book;
		try {
			book = container.getBook();
		} catch (CgvError e) {
			onError(new ViewerError(ViewerError.ErrorType.valueOf(e), e));
			mOnAnalysisListenerNotifier.notifyOnAnalysisFinishedIfNeeded(false);
			return;
		}

		// Reading range examples: preview 10 of 200 pages gives 0..10. With no preview and 200
		// pages, 0..199 when the advertisement manager has an entry for -2, else 0..200; a single
		// page is always read whole.
		int previewPageCount = mConfiguration.getContentsPreviewPageCount();
		if (previewPageCount > 0 && previewPageCount < book.getPageCount()) {
			// プレビューページ数だけ読み込むように設定
			book.setReadingRange(0, previewPageCount);
		} else {
			if (book.getPageCount() > 1) {
				if (mAdvertisementManager != null && mAdvertisementManager.getAdvertisement(-2) != null) {
					book.setReadingRange(0, book.getPageCount() - 1);
				} else {
					book.setReadingRange(0, book.getPageCount());
				}
			} else {
				book.setReadingRange(0, book.getPageCount());
			}
		}

		updateDefaultLayout(book);

		// Dynamic advertisements are only registered for fixed-layout EPUB containers.
		if (container instanceof AbstractFixedLayoutEpubContainer) {
			updateDynamicAdvertisement((AbstractFixedLayoutEpubContainer) container);
		}
		Publication publication = container.getPublication();
		if (publication instanceof EpubPublication) {
			mContentScrollDirection = ((EpubPublication)publication).getContentScrollDirection();
		}

		// With no location the book opens at its default page. A spine-index location is made a
		// page number, raised to at least 1, mapped through the dynamic advertisements and reduced
		// by 1; any other location is converted with convertCgvUri.
		if (initialPageLocation == null) {
			initCgvView().setContent(book);
		} else if (UriUtils.isSpineIndex(initialPageLocation.toString())) {
			int pageNumber = UriUtils.convertToPageNumberFromSpineIndex(initialPageLocation.toString());
			if (pageNumber < 1) {
				pageNumber = 1;
			}
			pageNumber = mDynamicAdvertisementManager.getPageNumberWithOriginalPageNumber(pageNumber) - 1;
			initCgvView().setContent(book, pageNumber);
		} else {
			initCgvView().setContent(book, UriUtils.convertCgvUri(initialPageLocation));
		}
	}

	private void openBook(final AbstractReflowableEpubContainer container, @Nullable Uri initialPageLocation) {
		mOnAnalysisListenerNotifier.notifyOnAnalysisStartedIfNeeded(true);

		// A missing publication reports OPEN_FAILED and ends the analysis as failed.
		EpubPublication publication = container.getPublication();
		if (publication == null) {
			onError(new ViewerError(ViewerError.ErrorType.OPEN_FAILED));
			mOnAnalysisListenerNotifier.notifyOnAnalysisFinishedIfNeeded(false);
			return;
		}
		mContentScrollDirection = publication.getContentScrollDirection();
		// Only the first "mediaplayer" value counts, and only an exact "external" enables it.
		List<String> mediaPlayers = publication.getAccessMetaProperties("mediaplayer");
		mIsEnableMediaPlayerByMetaData = mediaPlayers != null && !mediaPlayers.isEmpty() && mediaPlayers.get(0).contentEquals("external");

		// The three converters share one XHTML cache over the container's files.
		FileProvider fileProvider = container.asFileProvider(mFileScrambleListener);
		SpineItemRef[] spineItemRefs = publication.getSpineList();
		XhtmlDocumentCache xhtmlDocumentCache = new XhtmlDocumentCache(XHTML_DOCUMENT_CACHE_SIZE);
		mHighlightUriConverter = new UriConverter(fileProvider, spineItemRefs, xhtmlDocumentCache);
		mPageJumpUriConverter = new PageJumpUriConverter(fileProvider, spineItemRefs, xhtmlDocumentCache);
		mSpanFormatConverter = new SpanFormatConverter(fileProvider, spineItemRefs, xhtmlDocumentCache);

		// Only RIGHT_TO_LEFT maps to right-to-left; every other direction, vertical included,
		// becomes left-to-right.
		PageProgression pageProgression =
				publication.getPageProgressionDirection() == PageProgressionDirection.RIGHT_TO_LEFT
						? PageProgression.RIGHT_TO_LEFT : PageProgression.LEFT_TO_RIGHT;
		// The converters were created above, so initMarsView can use mHighlightUriConverter when
		// it reapplies span-format highlights.
		initMarsView().open(fileProvider, publication.getStartSpineIndex(), 0,
				createInitialReference(initialPageLocation), pageProgression, 0);
	}

	/** 最初に表示する位置を MarsView の参照に変換する。変換できない位置は本の先頭になる */
	private static MarsView.InitialReference createInitialReference(@Nullable Uri location) {
		// A null or unparsable location opens at the start of the book.
		if (location == null) {
			return MarsView.InitialReference.create();
		}
		PageReference reference;
		try {
			reference = PageReference.newMarsReference(location);
		} catch (ViewerError viewerError) {
			return MarsView.InitialReference.create();
		}
		// CHAR_INDEX and SPINE_INDEX share the char-index form. PAGE_RATE uses the item path with
		// its rate, and any other type, URI included, opens at the start.
		switch (reference.getUriType()) {
			case CFI:
				return MarsView.InitialReference.createForCfi(reference.getReference());
			case ACS_POSITION:
				return MarsView.InitialReference.createForAcsPosition(reference.getReference());
			case CHAR_INDEX:
			case SPINE_INDEX:
				return MarsView.InitialReference.createForCharIndex(
						new MarsView.CharIndexContainer(reference.getSpineIndex(), reference.getCharCount()));
			case PAGE_RATE:
				return MarsView.InitialReference.createForRateInItem(
						new MarsView.RateInItemContainer(reference.getPath(), reference.getRateInItem()));
			default:
				return MarsView.InitialReference.create();
		}
	}

	/**
	 * Public entry point; listeners see the analysis as user initiated.
	 */
	public void requestAnalysis() {
		requestAnalysis(true);
	}

	/**
	 * 現在の設定値で再解析します。
	 * 再解析処理に入るときに{@link AnalysisListener#onAnalysisStarted(boolean)} を発火します。
	 * @param userLevel ユーザーアクション起因か
	 */
	private void requestAnalysis(boolean userLevel) {
		// Settings go to whichever engine is open. Only BookView gets a start notification and
		// relayout here; MarsView reports its own analysis through OnAnalysisListenerImpl.
		updateCommonConfiguration();
		updateMarsConfiguration();
		updateCgvConfiguration();
		if (mCgvView != null) {
			mOnAnalysisListenerNotifier.notifyOnAnalysisStartedIfNeeded(userLevel);

			mLinkHighlightManager.reset();
			mCgvView.relayout();
		}
	}

	public boolean isAnalyzing() {
		return mOnAnalysisListenerNotifier.isAnalyzing();
	}

	/** ページ数キャッシュを取得する */
	@UiThread
	public String getCacheData() {
		// Returns the open book's cache, or the one waiting for the next open when none is loaded.
		return (mCacheForCurrentBook == null) ? mCacheForNextOpen : mCacheForCurrentBook;
	}

	/**
	 * 次に開くブックで使うページ数キャッシュを設定する
	 * @param cache キャッシュデータ
	 */
	public void loadCacheData(@Nullable String cache) {
		// Used when the next MarsView is created; BookView books ignore it.
		mCacheForNextOpen = cache;
	}

	/**
	 * An inapplicable or undecodable cache is still moved to mCacheForCurrentBook, so getCacheData
	 * keeps returning it until MarsView reports a change.
	 */
	private void loadPageCountsCache() {
		if (mMarsView == null || mCacheForNextOpen == null) {
			return;
		}

		if (CacheDecoder.hasApplicableCacheVersion(mCacheForNextOpen)) {
			final PageCountCache[] countCaches = CacheDecoder.decode(mCacheForNextOpen);
			if (countCaches != null) {
				mMarsView.setPageCountCaches(countCaches);
			}
		}
		mCacheForCurrentBook = mCacheForNextOpen;
		mCacheForNextOpen = null;
	}

	public ViewerErrorListener getViewerErrorListener() {
		return mViewerErrorListener;
	}

	public void setViewerErrorListener(ViewerErrorListener viewerErrorListener) {
		mViewerErrorListener = viewerErrorListener;
	}

	public AnalysisListener getAnalysisListener() {
		return mAnalysisListener;
	}

	public void setAnalysisListener(AnalysisListener analysisListener) {
		mAnalysisListener = analysisListener;
	}

	/**
	 * 現在表示中のページ番号を昇順で取得する。
	 * @return ページ番号の配列。取得できない場合はnull
	 */
	@Nullable
	public int[] getCurrentPageNumbers() {
		// MarsView is asked first. BookView answers null while analysing, because its indexes are
		// not settled. The result is one-based and sorted.
		int[] result = null;
		if (mMarsView != null) {
			List<Integer> indexes = mMarsView.getCurrentPageIndexes();
			if (indexes != null) {
				result = convertPageNumbersFromIndexes(indexes);
			}
		} else if (mCgvView != null) {
			if (isAnalyzing()) {
				return null;
			}
			List<Integer> indexes = mCgvView.getCurrentPageIndexes();
			if (indexes != null) {
				result = convertPageNumbersFromIndexes(indexes);
			}
		}
		return result;
	}

	/**
	 * MarsView answers at once when it has pages, else on the first state change with indexes, or
	 * with null on critical failure. BookView queues the answer while analysing and otherwise
	 * answers now, possibly with null.
	 */
	public void requestCurrentPageNumbers(@NonNull final ResultCallback<int[]> callback) {
		if (mMarsView != null) {
			int[] currentPageNumbers = getCurrentPageNumbers();
			if (currentPageNumbers != null && currentPageNumbers.length > 0) {
				callback.accept(currentPageNumbers);
			} else {
				// The listener removes itself once it has answered, so the callback runs once.
				mMarsView.addStateListener(new SimpleViewerStateListener() {
					@Override
					public void onCriticalFailure() {
						if (mMarsView != null) {
							mMarsView.removeStateListener(this);
						}
						callback.accept(null);
					}

					@Override
					public void onChangeViewerStates() {
						List<Integer> indexes = mMarsView.getCurrentPageIndexes();
						if (indexes != null) {
							int[] result = convertPageNumbersFromIndexes(indexes);
							callback.accept(result);
							mMarsView.removeStateListener(this);
						}
					}
				});
			}
		} else if (isAnalyzing()) {
			// 解析中は解析完了後に通知する
			mReservationsAfterAnalyzing.add(new Runnable() {
				@Override
				public void run() {
					callback.accept(getCurrentPageNumbers());
				}
			});
		} else {
			callback.accept(getCurrentPageNumbers());
		}
	}

	/**
	 * Keeps MarsView's index order (no sort); BookView has no spine-item pages and always answers
	 * null.
	 */
	public void requestCurrentPageNumbersInSpineItem(@NonNull final ResultCallback<int[]> callback) {
		if (mMarsView != null) {
			List<Integer> indexes = mMarsView.getCurrentPageIndexesInItem();
			if (indexes != null) {
				int[] result = convertPageNumbersFromIndexes(indexes, false);
				callback.accept(result);
			} else {
				mMarsView.addStateListener(new SimpleViewerStateListener() {
					@Override
					public void onCriticalFailure() {
						if (mMarsView != null) {
							mMarsView.removeStateListener(this);
						}
						callback.accept(null);
					}

					@Override
					public void onChangeViewerStates() {
						List<Integer> indexes = mMarsView.getCurrentPageIndexesInItem();
						if (indexes != null) {
							int[] result = convertPageNumbersFromIndexes(indexes, false);
							callback.accept(result);
							mMarsView.removeStateListener(this);
						}
					}
				});
			}
		} else {
			callback.accept(null);
		}
	}

	/**
	 * 広告ページを除外したページ番号を取得する
	 * @param pageNumber 元のページ番号
	 * @return 除外後のページ番号。範囲外や広告ページの場合は-1
	 */
	public int getPageNumberWithoutAdvertisement(int pageNumber) {
		// Rejects numbers outside 1..total. BookView with advertisements maps out blank pages
		// first, then the dynamic advertisement pages; MarsView numbers come back unchanged.
		if (pageNumber <= 0 || getTotalPageCount() < pageNumber) {
			return -1;
		}

		if (mCgvView != null) {
			if (mAdvertisementManager != null) {
				pageNumber = mCgvView.getPageIndexWithoutBlankPage(pageNumber - 1);
				if (pageNumber < 0) {
					return -1;
				}
				pageNumber = pageNumber + 1;
			}

			if (mDynamicAdvertisementManager.isNotSet()) {
				return pageNumber;
			}

			pageNumber = mDynamicAdvertisementManager.getPageNumberWithoutAdvertisement(pageNumber);
		}

		return pageNumber;
	}

	/**
	 * 総ページ数の取得
	 * @return 総ページ数。取得できない場合は-1
	 */
	public int getTotalPageCount() {
		// MarsView counts are capped by the preview count: 300 pages with a preview of 20 gives
		// 20. BookView counts are returned as they are.
		if (mMarsView != null && mMarsView.getPageCount() > 0) {
			int totalPage = mMarsView.getPageCount();
			int previewPageCount = mConfiguration.getContentsPreviewPageCount();

			if (previewPageCount != 0 && totalPage > previewPageCount) {
				// プレビュー中はプレビューページ数で抑える
				totalPage = previewPageCount;
			}
			return totalPage;
		} else if (mCgvView != null && mCgvView.getPageCount() > 0) {
			return mCgvView.getPageCount();
		}
		return -1;
	}

	/**
	 * Answers at once with a positive count; otherwise MarsView is waited on and BookView, or no
	 * engine, answers -1.
	 */
	public void requestTotalPageCount(@NonNull final ResultCallback<Integer> callback) {
		int totalPageCount = getTotalPageCount();
		if (totalPageCount > 0) {
			callback.accept(totalPageCount);
			return;
		}

		if (mMarsView != null) {
			mMarsView.addStateListener(new SimpleViewerStateListener() {
				@Override
				public void onCriticalFailure() {
					if (mMarsView != null) {
						mMarsView.removeStateListener(this);
					}
					callback.accept(-1);
				}

				@Override
				public void onChangeViewerStates() {
					int totalPageCount = getTotalPageCount();
					if (totalPageCount > 0) {
						mMarsView.removeStateListener(this);
						callback.accept(totalPageCount);
					}
				}
			});
			return;
		}

		callback.accept(-1);
	}

	/**
	 * 現在のスパインアイテムのページ数を取得します。
	 */
	public void requestTotalPageCountsInSpineItem(
			@NonNull final ResultCallback<int[]> callback) {
		// Per-page counts of the current spine item as an int array; BookView answers null.
		if (mMarsView != null) {
			List<Integer> pageCounts = mMarsView.getPageCountsInCurrentItem();
			if (pageCounts != null) {
				callback.accept(toArray(pageCounts));
			} else {
				mMarsView.addStateListener(new SimpleViewerStateListener() {
					@Override
					public void onCriticalFailure() {
						if (mMarsView != null) {
							mMarsView.removeStateListener(this);
						}
						callback.accept(null);
					}

					@Override
					public void onChangeViewerStates() {
						List<Integer> pageCounts = mMarsView.getPageCountsInCurrentItem();
						if (pageCounts != null) {
							callback.accept(toArray(pageCounts));
							mMarsView.removeStateListener(this);
						}
					}
				});
			}
		} else {
			callback.accept(null);
		}
	}

	/**
	 * 広告ページを除外した総ページ数の取得
	 * @return 総ページ数。取得できなかった場合は-1
	 */
	@SuppressWarnings("WeakerAccess")
	public int getPageCountWithoutAdvertisement() {
		// BookView example: 12 pages with one blank advertisement page gives 11, and two dynamic
		// advertisement pages bring it to 9. A blank-page count of 0 or less returns -1.
		int pageCount = getTotalPageCount();

		if (mCgvView != null) {
			if (mAdvertisementManager != null) {
				pageCount = mCgvView.getPageCountWithoutBlankPage();
				if (pageCount <= 0) {
					return -1;
				}
			}
			pageCount = pageCount - mDynamicAdvertisementManager.getCountAdvertisementPage();
		}

		return pageCount;
	}

	/** 指定した物理方向の隣のページへ遷移 */
	public boolean goNeighborPage(PhysicalDirection direction,
	                              @Nullable final ResultCallback<Void> callback) {
		// MarsView takes all four directions. BookView only moves along its scroll axis: UP and
		// DOWN when vertical, LEFT and RIGHT when horizontal.
		if (mMarsView != null) {
			switch (direction) {
				case UP:
					return mMarsView.goNeighborPage(
							jp.welvimex.android.mars.core.PhysicalDirection.UP,
							createScrollAnimationCallback(callback));
				case DOWN:
					return mMarsView.goNeighborPage(
							jp.welvimex.android.mars.core.PhysicalDirection.DOWN,
							createScrollAnimationCallback(callback));
				case LEFT:
					return mMarsView.goNeighborPage(
							jp.welvimex.android.mars.core.PhysicalDirection.LEFT,
							createScrollAnimationCallback(callback));
				case RIGHT:
					return mMarsView.goNeighborPage(
							jp.welvimex.android.mars.core.PhysicalDirection.RIGHT,
							createScrollAnimationCallback(callback));
				// An unmatched direction falls through to the immediate callback below.
				default:
			}
		} else if (mCgvView != null) {
			final boolean isAlignmentDirectionH = !mCgvView.isVerticalScroll();
			if (direction == PhysicalDirection.UP && !isAlignmentDirectionH) {
				return mCgvView.goPreviousSheet(createScrollAnimationCallback(callback));
			} else if (direction == PhysicalDirection.DOWN && !isAlignmentDirectionH) {
				return mCgvView.goNextSheet(createScrollAnimationCallback(callback));
			} else if (direction == PhysicalDirection.LEFT && isAlignmentDirectionH) {
				return mCgvView.goLeftSheet(createScrollAnimationCallback(callback));
			} else if (direction == PhysicalDirection.RIGHT && isAlignmentDirectionH) {
				return mCgvView.goRightSheet(createScrollAnimationCallback(callback));
			}
		}
		// When no move was started the callback is called at once with null and false is returned.
		if (callback != null) {
			callback.accept(null);
		}
		return false;
	}

	/**
	 * 次のページへ遷移。
	 *
	 * @see BookPageView#goNeighborPage
	 */
	public boolean goNextPage(@Nullable final ResultCallback<Void> callback) {
		// Unlike goNeighborPage, the callback is not called when no book is open.
		if (mMarsView != null) {
			return mMarsView.goNextPage(createScrollAnimationCallback(callback));
		} else if (mCgvView != null) {
			return mCgvView.goNextSheet(createScrollAnimationCallback(callback));
		}
		return false;
	}

	/**
	 * 1つ前のページへ遷移。
	 *
	 * @see BookPageView#goNeighborPage
	 */
	public boolean goPreviousPage(@Nullable final ResultCallback<Void> callback) {
		if (mMarsView != null) {
			return mMarsView.goPreviousPage(createScrollAnimationCallback(callback));
		} else if (mCgvView != null) {
			return mCgvView.goPreviousSheet(createScrollAnimationCallback(callback));
		}
		return false;
	}

	/**
	 * ページ送り完了時のコールバックを Runnable に変換する
	 */
	@Nullable
	private Runnable createScrollAnimationCallback(@Nullable final ResultCallback<Void> callback) {
		// A null callback gives a null Runnable, which is what the engines receive.
		if (callback == null) {
			return null;
		}

		return new Runnable() {
			@Override
			public void run() {
				callback.accept(null);
			}
		};
	}

	/**
	 * ページ番号を指定して位置遷移
	 * @param pageNumber 1始まりのページ番号
	 * @param callback 遷移できたかどうかを通知する
	 */
	public void goPageAtNumber(int pageNumber, @Nullable ResultCallback<Boolean> callback) {
		// Pages outside 1..total fail at once, using the preview-capped total for MarsView.
		// MarsView cancels any pending reference conversion and jumps asynchronously; BookView
		// jumps at once, refreshes link highlights and reports true.
		final int totalPageNumbers = getTotalPageCount();
		if (pageNumber < 1 || totalPageNumbers < pageNumber) {
			accept(callback, false);
			return;
		}
		if (mMarsView != null) {
			if (mPageJumpUriConverter != null) {
				mPageJumpUriConverter.cancel();
			}

			PageJumpListener listener = (callback != null) ? new PageJumpListenerImpl(callback) : null;
			// pageNumber は1始まり。
			mMarsView.showPage(pageNumber - 1, listener);
		} else if (mCgvView != null) {
			mCgvView.goToPage(pageNumber - 1);
			List<BookView.PageStatus> statuses = mCgvView.getCurrentPageStatuses();
			if (statuses != null) {
				mLinkHighlightManager.reset();
				mLinkHighlightManager.updateLinkHighlightView(statuses, mCgvView.isAnimating());
			}
			accept(callback, true);
		}
	}

	public void goPageAtNumberInSpineItem(
			int pageNumber, @Nullable ResultCallback<Boolean> callback) {
		// No range check here; MarsView reports the result, and BookView always fails.
		if (mMarsView != null) {
			PageJumpListener listener = (callback != null) ? new PageJumpListenerImpl(callback) : null;
			mMarsView.showPageInCurrentItem(pageNumber - 1, listener);
		} else {
			accept(callback, false);
		}
	}

	public void goNextSpineItem(@Nullable ResultCallback<Boolean> callback) {
		if (mMarsView != null) {
			PageJumpListener listener = (callback != null) ? new PageJumpListenerImpl(callback) : null;
			mMarsView.showNextItem(listener);
		} else {
			accept(callback, false);
		}
	}

	public void goPreviousSpineItem(@Nullable ResultCallback<Boolean> callback) {
		if (mMarsView != null) {
			PageJumpListener listener = (callback != null) ? new PageJumpListenerImpl(callback) : null;
			mMarsView.showPreviousItem(listener);
		} else {
			accept(callback, false);
		}
	}

	/** 再開データを取得 */
	public void requestAcsBookmark(final @NonNull ResultCallback<Uri> callback) {
		// MarsView answers asynchronously; BookView uses the location of the current page, and a
		// missing location answers null.
		if (mMarsView != null) {
			mMarsView.requestCurrentAcsPosition(new BookmarkReceiver<String>() {
				@Override
				public void onBookmarkReturned(String s) {
					if (s == null) {
						callback.accept(null);
					} else {
						callback.accept(Uri.parse(s));
					}
				}
			});
		} else if (mCgvView != null) {
			int index = mCgvView.getCurrentPageIndex();
			String acsPosition = mCgvView.getLocation(index);
			if (acsPosition == null) {
				callback.accept(null);
			} else {
				callback.accept(Uri.parse(acsPosition));
			}
		} else {
			callback.accept(null);
		}
	}
	/**
	 * BookView throws IllegalStateException when it has no visible indexes. It sorts them in place
	 * and leaves an entry null where a page has no location.
	 */
	public void requestAcsBookmarks(final @NonNull ResultCallback<Uri[]> callback) {
		if (mMarsView != null) {
			mMarsView.requestCurrentAcsPositions(new BookmarkReceiver<List<String>>() {
				@Override
				public void onBookmarkReturned(List<String> acsPositionList) {
					if (acsPositionList == null) {
						callback.accept(null);
						return;
					}
					Uri[] bookmarks = new Uri[acsPositionList.size()];
					for (int i = 0; i < acsPositionList.size(); i++) {
						bookmarks[i] = Uri.parse(acsPositionList.get(i));
					}
					callback.accept(bookmarks);
				}

			});
		} else if (mCgvView != null) {
			List<Integer> indexes = mCgvView.getCurrentPageIndexes();
			if (indexes == null) {
				throw new IllegalStateException();
			}
			Collections.sort(indexes);
			int pageCnt = indexes.size();

			Uri[] bookmarks = new Uri[pageCnt];
			for (int i = 0; i < pageCnt; i++) {
				int index = indexes.get(i);
				String acsPosition = mCgvView.getLocation(index);
				if (acsPosition != null) {
					bookmarks[i] = Uri.parse(acsPosition);
				}
			}
			callback.accept(bookmarks);
		} else {
			callback.accept(null);
		}
	}

	public TapEventListener getTapEventListener() {
		return mTapEventListener;
	}

	public void setTapEventListener(TapEventListener tapEventListener) {
		mTapEventListener = tapEventListener;
	}

	public MediaPlayingType getAudioPlayingType() {
		return mAudioPlayingType;
	}

	public void setAudioPlayingType(MediaPlayingType playingType) {
		// Setting the same value again does not touch the MarsView policy.
		if (playingType == mAudioPlayingType) {
			return;
		}
		mAudioPlayingType = playingType;

		updateMediaPlaybackPolicy();
	}

	public MediaPlayingType getVideoPlayingType() {
		return mVideoPlayingType;
	}

	public void setVideoPlayingType(MediaPlayingType playingType) {
		if (playingType == mVideoPlayingType) {
			return;
		}
		mVideoPlayingType = playingType;

		updateMediaPlaybackPolicy();
	}

	/**
	 * 外部プレイヤーでのメディア再生完了をコンテンツに通知する
	 */
	public void completedMediaPlay(String internalMediaId, Uri mediaUri) {
		if (mMarsView == null) {
			return;
		}

		// Reverses the id built in parseExternalMediaPlayerMessage: "3-7" runs the completion call
		// with 7 in script context 3. Too few parts or non-numeric parts throw
		// IllegalArgumentException.
		try {
			String[] ids = internalMediaId.split("-");
			int messageId = Integer.parseInt(ids[0]);
			int callbackId = Integer.parseInt(ids[1]);
			// Locale.US keeps the formatted number in ASCII digits for the script.
			String command = String.format(Locale.US, "_PUBLUS_READER.completedMediaPlay(%d);", callbackId);
			mMarsView.executeJavaScript(messageId, command);
		} catch (ArrayIndexOutOfBoundsException|NumberFormatException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public PageAnimationType getPageAnimationType() {
		return mPageAnimationType;
	}

	public void setPageAnimationType(PageAnimationType animationType) {
		mPageAnimationType = animationType;
		applyPageAnimationType();
	}

	/**
	 * For MarsView, CURL and FADE map directly and the rest becomes SLIDE. For BookView, only
	 * SCROLL scrolls, and vertically scrolling content always scrolls.
	 */
	private void applyPageAnimationType() {
		if (mMarsView != null) {
			switch (mPageAnimationType) {
				case CURL:
					mMarsView.setPageTransitionAnimation(MarsView.PageTransitionAnimation.CURL);
					break;
				case FADE:
					mMarsView.setPageTransitionAnimation(MarsView.PageTransitionAnimation.FADE);
					break;
				case SCROLL:
				case SLIDE:
				default:
					mMarsView.setPageTransitionAnimation(MarsView.PageTransitionAnimation.SLIDE);
					break;
			}
		} else if (mCgvView != null) {
			if (mContentScrollDirection == ContentScrollDirection.TOP_TO_BOTTOM) {
				// 縦スクロールのコンテンツは常に SCROLL
				mCgvView.setPageTransitionAnimation(BookView.PageTransitionAnimation.SCROLL);
				return;
			}
			switch (mPageAnimationType) {
				case SCROLL:
					mCgvView.setPageTransitionAnimation(BookView.PageTransitionAnimation.SCROLL);
					break;
				default:
					mCgvView.setPageTransitionAnimation(BookView.PageTransitionAnimation.SLIDE);
					break;
			}
		}
	}

	/**
	 * Sets scroll animation, vertical alignment and a zero gap, then runs a user-level analysis so
	 * the engine lays out again.
	 */
	public void applyVerticalScrollMode() {
		setPageAnimationType(PageAnimationType.SCROLL);
		getConfiguration().setPageAlignmentDirection(Axis.VERTICAL);
		getConfiguration().setInterpageSpace(0);
		requestAnalysis();
	}

	/** Type に応じたフォーマットを CFI 形式に変換してから遷移する */
	private void goPageAtReferenceUsingUriConverter(final UriConverter.Type type, final Uri uri,
	                                                final ResultCallback<Boolean> callback) {
		// Span-format and DOM-position references are turned into CFI first; the "#" + CFI result
		// is handled by goPageAtReference's PageReference path.
		if (mPageJumpUriConverter == null) {
			accept(callback, false);
			return;
		}
		mPageJumpUriConverter.request(type, uri.toString(), new ResultCallback<String>() {
			@Override
			public void accept(String cfi) {
				if (mMarsView == null || cfi == null) {
					BookPageView.accept(callback, false);
					return;
				}

				Uri newUri = Uri.parse('#' + cfi);
				goPageAtReference(newUri, callback);
			}
		});
	}

	/** 指定した位置 (CFI, ACS 位置, SpanFormat など) へ遷移する */
	public void goPageAtReference(@NonNull Uri uri, @Nullable ResultCallback<Boolean> callback) {
		// A newer jump cancels the converter request of an older one. Span-format and DOM-position
		// URIs go through the converter; the rest is parsed, and a parse failure reports false.
		if (mMarsView != null) {
			if (mPageJumpUriConverter != null) {
				mPageJumpUriConverter.cancel();
			}
			if (KoboUriHelper.isSpanFormat(uri)) {
				goPageAtReferenceUsingUriConverter(UriConverter.Type.SPAN_FORMAT, uri, callback);
				return;
			} else if (KoboUriHelper.isDomPosition(uri)) {
				goPageAtReferenceUsingUriConverter(UriConverter.Type.DOM_POSITION, uri, callback);
				return;
			}

			PageReference reference;
			try {
				reference = PageReference.newMarsReference(uri);
			} catch (ViewerError viewerError) {
				accept(callback, false);
				return;
			}

			PageJumpListener pageJumpListener = null;
			if (callback != null) {
				pageJumpListener = new PageJumpListenerImpl(callback);
			}

			switch (reference.getUriType()) {
				case CFI:
					mMarsView.jumpWithCfi(reference.getReference(), pageJumpListener);
					break;
				case ACS_POSITION:
					mMarsView.jumpWithAcsPosition(reference.getReference(), pageJumpListener);
					break;
				case CHAR_INDEX:
					mMarsView.jumpWithCharIndex(reference.getSpineIndex(), reference.getCharCount(), pageJumpListener);
					break;
				case PAGE_RATE:
					mMarsView.jumpWithRateInItem(reference.getPath(), reference.getRateInItem(), pageJumpListener);
					break;
				case URI:
					mMarsView.jumpWithUri(reference.getReference(), pageJumpListener);
					break;
				// A spine index jumps to the first character (index 0) of that item.
				case SPINE_INDEX:
					mMarsView.jumpWithCharIndex(reference.getSpineIndex(), 0, pageJumpListener);
					break;
				default:
					accept(callback, false);
			}
		} else if (mCgvView != null) {
			// Index from getPageIndexAtCgvReference; a negative index reports false, and success
			// refreshes link highlights like goPageAtNumber.
			int pageNumber = getPageIndexAtCgvReference(uri);
			if (pageNumber >= 0) {
				mCgvView.goToPage(pageNumber);
				List<BookView.PageStatus> statuses = mCgvView.getCurrentPageStatuses();
				if (statuses != null) {
					mLinkHighlightManager.reset();
					mLinkHighlightManager.updateLinkHighlightView(statuses, mCgvView.isAnimating());
				}
				accept(callback, true);
			} else {
				accept(callback, false);
			}
		} else {
			accept(callback, false);
		}
	}

	/** 現在のページ位置を CFI 文字列で返す。 */
	public void requestPageReference(@NonNull final ResultCallback<Uri> callback) {
		// MarsView answers "#"+CFI only when the string starts with "epubcfi", else null. BookView
		// adds "#" only to such strings but still returns other non-null values as they are.
		if (mMarsView != null) {
			mMarsView.requestCurrentEpubCfi(new BookmarkReceiver<String>() {
				@Override
				public void onBookmarkReturned(String s) {
					if (s == null  || !s.startsWith("epubcfi")) {
						callback.accept(null);
					} else {
						s = '#' + s;
						callback.accept(Uri.parse(s));
					}
				}
			});
		} else if (mCgvView != null) {
			int index = mCgvView.getCurrentPageIndex();
			String cfi = mCgvView.getCfi(index);
			if (cfi != null && cfi.startsWith("epubcfi")) {
				cfi = '#' + cfi;
			}
			callback.accept((cfi == null) ? null : Uri.parse(cfi));
		} else {
			callback.accept(null);
		}
	}

	/** 位置からページ番号を取得する */
	public void requestPageNumberAtReference(
			@NonNull Uri uri, @NonNull final ResultCallback<Integer> callback) {
		// An unparsable reference answers -1. PAGE_RATE always answers -1, and any type not listed
		// throws RuntimeException.
		if (mMarsView != null) {
			PageReference reference;
			try {
				reference = PageReference.newMarsReference(uri);
			} catch (ViewerError viewerError) {
				callback.accept(-1);
				return;
			}

			final jp.welvimex.android.mars.core.ResultCallback<Integer> marsCallback = new jp.welvimex.android.mars.core.ResultCallback<Integer>() {
				@Override
				public void accept(Integer pageIndex) {
					// MarsView's negative index becomes -1; any other index is turned into a page
					// number by adding 1.
					if (pageIndex < 0) {
						callback.accept(-1);
					} else {
						callback.accept(pageIndex + 1);
					}
				}
			};

			switch (reference.getUriType()) {
				case CFI:
					mMarsView.requestNavigationPointWithCfi(reference.getReference(), marsCallback);
					break;
				case ACS_POSITION:
					mMarsView.requestNavigationPointWithAcsPosition(reference.getReference(), marsCallback);
					break;
				case CHAR_INDEX:
					mMarsView.requestNavigationPointWithCharIndex(reference.getSpineIndex(), reference.getCharCount(), marsCallback);
					break;
				case SPINE_INDEX:
					mMarsView.requestNavigationPointWithCharIndex(reference.getSpineIndex(), 0, marsCallback);
					break;
				case PAGE_RATE:
					callback.accept(-1);
					break;
				case URI:
					mMarsView.requestNavigationPointWithUri(reference.getReference(), marsCallback);
					break;
				default:
					throw new RuntimeException();
			}
		} else if (mCgvView != null) {
			int pageNumber = getPageIndexAtCgvReference(uri);
			if (pageNumber >= 0) {
				++pageNumber;
				callback.accept(pageNumber);
				return;
			}
			callback.accept(-1);
		} else {
			callback.accept(-1);
		}
	}

	/** 直前の選択範囲を CFI 文字列で返す。範囲がない場合はnull */
	public Uri getSelectionRange() {
		// Only MarsView keeps a previous selection; a CFI without a range gives null.
		String cfi = null;
		if (mMarsView != null) {
			cfi = mMarsView.getCfiFromPreviousSelection();
		}
		if (cfi == null || !CfiParser.hasRange(cfi)) {
			return null;
		}
		return Uri.parse('#' + cfi);
	}

	public void requestSelectionRangeUsingSpanFormat(
			@NonNull final ResultCallback<Uri> callback) {
		// Needs both MarsView and the span-format converter. The CFI of the last selection is
		// converted asynchronously, so the callback may run on the converter's worker thread.
		String cfi = null;
		if (mMarsView != null && mSpanFormatConverter != null) {
			cfi = mMarsView.getCfiFromPreviousSelection();
		} else {
			callback.accept(null);
			return;
		}
		if (cfi == null) {
			callback.accept(null);
			return;
		}

		mSpanFormatConverter.requestSpanFormatFromCfi(cfi, new ResultCallback<String>() {
			@Override
			public void accept(String spanFormat) {
				if (spanFormat == null) {
					callback.accept(null);
					return;
				}
				Uri uri = Uri.parse(spanFormat);
				callback.accept(uri);
			}
		});
	}

	/**
	 * The smallest rect containing every quad of the current selection, or null when none is
	 * shown.
	 */
	public RectF getSelectionRect() {
		if (mSelectionQuads == null) {
			return null;
		}
		return QuadWithPage.quadsToContainingRect(mSelectionQuads);
	}

	public int getSlideAnimationDuration() {
		return this.mSlideAnimationDuration;
	}

	public void setSlideAnimationDuration(int slideAnimationDuration) {
		// The value is kept for the next engine as well as pushed to the open one.
		mSlideAnimationDuration = slideAnimationDuration;
		if (mMarsView != null) {
			mMarsView.setSlideAnimationDuration(slideAnimationDuration);
		} else if (mCgvView != null) {
			mCgvView.setSlideAnimationDuration(slideAnimationDuration);
		}
	}

	public int getCurlAnimationDuration() {
		return this.mCurlAnimationDuration;
	}

	public void setCurlAnimationDuration(int curlAnimationDuration) {
		// Only MarsView has a curl animation; BookView never gets this value.
		mCurlAnimationDuration = curlAnimationDuration;
		if (mMarsView != null) {
			mMarsView.setCurlAnimationDuration(curlAnimationDuration);
		}
	}

	public int getScrollAnimationPreviousPageCacheExtent() {
		return this.mScrollAnimationPreviousPageCacheExtent;
	}

	/** @param scrollAnimationPreviousPageCacheExtent 0 以上を設定すること */
	public void setScrollAnimationPreviousPageCacheExtent(int scrollAnimationPreviousPageCacheExtent) {
		// Negative extents throw IllegalArgumentException; the value only reaches the next
		// BookView.
		if (scrollAnimationPreviousPageCacheExtent < 0) {
			throw new IllegalArgumentException();
		}
		mScrollAnimationPreviousPageCacheExtent = scrollAnimationPreviousPageCacheExtent;
	}

	public int getScrollAnimationNextPageCacheExtent() {
		return this.mScrollAnimationNextPageCacheExtent;
	}

	/** @param scrollAnimationNextPageCacheExtent 0 以上を設定すること */
	public void setScrollAnimationNextPageCacheExtent(int scrollAnimationNextPageCacheExtent) {
		if (scrollAnimationNextPageCacheExtent < 0) {
			throw new IllegalArgumentException();
		}
		mScrollAnimationNextPageCacheExtent = scrollAnimationNextPageCacheExtent;
	}

	public boolean isFlickSwitchingEnabled() {
		return mFlickSwitchingEnabled;
	}

	public void setFlickSwitchingEnabled(boolean flickSwitchingEnabled) {
		mFlickSwitchingEnabled = flickSwitchingEnabled;
	}

	/** @deprecated 代わりに {@link #getPageChangingGesture()} を使用すること */
	@Deprecated
	public boolean isFlickPageChangeEnabled() {
		// Asks the live engine. A scrolling BookView always counts as enabled; with no book, the
		// stored gesture decides.
		if (mMarsView != null) {
			return mMarsView.getPageChangingGesture() != MarsView.PageChangingGesture.DISABLE;
		} else if (mCgvView != null) {
			if (mCgvView.getPageTransitionAnimation() == BookView.PageTransitionAnimation.SCROLL) {
				return true;
			} else {
				return mCgvView.getPageChangingGesture() != BookView.PageChangingGesture.DISABLE;
			}
		}
		return mPageChangingGesture != PageChangingGesture.DISABLE;
	}

	/** @deprecated 代わりに {@link #setPageChangingGesture(PageChangingGesture)} を使用すること */
	@Deprecated
	public void setFlickPageChangeEnabled(boolean bFlickPageChangeEnabled) {
		// true maps to FLICK_AND_SWIPE and false to DISABLE.
		setPageChangingGesture(bFlickPageChangeEnabled ? PageChangingGesture.FLICK_AND_SWIPE : PageChangingGesture.DISABLE);
	}

	public PageChangingGesture getPageChangingGesture() {
		return mPageChangingGesture;
	}

	public void setPageChangingGesture(PageChangingGesture pageChangingGesture) {
		mPageChangingGesture = pageChangingGesture;
		applyPageChangingGesture();
	}

	/**
	 * ページ送りジェスチャをビューに反映する
	 */
	private void applyPageChangingGesture() {
		// Maps the stored gesture onto the live engine; FLICK_AND_SWIPE is also the default
		// branch.
		if (mMarsView != null) {
			switch (mPageChangingGesture) {
				case FLICK:
					mMarsView.setPageChangingGesture(MarsView.PageChangingGesture.FLICK);
					break;
				case SWIPE:
					mMarsView.setPageChangingGesture(MarsView.PageChangingGesture.SWIPE);
					break;
				case DISABLE:
					mMarsView.setPageChangingGesture(MarsView.PageChangingGesture.DISABLE);
					break;
				case FLICK_AND_SWIPE:
				default:
					mMarsView.setPageChangingGesture(MarsView.PageChangingGesture.FLICK_AND_SWIPE);
					break;
			}
		} else if (mCgvView != null) {
			switch (mPageChangingGesture) {
				case FLICK:
					mCgvView.setPageChangingGesture(BookView.PageChangingGesture.FLICK);
					break;
				case SWIPE:
					mCgvView.setPageChangingGesture(BookView.PageChangingGesture.SWIPE);
					break;
				case DISABLE:
					mCgvView.setPageChangingGesture(BookView.PageChangingGesture.DISABLE);
					break;
				case FLICK_AND_SWIPE:
				default:
					mCgvView.setPageChangingGesture(BookView.PageChangingGesture.FLICK_AND_SWIPE);
					break;
			}
		}
	}

	public float getPageTransitionThreshold() {
		return mPageTransitionThreshold;
	}

	/**
	 * The value is clamped to 0.01..0.99 and then cut to two decimals before being stored and
	 * pushed to the open engine.
	 */
	@SuppressWarnings("WeakerAccess")
	public void setPageTransitionThreshold(float threshold) {
		if (threshold < MIN_PAGE_TRANSITION_THRESHOLD) {
			threshold = MIN_PAGE_TRANSITION_THRESHOLD;
		} else if (threshold > MAX_PAGE_TRANSITION_THRESHOLD) {
			threshold = MAX_PAGE_TRANSITION_THRESHOLD;
		}

		// 小数第3位以下を切り捨てる。
		BigDecimal bigDecimal = new BigDecimal(String.valueOf(threshold));
		// String.valueOf gives the short decimal form, so truncation works on the digits shown:
		// 0.567 gives 0.56, and 1.2 is first clamped to 0.99.
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);
		threshold = bigDecimal.floatValue();

		mPageTransitionThreshold = threshold;
		if (mMarsView != null) {
			mMarsView.setPageTransitionThreshold(threshold);
		} else if (mCgvView != null) {
			mCgvView.setPageTransitionThreshold(threshold);
		}
	}

	/** ページ進行方向を通知する。取得できない場合はnullが通知される。 */
	public void requestPageProgressionDirection(@NonNull final ResultCallback<PageProgressionDirection> callback) {
		// A vertically scrolling MarsView always reports TOP_TO_BOTTOM. If the progression is
		// still unknown, the answer waits for onLoadBook, or is null on critical failure.
		if (mMarsView != null) {
			if (mMarsView.isVerticalScroll()) {
				callback.accept(PageProgressionDirection.TOP_TO_BOTTOM);
				return;
			}

			PageProgression pageProgression = mMarsView.getPageProgression();
			if (pageProgression == PageProgression.LEFT_TO_RIGHT) {
				callback.accept(PageProgressionDirection.LEFT_TO_RIGHT);
				return;
			} else if (pageProgression == PageProgression.RIGHT_TO_LEFT) {
				callback.accept(PageProgressionDirection.RIGHT_TO_LEFT);
				return;
			}

			mMarsView.addStateListener(new SimpleViewerStateListener() {
				@Override
				public void onCriticalFailure() {
					if (mMarsView != null) {
						mMarsView.removeStateListener(this);
					}
					callback.accept(null);
				}

				@Override
				public void onLoadBook() {
					// On load the same checks are repeated; the listener stays registered until a
					// progression is known.
					if (mMarsView.isVerticalScroll()) {
						mMarsView.removeStateListener(this);
						callback.accept(PageProgressionDirection.TOP_TO_BOTTOM);
						return;
					}

					PageProgression pageProgression = mMarsView.getPageProgression();
					if (pageProgression != null) {
						mMarsView.removeStateListener(this);
						if (pageProgression == PageProgression.LEFT_TO_RIGHT) {
							callback.accept(PageProgressionDirection.LEFT_TO_RIGHT);
						} else {
							callback.accept(PageProgressionDirection.RIGHT_TO_LEFT);
						}
					}
				}
			});
		} else if (mCgvView != null) {
			// BookView's direction maps one to one onto the public enum.
			BookView.ProgressionDirection progressionDirection = mCgvView.getProgressionDirection();
			switch (progressionDirection) {
				case LEFT_TO_RIGHT:
					callback.accept((PageProgressionDirection.LEFT_TO_RIGHT));
					break;
				case RIGHT_TO_LEFT:
					callback.accept(PageProgressionDirection.RIGHT_TO_LEFT);
					break;
				case TOP_TO_BOTTOM:
					callback.accept(PageProgressionDirection.TOP_TO_BOTTOM);
					break;
				default:
					break;
			}
		} else {
			callback.accept(null);
		}
	}

	@Nullable
	public PageChangeListener getPageChangeListener() {
		return mPageChangeListener;
	}

	/** ページ番号の変化を通知する */
	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		mPageChangeListener = pageChangeListener;
	}

	@Nullable
	public ScrollListener getScrollListener() {
		return mScrollListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	public EndOfBookListener getEndOfBookListener() {
		return mEndOfBookListener;
	}

	public void setEndOfBookListener(EndOfBookListener endOfBookListener) {
		mEndOfBookListener = endOfBookListener;
	}

	public DrawListener getDrawListener() {
		return mDrawListener;
	}

	public void setDrawListener(DrawListener drawListener) {
		mDrawListener = drawListener;
	}

	public DrawingColor getDrawingColorOnLoading() {
		return mDrawingColor;
	}

	public void setDrawingColorOnLoading(DrawingColor color) {
		// The stored value is also used by the next BookView, in initCgvView.
		mDrawingColor = color;
		if (mCgvView != null) {
			mCgvView.setPageDrawingStyle(convertToPageDrawingStyle(color));
		}
	}

	public CustomViewListener getCustomViewListener() {
		return mCustomViewListener;
	}

	/**
	 * @param customViewListener listener
	 */
	public void setCustomViewListener(CustomViewListener customViewListener) {
		// Also passed to the open video proxy, if any.
		mCustomViewListener = customViewListener;

		if (mVideoViewProxy != null) {
			mVideoViewProxy.setCustomViewListener(customViewListener);
		}
	}

	public View getVideoLoadingProgressView() {
		return mVideoLoadingView;
	}

	/** 動画ローディング用Viewを設定 */
	public void setVideoLoadingProgressView(View videoLoadingView) {
		mVideoLoadingView = videoLoadingView;
	}

	@Nullable
	public VideoPosterProvider getDefaultVideoPosterProvider() {
		return mDefaultVideoPosterProvider;
	}

	/**
	 * video 要素に poster がない場合に使うポスター画像の提供元を設定する
	 */
	public void setDefaultVideoPosterProvider(VideoPosterProvider defaultVideoPosterProvider) {
		// Read on demand by DefaultVideoPosterProviderImpl, so the change applies to the open book
		// too.
		mDefaultVideoPosterProvider = defaultVideoPosterProvider;
	}

	/**
	 * With no point the zoom centres on the view: a 1080 x 1920 view zooms around (540, 960).
	 */
	public void setScale(float scale, @Nullable PointF scalePoint) {
		float targetX = (scalePoint != null) ? scalePoint.x : getWidth() / 2.0f;
		float targetY = (scalePoint != null) ? scalePoint.y : getHeight() / 2.0f;
		if (mMarsView != null) {
			mMarsView.zoom(targetX, targetY, scale);
		} else if (mCgvView != null) {
			// BookView zooms without animation.
			mCgvView.zoom(targetX, targetY, scale, false /*animate*/);
		}
	}

	public void setScale(float scale) {
		setScale(scale, null);
	}

	/**
	 * With no book open the scale is reported as 1.0.
	 */
	public float getScale() {
		if (mMarsView != null) {
			return mMarsView.getZoomScale();
		} else if (mCgvView != null) {
			return mCgvView.getZoomScale();
		}
		return 1.0f;
	}

	public boolean getKeepScale() {
		return mKeepScale;
	}

	/**
	 * @param keepScale 新しく表示されるページにスケールを継承するかどうか。
	 */
	public void setKeepScale(boolean keepScale) {
		// Kept for the next engine and pushed to the open one.
		mKeepScale = keepScale;
		if (mMarsView != null) {
			mMarsView.setKeepScale(keepScale);
		} else if (mCgvView != null) {
			mCgvView.setKeepScale(keepScale);
		}
	}

	/** 許容上限の倍率を返す */
	public float getMaxClampedScale() {
		return mMaxClampedScale;
	}

	/**
	 * 許容上限の倍率を設定する。
	 */
	public void setMaxClampedScale(float maxClampedScale) {
		// Stored value becomes the max scale of the open engine and of every later one.
		mMaxClampedScale = maxClampedScale;
		if (mMarsView != null) {
			mMarsView.setMaxScale(maxClampedScale);
		} else if (mCgvView != null) {
			mCgvView.setMaxScale(maxClampedScale);
		}
	}

	public boolean isPinching() {
		if (mMarsView != null) {
			return mMarsView.isPinching();
		} else if (mCgvView != null) {
			return mCgvView.isPinching();
		}
		return false;
	}

	public ScaleListener getScaleListener() {
		return mScaleListener;
	}

	/** スケール情報の変化を通知する */
	public void setScaleListener(ScaleListener scaleListener) {
		mScaleListener = scaleListener;
	}

	@SuppressWarnings("WeakerAccess")
	public void requestPageThumbnailAtNumber(int pageNumber, int width, int height, @NonNull final ResultCallback<Bitmap> callback) {
		// A page outside 1..total or a non-positive size answers null at once; page numbers become
		// zero-based indexes for the engines.
		if (pageNumber <= 0 || getTotalPageCount() < pageNumber || width <= 0 || height <= 0) {
			callback.accept(null);
		} else if (mMarsView != null) {
			mMarsView.capturePage(pageNumber - 1, width, height, new BitmapReceiver() {
				@Override
				public void onBitmapCreated(Bitmap bitmap) {
					callback.accept(bitmap);
				}
			});
		} else if (mCgvView != null) {
			mCgvView.requestPageThumbnail(pageNumber - 1, width, height, false, new LoadExecutor.ResultCallback<Bitmap>() {
				@Override
				public void accept(Bitmap bitmap) {
					callback.accept(bitmap);
				}
			});
		} else {
			callback.accept(null);
		}
	}

	/**
	 * Only MarsView supports text selection.
	 */
	public boolean isSelecting() {
		if (mMarsView == null) {
			return false;
		} else {
			return mMarsView.isSelecting();
		}
	}

	public void startSelection(float x, float y) {
		// Does nothing while a selection is already active or no MarsView is open.
		if (isSelecting()) {
			return;
		}
		PointF point = new PointF(x, y);
		if (mMarsView != null) {
			mMarsView.startSelection(point.x, point.y);
		}
	}

	public void endSelection() {
		// Clears the MarsView selection only if one is active.
		if (mMarsView == null) {
			return;
		}
		if (isSelecting()) {
			mMarsView.clearSelection();
		}
	}

	public SelectionListener getSelectionListener() {
		return mSelectionListener;
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		mSelectionListener = selectionListener;
	}

	/** CFI または SpanFormat で指定した範囲の文字列を取得する
	 * @param uri 範囲を示す "#CFI" または SpanFormat 文字列
	 * @param callback 取得した文字列。取得できない場合はnull */
	public void requestTextForRange(Uri uri, @NonNull final ResultCallback<String> callback) {
		// Span-format URIs are converted to CFI and come back here as "#"+CFI. A CFI has its
		// assertions removed and its range rearranged before MarsView reads the text; anything
		// else, or no MarsView, answers null.
		if (KoboUriHelper.isSpanFormat(uri.toString())){
			requestTextForRangeUsingSpanFormat(uri.toString(), callback);
			return;
		}

		final String cfi;
		if (uri.toString().startsWith("#")) { // 先頭の#を取り除く
			cfi = uri.toString().substring(1);
		} else {
			callback.accept(null);
			return;
		}

		if (mMarsView != null) {
			mMarsView.getTextFromCfi(
					CfiParser.rearrangeCfiRange(CfiParser.removeAssertion(cfi)),
					new MarsView.TextReceiveListener() {
				@Override
				public void onGotText(String s) {
					callback.accept(s);
				}

				@Override
				public void onFailGettingText() {
					callback.accept(null);
				}
			});
		} else {
			callback.accept(null);
		}
	}

	private void requestTextForRangeUsingSpanFormat(
			String spanFormat, @NonNull final ResultCallback<String> callback) {
		// The callback may run on the converter's worker thread.
		if (mSpanFormatConverter == null) {
			accept(callback, null);
			return;
		}
		mSpanFormatConverter.requestCfiFromSpanFormat(spanFormat, new ResultCallback<String>() {
			@Override
			public void accept(String cfi) {
				if (mMarsView == null || cfi == null) {
					BookPageView.accept(callback, null);
					return;
				}
				requestTextForRange(Uri.parse("#" + cfi), callback);
			}
		});
	}

	public SelectionHandle getStartSelectionHandle() {
		return mStartSelectionHandle;
	}

	public void setStartSelectionHandle(@Nullable SelectionHandle startSelectionHandle) {
		// null installs a default handle drawn by mSelectionHandleView.
		if (startSelectionHandle == null) {
			mStartSelectionHandle = new DefaultSelectionHandle(mSelectionHandleView, DefaultSelectionHandle.Type.START);
		} else {
			mStartSelectionHandle = startSelectionHandle;
		}
	}

	public SelectionHandle getEndSelectionHandle() {
		return mEndSelectionHandle;
	}

	public void setEndSelectionHandle(@Nullable SelectionHandle endSelectionHandle) {
		// As with the start handle, null installs a default END handle bound to the handle view.
		if (endSelectionHandle == null) {
			mEndSelectionHandle = new DefaultSelectionHandle(mSelectionHandleView, DefaultSelectionHandle.Type.END);
		} else {
			mEndSelectionHandle = endSelectionHandle;
		}
	}

	/**
	 * Creates a MarsView for the open reflowable book: fonts go in at init, the view goes under
	 * the overlays, stored settings and listeners are attached, saved highlights are reapplied and
	 * the cache is loaded last.
	 */
	@NonNull
	private MarsView initMarsView() {
		mMarsView = new MarsView(getContext());
		MarsInitParams marsInitParams = new MarsInitParams.Builder()
				.setStandardFont(mConfiguration.getStandardFontFamily())
				.setSerifFont(mConfiguration.getSerifFontFamily())
				.setSansSerifFont(mConfiguration.getSansSerifFontFamily())
				.setReplacedElementHeightQuirkEnabled(true)
				.build();
		mMarsView.init(marsInitParams);
		addView(mMarsView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mMarsView.setMaxScale(mMaxClampedScale);
		mMarsView.setSlideAnimationDuration(mSlideAnimationDuration);
		mMarsView.setCurlAnimationDuration(mCurlAnimationDuration);
		mMarsView.setPageTransitionThreshold(mPageTransitionThreshold);

		// The detector is built with the application context.
		mMarsView.setGestureDetector(new GestureDetector(getContext().getApplicationContext(), new GestureListenerImpl()));
		mMarsView.setOnRequestMovingBlockListener(new OnRequestMovingBlockListenerImpl());
		mMarsView.setOnAnalysisListener(mOnAnalysisListenerImpl);
		mMarsView.addViewerErrorListener(mViewerErrorListenerImpl);
		mMarsView.setOnDrawListener(new OnDrawListenerImpl());
		mMarsView.setSelectionEventListener(new SelectionEventListenerImpl());

		mMarsView.setOnPageChangedListener(mOnPageChangedListenerImpl);
		mMarsView.setTouchEventWithSelectingListener(new TouchEventWithSelectingListenerImpl());
		mMarsView.setDefaultVideoPosterProvider(new DefaultVideoPosterProviderImpl());
		mMarsView.setKeepScale(mKeepScale);
		mMarsView.setOnAccessScrollListener(new OnMarsAccessScrollListenerImpl());
		mMarsView.setPinchGestureListener(new OnScaleListenerImpl());
		mMarsView.setPageManipulationCompleteListener(new OnMarsPageManipulationCompleteListenerImpl());

		updateMediaPlaybackPolicy();

		mMarsView.setPageCountsCacheChangeListener(mCacheListenerImpl);
		mMarsView.setOpfErrorHandler(mOpfErrorHandler);
		mMarsView.setNavErrorHandler(mNavErrorHandler);
		mMarsView.setDisplayablePageRestrictor(mDisplayablePageRestrictor);
		// startSearch answers its callback through this listener, so it must be attached to every
		// new MarsView.
		mMarsView.addStateListener(mSearchStateListener);

		// Saved highlights are reapplied. If any uses a span-format range, all go through the
		// converter as markers only and are not stored again; otherwise they become markers
		// directly.
		ArrayList<TextHighlight> textHighlights = mTextHighlightSet.toTextHighlights();
		if (KoboUriHelper.hasSpanFormatRange(textHighlights)) {
			addTextHighlights(UriConverter.Type.SPAN_FORMAT,
					textHighlights.toArray(new TextHighlight[textHighlights.size()]),
					null, true, false);
		} else if (!textHighlights.isEmpty()) {
			mMarsView.setMarkers(convertMarkers(textHighlights));
		}

		// The stored animation and gesture are applied only now that mMarsView is assigned.
		applyPageAnimationType();
		applyPageChangingGesture();
		updateCommonConfiguration();
		updateMarsConfiguration();
		setJavaScriptResources();
		// Runs last, after the configuration and scripts are set.
		loadPageCountsCache();
		return mMarsView;
	}

	/** @return リスナー等を設定した画像ビューを返す */
	@NonNull
	private BookView initCgvView() {
		// Creates a BookView for the open fixed-layout book, under the overlays, and copies the
		// stored scale, duration, colour, threshold and cache extents into it.
		mCgvView = new BookView(getContext());
		addView(mCgvView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mCgvView.setContinuousScrollPrevSheetCacheExtent(mScrollAnimationPreviousPageCacheExtent);
		mCgvView.setContinuousScrollNextSheetCacheExtent(mScrollAnimationNextPageCacheExtent);
		mCgvView.setMaxScale(mMaxClampedScale);
		mCgvView.setKeepScale(mKeepScale);
		mCgvView.setSlideAnimationDuration(mSlideAnimationDuration);
		mCgvView.setLinkRectColor(mLinkRectColor);
		mCgvView.setPageTransitionThreshold(mPageTransitionThreshold);

		mCgvView.setTapEventListener(new TapEventListenerImpl());
		mCgvView.setOnDrawListener(new OnDrawListenerImpl());
		mCgvView.setOnPageChangedListener(mOnPageChangedListenerImpl);
		mCgvView.setOnAccessScrollListener(new OnCgvAccessScrollListenerImpl());
		mCgvView.addOnErrorListener(mOnErrorListenerImpl);
		mCgvView.setPinchGestureListener(new OnScaleListenerImpl());
		mCgvView.setPageManipulationCompleteListener(new OnCgvPageManipulationCompleteListenerImpl());

		if (mAdvertisementManager != null) {
			// Advertisement deployments are given to BookView as blank-page data only here, at
			// creation.
			mCgvView.setBlankPageData(convertToCgvBlankPageData(mAdvertisementManager.getAdvertisementDeployments()));
		}
		mCgvView.setOnDrawingAreaChangedListener(new OnDrawingAreaChangedListenerImpl());
		mCgvView.setViewerStageChangeListener(mViewerStageChangeListenerImpl);
		mCgvView.setPageDrawingStyle(convertToPageDrawingStyle(mDrawingColor));

		applyPageAnimationType();
		applyPageChangingGesture();
		updateCommonConfiguration();
		updateCgvConfiguration();
		return mCgvView;
	}

	public void setFileScrambleKey(int key) {
		mFileScrambleKey = key;
	}

	public int getFileScrambleKey() {
		return mFileScrambleKey;
	}

	public void setFileScrambleListener(FileScrambleListener fileScrambleListener) {
		mFileScrambleListener = fileScrambleListener;
	}

	public FileScrambleListener getFileScrambleListener() {
		return mFileScrambleListener;
	}

	/**
	 * Adapts MarsView's jump result to the caller's Boolean callback; a null callback is skipped
	 * by accept.
	 */
	private static class PageJumpListenerImpl implements PageJumpListener {
		@SuppressWarnings("WeakerAccess")
		ResultCallback<Boolean> mCallback;

		@SuppressWarnings("WeakerAccess")
		PageJumpListenerImpl(ResultCallback<Boolean> callback) {
			mCallback = callback;
		}

		@Override
		public void onJumpToPageFinished(boolean succeeded) {
			accept(mCallback, succeeded);
		}
	}

	/**
	 * Example: audio set to PAUSE_ON_FILE_CHANGE and video to PAUSE_ON_PAGE_CHANGE give
	 * pauseAudioOnTransition false and pauseVideoOnTransition true. Pausing in non-front items and
	 * on relayout is always on.
	 */
	private void updateMediaPlaybackPolicy() {
		if (mMarsView == null) {
			return;
		}
		mMediaPlaybackPolicy.pauseAudioOnTransition = (mAudioPlayingType != MediaPlayingType.PAUSE_ON_FILE_CHANGE);
		mMediaPlaybackPolicy.pauseAudioInNonFrontItem = true;
		mMediaPlaybackPolicy.pauseAudioOnRelayout = true;
		mMediaPlaybackPolicy.pauseVideoOnTransition = (mVideoPlayingType != MediaPlayingType.PAUSE_ON_FILE_CHANGE);
		mMediaPlaybackPolicy.pauseVideoInNonFrontItem = true;
		mMediaPlaybackPolicy.pauseVideoOnRelayout = true;
		mMarsView.setMediaPlaybackPolicy(mMediaPlaybackPolicy);
	}

	/**
	 * Scroll indicator settings apply to both engines.
	 */
	private void updateCommonConfiguration() {
		mScrollIndicatorView.setVerticalScrollIndicator(mConfiguration.getVerticalScrollIndicator());
		mScrollIndicatorView.setHorizontalScrollIndicator(mConfiguration.getHorizontalScrollIndicator());
	}

	/** Configuration の設定値を MarsView に反映する */
	private void updateMarsConfiguration() {
		// Copies the Configuration into MarsView's style object, then applyStyle at the end
		// applies the whole style in one call.
		if (mMarsView == null) {
			return;
		}

		final MarsView.ContentViewStyle style = mMarsView.getContentViewStyle();

		ContentColor textColor = ContentColor.UNSPECIFIED;
		// A configured colour value of 0 is sent as UNSPECIFIED; the same rule is used for link
		// and background colours.
		if (mConfiguration.getForegroundColor() != 0) {
			int c = mConfiguration.getForegroundColor();
			textColor = ContentColor.fromArgb(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
		}
		style.setTextColor(textColor);

		ContentColor linkTextColor = ContentColor.UNSPECIFIED;
		if (mConfiguration.getLinkForegroundColor() != 0) {
			int c = mConfiguration.getLinkForegroundColor();
			linkTextColor = ContentColor.fromArgb(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
		}
		style.setLinkTextColor(linkTextColor);

		/*
		 * 背景色の設定
		 */
		ContentColor backgroundColor = ContentColor.UNSPECIFIED;
		if (mConfiguration.getBackgroundColor() != 0) {
			int c = mConfiguration.getBackgroundColor();
			backgroundColor = ContentColor.fromArgb(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
		}
		style.setBackgroundColor(backgroundColor);
		// The page layout area uses the same background as the content.
		style.setPageLayoutAreaBackgroundColor(backgroundColor);

		style.setSelectionBackgroundColor(mConfiguration.getSelectionBackgroundColor());
		style.setSelectionTextColor(mConfiguration.getSelectionForegroundColor());

		// Font size is a percentage of 16 px: 150 gives 24, and 1 gives round(0.16) = 0, raised to
		// the minimum of 1.
		style.setBaseFontSize(Math.max(Math.round(mConfiguration.getFontSize() * DEFAULT_FONT_SIZE_PX / 100f), 1));
		style.setLineSpacing(mConfiguration.getLineHeight());

		style.setMarginTop(mConfiguration.getMargin().top);
		style.setMarginBottom(mConfiguration.getMargin().bottom);
		style.setMarginLeft(mConfiguration.getMargin().left);
		style.setMarginRight(mConfiguration.getMargin().right);

		// SINGLE and SINGLE_SCROLLABLE turn off two-page spreads, and only SINGLE_SCROLLABLE fits
		// pre-paginated pages to the side edge. Any other value shows spreads whenever the view is
		// wider than tall.
		switch (mConfiguration.getLandscapeSyntheticSpread()) {
			case SINGLE:
				style.setTwoPageSpreadEnabled(false);
				mMarsView.setFitPrepaginatedToSideEdge(false);
				break;
			case SINGLE_SCROLLABLE:
				style.setTwoPageSpreadEnabled(false);
				mMarsView.setFitPrepaginatedToSideEdge(true);
				break;
			default:
				style.setTwoPageSpreadEnabled(isLandscape());
				mMarsView.setFitPrepaginatedToSideEdge(false);
				break;
		}

		style.setColumnGap(mConfiguration.getInterpageSpace());
		style.setActiveTextSearchHighlightColor(mConfiguration.getSearchHitFocusedBackgroundColor());
		style.setActiveTextSearchColor(mConfiguration.getSearchHitFocusedForegroundColor());
		style.setInactiveTextSearchHighlightColor(mConfiguration.getSearchHitUnfocusedBackgroundColor());
		style.setInactiveTextSearchColor(mConfiguration.getSearchHitUnfocusedForegroundColor());
		style.setBlankspaceColor(mConfiguration.getBlankSpaceColor());

		// The user style sheet is appended after the built-in rules, so it comes later in the
		// cascade.
		style.setAdditionalReflowableStyle(ADDITIONAL_REFLOWABLE_STYLES + mConfiguration.getUserStyleSheet());
		style.setAdditionalFxlStyle(ADDITIONAL_FXL_STYLES + mConfiguration.getUserStyleSheet());

		switch (mConfiguration.getFontFace()) {
			case SANS_SERIF:
				style.setFontFamily(FontFamily.SANS_SERIF);
				break;
			case SERIF:
				style.setFontFamily(FontFamily.SERIF);
				break;
			default:
				style.setFontFamily(FontFamily.DEFAULT);
				break;
		}

		style.setShowsHeader(mConfiguration.getShowsHeader());
		// Page numbers are shown only when the header is shown.
		if (mConfiguration.getShowsHeader()) {
			style.setShowsPageNumber(mConfiguration.getShowsPageNumber());
		} else {
			style.setShowsPageNumber(false);
		}
		String headerFontFamily = mConfiguration.getHeaderFontFamily();
		// An empty header font family falls back to the standard font family.
		if (headerFontFamily.isEmpty()) {
			style.setHeaderFontFamily(mConfiguration.getStandardFontFamily());
		} else {
			style.setHeaderFontFamily(headerFontFamily);
		}

		// ヘッダーのテキストサイズの設定
		style.setHeaderTextSize(calculateHeaderTextSize());

		// MarsView's scroll direction comes only from the Configuration, unlike BookView, which
		// also honours the content's scroll direction.
		mMarsView.setVerticalScroll(mConfiguration.getPageAlignmentDirection() == Axis.VERTICAL);
		mMarsView.setScreenOrientation(isLandscape() ? ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT);

		// VISIBLE shows the gutter and INVISIBLE hides it; any other mode shows it only between
		// two reflowable pages.
		switch (mConfiguration.getGutterDisplayMode()) {
			case VISIBLE:
				mMarsView.setGutterMode(GutterMode.SHOW);
				break;
			case INVISIBLE:
				mMarsView.setGutterMode(GutterMode.NONE);
				break;
			default:
				mMarsView.setGutterMode(GutterMode.SHOW_IF_BOTH_REFLOWABLE);
				break;
		}

		mMarsView.applyStyle();
	}

	/**
	 * Appends the asset line by line, each ending in '\n'; an IOException is rethrown as
	 * RuntimeException.
	 */
	private void loadScript(StringBuilder sb, String fileName) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open(fileName)))) {
			for (String line; (line = reader.readLine()) != null; ) {
				sb.append(line);
				sb.append('\n');
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * コンテンツに注入する JavaScript を設定する
	 */
	private void setJavaScriptResources() {
		// Builds a script that declares a global object and lists the media kinds for the external
		// player. Example: external audio only gives ['audio'], both give ['audio', 'video'],
		// neither gives [].
		if (mMarsView == null) {
			return;
		}

		// Relies on mIsEnableMediaPlayerByMetaData having been set by openBook before
		// initMarsView.
		final boolean usesExternalAudioPlayer = isUsingExternalPlayer(mConfiguration.getAudioPlayerType());
		final boolean usesExternalVideoPlayer = isUsingExternalPlayer(mConfiguration.getVideoPlayerType());

		final StringBuilder builder = new StringBuilder();
		builder.append("var _PUBLUS_READER = {};\n");

		// 外部プレイヤーで再生するメディアの種類
		builder.append("_PUBLUS_READER.externalPlayerMedia = [");
		if (usesExternalAudioPlayer || usesExternalVideoPlayer) {
			if (usesExternalAudioPlayer) {
				builder.append("'audio'");
			}
			if (usesExternalVideoPlayer) {
				if (usesExternalAudioPlayer) {
					builder.append(", ");
				}
				builder.append("'video'");
			}
		}
		builder.append("];\n");

		loadScript(builder, "publus_reader/media_controller.js");

		// The message listener is attached before the script is injected, so messages from the
		// injected script have a receiver.
		mMarsView.setJavaScriptMessageListener(mJavaScriptMessageListener);
		mMarsView.setInjectingJavaScript(builder.toString());
	}

	/**
	 * EXTERNAL_ALWAYS always uses the external player; DEPEND_ON_CONTENTS uses it only when the
	 * book's metadata asks for it.
	 */
	private boolean isUsingExternalPlayer(Configuration.MediaPlayerType playerType) {
		return playerType == Configuration.MediaPlayerType.EXTERNAL_ALWAYS
			|| (playerType == Configuration.MediaPlayerType.DEPEND_ON_CONTENTS && mIsEnableMediaPlayerByMetaData);
	}

	/**
	 * Copies the Configuration into the open BookView, including the book's default layout;
	 * nothing happens without a BookView.
	 */
	private void updateCgvConfiguration() {
		if (mCgvView == null) {
			return;
		}

		updateDefaultLayout(mCgvView.getBook());
		// Same modes as for MarsView: the default shows spreads in landscape, SINGLE never does,
		// and SINGLE_SCROLLABLE fits to width in landscape.
		switch (mConfiguration.getLandscapeSyntheticSpread()) {
			default:
				mCgvView.setLayoutMode(isLandscape(), BookView.ScaleType.FIT_CENTER);
				break;
			case SINGLE:
				mCgvView.setLayoutMode(false, BookView.ScaleType.FIT_CENTER);
				break;
			case SINGLE_SCROLLABLE:
				mCgvView.setLayoutMode(false, isLandscape() ? BookView.ScaleType.FIT_WIDTH : BookView.ScaleType.FIT_CENTER);
				break;
		}

		// Vertically scrolling content forces vertical alignment and a page gap of 0 whatever the
		// Configuration says.
		final Axis pageAlignmentDirection = (mContentScrollDirection == ContentScrollDirection.TOP_TO_BOTTOM)
				? Axis.VERTICAL : mConfiguration.getPageAlignmentDirection();
		mCgvView.setVerticalScroll(pageAlignmentDirection == Axis.VERTICAL);
		final int pageGap = (mContentScrollDirection == ContentScrollDirection.TOP_TO_BOTTOM)
				? 0 : mConfiguration.getInterpageSpace();
		mCgvView.setPageGap(pageGap);
		mCgvView.setBackgroundColor(mConfiguration.getBlankSpaceColor());
		mCgvView.setPageLayoutAreaBackgroundColor(mConfiguration.getBackgroundColor());

		// Only VISIBLE shows the gutter (scale 1); every other mode uses 0.
		final float gutterScale = mConfiguration.getGutterDisplayMode() == Configuration.GutterDisplayMode.VISIBLE ? 1.0f : 0.0f;
		mCgvView.setGutterScale(gutterScale);

		mCgvView.setLockScrollDirection(mConfiguration.getLockScrollDirection());

		// 読み込み画像が設定されていればエラー時の画像として使う
		final Bitmap loadingImage = mConfiguration.getLoadingImage();
		// The loading image doubles as the only error image, and error images are enabled in
		// OnErrorListenerImpl at the same time.
		if (loadingImage != null) {
			mCgvView.setErrorImages(new Bitmap[] {loadingImage});
			mOnErrorListenerImpl.setErrorImageEnabled(true);
		} else {
			mCgvView.setErrorImages(null);
			mOnErrorListenerImpl.setErrorImageEnabled(false);
		}
	}

	/**
	 * DEFAULT clears the layout with null; a null book is ignored.
	 */
	private void updateDefaultLayout(Book book) {
		if (book == null) {
			return;
		}

		switch (mConfiguration.getDefaultPageLayout()) {
			case LEFT:
				book.setDefaultLayout(SheetLayout.LEFT);
				break;
			case RIGHT:
				book.setDefaultLayout(SheetLayout.RIGHT);
				break;
			case CENTER:
				book.setDefaultLayout(SheetLayout.CENTER);
				break;
			case DEFAULT:
				book.setDefaultLayout(null);
				break;
		}
	}

	/**
	 * Sends the visible BookView pages through the duplicate-checked path. The two flag arguments
	 * are whether page index 0 and the last page are visible.
	 */
	private void notifyCgvPageChanged() {
		if (mCgvView == null) {
			return;
		}

		int leadingPageIndex = mCgvView.getCurrentPageIndex();
		List<Integer> indexes = mCgvView.getCurrentPageIndexes();
		if (indexes == null) {
			return;
		}

		mOnPageChangedListenerImpl.onPageChanged(
				leadingPageIndex,
				indexes,
				indexes.contains(0),
				indexes.contains(mCgvView.getPageCount() - 1),
				true
		);
	}

	/** スパインごとの動的広告とページ番号の対応を登録する */
	private void updateDynamicAdvertisement(AbstractFixedLayoutEpubContainer container) {
		// Numbers the spine items around the advertisements. Example: [text, ad, text] registers
		// the ad at spine position 2 and maps original page 1 to position 1 and page 2 to position
		// 3.
		if (container.getPublication() == null) {
			return;
		}
		SpineItemRef[] spineItemRefs = container.getPublication().getSpineList();
		int i;
		int originalPageNumber = 1;
		for (i = 0; i < spineItemRefs.length; i++) {
			if (spineItemRefs[i].getDynamicAdvertisement() != null) {
				mDynamicAdvertisementManager.setDynamicAdvertisement(i + 1,
						spineItemRefs[i].getDynamicAdvertisement());
			} else {
				mDynamicAdvertisementManager.setPageNumberWithoutAdvertisement(originalPageNumber, i + 1);
				originalPageNumber += 1;
			}
		}
	}

	/** nullセーフ */
	private void destroyMarsView() {
		// Detaches and releases MarsView; nothing to do when none is open.
		if (mMarsView != null) {
			mMarsView.destroy();
			removeView(mMarsView);
			mMarsView = null;
		}
	}
	/** nullセーフ */
	private void destroyCgvView() {
		// BookView is paused before it is destroyed.
		if (mCgvView != null) {
			mCgvView.onPause();
			mCgvView.destroy();
			removeView(mCgvView);
			mCgvView = null;
		}
	}

	/** 0始まりの index を 1始まりのページ番号に変換し、昇順に並び替える。 */
	@NonNull
	static private int[] convertPageNumbersFromIndexes(List<Integer> indexes) {
		return convertPageNumbersFromIndexes(indexes, true);
	}

	/**
	 * 0始まりの index を 1始まりのページ番号に変換する。
	 * 必要な場合は、昇順に並び替える。
	 */
	@NonNull
	static private int[] convertPageNumbersFromIndexes(List<Integer> indexes, boolean needsSort) {
		// Example: indexes [4, 3] give [5, 4], sorted to [4, 5] when needsSort is true.
		int[] result = new int[indexes.size()];
		for (int i = 0, len = indexes.size(); i < len; ++i) {
			result[i] = indexes.get(i) + 1;
		}
		if (needsSort) {
			Arrays.sort(result);
		}
		return result;
	}

	@NonNull
	private static int[] toArray(List<Integer> list) {
		// Unboxes the list in order into a new int array.
		int[] array = new int[list.size()];
		for (int i = 0, len = list.size(); i < len; ++i) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * @return 見つからなければnull
	 */
	@Nullable
	private String getCgvConnectedUriFromContentPath(String path) {
		// Looks at the connected BookView pages. A page matches when its location equals the path,
		// or when its key equals it, or, for EPUB books, when the key's XHTML, image or PDF path
		// does; the location or key is returned, else null.
		if (mCgvView == null) {
			return null;
		}
		List<Integer> indexes = mCgvView.getConnectedPageIndexes();
		if (indexes == null) {
			return null;
		}

		final boolean isEpubBook = mCgvView.getBook() instanceof EpubBook;
		for (final int leafIndex : indexes) {
			String location = mCgvView.getLocation(leafIndex);
			if (path.equals(location)) {
				return location;
			}
			String key = mCgvView.getKey(leafIndex);
			if (key == null) {
				continue;
			}
			if (isEpubBook) {
				if (path.equals(EpubKey.getXhtmlPath(key))
						|| path.equals(EpubKey.getImagePath(key))
						|| path.equals(EpubKey.getPdfPath(key))) {
					return key;
				}
			} else {
				if (path.equals(key)) {
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * @return 該当ページがない場合は-1
	 */
	private int getPageIndexAtCgvReference(@NonNull Uri uri) {
		// Accepts three forms: a spine index mapped through the dynamic advertisements, a
		// char-index URI whose spine index is used as the page index, and anything else normalized
		// and looked up as a CFI and then as a location.
		if (mCgvView != null) {
			if (UriUtils.isSpineIndex(uri.toString())) {
				int pageNumber = UriUtils.convertToPageNumberFromSpineIndex(uri.toString());
				if (pageNumber < 1) {
					return -1;
				}
				pageNumber = mDynamicAdvertisementManager.getPageNumberWithOriginalPageNumber(pageNumber) - 1;
				return pageNumber;
			}
			MarsView.CharIndexContainer container = UriUtils.convertToCharIndexContainer(uri.toString());
			if (container != null) {
				final int pageIndex = container.spineIndex;
				// Indexes outside 0..non-blank page count - 1 give -1.
				if (0 <= pageIndex && pageIndex < mCgvView.getPageCountWithoutBlankPage()) {
					return pageIndex;
				} else {
					return -1;
				}
			}

			Uri convertedUri = UriUtils.normalizeUri(uri);
			if (convertedUri != null) {
				String tmpUri = UriUtils.convertCgvUri(convertedUri);
				// A -1 from the CFI lookup falls back to a location lookup, whose result is
				// returned as is.
				int result = mCgvView.getPageIndexFromCfi(tmpUri);
				if (result == -1) {
					result = mCgvView.getPageIndexFromLocation(tmpUri);
				}
				return result;
			}
		}
		return -1;
	}

	/** ビューが横長かどうかを調べる。 */
	private boolean isLandscape() {
		// A square view counts as portrait.
		return getWidth() > getHeight();
	}

	/**
	 * A negative setting gives half the top margin; otherwise the value is capped at 90% of it.
	 * With a top margin of 40, -1 gives 20 and 50 gives 36.
	 */
	private float calculateHeaderTextSize() {
		float setHeaderSize = mConfiguration.getHeaderTextSize();
		float maxHeaderSize = mConfiguration.getMargin().top * 0.9f;
		if (setHeaderSize < 0) {
			return mConfiguration.getMargin().top * 0.5f;
		}
		return Math.min(setHeaderSize, maxHeaderSize);
	}

	private static BookView.PageDrawingStyle convertToPageDrawingStyle(DrawingColor drawingColor) {
		if (drawingColor == DrawingColor.BACKGROUND_COLOR) {
			return BookView.PageDrawingStyle.PER_LAYER;
		} else {
			return BookView.PageDrawingStyle.ALL_AT_ONCE;
		}
	}

	/**
	 * Compares loopers, so any thread other than the main one is rejected.
	 */
	private static void throwIfNotOnMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("BookPageView must be invoked from the main thread.");
		}
	}

	@SuppressWarnings("WeakerAccess")
	private static <T> void accept(@Nullable ResultCallback<T> callback, T t) {
		if (callback != null) {
			callback.accept(t);
		}
	}

	/**
	 * @param viewerError メッセージと原因例外を取得できる
	 */
	@SuppressWarnings("WeakerAccess")
	private void onError(ViewerError viewerError) {
		// Errors are dropped when no ViewerErrorListener is set.
		if (mViewerErrorListener != null) {
			mViewerErrorListener.onError(viewerError);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Link highlights see every touch before the children do, while a BookView is open.
		if (mCgvView != null) {
			mLinkHighlightManager.onTouchEvent(e);
		}
		boolean result = super.dispatchTouchEvent(e);
		// Multi-pointer events are copied after dispatch so pinch begin and end can report finger
		// positions; the old copy is recycled first.
		if (e.getPointerCount() >= 2) {
			if (mLastMultiTouchEvent != null) {
				mLastMultiTouchEvent.recycle();
				mLastMultiTouchEvent = null;
			}
			mLastMultiTouchEvent = MotionEvent.obtain(e);
		}

		// ACTION_MOVE が処理されなかった場合は ACTION_DOWN として再送する
		if (!result && e.getAction() == MotionEvent.ACTION_MOVE) {
			// A MOVE that no child handled is sent again as a DOWN so a child can start handling
			// the gesture from this point; the copy is recycled after use.
			MotionEvent ev = MotionEvent.obtain(e);
			ev.setAction(MotionEvent.ACTION_DOWN);
			super.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// On ACTION_UP the link highlights are refreshed from the current BookView pages.
		if (mCgvView != null
				&& e.getAction() == MotionEvent.ACTION_UP) {
			List<BookView.PageStatus> statuses = mCgvView.getCurrentPageStatuses();
			if (statuses != null) {
				mLinkHighlightManager.updateLinkHighlightView(statuses, mCgvView.isAnimating());
			}
		}
		return result;
	}

	/**
	 * コンテンツ用広告情報を設定する。
	 * @param json JSON形式の広告配置情報
	 * @return 設定成否。内容がエラーのときはfalseを返す。
	 */
	public boolean setAdvertisementDeployments(String json) {
		// Each call builds a new manager. A failed load leaves no manager and returns false; a
		// BookView already open does not receive the new blank-page data until the next
		// initCgvView.
		if (mAdvertisementManager != null) {
			mAdvertisementManager = null;
		}
		mAdvertisementManager = new AdvertisementManager(this);
		if (!mAdvertisementManager.loadAdvertisementDeployments(json)) {
			mAdvertisementManager = null;
			return false;
		}
		return true;
	}

	public AdvertisementDeployment[] getAdvertisementDeployments() {
		// With no manager an empty array is returned, never null.
		if (mAdvertisementManager == null) {
			return new AdvertisementDeployment[0];
		}
		return mAdvertisementManager.getAdvertisementDeployments();
	}

	public void setAdvertisementViewProvider(AdvertisementViewProvider provider) {
		mAdvertisementViewProvider = provider;
	}

	public AdvertisementViewProvider getAdvertisementViewProvider() {
		return mAdvertisementViewProvider;
	}

	/**
	 * 広告の配置情報をBookView用に変換する
	 * @param deployments 既存の広告情報
	 * @return BookView用広告情報
	 */
	@Nullable
	private BlankPageData[] convertToCgvBlankPageData(AdvertisementDeployment[] deployments) {
		// An afterPage greater than -2 becomes a blank page after index afterPage - 1 (afterPage 5
		// gives 4). Only the first entry equal to -2 is kept, and it is put first; lower values
		// are skipped.
		if (deployments == null) {
			return null;
		}

		ArrayList<BlankPageData> blankPageDataList = new ArrayList<>();
		boolean isSetLeadPage = false;
		for (AdvertisementDeployment deployment : deployments) {
			if (deployment.afterPage > -2) {
				BlankPageData blankPageData = new BlankPageData("advertisement-" + deployment.id, deployment.afterPage - 1);
				blankPageDataList.add(blankPageData);
			} else if (deployment.afterPage == -2 && !isSetLeadPage) {
				BlankPageData blankPageData = new BlankPageData("advertisement-" + deployment.id, -2);
				// 先頭に追加する
				blankPageDataList.add(0, blankPageData);
				isSetLeadPage = true;
			}
		}

		return blankPageDataList.toArray(new BlankPageData[0]);
	}

	/**
	 * @param pageNumber ページ番号
	 * @return 動的広告。ない場合はnull
	 */
	@Nullable
	public DynamicAdvertisement getDynamicAdvertisement(int pageNumber) {
		// Only the upper bound is checked against the total page count; the lookup itself decides
		// lower values.
		if (getTotalPageCount() < pageNumber) {
			return null;
		}

		return mDynamicAdvertisementManager.getDynamicAdvertisement(pageNumber);
	}

	/**
	 * 保持しているハイライトデータをJSON文字列で取得
	 */
	@UiThread
	public String getTextHighlightData() {
		// Serializes the saved highlights, texts included, in the format setTextHighlightData
		// accepts.
		return mTextHighlightSet.toString();
	}

	/**
	 * ハイライトデータを設定する
	 * @param data ハイライトデータのJSON配列文字列。不正な場合は無視する
	 */
	@AnyThread
	public void setTextHighlightData(String data) {
		// Invalid JSON keeps the previous set. A valid set replaces it without changing markers
		// already shown; it is reapplied when the next MarsView is created.
		try {
			JSONArray array = new JSONArray(data);
			mTextHighlightSet = new TextHighlightSet(array);
		} catch (JSONException ignore) {
			// Do nothing.
		}
	}

	/**
	 * Span-format highlights are converted, marked and saved with their texts; the callback
	 * reports whether every step succeeded.
	 */
	@UiThread
	public void addTextHighlights(TextHighlight[] textHighlights, ResultCallback<Boolean> callback) {
		addTextHighlights(UriConverter.Type.SPAN_FORMAT, textHighlights, callback, false, false);
	}

	/**
	 * Converts the ranges to CFI, replaces MarsView's markers with the converted ones and then,
	 * unless marker-only, fetches each range's text before saving. The callback gets false when
	 * nothing converts.
	 */
	@UiThread
	private void addTextHighlights(final UriConverter.Type type, final TextHighlight[] textHighlights, final ResultCallback<Boolean> callback, final boolean isSetMarkerOnly, final boolean temporary) {
		if (mMarsView == null || mHighlightUriConverter == null) {
			accept(callback, false);
			return;
		}
		// Highlight ids serve as request ids, so removeTextHighlights can cancel a pending
		// conversion by marker id.
		final UriConverter.RequestData[] requestData = new UriConverter.RequestData[textHighlights.length];
		for (int i = 0; i < textHighlights.length; ++i) {
			requestData[i] = new UriConverter.RequestData(textHighlights[i].id, textHighlights[i].range);
		}

		mHighlightUriConverter.request(type, requestData, temporary, new UriConverter.Callback() {
			@Override
			public void onConverted(final UriConverter.ResponseData[] result) {
				if (mMarsView == null || result == null) {
					accept(callback, false);
					return;
				}

				// 変換に成功した数を数える
				int convertedResultSize = 0;
				// Responses are matched to requests by position, so result[i] belongs to
				// textHighlights[i].
				for (UriConverter.ResponseData data : result) {
					if (data.mCfi != null) {
						++convertedResultSize;
					}
				}

				if (convertedResultSize == 0) {
					accept(callback, false);
					return;
				}

				// Keeps only highlights whose range converted, now carrying the CFI in place of
				// the original range.
				TextHighlight[] convertedHighlights = new TextHighlight[convertedResultSize];
				int outputIndex = 0;
				for (int i = 0; i < requestData.length; ++i) {
					String cfi = result[i].mCfi;
					if (cfi != null) {
						convertedHighlights[outputIndex] = new TextHighlight(textHighlights[i].id, cfi, textHighlights[i].type, textHighlights[i].color);
						++outputIndex;
					}
				}
				ArrayList<Marker> markers = convertMarkers(Arrays.asList(convertedHighlights));
				mMarsView.setMarkers(markers);

				// Marker-only calls succeed only when every range converted: 3 of 3 gives true, 2
				// of 3 gives false.
				if (isSetMarkerOnly) {
					accept(callback, textHighlights.length == convertedResultSize);
					return;
				}

				// 各範囲の文字列を取得してからハイライトデータに追加する
				final String[] texts = new String[result.length];
				// Single-element arrays act as counters the anonymous callbacks can update; texts
				// keeps the response positions so results line up.
				final int[] count = new int[1];
				final boolean[] anyError = new boolean[1];

				final TextHighlight[] currentHighlights = convertedHighlights;
				for (int i1 = 0; i1 < result.length; ++i1) {
					final int index = i1;
					if (result[index].mCfi == null) {
						continue;
					}
					final Uri uri = Uri.parse('#' + result[index].mCfi);
					requestTextForRange(uri, new ResultCallback<String>() {
						@Override
						public void accept(String text) {
							if (text != null) {
								texts[index] = text;
							} else {
								texts[index] = "";
								anyError[0] = true;
							}
							// Completes when the answers equal the converted count. Example: 3
							// requested and 2 converted finish on the second text answer.
							if (++count[0] == currentHighlights.length) {
								// 結果がすべて返ってきたとき
								for (int i = 0; i < textHighlights.length; ++i) {
									// The original highlight, not its CFI form, is saved with its
									// text; a failed text is saved as "" and makes the result
									// false.
									if (result[i].mCfi != null) {
										mTextHighlightSet.addHighlight(textHighlights[i], texts[i]);
									}
								}
								boolean fullySucceeded = anyError[0] == false;
								BookPageView.accept(callback, fullySucceeded);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 本文のテキストの範囲を一時的にマーカー表示する。ハイライトデータには保存しない。
	 * @param textHighlights 表示するハイライト。
	 */
	@UiThread
	public void addTemporaryTextHighlights(TextHighlight[] textHighlights, ResultCallback<Boolean> callback) {
		// Temporary highlights use DOM-position ranges and are only marked: they are never saved
		// and are passed to the converter as temporary.
		addTextHighlights(UriConverter.Type.DOM_POSITION, textHighlights, callback, true, true);
	}

	/**
	 * 本文のテキストのマーカー表示を解除する。
	 * @param markerIds 取り除くマーカーIDの配列。
	 * @param callback nullのIDが含まれていた場合はfalseが返る。
	 */
	@UiThread
	public void removeTextHighlights(String[] markerIds, ResultCallback<Boolean> callback) {
		// With no MarsView there is nothing to remove, and success is reported.
		if (mMarsView == null) {
			if (callback != null) {
				callback.accept(true);
			}
			return;
		}
		boolean succeeded = true;
		// A null id fails the result but the other ids are still removed from the saved set, the
		// converter queue and the markers.
		for (String markerId : markerIds) {
			if (markerId == null) {
				succeeded = false;
			} else {
				mTextHighlightSet.removeHighlight(markerId);
				if (mHighlightUriConverter != null) {
					mHighlightUriConverter.cancelById(markerId);
				}
				mMarsView.unmark(markerId);
			}
		}
		if (callback != null) {
			callback.accept(succeeded);
		}
	}

	public void setLinkAreaHighlightViewProvider(LinkAreaHighlightViewProvider provider) {
		mLinkHighlightManager.setLinkAreaHighlightViewProvider(provider);
	}

	@Nullable
	public LinkAreaHighlightViewProvider getLinkAreaHighlightViewProvider() {
		return mLinkHighlightManager.getLinkAreaHighlightViewProvider();
	}

	public int getLinkRectColor() {
		return mLinkRectColor;
	}

	/**
	 * リンク部分を塗りつぶす際の色を指定します。
	 * @param color 色指定
	 */
	public void setLinkRectColor(int color) {
		// Stored for later BookViews and pushed only when a BookView is open.
		mLinkRectColor = color;

		if (mMarsView == null && mCgvView != null) {
			mCgvView.setLinkRectColor(color);
		}
	}

	/**
	 * 全体検索開始
	 * @param query 検索クエリ
	 * @param option 検索オプション
	 * @param callback 検索結果
	 */
	@UiThread
	public void startSearch(String query, @SuppressWarnings("UnusedParameters")int contextLength, Set<SearchOption> option,
			final ResultCallback<SearchResult> callback) {
		// The old search is cleared and its pending callbacks failed before the new callback is
		// set, so each callback gets exactly one answer. With no MarsView the error status comes
		// with 0 and not -1.
		if (mMarsView != null) {
			// 前回の検索とリスナーを破棄する
			mMarsView.clearSearch();
			clearSearchListeners();

			setStartSearchCallback(callback);
			mMarsView.searchText(query,
					!option.contains(SearchOption.IGNORE_CASE), // isCaseSensitive
					option.contains(SearchOption.WRAP));        // shouldWrap
		} else {
			callback.accept(new SearchResult(SearchResult.Status.ERROR, 0));
		}
	}

	/**
	 * 次の検索位置へ移動
	 * @param callback 移動完了時に呼ばれるコールバック
	 */
	public void searchNext(ResultCallback<SearchResult> callback) {
		// Each call adds its own one-shot listener; MarsView answers through it when the focus
		// moves.
		if (mMarsView != null) {
			addSearchFocusChangeListener(callback);
			mMarsView.focusNextMatch();
		} else {
			callback.accept(new SearchResult(SearchResult.Status.ERROR, 0));
		}
	}

	/** 前の検索位置へ移動
	 * @see #searchNext(ResultCallback)
	 */
	public void searchPrevious(ResultCallback<SearchResult> callback) {
		if (mMarsView != null) {
			addSearchFocusChangeListener(callback);
			mMarsView.focusPrevMatch();
		} else {
			callback.accept(new SearchResult(SearchResult.Status.ERROR, 0));
		}
	}

	/** 検索ハイライトの除去
	 * 未処理の検索コールバックはエラーとして処理する
	 */
	public void endSearch() {
		// Pending search callbacks are answered with ERROR after the search highlights are
		// cleared.
		if (mMarsView != null) {
			mMarsView.clearSearch();
			clearSearchListeners();
		}
	}

	/** 未処理の検索関係コールバックを一括処理する */
	private void clearSearchListeners() {
		// The listener list is copied and cleared before the listeners are failed, so none is
		// answered twice.
		mSearchStateListener.setSearchCallback(null);
		ArrayList<SearchFocusChangeListener> listeners = new ArrayList<>(mSearchFocusChangeListenerList);
		mSearchFocusChangeListenerList.clear();
		for (SearchFocusChangeListener listener : listeners) {
			listener.notifyFocusChangeError();
		}
	}

	/**
	 * カスタムビューで動画再生
	 */
	public void playWithCustomView(Uri uri) {
		// Internally played media is paused after the custom view starts.
		if(mVideoViewProxy != null) {
			mVideoViewProxy.play(uri.toString());
		}
		pauseInternalMediaIfNecessary();
	}

	private void setStartSearchCallback(ResultCallback<SearchResult> callback) {
		// Ignored when no MarsView is open, so no callback is stored that could never be answered.
		if (mMarsView == null) {
			return;
		}
		mSearchStateListener.setSearchCallback(callback);
	}

	private void addSearchFocusChangeListener(ResultCallback<SearchResult> callback) {
		// The listener is tracked in the list so clearSearchListeners can fail it later.
		if (mMarsView == null) {
			return;
		}
		SearchFocusChangeListener listener = new SearchFocusChangeListener(callback);
		mSearchFocusChangeListenerList.add(listener);
		mMarsView.addStateListener(listener);
	}

	/**
	 * ダウンロードが完了したファイルを含むページを再読み込みする
	 * @param path ダウンロードが完了したファイルのパス
	 */
	public void onDownloadFinished(String path) {
		// While BookView is analysing, everything is reloaded; otherwise only the page linked to
		// the downloaded path, and nothing when no page matches.
		if (mCgvView == null) {
			return;
		}
		if (mCgvView.isAnalyzing()) {
			mCgvView.reload(null);
			return;
		}
		String connectedUri = getCgvConnectedUriFromContentPath(path);
		if (connectedUri == null) {
			return;
		}
		mCgvView.reload(connectedUri);
	}

	public void setExternalMediaPlayerListener(ExternalMediaPlayerListener externalMediaPlayerListener) {
		mExternalMediaPlayerListener = externalMediaPlayerListener;
	}

	public ExternalMediaPlayerListener getExternalMediaPlayerListener() {
		return mExternalMediaPlayerListener;
	}

	public void postMessage(String message) {
	}

	public void setMessageListener(ContentMessageListener listener) {
	}

	public ContentMessageListener getMessageListener() {
		return null;
	}

	/**
	 * SpanFormat 形式と CFI 形式を非同期に相互変換する
	 */
	private static class SpanFormatConverter {
		/**
		 * Converts between span-format and CFI strings. Span to CFI goes through its own
		 * UriConverter; CFI to span is built directly, or by parsing the XHTML on a single worker
		 * thread when the CFI has no span ids.
		 */
		private final FileProvider mFileProvider;
		private final SpineItemRef[] mSpineItemRefs;
		private final XhtmlDocumentCache mXhtmlDocumentCache;
		private final UriConverter mConverter;
		/**
		 * One worker thread, so documents are parsed one at a time.
		 */
		private final ExecutorService mExecutorService;
		private int mId = 1;

		SpanFormatConverter(
				final FileProvider fileProvider, SpineItemRef[] spineItemRefs,
				XhtmlDocumentCache xhtmlDocumentCache) {
			mFileProvider = fileProvider;
			mSpineItemRefs = spineItemRefs;
			mXhtmlDocumentCache = xhtmlDocumentCache;
			// This UriConverter shares the XHTML cache with the other converters made in openBook.
			mConverter = new UriConverter(fileProvider, spineItemRefs, xhtmlDocumentCache);
			// Worker threads run at one below normal priority.
			mExecutorService = Executors.newFixedThreadPool(1, new ThreadFactory() {
				@Override
				public Thread newThread(@NonNull Runnable r) {
					Thread thread = new Thread(r);
					thread.setPriority(Thread.NORM_PRIORITY - 1);
					return thread;
				}
			});
		}

		@AnyThread
		void requestCfiFromSpanFormat(String spanFormat, @NonNull final ResultCallback<String> callback) {
			// Each request gets a new id such as "id1", then "id2".
			UriConverter.RequestData[] requestData = new UriConverter.RequestData[] {
					new UriConverter.RequestData("id" + mId, spanFormat)
			};

			mConverter.request(UriConverter.Type.SPAN_FORMAT, requestData, false, new UriConverter.Callback() {
				@Override
				public void onConverted(UriConverter.ResponseData[] result) {
					// A null result array answers null; otherwise the single response's CFI is
					// passed on, which may itself be null.
					callback.accept((result != null) ? result[0].mCfi : null);
				}
			});
			++mId; // 排他制御なしでidを増加
		}

		@UiThread
		void close() {
			// Closes the converter and stops the executor from taking new tasks.
			mConverter.close();
			mExecutorService.shutdown();
		}

		/**
		 * CFI文字列を非同期にSpanFormatに変換する
		 * @param cfi cfi形式のテキスト
		 * @param callback 変換した文字列。変換できない場合はnull
		 */
		@AnyThread
		void requestSpanFormatFromCfi(final String cfi, final ResultCallback<String> callback) {
			// splitCfiRange must give exactly three parts, the shared path and the start and end
			// tails; otherwise the answer is null.
			List<String> parts = CfiParser.splitCfiRange(cfi);
			if (parts.size() != 3) {
				callback.accept(null);
				return;
			}
			final String path = convertXhtmlPathFromCfi(cfi);
			if (path == null) {
				callback.accept(null);
				return;
			}
			// Each end path is the shared path followed by its own tail.
			final String startPath = parts.get(0) + parts.get(1);
			final String endPath = parts.get(0) + parts.get(2);

			// When both ends already name span ids the span format is built at once on the calling
			// thread. Example: ids s1 and s2 with offsets 4 and 10 give
			// "path#-span-format-/s1-4/s2-10".
			if (KoboUriHelper.hasKoboSpanId(startPath) && KoboUriHelper.hasKoboSpanId(endPath)) {
				String[] koboSpanIds = KoboUriHelper.extractKoboSpanIdFromCfi(cfi);
				// One id means both ends are in the same span; zero or more than two answer null.
				if (koboSpanIds.length == 0 || koboSpanIds.length > 2) {
					callback.accept(null);
					return;
				}
				String startSpanId = koboSpanIds[0];
				String endSpanId = (koboSpanIds.length == 1) ? koboSpanIds[0] : koboSpanIds[1];
				// Offsets are the text after the last ':' of each end path; a missing offset
				// answers null.
				String startOffset = StringUtils.substringAfterLast(startPath, ":", "");
				String endOffset = StringUtils.substringAfterLast(endPath, ":", "");
				if (startOffset.isEmpty() || endOffset.isEmpty()) {
					callback.accept(null);
					return;
				}
				callback.accept(path + '#' + "-span-format-/" + startSpanId + "-" + startOffset + "/" + endSpanId + "-" + endOffset);
				return;
			}

			// Other CFIs are resolved on the worker thread, so the callback runs there.
			mExecutorService.execute(new Runnable() {
				@Override
				public void run() {
					XhtmlDocument document = loadXhtmlDocument(path);
					if (document == null) {
						callback.accept(null);
						return;
					}

					XhtmlDocument.Node startNode = document.getEpubCfiNode(startPath);
					XhtmlDocument.Node endNode = document.getEpubCfiNode(endPath);
					if (startNode == null || endNode == null) {
						callback.accept(null);
						return;
					}

					String startOffset;
					String spanId;
					{
						// A text node has no name, so its parent element's id is used.
						String tagName = startNode.getId();
						if (startNode.getName() == null) {
							//noinspection ConstantConditions
							tagName = startNode.getParent().getId();
						}
						XhtmlDocument.Node koboSpanNode = (tagName != null) ? document.getKoboSpanNode(tagName) : null;
						if (koboSpanNode != null) {
							spanId = tagName;
							startOffset = StringUtils.substringAfterLast(startPath, ":", "");
						} else {
							// When the start is not in a span, it moves forward to the next span
							// before the end node and starts at offset 0; a span without text
							// answers null.
							startNode = document.findNextKoboSpanNode(startNode, endNode);
							if (startNode == null) {
								callback.accept(null);
								return;
							}
							spanId = startNode.getId();
							XhtmlDocument.Node child = startNode.findText(0);
							if (child == null) {
								callback.accept(null);
								return;
							}
							startOffset = "0";
						}
					}
					if (startOffset.isEmpty()) {
						callback.accept(null);
						return;
					}

					String endId;
					String endOffset;
					{
						String tagName = endNode.getId();
						if (endNode.getName() == null) {
							//noinspection ConstantConditions
							tagName = endNode.getParent().getId();
						}
						XhtmlDocument.Node koboSpanNode = (tagName != null) ? document.getKoboSpanNode(tagName) : null;
						if (koboSpanNode != null) {
							endId = tagName;
							endOffset = StringUtils.substringAfterLast(endPath, ":", "");
						} else {
							// When the end is not in a span, it moves back to the previous span
							// after the start, and the offset is the length of that span's first
							// text node, which points at its end.
							endNode = document.findPreviousKoboSpanNode(endNode, startNode);
							if (endNode == null) {
								callback.accept(null);
								return;
							}
							endId = endNode.getId();
							XhtmlDocument.Node child = endNode.findText(0);
							if (child == null) {
								callback.accept(null);
								return;
							}
							endOffset = Integer.toString(child.getTextLength());
						}
					}
					if (endOffset.isEmpty()) {
						callback.accept(null);
						return;
					}
					String spanFormat = path + '#' + "-span-format-/" + spanId + "-" + startOffset + "/" + endId + "-" + endOffset;

					callback.accept(spanFormat);
				}
			});
		}

		@Nullable
		private String convertXhtmlPathFromCfi(String cfi) {
			// The spine index read from the CFI must lie within the spine list; it gives the
			// manifest path of that item.
			int spineIndex = CfiParser.getSpineIndex(cfi);
			if (0 <= spineIndex && spineIndex < mSpineItemRefs.length) {
				return mSpineItemRefs[spineIndex].getManifestItem().getPath();
			}
			return null;
		}

		/**
		 * @param path Xhtmlファイルのパス
		 * @return 読み込めなかった場合はnull
		 */
		@Nullable @WorkerThread
		private XhtmlDocument loadXhtmlDocument(String path) {
			// Cached documents are shared with the other converters. Parse failures, runtime ones
			// included, give null and are not cached.
			XhtmlDocument document;
			document = mXhtmlDocumentCache.get(path);
			if (document != null) {
				return document;
			}

			try {
				document = XhtmlDocument.parse(mFileProvider, path);
			} catch (IOException | XmlPullParserException | RuntimeException e) {
				return null;
			}
			mXhtmlDocumentCache.put(path, document);
			return document;
		}

	}

	/**
	 * UriConverterを利用してページジャンプ用のUriをCFIに変換するラッパークラス
	 */
	private static class PageJumpUriConverter {
		/**
		 * Every request uses the fixed id "id", so cancel targets any jump conversion still
		 * pending; goPageAtReference relies on this to keep only the latest jump.
		 */
		private final UriConverter mConverter;

		@SuppressWarnings("WeakerAccess")
		PageJumpUriConverter(final FileProvider fileProvider, SpineItemRef[] spineItemRefs,
				XhtmlDocumentCache xhtmlDocumentCache) {
			mConverter = new UriConverter(fileProvider, spineItemRefs, xhtmlDocumentCache);
		}

		@AnyThread
		void request(UriConverter.Type type, String uri, @NonNull final ResultCallback<String> callback) {
			// The fixed id is the one cancel() passes to cancelById.
			String id = "id";
			UriConverter.RequestData[] requestData = new UriConverter.RequestData[] {
					new UriConverter.RequestData(id, uri)
			};

			mConverter.request(type, requestData, false, new UriConverter.Callback() {
				@Override
				public void onConverted(UriConverter.ResponseData[] result) {
					// Same answer rule as in SpanFormatConverter: null results give null,
					// otherwise the first response's CFI.
					callback.accept((result != null) ? result[0].mCfi : null);
				}
			});
		}

		@UiThread
		void cancel() {
			mConverter.cancelById("id");
		}

		@UiThread
		void close() {
			mConverter.close();
		}
	}

	/**
	 * @return 再生に使う絶対 Uri。取得できない場合はnull
	 */
	@Nullable
	public Uri getUriForMediaPlayer(final Uri jsUri) {
		// The script's URI is resolved through the video proxy; with no proxy or no absolute form
		// the result is null.
		if (mVideoViewProxy == null) {
			return null;
		}
		URI absolutizedUri = mVideoViewProxy.getAbsolutizedUri(jsUri.toString());
		if (absolutizedUri == null) {
			return null;
		}
		return Uri.parse(absolutizedUri.toString());
	}
}
