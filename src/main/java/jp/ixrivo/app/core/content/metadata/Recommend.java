/*
 * Requests recommendations from the recommend API and hands the parsed RecommendResponse to a
 * RecommendGetCallback, or null on rejected input or failure. getRecommend validates the
 * parameters for the RecommendType, copies each content map into a RecommendRequest, serializes it
 * to JSON and posts it asynchronously through the shared MwHttpClient. Invalid parameters or a
 * failed serialization call back synchronously on the caller's thread; otherwise the answer
 * arrives on an OkHttp callback thread.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * おすすめの値を取得する
 */
class Recommend {

    /**
     * null is delivered for every failure path, including a rejected parameter set, an HTTP error
     * and an empty body.
     */
    public interface RecommendGetCallback {
        void onFinished(RecommendResponse recommendResponse);
    }

    /**
     * Not instantiable; only the static getRecommend is used.
     */
    private Recommend(){
    }

    static void getRecommend(RecommendType type, List<Map<String, Object>> contentInfoMapList, String accountId, RecommendGetCallback callBack){
        Timber.d("called. type=%s, contentInfoMapList=%s, callback=%s", type, contentInfoMapList, callBack);
        boolean isInvalidParam = false;
        switch (type){
            case RECOMMEND_TYPE_R:
            case RECOMMEND_TYPE_I:
                // 読者トレンド・Impressionの時はcontentInfoMapListが入っていること
                isInvalidParam = CollectionUtility.isEmpty(contentInfoMapList);
                break;
            case RECOMMEND_TYPE_P:
                // 個人推薦の場合はAccountIdが渡っていること
                isInvalidParam = StringUtility.isNullOrEmpty(accountId);
                break;
            default:
                Timber.d("invalid parameter. type=%s", type);
                isInvalidParam = true;
                break;
        }
        if(isInvalidParam){
            callBack.onFinished(null);
            return;
        }

        RecommendRequest request = new RecommendRequest();
        request.setType(type.toString());
        // For P the list may be null. Then nothing is added, the request's list stays null, and no
        // content_info key is sent.
        if(contentInfoMapList != null) {
            for (Map<String, Object> contentInfoMap : contentInfoMapList) {
                RecommendRequest.RecommendContentInfo contentInfo = new RecommendRequest.RecommendContentInfo();
                // Each value is converted with toString, and a missing key leaves its field null,
                // which the serializer omits. Example: a map {id=42} becomes the entry
                // {"product_id":"42"}.
                Object id = contentInfoMap.get("id");
                Object contentType = contentInfoMap.get("content_type");
                Object segmentNo = contentInfoMap.get("segment_no");
                if (id != null) {
                    contentInfo.setProductId(id.toString());
                }
                if (contentType != null) {
                    contentInfo.setContentType(contentType.toString());
                }
                if (segmentNo != null) {
                    contentInfo.setSegmentNo(segmentNo.toString());
                }
                request.addContentInfoList(contentInfo);
            }
        }

        if(!TextUtils.isEmpty(accountId)){
            request.setAccountId(accountId);
        }

        final String requestJson = JsonUtility.serializeJson(request);
        final String url = ServerManager.getInstance().getUrlForRecommendApi();
        Timber.d("start create : %s", requestJson);
        if (requestJson == null) {
            callBack.onFinished(null);
            return;
        }
        RequestBody body = RequestBody.create(requestJson, MediaType.parse("application/json; charset=utf-8"));
        Request recommendRequest = new MwRequestBuilder().setCacheControl().url(url).post(body).build();
        OkHttpClient okHttpClient = MwHttpClient.getInstance();
        Timber.d("enqueue request.(request=%s)", recommendRequest);
        Call call = okHttpClient.newCall(recommendRequest);
        // enqueue returns immediately; exactly one of onFailure or onResponse follows on an OkHttp
        // worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(e, "onFailure(): Failed to request.");
                callBack.onFinished(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();
                Timber.d("requestJson=%s response-code=%d", requestJson, responseCode);
                // For a non-2xx code the body is closed to release the connection before null is
                // reported.
                if (!response.isSuccessful()) {
                    Timber.e("requestJson=%s Failed to download.(response code:%d)", requestJson, responseCode);
                    try {
                        //noinspection ConstantConditions
                        response.body().close();
                    } catch (NullPointerException e) {
                        Timber.e(e, "Close response body failed!");
                    }
                    callBack.onFinished(null);
                    return;
                }

                String resData = null;
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    try {
                        resData = responseBody.string();
                    } catch (IOException e) {
                        // A read failure is reported through onFailure, the same way as a network
                        // error; finally still closes the body.
                        onFailure(call, e);
                        return;
                    } finally {
                        responseBody.close();
                    }
                }
                Timber.d("resData=%s", resData);
                // Covers both a missing body, which leaves resData null, and an empty one.
                if (TextUtils.isEmpty(resData)) {
                    Timber.d("resData is empty.");
                    callBack.onFinished(null);
                    return;
                }
                Timber.d("start LoganSquare.parse");

                RecommendResponse recommendResponse = null;
                try {
                    recommendResponse = LoganSquare.parse(resData, RecommendResponse.class);
                    // A null parse result is only logged and is still passed on, so the callback
                    // receives null here too.
                    if(recommendResponse == null){
                        Timber.e("Failed to JsonParse.");
                    }
                } catch (IOException e) {
                    callBack.onFinished(null);
                    return;
                }
                callBack.onFinished(recommendResponse);
            }
        });
    }
}
