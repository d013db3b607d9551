/*
 * Draws the viewer's top bar: a close button, favorite and bookmark toggles, a progress bar and a
 * countdown for timed viewing. The hosting activity must implement ViewerTitleCallbacks, which
 * onAttach checks, and the close button and both toggles report to it. Favorite and bookmark
 * states are read on a single-thread executor and applied back to the views, and each checked
 * listener is detached while that happens so restoring a state does not notify the activity. The
 * progress bar follows either the page position or, with background download on, download events
 * for this content's archive. The timer takes an end time from the server date, ticks once a
 * second, and correctTimer resynchronises it with the server; when time has run out it checks
 * tickets, shows dialogs and an interstitial ad, uses a ticket and restarts the timer.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.advertisement.AdManager;
import com.ixvano.dmagazine.databinding.FragmentViewerTitleBinding;
import com.ixvano.dmagazine.freeplan.EndViewerWhenHasTicketDialog;
import com.ixvano.dmagazine.freeplan.FreePlanWebViewDialog;
import com.ixvano.dmagazine.freeplan.OfflineErrorInFreePlanViewerDialog;
import com.ixvano.dmagazine.freeplan.ViewerFreePlanDialogManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.NumberUtility;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.ContentDownloadEventAdapter;
import jp.ixrivo.app.core.content.download.ContentDownloadEventHandler;
import jp.ixrivo.app.core.content.download.ContentDownloadEventListener;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager.EpubType;

import timber.log.Timber;

/**
 * @brief 機能：ビューワー上部タイトルView<br>
 */
public class ViewerTitleFragment extends BaseFragment {
	private static final String DEFAULT_TITLE = "-";

	/**
	 * One single-thread executor per instance, created in the constructor and shut down in
	 * onDestroy; it runs the favorite, bookmark and initial-progress lookups in the order they
	 * were submitted.
	 */
	private ExecutorService mViewerTitleExecutorService;

	private static final String ARG_PARAM_TITLE = "TITLE_NAME";
	private static final String ARG_PARAM_PRODUCT = "PRODUCT";
	private static final String ARG_PARAM_STORAGE_TYPE = "STORAGE_TYPE";
	private static final String ARG_BGDL_ON = "BGDL_ON";
	private static final String ARG_IS_CLIPPING = "IS_CLIPPING";
	private static final String ARG_LOCATION_DETAIL = "LOCATION_DETAIL";
	private static final String ARG_EPUB_TYPE = "EPYB_TYPE";

	/**
	 * Seconds per minute, used by formatTimer to get the seconds part.
	 */
	private static final int CALC_SECONDS = 60;
	private static final int MILLSECOND = 1000;
	/**
	 * Countdown tick period in milliseconds; each tick also subtracts exactly this much from
	 * mRemainingTime.
	 */
	private static final int TIMER_INTERVAL = MILLSECOND;
	/**
	 * Progress is kept on a 0..100 scale; at this value publishProgress hides the bar.
	 */
	private static final int MAX_PROGRESS = 100;

	FragmentViewerTitleBinding mBinding;

	/**
	 * Restored from JSON arguments in onCreateView; the download listener, favorite and bookmark
	 * lookups and the ad call all read it, so none of them may run before onCreateView.
	 */
	private Product mProduct;
	private StorageType mStorageType;
	/**
	 * When true the bar shows download progress, and setProgress ignores page positions.
	 */
	private boolean mIsBackgroundDownloadOn;
	// trueの場合、クリッピング処理中
	private boolean mIsClipping;
	// プログレスバーの移動アニメーションの設定
	// default : アニメーションさせる
	private boolean mProgressMove = true;

	// ActivityCallbacksを保持しておくフィールド
	private ViewerTitleCallbacks mCallbacks;

	/**
	 * Registered only when background download is on, and unregistered in onDestroyView.
	 */
	private ContentDownloadEventListener mContentDownloadEventListener;

	/**
	 * Each of these three flags becomes true once its view has a non-empty rectangle on screen and
	 * then stays true.
	 */
	boolean mIsBookmarkButtonPrepared;
	boolean mIsCloseButtonPrepared;
	boolean mIsFreePlanTimerPrepared;
	/**
	 * 子クラスから親クラスのイベントメソッドを呼ぶためのインタフェースを定義する。
	 */
	public interface ViewerTitleCallbacks {
		/**
		 * どの項目が選択されたかを伝える
		 *
		 * @return 選択の処理結果
		 */
		boolean onItemSelected(int id, int postition);

		/**
		 * お気に入りチェックイベントを呼ぶ。
		 */
		void onFavoriteChecked(CompoundButton compoundButton, boolean isChecked);

		/**
		 * ブックマークチェックイベントを呼ぶ。
		 */
		void onBookmarkChecked(CompoundButton button, boolean isChecked);

		/**
		 * お気に入りボタンの表示状態を変更する。
		 */
		void onFavoriteVisibility(int visibility);

		/**
		 * お気に入りボタンのチェック状態の再描画を通知する。
		 */
		void onFavoriteRedraw(boolean checked);

		/// アクティブチュートリアル用
		/**
		 * 閉じるボタンの配置が確定したタイミングで通知。
		 */
		void onCloseButtonPrepared();

		/**
		 * しおりボタンの配置が確定したタイミングで通知。
		 */
		void onBookmarkButtonPrepared();

		/**
		 * タイマー表示の配置が確定したタイミングで通知。
		 */
		void onFreePlanTimerButtonPrepared();
	}

	/**
	 * @brief 機能：バックグラウンドダウンロードの進捗を受け取るリスナー
	 */
	class ContentDownloadEventListenerImpl extends ContentDownloadEventAdapter {
		/**
		 * Computed when the listener is constructed, so mEpubType and mProduct must already be
		 * set; onCreateView creates the listener only after reading both arguments.
		 */
		private final String mDataArchivePath = ContentUtility.getDataArcName(mEpubType, mProduct.getContentCode());

