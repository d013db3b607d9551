/*
 * Adapts the callback-based ProductsManager singleton into the Cy* domain types behind
 * CyProductRepository. Most fetch methods queue a task on CyThreadManager that calls
 * ProductsManager, and in its completion callback they check a cancellation token, translate the
 * raw maps or info objects, and then call the caller's callback; a cancelled token means the
 * caller's callback is silently never invoked. Caller-supplied tokens govern most methods, but
 * fetchRichOwnedList uses an internal release token from mCancellationTokenSource, guarded by
 * mSynchronizedObject. After release() cancels that source and sets it to null, later
 * fetchRichOwnedList calls get an already-cancelled token and never report. fetchListWithTagId
 * builds a per-call translator from the factory, which sets both the server fetch limit and the
 * conversion used by translateProducts.
 */
package com.ixvano.dmagazine.cyclone.data;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomTagIdSpecification;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;
import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationToken;
import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationTokenSource;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.product.CyOwnedProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyOwnedProducts;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.product.implement.CyImmutableProductInfo;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyNormalTagInfo;
import com.ixvano.dmagazine.cyclone.data.translator.CyOwnedProductTranslator;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslator;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslatorFactory;
import com.ixvano.dmagazine.cyclone.data.translator.CyTagEntityTranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.history.SortDataType;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;

/**
 * 電子コミック雑誌のコンテンツを提供するリポジトリの実装クラスです。
 */
public class CyProductRepositoryImplement implements CyProductRepository {

    /**
     * Produces a fresh CyProductTranslator for each fetchListWithTagId call, built from that
     * call's tag ID, month limit and filters.
     */
    private final CyProductTranslatorFactory mProductTranslatorFactory;
    /**
     * Used only by fetchRichOwnedList to convert each RichOwnedProductInfo; entries it turns into
     * null are dropped from the result.
     */
    private final CyOwnedProductTranslator mOwnedProductTranslator;
    /**
     * Lock for every read and write of mCancellationTokenSource, so release() and
     * getReleaseToken() cannot interleave between the null check and the cancel or get.
     */
    private final Object mSynchronizedObject = new Object();
    /**
     * カスタムタグID表現抽象への依存。
     */
    private CyCustomTagIdSpecification mCustomTagIdSpecification;
    /**
     * リリース用キャンセルトークン用ソース。<br>
     * nullのときリリース状態です。
     */
    private CyCancellationTokenSource mCancellationTokenSource;

    /**
     * コンストラクタ。
     *
     * @param productTranslatorFactory     提供すべきProductの実体のTranslatorを提供するフレームワークです。
     * @param ownedProductTranslator       未購入含めたProductの実体のTranslatorです。
     * @param customTagIdSpecification カスタムタグID表現抽象。
     */
    public CyProductRepositoryImplement(CyProductTranslatorFactory productTranslatorFactory,
                                        CyOwnedProductTranslator ownedProductTranslator,
                                        CyCustomTagIdSpecification customTagIdSpecification) {
        mProductTranslatorFactory = productTranslatorFactory;
        mOwnedProductTranslator = ownedProductTranslator;
        mCustomTagIdSpecification = customTagIdSpecification;
        // Starts in the non-released state: a live source whose token is not yet cancelled.
        mCancellationTokenSource = new CyCancellationTokenSource();
    }

    /**
     * リソースを破棄します。<br>
     * インスタンスの不必要な状態が解放され以降の非同期呼び出しは無効になります。<br>
     * 再度使用するときは作り直してください。
     */
    @Override
    public void release() {
        // Only the internal release token is cancelled, so only fetchRichOwnedList deliveries
        // stop; tokens that callers pass to the other methods are unaffected. A second call does
        // nothing because the source is already null.
        cancelReleaseToken();
    }

