/*
 * Binds the activity's webView layout view to its mWebView field through ButterKnife. The
 * one-argument constructor searches the window's decor view. unbind clears the field and the
 * target, so a second unbind throws.
 */
package com.ixvano.dmagazine.devicerestriction;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public class DeviceRestrictionActivity_ViewBinding implements Unbinder {
  private DeviceRestrictionActivity target;

  public DeviceRestrictionActivity_ViewBinding(DeviceRestrictionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceRestrictionActivity_ViewBinding(DeviceRestrictionActivity target, View source) {
    this.target = target;

    // Throws if no view with this id exists or it is not a WebViewCommon.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebViewCommon.class);
  }

  @Override
  public void unbind() {
    DeviceRestrictionActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
