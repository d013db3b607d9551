/*
 * Sends a purchase request to the payment URL as a JSON POST and hands the raw HTTP response or
 * transport error to an OnFinishListener. execute builds the request with createHttpRequest, which
 * serializes RequestData with JsonUtility, and then enqueues it on the shared MwHttpClient.
 * execute goes straight from building to enqueuing, so an exception while building reaches the
 * caller of execute rather than the listener.
 */
package com.ixvano.dmagazine.payment;

import java.io.IOException;

import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class PurchaseSimple {

    /**
     * 購入APIを実行する
     *
     * @param data リクエストデータ
     * @param listener 通信完了リスナー
     */
    public static void execute(RequestData data, final OnFinishListener listener) {

        // リクエストの生成
        final Request request = createHttpRequest(data);

        // 通信実施
        MwHttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // request is captured from the enclosing method so the log shows which call failed
                // alongside the error.
                Timber.d("onFailure(%s, %s)", request, e);
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Timber.d("onResponse(%s)", response);
                // The response is passed on unread and unclosed, so the listener must read or
                // close its body. A non-success HTTP status also arrives here rather than in
                // onFailure.
                listener.onResponse(response);
            }
        });
    }

    /**
     * リクエストの生成
     *
     * @param data 購入APIのリクエストデータ
     */
    private static Request createHttpRequest(RequestData data) {
        // RequestDataをJSON形式の文字列に変換
        String requestJson = JsonUtility.serializeJson(data);
        Timber.d("createHttpRequest: requestJson = %s", requestJson);

        // リクエストボディの生成
        final RequestBody body =
                RequestBody.create(requestJson, MediaType.parse("application/json; charset=utf-8"));

        // URLの取得
        String url = ServerManager.getInstance().getPaymentUrl();
        // The purchase endpoint comes from getPaymentUrl, while FKeyCache posts to
        // getKeyCachePaymentUrl.
        Timber.d("createHttpRequest: url = %s", url);

        // キャッシュ制御ヘッダーを設定してPOSTリクエストを生成
        return new MwRequestBuilder().setCacheControl().url(url).post(body).build();
    }

    /**
     * 通信完了時の処理を行うためのリスナー
     */
    public interface OnFinishListener {
        /**
         * 通信成功
         *
         * @param response レスポンス
         */
        public void onResponse(Response response);

        /**
         * 通信失敗
         *
         * @param e 例外
         */
        public void onFailure(IOException e);
    }

    /**
     * 購入APIのリクエストデータ
     */
    public static class RequestData {
        /** アカウントID */
        public String mAccountId;

        /** 製品ID */
        public String mProductId;

        /** サービスコード */
        public String mServiceCode;

        /** コンテンツコード */
        public String mContentCode;

        /** 端末情報 */
        public String mDeviceInfo;

        /** 注文情報 */
        public String mOrderInfo;
    }

    /**
     * 購入APIのレスポンスデータ
     */
    public static class ResponseData {
        /** 処理結果 */
        public String mResult;

        /** 注文ID */
        public String mOrderId;

        /** フラグメントキー */
        public String mFkey;
    }
}
