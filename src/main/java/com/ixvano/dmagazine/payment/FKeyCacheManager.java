/*
 * Wraps FKeyCache on two levels. execute turns a Product and AccountType into request data, calls
 * the API and maps the response's result string to a ResponseCode. executeFKeyCache decides
 * whether the API is needed at all, applies the outcome to the product and reports the fragment
 * key or null through FKeyCacheFinishedCallback. A successful lookup stores the key with
 * ContentKey and marks the product temporarily owned, which makes a later executeFKeyCache call
 * for the same product skip the API.
 */
package com.ixvano.dmagazine.payment;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.key.ContentKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import okhttp3.Response;

import timber.log.Timber;

public class FKeyCacheManager {

    /**
     * レスポンスコード
     */
    public enum ResponseCode {
        /** 成功 */
        SUCCESS,
        /** 製品情報が存在しない */
        NO_PRODUCT_DATA,
        /** リクエストパラメータエラー */
        REQUEST_PARAM_ERROR,
        /** サーバーエラー */
        SERVER_ERROR
    }

    /** レスポンスコードのMap */
    private static Map<String, ResponseCode> sResponseCodeMap =
            new HashMap<String, ResponseCode>() {
                {
                    // Keys are the exact result strings of the response. A code missing from this
                    // map gives null from get and is reported as a failure instead of reaching
                    // onSuccess. For example, "40000" maps to REQUEST_PARAM_ERROR and is still
                    // delivered through onSuccess, which leaves callers to treat it as an error.
                    put("00000", ResponseCode.SUCCESS);
                    put("00001", ResponseCode.NO_PRODUCT_DATA);
                    put("40000", ResponseCode.REQUEST_PARAM_ERROR);
                    put("50000", ResponseCode.SERVER_ERROR);
                }
            };

    private FKeyCacheManager() {
    }

