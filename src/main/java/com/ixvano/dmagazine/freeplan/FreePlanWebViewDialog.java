/*
 * Shows a free-plan web page in a dialog that cannot be cancelled, with the WebView height chosen
 * by matching the URL against the free-plan URLs from ServerManager. The URL is stored in the
 * fragment arguments and read back in onCreateDialog, which builds the binding, wires the close
 * button and a custom-scheme link handler, and loads the page. Both the close button and the
 * "view" link close it through the overridden dismiss(), which reports onDialogDismiss to the
 * listener. ViewerFreePlanDialogManager uses that callback to clear its showing flag. When the
 * dialog appears, it also dismisses any OfflineErrorInFreePlanViewerDialog in the top activity.
 */
package com.ixvano.dmagazine.freeplan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentFreeplanWebviewDialogBinding;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.ServerManager;

import timber.log.Timber;

public class FreePlanWebViewDialog extends FreePlanDialogFragment<FreePlanWebViewDialog.EventListener> {
    /**
     * show() adds the fragment under this tag, and ViewerFreePlanDialogManager and
     * OfflineErrorInFreePlanViewerDialog.isShow look the dialog up by this exact string.
     */
    public static final String FREE_PLAN_WEB_VIEW_DIALOG_TAG = "FREE_PLAN_WEB_VIEW_DIALOG_TAG";

    private static final String ARG_URL = "url";

    private String mUrl;
    /**
     * Stays null until onCreateDialog takes it from getListener(), and each callback site checks
     * it for null, so a dismiss() before that skips the notification.
     */
    private EventListener mEventListener = null;
    /**
     * Set in onCreateDialog and released in onDestroyView.
     */
    private FragmentFreeplanWebviewDialogBinding mBinding;

    public FreePlanWebViewDialog() {
        super();
    }

    /**
     * The URL goes into the arguments Bundle, and onCreateDialog reads it back through
     * getUrlFromBundle.
     */
    public FreePlanWebViewDialog(String url) {
        super();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        this.setArguments(bundle);
    }

