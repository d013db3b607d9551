/*
 * Binds the fragment_accesscheck layout, whose root is a ConstraintLayout, to fields for two image
 * views and a button. The inflate methods build the tree and call bind. bind finds the three
 * children by id and throws NullPointerException naming the first one missing.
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

public final class FragmentAccesscheckBinding implements ViewBinding {
  /**
   * The layout root, cast in bind; the three public fields are views found under it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accessCheck;

  @NonNull
  public final ImageView backOnBoardingTopButton;

  @NonNull
  public final Button goNotificationPermissionButton;

  private FragmentAccesscheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accessCheck, @NonNull ImageView backOnBoardingTopButton,
      @NonNull Button goNotificationPermissionButton) {
    this.rootView = rootView;
    this.accessCheck = accessCheck;
    this.backOnBoardingTopButton = backOnBoardingTopButton;
    this.goNotificationPermissionButton = goNotificationPermissionButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccesscheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccesscheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind sees the layout root. The parent only lends layout params, and
    // passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_accesscheck, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccesscheckBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order of lookups decides which id is reported. With access_check and the button both
    // missing, only access_check is named and the later lookups never run.
    missingId: {
      id = R.id.access_check;
      ImageView accessCheck = ViewBindings.findChildViewById(rootView, id);
      if (accessCheck == null) {
        break missingId;
      }

      id = R.id.back_on_boarding_top_button;
      ImageView backOnBoardingTopButton = ViewBindings.findChildViewById(rootView, id);
      if (backOnBoardingTopButton == null) {
        break missingId;
      }

      id = R.id.go_notification_permission_button;
      Button goNotificationPermissionButton = ViewBindings.findChildViewById(rootView, id);
      if (goNotificationPermissionButton == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentAccesscheckBinding((ConstraintLayout) rootView, accessCheck,
          backOnBoardingTopButton, goNotificationPermissionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
