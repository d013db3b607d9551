/*
 * Binds the recyclerview_holder_extra_button layout, a ConstraintLayout root holding a
 * CommonTextView and a ToggleButton. inflate builds the tree and calls bind, which looks up both
 * children by id and throws for the first one that is absent. layoutTop is the root itself, so it
 * and getRoot are one object.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderExtraButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTextView buttonName;

  /**
   * Aliases rootView; it is not a separate child and is never looked up by id.
   */
  @NonNull
  public final ConstraintLayout layoutTop;

  @NonNull
  public final ToggleButton modalMenuIcon;

  private RecyclerviewHolderExtraButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTextView buttonName, @NonNull ConstraintLayout layoutTop,
      @NonNull ToggleButton modalMenuIcon) {
    this.rootView = rootView;
    this.buttonName = buttonName;
    this.layoutTop = layoutTop;
    this.modalMenuIcon = modalMenuIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderExtraButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderExtraButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams, and attaching is done below, so bind gets the layout's
    // root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.recyclerview_holder_extra_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderExtraButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_name;
      CommonTextView buttonName = ViewBindings.findChildViewById(rootView, id);
      if (buttonName == null) {
        break missingId;
      }

      // The root view itself is the top layout
      ConstraintLayout layoutTop = (ConstraintLayout) rootView;

      // Because the root was cast just above, a root that is not a ConstraintLayout fails there
      // with ClassCastException before modal_menu_icon is checked.
      id = R.id.modal_menu_icon;
      ToggleButton modalMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (modalMenuIcon == null) {
        break missingId;
      }

      return new RecyclerviewHolderExtraButtonBinding((ConstraintLayout) rootView, buttonName,
          layoutTop, modalMenuIcon);
    }
    // id still holds the lookup that failed, and getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
