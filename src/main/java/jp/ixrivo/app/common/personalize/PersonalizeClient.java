/*
 * Sends a personalization setting to the server on a background thread and reports the outcome
 * through a PersonalizeSettingCallback. registerPersonalize checks the required request fields and
 * serializes the request to JSON with LoganSquare. It then hands callPersonalizeSetting to
 * RetryUtility, which returns a RetryableResponse carrying the parsed response, a retry flag and
 * an error string. Every failure goes to one error log entry whose detail string is built from the
 * nested ErrorNo patterns, and the callback is called once on each return path.
 */
package jp.ixrivo.app.common.personalize;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.personalize.model.PersonalizeSettingRequest;
import jp.ixrivo.app.common.personalize.model.PersonalizeSettingResponse;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.util.retry.RetryUtility;
import jp.ixrivo.app.common.util.retry.RetryableResponse;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class PersonalizeClient {

    private static final String MEDIA_TYPE_JSON_UTF8 = "application/json; charset=utf-8";

    /**
     * Fire-and-forget variant: the outcome shows only in the error log.
     */
    public void registerPersonalize(PersonalizeSettingRequest request, int retryCount) {
        registerPersonalize(request, retryCount, (success, response) -> {
            // Nothing to do
        });
    }

    /**
     * Returns at once, because all work, including the callback, runs on a new single-thread
     * executor made for each call. Calling shutdown() right after execute() still lets the queued
     * task run, and the thread ends afterwards.
     */
    public void registerPersonalize(PersonalizeSettingRequest request, int retryCount
            , PersonalizeSettingCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // deviceUid and appVersion are not checked here. A missing service code, plan, account
            // or values gives error "1-1" and onFinished(false, null) without any network call.
            if (request.getServiceCode() == null || request.getServicePlanId() == null
                    || request.getAccountId() == null || request.getValues() == null) {
                Timber.w("failed to request parameter");
                errorLogPersonalizeSetting(ErrorNo.NO_1);
                callback.onFinished(false, null);
                return;
            }

            String requestJson;
            try {
                requestJson = LoganSquare.serialize(request);
            } catch (Exception e) {
                Timber.w("failed to request object -> json.");
                errorLogPersonalizeSetting(formatErrorInfo(ErrorNo.NO_2, e));
                callback.onFinished(false, null);
                return;
            }

            // requestJson is built once outside the lambda, so each attempt posts the same body.
            RetryableResponse<PersonalizeSettingResponse> retryableResponse
                    = RetryUtility.execute(() -> callPersonalizeSetting(requestJson), retryCount);
            // An error string can be present even when a response came back, for example with a
            // non-success result code, so logging is decided separately from success.
            if (!TextUtils.isEmpty(retryableResponse.getErrorInfoLog())) {
                errorLogPersonalizeSetting(retryableResponse.getErrorInfoLog());
            }
            // Success depends only on having a parsed response. A response whose result code is
            // not SUCCESS still reaches onFinished(true, response), with the "3-3" error already
            // logged.
            if (retryableResponse.getResponse() == null) {
                callback.onFinished(false, null);
            } else {
                callback.onFinished(true, retryableResponse.getResponse());
            }
        });
        executor.shutdown();
    }

    /**
     * Performs one POST attempt. Only a thrown call and a non-2xx status set the retry flag;
     * body-read, parse and result-code problems return without it.
     */
    private RetryableResponse<PersonalizeSettingResponse> callPersonalizeSetting(String requestJson) {
        RequestBody requestBody = RequestBody.create(requestJson, MediaType.parse(MEDIA_TYPE_JSON_UTF8));
        String url = ServerManager.getInstance().getUrlForPersonalizeSetting();
        Request.Builder builder = new MwRequestBuilder().setCacheControl()
                .url(url)
                .post(requestBody);
        Request request = builder.build();
        Timber.d("url=%s, requestBody=%s", url, requestJson);

        OkHttpClient client = MwHttpClient.getInstance();
        RetryableResponse<PersonalizeSettingResponse> retryableResponse = new RetryableResponse<>();
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (Exception e) {
            Timber.e("Failed to request.", e);
            retryableResponse.setRetry(true);
            // The status argument is null here, so the detail reads "2,null," followed by the
            // exception text.
            retryableResponse.setErrorInfoLog(formatErrorInfo(ErrorNo.NO_2_2, null, e));
            return retryableResponse;
        }

        if (!response.isSuccessful()) {
            Timber.e("Failed to request.(response code:%d)", response.code());
            HttpUtility.responseBodyClose(response, "callPersonalizeSetting");
            retryableResponse.setRetry(true);
            // Example: status 503 gives "2,503,null".
            retryableResponse.setErrorInfoLog(formatErrorInfo(ErrorNo.NO_2_2, response.code(), null));
            return retryableResponse;
        }

        String responseBody;
        try {
            // requireNonNull turns a missing body into a NullPointerException, so it shares the
            // catch with read errors.
            responseBody = Objects.requireNonNull(response.body()).string();
            HttpUtility.responseBodyClose(response, "callPersonalizeSetting");
        } catch (NullPointerException | IOException e) {
            Timber.e(e, "Failed to string response body.");
            retryableResponse.setErrorInfoLog(formatErrorInfo(ErrorNo.NO_3_2));
            return retryableResponse;
        }

        Timber.d("response body=%s", responseBody);
        PersonalizeSettingResponse personalizeSettingResponse;
        try {
            personalizeSettingResponse = LoganSquare.parse(responseBody, PersonalizeSettingResponse.class);
        } catch (IOException e) {
            Timber.e(e, "Failed to json -> response object.");
            // response.code() is a 2xx status here, because non-successful responses returned
            // above.
            retryableResponse.setErrorInfoLog(formatErrorInfo(ErrorNo.NO_3, response.code(), e));
            return retryableResponse;
        }
        // A null parse result skips the result-code check but is still stored, so
        // registerPersonalize reports failure for it.
        if (personalizeSettingResponse != null) {
            String resultCode = personalizeSettingResponse.getResult();
            // TextUtils.equals treats a null result as a mismatch, giving "3-3,null".
            if (!TextUtils.equals(resultCode, PersonalizeSettingResponse.ResultCode.SUCCESS.getCode())) {
                retryableResponse.setErrorInfoLog(formatErrorInfo(ErrorNo.NO_3_3, resultCode));
            }
        }
        retryableResponse.setResponse(personalizeSettingResponse);
        return retryableResponse;
    }

    /**
     * All errors from this class share error number NO_2201 at HIGH priority, and only the detail
     * string tells them apart. The fully qualified name is needed because the nested ErrorNo
     * shadows it.
     */
    private void errorLogPersonalizeSetting(String errorInfo) {
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                jp.ixrivo.app.common.loggeneration.ErrorNo.NO_2201, errorInfo);
    }

    /**
     * Formats with Locale.US, so the output does not depend on the device locale. Arguments fill
     * each %s in order and a null prints as "null"; patterns without placeholders, such as NO_3_2,
     * come back unchanged.
     */
    private String formatErrorInfo(String errorNo, Object... args) {
        return String.format(Locale.US, errorNo, args);
    }

    public interface PersonalizeSettingCallback {
        void onFinished(boolean isSuccess, PersonalizeSettingResponse response);
    }

    /**
     * Detail-string patterns for the error log, formatted by formatErrorInfo. The first field
     * identifies where the failure happened.
     */
    private interface ErrorNo {
        String NO_1 = "1-1";
        String NO_2 = "1-2,%s";         // Object e
        String NO_2_2 = "2,%s,%s";      // int code, Object e
        String NO_3 = "3-1,%s,%s";      // int code, Object e
        String NO_3_2 = "3-2";
        String NO_3_3 = "3-3,%s";       // String responseCode
    }
}
