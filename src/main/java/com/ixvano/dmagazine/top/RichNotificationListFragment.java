/*
 * Builds the rich notification history list and relays taps and read marks between the list and
 * the host activity. Each time the view is created, mItemList is refilled from RichNotification
 * and bound to a RecyclerAdapterRNLF with this fragment as its click listener, and the background
 * view appears only for an empty list. A tap hands mItemList and the tapped position to the host
 * through RichNotificationListCallbacks; notifyItemRead then marks the RichNotificationInfo at a
 * position read and refreshes that row. onAttach must succeed first, since the host has to
 * implement the callback interface.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvano.dmagazine.databinding.FragmentRichnotificationListBinding;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.richnotification.RichNotification;
import jp.ixrivo.app.common.richnotification.RichNotificationInfo;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.CollectionUtility;

import timber.log.Timber;

/**
 * 通知履歴(リッチ通知一覧)画面
 * <p>
 * Lists every rich notification, newest first. A tap hands the list and the position to the host,
 * which opens RichNotificationDialogFragment; the host reports each shown item back through
 * notifyItemRead, which marks it read.
 */
public class RichNotificationListFragment extends BaseFragment implements OnRecyclerListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private RichNotificationListCallbacks mCallbacks;
    private FragmentRichnotificationListBinding mBinding;
    private RecyclerAdapterRNLF mAdapter;
    /**
     * Lives as long as the fragment, not the view; positions from the adapter and from the host
     * index into this list.
     */
    private final ArrayList<RecyclerAdapterRNLF.RichNotificationItem> mItemList = new ArrayList<>();

    /**
     * Returns a new instance of this fragment for the given section
     */
    public static RichNotificationListFragment newInstance(int sectionNumber) {
        RichNotificationListFragment fragment = new RichNotificationListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentRichnotificationListBinding.inflate(inflater, container, false);

        // Cleared first because the same fragment can create its view again, which would otherwise
        // append every notification a second time.
        mItemList.clear();
        List<RichNotificationInfo> rnList = RichNotification.getRichNotificationList();
        for (RichNotificationInfo rnInfo : rnList) {
            mItemList.add(new RecyclerAdapterRNLF.RichNotificationItem(rnInfo));
        }
        Timber.d("onCreateView(): size=%d", mItemList.size());

        mBinding.recyclerViewRichnotificationList01.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passing this as the listener routes row clicks to onRecyclerClicked.
        mAdapter = new RecyclerAdapterRNLF(requireContext(), mItemList, this);
        mBinding.recyclerViewRichnotificationList01.setAdapter(mAdapter);

        // 通知が無い場合は背景画像のみを表示する
        mBinding.richnotificationListBackground.setVisibility(mItemList.isEmpty() ? View.VISIBLE : View.GONE);

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Only the binding is released with the view; mItemList and mAdapter are kept until the
        // next onCreateView replaces the adapter.
        mBinding = null;
        super.onDestroyView();
    }

    /**
     * 親画面となるTopMenuActivityから子画面となるRichNotificationListFragmentへの通信部（コールバック）
     */
    public interface RichNotificationListCallbacks {
        void onRichNotificationListItemSelected(List<RecyclerAdapterRNLF.RichNotificationItem> notices, int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (RichNotificationListCallbacks) context;
        } catch (ClassCastException ex) {
            // Activityは、明示的に`RichNotificationListCallbacks`を実装している必要がある
            throw new ClassCastException("Activity must implement RichNotificationListCallbacks.");
        }
    }

    @Override
    public void onRecyclerClicked(View v, int position) {
        if (null != mCallbacks) {
            // The host receives the field list itself with the tapped position, and reports back
            // through notifyItemRead with a position in the same list.
            mCallbacks.onRichNotificationListItemSelected(mItemList, position);
        }
    }

    /**
     * 表示した通知を既読にする. A position outside the list is ignored.
     *
     * @param position 通知リストのインデックス
     */
    public void notifyItemRead(int position) {
        if (!CollectionUtility.checkPosition(mItemList, position)) {
            Timber.w("notifyItemRead(%d): no item.", position);
            return;
        }
        // The item's _rnInfo is the notification whose read flag is changed.
        RichNotificationInfo rnInfo = mItemList.get(position)._rnInfo;
        // A notification already read is left as it is, but its row is still refreshed below.
        if (!rnInfo.isRead()) {
            rnInfo.setRead(true);
        }
        // mAdapter is null until onCreateView has run; notifyItemChanged redraws only the row at
        // this position.
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }
}
