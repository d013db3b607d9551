/*
 * Turns a list of Item objects into rows of six kinds: header, footer, switch, link, label and a
 * two-text ID row, picking each row's layout from the item's runtime class. onCreateViewHolder
 * inflates the layout for the type given by getItemViewType and attaches a click handler.
 * onBindViewHolder passes the item to the holder's setItemData. A row click goes to the holder's
 * onClicked, which by default forwards to the item's own listener; switch rows instead flip their
 * toggle, whose change callback reports to the item's OnSwItemClickListener. The caller's list is
 * kept by reference, and reads of it go through a lock shared by every adapter instance.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderAccount2Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderDocomoIdBinding;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.ResourceUtility;

import timber.log.Timber;

/**
 * My画面用リサーバアダプタ.
 */
public class RecyclerAdapterAF extends RecyclerView.Adapter<RecyclerAdapterAF.ViewHolder> {

    /**
     * View type ids; only their distinctness matters, since RecyclerView uses them to decide which
     * holders can be reused for a row.
     */
    private static final int VIEWTYPE_HEADER = 1;
    private static final int VIEWTYPE_FOOTER = 2;
    private static final int VIEWTYPE_CELL1 = 3;
    private static final int VIEWTYPE_CELL2 = 4;
    private static final int VIEWTYPE_CELL3 = 5;
    private static final int VIEWTYPE_DOCOMO_ID_CELL = 6;
    /**
     * Static, so one lock is shared by all adapter instances; it guards the reads of mDataList in
     * getItemCount, getItemViewType and onBindViewHolder.
     */
    private static final Object LOCK = new Object();
    private LayoutInflater mLayoutInflater;
    private String packageName;
    private Context mContext;
    private ArrayList<Item> mDataList;
    private OnRecyclerListener mListener;


    /**
     * The list is stored, not copied, so later changes the caller makes to it are seen here,
     * though the caller must still notify the adapter for rows to refresh. The inflater is created
     * once from the context and reused for every row.
     */
    public RecyclerAdapterAF(@NonNull Context context,
                                   @NonNull ArrayList<Item> dataList,
                                   @NonNull OnRecyclerListener listener) {
        packageName = context.getPackageName();
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mDataList = dataList;
        mListener = listener;
    }

    /**
     * Item数を返す.
     *
     * @return mDatList mDataList
     */
    @Override
    public int getItemCount() {
        int mDatList = 0;
        synchronized (LOCK) {
            mDatList = mDataList.size();
        }
        return mDatList;
    }


