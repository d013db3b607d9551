/*
 * Drives a RecyclerView over one list of Item subclasses, where each element's runtime class picks
 * both the row layout and the ViewHolder that shows it. getItemViewType maps the class to a view
 * type, onCreateViewHolder inflates the matching binding, and onBindViewHolder hands the element
 * to the holder's setItemData. A tap on a row travels from holder.onClicked to Item.onClicked and
 * then to the item's OnItemClickListener. The checkbox and toggle views of the clipping, cache and
 * favorite rows report through their own listener interfaces and write the new state back into the
 * item. Cover images and cache titles load asynchronously and are applied on the main thread only
 * while the holder still sits at the position it was bound to, and list reads are synchronized on
 * a static LOCK.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderCacheDelete1Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderClippingDelete1Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderMagazineFavoriteBinding;
import com.ixvano.dmagazine.utils.BitmapUtility;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * RecyclerView のList要素を提供するAdapter.
 * @param <T> List要素
 */
public class RecyclerAdapterCDF<T extends RecyclerAdapterCDF.Item> extends RecyclerView.Adapter<RecyclerAdapterCDF.ViewHolder> {

    /**
     * クリックリスナーのインターフェース.
     */
    public interface OnItemClickListener {
        /**
         * 項目クリック時のイベント.
         * 指定のビューがクリックされた場合に呼び出される.
         * @param v クリックされたビュー
         */
        void onItemClicked(View v);
    }

    /**
     * CheckBoxのクリックリスナークラス.
     * 雑誌お気に入り画面用での利用とする.
     */
    public interface OnCheckBoxItemClickListener extends OnItemClickListener {
        /**
         * チェックボックス項目クリック時のイベント.
         * 指定のビューがクリックされた場合に呼び出される.
         * @param item {@link FavoriteMagazineItem}項目
         * @param v クリックされたビュー
         * @param isChecked ボタンの状態
         */
        void onCheckChanged(FavoriteMagazineItem item, View v, boolean isChecked);

    }

    /**
     * Variant of OnCheckBoxItemClickListener whose state callback is onSwChecked; because it
     * extends OnItemClickListener, an implementation can also serve as an Item's row listener.
     */
    public interface OnSwItemClickListener extends OnItemClickListener {
        /**
         * チェック項目クリック時のイベント.
         * 指定のビューがクリックされた場合に呼び出される.
         * @param item {@link FavoriteMagazineItem}項目
         * @param v クリックされたビュー
         * @param isChecked ボタンの状態
         */
        void onSwChecked(FavoriteMagazineItem item, View v, boolean isChecked);

    }

    /**
     * 雑誌切り抜き画面用チェックボタンの操作リスナー.
     * @see OnItemClickListener
     */
    public interface OnCheckBoxClippingItemClickListener extends OnItemClickListener {
        /**
         * チェックボックス項目クリック時のイベント.
         * 指定のビューがクリックされた場合に呼び出される.
         * @param item {@link ClippingMagazineItem}項目
         * @param v クリックされたビュー
         * @param isChecked ボタンの状態
         */
        void onCheckChanged(ClippingMagazineItem item, View v, boolean isChecked);
    }

    /**
     * 雑誌キャッシュ画面用チェックボタンの操作リスナー.
     * @see OnItemClickListener
     */
    public interface OnCheckBoxCacheItemClickListener extends OnItemClickListener {
        /**
         * チェックボックス項目クリック時のイベント.
         * 指定のビューがクリックされた場合に呼び出される.
         * @param item {@link CacheMagazineItem}項目
         * @param v クリックされたビュー
         * @param isChecked ボタンの状態
         */
        void onCheckChanged(CacheMagazineItem item, View v, boolean isChecked);
    }

    /**
     * 一般クラス用の項目要素用クラス.
     * 各項目の基底として振る舞う.
     */
    public static class Item {
        /**
         * 要素クリック時のリスナー.
         */
        protected OnItemClickListener _listener;
        /**
         * 要素名.
         */
        public String _itemName;

        /**
         * ビューのクリックリスナーを要素クリック時のリスナーへ移譲する.
         * リスナーがセットされていない場合は何もしない.
         * @param v クリックされたビュー
         */
        public void onClicked(View v){
            // Row taps end here via ViewHolder.onClicked; an item built with a null listener
            // ignores them.
            if (null != _listener) _listener.onItemClicked(v);
        }

