/*
 * Lists mooks in a sectioned recycler reused from MagazineListFragment. Rows are taken in the
 * order TopViewRelation.getMookList returns them, and each is grouped into the section given by
 * its sort name. The scroll position is kept in static fields, so it is shared by every instance
 * and outlives any one fragment. setPosition saves the first visible row and its offset,
 * scrollToPositionWithOffset restores them, and initializePosition resets both to the top.
 */
package com.ixvano.dmagazine.top;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;

import timber.log.Timber;

/**
 * ムック一覧下位画面
 *
 */
public class MookListFragment extends MagazineListFragment
{
	private static final String ARG_SECTION_NUMBER = "section_number";

	private static int sMookPositionIndex = 0;
	private static int sMookPositionOffset = 0;

	public static MookListFragment newInstance(int sectionNumber)
	{
		MookListFragment fragment = new MookListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected List<Map<String, Object>> getList()
	{
		Timber.d("start getList()");
		// 表示順は取得順のまま
		List<Map<String, Object>> list = TopViewRelation.getMookList();
		Timber.d("end getList() -> size=%d", list.size());

		return list;
	}

	@Override
	protected void setupArrayMap(List<Map<String, Object>> list, SparseArray<ArrayList<RecyclerAdapterMLF.Item>> array) {
		// マップ初期化
		Timber.d("start setupArrayMap()");

		for (Map<String, Object> data : list)
		{
			Metadata3x metadata = new Metadata3x(data);
			int section = getHeaderNameId(metadata.getNameSort());
			String productId = metadata.getProductId();
			String segmentNo = metadata.getSegmentNo();

			Product product = new Product(productId, segmentNo);
			RecyclerAdapterMLF.Item item = new RecyclerAdapterMLF.ParticipationMookItem(product, getHeaderName(section), metadata.getName(), new RecyclerAdapterMLF.OnFavoriteMookItemClickListener()
			{
				@Override
				public void onClickedCover(RecyclerAdapterMLF.ParticipationMookItem mookFav, View view) {
					// Cover clicks pass 0 and title clicks pass 1 as the first argument. The
					// product is built from this row's product id and segment number.
					selectItem(0, 0, product);
				}

				@Override
				public void onClickedTitle(RecyclerAdapterMLF.ParticipationMookItem mookFav, View view) {
					selectItem(1, 0, product);
				}

				@Override
				public void onItemClicked(View view) { }
			});

			// array must already hold a list for every section getHeaderNameId can return. A
			// missing one makes array.get return null, and the add then throws.
			ArrayList<RecyclerAdapterMLF.Item> charList = array.get(section);
			charList.add(item);
		}
		Timber.d("end setupArrayMap()");
	}

	@Override
	protected void scrollToPositionWithOffset() {
		mLayoutManager.scrollToPositionWithOffset(sMookPositionIndex, sMookPositionOffset);
		Timber.d("scrollToPositionWithOffset():sMookPositionIndex=%s,sMookPositionOffset=%s", sMookPositionIndex, sMookPositionOffset);
	}

	@Override
	protected void setPosition() {
		// With no visible rows, findFirstVisibleItemPosition returns RecyclerView.NO_POSITION
		// (-1), and that value is stored as it is.
		sMookPositionIndex = mLayoutManager.findFirstVisibleItemPosition();
		sMookPositionOffset = getOffsetForPosition(sMookPositionIndex);
		Timber.d("setPosition():sMookPositionIndex=%s,sMookPositionOffset=%s", sMookPositionIndex, sMookPositionOffset);
	}

	/**
	 * Resets the shared position, so the next restore starts at the first row with no offset.
	 */
	public static void initializePosition() {
		sMookPositionIndex = 0;
		sMookPositionOffset = 0;
	}
}
