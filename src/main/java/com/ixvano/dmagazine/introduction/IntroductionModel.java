/*
 * Holds the data shown on a product introduction screen for one Product and carries out that
 * screen's actions: reading, preview, read-later download, cart, buy-now, favorite and interest
 * toggles. A refresh starts with updateProductInfo, which stores the new ProductInfo and wakes any
 * task waiting for it. updateContentDetailSync then derives the account type, ePub type,
 * restriction, visibility, file size, price and tag flags. The async steps fetch content status,
 * creators, campaign price and the introduction list on two single-threaded executors. Derived
 * fields are written under the instance monitor and exposed through synchronized getters; the
 * status setters queue on the same executor as the refreshes, behind any already submitted there.
 */
package com.ixvano.dmagazine.introduction;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.custom.LoginViewType;
import com.ixvano.dmagazine.payment.PurchaseSimpleManager;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.utils.FavoriteViewUtility;
import com.ixvano.dmagazine.viewer.ViewerActivity;
import com.ixvano.dmagazine.viewer.ViewerManager;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.interest.InterestInfo;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.AsyncRunnable;
import jp.ixrivo.app.common.util.BooleanCallback;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentStatus;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.content.StatusType;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import timber.log.Timber;

public class IntroductionModel {

    /**
     * Weak, so the model does not keep a closed screen's activity alive; getActivity can therefore
     * return null, and every action that needs a screen checks for that first.
     */
    private final WeakReference<FragmentActivity> mActivityRef;
    private final Product mProduct;
    private final LayoutType mLayoutType;

    /**
     * Both executors are single-threaded, so each runs its tasks one at a time in submission
     * order. Status refreshes, creator lookups, download requests and the status setters share
     * ASYNC_EXECUTOR and never overlap. The introduction list has its own queue. Their threads end
     * when idle, so a closed introduction leaves none behind.
     */
    private final ExecutorService ASYNC_EXECUTOR = ViewerActivity.newIdleEndingExecutor();
    private final ExecutorService ASYNC_SERIES_EXECUTOR = ViewerActivity.newIdleEndingExecutor();

    /**
     * Starts true, so a status refresh submitted before the first updateProductInfo completes
     * blocks its executor thread until that update clears the flag and calls notifyAll.
     */
    private AtomicBoolean mProductInfoUpdating = new AtomicBoolean(true);

    /**
     * Replaced only by updateProductInfo; stays null until the first update completes, and the
     * derivations treat null as "no data" (no restriction, ePub type left unchanged).
     */
    private ProductInfo mProductInfo;
    private ContentStatus mContentStatus;
    private ServiceType mServiceTypeMain;
    private ServiceManager.EpubType mEpubType;
    private boolean mIsMagazine;
    private String mOriginalPrice;
    private String mCampaignPrice;
    private float mFileSize;
    private boolean mHasAccompanyingInfo;
    private boolean mIsCompletion;
    private boolean mIsMediamix;
    private boolean mIsAward;
    private boolean mIsAdvertisement;
    /**
     * Creator records found by converting the product to creator ids and looking them up in the
     * tag database; null until the async detail task has run.
     */
    private List<Map<String, String>> mCreatorInfoList;
    private boolean mIsFollowCreator;
    private boolean mIsRestricted;
    private boolean mIsHiddenProduct;
    /**
     * Filled by updateIntroductionListAsync; getContentInfo and the name, description and date
     * getters read their metadata through it, falling back or returning null while it is null.
     */
    private MagazineIntroductionInfoList mIntroductionList;

    /**
     * Only stores its arguments; nothing is loaded until one of the update methods is called.
     */
    public IntroductionModel(
            FragmentActivity activity, Product product, LayoutType layoutType) {
        Timber.v("(%s, %s, %s)", activity, product, layoutType);
        mActivityRef = new WeakReference<>(activity);
        mProduct = product;
        mLayoutType = layoutType;
    }

    private FragmentActivity getActivity() {
        FragmentActivity ret = mActivityRef.get();
        Timber.v("-> %s", ret);
        return ret;
    }

    public Product getProduct() {
        return mProduct;
    }

    public LayoutType getLayoutType() {
        return mLayoutType;
    }

    public synchronized ProductInfo getProductInfo() {
        return mProductInfo;
    }

    public synchronized ContentStatus getContentStatus() {
        return mContentStatus;
    }

    public synchronized ServiceType getServiceTypeMain() {
        return mServiceTypeMain;
    }

