/*
 * Gathers the data for the reading-finished modal on a new single-thread executor and passes the
 * assembled ViewerFinishedModalData to the callback on that background thread. The task clones the
 * viewed product and decides whether the content column is visible. It then builds the
 * recommendation groups and finally the back-number groups. The *Sync helpers turn callback-based
 * lookups into blocking calls by waiting on a CountDownLatch, so they must only run off the main
 * thread. Mook products take their groups from the tag DB and other products from qualified-info
 * lists. Both paths drop the viewed product itself and hidden content.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import android.text.TextUtils;

import com.ixvano.dmagazine.introduction.MagazineRelatedInfo;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbTagDb;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbNameFormatV2;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * 読了モーダルの表示に必要なデータの取得を行う。
 * Async、Syncメソッドを混じって作成しているので、Syncメソッドはbackgroundのスレッドで処理すること。
 */
public class ViewerFinishedModalManager {

    /**
     * Package-private, so only code in this package can create a manager.
     */
    ViewerFinishedModalManager() {
    }

    /**
     * 読了モーダル表示に必要なデータを取得する。
     * DB操作などがあるため、backgroundのスレッドで処理される。
     *
     * @param lastViewedProduct 直近に閲覧している商品のProdut
     * @param callback          処理結果を返す
     */
    public void getModalData(Product lastViewedProduct, final GetModalDataCallback callback) {

        // A fresh executor is made on every call, so two calls run side by side on separate
        // threads and share no state.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            ViewerFinishedModalData modalData = new ViewerFinishedModalData();

            // The series tag id is used only for the favorite check in the non-mook branch.
            String tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(lastViewedProduct);
            boolean isMook = MetadataManager.isMookContentForViewer(lastViewedProduct);
            PlanSwitch favoriteSwitch = BehaviorManager.getPlanSwitchWithKey("favorite");

            // 一旦Productの情報入れておく。
            modalData.mModalViewerContent.mViewerProduct = lastViewedProduct.clone();

            if (isMook) {
                // 表示しない
                modalData.mModalViewerContent.mIsContentViewVisible = false;
                // Mookはシリーズ別
                modalData.mGenreContents = getSeriesContentsForMookSync(lastViewedProduct);

            } else {
                // カラムの見出し
                if (favoriteSwitch == PlanSwitch.LOGIN
                    || (!FavoriteManager.hasData(tagId)
                        && favoriteSwitch != PlanSwitch.NONE)) {
                    // Visible when the favorite switch is LOGIN, or when the series has no
                    // favorite entry and the switch is not NONE. For example, switch NONE with no
                    // favorite gives hidden, and switch LOGIN with a favorite gives visible.
                    modalData.mModalViewerContent.mIsContentViewVisible = true;
                } else {
                    modalData.mModalViewerContent.mIsContentViewVisible = false;
                }

                // Magazineはジャンル別
                modalData.mGenreContents = getGenreContentsForMagazineSync(lastViewedProduct);
            }

            // 既刊紹介
            modalData.mBackNumberContents = getBackNumberContentsSync(lastViewedProduct);

            // Runs on the executor thread, not on the caller's thread, so a caller that touches
            // views must post the result back itself.
            callback.onFinished(modalData);
        });
        // shutdown does not cancel the task already submitted; it only stops new tasks, so the
        // thread ends once the task completes.
        executor.shutdown();
    }

    /**
     * Blocks while it looks up each matching tag in turn, in the order loadTagIds returned them.
     * It adds one group per tag whose product list is non-empty, so a tag with no usable products
     * leaves no group.
     */
    private List<ViewerFinishedModalData.ModalGenreContents> getGenreContentsForMagazineSync(Product lastViewedProduct) {

        final List<ViewerFinishedModalData.ModalGenreContents> results = new ArrayList<>();

        List<String> tagCodeList = Collections.singletonList("1A33");

        List<String> tagIdList = loadTagIds(lastViewedProduct, tagCodeList);

        if (CollectionUtility.isEmpty(tagIdList)) {
            Timber.d("tagIdList is empty.");
            // The empty list is returned as is and is only assigned to the modal data by the
            // caller.
            return Collections.emptyList();
        }

        for (String tagId : tagIdList) {

            // A new latch for each tag makes each lookup finish before the next one starts. The
            // await also makes the callback's write to results visible to this thread, even though
            // the list is a plain ArrayList.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            getProductsFromQualifiedInfo(tagId, lastViewedProduct, (tagName, productList) -> {

                if (!CollectionUtility.isEmpty(productList)) {

                    ViewerFinishedModalData.ModalGenreContents recommendAreaInfo
                            = new ViewerFinishedModalData.ModalGenreContents();
                    recommendAreaInfo.mTagName = tagName;
                    recommendAreaInfo.mList = productList;
                    results.add(recommendAreaInfo);
                }

                // countDown must be reached on every path, including the empty-list case, or the
                // await below would block this thread forever.
                countDownLatch.countDown();
            });

            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                Timber.e(e, "CountDownLatch error.");
            }

        }
        return results;
    }

    /**
     * Mirrors the magazine variant, but it uses a different single tag code and reads the products
     * from the tag DB instead of qualified info.
     */
    private List<ViewerFinishedModalData.ModalGenreContents> getSeriesContentsForMookSync(Product lastViewedProduct) {

        final List<ViewerFinishedModalData.ModalGenreContents> results = new ArrayList<>();

        List<String> tagCodeList = Collections.singletonList("1A20");

        List<String> tagIdList = loadTagIds(lastViewedProduct, tagCodeList);

        if (CollectionUtility.isEmpty(tagIdList)) {
            Timber.d("tagIdList is empty.");
            return Collections.emptyList();
        }

        for (String tagId : tagIdList) {

            CountDownLatch countDownLatch = new CountDownLatch(1);
            getProductsFromTagDb(tagId, lastViewedProduct, (tagName, productList) -> {

                if (!CollectionUtility.isEmpty(productList)) {

                    ViewerFinishedModalData.ModalGenreContents recommendAreaInfo
                            = new ViewerFinishedModalData.ModalGenreContents();
                    recommendAreaInfo.mTagName = tagName;
                    recommendAreaInfo.mList = productList;
                    results.add(recommendAreaInfo);
                }

                countDownLatch.countDown();
            });

            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                Timber.e(e, "CountDownLatch error.");
            }

        }
        return results;
    }

    /**
     * A single wait covers the whole introduction lookup. A null list, which is what an error
     * produces, leaves the result empty.
     */
    private List<ViewerFinishedModalData.ModalBackNumberContents> getBackNumberContentsSync(Product lastViewedProduct) {

        final List<ViewerFinishedModalData.ModalBackNumberContents> results = new ArrayList<>();

        CountDownLatch countDownLatch = new CountDownLatch(1);

        // countDown is called whether or not the list is empty, so the await always returns once
        // the callback fires.
        getIntroductionList(lastViewedProduct, list -> {

            if (!CollectionUtility.isEmpty(list)) {
                results.addAll(list);
            }

            countDownLatch.countDown();
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "CountDownLatch error.");
        }

        return results;
    }

    /**
     * On an error it reports null. Otherwise it turns each related info into a group of Products
     * and skips null infos. Mook products are always kept, while non-mook products whose series
     * tag is hidden are dropped. A group that ends up empty is left out, so the reported list may
     * be empty but is never null on success.
     */
    private void getIntroductionList(Product product, final GetIntroductionListCallback callback) {

        TopViewRelation.getIntroductionList(product, (magazineIntroductionInfoList, e) -> {
            if (e != null) {
                Timber.w("exception of TopViewRelation#getIntroductionList. message=%s", e.getMessage());
                callback.onFinished(null);
                return;
            }

            List<ViewerFinishedModalData.ModalBackNumberContents> magRelatedBackContentInfos = new ArrayList<>();

            for (MagazineRelatedInfo relatedInfo : magazineIntroductionInfoList.getRelatedInfoList()) {

                if (relatedInfo == null) {
                    Timber.d("relatedInfo is null.");
                    continue;
                }

                List<Product> productList = new ArrayList<>();

                for (Metadata3x metadata3x : relatedInfo.getList()) {

                    String productId = metadata3x.getProductId();
                    String segmentNo = metadata3x.getSegmentNo();

                    // Each entry becomes a Product from just its product id and segment number.
                    Product tmpProduct = new Product(productId, segmentNo);

                    // Mookは隠さない
                    if (!MetadataManager.isMookContentForViewer(tmpProduct)) {
                        // 隠しコンテンツは表示しない
                        String tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(tmpProduct);
                        if (HideManager.hasData(tagId)) {
                            Timber.d("Hide content. product=%s", tmpProduct);
                            continue;
                        }
                    }
                    productList.add(tmpProduct);
                }

                if (!CollectionUtility.isEmpty(productList)) {

                    ViewerFinishedModalData.ModalBackNumberContents magRelatedBackContentInfo
                            = new ViewerFinishedModalData.ModalBackNumberContents();
                    magRelatedBackContentInfo.mTagName = relatedInfo.getName();
                    magRelatedBackContentInfo.mList = productList;
                    magRelatedBackContentInfos.add(magRelatedBackContentInfo);
                }

                // Logged even when the group was dropped for being empty.
                Timber.d("get list size [%d]", productList.size());
            }

            callback.onFinished(magRelatedBackContentInfos);
        });
    }

    /**
     * Reads the NAME_2 value for the tag and reports it through the callback. It reports (null,
     * null) when there is no record and (name, null) when the record has no value. Otherwise it
     * reports the name together with the products that pass three filters: the product is not the
     * one being viewed, it has SUB qualified content, and its series is not hidden.
     */
    public void getProductsFromTagDb(final String tagId, final Product viewerProduct, final GetProductsCallback callback) {

        CoaDbTagDb coaDbTagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, tagId);
        coaDbTagDb.setCheckUpdate(true);

        coaDbTagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
            @Override
            public void onFinished(CoaDbNameFormatV2 result, boolean bUpdated) {

                if (result == null) {
                    Timber.d("result is null. callback empty list.");
                    callback.onFinished(null, null);
                    return;
                }

                String tagName = result.getName();
                CoaDbNameFormatV2.Value value = result.getValue();

                if (value == null) {
                    Timber.d("value is null. callback empty list.");
                    callback.onFinished(tagName, null);
                    return;
                }

                List<Product> productList = new ArrayList<>();

                for (CoaDbNameFormatV2.Value.Ids ids : value.getIds()) {

                    String productId = ids.getId();
                    String segmentNo = ids.getSegmentNo();

                    Product tmpProduct = new Product(productId, segmentNo);

                    // 閲覧中のProductと同じであれば除外
                    if (isSameProduct(viewerProduct, tmpProduct)) {
                        Timber.d("The same Product as the Viewer-launched Product. product=%s", tmpProduct);
                        continue;
                    }

                    // Keeps only products that have qualified content for the SUB service.
                    if (MetadataWrapper.getQualifiedContent(tmpProduct, ServiceSelect.SUB) == null) {
                        Timber.d("not in QualifiedInfo. product=%s", tmpProduct);
                        continue;
                    }

                    // 隠しコンテンツはシリーズのtagIdから判断して除外する
                    String tagIdByProduct = MetadataManager.getInstance().convertProductIdToSeriesTagId(tmpProduct);
                    if (HideManager.hasData(tagIdByProduct)) {
                        Timber.d("Hide content. product=%s", tmpProduct);
                        continue;
                    }

                    productList.add(tmpProduct);
                }

                Timber.d("get list size [%d]", productList.size());
                callback.onFinished(tagName, productList);
            }
        });
    }

    /**
     * Reports (null, null) when the product list is missing. The tag name comes from the SUB tag
     * map and can be null when the tag is absent from that map, while the products are still
     * reported.
     */
    private void getProductsFromQualifiedInfo(final String tagId, final Product viewerProduct, final GetProductsCallback callback) {

        ProductsManager.getInstance().getListWithTagId(tagId, -1, (productIdName) -> {

            if (productIdName == null) {
                Timber.d("result is null. callback empty list.");
                callback.onFinished(null, null);
                return;
            }

            String tagName = null;
            JsonQualifiedInfo tagInfo = MetadataWrapper.getTagMapTagId(ServiceSelect.SUB)
                    .get(tagId);
            if (tagInfo != null) {
                tagName = tagInfo.getName();
            }

            List<Product> productList = new ArrayList<>();

            for (Map<String, Object> map : productIdName) {

                String productId;
                String segmentNo;
                String type;
                String isHide;

                // A non-String value in any of the four fields skips the whole entry.
                try {
                    productId = (String) map.get("id");
                    segmentNo = (String) map.get("segment_no");
                    type = (String) map.get("type");
                    isHide = (String) map.get("isHide");
                } catch (ClassCastException e) {
                    Timber.e(e, "cast exception.");
                    continue;
                }

                if (productId == null || segmentNo == null) {
                    Timber.d("value is null. id=%s", productId);
                    continue;
                }

                // TextUtils.equals is null-safe, so an entry with no isHide value is kept; only
                // the exact string "1" hides it.
                if (TextUtils.equals(isHide, "1")) {
                    Timber.d("Hide contents. id=%s", productId);
                    continue;
                }

                // Only entries of the PRODUCT_ID type become Products. Other types are logged and
                // dropped.
                if (TextUtils.equals(type, JsonQualifiedInfoIds.Type.PRODUCT_ID.toString())) {

                    Product tmpProduct = new Product(productId, segmentNo);

                    // 閲覧中のProductと同じであれば除外
                    if (isSameProduct(viewerProduct, tmpProduct)) {
                        Timber.d("The same Product as the Viewer-launched Product. product=%s", tmpProduct);
                        continue;
                    }

                    productList.add(tmpProduct);
                } else {
                    Timber.d("not support type[%s]", type);
                }
            }

            Timber.d("get list size [%d]", productList.size());
            callback.onFinished(tagName, productList);
        });
    }

    /**
     * Works on a clone, so the sync update changes the copy and not the caller's product. The
     * content-info lookup below then uses the clone's content code.
     */
    private List<String> loadTagIds(Product product, List<String> tagCodeList) {

        Product clonedProduct = product.clone();
        // Download content infoで情報を取得する
        ProductsManager.getInstance().updateDlContentCodeSync(
                clonedProduct,
                DownloadRequest.Priority.URGENT);

        ProductInfo metadata3x = ProductsManager.getInstance().getProductInfo(clonedProduct);

        List<ProductInfo.Tags> tagsList = null;
        if (metadata3x != null) {
            ProductInfo.ContentInfo contentInfo = metadata3x.getContentInfo()
                    .get(clonedProduct.getContentCode());
            if (contentInfo != null) {
                tagsList = contentInfo.getTags();
            }
        }

        // This also covers a missing ProductInfo and a missing content info entry, because
        // tagsList stays null in both cases.
        if (CollectionUtility.isEmpty(tagsList)) {
            Timber.d("not tags.");
            return Collections.emptyList();
        }

        List<String> tagIdList = new ArrayList<>();

        // Worked out once per call, since the plan id is the same for every tag.
        String servicePlanId = decideServicePlanId();

        for (ProductInfo.Tags tags : tagsList) {

            String tagInfo = tags.getTagInfo();

            for (String tagCode : tagCodeList) {

                boolean isTargetTag = TextUtils.equals(tags.getTagCode(), tagCode);

                // A tag matches when its code equals a listed code and its tagInfo is empty or
                // equals the plan id. For example, a tag with an empty tagInfo is taken under any
                // plan, while a tag with a different non-empty tagInfo is skipped.
                if (isTargetTag && (StringUtility.isNullOrEmpty(tagInfo) || TextUtils
                        .equals(tagInfo, servicePlanId))) {

                    Timber.d("tagCode:%s, tagInfo:%s, tagId:%s", tags.getTagCode(), tags
                            .getTagInfo(), tags.getTagId());
                    tagIdList.add(tags.getTagId());
                }
            }
        }

        return tagIdList;
    }

    /**
     * Maps the two listed plan ids to a single shared id before the comparison with tag info.
     * Every other plan id is returned unchanged.
     */
    private String decideServicePlanId() {

        String servicePlanID = ServiceManager.getInstance().getServicePlanId(AccountType.SUB);

        switch (servicePlanID) {
            case "DM441-0001":
                // Fall through
            case "DM000-0001":
                servicePlanID = "DM111-0001";
                break;

            default:
                /* Through */
        }

        return servicePlanID;
    }

    /**
     * Compares by product id and segment number with null-safe equality, so two products that both
     * have a null segment number count as the same.
     */
    private boolean isSameProduct(Product viewerProduct, Product tmpProduct) {
        return TextUtils.equals(tmpProduct.getProductId(), viewerProduct.getProductId())
                && TextUtils.equals(tmpProduct.getSegmentNo(), viewerProduct.getSegmentNo());
    }

    interface GetModalDataCallback {
        void onFinished(ViewerFinishedModalData modalData);
    }

    /**
     * Either argument may be null, as the producers above show; receivers check the list with
     * CollectionUtility.isEmpty.
     */
    interface GetProductsCallback {
        void onFinished(String tagName, List<Product> productList);
    }

    interface GetIntroductionListCallback {
        void onFinished(List<ViewerFinishedModalData.ModalBackNumberContents> infoList);
    }
}
