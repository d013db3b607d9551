/*
 * Hosts an in-app browser screen: a custom action bar with close and open-in-browser buttons sits
 * above a container holding a BottomMenuFragment for the requested URL. Callers start it through
 * openInternalBrowser, which puts the URL in EXTRA_URL. onCreate and onNewIntent both pass the
 * intent to handleIntent, which records the URL in mStartUrl and either swaps in a new fragment
 * or, when offline, shows the error dialog. Both external-browser buttons read mStartUrl and
 * mExternalUrl: a non-empty external URL wins, otherwise the start URL is opened and a
 * clickable-map impression is sent. Back presses go to the fragment while it can go back, then
 * close the screen.
 */
package com.ixvano.dmagazine.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.viewer.ViewerManager;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/*
 * ActionBarと外部ブラウザへのリンクボタンと、WebViewで構成されたActivity
 */
public class InternalBrowserWebViewActivity extends BaseCompatActivity {

    /** URL */
    public static final String EXTRA_URL = "URL";

    /** 画面遷移歴保持用FragmentManager Bottom Menu Tag */
    public static final String BOTTOM_MENU_TAG = "bottomMenu";

    /** 画面遷移時に表示するDialogのTAG */
    public static final String DIALOG_TAG = "INTERNAL_BROWSER_ERROR";

    /** WebView(前面のFragment) */
    private WebViewCommon mWebView;

    /**
     * Set from outside through setExternalUrl; while it stays empty, both browser buttons fall
     * back to mStartUrl and send a clickable-map impression.
     */
    public String mExternalUrl = "";
    /**
     * Last URL passed to openWebView. It is recorded even when the network is down, so the error
     * dialog and the action-bar button can still open it.
     */
    public String mStartUrl = "" ;

