/*
 * Loads and pages the list of items in one series so the user can pick unowned ones to buy
 * together. The caller runs updateSeriesName and updateSeriesList first. updatePage then cuts one
 * page of up to DISPLAY_NUM items out of the full list, and the create* methods turn that page and
 * its counters into adapter items. checkInDeliveryAsync checks delivery status for the current
 * page, and addCartSelectedItemList adds the chosen products to the cart. Page rebuilds and
 * delivery checks share one single-thread executor, so they never overlap, and updatePage can stop
 * a running check through the shared flag.
 */
package com.ixvano.dmagazine.introduction.bulkpurchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.introduction.LayoutType;
import com.ixvano.dmagazine.window.webview.cart.CartManager;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.BooleanCallback;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbTagDb;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbNameFormatV2;

import timber.log.Timber;

/**
 * 一括購入確認画面のモデル
 */
public class BulkPurchaseModel {

    /**
     * Items per page; used both for the page count in updateSeriesList and for the start/end slice
     * in updatePage.
     */
    private static final int DISPLAY_NUM = 50; // １ページの表示数

    /**
     * Held weakly so the model does not keep the activity alive; only dump reads it.
     */
    private final WeakReference<FragmentActivity> mActivityRef;
    private final Product mProduct;
    private final LayoutType mLayoutType;

    private String mSeriesName; // シリーズ名
    // 選択中のページ中のSeriesContent
    private List<Metadata3x> mPageSeriesList = new ArrayList<>();
    /**
     * Replaced as a whole by updateSeriesList. mPageSeriesList is instead cleared and refilled in
     * place by updatePage.
     */
    private List<Metadata3x> mAllSeriesList = new ArrayList<>();
    /**
     * These counters stay null until updateSeriesList (total content and pages) and updatePage
     * (start, end, current page) have run, and the header and pager items pass them on as they
     * are.
     */
    private Integer mTotalContent; // 総件数
    private Integer mPageStart; // ページの先頭の件数の通し番号
    private Integer mPageEnd; // ページの末尾の件数の通し番号
    private Integer mTotalPage; // 全ページ数
    private Integer mCurrentPage; // 現在のページ
    /**
     * Set while checkInDeliveryAsync loops; clearing it makes the loop return before its next
     * item.
     */
    private AtomicBoolean mCheckInDeliveryProcessing; // 配信確認処理中
    /**
     * mSingleExecutor only runs cart additions, while mPageExecutor runs page rebuilds and
     * delivery checks one after another.
     */
    private final ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService mPageExecutor = Executors.newSingleThreadExecutor();

    private RecyclerAdapterBPF.OnRecyclerBPFListener mOnRecyclerListener;

    public BulkPurchaseModel(FragmentActivity activity,
                             Product product,
                             LayoutType layoutType,
                             RecyclerAdapterBPF.OnRecyclerBPFListener onRecyclerListener) {
        Timber.v("(%s, %s, %s)", activity, product, layoutType);
        mCheckInDeliveryProcessing = new AtomicBoolean(false);
        mActivityRef = new WeakReference<>(activity);
        mProduct = product;
        mLayoutType = layoutType;
        mOnRecyclerListener = onRecyclerListener;
    }

    @Nullable
    public Product getProduct() {
        return mProduct;
    }

    public LayoutType getLayoutType() {
        return mLayoutType;
    }

    public synchronized String getSeriesName() {
        return mSeriesName;
    }

    @NonNull
    public synchronized List<Metadata3x> getPageSeriesList() {
        // Returns the live list, not a copy, so its contents change whenever updatePage refills
        // it.
        return mPageSeriesList;
    }

