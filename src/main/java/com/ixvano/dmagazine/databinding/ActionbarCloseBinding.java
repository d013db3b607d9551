/*
 * Binds the actionbar_close layout: its RelativeLayout root plus a title text view, a back
 * ImageButton and an external-link Button. inflate creates the views and delegates to bind. bind
 * checks the children in the order app_title, back_button, external_link_button and stops at the
 * first one absent, throwing a NullPointerException that carries that id's resource name.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class ActionbarCloseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonTextView appTitle;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button externalLinkButton;

  private ActionbarCloseBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonTextView appTitle, @NonNull ImageButton backButton,
      @NonNull Button externalLinkButton) {
    this.rootView = rootView;
    this.appTitle = appTitle;
    this.backButton = backButton;
    this.externalLinkButton = externalLinkButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCloseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root is inflated without a parent's layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCloseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately after inflating, so bind receives the layout root and not the
    // parent.
    View root = inflater.inflate(R.layout.actionbar_close, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCloseBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block skips construction and reaches the throw below with id
    // still set to the missing view.
    missingId: {
      id = R.id.app_title;
      CommonTextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.external_link_button;
      Button externalLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (externalLinkButton == null) {
        break missingId;
      }

      return new ActionbarCloseBinding((RelativeLayout) rootView, appTitle, backButton,
          externalLinkButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never holds a binding with an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
