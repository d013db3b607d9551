/*
 * Sends a purchased-content fragment key cache request to the server as a JSON POST and reports
 * the outcome through OnFinishListener. execute validates the input and asks createHttpRequest to
 * serialize RequestData and target the key cache payment URL. It then enqueues the call, so the
 * result arrives later through the listener. RequestData and ResponseData are plain field holders
 * that the mappers read and write.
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

public class FKeyCache {
    // ---------------------------------------------------------
    // コンストラクタ
    // ---------------------------------------------------------
    private FKeyCache() {
    }

    /**
     * キャッシュされた購入済みコンテンツのFragment Keyを取得する
     *
     * @param data リクエストデータ
     * @param listener 通信完了リスナー
     */
    public static void execute(RequestData data, final OnFinishListener listener) {
        // A null argument and a request that could not be built are both reported as
        // onFailure(null). A null exception therefore tells the listener that no network call took
        // place, while a transport error passes a real IOException.
        if (data == null) {
            Timber.e("data is null.");
            listener.onFailure(null);
            return;
        }

        // リクエストの生成
        final Request request = createHttpRequest(data);
        if (request == null) {
            // リクエストが異常
            Timber.e("request is null.");
            listener.onFailure(null);
            return;
        }

        // 通信実施
        MwHttpClient.getInstance().newCall(request).enqueue(new Callback() {
            // enqueue returns at once; the outcome arrives later through one of these two methods,
            // with onFailure covering errors where no response was received.
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.d("onFailure(%s, %s)", request, e);
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Timber.d("onResponse(%s)", response);
                // The Response is handed on unread, so the listener is responsible for reading its
                // body, as FKeyCacheManager does with body().string(). The HTTP status is not
                // examined here.
                listener.onResponse(response);
            }
        });
    }

    /**
     * リクエストを生成する
     *
     * @param data 購入済みコンテンツのFragment Keyキャッシュ取得APIのリクエストデータ
     * @return リクエスト
     */
    private static Request createHttpRequest(RequestData data) {
        // Stays null only if serialization throws, and that path returns before the value is used.
        String requestJson = null;

        // RequestDataをJSON形式の文字列に変換
        try {
            // Any exception from serialization ends the build with null, which execute turns into
            // a failure report.
            requestJson = JsonUtility.serializeJson(data);
        } catch (Exception e) {
            Timber.e("error requestJson.");
            return null;
        }
        Timber.d("createHttpRequest: requestJson = %s", requestJson);

        // リクエストボディの生成
        final RequestBody body =
                RequestBody.create(requestJson, MediaType.parse("application/json; charset=utf-8"));

        // URLの取得
        String url = ServerManager.getInstance().getKeyCachePaymentUrl();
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
        void onResponse(Response response);

        /**
         * 通信失敗
         *
         * @param e 例外
         */
        void onFailure(IOException e);
    }

    /**
     * 購入済みコンテンツのFragment Keyキャッシュ取得APIのリクエストデータ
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
    }

    /**
     * 購入済みコンテンツのFragment Keyキャッシュ取得APIのレスポンスデータ
     */
    public static class ResponseData {
        /** 処理結果 */
        public String mResult;

        /** フラグメントキー */
        public String mFkey;
    }
}
