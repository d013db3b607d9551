/*
 * Inflates fragment_device_registration and binds only its LinearLayout root. The layout has no
 * child fields, so bind does no id lookups and can fail only on a null or wrongly typed root.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvano.dmagazine.R;

public final class FragmentDeviceRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentDeviceRegistrationBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_device_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceRegistrationBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at runtime, and casting null would succeed. Without this test, a
    // binding with a null root could be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a LinearLayout.
    return new FragmentDeviceRegistrationBinding((LinearLayout) rootView);
  }
}
