/*
 * Drives a RecyclerView list of mixed rows (headers, footers, toggle switches, links, labels and
 * contents entries), where the Item subclass chooses the holder. getItemViewType maps the Item's
 * runtime class to a view type, onCreateViewHolder inflates the holder and attaches one tap
 * listener, and onBindViewHolder passes the Item to the holder's setItemData, which casts it to
 * the subclass it expects. A row tap reaches the Item's OnItemClickListener through
 * ViewHolder.onClicked, and a toggle change in a switch row reaches the SwitchItem's
 * OnSwItemClickListener. Element reads of mDataList and getItemCount's size read take a static
 * LOCK shared by all adapter instances.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.OnRecyclerListener;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;

import timber.log.Timber;

public class RecyclerAdapterVCF extends RecyclerView.Adapter<RecyclerAdapterVCF.ViewHolder> {

	/**
	 * Header and footer use their own layouts, while the four CELL types all inflate
	 * recyclerview_holder_viewer_contents3 and differ only in holder class and the view ids that
	 * class looks up.
	 */
	private static final int VIEWTYPE_HEADER = 1;
	private static final int VIEWTYPE_FOOTER = 2;
	// ContentsList 用の ViewType のエントリーポイント
    private static final int VIEWTYPE_CELL1 = 3;
    private static final int VIEWTYPE_CELL2 = 4;
    private static final int VIEWTYPE_CELL3 = 5;
    private static final int VIEWTYPE_CELL4 = 6;

    /**
     * Static, so every instance of this adapter shares one monitor for its reads of mDataList.
     */
    private static final Object LOCK = new Object();
    private Context mContext = null;
    private String packageName = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * The caller's list, held by reference; the adapter itself never adds or removes rows, so
     * every change to it is made by the list's owner.
     */
    private ArrayList<Item> mDataList = null;
    private OnRecyclerListener mListener = null;


    public RecyclerAdapterVCF(Context context, ArrayList<Item> dataList, OnRecyclerListener listener) {
    	this.packageName = context.getPackageName();
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mDataList = dataList;
        this.mListener = listener;
    }

    // 生成と同時に ViewHolder を生成するための関数
    @Override
    public RecyclerAdapterVCF.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	// Each viewType from getItemViewType picks one holder class; an unknown value falls back
    	// to CustomViewHolder1, the switch row.
    	final RecyclerAdapterVCF.ViewHolder holder;

    	switch (viewType) {
	    	case VIEWTYPE_HEADER:
	    		// ヘッダ用の ViewHolder を生成する
	    		// まずは ViewHolder のインスタンス化をしてから
	    	    holder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
	    		break;
	    	case VIEWTYPE_FOOTER:
	    		// フッタ用の ViewHolder を生成する
	    		// まずは ViewHolder のインスタンス化をしてから
	    	    holder = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_footer, parent, false));
	    		break;
	    	case VIEWTYPE_CELL1:
			    // コンテンツ用の ViewHolder を生成する
			    // まずは ViewHolder のインスタンス化をしてから
	            holder = new CustomViewHolder1(mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_contents3, parent, false));
	    	    break;
	    	case VIEWTYPE_CELL2:
			    // コンテンツ用の ViewHolder を生成する
			    // まずは ViewHolder のインスタンス化をしてから
	            holder = new CustomViewHolder2(mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_contents3, parent, false));
	    	    break;
	    	case VIEWTYPE_CELL3:
			    // コンテンツ用の ViewHolder を生成する
			    // まずは ViewHolder のインスタンス化をしてから
	            holder = new CustomViewHolder3(mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_contents3, parent, false));
	    	    break;
	    	case VIEWTYPE_CELL4:
			    // コンテンツ用の ViewHolder を生成する
			    // まずは ViewHolder のインスタンス化をしてから
	            holder = new CustomViewHolder4(mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_contents3, parent, false));
	    	    break;
	    	default:
			    // 初期状態用の ViewHolder を生成する
			    // まずは ViewHolder のインスタンス化をしてから
	            holder = new CustomViewHolder1(mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_contents3, parent, false));
	    	    break;
    	}

        // 各カードがタップされた時の挙動を実装
        // インスタンス化された ViewHolder の実評細道は変わらないので, 完成した ViewHolder に
        // イベントをつけることが可能

        holder.itemView.setOnClickListener(v -> {
            // 押されたカードが現在のリストに存在するかを確かめる
            // 項目がタップされた場合,  イベントの取り出し
            final int position = holder.getBindingAdapterPosition();
            // Position is taken at tap time since the holder may have been rebound to another row;
            // an unbound holder reports NO_POSITION (-1), which fails the range check and drops
            // the tap.
            if (CollectionUtility.checkPosition(mDataList, position)) {
                onItemClick(holder, position);
            }
        });

	    // Return a new holder instances
	    return holder;
	}

	/**
	 * The pos argument is not used; the holder's binding position is checked against mDataList
	 * before the Item is read under LOCK, and an out-of-range position binds nothing.
	 */
	@Override
	public void onBindViewHolder(RecyclerAdapterVCF.ViewHolder holder, int pos) {
		// 現在の index に対応する配列の要素を取得
        final int position = holder.getBindingAdapterPosition();
        if (CollectionUtility.checkPosition(mDataList, position)) {
            synchronized (LOCK) {
                final Item item = mDataList.get(position);

                // Holder に貼られたイベントを, 連結するデータに挿入
                try {
                    // Each content holder casts to its own Item subclass; a plain Item maps to
                    // VIEWTYPE_CELL1, so CustomViewHolder1's cast to SwitchItem throws, and the
                    // exception is logged here after the base setItemData has already stored the
                    // Item.
                    holder.setItemData(item);
                } catch (ClassCastException e) {
                    Timber.e("Failed to cast %s", item);
                }
            }
        }
	}

	// ヘッダとコンテンツを含めた総要素数返す
	@Override
	public int getItemCount() {
	    synchronized (LOCK) {
	        return mDataList.size();
        }
	}

	/**
	 * Each subclass shown extends Item directly, so at most one of these tests matches and their
	 * order does not change the result for them; a plain Item or an out-of-range position gets
	 * VIEWTYPE_CELL1.
	 */
	@Override
	public int getItemViewType(int position) {
	    // position の値によって, 適切な ViewHolder を返す
        if (!CollectionUtility.checkPosition(mDataList, position)) {
            Timber.w("not exist element of position");
            return VIEWTYPE_CELL1;
        }
        synchronized (LOCK) {
            final Item item = mDataList.get(position);
            if (item instanceof HeaderItem) {
                return VIEWTYPE_HEADER;
            } else if (item instanceof FooterItem) {
                return VIEWTYPE_FOOTER;
            } else if (item instanceof SwitchItem) {
                return VIEWTYPE_CELL1;
            } else if (item instanceof LinkItem) {
                return VIEWTYPE_CELL2;
            } else if (item instanceof LabelItem) {
                return VIEWTYPE_CELL3;
            } else if (item instanceof ContentsItem) {
                return VIEWTYPE_CELL4;
            } else {
                return VIEWTYPE_CELL1;
            }
        }
	}


	/**
	 * Forwards to the holder, which calls onClicked on the Item from its last bind; position is
	 * not used.
	 */
	public void onItemClick(final ViewHolder holder, final int position) {
        holder.onClicked(holder.itemView);
	}


	// ***************************************************************
    //
    // ViewHolderクラス
    //
    // ***************************************************************
    class ViewHolder extends RecyclerView.ViewHolder {
    	/**
    	 * Set on each bind; header and footer taps go through it to the Item's listener just as
    	 * content taps do.
    	 */
    	protected Item _item = null;

    	public ViewHolder(View itemView) {
    		super(itemView);
    	}

    	/**
    	 * The int arguments are not stored; the content holders' overloads that call these skip
    	 * their view lookups, and onCreateViewHolder uses only the one-argument constructors.
    	 */
    	public ViewHolder(View itemView, int param1) {
    		super(itemView);
    	}

    	public ViewHolder(View itemView, int param1, int param2) {
    		super(itemView);
    	}

		public void setItemData(Item item) {
			_item = item;
		}

		/**
		 * Empty; row taps are wired in onCreateViewHolder.
		 */
		public void setOnClickListner(int pos) {
        }

        public void onClicked(View itemView) {
			if (_item != null)
			{
				_item.onClicked(itemView);
			}
		}
	} // class ViewHolder

	// ***************************************************************
    //
    // ViewHolderクラス ヘッダータイプ
    //
    // ***************************************************************
    class HeaderViewHolder extends ViewHolder {
    	private TextView _text = null;

    	public HeaderViewHolder(View itemView) {
    		super(itemView);
    		_text = (TextView) itemView.findViewById(R.id.list_item_header_text01);
    	}

		/**
		 * No cast is needed, so any Item binds to a header row and shows its _itemName.
		 */
		public void setItemData(Item item) {
			super.setItemData(item);

			_text.setText(item._itemName);
		}
    } // class HeaderViewHolder

	// ***************************************************************
    //
    // ViewHolderクラス フッタータイプ
    //
    // ***************************************************************
    class FooterViewHolder extends ViewHolder {
    	private TextView _text = null;

    	public FooterViewHolder(View itemView) {
    		super(itemView);
    		_text = (TextView) itemView.findViewById(R.id.list_item_footer_text01);
    	}

		public void setItemData(Item item) {
			super.setItemData(item);

			_text.setText(item._itemName);
		}
    } // class FooterViewHolder

	// ***************************************************************
	//
	// ViewHolderクラス １
	//
	// ***************************************************************
	class CustomViewHolder1 extends ViewHolder
			implements    CompoundButton.OnCheckedChangeListener
	{
		private TextView _text = null;
		private ToggleButton _sw = null;
    	/**
    	 * Finds the label and the toggle; the holder serves as its own checked-change listener,
    	 * attached in setItemData.
    	 */
    	public CustomViewHolder1(View itemView) {
    		super(itemView);
    		_text = (TextView) itemView.findViewById(R.id.text_holder_account1_1);
    		_sw = (ToggleButton) itemView.findViewById(R.id.toggle_holder_account1_1);
    	}

    	public CustomViewHolder1(View itemView, int param1) {
    		super(itemView, param1);
    	}

    	public CustomViewHolder1(View itemView, int param1, int param2) {
    		super(itemView, param1, param2);
    	}

		public void setItemData(Item item) {
			super.setItemData(item);

			final SwitchItem item_ = (SwitchItem) item;
			_text.setText(item_._itemName);
			// The listener is detached while setChecked restores the bound item's state, so
			// recycling a holder onto another SwitchItem does not report a change the user never
			// made; it is attached again right after.
			_sw.setOnCheckedChangeListener(null);
			_sw.setChecked(item_._isSwitch);
			_sw.setOnCheckedChangeListener(this);
		}

		// チェックが入った場合の処理.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The toggle's new state goes to the SwitchItem's listener but is not written to
            // _isSwitch, so a later rebind sets the toggle back to _isSwitch unless the listener
            // updates that field.
            SwitchItem item_ = (SwitchItem) _item;
            // Casting a null _item yields null, so a change on a holder that was never bound is
            // ignored.
            if (item_ != null) {
                item_.onChecked(buttonView, isChecked);
            }
        }
    } // class CustomViewHolder1

    // ***************************************************************
    //
    // ViewHolderクラス ２
    //
    // ***************************************************************
    class CustomViewHolder2 extends ViewHolder {
    	private TextView _text = null;
    	public CustomViewHolder2(View itemView) {
    		super(itemView);
    		_text = (TextView) itemView.findViewById(R.id.text_holder_viewer_contents_3);
    	}

    	public CustomViewHolder2(View itemView, int param1) {
    		super(itemView, param1);
    	}

    	public CustomViewHolder2(View itemView, int param1, int param2) {
    		super(itemView, param1, param2);
    	}

		public void setItemData(Item item) {
			super.setItemData(item);

            LinkItem item_ = (LinkItem) item;
			_text.setText(item_._itemName);
		}

    } // class CustomViewHolder2

    // ***************************************************************
    //
    // ViewHolderクラス ３　ラベル
    //
    // ***************************************************************
    class CustomViewHolder3 extends ViewHolder {
    	private TextView _text = null;
     	public CustomViewHolder3(View itemView) {
    		super(itemView);
    		_text = (TextView) itemView.findViewById(R.id.text_holder_viewer_contents_3);
    	}

    	public CustomViewHolder3(View itemView, int param1) {
    		super(itemView, param1);
    	}

    	public CustomViewHolder3(View itemView, int param1, int param2) {
    		super(itemView, param1, param2);
    	}

		public void setItemData(Item item) {
			super.setItemData(item);

            LabelItem item_ = (LabelItem) item;
			_text.setText(item_._itemName);
		}

        /**
         * Sets the row background but is not called from setItemData, so a highlight set here
         * stays on this holder when it is rebound to another label row.
         */
        public void setFocused(boolean focused) {
            if (focused) {
                itemView.setBackgroundColor(ContextUtility.getColor(R.color.ashgray));
            } else {
                itemView.setBackgroundColor(ContextUtility.getColor(jp.ixrivo.app.R.color.white));
            }
        }
    } // class CustomViewHolder3


    // ***************************************************************
    //
    // ViewHolderクラス ４　コンテンツ
    //
    // ***************************************************************
    class CustomViewHolder4 extends ViewHolder {
    	private TextView _text = null;
    	public CustomViewHolder4(View itemView) {
    		super(itemView);
    		_text = (TextView) itemView.findViewById(R.id.text_holder_viewer_contents_3);
    	}

    	public CustomViewHolder4(View itemView, int param1) {
    		super(itemView, param1);
    	}

    	public CustomViewHolder4(View itemView, int param1, int param2) {
    		super(itemView, param1, param2);
    	}

		public void setItemData(Item item) {
			super.setItemData(item);

			ContentsItem item_ = (ContentsItem) item;
			_text.setText(item_._itemName);
            // The background is set on every bind from _isFocused, so a recycled holder never
            // keeps the previous item's highlight.
            setBackgroundColor(item_._isFocused);
		}

        /**
         * The focused shade is the literal rgb(217, 217, 217), while setFocused uses the ashgray
         * color resource; both use the white resource when not focused.
         */
        private void setBackgroundColor(boolean _isFocused) {
            if (_isFocused) {
                itemView.setBackgroundColor(Color.rgb(217, 217, 217));
            } else {
                itemView.setBackgroundColor(ContextUtility.getColor(jp.ixrivo.app.R.color.white));
            }
        }

        public void setFocused(boolean focused) {
            if (focused) {
                itemView.setBackgroundColor(ContextUtility.getColor(R.color.ashgray));
            } else {
                itemView.setBackgroundColor(ContextUtility.getColor(jp.ixrivo.app.R.color.white));
            }
        }
    } // class CustomViewHolder4




    // ***************************************************************
    //
    // ヘッダータイプのアイテムクラス
    //
    // ***************************************************************
    public static class HeaderItem extends Item {
        public HeaderItem(String name, OnItemClickListener listener) {
            super(name, listener);
        }
        // そのあとに setItemData が呼ばれて実データと連結されます
    }

    // ***************************************************************
    //
    // フッタータイプのアイテムクラス
    //
    // ***************************************************************
    public static class FooterItem extends Item {
        public FooterItem(String name, OnItemClickListener listener) {
            super(name, listener);
        }
        // そのあとに setItemData が呼ばれて実データと連結されます
    }

    // ***************************************************************
    //
    // SWタイプのアイテムクラス
    //
    // ***************************************************************
    public static class SwitchItem extends Item {
    	/**
    	 * The state setItemData applies to the toggle; nothing in the adapter updates it when the
    	 * user flips the toggle.
    	 */
    	public boolean _isSwitch;
    	/**
    	 * The same object is also passed to Item as the tap listener, so one OnSwItemClickListener
    	 * receives both row taps and toggle changes.
    	 */
    	private OnSwItemClickListener _Swlistener;
        public SwitchItem(String name, boolean isswitch,  OnSwItemClickListener listener) {
            super(name, listener);
            _isSwitch = isswitch;
            _Swlistener = listener;
        }
        /**
         * A null listener makes the toggle change a no-op.
         */
        public void onChecked(View buttonView, boolean isChecked) {
        	if (_Swlistener != null)
        	{
        		_Swlistener.onSwChecked(buttonView, isChecked);
        	}
        }
    }

    // ***************************************************************
    //
    // リンクタイプのアイテムクラス
    //
    // ***************************************************************
    public static class LinkItem extends Item {
        public LinkItem(String name, OnItemClickListener listener) {
            super(name, listener);
        }
    }

    // ***************************************************************
    //
    // ラベルタイプのアイテムクラス
    //
    // ***************************************************************
    public static class LabelItem extends Item {
        public LabelItem(String name, OnItemClickListener listener) {
            super(name, listener);
        }
    }

    // ***************************************************************
    //
    // コンテンツタイプのアイテムクラス
    //
    // ***************************************************************
    public static class ContentsItem extends Item {
        /**
         * Read on each bind of CustomViewHolder4 to choose the row background.
         */
        public boolean _isFocused;
        public ContentsItem(String name, boolean isFocused, OnItemClickListener listener) {
            super(name, listener);
			_isFocused = isFocused;
        }
    }



    // ***************************************************************
    //
    // クリックイベントリスナーインターフェース
    //
    // ***************************************************************
    public interface OnItemClickListener {
        void onItemClicked(View itemView);
    }

    /**
     * Extends OnItemClickListener so SwitchItem can hand the same object to Item for row taps.
     */
    public interface OnSwItemClickListener extends OnItemClickListener {
        void onSwChecked(View itemView, boolean isChecked);
    }

    public interface OnButtonItemClickListener extends OnItemClickListener {
        void onButtonClicked(View itemView);
    }


    // ***************************************************************
    //
    // リスト非同期用Itemクラス
    //
    // ***************************************************************
    // onBindViewHolder に自動連結して使用．

    public static class Item {
        /**
         * Shown as-is by every holder's text view; header and footer rows bind it without casting.
         */
        public String _itemName;
        protected OnItemClickListener _listener; //ＯｎＩｔｅｍＣｌｉｃｋＬｉｓｔｅｎｅｒ

        public Item(String name,  OnItemClickListener listener) {
            _itemName = name;
    		_listener = listener;
        }

        /**
         * Reached from ViewHolder.onClicked after a row tap; a null listener ignores the tap.
         */
        public void onClicked(View itemView) {
            if (_listener != null) {
                _listener.onItemClicked(itemView);
            }
        }
    } // class Item


} // class RecyclerAdapterVCF
