/*
 * Supplies the account key, device key, master key and content keys. The account key and master
 * key are kept in the secure part of Configuration as hex strings and decoded to bytes when read.
 * The device key is the registered device ID, and content key calls are passed on to ContentKey.
 * When a stored account or master key is missing, a fetch is queued on a single background thread.
 * That fetch posts JSON through post() and stores the answer, so later calls find it there. Master
 * key results reach a Callback, which runs on that background thread whenever a fetch was needed.
 */
package jp.ixrivo.app.core.identity.key;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 鍵管理クラス
 * <p>
 * アカウントキー・端末鍵・マスターキー・コンテンツキーの取得窓口。
 * アカウントキーとマスターキーは Configuration の秘匿領域に保存し、ない場合はサーバから取得する。
 * コンテンツキーは ContentKey が扱う。
 */
public class KeyManager {

    /**
     * 鍵の取得結果のコールバック.
     */
    public interface Callback {
        /**
         * @param result 鍵 (失敗時は null)
         * @param ex     失敗理由 (成功時は null)
         */
        void onFinished(byte[] result, MwException ex);
    }

    /** 正常終了 */
    private static final String RESULT_OK = "00000";
    /** マスターキー未取得 (ContentKeyDownloadSession がこの値で取得を始める) */
    private static final String RESULT_MASTER_KEY_NOT_FOUND = "9003";
    /** 通信・応答の解析に失敗した */
    private static final String RESULT_REQUEST_FAILED = "90001";

    /** MASTER_KEY に保存するマップのキー: マスターキー名 */
    private static final String MASTER_KEY_NAME = "name";
    /** MASTER_KEY に保存するマップのキー: マスターキー (16進文字列) */
    private static final String MASTER_KEY_VALUE = "key";

    /**
     * Every request body that post() sends is serialized with this UTF-8 JSON media type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** 16進文字列 */
    private static final Pattern HEX_PATTERN = Pattern.compile("[0-9a-fA-F]+");

    /** サーバからの鍵取得は1つずつ順に行う */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private KeyManager() {
    }

    // ----------------------------------------
    // 鍵の形式

    /**
     * 鍵の文字列表現 (16進文字列) として正しいかを判定する.
     * 長さは見ない (呼び出し元が必要に応じて確認する)。
     *
     * @param key 鍵文字列
     * @return true: 正しい
     */
    public static boolean isKeyValid(String key) {
        // The emptiness check rejects null and empty input, and matches() requires the whole
        // string to be hex. An odd-length string such as "abc" still passes, which is why
        // requestMasterKey also catches the DecoderException from decoding.
        return !TextUtils.isEmpty(key) && HEX_PATTERN.matcher(key).matches();
    }

    // ----------------------------------------
    // 端末鍵

    /**
     * 端末鍵を取得する.
     * 端末鍵はデバイス登録でサーバが発行した端末ID (64桁の16進文字列) で、Configuration の秘匿領域の暗号化に使う。
     *
     * @return 端末鍵 (未登録の場合は null)
     */
    public static String getDeviceKey() {
        return Configuration.getDeviceId();
    }

    // ----------------------------------------
    // アカウントキー

    /**
     * アカウントキーを保存する.
     *
     * @param accountKey アカウントキー (16進文字列)
     */
    public static void setAccountKey(String accountKey) {
        Timber.d("setAccountKey() called.");
        Configuration.put(ConfigurationKey.ACCOUNT_KEY, accountKey);
    }

    /**
     * アカウントキーを削除する.
     */
    public static void removeAccountKey() {
        Timber.d("removeAccountKey() called.");
        Configuration.remove(ConfigurationKey.ACCOUNT_KEY);
    }

