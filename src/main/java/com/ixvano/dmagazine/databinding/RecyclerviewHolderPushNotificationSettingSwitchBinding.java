/*
 * Holds direct references to a push-notification setting row: a RelativeLayout root with a
 * SwitchCompat and its CommonTextView label. The one-argument inflate delegates with no parent.
 * The three-argument inflate creates the tree, optionally attaches it, then always ends in bind.
 * bind resolves both children and either returns the holder or throws, so callers can treat every
 * field as present once they hold an instance.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderPushNotificationSettingSwitchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchCompat recyclerViewPushNotificationSettingSwitch;

  @NonNull
  public final CommonTextView recyclerViewPushNotificationSettingText;

  private RecyclerviewHolderPushNotificationSettingSwitchBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat recyclerViewPushNotificationSettingSwitch,
      @NonNull CommonTextView recyclerViewPushNotificationSettingText) {
    this.rootView = rootView;
    this.recyclerViewPushNotificationSettingSwitch = recyclerViewPushNotificationSettingSwitch;
    this.recyclerViewPushNotificationSettingText = recyclerViewPushNotificationSettingText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderPushNotificationSettingSwitchBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderPushNotificationSettingSwitchBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the false flag keeps the inflater from attaching, so
    // the row is added at most once, by addView below.
    View root = inflater.inflate(R.layout.recyclerview_holder_push_notification_setting_switch,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderPushNotificationSettingSwitchBinding bind(
      @NonNull View rootView) {
    int id;
    missingId: {
      // The switch is looked up before the text, so whichever is missing first decides the id
      // named in the error.
      id = R.id.recycler_view_push_notification_setting_switch;
      SwitchCompat recyclerViewPushNotificationSettingSwitch =
          ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPushNotificationSettingSwitch == null) {
        break missingId;
      }

      id = R.id.recycler_view_push_notification_setting_text;
      CommonTextView recyclerViewPushNotificationSettingText =
          ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPushNotificationSettingText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type fails here
      // with a ClassCastException rather than the missing-view error.
      return new RecyclerviewHolderPushNotificationSettingSwitchBinding((RelativeLayout) rootView,
          recyclerViewPushNotificationSettingSwitch, recyclerViewPushNotificationSettingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
