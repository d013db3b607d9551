/*
 * Gives typed access to the single WebViewCommon in the open-source license layout, whose root is
 * a RelativeLayout. The inflate overloads inflate that layout and pass its root to bind. bind
 * returns a binding only when the web view is found and otherwise throws a NullPointerException
 * naming its ID.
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

public final class FragmentOpensourceLicenseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon openSourceLicense;

  private FragmentOpensourceLicenseBinding(@NonNull RelativeLayout rootView,
      @NonNull WebViewCommon openSourceLicense) {
    this.rootView = rootView;
    this.openSourceLicense = openSourceLicense;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOpensourceLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOpensourceLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_opensource_license, parent, false);
    // Attaching is done here rather than by the inflater, which is always told false. A true flag
    // with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOpensourceLicenseBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.open_source_license;
      WebViewCommon openSourceLicense = ViewBindings.findChildViewById(rootView, id);
      if (openSourceLicense == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws a
      // ClassCastException here.
      return new FragmentOpensourceLicenseBinding((RelativeLayout) rootView, openSourceLicense);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