    /**
     * アカウントキーを取得する.
     * 保存されていない場合は、ログイン中であればサーバからの取得を始めて null を返す (取得できたものは保存される)。
     *
     * @return アカウントキー (保存されていない場合は null)
     */
    public static byte[] getAccountKey() {
        String accountKey = Configuration.get(ConfigurationKey.ACCOUNT_KEY);
        if (accountKey == null) {
            final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            // Without a signed-in main account no fetch is queued, and null is returned either
            // way.
            if (!TextUtils.isEmpty(accountId)) {
                Timber.d("getAccountKey: accountKey is not stored. Request it.");
                // Each call that finds no stored key queues another task. The tasks run one at a
                // time, and the early return in requestAccountKey makes later ones do nothing once
                // a key has been stored.
                sExecutor.execute(() -> requestAccountKey(accountId));
            }
            return null;
        }
        try {
            // A stored value that is not valid hex makes this return null without queueing a
            // fetch, so that value stays until it is replaced or removed.
            return Hex.decodeHex(accountKey.toCharArray());
        } catch (DecoderException e) {
            Timber.w(e, "getAccountKey: Failed to decode accountKey.");
            return null;
        }
    }

    /**
     * サーバからアカウントキーを取得して保存する.
     */
    private static void requestAccountKey(String accountId) {
        // 取得待ちの間に保存されていれば何もしない
        if (Configuration.get(ConfigurationKey.ACCOUNT_KEY) != null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("account_id", accountId);
            params.put("service_id", ServiceManager.getInstance().getServiceId(AccountType.MAIN));
            // post() throws MwException on a network failure or on any server result other than
            // 00000. The catch below only logs, so a failed fetch leaves the key unset and the
            // next getAccountKey call queues a new try.
            JSONObject data = post(ServerManager.getInstance().getUrlForAccountKey(), params);
            String accountKey = data.optString("account_key", null);
            // An absent, empty or non-hex account_key is dropped without being stored.
            if (!isKeyValid(accountKey)) {
                Timber.w("requestAccountKey: Invalid accountKey.");
                return;
            }
            setAccountKey(accountKey);
        } catch (MwException | JSONException e) {
            Timber.w(e, "requestAccountKey: Failed to get accountKey.");
        }
    }

    // ----------------------------------------
    // マスターキー

    /**
     * 保存されているマスターキーの名前を取得する.
     *
     * @return マスターキー名 (未取得の場合は null)
     */
    public static String getMasterKeyName() {
        HashMap<String, String> masterKey = Configuration.get(ConfigurationKey.MASTER_KEY);
        return (masterKey == null) ? null : masterKey.get(MASTER_KEY_NAME);
    }

    /**
     * 保存されているマスターキーを取得する.
     *
     * @return マスターキー (未取得または不正な場合は null)
     */
    private static byte[] getStoredMasterKey() {
        HashMap<String, String> masterKey = Configuration.get(ConfigurationKey.MASTER_KEY);
        if (masterKey == null) {
            return null;
        }
        try {
            // A map without the key entry makes get() return null and toCharArray throw. That
            // NullPointerException is caught, so a partial map reads as no master key.
            return Hex.decodeHex(masterKey.get(MASTER_KEY_VALUE).toCharArray());
        } catch (DecoderException | NullPointerException e) {
            Timber.w(e, "Failed to decode masterKey.");
            return null;
        }
    }

    /**
     * マスターキーを取得する. 保存されていればそれを、なければサーバから取得したものを callback に通知する.
     *
     * @param callback コールバック (null 可)
     * @return 保存されているマスターキー (ない場合は null。結果は callback に通知される)
     */
    public static byte[] getMasterKey(Callback callback) {
        return getMasterKey(true, callback);
    }

