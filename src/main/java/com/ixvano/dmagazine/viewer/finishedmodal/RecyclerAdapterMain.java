/*
 * Top-level adapter for the finished-content modal, mapping each Item subclass to a view type and
 * holder. getItemViewType picks the type with instanceof checks, onCreateViewHolder builds the
 * matching view, and onBindViewHolder calls the holder's setItemData. Each holder subclass
 * overrides setItemData to push the item's data into its view. ViewerContentItem becomes a
 * ViewerContentView; GenreContentsItem and BackNumberContentsItem both become a ContentsListView
 * fed with a tag name and product list. Out-of-range positions and unrecognized items get a plain
 * empty View whose holder ignores data.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

public class RecyclerAdapterMain extends RecyclerView.Adapter<RecyclerAdapterMain.BaseViewHolder<? extends RecyclerAdapterMain.Item>> {
    /**
     * Separate from RecyclerAdapterList's lock, so the two adapters never block each other.
     */
    private static final Object LOCK = new Object();
    private static final int VIEW_TYPE_NONE = 0;
    private static final int VIEW_TYPE_VIEWER_CONTENT = 1;
    private static final int VIEW_TYPE_GENRE_LIST = 2;
    private static final int VIEW_TYPE_BACK_NUMBER_LIST = 3;
    /**
     * Used to build every item view instead of the parent's context; ContentsListView casts it to
     * Activity, so it must be one.
     */
    private final Context mContext;
    private final List<Item> mItemList = new ArrayList<>();

    public RecyclerAdapterMain(@NonNull Context context, @NonNull List<Item> itemList) {
        mContext = context;
        // Entries are copied into this adapter's own list, so later changes to the caller's list
        // are not seen.
        mItemList.addAll(itemList);
    }

    @Override
    public BaseViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Timber.d("start.");
        switch (viewType) {
            case VIEW_TYPE_VIEWER_CONTENT:
                ViewerContentView viewerContentView = ViewerContentView.newInstance(mContext);
                return new ContentViewHolder(viewerContentView);
            case VIEW_TYPE_GENRE_LIST: {
                ContentsListView contentsListView = ContentsListView.newInstance(mContext);
                return new GenreListViewHolder(contentsListView);
            }
            case VIEW_TYPE_BACK_NUMBER_LIST: {
                ContentsListView contentsListView = ContentsListView.newInstance(mContext);
                return new BackNumberListViewHolder(contentsListView);
            }
            case VIEW_TYPE_NONE:
            // VIEW_TYPE_NONE and any unknown type fall through to an empty placeholder View.
            default:
                break;
        }
        View view = new View(mContext);
        return new BaseViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Timber.v("start (%s, %s)", holder, position);
        int bindingAdapterPosition = holder.getBindingAdapterPosition();
        if (!CollectionUtility.checkPosition(mItemList, bindingAdapterPosition)) {
            return;
        }
        synchronized (LOCK) {
            Item item = mItemList.get(bindingAdapterPosition);
            try {
                holder.setItemData(item);
            } catch (ClassCastException e) {
                Timber.e("Failed to cast %s", item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to VIEW_TYPE_NONE with a warning when the position is out of range.
        if (!CollectionUtility.checkPosition(mItemList, position)) {
            Timber.w("not exist element of position");
            return VIEW_TYPE_NONE;
        }
        synchronized (LOCK) {
            Item item = mItemList.get(position);
            // Checked in this order. For example, a GenreContentsItem yields 2, and an Item
            // matching none of the three yields 0.
            if (item instanceof ViewerContentItem) {
                return VIEW_TYPE_VIEWER_CONTENT;
            }
            if (item instanceof GenreContentsItem) {
                return VIEW_TYPE_GENRE_LIST;
            }
            if (item instanceof BackNumberContentsItem) {
                return VIEW_TYPE_BACK_NUMBER_LIST;
            }
            return VIEW_TYPE_NONE;
        }
    }

    static class BaseViewHolder<U extends Item> extends RecyclerView.ViewHolder {
        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        /**
         * The base implementation does nothing, which is what the empty placeholder holder relies
         * on.
         */
        public void setItemData(@NonNull U item) {}
    }

    /**
     * Empty base type used only to tag list entries for getItemViewType.
     */
    static class Item {
    }

    static class ViewerContentItem extends Item {
        Product mProduct;

        ViewerContentItem(@NonNull Product product) {
            mProduct = product;
        }
    }

    static class GenreContentsItem extends Item {
        ViewerFinishedModalData.ModalGenreContents mContents;

        GenreContentsItem(@NonNull ViewerFinishedModalData.ModalGenreContents contents) {
            mContents = contents;
        }
    }

    static class BackNumberContentsItem extends Item {
        ViewerFinishedModalData.ModalBackNumberContents mContents;

        BackNumberContentsItem(@NonNull ViewerFinishedModalData.ModalBackNumberContents contents) {
            mContents = contents;
        }
    }

    static class ContentViewHolder extends BaseViewHolder<ViewerContentItem> {

        ViewerContentView mView;

        ContentViewHolder(@NonNull ViewerContentView view) {
            super(view);
            mView = view;
        }

        @Override
        public void setItemData(@NonNull ViewerContentItem viewerContentItem) {
            super.setItemData(viewerContentItem);
            mView.updateView(viewerContentItem.mProduct);
        }
    }

    static class GenreListViewHolder extends BaseViewHolder<GenreContentsItem> {

        ContentsListView mView;

        GenreListViewHolder(@NonNull ContentsListView view) {
            super(view);
            mView = view;
        }

        @Override
        public void setItemData(@NonNull GenreContentsItem genreContentsListData) {
            super.setItemData(genreContentsListData);
            mView.updateView(
                    genreContentsListData.mContents.mTagName,
                    genreContentsListData.mContents.mList);
        }
    }

    static class BackNumberListViewHolder extends BaseViewHolder<BackNumberContentsItem> {

        ContentsListView mView;

        BackNumberListViewHolder(@NonNull ContentsListView view) {
            super(view);
            mView = view;
        }

        @Override
        public void setItemData(@NonNull BackNumberContentsItem backNumberContentsListData) {
            super.setItemData(backNumberContentsListData);
            mView.updateView(
                    backNumberContentsListData.mContents.mTagName,
                    backNumberContentsListData.mContents.mList);
        }
    }

}