		@Override
		public void onProgressChanged(DownloadRequest downloadRequest, int progress) {
			// Events can still arrive while background download is off; they are dropped here.
			if (!mIsBackgroundDownloadOn) {
				return;
			}
			// Events for every download come through here, so only those whose path equals this
			// content's archive name move the bar.
			if (!mDataArchivePath.equals(downloadRequest.getPath())) {
				Timber.d("ignore event for: " + downloadRequest.getPath());
				return;
			}

			publishProgress(progress);
		}
	}

	/**
	 * Set through setAnalysisStatus; while true, a bookmark click shows a message instead of
	 * toggling.
	 */
	private boolean mIsAnalysis = false;

	/**
	 * Computed once at the end of onCreateView; redrawFavoriteButton reads it to show or hide the
	 * favorite button.
	 */
	private boolean mIsCheckFavoriteAvailable;

	/**
	 * Loading indicator shown from stopViewing until the timer restarts or the activity turns out
	 * to be finishing; the retry manager below is used only by correctTimer.
	 */
	private final ProgressDialogManager mProgressDialogManager = new ProgressDialogManager("#99000000");
	private final ProgressDialogManager mRetryProgressDialogManager = new ProgressDialogManager("#99000000");
	// フリープランのダイアログ表示を管理するマネージャ
	private final ViewerFreePlanDialogManager mViewerFreePlanDialogManager = new ViewerFreePlanDialogManager();

	// 終了時刻
	private Date mEndTimerDate;
	// 残り時間（ミリ秒）
	private long mRemainingTime;
	// 実行中タイマー
	private Timer mTimer = null;
	// タイマーのロックオブジェクト
	private final Object mTimerLock = new Object();
	// EPUBの種類
	private EpubType mEpubType;

