/*
 * Wraps the ticket server endpoints for the main account: fetching and counting tickets, consuming
 * a ticket, reading the server clock from the HTTP Date header, and keeping a locally configured
 * available-time value in step with a text file on the server. Each network call runs
 * asynchronously through OkHttp enqueue, so results arrive on the nested callback interfaces,
 * usually on an OkHttp worker thread, while bad arguments and serialization failures call back at
 * once on the caller's thread. getTicketCount builds on getTicket, and the no-argument useTicket
 * fills in the account and plan before delegating. updateAvailableTime checks the server file's
 * Last-Modified, downloads it through getAvailableTimeFromServer and writes Configuration, which
 * getAvailableTime reads back. Failures at each step are written through LogGenerate with a step
 * code under one error number per operation.
 */
package jp.ixrivo.app.common.ticket;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadSharedPreferences;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Holds no per-instance state; every method takes its inputs from other singletons such as
 * SessionManager, ServiceManager, ServerManager and Configuration, so one shared instance is
 * enough.
 */
public class TicketManager {

    /**
     * Created lazily by getInstance; the method is synchronized so that concurrent first calls all
     * receive the same object.
     */
    private static TicketManager sInstance;
    /**
     * Response header read by both useTicket and getServerDate to learn the server's clock.
     */
    private static final String HTTP_HEADER_DATE = "Date";

    /**
     * Fallback available time used whenever Configuration has no usable value or the server file
     * is missing or unusable; 3 * 60 evaluates to 180.
     */
    private static final int DEFAULT_AVAILABLE_TIME = 3 * 60;

    /**
     * Lazy singleton accessor; once created, the instance lives for the rest of the process.
     */
    public static synchronized TicketManager getInstance() {
        if (sInstance == null) {
            sInstance = new TicketManager();
        }
        return sInstance;
    }

    /**
     * Receives the ticket count on success (0 or more) and -1 for every failure, including
     * accounts that are not on the free plan.
     */
    public interface TicketCountCallback {
        void onFinished(int ticketCount);
    }

    /**
     * フリープランユーザのアカウントが保有しているチケット数を取得します。
     *
     * @param callback チケット数
     */
    public void getTicketCount(final TicketCountCallback callback) {

        // Non-free-plan accounts get -1 synchronously and no request is sent.
        if (!(ServiceManager.getInstance().isFreePlanAccount())) {
            // フリープランユーザのみに提供された機能であるため、処理中止
            Timber.w("getTicketCount is disabled except for free plan.");
            callback.onFinished(-1);
            return;
        }

        // If the main account id is null, getTicket reports a null response, which becomes -1
        // below.
        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        // The lambda runs wherever getTicket calls back: on the caller's thread for argument or
        // serialization errors, otherwise on the OkHttp thread.
        getTicket(accountId, response -> {
            // チケット取得レスポンスを元にチケット数を取得処理に進む

            if (response == null) {
                Timber.w("getTicket response is null. accountId=%s", accountId);
                callback.onFinished(-1);
                return;
            }

            // .resultの値が不正な場合処理中止
            String result = response.getResult();
            // getTicket still delivers responses whose result is not SUCCESS, so this check is
            // what turns them into -1 for the caller.
            if (!(TextUtils.equals(result, GetTicketResponse.ResultCode.SUCCESS.getCode()))) {
                Timber.w("getTicket result error. accountId=%s, resultCode=%s", accountId, result);
                callback.onFinished(-1);
                return;
            }

            // .data.ticketsの値がnullの場合，無し(0枚)と扱う
            GetTicketResponse.Data data = response.getData();
            // Empty and failed cases are kept apart: null data, a null list or an empty list gives
            // 0, not -1. Example: a successful response with a tickets list of three entries
            // reaches the size call below and reports 3.
            if (data == null || CollectionUtility.isEmpty(data.getTickets())) {
                Timber.d("tickets is empty. accountId=%s", accountId);
                callback.onFinished(0); // チケット数無し
                return;
            }
            int ticketCount = data.getTickets().size();
            Timber.d("ticketCount = %s", ticketCount);
            callback.onFinished(ticketCount); // チケット数取得成功
        });
    }

