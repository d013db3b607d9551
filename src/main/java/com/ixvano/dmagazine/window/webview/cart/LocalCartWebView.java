/*
 * Runs a hidden WebView with JavaScript enabled that loads the local cart page, calls the page's
 * cart functions and receives their results. Each request is turned into JSON and sent as a
 * javascript: URL; the page's awaited result comes back through this object, registered under the
 * name "android", into the matching onFinish method. Request methods that take a listener store
 * it, and their onFinish method calls it once and clears it. A single-thread executor waits on
 * latches while the main thread creates and loads the views. sIsLoadLocalCartWebView records
 * whether the page defines addCartData.
 */
package com.ixvano.dmagazine.window.webview.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.window.webview.WebViewCommon;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import jp.ixrivo.app.core.content.download.DownloadService;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;

import timber.log.Timber;

public class LocalCartWebView extends WebViewCommon {

    /**
     * Java側のインスタンス名
     */
    private static final String INSTANCE_NAME = "android";

    /**
     * 常駐タイプのWebView
     */
    private static LocalCartWebView sBackgroundWebView;

    /**
     * ダイアログ用WebView
     */
    private static LocalCartWebView sDialogWebView;

    /**
     * LocalCartWebView読み込み完了
     */
    private static final AtomicBoolean sIsLoadLocalCartWebView = new AtomicBoolean(false);

    /**
     * Single worker thread for all load work. initWebView, loadWebViewInstance and
     * loadWebViewDialogInstance each park this thread on a latch, so their tasks run strictly one
     * after another.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Pending listener for the library check. checkCartLibraryExists overwrites it, so a second
     * check started before the first answers replaces the earlier listener.
     */
    private CartManager.DidWebVieListener mCheckCartLibraryExistsListener;

    /**
     * Called at most once per addCartData. When the response is missing or its result is false,
     * the call waits until the error dialog's OK button is pressed.
     */
    private CartManager.AddCartDataListener mAddCartDataListener;

    /**
     * Like the other listener fields, this is stored by its request method and nulled after one
     * delivery, so only the latest caller is answered.
     */
    private CartManager.ShowCartDataListener mShowCartDataListener;

    private CartManager.GetCartDataCountListener mGetCartDataCountListener;

    private CartManager.GetCartDataListener mGetCartDataListener;

    /**
     * Pairs each HTML layout choice with its string form, "simple" or "detail".
     */
    enum HtmlType {
        SIMPLE("simple"),
        DETAIL("detail");

        String mHtmlType;

        HtmlType(String htmlType) {
            mHtmlType = htmlType;
        }
    }

    /**
     * Pairs each cart kind with its string code: "1" for NORMAL_CART and "2" for
     * INSTANT_PURCHASE_CART.
     */
    enum CartType {
        NORMAL_CART("1"),
        INSTANT_PURCHASE_CART("2");

        String mCartType;

        CartType(String cartType) {
            mCartType = cartType;
        }
    }

    /**
     * Gives true only when the page finished loading and defines addCartData. It gives false for a
     * null view, for the 15-second timeout, or for a page without the library.
     */
    interface WebViewLoadCallBack {
        void onFinished(boolean result);
    }

    /**
     * With doTmpProcessing set, the bridge is registered and the cart URL is loaded at once.
     * Without it only the bridge is registered, and loading is left to loadWebView.
     */
    LocalCartWebView(Context context, boolean doTmpProcessing) {
        super(context);
        // api利用可能にする
        getSettings().setJavaScriptEnabled(true);
        // ローカルストレージ利用可能にする
        getSettings().setDomStorageEnabled(true);

        if (doTmpProcessing) {
            initLocalCartWebView();
        } else {
            addJavascriptInterface(this, INSTANCE_NAME);
        }
    }

    @Override
    protected boolean skipCheckNetworkStatus() {
        return true;
    }

    /**
     * Accepts only URLs that start with javascript:, which is the form getScriptUrl and
     * getScriptUrlCartLibraryExists produce.
     */
    @Override
    protected boolean isAllowJavaScript(@NonNull String url) {
        return url.startsWith("javascript:");
    }

