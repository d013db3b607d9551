/*
 * Adapter for the follow-creator list: each row is a button that shows a creator name and a
 * checked state, bound from a CreatorItem. A click passes from the holder to its item, where the
 * item's listener runs first and the item then flips its own mSetting, so the next bind shows the
 * new state. Every position reports the single creator view type, and binding casts each item to
 * CreatorItem, so the list must hold only CreatorItem instances.
 */
package com.ixvano.dmagazine.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.databinding.RecyclerviewHolderFollowCreatorBinding;
import com.ixvano.dmagazine.top.OnRecyclerListener;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;

public class RecyclerAdapterFCDF extends RecyclerView.Adapter<RecyclerAdapterFCDF.ViewHolder> {
    /**
     * Static, so every adapter instance shares it; it guards the reads of mDataList in binding and
     * in getItemCount.
     */
    private static final Object LOCK = new Object();
    private static final int VIEWTYPE_CREATOR = 0;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Assigned by reference, so the adapter reads the caller's list directly.
     */
    private List<Item> mDataList;
    private String mPackageName;
    private OnRecyclerListener mListener;

    public static interface OnItemClickListener {
        public void onItemClicked(View view);
    }

    public static class Item {
        protected OnItemClickListener _listener;

        public Item(OnItemClickListener listener) {
            _listener = listener;
        }

        /**
         * A null listener makes the click a no-op for the item.
         */
        public void onClicked(View view) {
            if (_listener != null) {
                _listener.onItemClicked(view);
            }
        }
    }

    public static class CreatorItem extends Item {
        public String mCreatorId;
        public String mCreatorName;
        public boolean mSetting;

        public CreatorItem(String creatorId, String creatorName, boolean setting, OnItemClickListener listener) {
            super(listener);
            mCreatorId = creatorId;
            mCreatorName = creatorName;
            mSetting = setting;
        }

        @Override
        public void onClicked(View view) {
            super.onClicked(view);
            // The flag flips after the listener has run; a later rebind passes it to setChecked.
            mSetting = !mSetting;
        }
    }

    public RecyclerAdapterFCDF(Context context, ArrayList<Item> dataList, OnRecyclerListener listener) {
        mPackageName = context.getPackageName();
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mDataList = dataList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new CreatorViewHolder(RecyclerviewHolderFollowCreatorBinding.inflate(mLayoutInflater, parent, false));
        holder.itemView.setOnClickListener(view -> {
            // The position is read when the click happens, because it can change after binding,
            // and it is checked against mDataList before it is used.
            int position = holder.getBindingAdapterPosition();
            if (CollectionUtility.checkPosition(mDataList, position)) {
                    onItemClick(holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder's current binding position is used in place of the position argument, and it
        // is checked against mDataList before the list is read.
        int p = holder.getBindingAdapterPosition();
        if (CollectionUtility.checkPosition(mDataList, p)) {
            synchronized (LOCK) {
                holder.setItemData(mDataList.get(p));
            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (LOCK) {
            return mDataList.size();
        }
    }

    /**
     * アイテムクリックイベント
     */
    public void onItemClick(ViewHolder viewHolder, int p) {
        viewHolder.onClicked(viewHolder.itemView);
    }

    @Override
    public int getItemViewType(int p) {
        return VIEWTYPE_CREATOR;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        protected Item mItem;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void setItemData(Item item) {
            mItem = item;
        }

        public void onClicked(View view) {
            if (mItem != null) {
                mItem.onClicked(view);
            }
        }
    }

    class CreatorViewHolder extends ViewHolder {
        RecyclerviewHolderFollowCreatorBinding mBinding;

        CreatorViewHolder(RecyclerviewHolderFollowCreatorBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(Item item) {
            super.setItemData(item);

            // CreatorItemデータを取り出す
            CreatorItem creatorItem = (CreatorItem)item;

            mBinding.buttonHolderFollowCreator.setText(creatorItem.mCreatorName);
            mBinding.buttonHolderFollowCreator.setChecked(creatorItem.mSetting);
        }
    }

}
