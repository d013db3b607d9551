/*
 * Binds a layout whose content is inflated straight into a caller's parent, so the parent itself
 * becomes the binding root and its container child is exposed. There is no detached inflate form
 * here, and bind is run on the parent.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentActivityWebviewMainBinding implements ViewBinding {
  /**
   * Held as plain View because it is whatever parent was passed in, not a type fixed by the
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout container;

  private FragmentActivityWebviewMainBinding(@NonNull View rootView,
      @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivityWebviewMainBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the content has no root of its own here. A null parent fails
    // fast with a message naming the parameter.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent, so container is then found among
    // the parent's children.
    inflater.inflate(R.layout.fragment_activity_webview_main, parent);
    return bind(parent);
  }

  @NonNull
  public static FragmentActivityWebviewMainBinding bind(@NonNull View rootView) {
    int id = R.id.container;
    RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
    if (container == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }

    return new FragmentActivityWebviewMainBinding(rootView, container);
  }
}