    /**
     * シリーズ名のデータ更新
     */
    public void updateSeriesName(@NonNull final BooleanCallback callback) {
        Timber.d("start (%s)", mProduct);
        // Both update methods derive the same series tag id from the product, so name and list
        // always describe the same series.
        String seriesTagId = MetadataManager.getInstance()
                .convertProductIdToSeriesTagId(mProduct);
        CoaDbTagDb coaDbTagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, seriesTagId);
        coaDbTagDb.setCheckUpdate(true);
        coaDbTagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
            @Override
            public void onFinished(CoaDbNameFormatV2 result, boolean isNetwork) {
                // A null result reports false and keeps any previously loaded name.
                if (result == null) {
                    Timber.d("result is null. callback empty list.");
                    callback.onFinished(false);
                    return;
                }
                synchronized (this) {
                    mSeriesName = result.getName();
                }
                callback.onFinished(true);
            }
        });
    }

    /**
     * シリーズ構成一覧のデータ更新
     */
    public void updateSeriesList(@NonNull final BooleanCallback callback) {
        Timber.d("start (%s)", mProduct);
        String seriesTagId = MetadataManager.getInstance()
                .convertProductIdToSeriesTagId(mProduct);
        ProductsManager.getInstance()
                .getIdListWithTagId(seriesTagId, seriesList -> {
                    Timber.v("getIdListWithTagId->onFinished() called.");
                    // A null or empty result reports false and leaves the full list and counters
                    // as they were.
                    if (seriesList == null || seriesList.isEmpty()) {
                        Timber.w("getIdListWithTagId: series list is null or empty.");
                        callback.onFinished(false);
                        return;
                    }
                    List<Metadata3x> seriesContentList = new ArrayList<>(seriesList.size());
                    for (Map<String, Object> contentMap : seriesList) {
                        Object productIdObj = contentMap.get("id");
                        Object segmentNoObj = contentMap.get("segment_no");
                        // Entries whose id or segment_no is not a String are skipped, so the total
                        // can be smaller than the number of entries returned.
                        if (!(productIdObj instanceof String) || !(segmentNoObj instanceof String)) {
                            Timber.w("Invalid id or segmentNo: %s, %s", productIdObj, segmentNoObj);
                            continue;
                        }
                        // Metadata3x をリストに追加
                        Metadata3x seriesContent = new Metadata3x(contentMap);
                        seriesContentList.add(seriesContent);
                    }

                    // Page count is a ceiling division: 120 items gives 120 % 50 = 20, so 120 / 50
                    // + 1 = 3 pages; 100 items gives 2 pages; if every entry was skipped, total
                    // and pages are both 0.
                    synchronized (this) {
                        // すべて更新
                        mAllSeriesList = seriesContentList;
                        // ページ設定用シリーズ件数
                        int pageSeriesSize = mAllSeriesList.size();
                        // ページ数の算出
                        int pageNum = pageSeriesSize % DISPLAY_NUM == 0 ? pageSeriesSize / DISPLAY_NUM
                                : pageSeriesSize / DISPLAY_NUM + 1;
                        mTotalContent = pageSeriesSize;
                        mTotalPage = pageNum;
                    }
                    Timber.v("updateSeriesList end");
                    callback.onFinished(true);
                });
    }

    /**
     * ページ更新
     *
     * @param pageNum ページ番号
     * @param callback コールバック
     */
    public void updatePage(final int pageNum, @NonNull final BooleanCallback callback) {
        Timber.d("update page=%d", pageNum);
        // Clearing the flag stops a delivery check that is already running. Because both tasks
        // share mPageExecutor, this page rebuild starts only after that loop has returned.
        mCheckInDeliveryProcessing.set(false);
        mPageExecutor.execute(() -> {
            // start,end でリスト範囲を指定
            int start = (pageNum - 1) * DISPLAY_NUM;
            // Example: page 3 of 120 items gives start 100 and end 150. The loop stops at index
            // 120, so the page holds 20 items, with pageStart 101 and pageEnd 120. A page past the
            // end yields an empty list.
            int end = pageNum * DISPLAY_NUM;

            List<Metadata3x> pageSeriesList = new ArrayList<>();
            for (int i = start; i < end; i++) {
                if (i >= mAllSeriesList.size()) {
                    Timber.d("mAllSeriesList size over");
                    break;
                }
                Metadata3x SeriesContent = mAllSeriesList.get(i);
                pageSeriesList.add(SeriesContent);
            }
            int pageSeriesSize = mAllSeriesList.size();
            int pageStart = start + 1;
            int pageEnd = end > pageSeriesSize ? pageSeriesSize : end;

            synchronized (this) {
                // Refilled in place so holders of the list from getPageSeriesList see the new
                // page.
                mPageSeriesList.clear(); // 古いデータを破棄
                mPageSeriesList.addAll(pageSeriesList);
                mPageStart = pageStart;
                mPageEnd = pageEnd;
                mCurrentPage = pageNum;
            }
            // Runs on the executor thread, not the main thread.
            callback.onFinished(true);
        });
    }

    /**
     * シリーズコンテンツアイテムリスト生成
     */
    @NonNull
    public List<RecyclerAdapterBPF.SeriesContentItem> createPageSeriesContentItemList() {
        List<RecyclerAdapterBPF.SeriesContentItem> pageSeriesList = new ArrayList<>();
        synchronized (this) {
            for (Metadata3x content : mPageSeriesList) {
                // content -> product
                Product product = new Product(content.getProductId(), content.getContentType() + content.getSegmentNo());
                // Owned items get no checkbox and are flagged as owned; unowned ones get a
                // checkbox.
                boolean isOwned = RichOwnedManagerV2.getInstance().hasData(product);
                RecyclerAdapterBPF.SeriesContentItem seriesContent =
                        new RecyclerAdapterBPF.SeriesContentItem(
                                product
                                , ""
                                , null
                                , null
                                , !isOwned // checkBox : 未所持のものにチェックボックス表示
                                , isOwned // 所持状態
                                , true
                                , true
                                , view -> {
                            // Toggling an item tells the listener that the selection changed.
                            if (mOnRecyclerListener != null) {
                                mOnRecyclerListener.onSelectedContentUpdated(); // 一括購入確認画面に通知
                            }
                        });
                pageSeriesList.add(seriesContent);
            }
            return pageSeriesList;
        }
    }

    /**
     * ヘッダーアイテム生成
     */
    @NonNull
    public RecyclerAdapterBPF.HeaderItem createHeaderItem() {
        // Any of these values may be null if updateSeriesList or updatePage has not finished yet.
        return new RecyclerAdapterBPF.HeaderItem(mPageStart, mPageEnd, mTotalContent, null);
    }

    /**
     * ページャーアイテム生成
     */
    @NonNull
    public RecyclerAdapterBPF.PagerItem createPagerItem() {
        // Total and current page may be null before loading; PagerView.updateView ignores the call
        // in that case.
        return new RecyclerAdapterBPF.PagerItem(mTotalPage, mCurrentPage, null);
    }

    /**
     * 配信確認処理
     * 表示中ページの範囲のみ
     */
    public void checkInDeliveryAsync(@NonNull final SimpleCallback callback) {
        // Queued behind any pending page rebuild, so it walks whatever page is current when it
        // starts.
        mPageExecutor.execute(() -> {
            mCheckInDeliveryProcessing.set(true);
            // Only items on the current page are checked; if updatePage clears the flag mid-loop,
            // the task returns without calling the callback.
            for (Metadata3x content : mPageSeriesList) {
                // キャンセル時は即終了
                if (!mCheckInDeliveryProcessing.get()) {
                    Timber.d("checkInDeliveryAsync stop.");
                    return;
                }
                // mPageSeriesList内のProduct
                Product product = new Product(content.getProductId(), content.getContentType() + content.getSegmentNo());

                // コンテンツコード取得
                ProductsManager.getInstance().updateContentCodeSync(product,
                        DownloadRequest.Priority.MIDDLE);

                // コンテンツ情報の取得
                jp.ixrivo.app.core.content.metadata.ProductInfo.ContentInfo contentInfo = ProductsManager.getContentInfo(
                        product,
                        ProductsManager.getInstance().getProductInfo(product));
                // Without content info the product is reported with arguments true and false. With
                // content info, only products outside the delivery period are reported, with false
                // and true. Products in period produce no listener call.
                if (contentInfo == null) {
                    mOnRecyclerListener.onDeliveryChecked(product, true, false);
                } else {
                    /* 配信期間確認 */
                    boolean isSalesPeriod = ProductsManager.getInstance().isInDeliveryContent(product);
                    if (!isSalesPeriod) {
                        mOnRecyclerListener.onDeliveryChecked(product, isSalesPeriod, true);
                    }
                }
            }
            // 確認終了時はフラグ更新
            mCheckInDeliveryProcessing.set(false);
            // Reached only when the loop ran to the end without being stopped.
            callback.onFinished();
        });
    }

    public void notifyDataUpdated() {
        if (mOnRecyclerListener != null) {
            mOnRecyclerListener.onDataUpdated(); // 上位画面へ通知
        }
    }

    /**
     * チェック状態の商品をカートに追加する
     */
    public void addCartSelectedItemList(@NonNull List<RecyclerAdapterBPF.SeriesContentItem> selectedItemList,
                                        @NonNull SimpleCallback callback) {
        // Products from all selected items are sent to the cart in one call; the callback fires
        // when the cart call answers, whatever the response.
        mSingleExecutor.execute(() -> {
            List<Product> productList = new ArrayList<>();
            for (RecyclerAdapterBPF.SeriesContentItem selectedItem : selectedItemList) {
                productList.add(selectedItem.mProduct);
            }
            CartManager.addCartDataProductList(productList, response -> {
                Timber.d("addCart finish");
                callback.onFinished();
            });
        });
    }

    /**
     * キャンペーン価格が設定されているかどうかを判断する
     */
    public boolean isAvailableCampaignPrice(@NonNull String priceText, @Nullable String campaignPriceText) {
        // Returns true only when both texts parse and the regular price is higher, e.g. "500" and
        // "400" gives true, "400" and "400" gives false. A null campaign text or any unparsable
        // number gives false.
        boolean availableCampaign = false;
        try {
            Integer price = Integer.parseInt(priceText);
            if (campaignPriceText != null) {
                Integer campaignPrice = Integer.parseInt(campaignPriceText);
                availableCampaign = price > campaignPrice;
            }
        } catch (NumberFormatException e) {
            Timber.w("price text parse int error.");
        }
        Timber.v("availableCampaign=%s", availableCampaign);
        return availableCampaign;
    }

    @NonNull
    public String dump() {
        // Lists only the fields fixed at construction, not the paging state.
        return "IntroductionModel{" +
                "mActivityRef=" + mActivityRef +
                ", mProduct=" + mProduct +
                ", mLayoutType=" + mLayoutType +
                '}';
    }
}