    /**
     * Webページ読み込み処理
     */
    static void initWebView(@NonNull Context context) {
        // The wait below happens on the executor thread, while the WebView itself is built on the
        // main thread as Android requires.
        sExecutorService.execute(() -> {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            MainHandler.getHandler().post(() -> {
                sBackgroundWebView = new LocalCartWebView(context, true);
                // WebViewInstanceの起動完了後にチェック処理
                sBackgroundWebView.setListener(new WebViewListener() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Timber.d("initWebView(): onPageStarted.");
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Timber.d("initWebView(): onPageFinished.");
                        // Stores whether the page defines addCartData. That lets a later
                        // loadWebViewInstance answer true without loading again.
                        sBackgroundWebView.checkCartLibraryExists(sIsLoadLocalCartWebView::set);
                        // Released as soon as the page finishes, before the library check answers,
                        // so the flag can still be false when the executor moves on.
                        countDownLatch.countDown();
                    }

                    @Override
                    public HandleResult handleCustomUrlScheme(Uri uri) {
                        return null;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean isMainFrame) { }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean isMainFrame) { }

                    @Override
                    public void onReceivedSslError(boolean isMainFrame) {}

                    @Override
                    public void onScrollBottomToTop() {}

                    @Override
                    public void onScrollTopToBottom() {}
                });

                DownloadService.unregisterNetworkListener("CartManager");
            });

            try {
                // Holds the executor thread until the first onPageFinished, and every executor
                // task queued meanwhile waits behind it.
                countDownLatch.await();
            } catch (InterruptedException e) {
                Timber.e(e, "initWebView(): Exception");
            }

