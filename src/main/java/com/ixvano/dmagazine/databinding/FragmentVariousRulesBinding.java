/*
 * Gives typed access to the WebViewCommon in the various rules layout, whose root is a
 * RelativeLayout. The inflate overloads inflate that layout and pass the root to bind. bind
 * returns a binding when the web view is found and otherwise throws a NullPointerException naming
 * its ID.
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

public final class FragmentVariousRulesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon variousRulesHtml;

  private FragmentVariousRulesBinding(@NonNull RelativeLayout rootView,
      @NonNull WebViewCommon variousRulesHtml) {
    this.rootView = rootView;
    this.variousRulesHtml = variousRulesHtml;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVariousRulesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent for layout parameters, and nothing is attached, so the root sits
    // in no container until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVariousRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_various_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVariousRulesBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.various_rules_html;
      WebViewCommon variousRulesHtml = ViewBindings.findChildViewById(rootView, id);
      if (variousRulesHtml == null) {
        break missingId;
      }

      // The only failure left after the lookup is a ClassCastException when the root is not a
      // RelativeLayout.
      return new FragmentVariousRulesBinding((RelativeLayout) rootView, variousRulesHtml);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
