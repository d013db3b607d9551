package com.ixvano.dmagazine.top;

import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.BaseFragment;

/**
 * TopMenuActivityでWebページを1枚表示する画面(dポイント、お知らせ、オープンソースライセンス、検索)の共通部
 */
abstract class TopMenuWebPageFragment extends BaseFragment {

    WebViewCommon mWebView;

    /**
     * ページを読み込む. onCreateViewから呼ぶ
     * @param webView 画面のWebView
     * @param url 表示するURL
     */
    void loadPage(WebViewCommon webView, String url) {
        if (mWebView != null && mWebView != webView) {
            mWebView.destroy();
        }
        mWebView = webView;

        // The listener is set only when the host activity implements WebViewListener; otherwise
        // the page loads without one.
        if (getActivity() instanceof WebViewCommon.WebViewListener) {
            webView.setListener( (WebViewCommon.WebViewListener)getActivity() );
        }

        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed here, not in onDestroyView, so it lives until the fragment is
        // destroyed. The null check stops a second call from destroying it again.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }
}