    public synchronized ServiceManager.EpubType getEpubType() {
        return mEpubType;
    }

    public synchronized boolean isMagazine() {
        return mIsMagazine;
    }

    public synchronized String getOriginalPrice() {
        return mOriginalPrice;
    }

    /**
     * Converts the stored price on each call, so the result follows the latest
     * updateOriginalPrice; a null price goes straight to StringUtility.convertToTaxIncluded.
     */
    public synchronized  String getTaxIncludedOriginalPrice() {
        return StringUtility.convertToTaxIncluded(mOriginalPrice);
    }

    public synchronized String getCampaignPrice() {
        return mCampaignPrice;
    }

    /**
     * Same conversion as the original price, applied to the campaign price, which stays null until
     * the async detail task's price callback has run.
     */
    public synchronized  String getTaxIncludedCampaignPrice() {
        return StringUtility.convertToTaxIncluded(mCampaignPrice);
    }

    public synchronized float getFileSize() {
        return mFileSize;
    }

    public synchronized boolean hasAccompanyingInfo() {
        return mHasAccompanyingInfo;
    }

    public synchronized boolean isCompletion() {
        return mIsCompletion;
    }

    public synchronized boolean isMediamix() {
        return mIsMediamix;
    }

    public synchronized boolean isAward() {
        return mIsAward;
    }

    public synchronized boolean isAdvertisement() {
        return mIsAdvertisement;
    }

    public synchronized List<Map<String, String>> getCreatorInfoList() {
        return mCreatorInfoList;
    }

    public synchronized boolean isFollowCreator() {
        return mIsFollowCreator;
    }

    public synchronized boolean isRestricted() {
        return mIsRestricted;
    }

    public synchronized boolean isHiddenProduct() {
        return mIsHiddenProduct;
    }

    public synchronized MagazineIntroductionInfoList getIntroductionList() {
        return mIntroductionList;
    }

    /**
     * Null while the introduction list has not been loaded.
     */
    @Nullable
    public synchronized Metadata3x getContentInfo() {
        return mIntroductionList != null ? mIntroductionList.getContentInfo() : null;
    }

    /**
     * Requests the content code at URGENT priority. The completion lambda reads the fresh
     * ProductInfo, publishes it under the monitor together with clearing mProductInfoUpdating, and
     * calls notifyAll inside the same block so a waiting updateContentStatus wakes only after the
     * new value is visible. The callback always receives true from this path.
     */
    public void updateProductInfo(ProductsManager.ProductInfoCallback callback) {
        ProductsManager.getInstance().updateContentCode(mProduct, true, DownloadRequest.Priority.URGENT, true, () -> {
            ProductInfo nextProductInfo = ProductsManager.getInstance().getProductInfo(mProduct);
            synchronized (IntroductionModel.this) {
                mProductInfo = nextProductInfo;
                mProductInfoUpdating.set(false);

                IntroductionModel.this.notifyAll();
            }
            callback.onFinished(true, nextProductInfo);
        });
    }

    /**
     * Recomputes only the synchronous fields from whatever ProductInfo is already stored; it
     * neither fetches product info nor touches status, creators, campaign price or the
     * introduction list.
     */
    public void updateAllSync() {
        Timber.v("start");
        updateContentDetailSync();
        Timber.v("end");
    }

    /**
     * Chains the whole refresh. Product info first, then the synchronous details on the callback's
     * thread, then the async detail task, then the introduction list, and only after that
     * callback(true). Each step starts inside the previous step's completion, so later steps
     * always see the ProductInfo stored by the first.
     */
    public void updateAllAsync(BooleanCallback callback) {
        Timber.v("called.");

        updateProductInfo((result, productInfo) -> {
            Timber.v("updateProductInfo done. (updated=%s)", result);

            if (!result) {
                // done!
                callback.onFinished(false);
                return;
            }

            // Must come after updateProductInfo because the ePub type, restriction flag and file
            // size are all derived from the ProductInfo it just stored.
            updateContentDetailSync();

            // 全てが終了したらcallbackを呼び出す
                updateContentDetailAsync(() -> {
                    Timber.v("updateContentDetail done.");

                    updateIntroductionListAsync(() -> {
                        Timber.v("updateIntroductionList done.");

                        callback.onFinished(true);
                    });
                });
            });
    }

