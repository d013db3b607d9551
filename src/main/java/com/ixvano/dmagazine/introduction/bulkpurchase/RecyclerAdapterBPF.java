/*
 * Feeds a RecyclerView for the bulk purchase screen from a flat display list, built from an
 * optional header, an optional pager placed above and below the content rows, and the series
 * content rows. Callers set the header and pager before the series list, because only
 * setSeriesItemList rebuilds the display list. Each view type gets its own holder. A content row
 * first shows its item's current values, then refines name, price, delivery state and campaign
 * price through asynchronous ProductsManager callbacks, posting view changes through MainHandler.
 * Selection lives in each SeriesContentItem's mIsCheck, which holders, updateItemDelivery and the
 * selection getters read or write.
 */
package com.ixvano.dmagazine.introduction.bulkpurchase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderBulkPurchaseContentBinding;
import com.ixvano.dmagazine.top.OnRecyclerListener;
import com.ixvano.dmagazine.utils.BitmapUtility;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;

import timber.log.Timber;

/**
 * The holder type is parameterized by the Item subclass it binds, so onBindViewHolder can pass any
 * Item and each holder's setItemData receives its own subclass; a mismatch surfaces as a
 * ClassCastException during binding.
 */
public class RecyclerAdapterBPF extends RecyclerView.Adapter<RecyclerAdapterBPF.ViewHolder<? extends RecyclerAdapterBPF.Item>> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the
     * footer code and any unknown code both produce the footer holder.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int VIEW_TYPE_CELL_SERIES_CONTENT = 3;
    private static final int VIEW_TYPE_PAGER = 4;
    /**
     * Static, so one monitor is shared by every adapter instance; it guards rebuilding and reading
     * the display list and reading or changing the series items' check and delivery flags.
     */
    private static final Object LOCK = new Object();
    /**
     * Stores the caller's list as passed, not a copy, so the adapter and the caller share the same
     * SeriesContentItem objects and their flags.
     */
    private List<SeriesContentItem> mSeriesItemList; // 全部表示されている表示用アイテムリスト
    /**
     * Never reassigned, only cleared and refilled by updateDisplayItemList, so the reference
     * returned by getDisplayItemList keeps reflecting later rebuilds.
     */
    private ArrayList<Item> mDisplayItemList = new ArrayList<>(); // 現在表示されるアイテムリスト
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private HeaderItem mHeaderItem;
    private PagerItem mPagerItem;
    private BulkPurchaseModel mBulkPurchaseModel;

    public RecyclerAdapterBPF(Context context,BulkPurchaseModel bulkPurchaseModel) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mBulkPurchaseModel = bulkPurchaseModel;
    }

    public void setHeaderItem(HeaderItem headerItem) {
        mHeaderItem = headerItem;
    }

    public void setPagerItem(PagerItem pageritem) {
        mPagerItem = pageritem;
    }

    /**
     * Only this setter triggers a rebuild, so a header or pager set afterwards appears at the next
     * call here. It does not notify the RecyclerView of the change.
     */
    public void setSeriesItemList(List<SeriesContentItem> seriesItemList) {
        mSeriesItemList = seriesItemList;
        updateDisplayItemList();
    }

    /**
     * Builds the display order in steps: content first, then the pager wrapped around it, then the
     * header inserted at index zero so it lands before the top pager. With a header, a pager and
     * three items the result is [header, pager, item1, item2, item3, pager], six rows, and the
     * same PagerItem object fills both pager rows.
     */
    private void updateDisplayItemList() {
        Timber.v("start");
        synchronized (LOCK){
            // 現在表示されているアイテムを全て削除する
            mDisplayItemList.clear();

            // 表示用コンテンツリストを全て追加する
            if (mSeriesItemList != null){
                mDisplayItemList.addAll(mSeriesItemList);
            }

            // ページャが存在する場合、コンテンツリストの先頭と末尾に追加
            if (mPagerItem != null) {
                mDisplayItemList.add(0, mPagerItem);
                mDisplayItemList.add(mPagerItem);
            }

            // ヘッダーが存在する場合,コンテンツリストの先頭に追加
            if (mHeaderItem != null) {
                mDisplayItemList.add(0, mHeaderItem);
            }
        }
    }

    /**
     * Applies a delivery result to each series item whose product id and segment number both match
     * the given product. When product info is missing, only mExistsProductInfo and the check are
     * cleared and isInDelivery is ignored; otherwise the delivery flag is stored and an item
     * outside delivery loses its check. No views are refreshed here.
     */
    public void updateItemDelivery(Product product, boolean isInDelivery,boolean existsProductInfo) {
        synchronized (LOCK) {
            for (SeriesContentItem seriesContentItem : mSeriesItemList) {
                if (seriesContentItem.mProduct.getProductId().equals(product.getProductId()) &&
                        seriesContentItem.mProduct.getSegmentNo().equals(product.getSegmentNo())) {
                    // 配信状況とチェックを更新-----------------------------------------------------
                    Timber.d("update delivery : product=%s, isInDelivery=%s", product, isInDelivery);

                    if (existsProductInfo == false){
                        // SeriesContentItemのmProductInfoにデータが存在しない場合は表示しない
                        seriesContentItem.mExistsProductInfo = existsProductInfo;
                        seriesContentItem.mIsCheck = false;
                    } else {
                        seriesContentItem.mIsInDelivery = isInDelivery;
                        // 配信期間外の場合はチェックを外す
                        if (!isInDelivery) {
                            seriesContentItem.mIsCheck = false;
                        }
                    }
                }
            }
        }
    }

    public List<SeriesContentItem> getSeriesItemList(){
        return mSeriesItemList;
    }

    /**
     * Returns the live list itself, so its contents change on the next rebuild.
     */
    public List<Item> getDisplayItemList(){
        return mDisplayItemList;
    }

    /**
     * Counts checked items among the series items only, so the header and pager rows never count;
     * gives zero when no series list has been set.
     */
    public int getIsCheckedCount() {
        synchronized (LOCK) {
            int count = 0;
            if (mSeriesItemList != null){
                for (SeriesContentItem item : mSeriesItemList) {
                    if (item.mIsCheck) {
                        count++;
                    }
                }
            }
            return count;
        }
    }

    /**
     * Collects the checked series items into a new list in their original order; the items
     * themselves are shared, so later flag changes show through them.
     */
    public List<SeriesContentItem> getSelectedSeriesItemList() {
        synchronized (LOCK) {
            List<SeriesContentItem> list = new ArrayList<>();
            if (mSeriesItemList != null){
                for (SeriesContentItem item : mSeriesItemList) {
                    if (item.mIsCheck) {
                        list.add(item);
                    }
                }
            }
            return list;
        }
    }

    @Override
    public ViewHolder<?> onCreateViewHolder(final ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                ScreenHeaderView screenHeaderView = ScreenHeaderView.newInstance(mContext);
                screenHeaderView.setBulkPurchaseModel(mBulkPurchaseModel);
                viewHolder = new HeaderViewHolder(screenHeaderView);
                break;
            case VIEW_TYPE_CELL_SERIES_CONTENT:
                RecyclerviewHolderBulkPurchaseContentBinding binding = RecyclerviewHolderBulkPurchaseContentBinding.inflate(mLayoutInflater, parent, false);
                viewHolder = new SeriesContentViewHolder(binding);
                break;
            case VIEW_TYPE_PAGER:
                PagerView pagerView = PagerView.newInstance(mContext);
                pagerView.setBulkPurchaseModel(mBulkPurchaseModel);
                viewHolder = new PagerViewHolder(pagerView);
                break;
            case VIEW_TYPE_FOOTER:
            default:
                viewHolder = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_footer, parent, false));
        }

        final ViewHolder holder = viewHolder;
        viewHolder.itemView.setOnClickListener(view -> {
            final int position = holder.getBindingAdapterPosition();
            if (CollectionUtility.checkPosition(mDisplayItemList, position)) {
                RecyclerAdapterBPF.this.onItemClick(holder, position);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Timber.v("start (%s, %s)", holder, position);
        final int bindingAdapterPosition = holder.getBindingAdapterPosition();
        if (CollectionUtility.checkPosition(mDisplayItemList, bindingAdapterPosition)) {
            synchronized (LOCK) {
                Item displayItem = mDisplayItemList.get(bindingAdapterPosition);
                try {
                    holder.setItemData(displayItem);
                } catch (ClassCastException e) {
                    Timber.e("Failed to cast %s", displayItem);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        synchronized (LOCK) {
            return mDisplayItemList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!CollectionUtility.checkPosition(mDisplayItemList, position)) {
            Timber.w("not exist element of position");
            return VIEW_TYPE_HEADER;
        }
        synchronized (LOCK) {
            RecyclerAdapterBPF.Item item = mDisplayItemList.get(position);

            if (item instanceof HeaderItem) {
                return VIEW_TYPE_HEADER;
            } else if (item instanceof FooterItem) {
                return VIEW_TYPE_FOOTER;
            } else if (item instanceof SeriesContentItem) {
                return VIEW_TYPE_CELL_SERIES_CONTENT;
            } else if (item instanceof PagerItem) {
                return VIEW_TYPE_PAGER;
            } else {
                return VIEW_TYPE_FOOTER;
            }
        }
    }

    /**
     * Delegates to the holder's onClicked, which content holders override to toggle selection; the
     * other holders forward to their item's listener.
     */
    public void onItemClick(ViewHolder viewHolder, final int position) {
        viewHolder.onClicked(viewHolder.itemView);
    }

    /**
     * ヘッダセルのデータクラス.
     */
    public static class HeaderItem extends Item {
        /**
         * These three values feed ScreenHeaderView.updateView; if any is null the header text is
         * left unchanged.
         */
        private Integer mPageStart;
        private Integer mPageEnd;
        private Integer mTotalContent;

        public HeaderItem(Integer pageStart, Integer pageEnd, Integer totalContent, OnItemClickListener listener) {
            // Header, pager and content items pass an empty name; only the footer holder displays
            // mItemName.
            super("", listener);
            this.mPageStart = pageStart;
            this.mPageEnd = pageEnd;
            this.mTotalContent = totalContent;
        }
    }

    /**
     * ヘッダセルのViewHolder.
     */
    class HeaderViewHolder extends ViewHolder<HeaderItem> {
        private ScreenHeaderView mScreenHeaderView;

        public HeaderViewHolder(ScreenHeaderView screenHeaderView) {
            super(screenHeaderView);
            mScreenHeaderView = screenHeaderView;
        }

        @Override
        public void setItemData(final HeaderItem item) {
            // Calls super first so mItem is stored before the header text is refreshed.
            super.setItemData(item);
            mScreenHeaderView.updateView(item.mPageStart, item.mPageEnd, item.mTotalContent);
        }
    }

    /**
     * ページャセルのデータクラス.
     */
    public static class PagerItem extends Item {
        private Integer mTotalPage;
        private Integer mCurrentPage;

        public PagerItem(Integer totalPage, Integer currentPage, OnItemClickListener listener) {
            super("", listener);
            this.mTotalPage = totalPage;
            this.mCurrentPage = currentPage;
        }
    }

    /**
     * ページャセルのViewHolder.
     */
    class PagerViewHolder extends ViewHolder<PagerItem> {
        private PagerView mPager;

        public PagerViewHolder(PagerView pagerView) {
            super(pagerView);
            mPager = pagerView;
        }

        @Override
        public void setItemData(final PagerItem item) {
            super.setItemData(item);
            // PagerView.updateView takes the current page first and the total second, the reverse
            // of the PagerItem constructor's order.
            mPager.updateView(item.mCurrentPage, item.mTotalPage);
        }
    }

    /**
     * フッタセルのデータクラス.
     */
    public static class FooterItem extends Item {
        public FooterItem(String text, OnItemClickListener listener) {
            super(text, listener);
        }
    }

    /**
     * フッタセルのViewHolder.
     */
    class FooterViewHolder extends ViewHolder<FooterItem> {
        private TextView mText;

        public FooterViewHolder(View view) {
            super(view);
            // Looks up the footer's text view once at creation; setItemData then only sets its
            // text.
            mText = view.findViewById(R.id.list_item_footer_text01);
        }

        @Override
        public void setItemData(final FooterItem item) {
            super.setItemData(item);
            mText.setText(item.mItemName);
        }
    }

    /**
     * リスト表示する項目.
     */
    public static class Item {
        /**
         * Package-visible so the footer holder reads it directly.
         */
        String mItemName;
        protected OnItemClickListener mListener;

        public Item(final String itemName, final OnItemClickListener listener) {
            super();
            mItemName = itemName;
            mListener = listener;
        }

        /**
         * Does nothing without a listener; setItemCheckBox and the content holder call this to
         * report selection and delivery changes.
         */
        public void onClicked(View view) {
            if (mListener != null) {
                mListener.onItemClicked(view);
            }
        }
    }

    /**
     * 一括購入で選択表示可能なコンテンツ情報のデータクラス.
     */
    public static class SeriesContentItem extends Item {
        public Product mProduct;
        public String mContentName;
        public String mOriginalPrice;
        public String mCampaignPrice;
        /**
         * Selection state: toggled by row taps or the checkbox, cleared when delivery ends or
         * product info is missing, and set when product info first arrives for the item.
         */
        public boolean mIsCheck;
        public boolean mIsOwned;
        public boolean mIsInDelivery;
        /**
         * False hides the checkbox; when the metadata callback turns it from false to true the
         * item also becomes checked.
         */
        public boolean mExistsProductInfo;

        /**
         * コンストラクタ.
         *
         * @param product       コンテンツ情報
         * @param originalPrice 表示価格
         * @param campaignPrice キャンペーン価格
         * @param isCheck       選択状態
         * @param isHas         所持判定
         * @param isInDelivery  配信可否
         * @param listener      リスナ
         */
        public SeriesContentItem(Product product, String contentName, String originalPrice, String campaignPrice, boolean isCheck,
                                 boolean isHas, boolean isInDelivery, boolean existsProductInfo,OnItemClickListener listener) {
            super("", listener);
            this.mProduct = product;
            this.mContentName = contentName;
            this.mOriginalPrice = originalPrice;
            this.mCampaignPrice = campaignPrice;
            this.mIsCheck = isCheck;
            this.mIsOwned = isHas;
            this.mIsInDelivery = isInDelivery;
            this.mExistsProductInfo = existsProductInfo;
        }
    }

    /**
     * 一括購入コンテンツ情報一覧セルのViewHolder.
     */
    class SeriesContentViewHolder extends ViewHolder<SeriesContentItem> {
        RecyclerviewHolderBulkPurchaseContentBinding mBinding;

        SeriesContentViewHolder(RecyclerviewHolderBulkPurchaseContentBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
            // 選択チェックボックスのイベントハンドリング.
            mBinding.listItemCheckboxHCd11.setOnCheckedChangeListener((compoundButton, isChecked) -> onItemCheckedChanged(isChecked));
        }

        @Override
        public void setItemData(final SeriesContentItem item) {
            super.setItemData(item);

            // Clears any cover left from the holder's previous row before the async load replaces
            // it.
            mBinding.contentCover.setImageBitmap(BitmapUtility.getLoadingImage());
            // 後でアクセスが必要なため存在を仮定してposition取得する
            final int lastPosition = getBindingAdapterPosition();
            // When the bind-time position fails the check, the method returns before the checkbox,
            // name and prices are set and before any loading starts, so only the placeholder cover
            // is applied.
            if (!CollectionUtility.checkPosition(mDisplayItemList, lastPosition)) {
                return;
            }
            // サムネイル画像取得
            ContentUtility.getCoverImage(item.mProduct, (byte[] byteArray, boolean isSuccess) -> {
                if (isSuccess) {
                    if (!CollectionUtility.checkPosition(mDisplayItemList, getBindingAdapterPosition(), lastPosition)) {
                        return;
                    }
                    // Decodes before posting, scaled to the cover view's layout width and height.
                    final Bitmap bitmap = BitmapUtility.decodeSampledBitmapFromByteArray(byteArray, mBinding.contentCover.getLayoutParams().width, mBinding.contentCover.getLayoutParams().height);

                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mBinding == null) {
                                Timber.w("mBinding is null.");
                                return;
                            }
                            if (!CollectionUtility.checkPosition(mDisplayItemList, getBindingAdapterPosition(), lastPosition)) {
                                return;
                            }
                            // A failed decode falls back to the loading image.
                            if (bitmap == null) {
                                mBinding.contentCover.setImageBitmap(BitmapUtility.getLoadingImage());
                            } else {
                                mBinding.contentCover.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    Timber.d("thumbnail load error.");
                }
            });
            //checkbox
            setItemCheckBox(item.mIsOwned, item.mIsInDelivery, item.mIsCheck,item.mExistsProductInfo);
            // コンテンツ名更新
            setContentNameText(item.mContentName);
            // コンテンツ価格更新
            setOriginalPriceText(item.mOriginalPrice);
            // 値下げ表示
            setCampaignPriceText(item.mCampaignPrice, item.mOriginalPrice);

            // コンテンツ名を取得
            ProductsManager.getInstance().updateContentCode(item.mProduct, true, DownloadRequest.Priority.MIDDLE, false, () -> {
                Timber.v("getBindingAdapterPosition() = %d, lastPosition = %d. item.mProduct = %s.", getBindingAdapterPosition(), lastPosition, item.mProduct);
                if (!CollectionUtility.checkPosition(mDisplayItemList, getBindingAdapterPosition(), lastPosition)) {
                    return;
                }
                // コンテンツ情報が無い場合
                ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(item.mProduct);
                // Missing content info marks the item as having no product info and unchecks it;
                // the posted update hides the checkbox and blanks name and price, and no campaign
                // price is requested.
                if (ProductsManager.getContentInfo(item.mProduct, productInfo) == null) {
                    Timber.w("SeriesContentViewHolder: content info is null.");
                    item.mExistsProductInfo = false;
                    item.mIsCheck = false;

                    MainHandler.post(() -> {
                        if (mBinding == null) {
                            Timber.w("mBinding is null.");
                            return;
                        }
                        if (CollectionUtility.checkPosition(mDisplayItemList, getBindingAdapterPosition(), lastPosition)) {
                            //checkbox
                            setItemCheckBox(item.mIsOwned, item.mIsInDelivery, item.mIsCheck,item.mExistsProductInfo);

                            // コンテンツ価格をクリア
                            setOriginalPriceText(null);
                            // コンテンツ名をクリア
                            setContentNameText(null);
                        }

                    });
                    return;
                }
                // コンテンツ情報が新たに取得できた場合はチェックを付ける
                if (!item.mExistsProductInfo) {
                    // An item that lacked product info before becomes checked once info arrives,
                    // while an item that already had info keeps its current check.
                    item.mIsCheck = true;
                }
                item.mExistsProductInfo = true;
                // コンテンツ名更新
                item.mContentName = ProductsManager.getInstance().getContentName(item.mProduct);
                // コンテンツ価格更新
                item.mOriginalPrice = StringUtility.convertToTaxIncluded(ContentUtility.getPrice(item.mProduct));
                // 配信状況更新
                item.mIsInDelivery = ProductsManager.getInstance().isInDeliveryContent(item.mProduct);
                // 配信期間外の場合はチェックを外す
                if (!item.mIsInDelivery) {
                    // Runs after the auto-check, so an item outside delivery ends unchecked even
                    // when it was just checked above.
                    item.mIsCheck = false;
                }
                MainHandler.post(() -> {
                    if (mBinding == null) {
                        Timber.w("mBinding is null.");
                        return;
                    }
                    if (CollectionUtility.checkPosition(mDisplayItemList, getBindingAdapterPosition(), lastPosition)) {
                        // コンテンツ名更新
                        setContentNameText(item.mContentName);
                        // コンテンツ価格更新
                        setOriginalPriceText(item.mOriginalPrice);
                        //checkbox
                        setItemCheckBox(item.mIsOwned, item.mIsInDelivery, item.mIsCheck,item.mExistsProductInfo);
                    }
                });

                // 値下げ対象か確認する
                ProductsManager.getFirstAvailableCampaignPrice(item.mProduct, campaignPrice -> {
                    if (!CollectionUtility.checkPosition(mDisplayItemList, getBindingAdapterPosition(), lastPosition)) {
                        return;
                    }
                    // 実データの更新
                    item.mCampaignPrice = StringUtility.convertToTaxIncluded(campaignPrice);
                    Timber.v("Update mCampaignPrice done: mCampaignPrice=%s", campaignPrice);
                    MainHandler.post(() -> {
                        if (mBinding == null) {
                            Timber.w("mBinding is null.");
                            return;
                        }
                        if (CollectionUtility.checkPosition(mDisplayItemList, getBindingAdapterPosition(), lastPosition)) {
                            // キャンペーン価格の表示
                            setCampaignPriceText(item.mCampaignPrice, item.mOriginalPrice);
                        }
                    });
                });
            });
        }

        /**
         * Chooses among three displays: owned or outside delivery shows the label instead of the
         * checkbox on a light gray background, missing product info hides both, and otherwise the
         * checkbox is shown and enabled. Owned takes precedence when both owned and outside
         * delivery hold. Every branch except the owned one calls the item's listener, so each bind
         * of such a row notifies it.
         */
        private void setItemCheckBox(boolean owned,boolean inDelivery,boolean isCheck,boolean existsProductInfo) {
            if (owned || !inDelivery) {
                mBinding.listItemCheckboxHCd11.setVisibility(View.GONE);
                mBinding.listItemCheckboxHCd11.setEnabled(false);
                mBinding.ownedText.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(ContextUtility.getColor(R.color.light_gray));
                if (owned) {
                    mBinding.ownedText.setText(ResourceUtility.getString(R.string.bulk_purchase_content_owned));
                } else if (!inDelivery) {
                    mBinding.ownedText.setText(ResourceUtility.getString(R.string.bulk_purchase_content_expired_delivery));
                    //onClick 配信期間外イベントを発行
                    ((SeriesContentItem)mItem).onClicked(itemView);
                }
            } else {
                // Both hidden branches leave the checkbox disabled, so onClicked ignores taps on
                // these rows.
                if (!existsProductInfo) {
                    // メタデータが存在しない場合
                    mBinding.listItemCheckboxHCd11.setVisibility(View.GONE);
                    mBinding.listItemCheckboxHCd11.setEnabled(false);
                    mBinding.ownedText.setVisibility(View.GONE);
                    // Sets the background to green or white by the check state, replacing any
                    // earlier colour.
                    setCheckBoxChecked(isCheck);
                    //onClick 対象の状態変更イベントを発行
                    ((SeriesContentItem)mItem).onClicked(itemView);
                } else {
                    mBinding.listItemCheckboxHCd11.setVisibility(View.VISIBLE);
                    mBinding.listItemCheckboxHCd11.setEnabled(true);
                    mBinding.ownedText.setVisibility(View.GONE);
                    setCheckBoxChecked(isCheck);
                    //onClick 対象の状態変更イベントを発行
                    ((SeriesContentItem)mItem).onClicked(itemView);
                }
            }
        }

        /**
         * A null name, passed when content info is missing, blanks the title.
         */
        private void setContentNameText(String contentName) {
            if (contentName != null) {
                mBinding.contentTitle.setText(contentName);//コンテンツタイトル
            } else {
                // コンテンツ情報が無い場合
                mBinding.contentTitle.setText("");//コンテンツタイトル
            }
        }

        /**
         * Formats the price into the yen string resource; null blanks the field.
         */
        private void setOriginalPriceText(String originalPrice) {
            if (originalPrice != null) {
                mBinding.contentOriginalPrice.setText(ResourceUtility.getString(R.string.text_magazine_introduction_price_yen, originalPrice));
            } else {
                // コンテンツ情報が無い場合
                mBinding.contentOriginalPrice.setText("");//定価
            }
        }

        private void setCampaignPriceText(String campaignPrice, String originalPrice) {
            // Visibility and the strike-through on the original price are decided together, so the
            // original price is struck through only while a campaign price is shown. The flag is
            // added or removed bitwise so other paint flags on the view are kept.
            if (mBulkPurchaseModel.isAvailableCampaignPrice(originalPrice, campaignPrice)) {
                //キャンペーン価格がある場合
                mBinding.contentCampaignPrice.setText(ResourceUtility.getString(R.string.text_magazine_introduction_price_yen, campaignPrice));// 値下げ価格
                mBinding.contentCampaignPrice.setVisibility(View.VISIBLE);
                //打ち消し線
                mBinding.contentOriginalPrice.setPaintFlags(mBinding.contentOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mBinding.contentCampaignPrice.setVisibility(View.GONE);
                //打ち消し線
                mBinding.contentOriginalPrice.setPaintFlags(mBinding.contentOriginalPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        /**
         * Keeps the background in step with the check, light green when checked and white when
         * not. The setChecked call also runs the checkbox listener when the state changes.
         */
        public void setCheckBoxChecked(boolean isChecked) {
            mBinding.listItemCheckboxHCd11.setChecked(isChecked);
            if (isChecked) {
                itemView.setBackgroundColor(ContextUtility.getColor(R.color.light_green));
            } else {
                itemView.setBackgroundColor(ContextUtility.getColor(jp.ixrivo.app.R.color.white));
            }
        }


        @Override
        public void onClicked(View view) {
            if (!mBinding.listItemCheckboxHCd11.isEnabled()) {
                return;
            }
            //セルタップ　チェックボックスのchecked状態反転
            boolean isCheck = !mBinding.listItemCheckboxHCd11.isChecked();
            ((SeriesContentItem) mItem).mIsCheck = isCheck;
            setCheckBoxChecked(isCheck);
            //onClick 対象の状態変更イベントを発行
            ((SeriesContentItem) mItem).onClicked(view);
        }

        /**
         * Runs on every checkbox state change, from user taps and programmatic setChecked alike.
         */
        private void onItemCheckedChanged(boolean isChecked) {
            //チェック変更後のチェック状態を保存
            ((SeriesContentItem) mItem).mIsCheck = isChecked;
            // チェック状態に合わせて表示を更新
            setCheckBoxChecked(isChecked);
            //onClick 対象の状態変更イベントを発行
            ((SeriesContentItem) mItem).onClicked(itemView);
        }
    }

    /**
     * 汎用的なViewHolder.
     */
    class ViewHolder<U extends Item> extends RecyclerView.ViewHolder {
        /**
         * Set by setItemData; null until the first bind, in which case onClicked does nothing.
         */
        protected U mItem;

        ViewHolder(View view) {
            super(view);
        }

        /**
         * Subclasses call this first so mItem is set before they update their views.
         */
        public void setItemData(final U item) {
            mItem = item;
        }

        public void onClicked(View view) {
            if (mItem != null) {
                mItem.onClicked(view);
            }
        }
    }

    /**
     * Held by each Item and called with the row's view on taps and on state changes.
     */
    public interface OnItemClickListener {
        void onItemClicked(View view);
    }

    /**
     * リスト表示セルのクリックイベントのリスナー.
     */
    public interface OnRecyclerBPFListener extends OnRecyclerListener {
        void onDataUpdated();

        void onDeliveryChecked(Product product, boolean isInDelivery, boolean existsProductInfo);

        void onSelectedContentUpdated();
    }
}
