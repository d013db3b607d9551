/*
 * Adapts a list of Item objects into RecyclerView rows of three kinds: plain header and footer
 * text rows, and rich-notification rows showing a title and a read or unread image.
 * getItemViewType picks a view type from each item's runtime subclass, and onCreateViewHolder
 * inflates the matching holder and attaches a click handler. onBindViewHolder then hands the item
 * to the holder's setItemData, which fills the views. Reads of the shared list happen under one
 * static lock object. Clicks are reported with the row position to the listener given to the
 * constructor.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderRichnotificationList1Binding;

import java.util.ArrayList;

import jp.ixrivo.app.common.richnotification.RichNotificationInfo;
import jp.ixrivo.app.common.util.CollectionUtility;

import timber.log.Timber;

/**
 * リスト用の RecyclerView.Adapter
 *
 *
 * @see RecyclerView.Adapter
 */
public class RecyclerAdapterRNLF extends RecyclerView.Adapter<RecyclerAdapterRNLF.ViewHolder> {
	/**
	 * リストの view クリックを通知するインタフェース
	 *
	 * @see View.OnClickListener
	 * @see RecyclerView.Adapter
	 */
	public interface OnItemClickListener {
		/**
		 * Receives the clicked view; an implementation of this can be stored in each Item through
		 * its constructor.
		 */
		public void onItemClicked(View v);
	}

	/**
	 * リスト内の view 用の ViewHolder クラス
	 *
	 *
	 * @see RecyclerView.ViewHolder
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		// アイテムの各データを保持するメンバ変数
		protected Item _item;

		/**
		 * Base holder that only remembers its item; each subclass looks up its views once here in
		 * the constructor, so rebinding only sets values.
		 */
		public ViewHolder(View view) {
			super(view);
		}