    /**
     * Same chain as updateAllAsync without the introduction list step; the callback receives the
     * result flag passed on by updateProductInfo.
     */
    public void updateContentDetail(BooleanCallback callback) {
        Timber.v("start");

        updateProductInfo((result, productInfo) -> {
            Timber.v("updateProductInfo done. (updated=%s)", result);

            if (!result) {
                // done!
                callback.onFinished(false);
                return;
            }

            updateContentDetailSync();
            updateContentDetailAsync(() -> {
                callback.onFinished(result);

                Timber.v("updateContentDetail done.");
            });
        });
    }

    /**
     * Queued on ASYNC_EXECUTOR, so it also runs behind any detail refresh already submitted there.
     */
    public void updateContentStatus(SimpleCallback callback) {
        Timber.v("called.");

        ASYNC_EXECUTOR.execute(() -> {
            synchronized (IntroductionModel.this) {
                // If product info has not arrived yet, the executor thread parks on this object's
                // monitor until updateProductInfo calls notifyAll. An interrupt is only logged,
                // and the refresh then proceeds with whatever ProductInfo is present.
                if (mProductInfoUpdating.get()) {
                    try {
                        IntroductionModel.this.wait();
                    } catch (InterruptedException e) {
                        Timber.e(e, "wait product-info download error.");
                    }
                }
            }

            Timber.v("Update mContentStatus start");

            updateContentStatusInner();

            Timber.v("Update mContentStatus end");

            callback.onFinished();
        });
    }

    /**
     * The two account-dependent fields are written in one synchronized block. The helpers after it
     * each take the lock only for their own writes, so a reader can see a mix of old and new
     * values while this runs.
     */
    private void updateContentDetailSync() {
        Timber.v("start");
        synchronized (this) {
            // 主アカウント
            mServiceTypeMain = ServiceManager.getInstance().getServiceType(AccountType.MAIN);
            // 単体か否か
            mIsMagazine = ProductsManager.isSub(mProduct);
        }
        // ePub種別
        updateEpubTypeSync();
        // 制限
        updateIsRestricted();
        // 非公開か否か
        updateIsHiddenProduct();
        // ファイルサイズ
        updateFileSize();
        // 価格
        updateOriginalPrice();
        // 付属情報、有無
        updateAccompanyingInfo();
        Timber.v("end");
    }

    /**
     * The first task refreshes content status, the ePub type and the creator list in that order,
     * then asks for the campaign price and signals done() from inside the price callback. The
     * second task only invokes the caller's callback.
     */
    private void updateContentDetailAsync(SimpleCallback callback) {
        Timber.v("called.");

        // 作家情報更新
        // コンテンツステータス (async and not synchronously)
        ASYNC_EXECUTOR.execute(new AsyncRunnable() {
            @Override
            public void runAsync() {
                Timber.v("Update mCreaterInfoList start");

                // The status refresh here does not wait on mProductInfoUpdating; callers reach
                // this method only from inside updateProductInfo's callback, after the flag has
                // been cleared.
                updateContentStatusInner();

                // ePub種別
                updateEpubType();

                // Reads mProductInfo without the lock; it is already set, because this task is
                // submitted from inside updateProductInfo's completion.
                List<String> productIdList = MetadataManager.getInstance().convertProductIdToCreatorId(mProduct, mProductInfo);
                List<Map<String, String>> creatorInfoList = MetadataManager.getInstance()
                        .getCreatorIdListFromTagDb(productIdList, CoaDb.Priority.MIDDLE, true);
                synchronized (IntroductionModel.this) {
                    mCreatorInfoList = creatorInfoList;
                }

                Timber.v("Update mCreatorInfoList done: mCreatorInfoList=%s", creatorInfoList);

                // 期間限定価格
                ProductsManager.getFirstAvailableCampaignPrice(mProduct, (campaignPrice) -> {
                    synchronized (IntroductionModel.this) {
                        mCampaignPrice = campaignPrice;
                    }
                    Timber.v("Update mCampaignPrice done: mCampaignPrice=%s", campaignPrice);

                    // done!
                    done();
                });
            }
        });

        // Submitted after the detail task on the same single-threaded executor, so the caller's
        // callback cannot run before that task's status, ePub type and creator list writes have
        // happened.
        ASYNC_EXECUTOR.execute(new AsyncRunnable() {
            @Override
            public void runAsync() {
                callback.onFinished();

                // done!
                done();
            }
        });
    }

