package com.ixvano.dmagazine.viewer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.talbeza.bookreader.PageChangeListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.task.AsyncTaskRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class ViewerActivity extends BaseCompatActivity
		implements ViewerTitleFragment.ViewerTitleCallbacks, ViewerMenuFragment.ViewerCallbacks,
		        ViewerFontSizeSettingFragment.OnFragmentInteractionListener,
		        ViewerSettingMenuFragment.OnFragmentInteractionListener,
		        ViewerIllustrationZoomView.Listener, ViewerMenuFragment.PageSeekBarTrackingListener,
		        ViewerTextSearchView.OnFragmentInteractionListener, ViewerScalerFragment.OnFragmentInteractionListener,
		        ViewerLeftScalerFragment.OnFragmentInteractionListener,
		        ViewerContentsFragment.ViewerContentsCallbacks, ViewerBookmarkFragment.ViewerBookmarkCallbacks,
		        MagazineIntroductionFragment.OnFragmentInteractionListener, BwPageView.BwPageViewCallbacks,
		        ViewerStartingFragment.Listener, ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
		        ContentEventListener,
		        AppLockEventListener {

	/**
	 * Releasing a touch fades out whichever scaler is showing.
	 */
	@Override
	public void onTouchedUp() {
		scalerOff();
	}

	boolean mIsClipping = false;
	private boolean mIsBackgroundDownloadOn = false;
	Product mProduct = null;
	private Map<String, byte[]> mCacheMap = null;
	Product mProductForIntroduction = null;
	String mSourceListId = null;
	private PageChangeListener.PageChangeEvent mPageChangeEvent;
	private boolean mIsSkipValidate = false;

	StorageType mStorageType = StorageType.INTERNAL;

	private ViewerPrepareManager mViewerPrepareManager;
	private boolean mIsStartingFragmentShown = false;
	private boolean mIsOnPageChangedCalled = false;

	private boolean mIsError = false;

	int mPageNo = 0;
	boolean mIsLastPage = false;
	boolean mIsFirstPage = false;
	boolean mIsForegroundTransition = false;
	private boolean mIsFreePlan = false;
	private boolean mIsRelaunchViewer = false;
	ServiceManager.EpubType mEpubType;

	/**
	 * Static, so one task manager is shared by every ViewerActivity instance and outlives any
	 * single activity.
	 */
	private static TaskManager<Boolean> sOnPageChangedRunnable = new TaskManager<>("OnPageChangedRunnable",
			new TaskManager.SinglePendingPolicy());

	private Handler mTitleHandler;
	private Handler mMenuHandler;
	private Handler mScalerHandler;
	private final Handler mBottomSheetHandler = new Handler(Looper.getMainLooper());
	private Handler mOnPageChangedHandler;

	// View
	ActivityViewerBinding mBinding;
	private ViewerTitleFragment mViewerTitleFragment;
	private ViewerMenuFragment mViewerMenuFragment;
	private ViewerContentsFragment mViewerContentsFragment;
	private ViewerBookmarkFragment mViewerBookmarkFragment;
	private ViewerSettingMenuFragment mViewerSettingMenuFragment;
	private ViewerStartingFragment mStartingFragment;

	private ViewerScalerFragment mViewerScalerFragment;
	private ViewerLeftScalerFragment mViewerLeftScalerFragment;
	private int mBottomSheetOldState;
	private boolean mIsPendingUpdateTitlePageNo;
	private boolean mIsAnalysis;

	// 表示中のスケーラーをフェードアウトして隠す
	private void scalerOff() {
		// Both scalers must exist; their views are null before they are created or after they are
		// destroyed.
		if (mViewerScalerFragment == null || mViewerLeftScalerFragment == null) {
			return;
		}

		if (mViewerScalerFragment.getView() == null || mViewerLeftScalerFragment.getView() == null) {
			Timber.d("fragment view is null");
			return;
		}

		// Fades from fully opaque to fully transparent over 500 ms.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);

		// Only one scaler is hidden per call: the right one if visible, otherwise the left one.
		if (!mViewerScalerFragment.isHidden()) {
			mViewerScalerFragment.getView().startAnimation(animation);
			// commitAllowingStateLoss does not throw after state has been saved, but the hide may
			// be lost when state is restored.
			getSupportFragmentManager().beginTransaction().hide(mViewerScalerFragment).commitAllowingStateLoss();
			supportInvalidateOptionsMenu();
			// Drops pending scaler callbacks so the scaler is not shown again after being hidden.
			if (mScalerHandler != null) {
				mScalerHandler.removeCallbacksAndMessages(null);
			}
		} else {
			mViewerLeftScalerFragment.getView().startAnimation(animation);
			getSupportFragmentManager().beginTransaction().hide(mViewerLeftScalerFragment).commitAllowingStateLoss();
			supportInvalidateOptionsMenu();
			if (mScalerHandler != null) {
				mScalerHandler.removeCallbacksAndMessages(null);
			}
		}

	}

	// callback メニュー非表示時
	@Override
	public void onMenuOff() {

		menuAndBottomSheetOff(false);

		titleOff(false);

	}

	/**
	 * Clears every pending message; mBottomSheetHandler is final, so it needs no null check.
	 */
	private void removeHandler() {
		if (mTitleHandler != null) {
			mTitleHandler.removeCallbacksAndMessages(null);
		}
		if (mMenuHandler != null) {
			mMenuHandler.removeCallbacksAndMessages(null);
		}
		if (mScalerHandler != null) {
			mScalerHandler.removeCallbacksAndMessages(null);
		}
		mBottomSheetHandler.removeCallbacksAndMessages(null);
	}

	public Product getProduct() {
		// Never returns null; without a product it returns a new empty Product that is not stored.
		return mProduct == null ? new Product() : mProduct;
	}

	public String getListId() {
		return mSourceListId;
	}

	public boolean isFreePlan() {
		return mIsFreePlan;
	}

	public boolean isRelaunchViewer() {
		return mIsRelaunchViewer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Timber.d("onNewIntent(%s)", intent);

		String strFreePlanProduct = "Product";

		// Free plan reuses this activity and switches to the new product; any other intent
		// finishes this viewer and starts the intent afresh.
		if (intent.getBooleanExtra("FreePlanScheme", false)) {
			// 無料プランの場合

			// インテントからProductを取り出す
			Product product = Product.fromJson(intent.getStringExtra(strFreePlanProduct));
			// 前のProductのコンテンツ種別を引き継ぐ
			product.setContentType(mProduct.getContentType());

			// 新しいProductへページを切り替える
			changePage(product);
		} else {
			// 無料プラン以外の場合

			// 結果を格納
			setResult(RESULT_OK);

			// ActivityのFinish
			finish();

			// Runs after finish() and before the new activity is started.
			onStartDestroying();

			// 新規インテントを起動
			startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	void updateTitlePageNo(int pageNo, boolean isInit) {
		Timber.v("updateTitlePageNo[%d]", pageNo);

		// Nothing is drawn before binding and menu exist, or while clipping.
		if (mBinding == null || mViewerMenuFragment == null || mIsClipping) {
			Timber.w("mBinding or mViewerMenuFragment is null. or clipping.");
			return;
		}

		// A real page number is shown only when analysis is over and pageNo is not negative;
		// otherwise a placeholder is shown and the update is marked pending.
		if (!mIsAnalysis && pageNo >= 0) {
			int totalPageCount = mBinding.bookPageView.getTotalPageCount();
			mViewerMenuFragment.setPageNo(pageNo, totalPageCount);
			mViewerMenuFragment.activateSeekBar();
			// On the first update the seek bar position is left alone; only later page changes
			// move it.
			if (!isInit) {
				mViewerMenuFragment.setSeekBarProgress(pageNo, totalPageCount);
			}
		} else {
			// Reflow shows a loading text, fixed layouts show "- / -".
			if (mEpubType == ServiceManager.EpubType.REFLOW) {
				mViewerMenuFragment.setPageNoText(getString(R.string.layout_title_fragment_loading_page_no));
			} else {
				mViewerMenuFragment.setPageNoText("- / -");
			}
			mIsPendingUpdateTitlePageNo = true;
			Timber.v("updateTitlePageNo[%d] Is Analysis return", pageNo);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//　OnPageChangedListener
	///////////////////////////////////////////////////////////////////////////////

	private PageChangeListener createPageChangedListener(final Product product, final BwOcfContainer container) {

		Timber.d("Start createPageChangedListener.");

		return new PageChangeListener() {

			@Override
			public void onPageChanged(PageChangeEvent event) {

				Timber.d("start");

				// 無料プラン
				if (mIsFreePlan) {
					// ビューワコンテンツ関係のフラグメントが一つでも表示されている場合は消費回数更新を行わない
					if (mViewerBookmarkFragment == null && mViewerContentsFragment == null
							&& mViewerSettingMenuFragment == null && mBottomSheetOldState != BottomSheetBehavior.STATE_EXPANDED) {

						// The free-plan timer is corrected only while no bookmark, contents or
						// settings fragment is present and the bottom sheet is not expanded.
						mViewerTitleFragment.correctTimer();
					}
				}

				mPageChangeEvent = event;
				mPageNo = event.getNewPageNumber();
				// Sticky flag: once any page event reports the last page it stays true for this
				// activity, while mIsFirstPage follows only the latest event.
				mIsLastPage |= event.containsLastPage();
				mIsFirstPage = event.containsFirstPage();
				mIsForegroundTransition = true;
				// Shows the page number the view reports, not the number carried in the event.
				updateTitlePageNo(mBinding.bookPageView.getCurrentPageNumber(), false);
				requestRedrawBookmarkButton();

				Timber.v("onPageChanged(%d, %s, %s)", mPageNo, mIsLastPage, mIsFirstPage);

				// onPageChanged呼び出し済み
				mIsOnPageChangedCalled = true;

				// イラストの場合
				if (mEpubType != ServiceManager.EpubType.REFLOW) {

					//  Handler をいったん削除
					mOnPageChangedHandler.removeCallbacks(mOnPageChangedRunnable);
					//   Handler をポスト
					mOnPageChangedHandler.post(mOnPageChangedRunnable);

					// 閲覧(開実績)ログを作成
					ViewerManager.handleReadingLog(ViewerActivity.this, ViewerManager.ReadingStatus.PAGE_CHANGED);

				}

				checkContentExpired();
			}

			private Runnable mOnPageChangedRunnable = new Runnable() {
				@Override
				public void run() {

					Timber.d("Start mOnPageChangedRunnable run().");

					// This runs later from the handler, so the activity may be finishing or
					// unbound by then.
					if (isFinishing()) {
						Timber.d("mOnPageChangedRunnable run(): viewerActivity is finished.");
						return;
					}

					if (mIsClipping) {
						Timber.d("mOnPageChangedRunnable clipping.");
						return;
					}
					if (mBinding == null) {
						Timber.d("mBinding is null.");
						return;
					}
					// Page numbers arrive asynchronously; the work is handed to the shared task
					// manager instead of running here.
					mBinding.bookPageView.requestCurrentPageNumbers(pages -> {
						OnPageChangedRunnable request = new OnPageChangedRunnable(pages);
						sOnPageChangedRunnable.post(request);
					});
				}
			};

			class OnPageChangedRunnable extends AsyncTaskRequest<Boolean> {

				private int[] mPageNumber;

				OnPageChangedRunnable(int[] currentPageNumbers) {
					super("OnPageChangedRunnable");
					mPageNumber = currentPageNumbers;
				}

				@Override
				public void run() {

					// No visible pages or no binding ends the task with false and requests no
					// downloads.
					if (mPageNumber == null || mPageNumber.length <= 0 || mBinding == null) {
						Timber.d("mOnPageChangedRunnable mCurrentPages null.");
						setResult(false);
						return;
					}

					// Reduces the visible pages, for example a two-page spread, to one current
					// page.
					final int currentPage = mBinding.bookPageView.getCurrentPageNumber(mPageNumber);
					Timber.d("OnPageChangedListener run() currentPage=%s", currentPage);
					onCheckDownloading(currentPage);

					Timber.d("createPageChangedListener: currentPageLength=%s", mPageNumber.length);
					for (final int pageNumberOrder : mPageNumber) {
						Timber.d("createPageChangedListener: pageOrder=%s", pageNumberOrder);
						// ダウンロード要求
						ViewerManager.onDemandDataProvision(product, getElementId(product, pageNumberOrder), mEpubType,
								mStorageType, (result, stringResult, product, pageOrder) -> {
									// The download can finish after the activity is finishing; the
									// UI refresh is skipped then, but the container is still told.
									Timber.d("onDownloadFinished: isFinishing=%s", isFinishing());
									if (!isFinishing()) {
										onCheckDownloading(currentPage);
									}
									if (container != null) {
										container.mCallback.onDownloadFinished(result, stringResult, product, pageOrder);
									}
								});

					}

					// 記事先読み
					if (mProduct.getContentType() != ContentType.PREVIEW &&    // プレビューの場合は実施しない
							!mIsBackgroundDownloadOn &&    // バックグラウンドダウンロード実施中の場合は実施しない
							(Boolean) Configuration.get(ConfigurationKey.IS_ARTICLE_PRE_READ) && // 設定が有効な場合のみ実施
							currentPage > 1 &&    // ページ先頭の記事の場合は実施しない
							!isAlreadyPrefetched(product, currentPage)    // 既にダウンロード済の場合は実施しない
					) {
						// 先読み開始
						List<String> pageNoList = getPageNoList(product, currentPage);
						// Copied before Collections.reverse so the list returned by getPageNoList
						// is never reordered in place; an empty result becomes null so no prefetch
						// is requested.
						if (!CollectionUtility.isEmpty(pageNoList)) {
							// リストを逆順にしてダウンロードするようにする
							pageNoList = new ArrayList<String>(pageNoList);
						} else {
							pageNoList = null;
						}

						Timber.v("PageView.OnPageChangedListener: pageNoList = %s", pageNoList);
						if (pageNoList != null && !pageNoList.isEmpty()) {
							// Prefetch requests are issued from the end of the list back to the
							// start.
							Collections.reverse(pageNoList);
							for (final String pageNo : pageNoList) {

								// 先読みダウンロード要求
								ViewerManager.prefetchDataDownload(product, pageNo, mEpubType,
										mStorageType, (result, stringResult, product, pageNumberOrder) -> {
											if (!isFinishing()) {
												onCheckDownloading(currentPage);
											}
										});
							}
						}
					}

					// True even when no prefetch was started; only the guard above yields false.
					setResult(true);
				}
			}

		};
	}

	///////////////////////////////////////////////////////////////////////////////

	// ***************************************************
	// private method
	// ***************************************************

	private void showAlertDialog(CharSequence message, FragmentActivity activity) {

		// The dialog cannot be cancelled; OK hides the progress inside the starting fragment, then
		// closes the activity.
		CommonDialogBuilder.instance(activity).setPositiveButton(
				ContextUtility.getContext().getString(jp.ixrivo.app.R.string.btn_ok),
				(dialog, which) -> {

					// フラグメントを非表示にする
					if (mStartingFragment != null) {
						mStartingFragment.post(() -> {

							mStartingFragment.invisibleProgress();

						});

					}

					// Activity破棄
					finishActivity();

				}

		).setMessage(message).setCancelable(false).show();

	}

	///////////////////////////////////////////////////////////////////////////////
	// ビューワ起動準備
	/////////////////////////////////////////////////////////////////////////////////

	/**
	 * ビューワ起動準備を行う。<br>
	 */
	private void startPreparation() {

		Timber.d("Start Preparation");

		// Startingフラグメントの表示
		FragmentManager fm = getSupportFragmentManager();
		// The starting fragment is added over pageViewContainer and stays until preparation ends.
		mStartingFragment = ViewerStartingFragment.newInstance(mProductForIntroduction, mEpubType);

		// フラグメント表示
		fm.beginTransaction().
				add(R.id.pageViewContainer, mStartingFragment).
				commitAllowingStateLoss();

		// フラグ
		mIsStartingFragmentShown = true;
		// Captured in a local so every callback below works on this run's manager, even if the
		// field is reassigned later.
		final ViewerPrepareManager mManager = new ViewerPrepareManager(mProduct, mStorageType, mEpubType, this);
		// Written under the activity's monitor so code synchronizing on this activity reads the
		// new manager.
		synchronized (this) {
			mViewerPrepareManager = mManager;
		}

		// タイムアウト時の処理
		mManager.initPrepare(() -> {

			Timber.d("prepare timeout.");

			// ビューワー起動準備中でなければ処理を中止する
			if (!mIsStartingFragmentShown) {
				return;
			}

			// 準備キャンセル処理
			cancelPrepare();

			// 準備終了処理
			finalizePrepare();

			LogGenerate.addErrorLog(
					PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0416, "%s,%d",
					new Object[]{mProduct.toStringForErrorLogFormat(), ServerManager.getInstance().getCdnStatus()});

			// The message is shown from a posted task, after cancel and finalize have already run.
			getPausablePostHandler().post(() -> {

				// タイムアウトの場合は専用メッセージを表示
				final int messageId = ServiceManager.getInstance().isAppTypeMagazine() ?
						jp.ixrivo.app.R.string.download_time_out_dmaga : jp.ixrivo.app.R.string.download_time_out_dbook;

				showAlertDialog(MwDialogMessage.dialogMsg(messageId, ErrorNo.NO_0416), ViewerActivity.this);

				stopLoadingIndicator(false);
			});

		});

		startLoadingIndicator();
		// Analytics runs off the main thread; every preparation result is posted back through
		// MainHandler.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {

			AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.VIEWER_PRE_READER, ViewerActivity.this);

			// The clipping path only checks the key and opens the content; it skips preparation,
			// validation and the update check.
			if (mIsClipping) {
				MainHandler.post(() -> mManager.checkKey(result -> {

					Timber.d("startPreparation: checkKey->onFinished(%s)", result);

					if (result == ViewerPreparationResult.OK) {
						openContents(mProduct);
					} else {
						// 準備キャンセル処理
						cancelPrepare();

						// 準備終了処理
						finalizePrepare();

						LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0421,
								"%s", new Object[]{mProduct.toStringForErrorLogFormat()});

						getPausablePostHandler().post(() -> {

							showAlertDialog(
									MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.error_message, ErrorNo.NO_0421), this);

							stopLoadingIndicator(false);// ProgressIndicator
						});


					}

				}));

				return;
			}

			Timber.d("startPreparation: Call ViewerPrepareManager#preparation");

			MainHandler.post(() -> mManager.preparation(mIsSkipValidate,
					result -> {

						Timber.d("startPreparation: preparation->onFinished(%s)", result);

						if (result == ViewerPreparationResult.OK) {

							openContents(mProduct);

							// 無料プラン以外は更新チェックを行う
							Timber.d("Call ViewerPrepareManager#checkUpdate");
							// Free-plan content is opened without an update check.
							if (!mIsFreePlan) {
								mManager.checkUpdate((updated, errorMessage) -> {

									Timber.d("onFinished:updated=%b,errorMessage=%s", updated, errorMessage);

									// When the content was updated it is opened again and this
									// viewer closes itself.
									if (updated) {
										// 更新された場合は開き直して自身を終了する
										ViewerUtility.openContentOrIntroduction(
												mProduct, getIntent(), ViewerActivity.this);
										finishActivity();
									}
								});
							}

						} else if (result == ViewerPreparationResult.MASTER_KEY_ERROR) {
							// マスターキーが取得できなかった場合は強制終了

							// 準備キャンセル処理
							cancelPrepare();

							// 準備終了処理
							finalizePrepare();

							// A missing master key uses the force-finish dialog instead of the
							// viewer's own alert.
							CustomConfig.showForceFinishDialog(MwDialogMessage.dialogMsg(
									jp.ixrivo.app.R.string.unknown_error, ErrorNo.NO_0303), false);

							getPausablePostHandler().post(() -> stopLoadingIndicator(false));// ProgressIndicator

						} else { // result != ViewerPreparationResult.OK

							// 準備キャンセル処理
							cancelPrepare();

							// 準備終了処理
							finalizePrepare();

							MetadataWrapper.checkIsUpdateInfoToTop(false, false, true, true, true);

							getPausablePostHandler().post(() -> {

								String message;
								if (result == ViewerPreparationResult.INVALID) {
									message = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.cache_access_error, null);
								} else if (result == ViewerPreparationResult.MAINTENANCE_ERROR) {
									// メンテナンス中
									message = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.server_maintenance, null);
								} else {
									message = getErrorMessage();
								}

								// エラーに設定
								mIsError = true;

								showAlertDialog(message, ViewerActivity.this);

								stopLoadingIndicator(false);// ProgressIndicator

							});

						}
					}));

		});

	}

	/**
	 * Returns null when no cache map is set or the path is not in it.
	 */
	byte[]getCacheByte(String cachePath){

		if(mCacheMap == null) return null;

		return mCacheMap.get(cachePath);
	}

}
