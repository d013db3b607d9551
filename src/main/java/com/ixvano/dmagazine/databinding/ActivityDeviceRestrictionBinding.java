/*
 * Wraps the inflated device restriction layout so callers reach its root and its WebViewCommon
 * without finding views themselves. The inflate overloads build the view tree and hand its root to
 * bind, which looks the web view up by R.id.webView and throws a NullPointerException naming that
 * id when it is absent.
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
import com.ixvano.dmagazine.window.webview.WebViewCommon;

/**
 * Binding for R.layout.activity_device_restriction: the root RelativeLayout and the page's WebViewCommon.
 */
public final class ActivityDeviceRestrictionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon webView;

  private ActivityDeviceRestrictionBinding(@NonNull RelativeLayout rootView, @NonNull WebViewCommon webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceRestrictionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceRestrictionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; bind always gets the layout's own root,
    // attached or not.
    View root = inflater.inflate(R.layout.activity_device_restriction, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceRestrictionBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so the message names whichever required view is missing.
    missingId: {
      id = R.id.webView;
      WebViewCommon webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The layout's root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ActivityDeviceRestrictionBinding((RelativeLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