    /**
     * ViewTypeを返す.
     */
    @Override
    public int getItemViewType(int position) {

        // An out-of-range position is logged and treated as a switch row instead of throwing.
        if (!CollectionUtility.checkPosition(mDataList, position)) {
            Timber.w("not exist element of position");
            return VIEWTYPE_CELL1;
        }

        synchronized (LOCK) {
            Item item = mDataList.get(position);
            // Each item class extends Item directly, so the order of these checks does not change
            // the result.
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
            } else if (item instanceof DocomoIdLabelItem) {
                return VIEWTYPE_DOCOMO_ID_CELL;
            } else {
                // A plain Item or any other subclass lands here. Binding it then fails the
                // SwitchItem cast in CustomViewHolder1.setItemData, and onBindViewHolder catches
                // and logs that.
                return VIEWTYPE_CELL1; // デフォルトはCELL1の扱いとする
            }
        }
    }


    /**
     * ViewHolderの作成と構築.
     */
    @NonNull
    @Override
    public RecyclerAdapterAF.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        switch (viewType) {
            case VIEWTYPE_HEADER:
                holder = new HeaderViewHolder(
                        mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
                break;
            case VIEWTYPE_FOOTER:
                holder = new FooterViewHolder(
                        mLayoutInflater.inflate(R.layout.list_item_footer, parent, false));
                break;
            case VIEWTYPE_CELL1:
                holder = new CustomViewHolder1(mLayoutInflater
                        .inflate(R.layout.recyclerview_holder_account1,
                                parent, false));
                break;
            case VIEWTYPE_CELL2:
                holder = new CustomViewHolder2(RecyclerviewHolderAccount2Binding
                        .inflate(mLayoutInflater, parent, false)
                );
                break;
            case VIEWTYPE_CELL3:
                holder = new CustomViewHolder3(mLayoutInflater
                        .inflate(R.layout.recyclerview_holder_account3,
                                parent, false));
                break;
            case VIEWTYPE_DOCOMO_ID_CELL:
                holder = new DocomoIdViewHolder(RecyclerviewHolderDocomoIdBinding
                        .inflate(mLayoutInflater, parent, false));
                break;
            default:
                holder = new CustomViewHolder1(mLayoutInflater
                        .inflate(R.layout.recyclerview_holder_account1,
                                parent, false));
                break;
        }

        // The position is read when the click happens rather than captured here, because the
        // holder is reused for other rows after creation. It is checked against the list before
        // dispatch.
        holder.itemView.setOnClickListener(new OnSingleClickListener(v -> {
            final int pos = holder.getBindingAdapterPosition();
            if (CollectionUtility.checkPosition(mDataList, pos)) {
                onItemClick(holder, pos);
            }
        }));
        return holder;
    }


    /**
     * ViewHolderにデータセット.
     *
     * @param position の値
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder's current adapter position is checked against the list; a holder whose
        // position fails the check is left with its previous content.
        final int pos = holder.getBindingAdapterPosition();
        if (CollectionUtility.checkPosition(mDataList, pos)) {
            synchronized (LOCK) {
                Item item = mDataList.get(pos);

                try {
                    holder.setItemData(item);
                } catch (ClassCastException e) {
                    Timber.e("Failed to cast %s", item);
                }
            }
        }
    }


    /**
     * クリックイベント.
     */
    public void onItemClick(@NonNull ViewHolder holder, int pos) {
        // What happens depends on the holder class: the base version calls the item's listener,
        // while CustomViewHolder1 flips its toggle instead. pos is not used.
        holder.onClicked(holder.itemView);
    }

    /** ヘッダ用ViewHolder.
     *
     */
    class HeaderViewHolder extends ViewHolder {
        private TextView _text;

        public HeaderViewHolder(@NonNull View view) {
            super(view);
            _text = (TextView) view.findViewById(R.id.list_item_header_text01);
        }
        /**
         * Header and footer rows show only the item name, and their clicks go through the base
         * onClicked to the item's listener.
         */
        @Override
        public void setItemData(@NonNull Item itemData) {
            super.setItemData(itemData);
            _text.setText(itemData._itemName);
        }
    }

    /** フッター用ViewHolder.
     *
     */
    class FooterViewHolder extends ViewHolder {
        private TextView _text;

        public FooterViewHolder(@NonNull View view) {
            super(view);
            _text = (TextView) view.findViewById(R.id.list_item_footer_text01);
        }
        @Override
        public void setItemData(@NonNull Item itemData) {
            super.setItemData(itemData);
            _text.setText(itemData._itemName);
        }
    }

    /** Custom用ViewHolder.
     *
     */
    class CustomViewHolder1 extends ViewHolder
            implements CompoundButton.OnCheckedChangeListener {

        private TextView _text;
        private ToggleButton _sw;

        public CustomViewHolder1(@NonNull View view) {
            super(view);
            _text = (TextView) view.findViewById(R.id.text_holder_account1_1);
            _sw = (ToggleButton) view.findViewById(R.id.toggle_holder_account1_1);
            view.setClickable(true);
        }

        public CustomViewHolder1(@NonNull View view, int i) {
            super(view, i);
        }

        public CustomViewHolder1(@NonNull View view, int i, int i1) {
            super(view, i, i1);
        }

        @Override
        public void setItemData(@NonNull Item itemData) {
            super.setItemData(itemData);
            SwitchItem item = (SwitchItem) itemData;
            _text.setText(item._itemName);
            // The listener is detached while the stored state is applied, so restoring a recycled
            // toggle does not fire onCheckedChanged and report a change the user never made. It is
            // reattached afterwards for real taps.
            _sw.setOnCheckedChangeListener(null);
            _sw.setChecked(item._isSwitch);
            _sw.setOnCheckedChangeListener(this);
        }

        /**
         * A row tap flips the toggle rather than calling the item's onItemClicked. The flip then
         * fires onCheckedChanged, so row taps and direct toggle taps reach the item by the same
         * path.
         */
        @Override
        public void onClicked(@NonNull View v) {
            boolean isCheck = _sw.isChecked();
            _sw.setChecked(!isCheck);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Timber.d("start onCheckedChanged: isChecked=%b", isChecked);
            // The listener is attached only in setItemData, after _item is set, so this cast sees
            // the item bound most recently.
            SwitchItem item = (SwitchItem) _item;
            if (item != null) {
                item.onChecked(buttonView, isChecked);
            }
        }
    }

    /** Custom2用ViewHolder.
     *
     */
    class CustomViewHolder2 extends ViewHolder {

        private RecyclerviewHolderAccount2Binding mBinding;

        CustomViewHolder2(@NonNull RecyclerviewHolderAccount2Binding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(@NonNull Item itemData) {
            super.setItemData(itemData);
            LinkItem item = (LinkItem) itemData;
            mBinding.textHolderAccount21.setText(item._itemName);
            // Both branches set every property, so a recycled holder never keeps the look of its
            // previous row. A disabled View does not fire its click listener, so taps on a
            // disabled link never reach the item.
            itemView.setEnabled(item.mEnabled);
            if (item.mEnabled) {
                mBinding.imageChevronEnabled.setVisibility(View.VISIBLE);
                mBinding.imageChevronDisabled.setVisibility(View.GONE);
                mBinding.textHolderAccount21.setAlpha(1.0f);
            } else {
                mBinding.imageChevronEnabled.setVisibility(View.GONE);
                mBinding.imageChevronDisabled.setVisibility(View.VISIBLE);
                mBinding.textHolderAccount21.setAlpha(
                        ResourceUtility.getFloat(R.dimen.disabled_alpha));
            }
        }
    }

    /** Custom3用ViewHolder.
     *
     */
    class CustomViewHolder3 extends ViewHolder {

        private TextView _text;
        View _view;
        private Drawable _defaultBackground;

        public CustomViewHolder3(@NonNull View view) {
            super(view);
            _text = (TextView) view.findViewById(R.id.text_holder_account3_1);
            _view = view;
            // The layout's own background is captured once, so a recycled holder that showed a
            // gray row can be restored for a non-gray one.
            _defaultBackground = view.getBackground();
            view.setClickable(true);
        }

        public CustomViewHolder3(@NonNull View view, int i) {
            super(view, i);
        }

        public CustomViewHolder3(@NonNull View view, int i, int i1) {
            super(view, i, i1);
        }

        @Override
        public void setItemData(@NonNull Item itemData) {
            super.setItemData(itemData);
            LabelItem item = (LabelItem) itemData;
            _text.setText(item._itemName);
            // The gray background changes only the look; the row stays clickable and still
            // forwards clicks to the item's listener.
            if (item._isGrayOut) {
                _view.setBackground(new ColorDrawable(
                        ContextUtility.getColor(R.color.menu_background_gray)));
            } else {
                _view.setBackground(_defaultBackground);
            }
        }
    }


    /** ID(メールアドレス)表示用ViewHolder.
     *
     */
    class DocomoIdViewHolder extends ViewHolder {

        private RecyclerviewHolderDocomoIdBinding mBinding;

        public DocomoIdViewHolder(@NonNull RecyclerviewHolderDocomoIdBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(@NonNull Item itemData) {
            super.setItemData(itemData);
            DocomoIdLabelItem item = (DocomoIdLabelItem) itemData;
            mBinding.leftDocomoIdTextHolder.setText(item._itemName);
            mBinding.rightTextHolder.setText(item.mItemRightText);
        }
    }

    /** ViewHolder.
     *
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Item most recently bound to this holder; read by onClicked and by CustomViewHolder1's
         * change callback.
         */
        protected Item _item;
        public ViewHolder(@NonNull View view) {
            super(view);
        }
        /**
         * The extra int arguments are neither stored nor used; the view is passed on just as in
         * the one-argument form.
         */
        public ViewHolder(@NonNull View view, int i) {
            super(view);
        }
        public ViewHolder(@NonNull View view, int i, int i1) {
            super(view);
        }
        public void setItemData(@NonNull Item itemData) {
            _item = itemData;
        }
        public void setOnClickListner(int pos) {
        }
        /**
         * Default click path: forwards to Item.onClicked, which calls the listener only if one was
         * supplied.
         */
        public void onClicked(@NonNull View v) {
            Item item = _item;
            if (item != null) {
                item.onClicked(v);
            }
        }
    }

    /**
     * List表示用インナークラス： Headerアイテム.
     *
     */
    public static class HeaderItem extends Item {
        public HeaderItem(@NonNull String itemName,
                          @Nullable OnItemClickListener listener) {
            super(itemName, listener);
        }
    }

    /**
     * List表示用インナークラス： Footerアイテム.
     *
     */
    public static class FooterItem extends Item {
        public FooterItem(@NonNull String itemName,
                          @Nullable OnItemClickListener listener) {
            super(itemName, listener);
        }
    }

    /**
     * List表示用インナークラス： Switchアイテム.
     *
     */
    public static class SwitchItem extends Item {
        /**
         * The same listener is also given to Item. Because CustomViewHolder1 overrides onClicked,
         * only onSwChecked is ever called for switch rows through this adapter, never
         * onItemClicked.
         */
        private OnSwItemClickListener _Swlistener;
        /**
         * State applied to the toggle each time the row is bound.
         */
        public boolean _isSwitch;

        public SwitchItem(@NonNull String itemName,
                          boolean isSwitch,
                          @Nullable OnSwItemClickListener listener) {
            super(itemName, listener);
            _isSwitch = isSwitch;
            _Swlistener = listener;
        }

        public void onChecked(@NonNull View v, boolean isChecked) {
            Timber.d("start onChecked: isChecked=%b", isChecked);
            if (_Swlistener != null) {
                _Swlistener.onSwChecked(v, isChecked);
            }
        }
    }


    /**
     * List表示用インナークラス： Linkアイテム.
     *
     */
    public static class LinkItem extends Item {
        /**
         * The two-argument constructor sets this to true. When it is false, the row shows the
         * disabled chevron and reduced text alpha, and the row view is disabled.
         */
        boolean mEnabled;

        public LinkItem(@NonNull String itemName,
                        @Nullable OnItemClickListener listener) {
            super(itemName, listener);
            mEnabled = true;
        }

        public LinkItem(@NonNull String itemName, boolean enabled,
                        @Nullable OnItemClickListener listener) {
            super(itemName, listener);
            mEnabled = enabled;
        }
    }

    /**
     * List表示用インナークラス： Labelアイテム.
     *
     */
    public static class LabelItem extends Item {

        /**
         * This form leaves _isGrayOut at its default of false.
         */
        public LabelItem(@NonNull String itemName,
                         @Nullable OnItemClickListener listener) {
            super(itemName, listener);
        }

        public LabelItem(@NonNull String itemName,
                         boolean isGrayOut,
                         @Nullable OnItemClickListener listener) {
            super(itemName, isGrayOut, listener);
        }
    }

    /**
     * List表示用インナークラス：ID(メールアドレス)アイテム.
     */
    public static class DocomoIdLabelItem extends Item {
        public String mItemRightText;

        public DocomoIdLabelItem(@NonNull String leftText, @NonNull String rightText,
                         @Nullable OnItemClickListener listener) {
            super(leftText, listener);
            mItemRightText = rightText;
        }
    }

    /**
     * List表示用インナークラス： Item.
     *
     */
    public static class Item {
        public String _itemName;
        protected OnItemClickListener _listener;
        /**
         * Set only by the three-argument constructor; in this adapter it affects label rows only.
         */
        public boolean _isGrayOut;

        public Item(@NonNull String itemName,
                    @Nullable OnItemClickListener listener) {
            _itemName = itemName;
            _listener = listener;
        }

        public Item(@NonNull String itemName,
                    boolean isGrayOut,
                    @Nullable OnItemClickListener listener) {
            _itemName = itemName;
            _listener = listener;
            _isGrayOut = isGrayOut;
        }

        /**
         * With a null listener, a click is silently ignored.
         */
        public void onClicked(@NonNull View v) {
            if (_listener != null) {
                _listener.onItemClicked(v);
            }
        }
    }

    /**
     * 項目クリック用インターフェース.
     */
    public interface OnItemClickListener {
        void onItemClicked(View v);
    }

    /**
     * Sw項目クリック用インターフェース.
     */
    public interface OnSwItemClickListener extends OnItemClickListener {
        /**
         * Called with the new checked state after the toggle changes, whether from a direct tap on
         * the toggle or a tap on the row.
         */
        void onSwChecked(View v, boolean isChecked);
    }

    /**
     * Button項目クリック用インターフェース.
     */
    public interface OnButtonItemClickListener extends OnItemClickListener {
        void onButtonClicked(View v);
    }
}
