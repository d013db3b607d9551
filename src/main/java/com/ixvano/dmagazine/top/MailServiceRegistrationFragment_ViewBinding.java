/*
 * Stores the required WebViewCommon found under the given root in the
 * MailServiceRegistrationFragment's mWebView field. unbind nulls the field and throws
 * IllegalStateException if the binding was already cleared.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/**
 * {@link MailServiceRegistrationFragment} ViewBinding
 */
public class MailServiceRegistrationFragment_ViewBinding implements Unbinder {
    /**
     * {@link MailServiceRegistrationFragment}
     */
    private MailServiceRegistrationFragment target;

    /**
     * Binds the views.
     *
     * @param target {@link MailServiceRegistrationFragment}
     * @param source root view to bind against
     */
    public MailServiceRegistrationFragment_ViewBinding(MailServiceRegistrationFragment target, View source) {
        this.target = target;

        // Throws if the id is absent or the view there is not a WebViewCommon.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.mail_service_registration_html, "field 'mWebView'", WebViewCommon.class);
    }

    @Override
    public void unbind() {
        MailServiceRegistrationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target here is what makes a second unbind call fail.
        this.target = null;

        target.mWebView = null;
    }
}
