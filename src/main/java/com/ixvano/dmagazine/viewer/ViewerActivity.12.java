package com.ixvano.dmagazine.viewer;

import android.graphics.Point;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import java.util.ArrayList;
import java.util.List;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;

import timber.log.Timber;

public class ViewerActivity extends BaseCompatActivity implements
		ViewerTitleFragment.ViewerTitleCallbacks, ViewerMenuFragment.ViewerCallbacks,
		ViewerFontSizeSettingFragment.OnFragmentInteractionListener, ViewerSettingMenuFragment.OnFragmentInteractionListener,
		ViewerIllustrationZoomView.Listener, ViewerMenuFragment.PageSeekBarTrackingListener,
		ViewerTextSearchView.OnFragmentInteractionListener,
		ViewerScalerFragment.OnFragmentInteractionListener,
		ViewerLeftScalerFragment.OnFragmentInteractionListener,
		ViewerContentsFragment.ViewerContentsCallbacks,
		ViewerBookmarkFragment.ViewerBookmarkCallbacks,
		MagazineIntroductionFragment.OnFragmentInteractionListener,
		BwPageView.BwPageViewCallbacks,
		ViewerStartingFragment.Listener,
		ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
		ContentEventListener, AppLockEventListener {

	@Nullable
	Product mProduct = null;

	@Nullable
	ContentInfo mContentInfo;

	@Nullable
	CmsImprovedContentInfo mImprovedContentInfo;

	@Nullable
	ContentInfo mContentCommonInfo;

	ActivityViewerBinding mBinding;

	StorageType mStorageType = StorageType.INTERNAL;

	private SparseArray<ArticleNoInfo> mArticleNoInfoMap;

	private LinearLayoutManager mLayoutManager;
	@Nullable
	private ViewerThumbnailChangeFragment mViewerThumbnailChangeFragment;

	private enum Direction {
		DIRECTION_UP, DIRECTION_DOWN,
	}

	private enum CreateListMenuType {
		None,
		CreateHalfList,
		CreateNormalList
	}

	private enum ThumbnailScaling {
		SWIPE,
		TAP,
	}

	private final MenuResizeAnime mResizeAnime = new MenuResizeAnime();

	/**
	 * This records the swipe range on one axis. mUpYLeftX holds the smallest position seen and
	 * mDownYRightX the largest.
	 */
	private class SwipeCoordinate {

		float mUpYLeftX = 0F;
		float mDownYRightX = 0F;
		float mStarting = 0F;
		Direction mDirection = null;

		SwipeCoordinate() {
		}

		/**
		 * This resets both extremes to the start of the gesture.
		 */
		void setStarting(float starting) {
			this.mStarting = starting;
			this.mDownYRightX = starting;
			this.mUpYLeftX = starting;
		}

		void setMinMax(float pos) {
			if (pos < this.mUpYLeftX) {
				this.mUpYLeftX = pos;
			}
			if (pos > this.mDownYRightX) {
				this.mDownYRightX = pos;
			}
		}

		@Override
		public String toString() {
			return "{"
					+ ", mUpYLeftX=" + mUpYLeftX
					+ ", mDownYRightX=" + mDownYRightX
					+ ", mStarting=" + mStarting
					+ ", mDirection=" + mDirection
					+ "}";
		}
	}

	private SwipeCoordinate mPointX = null;
	private SwipeCoordinate mPointY = null;
	/**
	 * This is true from the moment a swipe is recognised until the next DOWN or UP.
	 */
	private boolean mEventSkip = false;
	private ArrayList<RecyclerAdapterThumbnail.Item> _thumbnailList;
	@Nullable
	private volatile RecyclerAdapterThumbnail _thumbnailRecyclerAdapter;
	private boolean mIsShowToc = false;

	/**
	 * Builds the thumbnail item list: a header, one item per TOC entry or per page, and a footer.
	 */
	private void prepareThumbnail() {
		Timber.d("start prepareThumbnail()");
		final int poLast = getPoLastFromCdb();
		// Pages plus header and footer
		_thumbnailList = new ArrayList<>(poLast + 2);

		final int space = getThumbnailHeaderFooterSpace();

		RecyclerAdapterThumbnail.OnItemClickListener onItemClickListener = new RecyclerAdapterThumbnail.OnItemClickListener() {
			@Override
			public void onItemClicked(View v) {
			}
		};

		_thumbnailList.add(new RecyclerAdapterThumbnail.HeaderItem(space, onItemClickListener));

		RecyclerAdapterThumbnail.OnThumbnailItemClickListener onThumbnailItemClickListener = new RecyclerAdapterThumbnail.OnThumbnailItemClickListener() {
			@Override
			public void onClickedThumbnail(View v, String UserFriendlyPageNo, int poStart) {
				ViewerManager.goSpecificPage(poStart, ViewerActivity.this, new ViewerManager.Callback() {
					@Override
					public void onFinished(boolean result, String finalArticleNo) {
						resetThumbnailView();
						menuAndBottomSheetAndTitleOn();
					}
				});
			}

			@Override
			public void onItemClicked(View v) {
			}
		};

		if (mIsShowToc) {
			ContentInfoCache cdb = ContentInfoUtility.getContentInfoCache(mProduct);

			if (ContentInfoManager.isExistContentInfoInCdb(mProduct, mStorageType)) {
				if (mImprovedContentInfo.getSortedIndexes() != null) {
					int index = 1;
					for (IndexInfo indexInfo : mImprovedContentInfo.getSortedIndexes()) {
						// The index is raised before the skip check, so an entry with poStart
						// below 1 still uses up a number. For example, entries with poStart 3, 0,
						// 7 get the numbers 1 and 3.
						index++;
						int poStart = indexInfo.getPoStart();
						if (poStart < 1) {
							continue;
						}
						RecyclerAdapterThumbnail.ThumbnailItem item = new RecyclerAdapterThumbnail.ThumbnailItem(mProduct,
								poStart, index - 1, indexInfo.mIndexName, getPageNo(mProduct, poStart), SelectType.NONE,
								onThumbnailItemClickListener);
						_thumbnailList.add(item);
					}
				}
			} else {
				int index = 1;
				for (String articleNo : mContentInfo.mArticleNo) {
					@Nullable final ArticleNoInfo articleNoInfo;
					if (cdb != null) {
						articleNoInfo = cdb.mArticleNoInfoMap.get(articleNo);
					} else {
						articleNoInfo = null;
					}

					if (articleNoInfo != null) {
						RecyclerAdapterThumbnail.ThumbnailItem item = new RecyclerAdapterThumbnail.ThumbnailItem(mProduct,
								articleNoInfo.mPoStart, index, articleNoInfo.mName, getPageNo(mProduct, articleNoInfo.mPoStart),
								SelectType.NONE, onThumbnailItemClickListener);
						_thumbnailList.add(item);
						// The number also advances for placeholder entries, so it always matches
						// the article's position in mArticleNo.
						index++;
					} else {
						// Placeholder entry for an article without info
						RecyclerAdapterThumbnail.ThumbnailItem item = new RecyclerAdapterThumbnail.ThumbnailItem(new Product(),
								1, index, "-", "", SelectType.NONE, onThumbnailItemClickListener);
						_thumbnailList.add(item);
						index++;
					}
				}
			}
		} else {
			// This adds one item per page, 1 to poLast. When poLast is 0, the list holds only the
			// header and the footer.
			for (int index1=1; index1 <= poLast; index1++) {
				RecyclerAdapterThumbnail.ThumbnailItem item = new RecyclerAdapterThumbnail.ThumbnailItem(mProduct,
						index1, String.valueOf(index1), getPageNo(mProduct, index1), SelectType.NONE, onThumbnailItemClickListener);
				_thumbnailList.add(item);
			}
		}

		_thumbnailList.add(new RecyclerAdapterThumbnail.FooterItem(space, onItemClickListener));
	}

	private void prepareThumbnailInner() {
		if (_thumbnailList.isEmpty()) {
			return;
		}
		// The half or normal size of the old adapter carries over to the new one.
		if (_thumbnailRecyclerAdapter != null && _thumbnailRecyclerAdapter.isHalf()) {
			_thumbnailRecyclerAdapter = new RecyclerAdapterThumbnail(this, _thumbnailList, mStorageType, getAspect(), getThumbnailWidthMargin());
			_thumbnailRecyclerAdapter.setThumbnailHeight(getThumbnailHeight(CreateListMenuType.CreateHalfList));
			_thumbnailRecyclerAdapter.setHalf(true);
		} else {
			_thumbnailRecyclerAdapter = new RecyclerAdapterThumbnail(this, _thumbnailList, mStorageType, getAspect(), getThumbnailWidthMargin());
			_thumbnailRecyclerAdapter.setThumbnailHeight(getThumbnailHeight(CreateListMenuType.CreateNormalList));
		}

		mLayoutManager = new PreLoadLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mBinding.thumbnailView.setLayoutManager(mLayoutManager);

		mBinding.thumbnailView.setAdapter(_thumbnailRecyclerAdapter);
		mBinding.thumbnailView.setItemViewCacheSize(4);
		mBinding.thumbnailView.setItemAnimator(null);
		// Detects vertical swipes on the thumbnail list; returning true consumes the event.
		mBinding.thumbnailView.setDispatchTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// All touches are consumed while the resize animation runs, so no new swipe can
				// start mid-animation.
				if (mResizeAnime.isRunning()) {
					return true;
				}
				boolean result = false;
				try {
					final int actionCode = event.getAction();
					final int action = actionCode & MotionEvent.ACTION_MASK;

					final float rawX = event.getRawX();
					final float rawY = event.getRawY();

					switch (action) {
						case (MotionEvent.ACTION_DOWN):
							Timber.v("onTouch(%s)", event);
							setStartingPoint(rawX, rawY);
							setEventSkip(false);
							break;

						case (MotionEvent.ACTION_MOVE):
							// A MOVE can arrive with no recorded DOWN, for example after the UP
							// reset, so the gesture starts at the current position.
							if (mPointX == null || mPointY == null) {
								setStartingPoint(rawX, rawY);
							}
							mPointX.setMinMax(rawX);
							mPointY.setMinMax(rawY);

							if (!isEventSkip()) {
								result = isSwipe();
								if (result) {
									callResizeMenuWrapper();
								}
							}
							break;

						case (MotionEvent.ACTION_UP):
							// Once a swipe was handled during this gesture, the release is
							// consumed too, so it does not reach the list as a click.
							result = isEventSkip();
							if (!isEventSkip()) {
								result = isSwipe();
								if (result) {
									callResizeMenuWrapper();
								}
							}
							// Clearing the points makes the next MOVE without a DOWN start a fresh
							// gesture at its own position.
							mPointX = null;
							mPointY = null;
							setEventSkip(false);
							break;
						default:
							// Nothing to do.
							break;
					}
				} catch (Exception e) {
					Timber.d("onTouch Event : Exception=%s, ", e);
				}
				return result;
			}
		});
		// Reverse display component when righ/left page.
		mLayoutManager.setReverseLayout(!isPageDirectionRight());
		Timber.d("end prepareThumbnail()");
	}

	/**
	 * Get last page information from CDB
	 *
	 * @return if fail return 0
	 */
	private int getPoLastFromCdb() {
		// The spine count takes precedence over mPoLast when both are present.
		if (mImprovedContentInfo != null && mImprovedContentInfo.mSpines != null) {
			Timber.d("poLast=%d", mImprovedContentInfo.mSpines.size());
			return mImprovedContentInfo.mSpines.size();
		}
		if (mContentInfo != null) {
			Timber.d("poLast=%d", mContentInfo.mPoLast);
			return mContentInfo.mPoLast;
		}
		return 0;
	}

	/**
	 * Record Starting Point.
	 */
	private void setStartingPoint(float rawX, float rawY) {
		Timber.v("setStartingPoint(%f, %f)", rawX, rawY);
		mPointX = new SwipeCoordinate();
		mPointY = new SwipeCoordinate();
		mPointX.setStarting(rawX);
		mPointY.setStarting(rawY);
	}

	private boolean isEventSkip() {
		return mEventSkip;
	}

	private void setEventSkip(boolean skip) {
		mEventSkip = skip;
	}

	/**
	 * Swipe comparison.
	 *
	 * @return true when a vertical swipe in one direction was detected
	 */
	private boolean isSwipe() {
		boolean result = false;
		if (isEventSkip()) {
			Timber.v("isSwipe() -> %s (isEventSkip is true)", result);
			return result;
		}

		// Y grows downward, so the distance to the largest Y is the downward travel and the
		// distance to the smallest Y is the upward travel. For example, if the gesture starts at
		// Y=500, reaches 380 and ends at 420, absUpY is 120 and absDownY is 0, which gives
		// DIRECTION_UP.
		float absDownY = Math.abs(mPointY.mStarting - mPointY.mDownYRightX);
		float absUpY = Math.abs(mPointY.mStarting - mPointY.mUpYLeftX);

		float absDownX = Math.abs(mPointX.mStarting - mPointX.mDownYRightX);
		float absUpX = Math.abs(mPointX.mStarting - mPointX.mUpYLeftX);

		final float MAX_MOVE = 100f;
		// Any sideways travel over 100 px means a horizontal scroll, so the gesture is never taken
		// as a swipe.
		if (absDownX > MAX_MOVE || absUpX > MAX_MOVE) {
			return result;
		}

		// Travel over 100 px both up and down has no single direction and is ignored.
		if (absDownY > MAX_MOVE && absUpY > MAX_MOVE) {
			return result;
		}

		// Travel still within 100 px on both sides is not yet a swipe, so later moves keep being
		// checked.
		if (absDownY <= MAX_MOVE && absUpY <= MAX_MOVE) {
			setEventSkip(false);
			return result;
		}

		// From here on this gesture counts as one recognised swipe; later MOVE and UP events in it
		// are not checked again.
		setEventSkip(true);

		if (absDownY > MAX_MOVE) {
			mPointY.mDirection = Direction.DIRECTION_DOWN;
			Timber.v("isSwipe(): (absDownY=%f > MAX_MOVE=%f) -> mPointY.mDirection=%s",
					absDownY, MAX_MOVE, mPointY.mDirection);
		} else if (absUpY > MAX_MOVE) {
			mPointY.mDirection = Direction.DIRECTION_UP;
			Timber.v("isSwipe(): (absUpY=%f > MAX_MOVE=%f) -> mPointY.mDirection=%s",
					absUpY, MAX_MOVE, mPointY.mDirection);
		} else {
			Timber.v("isSwipe(): mPointY.mDirection=%s didn't change.", mPointY.mDirection);
		}
		mResizeAnime.setSwipeX(mPointX.mStarting);//create list anime begin position
		result = true;

		return result;
	}

	private void callResizeMenuWrapper() {
		Timber.v("callResizeMenuWrapper()");
		if (mPointY.mDirection == null) {
			return;
		}
		CreateListMenuType createListMenuType = null;
		switch (mPointY.mDirection) {
			case DIRECTION_UP:
				// A swipe up shrinks the list to half height and a swipe down restores it. A swipe
				// toward the size already shown does nothing.
				if (!_thumbnailRecyclerAdapter.isHalf()) {
					createListMenuType = CreateListMenuType.CreateHalfList;
					mBinding.thumbnailEnlarge.setVisibility(View.INVISIBLE);
					mBinding.thumbnailReduce.setVisibility(View.VISIBLE);
				} else {
					createListMenuType = null;// Already half size.
				}
				break;
			case DIRECTION_DOWN:
				if (_thumbnailRecyclerAdapter.isHalf()) {
					createListMenuType = CreateListMenuType.CreateNormalList;
					mBinding.thumbnailEnlarge.setVisibility(View.VISIBLE);
					mBinding.thumbnailReduce.setVisibility(View.INVISIBLE);
				} else {
					createListMenuType = null;
				}
				break;
		}
		if (createListMenuType != null) {
			resizeMenu(true, createListMenuType, ThumbnailScaling.SWIPE);
		}
	}

	/**
	 * @return thumbnail width / thumbnail height
	 */
	private float getAspect() {
		float aspect = 0.7F;// Default value
		// The default of 0.7 is used when either dimension is missing or not positive. For
		// example, 1200 x 1700 gives about 0.706.
		if (mContentCommonInfo != null && mContentCommonInfo.mWidth > 0 && mContentCommonInfo.mHeight > 0) {
			aspect = (float) mContentCommonInfo.mWidth / (float) mContentCommonInfo.mHeight;
		}
		Timber.d("getAspect() aspect=%s  (default aspect=%s)", aspect, 0.7F);
		return aspect;
	}

	/**
	 * @return display height * dimenValue
	 */
	private int getThumbnailHeight(CreateListMenuType layoutType) {
		Point s = DeviceUtility.getDisplaySize();
		int res = R.dimen.default_thumbnail_height_Proportion;
		if (layoutType.equals(CreateListMenuType.CreateHalfList)) {
			res = R.dimen.half_thumbnail_height_Proportion;
		}
		TypedValue outValue = new TypedValue();
		this.getResources().getValue(res, outValue, true);
		final float dimenValue = outValue.getFloat();

		// The proportion is a float resource and the result is truncated. For example, 1920 px ×
		// 0.25 gives 480.
		return (int) (s.y * dimenValue);
	}

	/**
	 * @return vertical margins and text height around a thumbnail, in pixels
	 */
	private int getRecyclerViewerHeightMargin() {
		return (getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_margin_top)
				+ getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_text_margin_top)
				+ getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_text_height)
				+ getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_text_margin_bottom));
	}

	/**
	 * @return horizontal margin of a thumbnail, in pixels
	 */
	private int getThumbnailWidthMargin() {
		// For example, a margin of 8 px gives 16.
		return (getResources().getDimensionPixelSize(R.dimen.viewer_thumbnail_margin_h) * 2);//Left and right margin-->*2
	}

	/**
	 * Passes the view holders around the visible range to the adapter as the current ones.
	 */
	private void setCurrentMenuItem() {
		Timber.v("setCurrentMenuItem() start");
		RecyclerAdapterThumbnail thumbnailAdapter = (RecyclerAdapterThumbnail) mBinding.thumbnailView.getAdapter();
		if (thumbnailAdapter != null) {

			int first = mLayoutManager.findFirstVisibleItemPosition();
			int last = mLayoutManager.findLastVisibleItemPosition();
			Timber.d("setCurrentMenuItem() first=%s,last=%s", first, last);

			_thumbnailRecyclerAdapter.mCurrentPosition.setCurrent(first, last);

			// Visible range ± 10 items
			List<RecyclerAdapterThumbnail.CustomThumbnailViewHolder> viewHolderList = new ArrayList<>();

			// The range is clamped to the adapter, and end is exclusive. For example, first=3 and
			// last=7 with 12 items gives positions 0 to 11. When nothing is visible (first = -1),
			// start is still 0.
			int start = first - 10;
			if (start <= 0) {
				start = 0;
			}

			int end = last + 10;
			if (end >= thumbnailAdapter.getItemCount()) {
				end = thumbnailAdapter.getItemCount();
			}

			for(int pos = start; pos < end; pos++) {
				RecyclerView.ViewHolder holder = mBinding.thumbnailView.findViewHolderForAdapterPosition(pos);
				// Header, footer and positions with no attached holder (null) are left out.
				if (holder instanceof RecyclerAdapterThumbnail.CustomThumbnailViewHolder) {
					viewHolderList.add((RecyclerAdapterThumbnail.CustomThumbnailViewHolder) holder);
				}
			}
			thumbnailAdapter.setCurrentHolderList(viewHolderList);
		}
	}

	private void resetThumbnailView() {
		Timber.d("start resetThumbnailView()");
		if (mBinding == null) {
			Timber.w("mBinding is null.");
			return;
		}

		mBinding.thumbnailView.setVisibility(View.INVISIBLE);
		mBinding.thumbnailEnlarge.setVisibility(View.INVISIBLE);
		mBinding.thumbnailReduce.setVisibility(View.INVISIBLE);

		mBinding.thumbnailView.stopScroll();

		// The running flag is cleared so the touch listener stops consuming events after the
		// reset.
		mResizeAnime.setRunning(false);
		if (_thumbnailRecyclerAdapter != null) {
			// Half mode is cleared before the normal-size resize, so the next swipe up shrinks the
			// list again.
			_thumbnailRecyclerAdapter.setHalf(false);
		}
		resizeMenu(false, CreateListMenuType.CreateNormalList, ThumbnailScaling.SWIPE);
		resizeMenuHeaderFooter();
		// The fragment is hidden only once its view exists. State loss is allowed so the reset
		// also works after the state has been saved.
		if (mViewerThumbnailChangeFragment != null && mViewerThumbnailChangeFragment.getView() != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.hide(mViewerThumbnailChangeFragment)
					.commitAllowingStateLoss();
		}

		Timber.d("end resetThumbnailView()");
	}

	/**
	 * Updates the spacing of the header and footer items to the current thumbnail size.
	 */
	private void resizeMenuHeaderFooter() {
		Timber.v("resizeMenuHeaderFooter() start");
		final int space = getThumbnailHeaderFooterSpace();
		RecyclerAdapterThumbnail thumbnailAdapter = (RecyclerAdapterThumbnail) mBinding.thumbnailView.getAdapter();
		if (thumbnailAdapter != null) {
			int size = thumbnailAdapter.getItemCount();
			//list(HeaderItem Thumb Thumb X FooterItem)
			RecyclerAdapterThumbnail.HeaderItem headerItem = (RecyclerAdapterThumbnail.HeaderItem) thumbnailAdapter.getDataList().get(0);
			headerItem._space = space;

			RecyclerAdapterThumbnail.FooterItem footerItem = (RecyclerAdapterThumbnail.FooterItem) thumbnailAdapter.getDataList().get(size - 1);
			footerItem._space = space;

			// Rebinding both items applies the new spacing.
			mBinding.thumbnailView.getAdapter().notifyItemChanged(0);
			mBinding.thumbnailView.getAdapter().notifyItemChanged(size - 1);
		}
	}
}
