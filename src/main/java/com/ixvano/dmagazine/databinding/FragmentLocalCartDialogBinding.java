/*
 * Binds the fragment_local_cart_dialog layout, a FrameLayout root holding a second FrameLayout and
 * a close image button, into typed fields. The inflate overloads build the layout and pass it to
 * bind. bind resolves both children by id and throws a NullPointerException naming the first
 * missing one, so a returned binding has no null fields.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentLocalCartDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentLocalCartDialogLayout;

  @NonNull
  public final ImageButton webViewClose;

  /**
   * Private, so instances come only from bind after both lookups succeed.
   */
  private FragmentLocalCartDialogBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentLocalCartDialogLayout, @NonNull ImageButton webViewClose) {
    this.rootView = rootView;
    this.fragmentLocalCartDialogLayout = fragmentLocalCartDialogLayout;
    this.webViewClose = webViewClose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalCartDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root comes back detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalCartDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_local_cart_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalCartDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The inner FrameLayout is a child found by id and is a separate view from the root
      // FrameLayout.
      id = R.id.fragment_local_cart_dialog_layout;
      FrameLayout fragmentLocalCartDialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLocalCartDialogLayout == null) {
        break missingId;
      }

      // Reached only when the inner layout was found; if this lookup fails, id still names
      // web_view_close for the message.
      id = R.id.web_view_close;
      ImageButton webViewClose = ViewBindings.findChildViewById(rootView, id);
      if (webViewClose == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentLocalCartDialogBinding((FrameLayout) rootView,
          fragmentLocalCartDialogLayout, webViewClose);
    }
    // Reached only by a break; converts the stored id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