		/**
		 * Subclasses call this through super before filling their own views, so _item always
		 * matches what the row shows.
		 */
		public void setItemData(Item item) {
			_item = item;
		}
	}

	/**
	 * ヘッダーに対応したViewHolderクラス
	 *
	 *
	 * @see ViewHolder
	 * @see FooterViewHolder
	 */
	class HeaderViewHolder extends ViewHolder {
		private TextView _text;

		public HeaderViewHolder(View view) {
			super(view);
			// Looked up once per holder, because the holder is reused for many rows and rebinding
			// only calls setText.
			_text = view.findViewById(R.id.list_item_header_text01);
		}

		@Override
		public void setItemData(Item item) {
			super.setItemData(item);
			_text.setText(item._itemName);
		}
	}

	/**
	 * フッターに対応したViewHolderクラス
	 *
	 *
	 * @see ViewHolder
	 * @see HeaderViewHolder
	 */
	class FooterViewHolder extends ViewHolder {
		private TextView _text;

		public FooterViewHolder(View view) {
			super(view);
			_text = view.findViewById(R.id.list_item_footer_text01);
		}

		@Override
		public void setItemData(Item item) {
			super.setItemData(item);
			_text.setText(item._itemName);
		}
	}

	/**
	 * リッチ通知に対応したViewHolderクラス.
	 */
	class RichNotificationViewHolder extends ViewHolder {
		RecyclerviewHolderRichnotificationList1Binding mBinding;

		/**
		 * コンストラクタ.
		 * @param binding binding
		 */
		RichNotificationViewHolder(RecyclerviewHolderRichnotificationList1Binding binding) {
			super(binding.getRoot());
			mBinding = binding;
		}

		@Override
		public void setItemData(Item item) {
			super.setItemData(item);
			// Relies on onCreateViewHolder having built this holder for a RichNotificationItem;
			// any other Item throws ClassCastException here, which onBindViewHolder catches and
			// logs.
			RichNotificationItem richNotificationItem = (RichNotificationItem) item;
			// リッチ通知INFOより、リッチ通知リスト表示用のタイトルを設定
			mBinding.richnotificationListTitle.setText(richNotificationItem._rnInfo.getName());
			// リッチ通知INFOより、既読/未読画像を判定し上書きする
			if (richNotificationItem._rnInfo.isRead()) {
				// Both branches set the image, because a recycled holder would otherwise keep the
				// read state of the row it showed before.
				mBinding.richnotificationReadImage.setImageResource(R.drawable.noti_read);
			} else {
				mBinding.richnotificationReadImage.setImageResource(R.drawable.noti_unread);
			}
		}
	}

	/**
	 * 保持する Item 情報
	 */
	public static class Item {
		public String _itemName;

		protected OnItemClickListener _listener;

		public Item(String itemName, OnItemClickListener listener) {
			_itemName = itemName;
			_listener = listener;
		}
	}

	public static class HeaderItem extends Item {
		public HeaderItem(String itemName, OnItemClickListener listener) {
			super(itemName, listener);
		}
	}

	public static class FooterItem extends Item {
		public FooterItem(String itemName, OnItemClickListener listener) {
			super(itemName, listener);
		}
	}

	/**
	 * リッチ通知Item情報.
	 */
	public static class RichNotificationItem extends Item {
		/** リッチ通知情報. */
		public RichNotificationInfo _rnInfo;
		/**
		 * コンストラクタ.
		 * @param rnInfo リッチ通知情報
		 */
		public RichNotificationItem(RichNotificationInfo rnInfo) {
			// Delegates with a null listener, for items that need no per-item click handling.
			this(rnInfo, null);
		}
		/**
		 * コンストラクタ.
		 * @param rnInfo リッチ通知情報
		 * @param listener リスナ
		 */
		public RichNotificationItem(RichNotificationInfo rnInfo, OnItemClickListener listener) {
			// Passes an empty name, because these rows take their title from _rnInfo rather than
			// _itemName.
			super("", listener);
			_rnInfo = rnInfo;
		}
	}

	/**
	 * Being static, one lock is shared by every instance of this adapter; it guards the size and
	 * element reads of mDataList below.
	 */
	private static final Object LOCK = new Object();

	/** 表示情報を保持するリスト */
	private ArrayList<? extends Item> mDataList;

	private OnRecyclerListener mListener;

	private LayoutInflater mLayoutInflater;
	private Context mContext;

	private String packageName;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param dataList 表示情報リスト
	 * @param listener イベントを通知するインターフェース
	 */
	public RecyclerAdapterRNLF(Context context, ArrayList<? extends Item> dataList,
                            OnRecyclerListener listener) {
		packageName = context.getPackageName();
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		// The caller's list is kept by reference, not copied, so later changes to it show here
		// once the adapter is notified.
		this.mDataList = dataList;

		this.mListener = listener;
	}

	/**
	 * These values only tag view types, so getItemViewType and onCreateViewHolder agree on which
	 * holder to build; their numbers mean nothing else.
	 */
	private final static int VIEWTYPE_HEADER = 1;
	/** フッター表示用 */
	private final static int VIEWTYPE_FOOTER = 2;
	/** リッチ通知リスト表示用. */
	private final static int VIEWTYPE_CELL_RICH_NOTIFICATION = 3;


	@Override
	public int getItemViewType(int position) {

		// A position outside the list is logged and given the header type, so onCreateViewHolder
		// still gets a type it can build.
		if (!CollectionUtility.checkPosition(mDataList, position)) {
			Timber.w("not exist element of position");
			return VIEWTYPE_HEADER;
		}

		synchronized (LOCK) {
			Item item = mDataList.get(position);
			if (item instanceof HeaderItem) {
				return VIEWTYPE_HEADER;
			} else if (item instanceof FooterItem) {
				return VIEWTYPE_FOOTER;
			} else if (item instanceof RichNotificationItem) {
                return VIEWTYPE_CELL_RICH_NOTIFICATION;
            } else {
				// Any other Item, including a plain Item, is shown as a header row.
				return VIEWTYPE_HEADER;
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder viewHolder;
		switch (viewType) {
		case VIEWTYPE_HEADER:
			viewHolder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header,
					parent, false));
			break;
		case VIEWTYPE_FOOTER:
			viewHolder = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_footer,
					parent, false));
			break;
		case VIEWTYPE_CELL_RICH_NOTIFICATION:
			RecyclerviewHolderRichnotificationList1Binding binding =
					RecyclerviewHolderRichnotificationList1Binding.inflate(mLayoutInflater, parent, false);
			viewHolder = new RichNotificationViewHolder(binding);
			break;
		// The default also builds a header holder, so an unknown view type still yields a usable
		// holder.
		default:
			viewHolder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header,
					parent, false));
			break;
		}

		final ViewHolder finalViewHolder = viewHolder;

		// The position is read when the click happens rather than when the holder is created,
		// because the holder is recycled across rows; it is checked against mDataList before the
		// listener is called.
		viewHolder.itemView.setOnClickListener(v -> {
				// 現在のアイテムのポジションを取得
				int currentPosition = finalViewHolder.getBindingAdapterPosition();
				// ポジションが正常であること確認する
				if (CollectionUtility.checkPosition(mDataList, currentPosition)) {
					// リスナー呼び出し
					if (mListener != null) {
						mListener.onRecyclerClicked(v, currentPosition);
					}
				} });

		return viewHolder;
	}

	/**
	 * リストの各レイアウトの項目にデータを対応付け
	 *
	 * @param holder 各レイアウトデータが定義された ViewHolder
	 * @param pos 位置
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, int pos) {
		// 表示するデータ
		Item item = null;

		// Uses the holder's current binding position instead of pos; if the check fails nothing is
		// bound and the holder keeps showing what it last held.
		int currentPosition = holder.getBindingAdapterPosition();
		// ポジションが正常であること確認する
		if (CollectionUtility.checkPosition(mDataList, currentPosition)) {
			synchronized (LOCK) {
					item = mDataList.get(currentPosition);
					// ViewHolderにデータをセット
					try {
						// A ClassCastException from RichNotificationViewHolder's cast is logged
						// here, so a mismatched item leaves the row unfilled instead of crashing
						// the list.
						holder.setItemData(item);
					} catch (ClassCastException e) {
						Timber.e("Failed to cast %s", item);
					}
				}
			}
	}

	@Override
	public int getItemCount() {
		// Reads the size under the same lock that guards element reads.
		synchronized (LOCK) {
			return mDataList.size();
		}
	}
}
