/*
 * Base adapter whose nested ViewHolder and Item types the other introduction adapters also use,
 * and which itself shows a single content detail cell. setContentDetailItem stores the item and
 * rebuilds the one-element list. A tap on a cell goes through onItemClick to ViewHolder.onClicked
 * and then to Item.onClicked, which calls the item's listener. updateContentDetail marks the item
 * as updated and rebinds; the next bind refreshes the content status through IntroductionModel
 * before redrawing the view.
 */
package com.ixvano.dmagazine.introduction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;

import timber.log.Timber;

/**
 * RecyclerView用Adapter.
 */
public class RecyclerAdapterMIF extends RecyclerView.Adapter<RecyclerAdapterMIF.ViewHolder<? extends RecyclerAdapterMIF.Item>> {

    /**
     * Item選択イベントを受け取るためのリスナ.
     */
    public interface OnItemClickListener {
        /**
         * 対象のViewがタップされたことを通知.
         *
         * @param view タップされたView
         */
        void onItemClicked(View view);
    }

    /**
     * Item選択イベントを受け取るためのリスナ.
     */
    public interface OnIntroductionItemClickListener extends OnItemClickListener, IntroContentDetailView.Listener {
    }

    /**
     * RecyclerViewのViewTypeを通知.
     */
    private static final int VIEWTYPE_CELL_CONTENT_DETAIL = 2;
    /**
     * Static, so it is shared by every instance; it guards mAllItemList.
     */
    private static final Object LOCK = new Object();

    private final IntroductionModel mIntroductionModel;
    private final ArrayList<Item> mAllItemList = new ArrayList<>();
    private ContentDetailItem mContentDetailItem;
    private final Context mContext;
    /**
     * Replaced on each onCreateViewHolder call, so it holds the most recently created detail view.
     */
    private IntroContentDetailView mIntroContentDetailView;

    /**
     * コンストラクタ.
     *
     * @param mContext             コンテキスト
     * @param introductionModel    (新)ビューア連携Introductionモデルデータ
     */
    public RecyclerAdapterMIF(Context mContext, IntroductionModel introductionModel) {
        mIntroductionModel = introductionModel;
        this.mContext = mContext;
    }

    /**
     * コンテンツ詳細をセットする(更新時).
     *  @param description 内容説明文
     */
    public void setContentDetailItem(ContentDetailItem description) {
        mContentDetailItem = description;
        updateAllItemList();
    }

    /**
     * コンテンツ詳細を更新する(更新時).
     */
    public void updateContentDetail() {
        // Requires setContentDetailItem to have been called with a non-null item first. Setting
        // the flag makes the next setItemData refresh the content status before redrawing.
        mContentDetailItem.setUpdated(true); // cellを再描画して内容を更新させる
        notifyDataSetChanged();
    }

