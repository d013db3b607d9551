/*
 * Feeds a list of header, footer and page-thumbnail items to a RecyclerView, choosing one of three
 * holder types from each item's class. Thumbnail holders size their image area to height times
 * aspect plus margin and show a loading image. They then fetch the page's thumbnail bytes through
 * ContentUtility, decode them to that size and post the bitmap to the main thread only while the
 * holder still sits at the position it was bound for. A tap on a whole row goes to the item's
 * OnItemClickListener, while a tap on the cover image goes to OnThumbnailItemClickListener with
 * the product id and page order. Resizing and visibility changes act on the holder list and
 * visible range that the owner supplies through setCurrentHolderList and mCurrentPosition.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.databinding.ListItemThumbnailFooterBinding;
import com.ixvano.dmagazine.databinding.ListItemThumbnailHeaderBinding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderViewerThumbnailBinding;
import com.ixvano.dmagazine.utils.BitmapUtility;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

/**
 * サムネイル一覧用RecyclerViewアダプタ
 */
public class RecyclerAdapterThumbnail extends RecyclerView.Adapter<RecyclerAdapterThumbnail.ViewHolder> {
        /**
         * Visible range written by the owner through setCurrent and read by
         * resizeThumbnailCurrentItem; both ends start at 0.
         */
        public CurrentPosition mCurrentPosition;
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        /**
         * The caller's list is kept as given, not copied, so changes made through it or through
         * getDataList show up here directly.
         */
        private ArrayList<Item> mDataList;
        /**
         * ロック用オブジェクト
         */
        private static final Object LOCK = new Object();
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any
         * other code builds a thumbnail holder.
         */
        private static final int VIEWTYPE_HEADER = 1;
        private static final int VIEWTYPE_FOOTER = 2;
        private static final int VIEWTYPE_THUMBNAIL = 3;

        private final StorageType mStorageType;
        private boolean mIsHalf;
        /**
         * Read by each thumbnail holder when it is bound and by setThumbnailVisibility, so holders
         * bound later follow the last setting.
         */
        private boolean mVisibility;

        /**
         * サムネイル画像の縦幅(ピクセル)
         * {@link #calcThumbnailWidth()}参照
         */
        private int mThumbnailHeightPixel;
        /** サムネイル画像のアスペクト比 */
        private float mAspect;
        /** サムネイルのViewの枠のマージン幅(ピクセル) */
        private int mThumbnailWidthMargin;
        /** 現時点でビューとして存在するViewHolderを記録しておく */
        private List<CustomThumbnailViewHolder> mCurrentHolderList;

        /**
         * aspect is unboxed into a float, so a null value throws NullPointerException here.
         * Thumbnail height stays 0 until setThumbnailHeight is called, which makes every width
         * equal to margin alone.
         */
        public RecyclerAdapterThumbnail(Context context, ArrayList<Item> list, final StorageType storageType,
                        Float aspect, int margin) {
                mLayoutInflater = LayoutInflater.from(context);
                this.mContext = context;
                this.mDataList = list;
                this.mStorageType = storageType;
                mCurrentPosition = new CurrentPosition();
                this.setHalf(false);
                this.setVisibility(true);
                this.mAspect = aspect;
                this.mThumbnailWidthMargin = margin;
        }

        /**
         * Returns the live list rather than a copy.
         */
        public ArrayList<Item> getDataList() {
                synchronized (LOCK) {
                        return mDataList;
                }
        }

        /**
         * ViewHolderを生成する (ViewHolderパターン)
         */
        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
                ViewHolder holder;
                // Headers and footers get their own holders; the thumbnail code and any unknown
                // code get CustomThumbnailViewHolder.
                switch (viewType) {
                case VIEWTYPE_HEADER:
                        holder = new HeaderViewHolder(
                                        ListItemThumbnailHeaderBinding.inflate(mLayoutInflater, parent, false));
                        break;
                case VIEWTYPE_FOOTER:
                        holder = new FooterViewHolder(
                                        ListItemThumbnailFooterBinding.inflate(mLayoutInflater, parent, false));
                        break;
                case VIEWTYPE_THUMBNAIL:
                        /* falls through */
                default:
                        holder = new CustomThumbnailViewHolder(
                                        RecyclerviewHolderViewerThumbnailBinding.inflate(mLayoutInflater, parent,
                                                        false));
                        break;
                }

