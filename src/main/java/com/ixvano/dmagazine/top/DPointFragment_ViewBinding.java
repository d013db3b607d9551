/*
 * Binds DPointFragment's mWebView to the d_point_html view on construction and clears it in
 * unbind, which throws if called a second time.
 */
package com.ixvano.dmagazine.top;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public class DPointFragment_ViewBinding implements Unbinder {
  private DPointFragment target;

  public DPointFragment_ViewBinding(DPointFragment target, View source) {
    this.target = target;

    // Throws if source holds no view with that id or if that view is not a WebViewCommon.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.d_point_html, "field 'mWebView'", WebViewCommon.class);
  }

  @Override
  public void unbind() {
    DPointFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
