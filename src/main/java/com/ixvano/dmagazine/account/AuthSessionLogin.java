package com.ixvano.dmagazine.account;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * 認証セッションによるログイン
 * <p>
 * A custom-URL-scheme launch that carries an "authSession" parameter logs in with that session:
 * the session is checked on the server (ServerManager.getUrlForAuthSessionValidate) and the
 * account it names is stored like a SessionLogin. When an account is already logged in the user
 * first confirms the switch.
 */
public class AuthSessionLogin {

    static final String PARAM_AUTH_SESSION = "authSession";
    static final String REQ_QUERY_AUTH_SESSION = "?sesid=%s";
    static final String RESULT_OK = "00000";
    static final String DEFAULT_SERVICE_PLAN_ID = "DM331-0001";

    /** One worker thread, so the network check never runs on the main thread. */
    private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /** True while one of this class's dialogs is shown. */
    private static volatile boolean sIsDialog = false;

    private AuthSessionLogin() {
    }

    /**
     * ログイン結果. getValue is the number written in the error log.
     */
    public enum LoginResult {
        // ログイン成功
        SUCCESS(0),
        // ログイン失敗
        FAILURE(1),
        // ユーザーがキャンセル
        CANCEL(2);

        private final int mValue;

        LoginResult(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public interface LoginCallback {
        void onFinished(LoginResult result);
    }

    /**
     * @return true while a dialog of the login is shown
     */
    public static boolean isDialog() {
        return sIsDialog;
    }

    /**
     * @return true when uri is an app URL scheme with an auth session parameter
     */
    public static boolean isAuthSessionLogin(Uri uri) {
        if (uri == null) {
            return false;
        }
        return !TextUtils.isEmpty(urlToAuthSession(uri.toString()));
    }

    /**
     * URLから認証セッションを取り出す. A null or empty URL, or one of another scheme, gives null.
     */
    static String urlToAuthSession(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DMagazineUrlScheme urlScheme = DMagazineUrlScheme.parse(url);
        if (urlScheme == null) {
            return null;
        }
        return urlScheme.getParam(PARAM_AUTH_SESSION);
    }

    /**
     * 認証セッションでログインする. The callback runs once, on a worker thread or the main thread.
     */
    public static void login(Uri uri, LoginCallback callback) {
        final String authSession = uri != null ? urlToAuthSession(uri.toString()) : null;
        if (TextUtils.isEmpty(authSession)) {
            callback.onFinished(LoginResult.FAILURE);
            return;
        }

        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
            sExecutorService.execute(() -> finish(validate(authSession), callback));
            return;
        }

        // ログイン済みの場合はアカウントを切り替えるか確認する
        showDialog(MwDialogMessage.dialogMsg(R.string.logged_in_authSession, ErrorNo.NO_0109), true,
                isOk -> {
                    if (isOk) {
                        sExecutorService.execute(() -> finish(validate(authSession), callback));
                    } else {
                        callback.onFinished(LoginResult.CANCEL);
                    }
                });
    }

    private static void finish(LoginResult result, LoginCallback callback) {
        if (result == LoginResult.SUCCESS) {
            callback.onFinished(result);
            return;
        }
        // 失敗の場合はダイアログを出してから通知する
        showDialog(MwDialogMessage.dialogMsg(R.string.not_logged_in_authSession, ErrorNo.NO_0109), false,
                isOk -> callback.onFinished(result));
    }

