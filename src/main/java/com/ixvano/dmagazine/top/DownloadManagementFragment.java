/*
 * Shows the magazine downloads that are not yet finished, plus products still waiting to be added,
 * in a RecyclerView, and lets the user select rows and delete them. onCreateView builds the first
 * list and registers the fragment as a download event listener. Start, cancel and inflate events
 * go through DataChangedHandler, which is paused while edit mode is on, to insertContent,
 * deleteContent or updateContent. Progress events read the stored status on ASYNC_EXECUTOR and
 * update rows on the main thread. waitToStarted holds list work until onStart has run. Deletion
 * runs a confirm dialog, then DeleteDownloadInfoTask, then an optional DeleteCacheTask.
 */
package com.ixvano.dmagazine.top;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentDownloadManagementBinding;
import com.ixvano.dmagazine.top.RecyclerAdapterDMF.DownloadingMagazineItem;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.PausableMessageHandler;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.ContentDownloadEventHandler;
import jp.ixrivo.app.core.content.download.ContentDownloadEventListener;
import jp.ixrivo.app.core.content.download.ContentDownloadInfo;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.ProductsManager;

import timber.log.Timber;

/**
 * ダウンロード管理画面のフラグメントクラス.
 */
public class DownloadManagementFragment extends BaseFragment implements OnRecyclerListener, ContentDownloadEventListener {

	/** 現在の位置 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/** MSG:DL開始 */
	private static final int MSG_DL_STARTED = 1;

	/** MSG:DLキャンセル */
	private static final int MSG_DL_CANCELLED = 2;

	/** MSG:解凍完了 */
	private static final int MSG_INFLATE_FINISHED = 3;

	/**
	 * The viewId that selectItem passes to the activity when a row's item is clicked.
	 */
	public static final int CLICKED_ID_COVOR = 0;

	/** コール元（アクティビティ）のコールバックリスナーインターフェイス */
	private DownloadManagementCallbacks mCallbacks;

	/** レイアウトのバインド */
	private FragmentDownloadManagementBinding mBinding;

	/** リサイクル用表紙格納をデータ */
	private RecyclerView mRecyclerView = null;
	/**
	 * The adapter's data list is the mutable list that insertContent, deleteContent, updateContent
	 * and the progress path change in place before they call the matching notify method.
	 */
	private RecyclerAdapterDMF<RecyclerAdapterDMF.DownloadingMagazineItem> mAdapter = null;

	/**
	 * Paused while edit mode is on and resumed when it ends, so rows are added or removed by
	 * download events only outside edit mode.
	 */
	private DataChangedHandler mDataChangedHandler;

	// onStart()が呼ばれるまでリスト更新処理を待機させるためのフラグ
	private AtomicBoolean mIsStarted = new AtomicBoolean(false);