        /**
         * コンストラクタ.
         * @param name 要素名
         * @param listener クリックリスナー
         */
        public Item(String name, OnItemClickListener listener) {
            // The clipping, cache and favorite items pass an empty name here; only header and
            // footer holders display _itemName, and CacheMagazineViewHolder later overwrites it
            // with a looked-up content name.
            _itemName = name;
            _listener = listener;
        }
    }

    /**
     * 要素リスト.
     */
    private ArrayList<T> mDataList;

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    private String packageName;
    /**
     * Static, so one monitor is shared by every adapter of this class; it guards the list reads in
     * onBindViewHolder, getItemCount and getItemViewType.
     */
    private static final Object LOCK = new Object();

    /**
     * 表示タイプ ヘッダ.
     */
    private static final int VIEWTYPE_HEADER = 1;
    /**
     * 表示タイプ フッタ.
     */
    private static final int VIEWTYPE_FOOTER = 2;
    /**
     * 表示タイプ 雑誌切り抜き部分.
     */
    private static final int VIEWTYPE_CELL_CLIPPING_MAGAZINE = 3;
    /**
     * 表示タイプ 雑誌キャッシュ部分.
     */
    private static final int VIEWTYPE_CELL_CACHE_MAGAZINE = 4;
    /**
     * 表示タイプ 雑誌お気に入り部分.
     */
    private static final int VIEWTYPE_CELL_FAVORITE_MAGAZINE = 5;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param dataList RecyclerViewの要素リスト
     */
    public RecyclerAdapterCDF(Context context, ArrayList<T> dataList) {
        packageName = context.getPackageName();
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        // The list is kept by reference, so later changes made by the caller show up here once
        // RecyclerView is notified of them.
        mDataList = dataList;
    }


    /**
     * Returns the same list object the adapter reads, so edits through it change the displayed
     * rows and need a matching notify call on the adapter.
     */
    public ArrayList<T> getDataList() {
        return mDataList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;

        // viewType comes from getItemViewType; an unknown value falls to default and gets a header
        // holder, the same as type 1.
        switch (viewType) {
            case VIEWTYPE_HEADER:
                holder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
                break;
            case VIEWTYPE_FOOTER:
                holder = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_footer, parent, false));
                break;
            case VIEWTYPE_CELL_CLIPPING_MAGAZINE:
                RecyclerviewHolderClippingDelete1Binding binding1 = RecyclerviewHolderClippingDelete1Binding.inflate(mLayoutInflater, parent, false);
                holder = new ClippingMagazineViewHolder(binding1);
                break;
            case VIEWTYPE_CELL_FAVORITE_MAGAZINE:
                RecyclerviewHolderMagazineFavoriteBinding binding2 = RecyclerviewHolderMagazineFavoriteBinding.inflate(mLayoutInflater, parent, false);
                holder = new FavoriteMagazineViewHolder(binding2);
                break;
            case VIEWTYPE_CELL_CACHE_MAGAZINE:
                // Unlike the other cases, this inflater is taken from the parent's context rather
                // than the adapter's mLayoutInflater.
                RecyclerviewHolderCacheDelete1Binding binding3 = RecyclerviewHolderCacheDelete1Binding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                holder = new CacheMagazineViewHolder(binding3);
                break;

