/*
 * Binds the fragment_how_to_use_app layout, a RelativeLayout root with one WebViewCommon, to typed
 * fields. Both inflate overloads end in bind, which finds the web view by id and throws a
 * NullPointerException with its resource name when it is absent. A built binding therefore never
 * holds a null view.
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

public final class FragmentHowToUseAppBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebViewCommon howToUseHtml;

  private FragmentHowToUseAppBinding(@NonNull RelativeLayout rootView,
      @NonNull WebViewCommon howToUseHtml) {
    this.rootView = rootView;
    this.howToUseHtml = howToUseHtml;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHowToUseAppBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHowToUseAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_how_to_use_app, parent, false);
    // Attaching here rather than in the inflater keeps a single path into bind; it requires parent
    // to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHowToUseAppBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.how_to_use_html;
      WebViewCommon howToUseHtml = ViewBindings.findChildViewById(rootView, id);
      if (howToUseHtml == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the given root is not a RelativeLayout.
      return new FragmentHowToUseAppBinding((RelativeLayout) rootView, howToUseHtml);
    }
    // With only one required view, the name reported here is always that of how_to_use_html.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
