/*
 * Binds the views of the fragment_freeplan_webview_dialog layout, whose ScrollView root holds a
 * close button and a WebViewCommon. The inflate overloads build the layout and pass it to bind.
 * bind looks up the two children by id and throws a NullPointerException naming the first one
 * missing. The scroll view field is the root itself rather than a looked-up child.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public final class FragmentFreeplanWebviewDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton freePlanWebViewCloseButton;

  @NonNull
  public final ScrollView freePlanWebViewScrollView;

  @NonNull
  public final WebViewCommon webView;

  private FragmentFreeplanWebviewDialogBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton freePlanWebViewCloseButton,
      @NonNull ScrollView freePlanWebViewScrollView, @NonNull WebViewCommon webView) {
    this.rootView = rootView;
    this.freePlanWebViewCloseButton = freePlanWebViewCloseButton;
    this.freePlanWebViewScrollView = freePlanWebViewScrollView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFreeplanWebviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFreeplanWebviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so layout params come from the parent; addView
    // runs only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_freeplan_webview_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFreeplanWebviewDialogBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break leaves it on the missing view's id for the
    // message below.
    missingId: {
      id = R.id.free_plan_webView_close_button;
      ImageButton freePlanWebViewCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (freePlanWebViewCloseButton == null) {
        break missingId;
      }

      // Not looked up: the root is cast directly, so id is not changed here and a missing web view
      // still reports web_view.
      ScrollView freePlanWebViewScrollView = (ScrollView) rootView;

      id = R.id.web_view;
      WebViewCommon webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root argument and freePlanWebViewScrollView refer to the same ScrollView.
      return new FragmentFreeplanWebviewDialogBinding((ScrollView) rootView,
          freePlanWebViewCloseButton, freePlanWebViewScrollView, webView);
    }
    // Reached only by a break; converts the numeric id stored above into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