            Timber.d("initWebView(): Loading completed.");
            MetadataWrapper.checkIsUpdateInfoToTop(false, false, false, false, false, false, false, false, false, false, true);
        });
    }

    /**
     * WebViewインスタンス取得
     *
     * @return LocalCartWebView LocalCartWebView
     */
    @Nullable
    public static LocalCartWebView getBackgroundWebViewInstance() {
        return sBackgroundWebView;
    }

    /**
     * WebViewDialogインスタンス取得
     *
     * @return LocalCartWebView LocalCartWebView
     */
    @Nullable
    public static LocalCartWebView getDialogWebViewInstance() {
        return sDialogWebView;
    }

    /**
     * WebViewインスタンス読み込み処理
     */
    public static void loadWebViewInstance(@NonNull WebViewLoadCallBack cb) {
        // Defaults to showing the loading indicator.
        loadWebViewInstance(cb, true);
    }

    /**
     * WebViewインスタンス読み込み処理
     */
    public static void loadWebViewInstance(@NonNull WebViewLoadCallBack cb, boolean useIndicator) {
        sExecutorService.execute(() -> {
            // A successful earlier check, from initWebView or a previous load, returns true
            // without touching the WebView.
            if (sIsLoadLocalCartWebView.get()) {
                // すでにロード済みの場合
                Timber.d("Loaded.");
                cb.onFinished(true);
                return;
            }
            // progressDialogを読み込む
            ProgressDialogManager manager = new ProgressDialogManager();
            CountDownLatch countDownLatch = new CountDownLatch(1);
            if (useIndicator) {
                manager.startLoadingIndicator();
            }
            // If initWebView has not yet run its main-thread step, sBackgroundWebView is still
            // null and loadWebView reports false at once.
            loadWebView(sBackgroundWebView, result -> {
                // A false result leaves the flag unset, so the next call tries the load again; a
                // true result makes later calls return immediately.
                sIsLoadLocalCartWebView.set(result);
                manager.stopLoadingIndicator();
                countDownLatch.countDown();
                cb.onFinished(result);
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                Timber.e(e, "loadWebViewInstance(): Exception");
            }
            Timber.d("loadWebViewInstance(): Loading completed.");
        });
    }

    /**
     * ダイアログWebViewインスタンス読み込み処理
     */
    public static void loadWebViewDialogInstance(@NonNull WebViewLoadCallBack cb) {
        // Posted to the main thread because the view is built there. It uses the current top
        // activity as context, and each call replaces the previous dialog view.
        MainHandler.post(() -> {
            sDialogWebView = new LocalCartWebView(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), false);
            // Queued on the executor, so this load waits for an earlier initWebView or
            // loadWebViewInstance to finish.
            sExecutorService.execute(() -> {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                loadWebView(sDialogWebView, result -> {
                    countDownLatch.countDown();
                    cb.onFinished(result);
                });
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    Timber.e(e, "loadWebViewDialogInstance(): Exception");
                }
            });
        });
    }

    /**
     * Synchronized on the class, but it returns once the load is posted, so it orders the setup
     * and not the whole load. cb fires at most once, from whichever comes first: the timeout or
     * the library check after onPageFinished.
     */
    private static synchronized void loadWebView(@Nullable LocalCartWebView webView, @NonNull WebViewLoadCallBack cb) {
        Timber.d("start.");
        // WebViewのインスタンスがnullの場合はローカルカートWebView初期化失敗のfalseを返す
        if (webView == null) {
            cb.onFinished(false);
            return;
        }

        // getAndSet(false) lets only the first of the timeout and the library-check answer reach
        // cb.
        AtomicBoolean isNotCallCb = new AtomicBoolean(true);
        Runnable errorCallBack = () -> {
            if (isNotCallCb.getAndSet(false)) {
                cb.onFinished(false);
            }
        };

        // Timeout of 1000 * 15 = 15000 ms. If onPageFinished has not removed it by then, cb
        // receives false.
        MainHandler.postDelayed(errorCallBack, 1000 * 15);
        // Replaces any listener already on this view, including the one initWebView installed.
        webView.setListener(new WebViewListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Timber.d("loadWebView(): onPageStarted. url = %s.", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Timber.d("loadWebView(): onPageFinished. url = %s.", url);
                // From here the timeout no longer applies, and the result depends only on the
                // check script calling back.
                MainHandler.removeCallbacks(errorCallBack);
                webView.checkCartLibraryExists(didCheckCartDataExists -> {
                    Timber.d("checkCartLibraryExists = %b.", didCheckCartDataExists);
                    if (isNotCallCb.getAndSet(false)) {
                        MainHandler.removeCallbacks(errorCallBack);
                        cb.onFinished(didCheckCartDataExists);
                    }
                });
            }

            @Override
            public HandleResult handleCustomUrlScheme(Uri uri) {
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean isMainFrame) {
                Timber.d("network error.");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean isMainFrame) {
                Timber.d("ssl error.");
            }

            @Override
            public void onReceivedSslError(boolean isMainFrame) {}

            @Override
            public void onScrollBottomToTop() {}

            @Override
            public void onScrollTopToBottom() {}
        });
        // Safe to call from the executor thread, because the overridden loadUrl posts the load to
        // the main thread.
        webView.loadUrl(ServerManager.getInstance().getLocalCartUrl());
    }

    @Override
    public void loadUrl(@NonNull String url) {
        // Every load, including the javascript: requests issued from background threads, runs on
        // the main thread.
        MainHandler.post(() -> super.loadUrl(url));
    }

    /**
     * カート画面にエラーダイアログを表示させる
     */
    private static void errorDialogLoad() {
        errorDialogLoad(null);
    }

    /**
     * カート画面にエラーダイアログを表示させる
     *
     * @param onClickListener DialogInterface.OnClickListener
     */
    private static void errorDialogLoad(@Nullable DialogInterface.OnClickListener onClickListener) {
        // Posted through the pausable handler and shown on the current top activity. The dialog
        // cannot be cancelled, so onClickListener runs only when OK is pressed.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() ->
                CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                        .setMessage(CartManager.errorMessageWithNo())
                        .setPositiveButton(R.string.btn_ok, onClickListener)
                        .setCancelable(false)
                        .show()
        );
    }

    /**
     * The answer arrives later through onFinishCheckCartLibraryExists, which the script calls with
     * whether addCartData is a function.
     */
    void checkCartLibraryExists(@NonNull CartManager.DidWebVieListener didWebVieListener) {
        mCheckCartLibraryExistsListener = didWebVieListener;
        loadUrl(getScriptUrlCartLibraryExists());
    }

    /**
     * カートにデータを追加する
     *
     * @param request  リクエスト
     * @param listener カート追加完了通知用リスナー
     */
    void addCartData(@NonNull AddCartDataModel.Request request,
                     @Nullable CartManager.AddCartDataListener listener) {
        // Only the latest listener is kept, so calling addCartData again before the first answer
        // means the first listener is never called.
        mAddCartDataListener = listener;
        String json = JsonUtility.serializeJson(request);
        Timber.d("addCartData(): request = %s", json);
        loadUrl(getScriptUrl(json, ApiType.ADD_CART_DATA));
    }

    /**
     * カート画面表示を行う
     *
     * @param request カート表示リクエスト
     */
    void showCartData(@NonNull ShowCartDataModel.Request request,
                      @Nullable CartManager.ShowCartDataListener listener) {
        mShowCartDataListener = listener;
        String json = JsonUtility.serializeJson(request);
        Timber.d("showCartData(): request = %s", json);
        loadUrl(getScriptUrl(json, ApiType.SHOW_CART_DATA));
    }

    /**
     * カートにデータが登録されているか確認する
     *
     * @param request  リクエスト
     * @param listener カート件数取得完了通知用リスナー
     */
    void getCartDataCount(@NonNull GetCartDataCountModel.Request request,
                          @Nullable CartManager.GetCartDataCountListener listener) {
        mGetCartDataCountListener = listener;
        String json = JsonUtility.serializeJson(request);
        Timber.d("getCartDataCount(): request = %s", json);
        loadUrl(getScriptUrl(json, ApiType.GET_CART_DATA_COUNT));
    }

    /**
     * 購入処理
     *
     * @param request BuyNowModel.Request
     */
    void buyNow(@NonNull BuyNowModel.Request request) {
        // No listener is kept, because onFinishBuyNow only logs the response.
        String json = JsonUtility.serializeJson(request);
        Timber.d("buyNow(): request = %s", json);
        loadUrl(getScriptUrl(json, ApiType.BUY_NOW));
    }

    /**
     * カートデータを取得する
     *
     * @param request  GetCartDataModel.Request
     * @param listener カートデータ取得完了通知用リスナー
     */
    void getCartData(@NonNull GetCartDataModel.Request request,
                     @Nullable CartManager.GetCartDataListener listener) {
        mGetCartDataListener = listener;
        String json = JsonUtility.serializeJson(request);
        Timber.d("getCartData(): request = %s", json);
        loadUrl(getScriptUrl(json, ApiType.GET_CART_DATA));
    }

    /**
     * ログアウト処理
     */
    void logout() {
        Timber.d("logout(): request param is none ");
        // String.format turns the null request into the text null, so the script evaluates
        // JSON.parse('null') and calls logout with null.
        loadUrl(getScriptUrl(null, ApiType.LOGOUT));
    }

    /**
     * Builds an async javascript: URL. It calls the page function named by type with the parsed
     * request, stringifies the awaited result and passes it to the matching android callback. If
     * the function is missing, the callback receives null instead.
     */
    private static String getScriptUrl(String request, @NonNull ApiType type) {
        // JSONはシングルクォートの文字列リテラルに埋め込むためエスケープする
        String escapedRequest = request == null ? null : request.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
        // The request text sits inside a single-quoted JS literal, so backslashes are doubled and
        // quotes escaped, and % becomes %25 to survive URL decoding. For example, {"q":"50%"} is
        // embedded as '{"q":"50%25"}'.
        return String.format("javascript:(async function(){%s.%s((typeof %s === 'function') ? JSON.stringify(await %s(JSON.parse('%s'))) : null)})()",
                INSTANCE_NAME, type.getCallbackMethodName(), type.getScriptFunctionName(), type.getScriptFunctionName(), escapedRequest);
    }

    private static String getScriptUrlCartLibraryExists() {
        // The presence of addCartData is the sign that the cart library has loaded. The resulting
        // boolean is compared with "true" on the Java side.
        return String.format("javascript:(async function(){%s.onFinishCheckCartLibraryExists((typeof addCartData === 'function') ? true : false)})()",
                INSTANCE_NAME);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onFinishCheckCartLibraryExists(String result) {
        Timber.d("start. %s.", result);
        if (mCheckCartLibraryExistsListener != null) {
            // Anything but the exact string "true", including null, counts as false.
            if (TextUtils.equals("true", result)) {
                mCheckCartLibraryExistsListener.onResult(true);
            } else {
                mCheckCartLibraryExistsListener.onResult(false);
            }
            // Cleared after one result, so a repeated call from the page does nothing.
            mCheckCartLibraryExistsListener = null;
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onFinishAddCartData(String json) {
        Timber.d("onFinishAddCartData(): response = %s", json);
        AddCartDataModel.Response response = JsonUtility.parseJson(json, AddCartDataModel.Response.class);
        // A response that fails to parse (null) or reports result false shows the error dialog
        // first. The listener then receives that response, possibly null, only after OK is
        // pressed.
        if (response == null || !response.result) {
            errorDialogLoad((dialogInterface, i) -> {
                if (mAddCartDataListener != null) {
                    mAddCartDataListener.onResult(response);
                    mAddCartDataListener = null;
                }
            });
        } else {
            if (mAddCartDataListener != null) {
                mAddCartDataListener.onResult(response);
                mAddCartDataListener = null;
            }
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onFinishShowCartData(String json) {
        Timber.d("onFinishShowCartData(): response = %s", json);
        ShowCartDataModel.Response response = JsonUtility.parseJson(json, ShowCartDataModel.Response.class);
        if (mShowCartDataListener != null) {
            mShowCartDataListener.onResult(response);
            mShowCartDataListener = null;
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onFinishGetCartDataCount(String json) {
        Timber.d("onFinishGetCartDataCount(): response = %s", json);
        GetCartDataCountModel.Response response = JsonUtility.parseJson(json, GetCartDataCountModel.Response.class);
        if (mGetCartDataCountListener != null) {
            mGetCartDataCountListener.onResult(response);
            mGetCartDataCountListener = null;
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onFinishBuyNow(String json) {
        Timber.d("json = %s.", json);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onFinishGetCartData(String json) {
        Timber.d("onFinishGetCartData(): response = %s", json);
        GetCartDataModel.Response response = JsonUtility.parseJson(json, GetCartDataModel.Response.class);
        if (mGetCartDataListener != null) {
            mGetCartDataListener.onResult(response);
            mGetCartDataListener = null;
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onFinishLogout(String json) {
        Timber.d("json = %s.", json);
    }

    private enum ApiType {
        ADD_CART_DATA("onFinishAddCartData", "addCartData"),
        SHOW_CART_DATA("onFinishShowCartData", "showCartData"),
        GET_CART_DATA_COUNT("onFinishGetCartDataCount", "getCartDataCount"),
        BUY_NOW("onFinishBuyNow", "buyNow"),
        GET_CART_DATA("onFinishGetCartData", "getCartData"),
        LOGOUT("onFinishLogout", "logout");

        private String mCallbackMethodName;
        private String mScriptFunctionName;

        ApiType(String callbackMethodName, String scriptFunctionName) {
            mCallbackMethodName = callbackMethodName;
            mScriptFunctionName = scriptFunctionName;
        }

        @NonNull
        public String getCallbackMethodName() {
            return mCallbackMethodName;
        }

        @NonNull
        public String getScriptFunctionName() {
            return mScriptFunctionName;
        }
    }

    /**
     * Like the doTmpProcessing=true path, the layout constructors register the bridge and load the
     * cart URL immediately.
     */
    @SuppressWarnings("unused")
    LocalCartWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLocalCartWebView();
    }

    @SuppressWarnings("unused")
    LocalCartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLocalCartWebView();
    }

    /**
     * addJavascriptInterface affects pages loaded afterwards, so it must come before loadUrl.
     */
    private void initLocalCartWebView() {
        // インスタンス作成処理
        addJavascriptInterface(this, INSTANCE_NAME);

        // 表示先を指定
        loadUrl(ServerManager.getInstance().getLocalCartUrl());
    }
}
