/*
 * Posts the account id, the fixed-length app version and the service id as JSON to a personal-info
 * endpoint without blocking, then hands the parsed response or a failure string to
 * PersonalGetCallback. Input is checked before any request is built. The URL depends on whether
 * the service is d account linked. onResponse then runs a chain of checks, each with its own step
 * code, and every path calls the callback once and returns. OkHttp runs these callbacks on its own
 * background thread, not the caller's thread.
 */
package com.ixvano.dmagazine.account;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;

import java.io.IOException;
import java.util.Locale;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.identity.device.DeviceManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * ユーザーの個人情報(加入状況)の取得を行う。
 */
public class PersonalGet {

    /**
     * Compared against mResult; a missing result or any other code is treated as a failure.
     */
    static final String RESULT_OK = "00000";

    /**
     * Posts the account id, app version and service id to the personal-get endpoint, then returns
     * the outcome through callBack, the same way UserGet.getUser does. Error messages take the form
     * "<LoginError int>,<step>[,detail]".
     */
    public static void getPersonal(final String accountId, final String serviceId,
            final PersonalGetCallback callBack) {

        // Read before the checks so that an empty version is reported in the same error string as
        // the other two inputs.
        final String cAppVersion = DeviceManager.getInstance().getFixedLengthAppVersion();

        if (TextUtils.isEmpty(serviceId)
                || TextUtils.isEmpty(accountId)
                || TextUtils.isEmpty(cAppVersion)) {
            // No request is sent and the cause is null. String.format prints a null argument as
            // "null", so an accountId "abc" with a null serviceId ends in ",abc,<version>,null".
            callBack.onFinished(null, null,
                    String.format(Locale.US, "%d,6,%s,%s,%s",
                            LoginError.LOGIN_ERROR.toInt(), accountId, cAppVersion, serviceId),
                    null);
            return;
        }
        // The body is a flat JSON object with three string members, in the order account_id,
        // appver, service_id.
        String postData = String.format("{\"account_id\":\"%s\"," +
                "\"appver\":\"%s\"," +
                "\"service_id\":\"%s\"}", accountId, cAppVersion, serviceId);
        Timber.d("getPersonal(): start create : %s", postData);

        final RequestBody requestBody = RequestBody.create(postData,
                MediaType.parse("application/json; charset=utf-8"));
        // dアカウント連携のサービスはdアカウント用のURLを使う
        final String url = DMagazineServiceManager.isDAccountConnect(serviceId)
                ? ServerManager.getInstance().getUrlForDAccountPersonalGet()
                : ServerManager.getInstance().getUrlForPersonalGet();
        final Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue returns at once; the result only arrives through onFailure or onResponse.
        MwHttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // This path covers connection-level failures and, through onResponse, body read
                // errors. Both give step 5-2 with HTTP_STATUS_ERROR, so the caller can offer a
                // retry.
                Timber.e(e, "getPersonal()->onFailure(): Failed to request.");
                callBack.onFinished(null, null,
                        String.format(Locale.US, "%d,5-2,%s", LoginError.LOGIN_ERROR.toInt(), e),
                        ResultCause.HTTP_STATUS_ERROR);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final int statusCode = response.code();
                String resData = null;
                final ResponseBody responseBody = response.body();
                // Non-2xx status: the body is closed to release the connection before reporting.
                // For example, 503 gives "1,5-4,503".
                if (!response.isSuccessful()) {
                    Timber.e("getPersonal(): Failed to download.(response code:%d)", statusCode);
                    if (responseBody != null) {
                        responseBody.close();
                    }
                    callBack.onFinished(null, null,
                            String.format(Locale.US, "%d,5-4,%d", LoginError.LOGIN_ERROR.toInt(), statusCode),
                            ResultCause.HTTP_STATUS_ERROR);
                    return;
                }
                // The finally block closes the body even when reading throws. A read failure is
                // passed to onFailure, so it is reported as 5-2, not as an empty body.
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
                // Covers both a missing body and an empty string.
                if (TextUtils.isEmpty(resData)) {
                    callBack.onFinished(null, null,
                            String.format(Locale.US, "%d,5-5", LoginError.LOGIN_ERROR.toInt()),
                            ResultCause.HTTP_STATUS_ERROR);
                    return;
                }

                PersonalGetData.PersonalGetResponse personalGetResponse;
                try {
                    // A malformed JSON document gives step 4-1 with a null cause, so it is not
                    // offered as retryable.
                    personalGetResponse = LoganSquare.parse(resData, PersonalGetData.PersonalGetResponse.class);
                } catch (IOException e) {
                    callBack.onFinished(null, null,
                            String.format(Locale.US, "%d,4-1", LoginError.LOGIN_ERROR.toInt()), null);
                    return;
                }
                // The response mapper returns null when the top-level JSON value is not an object,
                // for example an array or a bare null.
                if (personalGetResponse == null) {
                    callBack.onFinished(null, null,
                            String.format(Locale.US, "%d,4-2", LoginError.LOGIN_ERROR.toInt()), null);
                    return;
                }

                if (!RESULT_OK.equals(personalGetResponse.mResult)) {
                    Timber.d("getPersonal(): Failed.(Error Code = %s)", personalGetResponse.mResult);
                    // A response object without a "result" key leaves mResult null and gives
                    // "1,3".
                    if (TextUtils.isEmpty(personalGetResponse.mResult)) {
                        callBack.onFinished(null, null,
                                String.format(Locale.US, "%d,3", LoginError.LOGIN_ERROR.toInt()), null);
                    } else if (UserGet.MW_ERROR_CODE_SESSION_ERROR.equals(personalGetResponse.mResult)) {
                        // The session error code is reported as the bare SESSION_ERROR int, "2",
                        // with no step code. The result is passed along so the caller can tell it
                        // apart.
                        callBack.onFinished(null, personalGetResponse.mResult,
                                String.format(Locale.US, "%d", LoginError.SESSION_ERROR.toInt()), null);
                    } else {
                        // Any other code is appended as the detail, for example result "12345"
                        // gives "1,2,12345".
                        callBack.onFinished(null, personalGetResponse.mResult,
                                String.format(Locale.US, "%d,2,%s", LoginError.LOGIN_ERROR.toInt(),
                                        personalGetResponse.mResult), null);
                    }
                    return;
                }

                // The caller reads mData, so a success without it is reported as a parse failure.
                if (personalGetResponse.mData == null) {
                    callBack.onFinished(null, null,
                            String.format(Locale.US, "%d,1", LoginError.LOGIN_ERROR.toInt()), null);
                    return;
                }

                // Success: result is "00000", and both errorMessage and the cause are null.
                callBack.onFinished(personalGetResponse, personalGetResponse.mResult, null, null);
            }
        });
    }

    /**
     * On success response is non-null and errorMessage is null; on failure it is the reverse.
     */
    public interface PersonalGetCallback {
        /**
         * result holds the server's code on success and on result-code failures. It is null for
         * input, transport and parse failures.
         */
        void onFinished(PersonalGetData.PersonalGetResponse response,
                        String result, String errorMessage,
                        ResultCause cause);
    }

    /**
     * Only the static method is used, so no instance is made.
     */
    private PersonalGet() {
    }
}
