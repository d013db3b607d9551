/*
 * Shows a full-screen SNS share page in a transparent dialog. onClickSns is the entry point: it
 * checks the "sharing" plan switch, then getViewData builds a JSON request and reloadWebView posts
 * it. The returned HTML and the request URL are kept in fields, and the dialog is shown only after
 * success. When the dialog is then created, setWebView loads that stored HTML, so the fetch must
 * finish before onCreateDialog runs. Tapping a link to the close scheme inside the page dismisses
 * the dialog.
 */
package com.ixvano.dmagazine.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.databinding.FragmentSnsDialogBinding;
import com.ixvano.dmagazine.top.TopNotification;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.SnsRequest;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;
import jp.ixrivo.app.core.transfer.logtransmission.LogUtility;

import timber.log.Timber;

/**
 * SNSダイアログを表示するクラス
 */
public class SnsDialogFragment extends BaseDialogFragment {
    /**
     * Passed as the fragment tag when onClickSns shows the dialog.
     */
    public static final String TAG = "SnsDialogFragment"; // タグ名

    /**
     * WebView終了のURLスキーム
     */
    private static final String URL_SCHEME_WEBVIEW_CLOSE = "dmag://webview-close";

    /**************************************************************************************
     * Private
     **************************************************************************************/
    /**
     * ViewBinding
     */
    private FragmentSnsDialogBinding mBinding;
    /**
     * onDestroyViewで実行するRunnable
     */
    private Runnable mOnDestroy;
    /**
     * SNSシェア画面のURL
     */
    private String mUrlString;
    /**
     * サーバから受け取ったhtmlのデータ
     */
    private String mHtmlString;

    /**************************************************************************************
     * Constructor
     **************************************************************************************/
    /**
     * Get a new instance
     * @return SnsDialogFragment
     */
    public static SnsDialogFragment newInstance() {
        Timber.d("start");
        return new SnsDialogFragment();
    }

