/*
 * Hosts a web page that runs the device restriction check: the intent carries a URL and a body,
 * which are POSTed to the embedded web view. The page signals completion through a custom URL
 * scheme, which sets the confirmation as successful and closes the screen. Load errors and SSL
 * errors show a non-cancelable dialog whose OK button closes the screen. A callback registered
 * with DeviceRestrictionUtility in onCreate lets that utility close the screen from outside, and
 * onDestroy unregisters it. The back button is swallowed while the screen is shown.
 */
package com.ixvano.dmagazine.devicerestriction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.ActivityDeviceRestrictionBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.devicerestriction.DeviceRestriction;
import jp.ixrivo.app.common.devicerestriction.DeviceRestrictionUtility;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.DebugTool;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

import timber.log.Timber;

public class DeviceRestrictionActivity extends BaseCompatActivity {
    /**
     * Set first thing in onCreate; the error dialog path and onDestroy still check it for null
     * before use.
     */
    private ActivityDeviceRestrictionBinding mBinding;
    /**
     * Held so that the same instance can be passed to unregisterCallback in onDestroy.
     */
    private DeviceRestrictionUtility.Callback mDeviceRestrictionCallback;
    private OnBackPressedCallback mBackButtonCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("start.");
        mBinding = ActivityDeviceRestrictionBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // アクティビティは破棄処理中のため何もしない
        if(ActivityLifecycleUtility.getInstance().isFinishing()){
            // The content view stays set, but the listener, intent handling and callback
            // registration are skipped, so both callback fields stay null in this case.
            return;
        }

        // ActionBar表示設定
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is used without a null check, so the activity theme must provide an
        // action bar.
        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom1, null);

        TextView title = customView.findViewById(R.id.app_title);
        title.setText(R.string.title_device_restriction);

        actionBar.setCustomView(customView);

        // The custom view has a parent only after setCustomView, so this lookup must follow that
        // call; clearing the Toolbar's insets and padding lets the custom title span its full
        // width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.setPadding(0,0,0,0);

        mBinding.webView.setListener(new WebViewCommon.WebViewListener() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Timber.d("onPageStarted(): Called."
                        + "(URL:%s)", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Timber.d("onPageFinished(): Called."
                        + "(URL:%s)", url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean isMainFrame) {
                Timber.d("onReceivedError(): Called."
                        + "(errorCode:%d, failingUrl:%s)", errorCode, failingUrl);

                // Every load error, whether or not it is in the main frame, routes to the same
                // dialog with the load-error code.
                showHttpErrorDialog(ErrorNo.NO_2010);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean isMainFrame){
                Timber.d("onReceivedSslError(): Called."
                        + "(error:%s)", error);

                // Both SSL error variants share sslError, so they show the same dialog with the
                // SSL error code.
                sslError();
            }

            @Override
            public void onReceivedSslError(boolean isMainFrame){
                sslError();
            }

            private void sslError(){
                showHttpErrorDialog(ErrorNo.NO_2011);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.d("shouldOverrideUrlLoading(): Called."
                        + "(URL:%s)", url);
                // Returning false lets the web view load every navigated URL itself.
                return false;
            }

            @Override
            public HandleResult handleCustomUrlScheme(Uri uri) {
                Timber.d("handleCustomUrlScheme(): Called."
                        + "(URI:%s)", uri);

                Timber.d("handleCustomUrlScheme(): Finish activity.");

                // The custom scheme is the page's completion signal: the screen closes, the shared
                // success flag is set on DeviceRestriction, and PROCESS_FINISH is returned as the
                // handling result.
                finish();
                DeviceRestriction.mIsConfirmDeviceSuccess = true;
                return HandleResult.PROCESS_FINISH;
            }

            private void showHttpErrorDialog(ErrorNo errorNo){
                // No dialog is shown once the binding is gone or while the web view's isDialog
                // returns true.
                if (mBinding == null || mBinding.webView.isDialog()) {
                    return;
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Posting to the main looper builds the dialog on the UI thread, whatever thread
                // the error callback arrived on.
                mainHandler.post(()-> {
                    CommonDialogBuilder.instance(DeviceRestrictionActivity.this)
                            .setTitle("")
                            .setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_page_get, errorNo))
                            .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, i) -> finish())
                            .setCancelable(false).show();
                });
            }

            @Override
            public void onScrollTopToBottom() {
                // 非対応
            }

            @Override
            public void onScrollBottomToTop() {
                // 非対応
            }
        });
        // Loads the launching intent; later intents delivered to an existing instance reach the
        // same method through onNewIntent.
        handleIntent(getIntent());
        // 端末制限機能の終了コールバックを登録
        mDeviceRestrictionCallback = new DeviceRestrictionUtility.Callback() {
            @Override
            public void onFinished() {
                Timber.d("onFinished(): Finish activity.");
                finish();
            }
        };
        // Registered after the listener and the first load are set up, and unregistered in
        // onDestroy.
        DeviceRestrictionUtility.registerCallback(mDeviceRestrictionCallback);

        AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.DEVICE_MANAGEMENT, this);

        //本画面中は戻るボタンでの画面遷移は無効
        mBackButtonCallback = new OnBackPressedCallback(true) {
            /**
             * 本メソッドをオーバーライドすることで、バックでの画面遷移は無効
             */
            @Override
            public void handleOnBackPressed() {
                // An enabled callback with an empty body consumes each back press, so back never
                // leaves this screen; it closes through the finish calls in the completion, dialog
                // and utility callbacks.
                return;
            }
        };
        // Added without a lifecycle owner, so onDestroy removes it explicitly.
        getOnBackPressedDispatcher().addCallback(mBackButtonCallback);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){

        Timber.d("handleIntent(%s)", intent);
        if ( intent == null ) {
            return;
        }
        DebugTool.dumpIntent(intent);

        // The URL and body extras are read together; the body is required, because getBytes is
        // called on it with no null check.
        String url = intent.getStringExtra("DeviceRestrictionUrl");

        // POSTデータを設定
        String body = intent.getStringExtra("DeviceRestrictionBody");
        // String.getBytes with no argument encodes the body with the platform default charset.
        byte[] postData = body.getBytes();

        mBinding.webView.postUrl(url, postData);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early because the activity was finishing.
        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }

        super.onDestroy();

        // 端末制限機能の終了コールバックを解除
        DeviceRestrictionUtility.unregisterCallback(mDeviceRestrictionCallback);

        if(mBinding != null) {
            // The web view is destroyed last, after the restriction callback has been
            // unregistered.
            mBinding.webView.destroy();
        }
    }
}