    /**
     * 認証セッションをサーバーで確認し、成功した場合はアカウント情報を保存する. Runs the request
     * synchronously.
     */
    static LoginResult validate(String authSession) {
        if (!Reachability.isNetworkingAvailable()) {
            Timber.d("validate(): Network is not available.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0109, "1,5");
            return LoginResult.FAILURE;
        }
        String url = ServerManager.getInstance().getUrlForAuthSessionValidate()
                + String.format(REQ_QUERY_AUTH_SESSION, Uri.encode(authSession));
        // Only the base URL is logged, so the session stays out of the log.
        Timber.d("validate(): url=%s", ServerManager.getInstance().getUrlForAuthSessionValidate());

        Request request = new MwRequestBuilder().setCacheControl().url(url).get().build();
        String json;
        try {
            Response response = MwHttpClient.getInstance().newCall(request).execute();
            if (!response.isSuccessful()) {
                HttpUtility.responseBodyClose(response, "AuthSessionLogin");
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0109, "1,5,%d", response.code());
                return LoginResult.FAILURE;
            }
            json = Objects.requireNonNull(response.body()).string();
            HttpUtility.responseBodyClose(response, "AuthSessionLogin");
        } catch (IOException | NullPointerException e) {
            Timber.e(e, "validate(): Failed to request.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0109, "1,5,%s", e);
            return LoginResult.FAILURE;
        }
        return applyResponse(json);
    }

    /**
     * Reads the server's answer {"result": ..., "data": {...}} and stores the account it names.
     * Anything but result "00000" with a 64-character account_id and an expire_date is a failure
     * that stores nothing.
     */
    @SuppressWarnings("unchecked")
    static LoginResult applyResponse(String json) {
        Map<String, Object> responseMap;
        try {
            responseMap = LoganSquare.parse(json, Map.class);
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "applyResponse(): JSON parse error.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0109, "1,4");
            return LoginResult.FAILURE;
        }
        if (responseMap == null || !RESULT_OK.equals(responseMap.get("result"))) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0109, "1,2,%s",
                    responseMap != null ? responseMap.get("result") : null);
            return LoginResult.FAILURE;
        }
        Object data = responseMap.get("data");
        if (!(data instanceof Map)) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0109, "1,3");
            return LoginResult.FAILURE;
        }
        Map<String, String> dataMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) data).entrySet()) {
            if (entry.getValue() != null) {
                dataMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        String accountId = dataMap.get("account_id");
        String expireDate = dataMap.get("expire_date");
        if (TextUtils.isEmpty(accountId) || accountId.length() != 64 || TextUtils.isEmpty(expireDate)) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0109, "1,1");
            return LoginResult.FAILURE;
        }

        /* セッションを使用している状態を示す */
        CustomConfig.cleanNotSessionInfo();

        AccountType accountType = LoginManager.checkAccountTypeToSet();
        SessionManager.getInstance().setAccountId(accountType, accountId);
        SessionManager.getInstance().setExpireDate(accountType, expireDate);
        SessionManager.getInstance().setAccountInfo(accountType, dataMap);

        // サービスプランIDが不正な場合は既定値を使う
        String servicePlanId = dataMap.get("service_plan_id");
        if (TextUtils.isEmpty(servicePlanId) || servicePlanId.length() != 10) {
            servicePlanId = DEFAULT_SERVICE_PLAN_ID;
        }
        BehaviorManager.setPlanFromServicePlanId(servicePlanId, accountType);
        ServiceManager.getInstance().setTypesWithServicePlanId(accountType, servicePlanId);
        KeyManager.getAccountKey();
        Timber.d("applyResponse(): login success.");
        return LoginResult.SUCCESS;
    }

    private interface DialogResult {
        void onClick(boolean isOk);
    }

    /**
     * Shows the message on the top activity; withCancel adds a cancel button. Without an activity
     * the answer is OK at once.
     */
    private static void showDialog(String message, boolean withCancel, DialogResult result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            if (activity == null) {
                result.onClick(true);
                return;
            }
            sIsDialog = true;
            android.app.AlertDialog.Builder builder = CommonDialogBuilder.instance(activity)
                    .setTitle("")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                        sIsDialog = false;
                        result.onClick(true);
                    });
            if (withCancel) {
                builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                    sIsDialog = false;
                    result.onClick(false);
                });
            }
            builder.show();
        });
    }
}
