package com.ixvano.dmagazine.top;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/**
 * {@link NoticeFragment} ViewBinding
 */
public class NoticeFragment_ViewBinding implements Unbinder {
    /**
     * {@link NoticeFragment}
     */
    private NoticeFragment target;

    /**
     * Binds the views.
     *
     * @param target {@link NoticeFragment}
     * @param source root view to bind against
     */
    public NoticeFragment_ViewBinding(NoticeFragment target, View source) {
        this.target = target;

        // Throws if notice_html is missing or is not a WebViewCommon.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.notice_html, "field 'mWebView'", WebViewCommon.class);
    }

    @Override
    public void unbind() {
        NoticeFragment target = this.target;
        // A second unbind throws; with no listeners, clearing mWebView is all that is left.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
    }
}
