/*
 * Keeps the FCM sender ids and registration token in static state and registers the token with the
 * server's token endpoint. startSyncRegistrationId and registerToMwDevice queue work on one
 * single-thread executor, so tasks run one at a time in the order they were submitted. The token
 * accessors, resetRegistrationId and doRegisterToMwDevice are all synchronized on the class, so a
 * reset or a new token waits for a running registration to finish. A registration is stored in
 * Configuration only after the server answers "00000", and an unchanged token is never sent again.
 */
package jp.ixrivo.app.common.pushnotification;

import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.ShowForceFinishDialog;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 * FCMのREGISTRATION IDを取得し、MW-Deviceへ登録する
 */
public class MwFcmRegister {

    /**
     * FCM送信に使用するSENDER ID
     */
    public static String sFcmSenderId;
    /**
     * FCM旧SENDER ID
     */
    public static String sOldSenderId;

    /**
     * FCM受信に使用するREGISTRATION ID
     *
     * スレッドを意識しなくても設定/取得ができるように、synchronize処理でアクセスするようにする
     */
    private static String sRegistrationId;

    /**
     * A single worker means a sync queued before a registration has finished before that
     * registration reads the token.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    private MwFcmRegister() {
    }

    /**
     * 内部で保持しているFCM SENDER IDを更新する。
     *
     * @param fcmSenderId 新しい内部保持FCM SENDER ID
     */
    public static void setFcmSenderId(String fcmSenderId) {
        sFcmSenderId = fcmSenderId;
    }

    /**
     * 内部で保持しているFCM旧SENDER IDを更新する。
     *
     * @param oldSenderId 新しい内部保持FCM旧SENDER ID
     */
    public static void setOldSenderId(String oldSenderId) {
        sOldSenderId = oldSenderId;
    }

    /**
     * 内部で保持しているREGISTRATION IDを返す
     *
     * @return REGISTRATION ID String.
     */
    static synchronized String getRegistrationId() {
        // With no cached token this blocks the caller, while the class lock is held, until
        // Firebase answers or fails. On failure the result stays null or empty.
        if (TextUtils.isEmpty(sRegistrationId)) {
            // キャッシュされていなければ実行
            syncRegistrationId();
        }
        Timber.v("-> %s", sRegistrationId);
        return sRegistrationId;
    }

    /**
     * 内部で保持しているREGISTRATION IDを更新する
     */
    static synchronized void setRegistrationId(String registrationId) {
        Timber.d("RegistrationId=%s", registrationId);
        sRegistrationId = registrationId;
    }

    /**
     * サブスレッドで FirebaseMessaging#getToken() からREGISTRATION IDを取得する
     */
    @AnyThread
    static void startSyncRegistrationId() {
        Timber.v("start");

        // Runs on the shared executor and returns at once; the token becomes visible through
        // getRegistrationId once the task has run.
        sExecutorService.execute(MwFcmRegister::syncRegistrationId);
    }

    /**
     * FirebaseMessaging#getToken() からREGISTRATION IDを取得する
     */
    @WorkerThread
    static void syncRegistrationId() {
        Timber.v("start");

        String token;

        // 取得に失敗した場合は警告ログを出力するのみとする。
        try {
            // Tasks.await blocks until the token task completes and throws if it fails. Failures
            // are only logged and the cached token is left unchanged.
            token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            Timber.v("token = %s", token);
            setRegistrationId(token);
        } catch (Exception e) {
            Timber.w(e, "getToken failed.");
        }
        Timber.v("end");
    }

    /**
     * REGISTRATION IDを無効化する。
     */
    @AnyThread
    public static synchronized void resetRegistrationId() {
        Timber.d("start");
        try {
            Timber.v("call FirebaseMessaging#deleteToken()");
            // Failures are logged and the cached token is still cleared below, so the next
            // getRegistrationId fetches it again.
            FirebaseMessaging.getInstance().deleteToken();
        } catch (Exception e) {
            Timber.e(e, "deleteToken failed!");
        }
        setRegistrationId(null);

        Timber.v("end");
    }

    /**
     * 取得したREGISTRATION IDを登録する
     * 実体はサブスレッドへのdoRegisterToMwDevice委譲
     */
    @AnyThread
    static void registerToMwDevice() {
        // Registration is queued behind any pending sync, so the sync runs first and the
        // registration sees its token.
        sExecutorService.execute(MwFcmRegister::doRegisterToMwDevice);
    }