    /**
     * Uses its own executor, so loading the introduction list never waits behind status or
     * download work on ASYNC_EXECUTOR. The callback task is queued behind the loading task in the
     * same way.
     */
    private synchronized void updateIntroductionListAsync(SimpleCallback callback) {
        Timber.v("called.");

        ASYNC_SERIES_EXECUTOR.execute(new AsyncRunnable() {
            @Override
            public void runAsync() {
                Timber.v("Update mIntroductionList start");

                // The list is stored as delivered, even when the error argument is set; a failed
                // load can therefore leave mIntroductionList null, and the metadata-based getters
                // fall back or return null.
                TopViewRelation.getIntroductionList(mProduct, (introductionList, nwutilCommonError) -> {
                    synchronized (IntroductionModel.this) {
                        mIntroductionList = introductionList;
                    }

                    Timber.v("Update mIntroductionList done");

                    // done!
                    done();
                });
            }
        });
        ASYNC_SERIES_EXECUTOR.execute(new AsyncRunnable() {
            @Override
            public void runAsync() {
                callback.onFinished();

                // done!
                done();
            }
        });
    }

    /**
     * Blocking call, hence the worker-thread annotation. The lookup runs inside the lock, so
     * synchronized getters wait until it finishes; the value is requested for StatusType.all().
     */
    @WorkerThread
    void updateContentStatusInner() {
        Timber.v("start");
        synchronized (IntroductionModel.this) {
            mContentStatus = TopViewRelation.getContentStatus(mProduct, mProductInfo, StatusType.all(), true);
        }
        Timber.v("end: mContentStatus=%s", mContentStatus);
    }

    /**
     * Local variant computed from the stored ProductInfo; when no ProductInfo is stored yet, the
     * previous ePub type is kept. The async detail task later overwrites the value with
     * getAvailableEpubType.
     */
    private void updateEpubTypeSync() {
        Timber.v("called.");

        ProductInfo productInfo = mProductInfo;
        if (productInfo != null) {
            final ServiceManager.EpubType epubType = DownloadUtility.getUAvailableEpubTypeLocal(mProduct, productInfo);
            synchronized (IntroductionModel.this) {
                mEpubType = epubType;
            }
        }
    }

    private void updateEpubType() {
        Timber.v("called.");

        final ServiceManager.EpubType epubType = DownloadUtility.getAvailableEpubType(mProduct);
        synchronized (IntroductionModel.this) {
            mEpubType = epubType;
        }
    }

    /**
     * Restricted only when product info and a main-account service code both exist, the product is
     * a quick preview or the account is on the free plan, and ProductsManager reports the content
     * code as restricted for that service. Every other case yields false.
     */
    private void updateIsRestricted() {
        Timber.v("called.");

        final ProductInfo productInfo = getProductInfo();
        final String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
        final boolean ret;
        if (productInfo == null || TextUtils.isEmpty(serviceCode)) {
            Timber.w("productInfo=%s, serviceCode=%s", productInfo, serviceCode);
            ret = false;
        } else if ((ProductsManager.isPreviewQuick(mProduct) || ServiceManager.getInstance().isFreePlanAccount())
                    && ProductsManager.isRestricted(mProductInfo, mProduct.getContentCode(), serviceCode)) {
            ret = true;
        } else {
            ret = false;
        }

        synchronized (this) {
            mIsRestricted = ret;
        }
    }

    /**
     * An empty main service code counts as hidden. Otherwise the product is hidden only when
     * RichOwnedManagerV2 holds no data for it and ProductsManager marks it hidden for the service,
     * so products with owned data always show.
     */
    private void updateIsHiddenProduct() {
        Timber.v("called.");

        final String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
        final boolean ret;
        if (TextUtils.isEmpty(serviceCode)) {
            Timber.w("serviceCode=%s", serviceCode);
            ret = true;
        } else {
            ret = !RichOwnedManagerV2.getInstance().hasData(mProduct)
                    && ProductsManager.getInstance().isHiddenProduct(mProduct, serviceCode);
        }

        synchronized (this) {
            mIsHiddenProduct = ret;
        }
    }

    /**
     * Preview, on-demand and untyped products are always previews. Authorized products follow the
     * sub account's preview state and purchased ones follow the main account's; any other type is
     * logged and treated as a preview.
     */
    public static boolean isPreviewForDetail(Product product) {
        switch (product.getContentType()) {
            case PREVIEW:
            case ON_DEMAND:
            case NONE:
                return true;
            case AUTHORIZED:
                return ServiceManager.getInstance().isPreview(AccountType.SUB);
            case PURCHASED:
                return ServiceManager.getInstance().isPreview(AccountType.MAIN);
            default:
                Timber.w("Illegal.");
                return true;
        }
    }