	/**
	 * A static single thread shared by every instance, so progress reads, download-info deletion
	 * and cache deletion run one at a time in the order they were submitted.
	 */
	private static final ExecutorService ASYNC_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * The section number is stored in the arguments; nothing in this class reads it back.
	 */
	public static DownloadManagementFragment newInstance(int sectionNumber) {
		DownloadManagementFragment fragment = new DownloadManagementFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Timber.v("start");

		// xmlの定義から画面を作成・取得
		mBinding = FragmentDownloadManagementBinding.inflate(inflater, container, false);
		View rootView = mBinding.getRoot();
		mBinding.buttonEdit.setOnClickListener(v -> onEditClick());
		mBinding.buttonCancel.setOnClickListener(v -> onCancelClick());
		mBinding.deleteSelectAllContainer.setOnClickListener(v -> onSelectAllClick());
		mBinding.buttonDelete.setOnClickListener(new OnSingleClickListener(v -> onDeleteClick()));

		// RecyclerViewの設定
		mRecyclerView = rootView.findViewById(R.id.recycler_view_download_management);
		// Vertical list that keeps up to 4 off-screen row views cached for reuse.
		LinearLayoutManager layoutManager = new PreLoadLinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
		mRecyclerView.setItemViewCacheSize(4);

		// The handler must exist before registerListener below, because the event callbacks call
		// mDataChangedHandler at once.
		mDataChangedHandler = new DataChangedHandler(this);

		ContentDownloadEventHandler.getInstance().registerListener(this);

		// Rows for stored downloads whose status is not DONE, marked hasDb true; their products go
		// into downloadingSet so they are not added twice below.
		List<ContentDownloadInfo> infoList = DownloadUtility.getContentDownloadListShouldBeManaged();
		Set<Product> downloadingSet = new HashSet<>();
		List<RecyclerAdapterDMF.DownloadingMagazineItem> itemList = new LinkedList<>();

		for (ContentDownloadInfo info : infoList) {
			if (info.getStatus() != DownloadInfosV2.DownloadStatus.DONE) {
				downloadingSet.add(info.mProduct);
				itemList.add(createDownloadingMagazineItem(info, true));
			}
		}

		// Products in the adding map that have no unfinished row get a WAIT row at progress 0 with
		// hasDb false. Each is inserted at index 0, so with list [A] and map order B, C the result
		// is [C, B, A].
		Collection<Product> products = ContentUtility.getDownloadAddingProductMap().values();
		for (Product product : products) {
			if (! downloadingSet.contains(product)) {
				// WAITステータス
				itemList.add(0, createDownloadingMagazineItem(product, 0, DownloadInfosV2.DownloadStatus.WAIT, false));
			}
		}

		// The delete button starts disabled in both branches because no row is checked yet; only
		// the empty case also disables edit and select-all.
		Timber.d("displaying list size=%d", itemList.size());

		// ダウンロード中画面が空の状態の制御
		if (itemList.isEmpty()) {
			//ボタン関連を全て操作不能にする
			mBinding.deleteSelectAllContainer.setEnabled(false);
			mBinding.buttonDelete.setEnabled(false);
			mBinding.buttonDelete.setAlpha(0.5f);
			mBinding.checkboxCd11.setEnabled(false);
			mBinding.checkboxCd11.setChecked(false);
			mBinding.textSelectAll.setEnabled(false);
			mBinding.textSelectAll.setAlpha(0.5f);
			mBinding.downloadManagementBackground.setAlpha(1.0f);
			mBinding.buttonEdit.setEnabled(false);
			mBinding.buttonEdit.setAlpha(0.5f);
		} else {
			mBinding.deleteSelectAllContainer.setEnabled(true);
			mBinding.buttonDelete.setEnabled(false);
			mBinding.buttonDelete.setAlpha(0.5f);
			mBinding.checkboxCd11.setEnabled(true);
			mBinding.textSelectAll.setEnabled(true);
			mBinding.textSelectAll.setAlpha(1.0f);
			mBinding.downloadManagementBackground.setAlpha(0.0f);
			mBinding.buttonEdit.setEnabled(true);
			mBinding.buttonEdit.setAlpha(1.0f);
		}

		//ArrayListに変換
		mAdapter = new RecyclerAdapterDMF<>(getActivity(), new ArrayList<>(itemList));

		//setAdapter
		mRecyclerView.setAdapter(mAdapter);
		// recyclerViewのChangeAnimationを無効化
		SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
		// The cast assumes the default animator is a SimpleItemAnimator; turning off change
		// animations keeps the frequent notifyItemChanged calls from progress updates from
		// cross-fading rows.
		itemAnimator.setSupportsChangeAnimations(false);

		mDataChangedHandler.resume();

		Timber.v("end");

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sets the flag and wakes, under the fragment's monitor, every thread blocked in
		// waitToStarted. Nothing in this class sets the flag back to false, so after the first
		// onStart later waits pass straight through.
		Executors.newSingleThreadExecutor().execute(() -> {
			synchronized (this) {
				mIsStarted.set(true);
				this.notifyAll();
			}
		});

	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		// コール元（アクティビティ）のコールバックリスナーインターフェイスを取得
		try {
			// An activity that does not implement DownloadManagementCallbacks fails at attach time
			// instead of at the first click.
			mCallbacks = (DownloadManagementCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement DownloadManagementCallbacks.");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Later UI work checks mBinding for null (changeEditModeDisplay, redrawHeader,
		// deleteDlInfo) because callbacks can still arrive after the view is gone.
		mBinding = null;

		// Stops pending list messages and download events that would otherwise reach a fragment
		// with no view.
		mDataChangedHandler.destroy();

		ContentDownloadEventHandler.getInstance().unregisterListener(this);
	}

	/**
	 * Looks up the product's current stored info, so the row shows its real progress and status.
	 */
	private RecyclerAdapterDMF.DownloadingMagazineItem createDownloadingMagazineItem(Product product, boolean hasDb) {
		ContentDownloadInfo info = DownloadUtility.getAccountContentDownloadInfo(product);
		return createDownloadingMagazineItem(info, hasDb);
	}

	private RecyclerAdapterDMF.DownloadingMagazineItem createDownloadingMagazineItem(ContentDownloadInfo info, boolean hasDb) {
		return createDownloadingMagazineItem(info.mProduct, info.getProgress(), info.getStatus(), hasDb);
	}

	private RecyclerAdapterDMF.DownloadingMagazineItem createDownloadingMagazineItem(Product product,
																					 int progress, DownloadInfosV2.DownloadStatus status, boolean hasDb) {
		// The title starts empty and is filled by updateContent after the common archive is
		// inflated; each row starts unchecked.
		return new DownloadingMagazineItem(product, "", progress, status, false,
				hasDb, new RecyclerAdapterDMF.DownloadManagementListener() {

			@Override
			public void onItemClicked(View v) {
				// Recomputes from the whole list. For example, with 3 rows of which 1 is checked,
				// the delete button is enabled and select-all is left unchecked.
				boolean needCheckAll = setEnabledDeleteButton();
				setCheckedAllCheckButton(needCheckAll);
			}

			@Override
			public void onItemClicked(DownloadingMagazineItem item, View v) {
				selectItem(CLICKED_ID_COVOR, 0, item.mProduct);
			}

			@Override
			public void onCheckChanged(RecyclerAdapterDMF.DownloadingMagazineItem item, View v, boolean isChecked) {

				// Uses the new check state as a shortcut: a check enables delete at once, and an
				// uncheck clears select-all without a scan.
				setEnabledDeleteButton(isChecked);
				setCheckedAllCheckButton(isChecked);
			}
		});
	}

	/**
	 * Linear scan that skips null entries and returns the first row whose product equals the
	 * argument, or -1 if there is none.
	 */
	private int indexOfProductId(Product product) {

		ArrayList<DownloadingMagazineItem> items = mAdapter.getDataList();

		for (int i = 0; i < items.size(); i++) {
			DownloadingMagazineItem item = items.get(i);

			if (item == null) {
				continue;
			}

			if (item.mProduct.equals(product)) {
				return i;
			}
		}

		return -1;
	}

	//編集ボタン操作時の処理
	private void onEditClick() {
		changeEditModeDisplay(true);
	}

	//取消ボタン操作時の処理
	private void onCancelClick() {
		changeEditModeDisplay(false);
	}

	//表示状態をモードに合わせて変更
	private void changeEditModeDisplay(boolean editMode) {

		// Entering edit mode rebinds every row so its checkbox shows. Leaving it clears every
		// selection and resumes the event handler.
		Timber.d("changeEditModeDisplay(%s)", editMode);

		if (mBinding == null) {
			Timber.w("mBinding is null.");
			return;
		}

		//チェックボックスと削除ボタンの表示・非表示
		mAdapter.setEdit(editMode);
		mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());

		if (editMode) {
			mBinding.editContainer.setVisibility(View.GONE);
			mBinding.deleteContainer.setVisibility(View.VISIBLE);

			mDataChangedHandler.pause();
		} else {
			mBinding.editContainer.setVisibility(View.VISIBLE);
			mBinding.deleteContainer.setVisibility(View.GONE);
			// 一旦ONにしてからトグルし、全項目の選択を解除する
			mBinding.checkboxCd11.setChecked(true);
			onSelectAllClick();

			mDataChangedHandler.resume();
		}

	}

	//削除ボタンの活性・非活性實施
	private boolean setEnabledDeleteButton(){
		// Returns true as soon as any row is checked; the caller uses that to decide whether
		// select-all can be on.
		ArrayList<DownloadingMagazineItem> dataList = mAdapter.getDataList();
		for(DownloadingMagazineItem item: dataList){
			if(item._isChecked == true){
				mBinding.buttonDelete.setEnabled(true);
				mBinding.buttonDelete.setAlpha(1.0f);
				return true;
			}
		}
		mBinding.buttonDelete.setEnabled(false);
		mBinding.buttonDelete.setAlpha(0.5f);
		return false;
	}

	/**
	 * When the check turned off, the button is disabled only if no other row is still checked.
	 */
	private void setEnabledDeleteButton(boolean isChecked) {
		if (isChecked) {
			mBinding.buttonDelete.setEnabled(true);
			mBinding.buttonDelete.setAlpha(1.0f);
			return;
		}

		ArrayList<DownloadingMagazineItem> dataList = mAdapter.getDataList();
		for(DownloadingMagazineItem item: dataList){
			if(item._isChecked == true){
				return;
			}
		}
		mBinding.buttonDelete.setEnabled(false);
		mBinding.buttonDelete.setAlpha(0.5f);
	}

	//チェックボタン有効無効判定
	private void setCheckedAllCheckButton(boolean needCheckAll) {
		// Select-all is turned on only when every row is checked.
		if (! needCheckAll) {
			mBinding.checkboxCd11.setChecked(false);
			return;
		}

		ArrayList<DownloadingMagazineItem> dataList = mAdapter.getDataList();

		for (DownloadingMagazineItem item : dataList) {
			if (!item._isChecked) {
				mBinding.checkboxCd11.setChecked(false);
				return;
			}
		}

		mBinding.checkboxCd11.setChecked(true);
	}
	/**
	 * Toggles select-all and copies the new state to every row. Bound holders are updated in
	 * place, and rows not on screen are rebound with notifyItemChanged.
	 */
	private void onSelectAllClick() {

		mBinding.checkboxCd11.toggle();
		boolean isChecked = mBinding.checkboxCd11.isChecked();

		// 下部部品の更新
		mBinding.buttonDelete.setEnabled(isChecked);
		mBinding.buttonDelete.setAlpha(isChecked ? 1.0f : 0.5f);

		ArrayList<DownloadingMagazineItem> dataList = mAdapter.getDataList();

		// データをチェック
		for (int i = 0; i < dataList.size(); i++) {
			DownloadingMagazineItem item = dataList.get(i);

			if (item._isChecked == isChecked) {
				continue; // 値が変わってないのでなにもしない
			}

			item._isChecked = isChecked;

			RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
			if (holder instanceof RecyclerAdapterDMF.DownloadingMagazineViewHolder) {
				((RecyclerAdapterDMF.DownloadingMagazineViewHolder) holder).setCheckBox(isChecked);
			} else {
				mAdapter.notifyItemChanged(i);
			}
		}
	}

	//削除ボタン操作時の処理
	private void onDeleteClick() {
		// Nothing is deleted until the user presses the positive button.
		CommonDialogBuilder.instance(getActivity())
				.setMessage(R.string.message_download_info_delete_dialog1)
				.setPositiveButton(R.string.text_download_info_delete_dialog1_button1,
						(dialog, which) -> deleteDlInfo())
				.setNegativeButton(R.string.text_download_info_delete_dialog1_button2, null)
				.setCancelable(false)
				.show();
	}

	/**
	 * Disables delete so the confirmed action cannot be started twice, then passes only the
	 * checked products to the task.
	 */
	private void deleteDlInfo() {
		Timber.v("called.");

		if (mBinding != null) {
			mBinding.buttonDelete.setEnabled(false);
			mBinding.buttonDelete.setAlpha(0.5f);
		}

		ArrayList<DownloadingMagazineItem> dataList = mAdapter.getDataList();
		List<Product> productList = new ArrayList<>(dataList.size());

		for (DownloadingMagazineItem item : dataList) {
			if (item._isChecked) {
				productList.add(item.mProduct);
			}
		}

		Timber.d("Delete productList.size=%d", productList.size());
		// 選択された品目のダウンロード情報を削除
		new DeleteDownloadInfoTask(this, productList).execute();
	}

	/**
	 * ダウンロード開始.
	 * <p>
	 * tar.gzのリクエストのみ、DataChangedHandler経由で品目の追加を通知する。
	 * </p>
	 *
	 * @param request {@link DownloadRequest}
	 */
	@Override
	public void onDownloadStarted(DownloadRequest request) {
		Timber.v("onDownloadStarted(%s)", request);

		// Only a request whose path ends in .tar.gz adds a row; other files of the same product do
		// not.
		if (request.getPath().endsWith(".tar.gz")) {
			mDataChangedHandler.sendDownloadStarted(request.getProduct());
		}
	}

	/**
	 * Each call starts its own executor, whose thread blocks on the fragment's monitor until
	 * onStart has set mIsStarted, then posts the runnable to the main thread. shutdown lets that
	 * thread end once its one task is done. If the wait is interrupted, the error is logged and
	 * the runnable is still posted.
	 */
	private void waitToStarted(Runnable runnable) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			synchronized (this) {
				if (! mIsStarted.get()) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						Timber.e(e, "wait error.");
					}
				}
			}

			MainHandler.post(runnable);
		});
		executor.shutdown();
	}

	/**
	 * ダウンロード進捗率の更新.
	 *
	 * @param request  {@link DownloadRequest}
	 * @param progress int
	 */
	@Override
	public void onProgressChanged(DownloadRequest request, int progress) {
		Timber.v("onProgressChanged(%s)", request);

		// The progress argument is used only in the log: the row shows the status and progress
		// read from storage on ASYNC_EXECUTOR, and the list is changed only back on the main
		// thread.
		waitToStarted(() -> ASYNC_EXECUTOR.execute(() -> {
			Product product = request.getProduct();
			ContentDownloadInfo info = DownloadUtility.getAccountContentDownloadInfo(product);
			DownloadInfosV2.DownloadStatus status = info.getStatus();
			int progressInDb = info.getProgress();

			// A detached fragment drops the update, since there is no screen to refresh.
			if (getActivity() == null) {
				return;
			}

			MainHandler.post(() -> {
				int index = indexOfProductId(product);

				// Events for products with no row are ignored.
				if (index < 0) {
					return;
				}

				// ダウンロード完了、ステータス確認しておく
				if (status == DownloadInfosV2.DownloadStatus.DONE) {
					deleteContent(product);
					return;
				}

					RecyclerAdapterDMF.DownloadingMagazineItem item;

					// An out-of-range get is logged and the update is dropped.
					try {
						item = mAdapter.getDataList().get(index);
					} catch (Exception e) {
						Timber.e(e, "dataList index error.");
						return;
					}

					item.status = status;
					item.progress = progressInDb;

					RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(index);

					// A row on screen is updated in place. The first progress for a WAIT row
					// (mHasDb false) flips the flag and refreshes its button. A row off screen
					// gets the flag set and is rebound when it scrolls in.
					if (holder instanceof RecyclerAdapterDMF.DownloadingMagazineViewHolder) {
						RecyclerAdapterDMF.DownloadingMagazineViewHolder newHolder = (RecyclerAdapterDMF.DownloadingMagazineViewHolder) holder;

						newHolder.notifyProgressChanged(item);

						if (! item.mHasDb) {
							item.mHasDb = true;
							newHolder.updateButton(item);
						}
					} else {
						item.mHasDb = true;
						mAdapter.notifyItemChanged(index);
					}
			});
		}));
	}

	/**
	 * Does nothing; finished rows are removed when a progress update reads DONE status.
	 */
	@Override
	public void onDownloadFinished(DownloadRequest request, DownloadRequest.Result result) {
	}

	/**
	 * 解凍完了.
	 * <p>
	 * 共通アーカイブの解凍完了時に、該当品目のタイトルを更新する。
	 * </p>
	 *
	 * @param request {@link DownloadRequest}
	 */
	@Override
	public void onInflateFinished(DownloadRequest request) {
		Timber.v("onInflateFinished(%s)", request);

		// The whole path must match the common archive pattern, not just a part of it.
		Pattern pattern = ContentUtility.COMMON_ARC_PATTERN;

		if (pattern.matcher(request.getPath()).matches()) {
			mDataChangedHandler.sendInflateFinished(request.getProduct());
		}
	}

	/**
	 * ダウンロードキャンセル.
	 *
	 * @param product {@link Product}
	 */
	@Override
	public void onDownloadCancelled(Product product) {
		Timber.v("onDownloadCancelled(%s)", product);

		// Cancels go through the handler, so they are not applied to the list while edit mode is
		// on.
		mDataChangedHandler.sendDownloadCancelled(product);
	}

	/**
	 * データ追加処理
	 * 追加されたデータ分のアイテムを追加
	 */
	private void insertContent(Product product) {
		// Appends a row only if the product is not already listed, so a repeated start event adds
		// no duplicate; redrawHeader turns the controls on again when this is the first row.
		waitToStarted(() -> {

			int index = indexOfProductId(product);

			Timber.d("insertContent(%s) index=%d", product, index);

			if (index < 0) {
				// リストに無ければ末尾に追加
				mAdapter.getDataList().add(createDownloadingMagazineItem(product, true));
				mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);

				redrawHeader();
			}
		});
	}

	private void updateContent(Product product) {
		// Fills in the row's title once inflation has finished; events for products with no row
		// are ignored.
		waitToStarted(() -> {

			int index = indexOfProductId(product);

			Timber.d("updateContent(%s, %d)", product, index);

			if (index < 0) {
				return;
			}

			RecyclerAdapterDMF.DownloadingMagazineItem item = mAdapter.getDataList().get(index);

			if (item != null) {
				item.title = ProductsManager.getInstance().getContentName(product);
				mAdapter.notifyItemChanged(index);
			}
		});
	}

	/**
	 * データ削除処理
	 * アダプタ内のリストデータより1件削除
	 *
	 * productがnullの場合はすべての品目を削除する。
	 */
	private void deleteContent(Product product) {
		// A null product clears every row and the whole adding map. The item count is read before
		// clear so the removed range is right; for example, 5 rows give notifyItemRangeRemoved(0,
		// 5). A non-null product is removed from the adding map even when it has no row.
		waitToStarted(() -> {

			if (product != null) {
				int index = indexOfProductId(product);

				Timber.v("deleteContent(%s) index=%d", product.getProductId(), index);

				if (index >= 0) {
					mAdapter.getDataList().remove(index);
					mAdapter.notifyItemRemoved(index);
				}

				ContentUtility.removeDlAddingProductMap(product);

			} else {

				Timber.d("deleteContent() : delete all");

				int itemCount = mAdapter.getItemCount();
				ContentUtility.clearDlAddingProduct();
				mAdapter.getDataList().clear();
				mAdapter.notifyItemRangeRemoved(0, itemCount);
			}

			redrawHeader();
		});
	}

	/**
	 * ヘッダーの再描画実行
	 * リストの件数に応じてヘッダー部品の有効・無効を切り替える
	 */
	private void redrawHeader() {
		// An empty list disables the header controls and leaves edit mode. The delete button is
		// not touched here; leaving edit mode disables it.
		Timber.d("redrawHeader() list.size=%d", mAdapter.getDataList().size());

		if (mBinding == null) {
			Timber.w("mBinding is null.");
			return;
		}

		//対象データがからの場合にコンポーネントの無効化を行う
		if (mAdapter.getDataList().isEmpty()) {
			//ボタン関連を全て操作不能にする
			mBinding.deleteSelectAllContainer.setEnabled(false);
			mBinding.checkboxCd11.setEnabled(false);
			mBinding.textSelectAll.setEnabled(false);
			mBinding.textSelectAll.setAlpha(0.5f);
			mBinding.downloadManagementBackground.setAlpha(1.0f);
			mBinding.buttonEdit.setEnabled(false);
			mBinding.buttonEdit.setAlpha(0.5f);

			changeEditModeDisplay(false);
		} else {
			//ボタン関連を全て操作可能にする
			mBinding.deleteSelectAllContainer.setEnabled(true);
			mBinding.checkboxCd11.setEnabled(true);
			mBinding.textSelectAll.setEnabled(true);
			mBinding.textSelectAll.setAlpha(1.0f);
			mBinding.downloadManagementBackground.setAlpha(0.0f);
			mBinding.buttonEdit.setEnabled(true);
			mBinding.buttonEdit.setAlpha(1.0f);
		}
	}

	private void selectItem(int viewId, int position, Product product) {

		if (null != mCallbacks) {
			// Always passes position 0 and a fixed screen name string, whichever row was clicked.
			mCallbacks.onDownloadListItemSelected(viewId, position,
					"30_010000", product);
		}
	}

	/**
	 * Does nothing; row clicks arrive through each item's DownloadManagementListener.
	 */
	@Override
	public void onRecyclerClicked(View v, int postion) {
	}

	/**
	 * 呼び出し元のアクティビティで実装するコールバックリスナーインターフェイス.
	 */
	public interface DownloadManagementCallbacks {
		/**
		 * リスト項目選択時の処理.
		 *
		 * @param viewId     int 選択項目のID
		 * @param itemNum    int 選択項目の番号
		 * @param screenName String スクリーン名
		 * @param product    Product 品番
		 */
		void onDownloadListItemSelected(int viewId, int itemNum, String screenName, Product product);
	}

	/**
	 * Holds the fragment weakly, so queued background work does not keep it from being collected.
	 * The progress dialog is shown only while both fragment and activity exist, and dismiss is a
	 * no-op if it was never shown.
	 */
	abstract static class DeleteTask {
		private ProgressDialog mProgressDialog;
		private final WeakReference<DownloadManagementFragment> mFragmentRef;
		private final List<Product> mProductList;

		protected DeleteTask(DownloadManagementFragment fragment, List<Product> productList) {
			mFragmentRef = new WeakReference<>(fragment);
			mProductList = productList;
		}

		public DownloadManagementFragment getFragment() {
			return mFragmentRef.get();
		}

		public List<Product> getProductList() {
			return mProductList;
		}

		protected void showProgressDialog() {
			Timber.v("called.");

			DownloadManagementFragment fragment = mFragmentRef.get();

			if (fragment == null) {
				Timber.d("fragment is null.");
				return;
			}

			FragmentActivity activity = fragment.getActivity();

			if (activity == null) {
				Timber.d("Activity is null.");
				return;
			}

			mProgressDialog = CommonDialogBuilder.buildProgressDialog(activity);
			mProgressDialog.setMessage(activity.getString(R.string.message_download_info_delete_dialog2));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		protected void dismissProgressDialog() {
			Timber.v("called.");

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}

	static class DeleteDownloadInfoTask extends DeleteTask {

		DeleteDownloadInfoTask(DownloadManagementFragment fragment, List<Product> productList) {
			super(fragment, productList);
		}

		/**
		 * On ASYNC_EXECUTOR it removes the products from the adding map and cancels their
		 * downloads. Back on the main thread it closes the progress dialog, leaves edit mode and
		 * shows a result dialog. Pressing OK there asks whether to delete cached data, and yes
		 * starts DeleteCacheTask with the same product list.
		 */
		public void execute() {

			showProgressDialog();

			ASYNC_EXECUTOR.execute(() -> {
				ContentUtility.removeDlAddingProductMap(getProductList());

				// IDBからダウンロード中リスト削除
				DownloadUtility.cancelAccountDownloadWithProductList(getProductList());

				Timber.v("end");

				MainHandler.post(() -> {
					Timber.v("called.");

					dismissProgressDialog();

					DownloadManagementFragment fragment = getFragment();

					if (fragment == null) {
						Timber.d("fragment is null.");
						return;
					}

					fragment.changeEditModeDisplay(false);

					FragmentActivity activity = fragment.getActivity();

					if (activity == null) {
						Timber.d("Activity is null.");
						return;
					}

					ActivityLifecycleUtility.postToPausableHandler(() -> {
						Timber.v("Show dialog.");
						CommonDialogBuilder.instance(activity)
								.setMessage(R.string.message_download_info_delete_dialog3)
								.setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, which) -> {
									Timber.v("Show dialog.");

									CommonDialogBuilder.instance(activity)
											.setMessage(jp.ixrivo.app.R.string.message_download_data_delete_dialog1)
											.setPositiveButton(jp.ixrivo.app.R.string.btn_yes, (dialog12, which12) ->
													new DeleteCacheTask(fragment, getProductList()).execute())
											.setNegativeButton(jp.ixrivo.app.R.string.btn_no, null)
											.setCancelable(false)
											.show();
								})
								.setCancelable(false)
								.show();
					});
				});
			});
		}
	}

	static class DeleteCacheTask extends DeleteTask {

		DeleteCacheTask(DownloadManagementFragment fragment, List<Product> productList) {
			super(fragment, productList);
		}

		/**
		 * The cache deletion is queued on the same single thread, so it runs after any work
		 * submitted before it; a completion dialog follows on the main thread.
		 */
		public void execute() {

			showProgressDialog();

			ASYNC_EXECUTOR.execute(() -> {
				Timber.v("start");

				ContentManager.deleteCaches(getProductList());

				Timber.v("end");

				MainHandler.post(() -> {
					Timber.v("called.");

					dismissProgressDialog();

					DownloadManagementFragment fragment = getFragment();

					if (fragment == null) {
						Timber.d("fragment is null.");
						return;
					}

					FragmentActivity activity = fragment.getActivity();

					if (activity == null) {
						Timber.d("Activity is null.");
						return;
					}

					ActivityLifecycleUtility.postToPausableHandler(() ->{
						Timber.v("Show dialog.");
						CommonDialogBuilder.instance(activity)
								.setMessage(R.string.message_download_info_delete_dialog3)
								.setPositiveButton(jp.ixrivo.app.R.string.btn_ok, null)
								.setCancelable(false)
								.show();
					});
				});
			});
		}
	}

	/**
	 * Turns download events into list changes by message type, keeping only a weak reference so a
	 * message still queued does not keep the fragment alive.
	 */
	static class DataChangedHandler extends PausableMessageHandler {

		private final WeakReference<DownloadManagementFragment> mRef;

		DataChangedHandler(DownloadManagementFragment fragment) {
			mRef = new WeakReference<>(fragment);
		}

		@Override
		protected void processMessage(Message message) {
			DownloadManagementFragment fragment = mRef.get();

			if (fragment == null) {
				return;
			}

			// A cancel event with a null product reaches deleteContent as null, which clears the
			// whole list; unknown message types are ignored.
			Product product = (Product) message.obj;

			switch (message.what) {
				case MSG_DL_STARTED:
					fragment.insertContent(product);
					break;
				case MSG_DL_CANCELLED:
					fragment.deleteContent(product);
					break;
				case MSG_INFLATE_FINISHED:
					fragment.updateContent(product);
					break;
			}
		}

		void sendDownloadStarted(Product product) {
			sendMessage(obtainMessage(MSG_DL_STARTED, product));
		}

		void sendDownloadCancelled(Product product) {
			sendMessage(obtainMessage(MSG_DL_CANCELLED, product));
		}

		void sendInflateFinished(Product product) {
			sendMessage(obtainMessage(MSG_INFLATE_FINISHED, product));
		}

	}
}
