/*
 * Binds the actionbar_custom5 layout to its RelativeLayout root, a title text view and a link
 * Button. inflate produces the view tree for bind. bind looks up app_title and then link_button,
 * and throws a NullPointerException naming whichever is missing first.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class ActionbarCustom5Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView appTitle;

  @NonNull
  public final Button linkButton;

  /**
   * Only bind constructs this, after both lookups have returned non-null views.
   */
  private ActionbarCustom5Binding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView appTitle, @NonNull Button linkButton) {
    this.rootView = rootView;
    this.appTitle = appTitle;
    this.linkButton = linkButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCustom5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCustom5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachment off; a requested attach is done by hand so the binding still
    // wraps this layout's root.
    View root = inflater.inflate(R.layout.actionbar_custom5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCustom5Binding bind(@NonNull View rootView) {
    int id;
    // If app_title is found but link_button is not, id equals link_button's id when the block is
    // left, and the message names it.
    missingId: {
      id = R.id.app_title;
      CommonTextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.link_button;
      Button linkButton = ViewBindings.findChildViewById(rootView, id);
      if (linkButton == null) {
        break missingId;
      }

      return new ActionbarCustom5Binding((RelativeLayout) rootView, appTitle, linkButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
