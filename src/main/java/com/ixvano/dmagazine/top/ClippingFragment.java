/*
 * Shows the clipping top screen as a three-row list: a how-to-read link row, a header row, and a
 * count row with the number of clippings returned by ClippingManager.getAllClippingInfo(). The
 * hosting activity must implement ClippingCallbacks, since onAttach casts the context to it. A tap
 * on the link row and the adapter's onRecyclerClicked callback both go through selectItem to
 * onClippingItemSelected; the header and count rows have empty listeners.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.RecyclerAdapterCF.CountItem;
import com.ixvano.dmagazine.top.RecyclerAdapterCF.HeaderItem;
import com.ixvano.dmagazine.top.RecyclerAdapterCF.LinkDescriptionItem;
import com.ixvano.dmagazine.top.RecyclerAdapterCF.OnItemClickListener;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.util.ArrayList;
import java.util.Map;

import jp.ixrivo.app.common.clipping.ClippingInfo;
import jp.ixrivo.app.common.clipping.ClippingManager;
import jp.ixrivo.app.common.util.BaseFragment;

/**
 * クリッピングリスト画面.
 */
public class ClippingFragment extends BaseFragment
		implements OnRecyclerListener {

	/**
	 * 画面を呼び出したFragmentActivityから実装されるコールバック.
	 * 
	 */
	private ClippingCallbacks mCallbacks;

	/**
	 * 表示RecyclerView.
	 */
	private RecyclerView mRecyclerView = null;

	/**
	 * RecyclerViewアダプター.
	 */
	private RecyclerAdapterCF mAdapter = null;

	/**
	 * Argument key; newInstance stores the section number under it, and no shown code reads it
	 * back.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * インスタンス作成メソッド.
	 * 
	 * @param sectionNumber
	 *            section number
	 * 
	 * @return ClippingFragment
	 */
	public static ClippingFragment newInstance(final int sectionNumber) {
		// The section number is kept in the arguments bundle so the framework can recreate the
		// fragment through the empty constructor without losing it.
		ClippingFragment fragment = new ClippingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fragmentクラス必須のパブリックなコンストラクタ.
	 */
	public ClippingFragment() {
	}

	/**
	 * Fragment 作成時に呼び出される.
	 * 
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		//
		// レイアウトファイル設定
		//
		View rootView = inflater.inflate(
				R.layout.fragment_clipping, container, false);

		//
		// RecyclerView 設定
		//
		mRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.recycler_view_clipping01);

		//  LinearLayoutManagerを設定
		LinearLayoutManager layoutManager
				= new PreLoadLinearLayoutManager(getActivity());
		// Vertical list, matching the divider decoration, which draws its lines below each child.
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);

		// The three rows are fixed when the view is created, so the RecyclerView's size does not
		// depend on item changes.
		mRecyclerView.setHasFixedSize(true);
		
		//  区切り線表示
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
		
		//  キャッシュ数増加
		mRecyclerView.setItemViewCacheSize(4);
		
		//
		// リスト表示
		//
		final Context context = getActivity();
		// Raw list because it holds three different item types, which the adapter tells apart.
		ArrayList listItem
				= new ArrayList<>();

		// 「クリッピングの見方」
		listItem.add(new LinkDescriptionItem(context.getString(
				R.string.text_clipping_cell1),
				context.getString(R.string.text_clipping_cell1_detail1),
				new OnItemClickListener() {
					@Override
					public void onItemClicked(View view) {
						// The link row reports category 0 and position 0 to the activity.
						selectItem(0, 0);
					}
				}));

		// 「クリッピング」（見出し）
		listItem.add(new HeaderItem(context.getString(R.string.text_clipping_cell2_header1),
				new OnItemClickListener() {
					@Override
					public void onItemClicked(View view) {}
				}));
		
		// 「クリッピング」（件数）
		Map<String, ClippingInfo> map = ClippingManager.getAllClippingInfo();
		// The count text is the number of clippings followed by a suffix string; 5 clippings give
		// "5" and then the suffix. It is read once here and is not refreshed while the view
		// exists.
		listItem.add(new CountItem(context.getString(R.string.text_clipping_cell2),
				map.size() + context.getString(R.string.text_clipping_cell2_detail1),
				new OnItemClickListener() {
					@Override
					public void onItemClicked(View view) {}
				}));

		//  RecyclerViewに表示データ設定
		mAdapter = new RecyclerAdapterCF(getActivity(),
											listItem, this);
		// The adapter gets this fragment as its OnRecyclerListener, so row clicks come back
		// through onRecyclerClicked.
		mRecyclerView.setAdapter(mAdapter);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	
		//
		// Activityにアタッチしたときは、アタッチ先のActivityがコールバック用のインタフェースを
		// 実装しているかを確認します。
		// もし、実装していない場合にはClassCastExceptionが発生します。
		//
		try {
			// The cast fails at once when the activity lacks the interface, and the exception is
			// rethrown with a clearer message, so the fragment cannot run without its callback.
			this.mCallbacks = (ClippingCallbacks) context;
		} catch (ClassCastException ex) {
			throw new ClassCastException("Activity must implement ClippingCallbacks.");
		}
	}
	
	/**
	 * アイテムをクリックした時のリスナー.
	 * 
	 * @param position
	 *            アイテムの位置(0始まり)
	 */
	@Override
	public void onRecyclerClicked(final View view, final int position) {
		// The category comes from getItemId; the position is passed on unchanged.
		this.selectItem(getItemId(view), position);
	}
	/**
	 * アイテムをクリックした時の操作.
	 * 
	 * @param category カテゴリ 
	 * @param position RecyclerViewのポジション
	 */
	private void selectItem(final int category, final int position) {
		// mCallbacks is set in onAttach, so a click before attachment is ignored.
		if ( mCallbacks != null ) {
			mCallbacks.onClippingItemSelected(category, position);
		}
	}
	/**
	 * アイテムの種類.
	 * 
	 * @param view RecyclerViewのアイテムのView
	 */
	private int getItemId(final View view) {
		// No view is inspected, so every click reports category 0.
		int category = 0;
		
		return category;
	}
	
	/**
	 * クリックをコールバックに通知するためのインタフェース.
	 */
	public interface ClippingCallbacks {
		/**
		 * クリッピング画面の項目が選択されたことを通知する
		 * 
		 * @param category ページの種類
		 * @param index ページ内の配列の位置
		 */
		void onClippingItemSelected(final int category, final int index);
	}
}
