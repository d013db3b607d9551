/*
 * Asks the user-get server for a user's record and reduces the answer to one call of
 * UserGetCallback.onFinished. getUser checks its inputs and picks an endpoint by service
 * connection and app type. It then posts a JSON body with the account ID, fixed-length app version
 * and service ID, and leaves the rest to an asynchronous OkHttp callback. That callback walks the
 * response through HTTP status, body reading, JSON parsing, the server result code, the expiry
 * date and the service ID. It stops at the first failure with an error string that starts with a
 * LoginError code, and only a fully checked response reaches the callback as its first argument.
 */
package com.ixvano.dmagazine.account;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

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
 * ユーザーの有効期限の取得を行う。
 */
 public class UserGet {

    /**
     * Server result codes that getUser maps to their own LoginError values; for these codes the
     * raw code is also passed to the callback as its result argument. The session code is reused
     * when the returned service ID does not match the requested one.
     */
    static final String MW_ERROR_CODE_NOT_MEMBER_ERROR = "10002";
    static final String MW_ERROR_CODE_NEWCOMER = "10014";
    static final String MW_ERROR_CODE_SESSION_ERROR = "10031";


    /**
     * Returns at once, and the callback later runs on an OkHttp worker thread. When an input is
     * empty, the callback instead runs on the caller's thread before this method returns.
     * loginType matters only for the final service ID check.
     */
    public static void getUser(final String serviceId, final String accountId,
            final LoginType loginType, final UserGetCallback callBack) {

        final String cAppVersion = DeviceManager.getInstance().getFixedLengthAppVersion();

        // All three values go into the request body, so an empty or null one ends the call with no
        // cause. For example, a null account ID gives "c,6,null,<appver>,<serviceId>", where c is
        // the LOGIN_ERROR code.
        if (TextUtils.isEmpty(serviceId)
                || TextUtils.isEmpty(accountId)
                || TextUtils.isEmpty(cAppVersion)) {
            callBack.onFinished(null,
                    null,
                    String.format(Locale.US,
                            "%d,6,%s,%s,%s",
                            LoginError.LOGIN_ERROR.toInt(),
                            accountId,
                            cAppVersion,
                            serviceId),
                    null);
            return;
        }
        String postData = String.format("{\"account_id\":\"%s\"," +
                "\"appver\":\"%s\"," +
                "\"service_id\":\"%s\"}", accountId, cAppVersion, serviceId);
        Timber.d( "getUser(): start create : %s", postData);

        final RequestBody requestBody = RequestBody.create(postData,
                MediaType.parse("application/json; charset=utf-8"));
        String dAccChkUrl;
        // Services for which isDAccountConnect is true use a versioned endpoint, V3 for the
        // magazine app type and V2 otherwise; every other service uses the plain user-get URL.
        if (DMagazineServiceManager.isDAccountConnect(serviceId)) {
            if (ServiceManager.getInstance().isAppTypeMagazine()) {
                dAccChkUrl = ServerManager.getInstance().getUrlForDAccountV3UserGet();
            } else {
                dAccChkUrl = ServerManager.getInstance().getUrlForDAccountV2UserGet();
            }
        } else {
            dAccChkUrl = ServerManager.getInstance().getUrlForUserGet();
        }
        final Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(dAccChkUrl)
                .post(requestBody)
                .build();

        final OkHttpClient client = MwHttpClient.getInstance();
        Timber.d( "getUser(): enqueue request.(request=%s)", request);
        // Each branch inside this callback ends with a single onFinished call followed by return,
        // and the steps run in order: status, body, parse, result code, expiry, service ID.
        client.newCall(request).enqueue(new Callback() {
            // Network failures end here, and so do body read errors rerouted from onResponse. The
            // message carries the exception text and the cause is HTTP_STATUS_ERROR.
            @Override
            public void onFailure(final Call call, final IOException e) {

                Timber.e(e, "getUser()->onFailure(): Failed to request.");
                callBack.onFinished(null, null,
                        String.format(Locale.US,
                                "%d,5-2,%s",
                                LoginError.LOGIN_ERROR.toInt(),
                                e),
                        ResultCause.HTTP_STATUS_ERROR);

            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String resData = null;
                int statusCode = response.code();

                Timber.d( "getUser():requestJson=%s response-code=%d",
                        postData,
                        statusCode);

                // A non-2xx status closes the body so the connection is released, then reports the
                // status code. For example, a 503 gives "c,5-4,503".
                if (!response.isSuccessful()) {

                    Timber.e( "getUser():requestJson="
                                    + "%s Failed to download.(response code:%d)",
                            postData,
                            statusCode);

                    try {
                        Objects.requireNonNull(response.body()).close();
                    } catch (NullPointerException con) {
                        Timber.e(con, "getUser(): Close response body failed!");
                    }

                    callBack.onFinished(null, null,
                            String.format(Locale.US,
                                    "%d,5-4,%d",
                                    LoginError.LOGIN_ERROR.toInt(),
                                    statusCode),
                            ResultCause.HTTP_STATUS_ERROR);
                    return;
                } else {
                    // string() consumes the body, and the finally block closes it even when
                    // reading fails. A read IOException is rerouted to onFailure, so it is
                    // reported the same way as a network failure.
                    final ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            resData = responseBody.string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        } finally {
                            responseBody.close();
                        }
                    }
                    // A successful response with no body leaves resData null, which is reported
                    // the same way as an empty body.
                    if (TextUtils.isEmpty(resData)) {
                        Timber.d( "getUser(): resData is empty.");
                        callBack.onFinished(null, null,
                                String.format(Locale.US,
                                        "%d,5-5",
                                        LoginError.LOGIN_ERROR.toInt()),
                                ResultCause.HTTP_STATUS_ERROR);
                        return;
                    }
                }


                Timber.d( "getUser() : start LoganSquare.parse");
                UserGetData.UserGetResponse userGetResponse = null;
                // The mapper returns null rather than throwing when the top-level JSON value is
                // not an object. Broken JSON syntax and a non-object payload therefore get
                // different tags.
                try {
                    userGetResponse =
                            LoganSquare.parse(resData, UserGetData.UserGetResponse.class);
                } catch (IOException e) {
                    callBack.onFinished(null, null,
                            String.format(Locale.US,
                                    "%d,4-1",
                                    LoginError.LOGIN_ERROR.toInt()),
                            null);
                    return;
                }

                if (userGetResponse == null) {
                    Timber.e( "getUser(): Failed to JsonParse.");
                    callBack.onFinished(null, null,
                            String.format(Locale.US,
                                    "%d,4-2",
                                    LoginError.LOGIN_ERROR.toInt()),
                            null);
                    return;
                }

                // Any result other than "00000" is a rejection. The three known codes get their
                // own LoginError with no detail, and any other code is kept in the message, e.g.
                // "c,2,10099". An empty result gets tag 3.
                if (!RESULT_OK.equals(userGetResponse.mResult)) {

                    Timber.d( "getUser(): Failed.(Error Code = %s)",
                            userGetResponse.mResult);

                    if (TextUtils.isEmpty(userGetResponse.mResult)) {
                        Timber.d( "getUser(): result is empty.");
                        final String message = String.format(Locale.US, "%d,3",
                                LoginError.LOGIN_ERROR.toInt());
                        callBack.onFinished(null, null, message, null);
                    } else if (MW_ERROR_CODE_NOT_MEMBER_ERROR.equals(userGetResponse.mResult)) {
                        final String message = String.format(Locale.US,
                                "%d",
                                LoginError.NOT_MEMBER.toInt());
                        callBack.onFinished(null, userGetResponse.mResult, message, null);
                    } else if (MW_ERROR_CODE_NEWCOMER.equals(userGetResponse.mResult)) {
                        final String message = String.format(Locale.US,
                                "%d",
                                LoginError.LOGINERROR_2NDFREEDAYLOGIN.toInt());
                        callBack.onFinished(null, userGetResponse.mResult, message, null);
                    } else if (MW_ERROR_CODE_SESSION_ERROR.equals(userGetResponse.mResult)) {
                        final String message = String.format(Locale.US,
                                "%d",
                                LoginError.SESSION_ERROR.toInt());
                        callBack.onFinished(null, userGetResponse.mResult, message, null);
                    } else {
                        final String message = String.format(Locale.US,
                                "%d,2,%s",
                                LoginError.LOGIN_ERROR.toInt(),
                                userGetResponse.mResult);
                        callBack.onFinished(null, null, message, null);
                    }
                    return;
                }

                // When expire_date is empty, the expire_time value takes its place. Whichever
                // value is used must parse as ISO 8601.
                if (TextUtils.isEmpty(userGetResponse.mData.mExpireDate)) {
                    userGetResponse.mData.mExpireDate = userGetResponse.mData.mExpireTime;
                }

                // A missing date and an unparsable one both leave this null and fail with tag 1.
                // The parsed Date is only checked here and is not passed on.
                Date expireDate = null;
                if (!TextUtils.isEmpty(userGetResponse.mData.mExpireDate)) {
                    try {
                        expireDate =
                                DateUtility.fromISO8601String(userGetResponse.mData.mExpireDate);
                    } catch (final ParseException e) {

                        Timber.w(e, "getUser(): Failed to parse expire_date: ",
                                userGetResponse.mData.mExpireDate);
                    }
                }

                if (expireDate == null) {
                    callBack.onFinished(null, null,
                            String.format(Locale.US,
                                    "%d,1",
                                    LoginError.LOGIN_ERROR.toInt()),
                            null);
                    return;
                }

                // For example, with a plan ID B of "ABCDEF12" the service ID becomes "ABCDE". A
                // plan ID B shorter than five characters falls back to the plain plan ID. If
                // neither is long enough, the response fails with the same tag as a bad date.
                if (TextUtils.isEmpty(userGetResponse.mData.mServiceId)) {
                    // サービスIDが無い場合はサービスプランIDの先頭5文字から補う
                    if (userGetResponse.mData.mServicePlanIdB.length() >= 5) {
                        userGetResponse.mData.mServiceId =
                                userGetResponse.mData.mServicePlanIdB.substring(0, 5);
                    } else if (userGetResponse.mData.mServicePlanId.length() >= 5) {
                        userGetResponse.mData.mServiceId =
                                userGetResponse.mData.mServicePlanId.substring(0, 5);
                    }
                    if (TextUtils.isEmpty(userGetResponse.mData.mServiceId)) {
                        callBack.onFinished(null, null,
                                String.format(Locale.US,
                                        "%d,1",
                                        LoginError.LOGIN_ERROR.toInt()),
                                null);
                        return;
                    }
                }

                // For OTHER and AUTO_OTHER logins, the record must belong to the requested
                // service. Requesting "12345" but receiving "54321" is reported as a session
                // error, with the session code as result.
                if ((loginType == LoginType.OTHER || loginType == LoginType.AUTO_OTHER)
                        && !serviceId.equals(userGetResponse.mData.mServiceId)) {
                    callBack.onFinished(null,
                            MW_ERROR_CODE_SESSION_ERROR,
                            String.format(Locale.US,
                                    "%d",
                                    LoginError.SESSION_ERROR.toInt()),
                            null);
                    return;
                }

                // On success the whole parsed response is passed with "00000" as result, and with
                // no error message or cause.
                callBack.onFinished(userGetResponse, userGetResponse.mResult, null, null);
            }
        });

    }


    /**
     * Receives either a parsed response or a null response plus an error message. result holds the
     * server code on success, for the three special codes and for a service mismatch, and is null
     * otherwise. The last argument is non-null only for network, HTTP status and empty-body
     * failures.
     */
    public interface UserGetCallback {
        void onFinished(UserGetData.UserGetResponse userGetResponse,
                        String result, String errorMessage,
                        ResultCause httpStatusError);

    }

    private UserGet() {
    }

    private static final String VAlID_DMAGAZINE = "1";
    /**
     * Compared as text with the parsed result, so only the exact string "00000" counts as success.
     */
    static final String RESULT_OK = "00000";
}
