/*
 * Feeds a list of Item objects into a RecyclerView and picks one of four row layouts for each item
 * by its runtime class: header, footer, title with description, or title with count.
 * getItemViewType maps each item's class to a view type. onCreateViewHolder builds the matching
 * holder and attaches a click handler, and onBindViewHolder passes the item to the holder, which
 * copies its strings into the views. A click goes from the row view to its holder, then to the
 * item bound to that holder, and then to the item's own OnItemClickListener. Reads of the list are
 * wrapped in a static lock that all adapter instances share.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderClipping1Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderClipping2Binding;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.CollectionUtility;

import timber.log.Timber;

public class RecyclerAdapterCF extends RecyclerView.Adapter<RecyclerAdapterCF.ViewHolder> {

    // コンテキスト
    private Context mContext;

	// データセット
	private ArrayList<Item> mDataList;

    // リストの項目の種類
    private static final int VIEWTYPE_HEADER = 1;
    /**
     * The header value also serves as the fallback for positions that checkPosition rejects and
     * for items of no known subclass.
     */
    private static final int VIEWTYPE_FOOTER = 2;
    private static final int VIEWTYPE_CELL_LINK_DESCRIPTION = 3;
    private static final int VIEWTYPE_CELL_COUNT = 4;

    // 項目をクリックした時のリスナ
	private OnRecyclerListener mListener;

    // データセットの排他制御用
    private static final Object LOCK = new Object();
    private String packageName;
    /**
     * Created once from the constructor's context and reused for every row built in
     * onCreateViewHolder.
     */
    private LayoutInflater mLayoutInflater;

	/**
	 * Each item carries its own callback, and Item.onClicked passes it the clicked row view.
	 */
	public interface OnItemClickListener {
		void onItemClicked(View view);
	}

    /** 項目要素フィールド */
	public static class Item {

		/**
		 * Every holder type shows this text in its first TextView.
		 */
		public String _itemName;

		public Item(String itemName, OnItemClickListener listener) {
			this._itemName = itemName;
			this._listener = listener;
		}

		/**
		 * May be null, in which case onClicked does nothing.
		 */
		protected OnItemClickListener _listener;
		public void onClicked(View view) {
			if (this._listener != null) {
				this._listener.onItemClicked(view);
			}
		}
    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it change what the
     * adapter shows.
     */
    public RecyclerAdapterCF(Context context, final ArrayList<Item> list, final OnRecyclerListener listener) {
        this.packageName = context.getPackageName();
        this.mLayoutInflater = LayoutInflater.from(context);

        mListener = listener;
        mContext = context;
        mDataList = list;
    }

    // ビューホルダの生成
    @NonNull
    @Override
    public RecyclerAdapterCF.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ViewHolder holder = null;
        //レイアウトファイルからRecyclerViewに設定するViewを生成
        switch (viewType) {
            // viewType comes from getItemViewType, and any value not matched here, including
            // VIEWTYPE_HEADER, gets the header layout.
            case VIEWTYPE_CELL_LINK_DESCRIPTION:
                holder = new CustomLinkDescriptionViewHolder(RecyclerviewHolderClipping1Binding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEWTYPE_CELL_COUNT:
                holder = new CustomCountViewHolder(RecyclerviewHolderClipping2Binding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEWTYPE_FOOTER:
                holder = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_footer, parent, false));
                break;
            default:
                holder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
                break;

        }

        // holder is reassigned in the switch, so the lambda needs this final copy to capture it.
        final ViewHolder tmp = holder;
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the holder is created, because
            // the holder is rebound to other rows as the list scrolls. An unbound holder reports
            // RecyclerView.NO_POSITION.
            final int position = tmp.getBindingAdapterPosition();
            if (CollectionUtility.checkPosition(mDataList, position)) {
                // onItemClick ignores position and acts on the item last bound to this holder.
                onItemClick(tmp, position);
            }
        });
        return holder;
    }

    // バインド時の処理
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Uses the holder's current binding position instead of the argument, and if checkPosition
        // rejects it the holder keeps its old contents.
        final int target = holder.getBindingAdapterPosition();
        if (CollectionUtility.checkPosition(mDataList, target)) {
            synchronized (LOCK) {
                final Item item = mDataList.get(target);
                // If a holder gets the wrong item subclass, its cast throws after
                // super.setItemData has already stored the item. The click target then changes
                // while the views keep the previous row's text, and the error is only logged.
                try {
                    holder.setItemData(item);
                } catch (ClassCastException ex) {
                    Timber.e("Failed to cast %s", item);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (LOCK) {
            // Headers and footers are ordinary entries in the list, so the count is simply its
            // size, with no extra rows added.
            return mDataList.size();
        }
    }

    // アイテムの種類は4種類
    @Override
    public int getItemViewType(int position) {
        // A rejected position logs a warning and returns the header type instead of throwing.
        if (!CollectionUtility.checkPosition(mDataList, position)) {
            Timber.w("not exist element of position");
            return VIEWTYPE_HEADER;
        }

        synchronized (LOCK) {
            final Item item = mDataList.get(position);
            // These tests never overlap, because each subclass extends Item directly. A plain Item
            // falls through to the header layout, which reads only _itemName.
            if (item instanceof HeaderItem) {
                return VIEWTYPE_HEADER;
            } else if (item instanceof FooterItem) {
                return VIEWTYPE_FOOTER;
            } else if (item instanceof LinkDescriptionItem) {
                return VIEWTYPE_CELL_LINK_DESCRIPTION;
            } else if (item instanceof CountItem) {
                return VIEWTYPE_CELL_COUNT;
            } else {
                return VIEWTYPE_HEADER;
            }
        }
    }

    /** 項目をクリックされたときの処理 */
    public void onItemClick(ViewHolder holder, int position) {
        // Delegates to the holder so that the click reaches the item bound to it.
        holder.onClicked(holder.itemView);
    }

    /**
     * ビューホルダ
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind and null until the first one, so clicks before any bind are
         * ignored.
         */
        protected Item _item;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(View itemView, int first) {
            super(itemView);
        }

        public ViewHolder(View itemView, int first, int second) {
            super(itemView);
        }

        /**
         * Each subclass calls this first and then fills its own views, so clicks reach the new
         * item.
         */
        public void setItemData(Item item) {
            _item = item;
        }

        public void setOnClickListner(int dpGenreId) {

        }

        public void onClicked(View view) {
            if (_item != null) {
                _item.onClicked(view);
            }
        }

    }

    // 各種インナークラス
    class HeaderViewHolder extends RecyclerAdapterCF.ViewHolder {

        private TextView _text;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            _text = itemView.findViewById(R.id.list_item_header_text01);
        }

        @Override
        public void setItemData(Item item) {
            super.setItemData(item);

            _text.setText(item._itemName);
        }
    }

    class FooterViewHolder extends RecyclerAdapterCF.ViewHolder {

		private TextView _text;

		public FooterViewHolder(View itemView) {
			super(itemView);

			_text = itemView.findViewById(R.id.list_item_footer_text01);
		}

		@Override
		public void setItemData(Item item) {
			super.setItemData(item);

			_text.setText(item._itemName);
		}

	}

    class CustomLinkDescriptionViewHolder extends RecyclerAdapterCF.ViewHolder {
        RecyclerviewHolderClipping1Binding mBinding;

        CustomLinkDescriptionViewHolder(RecyclerviewHolderClipping1Binding binding) {
            super(binding.getRoot());
            this.mBinding = binding;
            binding.getRoot().setClickable(true);
        }

        @Override
        public void setItemData(Item item) {
            super.setItemData(item);
            // Throws ClassCastException when the item is not a LinkDescriptionItem, and
            // onBindViewHolder catches and logs it.
            LinkDescriptionItem targetItem = (LinkDescriptionItem)item;
            mBinding.holderClippingTitle.setText(targetItem._itemName);
            mBinding.holderClippingDescription.setText(targetItem._descript);
        }
	}

	public static class LinkDescriptionItem extends Item {
		/**
		 * Shown on the second line of the cell, in holderClippingDescription.
		 */
		public String _descript;

		public LinkDescriptionItem(String itemName, String descript, OnItemClickListener listener) {
			super(itemName, listener);
			this._descript = descript;
		}
	}

    class CustomCountViewHolder extends RecyclerAdapterCF.ViewHolder {
        RecyclerviewHolderClipping2Binding mBinding;

        CustomCountViewHolder(RecyclerviewHolderClipping2Binding binding) {
            super(binding.getRoot());
            this.mBinding = binding;
        }

        @Override
        public void setItemData(Item item) {
            super.setItemData(item);
            // Same cast pattern as the link cell; a mismatched item throws here and is logged by
            // onBindViewHolder.
            CountItem targetItem = (CountItem)item;
            mBinding.holderClippingTotalTitle.setText(targetItem._itemName);
            // _count is a String, so the CharSequence overload of setText is used, whereas an int
            // here would be treated as a string resource id.
            mBinding.holderClippingTotalCount.setText(targetItem._count);
        }
    }

    public static class CountItem extends Item {
        public String _count;

        public CountItem(String itemName, String count, OnItemClickListener listener) {
            super(itemName,listener);
            this._count = count;
        }
    }

    /**
     * Carries no extra data and only selects the header view type.
     */
    public static class HeaderItem extends Item {
        public HeaderItem(String itemName, OnItemClickListener listener) {
            super(itemName, listener);
        }
    }

    /**
     * Carries no extra data and only selects the footer view type.
     */
    public static class FooterItem extends Item {
        public FooterItem(String itemName, OnItemClickListener listener) {
            super(itemName, listener);
        }
    }



}
