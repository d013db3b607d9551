/*
 * Collects HTTP helpers built on OkHttp: a 404/403 check, the last path segment of a request, a
 * response-body close that tolerates null, and a JSON POST that fetches HTML with retries.
 * postJsonToGetHtml drives postJsonToGetHtmlInner through a self-referencing listener, giving each
 * attempt a longer timeout. On success it copies Set-Cookie headers into the WebView
 * CookieManager. After the last failure it shows a dialog whose OK button reports the failure to
 * the caller.
 */
package jp.ixrivo.app.common.util.http;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * HTTPユーティリティクラスです。
 */
public class HttpUtility {

    /**
     * Lower case works because OkHttp looks up header names without regard to case.
     */
    private static final String SET_COOKIE = "set-cookie";

    /**
     * privateコンストラクタ
     */
    private HttpUtility() {
    }

    /**
     * 渡されたResponseオブジェクトのレスポンスコードから404または403であるか判定します。
     *
     * @param response {@link Response}のオブジェクト
     * @return コードが404または403であればtrue、それ以外はfalseを返します。
     */
    public static boolean isResponseNotFound(final Response response) {
        // A null response gives false; otherwise the code decides, so 403 gives true and 500 gives
        // false.
        return response != null && isResponseNotFound(response.code());
    }

    /**
     * 渡されたレスポンスコードが404または403であるか判定します。
     *
     * @param code Response Code
     * @return コードが404または403であればtrue、それ以外はfalseを返します。
     */
    public static boolean isResponseNotFound(final int code) {
        return (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_FORBIDDEN);
    }

    /**
     * 渡されたRequestオブジェクトからファイル名を取得します。
     *
     * @param request {@link Request}のオブジェクト
     * @return ファイル名
     */
    public static String getLastPathSegment(final Request request) {
        // A request to /keys/abc.dat gives "abc.dat"; a null request gives the empty string.
        String fName = null;
        if (request != null) {
            final HttpUrl httpUrl = request.url();
            final List<String> list = httpUrl.pathSegments();
            fName = list.get(list.size() - 1);
        }

        if (fName == null) {
            // 初期値格納
            fName = "";
        }
        return fName;
    }

    /**
     * Closes the body if there is one and only logs a close failure, so this call does not throw.
     * methodName only labels the log line.
     */
    public static void responseBodyClose(final Response response, final String methodName) {
        if (response == null) {
            Timber.w("Response is null.");
            return;
        }

        final ResponseBody responseBody = response.body();
        if (responseBody == null) {
            Timber.w("ResponseBody is null.");
            return;
        }

        try {
            responseBody.close();
        } catch (Exception e) {
            Timber.e(e, "%s():Socket close failed. Because of Exception occurred.", methodName);
        }
    }

    public static void postJsonToGetHtml(
            final String urlString,
            final String requestJson,
            final GetHtmlListener listener) {
        Timber.d("start. urlString=%s, requestJson=%s", urlString, requestJson);

        // These are not delays. Each value becomes the connect and read timeout, in milliseconds,
        // of one attempt, so the attempts use 200, 1000, 3000 and 30000 ms.
        long[] retryInterval = {200L, 1000L, 3000L, 30000L};
        // One-element arrays let the anonymous listener change the count and refer to itself when
        // it reissues the request.
        final int[] retryCount = {0};

        // With no network, the error dialog is shown at once and no request is sent.
        if (!Reachability.isNetworkingAvailable()) {
            postJsonToGetHtmlErrorDialog(listener);
            return;
        }

        final GetHtmlListener[] innerListener = new GetHtmlListener[1];
        innerListener[0] = new GetHtmlListener() {

            @Override
            public void onSucceeded(final String html) {
                Timber.d("retryCount = %d.", retryCount[0]);
                listener.onSucceeded(html);
            }

            @Override
            public void onFailure(final String html) {
                // The first failure raises the count to 1 and retries with 1000 ms. The fourth
                // failure raises it to 4, which is not below 4, so the dialog appears after four
                // attempts in all.
                Timber.d("retryCount = %d.", ++retryCount[0]);
                if (retryCount[0] < retryInterval.length) {
                    postJsonToGetHtmlInner(urlString, requestJson, retryInterval[retryCount[0]], innerListener[0]);
                    return;
                }
                // The html of the last failed attempt is dropped. The caller's onFailure is
                // reached only through the dialog button, with null.
                postJsonToGetHtmlErrorDialog(listener);
            }
        };

        postJsonToGetHtmlInner(urlString, requestJson, retryInterval[retryCount[0]], innerListener[0]);
    }