            default:
                holder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
        }

        // One click listener is made per holder; since holders are reused for other rows, it reads
        // the position at click time instead of capturing one now.
        final ViewHolder finalHolder = holder;
        final View.OnClickListener clickListener = v -> {
            int position = finalHolder.getBindingAdapterPosition();
            // The same position check used when binding gates the tap against mDataList before it
            // reaches the item.
            if (CollectionUtility.checkPosition(mDataList, position)) {
                onItemClick(finalHolder, position);
            }
        };


        // Only the root itemView gets this listener; inner views wired in the holder constructors
        // handle their own clicks.
        holder.itemView.setOnClickListener(clickListener);


        return holder;
    }

    /**
     * 当該のViewHolderが再利用される際に呼ばれる.
     * @param holder 対象の{@link RecyclerView.ViewHolder}
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Adds nothing to the default, so a recycled holder keeps its last _item until the next
        // setItemData call.
        super.onViewRecycled(holder);
    }


    /**
     * 要素を再利用する場合にViewHolderデータをセットする.
     * @param holder 要素を表示するViewHolder.
     * @param position 要素位置
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The holder's own adapter position is used rather than the position argument, and binding
        // is skipped entirely when the check below rejects it.
        int checkPosition = holder.getBindingAdapterPosition();

        if (CollectionUtility.checkPosition(mDataList, checkPosition)) {
            synchronized (LOCK) {
                // ViewHolder is used raw here, so the call compiles for any T; an element whose
                // class doesn't fit the holder's type parameter fails at runtime with the
                // ClassCastException below, before the holder records the item.
                T item = mDataList.get(checkPosition);
                try {
                    holder.setItemData(item);
                } catch (ClassCastException e) {
                    // A failed cast is only logged; the holder keeps whatever it showed before.
                    Timber.e("Failed to cast %s", item);
                }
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
     * 要素の所定の位置のビュータイプを返却する。
     * @param position 要素の位置
     * @return 要素のビュータイプ
     */
    @Override
    public int getItemViewType(int position) {
        // Starts at 1, VIEWTYPE_HEADER, so an out-of-range position or an element of none of the
        // listed classes gets the header layout.
        int viewType = 1;
        if (CollectionUtility.checkPosition(mDataList, position)) {
            synchronized (LOCK) {
                Object item = mDataList.get(position);
                // Each listed class extends Item directly, so at most one test can match and the
                // order of the branches doesn't change the result.
                if (item instanceof HeaderItem) {
                    viewType = VIEWTYPE_HEADER;
                } else if (item instanceof FooterItem) {
                    viewType = VIEWTYPE_FOOTER;
                } else if (item instanceof ClippingMagazineItem) {
                    viewType = VIEWTYPE_CELL_CLIPPING_MAGAZINE;
                } else if (item instanceof CacheMagazineItem) {
                    viewType = VIEWTYPE_CELL_CACHE_MAGAZINE;
                } else if (item instanceof FavoriteMagazineItem) {
                    viewType = VIEWTYPE_CELL_FAVORITE_MAGAZINE;
                }
            }
        } else {
            Timber.w("not exist element of position");
        }
        return viewType;
    }


    /**
     * Called from the listener built in onCreateViewHolder; the position is accepted but dispatch
     * goes through the holder, whose onClicked the subclasses may override.
     */
    public void onItemClick(ViewHolder holder, final int position) {
        holder.onClicked(holder.itemView);

    }

    /**
     * 各ViewHolderの基底クラス.
     * @param <U> 対象の項目要素
     */
    class ViewHolder<U extends Item> extends RecyclerView.ViewHolder {
        /**
         * 項目要素.
         */
        protected U _item;
        /**
         * コンストラクタ
         * @param itemView ItemViewの生成引数
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * 項目要素のデータを登録する.
         * @param item 項目要素
         */
        public void setItemData(U item) {

            // Subclasses call this first so _item is set before they fill their views; onClicked
            // and the checkbox handlers read _item later.
            _item = item;
        }

        /**
         * 項目がクリックされた際のイベント.
         * Itemのクリックリスナーと同じ動作をさせるので移譲しておく
         * @param v イベントビュー
         */
        public void onClicked(View v) {
            // A holder that was never bound has no item, so the tap is ignored.
            if (null != _item) {
                _item.onClicked(v);
            }
        }
    }

    /**
     * ヘッダ用の項目要素クラス.
     */
    public static class HeaderItem extends Item {
        public HeaderItem(String name, OnItemClickListener listener) {
            super(name, listener);
        }
    }

    /**
     * ヘッダ用ViewHolderクラス.
     */
    class HeaderViewHolder extends ViewHolder<HeaderItem> {
        /**
         * コンストラクタ.
         * @param v ホルダーのVIew
         */
        public HeaderViewHolder(View v) {
            super(v);
            // Looked up once per holder so each bind only sets text.
            _text = v.findViewById(R.id.list_item_header_text01);

        }

        /**
         * 各ビューの初期化・データセット.
         * @param item ヘッダ項目要素
         */
        @Override
        public void setItemData(HeaderItem item) {
            super.setItemData(item);
            _text.setText(item._itemName);
        }

        private TextView _text;
    }

    /**
     * フッタ用の項目要素クラス.
     */
    public static class FooterItem extends Item {
        public FooterItem(String name, OnItemClickListener listener)
        {
            super(name, listener);
        }
    }

    /**
     * フッタ用ViewHolderクラス.
     */
    class FooterViewHolder extends ViewHolder<FooterItem>
    {
        /**
         * コンストラクタ.
         * @param v ホルダーのVIew
         */
        public FooterViewHolder(View v)
        {
            super(v);
            // Looked up once per holder so each bind only sets text.
            _text = v.findViewById(R.id.list_item_footer_text01);
        }

        /**
         * 各ビューの初期化・データセット.
         * @param item フッタ要素
         */
        @Override
        public void setItemData(FooterItem item)
        {
            super.setItemData(item);
            _text.setText(item._itemName);
        }

        private TextView _text;
    }

    /**
     * 雑誌切り抜き用項目要素クラス.
     */
    public static class ClippingMagazineItem extends Item {
        // 切り抜きID
        public String _clippingId;
        // 記事ID
        public String _segmentNo;
        // 切り抜き元雑誌
        public String _productSegmentId;
        // 記事
        public String _article;
        // タイトル
        public String _title;
        // ページ
        public String _page;
        // 保存日
        public String _saveDate;
        // 選択状態
        public boolean _isChecked;

        /**
         * コンストラクタ.
         * @param clippingId 切り抜きID
         * @param segmentNo 記事ID
         * @param productSegmentId 雑誌切り抜きID
         * @param article 記事
         * @param title タイトル
         * @param page ページ
         * @param saveDate 保存日
         * @param isChecked 選択状態
         * @param listener クリックリスナー
         */
        public ClippingMagazineItem(String clippingId, String segmentNo, String productSegmentId, String article, String title,
                                    String page, String saveDate, boolean isChecked, OnCheckBoxClippingItemClickListener listener)
        {
            // The clipping listener doubles as the base row listener, but
            // ClippingMagazineViewHolder overrides onClicked with an empty body, so row taps never
            // reach it by that path.
            super("", listener);
            _clippingId = clippingId;
            _segmentNo = segmentNo;
            _productSegmentId = productSegmentId;
            _article = article;
            _title = title;
            _page = page;
            _saveDate = saveDate;
            _isChecked = isChecked;
            _checkBoxlistener = listener;
        }

        /**
         * Kept with its narrower type so the holder can call the ClippingMagazineItem overload of
         * onCheckChanged without a cast.
         */
        OnCheckBoxClippingItemClickListener _checkBoxlistener;

    }


    /**
     * 雑誌切り抜き用ViewHolderクラス.
     */
    public class ClippingMagazineViewHolder extends ViewHolder<ClippingMagazineItem> {
        RecyclerviewHolderClippingDelete1Binding mBinding;

        private void onClickCheckList(View v) {
            // Reads _item and its listener without null checks, so this relies on setItemData
            // having run and on the item having been built with a listener.
            _item._checkBoxlistener.onItemClicked(v);
        }

        private void onClickCheckBox(View v) {
            // A CheckBox has already flipped its state when its click listener fires, so this
            // reads the new value; it goes into the item first so a rebind restores it.
            boolean isChecked = mBinding.listItemCheckboxHCd11.isChecked();
            _item._isChecked = isChecked;
            _item._checkBoxlistener.onCheckChanged(_item, v, isChecked);
        }

        /**
         * コンストラクタ.
         * {@link RecyclerView.Adapter#onCreateViewHolder} に使用される。
         * @param binding recyclerviewHolderClippingDelete1Binding
         */
        public ClippingMagazineViewHolder(RecyclerviewHolderClippingDelete1Binding binding) {
            super(binding.getRoot());
            mBinding = binding;

            // The inner view and the checkbox get separate handlers: the first forwards a plain
            // item click, the second a state change.
            mBinding.listItemViewHCd11.setOnClickListener(this::onClickCheckList);
            mBinding.listItemCheckboxHCd11.setOnClickListener(this::onClickCheckBox);
        }

        /**
         * 各ビューの初期化.
         * @param item 雑誌切り抜き用項目
         */
        @Override
        public void setItemData(ClippingMagazineItem item) {
            super.setItemData(item);

            //チェックボックスの表示
            mBinding.listItemCheckboxHCd11.setChecked(item._isChecked);
            //表紙画像セット
            mBinding.magazineCover.setImageBitmap(BitmapUtility.getLoadingImage());

            // Captured before the asynchronous load so the callbacks can tell whether this holder
            // was rebound to another row meanwhile. Returning here also skips the text fields
            // below, which keep their earlier values.
            final int lastPosition = this.getBindingAdapterPosition();
            if (!CollectionUtility.checkPosition(mDataList, lastPosition)) {
                //ダウンロードしたくてもPositionが無効な場合
                return;
            }

            // Builds a Product from the clipping id and segment number with ContentType.AUTHORIZED
            // for the cover lookup; the loading image set above stays if the lookup fails.
            ContentUtility.getCoverImage(new Product(item._clippingId, ContentType.AUTHORIZED, item._segmentNo), new ContentUtility.CacheDataCallback() {
                @Override
                public void onGetData(byte[] imageBuf, boolean isSuccess) {

                    if (isSuccess){
                        // Re-checked after the lookup: per the check's use here, a current
                        // position that is invalid or differs from lastPosition means the bytes
                        // belong to a row this holder no longer shows.
                        if (!CollectionUtility.checkPosition(mDataList, ClippingMagazineViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                            //ダウンロード終わってから時間が経って既にPositionが無効になった場合
                            return;
                        }

                        // Decoding happens on the callback's thread before posting, so the main
                        // thread only sets the bitmap; decodeByteArray returns null for bytes it
                        // cannot decode.
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuf, 0, imageBuf.length);
                        MainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mBinding == null) {
                                    Timber.w("mBinding is null.");
                                    return;
                                }

                                // Checked again on the main thread, since the holder may have been
                                // rebound between the post and this run.
                                if (CollectionUtility.checkPosition(mDataList, ClippingMagazineViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                                    // An undecodable image falls back to the loading placeholder.
                                    if (bitmap == null){
                                        mBinding.magazineCover.setImageBitmap(BitmapUtility.getLoadingImage());
                                    }
                                    else{
                                        mBinding.magazineCover.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
                    }else{
                        Timber.d("thumbnail load error.");
                    }
                }
            });

            //テキスト表示
            mBinding.articleTitle.setText(item._article);
            mBinding.magazineTitle.setText(item._title);
            mBinding.magazinePage.setText(item._page);
            mBinding.magazineSaveDate.setText(item._saveDate);
        }

        /**
         * チェックボックス状態の更新.
         * @param isCheck チェック状態
         */
        public void setCheckBox(boolean isCheck) {
            // Changes only the view; _isChecked in the item stays as it was, so a later rebind
            // shows the item's value.
            mBinding.listItemCheckboxHCd11.setChecked(isCheck);
        }

        /**
         * With this empty override, taps on the clipping row's root do nothing; interaction goes
         * through the two handlers wired in the constructor.
         */
        @Override
        public void onClicked(View v) {

        }
    }

    /**
     * 雑誌キャッシュ用の項目要素クラス.
     */
    public static class CacheMagazineItem extends Item {
        public Product mProduct;
        public String mTitle;
        public StorageType storageType;
        public long mCacheSize;
        public String mDownloadPageNo;
        public String mSaveDate;
        public boolean mIsChecked;

        /**
         * The same object is also the base _listener, which CacheMagazineViewHolder.onClicked
         * reaches through Item.onClicked.
         */
        OnCheckBoxCacheItemClickListener mCheckBoxCacheItemClickListener;

        public CacheMagazineItem(Product product, String title, StorageType storageType, long size, String downloadPageNo,
                                 String saveDate, boolean isChecked, OnCheckBoxCacheItemClickListener listener) {
            super("", listener);
            mProduct = product;
            mTitle = title;
            this.storageType = storageType;
            mCacheSize = size;
            mDownloadPageNo = downloadPageNo;
            mSaveDate = saveDate;
            mIsChecked = isChecked;
            mCheckBoxCacheItemClickListener  = listener;

        }


    }


    /**
     * 雑誌キャッシュ用のViewHolderクラス.
     */
    public class CacheMagazineViewHolder extends ViewHolder<CacheMagazineItem>{

        RecyclerviewHolderCacheDelete1Binding mBinding;

        /**
         * コンストラクタ.
         * @param binding recyclerviewHolderCacheDelete1Binding
         */
        public CacheMagazineViewHolder(RecyclerviewHolderCacheDelete1Binding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        /**
         * 各ビューの初期化.
         * @param item キャッシュ雑誌用項目
         */
        @Override
        public void setItemData(CacheMagazineItem item){
            super.setItemData(item);

            //チェックボックスの表示
            mBinding.listItemCheckboxHCd11.setChecked(item.mIsChecked);
            //表紙画像セット
            mBinding.magazineCover.setImageBitmap(BitmapUtility.getLoadingImage());

            // Same captured position as in the clipping holder; returning here also skips the
            // title, SD-card icon and size fields below.
            final int lastPosition = this.getBindingAdapterPosition();
            if (!CollectionUtility.checkPosition(mDataList, lastPosition)) {
                //ダウンロードしたくてもPositionが無効な場合
                return;
            }

            // One clone is shared by the cover lookup, the content-code update, getContentName and
            // getFileSize, so these calls work on it and not on item.mProduct itself.
            Product product = item.mProduct.clone();

            ContentUtility.getCoverImage(product, new ContentUtility.CacheDataCallback() {
                @Override
                public void onGetData(byte[] imageBuf, boolean isSuccess) {

                    if (isSuccess) {
                        // Same stale-row guard as in the clipping holder, applied once here and
                        // again inside the posted block.
                        if (!CollectionUtility.checkPosition(mDataList, CacheMagazineViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                            //ダウンロード終わってから時間が経って既にPositionが無効になった場合
                            return;
                        }

                        final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuf, 0, imageBuf.length);

                        MainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mBinding == null) {
                                    Timber.w("mBinding is null.");
                                    return;
                                }

                                if (CollectionUtility.checkPosition(mDataList, CacheMagazineViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                                    if (bitmap == null) {
                                        mBinding.magazineCover.setImageBitmap(BitmapUtility.getLoadingImage());
                                    } else {
                                        mBinding.magazineCover.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });

                    } else {
                        Timber.d("thumbnail load error.");
                    }
                }
            });

            ProductsManager productsManager = ProductsManager.getInstance();
            // Requests a content-code update at MIDDLE priority; the callback then stores the name
            // ProductsManager reports for the product and shows it as the title.
            productsManager.updateContentCode(product, DownloadRequest.Priority.MIDDLE, false, () -> {
                //suspend中にこのホルダーのpositionが変わっている可能性があるため、
                //suspend前のpositionと現在のpositionを突き合わせてチェックする。
                Timber.v("getBindingAdapterPosition() = %d, lastPosition = %d. item.mProduct = %s.", getBindingAdapterPosition(), lastPosition, product);
                if (!CollectionUtility.checkPosition(mDataList, this.getBindingAdapterPosition(), lastPosition)) {
                    //positionが無効、または変化した場合はreturn
                    return;
                }

                // The name goes into the item here, while only the posted block below touches the
                // view.
                item._itemName = productsManager.getContentName(product);

                MainHandler.post(() -> {
                    if (mBinding == null) {
                        Timber.w("mBinding is null.");
                        return;
                    }

                    if (CollectionUtility.checkPosition(mDataList, this.getBindingAdapterPosition(), lastPosition)) {


                        // Replaces the mTitle text set synchronously in setItemData; each rebind
                        // shows mTitle again until this callback runs anew.
                        mBinding.magazineTitle.setText(item._itemName);
                    }
                });
            });


            // Only REMOVABLE storage shows the SD-card icon; any other StorageType hides it with
            // GONE so it takes no space.
            if (item.storageType == StorageType.REMOVABLE) {
                mBinding.sdCardImage.setVisibility(View.VISIBLE);
            } else {
                mBinding.sdCardImage.setVisibility(View.GONE);
            }

            // epubファイルサイズの取得
            long epubFileSize = productsManager.getFileSize(product, ServiceManager.EpubType.REFLOW);
            // Shifting left by 10 multiplies by 1024, so a reported 300 becomes 307200 before it
            // is compared with mCacheSize.
            epubFileSize = epubFileSize << 10;
            // キャッシュ済みサイズの取得
            long cacheSize = item.mCacheSize;
            // The shown size is capped at the file size: with epubFileSize 307200 and mCacheSize
            // 400000 the label shows 307200, with mCacheSize 100000 it shows 100000, and a file
            // size of 0 or less always shows mCacheSize.
            String cacheData = (epubFileSize > 0 && cacheSize >= epubFileSize) ? StorageUtility.getMemorySizeString(epubFileSize) : StorageUtility.getMemorySizeString(cacheSize);

            //テキスト表示
            mBinding.magazineTitle.setText(item.mTitle);
            mBinding.cacheSize.setText(cacheData);
            mBinding.saveDate.setText(item.mSaveDate);

        }


        /**
         * Sets only the view, not mIsChecked; onClicked is the path that keeps both in step.
         */
        public void setCheckBox(boolean isCheck) {
            mBinding.listItemCheckboxHCd11.setChecked(isCheck);
        }

        @Override
        public void onClicked(View v) {
            // A tap anywhere on the cache row flips the checkbox, stores the new state in the item
            // and then forwards the tap through Item.onClicked, so the row listener sees the
            // updated mIsChecked.
            boolean newCheck = !mBinding.listItemCheckboxHCd11.isChecked();
            mBinding.listItemCheckboxHCd11.setChecked(newCheck);

            _item.mIsChecked = newCheck;
            _item.onClicked(v);


        }
    }



    /**
     * 雑誌お気に入り用の項目要素クラス.
     */
    public static class FavoriteMagazineItem extends Item {
        public Product mProduct;
        public String mTitle;
        public boolean mIsCheckedAutoDL;
        /**
         * The favorite row holds two independent states, each with its own listener:
         * mIsCheckedAutoDL with the toggle and the AutoDL listener, mIsChecked with the checkbox
         * and mCheckBoxItemClickListener.
         */
        OnCheckBoxItemClickListener mCheckBoxItemClickListenerAutoDL;
        public boolean mIsChecked;
        OnCheckBoxItemClickListener mCheckBoxItemClickListener;

        public FavoriteMagazineItem(Product product, String title, boolean isCheckedAutoDL, OnCheckBoxItemClickListener listenerAutoDL
        , boolean isChecked, OnCheckBoxItemClickListener listener) {
            // The notice listener is also the base row listener, so row taps reach its
            // onItemClicked.
            super("", listener);
            this.mProduct = product;
            this.mTitle = title;
            this.mIsCheckedAutoDL = isCheckedAutoDL;
            this.mCheckBoxItemClickListenerAutoDL = listenerAutoDL;
            this.mIsChecked = isChecked;
            this.mCheckBoxItemClickListener = listener;
        }


        /**
         * Lets other code report a notice-state change through the item's listener; it does not
         * update mIsChecked itself.
         */
        public void onChecked(View v, boolean isChecked) {
            if (null != mCheckBoxItemClickListener) {
                mCheckBoxItemClickListener.onCheckChanged(this, v, isChecked);
            }
        }

        @Override
        public String toString() {
            // Includes the product and both flags but not the title.
            return "FavoriteMagazineItem{" +
                    "product='" + mProduct + '\'' +
                    ", isCheckedAutoDL=" + mIsCheckedAutoDL +
                    ", isChecked=" + mIsChecked +
                    '}';
        }
    }


    /**
     * 雑誌お気に入り用のViewHolderクラス.
     */
    public class FavoriteMagazineViewHolder extends ViewHolder<FavoriteMagazineItem> {

        RecyclerviewHolderMagazineFavoriteBinding mBinding;

        /**
         * コンストラクタ.
         * @param binding recyclerviewHolderMagazineFavoriteBinding
         */
        public FavoriteMagazineViewHolder(RecyclerviewHolderMagazineFavoriteBinding binding) {
            super(binding.getRoot());
            mBinding = binding;

            // Each container is the tap target for its control, and its handler toggles the
            // control in code.
            mBinding.holderMagazineFavoriteNoticeContainer.setOnClickListener(this::onNoticeCheckClick);
            mBinding.holderMagazineFavoriteAutodlContainer.setOnClickListener(this::onAutoDlCheckClick);
        }

        /**
         * 各ビューの初期化.
         * @param item   雑誌お気に入り用項目
         */
        @Override
        public void setItemData(FavoriteMagazineItem item) {
            super.setItemData(item);
            //表紙画像セット
            mBinding.magazineFavoriteCover.setImageBitmap(BitmapUtility.getLoadingImage());

            final int lastPosition = this.getBindingAdapterPosition();
            if (!CollectionUtility.checkPosition(mDataList, lastPosition)) {
                //ダウンロードしたくてもPositionが無効な場合
                return;
            }

            ContentUtility.getCoverImage(item.mProduct, new ContentUtility.CacheDataCallback() {
                @Override
                public void onGetData(byte[] imageBuf, boolean isSuccess) {

                    if (isSuccess){
                        if (!CollectionUtility.checkPosition(mDataList, FavoriteMagazineViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                            //ダウンロード終わってから時間が経って既にPositionが無効になった場合
                            return;
                        }

                        final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuf, 0, imageBuf.length);
                        MainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mBinding == null) {
                                    Timber.w("mBinding is null.");
                                    return;
                                }

                                if (CollectionUtility.checkPosition(mDataList, FavoriteMagazineViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                                    if (bitmap == null){
                                        mBinding.magazineFavoriteCover.setImageBitmap(BitmapUtility.getLoadingImage());
                                    }else{
                                        mBinding.magazineFavoriteCover.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
                    }else{
                        Timber.d("thumbnail load error.");
                    }
                }
            });

            mBinding.magazineFavoriteTitle.setText(item.mTitle);
            // Both controls are restored from the item on every bind, since a reused holder still
            // shows the previous row's states.
            mBinding.holderMagazineFavoriteToggle.setChecked(item.mIsCheckedAutoDL);
            mBinding.magazineFavoriteCheckbox.setChecked(item.mIsChecked);
        }

        /**
         * チェックボックス状態の更新.
         * @param isCheck チェック状態
         */
        public void setCheckBox(boolean isCheck) {
            Timber.d("setCheckBox(%s)", isCheck);
            mBinding.magazineFavoriteCheckbox.setChecked(isCheck);
        }

        /**
         * AutoDLチェックボックス状態の更新.
         * @param isCheck チェック状態
         */
        public void setCheckBoxAutoDL(boolean isCheck) {
            Timber.d("setCheckBoxAutoDL(%s)", isCheck);
            // Like setCheckBox, this changes the view only; the item's flag is updated by
            // onAutoDlCheckClick.
            mBinding.holderMagazineFavoriteToggle.setChecked(isCheck);
        }

        private void onNoticeCheckClick(View v) {
            Timber.v ("start onNoticeCheckClick()");

            // The listener is told only when the toggled state differs from the item's stored one:
            // with the view checked but mIsChecked false, toggling gives false, equal to the item,
            // so nothing is reported and view and item agree again.
            mBinding.magazineFavoriteCheckbox.toggle();
            boolean isCheck = mBinding.magazineFavoriteCheckbox.isChecked();
            if (_item.mIsChecked != isCheck) {
                _item.mIsChecked = isCheck;
                if (null != _item.mCheckBoxItemClickListener) {
                    _item.mCheckBoxItemClickListener.onCheckChanged(_item, v, isCheck);
                }
            }
            Timber.v ("end onNoticeCheckClick()");
        }

        private void onAutoDlCheckClick(View v) {
            Timber.v ("start onAutoDlCheckClick()");

            // Same pattern for the auto-download toggle, compared with mIsCheckedAutoDL and
            // reported to the AutoDL listener.
            mBinding.holderMagazineFavoriteToggle.toggle();
            boolean isCheck = mBinding.holderMagazineFavoriteToggle.isChecked();

            if (_item.mIsCheckedAutoDL != isCheck) {
                _item.mIsCheckedAutoDL = isCheck;
                if (null != _item.mCheckBoxItemClickListenerAutoDL) {
                    _item.mCheckBoxItemClickListenerAutoDL.onCheckChanged(_item, v, isCheck);
                }
            }
            Timber.v ("end onAutoDlCheckClick()");
        }

    }


}
