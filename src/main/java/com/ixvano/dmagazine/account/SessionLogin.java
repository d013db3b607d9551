/*
 * Validates a session ID taken from an app URL against the server and turns the answer into
 * account, plan and start-up state. checkSessionValidate extracts the ID with urlToSesid and runs
 * sessionValidate, which makes a blocking GET request on the calling thread, checks the HTTP
 * status, the JSON status, the 64-character account ID and the ISO 8601 expiry, then stores the
 * account data and plan before reporting one Result. checkSessionValidate maps that Result to a
 * boolean: success continues at once, network and HTTP failures show a retry dialog that reruns
 * validation on a single background thread, and other failures show a dialog whose OK button
 * reports false.
 */
package com.ixvano.dmagazine.account;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.startup.StartUpActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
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
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.MwServerException;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class SessionLogin {
    /**
     * One worker thread, so retries started from dialog clicks run the blocking validation off the
     * main thread and one after another.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Filled with the session ID by String.format and appended to the validate endpoint URL in
     * sessionValidate.
     */
    static final String REQ_QUERY_SESSION_ID = "?sesid=%s";

    /**
     * Only static members, so no instances are made.
     */
    private SessionLogin() {
    }

    /**
     * Receives true as soon as validation succeeds and false only after the user dismisses the
     * failure dialog; network and HTTP failures do not call it until a retry reaches one of those
     * outcomes.
     */
    public interface CheckSessionValidateCallback {
        void onFinished(boolean isSessionValidateOk);
    }

    /**
     * URLからセッションIDを取り出す
     */
    public static String urlToSesid(String url) {
        // A null or empty URL gives null, and a URL that DMagazineUrlScheme cannot parse also
        // leaves sesid null; sessionValidate turns either into PARAM_NG.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String sesid = null;
        DMagazineUrlScheme urlScheme = DMagazineUrlScheme.parse(url);
        if (urlScheme != null) {
            sesid = urlScheme.getParam("sesid");
            Timber.d("urlToSesid(): sesid found=%b", !TextUtils.isEmpty(sesid));
        }
        return sesid;
    }

    /**
     * URLから取り出したセッションIDでセッションValidateを行う
     */
    public static void checkSessionValidate(String url, CheckSessionValidateCallback callBack) {
        Timber.d("checkSessionValidate(): start.");
        String sesId = urlToSesid(url);
        // sessionValidate calls back on the thread that called it, which is why every dialog below
        // is posted to the main looper.
        sessionValidate(sesId, new SessionValidateCallback() {

            // Holds the outer callback itself, because inside the nested Runnable and click
            // listener "this" refers to those objects and the retry must pass this same callback
            // again.
            private SessionValidateCallback mSessionValidateCallback = this;

            @Override
            public void onFinished(SessionValidateCallback.Result result, MwException error) {
                if (result == SessionValidateCallback.Result.VALIDATE_OK) {
                    KeyManager.getAccountKey();
                    // Static field read by the start-up screen to decide where to go next.
                    StartUpActivity.sNextViewType = NextViewType.NEXTVIEW_CONTENT_SELECTION;
                    callBack.onFinished(true);
                } else if (result == SessionValidateCallback.Result.HTTP_NG || result == SessionValidateCallback.Result.NETWORK_NG) {
                    String msg = MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_network_error, ErrorNo.NO_0107);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                                    .setTitle("")
                                    .setMessage(msg)
                                    .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The click runs on the main thread, and
                                            // sessionValidate does a blocking network request, so
                                            // it is handed to the executor.
                                            sExecutorService.execute(() -> {
                                                sessionValidate(sesId, mSessionValidateCallback);
                                                Timber.d("showNetworkErrorDialog()->onClick(): failed sessionValidate.");
                                            });
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                    Timber.d("checkSessionValidate(): AccountValidateCallback.onFinished(%s, %s).", result, error);

                } else {
                    String msg = MwDialogMessage.dialogMsg(R.string.login_session_validate_error, ErrorNo.NO_0107);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                                    .setTitle("")
                                    .setMessage(msg)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            callBack.onFinished(false);
                                            Timber.d("showLoginErrorDialog()->onClick(): failed sessionValidate.");
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                    Timber.d("checkSessionValidate(): AccountValidateCallback.onFinished(%s, %s).", result, error);
                }
            }
        });
        // Logged before any dialog appears, since the dialogs are only posted to the main thread.
        Timber.d("checkSessionValidate(): end.");
    }

    /**
     * セッションValidate 行う
     *
     * @param sesId 誘導URLから取り出したセッションID
     * @param callback SessionValidate callbackリスナー
     */
    public static void sessionValidate(String sesId, SessionValidateCallback callback) {
        Timber.d("sessionValidate(): start.");

        /** セッションIDがない場合はエラー */
        if (TextUtils.isEmpty(sesId)) {
            // Every path that returns normally reports exactly one Result to a non-null callback
            // and then stops.
            if (callback != null) {
                callback.onFinished(SessionValidateCallback.Result.PARAM_NG, new MwException("sesId null."));
            }
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,6,null", LoginError.LOGIN_ERROR.toInt());
            return;
        }

        /** ネットワークに接続されていない場合はエラー */
        if (!Reachability.isNetworkingAvailable()) {
            Timber.d("sessionValidate(): Network is not available.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,5,,", LoginError.LOGIN_ERROR.toInt());
            if (callback != null) {
                callback.onFinished(SessionValidateCallback.Result.NETWORK_NG, new MwException("Network is not available."));
            }
            return;
        }

        /** サーバーURL整形 */
        String reqQuery = String.format(REQ_QUERY_SESSION_ID, sesId);
        String url = ServerManager.getInstance().getUrlForSessionValidate() + reqQuery;
        Timber.d("sessionValidate(): url=%s", ServerManager.getInstance().getUrlForSessionValidate());

        /** HTTPリクエスト */
        Request request = new MwRequestBuilder().setCacheControl().url(url).get().build();
        OkHttpClient okHttpClient = MwHttpClient.getInstance();
        Response response;
        try {
            // Synchronous call, so this method must not run on the main thread.
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            Timber.e(e, "sessionValidate(): Failed to request.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,5,,%s", LoginError.LOGIN_ERROR.toInt(), e);
            if (callback != null) {
                callback.onFinished(SessionValidateCallback.Result.HTTP_NG, new MwException(e));
            }
            return;
        }

        /** 結果判定 */
        if (!response.isSuccessful()) {
            HttpUtility.responseBodyClose(response, "sessionValidate");
            Timber.d("sessionValidate(): response code=%d", response.code());
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,5,%s,", LoginError.LOGIN_ERROR.toInt(), response.code());
            if (callback != null) {
                callback.onFinished(SessionValidateCallback.Result.HTTP_NG, new MwException(response.code()));
            }
            return;
        }

        /** JSON文字列へ変換 */
        String json;
        try {
            // A null body becomes a NullPointerException and is caught with read errors, both
            // giving RESPONSE_DATA_NG; the body is read once into json before being closed.
            json = Objects.requireNonNull(response.body()).string();
            HttpUtility.responseBodyClose(response, "sessionValidate");
        } catch (NullPointerException | IOException e) {
            Timber.e(e, "sessionValidate(): Failed to string response body.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,4", LoginError.LOGIN_ERROR.toInt());
            if (callback != null) {
                callback.onFinished(SessionValidateCallback.Result.RESPONSE_DATA_NG, new MwException(response.code(), e));
            }
            return;
        }

        /** データ部 パース */
        ValidateResponse validateResponse;
        Map<String, String> dataMap;
        try {
            // The same text is parsed twice: into the typed object for status and plan, and into a
            // plain map that supplies account_id and expire_date and is stored whole on success.
            validateResponse = LoganSquare.parse(json, ValidateResponse.class);
            dataMap = LoganSquare.parse(json, Map.class);
        } catch (IOException | NullPointerException e) {
            Timber.e(e, "sessionValidate(): JSON parse error.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,4,%s", LoginError.LOGIN_ERROR.toInt(), e);
            if (callback != null) {
                callback.onFinished(SessionValidateCallback.Result.RESPONSE_DATA_NG, new MwException("JSON parse error"));
            }
            return;
        }

        /** レスポンスパラメータが存在する */
        if (validateResponse != null && dataMap != null && !dataMap.isEmpty()) {
            /** resultが空の場合はエラー */
            if (TextUtils.isEmpty(validateResponse.mStatus)) {
                Timber.e("sessionValidate(): \"result\" is null or empty.");
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,3", LoginError.LOGIN_ERROR.toInt());
                if (callback != null) {
                    callback.onFinished(SessionValidateCallback.Result.RESPONSE_DATA_NG, new MwServerException("20000"));
                }
                return;
            }
            Timber.d("sessionValidate(): \"result\"=%s", validateResponse.mStatus);

            /** resultが200以外の場合、失敗 */
            if (!validateResponse.mStatus.equals("200")) {
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,2,%s", LoginError.LOGIN_ERROR.toInt(), validateResponse.mStatus);
                if (callback != null) {
                    callback.onFinished(SessionValidateCallback.Result.VALIDATE_NG, new MwServerException(validateResponse.mStatus));
                }
                return;
            }
        } else {
            Timber.e("sessionValidate(): JSON parse error.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,4", LoginError.LOGIN_ERROR.toInt());
            if (callback != null) {
                callback.onFinished(SessionValidateCallback.Result.RESPONSE_DATA_NG, new MwException("JSON parse error"));
            }
            return;
        }

        Timber.d("sessionValidate(): SUCCESS.");

        /* セッションを使用している状態を示す */
        CustomConfig.cleanNotSessionInfo();

        /* アカウント情報解析 */
        SessionValidateCallback.Result checkResult = SessionValidateCallback.Result.VALIDATE_OK;

        // account_id
        validateResponse.mAccountId = dataMap.get("account_id");
        // The account ID must be exactly 64 characters; a 63-character value fails.
        if (TextUtils.isEmpty(validateResponse.mAccountId) || validateResponse.mAccountId.length() != 64) {
            checkResult = SessionValidateCallback.Result.RESPONSE_DATA_NG;
        }

        // expire_date
        validateResponse.mExpireDate = dataMap.get("expire_date");
        if (TextUtils.isEmpty(validateResponse.mExpireDate)) {
            checkResult = SessionValidateCallback.Result.RESPONSE_DATA_NG;
        } else {
            Date formatExpireDate = null;
            try {
                // A ParseException is only logged and leaves the date null, so an unparseable
                // expiry fails the same way as a missing one.
                formatExpireDate = DateUtility.fromISO8601String(validateResponse.mExpireDate);
            } catch (ParseException e) {
                Timber.w(e, "checkVerifySessionData(): Failed to parse expireDateStr: ", validateResponse.mExpireDate);
            }
            if (formatExpireDate == null) {
                checkResult = SessionValidateCallback.Result.RESPONSE_DATA_NG;
            }
        }

        if (checkResult == SessionValidateCallback.Result.VALIDATE_OK) {
            Timber.d("sessionValidate(): Session Validate Success.");
            // session信息保存
            AccountType accountType = LoginManager.checkAccountTypeToSet();  // アカウントタイプ判定
            // Stores the full response map, with the raw service plan ID, before the plan ID is
            // checked below.
            SessionManager.getInstance().setAccountInfo(accountType, dataMap);

            // サービスプランIDが不正な場合は既定値を使う
            if (TextUtils.isEmpty(validateResponse.mServicePlanId) || validateResponse.mServicePlanId.length() != 10) {
                Timber.d("isValid(): mServicePlanId is null or empty.");
                validateResponse.mServicePlanId = "DM331-0001";
            }

            // サービスプランIDからプランを設定
            BehaviorManager.setPlanFromServicePlanId(validateResponse.mServicePlanId, accountType);
            ServiceManager.getInstance().setTypesWithServicePlanId(accountType, validateResponse.mServicePlanId);

            if (callback != null) {
                // Success reports no error object.
                callback.onFinished(checkResult, null);
            }
        } else {
            Timber.d("sessionValidate(): null(or empty).");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0107, "%d,1", LoginError.LOGIN_ERROR.toInt(), validateResponse.mStatus);
            if (callback != null) {
                // This failure reports RESPONSE_DATA_NG with a null error, unlike the earlier
                // failures, which pass an exception.
                callback.onFinished(checkResult, null);
            }
        }
        Timber.d("sessionValidate(): end.");
    }

    public interface SessionValidateCallback {
        enum Result {
            PARAM_NG,           // パラメータがNG（セッションIDがない場合など）
            NETWORK_NG,         // ネットワーク接続がない場合
            HTTP_NG,            // HTTPステータスがNG
            RESPONSE_DATA_NG,   // レスポンスのデータが不正な場合
            VALIDATE_NG,        // ステータスが200以外の場合
            VALIDATE_OK,        // セッション検証が成功の場合
            VALIDATE_NG_OTHER
        }

        /**
         * セッション認証完了
         *
         * @param result 結果（VALIDATE_OKの時に処理続ける）
         * @param error 例外発生の場合こエラー内容
         */
        void onFinished(Result result, MwException error);
    }

    /**
     * HTTPレスポンスデータ
     */
    static class ValidateResponse {

        /** アカウントID */
        public String mAccountId;

        /** 有効期限文字列（ISO 8601） */
        public String mExpireDate;

        /** サービスプランID */
        public String mServicePlanId;

        /**
         * Filled from the service_plan_id_b key by the mapper.
         */
        public String mServicePlanIdB;

        /** レスポンスステータス */
        public String mStatus;
    }
}