	/**
	 * 機能：ビューワータイトルのインスタンス作成関数<br>
	 * ＜ARG1＞ パラメータタイトル名<br>
	 * ＜ARG2＞ 該当商品<br>
	 * ＜ARG3＞ ストレージタイプ<br>
	 * ＜ARG4＞ バックグラウンドダウンロード機能<br>
	 * ＜ARG5＞ クリッピング処理の表示制御用<br>
	 * ＜ARG6＞ EPUBの種類<br>
	 */
	public static ViewerTitleFragment newInstance(
			String title,
			Product product,
			StorageType storageType,
			boolean isBgDownloadOn,
			boolean isClipping,
			EpubType epubType
	) {
		// The product travels as JSON and the enums as Serializable, so onCreateView can rebuild
		// them after the fragment is recreated.
		ViewerTitleFragment fragment = new ViewerTitleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_TITLE, title);
		args.putString(ARG_PARAM_PRODUCT, product.toJson());
		args.putSerializable(ARG_PARAM_STORAGE_TYPE, storageType);
		args.putBoolean(ARG_BGDL_ON, isBgDownloadOn);
		args.putBoolean(ARG_IS_CLIPPING, isClipping);
		args.putSerializable(ARG_EPUB_TYPE, epubType);
		fragment.setArguments(args);
		return fragment;
	}

	public ViewerTitleFragment() {
		this.mViewerTitleExecutorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * 機能：ビューの生成<br>
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		Timber.d("start onCreateView");

		// Arguments are read here rather than in onCreate, so every field that depends on them is
		// valid only after the view has been created.
		mIsBackgroundDownloadOn = getArguments().getBoolean(ARG_BGDL_ON, false);
		mProduct = Product.fromJson(getArguments().getString(ARG_PARAM_PRODUCT));
		// API 33 and later use the type-checked getSerializable overload; older versions cast the
		// result of the deprecated form, which is why the method suppresses deprecation warnings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mStorageType = getArguments().getSerializable(ARG_PARAM_STORAGE_TYPE, StorageType.class);
			mEpubType = getArguments().getSerializable(ARG_EPUB_TYPE, EpubType.class);
		} else {
			mStorageType = ((StorageType) getArguments().getSerializable(ARG_PARAM_STORAGE_TYPE));
			mEpubType = ((EpubType) getArguments().getSerializable(ARG_EPUB_TYPE));
		}
		mIsClipping = getArguments().getBoolean(ARG_IS_CLIPPING, false);

		mBinding = FragmentViewerTitleBinding.inflate(inflater, container, false);
		View rootView = mBinding.getRoot();

		// 閉じるボタン押下
		mBinding.layoutViewerTitleClose.setOnClickListener(v -> onClickClose());

		// Layout listeners are added before the views are laid out, so they fire on the first
		// layout pass that gives each view a size.
		prepareViewsForActiveTutorial();

		// クリッピング中は閉じるボタン以外無効
		if (mIsClipping) {
			// プログレスバーの非表示
			mBinding.progressBar1.setVisibility(View.GONE);

			// お気に入りボタンの非表示
			mBinding.layoutViewerTitleFavorite.setVisibility(View.GONE);
			// onAttach runs before onCreateView, so the callbacks are normally already set when
			// this point is reached.
			if (mCallbacks != null) {
				mCallbacks.onFavoriteVisibility(View.GONE);
			}

			// しおりボタン非表示
			mBinding.toggleFragmentViewerTitleBookmark.setVisibility(View.GONE);
		} else {
			// Reflow content never shows the page progress bar; publishProgress also keeps it
			// hidden for reflow.
			if (mEpubType == EpubType.REFLOW) {
				mBinding.progressBar1.setVisibility(View.GONE);
			} else {
				mBinding.progressBar1.setMax(MAX_PROGRESS);
				mBinding.progressBar1.setProgress(0);
				mBinding.progressBar1.setVisibility(View.VISIBLE);
			}
			if (mIsBackgroundDownloadOn) {
				// The starting download progress is looked up off the main thread; later changes
				// arrive through the listener registered just below.
				mViewerTitleExecutorService.execute(() ->
						publishProgress(DownloadUtility.getDataProgressWithProductId(mProduct, mEpubType, mStorageType)));
				mContentDownloadEventListener = new ContentDownloadEventListenerImpl();
				ContentDownloadEventHandler.getInstance().registerListener(
						mContentDownloadEventListener,
						mProduct
				);
			}
			redrawFavoriteButton();

			// しおりボタンの表示切替
			if (ContentUtility.hasLegacyProductCache(mProduct, mStorageType)) {
				mBinding.layoutViewerTitleBookmark.setVisibility(View.GONE);
			} else if (BookmarkManager.checkBookmarkVisible()) {
				mBinding.layoutViewerTitleBookmark.setVisibility(View.VISIBLE);
			} else {
				mBinding.layoutViewerTitleBookmark.setVisibility(View.GONE);
			}
		}

		Timber.d( "end onCreateView");

		// Clipping, a favorite plan switch of NONE or RO, or mook content make this false.
		mIsCheckFavoriteAvailable = checkFavoriteAvailable();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after the view exists, so getView() is non-null and the bookmark listener is
		// attached at least once before any redrawBookmarkButton call.
		initializeBookmarkButton();
	}

	/**
	 * アクティブチュートリアル用にViewの準備状態を設定
	 */
	private void prepareViewsForActiveTutorial() {
		Timber.d("called.");
		// Each of the three listeners below waits for a layout that gives its view a non-empty
		// rectangle, sets the matching prepared flag, notifies the activity once, and then removes
		// itself so later layouts do not notify again.
		mBinding.layoutViewerTitleClose.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Layout callbacks can still arrive after onDestroyView has cleared the
						// binding.
						if (mBinding == null) {
							Timber.w("mBinding is null.");
							return;
						}

						// アクティブチュートリアル用Viewのサイズ・位置を取得
						Rect rect = ActiveTutorialManager.getViewRect(mBinding.layoutViewerTitleClose);
						// An empty or missing rectangle means the view is not laid out yet, so the
						// listener stays registered and tries again on the next layout.
						if (rect == null || rect.isEmpty()) {
							return;
						}

						mIsCloseButtonPrepared = true;
						if (mCallbacks != null) {
							mCallbacks.onCloseButtonPrepared();
						}

						// リスナーの解除
						mBinding.layoutViewerTitleClose.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});

		mBinding.toggleFragmentViewerTitleBookmark.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mBinding == null) {
							Timber.w("mBinding is null.");
							return;
						}

						// アクティブチュートリアル用Viewのサイズ・位置を取得
						Rect rect = ActiveTutorialManager.getViewRect(mBinding.toggleFragmentViewerTitleBookmark);
						if ((rect == null) || rect.isEmpty()) {
							return;
						}

						mIsBookmarkButtonPrepared = true;
						if (mCallbacks != null) {
							mCallbacks.onBookmarkButtonPrepared();
						}

						// リスナーの解除
						mBinding.toggleFragmentViewerTitleBookmark.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});

		mBinding.freePlanTimer.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (mBinding == null) {
									Timber.w("mBinding is null.");
									return;
								}

								// アクティブチュートリアル用Viewのサイズ・位置を取得
								Rect rect = ActiveTutorialManager.getViewRect(mBinding.freePlanTimer);
								if ((rect == null) || rect.isEmpty()) {
									return;
								}

								mIsFreePlanTimerPrepared = true;
								if (mCallbacks != null) {
									mCallbacks.onFreePlanTimerButtonPrepared();
								}

								// リスナーの解除
								mBinding.freePlanTimer.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
						});
	}

	/**
	 * お気に入りボタン再描画
	 */
	void redrawFavoriteButton() {
		Timber.d(
				"redrawFavoriteButton called.");
		if ((mBinding == null) || (getView() == null)) {
			return;
		}

		// The listener is removed before the check state is restored so that setChecked inside
		// setFavoriteChecked does not fire onFavoriteChecked; setFavoriteChecked adds it back once
		// the state is applied.
		clearFavoriteOnCheckedChangeListener();

		if (mIsCheckFavoriteAvailable) {
			mBinding.layoutViewerTitleFavorite.setVisibility(View.VISIBLE);
			setFavoriteChecked(mProduct);
		} else {
			mBinding.layoutViewerTitleFavorite.setVisibility(View.GONE);
		}
	}

	/**
	 * ブックマークボタン再描画
	 * 
	 * @param pageOrder
	 *            Page order.
	 */
	void redrawBookmarkButton(int pageOrder) {
		Timber.d(
				"redrawBookmarkButton called. pageOrder=%s",
				pageOrder);
		if ((mBinding == null) || (getView() == null)) {
			return;
		}
		// Same order as for favorites: detach, restore the saved state for this page, and
		// setBookmarkChecked reattaches the listener afterwards.
		clearBookmarkOnCheckedChangeListener();
		setBookmarkChecked(mProduct, pageOrder);
	}

	/**
	 * ブックマークボタン有効無効設定
	 * 
	 * @param isEnable
	 *            trueなら有効、falseなら無効
	 */
	void setBookmarkButtonEnabled(boolean isEnable) {
		if ((mBinding == null) || (getView() == null)) {
			return;
		}
		Timber.d("setBookmarkButtonEnabled called. enabled=%b", isEnable);

		mBinding.toggleFragmentViewerTitleBookmark.setEnabled(isEnable);
	}

	/**
	 * お気に入りボタンを使用可能かどうかを取得する
	 * 
	 * @return trueの場合使用可能
	 */
	private boolean checkFavoriteAvailable() {
		// Available unless clipping is running, the favorite plan switch is NONE or RO, or the
		// product counts as mook content for the viewer.
		boolean isAvailable = true;
		PlanSwitch planSwitch = BehaviorManager.getPlanSwitchWithKey("favorite");
		if (mIsClipping ||
				(planSwitch == PlanSwitch.NONE) ||
				(planSwitch == PlanSwitch.RO) ||
				MetadataManager.isMookContentForViewer(mProduct)) {
			// 以下いずれかの場合お気に入りが表示されない
			// ・クリッピング中
			// ・ＮＯＮＥの場合
			// ・プラン情報がＲＯの場合
			// ・ムック判定の場合
			isAvailable = false;
		}
		Timber.d("checkFavoriteAvailable() -> %s", isAvailable);
		return isAvailable;
	}

	private void clearFavoriteOnCheckedChangeListener() {
		mBinding.toggleFragmentViewerTitleFavorite.setOnCheckedChangeListener(null);
	}

	private void clearBookmarkOnCheckedChangeListener() {
		mBinding.toggleFragmentViewerTitleBookmark.setOnCheckedChangeListener(null);
	}

	private void createFavoriteOnCheckedChangeListener() {
		// お気に入りボタンのクリックでビューのチェック変更
		mBinding.toggleFragmentViewerTitleFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton compoundButton,
					boolean isChecked
			) {
				Timber.d("createFavoriteOnCheckedChangeListener() : checkFavorite");
				checkFavorite(compoundButton, isChecked);
			}
		});

		// The toggle itself changes only through the setChecked call at the end of this handler,
		// so every gate below runs before the checked listener can report a change.
		mBinding.layoutViewerTitleFavorite.setOnClickListener(new OnSingleClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Timber.d("ViewerTitleFragment onClick");
						// When this returns true the plan-switch dialog has taken over and the
						// click stops here; the lambda adds the series to favorites without the
						// click flipping the toggle.
						if (CustomConfig.showDialogWithPlanSwitch(
								getActivity(),
								"favorite",
								null,
								() -> FavoriteManager.addData(
										MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct),
										mProduct,
										false
								)
						)) {
							return;
						}
						PlanSwitch planSwitch = BehaviorManager.getPlanSwitchWithKey("favorite");
						// Only ON allows a change; OFF, NONE and RO all show the off-switch
						// message instead.
						if (planSwitch != PlanSwitch.ON) {
							// プラン情報がON以外の場合はメッセージを表示する
							CommonDialogBuilder.instance(getActivity())
									.setMessage(BehaviorManager.getMessageForOffSwitch("favorite"))
									.setPositiveButton(R.string.btn_ok, null)
									.setCancelable(false)
									.show();
							return;
						} else {
							// Flipping the toggle here fires the checked listener, which passes
							// the new state to onFavoriteChecked.
							mBinding.toggleFragmentViewerTitleFavorite.setChecked(
									!mBinding.toggleFragmentViewerTitleFavorite.isChecked());
						}
					}
				}));
	}

	private void createBookmarkOnCheckedChangeListener() {
		// ブックマークボタンのクリックでビューのチェック変更
		mBinding.toggleFragmentViewerTitleBookmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton compoundButton,
					boolean isChecked
			) {
				Timber.d(
						"createBookmarkOnCheckedChangeListener(): bookmark");
				checkBookmark(compoundButton, isChecked);
			}
		});
		mBinding.layoutViewerTitleBookmark.setOnClickListener(new OnSingleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Timber.d("ViewerTitleFragment onClick bookmark button.");
				if (CustomConfig.showDialogWithPlanSwitch(
						getActivity(),
						"bookmark"
				)) {
					Timber.d("ViewerTitleFragment onClick bookmark button not login.");
					return;
				}
				PlanSwitch planSwitch = BehaviorManager.getPlanSwitchWithKey("bookmark");
				// Unlike favorites, only OFF blocks a bookmark; other switch values fall through
				// to the preview and analysis checks.
				if (planSwitch == PlanSwitch.OFF) {
					CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
							.setMessage(BehaviorManager.getMessageForOffSwitch("bookmark"))
							.setPositiveButton(R.string.btn_ok, null)
							.setCancelable(false)
							.show();
				} else if (ContentType.PREVIEW.equals(mProduct.getContentType())) {
					//プレビュー
					CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
							.setTitle("")
							.setMessage(R.string.message_bookmark_preview_dialog)
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int i
								) {
									dialogInterface.dismiss();
								}
							})
							.setCancelable(false)
							.show();
				}
				else {
					Timber.d("ViewerTitleFragment onClick bookmark button not Preview.");
					// While analysis is in progress the bookmark cannot change, so the toggle
					// stays as it is.
					if (mIsAnalysis) {
						CommonDialogBuilder.instance(getActivity())
								.setMessage(R.string.message_not_use_bookmark_dialog)
								.setPositiveButton(R.string.btn_ok, null)
								.setCancelable(false)
								.show();
					} else {
						// Fires the checked listener, which reports the new state through
						// onBookmarkChecked.
						mBinding.toggleFragmentViewerTitleBookmark.setChecked(!mBinding.toggleFragmentViewerTitleBookmark.isChecked());
					}
				}
			}
		}));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Activityが ActivityCallbacks をimplementsしていることを確認する。
		try {
			// A host that does not implement the interface makes the fragment fail at attach time
			// with a ClassCastException.
			mCallbacks = (ViewerTitleCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement MagazineListCallbacks.");
		}
	}

	/**
	 * @brief 機能：選択した項目の通知
	 */
	private boolean selectItem(int id, int postition) {
		if (mCallbacks != null) {
			// Returns the activity's result; with no callbacks attached the selection counts as
			// handled and true is returned.
			return mCallbacks.onItemSelected(id, postition);
		}
		return true;
	}

	/**
	 * @brief 機能：お気に入りボタンのチェックの切替
	 * 
	 * @param magazineDetail
	 *            Magazine detail.
	 */
	private void setFavoriteChecked(Product magazineDetail) {
		Timber.d( "start setFavoriteChecked");
		if (getView() == null) {
			return;
		}
		final String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(magazineDetail);
		// The button stays disabled until the background lookup finishes, so a click cannot act on
		// a state that has not loaded yet.
		mBinding.layoutViewerTitleFavorite.setEnabled(false);
		mViewerTitleExecutorService.execute(() -> {
			// A favorite setting of 1 means favorited; every other value leaves the toggle
			// unchecked.
			boolean isFavorite = FavoriteManager.getFavoriteSetting(seriesTagId) == 1;
			post(() -> {
						boolean checked = isFavorite;
						if (mBinding == null) {
							Timber.w("mBinding is null.");
							return;
						}
						// The plan switch is read again when the result is applied, and OFF forces
						// unchecked whatever is stored.
						if (BehaviorManager.getPlanSwitchWithKey("favorite") == PlanSwitch.OFF) {
							checked = false;
						}

						mBinding.toggleFragmentViewerTitleFavorite.setChecked(checked);
						if (mCallbacks != null) {
							mCallbacks.onFavoriteRedraw(checked);
						}
						mBinding.layoutViewerTitleFavorite.setEnabled(true);

						// お気に入りボタンのチェック状態の変更リスナー設定
						createFavoriteOnCheckedChangeListener();
					}
			);
		});

		Timber.d("end setFavoriteChecked");
	}

	/**
	 * @brief 機能：お気に入り状態の変更
	 * 
	 * @param button
	 *            Favorite button.
	 * @param isChecked
	 *            true if checked, false otherwise.
	 */
	private void checkFavorite(
			CompoundButton button,
			boolean isChecked
	) {
		// イベントの通知
		if (mCallbacks != null) {
			mCallbacks.onFavoriteChecked(button, isChecked);
		}
	}

	/**
	 * @brief 機能：しおりボタンのチェック状態の変更
	 */
	private void setBookmarkChecked(
			Product product,
			int pageOrder
	) {
		Timber.d("start setBookmarkChecked product=%s, pageOrder=%s",
				product, pageOrder);
		if (getView() == null) {
			return;
		}
		final String productId = product.getProductId();
		int contentType = product.getContentType().toInt();
		String productSegmentNo = product.getSegmentNo();

		Timber
				.d("setBookmarkChecked idString=%s, contentType=%s, segmentNo=%s, pageOrder=%s",
						productId, productSegmentNo, contentType, pageOrder);
		// Disabled during the lookup for the same reason as the favorite button; it is enabled
		// again once the saved state is applied.
		mBinding.layoutViewerTitleBookmark.setEnabled(false);

		String pageNum = String.valueOf(pageOrder);
		mViewerTitleExecutorService
				.execute(() -> {
					// The page order is passed as its decimal string, so page 12 is checked as
					// "12".
					boolean isBookmarked = BookmarkManager.hasData(productId, productSegmentNo, pageNum);
					post(() -> {
						if (mBinding == null) {
							Timber.w("mBinding is null.");
							return;
						}

						if (isBookmarked) {
							mBinding.toggleFragmentViewerTitleBookmark.setChecked(true);
							Timber.d("setBookmarkChecked true");
						} else {
							mBinding.toggleFragmentViewerTitleBookmark.setChecked(false);
							Timber.d("setBookmarkChecked false");
						}
						mBinding.layoutViewerTitleBookmark.setEnabled(true);

						// しおりボタンのチェック状態変更リスナー設定
						createBookmarkOnCheckedChangeListener();
					});
				});

		Timber.d("end setBookmarkChecked");
	}

	/**
	 * @brief 機能：しおりボタンのチェック状態の変更
	 * 
	 * @param button
	 *            Bookmark button.
	 * @param isChecked
	 *            true if checked, false otherwise.
	 */
	private void checkBookmark(
			CompoundButton button,
			boolean isChecked
	) {
		if (mCallbacks != null) {
			mCallbacks.onBookmarkChecked(button, isChecked);
		}
	}

	/**
	 * @brief 機能：ビューワー上部閉じるのクリック処理
	 */
	private void onClickClose() {
		// Closing is reported as a selection of the close layout id at position 0; the free-plan
		// dialogs below close the viewer the same way.
		selectItem(com.ixvano.dmagazine.R.id.layout_viewer_title_close, 0);
	}

	@Override
	public void onDestroyView() {
		Timber.d("onDestroyView called.");
		// Unregistering before the binding is cleared keeps download events from calling
		// publishProgress after the view is gone.
		if (mContentDownloadEventListener != null) {
			ContentDownloadEventHandler.getInstance().unregisterListener(mContentDownloadEventListener);
			mContentDownloadEventListener = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		super.onDestroyView();
		mBinding = null;
	}

	@Override
	public void onDestroy() {
		// After shutdown the executor accepts no new tasks, so no lookup may be started once
		// onDestroy has run.
		mViewerTitleExecutorService.shutdown();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		mCallbacks = null;
		super.onDetach();
	}

	/**
	 * @brief 機能：プログレスバーを進める<br>
	 * ＜引＞ pageInfo：0:現在ページ, 1:総ページ数 の配列 <p>
	 */
	public void setProgress(int[] pageInfo) {
		// With background download on, the bar shows download progress, so page positions are
		// ignored.
		if (mIsBackgroundDownloadOn) {
			return;
		}

		int maximum;
		// pageInfo must hold at least two entries, current page first and total second; a total of
		// 0 is treated as complete, and 100 then hides the bar.
		if (0 == pageInfo[1]) {
			// 総ページ数が0の場合は100%とする
			maximum = MAX_PROGRESS;
			Timber.v("Maybe preview. pageInfo=" + Arrays.toString(pageInfo));
		} else {
			Timber.v("pageInfo(" + pageInfo[0] + "/" + pageInfo[1] + ")");
			// 0:pageInfo[0]（現在ページ）, 1: pageInfo[1] (総ページ数)

			maximum = MAX_PROGRESS;
			// For example, page 30 of 120 gives 100 × 0.25 = 25, and the cast truncates, so 1 of 3
			// gives 33.
			maximum = (int) (maximum * ((float) pageInfo[0] / pageInfo[1]));
		}

		publishProgress(maximum);
	}

	/**
	 * @brief 機能：progressの描画<br>
	 * <p>
	 * ＜引＞progress：進捗状態を示す数値<br>
	 */
	private void publishProgress(final int progress) {
		// This check can run on the executor thread; the posted runnable checks the binding again
		// because the view may be destroyed before it runs.
		if (mBinding == null) {
			Timber.w("mBinding is null.");
			return;
		}

		MainHandler.postToView(mBinding.progressBar1, new Runnable() {
			@Override
			public void run() {
				Timber.d("setProgress(%d)", progress);
				if ((mBinding == null) || (getView() == null)) {
					return;
				}
				mBinding.progressBar1.setProgress(progress);
				// The bar is visible only while progress is below 100 and the content is not
				// reflow; a finished download or a last page hides it.
				if (progress != MAX_PROGRESS && mEpubType != EpubType.REFLOW) {
					mBinding.progressBar1.setVisibility(View.VISIBLE);
				} else {
					mBinding.progressBar1.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * @brief 機能：解析中フラグの保持<br>
	 *
	 * @param status 解析中の場合true
	 */
	void setAnalysisStatus(
			final boolean status
	) {
		mIsAnalysis = status;
	}

	private void initializeBookmarkButton() {
		if (getView() == null) {
			return;
		}
		// ブックマークボタンのチェック状態変更リスナー設定
		createBookmarkOnCheckedChangeListener();
	}

	public void showTimer() {
		if (mBinding != null) {
			mBinding.icoTimer.setVisibility(View.VISIBLE);
			// Shows the full ticket time without starting a countdown; available time is in
			// seconds, so 1800 becomes 1,800,000 ms and displays as "30:00".
			String text = formatTimer(TicketManager.getInstance().getAvailableTime() * (long) MILLSECOND);
			mBinding.freePlanTimer.setVisibility(View.VISIBLE);
			mBinding.freePlanTimer.setText(text);
			Timber.d("showTimer. %s", text);
		}
	}

	// サーバー日時を取得してフリープランのタイマー表示を開始する。
	public void startTimer(boolean isFreePlan, SimpleCallback callback) {
		// Any running timer is stopped first, so no old ticks run while the server date is being
		// fetched.
		stopTimer();

		TicketManager.getInstance().getServerDate(date -> {
			// With no server date the timer cannot be placed, so the retry dialog runs this whole
			// method again on retry.
			if (date == null) {
				showRetryDialog(() -> startTimer(isFreePlan, callback));
				return;
			}
			// タイマー表示開始
			startTimerInner(isFreePlan, date, callback);
		});
	}

	/**
	 *  フリープランのタイマー表示を開始する。
	 *
	 * @param isFreePlan フリープランか否か。
	 * @param date サーバー日時。nullの場合はサーバーから取得する。
	 * @param callback コールバック。
	 */
	public void startTimer(boolean isFreePlan, Date date, SimpleCallback callback) {
		stopTimer();

		// A null date falls back to fetching one from the server.
		if (date == null) {
			startTimer(isFreePlan, callback);
		} else {
			// タイマー表示開始
			startTimerInner(isFreePlan, date, callback);
		}
	}

	/**
	 * @return mIsCheckFavoriteAvailable
	 */
	public boolean isCheckFavoriteAvailable() {
		return mIsCheckFavoriteAvailable;
	}

	/**
	 * タイマーを開始する。
	 *
	 * @param isFreePlan フリープランか否か。
	 * @param mEndTimerDate サーバー日時。
	 * @param callback コールバック。
	 */
	private void startTimerInner(boolean isFreePlan, Date mEndTimerDate, SimpleCallback callback) {
		// The free plan reuses a stored end time if one exists, so reopening the viewer continues
		// the same period; with nothing stored, the end is the server date itself and the
		// remaining time is 0.
		if (isFreePlan) {
			// 保存済みの終了時刻があればそれを使用する。
			Long endTime = (Long) Configuration.get(ConfigurationKey.ACTIVE_VIEWER_FREE_PLAN_END_DATE, null);
			if (endTime != null) {
				this.mEndTimerDate = new Date(endTime);
			} else {
				this.mEndTimerDate = mEndTimerDate;
			}
		} else {
			// With a ticket, the end is the server date plus the ticket time, for example 10:00:00
			// plus 1800 s gives 10:30:00.
			this.mEndTimerDate = addTicketAvailableTime(mEndTimerDate);
		}
		// The parameter shadows the field, so this is the stored end minus the server date passed
		// in; for a ticket it is the ticket time in milliseconds, and a stored end already in the
		// past is clamped to 0.
		mRemainingTime = this.mEndTimerDate.getTime() - mEndTimerDate.getTime();
		if (mRemainingTime < 0) {
			mRemainingTime = 0;
		}

		MainHandler.post(() -> {
			if (mBinding == null) {
				Timber.w("mBinding is null.");
				return;
			}
			mBinding.freePlanTimer.setVisibility(View.VISIBLE);
			mBinding.icoTimer.setVisibility(View.VISIBLE);
			mBinding.freePlanTimer.setText(formatTimer(mRemainingTime));
		});

		// 1秒後からスタート
		scheduleTimer(1 * MILLSECOND);

		// 終了時刻をConfigに保存しておく。
		Configuration.put(
				ConfigurationKey.ACTIVE_VIEWER_FREE_PLAN_END_DATE,
				this.mEndTimerDate.getTime()
		);
		// Invoked directly on the thread that called this method, which for startTimer is the
		// server-date callback's thread.
		callback.onFinished();
	}

	/**
	 * 日付にチケットの有効期間（秒単位）を加える。
	 *
	 * @param date 日付。
	 * @return チケットの有効期間を加えた日付。
	 */
	public Date addTicketAvailableTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Ticket time is in seconds, and Calendar carries any overflow into minutes, hours and
		// days.
		cal.add(Calendar.SECOND, TicketManager.getInstance().getAvailableTime());
		return cal.getTime();
	}

	public boolean isTimerRunning() {
		synchronized (mTimerLock) {
			return mTimer != null;
		}
	}

	// タイマーを補正する。フリープランで使用
	public void correctTimer() {
		if (isTimerRunning() == false) {
			Timber.w("timer is not running.");
			return;
		}

		// Ticks only count down locally; this server check is what decides whether time has really
		// run out.
		TicketManager.getInstance().getServerDate(date -> {
			if (date == null) {
				// A loading indicator stays up while the retry dialog is shown and is stopped once
				// a later attempt gets a date.
				mRetryProgressDialogManager.startLoadingIndicator();
				showRetryDialog(() -> correctTimer());
				return;
			}
			mRetryProgressDialogManager.stopLoadingIndicator();

			long remainingTime = mEndTimerDate.getTime() - date.getTime();
			// At or past the end the display is set to 0:00 and the ticket flow in stopViewing
			// begins.
			if (remainingTime <= 0) {
				// 再生終了
				mRemainingTime = 0;
				stopTimer();
				MainHandler.post(() -> {
					if (mBinding == null) {
						Timber.w("mBinding is null.");
						return;
					}
					mBinding.freePlanTimer.setText(formatTimer(mRemainingTime));
				});
				// チケットを消費して再生再開
				stopViewing();
			} else {
				mRemainingTime = remainingTime;
				// Restarts the ticks with no delay, so the first tick runs at once and subtracts
				// one second from the corrected value.
				scheduleTimer(0);
			}
		});
	}

	// タイマーを止めて表示を消す。フリープランで使用
	public void stopTimerAndDisplay() {
		// Posted so the stop and the hiding happen together on the handler thread; INVISIBLE keeps
		// the views' space in the layout.
		MainHandler.post(() -> {
			stopTimer();
			if (mBinding != null) {
				mBinding.icoTimer.setVisibility(View.INVISIBLE);
			}
			if (mBinding != null) {
				mBinding.freePlanTimer.setVisibility(View.INVISIBLE);
			}
		});
	}

	// タイマーを止める
	private void stopTimer() {
		synchronized (mTimerLock) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	// タイマーをスケジュールする。タイマーが動作中であれば停止する。
	private void scheduleTimer(long delay) {
		synchronized (mTimerLock) {
			// The lock is reentrant, so calling stopTimer while holding it is allowed; at most one
			// Timer is left running.
			stopTimer();

			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Each tick only posts work, so mRemainingTime and the text change on the
					// handler thread; the value stops at 0 but the timer keeps running until
					// stopped.
					MainHandler.post(() -> {
						if (mBinding == null) {
							Timber.w("mBinding is null.");
							return;
						}
						mRemainingTime -= TIMER_INTERVAL;
						if (mRemainingTime < 0) {
							mRemainingTime = 0;
						}
						mBinding.freePlanTimer.setText(formatTimer(mRemainingTime));
					});
				}
			}, delay, TIMER_INTERVAL);
		}
	}

	// タイマーの表示をフォーマットする
	private String formatTimer(long mRemainingTime) {
		long minutes = TimeUnit.MILLISECONDS.toMinutes(mRemainingTime);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(mRemainingTime) % CALC_SECONDS;

		// Below 1000 minutes the text is minutes and zero-padded seconds, for example 125,000 ms
		// gives 2 minutes 5 seconds and "2:05"; from 1000 minutes on, it is
		// NumberUtility.getHigherLong(minutes, 4) followed by an ellipsis.
		return (minutes < 1000) ?
				String.format(Locale.US, "%d:%02d", minutes, seconds) :
				String.format(Locale.US, "%d…", NumberUtility.getHigherLong(minutes, 4));
	}

	// 閲覧を停止し、チケット枚数を確認する。
	private void stopViewing() {
		// This check makes sure the activity is a ViewerActivity that is not finishing, which the
		// cast in the next lines depends on.
		if (isViewerActivityFinished()) {
			return;
		}
		mProgressDialogManager.startLoadingIndicator();
		// The reading log is marked stopped before tickets are checked; startViewing marks it
		// restarted once a new timer is running.
		ViewerManager.handleReadingLog((ViewerActivity) getActivity(), ViewerManager.ReadingStatus.STOP);
		getTicketCount(() ->
				startViewing()
		);
	}

	private void startViewing() {
		// The has-ticket dialog that led here is dismissed before the ad is shown.
		closeDialogFragment(EndViewerWhenHasTicketDialog.class);

		final Runnable useTicketRunnable = () -> {
			if (isViewerActivityFinished()) {
				return;
			}
			// チケット使用
			useTicket(date -> {
						// フリープランの終了時刻をクリア
						Configuration.remove(ConfigurationKey.ACTIVE_VIEWER_FREE_PLAN_END_DATE);

						startTimer(false, date, () -> {
							// 再生再開
							ViewerManager.handleReadingLog((ViewerActivity) getActivity(), ViewerManager.ReadingStatus.RESTART);
							mProgressDialogManager.stopLoadingIndicator();
						});
					}
			);
		};

		// 広告を表示
		AdManager.showInterstitialAd(
				getActivity(),
				mProduct,
				new AdManager.InterstitialAdCallback() {
					@Override
					public void onAdFailed() {
						// A failed ad and a closed ad lead to the same step, so an ad error never
						// blocks use of the ticket.
						useTicketRunnable.run();
					}

					@Override
					public void onAdClosed() {
						useTicketRunnable.run();
					}
				});
	}

	/**
	 * チケットのチェック。
	 *
	 * @param callback チケットが1枚以上あり、閲覧を続ける場合に呼ぶコールバック。
	 */
	private void getTicketCount(SimpleCallback callback) {
		TicketManager.getInstance().getTicketCount(ticketCount -> {
			if (isViewerActivityFinished()) {
				// If the viewer is closing, only the loading indicator from stopViewing is removed
				// and no dialog is shown.
				mProgressDialogManager.stopLoadingIndicator();
				return;
			}
			// Zero tickets show the free-plan page, whose close button closes the viewer; its
			// other events do nothing.
			if (ticketCount == 0) {
				Timber.d("ticket empty.");
				ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
					String url = ServerManager.getInstance().getFreePlanUrlForReadingFinishNoTicket();
					mViewerFreePlanDialogManager.showWebViewDialog(
							url, new FreePlanWebViewDialog.EventListener() {
								@Override
								public void onOpenContent() {
								}

								@Override
								public void onCloseClick() {
									// ビューワーを閉じる
									selectItem(com.ixvano.dmagazine.R.id.layout_viewer_title_close, 0);
								}

								@Override
								public void onDialogDismiss() {
								}
							}
					);
				});
			} else if (ticketCount < 0) {
				Timber.e("ticket error.");
				showRetryDialog(() -> getTicketCount(callback));
			} else {
				Timber.d("ticket count : %d", ticketCount);
				ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
					mViewerFreePlanDialogManager.showHasTicketDialog(
							ticketCount,
							new EndViewerWhenHasTicketDialog.EventListener() {
								@Override
								public void onOpenContent() {
									// Choosing to continue runs the callback, which for
									// stopViewing is startViewing.
									callback.onFinished();
								}

								@Override
								public void onCloseClick() {
									// ビューワーを閉じる
									selectItem(com.ixvano.dmagazine.R.id.layout_viewer_title_close, 0);
								}

								@Override
								public void onDismiss() {
								}
							});
				});
			}
		});
	}

	// チケットを使用。
	private void useTicket(ViewerActivity.UseTicketCallback callback) {
		TicketManager.getInstance().useTicket((result, date) -> {
			Timber.d("useTicket result:%s, serverDate:%s", result, date);

			// Every result except a plain error asks for the ticket information to be refreshed.
			if (result != TicketManager.UseTicketResult.USETICKET_RESULT_ERROR) {
				MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.TICKET);
			}
			// Success without a server date cannot start a timer, so it falls through to the retry
			// branch at the end.
			if (result == TicketManager.UseTicketResult.USETICKET_RESULT_SUCCESS && date != null) {
				callback.onUseSucceeded(date);
			} else if (result == TicketManager.UseTicketResult.USETICKET_RESULT_ERROR_NO_TICKET) {
				ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
					String url = ServerManager.getInstance().getFreePlanUrlForViewerAfterNoTicket();
					mViewerFreePlanDialogManager.showWebViewDialog(
							url, new FreePlanWebViewDialog.EventListener() {
								@Override
								public void onOpenContent() {
								}

								@Override
								public void onCloseClick() {
									// ビューワーを閉じる
									selectItem(com.ixvano.dmagazine.R.id.layout_viewer_title_close, 0);
								}

								@Override
								public void onDialogDismiss() {
								}
							}
					);
				});
			} else if (result == TicketManager.UseTicketResult.USETICKET_RESULT_ERROR_SERVER_MAINTENANCE) {
				// サーバーメンテナンス中
				ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
							CommonDialogBuilder.instance(getActivity())
									.setTitle("")
									.setMessage(MwDialogMessage.dialogMsg(R.string.server_maintenance, ErrorNo.NO_2102))
									.setPositiveButton(R.string.btn_ok, (dialog, which) -> selectItem(com.ixvano.dmagazine.R.id.layout_viewer_title_close, 0))
									.setCancelable(false)
									.show();
						}
				);
			} else {
				// On any other failure, retry tries the ticket again, and closing also requests
				// the ticket information refresh before the viewer closes.
				showRetryDialog(
						() -> useTicket(callback),
						() -> MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.TICKET)
				);
			}
		});
	}

	/**
	 * 再試行ダイアログを表示する。
	 *
	 * @param reAccessCallback 再試行時に通知するコールバック。
	 */
	private void showRetryDialog(Runnable reAccessCallback) {
		showRetryDialog(reAccessCallback, null);
	}

	private void showRetryDialog(Runnable reAccessCallback, Runnable closeButtonCallback) {
		// The dialog is posted through the pausable handler, so it is shown only while the
		// activity can display it.
		ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
			OfflineErrorInFreePlanViewerDialog.EventListener o = new OfflineErrorInFreePlanViewerDialog.EventListener() {
				@Override
				public void onRetry() {
					// 再試行処理
					if (reAccessCallback != null) {
						reAccessCallback.run();
					}
				}

				@Override
				public void onClose() {
					// ビューワーを閉じる
					if (closeButtonCallback != null) {
						// The optional close step runs before the viewer is asked to close.
						closeButtonCallback.run();
					}
					selectItem(com.ixvano.dmagazine.R.id.layout_viewer_title_close, 0);
				}

				@Override
				public void onDismiss() {

				}
			};
			mViewerFreePlanDialogManager.showOfflineDialog(o);
		});
	}

	private void closeDialogFragment(Class<?> clazz) {
		Timber.d("start %s", clazz.toString());
		List<Fragment> fragments = ActivityLifecycleUtility.getInstance().getCurrentTopActivity()
				.getSupportFragmentManager().getFragments();
		if (CollectionUtility.isEmpty(fragments)) {
			Timber.d("no fragment.");
			return;
		}
		for (Fragment fragment : fragments) {
			if (fragment == null) {
				continue;
			}
			// Matches the exact class only, not subclasses, and dismisses only fragments that
			// extend BaseDialogFragment, looking in the top activity's fragment manager.
			if (fragment.getClass() == clazz) {
				if (fragment instanceof BaseDialogFragment) {
					Timber.d("dismiss");
					BaseDialogFragment baseDialogFragment = (BaseDialogFragment) fragment;
					baseDialogFragment.dismiss();
				}
			}
		}
	}

	/**
	 * ViewerActivityが終了しているかを確認する。
	 *
	 * @return true：終了している。
	 */
	private boolean isViewerActivityFinished() {
		FragmentActivity activity = getActivity();
		// A missing activity, one that is not a ViewerActivity and one that is finishing all count
		// as finished.
		if (activity == null) {
			Timber.w("ViewerActivity is null.");
			return true;
		}

		if (activity instanceof ViewerActivity) {
			ViewerActivity viewerActivity = (ViewerActivity) activity;
			Timber.d("ViewerActivity isFinishing=%s", viewerActivity.isFinishing());
			if (viewerActivity.isFinishing()) {
				Timber.w("ViewerActivity is finishing.");
				return true;
			}
		} else {
			Timber.w("ViewerActivity not instance.");
			return true;
		}

		return false;
	}
}
