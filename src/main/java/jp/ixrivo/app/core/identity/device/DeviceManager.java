/*
 * Keeps this app's device identity and exchanges it with the device-management server. A lazily
 * created singleton caches the device ID and per-account device fingerprints in memory and mirrors
 * them to Configuration. createDevice gets an ID from the server. updateDevice, validateDevice,
 * appValidate and relatedDeviceRegistration post hand-built JSON over the shared OkHttp client,
 * block for the reply, and map its result code to a return value, a change in stored state or an
 * exception. Static state holds a per-model display table, refreshed by updateDeviceInfo, whose
 * entry getMwDisplayMetrics lays over the system metrics.
 */
package jp.ixrivo.app.core.identity.device;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.pushnotification.MwFcmRegister;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ApplicationUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.ShowForceFinishDialog;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.WebApiException;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownLoadWithUrl;
import jp.ixrivo.app.core.content.download.DownloadSharedPreferences;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

/**
 * The manager of device information.
 *
 */
public class DeviceManager {

    /**
     * An instance of this class.
     */
    private static DeviceManager sInstance;

    /**
     * OSバージョン
     */
    private static final String INVALID_OS_VERSION = "000000";
    /**
     * Cache for getFixedLengthOsVersion. fixedOsVersion holds its last result, and osVersion holds
     * the raw Build.VERSION.RELEASE that result came from. Both fields are static, so every caller
     * shares them.
     */
    private static String osVersion;
    private static String fixedOsVersion;

    /**
     * Every OS version result is padded or cut to this length, which matches the six characters of
     * INVALID_OS_VERSION.
     */
    private static final int VERSION_LENGTH = 6;

    /**
     * デバイスID
     */
    private String mDeviceId;

    /**
     * アカウント種類ごとのデバイスフィンガープリント
     */
    private Map<AccountType, String> mDeviceFingerprintMap = new ConcurrentHashMap<>();

    /**
     * Returns the entry chosen for this Build.MODEL by the last loadDeviceInfo, or whatever
     * setMDeviceInfo last stored. It is null before either has run, or when the model had no valid
     * line in the file.
     */
    public static JsonDeviceInfo getMDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * getMwDisplayMetrics overrides the system metrics only while this is true.
     */
    public static boolean isMDeviceInfo() {
        return getMDeviceInfo() != null;
    }

    /**
     * Sets the same static field that loadDeviceInfo assigns, so a value set here is replaced at
     * the next loadDeviceInfo.
     */
    public static void setMDeviceInfo(JsonDeviceInfo value) {
        mDeviceInfo = value;
    }

    /** デバイス情報 */
    private static JsonDeviceInfo mDeviceInfo = null;

    /**
     * デバイスフィンガープリントのキー
     */
    private static final String DEVICE_FINGER_PRINT_KEY = "deviceFingerPrint";

    /**
     * デバイス情報ファイル名
     */
    private static final String DEVICE_INFO_DEF_JSON = "deviceInfoDEF.json";

    /**
     * デバイス情報リスト
     */
    private static Map<String, JsonDeviceInfo> mDeviceInfoMap = null;

    /**
     * DeviceManagerクラスのデフォルトコンストラクタ
     */
    private DeviceManager() {
    }