    /**
     * マスターキーを取得する.
     * <p>
     * 保存されている場合はそれを返し、notifyEnabled が true の時だけ callback にも通知する。
     * 保存されていない場合は null を返し、サーバからの取得結果を callback に通知する。
     *
     * @param notifyEnabled 保存されている場合に callback に通知するか
     * @param callback      コールバック (null 可)
     * @return 保存されているマスターキー (ない場合は null)
     */
    public static byte[] getMasterKey(boolean notifyEnabled, final Callback callback) {
        byte[] masterKey = getStoredMasterKey();
        if (masterKey != null) {
            // With a stored key and notifyEnabled true, the callback runs synchronously on the
            // caller's thread before the key is returned.
            if (notifyEnabled && callback != null) {
                callback.onFinished(masterKey, null);
            }
            return masterKey;
        }

        Timber.d("getMasterKey: masterKey is not stored. Request it.");
        // The task checks storage again because an earlier queued task may have fetched and stored
        // the key in the meantime. Only if it is still missing does this task contact the server.
        sExecutor.execute(() -> {
            byte[] result = getStoredMasterKey();
            MwException exception = null;
            if (result == null) {
                try {
                    result = requestMasterKey();
                } catch (MwException e) {
                    exception = e;
                }
            }
            // Runs on the executor thread with either a key and null, or null and the exception
            // thrown by requestMasterKey.
            if (callback != null) {
                callback.onFinished(result, exception);
            }
        });
        return null;
    }

    /**
     * マスターキーが取得済みかを確認する.
     *
     * @return マスターキー
     * @throws MwException 未取得の場合 (result "9003")
     */
    public static byte[] checkMasterKeyAvailable() throws MwException {
        byte[] masterKey = getStoredMasterKey();
        if (masterKey == null) {
            // Unlike getMasterKey, nothing is queued here, so storage is left unchanged whatever
            // the outcome.
            throw new MasterKeyException(RESULT_MASTER_KEY_NOT_FOUND, "Master-Key is not downloaded.");
        }
        return masterKey;
    }

    /**
     * サーバからマスターキーを取得して保存する (同期).
     *
     * @return マスターキー
     * @throws MwException 取得に失敗した場合
     */
    public static byte[] updateMasterKey() throws MwException {
        // Runs on the caller's thread, outside the single-thread executor, and always contacts the
        // server even when a key is already stored.
        return requestMasterKey();
    }

    /**
     * マスターキーが取得済みかを確認し、未取得であればサーバから取得する (非同期).
     *
     * @param callback コールバック (null 可)
     */
    public static void checkAndUpdateMasterKey(final Callback callback) {
        // Same as getMasterKey(callback) with the return value dropped, so the result arrives only
        // through the callback.
        getMasterKey(true, callback);
    }

