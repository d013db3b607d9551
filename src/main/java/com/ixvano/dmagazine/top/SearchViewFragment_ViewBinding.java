/*
 * Stores the required WebViewCommon found under the given root in the SearchViewFragment's
 * mWebView field. unbind nulls the field and throws if it is called twice.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/**
 * {@link SearchViewFragment} ViewBinding
 */
public class SearchViewFragment_ViewBinding implements Unbinder {
    /**
     * {@link SearchViewFragment}
     */
    private SearchViewFragment target;

    /**
     * Binds the views.
     *
     * @param target {@link SearchViewFragment}
     * @param source root view to bind against
     */
    public SearchViewFragment_ViewBinding(SearchViewFragment target, View source) {
        this.target = target;

        // Throws IllegalStateException if the id is absent or the view has another type.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.search_view_html, "field 'mWebView'", WebViewCommon.class);
    }

    @Override
    public void unbind() {
        SearchViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A repeated unbind finds this null and throws.
        this.target = null;

        target.mWebView = null;
    }
}