    /**
     * DeviceManagerインスタンスを返します。 インスタンス生成されていなければ生成して返します。
     *
     * @return DeviceManagerインスタンス
     */
    public static synchronized DeviceManager getInstance() {
        // Because this method is synchronized, concurrent first calls create only one instance,
        // and nothing replaces that instance afterwards.
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    /**
     * デバイスIDを返します。
     *
     * @return デバイスID
     */
    public String getDeviceId() {
        // MW-deviceIDが初期化済みの場合は処理しない
        if (this.mDeviceId == null) {
            // The stored ID is read only while the field is null. After setDeviceId(null), or when
            // nothing is stored, each call reads Configuration again.
            this.mDeviceId = Configuration.getDeviceId();
        }
        Timber.d("-> %s", this.mDeviceId);
        return this.mDeviceId;
    }

    /**
     * デバイスIDを設定します。内部メモリとSharedPreferencesに保存します。平文
     *
     * @param deviceId デバイスID
     */
    public void setDeviceId(String deviceId) {
        Timber.d("start setDeviceId: deviceId=%s", deviceId);
        // Memory is updated before storage. A null ID removes the stored entry instead of storing
        // null, which is how updateDevice and relatedDeviceRegistration forget an ID that the
        // server rejected.
        this.mDeviceId = deviceId;

        if (deviceId == null) {
            Configuration.removeDeviceId();
        } else {
            Configuration.putDeviceId(deviceId);
        }
        Timber.d("end setDeviceId");
    }

    /**
     * デバイスフィンガープリントを返します。 未設定の場合は新しく作成します。
     *
     * @param accType
     *            アカウント種類
     * @return デバイスフィンガープリント
     */
    public <T> String getDeviceFingerprint(AccountType accType) {
        String devFp = null;
        Timber.d("start getDeviceFingerprint");
        // The branch depends on whether the map holds any entry at all, not an entry for accType.
        // Once some account has a fingerprint, a missing accType is neither loaded nor created,
        // and the method returns null for it.
        if (!CollectionUtility.isEmpty(this.mDeviceFingerprintMap)) {
            // 内部変数にセットされていれば、その値を返す
            devFp = this.mDeviceFingerprintMap.get(accType);
        } else {
            // 第一段：デバイスフィンガープリント設定情報取得
            Object devFpRet = Configuration.get(ConfigurationKey.DEVICE_FINGERPRINT);

            // Configuration may return the map saved by setDeviceFingerprint, which is copied in
            // whole. It may instead return a plain string, which is stored under accType and saved
            // back in map form.
            if (devFpRet instanceof Map<?, ?>) {
                // Mapに設定されていればその値を返す
                this.mDeviceFingerprintMap.putAll((Map<? extends AccountType, ? extends String>) devFpRet);
            } else if (devFpRet instanceof String) {
                // SharedPreferencesに設定されていればその値を返す
                this.setDeviceFingerprint(accType, (String) devFpRet);
            } else {
                // 初回起動時は新しくデバイスフィンガープリントを作成
                String value = String.format("%s%s%s%s", OsFingerprint.getOsFingerprint(),
                        SessionManager.getInstance().getAccountId(AccountType.MAIN), Build.VERSION.RELEASE,
                        ApplicationUtility.getInstance().getAppVersion());
                // First-run value: the SHA-256 hex of the OS fingerprint, the MAIN account ID,
                // Build.VERSION.RELEASE and the app version, joined with no separator. A null part
                // enters as the text "null". setDeviceFingerprint then saves the whole map.
                this.setDeviceFingerprint(accType, StringUtility.toSha256HashHex(value));
            }
        }

        // The map is read once more after every branch, so a freshly created or loaded value is
        // returned. When a loaded map lacks accType, the result is null.
        devFp = this.mDeviceFingerprintMap.get(accType);

        return devFp;
    }

    /**
     * デバイス情報を更新します。 この関数を呼び出す前にデバイス情報が登録されている必要が有ります。
     * この関数は 通信を伴う為、メインスレッドで呼び出さないで下さい。
     *
     * @param isBackground
     *            バックグランドで処理するか
     * @return 更新成功true、失敗false
     */
    public boolean updateDevice(boolean isBackground) {
        // No account type is passed, so a background call sends both account IDs as empty strings.
        // A foreground call sends them as createRequestJsonString decides.
        return this.updateDevice(isBackground, null);
    }

    /**
     * デバイス情報を更新します。 この関数を呼び出す前にデバイス情報が登録されている必要が有ります。
     * この関数は 通信を伴う為、メインスレッドで呼び出さないで下さい。
     *
     * @param isBackground
     *            バックグランドで処理するか
     * @param updateAccType
     *            アカウント種類
     * @return 更新成功true、失敗false
     */
    public boolean updateDevice(boolean isBackground, AccountType updateAccType) {
        Timber.d("start updateDevice");
        boolean ret;
        OkHttpClient client = MwHttpClient.getInstance();

        // リクエストデータを生成
        String json = this.createRequestJsonString(isBackground, updateAccType);
        // createRequestJsonString returns an empty string only when a required value is missing.
        // In that case nothing is sent and the result is false.
        if ("".equals(json)) {
            Timber.e("Parameter is null");
            return false;
        }
        Timber.d("start create : " + json);

        // リクエスト作成
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        // Every request in this class uses the same JSON media type, cache-control setting and
        // POST method; only the URL from ServerManager differs.
        Request request = new MwRequestBuilder().setCacheControl().url(ServerManager.getInstance().getUrlForDeviceUpdate()).post(body).build();

        // リクエスト発行
        Response response;
        try {
            // execute() blocks until the server replies. A transport IOException returns false
            // with no error log or dialog, whatever isBackground is.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.d(e, "updateDevice failed!");
            return false;
        }

        // レスポンスが正常でなければ処理を終了
        if (!response.isSuccessful()) {
            // The body is closed here because nothing reads it on this path. On the success path,
            // string() reads the body and closes it.
            HttpUtility.responseBodyClose(response, "updateDevice");
            Timber.d("response is null or not success");
            return false;
        }

        // JSONの読み込み
        DeviceUpdateResponse mResponse;
        Timber.d("start LoganSquare.parse");
        try {
            // requireNonNull turns a missing body into a NullPointerException, so the same catch
            // reports it as a parse failure.
            mResponse = LoganSquare.parse(Objects.requireNonNull(response.body()).string(), DeviceUpdateResponse.class);
        } catch (NullPointerException | IOException e) {
            Timber.d(e, "Parse body failed!");
            return false;
        }
        Timber.d("end LoganSquare.parse");
        // The mapper returns null when the body is valid JSON but not an object, for example an
        // array.
        if (mResponse == null) {
            Timber.d("Parse Result is null");
            return false;
        }
        // Only "00000" returns true. Every other code returns false, including a null result. Of
        // those, only "10000" and "10001" change stored state, and only in the foreground do they
        // also log an error and show the force-finish dialog.
        Timber.d("mResult : " + mResponse.mResult);

        // デバイスがサーバに登録されている場合の結果のふりわけ
        if ("00000".equals(mResponse.mResult)) {
            // デバイス情報更新APIが正常終了
            Timber.d("Device Update Success.");
            Timber.d("end updateDevice");
            ret = true;
        } else if ("10000".equals(mResponse.mResult)){
            // 　サービスIDが不正の場合
            Timber.d("Device Update Error : Illegal Service-ID (10000)");
            // The service ID is read before the service type is reset, and it is used only in the
            // foreground error log.
            String serviceId = ServiceManager.getInstance().getServiceId(AccountType.SUB);
            // サービスタイプをNONEに更新
            ServiceManager.getInstance().setServiceType(AccountType.BOTH, ServiceType.NONE);
            // エラーダイアログを表示
            if (!isBackground) {
                // The service type is reset for both accounts even in the background; only the log
                // and the dialog depend on isBackground.
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0201, "%s,%s",
                        new Object[] { mResponse.mResult, serviceId });
                ShowForceFinishDialog.getInstance().showForceFinishDialog(
                        MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0201));
            }
            ret = false;
        } else if ("10001".equals(mResponse.mResult)){
            // デバイスIDがサーバに登録されてない場合、デバイスIDをnullに設定
            String deviceId = getDeviceId();
            // deviceId was read through getDeviceId, so an ID held only in Configuration was
            // loaded before this call clears it.
            setDeviceId(null);
            // The stored ID is removed as well; the log below names the ID that was cleared.
            Timber.d("Device Update Error : Illegal Device-ID");
            if (!isBackground) {
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0201, "%s,%s",
                        new Object[] { mResponse.mResult, deviceId });
                ShowForceFinishDialog.getInstance().showForceFinishDialog(
                        MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0201));
            }
            ret = false;
         } else if ("00003".equals(mResponse.mResult)) {
            // メンテナンスエラーの場合
            Timber.d("Device Update Error : Server Maintenance Error");
            // A maintenance reply only fails the call: there is no state change, error log or
            // dialog, in either mode.
            ret = false;
        } else {
            Timber.d("Device Update Error: Device Management Server Error");
            ret = false;
        }

        return ret;
    }

    /**
     * デバイス情報を検証します。
     *
     * @param accType
     *            アカウント種類
     * @return 検証結果
     */
    public String validateDevice(AccountType accType) {
        Timber.d("start validateDevice");
        // A recognised server code is returned as is, and any other code becomes "20000". A
        // transport, HTTP-status or parse failure returns an empty string, which callers have to
        // handle separately from the codes.
        String result = "20000";
        String serviceId = null;
        String accountId = null;
        // The device ID is read first but checked after the service ID, so when both are missing,
        // the missing service ID is the one reported.
        String deviceId = getDeviceId();

        // サービスIDを判定
        serviceId = ServiceManager.getInstance().getServiceId(accType);
        // Both input checks run before any request and reuse the server's codes. A missing service
        // ID returns "10000" and a missing device ID returns "10001", just as a server rejection
        // would.
        if (StringUtility.isNullOrEmpty(serviceId)) {
           Timber.d("Device Validate Error : Illegal Service-ID.");
           return "10000";
        }

        // DeviceIDをチェック
        if (StringUtility.isNullOrEmpty(deviceId)) {
            Timber.d("Device Validate Error : Illegal Device-ID.");
            return "10001";
        }

        // アカウントIDタイプを判定
        accountId = SessionManager.getInstance().getAccountId(accType);
        // accountId is not checked; a null value enters the JSON below as the text null inside
        // quotes.
        String accountIdType = accType.toAccountIdType();

        // HttpClientのインスタンスを取得
        OkHttpClient client = MwHttpClient.getInstance();
        // リクエストデータを生成
        String json = "{\"service_id\" : \"" + serviceId + "\", \"device_id\" : \"" + deviceId
                + "\", \"account_id\" : \"" + accountId + "\", \"account_id_type\" : \"" + accountIdType + "\"}";

        Timber.d("start create : " + json);
        // リクエスト作成
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Request request = new MwRequestBuilder().setCacheControl().url(ServerManager.getInstance().getUrlForDeviceValidate())
                .post(body).build();

        // リクエスト発行
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.d(e, "Post failed!");
            return "";
        }

        // レスポンスが正常でなければ処理を終了
        if (!response.isSuccessful()) {
            HttpUtility.responseBodyClose(response, "validateDevice");
            Timber.d("response is null or not success");
            return "";
        }

        DeviceValidateResponse mResponse;
        // JSONの読み込み
        Timber.d("start LoganSquare.parse");
        try {
            mResponse = LoganSquare.parse(Objects.requireNonNull(response.body()).string(), DeviceValidateResponse.class);
        } catch (NullPointerException | IOException e) {
            Timber.d("parse failed");
            return "";
        }
        Timber.d("end LoganSquare.parse");
        if (mResponse == null) {
            Timber.d("validateDevice() parse Result is null");
            return "";
        }
        Timber.d("validateDevice: mResult=%s, mIpAddr=%s", mResponse.mResult, mResponse.mIpAddr);

        // レスポンスのGlobalIPを保持（取得されている場合）
        if (mResponse.mIpAddr != null) {
            // The IP is stored before the result code is checked, so the server's global IP is
            // kept even when the reply reports an error.
            ServerManager.getInstance().setMyGlobalIp(mResponse.mIpAddr);
        }

        // デバイスがサーバに登録されている場合の結果のふりわけ
        if ("00000".equals(mResponse.mResult)) {
            Timber.d("Device Validate Success");
            result = "00000";
        } else if ("10000".equals(mResponse.mResult)) {
            Timber.d("Device Validate Error : Illegal Service-ID");
            result = "10000";
        } else {
            // For example, "00001" is returned as is, while an unlisted code such as "30000", or a
            // null result, falls through to "20000".
            if ("10001".equals(mResponse.mResult)) {
                Timber.d("Device Validate Error : Illegal Device-ID");
                result = "10001";
            } else if ("00001".equals(mResponse.mResult)) {
                Timber.d("Device Validate Error : Device Restriction");
                result = "00001";
            } else if ("10002".equals(mResponse.mResult)) {
                Timber.d("Device Validate Error : Unregister Device");
                result = "10002";
            } else if ("00003".equals(mResponse.mResult)) {
                Timber.d("Device Validate Error : Server Maintenance Error");
                result = "00003";
            } else {
                Timber.d("Device Validate Error : Device Management Server Error");
                result = "20000";
            }
        }
        Timber.d("validateResult : " + result);
        Timber.d("end validateDevice");

        return result;
    }

    /**
     * アプリによる検証APIを行います。
     *
     * @param serviceID
     *            サービスID
     * @return 検証結果
     */
    public String appValidate(String serviceID) {
        Timber.d("start appValidate");
        // Every failure in this method, from missing input to a transport, HTTP-status or parse
        // error, returns "20000", so this method never returns an empty string.
        String result = "20000";
        String osVersion = this.getFixedLengthOsVersion();
        String appVersion = this.getFixedLengthAppVersion();
        int appType = ServiceManager.getInstance().getAppType().toInt();

        // Both version helpers always return a non-empty string ("000000" at worst), so in
        // practice only serviceID can make this check fail.
        if (StringUtility.isNullOrEmpty(serviceID) || StringUtility.isNullOrEmpty(osVersion) || StringUtility.isNullOrEmpty(appVersion)) {
            Timber.d("Parameter is null. Service-ID = %s, OSType = %s, OSVersion = %s, AppVersion = %s", serviceID, "a",
                    osVersion, appVersion);
            Timber.d("end appValidate");
            return "20000";
        }

        // HttpClientのインスタンスを取得
        OkHttpClient client = MwHttpClient.getInstance();

        // リクエストデータを生成
        String json = "{\"service_id\" : \"" + serviceID + "\", \"os_type\" : \"" + "a" + "\", \"os_version\" : \"" + osVersion
                + "\", \"app_version\" : \"" + appVersion + "\", \"app_type\" : \"" + appType + "\"}";
        Timber.d("start create : " + json);

        // リクエスト作成
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Request request = new MwRequestBuilder().setCacheControl()
                .url(ServerManager.getInstance().getUrlForAppValidate()).post(body).build();

        // リクエスト発行
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.d(e, "Post failed!");
            return "20000";
        }

        // レスポンスが正常でなければ処理を終了
        if (!response.isSuccessful()) {
            HttpUtility.responseBodyClose(response, "appValidate");
            Timber.d("response is null or not success");
            return "20000";
        }

        // JSONの読み込み
        AppValidateResponse mResponse;
        Timber.d("start LoganSquare.parse");
        try {
            mResponse = LoganSquare.parse(Objects.requireNonNull(response.body()).string(), AppValidateResponse.class);
        } catch (NullPointerException | IOException e) {
            Timber.d("parse failed");
            return "20000";
        }
        Timber.d("end LoganSquare.parse");
        if (mResponse == null) {
            Timber.d("appValidate() Parse Result is null");
            return "20000";
        }
        Timber.d("mResult : " + mResponse.mResult);

        // アプリバージョン検証の結果のふりわけ
        if ("00000".equals(mResponse.mResult)) {
            Timber.d("App Validate Success");
            result = "00000";
        } else if ("10000".equals(mResponse.mResult)) {
            Timber.d("App Validate Error : Illegal Service-ID");
            result = "10000";
        } else {
            // Recognised codes are returned as is. Any other code, such as "10001", or a null
            // result becomes "20000".
            if ("00002".equals(mResponse.mResult)) {
                Timber.d("App Validate Error : Force Update");
                result = "00002";
            } else if ("00003".equals(mResponse.mResult)) {
                Timber.d("App Validate Error : Server Maintenance Error");
                result = "00003";
            } else {
                Timber.d("App Validate Error : Device Management Server Error");
                result = "20000";
            }
        }
        Timber.d("validateResult : " + result);
        Timber.d("end appValidate");

        return result;
    }

    /**
     * Asks the server for a new device ID. On "00000" with a non-empty device_id, the ID is stored
     * in memory and in Configuration, and any saved push token registration is reset. Returns the
     * server's code, "10001" for success without an ID, or "20000" for missing input or a
     * transport, HTTP, parse or unrecognised failure.
     */
    public String createDevice() {
        Timber.d("start createDeviceId");
        // result keeps "20000" until a result-code branch replaces it, and several early returns
        // hand back that initial value.
        String result = "20000";
        int deviceType;

        // サービスコードを取得
        String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
        // OSバージョンを取得
        String osVersion = this.getFixedLengthOsVersion();
        // デバイスタイプを取得
        if (DeviceUtility.isTablet(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())) {
            // device_type is sent as 2 when DeviceUtility judges the current top activity to be a
            // tablet, and as 1 otherwise, as a quoted string in the JSON.
            deviceType = 2;
        } else {
            deviceType = 1;
        }
        // デバイス名を取得
        String deviceName = Build.MODEL;
        // アプリバージョンを取得
        String appVersion = this.getFixedLengthAppVersion();
        // OS Fingerprintを取得
        String fingerPrint = OsFingerprint.getOsFingerprint();

        int appType = ServiceManager.getInstance().getAppType().toInt();

        // deviceType and appType are ints and always have a value, so only the five strings are
        // checked here.
        if (StringUtility.isNullOrEmpty(serviceCode) || StringUtility.isNullOrEmpty(osVersion) || StringUtility.isNullOrEmpty(fingerPrint)
                || StringUtility.isNullOrEmpty(deviceName) || StringUtility.isNullOrEmpty(appVersion)) {
            Timber.d("Parameter is nil. ServiceCode = %s, OSType = %s, OSVersion = %s, OS-Fingerprint = %s, DeviceType = %s, DeviceName = %s, AppVersion = %s",
                    serviceCode, "a", osVersion, fingerPrint, deviceType, deviceName, appVersion);
            Timber.d("createResult : " + result);
            Timber.d("end createDeviceId");
            // Each failure stage writes NO_0110 with its own leading tag: 9 here, 8-1 and 8-2 for
            // transport and status, 7-1 and 7-2 for parsing, 6 for a malformed reply, and 1 to 5
            // for result codes.
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "9,%s,%s,%s,%s,%s,%s,%s",
                    new Object[] { serviceCode, "a", osVersion, fingerPrint, deviceType, deviceName, appVersion });
            return result;
        }

        // HttpClientのインスタンスを取得
        OkHttpClient client = MwHttpClient.getInstance();

        // リクエストデータを生成
        String json = "{\"service_code\" :\"" + serviceCode + "\", \"os_type\" : \"" + "a"
                + "\", \"os_version\" : \"" + osVersion + "\", \"os_fingerprint\" : \"" + fingerPrint
                + "\", \"device_type\" : \"" + deviceType + "\", \"device_name\" : \"" + deviceName + "\", \"app_version\" : \""
                + appVersion + "\", \"app_type\" : \"" + appType + "\"}";
        Timber.d("start create : " + json);

        // リクエスト作成
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Request request = new MwRequestBuilder().setCacheControl()
                .url(ServerManager.getInstance().getUrlForDeviceCreate()).post(body).build();

        // リクエスト発行
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.d(e, "Post failed!");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "8-1,%s", new Object[] { e });
            return result;
        }

        // レスポンスが正常でなければ処理を終了
        if (!response.isSuccessful()) {
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "8-2,%s",
                    new Object[] { response.code() });
            HttpUtility.responseBodyClose(response, "createDevice");
            Timber.d("response is null or not success");
            return "20000";
        }

        // JSONの読み込み
        DeviceCreateResponse mResponse;
        Timber.d("start LoganSquare.parse");
        try {
            mResponse = LoganSquare.parse(response.body().string(), DeviceCreateResponse.class);
        } catch (IOException e) {
            Timber.d("start LoganSquare.parse");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "7-1");
            return "20000";
        }
        Timber.d("end LoganSquare.parse");
        if (mResponse == null) {
            Timber.d("createDevice() Parse Result is null");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "7-2");
            return "20000";
        }
        Timber.d("mResult : " + mResponse.mResult);

        // data部分、result部分のnull判定（不正値時）
        if (mResponse.mData == null || mResponse.mResult == null) {
            // A reply that lacks data or result counts as malformed. result is still "20000", and
            // the stored device ID is left untouched.
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "6");
            Timber.d("mDeviceId : " + this.mDeviceId);
            Timber.d("createResult : " + result);
            Timber.d("end createDeviceId");
            return result;
        }

        // デバイス作成APIの結果のふりわけ
        if ("00000".equals(mResponse.mResult)) {
            // デバイス作成APIが正常終了の場合、レスポンスからdevice_idを取り出す
            // device_idがnull判定
            if (StringUtility.isNullOrEmpty(mResponse.mData.mDeviceId)) {
                // Success with an empty device_id returns "10001" and stores nothing. This is the
                // same code validateDevice returns when no device ID is held.
                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "1");
                result = "10001";
            } else {
                // デバイスID設定
                this.mDeviceId = mResponse.mData.mDeviceId;
                // The ID is written to Configuration as well, so getDeviceId can load it again
                // whenever the field is null.
                Configuration.putDeviceId(this.mDeviceId);
                Timber.d("Device Create Success");
                // デバイストークンが保存済みの場合はクリアする
                if (Configuration.get(ConfigurationKey.DEVICE_TOKEN) != null) {
                    // A device token saved from an earlier registration is reset through
                    // MwFcmRegister, and the reset is recorded as a MIDDLE-priority NO_0102 log.
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0102, "");
                    MwFcmRegister.resetRegistrationId();
                }
                result = "00000";
            }
        } else if ("10000".equals(mResponse.mResult)) {
            // サービスコードが不正の場合
            Timber.d("Device Create Error : Illegal Service-Code");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "2");
            result = "10000";
        } else if ("00003".equals(mResponse.mResult)) {
            // メンテナンスエラーの場合
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "3");
            result = "00003";
        } else {
            // Other codes that begin with "1" call OsFingerprint.clearOsFingerprint before
            // logging. For example, "10002" takes this branch and "20001" takes the next one, and
            // both return "20000".
            if (mResponse.mResult.startsWith("1")) {
                OsFingerprint.clearOsFingerprint();
                // リクエストパラメータエラーの場合
                Timber.d("Device Create Error : Request Parameter Error");
                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "4");
            } else {
                // リクエストパラメータエラー、サービスコードが不正、メンテナンス以外のデバイスサーバエラーの場合
                Timber.d("Device Create Error : Server Error");
                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "5");
            }
            result = "20000";
        }

        Timber.d("mDeviceId : " + this.mDeviceId);
        Timber.d("createResult : " + result);
        Timber.d("end createDeviceId");

        return result;
    }

    /**
     * 一部のサービス形態にて、使用しているデバイス以外のデバイスを登録する場合に使用します。
     * この関数は通信を伴う為、非同期スレッドで呼び出して下さい。
     *
     * @param relatedDeviceId
     *            関連デバイスID
     * @throws IllegalArgumentException
     *             パラメータが nil だった場合に投げられます。
     * @throws IOException
     *             通信エラーが発生した場合に投げられます。
     */
    public void relatedDeviceRegistration(String relatedDeviceId) throws IOException, IllegalArgumentException {
        Timber.d("start relatedDeviceRegistration");
        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        // This check reads the mDeviceId field, not getDeviceId. An ID that sits only in
        // Configuration and was never loaded into memory therefore counts as missing and causes
        // the throw.
        if (StringUtility.isNullOrEmpty(serviceId) || StringUtility.isNullOrEmpty(this.mDeviceId)
                || StringUtility.isNullOrEmpty(relatedDeviceId)) {
            Timber.d("Related Device-ID Registration Error : Illegal Parameter [Service-ID = %s, Device-ID = %s, Related Device-ID = %s]",
                    serviceId, this.mDeviceId, relatedDeviceId);
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "8,%s,%s,%s", new Object[] {
                    serviceId, this.mDeviceId, relatedDeviceId });
            // The message joins the three inputs, so the caller can see which one was empty or
            // null.
            throw new IllegalArgumentException(serviceId + ", " + this.mDeviceId + ", " + relatedDeviceId);
        }

        // HttpClientのインスタンスを取得
        OkHttpClient client = MwHttpClient.getInstance();

        // リクエストデータを生成
        String json = "{\"service_id\" :\"" + serviceId + "\"," + "\"device_id\" : \"" + this.mDeviceId + "\","
                + "\"related_device_id\" : \"" + relatedDeviceId + "\"}";
        Timber.d("start create : " + json);

        // リクエスト作成
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Request request = new MwRequestBuilder().setCacheControl()
                .url(ServerManager.getInstance().getUrlForRelatedDeviceRegistration()).post(body).build();

        // リクエスト発行
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.d(e, "Post failed!");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "7-1,%s", new Object[] { e });
            // Unlike the other requests, failures here are thrown. The transport IOException is
            // rethrown after logging, a bad status becomes a new IOException, and a parse failure
            // is rethrown below.
            throw e;
        }

        // レスポンスが正常でなければ処理を終了
        if (!response.isSuccessful()) {
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "7-2,%s",
                    new Object[] { response.code() });
            HttpUtility.responseBodyClose(response, "relatedDeviceRegistration");
            Timber.d("response is null or not success");
            throw new IOException("response is null or not success.");
        }

        // JSONの読み込み
        RelatedDeviceRegistrationResponse mResponse;
        Timber.d("start LoganSquare.parse");
        try {
            mResponse = LoganSquare.parse(Objects.requireNonNull(response.body()).string(),
                    RelatedDeviceRegistrationResponse.class);
        } catch (NullPointerException | IOException e) {
            Timber.d("start LoganSquare.parse");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "6-1");
            throw e;
        }
        Timber.d("end LoganSquare.parse");
        if (mResponse == null) {
            Timber.d("relatedDeviceRegistration() Parse Result is null");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "6-2");
            // A non-object reply, like a missing result below, is logged and returns normally
            // without throwing.
            return;
        }
        Timber.d("mResult : " + mResponse.mResult);

        // result部分のnull判定（不正値の場合）
        if (mResponse.mResult == null) {
            Timber.d("relatedDeviceRegistration() Result is null");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "5");
            Timber.d("end relatedDeviceRegistration");
            return;
        }

        // 関連デバイス登録の結果のふりわけ
        if ("00000".equals(mResponse.mResult)) {
            Timber.d("Related Device-ID Registration : Success");
            Timber.d("end relatedDeviceRegistration");
            return;
        }
        // Every code other than "00000" reaches the WebApiException at the end of this method,
        // carrying the server code, after the branch below has handled it.
        Timber.d("Related Device-ID Registration : Error(%s)", mResponse.mResult);
        // "10000" sets only the SUB service type to NONE, where updateDevice sets BOTH. "10001"
        // uses setDeviceId(null), which also removes the stored ID, as updateDevice does. There
        // is no background flag, so the dialogs are shown on every call.
        if ("10000".equals(mResponse.mResult)) {
            // サービスIDが不正の場合
            ServiceManager.getInstance().setServiceType(AccountType.SUB, ServiceType.NONE);
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "1");
            ShowForceFinishDialog.getInstance().showForceFinishDialog(
                    MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0112));
        } else if ("10001".equals(mResponse.mResult)) {
            // デバイスIDがサーバに登録されてない場合、デバイスIDをnullに設定
            setDeviceId(null);
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "2");
            ShowForceFinishDialog.getInstance().showForceFinishDialog(
                    MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0112));
        } else if ("00003".equals(mResponse.mResult)) {
            // メンテナンスエラーの場合
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "3");
        } else {
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0112, "4");
        }
        // 登録に失敗した場合は、エラーをスローする
        throw new WebApiException("RelatedDeviceRegistration error.", mResponse.mResult);
    }

    /**
     * デバイスフィンガープリントのチェックを行います。
     *
     * @return デバイスフィンガープリントから作成したSHA256Hashと、ローカルのデバイスフィンガープリントが違う場合にtrueを返します。
     * @param fingerPrint
     */
    public boolean checkDeviceFingerprint(AccountType accountType, String fingerPrint) {
        boolean isChange = false;

        Timber.d("checkDeviceFingerprint(%s, %s)", accountType, fingerPrint);

        // The saved map is loaded only when accountType has no cached entry. Its entries are added
        // to the cache and overwrite any entries for other account types.
        if (this.mDeviceFingerprintMap.get(accountType) == null) {
            // 内部変数にセットされていない場合は、設定情報から取得
            Object stored = Configuration.get(ConfigurationKey.DEVICE_FINGERPRINT);
            // A saved value that is not a map, including the plain string that
            // getDeviceFingerprint accepts, is treated as nothing saved.
            Map<AccountType, String> value = stored instanceof Map<?, ?> ? (Map<AccountType, String>) stored : null;
            if (!CollectionUtility.isEmpty(value)) {
                this.mDeviceFingerprintMap.putAll(value);
            }
        }

        // localの値と違う場合のみ、fingerPrintが変更された判定にします。
        Timber.d("checkDeviceFingerprint(): a = %s", fingerPrint);
        Timber.d("checkDeviceFingerprint(): b = %s", this.mDeviceFingerprintMap.get(accountType));
        // fingerPrint must not be null, because equals is called on it. When neither memory nor
        // Configuration has a value for accountType, the answer is true.
        if (!fingerPrint.equals(this.mDeviceFingerprintMap.get(accountType))) {
            isChange = true;
        }

        return isChange;
    }

    /**
     * Builds the update-device request body. Returns an empty string when the service ID, OS
     * version, device name, device ID, app version or OS fingerprint is missing; the account IDs
     * may be empty and are not checked.
     */
    private String createRequestJsonString(boolean isBackground, AccountType updateAccType) {
        Timber.d("start createRequestJsonString");

        // サービスIDを取得
        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        // OSバージョンを取得
        String osVersion = this.getFixedLengthOsVersion();

        // Uses the same tablet rule as createDevice: 2 for a tablet top activity, 1 otherwise.
        int deviceType;

        // デバイスタイプを取得
        if (DeviceUtility.isTablet(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())) {
            deviceType = 2;
        } else {
            deviceType = 1;
        }
        // デバイス名を取得
        String deviceName = Build.MODEL;

        String accountId = "";
        String accountIdSub = "";
        // Which account IDs are sent depends on the mode. A background call sends the MAIN ID only
        // when updateAccType is SUB, and never sends a SUB ID. A foreground call sends the MAIN ID
        // and adds the SUB ID only when isBizLogin(SUB) is false. Any ID not filled in is sent as
        // an empty string.
        if (isBackground) {
            if (updateAccType == AccountType.SUB) {
                accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            }
        } else {
            // メイン企業のアカウントID取得
            accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            // サブ企業のアカウントID取得
            if (!ServiceManager.getInstance().isBizLogin(AccountType.SUB)) {
                accountIdSub = SessionManager.getInstance().getAccountId(AccountType.SUB);
            }
        }

        // アプリバージョンを取得
        String appVersion = this.getFixedLengthAppVersion();
        // OS Fingerprintを取得
        String fingerPrint = OsFingerprint.getOsFingerprint();
        // デバイスIDを取得
        String devId = this.getDeviceId();
        int appType = ServiceManager.getInstance().getAppType().toInt();

        // osVersion and appVersion are never empty here, since both helpers fall back to six
        // zeros.
        if (StringUtility.isNullOrEmpty(serviceId) || StringUtility.isNullOrEmpty(osVersion) || StringUtility.isNullOrEmpty(deviceName)
                || StringUtility.isNullOrEmpty(devId) || StringUtility.isNullOrEmpty(appVersion)
                || StringUtility.isNullOrEmpty(fingerPrint)) {
            Timber.d("service_id : " + serviceId);
            Timber.d("osType : " + "a");
            Timber.d("osVersion : " + osVersion);
            Timber.d("deviceType : " + deviceType);
            Timber.d("deviceName : " + deviceName);
            Timber.d("deviceId : " + devId);
            Timber.d("appVersion : " + appVersion);
            Timber.d("osFingerprint : " + fingerPrint);
            Timber.d("accountId : " + accountId);
            Timber.d("accountIdSub : " + accountIdSub);
            Timber.d("app_type : " + appType);
            return "";
        }

        // When isBizOfOperation(MAIN) is true, every "a" in the service ID is replaced with "9"
        // before sending. validateDevice and relatedDeviceRegistration send service IDs unchanged.
        if (ServiceManager.getInstance().isBizOfOperation(AccountType.MAIN)) {
            // サブ企業の場合
            serviceId = serviceId.replaceAll("a", "9");
        }

        // リクエストデータを生成
        String json = "{\"service_id\" : \"" + serviceId + "\", \"os_type\" : \"" + "a" + "\", \"os_version\" : \""
                + osVersion + "\", \"device_type\" : \"" + deviceType + "\", \"device_name\" : \"" + deviceName
                + "\", \"device_id\" : \"" + devId + "\", \"app_version\" : \"" + appVersion + "\", \"os_fingerprint\" : \""
                + fingerPrint + "\", \"account_id\" : \"" + accountId
                + "\", \"account_id_sub\" : \"" + accountIdSub + "\", \"app_type\" : \"" + appType + "\"}";

        Timber.d("end createRequestJsonString");

        return json;
    }

    /**
     * デバイスフィンガープリントをセットします。 引数の値は、内部変数と設定情報に保存します。
     *
     * @param value
     *            セットするデバイスフィンガープリント
     */
    public void setDeviceFingerprint(AccountType accountType, String value) {
        Timber.d("setDeviceFingerprint(%s, %s)", accountType, value);

        // 内部変数にはセットする
        this.mDeviceFingerprintMap.put(accountType, value);

        // The whole map is copied and saved, so Configuration keeps every account's fingerprint,
        // not just this one. A failed save is only logged, and memory stays updated. value and
        // accountType must not be null, because ConcurrentHashMap rejects null keys and values.
        ConcurrentHashMap<AccountType, String> devFp = new ConcurrentHashMap<AccountType, String>(this.mDeviceFingerprintMap);

        // 設定情報にも保存する
        if (!Configuration.put(ConfigurationKey.DEVICE_FINGERPRINT, devFp)) {
            Timber.e("setDeviceFingerprint(): saveDeviceFingerprint failed: value = %s", devFp);
        }

        Timber.d("setDeviceFingerprint(): end");
    }

    /**
     * DeviceFingerprintのSubの値だけクリアする
     */
    public void removeDeviceFingerprintForSub() {
        Timber.d("removeDeviceFingerprintForSub()");
        // 内部変数をクリア
        this.mDeviceFingerprintMap.remove(AccountType.SUB);

        // 残りの値で設定情報を更新する
        ConcurrentHashMap<AccountType, String> devFp = new ConcurrentHashMap<AccountType, String>(this.mDeviceFingerprintMap);
        // The remaining entries are saved instead of the key being removed, so the MAIN entry is
        // kept. If SUB was the only entry, an empty map is written.
        if (!Configuration.put(ConfigurationKey.DEVICE_FINGERPRINT, devFp)) {
            Timber.e("removeDeviceFingerprintForSub(): saveDeviceFingerprint failed: value = %s", devFp);
        }

        Timber.d("removeDeviceFingerprintForSub(): end");
    }

    /**
     * DeviceFingerprintをクリアする
     */
    public void removeDeviceFingerprint() {
        // 内部変数をクリア
        this.mDeviceFingerprintMap.clear();
        // 設定情報を削除する
        Configuration.remove(ConfigurationKey.DEVICE_FINGERPRINT);
    }

    /**
     * アプリバージョンを固定長にして取得します。
     *
     * @return アプリバージョンの固定長
     */
    public String getFixedLengthAppVersion() {

        // アプリバージョンを取得
        String appVerBfChg = ApplicationUtility.getInstance().getAppVersion();
        String[] appVerSpBfChg = new String[0];
        // A null or empty version is not split, so the zero-length array takes the all-zero branch
        // and the result is "000000".
        if (!TextUtils.isEmpty(appVerBfChg)) {
            appVerSpBfChg = appVerBfChg.split("\\.");
        }
        // アプリバージョンの数値部分を固定長にする
        StringBuilder appVerAfChg = new StringBuilder();
        // バージョンが「メジャーバージョン」「マイナーバージョン」「パッチバージョン」で構成されているかチェック
        int[] appVerSpAfChg = new int[3];
        if (appVerSpBfChg.length == 3) {
            // メジャーバージョン
            appVerSpAfChg[0] = StringUtility.convertStringToInt(appVerSpBfChg[0]);
            // マイナーバージョン
            appVerSpAfChg[1] = StringUtility.convertStringToInt(appVerSpBfChg[1]);
            // パッチバージョン
            appVerSpAfChg[2] = StringUtility.convertStringToInt(appVerSpBfChg[2]);
        } else if (appVerSpBfChg.length == 2) {
            // メジャーバージョン
            appVerSpAfChg[0] = StringUtility.convertStringToInt(appVerSpBfChg[0]);
            // マイナーバージョン
            appVerSpAfChg[1] = StringUtility.convertStringToInt(appVerSpBfChg[1]);
            // デフォルトとして、パッチバージョンを0とします。
            appVerSpAfChg[2] = 0;
        } else {
            // メジャーバージョン
            appVerSpAfChg[0] = 0;
            // マイナーバージョン
            appVerSpAfChg[1] = 0;
            // パッチバージョン
            appVerSpAfChg[2] = 0;

        }
        // %02d pads each part to at least two digits, so a part of 100 or more makes the result
        // longer than six characters: "1.100.0" becomes "0110000". Locale.US keeps the digits
        // ASCII whatever the device locale.
        appVerAfChg.append(String.format(Locale.US, "%02d%02d%02d", appVerSpAfChg[0], appVerSpAfChg[1], appVerSpAfChg[2]));

        Timber.d("end -> %s", appVerAfChg);

        return appVerAfChg.toString();
    }

    /**
     * アプリバージョンを固定長にして取得します。
     *
     * @param appVerBfChg
     *            メジャーバージョン、マイナーバージョン、パッチバージョンをドットで区切った文字列
     * @return アプリバージョンの固定長
     */

    String getFixedLengthAppVersion(String appVerBfChg) {

        // Does the same conversion as the public method but on a passed string. split is called
        // directly, so a null argument throws NullPointerException, and "" splits into one empty
        // part and yields "000000".
        Timber.d("start (appVerBefore : %s)", appVerBfChg);

        // アプリバージョンの数値部分を固定長にする
        String[] splits = appVerBfChg.split("\\.");

        StringBuilder appVerAfChg = new StringBuilder();
        int[] versions = new int[3];
        if (splits.length == 3) {
            // メジャーバージョン
            versions[0] = StringUtility.convertStringToInt(splits[0]);
            // マイナーバージョン
            versions[1] = StringUtility.convertStringToInt(splits[1]);
            // リビジョンバージョン
            versions[2] = StringUtility.convertStringToInt(splits[2]);
        } else if (splits.length == 2) {
            // メジャーバージョン
            versions[0] = StringUtility.convertStringToInt(splits[0]);
            // マイナーバージョン
            versions[1] = StringUtility.convertStringToInt(splits[1]);
            // デフォルトとして、リビジョンバージョンを0とします。
            versions[2] = 0;
        } else {
            // メジャーバージョン
            versions[0] = 0;
            // マイナーバージョン
            versions[1] = 0;
            // リビジョンバージョン
            versions[2] = 0;

        }
        appVerAfChg.append(String.format(Locale.US, "%02d%02d%02d", versions[0], versions[1], versions[2]));

        Timber.d("end -> %s", appVerAfChg);

        return appVerAfChg.toString();
    }

    /**
     * OSバージョンを固定長にして取得します。
     *
     * @return OSバージョンの固定長
     */
    public String getFixedLengthOsVersion() {
        Timber.d("start getFixedLengthAppVersion");
        String osVerBefore = Build.VERSION.RELEASE;
        Timber.d("getFixedLengthOsVersion(): osVerBefore=%s", osVerBefore);
        // An empty release string gives "000000", which is cached against that raw value.
        if (TextUtils.isEmpty(osVerBefore)) {
            fixedOsVersion = INVALID_OS_VERSION;
            osVersion = osVerBefore;
            Timber.d("getFixedLengthOsVersion(): invalid os version(%s -> %s).", osVerBefore, fixedOsVersion);
            return fixedOsVersion;
        }
        // The cache is used only when a result exists and the raw string equals the one it came
        // from, so a changed release string is always recomputed.
        if (!TextUtils.isEmpty(fixedOsVersion) && osVerBefore.equals(osVersion)) {
            Timber.d("getFixedLengthOsVersion(): fixedOsVersion=%s", fixedOsVersion);
            return fixedOsVersion;
        }

        Matcher matcher = Pattern.compile("[0-9\\.]+").matcher(osVerBefore);
        // matches() needs the whole string to be digits and dots, so values such as "8.1.0-rc" or
        // "14 beta" give "000000", which is cached as well.
        if (!matcher.matches()) {
            fixedOsVersion = INVALID_OS_VERSION;
            osVersion = osVerBefore;
            Timber.d("getFixedLengthOsVersion(): invalid os version(%s -> %s).", osVerBefore, fixedOsVersion);
            return fixedOsVersion;
        }

        String[] oriValues = osVerBefore.split("\\.");

        StringBuilder osVerAfChg = new StringBuilder();
        // Each part contributes two characters: its first two digits, a single digit padded with a
        // zero, or "00" for an empty part. For example, "123" gives "12", "7" gives "07", and the
        // leading empty part of ".5" gives "00".
        for (int i = 0; i < oriValues.length; i++) {
            if (oriValues[i].length() > 1) {
                osVerAfChg.append(oriValues[i].substring(0, 2));
            } else if (oriValues[i].length() == 1) {
                osVerAfChg.append("0").append(oriValues[i].substring(0, 1));
            } else {
                osVerAfChg.append("00");
            }
        }
        if (TextUtils.isEmpty(osVerAfChg)) {
            osVerAfChg = new StringBuilder(INVALID_OS_VERSION);
        } else if (osVerAfChg.length() < VERSION_LENGTH) {
            // The loop appends one zero per pass and stops at six characters. Six passes are
            // always enough, because the builder already holds at least two characters.
            for (int i = 0; i < VERSION_LENGTH; i++) {
                osVerAfChg.append("0");
                if (osVerAfChg.length() == VERSION_LENGTH) {
                    break;
                }
            }
        } else if (osVerAfChg.length() > VERSION_LENGTH) {
            osVerAfChg = new StringBuilder(osVerAfChg.substring(0, VERSION_LENGTH));
        }
        // Both cache fields are set together at the end, so the next call with the same release
        // string returns this value without parsing again.
        osVersion = osVerBefore;
        fixedOsVersion = osVerAfChg.toString();
        Timber.d("getFixedLengthOsVersion(): osVerAfter=%s", osVerAfChg);
        Timber.d("end getFixedLengthOsVersion");
        return fixedOsVersion;
    }

    // JSONレスポンス定義

    static class RelatedDeviceRegistrationResponse {

        /**
         * This field is filled by its JsonObjectMapper by JSON member name. A reply without
         * "result" leaves it null, which relatedDeviceRegistration logs with tag 5 before
         * returning.
         */
        @JsonField(name = "result")
        public String mResult;
    }

    static class DeviceValidateResponse {

        @JsonField(name = "result")
        public String mResult;

        /**
         * This member is optional in the reply; validateDevice stores it as the global IP only
         * when it is present.
         */
        @JsonField(name = "ip_addr")
        public String mIpAddr;
    }

    static class DeviceUpdateResponse {

        @JsonField(name = "result")
        public String mResult;
    }

    static class DeviceCreateResponse {

        /**
         * Parsed as a nested object. A non-object value leaves this field null, and createDevice
         * rejects a reply whose data or result is null.
         */
        @JsonField(name = "data")
        public DeviceCreateData mData;

        @JsonField(name = "result")
        public String mResult;
    }

    static class AppValidateResponse {

        @JsonField(name = "result")
        public String mResult;
    }

    static class DeviceCreateData {

        @JsonField(name = "device_id")
        public String mDeviceId;
    }

    /**
     * JSON定義ファイルからデバイス情報を取得します。
     *
     **/
    public static void updateDeviceInfo() {
        Timber.d("start updateDeviceInfo()");

        String deviceInfoUrl = ServerManager.getInstance().getCdnUrlForDeviceInfo();
        // The last-modified info saved for this CDN URL is given to the update check. When none is
        // saved, a fresh JsonLastModifiedInfo is used.
        JsonLastModifiedInfo lastModifiedInfo = DownloadSharedPreferences.loadLastModifiedInfo(deviceInfoUrl);
        if (null == lastModifiedInfo) {
            lastModifiedInfo = new JsonLastModifiedInfo();
        }

        // Every outcome of the check ends in loadDeviceInfo, so the in-memory table is rebuilt
        // from whatever file is on disk at that point. This method itself reports nothing about
        // the outcome.
        ContentUtility.isUpdatedCheckForFileState(deviceInfoUrl, lastModifiedInfo, new ContentUtility.CheckUpdateCallback() {

            @Override
            public void onChecked(ContentUtility.UpdateCheckResult updateCheckResult) {
                // The path is built from the app's files directory plus the location and file name
                // from ServerManager, which is the same path loadDeviceInfo reads.
                String fullPathDeviceInfoFile = String.format("%s%s/%s", ContextUtility.getContext().getFilesDir(),
                        ServerManager.getInstance().getLocationForDeviceInfo(),
                        ServerManager.getInstance().getDeviceInfoFileName());
                // UPDATED downloads the file over the local path, and NOTEXIST deletes the local
                // copy before reloading. Any other result reloads the file already there.
                if (updateCheckResult == ContentUtility.UpdateCheckResult.UPDATED) {
                    new DownLoadWithUrl().download(deviceInfoUrl, fullPathDeviceInfoFile, new DownLoadWithUrl.DownloadWithUrlCallback() {

                        @Override
                        public void onDownloadFinished(Result result, MwException e) {
                            // NOT_MODIFIED is handled like SUCCESS: the file on disk is reloaded.
                            if ((result == Result.SUCCESS) || (result == Result.NOT_MODIFIED)) {
                                // ダウンロード完了時にデバイス情報ファイルを読み込む
                                loadDeviceInfo();
                            } else {
                                // エラー情報が設定されている場合
                                if (e != null && (e.getCode() == HttpURLConnection.HTTP_FORBIDDEN
                                        || e.getCode() == HttpURLConnection.HTTP_NOT_FOUND)) {
                                    // Only a 403 or 404 error deletes the local file first; other
                                    // failures reload the previously downloaded copy.
                                    Timber.e("updateDeviceInfo():onDownloadFinished():Device info download error. error code = %s",
                                            e.getCode());

                                    File deviceInfoFile = new File(fullPathDeviceInfoFile);
                                    if (deviceInfoFile.exists() && deviceInfoFile.delete()) {
                                        Timber.d("updateDeviceInfo() delete Failed file=%s", deviceInfoFile.getPath());
                                    }
                                }
                                loadDeviceInfo();
                            }
                        }
                    });
                } else if (updateCheckResult == ContentUtility.UpdateCheckResult.NOTEXIST) {
                    File deviceInfoFile = new File(fullPathDeviceInfoFile);
                    if (deviceInfoFile.exists() && deviceInfoFile.delete()) {
                        Timber.d("updateDeviceInfo() delete Failed file=%s", deviceInfoFile.getPath());
                    }
                    loadDeviceInfo();
                } else {
                    loadDeviceInfo();
                }
            }
        });

        Timber.d("end updateDeviceInfo()");
    }

    /**
     *
     * JSON定義ファイルからデバイス情報を取得します。
     *
     **/
    private static void loadDeviceInfo() {
        Timber.d("start");

        // The table is replaced before reading, so when readFile returns null, the table is empty
        // and mDeviceInfo becomes null.
        mDeviceInfoMap = new LinkedHashMap<>();
        // デバイス情報定義ファイルを読み込む
        Timber.d("Load MW-deviceInfo_android.json");

        String fileName = ServerManager.getInstance().getDeviceInfoFileName();
        String diPath = String.format("%s%s/%s", ContextUtility.getContext().getFilesDir(),
                ServerManager.getInstance().getLocationForDeviceInfo(), fileName);
        byte[] deviceBytes = FileUtility.readFile(diPath);
        if (null != deviceBytes) {
            String deviceJson = StringUtility.convertString(deviceBytes, "UTF-8");
            Timber.d("MW-deviceInfo_android.json=%s", deviceJson);
            // The file holds one JSON object per line, split on IOUtils.LINE_SEPARATOR. A line is
            // dropped if it parses to null, lacks an identifier, or has an empty, non-numeric or
            // non-positive DPI or pixel value. A later line with the same identifier replaces an
            // earlier one.
            String[] array = deviceJson.split(IOUtils.LINE_SEPARATOR);
            JsonDeviceInfo jsonDeviceInfo;
            for (String json : array) {
                Timber.d("  json input=%s", json);
                jsonDeviceInfo = JsonUtility.parseJson(json, JsonDeviceInfo.class);
                if (jsonDeviceInfo != null && !StringUtility.isNullOrEmpty(jsonDeviceInfo.getIdentifier())
                        && isValidDeviceInfoValue(jsonDeviceInfo.getXDpi()) && isValidDeviceInfoValue(jsonDeviceInfo.getYDpi())
                        && isValidDeviceInfoValue(jsonDeviceInfo.getWidthPixels())
                        && isValidDeviceInfoValue(jsonDeviceInfo.getHeightPixels())) {
                    mDeviceInfoMap.put(jsonDeviceInfo.getIdentifier(), jsonDeviceInfo);
                }
            }

        }
        // The entry is matched by exact equality between Build.MODEL and the entry's identifier.
        mDeviceInfo = mDeviceInfoMap.get(Build.MODEL);
        // Only a match clears DeviceUtility's tablet-decided flag; with no match, the flag is left
        // as it was.
        if (mDeviceInfo != null) {
            // タブレット判定を未決定に戻す
            DeviceUtility.setIsTabletDecided(false);
        }
        Timber.d("end");
    }

    /**
     * Returns a new DisplayMetrics for context, with any valid values from the device-info entry
     * laid over the system values.
     */
    public static DisplayMetrics getMwDisplayMetrics(Activity context) {
        DisplayMetrics rtnValue;
        // From API level 30 (R) onward, the resources' metrics are copied into a new object; below
        // that level, the default display fills one. Either way the caller gets its own instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rtnValue = new DisplayMetrics();
            rtnValue.setTo(context.getResources().getDisplayMetrics());
        } else {
            rtnValue = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(rtnValue);
        }
        Timber.d("rtnValue=%s.", rtnValue);
        // Without an entry, the system metrics are returned unchanged. With one, each value that
        // is present and parses replaces the system value, and a value that fails to parse keeps
        // the system value.
        if (mDeviceInfo != null) {
            if (!StringUtility.isNullOrEmpty(mDeviceInfo.getXDpi())) {
                try {
                    // xdpi and ydpi take the file's values whatever the orientation; only the
                    // pixel sizes are swapped.
                    rtnValue.xdpi = Float.parseFloat(mDeviceInfo.getXDpi());
                    Timber.d("getMwDisplayMetrics():XDpi= %s", mDeviceInfo.getXDpi());
                } catch (Exception ex) {
                    Timber.d("getMwDisplayMetrics():Parse error(XDpi) %s", mDeviceInfo.getXDpi());
                }
            }
            if (!StringUtility.isNullOrEmpty(mDeviceInfo.getYDpi())) {
                try {
                    rtnValue.ydpi = Float.parseFloat(mDeviceInfo.getYDpi());
                    Timber.d("getMwDisplayMetrics():YDpi= %s", mDeviceInfo.getYDpi());
                } catch (Exception ex) {
                    Timber.d("getMwDisplayMetrics():Parse error(YDpi) %s", mDeviceInfo.getYDpi());
                }
            }
            String wkHeight;
            String wkWidth;
            // The entry's pixel sizes are used as they are in portrait and swapped otherwise. In
            // landscape, an entry 1080 wide and 2340 high gives widthPixels 2340 and heightPixels
            // 1080.
            if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                //縦画面
                wkHeight = mDeviceInfo.getHeightPixels();
                wkWidth = mDeviceInfo.getWidthPixels();
            } else {
                //横画面
                wkHeight = mDeviceInfo.getWidthPixels();
                wkWidth = mDeviceInfo.getHeightPixels();
            }

            Timber.d("getMwDisplayMetrics():(wkHeight, wkWidth) = (%s, %s)", wkHeight, wkWidth);
            Timber.d("getMwDisplayMetrics():(rtnValue.xdpi, rtnValue.ydpi) = (%f, %f)", rtnValue.xdpi, rtnValue.ydpi);
            if (!StringUtility.isNullOrEmpty(wkHeight)) {
                try {
                    rtnValue.heightPixels = Integer.parseInt(wkHeight);
                    Timber.d("getMwDisplayMetrics():widthPixels= %s", rtnValue.heightPixels);
                } catch (Exception ex) {
                    Timber.d("getMwDisplayMetrics():Parse error(widthPixels) %s", wkHeight);
                }
            }
            if (!StringUtility.isNullOrEmpty(wkWidth)) {
                try {
                    rtnValue.widthPixels = Integer.parseInt(wkWidth);
                    Timber.d("getMwDisplayMetrics():widthPixels= %s", rtnValue.widthPixels);
                } catch (Exception ex) {
                    Timber.d("getMwDisplayMetrics():Parse error(widthPixels) %s", wkWidth);
                }
            }
        }
        return rtnValue;
    }

    /**
     * Accepts only strings that parse as a float greater than zero, such as "420.5" or "1080";
     * null, "", "0", "-1" and "abc" are rejected.
     */
    private static boolean isValidDeviceInfoValue(String value) {
        boolean ret = false;
        if (!StringUtility.isNullOrEmpty(value)) {
            try {
                float f = Float.parseFloat(value);
                // NaN also fails this comparison, since NaN is never greater than zero.
                if (f > 0) {
                    ret = true;
                }
            } catch (NumberFormatException e) {
                Timber.e("isValidDeviceInfoValue(): parseFloat error %s.", e);
            }
        }

        Timber.d("isValidDeviceInfoValue(): value = %s -> %s.", value, ret);

        return ret;
    }
}
