/*
 * Adapter for an introduction screen that shows one description cell followed by one row per
 * table-of-contents entry. The description item and the index list are stored separately; each
 * setter rebuilds the flat mAllItemList that the RecyclerView callbacks read. getItemViewType
 * picks a layout from the item's class, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder hands the item to the holder's setItemData. createIndexListItem builds the
 * index rows from product metadata, and each row's click opens the viewer at that entry's first
 * page.
 */
package com.ixvano.dmagazine.introduction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.databinding.RecyclerviewHolderIntroDetailContentCellBinding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderIntroIndexListCellBinding;
import com.ixvano.dmagazine.top.OnRecyclerListener;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;

import timber.log.Timber;

/**
 * RecyclerView用Adapter.
 */
public class RecyclerAdapterDCF extends RecyclerView.Adapter<RecyclerAdapterMIF.ViewHolder<? extends RecyclerAdapterMIF.Item>> {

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
     * RecyclerViewのViewTypeを通知.
     */
    private static final int VIEW_TYPE_DETAIL = 1;
    /**
     * getItemViewType returns these and onCreateViewHolder reads them back; the detail type is
     * also the fallback for out-of-range positions and unknown item classes.
     */
    private static final int VIEW_TYPE_CONTENT_LIST = 2;

    /**
     * Static, so one lock is shared by every instance of this adapter; it guards the rebuild of
     * mAllItemList and reads from it.
     */
    private static final Object LOCK = new Object();

    /**
     * Rows in display order: the description item, when set, at position 0, then the index items.
     * With a description and three index items the size is 4, and positions 1 to 3 are index rows;
     * without a description the index rows start at 0.
     */
    private final ArrayList<RecyclerAdapterMIF.Item> mAllItemList = new ArrayList<>();
    private IndexDetailItem mContentDetailItem;
    private ArrayList<IndexListItem> mIndexListItem;
    private final LayoutInflater mLayoutInflater;
    private final IntroductionDescriptionModel mIntroductionDescriptionModel;

    /**
     * コンストラクタ.
     *
     * @param context      コンテキスト
     * @param description  目次詳細表示用モデルデータ
     * @param onBtnClickListener ボタンクリックイベントのリスナ
     */
    public RecyclerAdapterDCF(Context context, IntroductionDescriptionModel description,
                             OnRecyclerListener onBtnClickListener) {
        mLayoutInflater = LayoutInflater.from(context);
        mIntroductionDescriptionModel = description;
    }

    /**
     * 内容説明文をセットする(更新時).
     *
     * @param description 内容説明文
     */
    public void setContentDetail(IndexDetailItem description) {
        mContentDetailItem = description;
        updateAllItemList();
    }

    /**
     * 目次一覧をセットする(更新時).
     *
     * @param indexListItem 目次一覧データ
     */
    public void setIndexList(ArrayList<IndexListItem> indexListItem) {
        // Only the reference is kept, but the rebuild copies its elements into mAllItemList, so
        // later changes to the passed list appear only after another setter call.
        mIndexListItem = indexListItem;
        updateAllItemList();
    }

