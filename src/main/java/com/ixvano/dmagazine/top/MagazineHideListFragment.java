/*
 * Lists the magazines marked hidden. It reuses MagazineListFragment's list and adapter, reads rows
 * for MiscId.MISC_ID_MAGAZINE_HIDE, and hides the parent's extra text, center and background
 * views. It listens for two events while its view exists. A metadata update containing HIDE is
 * checked on a single background thread and then, on the main thread, merges rows not yet shown
 * into the adapter. A hide button press in the extra-button modal only redraws the adapter. Every
 * adapter update is posted through MainHandler so it runs on the main thread.
 */
package com.ixvano.dmagazine.top;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalNotificationEventHandler;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalNotificationEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataNotificationEventHandler;
import jp.ixrivo.app.core.content.metadata.MetadataNotificationEventListener;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.MiscId;

import timber.log.Timber;

public class MagazineHideListFragment extends MagazineListFragment
	implements ExtraButtonModalNotificationEventListener, MetadataNotificationEventListener {
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * There is one worker thread, so metadata notifications are checked one at a time in arrival
	 * order, and the notifying thread only queues the work.
	 */
	private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

	public static MagazineHideListFragment newInstance(int sectionNumber) {
		MagazineHideListFragment fragment = new MagazineHideListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);

		// メタデータ更新通知を登録
		MetadataNotificationEventHandler.getInstance().registerListener(fragment);

		// 追加ボタンモーダルの通知を登録
		ExtraButtonModalNotificationEventHandler.getInstance().registerListener(fragment);

		// Both listeners are registered here, again in onViewCreated, and removed in onDestroyView.
		// A listener registered twice is kept once.
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// メタデータ更新通知を登録
		MetadataNotificationEventHandler.getInstance().registerListener(this);

		// 追加ボタンモーダルの通知を登録
		ExtraButtonModalNotificationEventHandler.getInstance().registerListener(this);
	}

	@Override
	public void onDestroyView() {
		Timber.d("%s#onDestroyView called.", this);
		super.onDestroyView();

		// メタデータ更新通知を解除
		MetadataNotificationEventHandler.getInstance().unregisterListener(this);

		// 追加ボタンモーダルの通知を解除
		ExtraButtonModalNotificationEventHandler.getInstance().unregisterListener(this);
	}

	// メタデータ更新時に呼び出される
	@Override
	public void onMetadataNotify(List<MetadataWrapper.UpdateCompKey> updateCompKeyList) {
		// Only HIDE updates trigger a refresh; every other key is ignored. The list merge is posted
		// to the main thread, where the list reads the adapter's data.
		mExecutorService.execute(() ->
		{
			Timber.d("updateCompKeyList=%s", updateCompKeyList);
			if (!updateCompKeyList.contains(MetadataWrapper.UpdateCompKey.HIDE)) {
				return;
			}
			MainHandler.post(this::updateHideItemList);
			return;
		});
	}

	// 追加ボタンモーダルのボタン押下時に呼び出される
	@Override
	public void onExtraButtonModalNotify(Product product, ExtraButtonModalDialogFragment.ExtraButton button) {
		// Only the two hide buttons matter, and the rows already in the adapter are redrawn rather
		// than reloaded from the database.
		if (button != ExtraButtonModalDialogFragment.ExtraButton.HIDE_HIDDEN_PAGE
			&& button != ExtraButtonModalDialogFragment.ExtraButton.HIDE_INTRODUCTION_PAGE) {
			return;
		}
		notifyDataSetChanged();
		return;
	}

	@Override
	protected List<Map<String, Object>> getList() {
		List<Map<String, Object>> hideList = getList(MiscId.MISC_ID_MAGAZINE_HIDE);
		Timber.d("hideList.size = %d", hideList.size());
		return hideList;
	}

	@Override
	protected ArrayList<RecyclerAdapterMLF.Item> createListItems(List<Map<String, Object>> list) {
		// getParticipationMagazineItemList may return null. The result is copied into a new
		// ArrayList, so the caller always gets a modifiable list of the base Item type.
		ArrayList<? extends RecyclerAdapterMLF.Item> items = getParticipationMagazineItemList(list);

		// 無い場合でも空のArrayListを生成
		return (items != null) ? new ArrayList<>(items) : new ArrayList<>();
	}

	@Override
	protected void setupMagazineListViews(List<Map<String, Object>> list) {
		super.setupMagazineListViews(list);

		// 非表示マガジン固有の設定
		mBinding.textFragmentMagazineListX.setVisibility(View.GONE);
		mBinding.centerView.setVisibility(View.GONE);

		// 非表示設定マガジンの有無について追加設定
		if (list.size() < 1) {
			// 非表示設定マガジンがないの場合は、「該当なし」テキストを表示
			mBinding.noHideListText.setVisibility(View.VISIBLE);
		} else {
			// マガジンがある場合は「該当なし」テキスト非表示
			mBinding.noHideListText.setVisibility(View.GONE);
		}

		mBinding.magazineListBackground.setVisibility(View.GONE);

		return;
	}

	@Override
	protected boolean isViewHide() {
		return true;
	}

	@Override
	protected String getIntroductionErrorInfo() {
		return "3"; // 非表示マガジンのため"3"を返す
	}

	/**
	 * 非表示マガジンリストを最新状態に更新する
	 */
	private void updateHideItemList() {
		Timber.d("start.");
		// 非表示マガジンリスト取得
		ArrayList<RecyclerAdapterMLF.Item> itemList = mAdapter.getDataList();
		List<Map<String, Object>> listFromDB = getList();

		// There are two paths. When rows are already shown, only products not yet in the adapter
		// are appended. When there are none, the whole database list goes through the parent's
		// filter layout.
		if (!CollectionUtility.isEmpty(itemList)) {
			// リスト内のproductIdを取得
			HashSet<String> productIdSet = new HashSet<>();
			for (RecyclerAdapterMLF.Item item : itemList) {
				try {
					// An item of any other Item type fails the cast and is logged and skipped, so
					// it adds no ID and cannot cause a database row to be removed.
					RecyclerAdapterMLF.ParticipationMagazineItem pItem = (RecyclerAdapterMLF.ParticipationMagazineItem)item;
					productIdSet.add(pItem.mProduct.getProductId());
				} catch (Exception e) {
					Timber.e(e, "get product error.");
				}
			}

			// 追加されたリストから取得済みマガジンのリストを削除する
			Iterator<Map<String, Object>> iterator = listFromDB.iterator();
			// Removing through the iterator requires getList to return a modifiable list. For
			// example, with products A and B shown and the database returning A, B and C, only C
			// is left to append.
			while (iterator.hasNext()) {
				Map<String, Object> map = iterator.next();
				String productId = StringUtility.getMapString(map, "product_id");
				// A row with an empty product_id is never treated as already shown, so it is
				// always appended.
				if (!TextUtils.isEmpty(productId) && productIdSet.contains(productId)) {
					// IDが取得済み情報にあったので削除する
					iterator.remove();
				}
			}

			// 残ったもののみ更新して終了
			mAdapter.addDataList(createListItems(listFromDB));
			// Sorting after the append puts the new rows in order. The redraw is posted to the
			// main thread.
			mAdapter.sortList();
			notifyDataSetChanged();
		} else {
			// listFromDBのIDに合わせたリストを表示する
			MainHandler.post(() ->
				updateMagazineListFilterLayout(listFromDB)
			);
		}
		Timber.d("end. add list size %d.", listFromDB.size());
	}

	// リスト・ボタンの表示を更新する
	private void notifyDataSetChanged() {
		Timber.d("hide button update.");
		if (mAdapter != null) {
			// The post lets callers on any thread, including the modal callback, redraw the
			// adapter on the main thread.
			MainHandler.post(() -> {
				mAdapter.notifyDataSetChanged();
			});
		}
	}
}
