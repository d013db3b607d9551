/*
 * Binds the fragment_internal_browser_webview layout, a RelativeLayout root with back, forward and
 * update image buttons, a bottom menu bar and a WebViewCommon. The inflate overloads build the
 * layout and pass it to bind. bind looks up five children in a fixed order and throws a
 * NullPointerException naming the first one not found. The relativeLayout field is the root
 * itself, so it and getRoot return the same view.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

public final class FragmentInternalBrowserWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonFragmentBack;

  @NonNull
  public final ImageButton buttonFragmentForward;

  @NonNull
  public final ImageButton buttonFragmentUpdate;

  @NonNull
  public final LinearLayout layoutBottomMenuBar;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final WebViewCommon webView;

  /**
   * Private, so a binding can only come from bind after every lookup has succeeded.
   */
  private FragmentInternalBrowserWebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonFragmentBack, @NonNull ImageButton buttonFragmentForward,
      @NonNull ImageButton buttonFragmentUpdate, @NonNull LinearLayout layoutBottomMenuBar,
      @NonNull RelativeLayout relativeLayout, @NonNull WebViewCommon webView) {
    this.rootView = rootView;
    this.buttonFragmentBack = buttonFragmentBack;
    this.buttonFragmentForward = buttonFragmentForward;
    this.buttonFragmentUpdate = buttonFragmentUpdate;
    this.layoutBottomMenuBar = layoutBottomMenuBar;
    this.relativeLayout = relativeLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalBrowserWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the root comes back unattached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalBrowserWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that both overloads share one bind path; with attachToParent
    // true the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_internal_browser_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInternalBrowserWebviewBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order and each writes id first; for example, if the three buttons
    // are found but layout_bottom_menu_bar is not, the break leaves id on that layout and the web
    // view is never searched.
    missingId: {
      id = R.id.button_fragment_back;
      ImageButton buttonFragmentBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonFragmentBack == null) {
        break missingId;
      }

      id = R.id.button_fragment_forward;
      ImageButton buttonFragmentForward = ViewBindings.findChildViewById(rootView, id);
      if (buttonFragmentForward == null) {
        break missingId;
      }

      id = R.id.button_fragment_update;
      ImageButton buttonFragmentUpdate = ViewBindings.findChildViewById(rootView, id);
      if (buttonFragmentUpdate == null) {
        break missingId;
      }

      id = R.id.layout_bottom_menu_bar;
      LinearLayout layoutBottomMenuBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomMenuBar == null) {
        break missingId;
      }

      // Taken from the root rather than searched for, so this step cannot fail and does not change
      // id.
      RelativeLayout relativeLayout = (RelativeLayout) rootView;

      id = R.id.web_view;
      WebViewCommon webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast of rootView throws ClassCastException if the root is not a RelativeLayout.
      return new FragmentInternalBrowserWebviewBinding((RelativeLayout) rootView, buttonFragmentBack,
          buttonFragmentForward, buttonFragmentUpdate, layoutBottomMenuBar, relativeLayout, webView);
    }
    // Reached only by a break; converts the stored id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
