/*
 * Stores the required WebViewCommon found under the given root in the OpenSourceLicenseFragment's
 * mWebView field. unbind nulls the field and throws if it is called twice.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/**
 * {@link OpenSourceLicenseFragment} ViewBinding
 */
public class OpenSourceLicenseFragment_ViewBinding implements Unbinder {
    /**
     * {@link OpenSourceLicenseFragment}
     */
    private OpenSourceLicenseFragment target;

    /**
     * Binds the views.
     *
     * @param target {@link OpenSourceLicenseFragment}
     * @param source root view to bind against
     */
    public OpenSourceLicenseFragment_ViewBinding(OpenSourceLicenseFragment target, View source) {
        this.target = target;

        // Throws IllegalStateException if the id is absent or the view is not a WebViewCommon.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.open_source_license, "field 'mWebView'", WebViewCommon.class);
    }

    @Override
    public void unbind() {
        OpenSourceLicenseFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second unbind finds this null and throws.
        this.target = null;

        target.mWebView = null;
    }
}