    public static void execute(final Product product, AccountType accountType,
            final OnResultListener listener) {
        // Both values are needed to build the account id, service code and product fields of the
        // request.
        if (product == null || accountType == null) {
            Timber.e("product or accountType is null.");
            listener.onFailure();
            return;
        }

        // API実行
        FKeyCache.execute(createRequestData(product, accountType),
                new FKeyCache.OnFinishListener() {
                    @Override
                    public void onResponse(Response response) {
                        try {
                            if (response == null) {
                                Timber.e("response is null.");
                                listener.onFailure();
                                return;
                            }

                            // body().string() reads the whole body and closes it; an IOException
                            // here or a parse exception below lands in the catch and becomes
                            // onFailure. The HTTP status code is not consulted, so only the result
                            // field in the body decides the outcome.
                            String json = response.body().string();
                            Timber.d("onResponse: responseJson = %s", json);

                            // JSON形式の文字列をResponseDataに変換
                            FKeyCache.ResponseData responseData =
                                    JsonUtility.parseJson(json, FKeyCache.ResponseData.class);
                            if (responseData == null) {
                                Timber.e("responseData is null.");
                                listener.onFailure();
                                return;
                            }

                            // HashMap.get accepts null, so a response without a "result" key ends
                            // in the null check below rather than throwing an exception.
                            ResponseCode responseCode = sResponseCodeMap.get(responseData.mResult);
                            Timber.d("onResponse: ResponseCode = %s", responseCode);
                            if (responseCode == null) {
                                listener.onFailure();
                                return;
                            }

                            // Every mapped code, including the error codes, is passed to
                            // onSuccess.
                            listener.onSuccess(responseCode, responseData);
                        } catch (Exception e) {
                            // This catch also receives exceptions thrown from listener.onSuccess,
                            // in which case onFailure runs after onSuccess has already been
                            // entered.
                            Timber.e("onResponse: Exception = %s", e);
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        listener.onFailure();
                    }
                });
    }

    private static FKeyCache.RequestData createRequestData(Product product,
            AccountType accountType) {
        // Account id and service code come from the session and service singletons for the given
        // account type, while product id and content code come from the product passed in. Null
        // values are left out of the JSON by the mapper.
        String accountId = SessionManager.getInstance().getAccountId(accountType);
        String serviceCode = ServiceManager.getInstance().getServiceCode(accountType);

        FKeyCache.RequestData data = new FKeyCache.RequestData();
        data.mAccountId = accountId;
        data.mServiceCode = serviceCode;
        data.mProductId = product.getProductId();
        data.mContentCode = product.getContentCode();
        return data;
    }

    /**
     * 必要な場合のみ購入済みコンテンツのFragment Keyキャッシュを取得する
     *
     * @param product 製品
     * @param accountType アカウント種別
     * @param callback コールバック（Fragment Keyを取得できなかった場合はnull）
     */
    public static void executeFKeyCache(final Product product,
            AccountType accountType,
            final FKeyCacheFinishedCallback callback) {

        // Early exits call the callback with null before returning, so onFinished can run inside
        // this call as well as later from the HTTP callback.
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("Unnecessary api call.");
            callback.onFinished(null);
            return;
        }

        // Checked before the ownership tests below, which call methods on product.
        if (null == product || null == accountType) {
            Timber.e("product or accountType is null.");
            callback.onFinished(null);
            return;
        }

        // 購入済み・一時購入済み・定期購読・未ログインの場合はAPIを呼び出さない
        if (RichOwnedManagerV2.getInstance().hasData(product)
            || (null != product.isTemporaryOwned() && product.isTemporaryOwned())
            || ProductsManager.isSub(product) || ServiceManager.getInstance().isNotLoggedIn(accountType)) {
            // isTemporaryOwned returns a Boolean that may be null, hence the null test before
            // unboxing in the condition above. A product already marked true by an earlier
            // successful lookup stops here.
            Timber.d("Unnecessary api call.");
            callback.onFinished(null);
            return;
        } else {
            // 購入済みとみなして購入済み取得系APIを呼び出す情報の生成
            Product buyCheckProduct =
                    new Product(product.getProductId(), ContentType.PURCHASED, product.getSegmentNo());

            // The request is made from a new Product with the same product id and segment number
            // but ContentType.PURCHASED, so the request's product fields come from that copy. The
            // ownership flag and fragment key below are written to the caller's product.
            FKeyCacheManager.execute(buyCheckProduct, accountType, new FKeyCacheManager.OnResultListener() {
                @Override
                public void onSuccess(ResponseCode code, FKeyCache.ResponseData data) {
                    Timber.d("executeFKeyCache onSuccess. code=%s", code);
                    // Only SUCCESS with a non-empty key yields a key; every other path ends in
                    // this listener's own onFailure, which reports null to the callback.
                    switch (code) {
                        case SUCCESS:
                            // 製品データあり
                            boolean success = !TextUtils.isEmpty(data.mFkey);

                            // 購入製品有無のログ
                            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER,
                                    ErrorNo.NO_0430, "%s", String.valueOf(success));

                            // TextUtils.isEmpty treats both null and "" as empty, so a response
                            // with no fkey field counts as not purchased, matching a logged
                            // success flag of false.
                            if (TextUtils.isEmpty(data.mFkey)) {
                                // Fragment Keyが空の場合は購入していないと判断
                                product.setIsTemporaryOwned(false);

                                // 失敗扱いで処理終了
                                onFailure();
                                // The preceding onFailure() is the anonymous listener's own
                                // method, not the callback's, and it routes to
                                // callback.onFinished(null).
                                break;
                            }

                            // フラグメントキーを保存
                            ContentKey.setFragmentKeyY(data.mFkey, product);

                            // 一時的に購入済みとして更新
                            product.setIsTemporaryOwned(true);

                            // The key is stored and the product is flagged before the callback
                            // runs, so code reacting to onFinished sees both updates.
                            callback.onFinished(data.mFkey);
                            break;

                        case NO_PRODUCT_DATA:
                            // 購入してないので
                            product.setIsTemporaryOwned(false);
                            // 失敗扱いで処理終了
                            onFailure();
                            break;

                        // REQUEST_PARAM_ERROR and SERVER_ERROR reach this branch and leave the
                        // product's temporary-owned flag unchanged.
                        default:
                            onFailure();
                            break;
                    }
                }

                @Override
                public void onFailure() {
                    callback.onFinished(null);
                }
            });
        }
    }

    /**
     * Fragment Keyキャッシュ取得完了時のコールバック
     */
    public interface FKeyCacheFinishedCallback {

        /**
         * 取得完了
         *
         * @param fKey Fragment Key（取得できなかった場合はnull）
         */
        void onFinished(String fKey);
    }

    /**
     * 結果リスナー
     */
    public interface OnResultListener {
        /**
         * 呼び出し成功
         *
         * @param responseCode
         * @param responseData
         */
        void onSuccess(ResponseCode responseCode, FKeyCache.ResponseData responseData);

        /**
         * 呼び出し失敗
         */
        void onFailure();
    }
}