    private String getUrlFromBundle(Bundle bundle) {
        return bundle.getString(ARG_URL);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // 引数（URL）の取得
        mUrl = getUrlFromBundle(getArguments());
        Timber.d("start. mUrl = %s", mUrl);

        // リスナーの取得
        mEventListener = getListener();

        // ロード用のViewBindingの取得
        mBinding = FragmentFreeplanWebviewDialogBinding.inflate(requireActivity().getLayoutInflater());

        // タイトルの閉じるボタンの押下
        mBinding.freePlanWebViewCloseButton.setOnClickListener(view -> {
            // The close button reports onCloseClick first, and dismiss() then reports
            // onDialogDismiss, so the listener sees both in that order.
            if (mEventListener != null) {
                mEventListener.onCloseClick();
            }
            dismiss();
        });

        // WebViewの設定
        WebSettings webSettings = mBinding.webView.getSettings();
        // viewportのmeta要素を上手く解釈できるようにする
        webSettings.setUseWideViewPort(true);
        // 自動的にズームできるようにする
        webSettings.setLoadWithOverviewMode(true);

        // ダイアログの初期サイズ変更
        ViewGroup.LayoutParams params = mBinding.webView.getLayoutParams();
        // The height follows the first server URL that matches exactly. For example, a URL equal
        // to getFreePlanUrlForNotFreeContent() gets free_plan_web_view_not_free_content_height. A
        // URL matching none of the five, or null layout params, keeps the height from the layout
        // file.
        if (params != null) {
            // ウィンドウの高さ設定
            ServerManager serverManager = ServerManager.getInstance();
            if (TextUtils.equals(mUrl, serverManager.getFreePlanUrlForFirstViewer())) {
                // 初視聴用
                params.height = getResources().getDimensionPixelSize(R.dimen.free_plan_web_view_first_viewer_height);
            } else if (TextUtils.equals(mUrl, serverManager.getFreePlanUrlForNotFreeContent())) {
                // フリープラン対象外の作品
                params.height = getResources().getDimensionPixelSize(R.dimen.free_plan_web_view_not_free_content_height);
            } else if (TextUtils.equals(mUrl, serverManager.getFreePlanUrlForViewerBeforeNoTicket())) {
                // チケット無し読み始め
                params.height = getResources().getDimensionPixelSize(R.dimen.free_plan_web_view_viewer_before_no_ticket_height);
            } else if (TextUtils.equals(mUrl, serverManager.getFreePlanUrlForViewerAfterNoTicket())) {
                // チケット無し読み途中
                params.height = getResources().getDimensionPixelSize(R.dimen.free_plan_web_view_viewer_after_no_ticket_height);
            } else if (TextUtils.equals(mUrl, serverManager.getFreePlanUrlForReadingFinishNoTicket())) {
                // チケット無し読了
                params.height = getResources().getDimensionPixelSize(R.dimen.free_plan_web_view_reading_finish_no_tix_height);
            }
        }
        mBinding.webView.loadUrl(mUrl);
        // Handles links from the page: PROCESS_FINISH ends handling here, and PROCESS_CONTINUE
        // falls through to normal processing.
        mBinding.webView.setListener(new WebViewCommon.WebViewListener() {
            @Override
            public HandleResult handleCustomUrlScheme(Uri uri) {
                if (uri == null) {
                    return HandleResult.PROCESS_CONTINUE;
                }
                // If parse returns null, the URI is not treated as a custom scheme and falls to
                // the normal processing at the end.
                final DMagazineUrlScheme logicUrlScheme = DMagazineUrlScheme.parse(uri);
                if (logicUrlScheme != null) {
                    String action = logicUrlScheme.getAction();
                    String url = logicUrlScheme.getParam("url");
                    String buttonType = logicUrlScheme.getParam("bt");
                    if ("browser".equals(action) && url != null) {
                        // The browser action is consumed only with a url parameter and bt equal to
                        // "i". For example, action "browser", url set and bt=i opens the internal
                        // browser, while a missing or different bt continues normally.
                        if ("i".equals(buttonType)) {
                            // 内部ブラウザでwebページを起動する
                            InternalBrowserWebViewActivity.openInternalBrowser(getActivity(), url);
                            return HandleResult.PROCESS_FINISH;
                        } else {
                            return HandleResult.PROCESS_CONTINUE;
                        }
                    } else if ("view".equals(action)) {
                        // ビューア起動
                        // WebViewDialogを閉じる
                        FreePlanWebViewDialog.this.dismiss();
                        // dismiss() has already run at this point, so the listener hears
                        // onDialogDismiss before onOpenContent.
                        if (mEventListener != null) {
                            // WebViewDialog終了処理
                            mEventListener.onOpenContent();
                        }
                        return HandleResult.PROCESS_FINISH;
                    }
                }
                // 通常処理
                return HandleResult.PROCESS_CONTINUE;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // NOP
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // NOP
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean mainFrame) {
                // NOP
            }

            @Override
            public void onScrollTopToBottom() {
                // NOP
            }

            @Override
            public void onScrollBottomToTop() {
                // NOP
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean mainFrame) {
                // NOP
            }

            @Override
            public void onReceivedSslError(boolean shouldIgnore) {
                // NOP
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // This listener never takes over a load and always returns false.
                return false;
            }
        });

        // ダイアログの設定
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(mBinding.getRoot())
                .create();
        // Together with setCancelable(false) below, neither an outside touch nor the back key
        // closes the dialog. It closes through the close button, the "view" link or a direct
        // dismiss().
        dialog.setCanceledOnTouchOutside(false);
        // Runs once the dialog is on screen. Any offline error dialog still attached to the top
        // activity is removed here, and because that goes through its dismiss(), its listener
        // still hears onDismiss.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 「通信エラーInフリープランダイアログ」を閉じる
                final Fragment fragment = ActivityLifecycleUtility.getInstance().getCurrentTopActivity()
                        .getSupportFragmentManager().findFragmentByTag(OfflineErrorInFreePlanViewerDialog.OFFLINE_ERROR_IN_FREE_PLAN_VIEWER_DIALOG_TAG);
                if (fragment != null) {
                    if (fragment instanceof BaseDialogFragment) {
                        ((BaseDialogFragment) fragment).dismiss();
                    }
                }
            }
        });

        // ダイアログをキャンセルできないようにする
        setCancelable(false);

        // ダイアログのサイズ設定
        registerFixDialogSize(mBinding.freePlanWebViewScrollView, dialog);
        return dialog;
    }

    /**
     * FreePlanDialogFragmentのonDestroyViewメソッド。
     *
     * @see androidx.fragment.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Timber.d("destroy dialog.");
        // Dropping the binding after super.onDestroyView() releases the fragment's hold on the
        // inflated views. A new binding is made on the next onCreateDialog.
        mBinding = null;
    }

    /**
     * 「フリープランWebビューダイアログ」を表示します。
     */
    public void show() {
        // Shows on whichever activity ActivityLifecycleUtility reports as top, not necessarily the
        // one that built this instance.
        showAllowingStateLoss(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                FREE_PLAN_WEB_VIEW_DIALOG_TAG);
    }

    /**
     * ダイアログを閉じる。
     */
    public void dismiss() {
        // Every close through this method, including the close button and the "view" link, reports
        // onDialogDismiss before super.dismiss().
        if (mEventListener != null) {
            mEventListener.onDialogDismiss();
        }
        super.dismiss();
    }

    /**
     * {@code FreePlanWebViewDialog}のイベントリスナーです。
     */
    public interface EventListener {
        /**
         * onOpenContent follows a "view" link after the dialog has been dismissed, onCloseClick
         * follows the close button, and onDialogDismiss accompanies each dismiss() call.
         */
        void onOpenContent();

        void onCloseClick();

        void onDialogDismiss();
    }
}
