/*
 * Shows a non-cancelable dialog listing creators, each with a toggle that follows or unfollows
 * that creator through FavoriteManager. Each map in the supplied list gives an "id" and a "name".
 * The favorite state is read once per creator when the dialog is built, and each click flips the
 * stored setting and the item's own flag. The close button dismisses the dialog, and onDismiss
 * forwards that to the listener set through setOnDismissListener, if there is one.
 */
package com.ixvano.dmagazine.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.DividerItemDecoration;
import com.ixvano.dmagazine.top.OnRecyclerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.util.BaseDialogFragment;

public class FollowCreatorDialogFragment extends BaseDialogFragment implements OnRecyclerListener {
    private OnDismissListener mListener;
    private RecyclerView mRecyclerView = null;
    private RecyclerAdapterFCDF mAdapter = null;
    /**
     * Empty by default, so the no-argument constructor produces a dialog with no rows.
     */
    private List<Map<String, String>> mCreatorInfoList;

    public interface OnDismissListener {
        void onDismiss();
    }

    public FollowCreatorDialogFragment() {
        mCreatorInfoList = new ArrayList<>();
    }

    public FollowCreatorDialogFragment(List<Map<String, String>> list) {
        mCreatorInfoList = new ArrayList<>();
        // Keeps the caller's list itself; onCreateDialog builds the rows from a copy of it.
        mCreatorInfoList = list;
    }

    public static FollowCreatorDialogFragment newInstance(List<Map<String, String>> list) {
        return new FollowCreatorDialogFragment(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.fragment_follow_creator_dialog, null);

        // RecyclerView初期化
        LinearLayoutManager panelLayoutManager = new LinearLayoutManager(getActivity());
        panelLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView = view.findViewById(R.id.follow_creator_dialog_recycler_view);
        mRecyclerView.setLayoutManager(panelLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        ArrayList<RecyclerAdapterFCDF.Item> itemList = new ArrayList<RecyclerAdapterFCDF.Item>();

        // Rows follow the order of the supplied list.
        List<Map<String, String>> sortedList = new ArrayList<>(mCreatorInfoList);

        for (Map<String, String> creatorInfo : sortedList) {
            final String creatorId = creatorInfo.get("id");
            final String creatorName = creatorInfo.get("name");

            // お気に入り登録の取得
            boolean setting = false;
            // A stored setting of 1 counts as followed; any other value shows the toggle
            // unchecked.
            if (FavoriteManager.getFavoriteSetting(creatorId) == 1) {
                setting = true;
            }
            itemList.add(new RecyclerAdapterFCDF.CreatorItem(creatorId, creatorName, setting, new RecyclerAdapterFCDF.OnItemClickListener() {
                @Override
                public void onItemClicked(View view) {
                    // お気に入り登録状態を切り替える
                    if (FavoriteManager.getFavoriteSetting(creatorId) == 0) {
                        FavoriteManager.addData(creatorId, null, null);
                    } else {
                        FavoriteManager.deleteData(creatorId);
                    }
                }
            }));
        }

        mAdapter = new RecyclerAdapterFCDF(getActivity(), itemList, this);
        mRecyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.follow_creator_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Back presses and outside touches do not close the dialog; the close button's dismiss is
        // the way out.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so a dismiss delivered after onDestroyView is not forwarded to
        // the listener.
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    @Override
    public void onRecyclerClicked(View view, int position) {
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }
}
