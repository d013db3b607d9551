package com.ixvano.dmagazine.custom.daccount;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 * dアカウント 管理クラス
 * <p>
 * Holds the related id (acid) of the d account and its docomo id, and reads the d point info for
 * the acid from the d point server.
 */
public class DAccountManager {

    /** d point info のキー: dアカウントID */
    static final String KEY_DOCOMO_ID = "docomo_id";
    /** d point info のキー: 結果コード */
    static final String KEY_RESULT = "result";

    /** getDPointInfo's error types, passed as the second argument of onFinished. */
    public static final String ERROR_TYPE_NO_ACID = "no_acid";
    public static final String ERROR_TYPE_NETWORK = "network";
    public static final String ERROR_TYPE_HTTP = "http";
    public static final String ERROR_TYPE_RESPONSE = "response";

    private static DAccountManager sInstance = null;

    public interface DPointInfoCallback {
        /**
         * @param map       d point info, every value as a string; null when it could not be read
         * @param errorType null on success, else one of the ERROR_TYPE_ values
         */
        void onFinished(Map<String, String> map, String errorType);
    }

    public static synchronized DAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new DAccountManager();
        }
        return sInstance;
    }

    private DAccountManager() {
    }

    /**
     * @return the related id of the d account, or null when none is set
     */
    public String acid() {
        return Configuration.get(ConfigurationKey.ACID, null);
    }

    /**
     * A null or empty acid removes the stored one.
     */
    public void setAcid(String acid) {
        if (TextUtils.isEmpty(acid)) {
            Configuration.remove(ConfigurationKey.ACID);
        } else {
            Configuration.put(ConfigurationKey.ACID, acid);
        }
    }

    /**
     * @return the docomo id last read with the d point info, or null
     */
    public String getDocomoId() {
        return Configuration.get(ConfigurationKey.DOCOMO_ID, null);
    }

    public void removeDocomoId() {
        Configuration.remove(ConfigurationKey.DOCOMO_ID);
    }

    /**
     * dポイント情報を取得する. Blocks on the request, so callers run it on a worker thread; the
     * callback runs once on the calling thread.
     */
    public void getDPointInfo(DPointInfoCallback callback) {
        final String acid = acid();
        if (TextUtils.isEmpty(acid)) {
            Timber.d("getDPointInfo(): no acid.");
            callback.onFinished(null, ERROR_TYPE_NO_ACID);
            return;
        }
        if (!Reachability.isNetworkingAvailable()) {
            Timber.d("getDPointInfo(): Network is not available.");
            callback.onFinished(null, ERROR_TYPE_NETWORK);
            return;
        }

        final String url = ServerManager.getInstance().getUrlForGetDPoint();
        final String postData = String.format("{\"acid\":\"%s\"}", acid);
        final Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(url)
                .post(RequestBody.create(postData, MediaType.parse("application/json; charset=utf-8")))
                .build();

        String json;
        try {
            Response response = MwHttpClient.getInstance().newCall(request).execute();
            if (!response.isSuccessful()) {
                Timber.d("getDPointInfo(): response code=%d", response.code());
                HttpUtility.responseBodyClose(response, "getDPointInfo");
                callback.onFinished(null, ERROR_TYPE_HTTP);
                return;
            }
            json = Objects.requireNonNull(response.body()).string();
            HttpUtility.responseBodyClose(response, "getDPointInfo");
        } catch (IOException | NullPointerException e) {
            Timber.e(e, "getDPointInfo(): Failed to request.");
            callback.onFinished(null, ERROR_TYPE_NETWORK);
            return;
        }

        Map<String, String> info = readDPointInfo(json);
        callback.onFinished(info, info != null ? null : ERROR_TYPE_RESPONSE);
    }

    /**
     * Turns the d point server's JSON object into a map of strings (numbers become their text, JSON
     * null entries are left out) and keeps the docomo id it names. Anything but a JSON object gives
     * null.
     */
    @SuppressWarnings("unchecked")
    Map<String, String> readDPointInfo(String json) {
        Map<String, Object> responseMap;
        try {
            responseMap = LoganSquare.parse(json, Map.class);
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "readDPointInfo(): JSON parse error.");
            return null;
        }
        if (responseMap == null) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        for (Map.Entry<String, Object> entry : responseMap.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // Whole numbers come back from the parser as Long or Double; both are written without a
            // fraction when they have none, e.g. 1200.0 gives "1200".
            if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
                value = ((Double) value).longValue();
            }
            info.put(entry.getKey(), String.valueOf(value));
        }

        // 結果が正常の場合のみdアカウントIDを保持する
        if ("00000".equals(info.get(KEY_RESULT)) && info.containsKey(KEY_DOCOMO_ID)) {
            Configuration.put(ConfigurationKey.DOCOMO_ID, info.get(KEY_DOCOMO_ID));
        }
        return info;
    }
}
