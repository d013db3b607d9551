/*
 * Shows a bundled HTML page in a full-screen WebView and turns the page's custom-URL actions into
 * activity results. The result is preset to RESULT_RE_LOGIN, so any exit that doesn't change it
 * returns that value. The other-ID-login action returns RESULT_LOGINVIEW_SKIP_SERVICE_SELECTOR and
 * finishes. The finish-app action ends every activity. Confirming the network error dialog
 * switches the result to RESULT_SERVICE_SELECTOR without finishing. The WebView is created in
 * onCreate and destroyed in onDestroy.
 */
package com.ixvano.dmagazine.startup;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;

import timber.log.Timber;

/**
 * 新規会員登録選択ページを表示するアクティビティ
 */
public class NewCommerActivity extends BaseCompatActivity {
    /**
     * Actions are compared with DMagazineUrlScheme's action string by exact, case-sensitive
     * equality.
     */
    private static final String CUSTOM_URL_ACTION_FINISH_APP = "finishapp";
    private static final String CUSTOM_URL_ACTION_OTHER_ID_LOGIN = "other-id-login";
    // アクティビティの結果
    // （他IDログインが選択された場合：RESULT_LOGINVIEW_SKIP_SERVICE_SELECTOR）
    public static final int RESULT_LOGINVIEW_SKIP_SERVICE_SELECTOR = 0;
    // 再ログイン（既定の結果）
    public static final int RESULT_RE_LOGIN = 1;
    // サービスセレクタ表示
    public static final int RESULT_SERVICE_SELECTOR = 2;
    private static final String CUSTOM_URL_ACTION_BROWSER = "browser";
    private WebViewCommon mWebView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app is already shutting down, setup is skipped and no WebView is created.
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The default result is set before anything loads, so every exit path that does not
        // override it reports a re-login.
        setResult(RESULT_RE_LOGIN);

        mWebView = new WebViewCommon(this);
        setContentView(mWebView);

        // The cache is cleared and turned off, so no stored copy of earlier content is reused.
        mWebView.clearCache(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //noinspection deprecation
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setListener(new WebViewCommon.WebViewListener() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                Timber.d("onPageStarted(): Called.(URL:%s)", url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                Timber.d("onPageFinished(): Called.(URL:%s)", url);
                // The same screen name is sent on every finished page load, not just the first.
                AnalyticsManager.getInstance().sendScreen("Line Auth Failed Screen");
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description,
                    final String failingUrl, final boolean isMainFrame) {
                Timber.d("onReceivedError(): Called.(errorCode:%d, failingUrl:%s)", errorCode, failingUrl);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                    final SslError error, boolean didDisplayErrorDialog) {
                Timber.d("onReceivedSslError(): Called.(error:%s)", error);
            }

            @Override
            public void onReceivedSslError(boolean isDialog) {
                Timber.d("onReceivedSslError(): Called.(isDialog:%b)", isDialog);
            }

            @Override
            public WebViewCommon.WebViewListener.HandleResult handleCustomUrlScheme(final Uri uri) {
                Timber.d("handleCustomUrlScheme(): Called.(URI:%s)", uri);

                // A null parse result, an unknown action and both handled actions all return
                // PROCESS_FINISH. Only the browser action returns PROCESS_CONTINUE, which leaves
                // further handling to WebViewCommon.
                DMagazineUrlScheme scheme = DMagazineUrlScheme.parse(uri);
                if (scheme != null) {
                    String action = scheme.getAction();
                    if (CUSTOM_URL_ACTION_FINISH_APP.equals(action)) {
                        ActivityLifecycleUtility.getInstance().finishAllActivity(false);
                    } else if (CUSTOM_URL_ACTION_OTHER_ID_LOGIN.equals(action)) {
                        setResult(RESULT_LOGINVIEW_SKIP_SERVICE_SELECTOR);
                        finish();
                    } else if (CUSTOM_URL_ACTION_BROWSER.equals(action)) {
                        return WebViewCommon.WebViewListener.HandleResult.PROCESS_CONTINUE;
                    }
                }

                return WebViewCommon.WebViewListener.HandleResult.PROCESS_FINISH;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.d("shouldOverrideUrlLoading(): Called.(URL:%s)", url);
                // Returns false for every URL, so this listener never claims a URL as overridden.
                return false;
            }

            @Override
            public void onScrollTopToBottom() {

            }

            @Override
            public void onScrollBottomToTop() {

            }
        });
        mWebView.setNetworkStatusErrorDialogListener(new WebViewCommon.NetworkStatusErrorDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                // Only the result changes here; the activity stays open until the user leaves it.
                setResult(RESULT_SERVICE_SELECTOR);
            }
        });
        mWebView.loadAsset("newcommer_android.html");
    }

    @Override
    protected void onDestroy() {
        // mWebView is null when onCreate returned early, so it is checked before destroy.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