    /**
     * 取得したREGISTRATION IDをサーバーへ登録する
     */
    @WorkerThread
    private static synchronized void doRegisterToMwDevice() {
        // Holds the class lock for the whole request, so setRegistrationId from onNewToken waits
        // until this run ends.
        String deviceId = DeviceManager.getInstance().getDeviceId();
        String serviceId = ServiceManager.getInstance().getServiceId(AccountType.SUB);
        // The token last accepted by the server; it decides both the unchanged-token skip and the
        // favourite-info resend below.
        String registeredRegistrationId = (String) Configuration.get(ConfigurationKey.DEVICE_TOKEN);
        String registrationId = getRegistrationId();
        Timber.d("Start: registeredRegistrationId=%s, newRegistrationId=%s, deviceId=%s, serviceId=%s",
                registeredRegistrationId, registrationId, deviceId, serviceId);

        // Without a token, device id or service id the request is not sent, and a later call will
        // try again.
        if (   TextUtils.isEmpty(registrationId)
            || TextUtils.isEmpty(deviceId)
            || TextUtils.isEmpty(serviceId)) {
            // 必要な情報が設定されていないので、何もせずに終了
            Timber.d("Skip to register.");
            return;
        }

        // Example: stored "A", current "A" means no request is made; stored "A", current "B" sends
        // "B".
        if (registrationId.equals(registeredRegistrationId)) {
            Timber.d("RegistrationId is not changed.");
            return;
        }

        String requestJson = "{\"service_id\":\"" + serviceId + "\","
                + "\"token\":\"" + registrationId + "\","
                + "\"device_id\":\"" + deviceId + "\"}";
        Timber.v("RequestJson: %s", requestJson);

        // RequestBody.create takes the content first and the media type second in this order.
        RequestBody requestBody = RequestBody.create(requestJson, MediaType.parse("application/json; charset=utf-8"));

        Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(ServerManager.getInstance().getUrlForTokenRegistration())
                .post(requestBody)
                .build();
        Timber.d("Request: %s", request);

        OkHttpClient client = MwHttpClient.getInstance();
        MwDeviceResponse resultResponse = null;
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // A missing body makes requireNonNull throw NullPointerException, which the catch
                // below logs like an I/O failure.
                resultResponse = LoganSquare.parse(Objects.requireNonNull(response.body()).string(), MwDeviceResponse.class);
                Timber.d("Register device to MW-Device finished. Response: %s, Result: %s",
                        response, (resultResponse != null) ? resultResponse.mResult : null);
            } else {
                Timber.e("Register device to MW-Device failed! Response is not successful. Response: %s", response);
            }
            // Closed after the body has been read, because the parse above consumes the body
            // string first.
            HttpUtility.responseBodyClose(response, "doRegisterToMwDevice");
            if (resultResponse != null) {
                // Only this code stores the token, so every other result leaves DEVICE_TOKEN
                // unchanged and the next call sends the same token again.
                if ("00000".equals(resultResponse.mResult)) {
                    // サーバーへの登録に成功したとみなしてデバイストークンを保存
                    Timber.d("Succeeded.");
                    Configuration.put(ConfigurationKey.DEVICE_TOKEN, registrationId);
                    // Example: stored "A" replaced by "B" sets IS_SEND_ALL_FAVORITE_INFO, while a
                    // first registration from an empty stored value does not.
                    if (!StringUtility.isNullOrEmpty(registeredRegistrationId)) {
                        // 過去にRegistrationIdが保存されている場合は、全お気に入り情報の送信を要求する。
                        Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, true);
                    }
                } else if ("00003".equals(resultResponse.mResult)) {
                    // メンテナンス中
                    Timber.d("Server maintenance.");
                } else if ("10000".equals(resultResponse.mResult)) {
                    // サービスIDが無効なので、強制終了する。
                    Timber.d("Invalid serviceId(%s)", serviceId);
                    // Clears the service type for both account types before showing the
                    // forced-finish dialog, so the app holds no service after it closes.
                    ServiceManager.getInstance().setServiceType(AccountType.BOTH, ServiceType.NONE);
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0105, serviceId);
                    ShowForceFinishDialog.getInstance().showForceFinishDialog(MwDialogMessage.dialogMsg(
                            R.string.unknown_error, ErrorNo.NO_0105));
                } else if ("10001".equals(resultResponse.mResult)) {
                    // デバイスIDが無効なので、クリアして強制終了する。
                    Timber.d("Invalid deviceId(%s)", deviceId);
                    // Clears the device id, so a later registration attempt skips sending until a
                    // new id is set.
                    DeviceManager.getInstance().setDeviceId(null);
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0105, deviceId);
                    ShowForceFinishDialog.getInstance().showForceFinishDialog(MwDialogMessage.dialogMsg(
                            R.string.unknown_error, ErrorNo.NO_0105));
                } else {
                    // その他のサーバーエラー
                    Timber.d("Server error(%s)", resultResponse.mResult);
                }
            }
        } catch (NullPointerException | IOException e) {
            // Network failures and a missing body end here, and nothing is stored or retried from
            // this method.
            Timber.e(e, "Register device to MW-Device failed!");
        }

        Timber.v("end");
    }

    /**
     * サーバーの返却値を保持する
     */
    static class MwDeviceResponse {
        public String mResult;
    }

}
