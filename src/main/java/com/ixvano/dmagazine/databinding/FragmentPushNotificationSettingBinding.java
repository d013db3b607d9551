/*
 * Wraps the push notification setting layout, a RelativeLayout with one RecyclerView, in a binding
 * with a typed field for that list. The inflate overloads inflate the layout and pass the root to
 * bind. bind either returns the binding or throws a NullPointerException naming the list's ID when
 * it is absent.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentPushNotificationSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewPushNotificationSetting;

  private FragmentPushNotificationSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerViewPushNotificationSetting) {
    this.rootView = rootView;
    this.recyclerViewPushNotificationSetting = recyclerViewPushNotificationSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPushNotificationSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPushNotificationSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_push_notification_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPushNotificationSettingBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.recycler_view_push_notification_setting;
      // Assigning the result to RecyclerView casts it, so a view with this ID of another class
      // fails with a ClassCastException before the null check.
      RecyclerView recyclerViewPushNotificationSetting = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPushNotificationSetting == null) {
        break missingId;
      }

      return new FragmentPushNotificationSettingBinding((RelativeLayout) rootView,
          recyclerViewPushNotificationSetting);
    }
    // Reached only by the break above, so id is always the list's ID here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