    /**
     * Receives the parsed response, or null for any failure before a response object exists; a
     * non-success result code still arrives as a non-null response.
     */
    public interface GetTicketCallback {
        void onFinished(GetTicketResponse response);
    }

    /**
     * 引数のアカウントが保有しているチケットを全て取得します。
     *
     * @param accountId 取得対象のアカウントID
     * @param callback  チケットレスポンス,エラー時はnullが返る
     */
    public void getTicket(String accountId, final GetTicketCallback callback) {

        // チケット取得リクエストボディ作成処理開始

        // 引数nullチェック
        if (accountId == null) {
            // A null account id logs step "1" under NO_2101 and calls back with null
            // synchronously, without building a request.
            Timber.w("accountId is null.");
            addErrorLogGetTicketRequestBadParameter();
            callback.onFinished(null);
            return;
        }

        // リクエストをオブジェクトからjsonに変換処理開始
        GetTicketRequest request = new GetTicketRequest();
        request.setAccountId(accountId);
        // requestBody stays null when serialize throws, so the null check below covers both a
        // thrown exception and a null result, but only the exception path writes an error log.
        String requestBody = null;
        try {
            requestBody = LoganSquare.serialize(request);
        } catch (Exception e) {
            addErrorLogGetTicketRequestObjectToJsonError(e);
        }
        if (requestBody == null) {
            Timber.w("failed to request object -> json.");
            callback.onFinished(null);
            return;
        }
        // リクエストボディ作成処理完了

        // チケット取得処理開始

        RequestBody body = RequestBody.create(requestBody, MediaType.parse("application/json; charset=utf-8"));

        String url = ServerManager.getInstance().getUrlForGetTicket();
        // POSTs the JSON body to the get-ticket URL, with cache control set by MwRequestBuilder.
        Request httpRequest = new MwRequestBuilder().setCacheControl()
                .url(url)
                .post(body)
                .build();
        Timber.d("url=%s, requestBody=%s", url, requestBody);
        // Each path through both overrides ends in exactly one call to callback, so the caller is
        // notified once per request.
        MwHttpClient.getInstance().newCall(httpRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 通信処理中にエラーが発生した場合

                Timber.e(e, "call error.");
                // A transport failure has no HTTP status, so the code is passed as null and the
                // log detail reads "2,null,<exception>".
                addErrorLogGetTicketHttpError(null, e);
                callback.onFinished(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 通信は成功したけどHTTPのエラーコードが返ってきた場合

                if (!response.isSuccessful()) {
                    // A non-2xx status is logged as step "2" with the code, for example 500 gives
                    // "2,500,null", and the response goes to responseBodyClose before null is
                    // delivered.
                    Timber.e("Failed to request.(response code:%d)", response.code());
                    addErrorLogGetTicketHttpError(response.code(), null);
                    HttpUtility.responseBodyClose(response, "getTicket");
                    callback.onFinished(null);
                    return;
                }


                // レスポンスボディの文字列化処理開始
                String responseBody = null;
                try {
                    // string() reads the whole body into memory; requireNonNull turns a missing
                    // body into a NullPointerException so that it shares the IOException handling,
                    // both logged as step "3-2".
                    responseBody = Objects.requireNonNull(response.body()).string();
                    HttpUtility.responseBodyClose(response, "getTicket");
                } catch (NullPointerException | IOException e) {
                    Timber.e(e, "Failed to string response body.");
                    addErrorLogGetTicketResponseDataError();
                    callback.onFinished(null);
                    return;
                }
                Timber.d("response body=%s", responseBody);

                // レスポンスをjsonから構造体に変換処理開始
                GetTicketResponse getTicketResponse;
                try {
                    // A JSON syntax or mapping failure is logged as step "3-1" along with the HTTP
                    // status, which is always a 2xx here because error statuses returned earlier.
                    getTicketResponse = LoganSquare.parse(responseBody, GetTicketResponse.class);
                } catch (IOException e) {
                    Timber.e(e, "Failed to json -> response object.");
                    addErrorLogGetTicketResponseParseError(response.code(), e);
                    callback.onFinished(null);
                    return;
                }

                // A null parse result is reported as null without writing an error log.
                if (getTicketResponse == null) {
                    Timber.w("response is null.");
                    callback.onFinished(null);
                    return;
                }

                // レスポンスデータの構造解析処理完了

                // リザルトコードチェック開始

                String result = getTicketResponse.getResult();
                // A non-success result is only logged as "3-3,<result>"; the response is still
                // handed back so the caller decides what that result means.
                if (!(TextUtils.equals(result, GetTicketResponse.ResultCode.SUCCESS.getCode()))) {
                    addErrorLogGetTicketResultError(result);
                }

                callback.onFinished(getTicketResponse);
            }
        });
    }


    /**
     * GetTicketエラーログ出力(リクエストNG：不正パラメータ)
     */
    private void addErrorLogGetTicketRequestBadParameter() {
        // Step "1" with no detail: the request could not be built because an argument was null.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2101,
                "1");
    }

    /**
     * GetTicketエラーログ出力(リクエストNG：invalidJson)
     *
     * @param e 例外
     */
    private void addErrorLogGetTicketRequestObjectToJsonError(Exception e) {
        // Shares step "1" with the bad-parameter case; only the appended exception distinguishes a
        // serialization failure.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2101,
                "1,%s", e);
    }

    /**
     * GetTicketエラーログ出力(HTTPエラー)
     *
     * @param code 表示するハイフン以降のコード
     * @param e    例外
     */
    private void addErrorLogGetTicketHttpError(Integer code, Exception e) {
        // code is a boxed Integer so that transport failures, which have no status, can pass null.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2101,
                "2,%s,%s", code, e);
    }

    /**
     * GetTicketエラーログ出力(レスポンスNG：invalidJson)
     *
     * @param code 表示するハイフン以降のコード
     * @param e    例外
     */
    private void addErrorLogGetTicketResponseParseError(int code, Exception e) {
        // Step "3-1": the body was read but could not be parsed; code is the HTTP status of that
        // response.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2101,
                "3-1,%s,%s", code, e);
    }

    /**
     * GetTicketエラーログ出力(レスポンスNG：invalidData)
     */
    private void addErrorLogGetTicketResponseDataError() {
        // Step "3-2": the response body was missing or could not be read.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2101,
                "3-2");
    }

    /**
     * GetTicketエラーログ出力(レスポンスNG：result)
     *
     * @param resultCode 表示するハイフン以降のコード
     */
    private void addErrorLogGetTicketResultError(String resultCode) {
        // Step "3-3": the server answered with a result other than SUCCESS; the raw result string,
        // possibly null, is appended.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2101,
                "3-3,%s", resultCode);
    }

    /**
     * Outcome of a consume request: SUCCESS and NO_TICKET and SERVER_MAINTENANCE come from the
     * server's result code, while ERROR covers bad arguments, transport, HTTP, body, parse and any
     * other result.
     */
    public enum UseTicketResult {
        USETICKET_RESULT_SUCCESS,
        USETICKET_RESULT_ERROR_NO_TICKET,
        USETICKET_RESULT_ERROR,
        USETICKET_RESULT_ERROR_SERVER_MAINTENANCE,
    }

    /**
     * serverDate is null when the request failed before a response, when the Date header was
     * absent, or when it did not parse; any received response supplies it even when the result is
     * an error.
     */
    public interface UseTicketCallback {
        void onFinished(UseTicketResult result, Date serverDate);
    }

    /**
     * SubアカウントのServiceCode,ServicePlanIdを使用して、MainアカウントIdのチケットを使用する
     *
     * @param callback 消費結果
     */
    public void useTicket(UseTicketCallback callback) {

        // The ticket belongs to the main account, while service code and plan come from the sub
        // account; any of the three being null ends in ERROR synchronously.
        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.SUB);
        String servicePlanId = ServiceManager.getInstance().getServicePlanId(AccountType.SUB);

        useTicket(accountId, serviceCode, servicePlanId, callback);
    }

    /**
     * 引数のアカウント、ServiceCode,ServicePlanIdを使用して、消費プランが定義されたチケットを使用する
     *
     * @param accountId     チケットを保有しているアカウントId
     * @param serviceCode   チケットを使いたいサービスプランが定義されたServiceCode
     * @param servicePlanId 消費プランId
     * @param callback      消費結果
     */
    public void useTicket(String accountId, String serviceCode, String servicePlanId, UseTicketCallback callback) {

        // チケット消費リクエストボディ作成処理開始

        // 引数nullチェック
        if (accountId == null || serviceCode == null || servicePlanId == null) {
            // Any null argument logs step "1" under NO_2102 and reports ERROR with no server date,
            // without contacting the server.
            Timber.w("accountId or serviceCode or servicePlanId is null.");
            addErrorLogUseTicketRequestBadParameter();
            callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR, null);
            return;
        }

        // リクエストをオブジェクトからjsonに変換処理開始
        UseTicketRequest request = new UseTicketRequest();
        request.setAccountId(accountId);
        request.setServiceCode(serviceCode);
        request.setServicePlanId(servicePlanId);
        // Same pattern as getTicket: a thrown exception is logged, and the null check then reports
        // ERROR for either a thrown exception or a null result.
        String requestBody = null;
        try {
            requestBody = LoganSquare.serialize(request);
        } catch (Exception e) {
            addErrorLogUseTicketRequestObjectToJsonError(e);
        }
        if (requestBody == null) {
            Timber.w("failed to request object -> json.");
            callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR, null);
            return;
        }

        // リクエストボディ作成処理完了

        // チケット消費処理開始

        RequestBody body = RequestBody.create(requestBody, MediaType.parse("application/json; charset=utf-8"));

        // POSTs to the use-ticket URL with the account, service code and plan serialized as JSON.
        String url = ServerManager.getInstance().getUrlForUseTicket();
        Request httpRequest = new MwRequestBuilder().setCacheControl()
                .url(url)
                .post(body)
                .build();
        Timber.d("url=%s, requestBody=%s", url, requestBody);
        MwHttpClient.getInstance().newCall(httpRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 通信処理中にエラーが発生した場合

                Timber.e(e, "call error.");
                // No response exists, so both the status and the server date are null.
                addErrorLogUseTicketHttpError(null, e);
                callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // レスポンスヘッダーから日時を取得する
                String datetimeStr = response.header(HTTP_HEADER_DATE);
                // The Date header is parsed before the status check so that every received
                // response, including HTTP errors and unreadable bodies, hands back the server
                // time; a parse failure is only logged and leaves serverDate null.
                Date serverDate = null;
                if (datetimeStr != null) {
                    try {
                        // レスポンスヘッダーの日時(Date)はRFC5322形式のため例えば以下のような形式
                        // Mon, 10 Sep 2018 17:50:57 GMT
                        serverDate = DateUtility.fromString(datetimeStr, "EEE, dd MMM yyyy HH:mm:ss zzz");
                    } catch (ParseException e) {
                        Timber.e(e, "response header date parse error.");
                    }
                }
                Timber.d("server date: %s", serverDate);

                // 通信は成功したけどHTTPのエラーコードが返ってきた場合
                if (!response.isSuccessful()) {
                    // Non-2xx statuses are logged as step "2" with the code and reported as
                    // generic ERROR, not as no-ticket or maintenance.
                    Timber.e("Failed to request.(response code:%d)", response.code());
                    addErrorLogUseTicketHttpError(response.code(), null);
                    HttpUtility.responseBodyClose(response, "useTicket");
                    callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR, serverDate);
                    return;
                }

                // レスポンスボディの文字列化処理開始
                String responseBody;
                try {
                    // A missing body becomes a NullPointerException so that it shares the
                    // read-failure handling, logged as step "3-2".
                    responseBody = Objects.requireNonNull(response.body()).string();
                    HttpUtility.responseBodyClose(response, "useTicket");
                } catch (NullPointerException | IOException e) {
                    Timber.e(e, "Failed to string response body.");
                    addErrorLogUseTicketResponseDataError();
                    callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR, serverDate);
                    return;
                }
                Timber.d("response body=%s", responseBody);

                // レスポンスをjsonから構造体に変換処理開始
                UseTicketResponse useTicketResponse;
                try {
                    // Parse failures are logged as step "3-1" with the HTTP status and reported as
                    // ERROR.
                    useTicketResponse = LoganSquare.parse(responseBody, UseTicketResponse.class);
                } catch (IOException e) {
                    Timber.e(e, "Failed to json -> response object.");
                    addErrorLogUseTicketResponseParseError(response.code(), e);
                    callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR, serverDate);
                    return;
                }

                // A null parse result becomes ERROR without an error log.
                if (useTicketResponse == null) {
                    Timber.w("response is null.");
                    callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR, serverDate);
                    return;
                }

                // レスポンスデータの構造解析処理完了

                // リザルトコードチェック開始

                String result = useTicketResponse.getResult();
                // A SUCCESS result returns at once without logging. Every other result is first
                // logged as "3-3,<result>" and then mapped: the NOT_TICKET code gives NO_TICKET,
                // the MAINTENANCE_MODE code gives SERVER_MAINTENANCE, and anything else, including
                // a null result, gives ERROR.
                if (TextUtils.equals(result, UseTicketResponse.ResultCode.SUCCESS.getCode())) {
                    // チケット消費成功
                    callback.onFinished(UseTicketResult.USETICKET_RESULT_SUCCESS, serverDate);
                    return;
                }

                // チケット消費失敗
                addErrorLogUseTicketResultError(result);
                // メンテナンスかそれ以外かわかるようにする
                if (TextUtils.equals(result, UseTicketResponse.ResultCode.NOT_TICKET.getCode())) {
                    // チケットなし
                    callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR_NO_TICKET, serverDate);
                } else if (TextUtils.equals(result, UseTicketResponse.ResultCode.MAINTENANCE_MODE.getCode())) {
                    // メンテナンス中
                    callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR_SERVER_MAINTENANCE, serverDate);
                } else {
                    // それ以外のエラー
                    callback.onFinished(UseTicketResult.USETICKET_RESULT_ERROR, serverDate);
                }
            }
        });
    }


    /**
     * UseTicketエラーログ出力(リクエストNG：不正パラメータ)
     */
    private void addErrorLogUseTicketRequestBadParameter() {
        // The UseTicket log helpers mirror the GetTicket ones step for step ("1", "2", "3-1",
        // "3-2", "3-3") but are filed under NO_2102.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2102,
                "1");
    }

    /**
     * UseTicketエラーログ出力(リクエストNG：invalidJson)
     *
     * @param e 例外
     */
    private void addErrorLogUseTicketRequestObjectToJsonError(Exception e) {
        // Shares step "1" with the bad-parameter case; the appended exception marks a
        // serialization failure.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2102,
                "1,%s", e);
    }

    /**
     * UseTicketエラーログ出力(HTTPエラー)
     *
     * @param code 表示するハイフン以降のコード
     * @param e    例外
     */
    private void addErrorLogUseTicketHttpError(Integer code, Exception e) {
        // code is null for transport failures and the HTTP status for non-2xx responses.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2102,
                "2,%s,%s", code, e);
    }

    /**
     * UseTicketエラーログ出力(レスポンスNG：invalidJson)
     *
     * @param code 表示するハイフン以降のコード
     * @param e    例外
     */
    private void addErrorLogUseTicketResponseParseError(int code, Exception e) {
        // Step "3-1" with the HTTP status and the parse exception.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2102,
                "3-1,%s,%s", code, e);
    }

    /**
     * UseTicketエラーログ出力(レスポンスNG：invalidData)
     */
    private void addErrorLogUseTicketResponseDataError() {
        // Step "3-2": the body was missing or unreadable.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2102,
                "3-2");
    }

    /**
     * UseTicketエラーログ出力(レスポンスNG：result)
     *
     * @param resultCode 表示するハイフン以降のコード
     */
    private void addErrorLogUseTicketResultError(String resultCode) {
        // Step "3-3" with the server's result string.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2102,
                "3-3,%s", resultCode);
    }

    /**
     * Receives the parsed Date header value, or null for a transport failure, a missing header or
     * an unparseable value.
     */
    public interface GetServerDateCallback {
        void onFinished(Date serverDate);
    }

    /**
     * サーバ側の時刻を取得します。
     *
     * @param callBack サーバ時刻
     */
    public void getServerDate(final GetServerDateCallback callBack) {
        // Sends a HEAD request to the get-ticket URL only to read the response headers; no request
        // body is sent and the response body is not used.
        String url = ServerManager.getInstance().getUrlForGetTicket();
        Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(url)
                .head()
                .build();
        Timber.d("url=%s", url);
        MwHttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure yields null and writes no LogGenerate entry.
                Timber.e(e, "response header date parse error.");
                callBack.onFinished(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is released first; the header is still readable afterwards because
                // OkHttp keeps response headers on the Response object, apart from the body
                // stream.
                HttpUtility.responseBodyClose(response, "getServerDate");

                // レスポンスヘッダーから日時を取得する
                String datetimeStr = response.header(HTTP_HEADER_DATE);
                // A missing Date header is not treated as an error: it is logged at debug level
                // only and null is delivered.
                if (datetimeStr == null) {
                    Timber.d("response header date is empty.");
                    callBack.onFinished(null);
                    return;
                }
                // Uses the same pattern as useTicket, so both methods accept the same header
                // format; a ParseException yields null.
                try {
                    // レスポンスヘッダーの日時(Date)はRFC5322形式のため例えば以下のような形式
                    // Mon, 10 Sep 2018 17:50:57 GMT
                    Date date = DateUtility.fromString(datetimeStr, "EEE, dd MMM yyyy HH:mm:ss zzz");
                    callBack.onFinished(date);
                } catch (ParseException e) {
                    Timber.e(e, "response header date parse error.");
                    callBack.onFinished(null);
                }
            }
        });
    }

    /**
     * チケットの失効可能時間を返します。
     *
     * @return 使用可能時間
     */
    public int getAvailableTime() {
        // The stored value is cast to Integer: a missing value returns the default, and a failed
        // cast or any other exception from Configuration also returns it. Example: a stored 120
        // returns 120; a stored String fails the cast and returns 180.
        try {
            Integer ret = (Integer) Configuration.get(ConfigurationKey.TICKET_AVAILABLE_TIME);
            return ret == null ? DEFAULT_AVAILABLE_TIME : ret;
        } catch (Exception e) {
            return DEFAULT_AVAILABLE_TIME;
        }
    }

    /**
     * サーバーのファイルを確認し、チケット有効期限のアップデートを行います。
     */
    public void updateAvailableTime() {

        Timber.d("start.");

        // Starts empty and receives If-Modified-Since only when a non-empty value was saved for
        // this URL, so the first check sends no condition.
        JsonLastModifiedInfo requestLMInfo = new JsonLastModifiedInfo();

        String url = ServerManager.getInstance().getUrlForTicketAvailableTime();
        Timber.v("url=%s", url);

        // サーバ上のファイルが更新されているかを確認する
        JsonLastModifiedInfo lastModifiedInfo = DownloadSharedPreferences.loadLastModifiedInfo(url);
        // Saved info with a null or empty If-Modified-Since is treated like no saved info.
        if (lastModifiedInfo != null) {
            String lastModified = lastModifiedInfo.getIfModifiedSince();
            if (!(StringUtility.isNullOrEmpty(lastModified))) {
                requestLMInfo.setIfModifiedSince(lastModified);
            }
        }
        Timber.v("lastModifiedInfo=%s", requestLMInfo);
        // Decides what to do with the local value from the result of the conditional check:
        // download on UPDATED, reset to the default on NOTEXIST, keep the current value on
        // NOUPDATE or ERROR.
        ContentUtility.checkUpdate(url, requestLMInfo, result -> {

            switch (result) {
                case UPDATED:
                    Timber.d("updateAvailableTime-checkUpdate: updated.");
                    // Outcomes of the download: SUCCESS with a value stores it; SUCCESS with null,
                    // which means an empty, non-numeric or non-positive file, stores the default;
                    // FILE_NOT_EXIST stores the default; ERROR keeps the existing value.
                    getAvailableTimeFromServer((availableTime, result1) -> {
                        switch (result1) {
                            case SUCCESS:
                                if (availableTime != null) {
                                    Configuration.put(ConfigurationKey.TICKET_AVAILABLE_TIME, availableTime);
                                } else {
                                    // 有効な値が取れなかった場合はデフォルトの時間にローカルを更新しておく
                                    Configuration.put(ConfigurationKey.TICKET_AVAILABLE_TIME, DEFAULT_AVAILABLE_TIME);
                                }
                                break;
                            case FILE_NOT_EXIST:
                                Configuration.put(ConfigurationKey.TICKET_AVAILABLE_TIME, DEFAULT_AVAILABLE_TIME);
                                break;
                            case ERROR:
                            default:
                                // ローカルの設定値は更新しない
                                break;
                        }
                    });
                    break;
                // The saved Last-Modified still matches the server, so the configured value is
                // already current.
                case NOUPDATE:
                    Timber.d("updateAvailableTime-checkUpdate: no updated.");
                    // 更新済みなので何もしない
                    break;
                // The server file is gone, so the local value is reset to the default rather than
                // left at an earlier download.
                case NOTEXIST:
                    Timber.d("updateAvailableTime-checkUpdate: no exist.");
                    // ファイルがない場合はデフォルトに戻す
                    Configuration.put(ConfigurationKey.TICKET_AVAILABLE_TIME, DEFAULT_AVAILABLE_TIME);
                    break;
                // The state of the server file is unknown, so the current configured value is
                // kept.
                case ERROR:
                    Timber.d("updateAvailableTime-checkUpdate: error.");
                    // 更新できなかったので何もしない
                    break;
            }
        });
    }

    /**
     * availableTime is non-null only with SUCCESS, and even then may be null when the file held no
     * usable value.
     */
    public interface GetAvailableTimeCallback {
        void onFinished(Integer availableTime, GetAvailableTimeResult getAvailableTimeResult);
    }

    /**
     * FILE_NOT_EXIST is chosen only for 403 and 404 download failures; every other failure is
     * ERROR.
     */
    public enum GetAvailableTimeResult {
        SUCCESS, // 取得成功
        ERROR, // エラー
        FILE_NOT_EXIST, // ファイルが存在しない
    }

    /**
     * チケットの失効可能時間をサーバーから取得します。
     *
     * @param callback 失効可能時間
     */
    private void getAvailableTimeFromServer(GetAvailableTimeCallback callback) {

        Timber.d("start.");

        // Downloads through MwDownloadClient instead of MwHttpClient, as a plain GET written to a
        // local file.
        OkHttpClient client = MwDownloadClient.getInstance();
        Request.Builder requestBuilder = new MwRequestBuilder().setCacheControl();
        String requestUrl = ServerManager.getInstance().getUrlForTicketAvailableTime();

        requestBuilder.url(requestUrl);
        Request request = requestBuilder.get().build();

        // The server-side path is appended directly to the app's files directory with no separator
        // added, so it must begin with one.
        String filePath = String.format("%s%s", ContextUtility.getContext().getFilesDir().getAbsolutePath(),
                ServerManager.getInstance().getPathForTicketAvailableTime());

        // ダウンロード設定開始
        MwDownloadClient.newSession(client, request).enqueue(new File(filePath), false, new MwDownloadCallback() {

            @Override
            public void onSuccess(MwDownloadSession session, File file) {
                // try-with-resources closes both the reader and the underlying stream; the file is
                // decoded as UTF-8.
                try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                     BufferedReader reader = new BufferedReader(isr)) {

                    Integer fileValue = null;
                    String line;
                    // lineCount counts every line read, so it stays 0 only for a file with no
                    // lines at all.
                    int lineCount = 0;
                    // 数値として読み取れた最初の行を採用する
                    while ((line = reader.readLine()) != null) {
                        // The first line that parses wins and the loop stops there; each
                        // non-numeric line before it is logged. Example: lines "abc", "45", "60"
                        // log "2,abc" and yield 45. parseInt does not trim, so " 45" counts as
                        // non-numeric.
                        lineCount++;
                        try {
                            fileValue = Integer.parseInt(line);
                            break;
                        } catch (NumberFormatException e) {
                            Timber.e(e, "ticket available time parse error. [line=%s]", line);
                            addErrorLogGetAvailableTimeError(line);
                        }
                    }
                    // ファイルが空の場合
                    if (lineCount == 0) {
                        // Only a file with no lines logs "empty"; a file whose lines are all
                        // non-numeric logs each line instead, and both cases end with a null
                        // value.
                        Timber.w("ticket available time empty.");
                        addErrorLogGetAvailableTimeEmpty();
                    }

                    // 0以下の値の場合は破棄する
                    if (fileValue != null && fileValue <= 0) {
                        // Zero and negative numbers are logged and dropped, and later lines are
                        // never read. Example: lines "-5", "30" stop at -5, which is then
                        // discarded, so the value becomes null and the caller stores the default.
                        Timber.w("ticket available time illegal value. [value=%d]", fileValue);
                        addErrorLogGetAvailableTimeError(fileValue.toString());
                        fileValue = null;
                    }
                    Timber.d("availableTime=%d", fileValue);

                    // Headers from the download response supply the Last-Modified value saved for
                    // the next conditional check.
                    Response response = session.getResponse();

                    // 対象ファイルの最終更新日時保持
                    JsonLastModifiedInfo lmIserverInfo = new JsonLastModifiedInfo(response);
                    // Choosing the saved Last-Modified: with no HEAD-time info stored, the GET's
                    // info is saved; otherwise the GET's info is saved when isLastModifiedOld
                    // reports false for this response, and the HEAD-time info is kept when it
                    // reports true.
                    JsonLastModifiedInfo infoOfHeadRequest = DownloadSharedPreferences.loadLastModifiedInfoAtHead(requestUrl);
                    if (infoOfHeadRequest == null) {
                        // HEAD時の最終更新日時が保存されていない場合
                        DownloadSharedPreferences.saveLastModifiedInfo(requestUrl, lmIserverInfo);
                    } else {
                        // HEAD時の最終更新日時が保存されている場合
                        Timber.d("Last-Modified at HEAD request is later than get's one. (%s > %s)"
                                , infoOfHeadRequest.getIfModifiedSince(), lmIserverInfo.getIfModifiedSince());
                        // getのレスポンスが更新されている場合
                        if (!infoOfHeadRequest.isLastModifiedOld(response)) {
                            DownloadSharedPreferences.saveLastModifiedInfo(requestUrl, lmIserverInfo);
                        } else {
                            // headのレスポンスの方が新しい場合はheadの情報を保存する
                            DownloadSharedPreferences.saveLastModifiedInfo(requestUrl, infoOfHeadRequest);
                        }
                    }
                    // SUCCESS is reported even when fileValue is null, leaving the caller to
                    // substitute the default.
                    callback.onFinished(fileValue, GetAvailableTimeResult.SUCCESS);

                } catch (IOException e) {
                    // A read failure after a successful download is logged as step "2" with the
                    // exception and reported as ERROR, so the caller leaves the configured value
                    // unchanged.
                    Timber.e(e, "ticket available time error.");
                    addErrorLogGetAvailableTimeReadFailed(e);
                    callback.onFinished(null, GetAvailableTimeResult.ERROR);
                }
            }

            @Override
            public void onFailure(MwDownloadSession session, MwException e) {
                // The session response may be null, for example when no connection was made; only
                // a 404 or 403 status counts as a missing file, and that case writes no error log.
                Response response = session.getResponse();
                // 404または403の場合はファイルが存在しないものとして扱う
                if (response != null && (response.code() == 404 || response.code() == 403)) {
                    Timber.e("get ticket available time file not found.");
                    callback.onFinished(null, GetAvailableTimeResult.FILE_NOT_EXIST);
                } else {
                    Timber.e("get ticket available time error.");
                    addErrorLogGetAvailableTimeDownloadFailed();
                    callback.onFinished(null, GetAvailableTimeResult.ERROR);
                }
            }
        });
    }


    /**
     * GetAvailableTimeエラーログ出力(1：ダウンロード失敗時)
     */
    private void addErrorLogGetAvailableTimeDownloadFailed() {
        // Step "1" under NO_2103: the download failed for a reason other than 403 or 404.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2103,
                "1");
    }

    /**
     * GetAvailableTimeエラーログ出力(2：読み込み失敗時)
     *
     * @param e 発生した例外
     */
    private void addErrorLogGetAvailableTimeReadFailed(Exception e) {
        // Step "2" with the read exception appended.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2103,
                "2,%s", e);
    }

    /**
     * GetAvailableTimeエラーログ出力(2：空のファイル)
     */
    private void addErrorLogGetAvailableTimeEmpty() {
        // Step "2" with no detail, which marks a file with no lines.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2103,
                "2");
    }

    /**
     * GetAvailableTimeエラーログ出力(2：ファイルから値を取ることができなかった場合)
     *
     * @param line 取得した値(本処理が呼ばれる場合、Integerへの変換に失敗したか、0以下の数値)
     */
    private void addErrorLogGetAvailableTimeError(String line) {
        // Step "2" with the offending line or the non-positive number appended.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2103,
                "2,%s", line);
    }

}
