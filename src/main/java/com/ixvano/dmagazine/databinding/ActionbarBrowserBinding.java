/*
 * Binds the actionbar_browser layout to typed fields: a RelativeLayout root, a back ImageButton
 * and an external-link Button. Either inflate overload builds the view tree and hands it to bind.
 * bind looks up each child by id and returns a fully populated binding, or throws a
 * NullPointerException naming the first id it could not find.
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

public final class ActionbarBrowserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button externalLinkButton;

  /**
   * Private, so instances come only from bind, which has already checked every view for null.
   */
  private ActionbarBrowserBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull Button externalLinkButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.externalLinkButton = externalLinkButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, so the binding wraps
    // the layout's own root rather than the parent; a true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.actionbar_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarBrowserBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // missing.
    int id;
    missingId: {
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

      // The cast requires the bound view to be a RelativeLayout; any other root fails here with a
      // ClassCastException.
      return new ActionbarBrowserBinding((RelativeLayout) rootView, backButton,
          externalLinkButton);
    }
    // The message carries the full resource name, e.g. "com.ixvano.dmagazine:id/back_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
