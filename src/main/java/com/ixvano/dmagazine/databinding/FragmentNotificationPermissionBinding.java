/*
 * Wraps the notification-permission layout, exposing a button and an image view. The inflate
 * overloads create the tree and pass its root to bind. Bind looks up both children in order and
 * either constructs the binding or throws, naming the first view it could not find.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

/**
 * Fields are assigned once in the private constructor, which bind calls only after both lookups
 * return non-null views.
 */
public final class FragmentNotificationPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button goLoginSelectButton;

  @NonNull
  public final ImageView notificationPermission;

  private FragmentNotificationPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button goLoginSelectButton, @NonNull ImageView notificationPermission) {
    this.rootView = rootView;
    this.goLoginSelectButton = goLoginSelectButton;
    this.notificationPermission = notificationPermission;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root as ConstraintLayout, matching the cast in bind.
    return rootView;
  }

  @NonNull
  public static FragmentNotificationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only contributes layout params during inflation; attaching is done by addView and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_notification_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationPermissionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // Looked up before notification_permission, so when both views are missing the button's id
      // is the one reported.
      id = R.id.go_login_select_button;
      Button goLoginSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (goLoginSelectButton == null) {
        break missingId;
      }

      id = R.id.notification_permission;
      ImageView notificationPermission = ViewBindings.findChildViewById(rootView, id);
      if (notificationPermission == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws ClassCastException even though
      // both children were found.
      return new FragmentNotificationPermissionBinding((ConstraintLayout) rootView,
          goLoginSelectButton, notificationPermission);
    }
    // For example, a layout containing the button but no notification_permission image reaches
    // here with id equal to R.id.notification_permission, and the message carries its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