    /**
     * 目次情報のリスト構築.
     *
     * @param product contentId
     * @return 目次情報リスト
     */
    public ArrayList<IndexListItem> createIndexListItem(Product product) {
        ArrayList<IndexListItem> itemList = new ArrayList<>();
        // A missing or empty index list gives an empty result, never null, so setIndexList can
        // take it directly.
        List<ProductInfo.Indexes> indexesList = ProductsManager.getInstance().getIndexes(product);
        if (CollectionUtility.isEmpty(indexesList)) {
            return itemList;
        }
        for (final ProductInfo.Indexes indexes : indexesList) {
            // Null entries are skipped, so the result can be shorter than the metadata list.
            if (indexes == null) {
                continue;
            }

            // The lambda captures indexes and product, so the target page is worked out at tap
            // time, not when the list is built.
            IndexListItem item = new IndexListItem(indexes, view -> {
                List<String> indexRange = indexes.getIndexRange();
                int pageNumber = -1;
                // Only the first range entry is used: ["12", "15"] opens page 12. A non-numeric
                // first entry is logged and leaves -1, as does a null or empty range.
                if (indexRange != null && !indexRange.isEmpty()) {
                    String pageNo = indexRange.get(0);
                    try {
                        pageNumber = Integer.parseInt(pageNo);
                    } catch (NumberFormatException e) {
                        Timber.e(e, "");
                    }
                }

                // The second argument joins the content type and segment number with +; the page
                // is the number found above, or -1.
                Product contentInfo = new Product(
                        product.getProductId(),
                        product.getContentType() + product.getSegmentNo(),
                        pageNumber
                );
                String iciCode = "30_000020";
                // The viewer is opened on the current top activity; the top menu activities are
                // finished only when the callback reports success.
                ViewerManager.openContent(contentInfo, iciCode,
                        ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), isSuccess -> {
                    if (isSuccess) {
                        TopMenuActivity.finishAllTopMenuActivity();
                    }
                });
            });
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * 全データの更新.
     */
    private void updateAllItemList() {
        Timber.v("start");
        synchronized (LOCK) {
            // Cleared and refilled inside one lock, so getItemCount and getItemViewType never see
            // a half-built list.
            mAllItemList.clear();
            if (mContentDetailItem != null) {
                mAllItemList.add(mContentDetailItem);
            }

            if (mIndexListItem != null) {
                mAllItemList.addAll(mIndexListItem);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An invalid position returns the detail type instead of throwing, so a stale position
        // still gets a layout.
        if (!CollectionUtility.checkPosition(mAllItemList, position)) {
            Timber.w("not exist element of position");
            return VIEW_TYPE_DETAIL;
        }

        synchronized (LOCK) {
            RecyclerAdapterMIF.Item item = mAllItemList.get(position);
            // The row's class decides its layout; any other Item subclass falls back to the
            // description cell.
            if (item instanceof IndexDetailItem) {
                return VIEW_TYPE_DETAIL;
            } else if (item instanceof IndexListItem) {
                return VIEW_TYPE_CONTENT_LIST;
            } else {
                return VIEW_TYPE_DETAIL;
            }
        }
    }

    @Override
    public RecyclerAdapterMIF.ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        Timber.d("viewType = %s", viewType);
        // False because RecyclerView attaches the inflated view itself.
        boolean forAttachToRoot = false;
        if (viewType == VIEW_TYPE_DETAIL) {
            // 説明文のレイアウト
            return new DetailContentViewHolder(RecyclerviewHolderIntroDetailContentCellBinding.inflate(
                    mLayoutInflater, parent, forAttachToRoot));
        } else if (viewType == VIEW_TYPE_CONTENT_LIST) {
            // 目次1項目のレイアウト
            return new IndexListViewHolder(RecyclerviewHolderIntroIndexListCellBinding.inflate(
                    mLayoutInflater, parent, forAttachToRoot));
        } else {
            // デバッグ用の定義
            return new DetailContentViewHolder(RecyclerviewHolderIntroDetailContentCellBinding.inflate(
                    mLayoutInflater, parent, forAttachToRoot));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterMIF.ViewHolder holder, int position) {
        Timber.v("start (%s, %s)", holder, position);
        // The holder's current adapter position is used instead of the position argument; if it is
        // not a valid index, the holder is left unbound.
        final int lastPosition = holder.getBindingAdapterPosition();
        if (!CollectionUtility.checkPosition(mAllItemList, lastPosition)) {
            return;
        }

        synchronized (LOCK) {
            RecyclerAdapterMIF.Item item = mAllItemList.get(lastPosition);
            // The raw holder type lets any Item reach setItemData; a subclass whose item type does
            // not match throws ClassCastException from its generic cast, which is logged instead
            // of crashing.
            try {
                holder.setItemData(item);
            } catch (ClassCastException e) {
                Timber.e("Failed to cast %s", item);
            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (LOCK) {
            return mAllItemList.size();
        }
    }

    /**
     * Model種別に応じたViewHolder.
     */
    class DetailContentViewHolder extends RecyclerAdapterMIF.ViewHolder<IndexDetailItem> {
        RecyclerviewHolderIntroDetailContentCellBinding mBinding;

        /**
         * An inner class, so it can read the adapter's description model.
         */
        DetailContentViewHolder(RecyclerviewHolderIntroDetailContentCellBinding binding) {
            super(binding.getRoot());
            mBinding = binding;

            // The model is attached once when the holder is created; later binds only redraw the
            // view.
            mBinding.introDescriptionView.setIntroductionDetailModel(mIntroductionDescriptionModel);
        }

        @Override
        public void setItemData(IndexDetailItem item) {
            super.setItemData(item);
            mBinding.introDescriptionView.updateView();
        }
    }

    /**
     * 目次のModel種別.
     */
    public static class IndexListItem extends RecyclerAdapterMIF.Item {
        ProductInfo.Indexes mIndexes;
        /**
         * Kept separately from the base listener because IndexListViewHolder calls this field
         * directly.
         */
        RecyclerAdapterMIF.OnItemClickListener mOnItemClickListener;

        /**
         * コンストラクタ.
         *
         * @param indexes    目次情報データ
         * @param listener アイテムクリックイベントのリスナ
         */
        public IndexListItem(ProductInfo.Indexes indexes,
                             RecyclerAdapterMIF.OnItemClickListener listener) {
            // The same listener also goes to the base class, so Item.onClicked reaches it too.
            super("", listener);
            mIndexes = indexes;
            mOnItemClickListener = listener;
        }
    }

    /**
     * 目次詳細のModel種別.
     */
    public static class IndexDetailItem extends RecyclerAdapterMIF.Item {

        /**
         * コンストラクタ.
         *
         * @param listener アイテムクリックイベントのリスナ
         */
        public IndexDetailItem(RecyclerAdapterMIF.OnIntroductionItemClickListener listener) {
            super("", listener);
        }
    }

    /**
     * 目次情報のViewHolder.
     */
    static class IndexListViewHolder extends RecyclerAdapterMIF.ViewHolder<IndexListItem> {
        RecyclerviewHolderIntroIndexListCellBinding mBinding;

        /**
         * コンストラクタ.
         *
         * @param binding BindingClass
         */
        IndexListViewHolder(RecyclerviewHolderIntroIndexListCellBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(IndexListItem item) {
            String indexName = item.mIndexes.getIndexName();
            Timber.d("indexName = %s.", indexName);
            mBinding.holderTitle.setText(indexName);

            // Set on every bind because holders are reused for different rows; the tap calls this
            // item's listener directly, not Item.onClicked.
            mBinding.indexListLayout.setOnClickListener(new OnSingleClickListener(view -> item.mOnItemClickListener.onItemClicked(view)));

            // Stored after the views are filled, so mItem always refers to the row just shown.
            super.setItemData(item);
        }
    }

}