    /**
     * Previews get a size of 0. This matters to readLater, which then falls back to the fixed
     * capacity check instead of a size-based one.
     */
    private void updateFileSize() {
        Timber.v("called.");

        final float fileSize = !isPreviewForDetail(mProduct) ? ProductsManager.getInstance().getFileSize(mProduct, getEpubType()) : 0;

        synchronized (this) {
            mFileSize = fileSize;
        }
    }

    private void updateOriginalPrice() {
        Timber.v("called.");

        final String originalPrice = ContentUtility.getPrice(mProduct);

        synchronized (this) {
            mOriginalPrice = originalPrice;
        }
    }

    /**
     * ProductsManager returns those of the four listed tag ids that the product carries. An empty
     * result clears every flag, and each flag is set from its own id independently, so one product
     * can be both completed and awarded.
     */
    private void updateAccompanyingInfo() {
        Timber.v("called.");

        Collection<String> tagIds = ProductsManager.containsTagIds(mProduct, "DM", "10R9",
                Arrays.asList(
                "70e0ebe50b7aa85b2ec048a4ab4c61212f64b6965a3e982c3ea5c44ff7dd1590",  // 完結
                "d00d9af45b1208eaa473d20747f5462c85979aa843cf088c1155f8001a025af6",  // メディアミックス
                "a18c7067b8d24f500ace98469f837f1631bf5e8e8d064fde338e884e9d0f4701",  // 受賞
                "56e7016d9df7413a8dc0917c525d184ab331ccbd122a055c1266f24b83c3a493"  // 広告掲載
        ));

        synchronized (this) {
            mHasAccompanyingInfo = !tagIds.isEmpty();
            mIsCompletion = tagIds.contains("70e0ebe50b7aa85b2ec048a4ab4c61212f64b6965a3e982c3ea5c44ff7dd1590");
            mIsMediamix = tagIds.contains("d00d9af45b1208eaa473d20747f5462c85979aa843cf088c1155f8001a025af6");
            mIsAward = tagIds.contains("a18c7067b8d24f500ace98469f837f1631bf5e8e8d064fde338e884e9d0f4701");
            mIsAdvertisement = tagIds.contains("56e7016d9df7413a8dc0917c525d184ab331ccbd122a055c1266f24b83c3a493");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public String getContentName() {
        return getContentName(getContentInfo(), mProduct);
    }

    /**
     * Prefers the main text from the introduction metadata, and falls back to ProductsManager's
     * name when the metadata is missing or its text is null or empty.
     */
    private static String getContentName(@Nullable Metadata3x contentInfo, Product product) {
        String contentName = contentInfo != null ? contentInfo.getTextMain() : null;
        if (TextUtils.isEmpty(contentName)) {
            contentName = ProductsManager.getInstance().getContentName(product);
        }
        return contentName;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public String getDescription() {
        String description = "";
        ProductInfo productInfo = getProductInfo();
        if (productInfo != null) {
            ProductInfo.ContentInfo ci = productInfo.getContentInfo().get(mProduct.getContentCode());
            if (ci != null && ci.getDesc2() != null) {
                return ci.getDesc2();
            }
        }
        Metadata3x contentInfo = getContentInfo();
        if (contentInfo != null) {
            description = contentInfo.getDesc2();
        }
        return description;
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Nullable
    public Date getStartDate() {
        Date startDate = null;
        Metadata3x contentInfo = getContentInfo();
        if (contentInfo != null) {
            startDate = getStartDate(contentInfo.getStartDate());
        }

        return startDate;
    }

    @Nullable
    public static Date getStartDate(String dateString) {
        return DateUtility.fromISO8601StringNoThrow(dateString);
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Nullable
    public Date getStopDate() {
        Date stopDate = null;
        Metadata3x contentInfo = getContentInfo();
        if (contentInfo != null) {
            stopDate = getStopDate(contentInfo.getStopDate());
        }

        return stopDate;
    }

    /**
     * A date after Constants.VALID_MAX_STOP_DATE is returned as null, like an unparsable string,
     * so callers treat a far-off stop date the same as having none.
     */
    @Nullable
    public static Date getStopDate(String dateString) {
        Date stopDate = DateUtility.fromISO8601StringNoThrow(dateString);
        if (stopDate == null) {
            return null;
        }

        if (stopDate.after(Constants.VALID_MAX_STOP_DATE)) {
            Timber.d("stopDate is after VALID_MAX_STOP_DATE", stopDate);
            return null;
        }

        return stopDate;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public String getDetailText(String kokkaku) {
        String detailText = getDescription();
        if (detailText == null) {
            detailText = "";
        }
        StringBuilder detail = new StringBuilder().append(detailText);
        if (isPreviewForDetail(mProduct)) {
            return detail.toString();
        } else {
            final List<ProductInfo.Indexes> indexesList = ProductsManager.getInstance().getIndexes(mProduct);
            if (indexesList != null) {
                detail.append("\n\n").append(kokkaku).append("\n");
                for (ProductInfo.Indexes indexes : indexesList) {
                    detail.append("・").append(indexes.getIndexName()).append("\n");
                }
            }
        }
        return detail.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void openContent() {
        openContent(getActivity(), mProduct, false);
    }

    public void openPreviewContent() {
        openContent(getActivity(), mProduct, true);
    }

    public static void openContent(FragmentActivity activity, Product product) {
        openContent(activity, product, false);
    }

    /**
     * Runs on a new thread so the open request never blocks the caller. When the viewer reports
     * that it opened, the activity is given RESULT_OK and every top menu activity is finished.
     */
    public static void openContent(FragmentActivity activity, Product product, boolean isPreviewContent) {
        new Thread(() -> {
            Timber.d("(%s, %s)", activity, product);

            if (activity != null) {
                ViewerManager.openContent(product, "30_000020", activity, isPreviewContent, isOpen -> {
                    if (isOpen) {
                        activity.setResult(Activity.RESULT_OK);
                        TopMenuActivity.finishAllTopMenuActivity();
                    }
                });
            }
        }).start();
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void buyNow(SimpleCallback callback) {
        // The callback ignores the cart result and fires whenever CartManager completes.
        CartManager.buyNow(mProduct.getProductId(), mProduct.getSegmentNo(), () -> callback.onFinished());
    }

    public void addCart(SimpleCallback callback) {
        // After the item is added, MetadataWrapper is asked to recheck top screen data with only
        // the last of its flags set, and then the callback fires.
        CartManager.addCartData(mProduct.getProductId(), mProduct.getSegmentNo(), (CartManager.AddCartDataListener) response -> {
            MetadataWrapper.checkIsUpdateInfoToTop(
                    false, false, false, false, false, false, false, false, false, false, true);
            callback.onFinished();
        });
    }

    ////////////////////////////////////////////////////////////////////////////////

    /** ダウンロードを開始した場合は true、Activity が無い場合や空き容量不足の場合は false を返す。 */
    public boolean readLater() {
        // The free-space check and the dialog run on the calling thread, while the archive
        // download itself is queued on ASYNC_EXECUTOR.
        Timber.v("called.");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        // 空き容量チェックする
        final long capacity;
        // The required space is twice the truncated size times 1024. For a size of 1.5 the cast
        // gives 1, so capacity = 1 × 1024 × 2 = 2048; a size of 0, as for previews, uses the fixed
        // EMPTY_CAPACITY_SIZE instead.
        final float fileSize = getFileSize();
        if (fileSize > 0f) {
            capacity = (long) fileSize * 1024L * 2L;
        } else {
            capacity = EMPTY_CAPACITY_SIZE;
        }

        // 空き容量チェック
        final long freeSpace = StorageUtility.getUsableSpaceForCache();
        Timber.d("capacity = %d, free = %d", capacity, freeSpace);
        if (capacity > freeSpace) {
            // 残り容量不足
            showDialogByCapacityOver(activity);
            return false;
        }

        // ダウンロード処理
        ASYNC_EXECUTOR.execute(() -> ContentUtility.downloadArchive(mProduct,
                DownloadQueue.QueueType.US_FIFO, DownloadRequest.NetworkType.WIFI,
                DownloadRequest.ArchiveType.ARCHIVE_ALL, new DownloadRequest.Notification(this.getContentName())));
        // Marks the cached status as downloaded without waiting for the download to finish. Being
        // queued on the same executor, the mark is applied after the download request call has
        // returned.
        setDownloadStatus(EnumSet.of(ContentStatus.DownloadStatus.DOWNLOADED));

        return true;
    }

    /**
     * Fixed requirement used when the file size is unknown or zero.
     */
    private static final long EMPTY_CAPACITY_SIZE = 100L * 1024L * 1024L;  // 100MB

    /**
     * The dialog carries only an OK button and cannot be cancelled, so the user must acknowledge
     * it.
     */
    private void showDialogByCapacityOver(FragmentActivity activity) {
        CommonDialogBuilder.instance(activity)
                .setTitle("")
                .setMessage(MwDialogMessage.dialogMsg(R.string.capacity_over, ErrorNo.NO_2007))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing.
                    }
                })
                .setCancelable(false)
                .show();
    }

    ////////////////////////////////////////////////////////////////////////////////

    /** 指定した商品コードに応じて、マガジンであれば定期購読の読書、単体であれば再ログインまたは購入して読書する。 */
    public void readContent(SimpleCallback callback) {
        Timber.v("called.");

        if (isMagazine()) {
            readSubscriptionContent(callback);
        } else {
            readPurchasedContent(callback);
        }
    }

    /** 定期購読の商品に対して読書、未ログイン時は再ログインまたは表示切替のダイアログを表示する。 */
    private void readSubscriptionContent(SimpleCallback callback) {
        Timber.v("called.");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            callback.onFinished();
            return;
        }

        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB)) {
            // 再ログインまたは表示切替ダイアログ出力
            Timber.d("not login.");
            CustomConfig.showDialogWithPlanSwitchForLogin(activity, null, null, null);
            callback.onFinished();
            return;
        }

        // 読書処理
        openContent();
        callback.onFinished();
    }

    /**
     * 単体商品に対して読書、未ログイン時はログイン画面を表示し、無料のプレビュー商品は0円購入してから開く。
     */
    private void readPurchasedContent(SimpleCallback callback) {
        Timber.v("called.");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            callback.onFinished();
            return;
        }

        // 未済ならログイン処理
        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
            Timber.d("not login.");
            new LoginManager(activity)
                    .handleLoginView(LoginViewType.AUTO_AUTH);
            callback.onFinished();
            return;
        }

        // コンテンツ種別を取得して判定
        mProduct.getDlContentType(false, DownloadRequest.Priority.URGENT, type -> {
            if (type == ContentType.PREVIEW) {
                Timber.v("Update ProductInfo and check if free contents.");

                // Uses the status cached by the last refresh; when no refresh has completed yet,
                // the status is null and the product opens as a plain preview.
                ContentStatus contentStatus = getContentStatus();
                if (contentStatus != null && contentStatus.getNotPay() == ContentStatus.NotPay.FREE) {
                    // 0円購入
                    Product curProduct = mProduct;
                    // The purchase returns the product to open next. The result is posted to the
                    // main thread, and when it is null nothing opens, though the callback still
                    // fires.
                    PurchaseSimpleManager.executePurchaseSimple(curProduct, AccountType.MAIN, activity, nextProduct -> {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (nextProduct != null) {
                                openContent(activity, nextProduct);
                            }
                            callback.onFinished();
                        });
                    });
                } else {
                    openContent();
                    callback.onFinished();
                }
            } else {
                openContent();
                callback.onFinished();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void addOrDeleteFavorite(final BooleanCallback callback) {
        String tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct);

        final boolean doAdd = !FavoriteManager.hasData(tagId);
        Timber.v("start (%s)", doAdd);
        FavoriteViewUtility.clickFavorite(getActivity(), mProduct, doAdd, result -> {
            if (result) {
                if (doAdd) {
                    setFavoriteStatus(ContentStatus.FavoriteStatus.REGISTERED);
                } else {
                    setFavoriteStatus(ContentStatus.FavoriteStatus.NOT_REGISTERED);
                }
            }
            callback.onFinished(result);
        });
    }

    /**
     * Builds a one-entry id list keyed by product id, segment number and type, then asks
     * InterestManager for the current state: 0 adds and 1 deletes. The callback receives whether
     * the product is registered afterwards, so a failed add reports false and a failed delete
     * reports true.
     */
    public void operationForInterest(final BooleanCallback callback) {
        String productIdString = mProduct.getProductId();
        String segmentNoString = mProduct.getSegmentNo();
        String typeString = JsonQualifiedInfoIds.Type.PRODUCT_ID.toString();

        Timber.v("start productId=%s,segmentNo=%s",productIdString,segmentNoString);

        final List<Map<String, Object>> idInfoList = new ArrayList<>();
        Map<String, Object> idInfo = new HashMap<>();
        idInfo.put("id", productIdString);
        idInfo.put("segment_no", segmentNoString);
        idInfo.put("type", typeString);
        idInfoList.add(idInfo);


        InterestManager.isInterest(productIdString, segmentNoString, typeString, new InterestManager.CheckCallback() {
            @Override
            public void onFinished(int status) {
                // 0：未登録、1：登録済

                if (status == 0) {
                    Timber.d("interest UNREGISTERED");

                    InterestManager.addInterestWithList(idInfoList, new InterestManager.UpdateCallback() {
                        @Override
                        public void onFinished(InterestManager.ProcessResult processResult, List<InterestInfo> errorList) {
                            Timber.d("onFinished processResult=%s, errorList.size=%s", processResult, errorList == null ? "null" : errorList.size());

                            if (processResult == InterestManager.ProcessResult.SUCCESS) {
                                // TOP画面データ更新判定
                                MetadataWrapper.checkIsUpdateInfoToTop(
                                        false, false, false, false, false, true);
                                // メモリ上で関心登録状態を更新
                                Timber.d("display refresh");

                                setInterestStatus(ContentStatus.InterestStatus.REGISTERED);
                                callback.onFinished(true);
                            } else {
                                callback.onFinished(false);
                            }
                        }
                    });

                } else if (status == 1) {
                    Timber.d("interest REGISTERED");

                     InterestManager.deleteInterestWithList(idInfoList, false, new InterestManager.UpdateCallback() {
                        @Override
                        public void onFinished(InterestManager.ProcessResult processResult, List<InterestInfo> errorList) {
                            Timber.d("onFinished processResult=%s, errorList.size=%s", processResult, errorList == null ? "null" : errorList.size());

                            if (processResult == InterestManager.ProcessResult.SUCCESS) {
                                // TOP画面データ更新判定
                                MetadataWrapper.checkIsUpdateInfoToTop(
                                        false, false, false, false, false, true);
                                // メモリ上で関心登録状態を更新
                                Timber.d("display refresh");

                                setInterestStatus(ContentStatus.InterestStatus.NOT_REGISTERED);
                                callback.onFinished(false);
                            } else {
                                callback.onFinished(true);
                            }
                        }
                    });
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////

    private void setDownloadStatus(final EnumSet<ContentStatus.DownloadStatus> downloadStatus) {
        ASYNC_EXECUTOR.execute(() -> {
            synchronized (IntroductionModel.this) {
                if (getContentStatus() != null) {
                    getContentStatus().setDownloadStatus(downloadStatus);
                }
            }
        });
    }

    /**
     * Same ordering and null handling as setDownloadStatus.
     */
    private void setFavoriteStatus(final ContentStatus.FavoriteStatus favoriteStatus) {
        ASYNC_EXECUTOR.execute(() -> {
            synchronized (IntroductionModel.this) {
                if (getContentStatus() != null) {
                    getContentStatus().setFavoriteStatus(favoriteStatus);
                }
            }
        });
    }

    /**
     * Same ordering and null handling as setDownloadStatus.
     */
    private void setInterestStatus(final ContentStatus.InterestStatus interestStatus) {
        ASYNC_EXECUTOR.execute(() -> {
            synchronized (IntroductionModel.this) {
                if (getContentStatus() != null) {
                    getContentStatus().setInterestStatus(interestStatus);
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////

    public String dump() {
        // Reads the fields without the lock, and leaves out product info, creators, campaign price
        // and the introduction list.
        return "IntroductionModel{" +
                "mActivityRef=" + mActivityRef +
                ", mProduct=" + mProduct +
                ", mLayoutType=" + mLayoutType +
                ", mContentStatus=" + mContentStatus +
                ", mServiceTypeMain=" + mServiceTypeMain +
                ", mEpubType=" + mEpubType +
                ", mIsMagazine=" + mIsMagazine +
                ", mOriginalPrice='" + mOriginalPrice + '\'' +
                ", mFileSize=" + mFileSize +
                ", mHasAccompanyingInfo=" + mHasAccompanyingInfo +
                ", mIsCompletion=" + mIsCompletion +
                ", mIsMediamix=" + mIsMediamix +
                ", mIsAward=" + mIsAward +
                ", mIsAdvertisement=" + mIsAdvertisement +
                ", mIsRestricted=" + mIsRestricted +
                ", mIsHiddenProduct=" + mIsHiddenProduct +
                '}';
    }

    @Override
    public String toString() {
        // Deliberately short, giving only the product id; dump gives the full field listing.
        return "IntroductionModel{" +
                "productId=" + mProduct.getProductId() +
                '}';
    }
}