                final ViewHolder viewHolder = holder;
                // The position is read when the tap happens, not when the holder is made, because
                // RecyclerView reuses holders for other positions; the tap is passed on only if
                // checkPosition accepts that position against mDataList.
                holder.itemView.setOnClickListener((v) -> {
                        final int position = viewHolder.getBindingAdapterPosition();
                        if (CollectionUtility.checkPosition(mDataList, position)) {
                                onItemClick(viewHolder, position);
                        }
                });

                return holder;
        }

        /**
         * ViewHolderと実データを関連付ける (ViewHolderパターン)
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
                // The position argument is set aside in favour of the holder's current binding
                // position, and the item is read while holding LOCK.
                final int adapterPosition = holder.getBindingAdapterPosition();
                if (CollectionUtility.checkPosition(mDataList, adapterPosition)) {
                        synchronized (LOCK) {
                                final Item item = mDataList.get(adapterPosition);
                                try {
                                        holder.setItemData(item);
                                } catch (ClassCastException e) {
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

        @Override
        public int getItemViewType(int position) {
                // A position that checkPosition rejects is logged and treated as a thumbnail
                // instead of throwing.
                if (!CollectionUtility.checkPosition(mDataList, position)) {
                        Timber.w("not exist element of position");
                        return VIEWTYPE_THUMBNAIL;
                }
                // Synchronizes on the list object, a different monitor from the static LOCK held
                // elsewhere in this class.
                synchronized (mDataList) {
                        Item item = mDataList.get(position);
                        if (item instanceof HeaderItem) {
                                return VIEWTYPE_HEADER;
                        } else if (item instanceof FooterItem) {
                                return VIEWTYPE_FOOTER;
                        } else if (item instanceof ThumbnailItem) {
                                return VIEWTYPE_THUMBNAIL;
                        }
                        // Plain Item instances and any other subclass also map to the thumbnail
                        // type.
                        return VIEWTYPE_THUMBNAIL;
                }
        }

        /** 表示中のサムネイル幅の再算出 */
        public void resizeThumbnailCurrentItem() {
                // setCurrentHolderList must have been called before this method, since the held
                // list is read here directly.
                if (getCurrentHolderList().isEmpty()) {
                        return;
                }

                final List<CustomThumbnailViewHolder> currentHolderList = getCurrentHolderList();
                // position counts up from the first visible adapter position and advances only
                // when a holder matches it, so holders are expected in position order. Example:
                // with first 3, last 5 and holders accepted at 3, 4 and 5, all three are resized,
                // position reaches 6 and the loop stops.
                int position = mCurrentPosition.getFirstVisible();
                for (final CustomThumbnailViewHolder holder : currentHolderList) {
                        if (holder.mBinding != null) {
                                if (CollectionUtility.checkPosition(mDataList, holder.getBindingAdapterPosition(),
                                                position)) {
                                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.mBinding.layoutThumbnailImage1.getLayoutParams();
                                        // Width is height times aspect plus margin, truncated:
                                        // height 200, aspect 0.75 and margin 10 give 160, and
                                        // height 201 gives 160.75, stored as 160.
                                        lp.width = this.calcThumbnailWidth();

                                        // 表紙幅を再設定
                                        holder.mBinding.layoutThumbnailImage1.setLayoutParams(lp);
                                        position++;
                                }
                        }

                        // The stop test runs after every holder, matched or not, so holders listed
                        // after the last visible position are not touched.
                        if (position > mCurrentPosition.getLastVisible()) {
                                break;
                        }
                }
        }

        /**
         * 現在表示しているサムネイルのViewHolderを取得する
         */
        public List<CustomThumbnailViewHolder> getCurrentHolderList() {
                return this.mCurrentHolderList;
        }

        /**
         * 現在表示しているサムネイルのViewHolderを退避しておく
         */
        public void setCurrentHolderList(List<CustomThumbnailViewHolder> list) {
                Timber.v("setCurrentHolderList(): currentHolderList.size=%d", list.size());
                this.mCurrentHolderList = list;
        }

        public boolean isHalf() {
                return mIsHalf;
        }

        public void setHalf(boolean is_half) {
                this.mIsHalf = is_half;
        }

        public void setVisibility(boolean visibility) {
                this.mVisibility = visibility;
        }

        private boolean getVisibility() {
                return mVisibility;
        }

        /**
         * サムネイル画像の可視設定を適用.
         */
        public void setThumbnailVisibility(boolean visible) {
                Timber.v("updateThumbnailVisibility() -> %s", visible);
                // The flag is stored before the empty-list return so holders bound later pick it
                // up even when none are shown now.
                this.setVisibility(visible);

                // As with resizing, setCurrentHolderList must have been called first because this
                // list is read directly.
                final List<CustomThumbnailViewHolder> currentHolderList = getCurrentHolderList();
                if (currentHolderList.isEmpty()) {
                        return;
                }
                for (CustomThumbnailViewHolder holder : currentHolderList) {
                        // INVISIBLE hides the image area but keeps its space, so toggling does not
                        // shift the list layout.
                        holder.updateThumbnailVisibility();
                }
        }

        /**
         * ピクセル単位の画像の縦幅を設定
         */
        public void setThumbnailHeight(int thumbnailHeightPixel) {
                // Used both in the width calculation and as the target height when thumbnail
                // bitmaps are decoded.
                this.mThumbnailHeightPixel = thumbnailHeightPixel;
        }

        /**
         * ピクセルサイズでの幅指定から画像サイズを計算する
         * <pre>画像全体の比率がaspect、画像にかかるマージンがmarginだった場合の横幅のピクセルサイズを返す</pre>
         */
        private int calcThumbnailWidth() {
                // 画像サイズとマージンから幅計算
                return (int) (mThumbnailHeightPixel * mAspect + mThumbnailWidthMargin);
        }

        public float getAspect() {
                return mAspect;
        }

        /**
         * Routes a row tap to the holder, which forwards it to the bound item's
         * OnItemClickListener.
         */
        public void onItemClick(ViewHolder holder, int position) {
                holder.onClicked(holder.itemView);
        }


        /**
         * 基本データアイテム
         */
        public static class Item {
                /**
                 * Header, footer and thumbnail items all set this name to an empty string.
                 */
                public String _itemName;
                /**
                 * Receives taps on the whole row through ViewHolder.onClicked; when null, the tap
                 * is ignored.
                 */
                protected OnItemClickListener _listener;

                public Item(String item_name, OnItemClickListener listener) {
                        this._itemName = item_name;
                        this._listener = listener;
                }
        }

        /**
         * ヘッダアイテム
         */
        public static class HeaderItem extends Item {
                /**
                 * Pixel width given to the header spacer view when it is bound.
                 */
                public int _space;

                public HeaderItem(int space, OnItemClickListener listener) {
                        super("", listener);
                        this._space = space;
                }
        }

        /**
         * フッターアイテム
         */
        public static class FooterItem extends Item {
                /**
                 * Pixel width given to the footer spacer view when it is bound.
                 */
                public int _space;

                public FooterItem(int space, OnItemClickListener listener) {
                        super("", listener);
                        this._space = space;
                }
        }

        /**
         * サムネ表紙用アイテム
         */
        public static class ThumbnailItem extends Item {
                /**
                 * _pageNo selects the thumbnail image to load, _pageOrderStr becomes the label
                 * text, and _pageOrder is sent with cover taps.
                 */
                public Product _product;
                public String _pageNo;
                public int _pageCount;
                public int _pageOrder;
                public String _pageOrderStr;
                public SelectType _selectType;
                public OnThumbnailItemClickListener _itemListener;

                /**
                 * コンストラクタ
                 */
                public ThumbnailItem(Product product, int page_order, String page_order_str, String page_no,
                                SelectType select_type, OnThumbnailItemClickListener listener) {
                        // With no explicit count, _pageCount is set to page_order.
                        this(product, page_order, page_order, page_order_str, page_no, select_type, listener);
                }

                /**
                 * コンストラクタ
                 */
                public ThumbnailItem(Product product, int page_order, int page_count, String page_order_str,
                                String page_no, SelectType select_type, OnThumbnailItemClickListener listener) {
                        super("", listener);

                        this._product = product;
                        this._pageNo = page_no;
                        this._pageCount = page_count;
                        this._pageOrder = page_order;
                        this._pageOrderStr = page_order_str;
                        this._selectType = select_type;
                        // The same listener is stored twice: as _listener for row taps and as
                        // _itemListener for cover-image taps.
                        this._itemListener = listener;
                }
        }

        /**
         * クリックリスナ
         */
        public interface OnItemClickListener {
                /** 押下した要素のビューを渡す */
                void onItemClicked(View view);
        }

        /**
         * ThumbnailItem用リスナ
         */
        public interface OnThumbnailItemClickListener extends OnItemClickListener {
                /** 押下した要素のビューを渡す */
                void onClickedThumbnail(View view, String productId, int pageOrder);
        }

        /**
         * ViewHolder基本クラス
         */
        class ViewHolder extends RecyclerView.ViewHolder {
                /** 画面に表示しているアイテムデータ */
                protected Item _item;

                /**
                 * コンストラクタ
                 */
                public ViewHolder(View itemView) {
                        super(itemView);
                }

                /**
                 * 基本データと views を関連付け
                 */
                public void setItemData(Item item) {
                        this._item = item;
                }

                /**
                 * クリック処理
                 * <pre>itemViewをsetOnClickListener()で設定しているのでそのViewを渡す</pre>
                 */
                public void onClicked(View view) {
                        // Nothing happens when no item has been bound yet or the item has no
                        // listener.
                        if (_item != null && _item._listener != null) {
                                _item._listener.onItemClicked(view);
                        }
                }
        }

        /**
         * ヘッダ用ViewHolder
         */
        class HeaderViewHolder extends ViewHolder {
                ListItemThumbnailHeaderBinding mBinding;

                HeaderViewHolder(ListItemThumbnailHeaderBinding binding) {
                        super(binding.getRoot());
                        mBinding = binding;
                }

                /**
                 * 基本データと views を関連付け
                 */
                @Override
                public void setItemData(Item item) {
                        super.setItemData(item);
                        // super.setItemData runs first, so _item is set even when this cast throws
                        // for an item that is not a header.
                        final HeaderItem headerItem = (HeaderItem) item;

                        // サイズ変更
                        ViewGroup.LayoutParams lp = mBinding.layoutThumbnailHeader.getLayoutParams();
                        // _space becomes the spacer's width; for example 48 makes it 48 pixels
                        // wide.
                        lp.width = headerItem._space;
                        mBinding.layoutThumbnailHeader.setLayoutParams(lp);
                }

                /**
                 * レイアウト上の左上座標を取得する
                 */
                public int[] getPositionOnScreen() {
                        // getLocationOnScreen fills index 0 with x and index 1 with y in screen
                        // pixels.
                        int[] position = new int[2];
                        mBinding.layoutThumbnailHeader.getLocationOnScreen(position);
                        return position;
                }
        }

        /**
         * フッター用ViewHolder
         */
        class FooterViewHolder extends ViewHolder {
                ListItemThumbnailFooterBinding mBinding;

                FooterViewHolder(ListItemThumbnailFooterBinding binding) {
                        super(binding.getRoot());
                        mBinding = binding;
                }

                /**
                 * 基本データと views を関連付け
                 */
                @Override
                public void setItemData(Item item) {
                        super.setItemData(item);
                        // super.setItemData runs first, so _item is set even when this cast throws
                        // for an item that is not a footer.
                        final FooterItem footerItem = (FooterItem) item;

                        // サイズ変更
                        ViewGroup.LayoutParams lp = mBinding.layoutThumbnailFooter.getLayoutParams();
                        lp.width = footerItem._space;
                        mBinding.layoutThumbnailFooter.setLayoutParams(lp);
                }

                /**
                 * レイアウト上の左上座標を取得する
                 */
                public int[] getPositionOnScreen() {
                        int[] position = new int[2];
                        mBinding.layoutThumbnailFooter.getLocationOnScreen(position);
                        return position;
                }

        }

        /**
         * サムネ表紙用ViewHolder
         */
        class CustomThumbnailViewHolder extends ViewHolder {
                RecyclerviewHolderViewerThumbnailBinding mBinding;

                private CustomThumbnailViewHolder(RecyclerviewHolderViewerThumbnailBinding binding) {
                        super(binding.getRoot());
                        mBinding = binding;

                        // The cover image gets its own listener, separate from the row listener
                        // set in onCreateViewHolder.
                        mBinding.thumbnailImage.setOnClickListener(this::onClickCover);

                        // A new holder starts with the loading image, an empty label and all three
                        // selection frames hidden.
                        this.mBinding.thumbnailImage.setImageBitmap(BitmapUtility.getLoadingImage());
                        this.mBinding.textHolderViewerThumbnail1.setText("");
                        this.mBinding.layoutThumbnailWakuCenter.setVisibility(View.INVISIBLE);
                        this.mBinding.layoutThumbnailWakuLeft.setVisibility(View.INVISIBLE);
                        this.mBinding.layoutThumbnailWakuRight.setVisibility(View.INVISIBLE);
                }

                /**
                 * サムネイル画像の可視設定を適用.
                 */
                private void updateThumbnailVisibility() {
                        if (RecyclerAdapterThumbnail.this.getVisibility()) {
                                this.mBinding.layoutThumbnailImage1.setVisibility(View.VISIBLE);
                        } else {
                                this.mBinding.layoutThumbnailImage1.setVisibility(View.INVISIBLE);
                        }
                }

                /**
                 * 基本データと views を関連付け
                 */
                @Override
                public void setItemData(Item item) {
                        super.setItemData(item);

                        // 表示切替
                        this.updateThumbnailVisibility();

                        final ThumbnailItem thumbnailItem = (ThumbnailItem) item;

                        // サイズ変更
                        final RecyclerView.LayoutParams layoutParams =
                                        (RecyclerView.LayoutParams) mBinding.layoutThumbnailImage1.getLayoutParams();

                        // The width is set before loading so that the decode below can use it as
                        // its target width.
                        layoutParams.width = calcThumbnailWidth();
                        mBinding.layoutThumbnailImage1.setLayoutParams(layoutParams);

                        // ローディング画像を一旦設定する
                        this.mBinding.thumbnailImage.setImageBitmap(BitmapUtility.getLoadingImage());

                        // すでにバインドしたViewHolderと画像を関連付けようとしている場合に画像を更新しない様にする
                        final int lastPosition = this.getBindingAdapterPosition();
                        // When the holder has no valid position, binding stops here, before the
                        // load starts and before the label and selection frame are set.
                        if (!CollectionUtility.checkPosition(mDataList, lastPosition)) {
                                return;
                        }

                        // The result arrives through a callback, by which time a reused holder may
                        // belong to another item, so the position recorded above is checked again
                        // before decoding.
                        ContentUtility.getThumbnailImage(thumbnailItem._product, thumbnailItem._pageNo, mStorageType,
                                        new ContentUtility.CacheDataCallback() {
                                                @Override
                                                public void onGetData(byte[] data, boolean success) {
                                                        if (success) {
                                                                if (!CollectionUtility.checkPosition(mDataList,
                                                                                getBindingAdapterPosition(),
                                                                                lastPosition)) {
                                                                        return;
                                                                }

                                                                // 表示サイズに合わせてデコードする
                                                                final Bitmap cacheBitmap = BitmapUtility.decodeSampledBitmapFromByteArray(
                                                                                data,
                                                                                layoutParams.width,
                                                                                mThumbnailHeightPixel);

                                                                // A failed decode is logged and the loading image
                                                                // stays.
                                                                if (cacheBitmap == null) {
                                                                        Timber.d("setItemData() [%d]: Bitmap " +
                                                                                        "decode error.", lastPosition);
                                                                        return;
                                                                }

                                                                // Only setting the bitmap is posted to the main
                                                                // thread; decoding has already happened in the
                                                                // callback.
                                                                MainHandler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                                if (mBinding == null) {
                                                                                        Timber.w("mBinding is null" +
                                                                                                        ".");
                                                                                        return;
                                                                                }

                                                                                // 現在の Adapter の Position が自身の持っている Position と同じ場合だけ実行する
                                                                                if (CollectionUtility.checkPosition(
                                                                                                mDataList,
                                                                                                getBindingAdapterPosition(),
                                                                                                lastPosition)) {
                                                                                        mBinding.thumbnailImage.setImageBitmap(cacheBitmap);
                                                                                }
                                                                        }
                                                                });
                                                        } else {
                                                                // A failed load leaves the loading image in place.
                                                                Timber.d("thumbnail load error.");
                                                        }
                                                }
                                        });

                        // The label and selection frame are set right after the load is started,
                        // not after it finishes.
                        this.mBinding.textHolderViewerThumbnail1.setText(thumbnailItem._pageOrderStr);

                        // 指定されたタイプに応じて選択枠を表示する
                        setSelectType(thumbnailItem._selectType);
                }

                /**
                 * 表紙の選択枠設定
                 */
                private void setSelectType(SelectType type) {
                        // Exactly one frame is shown for CENTER, LEFT or RIGHT; NONE and any other
                        // value hide all three.
                        switch (type) {
                        case NONE: // 無効
                                this.mBinding.layoutThumbnailWakuCenter.setVisibility(View.INVISIBLE);
                                this.mBinding.layoutThumbnailWakuLeft.setVisibility(View.INVISIBLE);
                                this.mBinding.layoutThumbnailWakuRight.setVisibility(View.INVISIBLE);
                                break;
                        case CENTER: // 中央
                                this.mBinding.layoutThumbnailWakuCenter.setVisibility(View.VISIBLE);
                                this.mBinding.layoutThumbnailWakuLeft.setVisibility(View.INVISIBLE);
                                this.mBinding.layoutThumbnailWakuRight.setVisibility(View.INVISIBLE);
                                break;
                        case LEFT: // 左
                                this.mBinding.layoutThumbnailWakuCenter.setVisibility(View.INVISIBLE);
                                this.mBinding.layoutThumbnailWakuLeft.setVisibility(View.VISIBLE);
                                this.mBinding.layoutThumbnailWakuRight.setVisibility(View.INVISIBLE);
                                break;
                        case RIGHT: // 右
                                this.mBinding.layoutThumbnailWakuCenter.setVisibility(View.INVISIBLE);
                                this.mBinding.layoutThumbnailWakuLeft.setVisibility(View.INVISIBLE);
                                this.mBinding.layoutThumbnailWakuRight.setVisibility(View.VISIBLE);
                                break;
                        default:
                                this.mBinding.layoutThumbnailWakuCenter.setVisibility(View.INVISIBLE);
                                this.mBinding.layoutThumbnailWakuLeft.setVisibility(View.INVISIBLE);
                                this.mBinding.layoutThumbnailWakuRight.setVisibility(View.INVISIBLE);
                                break;
                        }
                }

                /**
                 * レイアウト上の左上座標を取得する<br>
                 * 画面の座標はサムネイル画像の座標を返す
                 */
                public int[] getPositionOnScreen() {
                        // サムネイルの座標を返す
                        int[] position = new int[2];
                        // Coordinates come from the cover image, not from the whole row.
                        mBinding.thumbnailImage.getLocationOnScreen(position);
                        return position;
                }

                /**
                 * 表紙クリック時にリスナへ通知する
                 */
                private void onClickCover(View view) {
                        // The cast expects a ThumbnailItem to be bound; the product id comes from
                        // the item's Product and the page order from _pageOrder.
                        final ThumbnailItem thumbnailItem = (ThumbnailItem) this._item;
                        if (thumbnailItem._itemListener != null) {
                                thumbnailItem._itemListener.onClickedThumbnail(view, thumbnailItem._product.getProductId(),
                                                thumbnailItem._pageOrder);
                        }
                }

        }

        /**
         * Holds the first and last visible adapter positions that the owner reports;
         * resizeThumbnailCurrentItem walks holders between them.
         */
        public class CurrentPosition {

                private int mFirstVisible;
                private int mLastVisible;

                public void setCurrent(int firstVisible, int lastVisible) {
                        mFirstVisible = firstVisible;
                        mLastVisible = lastVisible;
                        Timber.d("setCurrent mFirstVisible=%s,mLastVisible=%s", firstVisible, mLastVisible);
                }

                public int getFirstVisible() {
                        return mFirstVisible;
                }

                public int getLastVisible() {
                        return mLastVisible;
                }

                @Override
                public String toString() {
                        return "{" + "mFirstVisible=" + mFirstVisible + ", mLastVisible=" + mLastVisible + '}';
                }
        }
}