    /**
     * 全データの更新.
     */
    private void updateAllItemList() {
        Timber.v("start");
        synchronized (LOCK) {
            mAllItemList.clear();
            if (mContentDetailItem != null) {
                // The list holds at most one element: the content detail item, if set.
                mAllItemList.add(mContentDetailItem);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, because only the content detail cell is shown.
        return VIEWTYPE_CELL_CONTENT_DETAIL;
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder gets a newly created detail view, bound to the model with the MAIN
        // layout part.
        mIntroContentDetailView = IntroContentDetailView.newInstance(mContext);
        mIntroContentDetailView.setIntroductionModel(mIntroductionModel,
                IntroCoverImageView.LayoutPart.MAIN);
        final ViewHolder<?> holder = new CustomContentDetailViewHolder(mIntroContentDetailView);
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time and checked, so a tap on a holder that is no longer
            // bound to a valid row is ignored.
            final int dataPositionInAdapter = holder.getBindingAdapterPosition();
            if (CollectionUtility.checkPosition(mAllItemList, dataPositionInAdapter)) {
                onItemClick(holder, dataPositionInAdapter);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Timber.v("start (%s, %s)", holder, position);
        // The holder's current adapter position is used instead of the position argument; an
        // invalid one leaves the holder unbound.
        final int lastPositionInElementList = holder.getBindingAdapterPosition();
        if (!CollectionUtility.checkPosition(mAllItemList, lastPositionInElementList)) {
            return;
        }
        synchronized (LOCK) {
            Item item = mAllItemList.get(lastPositionInElementList);
            try {
                // A holder whose item type does not match throws ClassCastException from its
                // generic cast; it is logged instead of crashing.
                holder.setItemData(item);
            } catch (ClassCastException e) {
                Timber.e("Failed to cast %s", item);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder<? extends Item> holder) {
        // These forward attach and detach to the holder's hooks, which do nothing unless a
        // subclass overrides them.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder<? extends Item> holder) {
        holder.onViewDetachedFromWindow();
    }

    @Override
    public int getItemCount() {
        synchronized (LOCK) {
            return mAllItemList.size();
        }
    }

    /**
     * 選択されたItemに対する処理を行う.<br>
     * サブクラスで実装.
     *
     * @param holder タップされたViewのViewHolder
     * @param position タップされたItemの番号
     */
    public void onItemClick(ViewHolder holder, int position) {
        // Passes the tap to the holder, which forwards it to its bound item.
        holder.onClicked(holder.itemView);
    }

    /**
     * RecyclerView用ViewHolderクラス.
     *
     * @param <U> サブクラスのItemクラス
     */
    protected static class ViewHolder<U extends Item> extends RecyclerView.ViewHolder {
        protected U mItem;

        ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * サブクラスでViewへのデータ設定を実装.
         *
         * @param item ViewHolderに対応するItem
         */
        public void setItemData(U item) {
            // Subclasses call this to record the item, and onClicked depends on it: a holder that
            // was never bound ignores taps.
            mItem = item;
        }

        /**
         * サブクラスで対応するItemで表現するViewのタップ処理を実装.
         *
         * @param view ViewHolderに対応するView
         */
        public void onClicked(View view) {
            if (mItem != null) {
                mItem.onClicked(view);
            }
        }

        /**
         * ViewHolderに対応するViewがwindowにattachされた際の処理を実装.
         */
        public void onViewAttachedToWindow() {
        }

        /**
         * ViewHolderに対応するViewがwindowからdetachされた際の処理を実装.<br>
         */
        public void onViewDetachedFromWindow() {
        }
    }

    /**
     * Item Object基本クラス.
     *
     * <p>具象クラスではprivate fieldで保持
     */
    public static class Item {
        String mItemName;
        /**
         * A null listener is allowed; onClicked then does nothing.
         */
        protected OnItemClickListener mListener;

        /**
         * コンストラクタ.
         *
         * <p>具象クラスでコンストラクタ中から呼び出し
         *
         * @param itemName  Item名
         * @param listener Itemクリックリスナ
         */
        public Item(String itemName, OnItemClickListener listener) {
            mItemName = itemName;
            mListener = listener;
        }

        /**
         * Onclickイベント処理.
         *
         * <p>Viewにセットされるリスナから呼び出される
         *
         * @param view タップされたView
         */
        public void onClicked(View view) {
            if (mListener != null) {
                mListener.onItemClicked(view);
            }
        }
    }

    /**
     * コンテンツ詳細のModel種別.
     */
    public static class ContentDetailItem extends Item {
        /**
         * Starts true, so the first bind of a new item also refreshes the content status.
         */
        private boolean mUpdated = true;

        /**
         * コンストラクタ.
         *
         * @param listener アイテムクリックイベントのリスナ
         */
        public ContentDetailItem(OnIntroductionItemClickListener listener) {
            super("", listener);
        }

        public void setUpdated(boolean updated) {
            this.mUpdated = updated;
        }
    }

    /**
     * カスタム Viewholder.
     */
    class CustomContentDetailViewHolder extends ViewHolder<ContentDetailItem> {

        private IntroContentDetailView mIntroContentDetailView;

        /**
         * コンストラクタ.
         *
         * @param detailView CustomContentDetailView実装クラス
         */
        CustomContentDetailViewHolder(IntroContentDetailView detailView) {
            super(detailView);
            mIntroContentDetailView = detailView;
        }

        @Override
        public void setItemData(ContentDetailItem item) {
            super.setItemData(item);

            // The flag is cleared before the asynchronous refresh, so rebinds during it only
            // redraw. When the status update finishes, updateView(true) is posted to the detail
            // view; otherwise updateView(false) runs at once.
            if (item.mUpdated) {
                item.mUpdated = false;
                mIntroductionModel.updateContentStatus(() -> MainHandler.postToView(mIntroContentDetailView, () -> mIntroContentDetailView.updateView(true)));
            } else {
                mIntroContentDetailView.updateView(false);
            }
        }

        /**
         * ViewHolderに対応するViewが保持オブジェクトを返す.
         *
         * @return IntroContentDetailView
         */
        public IntroContentDetailView getView() {
            return mIntroContentDetailView;
        }
    }

}
