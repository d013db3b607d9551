/*
 * Gives typed access to the WebViewCommon in the search view layout, whose root is a
 * RelativeLayout. The inflate overloads inflate that layout and delegate to bind. bind returns a
 * binding when the web view is present and otherwise throws a NullPointerException naming its ID.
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

public final class FragmentSearchViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon searchViewHtml;

  private FragmentSearchViewBinding(@NonNull RelativeLayout rootView,
      @NonNull WebViewCommon searchViewHtml) {
    this.rootView = rootView;
    this.searchViewHtml = searchViewHtml;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_view, parent, false);
    // A true attachToParent requires a non-null parent; with null, this call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.search_view_html;
      WebViewCommon searchViewHtml = ViewBindings.findChildViewById(rootView, id);
      if (searchViewHtml == null) {
        break missingId;
      }

      // Reaching here means the web view was found, so the only remaining failure is a
      // ClassCastException if the root is not a RelativeLayout.
      return new FragmentSearchViewBinding((RelativeLayout) rootView, searchViewHtml);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
