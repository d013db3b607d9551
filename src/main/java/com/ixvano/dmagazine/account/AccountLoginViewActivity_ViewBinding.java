/*
 * Connects the login activity's web view field to the view with id webView in the given root. The
 * one-argument constructor searches the window's decor view. unbind clears both the field and the
 * stored target.
 */
package com.ixvano.dmagazine.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public class AccountLoginViewActivity_ViewBinding implements Unbinder {
  private AccountLoginViewActivity target;

  @UiThread
  public AccountLoginViewActivity_ViewBinding(AccountLoginViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountLoginViewActivity_ViewBinding(AccountLoginViewActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebViewCommon.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountLoginViewActivity target = this.target;
    // The target is cleared on the first unbind, so a second call fails here instead of touching a
    // detached activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
