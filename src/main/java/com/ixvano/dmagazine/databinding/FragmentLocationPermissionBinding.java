/*
 * Binds the fragment_location_permission layout, a ConstraintLayout with two image views and a
 * button, into typed fields. The inflate overloads build the layout and pass it to bind. bind
 * looks up the three children in a fixed order and throws a NullPointerException naming the first
 * one not found. A returned binding always has every field set.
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

public final class FragmentLocationPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as an ImageView despite its name, so callers handle it as an image rather than a
   * Button.
   */
  @NonNull
  public final ImageView backForbizSelectButton;

  @NonNull
  public final Button goLocationAccessButton;

  @NonNull
  public final ImageView locationPermission;

  /**
   * Private, so a binding exists only after bind has found all three views.
   */
  private FragmentLocationPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backForbizSelectButton, @NonNull Button goLocationAccessButton,
      @NonNull ImageView locationPermission) {
    this.rootView = rootView;
    this.backForbizSelectButton = backForbizSelectButton;
    this.goLocationAccessButton = goLocationAccessButton;
    this.locationPermission = locationPermission;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so both overloads share one bind path; with attachToParent true
    // the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_location_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationPermissionBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup, so a break leaves it on the first missing view; for
    // example, if back_forbiz_select_button is found but go_location_access_button is not, that
    // button is named and location_permission is never searched.
    missingId: {
      id = R.id.back_forbiz_select_button;
      ImageView backForbizSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (backForbizSelectButton == null) {
        break missingId;
      }

      id = R.id.go_location_access_button;
      Button goLocationAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (goLocationAccessButton == null) {
        break missingId;
      }

      id = R.id.location_permission;
      ImageView locationPermission = ViewBindings.findChildViewById(rootView, id);
      if (locationPermission == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentLocationPermissionBinding((ConstraintLayout) rootView,
          backForbizSelectButton, goLocationAccessButton, locationPermission);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