    /**
     * タグID配列を取得します。
     *
     * @param ZkpLogDispTabNo0 ZkpLOGDispTabNo0パラメーター。
     * @param cancellationToken キャンセルトークン。不要な場合はnullを渡してください。
     * @param callback             呼び出し元処理にタグIDリストを通知するコールバックです。
     */
    @Override
    public void fetchTagIdListWithTabId(String ZkpLogDispTabNo0, CyCancellationToken cancellationToken,
            TagIdListCallback callback) {
        // Checked before any work, so a request cancelled up front never reaches ProductsManager.
        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
            // キャンセルリクエストはコールバックを通知しない。
            return;
        }

        // A null tab parameter answers at once, on the calling thread, with an empty list and no
        // ProductsManager request.
        if (ZkpLogDispTabNo0 == null) {
            if (callback != null) callback.onFinished(Collections.<CyTagEntity>emptyList());
            return;
        }

        // Unlike the other fetches, this request is issued directly from the caller's thread
        // without CyThreadManager; the lambda runs when ProductsManager completes, and the token
        // is checked again there.
        ProductsManager.getInstance().getTagListWithTabId(ZkpLogDispTabNo0, (List<Map<String, Object>> tagMapList) -> {
            // 非同期完了

            if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                // キャンセルリクエストはコールバックを通知しない。
                return;
            }

            // A null or empty map list yields an empty list, never null, for the callback.
            List<CyTagEntity> tagEntityList = new ArrayList<>();
            if (!CyCollections.isNullOrEmpty(tagMapList)) {
                // One translator instance is reused for every map in this response.
                CyTagEntityTranslator cyTagEntityTranslator = new CyTagEntityTranslator();
                for (Map<String, Object> map : tagMapList) {
                    // Null maps and maps the translator cannot convert are skipped; for example,
                    // three maps with one null and one untranslatable give a list of one entity.
                    if (map == null) continue;
                    CyTagEntity cyTagEntity = cyTagEntityTranslator.toTagEntity(map);
                    if (cyTagEntity == null) continue;
                    tagEntityList.add(cyTagEntity);
                }
            }
            if (callback != null) callback.onFinished(tagEntityList);
        });
    }

    /**
     * タグIDからタグ情報を取得します。
     *
     * @param tagId    タグID。
     * @param isUpdate 更新の有無。
     * @param cancellationToken       キャンセルトークン。不要な場合はnullを渡してください。
     * @param callback                  タグ情報をコールバックで受け取ります。
     */
    @Override
    public void fetchTagInfoWithTagId(final String tagId,
                                      final boolean isUpdate,
                                      final CyCancellationToken cancellationToken,
                                      final TagInfoCallback callback) {
        // The ProductsManager call is made from a worker task queued on CyThreadManager, so this
        // method returns before any result arrives.
        CyThreadManager.getInstance().addThreadSimple(new Runnable() {
            @Override
            public void run() {
                ProductsManager.getInstance().getTagInfoWithTagId(tagId, isUpdate, new ProductsManager.TagInfoCallback() {
                    @Override
                    public void onFinished(Map<String, Object> tagInfo) {
                        // 非同期完了

                        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                            // キャンセルリクエストはコールバックを通知しない。
                            return;
                        }

                        if (callback != null) {
                            // The raw tag map is wrapped without checking it, and the wrapper is
                            // built only when there is a callback to receive it.
                            CyNormalTagInfo cyNormalTagInfo = new CyNormalTagInfo(tagInfo);
                            callback.onFinished(cyNormalTagInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * 引数で受け取ったタグIDの電子コミック雑誌リストを最大件数まで返却します。
     *
     * @param tagId                       タグID。
     * @param maxProductCount             取得件数の最大数。指定しない場合は-1を指定してください。
     * @param limitMonthCount             指定月(前)数
     * @param cancellationToken       キャンセルトークン。不要な場合はnullを渡してください。
     * @param conditionTranslatorList    Productフィルタリング条件リスト。
     * @param callback                    呼び出し元処理に電子コミック雑誌リストを通知するコールバックです。
     */
    @Override
    public void fetchListWithTagId(final String tagId,
                                   final int maxProductCount,
                                   final byte limitMonthCount,
                                   final CyCancellationToken cancellationToken,
                                   List<CyProductFilter> conditionTranslatorList,
                                   final ProductListCallback callback) {

        // The same translator instance is used both for the fetch limit and for converting the
        // results, so both follow the rules of this call's tag ID, month limit, filters and custom
        // tag specification.
        final CyProductTranslator productTranslator = mProductTranslatorFactory.create(tagId,
                limitMonthCount, conditionTranslatorList, mCustomTagIdSpecification);

        // The count sent to ProductsManager comes from the translator's getLimitForFetchList,
        // while the final cap on the returned list is still maxProductCount, applied in
        // translateProducts.
        fetchListWithTagIdImplement(tagId,
                productTranslator.getLimitForFetchList(maxProductCount),
                new ProductsManager.QualifiedListCallback() {
                    @Override
                    public void onFinished(List<Map<String, Object>> productMapList) {
                        // ↓↓↓（非同期）↓↓↓

                        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                            // キャンセルリクエストはコールバックを通知しない。
                            return;
                        }

                        if (callback != null) {
                            // Translation runs on whatever thread ProductsManager uses to deliver
                            // the completion, after the cancellation check.
                            callback.onFinished(translateProducts(productMapList, productTranslator, maxProductCount));
                        }
                    }
                });
    }

    /**
     * 電子雑誌コンテンツ情報を取得します。
     *
     * @param ZkpLogDispItmNo0        ZkpLOGDispItmNo0パラメーター。
     * @param ZkpLogDispItmDispYmd0   ZkpLOGDispItmDispYmd0パラメーター。
     * @param cancellationToken 　キャンセル検知用トークン。
     * @param callback           コンテンツ情報をコールバックで受け取ります。
     */
    @Override
    public void fetchProductInfo(final String ZkpLogDispItmNo0, final String ZkpLogDispItmDispYmd0,
            final CyCancellationToken cancellationToken, final ProductInfoCallback callback) {
        // As with the tag info fetch, the request runs inside a CyThreadManager task and results
        // come back through the nested callback.
        CyThreadManager.getInstance().addThreadSimple(new Runnable() {
            @Override
            public void run() {
                ProductsManager.getInstance().getProductInfo(ZkpLogDispItmNo0, ZkpLogDispItmDispYmd0, new ProductsManager.ProductCallback() {
                    @Override
                    public void onFinished(ProductInfo.ContentInfo data) {
                        // 非同期完了

                        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                            // キャンセルリクエストはコールバックを通知しない。
                            return;
                        }

                        if (callback != null) {
                            // The ContentInfo is wrapped without checking it, and only when a
                            // callback exists.
                            CyImmutableProductInfo cyImmutableProductInfo = new CyImmutableProductInfo(data);
                            callback.onFinished(cyImmutableProductInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * 購入リストを取得します。
     *
     * @param callback    呼び出し元処理に購入済み商品リストを通知するコールバックです。
     */
    @Override
    public void fetchRichOwnedList(OwnedProductsCallback callback) {
        // Captured before the task is queued. If release() already happened, this token is already
        // cancelled and nothing is ever reported; if release() comes later, it cancels this same
        // token because it comes from the same source.
        final CyCancellationToken cancellationToken = getReleaseToken();

        CyThreadManager.getInstance().addThreadSimple(new Runnable() {
            @Override
            public void run() {
                ProductsManager.getInstance().getRichOwnedList(new ProductsManager.RichOwnedCallback() {
                    @Override
                    public void onFinished(List<RichOwnedProductInfo> richOwnedList) {
                        // ↓↓↓（非同期）↓↓↓

                        List<CyOwnedProduct> translatedList = new ArrayList<>(richOwnedList.size());
                        // Cancellation is rechecked for each item, so a release during the loop
                        // stops translation early and the partial list is discarded without
                        // calling back.
                        for (RichOwnedProductInfo richOwnedProductInfo : richOwnedList) {

                            if (cancellationToken.isCancellationRequested()) {
                                return;
                            }

                            // A null translation result is skipped rather than stored, so the
                            // wrapped list holds only converted products.
                            CyOwnedProduct ownedProduct = mOwnedProductTranslator.toOwnedProduct(richOwnedProductInfo);
                            if (ownedProduct == null) continue;

                            translatedList.add(ownedProduct);
                        }

                        // 購入済み商品リストとして格納。
                        CyOwnedProducts ownedProducts = new CyOwnedProducts(translatedList);

                        if (callback != null) {
                            // A final check right before delivery covers a release that happened
                            // after the loop finished.
                            if (cancellationToken.isCancellationRequested()) {
                                return;
                            }
                            callback.onFinished(ownedProducts);
                        }
                        // ↑↑↑（非同期）↑↑↑
                    }
                }); // getRichOwnedList()
            }
        }); // new Runnable()
    }

    /**
     * 閲覧履歴からタグIDリストを取得します。
     *
     * @param callback 取得したタグIDリストを取得するコールバック
     */
    @Override
    public void fetchReadingHistoryIdList(CyCallbackOnFinishedWith<Map<SortDataType, List<String>>> callback) {
        // This method takes no cancellation token and does not use the release token, so the
        // callback, if non-null, is always called once the task runs.
        CyThreadManager.getInstance().addThreadSimple(new Runnable() {
            @Override
            public void run() {
                // The result map always holds exactly these three keys, each mapped to a non-null
                // list that may be empty.
                List<SortDataType> sortTypeList = Arrays.asList(
                        SortDataType.SORT_TYPE_BIG_GENRE,
                        SortDataType.SORT_TYPE_SERIES,
                        SortDataType.SORT_TYPE_CREATOR);
                Map<SortDataType, List<String>> map = new HashMap<>();

                for (SortDataType sortType : sortTypeList) {
                    // ソート済みリストを独自リストで作り直し。
                    // 空の要素があるとき、除去してしまおう。
                    List<String> idList = new ArrayList<>();
                    // A null history list is treated as empty, and null IDs are dropped; for
                    // example [a, null, b] becomes [a, b].
                    List<String> tempIdList = ProductsManager.getInstance().sortReadingHistoryList(sortType);
                    if (tempIdList != null) {
                        for (String id : tempIdList) {
                            if (id == null) continue;
                            idList.add(id);
                        }
                    }
                    map.put(sortType, idList);
                }

                // The copy is shallow: the caller gets a new map, but the ID lists inside are the
                // same list objects built above.
                if (callback != null) {
                    // 作成したHashMapを直接渡さず、コピーを渡す。
                    callback.onFinished(new HashMap<>(map));
                }
            }
        });
    }

    /**
     * 引数のタグIDに紐づく最新号の電子コミック雑誌IDとセグメント番号を返します。
     *
     * @param tagId        タグID。
     * @param reGetTagInfo タグ情報の再取得を行う場合: true, 行わない場合: false
     * @param cancellationToken 　キャンセル検知用トークン。
     * @param callback      最新号のIDとセグメント番号を通知するコールバックです。
     */
    @Override
    public void fetchPriorIdWithTagId(final String tagId,  final boolean reGetTagInfo, final CyCancellationToken cancellationToken, final ProductIdAndSegmentNoCallback callback) {
        // The prior ID lookup is a static ProductsManager method and runs inside a CyThreadManager
        // task like the other fetches.
        CyThreadManager.getInstance().addThreadSimple(new Runnable() {
            @Override
            public void run() {
                ProductsManager.getPriorIdWithTagId(tagId, reGetTagInfo, new ProductsManager.priorIdWithTagIdCallBack() {
                    @Override
                    public void onFinished(String productId, String segmentNo) {
                        // 非同期完了

                        if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                            // キャンセルリクエストはコールバックを通知しない。
                            return;
                        }

                        if (callback != null) {
                            // productId and segmentNo are passed through unchanged, including any
                            // null values ProductsManager supplies.
                            callback.onFinished(productId, segmentNo);
                        }
                    }
                });
            }
        });
    }

    /**
     * 商品リスト取得。
     * <p>商品取得関連の各APIで利用。</p>
     * <p>クラスの非同期処理メソッドで共用します。</p>
     *
     * @param tagId        タグID。
     * @param maxCount     商品リスト最大件数。
     * @param fetchHandler 非同期コールバック処理。
     */
    private void fetchListWithTagIdImplement(String tagId, int maxCount, ProductsManager.QualifiedListCallback fetchHandler) {
        // The single place that issues the tag list request; fetchListWithTagId reaches
        // ProductsManager only through here.
        ProductsManager.getInstance().getListWithTagId(tagId, maxCount, fetchHandler);
    }

    /**
     * リポ内共通の非同期コールバック返却処理。
     *
     * @param productMapList     logic側の商品リスト。
     * @param productTranslator 呼び出し元で利用したProduct実値のTranslator。
     * @param maxProductCount   商品リスト最大件数指定(無制限なら負数を指定)。
     * @return 変換結果を返します。
     */
    @Override
    public List<CyProduct> translateProducts(List<Map<String, Object>> productMapList, CyProductTranslator productTranslator, int maxProductCount) {
        // Always returns a new mutable list and never null, even for null input.
        List<CyProduct> translatedList = new ArrayList<>();
        if (productMapList == null) return translatedList;
        // A cap of 0 returns empty without translating anything; a negative cap means no limit.
        if (maxProductCount == 0) return translatedList;

        for (Map<String, Object> productMap : productMapList) {
            // productTranslator is dereferenced for each map, so it must be non-null whenever the
            // list is non-null and the cap is not 0.
            CyProduct newProduct = productTranslator.toProduct(productMap);
            if (newProduct == null) continue;
            translatedList.add(newProduct);

            // Only successfully translated items count toward the cap. For example, with a cap of
            // 2 and maps [A, X untranslatable, B, C], A gives size 1, X is skipped, and B gives
            // size 2, which returns [A, B]; C is never translated. A negative cap makes this test
            // always false.
            if (0 <= maxProductCount && maxProductCount <= translatedList.size()) return translatedList;
        }

        return translatedList;
    }

    /**
     * リリース用キャンセルトークンをキャンセル指定します。<br>
     * 同期します。
     */
    private void cancelReleaseToken() {
        synchronized (mSynchronizedObject) {
            // Already released: repeated release() calls return here and change nothing.
            if (mCancellationTokenSource == null) return;
            mCancellationTokenSource.cancel();
            // Null marks the released state, which getReleaseToken() reads in order to hand out
            // pre-cancelled tokens.
            mCancellationTokenSource = null;
        }
    }

    /**
     * リリース用キャンセルトークンを取得します。<br>
     * 同期します。<br>
     * すでにリリース状態の場合、キャンセルリクエスト状態のトークンを返します。
     *
     * @return リリース用キャンセルトークン
     */
    private CyCancellationToken getReleaseToken() {
        // 一応、同期処理。
        synchronized (mSynchronizedObject) {
            // リリース状態。
            if (mCancellationTokenSource == null) {
                // リリース用キャンセルトークンのソースを用意。
                CyCancellationTokenSource tokenSource = new CyCancellationTokenSource();
                // リリース状態なので、即座にキャンセル指定しておく。
                tokenSource.cancel();
                // キャンセル指定した状態のトークンを返す。
                return tokenSource.getToken();
            }

            // Live token that becomes cancelled once release() runs.
            return mCancellationTokenSource.getToken();
        }
    }

}
