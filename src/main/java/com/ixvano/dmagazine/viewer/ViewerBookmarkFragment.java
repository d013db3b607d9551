/*
 * Shows a product's bookmarks as a vertical list and reports the user's choice to the host
 * activity through ViewerBookmarkCallbacks. newInstance packs the product as JSON, the page total
 * and a reflow flag into the arguments; onCreateView rebuilds the product, loads its bookmarks,
 * drops repeated keys and builds one list item per bookmark. Reflow items report a location
 * string, fixed-layout items report a page number parsed from the bookmark data, and the close
 * button, the back button and onRecyclerClicked all report CLICKED_ID_BACK with page 0. The back
 * handler lives from onCreateView until onDestroyView removes it.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentViewerBookmarkBinding;
import com.ixvano.dmagazine.top.DividerItemDecoration;
import com.ixvano.dmagazine.top.OnRecyclerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ixrivo.app.common.bookmark.BookmarkInfo;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.CommonTextView;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

public class ViewerBookmarkFragment extends BaseFragment implements OnRecyclerListener {

	private static final String ARG_PRODUCT           = "Product";
	private static final String ARG_TOTAL_PAGE        = "TotalPage";
	private static final String ARG_IS_REFLOW        = "isReflow";
	/**
	 * Values passed as clickedId; CELL1 to CELL5 come from the tapped row's position, and every
	 * row from the fifth on is reported as CELL5.
	 */
	public static final  int    CLICKED_ID_BACK       = 0;
	public static final  int    CLICKED_ID_CELL1      = 1;
	public static final  int    CLICKED_ID_CELL2      = 2;
	public static final  int    CLICKED_ID_CELL3      = 3;
	public static final  int    CLICKED_ID_CELL4      = 4;
	public static final  int    CLICKED_ID_CELL5      = 5;
	private              OnBackPressedCallback mBackButtonCallback;
	private              RecyclerView          mRecyclerView   = null;
	private              RecyclerAdapterVBF    mAdapter        = null;
	private              ViewerBookmarkCallbacks mCallbacks;

	public static ViewerBookmarkFragment newInstance(Product product, int totalPage, boolean isReflow) {
		ViewerBookmarkFragment fragment = new ViewerBookmarkFragment();

		Bundle args = new Bundle();
		// The product travels as its JSON string and is rebuilt with Product.fromJson in
		// onCreateView.
		args.putString(ARG_PRODUCT, product.toJson());
		args.putInt(ARG_TOTAL_PAGE, totalPage);
		args.putBoolean(ARG_IS_REFLOW, isReflow);
		fragment.setArguments(args);

		return fragment;
	}

	FragmentViewerBookmarkBinding mBinding;
	public interface ViewerBookmarkCallbacks {
		void onViewerBookmarkItemSelected(int clickedId, int pageOrder);
		void onViewerBookmarkItemSelected(int clickedId, String locationDetail);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String productString = "";
		// Stays -1 when there are no arguments; it is only handed to the list items, as a string.
		int totalPage = -1;
		if (getArguments() != null) {
			productString = getArguments().getString(ARG_PRODUCT);
			totalPage = getArguments().getInt(ARG_TOTAL_PAGE);
		}

		int fragmentLayout = R.layout.fragment_viewer_bookmark;

		mBinding = FragmentViewerBookmarkBinding.inflate(inflater,container,false);
		View view = mBinding.getRoot();

		mBinding.buttonFragmentViewerContents1.setOnClickListener(view_ -> onCloseClick());

		//Fragment上でキーのキャッチを許可する
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		// 戻るボタンの制御
		mBackButtonCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				selectItem(CLICKED_ID_BACK, 0);
			}
		};
		// Registered on the dispatcher of the activity ActivityLifecycleUtility reports as top;
		// onDestroyView removes it so back presses stop reporting CLICKED_ID_BACK once the view is
		// gone.
		ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getOnBackPressedDispatcher().addCallback(mBackButtonCallback);

		// 「${しおり一覧}」
		((CommonTextView)view.findViewById(R.id.text_fragment_viewer_contents_1))
				.setText(jp.ixrivo.app.R.string.table_of_bookmark_title);
		mRecyclerView = view.findViewById(R.id.recycler_view_viewer_bookmark);

		// レイアウトマネージャー
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);

		// セルのサイズが変化しないなら true
		mRecyclerView.setHasFixedSize(true);

		// Without an activity the view is returned with no divider and no adapter, so the list
		// stays empty.
		if (getActivity() == null) {
			return view;
		}

		// デバイダー
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

		Product product = Product.fromJson(productString);
		ArrayList<RecyclerAdapterVBF.Item> list = new ArrayList<>();

		List<BookmarkInfo> bookmarkInfoList = BookmarkManager.getBookmarkData(product);
		Timber.d("ViewerBookmarkFragment getBookmarkData bookmarkInfoList.size=%d,bookmarkInfoList=%s",bookmarkInfoList.size(),Arrays.toString(bookmarkInfoList.toArray()));

		// In order not to duplicate KeyStr
		Set<String> bookmarkKeySet = new HashSet<>();

		for (BookmarkInfo bookmarkInfo : bookmarkInfoList) {
			// KeyString is already set
			if (bookmarkKeySet.contains(bookmarkInfo.getKeyIncludePageOrder())) {
				continue;
			}
			bookmarkKeySet.add(bookmarkInfo.getKeyIncludePageOrder());

			boolean isReflow = getArguments().getBoolean(ARG_IS_REFLOW);
			String keyString = bookmarkInfo.getKeyString();
			String bookmarkInfoStr = bookmarkInfo.getBookmarkInfo();
			final String locationDetail = bookmarkInfo.getLocationDetail();
			Timber.d("ViewerBookmarkFragment totalPage=%d", totalPage);
			Date lastSaveDate = bookmarkInfo.getLastSaveDate();
			Timber.d("ViewerBookmarkFragment keyString=%s, locationDetail=%s, bookmarkInfoString=%s, totalPage=%d, isReflow=%s", keyString, locationDetail, bookmarkInfoStr, totalPage, isReflow);
			// The reflow flag picks the item type and so what a tap reports: a location string or
			// a page number.
			if (isReflow) {
				list.add(new RecyclerAdapterVBF.ReflowItem(bookmarkInfo, locationDetail, Integer.toString(totalPage), lastSaveDate, keyString, isReflow, new RecyclerAdapterVBF.OnItemClickListener() {
					@Override
					public void onItemClicked(View view_) {
						// locationDetail is captured per bookmark while the list is built, so the
						// tap reports that bookmark's location without looking the item up.
						selectItem(getClickedId(view_), locationDetail);
						Timber.d("ViewerBookmarkFragment selectItem isReflow.");
					}
				}));
			} else {
				list.add(new RecyclerAdapterVBF.FixedItem(bookmarkInfo, locationDetail, Integer.toString(totalPage), lastSaveDate, keyString, isReflow, new RecyclerAdapterVBF.OnItemClickListener() {
					@Override
					public void onItemClicked(View view_) {
						// The row position is read at tap time; if the adapter has no item there
						// the tap is ignored.
						RecyclerAdapterVBF.Item item = mAdapter.getItem(getPosition(view_));
						if (item == null) {
							Timber.d("item is null.");
							return;
						}
						String bookmarkInfoStr = item._bookmarkInfo.getBookmarkInfo();
						// Bookmark data must contain a comma; empty data or data without one is
						// ignored rather than parsed.
						if (StringUtility.isNullOrEmpty(bookmarkInfoStr) || !bookmarkInfoStr.contains(",")) {
							Timber.d("bookmarkInfoStr is invalid. bookmarkInfoStr=%s", item._bookmarkInfo);
							return;
						}
						// The page order is the first comma-separated field, e.g. "12,3" gives 12;
						// a non-number there makes the tap do nothing.
						String pageOrderString = bookmarkInfoStr.split(",")[0];
						final int pageOrder;
						try {
							pageOrder = Integer.parseInt(pageOrderString);
						} catch (NumberFormatException e) {
							Timber.d("pageOrder parse error. pageOrderString=%s", pageOrderString);
							return;
						}
						selectItem(getClickedId(view_), pageOrder);
						Timber.d("ViewerBookmarkFragment selectItem");
					}
				}));
			}
		}

		// アダプター
		mAdapter = new RecyclerAdapterVBF(getActivity(), list, this);
		mRecyclerView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The attaching context must implement ViewerBookmarkCallbacks, otherwise attaching
			// fails with ClassCastException.
			mCallbacks = (ViewerBookmarkCallbacks) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement MagazineListCallbacks.");
		}
	}
	@Override
	public void onDestroyView() {
		if(mBackButtonCallback != null) {
			mBackButtonCallback.remove();
		}
		super.onDestroyView();
	}
	@Override
	public void onRecyclerClicked(View view, int position) {
		selectItem(CLICKED_ID_BACK, 0);
	}

	@Override
	public void onDestroy() {
		mBinding = null;
		super.onDestroy();
	}

	private void selectItem(int clickedId, int pageOrder) {
		// Selections made before onAttach has stored the callbacks are dropped.
		if (mCallbacks != null) {
			mCallbacks.onViewerBookmarkItemSelected(clickedId, pageOrder);
		}
	}
	private void selectItem(int clickedId, String locationDetail) {
		if (mCallbacks != null) {
			mCallbacks.onViewerBookmarkItemSelected(clickedId, locationDetail);
		}
	}
	private int getClickedId(View view) {
		// Layout positions 0 to 4 map to CELL1 to CELL5; any other position, including
		// RecyclerView.NO_POSITION (-1), maps to CELL5.
		switch(mRecyclerView.getChildLayoutPosition(view)){
			case 0:
				return CLICKED_ID_CELL1;
			case 1:
				return CLICKED_ID_CELL2;
			case 2:
				return CLICKED_ID_CELL3;
			case 3:
				return CLICKED_ID_CELL4;
			case 4:
				return CLICKED_ID_CELL5;
			default:
				return CLICKED_ID_CELL5;
		}
	}

	private int getPosition(View view) {
		int position = mRecyclerView.getChildLayoutPosition(view);
		Timber.d("bookmarkList.pos=%s", position);
		return position;
	}
	private int getItemId(View view) {
		return 0;
	}
	private void onCloseClick() {
		selectItem(CLICKED_ID_BACK, 0);
	}
}
