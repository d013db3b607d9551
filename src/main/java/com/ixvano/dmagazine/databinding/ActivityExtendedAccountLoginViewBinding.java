/*
 * Wraps the inflated extended account login layout, giving callers its root and its
 * ExtendAccountWebView. Both inflate overloads end in bind, which finds the web view under
 * R.id.webView and, when it is missing, throws a NullPointerException carrying the resource name
 * of that id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.ExtendAccountWebView;

/**
 * Binding for R.layout.activity_extended_account_login_view: the root RelativeLayout and the login page's
 * ExtendAccountWebView.
 */
public final class ActivityExtendedAccountLoginViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ExtendAccountWebView webView;

  private ActivityExtendedAccountLoginViewBinding(@NonNull RelativeLayout rootView, @NonNull ExtendAccountWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExtendedAccountLoginViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used here, so the root is returned unattached and its layout parameters are not
    // taken from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExtendedAccountLoginViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards means bind always
    // receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_extended_account_login_view, parent, false);
    // A true flag with a null parent cannot be attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExtendedAccountLoginViewBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so the message names whichever required view is missing.
    missingId: {
      id = R.id.webView;
      ExtendAccountWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Any root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new ActivityExtendedAccountLoginViewBinding((RelativeLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
