/*
 * Inflates fragment_d_point and binds its RelativeLayout root and one WebViewCommon child,
 * d_point_html. inflate passes the root to bind, which throws, naming that id, if the child is
 * absent.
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

public final class FragmentDPointBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon dPointHtml;

  private FragmentDPointBinding(@NonNull RelativeLayout rootView,
      @NonNull WebViewCommon dPointHtml) {
    this.rootView = rootView;
    this.dPointHtml = dPointHtml;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root that bind casts, not parent; attaching follows
    // separately.
    View root = inflater.inflate(R.layout.fragment_d_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDPointBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.d_point_html;
      // A view with this id that is not a WebViewCommon fails this assignment's cast rather than
      // breaking out.
      WebViewCommon dPointHtml = ViewBindings.findChildViewById(rootView, id);
      if (dPointHtml == null) {
        break missingId;
      }

      // The root is cast only after the web view is found.
      return new FragmentDPointBinding((RelativeLayout) rootView, dPointHtml);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