    /**************************************************************************************
     * LifeCycle系
     **************************************************************************************/
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The binding has to exist before setWebView, because setWebView adds the WebView to the
        // binding's layout.
        mBinding = FragmentSnsDialogBinding.inflate(requireActivity().getLayoutInflater());
        setWebView();
        return createDialog(mBinding.getRoot());
    }

    /**
     * The binding is cleared first, and then the registered Runnable runs, so that callback cannot
     * rely on mBinding.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
        if (mOnDestroy != null) {
            mOnDestroy.run();
        }
    }

    /**
     * サーバからデータを取得する処理
     *
     * @param sProductId Product Id
     * @param sContentCode Content Code
     * @param sContentVersion Content Version
     * @param onSucceeded 成功時に実行されるRunnable
     * @param onFailed 失敗時に実行されるRunnable
     */
    public void getViewData(String sProductId, String sContentCode, String sContentVersion, Runnable onSucceeded, Runnable onFailed) {
        Timber.d("start. ProductId=%s, ContentCode=%s, ContentVersion=%s", sProductId, sContentCode, sContentVersion);

        // Every identifier in the request comes from the MAIN account and the current device, not
        // from the product passed in.
        final String sServiceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        final String sPlanCode = BehaviorManager.getPlanCode(AccountType.MAIN).toString();
        final String sDeviceId = DeviceManager.getInstance().getDeviceId();
        final String sAccountId = SessionUtility.getAccountIdForDatabase();
        final String sAppVersion = DeviceManager.getInstance().getFixedLengthAppVersion();

        // ログの仕様と同じにするために変換する
        sContentVersion = LogUtility.convertContentVersion(sContentVersion);

        Timber.d("serviceId=%s, planCode=%s, deviceId=%s, accountId=%s, sProductId=%s, sContentCode=%s, sContentVersion=%s, appVersion=%s",
                sServiceId, sPlanCode, sDeviceId, sAccountId, sProductId, sContentCode, sContentVersion, sAppVersion);

        // The two empty-string arguments fill request fields that this screen leaves blank. A null
        // result means no request could be built, so onFailed is posted and no network call is
        // made.
        final String sPostData = SnsRequest.getRequestJson(sServiceId, sPlanCode, sDeviceId, sAccountId, sProductId, sContentCode, sContentVersion, "", "", sAppVersion);
        if (sPostData == null) {
            ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(onFailed);
            return;
        }
        // Success and failure are both reported by posting a Runnable, never by a return value.
        reloadWebView(onSucceeded, onFailed, sPostData);
    }

    /**
     * サーバと通信しデータを受け取る処理
     *
     * @param onSucceeded 成功時に実行されるRunnable
     * @param onFailed 失敗時に実行されるRunnable
     * @param sPostData サーバに送るデータ
     */
    private void reloadWebView(Runnable onSucceeded, Runnable onFailed, String sPostData) {
        // 非同期でサーバと通信
        mUrlString = ServerManager.getInstance().getUrlForSnsShareView();
        // mUrlString is kept because setWebView later uses it as the base URL for the downloaded
        // HTML.
        HttpUtility.postJsonToGetHtml(mUrlString, sPostData, new HttpUtility.GetHtmlListener() {
            @Override
            public void onSucceeded(String html) {
                // The HTML is stored before onSucceeded is posted, so the dialog created from that
                // Runnable can read it in setWebView.
                mHtmlString = html;

                /**
                 * UIスレッドで成功時に実行されるRunnableを実行する
                 */
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(onSucceeded);
            }

            @Override
            public void onFailure(String html) {
                // Any body the server returned on failure is stored as well, although only
                // onFailed runs afterwards.
                mHtmlString = html;

                /**
                 * UIスレッドで失敗時に実行されるRunnableを実行する
                 */
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(onFailed);
            }
        });
    }

    /**
     * Dialogの設定
     *
     * @param view View
     * @return Dialog
     */
    private Dialog createDialog(View view) {
        // The no-title Black theme fills the screen, and the window background is set to
        // transparent below so the page can draw its own backdrop.
        Dialog dialog = new Dialog(view.getContext(), android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        Timber.d("initWebView() window = %s", window);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    /**
     * WebViewを初期化し、レイアウトに追加します。
     */
    private void setWebView() {
        // A new WebView is built each time the dialog is created, and it is given the same
        // transparent background as the window.
        final WebViewCommon newWebView = new WebViewCommon(getContext());
        newWebView.setBackgroundColor(Color.TRANSPARENT); // 透明
        // すでにWebViewが存在すれば画面から削除する
        ViewGroup viewParent = (ViewGroup) newWebView.getParent();
        Timber.d("parent = %s", viewParent);
        if (viewParent != null) {
            viewParent.removeAllViews();
        }

        // Only shouldOverrideUrlLoading does anything; every other callback is left empty.
        newWebView.setListener(new WebViewCommon.WebViewListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean mainFrame) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean needCheckCredential) {
            }

            @Override
            public void onReceivedSslError(boolean needCheckCredential) {
            }

            @Override
            public WebViewCommon.WebViewListener.HandleResult handleCustomUrlScheme(Uri uri) {
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only an exact match with the close scheme counts. The dialog is dismissed
                // allowing state loss, TopNotification is told the web view ended, and true stops
                // the WebView from trying to load that URL.
                if (TextUtils.equals(url, URL_SCHEME_WEBVIEW_CLOSE)) {
                    dismissAllowingStateLoss();
                    TopNotification.getInstance().notifyEndWebView();
                    return true;
                }
                // Returning false lets the WebView load any other URL itself.
                return false;
            }

            @Override
            public void onScrollBottomToTop() {
            }

            @Override
            public void onScrollTopToBottom() {
            }
        });
        mBinding.fragmentSnsDialogLayout.addView(newWebView);
        // The HTML is loaded from the stored string rather than fetched again, so relative links
        // in the page resolve against the share-page URL.
        newWebView.loadDataWithBaseURL(mUrlString, mHtmlString, "text/html", "utf-8", null);
    }

    /**************************************************************************************
     * static系 public
     **************************************************************************************/

    /**
     * SNSボタンタップ時の処理
     *
     * @param product Product
     * @param viewButton SNSボタン
     */
    public static void onClickSns(@NonNull Product product, @NonNull View viewButton) {
        // The button stays disabled until one of the exits below turns it back on, which blocks a
        // second tap from starting a second request.
        Timber.d("start SNS dialog.");

        // 2重アクセス阻止
        viewButton.setEnabled(false);

        // If CustomConfig shows its own plan-switch dialog, the flow stops here, and the button is
        // re-enabled only when that dialog is dismissed.
        if (CustomConfig.showDialogWithPlanSwitch(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), "sharing", dialog -> {
            Timber.d("Dialog is dismissed.");
            viewButton.setEnabled(true);
        })) {
            Timber.d("Dialog is shown.");
            return;
        }

        // プランスイッチがOFFなら処理を抜ける
        if (BehaviorManager.getPlanSwitchWithKey("sharing") != PlanSwitch.ON) {
            // When the "sharing" switch is anything other than ON, the server's off-switch message
            // is shown with a single OK button and no cancel.
            CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                    .setMessage(BehaviorManager.getMessageForOffSwitch("sharing"))
                    .setPositiveButton(R.string.btn_ok, null)
                    .setCancelable(false)
                    .show();
            viewButton.setEnabled(true);
            return;
        }

        // The version is looked up from the product's id, content type and segment number, and
        // getViewData then converts it to the log format.
        final String sContentVersion = ContentUtility.getContentVersion(product.getProductId(), product.getContentType().toInt(), product.getSegmentNo());

        SnsDialogFragment dialogFragment = SnsDialogFragment.newInstance();
        // On success the dialog is shown on whichever activity is on top at that moment. Both
        // outcomes re-enable the button.
        dialogFragment.getViewData(product.getProductId(), product.getContentCode(), sContentVersion, () -> {
                    Timber.d("SNS dialog Success.");
                    dialogFragment.show(ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getSupportFragmentManager(), SnsDialogFragment.TAG);
                    viewButton.setEnabled(true);
                },
                () -> {
                    Timber.d("SNS dialog Failure.");
                    dialogFragment.dismiss();
                    viewButton.setEnabled(true);
                });
    }

    /**
     * onDestroyViewで実行するRunnableを登録します。
     *
     * @param onDestroy 登録するRunnable
     */
    public void setOnDestroy(Runnable onDestroy) {
        // Replaces any earlier Runnable; only the latest one runs in onDestroyView.
        mOnDestroy = onDestroy;
    }
}