    private static void postJsonToGetHtmlErrorDialog(final GetHtmlListener listener) {
        // Posted through the pausable handler and shown over the current top activity. The dialog
        // cannot be cancelled, so it closes through OK, which calls onFailure(null).
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                    .setMessage(MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2010))
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> listener.onFailure(null))
                    .setCancelable(false)
                    .show();
        });
    }

    private static void postJsonToGetHtmlInner(
            final String urlString,
            final String requestJson,
            final long timeout,
            final GetHtmlListener listener) {
        Timber.d("start. urlString=%s, requestJson=%s", urlString, requestJson);

        final RequestBody body = RequestBody.create(
                requestJson,
                MediaType.parse("application/json; charset=utf-8"));

        final Request request = new MwRequestBuilder().setCacheControl()
                .url(urlString)
                .post(body)
                .build();

        Timber.d("enqueue request.(request=%s)", request);
        // A new client is built per attempt so that each attempt can carry its own timeouts.
        final OkHttpClient client = MwHttpClient.createBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        Timber.d("timeout = %d msec.", timeout);
        // enqueue runs asynchronously and calls back on an OkHttp worker thread, so the listener
        // is invoked off the main thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // クライアント側の例外はネットワークエラーとして扱う
                Timber.e(e, "Failed to request. requestJson=%s", requestJson);
                listener.onFailure(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Timber.d("requestJson=%s", requestJson);

                final ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    Timber.e("Failed! Response is null.");
                    listener.onFailure(null);
                    return;
                }

                int code = response.code();
                String htmlString;
                try {
                    htmlString = responseBody.string();
                } catch (IOException e) {
                    // A read error goes through this callback's own onFailure, which logs it and
                    // reports null to the listener.
                    onFailure(call, e);
                    return;
                }

                Timber.d("code=%d, htmlString.length=%d", code, htmlString.length());
                try {
                    responseBody.close();
                } catch (Exception e) {
                    Timber.e(e, "Close response body failed!");
                }

                // A non-2xx or empty reply is reported with the text that was read, and the outer
                // listener retries it like any other failure.
                if (!response.isSuccessful()) {
                    Timber.e("Response is not successful");
                    listener.onFailure(htmlString);
                    return;
                }
                if (TextUtils.isEmpty(htmlString)) {
                    Timber.e("htmlString is empty.");
                    listener.onFailure(htmlString);
                    return;
                }

                // Every Set-Cookie header of the response is stored, not only the last one.
                final List<String> setCookies = response.headers(SET_COOKIE);
                final CookieManager cookieManager = CookieManager.getInstance();

                for (final String setCookie : setCookies) {
                    // Stored under the request URL in the WebView cookie store, so a later WebView
                    // load of that URL sends these cookies.
                    cookieManager.setCookie(urlString, setCookie);
                }
                Timber.d("urlString=%s, setCookie=%s, storageCookie=%s",
                         urlString, setCookies, cookieManager.getCookie(urlString));
                listener.onSucceeded(htmlString);
            }
        });
    }

    public interface GetHtmlListener {

        void onSucceeded(String html);

        /**
         * html is null for network, read and missing-body failures, and for the final report from
         * the dialog. It is the response text for non-2xx or empty replies.
         */
        void onFailure(String html);
    }
}