    /** バック普及用コールバック（フラグメント移動のため） */
    private OnBackPressedCallback mBackButtonCallback;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate called.");
        // Returns before the layout, action bar and back callback are set up, so nothing else in
        // this activity is initialised on this path.
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }
        // Marks the result as OK up front, so the launching activity receives RESULT_OK unless a
        // later call changes it.
        setResult(Activity.RESULT_OK);

        // ActionBarのセットアップ
        setupActionBar(this.getIntent());

        // The layout provides R.id.container, which openWebView fills with the fragment, so
        // handleIntent must run after this line.
        setContentView(R.layout.fragment_activity_webview_main);

        // Load対象のURLを取得する
        handleIntent(this.getIntent());

        // バック普及用コールバックのセット
        mBackButtonCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // バック普及いサポートする
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Looks up the fragment by the tag openWebView gave it. If none is present, for
                // example after an offline start, the back press just finishes the activity.
                Fragment fragment = fragmentManager.findFragmentByTag(BOTTOM_MENU_TAG);
                if (fragment instanceof BottomMenuFragment) {
                    BottomMenuFragment bottomMenuFragment = (BottomMenuFragment) fragment;
                    // While the fragment still has history, the press is forwarded to it;
                    // otherwise its animation is cancelled before the activity finishes.
                    if (bottomMenuFragment.canGoBack()) {
                        ((OnBackPressedListener) fragment).onBackPressed();
                    } else {
                        bottomMenuFragment.cancelAnimation();
                        finish();
                    }
                } else {
                    finish();
                }
            }
        };
        // Added without a lifecycle owner, so it stays registered until onDestroy calls remove().
        getOnBackPressedDispatcher().addCallback(this.mBackButtonCallback);
    }

    @Override
    protected void onStartActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onStartActivityResult(%d, %d, %s)", requestCode, resultCode, data);
        super.onStartActivityResult(requestCode, resultCode, data);
        // Only the viewer request code has work to do here; every other result is left to the
        // superclass call above.
        switch (requestCode) {
            // Viewerから戻った場合、アクティブビューワーを削除する
            case REQUEST_CODE_VIEWER:
                Configuration.removeActiveViewer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Timber.d("onNewIntent called.");
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent. The browser button's
        // fallback reads mStartUrl, which handleIntent updates.
        setIntent(intent);
        // This replaces the fragments already in the container with a new BottomMenuFragment.
        handleIntent(intent);
    }

    /**
     * インテントからロード対象のURLを取得し、WebViewを表示用する
     *
     * @param intent インテント
     */
    private void handleIntent(Intent intent) {
        // A missing extra gives a null URL, which is still stored in mStartUrl and passed on to
        // the fragment or the error dialog.
        openWebView(intent.getStringExtra(EXTRA_URL));

        // スクリーンログを送信する
        AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.INTERNAL_WEB_VIEW, InternalBrowserWebViewActivity.this);
    }

    @Override
    protected void onDestroy() {
        // The callback was added without an owner, so it is removed explicitly before the activity
        // is torn down.
        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }
        super.onDestroy();
        // Detaches the web view from its parent before destroying it, then clears the field so no
        // later call uses the destroyed view.
        if (mWebView != null) {
            ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        ViewerManager.clearImpLogInfo();

        // リッチ通知リストを更新させる
        CustomConfig.updateRichNotificationList();
    }

    /**
     * ActionBar設定
     *
     * @param intent インテント
     */
    private void setupActionBar(final Intent intent) {
        ActionBar ab = this.getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        // CustomView設定
        final View customView = LayoutInflater.from(this)
                .inflate(R.layout.actionbar_browser, null);

        // 閉じるボタン
        final ImageButton backButton = customView.findViewById(R.id.back_button);
        // The custom layout may lack either button, so each listener is attached only when its
        // view is found.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    InternalBrowserWebViewActivity.this.finish();
                }
            });
        }

        // ブラウザボタン
        final Button externalLinkButton = customView.findViewById(R.id.external_link_button);
        if (externalLinkButton != null) {
            externalLinkButton.setText(jp.ixrivo.app.R.string.btn_browser);
            externalLinkButton.setVisibility(View.VISIBLE);
            externalLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 元のURLを取得する
                    String externalUrl = getExternalUrl();

                    // Example: with mExternalUrl empty and mStartUrl holding a page URL, that page
                    // is opened and an impression is logged. Once setExternalUrl stores a
                    // non-empty URL, that URL is opened instead and no impression is sent.
                    Intent intentBrowser;
                    // Load対象のURLがClickableMapであることを判断し、imp送信
                    if (TextUtils.isEmpty(externalUrl)) {
                        intentBrowser = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(mStartUrl));
                        // imp送信
                        ViewerManager.sendImpressionLogForClickableMap();
                    } else {
                        intentBrowser = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(externalUrl));
                    }

                    // externalUrl起動する
                    intentBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A device with no handler for the view intent throws
                    // ActivityNotFoundException; it is only logged and the screen stays open.
                    try {
                        startActivity(intentBrowser);
                    } catch (ActivityNotFoundException e) {
                        // 特に処理を加えない
                        Timber.e(e, "Failed to start browser!");
                    }
                }
            });
        }

        // setDisplayOptions replaces every option set above with DISPLAY_SHOW_CUSTOM alone, so
        // only the custom view is displayed.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(customView);

        // CustomViewのParentのInsetとPaddingを0にする
        Toolbar parent = (Toolbar) customView.getParent();
        // Assumes the custom view's parent is a Toolbar; zeroing its content insets and padding
        // lets the custom view span the whole bar.
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);
    }

    /**
     * WebViewをオープンする
     *
     * @param url URL
     */
    private void openWebView(String url) {
        Timber.d("openWebView(%s)", url);
        mStartUrl = url;

        // ネットワーク未接続の場合はエラーダイアログを表示する
        if (!Reachability.isNetworkingAvailable()) {
            // Offline: no fragment is added, so only the error dialog appears and the container
            // keeps whatever it held before.
            showErrorDialog(url, ErrorNo.NO_2010);
            return;
        }

        // WebView表示
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace removes any fragment already in the container, so a new intent discards the
        // previous page and its history; the transaction is not added to the back stack.
        transaction.replace(R.id.container,
                BottomMenuFragment.newInstance(0, url),
                BOTTOM_MENU_TAG);
        // commitAllowingStateLoss lets this run after the activity state is saved, for example
        // from onNewIntent while stopped, without throwing; the change can be lost if that state
        // is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     *　エラー発生した場合に表示するものとする
     */
    public void showErrorDialog(ErrorNo errorNo) {
        // Uses mStartUrl as the URL that the dialog's browser button falls back to.
        showErrorDialog(mStartUrl, errorNo);
    }

    /**
     *　エラー発生した場合に表示するものとする
     *　@param url ロードに失敗するURL
     */
    public void showErrorDialog(final String url, ErrorNo errorNo) {
        // Posted to the main looper so callers on any thread can use it; the dialog is built when
        // the main thread runs the task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View dialogView = getLayoutInflater().inflate(R.layout.activity_internal_browser_error_dialog, null);
                // Not cancelable, so the back key and outside taps leave it open; the close button
                // is what dismisses it.
                AlertDialog.Builder builder = CommonDialogBuilder.instance(InternalBrowserWebViewActivity.this,
                        DIALOG_TAG)
                            .setView(dialogView)
                            .setCancelable(false);
                final TextView textView =  dialogView.findViewById(R.id.internal_browser_text);
                textView.setText(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_page_get, errorNo));

                // The dialog is shown before the listeners are attached because the close listener
                // needs this reference to dismiss it.
                final AlertDialog alertDialog = builder.show();
                dialogView.findViewById(R.id.btn_browser_linearLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View dialog) {
                        // 元のURLを取得する
                        String externalUrl = getExternalUrl();

                        // Load対象のURLがClickableMapであることを判断し、imp送信
                        if (TextUtils.isEmpty(externalUrl)) {
                            // imp送信
                            ViewerManager.sendImpressionLogForClickableMap();
                        }

                        // externalUrl起動する
                        try {
                            Intent intent;
                            // Same choice as the action-bar button, except that the fallback is
                            // the url captured when the dialog was requested; the dialog stays
                            // open after the browser starts.
                            if (!TextUtils.isEmpty(externalUrl)) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 特に処理を加えない
                            Timber.e(e, "Failed to start browser!");
                        }
                    }
                });
                dialogView.findViewById(R.id.btn_close_linearLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View dialog) {
                        alertDialog.dismiss();
                        if (mWebView != null) {
                            mWebView.resetDialogFlg();
                        }
                        InternalBrowserWebViewActivity.this.finish();
                    }
                });
            }
        });
    }

    //-------------------------------------------------------
    // static method
    //-------------------------------------------------------

    /**
     * 内部ブラウザ開く
     *
     * @param activity Activity
     * @param url URL
     */
    public static void openInternalBrowser(final FragmentActivity activity, final String url) {
        Timber.d("openInternalBrowser(%s, %s)", activity, url);
        if (activity == null || TextUtils.isEmpty(url)) {
            Timber.d("openInternalBrowser: Param error.");
            return;
        }

        // すでにログアウトした場合、開かない
        if (DMagazineServiceManager.getInstance().isForceLogout()
                || ServiceManager.getInstance().isNone(AccountType.SUB)) {
            // No screen opens after a forced logout or when no SUB account is present, and the
            // caller gets no signal apart from this log.
            Timber.d("openInternalBrowser: Already logged out.");
        } else {
            // 内部ブラウザを開く
            Intent intent = new Intent(ContextUtility.getContext(), InternalBrowserWebViewActivity.class);
            intent.putExtra(EXTRA_URL, url);
            // CLEAR_TOP finishes any activities above an existing instance of this screen in its
            // task. The activity must be a BaseActivity because of the cast below, and the result
            // comes back under REQUEST_CODE_INTERNAL_BROWSER.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((BaseActivity) activity).launchActivityForResult(intent, BaseActivity.REQUEST_CODE_INTERNAL_BROWSER);

        }
    }

    /**
     * The back callback casts the fragment found under BOTTOM_MENU_TAG to this type when that
     * fragment can go back.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    /**
     * A URL stored here takes priority over mStartUrl in both browser buttons; passing null or an
     * empty string restores the fallback, since TextUtils.isEmpty is true for both.
     */
    public void setExternalUrl(String url) {
        mExternalUrl = url;
    }

    public String getExternalUrl() {
        return mExternalUrl;
    }
}