    /**
     * サーバからマスターキーを取得して保存する.
     * サーバが拒否した場合は、その result を持つ MasterKeyException を投げる。
     */
    private static byte[] requestMasterKey() throws MwException {
        String deviceId = getDeviceKey();
        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.SUB);
        try {
            JSONObject params = new JSONObject();
            params.put("service_id", serviceId);
            params.put("device_id", deviceId);
            JSONObject data = post(ServerManager.getInstance().getUrlForMasterKey(), params);

            String name = data.optString("mkey_name", null);
            String key = data.optString("mkey", null);
            // Both a name and a hex key are required. If either is missing, this throws before
            // anything is stored, so any previously stored map is kept.
            if (TextUtils.isEmpty(name) || !isKeyValid(key)) {
                throw new MasterKeyException(RESULT_REQUEST_FAILED, "Invalid Master-Key.");
            }
            // Decoding before storing means a key that cannot be decoded, such as one with an odd
            // number of hex digits, is never written to Configuration.
            byte[] masterKey = Hex.decodeHex(key.toCharArray());

            HashMap<String, String> stored = new HashMap<>();
            stored.put(MASTER_KEY_NAME, name);
            stored.put(MASTER_KEY_VALUE, key);
            // The hex string is stored, not the bytes, and getStoredMasterKey decodes it again on
            // every read.
            Configuration.put(ConfigurationKey.MASTER_KEY, stored);
            Timber.d("requestMasterKey: Master-Key updated. (name=%s)", name);
            return masterKey;
        } catch (JSONException | DecoderException e) {
            throw new MasterKeyException(RESULT_REQUEST_FAILED, "Invalid Master-Key response: " + e);
        }
    }

    /**
     * JSON を POST し、result が "00000" の応答の data を返す.
     *
     * @throws MwException 通信失敗 (result "90001") またはサーバのエラー (その result) の場合
     */
    @NonNull
    private static JSONObject post(String url, JSONObject params) throws MwException {
        Request request = new MwRequestBuilder().setCacheControl()
                .url(url).post(RequestBody.create(params.toString(), JSON)).build();

        Response response;
        try {
            // execute() blocks until the response arrives. getAccountKey and getMasterKey
            // therefore reach this only from the executor thread, while updateMasterKey blocks its
            // own caller.
            response = MwHttpClient.getInstance().newCall(request).execute();
        } catch (IOException e) {
            Timber.d(e, "Post failed! (%s)", url);
            throw new MasterKeyException(RESULT_REQUEST_FAILED, "Post failed: " + e);
        }

        // 拒否の応答 (HTTP エラー) でも本文に result があればそれを使う
        JSONObject json;
        // try-with-resources closes the body after it is read. A null body throws
        // NullPointerException, which is caught together with read and parse errors and reported
        // as 90001. The message names the HTTP status when the response was not successful.
        try (ResponseBody body = response.body()) {
            json = new JSONObject(body.string());
        } catch (IOException | JSONException | NullPointerException e) {
            throw new MasterKeyException(RESULT_REQUEST_FAILED,
                    response.isSuccessful() ? "Invalid response: " + e : "HTTP " + response.code());
        }
        // A body without a result field is treated as result 90001.
        String result = json.optString("result", RESULT_REQUEST_FAILED);
        if (!RESULT_OK.equals(result) || !response.isSuccessful()) {
            Timber.d("post: HTTP %d, result=%s (%s)", response.code(), result, url);
            // Success needs both an HTTP success status and result 00000. Any other server result
            // is passed on unchanged. An HTTP 500 whose body still says 00000 is reported as
            // 90001, because passing 00000 on would look like success.
            throw new MasterKeyException(RESULT_OK.equals(result) ? RESULT_REQUEST_FAILED : result,
                    json.optString("message", "HTTP " + response.code()));
        }
        // optJSONObject returns null both when data is missing and when it is not an object, and
        // both cases end as 90001.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            throw new MasterKeyException(RESULT_REQUEST_FAILED, "No data.");
        }
        return data;
    }

    // ----------------------------------------
    // コンテンツキー

    /**
     * コンテンツキーを取得する (必要があればダウンロードする).
     *
     * @param product     コンテンツ
     * @param storageType 保存先
     * @return コンテンツキー (すぐに得られない場合は null)
     */
    public static byte[] getContentKey(@NonNull Product product, @NonNull StorageType storageType) {
        // Passes a null callback, so the result comes only from the return value.
        return ContentKey.getContentKey(product, storageType, null);
    }

    /**
     * コンテンツキーを取得する (必要があればダウンロードする). 結果は callback にも通知する.
     *
     * @param product     コンテンツ
     * @param storageType 保存先
     * @param callback    コールバック
     * @return コンテンツキー (すぐに得られない場合は null)
     */
    public static byte[] getContentKey(@NonNull Product product, @NonNull StorageType storageType, Callback callback) {
        return ContentKey.getContentKey(product, storageType, callback);
    }

    /**
     * 内部ストレージのコンテンツのコンテンツキーを取得する.
     *
     * @param contentId コンテンツID
     * @return コンテンツキー (すぐに得られない場合は null)
     */
    public static byte[] getContentKey(String contentId) {
        // Builds a Product from the ID alone and always uses internal storage.
        return getContentKey(new Product(contentId), StorageType.INTERNAL);
    }

    /**
     * メモリ上のコンテンツキーをすべて破棄する.
     */
    public static void cleanContentKey() {
        ContentKey.clearCache();
    }

    /**
     * 指定コンテンツのメモリ上のコンテンツキーを破棄する.
     *
     * @param product コンテンツ
     */
    public static void cleanContentKeyWithProductId(Product product) {
        ContentKey.removeCache(product);
    }
}
